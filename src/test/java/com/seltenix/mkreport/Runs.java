/*
 * Each test starts from a fresh temp folder, writes a configuration and its logs there, then calls
 * run, or error when a ReportException is expected. rows reads the export back as maps, which the
 * tests compare with maps built by queryRow or row.
 */
package com.seltenix.mkreport;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Test helper: writes a configuration, its LogDef file and logs into a temp folder, runs
 * mkreport as main joins it, and reads the rows of an XML export back.
 */
public class Runs
{
	/**
	 * The Log root is never closed, so tests can append records to a log after it was read.
	 */
	public static final String LOG_HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Log>\n";

	/**
	 * Query records sit at Root.Log.Query, and "$user" takes User from the element's user
	 * attribute.
	 */
	public static final String QUERY_DEF = "<LogDefSet>\n<LogDef name=\"Query\" xmlDoc=\"Root.Log.Query\">\n"
		+ "<ReportField name=\"Text\" xmlData=\"Text\" type=\"String\"/>\n"
		+ "<ReportField name=\"User\" xmlData=\"$user\" type=\"String\"/>\n"
		+ "</LogDef>\n</LogDefSet>\n";

	public static String query(String user, String text)
	{
		return "<Query user=\"" + user + "\"><Text>" + text + "</Text></Query>";
	}

	public static Map queryRow(String user, String text)
	{
		// _Type holds the name of the LogDef that matched the record.
		return row("Text", text, "User", user, "_Type", "Query");
	}

	public static File folder() throws IOException
	{
		return Files.createTempDirectory("mkreport").toFile();
	}

	public static File write(File file, String text) throws IOException
	{
		// This creates the parent folders, such as logs, that the file needs.
		file.getParentFile().mkdirs();
		// The bytes are UTF-8, matching the encoding declared in LOG_HEAD.
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	public static void append(File file, String text) throws IOException
	{
		// With only APPEND given, Files.write throws if the file does not exist yet.
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
	}

	/**
	 * Writes dir/LogDef.xml and dir/ReportConfig.xml, whose one Server "srv" reads dir/logs.
	 * @return the ReportConfig.xml path
	 */
	public static String config(File dir, String configAttributes, String serverBody, String logDefSet) throws IOException
	{
		File logDef = write(new File(dir, "LogDef.xml"), "<?xml version=\"1.0\"?>\n" + logDefSet);
		new File(dir, "logs").mkdirs();
		// configAttributes goes inside the ReportConfig tag and serverBody inside the Server
		// element, and the logs folder exists before the run.
		return write(new File(dir, "ReportConfig.xml"),
			"<?xml version=\"1.0\"?>\n<ReportConfig logDefPath=\"" + logDef.getPath() + "\" " + configAttributes + ">\n"
			+ "<Server name=\"srv\" logPath=\"" + new File(dir, "logs").getPath() + "\">" + serverBody + "</Server>\n"
			+ "</ReportConfig>\n").getPath();
	}

	public static void run(String... args) throws ReportException
	{
		// runApp reports failure by throwing ReportException, so callers can read its code.
		new mkreport(args).runApp();
	}

	public static int error(String... args)
	{
		try {
			run(args);
		} catch (ReportException e) {
			return e.getError();
		}
		// fail throws an AssertionError, so the return below only satisfies the compiler.
		fail("no ReportException");
		return 0;
	}

	/**
	 * @return one map of field name to value per Reporting row of the export
	 */
	public static List rows(File export) throws Exception
	{
		List rows = new Vector();
		// Each element named by Data.getColumnSetName() is one row.
		NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(export)
			.getElementsByTagName(Data.getColumnSetName());
		for (int i = 0; i < list.getLength(); i++) {
			Map row = new HashMap();
			// Only element children count, which skips the whitespace text between them.
			// getTextContent turns "&amp;" back into "&".
			for (Node n = list.item(i).getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					row.put(n.getNodeName(), n.getTextContent());
			rows.add(row);
		}
		return rows;
	}

	public static Map row(String... namesAndValues)
	{
		Map row = new HashMap();
		// Arguments go in name, value pairs: row("a","1","b","2") gives {a=1, b=2}. An odd count
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < namesAndValues.length; i += 2)
			row.put(namesAndValues[i], namesAndValues[i + 1]);
		return row;
	}
}
