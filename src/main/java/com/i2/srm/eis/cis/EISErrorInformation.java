package com.i2.srm.eis.cis;

import com.i2.cis.util.FieldComparator;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

/**
 * This is the error response from EIS request which has failed (usually in an XML format). 
 **/
public class EISErrorInformation 
  implements Serializable
{
  /**
   * Prefix applied to the fields of the CIS class member in the configuration schema
   */
  public static final String __CIS_MEMBER_PREFIX = "_";
  /**
   * Both fields are plain strings with no format enforced here; any structure in the message is
   * left to the caller.
   */
  private String _errorCode;
  private String _errorMessage;
  /**
   * Left null until set, like the other configuration classes.
   */
  private Map _flexFields;
  
    /**
     * Field comparator for this class. Can be used to order fields when comparing 
     * two components of this type with each other.
     */
    public static final Comparator FIELD_COMPARATOR;
  
    static {
        // Ordering is by errorCode first, then errorMessage; flex fields take no part.
        FieldComparator fc = new FieldComparator();
        fc.addOrderedField("errorCode");
        fc.addOrderedField("errorMessage");
        FIELD_COMPARATOR=fc;
    }

  /**
   Error code returned by the invoked operation.
   * @return the value.
   **/
  public String getErrorCode(){
    return _errorCode;
  }

  /**
   Error code returned by the invoked operation.
   * @param val The new value.
   **/
  public void setErrorCode(String val){
    _errorCode=val;
  }

  /**
   Error message returned by the invoked operation.
   * @return the value.
   **/
  public String getErrorMessage(){
    return _errorMessage;
  }

  /**
   Error message returned by the invoked operation.
   * @param val The new value.
   **/
  public void setErrorMessage(String val){
    _errorMessage=val;
  }

  /**
   * A special field that captures any 'loose' fields added to the
   * configuration definition. It has no semantic need. It's needed so
   * we don't loose any configuration data as we unwrap/wrap the
   * configuration object from XML.
   * The format in which these fields will be stored in this map is of a
   * Map whose keys are field names and and values are Object[], 2 element,
   * arrays. Where the first element in the array is the type of the field,
   * and the second element its value.
   * @return the value.
   */
  public Map getFlexFields(){
    return _flexFields;
  }

  /**
   * A special field that captures any 'loose' fields added to the
   * configuration definition. It has no semantic need. It's needed so
   * we don't loose any configuration data as we unwrap/wrap the
   * configuration object from XML.
   * The format in which these fields will be stored in this map is of a
   * Map whose keys are field names and and values are Object[], 2 element,
   * arrays. Where the first element in the array is the type of the field,
   * and the second element its value.
   * @param val The new value.
   */
  public void setFlexFields(Map val){
    _flexFields=val;
  }
  
}
