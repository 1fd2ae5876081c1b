package com.taldetec.ngs.decisionsupport;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
	Filters are collections of logically and mathematically combined expressions, designed to refine
	a list of candidate variants.
*/
public class Filter implements Serializable {
	public static enum TYPE { experimental, biological };

	public static enum FilterType { Undefined, SingleSelectFilter, DynamicMultipleSelectFilter, RangeFilter,
		FixedLowRangeFilter, LogicalFilterGroup, NumericLowThresholdFilter, NumericHighThresholdFilter,}

	public static enum MultipleValueSelectionFilterOption {Nonapplicable, Include, Exclude, Configured}

	private static final long serialVersionUID = -5733903413543184675L;
	private static final String FILTERDB = "Variome";
	private static final String FILTERTABLE = "Filter";
	private static final String DEFAULT_FILTER = "Default Filter";

	private String name;
	private boolean enabled = true;
	private TYPE type = TYPE.experimental;
	private Expression expression;
	private HashMap<String, Object> attributes = new HashMap<String, Object>();
	private MultipleValueSelectionFilterOption mvsoption = MultipleValueSelectionFilterOption.Nonapplicable;

	private transient Logger logger = Logger.getLogger(Filter.class);

	/**
	 Constructor
	 */
	public Filter() { }
	/**
	 Constructor

	 @param n the filter name
	 */
	public Filter(String n) {
		this.name = n;
	}

	/**
	 Set's the filter's name

	 @param n the name
	 */
	public void setName(String n) { name = n;	}

	/**
	 Returns the enabled/disabled state of this filter

	 @return true if enabled
	 */
	public boolean getEnabled() { return enabled;	}

	/**
	 Set's the enabled/disabled state.

	 @param b true if enabled
	 */
	public void setEnabled(boolean b) { enabled = b;	}

	/**
	 Returns the filter's name

	 @return the filter's name, else the expression's name, else a default name
	 */
	public String getName() {
		if ( name != null && !name.isEmpty() )
			return name;

		/* fall back to the expression's name if it has one */
		if ( this.expression != null )
		  {
		    String exprname = this.expression.getName();
		    if ( exprname != null && ! exprname.isEmpty() )
		      return exprname;
		  }

		return DEFAULT_FILTER;
  }


	private String nativeDBQuery = null;
	public void setNativeDBQuery( String queryString )
	{
	    this.nativeDBQuery = queryString;
	}


	/* When a native DB query is set, it takes precedence over the stored expression */
	public Expression getExpression()
	{
	  // Each call builds a new NativeQueryExpression, so enabling, value, key or gene model
	  // changes made through it are not kept on this filter.
	  if ( nativeDBQuery != null )
	    {
			System.out.println(">>> filter::getExpression ");
	      NativeQueryExpression expression = new NativeQueryExpression( nativeDBQuery,
					nativeDBQuery );
	      return (Expression) expression;
	    }
	  else
	    {
	      Expression e = this.expression;
	      return e;
	    }
	}

	/**
	 Sets the filter expression. Each filter may have only one expression (but this expression
	 may contain other expressions)

	 @param e the expression
	 */
	public void setExpression(Expression e) { expression = e;	}

	/**
		Set a filter attribute, e.g. to specify a filter report, or a permission group.

		@param key
			the key
		@param value
			the value
	*/
	public void setAttribute(String key, Object value) {
		if (key != null) {
			// Keys are trimmed, and null or blank keys are ignored. Null values are stored.
			key = key.trim();
			if (key.length() > 0) {
				attributes.put(key, value);
			}
		}
	}

	/**
		Get a filter attribute, return null if attribute isn't set

		@param key
			the key
		@return
			the value
	*/
	public Object getAttribute(String key) {
		Object value = null;

		if (key != null) {
			// Trimmed the same way as in setAttribute, so " a " finds "a".
			key = key.trim();
			value = attributes.get(key);
		}
		return value;
	}

