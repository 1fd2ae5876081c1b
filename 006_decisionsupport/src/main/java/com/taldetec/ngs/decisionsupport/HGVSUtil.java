/*
 * Builds HGVS-style strings for variants at the genomic, coding-DNA and protein levels.
 * alleleToHGVS formats one normalized allele according to its type, and alleleToHGVSReverse does
 * the same for negative-strand transcripts. toHGVSDNA and toHGVSProtein(Variant) join several
 * allele or peptide-change strings into bracketed, semicolon-separated lists and add "[=]" when a
 * reference allele is also present. Protein strings come from PeptideChange, and a stored HGVS
 * value is preferred when one exists.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.HashSet;
import java.util.Set;

public class HGVSUtil {

  /**
   * Insertion and deletion alleles carry a leading padding base, which substring(1) drops while
   * the position shifts by one. An SNV at 100 A>G gives "100A>G", an insertion at 100 with obs
   * "AT" gives "100_101insT", and a deletion at 100 with ref "ACG" gives "101_102delCG".
   */
  private static String alleleToHGVS(Allele a) {

    String hgvs = null;

    switch (a.getType()) {
      case REF:
        hgvs = a.getPos() + a.getRef();
        break;
      case SNV:
        hgvs = a.getPos() + a.getRef() + ">" + a.getObs();
        break;
      case INSERTION:
        hgvs = a.getPos() + "_" + (a.getPos() + 1) + "ins" + a.getObs().substring(1);
        break;
      case DELETION:
        if (a.getRef().length() == 1) {
          hgvs = (a.getPos() + 1) + "del" + a.getRef().substring(1);
        } else {
          hgvs = (a.getPos() + 1) + "_" + (a.getPos() + a.getRef().length() - 1) + "del" + a.getRef().substring(1);
        }
        break;
      case MNV:
      case BLOCK_SUBS:
        hgvs = a.getPos() + "_" + (a.getPos() + a.getRef().length() - 1) + "del" + a.getRef() + "ins" + a.getObs();
        break;
      case NOCALL:
        hgvs = a.getPos() + a.getRef() + ">?";
        break;
      default:
        hgvs = ".=";
        break;
    }

    return hgvs;

  }

  /**
   * Mirrors the forward layouts, but positions count downward and bases are reverse-complemented.
   * For example, a deletion at 500 with ref "ACT" gives 500-3+1=498 to 499, which is
   * "498_499delAG".
   */
  private static String alleleToHGVSReverse(Allele a) {

    String hgvs = null;

    switch (a.getType()) {
      case REF:
        hgvs = a.getPos() + DnaUtils.revComp(a.getRef());
        break;
      case SNV:
        hgvs = a.getPos() + DnaUtils.revComp(a.getRef()) + ">" + DnaUtils.revComp(a.getObs());
        break;
      case INSERTION: {
    	String insertion = DnaUtils.revComp(a.getObs().substring(1));
        int toPosn = a.getPos();
        int fromPosn = toPosn - 1;
        hgvs = fromPosn + "_" + toPosn + "ins" + insertion;
        break;
      }
      case DELETION:
        if (a.getRef().length() == 1) {
          hgvs = (a.getPos() - 1) + "del" + DnaUtils.revComp(a.getRef().substring(1));
        } else {
          hgvs = (a.getPos() - a.getRef().length() + 1) + "_" + (a.getPos() - 1) + "del" + DnaUtils.revComp(a.getRef().substring(1));
        }
        break;
      case MNV:
      case BLOCK_SUBS:
        hgvs = (a.getPos() - a.getRef().length() + 1) + "_" + a.getPos() + "del" + DnaUtils.revComp(a.getRef()) + "ins" + DnaUtils.revComp(a.getObs());
        break;
      case NOCALL:
        hgvs = a.getPos() + DnaUtils.revComp(a.getRef()) + ">?";
        break;
      default:
        hgvs = ".=";
        break;
    }

    return hgvs;
  }

  /**
   * Duplicate allele strings collapse in the set, and several alt alleles appear in set iteration
   * order; a ref/SNV pair gives a string like "chr1:100A>G;[=]".
   */
  public static String toHGVSDNA(Variant v) {

    boolean hasRefAllele = false;
    boolean hasAltAllele = false; // if it has a ref allele but some other allele, we need to report it
    boolean isNoCall = false;
    StringBuilder finalhgvs = new StringBuilder("");

    Set<String> hgvsAlleles = new HashSet<String>();

    for (Allele a : v.getNormalizedObservedAlleles()) {
      if (a.getType() == AlleleType.REF) {
        hasRefAllele = true;
      } else {
        hasAltAllele = true;
        String hgvs = alleleToHGVS(a);
        if (hgvs != null)
          hgvsAlleles.add(hgvs);
      }
    }

    finalhgvs.append("chr");
    finalhgvs.append(v.getChromosome());
    finalhgvs.append(":");
        
    // For a no-call genotype, either unphased or phased, the first normalized allele is formatted
    // and appended ahead of whatever the branches below add.
    if ("./.".equals(v.getGenoType())) {
        isNoCall = true;
    } else if (".|.".equals(v.getGenoType())) {
    	isNoCall = true;
    }
    if(isNoCall){
    	Allele ref = v.getNormalizedObservedAlleles().get(0);
        String hgvs= alleleToHGVS(ref);
        finalhgvs.append(hgvs);
    }
    // When only reference alleles are present, the first allele's reference form is used, such as
    // "chr1:100A".
    if (!hasAltAllele && hasRefAllele) {
      Allele ref = v.getNormalizedObservedAlleles().get(0);
      String hgvs = alleleToHGVS(ref);
      finalhgvs.append(hgvs);
    } else {

      if (hgvsAlleles.size() > 1) {
        boolean first = true;
        for (String h : hgvsAlleles) {
          if (!first) {
            finalhgvs.append(";");
          }
          first = false;
          finalhgvs.append("[");
          finalhgvs.append(h);
          finalhgvs.append("]");
        }
      } else if (hgvsAlleles.size() == 1) {
        finalhgvs.append(hgvsAlleles.iterator().next());
      }

      if (hasRefAllele) {
        if (finalhgvs.length() > 0) {
          finalhgvs.append(";");
        }
        finalhgvs.append("[=]");
      }
    }
    return finalhgvs.toString();
  }
  
  //TODO: handle intronic changes
  public static String toHGVScDNA(Variant v,TranscriptAnnotation ta, PeptideChange pc){
	  String hgvs="";
	// A negative transcript position or a missing peptide change yields an empty string.
	if(ta.getPos() < 0 || pc == null){
		return hgvs;
	}  
	// Only the first allele matching the change's ref and obs, and its DNA position when one is
	// given, is formatted.
	for (Allele a : v.getAllNormalizedAlleles(true)){
		if((pc.getDNAPos() ==null || a.getPos()==pc.getDNAPos())&&a.getRef().equalsIgnoreCase(pc.getRefAllele()) &&a.getObs().equalsIgnoreCase(pc.getObsAllele())){
			if(a.getType().equals(AlleleType.REF)){
		        hgvs="c.=";
		        break;
			}
			if(a.getType().equals(AlleleType.NOCALL)){
		        hgvs="c.?";
		        break;
			}
		    Boolean isNegative = ta.isFromNegativeStrand();
		    int savePos = a.getPos();
		    // The genomic offset from the variant start is applied to the transcript position. For
		    // a variant at 1000, an allele at 1002 and a transcript position of 50, this gives 52
		    // on the plus strand and 48 on the minus strand.
		    int offset = a.getPos() - v.getPos();
		    if(isNegative!=null && isNegative){
		    	a.setPos(ta.getPos() - offset);
		    } else{
		    	a.setPos(ta.getPos() + offset);
		    }
		    if(isNegative!=null &&isNegative) {
		    	hgvs = "c." + alleleToHGVSReverse(a);
		    } else {
		    	hgvs = "c." + alleleToHGVS(a);
		    }
		    // The allele is modified in place, so its genomic position must be restored before it
		    // is seen elsewhere.
		    a.setPos(savePos);
		    break;
		}
	}
	return hgvs;
  }

