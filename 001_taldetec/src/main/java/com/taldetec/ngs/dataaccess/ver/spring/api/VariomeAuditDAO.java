package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.audit.ContainerAuditTrail;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.decisionsupport.Variome;

import java.util.List;

/**
 * Unlike the other DAOs here, this one does not extend GenericDAO. getVariomeHistory declares
 * plain Exception, so every caller must catch or rethrow Exception.
 */
public interface VariomeAuditDAO {

	/**
	 * This method will return all the audited Variome entities. Along with the
	 * Variome entity it will also retrieve the user information for a
	 * particular audit id. The entities will be returned in chronological order
	 * depending on the revision number.
	 * 
	 * @param version
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 * @throws Exception
	 */
	List<ContainerAuditTrail> getVariomeHistory(Variome version)
			throws GRDatabaseException, GREntityNotFoundException, Exception;

}
