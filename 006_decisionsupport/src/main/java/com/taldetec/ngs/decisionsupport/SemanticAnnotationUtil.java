/*
 * Helpers for sentence templates: mapping a placeholder name to lookup keys, and stripping
 * decoration from a value.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.ArrayList;
import java.util.List;

public class SemanticAnnotationUtil {
	public static final String FUNC_PREFIX = "func";
	public static final String VARIANT_PREFIX = "variant";

	/**
	 * Candidates are returned in lookup order. "func" names give the ensgene and then the refgene
	 * annotation key, "variant.x" gives "x", and "a." names give an empty list.
	 */
	public static List<String> translateAnnotationKey(String key) {
		List<String> list = new ArrayList<String>();
		if (key.startsWith(FUNC_PREFIX)) {
			String k = key.replaceFirst(FUNC_PREFIX, FilterKey.makeAnnotationKey("ensgene"));
			list.add(k);
			k = key.replaceFirst(FUNC_PREFIX, FilterKey.makeAnnotationKey("refgene"));
			list.add(k);
		} else if (key.startsWith(VARIANT_PREFIX + ".")) {
			String k = key.replace(VARIANT_PREFIX + ".", "");
			list.add(k);
		} else if (!key.startsWith("a.")) {
			String k = FilterKey.makeAnnotationKey(key);
			list.add(k);
		}
		return list;
	}

	/**
	 * Repeats until nothing changes, so ` ["abc"] ` loses its spaces, then the brackets, then the
	 * quotes, giving abc.
	 */
	public static String stripUnwantedChars(String s) {
		String buffer = s;
		boolean found = true;
		while (found) {
			found = false;
			if (buffer.startsWith("[") && buffer.endsWith("]")) {
				found = true;
				buffer = buffer.substring(1, buffer.length() - 1);
			}
			if (buffer.startsWith(" ")) {
				found = true;
				buffer = buffer.substring(1);
			}
			if (buffer.endsWith(" ")) {
				found = true;
				buffer = buffer.substring(0, buffer.length() - 1);
			}
			if (buffer.startsWith("\"") && buffer.endsWith("\"")) {
				found = true;
				buffer = buffer.substring(1, buffer.length() - 1);
			}
		}
		return buffer;
	}
}
