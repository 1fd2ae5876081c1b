package com.taldetec.ngs.decisionsupport;

import java.io.Serializable;
import java.util.List;

/**
 * <p>Title: Expression</p>
 * <p>Description: generic abstract parent class for both conjunction and simple expressions. </p>
 */
public abstract class Expression implements Serializable{
    /**
     * Keep this fixed; changing it stops previously serialized expression trees from
     * deserializing.
     */
    private static final long serialVersionUID = -1253740835228143187L;
    /**
     * name of this expression
     * they should be unique in a parse tree.
     * it is used when referring to a sub expression
     */
    private String name;

    /**
     * hidden simple expression
     */
    private Expression hiddenExpression;
    /**
     * This holds the operator joining the hidden expression; it is null until set.
     */
    private LogicalExpression.LogicalOperation hiddenExpressionOp;

    /**
     * if this expression be grouped and placed in a section
     */
    private boolean group;

    /**
     * is this expression is enabled. if it is not, all of its children will be skipped in
     * computation process
     */
    private boolean enabled = true;

    /**
     * is this expression is an annotation filter
     */
    private boolean geneModel = false;

    /**
     * negate the value of this expression
     */
    private boolean negate = false;
    private boolean isList = false;

    private Expression targetVariantTypesExpr; //A simple expression set for filtering the types of variants to target
   
    /**
     * The no-argument constructor leaves name null and group false.
     */
    Expression() {
    }

    Expression(String expressionName, boolean isGroup) {
        this.name = expressionName;
        this.group = isGroup;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String newName) {
        this.name = newName;
    }

    public boolean getGroup() {
        return group;
    }

    public void setGroup(boolean isGroup) {
        group = isGroup;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    public boolean getGeneModel() {
        return this.geneModel;
    }

    public void setGeneModel(boolean isGeneModel) {
        this.geneModel = isGeneModel;
    }

    public Expression getHiddenExpression() {
        return hiddenExpression;
    }

    public void setHiddenExpression(Expression hidden) {
        this.hiddenExpression = hidden;
    }

    public LogicalExpression.LogicalOperation getHiddenExpressionOp() {
        return hiddenExpressionOp;
    }

    public void setHiddenExpressionOp(LogicalExpression.LogicalOperation op) {
        this.hiddenExpressionOp = op;
    }

    public abstract Object evaluate() throws Exception;

    public abstract String toString(String prefix);

    public abstract int compareTo(Expression e) throws Exception;

    public abstract Expression clone();

    /**
     * get the IDs of the sub expressions as keys. then the user can search subexpressions using this key
     *
     * @return String[]
     */
    public abstract String [] getAsNames();

    public abstract Expression negate();

    public void setNegate(boolean negate) {
        this.negate = negate;
    }
    
    public boolean getNegate() {
        return negate;
    }
    
    public void setIsList(boolean isList) {
    		this.isList = isList;
    }

    public boolean getIsList() {
    		return isList;
    }
    
    public void setTargetVariantTypes(List<String> types) {
    		// A null or empty list leaves any earlier target-type expression in place.
    		if (types == null || types.isEmpty()) return;
    		// The built expression matches variants whose type key "t" is not in the list.
    		targetVariantTypesExpr = new SimpleExpression(); 
    		((SimpleExpression)targetVariantTypesExpr).key = "t";
		((SimpleExpression)targetVariantTypesExpr).op = SimpleExpression.SimpleOperation.NIN;
		((SimpleExpression)targetVariantTypesExpr).value = types; //Note: it is the complement set that is passed in!
    }
    
    protected void setTargetVariantTypesExpr(Expression expr) {
    		this.targetVariantTypesExpr = expr;
    }
    
    public Expression getTargetVariantTypesExpr() {
    		return targetVariantTypesExpr;
    }
    
    public abstract void setGeneModels(List<String> geneModels);

}
