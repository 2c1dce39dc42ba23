/*
 * Every public constant of CipherTransformations must name a transformation that the running JCA
 * provider accepts. The OAEP constant must also encrypt and decrypt a message back under a fresh
 * RSA key pair.
 */
package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

public class CipherTransformationsTest {

    @Test
    public void everyTransformationIsAcceptedAndOaepEncrypts() throws Exception {
        // getFields returns only public fields, and get(null) reads them statically. Each such
        // field must be a static String, or the get or the cast fails.
        for (Field field : CipherTransformations.class.getFields()) {
            String transformation = (String) field.get(null);
            // getAlgorithm returns the string passed to getInstance, so the real check is that
            // getInstance resolves it without throwing.
            assertEquals(transformation, Cipher.getInstance(transformation).getAlgorithm());
        }
        assertEquals("RSA/ECB/OAEPWithSHA-256AndMGF1Padding", CipherTransformations.RSA_ECB_OAEP_SHA256);

        KeyPairGenerator generator = KeyPairGenerator.getInstance(CipherAlgorithm.RSA.toString());
        // A 2048-bit key with SHA-256 OAEP fits messages of up to 256 - 2*32 - 2 = 190 bytes.
        // "photo" is 5 bytes.
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        byte[] message = "photo".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance(CipherTransformations.RSA_ECB_OAEP_SHA256);
        cipher.init(Cipher.ENCRYPT_MODE, keys.getPublic());
        byte[] secret = cipher.doFinal(message);
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        assertArrayEquals(message, cipher.doFinal(secret));
    }
}