//TODO: handle insert/deletes/duplications etc. Handle no protein calls (indels). 
  public static String toHGVSProtein(Variant v,TranscriptAnnotation ta, PeptideChange pc){
	  String hgvs="";
	if(ta.getPos() < 0 || pc == null){
		return hgvs;
	}  
	// Formats the peptide change for the first observed allele whose ref and obs match it, and
	// otherwise returns an empty string.
	for (Allele a : v.getNormalizedObservedAlleles()){
		if (a.getRef().equalsIgnoreCase(pc.getRefAllele())&&(a.getObs().equalsIgnoreCase(pc.getObsAllele()))){
			hgvs= toHGVSProtein(pc);
			return hgvs;
		}
	}
	  return "";
  }
  
  //TODO: handle insert/deletes/duplications etc. Handle no protein calls (indels). 
  public static String toHGVSProtein(Variant v){
    
    if (v.isREF()) return "p.(=)" ;
    if (v.isNoCall()) return "p.?";
    
    String finalhgvs = "";
    
    // Transcripts from both gene models contribute, and each transcript's text is joined with ",
    // ".
    String[] geneModels = {"refgene","ensgene"};
    
    for(String geneModel: geneModels){
    
      GenomicAnnotation gia = v.getTypedAnnotation(geneModel, GenomicAnnotation.class);
      
      if ( gia != null ){
        
        for(TranscriptAnnotation ta: gia.getTranscripts()){
        
          boolean hasRefAllele = false;
          
          Set<String> hgvsChanges = new HashSet<String>();
          
          for(PeptideChange pc: ta.getPeptideChanges()){
            
            if ( pc.getRefAllele().equals(pc.getObsAllele()) ) {
              hasRefAllele=true;
            } else {
              String hgvs=HGVSUtil.toHGVSProtein(pc);
              if (hgvs!=null&&!hgvs.isEmpty()) {
                // The "p." prefix is stripped so it can be added once per transcript, giving a
                // string like "NM_x:p.[Gly12Val];[Ala5Thr];[=]".
                hgvsChanges.add(HGVSUtil.toHGVSProtein(pc).replace("p.", ""));
              }
            }
            
          }
        
          String transcriptHGVS = "";
          if ( hgvsChanges.size() > 1 ) {
            
            for(String h: hgvsChanges) {
              
              if (!transcriptHGVS.isEmpty()) {
                transcriptHGVS += ";";
              }
              transcriptHGVS = transcriptHGVS + "[" + h + "]";
              
            }
            
            transcriptHGVS = ta.getTranscriptId() + ":p." + transcriptHGVS;
            
          } else if ( hgvsChanges.size() == 1 ) {
            
            transcriptHGVS = ta.getTranscriptId() + ":p." + 
                         hgvsChanges.iterator().next();
          }
            
          if ( hasRefAllele && !transcriptHGVS.isEmpty() ) {
            transcriptHGVS += ";[=]";
          }
          
          if ( !transcriptHGVS.isEmpty() ) {
            
            if ( !finalhgvs.isEmpty() ) { finalhgvs += ", "; }
            finalhgvs += transcriptHGVS;
            
          }
          
        }
        
      }
    
    }
    
    return finalhgvs;
    
  }

  /**
   * A stored HGVS value wins. Otherwise, missing amino acids give "", equal ones give "WT", and
   * different ones give a string built by treating three letters as one residue: ref "Gly", obs
   * "Val" at position 12 gives "p.Gly12Val", while ref "GlyAla" gives "p.GlyAla12delinsVal".
   */
  public static String toHGVSProtein(PeptideChange pc) {
    String hgvs="";
    if(pc.getHGVS()!=null && !pc.getHGVS().isEmpty()){
      return pc.getHGVS();
    }
    if (pc.getReferenceAminoAcids()==null || pc.getObservedAminoAcids()==null) {
      return hgvs;
    } else {
      if(pc.getReferenceAminoAcids().equals(pc.getObservedAminoAcids())){
        hgvs="WT";
        return "WT";
      } else {
    	  int numAA = pc.getReferenceAminoAcids().length()/3;
    	  hgvs = "p." + pc.getReferenceAminoAcids().replace("STOP", "*") + pc.getPos() + (numAA==1? "" : "delins") + pc.getObservedAminoAcids().replace("STOP", "*");
      }
        
      } 

      return hgvs;
    }
  
}
