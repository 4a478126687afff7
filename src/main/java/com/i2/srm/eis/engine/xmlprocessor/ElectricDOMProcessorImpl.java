/*
 * Turns an incoming XML document into an EISDataSet whose buffer holds tab-separated rows. Each
 * property maps a BDD header to an XPath expression. process parses the document, then
 * loadProperties fixes the header order and makes one column per header. evaluate then collects
 * each column's matches, lines the columns up into rows and writes the rows to the data buffer.
 * The steps share the parsed root, headers, columns and rows in fields, so an instance holds one
 * document's state at a time and each process call replaces it.
 */
package com.i2.srm.eis.engine.xmlprocessor;

import com.i2.srm.eis.engine.entities.EISDataSet;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.logapi.Logger;
import com.i2.srm.eis.logservice.LoggerHelper;
import com.i2.srm.eis.utils.DefaultValuesHelper;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.NamespaceException;
import electric.xml.ParseException;
import electric.xml.Text;
import electric.xml.XPath;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * <p>Description: An interface between the XML document to EISDataSet interconversion.
 * The data components of a EISDataSet are generated out of XML document.
 * The description for methods can be found in the interface DocumentProcessor
 * </p>
 */

public class ElectricDOMProcessorImpl implements DocumentProcessor
{

  /**
   * Result of the current call; it is created before loadProperties because that step stores the
   * header list on it.
   */
  private EISDataSet dataSet = null;
  /**
   * Header names in the order loadProperties read them; this order fixes both the column index and
   * the field order of every output record.
   */
  private ArrayList headers = null;
  private Properties props = null;

  /**
   * Root of the parsed document; every expression is evaluated from it with a leading //, so
   * matches can come from anywhere below it.
   */
  private Element root = null;
  /**
   * One Properties per output row, keyed by header name and filled by buildRowData.
   */
  private Properties [] rowData;
  /**
   * One Vector per header holding that column's values in document order, or a single value for a
   * $ expression or a failed XPath.
   */
  private Vector [] colData;
  private int maxRowSize;
  private int maxColSize;
  private final String FIELD_DELIMITER = "\t";
  private final String RECORD_DELIMITER = "\n";
  private Logger Log;

  // used for the default value lookup
  private Hashtable _defaultValueTable = null;
  /**
   * Event and BDD names kept for getDefaultValueFromBDD; they are set at the start of each process
   * call.
   */
  private String _bddName = null;
  private String _eventName = null;

  public ElectricDOMProcessorImpl()
  {
    Log = LoggerHelper.getInstance().getGlobalLogger();
  }

  public EISDataSet process(InputStream xml, Properties props, String bddName, String eventName) throws EISException
  {
    this._bddName = bddName;
    this._eventName = eventName;
    try
    {
      Log.trace("DocumentProcessor:process() Starting the Parsing process...");
      long start = System.currentTimeMillis();

      dataSet = new EISDataSet();
      // This check runs after dataSet is created; the EISException thrown here is not a
      // ParseException, so it leaves process without being wrapped again.
      if(xml==null || props == null )
        throw new EISException("ElectricDOMProcessorImpl:process() Empty input xml or properties InputStream");
      root = new Document(xml).getRoot();

      loadProperties(props);
      evaluate();
      long end = System.currentTimeMillis();
      Log.debug("DocumentProcessor:process Parsing process Completed...");
      Log.trace("DocumentProcessor:process() Time taken: " + (end - start));
    }
    catch(ParseException e)
    {
      throw new EISException("ElectricDOMProcessorImpl:process() ParseException " + e );
    }
    return dataSet;
  }

  public EISDataSet process(String xml, Properties props, String bddName, String eventName) throws EISException
  {
     this._bddName = bddName;
     this._eventName = eventName;
    try
    {
      Log.trace("DocumentProcessor:process() Starting the Parsing process...");
      long start = System.currentTimeMillis();

      dataSet = new EISDataSet();
      // An empty string is rejected as well as null.
      if(xml == null || xml.equalsIgnoreCase("") || props == null )
        throw new EISException("ElectricDOMProcessorImpl:process() Empty input xml or properties InputStream");
      root = new Document(xml).getRoot();
      loadProperties(props);
      evaluate();
      long end = System.currentTimeMillis();
      Log.debug("DocumentProcessor:process Parsing process Completed...");
      Log.trace("DocumentProcessor:process() Time taken: " + (end - start));
    }
    catch(ParseException e)
    {
      throw new EISException("ElectricDOMProcessorImpl:process() " + e);
    }
    return dataSet;
  }

  public EISDataSet process(Reader xml, Properties props, String bddName, String eventName) throws EISException
  {
    this._bddName = bddName;
    this._eventName = eventName;
    try
    {
      Log.trace("DocumentProcessor:process() Starting the Parsing process...");
      long start = System.currentTimeMillis();

      dataSet = new EISDataSet();
      if(xml==null || props == null )
        throw new EISException("ElectricDOMProcessorImpl:process() Empty input xml or properties InputStream");
      root = new Document(xml).getRoot();
      loadProperties(props);
      evaluate();
      long end = System.currentTimeMillis();
      Log.debug("DocumentProcessor:process Parsing process Completed...");
      Log.trace("DocumentProcessor:process() Time taken: " + (end - start));
    }
    catch(ParseException e)
    {
      throw new EISException("ElectricDOMProcessorImpl:process() " + e);
    }
    return dataSet;
  }

  /**
   * The steps must run in this order: rows are sized from the columns, and the buffer is written
   * from the rows. loadProperties has to run first so that headers, props and colData exist.
   */
  private void evaluate() throws EISException
  {
    buildColumnData();
    buildRowData();
    buildItemSet();
  }

