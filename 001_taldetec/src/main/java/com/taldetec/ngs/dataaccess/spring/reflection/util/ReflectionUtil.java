/*
 * Reads JPA and Hibernate annotations on entity getters by reflection to map column names to
 * getter methods. It then builds entity instances from a JDBC ResultSet or from a map of string
 * values by calling the setter that matches each getter. getColumnNames feeds getRowMapper and
 * populateClassObject, while getEncryptedColumnNames and getPrimeryId pick the columns whose
 * values getValues gathers into an array, encrypting the first group with PasswordUtils. A setter
 * is found by replacing the text up to and including get with set and comparing names ignoring
 * case.
 */
package com.taldetec.ngs.dataaccess.spring.reflection.util;

import com.taldetec.ngs.dataaccess.spring.util.PasswordUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.annotations.Formula;
import org.hibernate.annotations.Type;
import org.hibernate.search.annotations.Indexed;
import org.springframework.jdbc.core.RowMapper;

public abstract class ReflectionUtil {

    private static Log logger = LogFactory.getLog(ReflectionUtil.class);

    /**
     * This method will return name of table associated with the class.
     *
     * @param clazz
     * @return tableName
     */

    public static String getTableName(Class clazz) throws IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        String tableName = null;
        // The class must carry @Table; otherwise getAnnotation returns null and the next line
        // throws NullPointerException.
        Annotation annotation = clazz.getAnnotation(Table.class);

        // The table name is read by scanning the annotation type's public methods for one called
        // name and invoking it on the annotation instance.
        Method[] ms = annotation.annotationType().getMethods();

