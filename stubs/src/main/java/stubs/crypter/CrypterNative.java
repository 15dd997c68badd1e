/*
 * Stand-in for the work done inside libSecneoShops.so (the native half of
 * com.misarel.safekeyboard.Crypter): src/main/c/SecneoShops.c forwards each native method here.
 * AES/CBC/PKCS5 with a fixed key held by the stand-in; DCT pHash of an image (64 bits, hex).
 * main(png) prints the pHash, so it also stands in for the desktop tool's `run` command.
 */
package stubs.crypter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class CrypterNative {

	private static final byte[] KEY = "StandInSecneoKey".getBytes();
	private static final byte[] IV = "StandInSecneo-IV".getBytes();

	public static int project() {
		return 0;
	}

	public static byte[] encryptAes(byte[] data) {
		return aes(Cipher.ENCRYPT_MODE, data);
	}

	public static byte[] decryptAes(byte[] data) {
		return aes(Cipher.DECRYPT_MODE, data);
	}

	private static byte[] aes(int mode, byte[] data) {
		try {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
			return c.doFinal(data);
		} catch (Exception e) {
			return new byte[0];
		}
	}

	/** DCT pHash: 32x32 grey, 8x8 low frequencies (without DC in the median), bit set when above the median. */
	public static String getphash(String imagePath) {
		try {
			BufferedImage img = ImageIO.read(new File(imagePath));
			if (img == null) return "0";
			double[][] g = new double[32][32];
			for (int y = 0; y < 32; y++) {
				for (int x = 0; x < 32; x++) {
					int rgb = img.getRGB(x * img.getWidth() / 32, y * img.getHeight() / 32);
					g[y][x] = 0.299 * ((rgb >> 16) & 0xff) + 0.587 * ((rgb >> 8) & 0xff) + 0.114 * (rgb & 0xff);
				}
			}
			double[] d = new double[64];
			for (int v = 0; v < 8; v++) {
				for (int u = 0; u < 8; u++) {
					double s = 0;
					for (int y = 0; y < 32; y++)
						for (int x = 0; x < 32; x++)
							s += g[y][x] * Math.cos((2 * x + 1) * u * Math.PI / 64) * Math.cos((2 * y + 1) * v * Math.PI / 64);
					d[v * 8 + u] = s;
				}
			}
			double[] sorted = Arrays.copyOfRange(d, 1, 64);
			Arrays.sort(sorted);
			double median = sorted[31];
			long h = 0;
			for (int i = 0; i < 64; i++) {
				if (d[i] > median) h |= 1L << (63 - i);
			}
			return Long.toHexString(h);
		} catch (Exception e) {
			return "0";
		}
	}

	public static void main(String[] args) {
		System.out.println(getphash(args[0]));
	}
}
