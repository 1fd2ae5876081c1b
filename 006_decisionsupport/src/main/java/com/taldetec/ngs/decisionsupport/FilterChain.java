/*
 * Keeps an ordered list of filters and a grouping string that names them with AND, OR and
 * parentheses, and turns the two into one combined filter and a database query. combineFilters
 * splits the grouping into tokens and hands the shared token list to the recursive
 * combineSubFilters. That method resolves each name through findFilter among the first range
 * filters and nests LogicalExpression objects. evaluateToDBQuery evaluates the result into a
 * DBObject, which the count methods pass to Variome. An empty grouping is rebuilt from the current
 * filter names joined by AND, while adding, removing or replacing filters leaves a non-empty
 * grouping as it was.
 */
package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.decisionsupport.Filter.TYPE;
import com.taldetec.ngs.decisionsupport.LogicalExpression.LogicalOperation;
import com.mongodb.DBObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.codehaus.jackson.annotate.JsonIgnore;

public class FilterChain implements Serializable {
	
	private static final long serialVersionUID = 755270994880021089L;
	private List<Filter> filters;
	/**
	 * Filter names joined by AND or OR, optionally with parentheses, such as "A AND (B OR C)";
	 * each name must equal a Filter name exactly.
	 */
	private String advancedGrouping;
	private final static Logger logger = Logger.getLogger(FilterChain.class);
	
	public FilterChain() {
		// for jackson serialization
		filters = new ArrayList<Filter>();
	}
	
	public FilterChain(List<Filter> flist) {
		filters = flist;
		buildAdvancedGrouping();
	}
	
	public FilterChain(List<Filter> flist, String ag) {
		super();
		filters = flist;
		// A null or empty grouping falls back to the default that joins every filter name with
		// AND.
		if(ag == null || ag.isEmpty()) {
			buildAdvancedGrouping();
		}else{
			advancedGrouping = ag;
		}

	}
	
	private void buildAdvancedGrouping() {
		// Only fills an empty grouping, so a grouping given by the caller is never overwritten;
		// with no filters it stays null.
		if( (advancedGrouping == null || advancedGrouping.isEmpty()) && filters != null && !filters.isEmpty()) {
			StringBuilder sbuf = new StringBuilder();

			// Names A, B and C give "A AND B AND C".
			sbuf.append(filters.get(0).getName());
			for(int i = 1; i < filters.size(); i++) {
				sbuf.append(" ").append("AND").append(" ");
				sbuf.append(filters.get(i).getName());
			}
			
			advancedGrouping = sbuf.toString();
		}
	}
	
	public Filter combineFilters() throws Exception {
		// Uses every filter in the list, so any name in the grouping may be resolved.
		return combineFilters(filters.size());
	}
	
	private Filter findFilter(String fname, int filterRange) throws Exception {
		
		Filter f = null;
		
		if(fname == null || fname.isEmpty()) {
			throw new Exception("FilterChain: filter name cannot be null!");
		}else {
			logger.info("fname is " + fname);
			// Only the first filterRange filters are searched, and the first exact name match
			// wins. A grouping that names a filter beyond the range therefore throws.
			for(int i = 0; i < filterRange && i < filters.size(); i++) {
				Filter ff = filters.get(i);
				String n = ff.getName();
				logger.info("filter name is " + n);
				if(n != null && n.equals(fname)) {
					logger.info("Filter is " + n);
					f = ff;
					break;
				}
			}
			
			if(f == null) {
				throw new Exception("Cannot find filter with name " + fname + "!");
			}
		}
		
		return f;
	}
	
