// Stand-in for electric.xml.Elements of the electric.xml library (not served by any registry):
// the elements an XPath matched, in document order, read one by one.
package electric.xml;

import org.w3c.dom.NodeList;

public class Elements
{
	private final NodeList nodes;
	private int next = 0;

	Elements(NodeList nodes)
	{
		this.nodes = nodes;
	}

	public Element first()
	{
		return nodes.getLength() == 0 ? null : new Element((org.w3c.dom.Element) nodes.item(0));
	}

	public int size()
	{
		return nodes.getLength();
	}

	public boolean hasMoreElements()
	{
		return next < nodes.getLength();
	}

	public Element next()
	{
		return new Element((org.w3c.dom.Element) nodes.item(next++));
	}
}
