package com.taldetec.ngs.decisionsupport;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.text.MessageFormat;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is used as the element id for the variant array
 */
public class Locus {
    /**
     * These keys are shared with LocusAnnotation, which queries "_id." plus CHR and POS, so
     * renaming one stops matching records stored under the old key.
     */
    public static final String CHR = "c";
    public static final String POS = "p";
    public static final String EPOS = "ep";   // this is for the end position
    public static final String ID = "id";

    private static final String FUSION_LOCUS_TEMPLATE = "{0} - {1}";
    private static final String MARKER_RATIO_LOCUS_TEMPLATE = "{0}, {1}";
    private static final String EXPR_CONTROL_LOCUS_TEMPLATE = "{0}";


    /**
     * Gets the chr from basic variant (or locus) object
     * @param dbo
     * @return
     */
    public static String getChr(DBObject dbo) {
        // assume chr is stored as a number
        Object o =  dbo.get(CHR);
        // Chromosomes are normally stored as numbers, with 23 to 25 standing for X, Y and M. Any
        // other stored type comes back via toString, such as a name setChr could not convert. A
        // missing field gives null.
        if (o instanceof Integer)
        {
            return Locus.chrIntToString(((Integer)o).intValue());
        }

        if (o != null)
            return o.toString();
        return null;
    }

    public static void setChr(DBObject dbo, String chromosome) {
        setChr(dbo, CHR, chromosome);
    }

    /**
     * sets the chromosome of a variant into a DB object record using the inputed key
     * @param dbo
     * @param key
     * @param chromosome
     */
    public static void setChr(DBObject dbo, String key, String chromosome) {
        try{
            // chrStringToInt maps "chr7" to 7 and "chrX" to 23. A name it cannot parse, or a null
            // chromosome, is stored unchanged instead.
            dbo.put(key, Locus.chrStringToInt(chromosome));
        }catch(Exception e){
            dbo.put(key,chromosome);
        }
    }

    /**
     * gets the position of a variant from a DB object record
     * @param dbo
     * @return
     */
    public static int getPos(DBObject dbo) {
        // Returns -1 when absent. A value stored as any type other than Integer makes the cast
        // throw ClassCastException.
        Integer i = (Integer)dbo.get(POS);   // pos has to be a number
        if (i != null)
            return i.intValue();
        return -1;
    }

    public static void setPos(DBObject dbo, int position) {
        dbo.put(POS, position);    // setting the pos number
    }

    /**
     * gets the end position (if applicable) of a variant from a DB object record
     * @param dbo
     * @return
     */
    public static int getEndPos(DBObject dbo) {
        Integer i = (Integer)dbo.get(EPOS);   // pos has to be a number
        if (i != null)
            return i.intValue();
        return -1;
    }

    public static boolean hasId(DBObject dbo) {
        // An empty string counts as having no id.
        String id = (String)dbo.get(ID);   // has to be a string
        return id != null && !id.isEmpty();
    }

    public static String getId(DBObject dbo) {
        return (String)dbo.get(ID);   // has to be a string
    }

    public static void setId(DBObject dbo, String id) {
        dbo.put(ID, id);    // required that the id is a string
    }

    /**
     * translates the integer representation of chromosome position into a string chromosome
     * @param c
     * @return
     */
    public static String chrIntToString(int c)
    {
        // This is the inverse of chrStringToInt: 23, 24 and 25 become X, Y and M, and values above
        // 25 give an empty string.
        if(c <= 22) return String.valueOf(c);
        if(c == 23) return "X";
        if(c == 24) return "Y";
        if(c == 25) return "M";

        return "";
    }

    /**
     * translates the string representation of chromosome position into integer chromosome
     * @param c
     * @return
     */
    public static int chrStringToInt(String c)
    {
        //remove the chr from the front
        c = c.replace("chr", "");

        // Every occurrence of "chr" is removed first, so "chrX" and "X" both give 23. Anything
        // other than X, Y, M, MT or an integer throws NumberFormatException.
        if(c.equalsIgnoreCase("X")) return 23;
        if(c.equalsIgnoreCase("Y")) return 24;
        if(c.equalsIgnoreCase("M") || c.equalsIgnoreCase("MT")) return 25;

        return Integer.parseInt(c) ;
    }

