package com.i2.srm.eis.engine.xmlprocessor;

import com.i2.srm.eis.engine.entities.EISDataSet;
import com.i2.srm.eis.engine.errorhandler.EISException;

import java.io.InputStream;
import java.io.Reader;
import java.util.Properties;

/**
 * <p>Description: Interface to be implemented for Incoming XML document to EISDataSet</p>
 */
public interface DocumentProcessor
{
  /**
    * Creates the EISDataSet from the given <b>InputStream</b> of XML document.
    * @param xml <b>InputStream</b> of the XML document
    * @param props Properties of XML Tag name and BDD Header name
    * @param bddName --BDD Name
    * @param eventName --CIS Header Event Name
    * @return the created EISDataSet
    * @throws EISException when any errors occur
    * @see com.i2.srm.eis.engine.entities.EISDataSet
    */
  public EISDataSet process(InputStream xml, Properties props, String bddName, String eventName) throws EISException;

  /**
   * Creates the EISDataSet from the given String of XML document.
   * @param xml String of the XML document
   * @param props Properties of XML Tag name and BDD Header name
   * @param bddName --BDD Name
   * @param eventName --CIS Header Event Name
   * @return the created EISDataSet
   * @throws EISException when any errors occur
   * @see com.i2.srm.eis.engine.entities.EISDataSet
   */
 public EISDataSet process(String xml, Properties props, String bddName, String eventName) throws EISException;

 /**
  * Creates the EISDataSet from the given Reader of XML document.
  * @param xml Reader of the XML document
  * @param props Properties of XML Tag name and BDD Header name
  * @param bddName --BDD Name
  * @param eventName --CIS Header Event Name
  * @return the created EISDataSet
  * @throws EISException when any errors occur
  * @see com.i2.srm.eis.engine.entities.EISDataSet
  */
 public EISDataSet process(Reader xml, Properties props, String bddName, String eventName) throws EISException;
}
