/*
 * Runs paged, access-filtered searches over Hibernate entities, combining an optional Hibernate
 * Search keyword query with a Criteria query. Both public search methods first pass their criteria
 * through createAccessCriteria, which limits folderId to the user's folders taken from the
 * FolderAccessMap. A non-blank query string is lowercased and matched as a keyword query; the
 * count method counts those hits directly, while the list method turns them into ids that further
 * restrict the criteria. Rows are then loaded in two steps: distinct ids from the criteria, then a
 * fresh criteria that fetches entities by those ids with paging and sort orders from getOrders.
 * The session factory and folder access map must be set before any search.
 */
package com.taldetec.ngs.dataaccess.spring.util;

import com.taldetec.ngs.dataaccess.exception.InvalidSearchQueryException;
import com.taldetec.ngs.mgc.util.VersionConstant;
import com.taldetec.ngs.ver.entities.ReferenceFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.Query;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.search.FullTextQuery;
import org.hibernate.search.FullTextSession;
import org.hibernate.search.query.dsl.QueryBuilder;

/**
 * Generic over the entity type, so each search method takes the matching Class<T> and returns or
 * counts entities of that class.
 */
public class SearchUtil<T> {
	private static Logger LOGGER = Logger.getLogger(SearchUtil.class);
	private static final String CREATED_ON = "createdOn";
	/**
	 * Consulted for a user's folder ids and for turning dotted sort keys into aliased criteria
	 * keys, so it must be set before a search with a userId or a dotted sort column.
	 */
	private FolderAccessMap folderAccessMap = null;
	protected SessionFactory sessionFactory = null;

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	public Session getCurrentSession() {
		return sessionFactory.getCurrentSession();
	}
	
	public void setFolderAccessMap(FolderAccessMap folderAccessMap) {
		this.folderAccessMap = folderAccessMap;
	}
	
