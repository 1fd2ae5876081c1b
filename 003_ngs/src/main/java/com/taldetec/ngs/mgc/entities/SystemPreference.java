/*
 * Maps one row of MG_SYSTEM_PREF to an organisation's system settings, read and written by JPA
 * through the annotated getters. The getters for the three flags turn an unset value into a fixed
 * default. The e-signature and strict-enforcement flags default to false, and the knowledge-module
 * flag defaults to true. With dynamic update, an update statement lists only the columns that
 * changed.
 */
package com.taldetec.ngs.mgc.entities;

import javax.persistence.CascadeType;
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

/**
 * Represents system preference details
 * 
 */

@SequenceGenerator(name = "SEQ_GEN", sequenceName = "MG_SYS_PREF_SEQ", allocationSize = 1)
@Entity
@Table(name = "MG_SYSTEM_PREF")
@DynamicUpdate(value = true)
public class SystemPreference{

	/**
	 * Stays null until Hibernate's uuid generator fills it when the row is first saved, unless it
	 * is set by hand.
	 */
	private String id;
	private Boolean enableESignature;
	private Boolean strictEnforced;
	private String organizationId;
	private Boolean knowledgeModuleEnabled;
	private Version defaultVersion;
	private Integer autoCheckedInPeriod;

	/**
	 * Default constructor
	 */
	public SystemPreference() {
		super();
	}

	/**
	 * @param enableESignature
	 * @param strictEnforced
	 * @param organizationId
	 */
	public SystemPreference(Boolean enableESignature, Boolean strictEnforced, String organizationId) {
		// Leaves the id, the knowledge flag, the default version and the period unset, so the
		// knowledge flag reads as true.
		super();
		this.enableESignature = enableESignature;
		this.strictEnforced = strictEnforced;
		this.organizationId = organizationId;
	}

	/**
	 * Returns object's identifier
	 * 
	 * @return ID
	 */
	@Id
	@Column(name = "SYSPREFID", nullable = false, unique = true)
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	/**
	 * Sets ID for the object
	 * 
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns enableESignature
	 * 
	 * @return the enableESignature
	 */
	@Column(name = "E_SIGNATUREENABLED", nullable = false)
	public Boolean getEnableESignature() {
		// Because the mapping is on the getter, a null field is stored as false, which meets the
		// not-null column. Example: after the default constructor the flag is null and false is
		// written.
		return enableESignature == null ? false : enableESignature;
	}

	/**
	 * Sets e-signature
	 * 
	 * @param enableESignature
	 *            the enableESignature to set
	 */
	public void setEnableESignature(Boolean enableESignature) {
		this.enableESignature = enableESignature;
	}

	/**
	 * Returns strict enforced
	 * 
	 * @return the strictEnforced
	 */
	@Column(name = "STRICTENFORCED", nullable = false)
	public Boolean getStrictEnforced() {
		// Gives the same null-to-false default as the e-signature flag, for the same not-null
		// column.
		return strictEnforced == null ? false : strictEnforced;
	}

	/**
	 * Sets enable strictefication
	 * 
	 * @param strictEnforced
	 *            the strictEnforced to set
	 */
	public void setStrictEnforced(Boolean strictEnforced) {
		this.strictEnforced = strictEnforced;
	}

	/**
	 * Returns organization ID
	 * 
	 * @return the organizationId
	 */
	@Column(name = "ORGANIZATIONID", nullable = false)
	public String getOrganizationId() {
		return organizationId;
	}

	/**
	 * Sets organization Id
	 * 
	 * @param organizationId
	 *            the organizationId to set
	 */
	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	@Column(name = "KNOWLEDGEMODULEENABLED")
	public Boolean isKnowledgeModuleEnabled() {
		// The unset default here is true, unlike the other two flags, so a row whose column is
		// null counts as enabled.
		return knowledgeModuleEnabled == null ? true : knowledgeModuleEnabled;
	}

	public void setKnowledgeModuleEnabled(Boolean knowledgeModuleEnabled) {
		this.knowledgeModuleEnabled = knowledgeModuleEnabled;
	}

	/**
	 * Loaded together with the preference. Only detaching cascades, so saving a preference never
	 * saves or removes the version it points to.
	 */
	@ManyToOne(fetch = FetchType.EAGER, cascade = CascadeType.DETACH)
	@JoinColumn(name = "DEFAULTVERSION")
	public Version getDefaultVersion() {
		return defaultVersion;
	}

	public void setDefaultVersion(Version defaultVersion) {
		this.defaultVersion = defaultVersion;
	}

	@Column(name = "AUTOCHECKEDINPERIOD")
	public Integer getAutoCheckedInPeriod() {
		// Has no default and may return null when the column is empty.
		return autoCheckedInPeriod;
	}

	public void setAutoCheckedInPeriod(Integer autoCheckedInPeriod) {
		this.autoCheckedInPeriod = autoCheckedInPeriod;
	}
}
