/*
 * Reads and rewrites an XML file of business data definition entries kept under the application
 * root's admin/configs directory. Every public method first parses the whole file through
 * getDocument, then finds entries by walking the root's direct children and matching element names
 * and trimmed ID text without regard to case, through getBDDNode and getBDDChildNode.
 * readConfigurationFile turns each entry into a BDDConfiguration and asks an XD connection for a
 * class label. The add, update and delete methods change the freshly parsed tree in memory and
 * then overwrite the entire file through saveDocument. Each call works on its own parsed copy, so
 * whichever save runs last decides the file's contents.
 */
package com.i2.srm.eis.utils;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.srm.eis.bddservice.BDDConfiguration;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.logservice.LoggerHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * A helper class for
 *  getting, adding, deleting, updating BDD configuration within
 *  bddconfig.xml
 */
public class BDDConfigFileHelper
{
  /**
   * Besides naming the file on disk, this is repeated in every read and save error message.
   */
  public static final String BDD_CONFIG_FILENAME = "bddconfig.xml";

  /**
   * Tag names are compared with equalsIgnoreCase when read but are written exactly as spelled
   * here; ROOT_TAG is used only when a root element has to be created.
   */
  private static final String ROOT_TAG = "BDDConfigurations";
  private static final String BDD_TAG = "BusinessDataDefinition";
  private static final String ID_TAG = "ID";
  private static final String DESCRIPTION_TAG = "Description";
  private static final String SENAME_TAG = "SystemEntityName";
  private static final String SVNAME_TAG = "SystemViewName";
  private static final String ESVNAME_TAG  = "ExportSystemViewName";

  /**
   * return document of bddconfig.xml
   *
   * @throws EISException
   */
  private static Document getDocument()
    throws EISException
  {
    LoggerHelper lh = LoggerHelper.getInstance();

    InputStream configStream = null;
    Document dBDDConfigDocument = null;

    try
    {
      // Open config file
       String sApplicationRoot = PropertiesHelper.getProperty("eis_application_root");
      // The path ends in a separator and one more is added before the file name, so a root of
      // /opt/eis gives /opt/eis/admin/configs//bddconfig.xml, which java.io.File collapses when it
      // normalizes the path.
      String sFilePath = sApplicationRoot + File.separator + "admin" + File.separator
                       + "configs" + File.separator;

      configStream = new FileInputStream(new File(sFilePath + File.separator + BDDConfigFileHelper.BDD_CONFIG_FILENAME));

      DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
      // Do not resolve external entities
      docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // Entity references are kept as reference nodes rather than replaced by their text, so they
      // are never resolved into the values read below.
      docBuilderFactory.setExpandEntityReferences(false);
      DocumentBuilder documentBuilder = docBuilderFactory.newDocumentBuilder();
      dBDDConfigDocument = documentBuilder.parse(configStream);
    }
    catch ( Exception e )
    {
      lh.getGlobalLogger().error("Problem reading the " + BDD_CONFIG_FILENAME + " file.", e);
      // Any failure becomes this EISException, including a missing file, malformed XML or a parser
      // that rejects the features above; the cause is only logged here, while saveDocument
      // attaches it to the exception.
      throw new EISException("Problem reading the " + BDD_CONFIG_FILENAME + " file.");
    }
    finally
    {
      // Errors on close are swallowed so they can neither replace the exception thrown above nor
      // discard a document that parsed successfully.
      try
      {
        if (configStream != null) configStream.close();
      }
      catch (Exception e)
      {
      }
    }

    return dBDDConfigDocument;
  }

  /**
   * Returns the first BusinessDataDefinition child of the root whose ID text, trimmed, equals
   * sBDDID ignoring case, so <ID> order </ID> matches "ORDER"; a null sBDDID never matches and
   * gives null.
   */
  private static Node getBDDNode(Document dBDDConfigDocument, String sBDDID)
    throws EISException
  {
    Element rootElement = dBDDConfigDocument.getDocumentElement();
    // The child list also holds whitespace text and comment nodes, whose names (#text, #comment)
    // never equal BDD_TAG, so they fall through the name test.
    NodeList nlBDDs = rootElement.getChildNodes();
    // Loop through all the BDDs and return the one whose ID matches
    for (int nCounter = 0; nCounter < nlBDDs.getLength(); nCounter++)
    {
      Node noBDD = nlBDDs.item(nCounter);
      // Get BDD ID to check
      if ((noBDD.getNodeName() != null) &&
          (noBDD.getNodeName().equalsIgnoreCase(BDD_TAG)))
      {
        NodeList nlBDDAttributes = noBDD.getChildNodes();

        String sID = null;
        for (int nAttributeCounter = 0; nAttributeCounter < nlBDDAttributes.getLength(); nAttributeCounter++)
        {
          Node noBDDAttribute = nlBDDAttributes.item(nAttributeCounter);
          // hasChildNodes is checked first so that an empty <ID/> is skipped instead of calling
          // getNodeValue on a null first child.
          if ((noBDDAttribute.hasChildNodes()) &&
              (noBDDAttribute.getNodeName().equalsIgnoreCase(ID_TAG)))
          {
            sID = noBDDAttribute.getFirstChild().getNodeValue();
            if (sID != null)
            {
                sID = sID.trim();
                // Check if it matches with parameter ID
              if (sID.equalsIgnoreCase(sBDDID))
              {
                return noBDD;
              }
            }
          }
        }
      }
    }

    // Default is to return null
    return null;
  }

