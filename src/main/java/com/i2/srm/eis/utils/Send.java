package com.i2.srm.eis.utils;

import com.i2.srm.eis.engine.requesthandler.ExportHelper;
import com.i2.srm.eis.engine.requesthandler.ExportHelperHome;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * This class is used to send data to EIS.
 * 
 * 
 */

public class Send {

	/**
	 * Main program for the send utility.
	 * 
	 * @param args
	 *            argument for program
	 */
	public static void main(String args[]) throws Exception {

		boolean finalstatus = true;
		// Verify the input parameters
		if (args.length < 3) {
			System.out.println("Incorrect number of parameters passed to send utility");
			System.out.println("Send t3://localhost:7001 item.dat SyncItemMaster [-zip]");
			System.exit(1);
		}
		// -zip is honoured only as the fourth argument, after trimming and with exact case;
		// anything else there falls back to a plain send.
		if (args.length >= 4 && args[3] != null && args[3].trim().equals("-zip")) {
			// zipSend is not wrapped in try, so its exceptions leave main with a stack trace
			// instead of the printed message and exit code 1.
			finalstatus = zipSend(args[0], args[1], args[2]);
			if (!finalstatus)
				System.exit(1);
			else
				System.exit(0);
		} else {
			// Exit code is 0 only when the server reports success; any failure or exception gives
			// 1.
			try {
				finalstatus = send(args[0], args[1], args[2]);
				if (!finalstatus)
					System.exit(1);
				else
					System.exit(0);

			} catch (Exception e) {
				System.out.println(e.toString());
				System.exit(1);
			}
		}
	}

	/**
	 * This method does the actual sending to Server.
	 * 
	 * @param host:
	 *            EIS server location
	 * @param filePath:
	 *            Location of File (this is the file containing data to be
	 *            inserted, it is sent to EIS server as a string token)
	 * @param eventName:
	 *            valid eventname that is configured in EIS
	 */
	private static boolean send(
		String host,
		String filePath,
		String eventName)
		throws Exception {

		boolean sendstatus = true;

		// Read the data file
		FileInputStream inStream = new FileInputStream(filePath);
		BufferedInputStream bufStream = new BufferedInputStream(inStream);

		// Get the number of byte available in the stream
		byte byteArr[] = new byte[bufStream.available()];

		bufStream.read(byteArr, 0, bufStream.available());

		// convert into a string
		String strContents = new String(byteArr);

		// Now lookup the home for eis.
		ExportHelperHome clientHome = lookupHome(host);
		//Narrow the Home
		ExportHelper client = (ExportHelper) narrow(clientHome.create(),ExportHelper.class);
		//Now we have our stub available to send the control to EIS
		sendstatus = client.send(strContents, eventName, System.getProperty("line.separator"));
		// On failure, up to two side files are written next to the input: .unp and .failed, each
		// only when the server returned non-null text.
		if (!sendstatus) {
			//Write all the records that were not processed.
			String unProcData = client.getUnProcessedData();
			if (unProcData != null) {
				writeUnProcessedData(unProcData,filePath + ".unp");
			}
			
			String failedData = client.getFailedData();
			if (failedData != null) {
				writeUnProcessedData(failedData,filePath + ".failed");
			}
			
		}
		//Remove session bean
		client.remove();
		// remove() is reached only when no exception was thrown before it; the status returned is
		// the server's.
		return sendstatus;
	}
	
	//Writes all the string buffer data and writes it to the specified as the file path
	private static void writeUnProcessedData(String unProcessedData,String filePath) throws Exception {
		// An existing file at this path is overwritten; the text is encoded with the platform
		// default charset.
		FileOutputStream outStream = new FileOutputStream(filePath);
		byte bytesToWrite[] = unProcessedData.getBytes();
		outStream.write(bytesToWrite);
		outStream.close();
		System.out.println("Please correct and resubmit this file :" + filePath);
	}

