/*
 * Holds one analysis workflow in memory: its modules keyed by INI name, secondary and tertiary
 * global parameter sets, and the lines of plan files. Modules are registered first through
 * addModule or setModule. setPlanFileLines then reads a plan file, resolves each line to a
 * registered module and stamps it with a running order and a location, which the sorted name lists
 * and the selection checks read later. Parameter edits enter through paramUpdated, which stores
 * the value in the owning module and re-evaluates that module's other parameters whose
 * conditionals mention it.
 */
package com.taldetec.ngs.ver.entities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * A container for globals and module parameters.
 *
 */
public class Workflow implements Serializable {
    private static final long serialVersionUID = 5602033958553440398L;
    
    private static Log logger = LogFactory.getLog(Workflow.class);

	/** a map of IniModule name to module */
	private HashMap<String, Module> workflowModules = new HashMap<String, Module> ();
	private HashMap<String,String> iniModuleXMLLinkerMap = new HashMap<String,String> ();
	private Globals tertiaryGlobals;
	private Globals secondaryGlobals;
	private HashMap<String, String> replacementMap;

	private String refFile;
	/**
	 * Non-comment plan lines in file order, filled only by setPlanFileLines and handed out
	 * directly by getPlanFileLines.
	 */
	private List<String> secondaryPlanFileLines = new ArrayList<String>();
	private List<String> tertiaryPlanFileLines = new ArrayList<String>();
	/**
	 * Counter shared by every setPlanFileLines call and never reset. Loading a secondary plan with
	 * three lines gives orders 0, 1 and 2, and the first line of a later tertiary plan then gets
	 * 3.
	 */
	private Integer orderNumber = 0;
    public static String hiddenGlobals = "analysis.genome.reference,analysis.input.bams,analysis.input.readset.file,analysis.species.name";

	public void setRefFiles(String refFile){
		this.refFile = refFile;
	}

	public String getRefFile(){
		return this.refFile;
	}

	/**
	 * Starts as an empty array, so the getter returns non-null unless a caller sets null.
	 */
	private byte[] analysisFileContent = new byte[0];
	public void setAnalysisFileContent(byte[] bytes){
		this.analysisFileContent = bytes;
	}

	public byte[] getAnalysisFileContent(){
		return this.analysisFileContent;
	}

	public List<String> getPlanFileLines(String planFileType) {
		// Any type other than exactly "secondary", including a different letter case, selects the
		// tertiary list. A null type throws NullPointerException.
		return planFileType.equals("secondary") ? secondaryPlanFileLines : tertiaryPlanFileLines;
	}

	/**
	 * Every module named in the plan must already be registered. The first unknown name throws,
	 * and lines read before it stay added and their modules stay renumbered.
	 */
	public void setPlanFileLines(File planFile, String planFileType) throws Exception{
		BufferedReader br = null;
		String line = null;

		try{
			FileReader fr = new FileReader(planFile.getPath());
			br = new BufferedReader(fr);

			line="";
			while ( ( line = br.readLine() ) != null ){

				// A line is skipped if it is empty or contains '#' anywhere, not only at its
				// start.
				if( (line.indexOf("#") == -1) && (line.length() > 0) ){
					String moduleLocation = null;

					if (planFileType.equals("secondary")) {
						secondaryPlanFileLines.add(line);
						moduleLocation="secondary";
					}
					else {
						tertiaryPlanFileLines.add(line);
						moduleLocation="tertiary";
					}

					// The module name is the trimmed text before the first '<', so "align < sort"
					// gives "align". A line without '<' uses the whole trimmed line.
					String[] moduleArray = line.split("<");
					String moduleIniName = moduleArray[0].trim();

					Module m = findModule(moduleIniName);
					if(m == null){
						logger.debug("Workflow : Cannot find module with name : " + moduleIniName);
						throw new Exception("Workflow : Cannot find module with name : "+ moduleIniName);
					}
					m.setOrder(orderNumber);
					m.setLocation(moduleLocation);
					orderNumber++;
				}
			}
		}
	        catch(Exception e){
			throw e;
		}
		finally{
			// closeQuietly ignores a null reader and close errors, so a failure while opening the
			// file reaches the caller as the original exception.
			IOUtils.closeQuietly(br);
		}
	}

