package com.seltenix.mkreport.configuration;

import com.seltenix.mkreport.Data;
import com.seltenix.mkreport.ReportException;
import com.seltenix.mkreport.VXMLGenerator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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
public class LogDefSet implements XmlHandler
{
	private Map m_logDefMap;
	private List m_logDefs;
	
	/**
	 * The parser registers this same instance, so every parse of a LogDefSet element adds into it.
	 */
	static private LogDefSet m_instance;
	private String m_xmlVariables;
	
	/**
	 * gets the single instance of LogDefSet 
	 * @return LogDefSet instance
	 */
	static synchronized public LogDefSet getInstance()
	{
		if(m_instance==null)
			m_instance=new LogDefSet();
		return m_instance;
	}
	
	private LogDefSet()
	{
		m_logDefMap=new HashMap();
		m_logDefs=new Vector();
	}
	
	public void setAttributes(Attributes atts)  throws ReportException 
	{
		m_xmlVariables=atts.getValue("variables");
	}
	
	public void setSubObject(String name, Object obj) throws ReportException 
	{
		if(name.equalsIgnoreCase("LogDef"))
		{
			LogDef logDef=(LogDef) obj;
			// Keyed by lower-cased name, so a later LogDef whose name differs only in case
			// replaces the earlier one here, yet both stay in m_logDefs.
			m_logDefMap.put(logDef.getName().toLowerCase(),logDef);
			m_logDefs.add(logDef);
		}
	}
	
	/**
	 * generate report defintion for all log definitions 
	 * @return The report definition xml string
	 */
	public String generatePIReportDef() throws ReportException 
	{
		// One ColumnDef per distinct field name across all LogDefs, in name order.
		ReportField[] reportFields=getAllReportFields();
		VXMLGenerator xGen=new VXMLGenerator();		
		xGen.openTag("PIReportDef");
			xGen.openTag("ColumnSetDef");
			xGen.setAttribute("name",Data.getColumnSetName());
			for(int i=0;i<reportFields.length;i++)
			{
				xGen.openTag("ColumnDef");
				xGen.setAttribute("name",reportFields[i].getName());
				xGen.setAttribute("type",reportFields[i].getType());
				xGen.setAttribute("delimiter",reportFields[i].getDelimiter());
				xGen.closeTag();
			}
			xGen.closeTag(); // ColumnSetDef
		xGen.closeTag(); // PIReportDef
		return xGen.getXML();
	}
	
	/**
	 * Getting all ReportFields defined in log definition
	 * @return all ReportFields defined in log definition
	 */
	public ReportField[] getAllReportFields() throws ReportException 
	{
		Map allFields=new HashMap();
		// Walks the map, so a LogDef replaced by a same-named one is skipped here although
		// getLogDefs still returns it.
		Iterator iter=m_logDefMap.values().iterator();	
		while(iter.hasNext())
		{
			LogDef logDef=(LogDef) iter.next();
			ReportField[] reportFields=logDef.getReportFields();
			for(int i=0;i<reportFields.length;i++)
			{
				// check for consistent definitions of delimiters and types
				ReportField currentField=(ReportField) allFields.get(reportFields[i].getName().toLowerCase());
				if(currentField!=null)
				{
					// A field still at the default delimiter takes the one already recorded for
					// that name, while an explicit delimiter replaces a recorded default one. Two
					// different explicit delimiters are rejected below. These setDelimiter calls
					// change the ReportField objects held by the LogDefs themselves.
					if(reportFields[i].getDelimiter().equals(ReportField.DEFAULT_DELIMITER)) 
						reportFields[i].setDelimiter(currentField.getDelimiter());
					else if(currentField.getDelimiter().equals(ReportField.DEFAULT_DELIMITER))
						currentField.setDelimiter(reportFields[i].getDelimiter());						
					// Types are compared ignoring case; "_Type" is present in every LogDef, so it
					// must stay String wherever it is redefined.
					if(!currentField.getType().equalsIgnoreCase(reportFields[i].getType()))
						throw new ReportException("LogDef contains two different types for the same ReportField: "+reportFields[i].getName());
					if(!currentField.getDelimiter().equals(reportFields[i].getDelimiter()))
						throw new ReportException("LogDef contains two different delimiters for the same ReportField: "+reportFields[i].getName());
				}
				// Names are merged ignoring case; the last field seen for a name is the one
				// returned.
				allFields.put(reportFields[i].getName().toLowerCase(),reportFields[i]);
			}
		}
		ReportField[] reportFields=new ReportField[allFields.size()];
		reportFields=(ReportField[]) allFields.values().toArray(reportFields);
		Arrays.sort(reportFields);
		return reportFields;
	}
	/**
	 * Getting a single LogDefinition given its name
	 * @param name - the name of the definition
	 * @return the single log definiton
	 */
	public LogDef getLogDef(String name)
	{
		// Lookup ignores case; an unknown name gives null.
		return (LogDef) m_logDefMap.get(name.toLowerCase());
	}
	/**
	 * Getting all log definitions
	 * @return the array of LogDef for all log definitions
	 */
	public LogDef[] getLogDefs()
	{
 		// In parse order, including LogDefs whose name was reused.
 		LogDef[] logDefs=new LogDef[m_logDefs.size()];
 		return (LogDef[]) m_logDefs.toArray(logDefs);
	}

	/**
	 * Getting the xmlVariables specified in the LogDef
	 * @return the xmlVariables specified in the LogDef
	 */
	public String getXmlVariables()
	{
		return m_xmlVariables;
	}

}
