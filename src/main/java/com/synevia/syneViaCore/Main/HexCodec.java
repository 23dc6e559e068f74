package com.synevia.syneViaCore.Main;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Conversions between bytes and hex text, and the two-byte big-endian length
 * headers used on the wire.
 */
public final class HexCodec {

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	private HexCodec() {
	}

	/**
	 * @param data the bytes, not null
	 * @return two uppercase hex digits per byte, example: {0x1F, 0x20} gives "1F20"
	 */
	public static String toHexString(byte[] data) {
		char[] hex = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			hex[i * 2] = HEX_DIGITS[(data[i] >> 4) & 0x0F];
			hex[i * 2 + 1] = HEX_DIGITS[data[i] & 0x0F];
		}
		return new String(hex);
	}

	/**
	 * Same as {@link #toHexString(byte[])}, but gives "" for null.
	 */
	public static String toHexStringOrEmpty(byte[] data) {
		if (data == null)
			return "";
		return toHexString(data);
	}

	/**
	 * Converts hex text (either case) to bytes. Odd-length text takes a leading
	 * 0, so "5" gives {0x05}.
	 * 
	 * @param hex the hex text
	 * @return the bytes
	 */
	public static byte[] hexToBytes(String hex) {
		if (hex.length() % 2 != 0)
			hex = "0" + hex;
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			int high = Character.digit(hex.charAt(i * 2), 16);
			int low = Character.digit(hex.charAt(i * 2 + 1), 16);
			data[i] = (byte) ((high << 4) | low);
		}
		return data;
	}

	/**
	 * Reads a big-endian signed 16-bit value at off. When only one byte is left
	 * at off, it is read as the low byte with a zero high byte, so {0x07} gives 7.
	 * 
	 * @param data the bytes
	 * @param off  position of the high byte
	 * @return the value, -32768 to 32767
	 */
	public static int readShort(byte[] data, int off) {
		if (data.length - off < 2)
			return data[off] & 0xFF;
		return (short) (((data[off] & 0xFF) << 8) | (data[off + 1] & 0xFF));
	}

	/**
	 * @param value the value, only its low 16 bits are kept
	 * @return two bytes, big-endian, example: 300 gives {0x01, 0x2C}
	 */
	public static byte[] toShortBytes(int value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	/**
	 * @param value the text
	 * @return the hex of its ASCII bytes, example: "123" gives "313233"
	 */
	public static String stringToHex(String value) {
		return toHexString(value.getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * @param hex the hex text
	 * @return the bytes read as ASCII, example: "313233" gives "123"
	 * @throws UnsupportedEncodingException
	 */
	public static String hexToAsciiString(String hex) throws UnsupportedEncodingException {
		return new String(hexToBytes(hex), "ASCII");
	}
}
