/*
 * Keeps one lazily created instance whose DES-named encrypt and decrypt calls go straight to
 * native AES routines, and exposes a native perceptual hash computed from an image file path. The
 * key and version fields are not read or written by any Java method here.
 */
package com.misarel.safekeyboard;

public class Crypter {

	private static final String CONFIG_PATH = "secneo_upop_config";
	private static Crypter mInstance = null;

	private byte[] desKey;
	private byte[] pubKey;
	private byte[] upopKey;
	private String upopVersion;
	private String configVersion;

	private static final int BLOCK_SIZE = 117;
	private static final int OUTPUT_BLOCK_SIZE = 128;

	private String pubVersion;

	public static Crypter getInstance() {
		if (mInstance == null) {
			mInstance = new Crypter();
		}

		return mInstance;
	}

	private Crypter() {
	}

	public byte[] encryptDes(byte[] data) {
		return encryptAes(data);
	}

	/**
	 * The native result is turned into text with the platform default charset, so it must be text
	 * in that encoding.
	 */
	public String decryptDes(byte[] data) {
		return new String(decryptAes(data));
	}

	public native int project();

	public native String getphash(String imagePath);

	private native byte[] encryptAes(byte data[]);

	private native byte[] decryptAes(byte data[]);
}
