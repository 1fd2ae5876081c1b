/*
 * Holds what JAXB reads from an initial-data XML document: three lists, each under its own wrapper
 * element. The mapping annotations are on the getters, so JAXB reads and fills these properties
 * through the getters and setters. The service test builds one by hand with only a versions list
 * and passes it to InitialDataUpdater.insertVersionData.
 */
package com.taldetec.ngs.dataaccess.spring.upgrade;

import com.taldetec.ngs.mgc.entities.AttributeMaster;
import com.taldetec.ngs.mgc.entities.ControlledVocabulary;
import com.taldetec.ngs.mgc.entities.Version;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of the initial-data XML (database/conf/&lt;from&gt;_to_&lt;to&gt;_initial_data.xml): the versions,
 * controlled vocabularies and attributes that InitialDataUpdater inserts.
 */
@XmlRootElement(name = "initialData")
public class InitialMGData {

    private List<Version> versions;
    private List<ControlledVocabulary> controlledVocabularies;
    private List<AttributeMaster> attributes;

    /**
     * Each entry is a version element inside a versions wrapper; the updater works out the latest
     * version from these entries.
     */
    @XmlElementWrapper(name = "versions")
    @XmlElement(name = "version")
    public List<Version> getVersions() {
        return this.versions;
    }

    public void setVersions(List<Version> versions) {
        this.versions = versions;
    }

    /**
     * Each entry is a controlledVocabulary element inside a controlledVocabularies wrapper.
     */
    @XmlElementWrapper(name = "controlledVocabularies")
    @XmlElement(name = "controlledVocabulary")
    public List<ControlledVocabulary> getControlledVocabularies() {
        return this.controlledVocabularies;
    }

    public void setControlledVocabularies(List<ControlledVocabulary> controlledVocabularies) {
        this.controlledVocabularies = controlledVocabularies;
    }

    /**
     * Each entry is an attribute element inside an attributes wrapper, read into AttributeMaster
     * objects.
     */
    @XmlElementWrapper(name = "attributes")
    @XmlElement(name = "attribute")
    public List<AttributeMaster> getAttributes() {
        return this.attributes;
    }

    public void setAttributes(List<AttributeMaster> attributes) {
        this.attributes = attributes;
    }
}
