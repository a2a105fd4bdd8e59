package com.seltenix.mkreport;

import static com.seltenix.mkreport.Runs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seltenix.mkreport.configuration.LogDefSet;
import com.seltenix.mkreport.configuration.ReportConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class IncrementalTest
{
	private File m_dir;
	private String m_config;
	private int m_runs;

	/**
	 * Each run is a process of its own, so it starts without the configuration that the last
	 * run's parse added to the singletons.
	 */
	private static void newProcess() throws Exception
	{
		Class[] singletons = { ReportConfig.class, LogDefSet.class };
		for (int i = 0; i < singletons.length; i++) {
			Field instance = singletons[i].getDeclaredField("m_instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	private List runOnce() throws Exception
	{
		newProcess();
		File export = new File(m_dir, "out" + (m_runs++) + ".xml");
		run("-config", m_config, "-xmlExport", export.getPath(), "-dataPath", m_dir.getPath());
		return rows(export);
	}

	@Test
	public void laterRunsReadOnlyNewRecordsInNaturalFileOrder() throws Exception
	{
		m_dir = folder();
		m_config = config(m_dir, "", "", QUERY_DEF);
		// longer than the 500 bytes findLastPosition scans at once, and ending right at a closing tag
		StringBuffer log = new StringBuffer(LOG_HEAD);
		for (int i = 0; i < 20; i++)
			log.append(query("u" + i, "record " + i)).append('\n');
		log.append(query("last", "end"));
		File first = write(new File(m_dir, "logs/x_2.log"), log.toString());

		assertEquals(21, runOnce().size());
		assertEquals(Collections.EMPTY_LIST, runOnce());

		append(first, "\n" + query("amy", "appended") + "\n");
		write(new File(m_dir, "logs/x_10.log"), LOG_HEAD + query("ben", "new file") + "\n");
		assertEquals(Arrays.asList(queryRow("amy", "appended"), queryRow("ben", "new file")), runOnce());
	}

	@Test
	public void offsetStaysRightAfterMultiByteText() throws Exception
	{
		m_dir = folder();
		m_config = config(m_dir, "", "", QUERY_DEF);
		// the last 500-byte window begins inside an "é", and "İ" grows when lower-cased
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 300; i++)
			text.append('é');
		File log = write(new File(m_dir, "logs/x_1.log"), LOG_HEAD + query("ann", text + "İ"));

		assertEquals(1, runOnce().size());
		append(log, query("bob", "next") + "\n");
		assertEquals(Collections.singletonList(queryRow("bob", "next")), runOnce());
	}

	@Test
	public void rowsThatCannotBeWrittenAreReadAgain() throws Exception
	{
		m_dir = folder();
		// every row is written on its own, while the records are parsed
		m_config = config(m_dir, "maxPosting=\"1\"", "", QUERY_DEF);
		write(new File(m_dir, "logs/x_1.log"), LOG_HEAD + query("ann", "solar") + "\n" + query("bob", "wind") + "\n");
		File rows = new File(m_dir, "pi/Reporting.rows");
		rows.mkdirs();
		String[] args = { "-config", m_config, "-piPath", rows.getParent(), "-dataPath", m_dir.getPath() };

		newProcess();
		assertTrue(error(args) != 0);
		rows.delete();
		newProcess();
		run(args);
		assertEquals(2, Files.readAllLines(rows.toPath()).size());
	}
}
