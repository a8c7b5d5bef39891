/*
 * Computes the MD5 of a string and renders the 16-byte digest as 32 lowercase hex characters,
 * using two hex digits per byte.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    private void appendHexByte(StringBuffer s, byte b) {
        String HEX_STRING = "0123456789abcdef";
        // The mask is needed because a byte is signed. For b = -1 (0xff), b >> 4 is -1, and
        // masking with 0xf gives 15, which is 'f'.
        s.append(HEX_STRING.charAt((b >> 4) & 0xf));
        s.append(HEX_STRING.charAt(b & 0xf));
    }

    public String md5(String n) {
        try {
            String h;
            MessageDigest md = MessageDigest.getInstance("MD5");
            // String.getBytes() uses the platform default charset, so non-ASCII input can hash
            // differently across devices. A null input throws NullPointerException.
            md.update(n.getBytes(), 0, n.getBytes().length);
            h = toHexString(md.digest());
            return h;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // When the MD5 algorithm is missing, the failure is printed and an empty string is
            // returned in place of a hash.
            return "";
        }
    }

    public String toHexString(byte[] block) {
        // A null array yields "" rather than an exception.
        if (block == null) {
            return "";
        }
        int len = block.length;
        StringBuffer buf = new StringBuffer(len * 2);
        for (int i = 0; i < len; i++) {
            appendHexByte(buf, block[i]);
        }
        return buf.toString();
    }
}
