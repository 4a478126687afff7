/*
 * Abstract serializable holder for the EISContext given at construction; subclasses share the
 * protected field and getEISContext returns it.
 */
package com.i2.srm.eis.engine.entities;

import java.io.Serializable;

public abstract class EISBaseContext implements Serializable{

    protected   EISContext              _ctx;

    public EISBaseContext(EISContext ctx){

        _ctx = ctx;
    }

    public EISContext getEISContext(){
        return _ctx;
    }
}
