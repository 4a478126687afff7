// Stand-in for electric.xml.Text of the electric.xml library (not served by any registry): a text
// node of an element.
package electric.xml;

public class Text
{
	private final org.w3c.dom.Text node;

	Text(org.w3c.dom.Text node)
	{
		this.node = node;
	}

	public String getString()
	{
		return node.getData();
	}
}
