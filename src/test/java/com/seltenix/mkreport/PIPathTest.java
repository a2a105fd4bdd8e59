/*
 * Checks what a run writes to a PI folder: an outline.xml of column definitions and a
 * Reporting.rows file with the same rows as the XML export. It also checks that a PI folder that
 * cannot be created fails the run without leaving an outline in the data path.
 */
package com.seltenix.mkreport;

import static com.seltenix.mkreport.Runs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PIPathTest
{
	/**
	 * Reads back the rows file of the PI: tab-separated name=value pairs, a line a row.
	 */
	private static List piRows(File rowsFile) throws Exception
	{
		// Splitting on either a tab or "=" gives name, value, name, value, and row pairs them up.
		// This works because these values hold no tab and no "=".
		List rows = new Vector();
		Iterator lines = Files.readAllLines(rowsFile.toPath()).iterator();
		while (lines.hasNext())
			rows.add(row(((String) lines.next()).split("[\t=]")));
		return rows;
	}

	@Test
	public void piTakesTheOutlineAndOneRowPerCompleteRecord() throws Exception
	{
		File dir = folder();
		String config = config(dir, "", "", QUERY_DEF);
		// The trailing '<Query user="c' is an unfinished record and must give no row.
		write(new File(dir, "logs/q_1.log"), LOG_HEAD + query("ann", "solar") + "\n" + query("bob", "wind") + "\n<Query user=\"c");
		File pi = new File(dir, "pi");
		File export = new File(dir, "out.xml");

		run("-config", config, "-piPath", pi.getPath(), "-xmlExport", export.getPath(), "-dataPath", dir.getPath());

		// The column names are compared as a set, so their order in outline.xml does not matter.
		NodeList columns = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(pi, "outline.xml"))
			.getElementsByTagName("ColumnDef");
		HashSet names = new HashSet();
		for (int i = 0; i < columns.getLength(); i++)
			names.add(((Element) columns.item(i)).getAttribute("name"));
		// _Type is listed next to the two ReportFields of QUERY_DEF.
		assertEquals(new HashSet(Arrays.asList(new String[] { "Text", "User", "_Type" })), names);
		List expected = Arrays.asList(new Map[] { queryRow("ann", "solar"), queryRow("bob", "wind") });
		// The PI rows and the export rows must match the same two records.
		assertEquals(expected, piRows(new File(pi, "Reporting.rows")));
		assertEquals(expected, rows(export));
	}

	@Test
	public void piThatCannotBeMadeFailsAndLeavesNoOutline() throws Exception
	{
		File dir = folder();
		String config = config(dir, "", "", QUERY_DEF);
		File data = new File(dir, "data");
		data.mkdir();
		// "plain" is a file, so plain/pi cannot be made as a folder.
		File plain = write(new File(dir, "plain"), "");

		assertEquals(-2518, error("-config", config, "-piPath", new File(plain, "pi").getPath(), "-dataPath", data.getPath()));
		// The data folder's listing is used as the message, so a leftover name shows when the
		// assertion fails.
		String left = Arrays.asList(data.list()).toString();
		assertFalse(left, left.contains("RepOutline"));
	}
}
