package com.i2.srm.eis.utils;

import com.i2.srm.eis.logapi.Logger;
import com.i2.srm.eis.logservice.LoggerHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
   * Class to use profile Export Import Service  
   */
public class EISTimer {
   
  // Shared by the threads using this timer (their bookmarks are keyed by thread), so synchronized.
  private Map hStartTime = Collections.synchronizedMap(new HashMap());
  private Map hLastMeasureTime = Collections.synchronizedMap(new HashMap());
  /**
   * Holds the log indent depth for each thread, keyed by the thread's string form; it is a
   * Hashtable so access from several threads is synchronized.
   */
  private Hashtable hTabToThreadMap = new Hashtable();
  private Logger _logger = null;
   
  public EISTimer(){
    hStartTime.put(null,new Long(System.currentTimeMillis()));
    hLastMeasureTime.put(null,new Long(System.currentTimeMillis()));
    LoggerHelper helper = LoggerHelper.getInstance();
    _logger = helper.getGlobalLogger();
  } 
  
  public EISTimer(Logger logger){
    hStartTime.put(null,new Long(System.currentTimeMillis()));
    hLastMeasureTime.put(null,new Long(System.currentTimeMillis()));
    _logger = logger;
  } 
   
  /**
  * Gets the time back in format  shortMessage Time: elapsedTime
  **/
  public String getElapsedTime(String sMessage){
    return getElapsedTimeForBookmark(sMessage,null);
  }
   
  /**
  * Gets the time back in milisecond
  **/
  public long getTotalTime(){
    return getTotalTimeForBookmark(null);
  }

  /**
  * Gets the time back in format  shortMessage Time: elapsedTime
  **/
  public String getTotalTime(String sMessage){
    return getTotalTimeForBookmark(sMessage,null);
  }
   
  /**
  * Gets the time back in format  shortMessage Time: elapsedTime
  **/
  public String getElapsedTimeForBookmark(String sMessage,String sBookmark){
    StringBuffer buf = new StringBuffer();
    buf.append(sMessage);
    long lastMeasuredTime = lastMeasuredLongValue(sBookmark);
    // The lookup above never returns -1, so a time is always appended.
    if (lastMeasuredTime != -1 ) buf.append(" Time:"+ (System.currentTimeMillis() - lastMeasuredTime));
    markTimerBookmark(sBookmark);
	
    Integer tabs = (Integer) hTabToThreadMap.get(Thread.currentThread().toString());
    int val = 0;
    if ( tabs != null ) 
      val = tabs.intValue(); 

    String tabStr = getTabsString(val);
    // If the bookmark was unknown, the lookup has just created it, which logs ENTER and raises the
    // indent before this line is written.
    _logger.perf(tabStr + sMessage + " - " + (System.currentTimeMillis() - lastMeasuredTime));
    return buf.toString();
  }
   
  /**
  * Gets the time back in milisecond
  **/
  public long getTotalTimeForBookmark(String sBookmark){
    long lStartTime = startTimeLongValue(sBookmark);
    return System.currentTimeMillis() - lStartTime;
  }

  /**
  * Gets the time back in format  shortMessage Time: elapsedTime
  **/
  public String getTotalTimeForBookmark(String sMessage, String sBookmark){
    StringBuffer buf = new StringBuffer();
    buf.append(sMessage);
    long lStartTime = startTimeLongValue(sBookmark);
    if (lStartTime != -1 ) buf.append(" Time:"+ (System.currentTimeMillis() - lStartTime));
    return buf.toString();
  }
   
  /**
  * Resets the value of the un-named timer
  **/
  public void resetTimer(){
    resetTimerBookmark(null);
  }
   
  /**
  * Sets the value of the un-named timer
  **/
  public void markTimer(){
    markTimerBookmark(null);
  }
   
  /**
   * Add Bookmark for Timer
   **/
   
  public void addTimerBookmark(String sBookmark){
    resetTimerBookmark(sBookmark);
    Integer tabs = (Integer)hTabToThreadMap.get(Thread.currentThread().toString());
    int val = 0;
	
    if (tabs != null) val = tabs.intValue();
    
	String tabStr = getTabsString(val);
	_logger.perf(tabStr + "ENTER " + sBookmark);
	
	val+=1;
    hTabToThreadMap.put(Thread.currentThread().toString(),new Integer(val));
  }
  
