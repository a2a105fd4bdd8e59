/*
 * Holds one LogDef element: its name and xmlDoc attributes, plus the ReportField children the
 * parser passes in through setSubObject. setAttributes must run before setSubObject, because it
 * creates the field list and seeds it with a "_Type" String field. getReportFields returns a new
 * array sorted by field name.
 */
package com.seltenix.mkreport.configuration;

import com.seltenix.mkreport.ReportException;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * LogDef configuration module
 * <p><code>
 * <p>&lt;LogDefSet&gt;
 *       <p>&lt;LogDef name="PICalls" xmlDoc="/myXMLDoc.xml"&gt;
 *            <p>&lt;ReportField name="Failures" xmlData="PIStatistics/Stat" type="Integer" delimiter="\n"/&gt;
 *            <p>&lt;ReportField name="Spiders" xmlData="PIStatistics/Servers/Spider" type="List" delimiter="\n" defaultValue="0"/&gt;
 *       <p>&lt;/LogDef&gt;
 * <p>&lt;/LogDefSet&gt;
 * </code>
 */
public class LogDef implements XmlHandler
{
	private String m_name;
	private String m_xmlDoc;

	private List m_reportsField;

	public void setAttributes(Attributes atts) throws ReportException
	{
		m_name = atts.getValue("name");
		m_xmlDoc = atts.getValue("xmlDoc");
		
		m_reportsField = new Vector();
		// Every definition therefore reports at least this field, which LogDefSet then merges by
		// name like any other field.
		m_reportsField.add(new ReportField("_Type", "String"));
		
	}
	public void setSubObject(String name, Object obj) throws ReportException
	{
		if(name.equalsIgnoreCase("ReportField"))
			m_reportsField.add(obj);
		
	}
	public ReportField[] getReportFields()
	{
		ReportField[] reportField = new ReportField[m_reportsField.size()];
		reportField = (ReportField[]) m_reportsField.toArray(reportField);
		// Sorting uses String.compareTo on the names, so "_Type" (char 95) comes after names that
		// start with an uppercase letter, such as "Failures" (70).
		Arrays.sort(reportField);
		return reportField;
	}
	public String getXmlDoc()
	{
		return m_xmlDoc;
	}
	public String getName()
	{
		return m_name;
	}	
}
