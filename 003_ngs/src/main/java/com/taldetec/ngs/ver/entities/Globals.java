/*
 * Collects GlobalParameter objects in a HashMap keyed by string and exposes its live values, keys
 * and the map itself.
 */
package com.taldetec.ngs.ver.entities;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class Globals implements Serializable {

	private static final long serialVersionUID = 3425955619040157194L;

	private HashMap<String, GlobalParameter> globalParameters = new HashMap<String, GlobalParameter>();

	public Collection<GlobalParameter> getGlobalParameters() {

		// Returns the map's backed view, so removals through it change the map, and its iteration
		// order is unspecified.
		return globalParameters.values();
	}
	public HashMap<String, GlobalParameter> getGlobalParametersMap() {
		return globalParameters;
	}

	public Set<String> getGlobalParameterNames() {

		return globalParameters.keySet();
	}

	public void addGlobalParameter(String key, GlobalParameter p) {
		globalParameters.put(key, p);
	}

	public boolean updateGlobalParameter(GlobalParameter gp) {
		
		// Keys by gp.getName(), while addGlobalParameter uses the caller's key. An entry added
		// under a different key is therefore kept alongside the new one rather than replaced, and
		// the method always returns true.
		globalParameters.put(gp.getName(), gp);
		return true;
	}

}
