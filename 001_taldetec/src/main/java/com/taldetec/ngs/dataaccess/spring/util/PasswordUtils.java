package com.taldetec.ngs.dataaccess.spring.util;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.salt.ZeroSaltGenerator;

/**
 * Encrypts passwords and tokens. The same input always gives the same text, since login compares
 * encrypt(password) with the stored column, and the result is decrypted by the
 * hibernateStringEncryptor bean, which is set up with the same ALGORITHM and KEY.
 * The key is the system property ngs.encryption.password, or a local default.
 */
public class PasswordUtils {

	public static final String ALGORITHM = "PBEWithMD5AndDES";

	public static final String KEY = System.getProperty("ngs.encryption.password", "ngs-local-key");

	private final StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();

	public PasswordUtils() {
		encryptor.setAlgorithm(ALGORITHM);
		encryptor.setPassword(KEY);
		encryptor.setSaltGenerator(new ZeroSaltGenerator());
	}

	public String encrypt(String text) {
		return encryptor.encrypt(text);
	}
}
