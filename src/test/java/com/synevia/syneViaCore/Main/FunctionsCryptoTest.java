package com.synevia.syneViaCore.Main;

import static com.synevia.syneViaCore.Main.Functions.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.script.ScriptEngineManager;

import org.junit.jupiter.api.Test;

/** Card cryptography, as a script reaches it through Functions. */
class FunctionsCryptoTest {

	static final String K = "133457799BBCDFF1", P = "0123456789ABCDEF", C = "85E813540F0AB405";
	static final String K1 = "0123456789ABCDEF", K2 = "FEDCBA9876543210", K3 = "89ABCDEF01234567";
	// "Now is the time for all "
	static final String D = "4E6F77206973207468652074696D6520666F7220616C6C20";
	static final String PAN = "4123456789012345", IV = "00112233445566778899AABBCCDDEEFF";

	@Test
	void scriptComputesCardCryptography() throws Exception {
		// as ScriptStarter runs a script: Nashorn found by the name "JavaScript"
		Object out = new ScriptEngineManager().getEngineByName("JavaScript").eval(
				"var F = Java.type('com.synevia.syneViaCore.Main.Functions');"
						+ "[F.encrypt('" + P + "', '" + K + "'), F.decrypt('" + C + "', '" + K + "'),"
						+ " F.tripleDes('" + P + "', '" + K1 + "', '" + K2 + "'),"
						+ " F.macRetailDes('" + D + "', '" + K1 + K2 + "', 'DES', '3DES'),"
						+ " F.getCVV('" + PAN + "', '8701', '" + K1 + K2 + "', '101'),"
						+ " F.generateArpc('', '', '3030', '1234567890ABCDEF', '', '', '', ''),"
						+ " F.setParity('0000000000000000', '0'), F.xorHex('a5', '0F'), F.sha256('abc')].join(' ')");
		// DES: the published FIPS 81 / Stallings vector; CVV 561: the published Visa example;
		// 3DES and the ISO 9797-1 algorithm 3 MAC were checked against the JDK's DES (javax.crypto);
		// SHA-256 of "abc": FIPS 180-2
		assertEquals(C + " " + P + " 1A4D672DCA6CB335 A1C72E74EA3FA9B6 561 2204567890ABCDEF 0101010101010101 AA"
				+ " ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", out);
	}

	@Test
	void desBlockFlagsPaddingAndBadKeys() {
		assertEquals(C, des(P, K, false));
		assertEquals(P, des(C, K, true)); // true decrypts
		assertEquals(C, encrypt(P.toLowerCase(), K.toLowerCase()));
		// a block shorter than 16 digits is filled with zeros on the right
		assertEquals(encrypt("0123456700000000", K), encrypt("01234567", K));
		assertEquals("", des(P, "XYZ", false)); // not hex: aborted
		assertEquals("", encrypt(P, "0123")); // too short: the exception is caught
	}

	@Test
	void macsAreChainedDesSteps() {
		String d1 = D.substring(0, 16), d2 = D.substring(16, 32), d3 = D.substring(32);
		String h = des(xorHex(des(xorHex(des(d1, K1, false), d2), K1, false), d3), K1, false);
		assertEquals(h, macRetailDes(D, K1, "DES", "DES"));
		// ISO 9797-1 algorithm 3 finishing: the MAC the script test gets from macRetailDes
		String mac = des(des(h, K2, true), K1, false);
		assertEquals("A1C72E74EA3FA9B6", mac);
		assertEquals(mac, calculate_emv_2000_arqc(K1 + K2, D));
		// each block through 3DES, chained
		assertEquals(tripleDes(xorHex(tripleDes(d1, K1, K2), d2), K1, K2), macRetailDes(d1 + d2, K1 + K2, "3DES", "DES"));
		assertEquals(macRetailDes("4E6F770000000000", K1, "DES", "DES"), macRetailDes("4E6F77", K1, "DES", "DES"));
		assertNull(macRetailDes(D, "01234567", "DES", "DES"));
		assertNull(macRetailDes(D, K1, "DES", "3DES")); // 3DES needs 32 digits
		assertNull(calculate_emv_2000_arqc(K1 + K2, "0123"));

		// des3: 3DES by block (ECB), or chained (CBC) with encMode; pad true runs the inverse
		String c1 = tripleDes(d1, K1, K2), cbc = c1 + tripleDes(xorHex(c1, d2), K1, K2);
		assertEquals(c1 + tripleDes(d2, K1, K2), des3(d1 + d2, K1 + K2, false, false));
		assertEquals(cbc, des3(d1 + d2, K1 + K2, false, true));
		assertEquals(d1 + d2, des3(cbc, K1 + K2, true, true));
	}

