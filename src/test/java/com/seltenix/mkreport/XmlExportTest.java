package com.seltenix.mkreport;

import static com.seltenix.mkreport.Runs.*;
import static org.junit.Assert.assertEquals;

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
		write(new File(dir, "logs/q_1.log"), LOG_HEAD + query("ann", "solar") + "\n" + query("bob", "wind &amp; water")
			+ "\n<Query user=\"cid\"><Text>still wri");
		File export = new File(dir, "out.xml");

		run("-config", config, "-xmlExport", export.getPath(), "-dataPath", dir.getPath());

		assertEquals(Arrays.asList(queryRow("ann", "solar"), queryRow("bob", "wind & water")), rows(export));
	}
}
