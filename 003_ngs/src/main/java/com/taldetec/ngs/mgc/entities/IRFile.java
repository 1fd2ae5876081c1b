package com.taldetec.ngs.mgc.entities;

import com.taldetec.ngs.entities.BaseEntity;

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
 * A file uploaded to the server (e.g. a read set file).
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "MG_IRFILE_SEQ", allocationSize = 1)
@Entity
@Table(name = "MG_IRFILE")
@DynamicUpdate(value = true)
public class IRFile extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String fileName;
	private String filePath;
	private String status;
	private String mediaType;
	private String operationType;
	private Long length;

	public IRFile() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "IRFILEID", unique = true, nullable = false)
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
	 * @return the fileName
	 */
	@Column(name = "FILENAME")
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the filePath
	 */
	@Column(name = "FILEPATH", columnDefinition = "TEXT")
	public String getFilePath() {
		return filePath;
	}

	/**
	 * @param filePath the filePath to set
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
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
	 * @return the mediaType
	 */
	@Column(name = "MEDIATYPE")
	public String getMediaType() {
		return mediaType;
	}

	/**
	 * @param mediaType the mediaType to set
	 */
	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * @return the operationType
	 */
	@Column(name = "OPERATIONTYPE")
	public String getOperationType() {
		return operationType;
	}

	/**
	 * @param operationType the operationType to set
	 */
	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	/**
	 * @return the length
	 */
	@Column(name = "LENGTH")
	public Long getLength() {
		return length;
	}

	/**
	 * @param length the length to set
	 */
	public void setLength(Long length) {
		this.length = length;
	}
}
