package com.taldetec.ngs.mgc.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;

/**
 * A permission granted to Roles through MG_ROLEPERMISSION.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "MG_PERMISSION_SEQ", allocationSize = 1)
@Entity
@Table(name = "MG_PERMISSION")
@DynamicUpdate(value = true)
public class Permission {

	private String id;
	private String permission;

	public Permission() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "PERMISSIONID", unique = true, nullable = false)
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
	 * @return the permission
	 */
	@Column(name = "PERMISSION", nullable = false)
	public String getPermission() {
		return permission;
	}

	/**
	 * @param permission the permission to set
	 */
	public void setPermission(String permission) {
		this.permission = permission;
	}
}
