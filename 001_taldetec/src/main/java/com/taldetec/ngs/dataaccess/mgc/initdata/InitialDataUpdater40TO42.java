/*
 * Upgrade step for the "40_to_42" data set: each method first runs the inherited init, which loads
 * the Spring context and parses that version's initial-data XML, then calls the initialDataUpdater
 * bean.
 */
package com.taldetec.ngs.dataaccess.mgc.initdata;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;

public class InitialDataUpdater40TO42 extends InitialDataUpdaterMain {
	/**
	 * Execute the DB upgrade activity
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 * @throws JAXBException
	 */
	@Override
	public void executeUpdate() throws Exception {
		InitialDataUpdater initialDataUpdater = null;
		init(AvailableVersions.IR40_TO_IR42.getValue(), true);
		initialDataUpdater = getBean(InitialDataUpdater.class,"initialDataUpdater");

		// Vocabulary is inserted before attributes because saving an attribute looks up its
		// controlled vocabulary by name.
		initialDataUpdater.insertVersionData(initData);
		initialDataUpdater.insertControlledVocabularyData(initData);
		initialDataUpdater.insertAttributeMasterData(initData);
	}
	
	@Override
	public boolean isValidVersion() {
		// Any failure in init or in the bean call is printed and leaves the result true.
		boolean isValidVersion = true;
		try {
			init(AvailableVersions.IR40_TO_IR42.getValue(), true);
			InitialDataUpdater initialDataUpdater = getBean(InitialDataUpdater.class,"initialDataUpdater");
			isValidVersion = initialDataUpdater.isValidVersion();			
		} catch (GRDatabaseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isValidVersion;
	}
}
