/*
 * Applies conditional rules to a Parameter: evaluate walks rule strings of the form
 * conditions:assignments and tests each condition against other parameters' values through
 * getCondResult. On the first rule that holds, it rewrites the target's state, required flag or
 * value. main separately runs a short script against javax.script bindings and prints the results.
 */
package com.taldetec.ngs.ver.entities;

import java.util.HashMap;
import java.util.List;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

public class Modifier {

	/**
	 * The condition part is one key;operator;value test, or two joined by & or |, with & checked
	 * first; only the first two joined tests are read. Rules are tried in order and the loop stops
	 * at the first match, so s then holds that rule's assignments. Example: with depth=15 and the
	 * rule "depth;>;10:state=false;required=true", 15>10 holds, so p gets state false and required
	 * true. If no rule matches, p is returned unchanged.
	 */
	public Parameter evaluate(List<String> conditionals, Parameter p, HashMap<String, Parameter> parameters) {
		String s = "";
		String logicalOperator = "";
		boolean changeFlag = false;
		for (int i = 0; i < conditionals.size(); i++) {
			String conditional = conditionals.get(i);
			String[] conditionAndScript = conditional.split(":");
			s = conditionAndScript[1];

			// key;cond;value&key;cond;value
			String[] conditionalStatements = new String[2];
			logicalOperator = "";
			if (conditionAndScript[0].contains("&")) {
				conditionalStatements = conditionAndScript[0].split("&");
				logicalOperator = "&";
			} else if (conditionAndScript[0].contains("|")) {
				conditionalStatements = conditionAndScript[0].split("\\|");
				logicalOperator = "|";
			}

			if (logicalOperator.equals("")) {
				String[] keyConditionValue1 = conditionAndScript[0].split(";");
				String key1 = keyConditionValue1[0];
				String condition1 = keyConditionValue1[1];
				Object value1 = keyConditionValue1[2];
				// The tested value comes from the named parameter in the map, so every key a rule
				// names must be present there.
				Object keyValue1 = parameters.get(key1).getValue();

				boolean cond1Result = getCondResult(key1, condition1, value1, keyValue1);
				if (cond1Result) {
					changeFlag = true;
					break;
				}
			} else {
				String[] keyConditionValue1 = conditionalStatements[0].split(";");
				String key1 = keyConditionValue1[0];
				String condition1 = keyConditionValue1[1];
				Object value1 = keyConditionValue1[2];
				Object keyValue1 = parameters.get(key1).getValue();

				boolean cond1Result = getCondResult(key1, condition1, value1, keyValue1);

				String[] keyConditionValue2 = conditionalStatements[1].split(";");
				String key2 = keyConditionValue2[0];
				String condition2 = keyConditionValue2[1];
				Object value2 = keyConditionValue2[2];
				Object keyValue2 = parameters.get(key2).getValue();

				boolean cond2Result = getCondResult(key2, condition2, value2, keyValue2);

				if (logicalOperator.equals("&")) {
					if (cond1Result && cond2Result) {
						changeFlag = true;
						break;
					}
				} else if (logicalOperator.equals("|")) {
					if (cond1Result || cond2Result) {
						changeFlag = true;
						break;
					}
				}
			}

		}

		if (!s.equals("") && changeFlag) {
			
			String[] stateValueRequired = s.split(";");
			for (String changer : stateValueRequired) {
				
				// Each assignment is matched by substring in the order state, required, value, so
				// an assignment containing two of these words goes to the first. parseBoolean
				// turns anything but "true" in any case into false, and value is stored as the
				// String after "=".
				if (changer.contains("state")) {
					Boolean newState = Boolean.parseBoolean((changer.trim().split("=")[1]));
					p.setState(newState);
				} else if (changer.contains("required")) {
					Boolean newRequired = Boolean.parseBoolean(changer.trim().split("=")[1]);
					p.setRequired(newRequired);
				} else if (changer.contains("value")) {
					String newValue = changer.trim().split("=")[1];
					p.setValue(newValue);
				}
			}
			
		}
		return p;
	}
	
	/**
	 * Here value is the String cut from the rule. "=" and "!=" compare as strings when the
	 * parameter value is a String and as ints otherwise. The four ordering operators always parse
	 * both sides as int, so a non-numeric side throws NumberFormatException. Any other operator
	 * yields false. Example: Integer 5 with ">=" and "5" gives 5>=5, true.
	 */
	private boolean getCondResult(String key, String condition,Object value, Object keyValue) {
		if (condition.equals("=")) {
			if (keyValue instanceof String) {
				if(keyValue.equals(value)) {
					return true;
				}
			} else if(Integer.parseInt(keyValue.toString()) == Integer.parseInt(value.toString())) {
				return true;
			}
		} else if (condition.equals("!=")) {
			if (keyValue instanceof String) {
				if(!keyValue.equals(value)) {
					return true;
				}
			} else if(Integer.parseInt(keyValue.toString()) != Integer.parseInt(value.toString())) {
				return true;
			}
		} else if (condition.equals(">")) {
			
			if (Integer.parseInt(keyValue.toString()) > Integer.parseInt(value.toString()))
				return true;
		} else if (condition.equals("<")) {
			if (Integer.parseInt(keyValue.toString()) < Integer.parseInt(value.toString()))
				return true;
		} else if (condition.equals(">=")) {
			
			if (Integer.parseInt(keyValue.toString()) >= Integer.parseInt(value.toString()))
				return true;
		} else if (condition.equals("<=")) {
			
			if (Integer.parseInt(keyValue.toString()) <= Integer.parseInt(value.toString()))
				return true;
		}
		return false;
	}
	
	public static void main(String[] args) throws ScriptException{
		// Seeds three bindings, evaluates an assignment script against them in the JavaScript
		// engine, and prints each binding afterwards to show what the script assigned.
		Bindings bindings = new SimpleBindings();
		bindings.put("state", true);
		bindings.put("value",20);
		bindings.put("required", false);

		String scriptCmd = "state = false; value = 10; required = true";
		ScriptEngine engine = new ScriptEngineManager().getEngineByName("javascript");
		engine.eval(scriptCmd,bindings);
		
		System.out.println(bindings.get("state"));
		System.out.println(bindings.get("value"));
		System.out.println(bindings.get("required"));
	}
}
