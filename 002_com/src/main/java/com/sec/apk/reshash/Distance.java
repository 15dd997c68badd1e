/*
 * Cosine similarity of two counter arrays over their shared length, between -1 and 1; it is 0 when
 * either array is all zeros. Sums are kept in doubles so int products cannot overflow.
 */
package com.sec.apk.reshash;

public class Distance {

	public static float cosine(int[] a, int[] b) {
		double dot = 0, na = 0, nb = 0;
		for (int i = 0; i < Math.min(a.length, b.length); i++) {
			dot += (double) a[i] * b[i];
			na += (double) a[i] * a[i];
			nb += (double) b[i] * b[i];
		}
		if (na == 0 || nb == 0) return 0;
		return (float) (dot / (Math.sqrt(na) * Math.sqrt(nb)));
	}
}
