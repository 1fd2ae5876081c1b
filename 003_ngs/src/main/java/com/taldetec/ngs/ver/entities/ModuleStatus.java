package com.taldetec.ngs.ver.entities;

import java.io.Serializable;
import java.util.Date;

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
 * The run status of one module of an analysis; one per module name.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "IR40_MODULESTATUS_SEQ", allocationSize = 1)
@Entity
@Table(name = "IR40_MODULESTATUS")
@DynamicUpdate(value = true)
public class ModuleStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private Analysis analysis;
	private String moduleName;
	private String status;
	private Integer progress;
	private Date startTime;
	private Date endTime;
	private Long cpuTimeused;

	public ModuleStatus() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "MODULESTATUSID", unique = true, nullable = false)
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
	 * @return the analysis
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ANALYSISID")
	public Analysis getAnalysis() {
		return analysis;
	}

	/**
	 * @param analysis the analysis to set
	 */
	public void setAnalysis(Analysis analysis) {
		this.analysis = analysis;
	}

	/**
	 * @return the moduleName
	 */
	@Column(name = "MODULENAME")
	public String getModuleName() {
		return moduleName;
	}

	/**
	 * @param moduleName the moduleName to set
	 */
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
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
	 * @return the progress
	 */
	@Column(name = "PROGRESS")
	public Integer getProgress() {
		return progress;
	}

	/**
	 * @param progress the progress to set
	 */
	public void setProgress(Integer progress) {
		this.progress = progress;
	}

	/**
	 * @return the startTime
	 */
	@Column(name = "STARTTIME")
	public Date getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return the endTime
	 */
	@Column(name = "ENDTIME")
	public Date getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * @return the cpuTimeused
	 */
	@Column(name = "CPUTIMEUSED")
	public Long getCpuTimeused() {
		return cpuTimeused;
	}

	/**
	 * @param cpuTimeused the cpuTimeused to set
	 */
	public void setCpuTimeused(Long cpuTimeused) {
		this.cpuTimeused = cpuTimeused;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((moduleName == null) ? 0 : moduleName.hashCode());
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
		ModuleStatus other = (ModuleStatus) obj;
		if (moduleName == null) {
			if (other.moduleName != null)
				return false;
		} else if (!moduleName.equals(other.moduleName))
			return false;
		return true;
	}
}
