// Stand-in for electric.xml.XPath of the electric.xml library (not served by any registry): an
// XPath expression, evaluated by the JDK's javax.xml.xpath.
package electric.xml;

public class XPath
{
	final String expression;

	public XPath(String expression)
	{
		this.expression = expression;
	}
}
