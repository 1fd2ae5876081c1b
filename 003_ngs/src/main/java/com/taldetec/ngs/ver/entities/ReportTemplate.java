package com.taldetec.ngs.ver.entities;

import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.mgc.entities.Version;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.NotAudited;

/**
 * A report template (the template file kept as bytes).
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "IR40_REPORTTEMPLATE_SEQ", allocationSize = 1)
@Entity
@Table(name = "IR40_REPORTTEMPLATE")
@DynamicUpdate(value = true)
public class ReportTemplate extends BaseEntity implements Versionable, Serializable {

	private static final long serialVersionUID = 1L;

	public static Integer INITIAL_REPORT_TEMPLATE_REVISION_NUMBER = 1;

	private String id;
	private String name;
	private String type;
	private String status;
	private Boolean factoryProvided;
	private byte[] template;
	private Version appVersion;
	private Integer reportTemplateVersion;

	public ReportTemplate() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "REPORTTEMPLATEID", unique = true, nullable = false)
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
	 * @return the type
	 */
	@Column(name = "TYPE")
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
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
	 * @return the template
	 */
	@Lob
	@Column(name = "TEMPLATE", columnDefinition = "LONGBLOB")
	public byte[] getTemplate() {
		return template;
	}

	/**
	 * @param template the template to set
	 */
	public void setTemplate(byte[] template) {
		this.template = template;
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
	 * @return the reportTemplateVersion
	 */
	@Column(name = "REPORTTEMPLATEVERSION")
	public Integer getReportTemplateVersion() {
		return reportTemplateVersion;
	}

	/**
	 * @param reportTemplateVersion the reportTemplateVersion to set
	 */
	public void setReportTemplateVersion(Integer reportTemplateVersion) {
		this.reportTemplateVersion = reportTemplateVersion;
	}
}