  /**
   * Returns the first direct child of noBDD whose name matches the tag ignoring case, or null;
   * updateBDDConfiguration dereferences the result directly, so it relies on every tag it asks for
   * being present.
   */
  private static Node getBDDChildNode(Document dBDDConfigDocument, Node noBDD, String sBDDChildTagID)
    throws EISException
  {
    NodeList nlBDDChildren = noBDD.getChildNodes();

    for (int nCounter = 0; nCounter < nlBDDChildren.getLength(); nCounter++)
    {
      Node noBDDChild = nlBDDChildren.item(nCounter);

      if ((noBDDChild.getNodeName() != null) &&
          (noBDDChild.getNodeName().equalsIgnoreCase(sBDDChildTagID)))
      {
        return noBDDChild;
      }
    }

    return null;
  }

  /**
   * Builds one BDDConfiguration per entry in document order. An entry lacking ID, SystemEntityName
   * or SystemViewName is logged and still returned with nulls. The export system entity name is
   * never read from the file: it is the label of the XD class whose DB name is the
   * SystemEntityName, so one unknown name makes the whole read throw.
   */
  public static BDDConfiguration[] readConfigurationFile()
    throws EISException
  {
    LoggerHelper lh = LoggerHelper.getInstance();

    lh.getGlobalLogger().debug("Reading BDD Configuration file");

    Document dBDDConfigDocument = getDocument();

    ArrayList alBDDConfigs = new ArrayList();
    Element rootElement = dBDDConfigDocument.getDocumentElement();
      NodeList nlBDDs = rootElement.getChildNodes();

      for (int nCounter = 0; nCounter < nlBDDs.getLength(); nCounter++)
      {
        Node noBDD = nlBDDs.item(nCounter);
        // Get BDD ID to check
        if ((noBDD.getNodeName() != null) &&
            (noBDD.getNodeName().equalsIgnoreCase(BDD_TAG)))
        {
          NodeList nlBDDAttributes = noBDD.getChildNodes();

          String sID             = null;
          String sSystemEntityName = null;
          String sSystemViewName     = null;
          String sExportSystemEntityName = null;
          String sExportSystemViewName     = null;
          String sDescription      = null;

          for (int nAttributeCounter = 0; nAttributeCounter < nlBDDAttributes.getLength(); nAttributeCounter++)
          {
            Node noBDDAttribute = nlBDDAttributes.item(nAttributeCounter);

            // Elements with no children, such as <Description/>, are skipped, which leaves the
            // matching field null.
            if (noBDDAttribute.hasChildNodes())
            {
              if (noBDDAttribute.getNodeName().equalsIgnoreCase(ID_TAG))
              {
                sID = noBDDAttribute.getFirstChild().getNodeValue();
                if (sID != null)
                {
                  sID = sID.trim();
                }
              }
              else if (noBDDAttribute.getNodeName().equalsIgnoreCase(SENAME_TAG))
              {
                sSystemEntityName = noBDDAttribute.getFirstChild().getNodeValue();
                if (sSystemEntityName != null)
                {
                  sSystemEntityName = sSystemEntityName.trim();
                  // Get the class label (used for display) from the DB name
                  XDConnection xdConn = XDConnectionHelper.getInstance().getXDConnection();
                  try
                  {
                    XDClass xdcBDDClass = xdConn.getXDClassByDBName(sSystemEntityName);
                    if (xdcBDDClass == null)
                    {
                      // Throwing inside the try lets the EISException catch below close the
                      // connection before this exception propagates.
                      throw new EISException("Could not read BDD config because of the following exception: " +
                                             "The System Entity Name for BDD with DBName = \"" +
                             sSystemEntityName + "\" was not found");
                    }

                    sExportSystemEntityName = xdcBDDClass.getLabel();
                    xdConn.close();
                  }
                  catch (XDException e)
                  {
                    try
                    {
                      xdConn.close();
                    }
                    catch (Exception ee)
                    {
                    }
                    // The XDAPI failure is turned into an EISException that carries only the
                    // original message text.
                    throw new EISException("Could not read BDD config because of the following XDAPI exception" + e.getMessage());
                  }
                  catch (EISException e)
                  {
                    try
                    {
                      xdConn.close();
                    }
                    catch (Exception ee)
                    {
                    }
                    throw e;
                  }
                }
              }
              else if (noBDDAttribute.getNodeName().equalsIgnoreCase(SVNAME_TAG))
              {
                sSystemViewName = noBDDAttribute.getFirstChild().getNodeValue();
                if (sSystemViewName != null)
                {
                  sSystemViewName = sSystemViewName.trim();
                }
              }
              else if (noBDDAttribute.getNodeName().equalsIgnoreCase(ESVNAME_TAG))
              {
                sExportSystemViewName = noBDDAttribute.getFirstChild().getNodeValue();
                if (sExportSystemViewName != null)
                {
                  sExportSystemViewName = sExportSystemViewName.trim();
                }
              }
              else if (noBDDAttribute.getNodeName().equalsIgnoreCase(DESCRIPTION_TAG))
              {
                sDescription = noBDDAttribute.getFirstChild().getNodeValue();
                if (sDescription != null)
                {
                  sDescription = sDescription.trim();
                }
              }
            }
          }

          // Log an error if the BDD configuration is not properly set up; the entry is still added.
          if ((sID == null) || (sSystemEntityName == null) || (sSystemViewName == null))
          {
            lh.getGlobalLogger().error("BDD Configuration File (bddconfig.xml) not properly setup. " +
                                         "Please contact your System Administrator.");
          }

          BDDConfiguration config = new BDDConfiguration();
          config.setBDDID(sID);
          config.setBDDDescription(sDescription);
          config.setSystemEntityName(sSystemEntityName);
          config.setSystemViewName(sSystemViewName);
          config.setExportSystemEntityName(sExportSystemEntityName);
          config.setExportSystemViewName(sExportSystemViewName);

          alBDDConfigs.add(config);
        }
      }


    // The raw list is copied into a typed array, so a root with no entries yields a zero-length
    // array, not null.
    BDDConfiguration[] configs = new BDDConfiguration[alBDDConfigs.size()];
    for (int i = 0; i < alBDDConfigs.size(); i++)
    {
      configs[i] = (BDDConfiguration)alBDDConfigs.get(i);
    }
    return configs;
  }

