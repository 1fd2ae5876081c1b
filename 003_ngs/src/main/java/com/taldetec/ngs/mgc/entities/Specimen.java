package com.taldetec.ngs.mgc.entities;

import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.mgc.util.VersionConstant;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.OrderBy;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.envers.RelationTargetAuditMode;
import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.DocumentId;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Indexed;
import org.hibernate.search.annotations.Store;

/**
 * A sample: its read set files, attributes and uploader details.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "MG_SPECIMEN_SEQ", allocationSize = 1)
@Entity
@Table(name = "MG_SPECIMEN")
@Indexed(index = "MG_SPECIMEN")
@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
@DynamicUpdate(value = true)
public class Specimen extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String name_search;
	private String description;
	private String status;
	private Set<SpecimenReadset> readsetLI = new LinkedHashSet<SpecimenReadset>();
	private Set<SpecimenAttribute> attributeLI = new LinkedHashSet<SpecimenAttribute>();
	private Set<SpecimenUploaderDetail> uploaderDetails = new LinkedHashSet<SpecimenUploaderDetail>();
	private Date expiryDate;
	private Boolean demoSpecimen;
	private String source;
	private Boolean bulkUpload;

	public Specimen() {
	}

	/**
	 * @param createdOn creation date
	 * @param createdBy id of the creating user (may be null)
	 * @param folderId folder of the sample
	 * @param name sample name
	 * @param description free text
	 * @param readsetLI the sample's read sets
	 */
	public Specimen(Date createdOn, String createdBy, String folderId, String name, String description,
			Set<SpecimenReadset> readsetLI) {
		this.createdOn = createdOn;
		this.createdBy = createdBy;
		setFolderId(folderId);
		setName(name);
		this.description = description;
		this.readsetLI = readsetLI;
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "SPECIMENID", unique = true, nullable = false)
	@DocumentId
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	@Column(name = "NAME")
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
		this.name_search = VersionConstant.replaceSpaces(name);
	}

	@Field(name = "name", store = Store.NO)
	@Analyzer(definition = "ngram")
	@Column(name = "NAME_SEARCH")
	@NotAudited
	public String getName_search() {
		return name_search;
	}

	@Deprecated
	public void setName_search(String name_search) {
		this.name_search = name_search;
	}

	/**
	 * @return the description
	 */
	@Column(name = "DESCRIPTION", columnDefinition = "TEXT")
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the status
	 */
	@Column(name = "STATUS")
	public String getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the readsetLI
	 */
	@OneToMany(mappedBy = "specimen", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	@OrderBy(clause = "id asc")
	public Set<SpecimenReadset> getReadsetLI() {
		return readsetLI;
	}

	/**
	 * @param readsetLI the readsetLI to set
	 */
	public void setReadsetLI(Set<SpecimenReadset> readsetLI) {
		this.readsetLI = readsetLI;
	}

	/**
	 * @return the attributeLI
	 */
	@OneToMany(mappedBy = "specimen", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	@OrderBy(clause = "id asc")
	public Set<SpecimenAttribute> getAttributeLI() {
		return attributeLI;
	}

	/**
	 * @param attributeLI the attributeLI to set
	 */
	public void setAttributeLI(Set<SpecimenAttribute> attributeLI) {
		this.attributeLI = attributeLI;
	}

	/**
	 * @return the uploaderDetails
	 */
	@OneToMany(mappedBy = "specimen", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	@NotAudited
	public Set<SpecimenUploaderDetail> getUploaderDetails() {
		return uploaderDetails;
	}

	/**
	 * @param uploaderDetails the uploaderDetails to set
	 */
	public void setUploaderDetails(Set<SpecimenUploaderDetail> uploaderDetails) {
		this.uploaderDetails = uploaderDetails;
	}

	/**
	 * @return the expiryDate
	 */
	@Column(name = "EXPIRYDATE")
	public Date getExpiryDate() {
		return expiryDate;
	}

	/**
	 * @param expiryDate the expiryDate to set
	 */
	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}

	/**
	 * @return the demoSpecimen
	 */
	@Column(name = "DEMOSPECIMEN")
	public Boolean getDemoSpecimen() {
		return demoSpecimen;
	}

	/**
	 * @param demoSpecimen the demoSpecimen to set
	 */
	public void setDemoSpecimen(Boolean demoSpecimen) {
		this.demoSpecimen = demoSpecimen;
	}

	/**
	 * @return the source
	 */
	@Column(name = "SOURCE")
	public String getSource() {
		return source;
	}

	/**
	 * @param source the source to set
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * @return the bulkUpload
	 */
	@Column(name = "BULKUPLOAD")
	public Boolean getBulkUpload() {
		return bulkUpload;
	}

	/**
	 * @param bulkUpload the bulkUpload to set
	 */
	public void setBulkUpload(Boolean bulkUpload) {
		this.bulkUpload = bulkUpload;
	}
}
