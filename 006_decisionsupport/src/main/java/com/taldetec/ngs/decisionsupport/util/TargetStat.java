package com.taldetec.ngs.decisionsupport.util;

import java.util.List;

public class TargetStat {

	private List<BedRecord> targetList;

	/**
	 * Keeps the caller's list itself, so later changes to that list show up in the totals.
	 */
	public TargetStat(List<BedRecord> targetList) {
		this.targetList = targetList;
	}

	/**
	 * Returns the sum of all target region lengths loaded with this class.
	 * 
	 * @return long integer of the sum of all target region lengths loaded with this class.
	 */
	public long getTotalRegionLength() {

		long totalRegionLength = 0l;
		for (BedRecord bedRecord : targetList) {
			// BED intervals are half-open, so end minus start is the base count. Example: start
			// 100 and end 150 give 50. Overlapping regions are counted twice.
			totalRegionLength += (bedRecord.getEnd() - bedRecord.getStart());
		}

		return totalRegionLength;
	}
}
