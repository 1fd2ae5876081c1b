package com.taldetec.ngs.entities;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.apache.solr.analysis.KeywordTokenizerFactory;
import org.apache.solr.analysis.LowerCaseFilterFactory;
import org.apache.solr.analysis.NGramFilterFactory;
import org.hibernate.annotations.Formula;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.search.annotations.AnalyzerDef;
import org.hibernate.search.annotations.Parameter;
import org.hibernate.search.annotations.TokenFilterDef;
import org.hibernate.search.annotations.TokenizerDef;

/**
 * The owner, creator, folder and timestamps shared by the organization-owned entities. Each
 * subclass maps its own id, name and status.
 * 
 * It also defines the "ngram" analyzer of the *_search fields: the whole value (spaces already
 * replaced by VersionConstant.replaceSpaces) is one token, lowercased and cut into every
 * substring of 1 to 255 characters, so a lowercased keyword query finds any part of a name.
 */
@AnalyzerDef(name = "ngram",
		tokenizer = @TokenizerDef(factory = KeywordTokenizerFactory.class),
		filters = {
				@TokenFilterDef(factory = LowerCaseFilterFactory.class),
				@TokenFilterDef(factory = NGramFilterFactory.class, params = {
						@Parameter(name = "minGramSize", value = "1"),
						@Parameter(name = "maxGramSize", value = "255") }) })
@MappedSuperclass
@Audited
public abstract class BaseEntity {

	protected String organizationId;
	protected String createdBy;
	protected Date createdOn;
	private String ownedOrganizationId;
	private String updatedBy;
	private Date updatedOn;
	private String folderId;
	private String fullName;

	public BaseEntity() {
	}

	/**
	 * @return the organizationId
	 */
	@Column(name = "ORGANIZATIONID")
	public String getOrganizationId() {
		return organizationId;
	}

	/**
	 * @param organizationId the organizationId to set
	 */
	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	/**
	 * @return the ownedOrganizationId
	 */
	@Column(name = "OWNEDORGANIZATIONID")
	public String getOwnedOrganizationId() {
		return ownedOrganizationId;
	}

	/**
	 * @param ownedOrganizationId the ownedOrganizationId to set
	 */
	public void setOwnedOrganizationId(String ownedOrganizationId) {
		this.ownedOrganizationId = ownedOrganizationId;
	}

	/**
	 * @return the id of the user who created the entity
	 */
	@Column(name = "CREATEDBY")
	public String getCreatedBy() {
		return createdBy;
	}

	/**
	 * @param createdBy the createdBy to set
	 */
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * @return the createdOn
	 */
	@Column(name = "CREATEDON")
	public Date getCreatedOn() {
		return createdOn;
	}

	/**
	 * @param createdOn the createdOn to set
	 */
	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	/**
	 * @return the updatedBy
	 */
	@Column(name = "UPDATEDBY")
	public String getUpdatedBy() {
		return updatedBy;
	}

	/**
	 * @param updatedBy the updatedBy to set
	 */
	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}

	/**
	 * @return the updatedOn
	 */
	@Column(name = "UPDATEDON")
	public Date getUpdatedOn() {
		return updatedOn;
	}

	/**
	 * @param updatedOn the updatedOn to set
	 */
	public void setUpdatedOn(Date updatedOn) {
		this.updatedOn = updatedOn;
	}

	/**
	 * @return the folderId
	 */
	@Column(name = "FOLDERID")
	public String getFolderId() {
		return folderId;
	}

	/**
	 * @param folderId the folderId to set
	 */
	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	/**
	 * @return the full name of the user who created the entity, read from MG_GRUSER
	 */
	@Formula("(select u.FULLNAME from MG_GRUSER u where u.USERID = CREATEDBY)")
	@NotAudited
	public String getFullName() {
		return fullName;
	}

	/**
	 * Filled by Hibernate only.
	 */
	protected void setFullName(String fullName) {
		this.fullName = fullName;
	}

	/**
	 * @return the full name of the user who created the entity
	 */
	@Transient
	public String getCreatedByUserFullName() {
		return fullName;
	}

	// equals and hashCode stay Object's: the fields here are shared by every entity of one creator,
	// so comparing them would make distinct entities equal (Container adds its own value fields to super's).
}
