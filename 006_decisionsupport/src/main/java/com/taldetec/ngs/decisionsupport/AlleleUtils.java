/*
 * Turns a Variant's REF, its ALT list and an optional GT genotype into a list of Allele objects
 * without duplicates, each reduced to a minimal form. getObservedAlleles uses the genotype when GT
 * is non-empty and otherwise takes every ALT. Both paths pass each ref/alt pair through
 * trimToMinRep, which trims shared bases and sets the type through callType.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.ArrayList;
import java.util.List;

public class AlleleUtils {

	/**
	 * This method parses all of the potential alleles from the variant call metadata, but is not aware of genotype / zygosity
	 */
	protected static List<Allele> getAllObservedAllelesWithoutGenotype(Variant v) {
		String ref = v.getRefAllele();
		List<String> alt = v.getObservedAlleles();
		String chr = v.getChromosome();
		int pos = v.getPos();
		List<Allele> obsAlleles = new ArrayList<Allele>();
		if (alt != null) {
			for (String s : alt) {
				Allele a = trimToMinRep(ref, s, chr, pos);
				if (!obsAlleles.contains(a)){
					obsAlleles.add(a);
				}
			}
		}
		
		return obsAlleles;
	}
	
	
	public static List<Allele> getObservedAlleles(Variant v) {
		String ref = v.getRefAllele();
		List<String> alt = v.getObservedAlleles();
		String chr = v.getChromosome();
		int pos = v.getPos();
		String GT = v.getValueOf("GT");
		
		List<Allele> obsAlleles = new ArrayList<Allele>();
		
		// A missing or empty GT falls back to listing every ALT, so in that case no reference or
		// no-call entries appear.
		if (GT != null && !GT.equals("")) {
			obsAlleles = getObservedAlleles(ref,alt,chr,pos,GT);
		} else {
			obsAlleles = getObservedAllelesWithoutGenotype(ref,alt,chr,pos);
		}
		
		return obsAlleles;
	}
	
	protected static List<Allele> getObservedAlleles(String ref, List<String> alt, String chr, int pos, String GT){
		List<Allele> obsAlleles = new ArrayList<Allele>();
		String[] parsedGT;
		// Unphased '/' is tried before phased '|'; a GT with neither, such as the haploid "1", is
		// split into a single element.
		if (GT.contains("/")) {
			parsedGT = GT.split("/");
		} else if (GT.contains("|")) {
			parsedGT = GT.split("\\|");
		} else {
			parsedGT = GT.split("/");
		}
		for(String s : parsedGT){
			if (s.equals("0")){
				// Index 0 trims REF against itself, which shortens it from the right to one base;
				// for example, "ACG" gives a REF allele "A"/"A" at the same position.
				Allele a_ref = trimToMinRep(ref, ref, chr, pos);
				if (!obsAlleles.contains(a_ref)){
					obsAlleles.add(a_ref);
				}
			} else if(s.equals(".")){
				// No-calls skip the duplicate check, so "./." yields two NOCALL entries.
				Allele a_nocall = new Allele(ref, s, chr, pos, AlleleType.NOCALL);
				obsAlleles.add(a_nocall);
			} else {
				try{
					int an = Integer.parseInt(s);
					 // GT index n selects ALT n-1, and non-numeric entries are silently ignored.
					 String altAl = alt.get(an-1);
					 Allele a_alt = trimToMinRep(ref, altAl, chr, pos);
					 if (!obsAlleles.contains(a_alt)){
						 obsAlleles.add(a_alt);
					 }
				} catch (NumberFormatException e){
					//do nothing; we tried
				}
			}
		}
		return obsAlleles;
	}
	
	/**
	 * This method parses all of the potential alleles from the variant call metadata, but is not aware of genotype / zygosity
	 */
	protected static List<Allele> getObservedAllelesWithoutGenotype(String ref, List<String> alt, String chr, int pos) {		
		List<Allele> obsAlleles = new ArrayList<Allele>();
		
		if (alt != null) {
			for (String s : alt) {
				Allele a = trimToMinRep(ref, s, chr, pos);
				if (!obsAlleles.contains(a)){
					obsAlleles.add(a);
				}
			}
		} 
		
		return obsAlleles;
	}
	
	/**
	 * Both strings must be non-empty. Example: ref "CAG" and obs "CTTG" at position 10. Trimming
	 * from the right gives "CA"/"CTT". The lengths differ and the second bases differ, so the
	 * indel loop stops. The last step drops the shared C, giving "A"/"TT" at 11, typed BLOCK_SUBS.
	 */
	protected static Allele trimToMinRep(String ref, String obs, String chr, int pos) {
		//trim identical bases from right side
		while (ref.charAt(ref.length()-1) == obs.charAt(obs.length() - 1) && ref.length() != 1 && obs.length() != 1) {
			ref = ref.substring(0, ref.length() - 1);
			obs = obs.substring(0, obs.length() - 1);
		}
		if (ref.length() == obs.length()) {
			//trim identical bases from left side
			while (ref.charAt(0) == obs.charAt(0) && ref.length() != 1 && obs.length() != 1) {
				ref = ref.substring(1,ref.length());
				obs = obs.substring(1,obs.length());
				pos++;
			}
		} else {
			//leave one base for indels
			while (ref.charAt(0) == obs.charAt(0) && ref.length() != 1 && obs.length() != 1 && ref.charAt(1) == obs.charAt(1)) {
				ref = ref.substring(1,ref.length());
				obs = obs.substring(1,obs.length());
				pos++;
			}	
		}
		
		if (ref.length() > 1 && obs.length() > 1 && ref.charAt(0) == obs.charAt(0)){
			ref = ref.substring(1,ref.length());
			obs = obs.substring(1,obs.length());
			pos++;
		}
	
		Allele a = new Allele(ref, obs, chr, pos, callType(ref,obs));
		
		return a;
	}
	
	/**
	 * The checks run in order, so equal strings are REF before any length test; INSERTION means
	 * ALT starts with the whole REF (A to AT), and DELETION means the reverse.
	 */
	protected static AlleleType callType(String ref, String allele) {		
		if (allele.equals(".")) {
			return AlleleType.NOCALL;
		} else if (ref.equals(allele)) {
			return AlleleType.REF;			
		} else if (ref.length() == 1 && allele.length() == 1) {
			return AlleleType.SNV;
		} else if (ref.length() == allele.length()) {
			return AlleleType.MNV;
		} else if (allele.startsWith(ref)){
			return AlleleType.INSERTION;
		} else if (ref.startsWith(allele)){
			return AlleleType.DELETION;
		}
		return AlleleType.BLOCK_SUBS;
	}
}
