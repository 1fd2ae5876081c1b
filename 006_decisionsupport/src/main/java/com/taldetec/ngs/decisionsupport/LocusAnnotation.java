package com.taldetec.ngs.decisionsupport;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Class for handling entities annotated by their locus
 *   i.e. positionally annotated elements (binding sites, motifs?, etc)
 */
public class LocusAnnotation extends Annotation {
    public static final String SCORES_KEY = "sc";

    private Logger logger = Logger.getLogger(LocusAnnotation.class);

    /**
     * The chromosome goes through Locus.setChr so it matches the numeric form queried by
     * regionToQuery; "p" is the same key as Locus.POS.
     */
    public LocusAnnotation(String chromosome, int position) {
        super();
        Locus.setChr(this.getID(), chromosome);
        this.getID().put("p", position);
    }

    public LocusAnnotation() {
    }

    public LocusAnnotation(DBObject o) {
        super(o);
    }

    public String getChromosome() {
        return Locus.getChr(this.getID());
    }

    public int getPos() {
        return Locus.getPos(this.getID());
    }

    public void setVariants(List<Variant> lv) {
        // just making this more concrete with a call to setFeatures
        super.setFeatures(lv);
    }

    /**
     * The query for a positional feature is location based, with a window based on an allowable offset and the variant length
     * @param v
     * @return
     */
    public DBObject variantToQuery(Variant v) {
        // The window reaches back LOCUSMATCHWINDOW bases, clamped at 0, and forward to the variant
        // end. Pos 100, window 10 and end 105 query positions 90 to 105 inclusive.
        int windowLowerBound = v.getPos()-Config.getInt(Config.LOCUSMATCHWINDOW);
        if(windowLowerBound<0) {windowLowerBound = 0;}
        int windowUpperBound = v.getEndPos();

        return regionToQuery(v.getChromosome(),windowLowerBound, windowUpperBound);
    }

    /**
     * A query inputing it's own region
     * @return
     */
    public DBObject regionToQuery(String chr, int startPos, int endPos) {
        DBObject query = new BasicDBObject();
        // The chromosome goes through the same conversion as when stored, so "chr7" queries the
        // number 7.
        Locus.setChr(query, "_id."+Locus.CHR, chr);
        DBObject rangeQuery = new BasicDBObject("$gte", startPos);
        rangeQuery.put("$lte", endPos);
        query.put("_id."+Locus.POS, rangeQuery );
        return query;
    }

    /**
     * Always a hit; the region queried is derived from the sample variant
     * @param sampleVariant
     * @return
     */
    public boolean isHit(Variant sampleVariant) {
        //the features loaded from the db are already filtered by getFeatures to only provide those features overlapping with the input variant's position
        return true;
    }

    /**
     * Filters the features down to only the specific positions traversed by the sample variant
     * @return
     */
    public LocusAnnotation filterFeatures(Variant sampleVariant, Annotation.HitType hitType) {
        LocusAnnotation newLA = null;
        DBObject feat = (DBObject) this.getFeatures().get(0);   //logic requires there is only one set of scores relating to one locus region

        if (feat == null ){  //null if scores feature not found
            return null;
        }

        // Scores are a comma-separated string whose first entry belongs to this annotation's own
        // position. Annotation pos 100 with "0.1,0.2,0.3" and a variant spanning 101 to 103 gives
        // [0.2, 0.3, NaN].
        String[] annotScores = feat.get(LocusAnnotation.SCORES_KEY).toString().split(",");
        List<Double> variantScores = new ArrayList<Double>();
        for(int i=sampleVariant.getPos();i<=sampleVariant.getEndPos();i++){
            int index = i-this.getPos();
            if(index<0 || annotScores.length<=index){
                variantScores.add(Double.NaN); //if location is outside of the region we have annotation for add a NaN score
            }
            else {
                double temp = Double.parseDouble(annotScores[index]);
                variantScores.add(temp);
            }
        }

        //add the resulting trimmed list to new LocusAnnotation instance
        if(!variantScores.isEmpty()) {
            newLA = new LocusAnnotation();
            DBObject newFeature = new BasicDBObject();
            newFeature.put("h", HitType.locus.toString());
            newFeature.put(LocusAnnotation.SCORES_KEY, variantScores);
            newLA.addFeature(newFeature);
        }

        // Null when the variant's end is before its start, since then no positions are scored.
        return newLA;
    }

    /**
     * Returns a single annotation for the region, filling in any NaNs within the family member list first with available scores
     * @param annotations
     * @return
     */
    public Annotation coalesceFeatures(List<Annotation> annotations) {
        List<Double> combinedScores = new ArrayList<Double>();

        //iterate over the features to find ones that populate scores that the other has NaN or not provided at all
        for(Annotation a : annotations ) {
            // Earlier annotations take precedence: a later one only fills NaN slots or extends the
            // list. [NaN, 1.0] then [2.0, 3.0, 4.0] gives [2.0, 1.0, 4.0]. An empty input list
            // yields an empty score list.
            List<Double> scores = (List<Double>)((DBObject) a.getFeatures().get(0)).get(LocusAnnotation.SCORES_KEY);
            for(int i=0; i<scores.size();i++){
                if(i>=combinedScores.size()){
                    combinedScores.add(scores.get(i));
                }
                else if(combinedScores.get(i).isNaN()){
                    combinedScores.set(i,scores.get(i));
                }
            }
        }

        //add the resulting combinedScores list to new LocusAnnotation instance
        LocusAnnotation newLA = new LocusAnnotation();
        DBObject newFeature = new BasicDBObject();
        newFeature.put("h", HitType.locus.toString());
        newFeature.put(LocusAnnotation.SCORES_KEY, combinedScores);
        newLA.addFeature(newFeature);
        return newLA;
    }


}
