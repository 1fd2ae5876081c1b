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
 * A saved criteria set of the admin reports, found by name.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "MG_ADMINREPORTCRITERIA_SEQ", allocationSize = 1)
@Entity
@Table(name = "MG_ADMINREPORTCRITERIA")
@DynamicUpdate(value = true)
public class AdminReportCriteria implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public AdminReportCriteria() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "ADMINREPORTCRITERIAID", unique = true, nullable = false)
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
}
