/*
 * Maps any exception raised during persistence to a GRDatabaseException subtype and returns it
 * rather than throwing it. Connection, session and transaction failures become
 * DatabaseConnectionException, and unique-constraint violations become
 * GRUniqueConstraintViolationException. Optimistic locking failures become
 * EntityStateChangeException, and everything else becomes a plain GRDatabaseException.
 */
package com.taldetec.ngs.dataaccess.exception;

import org.hibernate.TransactionException;
import org.hibernate.exception.GenericJDBCException;
import org.hibernate.exception.JDBCConnectionException;
import org.springframework.orm.hibernate4.HibernateOptimisticLockingFailureException;

/**
 * HibernateExceptionConverter class for exception conversion
 *
 */
public class HibernateExceptionConverter {

    /**
     * Converts an exception.
     *
     * @param e Exception to convert
     * @return converted exception
     */
    public static GRDatabaseException convert(Exception e) {
        try {
            // Rethrowing lets the catch clauses do the type dispatch from top to bottom; a subtype
            // must stay above its supertype, or javac rejects the unreachable clause. A null
            // argument makes throw raise NullPointerException, which the last clause wraps.
            throw e;

        } catch (JDBCConnectionException ex) {
            return new DatabaseConnectionException(ex.getMessage(), ex);

        } catch (GenericJDBCException ex) {
            return new DatabaseConnectionException(ex.getMessage(), ex);

        } catch (org.hibernate.SessionException ex) {
            return new DatabaseConnectionException(ex.getMessage(), ex);

        } catch (org.hibernate.exception.LockAcquisitionException ex) {
            // This exception represents a failure to obtain an expected lock.
            return new GRDatabaseException(ex.getMessage(), ex);

        } catch (org.hibernate.exception.ConstraintViolationException ex) {
            // SQL state 23505 is the standard unique-violation code; every other state gets a
            // generic GRDatabaseException.
            if (ex.getSQLState().equals("23505")) {
                return new GRUniqueConstraintViolationException(ex);
            }
            return new GRDatabaseException(ex.getMessage(), ex);

        } catch (org.springframework.dao.DataIntegrityViolationException ex) {

            // Only a Hibernate constraint violation as the direct cause is inspected; any other
            // cause, or none, gives a generic GRDatabaseException.
            if ((ex.getCause() instanceof org.hibernate.exception.ConstraintViolationException)) {
                org.hibernate.exception.ConstraintViolationException violationException = (org.hibernate.exception.ConstraintViolationException) ex.getCause();
                // Checks the general integrity constraint class 23000 here, as well as 23505. The
                // wrapper, not the cause, is passed on.
                if (violationException.getSQLState().equals("23000") || violationException.getSQLState().equals("23505")) {
                    return new GRUniqueConstraintViolationException(ex);
                }
                return new GRDatabaseException(ex.getMessage(), ex);
            }
            return new GRDatabaseException(ex.getMessage(), ex);

        } catch (TransactionException ex) {
            return new DatabaseConnectionException(ex.getMessage(), ex);

        } catch (HibernateOptimisticLockingFailureException ex) {
            // The cause-only constructor is used, so the message is the fixed
            // row-updated-by-another-transaction text.
            return new EntityStateChangeException(ex);

        } catch (org.hibernate.HibernateException ex) {
            return new GRDatabaseException(ex.getMessage(), ex);

        } catch (Exception ex) {
            return new GRDatabaseException(ex.getMessage(), ex);
        }

    }
}
