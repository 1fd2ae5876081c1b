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
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;

/**
 * A group of users: an organization (type ORGANIZATION) or a territory above organizations (parentId).
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "MG_USERGROUP_SEQ", allocationSize = 1)
@Entity
@Table(name = "MG_USERGROUP")
@DynamicUpdate(value = true)
public class UserGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String groupName;
	private String parentId;
	private String type;
	private Boolean isOrganization;
	private String status;
	private Date createdOn;
	private String address;
	private String city;
	private String state;
	private String zipCode;
	private String country;
	private String phone;
	private Boolean internalOrg;
	private Boolean migrate;
	private String gciAuthenticationKey;
	private Boolean gciPushEnabled;
	private Folder defaultFolder;
	private Set<Folder> folderSet = new LinkedHashSet<Folder>();
	private Set<UserGroup> childGroups = new LinkedHashSet<UserGroup>();
	private Set<User> owners = new LinkedHashSet<User>();
	private Set<User> userSet = new LinkedHashSet<User>();
	private PasswordSetting passwordSettings;

	public UserGroup() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "USERGROUPID", unique = true, nullable = false)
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
	 * @return the groupName
	 */
	@Column(name = "USERGROUPNAME")
	public String getGroupName() {
		return groupName;
	}

	/**
	 * @param groupName the groupName to set
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * @return the parentId
	 */
	@Column(name = "PARENTUSERGROUPID")
	public String getParentId() {
		return parentId;
	}

	/**
	 * @param parentId the parentId to set
	 */
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/**
	 * @return the type
	 */
	@Column(name = "GROUPTYPE")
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
	 * @return the isOrganization
	 */
	@Column(name = "ISORGANIZATION")
	public Boolean getIsOrganization() {
		return isOrganization;
	}

	/**
	 * @param isOrganization the isOrganization to set
	 */
	public void setIsOrganization(Boolean isOrganization) {
		this.isOrganization = isOrganization;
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
	 * @return the address
	 */
	@Column(name = "ADDRESS")
	public String getAddress() {
		return address;
	}

	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @return the city
	 */
	@Column(name = "CITY")
	public String getCity() {
		return city;
	}

	/**
	 * @param city the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @return the state
	 */
	@Column(name = "STATE")
	public String getState() {
		return state;
	}

	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * @return the zipCode
	 */
	@Column(name = "ZIPCODE")
	public String getZipCode() {
		return zipCode;
	}

	/**
	 * @param zipCode the zipCode to set
	 */
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	/**
	 * @return the country
	 */
	@Column(name = "COUNTRY")
	public String getCountry() {
		return country;
	}

	/**
	 * @param country the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @return the phone
	 */
	@Column(name = "PHONE")
	public String getPhone() {
		return phone;
	}

	/**
	 * @param phone the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * @return the internalOrg
	 */
	@Column(name = "INTERNALORG")
	public Boolean getInternalOrg() {
		return internalOrg;
	}

	/**
	 * @param internalOrg the internalOrg to set
	 */
	public void setInternalOrg(Boolean internalOrg) {
		this.internalOrg = internalOrg;
	}

	/**
	 * @return the migrate
	 */
	@Column(name = "MIGRATE")
	public Boolean getMigrate() {
		return migrate;
	}

	/**
	 * @param migrate the migrate to set
	 */
	public void setMigrate(Boolean migrate) {
		this.migrate = migrate;
	}

	/**
	 * @return the gciAuthenticationKey
	 */
	@Column(name = "GCIAUTHENTICATIONKEY")
	public String getGciAuthenticationKey() {
		return gciAuthenticationKey;
	}

	/**
	 * @param gciAuthenticationKey the gciAuthenticationKey to set
	 */
	public void setGciAuthenticationKey(String gciAuthenticationKey) {
		this.gciAuthenticationKey = gciAuthenticationKey;
	}

	/**
	 * @return the gciPushEnabled
	 */
	@Column(name = "GCIPUSHENABLED")
	public Boolean isGciPushEnabled() {
		return gciPushEnabled;
	}

	/**
	 * @param gciPushEnabled the gciPushEnabled to set
	 */
	public void setGciPushEnabled(Boolean gciPushEnabled) {
		this.gciPushEnabled = gciPushEnabled;
	}

	/**
	 * @return the defaultFolder
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@Cascade({ org.hibernate.annotations.CascadeType.SAVE_UPDATE })
	@JoinColumn(name = "DEFAULTFOLDERID")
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
	@JoinTable(name = "MG_USERGROUPFOLDER", joinColumns = @JoinColumn(name = "USERGROUPID"), inverseJoinColumns = @JoinColumn(name = "FOLDERID"))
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
	 * @return the childGroups
	 */
	@OneToMany(fetch = FetchType.LAZY)
	@JoinColumn(name = "PARENTUSERGROUPID", referencedColumnName = "USERGROUPID", insertable = false, updatable = false)
	public Set<UserGroup> getChildGroups() {
		return childGroups;
	}

	/**
	 * @param childGroups the childGroups to set
	 */
	public void setChildGroups(Set<UserGroup> childGroups) {
		this.childGroups = childGroups;
	}

	/**
	 * @return the owners
	 */
	@ManyToMany(fetch = FetchType.LAZY)
	@JoinTable(name = "MG_USERGROUPOWNER", joinColumns = @JoinColumn(name = "USERGROUPID"), inverseJoinColumns = @JoinColumn(name = "USERID"))
	public Set<User> getOwners() {
		return owners;
	}

	/**
	 * @param owners the owners to set
	 */
	public void setOwners(Set<User> owners) {
		this.owners = owners;
	}

	/**
	 * @return the userSet
	 */
	@OneToMany(mappedBy = "userGroup", fetch = FetchType.LAZY)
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
	 * @return the passwordSettings
	 */
	@OneToOne(mappedBy = "usrGroup", fetch = FetchType.LAZY)
	public PasswordSetting getPasswordSettings() {
		return passwordSettings;
	}

	/**
	 * @param passwordSettings the passwordSettings to set
	 */
	public void setPasswordSettings(PasswordSetting passwordSettings) {
		this.passwordSettings = passwordSettings;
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
		UserGroup other = (UserGroup) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
