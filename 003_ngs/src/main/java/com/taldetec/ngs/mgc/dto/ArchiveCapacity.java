/*
 * Plain data holder pairing an archive size, kept as a double with no unit fixed here, with a set
 * of file names; the two-argument constructor and the setter keep the given set reference rather
 * than a copy.
 */
package com.taldetec.ngs.mgc.dto;

import java.util.Set;

public class ArchiveCapacity {
	
	private double archiveSize;
	
	private Set<String> fileNames;

	public ArchiveCapacity() {
		super();
	}

	public ArchiveCapacity(double archiveSize, Set<String> fileNames) {
		super();
		this.archiveSize = archiveSize;
		this.fileNames = fileNames;
	}

	public double getArchiveSize() {
		return archiveSize;
	}

	public void setArchiveSize(double archiveSize) {
		this.archiveSize = archiveSize;
	}

	public Set<String> getFileNames() {
		return fileNames;
	}

	public void setFileNames(Set<String> fileNames) {
		this.fileNames = fileNames;
	}

}
