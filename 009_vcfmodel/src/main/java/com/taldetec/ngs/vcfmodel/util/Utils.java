package com.taldetec.ngs.vcfmodel.util;

import java.util.List;

public class Utils {

	/**
	 * Trims all Array Strings
	 * @param data
	 */
	public static void trimArray(String[] data) {
		// Replaces entries in place, and no new array is returned.
		for (int i = 0; i < data.length; i++)
			data[i] = data[i].trim();
	}
	
	/**
	 * Parse a list of strings into a single string, separated by commas
	 * @param data
	 * @return
	 */
	public static String commaSeperated(List<String> data) {
		String rs = "";
		for (String tmp : data) {
			rs += tmp + ",";
		}
		// trim last comma
		if (!rs.isEmpty())
			rs = rs.substring(0, rs.length()-1);
		return rs;
	}
	
	/**
	 * Count Mismatches between two strings
	 * @param ref
	 * @param allele
	 * @return
	 */
	public static int countMismatches(String ref, String allele) {
		int mismatches = 0;
		
		ref = ref.toLowerCase();
		allele = allele.toLowerCase();
		
		// Compares case-insensitively and only over ref's length, so allele must be at least that
		// long. For example, "ACGT" against "acTT" gives 1.
		for (int i=0;i<ref.length();i++) {
			if (ref.charAt(i) != allele.charAt(i))
				mismatches += 1;
		}
		
		return mismatches;
	}
	
	
	/**
	 * Convert a chromosome name to a number: X=23, Y=24, M/MT=25.
	 * @param c
	 * @return
	 */
	public static int chrStringToInt(String c) {
		c = c.replace("chr", "");
		c = c.replace("CHR", "");
		if (c.equalsIgnoreCase("X")) {
			return 23;
		} else if (c.equalsIgnoreCase("Y")) {
			return 24;
		} else if (c.equalsIgnoreCase("M") || c.equalsIgnoreCase("MT")) {
			return 25;
		}
		// Only lowercase "chr" and uppercase "CHR" are stripped, anywhere in the name, so "Chr7"
		// throws NumberFormatException. For example, "chr7" gives 7 and "chrMT" gives 25.
		return Integer.parseInt(c);
		
	}
	
	/** Compare two chromosome strings and return an integer comparison. 
	 * 
	 * @param chr1
	 * @param chr2
	 * @return 1 if Str1 > Str2, -1 if Str1 < Str2, 0 if Str1 == Str2.
	 */
	public static int compareChr(String chr1, String chr2) {
		int result = 0;
		
		// If either name is not numeric, such as "chrUn", both names are compared as plain
		// strings.
		try {
			int ichr1 = chrStringToInt(chr1);
			int ichr2 = chrStringToInt(chr2);
			if (ichr1 > ichr2) {
				result = 1;
			} else if (ichr1 < ichr2) {
				result = -1;
			} else {
				result = 0;
			}
		} catch (Exception e) {
			// if we cannot compare by numeric, compare by string. 
			result = chr1.compareTo(chr2);
		}
		
		return result;
		
	}
	
}
