package com.seltenix.mkreport.logreader;

import com.seltenix.mkreport.Data;
import com.seltenix.mkreport.ReportException;
import com.seltenix.mkreport.VXMLGenerator;
import com.seltenix.mkreport.configuration.LogDef;
import com.seltenix.mkreport.configuration.LogDefSet;
import com.seltenix.mkreport.configuration.ReportConfig;
import com.seltenix.mkreport.configuration.ReportField;
import com.seltenix.mkreport.configuration.Server;
import com.seltenix.mkreport.jni.PIWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is responsible for parsing and filtering the desired data from an xml log file to the correct report columns. 
 * Once done it writes the rows through the PIWrapper and/or the VXMLGenerator.
 * 
 */
public class LogReader extends DefaultHandler implements Serializable
{
	/**
	 * Only the non-transient fields below are written to the stored state. Keeping this value
	 * fixed lets readers saved by earlier runs still be loaded.
	 */
	static private final long serialVersionUID = 7137268137285448230L;
	static private final transient int BUF_SIZE = 500;
	static private final transient String ENCODING = "UTF-8";
		
	private transient Map 			m_xmlDataTable;			// holds the fieldsVec entries according to xml info. Key=xpath e.g: Searchengine.Query, value=Vector
	private transient Map 			m_backupXmlDataTable;	// holds the backup fieldsVec entries according to xml info. Key=xpath e.g: Searchengine.Query, value=Vector
	private transient Map 			m_columnSetDef;			// holds entries of a columnset according to xml info. Key=column name (as in table), value=TreeSet
	private transient Map 			m_backupColumnSetDef;	// holds backup entries of a columnset according to xml info. Key=column name (as in table), value=TreeSet
	private transient Map 			m_varFields;			// fields that takes values from variables. Key=column name (as in table), value=varName
	private transient Properties	m_defaultValues;		// default values of fields. Key=column name (as in table), value=default value (String)
	private transient Properties	m_variables;			// variables associated with the reportDef.
	private transient Properties	m_origVariables;		// origianl variables. used for resetting later.
	private transient String		m_xmlDoc;				// xml document as requested in configuration file.
	private transient StringBuffer 	m_charatersData;
	private transient String[] 		m_fields;				// array of fields names as populates in table
	private transient String[]	 	m_fieldsType;			// array of fields types as populates in table
	private transient String[]		m_delimiters;			// array of fields delimiters as populates in table
	private transient List 			m_allFieldsValue;		// list of all the entries of the fields in a columnset parsed from the xml file. each entry is String[]
	private transient LimitedInputStream m_lis;
	private transient LogDef		m_logDef;				// holds the reportSet definition for log xml files.
	private transient LogFileFinder	m_fileFinder;			// responsible to fetch the xml log file(s) from the given directory path.
	private transient String		m_logDirPath;			// the log directory path in the given server. 
	private transient String		m_xmlVariables;			// xml tag to fetch variables from.
	private static transient HashSet s_openedFiles = new HashSet();// keeps the names of opened files for logging purpose.
	public static transient int s_totalRowsPopulated=0;		// counts the number of totalRows populated so far.
	private transient int	m_maxPosting;					// max posting rows. 
	private transient PIWrapper		m_piWrapper;			// JNI-PI wrapper.
	private transient VXMLGenerator	m_xGen;					// XML generation of the inserted rows.
	
	/**
	 * These five fields are the persisted state: which file was handled last and the byte offset
	 * parsing stopped at. Changing their names or types breaks loading a stored state file.
	 */
	private	String			m_serverName;		// server name as requested in configuration file.
	private String			m_logDefName;		// report name of this logReader.
	private String			m_xPath = "Root";	// the xPath of these log files. starts with root.
	private long			m_offset=0;			// last handled offset.
	private String			m_logFileName;		// last log file name handled.

	LogReader(String serverName, String logDefName, Properties variables) throws ReportException
	{
		m_serverName = serverName;
		m_logDefName = logDefName;
		setVariables(variables);
		init();
	}
	