  /**
   * Rejects an ID that already exists under getBDDNode's trimmed, case-insensitive match, then
   * appends a new entry at the end of the root and saves. Each field is written after an XML
   * comment that explains it, in the order ID, Description, SystemEntityName, SystemViewName,
   * ExportSystemViewName; no export entity name element is written because reading derives that
   * value.
   */
  public static boolean addBDDConfiguration(BDDConfiguration config)
    throws EISException
  {
    Document dBDDConfigDocument = getDocument();
    LoggerHelper lh = LoggerHelper.getInstance();

    lh.getGlobalLogger().debug("Adding new BDD Configuration: " + config);

    // add new config at end
    Node rootElement = dBDDConfigDocument.getDocumentElement();
    if (rootElement == null)
    {
      // Create root element
      rootElement = dBDDConfigDocument.createElement(ROOT_TAG);
      rootElement = dBDDConfigDocument.appendChild( rootElement);
    }

    // Check if configuration already exists
    NodeList nlBDDs = rootElement.getChildNodes();

    Node noBDD = null;
    // The duplicate search runs only when the root has child nodes, since an empty root cannot
    // already hold the ID.
    if (nlBDDs.getLength() > 0)
    {
      // If any BDDs, check if configuration for BDD already exists
      noBDD = getBDDNode(dBDDConfigDocument, config.getBDDID());
      if (noBDD != null)
      {
        lh.getGlobalLogger().error("Business Data Definition already exists for BDD ID: "
                                     + config.getBDDID());
        throw new EISException("Business Data Definition already exists for BDD ID: "
                       + config.getBDDID());
      }
    }

    // Create a bdd config node
    noBDD = dBDDConfigDocument.createElement(BDD_TAG);
    noBDD = rootElement.appendChild(noBDD);

    Text textNode = null;
    Comment commentNode = null;

    // Create and add ID Node
    Node noID = dBDDConfigDocument.createElement(ID_TAG);
    textNode = dBDDConfigDocument.createTextNode(config.getBDDID());
    noID.appendChild(textNode);
    // Each comment is appended before its element, so the saved file shows the explanation
    // directly above the field it describes.
    commentNode = dBDDConfigDocument.createComment("ID is the Unique name of the " +
                                                   "Business Data Definition.");
    noBDD.appendChild(commentNode);
    noBDD.appendChild(noID);

    // Create and add Description node
    Node noDescription = dBDDConfigDocument.createElement(DESCRIPTION_TAG);
    textNode = dBDDConfigDocument.createTextNode(config.getBDDDescription());
    noDescription.appendChild(textNode);
    commentNode = dBDDConfigDocument.createComment("Description is a short description " +
                                                   "about the BDD that is shown in the Admin UI. Not Mandatory.");
    noBDD.appendChild(commentNode);
    noBDD.appendChild(noDescription);

    // Create and add System Entity Name Node
    Node noSEName = dBDDConfigDocument.createElement(SENAME_TAG);
    textNode = dBDDConfigDocument.createTextNode(config.getSystemEntityName());
    noSEName.appendChild(textNode);
      commentNode = dBDDConfigDocument.createComment("Inbound System Entity Name. " +
                                                   "Generally Maps to Explore Class DB Name");
    noBDD.appendChild(commentNode);
    noBDD.appendChild(noSEName);

    // Create and add System View Node
    Node noSVName = dBDDConfigDocument.createElement(SVNAME_TAG);
    textNode = dBDDConfigDocument.createTextNode(config.getSystemViewName());
    noSVName.appendChild(textNode);
      commentNode = dBDDConfigDocument.createComment("Inbound System View Name. " +
                                                   "Generally Maps to Explore Configuration Name");
      noBDD.appendChild(commentNode);
      noBDD.appendChild(noSVName);

        // Create and add Export System View Node
    Node noESVName = dBDDConfigDocument.createElement(ESVNAME_TAG);
    textNode = dBDDConfigDocument.createTextNode(config.getExportSystemViewName());
    noESVName.appendChild(textNode);
      commentNode = dBDDConfigDocument.createComment("Outbound System View Name. " +
                                                   "Generally Maps to Explore Configuration Name");
      noBDD.appendChild(commentNode);
      noBDD.appendChild(noESVName);

    return saveDocument( dBDDConfigDocument);
  }

