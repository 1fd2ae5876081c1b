package com.taldetec.ngs.mgc.entities;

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
 * A per-user flag on an entity of the console.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "MG_ENTITYFLAG_SEQ", allocationSize = 1)
@Entity
@Table(name = "MG_ENTITYFLAG")
@DynamicUpdate(value = true)
public class ConsoleEntityFlag implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String entityId;
	private String entityType;
	private String userId;
	private Boolean flag;

	public ConsoleEntityFlag() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "ENTITYFLAGID", unique = true, nullable = false)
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
	 * @return the entityId
	 */
	@Column(name = "ENTITYID")
	public String getEntityId() {
		return entityId;
	}

	/**
	 * @param entityId the entityId to set
	 */
	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	/**
	 * @return the entityType
	 */
	@Column(name = "ENTITYTYPE")
	public String getEntityType() {
		return entityType;
	}

	/**
	 * @param entityType the entityType to set
	 */
	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	/**
	 * @return the userId
	 */
	@Column(name = "USERID")
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the flag
	 */
	@Column(name = "FLAG")
	public Boolean getFlag() {
		return flag;
	}

	/**
	 * @param flag the flag to set
	 */
	public void setFlag(Boolean flag) {
		this.flag = flag;
	}
}
