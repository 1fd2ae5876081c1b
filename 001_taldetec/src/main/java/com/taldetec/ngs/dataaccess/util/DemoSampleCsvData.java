/*
 * Bean that groups demo sample data: a list of IRFile entities, an array of read file names, and a
 * map from AttributeMaster to its string value.
 */
package com.taldetec.ngs.dataaccess.util;

import com.taldetec.ngs.mgc.entities.AttributeMaster;
import com.taldetec.ngs.mgc.entities.IRFile;

import java.util.List;
import java.util.Map;

public class DemoSampleCsvData {
	
	private List<IRFile> irFiles = null;
	private String[] readFiles = null;
	/**
	 * Each AttributeMaster key maps to one string value; all three fields stay null until their
	 * setters are called.
	 */
	private Map<AttributeMaster, String> attributeMap = null;
	
	public List<IRFile> getIrFiles() {
		return irFiles;
	}
	public void setIrFiles(List<IRFile> irFiles) {
		this.irFiles = irFiles;
	}
	public String[] getReadFiles() {
		return readFiles;
	}
	public void setReadFiles(String[] readFiles) {
		this.readFiles = readFiles;
	}
	public Map<AttributeMaster, String> getAttributeMap() {
		return attributeMap;
	}
	public void setAttributeMap(Map<AttributeMaster, String> attributeMap) {
		this.attributeMap = attributeMap;
	}

}
