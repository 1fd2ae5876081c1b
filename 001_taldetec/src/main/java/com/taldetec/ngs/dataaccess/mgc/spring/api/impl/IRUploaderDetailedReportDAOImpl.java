/*
 * Loads detailed IR uploader report entities through Hibernate, either by a named query bound to a
 * start and end date or by a Criteria built from the same parameter map keys the count report
 * uses. The map-driven path requires a daily period and can limit the date property to a range. It
 * then adds at most one of the territory, organization or chip-type filters, plus the
 * organization-type filter, through getCriteria, which maps each key to an entity property. Each
 * failure inside the query code is logged and rethrown as GRDatabaseException.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.mgc.spring.api.IRUploaderDetailedReportDAO;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.mgc.report.entities.IRUploaderDetailedReport;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class IRUploaderDetailedReportDAOImpl extends GenericDAOImpl implements IRUploaderDetailedReportDAO {

	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory.getLog(IRUploaderDetailedReportDAOImpl.class);

	/**
	 * Both dates are checked before the try, so a null one fails with NullPointerException rather
	 * than GRDatabaseException. The names in params pair by index with the entries in values.
	 */
	@SuppressWarnings("unchecked")
	public List<IRUploaderDetailedReport> getIRUploaderDetailedReport(Date startDate, Date endDate) throws GRDatabaseException {
		Validate.notNull(startDate, "startDate is null");
		Validate.notNull(endDate, "endDate is null");
		List<IRUploaderDetailedReport> reportLI = null;
		try {
			String params[] = {"startDate", "endDate"};
			Object values[] = {startDate, endDate};
			reportLI = this.<IRUploaderDetailedReport>findByNamedQueryAndNamedParam("findIRUploaderDetailedReport", params, values);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new GRDatabaseException(e.getMessage(), e);
		}
		return reportLI;
	}

	@SuppressWarnings("unchecked")
	public List<IRUploaderDetailedReport> getIRUploaderDetailedReport(Map<String, Object> params) throws GRDatabaseException {
		Validate.notNull(params, "params is null");
		List<IRUploaderDetailedReport> reportLI = null;
		try {
			Criteria criteria = getCurrentSession().createCriteria(IRUploaderDetailedReport.class);

			// This exception and the one from the period check are caught below and rewrapped, so
			// callers see a GRDatabaseException with the same message.
			if (!params.containsKey(Constants.AdminReport.PERIOD.getValue())) throw new GRDatabaseException("Date range not set");

			String periodType = params.get(Constants.AdminReport.PERIOD.getValue()).toString();
			// Any period other than daily is rejected. A daily request with no range key, or with
			// a null range, returns rows for all dates.
			if (!periodType.equals(Constants.AdminReport.PERIOD_DAILY.getValue())) {
				throw new GRDatabaseException("Date range available for daily type only");
			} else if (params.containsKey(Constants.AdminReport.RANGE_DATE.getValue())) {
				Object value = params.get(Constants.AdminReport.RANGE_DATE.getValue());
				if (value != null) {
						List<Date> dateRange = (List<Date>)value;
						// Hibernate's between keeps both ends, so rows dated exactly on the start
						// or end are included.
						criteria.add(Restrictions.between("date", dateRange.get(0), dateRange.get(1)));
				}
			}

			if (params.containsKey(Constants.AdminReport.CRITERIA_TERRITORY.getValue())) {
				criteria = getCriteria(params, Constants.AdminReport.CRITERIA_TERRITORY.getValue(), criteria);
			} else if (params.containsKey(Constants.AdminReport.CRITERIA_ORGANIZATION.getValue())) {
				criteria = getCriteria(params, Constants.AdminReport.CRITERIA_ORGANIZATION.getValue(), criteria);
			} else if (params.containsKey(Constants.AdminReport.CRITERIA_CHIP_TYPE.getValue())) {
				criteria = getCriteria(params, Constants.AdminReport.CRITERIA_CHIP_TYPE.getValue(), criteria);
			}

			if (params.containsKey(Constants.AdminReport.ORGANIZATION_TYPE_FILTER_CRITERIA.getValue())) {
				criteria = getCriteria(params, Constants.AdminReport.ORGANIZATION_TYPE_FILTER_CRITERIA.getValue(), criteria);
			}

			reportLI = (List<IRUploaderDetailedReport>)criteria.list();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new GRDatabaseException(e.getMessage(), e);
		}
		return reportLI;
	}

	/**
	 * Turns a parameter key into the entity property it filters on, then adds an equality for a
	 * Boolean value or an IN restriction for a non-empty list. A null value or an empty list adds
	 * nothing. The same Criteria is returned, so callers may reassign or ignore the result.
	 */
	@SuppressWarnings("unchecked")
	private Criteria getCriteria(Map<String, Object> params, String key, Criteria criteria) {
		String restrictionKey = "";
		if (key.equals(Constants.AdminReport.CRITERIA_TERRITORY.getValue())) restrictionKey = "territoryId";
		else if (key.equals(Constants.AdminReport.CRITERIA_ORGANIZATION.getValue())) restrictionKey = "organizationId";
		else if (key.equals(Constants.AdminReport.CRITERIA_CHIP_TYPE.getValue())) restrictionKey = "chipType";
		else if (key.equals(Constants.AdminReport.ORGANIZATION_TYPE_FILTER_CRITERIA.getValue())) restrictionKey = "internalOrganization";
		Object value = params.get(key);
		if (value != null) {
			if (value instanceof Boolean) {
				criteria.add(Restrictions.eq(restrictionKey, value));
			} else {
				List<Object> valueLI = (List<Object>)value;
				if (!valueLI.isEmpty()) {
					criteria.add(Restrictions.in(restrictionKey, valueLI));
				}
			}
		}
		
		return criteria;
	}
}
