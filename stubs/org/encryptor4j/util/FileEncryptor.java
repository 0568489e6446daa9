// Stand-in for encryptor4j's FileEncryptor (not served by any registry). It reads the format of
// `openssl enc -aes-256-cbc -pbkdf2` (iterations 10000, SHA-256): "Salted__", an 8-byte salt, then
// AES-256-CBC with PKCS#5 padding, key and IV both derived from the password.
package org.encryptor4j.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class FileEncryptor {
    private static final byte[] MAGIC = "Salted__".getBytes(StandardCharsets.US_ASCII);
    private final String password;

    public FileEncryptor(String password) {
        this.password = password;
    }

    /**
     * Only decryption is imitated; encryptor4j's FileEncryptor also offers encryption.
     */
    public void decrypt(File src, File dest) throws GeneralSecurityException, IOException {
        try (InputStream in = new FileInputStream(src)) {
            byte[] header = new byte[16];
            new DataInputStream(in).readFully(header);
            if (!Arrays.equals(Arrays.copyOf(header, 8), MAGIC)) {
                throw new GeneralSecurityException("Not an encrypted file: " + src);
            }
            byte[] salt = Arrays.copyOfRange(header, 8, 16);
            byte[] keyIv = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 48 * 8)).getEncoded();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyIv, 0, 32, "AES"), new IvParameterSpec(keyIv, 32, 16));
            byte[] plain = cipher.doFinal(in.readAllBytes());
            try (OutputStream out = new FileOutputStream(dest)) {
                out.write(plain);
            }
        }
    }
}
