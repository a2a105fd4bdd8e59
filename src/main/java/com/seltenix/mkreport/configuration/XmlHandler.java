package com.seltenix.mkreport.configuration;

import com.seltenix.mkreport.ReportException;

import org.xml.sax.Attributes;

/**
 * setAttributes runs once per element start, and the parent then gets the handler through
 * setSubObject before any child elements.
 */
public interface XmlHandler
{
	/**
	 * Setting all attributes defined by the xml document
	 * @param atts The sax document attributes
	 * @throws ReportException
	 */
	void setAttributes(Attributes atts)  throws ReportException;
	/**
	 * Setting a sub object
	 * @param obj the sub object 
	 * @param name the xml tag name
	 * @throws ReportException
	 */
	void setSubObject(String name, Object obj) throws ReportException;

}
