/*
 * Maps one quality-control metric outcome to table IR40_QCMETRICRESULT as a Hibernate entity, with
 * the mapping annotations on the getters, so Hibernate reads and writes state through them. Each
 * row records the metric's name, id, category, values text, pass flag, a detail message and a
 * specimen id, and points to its Analysis through a many-to-one link. With dynamic update on,
 * UPDATE statements carry only the columns that changed.
 */
package com.taldetec.ngs.ver.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;

@Entity 
@Table(name = "IR40_QCMETRICRESULT")
@SequenceGenerator(name="SEQ_GEN", sequenceName="IR40_GR_QCMETRICRESULT_SEQ", allocationSize=1)
@DynamicUpdate(value=true)
public class QCMetricResult
{

	/**
	 * Null until Hibernate assigns a UUID string on persist through the system-uuid generator.
	 */
	private String id;
	private String name;
	private String metricId;
	private String metricCategory;
	private String metricValues;
	/**
	 * Wrapper type, so null can be stored in the nullable METRICPASSED column alongside true and
	 * false.
	 */
	private Boolean metricPassed;
	private String detailMessage;
	private Analysis analysis;
	private String specimen; 
	
	/**
	 * Default Constructor - Required by Hibernate.
	 */
	public QCMetricResult() {
	}
	
	/**
	 * Constructor used to construct a QCMetricResult from the given metric values.
	 * 
	 * @param name
	 * @param metricId
	 * @param metricCategory
	 * @param metricValues
	 * @param metricPassed
	 * @param detailMessage
	 * @param analysis
	 */
	@Deprecated
	public QCMetricResult(String name, String metricId, String metricCategory, String metricValues, Boolean metricPassed, String detailMessage, Analysis analysis)
	{
		// Leaves id and specimen unset; name, metricId and metricCategory map to non-null columns,
		// so they must be set before the entity is flushed.
		this.name = name;
	    this.metricId = metricId;
	    this.metricCategory = metricCategory;
	    this.metricValues = metricValues;
	    this.metricPassed = metricPassed;
	    this.detailMessage = detailMessage;
	    this.analysis = analysis;
	}

	@Id
	@Column(name = "QCMETRICRESULTID", unique = true, nullable = false)
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	@Column(name = "METRICNAME", nullable = false)
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Column(name = "METRICID", nullable = false)
	public String getMetricId()
	{
		return metricId;
	}

	public void setMetricId(String metricId)
	{
		this.metricId = metricId;
	}

	@Column(name = "METRICCATEGORY", nullable = false)
	public String getMetricCategory()
	{
		return metricCategory;
	}

	public void setMetricCategory(String metricCategory)
	{
		this.metricCategory = metricCategory;
	}

	@Column(name = "METRICVALUES")
	public String getMetricValues()
	{
		return metricValues;
	}

	public void setMetricValues(String metricValues)
	{
		this.metricValues = metricValues;
	}

	@Column(name = "METRICPASSED")
	public Boolean isMetricPassed()
	{
		return this.metricPassed;
	}

	public void setMetricPassed(Boolean metricPassed)
	{
		this.metricPassed = metricPassed;
	}

	@Column(name="DETAILMESSAGE", columnDefinition = "TEXT")
	public String getDetailMessage()
	{
		// Mapped to a TEXT column, so a long message is not bound to a short string column length.
		return this.detailMessage;
	}

	public void setDetailMessage(String detailMessage)
	{
		this.detailMessage = detailMessage;
	}
	
	@ManyToOne
	@JoinColumn(name = "ANALYSISID")
	public Analysis getAnalysis()
	{
		// Many results can point to one Analysis through ANALYSISID; with no fetch type given, JPA
		// loads it eagerly with the result.
		return this.analysis;
	}

	public void setAnalysis(Analysis analysis)
	{
		this.analysis = analysis;
	}

	@Column(name="SPECIMENID")
	public String getSpecimen()
	{
		// Stored only as the specimen's id string, with no mapped relation.
		return specimen;
	}

	public void setSpecimen(String specimen)
	{
		this.specimen = specimen;
	}
	
}
