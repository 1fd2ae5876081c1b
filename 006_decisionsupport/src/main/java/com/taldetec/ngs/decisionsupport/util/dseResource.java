/*
 * Loads a properties-style resource bundle of messages once, when the class initialises, and
 * exposes its entries as string constants looked up by key. If the bundle cannot be loaded the
 * error is logged and the JVM exits with status 1; a missing key gives null instead of an
 * exception. Static initialisers run top to bottom, so the logger and the loading block must stay
 * above the constants, whose lookups need the bundle already set.
 */
package com.taldetec.ngs.decisionsupport.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Application messages and statistics reporting resources.
 * 
 */
public final class dseResource {

	private static ResourceBundle resources;

	/**
	 * Declared before the static block, which uses it in its catch; static initialisers run in
	 * textual order.
	 */
	private static final Logger logger = Logger.getLogger(dseResource.class);
	static {
		try {
			// The bundle is looked up for the default locale, falling back to the base bundle when
			// no locale-specific one exists.
			resources = ResourceBundle.getBundle("com.taldetec.ngs.decisionsupport.util.exceptions", Locale.getDefault());
		} catch (Exception e) {
			logger.error(e.getMessage());
			// Exiting stops the whole JVM, not just this class's loading, so any code touching a
			// constant here can end the process.
			System.exit(1);
		}
	}

	/**
	 * Returns the entry from the Resource Bundle that corresponds to the key
	 * passed into the method. Among other keys passed to this method are
	 * exception, statistics, and other messages
	 * 
	 * @param targetKey
	 * @return String representing the message that corresponds to a
	 *         <code>key</code> in a Resource Bundle
	 */
	public static String getResourceString(String targetKey) {
		// Stays null when the key is absent, and that null is what a constant below receives.
		String targetValue = null;
		try {
			// trim drops surrounding whitespace, such as trailing blanks left in the properties
			// file.
			targetValue = resources.getString(targetKey).trim();
		} catch (MissingResourceException mre) {
		}
		return targetValue;
	}

	/*-------------------------------------Exceptions---------------------------------*/

	public static final String EXCEPTION_2000 = getResourceString("exception2000");

	/**
	 * Each constant takes the key spelled as lower-case "exception" plus its number, so
	 * EXCEPTION_2001 reads "exception2001"; adding a message needs both a constant here and a
	 * matching key in the bundle.
	 */
	public static final String EXCEPTION_2001 = getResourceString("exception2001");

	public static final String EXCEPTION_2002 = getResourceString("exception2002");

	public static final String EXCEPTION_2003 = getResourceString("exception2003");

	public static final String EXCEPTION_2004 = getResourceString("exception2004");

	public static final String EXCEPTION_2005 = getResourceString("exception2005");

	public static final String EXCEPTION_2006 = getResourceString("exception2006");

	public static final String EXCEPTION_2007 = getResourceString("exception2007");

	public static final String EXCEPTION_2008 = getResourceString("exception2008");

	public static final String EXCEPTION_2009 = getResourceString("exception2009");

	public static final String EXCEPTION_2010 = getResourceString("exception2010");

	public static final String EXCEPTION_2011 = getResourceString("exception2011");

	public static final String EXCEPTION_2012 = getResourceString("exception2012");

	/**
	 * Values are fixed at class initialisation; editing the properties file takes effect only when
	 * the class is initialised again, normally in a new JVM run.
	 */
	public static final String EXCEPTION_2013 = getResourceString("exception2013");
	
	public static final String EXCEPTION_2014 = getResourceString("exception2014");
	
	public static final String EXCEPTION_2015 = getResourceString("exception2015");
	
	public static final String EXCEPTION_2016 = getResourceString("exception2016");

	public static final String EXCEPTION_2017 = getResourceString("exception2017");
	
	public static final String EXCEPTION_2018 = getResourceString("exception2018");
	
	public static final String EXCEPTION_2019 = getResourceString("exception2019");
	
	public static final String EXCEPTION_2020 = getResourceString("exception2020");
	
	public static final String EXCEPTION_2021 = getResourceString("exception2021");
	
	public static final String EXCEPTION_2022 = getResourceString("exception2022");
	