  /**
   * Rewrites the text of the five fields of the entry whose ID matches. Every field but
   * Description and ExportSystemViewName must already have a text child, or replaceChild fails.
   */
  public static boolean updateBDDConfiguration(BDDConfiguration config)
    throws EISException
  {
    Document dBDDConfigDocument = getDocument();
    LoggerHelper lh = LoggerHelper.getInstance();

    lh.getGlobalLogger().debug("Updating BDD Configuration: " + config);

    Node rootElement = dBDDConfigDocument.getDocumentElement();
    if (rootElement == null)
    {
      lh.getGlobalLogger().error("BDD Configuration for BDD ID: "
                                   + config.getBDDID() + " not found! Cannot update.");
      throw new EISException("BDD Configuration for BDD ID: "
                    + config.getBDDID() + " not found! Cannot update.");
    }

    // Check if configuration exists
    Node noBDD = getBDDNode(dBDDConfigDocument, config.getBDDID());
    if (noBDD == null)
    {
      lh.getGlobalLogger().error("BDD Configuration for BDD ID: "
                                   + config.getBDDID() + " not found! Cannot update.");
      throw new EISException("BDD Configuration for BDD ID: "
                    + config.getBDDID() + " not found! Cannot update.");
    }

    Text textNode = null;
    // Replace ID text
    Node noID = getBDDChildNode(dBDDConfigDocument, noBDD, ID_TAG);
    textNode = dBDDConfigDocument.createTextNode(config.getBDDID());
    noID.replaceChild(textNode, noID.getFirstChild());

    // Replace Description text
    Node noDescription = getBDDChildNode(dBDDConfigDocument, noBDD, DESCRIPTION_TAG);
    String sDesc = config.getBDDDescription();
    textNode = dBDDConfigDocument.createTextNode(config.getBDDDescription());
    // The description is optional, so an empty element gets its text appended.
    if (noDescription.getFirstChild() == null)
    {
      noDescription.appendChild(textNode);
    }
    else
    {
      sDesc = noDescription.getFirstChild().getNodeValue();
      noDescription.replaceChild(textNode, noDescription.getFirstChild());
    }

    // Replace System Entity Name text
    Node noSEName = getBDDChildNode(dBDDConfigDocument, noBDD, SENAME_TAG);
    textNode = dBDDConfigDocument.createTextNode(config.getSystemEntityName());
    noSEName.replaceChild(textNode, noSEName.getFirstChild());

    // Replace System View Name text
    Node noSVName = getBDDChildNode(dBDDConfigDocument, noBDD, SVNAME_TAG);
    textNode = dBDDConfigDocument.createTextNode(config.getSystemViewName());
    noSVName.replaceChild(textNode, noSVName.getFirstChild());

    // Replace or add Export System View Name text
    Node noESVName = getBDDChildNode(dBDDConfigDocument, noBDD, ESVNAME_TAG);
    textNode = dBDDConfigDocument.createTextNode(config.getExportSystemViewName());
    // Counting the children here does the same job as the getFirstChild test used for Description:
    // an empty element gets text appended, and otherwise its first child is replaced.
    NodeList nChildren = noESVName.getChildNodes();
    // Like the description, this field may be empty in the file, so its text is appended when
    // there is nothing to replace.
    if ((nChildren == null) || (nChildren.getLength() <= 0))
    {
      noESVName.appendChild(textNode);
    }
    else
    {
      noESVName.replaceChild(textNode, noESVName.getFirstChild());
    }

    // Only the first child of each field is swapped, so any further text or comment nodes inside a
    // field stay in the saved file.
    return saveDocument(dBDDConfigDocument);
  }

