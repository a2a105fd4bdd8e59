package com.seltenix.mkreport.configuration;

import com.seltenix.mkreport.ReportException;

import java.util.StringTokenizer;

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

public class ReportField implements XmlHandler, Comparable
{
	/**
	 * Also serves as the "not set" marker when LogDefSet merges fields, so delimiter="," behaves
	 * the same as no delimiter.
	 */
	public static final String DEFAULT_DELIMITER = ",";
	
	private String m_name;
	private String m_xmlData;
	private String m_reqAttributes;
	private String m_backupXmlData;
	private String m_backupReqAttributes;
	private String m_defaultValue;
	private String m_type;
	private String m_variable;
	private String m_prefixSplit;
	private String m_suffixSplit;
	private String m_delimiter;
	
	public ReportField()
	{
		m_delimiter = DEFAULT_DELIMITER;
	}
	
	/**
	 * Used for fields added by code rather than parsed, such as "_Type".
	 */
	public ReportField(String name,String type)
	{
		m_delimiter = DEFAULT_DELIMITER;

		m_name=name;
		m_type=type;
	}

	
	public void setAttributes(Attributes atts) throws ReportException
	{
		m_name=atts.getValue("name");
		m_xmlData=atts.getValue("xmlData");
		// xmlData attribute can have the following format: "xmlData" ["REQUIRED_ATTRIBUTES"]
		if (m_xmlData!=null)
		{
			// Text from the first '[' onward holds the required attributes; its last character is
			// dropped whatever it is. Example: "A/B[type=x id=2]" gives xmlData "A/B" and required
			// attributes "type=x id=2".
			int pos=m_xmlData.indexOf('[');
			if (pos!=-1)
			{
				m_reqAttributes=m_xmlData.substring(pos);
				m_reqAttributes=m_reqAttributes.substring(1,m_reqAttributes.length()-1);
				m_xmlData=m_xmlData.substring(0,pos);
			}
		}
		m_backupXmlData=atts.getValue("backupXmlData");
		// backupXmlData attribute can have the following format: "backupXmlData" ["REQUIRED_ATTRIBUTES"]
		if (m_backupXmlData!=null)
		{
			int pos=m_backupXmlData.indexOf('[');
			if (pos!=-1)
			{
				m_backupReqAttributes=m_backupXmlData.substring(pos);
				m_backupReqAttributes=m_backupReqAttributes.substring(1,m_backupReqAttributes.length()-1);
				m_backupXmlData=m_backupXmlData.substring(0,pos);
			}
		}
		m_defaultValue=atts.getValue("defaultValue");
		m_type=atts.getValue("type");
		m_variable=atts.getValue("variable");
		m_prefixSplit=atts.getValue("prefixSplit");
		m_suffixSplit=atts.getValue("suffixSplit");
		// Only one split mode is allowed per field.
		if (m_prefixSplit!=null && m_suffixSplit!=null)
            throw new ReportException("prefixSplit and suffixSplit cannot be specified together. see logdef file for ReportField name: "+m_name,-14);
		
		String delimeter = atts.getValue("delimiter");
		if(delimeter != null)
		{
			m_delimiter = delimeter;
		}
		else
		{				
			// Reset explicitly because handler instances may be reused.
			m_delimiter = DEFAULT_DELIMITER;
		}
	}
	
	public void setSubObject(String name, Object obj) throws ReportException
	{
		// ReportField tag does not have sub objects
	}

	public String getName()
	{
		return m_name;
	}

	public String getType()
	{
		return m_type;
	}
	
	public String getXmlData()
	{
		return m_xmlData;
	}
	
	public String getVariable()
	{
		return m_variable;
	}

	public String getDefaultValue()
	{
		return m_defaultValue;
	}
	
	/**
	 * Orders by name case-sensitively with null names first; any object other than a ReportField
	 * raises ClassCastException.
	 */
	public int compareTo(Object obj)
	{
		if(obj==this) return 0;
		ReportField reportField=(ReportField) obj;
		String name=reportField.getName();
		if(m_name==null)
			if(name==null)
				return 0;
			else
				return -1;
		if(name==null) return 1;
		return m_name.compareTo(name);
	}

	public String getBackupXmlData()
	{
		return m_backupXmlData;
	}

	/**
	 * Verifying all required attributes from an attributes object
	 * @param atts
	 * @return true if all required attributes were found with the atributes object
	 * @throws ReportException
	 */
	static private boolean matchReqAttributes(Attributes atts,String reqAttributesStr) throws ReportException
	{
		// No bracketed part means no requirement, so every element matches; an empty string
		// matches as well.
		if (reqAttributesStr==null) return true;
		// Tokens are separated by whitespace and each must be key=value, split at the first '='.
		// Keys must match exactly and values ignoring case, so "type=stat" matches type="STAT".
		StringTokenizer tokenizer=new StringTokenizer(reqAttributesStr);
		while(tokenizer.hasMoreTokens())
		{
			String keyval=tokenizer.nextToken();
			int pos=keyval.indexOf('=');
			if(pos==-1)
				throw new ReportException("LOGDEF: Invalid format attributes: "+keyval,-14);
			String key=keyval.substring(0,pos);
			String val=keyval.substring(pos+1);
			String attsVal=atts.getValue(key);
			if(attsVal==null || !attsVal.equalsIgnoreCase(val))
				return false;
		}			
		return true;
	}
	
	/**
	 * Verifying all required attributes from an attributes object
	 * @param atts
	 * @return true if all required attributes were found with the atributes object
	 * @throws ReportException
	 */
	public boolean matchReqAttributes(Attributes atts) throws ReportException
	{
		return matchReqAttributes(atts,m_reqAttributes);
	}

	/**
	 * Verifying all required attributes from an attributes object
	 * @param atts
	 * @return true if all required attributes were found with the atributes object
	 * @throws ReportException
	 */
	public boolean matchBackupReqAttributes(Attributes atts) throws ReportException
	{
		return matchReqAttributes(atts,m_backupReqAttributes);
	}

	public String getPrefixSplit()
	{
		return m_prefixSplit;
	}

	public String getSuffixSplit()
	{
		return m_suffixSplit;
	}

	public String getDelimiter()
	{
		return m_delimiter;
	}

	public void setDelimiter(String delimiter)
	{
		m_delimiter=delimiter;
	}
	
}
