package com.i2.srm.eis.cis;

import com.i2.cis.util.FieldComparator;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

/**
 * This is the class which represents the initialization configuration for the EIS backbus. 
 **/
public class EISBackbusInitialization 
  implements Serializable
{
  /**
   * Prefix applied to the fields of the CIS class member in the configuration schema
   */
  public static final String __CIS_MEMBER_PREFIX = "_";
  /**
   * The next three values go unchanged into the JNDI environment, so any null here reaches
   * InitialContext and the lookup as null.
   */
  private String _appServerURL;
  private String _beanName;
  private String _JNDIFactory;
  /**
   * An Integer so that "not configured" stays distinguishable; the import target keeps its default
   * of 200 when this is null.
   */
  private Integer _pageSize;
  private Map _flexFields;
  
    /**
     * Field comparator for this class. Can be used to order fields when comparing 
     * two components of this type with each other.
     */
    public static final Comparator FIELD_COMPARATOR;
  
    static {
        // Fields are compared in the order added: appServerURL first, then beanName, JNDIFactory,
        // pageSize.
        FieldComparator fc = new FieldComparator();
        fc.addOrderedField("appServerURL");
        fc.addOrderedField("beanName");
        // Spelled with the leading capitals of the field itself, so it must match the getter name
        // getJNDIFactory.
        fc.addOrderedField("JNDIFactory");
        fc.addOrderedField("pageSize");
        FIELD_COMPARATOR=fc;
    }

  /**
   String URL for the app server in which backbus is running.
   * @return the value.
   **/
  public String getAppServerURL(){
    return _appServerURL;
  }

  /**
   String URL for the app server in which backbus is running.
   * @param val The new value.
   **/
  public void setAppServerURL(String val){
    _appServerURL=val;
  }

  /**
   String JNDI name of the bean which manages eis requests.
   * @return the value.
   **/
  public String getBeanName(){
    return _beanName;
  }

  /**
   String JNDI name of the bean which manages eis requests.
   * @param val The new value.
   **/
  public void setBeanName(String val){
    _beanName=val;
  }

  /**
   Name of the InitialContextFactory used to get a handle to the JNDI interface of the app server in which we are deploying the eis backbus client. This is dependent on the app server.
   * @return the value.
   **/
  public String getJNDIFactory(){
    return _JNDIFactory;
  }

  /**
   Name of the InitialContextFactory used to get a handle to the JNDI interface of the app server in which we are deploying the eis backbus client. This is dependent on the app server.
   * @param val The new value.
   **/
  public void setJNDIFactory(String val){
    _JNDIFactory=val;
  }

  /**
   The number of ordered messages to send together before returning a <CISDocument> tag for processing.
   * @return the value.
   **/
  public Integer getPageSize(){
    // May be null; a zero or negative value would mean a page count of 1 or more never equals it,
    // so no page is sent until end.
    return _pageSize;
  }

  /**
   The number of ordered messages to send together before returning a <CISDocument> tag for processing.
   * @param val The new value.
   **/
  public void setPageSize(Integer val){
    _pageSize=val;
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
