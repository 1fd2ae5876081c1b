/*
 * Describes one table in the upgrade XML bound by JAXB: a sequence, the old and new table names,
 * and the list of column renames, where each Column gives one old/new column name pair. propOrder
 * writes and expects the elements in the order sequence, old table name, new table name, columns.
 */
package com.taldetec.ngs.dataaccess.spring.upgrade;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorOrder(value = XmlAccessOrder.ALPHABETICAL)
@XmlType(propOrder = {"sequence", "oldTableName", "newTableName", "columns"})
public class Entity{

    private List<Column> columns;
    private Sequence sequence;
    private OldTableName oldTableName;
    private NewTableName newTableName;

    // The list is wrapped, so the XML carries a single columns element whose column children each
    // become one Column in list order.
    @XmlElementWrapper(name = "columns")
    @XmlElement(name = "column")
    public List<Column> getColumns() {
        return this.columns;
    }

    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    @XmlElement(name = "sequence")
    public Sequence getSequence() {
        return this.sequence;
    }

    public void setSequence(Sequence sequence) {
        this.sequence = sequence;
    }

    @XmlElement(name = "oldTableName")
    public OldTableName getOldTableName() {
        return this.oldTableName;
    }

    public void setOldTableName(OldTableName oldTableName) {
        this.oldTableName = oldTableName;
    }

    @XmlElement(name = "newTableName")
    public NewTableName getNewTableName() {
        return this.newTableName;
    }

    public void setNewTableName(NewTableName newTableName) {
        this.newTableName = newTableName;
    }

}
