/*
 * Models one configurable setting: its identity (name, key, group, type, data type, order), a
 * current value plus the original value it was created with, the flags state, required and hidden,
 * a description served as the tooltip, a script and a list of conditionals. The full constructor
 * derives required from the type string and hidden from a string flag, and snapshots the value as
 * the original. The one-argument constructor sets only the name. Values are held as Object but
 * read back through String casts.
 */
package com.taldetec.ngs.ver.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Parameter implements Serializable
{

	private static final long serialVersionUID = -6519388303125502509L;	
	private boolean state;
	private boolean required;
	private Object value;
	private Object origValue;
	private String name;
	private String script;
	private String key;
	private String group;
	private String dataType;
	private String type;
	private String description;
	private Integer order;
	private boolean hidden;
	private List<String> conditionals = new ArrayList<String>();

	/**
	 * type and hidden must be non-null; both tests are exact and case-sensitive, so type "main"
	 * makes the parameter required and hidden "TRUE" leaves it visible.
	 */
	public Parameter(String name, String key, String type, String dataType, String group, Integer order, Object value, String description, String hidden)
	{
		this.name = name;
		this.key = key;
		this.type = type;
		this.dataType = dataType;
		this.group = group;
		this.order = order;
		this.value = value;
		this.state = true;
	
		if (type.equals("main"))
			required = true;
		else
			required = false;
		// Snapshot used by resetToDefault and Module.resetParameters to restore the value.
		this.origValue = value;
		this.description = description;
		if (hidden.equals("true"))
			this.hidden = true;
		else
			this.hidden  = false;
	}

	/**
	 * Leaves state and required false, the other fields null and conditionals an empty list.
	 */
	public Parameter(String name)
	{
		this.name = name;
	}

	/**
	 * Keeps the given list itself, so later changes to that list show through getConditionals.
	 */
	public void setConditionals(List<String> conditionals)
	{
		this.conditionals = conditionals;
	}

	public List<String> getConditionals()
	{
		return conditionals;
	}

	public String getTooltip()
	{
		return description;
	}


	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Stored as Object but cast here, so a non-String value throws ClassCastException.
	 */
	public String getValue()
	{
		return (String) value;
	}

	public String getKey()
	{
		return this.key;
	}

	public String getGroup()
	{
		return this.group;
	}

	public String getDataType()
	{
		return this.dataType;
	}

	public String getType()
	{
		return this.type;
	}


	public Integer getOrder()
	{
		return this.order;
	}

	/**
	 * 
	 * @return whether this parameter is selected for inclusion or not.
	 */
	public boolean getState()
	{
		return state;
	}

	/**
	 * 
	 * @return whether this parameter is a required parameter or not.
	 */
	public boolean isRequired()
	{
		return required;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public void setOrigValue(Object value)
	{
		this.origValue = value;
	}

	public String getOrigValue()
	{
		return (String) this.origValue;
	}

	/**
	 * 
	 * @param state
	 *            is to mark whether this parameter is to be included or not.
	 */
	public void setState(boolean state)
	{
		this.state = state;
	}

	/**
	 * 
	 * @param required
	 *            whether this parameter is a required parameter or not.
	 */
	public void setRequired(boolean required)
	{
		this.required = required;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getScript()
	{
		return this.script;
	}

	public void setScript(String script)
	{
		this.script = script;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public void setGroup(String group)
	{
		this.group = group;
	}

	public void setDataType(String dataType)
	{
		this.dataType = dataType;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setOrder(Integer order)
	{
		this.order = order;
	}

	public void resetToDefault()
	{
		this.value = this.origValue;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}
}
