package com.taldetec.ngs.ver.entities;

import com.taldetec.ngs.mgc.entities.LTCreditTransaction;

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
 * A credit transaction charged for an analysis (container).
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "IR40_CONTAINERLTCREDIT_SEQ", allocationSize = 1)
@Entity
@Table(name = "IR40_CONTAINERLTCREDIT")
@DynamicUpdate(value = true)
public class ContainerLTCredit implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private Container container;
	private LTCreditTransaction ltCreditTransaction;
	private String type;

	public ContainerLTCredit() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "CONTAINERLTCREDITID", unique = true, nullable = false)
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
	 * @return the container
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CONTAINERID")
	public Container getContainer() {
		return container;
	}

	/**
	 * @param container the container to set
	 */
	public void setContainer(Container container) {
		this.container = container;
	}

	/**
	 * @return the ltCreditTransaction
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "LTCREDITTRANSACTIONID")
	public LTCreditTransaction getLtCreditTransaction() {
		return ltCreditTransaction;
	}

	/**
	 * @param ltCreditTransaction the ltCreditTransaction to set
	 */
	public void setLtCreditTransaction(LTCreditTransaction ltCreditTransaction) {
		this.ltCreditTransaction = ltCreditTransaction;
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
}
