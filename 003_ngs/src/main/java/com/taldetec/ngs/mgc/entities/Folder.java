package com.taldetec.ngs.mgc.entities;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;

/**
 * A folder that groups entities (their folderId) and is shared with users and groups.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "MG_FOLDER_SEQ", allocationSize = 1)
@Entity
@Table(name = "MG_FOLDER")
@DynamicUpdate(value = true)
public class Folder implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String folderName;
	private String organizationId;
	private Boolean colaborationSharedFolder = false; // new folders (UserGroupDAOImpl.createUserGroupWithFolder) are not collaboration folders
	private Set<User> userSet = new LinkedHashSet<User>();
	private Set<UserGroup> groupSet = new LinkedHashSet<UserGroup>();

	public Folder() {
	}

	public Folder(String folderName) {
		this.folderName = folderName;
	}

	public Folder(String folderName, String organizationId) {
		this.folderName = folderName;
		this.organizationId = organizationId;
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "FOLDERID", unique = true, nullable = false)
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
	 * @return the folderName
	 */
	@Column(name = "FOLDERNAME")
	public String getFolderName() {
		return folderName;
	}

	/**
	 * @param folderName the folderName to set
	 */
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	/**
	 * @return the organizationId
	 */
	@Column(name = "ORGANIZATIONID")
	public String getOrganizationId() {
		return organizationId;
	}

	/**
	 * @param organizationId the organizationId to set
	 */
	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	/**
	 * @return the colaborationSharedFolder
	 */
	@Column(name = "COLABORATIONSHAREDFOLDER")
	public Boolean isColaborationSharedFolder() {
		return colaborationSharedFolder;
	}

	/**
	 * @param colaborationSharedFolder the colaborationSharedFolder to set
	 */
	public void setColaborationSharedFolder(Boolean colaborationSharedFolder) {
		this.colaborationSharedFolder = colaborationSharedFolder;
	}

	/**
	 * @return the userSet
	 */
	@ManyToMany(mappedBy = "folderSet", fetch = FetchType.LAZY)
	public Set<User> getUserSet() {
		return userSet;
	}

	/**
	 * @param userSet the userSet to set
	 */
	public void setUserSet(Set<User> userSet) {
		this.userSet = userSet;
	}

	/**
	 * @return the groupSet
	 */
	@ManyToMany(mappedBy = "folderSet", fetch = FetchType.LAZY)
	public Set<UserGroup> getGroupSet() {
		return groupSet;
	}

	/**
	 * @param groupSet the groupSet to set
	 */
	public void setGroupSet(Set<UserGroup> groupSet) {
		this.groupSet = groupSet;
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
		Folder other = (Folder) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
