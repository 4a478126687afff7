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
     * Holds the nested exception; the constructors and initCause set it, and printStackTrace
     * follows only this field when printing the chain.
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
    public Throwable initCause(Throwable b)
    {
        cause=b;
        return b;
    }

    /**
     * Returns the message of this exception.
     *
     * @return String
     */
    public String getMessage()
    {
        String msg = super.getMessage();



       	return msg;

    }





    /**
     * Prints to standard error through the superclass only, so this overload does not print the
     * nested cause chain.
     */
    public void printStackTrace()
    {
        super.printStackTrace();

    }

    /**
     * Prints each cause under "Caused by: ", stopping after the first nested EISException because
     * that exception's own printStackTrace already prints the rest of its chain.
     */
    public void printStackTrace(PrintStream s)
    {
        super.printStackTrace(s);

        Throwable parent = this;
        Throwable nestedException;

        // getNestedException gives null for anything but an EISException, so a plain cause ends
        // the loop after it is printed.
        while ((nestedException = getNestedException(parent)) != null)
        {
            s.print("Caused by: ");
            nestedException.printStackTrace(s);
            if (nestedException instanceof EISException)
                {
                    break;
                }
            parent = nestedException;

        }
    }

    public void printStackTrace(PrintWriter w)
    {
        super.printStackTrace(w);

        Throwable parent = this;
        Throwable nestedException;
        while ((nestedException = getNestedException(parent)) != null)
        {
            w.print("Caused by: ");
            nestedException.printStackTrace(w);
            if (nestedException instanceof EISException)
            {
               break;
            }

            parent = nestedException;

        }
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
