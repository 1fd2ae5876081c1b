/*
 * Declares the persistence contract for AnnotationSource entities. It covers listing, lookup by
 * id, by name or by name and version, saving, publishing and unpublishing, removal per
 * organization, and creation of a default entry for an organization. Several methods take trailing
 * String varargs ids; callers may omit them, in which case implementations receive an empty array.
 * Checked GR exceptions signal database, lookup, uniqueness, authorization and publish failures.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.CannotPublishEntityException;
import com.taldetec.ngs.dataaccess.exception.GRAuthorizationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.ver.entities.AnnotationSource;

import java.util.List;
import java.util.Map;

/**
 * The Interface AnnotationSourceDAO.
 */
public interface AnnotationSourceDAO extends GenericDAO {

	List<AnnotationSource> getAnnotationSourceList(Map<String, Object> searchMap);

	AnnotationSource getAnnotationSourceById(String id) throws GRDatabaseException, GREntityNotFoundException;

	void saveAnnotationSource(AnnotationSource annotationSource, String userName) throws GRDatabaseException, GRUniqueConstraintViolationException, GREntityNotFoundException;

	/**
	 * The ids varargs may be empty; the four-argument overload below adds a user name, a publish
	 * flag and CannotPublishEntityException.
	 */
	void publishAnnotationSource(AnnotationSource annotationSource, String ... ids) throws GRDatabaseException, GRUniqueConstraintViolationException;

	void unpublishAnnotationSource(AnnotationSource annotationSource) throws GRDatabaseException, GRUniqueConstraintViolationException;

	/**
	 * This overload of the single-map list adds a user name and optional ids and, unlike that
	 * list, declares checked exceptions.
	 */
	public List<AnnotationSource> getAnnotationSourceList(Map<String, Object> searchMap, String userName, String ... ids) throws GRDatabaseException, GREntityNotFoundException;

	public AnnotationSource getAnnotationSourceByName(String name, String organization, boolean active) throws GRDatabaseException, GREntityNotFoundException;

	public int getTotalCount(Map<String, Object> searchMap, String organization) throws GRDatabaseException, GREntityNotFoundException;

	public List<AnnotationSource> getPublishedAnnotationSources(String organization) throws GRDatabaseException, GREntityNotFoundException;

	public List<AnnotationSource> getUnpublishedAnnotationSources(String organization) throws GRDatabaseException, GREntityNotFoundException;

	public void publishAnnotationSource(AnnotationSource annotationSource, String userName, boolean publish, String ... ids) throws GRDatabaseException, GRUniqueConstraintViolationException, CannotPublishEntityException, GREntityNotFoundException;

	/**
	 * The boolean varargs makes the flag optional: when no flag is passed the implementation sees
	 * an empty array and must choose the default itself.
	 */
	AnnotationSource getAnnotationSourceByNameForOrganization(String name, String organization, boolean ... isFactoryProvided) throws GREntityNotFoundException, GRDatabaseException;

	public void removeAnnotationsourcers(String organizationId) throws GRDatabaseException, GREntityNotFoundException;

	public void markAsFactoryProvided(String annotationSourcAsString, String organizationId) throws GRDatabaseException, GREntityNotFoundException, GRAuthorizationException;

	/**
	 * Declares no checked exceptions, so a database failure here can surface only as an unchecked
	 * exception.
	 */
	public boolean isAnnotationSourceUsed(String organizationId, String annotationSourceId);

	public AnnotationSource getMyVariantforOrganization(String organization) throws GREntityNotFoundException, GRDatabaseException;

	/**
	 * Both createDefaultMyVariant overloads throw plain Exception, so callers must catch or
	 * declare Exception; one takes the organization as a String, the other as a UserGroup.
	 */
	public AnnotationSource createDefaultMyVariant(String organization) throws Exception;

	AnnotationSource createDefaultMyVariant(UserGroup organization) throws Exception;

	AnnotationSource getAnnotationSource(String annotationSourceName, String annotationSourceVersion, String organization, String userName) throws GRDatabaseException, GREntityNotFoundException;

	List<String> getAnnotationSourceTableNames(String annotationSourceId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The answer is a boolean keyed by name, version and organization, and only
	 * GRDatabaseException is declared, so absence is not reported as GREntityNotFoundException.
	 */
	boolean isAnnotationSourceAlraedyInSystem(String annotationSourceName, String annotationSourceVersion, String organization) throws GRDatabaseException;
}
