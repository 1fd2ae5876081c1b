package com.taldetec.ngs.mgc.util;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.salt.ZeroSaltGenerator;

/**
 * Encrypts and decrypts the LT credential passwords. The same input always gives the same text,
 * since credentials are looked up by their encrypted value. The key is the system property
 * ngs.credential.password, or a local default.
 */
public class EncryptDecryptUtil {

	private static final StandardPBEStringEncryptor ENCRYPTOR = new StandardPBEStringEncryptor();

	static {
		ENCRYPTOR.setAlgorithm("PBEWithMD5AndDES");
		ENCRYPTOR.setPassword(System.getProperty("ngs.credential.password", "ngs-local-credential-key"));
		ENCRYPTOR.setSaltGenerator(new ZeroSaltGenerator());
	}

	public static String encryptString(String text) {
		return ENCRYPTOR.encrypt(text);
	}

	public static String decryptString(String text) {
		return ENCRYPTOR.decrypt(text);
	}
}