	public static final String EXCEPTION_2023 = getResourceString("exception2023");
	
	public static final String EXCEPTION_2024 = getResourceString("exception2024");
	
	public static final String EXCEPTION_2025 = getResourceString("exception2025");

	/**
	 * These are not compile-time constants since they come from a method call, so other classes
	 * read them at run time and reading any of them triggers the bundle load above.
	 */
	public static final String EXCEPTION_2026 = getResourceString("exception2026");
	
	public static final String EXCEPTION_2027 = getResourceString("exception2027");
	
	public static final String EXCEPTION_2028 = getResourceString("exception2028");
	
	public static final String EXCEPTION_2029 = getResourceString("exception2029");

	public static final String EXCEPTION_2030 = getResourceString("exception2030");
	
	public static final String EXCEPTION_2031 = getResourceString("exception2031");
	
	public static final String EXCEPTION_2032 = getResourceString("exception2032");
	
	public static final String EXCEPTION_2033 = getResourceString("exception2033");

	public static final String EXCEPTION_2034 = getResourceString("exception2034");
	
	public static final String EXCEPTION_2035 = getResourceString("exception2035");
	
	public static final String EXCEPTION_2036 = getResourceString("exception2036");
	
	public static final String EXCEPTION_2037 = getResourceString("exception2037");

	public static final String EXCEPTION_2038 = getResourceString("exception2038");
	
	public static final String EXCEPTION_2039 = getResourceString("exception2039");
	
	public static final String EXCEPTION_2040 = getResourceString("exception2040");
	
	public static final String EXCEPTION_2041 = getResourceString("exception2041");

	public static final String EXCEPTION_2042 = getResourceString("exception2042");
	
	public static final String EXCEPTION_2043 = getResourceString("exception2043");
	
	public static final String EXCEPTION_2044 = getResourceString("exception2044");
	
	public static final String EXCEPTION_2045 = getResourceString("exception2045");

	public static final String EXCEPTION_2046 = getResourceString("exception2046");
	
	public static final String EXCEPTION_2047 = getResourceString("exception2047");
	
	public static final String EXCEPTION_2048 = getResourceString("exception2048");
	
	/**
	 * The exception block runs without gaps from 2000 to 2049, fifty constants in all.
	 */
	public static final String EXCEPTION_2049 = getResourceString("exception2049");

	/*-------------------------------------Statistics---------------------------------*/

	public static final String STATISTICS_COUNT1 = getResourceString("statisticsCount1");

	/**
	 * Statistics keys use camel case, "statisticsCount" followed by the number, one through
	 * fourteen.
	 */
	public static final String STATISTICS_COUNT2 = getResourceString("statisticsCount2");

	public static final String STATISTICS_COUNT3 = getResourceString("statisticsCount3");

	public static final String STATISTICS_COUNT4 = getResourceString("statisticsCount4");

	public static final String STATISTICS_COUNT5 = getResourceString("statisticsCount5");

	public static final String STATISTICS_COUNT6 = getResourceString("statisticsCount6");

	public static final String STATISTICS_COUNT7 = getResourceString("statisticsCount7");

	public static final String STATISTICS_COUNT8 = getResourceString("statisticsCount8");

	public static final String STATISTICS_COUNT9 = getResourceString("statisticsCount9");

	public static final String STATISTICS_COUNT10 = getResourceString("statisticsCount10");

	public static final String STATISTICS_COUNT11 = getResourceString("statisticsCount11");

	public static final String STATISTICS_COUNT12 = getResourceString("statisticsCount12");

	public static final String STATISTICS_COUNT13 = getResourceString("statisticsCount13");

	public static final String STATISTICS_COUNT14 = getResourceString("statisticsCount14");

	/**
	 * PASS reads key "pass", and the constant after it reads "defaultCustomAnnotationTemplate";
	 * either is null if its key is missing, so callers concatenating it would print the word null.
	 */
	public static final String PASS = getResourceString("pass");

	/*-------------------------------------Default Annotation Template---------------------------------*/

	public static final String DEFAULT_CUSTOM_ANNOTATION_TEMPLATE = getResourceString("defaultCustomAnnotationTemplate");


}
