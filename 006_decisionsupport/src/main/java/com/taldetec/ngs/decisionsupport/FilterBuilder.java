/*
 * Builds the default decision-support filters for a variant store (a variome) and answers which
 * values each filter key may take. buildApplicableFilters is the main path: it turns the variome's
 * annotation sources and variome types into an ordered list of Filter objects. Each filter wraps a
 * SimpleExpression, or a small expression tree assembled by addToExpressionTree. getFilter and
 * buildApplicableFilterChain wrap that list in a FilterChain. The getCanonicalValueRange overloads
 * map a filter key to its full value list, drawing on the static lists filled once in the static
 * initializer, on FilterConfig and on the annotation sources, and createIndexesOnFilterKeys asks
 * the variome to index many of the keys these filters use.
 */
package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.apprunner.AppMeta;
import com.taldetec.ngs.apprunner.AppRunner;
import com.taldetec.ngs.decisionsupport.LogicalExpression.LogicalOperation;
import com.taldetec.ngs.decisionsupport.SimpleExpression.SimpleOperation;
import com.taldetec.ngs.decisionsupport.VariantKnowledgeBase.labelType;
import com.taldetec.ngs.decisionsupport.util.dseResource;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Defaults built for filter keys and values
 */
public class FilterBuilder {

	/**
	 * Used by addToExpressionTree, createIndexesOnFilterKeys and the somatic confidence logging in
	 * buildApplicableFilters.
	 */
	private static final Logger logger = Logger
			.getLogger(FilterBuilder.class);

	/**
	 * Either name makes getFilter build the filters from the variome instead of loading a stored
	 * filter; the user name is also given to the filter built by getVKBFilter.
	 */
	public static final String DEFAULT_ADMIN_FILTER_NAME = "default.admin";
	public static final String DEFAULT_USER_FILTER_NAME = "default.user";

	/**
	 * Every VariantType as a string; it is the preset value of both variant type expressions, so
	 * by default every type is selected.
	 */
	private static final ArrayList<String> defaultVariantTypeRange;
	/**
	 * Same full VariantType list, returned for key "t" by getCanonicalValueRange after regex
	 * narrowing.
	 */
	private static final ArrayList<String> canonicalVariantTypeRange;
	/**
	 * Every ZygosityType; it is both the "z" choice list and the preset value of the zygosity
	 * filter.
	 */
	private static final ArrayList<String> canonicalZygosityRange;
	/**
	 * Full FunctionalClassification and LocusClassification lists, returned for keys "pc.f" and
	 * "lc".
	 */
	private static final ArrayList<String> canonicalFunctionalClassRange;
	private static final ArrayList<String> canonicalLocusClassRange;
	/**
	 * Five genetic category types preselected in the "gds"/"cat" filter, while
	 * canonicalGeneticCategoryTypeRange holds every GeneticCategoryType as the choice list.
	 */
	private static final ArrayList<String> defaultGeneticCategoryTypeRange;
	private static final ArrayList<String> canonicalGeneticCategoryTypeRange;
	/**
	 * Filled from Variant.TUMOR_NORMAL_FLAG_KEY_RANGE and returned for key "fl".
	 */
	private static final ArrayList<String> canonicalTumorNormalFlagKeyRange;
	/**
	 * Only IMPORTANT is preselected in the My Variants filter; the canonical list also offers
	 * IGNORE for key "lb".
	 */
	private static final ArrayList<String> defaultMyVariantsRange;
	private static final ArrayList<String> canonicalMyVariantsRange;

	/**
	 * SNV, INDEL, MNV, REF and NOCALL: the variant types that the MAF, 5000Exomes frequency, gene
	 * model, zygosity, M1 and FAO expressions are limited to through setTargetVariantTypes.
	 */
	private static final List<String> defaultTargetVariantTypes;
	/**
	 * Narrower target list (SNV, NOCALL, REF) used only by the UCSC common SNPs toggle.
	 */
	private static final List<String> ucscTargetVariantTypes;

	/**
	 * Both come from separate calls to VariantClassificationUtil.toUserStrings; the default one
	 * seeds the classification filter and the canonical one answers key "clsf".
	 */
	private static final List<String> defaultVariantClassificationRange;
	private static final List<String> canonicalVariantClassificationRange;

	static {
		defaultVariantTypeRange = new ArrayList<String>();
		canonicalVariantTypeRange = new ArrayList<String>();
		canonicalZygosityRange = new ArrayList<String>();
		canonicalFunctionalClassRange = new ArrayList<String>();
		canonicalLocusClassRange = new ArrayList<String>();
		defaultGeneticCategoryTypeRange = new ArrayList<String>();
		canonicalGeneticCategoryTypeRange = new ArrayList<String>();
		canonicalTumorNormalFlagKeyRange = new ArrayList<String>();
		defaultMyVariantsRange = new ArrayList<String>();
		canonicalMyVariantsRange = new ArrayList<String>();

		defaultTargetVariantTypes = new ArrayList<String>();
		ucscTargetVariantTypes = new ArrayList<String>();
		
		defaultVariantClassificationRange = VariantClassificationUtil
				.toUserStrings();
		canonicalVariantClassificationRange = VariantClassificationUtil.toUserStrings();

		// Each enum loop follows values() declaration order, which becomes the order in which the
		// choices are returned.
		for (VariantType vt : VariantType.values()) {
			defaultVariantTypeRange.add(vt.toString());
			canonicalVariantTypeRange.add(vt.toString());
		}

		for (ZygosityType zt : ZygosityType.values())
			canonicalZygosityRange.add(zt.toString());

		for (FunctionalClassification f : FunctionalClassification.values())
			canonicalFunctionalClassRange.add(f.toString());

		for (LocusClassification f : LocusClassification.values())
			canonicalLocusClassRange.add(f.toString());

		for (GeneticCategoryType gct : GeneticCategoryType.values())
			canonicalGeneticCategoryTypeRange.add(gct.toString());

		defaultGeneticCategoryTypeRange
				.add(GeneticCategoryType.HasDeNovoNonRefAllele.toString());
		defaultGeneticCategoryTypeRange
				.add(GeneticCategoryType.IsNewlyHomozygousNonRef.toString());
		defaultGeneticCategoryTypeRange
				.add(GeneticCategoryType.InTransPhaseCompoundHeterozygote
						.toString());
		defaultGeneticCategoryTypeRange
				.add(GeneticCategoryType.HasMaleMaternalX.toString());
		defaultGeneticCategoryTypeRange
				.add(GeneticCategoryType.HasUnknownX.toString());

		for (String s : Variant.TUMOR_NORMAL_FLAG_KEY_RANGE) {
			canonicalTumorNormalFlagKeyRange.add(s);
		}
		
		defaultMyVariantsRange.add(labelType.IMPORTANT.toString());
		
		canonicalMyVariantsRange.add(labelType.IMPORTANT.toString());
		canonicalMyVariantsRange.add(labelType.IGNORE.toString());

		defaultTargetVariantTypes.add(VariantType.SNV.toString());
		defaultTargetVariantTypes.add(VariantType.INDEL.toString());
		defaultTargetVariantTypes.add(VariantType.MNV.toString());
		defaultTargetVariantTypes.add(VariantType.REF.toString());
		defaultTargetVariantTypes.add(VariantType.NOCALL.toString());
		
		ucscTargetVariantTypes.add(VariantType.SNV.toString());
		ucscTargetVariantTypes.add(VariantType.NOCALL.toString());
		ucscTargetVariantTypes.add(VariantType.REF.toString());

	}

