/*
 * JPA entity mapping one row of IR40_SHAREDMETADATA. The row holds an entity id, a clone entity
 * id, a name, the recipient's email and username, who shared it and when. Hibernate reads and
 * writes it through the annotated getters. Envers keeps revision history of its columns, and
 * dynamic update limits each UPDATE to the columns that changed.
 */
package com.taldetec.ngs.ver.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

@SequenceGenerator(name="SEQ_GEN", sequenceName="ir40_gr_sharedMetaData_seq", allocationSize=1)
@Entity
@Table(name="IR40_SHAREDMETADATA")
@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
@DynamicUpdate(true)
public class SharedMetaData implements Serializable{

	private static final long serialVersionUID = 1L;
    private String id;
	/**
	 * Entity ids are plain strings, not JPA relations, so no foreign-key join or cascade applies
	 * when a row is saved or deleted.
	 */
	private String entityId;
	private String cloneEntityId;
	private String entityName;
	private String sharedWithEmail;
	private String sharedWithUsername;
	private String sharedBy;
	private Date sharedOnDate;
	
	/**
	 * The key is a string that Hibernate's "uuid" strategy fills on first save through the
	 * system-uuid generator, not through the SEQ_GEN sequence. New rows should leave it null.
	 */
	@Id
    @Column(name="SHAREDMETADATAID", unique=true, nullable=false)
    @GeneratedValue(generator="system-uuid")
    @GenericGenerator(name="system-uuid", strategy="uuid")    
    public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	@Column(name = "ENTITYID")
	public String getEntityId() {
		return entityId;
	}
	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}
	@Column(name = "CLONEENTITYID")
	public String getCloneEntityId() {
		return cloneEntityId;
	}
	public void setCloneEntityId(String cloneEntityId) {
		this.cloneEntityId = cloneEntityId;
	}
	@Column(name = "ENTITYNAME")
	public String getEntityName() {
		return entityName;
	}
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
	@Column(name = "SHAREDWITHEMAIL")
	public String getSharedWithEmail() {
		return sharedWithEmail;
	}
	public void setSharedWithEmail(String sharedWithEmail) {
		this.sharedWithEmail = sharedWithEmail;
	}
	@Column(name = "SHAREDWITHUSERNAME")
	public String getSharedWithUsername() {
		return sharedWithUsername;
	}
	public void setSharedWithUsername(String sharedWithUsername) {
		this.sharedWithUsername = sharedWithUsername;
	}
	@Column(name = "SHAREDBY")
	public String getSharedBy() {
		return sharedBy;
	}
	public void setSharedBy(String sharedBy) {
		this.sharedBy = sharedBy;
	}
	@Column(name = "SHAREDONDATE")
	public Date getSharedOnDate() {
		return sharedOnDate;
	}
	public void setSharedOnDate(Date sharedOnDate) {
		this.sharedOnDate = sharedOnDate;
	}
}
