/*
 * Turns bytes into a Base64 string under a password, and back again. Both directions call
 * cipher(), which rebuilds the key from the password and the salt, so decryption needs only the
 * password plus the salt and IV stored ahead of the ciphertext.
 */
package com.lorverio.android.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password based encryption of short texts, plain javax.crypto so that the server side can use it
 * as it is. Format: Base64(salt[16] iv[16] AES-128/CBC/PKCS5 ciphertext), the key from
 * PBKDF2WithHmacSHA1(password, salt, 1000 rounds).
 */
public class StringEncryptor {

    private static final int SALT = 16, ROUNDS = 1000;
    private final SecureRandom random = new SecureRandom();

    public String encryptToString(String password, byte[] data) throws GeneralSecurityException {
        byte[] salt = new byte[SALT], iv = new byte[16];
        // Each call draws a new random salt and IV, so the same text and password give a different
        // string every time.
        random.nextBytes(salt);
        random.nextBytes(iv);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, password, salt, iv).doFinal(data);
        return Base64.getEncoder().encodeToString(
                ByteBuffer.allocate(SALT + 16 + sealed.length).put(salt).put(iv).put(sealed).array());
    }

    public String decryptToString(String password, String data) throws GeneralSecurityException {
        ByteBuffer in = ByteBuffer.wrap(Base64.getDecoder().decode(data));
        // The ciphertext is whatever follows the first 32 bytes; decoded input shorter than that
        // makes this size negative and throws NegativeArraySizeException.
        byte[] salt = new byte[SALT], iv = new byte[16], sealed = new byte[in.remaining() - SALT - 16];
        in.get(salt).get(iv).get(sealed);
        // The output is read as UTF-8, so only UTF-8 input bytes come back as the same text.
        return new String(cipher(Cipher.DECRYPT_MODE, password, salt, iv).doFinal(sealed), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String password, byte[] salt, byte[] iv) throws GeneralSecurityException {
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, ROUNDS, 128)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
