/*
 * Carries one condition for a full-text search: a type (matching, range or wildcard), a field
 * name, a value, how it joins the conditions before it (must or should) and, for range conditions,
 * whether to search above or below the value. The query builder compares these fields only against
 * the string constants declared here.
 */
package com.taldetec.ngs.dataaccess.spring.util;

public class SearchCriterion {

    public static final String MATCHING_TYPE = "matching";
    public static final String RANGE_TYPE = "range";
    public static final String WILDCARD_TYPE = "wildcard";
    
    public static final String BOOL_MUST_TYPE = "must";
    public static final String BOOL_SHOULD_TYPE = "should";
    
    public static final String RANGE_BELOW = "below";
    public static final String RANGE_ABOVE = "above";
    
    private String type;
    private Object value;
    /**
     * For matching criteria several field names can be given, separated by single spaces.
     */
    private String columnName;
    private String booleanType;
    private String rangeType;
    
    /**
     * booleanType is stored as given, including null, while the no-argument constructor defaults
     * it to must.
     */
    public SearchCriterion(String type, Object value, String columnName, String booleanType, String rangeType) {
        super();
        this.type = type;
        this.value = value;
        this.columnName = columnName;
        this.booleanType = booleanType;
        this.rangeType = rangeType;
    }
    
    public SearchCriterion() {
        //booleanType is must by default
        this.booleanType = BOOL_MUST_TYPE;
    }
    
    public String getRangeType() {
        return rangeType;
    }
    
    public void setRangeType(String rangeType) {
        this.rangeType = rangeType;
    }
    
    public String getType() {
        return type;
    }



    public void setType(String type) {
        this.type = type;
    }



    public Object getValue() {
        return value;
    }



    public void setValue(Object value) {
        this.value = value;
    }



    public String getColumnName() {
        return columnName;
    }



    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }



    public String getBooleanType() {
        return booleanType;
    }



    public void setBooleanType(String booleanType) {
        this.booleanType = booleanType;
    }
}
