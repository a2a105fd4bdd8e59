/*
 * Holds one Server element's name, its logPath and its ReportData children. getReportDatas returns
 * the configured ReportData list. When none was given, it builds one ReportData per LogDef from
 * the LogDefSet singleton, so the log definitions must already be parsed.
 */
package com.seltenix.mkreport.configuration;

import com.seltenix.mkreport.ReportException;

import java.util.List;
import java.util.Vector;

import org.xml.sax.Attributes;

public class Server implements XmlHandler
{
	private String m_name;
	private String m_logPath;

	private List m_reportsData=new Vector();

	public void setAttributes(Attributes atts) throws ReportException
	{
		m_name=atts.getValue("name");
		m_logPath=atts.getValue("logPath");

	}

	public void setSubObject(String name, Object obj) throws ReportException
	{
		if(name.equalsIgnoreCase("ReportData"))
		{
			m_reportsData.add(obj);
		}
	}
	public ReportData[] getReportDatas()
	{
		// Example: with no ReportData children and LogDefs "PICalls" then "PIDump", two new
		// ReportData objects with those names are returned, in that order.
		if(m_reportsData.size()==0)
		{
			LogDefSet logDefSet=LogDefSet.getInstance();
			LogDef[] logDefs=logDefSet.getLogDefs();
			ReportData[] reportDatas=new ReportData[logDefs.length];
			for(int i=0;i<reportDatas.length;i++)
			{
				reportDatas[i]=new ReportData();
				reportDatas[i].setLogDefName(logDefs[i].getName());
			}
			return reportDatas;
		}
		ReportData[] reportDatas=new ReportData[m_reportsData.size()];
		return (ReportData[]) m_reportsData.toArray(reportDatas);
	}

	public String getLogPath()
	{
		return m_logPath;
	}

	public String getName()
	{
		return m_name;
	}

}
