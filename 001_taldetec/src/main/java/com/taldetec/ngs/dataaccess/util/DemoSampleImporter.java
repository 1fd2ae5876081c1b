/*
 * Contract for creating, importing and updating demo sample data for organizations, for a user or
 * a user group, with helpers for attribute lookup by name, property files and metadata file paths.
 */
package com.taldetec.ngs.dataaccess.util;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.mgc.entities.AttributeMaster;
import com.taldetec.ngs.mgc.entities.UserGroup;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public interface DemoSampleImporter {
	public Map<String, DemoSampleCsvData> createDemoSampleData(String orgName) throws Exception;
	 public List<AttributeMaster> getAttributeByNames(List<String> attrNames, String orgName) throws GRDatabaseException;
	public Properties fetchPropertyFile(String propFileName);
	public String getCorrespondingMetaDataFile(String filePath);
	void importDemoSampleForWithUserName(String orgName, String userName);
	void importDemoSampleForAllOrganization(String orgName) throws Exception;
	/**
	 * Takes the same map type that createDemoSampleData returns, so that result can be passed
	 * straight in.
	 */
	void importDemoSample(String orgName,UserGroup grp,Map<String, DemoSampleCsvData> demoSampleData) throws Exception;
    void  updateDemoSample(String orgName,String userName);
}
