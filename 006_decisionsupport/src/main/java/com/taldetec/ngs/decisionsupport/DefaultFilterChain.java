package com.taldetec.ngs.decisionsupport;

import java.util.ArrayList;
import java.util.List;

/**
 *	The DefaultFilterChain provides the default Filter Chain objects
 *	it is a configuration class that specifies common default filters for the system.
 */
public class DefaultFilterChain {
	// Derived value
	public static final String DETECTED_FUSIONS_KEY = "Detected Fusions";
	// Default Filter Chain View:
	// Default Fusions View: Filters on Variants -> Detected Fusions = Present
	public static final String DEFAULT_FUSIONS_VIEW = "Default Fusions View";
	// Default DNA and Fusions View: Filters on Variants -> Detected Fusions = Present or not a fusion
	public static final String DEFAULT_DNA_AND_FUSIONS_VIEW = "Default DNA and Fusions View";
	// Values Ranges for Derived value
	public static final String PRESENT = "Present";
	public static final String ABSENT = "Absent";

	private static final ArrayList<String> defaultDetectedFusionsRange = new ArrayList<String>();
	private static final ArrayList<String> canonicalDetectedFusionsRange = new ArrayList<String>();

	static {
		defaultDetectedFusionsRange.add(PRESENT);
		canonicalDetectedFusionsRange.add(DefaultFilterChain.PRESENT);
		canonicalDetectedFusionsRange.add(DefaultFilterChain.ABSENT);
	}

	public static ArrayList<String> getCanonicalValueRange(String type) {
		ArrayList<String> list = null;
		if (type != null) {
			if (type.equalsIgnoreCase(DETECTED_FUSIONS_KEY)) {
				list = canonicalDetectedFusionsRange;
			}
		}

		return list;
	}

	/**
	 * Filters on Variants -> Detected Fusions = Present, or the type is one of the expression control,
	 * 5'/3' assay, RNA hotspot or gene expression types
	 */
	public static Filter getDefaultFusionsView() throws Exception{
		SimpleExpression simple = new SimpleExpression(DEFAULT_FUSIONS_VIEW, true);
		simple.key = "fusiondet";
		simple.type = ValueType.DICTIONARY;
		simple.op = SimpleExpression.SimpleOperation.IN;
		simple.value = DBUtil.copyList(defaultDetectedFusionsRange);

		SimpleExpression hidden = new SimpleExpression();
		hidden.key = "t";
		hidden.type = ValueType.DICTIONARY;
		hidden.op = SimpleExpression.SimpleOperation.IN;
		List<String> values = new ArrayList<String>();
		values.add(VariantType.EXPR_CONTROL.toString());
		values.add(VariantType.ASSAYS_5P_3P.toString());
		values.add(VariantType.RNA_HOTSPOT.toString());
		values.add(VariantType.GENE_EXPRESSION.toString());
		hidden.value = values;
		
		simple.setHiddenExpression(hidden);
		simple.setHiddenExpressionOp(LogicalExpression.LogicalOperation.OR);
		
		Filter f = new Filter();
		f.setExpression(simple);

		return f;
	}
	
	public static FilterChain getDefaultFusionsViewChain() throws Exception {
		FilterChain fc = new FilterChain();
		fc.addFilter(getDefaultFusionsView());
		
		return fc;
	}

	/**
	 * Filters on Variants -> Detected Fusions = Present, or the type is not a fusion
	 */
	public static Filter getDefaultDNAAndFusionsView() throws Exception{
		SimpleExpression simple = new SimpleExpression(DEFAULT_DNA_AND_FUSIONS_VIEW, true);
		simple.key = "fusiondet";
		simple.type = ValueType.DICTIONARY;
		simple.op = SimpleExpression.SimpleOperation.IN;
		simple.value = DBUtil.copyList(defaultDetectedFusionsRange);

		SimpleExpression hidden = new SimpleExpression();
		hidden.key = "t";
		hidden.type = ValueType.DICTIONARY;
		hidden.op = SimpleExpression.SimpleOperation.NIN;
		List<String> values = new ArrayList<String>();
		values.add(VariantType.FUSION.toString());
		hidden.value = values;
		
		simple.setHiddenExpression(hidden);
		simple.setHiddenExpressionOp(LogicalExpression.LogicalOperation.OR);
		
		Filter f = new Filter();
		f.setExpression(simple);

		return f;
	}
	
	public static FilterChain getDefaultDNAAndFusionsViewChain() throws Exception {
		FilterChain fc = new FilterChain();
		fc.addFilter(getDefaultDNAAndFusionsView());
		
		return fc;
	}

}
