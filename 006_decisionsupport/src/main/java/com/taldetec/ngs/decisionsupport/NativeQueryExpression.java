/*
 * Holds a raw JSON query string as an Expression. evaluate parses it with the MongoDB JSON parser
 * into a new DBObject on each call, and toString returns the string unchanged. compareTo always
 * returns 0, negate returns null and the name list is empty.
 */
package com.taldetec.ngs.decisionsupport;

import com.mongodb.DBObject;
import com.mongodb.util.JSON;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class NativeQueryExpression extends Expression {
	private String queryString;
	private static final long serialVersionUID = 4363094171103576634L;
	private transient Logger logger = Logger.getLogger(NativeQueryExpression.class);

	public NativeQueryExpression() {

	}

	public NativeQueryExpression(String n, String queryString) {
		super(n, false);
		this.queryString = queryString;
	}

	// parses the query string into a DBObject
	@Override
	public Object evaluate() throws Exception {
		// Text that is not valid JSON, or JSON that does not parse to a DBObject, such as a bare
		// number, makes this throw.
		DBObject dbObj = (DBObject) JSON.parse(queryString);
		return dbObj;
	}

	@Override
	public String toString(String prefix) {
		return queryString;
	}

	@Override
	public NativeQueryExpression clone() {
		return new NativeQueryExpression(getName(), queryString);
	}

	@Override
	public int compareTo(Expression expr) throws Exception {
		return 0;
	}

	@Override
	public NativeQueryExpression negate() {
		return null;
	}

	@Override
	public String[] getAsNames() {
		List<String> sources = new ArrayList<String>();
		return sources.toArray(new String[] {});
	}

	@Override
	public void setGeneModels(List<String> geneModels) {
	}

}
