/*
 * Holds one VCF data line as typed fields and writes it back out as tab-separated text. Setters
 * may adjust values, as setID does for a "hotspot" ID. toString normalises the chromosome name,
 * drops "genes" INFO entries and prints FORMAT and genotype columns only when FORMAT is present
 * and not missing. Genotype values are looked up and written through the FORMAT key order, so
 * FORMAT and GENOTYPES must describe the same columns.
 */
package com.taldetec.ngs.vcfmodel;

import com.taldetec.ngs.vcfmodel.util.VCFParseException;

import org.apache.commons.lang3.StringUtils;

/**
 * Basic model of VCF Record.
 * 
 */
public class Record implements Comparable<Record> {
	private String CHROM = ".";
	private int POS = 0;
	private RecordID ID = new RecordID();
	private String REF = ".";
	private RecordAltAlleles ALT = new RecordAltAlleles();
	private RecordQual QUAL = new RecordQual();
	private RecordFilter FILTER = new RecordFilter();
	private RecordInfo INFO = new RecordInfo();
	private RecordGenotypeFormat FORMAT;
	private RecordGenotype[] GENOTYPES;

	public String getCHROM() {
		return CHROM;
	}

	public void setCHROM(String cHROM) {
		CHROM = cHROM;
	}

	public int getPOS() {
		return POS;
	}

	public void setPOS(int pOS) {
		POS = pOS;
	}

	public RecordID getID() {
		return ID;
	}

	/**
	 * An ID whose text equals "hotspot" in any case is stored as "." instead, so it never reaches
	 * the output.
	 */
	public void setID(RecordID iD) {

		ID = iD;
		if (iD != null) {
			String id = iD.toString();
			if (id != null && id.equalsIgnoreCase("hotspot")) {
				ID = new RecordID(".");
			}
		}
	}

	public String getREF() {
		return REF;
	}

	public void setREF(String rEF) {
		REF = rEF;
	}

	public RecordAltAlleles getALT() {
		return ALT;
	}

	public void setALT(RecordAltAlleles aLT) {
		ALT = aLT;
	}

	public RecordQual getQUAL() {
		return QUAL;
	}

	public void setQUAL(RecordQual qUAL) {
		QUAL = qUAL;
	}

	public RecordFilter getFILTER() {
		return FILTER;
	}

	public void setFILTER(RecordFilter fILTER) {
		FILTER = fILTER;
	}

	public RecordInfo getINFO() {
		return INFO;
	}

	public void setINFO(RecordInfo iNFO) {
		INFO = iNFO;
	}

	public RecordGenotypeFormat getFORMAT() {
		return FORMAT;
	}

	public void setFORMAT(RecordGenotypeFormat fORMAT) {
		FORMAT = fORMAT;
	}

	public RecordGenotype[] getGENOTYPES() {
		return GENOTYPES;
	}

	public void setGENOTYPES(RecordGenotype[] gENOTYPES) {
		GENOTYPES = gENOTYPES;
	}

	private static String TAB = "\t";

	public Record() {
		// just 1 empty genotype with an empty format
		FORMAT = new RecordGenotypeFormat();
		// One missing genotype keeps GENOTYPES non-null, which addGENOTYPES needs.
		RecordGenotype[] rg = { new RecordGenotype() };
		GENOTYPES = rg;
	}

	public Record(int number_of_genotypes, String genotype_format) throws Exception {
		RecordGenotypeFormat format = new RecordGenotypeFormat(genotype_format);
		FORMAT = format;

		RecordGenotype[] rg = new RecordGenotype[number_of_genotypes];
		// Each sample gets a placeholder genotype built from the shared format, with one "." per
		// format key.
		for (int i = 0; i < number_of_genotypes; i++) {
			rg[i] = new RecordGenotype(format);
		}
		GENOTYPES = rg;
	}

