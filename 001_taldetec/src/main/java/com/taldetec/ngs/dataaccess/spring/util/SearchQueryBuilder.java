/*
 * Builds Hibernate Search full-text queries for an entity class from a list of SearchCriterion by
 * folding them left to right into one Lucene query. Each criterion becomes a keyword, wildcard or
 * range query, and every criterion after the first is joined to everything built so far with must
 * or should according to its own booleanType. createSearchQuery returns the query and
 * getSearchResultCount its result size; both call getFullTextQuery, which uses the current session
 * from GenericDAOImpl.
 */
package com.taldetec.ngs.dataaccess.spring.util;

import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;

import java.util.List;

import org.apache.commons.lang3.Validate;
import org.apache.lucene.search.Query;
import org.hibernate.Session;
import org.hibernate.search.FullTextQuery;
import org.hibernate.search.FullTextSession;
import org.hibernate.search.query.dsl.QueryBuilder;

public class SearchQueryBuilder<T> extends GenericDAOImpl {

  /**
   * Creates search query
   * 
   * @param searchCriteria - criteria combined into the fulltext query
   * @param t - class on which fulltext search is being done
   * @return
   */
  public FullTextQuery createSearchQuery(List<SearchCriterion> searchCriteria, Class<T> t) {
	FullTextQuery fullTextQuery = getFullTextQuery(searchCriteria, t);
    return fullTextQuery;
  }
  
  public int getSearchResultCount(List<SearchCriterion> searchCriteria, Class<T> t){
	  return getFullTextQuery(searchCriteria, t).getResultSize();
	  
  }

public FullTextQuery getFullTextQuery(List<SearchCriterion> searchCriteria, Class<T> t) {
	Session session = getCurrentSession();
    FullTextSession fullTextSession = org.hibernate.search.Search.getFullTextSession(session);
    org.apache.lucene.search.Query q = null;
    // An empty list yields null rather than a match-all query.
    if (searchCriteria.size() > 0){
    	for (int i=0;i<searchCriteria.size();++i){
    	QueryBuilder qb = fullTextSession.getSearchFactory().buildQueryBuilder()
                .forEntity(t).get();
    	// Example: criteria A, then B with must, then C with should give should(C, must(B, A));
    	// the first criterion's booleanType is never read.
    	q = createQuery(searchCriteria.get(i), qb, q);
    	}
    	return fullTextSession.createFullTextQuery(q, t);
      }
    return null;
}

private Query createQuery(SearchCriterion searchCriterion, QueryBuilder qb, Query q) {
	Query finalQuery = null;
	// The first criterion has no accumulated query to join, so its own base query becomes the
	// start.
	if (null == q){
		finalQuery = createBaseQuery(searchCriterion, qb);
	}
	else{
		Query secondaryQuery = createBaseQuery(searchCriterion, qb);
		if (searchCriterion.getBooleanType().equals(SearchCriterion.BOOL_MUST_TYPE)) {
			finalQuery = qb.bool().must(secondaryQuery).must(q).createQuery();
		}
		else if (searchCriterion.getBooleanType().equals(SearchCriterion.BOOL_SHOULD_TYPE)){
			finalQuery = qb.bool().should(secondaryQuery).should(q).createQuery();
		}
		else {
			throw new IllegalArgumentException("Unsupported boolean type: " + searchCriterion.getBooleanType());
		}
	}
	return finalQuery; 
}

/**
 * A type that matches none of the three constants gives null.
 */
private Query createBaseQuery(SearchCriterion searchCriterion, QueryBuilder qb) {
	Query q = null;
    if (searchCriterion.getType().equals(SearchCriterion.MATCHING_TYPE)){
		q = getMatchingQuery(searchCriterion, qb);
	} else if (searchCriterion.getType().equals(SearchCriterion.WILDCARD_TYPE)){
		q = getWildCardQuery(searchCriterion, qb);
	} else if (searchCriterion.getType().equals(SearchCriterion.RANGE_TYPE)){
		q = getRangeQuery(searchCriterion, qb);
	}
	return q;
}

private Query getRangeQuery(SearchCriterion searchCriterion, QueryBuilder qb) {
	Query q = null;
	Validate.notNull(searchCriterion.getRangeType(), "Range type has to be set. Currently null");
	
	// Any range type other than above, including below or a misspelled value, builds a below
	// query.
	if (searchCriterion.getRangeType().equals(SearchCriterion.RANGE_ABOVE)){
		q = qb.range().onField(searchCriterion.getColumnName()).above(searchCriterion.getValue()).createQuery();
	}
	else {
		q = qb.range().onField(searchCriterion.getColumnName()).below(searchCriterion.getValue()).createQuery();
	}
	
	return q ;
}

private Query getWildCardQuery(SearchCriterion searchCriterion, QueryBuilder qb) {
	return qb.keyword().wildcard().onField(searchCriterion.getColumnName()).matching(searchCriterion.getValue()).createQuery();
	
}

private Query getMatchingQuery(SearchCriterion searchCriterion, QueryBuilder qb) {
	// The field name is split on single spaces, so "name description" matches the value against
	// both fields.
	return qb.keyword().onFields(searchCriterion.getColumnName().split(" ")).matching(searchCriterion.getValue()).createQuery();
}
}
