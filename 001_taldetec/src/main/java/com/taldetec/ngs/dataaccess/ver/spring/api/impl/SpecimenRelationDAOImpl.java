/*
 * Reads SpecimenRelation rows through Hibernate Criteria on the current session, always filtered
 * by container id. Single-result lookups use DataAccessUtils.uniqueResult, and failures inside the
 * query are wrapped in GRDatabaseException. Each method reports an empty result in its own way: by
 * throwing GREntityNotFoundException, by returning null, or by returning the first of several
 * rows. Callers must handle the exception or null that matches the method they call.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO;
import com.taldetec.ngs.ver.entities.SpecimenRelation;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.support.DataAccessUtils;

public class SpecimenRelationDAOImpl extends GenericDAOImpl implements SpecimenRelationDAO {

    private static final long serialVersionUID = 1L;

    /**
     * @see com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO#getRelationById(java.lang.String)
     */
    @Override
    public SpecimenRelation getRelationById(String specimenRelationId) throws GRDatabaseException, GREntityNotFoundException {
        // Delegates to the inherited getById; the id is not validated here.
        return getById(SpecimenRelation.class, specimenRelationId);
    }

    /**
     * @see com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO#getMendelianRelationByContainerId(java.lang.String)
     */
    @Override
    public SpecimenRelation getMendelianRelationByContainerId(String containerId) throws GRDatabaseException, GREntityNotFoundException {
        SpecimenRelation spRel = null;
        try {
            Criteria crit = this.getCurrentSession().createCriteria(SpecimenRelation.class);
            crit.add(Restrictions.eq("container.id", containerId));
            // The relation with no parent is the container's root relation.
            crit.add(Restrictions.isNull("parentSpecimenRelation"));
            // uniqueResult gives null for an empty list and throws when more than one row comes
            // back. The catch below turns that, and any query error, into GRDatabaseException.
            spRel = (SpecimenRelation) DataAccessUtils.uniqueResult(crit.list());
        } catch (Exception e) {
            throw new GRDatabaseException(e);
        }

        // Only an empty result reaches this check, so "no row" is reported as not-found,
        // separately from database errors.
        if (spRel == null) {
            throw new GREntityNotFoundException("No relation found for given containerId : " + containerId);
        }

        return spRel;
    }

    /**
     * @see com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO#getSimpleRelationByContainerId(java.lang.String)
     */
    @SuppressWarnings("unchecked")
    @Override
    public Set<SpecimenRelation> getSimpleRelationByContainerId(String containerId) throws GRDatabaseException {

        Criteria crit = this.getCurrentSession().createCriteria(SpecimenRelation.class);
        crit.add(Restrictions.eq("container.id", containerId));
        List<SpecimenRelation> spRelLI = crit.list();

        // Returns null rather than an empty set when nothing matches. LinkedHashSet keeps the
        // query's order and drops entries that are equal.
        Set<SpecimenRelation> sprSet = null;
        if (spRelLI != null && !spRelLI.isEmpty()) {
            sprSet = new LinkedHashSet<SpecimenRelation>(spRelLI);
        }
        return sprSet;
    }

    /**
     * @see com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO#getSampleRelationByContainerSpecimenId(java.lang.String, java.lang.String)
     */
    @SuppressWarnings("unchecked")
    @Override
    public SpecimenRelation getSampleRelationByContainerSpecimenId(String containerId, String sampleId) throws GRDatabaseException, GREntityNotFoundException {
        Criteria crit = this.getCurrentSession().createCriteria(SpecimenRelation.class);
        crit.add(Restrictions.eq("container.id", containerId));
        crit.add(Restrictions.eq("specimenId", sampleId));
        List<SpecimenRelation> spRelLI = crit.list();

        // When several rows match, the first is returned. The query sets no order, so which row
        // that is depends on the database.
        if (spRelLI != null && !spRelLI.isEmpty()) {
            return spRelLI.get(0);
        } else {
            // Thrown without a message, unlike getMendelianRelationByContainerId.
            throw new GREntityNotFoundException();
        }

    }

    /**
     * @see com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO#getRelationship(java.lang.String, java.lang.String)
     */
    @Override
    public String getRelationship(String containerId, String specimenId) throws GRDatabaseException {
        SpecimenRelation spRel = null;

        try {
            Criteria crit = this.getCurrentSession().createCriteria(SpecimenRelation.class);
            crit.add(Restrictions.eq("container.id", containerId));
            crit.add(Restrictions.eq("specimenId", specimenId));
            // More than one row for the pair throws inside the try and becomes a
            // GRDatabaseException.
            spRel = (SpecimenRelation) DataAccessUtils.uniqueResult(crit.list());
        } catch (Exception e) {
            throw new GRDatabaseException(e);
        }

        // Null means either that no relation exists or that the stored relation type is null.
        return (spRel != null) ? spRel.getRelationType() : null;
    }
}
