/*
 * Turns a variant's collated annotations into readable sentences using rules read from a text
 * file. Each rule line pairs condition text with a sentence template, and loadRules or
 * loadDefaultRules fills the rules map that both generators read. processRules runs matching rules
 * over the allele, locus, overlap, transcript and gene groupings from AnnotationCollator, then
 * over per-source maps for rules without a hit level. It drops repeated sentences and returns one
 * string. generateAnnotationsBySource instead groups sentences by annotation source, with a
 * formatted fallback for custom sources that produce none.
 */
package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.decisionsupport.util.dseResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class SemanticAnnotationEngine {

	/**
	 * Insertion-ordered map from parsed condition to template, so sentences come out in the order
	 * the rules appear in the file.
	 */
	Map<RuleCondition, SentenceModel> rules;
	private static final String IMPLY_SYMBOL = "->";

	private Logger logger = Logger.getLogger(SemanticAnnotationEngine.class);

	public SemanticAnnotationEngine() {
		rules = new LinkedHashMap<RuleCondition, SentenceModel>();
	}

	/**
	 * Text before the first "->" is the condition and the rest is the template, both trimmed, so
	 * "a == 1 -> Gene {g}" gives condition "a == 1" and template "Gene {g}".
	 */
	private void processLine(String line) {
		int index = line.indexOf(IMPLY_SYMBOL);
		if (index >= 0) {
			String conditions = line.substring(0, index).trim();
			String rule = line.substring(index + IMPLY_SYMBOL.length()).trim();
			RuleCondition ruleCond = new RuleCondition(conditions);
			SentenceModel senModel = new SentenceModel(rule);
			rules.put(ruleCond, senModel);
		} else {
			// A line without "->" becomes a rule with empty condition text, and the whole line is
			// its template.
			RuleCondition ruleCond = new RuleCondition("");
			SentenceModel senModel = new SentenceModel(line);
			rules.put(ruleCond, senModel);
		}
	}

	/**
	 * Load in default rules.
	 */
	public void loadDefaultRules() {
		String buildRoot = Config.getBuildRoot();
		File file = new File(buildRoot + "/server/semantic.rul");
		loadRules(file);
	}

	/**
	 * Load in rules from a file. This only accepts external files, and not
	 * those bundled in the .jar file.
	 */
	public void loadRules(File fRules) {
		logger.info("SemanticAnnotationEngine::loadRules()");
		long startTime = new Date().getTime();
		// Clearing first makes each load replace the rule set. If reading fails partway, the rules
		// read before the failure stay loaded.
		rules.clear();
		try {
			try (FileReader reader = new FileReader(fRules); BufferedReader br = new BufferedReader(reader);) {
				String line;
				for (line = br.readLine(); line != null; line = br.readLine()) {
					line = line.trim();
					// Lines are trimmed before this test, so indented comments and whitespace-only
					// lines are skipped too.
					if ((line.length() > 0) && !line.startsWith("#")) {
						processLine(line);
					}
				}
			}
		} catch (IOException exception) {
			// Callers see read failures as unchecked exceptions, including a missing file.
			throw new RuntimeException(exception);
		}
		logger.info("Elapsed time is " + (new Date().getTime() - startTime) + " milliseconds.");
	}

	/**
	 * Each grouping adds its sentences in rule order. After a grouping that added any, a trailing
	 * newline is put on its last sentence so the final join leaves a blank line between groups.
	 */
	public String processRules(Variant v) {
		List<String> finalSentences = new ArrayList<String>();
		// Shared by every pass, so a sentence an earlier pass produced is not added again by a
		// later one.
		Set<String> checkForDups = new HashSet<String>();
		AnnotationCollator collator = new AnnotationCollator(v);

		// Process per allele
		int count = 0;

		Map<String, AnnotationMap> perAlleleAnnotMaps = collator.collateByAllele();
		for (String allele : perAlleleAnnotMaps.keySet()) {
			// Before the next allele, the previous allele's last sentence gets a newline unless it
			// already ends in one.
			if (count > 0) {
				int last = finalSentences.size() - 1;
				String lastStatement = finalSentences.get(last);
				if (lastStatement.lastIndexOf("\n") != lastStatement.length() - 1) {
					finalSentences.set(last, lastStatement + "\n");
				}
				count = 0;
			}
			Set<RuleCondition> cond = rules.keySet();
			for (RuleCondition ruleCondition : cond) {
				if (ruleCondition.getSpecificityLevel() == Annotation.HitType.allele && ruleCondition.doesFire(v)) {
					SentenceModel sm = rules.get(ruleCondition);
					String realizedSentence = sm.apply(v, perAlleleAnnotMaps.get(allele), ruleCondition);

					if (realizedSentence != null && !realizedSentence.isEmpty()) {
						if (checkForDups.add(realizedSentence)) {
							++count;
							finalSentences.add(realizedSentence);
						}
					}
					// Clears the values apply filled in, since one SentenceModel instance serves
					// the rule on every call.
					sm.reset();
				}
			}
		}
		// Closes the final allele's block the same way as between alleles.
		if (count > 0) {
			int last = finalSentences.size() - 1;
			String lastStatement = finalSentences.get(last);
			if (lastStatement.lastIndexOf("\n") != lastStatement.length() - 1) {
				finalSentences.set(last, lastStatement + "\n");
			}
		}

		// Locus
		count = 0;
		AnnotationMap locusAnnotMap = collator.collateByLocus();
		for (RuleCondition ruleCondition : rules.keySet()) {
			if (ruleCondition.getSpecificityLevel() == Annotation.HitType.locus && ruleCondition.doesFire(v)) {
				SentenceModel sm = rules.get(ruleCondition);
				String realizedSentence = sm.apply(v, locusAnnotMap, ruleCondition);

				if (realizedSentence != null && !realizedSentence.isEmpty()) {
					if (checkForDups.add(realizedSentence)) {
						++count;
						finalSentences.add(realizedSentence);
					}
				}
				sm.reset();
			}
		}
		// Unlike the allele pass, this appends a newline even if the sentence already ends with
		// one.
		if (count > 0) {
			int last = finalSentences.size() - 1;
			String lastStatement = finalSentences.get(last);
			lastStatement = lastStatement + "\n";
			finalSentences.set(last, lastStatement);
		}

		// Overlap
		count = 0;
		AnnotationMap overlapAnnotMap = collator.collateByOverlap();
		for (RuleCondition ruleCondition : rules.keySet()) {
			if (ruleCondition.getSpecificityLevel() == Annotation.HitType.overlap && ruleCondition.doesFire(v)) {
				SentenceModel sm = rules.get(ruleCondition);
				String realizedSentence = sm.apply(v, overlapAnnotMap, ruleCondition);

				if (realizedSentence != null && !realizedSentence.isEmpty()) {
					if (checkForDups.add(realizedSentence)) {
						++count;
						finalSentences.add(realizedSentence);
					}
				}
				sm.reset();
			}
		}
		if (count > 0) {
			int last = finalSentences.size() - 1;
			String lastStatement = finalSentences.get(last);
			lastStatement = lastStatement + "\n";
			finalSentences.set(last, lastStatement);
		}

		// Add for transcript level rules
		count = 0;
		Map<String, AnnotationMap> perTranscriptAnnotMaps = collator.collateByTranscript();
		// count is not reset per transcript, so only the last transcript sentence of the whole
		// pass gets the extra newline.
		for (String transcript : perTranscriptAnnotMaps.keySet()) {
			for (RuleCondition ruleCondition : rules.keySet()) {
				if (ruleCondition.getSpecificityLevel() == Annotation.HitType.transcript && ruleCondition.doesFire(v)) {
					SentenceModel sm = rules.get(ruleCondition);
					String realizedSentence = sm.apply(v, perTranscriptAnnotMaps.get(transcript), ruleCondition);

					if (realizedSentence != null && !realizedSentence.isEmpty()) {
						if (checkForDups.add(realizedSentence)) {
							++count;
							finalSentences.add(realizedSentence);
						}
					}
					sm.reset();
				}
			}
		}
		if (count > 0) {
			int last = finalSentences.size() - 1;
			String lastStatement = finalSentences.get(last);
			lastStatement = lastStatement + "\n";
			finalSentences.set(last, lastStatement);
		}

		// Add for gene level rules
		count = 0;
		Map<String, AnnotationMap> perGeneAnnotMaps = collator.collateByGene();
		for (String gene : perGeneAnnotMaps.keySet()) {
			for (RuleCondition ruleCondition : rules.keySet()) {
				if (ruleCondition.getSpecificityLevel() == Annotation.HitType.gene && ruleCondition.doesFire(v)) {
					SentenceModel sm = rules.get(ruleCondition);
					String realizedSentence = sm.apply(v, perGeneAnnotMaps.get(gene), ruleCondition);

					if (realizedSentence != null && !realizedSentence.isEmpty()) {
						if (checkForDups.add(realizedSentence)) {
							++count;
							finalSentences.add(realizedSentence);
						}
					}
					sm.reset();
				}
			}
		}
		if (count > 0) {
			int last = finalSentences.size() - 1;
			String lastStatement = finalSentences.get(last);
			lastStatement = lastStatement + "\n";
			finalSentences.set(last, lastStatement);
		}

		// Add for rules without a hit level
		Map<String, Set<AnnotationMap>> noHitLevelAnnotMaps = collator.collateBySources();
		// Rules with no hit level run once against every annotation map of every source. This last
		// pass adds no separating newline.
		for (String key : noHitLevelAnnotMaps.keySet()) {
			Set<AnnotationMap> annotMapSet = noHitLevelAnnotMaps.get(key);
			for (AnnotationMap annotmap : annotMapSet) {
				for (RuleCondition ruleCondition : rules.keySet()) {
					if (!ruleCondition.specifiedHitLevel() && ruleCondition.doesFire(v)) {
						SentenceModel sm = rules.get(ruleCondition);
						String realizedSentence = sm.apply(v, annotmap, ruleCondition);

						if (realizedSentence != null && !realizedSentence.isEmpty()) {
							if (checkForDups.add(realizedSentence)) {
								finalSentences.add(realizedSentence);
							}
						}
					}
				}

			}

		}
		// Example: allele sentences A and B and locus sentence C give "A\nB\n\nC\n".
		return StringUtils.join(finalSentences, "\n");
	}

	/**
	 * Renders the source's TSV annotation as brace groups, one per line, joined by ", ". For
	 * example, line "x\tk=1\tm=2" becomes "{k:1, m:2}". The result is empty when v is null, src is
	 * empty, or the source has no annotation.
	 */
	private String getCustomAnnotation(Variant v, String src) {
		StringBuilder buffer = new StringBuilder();
		if ((v != null) && (src != null && !src.isEmpty())) {
			String annotation = v.getAnnotationAsTSV("", src);
			if (annotation != null && !annotation.isEmpty()) {
				String[] split = annotation.split("\n");
				for (String line : split) {
					// for each line
					if (buffer.length() > 0) {
						buffer.append(",").append(" ");
					}
					buffer.append("{");
					String[] pair = line.trim().split("\t");

					// Starts at index 1, so the first column of each line is left out.
					for (int i = 1; i < pair.length; i++) {
						if (i > 1) {
							buffer.append(", ");
						}
						buffer.append(pair[i].trim().replace("=", ":"));
					}
					buffer.append("}");
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Returns source name to joined sentences. Unlike processRules, it ignores hit levels and
	 * keeps duplicate sentences.
	 */
	public Map<String, String> generateAnnotationsBySource(Variant v) {
		Map<String, String> semanticAnnotations = new HashMap<String, String>();
		List<String> finalSentences = new ArrayList<String>();
		AnnotationCollator collator = new AnnotationCollator(v);
		Map<String, Set<AnnotationMap>> annotationMaps = collator.collateBySources();

		AnnotationMap amp = v.getAnnotationMap();
		List<String> customsrcs = amp.getCustomSourceNames();

		int count = 0;
		for (String source : annotationMaps.keySet()) {
			// The list is reused, so it is emptied for each source. The joined string stored for
			// the previous source is unaffected.
			count = 0;
			finalSentences.clear();
			for (RuleCondition ruleCondition : rules.keySet()) {
				if (ruleCondition.doesFire(v)) {
					SentenceModel sm = rules.get(ruleCondition);
					for (AnnotationMap am : annotationMaps.get(source)) {
						String realizedSentence = sm.apply(v, am, ruleCondition);

						if (realizedSentence != null && !realizedSentence.isEmpty()) {
							// Drops one trailing newline so the "\n" join gives single line
							// breaks. A multi-line functional result keeps its inner breaks.
							if (realizedSentence.charAt(realizedSentence.length() - 1) == '\n') {
								realizedSentence = realizedSentence.substring(0, realizedSentence.length() - 1);
							}

							finalSentences.add(realizedSentence);
							count++;
						}

					}

					sm.reset();
				}
			}
			// A custom source that produced no sentence gets the default template, filled with the
			// source name and its brace-formatted annotation.
			if (count == 0) {
				if (customsrcs.contains(source)) {
					String annotations = getCustomAnnotation(v, source);
					String sentence = MessageFormat.format(dseResource.DEFAULT_CUSTOM_ANNOTATION_TEMPLATE, source,
							annotations);
					finalSentences.add(sentence);
					count = 1;
				}
			}
			// Sources without any sentence are left out of the map.
			if (count > 0) {
				semanticAnnotations.put(source, StringUtils.join(finalSentences, "\n"));
			}
		}

		return semanticAnnotations;
	}

}
