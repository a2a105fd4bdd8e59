package com.seltenix.mkreport.logreader;

import com.seltenix.mkreport.ReportException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;
import java.util.Vector;

public class XmlPatchInputStream
{
  private Vector inputStreams = null;

  /**
   * Constructor
   * @param logFile File
   * @param startOffset long
   * @param length long
   * @param xmlDoc String
   * @throws ReportException
   */
  public XmlPatchInputStream(File logFile, long startOffset, long length,
                             String xmlDoc) throws ReportException
  {
    try
    {
      inputStreams = new Vector();
      InputStream lis = new LimitedInputStream(logFile, startOffset,
                                               length);
      //adding Header InputStream
      String xPath = null;
      // At offset zero no opening tags are written, yet the footer below still closes every
      // element of xmlDoc except its first and last.
      if(startOffset==0)
      xPath="Root";
      else{
      // For a nonzero offset xmlDoc must contain a dot; the part before the last dot names the
      // elements to open, e.g. "Root.A.B.C" gives "Root.A.B".
      int pos = xmlDoc.lastIndexOf('.');
      xPath = xmlDoc.substring(0, pos);
      }
      // The order of the adds is the order in which bytes are read: header, then the log slice,
      // then the footer.
      setHeaderInputStream(xPath);
      inputStreams.add(lis);
      //adding Footer InputStream
      setFooterInputStream(xmlDoc);

    }
    catch (IOException e)
    {
      throw new ReportException(e.getMessage(), -2520);
    }

  }

  /**
   * Return InputStream
   * @return InputStream
   */

  public InputStream getInputStream()
  {
    // elements() yields the streams in the order they were added.
    return new SequenceInputStream(inputStreams.elements());

  }

  /**
   * Unless xPath is Root, adds an XML declaration followed by the opening
   * tags of every element of xPath after the first one.
   * @param xPath String
   * @throws ReportException
   */

  private void setHeaderInputStream(String xPath) throws ReportException
  { 
    if(!xPath.equalsIgnoreCase("Root")){
      try
      {
        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        StringTokenizer tokenizer = new StringTokenizer(xPath);
        // The first segment is skipped, so "Root.A.B" opens only <A> and <B>.
        tokenizer.nextToken(".");

        while (tokenizer.hasMoreTokens())
        {
          buf.append("<");
          buf.append(tokenizer.nextToken("."));
          buf.append(">\n");
        }

        inputStreams.add(new ByteArrayInputStream(buf.toString().getBytes("utf-8")));
      }

  catch (UnsupportedEncodingException e)
  {
  throw new ReportException(e.getMessage(), -2743);
  }
  }
  }

  /**
   * Unless xmlDoc is Root, adds the closing tags of the elements of xmlDoc,
   * skipping the first and the last one, in reverse order.
   * @param xmlDoc String
   * @throws ReportException
   */

  private void setFooterInputStream(String xmlDoc) throws ReportException
  {
    if(!xmlDoc.equalsIgnoreCase("Root")){
      try
      {
        Vector xPathVec = new Vector();
        StringTokenizer tokenizer = new StringTokenizer(xmlDoc);
        tokenizer.nextToken(".");
     
        while (tokenizer.hasMoreTokens())
        {
          
          xPathVec.add(tokenizer.nextToken("."));
        }
        int len = xPathVec.size();
        StringBuffer buf = new StringBuffer();
        // Starting at len - 2 drops the last segment. For "Root.A.B.C" the vector holds A, B, C,
        // so this writes </B> then </A>, matching the header.
        for (int i = len - 2; i >= 0; i--)
        {
         
          buf.append("</");
          buf.append(xPathVec.get(i));
          buf.append(">\n");
        }
        inputStreams.add(new ByteArrayInputStream(buf.toString().getBytes("utf-8")));
      }
      catch (UnsupportedEncodingException e)
      {
        throw new ReportException(e.getMessage(), -2743);

      }
      }
  }
}
