// Stand-in for electric.xml.ParseException of the electric.xml library (not served by any
// registry): the markup given to a Document could not be read.
package electric.xml;

public class ParseException extends Exception
{
	public ParseException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