	/**
	 * Rebuilds every transient table. It runs both from the constructor and after deserialization.
	 */
	private void init()
	{
		m_xmlDataTable = new HashMap();
		m_backupXmlDataTable = new HashMap();
		m_columnSetDef = new HashMap();
		m_backupColumnSetDef = new HashMap();
		m_varFields = new HashMap();
		m_defaultValues = new Properties();
		m_allFieldsValue = new Vector();
		m_charatersData = new StringBuffer(); 
		m_logDef = LogDefSet.getInstance().getLogDef(m_logDefName);
		Server s = ReportConfig.getInstance().getServer(m_serverName);
		if (s != null)
		{
			m_logDirPath = s.getLogPath(); 
			m_fileFinder = new LogFileFinder(m_logDirPath);
			// Sets the first file only when none is stored, so a restored reader keeps the file it
			// stopped in.
			if (m_logFileName == null) m_logFileName = m_fileFinder.getFirstFile();
		}
		m_xmlVariables = LogDefSet.getInstance().getXmlVariables();
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// m_variables and m_origVariables stay null after this. They are set again when
		// LogReaderManager.getLogReader calls setVariables on the reader it returns.
		init();
	}
	
	/**
	 * The set of opened files is static, so each full path is printed once per process across all
	 * readers.
	 */
	private void logFile()
	{
		String filename = m_logDirPath + File.separator + m_logFileName;
		if (!s_openedFiles.contains(filename))
		{
			s_openedFiles.add (filename);
			System.out.println("Parsing File: " + filename);
		}
	}
	