  /**
   * Only the ID of config is used to choose the entry. The explanatory comments written by
   * addBDDConfiguration sit inside the entry element and are removed along with it, while
   * whitespace text between entries stays.
   */
  public static boolean deleteBDDConfiguration(BDDConfiguration config)
    throws EISException
  {
    Document dBDDConfigDocument = getDocument();
    LoggerHelper lh = LoggerHelper.getInstance();

    lh.getGlobalLogger().debug("Deleting BDD Configuration: " + config);

    Node rootElement = dBDDConfigDocument.getDocumentElement();
    if (rootElement == null)
    {
      lh.getGlobalLogger().error("BDD Configuration for BDD ID: "
                                   + config.getBDDID() + " not found! Cannot delete.");
      throw new EISException("BDD Configuration for BDD ID: "
                    + config.getBDDID() + " not found! Cannot delete.");
    }

    // Check if configuration exists
    Node noBDD = getBDDNode(dBDDConfigDocument, config.getBDDID());
    if (noBDD == null)
    {
      lh.getGlobalLogger().error("BDD Configuration for BDD ID: "
                                   + config.getBDDID() + " not found! Cannot delete.");
      throw new EISException("BDD Configuration for BDD ID: "
                    + config.getBDDID() + " not found! Cannot delete.");
    }

    // getBDDNode only looks at direct children of the root, so noBDD is always a child of
    // rootElement and removeChild applies to it.
    rootElement.removeChild(noBDD);

    return saveDocument(dBDDConfigDocument);
  }

  /**
   * Writes the whole tree back to the same path that getDocument reads, replacing the file. It
   * returns true only after serialization succeeds; any failure, including a failure to open or
   * close the stream, is logged and rethrown with its cause, so false is never returned.
   */
  private static boolean saveDocument(Document dBDDConfigDocument)
    throws EISException
  {
    try
    {
      // The third argument turns indenting on; with setIndent(2) and CRLF line separators, every
      // saved file comes out in the same layout whatever the input looked like.
      OutputFormat format = new OutputFormat( dBDDConfigDocument, "UTF-8", true);
      format.setLineSeparator("\r\n");
      format.setIndent(2);

    // Open the file and then write to it
      String sApplicationRoot = PropertiesHelper.getProperty("eis_application_root");
      String sFilePath = sApplicationRoot + File.separator + "admin" + File.separator
                       + "configs" + File.separator;

    FileOutputStream outputstream =
      new FileOutputStream(new File(sFilePath + File.separator + BDDConfigFileHelper.BDD_CONFIG_FILENAME));
    try
    {
      XMLSerializer serializer =
        new XMLSerializer(outputstream,
                          format);
      serializer.serialize( dBDDConfigDocument);
    }
    finally
    {
      // The inner finally closes the stream even when serialize throws, and that exception then
      // reaches the outer catch.
      outputstream.close();
    }
    return true;
    }
    catch (Exception e)
    {
      LoggerHelper.getInstance().getGlobalLogger().error("Problem saving the " + BDD_CONFIG_FILENAME + " file.", e);
      throw new EISException("Problem saving the " + BDD_CONFIG_FILENAME + " file.", e);
    }
  }
}
