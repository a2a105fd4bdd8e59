package com.seltenix.mkreport;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Stack;

/**
 * The VXMLGenerator class can be used to generate XML. The XML header is
 * written when the generator is created. After all the output is
 * complete, call <code>close()</code> to ensure everything gets flushed to
 * the output stream. Every call to the <code>openTag()</code> method must be
 * followed up with a call to the <code>closeTag()</code> method.
 * 
 */
public class VXMLGenerator {

    //
    //  Data member
    //
    
    private Stack   m_tags;
    private PrintWriter m_writer;
    private String  m_tab;
    private boolean m_hasCharData;
    private boolean m_hasSubTags;
    
    private StringWriter m_internalStringWritter;
    
    /**
     * Creates a new <code>VXMLGenerator</code> instance that writes into an
     * internal buffer, whose content is returned by <code>getXML()</code>.
     */
    public VXMLGenerator() {

        m_internalStringWritter = new StringWriter();
        
        m_writer = new PrintWriter(m_internalStringWritter);

        init();
    }
    
    /**
     * Creates a new <code>VXMLGenerator</code> instance that writes UTF-8
     * encoded XML into the given file.
     * 
     * @param fileName the name of the file to write to
     * @throws IOException thrown if an error occurs creating and initializing
     * the XML stream
     */
    public VXMLGenerator(String fileName)  throws IOException {
        
        // The "UTF8" writer matches the encoding stated in the XML header written by init().
        // Output is buffered, so close() must be called or the file may stay incomplete.
        m_writer = new PrintWriter(new OutputStreamWriter(
            new BufferedOutputStream(
                new FileOutputStream(fileName)), "UTF8"));
        
        init();
    }
    

    private void init() {
        
        m_tags = new Stack();

        m_writer.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        
        m_hasCharData = false;
        // This starts as true so the first openTag does not print a stray ">" before the root
        // element.
        m_hasSubTags = true;

        // Default tab size is 4 characters
        setTabSize(4);
    }
    
