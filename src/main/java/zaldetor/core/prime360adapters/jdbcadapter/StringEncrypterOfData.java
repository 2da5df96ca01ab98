/*
 * Decrypts Base64 text with AES, using a key read from a system property, and returns the
 * plaintext as a UTF-8 string.
 */
package zaldetor.core.prime360adapters.jdbcadapter;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StringEncrypterOfData {

	// the key is read from the system property "dataEncryptionKey" (16, 24 or 32 characters)
	public static String decrypt(String encryptedData) throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		// The property's UTF-8 bytes serve directly as the AES key, so their byte count sets the
		// key size.
		cipher.init(Cipher.DECRYPT_MODE,
				new SecretKeySpec(System.getProperty("dataEncryptionKey").getBytes(StandardCharsets.UTF_8), "AES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedData)), StandardCharsets.UTF_8);
	}
}
