/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode, and builds a new Cipher on every call
 * from the given key and IV strings. Both public methods catch any exception and return null, so
 * callers must check for null instead of catching exceptions.
 */
package com.sp.sdk.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding 加解密，密钥与向量均为16位字符，密文为Base64文本
 */
public class AESEncryptor {

	public static String encrypt(String key, String iv, String text) {
		try {
			// The ciphertext is Base64 encoded with NO_WRAP, so the result is a single line with
			// no line breaks.
			byte[] result = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("UTF-8"));
			return Base64.encodeToString(result, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String decrypt(String key, String iv, String data) {
		try {
			// DEFAULT decoding also accepts input that has been wrapped over several lines. Bad
			// Base64, a wrong key or bad padding all end in null.
			byte[] result = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(data, Base64.DEFAULT));
			return new String(result, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Cipher cipher(int mode, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Both strings are converted to UTF-8 bytes. AES needs a 16, 24 or 32 byte key and CBC
		// needs a 16 byte IV, and a non-ASCII character takes more than one byte, so a 16
		// character key can still fail.
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(iv.getBytes("UTF-8")));
		return cipher;
	}
}
