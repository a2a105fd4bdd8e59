package com.seltenix.mkreport.configuration;

import com.seltenix.mkreport.ReportException;

import org.xml.sax.Attributes;

/**
 * ReportData module defines the association between the data files
 * and the log definitions 
 * <p><code>
 * <p>&lt;Server name="myServer" logPath="/logs" &gt;<br>
 *    <p>&lt;ReportData logDef="PICalls" /&gt;<br>
 *    <p>&lt;ReportData logDef="PIDump" /&gt;<br>
 * <p>&lt;/Server&gt;
 * the ReportData parameter is optional in that case the logDef field parameter will be ignored
 * full report (all fileds) will be built for each log def defined
 */
public class ReportData implements XmlHandler
{
	private String m_logDefName;
	
	/**
	 * Set the log definition name
	 * @param logDefName the name of the log definition
	 */
	public void setLogDefName(String logDefName)
	{
		m_logDefName=logDefName;
	}
	/**
	 * Get the log definition name
	 * @return the name of the log definition
	 */	
	public String getLogDefName()
	{
		return m_logDefName;
	}
	public void setAttributes(Attributes atts)  throws ReportException
	{
		// Null when the logDef attribute is absent.
		setLogDefName(atts.getValue("logDef"));
	}
	public void setSubObject(String name, Object obj) throws ReportException 
	{
	}
}
