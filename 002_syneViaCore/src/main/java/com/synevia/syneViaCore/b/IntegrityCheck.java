package com.synevia.syneViaCore.b;

import com.synevia.syneViaCore.a.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks the SHA-256 hash of the embedded license info
 * against the expected value.
 */
public final class IntegrityCheck {
	/**
	 * Any change to these strings alters the digest and makes verify return false.
	 */
	private static String licenseInfo = "Simulator ISO8583" + "DEMO non-commercial" + "2022-06-01"
			+ "2022-04-01" + "4.4.22.1" + "Vendor DEMO" + "NOT REGISTERED" + "--" + "Amsterdam"
			+ "Netherlands" + "--";
	private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
			'f' };

	public static boolean verify() {
		if (!hashMatches()) {
			Log.log("Code check failed, please contact@vendor.example with this info:\n" + licenseInfo);
			return false;
		}

		return true;
	}

	private static boolean hashMatches() {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(licenseInfo.getBytes());
			byte[] mdbytes = md.digest();
			// Each byte gives two hex characters, so a 32-byte SHA-256 digest becomes a
			// 64-character lowercase string.
			StringBuffer hexString = new StringBuffer(mdbytes.length << 1);
			for (final byte b : mdbytes) {
				// Masking avoids sign extension. Byte -1 (0xff) gives indices 15 and 15, which
				// produce "ff".
				hexString.append(hexDigits[(b & 0xf0) >> 4]);
				hexString.append(hexDigits[b & 0x0f]);
			}

			return "5730e8ef8225adfa23cdbfe04927743011dfc0be61d1f0e4aa65cf510617a45a".contentEquals(hexString.toString());

		} catch (NoSuchAlgorithmException e) {
			
			e.printStackTrace();
		}

		// A missing SHA-256 provider counts as a mismatch.
		return false;
	}
}
