package com.taldetec.ngs.dataaccess.lucene.custom;

import java.io.File;
import java.util.Properties;

import org.apache.lucene.store.LockFactory;
import org.hibernate.search.store.LockFactoryFactory;

public class IRLockFactoryFactory implements LockFactoryFactory
{
	/* 
	 * @see org.hibernate.search.store.LockFactoryFactory#createLockFactory(java.io.File, java.util.Properties)
	 */
	public LockFactory createLockFactory(File dir, Properties props) {
		// Any exception from the constructor is rethrown unchecked, so the caller sees the cause
		// instead of getting null.
		IRNativeFSLockFactory factory = null;
		try {
			factory = new IRNativeFSLockFactory(dir);
		} catch (Exception e) {
			throw new IllegalStateException("Unable to create lock factory for " + dir, e);
		}
		return factory;
	}

}
