/*
 * Holds one named global setting: a current value that can change, the value captured at
 * construction, an optional linked Parameter that supplies its data type, and the names of the
 * modules linked to it.
 */
package com.taldetec.ngs.ver.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GlobalParameter implements Serializable{

	private static final long serialVersionUID = -2408131150925588486L;
	private final String name;
	private final String key;
	private final boolean hidden;
	Parameter param;
	private Object value;
	private Object originalValue;
	/**
	 * Keeps insertion order and accepts the same module name more than once through addLink.
	 */
	List<String> linkedModules = new ArrayList<String>();
	
	public GlobalParameter(String name, String key, Object value, boolean hidden) {
		super();
		this.name = name;
		this.value = value;
		this.key = key;
		this.hidden = hidden;
		// Both values start equal. setValue changes only the current one, so the original survives
		// for comparison until setOrigValue replaces it.
		this.originalValue = value;
	}
	
	public void addLink(String moduleName){
		linkedModules.add(moduleName);
	}

	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
	
	public Object getOrigValue() {
		return originalValue;
	}
	public String getDataType() {
		// Delegates to the linked Parameter, so linkParameter must run first; with no link p is
		// null and this throws NullPointerException.
		Parameter p = getLinkedParameter();
		final String dataType = p.getDataType();
		return dataType;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setOrigValue(Object value) {
		this.originalValue = value;
	}
	
	public boolean isHidden() {
		return hidden;
	}
	
	public void linkParameter(Parameter p){
		param=p;
	}
	
	public Parameter getLinkedParameter(){
		return param;
	}

	/**
	 * Reads the same field as getOrigValue.
	 */
	public Object getOriginalValue() {
		return originalValue;
	}

}