    /**
     * Sets the number of spaces to use to indent subtags. The default indent
     * size is 4.
     *
     * @param tabSize the new tab size to use
     */
    public void setTabSize(int tabSize) {
        // A zero or negative size gives no indentation. The change only affects lines written
        // afterwards.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < tabSize; i++) {
            buf.append(" ");
        }
        m_tab = buf.toString();
    }
    
    // Adds the current number of tabs for the current nesting depth
    private void addTabs() {
        // The depth is the stack size, so a tag is indented by the number of tags still open
        // around it.
        int size = m_tags.size();
        for (int i = 0; i < size; i++) {
            m_writer.print(m_tab);
        }
    }
    
    /**
     * openTag() - Outputs the start tag.
     * 
     * @param tag the name of the new tag whose box is to be open
     */
    public void openTag(String tag) {

        // The parent's start tag is still unterminated, so it is finished here. Character data has
        // already printed its ">".
        if (!m_hasCharData && !m_hasSubTags) {
            m_writer.println(">");
        }
        addTabs();
        m_tags.push(tag);
        m_writer.print("<");
        m_writer.print(tag);

        m_hasCharData = false;
        // Both flags now describe the new tag. If it stays false/false, closeTag writes it as
        // "<tag/>".
        m_hasSubTags = false;
    }

    /**
     * setAttribute() - Sets the value of an attribute given the name and an
     * integer.
     * 
     * @param name the name of the attribute to set
     * @param value the value to give attribute as an integer
     * @throws NullPointerException thrown if the name parameter is
     * <code>null</code>
     */
    public void setAttribute(String name, int value) {
        setAttribute(name, Integer.toString(value));
    }

    /**
     * setAttribute() - Sets the value of an attribute given the name and the
     * string value of the attribute. The string used for the value should not
     * have any leading or trailing white space characters.
     * 
     * @param name the name of the attribute to set
     * @param value the string value to give to the attribute
     * @throws NullPointerException thrown if either the <code>name</code> or
     * the <code>value</code> parameter is <code>null</code>
     */
    public void setAttribute(String name, String value) {
        if (name == null || value == null) {
            throw new NullPointerException("Attribute name and value cannot be null");
        }

        // The value is escaped, but the name is written exactly as given.
        m_writer.print(" ");
        m_writer.print(name);
        m_writer.print("=\"");
        m_writer.print(normalize(value));
        m_writer.print("\"");
    }
    
    /**
     * setCharactersData() - Sets the character data value for the currently
     * open tag. Further calls for the same tag append their data to the
     * data already written.
     * 
     * @param charData the data to place as the text of the element
     */
    public void setCharactersData(String charData) {

        // Don't write an empty tag
        if (charData == null || charData.length() == 0) {
            return;
        }

        // Only the first chunk of data ends the start tag, so repeated calls append to the same
        // text.
        if (!m_hasCharData) {
            m_writer.print(">");
        }

        m_writer.print(normalize(charData));
        m_hasCharData = true;
    }

    /**
     * closeTag() - Closes the element box that is currently open. This method
     * is synchronized with the openTag() method by a FILO scheme. Each new
     * opened tag is pushed onto a stack. Each closed tag is popped off that
     * stack.
     * 
     */
    public void closeTag()  {

        // The tag is popped before addTabs, so the end tag lines up with its start tag. Popping
        // with no open tag throws EmptyStackException.
        String tag = (String)m_tags.pop();
        if (!m_hasCharData && !m_hasSubTags) {
            m_writer.println("/>");
        } else {
            if (m_hasSubTags) {
                addTabs();
            }
            m_writer.print("</");
            m_writer.print(tag);
            m_writer.println(">");
        }

        // This tells the parent it now has a child, so the parent's end tag goes on its own
        // indented line.
        m_hasSubTags = true;
        m_hasCharData = false;
    }

    /**
     * simpleTag() - Explicitly writes bolth Start and End Tag with no attributes
     * 
     * @param tag the name of the new tag
     * @param charData the data to place as the text of the element
     */
    public void simpleTag(String tag, String charData)  {
    	openTag(tag);
    	setCharactersData(charData);
    	closeTag();
    }

    /**
     * simpleTagWithPos() - Explicitly writes bolth Start and End Tag attributes, including a postion value
     * 
     * @param pos  postion value written as the "pos" attribute
     * @param tag the name of the new tag
     * @param charData the data to place as the text of the element
     */
     public void simpleTagWithPos(int pos, String tag, String charData)  {
        openTag(tag);
    	setAttribute("pos", pos);
    	setCharactersData(charData);
    	closeTag();
    }

    /**
     * arrayTag() - Explicitly writes an array of  Start and End Tag. Including a postion value
     * 
     * @param tag the name of the new tag
     * @param values the array whose elemnts are to be collected with the tag
     */
    public void arrayTag(String tag, String[] values)  {
    	
        // For example, tag "item" with {"a","b"} gives <items count="2"> holding item pos="0" and
        // item pos="1". A null or empty array gives "<items/>".
        openTag(tag + "s");
    	if (values != null && values.length > 0) {
	        setAttribute("count", values.length);
	    	
	        for (int i=0; i < values.length; i++)
	        	simpleTagWithPos(i, tag, values[i]);
        }
        closeTag();
    }
    
   /**
     * getXML() - Flushes the generator and returns the resulting XML document,
     * or null when writing to a file
     */
    public String getXML() {
        m_writer.flush();
        // Only the no-argument constructor creates the string buffer. A file-backed generator
        // returns null here.
        if (m_internalStringWritter != null) {
            return m_internalStringWritter.getBuffer().toString();
        }
        return null;
    }
    
    /**
     * close() - Just Close the generator
     */
    public void close() {
        m_writer.close();
    }

    //
    // Normalize any character the XML way
    //
    private static String normalize(String s) {
        // The five XML special characters are escaped, so "a<b & 'c'" becomes "a&lt;b &amp;
        // &apos;c&apos;". A null string gives "".
        StringBuffer str = new StringBuffer();
        int len = (s != null) ? s.length() : 0;
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            switch (ch) {
            case '<': {
                str.append("&lt;");
                break;
            }
            case '>': {
                str.append("&gt;");
                break;
            }
            case '&': {
                str.append("&amp;");
                break;
            }
            case '"': {
                str.append("&quot;");
                break;
            }
            case '\'': {
                str.append("&apos;");
                break;
            }
            default: {
                str.append(ch);
            }
            }
        }
        return (str.toString());

    } // normalize
}