	/**
	 Returns all attributes

	 @return hash map containing all attributes
	 */
	public HashMap<String, Object> getAttributes() {
		// Returns the live map, so callers' changes alter this filter.
		return attributes;
	}

	/**
	 Returns the filter's type

	 @return the type
	 */
	public TYPE getType() {
		return type;
	}

	/**
	 Sets the filter's type

	 @param type the type
	 */
	public void setType(TYPE type) {
		this.type = type;
	}

	/**
	 Saves the filter into the Mongo DB

	 @throws Exception passes up on a serialization error
	 */
	public void save() throws Exception {
		DBCollection dbTable = DBUtil.getDBCollection(FILTERDB, FILTERTABLE);
		BasicDBObject o = new BasicDBObject();

		// The key is the raw name field, not the getName() fallback. Saving under an existing name
		// replaces that document.
		o.put("_id", name);
		o.put("filter", serialize());
		dbTable.save(o);
	}

	/**
	 Deletes this filter from the Mongo DB

	 @throws Exception passes up on Mongo DB error
	 */
	public void delete() throws Exception {
		DBCollection dbTable = DBUtil.getDBCollection(FILTERDB, FILTERTABLE);
		BasicDBObject o = new BasicDBObject();

		o.put("_id", name);
		dbTable.remove(o);
	}

	/**
	 * Recursive check of the grouping rules. groupAnd means we are inside a group and isAnd is the
	 * operator that group must use. Null and unknown expression types are never constrained.
	 */
	private boolean isConstrained(Expression expr, boolean groupAnd, boolean isAnd) {
		boolean constrained = false;

		if (expr != null) {
			if (expr instanceof SimpleExpression) {
				if (groupAnd || expr.getGroup()) {
					constrained = true;
				}
			} else if (expr instanceof LogicalExpression) {
				LogicalExpression logical = (LogicalExpression)expr;

				// At a top-level group the group's own operator is not checked. A logical left
				// child fixes the operator that every nested level on both sides must repeat. Two
				// simple children always pass, while a simple left with a logical right fails.
				if (logical.getGroup() && !groupAnd) {
					if (logical.getLeft() instanceof LogicalExpression) {
						LogicalExpression left = (LogicalExpression)logical.getLeft();
						boolean anded = left.getOp() == LogicalExpression.LogicalOperation.AND;
						constrained = isConstrained(left, true, anded) && isConstrained(logical.getRight(), true, anded); 
					} else if (logical.getLeft() instanceof SimpleExpression && logical.getRight() instanceof SimpleExpression) {
						constrained = true;
					}
				} else {
					// Inside a group, mixing operators fails. For example, (A AND B) AND C passes,
					// but (A AND B) OR C under an AND group does not.
					if (groupAnd) {
						if (isAnd && logical.getOp() == LogicalExpression.LogicalOperation.AND) {
							constrained = isConstrained(logical.getLeft(), true, isAnd) && isConstrained(logical.getRight(), true, isAnd);
						} else if (!isAnd && logical.getOp() == LogicalExpression.LogicalOperation.OR) {
							constrained = isConstrained(logical.getLeft(), true, isAnd) && isConstrained(logical.getRight(), true, isAnd);
						}
					} else {
						// Outside a group, only AND chains can be constrained, and each side must
						// be constrained by itself.
						if (logical.getOp() == LogicalExpression.LogicalOperation.AND) {
							constrained = isConstrained(logical.getLeft(), false, false) && isConstrained(logical.getRight(), false, false);
						}
					}
				}
			}
		}

		return constrained;
	}

	/**
		Returns true if this filter's expression is constrained, i.e. its expressions are grouped as required.

		@return
			true if the filter's expression is properly grouped
	*/
	public boolean isConstrained() {
		// Constraint is checked on getExpression(), so a set native query is judged as a
		// non-simple, non-logical expression and reports false.
		return isConstrained(getExpression(), false, false);
	}

