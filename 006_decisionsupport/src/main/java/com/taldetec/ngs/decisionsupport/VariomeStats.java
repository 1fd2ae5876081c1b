/*
 * Computes summary statistics for a variome and writes them as a text report. computeStats drives
 * the work: it counts homozygous and heterozygous SNV, MNV and INDEL calls through count queries,
 * walks every variant's normalized alleles for the Ti/Tv ratio, measures dbSNP concordance over a
 * type filter, and computes the type and fusion ratios. It also scales INDEL and SNV counts to
 * per-kilobase rates from the target BED or, failing that, the genome reference. writeToStatFile
 * then formats the results, with doubles at three decimals; the three fields are set once in the
 * constructor and read by these computations.
 */
package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.decisionsupport.util.BedFileParser;
import com.taldetec.ngs.decisionsupport.util.ReferenceUtils;
import com.taldetec.ngs.decisionsupport.util.TargetStat;
import com.taldetec.ngs.decisionsupport.util.dseResource;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

public class VariomeStats {
	
	// logger
	private final static Logger logger = Logger.getLogger(VariomeStats.class);

	/**
	 * Pattern for every ratio in the report: at least one integer digit and exactly three
	 * decimals, so 2.1 prints as 2.100 and 0.5 as 0.500.
	 */
	private static final String variomStatsFormat = "#0.000"; 
	Variome _variome;
	/**
	 * Genome reference, used for per-kilobase rates only when no existing BED file is given; may
	 * be null.
	 */
	File _genomeRef;
	/**
	 * Optional target BED; when the file exists it takes precedence over _genomeRef.
	 */
	File _regionsBed;
	
	public VariomeStats(Variome v, File ref, File regions) {
		_variome = v;
		_genomeRef = ref;
		_regionsBed = regions;
	}

	/**
	 * Returns true if ref -> obs is transition. A = G, G = A, C = T and T = C
	 * are transitions. These are changes within purine/pyrimidines. Returns
	 * false if ref or obs are null or empty
	 * 
	 * @param ref
	 * @param obs
	 * @return
	 */
	private boolean isTi(String ref, String obs) {
		// Only exact single uppercase bases match, so lowercase "a" to "g", multi-base alleles or
		// an identical pair such as A to A all yield false.
		boolean ti = false;
		if (!(ref == null || ref.isEmpty()) && !(obs == null || obs.isEmpty())) {
			if (ref.equals("A")) {
				ti = obs.equals("G");
			} else if (ref.equals("G")) {
				ti = obs.equals("A");
			} else if (ref.equals("C")) {
				ti = obs.equals("T");
			} else if (ref.equals("T")) {
				ti = obs.equals("C");
			}
		}
		return ti;
	}

	/**
	 * Returns true if ref -> obs is transversion. A = C, A = T, G = C and G
	 * =T are transversions. These are changes from purine/pyrimidine and vice
	 * versa. Returns false if ref or obs are null or empty
	 * 
	 * @param ref
	 * @param obs
	 * @return
	 */
	private boolean isTv(String ref, String obs) {
		boolean tv = false;
		if (!(ref == null || ref.isEmpty()) && !(obs == null || obs.isEmpty())) {
			// Purines A and G pair with pyrimidines C or T and the reverse; any other string,
			// including N or lowercase, stays false.
			if (ref.equals("A") || ref.equals("G")) {
				tv = obs.equals("C") || obs.equals("T");
			} else if (ref.equals("C") || ref.equals("T")) {
				tv = obs.equals("A") || obs.equals("G");
			}
		}
		return tv;
	}