	/**
	 * Both default names take the same route: all applicable filters for the variome's sources and
	 * type are chained and merged by combineFilters into one Filter. Any other name is looked up
	 * through Filter.getFilter.
	 */
	public static Filter getFilter(Variome v, String filterName)
			throws Exception {
		if (filterName.equals(DEFAULT_ADMIN_FILTER_NAME)) {
			FilterChain fc = buildApplicableFilterChain(
					v.getAnnotationSources(), v.getVariomeType());
			return fc.combineFilters();
		} else if (filterName.equals(DEFAULT_USER_FILTER_NAME)) {
			FilterChain fc = buildApplicableFilterChain(
					v.getAnnotationSources(), v.getVariomeType());
			return fc.combineFilters();
		}

		return Filter.getFilter(filterName);
	}

	/**
	 * Returns a new list of the src values that contain regex as a substring, ignoring case.
	 * Pattern.quote makes the text literal, so the pattern "a.c" keeps "A.C" but not "ABC". Each
	 * element is cast to String, so src must hold only strings. A null regex keeps every value.
	 */
	private static List<Object> copyListWithRegex(final List<? extends Object> src, final String regex) {
		List<Object> dest = new ArrayList<Object>();
		// No pattern given: keep every value
		if (regex == null) {
			dest.addAll(src);
			return dest;
		}
		Pattern pattern = Pattern.compile(Pattern.quote(regex), Pattern.CASE_INSENSITIVE);
		for (Object o : src) {
			Matcher m = pattern.matcher((String)o);
			if (m.find()) {
				dest.add(o);
			}
		}
		return dest;
	}
	
	/**
	 * Builds the MAF expression for one DBSNP source, reading its label, operator and default
	 * range from FilterConfig under "maf". A hidden INTEGER expression on "rma" from the same
	 * source is attached and joined with AND. includeMissing is true here, unlike the three
	 * 5000Exomes frequency expressions.
	 */
	private static SimpleExpression addMAFFilter(AnnotationSource as){
		SimpleExpression exp = new SimpleExpression(FilterConfig.getKeyValue("maf"), true);
		exp.key = "maf";
		exp.src = as.getName();
		exp.type = ValueType.FLOAT;
		exp.op = FilterConfig.getDefaultRangeOperator("maf");
		exp.value = FilterConfig.getDefaultRange("maf");
		exp.setTargetVariantTypes(defaultTargetVariantTypes);
		exp.includeMissing = true;
		
		SimpleExpression hidden = new SimpleExpression(FilterConfig.getKeyValue("rma"), true);
		hidden.key = "rma";
		hidden.src = as.getName();
		hidden.type = ValueType.INTEGER;
		hidden.op = FilterConfig.getDefaultRangeOperator("rma");
		hidden.value = FilterConfig.getDefaultRange("rma");
		
		exp.setHiddenExpression(hidden);
		exp.setHiddenExpressionOp(LogicalOperation.AND);
		return exp;
	}
	
	/**
	 * The GMAF, AMAF and EMAF builders differ only in the key used for label, operator and default
	 * range. Each takes its source name from the annotation source passed in and sets
	 * includeMissing to false.
	 */
	private static SimpleExpression addGMAFFilter(AnnotationSource as) {
		SimpleExpression exp = new SimpleExpression(FilterConfig.getKeyValue("GMAF"), true);
		exp.key = "GMAF";
		exp.src = as.getName();
		exp.type = ValueType.FLOAT;
		exp.op = FilterConfig.getDefaultRangeOperator("GMAF");
		exp.value = FilterConfig.getDefaultRange("GMAF");
		exp.setTargetVariantTypes(defaultTargetVariantTypes);
		exp.includeMissing = false;

		return exp;
	}

	private static SimpleExpression addAMAFFilter(AnnotationSource as) {
		SimpleExpression exp = new SimpleExpression(FilterConfig.getKeyValue("AMAF"), true);
		exp.key = "AMAF";
		exp.src = as.getName();
		exp.type = ValueType.FLOAT;
		exp.op = FilterConfig.getDefaultRangeOperator("AMAF");
		exp.value = FilterConfig.getDefaultRange("AMAF");
		exp.setTargetVariantTypes(defaultTargetVariantTypes);
		exp.includeMissing = false;
		return exp;
	}

	private static SimpleExpression addEMAFFilter(AnnotationSource as) {
		SimpleExpression exp = new SimpleExpression(FilterConfig.getKeyValue("EMAF"), true);
		exp.key = "EMAF";
		exp.src = as.getName();
		exp.type = ValueType.FLOAT;
		exp.op = FilterConfig.getDefaultRangeOperator("EMAF");
		exp.value = FilterConfig.getDefaultRange("EMAF");
		exp.setTargetVariantTypes(defaultTargetVariantTypes);
		exp.includeMissing = false;
		return exp;
	}

	
	/**
	 * Turns each app listed by AppRunner into a filter; the build root comes from Config and the
	 * second path is the current working directory. A null or empty listing yields an empty list.
	 * Names already in fnames are skipped, so each stripped app name or Oncomine filter name
	 * yields at most one filter.
	 */
	private static List<Filter> getPluginFilters() throws Exception {
		List<Filter> flist = new ArrayList<Filter>();

		final AppRunner apprunner = new AppRunner(new File(Config.getBuildRoot()),
				new File(".").getCanonicalFile());
		List<AppMeta> metas = apprunner.listApps();

		if (metas == null || metas.isEmpty())
			return flist;

		// Generate filter configuration elements
		List<String> fnames = new ArrayList<String>();
		for (final AppMeta am : metas) {
			//Custom filter names
			String appname = am.getName();
			// A missing or blank display name falls back to the app id.
			if(appname == null || appname.isEmpty()) {
				appname = am.getAppId();
			}
			appname = appname.trim();
			// A trailing version word is cut off. For "Foo Bar v1.2" the last space is at 7,
			// index+1 holds 'v' and index+2 holds the digit '1', so the name becomes "Foo Bar".
			// The check index < length - 2 keeps index + 2 inside the string, so "App v" stays
			// unchanged.
			int index = appname.lastIndexOf(" ");
			if(index > 0 && index < appname.length() - 2) {
				if(appname.charAt(index + 1) == 'v' ||  appname.charAt(index + 1) == 'V' ) {
					if(Character.isDigit(appname.charAt(index + 2))) {
						appname = appname.substring(0, index);
					}
				}
			}
			
			// Two versions of the same app reduce to one stripped name, so the later one is
			// skipped here.
			if(fnames.contains(appname)) {
				continue;
			}
			
			// Apps whose id starts with "Oncomine" contribute the Oncomine filter set instead of a
			// toggle. Each of those filters is deduplicated by its own name, so several Oncomine
			// apps add the set only once; their stripped app name is not stored in fnames.
			String appid = am.getAppId();
			if(appid.startsWith("Oncomine")) {
				List<Filter> oflist = OncomineFilter.getOncomineFilters();
				for (Filter of : oflist) {
					String fname = of.getName();
					if(!fnames.contains(fname)){ 
						fnames.add(fname);
						flist.add(of);
					}
				}
			} else { 
				// Other apps get a VARIANTDB toggle named by the stripped app name. It is sourced
				// by app id, has no key and is preset to ON.
				fnames.add(appname);
				SimpleExpression simple = new SimpleExpression(appname, true);
				simple.setSrc(appid);
				simple.setType(ValueType.VARIANTDB);
				simple.key = null;
				simple.op = SimpleExpression.SimpleOperation.EQ;
				simple.value = ToggleState.ON;
				simple.setEnableIncludeMissingOption(false);
				Filter f = new Filter();
				f.setExpression(simple);
				flist.add(f);
			}
		}

		return flist;
	}

