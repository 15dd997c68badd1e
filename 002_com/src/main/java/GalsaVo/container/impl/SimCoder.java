/*
 * Encrypts a UTF-8 string to bytes and decrypts bytes back to a string, using DES in ECB mode with
 * PKCS5 padding. The key is the UTF-8 bytes of whatever getEncryptKey returns. Both directions go
 * through run, which builds a new Cipher on each call and turns any failure into a CoderException.
 */
package GalsaVo.container.impl;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import GalsaVo.skeleton.Coder;

public abstract class SimCoder implements Coder {

	/**
	 * Its UTF-8 bytes become the raw DES key, read again on every encrypt or decrypt call.
	 */
	protected abstract String getEncryptKey();

	private byte[] run(int mode, byte[] data) throws CoderException {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(mode, new SecretKeySpec(getEncryptKey().getBytes("UTF-8"), "DES"));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new CoderException(e.toString());
		}
	}

	@Override
	public byte[] encrypt(String s) throws CoderException {
		// Null or empty input gives an empty array without touching the cipher, the mirror of
		// decrypt turning empty input into an empty string.
		if (s == null || s.length() == 0) return new byte[0];
		try {
			return run(Cipher.ENCRYPT_MODE, s.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new CoderException(e.toString());
		}
	}

	@Override
	public String decrypt(byte[] data) throws CoderException {
		if (data == null || data.length == 0) return "";
		try {
			return new String(run(Cipher.DECRYPT_MODE, data), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new CoderException(e.toString());
		}
	}
}
