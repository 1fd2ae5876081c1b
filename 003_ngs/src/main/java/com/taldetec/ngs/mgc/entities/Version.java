package com.taldetec.ngs.mgc.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;

/**
 * An application version (e.g. IR44). Versioned entities point to it through VERSIONID.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "MG_VERSION_SEQ", allocationSize = 1)
@Entity
@Table(name = "MG_VERSION")
@XmlRootElement(name = "version")
@DynamicUpdate(value = true)
public class Version implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String versionName;
	private String status;
	private Integer versionOrder;

	public Version() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "VERSIONID", unique = true, nullable = false)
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
	 * @return the versionName
	 */
	@Column(name = "VERSIONNAME", nullable = false)
	public String getVersionName() {
		return versionName;
	}

	/**
	 * @param versionName the versionName to set
	 */
	public void setVersionName(String versionName) {
		this.versionName = versionName;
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
	 * @return the versionOrder
	 */
	@Column(name = "VERSIONORDER")
	public Integer getVersionOrder() {
		return versionOrder;
	}

	/**
	 * @param versionOrder the versionOrder to set
	 */
	public void setVersionOrder(Integer versionOrder) {
		this.versionOrder = versionOrder;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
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
		Version other = (Version) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
