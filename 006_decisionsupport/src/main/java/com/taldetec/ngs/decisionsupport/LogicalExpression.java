package com.taldetec.ngs.decisionsupport;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Represents a logical operator with nodes for left side and right side.
 * The left or right side can be null, or can be a logical expression too.
 * During evaluation the LogicalExpression is responsible for evaluating its left and right
 * expressions and applying the logical operation to the result.
 */
public class LogicalExpression extends Expression {
    /**
     * Changing this value stops Java serialization from reading instances written under the old
     * one.
     */
    private static final long serialVersionUID = 4363094171103576634L;
    /**
     * transient keeps the logger out of serialized state.
     */
    private transient Logger logger = Logger.getLogger(LogicalExpression.class);
    public Expression left;
    public Expression right;
    public LogicalOperation op;

    public LogicalExpression() {
    }

    public LogicalExpression(String n, boolean g){
        super(n, g);
        left = null;
        right = null;
    }

    public Expression getLeft(){
        return left;
    }

    public void setLeft(Expression l){
        left = l;
    }

    public Expression getRight(){
        return right;
    }

    public void setRight(Expression r){
        right = r;
    }

    public LogicalOperation getOp() {
        return op;
    }

    public void setOp(LogicalOperation o) {
        op = o;
    }

    /**
     * Only LogicalExpression children are changed; other Expression leaves have no operator and
     * are passed over.
     */
    public void setOpRecursive(LogicalOperation o) {
        op = o;
        if(left!=null && left instanceof LogicalExpression) ((LogicalExpression) left).setOpRecursive(o);
        if(right!=null && right instanceof LogicalExpression) ((LogicalExpression)right).setOpRecursive(o);
    }

    //removes empty or null objects from the list
    private List<DBObject> removeEmptyElements(List<DBObject> list){
        // Always returns a new list and leaves the argument as it is. Null or empty input gives an
        // empty list.
        List<DBObject> l = new ArrayList<DBObject>();
        if(list != null && !list.isEmpty()){
            for(DBObject obj: list){
                if(!obj.keySet().isEmpty()) l.add(obj);
            }
        }
        return l;
    }

    @Override
    public Object evaluate() throws Exception {
        // A disabled node yields an empty object, which the OR branch drops and the AND branch
        // skips, so the subtree falls out of the parent query.
        if(!getEnabled()) return new BasicDBObject();
        BasicDBObject query = new BasicDBObject();
        // op must be set before evaluating, since switching on null throws NullPointerException.
        // AND also requires a left side, while right may be null.
        switch (op) {
            case AND: {
                /* PROBLEM:
                    e.g. left:  { "g.VT" : "CNV_LOSS" } right: { "g.VT" : { "$ne" : "CNV_LOSS"}}
                    JSON output: { "g.VT" : "CNV_LOSS", "g.VT" : { "$ne" : "CNV_LOSS"}}
                    The $ne field would override the $eq field.
                   SOLUTION:
                        We need to combine left and right object into a new DBObject
                        We need to keep track of all the fields with $ expression; and while merging (left->query or right->query) if one key/field
                            is already in there then we have to AND it.
                */

                BasicDBObject b = (BasicDBObject)left.evaluate();

                if(right != null) {
                    BasicDBObject c = (BasicDBObject)right.evaluate();
                    if(c.keySet().size() > 0){
                        List<DBObject> andlist = new ArrayList<DBObject>();
                        // A left-side $and is taken first, so nested conjunctions end up in one
                        // flat list.
                        if(b.containsField("$and")) andlist.addAll((List<DBObject>)b.get("$and"));
                        // Keys found only on the right are merged directly, while a key on both
                        // sides moves both conditions into $and. With the example above the result
                        // is {"$and": [{"g.VT": "CNV_LOSS"}, {"g.VT": {"$ne": "CNV_LOSS"}}]}.
                        for(String key :  c.keySet()) {
                            if(key.equals("$and")){
                                andlist.addAll((List<DBObject>)c.get("$and")); //just add the complete expression to ANDs
                            }else{
                                if (b.containsField(key)) {
                                    andlist.add(new BasicDBObject(key,b.get(key)));
                                    andlist.add(new BasicDBObject(key,c.get(key)));
                                    b.removeField(key); //removing the individual field, it has been added to the AND list
                                }
                                else {
                                    b.put(key, c.get(key));
                                }
                            }
                        }

                        if(!andlist.isEmpty()) {
                            andlist = removeEmptyElements(andlist);

                            b.put("$and", andlist);
                        }

                    }
                }
                query = new BasicDBObject(b);
                break;
            }
            case OR: {
                List<DBObject> l = new ArrayList<>();
                if(left != null) l.add((DBObject)left.evaluate());
                if(right != null) l.add((DBObject)right.evaluate());
                // if any entity in l is empty(s) we want to remove them from the list, or they will effect the query.
                l =  removeEmptyElements(l);

                // An empty $or array is never emitted; when no side is non-empty the query stays
                // empty.
                if(l.size() > 0) query = new BasicDBObject("$or", l);
                break;
            }
        }

        //If the left and right are empty so far, then the top level query will be empty,
        //  but we still may have a target types expression that needs to be combined with our resulting query
        Expression tvtexpr = getTargetVariantTypesExpr();
        if(tvtexpr!=null) {
            if(query.keySet().size()==0) {
                query.putAll((DBObject) tvtexpr.evaluate());
            }
            else {
                List<DBObject> list = new ArrayList<>();
                list.add(query);
                list.add((DBObject)tvtexpr.evaluate());
                //If this logical group is negated, then the tvtExpression is ANDed in, otherwise ORed in
                BasicDBObject temp = new BasicDBObject(getNegate()?"$and":"$or", list);
                query = temp;
            }
        }

        return query;
    }

