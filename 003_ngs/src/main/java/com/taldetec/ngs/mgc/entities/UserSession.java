package com.taldetec.ngs.mgc.entities;

import java.io.Serializable;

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
 * An HTTP session of a logged-in user.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "MG_USERSESSION_SEQ", allocationSize = 1)
@Entity
@Table(name = "MG_USERSESSION")
@DynamicUpdate(value = true)
public class UserSession implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String httpSessionId;
	private User user;

	public UserSession() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "USERSESSIONID", unique = true, nullable = false)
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
	 * @return the httpSessionId
	 */
	@Column(name = "HTTPSESSIONID")
	public String getHttpSessionId() {
		return httpSessionId;
	}

	/**
	 * @param httpSessionId the httpSessionId to set
	 */
	public void setHttpSessionId(String httpSessionId) {
		this.httpSessionId = httpSessionId;
	}

	/**
	 * @return the user
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "USERID")
	public User getUser() {
		return user;
	}

	/**
	 * @param user the user to set
	 */
	public void setUser(User user) {
		this.user = user;
	}
}
