package com.taldetec.ngs.ver.entities;

import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.mgc.util.VersionConstant;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.NotAudited;
import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.DocumentId;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Indexed;
import org.hibernate.search.annotations.Store;

/**
 * A reference file (genome reference, BED, hotspots ...) used by assemblies, workflows and analyses.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "IR40_REFERENCEFILE_SEQ", allocationSize = 1)
@Entity
@Table(name = "IR40_REFERENCEFILE")
@Indexed(index = "IR40_REFERENCEFILE")
@DynamicUpdate(value = true)
public class ReferenceFile extends BaseEntity implements Versionable, Serializable {

	private static final long serialVersionUID = 1L;

	public static Integer INITIAL_REFERENCE_FILE_REVISION_NUMBER = 1;

	private String referenceFileId;
	private String name;
	private String name_search;
	private String filePath;
	private String fileType;
	private String status;
	private Boolean factoryProvided;
	private Set<ReferenceAssembly> referenceAssembly = new LinkedHashSet<ReferenceAssembly>();
	private String technology;
	private String applicationType;
	private Version appVersion;
	private Integer referenceFileVersion;

	public ReferenceFile() {
	}

	public ReferenceFile(String filePath, String fileType) {
		this.filePath = filePath;
		this.fileType = fileType;
	}

	/**
	 * @return the referenceFileId
	 */
	@Id
	@Column(name = "REFERENCEFILEID", unique = true, nullable = false)
	@DocumentId
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getReferenceFileId() {
		return referenceFileId;
	}

	/**
	 * @param referenceFileId the referenceFileId to set
	 */
	public void setReferenceFileId(String referenceFileId) {
		this.referenceFileId = referenceFileId;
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
	public String getName_search() {
		return name_search;
	}

	@Deprecated
	public void setName_search(String name_search) {
		this.name_search = name_search;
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
	 * @return the fileType
	 */
	@Column(name = "FILETYPE")
	public String getFileType() {
		return fileType;
	}

	/**
	 * @param fileType the fileType to set
	 */
	public void setFileType(String fileType) {
		this.fileType = fileType;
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
	 * @return the referenceAssembly
	 */
	@ManyToMany(mappedBy = "referenceFiles", fetch = FetchType.LAZY)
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
	 * @return the technology
	 */
	@Column(name = "TECHNOLOGY")
	public String getTechnology() {
		return technology;
	}

	/**
	 * @param technology the technology to set
	 */
	public void setTechnology(String technology) {
		this.technology = technology;
	}

	/**
	 * @return the applicationType
	 */
	@Column(name = "APPLICATIONTYPE")
	public String getApplicationType() {
		return applicationType;
	}

	/**
	 * @param applicationType the applicationType to set
	 */
	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	/**
	 * @return the appVersion
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "VERSIONID", nullable = true)
	@NotAudited
	@Override
	public Version getAppVersion() {
		return appVersion;
	}

	/**
	 * @param appVersion the appVersion to set
	 */
	@Override
	public void setAppVersion(Version appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * @return the referenceFileVersion; a null version reads as INITIAL_REFERENCE_FILE_REVISION_NUMBER, as in GRWorkflow
	 */
	@Column(name = "REFERENCEFILEVERSION")
	public Integer getReferenceFileVersion() {
		return referenceFileVersion == null ? INITIAL_REFERENCE_FILE_REVISION_NUMBER : referenceFileVersion;
	}

	/**
	 * @param referenceFileVersion the referenceFileVersion to set
	 */
	public void setReferenceFileVersion(Integer referenceFileVersion) {
		this.referenceFileVersion = referenceFileVersion;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((referenceFileId == null) ? 0 : referenceFileId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ReferenceFile other = (ReferenceFile) obj;
		if (referenceFileId == null) {
			if (other.referenceFileId != null)
				return false;
		} else if (!referenceFileId.equals(other.referenceFileId))
			return false;
		return true;
	}
}