	/**
	 Returns a list of available filters from the Mongo DB

	 @return the list of filters
	 @throws Exception passes up exceptions on serialization failure or Mongo DB error
	 */
	public static List<Filter> getFilters() throws Exception {
		List<Filter> lf = new ArrayList<Filter>();
		DBCollection dbTable = DBUtil.getDBCollection(FILTERDB, FILTERTABLE);
		// The document with _id "meta" is not a filter and is skipped.
		BasicDBObject notMeta = new BasicDBObject("_id", new BasicDBObject("$ne", "meta"));
		DBCursor cur = dbTable.find(notMeta).maxTime(30L,TimeUnit.MINUTES);

		while (cur.hasNext()) {
			DBObject o = cur.next();
			Filter f = new Filter();

			// Every other document must hold a "filter" field, or the call throws.
			f.deserialize(o.get("filter").toString());
			lf.add(f);
		}
		return lf;
	}

	/**
	 Returns a named filter from the Mongo DB

	 @param name the filter name
	 @return the filter that matches <tt>name</tt>, or null if none is found
	 @throws Exception passes up exceptions on serialization failure or Mongo DB error
	 */
	public static Filter getFilter(String name) throws Exception {
		DBCollection dbTable = DBUtil.getDBCollection(FILTERDB, FILTERTABLE);
		BasicDBObject query = new BasicDBObject("_id", name);
		DBCursor cur = dbTable.find(query).maxTime(30L,TimeUnit.MINUTES);

		// _id is unique, so at most one document matches.
		if (cur.hasNext()) {
			DBObject o = cur.next();
			Filter f = new Filter();

			f.deserialize(o.get("filter").toString());
			return f;
		}
		return null;
	}

	/**
	 Serializes this filter

	 @return the serialized string
	 @throws Exception passes up exceptions on serialization failure
	 */
	public String serialize() throws Exception {
		return DBUtil.serialize(this);
	}

	/**
	 Deserializes this filter from a serialized string

	 @param s the serialized string
	 @throws Exception passes up exceptions on de-serialization failure
	 */
	public void deserialize(String s) throws Exception {
		// name is copied through getName(), so a filter stored without a name comes back named
		// after its expression, or "Default Filter".
		Filter f = (Filter)DBUtil.deserialize(s, Filter.class);

		this.name = f.getName();
		this.expression = f.getExpression();
		this.enabled = f.getEnabled();
		this.attributes = f.getAttributes();
		this.type = f.getType();
		this.mvsoption = f.mvsoption;
		logger.warn("deserialized filter=" + f.toString());
	}

	/**
	 Enables the given expression in this filter

	 @param expName The name of the expression to be enabled
	 @param b true if enabled
	 */
	public void setEnabledForExpression(String expName, boolean b) {
		setEnabledForExpressionP(getExpression(), expName, b);
	}

	/**
	 * Updates every matching node, not just the first. The return value tells callers whether
	 * anything matched below.
	 */
	private boolean setEnabledForExpressionP(Expression root, String expName, boolean b) {
		boolean enabled = false;

		if (root != null) {
			if (expName.equalsIgnoreCase(root.getName())) {
				root.setEnabled(b);
				enabled = true;
			} else if (root instanceof SimpleExpression) {
				SimpleExpression se = (SimpleExpression)root;
				if (se.getKey() != null && expName.equalsIgnoreCase(se.getKey())) {
					root.setEnabled(b);
					enabled = true;
				}
			} else if (root instanceof LogicalExpression) {
        LogicalExpression le = (LogicalExpression)root;

				if (setEnabledForExpressionP(le.left, expName, b)) {
					enabled = true;
				}
				if (setEnabledForExpressionP(le.right, expName, b)) {
					enabled = true;
				}
				// A logical parent of a match is always enabled, even when b is false, so the
				// changed node stays reachable.
				if (enabled) {
					root.setEnabled(true);
				}
			}
		}
		return enabled;
	}