	/**
	 * Return the titv ratio of the SNV alleles in the variome
	 * 
	 * @return
	 * @throws Exception
	 */
	private double getTiTvRatio() throws Exception {
		double ratio = 0;
		int ticount = 0;
		int tvcount = 0;
		// Only SNV alleles are counted, and each is counted at most once because no ref/obs pair
		// satisfies both isTi and isTv.
		for (Variant v : _variome) {
			List<Allele> allelelist = v.getNormalizedObservedAlleles();
			for (Allele allele : allelelist) {
				if (allele.getType() == AlleleType.SNV) {
					String refAllele = allele.getRef();
					String obsAllele = allele.getObs();
					if (isTi(refAllele, obsAllele))
						ticount++;
					if (isTv(refAllele, obsAllele))
						tvcount++;
				}
			}
		}
		// With no transversions the ratio stays 0 instead of dividing; for example 6 transitions
		// and 3 transversions give 2.0.
		if (tvcount != 0)
			ratio = ticount * 1.0 / tvcount;
		return ratio;
	}

	/**
	 * Return the ratio of the given type to all called variants
	 * 
	 * @param type
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	private double getTypeRatio(VariantType type) throws Exception {
		
		double ratio = 0;
		
		// The denominator leaves out no-calls and reference calls with genotype 0/0; a REF call
		// with any other GT value still counts.
		DBObject query1 = new BasicDBObject("t", VariantType.NOCALL.toString());
		DBObject query2 = new BasicDBObject("t", VariantType.REF.toString());
		query2.put("GT", "0/0");
		List<DBObject> list = new ArrayList<DBObject>();
		list.add(query1);
		list.add(query2);

		DBObject query = new BasicDBObject("$or", (Object)list);
		
		// Example: 1000 variants, 100 matching the exclusion query and 90 of type INDEL give 90 /
		// 900 = 0.1.
		long totalCount = _variome.getVariantCount() - _variome.getVariantCount(query);
		long typeCount = _variome.getTypeCount(type);
		
		if ((typeCount != 0) && (totalCount != 0))
			ratio = (double) typeCount * 1.0 / totalCount * 1.0;
		
		return ratio;
	}

	private double getDbSnpConcordance() throws Exception {
		double ratio = 0;
		int variant_count = 0;
		int dbsnp_variant_count = 0;

		// Key built for the dbsnp annotation; a variant counts as a hit when its value under this
		// key is non-empty and contains the locus or allele hit-type name.
		String hitKey = FilterKey
				.makeAnnotationKey("dbsnp", "h"); 

		String locus = Annotation.HitType.locus.toString();
		String allele = Annotation.HitType.allele.toString();
		String queryResult;

		SimpleExpression simple = null;
		Filter f = null;
		VariantIterator iterator = null;
		Variant v = null;
		List<String> types = new ArrayList<String>();
		types.add(VariantType.SNV.toString());
		types.add(VariantType.INDEL.toString());
		types.add(VariantType.MNV.toString());
		// Filter on field t restricted to SNV, INDEL and MNV, so CNV, LONGDEL and FUSION records
		// are outside both numerator and denominator.
		simple = new SimpleExpression();
		simple.setKey("t");
		simple.setOp(SimpleExpression.SimpleOperation.IN);
		simple.setValue(types);
		f = new Filter();
		f.setExpression(simple);
		iterator = _variome.filter(f);

		while (iterator.hasNext()) {
			v = iterator.next();
			variant_count++;

			queryResult = v.getValueOfAnnotationKey(hitKey);
			if ((!queryResult.isEmpty())
					&& ((queryResult.contains(locus)) || (queryResult
							.contains(allele))))
				dbsnp_variant_count++;
		}

		logger.info("number of variants = " + variant_count);
		logger.info("number of dbsnp hits = " + dbsnp_variant_count);

		// Example: 150 hits among 200 filtered variants give 0.75; with no such variants the ratio
		// stays 0.
		if (variant_count != 0) {
			ratio = (double) dbsnp_variant_count * 1.0 / (double) variant_count * 1.0;
			logger.info("dbsnp concordance = " + ratio);
		}

		return ratio;
	}

	/**
	 * Writes the report in a fixed order: count rows, then CNV, long-deletion and fusion counts,
	 * then type ratios, per-kilobase rates, and last Ti/Tv, dbSNP concordance and het/hom ratio,
	 * with a blank line between groups. Message text comes from the dseResource patterns.
	 */
	private void writeToStatFile(File file, String[][] data, double ratio, double concordance, 
			double hetHomRatio, double indelRatio, double indelPerKiloBases, double snpPerKiloBases,
			double cnvPerRatio, double longDelsRatio, double fusionsRatio, double snvRatio,
			long cnvCount, long longdelCount, long fusionCount) throws Exception {

		FileWriter writer = null;
		BufferedWriter bw = null;
		writer = new FileWriter(file);
		bw = new BufferedWriter(writer);

		for (int i = 0; i < data.length; i++) {
			String[] row = data[i];
			// Rows that are null or not exactly three cells long are skipped; computeStats fills
			// all six.
			if (row != null && row.length == 3) {
				String msg1 = MessageFormat.format(
						dseResource.STATISTICS_COUNT1, row[0], row[1], row[2]);
				bw.write(msg1);
				bw.newLine();
			}
		}
		
		bw.newLine();

		String msg11 = MessageFormat.format(dseResource.STATISTICS_COUNT11,
				cnvCount);
		bw.write(msg11);
		bw.newLine();

		String msg12 = MessageFormat.format(dseResource.STATISTICS_COUNT12,
				longdelCount);
		bw.write(msg12);
		bw.newLine();

		// fusionCount arrives as the number of fusions whose fusiondet is Present, not the count
		// of all fusion records.
		String msg13 = MessageFormat.format(dseResource.STATISTICS_COUNT13,
				fusionCount);
		bw.write(msg13);
		bw.newLine();
		
		bw.newLine();

		// SNV to all variants ratio
		String msg14 = MessageFormat.format(dseResource.STATISTICS_COUNT14,
				formatDouble(snvRatio, variomStatsFormat));
		bw.write(msg14);
		bw.newLine();

		// ratio of INDEL to all variants
		String msg5 = MessageFormat.format(dseResource.STATISTICS_COUNT5,
				formatDouble(indelRatio, variomStatsFormat));
		bw.write(msg5);
		bw.newLine();

		String msg9 = MessageFormat.format(dseResource.STATISTICS_COUNT9,
				formatDouble(longDelsRatio, variomStatsFormat));
		bw.write(msg9);
		bw.newLine();

		String msg8 = MessageFormat.format(dseResource.STATISTICS_COUNT8,
				formatDouble(cnvPerRatio, variomStatsFormat));
		bw.write(msg8);
		bw.newLine();

		String msg10 = MessageFormat.format(dseResource.STATISTICS_COUNT10,
				formatDouble(fusionsRatio, variomStatsFormat));
		bw.write(msg10);
		bw.newLine();

		bw.newLine();

        //SNV per kilobases of target
        String msg7 = MessageFormat.format(dseResource.STATISTICS_COUNT7,
                formatDouble(snpPerKiloBases, variomStatsFormat));
        bw.write(msg7);
        bw.newLine();

        //Indel per kilobases of target
        String msg6 = MessageFormat.format(
                dseResource.STATISTICS_COUNT6,
                formatDouble(indelPerKiloBases, variomStatsFormat));
        bw.write(msg6);
        bw.newLine();

		bw.newLine();

		// titv ratio
		String msg2 = MessageFormat.format(
				dseResource.STATISTICS_COUNT2,
				formatDouble(ratio, variomStatsFormat));
		bw.write(msg2);
		bw.newLine();

		// dbSNP concordance
		String msg3 = MessageFormat.format(
				dseResource.STATISTICS_COUNT3,
				formatDouble(concordance, variomStatsFormat));
		bw.write(msg3);
		bw.newLine();

		// HetHom ratio
		String msg4 = MessageFormat.format(
				dseResource.STATISTICS_COUNT4,
				formatDouble(hetHomRatio, variomStatsFormat));
		bw.write(msg4);
		bw.newLine();

		bw.flush();
		bw.close();
		writer.close();
	}

