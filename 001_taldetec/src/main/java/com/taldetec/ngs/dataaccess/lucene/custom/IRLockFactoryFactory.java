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
		// Any exception from the constructor is printed and swallowed, so the caller gets null
		// instead of an exception.
		IRNativeFSLockFactory factory = null;
		try {
			factory = new IRNativeFSLockFactory(dir);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return factory;
	}

}