	public void setReplacementMap(HashMap<String, String> replacementMap) {
		this.replacementMap = replacementMap;
	}
	public HashMap<String, String> getReplacementMap() {
		return replacementMap;
	}
	
	/**
	 * Merges both global sets by key, with secondary first. Non-hidden secondary entries go in,
	 * then tertiary entries only for keys still absent, so a key hidden in secondary but visible
	 * in tertiary is returned with the tertiary parameter. Both globals must be set, or this
	 * throws NullPointerException.
	 */
	public Collection<GlobalParameter> getVisibleGlobals(){
		
		HashMap<String,GlobalParameter> visibleGlobalParameters = new HashMap<String,GlobalParameter>();
		
		HashMap<String,GlobalParameter> secondaryGlobalParameters = secondaryGlobals.getGlobalParametersMap();
		HashMap<String,GlobalParameter> tertiaryGlobalParameters = tertiaryGlobals.getGlobalParametersMap();
				
		for(String key: secondaryGlobalParameters.keySet()){
			if (!secondaryGlobalParameters.get(key).isHidden()){
				visibleGlobalParameters.put(key,secondaryGlobalParameters.get(key));
			}
		}

		for(String key: tertiaryGlobalParameters.keySet()){
			if (visibleGlobalParameters.get(key) == null && !tertiaryGlobalParameters.get(key).isHidden()) {
				visibleGlobalParameters.put(key,tertiaryGlobalParameters.get(key));
			}
		}

		return visibleGlobalParameters.values();
	}
	
	public Globals getSecondaryGlobals() {
		return secondaryGlobals;
	}

	public Globals getTertiaryGlobals() {
		return tertiaryGlobals;
	}	
	
	public void setSecondaryGlobals(Globals globals) {
		this.secondaryGlobals = globals;
	}

	public void setTertiaryGlobals(Globals globals) {
		this.tertiaryGlobals = globals;
	}	

	public HashMap<String, Module> getModules() {
		return workflowModules;
	}

	public void addModule(String moduleIniName, Module module) {
		workflowModules.put(moduleIniName, module);
		logger.debug("Workflow : addModule : moduleIniName : "+moduleIniName);
	}
	
	public void setIniXMLLinks(HashMap<String,String> iniModuleXMLLinkerMap) {
		this.iniModuleXMLLinkerMap = iniModuleXMLLinkerMap;
	}

	public HashMap<String, String> getIniXMLLinks() {
		return iniModuleXMLLinkerMap;
	}
	
	public List<String> getSecondaryModulesNames(){
		List<String> secondaryModulesNames = new ArrayList<String>();
		
		List<Module> moduleList = new ArrayList<Module>();
		for(String moduleName : workflowModules.keySet()){
			Module moduleObj = workflowModules.get(moduleName);
			// Null types are replaced in the stored module itself, which keeps the equals call
			// below from seeing null but changes the shared module.
			if ( moduleObj.getType() == null)
				moduleObj.setType("");

			moduleList.add(moduleObj);
		}

		// Ascending by order, with modules that have no order placed last. Those are logged, and
		// among themselves they keep HashMap iteration order.
		Collections.sort(moduleList,new Comparator<Module>(){
			public int compare(Module m1,Module m2){

				if ((m1.getorder() == null) || (m2.getorder()== null)) {
					logger.error("Workflow m1 module name : "+m1.getName());
					logger.error("Workflow m2 module name : "+m2.getName());
				}

				if ((m1.getorder() == null) && (m2.getorder()==null))
					return 0;
				else if ((m1.getorder() == null)) {
					return 1;
				}
				else if ((m2.getorder() == null)) {
					return -1;
				}

				return m1.getorder().compareTo(m2.getorder());
			}
		});

		for(Module moduleObj : moduleList) {
			// Filters on type, not on the location that setPlanFileLines assigns.
			if (moduleObj.getType().equals("secondary"))
				secondaryModulesNames.add(moduleObj.getName());
		}
		return secondaryModulesNames;
	}
	
