package com.seltenix.mkreport;

import static com.seltenix.mkreport.Runs.error;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommandLineTest
{
	@Test
	public void optionsAreCheckedBeforeAnyFileIsRead()
	{
		assertEquals("usage only", 0, error());
		assertEquals("no -config", -14, error("-xmlExport", "out.xml", "-dataPath", "."));
		assertEquals("unknown option", -14, error("-config", "c.xml", "-verbose", "yes"));
		assertEquals("missing data path", -150, error("-config", "c.xml", "-xmlExport", "o.xml", "-dataPath", "/no/such/mkreport/folder"));
		assertEquals("no output", 1, error("-config", "c.xml"));
	}
}