	private Filter combineSubFilters(LinkedList<String> sublist, int filterRange) throws Exception {
		
		Filter f = null;
		
		// A range larger than the list yields null instead of a filter.
		if(sublist != null && filterRange <= filters.size()) {
			
			Filter left = null;
			LogicalOperation op = null;
			Filter right = null;
			boolean stop = false;
			// Consumes tokens from the front of the list shared with callers and recursive calls.
			// left, op and right hold the binary expression being built, and stop ends this frame
			// once a full expression or a closing parenthesis is reached.
			while(!stop && !sublist.isEmpty()) {
				String next = sublist.pollFirst();
				Filter ff = null;
				if(next.equals("(")) { // ( ) starts stack frame
					// The nested call consumes tokens up to its matching ")", which is pushed back
					// for this frame to remove below.
					ff = combineSubFilters(sublist, filterRange);
					if(left == null) {
						left = ff;
					}else {
						right = ff;
						stop = true;
					}
					
					String nnext = sublist.peekFirst();
					if(nnext != null && nnext.equals(")")) {
						sublist.pollFirst(); // consume ")"
					}
				}else if(next.equals(")")) { // ")" ends this frame; the caller consumes it
					sublist.addFirst(next);
					stop = true;
				}else if(next.equals(LogicalOperation.AND.toString())) {
					op = LogicalOperation.AND;
				}else if(next.equals(LogicalOperation.OR.toString())){
					op = LogicalOperation.OR;
				}else {
					// The tokenizer split multi-word names at spaces, so the words are rejoined
					// with single spaces. "Allele Freq" becomes one name again, but a name holding
					// two spaces in a row can no longer match.
					String nnext = sublist.peekFirst(); // join a multi-word name up to the next operator or parenthesis
					while(nnext != null && 
						  !nnext.equals(LogicalOperation.AND.toString()) &&
						  !nnext.equals(LogicalOperation.OR.toString()) &&
						  !nnext.equals("(") &&
						  !nnext.equals(")")) {
						next = next + " " + nnext;
						sublist.pollFirst();
						nnext = sublist.peekFirst();
					}
					
					if(left == null) {
						left = findFilter(next, filterRange);
					}else {
						if(op == null) {
							// A word after a left operand with no operator between them is read as
							// a LogicalOperation constant name; valueOf throws
							// IllegalArgumentException if it names none.
							op = LogicalOperation.valueOf(next);
						}else {
							if(right == null) {
								right = findFilter(next, filterRange);
								stop = true;
							}
						}
					}
				}
				
				// Once both operands and the operator are known, they form one expression. If
				// another AND or OR follows, that expression becomes the new left operand and
				// parsing goes on, so chains group left to right with no precedence: "A AND B OR
				// C" gives ((A AND B) OR C).
				if(left != null && op != null && right != null) {
					LogicalExpression le = new LogicalExpression();
					le.setOp(op);
					le.setLeft(left.getExpression());
					le.setRight(right.getExpression());
					
					String nnext = sublist.peekFirst();
					if(nnext != null) {
						if(nnext.equals(LogicalOperation.AND.toString()) ||
						   nnext.equals(LogicalOperation.OR.toString())) {
							left = new Filter();
							left.setExpression(le);
							op = null;
							right = null;
							stop = false;
						}else {
							f = new Filter();
							f.setExpression(le);
						}
					}else {
						f = new Filter();
						f.setExpression(le);
					}
				}
			}
			
			// A frame holding a single operand, such as "(A)" or a one-name grouping, returns a
			// clone of that filter. A trailing operator with no right operand leaves the result
			// null.
			if(left != null && op == null && right == null) {
				f = left.clone();
			}
			
		}
		
		return f;
	}
	
	public Filter combineFilters(int range) throws Exception {
		
		Filter combined = new Filter();
		
		// An empty list or a range larger than the list returns the new, empty Filter without
		// parsing.
		if(filters != null && !filters.isEmpty() && filters.size() >= range) {
			
			if(advancedGrouping == null || advancedGrouping.isEmpty()) {
				buildAdvancedGrouping();
			}
			
			logger.info("advancedGrouping is " + advancedGrouping);
			LinkedList<String> sublist = new LinkedList<String>();
			// Spaces and parentheses come back as tokens. Spaces trim to empty and are dropped, so
			// "A AND (B OR C)" becomes [A, AND, (, B, OR, C, )].
			StringTokenizer tokens = new StringTokenizer(advancedGrouping, " ()", true);
			while(tokens.hasMoreTokens()) {
				String next = tokens.nextToken().trim();
				if(!next.isEmpty()) {
					sublist.add(next);
				}
			}
			
			combined = combineSubFilters(sublist, range);
		}
		
		return combined;
	}
	
	public DBObject evaluateToDBQuery() throws Exception {
		return evaluateToDBQuery(filters.size());
	}
	
	public DBObject evaluateToDBQuery(int range) throws Exception {
		Filter combined = combineFilters(range);
		
		// Returns null when parsing gave no filter or the filter has no expression; otherwise the
		// evaluated expression must be a DBObject.
		if(combined != null && combined.getExpression() != null) {
			return (DBObject)combined.getExpression().evaluate();
		}
		
		return null;
	}
	
	public boolean isEmpty() {
		return (filters == null || filters.isEmpty());
	}
	
	public int getNumOfFilters() {
		if(isEmpty()) {
			return 0;
		}else {
			return filters.size();
		}
	}
	
	public List<Filter> getFilters() {
		return filters;
	}
	
	public void setFilters(List<Filter> list) {
		filters = list;
	}
	
	public String getAdvancedGrouping() {
		if(advancedGrouping == null || advancedGrouping.isEmpty()) { // auto generate default
			buildAdvancedGrouping();
		}
		
		return advancedGrouping;
	}
	
	public void setAdvancedGrouping(String ag) {
		advancedGrouping = ag;
	}
	
	/**
	 * get filter at index i, or null if the index is out of range
	 */
	@JsonIgnore
	public Filter getFilter(int i) {
		Filter f = null;
		if(i >= 0 && i < filters.size()) {
			f = filters.get(i);
		}
		
		return f;
	}
	
