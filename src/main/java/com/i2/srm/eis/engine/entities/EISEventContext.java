/*
 * Adds no state of its own; it passes the EISContext to the base constructor.
 */
package com.i2.srm.eis.engine.entities;

import java.io.Serializable;

public class EISEventContext extends EISBaseContext implements Serializable{

    public EISEventContext(EISContext ctx){
        super(ctx);
    }
}