        for (Method m : ms) {
            if (m.getName().equalsIgnoreCase("name")) {
                tableName = (m.invoke(annotation) == null) ? null : m.invoke(annotation).toString();
            }
        }
        return tableName;
    }


    /**
     * This method will check whether entity is indexable or not.
     *
     * @param clazz
     * @return boolean
     */

    public static boolean isIndexable(Class clazz) {
        Annotation annotation = clazz.getAnnotation(Indexed.class);

        if (annotation != null)
            return true;
        else
            return false;
    }

    /**
     * This method will return Map <columnname,Method> of entity.
     *
     * @param clazz
     * @return columnNames
     */

    public static Map<String, Method> getEncryptedColumnNames(Class clazz) throws IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        // A column qualifies only with both @Column and Hibernate @Type, and a column named
        // PASSWORD in any case is left out; a HashMap is used, so iteration order is unspecified.
        Map<String, Method> columnNames = null;
        Method[] methods = clazz.getMethods();

        if (methods != null) {
            columnNames = new HashMap<String, Method>();
            for (Method method : methods) {
                String columnName = getEncryiptedColumnName(method, false);

                if (columnName != null) {
                    // If two getters declare the same column name, the one reached later replaces
                    // the earlier entry.
                    columnNames.put(columnName, method);
                }
            }
        }

        return columnNames;
    }

    /**
     * This method will return Map <columnname,Method> of entity.
     *
     * @param clazz
     * @return columnNames
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public static Map<String, Method> getColumnNames(Class clazz) throws IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        Map<String, Method> columnNames = null;
        Method[] methods = clazz.getMethods();

        if (methods != null) {
            // LinkedHashMap keeps columns in the order getMethods reports them, which the JVM does
            // not promise to be declaration order.
            columnNames = new LinkedHashMap<String, Method>();
            for (Method method : methods) {
                String columnName = getColumnName(method);
                if (columnName != null) {
                    columnNames.put(columnName, method);
                }
            }
        }

        return columnNames;
    }

    /**
     * @param clazz
     * @return primeryId as Map<columnName,Method>
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */

    public static Map<String, Method> getPrimeryId(Class clazz) throws IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        // Stays null rather than empty when no getter has both @Column and @Id, so callers must
        // check for null.
        Map<String, Method> primeryId = null;
        Method[] methods = clazz.getMethods();

        if (methods != null) {
            for (Method method : methods) {
                String id = getEncryiptedColumnName(method, true);

                if (id != null) {
                    if (primeryId == null) {
                        primeryId = new HashMap<String, Method>();
                    }
                    primeryId.put(id, method);
                }
            }
        }

        return primeryId;
    }


    /**
     * This method will return respective column name of method.
     *
     * @param method
     * @param isPrimeryId
     * @return columnName
     */

    public static String getEncryiptedColumnName(Method method, boolean isPrimeryId) throws IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        String columnName = null;

        Annotation annotation = method.getAnnotation(Column.class);
        Annotation a1 = null;
        // The second annotation decides selection: @Id for the primary-key lookup, Hibernate @Type
        // for encrypted columns.
        if (isPrimeryId) {
            a1 = method.getAnnotation(Id.class);
        } else {
            a1 = method.getAnnotation(Type.class);
        }

        if (annotation != null && a1 != null) {
            Method[] ms = annotation.annotationType().getMethods();

            for (Method m : ms) {
                if (m.getName().equalsIgnoreCase("name")) {
                    if (isPrimeryId) {
                        columnName = m.invoke(annotation) == null ? null : m.invoke(annotation).toString();
                    } else {
                        // Outside the primary-key case, a column named PASSWORD, compared ignoring
                        // case, comes back as null and is therefore excluded.
                        columnName = m.invoke(annotation) == null ? null :
                                m.invoke(annotation).toString().equalsIgnoreCase("PASSWORD") ? null : m.invoke(annotation).toString();
                    }
                }
            }
        }
        return columnName;
    }

    /**
     * @param method
     * @return
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public static String getColumnName(Method method) throws IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        String columnName = null;

        Annotation annotation = method.getAnnotation(Column.class);
        Annotation formulaAnnotation = method.getAnnotation(Formula.class);
        // Getters marked @Formula are skipped because their value comes from an SQL expression
        // rather than a stored column.
        if (annotation != null && formulaAnnotation == null) {
            Method[] ms = annotation.annotationType().getMethods();

            for (Method m : ms) {
                if (m.getName().equalsIgnoreCase("name")) {

                    columnName = m.invoke(annotation) == null ? null : m.invoke(annotation).toString();

                }
            }
        }
        return columnName;
    }

    /**
     * This method will return RowMapper.
     *
     * @param T
     * @param Class
     * @param columnNames
     * @return rowmapper
     */


    public static <T> RowMapper getRowMapper(final Class clazz, final Map<String, Method> columnNames) {

        // Each mapRow call creates a fresh instance through the no-argument constructor and fills
        // it column by column.
        RowMapper<T> rowMapper = new RowMapper<T>() {


            @Override
            public T mapRow(ResultSet rs, int lineNum) throws SQLException {
                T c = null;
                try {
                    c = (T) clazz.newInstance();

                    Set<String> colNames = columnNames.keySet();


                    for (String col : colNames) {


                        String methodName = columnNames.get(col).getName();

                        // Everything after the first get becomes the property part: getVersionName
                        // gives VersionName, then setVersionName. For isActive, indexOf returns
                        // -1, the substring starts at index 2, and the result is setActive.
                        methodName = methodName.substring(methodName.indexOf("get") + 3, methodName.length());

                        methodName = "set" + methodName;
                        try {

                            Method[] methods = c.getClass().getMethods();

                            if (methods != null) {
                                for (Method method : methods) {
                                    // Names match ignoring case and the loop does not break, so
                                    // every method with that name is invoked with the same column
                                    // value.
                                    if (method.getName().equalsIgnoreCase(methodName)) {
                                        // Numeric JDBC values are converted to a Long, Integer or
                                        // Double setter type. Any other type that does not fit the
                                        // setter raises IllegalArgumentException, which is logged,
                                        // and that column is skipped.
                                        method.invoke(c, convertJdbcValue(rs.getObject(col), method.getParameterTypes()));

                                    }
                                }
                            }

                        } catch (IllegalArgumentException e) {
                            logger.error(e.getMessage(), e);
                        } catch (InvocationTargetException e) {
                            // A setter that throws is logged and the remaining columns are still
                            // mapped.
                            logger.error(e.getMessage(), e);
                        }
                    }
                } catch (InstantiationException e) {
                    logger.error(e.getMessage(), e);
                } catch (IllegalAccessException e) {
                    // An IllegalAccessException from a setter is not caught inside the column
                    // loop, so it lands here, stops mapping and the partly filled object is
                    // returned.
                    logger.error(e.getMessage(), e);
                }

                // Null when instantiation fails, since both failure cases are only logged.
                return c;

            }

        };
        return rowMapper;
    }

    public static <T> T populateClassObject(final Class clazz, Map<String, String> rowValues, final Map<String, Method> columnNames)
            throws IllegalArgumentException,
            InvocationTargetException {
        T c = null;
        try {
            c = (T) clazz.newInstance();
            Set<String> colNames = columnNames.keySet();
            for (String col : colNames) {
                String methodName = columnNames.get(col).getName();


                methodName = methodName.substring(methodName.indexOf("get") + 3, methodName.length());

                methodName = "set" + methodName;
                try {

                    Method[] methods = c.getClass().getMethods();

                    if (methods != null) {
                        for (Method method : methods) {
                            if (method.getName().equalsIgnoreCase(methodName)) {
                                Object value = null;
                                java.lang.reflect.Type[] types = method.getParameterTypes();
                                if (types != null && types.length > 0) {
                                    java.lang.reflect.Type type = null;
                                    type = types[0];
                                    String val = rowValues.get(col);

                                    // Blank text and the markers \N and N, in any case, are
                                    // treated as absent, so the setter gets null. A primitive
                                    // setter then raises IllegalArgumentException, which is
                                    // logged.
                                    if (val != null && !val.trim().isEmpty() && !val.trim().equals("\\N") && !val.trim().equalsIgnoreCase("N")) {
                                        // Non-numeric text for a numeric setter throws
                                        // NumberFormatException, a subclass of
                                        // IllegalArgumentException, so it is logged and that
                                        // column is skipped.
                                        value = convertToObjectOnBasisOfType(type, val);
                                    }
                                }
                                method.invoke(c, value);
                                // Only the first matching setter is invoked here, unlike the row
                                // mapper, which calls every match.
                                break;
                            }
                        }
                    }

                } catch (IllegalArgumentException e) {
                    logger.error(e.getMessage(), e);
                } catch (InvocationTargetException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        } catch (InstantiationException e) {
            logger.error(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            logger.error(e.getMessage(), e);
        }

        return c;
    }


    public static Object convertToObjectOnBasisOfType(java.lang.reflect.Type type, String value) {
        Object ob = null;
        // Types are compared by exact class. Primitive int, long and boolean share their wrapper
        // branches, and any other unlisted type falls through to the last branch and gets null.
        if (type.equals(String.class)) {
            ob = value;
        } else if (type.equals(Integer.class) || type.equals(int.class)) {
            ob = Integer.parseInt(value);
        } else if (type.equals(Long.class) || type.equals(long.class)) {
            ob = Long.parseLong(value);
        } else if (type.equals(Boolean.class) || type.equals(boolean.class)) {
            // Only lowercase true or false are parsed. Any other text is true only when it is
            // exactly 1, so TRUE or yes give false.
            if (value.equals("true") || value.equals("false")) {
                ob = Boolean.parseBoolean(value);
            } else {
                ob = "1".equals(value);
            }
        } else if (type.equals(Date.class)) {
            // HH is the 24-hour field, so 12 is noon and 00 is midnight.
            ob = convertToDate(value, "yyyy-MM-dd HH:mm:ss");
        } else if (type.equals(Double.class)) {
            ob = Double.valueOf(value);
        } else {
            System.out.println(type.toString() + "type not defined yet.");
        }
        return ob;
    }

    public static Date convertToDate(String dateStr, String pattern) {
        // A new SimpleDateFormat per call keeps this non-thread-safe formatter from being shared
        // between threads. Parsing stays lenient, so a month of 13 rolls over into January of the
        // next year instead of failing.
        SimpleDateFormat simDateFormat = new SimpleDateFormat(pattern);
        if (dateStr != null && !dateStr.trim().isEmpty()) {
            try {
                // parse reads only the leading text that fits the pattern, so trailing characters
                // are ignored.
                return simDateFormat.parse(dateStr);
            } catch (ParseException e) {
                // Unparseable text is logged and yields null, the same result as null or blank
                // input.
                logger.error(e, e);
            }
        }
        return null;
    }

    private static Object convertJdbcValue(Object value, Class<?>[] types) {
        // Only Number values bound for a single-parameter setter are converted. Narrowing follows
        // Number's rules, so a BigDecimal 2.9 becomes 2 for an Integer setter.
        if (value instanceof Number && types != null && types.length == 1) {
            Number n = (Number) value;
            Class<?> t = types[0];
            if (t.equals(Long.class) || t.equals(long.class)) {
                return n.longValue();
            } else if (t.equals(Integer.class) || t.equals(int.class)) {
                return n.intValue();
            } else if (t.equals(Double.class) || t.equals(double.class)) {
                return n.doubleValue();
            }
        }
        // Non-numeric values, and numbers aimed at other setter types, pass through unchanged.
        return value;
    }

    /**
     * This method will return Object [] of respective entity.
     *
     * @param Object
     * @param String []   encryptableCol
     * @param String []   primeryCol
     * @param columnNames as Map<String,Method>
     * @return values
     */

    public static Object[] getValues(Object object, String[] encryptableCol, String[] primeryCol,
                                     Map<String, Method> columnNames, PasswordUtils passwordUtils) {
        Object[] values = null;
        // Both arrays must be non-empty, otherwise null is returned. Encrypted values come first
        // and key values after, so two encrypted columns and one key give length 3 with the key at
        // index 2.
        if (encryptableCol != null && encryptableCol.length > 0 && primeryCol != null && primeryCol.length > 0) {
            values = new Object[encryptableCol.length + primeryCol.length];


            int i = 0;

            for (String column : encryptableCol) {

                // Every name must be a key of columnNames; an unknown name gives a null method,
                // and the resulting NullPointerException is not among the caught types.
                Method method = columnNames.get(column);

                try {
                    String value = null;
                    if (method.invoke(object) != null) {
                        value = method.invoke(object).toString();
                    }
                    // Null, empty or whitespace-only values are stored as null instead of being
                    // encrypted.
                    if (value == null || value.trim().equals("")) {
                        values[i] = null;
                    } else {
                        values[i] = passwordUtils.encrypt(value);

                    }

                } catch (IllegalArgumentException e) {
                    logger.error(e.getMessage(), e);

                } catch (IllegalAccessException e) {
                    logger.error(e.getMessage(), e);

                } catch (InvocationTargetException e) {
                    logger.error(e.getMessage(), e);
                } finally {
                    // Incrementing in finally keeps each slot aligned with its column even when
                    // the getter fails, leaving that slot null.
                    i++;
                }
            }
            for (String column : primeryCol) {
                Method method = columnNames.get(column);

                try {

                    // Key values are stored as the getter returns them, with no encryption or
                    // conversion.
                    values[i] = method.invoke(object);
                    i++;

                } catch (IllegalArgumentException e) {
                    logger.error(e.getMessage(), e);
                    // Each catch still advances the index, so a failing key getter leaves its slot
                    // null without shifting later keys.
                    i++;
                } catch (IllegalAccessException e) {
                    logger.error(e.getMessage(), e);
                    i++;
                } catch (InvocationTargetException e) {
                    logger.error(e.getMessage(), e);
                    i++;
                }
            }
        }
        return values;

    }

    public static void main(String[] s) {
        try {
            System.out.println(convertToDate("2012-06-07 10:26:05", "yyyy-MM-dd hh:mm:ss"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
