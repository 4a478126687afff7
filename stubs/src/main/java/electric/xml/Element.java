// Stand-in for electric.xml.Element of the electric.xml library (not served by any registry): an
// element of a Document, on top of the JDK's DOM and XPath.
package electric.xml;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Element extends Parent implements Cloneable
{
	Element(org.w3c.dom.Element node)
	{
		super(node);
	}

	/** The elements the expression matches, in document order ("//X" searches the whole document). */
	public Elements getElements(XPath xpath)
	{
		try
		{
			return new Elements((NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath.expression, node, XPathConstants.NODESET));
		}
		catch (XPathExpressionException e)
		{
			throw new NamespaceException("cannot evaluate " + xpath.expression, e);
		}
	}

	/** Appends a new empty element of that name as the last child and returns it. */
	public Element addElement(String name)
	{
		return new Element((org.w3c.dom.Element) node.appendChild(node.getOwnerDocument().createElement(name)));
	}

	public Parent getParent()
	{
		Node parent = node.getParentNode();
		if (parent instanceof org.w3c.dom.Document)
			return new Document((org.w3c.dom.Document) parent);
		return parent == null ? null : new Element((org.w3c.dom.Element) parent);
	}

	/** Detaches the element from its parent. */
	public void remove()
	{
		node.getParentNode().removeChild(node);
	}

	/** A deep copy, not yet attached to any parent. */
	public Object clone()
	{
		return new Element((org.w3c.dom.Element) node.cloneNode(true));
	}

	/** Replaces the content of the element by the text. */
	public void setText(String text)
	{
		node.setTextContent(text);
	}

	/** The first text child, or null. */
	public Text getText()
	{
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof org.w3c.dom.Text)
				return new Text((org.w3c.dom.Text) child);
		}
		return null;
	}
}
