package com.i2.srm.eis.utils;

import com.i2.srm.eis.bddservice.BDDLeafIfc;
import com.i2.srm.eis.engine.entities.EISItem;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.errorhandler.EISException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Class to create an EISItemSet from a file of a known structure.
 * 
 */
public final class FileToItemSetCreator
{
	/**
	 * Columns are mapped by position to propList. A line with more fields than propList entries is
	 * reported and skipped.
	 */
	public FileToItemSetCreator( String classname, String filename, BDDLeafIfc[] propList )
	{
		_className = classname;
		_fileName = filename;
		_propList = propList;
		_headerPropList = null;
	}

	// propList holds the header property labels, one per column
	public FileToItemSetCreator( String classname, String filename, ArrayList propList )
	{
		_className = classname;
		_fileName = filename;
		_propList = null;
		_headerPropList = propList;
	}

	public EISItemSet createItemSet() throws IOException
	{
		// Builds a new set on each call, so repeated calls reread the file.
		_itemSet = new EISItemSet();
		readFile();
		return _itemSet;
	}

	/**
	 * Sets the field separator of this class
	 */
	public void setSeparator( String separator )
	{
		SEPARATOR = separator;
	}

	/**
	 * Sets the Line delimitor of this class
	 */
	public void setLineDelimitor( String linedelimitor )
	{
		// Stored only. Lines are always split by readLine, whatever this is set to.
		LINE_DELIMITOR = linedelimitor;
	}

	private void readFile() throws IOException
	{
		BufferedReader reader = new BufferedReader(
				new FileReader( _fileName ) );
		try
		{
			int recordcount = 1;
			String s;
			while ( ( s = reader.readLine() ) != null )
			{
				try
				{
					addItem( recordcount, s );
					// Only counts lines that do not throw EISException, so after a failure the
					// reported record numbers fall behind the physical line numbers.
					recordcount++;
				}
				catch ( EISException e )
				{
					e.printStackTrace();
					System.out.println( "EISException at " + recordcount + " : "
							+ e.toString() );
				}

			}
		}
		finally
		{
			reader.close();
		}
	}

	private void addItem( int recordcount, String data ) throws EISException
	{
		// SEPARATOR stands between two fields, so "a||c" gives "a", "" and "c" and an empty field
		// keeps its column; empty fields at the end of the line are dropped.
		Iterator tokenizer = Arrays.asList( data.split( Pattern.quote( SEPARATOR ) ) ).iterator();
		BDDLeafIfc column = null;
		int colindex = 0;

		System.out.println( "DATA::SEPERATOR::" + data + "::" + SEPARATOR );
		try
		{
			EISItem item = new EISItem();
			while ( tokenizer.hasNext() )
			{
				String token = ( String )tokenizer.next();

				if ( _headerPropList == null )
				{
					// In this mode the value is stored by the index of its column in propList.
					column = _propList[colindex];
					item.addItemValue( colindex++, token );

					System.out.println( "column.getPropertyID()::token::"
							+ column.getPropertyID() + "::" + token );
				}
				else
				{
					// Values are stored by column index. The header list is only printed, and a
					// line longer than the header goes to the generic catch and fails as an
					// EISException.
					item.addItemValue( colindex, token );
					System.out.println( _headerPropList.get( colindex ) + "::"
							+ token );
					colindex++;
				}

			}
			// An item is added only when the whole line was tokenized without a mismatch.
			_itemSet.addItem( item );
		}
		catch ( ArrayIndexOutOfBoundsException e )
		{
			e.printStackTrace();
			System.out
					.println( "Column/Value entry mismatch, at record: "
							+ recordcount );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			throw new EISException( e.getMessage() );
		}
	}

	private String SEPARATOR = "|";
	private String LINE_DELIMITOR = System
			.getProperty( "line.separator" );

	// Instance fields

	private String _className;
	private String _fileName;
	private BDDLeafIfc[] _propList;
	private EISItemSet _itemSet;

	private ArrayList _headerPropList;
}
