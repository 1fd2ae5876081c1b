package com.taldetec.ngs.mgc.entities;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.envers.RelationTargetAuditMode;
import org.hibernate.search.annotations.DocumentId;

/**
 * A user of the application, member of one organization (userGroup) with its roles and folders.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "MG_GRUSER_SEQ", allocationSize = 1)
@Entity
@Table(name = "MG_GRUSER")
@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
@DynamicUpdate(value = true)
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String userName;
	private String password;
	private String firstName;
	private String lastName;
	private String fullName;
	private String emailId;
	private String status;
	private String organizationId;
	private UserGroup userGroup;
	private Folder defaultFolder;
	private Set<Folder> folderSet = new LinkedHashSet<Folder>();
	private Set<UserGroup> ownedGroups = new LinkedHashSet<UserGroup>();
	private Set<Role> roleSet = new LinkedHashSet<Role>();
	private Date createdOn;
	private Date lastUpdatedOn;
	private Boolean accepted;
	private boolean ssoUser;
	private String authenticationToken;
	private String exportAuthenticationToken;
	private Date tokenGeneratedDate;
	private Date exportTokenGeneratedDate;
	private Integer failedAttempts;
	private Date loginFailedDate;
	private Date lockDate;
	private Date lastPasswordChangedDate;
	private Boolean passwordExpired;
	private String language;
	private String eulaAcceptedBuildId;

	public User() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "USERID", unique = true, nullable = false)
	@DocumentId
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
	 * @return the userName
	 */
	@Column(name = "USERNAME", nullable = false)
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the password
	 */
	@Column(name = "PASSWORD")
	public String getPassword() {
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the firstName
	 */
	@Column(name = "FIRSTNAME")
	public String getFirstName() {
		return firstName;
	}

	/**
	 * @param firstName the firstName to set
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * @return the lastName
	 */
	@Column(name = "LASTNAME")
	public String getLastName() {
		return lastName;
	}

	/**
	 * @param lastName the lastName to set
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * @return the fullName
	 */
	@Column(name = "FULLNAME")
	public String getFullName() {
		return fullName;
	}

	/**
	 * @param fullName the fullName to set
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	/**
	 * @return the emailId
	 */
	@Column(name = "EMAIL")
	public String getEmailId() {
		return emailId;
	}

	/**
	 * @param emailId the emailId to set
	 */
	public void setEmailId(String emailId) {
		this.emailId = emailId;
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
	 * @return the userGroup
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "USERGROUPID")
	public UserGroup getUserGroup() {
		return userGroup;
	}

	/**
	 * @param userGroup the userGroup to set
	 */
	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}

	/**
	 * @return the defaultFolder
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@Cascade({ org.hibernate.annotations.CascadeType.SAVE_UPDATE })
	@JoinColumn(name = "DEFAULTFOLDERID")
	@NotAudited
	public Folder getDefaultFolder() {
		return defaultFolder;
	}

	/**
	 * @param defaultFolder the defaultFolder to set
	 */
	public void setDefaultFolder(Folder defaultFolder) {
		this.defaultFolder = defaultFolder;
	}

	/**
	 * @return the folderSet
	 */
	@ManyToMany(fetch = FetchType.LAZY)
	@Cascade({ org.hibernate.annotations.CascadeType.SAVE_UPDATE })
	@JoinTable(name = "MG_USERFOLDER", joinColumns = @JoinColumn(name = "USERID"), inverseJoinColumns = @JoinColumn(name = "FOLDERID"))
	@NotAudited
	public Set<Folder> getFolderSet() {
		return folderSet;
	}

	/**
	 * @param folderSet the folderSet to set
	 */
	public void setFolderSet(Set<Folder> folderSet) {
		this.folderSet = folderSet;
	}

	/**
	 * @return the ownedGroups
	 */
	@ManyToMany(mappedBy = "owners", fetch = FetchType.LAZY)
	@NotAudited
	public Set<UserGroup> getOwnedGroups() {
		return ownedGroups;
	}

	/**
	 * @param ownedGroups the ownedGroups to set
	 */
	public void setOwnedGroups(Set<UserGroup> ownedGroups) {
		this.ownedGroups = ownedGroups;
	}

	/**
	 * @return the roleSet
	 */
	@ManyToMany(fetch = FetchType.LAZY)
	@JoinTable(name = "MG_USERROLE", joinColumns = @JoinColumn(name = "USERID"), inverseJoinColumns = @JoinColumn(name = "ROLEID"))
	@NotAudited
	public Set<Role> getRoleSet() {
		return roleSet;
	}

	/**
	 * @param roleSet the roleSet to set
	 */
	public void setRoleSet(Set<Role> roleSet) {
		this.roleSet = roleSet;
	}

	/**
	 * @return the createdOn
	 */
	@Column(name = "CREATEDON")
	public Date getCreatedOn() {
		return createdOn;
	}

	/**
	 * @param createdOn the createdOn to set
	 */
	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	/**
	 * @return the lastUpdatedOn
	 */
	@Column(name = "LASTUPDATEDON")
	public Date getLastUpdatedOn() {
		return lastUpdatedOn;
	}

	/**
	 * @param lastUpdatedOn the lastUpdatedOn to set
	 */
	public void setLastUpdatedOn(Date lastUpdatedOn) {
		this.lastUpdatedOn = lastUpdatedOn;
	}

	/**
	 * @return the accepted
	 */
	@Column(name = "ACCEPTED")
	public Boolean getAccepted() {
		return accepted;
	}

	/**
	 * @param accepted the accepted to set
	 */
	public void setAccepted(Boolean accepted) {
		this.accepted = accepted;
	}

	/**
	 * @return the ssoUser
	 */
	@Column(name = "SSOUSER")
	public boolean isSsoUser() {
		return ssoUser;
	}

	/**
	 * @param ssoUser the ssoUser to set
	 */
	public void setSsoUser(boolean ssoUser) {
		this.ssoUser = ssoUser;
	}

	/**
	 * @return the authenticationToken
	 */
	@Column(name = "AUTHENTICATIONTOKEN")
	public String getAuthenticationToken() {
		return authenticationToken;
	}

	/**
	 * @param authenticationToken the authenticationToken to set
	 */
	public void setAuthenticationToken(String authenticationToken) {
		this.authenticationToken = authenticationToken;
	}

	/**
	 * @return the exportAuthenticationToken
	 */
	@Column(name = "EXPORTAUTHENTICATIONTOKEN")
	public String getExportAuthenticationToken() {
		return exportAuthenticationToken;
	}

	/**
	 * @param exportAuthenticationToken the exportAuthenticationToken to set
	 */
	public void setExportAuthenticationToken(String exportAuthenticationToken) {
		this.exportAuthenticationToken = exportAuthenticationToken;
	}

	/**
	 * @return the tokenGeneratedDate
	 */
	@Column(name = "TOKENGENERATEDDATE")
	public Date getTokenGeneratedDate() {
		return tokenGeneratedDate;
	}

	/**
	 * @param tokenGeneratedDate the tokenGeneratedDate to set
	 */
	public void setTokenGeneratedDate(Date tokenGeneratedDate) {
		this.tokenGeneratedDate = tokenGeneratedDate;
	}

	/**
	 * @return the exportTokenGeneratedDate
	 */
	@Column(name = "EXPORTTOKENGENERATEDDATE")
	public Date getExportTokenGeneratedDate() {
		return exportTokenGeneratedDate;
	}

	/**
	 * @param exportTokenGeneratedDate the exportTokenGeneratedDate to set
	 */
	public void setExportTokenGeneratedDate(Date exportTokenGeneratedDate) {
		this.exportTokenGeneratedDate = exportTokenGeneratedDate;
	}

	/**
	 * @return the failedAttempts
	 */
	@Column(name = "FAILEDATTEMPTS")
	public Integer getFailedAttempts() {
		return failedAttempts;
	}

	/**
	 * @param failedAttempts the failedAttempts to set
	 */
	public void setFailedAttempts(Integer failedAttempts) {
		this.failedAttempts = failedAttempts;
	}

	/**
	 * @return the loginFailedDate
	 */
	@Column(name = "LOGINFAILEDDATE")
	public Date getLoginFailedDate() {
		return loginFailedDate;
	}

	/**
	 * @param loginFailedDate the loginFailedDate to set
	 */
	public void setLoginFailedDate(Date loginFailedDate) {
		this.loginFailedDate = loginFailedDate;
	}

	/**
	 * @return the lockDate
	 */
	@Column(name = "LOCKDATE")
	public Date getLockDate() {
		return lockDate;
	}

	/**
	 * @param lockDate the lockDate to set
	 */
	public void setLockDate(Date lockDate) {
		this.lockDate = lockDate;
	}

	/**
	 * @return the lastPasswordChangedDate
	 */
	@Column(name = "LASTPASSWORDCHANGEDDATE")
	public Date getLastPasswordChangedDate() {
		return lastPasswordChangedDate;
	}

	/**
	 * @param lastPasswordChangedDate the lastPasswordChangedDate to set
	 */
	public void setLastPasswordChangedDate(Date lastPasswordChangedDate) {
		this.lastPasswordChangedDate = lastPasswordChangedDate;
	}

	/**
	 * @return the passwordExpired
	 */
	@Column(name = "PASSWORDEXPIRED")
	public Boolean getPasswordExpired() {
		return passwordExpired;
	}

	/**
	 * @param passwordExpired the passwordExpired to set
	 */
	public void setPasswordExpired(Boolean passwordExpired) {
		this.passwordExpired = passwordExpired;
	}

	/**
	 * @return the language
	 */
	@Column(name = "LANGUAGE")
	public String getLanguage() {
		return language;
	}

	/**
	 * @param language the language to set
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * @return the eulaAcceptedBuildId
	 */
	@Column(name = "EULAACCEPTEDBUILDID")
	public String getEulaAcceptedBuildId() {
		return eulaAcceptedBuildId;
	}

	/**
	 * @param eulaAcceptedBuildId the eulaAcceptedBuildId to set
	 */
	public void setEulaAcceptedBuildId(String eulaAcceptedBuildId) {
		this.eulaAcceptedBuildId = eulaAcceptedBuildId;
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
		User other = (User) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	/**
	 * @param buildId the id of the running build
	 * @return whether the end user licence was accepted for that build
	 */
	public boolean isEulaAccepted(String buildId) {
		return eulaAcceptedBuildId != null && eulaAcceptedBuildId.equals(buildId);
	}
}
