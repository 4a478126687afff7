// Stand-in for electric.xml.Parent of the electric.xml library (not served by any registry): a
// node that holds child elements (a Document or an Element), on top of the JDK's DOM.
package electric.xml;

import org.w3c.dom.Node;

public abstract class Parent
{
	final Node node;

	Parent(Node node)
	{
		this.node = node;
	}

	/** Appends the element as the last child of this node. */
	public void addChild(Element child)
	{
		node.appendChild(child.node);
	}
}
