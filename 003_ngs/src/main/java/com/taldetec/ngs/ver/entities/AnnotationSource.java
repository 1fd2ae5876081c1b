package com.taldetec.ngs.ver.entities;

import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.mgc.entities.Version;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.collection.spi.PersistentCollection;

/**
 * A variant annotation source (its data lives in a MongoDB collection, tableName).
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "IR40_ANNOTATIONSOURCE_SEQ", allocationSize = 1)
@Entity
@Table(name = "IR40_ANNOTATIONSOURCE")
@DynamicUpdate(value = true)
public class AnnotationSource extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String version;
	private String type;
	private String descriptiveName;
	private String tableName;
	private String filePath;
	private String status;
	private Boolean factoryProvided;
	private Boolean exists;
	private Set<ReferenceAssembly> referenceAssembly = new LinkedHashSet<ReferenceAssembly>();
	private Set<Version> applicationVersions = new LinkedHashSet<Version>();
	private Set<ASWorkflowApplicationType> asWorkflowApplicationTypes = new LinkedHashSet<ASWorkflowApplicationType>();
	private Set<AnnotationSourceFile> annotationSourceFiles = new LinkedHashSet<AnnotationSourceFile>();
	private Set<String> refenceFileIds = new LinkedHashSet<String>();

	public AnnotationSource() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "ANNOTATIONSOURCEID", unique = true, nullable = false)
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
	}

	/**
	 * @return the version
	 */
	@Column(name = "VERSION")
	public String getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return the type
	 */
	@Column(name = "TYPE")
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the descriptiveName
	 */
	@Column(name = "DESCRIPTIVENAME")
	public String getDescriptiveName() {
		return descriptiveName;
	}

	/**
	 * @param descriptiveName the descriptiveName to set
	 */
	public void setDescriptiveName(String descriptiveName) {
		this.descriptiveName = descriptiveName;
	}

	/**
	 * @return the tableName
	 */
	@Column(name = "TABLENAME")
	public String getTableName() {
		return tableName;
	}

	/**
	 * @param tableName the tableName to set
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * @return the filePath
	 */
	@Column(name = "FILEPATH", columnDefinition = "TEXT")
	public String getFilePath() {
		return filePath;
	}

	/**
	 * @param filePath the filePath to set
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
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
	 * @return the factoryProvided
	 */
	@Column(name = "FACTORYPROVIDED")
	public Boolean getFactoryProvided() {
		return factoryProvided;
	}

	/**
	 * @param factoryProvided the factoryProvided to set
	 */
	public void setFactoryProvided(Boolean factoryProvided) {
		this.factoryProvided = factoryProvided;
	}

	/**
	 * @return the exists
	 */
	@Column(name = "EXISTSFLAG")
	public Boolean getExists() {
		return exists;
	}

	/**
	 * @param exists the exists to set
	 */
	public void setExists(Boolean exists) {
		this.exists = exists;
	}

	/**
	 * @return the referenceAssembly
	 */
	@ManyToMany(mappedBy = "mappedAnnotationSources", fetch = FetchType.LAZY)
	public Set<ReferenceAssembly> getReferenceAssembly() {
		return referenceAssembly;
	}

	/**
	 * @param referenceAssembly the referenceAssembly to set
	 */
	public void setReferenceAssembly(Set<ReferenceAssembly> referenceAssembly) {
		this.referenceAssembly = referenceAssembly;
	}

	/**
	 * @return the applicationVersions
	 */
	@ManyToMany(fetch = FetchType.LAZY)
	@JoinTable(name = "IR40_ANNOTATIONSOURCEVERSION", joinColumns = @JoinColumn(name = "ANNOTATIONSOURCEID"), inverseJoinColumns = @JoinColumn(name = "VERSIONID"))
	public Set<Version> getApplicationVersions() {
		return applicationVersions;
	}

	/**
	 * @param applicationVersions the applicationVersions to set
	 */
	public void setApplicationVersions(Set<Version> applicationVersions) {
		this.applicationVersions = applicationVersions;
	}

	/**
	 * @return the asWorkflowApplicationTypes
	 */
	@OneToMany(mappedBy = "annotationSource", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
	public Set<ASWorkflowApplicationType> getAsWorkflowApplicationTypes() {
		return asWorkflowApplicationTypes;
	}

	/**
	 * @param asWorkflowApplicationTypes the asWorkflowApplicationTypes to set
	 */
	public void setAsWorkflowApplicationTypes(Set<ASWorkflowApplicationType> asWorkflowApplicationTypes) {
		// Hibernate hands in its own collection and a new source may take none; a caller's set refills the managed one, so the replaced rows are orphans
		if (asWorkflowApplicationTypes == null || asWorkflowApplicationTypes instanceof PersistentCollection
				|| this.asWorkflowApplicationTypes == null || this.asWorkflowApplicationTypes == asWorkflowApplicationTypes) {
			this.asWorkflowApplicationTypes = asWorkflowApplicationTypes;
		} else {
			this.asWorkflowApplicationTypes.clear();
			this.asWorkflowApplicationTypes.addAll(asWorkflowApplicationTypes);
		}
	}

	/**
	 * @return the annotationSourceFiles
	 */
	@OneToMany(mappedBy = "annotationSource", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	public Set<AnnotationSourceFile> getAnnotationSourceFiles() {
		return annotationSourceFiles;
	}

	/**
	 * @param annotationSourceFiles the annotationSourceFiles to set
	 */
	public void setAnnotationSourceFiles(Set<AnnotationSourceFile> annotationSourceFiles) {
		this.annotationSourceFiles = annotationSourceFiles;
	}

	/**
	 * @return the refenceFileIds
	 */
	@ElementCollection(fetch = FetchType.LAZY)
	@CollectionTable(name = "IR40_ANNOTATIONSOURCEREFFILE", joinColumns = @JoinColumn(name = "ANNOTATIONSOURCEID"))
	@Column(name = "REFERENCEFILEID")
	public Set<String> getRefenceFileIds() {
		return refenceFileIds;
	}

	/**
	 * @param refenceFileIds the refenceFileIds to set
	 */
	public void setRefenceFileIds(Set<String> refenceFileIds) {
		this.refenceFileIds = refenceFileIds;
	}
}
