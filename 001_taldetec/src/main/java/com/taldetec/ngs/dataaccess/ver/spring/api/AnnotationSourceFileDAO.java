/*
 * Declares a single save operation for AnnotationSourceFile entities, taking the file entity and
 * an id string, on top of the inherited GenericDAO members.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.ver.entities.AnnotationSourceFile;

/**
 * The Interface AnnotationSourceFileDAO.
 */
public interface AnnotationSourceFileDAO extends GenericDAO {

	void saveAnnotationSourceFile(AnnotationSourceFile annotationSourceFile, String id) throws GRDatabaseException, GREntityNotFoundException;

}
