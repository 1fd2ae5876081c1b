package com.taldetec.ngs.dataaccess.spring.util;

/**
 * IRSortField class names a column to sort search results by and the sort type; "DESC" sorts
 * descending, anything else ascending.
 */
public class IRSortField {

	private String columnName;

	private String sortType;

	public IRSortField(String columnName, String sortType) {
		this.columnName = columnName;
		this.sortType = sortType;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getSortType() {
		return sortType;
	}
}