	/**
	 * Read count filter with no source: an INTEGER expression on "READ_COUNT" whose label,
	 * operator and default range come from FilterConfig. buildApplicableFilters includes it, and
	 * getCanonicalValueRange serves the same key's canonical range.
	 */
	public static Filter getReadCountsFilter() throws Exception {
		SimpleExpression simple = new SimpleExpression(FilterConfig.getKeyValue("READ_COUNT"), true);
		simple.key = "READ_COUNT";
		simple.type = ValueType.INTEGER;
		simple.op = FilterConfig.getDefaultRangeOperator("READ_COUNT");
		simple.value = FilterConfig.getDefaultRange("READ_COUNT");
		Filter f = new Filter();
		f.setExpression(simple);
		return f;
	}
	
	
	/**
	 * Builds the gene model subtree for srcName: gene name, locus class and functional class
	 * dictionary expressions with no preset value, then a group of three FLOAT list scores. Each
	 * addToExpressionTree call wraps the tree built so far, giving a left-deep tree ((gene AND
	 * locus) AND func) AND scores. The subtree is named srcName, which is either a real gene model
	 * source or the configured NAME_GENEMODEL label.
	 */
	private static Expression buildGeneModelExpressionTree(String srcName) throws Exception{
		Expression treeRoot = null;
		
		//Genes
		SimpleExpression gene = new SimpleExpression(FilterConfig.getKeyValue("NAME_GENE_NAME"), true);
		gene.key = "g";
		gene.src = srcName;
		gene.type = ValueType.DICTIONARY;
		gene.value = null;
		gene.op = SimpleExpression.SimpleOperation.IN;
		treeRoot = addToExpressionTree(treeRoot, gene, LogicalOperation.AND);
		
		//Locus Classification
		SimpleExpression locus = new SimpleExpression(FilterConfig.getKeyValue("NAME_LOCUS_CLASS"), true);
		locus.key = "lc";
		locus.src = srcName;
		locus.type = ValueType.DICTIONARY;
		locus.op = SimpleExpression.SimpleOperation.IN;
		locus.value = null;
		locus.setAddInNotInOptions(false);
		locus.setTargetVariantTypes(defaultTargetVariantTypes);
		treeRoot = addToExpressionTree(treeRoot, locus, LogicalOperation.AND);
		
		//Functional Classification
		SimpleExpression func = new SimpleExpression(FilterConfig.getKeyValue("NAME_FUNC_CLASS"), true);
		func.key = "pc.f";
		func.src = srcName;
		func.type = ValueType.DICTIONARY;
		func.op = SimpleExpression.SimpleOperation.IN;
		func.value = null;
		func.setAddInNotInOptions(false);
		func.setTargetVariantTypes(defaultTargetVariantTypes);
		treeRoot= addToExpressionTree(treeRoot, func, LogicalOperation.AND);
		
		// The score keys are "pc.s", "pc.y" and "pc.gm", but FilterConfig is read under "s", "y"
		// and "gm". getCanonicalValueRange maps the long keys back to the short ones, so both
		// places must change together.
		SimpleExpression score = new SimpleExpression(FilterConfig.getKeyValue("s"), false);
		score.key = "pc.s";
		score.src = srcName;
		score.type = ValueType.FLOAT;
		score.op = FilterConfig.getDefaultRangeOperator("s");
		score.value = FilterConfig.getDefaultRange("s");
		score.setTargetVariantTypes(defaultTargetVariantTypes);
		score.setIsList(true);
		// Starting from null keeps the scores in their own tree, which then joins the main tree as
		// a single node.
		Expression scores = addToExpressionTree(null, score, LogicalOperation.AND);
		
		score = new SimpleExpression(FilterConfig.getKeyValue("y"), false);
		score.key = "pc.y";
		score.src = srcName;
		score.type = ValueType.FLOAT;
		score.op = FilterConfig.getDefaultRangeOperator("y");
		score.value = FilterConfig.getDefaultRange("y");
		score.setTargetVariantTypes(defaultTargetVariantTypes);
		score.setIsList(true);
		scores = addToExpressionTree(scores, score, LogicalOperation.AND);

		score = new SimpleExpression(FilterConfig.getKeyValue("gm"), false);
		score.key = "pc.gm";
		score.src = srcName;
		score.type = ValueType.FLOAT;
		score.op = FilterConfig.getDefaultRangeOperator("gm");
		score.value = FilterConfig.getDefaultRange("gm");
		score.setTargetVariantTypes(defaultTargetVariantTypes);
		score.setIsList(true);
		scores = addToExpressionTree(scores, score, LogicalOperation.AND);
		
		// Naming and grouping the score subtree makes it one labelled node within the gene model
		// tree.
		scores.setName(FilterConfig.getKeyValue("NAME_FUNC_SCORES"));
		scores.setGroup(true);
		
		treeRoot = addToExpressionTree(treeRoot, scores, LogicalOperation.AND);
		
		treeRoot.setName(srcName);
		return treeRoot;	
	}
	
	
	/**
	 * Adds expression toAdd to the exptree rooted at treeRoot. The expression tree could 
	 * be modified.
	 *  
	 * @param treeRoot - root of the expression tree
	 * @param toAdd - Expression to be added to tree
	 * @param op - operator used to combine the expressions
	 * @return the root of the new expression tree.
	 */
	public static Expression addToExpressionTree(Expression treeRoot, Expression toAdd, LogicalOperation op) throws Exception {
		
		// An empty tree becomes toAdd itself. A SimpleExpression root is wrapped in a new
		// LogicalExpression named "root", with the old root on the left and toAdd on the right. A
		// LogicalExpression root with a free slot is filled in place, left first, which changes
		// the caller's node; a full one is wrapped like a simple root. In each LogicalExpression
		// case, op overwrites the operator of the node that received toAdd. Any other Expression
		// type is logged and rejected with EXCEPTION_2003.
		if(treeRoot == null){
			treeRoot = toAdd;
		}
		else if(treeRoot instanceof SimpleExpression){
			LogicalExpression leAdd = new LogicalExpression("root", false);
			leAdd.left = treeRoot;
			leAdd.right = toAdd;
			leAdd.op = op;
			treeRoot = leAdd;
		}
		else if(treeRoot instanceof LogicalExpression) {
			LogicalExpression leRoot = (LogicalExpression) treeRoot;
			if(leRoot.left == null) {
				leRoot.left = toAdd;
			}
			else if(leRoot.right == null) {
				leRoot.right = toAdd;
			}
			else {
				leRoot = new LogicalExpression("root", false);
				leRoot.left = treeRoot;
				leRoot.right = toAdd;
				treeRoot = leRoot;
			}
			leRoot.op = op;
		}
		else {
			logger.error("Failure in expression tree generation logic");
			throw new Exception(dseResource.EXCEPTION_2003);
		}
		return treeRoot;
	}

	/**
	 * Generates a sorted list of chromosomes [1..25] for canonical values of the filter
	 */	
	private static List getCanonicalChromosomeRange() {
		ArrayList<String> range = new ArrayList<String>();
		Set<Object> values1 = new HashSet<Object>();
		// The HashSet gives no order, so the chrComparator sort decides the returned order of
		// 1..25 before each number goes through Locus.chrIntToString.
		for (int i = 1; i < 26; i++) {
			values1.add(new Integer(i));
		}

		List<Object> values = new ArrayList<Object>();
		if (values1 != null) {
			Object[] objarray = values1.toArray(new Integer[0]);
			chrComparator comparator = new chrComparator();
			Arrays.sort(objarray, comparator);
			values = Arrays.asList(objarray);
		}

		if (values != null) {
			Iterator<Object> iterator = values.iterator();
			while (iterator.hasNext()) {
				Object next = iterator.next();
				if (next instanceof Integer)
					range.add(Locus.chrIntToString(((Integer)next).intValue()));
				else if(next != null)
					range.add(next.toString());
			}
		}
		return range;
	}
	
