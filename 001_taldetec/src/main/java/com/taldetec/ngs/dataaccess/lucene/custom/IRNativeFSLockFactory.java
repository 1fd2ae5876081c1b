package com.taldetec.ngs.dataaccess.lucene.custom;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.store.NativeFSLockFactory;

/**
 * Native file system lock factory for the index directory, created by IRLockFactoryFactory.
 */
public class IRNativeFSLockFactory extends NativeFSLockFactory
{
	public IRNativeFSLockFactory(File lockDir) throws IOException {
		super(lockDir);
	}
}
