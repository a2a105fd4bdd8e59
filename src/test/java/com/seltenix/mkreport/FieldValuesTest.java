/*
 * Runs mkreport once over a single log and checks, field by field, how backups, required
 * attributes, variables, defaults, splits and lists fill each row.
 */
package com.seltenix.mkreport;

import static com.seltenix.mkreport.Runs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules by which a ReportField takes its value, on one run over three records. maxPosting
 * is below three rows of eight fields, so the rows are written in two batches.
 */
public class FieldValuesTest
{
	/**
	 * These are the export's rows in order, each a map from field name to text, and they are
	 * filled once before all the tests.
	 */
	private static List s_rows;

	@BeforeClass
	public static void runOnce() throws Exception
	{
		File dir = folder();
		String config = config(dir, "maxPosting=\"20\"", "",
			"<LogDefSet variables=\"Root.Log.Vars\">\n<LogDef name=\"Doc\" xmlDoc=\"Root.Log.Doc\">\n"
			+ "<ReportField name=\"Title\" xmlData=\"Title\" backupXmlData=\"Name\" type=\"String\"/>\n"
			+ "<ReportField name=\"Kind\" xmlData=\"Meta$value[name=kind]\" type=\"String\"/>\n"
			+ "<ReportField name=\"Host\" variable=\"host\" type=\"String\"/>\n"
			+ "<ReportField name=\"Size\" xmlData=\"Size\" defaultValue=\"none\" type=\"Integer\"/>\n"
			+ "<ReportField name=\"Dir\" xmlData=\"Path\" prefixSplit=\"/\" type=\"String\"/>\n"
			+ "<ReportField name=\"File\" xmlData=\"Path\" suffixSplit=\"/\" type=\"String\"/>\n"
			+ "<ReportField name=\"Tags\" xmlData=\"Tag\" delimiter=\";\" type=\"List\"/>\n"
			+ "</LogDef>\n</LogDefSet>\n");
		// The Vars element comes before the records and supplies host. Record 1 has every source,
		// record 2 has only Name, a lang Meta and a Path with no slash, and record 3 has only a
		// Title.
		write(new File(dir, "logs/d_1.log"), LOG_HEAD + "<Vars host=\"h1\"/>\n"
			+ "<Doc><Title>T1</Title><Name>N1</Name><Meta name=\"lang\" value=\"en\"/><Meta name=\"kind\" value=\"memo\"/>"
			+ "<Size>5</Size><Path>a/b/c.txt</Path><Tag>zeta</Tag><Tag>alpha</Tag><Tag>mid</Tag></Doc>\n"
			+ "<Doc><Name>N2</Name><Meta name=\"lang\" value=\"fr\"/><Path>plain</Path></Doc>\n"
			+ "<Doc><Title>T3</Title></Doc>\n");
		File export = new File(dir, "out.xml");
		run("-config", config, "-xmlExport", export.getPath(), "-dataPath", dir.getPath());
		s_rows = rows(export);
	}

	private static String value(int row, String field)
	{
		// A field that the export leaves out has no key in the map, so this returns null.
		return (String) ((Map) s_rows.get(row)).get(field);
	}

	@Test
	public void rowsWrittenInBatchesAllArriveOnce()
	{
		assertEquals(3, s_rows.size());
		// The third row arrives in the second batch, after the first 20-value posting.
		assertEquals("T3", value(2, "Title"));
	}

	@Test
	public void backupXmlDataServesOnlyWhenThePrimaryIsAbsent()
	{
		assertEquals("T1", value(0, "Title"));
		// Record 2 has no Title element, so its Name is used instead.
		assertEquals("N2", value(1, "Title"));
	}

	@Test
	public void attributeFieldTakesOnlyElementsWithItsRequiredAttributes()
	{
		assertEquals("memo", value(0, "Kind"));
		// Record 2's only Meta has name=lang, so Kind gets no value.
		assertNull(value(1, "Kind"));
	}

	@Test
	public void variablesAndDefaultsFillFieldsTheLogLacks()
	{
		// Record 2 has no host of its own, so it takes h1 from Vars.
		assertEquals("h1", value(1, "Host"));
		assertEquals("5", value(0, "Size"));
		// The default is used as written, even though "none" is no Integer.
		assertEquals("none", value(1, "Size"));
	}

	@Test
	public void splitsCutAtTheLastSeparatorAndKeepAValueWithoutIt()
	{
		// In "a/b/c.txt" the last "/" is at index 3. The prefix is "a/b" and the suffix is
		// "c.txt".
		assertEquals("a/b", value(0, "Dir"));
		assertEquals("c.txt", value(0, "File"));
		// "plain" has no "/", so both splits keep the whole value.
		assertEquals("plain", value(1, "Dir"));
		assertEquals("plain", value(1, "File"));
	}

	@Test
	public void severalValuesJoinInSortedOrderWithTheDelimiter()
	{
		// The tags were logged as zeta, alpha, mid and are joined in sorted order.
		assertEquals("alpha;mid;zeta", value(0, "Tags"));
		assertNull(value(1, "Tags"));
	}
}
