/*
 * Maps a reference assembly to table IR40_REFERENCEASSEMBLY as a Hibernate entity with
 * getter-based mapping, full-text indexed by Hibernate Search and audited by Envers, with related
 * entities left out of the audit. It links to reference files and annotation sources through
 * many-to-many join tables and to an application Version. setName and setStatus keep the
 * NAME_SEARCH and STATUS_SEARCH copies in step, and those copies back the ngram-analysed index
 * fields. Setting the status to deleted stamps the id into the delete tag, and two getters supply
 * defaults for null columns. Equality and hashing use id, name and organizationId.
 */
package com.taldetec.ngs.ver.entities;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.mgc.util.VersionConstant;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlElement;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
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

@SequenceGenerator(name = "SEQ_GEN", sequenceName = "IR40_GR_REFASSEMBLY_SEQ", allocationSize = 1)
@Entity
@Table(name = "IR40_REFERENCEASSEMBLY")
@Indexed(index="IR40_REFERENCEASSEMBLY")
@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
@DynamicUpdate(value=true)
public class ReferenceAssembly extends BaseEntity implements DeletedEntityMarker, Serializable, Versionable
{
	private static final long serialVersionUID = 2835214348031549380L;
	/**
	 * Public, static and not final: the value getAnnotationsetVersion reports when the column is
	 * null, shared by every instance.
	 */
	public static Integer INITIAL_ANNOTATION_SET_REVISION_NUMBER = 1;
	private String id;
	private String species;
	private String description;
	private String status;
	private Boolean factoryProvided;
	private Set<ReferenceFile> referenceFiles;
	private Set<AnnotationSource> mappedAnnotationSources;
	private String name;
	private Boolean importing;
	private String sampleIdLociFilePath;
	/**
	 * name_search and status_search are derived copies that setName and setStatus keep in step
	 * with their sources.
	 */
	private String name_search;
	private String status_search;
	private Version appVersion;
	private Integer annotationsetVersion;
	/**
	 * Holds the id once the status becomes deleted; read back as "0" while null.
	 */
	private String deleteEntityTagId;
	
	/**
	 * Default Constructor - Required by Hibernate.
	 */
	public ReferenceAssembly()
	{

	}

	/**
	 * 
	 * Constructor to initialize minimum required variables.
	 * 
	 * @deprecated Use ReferenceAssembly(String name, String species) instead.
	 * 
	 * @param species
	 * @param referenceAssemblyName
	 * @param referenceFiles
	 * @param description
	 */
	@Deprecated
	public ReferenceAssembly(String species, String referenceAssemblyName, Set<ReferenceFile> referenceFiles, String description)
	{
		this.species = species;
		this.name = referenceAssemblyName;
		this.referenceFiles = referenceFiles;
		this.description = description;
	}



	/**
	 * Other fields stay null; the annotation set version and delete tag getters still return their
	 * defaults.
	 */
	public ReferenceAssembly(String name, String species) {
		this.name = name;
		this.species = species;
	}

	@Id
	@Column(name = "REFERENCEASSEMBLYID", unique = true, nullable = false)
	@DocumentId
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	@Column(name = "SPECIES")
	public String getSpecies()
	{
		return species;
	}

	public void setSpecies(String species)
	{
		this.species = species;
	}

	/**
	 * The target of this relationship is not audited.
	 * 
	 * @return {@link Set} of ReferenceFile
	 */
	@ManyToMany(fetch = FetchType.LAZY)
	@Cascade(value={org.hibernate.annotations.CascadeType.SAVE_UPDATE})
	@JoinTable(name = "IR14_REFERENCEASSEMBLYFILE", joinColumns = { @JoinColumn(name = "REFERENCEASSEMBLYID", nullable = true) }, inverseJoinColumns = @JoinColumn(name = "REFERENCEFILEID"))
	@OrderBy(clause="referenceFileId asc")
	public Set<ReferenceFile> getReferenceFiles()
	{
		// Loaded lazily, so first access needs an open session; saving or updating this assembly
		// cascades to the files, which are linked through the IR14_REFERENCEASSEMBLYFILE join
		// table and ordered by referenceFileId.
		return referenceFiles;
	}

	public void setReferenceFiles(Set<ReferenceFile> referenceFiles)
	{
		this.referenceFiles = referenceFiles;
	}

