/*
 * Fills a sentence template's {placeholder} slots from a variant and one AnnotationMap. The
 * constructor records each placeholder as a contentMap key. apply resolves each key through the
 * candidates from SemanticAnnotationUtil.translateAnnotationKey, narrows the value with
 * filterConds against the rule's condition, and substitutes it. Templates naming a functional
 * annotation go through applyFunc, which emits one line per annotation feature. contentMap is
 * per-instance state, so its values persist until reset or the next apply.
 */
package com.taldetec.ngs.decisionsupport;

import com.mongodb.DBObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class SentenceModel {
	private Logger logger = Logger.getLogger(SentenceModel.class);

	private String sentenceModel;
	/**
	 * Placeholder name to resolved value. null marks a slot not yet filled, and a placeholder
	 * repeated in the template is one key.
	 */
	private Map<String, String> contentMap;

	private static final String SENTENCE_REGEX = "\\{([^\\{]*)\\}";

	public SentenceModel(String sentenceModel) {
		this.sentenceModel = sentenceModel;
		contentMap = new HashMap<String, String>();

		Pattern pattern = Pattern.compile(SENTENCE_REGEX);
		Matcher matcher = pattern.matcher(sentenceModel);

		while (matcher.find()) {
			contentMap.put(matcher.group(1), null);
		}
	}

	public String getSentenceModel() {
		return sentenceModel;
	}

	public Map<String, String> getContentMap() {
		return contentMap;
	}

	/**
	 * True when any candidate key of any placeholder is a functional annotation key. This choice
	 * decides whether apply uses applyFunc.
	 */
	private boolean containFunctionalAnnotation() {
		for (String key : contentMap.keySet()) {
			List<String> keyList = SemanticAnnotationUtil.translateAnnotationKey(key);
			for (String k : keyList) {
				if (FilterKey.isFunctionalAnnotationKey(k)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Splits on ";" when present, else on ",", trims the items, and keeps those passing the rule's
	 * condition for this key. Kept items are de-duplicated in a HashSet and rejoined with the same
	 * separator, so their order is not preserved. Example: "a; b; a" with condition == "a|c" gives
	 * "a".
	 */
	private String filterConds(String value, String key, RuleCondition ruleConds) {
		String result = value;
		Set<String> resultArray = new HashSet<String>();
		String[] valArray = new String[0];

		if (value.contains(";")) {
			valArray = value.split(";");
		} else {
			valArray = value.split(",");
		}
		// With a rule but no condition on this key, the value comes back unchanged. Only a null
		// rule trims and de-duplicates the items.
		if (ruleConds != null) {
			RuleCondition.AtomicCondition rac = ruleConds.getCondition(key);
			if (rac != null) {
				String op = rac.getOp();
				String required = rac.getValue();
				result = "";
				if (op == "==") {
					String[] reqArray = null;
					if (required.indexOf("|") > 0) {
						reqArray = required.split("\\|");
					} else {
						reqArray = new String[1];
						reqArray[0] = required;
					}
					for (String v : valArray) {
						v = v.trim();
						if (v.length() > 0) {
							for (String r : reqArray) {
								if (v.equals(r)) {
									resultArray.add(v);
								}
							}
						}
					}
				} else if (op == "!=") {
					if (required.indexOf("&") > 0) {
						String[] reqArray = required.split("&");
						for (String v : valArray) {
							v = v.trim();
							if (v.length() > 0) {
								boolean match = false;
								for (String r : reqArray) {
									if (v.equals(r)) {
										match = true;
										break;
									}
								}
								if (!match) {
									resultArray.add(v);
								}
							}
						}
					} else if (required.indexOf("|") > 0) {
						String[] reqArray = required.split("\\|");
						for (String v : valArray) {
							v = v.trim();
							if (v.length() > 0) {
								for (String r : reqArray) {
									if (!v.equals(r)) {
										resultArray.add(v);
										break;
									}
								}
							}
						}
					} else {
						for (String v : valArray) {
							v = v.trim();
							if (v.length() > 0) {
								if (!v.equals(required)) {
									resultArray.add(v);
								}
							}
						}
					}
				}
			}
		} else {
			for (String s : valArray) {
				s = s.trim();
				if (s.length() > 0) {
					resultArray.add(s);
				}
			}
		}
		// When a condition existed and nothing passed, result stays empty, so apply treats the
		// slot as unresolved.
		if (resultArray.size() > 0) {
			if (value.contains(";")) {
				result = StringUtils.join(resultArray, "; ");
			} else {
				result = StringUtils.join(resultArray, ", ");
			}
		}
		return result;
	}

	/**
	 * Builds one sentence per feature of each functional source present in amap. Each resolved
	 * sentence ends with "\n". The result is empty if no feature resolves every placeholder.
	 */
	public String applyFunc(Variant v, AnnotationMap amap, RuleCondition ruleConds) {
		String result = "";
		for (String srcName : amap.getSourceNames()) {
			Annotation annotation = amap.getSourceAnnotation(srcName);

			if (FilterKey.isFunctionalAnnotationKey(FilterKey.makeAnnotationKey(srcName)) && annotation != null) {
				for (DBObject feature : annotation.getFeatures()) {
					reset(); // resets the content map for each feature
					String perFeatureSentence = sentenceModel;
					for (String key : contentMap.keySet()) {
						String value = null;
						List<String> keyList = SemanticAnnotationUtil.translateAnnotationKey(key);
						for (String k : keyList) {
							if (FilterKey.isAnnotationKey(k)) {
								// The feature is read by the key's source part, so all
								// placeholders of one sentence come from the same feature.
								Object obj = feature.get(FilterKey.getSrcKey(k));
								if (obj != null)
									value = obj.toString();
							} else {
								value = v.getValueOf(k);
							}

							if (value == null || value.isEmpty()) {
								continue;
							} else {
								break;
							}
						}
						if (key.equalsIgnoreCase("func.f") && value != null && !value.isEmpty()) {
							value = SemanticAnnotationUtil.stripUnwantedChars(value);
						}
						if (value != null && !value.isEmpty()) {
							value = filterConds(value, key, ruleConds);
							contentMap.put(key, value);
							perFeatureSentence = perFeatureSentence.replace("{" + key + "}", value);
						}
					}
					// A feature that leaves any slot null or empty is logged and skipped rather
					// than emitted half-filled.
					if (!contentMap.values().contains(null) && !contentMap.values().contains("")) {
						result += perFeatureSentence + "\n";
					} else {
						logger.info("Incomplete resolution of sentence: " + perFeatureSentence);
					}
				}
			}
		}

		return result;
	}

	public String apply(Variant v, AnnotationMap amap, RuleCondition ruleConds) {
		String result = sentenceModel;
		// Clears values from an earlier call so the completeness check below sees only this call's
		// lookups.
		reset();
		if (containFunctionalAnnotation()) {
			result = applyFunc(v, amap, ruleConds);
		} else {
			for (String key : contentMap.keySet()) {
				String value = null;
				List<String> keyList = SemanticAnnotationUtil.translateAnnotationKey(key);
				for (String k : keyList) {
					if (FilterKey.isAnnotationKey(k)) {
						Annotation annotation = amap.getSourceAnnotation(FilterKey.getSrcName(k));
						if (annotation != null) {
							// ruleConds must be non-null once an annotation is found. Without a
							// hit level the value is read with a null level, otherwise with the
							// rule's level name.
							if (!ruleConds.specifiedHitLevel()) {
								value = annotation.getValueOfKey(FilterKey.getSrcKey(k), null);
							} else {
								value = annotation.getValueOfKey(FilterKey.getSrcKey(k),
										ruleConds.getSpecificityLevel().toString());
							}
						}
					} else {
						value = v.getValueOf(k);
					}

					// Stripping happens before the emptiness check, so "[]" strips to empty and
					// the next candidate key is tried.
					if (key.equalsIgnoreCase("func.f") && value != null && !value.isEmpty()) {
						value = SemanticAnnotationUtil.stripUnwantedChars(value);
					}

					if (value == null || value.isEmpty()) {
						continue;
					} else {
						break;
					}
				}
				if (value != null && !value.isEmpty()) {
					value = filterConds(value, key, ruleConds);
					contentMap.put(key, value);
					result = result.replace("{" + key + "}", value);
				}
			}
		}

		// applyFunc already skips unresolved features, so this check covers only the
		// non-functional path. A template without
		// placeholders comes back unchanged.
		if (!containFunctionalAnnotation() && (contentMap.values().contains(null) || contentMap.values().contains(""))) {
			result = "";
		}

		return result;
	}

	/**
	 * Keeps every key but nulls its value, which marks each slot unresolved again.
	 */
	public void reset() {
		for (String key : contentMap.keySet()) {
			contentMap.put(key, null);
		}
	}
}
