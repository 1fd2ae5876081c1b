/*
 * Indexes an AnalysisSpecimenPK for Hibernate Search by writing two Lucene values under one field
 * name: one joins the analysis id, name and status, and the other holds the specimen id. Indexing
 * calls set. objectToString gives the key as one line of text. get builds an empty key without
 * reading the document.
 */
package com.taldetec.ngs.ver.entities.keys;

import com.taldetec.ngs.ver.entities.Analysis;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.hibernate.search.bridge.LuceneOptions;
import org.hibernate.search.bridge.TwoWayFieldBridge;

public class AnalysisSpecimanPKBridge implements TwoWayFieldBridge {
	
	   @Override
	    public void set(String fieldName, Object obj, Document doc, LuceneOptions luceneOption) {
		   AnalysisSpecimenPK anlaysisSpecimanPK = (AnalysisSpecimenPK) obj;
			 // The key must carry an analysis, because a null one fails at the getId call below.
			 Analysis analysis = anlaysisSpecimanPK.getAnalysis();
			//analysis id
			String analysisId = analysis.getId() == null ? null : analysis.getId().toString();
	      	if (analysisId == null)
	      		analysisId = "";
	      	//name
	      	String analysisName = analysis.getName() == null ? null : analysis.getName().toString();
	      	if (analysisName == null)
	      		analysisName = "";
	      	//status
	      	String analysisStatus = analysis.getStatus();
	      	if (analysisStatus == null)
	      		analysisStatus = "";
	      	// Null parts become empty text but the separators stay, so id 7, name "A" and no
	      	// status give "7 A ".
	      	String analysisField = analysisId +" " + analysisName +" "+ analysisStatus;
	      	
	      	Field analysiFields = new Field(fieldName, analysisField, luceneOption.getStore(), luceneOption.getIndex(),
	                    luceneOption.getTermVector());
	      	analysiFields.setBoost(luceneOption.getBoost());
	      	doc.add(analysiFields);
	      	
	      //specimenId
	      	String specimenId = anlaysisSpecimanPK.getSpecimenId();
	      	if (specimenId == null)
	      		specimenId = "";
	      	String specimenField = specimenId;
	      	
	      	// A second Field with the same name gives the document two values for fieldName
	      	// instead of replacing the first, and both use the passed store, index, term-vector
	      	// and boost settings.
	      	Field specimenFields = new Field(fieldName, specimenField, luceneOption.getStore(), luceneOption.getIndex(),
	                    luceneOption.getTermVector());
	      	specimenFields.setBoost(luceneOption.getBoost());
	      	doc.add(specimenFields);
	      	
	        return;
	    }

	    @Override
	    public Object get(String fieldName, Document doc) {
	    	//don't need this
	    	AnalysisSpecimenPK anlaysisSpecimanPK = new AnalysisSpecimenPK();
	    	anlaysisSpecimanPK.setAnalysis(new Analysis());
	    	anlaysisSpecimanPK.setSpecimenId(new String());
	    	return anlaysisSpecimanPK;
	    }

	    @Override
	    public String objectToString(Object obj) {
	        AnalysisSpecimenPK anlaysisSpecimanPK = (AnalysisSpecimenPK) obj;
	      	
	      StringBuilder sb = new StringBuilder();
	      // Unlike set, nulls are not replaced here: StringBuilder appends them as "null", and a
	      // fourth space joins the specimen id to the analysis parts.
	      sb.append(anlaysisSpecimanPK.getAnalysis().getId()).append(" ").
	      	append(anlaysisSpecimanPK.getAnalysis().getName()).append(" ").
	      	append(anlaysisSpecimanPK.getAnalysis().getStatus()).append(" ").
	      	append(anlaysisSpecimanPK.getSpecimenId());
	      
	        return sb.toString();
	    }
}
