/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex digits, or null if
 * the algorithm is unavailable.
 */
package org.valtebex.saspro.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Encrypt {
    public String md5(String pass) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(pass.getBytes());
            byte[] digestbytes = md.digest();
            int l = digestbytes.length;
            StringBuilder sb = new StringBuilder(l << 1);
            for(int x=0;x<l;x++){
                // High nibble first, then low; masking before shifting avoids sign extension, so
                // byte 0xa3 gives "a3".
                sb.append(Character.forDigit((digestbytes[x]&0xf0)>>4, 16));
                sb.append(Character.forDigit((digestbytes[x]&0x0f), 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
}
