package com.i2.srm.eis.engine.xmlgenerator;

import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.errorhandler.EISException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

/** the generator generates the XML/txt based on the given input.  The input consists of the template xml, and the data set to fill the template **/


public interface DocumentGenerator {

  /**
   * Fills the template with one copy of the data-area element per item. The headerList positions
   * must match the columns of each item in the item set.
   */
  public void generateTransactionalData(ArrayList headerList,EISItemSet itemSet,InputStream templateXML,Properties mapping, String dataarearoot) throws EISException;

  public void generateTransactionalData(ArrayList headerList,EISItemSet itemSet,InputStream templateXML,Properties mapping, String dataarearoot,boolean isErrorData) throws EISException;
  /**
   * Only valid after a generate call. Before that the document is null.
   */
  public String getXMLAsString();
  public byte[] getXMLAsBytes();
  public String convertItemSetToXML(EISContext context, EISItemSet itemSet, boolean isErrorData) throws EISException;
}
