package com.taldetec.ngs.dataaccess.util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import au.com.bytecode.opencsv.CSVReader;

/**
 * Static helpers shared by the DAOs: argument checks, dates and periods, CSV files and sets.
 */
public class EntityUtils {

	private static final long MILLIS_PER_HOUR = 60L * 60L * 1000L;

	/**
	 * Throws IllegalArgumentException when any of the values is null.
	 */
	public static void validateMultiple(Object... values) {
		if (values == null) {
			throw new IllegalArgumentException("Arguments are null");
		}
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null) {
				throw new IllegalArgumentException("Argument " + (i + 1) + " is null");
			}
		}
	}

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * The first moment (start true) or the last second (start false) of the month month (1-12)
	 * of the year year.
	 */
	public static Date getDayOfMonth(Integer month, Integer year, boolean start) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		if (!start) {
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			endOfDay(cal);
		}
		return cal.getTime();
	}

	/**
	 * The first line of the CSV file.
	 */
	public static List<String> getCSVHeader(File csvFile) throws IOException {
		CSVReader reader = new CSVReader(new FileReader(csvFile));
		try {
			String[] header = reader.readNext();
			return header == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(header));
		} finally {
			reader.close();
		}
	}

	/**
	 * One map per data line of the CSV file, from the header names to the cell values.
	 */
	public static List<Map<String, String>> readCSVFile(File csvFile) throws IOException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		CSVReader reader = new CSVReader(new FileReader(csvFile));
		try {
			String[] header = reader.readNext();
			String[] line;
			while (header != null && (line = reader.readNext()) != null) {
				if (line.length == 1 && line[0].trim().isEmpty()) {
					continue;
				}
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < header.length; i++) {
					row.put(header[i], i < line.length ? line[i] : null);
				}
				rows.add(row);
			}
		} finally {
			reader.close();
		}
		return rows;
	}

	/**
	 * The values joined with commas, or an empty string for a null or empty set.
	 */
	public static String getStringFromSet(Set<String> values) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (String value : values) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(value);
			}
		}
		return sb.toString();
	}

	public static <T> Set<T> asSet(List<T> list) {
		return new LinkedHashSet<T>(list);
	}

	/**
	 * Whole days from the first date to the second, regardless of order.
	 */
	public static int daysBetween(Date from, Date to) {
		return (int) Math.abs((to.getTime() - from.getTime()) / (24L * MILLIS_PER_HOUR));
	}

	/**
	 * Whole hours from the first date to the second, regardless of order.
	 */
	public static long diffHrs(Date from, Date to) {
		return Math.abs((to.getTime() - from.getTime()) / MILLIS_PER_HOUR);
	}

	/**
	 * The date moved by days (negative days go back).
	 */
	public static Date dateAddORSubstract(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	/**
	 * Size in bytes of a file, or of all files below a directory.
	 */
	public static long getDirSize(File dir) {
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += getDirSize(file);
			}
		}
		return size;
	}

	public static Date getTodaysStartTime() {
		return startOfDay(Calendar.getInstance()).getTime();
	}

	public static Date getTodaysEndTime() {
		return endOfDay(Calendar.getInstance()).getTime();
	}

	public static Date getFirstDayOfWeek() {
		Calendar cal = startOfDay(Calendar.getInstance());
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		return cal.getTime();
	}

	public static Date getLastDayOfWeek() {
		Calendar cal = startOfDay(Calendar.getInstance());
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		cal.add(Calendar.DATE, 6);
		return endOfDay(cal).getTime();
	}

	public static Date getFirstDayOfMonth() {
		Calendar cal = startOfDay(Calendar.getInstance());
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return cal.getTime();
	}

	public static Date getLastDayOfMonth() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return endOfDay(cal).getTime();
	}

	public static Date getFirstDayOfYear() {
		Calendar cal = startOfDay(Calendar.getInstance());
		cal.set(Calendar.DAY_OF_YEAR, 1);
		return cal.getTime();
	}

	public static Date getLastDayOfYear() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_YEAR, cal.getActualMaximum(Calendar.DAY_OF_YEAR));
		return endOfDay(cal).getTime();
	}

	private static Calendar startOfDay(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	private static Calendar endOfDay(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}
}
