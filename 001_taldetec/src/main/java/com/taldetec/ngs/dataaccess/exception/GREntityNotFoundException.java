/*
 * Checked exception for a missing entity. It has a default message and two constructors that
 * format one from an entity type plus a name or id.
 */
package com.taldetec.ngs.dataaccess.exception;

/**
 * Exception class thrown by service objects when the entity is not found
 * 
 *
 */
public class GREntityNotFoundException extends Exception {

    private static final long serialVersionUID = -8645474750143726526L;

    public GREntityNotFoundException() {
        super("Entity not found");
    }

    public GREntityNotFoundException(Throwable t) {
        super("Entity not found", t);
    }

    public GREntityNotFoundException(String msg) {
        super(msg);
    }

    public GREntityNotFoundException(String entiyType, String name) {
        super(String.format("%s with given name: %s does not exist", entiyType, name));
    }

    public GREntityNotFoundException(String entiyType, Integer id) {
        // For type "Container" and id 7, the message is "Container with given id: 7 does not
        // exist"; a null id prints as null.
        super(String.format("%s with given id: %d does not exist", entiyType, id));
    }
}
