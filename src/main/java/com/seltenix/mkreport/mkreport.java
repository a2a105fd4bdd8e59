/*
 * Command-line entry point that turns dash-prefixed options into a lowercased name/value table,
 * checks that -config is present alongside only -piPath, -xmlExport and -dataPath, and then runs
 * one population pass. During that pass the config file is parsed, the optional index and XML
 * export are opened, and each server's report data is fed through a LogReader into either or both
 * outputs. Both outputs are closed and the LogReaderManager is saved in a finally block. main
 * turns the ReportException error code into the process exit status.
 */
package com.seltenix.mkreport;

import com.seltenix.mkreport.configuration.LogDef;
import com.seltenix.mkreport.configuration.LogDefSet;
import com.seltenix.mkreport.configuration.ReportConfig;
import com.seltenix.mkreport.configuration.ReportData;
import com.seltenix.mkreport.configuration.Server;
import com.seltenix.mkreport.configuration.VXMLParser;
import com.seltenix.mkreport.jni.PIWrapper;
import com.seltenix.mkreport.logreader.LogReader;
import com.seltenix.mkreport.logreader.LogReaderManager;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

public class mkreport {

    /**
     * Maps each option name, lowercased and without its dash, to its value: several words are
     * joined by single spaces, and the value is "" when none follows.
     */
    private Hashtable m_params;

    public mkreport(String[] args) throws ReportException {
        m_params = parseArguments(args);
        validateParams();
    }

    /**
     * Example: {"-Config","a.xml","-xmlExport","x","y"} gives {config=a.xml, xmlexport="x y"}.
     * Empty arguments are skipped, and a repeated option keeps only its last value.
     */
    private static Hashtable parseArguments(String[] args) {

        Hashtable params = new Hashtable();

        if (args == null) {
            return params;
        }

        String lastName = null;
        String lastValue = "";

        for (int i = 0; i < args.length; i++) {
            String param = args[i];
            if (param.length() <= 0) {
                continue;
            }

            if (param.charAt(0) == '-') {
                // push the last name/value pair (if any)
                if (lastName != null) {
                    params.put(lastName.toLowerCase(), lastValue);
                    lastName = null;
                }
                // A value given before any name is dropped.
                lastValue = "";
                // Lowercasing here makes option names case-insensitive, so "-PiPath" and "-pipath"
                // both become "pipath".
                String paramName = param.substring(1).toLowerCase();
                // A bare "-" leaves lastName null, so the values after it are dropped at the next
                // dash or at the end.
                if (paramName.length() > 0) {
                    lastName = paramName;
                }
            } else {
                // must be the value
                if (lastValue.length() > 0) {
                    lastValue = lastValue + " " + param;
                } else {
                    lastValue = param;
                }
            }
        }

        // push out the last pair
        if (lastName != null) {
            params.put(lastName.toLowerCase(), lastValue);
        }

        return params;
    }

    /**
     * With -config and -piPath only, numOfParams goes 4 → 3 (no xmlexport) → 2 (no datapath). The
     * table must then hold exactly 2 entries, so any unknown option such as -foo raises error -14.
     */
    private void validateParams() throws ReportException {

        // -config is required; no arguments at all only shows the usage
        String config = (String) m_params.get("config");
        if (config != null) {
            // All other parameters are optional, so initilize number of parameters
            int numOfParams = 4;

            // Each optional parameter that is absent lowers the expected count
            String xmlExport = (String) m_params.get("xmlexport");
            if (xmlExport == null)
                numOfParams--;

            String piPath = (String) m_params.get("pipath");
            if (piPath == null)
                numOfParams--;

            String dataPath = (String) m_params.get("datapath");
            if (dataPath == null)
                numOfParams--;

            if (m_params.size() != numOfParams)
                throw new ReportException(
                    "-config can be run only with optionals -piPath, -xmlExport and -dataPath parameterts",
                    -14);

        } else {
            // Other options without -config give error -14. No options at all give error 0 with an
            // empty message, so main shows the usage and exits with status 0.
            if (m_params.size() != 0)
                throw new ReportException(
                    "Missing Argument: -config",
                    -14);

            throw new ReportException("", 0);
       }
    }

    /**
     * Printed by main whenever the constructor throws, that is, for every argument error.
     */
    private static String getUsageString() {
        StringBuffer buff = new StringBuffer();
        buff.append("Usage: mkreport [<option>...]\n");
        buff.append("Where <option> can be any of:\n");
        buff.append("-config <filename>             Specify the report configuration file\n");
        buff.append("-piPath <pathname>             Specify the Reporting PI path. Create a new one if not exist\n");    
        buff.append("-dataPath <pathname>           Specify the data directory for files generation. Default: Current directory\n");
        buff.append("-xmlExport <filename>          Export to XML file. Default: no XML");
		
        return buff.toString();
    }

