package com.taldetec.ngs.dataaccess.spring.util;

/**
 * Search class is the search request type taken by GenericDAOImpl.getAliasedKey(String, Criteria, Search).
 */
public class Search {
}
