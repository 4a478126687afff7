/*
 * Declares a single-method contract that inspects an EISContext, returning nothing and signalling
 * failure by throwing EISException.
 */
package com.i2.srm.eis.validation;

import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.errorhandler.EISException;

public interface QueryValidationHandler {
    void validate(EISContext context) throws EISException;
}
