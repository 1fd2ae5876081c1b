package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.ver.entities.ModuleStatus;

import java.util.List;
import java.util.Map;

public interface ModuleStatusDAO extends GenericDAO {

	/**
	 * Declares no checked exceptions, unlike the lookups by id and by name.
	 */
	List<ModuleStatus> getModuleStatusList(Map<String, Object> filterCriteria);

	ModuleStatus getModuleStatusById(String moduleStatusId)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Since module status names are unique within an organization,
	 * uniquely identify the module status using the organization
	 * also as a parameter.
	 * @param moduleStatusName
	 * @param organization
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	ModuleStatus getModuleStatusByName(String moduleStatusName, String organization)
			throws GRDatabaseException, GREntityNotFoundException;
	
	/**
	 * Returns a list for an analysis id and declares only GRDatabaseException, so
	 * GREntityNotFoundException never signals an empty result here.
	 */
	List<ModuleStatus> getModuleStatusForAnalysis(String analysisId)
			throws GRDatabaseException;
}
