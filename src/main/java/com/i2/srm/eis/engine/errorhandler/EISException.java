package com.i2.srm.eis.engine.errorhandler;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 *
 * <p>Title: I2 Content Integrator - Engine</p>
 */

public class EISException extends Exception
{
    /**
     * Holds the nested exception; the constructors and initCause set it, and getCause returns it,
     * so printStackTrace prints the chain through it.
     */
    public Throwable cause;


    /**
     * Default contructor
     *
     */
    public EISException()
    {
        super("Error occurred in application.");
    }

    /**
     * This constructor accepts a string as parameter and
     * call the super class(Exception) contructor wth
     * that string as the parameter.
     *
     * @param aString String
     */
    public EISException(String aString)
    {
        super(aString);
    }

    /**
     * This constructor accepts string and Throwable type of object as parameter and
     * call the super class(Exception) contructor wth
     * that string as the parameter.
     * the throwable parameter is an exception nested inside an Exception
     *
     * @param aString String
     * @param t Throwable
     */
    public EISException(String aString ,Throwable t)
    {
        super(aString);
        cause=t;
    }



    /**
     * Replaces the stored cause each time it is called, even with null, and returns the argument
     * rather than this exception.
     */
    public Throwable initCause(Throwable t)
    {
        cause=t;
        return t;
    }

    /**
     * Returns the nested exception, the one held in the cause field.
     */
    public Throwable getCause()
    {
        return cause;
    }

    /**
     * Returns the message of this exception.
     *
     * @return String
     */
    public String getMessage()
    {
        return super.getMessage();

    }





    /**
     * Prints to standard error through the superclass, with the nested cause chain.
     */
    public void printStackTrace()
    {
        super.printStackTrace();

    }

    /**
     * The superclass prints each cause under "Caused by: ", reading the chain through getCause.
     */
    public void printStackTrace(PrintStream s)
    {
        super.printStackTrace(s);
    }

    public void printStackTrace(PrintWriter w)
    {
        super.printStackTrace(w);
    }

    public Throwable getNestedException(Throwable t)
    {
        if(t instanceof EISException){
            return ((EISException)t).cause;
        }
        else{
            return null;
        }
    }
}