	@Override
	public String toString() {
		String rs = "";
		String chr = getCHROM();
		// Numeric names and X, Y, M, MT gain a "chr" prefix: "1" becomes "chr1", "x" becomes
		// "chrx", while "GL000" or "chr2" stay as they are.
		if (!chr.startsWith("chr")) { // prepend chr if necessary

			try {
				Integer.parseInt(chr); // if chr is number, prepend chr

				chr = "chr" + chr;
			} catch (Exception e) { // else if chr is one of these chromosome
									// prepend chr, else no chr

				if (chr.equalsIgnoreCase("X") || chr.equalsIgnoreCase("Y") || chr.equalsIgnoreCase("M")
						|| chr.equalsIgnoreCase("MT")) {
					chr = "chr" + chr;
				}

			}
		}

		rs = rs + chr + TAB;
		rs = rs + getPOS() + TAB;
		rs = rs + getID() + TAB;
		rs = rs + getREF() + TAB;
		rs = rs + getALT() + TAB;
		rs = rs + getQUAL() + TAB;
		rs = rs + getFILTER() + TAB;

		// Remove the "genes=<gene list>;" Info entry.
		String[] info = getINFO().toString().split(";");
		for (int i = 0; i < info.length; i++) {

			// Any entry whose text starts with "genes" is blanked, e.g. "DP=10;genes=A,B;AF=0.5"
			// becomes "DP=10;;AF=0.5" before cleanup gives "DP=10;AF=0.5"; if every entry is
			// removed the INFO column is empty.
			if (info[i].toString().startsWith("genes")) {

				info[i] = "";
			}
		}
		String infoJoined = StringUtils.join(info, ";");
		// Collapse ";" runs left in the middle of the line by removed entries.
		infoJoined = infoJoined.replaceAll(";{2,}", ";");

		// Strip ";" left at the start and end of the line by removed entries.
		while (infoJoined.startsWith(";"))
			infoJoined = infoJoined.substring(1).trim();

		while (infoJoined.endsWith(";"))
			infoJoined = (String) infoJoined.subSequence(0, infoJoined.length() - 1);

		rs = rs + infoJoined.toString() + TAB;

		// Without a usable FORMAT, the genotype columns are left out even if GENOTYPES holds
		// values.
		if (getFORMAT() != null && !getFORMAT().isMissing()) {

			rs = rs + getFORMAT() + TAB;

			if (getGENOTYPES() != null) {
				for (RecordGenotype rg : getGENOTYPES()) {

					rs = rs + rg + TAB;
				}
			}
		}
		// Every column above is followed by a tab, so this drops the one trailing tab.
		rs = rs.substring(0, rs.length() - 1);
		return rs;
	}

	public void addGENOTYPES(RecordGenotype gt) throws VCFParseException {

		// Genotypes are appended by copying into an array one longer; a null argument is replaced
		// by a placeholder built from the current FORMAT.
		RecordGenotype[] tempGenotypes = new RecordGenotype[GENOTYPES.length + 1];
		for (int i = 0; i < GENOTYPES.length; i++) {

			tempGenotypes[i] = GENOTYPES[i];
		}
		if (gt != null) {

			tempGenotypes[GENOTYPES.length] = gt;
		} else {

			tempGenotypes[GENOTYPES.length] = new RecordGenotype(this.FORMAT);
		}
		GENOTYPES = tempGenotypes;
	}

	public void addInfo(String key, String value) throws Exception {
		getINFO().addInfo(key, value);
		// Clears the missing flag so that INFO is printed once it holds an entry.
		if (this.getINFO().isMissing()) {
			getINFO().setMissing(false);
		}
	}

	public boolean isIndel() {
		if (this.getALT().isMissing()) {
			return false;
		} else if (this.REF.length() == this.getALT().getAlleleList().get(0).length()) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isRefCall() {
		return this.isRefCall(0);
	}

	public boolean isRefCall(int sample) {
		// Returns false unless the sample's genotype has had its keys set through setGenotypeKeys,
		// since getValueOf returns null otherwise.
		return this.getGENOTYPES()[sample].getValueOf("GT") != null
				&& this.getGENOTYPES()[sample].getValueOf("GT").equals("0/0");
	};

	public boolean isNoCall() {
		return this.isNoCall(0);
	}

	public boolean isNoCall(int sample) {
		return this.getGENOTYPES()[sample].getValueOf("GT") != null
				&& this.getGENOTYPES()[sample].getValueOf("GT").equals("./.");
	};

	public boolean isHotspot() throws Exception {
		return (this.getINFO().getIndexOf("HS") != -1);
	}

	public void replaceQUALwithBayesian() throws Exception {
		if (getINFO().getIndexOf("Bayesian_Score") == -1) {
			return;
		}
		String stringQUAL = getINFO().getValueOf("Bayesian_Score").toString();
		// Parsing throws NumberFormatException on a non-numeric score; values above 100 are
		// capped, so 250.3 becomes 100.0.
		double doubleQUAL = Double.valueOf(stringQUAL);
		if (doubleQUAL > 100.0) {
			doubleQUAL = 100.0;
		}

		QUAL.setQual(doubleQUAL);
	}

	public void setGenotypeValue(int sampleNo, String key, String value) throws Exception {

		if (sampleNo >= this.getGENOTYPES().length) {
			throw new VCFParseException("Sample size specified for SetGenotype() exceeds genotype length. ");
		} else {
			// The key is mapped to its column through FORMAT, so a key missing from FORMAT is
			// rejected even if a genotype could hold it.
			int index = this.getFORMAT().getIndexOf(key);
			if (index == -1) {
				throw new VCFParseException("Index for key " + key + " does not exist in genotype format");
			}
			this.getGENOTYPES()[sampleNo].setValueOf(index, value);
		}
	}

	@Override
	public int compareTo(Record arg0) {
		// Ordering is defined by RecordComparator.
		return new RecordComparator().compare(this, arg0);
	}

	public Integer getEndPOS() {
		// Last reference base covered: POS 100 with REF "ACG" gives 102.
		return this.getPOS() + this.getREF().length() - 1;
	}
}
