/*
 * Orders VCF records by numeric chromosome, then start, then temp_id; a sorted set using it treats
 * records equal in all three as duplicates and keeps the first.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.Comparator;

public class VcfRecordComparator implements Comparator<VcfRecord> {

	@Override
	public int compare(VcfRecord arg0, VcfRecord arg1) {
		Integer chr1 = arg0.getChr_int();
		Integer chr2 = arg1.getChr_int();
		Integer start1 = arg0.getStart();
		Integer start2 = arg1.getStart();
		Integer tempID1 = arg0.getTemp_id();
		Integer tempID2 = arg1.getTemp_id();
		if (chr1.compareTo(chr2) == 0) {
			if (start1.compareTo(start2) == 0){
				return tempID1.compareTo(tempID2);
			}
			return (start1.compareTo(start2));
		}
		else 
			return (chr1.compareTo(chr2));
	}

}
