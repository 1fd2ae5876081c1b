package com.taldetec.ngs.decisionsupport;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class SecurityKey {

	private static final SecureRandom RND = new SecureRandom();
	private static Logger logger = Logger.getLogger(SecurityKey.class);

	/**
	 * This method generate a very big long random number followed by convert it to hexadecimal.
	 * 
	 * @return the random number nonce
	 */
	public String generateNonce() {
		return Long.toHexString(RND.nextLong());
	}

	/**
	 * This method generates the current time stamp.
	 * 
	 * @return the time stamp
	 */
	public String generateTimeStamp() {

		TimeZone tz = TimeZone.getTimeZone("UTC");
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"); // Quoted "Z" to indicate UTC, no timezone offset
		df.setTimeZone(tz);
		String nowUtcTS = df.format(new Date());

		return nowUtcTS;
	}

	private byte[] hexStringToByteArray(String s) {
		byte[] array = new byte[0];
		if(s != null && !s.isEmpty()) {
			int len = s.length();
			array = new byte[len / 2];
			for (int i = 0; i < len; i += 2) {
				array[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
						+ Character.digit(s.charAt(i + 1), 16));
			}
		}
		return array;
	}
	/**
	 * This method encrypt a raw string
	 *
	 * @param message the string to be encrypted
	 *
	 * @return encryption the encrypted string
	 *
	 */
	public String encrypt(String message) throws Exception {
		String encryption = "";
		if(message != null && !message.isEmpty()) {
			String key = (String) Config.get("encryption.key");
			if(key == null || key.isEmpty()){
				logger.error("The encryption key is not found in the configuration file!");
				throw new Exception("The encryption key is not found in the configuration file!");
			}
			Cipher cipher = Cipher.getInstance("AES");
			SecretKeySpec keySpec = new SecretKeySpec(hexStringToByteArray(key), 0, 16, "AES");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			byte[] encrypted = cipher.doFinal(message.getBytes());

			encryption = new String(Base64.encodeBase64(encrypted));
			encryption = URLEncoder.encode(encryption, "ISO-8859-1");

		}

		return encryption;
	}
	/**
	 * This method decrypt an encrypted string
	 *
	 * @param encryption the encrypted string
	 *
	 * @return decryption the decrypted string
	 *
	 */
	public String decrypt(String encryption) throws Exception{

		String decryption = "";
		if(encryption != null && !encryption.isEmpty()) {
			String key = (String) Config.get("encryption.key");
			if(key == null || key.isEmpty()){
				logger.error("The encryption key is not found in the configuration file!");
				throw new Exception("The encryption key is not found in the configuration file!");
			}
			Cipher cipher = Cipher.getInstance("AES");
			SecretKeySpec keySpec = new SecretKeySpec(hexStringToByteArray(key), 0, 16, "AES");
			encryption = URLDecoder.decode(encryption, "ISO_8859-1");
			byte[] bytes = Base64.decodeBase64(encryption);
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			byte[] decrypted = cipher.doFinal(bytes);
			decryption = new String(decrypted);
		}
		return decryption;
	}
}
