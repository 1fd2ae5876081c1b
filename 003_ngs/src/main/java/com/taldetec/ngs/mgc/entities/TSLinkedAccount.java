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
 * A sequencing server account linked by a user.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "MG_TSLINKEDACCOUNT_SEQ", allocationSize = 1)
@Entity
@Table(name = "MG_TSLINKEDACCOUNT")
@DynamicUpdate(value = true)
public class TSLinkedAccount implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String url;
	private String createdby;

	public TSLinkedAccount() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "TSLINKEDACCOUNTID", unique = true, nullable = false)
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
	 * @return the url
	 */
	@Column(name = "URL")
	public String getUrl() {
		return url;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the createdby
	 */
	@Column(name = "CREATEDBY")
	public String getCreatedby() {
		return createdby;
	}

	/**
	 * @param createdby the createdby to set
	 */
	public void setCreatedby(String createdby) {
		this.createdby = createdby;
	}
}
