/*
 * Generates numeric one-time codes from a key and a moment. The moment becomes a step counter, the
 * counter is run through HMAC, and four hash bytes chosen by the last nibble become a number cut
 * to 6 digits. One Mac is reused across calls, so generate is synchronized to keep each init and
 * doFinal together.
 */
package otp;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.Mac;

/**
 * Time-based one-time passwords (RFC 6238): HMAC-SHA1 over the number of 30-second steps since the
 * epoch, truncated to 6 digits as RFC 4226 describes.
 */
public class TotpGenerator {

    public final String algorithm = "HmacSHA1";

    public final long timeStepMillis = 30000L;

    public final int digits = 6;

    public final Mac mac;

    public TotpGenerator() throws NoSuchAlgorithmException {
        this.mac = Mac.getInstance(algorithm);
    }

    /**
     * The password for the time step that holds the given moment.
     */
    public synchronized int generate(Key key, Date time) throws InvalidKeyException {
        mac.init(key);
        // The counter is written as 8 big-endian bytes. For example, 59,000 ms gives step 1 and
        // 60,000 ms gives step 2.
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(time.getTime() / timeStepMillis).array());
        // The low four bits give an offset from 0 to 15, and offset + 3 stays inside the 20-byte
        // SHA-1 output.
        int offset = hash[hash.length - 1] & 0x0f;
        // Masking the top byte with 0x7f clears the sign bit, so binary is never negative.
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        int modulus = 1;
        for (int i = 0; i < digits; i++) {
            modulus *= 10;
        }
        // The result is an int, so leading zeros are lost. For example, the code 012345 comes back
        // as 12345.
        return binary % modulus;
    }
}
