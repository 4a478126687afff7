/*
 * Holds the numeric housekeeping type codes 0 to 5, whose ends HKEvent uses as its valid range.
 */
package com.i2.srm.eis.housekeep;

public final class HKType{
    
    public static int JOBLOGFILES = 0;
    public static int JOBTABLEANDLOGFILES = 1;
    public static int JOBTABLEANDLOGFILESPASSED = 2;
    public static int STAGINGTABLE = 3;
    public static int STAGINGTABLEFORAJOBID = 4;
    public static int CLEANUPALL = 5;

}
