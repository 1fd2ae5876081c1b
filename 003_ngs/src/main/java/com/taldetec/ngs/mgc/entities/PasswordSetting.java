package com.taldetec.ngs.mgc.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;

/**
 * @Description PasswordSetting is an Entity class which defines the Password rules. 
 * These rules can be set for each User Group. 
 * 
 */
@SequenceGenerator(name="SEQ_GEN", sequenceName="mg_gr_passwordsetting_seq",allocationSize=1)
@Entity
@Table(name = "MG_PASSWORDSETTING")
@DynamicUpdate(true) 
public class PasswordSetting {

	/**
	 * Mapping annotations sit on the getters, so Hibernate reads and writes every column through
	 * these accessors, and dynamic update sends only changed columns in an UPDATE.
	 */
	private String id;
	private String alphabeticalCharacters;
	/**
	 * Every Boolean and Integer rule mapped with nullable=false must be set before saving, because
	 * a null wrapper there is rejected by the database.
	 */
	private Boolean numericCharsAllowed;
	private Boolean specialCharsAllowed;
	private Boolean containsConsecutiveSpaces;
	private Integer minimumLength;
	private Integer prevPasswordCount;
	private UserGroup usrGroup;
	/**
	 * Apart from the retry count, the expiry and warning periods are the only rules whose columns
	 * accept null.
	 */
	private Integer passwordExpiryPeriod;
	private Integer passwordChangeWaringPeriod;
	/**
	 * A new setting starts at zero retries, but a loaded row can still hold null because the
	 * column allows it.
	 */
	private Integer numberOfRetry = 0;


	/**
	 * @return the id
	 */
	@Id
	@Column(name = "PASSWDSETTINGID", unique=true, nullable=false)
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		// Filled by Hibernate's uuid generator on first save, so it stays null for a setting that
		// was never persisted.
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the alphabeticalCharacters
	 */
	@Column(name = "ALHABETICALCHARS", unique=false, nullable=false)
	public String getAlphabeticalCharacters() {
		return alphabeticalCharacters;
	}

	/**
	 * @param alphabeticalCharacters the alphabeticalCharacters to set
	 */
	public void setAlphabeticalCharacters(String alphabeticalCharacters) {
		this.alphabeticalCharacters = alphabeticalCharacters;
	}

	/**
	 * @return the numericCharsAllowed
	 */
	@Column(name = "NUMERICCHARS", unique=false, nullable=false)
	public Boolean getNumericCharsAllowed() {
		return numericCharsAllowed;
	}

	/**
	 * @param numericCharsAllowed the numericCharsAllowed to set
	 */
	public void setNumericCharsAllowed(Boolean numericCharsAllowed) {
		this.numericCharsAllowed = numericCharsAllowed;
	}

	/**
	 * @return the specialCharsAllowed
	 */
	@Column(name = "SPACIALCHARS", unique=false, nullable=false)
	public Boolean getSpecialCharsAllowed() {
		return specialCharsAllowed;
	}

	/**
	 * @param specialCharsAllowed the specialCharsAllowed to set
	 */
	public void setSpecialCharsAllowed(Boolean specialCharsAllowed) {
		this.specialCharsAllowed = specialCharsAllowed;
	}

	/**
	 * @return the containsConsecutiveSpaces
	 */
	@Column(name = "CONTAINCONSICUTIVESPACES", unique=false, nullable=false)
	public Boolean getContainsConsecutiveSpaces() {
		return containsConsecutiveSpaces;
	}

	/**
	 * @param containsConsecutiveSpaces the containsConsecutiveSpaces to set
	 */
	public void setContainsConsecutiveSpaces(Boolean containsConsecutiveSpaces) {
		this.containsConsecutiveSpaces = containsConsecutiveSpaces;
	}

	/**
	 * @return the minimumLength
	 */
	@Column(name = "MINIMUMLENGTH", unique=false, nullable=false)
	public Integer getMinimumLength() {
		return minimumLength;
	}

	/**
	 * @param minimumLength the minimumLength to set
	 */
	public void setMinimumLength(Integer minimumLength) {
		this.minimumLength = minimumLength;
	}

	/**
	 * @return the prevPasswordCount
	 */
	@Column(name = "PREVPASSWDCOUNT", unique=false, nullable=false)
	public Integer getPrevPasswordCount() {
		return prevPasswordCount;
	}

	/**
	 * @param prevPasswordCount the prevPasswordCount to set
	 */
	public void setPrevPasswordCount(Integer prevPasswordCount) {
		this.prevPasswordCount = prevPasswordCount;
	}

	/**
	 * @return the usrGroup
	 */
	@OneToOne
	@Cascade(CascadeType.DETACH)
	@JoinColumn(name = "USERGROUPID")
	public UserGroup getUsrGroup() {
		// Only detach cascades to the group. Saving or deleting a setting leaves the group row
		// untouched, so the group must already be persisted before a setting refers to it.
		return usrGroup;
	}

	/**
	 * @param usrGroup the usrGroup to set
	 */
	public void setUsrGroup(UserGroup usrGroup) {
		this.usrGroup = usrGroup;
	}
	
	/**
	 * @return the passwordExpiryPeriod
	 */
	@Column(name = "PASSWORDEXPIRYPERIOD", unique=false, nullable=true)
	public Integer getPasswordExpiryPeriod() {
		return passwordExpiryPeriod;
	}

	/**
	 * @param passwordExpiryPeriod the password expiry period to set
	 */
	public void setPasswordExpiryPeriod(Integer passwordExpiryPeriod) {
		this.passwordExpiryPeriod = passwordExpiryPeriod;
	}
	
	/**
	 * @return the passwordChangeWaringPeriod
	 */
	@Column(name = "PASSWORDCHANGEWARNINGPERIOD", unique=false, nullable=true)
	public Integer getPasswordChangeWaringPeriod() {
		return passwordChangeWaringPeriod;
	}

	/**
	 * @param passwordChangeWaringPeriod the password change warning period to set
	 */
	public void setPasswordChangeWaringPeriod(Integer passwordChangeWaringPeriod) {
		this.passwordChangeWaringPeriod = passwordChangeWaringPeriod;
	}
	
	/**
	 * @return the numberOfRetry
	 */
	@Column(name = "NUMBEROFRETRY", unique=false, nullable=true)
	public Integer getNumberOfRetry() {
		return numberOfRetry;
	}

	/**
	 * @param numberOfRetry the number of retries to set
	 */
	public void setNumberOfRetry(Integer numberOfRetry) {
		this.numberOfRetry = numberOfRetry;
	}
}