	/**
	 * Generates a sorted list of chromosome for canonical values of
	 * the filter. If a Variome document is passed then the list is 
	 * restricted the chromosomes found in the document.
	 */	
	private static List getCanonicalChromosomeRange(Variome v) {
		ArrayList<String> range = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		// With a variome, the values are the distinct "_id.c" entries stored in it; without one
		// they are 1..25, as in the no-argument version.
		if (v != null)
			values = v.getDistinctValues("_id.c");
		else {
			for (int i = 1; i < 26; i++) {
				values.add(new Integer(i));
			}
		}

		if (values != null) {
			Object[] objarray = values.toArray(new Object[0]);
			chrComparator comparator = new chrComparator();
			// chrComparator puts every non-integer before every integer. Arrays.sort on objects is
			// stable, so non-integers keep the order in which getDistinctValues returned them; for
			// example ["s", 2, 1] sorts to ["s", 1, 2].
			Arrays.sort(objarray, comparator);
			values = Arrays.asList(objarray);
		}

		if (values != null) {
			Iterator<Object> iterator = values.iterator();
			while (iterator.hasNext()) {
				Object next = iterator.next();
				if (next instanceof Integer)
					range.add(Locus.chrIntToString(((Integer)next).intValue()));
				else
					range.add(next.toString());
			}
		}
		return range;
	}

	/**
	 * Returns the list of genes from the default gene model. The list
	 * can be filtered with a regular expression
	 */
	public static List getCanonicalGeneRange(String regexValue)
			throws Exception {
		// The default gene model's source name comes from FilterConfig "NAME_DEFAULT_GENEMODEL",
		// and an exception names it when no such source exists. Otherwise the values of key "g"
		// are returned, narrowed by regexValue when it is not null.
		String defaultGeneModel = FilterConfig.getKeyValue("NAME_DEFAULT_GENEMODEL");
		AnnotationSource as = AnnotationSource
				.getAnnotationSource(defaultGeneModel);
		if (as == null)
			throw new Exception("No default genemodel found : "
					+ defaultGeneModel);
		if (regexValue == null)
			return as.getValueRange("g");

		return as.getValueRange("g", regexValue);
	}

	/**
	 * Returns the list of canonical values for the given annotation
	 * source and filter key.
	 */
	public static List getCanonicalValueRange(List<AnnotationSource> aslist,
			String filterKey, String regexValue) throws Exception {
		// FilterKey splits the full key into source name and source key. Most branches test only
		// the key, so "t" or "z" answers with the built-in list whatever source the key names.
		// regexValue narrows only the lists passed through copyListWithRegex and the annotation
		// source lookup; the other branches ignore it.
		String annotationSourceName = FilterKey.getSrcName(filterKey);
		String annotationKey = FilterKey.getSrcKey(filterKey);

		// Branch order decides the answer. "cat" counts only with source "gds", and "sc" only with
		// source "phylop". "maf", "GMAF", "EMAF" and "AMAF" share the "maf" canonical range,
		// "pc.s", "pc.y" and "pc.gm" use the short config keys, and "CONFIDENCE", "VCN5", "VCN95",
		// "clsf" and "HRUN" match in any case. "_id.c" here always returns 1..25; only the Variome
		// overload asks the variome for its chromosomes.
		if (annotationKey.equals("pc.f")) {
			return copyListWithRegex(canonicalFunctionalClassRange, regexValue);
		} else if (annotationKey.equals("lc")) {
			return copyListWithRegex(canonicalLocusClassRange, regexValue);
		} else if (annotationKey.equals("cat")
				&& annotationSourceName.equals("gds"))
			return copyListWithRegex(canonicalGeneticCategoryTypeRange, regexValue);
		else if (annotationKey.equals("u"))
			return (List) FilterConfig.getCanonicalRange(annotationKey);
		else if (annotationKey.equals("FDP"))
			return (List) FilterConfig.getCanonicalRange(annotationKey);
		else if (annotationKey.equals("M2"))
			return (List) FilterConfig.getCanonicalRange(annotationKey);
		else if (annotationKey.equals("pc.s"))
			return (List) FilterConfig.getCanonicalRange("s");
		else if (annotationKey.equals("pc.y"))
			return (List) FilterConfig.getCanonicalRange("y");
		else if (annotationKey.equals("pc.gm"))
			return (List) FilterConfig.getCanonicalRange("gm");
		else if (annotationKey.equals("t"))
			return copyListWithRegex(canonicalVariantTypeRange, regexValue);
		else if (annotationKey.equals("_id.c"))
			return getCanonicalChromosomeRange();
		else if (annotationKey.equals("maf") || annotationKey.equals("GMAF") || annotationKey.equals("EMAF") 
						|| annotationKey.equals("AMAF"))
			return (List) FilterConfig.getCanonicalRange("maf");
		else if (annotationKey.equals("z"))
			return copyListWithRegex(canonicalZygosityRange, regexValue);
		else if(annotationKey.equals("fl"))
			return DBUtil.copyList(canonicalTumorNormalFlagKeyRange);
		else if(annotationKey.equals("sc") && annotationSourceName != null && annotationSourceName.equals("phylop"))
			return (List) FilterConfig.getCanonicalRange(filterKey);
		else if (annotationKey.equalsIgnoreCase("CONFIDENCE"))
			return (List) FilterConfig.getCanonicalRange(filterKey);
		else if (annotationKey.equalsIgnoreCase("VCN5"))
			return (List) FilterConfig.getCanonicalRange(filterKey);
		else if (annotationKey.equalsIgnoreCase("VCN95"))
			return (List) FilterConfig.getCanonicalRange(filterKey);
		else if (annotationKey.equalsIgnoreCase("clsf"))
			return DBUtil.copyList(canonicalVariantClassificationRange);
		else if (annotationKey.equalsIgnoreCase("HRUN"))
			return (List) FilterConfig.getCanonicalRange("HRUN");
		else if (annotationKey.equals("AFREQ"))
			return (List) FilterConfig.getCanonicalRange(annotationKey);
		else if (annotationKey.equals("fusiondet"))
			return DefaultFilterChain.getCanonicalValueRange("Detected Fusions");
		else if (annotationKey.equals("READ_COUNT")){
			return (List) FilterConfig.getCanonicalRange(annotationKey);
		}	
		else if (annotationKey.equals("lb")){
			// "lb" answers with IMPORTANT and IGNORE, the full My Variants choice list.
			return DBUtil.copyList(canonicalMyVariantsRange);
		}
		else if (annotationKey.equals(OncomineFilter.getCancerTypeKey())){
			// The cancer type key comes from OncomineFilter at call time and is tested only after
			// every fixed key above.
			return OncomineFilter.getCancerTypeValues();
		}
		
		else if (annotationSourceName != null)
		{
			// Keys not matched above fall back to their source. The "Oncomine" source has a fixed
			// two-value list, and a source present in aslist answers through its own value range.
			// A name missing from a non-empty aslist raises EXCEPTION_2004.
			if(annotationSourceName.equals("Oncomine")){
				ArrayList<String> values = new ArrayList<String>();
				values.add("Hotspot");
				values.add("Deleterious");
				return values;
			}
			
			if (aslist != null && !aslist.isEmpty()) {
				for (AnnotationSource as : aslist) {
					if (as.getName().equals(annotationSourceName)) {
						if (regexValue != null)
							return as.getValueRange(annotationKey, regexValue);
	
						return as.getValueRange(annotationKey);
					}
				}
	
				throw new Exception(MessageFormat.format(dseResource.EXCEPTION_2004, annotationSourceName));
			}
			else {
				// With no sources to search, the full key goes to FilterConfig, and a null answer
				// raises EXCEPTION_2019 naming the key.
				List range = (List)FilterConfig.getCanonicalRange(filterKey);
				if (range == null) {
					throw new Exception(MessageFormat.format(dseResource.EXCEPTION_2019, filterKey));
				}
				return range;
			}
		} else {
			// Keys without a source name take the same FilterConfig lookup and error.
			List range = (List)FilterConfig.getCanonicalRange(filterKey);
			if (range == null) {
				throw new Exception(MessageFormat.format(dseResource.EXCEPTION_2019, filterKey));
			}
			return range;
		}
	}

	public static List getCanonicalValueRange(Variome variome, String filterKey,
			String regexValue) throws Exception {
		// Chromosomes come from the variome's stored values instead of the fixed 1..25 list. Every
		// other key goes to the source-list overload with the variome's annotation sources.
		if(filterKey.equals("_id.c"))
			return getCanonicalChromosomeRange(variome);
		return getCanonicalValueRange(variome.getAnnotationSources(), filterKey,
				regexValue);
	}

