package com.taldetec.ngs.mgc.entities;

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
 * A credit transaction made with an organization's store credentials.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "MG_LTCREDITTRANSACTION_SEQ", allocationSize = 1)
@Entity
@Table(name = "MG_LTCREDITTRANSACTION")
@DynamicUpdate(value = true)
public class LTCreditTransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private UserGroup organization;
	private User transactionBy;
	private String ltUserName;
	private LTCredential ltCredential;
	private Date transactionDate;

	public LTCreditTransaction() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "LTCREDITTRANSACTIONID", unique = true, nullable = false)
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
	 * @return the organization
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ORGANIZATIONID")
	public UserGroup getOrganization() {
		return organization;
	}

	/**
	 * @param organization the organization to set
	 */
	public void setOrganization(UserGroup organization) {
		this.organization = organization;
	}

	/**
	 * @return the transactionBy
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "TRANSACTIONBY")
	public User getTransactionBy() {
		return transactionBy;
	}

	/**
	 * @param transactionBy the transactionBy to set
	 */
	public void setTransactionBy(User transactionBy) {
		this.transactionBy = transactionBy;
	}

	/**
	 * @return the ltUserName
	 */
	@Column(name = "LTUSERNAME")
	public String getLtUserName() {
		return ltUserName;
	}

	/**
	 * @param ltUserName the ltUserName to set
	 */
	public void setLtUserName(String ltUserName) {
		this.ltUserName = ltUserName;
	}

	/**
	 * @return the ltCredential
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "LTCREDENTIALID")
	public LTCredential getLtCredential() {
		return ltCredential;
	}

	/**
	 * @param ltCredential the ltCredential to set
	 */
	public void setLtCredential(LTCredential ltCredential) {
		this.ltCredential = ltCredential;
	}

	/**
	 * @return the transactionDate
	 */
	@Column(name = "TRANSACTIONDATE")
	public Date getTransactionDate() {
		return transactionDate;
	}

	/**
	 * @param transactionDate the transactionDate to set
	 */
	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}
}
