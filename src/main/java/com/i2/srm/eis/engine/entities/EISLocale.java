/*
 * Mutable holder for per-locale formatting settings: a locale code, number and date format
 * strings, radix point, digit separator, and the texts used for true and false. No field has a
 * default or any validation, so each getter returns null until its setter has been called, and
 * each setter stores the string exactly as given.
 */
package com.i2.srm.eis.engine.entities;

public class EISLocale {

    private String sLocaleCode;

    private String sNumberFormat;

    private String sDateFormat;

    private String sRadixPoint;

    private String sDigitSeparator;

    /**
     * The true and false texts are set separately, and nothing here checks that they differ.
     */
    private String sBooleanTrue;

    private String sBooleanFalse;


    public String getBooleanFalse() {
        return sBooleanFalse;
    }


    public String getBooleanTrue() {
        return sBooleanTrue;
    }


    public String getDateFormat() {
        return sDateFormat;
    }


    public String getNumberFormat() {
        return sNumberFormat;
    }


    public String getDigitSeparator() {
        return sDigitSeparator;
    }


    public String getLocaleCode() {
        return sLocaleCode;
    }


    public String getRadixPoint() {
        return sRadixPoint;
    }


    public void setBooleanFalse(String sBooleanFalse) {
        this.sBooleanFalse = sBooleanFalse;
    }


    public void setBooleanTrue(String sBooleanTrue) {
        this.sBooleanTrue = sBooleanTrue;
    }


    public void setNumberFormat(String sNumberFormat) {
        this.sNumberFormat = sNumberFormat;
    }


    public void setDateFormat(String sDateFormat) {
        this.sDateFormat = sDateFormat;
    }


    public void setDigitSeparator(String sDigitSeparator) {
        this.sDigitSeparator = sDigitSeparator;
    }


    public void setLocaleCode(String sLocaleCode) {
        this.sLocaleCode = sLocaleCode;
    }


    public void setRadixPoint(String sRadixPoint) {
        this.sRadixPoint = sRadixPoint;
    }

}
