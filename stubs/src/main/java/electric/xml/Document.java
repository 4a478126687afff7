// Stand-in for electric.xml.Document of the electric.xml library (not served by any registry): a
// parsed XML document on top of the JDK's DOM; toString() gives the markup back as written,
// without an XML declaration.
package electric.xml;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class Document extends Parent
{
	public Document(InputStream in) throws ParseException
	{
		super(parse(new InputSource(in)));
	}

	public Document(String xmlText) throws ParseException
	{
		super(parse(new InputSource(new StringReader(xmlText))));
	}

	public Document(Reader in) throws ParseException
	{
		super(parse(new InputSource(in)));
	}

	Document(org.w3c.dom.Document doc)
	{
		super(doc);
	}

	private static org.w3c.dom.Document parse(InputSource source) throws ParseException
	{
		try
		{
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			return builder.parse(source);
		}
		catch (Exception e)
		{
			throw new ParseException(e.getMessage(), e);
		}
	}

	public Element getRoot()
	{
		return new Element(((org.w3c.dom.Document) node).getDocumentElement());
	}

	public String toString()
	{
		try
		{
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