	/**
	 * NaN and infinite values print as 0.000; this formatter uses the default locale, so the
	 * decimal separator follows it.
	 */
	private static String formatDouble(double input, String format) {
		DecimalFormat decFormat = new DecimalFormat(format);
		try {
			Double inputNum = new java.lang.Double(input);
			if (inputNum.isNaN() || inputNum.isInfinite())
				input = 0;

		} catch (ArithmeticException ae) {
			ae.printStackTrace();
			input = 0;

		}
		return decFormat.format(input);
	}

	public void computeStats(File file) throws Exception {
		String[] row = null;
		// Indices 0-2 hold homozygous SNV, MNV, INDEL and 3-5 heterozygous in the same order, each
		// row being zygosity, type and count.
		String[][] data = new String[6][3];
		long hetCount = 0;
		long homCount = 0;

		// Zygosity is matched as the string of the enum ordinal, so Homozygous queries z = "0" and
		// Heterozygous z = "1"; reordering ZygosityType changes these values.
		DBObject query = new BasicDBObject("z", ""
				+ ZygosityType.Homozygous.ordinal());
		query.put("t", VariantType.SNV.toString());
		long homVs;
		long hetVs;

		// HomVs
		row = new String[3];
		row[0] = ZygosityType.Homozygous.toString();
		row[1] = VariantType.SNV.toString();
		homVs = _variome.getVariantCount(query);
		row[2] = Long.toString(homVs);
		data[0] = row;
		homCount += homVs;

		// One query object is reused: only t is overwritten, so z keeps the homozygous value until
		// it is switched below.
		query.put("t", VariantType.MNV.toString());
		row = new String[3];
		row[0] = ZygosityType.Homozygous.toString();
		row[1] = VariantType.MNV.toString();
		homVs = _variome.getVariantCount(query);
		row[2] = Long.toString(homVs);
		data[1] = row;
		homCount += homVs;

		query.put("t", VariantType.INDEL.toString());
		row = new String[3];
		row[0] = ZygosityType.Homozygous.toString();
		row[1] = VariantType.INDEL.toString();
		homVs = _variome.getVariantCount(query);
		row[2] = Long.toString(homVs);
		data[2] = row;
		homCount += homVs;

		// HetVs
		query.put("z", ""+ZygosityType.Heterozygous.ordinal());
		// z has just been switched to the heterozygous ordinal, and t must be reset to SNV because
		// it still holds INDEL.
		query.put("t", VariantType.SNV.toString());
		row = new String[3];
		row[0] = ZygosityType.Heterozygous.toString();
		row[1] = VariantType.SNV.toString();
		hetVs = _variome.getVariantCount(query);
		row[2] = Long.toString(hetVs);
		data[3] = row;
		hetCount += hetVs;

		query.put("t", VariantType.MNV.toString());
		row = new String[3];
		row[0] = ZygosityType.Heterozygous.toString();
		row[1] = VariantType.MNV.toString();
		hetVs = _variome.getVariantCount(query);
		row[2] = Long.toString(hetVs);
		data[4] = row;
		hetCount += hetVs;

		query.put("t", VariantType.INDEL.toString());
		row = new String[3];
		row[0] = ZygosityType.Heterozygous.toString();
		row[1] = VariantType.INDEL.toString();
		hetVs = _variome.getVariantCount(query);
		row[2] = Long.toString(hetVs);
		data[5] = row;
		hetCount += hetVs;

		double ratio = getTiTvRatio();
		double concordance = getDbSnpConcordance();

		double hetHomRatio = 0;
		// Both counts must be nonzero, otherwise 0; for example 300 heterozygous and 200
		// homozygous calls give 1.5.
		if ((hetCount != 0) && (homCount != 0)) {
			hetHomRatio = (double) hetCount * 1.0 / homCount * 1.0;
		}

		double getIndelRatio = getTypeRatio(VariantType.INDEL);
		double getCnvRatio = getTypeRatio(VariantType.CNV);
		double getLongdelsRatio = getTypeRatio(VariantType.LONGDEL);
		double getSNVRatio = getTypeRatio(VariantType.SNV);

		// Share of FUSION records whose fusiondet equals Present, e.g. 3 of 12 gives 0.25, and 0
		// when there are no fusion records.
		DBObject presentFusionsQuery = new BasicDBObject();
		presentFusionsQuery.put("fusiondet", "Present");
		presentFusionsQuery.put("t", VariantType.FUSION.toString());
		long allFusionCount = _variome.getTypeCount(VariantType.FUSION);
		long presentFusionCount = _variome.getVariantCount(presentFusionsQuery);
		double getFusionsRatio = (allFusionCount == 0) ? 0
				: (double) presentFusionCount * 1.0 / allFusionCount * 1.0;

		long cnvCount = _variome.getTypeCount(VariantType.CNV);
		long longdelCount = _variome.getTypeCount(VariantType.LONGDEL);
		_variome.getTypeCount(VariantType.FUSION);
		
		double indelPerKiloBases = 0;
		double snpPerKiloBases = 0;
		long indelCount = _variome.getTypeCount(VariantType.INDEL);
		long snpCount = _variome.getTypeCount(VariantType.SNV);
		// If neither file exists both per-kilobase rates stay 0.
		if (null != _regionsBed && _regionsBed.exists()) {
			TargetStat t = new TargetStat(BedFileParser.parse(_regionsBed.getAbsolutePath()));
			long regionsLength = t.getTotalRegionLength();
			// Example: 250000 targeted bases become 250.0 kilobases, so 50 indels give 0.2 per
			// kilobase.
			double regionsPerKiloBases = divide(regionsLength, 1e3, "#0.0000");
			indelPerKiloBases = divide(indelCount, regionsPerKiloBases, "#0.0000");
			snpPerKiloBases = divide(snpCount, regionsPerKiloBases, "#0.0000");
		} else if (null != _genomeRef && _genomeRef.exists()) {
			long refLength = ReferenceUtils.getGenomeReferenceLength(_genomeRef.getAbsolutePath());
			indelPerKiloBases = divide(indelCount, divide(refLength, 1e3, "#0.0000"), "#0.0000");
			snpPerKiloBases = divide(snpCount, divide(refLength, 1e3, "#0.0000"), "#0.0000");
			
		}
		
		writeToStatFile(file, data, ratio, concordance, hetHomRatio,
				getIndelRatio, indelPerKiloBases,snpPerKiloBases,
				getCnvRatio, getLongdelsRatio, getFusionsRatio, getSNVRatio,
				cnvCount, longdelCount, presentFusionCount);
	}

