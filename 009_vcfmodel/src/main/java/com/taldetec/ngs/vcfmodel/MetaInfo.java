/*
 * Keeps the meta-information lines of a VCF header as MetaInfoEntry objects, sorted into one list
 * per kind of line. Add methods append to a list, and set methods replace the whole list. The
 * version, sample QC and overall-call groups are instead reset so they hold a single entry.
 * Single-value getters such as getSampleGender and getSampleQC read the first value of the first
 * entry and return null when there is none. toString writes every group back out in a fixed order,
 * one line per entry, using each entry's own toString.
 */
package com.taldetec.ngs.vcfmodel;

import java.util.ArrayList;
import java.util.List;

public class MetaInfo {
    /**
     * INFO definitions; entries added by addFuncBlock carry their values as ID, Number, Type and
     * Description, in the order MetaInfoEntry.toString reads them.
     */
    private ArrayList<MetaInfoEntry> Infos = new ArrayList<MetaInfoEntry>();
    private ArrayList<MetaInfoEntry> Formats = new ArrayList<MetaInfoEntry>();
    private ArrayList<MetaInfoEntry> Filters = new ArrayList<MetaInfoEntry>();
    private ArrayList<MetaInfoEntry> Sources = new ArrayList<MetaInfoEntry>();
    private ArrayList<MetaInfoEntry> References = new ArrayList<MetaInfoEntry>();;
    private ArrayList<MetaInfoEntry> FileFormats = new ArrayList<MetaInfoEntry>();
    /**
     * toString writes only the last entry of this list, so when several dates are added the most
     * recent one wins.
     */
    private ArrayList<MetaInfoEntry> FileDates = new ArrayList<MetaInfoEntry>();
    private ArrayList<MetaInfoEntry> Contigs = new ArrayList<MetaInfoEntry>();
    /**
     * getSampleGender reads only the first entry, while toString writes every entry whose text is
     * not blank.
     */
    private ArrayList<MetaInfoEntry> sampleGenders = new ArrayList<MetaInfoEntry>();
    private ArrayList<MetaInfoEntry> diseaseTypes = new ArrayList<MetaInfoEntry>();
    private ArrayList<MetaInfoEntry> Headerlines = new ArrayList<MetaInfoEntry>();
    private ArrayList<MetaInfoEntry> annotationSources = new ArrayList<MetaInfoEntry>();
    private ArrayList<MetaInfoEntry> cellularityPercent = new ArrayList<MetaInfoEntry>();
    
    /**
     * Holds one entry when it is filled through setIonReporterExportVersion, because that method
     * clears the list before adding.
     */
    private ArrayList<MetaInfoEntry> IonReporterExportVersion = new ArrayList<MetaInfoEntry>();
    private ArrayList<MetaInfoEntry> OvatVersion = new ArrayList<MetaInfoEntry>();
    private ArrayList<MetaInfoEntry> fileUTCTime = new ArrayList<MetaInfoEntry>();
    
    /**
     * Value 0 of the first entry is the QC result, read by getSampleQC; value 1 holds the
     * comments, read by getSampleQCComments.
     */
    private ArrayList<MetaInfoEntry> SampleQC = new ArrayList<MetaInfoEntry>();
    private ArrayList<MetaInfoEntry> OverallCall = new ArrayList<MetaInfoEntry>();
    
    /**
     * Lines of any other kind; their type makes MetaInfoEntry.toString print the raw allEntry
     * text.
     */
    private ArrayList<MetaInfoEntry> Others = new ArrayList<MetaInfoEntry>();
    
    public ArrayList<MetaInfoEntry> getInfos() {
        return Infos;
    }

    public boolean addInfo(MetaInfoEntry info) {
        return this.Infos.add(info);
    }

    /**
     * Keeps the caller's list object rather than copying it, so changes made through either
     * reference show up in both; every set method that takes a list works this way.
     */
    public void setInfos(ArrayList<MetaInfoEntry> infos) {
        this.Infos = infos;
    }
    
