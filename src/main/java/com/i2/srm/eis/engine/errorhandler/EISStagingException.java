/*
 * Marks failures of the staging service as EISException subtypes, with a default message or an
 * optional nested cause.
 */
package com.i2.srm.eis.engine.errorhandler;

/**
 * <p>Title: I2 Content Integrator - Engine </p>
 *
 */
public class EISStagingException extends EISException {
  public EISStagingException() {
    super ("Exception occurred in Staging Service");
  }

  public EISStagingException(String aString) {
    super(aString);
  }

  public EISStagingException(String aString, Throwable t) {
    super(aString,t);
  }

}
