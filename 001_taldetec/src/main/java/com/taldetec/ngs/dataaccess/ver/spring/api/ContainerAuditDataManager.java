package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.audit.ContainerAuditTrail;
import com.taldetec.ngs.dataaccess.exception.GRAuditException;

import java.io.Serializable;
import java.util.List;

/**
 * The Interface ContainerAuditDataManager.
 */
public interface ContainerAuditDataManager {

	/**
	 * Gets the container history.
	 *
	 * @param id the id
	 * @return the container history
	 * @throws GRAuditException the GR audit exception
	 */
	List<ContainerAuditTrail> getContainerHistory(Serializable id) throws GRAuditException;

	/**
	 * Gets the container history.
	 *
	 * @param id the id
	 * @param userName the user name
	 * @return the container history
	 * @throws GRAuditException the GR audit exception
	 */
	List<ContainerAuditTrail> getContainerHistory(Serializable id, String userName) throws GRAuditException;

	/**
	 * Gets the container history.
	 *
	 * @param id the id
	 * @param fromRevision the from revision
	 * @param toRevision the to revision
	 * @return the container history
	 * @throws GRAuditException the GR audit exception
	 */
	List<ContainerAuditTrail> getContainerHistory(Serializable id, Integer fromRevision, Integer toRevision) throws GRAuditException;

	/**
	 * Gets the container history.
	 *
	 * @param id the id
	 * @param userName the user name
	 * @param fromRevision the from revision
	 * @param toRevision the to revision
	 * @return the container history
	 * @throws GRAuditException the GR audit exception
	 */
	List<ContainerAuditTrail> getContainerHistory(Serializable id, String userName, Integer fromRevision, Integer toRevision) throws GRAuditException;

}
