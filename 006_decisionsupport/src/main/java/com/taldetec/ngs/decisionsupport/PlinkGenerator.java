/*
 * Turns a list of variomes plus per-sample attribute maps into PLINK input files: a PED file of
 * genotypes, a MAP file of marker positions, a PHE file of encoded phenotypes and a text file
 * listing that encoding. generateFiles runs the three writers in turn. The PED and MAP writers
 * each walk a fresh locus iterator from Variome.getSetAreas and apply the same SNP test, so PED
 * genotype pairs and MAP rows line up one to one. Sample i of the variome list is paired with
 * entry i of the attribute list. setPhenotypeAttributes must therefore be called before
 * generateFiles, and setOptions, if used, before it too.
 */
package com.taldetec.ngs.decisionsupport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class PlinkGenerator {
	/**
	 * Attribute key whose value "1" marks a case and "0" a control; generatePED reads it, while
	 * generatePHE drops it from the phenotype columns.
	 */
	public static final String ISCASE = "isCase";

	private List<Map<String, String>> sampleAttributes;
	/**
	 * Rebuilt by each generatePHE call: one map per sample with the excluded attributes dropped,
	 * kept in the same order as sampleAttributes.
	 */
	private List<Map<String, String>> filteredSampleAttributes = new ArrayList<Map<String, String>>();
	private List<String> assignments;
	/**
	 * Both flags start false, so without setOptions no variant is masked in the PED file.
	 */
	boolean excludeSynVar;
	boolean excludeDBSNPVar;

	List<Variome> variomelist = new ArrayList<Variome>();
	private Logger logger = Logger.getLogger(PlinkGenerator.class);

	public PlinkGenerator(List<Variome> variomes) throws Exception {
		variomelist = variomes;
	}

	public void setPhenotypeAttributes(
			List<Map<String, String>> sampleAttributesMap) {
		sampleAttributes = sampleAttributesMap;
	}

	public void setOptions(boolean excludeSynonymousVariants,
			boolean excludeDBSNPvariants) {
		excludeSynVar = excludeSynonymousVariants;
		excludeDBSNPVar = excludeDBSNPvariants;

	}

	/**
	 * Returns true only if a worst-affected transcript exists and every functional classification
	 * of every peptide change on it is synonymous. A transcript with no peptide changes also
	 * counts as synonymous, while no transcript at all gives false. For example, changes
	 * classified [synonymous] and [synonymous, missense] give false.
	 */
	private boolean isSynonymousVariant(Variant v) throws Exception {			
		boolean isSynonymous= true;		

			TranscriptAnnotation worsttranscript = TranscriptAnnotation.getWorstAffectedTranscript(v);
		

			if (worsttranscript != null) {		
			if (worsttranscript.getPeptideChanges() != null) {				
				List<PeptideChange> peptideChanges = worsttranscript
							.getPeptideChanges();

				for (PeptideChange pc : peptideChanges) {

					for (FunctionalClassification fc : pc
							.getFunctionalClassifications()) {

						if (!fc.equals(FunctionalClassification.synonymous)) {

							isSynonymous= false;
						}

					}
				}			
			
			}
			}else {
				isSynonymous=false;
			}

	

		return isSynonymous;

	}

	/**
	 * A variant counts as dbSNP when its "a.dbsnp.i" annotation value is non-empty.
	 */
	private boolean isdbSNPVariant(Variant v) {

		return !v.getValueOfAnnotationKey("a.dbsnp.i").isEmpty();

	}

	/**
	 * Returns four files in a fixed order: plink.ped, plink.map, plink.phe, phenotypeEncoding.txt,
	 * all created in directory and overwritten if present.
	 */
	public List<File> generateFiles(File directory) throws Exception {
		List<File> fileList = new ArrayList<File>();

		File pedFile = generatePED(directory);
		fileList.add(pedFile);

		File mapFile = generateMAP(directory);
		fileList.add(mapFile);

		List<File> pheFiles = generatePHE(directory);

		fileList.add(pheFiles.get(0));
		fileList.add(pheFiles.get(1));

		return fileList;
	}

	/**
	 * Builds one code table for all attribute values: codes run from 1 upward in the order values
	 * are first met, and the same value string gets the same code even under different attributes.
	 * The header and each sample row iterate the same phenotypeAttributes set, which is not
	 * modified between the two loops, so the columns stay aligned.
	 */
	private List<File> generatePHE(File directory) throws Exception {
		logger.info("Generating PHENOTYPE file.. ");
		List<File> pheFiles = new ArrayList<File>();
		File pheFile = new File(directory, "plink.phe");
		File pheValuesFile = new File(directory, "phenotypeEncoding.txt");
		BufferedWriter valuesWriter = new BufferedWriter(new FileWriter(
				pheValuesFile));

		int count = 1;

		boolean insertSampleID = false;
		BufferedWriter writer = new BufferedWriter(new FileWriter(pheFile));
		int i = 0;

		int numberOfSamples = variomelist.size();
		Set<String> phenotypeAttributes = new HashSet<String>();
		Map<String, Integer> attributeEncoding = new HashMap<String, Integer>();
		List<String> excludedAttributes = new ArrayList<String>();
		excludedAttributes.add("Library Preparation Method");
		excludedAttributes.add("ChipType");
		excludedAttributes.add("Chip ID");
		excludedAttributes.add("Device ID");
		excludedAttributes.add("Sequencing Run Type");
		excludedAttributes.add("Instrument QC File Path");
		excludedAttributes.add("Promo");
		excludedAttributes.add("isCase");

		StringBuilder header = new StringBuilder();
		StringBuilder line = new StringBuilder();
		header.append("FID IID ");

		// Cleared so repeated calls don't pile up samples from earlier runs.
		filteredSampleAttributes.clear();
		for (Map<String, String> map : sampleAttributes) {

			Map<String, String> temp = new HashMap<String, String>();

			for (Map.Entry<String, String> entry : map.entrySet()) {

				String excludedKey = entry.getKey().toString();

				// Excluded keys (run and chip metadata and isCase) never reach the PHE columns or
				// the encoding table.
				if (!excludedAttributes.contains(entry.getKey().toString())) {
					phenotypeAttributes.add(entry.getKey());

					temp.put(entry.getKey(), entry.getValue());

				}

			}
			filteredSampleAttributes.add(temp);

		}

		for (String attribute : phenotypeAttributes) {
			// PLINK splits columns on whitespace, so spaces in attribute names become underscores;
			// SampleName is left out because it already fills the IID column.
			attribute = attribute.replace(" ", "_");

			if (!attribute.equals("SampleName") && !attribute.equals("isCase")) {
				header.append(attribute + " ");

			}

		}

		writer.write(header.toString() + "\n");

		i = 0;
		int uniqIndex = 0;

		// Example: samples {Sex=M, Tissue=Blood} and {Sex=F, Tissue=Blood} get M=1, Blood=2, F=3
		// if entries are visited in that order; HashMap iteration decides which value is met
		// first.
		for (Map<String, String> map : filteredSampleAttributes) {

			for (Map.Entry<String, String> entry : map.entrySet()) {

				if (!entry.getKey().equals("SampleName")) {

					if (entry.getKey().equals("isCase")) {

						attributeEncoding.put(entry.getValue().toString(),
								Integer.parseInt(entry.getValue()));

					} else if (attributeEncoding.get(entry.getValue()
							.toString()) == null) {
						uniqIndex++;
						attributeEncoding.put(entry.getValue().toString(),
								uniqIndex);

					}

				}
			}

		}

		for (Map.Entry<String, Integer> entry : attributeEncoding.entrySet()) {

			// Every encoded value is written to the encoding file.
			valuesWriter.write(entry.getKey() + "=" + entry.getValue()
					+ "\n");
		}

		// FID is a running index from 0, matching the index generatePED writes for the same
		// sample, and IID is SampleName; a sample lacking an attribute gets -9, PLINK's
		// missing-value code.
		for (Map<String, String> map : filteredSampleAttributes) {

			line.append(i + " " + map.get("SampleName"));

			for (String attribute : phenotypeAttributes) {

				if (map.containsKey(attribute)
						&& !attribute.equals("SampleName")) {

					line.append(" "
							+ attributeEncoding.get(map.get(attribute)
									.toString()));

				} else {
					if (!attribute.equals("SampleName"))
						line.append(" -9");
				}

			}

			line.append("\n");
			i++;

			insertSampleID = false;
		}

		writer.write(line.toString() + "\n");
		writer.close();
		valuesWriter.close();

		pheFiles.add(pheFile);
		pheFiles.add(pheValuesFile);

		return pheFiles;
	}

	private File generateMAP(File directory) throws Exception {
		logger.info("Generating MAP file.. ");
		File mapFile = new File(directory, "plink.map");

		BufferedWriter writer = new BufferedWriter(new FileWriter(mapFile));

		// Each array holds the calls at one locus; generatePED reads the same iterator with the
		// same test, so the row count here equals the number of genotype pairs on each PED line.
		Iterator<Variant[]> setAreaIterator = Variome.getSetAreas(variomelist,
				null, null);


		int i=0;

		while (setAreaIterator.hasNext()) {
			// A locus is kept if at least one non-null call is an SNV that is neither reference
			// nor no-call; loci without one get no MAP row.
			boolean isitSNP = false;

			Variant[] atSameLocus = setAreaIterator.next();

			for (Variant variant : atSameLocus) {

				if (variant != null){

					String alleles = variant.getFriendlyGenoTypeAlleles();
					String[] genotypeAlleles = null;
					genotypeAlleles = alleles.split("/");


					for (String allele : genotypeAlleles){
						if (variant.getTypes().contains(VariantType.SNV)
								&& (!variant.isREF()) && !variant.isNoCall())
							isitSNP = true;

					}
				}

			}

			if (isitSNP) {

				// Only the first non-null call supplies chromosome and position, and the break
				// limits each locus to one row. Columns are chromosome, a running marker ID from
				// 0, genetic distance fixed at 0, and base-pair position.
				for (Variant v : atSameLocus) {

					if (v != null) {

						StringBuilder builder = new StringBuilder();					
						String chr = v.getChromosome();
						int id = i;
						String geneticdistance = "0";
						int pos = v.getPos();

						builder.append(chr+ " "+ id+ " "+ geneticdistance+ " "+ pos);

						String alleles = v.getFriendlyGenoTypeAlleles();
						String[] genotypeAlleles = null;
						genotypeAlleles = alleles.split("/");

						writer.write(builder.toString() + "\n");
						i=i+1;
						break;

					}	

				}			

			}}

		writer.close();

		return mapFile;
	}

	/**
	 * Writes one line per sample: index as FID, SampleName as IID, father, mother and sex as 0,
	 * then the phenotype, then two allele columns per kept locus. Lines are built in memory across
	 * all loci and written only at the end.
	 */
	private File generatePED(File directory) throws Exception {
		logger.info("Generating PED file.. ");
		File pedFile = new File(directory, "plink.ped");

		BufferedWriter writer = new BufferedWriter(new FileWriter(pedFile));

		Iterator<Variant[]> setAreaIterator = Variome.getSetAreas(variomelist,
				null, null);
		int numberOfSamples = variomelist.size();
		int i;

		List<StringBuilder> builders = new ArrayList<StringBuilder>();
		for (i = 0; i < numberOfSamples; i++) {
			StringBuilder builder = new StringBuilder();
			builders.add(builder);
		}

		for (i = 0; i < numberOfSamples; i++) {				

			builders.get(i).append(i + " " + sampleAttributes.get(i).get("SampleName") + " " + "0" + " " + "0" + " " + "0"
					+ " ");

		

			// PLINK affection coding: isCase "1" gives 2, "0" gives 1, and a missing key gives -9;
			// any other value appends no phenotype column.
			if (sampleAttributes.get(i).get(ISCASE) != null)
			{

				if (sampleAttributes.get(i).get(ISCASE).equals("1"))
					builders.get(i).append("2 ");
				if (sampleAttributes.get(i).get(ISCASE).equals("0"))
					builders.get(i).append("1 ");

			} else
				builders.get(i).append("-9 ");
		}

		int count = 0;
		logger.info("Going through setareaiterator.. ");
		while (setAreaIterator.hasNext()) { 

			logger.info("Stepping through the while loop ");

			// count selects the sample line for each array slot and advances once per slot. This
			// relies on every array having exactly one slot per sample, in variome-list order; it
			// is reset here after a full pass.
			if (count == numberOfSamples)
				count = 0;

			boolean isitSNP = false;

			Variant[] atSameLocus = setAreaIterator.next();
			for (Variant variant : atSameLocus) {

				if (variant != null){

					String alleles = variant.getFriendlyGenoTypeAlleles();
					String[] genotypeAlleles = null;
					genotypeAlleles = alleles.split("/");


					for (String allele : genotypeAlleles){
						if (variant.getTypes().contains(VariantType.SNV)
								&& (!variant.isREF()) && !variant.isNoCall())
							isitSNP = true;

					}
				}

			}

			if (isitSNP) {

				for (Variant v : atSameLocus) {
					// A sample with no call at the locus gets "0 0", PLINK's missing genotype.
					if (v == null) {
						builders.get(count).append("0 0 ");
					}

					if (v != null) {
						String alleles = v.getFriendlyGenoTypeAlleles();
						String[] genotypeAlleles = null;
						genotypeAlleles = alleles.split("/");						
						int gt = 0;

						// Only the first two alleles are written (gt 0 and 1). "." becomes the
						// missing allele 0, and a variant excluded by the dbSNP or synonymous
						// option has its alleles masked as 0. For example, "A/." gives "A 0".
						for (String allele : genotypeAlleles) {

							if (allele.equals("."))
								allele = "0";

							if ((excludeDBSNPVar && (isdbSNPVariant(v)))
									|| (excludeSynVar && (isSynonymousVariant(v)))) {

								if (gt == 0)
									builders.get(count).append("0" + " ");
								if (gt == 1)
									builders.get(count).append("0" + " ");
								gt = gt + 1;

							} else {

								if (gt == 0)
									builders.get(count).append(allele + " ");
								if (gt == 1)
									builders.get(count).append(allele + " ");
								gt = gt + 1;

							}

						}

					}
					count++;

				}
			}

		}

		for (i = 0; i < numberOfSamples; i++) {
			writer.write(builders.get(i).toString() + "\n");
		}

		writer.close();
		return pedFile;
	}

}
