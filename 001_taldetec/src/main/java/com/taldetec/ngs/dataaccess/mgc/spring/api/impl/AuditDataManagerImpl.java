/*
 * Reads Hibernate Envers audit history for entities of type T through the current Hibernate
 * session, whose factory must be set first with setSessionFactory. Each query method gets an
 * AuditReader for that session, either directly or through getHistory. It adds id, actor or
 * property equality criteria and optional paging, then logs any failure inside its try block and
 * rethrows it as GRAuditException. The getEntityHistory overloads all go through getHistory, which
 * returns raw Envers rows of entity, revision entity and revision type. Those rows become
 * AuditData objects, keyed by revision number in generateHistoryMap or by row position in the two
 * user-only overloads.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api.impl;

import com.taldetec.ngs.dataaccess.audit.AuditData;
import com.taldetec.ngs.dataaccess.audit.GRRevEntity;
import com.taldetec.ngs.dataaccess.exception.GRAuditException;
import com.taldetec.ngs.dataaccess.ver.spring.api.AuditDataManager;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.dataaccess.util.EntityUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.ant.util.CollectionUtils;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.envers.AuditReader;
import org.hibernate.envers.AuditReaderFactory;
import org.hibernate.envers.query.AuditEntity;
import org.hibernate.envers.query.AuditQuery;
import org.hibernate.envers.query.criteria.AuditCriterion;

public class AuditDataManagerImpl<T> extends GenericDAOImpl implements AuditDataManager<T> {

    /**
     * The log category is the interface AuditDataManager, so messages from this implementation
     * appear under that name.
     */
    private static Log LOGGER = LogFactory.getLog(AuditDataManager.class);

    /**
     * Null until setSessionFactory runs; a query made before that fails with NullPointerException
     * inside its try block and reaches the caller as GRAuditException.
     */
    protected SessionFactory sessionFactory;

    @Override
    public void setSessionFactory(SessionFactory sessionFactory) {

        this.sessionFactory = sessionFactory;
    }

    /** {@inheritDoc} */
    @Override
    public Session getCurrentSession() {

        // SessionFactory.getCurrentSession returns the session bound to the current context, and
        // Hibernate throws when none is bound; the query methods wrap that failure in
        // GRAuditException.
        return this.sessionFactory.getCurrentSession();
    }

    /**
     * Get AuditReader from the session. The reader can be used to retrieve the old revisions of all entities.
     * 
     * @return AuditReader instance
     */
    private AuditReader getAuditReader(Session session) {
        // Each query method asks for a fresh reader on the session it has just obtained.
        return AuditReaderFactory.get(session);
    }

    /** {@inheritDoc} */
    @Override
    public T getEntityAtPreviousRevision(Class<T> entityClass, Serializable entityId, int current_rev) throws GRAuditException {

        Session session = null;
        try {
            session = this.getCurrentSession();
            AuditReader auditReader = getAuditReader(session);
            // Takes the Envers rows for this id with a revision below current_rev and reduces them
            // with max() to the latest one. For example, revisions 3, 7 and 12 with current_rev 12
            // give 7, while current_rev 3 matches no row and max() yields null. The third
            // argument, true, keeps deletion revisions among the candidates.
            Number previousRevision = (Number) auditReader.createQuery().forRevisionsOfEntity(entityClass, false, true)
                    .addProjection(AuditEntity.revisionNumber().max()).add(AuditEntity.id().eq(entityId))
                    .add(AuditEntity.revisionNumber().lt(current_rev)).getSingleResult();
            if (previousRevision != null) {
                // find loads the entity's state as it was at that revision number.
                return auditReader.find(entityClass, entityId, previousRevision);
            }
            else {
                LOGGER.debug(String.format("** Could not find any previous version of entity of type:%s, id:%s **", entityClass, entityId));
                return null;
            }
        }
        catch (Exception e) {
            // Any failure, from getting the session to running the query, is logged and rethrown
            // as GRAuditException with the original as its cause.
            LOGGER.error("Exception in getEntityAtPreviousRevision", e);
            throw new GRAuditException(e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public T getEntityAtPreviousRevision(Class<T> entityClass, Serializable entityId, int current_rev, String propertyName, Object object)
            throws GRAuditException {
        Session session = null;
        try {
            session = this.getCurrentSession();
            AuditReader auditReader = getAuditReader(session);
            // Same query as the overload above, plus a rule that propertyName must equal object in
            // the audited row. The result is the latest earlier revision in which the property had
            // that value, not simply the previous revision.
            Number previousRevision = (Number) auditReader.createQuery().forRevisionsOfEntity(entityClass, false, true)
                    .addProjection(AuditEntity.revisionNumber().max()).add(AuditEntity.id().eq(entityId))
                    .add(AuditEntity.revisionNumber().lt(current_rev)).add(AuditEntity.property(propertyName).eq(object)).getSingleResult();
            if (previousRevision != null) {
                return auditReader.find(entityClass, entityId, previousRevision);
            }
            else {
                LOGGER.debug(String.format("** Could not find any previous version of entity of type:%s, id:%s **", entityClass, entityId));
                return null;
            }
        }
        catch (Exception e) {
            LOGGER.error("Exception in getEntityAtPreviousRevision", e);
            throw new GRAuditException(e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public Integer getCurrentRevisionNumber(Class<T> entityClass) throws GRAuditException {

        Session session = null;
        try {
            session = this.getCurrentSession();
            AuditReader auditReader = getAuditReader(session);
            // There is no id criterion, so this is the highest revision number recorded for any
            // entity of the class, or null when the class has no audit rows.
            Number currentRevision = (Number) auditReader.createQuery().forRevisionsOfEntity(entityClass, false, true)
                    .addProjection(AuditEntity.revisionNumber().max()).getSingleResult();

            if (currentRevision != null) {
                return currentRevision.intValue();
            }
            else {
                LOGGER.debug(String.format("** Could not find any current version of entity of type:%s **", entityClass));
                return null;
            }
        }
        catch (Exception e) {
            LOGGER.error("Exception in getCurrentRevisionNumber", e);
            throw new GRAuditException(e);
        }
    }

    /** {@inheritDoc} */
    @Override
    @SuppressWarnings("unchecked")
    public List<T> getRevisionsByUser(Class<T> entityClass, String userLoginId) throws GRAuditException {
        List<T> list = null;
        Session session = null;
        try {
            session = this.getCurrentSession();
            AuditReader auditReader = getAuditReader(session);
            // With selectEntitiesOnly true the rows are plain entity snapshots, not Object arrays.
            // There is one per revision the user made to any entity of this class, deletions
            // included.
            AuditQuery query = auditReader.createQuery().forRevisionsOfEntity(entityClass, true, true);
            // actor is a property of the revision entity, so this filters on who made the
            // revision, not on the entity's own fields.
            query.add(AuditEntity.revisionProperty("actor").eq(userLoginId));
            try {
                list = query.getResultList();
            }
            catch (NullPointerException e) {
                LOGGER.error(String.format("** Could not find historical data for the entity of type [%s]. Is auditing enabled for entity of this type? **", entityClass));
                list = CollectionUtils.EMPTY_LIST;
            }
        }
        catch (Exception e) {
            LOGGER.error("Exception in getRevisionsByUser", e);
            throw new GRAuditException(e);
        }
        return list;
    }

    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    @Override
    public T getEntityAtRevision(Class<T> entityClass, Serializable entityId, Integer revisionNumber) throws GRAuditException {

        EntityUtils.validateMultiple(entityId, revisionNumber);
        Session session = null;
        T entity = null;
        try {
            // This check sits inside the try, so a revision of zero or below reaches the caller as
            // GRAuditException wrapping IllegalArgumentException.
            Validate.isTrue(revisionNumber > 0, "Revision number must be a positive number");
            session = this.getCurrentSession();
            AuditReader auditReader = getAuditReader(session);
            // Envers find returns null when the entity did not exist at that revision.
            entity = (T) auditReader.find(entityClass, entityId, revisionNumber);
        }
        catch (Exception e) {
            LOGGER.error("Exception in getEntityAtRevision", e);
            throw new GRAuditException(e);
        }
        return entity;
    }

    /** {@inheritDoc} */
    @Override
    public List<T> getRevisionsByUser(Class<T> entityClass, String userLoginId, Integer pageNumber, Integer resultsPerPage) throws GRAuditException {
        EntityUtils.validateMultiple(userLoginId, pageNumber, resultsPerPage);
        // This runs before the try, so a zero or negative page number or page size throws
        // IllegalArgumentException unwrapped.
        Validate.isTrue(pageNumber > 0 && resultsPerPage > 0, "Invalid argument");

        List<T> list = null;
        Session session = null;
        try {
            session = this.getCurrentSession();
            AuditReader auditReader = getAuditReader(session);
            AuditQuery query = auditReader.createQuery().forRevisionsOfEntity(entityClass, true, true);
            query.add(AuditEntity.revisionProperty("actor").eq(userLoginId));
            try {
                // Pages are 1-based: pageNumber 3 with 10 per page skips 20 rows and returns rows
                // 20 to 29.
                int firstResult = (pageNumber - 1) * resultsPerPage;
                if (resultsPerPage != null) {
                    query.setFirstResult(firstResult);
                    query.setMaxResults(resultsPerPage);
                }
                list = query.getResultList();
            }
            catch (NullPointerException e) {
                LOGGER.error(String.format("** Could not find historical data for the entity of type [%s]. Is auditing enabled for entity of this type? **", entityClass));
                list = CollectionUtils.EMPTY_LIST;
            }
        }
        catch (Exception e) {
            LOGGER.error("Exception in getRevisionsByUser", e);
            throw new GRAuditException(e);
        }
        return list;
    }

    /**
     * Get history of given type of entity.<br>
     * Results can be further filtered by passing different criteria like one or
     * more of user ID, entity ID etc
     * 
     * @param entityClass
     * @return
     */
    @SuppressWarnings({"unused"})
    @Override
    public List<?> getHistory(Class<T> entityClass, Integer firstResult, Integer resultsPerPage, AuditCriterion... criteria)
            throws GRAuditException {

        List<?> list = null;
        Session session = null;
        try {
            session = this.getCurrentSession();
            AuditReader auditReader = getAuditReader(session);
            // With selectEntitiesOnly false each row is an Object[] of entity, revision entity and
            // revision type, the shape that generateHistoryMap and genrateAuditData cast to.
            AuditQuery query = auditReader.createQuery().forRevisionsOfEntity(entityClass, false, true);

            // Set pagination parameters only when both are given.
            if (firstResult != null && resultsPerPage != null) {
                query.setFirstResult(firstResult);
                query.setMaxResults(resultsPerPage);
            }

            // Every criterion is added to the same query, so all of them must hold; with none, the
            // whole history of the class is returned.
            for (AuditCriterion criterion : criteria) {
                query.add(criterion);
            }

            try {
                list = query.getResultList();
            }
            catch (NullPointerException e) {
                LOGGER.error(String.format("** Could not find historical data for the entity of type [%s]. Is auditing enabled for entity of this type? **", entityClass));
                list = CollectionUtils.EMPTY_LIST;
            }
        }
        catch (Exception e) {
            LOGGER.error("Exception in getHistory", e);
            throw new GRAuditException(e);
        }

        return list;
    }

    /** {@inheritDoc} */
    @Override
    @SuppressWarnings("unchecked")
    public Map<Integer, AuditData<T>> getEntityHistory(Class<T> entityClass, String userLoginId) throws GRAuditException {
        // Validate.notNull throws NullPointerException here, before the try, so this failure is
        // not wrapped.
        Validate.notNull(userLoginId);
        Map<Integer, AuditData<T>> revHistory = new TreeMap<Integer, AuditData<T>>();
        try {
            AuditCriterion criterion = AuditEntity.revisionProperty("actor").eq(userLoginId);
            // Null paging arguments fetch the user's full history in one list.
            List<?> list = getHistory(entityClass, null, null, criterion);
            // One revision of the user can change several entities, so the rows are keyed by
            // their position in the history, not by revision number, and each keeps its entry.
            // Each entry carries its own revision number.
            for (AuditData<?> auditData : genrateAuditData(list)) {
                revHistory.put(revHistory.size(), (AuditData<T>) auditData);
            }
        }
        catch (Exception e) {
            LOGGER.error("Exception in getEntityHistory", e);
            throw new GRAuditException(e);
        }

        return revHistory;
    }

    /** {@inheritDoc} */
    @Override
    @SuppressWarnings("unchecked")
    public Map<Integer, AuditData<T>> getEntityHistory(Class<T> entityClass, String userLoginId, Integer pageNumber, Integer resultsPerPage)
            throws GRAuditException {
        // pageNumber and resultsPerPage are unboxed by the check below, and it runs outside the
        // try, so a bad page fails without being wrapped.
        EntityUtils.validateMultiple(userLoginId, userLoginId, pageNumber, resultsPerPage);
        Validate.isTrue(pageNumber > 0 && resultsPerPage > 0, "Invalid argument");

        Map<Integer, AuditData<T>> revHistory = new TreeMap<Integer, AuditData<T>>();
        try {
            AuditCriterion criterion = AuditEntity.revisionProperty("actor").eq(userLoginId);
            // Paging applies to raw revision rows. As in the overload above, each row keeps its own
            // entry, keyed by its position in the whole history.
            Integer firstResult = (pageNumber - 1) * resultsPerPage;
            List<?> list = getHistory(entityClass, firstResult, resultsPerPage, criterion);
            for (AuditData<?> auditData : genrateAuditData(list)) {
                // Keys continue from firstResult, so page 2 of size 10 fills keys 10 to 19,
                // matching each row's place in the whole history.
                revHistory.put(firstResult + revHistory.size(), (AuditData<T>) auditData);
            }
        }
        catch (Exception e) {
            LOGGER.error("Exception in getEntityHistory", e);
            throw new GRAuditException(e);
        }
        return revHistory;
    }

    /** {@inheritDoc} */
    @Override
    public Map<Integer, AuditData<T>> getEntityHistory(Class<T> entityClass, Serializable entityId) throws GRAuditException {
        Validate.notNull(entityId);
        Map<Integer, AuditData<T>> revHistory = new TreeMap<Integer, AuditData<T>>();
        try {
            AuditCriterion criterion = AuditEntity.id().eq(entityId);
            List<?> list = getHistory(entityClass, null, null, criterion);
            // Keys are revision numbers, so the TreeMap lists the entity's revisions in ascending
            // revision order.
            generateHistoryMap(revHistory, list);
        }
        catch (Exception e) {
            LOGGER.error("Exception in getEntityHistory", e);
            throw new GRAuditException(e);
        }
        return revHistory;
    }

    /** {@inheritDoc} */
    @Override
    public Map<Integer, AuditData<T>> getEntityHistory(Class<T> entityClass, Serializable entityId, Integer pageNumber, Integer resultsPerPage)
            throws GRAuditException {
        EntityUtils.validateMultiple(entityId, pageNumber, resultsPerPage);
        Validate.isTrue(pageNumber > 0 && resultsPerPage > 0, "Invalid argument");

        Map<Integer, AuditData<T>> revHistory = new TreeMap<Integer, AuditData<T>>();
        try {
            AuditCriterion criterion = AuditEntity.id().eq(entityId);
            // Paging counts raw revision rows, so page 2 of size 5 starts at row 5, while the map
            // keys stay revision numbers, not positions.
            Integer firstResult = (pageNumber - 1) * resultsPerPage;
            List<?> list = getHistory(entityClass, firstResult, resultsPerPage, criterion);
            generateHistoryMap(revHistory, list);
        }
        catch (Exception e) {
            LOGGER.error("Exception in getEntityHistory", e);
            throw new GRAuditException(e);
        }
        return revHistory;
    }

    /** {@inheritDoc} */
    @Override
    public Map<Integer, AuditData<T>> getEntityHistory(Class<T> entityClass, Serializable entityId, String userLoginId) throws GRAuditException {
        EntityUtils.validateMultiple(entityId, userLoginId);
        Map<Integer, AuditData<T>> revHistory = new TreeMap<Integer, AuditData<T>>();
        try {
            AuditCriterion idCriterion = AuditEntity.id().eq(entityId);
            AuditCriterion actorCriterion = AuditEntity.revisionProperty("actor").eq(userLoginId);
            // Both criteria must hold, giving only revisions of this entity that this user made.
            List<?> list = getHistory(entityClass, null, null, idCriterion, actorCriterion);
            generateHistoryMap(revHistory, list);
        }
        catch (Exception e) {
            LOGGER.error("Exception in getEntityHistory", e);
            throw new GRAuditException(e);
        }
        return revHistory;
    }

    /** {@inheritDoc} */
    @Override
    public Map<Integer, AuditData<T>> getEntityHistory(Class<T> entityClass, Serializable entityId, String userLoginId, Integer pageNumber, Integer resultsPerPage)
            throws GRAuditException {
        EntityUtils.validateMultiple(entityId, userLoginId, pageNumber, resultsPerPage);
        Validate.isTrue(pageNumber > 0 && resultsPerPage > 0, "Invalid argument");
        Map<Integer, AuditData<T>> revHistory = new TreeMap<Integer, AuditData<T>>();

        try {
            AuditCriterion idCriterion = AuditEntity.id().eq(entityId);
            AuditCriterion actorCriterion = AuditEntity.revisionProperty("actor").eq(userLoginId);
            Integer firstResult = (pageNumber - 1) * resultsPerPage;
            List<?> list = getHistory(entityClass, firstResult, resultsPerPage, idCriterion, actorCriterion);
            generateHistoryMap(revHistory, list);
        }
        catch (Exception e) {
            LOGGER.error("Exception in getEntityHistory", e);
            throw new GRAuditException(e);
        }
        return revHistory;
    }

    /**
     * This method will generate history map for given entityClass type
     * 
     * @param revHistory
     * @param list
     */
    private void generateHistoryMap(Map<Integer, AuditData<T>> revHistory, List<?> list) {
        // Each row must be the Object[] that getHistory produces with selectEntitiesOnly false;
        // any other shape fails with ClassCastException.
        for (Object o : list) {
            Object[] objectArray = (Object[]) o;
            GRRevEntity revEntity = (GRRevEntity) objectArray[1];
            // The cast requires the revision entity's id to be an Integer.
            Integer revNumber = (Integer) revEntity.getId();
            @SuppressWarnings("unchecked")
            T entity = (T) objectArray[0];
            // Loads a lazy entity's state while the session is still open, so the AuditData can be
            // read afterwards.
            Hibernate.initialize(entity);

            // Encapsulate data within this class
            AuditData<T> auditData = new AuditData<T>();
            auditData.setEntity(entity);
            auditData.setRevisionDate(revEntity.getRevisionDate());
            auditData.setRevisionNumber(revNumber);
            auditData.setUserLoginId(revEntity.getActor());
            // The Envers revision type, such as ADD, MOD or DEL, stored as its name.
            auditData.setRevisionType(objectArray[2].toString());
            // A row whose revision number is already in the map replaces the earlier entry.
            revHistory.put(revNumber, auditData);
        }
    }

    /**
     * This method will generate list of audit data for given list of object[] objects.
     * 
     * @param list
     * @return list of audit-data as per given list
     */
    @Override
    public List<AuditData<?>> genrateAuditData(List<?> list) {
        // Unlike generateHistoryMap, the rows stay in query order and none are dropped, so two
        // rows from the same revision both survive.
        List<AuditData<?>> auditDataLI = new ArrayList<>();
        for (Object o : list) {
            Object[] objectArray = (Object[]) o;
            GRRevEntity revEntity = (GRRevEntity) objectArray[1];
            Integer revNumber = (Integer) revEntity.getId();
            @SuppressWarnings("unchecked")
            T entity = (T) objectArray[0];
            Hibernate.initialize(entity);

            // Encapsulate data within this class
            AuditData<T> auditData = new AuditData<T>();
            auditData.setEntity(entity);
            auditData.setRevisionDate(revEntity.getRevisionDate());
            auditData.setRevisionNumber(revNumber);
            auditData.setUserLoginId(revEntity.getActor());
            auditData.setRevisionType(objectArray[2].toString());
            auditDataLI.add(auditData);
        }
        return auditDataLI;
    }

    /** {@inheritDoc} */
    @Override
    public List<T> getEntitiesForCondition(Class<T> entityClass, Map<String, Object> conditionMap) throws GRAuditException {
        List<T> list = null;
        Session session = null;

        try {
            session = this.getCurrentSession();
            AuditReader auditReader = getAuditReader(session);
            // Entity snapshots only, one per matching revision, with deleted states included.
            AuditQuery query = auditReader.createQuery().forRevisionsOfEntity(entityClass, true, true);

            // Add conditions to query
            for (Map.Entry<String, Object> condition : conditionMap.entrySet()) {
                // Each entry becomes an equality test on the property named by its key. An unknown
                // key makes the query fail, and that failure is wrapped below. An empty map
                // returns every revision of the class; a null map throws NullPointerException
                // inside the try, which is also wrapped.
                query.add(AuditEntity.property(condition.getKey()).eq(condition.getValue()));
            }

            try {
                list = query.getResultList();
            }
            catch (NullPointerException e) {
                LOGGER.error(String.format("** Could not find historical data for the entity of type [%s]. Is auditing enabled for entity of this type? **", entityClass));
                list = CollectionUtils.EMPTY_LIST;
            }
        }
        catch (Exception e) {
            LOGGER.error("Exception in getEntitiesForCondition. This may be because incorrect entity properties are set as keys in the conditionMap.", e);
            throw new GRAuditException(e);
        }
        return list;
    }

    /** {@inheritDoc} */
    @Override
    public List<T> getEntitiesForCondition(Class<T> entityClass, Serializable entityId, Map<String, Object> conditionMap) throws GRAuditException {
        EntityUtils.validateMultiple(entityId, conditionMap);
        List<T> list = null;
        Session session = null;

        try {
            session = this.getCurrentSession();
            AuditReader auditReader = getAuditReader(session);
            AuditQuery query = auditReader.createQuery().forRevisionsOfEntity(entityClass, true, true);
            // Limits the matches to revisions of this one entity before the property conditions
            // are added.
            query.add(AuditEntity.id().eq(entityId));
            // Add conditions to query
            for (Map.Entry<String, Object> condition : conditionMap.entrySet()) {
                query.add(AuditEntity.property(condition.getKey()).eq(condition.getValue()));
            }

            try {
                list = query.getResultList();
            }
            catch (NullPointerException e) {
                LOGGER.error(String.format("** Could not find historical data for the entity of type [%s]. Is auditing enabled for entity of this type? **", entityClass));
                list = CollectionUtils.EMPTY_LIST;
            }
        }
        catch (Exception e) {
            LOGGER.error("Exception in getEntitiesForCondition. This may be because incorrect entity properties are set as keys in the conditionMap.", e);
            throw new GRAuditException(e);
        }
        return list;
    }
}
