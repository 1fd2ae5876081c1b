/*
 * Looks up workflow details in a Properties table keyed by workflow name, whose values are
 * semicolon-separated fields. The table must be set before either lookup, or the lookup throws
 * NullPointerException.
 */
package com.taldetec.ngs.ver.entities;

import java.util.Properties;

public class WorkflowFilter {
    
	public static enum LibraryType { Fragment, MatePair, PairedEnd };
	public static enum ApplicationType { DNA, RNA };
	public static enum InputDataType { READS, BAM }; 
	
	private Properties table;
	
	public Properties getTable() { return table; }
	public void setTable(Properties p) { table = p; }
	
	public String getFriendlyName(String workflow) throws Exception {
		String value = table.getProperty(workflow);

		if (value == null) throw new Exception("Workflow doesn't exist");

		String[] parts = value.split(";");

        // At least four fields are required, even though only the first is returned.
        if (parts.length < 4) throw new Exception ("Filter file format invalid");

		return parts[0].trim();
	}
	
	public LibraryType getLibraryType(String workflow) throws Exception {
		
		String value = table.getProperty(workflow);

		if (value == null) throw new Exception("Workflow doesn't exist");

		String[] parts = value.split(";");

        if (parts.length < 4) throw new Exception ("Filter file format invalid");
        
        // Matching is trimmed and case-insensitive, so " pairedend " gives PairedEnd. Any other
        // text throws.
        if (parts[1].trim().compareToIgnoreCase("Fragment") == 0) return LibraryType.Fragment;
        else if (parts[1].trim().compareToIgnoreCase("MatePair") == 0) return LibraryType.MatePair;
        else if (parts[1].trim().compareToIgnoreCase("PairedEnd") == 0) return LibraryType.PairedEnd;
        else throw new Exception ("Unknown library type in filter: " + parts[1]);
       
	}
		
}
