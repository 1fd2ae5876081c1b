/*
 * Hibernate entity, mapped to MG_SPECIMENATTRIBUTE, that links one Specimen to one AttributeMaster
 * and holds the text value for that pair. Envers versions it with related entities left unaudited,
 * and Hibernate Search indexes it. setValue also fills value_search, a copy of the value indexed
 * for partial matching but not audited. Both ends of the link are required columns.
 */
package com.taldetec.ngs.mgc.entities;

import com.taldetec.ngs.mgc.util.VersionConstant;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.envers.RelationTargetAuditMode;
import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.DocumentId;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Indexed;
import org.hibernate.search.annotations.Store;

/** SpecimenAttribute is a mapping class, which maps(associates)
 * Specimen with AttributeMaster along with AttributeValue(value for each
 * AttributeMaster)
 * 
 * 
 */

@SequenceGenerator(name = "SEQ_GEN", sequenceName = "MG_SPECIMENATTRIBUTE_SPECIMENATTRIBUTEID_SEQ", allocationSize = 1)
@Entity
@Table(name = "MG_SPECIMENATTRIBUTE")
@Indexed(index="MG_SPECIMENATTRIBUTE")
@Audited(targetAuditMode=RelationTargetAuditMode.NOT_AUDITED)
@DynamicUpdate(true)
public class SpecimenAttribute implements Serializable {

    /**
     * Fixed serialization version for this Serializable entity.
     */
    private static final long serialVersionUID = 1L;

    /**
     * UUID string set by Hibernate's "uuid" generator on persist; it also serves as the search
     * document id.
     */
    private String id;
    private AttributeMaster attribute;
    private Specimen specimen;
    private String value;
    private String value_search;

    /**
     * Default Constructor of SpecimenAttribute Entity
     */
    public SpecimenAttribute() {
    }

    /**
     * @return the id
     */
    @DocumentId
    @Id
    @GeneratedValue(generator = "system-uuid")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @Column(name = "SPECIMENATTRIBUTEID", nullable = false, unique = true)
    public String getId() {
        return id;
    }

    @Deprecated
    public SpecimenAttribute(AttributeMaster attribute, Specimen specimen, String value) {
        // Fields are assigned directly, not through setValue, so value_search stays null until
        // setValue is called.
        this.attribute = attribute;
        this.specimen = specimen;
        this.value = value;
    }

    /**
     * @param attribute
     * @param specimen
     */
    public SpecimenAttribute(AttributeMaster attribute, Specimen specimen) {
        // Leaves value and value_search null; setValue fills both.
        this.attribute = attribute;
        this.specimen = specimen;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the attribute
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ATTRIBUTEID", nullable = false)
    public AttributeMaster getAttribute() {
        // Lazy many-to-one on the non-null ATTRIBUTEID column, so the AttributeMaster is fetched
        // on first access.
        return attribute;
    }

    /**
     * @param attribute
     *            the attribute to set
     */
    public void setAttribute(AttributeMaster attribute) {
        this.attribute = attribute;
    }

    /**
     * @return the specimen
     */
    @ManyToOne
    @JoinColumn(name = "SPECIMENID", nullable = false)
    public Specimen getSpecimen() {
        // Many-to-one on the non-null SPECIMENID column with JPA's default eager fetch.
        return specimen;
    }

    /**
     * @param specimen
     *            the specimen to set
     */
    public void setSpecimen(Specimen specimen) {
        this.specimen = specimen;
    }

    /**
     * @return the value
     */
    @Column(name = "ATTRIBUTEVALUE", columnDefinition = "Text")
    public String getValue() {
        // Mapped to a column declared as Text rather than a length-limited default string column.
        return value;
    }

    /**
     * @param value
     *            the value to set
     */
    public void setValue(String value) {
        this.value = value;
        // Recomputed on each set so the indexed search column follows the value.
        value_search = VersionConstant.replaceSpaces(value);
    }
    
    /**
     * Indexed under the field name "value" with the "ngram" analyzer for partial matches. The
     * value is not stored in the index, and Envers does not audit it.
     */
    @Field(name="value",store=Store.NO)
    @Analyzer(definition="ngram")
    @Column(name="VALUE_SEARCH")
    @NotAudited
	/**
	 * @return the value_search
	 */
	public String getValue_search() {
		return value_search;
	}

	/**
	 * @param value_search the value_search to set
	 */
    @Deprecated
	public void setValue_search(String value_search) {
		// Deprecated in favour of setValue, which derives this field from the value.
		this.value_search = value_search;
	}
}
