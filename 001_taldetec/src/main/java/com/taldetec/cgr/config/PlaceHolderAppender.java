package com.taldetec.cgr.config;

import org.apache.log4j.varia.NullAppender;

/**
 * PlaceHolderAppender is a placeholder appender that discards all log events
 * 
 * 
 *
 */
public class PlaceHolderAppender extends NullAppender {
    
    /**
     * Constructor
     */
    public PlaceHolderAppender() {
        // Delegates to NullAppender, so every event passed to this appender is dropped.
        super();
    }
    
    /**
     * Reports that a layout is required, even though events are still discarded.
     */
    @Override
    public boolean requiresLayout() {
        return true;
    }
}