  /*
   * remove bookmarks for timer 
   */
   
  public void removeTimerBookmark(String sBookmark){
  	long lTime = startTimeLongValue(sBookmark);
	// An unknown bookmark is created by this lookup, so the elapsed time reads about 0.
	if( lTime != -1 ) lTime = System.currentTimeMillis() - lTime;
  	
	// Named bookmarks are stored under a key prefixed with the current thread
	String sKey = sBookmark;
	if (sKey != null) sKey = Thread.currentThread().toString() + "_" + sKey;
	hStartTime.remove(sKey);
	hLastMeasureTime.remove(sKey);
	
	Integer tabs = (Integer)hTabToThreadMap.get(Thread.currentThread().toString());
    int val = 0;
	
    // The depth is not floored, so an extra remove can make it negative; getTabsString then adds
    // no indent.
    if (tabs != null) val = tabs.intValue() - 1;
	
  	hTabToThreadMap.put(Thread.currentThread().toString(),new Integer(val));
	String tabStr = getTabsString(val);
	_logger.perf(tabStr + "LEAVE " + sBookmark + " - " + lTime);
  }
  
  /**
  * Resets the stored bookmark timer (Has the effect of zeroing out)
  **/
  public void resetTimerBookmark(String sBookmark){
     if ( sBookmark != null) {
		sBookmark = Thread.currentThread().toString() + "_" +  sBookmark;
	 }
  
    // Resetting sets both the start time and the last measured time, so total and elapsed times
    // both restart from now.
    hStartTime.put(sBookmark, new Long(System.currentTimeMillis()));
    hLastMeasureTime.put(sBookmark, new Long(System.currentTimeMillis()));
  }
   
  /**
  * Sets the stored bookmark timer  (Has the effect of storing the time from now until the previous markTime)
  **/
  public void markTimerBookmark(String sBookmark){
     if ( sBookmark != null) {
		sBookmark = Thread.currentThread().toString() + "_" + sBookmark;
     }
     hLastMeasureTime.put(sBookmark,new Long(System.currentTimeMillis()));
   }
    
  /**
  * Gets a long value: the time (long) the bookmarked timer time.
  **/
  private long lastMeasuredLongValue(String sTimerBookmark){
	 Long lLastMeasuredTime;
	 if (sTimerBookmark != null) {
	 	lLastMeasuredTime =  (Long)hLastMeasureTime.get(Thread.currentThread().toString() + "_" + sTimerBookmark);
	 } else {
        lLastMeasuredTime = (Long)hLastMeasureTime.get(sTimerBookmark);
	 }
	 long lastMeasuredTime = -1;
	if (lLastMeasuredTime == null) {
		addTimerBookmark(sTimerBookmark);
		lastMeasuredTime = System.currentTimeMillis();
	} else {
		lastMeasuredTime = lLastMeasuredTime.longValue();
	}
	return lastMeasuredTime;  
  }
   
  /**
  * Gets a long value: the time (long) the bookmarked timer time.
  **/
  private long startTimeLongValue(String sTimerBookmark){
	Long lStartTime;
	if (sTimerBookmark != null) {
		lStartTime  = (Long)hStartTime.get(Thread.currentThread().toString() + "_" + sTimerBookmark);
	} else {
		lStartTime = (Long)hStartTime.get(sTimerBookmark);
	}
	
	long startTime = -1;
    if (lStartTime == null) {
        // A missing bookmark is created as a side effect, so this never returns -1 and the time
        // measured from it starts at zero.
        addTimerBookmark(sTimerBookmark);
        startTime = System.currentTimeMillis();
    } else {
        startTime = lStartTime.longValue();
    }
    return startTime;
  }
  
   
  /**
   * Adds three spaces per nesting level. Example: depth 2 gives six spaces.
   */
  private String getTabsString(int val) {
    StringBuffer str = new StringBuffer();
	str.append("");
	for(int i = 0; i < val; i++){
	    str.append("   ");
    }
	return str.toString();
  }
}