    /**
     * formats locus based on varaint record from mongodb.
     * @param v
     * @return
     */
    public static String formatLocusGeneric(Variant v){
        // The default form is "chr<chromosome>:<pos>", e.g. "chr7:1000". The first matching type
        // below replaces it, and FUSION is checked before the others.
        String locus  = "chr"+v.getChromosome()+":"+v.getPos();

        Set<VariantType> types = v.getTypes();

        // The fusion and 5'/3' forms print a null base pair as the text "null". The single-value
        // forms keep the default instead when it is null.
        if(types.contains(VariantType.FUSION)){

            // format strings for fusion
            locus = MessageFormat.format(FUSION_LOCUS_TEMPLATE, v.get5BasePair(), v.get3BasePair());

        }else if(types.contains(VariantType.ASSAYS_5P_3P)){

            // format strings for ratio marker
            locus = MessageFormat.format(MARKER_RATIO_LOCUS_TEMPLATE, v.get5BasePair(), v.get3BasePair());

        }else if(types.contains(VariantType.EXPR_CONTROL) && v.get5BasePair() != null){

            // format strings for expr_control
            locus = MessageFormat.format(EXPR_CONTROL_LOCUS_TEMPLATE, v.get5BasePair());

        }else if(types.contains(VariantType.RNA_HOTSPOT) && v.get5BasePair() != null){

            // format strings for RNA_HOTSPOT
            locus = MessageFormat.format(EXPR_CONTROL_LOCUS_TEMPLATE, v.get5BasePair());

        }else if(types.contains(VariantType.GENE_EXPRESSION) && v.get5BasePair() != null){

            //format strings for gene expression
            locus = MessageFormat.format(EXPR_CONTROL_LOCUS_TEMPLATE, v.get5BasePair());

        }

        return locus;

    }

    /**
     * formats hgvs string based on a DNA variant record from mongodb.
     * @param v
     * @return
     */
    public static String formatDnaAsHGVS(Variant v){

        //TODO: this is only valid for DNA variants.  Need to add some logic to handle the other variant types.
        String genotype = "";
        //convert array of genotypes to string, separated by '/'
        List<String> gt = v.getGenoTypeAlleles();
        // A null allele list leaves the genotype empty, giving e.g. "chr7:g.1000A>".
        if(gt!= null){
            genotype = StringUtils.join(gt.toArray(new String[]{}),'/');
        }

        // Chromosome 7, pos 1000, ref A and alleles [A, G] give "chr7:g.1000A>A/G".
        return "chr"+v.getChromosome()+":g."+v.getPos()+v.getRefAllele()+">"+genotype;
    }

    /**
     * formats hgvs string based on a RNA variant record from mongodb.
     * @param v
     * @return
     */
    public static String formatRnaAsHGVS(Variant v){

        return "";
    }


    /**
     * tests two locus DB objects to see if they are equal
     * @param loc1
     * @param loc2
     * @return t/f
     */
    public static boolean equals(DBObject loc1, DBObject loc2) {
        // need to test for same location
        return (getChr(loc1) == null && getChr(loc2) == null) ||
                getChr(loc1) != null && getChr(loc1).equals(getChr(loc2)) && getPos(loc1) == getPos(loc2);
    }

    /**
     * format the object into a string. checks on whether there are insertions and deletions.
     * @param dbrec
     * @return
     */
    public static String format(DBObject dbrec) {
        // Builds "chr<c>:<pos>[:<epos>][-<FN3BP>][-<id>]" from the record's _id, e.g.
        // "chr7:1000:1005-ABC". A null record or an empty _id gives an empty string.
        StringBuilder buffer = new StringBuilder();

        if (dbrec != null) {
            final DBObject id = (DBObject)dbrec.get("_id");
            if (id != null && !id.keySet().isEmpty()) {
                buffer.append("chr" + getChr(id));
                buffer.append(":");
                buffer.append(getPos(id));
                final int endpos = getEndPos(id);
                if (endpos > -1) {
                    buffer.append(":");
                    buffer.append(endpos);
                }

                final String bp3 = (String)dbrec.get("FN3BP");
                if (bp3 != null && !bp3.isEmpty()) {
                    buffer.append("-");
                    buffer.append(bp3);
                }
                if (id.containsField(ID)) {
                    buffer.append("-");
                    // Quotes, square brackets and spaces are stripped from the id's string form.
                    // An id key holding null still leaves the trailing dash.
                    Object val = id.get(ID);
                    if (val != null)
                        buffer.append(val.toString().replaceAll("\"", "").replaceAll("\\[", "").replaceAll("\\]","").replaceAll(" ",""));
                }
            }
        }

        return buffer.toString();
    }