    /**
     * Adds or replaces an INFO definition keyed on its first value, the ID, compared without
     * regard to case. For example, an existing entry with ID "DP" and funcs
     * {"dp","1","Integer","Depth"} gets the new array as its values. Every matching entry is
     * replaced, not only the first. A new INFO entry is appended only when nothing matched. A null
     * or empty array is ignored, and entries whose values are null are skipped during the search.
     */
    public void addFuncBlock(String[] funcs){
        boolean found = false;
        if(funcs != null && funcs.length>=1) {
            for(MetaInfoEntry mi : this.Infos){
                if(mi.getValues() != null && mi.getValues()[0].equalsIgnoreCase(funcs[0])) {
                    found = true;
                    mi.setValues(funcs);
                }
            }
            if(!found){
                this.Infos.add(new MetaInfoEntry(MetaInfoEntryType.INFO, funcs));
            }
        }
    }

    public ArrayList<MetaInfoEntry> getFormats() {
        return Formats;
    }

    public boolean addFormat(MetaInfoEntry format) {
        return this.Formats.add(format);
    }

    public void setFormats(ArrayList<MetaInfoEntry> formats) {
        this.Formats = formats;
    }

    public ArrayList<MetaInfoEntry> getFilters() {
        return Filters;
    }

    public boolean addFilter(MetaInfoEntry filter) {
        return this.Filters.add(filter);
    }

    public void setFilters(ArrayList<MetaInfoEntry> filters) {
        this.Filters = filters;
    }

    public ArrayList<MetaInfoEntry> getSources() {
        return Sources;
    }

    public boolean addSource(MetaInfoEntry source) {
        return this.Sources.add(source);
    }

    public void setSources(ArrayList<MetaInfoEntry> sources) {
        this.Sources = sources;
    }

    public ArrayList<MetaInfoEntry> getReferences() {
        return References;
    }

    public void setReferences(ArrayList<MetaInfoEntry> references) {
        this.References = references;
    }
    
    public boolean addReference(MetaInfoEntry reference) {
        return this.References.add(reference);
    }

    public ArrayList<MetaInfoEntry> getFileFormats() {
        return FileFormats;
    }

    public boolean addFileFormat(MetaInfoEntry fileFormat) {
        return this.FileFormats.add(fileFormat);
    }

    public void setFileFormats(ArrayList<MetaInfoEntry> fileFormats) {
        this.FileFormats = fileFormats;
    }    
    
    public ArrayList<MetaInfoEntry> getFileDates() {
        return FileDates;
    }

    public boolean addFileDate(MetaInfoEntry fileDate) {
        return this.FileDates.add(fileDate);
    }

    public void setFileDates(ArrayList<MetaInfoEntry> fileDates) {
        this.FileDates = fileDates;
    }    

    public ArrayList<MetaInfoEntry> getContigs() {
        return Contigs;
    }

    public boolean addContig(MetaInfoEntry contig) {
        return this.Contigs.add(contig);
    }

    public void setContigs(ArrayList<MetaInfoEntry> contigs) {
        this.Contigs = contigs;
    }
    
    /**
     * Returns values[0] of the first entry, or null when the list is null or empty or that entry
     * has no values.
     */
    public String getSampleGender(){
    	String gender = null;
    	if(sampleGenders != null && !sampleGenders.isEmpty()){
    		MetaInfoEntry entry = sampleGenders.get(0);
    		String[] values = entry.getValues();
    		if(values != null && values.length > 0){
    			gender = values[0];
    		}
    	}
    	return gender;
    }
    
    public void setSampleGender(ArrayList<MetaInfoEntry> sgs) {
    	this.sampleGenders = sgs;
    }
    
    public ArrayList<MetaInfoEntry> getDiseaseType() {
        return diseaseTypes;
    }

    public void setDiseaseType(ArrayList<MetaInfoEntry> dts) {
    	this.diseaseTypes = dts;
    }
    
