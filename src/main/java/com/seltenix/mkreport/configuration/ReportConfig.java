package com.seltenix.mkreport.configuration;

import com.seltenix.mkreport.ReportException;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * ReportConfig module defines the configurations for mk series utility including servers info and log defenitions
 * The parameters indexSize,maxPosting are optional   
 * <p><code>
 * <p>&lt;ReportConfig indexSize="5" maxPosting="4096" logDefPath="/cygdrive/c/ntverity/MKCalls/LogDef.xml" &gt;<br>
 *    <p>&lt;Server name="myServer" logPath="/logs" /&gt;<br>
 * <p>&lt;/ReportConfig&gt;<br>
 * in the case that ReportData is not specified then the TLA will be searched in all log defs<br>
 * the default value of indexSize is 5 and maximun posting in bytes is 64000<br>
 */
public class ReportConfig implements XmlHandler
{
	
	static private ReportConfig m_instance;

	private Map m_serversMap=new HashMap();
	private List m_servers=new Vector();
	
	private LogDefSet m_logDefSet;
	
	/**
	 * Defaults stay in force when maxPosting or indexSize is absent.
	 */
	private int m_maxPosting=64000;
	private String m_logDefPath;

	private int m_indexSize=5;
	
	static synchronized public ReportConfig getInstance()
	{
		if(m_instance==null)
			m_instance=new ReportConfig();
		return m_instance;
	}
	
	private ReportConfig()
	{
	}
	public void setAttributes(Attributes atts)  throws ReportException 
	{
		String indexSize=atts.getValue("indexSize");
		// A non-numeric value throws NumberFormatException, which the parser reports as a
		// ReportException with code -6002.
		if (indexSize!=null) m_indexSize=Integer.parseInt(indexSize);
		String maxPosting=atts.getValue("maxPosting");
		if (maxPosting!=null) m_maxPosting=Integer.parseInt(maxPosting);
		m_logDefPath=atts.getValue("logDefPath");
		if(m_logDefPath==null)
			throw new ReportException("logDefPath was not specified in ReportConfig.xml file: ",-14);
		// The LogDef file is parsed while the ReportConfig start tag is handled, so the LogDefSet
		// is filled before any Server child element is seen.
		File file=new File(m_logDefPath);
		if(!file.exists())
			throw new ReportException("LogDef file doesn't exist in path: "+m_logDefPath,-14);
		VXMLParser xmlParser=new VXMLParser();
		xmlParser.parse(m_logDefPath);
		// Null when the LogDef file has no top-level LogDefSet element.
		m_logDefSet=(LogDefSet) xmlParser.getRootObject("LogDefSet");
	}
	public void setSubObject(String name, Object obj) throws ReportException 
	{
		if(name.equalsIgnoreCase("Server"))
 		{
 			Server server=(Server) obj;
 			m_servers.add(server);
 			// Keyed by exact name; a repeated name replaces the map entry but both servers stay in
 			// the list.
 			m_serversMap.put(server.getName(),server);
 		}
	}
	
	public LogDefSet getLogDefSet()
	{
		return m_logDefSet;
	}
	public Server[] getServers()
	{
		Server[] servers=new Server[m_servers.size()];
		return (Server[]) m_servers.toArray(servers);
	}
	public Server getServer(String serverName)
	{
		return (Server) m_serversMap.get(serverName);
	}
	public int getIndexSize() {
		return m_indexSize;
	}
	public int getMaxPosting()
	{
		return m_maxPosting;
	}

}
