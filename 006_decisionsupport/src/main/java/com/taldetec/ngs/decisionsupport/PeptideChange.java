package com.taldetec.ngs.decisionsupport;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Represents a change at the protein level
 * <p>
 * <h6>MongoDB Schema:</h6> <table border="1">
 * <tr>
 * <td><b>Column</b></td>
 * <td><b>Java Method</b></td>
 * <td><b>Java Type</b></td>
 * <td><b>Description</b></td>
 * </tr>
 * <tr>
 * <td>r</td>
 * <td>{@link #getRefAllele()}</td>
 * <td>String</td>
 * <td>reference allele</td>
 * </tr>
 * <tr>
 * <td>o</td>
 * <td>{@link #getObsAllele()}</td>
 * <td>String</td>
 * <td>observed allele</td>
 * </tr>
 * <tr>
 * <td>f</td>
 * <td>{@link #getFunctionalClassifications()}</td>
 * <td>List&lt;String&gt;</td>
 * <td>functional effect(s)</td>
 * </tr>
 * <tr>
 * <td>c</td>
 * <td>{@link #getCodon()}</td>
 * <td>String</td>
 * <td>alt codon change, if applicable</td>
 * </tr>
 * <tr>
 * <td>ra</td>
 * <td>{@link #getReferenceAminoAcids()}</td>
 * <td>String</td>
 * <td>reference amino acid(s), if applicable</td>
 * </tr>
 * <tr>
 * <td>oa</td>
 * <td>{@link #getObservedAminoAcids()}</td>
 * <td>String</td>
 * <td>alt amino acid(s), if applicable</td>
 * </tr>
 * <tr>
 * <td>hgvs</td>
 * <td>{@link #getHGVS()}</td>
 * <td>String</td>
 * <td>Human Genetic Variation Society nomenclature</td>
 * </tr>
 * <tr>
 * <td>s</td>
 * <td>{@link #getSiftScores()}</td>
 * <td>List&lt;Double&gt;</td>
 * <td>SIFT scores (optional)</td>
 * </tr>
 * <tr>
 * <td>gm</td>
 * <td>{@link #getGranthamScores()}</td>
 * <td>List&lt;Double&gt;</td>
 * <td>Grantham matrix scores (optional)</td>
 * </tr>
 * <tr>
 * <td>y</td>
 * <td>{@link #getPolyPhenScores()}</td>
 * <td>List&lt;Double&gt;</td>
 * <td>PolyPhen scores (optional)</td>
 * </tr>
 * <tr>
 * <td>dnapos</td>
 * <td>{@link #getDNAPos()}</td>
 * <td>Integer</td>
 * <td>DNA position (0-based)</td>
 * </tr>
 * </table>
 * <p>
 * <p>
 * <h6>Example:</h6>
 * <p>
 * 
 * <pre>
 * {
 * 		"ra"    :   "R",
 * 		"oa"    :   "H",
 * 		"f"     :   [
 * 			"missense"
 * 		],
 * 		"c"     :   "cCg>cAg",
 * 		"s"     :   [
 * 			"0.03"
 * 		],
 * 		"gm"    :   [
 * 			"29"
 * 		],
 * 		"y"     : [],
 * 		"hgvs": "p.Arg26His",
 * 		"_id" : ObjectId("4beeb52ca399f078f940d76f"),
 * 		"dnapos": 0
 * }
 * </pre>
 */
public class PeptideChange extends BasicDBObject {
	public final static String HGVS = "hgvs";
	public final static String REFAA = "ra";
	public final static String OBSAA = "oa";
	public final static String SIFT = "s";
	public final static String GRANTHAM = "gm";
	public final static String POLYPHEN = "y";
	public final static String FUNC = "f";
	public final static String CODON = "c";

	/**
	 * A stored score string equal to this marker stands for ALL_ZERO_ARRAY, 19 zero scores: one
	 * for each amino acid other than the reference.
	 */
	private static final String ALL_ZEROS = "ALL_0s";
	private static final String[] ALL_ZERO_ARRAY = new String[] { "0.00",
			"0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00",
			"0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00",
			"0.00", "0.00" };
	/**
	 * Score indexes follow this order with the reference skipped, so the i-th score belongs to the
	 * i-th non-reference entry here.
	 */
	private static final String[] AminoAcidArray = new String[] { "A", "C", "D",
			"E", "F", "G", "H", "I", "K", "L", "M", "N", "P", "Q", "R", "S",
			"T", "V", "W", "Y" };
	
	private static Logger logger = Logger.getLogger(PeptideChange.class);

	/**
	 * Standard constructor
	 */
	public PeptideChange() {
	}

	/**
	 * Constructor that takes the reference and observed amino acids
	 * 
	 * @param referenceAminoAcid
	 *            reference amino acid
	 * @param observedAminoAcid
	 *            observed amino acid
	 */
	public PeptideChange(String referenceAminoAcid, String observedAminoAcid) {
		// Sets only the amino acids; no alleles, position or scores.
		put(REFAA, referenceAminoAcid);
		put(OBSAA, observedAminoAcid);
	}

	/**
	 * Creates a new instance of this class defined by the specified DBObject.
	 * 
	 * @param o
	 */
	public PeptideChange(final DBObject o) {
		putAll(o);
	}

	/**
	 * Parses any applicable scores out of the database model.
	 * <p>
	 * If a real score exists (SIFT or PP), instantiates new entries out of each
	 * amino acid.
	 * 
	 * @param d
	 *            Input database object model
	 * @return list of new {@link PeptideChange} entries split by string
	 */
	public static List<PeptideChange> parseScores(DBObject d) {
		List<PeptideChange> listpc = new ArrayList<PeptideChange>();

		String siftScores = null;
		String ppScores = null;

		String[] sift = null; // array for sift scores
		String[] pp = null; // array for pp scores

		// get sift and pp scores from database object
		Object siftObject = d.get(SIFT);
		Object ppObject = d.get(POLYPHEN);

		// Only when neither score field is a list. If either one is a list, the record is passed
		// through unchanged as a single entry.
		if ((!(siftObject instanceof List))
				&& (!(ppObject instanceof List))) { // not a list
			// if not list assume string
			if (siftObject instanceof String) {
				siftScores = (String) siftObject;
				if (siftScores != null) {
					if (siftScores.equals(ALL_ZEROS))
						sift = ALL_ZERO_ARRAY;
					else
						sift = siftScores.split(",");
				}
			}
			if (ppObject instanceof String) {

				ppScores = (String) ppObject;
				if (ppScores != null) {
					if (ppScores.equals(ALL_ZEROS))
						pp = ALL_ZERO_ARRAY;
					else
						pp = ppScores.split(",");
				}
			}

			int i = 0;
			for (String aminoAcid : AminoAcidArray) {
				// REFAA must be present or this throws NullPointerException. A multi-letter
				// reference matches no entry, so all 20 amino acids take an index.
				if (!d.get(REFAA).toString().equalsIgnoreCase(aminoAcid)) {
					// if real score exists then you need to split
					if (sift != null || pp != null) {
						PeptideChange pc = new PeptideChange((String) d
								.get(REFAA), aminoAcid);
						// add in sift score
						if (sift != null && (i < sift.length)) {
							// With reference "R": A is index 0, Q is 13, R is skipped, S is 14 and
							// Y is 18.
							String sval = sift[i];
							Double score = null;
							if (!sval.isEmpty())
								score = Double.parseDouble(sift[i]);

							if (score != null)
								pc.setSiftScores(Arrays
										.asList(new Double[] { score }));
						}
						// add in polyphen score
						if (pp != null && (i < pp.length)) {
							String sval = pp[i];
							Double score = null;
							if (!sval.isEmpty())
								score = Double.parseDouble(pp[i]);

							if (score != null)
								pc.setPolyPhenScores(Arrays
										.asList(new Double[] { score }));
						}
						listpc.add(pc);
					}
					// Counts only non-reference amino acids, which keeps the scores aligned with
					// AminoAcidArray.
					i++;
				}
			}
			if (sift == null && pp == null) // no scores to split, pass-through the original
				listpc.add(new PeptideChange(d));
		} else { // pass-through the original
			listpc.add(new PeptideChange(d));
		}
		return listpc;
	}

	/**
	 * Gets the HGVS nomenclature for this change.
	 * 
	 * @return HGVS string
	 */
	public String getHGVS() {
		return (String) get(HGVS);
	}

	/**
	 * Sets the HGVS nomenclature for this change.
	 * 
	 * @param h
	 *            HGVS string
	 */
	public void setHGVS(String h) {
		put(HGVS, h);
	}

	/**
	 * Return the reference allele in this change
	 * 
	 * @return Reference allele
	 */
	public String getRefAllele() {
		return (String) get("r");
	}

	/**
	 * Set the reference allele in this change
	 * 
	 * @param r
	 *            Reference allele
	 */
	public void setRefAllele(String r) {
		put("r", r);
	}

	/**
	 * Return the observed allele in this change
	 * 
	 * @return Observed allele
	 */
	public String getObsAllele() {
		return (String) get("o");
	}

	/**
	 * Set the observed allele in this change
	 * 
	 * @param o
	 *            Observed allele
	 */
	public void setObsAllele(String o) {
		put("o", o);
	}

	public boolean isRef() {
		// Compares alleles, not amino acids. Throws NullPointerException when no reference allele
		// is stored.
		return getRefAllele().equals(getObsAllele());
	}

	/**
	 * Get the codon (if applicable and available)
	 * 
	 * @return codon
	 */
	public String getCodon() {
		return (String) get(CODON);
	}

	/**
	 * Set the codon
	 * 
	 * @param c
	 *            codon
	 */
	public void setCodon(String c) {
		put(CODON, c);
	}

	/**
	 * Get SIFT score(s) (if applicable)
	 * 
	 * @return
	 */
	public List<Double> getSiftScores() {
		// The cast is unchecked. Elements are whatever the record holds, which may be strings as
		// in the class example.
		return (List<Double>) get(SIFT);
	}

	/**
	 * Get Grantham score(s) (if applicable)
	 * 
	 * @return
	 */
	public List<Double> getGranthamScores() {
		return (List<Double>) get(GRANTHAM);
	}

	/**
	 * Get polyPhen score(s) (if applicable)
	 * 
	 * @return
	 */
	public List<Double> getPolyPhenScores() {
		return (List<Double>) get(POLYPHEN);
	}

	/**
	 * Set SIFT score(s) (if applicable)
	 * 
	 * @param s
	 */
	public void setSiftScores(List<Double> s) {
		// A null or empty list is ignored and leaves any existing value, so these setters cannot
		// clear a score.
		if (s != null && !s.isEmpty())
			put(SIFT, s);
	}

	/**
	 * Set Grantham score(s) (if applicable)
	 * 
	 * @param s
	 */
	public void setGranthamScores(List<Double> s) {
		if (s != null && !s.isEmpty())
			put(GRANTHAM, s);
	}

	/**
	 * Set PolyPhen score(s) (if applicable)
	 * 
	 * @param s
	 */
	public void setPolyPhenScores(List<Double> s) {
		if (s != null && !s.isEmpty())
			put(POLYPHEN, s);
	}

	public String getChromosome() {
		return Locus.getChr(this);
	}

	/**
	 * Retrieves the position of this variant. Note that variant positions are
	 * zero-based.
	 * 
	 * @return Position
	 */
	public int getPos() {
		return Locus.getPos(this);
	}

	/**
	 * Sets the position of this variant. Note that variant positions are
	 * zero-based.
	 * 
	 * @param p
	 *            Position
	 */
	public void setPos(final int p) {
		put("p", p);
	}

	/**
	 * Retrieves the DNA position of this variant. Note that variant positions
	 * are zero-based.
	 * <p>
	 * Used to facilitate "sort by position" searches. Not intended for outside
	 * usage.
	 * 
	 * @return DNA position (0-based)
	 */
	public Integer getDNAPos() {
		// Returns null when the position was never set.
		return (Integer) get("dnapos");
	}

	/**
	 * Sets the DNA position of this variant. Note that variant positions are
	 * zero-based.
	 * <p>
	 * Used to facilitate "sort by position" searches. Not intended for outside
	 * usage.
	 * 
	 * @param p
	 *            DNA position (0-based)
	 */
	public void setDNAPos(final int p) {
		put("dnapos", p);
	}

	/**
	 * Get reference amino acid (if applicable and available)
	 * 
	 * @return reference amino acid(s)
	 */
	public String getReferenceAminoAcids() {
		return (String) get(REFAA);
	}

	/**
	 * Set reference amino acid (if applicable and available)
	 * 
	 * @param r
	 *            reference amino acid(s)
	 */
	public void setReferenceAminoAcids(String r) {
		put(REFAA, r);
	}

	/**
	 * Get observed amino acid (if applicable and available)
	 * 
	 * @return observed amino acid(s)
	 */
	public String getObservedAminoAcids() {
		return (String) get(OBSAA);
	}

	/**
	 * Set observed amino acid (if applicable and available)
	 * 
	 * @param o
	 *            observed amino acid
	 */
	public void setObservedAminoAcids(String o) {
		put(OBSAA, o);
	}

	/**
	 * Get functional classification (if applicable)
	 * 
	 * @return functional classifications
	 */
	public List<FunctionalClassification> getFunctionalClassifications() {
		List<FunctionalClassification> lf = null;

		if (get(FUNC) != null) {
			lf = new ArrayList<FunctionalClassification>();
			// Returns null, not an empty list, when the field is missing. Each string must match a
			// constant name exactly, or valueOf throws IllegalArgumentException.
			for (String s : (List<String>) get(FUNC))
				lf.add(FunctionalClassification.valueOf(
						FunctionalClassification.class, s));
		}
		return lf;
	}

	/**
	 * Set functional classification
	 * 
	 * @param lf
	 *            functional classifications
	 */
	public void setFunctionalClassifications(List<FunctionalClassification> lf) {
		List<String> strList = new ArrayList<String>();
		// lf must not be null. Null entries are dropped, and the stored list is always replaced,
		// even by an empty one.
		for (FunctionalClassification f : lf) {
			if (f != null)
				strList.add(f.toString());
		}
		put(FUNC, strList);
	}

	/**
	 * Get converted HGVS style nomenclature for change (if applicable to the
	 * type of change)
	 * 
	 * @return HGVS style nomenclature
	 */
	public String toHGVS() {
		return HGVSUtil.toHGVSProtein(this);
	}
}