	/**
	 * Parses each of the log file available with the log defs Directory.
	*/ 
	public void parseAndPopulate(int maxPosting, PIWrapper piWrapper, VXMLGenerator xGen) throws ReportException
	{
		// A run that fails to write its rows puts the reader back where it began, so the stored
		// state skips no unwritten record.
		String startFile = m_logFileName;
		long startOffset = m_offset;
		 try
		{	
			m_maxPosting = maxPosting;
			m_piWrapper = piWrapper;
			m_xGen = xGen;
			
			if (m_logFileName == null)	// first use of log
			{
				m_fileFinder.refresh();
				m_logFileName = m_fileFinder.getFirstFile();				// get next available log file
				if (m_logFileName == null) return;						// no valid xml file exist
			}
			
			// Resumes at the stored offset, so only bytes appended since the last run are read
			// from the current file.
			long startPos = m_offset;
			
				m_xmlDoc = m_logDef.getXmlDoc();
							
				//parsing the information from configuration file
				ReportField[] reportField = m_logDef.getReportFields();
				
				for (int i=0; i<reportField.length; i++)
				{
					String xmlData;
					if ((xmlData = reportField[i].getXmlData()) != null)
					{
						// A leading '$' marks an attribute and is joined without a dot. For
						// example, doc "Root.Log.Query" with "$id" gives "Root.Log.Query$id",
						// which matches the key startElement builds. Plain "Text" gives
						// "Root.Log.Query.Text". Keys are lower-cased because every lookup
						// lower-cases the path.
						if (xmlData.length() > 0 && xmlData.charAt(0) == '$')
							xmlData =  m_xmlDoc + xmlData; 
						else 
							xmlData = m_xmlDoc + "." + xmlData;
							
						Vector v = (Vector) m_xmlDataTable.get(xmlData.toLowerCase());
						if (v == null)
						{ 
							v = new Vector();
							m_xmlDataTable.put(xmlData.toLowerCase(), v); 
						}
						v.add(reportField[i]);
					}
							
					if ((xmlData = reportField[i].getBackupXmlData()) != null)
					{
						if (xmlData.length() > 0 && xmlData.charAt(0) == '$')
							xmlData =  m_xmlDoc + xmlData; 
						else 
							xmlData = m_xmlDoc + "." + xmlData;
						Vector v = (Vector) m_backupXmlDataTable.get(xmlData.toLowerCase());
						if (v == null)
						{ 
							v = new Vector();
							m_backupXmlDataTable.put(xmlData.toLowerCase(), v); 
						}
						v.add(reportField[i]);
					}

					String var;
					if ((var = reportField[i].getVariable()) != null)
						m_varFields.put(reportField[i].getName(), var);

					String defVal;
					if ((defVal = reportField[i].getDefaultValue()) != null)
						m_defaultValues.setProperty(reportField[i].getName(), defVal);
				}
							
				//add fields specific to set type
				m_varFields.put("_Type", "_type"); 
						
				//creating fields array and fieldstype array from configuration file
				ReportField reportFieldSet[] = m_logDef.getReportFields();
				// These arrays and every row array share one index order, that of getReportFields.
				m_fields = new String[reportFieldSet.length];
				m_fieldsType = new String[reportFieldSet.length];
				m_delimiters = new String[reportFieldSet.length];
						
				for (int i=0; i<reportFieldSet.length; i++)
				{
					m_fields[i] = reportFieldSet[i].getName();		//field name
					m_fieldsType[i] = reportFieldSet[i].getType();	//field type
					m_delimiters[i] = reportFieldSet[i].getDelimiter();
				}
			
				//parsing the xml file using SAX parser
				SAXParser parser = new SAXParser();
				parser.setContentHandler(this);
				parser.setErrorHandler(this);
				
				// external DTDs are not loaded, and parsing continues after fatal errors.
				parser.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
				// fatalError only prints a warning, so with this feature set a broken log is
				// parsed past its errors instead of stopping.
				parser.setFeature( "http://apache.org/xml/features/continue-after-fatal-error", true);
				
				String nextFile = m_logFileName;
				// Handles the current file from startPos, then each following file from 0. The
				// column set and variables are reset per file so a partial record or variables
				// from the previous file don't leak into the next.
				do
				{
					clearBuffers();
					restoreOriginalVariables();	
					m_logFileName = nextFile;
					logFile();
					// Parsing is cut at the last complete closing tag of the record element. A
					// record still being written stays after the offset and is read on the next
					// run.
					m_offset = findLastPosition(startPos);
					// When no complete record follows startPos, the file is skipped, and m_offset
					// still holds the value findLastPosition returned.
					if (m_offset > startPos)
					{
						File file = new File(m_logDirPath, m_logFileName);
						InputStream is = new XmlPatchInputStream(file, startPos, m_offset, m_xmlDoc).getInputStream();
						// Each parse starts a new document, so the path restarts at "Root".
						m_xPath = "Root";
						// A parse failure in one file is only reported, so the remaining files are
						// still processed. A failure of this program's own, such as a write of the
						// rows, stops the run.
						try { parser.parse(new InputSource(is)); }
						catch (SAXException e)
						{
							if (e.getException() instanceof ReportException) throw (ReportException) e.getException();
							printWarning(e.getMessage(),-1,-1);
						}
					}
					
					nextFile = m_fileFinder.getNextFile(m_logFileName);	// get next available log file.
					if (nextFile != null) { startPos = 0; m_xPath = "Root"; } // in case there is a next file we have to start from the beginning of that file.
				} while (nextFile != null);	
				// Flushes rows that stayed below the m_maxPosting threshold.
				populate();	//	submit to server any partial data remaining
		}  
		catch (SAXException e) { throw new ReportException(e.getMessage(), -6002); }
		catch (ReportException e) { m_logFileName = startFile; m_offset = startOffset; throw e; }
		catch (FileNotFoundException e) 
		{ 
			String msg;
			int code;
			// -26 means the stored file still exists but can't be read. -140 means the stored file
			// name is no longer found in the log directory.
			if (m_fileFinder.exist(m_logFileName))
			{
				msg = "The log file: " + m_logFileName + " is not accessible - it may have been deleted or locked for reading. " +
							"Please delete " + LogReaderManager.m_storageFileName + " from '" + Data.getDataPath() + "' and try again.\n" +
							"Note that deleting " + LogReaderManager.m_storageFileName + " will cause mkreport to re-parse all the log files.\n" +
							"To avoid data duplication its recommended to delete the reporting index as well.";
				code = -26;
			}
			else
			{
				msg = "mkreport.dat is out of sync with the given configuration file. " +
							"Please delete " + LogReaderManager.m_storageFileName + " from '" + Data.getDataPath() + "' and try again.\n" +
							"Note that deleting " + LogReaderManager.m_storageFileName + " will cause mkreport to re-parse all the log files.\n" +
							"To avoid data duplication its recommended to delete the reporting index as well.";
				code = -140;
			}
			throw new ReportException(msg, code); 
		}				
		
		catch (IOException e)  { throw new ReportException(e.getMessage(), -6002); }
		finally { emptyMemory(); }
	}
	