	public static List getCanonicalValueRange(List<AnnotationSource> aslist,
			String filterKey) throws Exception {
		// The two-argument forms pass a null regex, so no narrowing takes place.
		return getCanonicalValueRange(aslist, filterKey, null);
	}

	public static List getCanonicalValueRange(Variome variome, String filterKey)
			throws Exception {
		return getCanonicalValueRange(variome, filterKey, null);

	}
	
	public static List getCanonicalValueRange(List<AnnotationSource> aslist,
			SimpleExpression e, String regex)
			throws Exception {
		// Expressions without a source are looked up by key alone. The gene name expression,
		// recognised by its name, ignores its own source and reads genes from "ensgene" when that
		// source is present, otherwise from "refgene". If refgene is then absent from a non-empty
		// aslist, the lookup raises EXCEPTION_2004.
		if(e.getSrc() == null)
			return getCanonicalValueRange(aslist, e.getKey(), regex);
		
		if(e.getName().equals(FilterConfig.getKeyValue("NAME_GENE_NAME"))) {
			//Check to see if ensgene is included
			String geneModelSrcName = null;
			for(AnnotationSource as: aslist) {
				if(as.getName().equals("ensgene")) {
					geneModelSrcName = "ensgene";
					break;
				}	
			}
			
			if(geneModelSrcName == null) {
				geneModelSrcName = "refgene";
			}
			return getCanonicalValueRange(aslist, FilterKey.makeAnnotationKey(geneModelSrcName, e.getKey()), regex);
		}
		
		// Other expressions join their own source and key into a full key.
		return getCanonicalValueRange(aslist, FilterKey.makeAnnotationKey(e.getSrc(), e.getKey()), regex);
	}
	
	public static List getCanonicalValueRange(Variome variome, 
			SimpleExpression e, String regex)
			throws Exception {
		return getCanonicalValueRange(variome.getAnnotationSources(), e, regex);
	}
	
	/**
	 * Creates indexes on the filter keys in the variome
	 */
	public static void createIndexesOnFilterKeys(Variome v) throws Exception {

		// Each source is indexed inside its own try, so a failing source is logged and skipped
		// while the others continue; "go" is never indexed. A source gets one index per declared
		// filter key. Gene models are also indexed on the five keys of
		// buildGeneModelExpressionTree other than "g", "dbsnp" on "maf", and "5000Exomes" on its
		// three frequency keys.
		for (AnnotationSource as : v.getAnnotationSources()) {
			try {
				if(as.getName().equals("go"))
					continue;
				
				if (as.getFilterKeys() != null) {
					for (FilterKey key : as.getFilterKeys()) {
						v.createIndex(key.getFullKeyName());
					}
				}
	
				if (as.getType() == AnnotationSourceType.GENEMODEL) {
					v.createIndex(FilterKey.makeAnnotationKey(as.getName(), "lc"));
					v.createIndex(FilterKey.makeAnnotationKey(as.getName(), "pc.f"));
					v.createIndex(FilterKey.makeAnnotationKey(as.getName(), "pc.s"));
					v.createIndex(FilterKey.makeAnnotationKey(as.getName(), "pc.y"));
					v.createIndex(FilterKey.makeAnnotationKey(as.getName(), "pc.gm"));
				}
				
				//Explicit index on maf
				if(as.getName().equals("dbsnp"))
					v.createIndex(FilterKey.makeAnnotationKey(as.getName(), "maf"));

				if(as.getName().equals("5000Exomes")) {
					v.createIndex(FilterKey.makeAnnotationKey(as.getName(), "AMAF"));
					v.createIndex(FilterKey.makeAnnotationKey(as.getName(), "EMAF"));
					v.createIndex(FilterKey.makeAnnotationKey(as.getName(), "GMAF"));
				}
			}
			catch(Exception e) {
				logger.error("Skipping index for " + as.getName());
				logger.error("Exception creating index on filter key", e);
			}
		}

		// These five variome-wide indexes are created outside the try, after every source. A
		// failure here goes to the caller.
		v.createIndex("u");
		v.createIndex("t");
		v.createIndex("CN");
		v.createIndex("opf");
		v.createIndex("VI");
	}

	/**
	 * Used to sort the chromosome filter
	 */
	private static class chrComparator implements Comparator {
		@Override
		public int compare(Object a, Object b) {
			// Two Integers compare numerically. An Integer against any other value counts as
			// greater, and two non-integers, null included, compare equal, so non-integers sort
			// ahead of all integers.
			int result = 0;
			Integer inta = null, intb = null;
			if (a instanceof Integer)
				inta = (Integer) a;
			if (b instanceof Integer)
				intb = (Integer) b;
			if (inta != null && intb != null)
				result = inta.compareTo(intb);
			else if (inta != null)
				result = 1;
			else if (intb != null)
				result = -1;
			return result;
		}
	}

	public static Filter getVKBFilter(VariantKnowledgeBase vkb) throws Exception {
		// Builds the default user filter of biological type from three parts: the chromosome
		// expression, the gene model subtree under the configured NAME_GENEMODEL label with
		// setGeneModel(true), and a variant type expression preset to every type.
		// addToExpressionTree joins them as (chr AND geneModel) AND type.
		Filter f = new Filter();
		f.setName(FilterBuilder.DEFAULT_USER_FILTER_NAME);
		f.setType(Filter.TYPE.biological);
						
		Expression exprRoot = null;

		// Add chromosome constraints
		SimpleExpression chr = new SimpleExpression(
				FilterConfig.getKeyValue("NAME_CHR"), true);
		chr.key = "_id.c";
		chr.type = ValueType.DICTIONARY;
		chr.op = SimpleOperation.EQ;
		chr.value = null;
		exprRoot = addToExpressionTree(exprRoot, chr, LogicalOperation.AND);
	
		Expression geneModelSubTree = buildGeneModelExpressionTree(FilterConfig.getKeyValue("NAME_GENEMODEL"));
		geneModelSubTree.setGeneModel(true);
		exprRoot = addToExpressionTree(exprRoot, geneModelSubTree, LogicalOperation.AND);

		SimpleExpression vt = new SimpleExpression(
				FilterConfig.getKeyValue("NAME_VARIANT_TYPE"), true);
		vt.key = "t";
		vt.type = ValueType.DICTIONARY;
		vt.op = SimpleOperation.IN;
		vt.value = DBUtil.copyList(defaultVariantTypeRange);
		exprRoot= addToExpressionTree(exprRoot, vt, LogicalOperation.AND);
		
		f.setExpression(exprRoot);
		return f;
	}

	private static Filter getSomaticConfRangeFilter() throws Exception {
		// Builds a group named by "NAME_CNV_SOMATIC_CONFIDENCE_RANGE" that joins the VCN5 and
		// VCN95 ranges with OR. Both carry the same hidden "t != CNV" expression object, attached
		// with OR. The group becomes the only child, on the left, of an AND LogicalExpression
		// named like the group, and that node is the filter's expression.
		Expression expr = null;

		SimpleExpression hidden = new SimpleExpression("t",false);
		hidden.key = "t";
		hidden.op = SimpleOperation.NEQ;
		hidden.value = VariantType.CNV.toString();
		
		SimpleExpression simple1 = new SimpleExpression(FilterConfig.getKeyValue("VCN5"), false);
		simple1.key = "VCN5";
		simple1.op = FilterConfig.getDefaultRangeOperator("VCN5");
		simple1.type = ValueType.FLOAT;
		simple1.value = FilterConfig.getDefaultRange("VCN5");
		simple1.setEnableIncludeMissingOption(false);
		simple1.setHiddenExpression(hidden);
		simple1.setHiddenExpressionOp(LogicalOperation.OR);

		expr = addToExpressionTree(null, simple1, LogicalOperation.OR);

		SimpleExpression simple2 = new SimpleExpression(FilterConfig.getKeyValue("VCN95"), false);
		simple2.key = "VCN95";
		simple2.op = FilterConfig.getDefaultRangeOperator("VCN95");
		simple2.type = ValueType.FLOAT;
		simple2.value = FilterConfig.getDefaultRange("VCN95");
		simple2.setEnableIncludeMissingOption(false);
		simple2.setHiddenExpression(hidden);
		simple2.setHiddenExpressionOp(LogicalOperation.OR);

		expr = addToExpressionTree(expr, simple2, LogicalOperation.OR);
		expr.setName(FilterConfig.getKeyValue("NAME_CNV_SOMATIC_CONFIDENCE_RANGE"));
		expr.setGroup(true);

		LogicalExpression treeroot = new LogicalExpression();
		treeroot.left = expr;
		treeroot.op = LogicalOperation.AND;
		treeroot.setName(expr.getName());

		Filter f = new Filter();
		f.setExpression(treeroot);
		return f; 
	}
	