	/**
	 Return true if the given expression exists and is enabled

	 @param expName The name of the expression to be found
	 */
	public boolean getEnabledForExpression(String expName) {
		return (getEnabledForExpressionP(getExpression(), expName) > 0);
	}

	/**
	 * Returns 1 for found and enabled, -1 for found and disabled, and 0 for not found. The left
	 * subtree is searched first and the first match wins.
	 */
	private int getEnabledForExpressionP(Expression root, String expName) {
		if (root != null) {
			// A name match stops the search, so children of a matching logical node are never
			// visited.
			if (expName.equalsIgnoreCase(root.getName())) {
				return root.getEnabled() ? 1 : -1;
			} else if (root instanceof SimpleExpression) {
				SimpleExpression se = (SimpleExpression)root;

				if (se.getKey() != null && expName.equalsIgnoreCase(se.getKey())) {
					return root.getEnabled() ? 1 : -1;
				}
			} else if (root instanceof LogicalExpression) {
        LogicalExpression le = (LogicalExpression)root;
				int i;

				if ((i = getEnabledForExpressionP(le.left, expName)) != 0) {
					return i;
				} else {
					if ((i = getEnabledForExpressionP(le.right, expName)) != 0) {
						return i;
					}
				}
			}
		}
		return 0;
	}

	/**
		Sets all expression values for the given key

		@param key
			the key
		@param value
			the value to set
		**/
	public void setValueForKey(String key, Object value) {
		setValueForKeyP(getExpression(), key, value);
	}

	/**
	 * Converts string input to the expression's numeric type. For example, "5" as INTEGER becomes
	 * 5, and ["1.5","2"] as FLOAT becomes [1.5, 2.0].
	 */
	private Object getExpressionValue(ValueType valueType, Object value) {
		Object newValue = value;
		if (value != null) {
			// The text "null" in any case is kept as a String rather than parsed. Malformed
			// numbers throw NumberFormatException.
			if ((value instanceof String)  && !((String)value).equalsIgnoreCase("null")) {
				if (valueType == ValueType.INTEGER) {
					newValue = Integer.parseInt((String)value);
				} else if (valueType == ValueType.FLOAT) {
					newValue = Double.parseDouble((String)value);
				}
			} else if (value instanceof ArrayList) {
				ArrayList<String> arrayList = (ArrayList<String>)value;

				if (valueType == ValueType.INTEGER) {
					ArrayList<Integer> intArray = new ArrayList<Integer>();

					for (Object obj : arrayList) {
						intArray.add(Integer.parseInt((String)obj));
					}
					newValue = intArray;
				} else if (valueType == ValueType.FLOAT) {
					ArrayList<Double> doubleArray = new ArrayList<Double>();

					for(Object obj : arrayList) {
						doubleArray.add(Double.parseDouble((String)obj));
					}
					newValue = doubleArray;
				}
			}
		}
		return newValue;
	}

	/**
	 * Matches keys exactly and case-sensitively, unlike the enable lookups. The value is stored as
	 * given, without the type conversion that setExpressionForKey applies.
	 */
	private void setValueForKeyP(Expression root, String key, Object value) {
		if (root == null) {
			return;
		}
		if ((root instanceof LogicalExpression)) {
			LogicalExpression le = (LogicalExpression)root;

			setValueForKeyP(le.left, key, value);
			setValueForKeyP(le.right, key, value);
		} else if ((root instanceof SimpleExpression)) {
			SimpleExpression se = (SimpleExpression)root;
			if ((se.key != null) && (se.key.equals(key)))
				se.value = value;
		}
	}

	/**
		Set a key/op/value into the expression chain.

		@param key
			key to set
		@param op
			operation to set
		@param value
			value to set
	*/
	public void setExpressionForKey(String key, String op, Object value) {
		setExpressionForKey(getExpression(), key, op, value, false);
	}