	/**
	 * populate all data of this document to report database 
	 */
	private void populate() throws ReportException
	{
		// With no rows, nothing is written and the total count is unchanged.
		if (m_allFieldsValue.size() == 0)
			return;
				
		if (m_xGen != null)
			writeXml(m_xGen);
			
		if (m_piWrapper != null)
		{
			String[] columnNames = getColumnNames();
			String[] values = toStringArray();
			if (values.length > 0)
				m_piWrapper.populate(columnNames, values);
		}

		// The count is static, so it sums rows over all readers.
		s_totalRowsPopulated += m_allFieldsValue.size();
		m_allFieldsValue.clear();
	}
	
	/**
	 * Write a chunk of data as XML before it is written to PI
	 * @param xGen the VXMLGenerator
	 */
	public void writeXml(VXMLGenerator xGen)
	{
		Iterator iter = m_allFieldsValue.iterator();
		while (iter.hasNext()) 
		{
			xGen.openTag(Data.getColumnSetName());
			
			String[] fieldsValue = (String []) iter.next();
			for (int i=0; i<fieldsValue.length; i++)
			{
				// Null values are left out of the XML, while PI receives them as null entries.
				if (fieldsValue[i] != null)		
					xGen.simpleTag(m_fields[i], fieldsValue[i]);	
			}
			
			xGen.closeTag();
		}
	}
	
	/**
	 * Write the data to XML
	 * @return String representing the data in XML
	 */
	public String toXml()
	{
		VXMLGenerator xGen = new VXMLGenerator();
		writeHeaderXml(xGen);
		writeXml(xGen);
		writeFooterXml(xGen);
		return xGen.getXML();
	}
	
	/** 
	 * Write XML header information
	 * @param xGen the VXMLGenerator
	 */
	static public void writeHeaderXml(VXMLGenerator xGen)
	{
		xGen.openTag ("K2ReportingLog");
	}
	
	/** 
	 * Write XML footer information
	 * @param xGen the VXMLGenerator
	 */
	static public void writeFooterXml(VXMLGenerator xGen)
	{
		xGen.closeTag ();
	}
	
	/**
	 * Get the column names to be populated to the datawarehouse
	 * @return the field names
	 */
	public String[] getColumnNames()
	{
		return m_fields;
	}
	
	/**
	 * Get the data that needs to be populated to the report DB. The rows are laid out one after 
	 * the other in a single array
	 * @return the data(valuse) per field per record
	 */
	public String[] toStringArray()
	{
		// Rows are laid out one after another. With 2 rows of 3 fields the result has 6 entries,
		// and the second row sits at 3..5.
		String[] res = new String[m_allFieldsValue.size()*m_fields.length];
		Iterator iter = m_allFieldsValue.iterator();
		int i=0;
		while (iter.hasNext()) 
		{
			String[] fieldsValue = (String[]) iter.next();
			System.arraycopy(fieldsValue, 0, res, i, m_fields.length);
			i+=m_fields.length;
		}
	
		return res;
	}
	
	/**
	 * This method handles the variables of this document	
	 * @param atts
	 */
	private void handleXmlVariables(Attributes atts)
	{
		int len = atts.getLength();
		for (int i=0; i<len; i++)
		{
			String key = atts.getLocalName(i);
			String val = atts.getValue(i);
			m_variables.setProperty(key, val);
		}		
	}
	