	private static Filter getSomaticConfCNVFilter() throws Exception {
		// Same two VCN5/VCN95 ranges joined with OR, under the
		// "NAME_CNV_SOMATIC_CONFIDENCE_CNV_ONLY" name but with no hidden variant type condition.
		// The wrapper is again a single-child AND node.
		Expression expr = null;

		SimpleExpression simple1 = new SimpleExpression(FilterConfig.getKeyValue("VCN5"), false);
		simple1.key = "VCN5";
		simple1.op = FilterConfig.getDefaultRangeOperator("VCN5");
		simple1.type = ValueType.FLOAT;
		simple1.value = FilterConfig.getDefaultRange("VCN5");
		simple1.setEnableIncludeMissingOption(false);

		expr = addToExpressionTree(null, simple1, LogicalOperation.OR);

		SimpleExpression simple2 = new SimpleExpression(FilterConfig.getKeyValue("VCN95"), false);
		simple2.key = "VCN95";
		simple2.op = FilterConfig.getDefaultRangeOperator("VCN95");
		simple2.type = ValueType.FLOAT;
		simple2.value = FilterConfig.getDefaultRange("VCN95");
		simple2.setEnableIncludeMissingOption(false);

		expr = addToExpressionTree(expr, simple2, LogicalOperation.OR);
		expr.setName(FilterConfig.getKeyValue("NAME_CNV_SOMATIC_CONFIDENCE_CNV_ONLY"));
		expr.setGroup(true);

		LogicalExpression treeroot = new LogicalExpression();
		treeroot.left = expr;
		treeroot.op = LogicalOperation.AND;
		treeroot.setName(expr.getName());

		Filter f = new Filter();
		f.setExpression(treeroot);
		return f; 
	}
	
	
	
	public static FilterChain buildApplicableFilterChain(Variome variome) throws Exception {
		// The Variome overloads only read its annotation sources and variome type and delegate to
		// the list-based builders.
		return buildApplicableFilterChain(variome.getAnnotationSources(), variome.getVariomeType());
	}
	
	public static FilterChain buildApplicableFilterChain(
			List<AnnotationSource> aslist, VariomeType variomeType) throws Exception {
		List<Filter> flist = buildApplicableFilters(aslist, variomeType);
		return new FilterChain(flist);
	}

	public static List<Filter> buildApplicableFilters(
			Variome variome) throws Exception {
		return buildApplicableFilters(variome.getAnnotationSources(), variome.getVariomeType());
	}

	public static Filter getChromosomeFilter() {
		// Chromosome expression with no preset value and without in/not-in options;
		// buildApplicableFilters always puts it first.
		SimpleExpression chr = new SimpleExpression(FilterConfig.getKeyValue("NAME_CHR"), true);
		chr.key = "_id.c";
		chr.type = ValueType.DICTIONARY;
		chr.op = SimpleOperation.EQ;
		chr.value = null;
		chr.setAddInNotInOptions(false);

		Filter f1 = new Filter();
		f1.setExpression(chr);
		return f1;
	}
	
	public static List<Filter> buildApplicableFilters(
			List<AnnotationSource> aslist, VariomeType variomeType) throws Exception {
		// A single type is wrapped in a set so that both forms share the set-based builder.
		Set<VariomeType> variomeTypes = new HashSet<VariomeType>();
		variomeTypes.add(variomeType);
		return buildApplicableFilters(aslist, variomeTypes);
	}
	
