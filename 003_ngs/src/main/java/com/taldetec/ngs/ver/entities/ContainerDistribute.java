package com.taldetec.ngs.ver.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;

/**
 * Whether an analysis (container) is distributed.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "IR40_CONTAINERDISTRIBUTE_SEQ", allocationSize = 1)
@Entity
@Table(name = "IR40_CONTAINERDISTRIBUTE")
@DynamicUpdate(value = true)
public class ContainerDistribute implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String containerId;
	private Boolean distribute;

	public ContainerDistribute() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "CONTAINERDISTRIBUTEID", unique = true, nullable = false)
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
	 * @return the containerId
	 */
	@Column(name = "CONTAINERID")
	public String getContainerId() {
		return containerId;
	}

	/**
	 * @param containerId the containerId to set
	 */
	public void setContainerId(String containerId) {
		this.containerId = containerId;
	}

	/**
	 * @return the distribute
	 */
	@Column(name = "DISTRIBUTE")
	public Boolean getDistribute() {
		return distribute;
	}

	/**
	 * @param distribute the distribute to set
	 */
	public void setDistribute(Boolean distribute) {
		this.distribute = distribute;
	}
}