	/**
	 * This method is called once we have finished updating the field. it cuts the value 
	 * according to the field's prefix or suffix split and adds it to the column set.
	 * @param columnSetDef
	 * @param reportField
	 * @param fieldValue
	 */
	private void updateField(Map columnSetDef, ReportField reportField, String fieldValue)
	{
		String split;
		// prefixSplit keeps the text before the last occurrence, and suffixSplit keeps the text
		// after it. For "a/b/c" with "/", the results are "a/b" and "c". If both are set,
		// prefixSplit wins. A value without the split is kept whole.
		if ((split = reportField.getPrefixSplit()) != null)
		{
			int pos = fieldValue.lastIndexOf(split);
			if (pos != -1)	fieldValue = fieldValue.substring(0,pos);
		}
		else if ((split = reportField.getSuffixSplit()) != null)
		{
			int pos = fieldValue.lastIndexOf(split);
			if (pos != -1)	fieldValue = fieldValue.substring(pos+split.length());
		}
										
		TreeSet values = (TreeSet) columnSetDef.get(reportField.getName());
		if (values == null)
		{ 
			values = new TreeSet();
			columnSetDef.put(reportField.getName(), values);
		}
		
		// A TreeSet drops duplicate values and sorts them, so joined values come out in sorted
		// order, not document order.
		values.add(fieldValue.trim());		// eliminate en/de-tagging artefacts.
	}
	
	/**
	 * Builds one row. For each field the first available source wins: primary xml data, then
	 * backup xml data, then its variable, then its default value. If none is found the value is
	 * null.
	 */
	private void submitColumnSetDef() throws ReportException
	{
		String[] fieldsValue = new String[m_fields.length];
		for (int i=0; i<m_fields.length; i++)
		{
			TreeSet values;
			// use first in primary source.
			if ((values = (TreeSet) m_columnSetDef.get(m_fields[i])) == null)
			{
				// if not there use from secondary source.
				if ((values = (TreeSet) m_backupColumnSetDef.get(m_fields[i])) == null)
				{
					String value = null;
					String var;
					if ((var = (String) m_varFields.get(m_fields[i])) != null)
						value = m_variables.getProperty(var);
					if (value == null)
						value = m_defaultValues.getProperty(m_fields[i]);
					
					if (value != null)
					{
						values = new TreeSet();
						values.add(value);
					}
				}
			}
			
			fieldsValue[i] = ConcatValues(values, m_delimiters[i]);
		}
		m_allFieldsValue.add(fieldsValue);	
		// Flushes when one more row would exceed m_maxPosting cells. With 10 fields and maxPosting
		// 100, the 10th row gives 11*10=110>100, so 100 cells are sent. If maxPosting is below the
		// field count, every row is sent alone.
		if ((m_allFieldsValue.size() + 1) * m_fields.length > m_maxPosting)
			populate();
		// Clears the column set so the next record starts empty.
		clearBuffers();
   }
	
	/**
	 * Concats the values of a field into a String, separated by the delimiter
	 * 
	 * @param values the values of the field
	 * @param delimiter
	 * @return the joined values, or null if there are none
	 */
	private String ConcatValues(TreeSet values, String delimiter)
	{
		if (values == null)
			return null;
		
		StringBuffer buf = new StringBuffer();
		Iterator iter = values.iterator();
		while (iter.hasNext())
		{
			// A single value gets no delimiter.
			buf.append(iter.next());
			if (iter.hasNext()) 
				buf.append(delimiter);
		}
		return buf.toString();
	}

	private void clearBuffers()
	{
		m_columnSetDef.clear();
		m_backupColumnSetDef.clear();						
	}
	
	/**
	 * Variables read from the log are per file. This drops them and keeps the caller's values and
	 * "_type".
	 */
	private void restoreOriginalVariables()
	{
		m_variables.clear();
		m_variables.putAll(m_origVariables);						
	}
	
	/**
	 * This method updates the values according to the xml value. it also checks that the value parse all required attributes (if any)
	 * @param xPath
	 * @param value
	 * @param atts
	 * @throws ReportException
	 */
	private void updateAndMatchReportField(String xPath, String value, Attributes atts) throws ReportException
	{
		Vector v;
		
		//test if this xml value was updated in the configuration file
		if ((v = (Vector) m_xmlDataTable.get(xPath.toLowerCase())) != null)
		{
			// retrieve the names of the fields that this xml data will populate
			Iterator iter = v.iterator();
			while (iter.hasNext())
			{
				ReportField reportFieldAtt = (ReportField) iter.next();
				// if this xml data is satisfying all condition for its fields then proceed
				if (reportFieldAtt != null && reportFieldAtt.matchReqAttributes(atts))
				{	
					updateField(m_columnSetDef, reportFieldAtt, value);
				}
			}
		}
	}
	
