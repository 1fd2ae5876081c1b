package com.taldetec.ngs.dataaccess.mgc.initdata;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.upgrade.InitialMGData;
import com.taldetec.ngs.mgc.entities.Version;

/**
 * Implemented by InitialDataUpdaterImpl. The insert methods read lists from InitialMGData parsed
 * from a version's XML file. isValidVersion returning false means the update should not be
 * applied.
 */
public interface InitialDataUpdater {
	/**
	 * Load the controlled vocabulary data from the file
	 * 
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	public void insertControlledVocabularyData(InitialMGData initData)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Load the version data from the file
	 * 
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	public Version insertVersionData(InitialMGData initData)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Load the attribute data from the file
	 * 
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	public void insertAttributeMasterData(InitialMGData initData)
			throws GRDatabaseException, GREntityNotFoundException;
	
	/**
	 * Check whether it is valid version for update or not 
	 * @return true if the update may be applied
	 */
	public boolean isValidVersion();
}