	public static List<Filter> buildApplicableFilters(
			List<AnnotationSource> aslist, Set<VariomeType> variomeTypes) throws Exception {

		// The default list is built in a fixed order. It starts with chromosome, "u", genetic
		// category, gene model, then the per-source frequency, toggle and key-group filters. Next
		// come the variant type, hotspot, UCSC, zygosity, tumor/normal, CNV, FDP, M1, AFREQ,
		// fusion, read count, FAO, classification, HRUN and somatic confidence filters, and plugin
		// filters close the list. aslist is iterated, so it must not be null.
		List<Filter> list = new ArrayList<Filter>();

		// Add chromosome constraints		
		Filter f1 = getChromosomeFilter();
		list.add(f1);
		SimpleExpression sePVal = new SimpleExpression(FilterConfig.getKeyValue("u"), true);
		sePVal.key = "u";
		sePVal.type = ValueType.FLOAT;
		sePVal.op = FilterConfig.getDefaultRangeOperator("u");
		sePVal.value = FilterConfig.getDefaultRange("u");
		Filter f2 = new Filter();
		f2.setExpression(sePVal);
		list.add(f2);

		// The genetic category filter, sourced from "gds" with the five default categories
		// preselected, is added only for GeneticDisease or Unknown variome types.
		if (variomeTypes.contains(VariomeType.GeneticDisease) || variomeTypes.contains(VariomeType.Unknown)) {
			// Add genetic category filters
			SimpleExpression gct = new SimpleExpression(FilterConfig.getKeyValue("NAME_GENETIC_CATEGORY_TYPE"), true);
			gct.src = "gds";
			gct.key = "cat";
			gct.op = SimpleOperation.IN;
			gct.value = DBUtil.copyList(defaultGeneticCategoryTypeRange);
			Filter f3 = new Filter();
			f3.setExpression(gct);
			list.add(f3);
		}

		// Names of all GENEMODEL sources are gathered. One gene model yields a subtree under its
		// own name with setGeneModel(false). Two or more yield a single subtree under the
		// configured NAME_GENEMODEL label with setGeneModel(true).
		List<String> geneModelSources = new ArrayList<String>();
		for (AnnotationSource as : aslist) {
			if (as.getType() == AnnotationSourceType.GENEMODEL)
				geneModelSources.add(as.getName());
		}

		if (!geneModelSources.isEmpty()) {
			Expression geneModelSubTree = null;
			if (geneModelSources.size() == 1) {
				geneModelSubTree = buildGeneModelExpressionTree(geneModelSources.get(0));
				geneModelSubTree.setGeneModel(false);
			} else {
				geneModelSubTree = buildGeneModelExpressionTree(FilterConfig.getKeyValue("NAME_GENEMODEL"));
				geneModelSubTree.setGeneModel(true);
			}
			Filter f4 = new Filter();
			f4.setExpression(geneModelSubTree);
			list.add(f4);
		}

		
		// Every DBSNP source gets its own MAF filter.
		for (AnnotationSource as : aslist) {
			if (as.getType() == AnnotationSourceType.DBSNP) {
				SimpleExpression exp = addMAFFilter(as);
				Filter f5 = new Filter();
				f5.setExpression(exp);
				list.add(f5);
			}
		}
		
		// Only the first source named "5000Exomes" adds the GMAF, AMAF and EMAF filters; the break
		// ends the scan.
		for (AnnotationSource as : aslist) {
			if (as.getName().equals("5000Exomes")) {
				SimpleExpression exp = addGMAFFilter(as);
				Filter f5 = new Filter();
				f5.setExpression(exp);
				list.add(f5);
				
				exp = addAMAFFilter(as);
				f5 = new Filter();
				f5.setExpression(exp);
				list.add(f5);

				exp = addEMAFFilter(as);
				f5 = new Filter();
				f5.setExpression(exp);
				list.add(f5);
				break;
			}
		}

		boolean dbsnpIncluded = false;
		// Add annotation sources and their filters
		for (AnnotationSource as : aslist) {
			if (as.getType() == AnnotationSourceType.GENEMODEL) {
				continue;
			}
			boolean hasCustomFilterKeys = (as.getFilterKeys() != null && !as.getFilterKeys().isEmpty());
			if(as.getType() == AnnotationSourceType.DBSNP) {
				dbsnpIncluded = true;
			}
			if((as.getType() == AnnotationSourceType.GENEPANEL) && (as.getName().startsWith("Ion AmpliSeq") || as.getName().startsWith("Oncomine Panel"))) {
				continue;
			}
			else if (as.getType() == AnnotationSourceType.DBSNP || 
					(as.getType() == AnnotationSourceType.GENEPANEL && !hasCustomFilterKeys) ||
				(as.getType() == AnnotationSourceType.VARIANTDB && !hasCustomFilterKeys && !as.getName().equals("5000Exomes"))) {
				
				// A presence toggle preset to DO_NOT_CARE is added for DBSNP sources, for gene
				// panels without custom keys, and for variant databases without custom keys other
				// than 5000Exomes. A DBSNP source that also declares filter keys gets both this
				// toggle and, below, its key group.
				SimpleExpression se = new SimpleExpression(as.getName(), true);
				se.key = null;
				se.src = as.getName();
				se.setName(as.getName());
				se.type = ValueType.VARIANTDB;
				se.value = ToggleState.DO_NOT_CARE;
				se.op = SimpleOperation.EQ;
				se.setEnableIncludeMissingOption(false);

				Filter fvdb = new Filter();
				fvdb.setExpression(se);
				list.add(fvdb);

			} 
			
			// Knowledge base sources get the My Variants filter keyed by their table name instead
			// of a key group, even when they declare filter keys.
			if(as.getType() == AnnotationSourceType.VARIANTKB){
				Filter vkb = getMyVariantsFilter(as.getTableName());
				list.add(vkb);
			}
			else if (hasCustomFilterKeys){
				Expression srcSubTree = null;
	
				// Each declared key becomes an IN expression; ontology sources and keys without a
				// value type use DICTIONARY. A List default range goes through DBUtil.copyList,
				// and other defaults are used as they are. All keys of one source are OR-ed into
				// one group named after the source, so keys a, b, c give (a OR b) OR c.
				for (FilterKey filterkey : as.getFilterKeys()) {
					String key = filterkey.getKeyName();
					SimpleExpression se = new SimpleExpression(key, false);
					se.key = key;
					se.src = as.getName();
	
					if (as.getType() == AnnotationSourceType.ONTOLOGY) {
						se.type = ValueType.DICTIONARY;
					} else if (filterkey.getValueType() == null) {
						se.type = ValueType.DICTIONARY;
					} else {
						se.type = filterkey.getValueType();
					}
	
					Object temp = filterkey.getDefaultRange();
					if (temp instanceof List) {
						se.value = DBUtil.copyList((List) temp);
					} else {
						se.value = temp;
					}
					se.op = SimpleOperation.IN;
					
					// phylop's "sc" is marked as a list value; getCanonicalValueRange sends the
					// same pair to FilterConfig by full key. ClinVar keys drop the in/not-in
					// options.
					if(se.src.equalsIgnoreCase("phylop") && se.key.equalsIgnoreCase("sc")) {
						se.setIsList(true);
					}
					
					if (as.getType() == AnnotationSourceType.CLINVAR) {
						se.setAddInNotInOptions(false);
					}	
					srcSubTree = addToExpressionTree(srcSubTree, se, LogicalOperation.OR);
				}
	
				if (srcSubTree != null) {
					srcSubTree.setName(as.getName());
					srcSubTree.setGroup(true);
					
					Filter faa = new Filter();
					faa.setExpression(srcSubTree);
					list.add(faa);
				}
			}
		}

		// Add default variant type filter
		SimpleExpression vt = new SimpleExpression(
				FilterConfig.getKeyValue("NAME_VARIANT_TYPE"), true);
		// Variant type filter preset to every VariantType, so by default every type is selected.
		vt.key = "t";
		vt.type = ValueType.DICTIONARY;
		vt.op = SimpleOperation.IN;
		vt.value = DBUtil.copyList(defaultVariantTypeRange);
		vt.setAddInNotInOptions(false);
		Filter f7 = new Filter();
		f7.setExpression(vt);
		list.add(f7);

		//Add hotspot filter
		SimpleExpression hs = new SimpleExpression(
				FilterConfig.getKeyValue("NAME_HOTSPOT"), true);
		// Hotspot toggle on key "HS" with no source, preset to ON.
		hs.key = "HS";
		hs.type = ValueType.VARIANTDB;
		hs.op = SimpleOperation.EQ;
		hs.value = ToggleState.ON;
		hs.setEnableIncludeMissingOption(false);
		Filter f8 = new Filter();
		f8.setExpression(hs);
		list.add(f8);

		if(dbsnpIncluded) {
			//Add Additional UCSC Snps Filter
			SimpleExpression ucsc = new SimpleExpression(
					FilterConfig.getKeyValue("NAME_UCSC_COMMON_SNPS"), true);
			// Added only when a DBSNP source was seen in the loop above. It is limited to SNV,
			// NOCALL and REF through ucscTargetVariantTypes and preset to DO_NOT_CARE.
			ucsc.src = "dbsnp";
			ucsc.key = "ucsc";
			ucsc.type = ValueType.VARIANTDB;
			ucsc.op = SimpleOperation.EQ;
			ucsc.value = ToggleState.DO_NOT_CARE;
			ucsc.setTargetVariantTypes(ucscTargetVariantTypes);
			ucsc.setEnableIncludeMissingOption(false);
			Filter f9 = new Filter();
			f9.setExpression(ucsc);
			list.add(f9);
		}

		// Add default zygosity filter
		SimpleExpression zt = new SimpleExpression(
				FilterConfig.getKeyValue("NAME_ZYGOSITY"), true);
		// Zygosity is preset to every ZygosityType and limited to the default target variant
		// types.
		zt.key = "z";
		zt.type = ValueType.DICTIONARY;
		zt.op = SimpleOperation.IN;
		zt.value = DBUtil.copyList(canonicalZygosityRange);
		zt.setTargetVariantTypes(defaultTargetVariantTypes);
		zt.setAddInNotInOptions(false);

		Filter f10 = new Filter();
		f10.setExpression(zt);
		list.add(f10);

		// The tumor/normal toggle on "somnc" uses NEQ against ON and is added only for Somatic or
		// Unknown variomes.
		if (variomeTypes.contains(VariomeType.Somatic) || variomeTypes.contains(VariomeType.Unknown)) {
			SimpleExpression tn = new SimpleExpression(FilterConfig.getKeyValue("NAME_TUMOR_NORMAL_CONFIDENCE_FLAG"),
					true);
			tn.key = "somnc";
			tn.type = ValueType.VARIANTDB;
			tn.op = SimpleOperation.NEQ;
			tn.value = ToggleState.ON;
			tn.setEnableIncludeMissingOption(false);
			Filter f11 = new Filter();
			f11.setExpression(tn);
			list.add(f11);
		}
		
		// Both CNV confidence expressions use the literal range 10 to 10,000,000 on "CONFIDENCE"
		// instead of a FilterConfig default. The first adds a hidden "t != CNV" joined with OR,
		// and the second has no hidden part. They hold the same range list object, so changing
		// that list in place changes both.
		SimpleExpression cnv1 = new SimpleExpression("CNV Confidence Range",
				true);
		cnv1.key = "CONFIDENCE";
		cnv1.type = ValueType.FLOAT;
		List<Float> range = new ArrayList<Float>();
		range.add(new Float(10.0f));
		range.add(new Float(10000000.0f));
		cnv1.value = range;
		cnv1.op = SimpleOperation.IN;

		SimpleExpression notonly = new SimpleExpression();
		notonly.key = "t";
		notonly.op = SimpleOperation.NEQ;
		notonly.value = VariantType.CNV.toString();
		cnv1.setHiddenExpression(notonly);
		cnv1.setHiddenExpressionOp(LogicalOperation.OR);

		Filter f12 = new Filter();
		f12.setExpression(cnv1);
		list.add(f12);

		SimpleExpression cnv2 = new SimpleExpression("CNV Confidence Range - CNVs Only",
				true);
		cnv2.key = "CONFIDENCE";
		cnv2.type = ValueType.FLOAT;
		cnv2.value = range;
		cnv2.op = SimpleOperation.IN;

		Filter f12a = new Filter();
		f12a.setExpression(cnv2);
		list.add(f12a);
		
		SimpleExpression seCoverage = new SimpleExpression(
				FilterConfig.getKeyValue("FDP"), true);
		// FDP, M1, AFREQ, FAO and HRUN take their label, operator and default range from
		// FilterConfig under their own key. M1 and FAO are also limited to the default target
		// variant types, and AFREQ is marked as a list.
		seCoverage.key = "FDP";
		seCoverage.type = ValueType.INTEGER;
		seCoverage.op = FilterConfig.getDefaultRangeOperator("FDP");
		seCoverage.value = FilterConfig.getDefaultRange("FDP");
		Filter f13 = new Filter();
		f13.setExpression(seCoverage);
		list.add(f13);

		SimpleExpression seOAC = new SimpleExpression(
				FilterConfig.getKeyValue("M1"), true);
		seOAC.key = "M1";
		seOAC.type = ValueType.INTEGER;
		seOAC.op = FilterConfig.getDefaultRangeOperator("M1");
		seOAC.value = FilterConfig.getDefaultRange("M1");
		seOAC.setTargetVariantTypes(defaultTargetVariantTypes);
		Filter f14 = new Filter();
		f14.setExpression(seOAC);
		list.add(f14);

		
		SimpleExpression afreq = new SimpleExpression(
				FilterConfig.getKeyValue("AFREQ"), true);
		afreq.key = "AFREQ";
		afreq.op = FilterConfig.getDefaultRangeOperator("AFREQ");
		afreq.value = FilterConfig.getDefaultRange("AFREQ");
		afreq.type = ValueType.FLOAT;
		afreq.setIsList(true);
		Filter f15 = new Filter();
		f15.setExpression(afreq);
		list.add(f15);

		// The two fusion views come prebuilt from DefaultFilterChain, with the read count filter
		// placed between them.
		Filter f17 = DefaultFilterChain.getDefaultFusionsView();
		list.add(f17);
		
		Filter f18 = FilterBuilder.getReadCountsFilter();
		list.add(f18);

		Filter f19 = DefaultFilterChain.getDefaultDNAAndFusionsView();
		list.add(f19);
		
		// Add default FAO filter
		SimpleExpression fao = new SimpleExpression(
				FilterConfig.getKeyValue("FAO"), true);
		fao.key = "FAO";
		fao.op = FilterConfig.getDefaultRangeOperator("FAO");
		fao.value = FilterConfig.getDefaultRange("FAO");
		fao.type = ValueType.FLOAT;
		fao.setTargetVariantTypes(defaultTargetVariantTypes);
		Filter f20 = new Filter();
		f20.setExpression(fao);
		list.add(f20);
		
		// Add default variant classification filter
		SimpleExpression clsf = new SimpleExpression(
				FilterConfig.getKeyValue("NAME_VARIANT_CLASSIFICATION"), true);
		// Classification is preset to every user string from VariantClassificationUtil, without
		// the include-missing option.
		clsf.key = "clsf";
		clsf.type = ValueType.DICTIONARY;
		clsf.op = SimpleOperation.IN;
		clsf.value = DBUtil.copyList(defaultVariantClassificationRange);
		clsf.setEnableIncludeMissingOption(false);
		Filter f21 = new Filter();
		f21.setExpression(clsf);
		list.add(f21);

		// Add default HRUN filter
		SimpleExpression hrun = new SimpleExpression(
				FilterConfig.getKeyValue("HRUN"), true);
		hrun.key = "HRUN";
		hrun.type = ValueType.INTEGER;
		hrun.op = FilterConfig.getDefaultRangeOperator("HRUN");
		hrun.value = FilterConfig.getDefaultRange("HRUN");
		Filter f22 = new Filter();
		f22.setExpression(hrun);
		list.add(f22);
		
		// Add Somatic Confidence Range filter
		Filter f23 = getSomaticConfRangeFilter();
		logger.info(f23.getName());
		logger.info(f23.getExpression().evaluate().toString());
		list.add(f23);

		Filter f24 = getSomaticConfCNVFilter();
		logger.info(f24.getName());
		logger.info(f24.getExpression().evaluate().toString());
		list.add(f24);

		// Plugin filters come last, after every built-in filter.
		list.addAll(getPluginFilters());
		return list;
	}