	private void updateAndMatchBackupReportField(String xPath, String value, Attributes atts) throws ReportException
	{
		Vector v;
		
		//test if this xml value was updated in the configuration file
		if ((v = (Vector) m_backupXmlDataTable.get(xPath.toLowerCase())) != null)
		{
			// retrieve the names of the fields that this xml data will populate
			Iterator iter = v.iterator();
			while (iter.hasNext())
			{
				ReportField reportFieldAtt = (ReportField) iter.next();
				// if this xml data is satisfying all condition for its fields then proceed
				if (reportFieldAtt != null && reportFieldAtt.matchBackupReqAttributes(atts))
					updateField(m_backupColumnSetDef, reportFieldAtt, value);
			}
		}
	}
	
	private void updateReportField(String xPath, String val)
	{
		Vector v;
		//test if this xml value was updated in the configuration file
		if ((v = (Vector) m_xmlDataTable.get(xPath.toLowerCase())) != null)
		{
			// retrieve the names of the fields that this xml data will populate
			Iterator iter = v.iterator();
			while (iter.hasNext())
			{
				ReportField reportField = (ReportField) iter.next();
				if (reportField != null)
					updateField(m_columnSetDef, reportField, val);
			}
		}
	}
	
	private void updateBackupReportField(String xPath, String val)
	{
		Vector v;
		//test if this xml value was updated in the configuration file
		if ((v = (Vector) m_backupXmlDataTable.get(xPath.toLowerCase())) != null)
		{
			// retrieve the names of the fields that this xml data will populate
			Iterator iter = v.iterator();
			while (iter.hasNext())
			{
				ReportField reportField = (ReportField) iter.next();
				if (reportField != null)
					updateField(m_backupColumnSetDef, reportField, val);
			}
		}
	}
	
	
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		try {
			// The path is the dotted list of open elements below "Root", for example
			// "Root.Log.Query".
			m_xPath = m_xPath + "." + localName;
			
			if (m_xPath.equalsIgnoreCase(m_xmlVariables))
			{ handleXmlVariables(atts); return; }
			// The buffer restarts at every element start. An element with children therefore sees
			// only the text collected since its last child began.
			m_charatersData = new StringBuffer();
			
			// go over all the elements and try to see if their attributes match reportField attributes.
			for (int i=0,len=atts.getLength(); i<len; i++)
			{
				String attribut = m_xPath + "$" + atts.getLocalName(i);
				// update that the attributes are not contradicting that report attributes
				updateAndMatchReportField(attribut, atts.getValue(i), atts);
				updateAndMatchBackupReportField(attribut, atts.getValue(i), atts);	//	used if primary source have no value.
			}
		}
		catch (ReportException e) { throw new SAXException(e); }
	}
																																					
	public void endElement (String uri, String localName, String qName) throws SAXException
	{
		try 
		{
			// The record is submitted before this element's own text is applied, so that text does
			// not reach this record.
			if (m_xPath.equalsIgnoreCase(m_xmlDoc))
				submitColumnSetDef();

			updateReportField(m_xPath, m_charatersData.toString());
			updateBackupReportField(m_xPath, m_charatersData.toString());
			int pos = m_xPath.lastIndexOf('.');
			// make sure that we don't try to remove a parent tag if there is error in log file
			if (pos != -1 && localName != null && localName.length() != 0 && localName.equalsIgnoreCase(m_xPath.substring(pos+1)))
				m_xPath = m_xPath.substring(0,pos);
		}
		catch (ReportException e) { throw new SAXException (e.getMessage(), e); }
	}
	
	public void characters(char ch[], int start, int length) throws SAXException
	{	
		m_charatersData.append(ch, start, length);	//**** save any chunks of data this will be processing when endElement is invoked ****
	}
	
	/**
	 * Scans backward in 500-byte windows for the record's closing tag, for example "</query>" for
	 * "Root.Log.Query". It returns the byte offset just past that tag, or minOffet if none is
	 * found or the path has no dot.
	 */
	private long findLastPosition(long minOffet) throws IOException
	{
		 RandomAccessFile randFile = null;
		 try
		 {
			int pos = m_xmlDoc.lastIndexOf('.');
			if (pos != -1)
			{
				String searchStr = "</" + m_xmlDoc.substring(pos+1).toLowerCase() + ">";
				byte[] buffer = new byte[BUF_SIZE];
				File file = new File(m_logDirPath, m_logFileName);
				randFile = new RandomAccessFile(file,"r");
				long length = randFile.length();
				long start = length;
				boolean docontinue=true;
				// Windows overlap by the tag's byte length so a tag split across two windows is
				// still found. With "</query>" each step is 492 bytes.
				int overlap = searchStr.getBytes(ENCODING).length;
				do
				{
					start -= (BUF_SIZE - overlap);
					if (start < 0) { start = 0; docontinue = false; }
					else if (start < minOffet) { start = minOffet; docontinue = false; }
					randFile.seek(start);
					
					int size = randFile.read(buffer);		// -1 for EOF
					if (size == 0) break;
					
					if (size == -1) return minOffet;
					
					// A window may begin inside a multi-byte character; its continuation bytes
					// are skipped so that the text decodes to the same bytes.
					int skip = 0;
					while (skip < size && (buffer[skip] & 0xC0) == 0x80) skip++;
					String str = new String(buffer,skip,size-skip,ENCODING);
					
					// The tag is matched in any case, without lower-casing the text, which can
					// change its length.
					pos = str.length() - searchStr.length();
					while (pos >= 0 && !str.regionMatches(true, pos, searchStr, 0, searchStr.length())) pos--;
					if (pos >= 0)
					{
						pos += searchStr.length();
						// The character index is converted back to bytes because UTF-8 characters
						// can take more than one byte.
						pos = str.substring(0,pos).getBytes(ENCODING).length;
						return start+skip+pos;
					}
				} while (docontinue);
			} 
			return minOffet;
		}	
		finally { if (randFile != null) randFile.close(); }
	}
	
	public void setVariables(Properties variables)
	{
		// The passed object itself is kept, and restoreOriginalVariables later clears and refills
		// it.
		if (variables == null)
			variables = new Properties();
		m_variables = variables;
		// "_type" overrides any value from the caller. The snapshot below is taken afterwards so
		// that resets keep it.
		m_variables.put("_type", m_logDefName);
		
		m_origVariables = new Properties();
		m_origVariables.putAll(m_variables);
	}
	
	private void printWarning(String msg, int line, int col)
	{
		StringBuffer buf = new StringBuffer();
		buf.append("Warning: ");
		buf.append(msg);
		buf.append("\nFile: ");
		buf.append(m_logDirPath);
		buf.append(File.separatorChar);
		buf.append(m_logFileName);
		buf.append(" (line: ");
		buf.append(line);
		buf.append(" col: ");
		buf.append(col);
		buf.append(").\nServer: ");
		buf.append(m_serverName);
		buf.append(", LogDef: ");
		buf.append(m_logDefName);
		buf.append(".\n");
		System.out.println(buf.toString());
	}
	
	/**
	 * Parse problems are only printed, never thrown, so parsing goes on.
	 */
	public void fatalError (SAXParseException e) throws SAXException
	{
		printWarning(e.getMessage(), e.getLineNumber(), e.getColumnNumber());
	}
	
	public void error (SAXParseException e) throws SAXException
	{
		printWarning(e.getMessage(), e.getLineNumber(), e.getColumnNumber());
	}
	
	private void emptyMemory()
	{
		clearBuffers();
		m_allFieldsValue.clear();
		m_xmlDataTable.clear();
		m_backupXmlDataTable.clear();
		m_fields=null;
		m_fieldsType=null;
		restoreOriginalVariables();
	}
}
