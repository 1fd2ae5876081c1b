/*
 * Lists and counts VariantAnalysisSpecimen rows that a given user may see. Visibility is limited
 * to folders from the injected FolderDAO (narrowed to a collab space when one is given) and to
 * archive status NONE or RESTORED. A user whose only role among the three checked is medical
 * geneticist is further limited to rows where they are the primary or secondary report user. The
 * list and count methods build the same criteria in one of two ways. When both specimenIds and
 * variomeList are null the criteria are built inline; otherwise the private builder adds sample-id
 * and sample/analysis-pair filters. The inherited getList or getCount then runs the criteria with
 * the caller's property map.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.FolderDAO;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.dataaccess.ver.spring.api.VariantAnalysisSpecimenDAO;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.Role;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.ver.entities.VariantAnalysisSpecimen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class VariantAnalysisSpecimenDAOImpl  extends GenericDAOImpl implements VariantAnalysisSpecimenDAO {

    private static final long serialVersionUID = -1034321470783187820L;

    /**
     * Supplied through the setter. It stays null until then, and both criteria paths call it.
     */
    private FolderDAO folderDAOR = null;

    public void setFolderDAOR(FolderDAO folderDAOR) {
        this.folderDAOR = folderDAOR;
    }

    @Override
    public VariantAnalysisSpecimen getVarientAnalysisSpecimenById(String analysisId, String containerId, String sampleId)
        throws GREntityNotFoundException, GRDatabaseException {
        Validate.notNull(analysisId,   "analysisId can not be null");
        Validate.notNull(containerId,  "containerId can not be null");
        Validate.notNull(sampleId,     "sampleId can not be null");

        // Uses named parameters, so the three ids are bound by name rather than placed into the
        // query text.
        String queryString = "from VarientAnalysisSpecimen where analysisId = :analysisId" +
                            " and containerId = :containerId" +
                            " and sampleId = :sampleId";

        String[] paramNames = new String[] {"analysisId", "containerId", "sampleId" };
        Object[] values = new Object[] {analysisId, containerId, sampleId };
        return (VariantAnalysisSpecimen) findUniqueByNamedParam(queryString, paramNames, values);
    }

    @Override
    public VariantAnalysisSpecimen getVarientAnalysisSpecimenById(String id)
        throws GREntityNotFoundException, GRDatabaseException {
        Validate.notNull(id, "id can not be null");
        return getById(VariantAnalysisSpecimen.class, id);
    }

    @Override
    public List<VariantAnalysisSpecimen> getVarientAnalysisSpecimen(Map<String, Object> params,
                                                   String userId) throws GRDatabaseException {
         // userId is checked for null but does not filter the query; only params restrict the
         // result.
         Validate.notNull(userId, "User id can not be null");
        return getList(VariantAnalysisSpecimen.class, params);
    }

    @Override
    public List<VariantAnalysisSpecimen> getVarientAnalysisSpecimenForSpecimenIds(Map<String, Object> params,
                                                   Set<String> specimenIds, List<Variome> variomeList, String userId,String... collabId)
            throws GRDatabaseException, GREntityNotFoundException {

        Validate.notNull(userId, "User id can not be null");
        Criterion[] criterions2 = null;
        List<Criterion> critons = new ArrayList<Criterion>();


        // The inline path runs only when both inputs are null. A non-null but empty set or list
        // goes to the builder.
        if (specimenIds==null && variomeList ==null) {

            User user = getById(User.class, userId);

            Set<Folder> folders = null;

            // Only the first varargs element counts. A missing, empty or null-first collabId means
            // all folders the user can access.
            if(collabId !=null && collabId.length > 0 && collabId[0] !=null ){
                folders = folderDAOR.getCollabspaceAccessibleFoldersForUser(user, collabId[0]);
            }else {
                folders = folderDAOR.getAccessibleFoldersForUser(user);
            }

            Set<String> folderIds = new HashSet<String>();
            if (folders != null && !folders.isEmpty()) {
                for (Folder folder : folders){
                    folderIds.add(folder.getId());
                }
            }

            // Keeps only rows that were never archived or were restored.
            Criterion archievalCriterion = Restrictions.or(Restrictions.eq("archivedStatus", Constants.SampleStatus.NONE.toString()), Restrictions.eq("archivedStatus", Constants.SampleStatus.RESTORED.toString()));
            critons.add(archievalCriterion);

            if(folderIds != null && !folderIds.isEmpty()){
                Criterion criterion = Restrictions.in("folderId", folderIds);
                critons.add(criterion);
            }else{
                // A user with no accessible folders gets an empty list without a query being run.
                return new ArrayList<VariantAnalysisSpecimen>();
            }

            // Adds the report-user restriction only for users classified by isMGOnlyUser.
            if(isMGOnlyUser(user)){
                Criterion criton = Restrictions.or(Restrictions.eq("primeryReportRoleUser", userId), Restrictions.eq("secondaryReportRoleUser", userId));
                critons.add(criton);
            }
            criterions2 = critons.toArray(new Criterion[critons.size()]);


        }else{
            // With a collab id, the accessible folders are limited to that collab space.

            if(collabId !=null && collabId.length > 0 && collabId[0] !=null ){
                criterions2 = getVarientAnalysisSpecimenForSpecimenIdsCriteia(specimenIds, variomeList, userId,collabId[0]);
            }else {
                criterions2 = getVarientAnalysisSpecimenForSpecimenIdsCriteia(specimenIds, variomeList, userId);
            }
        }

        if (criterions2 == null) {
            return getList(VariantAnalysisSpecimen.class, params);
        }

        return getList(VariantAnalysisSpecimen.class, params, criterions2);
    }

	/**
	 * Criteria are ANDed in this order: folder access, sample ids, report user, variome pairs,
	 * archive status. Because the folder or 1=0 criterion and the archive criterion are always
	 * added, the returned array is never null or empty.
	 */
	private Criterion[] getVarientAnalysisSpecimenForSpecimenIdsCriteia(Set<String> specimenIds, List<Variome> variomeList, String userId,String... collabId)
			throws GRDatabaseException, GREntityNotFoundException {
		
		List<Criterion> critons = new ArrayList<Criterion>();
		Criterion[] criterions2 = null;
		  User user = getById(User.class, userId);
          
		  boolean isMgOnly = isMGOnlyUser(user);
		  
		  Set<Folder> folders = null;
		  if(collabId !=null && collabId.length > 0 && collabId[0] !=null ){
	          folders = folderDAOR.getCollabspaceAccessibleFoldersForUser(user, collabId[0]);
	      }else {
	          folders = folderDAOR.getAccessibleFoldersForUser(user);
	      }
		  
		  Set<String> folderIds = new HashSet<String>();
	      if (folders != null && !folders.isEmpty()) {
	          for (Folder folder : folders){
	              folderIds.add(folder.getId());
	          }

	      }
	      if(folderIds != null && !folderIds.isEmpty()){
	    	  Criterion criton = Restrictions.in("folderId", folderIds);
	    	  critons.add(criton);
	      }else{
	    	  // With no accessible folders this forces zero rows but still runs the query, unlike
	    	  // the inline path's early return.
	    	  critons.add(Restrictions.sqlRestriction("1=0"));
	      }
	      
		  // A null or empty set adds no sample-id filter at all rather than matching nothing.
		  if(specimenIds != null && !specimenIds.isEmpty()){
			  
			  Criterion criton = Restrictions.in("sampleId", specimenIds);
			  critons.add(criton);
		  }
		  
		  if(isMgOnly){
			  Criterion criton = Restrictions.or(Restrictions.eq("primeryReportRoleUser", userId), Restrictions.eq("secondaryReportRoleUser", userId));
              critons.add(criton);	
		  }
		  
		  // Each variome with a sample id becomes (sampleId = s AND analysisId = a), and all such
		  // pairs are ORed. For example, (S1, A1) and (S2, A2) give (sampleId=S1 and
		  // analysisId=A1) or (sampleId=S2 and analysisId=A2). This is ANDed with any sampleId IN
		  // filter above.
		  if(variomeList != null && !variomeList.isEmpty()){
			  
			  List<Criterion> criterion = new ArrayList<Criterion> ();
			  for (Variome variome : variomeList) {
				  
				  final String sampleId = variome.getSampleID();
				  
			    	// Variomes with a null or blank sample id are skipped, so they widen nothing.
			    	if(sampleId !=null && !sampleId.trim().isEmpty()){
			    		Criterion lhs = Restrictions.eq("sampleId", sampleId);
			    		Criterion rhs = Restrictions.eq("analysisId", variome.getAnalysisID());
			    		Criterion criton = Restrictions.and(lhs,rhs);
			    		criterion.add(criton);
			    	}
			}
			  Criterion[] c = criterion.toArray(new Criterion[criterion.size()]);
			  critons.add(Restrictions.or(c));
		   }
		  Criterion archievalCriterion = Restrictions.or(Restrictions.eq("archivedStatus", Constants.SampleStatus.NONE.toString()), Restrictions.eq("archivedStatus", Constants.SampleStatus.RESTORED.toString()));
          critons.add(archievalCriterion);
		  
		  if(critons != null && !critons.isEmpty()){
			  criterions2 = new Criterion[critons.size()];
		    	criterions2 = critons.toArray(criterions2);
		  }
		return criterions2;
	}

    /**
     * Returns true only when the roles include MEDICAL GENETICIST and neither LAB DIRECTOR nor LAB
     * TECHNICIAN. Any other role is ignored, and a null or empty role set gives false. For
     * example, {MEDICAL GENETICIST, VIEWER} gives true, and {MEDICAL GENETICIST, LAB DIRECTOR}
     * gives false. Names are compared exactly with equals.
     */
    private boolean isMGOnlyUser(User user) {
        Set<Role> roleSet = user.getRoleSet();
        boolean isMgOnly = false;
        boolean isMgRole = false;
        boolean isLdRole = false;
        boolean isLTRole = false;
        if(roleSet != null && !roleSet.isEmpty()){
              for(Role role   : roleSet){
                  if(role.getRoleName().equals("MEDICAL GENETICIST")){
                        isMgRole = true;
                        continue;
                  }else if(role.getRoleName().equals("LAB DIRECTOR")){
                        isLdRole = true;
                        continue;
                  }else if(role.getRoleName().equals("LAB TECHNICIAN")){
                        isLTRole = true;
                  }
              }
              if(isMgRole && !isLdRole && !isLTRole){
                    isMgOnly = true;
              }
        }
        return isMgOnly;
    }

    @Override
    public int getVarientAnalysisSpecimenCount(Map<String, Object> params,
                                                   String userId) throws GRDatabaseException {
        Validate.notNull(userId, "User id can not be null");
        // As in getVarientAnalysisSpecimen, userId is only checked for null; the count depends on
        // params alone.
        return getCount(VariantAnalysisSpecimen.class, params);
    }

    @Override
    public int getVarientAnalysisSpecimenForSpecimenIdsCount(Map<String, Object> params, Set<String> specimenIds,
                                                                            List<Variome> variomeList, String userId, String... collabId)
            throws GRDatabaseException, GREntityNotFoundException {
       
    	Validate.notNull(userId, "User id can not be null");
        Criterion[] criterions2 = null;
        List<Criterion> critons = new ArrayList<Criterion>();

        // Mirrors getVarientAnalysisSpecimenForSpecimenIds step for step, so a count matches the
        // size of the list that method returns for the same arguments.
        if (specimenIds==null && variomeList ==null) {

            User user = getById(User.class, userId);

            Set<Folder> folders = null;

            if(collabId !=null && collabId.length > 0 && collabId[0] !=null ){
                folders = folderDAOR.getCollabspaceAccessibleFoldersForUser(user, collabId[0]);
            }else {
                folders = folderDAOR.getAccessibleFoldersForUser(user);
            }
            Set<String> folderIds = new HashSet<String>();
            if (folders != null && !folders.isEmpty()) {
                for (Folder folder : folders){
                    folderIds.add(folder.getId());
                }

            }
            
            Criterion archievalCriterion = Restrictions.or(Restrictions.eq("archivedStatus", Constants.SampleStatus.NONE.toString()), Restrictions.eq("archivedStatus", Constants.SampleStatus.RESTORED.toString()));
            critons.add(archievalCriterion);
            
            if(folderIds != null && !folderIds.isEmpty()){
                Criterion criterion = Restrictions.in("folderId", folderIds);
                critons.add(criterion);
            }else{
                // No accessible folders means a count of zero, returned without a query.
                return 0;
            }

            if(isMGOnlyUser(user)){
                Criterion criton = Restrictions.or(Restrictions.eq("primeryReportRoleUser", userId), Restrictions.eq("secondaryReportRoleUser", userId));
                critons.add(criton);
            }
            criterions2 = critons.toArray(new Criterion[critons.size()]);

        }else{
            // With a collab id, the accessible folders are limited to that collab space.

            if(collabId !=null && collabId.length > 0 && collabId[0] !=null ){
                // Uses the same builder as the list method, so both apply the same folder, sample,
                // variome, role and archive filters.
                criterions2 = getVarientAnalysisSpecimenForSpecimenIdsCriteia(specimenIds, variomeList, userId,collabId[0]);
            }else {
                criterions2 = getVarientAnalysisSpecimenForSpecimenIdsCriteia(specimenIds, variomeList, userId);
            }
        }

        if (criterions2 == null) {
            return getCount(VariantAnalysisSpecimen.class, params);
        }

        return getCount(VariantAnalysisSpecimen.class, params, criterions2);
    }
}
