package com.taldetec.ngs.ver.entities;

import com.taldetec.ngs.entities.BaseEntity;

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

/**
 * A file of an annotation source.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "IR40_ANNOTATIONSOURCEFILE_SEQ", allocationSize = 1)
@Entity
@Table(name = "IR40_ANNOTATIONSOURCEFILE")
@DynamicUpdate(value = true)
public class AnnotationSourceFile extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private AnnotationSource annotationSource;
	private String name;
	private String filePath;
	private String status;
	private Boolean factoryProvided;

	public AnnotationSourceFile() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "ANNOTATIONSOURCEFILEID", unique = true, nullable = false)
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
	 * @return the annotationSource
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ANNOTATIONSOURCEID")
	public AnnotationSource getAnnotationSource() {
		return annotationSource;
	}

	/**
	 * @param annotationSource the annotationSource to set
	 */
	public void setAnnotationSource(AnnotationSource annotationSource) {
		this.annotationSource = annotationSource;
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
}