	public List<String> getTertiaryModulesNames(){
		List<String> tertiaryModulesNames = new ArrayList<String>();

		List<Module> moduleList = new ArrayList<Module>();
		for(String moduleName : workflowModules.keySet()){
			Module moduleObj = workflowModules.get(moduleName);
			if ( moduleObj.getType() == null)
				moduleObj.setType("");
			moduleList.add(moduleObj);
		}

		Collections.sort(moduleList,new Comparator<Module>(){
			public int compare(Module m1,Module m2){
				if ((m1.getorder() == null) && (m2.getorder()==null))
					return 0;
				else if ((m1.getorder() == null))
					return 1;
				else if ((m2.getorder() == null))
					return -1;

				return m1.getorder().compareTo(m2.getorder());
			}
		});

		for ( Module moduleObj : moduleList ){
			if (moduleObj.getType().equals("tertiary"))
				tertiaryModulesNames.add(moduleObj.getName());
		}				
		return tertiaryModulesNames;
	}

	public List<String> getAllModulesNames(){
		List<String> allModulesNames = new ArrayList<String>();
		
		List<Module> moduleList = new ArrayList<Module>();
		for(String moduleName : workflowModules.keySet()){
			Module moduleObj = workflowModules.get(moduleName);
			if ( moduleObj.getType() == null)
				moduleObj.setType("");
			moduleList.add(moduleObj);
		}

		Collections.sort(moduleList,new Comparator<Module>(){
			public int compare(Module m1,Module m2){
				if ((m1.getorder() == null) && (m2.getorder()==null))
					return 0;
				else if ((m1.getorder() == null))
					return 1;
				else if ((m2.getorder() == null))
					return -1;

				return m1.getorder().compareTo(m2.getorder());
			}
		});

		// Same ordering as the secondary and tertiary lists, but every module is included whatever
		// its type.
		for ( Module moduleObj : moduleList )
			allModulesNames.add(moduleObj.getName());

		return allModulesNames;
	}	
	public Module getModule(String moduleKey) {
		return workflowModules.get(moduleKey);
	}
	
	/**
	 * Reads location rather than type. Every module needs a non-null location or
	 * getLocation().equals throws, and setPlanFileLines assigns one only to modules named in a
	 * plan.
	 */
	public boolean isTertiaryModulesSelected(){		
		for(String moduleName : workflowModules.keySet()){
			Module moduleObj = workflowModules.get(moduleName);
			if (moduleObj.getLocation().equals("tertiary") && (moduleObj.isSelected()))
				return true;
		}
		return false;
	}

	public boolean isSecondaryModulesSelected(){
		for(String moduleName : workflowModules.keySet()){
			Module moduleObj = workflowModules.get(moduleName);
			if (moduleObj.getLocation().equals("secondary") && (moduleObj.isSelected()))
				return true;
		}
		return false;
	}

	/**
	 * Keyed by display name, so modules sharing a name collapse into one entry: the one the
	 * HashMap visits last.
	 */
	public Map<String,Boolean> getModulesSelectedStatus(){
		Map<String,Boolean> selection = new HashMap<String,Boolean>();
		for(String moduleName : workflowModules.keySet()){
			Module moduleObj = workflowModules.get(moduleName);
			if (moduleObj.isSelected())
				selection.put(moduleObj.getName(),true);
			else
				selection.put(moduleObj.getName(),false);
		}
		return selection;
	}

	/**
	 * Case-insensitive scan over all modules. When names repeat, the last match in hash order is
	 * returned; when none match, null.
	 */
	public Module getModuleByName(String moduleName){
		Module module = null;
		for (String moduleKeySet : workflowModules.keySet()){
			Module moduleObj = workflowModules.get(moduleKeySet);
			if (moduleObj.getName().equalsIgnoreCase(moduleName))
				module = moduleObj;
		}
		return module;
	}
	
	public void setModule(String moduleName,Module m){
		workflowModules.put(moduleName,m);
	}
	
