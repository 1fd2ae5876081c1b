/*
 * Holds one allele at a genomic site: the reference and observed bases, the chromosome, a position
 * that can be changed, and the AlleleType.
 */
package com.taldetec.ngs.decisionsupport;

public class Allele {
	
	private final String ref;
	private final String obs;
	
	private final String chr;
	private int pos;
	private final AlleleType type;
	
	public String getRef() {
		return ref;
	}

	public String getObs() {
		return obs;
	}

	public String getChr() {
		return chr;
	}

	public int getPos() {
		return pos;
	}
	
	public void setPos(int p){
		this.pos = p;		
	}

	public AlleleType getType() {
		return type;
	}

	public Allele(String ref, String obs, String chr, int pos, AlleleType type) {
		this.ref = ref;
		this.obs = obs;
		this.chr = chr;
		this.pos = pos;
		this.type = type;		
	}
	
	/**
	 * Two alleles are equal when chromosome, position, ref and observed strings all match; the
	 * type is ignored. AlleleUtils uses this through List.contains to drop duplicates, so calling
	 * setPos changes which alleles count as equal.
	 */
	public boolean equals(Object o){
		if (o.getClass() != Allele.class){
			return false;
		}
		if (((Allele)o).getChr().equals(this.getChr()) && ((Allele)o).getPos() == (this.getPos()) && ((Allele)o).getRef().equals(this.getRef()) && ((Allele)o).getObs().equals(this.getObs())){
			return true;
		}
		return false;
	}

}