	@Test
	void tripleLengthKeysTakeAllThreeParts() {
		String ede = des(des(des(P, K1, false), K2, true), K3, false);
		assertEquals("691747FD88B6D228", ede); // the JDK's DESede with K1, K2, K3
		assertEquals(ede, des3(P, K1 + K2 + K3, false, false));
		assertEquals(ede, macRetailDes(P, K1 + K2 + K3, "3DES", "DES"));
	}

	@Test
	void cvvTakesTheFixedServiceCodes() {
		String cvk = K1 + K2; // CVK A and CVK B, 32 digits
		assertEquals(getCVV(PAN, "8701", cvk, "000"), getCVV2(PAN, "8701", cvk, "101"));
		assertEquals(getCVV(PAN, "8701", cvk, "999"), getiCVV(PAN, "8701", cvk, "101"));
	}

	@Test
	void emvSessionKeysAndCryptograms() {
		String sk = emvSessionKey(K1 + K2, "0001", IV);
		assertEquals(sk, oddPar(sk));
		assertEquals(sk, emvSessionKeyConfig(K1 + K2, "0001", IV, "8", "", ""));
		assertEquals(sk, emvSessionKeyConfig(K1 + K2, "0001", IV, "5", "", "")); // height other than 8/16: 8
		// an IV shorter than 32 digits: zeros
		assertEquals(emvSessionKey(K1 + K2, "0001", "0".repeat(32)), emvSessionKey(K1 + K2, "0001", "1234"));
		// MK, ATC (derivation data), data, IV: the MAC under the derived session key
		assertEquals(calculate_emv_2000_arqc(sk, D), generateArqc(K1 + K2, "0001", D, IV, ""));
		assertNull(generateArqc(K1 + K2, "0001", "0123", IV, ""));
		// ARPC: (ARC + pad, zero-filled or cut to 16 digits) XOR ARQC
		assertEquals("2204477890ABCDEF", generateArpc("", "", "3030", "1234567890ABCDEF", "", "11", "", ""));
		assertEquals("22044F6190ABCDEF", generateArpc("", "", "3030", "1234567890ABCDEF", "", "1919000000000000FF", "", ""));
	}

	/** EMV tree session key with the JDK's DESede: b^h = 2^16, the ATC's top digit first, odd parity. */
	static String treeKey(String mk, int atc, String iv, int h) throws Exception {
		HexFormat hf = HexFormat.of().withUpperCase();
		byte[] x = hf.parseHex(mk), y = hf.parseHex(iv), z = null;
		int w = 16 / h;
		for (int i = 1; i <= h; i++) {
			int j = (atc >> (16 - i * w)) & ((1 << w) - 1);
			byte[] in = y.clone(), k = Arrays.copyOf(x, 24);
			in[7] ^= j;
			in[15] ^= j ^ 0xF0;
			System.arraycopy(x, 0, k, 16, 8);
			Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
			z = c.doFinal(in);
			for (int n = 0; i == h && n < 16; n++)
				z[n] ^= y[n];
			y = x;
			x = z;
		}
		for (int n = 0; n < 16; n++)
			z[n] = (byte) ((z[n] & 0xFE) | (Integer.bitCount(z[n] & 0xFE) + 1) % 2);
		return hf.formatHex(z);
	}

	@Test
	void sessionKeysFollowTheEmvTree() throws Exception {
		String mk = K1 + K2, sk = treeKey(mk, 0x1234, IV, 8);
		assertEquals(sk, emvSessionKey(mk, "1234", IV));
		assertEquals(sk, emvSessionKey(mk.toLowerCase(), "1234", IV.toLowerCase())); // lowercase: the same digits
		assertEquals(treeKey(mk, 0x1234, IV, 16), emvSessionKeyConfig(mk, "1234", IV, "16", "", ""));
	}

	@Test
	void emvDiversifyEnciphersBothHalves() {
		String y = "2345678901234501"; // rightmost 14 PAN digits and the PAN sequence number
		String a = oddPar(tripleDes(y, K1, K2)), b = oddPar(tripleDes(xorHex(y, "FFFFFFFFFFFFFFFF"), K1, K2));
		String expected = tripleDes(xorHex("0001000000000000", a), a, b);
		assertEquals("D4DDBFE2B48A0A8F", expected); // the JDK's DESede
		assertEquals(expected, DesCipher.emvDiversify(K1 + K2, "1", PAN, "1", "**EMV2000**"));
		assertNull(DesCipher.emvDiversify(K1 + K2, "1", PAN, "1", "**EMV4**"));
	}

	@Test
	void parityAndXor() {
		assertEquals(K, oddPar(K)); // the published key already has odd parity
		assertNull(setParity(K, "1")); // only mode 0
		assertEquals("", xorHex("A5", "0G"));
		assertEquals("00", xorHex("0F", "F0", "FF"));
		assertEquals("0110", bitXOR("1100", "1010")); // bit strings
	}
}