	/**
	 * Rebuilds the full-text index for each class in turn on the current session; an interruption
	 * is printed and the loop moves on to the next class.
	 */
	public void performIndxing(Class[] klasses) {
		Session session = getCurrentSession();
		final FullTextSession fullTextSession = org.hibernate.search.Search.
				getFullTextSession(session);
		long start = System.currentTimeMillis();
		for(Class k: klasses) {
			try {
				LOGGER.info("Started indexing : "+k);
				long startTime = System.currentTimeMillis();
				// startAndWait blocks until this class's mass indexing finishes, so the logged
				// time covers the whole run for that class.
				fullTextSession.createIndexer(k).startAndWait();
				LOGGER.info("Indexing : "+k+" tooks "+
						(System.currentTimeMillis() - startTime)+" milli");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		LOGGER.info("Full entity indexing tooks "+
				(System.currentTimeMillis() - start)+" milli");
	}

	/**
	 * Single-class form of the indexing loop, which also logs an interruption as an error.
	 */
	public void performIndxing(Class t) {
		Session session = getCurrentSession();
		final FullTextSession fullTextSession = org.hibernate.search.Search.
				getFullTextSession(session);
			try {
				LOGGER.info("Started indexing : "+t);
				long startTime = System.currentTimeMillis();
				fullTextSession.createIndexer(t).startAndWait();
				LOGGER.info("Indexing : "+t+" tooks "+
						(System.currentTimeMillis() - startTime)+" milli");
			} catch (InterruptedException e) {
				LOGGER.error("Failed to perform indexing with exception ",e);
				e.printStackTrace();
			}
	}
	
	/**
	 * Counts matches either from the full-text query (when queryString is non-blank) or with a
	 * distinct-id count projection on the criteria. In the second case criteria must be non-null
	 * after access filtering, so a caller with no userId has to pass one.
	 */
	public int getSearchResultCount( Class<T> t, String queryString,
			Criteria criteria, String[] searchFields,String userId) throws ParseException {
		LOGGER.info("Getting results for "+t.getName());
		criteria = createAccessCriteria(t, userId, criteria);
		if(null != criteria)
			LOGGER.info("criteria is "+criteria.toString());
		// If search query is present, perform searching and then get records
		// using criteria
		int totalResult = 0;
		if(null != queryString && !queryString.trim().isEmpty()) {
			// Lowercasing is needed because the keyword query below ignores the analyzer, so the
			// text is matched exactly as given.
			queryString = VersionConstant.replaceSpaces(queryString).toLowerCase();
			Session session = getCurrentSession();
			final FullTextSession fullTextSession = org.hibernate.search.Search.
					getFullTextSession(session);
			final QueryBuilder qb = fullTextSession.getSearchFactory().
					buildQueryBuilder().forEntity(t).get();
			final Query query = qb.keyword().onFields(searchFields).
					ignoreAnalyzer().matching(queryString).createQuery();
			// wrap Lucene query in a org.hibernate.Query
			FullTextQuery fullTextQuery = fullTextSession.createFullTextQuery(
					query, t);
			// If there is any criteria to search in addition to Lucene search
			// results
			if(null != criteria)
				fullTextQuery.setCriteriaQuery(criteria);
			LOGGER.info("criteria is "+fullTextQuery.list().size());
			// The count is the size of the loaded result list, with the criteria applied on top of
			// the Lucene hits when present.
			return fullTextQuery.list().size();
		}
		String searchId = getIdString(t);
		// Counting distinct ids avoids counting one entity several times when joins in the
		// criteria repeat its row.
		criteria.setProjection(Projections.countDistinct(searchId));
		criteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
		List counts = criteria.list();
		if(counts != null && !counts.isEmpty())
			totalResult = ((Number)counts.get(0)).intValue();
		return totalResult;
		
	}
	/**
	 * Returns the criteria unchanged when userId is null or empty, which may be null. With a
	 * userId, a missing criteria is created for the class. The folder restriction is added only if
	 * the user has at least one folder id; otherwise no folder filter is applied.
	 */
	private Criteria createAccessCriteria(Class<T> t, String userId,
			Criteria criteria) {
		if(userId != null && !userId.isEmpty()) {
			if(null == criteria)
				criteria = getCurrentSession().createCriteria(t);
			Set<String> folderIds = folderAccessMap.getUserFolderIds(userId);
			if(folderIds != null && !folderIds.isEmpty())
				criteria.add(Restrictions.in("folderId", folderIds));
		}
		return criteria;
	}

	/**
	 * Return list of results
	 * if search query is null or empty then get record(s) based on criteria and
	 * perform pagination on it. If search query is present then do search with
	 * Lucene and do pagination on criteria
	 */
	public List<T> getSearchResults(Class<T> t, String queryString,
			Integer pageNo, Integer pageSize, Criteria criteria,
			String[] searchFields,String userId, IRSortField...irSortFields) throws ParseException {
		criteria = createAccessCriteria(t, userId, criteria);
		LOGGER.info("Getting results for "+t.getName());
		LOGGER.info("Page Number : "+pageNo+", Page Size : "+pageSize);
		if(null != criteria)
			LOGGER.info("criteria is "+criteria.toString());
		// If search query is present, perform searching and then get records
		// using criteria
		if(null != queryString && !queryString.trim().isEmpty()) {
			queryString = VersionConstant.replaceSpaces(queryString).toLowerCase();
			Session session = getCurrentSession();
			final FullTextSession fullTextSession = org.hibernate.search.Search.
					getFullTextSession(session);
			final QueryBuilder qb = fullTextSession.getSearchFactory().
					buildQueryBuilder().forEntity(t).get();
			final Query query = qb.keyword().onFields(searchFields).
					ignoreAnalyzer().matching(queryString).createQuery();
			// wrap Lucene query in a org.hibernate.Query
			FullTextQuery fullTextQuery = fullTextSession.createFullTextQuery(
					query, t);
			// The Lucene hits are projected to their ids, and those ids then restrict the
			// criteria, so paging and sorting are done by the database and not by Lucene.
			String searchId = getIdString(t);
			List<String> ids = returnProjectionData(fullTextQuery, searchId);
			if(ids != null && !ids.isEmpty()) {
				criteria.add(Restrictions.in(searchId, ids));
				return getResultFromCriteria(t,criteria, pageNo, pageSize, irSortFields);
			} else {
				// No Lucene hits means an empty page, without running the criteria at all.
				return new ArrayList<T>();
			}
		}
		return getResultFromCriteria(t,criteria, pageNo, pageSize, irSortFields);
		
	}
	/**
	 * Runs the criteria once to collect distinct ids, then loads entities by those ids with a new
	 * criteria. Paging and ordering therefore apply to whole entities rather than to joined rows.
	 * Returns an empty list when the criteria matches nothing.
	 */
	private List<T> getResultFromCriteria(Class<T> t,
			Criteria criteria, Integer pageNo, Integer pageSize, IRSortField...irSortFields) {
		Integer rec = 0;
		criteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
		criteria.setProjection(Projections.id());
		// The HashSet drops duplicate ids and has no order; ordering is applied later on the
		// second criteria.
		Set<String> ids = new HashSet(criteria.list());
		if(ids != null && !ids.isEmpty()) {
			Criteria crit = getCurrentSession().createCriteria(t);
			crit.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
			String searchId = this.getIdString(t);
			crit.add(Restrictions.in(searchId, ids));
			if(pageNo != null && pageSize != null) {
				// pageNo is zero-based: pageNo 2 with pageSize 10 gives first result 20 and at
				// most 10 rows.
				rec = pageNo * pageSize;
				LOGGER.info("records number "+rec+" pagesize is "+pageSize);
				crit.setFirstResult(rec);
				crit.setMaxResults(pageSize);
			}
			Order[] orders = getOrders(irSortFields, crit);
			if(orders != null && orders.length > 0 ) {
				for(Order ord: orders)
					crit.addOrder(ord);
			}
			return crit.list();
		} else
			return new ArrayList<T>();
	}
	/**
	 * Builds one Order per sort field, in the order given, or a single createdOn descending order
	 * when no sort fields are passed.
	 */
	private Order[] getOrders(IRSortField[] irSortFields, Criteria crit) {
		Order[] orders = null;
		if(irSortFields != null && irSortFields.length > 0) {
			orders =  new Order[irSortFields.length];
			Map<String, String> aliasedKeyMap = new HashMap<String, String>();
			for(int i = 0;i<irSortFields.length;i++) {
				Order order = null;
				IRSortField irSF = irSortFields[i];
				String colKey = irSF.getColumnName();
				// If column key has "." then it has no clue of criteria, it just
				// contains which column has to be utilized to sort/filter result
				if(colKey.indexOf(".") != -1)
					// Returns the column key as criteria more format. Ex : sn.serialNo
					colKey = folderAccessMap.getAliasedKey(aliasedKeyMap, colKey, crit);
				// Only the exact string "DESC" sorts descending; any other value, including "desc"
				// or null, sorts ascending.
				if( "DESC".equals(irSF.getSortType())) {
					order = Order.desc(colKey);
				} else {
					order = Order.asc(colKey);
				}
				orders[i] = order;
			}
		} else
			orders = new Order[]{Order.desc(CREATED_ON)};
		return orders;
	}

	/**
	 * Loads all entities of the class whose id property is in ids; a null list or an empty list is
	 * rejected by Validate before any query runs.
	 */
	public List<T> getListByIds(Class<T> t, List<String> ids) throws InvalidSearchQueryException {
		Validate.notNull(ids);
		Validate.notEmpty(ids);
		List<T> results = null;
		Criteria crit = getCurrentSession().createCriteria(t);
		String searchId = getIdString(t);
		crit.add(Restrictions.in(searchId, ids));
		results = crit.list();
		return results;
	}
	/**
	 * Sets a single-property projection, so each hit comes back as an Object[] whose first element
	 * is the id, which is turned into a string. Returns an empty list when there are no hits.
	 */
	private List<String> returnProjectionData(FullTextQuery fullTextQuery,
			final String projectionProperty) {
		List<String> properties = new ArrayList<String>();
		// specify a projection
		fullTextQuery.setProjection(projectionProperty);
		List results = fullTextQuery.list();
		if(results != null && !results.isEmpty()) {
			for(int i=0;i<results.size();i++) {
				Object result[] = (Object[])results.get(i);
				properties.add(result[0].toString());
			}
		}
		return properties;
	}
	/**
	 * ReferenceFile is matched by simple class name, case-insensitively, and uses
	 * "referenceFileId"; every other class uses "id".
	 */
	private String getIdString(Class t) {
		String searchId = "";
		if(t.getSimpleName().equalsIgnoreCase(ReferenceFile.class.getSimpleName()))
			searchId = "referenceFileId";
		else
			searchId = "id";
		return searchId;
	}
}
