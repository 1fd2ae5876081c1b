/*
 * Provides two static helpers: message lookup through the application context with an en_US
 * fallback, and the minimum CNV sample count read from the server properties, with 5 as the
 * default.
 */
package com.taldetec.ngs.dataaccess.org.util;

import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.ver.util.VersionConstant;

import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;

public class Util {

	private static final Logger logger = Logger.getLogger(Util.class);
	private static final int CNV_SAMPLE_COUNT = 5;

	/**
	 * Any failure in the first lookup, including a null locale, leads to a retry with Locale.US.
	 * If that retry also fails, its exception reaches the caller.
	 */
	public static String getMessage(String key, Object[] args, Locale locale) {
		ApplicationContext context = ApplicationContextProvider.getApplicationContext();
		String message = null;
		try {
			message = context.getMessage(key, args, locale);
		} catch (Exception ex) {
			if (locale == null) {
				logger.warn("As locale is null, hence returning messages in en_US locale.");
			} else {
				logger.error("Failed to get localized message for locale " + locale
						+ ". Returning messages in en_US locale. ", ex);
			}
			message = context.getMessage(key, args, Locale.US);
		}
		return message;
	}

	/**
	 * Trims the configured value before parsing it. For example " 7 " gives 7, while a missing,
	 * blank or non-numeric value such as "abc" gives CNV_SAMPLE_COUNT, which is 5.
	 */
	public static int getCNVSampleCount() {
		Properties prop = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);
		String sampleCount = prop.getProperty("cnv.minSampleCount");
		try {
			if (sampleCount == null || sampleCount.trim().isEmpty()) {
				return CNV_SAMPLE_COUNT;
			} else {
				return Integer.parseInt(sampleCount.trim());
			}
		} catch (NumberFormatException e) {
			logger.error(e, e);
			return CNV_SAMPLE_COUNT;
		}
	}

}
