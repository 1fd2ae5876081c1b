/*
 * Declares read access to AnalysisReport entities on top of GenericDAO: a search-map list, a
 * lookup by id and a total count, the last two declaring checked database exceptions.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.ver.entities.AnalysisReport;

import java.util.List;
import java.util.Map;

public interface AnalysisReportDAO extends GenericDAO {

	List<AnalysisReport> getAnalysisReportList(Map<String, Object> searchMap);

	AnalysisReport getAnalysisReportById(String id) throws GRDatabaseException, GREntityNotFoundException;

	int getTotalAnalysisReportCounts() throws GRDatabaseException;

}
