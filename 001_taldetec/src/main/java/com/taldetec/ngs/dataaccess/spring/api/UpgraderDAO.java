/*
 * Declares the data-access contract for upgrade work: reading rows through a Spring RowMapper,
 * running insert and update statements given as strings, arrays or lists of maps keyed by table,
 * and producing update statements for a table, with a Jasypt Hibernate encryptor and password
 * utilities supplied by the caller.
 */
package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.spring.util.PasswordUtils;

import java.util.List;
import java.util.Map;

import org.jasypt.hibernate4.encryptor.HibernatePBEStringEncryptor;
import org.springframework.jdbc.core.RowMapper;

public interface UpgraderDAO<T> {

	<T> List<T> getList(String query, RowMapper<T> rowMapper, Class clazz) throws Exception;

	<T> void update(String query, Object[] params, Class clazz) throws Exception;

	<T> void insert(List<String> query, String tablename, String key) throws Exception;
	
	// insert rows into table
	void insert(String[] query) throws Exception;
	
	void insert(List<Map<String,String>> queryList, String tableName) throws Exception;
	
	void update(List<Map<String,Map<String,String>>> queryList, String tableName,String tablePK) throws Exception;
	
	/**
	 * Unlike the other methods, this update declares no checked exception, so callers are not
	 * forced to catch one.
	 */
	void update(String[] query);

	List<String> getUpdateQuery(String table, String key, HibernatePBEStringEncryptor strongEncryptor, PasswordUtils passwordUtils) throws Exception;

	
}
