/*
 * Orders VCF meta-information lines for sorting. Two header lines, two source lines, two reference
 * lines or two file-time lines compare equal, contig lines sort by chromosome, and any other pair
 * falls back to plain string order. When parsing a contig line throws, that pair is also compared
 * as whole strings.
 */
package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.vcfmodel.MetaInfoEntryType;

import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

public class VCFHeaderComparator implements Comparator<String> {

	@Override
	public int compare(String first, String second) {

		if (first.startsWith(MetaInfoEntryType.HEADERLINE.getText()) && second.startsWith(MetaInfoEntryType.HEADERLINE.getText())) {
			return 0;
		}

		if (first.startsWith(MetaInfoEntryType.SOURCE.getText()) && second.startsWith(MetaInfoEntryType.SOURCE.getText())) {
			return 0;
		}

		if (first.startsWith(MetaInfoEntryType.REFERENCE.getText()) && second.startsWith(MetaInfoEntryType.REFERENCE.getText())) {
			return 0;
		}

		// The chromosome name is the text between the second "=" and the next comma, and its
		// number is the text after the first three characters. So "##contig=<ID=chr10,length=...>"
		// gives "chr10" and "10", and chr2 sorts before chr10 numerically. Two non-numeric names
		// put chrM last, and a mixed pair such as chr1 and chrX uses string order.
		if (first.startsWith(MetaInfoEntryType.CONTIG.getText()) && second.startsWith(MetaInfoEntryType.CONTIG.getText())) {
			try {
				if (first.equalsIgnoreCase(second)) {
					return 0;
				}

				String firstChrName = getChrName(first);
				String secondChrName = getChrName(second);
				String firstChrNum = firstChrName.substring(3);
				String secondChrNum = secondChrName.substring(3);

				if (StringUtils.isNumeric(firstChrNum) && StringUtils.isNumeric(secondChrNum)) {
					Integer firstChr = Integer.parseInt(firstChrNum);
					Integer secondChr = Integer.parseInt(secondChrNum);
					return firstChr.compareTo(secondChr);
				} else if (!StringUtils.isNumeric(firstChrNum) && !StringUtils.isNumeric(secondChrNum)) {
					if(firstChrName.equals("chrM")) {
						return 1;
					} else if(secondChrName.equals("chrM")) {
						return -1;
					} else {
						return firstChrName.compareTo(secondChrName);
					}
				} else {
					return firstChrName.compareTo(secondChrName);
				}
			} catch (Exception e) {
			}
		}

		if (first.startsWith(MetaInfoEntryType.FILEUTCTIME.getText()) && second.startsWith(MetaInfoEntryType.FILEUTCTIME.getText())) {
			return 0;
		}

		return first.compareTo(second);
	}

	private String getChrName(String header) {
		String[] splits = header.split("=");
		String chrStr = splits[2];
		String[] chrSplit = chrStr.split(",");
		String chrName = chrSplit[0];

		return chrName;
	}
}
