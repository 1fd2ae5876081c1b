package com.taldetec.ngs.dataaccess.spring.upgrade;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * NewTableName element of an upgrade entity mapping, carrying its name.
 */
public class NewTableName {

    private String name;

    @XmlAttribute(name = "name")
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
