/*
 * Builds a list of audit-trail rows for a variome from its stored audit history. getVariomeHistory
 * creates an empty list and hands it to printAuditLog, which walks the variome's audit iterator
 * and passes each entry to printAuditObject. printAuditObject looks up the specimen name and picks
 * a helper by operation type; each helper appends rows through setAuditTrail. specimenDAOR must be
 * set before any entry that carries a sample ID is processed, and two banner lines are printed to
 * standard output on every call.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api.impl;

import com.taldetec.ngs.dataaccess.audit.ContainerAuditTrail;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.dataaccess.ver.spring.api.VariomeAuditDAO;
import com.taldetec.ngs.decisionsupport.AuditObject;
import com.taldetec.ngs.decisionsupport.AuditObjectIterator;
import com.taldetec.ngs.decisionsupport.AuditUtil;
import com.taldetec.ngs.decisionsupport.Variome;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VariomeAuditImpl extends GenericDAOImpl implements VariomeAuditDAO{
	
	private static final String DEL_AUDIT_FLAG = "DEL";
	private static final String ADD_AUDIT_FLAG = "ADD";
	private static final String MOD_AUDIT_FLAG = "MOD";
	private static final String LOCUS_COLUMN_NAME = "locus";
	
	/**
	 * Injected through the setter below and used only to turn a sample ID into a specimen name.
	 */
	private SpecimenDAO specimenDAOR;
	
	public void setSpecimenDAOR(SpecimenDAO specimenDAOR) {
		this.specimenDAOR = specimenDAOR;
	}


	/**
	 * Returns an empty list when the variome is null or has no audit iterator; otherwise rows
	 * follow iterator order, with possibly several rows per entry.
	 */
	@Override
	public List<ContainerAuditTrail> getVariomeHistory(Variome variome) throws GRDatabaseException, GREntityNotFoundException, Exception {
		List<ContainerAuditTrail> variomeAuditTrails = new ArrayList<ContainerAuditTrail>();
		printAuditLog(variome,variomeAuditTrails);
		return variomeAuditTrails;
	}

	/**
	 * The banner lines are printed even when nothing is appended.
	 */
	private void printAuditLog(Variome variome,List<ContainerAuditTrail> variomeAuditTrails) throws GRDatabaseException, GREntityNotFoundException, Exception{
		System.out.println("<======= Print Variome Audit Log =====>");
		if(variome != null){
		AuditObjectIterator iterator = variome.getAuditIterator();
			if(iterator != null){
			   while (iterator.hasNext()){
				AuditObject auditObj = iterator.next();
				printAuditObject(variome,auditObj,variomeAuditTrails);
			   }
		    }
		}
		System.out.println("********************");
	}
	
	/**
	 * The operation checks are separate ifs, not an else chain. An UPDATE always yields at least
	 * two rows, one for classification and one for the comment; other operations yield at most
	 * one, and only when the variant is present.
	 */
	private void printAuditObject(Variome variome,AuditObject auditObj,List<ContainerAuditTrail> variomeAuditTrails) throws GRDatabaseException, GREntityNotFoundException, Exception{
		if(variome != null && auditObj != null){
		   DBObject variant = auditObj.getVariant();
		   String temp = auditObj.getVariome();
		   // The specimen comes from the variome string stored on the audit entry, not from the
		   // variome argument.
		   Variome variome2 = Variome.getVariome(temp);
		   String specimenId = "";
		   if(variome2.getSampleID() != null){
			  specimenId = variome2.getSampleID();
			  // Drops the first character of the sample ID, so "S123" becomes "123". A
			  // one-character ID becomes empty, which skips the lookup below.
			  specimenId = specimenId.substring(1, specimenId.length());
		   }
		   String specimenName = "";
		   
		   
		   // The lookup runs only for a non-empty ID; otherwise the specimen name stays "".
		   if(specimenId.isEmpty() == false)
		       specimenName = specimenDAOR.getSpecimenById(specimenId).getName();
		   
		   if(auditObj.getOp() == AuditUtil.Ops.INSERT){
			   addLocusNameAudit(variant,auditObj,variomeAuditTrails,specimenName);
		   }
		   if(auditObj.getOp() == AuditUtil.Ops.UPDATE) {
			  String locusName = "";
			  // Locus is formatted as "Chr" + c + ":" + p, e.g. c=7 and p=1000 give "Chr7:1000".
			  // With no variant the locus stays "" but both update rows are still written.
			  if(variant != null)
				locusName = "Chr"+variant.get("c")+":"+variant.get("p");
			  addModClassificatioAudit(locusName,variant,auditObj,variomeAuditTrails,specimenName);
			  addModUserCommentAudit(locusName,variant,auditObj,variomeAuditTrails,specimenName);
		   }
		   if(auditObj.getOp() == AuditUtil.Ops.DELETE) {
			   delLocusNameAudit(variant,auditObj,variomeAuditTrails,specimenName);
		   }
		   
		   if(auditObj.getOp() == AuditUtil.Ops.RESTORE) {
			   unhideLocusNameAudit(variant,auditObj,variomeAuditTrails,specimenName);
		   }
		   
		}
	}
	
	/**
	 * An INSERT becomes one ADD row on the locus column, holding the locus name as new value with
	 * no old value. Nothing is added when the variant is null.
	 */
	private void addLocusNameAudit(DBObject variant,AuditObject auditObj,List<ContainerAuditTrail> variomeAuditTrails,String specimenName){
		if(variant != null) {
		   String locusName = "Chr"+variant.get("c")+":"+variant.get("p");
		   setAuditTrail(new Date(auditObj.getTimestamp().longValue()),ADD_AUDIT_FLAG,null,LOCUS_COLUMN_NAME,locusName,null,specimenName,locusName,variomeAuditTrails);
		}
	}
	
	/**
	 * Same as the insert row but flagged DEL, with the locus as new value and a null old value.
	 */
	private void delLocusNameAudit(DBObject variant,AuditObject auditObj,List<ContainerAuditTrail> variomeAuditTrails,String specimenName) {
		if(variant != null) {
		   String locusName = "Chr"+variant.get("c")+":"+variant.get("p");
		   setAuditTrail(new Date(auditObj.getTimestamp().longValue()),DEL_AUDIT_FLAG,null,LOCUS_COLUMN_NAME,locusName,null,specimenName,locusName,variomeAuditTrails);
		}
	}
	
	/**
	 * A RESTORE is recorded with the MOD flag on the locus column, not a separate flag.
	 */
	private void unhideLocusNameAudit(DBObject variant,AuditObject auditObj,List<ContainerAuditTrail> variomeAuditTrails,String specimenName) {
		if(variant != null) {
		   String locusName = "Chr"+variant.get("c")+":"+variant.get("p");
		   setAuditTrail(new Date(auditObj.getTimestamp().longValue()),MOD_AUDIT_FLAG,null,LOCUS_COLUMN_NAME,locusName,null,specimenName,locusName,variomeAuditTrails);
		}
	}
	
	/**
	 * Reads "clsf" from the before and after deltas; either side may stay null if the delta or key
	 * is missing. The MOD row is written unconditionally, even when both values are null.
	 */
	private void addModClassificatioAudit(String locusName,DBObject variant,AuditObject auditObj,List<ContainerAuditTrail> variomeAuditTrails,String specimenName){
		String oldClassificationValue = null;
		
		if(auditObj.getBeforeDelta() != null && auditObj.getBeforeDelta().toMap().get("clsf") != null) {
		   oldClassificationValue = auditObj.getBeforeDelta().toMap().get("clsf").toString();
		}
		
		
		String newClassificationValue = null;
		if(auditObj.getAfterDelta() != null && auditObj.getAfterDelta().toMap().get("clsf") != null) {
		   newClassificationValue = auditObj.getAfterDelta().toMap().get("clsf").toString();
		}
		
		// When the old value trims to "unknown" in any case, an extra ADD row holding that old
		// value precedes the MOD row, so this update yields three rows in total.
		if(oldClassificationValue != null && oldClassificationValue.trim().equalsIgnoreCase("unknown")) {
		   setAuditTrail(new Date(auditObj.getTimestamp().longValue()),ADD_AUDIT_FLAG,null,"clsf",oldClassificationValue,null,specimenName,locusName,variomeAuditTrails);
		}
		
		setAuditTrail(new Date(auditObj.getTimestamp().longValue()),MOD_AUDIT_FLAG,null,"clsf",newClassificationValue,oldClassificationValue,specimenName,locusName,variomeAuditTrails);
	}
	
	/**
	 * Both sides are reduced by getUserCommentArray before comparison, so a present but
	 * unparseable value becomes "" rather than null.
	 */
	private void addModUserCommentAudit(String locusName,DBObject variant,AuditObject auditObj,List<ContainerAuditTrail> variomeAuditTrails,String specimenName) {
		String oldUserCommentValue = null;
		
		if(auditObj.getBeforeDelta() != null && auditObj.getBeforeDelta().toMap().get("cmt") != null) {
		     oldUserCommentValue = auditObj.getBeforeDelta().toMap().get("cmt").toString();
		     oldUserCommentValue = getUserCommentArray(oldUserCommentValue);
	    }
		
		String newUserCommentValue = null;
		if(auditObj.getAfterDelta() != null && auditObj.getAfterDelta().toMap().get("cmt") != null) {
		     newUserCommentValue = auditObj.getAfterDelta().toMap().get("cmt").toString();
		     newUserCommentValue = getUserCommentArray(newUserCommentValue);
	    }
		
		// ADD only when the old parsed value is empty (not null) and the new one is non-empty.
		// Every other combination, including both null, becomes MOD.
		if(oldUserCommentValue != null && oldUserCommentValue.isEmpty() && newUserCommentValue != null && !newUserCommentValue.isEmpty()){
		     setAuditTrail(new Date(auditObj.getTimestamp().longValue()),ADD_AUDIT_FLAG,null,"cmt",newUserCommentValue,null,specimenName,locusName,variomeAuditTrails);
		}else{
			 setAuditTrail(new Date(auditObj.getTimestamp().longValue()),MOD_AUDIT_FLAG,null,"cmt",newUserCommentValue,oldUserCommentValue,specimenName,locusName,variomeAuditTrails);
		}
	}
	
	// Entries are '%'-separated; the comment text is the third part.
	private String getUserCommentArray(String comment) {
		// Returns "" for null input or when no entry has at least three parts.
		String userComment = "";
		if(comment!=null) {
		   // The separator is the literal quote-space-comma-space-quote between entries. For
		   // ["a%b%hi" , "c%d%yo"] the pieces are ["a%b%hi and c%d%yo"]; their third parts hi and
		   // yo"] lose quotes and ']' and give "hi,yo".
		   String[] commentArray1 =  comment.split("\" , \"");
		   if(commentArray1.length>=1) {
		   for(int i=0;i<commentArray1.length;i++) {
				String[] commentArray = commentArray1[i].split("%");
				if(commentArray.length > 2){
				   String comments = commentArray[2].replaceAll("\"", "").replaceAll("]", "");
				   userComment = userComment + comments+",";
				}
		   }
		   // Strips the trailing comma added after the last kept entry.
		   if(!userComment.isEmpty()) {
			   	userComment = userComment.substring(0,userComment.length()-1);
		   }
		   }
		}
	    return userComment;
	}
	
	/**
	 * Builds one row and appends it to the caller's list. Every caller in this class passes null
	 * details.
	 */
	private void setAuditTrail(Date revisionDate,String revisionType,String detailString,String columnName,String newValue,String oldValue,String specimenName, String locusName,List<ContainerAuditTrail> variomeAuditTrails) {
		ContainerAuditTrail containerAuditTrail = new ContainerAuditTrail();
		containerAuditTrail.setRevisionDate(revisionDate);
		containerAuditTrail.setRevisionType(revisionType);
		containerAuditTrail.setDetails(detailString);
		containerAuditTrail.setOldValue(oldValue);
		containerAuditTrail.setNewValue(newValue);
		containerAuditTrail.setColumnName(columnName);
		containerAuditTrail.setSpecimenName(specimenName);
		containerAuditTrail.setLocusName(locusName);
		variomeAuditTrails.add(containerAuditTrail);
	}

}
