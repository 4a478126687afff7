package com.i2.srm.eis.engine.xmlgenerator;

import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISItem;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.engine.jobcontroller.EventConfigReader;
import com.i2.srm.eis.logapi.Logger;
import com.i2.srm.eis.logservice.LoggerHelper;
import com.i2.srm.eis.translationservice.TranslationService;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.NamespaceException;
import electric.xml.Parent;
import electric.xml.ParseException;
import electric.xml.XPath;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Keeps the parsed template and its inputs in fields, so one instance holds one document at a
 * time.
 */
public class ElectricDocumentGeneratorImpl implements DocumentGenerator {
  Document document = null;
  Element root = null;
  EISItemSet itemSet = null;
  Properties mappings = null;
  Element dataRoot = null;
  String dataRootElement = null;
  String DATAAREA_ROOT = null;
  String xml = "";
  private Logger Log;
  ArrayList headerList = null;
  boolean isErrorData = false; //by default no errorinfo will be generated
  private static final String ERROR_CODE_EXP ="ErrorInfo/ErrorCode";
  private static final String ERROR_MESSAGE_EXP ="ErrorInfo/ErrorMessage";

  public ElectricDocumentGeneratorImpl() {
    Log = LoggerHelper.getInstance().getGlobalLogger();
  }

  public void generateTransactionalData(ArrayList headerList,EISItemSet itemSet,InputStream templateXML,Properties mapping, String dataarearoot) throws EISException {
	DATAAREA_ROOT = dataarearoot;
    this.itemSet = itemSet;
    this.mappings = mapping;
    this.headerList = headerList;
    try {
      document = new Document(templateXML);
      root = document.getRoot();
      _generate();
    }
    catch (ParseException pe) {
      throw new EISException("ElectricDocGeneratorImpl:generateTransactionalData() " + pe);
    }
  }

  /**
   * Same as the five argument variant, with a flag to generate Error Info tags
   **/
  public void generateTransactionalData(ArrayList headerList,EISItemSet itemSet,InputStream templateXML,Properties mapping, String dataarearoot,boolean bIsErrorData) throws EISException {
    // The flag is stored on the instance for _generate and reset afterwards, so a later call of
    // the five-argument variant adds no ErrorInfo tags.
    this.isErrorData = bIsErrorData;
    Log.debug("ElectricDocumentGeneratorImpl:Error item Info tags needs to be generated  "+bIsErrorData);
    generateTransactionalData(headerList,itemSet,templateXML,mapping, dataarearoot);
    this.isErrorData = false;
  }

  public String getXMLAsString() {
    return document.toString();
  }

  public byte[] getXMLAsBytes() {
    // Uses the platform default charset, so the bytes can differ between machines for non-ASCII
    // text.
    return getXMLAsString().getBytes();
  }


