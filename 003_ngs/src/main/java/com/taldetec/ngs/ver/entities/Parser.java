/*
 * Turns a workflow template folder (secondary and tertiary subfolders, each holding module ini
 * files, a global ini and a plan file), plus one XML description per module, into an in-memory
 * Workflow, and writes the selected part of it back out as plan and ini files. createWorkflow
 * calls parse, which reads each stage's inis for their run names and builds one Module per ini
 * through createModules, filling it from the XML when the plan names that ini. parse then reads
 * each global ini into Globals, links globals to modules by parameter name and stores the plan
 * lines on the Workflow. paramUpdated, setExtraParams and setExtraParamsForAnnotation change
 * values on that same Workflow, and changed values re-evaluate conditional parameters through
 * Modifier. createPlanAndInis must run last: createPlans writes analysis.pln and the stage plans,
 * deselecting modules whose lines it drops, and createInis then writes inis and global.ini files
 * for what stays selected.
 */
package com.taldetec.ngs.ver.entities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no instance state, so one Parser can build and write any number of workflows; everything
 * learned from the templates lives in the Workflow, Module, Parameter and Globals objects passed
 * between the methods.
 */
public class Parser {
	/**
	 * Shared by every method; most progress messages are written both here and to standard output.
	 */
	private static Log LOGGER = LogFactory.getLog(Parser.class);
	
	/**
	 * Parses the "annotation" workflow from fixed local template and module-XML folders and writes
	 * its plans and inis to a fixed output folder. The template path must end with a separator
	 * because parse appends the workflow name to it by plain string concatenation.
	 */
	public static void main(String[] args) {
		
		String workflowTemplatesPath = "/Users/exampleuser/Development/IonReporter10/source/etc/workflows/";
		String workflowModulesXMLFilesPath = "/Users/exampleuser/Development/IonReporter10/source/etc/plugins/pipelines/";
		String workflowName = "annotation";

		Parser p = new Parser();
		try {
			Workflow w  = p.createWorkflow(workflowName, workflowTemplatesPath, workflowModulesXMLFilesPath);
			p.createPlanAndInis(w,"/Users/exampleuser/Desktop/temp");
		} catch (Exception e) {
			// Any failure from parsing or writing is only logged and printed here, so main returns
			// normally either way.
			Parser.LOGGER.error("Exception occured "+ e);
			e.printStackTrace();
		}
	}

	/**
	 * Drops every space character by tokenizing on " " and concatenating the tokens; tabs and
	 * other whitespace are kept. For example "Quality Control Checks" becomes
	 * "QualityControlChecks", and a string made only of spaces becomes "".
	 */
	public static String removeSpaces(String moduleName) {
		StringTokenizer st = new StringTokenizer(moduleName, " ", false);
		String nameWithoutSpaces = "";
		while (st.hasMoreElements()) {
			nameWithoutSpaces += st.nextElement();
		}

		return nameWithoutSpaces;
	}

