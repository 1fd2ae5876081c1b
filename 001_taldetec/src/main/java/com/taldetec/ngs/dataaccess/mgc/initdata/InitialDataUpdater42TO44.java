/*
 * Upgrade step for the "42_to_44" data set: it loads the Spring context and that version's
 * initial-data XML through init, then applies only the version data through the initialDataUpdater
 * bean.
 */
package com.taldetec.ngs.dataaccess.mgc.initdata;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;

public class InitialDataUpdater42TO44 extends InitialDataUpdaterMain {
	/**
	 * Execute the DB upgrade for 42 to 44 release
	 * 
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 * @throws JAXBException
	 */
	@Override
	public void executeUpdate() throws Exception {
		InitialDataUpdater initialDataUpdater = null;
		init(AvailableVersions.IR42_TO_IR44.getValue(), true);
		initialDataUpdater = getBean(InitialDataUpdater.class,
				"initialDataUpdater");
		// Controlled vocabulary and attributes in the XML are not applied by this step.
		initialDataUpdater.insertVersionData(initData);
	}

	@Override
	public boolean isValidVersion() {
		// A failure while loading the context, the XML or the bean is printed and leaves the
		// result true.
		boolean isValidVersion = true;
		try {
			init(AvailableVersions.IR42_TO_IR44.getValue(), true);
			InitialDataUpdater initialDataUpdater = getBean(
					InitialDataUpdater.class, "initialDataUpdater");
			isValidVersion = initialDataUpdater.isValidVersion();
		} catch (GRDatabaseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isValidVersion;
	}
}
