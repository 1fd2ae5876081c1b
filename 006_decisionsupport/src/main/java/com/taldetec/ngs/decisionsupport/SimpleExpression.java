/*
 * Turns one filter condition (key, operation, value and value type) into a MongoDB query document,
 * and builds the opposite condition through negate. evaluate picks the database key: the plain
 * key, the key prefixed by src, or one clause per gene model. It handles classification and
 * genomic-coordinate keys itself and passes everything else to evaluateP. evaluateP converts
 * chromosome and zygosity values, maps the operation to a query operator, then wraps the result in
 * a missing-field clause, the hidden expression and the target-variant-types expression, in that
 * order. negate swaps each operation for its complement and flips the combining operators, the
 * negate flag and, for most operations, includeMissing.
 */
package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.decisionsupport.util.dseResource;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class SimpleExpression extends Expression {
    private static final long serialVersionUID = -9193704546325778199L;

    /**
     * Transient, so Java serialization skips the logger.
     */
    private transient Logger logger = Logger.getLogger(SimpleExpression.class);

    /**
     * When set, evaluate builds the database key with FilterKey.makeAnnotationKey(src, key). The
     * value "genes" with a non-empty geneModels list gives one clause per model instead.
     * getAsNames reports this value.
     */
    public String src;		// source for key IF it is an annotation

    public String key;
    public Object value;
    /**
     * In evaluateP, true ORs the clause with a "field absent" test. False on a FLOAT or INTEGER
     * key ANDs it with a "field present" test. EQ, NEQ, EXISTS and NEXISTS never get either test.
     */
    public boolean includeMissing;              // add on clause to include isMissing
    /**
     * Chooses inclusive ($gte/$lte) or exclusive ($gt/$lt) bounds for FLOAT and INTEGER ranges
     * under IN and NIN.
     */
    public boolean includeBoundaries = true;

    // config flags
    private boolean enableIncludeMissingOption = true;
    private boolean addInNotInOptions = true;

    public enum SimpleOperation {
        IN, NIN, LT, GT, LE, GE, EQ, NEQ, EXISTS, NEXISTS, LIKE, NLIKE
    };

    /**
     * Decides how EQ, NEQ, IN, NIN, LIKE and NLIKE build their clause, and whether evaluateP adds
     * the missing-field clause.
     */
    public ValueType type = ValueType.DICTIONARY;
    public SimpleOperation op;

    /**
     * Read by evaluate only when src is "genes"; filled through setGeneModels.
     */
    private List<String> geneModels;

    public SimpleExpression() {
        super();
    }

    public SimpleExpression(String name, boolean group) {
        super(name, group);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public ValueType getType() {
        return type;
    }

    public void setType(ValueType type) {
        this.type = type;
    }

    public SimpleOperation getOp() {
        return op;
    }

    public void setOp(SimpleOperation op) {
        this.op = op;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public boolean getEnableIncludeMissingOption() {
        return enableIncludeMissingOption;
    }

    public void setEnableIncludeMissingOption(boolean enable) {
        this.enableIncludeMissingOption = enable;
    }

    public boolean getAddInNotInOptions() {
        return addInNotInOptions;
    }

    public void setAddInNotInOptions(boolean add) {
        this.addInNotInOptions = add;
    }

    /**
     * A String goes through Locus.chrStringToInt and is kept unchanged if that throws. An Integer
     * passes through. A String[] or ArrayList is converted element by element into an int[], with
     * -1 in any slot whose conversion throws. Any other type yields an empty int[].
     */
    private Object getChromosomeValue(Object value) {
        Object newValue = null;
        if (value instanceof String) {
            try {
                newValue = Locus.chrStringToInt((String) value);
            } catch (Exception e) {
                newValue = value;
            }
        } else if (value instanceof Integer) {
            newValue = value;
        } else {
            // string array or list of strings
            String[] array = new String[0];
            if (value instanceof String[]) {
                array = (String[]) (String[]) value;
            } else if (value instanceof ArrayList) {
                ArrayList<String> objArray = (ArrayList<String>) value;
                array = objArray.toArray(new String[0]);
            }
            int[] intArray = new int[array.length];
            for (int i = 0; i < array.length; ++i) {
                try {
                    intArray[i] = Locus.chrStringToInt(array[i]);
                } catch (Exception e) {
                    intArray[i] = -1;
                }
            }
            newValue = intArray;
        }

        return newValue;
    }

    /**
     * Expects a List of ZygosityType names and replaces each with its ordinal as a decimal string;
     * a name whose ordinal is 2 becomes "2". An unknown name makes valueOf throw, and that
     * exception leaves evaluateP.
     */
    private Object getZygosityValue(Object value) {
        List<String> newValues = new ArrayList<String>();
        List<String> oldValues = (List<String>) value;
        for (String oldValue : oldValues) {
            ZygosityType zt = ZygosityType.valueOf(oldValue);
            newValues.add("" + zt.ordinal());
        }
        return newValues;
    }

    // fix values for zygosity and chromosome keys
    private Object fixValueForSpecialKeys(String origKey, Object origValue) {
        Object fixedValue = null;

        // Only exact key matches are converted. For key "z", the value "*" is left as is so that
        // IN and NIN can still recognise it as the "any value" marker.
        if (origKey.equals("_id.c")) // chromosome key
        {
            fixedValue = getChromosomeValue(origValue);
        } else if (origKey.equals("z") && !origValue.equals("*")) // zygosity key
        {
            fixedValue = getZygosityValue(origValue);
        } else {
            fixedValue = origValue;
        }

        return fixedValue;
    }

    @Override
    public Object evaluate() throws Exception {
        if (this.getEnabled()) {
            if (value != null) // default search expression value
            {
                // For NIN, and for a negated expression other than IN, the per-model clauses are
                // joined with $and, so a value is excluded under every model. Other ops use $or,
                // so any model may match.
                if ((src != null) && (src.equals("genes")) && (geneModels != null) && !geneModels.isEmpty()) {
                    List<DBObject> l = new ArrayList<DBObject>();

                    for (String gm : geneModels) {
                        // Each per-model clause goes through evaluateP in full, so the
                        // missing-field, hidden and variant-type wrappers are repeated inside
                        // every model's clause.
                        DBObject q = evaluateP(FilterKey.makeAnnotationKey(gm, key));
                        l.add(q);
                    }

                    DBObject q3 = new BasicDBObject();
                    // Example: a plain LT gives $or, a negated LT gives $and, and a negated IN
                    // gives $or.
                    boolean joinAll = this.getNegate() ? (op != SimpleOperation.IN) : (op == SimpleOperation.NIN);
                    q3.put(joinAll ? "$and" : "$or", l);

                    return q3;
                } else {
                    // Without src the key is used as the database field directly.
                    String dbkey = (src == null) ? key : FilterKey.makeAnnotationKey(src, key);

                    // The converted classification value is written back into the value field, so
                    // it stays converted after this call returns.
                    if ("clsf".equals(key)) {
                        if (value instanceof String) {
                            value = VariantClassificationUtil.toDBString((String) value);
                        } else if (value instanceof List) {
                            value = VariantClassificationUtil.toDBStrings((List<String>) value);
                        }
                    } else if ((key != null) && (key.equals("gcoords"))) {
                        if (value instanceof String) {
                            String s = (String) value;

                            if ((s != null) && !s.isEmpty()) {
                                Filter f = VariomeSearch.convertToFilter(s);

                                if ((f != null) && (f.getExpression() != null)) {
                                    return f.getExpression().evaluate();
                                }
                            }
                        }

                        return new BasicDBObject();
                    }

                    return evaluateP(dbkey);
                }
            }
        }

        return new BasicDBObject();
    }

    /**
     * Builds the operator clause for dbkey, then wraps it step by step. Each wrapper takes the
     * previous query as one member of a two-element $and or $or list.
     */
    private DBObject evaluateP(String dbkey) throws Exception {
        BasicDBObject query;
        // Conversion goes into a local copy, so the value field is not changed here. It happens
        // only when key is set.
        Object localValue = value;
        BasicDBObject subQuery;
        if (key != null) {
            // Fix values for zygosity and chr
            localValue = fixValueForSpecialKeys(key, value);
        }

        switch (op) {
            case EQ:
                // For VARIANTDB the value is compared by name with ToggleState. ON becomes "field
                // exists", OFF becomes "field absent", and any other value, such as DO_NOT_CARE,
                // yields an empty query.
                if (type == ValueType.VARIANTDB) {
                    subQuery = new BasicDBObject();

                    if (ToggleState.ON.toString().equals(localValue.toString())) {
                        subQuery.put("$exists", true);
                        query = new BasicDBObject(dbkey, subQuery);
                    } else if (ToggleState.OFF.toString().equals(localValue.toString())) {
                        subQuery.put("$exists", false);
                        query = new BasicDBObject(dbkey, subQuery);
                    } else {
                        query = new BasicDBObject();   // DO_NOT_CARE does not query
                    }
                } else {
                    query = new BasicDBObject(dbkey, localValue);
                }

                break;
            case NEQ:
                // Mirror of EQ with the existence tests reversed: ON means the field must be
                // absent.
                if (type == ValueType.VARIANTDB) {
                    subQuery = new BasicDBObject();

                    if (ToggleState.ON.toString().equals(localValue.toString())) {
                        subQuery.put("$exists", false);
                        query = new BasicDBObject(dbkey, subQuery);
                    } else if (ToggleState.OFF.toString().equals(localValue.toString())) {
                        subQuery.put("$exists", true);
                        query = new BasicDBObject(dbkey, subQuery);
                    } else {
                        query = new BasicDBObject();   // DO_NOT_CARE does not query
                    }
                } else {
                    query = new BasicDBObject(dbkey, new BasicDBObject("$ne", localValue));
                }

                break;
            case LE:
                query = new BasicDBObject(dbkey, new BasicDBObject("$lte", localValue));
                break;
            case GE:
                query = new BasicDBObject(dbkey, new BasicDBObject("$gte", localValue));
                break;
            case LT:
                query = new BasicDBObject(dbkey, new BasicDBObject("$lt", localValue));
                break;
            case GT:
                query = new BasicDBObject(dbkey, new BasicDBObject("$gt", localValue));
                break;
            case IN:
                // For text types, "*" means any value present; otherwise localValue is passed to
                // $in as the list of accepted values.
                if ((type == ValueType.DICTIONARY) || (type == ValueType.ONTOLOGY)) {
                    // we are looking for match to these strings or string
                    if (localValue.equals("*")) {
                        query = new BasicDBObject(dbkey, new BasicDBObject("$exists", true));
                    } else {
                        query = new BasicDBObject(dbkey, new BasicDBObject("$in", localValue));
                    }
                } else if ((type == ValueType.FLOAT) || (type == ValueType.INTEGER)) {
                    // The list is read as [low, high], and only its first two elements are used.
                    // For example, [2, 5] gives {$gte: 2, $lte: 5} with boundaries included and
                    // {$gt: 2, $lt: 5} without.
                    if (localValue instanceof List) {
                        Object[] range = ((ArrayList) localValue).toArray();

                        DBObject dbo;
                        if (includeBoundaries) {
                            dbo = new BasicDBObject("$gte", range[0]);
                            dbo.put("$lte", range[1]);
                        } else {
                            dbo = new BasicDBObject("$gt", range[0]);
                            dbo.put("$lt", range[1]);
                        }

                        // On an array field, plain bounds could be met by two different elements.
                        // $elemMatch requires a single element inside the range.
                        if (getIsList()) {
                            DBObject sub = new BasicDBObject("$elemMatch", dbo);
                            query = new BasicDBObject(dbkey, sub);
                        } else {
                            query = new BasicDBObject(dbkey, dbo);
                        }
                    } else
                    // this should not happen but why not
                    {
                        query = new BasicDBObject();
                    }
                } else {
                    // Any other value type cannot express membership, so the call fails with a
                    // message formatted from dseResource.EXCEPTION_2013 and the type.
                    throw new Exception(MessageFormat.format(dseResource.EXCEPTION_2013, type));
                }

                break;
            case NIN:
                if ((type == ValueType.DICTIONARY) || (type == ValueType.ONTOLOGY)) {
                    // "*" here means the field must be absent.
                    if (localValue.equals("*")) {
                        query = new BasicDBObject(dbkey, new BasicDBObject("$exists", false));
                    } else {
                        query = new BasicDBObject(dbkey, new BasicDBObject("$nin", localValue));
                    }
                } else if ((type == ValueType.FLOAT) || (type == ValueType.INTEGER)) {
                    {
                        // The range is wrapped in $not: [2, 5] becomes {$not: {$gte: 2, $lte: 5}}.
                        // Documents lacking the field also satisfy $not, so the missing-field
                        // clause added below decides whether they stay.
                        Object[] range = ((ArrayList) localValue).toArray();

                        DBObject dbo;
                        if (includeBoundaries) {
                            dbo = new BasicDBObject("$gte", range[0]);
                            dbo.put("$lte", range[1]);
                        } else {
                            dbo = new BasicDBObject("$gt", range[0]);
                            dbo.put("$lt", range[1]);
                        }

                        query = new BasicDBObject(dbkey, new BasicDBObject("$not", dbo));
                    }
                } else {
                    throw new Exception(MessageFormat.format(dseResource.EXCEPTION_2013, type));
                }

                break;
            case LIKE: {
                // The raw value, not localValue, is compiled as a case-insensitive regular
                // expression. An invalid pattern makes Pattern.compile throw. A non-String value
                // or another type yields an empty query.
                if (((type == ValueType.DICTIONARY) || (type == ValueType.ONTOLOGY)) && (value != null)
                        && (value instanceof String)) {
                    Pattern pattern = Pattern.compile((String) value, Pattern.CASE_INSENSITIVE);
                    query = new BasicDBObject(dbkey, pattern);
                } else {
                    query = new BasicDBObject();
                }
            }

            break;
            case NLIKE: {
                if (((type == ValueType.DICTIONARY) || (type == ValueType.ONTOLOGY)) && (value != null)
                        && (value instanceof String)) {
                    Pattern pattern = Pattern.compile((String) value, Pattern.CASE_INSENSITIVE);
                    DBObject query1 = new BasicDBObject(dbkey, pattern);
                    List<DBObject> list = Arrays.asList(query1);
                    // $nor over the single regex clause matches documents whose field does not
                    // match, including documents without the field.
                    query = new BasicDBObject("$nor", list);
                } else {
                    query = new BasicDBObject();
                }
            }

            break;
            case EXISTS: {
                DBObject sub = new BasicDBObject("$exists", Boolean.TRUE);
                query = new BasicDBObject(dbkey, sub);
            }

            break;
            case NEXISTS: {
                DBObject sub = new BasicDBObject("$exists", Boolean.FALSE);
                query = new BasicDBObject(dbkey, sub);
            }

            break;
            default:
                query = new BasicDBObject();
                break;
        }

        // Applies to IN, NIN, LT, GT, LE, GE, LIKE and NLIKE when the type is numeric or
        // includeMissing is set. Example: FLOAT, GT 3, includeMissing false gives {$and: [{k:
        // {$gt: 3}}, {k: {$exists: true}}]}. With includeMissing true it gives {$or: [{k: {$gt:
        // 3}}, {k: {$exists: false}}]}.
        if ((op != SimpleOperation.EXISTS) && (op != SimpleOperation.NEXISTS) &&
                (op != SimpleOperation.EQ) && (op != SimpleOperation.NEQ) &&
                ((type == ValueType.FLOAT) || (type == ValueType.INTEGER) || includeMissing)) {
            // also check if it exists or not
            List<DBObject> list = new ArrayList<DBObject>();
            list.add(query);

            DBObject imsub = new BasicDBObject("$exists", !includeMissing);
            DBObject im = new BasicDBObject(dbkey, imsub);
            list.add(im);

            // clause will be OR ... includeMissing = true, otherwise AND
            query = new BasicDBObject(includeMissing ? "$or" : "$and", list);
        }

        // A hidden expression whose query is empty is skipped so it cannot change the result. Any
        // combining operator other than AND, including none, joins with $or.
        Expression hidden = getHiddenExpression();

        if (hidden != null) {
            DBObject evaluate = (DBObject) hidden.evaluate();

            if ((evaluate != null) && !evaluate.keySet().isEmpty()) {
                List<DBObject> list = new ArrayList<DBObject>();
                list.add(query);
                list.add(evaluate);

                if (getHiddenExpressionOp() == LogicalExpression.LogicalOperation.AND) {
                    query = new BasicDBObject("$and", list);
                } else {
                    query = new BasicDBObject("$or", list);
                }
            }
        }

        Expression tvtexpr = getTargetVariantTypesExpr();

        if (tvtexpr != null) {
            // With nothing to combine, the variant-type query is merged in directly. Otherwise the
            // two are joined with $and when this expression is negated and with $or when it is
            // not.
            if (query.keySet().size() == 0) {
                query.putAll((DBObject) tvtexpr.evaluate());
            } else {
                List<DBObject> list = new ArrayList<DBObject>();
                list.add(query);
                list.add((DBObject) tvtexpr.evaluate());

                BasicDBObject temp;

                if (this.getNegate()) {
                    temp = new BasicDBObject("$and", list);
                } else {
                    temp = new BasicDBObject("$or", list);
                }

                query = temp;
            }
        }

        return query;
    }

    @Override
    public String toString(String prefix) {
        return ((getGroup() ? "" : "  ") + "=" + getName() + "=    "
                + key + " " + op + " " + ((value == null) ? "null" : value.toString())
                + " " + (getEnabled() ? "E" : "D") + (includeMissing ? " includeMissing" : "")
                + (getGeneModel() ? " GM" : "")
                + (getHiddenExpression() != null ? " hidden: " + getHiddenExpression().toString("") : "") + "\n");
    }

    @Override
    public String toString() {
        return ((getGroup() ? "" : "  ") + "=== " + getName() + " ===    "
                + "\n      " + key + " " + op + " " + ((value == null) ? "null" : value.toString())
                + "\n      " + (getEnabled() ? "Enabled" : "Disabled")
                + (enableIncludeMissingOption ? "\n      enableIncludeMissingOption" : "")
                + (includeMissing ? "\n      includeMissing" : "")
                + (addInNotInOptions ? "\n      addInNotInOptions" : "")
                + (getGeneModel() ? "\n      GM" : "")
                + ((getHiddenExpression() != null) ? "\n      hidden: " + getHiddenExpression().toString("") + "" : "")
                + "\n");
    }

    @Override
    public int compareTo(Expression expr) throws Exception {
        int compare = 1;

        if ((expr != null) && (expr instanceof SimpleExpression)) {
            // compare the string forms of the evaluated query objects
            String thisString = this.evaluate().toString();
            String exprString = expr.evaluate().toString();

            compare = thisString.compareTo(exprString);
        }

        return compare;
    }

    @Override
    public SimpleExpression clone() {
        SimpleExpression expr = null;

        // copy through serialization; returns null on failure
        try {
            String temp = DBUtil.serialize(this);

            // A null or empty serialized form also leaves the result null.
            if ((temp != null) && !temp.isEmpty()) {
                expr = (SimpleExpression) DBUtil.deserialize(temp, SimpleExpression.class);
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }

        return expr;
    }

    @Override
    public String[] getAsNames() {
        List<String> sources = new ArrayList<String>();

        if ((src != null) && !src.isEmpty()) {
            sources.add(src);
        }

        return sources.toArray(new String[0]);
    }

    @Override
    public SimpleExpression negate() {
        // clone the expression as it would be for query without negate flag
        SimpleExpression nexpr = (SimpleExpression) this.clone();

        // Each operation maps to its complement, for example LT to GE and GT to LE; every pair
        // maps back.
        if (nexpr.op == SimpleOperation.IN) {
            nexpr.op = SimpleOperation.NIN;
        } else if (nexpr.op == SimpleOperation.NIN) {
            nexpr.op = SimpleOperation.IN;
        } else if (nexpr.op == SimpleOperation.LT) {
            nexpr.op = SimpleOperation.GE;
        } else if (nexpr.op == SimpleOperation.GT) {
            nexpr.op = SimpleOperation.LE;
        } else if (nexpr.op == SimpleOperation.LE) {
            nexpr.op = SimpleOperation.GT;
        } else if (nexpr.op == SimpleOperation.GE) {
            nexpr.op = SimpleOperation.LT;
        } else if (nexpr.op == SimpleOperation.EQ) {
            nexpr.op = SimpleOperation.NEQ;
        } else if (nexpr.op == SimpleOperation.NEQ) {
            nexpr.op = SimpleOperation.EQ;
        } else if (nexpr.op == SimpleOperation.EXISTS) {
            nexpr.op = SimpleOperation.NEXISTS;
        } else if (nexpr.op == SimpleOperation.NEXISTS) {
            nexpr.op = SimpleOperation.EXISTS;
        } else if (nexpr.op == SimpleOperation.LIKE) {
            nexpr.op = SimpleOperation.NLIKE;
        } else if (nexpr.op == SimpleOperation.NLIKE) {
            nexpr.op = SimpleOperation.LIKE;
        }

        Expression hidden = nexpr.getHiddenExpression();

        if (hidden != null) {
            // reverse operator and use hidden expression directly
            SimpleExpression nhidden = (SimpleExpression) hidden.negate();

            if (getHiddenExpressionOp() == LogicalExpression.LogicalOperation.AND) {
                nexpr.setHiddenExpressionOp(LogicalExpression.LogicalOperation.OR);
            } else if (getHiddenExpressionOp() == LogicalExpression.LogicalOperation.OR) {
                nexpr.setHiddenExpressionOp(LogicalExpression.LogicalOperation.AND);
            }

            nhidden.includeMissing = false;
            nexpr.setHiddenExpression(nhidden);
        }

        Expression tvtexpr = getTargetVariantTypesExpr();

        if (tvtexpr != null) {
            // The variant-type expression is negated by its own rules; evaluateP then uses the
            // flipped negate flag below to pick $and or $or.
            nexpr.setTargetVariantTypesExpr(tvtexpr.negate());
        }

        // var types expr will handle whether to be negated
        // need to set negate flag down here
        nexpr.setNegate(!this.getNegate());

        // invert include missing for inequalities
        if ((nexpr.op != SimpleOperation.EQ) && (nexpr.op != SimpleOperation.NEQ)
                && (nexpr.op != SimpleOperation.EXISTS) && (nexpr.op != SimpleOperation.NEXISTS)) {
            // The complement of a range, membership or pattern test must also cover documents
            // without the field. For example, GT 3 without includeMissing becomes LE 3 with
            // includeMissing, so documents lacking the field, which failed the original, now
            // match.
            nexpr.includeMissing = !this.includeMissing;
        }

        return nexpr;
    }

    @Override
    public void setGeneModels(List<String> geneModels) {
        this.geneModels = geneModels;
    }
}
