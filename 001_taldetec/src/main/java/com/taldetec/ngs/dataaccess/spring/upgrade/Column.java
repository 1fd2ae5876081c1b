/*
 * Holds one column rename for the upgrade XML bound by JAXB: a pair of old and new column names,
 * each read and written as a child element through its annotated getter, with propOrder listing
 * oldColumnName before newColumnName.
 */
package com.taldetec.ngs.dataaccess.spring.upgrade;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorOrder(value = XmlAccessOrder.ALPHABETICAL)
@XmlType(propOrder = {"oldColumnName", "newColumnName"})
public class Column {
        
    private OldColumnName oldColumnName;
    private NewColumnName newColumnName;
        
    // The element name is fixed by the annotation, so renaming the Java property does not change
    // the XML.
    @XmlElement(name = "oldColumnName")
    public OldColumnName getOldColumnName() {
        return this.oldColumnName;
    }
    
    public void setOldColumnName(OldColumnName oldColumnName) {
        this.oldColumnName = oldColumnName;
    }
    
    @XmlElement(name = "newColumnName")
    public NewColumnName getNewColumnName() {
        return this.newColumnName;
    }
    
    public void setNewColumnName(NewColumnName newColumnName) {
        this.newColumnName = newColumnName;
    }    
    
}
