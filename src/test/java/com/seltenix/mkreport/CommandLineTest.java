/*
 * Checks the codes mkreport reports for bad or incomplete command lines, by running it in the same
 * JVM through Runs.error. It also checks that a failure that is not a ReportException makes a
 * separate JVM exit with a nonzero status.
 */
package com.seltenix.mkreport;

import static com.seltenix.mkreport.Runs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class CommandLineTest
{
	@Test
	public void optionsAreCheckedBeforeAnyFileIsRead()
	{
		// With no arguments at all, runApp still throws a ReportException, and its code is 0.
		assertEquals("usage only", 0, error());
		assertEquals("no -config", -14, error("-xmlExport", "out.xml", "-dataPath", "."));
		assertEquals("unknown option", -14, error("-config", "c.xml", "-verbose", "yes"));
		// The data path is checked before c.xml is read, since c.xml is never written, and it
		// fails with -150 rather than -14.
		assertEquals("missing data path", -150, error("-config", "c.xml", "-xmlExport", "o.xml", "-dataPath", "/no/such/mkreport/folder"));
		// Only -config is given, with no export or PI path, and this gives code 1.
		assertEquals("no output", 1, error("-config", "c.xml"));
	}

	@Test
	public void anUnexpectedFailureEndsTheProcessWithAnError() throws Exception
	{
		File dir = folder();
		// a ReportField with no type fails where the outline is made
		String config = config(dir, "", "", QUERY_DEF.replace(" type=\"String\"", ""));
		// The child runs on the same java.home and classpath, so the exit status comes from
		// mkreport's own entry point. Its output is discarded so it cannot block on a full pipe.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), "com.seltenix.mkreport.mkreport",
			"-config", config, "-xmlExport", new File(dir, "out.xml").getPath(), "-dataPath", dir.getPath())
			.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertTrue(process.waitFor() != 0);
	}
}
