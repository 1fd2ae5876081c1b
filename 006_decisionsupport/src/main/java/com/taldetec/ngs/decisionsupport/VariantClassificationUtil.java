/*
 * Maps user-facing classification labels to VariantClassification constant names by list position.
 * toUserStrings gives the fixed label list, and toDBString and toDBStrings translate labels,
 * passing unrecognised ones through unchanged.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Conversion of internal <-> external representation of variant classification
 *
 */

public class VariantClassificationUtil {

	/**
	 * The order must follow VariantClassification from unknown onward: label index i maps to
	 * constant i+1, so "Suspected Deleterious" at index 3 becomes "suspected_pathogenic".
	 */
	private static final List<String> UserLabels = Arrays.asList("Unknown", "Benign", "Suspected Benign", "Suspected Deleterious", "Deleterious");
	private static Logger logger = Logger.getLogger(VariantClassificationUtil.class);

	public static List<String> toUserStrings() {
		// Returns the shared fixed-size list from Arrays.asList, so adding to it throws and
		// setting an element changes the mapping for every caller.
		return UserLabels;
	}
	
	public static String toDBString(String ul) {
		String s=null;
		if (ul != null && !ul.isEmpty()) {
			VariantClassification[] vcvalues = VariantClassification.values();
			int index = UserLabels.indexOf(ul);
			// The largest index is 4, which maps to constant 5, the last of the six. Null or empty
			// input returns null.
			if (index >= 0 && index < vcvalues.length + 1)
				s = vcvalues[index + 1].toString();
			else {
				s = ul;
			}
		}
		return s;
	}

	public static List<String> toDBStrings(List<String> userValues) {
		List<String> list = new ArrayList<String>();
		if (userValues != null && !userValues.isEmpty()) {
			for (String s : userValues) {
				String label = toDBString(s);
				// Null or empty results are dropped, so the output can be shorter than the input.
				if (label != null && !label.isEmpty())
					list.add(label);
			}
		}
		return list;
	}

}
