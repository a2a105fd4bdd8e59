/*
 * Checks that one ReportField name declared with different types in two LogDefs stops the run with
 * a ReportException.
 */
package com.seltenix.mkreport;

import static com.seltenix.mkreport.Runs.*;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

public class FieldTypesTest
{
	@Test
	public void oneFieldWithTwoTypesIsRejected() throws Exception
	{
		File dir = folder();
		// The field is named Count in both LogDefs, as a String in A and as an Integer in B.
		String config = config(dir, "", "",
			"<LogDefSet>\n<LogDef name=\"A\" xmlDoc=\"Root.Log.A\"><ReportField name=\"Count\" xmlData=\"N\" type=\"String\"/></LogDef>\n"
			+ "<LogDef name=\"B\" xmlDoc=\"Root.Log.B\"><ReportField name=\"Count\" xmlData=\"N\" type=\"Integer\"/></LogDef>\n</LogDefSet>\n");
		try {
			run("-config", config, "-xmlExport", new File(dir, "out.xml").getPath(), "-dataPath", dir.getPath());
			fail("two types were accepted");
		} catch (ReportException e) {
			// The message is passed to assertTrue so that a failure shows the text that was
			// actually thrown.
			assertTrue(e.getMessage(), e.getMessage().contains("two different types"));
		}
	}
}