  private void loadProperties(Properties props) throws EISException
  {
    try
    {
      this.props = props;
      // An empty map throws here; the catch below wraps this, like any other failure, in a new
      // EISException.
      int max = props.size();
      if(max == 0 )
        throw new EISException("ElectricDOMProcessorImpl:loadProperties No Properties in the Properties Object");

      int index = 0;

      Log.debug("ElectricDOMProcessorImpl:loadProperties() properties loaded");

      headers = new ArrayList(max);

      // Header order follows the Properties enumeration, which is neither sorted nor tied to
      // insertion order.
      Enumeration enumeration = props.propertyNames();
      while(enumeration.hasMoreElements())
        headers.add(index++, (String)enumeration.nextElement());
      dataSet.setBDDHeaderList(headers);

      colData = new Vector[headers.size()];

      Log.trace("ElectricDOMProcessorImpl:loadProperties() no of header props :" + headers.size());
      Log.trace("ElectricDOMProcessorImpl:loadProperties() no of column vectors : " + colData.length);
    }
    catch(Exception e)
    {
      throw new EISException("ElectricDOMProcessorImpl:loadProperties() " + e);
    }

  }

  private void buildColumnData() throws EISException
  {
    for(int i = 0; i < headers.size(); i++)
    {

      String header = (String)headers.get(i);
      String expression = props.getProperty(header);
      colData[i] = new Vector();
      // An expression starting with $ is not an XPath; its column gets one value, the BDD default,
      // and a missing default throws.
      if(!expression.startsWith("$"))
      {
        Elements elements = null;
        try {
          // A namespace error or IndexOutOfBoundsException leaves the column with one blank value,
          // which buildRowData then repeats in every row.
          elements = root.getElements(new XPath("//" + expression));
        }
        catch (NamespaceException ne) {
          colData[i].addElement("");
          continue;
        }
        catch (IndexOutOfBoundsException ie) {
          colData[i].addElement("");
          continue;
        }

        while(elements.hasMoreElements())
        {
          String data = "";
          Element e = elements.next();
          Text textElement = e.getText();
          if(textElement != null)
            data = textElement.getString();

          // Blank or whitespace-only text is replaced by the BDD default, or stays blank when none
          // is configured; other text is kept untrimmed until buildRowData.
          if(data.trim().equals(""))
          {
            //get default value from BDD
            data = getDefaultValueFromBDD(header, expression);
          }
          colData[i].addElement(data);
        }
      } else {
        colData[i].addElement(getDefaultValueFromBDD(header, expression));
      }

    }
  }
  /**
   * Number of output rows is the length of the longest column; for example, column sizes 3, 1 and
   * 2 give 3 rows, and it is 0 when no column has values.
   */
  private int getMaxRowSize()
  {
    int maxRowSize = 0;
    for( int z = 0; z < colData.length; z++)
    {
      if(colData[z] != null)
      {
        int curSize = colData[z].size();
        if( maxRowSize < curSize)
          maxRowSize = curSize;
      }
    }
    return maxRowSize;
  }
  private void buildRowData()
  {
    int maxRowSize = getMaxRowSize();
    int maxColSize = colData.length;

    Log.debug("MAX ROWS :" + maxRowSize);
    Log.debug("MAX COLUMNS :" + colData.length);

    rowData = new Properties[maxRowSize];
    for(int x = 0; x < maxRowSize; x++)
    {
      Log.trace("ElectricDOMProcessorImpl:buildRowData() Processing ROW NUMBER : " + x);
      rowData[x] = new Properties();
      int rowIndex = x + 1;
      for(int i=0; i < maxColSize; i++)
      {
        String data = "";
        int noOfDataElements = colData[i].size();
        // Row x takes element x when the column is long enough, and a one-value column repeats its
        // value in every row. A column with two or more values but fewer than x+1 gives blank.
        // With sizes 3, 1 and 2, row x=2 yields element 2, element 0 and blank.
        if (noOfDataElements == 0) {
          data = "";
        }
        else if (noOfDataElements >= rowIndex) {
          data = (String)colData[i].elementAt(x);
        }
        else if (noOfDataElements == 1 && noOfDataElements < rowIndex) {
          data = (String)colData[i].elementAt(0);
        }
        // Values are trimmed here, so whitespace around matched text never reaches the buffer.
        rowData[x].put((String)headers.get(i), data.trim());
      }
    }
  }

  private void buildItemSet()
  {
    for(int x = 0; x < rowData.length; x++)
    {
      for(int i=0; i< headers.size(); i++)
      {
        String value = (String)rowData[x].get(headers.get(i));
        dataSet.getDataBuffer().append(value);
        // A tab goes only between fields, and a newline ends every record including the last; for
        // example, values a and b become a, tab, b, newline.
        if(i!=headers.size()-1)
          dataSet.getDataBuffer().append(FIELD_DELIMITER);
      }
      dataSet.getDataBuffer().append(RECORD_DELIMITER);
    }
  }

  /**
   * Looks up the default by event, BDD, expression and header key. When none is found, a $
   * expression throws because it has no other source of data, while an XPath column gets blank.
   */
  private String getDefaultValueFromBDD(String Key, String xpath) throws EISException
  {
    Log.debug("Electric Document Processor Key :" + Key);
    Log.debug("Electric Document Processor xpath :" + xpath);
    String value = DefaultValuesHelper.getDefaultValue(_eventName, _bddName, xpath, Key);
    if(value == null )
    {
      if(xpath.startsWith("$")) {
        throw new EISException("Default value is not set for :" + xpath + ":" + Key);
      }
      else {
        return ""; // should be set to blank
      }
    } else {
      Log.debug("Electric Document Processor value :" + value);
      return value;
    }
  }
}
