package com.taldetec.ngs.dataaccess.spring.upgrade;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * OldTableName element of an upgrade entity mapping, carrying its name.
 */
public class OldTableName {

    private String name;

    @XmlAttribute(name = "name")
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
