/*
 * Command-line front end for loading, filtering, exporting and analysing variomes and annotation
 * sources. main passes the argument array to processCommand, which looks up the upper-cased first
 * word in COMMANDS and reflectively invokes the handler method named there with the whole array,
 * so every handler sees the command word at index 0 and its own arguments from index 1. Most
 * handlers check the argument count, print a usage line when it does not fit, and otherwise
 * delegate to Variome, Filter, FilterBuilder, AnnotationSource and analysis classes, printing
 * results to standard output. The export and filter commands share helpers that read the path at
 * index 1, the table at index 2, a filter after "-f", a query file after "-q" and inline
 * expressions after "-s". The only instance state is the logger.
 */
package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.decisionsupport.util.dseResource;
import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DBObject;
import com.mongodb.Mongo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class dse {
		
	/**
	 * Used by processImport for unsupported or missing files and by main to log the root cause of
	 * a failed command.
	 */
	private Logger logger = Logger.getLogger(dse.class);

	/**
	 * Maps each command word to the name of the handler method in this class; processCommand
	 * matches the word case-insensitively against the constant name. Two words (EXPORTSIMPLETSV
	 * and EXPORTVARIOMETSV) share a handler, which tells them apart by args[0]. Each string must
	 * match a declared method that takes a String array, or lookup fails at run time with
	 * NoSuchMethodException.
	 */
	enum COMMANDS {
		ADDVTOKB("processAddVToKB"),
		APPLYF("processApplyF"),
		AUTOCMP("processAutoComplete"),
		BCFTOVCF("processBcfToVcf"),
		ENRICH("processEnrich"),
		EXPORT("processExport"),
		EXPORTBSON("processExportBSON"),
		EXPORTFULLTSV("processExportFullTSV"),
		EXPORTJSONSCHEMA("processExportJSONSchema"),
		EXPORTMULTITSV("processExportMultiTSV"),
		EXPORTSIMPLETSV("processExportVariomeTSV"),
		EXPORTTSV("processExportTSV"),
		EXPORTVCF("processExportVCF"),
		EXPORTVARIOMEJSON("processExportVariomeJSON"),
		EXPORTVARIOMETSV("processExportVariomeTSV"),
		EXPORTVKB("processExportVKB"),
		GENSA("processGenSA"),
		GETVM("processGetVM"),
		GOTO("processGoto"),
		HEALTH("processHealth"),
		IMPORT("processImport"),
		IMPORTBSON("processImportBSON"),
		IMPORTSRC("processImportSrc"),
		KMLIST("processKMList"),
		LISTA("processListA"),
		LISTV("processListV"),
		MERGEKMRESULT("processMergeKMResult"),
		SEARCH("processSearch"),
		SETMETA("processSetMeta"),
		SHOWF("processShowF"),
		SHOWNF("processShowNF"),
		SETCOUNT("processSetCount"),
		SHOWMETA("processShowMeta"),
		SHOWV("processShowV"),
		STATS("processStats"),
		STATUS("processStatus"),
		VALIDATEBED("processValidateBED"),
		VALIDATEVCF("processValidateVCF");
		
		/**
		 * Method name resolved through getDeclaredMethod, so renaming a handler requires changing
		 * this string too.
		 */
		public final String processMethod;
		
		COMMANDS(String method ) {
			processMethod=method;	
		}		 
	 };
	
	
	/**
	 * Expects exactly six words: command, knowledge-base name, version, variome table, chr:pos
	 * locus and a comma-separated variome list. Only the first variant that the variome finds at
	 * the locus is added, labelled IMPORTANT, with the variome's sample and analysis IDs; when
	 * nothing matches, nothing is added and nothing is printed.
	 */
	private void processAddVToKB(String args[]) throws Exception{
		if (args.length == 6) {
			List<String> vlist = new ArrayList<String>();
			// Names are trimmed, so "v1, v2" gives ["v1","v2"].
			String names[] = args[5].split(",");
			for ( String s: names ) {
				vlist.add(s.trim());	
			}
			VariantKnowledgeBase vkb = new VariantKnowledgeBase(vlist, args[1],args[2]);
			Variome variome = Variome.getVariome(args[3]);
			// A locus with no colon, or with more than one, such as "chr1:100:200", falls to the
			// usage message. A non-numeric position makes Integer.parseInt throw
			// NumberFormatException.
			String locus[] = args[4].split(":");
			if ( locus.length == 2 ) {
				Variant variant = new Variant(locus[0],Integer.parseInt(locus[1]));
				Iterator<Variant> it = variome.find(variant);
				if (it.hasNext()) {
					vkb.addVariant(it.next(), variome.getSampleID(), variome.getAnalysisID(), VariantKnowledgeBase.labelType.IMPORTANT);		
				}
			} else {
				System.out.println("Usage: dse addvtokb vkb_name vkb_ver variome chr:pos variomelist");
			}
				
			} else {
				System.out.println("Usage: dse addvtokb vkb_name vkb_ver variome chr:pos variomelist");
			}
	}
	
	/**
	 * Names ending in ".json" are treated as files holding a serialized Filter; any other name is
	 * resolved by FilterBuilder against the given variome.
	 */
	private Filter getFilter(String filterName, Variome v) throws Exception {
		Filter f = null;
		if ( filterName.endsWith(".json") ) {
			File filterFile = new File ( filterName );
			BufferedReader br = new BufferedReader(new FileReader(filterFile));
			f = new Filter();
			// Only the first line is deserialized, so the JSON must sit on a single line.
			f.deserialize(br.readLine());
			br.close();
		} else {
			f = FilterBuilder.getFilter(v, filterName);
		}
		return f;
	}

	/**
	 * Collects the words after the first "-s" up to the next word starting with "-", each preceded
	 * by a space. For example ["applyf","t1","-s","qual","gt","30"] gives " qual gt 30". It
	 * returns "" when "-s" is absent or is the last word. A negative number such as "-5" also ends
	 * the collection.
	 */
	private String buildExprBuffer(String args[]) {
		StringBuilder builder = new StringBuilder();
		int index;
		// Empty loop body; it only advances index to the first "-s", or to args.length when there
		// is none.
		for ( index = 0; index < args.length && !args[index].equals("-s"); index++);
		if ( index < args.length-1 ) {
			for ( int i = index + 1; i< args.length; i++) {
				if ( args[i].startsWith("-")) {
					break;
				} else {
					builder = builder.append(" ").append(args[i]);
				}
			}
		}
		return builder.toString();
	}
	
	/**
	 * Splits the "-s" text on ";" into rows of {key, operator, value, includeMissing}. Example: "
	 * gene in [TP53, KIT] includeMissing;qual gt 30" gives {"gene","in",["TP53","KIT"],true} and
	 * {"qual","gt","30",false}. An expression with fewer than two spaces makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	private List<Object[]> processSetOpArgs(String[] args) {
		List<Object[]> array = new ArrayList<Object[]>();
		String exprBuffer = buildExprBuffer(args);
		Object row[] = null;
		StringTokenizer  token1 = new StringTokenizer(exprBuffer, ";");
		while ( token1.hasMoreTokens() ) {
			String expr = token1.nextToken().trim();
			row = new Object[4];
			int includeMissingIndex = expr.indexOf("includeMissing");
			// "includeMissing" is 14 characters, so the flag is taken only when it ends the
			// expression and is not at position 0.
			if ( includeMissingIndex > 0 && includeMissingIndex == expr.length()-14 ) {
				expr = expr.substring(0, includeMissingIndex).trim();
				row[3] = true;
			} else {
				row[3] = false;
			}
			// The key runs to the first space and the operator to the second; everything after the
			// second space is the value, which may itself contain spaces.
			int keyIndex = expr.indexOf(" ");
			row[0] = expr.substring(0, keyIndex).trim();
			int opIndex = expr.indexOf(" ", keyIndex+1);
			row[1] = expr.substring( keyIndex+1, opIndex).trim(); 
			String value = expr.substring( opIndex+1, expr.length());
			boolean isArray = false;
			
			// A leading "[" or a trailing "]" marks a list, even when it holds only one element,
			// so "[5]" becomes the list ["5"].
			if(value.indexOf("[")==0){
				value=value.substring(1);
				isArray=true;
			}
			int length = value.length();
			if(value.indexOf("]")==length-1){
				value=value.substring(0, length-1);
				isArray=true;
			}
			// Without brackets, a comma alone also produces a list: "a,b" gives ["a","b"], while
			// "a" stays a plain trimmed string.
			if ( !isArray && value.indexOf(",") <0) {
				row[2] = value.trim();
			} else {
				ArrayList<String> arrayList = new ArrayList<String>();
				String[] valArray = value.split(",");
				for (int i = 0; i < valArray.length; i++) {
					arrayList.add(valArray[i].trim());
				}
				row[2] = arrayList;
			}
			array.add(row);
		}
		return array;
	}
	
	/**
	 * Each parsed expression replaces the expression for its key on the filter and is enabled.
	 * Callers invoke this once per filter, so the same "-s" text reaches every filter they pass
	 * in.
	 */
	private void processSetOption(Filter f, String args[]) {
		List<Object[]> array = processSetOpArgs(args);
		if ( array != null) {
			for ( Object expr[]: array) {
				f.setExpressionForKey((String)expr[0], (String)expr[1], expr[2], ((Boolean)expr[3]).booleanValue());
				f.setEnabledForExpression((String)expr[0], true);
			}
		}
	}
	
	// ****
	// **** Applies the given filter chain (or all applicable filters) to a variome and prints the matching variants.
	// ****
	private void processApplyF(String args[]) throws Exception {
		if ( args.length > 1 ) {
			String tableName = args[1];
			Variome v = Variome.getVariome(tableName);
			FilterChain fc = null;
			// With "all" or no third argument, the chain is built from the filters applicable to
			// this variome. Any other third argument except "-s" is read as a filter chain JSON file.
			if ( args.length > 2 && !args[2].equals("all") && !args[2].equals("-s")) {
				fc = new FilterChain();
				File ff = new File(args[2]);
				String json = FileUtils.readFileToString(ff);
				fc.deserialize(json);
			} else {
				fc = FilterBuilder.buildApplicableFilterChain(v);
			}
			
			System.out.println("\n******Filter Expressions:");
			// Only the filters the chain reports as valid for this variome are edited by "-s",
			// printed and combined below.
			List<Filter> filters = fc.getValidFilters(v);
			for ( Filter f: filters) {
				processSetOption(f, args);
				// Filters whose expression is disabled are still combined below; they are only
				// left out of this printout.
				if ( f.getExpression().getEnabled())
					System.out.println(f.getExpression().toString(""));
			}
			
			System.out.println("\n******Filtered Variants:");
			// All valid filters are merged into one Filter, so the variome is queried once rather
			// than once per filter.
			Filter f = Variome.getCombinedFilter(filters);
			Iterator<Variant> it = v.filter( f );
			int count = 0;
			while (it.hasNext()) {
				count++;
				Variant var  = it.next();
				// The stored info format is mapped through the variome's format table before the
				// row is printed.
				var.setInfoFormat(v.getVariantInfoFormat(var.getInfoFormat()));
				System.out.println(var.toTabOld());
			}
			// The count goes to standard error, apart from the variant rows on standard output.
			System.err.println("\n****** " + count + " variants matched filter.");	
		} else {
			System.out.println("Usage: dse applyf tablename [filter.json] [-s key op value(s) [includeMissing];key op value(s) [includeMissing]] ");
		}
	}
		
	/**
	 * Takes one "key:prefix" word; a null candidate array prints nothing.
	 */
	private void processAutoComplete(String args[]) throws Exception {
		if ( args.length == 2 ) {
			String results[] = SearchAutoComplete.getAutoCompleteCandidates(args[1]);
			if ( results != null ) {
				System.out.println("There are " + results.length + " results for " + args[1] + "===>");
				for ( String s: results ) {
					System.out.println("\t" + s);
				}
			}					
		} else {
			System.out.println("Usage: dse autocmp key:prefix");						
		}
	}
	
	/**
	 * Chooses the exporter from the path suffix. ".bson" and ".json" must include the dot, but
	 * "tsv" and "vcf" are matched without it, so "out.mytsv" also goes to the TSV exporter.
	 */
	private void processExport(String args[]) throws Exception {
			if ( args.length >= 3 ) {
				String path = args[1];
				if ( path.endsWith(".bson")) {
					processExportBSON(args);
				} else if ( path.endsWith(".json")) {
					processExportVariomeJSON(args);
				} else if ( path.endsWith("tsv")) {
					processExportTSV(args);
				} else if ( path.endsWith("vcf")) {
					processExportVCF(args);
				} else {
					System.out.println("Usage: dse export [filepath.bson | filepath.tsv | filepath.vcf] [tablename] [-f filterName] [-s key op value(s) [includeMissing];key op value(s) [includeMissing]] ");
					System.out.println("Usage: dse export [filepath.vcf] [tablename1,tablename2...] [-b 1/0,1/0...]");
				}
			} else {
				System.out.println("Usage: dse export [filepath.bson | filepath.tsv | filepath.vcf] [tablename] [-f filterName] [-s key op value(s) [includeMissing];key op value(s) [includeMissing]] ");
				System.out.println("Usage: dse export [filepath.vcf] [tablename1,tablename2...] [-b 1/0,1/0...]");
			}
	}
	
	/**
	 * Returns args[1]; it relies on callers having checked that the array has at least two words.
	 */
	private String getArgPath(String[] args) {
		String path = "";
		if ( args != null && args.length > 0 ) {
			path = args[1];
		}
		
		return path;
	}
	
	/**
	 * Returns only the first comma-separated name, so "t1,t2" gives "t1"; with fewer than three
	 * words it returns "".
	 */
	private String getArgTableName(String[] args) {
		String tableName = "";
		
		if ( args != null && args.length >= 3 ) {
			tableName = args[2].split(",")[0];
		}
		
		return tableName;
	}
	
	
	/**
	 * Uses the first "-f" that has a word after it and resolves that filter against the variome
	 * named by getArgTableName. It returns null when there is no usable "-f".
	 */
	private Filter getArgFilter(String[] args) throws Exception {
		Filter f = null;
		for ( int i = 0; i< args.length; i++ ) {
			if ( args[i].equals("-f") && i < args.length-1) {
				Variome variome = Variome.getVariome(getArgTableName(args));
				f = getFilter( args[i+1], variome );
				break;
			}
		}
		return f;
	}
	
	/**
	 * Reads the file named after the first "-q", echoes each line and concatenates the lines with
	 * no separator, so lines "{a:" and "1}" give "{a:1}". It returns "" without "-q", which
	 * callers treat as no query.
	 */
	private String getArgQuery(String[] args) throws Exception {
		String query = "";
		String fileName = null;
		for ( int i = 0; i< args.length; i++ ) {
			if ( args[i].equals("-q") && i < args.length-1) {
				fileName = args[i+1];
				break;
			}
		}
		if ( fileName != null ) {
			// Fails with an IOException if the file cannot be read.
			List<String> lines = Files.readAllLines(Paths.get(fileName), Charset.defaultCharset());
			for ( String line: lines ) {
				System.out.println(line);
				query = query + line;
			}	
		}
		return query;
	}
	
	/**
	 * Needs a path and a table. The "-s" expressions are applied only when "-f" named a filter;
	 * otherwise exportBSON receives null.
	 */
	private void processExportBSON(String[] args) throws Exception {
		if ( args.length >= 3) {
			File bsonFile = new File(getArgPath(args));
			Variome variome = new Variome( getArgTableName(args));
			Filter f = getArgFilter(args);
			if ( f != null ) {
				processSetOption(f, args);
			}
			variome.exportBSON(bsonFile, f);
		} else {
			System.out.println("Usage: dse exportbson [directory] [tablename] [-f filterName]");
		}
	}
	
	
	
	/**
	 * Same argument rules as the BSON export, written through VariomeExport as JSON.
	 */
	private void processExportVariomeJSON(String[] args) throws Exception {
		if ( args.length >= 3) {
			File jsonFile = new File(getArgPath(args));
			Variome variome = new Variome( getArgTableName(args));
			Filter filter = getArgFilter(args);
			if ( filter != null ) {
				processSetOption(filter, args);
			}
			VariomeExport variomeExport = new VariomeExport();
			variomeExport.export(VariomeExportType.VARIOME_EXPORT_JSON, variome, jsonFile, filter);
		} else {
			System.out.println("Usage: dse exportvariomejson [directory] [tablename] [-f filterName]");
		}
	}
	
	/**
	 * Needs only the output path; no table or filter is read.
	 */
	private void processExportJSONSchema(String[] args) throws Exception {
		File jsonFile = null;
		if ( args.length >= 2) {
			jsonFile = new File(getArgPath(args));
			VariomeExport variomeExport = new VariomeExport();
			variomeExport.writeJsonSchema(jsonFile);
		} else {
			System.out.println("Usage: dse exportjsonschema [file] ");
		}
	}
	
	/**
	 * Shared by exportsimpletsv and exportvariometsv. The command word picks the simple or the
	 * full TSV layout, and any other word, including "export", selects the full one.
	 */
	private void processExportVariomeTSV(String[] args) throws Exception {
		if ( args.length >= 3 ) {
			File file = new File(getArgPath(args));
			Variome variome = new Variome(getArgTableName(args));
			Filter filter = getArgFilter(args);
			if ( filter != null ) {
				processSetOption(filter, args);
			}
			VariomeExport variomeExport = new VariomeExport();
			variomeExport.export(args[0].equalsIgnoreCase("exportsimpletsv") ? VariomeExportType.VARIOME_EXPORT_TSV_SIMPLE : VariomeExportType.VARIOME_EXPORT_TSV_FULL, variome, file, filter);
		} else {
			System.out.println("Usage: dse exportvariometsv [file] [tablename] [-f filterX filterY ...]");
		}
	}

	/**
	 * Same argument handling as the other single-table exports, but written by
	 * Variome.exportFullTSV.
	 */
	private void processExportFullTSV(String[] args) throws Exception {
		if ( args.length >= 3 ) {
			File file = new File(getArgPath(args));
			Variome v = new Variome(getArgTableName(args));
			Filter f = getArgFilter(args);
			if ( f != null ) {
				processSetOption(f, args);
			}
			v.exportFullTSV(file, f);
		} else {
			System.out.println("Usage: dse exportfulltsv [file] [tablename] [-f filterX filterY ...]");
		}
	}

	/**
	 * Exports genotypes from every table in the comma list at args[2]. "-f" takes precedence over
	 * "-q", and a "-f" filter is resolved against the first table only. With neither option, a
	 * null filter is passed.
	 */
	private void processExportMultiTSV(String[] args) throws Exception {
		if ( args.length >= 3 ) {
			
			List<Variome> list = new ArrayList<Variome>();
			// Each name becomes a new Variome as written; names are not trimmed.
			String[] tables = args[2].split(",");
	
			for ( String t: tables) {			
				list.add(new Variome(t));
			}		
				File file = new File(getArgPath(args));
				Filter f = getArgFilter(args);
				if ( f != null ) {
					processSetOption(f, args);
					Variome.exportVariomeGenotypes(file, list, null, f, false);
				} else {
					// Reached only without a usable "-f"; the query text is set as a native
					// database query on a fresh Filter.
					String query = getArgQuery(args);
					if ( !query.isEmpty() ) {
						f = new Filter();
						f.setNativeDBQuery(query);
						Variome.exportVariomeGenotypes(file, list, null, f, false);
					} else {
						Variome.exportVariomeGenotypes(file, list, null, f, false);
					}
				}
			
		} else {
			System.out.println("Usage: dse exportmultitsv [filepath] [table1,table2,...] -f filter -q queryFileName");
		}
	}
	
	/**
	 * Reached from "export" with a tsv path; writes through Variome.exportTSV with the optional
	 * "-f"/"-s" filter.
	 */
	private void processExportTSV(String[] args) throws Exception {
		if ( args.length >= 3 ) {
			File file = new File(getArgPath(args));
			Variome v = new Variome(getArgTableName(args));
			Filter f = getArgFilter(args);
			if ( f != null ) {
				processSetOption(f, args);
			}
			v.exportTSV(file, f);
		} else {
			System.out.println("Usage: dse export [file] [tablename] [-f filterX filterY ...]");
		}
	}

	/**
	 * With exactly three words the whole table is exported. With more, "-f" wins over "-q", and if
	 * neither yields anything the whole table is exported too.
	 */
	private void processExportVCF(String[] args) throws Exception {
		if ( args.length >= 3 ) {
			File file = new File(getArgPath(args));
			if(args.length==3){
				Variome v = new Variome(getArgTableName(args));
				v.export(file);
			}else{
				Variome v = new Variome(getArgTableName(args));
				Filter f = getArgFilter(args);
				// The filter's final expression is printed after the "-s" edits, showing what the
				// export actually uses.
				if ( f != null ) {
					processSetOption(f, args);
					System.out.println(f.getExpression().toString(""));
					v.exportWithFilter(file, f);
				} else {
					String query = getArgQuery(args);
					if ( !query.isEmpty() ) {
						v.exportWithQuery(file, query);
					} else {
						v.export(file);
					}
				}
			}
		} else {
			System.out.println("Usage: dse exportvcf [filepath] [tablename] [-f filterName] [-q queryFileName] [-s key op value(s) [includeMissing];key op value(s) [includeMissing]] ");
		}
	}

	/**
	 * Expects exactly four words: output file, table and a comma-separated variome list whose
	 * names are trimmed. exportKB receives null as its second argument.
	 */
	private void processExportVKB(String[] args) throws Exception {
			if ( args.length == 4 ) {
				String tableName = args[2];
				String path = args[1];
				File file = new File(path);
				List<String> vlist = new ArrayList<String>();
				String names[] = args[3].split(",");
				for ( String s: names ) {
					vlist.add(s.trim());	
				}
				VariantKnowledgeBase vkb = new VariantKnowledgeBase(vlist, tableName);
				vkb.exportKB(file,null);					
			} else {
				System.out.println("Usage: dse exportvkb [file] [tablename] [variomelist]");				
			}
	}

	/**
	 * For every variant in the table, prints a header with a 1-based index, chromosome and
	 * position, then the annotations generated by the default rules, grouped by source.
	 */
	private void processGenSA(String[] args) throws Exception {
		if ( args.length == 2 ) {
			Variome variome = new Variome(args[1]);
			if ( variome != null ) {
				SemanticAnnotationEngine engine = new SemanticAnnotationEngine();;
				engine.loadDefaultRules();		
				Iterator<Variant> iterator = variome.iterator();
				int i = 0;
				while( iterator.hasNext() ) {		
					i++;
					Variant v = iterator.next();
					System.out.println();
					System.out.println("=========================");
					System.out.println("Variant "  + i + ": Chr = " + v.getChromosome() + ", Pos = " + v.getPos());
					System.out.println("=========================");
					
					Map<String,String> result = engine.generateAnnotationsBySource(v);
					if(!result.isEmpty()) {
						for (String key : result.keySet()) {
							System.out.println("\n" + key + ":");
							String rules = result.get(key);
							// Each newline inside a rule block is followed by a tab, so multi-line
							// text stays indented under its source name.
							System.out.println("\t" + rules.replaceAll("\n", "\n\t"));
						}
					}
				}
			}
		} else {
			System.out.println("Usage: dse gensa variome");		
			
		}	
	}
	
	/**
	 * Options are key=value words with case-insensitive keys (orgdepth, sample, userid, fname) or
	 * the bare word "adhoc". For example "getvm sample=S1 orgdepth=2 adhoc". orgdepth defaults to
	 * 1, and the other values stay null when absent.
	 */
	private void processGetVM(String[] args) throws Exception {
		try {
			int orgdepth = 1;
			String sample = null;
			String userid = null;
			String fname = null;
			boolean adhoc = false;
			
			for ( int i= 1; i < args.length; i++) {
				String option = args[i].trim();
				int index = option.indexOf("=");
				// index > 0 rejects a word that starts with "="; such a word, or any unknown key
				// or word, throws the usage text.
				if ( index > 0 ) {
					String key = option.substring(0, index).trim();
					if ( key.equalsIgnoreCase("orgdepth")) {
						orgdepth = Integer.parseInt(option.substring(index+1).trim());
					} else if ( key.equalsIgnoreCase("sample")) {
						sample = option.substring(index+1).trim();
					} else if ( key.equalsIgnoreCase("userid")) {
						userid = option.substring(index+1).trim();
					} else if ( key.equalsIgnoreCase("fname")) {
						fname = option.substring(index+1).trim();
					} else {
						throw new Exception("Usage: dse getvm [orgdepth=X] [sample=XXX] [userid=XXX] [fname=XXX] [adhoc]");
					}
					
				} else if (option.equalsIgnoreCase("adhoc") ) {
					adhoc = true;
				} else {
					throw new Exception("Usage: dse getvm [orgdepth=X] [sample=XXX] [userid=XXX] [fname=XXX] [adhoc]");
				}
			}
			SearchVMNames svmn = new SearchVMNames();
			System.out.println(svmn.getVMs(sample, userid, fname, orgdepth, adhoc));
		} catch (Exception e) {
			System.out.println(e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Joins all words after the command with single spaces, so "goto my analysis" looks up "my
	 * analysis" without quoting.
	 */
	private void processGoto(String[] args) throws Exception {
		try {
			
			if ( args.length < 2 ) {
				throw new Exception("Usage: dse goto analysis_name");
			}
			
			StringBuilder buffer = new StringBuilder();
			for ( int i=1; i < args.length; i++) {
				if ( buffer.length() > 0 ) {
					buffer.append(" ");
				}
				buffer.append(args[i]);
			}
			SearchAnalysis sa = new SearchAnalysis();
			System.out.println(sa.getAnalysis(buffer.toString()));
		} catch (Exception e) {
			System.out.println(e.getMessage());
			throw e;
		}
	}
	
	
	/**
	 * Prints the query text of a dbsnp-exists filter. The scanned-object count and the elapsed
	 * time come from explain() on v.filter(f).
	 */
	private void execDbsnpQuery(Variome v) throws Exception {
		// The expression tests that a "dbsnp" annotation exists; filtering with it and calling
		// explain() reports the query plan without printing variants.
		SimpleExpression simple = new SimpleExpression();
		simple.src = "dbsnp";
		simple.op = SimpleExpression.SimpleOperation.EXISTS;
		simple.value = Boolean.valueOf(true);
		
		Filter f = new Filter();
		f.setExpression(simple);
 
		System.out.println("Database table: " + v.getTableName());
		System.out.println("--------------------------------------------------");
		System.out.println("Query: " + f.getExpression().evaluate().toString());
		
		VariantIterator iterator = (VariantIterator) v.filter(f);
		DBObject dbo = iterator.explain();
		
		System.out.println("Number of scanned objects: " + dbo.get("nscannedObjects"));
		System.out.println("Elapsed time: " + (Integer) dbo.get("millis") + " milliseconds.");
		System.out.println();
	}

	/**
	 * Probes with a fixed query: "_id.c" equal to 1 AND "_id.p" in {100000, 120000}, with both
	 * typed as integers. The output has the same layout as the dbsnp probe.
	 */
	private void execCosmicQuery(Variome v) throws Exception {
		SimpleExpression simple1 = new SimpleExpression();
		simple1.type = ValueType.INTEGER;
		simple1.key = "_id.c";
		simple1.op = SimpleExpression.SimpleOperation.EQ;
		simple1.value = Integer.valueOf(1);
		
		SimpleExpression simple2 = new SimpleExpression();
		simple2.type = ValueType.INTEGER;
		simple2.key = "_id.p";
		simple2.op = SimpleExpression.SimpleOperation.IN;
		List<Integer> values = new ArrayList<Integer>();
		values.add(Integer.valueOf(100000));
		values.add(Integer.valueOf(120000));
		simple2.value = values;
		
		LogicalExpression logical = new LogicalExpression();
		logical.left = simple1;
		logical.right = simple2;
		logical.op = LogicalExpression.LogicalOperation.AND;		
		
   		Filter f = new Filter();
		f.setExpression(logical);
		
		System.out.println("Database table: " + v.getTableName());
		System.out.println("--------------------------------------------------");
		System.out.println("Query: " + f.getExpression().evaluate().toString());
		
		VariantIterator iterator = (VariantIterator) v.filter(f);
		DBObject dbo = iterator.explain();
		
		System.out.println("Number of scanned objects: " + dbo.get("nscannedObjects"));
		System.out.println("Elapsed time: " + (Integer) dbo.get("millis") + " milliseconds.");
		System.out.println();
	}
	
	/**
	 * For each server holding the "Variome" database, runs the dbsnp probe on the first variome
	 * that has a source whose name contains "dbsnp", and the cosmic probe likewise. The flags are
	 * reset per server, so each probe runs at most once per server, and the scan of a server's
	 * collections stops as soon as both have run.
	 */
	private void processHealth(String[] args) throws Exception {
		List<Mongo> dbServers = MongoServer.getMongoServersForDB("Variome");
		if ( dbServers != null && !dbServers.isEmpty() ) {
			for ( Mongo mongo: dbServers) {
				boolean exec1 = false;
				boolean exec2 = false;	
				System.out.println("Server address: " + mongo.getAddress().toString());
				System.out.println("==================================================");
				Set<String> collections = MongoServer.getAllCollectionsInDB(mongo, "Variome");
				if (collections != null && !collections.isEmpty() ) {
					for ( String tbl: collections ) {
						Variome variome = Variome.getVariome(tbl);
						// Collections that do not resolve to a variome are skipped.
						if (variome == null) continue;
						List<String> ass = variome.getAllAnnotationSources();
                        if (ass != null) {
                            for ( int j = 0; (!exec1 || !exec2) && j < ass.size(); j++ ) {
                                String as = ass.get(j);                                                  
                                if(!exec1 && as.contains("dbsnp")){
                                	execDbsnpQuery(variome);
                                	exec1 = true;
                                }
                                if(!exec2 && as.contains("cosmic")){
                                	execCosmicQuery(variome);
                                	exec2 = true;
                                }
                                if ( exec1 && exec2) {
                                	break;
                                }
                            }                               
                        }
                        if ( exec1 && exec2 ) {
                        	break;
                        }
					}
				}
			}
		}
	}
	
	/**
	 * Expects a file path and a table name. The suffix is whatever follows the last "." and is
	 * compared case-sensitively, so "gff", "gff3" and "vcf" are accepted and "x.VCF" is rejected
	 * with a logged error.
	 */
	private void processImport(String[] args) throws Exception {	
		if ( args.length == 3) {
			String path = args[1];
			File file = new File(path);
			if (file.exists()) {
				int index = path.lastIndexOf(".");
				// A path with no "." is silently ignored: nothing is imported and nothing is
				// logged.
				if ( index >= 0) {
					String suffix = path.substring(index+1);
					String tableName = args[2];
					Variome v = new Variome(tableName);
					if ( suffix.equals("gff") || suffix.equals("gff3")) {
						v.importGff(file);															
					} else if ( suffix.equals("vcf")) {
						v.importVcf(file);
					} else {
						logger.error(path + ": Only gff and vcf files are supported!");
					}
				}
			} else {
				logger.error(path + ": File does not exist!");
			}
		} else {
			System.out.println("Usage: dse import [filepath] [tablename]");				
		}
	}
	
	/**
	 * Only a two-word call does anything; any other length returns silently. A missing path or a
	 * directory prints the usage line.
	 */
	private void processImportBSON(String[] args) throws Exception {
		if ( args.length == 2 ) {
			String path = args[1].trim();

			File file = new File(path);
			if (file.exists() && file.isFile() ) {
				Variome.importBSON(file);
			} else {
				System.out.println("Usage: dse importbson file");	
			}
		}
	}
	
	/**
	 * Argument order on the command line is file, ref, name, version, type, but importFile
	 * receives ref, name, version, type and then the file.
	 */
	public void processImportSrc ( String args[] ) throws Exception {
		if ( args.length == 6 ) {
			// valueOf is case-sensitive and throws IllegalArgumentException unless the word
			// matches a constant name exactly.
			AnnotationSourceType type = AnnotationSourceType.valueOf(args[5]);
			AnnotationSource.importFile(args[2], args[3], args[4], type, new File ( args[1] ));
	    } else {
			System.out.println("Usage: dse importsrc [filepath] [ref] [name] [version] [type]");
		} 
	}
	
	
	/**
	 * Lists the annotation plugin names of one variome; an empty or null list prints nothing, not
	 * even the heading.
	 */
	public void processKMList ( String args[] ) throws Exception {
		if ( args.length >= 2 ) {
			Variome v = new Variome (args[1]);
			if ( v != null ) {
				List<String> kmlist = v.getAnnotationPluginNames();
				if ( kmlist != null && !kmlist.isEmpty() ) {
					System.out.println("Knowledge Module(s) for Variome " + args[1] + " are:");
					for ( String name: kmlist) {
						System.out.println("\t-" + name);
					}
				}
			}
		} else {
			System.out.println("Usage: dse kmlist variome");	
		} 
	}
	
	/**
	 * An optional build version narrows the listing; without it, null is passed to
	 * getAnnotationSources.
	 */
	private void processListA(String[] args) throws Exception {
		String buildVer = null;
		
		if (args.length >= 2) {
			buildVer = args[1];
		}
		
		List<AnnotationSource> asarray = null;
		asarray = AnnotationSource.getAnnotationSources(buildVer);
		if ( asarray != null ) {
			for ( AnnotationSource as: asarray) {
				CommandResult cr = as.getDBTable().getStats();
				long storageSize = cr.getLong("storageSize");
				long totalIndexSize = cr.getLong("totalIndexSize");
				// Size is data plus index bytes, divided by 1024 with integer division, so 3000 +
				// 2000 bytes prints "4kb".
				System.out.println(as.getDBTable().getName() + " [" + (storageSize+totalIndexSize)/1024 + "kb] [count:" + as.getAnnotationCount() + "]");
				System.out.println("\tserver: " + as.getServerAddress());
				DBObject meta = as.getMetaRecord();
				if ( meta != null) {
					System.out.println("\tname: " + as.getName());
					System.out.println("\tfilterKeys: " + meta.get("filterKeys"));
					System.out.println("\tversion: " + meta.get("version"));
					System.out.println("\tlevel: " + meta.get("level"));
					System.out.println("\ttype: " + meta.get("type"));
					System.out.println("\tdesc: " + as.getDescriptiveName());
					System.out.println("\tlinks: " + as.getLinks());
					System.out.println("\tfile: " + as.getFilePath());
					System.out.println("\tbuildVer: " + meta.get("buildVer"));
					
				} else {
					System.out.println("\tmeta record missing!");
				}
			}
		}
	}
		
	/**
	 * Lists every variome with its size, annotated and total variant counts, server and meta
	 * fields.
	 */
	private void processListV(String[] args) throws Exception {
		List<Variome> variomes = Variome.getAllVariomes();
		if ( variomes != null ) {
			for (Variome v: variomes) {
				// A collection named "Filter" is skipped.
				if ( v.getDBTable().getName().equals("Filter"))
					continue;
				CommandResult cr = v.getDBTable().getStats();
				long storageSize = cr.getLong("storageSize");
				long totalIndexSize = cr.getLong("totalIndexSize");
				// The count prints as "annotated a/total", for example "[count:12a/40]".
				System.out.println(v.getDBTable().getName() + " [" + (storageSize+totalIndexSize)/1024 + "kb] " + "[count:" + v.getAnnotatedVariantCount(null, null) + "a/" + v.getVariantCount() + "]");
				System.out.println("\tserver: " + v.getServerAddress());
				DBObject meta = v.getMetaRecord();
				if ( meta != null) {
					System.out.println("\tname: " + v.getName());
					System.out.println("\tanalysis name: " + v.getAnalysisName());
					System.out.println("\tannotsrc: " + meta.get("annotsrc"));
					System.out.println("\tvariome type: " + meta.get("vt"));
					
				} else {
					System.out.println("\tmeta record missing!");	
				}
			}		
		}
	}
	
	/**
	 * Expects km name, variome and vcf path in that order; when the file does not exist, nothing
	 * happens and nothing is printed.
	 */
	private void processMergeKMResult(String args[]) throws Exception {
		if ( args.length >= 4 ) {
			String path = args[3];
			File file = new File(path);
			if (file.exists()) {
				Variome v = new Variome (args[2]);
				v.mergeOutput(file, args[1]);
			}
		} else {
			System.out.println("\tdse mergekmresult km variome vcf");	
		}
	}
	
	
	/**
	 * Converts a search string into a Filter and prints the matching variants of each variome. A
	 * conversion that yields no filter or no expression prints nothing. Without the usage case,
	 * the printed examples show the accepted syntax.
	 */
	private void processSearch(String args[] ) throws Exception{
		if ( args.length >= 2 ) {
			String data = args[1];
			Filter filter = VariomeSearch.convertToFilter(data);
			if ( filter != null && filter.getExpression() != null ) {
				System.out.println("Evaluated db query: " + filter.getExpression().evaluate().toString());
				List<Variome> variomes = null;
				// An optional comma list limits the search to named variomes; otherwise every
				// variome is searched.
				if ( args.length >= 3 ) {
					variomes = new ArrayList<Variome>();
					for ( String vname: args[2].split(",")) {
						variomes.add(Variome.getVariome(vname));
					}
				} else {
					variomes = Variome.getAllVariomes();
				}
				for ( Variome v: variomes ) {
					System.out.println("Searching " + v.getTableName());
					Iterator<Variant> vit = v.filter(filter);
					while ( vit.hasNext() ) {
						Variant var = vit.next();
						var.setInfoFormat(v.getVariantInfoFormat(var.getInfoFormat()));
						System.out.println(var.toTabOld());
					}
				}
			}
		} else {
			System.out.println("\tdse search search_str");	
			System.out.println(
"dbsnp:rs9803103,rs7555426\n" +
"locus:chr1:916834\n" +
"locus:chr1 dbsnp:rs7523728\n" +
"-locus:chr1 dbsnp:rs7523728\n" +
"locus:chr1 -dbsnp:rs7521006\n" +
"locus:chr1 cosmic:carcinoma*\n" +
"gene:MPL,KIT\n" +
"rs7523728\n" +
"NM_0321*\n" +
"RP11-206L10.11\n" +
"comment:malig*\n" +
"function:missense\n" +
"vkb:hg19_vkb_1\n" +
"-genepanel:hg19_genepanel_a\n" +
"geneset:hg19_geneset_ab\n" +
"go:[calcium ion binding]\n" +
"genepanel:[AmpliSeq Cancer Panel]\n" +
"coverage:[1000,5000]\n" +
"coverage:[1000,]\n" +
"coverage:[,5000]\n" +
"coverage:(1000,5000)\n" +
"coverage:(1000,)\n" +
"coverage:(,5000)\n" +
"-coverage:[1000,5000]\n" +
"(function:missense,nonsense OR gene:TP53) AND (maf:[0.0,0.05] OR -dbsnp:*)\n" +
"((function:missense,nonsense OR gene:TP53) AND (maf:[0.0,0.05] OR -dbsnp:*) AND (coverage:[500,])) OR (type:CNV,FUSION)\n");
		}
	}
	

	/**
	 * Sets one meta key on an annotation source from "key=value1,value2,...". A single value is
	 * stored as a string, but filterKeys, buildVer and links are always stored as lists:
	 * "version=3" stores "3", "buildVer=hg19" stores ["hg19"] and "tags=a,b" stores ["a","b"].
	 */
	private void processSetMeta(String args[]) throws Exception {
		if ( args.length == 3 ) {
			String srcName = args[1];
			AnnotationSource as = AnnotationSource.getAnnotationSource(srcName);
			if ( as != null ) {
				System.out.println("Annotation Source:\t" + srcName);
				System.out.println("===============================");
				BasicDBObject meta = as.getMetaRecord();
				if ( meta == null ) {
					// A source without a meta record gets a new one with _id "meta", so the save
					// below creates it.
					meta = new BasicDBObject("_id", "meta");
				}
				int index = args[2].indexOf("=");
				if ( index > 0 ) {
					String key = args[2].substring(0, index);
					String data = args[2].substring(index+1);
					String value[] = data.split(",");
					if ( value.length <=1 &&
						 !key.equals("filterKeys") && 
						 !key.equals("buildVer") &&
						 !key.equals("links")) {
						meta.put(key, data);
					} else {
						meta.put(key, Arrays.asList(value));
					}
					// The record is saved as an Annotation and then read back, so the printout
					// shows what was stored, not the local copy.
					as.save(new Annotation(meta));
					meta = as.getMetaRecord();
					if ( meta != null && !meta.keySet().isEmpty()) {
						for (String s: meta.keySet()) {
							System.out.println("\t " + s + ": \t\t\t" + meta.get(s));	
						}
					}
				} else {
					System.out.println("Usage: dse setmeta annotationsrc key=value1,value2,...");
				}
			} else {
				System.out.println("Error: annotation source doesn't exist");				
			}
		} else {
			System.out.println("Usage: dse setmeta annotationsrc key=value1,value2,...");				
		}
	}

	/**
	 * Prints a filter chain as JSON and then each filter's expression and evaluated query. An
	 * existing .json file takes precedence over a variome, and with neither, the chain is built
	 * from all annotation sources for VariomeType.Unknown.
	 */
	private void processShowF (String args[]) throws Exception {
		System.out.println("########################");
			FilterChain fc = new FilterChain();
			if (args.length >= 1) {
				Variome v = null;
				File ff = null;
				// Any word after the command that does not end in ".json", including "-s" and its
				// expression words, selects the variome named by args[1]; a ".json" word becomes
				// the chain file.
				for ( int i = 1; i < args.length; i++ ) {
					if ( !args[i].endsWith(".json")) {
						String tableName = args[1];
						v = Variome.getVariome(tableName);
					} else if (!args[i].equals("all")) {
						ff = new File(args[i]);
					}
				}

				// A named file that does not exist falls through to the variome or default chain
				// rather than failing.
				if ( ff != null && ff.exists() ) {
					fc = new FilterChain();
					String json = FileUtils.readFileToString(ff);
					fc.deserialize(json);
				} else if ( v != null ) {
					System.out.println("######################## 1:");
					fc = FilterBuilder.buildApplicableFilterChain(v);
				} else {
					fc = FilterBuilder.buildApplicableFilterChain(AnnotationSource.getAnnotationSources(), VariomeType.Unknown);
				}
 
				System.out.println("\n#####******Filter Chain JSON:");
				System.out.println(fc.serialize());
				
				System.out.println("\n******Filter Expressions:");
				List<Filter> flist = fc.getFilters();
				for ( Filter f: flist) {
					processSetOption(f, args);
					Expression e = f.getExpression();
					System.out.println(e.toString(""));
					System.out.println(e.evaluate().toString());					
				}					
			} else {
				System.out.println("Usage: dse showf [tablename] [filter.json]");				
			}
	}
	
	/**
	 * Prints the negated form of each filter, after the "-s" edits, as expression text and
	 * evaluated query. A third word is read as a filter-chain file; otherwise the applicable
	 * filters of the table are used.
	 */
	private void processShowNF (String args[]) throws Exception {
			List<Filter> flist = null;
			if (args.length > 1) {
				String tableName = args[1];
				Variome v = Variome.getVariome(tableName);
				if ( args.length > 2 ) {
					FilterChain fc = new FilterChain();
					File ff = new File(args[2]);
					String json = FileUtils.readFileToString(ff);
					fc.deserialize(json);
					flist = fc.getFilters();
				} else 
				{
					flist = FilterBuilder.buildApplicableFilters(v);
				}
				for ( Filter f: flist) {
					Filter nf;
					processSetOption(f, args);
					// The "-s" options are applied before negation, so they end up inside the
					// negated expression.
					nf = FilterBuilder.negateFilter(f);
					Expression e = nf.getExpression();
					System.out.println(e.toString(""));
					System.out.println(e.evaluate().toString());	
				}					
			} else {
				System.out.println("Usage: dse shownf tablename [filter.json]");				
			}
	}
	
	
	/**
	 * Prints every key of the source's meta record; a missing or empty record prints only the
	 * heading.
	 */
	private void processShowMeta(String args[]) throws Exception {
		if ( args.length == 2 ) {
			String srcName = args[1];
			AnnotationSource as = AnnotationSource.getAnnotationSource(srcName);
			if ( as != null ) {
				System.out.println("Annotation Source:\t" + srcName);
				System.out.println("===============================");
				BasicDBObject meta = as.getMetaRecord();
				if ( meta != null && !meta.keySet().isEmpty()) {
					for (String key: meta.keySet()) {
						System.out.println("\t " + key + ": \t\t\t" + meta.get(key));	
					}
				}
			} else {
				System.out.println("Error: annotation source doesn't exist");				
			}
		} else {
			System.out.println("Usage: dse showmeta annotationsrc");				
		}
	}
	
	/**
	 * Prints the total variant count and then the count annotated by each of the variome's
	 * sources. Any length other than two words prints nothing.
	 */
	private void processShowV ( String args[]) throws Exception {
		if ( args.length == 2 ) {
			String tableName = args[1];
			Variome v = new Variome(tableName);
			System.out.println("Total # : " + v.getVariantCount());
			for (AnnotationSource as: v.getAnnotationSources()) {
				System.out.println(as.getName() + " # : " + v.getAnnotatedVariantCount(as.getName(), null));
			}
		}			
	}


	/**
	 * Needs four non-empty values: table, output file, genome reference and region reference; an
	 * empty string (for example a quoted "") prints usage.
	 */
	private void processStats (String args[]) throws Exception {
		if ( args.length == 5 ) {
			String tableName = args[1];
			String outputFileStr = args[2];
			String genomeRefStr = args[3];
			String regionRefStr = args[4];
			if(tableName.isEmpty() || outputFileStr.isEmpty() || genomeRefStr.isEmpty() || regionRefStr.isEmpty()){
				System.out.println("Usage: dse stats table outputfile genomeRef regionRef");				
			}else{
				Variome variome = Variome.getVariome(tableName);
				File outputfile = new File(outputFileStr);
				File genomeRef = new File(genomeRefStr);
				File regionRef = new File(regionRefStr);
				VariomeStats vs = new VariomeStats(variome, genomeRef, regionRef);
				vs.computeStats(outputfile);
			}
		} else {
				System.out.println("Usage: dse stats table outputfile genomeRef regionRef");				
		}
	}
	
		/**
		 * A null PID from MongoServer is reported as the server not running.
		 */
		private void getServerStatus() throws Exception {
			String pid = MongoServer.getServerPID();
			if ( pid == null ) {
				System.out.println("Server status: server not running");
			} else {
				System.out.println("Server status: server running [pid=" + pid + "]");
			}
		}
		
		/**
		 * Prints the configured database path and server, then the running state; it reads no
		 * arguments.
		 */
		private void processStatus(String[] args) throws Exception {
			System.out.println("mongodb.path: " + Config.get(Config.DBPATH));
			System.out.println("mongodb.server: " + Config.get(Config.SERVER));
			getServerStatus();
		}
		
		/**
		 * Expects the source BCF path and the target VCF path.
		 */
		private void processBcfToVcf(String args[]) throws Exception {
			if ( args.length==3 ) {
				String srcBcf = args[1];
				String vcfPath = args[2];
				File vcfFile = new File(vcfPath);
				BcfToVcf.convert( srcBcf, vcfFile );
			} else {
					System.out.println("Usage: dse bcftovcf [BCFfilepath] [VCFfilepath]");				
			}
			
			
		}
		
		/**
		 * Any third value other than "true", in any letter case, is read as false by
		 * Boolean.parseBoolean.
		 */
		private void processValidateBED(String args[]) throws Exception {
			if ( args.length==4 ) {
				String referencepath = args[1];
				File reffile = new File(referencepath);
				String bedfilepath = args[2];
				File bedfile = new File(bedfilepath);
				String val = args[3];
				boolean isithotspots = Boolean.parseBoolean(val);
				BedValidator validator = new BedValidator(reffile,bedfile,isithotspots);
				validator.validate();
			} else {
					System.out.println("Usage: dse validatebed [ReferenceGenomefilepath] [BEDfilepath] [false/true]");				
			}
		}
		
		/**
		 * Validates one VCF file through Variome.validateVcf.
		 */
		private void processValidateVCF(String args[]) throws Exception {
			if ( args.length==2 ) {
				String vcffilepath = args[1];
				File vcffile = new File(vcffilepath);
				Variome.validateVcf(vcffile);
			} else {
					System.out.println("Usage: dse validatevcf [VCFfilepath]");				
			}
		}
		
		/**
		 * Expects "-p pvalue cases controls [items]". args[1] is not checked, and a non-numeric
		 * p-value makes Double.valueOf throw NumberFormatException. Without an item list, all six
		 * analyses run.
		 */
		private void processEnrich(String[] args) throws Exception {
			if(args.length < 5) {
				System.out.println("Usage: dse enrich -p [pvalue] cases.txt controls.txt [variant|gene|geneset|vkb|genepanel|gene_ontology]");
				return;
			}
			double pvalueCutoff = Double.valueOf(args[2]);
			List<String> stuffToAnalyze = new ArrayList<String>();
			if (args.length == 6)
				stuffToAnalyze.addAll(Arrays.asList(args[5].split(",")));
			else
				stuffToAnalyze.addAll(Arrays.asList(
						"variant", "gene", "geneset", "genepanel", "vkb", "gene_ontology"));
			for(String item : stuffToAnalyze) {
				if(item.equalsIgnoreCase("variant")) {
					// Variant significance uses a chi-squared test and writes its output to
					// "variants.out" in the working directory.
					SignificanceOfVariants sov = new SignificanceOfVariants(new File(args[3]), new File(args[4]));
					sov.setStatisticalTest(StatisticalTest.TestType.CHI_SQUARED);
					sov.setPvalueCutoff(pvalueCutoff);
					List<Variant> sigVariants = sov.computeSignificantVariants();
					System.out.println("# significant variants = " + sigVariants.size());
					sov.makeOutputFile(sigVariants, new File("variants.out"));
				} else if(item.equalsIgnoreCase("gene") || item.equalsIgnoreCase("geneset") || 
						item.equalsIgnoreCase("vkb") || item.equalsIgnoreCase("genepanel") || 
						item.equalsIgnoreCase("gene_ontology")) {
					// The item name is upper-cased to the enum constant, so "gene_ontology"
					// becomes GENE_ONTOLOGY; these items use Fisher's exact test and print one
					// tab-separated row per enriched term.
					EnrichmentAnalysis.EnrichmentAttribute attr = EnrichmentAnalysis.EnrichmentAttribute.valueOf(item.toUpperCase());
					EnrichmentAnalysis ea = new EnrichmentAnalysis(new File(args[3]), new File(args[4]));
					ea.setStatisticalTest(StatisticalTest.TestType.FISHER_EXACT);
					ea.setPvalueCutoff(pvalueCutoff);
					List<Map<String,Object>> enrichedTerms = ea.computeEnrichment(attr, null);
					System.out.println(item + "\tpval\tcase_freq\tcontrol_freq");							
					for(Map<String,Object> map : enrichedTerms) {
						System.out.println(map.get("term") + "\t" + map.get("sigpv") + "\t" + map.get("term_case_freq") + "\t" + map.get("term_con_freq"));
					}							
					System.out.println("-----");
				}
			}			
		}
		
		/**
		 * Computes the overlap counts of a comma list of variomes; each BitSet key marks which
		 * variomes share the counted set area.
		 */
		private void processSetCount(String[] args) throws Exception {
			if(args.length >= 2){
				List<Variome> variomes = new ArrayList<Variome>();
				for ( String vname: args[1].split(",")) {
					variomes.add(Variome.getVariome(vname));
				}
				try {
					Iterator iterator = Variome.getSetAreas(variomes, null, null);
					Map<BitSet, Integer> counts = ((SetAreaIterator)iterator).count(variomes,null);
					System.out.println(counts.toString());
				} catch(Exception e) {
					e.printStackTrace();
				}
			}else{
				System.out.println("Usage: dse setcount variome[,variome]");
			}
		}
		
	/**
	 * Returns true or throws; it never returns false. An unknown word throws with a message
	 * listing every command in lower case, one per tab-indented line, formatted with the word and
	 * the list into the resource text.
	 */
	private boolean isCommandValid ( String cmd ) throws IllegalArgumentException {
		try {
			COMMANDS.valueOf(cmd.toUpperCase());
		} catch ( IllegalArgumentException  e ) {
			StringBuilder builder = new StringBuilder("\n");
			for ( COMMANDS c: COMMANDS.values()) {
				builder.append("\t").append(c.toString().toLowerCase()).append("\n");
			}
			throw new IllegalArgumentException(MessageFormat.format(dseResource.EXCEPTION_2018, cmd, builder.toString()));			
		}
		return true;
	}
 
	
	/**
	 * An empty array does nothing.
	 */
	private void processCommand (String args[]) throws Exception {
		if (args.length > 0) {
			String cmd = args[0];
			if ( isCommandValid(cmd) ) {
				COMMANDS proc = COMMANDS.valueOf(cmd.toUpperCase());
				// getDeclaredMethod also finds private handlers, and the call comes from this
				// class, so invoke may call them.
				Method method = this.getClass().getDeclaredMethod(proc.processMethod, String[].class);
				// The whole array, command word included, is passed as the single String[]
				// parameter; exceptions thrown by the handler arrive wrapped in
				// InvocationTargetException.
				method.invoke(this, new Object[]{args});
			}
		}
	}
	
	/**
	 * With no arguments nothing runs and the process ends normally.
	 */
	public static void main(String[] args) throws Exception {
		dse app = new dse();
		try {
			if  (args.length > 0) {
				app.processCommand(args);
			}
		} catch ( Exception e) {
			// The exception is printed and logged, and the process exits with status 1 when a
			// command fails.
			e.printStackTrace();
			// Reflective calls wrap handler failures, so the cause carries the handler's own
			// message; direct failures have no cause and are logged as they are.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			app.logger.error(cause.getMessage());
			System.exit(1);
		} 
	}
	
}
