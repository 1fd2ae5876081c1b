/*
 * Holds a serializable description of one configurable module: its display, ini and XML names, run
 * order, selection and flag state, two keyed maps of Parameter objects (regular and I/O), and a
 * map linking dependency XML names to ini names. The pre- and post-processing choices are kept in
 * two forms: the setters split a comma-separated string into arrays, while the current selection
 * is a comma-joined string that the select and deselect methods grow and shrink. setDefaultStatus
 * also sets the selected flag, so whichever of it and setSelected runs last decides selection.
 * resetParameters puts every parameter back to its original value.
 */
package com.taldetec.ngs.ver.entities;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class Module implements Serializable
{

	private static final long serialVersionUID = -2571740408720754781L;
	private String name;
	private String iniName;
	/**
	 * Copied from iniName in the constructor and never reassigned here, so it keeps the first ini
	 * name after setIniName changes the current one.
	 */
	private String origIniName;
	private String moduleXMLName;
	/**
	 * Starts at -1 and stays there until setOrder is called; getorder returns the wrapper, so a
	 * null passed to setOrder comes back as null.
	 */
	private Integer order = new Integer(-1);
	private String location;
	private String description;
	private HashMap<String, Parameter> parameters = new HashMap<String, Parameter>();
	private HashMap<String, Parameter> ioParameters = new HashMap<String, Parameter>();
	/**
	 * Maps a dependency's XML name to its ini name; linking the same XML name twice keeps only the
	 * last ini name.
	 */
	private HashMap<String, String> dependencyModuleLinkerMap = new HashMap<String, String>();
	/**
	 * Both arrays stay null until the matching setter gets a non-empty list.
	 */
	private String[] preProcessModules;
	private String[] postProcessModules;
	/**
	 * Current choice from the pre and post arrays as a comma-joined string; the empty string means
	 * nothing is chosen.
	 */
	private String selectedPreProcessModules = "";
	private String selectedPostProcessModules = "";
	private String runParameter;
	private List<String> subModules;
	private String type;
	private String parentIniName;
	private boolean selected = true;
	private boolean customizableFlag;
	private boolean optionalFlag;
	private boolean defaultStatus;

	public Module(String name, String iniName, String description)
	{
		this.name = name;
		this.iniName = iniName;
		this.origIniName = iniName;
		this.description = description;
		this.selected = true;
		this.order = new Integer(-1);
	}

	public void setOrder(Integer order)
	{
		this.order = order;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	public String getLocation()
	{
		return location;
	}

	public Integer getorder()
	{
		return order;
	}

	public String getDescription()
	{
		return description;
	}

	public void setParentIniName(String parentIniName)
	{
		this.parentIniName = parentIniName;
	}

	public String getParentIniName()
	{
		return parentIniName;
	}

	/**
	 * The test is a case-sensitive substring match, so any value containing "mandatory" counts,
	 * while "Mandatory" leaves the module optional; a null argument throws NullPointerException.
	 */
	public void setOptionalFlag(String optionalFlag)
	{
		// a value containing "mandatory" marks the module as not optional
		if (optionalFlag.contains("mandatory"))
			this.optionalFlag = false;
		else
			this.optionalFlag = true;
	}

	/**
	 * Also overwrites selected, so a later setSelected call is what decides selection; the match
	 * is case-sensitive, so "ON" gives false and deselects.
	 */
	public void setDefaultStatus(String defaultStatus)
	{
		// a value containing "on" selects the module by default
		if (defaultStatus.contains("on"))
		{
			this.defaultStatus = true;
			this.selected = true;
		}
		else
		{
			this.defaultStatus = false;
			this.selected = false;
		}
	}

	public boolean isOptional()
	{
		return optionalFlag;
	}

	public boolean getDefaultStatus()
	{
		return this.defaultStatus;
	}

	public void setRunParameter(String runParameter)
	{
		this.runParameter = runParameter;
	}

	public void setDependencyModuleLink(String dependencyModuleXMLName, String dependencyModuleIniName)
	{
		dependencyModuleLinkerMap.put(dependencyModuleXMLName, dependencyModuleIniName);
	}

	/**
	 * Returns the live map, so callers that change it change this module's links.
	 */
	public HashMap<String, String> getDependencyModuleLinkerMap()
	{
		return dependencyModuleLinkerMap;
	}

	public void setModuleXMLName(String moduleXMLName)
	{
		this.moduleXMLName = moduleXMLName;
	}

	public String getModuleXMLName()
	{
		return this.moduleXMLName;
	}

	public String getRunParameter()
	{
		return this.runParameter;
	}

	public void setCustomizable(boolean customizableFlag)
	{
		this.customizableFlag = customizableFlag;
	}

	public boolean isCustomizable()
	{
		return this.customizableFlag;
	}

	public List<String> getSubModules()
	{
		return this.subModules;
	}

	public String[] getPreProcessModules()
	{
		return this.preProcessModules;
	}

	public String[] getPostProcessModules()
	{
		return this.postProcessModules;
	}

	/**
	 * Builds the comma-joined list, e.g. "" then "a" then "a,b". The duplicate check compares
	 * whole names in the list, so a name found only inside an already selected name is added.
	 */
	public void setPreProcessModuleSelected(String preProcessModuleName)
	{
		// Only a non-empty list needs a comma before the new name; on "" the name becomes the
		// whole list.
		if (this.selectedPreProcessModules.length() > 0)
		{
			if (Arrays.asList(this.selectedPreProcessModules.split(",")).contains(preProcessModuleName))
				return; // This module is already selected and nothing else to
						// do
			selectedPreProcessModules = selectedPreProcessModules + "," + preProcessModuleName;
		}
		else
			// First Pre-processing Module selected for this Module
			selectedPreProcessModules = preProcessModuleName;
	}

	/**
	 * Removes one name together with its separator. Trace: from "a,b,c", removing "c" (the last)
	 * drops ",c" giving "a,b"; removing "a" drops "a," giving "b,c"; from "a", removing "a" leaves
	 * "".
	 */
	public void setPreProcessModuleDeSelected(String preProcessModuleName)
	{
		if (selectedPreProcessModules.split(",").length > 1)
		{
			String[] selectedModulesNames = selectedPreProcessModules.split(",");

			// The last name has its comma in front of it, any other name has it behind.
			if (selectedModulesNames[selectedModulesNames.length - 1].equals(preProcessModuleName))
				selectedPreProcessModules = selectedPreProcessModules.replaceFirst("," + preProcessModuleName, "");
			else
				selectedPreProcessModules = selectedPreProcessModules.replaceFirst(preProcessModuleName + ",", "");
		}
		else
			selectedPreProcessModules = selectedPreProcessModules.replaceFirst(preProcessModuleName, "");
	}

	public String getSelectedPreProcessModules()
	{
		return this.selectedPreProcessModules;
	}

	public String getSelectedPostProcessModules()
	{
		return this.selectedPostProcessModules;
	}

	/**
	 * Same rules as the pre-processing pair, kept on a separate string.
	 */
	public void setPostProcessModuleSelected(String postProcessModuleName)
	{
		if (this.selectedPostProcessModules.length() > 0)
		{
			if (Arrays.asList(this.selectedPostProcessModules.split(",")).contains(postProcessModuleName))
				return; // This module is already selected and nothing else to
						// do
			selectedPostProcessModules = selectedPostProcessModules + "," + postProcessModuleName;
		}
		else
			// First Post-processing Module selected for this Module
			selectedPostProcessModules = postProcessModuleName;
	}

	/**
	 * Trace: "x,y" minus "y" gives "x"; "x,y" minus "x" gives "y".
	 */
	public void setPostProcessModuleDeSelected(String postProcessModuleName)
	{
		if (selectedPostProcessModules.split(",").length > 1)
		{
			String[] selectedModulesNames = selectedPostProcessModules.split(",");
			if (selectedModulesNames[selectedModulesNames.length - 1].equals(postProcessModuleName))
				selectedPostProcessModules = selectedPostProcessModules.replaceFirst("," + postProcessModuleName, "");
			else
				selectedPostProcessModules = selectedPostProcessModules.replaceFirst(postProcessModuleName + ",", "");
		}
		else
			selectedPostProcessModules = selectedPostProcessModules.replaceFirst(postProcessModuleName, "");
	}

	/**
	 * Keys are unique, so adding under an existing key replaces that parameter; setParameter does
	 * the same.
	 */
	public void addParameter(String key, Parameter p)
	{
		parameters.put(key, p);
	}

	public void addIoParameter(String key, Parameter p)
	{
		ioParameters.put(key, p);
	}

	public Parameter findParameter(String parameterName)
	{
		return parameters.get(parameterName);
	}

	public Parameter findIoParameter(String ioParameterName)
	{
		return ioParameters.get(ioParameterName);
	}

	public String getName()
	{
		return this.name;
	}

	public void setIniName(String iniName)
	{
		this.iniName = iniName;
	}

	public String getIniName()
	{
		return this.iniName;
	}

	public String getOrigIniName()
	{
		return this.origIniName;
	}

	public boolean isSelected()
	{
		return this.selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public String getType()
	{
		return this.type;
	}

	/**
	 * A values view of the map, so it reflects later adds and replacements.
	 */
	public Collection<Parameter> getParameters()
	{
		return parameters.values();
	}

	public Collection<Parameter> getIoParameters()
	{
		return ioParameters.values();
	}
	
	public HashMap<String, Parameter> getParameterMap()
	{
		return parameters;
	}

	public Collection<Parameter> getIOParameters()
	{
		return ioParameters.values();
	}
	
	public HashMap<String, Parameter> getIOParameterMap()
	{
		return ioParameters;
	}

	public void setParameter(String pName, Parameter p)
	{
		parameters.put(pName, p);
	}

	/**
	 * An empty string leaves the current array as it is (null at first); "x,y" becomes {"x","y"}.
	 */
	public void setPostProcessModules(String postProcessModulesList)
	{
		if (!postProcessModulesList.equals(""))
			this.postProcessModules = postProcessModulesList.split(",");
	}

	public void setPreProcessModules(String preProcessModulesList)
	{
		if (!preProcessModulesList.equals(""))
			this.preProcessModules = preProcessModulesList.split(",");
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Sets each parameter's value back to its original and returns this module so calls can be
	 * chained.
	 */
	public Module resetParameters()
	{

		HashMap<String, Parameter> parameters = this.getParameterMap();

		for (String parameterName : parameters.keySet()) 
		{

			Parameter p = parameters.get(parameterName);
			// getOrigValue casts to String, so a non-String original value throws
			// ClassCastException here.
			Object origValue = p.getOrigValue();

			p.setValue(origValue);
			// Putting under an existing key only replaces a value, so the loop keeps iterating the
			// key set without a structural change.
			this.addParameter(parameterName, p);
		}

		return this;
	}

	@Override
	public String toString()
	{
		// Six fields, one per line; maps, lists and flags are left out.
		return "Name: " + name + "\n" + "iniName: " + iniName + "\n" + "origIniName: " + origIniName + "\n"
		+ "moduleXMLName: " + moduleXMLName + "\n" + "order: " + order + "\n" + "type: " + type;
	}
}
