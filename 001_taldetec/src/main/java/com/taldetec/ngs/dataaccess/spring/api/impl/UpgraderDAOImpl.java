/*
 * Runs raw JDBC through the JdbcTemplate of JdbcDaoSupport for data-upgrade work: mapped selects,
 * single and batched updates, batched INSERT IGNORE from id lists or column-value maps, and
 * generation of UPDATE statements that re-encrypt stored values. The map-based batch methods build
 * one parameterized statement from the first element's columns and bind every element against that
 * column order, so all elements must share one shape. getUpdateQuery only returns statement
 * strings and executes nothing. A DataSource must be set on the JdbcDaoSupport base before any
 * call.
 */
package com.taldetec.ngs.dataaccess.spring.api.impl;

import com.taldetec.ngs.dataaccess.spring.api.UpgraderDAO;
import com.taldetec.ngs.dataaccess.spring.util.PasswordUtils;
import com.taldetec.ngs.mgc.util.EncryptDecryptUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jasypt.hibernate4.encryptor.HibernatePBEStringEncryptor;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class UpgraderDAOImpl<T> extends JdbcDaoSupport implements UpgraderDAO {
	private static Log logger = LogFactory.getLog(UpgraderDAO.class);
	
	private String next;

	/**
	 * Returns one element per selected row, each produced by rowMapper.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<T> getList(String selectQuery, RowMapper rowMapper, Class entityType) throws Exception {
		Validate.notNull(selectQuery, "select query string cannot be null");
		Validate.notNull(rowMapper, "array of values cannot be null");

		List<T> result = null;
		result = getJdbcTemplate().query(selectQuery, rowMapper);

		return result;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void update(String updateQueryString, Object[] values, Class entityType) throws Exception {
		Validate.notNull(updateQueryString, "update query string cannot be null");
		Validate.notNull(values, "array of values cannot be null");

		getJdbcTemplate().update(updateQueryString, values);
	}

	@SuppressWarnings({ "rawtypes" })
	@Override
	public void insert(final List ids, String tableName, String primeryIdField) throws Exception {
		// INSERT IGNORE skips rows that would break a unique key, so ids already present are left
		// alone. For example, ids [5, 7] with table T and field ID run INSERT IGNORE INTO T (ID)
		// VALUES (?) twice, binding "5" and then "7".
		String sql = "INSERT IGNORE INTO " + tableName + " " + "(" + primeryIdField + ") " + "VALUES (?)";

		getJdbcTemplate().batchUpdate(sql, new BatchPreparedStatementSetter() {
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				String id = ids.get(i).toString();
				ps.setString(1, id);
			}

			public int getBatchSize() {
				return ids.size();
			}
		});
	}

	@Override
	public void insert(String[] sqls) throws Exception {
		// Each string is a complete statement, and all of them are sent as one JDBC batch without
		// parameters.
		getJdbcTemplate().batchUpdate(sqls);

	}

	/**
	 * colValues == Map(COlNAME,VALUE)
	 * 
	 * Map(COlNAME,VALUE), Map(COlNAME,VALUE), Map(COlNAME,VALUE),
	 * Map(COlNAME,VALUE), Map(COlNAME,VALUE)
	 *
	 * @param colValues
	 * @param tableName
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked" })
	@Override
	public void insert(final List colValues, String tableName) throws Exception {
		String sql = "INSERT IGNORE INTO " + tableName + " (";
		String endSql = ") ";
		String values = " VALUES (";
		String endValues = ")";

		// A null or empty list does nothing. Column order comes from the first map's key set; for
		// example, keys [A, B] give INSERT IGNORE INTO T (A,B)  VALUES (?,?).
		if ((colValues != null) && (!colValues.isEmpty())) {
			Map<String, String> colParam = (Map<String, String>) colValues.get(0);
			final List<String> keys = new ArrayList<String>(colParam.keySet());
			if (keys != null && !keys.isEmpty()) {
				int i = 0;
				int size = keys.size();
				for (String key : keys) {
					sql += key;
					values += "?";

					if (i != size - 1) {
						sql += ",";
						values += ",";
					}

					i++;
				}

				sql += endSql;
				values += endValues;
				sql += values;
				logger.info("SQL to init insert : \n" + sql + "\n\n");

			}
			getJdbcTemplate().batchUpdate(sql, new BatchPreparedStatementSetter() {
				public void setValues(PreparedStatement ps, int i) throws SQLException {
					// Each map is read by the first map's keys in that order, so a missing key
					// binds null and any extra keys are ignored.
					Map<String, String> colParam = (Map<String, String>) colValues.get(i);
					for (int j = 0; j < keys.size(); j++) {
						String key = keys.get(j);
						ps.setString(j + 1, colParam.get(key));
					}
				}

				public int getBatchSize() {
					return colValues.size();
				}
			});
		}

	}

	@Override
	public void update(String[] sqls) {
		getJdbcTemplate().batchUpdate(sqls);

	}

	@Override
	public void update(final List colValues, String tableName, String primaryKey) throws Exception {
		// Each list element maps a primary-key value to a column-to-value map. For example,
		// {42={NAME=x, AGE=3}} on table T with key ID, iterating NAME before AGE, gives UPDATE T
		// SET NAME= ? ,AGE= ? WHERE ID = ?, bound as x, 3, 42.
		List<String> columnValues = null;
		String sql = "UPDATE " + tableName + " SET ";
		String columnName = "";
		int count = 0;
		// The column list is built from the first value map only
		colValuesLoop: for (Object totalcolumnsObj : colValues) {
			Map<String, Map<String, String>> totalcolumns = (Map<String, Map<String, String>>) totalcolumnsObj;
			for (Iterator iterator = totalcolumns.values().iterator(); iterator.hasNext();) {
				Map<String, String> valuesMap = (Map<String, String>) iterator.next();
				if (count != 0) {
					break colValuesLoop;
				}
				count++;
				Set<String> keys = valuesMap.keySet();
				for (String key : keys) {
					if (!columnName.trim().isEmpty()) {
						columnName += ",";
					}
					columnName += key + "= ? ";
				}
			}
		}

		sql += columnName;
		sql += "WHERE " + primaryKey + " = ?";

		logger.info("SQL to init insert : \n" + sql + "\n\n");

		getJdbcTemplate().batchUpdate(sql, new BatchPreparedStatementSetter() {
			public void setValues(PreparedStatement ps, int i) throws SQLException {

				System.out.println("colValues :" + colValues);

				{
					Object totalcolumnsObj = colValues.get(i);
					Map<String, Map<String, String>> totalcolumns = (Map<String, Map<String, String>>) totalcolumnsObj;
					Set<String> keySet = totalcolumns.keySet();
					System.out.println("keySet :" + keySet);
					for (String key : keySet) {
						// Values are bound in the inner map's iteration order, so every value map
						// must iterate its columns in the same order as the map the column list
						// came from. The outer key then fills the final WHERE marker.
						int counter = 1;
						Map<String, String> valueMap = totalcolumns.get(key);
						System.out.println("valueMap :" + valueMap);
						Collection<String> values = valueMap.values();
						for (String value : values) {
							ps.setString(counter, value);
							counter++;
						}
						ps.setString(counter, key);
						counter++;
					}
				}
			}

			public int getBatchSize() {
				System.out.println("colValues.size() :" + colValues.size());
				return colValues.size();
			}
		});
	}

	@Override
	public List<String> getUpdateQuery(String selectQuery, final String tableName,
			final HibernatePBEStringEncryptor hibernateStringEncryptor, final PasswordUtils passwordUtils)
			throws Exception {
		Validate.notNull(selectQuery, "select query string cannot be null");
		Validate.notNull(hibernateStringEncryptor, "hibernateStringEncryptor cannot be null");

		List<String> result = null;

		result = getJdbcTemplate().query(selectQuery, new ResultSetExtractor<List<String>>() {

			@Override
			public List<String> extractData(ResultSet rs) throws SQLException, DataAccessException {

				List<String> list = new ArrayList<String>();
				int index = 1;

				int columnsize = rs.getMetaData().getColumnCount();
				List<String> colNames = new ArrayList<String>(columnsize);
				boolean isAuditTable = false;

				// For audit tables the second column joins the first in the WHERE clause, so rows
				// are matched on both.
				if (tableName.endsWith("_AUD")) {
					isAuditTable = true;
				}

				while (rs.next()) {
					// The first row holds the column names
					if (index == 1) {
						for (int i = 0; i < columnsize; i++) {
							colNames.add(rs.getString(i + 1));
						}
						index++;
					} else {
						StringBuilder strBuilder = new StringBuilder();
						strBuilder.append(String.format("UPDATE %s SET ", tableName));
						String whereClause = "";

						for (int i = 0; i < columnsize; i++) {
							String columnName = colNames.get(i);
							String value = rs.getString(i + 1);

							// The first column becomes the WHERE key and is copied as read,
							// without decryption.
							if (i == 0) {
								whereClause += String.format(" WHERE %s = '%s' ", columnName, value);

							} else if (isAuditTable && i == 1) {
								whereClause += String.format(" AND %s = '%s' ", columnName, value);
							} else {
								// Non-empty values are decrypted with the Jasypt encryptor. Only
								// the temporary password columns of the user and credential tables
								// are then encrypted again with their own scheme; every other
								// column is written back in decrypted form.
								if(value!=null && !value.isEmpty() ){
									value = hibernateStringEncryptor.decrypt(value);
									if (tableName.equals("MG_GRUSER") || tableName.equals("MG_GRUSER_AUD")) {
										if (columnName.equalsIgnoreCase("PASSWORD_TEMP")) {
											value = passwordUtils.encrypt(value);
										}
									} else if ((tableName.equals("MG_LTCREDENTIAL") || tableName.equals("MG_LTCREDENTIAL_AUD")) && (columnName.equalsIgnoreCase("LTPASSWORD_TEMP"))){ 
										value = EncryptDecryptUtil.encryptString(value);
									}
									// Each backslash is doubled and a literal backslash is inserted
									// before each quote, so O'Brien becomes O\'Brien inside the
									// quoted literal.
									value = value.replace("\\", "\\\\").replace("'", "\\'");
									strBuilder.append(String.format(" %s = '%s' ", colNames.get(i), value));
								} else {
									value = null;
									// A null or empty stored value is written as SQL null.
									strBuilder.append(String.format(" %s = null ", colNames.get(i)));
								}
								// No comma follows the last column. For example, columns ID, A, B
								// holding 1, a value that decrypts to x, and empty yield UPDATE T
								// SET  A = 'x' , B = null  WHERE ID = '1' .
								if (i != columnsize - 1) {
									strBuilder.append(",");
								}

							}
						}
						strBuilder.append(whereClause);
						list.add(strBuilder.toString());
					}
				}
				return list;
			}
		});
		return result;
	}

}
