package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.mgc.entities.UserSession;

/**
 * getUserSessionById takes a user id, not a session id; lookup by HTTP session id is the separate
 * method. deleteUsersAllSession removes every session of one user, while deleteUserSession removes
 * only one.
 */
public interface UserSessionDAO extends GenericDAO {

	/**
	 * Method returns a user session for the specified user id
	 * @param userId
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException 
	 */
	UserSession getUserSessionById(String userId) throws GRDatabaseException, GREntityNotFoundException;
	
	/**
	 * Method returns UserSession object for specified id 
	 * @param sessionId
	 * @return
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	UserSession getUserSessionByHttpSessionId(String sessionId) throws GRDatabaseException, GREntityNotFoundException ;

	/**
	 * Method delete all user session for provided user id 
	 * @param userId
	 * @throws GRDatabaseException 
	 */
	void deleteUsersAllSession(String userId) throws GRDatabaseException;
	
	/**
	 * Method let to delete user session by client id
	 * @param sessionId
	 */
	void deleteUserSession(String sessionId)  throws GRDatabaseException;

}
