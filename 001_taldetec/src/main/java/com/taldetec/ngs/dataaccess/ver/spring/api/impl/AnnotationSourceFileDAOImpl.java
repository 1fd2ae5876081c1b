/*
 * Saves an AnnotationSourceFile for a user. It loads the user through the injected UserDAO, stamps
 * the file with that user's group, folder and audit fields, and then hands it to the inherited
 * saveOrUpdate. setUserDAO must be called before saving, because this class gives userDAO no other
 * value.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnnotationSourceFileDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.ver.entities.AnnotationSourceFile;

import java.util.Date;

import org.apache.commons.lang3.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;

public class AnnotationSourceFileDAOImpl extends GenericDAOImpl implements
		AnnotationSourceFileDAO {
	private static final long serialVersionUID = 1L;
	private static final Log LOGGER = LogFactory
			.getLog(AnnotationSourceFileDAOImpl.class);
	private UserDAO userDAO;

	public void setUserDAO(UserDAO userDAO) {
		this.userDAO = userDAO;
	}

	@Override
	public void saveAnnotationSourceFile(
			AnnotationSourceFile annotationSourceFile, String userId)
			throws GRDatabaseException, GREntityNotFoundException {

		LOGGER.info("Entering saveAnnotationSourceFile");
		Validate.notNull(annotationSourceFile,
				"annotationSourceFile is null");
		Validate.notNull(userId, "User id is null");

		try {
			User user = userDAO.getUserById(userId);
			// The folder always comes from the user's group default folder and replaces any folder
			// already set on the file.
			annotationSourceFile.setFolderId(user.getUserGroup()
					.getDefaultFolder().getId());
			// createdBy is set only when not yet recorded; updatedBy always becomes the saving
			// user.
			if (annotationSourceFile.getCreatedBy() == null) {
				annotationSourceFile.setCreatedBy(user.getId());
			}
			annotationSourceFile.setUpdatedBy(user.getId());
			// updatedOn takes the current time on every save, both new and existing.
			annotationSourceFile.setUpdatedOn(new Date());
			// Both organization ids are set to the user's group id, so the file belongs to
			// whatever group the saving user is in at save time.
			annotationSourceFile.setOrganizationId(user.getUserGroup().getId());
			annotationSourceFile.setOwnedOrganizationId(user.getUserGroup()
					.getId());
			saveOrUpdate(annotationSourceFile);
		} catch (HibernateException e) {
			throw new GRDatabaseException(e);
		}
		// Logged only when the save succeeds, since any exception skips this line.
		LOGGER.info("Exiting saveAnnotationSourceFile");
	}
}
