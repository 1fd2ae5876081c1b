package com.taldetec.ngs.dataaccess.ver.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ModuleStatusDAO;
import com.taldetec.ngs.ver.entities.ModuleStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;

/**
 * Reads ModuleStatus rows, either by id, by analysis, or by module name within an analysis.
 */
public class ModuleStatusDAOImpl extends GenericDAOImpl implements ModuleStatusDAO {

	private static final long serialVersionUID = 1L;
	
	private static final Log LOGGER = LogFactory.getLog(ModuleStatusDAOImpl.class);
	
	private AnalysisDAO analysisDAO;
	
	public void setAnalysisDAO(AnalysisDAO analysisDAO) {
		this.analysisDAO = analysisDAO;
	}
	/**
	 * This API gets the list of Module Status objects for the given search criterion. 
	 * @param propertyMap
	 * @return List<ModuleStatus>
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<ModuleStatus> getModuleStatusList(Map<String, Object> propertyMap) {
		Validate.notNull(propertyMap);
		return getList(ModuleStatus.class, propertyMap);
	}
	
	/**
	 * This API gets the Module Status object for a given Module Status id.
	 * @param moduleStatusId
	 * @return ModuleStatus
	 * @throws GRDatabaseException 
	 * @throws GREntityNotFoundException
	 */
	@Override
	public ModuleStatus getModuleStatusById(String moduleStatusId) throws
	GRDatabaseException, GREntityNotFoundException {
		Validate.notNull(moduleStatusId, "ModuleStatus Id is null");
		// The result of getById is returned as is, with no null check in this method.
		return getById(ModuleStatus.class, moduleStatusId);
	}
	
	/**
	 * This API gets a list of Module Statuses for a given analysis.
	 * 
	 * @param analysisId
	 * @return List<ModuleStatus> statuses
	 * @throws GRDatabaseException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<ModuleStatus> getModuleStatusForAnalysis(String analysisId)
			throws GRDatabaseException {

		// This empty list is always replaced by the query result. analysisId is not validated, so
		// a null is bound straight into the query parameter.
		List<ModuleStatus> moduleStatuses = new ArrayList<ModuleStatus>();
		try {
			String query = "from ModuleStatus where analysis.id=:analysisId";
			moduleStatuses = this.<ModuleStatus>findByNamedParam(query,
					"analysisId", analysisId);
				
		} catch (GRDatabaseException exc) {
			LOGGER.error("Exception while getting module status for analysis", exc);
			// Only GRDatabaseException is caught. It is logged and rethrown unchanged, and any
			// other exception passes through without logging.
			throw (exc);
		}
		return moduleStatuses;
	}

	/**
	 * This API gets the Module Status object for a given Module Status Name.
	 * @param analysisId
	 * @param moduleName
	 * @return ModuleStatus 
	 * @throws GRDatabaseException 
	 * @throws GREntityNotFoundException
	 */
	@Override
	public ModuleStatus getModuleStatusByName(String analysisId, String moduleName) throws GRDatabaseException, GREntityNotFoundException {
		// Only moduleName is checked. analysisId may be null and is bound as given.
		Validate.notNull(moduleName,"ModuleStatus name is null");
		
		ModuleStatus moduleStatus = null;

		try {
			String query = "from ModuleStatus where moduleName = :moduleName and analysis.id=:analysisId";
			// Parameter names and values are matched by array position, so both arrays must keep
			// the same order.
			moduleStatus = (ModuleStatus) findUniqueByNamedParam(query, new String[] {"moduleName", "analysisId"}, new Object[] {moduleName, analysisId});
		} catch (HibernateException exc) {
			LOGGER.error("Exception while getting module status by name", exc);
			throw new GRDatabaseException(exc);
		}
		
		// No matching row comes back as null. It is reported as not found, with both the name and
		// the analysisId in the message.
		if (moduleStatus == null) {
			throw new GREntityNotFoundException(String.format("ModuleStatus by the name \'%s\' not found for the analysisId [%s]", moduleName, analysisId));
		}
		
		return moduleStatus;
	}

}