	public void addFilter(Filter f) {
		// Filters without an expression are silently ignored. An already built grouping is not
		// extended, so the new filter takes part in combineFilters only if the grouping names it.
		if(f != null && f.getExpression() != null) {
			filters.add(f);
		}
	}
	
	public void removeFilter(Filter f) throws Exception {
		if(f != null && f.getExpression() != null) {
			// Matches on the evaluated expression, name (null-safe), type and enabled flag. Every
			// stored filter's expression is evaluated here, so each must be non-null.
			Object obj = f.getExpression().evaluate();
			final String name = f.getName();
			final TYPE type = f.getType();
			final boolean isEnabled = f.getEnabled();
			
			for(int i = 0; i < filters.size(); i++) {
				Filter ff = filters.get(i);
				if( obj.equals(ff.getExpression().evaluate()) &&
					(name == null ? ff.getName() == null : name.equals(ff.getName())) &&
					type == ff.getType() && isEnabled == ff.getEnabled() ) {
					filters.remove(i); // at most one is removed
					break;
				}
			}
		}
	}
	
	public void removeFilter(int i) throws Exception {
		if(i >= 0 && i < filters.size()) {
			filters.remove(i);
		}
	}
	
	public void clearFilters() {
		if(filters != null && !filters.isEmpty()) {
			filters.clear();
		}
	}
	
	public long getFilterCount(Variome v, Filter f) throws Exception {
		
		long count = 0;
		
		if(v != null && f != null) {
			count = v.getVariantCount(f);
		}
		
		return count;
	}
	
	public long getFilterCount(Variome v, int range) throws Exception {
		
		long count = 0;
		
		DBObject query = evaluateToDBQuery(range);
		// A null or key-less query counts zero rather than querying with no conditions.
		if(query != null && !query.keySet().isEmpty()) {
			count = v.getVariantCount(query);
		}
		
		return count;
	}
	
	public long getFilterGeneCount(Variome v, int range) throws Exception {
		DBObject query = evaluateToDBQuery(range);
		
		// Distinct gene values from all gene models are merged in a set, so a value found under
		// two models counts once.
		Set<Object> gmset = new HashSet<Object>();
		List<String> geneModels = v.getGeneModels();
		for(int i = 0; i < geneModels.size(); i++) {
			// gene key is not fully depth key, but type key + depth key, e.g., a.refgene.g
			String key = FilterKey.makeAnnotationKey(geneModels.get(i), "g");
			List<Object> gmlist = v.getDistinctValues(key, query);
			gmset.addAll(gmlist);
		}
		
		return gmset.size();
	}
	
	/**
	 * Get filters whose annotation sources are all mapped in the variome
	 */
	List<Filter> getValidFilters(Variome v) throws Exception {
		List<Filter> vfilters = new ArrayList<Filter>();
		
		if(filters != null && filters.size() > 0) {
			// validateChain returns one flag per filter in list order, so index i here is filter
			// i.
			List<Boolean> blist = validateChain(v);
			for(int i = 0; i < blist.size(); i++) {
				if(blist.get(i)) {
					vfilters.add(filters.get(i));
				}
			}
		}
		
		return vfilters;
	}
	
	List<Boolean> validateChain(Variome v) throws Exception {
		List<Boolean> valids = new ArrayList<Boolean>();
		if(v != null) {
			if(filters != null && !filters.isEmpty()) {
				for(Filter f : filters) {
					List<String> unmappedSrcs = f.getUnmappedAnnotationSources(v);
					boolean b = true;
					// A filter is valid only when it has no unmapped annotation sources in the
					// variome.
					if(unmappedSrcs != null && !unmappedSrcs.isEmpty()) {
						b = false;
					}
					valids.add(b);
				}
			}
		}
		
		return valids;
	}

	public String serialize() throws Exception{
        return DBUtil.serialize(this);
	}
	
	public void deserialize(String json) throws Exception{
		// Only the filter list is taken from the JSON; this chain's grouping stays as it was.
		FilterChain fc = (FilterChain) DBUtil.deserialize(json, FilterChain.class);
		filters = fc.filters;
	}
	
	public void deserialize(File f) throws Exception{
		FilterChain fc = (FilterChain) DBUtil.deserialize(f, FilterChain.class);
		filters = fc.filters;
	}
	
    @Override
    public String toString() {
    	StringBuilder buffer = new StringBuilder();
    	
        try {
        	if(filters != null) {
	        	for (int i = 0; i < filters.size(); i++) {
					if (buffer.length() > 0) {
						buffer.append("\n");
					}
					// One line per filter, "index: evaluated expression". Any exception stops the
					// listing, is logged, and the partial text is returned.
					buffer.append(i + ": " + filters.get(i).getExpression().evaluate().toString());
				}
        	}
        } catch (Exception e) {
        	logger.error(e.getMessage(), e);
        }
        
        return buffer.toString();
    }
}
