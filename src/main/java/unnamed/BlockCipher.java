package unnamed;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Enciphers the body of a block instruction with the block's key (the 32-byte buffer, an AES
 * key) in counter mode, the block's length number starting the counter.
 */
public final class BlockCipher
{
    public byte[] encrypt(byte[] key, int length, byte[] data, int dataLength)
    {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            // A 16-byte counter block with length written big-endian in the last four bytes and
            // zeros elsewhere; for example, 5 ends it in 00 00 00 05.
            byte[] counter = ByteBuffer.allocate(16).putInt(12, length).array();
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(counter));
            // In counter mode the output is exactly dataLength bytes; any bytes past dataLength
            // are ignored.
            return cipher.doFinal(data, 0, dataLength);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Block cipher failed: " + e.getMessage());
        }
    }
}
