/*
 * Reads detailed analysis report rows through Hibernate in one of two ways. The first uses the
 * named query findAdminAnalysisDetailedReport with a start and end date. The second builds a
 * Criteria from the same params keys the count report uses. The map form requires a daily period
 * and applies its date range to createdDate. It then adds at most one id-list restriction plus an
 * optional organization type filter, which getCriteria translates from report keys to entity
 * property names.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.mgc.spring.api.AdminAnalysisReportDAO;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.mgc.report.entities.AdminAnalysisDetailedReport;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class AdminAnalysisReportDAOImpl extends GenericDAOImpl implements
        AdminAnalysisReportDAO {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(AdminAnalysisReportDAOImpl.class);
	
	
	
	 
	@SuppressWarnings("unchecked")
	@Override
	public List<AdminAnalysisDetailedReport> getDetailedAnalysisReport(
			Date startDate, Date endDate) throws GRDatabaseException {

		// Both dates must be non-null because they are bound to the named parameters startDate and
		// endDate, paired by position in the two arrays below.
		Validate.notNull(startDate, "startDate is null");
		Validate.notNull(endDate, "endDate is null");
		
		List<AdminAnalysisDetailedReport> reportLI = null;
	   
		try { 
			
			String[] params = { "startDate", "endDate" };
			Object[] values = { startDate, endDate };
		  
	        reportLI = this.<AdminAnalysisDetailedReport>findByNamedQueryAndNamedParam("findAdminAnalysisDetailedReport", params, values);
        }catch (Exception e) {
	    	logger.error(e.getMessage(), e);
			throw new GRDatabaseException(e.getMessage(),e);
		}
		
		return reportLI;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<AdminAnalysisDetailedReport> getDetailedAnalysisReport(
			Map<String, Object> params) throws GRDatabaseException {
		
		Validate.notNull(params, "params is null");
		
		List<AdminAnalysisDetailedReport> reportLI = null;
	   
		try { 
			// The session comes from GenericDAOImpl, and the restrictions below are added to this
			// one Criteria before list() runs it.
			Criteria criteria = getCurrentSession().createCriteria(AdminAnalysisDetailedReport.class); 
			
			// A missing PERIOD, or any period other than daily, throws here. That throw is inside
			// the try, so the catch below wraps it in a second GRDatabaseException with the same
			// message. A daily period with no RANGE_DATE value adds no date restriction.
			if (params.containsKey(Constants.AdminReport.PERIOD.getValue())){
                String periodType = params.get(Constants.AdminReport.PERIOD.getValue()).toString();
                if (periodType.equals(Constants.AdminReport.PERIOD_DAILY.getValue())){
                    if (params.containsKey(Constants.AdminReport.RANGE_DATE.getValue())){
                        Object value = params.get(Constants.AdminReport.RANGE_DATE.getValue());
                        if (value!=null){
                            List<Date> dateRange = (List<Date>)value;

                            // between includes both ends. The list must hold at least two Dates,
                            // or get throws and the error is wrapped as GRDatabaseException.
                            criteria.add(Restrictions.between("createdDate", dateRange.get(0), dateRange.get(1)));
                        }
                    }
                } else
                    throw new GRDatabaseException("Date range available for daily type only");
            } else
                throw new GRDatabaseException("Date range not set");
			
			
			// Only the first id criterion present is applied, checked in the order territory,
			// organization, device, chip. The organization type filter can be added as well.
			if (params.containsKey(Constants.AdminReport.CRITERIA_TERRITORY.getValue())){
				
				criteria = getCriteria(params, Constants.AdminReport.CRITERIA_TERRITORY.getValue(), criteria);
				
			}else if (params.containsKey(Constants.AdminReport.CRITERIA_ORGANIZATION.getValue())){
				
				criteria = getCriteria(params, Constants.AdminReport.CRITERIA_ORGANIZATION.getValue(), criteria);

				
			}else if (params.containsKey(Constants.AdminReport.CRITERIA_DEVICEID.getValue())){
				
				criteria = getCriteria(params, Constants.AdminReport.CRITERIA_DEVICEID.getValue(), criteria);

				
			}else if (params.containsKey(Constants.AdminReport.CRITERIA_CHIPID.getValue())){
				
				criteria = getCriteria(params, Constants.AdminReport.CRITERIA_CHIPID.getValue(), criteria);

			}
			
			if (params.containsKey(Constants.AdminReport.ORGANIZATION_TYPE_FILTER_CRITERIA.getValue())){
				
				criteria = getCriteria(params, Constants.AdminReport.ORGANIZATION_TYPE_FILTER_CRITERIA.getValue(), criteria);

			}
			
			reportLI = criteria.list();
			
		}catch (Exception e) {
	    	logger.error(e.getMessage(), e);
			throw new GRDatabaseException(e.getMessage(),e);
		}
		
		return reportLI;
	}


	/**
	 * Maps the report key to an entity property (territoryId, organizationId, deviceId, chipId or
	 * internalOrg). A Boolean value adds an eq restriction and a non-empty list adds an in
	 * restriction. A null value or an empty list leaves the criteria unchanged, and the same
	 * Criteria instance that was passed in is returned.
	 */
	private Criteria getCriteria(Map<String, Object> params, String key,
			Criteria criteria) {
		String restrictionKey = "";
		
		if(key.equals(Constants.AdminReport.CRITERIA_TERRITORY.getValue())){
			restrictionKey = "territoryId";
		}else if(key.equals(Constants.AdminReport.CRITERIA_ORGANIZATION.getValue())){
			restrictionKey = "organizationId";
		}else if(key.equals(Constants.AdminReport.CRITERIA_DEVICEID.getValue())){
			restrictionKey = "deviceId";
		}else if(key.equals(Constants.AdminReport.CRITERIA_CHIPID.getValue())){
			restrictionKey = "chipId";
		}else if(key.equals(Constants.AdminReport.ORGANIZATION_TYPE_FILTER_CRITERIA.getValue())){
			restrictionKey = "internalOrg";
		}
		
		Object value = params.get(key);
		
		if (value!=null){
			if (value instanceof Boolean){
				criteria.add(Restrictions.eq(restrictionKey, value));
			}else{
				List valueLI = (List<?>)value;
				if (!valueLI.isEmpty()){
					criteria.add(Restrictions.in(restrictionKey, valueLI));
				}
			}
		}
		return criteria;
	}
 
}