	/**
		Set a key/op/value into the expression chain.

		@param key
			key to set
		@param op
			operation to set
		@param value
			value to set
	 @param includeMissing true or false
	*/
	public void setExpressionForKey(String key, String op, Object value, boolean includeMissing) {
		setExpressionForKey(getExpression(), key, op, value, includeMissing);
	}

	private void setExpressionForKey(Expression root, String key, String op, Object value, boolean includeMissing) {
		if (root == null) {
			return;
		}
		if ((root instanceof LogicalExpression)) {
			LogicalExpression le = (LogicalExpression)root;

			setExpressionForKey(le.left, key, op, value, includeMissing);
			setExpressionForKey(le.right, key, op, value, includeMissing);
		} else if ((root instanceof SimpleExpression)) {
			SimpleExpression se = (SimpleExpression)root;

			// Matches on key or expression name, and every matching simple node is updated.
			if (((se.key != null) && (se.key.equals(key))) || (root.getName().equals(key))) {
				// The op is upper-cased first, so "gt" works. An unknown op throws
				// IllegalArgumentException.
				se.op = SimpleExpression.SimpleOperation.valueOf(op.toUpperCase());
				se.value = getExpressionValue(se.type, value);
				se.includeMissing = includeMissing;
			}
		}
	}

	/**
		Generates a serialized string version of this filter

		@return the string filter information
	*/
	public String toString() {
		try {
			return DBUtil.serializeNoTypes(this);
		} catch (Exception e) {
			logger.error("Error serializing filter", e);
		}
		// Serialization errors are logged and give null rather than throwing.
		return null;
	}

	/**
	 Clones this filter into a new filter

	 @return the new filter (clone of the current one)
	 */
	public Filter clone() {
		Filter f = new Filter();

		f.setName(name);
		f.setEnabled(enabled);
		f.setType(type);
		if (attributes != null) {
			// Attribute values are shared with this filter. Only the map is new.
			for(String key : attributes.keySet()) {
				f.setAttribute(key,  attributes.get(key));
			}
		}
		// Uses getExpression(), so a native query becomes an ordinary stored expression in the
		// clone.
		Expression e = getExpression();
		if (e != null) {
			f.setExpression(e.clone());
		}
		return f;
	}

	/**
		When applying two filters, need to ensure expressions are nested.

		@param filter
			filter to add with this one in an "&" way.
		@return
			an "&" filter
	*/
	public Filter getCombinedFilter(Filter filter) {
		Filter combined = new Filter();

		if (filter != null && filter.getExpression() != null) {
			if (getExpression() == null) {
				combined.setExpression(filter.getExpression());
			} else {
				// Both sides are shared, not cloned. The result has no name, type or attributes,
				// so getName() falls back to the left expression's name.
				LogicalExpression le = new LogicalExpression();

				le.setOp(LogicalExpression.LogicalOperation.AND);
				le.setLeft(getExpression());
				le.setRight(filter.getExpression());
				le.setEnabled(true);
				combined.setExpression(le);
			}
		} else {
			// When the other filter has no expression, this same instance is returned, not a copy.
			combined = this;
		}
		return combined;
	}

	/**
		Determines if the annotation types in this filter's expression are included in the
		annotation sources listed in the given variome instance.

		@param v
			a variome instance for testing
		@return
			a list of annotation types not found in the variome (possibly an empty list)
		@throws Exception
			passes up exception
	*/
	public List<String> getUnmappedAnnotationSources(Variome v) throws Exception {
		List<String> unmapped = new ArrayList<String>();

		// Returns an empty list when there is no variome or no expression.
		if (v != null) {
			if (getExpression() != null) {
				List<AnnotationSource> vsources = v.getAnnotationSources();
				List<String> vlist = new ArrayList<String>();

				if (vsources != null && !vsources.isEmpty()) {
					for(AnnotationSource a : vsources) {
						vlist.add(a.getName());
					}
				}

				List<String> plugins = v.getAnnotationPluginNames();

				if (plugins != null && !plugins.isEmpty()) {
					vlist.addAll(plugins);
				}

				String [] fsources = getExpression().getAsNames();

				if (fsources != null && fsources.length > 0) {
					for(String s : fsources) {
						// skip the special gene model name
						if (!vlist.contains(s) && !s.equals(FilterConfig.getKeyValue("NAME_GENEMODEL"))) {
							unmapped.add(s);
						}
					}
				}
			}
		}
		return unmapped;
	}

