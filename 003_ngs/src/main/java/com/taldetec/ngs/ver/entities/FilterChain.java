package com.taldetec.ngs.ver.entities;

import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.mgc.entities.Version;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.NotAudited;

/**
 * A saved chain of variant filters.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "IR40_FILTERCHAIN_SEQ", allocationSize = 1)
@Entity
@Table(name = "IR40_FILTERCHAIN")
@DynamicUpdate(value = true)
public class FilterChain extends BaseEntity implements Versionable, Serializable {

	private static final long serialVersionUID = 1L;

	public static Integer INITIAL_FILTER_CHAIN_REVISION_NUMBER = 1;

	private String id;
	private String name;
	private String status;
	private Boolean factoryProvided;
	private String filterType;
	private Set<Container> containers = new LinkedHashSet<Container>();
	private Version appVersion;
	private Integer filterChainVersion;

	public FilterChain() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "FILTERCHAINID", unique = true, nullable = false)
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
	 * @return the name
	 */
	@Column(name = "NAME")
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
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
	 * @return the factoryProvided
	 */
	@Column(name = "FACTORYPROVIDED")
	public Boolean getFactoryProvided() {
		return factoryProvided;
	}

	/**
	 * @param factoryProvided the factoryProvided to set
	 */
	public void setFactoryProvided(Boolean factoryProvided) {
		this.factoryProvided = factoryProvided;
	}

	/**
	 * @return the filterType
	 */
	@Column(name = "FILTERTYPE")
	public String getFilterType() {
		return filterType;
	}

	/**
	 * @param filterType the filterType to set
	 */
	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}

	/**
	 * @return the containers
	 */
	@OneToMany(mappedBy = "customFilterChain", fetch = FetchType.LAZY)
	public Set<Container> getContainers() {
		return containers;
	}

	/**
	 * @param containers the containers to set
	 */
	public void setContainers(Set<Container> containers) {
		this.containers = containers;
	}

	/**
	 * @return the appVersion
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "VERSIONID", nullable = true)
	@NotAudited
	@Override
	public Version getAppVersion() {
		return appVersion;
	}

	/**
	 * @param appVersion the appVersion to set
	 */
	@Override
	public void setAppVersion(Version appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * @return the filterChainVersion
	 */
	@Column(name = "FILTERCHAINVERSION")
	public Integer getFilterChainVersion() {
		return filterChainVersion;
	}

	/**
	 * @param filterChainVersion the filterChainVersion to set
	 */
	public void setFilterChainVersion(Integer filterChainVersion) {
		this.filterChainVersion = filterChainVersion;
	}
}