    public ArrayList<MetaInfoEntry> getHeaderlines() {
        return Headerlines;
    }
    
    public boolean addHeaderLine(MetaInfoEntry headerLine) {
        return this.Headerlines.add(headerLine);
    }

    public void setHeaderlines(ArrayList<MetaInfoEntry> headerlines) {
        this.Headerlines = headerlines;
    }
    
    public ArrayList<MetaInfoEntry> getIonReporterExportVersion(){
    	return IonReporterExportVersion;
    }
    
    /**
     * A null or empty version is ignored and the previous entry stays. Otherwise clear() empties
     * the list object in place and then adds the new entry, so exactly one entry remains.
     */
    public void setIonReporterExportVersion(String version){
    	if(version != null && !version.isEmpty()){
    		String[] array = {version};
    		MetaInfoEntry mie = new MetaInfoEntry(MetaInfoEntryType.ION_REPORTER_EXPORT_VERSION, array);
    		IonReporterExportVersion.clear();
    		IonReporterExportVersion.add(mie);    		
    	}
    }

    public ArrayList<MetaInfoEntry> getOncomineVersion(){
    	return OvatVersion;
    }
    
    /**
     * Follows the same rules as setIonReporterExportVersion: blank input keeps the old entry, and
     * any other input replaces the content with one OVAT_VERSION entry.
     */
    public void setOncomineVersion(String version){
    	if(version != null && !version.isEmpty()){
    		String[] array = {version};
    		MetaInfoEntry mie = new MetaInfoEntry(MetaInfoEntryType.OVAT_VERSION, array);    		
    		OvatVersion.clear();
    		OvatVersion.add(mie);    		
    	}
    }
    
    public ArrayList<MetaInfoEntry> getAnnotationSources(){
    	return annotationSources;
    }
    
    public void setAnnotationSources(ArrayList<MetaInfoEntry> ass){
    	this.annotationSources = ass;
    }
    
    public List<MetaInfoEntry> getCellularityPercent(){
    	return cellularityPercent;
    }
    
    public void setCellularityPercent(ArrayList<MetaInfoEntry> percent){
    	this.cellularityPercent = percent;
    }
    
    public List<MetaInfoEntry> getFileUTCTime(){
    	return this.fileUTCTime;
    }
    
    public void setFileUTCTime(ArrayList<MetaInfoEntry> utc){
    	this.fileUTCTime = utc;
    }
    
    public String getSampleQC(){
    	String sampleQC = null;
    	if(SampleQC != null && !SampleQC.isEmpty()){
    		MetaInfoEntry entry = SampleQC.get(0);
    		String[] values = entry.getValues();
    		if(values != null && values.length > 0){
    			sampleQC = values[0];
    		}
    	}
    	return sampleQC;
    }
    
    /**
     * Needs at least two values in the first entry; with only the QC result present it returns
     * null.
     */
    public String getSampleQCComments(){
    	String cmts = null;
    	if(SampleQC != null && !SampleQC.isEmpty()){
    		MetaInfoEntry entry = SampleQC.get(0);
    		String[] values = entry.getValues();
    		if(values != null && values.length > 1){
    			cmts = values[1];
    		}
    	}
    	return cmts;
    }
    
    /**
     * Puts the given entry into a fresh list, which drops any earlier QC entries.
     */
    public void setSampleQC(MetaInfoEntry sampleQC){
    	SampleQC = new ArrayList<MetaInfoEntry>();
    	SampleQC.add(sampleQC);
    }

    public String getOverallCall(){
    	String overallCall = null;
    	if(OverallCall != null && !OverallCall.isEmpty()){
    		MetaInfoEntry entry = OverallCall.get(0);
    		String[] values = entry.getValues();
    		if(values != null && values.length > 0){
    			overallCall = values[0];
    		}
    	}
    	return overallCall;
    }