    /**
     * Rewrites the query so that plain field keys address the feature sub-document
     * @param query
     * @return
     */
    public static DBObject makeFeatureQuery(DBObject query){
        // {"g.VT": "X", "$or": [{"a": {"$gte": 5}}]} becomes {"f.g.VT": "X", "$or": [{"f.a":
        // {"$gte": 5}}]}. Operator keys and _id, _id.*, hdn and lb stay unprefixed, and nested
        // objects and lists are rewritten recursively.
        DBObject newQuery = new BasicDBObject();
        for(String key: query.keySet()) {
            //skip the key tags that go on the outside (or in the case of $elemMatch wrap the ones that should go inside)
            Object newRHS;
            // The $elemMatch value is kept as it is, since its keys refer to fields of the array
            // element.
            if(key.equals("$elemMatch")){
                newRHS = query.get(key);
            } else {
                if (query.get(key) instanceof DBObject && !(query.get(key) instanceof List))
                    newRHS = makeFeatureQuery((DBObject) query.get(key));
                else if (query.get(key) instanceof List || query.get(key) instanceof BasicDBList) {
                    List<Object> list = new ArrayList<>();
                    for (Object o : (List<Object>) query.get(key))
                        list.add(o instanceof DBObject? makeFeatureQuery((DBObject) o): o);
                    newRHS = list;
                } else newRHS = query.get(key);
            }
            if(key.startsWith("$") || key.equals("_id") || key.equals("hdn")
                    || key.startsWith("_id.") || key.equals("lb") )
                newQuery.put(key, newRHS);
            else
                newQuery.put("f."+key, newRHS);
        }
        return newQuery;
    }

    @Override
    public String toString(String prefix) {
        String s = prefix;
        if (!getGroup()){
            // do nothing?
        }else{
            // Only group nodes print a header, e.g. "=name=   [AND] E GM"; children are appended
            // either way.
            s = s + "=" + getName() + "=   ["+op+"] " + Character.toString((getEnabled()?'E': 'D')) + (getGeneModel()?" GM":"") + "\n";
        }
        if(left != null) s = s + left.toString("");
        if(right != null) s = s + right.toString("");
        return s;
    }

    @Override
    public int compareTo(Expression expr) throws Exception {
        // This sorts after a null or non-logical expression. Otherwise both sides are evaluated
        // and their query strings compared, so differently named expressions producing the same
        // query compare as 0.
        if (expr == null || !(expr instanceof LogicalExpression))
            return 1;
        else {
            final String thisString = evaluate().toString();
            final String exprString = expr.evaluate().toString();

            return thisString.compareTo(exprString);
        }
    }

    public enum LogicalOperation {
        AND, OR
    }

    @Override
    public LogicalExpression clone() {
        // Makes a deep copy through a serialize/deserialize round trip. Returns null, with the
        // error logged, when serialization fails or gives nothing.
        LogicalExpression expr = null;
        try{
            String temp = DBUtil.serialize(this);
            if(!(temp == null || temp.isEmpty())){
                expr = (LogicalExpression) DBUtil.deserialize(temp, LogicalExpression.class);
            }
        }catch(Exception e){
            logger.error(e.getMessage());
        }

        return expr;
    }


    @Override
    public String[] getAsNames() {
        // Left names come before right names, and duplicates are kept.
        List<String> sources = new ArrayList<String>();

        if (left != null) {
            String[] names = left.getAsNames();
            sources.addAll(Arrays.asList(names));
        }

        if (right != null) {
            String[] names = right.getAsNames();
            sources.addAll(Arrays.asList(names));
        }
        return sources.toArray(new String[]{});    //if fails, then return empty
    }

    /**
     * Returns a copy of this expression, negated.  The entire tree below is also negated.
     * @return
     */
    public LogicalExpression negate() {
        // Applies De Morgan: children are negated, AND and OR swap and the negate flag flips. That
        // flag also decides whether evaluate ANDs or ORs in the target variant types expression,
        // so that choice flips too.
        LogicalExpression nexpr = this.clone();

        if(nexpr.left != null) nexpr.left = nexpr.left.negate();
        if(nexpr.right != null) nexpr.right = nexpr.right.negate();
        nexpr.setNegate(!nexpr.getNegate());
        if(nexpr.op == LogicalOperation.AND) nexpr.op = LogicalOperation.OR;
        else if(nexpr.op == LogicalOperation.OR) nexpr.op = LogicalOperation.AND;

        Expression tvtexpr = getTargetVariantTypesExpr();
        if(tvtexpr != null) {
            nexpr.setTargetVariantTypesExpr(tvtexpr.negate());
        }

        return nexpr;
    }

    /**
     * Sets the provided gene models (used by amplicon selection logic) to restrict generated expressions to the gene models (in one of the sub expressions)
     * @param geneModels
     */
    public void setGeneModels(List<String> geneModels) {

        // This node holds no gene models itself; they are pushed down to both children.
        if(left!=null)
            left.setGeneModels(geneModels);

        if(right!=null)
            right.setGeneModels(geneModels);

    }
}
