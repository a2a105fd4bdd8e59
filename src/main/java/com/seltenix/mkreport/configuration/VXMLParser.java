/*
 * Builds an object tree while SAX parsing, by mapping element names to XmlHandler prototypes. For
 * each registered start tag, a handler is chosen, given the tag's attributes, passed to the
 * handler on top of the stack as a sub-object, and then pushed. The matching end tag pops it. The
 * parser sits at the bottom of the stack, so top-level elements are kept in m_rootObject and read
 * back with getRootObject after parse. Unregistered elements are skipped without a push, so their
 * registered children attach to the nearest registered ancestor.
 */
package com.seltenix.mkreport.configuration;

import com.seltenix.mkreport.ReportException;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VXMLParser extends DefaultHandler implements XmlHandler
{
	// Parser stuff
    private Stack m_stackHandler=new Stack();//Xml handlers tree
    private Map m_handlers=new HashMap();// all known handlers
    private Set m_singletonHandlers=new HashSet();// singleton handlers
    private Map m_rootObject=new HashMap();
    
    public VXMLParser()
    {
    	// Keeping the parser at the bottom of the stack makes top-level elements become its own
    	// sub-objects.
    	m_stackHandler.push(this);
    	// Singletons are shared by every VXMLParser, so each parse fills the same ReportConfig and
    	// LogDefSet objects. ReportConfig.setAttributes itself runs a second parse for the log
    	// definitions.
    	registerHandler("ReportConfig",ReportConfig.getInstance(),true);
		registerHandler("Server",new Server());
		registerHandler("ReportData",new ReportData());
    	registerHandler("LogDefSet",LogDefSet.getInstance(),true);
    	registerHandler("LogDef",new LogDef());
    	registerHandler("ReportField",new ReportField());
    }
    
	/**
	 * Parse the xml document
	 * @param xmlFile the xml document
	 */
	public void parse(String xmlFile) throws ReportException
	{
		try
		{
			
			SAXParser parser=new SAXParser();
			// external entities are not resolved
			parser.setFeature("http://xml.org/sax/features/external-general-entities",false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			parser.setContentHandler(this);
			parser.parse(xmlFile);
		} 
		catch (SAXException e)
		{
			throw new ReportException(e.getMessage(),-6002);
		}
		catch (IOException e)
		{
			throw new ReportException(e.getMessage(),-6002);
		}
	}
    
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
    {
    	try	
        {
    		XmlHandler handler=(XmlHandler) m_handlers.get(localName);
    		if(handler!=null)
    		{
				// Non-singleton handlers serve only as prototypes: each element gets a new
				// instance built with the class's no-argument constructor.
				if(!m_singletonHandlers.contains(localName))
	    			handler=(XmlHandler) handler.getClass().newInstance();
	    		handler.setAttributes(atts);
    			XmlHandler parentHandler=(XmlHandler) m_stackHandler.peek();
    			if(parentHandler!=null)
    			 	parentHandler.setSubObject(localName,handler);
	    		m_stackHandler.push(handler);
    		}
        }
    	catch (InstantiationException e)
        {
    		throw new SAXException(e.getMessage(),e);
        }
    	catch (IllegalAccessException e)
        {
    		throw new SAXException(e.getMessage(),e);
        }
    	catch (Exception e)
		{
    		throw new SAXException(e.getMessage(),e);
		}
    }
    public void endElement(String uri, String localName, String qName) throws SAXException
	{
    	XmlHandler handler=(XmlHandler) m_handlers.get(localName);
		// Popping only for registered names keeps each pop paired with the push in startElement,
		// because other elements never touch the stack.
		if(handler!=null)
            m_stackHandler.pop();
	}    	
    public void registerHandler(String name,XmlHandler handler)
	{
		registerHandler(name,handler,false);
	}
	public void registerHandler(String name,XmlHandler handler,boolean singleton)
	{
		m_handlers.put(name,handler);
		if(singleton)
			m_singletonHandlers.add(name);
	}
	
	public  void setAttributes(Attributes atts)
	{
		
	}
	public void setSubObject(String name, Object obj) throws ReportException 
	{
		// A second top-level element with the same name replaces the first.
		m_rootObject.put(name,obj);
	}
	public XmlHandler getRootObject(String name) throws ReportException 
	{
		return (XmlHandler) m_rootObject.get(name);
	}

}
