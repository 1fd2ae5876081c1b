package com.taldetec.ngs.decisionsupport;

import java.util.Comparator;

//Comparator specifically coded for BedRecords, just wraps all members
public class BedRecordComparator implements Comparator<BedRecord> {
	
	// comparison goes
	// by chromosome
	// then by start position
	// then by end position
	// then by the record number (just to break ties and keep file written out deterministically)
	@Override
	public int compare(BedRecord arg0, BedRecord arg1) {
		// Chromosomes compare by chr_int, so the order is numeric and X, Y, M follow 22 as 23, 24,
		// 25.
		Integer chr1 = arg0.getChr_int();
		Integer chr2 = arg1.getChr_int();
		Integer start1 = arg0.getStart();
		Integer start2 = arg1.getStart();
		Integer end1 = arg0.getEnd();
		Integer end2 = arg1.getEnd();
		Integer tempID1 = arg0.getTempID();
		Integer tempID2 = arg1.getTempID();

		// tempID is unique per record, so only a record compared with itself gives 0, and a sorted
		// set keeps every record.
		if (chr1.compareTo(chr2) == 0) {
			if (start1.compareTo(start2) == 0) {
				if (end1.compareTo(end2) == 0)
					return(tempID1.compareTo(tempID2));
				else
					return(end1.compareTo(end2));
			} 
			else
				return(start1.compareTo(start2));
		} else
			return(chr1.compareTo(chr2));
	}
	
}
