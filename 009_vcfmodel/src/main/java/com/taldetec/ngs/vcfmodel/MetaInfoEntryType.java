/*
 * Lists the kinds of VCF header line, each paired with the exact prefix text it starts with.
 * fromString maps a prefix back to its constant, and MetaInfoEntry uses getText when it writes
 * lines.
 */
package com.taldetec.ngs.vcfmodel;

import com.taldetec.ngs.vcfmodel.util.VCFHeaderParseException;

public enum MetaInfoEntryType {

    FILEFORMAT("##fileformat"),
    FILEDATE("##fileDate"), 
    FILEUTCTIME("##fileUTCtime"),
    SOURCE("##source"),
    REFERENCE("##reference"),
    SAMPLE_GENDER("##sampleGender"),
    DISEASE_TYPE("##sampleDiseaseType"), 
    CONTIG("##contig"),
    ION_REPORTER_EXPORT_VERSION("##IonReporterExportVersion"), 
    OVAT_VERSION("##OncomineVariantAnnotationToolVersion"),
    INFO("##INFO"),
    FILTER("##FILTER"),
    FORMAT("##FORMAT"),
    HEADERLINE("#CHROM"),
    HEADERLINE_CHR("#CHR"),
    ANNOTATION_SOURCES("##annotationSources"),
    CELLULARITY_PERCENT("##Cellularity"),
    SAMPLEQC("##FusionSampleQC"),
    OVERALLCALL("##FusionSampleOverallCall"),
    OTHER("##OTHER");

    private final String text;

    private MetaInfoEntryType(String text) {
        this.text = text;
    }

    public final String getText() {
        return text;
    }

    /**
     * Compares against each constant's prefix text without regard to case, so "##info" gives INFO.
     * Null or unmatched text, such as "##foo", gives OTHER rather than an error.
     */
    public static MetaInfoEntryType fromString(String text) throws VCFHeaderParseException {
        if (text != null) {
            for (MetaInfoEntryType b : MetaInfoEntryType.values()) {
                if (text.equalsIgnoreCase(b.text)) {
                    return b;
                }
            }
        }
        return OTHER;
    }
}
