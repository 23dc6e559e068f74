/*
 * Checks that the banner text hashes to one fixed SHA-256 digest; verify logs the banner and
 * returns false when it does not.
 */
package com.synevia.syneViaCore.licensing;

import com.synevia.syneViaCore.connection.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class LicenseCheck {
    private static String banner = "Converter ISO8583DEMO non-commercial2022-06-012022-04-014.4.22.1Acme DEMONOT REGISTERED--AmsterdamNetherlands--";
    private static final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static boolean verify() {
        if (!matchesExpectedHash()) {
            Log.logSystem("Code check failed, please contact@acme.example with this info:\n" + banner);
            return false;
        } else
            return true;
    }

    private static boolean matchesExpectedHash() {
        boolean matches = false;

        try {
            // SHA-256 of the banner as lowercase hex
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset, so for any non-ASCII character the bytes
            // hashed depend on that charset.
            md.update (banner.getBytes());

            byte[] b = md.digest();

            StringBuffer sb = new StringBuffer (b.length << 1);

            // Each byte becomes two lowercase hex digits, high nibble first. Masking before the
            // shift avoids sign extension, so byte -1 (0xff) gives ff.
            for (byte aB : b) {
                sb.append (HEX_DIGITS[(aB & 0xf0) >> 4]);
                sb.append (HEX_DIGITS[aB & 0x0f]);
            }

            String origdigest = sb.toString();
            matches= "0bb781da239006207b61f7878a10e138a9603adece540635d72f16ca647f1d3f".contentEquals(origdigest);
        }

        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return matches;
    }
}
