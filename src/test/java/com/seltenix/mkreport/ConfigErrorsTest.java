/*
 * Runs mkreport on configurations that parse as XML but cannot serve a run, and checks the error
 * code of each.
 */
package com.seltenix.mkreport;

import static com.seltenix.mkreport.Runs.*;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/**
 * The Server asks for a LogDef that the LogDef file does not hold.
 */
public class ConfigErrorsTest
{
	private static String config(File dir) throws Exception
	{
		// Query is defined in QUERY_DEF, but Missing is not.
		return Runs.config(dir, "", "<ReportData logDef=\"Query\"/><ReportData logDef=\"Missing\"/>", QUERY_DEF);
	}

	@Test
	public void unknownLogDefStopsTheRun() throws Exception
	{
		File dir = folder();
		assertEquals(-14, error("-config", config(dir), "-xmlExport", new File(dir, "out.xml").getPath(), "-dataPath", dir.getPath()));
	}

	@Test
	public void requiredAttributeWithNoValueStopsTheRun() throws Exception
	{
		File dir = folder();
		// The brackets name an attribute with no "=value", unlike "name=kind" in FieldValuesTest,
		// and this still gives -14 even though a log record exists.
		String config = Runs.config(dir, "", "", QUERY_DEF.replace("$user", "$user[lang]"));
		write(new File(dir, "logs/q_1.log"), LOG_HEAD + query("ann", "solar") + "\n");
		assertEquals(-14, error("-config", config, "-xmlExport", new File(dir, "out.xml").getPath(), "-dataPath", dir.getPath()));
	}

	@Test
	public void unreadableStateFileStopsTheRun() throws Exception
	{
		File dir = folder();
		// mkreport.dat is read from the data path, and unreadable content there gives -2704.
		write(new File(dir, "mkreport.dat"), "not a stored state");
		assertEquals(-2704, error("-config", config(dir), "-xmlExport", new File(dir, "out.xml").getPath(), "-dataPath", dir.getPath()));
	}
}