    /**
     * The data path is only checked for existence, not for being a directory, before it is stored.
     */
    public void runApp() throws ReportException {

        // Default data path is current working directory: "."
        //
        String dataPath = (String) m_params.get("datapath");
        if (dataPath != null) {
            File dataFile = new File(dataPath);
            if (!dataFile.exists())
                throw new ReportException(
                    "The dataPath specified "
                        + dataPath
                        + " do not exist.",
                    -150);

            // Data.setDataPath drops one trailing separator, so "out/" is stored as "out".
            Data.setDataPath(dataPath);
        }

        String piPath = (String) m_params.get("pipath");

        String config = (String) m_params.get("config");
        // validateParams has already required config, so this branch always runs once construction
        // succeeds.
        if(config != null) {

            String xmlExport = (String) m_params.get("xmlexport");
            runAppPopulate(config, piPath, xmlExport);
        }

    }
    
    public void runAppPopulate(String config, String piPath, String xmlFile) throws ReportException {

        // Error code 1 makes the process exit with status 1 after printing this message.
        if (xmlFile == null && piPath == null)
            throw new ReportException(
                      "Nothing to do since -piPath nor -xmlExport had been specified.",
                      1);

        PIWrapper piWrapper = null;
        LogReaderManager manager = null;

        LogDef logDef = null;
        VXMLGenerator xGen = null;
    
        if (xmlFile != null) {
            System.out.println("Opening XML Export file: " + xmlFile);
        	
            try {
                xGen = new VXMLGenerator(xmlFile);
            } catch (IOException e) {
            	throw new ReportException(
                "Error opening exportXml file : " + xmlFile,
                -104);
            }
        	
            // The header is written before the config is parsed. The footer is written later, but
            // only if the whole loop completes.
            LogReader.writeHeaderXml(xGen);
        }
        
        try {
            VXMLParser xmlParser = new VXMLParser();
            // parse() runs first; the outline, the server list and the log definitions are read
            // from LogDefSet and ReportConfig only after it.
            xmlParser.parse(config);
            String outline = LogDefSet.getInstance().generatePIReportDef();
            if (piPath != null) {
                // Without -piPath no wrapper is created, and null is passed on to
                // parseAndPopulate.
                piWrapper = new PIWrapper();
                System.out.println("Opening Reporting Index: " + piPath);
                piWrapper.openPI(piPath, outline);
            }

            manager = new LogReaderManager();
            // One Properties object is reused for every server; its "server" key is overwritten at
            // the start of each server's loop before getLogReader receives it.
            Properties variables = new Properties();
            
            ReportConfig reportConfig = ReportConfig.getInstance();
            int maxPosting= reportConfig.getMaxPosting();
            
            LogDefSet logDefSet = LogDefSet.getInstance();
            
            Server[] servers = reportConfig.getServers();
            for (int i=0; i < servers.length; i++) {
            	Server server =  servers[i];
                String serverName = server.getName();
            	variables.put("server", serverName);
            	
                ReportData[] reportDatas =  server.getReportDatas();
                for (int j=0; j < reportDatas.length; j++) {
                   ReportData reportData =  reportDatas[j];
                   String logDefName = reportData.getLogDefName();
                   // An unknown logdef name aborts the whole run with -14. Earlier servers are
                   // already populated, and the finally block still runs.
                   if ((logDef = logDefSet.getLogDef(logDefName)) == null)
                       throw new ReportException(
                       "The logdef entry '" 
                       + logDefName 
                       + "' that was given in report config file " 
                       + "doesn't exist in logdef.xml",
                       -14);
                    LogReader logReader = manager.getLogReader(serverName, logDef.getName(), variables);
                    logReader.parseAndPopulate(maxPosting, piWrapper, xGen);
                }
            }
            
            // LogReader's static row counter is read once, after every server and report data
            // entry has been processed.
            if (LogReader.s_totalRowsPopulated == 0)
                System.out.println("* No rows were indexed");
            else
                System.out.println("Successfully indexed " + LogReader.s_totalRowsPopulated + " Row(s)");
            
            if (xmlFile != null)
                LogReader.writeFooterXml(xGen);
        } finally {
            // The export and the index are closed and the manager saved even when population
            // fails partway.
            if (xGen != null)
                xGen.close();
            if (piWrapper != null)
                piWrapper.closePI();
            if (manager != null)
                manager.save();
        }
    }

    /**
     * The exit status is the ReportException error code, -1 for any other Throwable, or 0 on
     * success. System.exit sits in finally, so "mkreport done." is always the last line printed.
     */
    public static void main(String[] args) {

        int error = 0;

        try {
            mkreport report = null;
            System.out.println("mkreport - Example Software Ltd. Version 5.5.0");

            try {
                report = new mkreport(args);
            } catch (ReportException e) {
                // The exception is rethrown so the outer handler also prints its message and error
                // code after the usage text.
                System.out.println(getUsageString());
                throw e;
            }
            report.runApp();

        } catch (ReportException e) {
			
            if (e.getMessage() != null)
                System.out.println(e.getMessage());
            // An error code of 0, as in the no-argument case, prints no failure line.
            if ((error = e.getError()) != 0)
                System.out.println(
                    "mkreport failed with error: " + error);

        } catch (Throwable t) {
            System.out.println("Unexpected exception occurred at:");
            t.printStackTrace();
            error = -1;
    	} finally {
            System.out.println("mkreport done.");
            System.exit(error);
        }
    }
}
