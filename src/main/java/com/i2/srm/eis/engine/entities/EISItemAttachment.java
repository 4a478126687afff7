package com.i2.srm.eis.engine.entities;

import java.io.InputStream;

/**
 * Attachment data is carried as Base64 text; getAttachment presents the same data as a stream.
 */
public interface EISItemAttachment {

	/**
	 * Stores the location of the attachment.
	 */
	public void setURL(String url);

	/**
	 * Set the attachments encoding type
	 * 
	 * @param String
	 *            value
	 */
	public void setEncoding(String encoding);

	/**
	 * Sets the attachment data in Base64 encoded format as String
	 * 
	 * @param String
	 *            attachmentData
	 */
	public void setAttachmentData(String attachmentData);

	/**
	 * Set the Label for this Item Attachment
	 * 
	 * @param String
	 *            (lable for this attachment)
	 */
	public void setLabel(String label);

	/**
	 * Sets the file name for this Item Attachment
	 * 
	 * @param String
	 *            (Filename)
	 */
	public void setFileName(String fileName);

	/**
	 * Returns the location stored by setURL.
	 */
	public String getURL();

	/**
	 * Returns the attachments encoding type
	 * 
	 * @return String
	 */
	public String getEncoding();

	/**
	 * returns the Base64 encoded attachment data as String
	 * 
	 * @return String
	 */
	public String getAttachmentData();

	/**
	 * Returns the attachment in InputStream
	 * 
	 * @return InputStream
	 */
	public InputStream getAttachment();

	/**
	 * Returns the label for this attachment
	 * 
	 * @return String
	 */
	public String getLabel();

	/**
	 * Returns the File name for this attachment
	 * 
	 * @return String
	 */
	public String getFileName();

}
