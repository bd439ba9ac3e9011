/*
 * Checks that StringEncryptor round-trips UTF-8 text with a non-ASCII character under a password.
 * It also checks that sealing the same input twice gives two different strings.
 */
package com.lorverio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class StringEncryptorTest {

    @Test
    public void roundTrip() throws Exception {
        StringEncryptor se = new StringEncryptor();
        String json = "{\"term\":\"caf\u00e9 cats\"}";
        String sealed = se.encryptToString("pw", json.getBytes("UTF-8"));
        assertNotEquals(sealed, se.encryptToString("pw", json.getBytes("UTF-8")));
        assertEquals(json, se.decryptToString("pw", sealed));
    }
}
