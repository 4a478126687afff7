package com.i2.srm.eis.cis;

import com.i2.cis.util.FieldComparator;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

/**
 * This is the class which represents the configuration of a Request for backbus. 
 **/
public class EISBackBusEvent 
  implements Serializable
{
  /**
   * Prefix applied to the fields of the CIS class member in the configuration schema
   */
  public static final String __CIS_MEMBER_PREFIX = "_";
  /**
   * Kept as a String rather than a boolean; the import target parses it with new Boolean, so only
   * a case-insensitive "true" turns sequencing on.
   */
  private String _eventName;
  private String _sequenceProcess;
  /**
   * Left null until set; nothing here creates an empty map, so callers must handle a null result.
   */
  private Map _flexFields;
  
  /**
   * Field comparator for this class. Can be used to order fields when comparing 
   * two components of this type with each other.
   */
  public static final Comparator FIELD_COMPARATOR;
  
  static {
    // Only eventName is ordered, so a comparison by this comparator ignores sequenceProcess and
    // the flex fields.
    FieldComparator fc = new FieldComparator();
    // The name must match the getter property exactly, without the underscore prefix used in the
    // schema.
    fc.addOrderedField("eventName");
    FIELD_COMPARATOR=fc;
  }

  /**
   * Read the unique name of the event to be processed for this request.
   * @return the value.
   **/
  public String getEventName(){
    return _eventName;
  }

  /**
   * Set the unique name of the event to be processed for this request.
   * @param val The new value.
   **/
  public void setEventName(String val){
    _eventName=val;
  }
  
  /**
     * Read whether or not this process should be run in a single transaction as a Sequence process.
     * @return the value - 'true'/'false'
     **/
  public String getSequenceProcess(){
      // May be null when not configured; the import target then treats it as "false".
      return _sequenceProcess;
    }
  
  /**
     * set whether or not this process should be run in a single transaction as a Sequence process.
     * @param val The new value - 'true'/'false'
     **/
  public void setSequenceProcess(String val){
      _sequenceProcess=val;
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
