/*
 * Maps one row of IR40_ASWORKFLOWAPPLICATIONTYPE, linking an annotation source to a workflow
 * application type id that is held as a plain string, not an entity. AnnotationSource's
 * asWorkflowApplicationTypes set is mapped by the annotationSource property here, cascades all
 * operations and removes orphans, so rows are saved through the parent and deleted when dropped
 * from its set. The mapping annotations sit on the getters, so Hibernate reads and writes state
 * through these accessors.
 */
package com.taldetec.ngs.ver.entities;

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
 * A workflow application type an annotation source applies to.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "IR40_ASWORKFLOWAPPLICATIONTYPE_SEQ", allocationSize = 1)
@Entity
@Table(name = "IR40_ASWORKFLOWAPPLICATIONTYPE")
@DynamicUpdate(value = true)
public class ASWorkflowApplicationType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Owning side of the link: ANNOTATIONSOURCEID is written from this field, so a row added to
	 * the parent's set without it gets no source id.
	 */
	private AnnotationSource annotationSource;
	private String workflowApplicationTypeId;

	public ASWorkflowApplicationType() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "ASWORKFLOWAPPLICATIONTYPEID", unique = true, nullable = false)
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		// Null until Hibernate assigns a uuid string on persist.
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
	 * @return the workflowApplicationTypeId
	 */
	@Column(name = "APPLICATIONTYPEID")
	public String getWorkflowApplicationTypeId() {
		return workflowApplicationTypeId;
	}

	/**
	 * @param workflowApplicationTypeId the workflowApplicationTypeId to set
	 */
	public void setWorkflowApplicationTypeId(String workflowApplicationTypeId) {
		this.workflowApplicationTypeId = workflowApplicationTypeId;
	}
}
