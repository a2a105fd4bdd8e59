/*
 * Checks that an XML export holds a row for each finished record of a log, and that the run leaves
 * that log closed.
 */
package com.seltenix.mkreport;

import static com.seltenix.mkreport.Runs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class XmlExportTest
{
	@Test
	public void exportHoldsOneRowPerCompleteRecord() throws Exception
	{
		File dir = folder();
		String config = config(dir, "", "", QUERY_DEF);
		// The last record stops partway through its Text, like a log still being written, and
		// "&amp;" checks that escaped text comes back unescaped.
		File log = write(new File(dir, "logs/q_1.log"), LOG_HEAD + query("ann", "solar") + "\n" + query("bob", "wind &amp; water")
			+ "\n<Query user=\"cid\"><Text>still wri");
		File export = new File(dir, "out.xml");

		run("-config", config, "-xmlExport", export.getPath(), "-dataPath", dir.getPath());

		assertEquals(Arrays.asList(queryRow("ann", "solar"), queryRow("bob", "wind & water")), rows(export));
		// the run closes the log it read
		File[] open = new File("/proc/self/fd").listFiles();
		for (int i = 0; i < open.length; i++)
			assertFalse(log.getCanonicalPath().equals(open[i].getCanonicalPath()));
	}
}
