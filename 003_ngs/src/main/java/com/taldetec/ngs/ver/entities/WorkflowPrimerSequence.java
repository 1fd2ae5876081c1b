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
import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

/**
 * A primer sequence set used by a workflow or an analysis.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "IR40_WORKFLOWPRIMERSEQUENCE_SEQ", allocationSize = 1)
@Entity
@Table(name = "IR40_WORKFLOWPRIMERSEQUENCE")
@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
@DynamicUpdate(value = true)
public class WorkflowPrimerSequence implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private Container container;
	private GRWorkflow workflow;

	public WorkflowPrimerSequence() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "PRIMERSEQUENCEID", unique = true, nullable = false)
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
	 * @return the container
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CONTAINERID")
	public Container getContainer() {
		return container;
	}

	/**
	 * @param container the container to set
	 */
	public void setContainer(Container container) {
		this.container = container;
	}

	/**
	 * @return the workflow
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "WORKFLOWID")
	public GRWorkflow getWorkflow() {
		return workflow;
	}

	/**
	 * @param workflow the workflow to set
	 */
	public void setWorkflow(GRWorkflow workflow) {
		this.workflow = workflow;
	}
}