	/**
	 * Divides in floating point, turns NaN or infinity, as from a zero divisor, into 0, then
	 * rounds by formatting with the pattern and parsing back. Locale.ROOT keeps a period as
	 * separator so Double.valueOf can read it; 1 / 3.0 with #0.0000 becomes 0.3333.
	 */
	private static double divide(long count, double tcnt, String format) {
		Double average = 0d;
		DecimalFormat decFormat = new DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.ROOT));
		try {
			average = (count / tcnt);
			Double averageNum = new java.lang.Double(average);
			if (averageNum.isNaN() || averageNum.isInfinite())
				average = 0.0;
		} catch (ArithmeticException ae) {
			average = 0d;
		}
		return Double.valueOf(decFormat.format(average));
	}


	/**
	 * Requires at least three arguments: variome, output file and reference path; the BED path is
	 * optional. The variome is loaded by Variome.getVariome from the first argument.
	 */
	public static void main(String[] args) throws Exception {
		// args[0] = variome
		// args[1] = output file

		// args[2] = reference file
		// args[3] = targets bed file

		if (args.length<=2) {
			System.out.println("Usage: VariomeStats variome outfile genomeRef regionsBed");
		} else {
			File r = null;
			File b = null;
			
			if (args.length > 2)
				r = new File(args[2]);
			if (args.length > 3)
				b = new File(args[3]);			
			VariomeStats vs = new VariomeStats(Variome.getVariome(args[0]), r, b);
			vs.computeStats(new File(args[1]));		
		} 

	}

}
