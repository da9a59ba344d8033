/*
 * Encrypts and decrypts text with DES in ECB mode with PKCS5 padding under a key built into the
 * class. encode turns UTF-8 text into Base64 ciphertext and decode reverses it, so
 * decode(encode(s)) returns s. A new Cipher is built on every call, and failures such as bad
 * Base64 or bad padding come out as the declared Exception.
 */
package com.qualaria.card.encrypt;

import org.apache.commons.codec.binary.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES cipher for the share links: encode gives Base64 text, decode turns it back.
 */
public class CryptoTools {
	/**
	 * DESKeySpec takes the first eight bytes of this array as the key.
	 */
	private static final byte[] KEY = "qCard!sk".getBytes();

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
		return cipher;
	}

	public String encode(String data) throws Exception {
		return new String(Base64.encodeBase64(cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8"))));
	}

	public String decode(String data) throws Exception {
		// The decrypted bytes are read as UTF-8 to match encode.
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decodeBase64(data.getBytes())), "UTF-8");
	}
}