	@Column(name = "DESCRIPTION", columnDefinition="TEXT")
	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	@Column(name = "STATUS")
	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
		// Recomputed on every call so the indexed copy matches the status.
		this.status_search = VersionConstant.replaceSpaces(status);
		// Case-insensitive check. The tag takes the current id, so on an instance without an id it
		// stays null and reads as "0"; moving away from the deleted status later does not clear
		// it.
		if (Constants.GenericPublishStatus.DELETED.getValue().equalsIgnoreCase(status)) {
			this.deleteEntityTagId = id;
		}
	}

	/**
	 * The target of this relationship is not audited.
	 * 
	 * @return {@link Set} of AnnotationSource
	 */
	@ManyToMany(fetch = FetchType.LAZY)
	@Cascade(value={org.hibernate.annotations.CascadeType.SAVE_UPDATE})
	@JoinTable(name = "IR14_REFASSEMBLYANNOTATIONSRC", joinColumns = { @JoinColumn(name = "REFERENCEASSEMBLYID", nullable = true) }, inverseJoinColumns = @JoinColumn(name = "ANNOTATIONSOURCEID"))
	@OrderBy(clause="id asc")
	public Set<AnnotationSource> getMappedAnnotationSources()
	{
		// Lazy and cascading on save or update like the reference files, joined through
		// IR14_REFASSEMBLYANNOTATIONSRC and ordered by id.
		return mappedAnnotationSources;
	}

	public void setMappedAnnotationSources(Set<AnnotationSource> mappedAnnotationSources)
	{
		this.mappedAnnotationSources = mappedAnnotationSources;
	}

	@Column(name = "FACTORYPROVIDED")
	@XmlElement(name = "factoryProvided")
	public Boolean getFactoryProvided()
	{
		return factoryProvided;
	}

	public void setFactoryProvided(Boolean factoryProvided)
	{
		this.factoryProvided = factoryProvided;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Hashes the same three fields that equals compares, keeping the two consistent. Because
		// id is null until assigned, a new instance's hash changes once it gets an id.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((organizationId == null) ? 0 : organizationId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same runtime class, so an instance of a subclass never equals a
		// ReferenceAssembly.
		if (getClass() != obj.getClass())
			return false;
		ReferenceAssembly other = (ReferenceAssembly) obj;
		// For each of id, name and organizationId, null equals only null. Example: two assemblies
		// with id null, the same name and the same organizationId are equal.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (organizationId == null) {
			if (other.organizationId != null)
				return false;
		} else if (!organizationId.equals(other.organizationId))
			return false;
		return true;
	}

	@Column(name="NAME")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
		// Derived from the name each time it is set; a null name is passed to replaceSpaces as it
		// is.
		this.name_search = VersionConstant.replaceSpaces(name);
	}

	@Column(name="IMPORTING")
	public Boolean isImporting()
	{
		// Wrapper Boolean, so null is possible when the column is empty.
		return importing;
	}

	public void setImporting(Boolean importing)
	{
		this.importing = importing;
	}

	@Column(name="SAMPLEIDLOCIFILEPATH", columnDefinition="TEXT")
	@NotAudited
	public String getSampleIdLociFilePath()
	{
		return sampleIdLociFilePath;
	}

	public void setSampleIdLociFilePath(String sampleIdLociFilePath)
	{
		this.sampleIdLociFilePath = sampleIdLociFilePath;
	}
	
	/*=======Search Fields =>BEGIN=======*/
	@Field(name="name",store=Store.NO)
	@Analyzer( definition="ngram")
	@Column(name="NAME_SEARCH")
	@NotAudited
	public String getName_search()
	{
		// Indexed under the field name "name" with the ngram analyzer and not stored in the index;
		// kept out of the audit history.
		return name_search;
	}

	@Deprecated
	/**
	* For internal use only. Use {@link #setName(String)} instead.
	* It is marked as deprecated to indicate that this method is not to be used outside this entity. 
	*/
	public void setName_search(String name_search)
	{
		this.name_search = name_search;
	}

	@Field(name="status",store=Store.NO)
	@Analyzer( definition="ngram")
	@Column(name="STATUS_SEARCH")
	@NotAudited
	public String getStatus_search()
	{
		// Indexed as "status" in the same way; set through setStatus.
		return status_search;
	}

	@Deprecated
	/**
	* For internal use only. Use {@link #setStatus(String)} instead.
	* It is marked as deprecated to indicate that this method is not to be used outside this entity. 
	*/
	public void setStatus_search(String status_search)
	{
		this.status_search = status_search;
	}
	/*=======Search Fields =>END=======*/
	
	@Override
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "VERSIONID", nullable = true)
	@NotAudited
	public Version getAppVersion()
	{
		// Lazy and nullable, so an assembly may have no version; not audited.
		return appVersion;
	}

	@Override
	public void setAppVersion(Version appVersion)
	{
		this.appVersion = appVersion;
	}
	
	@Column(name="ANNOTATIONSETVERSION")
	public Integer getAnnotationsetVersion() {
		// A null column reads as INITIAL_ANNOTATION_SET_REVISION_NUMBER, which is 1 unless that
		// static is changed.
		return annotationsetVersion == null ? INITIAL_ANNOTATION_SET_REVISION_NUMBER : annotationsetVersion;
	}

	public void setAnnotationsetVersion(Integer annotationsetVersion) {
		this.annotationsetVersion = annotationsetVersion;
	}
	
	@Override
	@NotAudited
	@Column(name="DELETEENTITYTAG")
	public String getDeleteEntityTagId() {
		// Reads as "0" when no tag is set, so an assembly that was never deleted reports "0".
		return deleteEntityTagId==null?"0":deleteEntityTagId;
	}

	@Override
	public void setDeleteEntityTagId(String deleteEntityTagId){
		this.deleteEntityTagId=deleteEntityTagId;
	}
}
