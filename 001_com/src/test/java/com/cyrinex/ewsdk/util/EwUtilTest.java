/*
 * Round-trips EwUtil against a fresh 1024-bit RSA pair under RSA/ECB/PKCS1Padding. Encrypt's
 * Base64 output is opened with the private key, and a private-key encryption of "world" is handed
 * to Decrypt together with the public key.
 */
package com.cyrinex.ewsdk.util;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

/** Encrypt and Decrypt work with an X.509 RSA public key given as Base64. */
@RunWith(RobolectricTestRunner.class)
public class EwUtilTest {

    @Test
    public void encryptAndDecryptUseRsaPublicKey() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        // Base64.DEFAULT wraps lines, so Encrypt and Decrypt must accept a key string with line
        // breaks.
        String key64 = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // Encrypt returns Base64 text, so it is decoded before the private key opens it.
        byte[] plain = cipher.doFinal(Base64.decode(EwUtil.Encrypt("hello", key64), Base64.DEFAULT));
        assertEquals("hello", new String(plain, StandardCharsets.UTF_8));

        // Data encrypted with the private key can be opened only with the public key, which is
        // what Decrypt is given.
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
        String signed = Base64.encodeToString(cipher.doFinal("world".getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        assertEquals("world", EwUtil.Decrypt(signed, key64));
    }
}