	/**
	 * This method zips the content of the file and then sends it to EIS
	 * 
	 * @throws Exception
	 */
	private static boolean zipSend(
		String host,
		String filePath,
		String eventName)
		throws Exception {
		boolean exportstatus = false;

		// File needs to be compressed before send
		System.out.println("Compressing file before send..");

		// Read the data file
		FileInputStream inStream = new FileInputStream(filePath);
		// The whole compressed file is held in memory and sent as one byte array.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// compress closes both streams. Closing a ByteArrayOutputStream has no effect, so
		// toByteArray still works afterwards.
		exportstatus = compress(inStream, outStream);

		// If compression fails, the server is never contacted.
		if (!exportstatus) {
			System.out.println("Could not compress file");
			return exportstatus;
		}
		// Now lookup the home for eis if failed it should not proceed
		ExportHelperHome clientHome = lookupHome(host);
		ExportHelper client = (ExportHelper) narrow(clientHome.create(),ExportHelper.class);
		//Now we have our stub available to send the control to EIS
		exportstatus = client.send(outStream.toByteArray(), eventName, System.getProperty("line.separator"));
		if (!exportstatus) {
			//Write all the records that were not processed.
			String unProcData = client.getUnProcessedData();
			if (unProcData != null) {
				writeUnProcessedData(unProcData,filePath + ".unp");
			}
			
			String failedData = client.getFailedData();
			if (failedData != null) {
				writeUnProcessedData(failedData,filePath + ".failed");
			}
			
		}
		//Remove session bean
		client.remove();
		return exportstatus;
	}

	private static boolean compress(InputStream fis, OutputStream fos) {
		ZipOutputStream zos = null;
		try {
			try {
				zos = new ZipOutputStream(fos);
				// The entry name comes from the stream's toString, not from the file path.
				ZipEntry ze = new ZipEntry(fis.toString());
				zos.putNextEntry(ze);

//				 streams are created, we can now compress.
				int BUFSIZ = 512;
				byte[] inbuf = new byte[BUFSIZ];
				int n;

				while ((n = fis.read(inbuf)) != -1) {
					zos.write(inbuf, 0, n);
				}
				// zos.close() writes the zip trailer and also closes fos. Both references are
				// nulled so the finally block does not close them again.
				fis.close();
				fis = null;
				zos.close();
				fos = null;

			} catch (IOException ioe) {
				ioe.printStackTrace();
				return false;
			}
		} finally {
			// The finally block only closes streams left open by the IOException path. Its return
			// false replaces any earlier return value.
			try {
				if (fis != null) {
					fis.close();
					fis = null;
				}
				if (fos != null) {
					fos.close();
					fos = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

    static Class exportHelperHomeClass;
    
    /**
     * Narrows the specified object to the specified class.
     */
    public static Object narrow(Object ref, Class c) {
        // PortableRemoteObject.narrow is used because a plain cast can fail on RMI-IIOP stubs.
        return (PortableRemoteObject.narrow(ref, c));
    }
    /**
     * Looked up the home for session bean.
     */
    public static ExportHelperHome lookupHome(String host) throws NamingException {
        InitialContext ctx = getInitialContext(host);
        Object home = ctx.lookup("eis.ExportHelper");
        // The home interface class is loaded by name once and cached in exportHelperHomeClass.
        return (ExportHelperHome) narrow(home, exportHelperHomeClass == null ? (exportHelperHomeClass = loadClass("com.i2.srm.eis.engine.requesthandler.ExportHelperHome")) : exportHelperHomeClass);

    }

	/**
	 * Get an instance of the InitialContext for the specified host.
	 * 
	 * @param url
	 *            The URL of the server
	 * @return javax.naming.InitialContext A new InitialContext object
	 * @exception javax.naming.NamingException
	 *                If the server isn't running
	 */
	public static InitialContext getInitialContext(String url)
		throws NamingException {
		try {
			Properties env = new Properties();
			env.put(Context.INITIAL_CONTEXT_FACTORY,"weblogic.jndi.WLInitialContextFactory");
			env.put(Context.PROVIDER_URL, url);
			return new InitialContext(env);
		} catch (NamingException ne) {
			System.out
				.println(
					"We were unable to get a connection to the WebLogic server at "
						+ url);
			System.out
				.println("Please make sure that the server is running.");
			throw ne;
		}
	}

	/**
	 * loads the interface class
	 */
	static private Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// ClassNotFoundException becomes an Error, so lookupHome needs to declare only
			// NamingException.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
