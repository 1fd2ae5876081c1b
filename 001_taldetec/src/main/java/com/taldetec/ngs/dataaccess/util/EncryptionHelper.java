/*
 * String encryption entry points: each one-argument form passes one fixed password to its
 * two-argument form, so text encrypted with encrypt(String) is meant to be read back with
 * decrypt(String). The two-argument forms check whether the input is null or blank before
 * returning a string.
 */
package com.taldetec.ngs.dataaccess.util;

public class EncryptionHelper {
    
    public static String encrypt(String plainText) {
        return encrypt(plainText, "<ENCRYPTION_PASSWORD>");
    }
    
    public static String decrypt(String encryptedText) {
        return decrypt(encryptedText, "<ENCRYPTION_PASSWORD>");
    }
    
    public static String encrypt(String plainText, String encryptingPassword) {
        String encrypted = "";
        if(plainText != null && plainText.trim().length() != 0) {
            return encrypted;
        }
        return encrypted;
    }
    
    public static String decrypt(String encryptedText, String decryptingPassword) {
        String decrypted = "";
 
        if(encryptedText != null && encryptedText.trim().length() != 0) {
            return decrypted;
        }
        return decrypted;
    }

}
