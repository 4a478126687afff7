/*
 * Holds setting names as public string constants, grouped by comments into general service, JMS
 * queue, Explore connection and staging database keys. Callers share one spelling of each key this
 * way. Nothing here reads the settings themselves.
 */
package com.i2.srm.eis.utils;

/**
 * Final, so it cannot be subclassed; it declares only static constants.
 */
final public class EISConstants {

  // Various keys
  
  public static final String SERVICE_QUEUE_LOOKUP_KEY       =  "jndi_service_queue_bean";
  public static final String JNDI_FACTORY_KEY               =  "jndi_appsvr_factory";
  public static final String SERVICE_QUEUE_HOST_KEY         =  "service_queue_host";
  /**
   * Same string as STAGING_DB_DATASOURCE_KEY, so both constants name one setting; changing either
   * value makes them refer to different settings.
   */
  public static final String DATA_SOURCE_KEY                =  "data_source_name";
    
  public static final String JMS_QUEUE_FACTORY_KEY          =  "jms_queue_factory";
  public static final String JMS_QUEUE_JOBCONTROLLER_KEY    =  "queue_job_controller";

  public static final String JMS_QUEUE_HOST_URL_JOBCONT_KEY =  "queue_job_controller_host";
  public static final String PAGE_SIZE_KEY                  =  "paging_size";
  public static final String APPSERVER_HOST_URL_KEY         =  "appserver_url";
  
  public static final String JMS_QUEUE_HOSEKEEP_KEY         = "jms_housekeep_queue";
  public static final String JMS_QUEUE_LOGGER_KEY           = "jms_logger_queue";
  public static final String JMS_QUEUE_OUTBOUND_KEY         = "jms_outbound_queue";
  
  public static final String XJS_HOST_URL_KEY               = "xjs_host_url";
  public static final String J2EE_SERVER_KEY                = "j2ee_server";
    
  // Explore specific Connection Keys
  
  public static final String EXPLORE_DBLABEL_KEY            =  "explore_database_label";
  public static final String EXPLORE_DBUSER_KEY             =  "explore_user_name";
  /**
   * Holds the name of the password setting, not a password.
   */
  public static final String EXPLORE_DBPASSWORD_KEY         =  "explore_password";
  public static final String MIN_XDCONNECTION_KEY           =  "min_xd_connections";
  public static final String MAX_XDCONNECTION_KEY           =  "max_xd_connections";
  
  // Custom Database Connection Keys

  public static final String STAGING_DBUSER_KEY             =  "db_user_name";
  public static final String STAGING_DBPASSWORD_KEY         =  "db_user_password";
  public static final String STAGING_DB_TNSNAME_KEY         =  "db_tns_name";
  /**
   * Duplicates DATA_SOURCE_KEY's value; see the note there.
   */
  public static final String STAGING_DB_DATASOURCE_KEY      =  "data_source_name";
  public static final String STAGING_DB_VENDOR_KEY          =  "db_vendor";
    
  public static final String PERFORM_AS_ADMIN_KEY           =  "perform_as_admin";
  public static final String APPLICATION_ROOT_KEY           =  "eis_application_root";
    
  /**
   * Names the setting for the staging directory location, while JOB_LOG_DIR_KEY below names the
   * job log location.
   */
  public static final String STAGING_LOG_DIR_KEY            =  "staging_directory";
  public static final String JOB_LOG_DIR_KEY                =  "joblog_location";

  /**
   * Uses a dotted form, unlike the underscore-separated keys above.
   */
  public static final String EIS_MANAGER_LOOKUP_KEY         =  "eis.EISManager";

}