  private void _generate() throws EISException {

    int noOfRows = itemSet.getItemsCount();

    String dataarea_path = "//" + DATAAREA_ROOT;
    Elements elements;


    // Only the first match of the data-area root is used as the pattern row. If nothing matches,
    // element is null and the next steps fail.
    elements = root.getElements(new XPath(dataarea_path));
    Element element = elements.first();
    // check if error data tags needs to be added for dataarea element
    if (isErrorData) {
      // ErrorInfo is added before cloning, so every cloned row carries its own ErrorInfo children.
      Element errorElement = element.addElement("ErrorInfo");
      errorElement.addElement("ErrorCode");
      errorElement.addElement("ErrorMessage");
      Log.debug("ElectricDocumentGeneratorImpl: new error elements added :");
    }
    Parent parent = element.getParent();
    // The template holds one row. Cloning noOfRows-1 copies gives one row per item, e.g. 3 items
    // means 2 clones appended to the same parent. With 0 items the template row is removed.
    if (noOfRows > 1)
    {
      //we have just 1 sb object with dataarea in it
      //now we create the same number of sb's and put them in the parent
      for (int x = 1; x < noOfRows; x++)
      {
        parent.addChild((Element)element.clone());
      }
    }
    if (noOfRows == 0)
    {
      element.remove();
    }

    // Property keys are header names and values are XPath expressions relative to anywhere in the
    // document.
    Enumeration keys = mappings.keys();
    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      String expression = mappings.getProperty(key);
      setValueForTag(expression, key);
    }
    // We have completed filling the elements, now set the texts for errorinfo tags
    if (isErrorData) {
      Log.debug("ElectricDocumentGeneratorImpl:Setting error ERROR_CODE_EXP tags");
      setErrorInfoTag(ERROR_CODE_EXP);
      Log.debug("ElectricDocumentGeneratorImpl:Setting error ERROR_MESSAGE_EXP tags");
      setErrorInfoTag(ERROR_MESSAGE_EXP);
    }
  } //end of _generate() method


  private void setValueForTag(String expression, String key) throws EISException {
    String val;
    Elements elements;
    try {
      // Matches are taken in document order, and the n-th match gets the value of item n. Extra
      // matches beyond the item count make getItem throw EISException, which is logged and ends
      // filling for that expression.
      elements = root.getElements(new XPath("//" + expression));
      Log.trace(" Elements found : " + elements.size());
      int rowIndex = 0;
      while (elements.hasMoreElements()) {
        Element e = elements.next();

        EISItem item = itemSet.getItem(rowIndex++);
        // If the key is not in headerList, index is -1. What getItemValue returns for that is
        // decided by EISItem.
        int index = headerList.indexOf(key);
        val = item.getItemValue(index);
        if (val != null) {
          val = val.trim();
        }
        else {
          //if its null then set to blank value
          val = "";
        }
        Log.trace("Expression : " + expression + " evaluated and value " + val + " set");
        e.setText(val);
      }
    }
    catch (NamespaceException ne) {
      Log.error("error while setting expression : " + expression);
    }
    catch (EISException ie) {
      Log.error("error while setting expression : " + expression);
    }
  }

  /**
   * Sets the ErrorInfo tags only
   **/
  private void setErrorInfoTag(String expression) throws EISException {
    String val;
    Elements elements;
    try {
      // Pairing is by position, just as in setValueForTag.
      elements = root.getElements(new XPath("//" + expression));
      Log.trace("Error Elements found : " + elements.size());
      int rowIndex = 0;
      while (elements.hasMoreElements()) {
        Element e = elements.next();
        EISItem item = itemSet.getItem(rowIndex++);
        val = "";
        if (expression.equalsIgnoreCase(ERROR_CODE_EXP)) {
          val =item.getErrorCode();
        }
        else if(expression.equalsIgnoreCase(ERROR_MESSAGE_EXP)) {
          val = item.getItemErrorMessage();
        }
        if (val != null) {
          val = val.trim();
        }
        else {
          //if its null then set to blank value
          val = "";
        }
        Log.trace("ErrorInfo Expression : " + expression + " evaluated and value " + val + " set");
        e.setText(val);
      }
    }
    catch (NamespaceException ne) {
      Log.error("error while setting ErrorInfo expression : " + expression);
    }
    catch (EISException ie) {
      Log.error("error while setting ErrorInfo expression : " + expression);
    }
  }

  public String convertItemSetToXML(EISContext context, EISItemSet eisitemset, boolean isErrorData) throws EISException
  {
    String txnRootName = null;
    String bddName = null;
    String eventName = null;
    InputStream templateXMLStream = null;
    try
    {
      eventName = context.getEventName();
      bddName = context.getBDDName();
      txnRootName = EventConfigReader.instance().getRootTagName(eventName);
      String templateFile = EventConfigReader.instance().getTemplateFileName(eventName);

      // A blank or missing template name is rejected before any resource lookup.
      if ((templateFile == null) || (templateFile.trim().equals("")))
      {
        throw new EISException("TemplateFile "+ templateFile +" for the event " + eventName + " is not configured in eventconfig.xml");
      }
      else
      {
        // The name is resolved from the classpath root because of the leading slash.
        templateXMLStream = this.getClass().getResourceAsStream("/"+templateFile);
        if(templateXMLStream == null) {
        	throw new EISException("TemplateFile "+ templateFile +" for the event " + eventName + " is not available in templates folder");
        }

        ArrayList bddHeaders = context.getItemHeader().getBDDHeaders();

        Properties bddCISMap = TranslationService.getBDDCISMap(eventName, bddName);

        if ((bddCISMap == null) || (bddCISMap.size() == 0))
        {
          throw new EISException("DocumentGenertorImpl::getAsXML (context,itemset, isError) Translation Maps is empty. Check Translations. Translation ID (Event Name) : " + eventName + ", Interface Category (BDD Name) : " + bddName);
        }

        Properties mappings = new Properties();
        Enumeration bddCISKeys = bddCISMap.keys();
        while (bddCISKeys.hasMoreElements()) {
          String key = (String)bddCISKeys.nextElement();
          // Each translation map value is a list, and only its first entry is used as the XPath
          // expression.
          String value = (String)((ArrayList)bddCISMap.get(key)).get(0);
          mappings.put(key, value);
        }
        this.generateTransactionalData(bddHeaders, eisitemset,
          templateXMLStream, mappings, txnRootName, isErrorData);
        return getXMLAsString();
      }
    }
    catch (Exception e) {
      Log.error(e.getLocalizedMessage(), e);
      throw new EISException(e.getLocalizedMessage(), e);
    } finally {
      // Close failures are ignored so they cannot hide the result or the original exception.
      try {
        if (templateXMLStream != null) {
          templateXMLStream.close();
        }
      }
      catch (Exception e)
      {
      }
    }
  }
}