	private String retrieveWorkflowName(String workflowType, String libraryType) throws Exception {
		WorkflowFilter workflowFilter = new WorkflowFilter();
		Properties table = workflowFilter.getTable();
		Enumeration<?> e = table.propertyNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String workflowFriendlyName = workflowFilter.getFriendlyName(key);
			WorkflowFilter.LibraryType workflowLibraryType = workflowFilter.getLibraryType(key);

			if (workflowFriendlyName.equals(workflowType) && workflowLibraryType.name().equals(libraryType)) {
				return key;
			}
		}
		throw new Exception("no workflow found");
	}

	/**
	 * Recursively empties the given directory but keeps every file ending in ".ser" at any depth.
	 * A subfolder is removed only when it ends up empty, since File.delete fails on a non-empty
	 * directory, and the given directory itself is never deleted. The path must be an existing
	 * directory, because listFiles returns null otherwise.
	 */
	private void deleteDirectory(File path) {
		File[] files = path.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				deleteDirectory(files[i]);
				files[i].delete();
				continue;
			}
			if (!files[i].getAbsolutePath().endsWith(".ser"))
				files[i].delete();
		}
	}


	/**
	 * Runs parse into a fresh Workflow and then attaches the raw bytes of
	 * <templates>/<workflowName>/analysis.xml. A missing analysis.xml makes readAllBytes throw
	 * even though parsing has already succeeded, so no Workflow is returned.
	 */
	public Workflow createWorkflow(String workflowName, String workflowTemplatesPath, String workflowModulesXMLFilePath) throws Exception {
		Workflow workflow = new Workflow();
		Workflow originalWorkflow = new Workflow();

		try {
			workflow = parse(workflow, originalWorkflow, workflowTemplatesPath, workflowModulesXMLFilePath, workflowName);

			File analysisFileParent = new File(workflowTemplatesPath, workflowName);
			File analysisFile = new File(analysisFileParent, "analysis.xml");
			Path path = FileSystems.getDefault().getPath(analysisFile.getAbsolutePath());
			byte[] analysisFileContent = Files.readAllBytes(path);

			workflow.setAnalysisFileContent(analysisFileContent);

			return workflow;

		} catch (Exception e) {
			// Rethrown unchanged, so callers see the original exception type and message from
			// parse or the file read.
			throw e;
		}

	}

	/**
	 * Works on the folder formed by string concatenation of the templates path and the workflow
	 * name plus a separator. "/t/" with "annotation" gives "/t/annotation/", but "/t" would give
	 * "/tannotation/", which then fails the existence check below.
	 */
	public Workflow parse(Workflow workflow, Workflow originalWorkflow, String workflowTemplatesPath, String workflowModulesXMLFilesPath, String workflowName) throws Exception {

		
		String workflowNameAddon = "";
		workflowNameAddon=workflowName+File.separator;

		String workflowTemplateDirPath = workflowTemplatesPath + workflowNameAddon;

		

		String workflowSecondaryTemplateDirPath = new File(workflowTemplateDirPath, "secondary").getAbsolutePath();
		String workflowTertiaryTemplateDirPath = new File(workflowTemplateDirPath, "tertiary").getAbsolutePath();

		File workFlowTemplateDirectory = new File(workflowTemplateDirPath);

		if (!workFlowTemplateDirectory.exists()) {
			// The workflow folder itself must exist; a missing secondary or tertiary subfolder is
			// tolerated further down.
			throw new Exception("Failed to find the workflow template directory. Please check the path supplied "+workflowTemplateDirPath);
		}

		File workFlowSecondaryTemplateDirectory = null;
		if (workflowSecondaryTemplateDirPath != null) {
			workFlowSecondaryTemplateDirectory = new File(workflowSecondaryTemplateDirPath);
		}

		File workFlowTertiaryTemplateDirectory = null;
		if (workflowTertiaryTemplateDirPath != null) {
			workFlowTertiaryTemplateDirectory = new File(workflowTertiaryTemplateDirPath);
		}

		// get secondary modules ini files
		File[] secondaryModuleIniFiles = null;
		File[] secondaryGlobalIniFiles = null;
		File[] secondaryPlanFiles = null;

		// listFiles returns null when the stage subfolder is absent, leaving all three arrays
		// null, and each later step for that stage is guarded by a null check. A workflow with
		// only secondary or only tertiary files therefore still parses.
		if (workFlowSecondaryTemplateDirectory != null) {
			
			System.out.println("Parser : parse: workFlowSecondaryTemplateDirectory : "+workFlowSecondaryTemplateDirectory.getAbsolutePath());
			LOGGER.info("Parser : parse: workFlowSecondaryTemplateDirectory : "+workFlowSecondaryTemplateDirectory.getAbsolutePath());
			
			secondaryModuleIniFiles = workFlowSecondaryTemplateDirectory.listFiles(new moduleIniFilter());
			secondaryGlobalIniFiles = workFlowSecondaryTemplateDirectory.listFiles(new globalIniFilter());
			secondaryPlanFiles = workFlowSecondaryTemplateDirectory.listFiles(new planFilter());
		}

		// get tertiary modules ini files
		File[] tertiaryModuleIniFiles = null;
		File[] tertiaryGlobalIniFiles = null;
		File[] tertiaryPlanFiles = null;

		if (workFlowTertiaryTemplateDirectory != null) {
			
			System.out.println("Parser : parse: workFlowTertiaryTemplateDirectory : "+workFlowTertiaryTemplateDirectory.getAbsolutePath());
			LOGGER.info("Parser : parse: workFlowTertiaryTemplateDirectory : "+workFlowTertiaryTemplateDirectory.getAbsolutePath());
			
			tertiaryModuleIniFiles = workFlowTertiaryTemplateDirectory.listFiles(new moduleIniFilter());
			tertiaryGlobalIniFiles = workFlowTertiaryTemplateDirectory.listFiles(new globalIniFilter());
			tertiaryPlanFiles = workFlowTertiaryTemplateDirectory.listFiles(new planFilter());
		}

		// Lists start empty, so a stage without module inis contributes no modules.
		List<String> secondaryModulesList = new ArrayList<String>();
		List<String> tertiaryModulesList = new ArrayList<String>();

		if (secondaryModuleIniFiles != null) {
			// getModulesList yields one run name per ini that has a ".run" line, in file order.
			// createModules pairs entry i of this list with ini file i, so every module ini needs
			// such a line for names and files to stay aligned.
			secondaryModulesList = getModulesList(secondaryModuleIniFiles);
		}

		if (tertiaryModuleIniFiles != null) {
			tertiaryModulesList = getModulesList(tertiaryModuleIniFiles);
		}

		// Creating secondary modules and other listed modules
		if (secondaryPlanFiles != null) {
			// Only the first plan file of the stage is consulted. A stage folder that exists but
			// holds no plan file gives an empty array, and indexing it throws. Secondary modules
			// are added before tertiary ones, into the same workflow.
			workflow = createModules(secondaryModulesList, secondaryModuleIniFiles, workflow, secondaryGlobalIniFiles, "secondary", originalWorkflow, workflowModulesXMLFilesPath, workflowName, secondaryPlanFiles[0]);
		}

		// Creating tertiary modules
		if (tertiaryPlanFiles != null) {
			workflow = createModules(tertiaryModulesList, tertiaryModuleIniFiles, workflow, tertiaryGlobalIniFiles, "tertiary", originalWorkflow, workflowModulesXMLFilesPath, workflowName, tertiaryPlanFiles[0]);
		}

		// parsing the global ini and build globals object
		HashMap<String, Module> workflowModules = workflow.getModules();
		Globals secondaryGlobals = new Globals();
		Globals tertiaryGlobals = new Globals();

		// Only the first global ini per stage is parsed; without one, that stage keeps an empty
		// Globals.
		if (secondaryGlobalIniFiles != null && secondaryGlobalIniFiles.length >= 1) {
			secondaryGlobals = createGlobals(secondaryGlobals, secondaryGlobalIniFiles[0], workflow);
		}

		if (tertiaryGlobalIniFiles != null && tertiaryGlobalIniFiles.length >= 1) {
			tertiaryGlobals = createGlobals(tertiaryGlobals, tertiaryGlobalIniFiles[0], workflow);
		}

		workflow.setSecondaryGlobals(secondaryGlobals);
		workflow.setTertiaryGlobals(tertiaryGlobals);

		// link the globals to the modules whose parameters they match
		GlobalParameter[] secondaryGlobalParameters = secondaryGlobals.getGlobalParameters().toArray(new GlobalParameter[0]);
		GlobalParameter[] tertiaryGlobalParameters = tertiaryGlobals.getGlobalParameters().toArray(new GlobalParameter[0]);
		// first link the secondary modules globals
		for (String moduleName : workflowModules.keySet()) {
			Module m = workflowModules.get(moduleName);
			linkGlobals(secondaryGlobalParameters, m);
		}
		// link the tertiary modules globals
		for (String moduleName : workflowModules.keySet()) {
			Module m = workflowModules.get(moduleName);
			linkGlobals(tertiaryGlobalParameters, m);
		}

		HashMap<String, String> replacementMap = new HashMap<String, String>();

		// re-assign the ini locations to the pre-post process modules
		for (String key : replacementMap.keySet()) {
			workflow.replaceModule(key, replacementMap.get(key));
		}

		// set the parent's selection status
		for (String key : workflowModules.keySet()) {
			Module m = workflowModules.get(key);
			if (m.getType().equals("preProcess") || m.getType().equals("postProcess")) {
				setParentLinks(m.getDefaultStatus(), workflow, m);
			}
		}

		workflow.setReplacementMap(replacementMap);

		// save the plan file lines
		if (secondaryPlanFiles != null) {
			// Raw plan lines are stored per stage; createSecondaryOrTertiaryPlan later rebuilds
			// each stage plan from these lines instead of rereading the template.
			workflow.setPlanFileLines(secondaryPlanFiles[0], "secondary");
		}

		if (tertiaryPlanFiles != null) {
			workflow.setPlanFileLines(tertiaryPlanFiles[0], "tertiary");
		}
		return workflow;
	}

	/**
	 * Looks up the parent by the module's parent ini name. Only when the default status is true
	 * and the parent exists does it record this module's name as the parent's selected pre- or
	 * post-process step; other types change nothing.
	 */
	private void setParentLinks(boolean defaultStatus, Workflow workflow, Module m) {
		Module parentModule = workflow.findModule(m.getParentIniName());
		// set the pre/post process select ini if the module is default selected
		if (defaultStatus) {
			String moduleName = m.getName();
			String moduleType = m.getType();
			if (parentModule != null) {
				if (moduleType.equals("preProcess")) {
					parentModule.setPreProcessModuleSelected(moduleName);
				} else if (moduleType.equals("postProcess")) {
					parentModule.setPostProcessModuleSelected(moduleName);
				}
			}
		}

	}

	/**
	 * Builds one Module per module ini of a stage, keyed by the ini file name. An ini named in the
	 * plan gets a full module: name and description from <run name>.xml, type and pre/post lists
	 * from its auxiliaryInfo, parameters from its parameter elements, then values from the ini. An
	 * ini not named in the plan gets a bare module named after the file, with order -1 and only
	 * the ini's key/value pairs. Only planned modules enter the ini-to-XML link map stored on the
	 * workflow.
	 */
	private Workflow createModules(List<String> modulesList, File[] moduleIniFiles, Workflow workflow, File[] globalIniFiles, String modulesType, Workflow originalWorkflow, String workflowModulesXMLFilesPath, String workflowName, File planFile) throws Exception {

		HashMap<String, String> iniModuleXMLLinkerMap = new HashMap<String, String>();

		for (int i = 0; i < modulesList.size(); i++) {
			
			System.out.println("Parser : createModules : module : "+modulesList.get(i));
			LOGGER.info("Parser : createModules : module : "+modulesList.get(i));
			
			if (checkModuleEntryInPlan(moduleIniFiles[i].getName(), planFile)) {
				
				
				System.out.println("Parser : createModules : Inside the checkModuleEntryInPlan");
				LOGGER.info("Parser : createModules : Inside the checkModuleEntryInPlan");
				
				String moduleXMLFileName = modulesList.get(i) + ".xml";
				String moduleXMLPath = new File(workflowModulesXMLFilesPath, moduleXMLFileName).getAbsolutePath();
				iniModuleXMLLinkerMap.put(moduleIniFiles[i].getPath(), moduleXMLPath);

				File f = new File(moduleXMLPath);
				// A planned module whose XML file is missing aborts the whole parse; it does not
				// fall back to a bare module.
				if (!f.exists()) {
					throw new Exception("Path to the module xml files doesnt exist. Please check for existance of file " + moduleXMLFileName);
				}

				String nameDescription = parseNames(f);
				// parseNames returns "name:description" and the text is cut at every colon. With
				// name "Map" and description "Reads: all", the split gives ["Map", "Reads", "
				// all"], so the module gets name "Map" and description "Reads".
				String moduleName = nameDescription.split(":")[0];
				String moduleDescription = nameDescription.split(":")[1];
				String moduleIniName = moduleIniFiles[i].getName();
			
				Module m = new Module(moduleName, moduleIniName, moduleDescription);
				// Provisional: parseAuxiliaryInfo replaces it with the XML's type attribute. That
				// attribute reads as empty text when missing, and createInis writes inis only for
				// modules typed secondary, tertiary or postProcess.
				m.setType(modulesType);

				String moduleRunParameter = modulesList.get(i);
				m.setRunParameter(moduleRunParameter);
				
				// Registered under the ini file name, the same text that plan lines and parent
				// links use to name modules.
				workflow.addModule(moduleIniName, m);

				m = parseAuxiliaryInfo(m, f, workflow, workflowName);

				// Must run before updateParameters: parseLayout creates the parameter objects.
				// updateParameters overwrites values of parameters that already exist and turns
				// ini keys it does not know into new hidden string parameters.
				m = parseLayout(f, m);

				Module origModule = null;
				m = updateParameters(m, moduleIniFiles[i], true, origModule);

				m.setModuleXMLName(modulesList.get(i));

			} else {
				
				System.out.println("Parser : createModules : NOT in checkModuleEntryInPlan");
				LOGGER.info("Parser : createModules : NOT in checkModuleEntryInPlan");
				
				String moduleIniName = moduleIniFiles[i].getName();
				// ".ini" is a regular expression here, with the dot matching any character; for
				// "Foo.ini" the name becomes "Foo".
				String moduleName = moduleIniName.split(".ini")[0];
				String moduleDescription = "";

				Module m = new Module(moduleName, moduleIniName, moduleDescription);
				m.setType(modulesType);
				// Location records the stage folder name; createInis uses a module's location as
				// the output folder for selected postProcess modules that have no parent.
				m.setLocation(modulesType);
				m.setOrder(-1);
				
				String moduleRunParameter = modulesList.get(i);
				m.setRunParameter(moduleRunParameter);
				workflow.addModule(moduleIniName, m);

				Module origModule = null;
				m = updateParameters(m, moduleIniFiles[i], true, origModule);

			}

		}
		workflow.setIniXMLLinks(iniModuleXMLLinkerMap);
		return workflow;
	}

	/**
	 * Returns true when any line of the plan, comment lines included, contains the ini file name
	 * as a substring, so "A.ini" is also found in a line naming "BA.ini". Any read error, such as
	 * a missing plan file, is logged and answered with false, which makes every module of that
	 * stage a bare one.
	 */
	private boolean checkModuleEntryInPlan(String moduleIniFileName, File planFile) {
		BufferedReader br = null;
		try {
			FileReader fr = new FileReader(planFile.getPath());
			br = new BufferedReader(fr);
			String line = "";
			while ((line = br.readLine()) != null) {
				if (line.contains(moduleIniFileName))
					return true;
			}
		} catch (Exception e) {
			LOGGER.error("Plan File is missing");
			return false;
		} finally {
			IOUtils.closeQuietly(br);
		}
		return false;
	}

	private HashMap<String, String> findRelationships(Module module, Workflow workflow, File analysisModulesPlan, HashMap<String, String> replacementMap) throws Exception {
		BufferedReader br = null;
		try {
			FileReader fr = new FileReader(analysisModulesPlan.getPath());
			br = new BufferedReader(fr);
			String line = "";
			HashMap<String, Module> workflowModules = workflow.getModules();

			while ((line = br.readLine()) != null) {
				if (line.indexOf("#") != -1 || line.length() <= 0)
					continue;
				String[] modulesLine = line.split("<");
				List<String> modules = new ArrayList<String>();
				modules.add(modulesLine[0]);
				if (modulesLine.length == 2) {
					if (modulesLine[0].trim().equals(module.getIniName())) {
						String[] dependencyModules = modulesLine[1].split(",");
						for (int i = 0; i < dependencyModules.length; i++) {
							Module dependencyModule = workflowModules.get(dependencyModules[i].trim());
							if (dependencyModule.getType().equals("preProcess")) {
								String moduleNameWithoutSpaces = removeSpaces(module.getName());
								String newIniName = moduleNameWithoutSpaces + "." + removeSpaces(dependencyModule.getName()) + ".ini";
								dependencyModule.setIniName(newIniName);
								workflow.findModule(modulesLine[0].trim()).setDependencyModuleLink(dependencyModule.getName(), newIniName);
								replacementMap.put(newIniName, dependencyModules[i].trim() + ":" + module.getIniName());
							}
						}

					} else if (modulesLine[1].contains(module.getIniName())) {
						Module dependentModule = workflowModules.get(modulesLine[0].trim());
						if (dependentModule.getType().equals("postProcess")) {
							String moduleNameWithoutSpaces = removeSpaces(module.getName());
							String newIniName = moduleNameWithoutSpaces + "." + removeSpaces(dependentModule.getName()) + ".ini";
							dependentModule.setIniName(newIniName);
							workflow.findModule(modulesLine[1].trim()).setDependencyModuleLink(dependentModule.getName(), newIniName);
							replacementMap.put(newIniName, modulesLine[0].trim() + ":" + module.getIniName());
						}
					}
				}

			}
		} catch (Exception e) {
			throw new Exception("failed finding relationships " + e);
		} finally {
			if (br != null)
				br.close();
		}

		return replacementMap;
	}

	/**
	 * Parses the module XML with external general and parameter entities disabled and returns the
	 * first pipeline element's name and description joined by a colon. A file without a pipeline
	 * element fails on the null element and, like any parse error, is rethrown as a plain
	 * Exception carrying the original message.
	 */
	private String parseNames(File moduleXMLFile) throws Exception {
		String name = "";
		String nameDescription = ":";
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db;
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(moduleXMLFile);
			NodeList pipelineNodesList = doc.getElementsByTagName("pipeline");

			Element pipelineNode = (Element) pipelineNodesList.item(0);
			name = pipelineNode.getAttribute("name");
			String description = pipelineNode.getAttribute("description");
			description = description != null ? description : "";
			nameDescription = name + ":" + description;

		} catch (Exception e) {
			throw new Exception("Exception raised. parsing names failed. " + e);

		}

		return nameDescription;
	}

	/**
	 * Reads the first auxiliaryInfo element of the module XML. The customizable flag is set only
	 * for modules with an empty partOf attribute, and it is true only for the exact text "true".
	 * Non-empty postProcess and preProcess attribute strings are handed to the module as they are.
	 * Whatever the XML says, every module leaves here marked mandatory with default status "on".
	 */
	private Module parseAuxiliaryInfo(Module m, File moduleXMLFile, Workflow w, String workflowName) throws Exception {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db;
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(moduleXMLFile);
			NodeList auxiliaryInfoNodesList = doc.getElementsByTagName("auxiliaryInfo");

			Element auxiliaryNode = (Element) auxiliaryInfoNodesList.item(0);
			String postProcessModules = auxiliaryNode.getAttribute("postProcess");
			String preProcessModules = auxiliaryNode.getAttribute("preProcess");
			String partOf = auxiliaryNode.getAttribute("partOf");

			String type = auxiliaryNode.getAttribute("type");
			if (partOf.equals("")) {
				String customizable = auxiliaryNode.getAttribute("customizable");
				if (customizable.equals("true")) {
					m.setCustomizable(true);
				} else
					m.setCustomizable(false);
			}
			postProcessModules = postProcessModules != null ? postProcessModules : "";
			preProcessModules = preProcessModules != null ? preProcessModules : "";
			if (!postProcessModules.equals("")) {
				m.setPostProcessModules(postProcessModules);

			}

			if (!preProcessModules.equals("")) {
				m.setPreProcessModules(preProcessModules);

			}
			// Overrides the stage type set in createModules; an absent type attribute yields an
			// empty type.
			m.setType(type);
		} catch (Exception e) {
			throw new Exception("Exception raised. parsing Auxiliary Info failed. " + e);
		}

		m.setOptionalFlag("mandatory");
		m.setDefaultStatus("on");

		return m;

	}

	/**
	 * Finds a module that contains the parameter's key, in HashMap iteration order, stores the new
	 * parameter there, re-evaluates that module's dependent parameters and stops. When several
	 * modules share a key, only one of them is updated and which one is not fixed. A key that no
	 * module has leaves the workflow unchanged.
	 */
	public Workflow paramUpdated(Workflow workflow, Parameter p) {
		HashMap<String, Module> modules = workflow.getModules();
		for (String moduleName : modules.keySet()) {
			String parameterKey = p.getKey();
			if (modules.get(moduleName).findParameter(parameterKey) != null) {
				modules.get(moduleName).setParameter(parameterKey, p);

				Module m = updateOthers(modules.get(moduleName), p.getKey());
				workflow.setModule(moduleName, m);
				break;
			}
		}
		return workflow;
	}

	/**
	 * Merges the "globals" entries of paramsMap into both stages' globals. It then copies the QC
	 * protocol file value into the "Quality Control Checks" module through paramUpdated, so
	 * dependent parameters are re-evaluated. paramsMap must contain a "globals" map, and also a
	 * "Quality Control Checks" map whenever that module exists.
	 */
	public Workflow setExtraParams(Workflow workflow, Map<String, Map<String, String>> paramsMap) throws Exception {

		workflow.setSecondaryGlobals(updateGlobalParameters(paramsMap.get("globals"), workflow.getSecondaryGlobals()));
		workflow.setTertiaryGlobals(updateGlobalParameters(paramsMap.get("globals"), workflow.getTertiaryGlobals()));

		// overwrite QC module params

		LOGGER.info("Update QC Module params");
		Module QCProtocolModule = workflow.getModuleByName("Quality Control Checks");
		if (QCProtocolModule != null) {
			LOGGER.info("Update QC Module params...");

			// The QC module must define this key, since the parameter is used directly.
			Parameter p = QCProtocolModule.getParameterMap().get("qcmodule.qcprotocol.file");
			p.setValue(paramsMap.get("Quality Control Checks").get("qcmodule.qcprotocol.file"));

			workflow = paramUpdated(workflow, p);
		}
		LOGGER.info("QC Module params updated");

		return workflow;
	}

	/**
	 * Updates only the tertiary globals; secondary globals and module parameters stay as parsed.
	 */
	public Workflow setExtraParamsForAnnotation(Workflow workflow, Map<String, Map<String, String>> paramsMap) throws Exception {

		workflow.setTertiaryGlobals(updateGlobalParameters(paramsMap.get("globals"), workflow.getTertiaryGlobals()));

		return workflow;
	}

	/**
	 * Order matters: createPlans deselects modules whose plan lines it drops, and createInis then
	 * writes inis only for modules still selected, so plans and inis agree.
	 */
	public void createPlanAndInis(Workflow workflow, String createdInisDirPath) throws Exception {
		createPlans(workflow, createdInisDirPath);
		createInis(workflow, createdInisDirPath);

	}

	private void createPlans(Workflow workflow, String createdInisDirPath) throws Exception {
		File iniDirPath = new File(createdInisDirPath);
		iniDirPath.mkdirs();

		String iniDestinationDir = createdInisDirPath;

		File iniDestinationDirObj = new File(iniDestinationDir);

		// An existing analysis.pln marks output from an earlier run, which is cleared except for
		// .ser files before writing.
		File prevAnalysisPlan = new File(iniDestinationDir + "/analysis.pln");
		// clear the previous output if it exists, keeping serialized files
		if (prevAnalysisPlan.exists()) {
			deleteDirectory(iniDestinationDirObj);
		}

		iniDestinationDirObj.mkdirs();

		// analysis plan creation
		boolean secondaryModulesSelected = false;
		boolean tertiaryModulesSelected = false;
		if (workflow.isSecondaryModulesSelected()) {
			secondaryModulesSelected = true;
		}

		if (workflow.isTertiaryModulesSelected()) {
			tertiaryModulesSelected = true;
		}

		createAnalysisPlan(workflow, secondaryModulesSelected, tertiaryModulesSelected, iniDestinationDir);

	}

	/**
	 * Writes <out>/analysis.pln, listing the stage plans to run, and builds each listed stage
	 * plan. With both stages selected the file reads "secondary.pln" then "tertiary.pln <
	 * secondary.pln"; with only tertiary it reads "tertiary.pln"; with neither, only the header
	 * comment is written. Failures are printed, then wrapped with their message and cause.
	 */
	private void createAnalysisPlan(Workflow workflow, boolean secondaryModulesSelected, boolean tertiaryModulesSelected, String createdInisDirPath) throws Exception {
		BufferedWriter bw = null;
		try {
			String iniDestinationDir = createdInisDirPath;
			String analysisPlanPath = iniDestinationDir + "/analysis.pln";
			FileWriter fw = new FileWriter(analysisPlanPath);
			bw = new BufferedWriter(fw);

			Date currentDate = new Date();
			bw.write("# Auto generated analysis plan at " + currentDate.toString() + " \n\n");
			LOGGER.info("Created analysisPlanPath and FileWriter initiated ");
			
			if (secondaryModulesSelected) {
				bw.write("secondary.pln\n");
				createSecondaryOrTertiaryPlan(workflow, "secondary", createdInisDirPath);
				LOGGER.info("Executed secondaryModulesSelected and createSecondaryOrTertiaryPlan created");
				
			}

			if (secondaryModulesSelected && tertiaryModulesSelected) {
				bw.write("tertiary.pln < secondary.pln\n");
				createSecondaryOrTertiaryPlan(workflow, "tertiary", createdInisDirPath);
				LOGGER.info("Executed secondaryModulesSelected && tertiaryModulesSelected block and created tertiary files");
			} else if (tertiaryModulesSelected) {
				bw.write("tertiary.pln\n");
				createSecondaryOrTertiaryPlan(workflow, "tertiary", createdInisDirPath);
				LOGGER.info("tertiaryModulesSelected block and created tertiary files");
			}

			// The explicit close flushes the plan on success; closeQuietly in finally covers the
			// error path, and a second close has no effect.
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("couldn't create analysis plan files: "+e.getMessage(),e);
		} finally {
			IOUtils.closeQuietly(bw);
		}
	}

	/**
	 * Rewrites the stored plan lines of one stage into <out>/<stage>/<stage>.pln, where each line
	 * has the form "main.ini < dep1.ini, dep2.ini". A line is kept when its main module is
	 * selected and each dependency is either selected or optional. Unselected optional
	 * dependencies are removed from the line, and kept lines are written with the modules' current
	 * ini names. Every ini named in the stored lines must be a module of the workflow, since
	 * findModule results are used directly.
	 */
	private void createSecondaryOrTertiaryPlan(Workflow workflow, String analysisType, String createdInisDirPath) throws Exception {

		String fileSep = System.getProperty("file.separator");
		String moduleIniDestinationDir = createdInisDirPath + fileSep + analysisType + fileSep;
		List<String> planFileLines = workflow.getPlanFileLines(analysisType);

		File iniDestinationDirObj = new File(moduleIniDestinationDir);
		if (!iniDestinationDirObj.exists()) {
			iniDestinationDirObj.mkdirs();
		}

		String line = "";
		String iniDestinationDir = createdInisDirPath;
		// build the analysis plan
		String analysisPlanPath;
		if (analysisType.equals("secondary")) {
			analysisPlanPath = iniDestinationDir + fileSep + "secondary" + fileSep + "secondary.pln";
		} else {
			analysisPlanPath = iniDestinationDir + fileSep + "tertiary" + fileSep + "tertiary.pln";
		}

		FileWriter fw = new FileWriter(analysisPlanPath);
		BufferedWriter bw = new BufferedWriter(fw);
		try {
		Date currentDate = new Date();
		bw.write("# Auto generated the " + analysisType + " plan at " + currentDate.toString() + " \n\n");

		// go through the lines and check if both modules used in the line are selected
		Iterator<String> itr = planFileLines.iterator();
		while (itr.hasNext()) {
			line = itr.next();

			// Skips blank lines and any line containing "#" anywhere, not only at its start.
			if (line.indexOf("#") != -1 || line.length() <= 0) {
				continue;
			}
			boolean dropLineFlag = false;
			String[] modulesLine = line.split("<");
			List<String> modules = new ArrayList<String>();
			List<String> dependencyModulesList = new ArrayList<String>();
			modules.add(modulesLine[0]);
			// Only a line with exactly one "<" gets dependencies; with none, or with more than
			// one, the text before the first "<" is treated as a standalone module.
			if (modulesLine.length == 2) {
				if (modulesLine[1].contains(",")) {
					String[] dependencyModules = modulesLine[1].split(",");
					for (int i = 0; i < dependencyModules.length; i++) {
						modules.add(dependencyModules[i].trim());
						dependencyModulesList.add(dependencyModules[i].trim());
					}
				} else {
					modules.add(modulesLine[1].trim());
					dependencyModulesList.add(modulesLine[1].trim());
				}
			}

			// check the status of the first module
			Module mainModule = workflow.findModule(modules.get(0).trim());

			// Example: "C.ini < A.ini, B.ini" with A selected and B unselected but optional is
			// written as "C.ini < A.ini". If B were unselected and not optional, the whole line
			// would be dropped.
			if (!mainModule.isSelected()) {
				dropLineFlag = true;
			} else if (modules.size() > 1) {
				for (int i = 1; i < modules.size(); i++) {
					Module workflowModule = workflow.findModule(modules.get(i).trim());
					if (!workflowModule.isSelected()) {
						dropLineFlag = true;
						if (workflowModule.isOptional()) {
							dropLineFlag = false;
							dependencyModulesList.remove(modules.get(i).trim());
							continue;
						}
					}

				}
			}
			if (!dropLineFlag) {
				if (modules.size() == 1) {
					bw.write(workflow.findModule(modules.get(0).trim()).getIniName() + "\n");
				} else {
					String dependencyModulesStr = "";
					for (int i = 0; i < dependencyModulesList.size(); i++) {
						if (dependencyModulesStr.length() > 0) {
							dependencyModulesStr = dependencyModulesStr + "," + workflow.findModule(dependencyModulesList.get(i).trim()).getIniName();
						} else {
							dependencyModulesStr = workflow.findModule(dependencyModulesList.get(i)).getIniName();
						}

					}
					// When every dependency was optional and removed, the line is written as the
					// main module alone.
					if (!dependencyModulesStr.equals("")) {
						bw.write(workflow.findModule(modules.get(0).trim()).getIniName() + " < " + dependencyModulesStr + "\n");
					} else {
						bw.write(workflow.findModule(modules.get(0).trim()).getIniName() + "\n");
					}

				}
				continue;
			} else {
				// Deselecting the main module of a dropped line cascades: later lines that list it
				// as a mandatory dependency are dropped too, and createInis skips it. Lines are
				// handled in order, so only lines after this one see the change.
				if (workflow.findModule(modulesLine[0].trim()).isSelected()) {
					workflow.findModule(modulesLine[0].trim()).setSelected(false);
				}
			}

		}

		bw.close();
		} finally {
			IOUtils.closeQuietly(bw);
		}

	}

	/**
	 * Maps a pre/post-process module name to the key held in the parent's dependency linker map. A
	 * name not in the map gives null, and the catch only covers a failing lookup.
	 */
	private String getPostOrPreProcessModuleKey(String postOrPreProcessModuleName, Module m) throws Exception {
		String postOrPreProcessModuleKey = "";
		try {
			HashMap<String, String> dependencyModuleLinkerMap = m.getDependencyModuleLinkerMap();
			postOrPreProcessModuleKey = dependencyModuleLinkerMap.get(postOrPreProcessModuleName);
		} catch (Exception e) {
			throw new Exception("no such module was found");
		}
		return postOrPreProcessModuleKey;
	}

	/**
	 * Writes one ini per selected secondary or tertiary module into the folder named after its
	 * type. Before it come the inis of its declared pre- and post-process modules whose names
	 * occur in its selected-module strings; these also use the parent's type as folder. Selected
	 * post-process modules without a parent are written into their location folder. Finally, each
	 * selected stage gets its global.ini.
	 */
	private void createInis(Workflow workflow, String createdInisDirPath) throws Exception {
		// go through each selected module and write their ini and the respective dependencies
		String fileSep = System.getProperty("file.separator");
		String iniDestinationDir = createdInisDirPath;

		HashMap<String, Module> workflowModules = workflow.getModules();
		for (String moduleName : workflowModules.keySet()) {

			Module m = workflow.getModule(moduleName);
			String moduleType = m.getType();
			if (m.isSelected() && (m.getType().equals("secondary") || m.getType().equals("tertiary"))) {
				// write the inis of the chosen pre or post process modules
				String[] preProcessModules = m.getPreProcessModules();
				String[] postProcessModules = m.getPostProcessModules();

				String selectedPostProcessModules = m.getSelectedPostProcessModules();
				String selectedPreProcessModules = m.getSelectedPreProcessModules();

				if (preProcessModules != null) {
					for (int i = 0; i < preProcessModules.length; i++) {

						// Plain substring test, so a declared name such as "Sort" also counts as
						// selected when the selection text contains "SortBam".
						if (selectedPreProcessModules.contains(preProcessModules[i])) {
							String preProcessModuleKey = getPostOrPreProcessModuleKey(preProcessModules[i], m);
							Module preProcessModule = workflow.getModule(preProcessModuleKey);
							createModuleIni(preProcessModule, iniDestinationDir, moduleType, workflow);
						}
					}
				}

				if (postProcessModules != null) {
					for (int i = 0; i < postProcessModules.length; i++) {
						if (selectedPostProcessModules.contains(postProcessModules[i])) {
							String postProcessModuleKey = getPostOrPreProcessModuleKey(postProcessModules[i], m);
							Module postProcessModule = workflow.getModule(postProcessModuleKey);
							createModuleIni(postProcessModule, iniDestinationDir, moduleType, workflow);

						}

					}
				}

				createModuleIni(m, iniDestinationDir, moduleType, workflow);
			} else {

				if (m.isSelected()) {
					String moduleLocation = m.getLocation();
					Module parentModule = workflow.findModule(m.getParentIniName());
					// Only parentless post-process modules take this path; pre-process modules and
					// those with a parent are written only through their parent above.
					if (parentModule == null && m.getType().equals("postProcess")) {
						createModuleIni(m, iniDestinationDir, moduleLocation, workflow);
					}
				}

			}

		}

		String secondaryModulesPath = iniDestinationDir + fileSep + "secondary" + fileSep + "global.ini";
		String tertiaryModulesPath = iniDestinationDir + fileSep + "tertiary" + fileSep + "global.ini";

		if (workflow.isSecondaryModulesSelected()) {
			createGlobalIni(workflow, secondaryModulesPath, "secondary");
		}

		if (workflow.isTertiaryModulesSelected()) {
			createGlobalIni(workflow, tertiaryModulesPath, "tertiary");
		}

	}

	/**
	 * Writes key=value for every global of the given stage; a stage name other than secondary or
	 * tertiary writes an empty file. Errors are rethrown with a fixed message that leaves out the
	 * original one.
	 */
	private void createGlobalIni(Workflow workflow, String globalIniPath, String modulesType) throws Exception {
		try {
			FileWriter fw = new FileWriter(globalIniPath);
			BufferedWriter bw = new BufferedWriter(fw);

			Globals globals = new Globals();
			if (modulesType.equals("secondary")) {
				globals = workflow.getSecondaryGlobals();

			} else if (modulesType.equals("tertiary")) {
				globals = workflow.getTertiaryGlobals();
			}

			GlobalParameter[] globalParameters = globals.getGlobalParameters().toArray(new GlobalParameter[0]);

			for (int i = 0; i < globalParameters.length; i++) {
				bw.write(globalParameters[i].getKey() + "=" + globalParameters[i].getValue() + "\n");
			}
			bw.close();
		} catch (Exception e) {
			throw new Exception("Exception raised. Couldn't write the global ini's");
		}

	}

	/**
	 * For each replacement entry, the value's part before ".ini", wrapped in slashes, is searched
	 * in the path. The first entry that matches replaces every occurrence with the key's own base
	 * name and returns at once, so at most one entry applies, chosen in HashMap order. Example:
	 * key "Map.Sort.ini" with value "Sort.ini:Map.ini" turns "/Sort/" into "/Map.Sort/", so
	 * "/out/Sort/x.bam" becomes "/out/Map.Sort/x.bam".
	 */
	public String replaceFolderNames(String parameterValue, Workflow workflow) {

		String newPath = parameterValue;
		HashMap<String, String> replacementMap = workflow.getReplacementMap();
		for (String key : replacementMap.keySet()) {
			String keyFolder = "/" + replacementMap.get(key).split(".ini")[0] + "/";
			if (newPath.contains(keyFolder)) {
				String newFolder = "/" + key.split(".ini")[0] + "/";

				newPath = newPath.replace(keyFolder, newFolder);

				return newPath;
			}

		}

		return newPath;
	}

	/**
	 * Writes <dir>/<moduleType>/<iniName>: a header comment, "import global.ini", "<run
	 * name>.run=1", then the module parameters, then the IO parameters. Parameters whose value is
	 * "" or "empty" are left out. The type folder is created on demand, so pre/post-process inis
	 * land beside their parent's.
	 */
	private void createModuleIni(Module m, String iniDestinationDir, String moduleType, Workflow workflow) throws Exception {
		String fileSep = System.getProperty("file.separator");

		// creating the dir's if they dont exist
		iniDestinationDir = iniDestinationDir + fileSep;
		File iniDestinationDirObj = new File(iniDestinationDir + moduleType);
		if (!iniDestinationDirObj.exists()) {
			iniDestinationDirObj.mkdirs();
		}
		iniDestinationDir = iniDestinationDir + moduleType;

		String moduleIniPath = iniDestinationDir + fileSep + m.getIniName();

		try {
			FileWriter fw = new FileWriter(moduleIniPath);
			BufferedWriter bw = new BufferedWriter(fw);
			Parameter[] parameters = m.getParameters().toArray(new Parameter[0]);
			Date currentDate = new Date();
			bw.write("# LifeScope(TM) Client generated the ini at " + currentDate.toString() + " \n\n");
			bw.write("import global.ini\n");
			bw.write(m.getRunParameter() + ".run=1\n");

			for (int i = 0; i < parameters.length; i++) {
				// write parameter to the ini

				if (parameters[i].getValue().equals("") || parameters[i].getValue().equals("empty")) {
					continue;
				}
				// analysis.input.readset.file is left out of every ini whenever either mapping
				// module exists in the workflow and is not selected.
				if (workflow.findModule("FragmentMapping.SAET.ini") != null) {
					if (!workflow.findModule("FragmentMapping.SAET.ini").isSelected() && parameters[i].getKey().equals("analysis.input.readset.file")) {
						continue;
					}
				}
				if (workflow.findModule("PairEndMapping.SAET.ini") != null) {
					if (!workflow.findModule("PairEndMapping.SAET.ini").isSelected() && parameters[i].getKey().equals("analysis.input.readset.file")) {
						continue;
					}
				}

				// Values of parameters whose data type rule contains "w" or "z" pass through
				// replaceFolderNames, so folder names of renamed pre/post-process modules follow
				// the new names.
				if (parameters[i].getDataType().contains("w") || parameters[i].getDataType().contains("z")) {

					String newPath = replaceFolderNames(parameters[i].getValue(), workflow);

					bw.write(parameters[i].getKey() + "=" + newPath + "\n");

				}

				else if (parameters[i].getValue().toString().equalsIgnoreCase("false")) {
					// These two keys take numeric flags: "false" in any letter case is written as
					// 0 and "true" as 1. Other keys keep their text as given, so "TRUE" stays
					// "TRUE".
					if(parameters[i].getKey().equalsIgnoreCase("dibayes.het.lca.both.strands") || parameters[i].getKey().equalsIgnoreCase("dibayes.snps.both.strands")){
						bw.write(parameters[i].getKey() + "=" + 0 + "\n");
					}else{
						bw.write(parameters[i].getKey() + "=" + parameters[i].getValue() + "\n");
					}
				}

				else if (parameters[i].getValue().toString().equalsIgnoreCase("true")) {
					if(parameters[i].getKey().equalsIgnoreCase("dibayes.het.lca.both.strands") || parameters[i].getKey().equalsIgnoreCase("dibayes.snps.both.strands"))
						bw.write(parameters[i].getKey() + "=" + 1+	"\n");
					else
						bw.write(parameters[i].getKey() + "=" + parameters[i].getValue() + "\n");
				}
				else {
					bw.write(parameters[i].getKey() + "=" + parameters[i].getValue() + "\n");
				}

			}
			// adding io inputs and outputs
			Parameter[] ioParameters = m.getIoParameters().toArray(new Parameter[0]);
			for (int i = 0; i < ioParameters.length; i++) {
				if (ioParameters[i].getValue().equals("")) {
					continue;
				}
				bw.write(ioParameters[i].getKey() + "=" + ioParameters[i].getValue() + "\n");
			}
			bw.close();
		} catch (Exception e) {
			throw new Exception("Exception raised. Couldn't write the ini's"+e);
		}
	}

	/**
	 * Reads key=value lines of a stage's global ini into the given Globals. Blank lines and lines
	 * containing "#" are skipped. The value is the trimmed text between the first and second "=",
	 * so "a=b=c" gives "b" and a bare "a" gives "".
	 */
	private Globals createGlobals(Globals globals, File globalIniFile, Workflow workflow) throws Exception {
		BufferedReader br = null;
		try {

			FileReader fr = new FileReader(globalIniFile.getPath());
			br = new BufferedReader(fr);
			String line = "";
			while ((line = br.readLine()) != null) {
				if (line.indexOf("#") != -1 || line.equals(""))
					continue;
				String[] keyValue = line.split("=");

				String globalParameterKey = keyValue[0].trim();
				Object value;
				if (keyValue.length > 1) {
					value = keyValue[1].trim();
				} else {
					value = "";
				}

				// check if the global parameterKey is present in the ioParameters or Parameters and if yes create the object
				// from the procured value
				HashMap<String, Module> workflowModules = workflow.getModules();
				for (String moduleName : workflowModules.keySet()) {

					Module moduleObj = workflowModules.get(moduleName);
					HashMap<String, Parameter> ioParameters = moduleObj.getIOParameterMap();
					HashMap<String, Parameter> parameters = moduleObj.getParameterMap();

					if (ioParameters.get(globalParameterKey) != null) {
						if (!globals.getGlobalParameterNames().contains(globalParameterKey) && parameters.get(globalParameterKey) != null) {
							String globalParameterName = parameters.get(globalParameterKey).getName();
							GlobalParameter gp = new GlobalParameter(globalParameterName, globalParameterKey, value, false);
							gp.linkParameter(parameters.get(globalParameterKey));
							globals.addGlobalParameter(globalParameterKey, gp);
						}
					} else {
						if (!globals.getGlobalParameterNames().contains(globalParameterKey)) {
							String globalParameterName = globalParameterKey;
							GlobalParameter gp;
							if (Workflow.hiddenGlobals.contains(globalParameterKey)) {
								gp = new GlobalParameter(globalParameterName, globalParameterKey, value, true);
							} else {
								gp = new GlobalParameter(globalParameterName, globalParameterKey, value, false);
							}
							globals.addGlobalParameter(globalParameterKey, gp);
						}
					}
					continue;

				}

			}
		} catch (Exception e) {
			throw new Exception("Exception raised in creating globals" + e);
		} finally {
			if (br != null)
				br.close();
		}

		return globals;
	}

	/**
	 * For each global, looks up the global's name among the module's parameters and, on a match,
	 * adds the module's display name to the global's links. parse calls this for every module with
	 * both stages' globals.
	 */
	private void linkGlobals(GlobalParameter[] globalParameters, Module module) {
		// search all the parameter objects of the module to find if this gp name corresponds to the name of one of the
		// parameters

		String moduleName = module.getName();
		for (int i = 0; i < globalParameters.length; i++) {
			GlobalParameter gp = globalParameters[i];
			String globalParameterName = gp.getName();
			Parameter p = module.findParameter(globalParameterName);
			if (p != null) {
				gp.addLink(moduleName);
			}

		}
	}

	/**
	 * For each entry of refFiles, sets the value and the original value of the global with that
	 * key, or creates a visible global whose name and key are both the entry key. Both paths store
	 * the result through updateGlobalParameter. refFiles must not be null.
	 */
	private Globals updateGlobalParameters(Map<String, String> refFiles, Globals globals) throws Exception {
		// find the globals parameter object which needs to be updated

		HashMap<String, GlobalParameter> globalParameters = globals.getGlobalParametersMap();
		BufferedReader br = null;
		try {
			for (String refFileKey : refFiles.keySet()) {
				GlobalParameter gp = globalParameters.get(refFileKey);
				if (gp != null) {
					// update the globalParameter value with the refFilePath and update it in the globals object
					gp.setValue(refFiles.get(refFileKey));
					gp.setOrigValue(refFiles.get(refFileKey));
					globals.updateGlobalParameter(gp);
				} else {
					GlobalParameter newGp = new GlobalParameter(refFileKey, refFileKey, refFiles.get(refFileKey), false);
					newGp.setOrigValue(refFiles.get(refFileKey));
					globals.updateGlobalParameter(newGp);
				}

			}

		} catch (Exception e) {
			throw new Exception("failed while updating ref files in globals " + e);
		} finally {
			IOUtils.closeQuietly(br);
		}

		return globals;
	}

	/**
	 * Applies an ini's key=value lines to a module already filled from its XML. Lines containing
	 * "#" or lacking "=" are skipped. The name is the trimmed text before the first "=", and the
	 * value is the trimmed text between the first and second "=". All calls shown pass globalFlag
	 * true and a null origModule.
	 */
	private Module updateParameters(Module m, File iniFile, boolean globalFlag, Module origModule) throws Exception {
		// create parameter objects from the ini's
		BufferedReader br = null;
		try {
			FileReader fr = new FileReader(iniFile.getPath());
			br = new BufferedReader(fr);
			String line = "";
			if (globalFlag) {
				while ((line = br.readLine()) != null) {
					if (line.indexOf("#") != -1 || line.indexOf("=") == -1)
						continue;
					// find parameter name

					String parameterName = line.split("=")[0].trim();
					parameterName = parameterName.replaceAll("^\\s+", "");
					parameterName = parameterName.replaceAll("\\s+$", "");

					Parameter p = m.findParameter(parameterName);
					if (p != null) {
						// parameter exists
						// update the parameters object
						int hasValue = line.split("=").length;
						if (hasValue > 1) {
							p.setValue(line.split("=")[1].trim());
							// With an origModule, the original value comes from that module's
							// parameter of the same name; otherwise it equals the new value.
							if (origModule != null)
								p.setOrigValue(origModule.findParameter(parameterName).getValue());
							else
								p.setOrigValue(line.split("=")[1].trim());

						} else {
							p.setValue("");
							p.setOrigValue("");
						}

						continue;
					}

					p = m.findIoParameter(parameterName);
					if (p != null) {
						// parameter exists
						// update the parameters object
						int hasValue = line.split("=").length;
						if (hasValue > 1) {
							p.setValue(line.split("=")[1].trim());
						} else {
							// An empty IO value becomes a single space rather than an empty
							// string.
							p.setValue(" ");
						}

					} else {

						// The "<name>.run=1" line is not stored as a parameter, because
						// createModuleIni writes the run line itself.
						if (parameterName.contains(".run"))
							continue;
						// create a new parameter object with just this line.
						int hasValue = line.split("=").length;
						Object value = "";
						if (hasValue > 1) {
							value = line.split("=")[1].trim();
						}
						// construct the parameter object here
						Parameter parameter = new Parameter(parameterName, parameterName, "main", "s", "", 0, value, "", "true");

						m.addParameter(parameterName, parameter);

					}
				}
			} else {
				while ((line = br.readLine()) != null) {
					if (line.indexOf("#") != -1 || line.indexOf(".run") != -1 || line.indexOf("=") == -1)
						continue;
					String parameterName = line.split("=")[0].trim();
					parameterName = parameterName.replaceAll("^\\s+", "");
					parameterName = parameterName.replaceAll("\\s+$", "");

					Parameter p = m.findParameter(parameterName);
					if (p != null) {
						// parameter exists
						// update the parameters object
						p.setValue(line.split("=")[1].trim());

					}

				}
			}

		} catch (Exception e) {
			throw new Exception("Exception raised while updating parameters" + e);
		} finally {
			if (br != null)
				br.close();
		}
		return m;
	}

	/**
	 * Returns, for each ini file in array order, the text before ".run" on the first line where
	 * ".run" occurs after the first character; "mapping.run=1" gives "mapping". Files without such
	 * a line add nothing, and a read error aborts with the file's name.
	 */
	private List<String> getModulesList(File[] moduleIniFiles) throws Exception {

		System.out.println("Parser : getModulesList : moduleIniFiles"+Arrays.toString(moduleIniFiles));
		LOGGER.info("Parser : getModulesList : moduleIniFiles"+Arrays.toString(moduleIniFiles));
		
		int numFiles = moduleIniFiles.length;
		List<String> modulesList = new ArrayList<String>();
		for (int i = 0; i < numFiles; i++) {
			File f = moduleIniFiles[i];
			BufferedReader br = null;
			try {
				FileReader fr = new FileReader(f.getPath());
				br = new BufferedReader(fr);
				String line = "";
				while ((line = br.readLine()) != null) {
					if (line.indexOf(".run") > 0) {
						String moduleName = line.split(".run")[0];
						modulesList.add(moduleName);
						break;
					}
				}

			} catch (Exception e) {
				throw new Exception("File " + f.getName() + " couldn't be read. Exception raised");
			} finally {
				if (br != null){
					br.close();
				}
			}
		}

		System.out.println("Parser : getModulesList : modulesList"+Arrays.toString(modulesList.toArray()));
		LOGGER.info("Parser : getModulesList : modulesList"+Arrays.toString(modulesList.toArray()));
		
		return modulesList;
	}

	/**
	 * Builds a Parameter for each parameter element of the module XML, then an IO parameter for
	 * each io-parameter element. The rule attribute becomes the data type and the default
	 * attribute becomes the value. Any exception outside the per-parameter script block, such as a
	 * non-numeric order attribute, is swallowed, and the module keeps only the parameters added
	 * before it.
	 */
	private Module parseLayout(File moduleXMLFile, Module m) {

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db;
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(moduleXMLFile);
			NodeList parameterNodesList = doc.getElementsByTagName("parameter");

			for (int i = 0; i < parameterNodesList.getLength(); i++) {
				Element parameterNode = (Element) parameterNodesList.item(i);
				String name = parameterNode.getAttribute("name");
				String key = parameterNode.getAttribute("key");
				String type = parameterNode.getAttribute("type");
				String dataType = parameterNode.getAttribute("rule");
				String group = parameterNode.getAttribute("group");
				String hidden = parameterNode.getAttribute("hidden");
				String description = parameterNode.getAttribute("description");
				String order_str = parameterNode.getAttribute("order");
				// An empty order attribute means 0; any other text must parse as an int.
				Integer order = !order_str.equals("") ? Integer.parseInt(order_str) : 0;
				Object value = parameterNode.getAttribute("default");

				// defaults for missing attributes

				key = key != null ? key : "";
				name = name != null ? name : key;
				// getAttribute returns "" for a missing attribute, so a missing or blank type
				// becomes "main" while other absent attributes stay empty.
				type = type != null && !type.trim().equals("") ? type : "main";
				dataType = dataType != null ? dataType : "s";
				group = group != null ? group : "";
				order = order != null ? order : 0;
				value = value != null ? value : "";
				hidden = value != null ? hidden : "false";
				description = description != null ? description : "";

				Parameter parameter = new Parameter(name, key, type, dataType, group, order, value, description, hidden);

				// get the parameter conditions by parsing the script

				try {
					Node currentNode = parameterNodesList.item(i);
					// Any child node, whitespace text included, sends the parameter into script
					// parsing. There a missing script element fails, and the parameter is then not
					// added.
					if (currentNode.hasChildNodes()) {
						NodeList childElements = parameterNode.getElementsByTagName("script");
						Element scriptElement = (Element) childElements.item(0);
						NodeList firstChild = scriptElement.getElementsByTagName("if");
						NodeList otherChildren = scriptElement.getElementsByTagName("elseif");

						String cond_key = "";
						String condition = "";
						String script = "";
						String cond_value = "";
						String conditionStatement = "";
						String andConditionStatement = "";
						String orConditionStatement = "";
						// Each conditional is encoded as "key;condition;value", optionally
						// followed by "&key;condition;value" for a single and element or
						// "|key;condition;value" for a single or element (and wins when both
						// exist), then ":" and the text content. Example: if parameter="a"
						// condition="eq" value="1", holding and parameter="b" condition="ne"
						// value="0" and the text "x", gives "a;eq;1&b;ne;0:x". Modifier.evaluate
						// later receives this list.
						List<String> conditionals = new ArrayList<String>();
						// getElementsByTagName searches all descendants, so the if branch is used
						// only when the script contains exactly one if element anywhere.
						if (firstChild.getLength() == 1) {
							Element firstChildElement = (Element) firstChild.item(0);
							cond_key = firstChildElement.getAttribute("parameter");
							condition = firstChildElement.getAttribute("condition");
							cond_value = firstChildElement.getAttribute("value");
							conditionStatement = cond_key + ";" + condition + ";" + cond_value;
							// getTextContent includes the text of nested elements, so any text
							// inside and/or elements becomes part of the script.
							script = firstChildElement.getTextContent();
							
							Node firstChildNode = firstChild.item(0);
							if(firstChildNode.hasChildNodes()){
								NodeList andConditionElements = firstChildElement.getElementsByTagName("and");
								NodeList orConditionElements = firstChildElement.getElementsByTagName("or");

								if(andConditionElements.getLength()==1){
									Element andConditionElement = (Element) andConditionElements.item(0);
									cond_key = andConditionElement.getAttribute("parameter");
									condition = andConditionElement.getAttribute("condition");
									cond_value = andConditionElement.getAttribute("value");
									andConditionStatement = cond_key+";"+condition+";"+cond_value;
								}else if(orConditionElements.getLength()==1){
									Element orConditionElement = (Element)orConditionElements.item(0);
									cond_key = orConditionElement.getAttribute("parameter");
									condition = orConditionElement.getAttribute("condition");
									cond_value = orConditionElement.getAttribute("value");
									orConditionStatement = cond_key+";"+condition+";"+cond_value;
								}
							}
							
							if(!andConditionStatement.equals("")){
								conditionStatement=conditionStatement+"&"+andConditionStatement;
							}else if(!orConditionStatement.equals("")){
								conditionStatement=conditionStatement+"|"+orConditionStatement;
							}
							conditionStatement = conditionStatement+":"+script;
							
							conditionals.add(conditionStatement);
						}

						// Each elseif, in document order, adds one more conditional after the one
						// from the if.
						for (int j = 0; j < otherChildren.getLength(); j++) {
							Element otherChildElement = (Element) otherChildren.item(j);
							cond_key = otherChildElement.getAttribute("parameter");
							condition = otherChildElement.getAttribute("condition");
							cond_value = otherChildElement.getAttribute("value");
							script = otherChildElement.getTextContent();
							conditionStatement = cond_key + ";" + condition + ";" + cond_value;
							andConditionStatement = "";
							orConditionStatement = "";

							Node otherChildNode = otherChildren.item(0);
							if(otherChildNode.hasChildNodes()){
								NodeList andConditionElements = otherChildElement.getElementsByTagName("and");
								NodeList orConditionElements = otherChildElement.getElementsByTagName("or");

								if(andConditionElements.getLength()==1){
									Element andConditionElement = (Element) andConditionElements.item(0);
									cond_key = andConditionElement.getAttribute("parameter");
									condition = andConditionElement.getAttribute("condition");
									cond_value = andConditionElement.getAttribute("value");
									andConditionStatement = cond_key+";"+condition+";"+cond_value;
								}else if(orConditionElements.getLength()==1){
									Element orConditionElement = (Element)orConditionElements.item(0);
									cond_key = orConditionElement.getAttribute("parameter");
									condition = orConditionElement.getAttribute("condition");
									cond_value = orConditionElement.getAttribute("value");
									orConditionStatement = cond_key+";"+condition+";"+cond_value;
								}
							}
						
							if(!andConditionStatement.equals("")){
								conditionStatement=conditionStatement+"&"+andConditionStatement;
							}else if(!orConditionStatement.equals("")){
								conditionStatement=conditionStatement+"|"+orConditionStatement;
							}

							conditionStatement = conditionStatement+":"+script;

							
							conditionals.add(conditionStatement);

						}
						parameter.setConditionals(conditionals);
					}
				} catch (Exception e) {
					// a parameter whose script can't be parsed is skipped
					continue;
				}

				m.addParameter(key, parameter);

			}

			// IO parameters take their value from the value attribute, with fixed type "main",
			// data type "s", empty group and order 0.
			parameterNodesList = doc.getElementsByTagName("io-parameter");
			for (int i = 0; i < parameterNodesList.getLength(); i++) {
				Element parameterNode = (Element) parameterNodesList.item(i);
				String name = parameterNode.getAttribute("name");
				String key = parameterNode.getAttribute("key");
				String description = parameterNode.getAttribute("description");
				Object value = parameterNode.getAttribute("value");
				String hidden = parameterNode.getAttribute("hidden");

				key = key != null ? key : "";
				name = name != null ? name : key;
				String type = "main";
				String dataType = "s";
				String group = "";
				Integer order = 0;
				value = value != null ? value : "";
				hidden = hidden != null ? hidden : "false";

				Parameter ioParameter = new Parameter(name, key, type, dataType, group, order, value, description, hidden);

				m.addIoParameter(key, ioParameter);

			}

		} catch (Exception e) {
		}

		return m;

	}

	/**
	 * After a parameter changes, re-checks every other parameter of the same module against the
	 * changed key and stores the Parameter that checkScript returns; parameters in other modules
	 * are not touched.
	 */
	private Module updateOthers(Module m, String currentParamKey) {
		// search all the parameter's which have dependence on this parameter
		// go through the conditionals and if the current param is present in the conditional expression
		// then evaluate it and update the alternative parameter
		Parameter[] parameters = m.getParameters().toArray(new Parameter[0]);
		HashMap<String, Parameter> modulesParams = m.getParameterMap();
		for (int i = 0; i < parameters.length; i++) {
			if (!parameters[i].getKey().equals(currentParamKey)) {
				Parameter newP = checkScript(parameters[i], modulesParams, currentParamKey);
				
				m.setParameter(newP.getKey(), newP);
			}
		}

		return m;
	}

	/**
	 * Uses a plain substring test of the changed key against each conditional string, so a key
	 * also matches conditionals that name a longer key starting with it or mention it in script
	 * text. On any match, Modifier.evaluate receives all of the parameter's conditionals plus the
	 * module's parameter map; otherwise the parameter is returned unchanged.
	 */
	private Parameter checkScript(Parameter p, HashMap<String, Parameter> parameters, String currentParamKey) {

		List<String> conditionals = p.getConditionals();
		int numConditionals = conditionals.size();
		boolean conditionalFlag = false;
		for (int i = 0; i < numConditionals; i++) {
			String conditional = conditionals.get(i);

			if (conditional.contains(currentParamKey)) {
				conditionalFlag = true;
				break;
			}
		}

		if (conditionalFlag) {
			Modifier modifier = new Modifier();
			Parameter newP = modifier.evaluate(conditionals, p, parameters);
			return newP;
		}

		return p;

	}

}
