/*
 * Parses a comma-separated rule string into per-key conditions and tests a Variant against them.
 * The constructor calls loadContentMap, which turns each "key == value" or "key != value" clause
 * into an AtomicCondition stored by key, so a later clause with the same key replaces an earlier
 * one. doesFire requires every stored key to pass; a key passes when any annotation key it expands
 * to through translateAnnotationKey has a value that satisfies matchCond. A key ending in ".h"
 * also sets the specificity level, which defaults to allele.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class RuleCondition
{
	private Map<String, AtomicCondition> contentMap;
	public final static String EQUAL_COMPARISON = "==";
	public final static String NOT_EQUAL_COMPARISON = "!=";
	private final static String EMPTY_STRING= "";
	private Annotation.HitType specificityLevel = Annotation.HitType.allele;
	public Annotation.HitType getSpecificityLevel() {
		return specificityLevel;
	}

	public void setSpecificityLevel(Annotation.HitType specificityLevel) {
		this.specificityLevel = specificityLevel;
	}

	private Logger logger = Logger.getLogger(RuleCondition.class);
	public RuleCondition(String str)
	{
		contentMap = new HashMap<String, AtomicCondition>();
		loadContentMap(str);
	}

	/**
	 * Clauses are split on commas, so multi-value targets use '|' or '&'. "==" is looked for
	 * before "!=", and one pair of surrounding braces is removed from the key: " {gene} == A "
	 * gives key gene, op ==, value A.
	 */
	private void loadContentMap( String ruleConditions)
	{	StringTokenizer token = new StringTokenizer(ruleConditions,",");
		while (token.hasMoreTokens()){
			String cond = token.nextToken().trim();
			String op = null;
			if (cond.contains(EQUAL_COMPARISON))
				op = EQUAL_COMPARISON;
			else if (cond.contains(NOT_EQUAL_COMPARISON))
				op = NOT_EQUAL_COMPARISON;
			int index = cond.indexOf(op);
			String value = cond.substring(index+op.length()).trim();
			if (value.equals(""))
				value = EMPTY_STRING;
			String key = cond.substring(0,index).trim();
			if (key.charAt(0)=='{' && key.charAt(key.length()-1)=='}')
				key = key.substring(1, key.length()-1);
			
			// A key ending in ".h" sets the hit level from its value. That value must be an
			// Annotation.HitType constant name, or valueOf throws.
			if (key.endsWith(".h"))
				this.specificityLevel=Annotation.HitType.valueOf(value);
			AtomicCondition ac = new AtomicCondition(key, op, value);
			contentMap.put(key, ac);
		}
	}


	/**
	 * The variant's value is split on commas and each piece cleaned. A target with '|' after its
	 * first character is any-of: == matches if one target is present, != if one is absent. A
	 * target with '&' is all-of: == needs every target present, != needs none present. Example:
	 * value "A,B" against "A&C" with == fails because C is absent.
	 */
	private boolean matchCond(String value, AtomicCondition cond){
		boolean match = false;
	    String op = cond.getOp();
	    String targetValue = cond.getValue();
		List<String> valueList = new ArrayList<String>();
		StringTokenizer valueToken = new StringTokenizer(value,",");
		while (valueToken.hasMoreTokens()){
			String v = SemanticAnnotationUtil.stripUnwantedChars(valueToken.nextToken());
			valueList.add(v);
		}
		
		if (targetValue.indexOf("|") > 0) {
			StringTokenizer token = new StringTokenizer(targetValue,"|");
			while (token.hasMoreTokens() && !match){
				String currentV = SemanticAnnotationUtil.stripUnwantedChars(token.nextToken());
				if (valueList.contains(currentV) && op == "==") match = true;
				else if (!valueList.contains(currentV) && op =="!=") match = true;
			}
		}
		else if (targetValue.indexOf("&") > 0) {
			StringTokenizer token = new StringTokenizer(targetValue,"&");
			match = true;
			while (token.hasMoreTokens() && match) {
				String currentV = SemanticAnnotationUtil.stripUnwantedChars(token.nextToken());
				if (valueList.contains(currentV) && op == "!="){
					match = false;
				} else if (!valueList.contains(currentV) && op  == "==") {
					match = false;
				}
			}
		} else{
			// For a single target, == matches when the target is among the pieces, or when it is
			// EMPTY (any case) and there are no pieces. != matches once any piece differs from the
			// target, and never when there are no pieces.
			if (op == "=="){
				if (valueList.contains(targetValue)) match = true;
				else if (targetValue.equalsIgnoreCase("EMPTY")){
					match = valueList.isEmpty();
				}
			} else if (op == "!="){
				for (String v:valueList){
					if (!v.equals(targetValue)){
						match=true;
						break;
					}
					else if (targetValue.equalsIgnoreCase("EMPTY")){
						match = !valueList.isEmpty();
					}
				}
			}
		}
		return match;
	}

	/**
	 * The first key that fails stops the loop; with no conditions at all the result is true.
	 */
	public boolean doesFire(Variant v)
	{	boolean pass= true;
		for ( String key : contentMap.keySet()){
			List<String> keyList = SemanticAnnotationUtil.translateAnnotationKey(key);
			boolean localPass = false;
			for (String k: keyList ){
				String value =v.getValueOfAnnotationKey(k);
					AtomicCondition cond = contentMap.get(key);
					if (matchCond(value,cond)){
						localPass = true;
						break;
					}
			}
			if (localPass)
				continue;
			pass = false;
			break;     
		}
		return pass;
	}

	public AtomicCondition getCondition(String key){
		return contentMap.get(key);

	}

	/**
	 * Clauses come out in map iteration order, which need not follow the order of the rule string.
	 */
	public String toString(){
		String buffer="";

		for ( String key: contentMap.keySet()) {
			AtomicCondition ac = contentMap.get(key);
			if (buffer.length()>0) buffer +=", ";
			buffer += ac.key+" "+ac.op+" "+ac.value;
		}

		return buffer;
	}


	/**
	 * This check needs the ".h" suffix, as loadContentMap does.
	 */
	public boolean specifiedHitLevel()
	{  boolean specifiedhl=false;
		// True when any key carries the ".h" suffix, meaning the specificity level came from the
		// rule rather than the default.
		for ( String key : contentMap.keySet()) {
			if (key.endsWith(".h")){
				specifiedhl=true;
				break;
			}
		}

		return specifiedhl;
	}
	
	/**
	 * One parsed clause: the trimmed key, the operator text found in it, and the trimmed text
	 * after that operator.
	 */
	protected class AtomicCondition
	{
		private String key;
		private String op; // '==' or '!='
		private String value;

		public AtomicCondition (String key, String op, String value) {
			this.key = key;
			this.op = op;
			this.value = value;
		}
		public String getKey() { return key; }
		public String getOp() { return op; }
		public String getValue() { return value; }

	}
}