	/**
	 Return the filter type for this filter

	 @return FilterType
	 */
	public FilterType getFilterType() {
		FilterType ft = FilterType.Undefined;

		// Reads the stored field, so a native query does not affect the result. Numeric types with
		// other operators stay Undefined.
		if (expression != null) {
			if (expression instanceof LogicalExpression) {
				ft = FilterType.LogicalFilterGroup;
			} else if (expression instanceof SimpleExpression) {
				SimpleExpression simple = (SimpleExpression)expression;

				if (simple.getType() == ValueType.DICTIONARY) {
					ft = FilterType.DynamicMultipleSelectFilter;
				} else if (simple.getType() == ValueType.ONTOLOGY) {
					ft = FilterType.DynamicMultipleSelectFilter;
				} else if (simple.getType() == ValueType.VARIANTDB) {
					ft = FilterType.SingleSelectFilter;
				} else if (simple.getType() == ValueType.INTEGER || simple.getType() == ValueType.FLOAT) {
					if (simple.getOp() == SimpleExpression.SimpleOperation.IN || simple.getOp() == SimpleExpression.SimpleOperation.NIN) {
						ft = FilterType.RangeFilter;
					} else if (simple.getOp() == SimpleExpression.SimpleOperation.GT || simple.getOp() == SimpleExpression.SimpleOperation.GE) {
						ft = FilterType.NumericHighThresholdFilter;
					} else if (simple.getOp() == SimpleExpression.SimpleOperation.LT || simple.getOp() == SimpleExpression.SimpleOperation.LE) {
						ft = FilterType.NumericLowThresholdFilter;
					}
				}
			}
		}
		return ft;
	}

	/**
	 Return the expression's MultipleValueSelectionFilterOption for the Multiple Value Selection Filters
	 @return MultipleValueSelectionFilterOption
	 */
	public MultipleValueSelectionFilterOption getMultipleValueSelectionFilterOption() {
		// This getter also writes: a dictionary expression with in/not-in options defaults to
		// Include, and any other simple expression resets to Nonapplicable. Non-simple expressions
		// return the stored value unchanged.
		if (expression != null && (expression instanceof SimpleExpression)) {
			SimpleExpression simple = (SimpleExpression)expression;
			if (simple.getType() == ValueType.DICTIONARY && simple.getAddInNotInOptions()) {
				if (mvsoption == MultipleValueSelectionFilterOption.Nonapplicable) {
					mvsoption = MultipleValueSelectionFilterOption.Include;
				}
			} else {
				mvsoption = MultipleValueSelectionFilterOption.Nonapplicable;
			}
		}
		return mvsoption;
	}

	/**
	 Sets the expression's MultipleValueSelectionFilterOption for the Multiple Value Selection Filters
	 @param ops MultipleValueSelectionFilterOption
	 */
	public void setMultipleValueSelectionFilterOption(MultipleValueSelectionFilterOption ops ) {
		// The option is kept only for a simple dictionary expression. Otherwise it is
		// Nonapplicable.
		mvsoption = MultipleValueSelectionFilterOption.Nonapplicable;
		if (expression != null && (expression instanceof SimpleExpression)) {
			SimpleExpression simple = (SimpleExpression)expression;
			if (simple.getType() == ValueType.DICTIONARY) {
				mvsoption = ops;
			}
		}
	}

	/**
	 Set all the genemodels to search against
	 @param geneModels a list of gene models
	 */
	public void setGeneModels(List<String> geneModels)	 {
		Expression expression = getExpression();
		if (expression != null) {
			expression.setGeneModels(geneModels);
		}
	}
}
