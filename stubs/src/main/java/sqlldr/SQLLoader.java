/*
 * Stand-in for the SQL*Loader command line (sqlldr), started by stubs/bin/sqlldr:
 *   sqlldr user@host:port/name control='<file>.ctl' log='<file>.log' rows=<n>
 * with the password on its standard input, where SQL*Loader asks for it when the login has none.
 * It reads the control file that OracleStagingServiceImpl writes (INFILE, BADFILE, APPEND INTO TABLE
 * WHEN (pos) <> 'c', FIELDS TERMINATED BY X'hh' TRAILING NULLCOLS, char(n) / FILLER / CONSTANT /
 * SEQUENCE columns) and loads the data file into the staging database (H2 over TCP). Rejected records
 * go to the bad file; the log file tells what was loaded. Exit code 0 = all loaded, 2 = some records
 * rejected or discarded, 1 = failure.
 */
package sqlldr;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLLoader
{
	static final int FIELD = 0, FILLER = 1, CONSTANT = 2, SEQUENCE = 3;
	static final Pattern COLUMN = Pattern.compile(
		"(\\w+)\\s+(?:(FILLER)\\s+)?(?:char\\((\\w*)\\)|CONSTANT\\s+\"((?:[^\"]|\"\")*)\"|SEQUENCE\\((\\d+),(\\d+)\\))",
		Pattern.CASE_INSENSITIVE);

	String infile, badfile, table;
	int whenPos;
	char whenChar, delimiter;
	List<String> names = new ArrayList<String>();
	List<int[]> columns = new ArrayList<int[]>(); // {kind, size or sequence start, sequence step}
	List<String> constants = new ArrayList<String>();

	public static void main(String[] args)
	{
		String connect = null, control = null, log = null;
		int rows = 64;
		for (String arg : args)
		{
			String value = arg.substring(arg.indexOf('=') + 1).replaceAll("^'(.*)'$", "$1");
			if (arg.startsWith("control="))
				control = value;
			else if (arg.startsWith("log="))
				log = value;
			else if (arg.startsWith("rows="))
				rows = Integer.parseInt(value);
			else
				connect = value;
		}
		StringWriter text = new StringWriter();
		PrintWriter out = new PrintWriter(text);
		int status;
		try
		{
			SQLLoader loader = new SQLLoader(Files.readString(Paths.get(control)));
			out.println("Control File:   " + control);
			out.println("Data File:      " + loader.infile);
			out.println("  Bad File:     " + loader.badfile);
			status = loader.load(connect, rows, out);
		}
		catch (Exception e)
		{
			out.println("SQL*Loader failed: " + e);
			System.err.println("SQL*Loader failed: " + e);
			status = 1;
		}
		out.flush();
		try
		{
			Files.writeString(Paths.get(log), text.toString());
		}
		catch (Exception e)
		{
			System.err.println("Cannot write the log file " + log + ": " + e);
		}
		System.exit(status);
	}

	/** Parses a control file. */
	SQLLoader(String control) throws Exception
	{
		String text = control.replaceAll("(?m)^\\s*--.*$", "");
		infile = quoted(text, "INFILE");
		badfile = quoted(text, "BADFILE");
		// Only this one INTO TABLE ... WHEN (pos) <> 'c' form and the column list after TERMINATED
		// BY are read; other control file syntax that SQL*Loader accepts is either passed over or
		// makes find throw.
		Matcher m = find(text, "INTO\\s+TABLE\\s+(\\w+)\\s+WHEN\\s+\\((\\d+)\\)\\s*<>\\s*'(.)'");
		table = m.group(1);
		whenPos = Integer.parseInt(m.group(2));
		whenChar = m.group(3).charAt(0);
		m = find(text, "TERMINATED\\s+BY\\s+X'([0-9A-Fa-f]+)'\\s*TRAILING\\s+NULLCOLS");
		delimiter = (char) Integer.parseInt(m.group(1), 16);
		String spec = text.substring(text.indexOf('(', m.end()) + 1, text.lastIndexOf(')'));
		for (String column : spec.split(",(?![^()]*\\))"))
		{
			if (column.isBlank())
				continue;
			Matcher c = COLUMN.matcher(column.trim());
			if (!c.matches())
				throw new Exception("Cannot read the column specification: " + column.trim());
			names.add(c.group(1).toUpperCase());
			constants.add(c.group(4) == null ? null : c.group(4).replace("\"\"", "\""));
			if (c.group(4) != null)
				columns.add(new int[] { CONSTANT, 0, 0 });
			else if (c.group(5) != null)
				columns.add(new int[] { SEQUENCE, Integer.parseInt(c.group(5)), Integer.parseInt(c.group(6)) });
			else
				// A size that is not a number falls back to the default length of a char field.
				columns.add(new int[] { c.group(2) != null ? FILLER : FIELD, c.group(3).matches("\\d+") ? Integer.parseInt(c.group(3)) : 255, 0 });
		}
	}

	/** Loads the data file; returns the exit code. */
	int load(String connect, int rows, PrintWriter log) throws Exception
	{
		// Everything before the last @ becomes the user name, and the password is always the first
		// line of standard input, read without a prompt; sqlldr also accepts user/password@ in the
		// login and prompts only when the password is missing.
		String user = connect.substring(0, connect.lastIndexOf('@'));
		String password = new BufferedReader(new InputStreamReader(System.in)).readLine();
		// The rest of the login, host:port/name, becomes an H2 TCP URL in Oracle mode, whereas
		// SQL*Loader would connect to an Oracle database.
		String url = "jdbc:h2:tcp://" + connect.substring(connect.lastIndexOf('@') + 1) + ";MODE=Oracle";
		StringBuilder insert = new StringBuilder("INSERT INTO " + table + " (");
		StringBuilder values = new StringBuilder(") VALUES (");
		for (int i = 0; i < names.size(); i++)
			if (columns.get(i)[0] != FILLER)
			{
				insert.append(values.length() > 10 ? ", " : "").append(names.get(i));
				values.append(values.length() > 10 ? ", ?" : "?");
			}
		log.println("Table " + table + ", loaded when " + whenPos + ":" + whenPos + " != '" + whenChar + "'");
		int loaded = 0, rejected = 0, discarded = 0, allNull = 0, record = 0;
		PrintWriter bad = null;
		try (Connection con = DriverManager.getConnection(url, user, password);
			BufferedReader in = Files.newBufferedReader(Paths.get(infile), StandardCharsets.UTF_8))
		{
			con.setAutoCommit(false);
			PreparedStatement ps = con.prepareStatement(insert.append(values).append(")").toString());
			for (String line; (line = in.readLine()) != null; )
			{
				record++;
				if (line.length() >= whenPos && line.charAt(whenPos - 1) == whenChar)
				{
					discarded++;
					continue;
				}
				String error = null;
				boolean anyValue = false;
				String[] fields = line.split(Pattern.quote(String.valueOf(delimiter)), -1);
				int field = 0, param = 0;
				for (int i = 0; i < names.size(); i++)
				{
					int[] col = columns.get(i);
					String value;
					if (col[0] == CONSTANT)
						value = constants.get(i);
					else if (col[0] == SEQUENCE)
						value = String.valueOf(col[1] + col[2] * (loaded + rejected));
					else
					{
						value = (field < fields.length) ? fields[field] : null;
						field++;
						if (value != null && value.isEmpty())
							value = null;
						if (value != null && value.length() > col[1] && error == null)
							error = "Error on table " + table + ", column " + names.get(i) + ".\nField in data file exceeds maximum length";
						anyValue |= (value != null);
						if (col[0] == FILLER)
							continue;
					}
					ps.setString(++param, value);
				}
				if (!anyValue)
				{
					allNull++;
					continue;
				}
				if (error == null)
				{
					try
					{
						ps.executeUpdate();
						if (++loaded % rows == 0)
							con.commit();
						continue;
					}
					catch (SQLException e)
					{
						error = "Error on table " + table + ".\n" + e.getMessage();
					}
				}
				// Rejections never end the load here, unlike SQL*Loader, which stops once the
				// ERRORS limit (50 by default) is exceeded.
				rejected++;
				log.println("Record " + record + ": Rejected - " + error);
				if (bad == null)
					bad = new PrintWriter(Files.newBufferedWriter(Paths.get(badfile), StandardCharsets.UTF_8));
				bad.print(line + "\n");
			}
			con.commit();
		}
		finally
		{
			if (bad != null)
				bad.close();
		}
		log.println();
		log.println("Table " + table + ":");
		log.println("  " + loaded + " Rows successfully loaded.");
		log.println("  " + rejected + " Rows not loaded due to data errors.");
		log.println("  " + discarded + " Rows not loaded because all WHEN clauses were failed.");
		log.println("  " + allNull + " Rows not loaded because all fields were null.");
		// Printed once after the final commit, whereas SQL*Loader prints such a line at each
		// commit point.
		System.out.println("Commit point reached - logical record count " + record);
		return (rejected + discarded + allNull > 0) ? 2 : 0;
	}

	private static String quoted(String text, String keyword)
	{
		return find(text, keyword + "\\s+\"((?:[^\"]|\"\")*)\"").group(1).replace("\"\"", "\"");
	}

	private static Matcher find(String text, String regex)
	{
		Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text);
		if (!m.find())
			throw new IllegalArgumentException("Control file lacks " + regex);
		return m;
	}
}
