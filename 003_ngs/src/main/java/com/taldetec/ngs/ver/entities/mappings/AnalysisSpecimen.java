/*
 * Entity for one row of IR40_ANALYSISSPECIMEN, identified by the analysis and specimen-id pair and
 * linked to a container. Its two named queries select these rows either by a list of specimen ids
 * or by a list of container statuses.
 */
package com.taldetec.ngs.ver.entities.mappings;

import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.keys.AnalysisSpecimenPK;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.NamedQueries;
import org.hibernate.annotations.NamedQuery;

/**
 * Both parameters feed in clauses, so they take collections. The second one must be bound under
 * the name stauts, spelled as written.
 */
@NamedQueries({@NamedQuery(name="findRecursiveContainerNameForArchival", 
		query="from AnalysisSpecimen " +
				"where analysisSpecimenId.specimenId in (:specimenIdsInString)"),
  @NamedQuery(name = "findSpecimensIdsForContainerStatus", 
  			query = "from AnalysisSpecimen where container.status in (:stauts)")})

@SequenceGenerator(name = "SEQ_GEN", sequenceName = "IR40_GR_ANALYSISSPECIMEN_SEQ", allocationSize = 1)
@Entity
@Table(name = "IR40_ANALYSISSPECIMEN")
@DynamicUpdate(value=true)
public class AnalysisSpecimen implements Serializable {
	private static final long serialVersionUID = 761019371372452858L;
	private AnalysisSpecimenPK analysisSpecimenId;
	private Container container;
	
	// As an embedded id, the pair allows one row per analysis and specimen combination.
	@EmbeddedId	
	public AnalysisSpecimenPK getAnalysisSpecimenId() {
		return analysisSpecimenId;
	}
	
	public void setAnalysisSpecimenId(AnalysisSpecimenPK analysisSpecimenId) {
		this.analysisSpecimenId = analysisSpecimenId;
	}
	
	// With lazy fetch, the container row is loaded only when it is first accessed, not together
	// with this row.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CONTAINERID")
	public Container getContainer() {
		return container;
	}
	
	public void setContainer(Container container) {
		this.container = container;
	}
}