	/**
	 * Tries the exact key first, then an exact match on each module's original INI name, so a
	 * module stored under a new key is still found by that name. Returns null if neither matches.
	 */
	public Module findModule(String moduleName){
		
		logger.debug ("Workflow : keys : "+Arrays.toString(workflowModules.keySet().toArray(new String[0])));
		logger.debug ("Workflow : moduleName as key : "+moduleName);
		Module m = workflowModules.get(moduleName);
		if ( m != null)
			return m;
				
		for(String key : workflowModules.keySet()){
			logger.debug ("Workflow : originalName as key : "+ workflowModules.get(key).getOrigIniName());
			if ( workflowModules.get(key).getOrigIniName().equals(moduleName) )
				return workflowModules.get(key);
		} 

		return null;
	}
	
	/**
	 * Expects "current:parent". For example, "qc:align" moves the module stored under "qc" to key
	 * newIniName and records "align" as its parent. Without a ':' the split throws
	 * ArrayIndexOutOfBoundsException, and an unknown current name throws NullPointerException. The
	 * same Module object is re-keyed, not copied.
	 */
	public void replaceModule(String newIniName,String currentIniNameAndParentIniName){
		String currentIniName = currentIniNameAndParentIniName.split(":")[0];
		String parentIniName = currentIniNameAndParentIniName.split(":")[1];
		
		Module m = workflowModules.get(currentIniName);
		m.setParentIniName(parentIniName);
		workflowModules.remove(currentIniName);
		addModule(newIniName,m);		
	}
	
	/**
	 * Falls back to a scan matching either the original or the current INI name, returning the
	 * first match in hash order.
	 */
	public String getModuleNameByKey(String moduleKey){
		Module module = workflowModules.get(moduleKey);
		if(module != null)
			return module.getName();
		for(String key:workflowModules.keySet()){
			module = workflowModules.get(key);
			if(!module.getOrigIniName().equals(moduleKey) && !module.getIniName().equals(moduleKey))
				continue;
			return module.getName();
		}
		return null;
	}
	
	/**
	 * Only the first module in hash order that has the parameter key is updated. The break keeps
	 * any other module with the same key from receiving the new value.
	 */
	public void paramUpdated(Parameter paramter) {
		HashMap<String,Module> modules = getModules();
		for(String moduleName: modules.keySet()){
			String parameterKey = paramter.getKey();
			if(modules.get(moduleName).findParameter(parameterKey) == null)
				continue;
			modules.get(moduleName).setParameter(parameterKey, paramter);
			Module m = updateOthers(modules.get(moduleName),paramter.getKey());
			setModule(moduleName,m);
			break;
		}
		
	}

	/**
	 * Each other parameter is passed through checkScript and written back under its own key,
	 * possibly as a new Parameter. Iterating over an array snapshot keeps those setParameter calls
	 * from affecting the loop.
	 */
	public Module updateOthers(Module m,String currentParamKey) {		
		Parameter[] parameters = (Parameter[]) m.getParameters().toArray(new Parameter[0]);
		HashMap<String,Parameter> modulesParams = m.getParameterMap();
		for(int i=0;i<parameters.length;i++) {

			if(parameters[i].getKey().equals(currentParamKey))
				continue;

			Parameter newP = checkScript(parameters[i],modulesParams,currentParamKey);
			m.setParameter(newP.getKey(),newP);
		}
		return m;
	}


	private Parameter checkScript(Parameter p,HashMap<String,Parameter> parameters,String currentParamKey){
		List<String> conditionals = p.getConditionals();
		int numConditionals = conditionals.size();
		boolean conditionalFlag = false;
		for(int i=0;i<numConditionals;i++){
			String conditional = conditionals.get(i);
			// A plain substring test, so a key "depth" also matches a conditional that names
			// "mindepth".
			if(conditional.contains(currentParamKey)){
				conditionalFlag = true;                     
				break;
			}
		}
		// Modifier.evaluate receives all of p's conditionals, not only the matching one, together
		// with the module's parameter map.
		if(conditionalFlag){
			Modifier modifier = new Modifier();
			Parameter newP = modifier.evaluate(conditionals,p,parameters);
			return newP;
		}
		else{
			return p;
		}

	}

}
