// Stand-in for electric.xml.NamespaceException of the electric.xml library (not served by any
// registry): an XPath that cannot be evaluated, for example one with an unbound prefix.
// Unchecked, as the callers need.
package electric.xml;

public class NamespaceException extends RuntimeException
{
	public NamespaceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
