package com.taldetec.ngs.decisionsupport;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.List;

/**
 * This class represents an auditable event (See AuditUtil). It is an
 * object-ified auditable event for a variome database.
 * 
 * For auditing purposes a Variome is a database that stores documents of type
 * Variant. For example, SNVDB is a Variome and contains documents of type
 * Variant. Similarly it is possible to create other types of Variomes with
 * other document types.
 * 
 * An AuditObject contains a deserialized audit event. It may be a Variome
 * specific audit event or a global audit event. An example of a global audit
 * event is when the name of the persistent filter for a Variome is set. 
 * 
 */
public class AuditObject extends BasicDBObject {
    /**
     * These short keys are the stored field names, and the readers below rely on them. _id holds
     * the timestamp, and save replaces any existing document with the same _id.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_VARIOME = "vm";
    private static final String KEY_VARIANT = "vt";
    private static final String KEY_OP = "op";
    private static final String KEY_BEFORE_DELTA = "b";
    private static final String KEY_AFTER_DELTA = "a";

    /**
     * The driver needs this public no-arg constructor to create instances for
     * DBCollection.setObjectClass.
     */
    public AuditObject() {
    }

    /**
     * AuditObject constructor.
     * 
     * @param Variome vm
     *            : a variome instance in whose context this audit event was
     *            recorded
     * @param Variant vt
     *            : a variome-specific variant instance (can be null for a
     *            global audit event)
     * @param Ops op
     *            : the operation (AuditUtil.Ops.INSERT ... etc.) for this audit
     *            event
     */
    public AuditObject(Variome vm, Variant vt, AuditUtil.Ops op, long timestamp) {
        // With a null vm nothing is stored, leaving an empty document.
        if (vm != null) {
            // store the timestamp as the ID of the document
            put(KEY_ID, timestamp);
            // Stores the table name, which is the value AuditUtil filters on.
            put(KEY_VARIOME, vm.getDBTable().getName());
            if (vt != null) {
                put(KEY_VARIANT, vt.getID());
            }
            // Stored by enum name; getOp reads it back with valueOf, so renaming an Ops constant
            // breaks reading older records.
            put(KEY_OP, op.toString());
        }
    }

    /**
     * AuditObject constructor which also specified variant before and after
     * states for audit operations that are of type use AuditUtil.Ops.UPDATE.
     * 
     * @param Variome vm
     *            : a variome instance in whose context this audit event was
     *            recorded
     * @param Variant vt
     *            : a variome-specific variant instance (can be null for global
     *            audit events)
     * @param Ops op
     *            : the operation (AuditUtil.Ops.INSERT ... etc.) for this audit
     *            event
     */
    public AuditObject(Variome vm, Variant vt, AuditUtil.Ops op, Variant beforeObj, Variant afterObj, long timestamp) {
        // For UPDATE, beforeObj and afterObj must not be null.
        this(vm, vt, op, timestamp);

        // Add before and after deltas only if the audit operation was
        // UPDATE.

        DBObject beforeDelta = new BasicDBObject();
        DBObject afterDelta = new BasicDBObject();

        if (op == AuditUtil.Ops.UPDATE) {

            // Update for comments
            List<String> beforeComments = beforeObj.getCommentArray();
            List<String> afterComments = afterObj.getCommentArray();

            // Null and empty comment lists count as the same. Null to empty records nothing; none
            // to some and some to none both record both sides.
            if (beforeComments == null || beforeComments.isEmpty()) {
                if (afterComments != null && !afterComments.isEmpty()) {
                    // Added comment: Add both before and after comments.
                    beforeDelta.put("cmt", beforeComments);
                    afterDelta.put("cmt", afterComments);
                }
            }
            else {
                if (afterComments == null || afterComments.isEmpty()) {
                    // Removed comment: Add both before and after comments.
                    beforeDelta.put("cmt", beforeComments);
                    afterDelta.put("cmt", afterComments);
                }
                else {
                    // Changed comment
                    if (!beforeComments.equals(afterComments)) {
                        // Add before and after comment values

                        beforeDelta.put("cmt", beforeComments);
                        afterDelta.put("cmt", afterComments);
                    }
                }
            }

            // Update for classification
            if (beforeObj.getClassification() != afterObj.getClassification()) {
                beforeDelta.put("clsf", beforeObj.getClassification().toString());
                afterDelta.put("clsf", afterObj.getClassification().toString());
            }

            // The "b" and "a" keys are written together and only when something changed, so an
            // UPDATE record may have neither.
            if (!beforeDelta.keySet().isEmpty()) {
                // If any of the variant fields have been added, record the
                // before and after values in the AuditObject instance
                
                put(KEY_BEFORE_DELTA, beforeDelta);
                put(KEY_AFTER_DELTA, afterDelta);
                
            } 
        }
    }

    /**
     * Get the name of the Variome in which this audit event was recorded
     * 
     * @return (String) variome name
     */
    public String getVariome() throws Exception {
        return (String) get(KEY_VARIOME);
    }

    /**
     * Get the variant corresponding to this audit event
     * 
     * @return instance of a Variome specific Variant else null
     */
    public DBObject getVariant() {
        return (DBObject) get(KEY_VARIANT);
    }

    /**
     * Get the operation type for this audit event
     * 
     * @return an operation string from among constants in AuditUtil.Ops
     */
    public AuditUtil.Ops getOp() {
        return AuditUtil.Ops.valueOf((String) get(KEY_OP));
    }

    /**
     * For an operation of type UPDATE get the before delta of the variant
     * (before the update) encapsulated in a DBObject
     * 
     * @return DBObject objects representing calssification, comment, all of
     *         which have been updated
     */
    public DBObject getBeforeDelta() {
    	DBObject beforeDelta = (DBObject) get(KEY_BEFORE_DELTA);
        return beforeDelta;
    }

    /**
     * For an operation of type UPDATE get the after delta of the variant (after
     * the update) encapsulated in a DBObject
     * 
     * @return DBObject representing variant fields
     */
    public DBObject getAfterDelta() {
        DBObject afterDelta = (DBObject) get(KEY_AFTER_DELTA);
        return afterDelta;
    }

    /**
     * Get the timestamp for this audit event
     * 
     * @return long representing a timestamp of the audit event
     */
    public Long getTimestamp() {
        // The cast holds for documents written by the constructor above, whose _id is the long
        // timestamp.
        return (Long) get(KEY_ID);
    }
}
