/*
 * Parses two notification XML strings once, at construction, and keeps a fixed set of text values
 * from them for later reads through the package-level getters. The constructor stores both strings
 * and calls process, which builds a DOM parser on first use, parses the data XML and then the
 * handler XML, and hands each root element to its own extraction step. Both extraction steps walk
 * direct children by element name with getChildElement and read values with getTextNode. Parse and
 * read failures reach the caller as AXException, so a new instance either holds the extracted
 * values or is never returned.
 */
package com.i2.srm.eis.triggers;

import com.i2.explore.axapi.AXException;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *          Utility class which returns all the values
 *          needed from the xml string given to the AXNotificationHandler's
 *          handlenotification method.
 **/
class AlertXmlData
{
	private DocumentBuilderFactory _builderFactory;
	private DocumentBuilder _documentBuilder;

	/**
	 * Root elements of the two parsed documents, set by process before processData and
	 * processHandlerData read them.
	 */
	private Element _dataRootElement;
	private Element _handlerDataRootElement;

	private String _dataXml;
	private String _handlerXml;
	private String _objectID;
	private String _classDBName;
	private String _userName;
	private String _editOperation;
	private String _formLabel;
	private String _formType;
	private String _formOwnerClass;

	AlertXmlData(String data, String handlerdata) throws AXException
	{
		_dataXml = data;
		_handlerXml = handlerdata;
		// All parsing happens here, so the getters below need no further call order.
		process();
	}

	//--- Methods to get the values of the Xml string properties --//
	String getObjectID()
	{
		return _objectID;
	}

	String getClassDBName()
	{
		return _classDBName;
	}

	String getUserName()
	{
		return _userName;
	}

	String getEditOperation()
	{
		return _editOperation;
	}

	String getFormLabel()
	{
		return _formLabel;
	}
	
	String getFormType()
	{
		return _formType;
	}
	
	String getFormOwnerClass()
	{
		return _formOwnerClass;
	}
	
	private void process() throws AXException
	{
		// Each instance calls process only from its constructor, so the parser is built once per
		// instance.
		if (_builderFactory == null)
			init();
		try
		{
			InputSource is = new InputSource(new StringReader(_dataXml));
			Document dataDocument = _documentBuilder.parse(is);
			_dataRootElement = dataDocument.getDocumentElement();

			is = new InputSource(new StringReader(_handlerXml));
			Document handlerDocument = _documentBuilder.parse(is);
			_handlerDataRootElement = handlerDocument.getDocumentElement();

			processData();
			processHandlerData();
		}
		catch (org.xml.sax.SAXException e)
		{
			// SAXException and IOException are both reported as AXException carrying the
			// exception's toString text.
			throw new AXException(e.toString());
		}
		catch (IOException e)
		{
			throw new AXException(e.toString());
		}
	}

	private void processHandlerData()
	{
		// Values are read along the fixed path root, NotificationInfo, FormInfo, then Label, Type
		// and OwnerClass beneath FormInfo.
		Element element = getChildElement(_handlerDataRootElement, "NotificationInfo");
		Element formInfoElement = getChildElement(element, "FormInfo");

		element = getChildElement(formInfoElement, "Label");
		_formLabel = getTextNode(element);
		
		element = getChildElement(formInfoElement, "Type");
		_formType = getTextNode(element);
		
		element = getChildElement(formInfoElement, "OwnerClass");
		_formOwnerClass = getTextNode(element);
		

	}
	
	private void processData()
	{
		
		Element element = getChildElement(_dataRootElement, "ItemID");
		// Each field stays null when its element is not a direct child of the data root.
		if(element != null)
			_objectID = getTextNode(element);

		element = getChildElement(_dataRootElement, "ClassDBName");
		if(element != null)
			_classDBName = getTextNode(element);

		element = getChildElement(_dataRootElement, "UserName");
		if(element != null)
			_userName = getTextNode(element);

		element = getChildElement(_dataRootElement, "EditOperation");
		if(element != null)
			_editOperation = getTextNode(element);

	}

	/**
	 * Returns the first direct child element whose tag equals elementname, or the first child
	 * element of any name when elementname is null. Deeper descendants are not searched, and text
	 * nodes such as indentation whitespace are skipped because only element nodes match. For
	 * example, in <Data> <ItemID>42</ItemID></Data>, asking for "ItemID" returns the ItemID
	 * element and passes over the leading whitespace text.
	 */
	private Element getChildElement(Element element, String elementname)
	{
		NodeList nodeList = element.getChildNodes();
		if (nodeList.getLength() == 0)
			return null;

		for (int nIndex = 0; nIndex < nodeList.getLength(); nIndex++)
		{
			Node node = nodeList.item(nIndex);
			if (node.getNodeType() == Node.ELEMENT_NODE && (elementname == null || node.getNodeName().equals(elementname)))
				return (Element) node;
		}
		return null;
	}
	
	/**
	 * Returns the data of the first direct text child, so <ItemID>42</ItemID> gives "42". An
	 * element with no children gives null. By the DOM node types, CDATA sections are not TEXT_NODE
	 * and are not read here.
	 */
	private String getTextNode(Element element)
	{
		NodeList nodeList = element.getChildNodes();
		if (nodeList.getLength() == 0)
			return null;

		for (int nIndex = 0; nIndex < nodeList.getLength(); nIndex++)
		{
			Node node = nodeList.item(nIndex);
			if (node.getNodeType() == Node.TEXT_NODE)
				return ((Text) node).getData();
		}
		return null;
	}
	
	private void init()
	{
		try
		{
			_builderFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities in the incoming notification xml
			try
			{
				// A feature this parser does not recognise throws ParserConfigurationException.
				// The inner catch lets the remaining settings and the builder creation still run.
				_builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				_builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				_builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}
			catch (ParserConfigurationException e)
			{
			}
			_builderFactory.setXIncludeAware(false);
			_builderFactory.setExpandEntityReferences(false);
			_documentBuilder = _builderFactory.newDocumentBuilder();
		}
		catch (ParserConfigurationException e)
		{
		}

	}
}
