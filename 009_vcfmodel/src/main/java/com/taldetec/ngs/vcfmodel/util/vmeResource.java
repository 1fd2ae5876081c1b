/*
 * Loads the exception message bundle once at class initialisation and exposes its entries as
 * string constants used by the parse exceptions. If the bundle cannot be loaded, the error is
 * logged and the process exits.
 */
package com.taldetec.ngs.vcfmodel.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Utility class for Vcf Manipulation Engine resource.
 * 
 */
public final class vmeResource {
    private static ResourceBundle resources;
    private static final Logger logger = Logger.getLogger(vmeResource.class);

    static
    {
        try
        {
            // The bundle is chosen for the default locale.
            resources = ResourceBundle.getBundle("com.taldetec.ngs.vcfmodel.util.exceptions",Locale.getDefault());
        }
        catch(Exception e)
        {
            logger.error(e.getMessage());
            // Ends the whole JVM, not just the caller, when the bundle is absent.
            System.exit(1);
        }
    }

    public static String getResourceString(String string)
    {
        String value = null;
        try {
			// A key absent from the bundle yields null instead of an exception; found values are
			// trimmed.
			value = resources.getString(string).trim();
		} catch (MissingResourceException e) {}
        return value;
    }
    
    /**
     * These constants must stay below the static block: static initialisers run in textual order,
     * so placed earlier they would call getResourceString while resources is still null.
     */
    public static final String EXCEPTION_2007 = getResourceString("exception2007");
    public static final String EXCEPTION_2009 = getResourceString("exception2009");
    public static final String EXCEPTION_2010 = getResourceString("exception2010");
    public static final String EXCEPTION_2011 = getResourceString("exception2011");
    public static final String EXCEPTION_2012 = getResourceString("exception2012");
    public static final String EXCEPTION_2013 = getResourceString("exception2013");
    public static final String EXCEPTION_2014 = getResourceString("exception2014");
    public static final String EXCEPTION_2015 = getResourceString("exception2015");
    public static final String EXCEPTION_2016 = getResourceString("exception2016");

}
