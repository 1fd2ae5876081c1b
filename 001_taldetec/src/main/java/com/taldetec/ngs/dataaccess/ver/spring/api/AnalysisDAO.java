/*
 * Declares the persistence contract for Analysis records, on top of the inherited GenericDAO
 * members. It covers lookups by id, by name with a Version, by organization and by search map,
 * along with saves, sharing and counts. Many methods are scoped by an organization string and
 * report failure through the checked GRDatabaseException, GREntityNotFoundException and
 * GRUniqueConstraintViolationException types, so callers must handle or propagate them. Count and
 * list methods come in pairs with matching filter parameters.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.ModuleStatus;
import com.taldetec.ngs.ver.entities.metadata.SampleMetadata;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;

public interface AnalysisDAO extends GenericDAO {
	/**
	 * Unlike its overload below, this form takes no organization and declares no checked
	 * exceptions, so an implementation can signal failure only with unchecked exceptions.
	 */
	public List<Analysis> getAnalysisList(Map<String, Object> searchMap);

	public List<Analysis> getAnalysisList(Map<String, Object> searchMap, String organization)
			throws GRDatabaseException, GREntityNotFoundException;

	public void saveAnalysis(Analysis analysis, String organization) throws GRDatabaseException,
			GRUniqueConstraintViolationException, GREntityNotFoundException;

	/**
	 * This is the batch form of saveAnalysis; it shares one organization argument and the same
	 * exception set with the single-entity overload.
	 */
	public void saveAnalysis(List<Analysis> analysis, String organization) throws GRDatabaseException,
			GRUniqueConstraintViolationException, GREntityNotFoundException;

	public Analysis getAnalysisByName(String name, Version analysisType) throws GRDatabaseException,
				GREntityNotFoundException;

	public Analysis getAnalysisById(String id) throws GRDatabaseException, GREntityNotFoundException;

	public void saveModuleStatus(Analysis analysis, ModuleStatus moduleStatus) throws GRDatabaseException,
			GRUniqueConstraintViolationException;

	public List<String> getLatestAnalysisIds(String organization) throws GRDatabaseException;

	/**
	 * Returns a boxed Integer, so the type admits null and callers that unbox it into an int
	 * should allow for that.
	 */
	public Integer getAnalysisCount(String organization, Date startDate, Date endDate) throws GRDatabaseException;

	/**
	 * Takes the same searchMap and organization as getAnalysisList(Map, String), so one map can
	 * drive both the count and the list.
	 */
	public int getTotalCount(Map<String, Object> searchMap, String organization) throws GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * This overload of getAnalysisByName inserts an organization between the name and the Version;
	 * both leading parameters are Strings, so swapping them still compiles.
	 */
	Analysis getAnalysisByName(String name, String organization, Version version)
			throws GREntityNotFoundException, GRDatabaseException;

	/**
	 * Deprecated, so javac warns at every call site; it takes User objects, while the deprecated
	 * shareAnalysis below takes user names as Strings.
	 */
	@Deprecated
	void unshareAnalysis(Analysis analysis, User createdBy, Set<User> users) throws GRDatabaseException,
			GREntityNotFoundException, GRUniqueConstraintViolationException;

	@Deprecated
	void shareAnalysis(Analysis analysis, String createdBy, Set<String> users) throws GRDatabaseException,
			GREntityNotFoundException, GRUniqueConstraintViolationException;

	/**
	 * This is the non-deprecated sharing entry point, and it takes an organization instead of a
	 * creator and a user set.
	 */
	void shareAnalysis(Analysis analysis, String organization) throws GRDatabaseException, GREntityNotFoundException,
			GRUniqueConstraintViolationException;

	String getSampleName(String analysisId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * HibernateException is unchecked, so listing it does not force callers to catch it; this long
	 * count pairs with getAnalysisForReports, which takes the same organization and usertype plus
	 * paging.
	 */
	public long getAnalysisCountForReports(String organization, String usertype) throws HibernateException,
				GRDatabaseException, GREntityNotFoundException;

	/**
	 * The final modifiers on pageNumber and numberOfRows bind only this declaration; implementing
	 * classes may drop them.
	 */
	public List<Analysis> getAnalysisForReports(String organization, String usertype, final int pageNumber,
			final int numberOfRows) throws HibernateException, GRDatabaseException, GREntityNotFoundException;

	public int getSavedVariantsAnalysisCount(Map<String, Object> searchMap, String organization)
			throws GRDatabaseException, GREntityNotFoundException;

	public List<Analysis> getSavedVariantsAnalysis(Map<String, Object> searchMap, String organization)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * This is the keyword-search count companion of searchSavedVariantsAnalysis; it takes no
	 * paging arguments, so it can size the whole result.
	 */
	public int searchSavedVariantsAnalysisCount(String keyword, String organization) throws GRDatabaseException,
			GREntityNotFoundException;

	public List<Analysis> searchSavedVariantsAnalysis(String keyword, String organization, int pageNumber,
			int numberOfRows) throws GRDatabaseException, GREntityNotFoundException;

	public SampleMetadata getSampleMetadata(String fileId, String organization) throws GRDatabaseException;

	/**
	 * Declares only GRDatabaseException, so a missing specimen cannot be reported here through
	 * GREntityNotFoundException.
	 */
	List<Analysis> getAnalysisForSpecimen(String specimenId) throws GRDatabaseException;

}
