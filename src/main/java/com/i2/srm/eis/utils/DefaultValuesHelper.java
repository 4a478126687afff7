/*
 * Looks up a default value for one XPath in a BDD. The tool ID comes from the engine property
 * "defaultvalues_toolid" and the event name serves as the translation ID. TranslationService
 * returns a Properties map, and the first list entry under the XPath is the result.
 */
package com.i2.srm.eis.utils;

import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.translationservice.TranslationService;

import java.util.ArrayList;
import java.util.Properties;

/**
 *  Helper class used to help set default values based on BDD information
 */
public class DefaultValuesHelper {
  
  public static String getDefaultValue(String sEventName, 
                                       String sBDDName,
                                       String sXPath,
                                       String sBDDPropertyID) throws EISException {
    EISEngineProperties.instance();
    String sToolID = EISEngineProperties.getProperty("defaultvalues_toolid");
    String sTxlnID = sEventName;
    TranslationService.getInstance();
    Properties hEventDefaultValueMap = TranslationService.getMapping( sToolID, sTxlnID, sBDDName );        
      
    String sValue = null;
    if ( hEventDefaultValueMap != null ) {
      // Each map value is cast to a list, so a null map, a missing XPath or an empty list all
      // yield null.
      ArrayList alValue = (ArrayList) hEventDefaultValueMap.get( sXPath );
      if ( alValue != null && alValue.size() > 0 )
        sValue = (String) alValue.get(0);
    }
    
    return sValue;
  }
}