    /**
     * Reads values[1] of the first overall-call entry, or returns null when that entry has fewer
     * than two values.
     */
    public String getOverallCallComments(){
    	String overallCall = null;
    	if(OverallCall != null && !OverallCall.isEmpty()){
    		MetaInfoEntry entry = OverallCall.get(0);
    		String[] values = entry.getValues();
    		if(values != null && values.length > 1){
    			overallCall = values[1];
    		}
    	}
    	return overallCall;
    }
    
    public void setOverallCall(MetaInfoEntry overallCall){
    	OverallCall = new ArrayList<MetaInfoEntry>();
    	OverallCall.add(overallCall);
    }

    public ArrayList<MetaInfoEntry> getOthers() {
        return Others;
    }

    public boolean addOther(MetaInfoEntry other) {
        return this.Others.add(other);
    }

    public void setOthers(ArrayList<MetaInfoEntry> others) {
        this.Others = others;
    }   
    
    /**
     * Order of output: fileformat, last file date, first sample QC, first overall call, sources,
     * references, sample genders, disease types, contigs, others, last UTC time, the two version
     * groups, annotation sources, then INFO, FILTER, FORMAT and finally header lines. The
     * cellularityPercent list is not written here.
     */
    public String toString(){
        String rs = "";
        
        for(MetaInfoEntry e : FileFormats){
            rs += e + "\n";
        } 
        if(!FileDates.isEmpty()) {
        	// Takes the last element: with two dates added, only the second one is written.
        	MetaInfoEntry e = FileDates.get(FileDates.size() -1);
        	rs += e + "\n";
        }
        if(!SampleQC.isEmpty()) {
        	MetaInfoEntry e = SampleQC.get(0);
        	rs += e + "\n";
        }
        if(!OverallCall.isEmpty()) {
        	MetaInfoEntry e = OverallCall.get(0);
        	rs += e + "\n";
        }
        for(MetaInfoEntry e : Sources){
        	rs += e + "\n";
        }
        // When no reference exists, a REFERENCE entry is added to the References list itself, so
        // it stays after this call and getReferences returns it. Because REFERENCE falls through
        // to the raw-text branch of MetaInfoEntry.toString, the allEntry text set here is what
        // gets printed.
        if(References.isEmpty()){
        	MetaInfoEntry m = new MetaInfoEntry(MetaInfoEntryType.REFERENCE, new String[]{"grch37"});
        	m.setAllEntry("##reference=grch37");
        	References.add(m);
        }
        for(MetaInfoEntry e : References){
        	rs += e + "\n";
        }
        for(MetaInfoEntry e : sampleGenders){
        	// Skips entries that render as blank, for example an entry with a null type, whose
        	// toString returns "".
        	if(!e.toString().trim().isEmpty()) {
        		rs += e + "\n";
        	}
        }
        for(MetaInfoEntry e : diseaseTypes){
        	if(!e.toString().trim().isEmpty()) {
        		rs += e + "\n";
        	}
        }
        for(MetaInfoEntry e : Contigs){
            rs += e + "\n";
        } 
        for(MetaInfoEntry e : Others){
            rs += e + "\n";
        }
        // As with file dates, only the most recently added UTC time entry is written.
        if(!fileUTCTime.isEmpty()) {
        	MetaInfoEntry e = fileUTCTime.get(fileUTCTime.size() - 1);
        	rs += e + "\n";
        }
        for(MetaInfoEntry e : IonReporterExportVersion){
        	rs += e + "\n";
        }
        for(MetaInfoEntry e : OvatVersion){
        	rs += e + "\n";
        }
        for(MetaInfoEntry e : annotationSources){
        	rs += e + "\n";
        }
        for(MetaInfoEntry e : Infos){
        	rs += e + "\n";
        }
        for(MetaInfoEntry e : Filters){
            rs += e + "\n";
        }
        for(MetaInfoEntry e : Formats){
            rs += e + "\n";
        }
        // Header lines come last, after all the "##" lines.
        for(MetaInfoEntry e : Headerlines){
        	rs += e + "\n";
        }
        return rs;
    }
}