	public static Filter negateFilter(Filter f) {
		// Negates in place: the same Filter instance comes back with its expression replaced by
		// negate(), so every holder of f sees the change. A null filter, or one with no
		// expression, is returned unchanged.
		Filter f1 = f;
		if (f != null && f.getExpression() != null)
			f1.setExpression(f.getExpression().negate());
		return f1;
	}

	public static Filter getHiddenVariantFilter() {
		// Filter named "Hidden" that matches variants whose "opf" value equals false; "opf" is one
		// of the keys indexed by createIndexesOnFilterKeys.
		Filter f = new Filter();
		f.setName("Hidden");

		SimpleExpression se = new SimpleExpression("hidden", true);
		se.key = "opf";
		se.op = SimpleOperation.EQ;
		se.value = false;

		f.setExpression(se);

		return f;
	}

	public static Filter getFilterFromVariantId(Map<String, Object> id) {
		// Matches a single variant by comparing the whole "_id" value with the given map.
		Filter f = new Filter();

		SimpleExpression se = new SimpleExpression("idfilter", true);
		se.key = "_id";
		se.op = SimpleOperation.EQ;
		se.value = id;

		f.setExpression(se);
		return f;
	}
	
	public static Filter getMyVariantsFilter(String vkb) {
		// My Variants filter for the knowledge base whose table name is vkb, with IMPORTANT
		// preselected; buildApplicableFilters calls it once per VARIANTKB source.
		SimpleExpression simple = new SimpleExpression("My Variants", true);
		simple.src = vkb;
		simple.key = "lb";
		simple.type = ValueType.DICTIONARY;
		simple.op = SimpleOperation.IN;
		simple.value = DBUtil.copyList(defaultMyVariantsRange);
		Filter f = new Filter();
		f.setExpression(simple);
		
		return f;
	}
	
	public static Filter getFusionTypesFilter() {
		// Variant type filter with no source that keeps the five types listed below. It is built
		// only on request and is not part of buildApplicableFilters.
		SimpleExpression simple = new SimpleExpression("FutionType", true);
		simple.key = "t";
		simple.op = SimpleOperation.IN;
		
		List<String> values = new ArrayList<String>();
		values.add(VariantType.FUSION.toString());
		values.add(VariantType.ASSAYS_5P_3P.toString());
		values.add(VariantType.EXPR_CONTROL.toString());
		values.add(VariantType.GENE_EXPRESSION.toString());
		values.add(VariantType.RNA_HOTSPOT.toString());
		simple.value = values;
		
		Filter f = new Filter();
		f.setExpression(simple);

		return f;
	}
}