    public static boolean isLocusValid(DBObject id ) throws Exception{

        boolean valid = true;

        // A null id passes. Every failed check throws rather than returning false, so the result
        // is only ever true. chr must be an Integer from 0 to 25, and pos must be non-negative.
        if(id != null ){

            //test with min possible value here chr =0
            if(!id.containsField(CHR)){
                valid=false;
                throw new Exception("Invalid locus: "+id.toString());
            }

            if(!id.containsField(POS)){
                valid=false;
                throw new Exception("Invalid locus: "+id.toString());
            }

            // A chromosome stored as a string by setChr's fallback makes this cast throw
            // ClassCastException.
            int chr = (Integer)id.get(CHR);
            if( chr < 0 || chr > 25 ){
                valid=false;
                throw new Exception("Invalid locus: "+id.toString());
            }

            int pos = (Integer)id.get(POS);
            if( pos < 0 ){
                valid=false;
                throw new Exception("Invalid locus: "+id.toString());
            }

        }

        return valid;
    }

    public static DBObject getLocus(String buffer) throws Exception{
        DBObject object = new BasicDBObject();

        // Parses the form written by format. "chr7:1000:1005-ABC-12" splits on dashes into
        // "chr7:1000:1005", "ABC" and "12", giving chr 7, pos 1000, end 1005 and id "ABC-12". A
        // null or empty buffer returns an empty object.
        if(buffer!= null && !buffer.isEmpty()){
            try{
                // have to handle deletions and insertions
                String split[] = buffer.trim().split("-");
                for(int i=0; i<split.length;i++){       // range from 0 to 2 --> chr:pos:epos-f5bp-f3bp-id

                    if(i==0){
                        // find chr position and pos
                        String lsplit[] = split[0].split(":");
                        for(int j=0; j<lsplit.length; j++){
                            switch (j){
                                case 0: object.put(CHR, Locus.chrStringToInt(lsplit[0]));  break;
                                case 1: object.put(POS, Integer.parseInt(lsplit[1])); break;  // would show a position for an insertion
                                case 2: object.put(EPOS, Integer.parseInt(lsplit[2])); break;
                                // More than three colon-separated parts are rejected.
                                default: throw (new Exception());  // gonna throw an exception
                            }
                        }
                    }else if(i==1){
                        // should have a chrpos(already set) or an id
                        if(!split[1].contains(":")){
                            // probably has the id, else will throw an exception
                            String idstr = split[1].trim();
                            // cycle through the remaining strings
                            for(int k=2; k< split.length; k++){
                                idstr = idstr+"-"+split[k].trim();
                            }
                            // The remaining pieces are rejoined with dashes because an id may
                            // contain them. The break then ends the outer loop, so i == 2 is
                            // reached only when the second piece contains a colon.
                            object.put(ID, idstr);
                            break;  // get out of here
                        }

                        // has the fivebp and threebps if not inserting
                        object.put("FN3BP", split[1].trim());
                        object.put("FN5BP", split[0].trim());


                    }else if(i==2){
                        // probably contains the id
                        // will deal with the fact that the id has dashes as punctuation
                        String idstr = split[2].trim();

                        // cycle through the remaining strings
                        for(int k=3; k< split.length; k++){
                            idstr = idstr+"-"+split[k].trim();
                        }

                        object.put(ID, idstr);

                    }
                }

                // test the locus
                isLocusValid(object);

            }catch(Exception e){
                // Any parse or validation failure, including one thrown by isLocusValid, is
                // reported with the whole input.
                throw new Exception("Invalid locus format: "+buffer);
            }
        }
        return object;
    }
}
