package com.seltenix.mkreport.logreader;

import com.seltenix.mkreport.Data;
import com.seltenix.mkreport.ReportException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * LogReader Manager holds a list of all individual LogReaders
 * It is serializable so parsed files data including positions can be kept for future iterations.
 */
public class LogReaderManager
{
	public static final String m_storageFileName = "mkreport.dat";
	
	/**
	 * Key example: server "Srv1" with def "Query" gives "srv1query", so lookups ignore case.
	 */
	Map 				m_logReadersHash = new HashMap();		// instances of LogReader. key: lower-cased server-name+log-def-name, value: LogReader

	public LogReaderManager() throws ReportException
	{
		load();
	}
	
	public LogReader getLogReader(String serverName, String logDefName) throws ReportException
	{
		 return getLogReader(serverName, logDefName, null);
	}
	
	public LogReader getLogReader(String serverName, String logDefName, Properties variables) throws ReportException
	{
		String key = serverName + logDefName;
		LogReader logReader = (LogReader) m_logReadersHash.get(key.toLowerCase());
		if (logReader == null)
		{ 
			logReader = new LogReader(serverName, logDefName, variables); 
			m_logReadersHash.put(key.toLowerCase(), logReader); 
		}
		else
			logReader.setVariables(variables);
			
		return logReader;
	}
	
	/**
	 * Load the log reader m_logReadersHash data (process-file positions) from an external file. 
	 * This will allow progressing only the new data in those files (if any)
	 * This file (dataPath>m_storageFileName) must be deleted if data must be processed again from the beginning.
	 * No need to delete in case of no log data parsing configuration change. 
	 * @throws ReportException
	 */
	private void load() throws ReportException
	{
		try
		{	
			File file = new File(Data.getDataPath() , m_storageFileName);
			// Without a stored file every reader starts from the first log file at offset 0.
			if (file.exists())
			{
				FileInputStream fis  = new FileInputStream(file);
				try
				{
					ObjectInputStream ois =new ObjectInputStream(fis);	
					m_logReadersHash = (Map) ois.readObject();
					ois.close();
				}
				finally { fis.close(); }
			}
		}
		catch (Exception e) 
		{ 
			String msg = "Error reading mkreport.dat file: " + e.getMessage() + "\nPlease delete " + m_storageFileName + " from '" + Data.getDataPath() + "' and try again.\n" +
						 "Note that deleting " + m_storageFileName + " will cause mkreport to re-parse all the log files.\n" +
						 "To avoid data duplication its recommended to delete the reporting index as well.";
			throw new ReportException(msg, -2704); 
		}
	}
	
	
	/**
	 * Overwrites the stored file with every reader. Only their file names and offsets are
	 * serialized.
	 */
	public void save() throws ReportException
	{
		 try
		 {
			 File file = new File(Data.getDataPath() , m_storageFileName);
			 FileOutputStream  fos = new FileOutputStream(file);
			 try
			 {
				 ObjectOutputStream oos =new ObjectOutputStream(fos);
				 oos.writeObject(m_logReadersHash);
				 oos.close();
			 }
			 finally { fos.close(); }
		 }
		 catch (IOException e) { throw new ReportException(e.getMessage(), -2705); }
	}
}
