package com.synevia.syneViaCore.Main;

import com.google.gson.Gson;
import com.synevia.syneViaCore.connection.ConnectionConfig;
import com.synevia.syneViaCore.connection.DataItem;
import com.synevia.syneViaCore.connection.Log;
import com.synevia.syneViaCore.gui.MainWindow;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.script.Invocable;
import javax.script.ScriptException;

/**
 * 
 *         This class contains what the user can call from its scripts
 *         if you want to add more functionality in the Java platform
 *         for use in your payment terminal emulations, you can write your own
 *         functions in this class
 *         using Java language.
 *
 */

public class Functions {

	/**
	 * These package-wide statics are shared by every script and connection thread. scriptingEngine
	 * is called without a null check by invoke, the callbacks and startConnection.
	 */
	static Invocable scriptingEngine;
	static boolean transmissionTrace = false;
	static boolean transmissionTraceCsv = false;
	static boolean tcpTrace = false;
	static long connectionTimeout = 300000;
	static boolean connectionKeepAlive = true;
	static boolean asciiTcpHeader = false;
	static boolean syncHttpServer = true;
	private static HttpServerHost serverHttp;
	public static boolean debug = false;

	public static boolean isAsciiTcpHeader() {
		return asciiTcpHeader;
	}

	public static void setAsciiTcpHeader(boolean asciiTcpHeader) {
		Functions.asciiTcpHeader = asciiTcpHeader;
		// The notice is logged only while transmission trace is on.
		if (transmissionTrace)
			Log.logSystem("ASCII headers enabled");
	}

	public static boolean isTcpTrace() {
		return tcpTrace;
	}

	public static void setTcpTrace(boolean tcpTrace) {
		Functions.tcpTrace = tcpTrace;
	}

	public static boolean isSyncHttpServer() {
		return syncHttpServer;
	}

	public static void setSyncHttpServer(boolean syncHttpServer) {
		Functions.syncHttpServer = syncHttpServer;
	}

	public static long getConnectionTimeout() {
		return connectionTimeout;
	}

	public static void setConnectionTimeout(long connectionTimeout) {
		Functions.connectionTimeout = connectionTimeout;
	}

	public static boolean isConnectionKeepAlive() {
		return connectionKeepAlive;
	}

	public static void setConnectionKeepAlive(boolean connectionKeepAlive) {
		Functions.connectionKeepAlive = connectionKeepAlive;
	}

	public static boolean isTransmissionTrace() {
		return transmissionTrace;
	}

	/**
	 * set to true or false to enable or not the trace of all sent and received
	 * messages
	 *
	 * @param transmissionTrace
	 */
	public static void setTransmissionTrace(boolean transmissionTrace) {
		// Both copies of the flag must change together. This setter is the only place here that
		// also updates MessageTransport, so assigning the field directly leaves the transport
		// trace unchanged.
		Functions.transmissionTrace = transmissionTrace;
		MessageTransport.transmissionTrace = transmissionTrace;
		Log.logSystem(" Transmission trace:" + Functions.transmissionTrace);
	}

	public static boolean isTransmissionTraceCsv() {
		return transmissionTraceCsv;
	}

	/**
	 * set to true to enable the csv trace of each message transmission
	 *
	 * @param transmissionTraceCsv
	 */
	public static void setTransmissionTraceCsv(boolean transmissionTraceCsv) {
		// As with the plain trace, the MessageTransport copy follows only through this setter.
		Functions.transmissionTraceCsv = transmissionTraceCsv;
		MessageTransport.transmissionTraceCsv = transmissionTraceCsv;
		Log.logSystem("Transmission trace csv:" + Functions.transmissionTraceCsv);
	}

	/**
	 * print the text passed as the parameter on the log view
	 * 
	 * @param text
	 */
	public static void printLine(String text) {
		Log.logMessage(text);
	}

	/**
	 * sum two integers
	 * @param op1 as String
	 * @param op2 as String
	 * @return the sum of the 2 integers
	 */
	public static int sum(String op1, String op2) {
		
		// Each string must parse as an int, or NumberFormatException reaches the caller. The sum
		// wraps on int overflow.
		return (Integer.parseInt(op1) + Integer.parseInt(op2));
	}

	/**
	 * get the current date following the format specified as parameter
	 * 
	 * @param format
	 * @return
	 */
	public static String getDate(String format) {
		// An invalid pattern returns "" after logging.
		String result = "";
		try {
			LocalDateTime date = LocalDateTime.now();
			result = date.format(DateTimeFormatter.ofPattern(format));
		} catch (Exception e) {
			if (transmissionTrace) {
				e.printStackTrace();
			}
			Log.logSystem("Vendor Support: please enable traces and send the logs to support@vendor.example Thank you!");
			Log.logSystem("Date generation exception");
		}
		return result;
	}

	/**
	 * get the current date plus the number of days specified by the date offset
	 * parameter
	 * 
	 * @param format     the date format
	 * @param dateOffset the day offset parameter as String, 0 for current day
	 * @return
	 */
	public static String getDate(String format, String dateOffset) {
		String result = "";
		try {
			// A negative offset moves back, so "-1" gives yesterday. A non-numeric offset or an
			// invalid pattern returns "".
			int offset = Integer.parseInt(dateOffset);
			LocalDateTime date = LocalDateTime.now();
			date = date.plusDays(offset);
			result = date.format(DateTimeFormatter.ofPattern(format));
		} catch (Exception e) {
			if (transmissionTrace) {
				e.printStackTrace();
			}
			Log.logSystem("Vendor Support: please enable traces and send the logs to support@vendor.example Thank you!");
			Log.logSystem("Get Date with offset number format exception ...");
		}
		return result;
	}

	/**
	 * calculate the xor between two hex strings. characters must be encoded in hex
	 * like for example AABBCC
	 * 
	 * @param op1
	 * @param op2
	 * @return the hex String result of op1 xor op2, must be encoded in hex
	 */
	public static String xorHex(String op1, String op2) {
		
		if (!isHexadecimal(op1)) {
			Log.logSystem("ERROR: operation with a non-hex value:"+op1+", aborting");
			return "";
		}
		if (!isHexadecimal(op2)) {
			Log.logSystem("ERROR: operation with a non-hex value:"+op2+", aborting");
			return "";
		}
		
		// The result is as long as op1. op2 must be at least that long or charAt throws, and extra
		// characters of op2 are ignored. The output is uppercase whatever the input case. Example:
		// "a5" xor "0F" gives "AA".
		char[] opres = new char[op1.length()];
		for (int i = 0; i < opres.length; i++) {
			opres[i] = toHex(fromHex(op1.charAt(i)) ^ fromHex(op2.charAt(i)));

		}
		return new String(opres);
	}

	/**
	 * calculate the xor between three hex parameters. characters must be encoded in
	 * hex like for example AABBCC
	 *
	 * @param op1
	 * @param op2
	 * @param op3
	 * @return the hex String result
	 */
	public static String xorHex(String op1, String op2, String op3) {
		// There is no hex check here, unlike the two-argument form, so a non-hex character throws
		// IllegalArgumentException from fromHex. op2 and op3 must be at least as long as op1.
		char[] opres = new char[op1.length()];
		for (int i = 0; i < opres.length; i++) {
			opres[i] = toHex(fromHex(op1.charAt(i)) ^ fromHex(op2.charAt(i)) ^ fromHex(op3.charAt(i)));
		}
		return new String(opres);
	}

	private static int fromHex(char ch) {
		// Both upper- and lowercase hex digits are accepted; any other character throws
		// IllegalArgumentException.
		if (ch >= '0' && ch <= '9') {
			return ch - '0';
		}
		if (ch >= 'A' && ch <= 'F') {
			return ch - 'A' + 10;
		}
		if (ch >= 'a' && ch <= 'f') {
			return ch - 'a' + 10;
		}

		throw new IllegalArgumentException();
	}

	private static char toHex(int i) {
		if (i >= 0 && i <= 15) {
			return "0123456789ABCDEF".charAt(i);
		}
		throw new IllegalArgumentException();
	}

	/**
	 * 3DES encryption: encrypt with key, decrypt with key2, encrypt with key
	 * 
	 * @param data input data in HEX String
	 * @param key  first DES key in HEX
	 * @param key2 second DES key in HEX
	 * @return
	 */
	public static String tripleDes(String data, String key, String key2) {
		// Encrypt with key, decrypt with key2, encrypt with key (EDE order). If key equals key2,
		// the result equals single DES under key.
		data = DesCipher.desBlock(data, key, false);
		data = DesCipher.desBlock(data, key2, true);
		data = DesCipher.desBlock(data, key, false);
		return data;
	}

	/**
	 * DES Encrypt function
	 * 
	 * @param data input data in HEX String
	 * @param key  key in HEX
	 * @return
	 */
	public static String encrypt(String data, String key) {
		String result = "";
		try {
			result = DesCipher.desBlock(data, key, false);
		} catch (Exception e) {
			if (transmissionTrace) {
				e.printStackTrace();
			} else {
				Log.logSystem(
						"Vendor Support: please enable traces and send the logs to support@vendor.example Thank you!");
			}
			Log.logSystem("System Error: DES decrypt failed");
		}
		return result;
	}

	/**
	 * DES Decrypt function
	 * 
	 * @param data input data in HEX String
	 * @param key  key in HEX
	 * @return
	 */
	public static String decrypt(String data, String key) {
		String result = "";
		try {
			result = DesCipher.desBlock(data, key, true);
		} catch (Exception e) {
			if (transmissionTrace) {
				e.printStackTrace();
			} else {
				Log.logSystem(
						"Vendor Support: please enable traces and send the logs to support@vendor.example Thank you!");
			}
			Log.logSystem("System Error: DES decrypt failed");
		}
		return result;
	}

	/**
	 * 3DES Retail MAC
	 * 
	 * @param data    Input data in HEX String
	 * @param key     key in HEX
	 * @param decrypt - true to decrypt, or false to encrypt
	 * @param chained - true to chain each block with the previous one
	 * @return
	 */
	public static String des3(String data, String key, boolean decrypt, boolean chained) {
		return DesCipher.retailMac(data, key, decrypt, chained);
	}

	public static boolean isHexadecimal(String input) {

		return DesCipher.isHexString(input);
	}

	/**
	 * perform a DES operation on 8 bytes blocks
	 * 
	 * @param txndata the input transaction data
	 * @param key     The key in HEX
	 * @param mode    if true it's decryption, if false encryption.
	 * @return
	 */
	public static String des(String txndata, String key, boolean mode) {
		return DesCipher.desBlock(txndata, key, mode);
	}

	/**
	 * computes a CVV
	 * 
	 * @param cardnumber
	 * @param expdate
	 * @param key
	 * @param serviceCode
	 * @return
	 */
	public static String getCVV(String cardnumber, String expdate, String key, String serviceCode) {
		return DesCipher.computeCvv(cardnumber, key, expdate, serviceCode);
	}

	public static String getCVV2(String cardnumber, String expdate, String key, String servicecode) {
		// servicecode is ignored; CVV2 always uses the fixed service code "000".
		return DesCipher.computeCvv(cardnumber, key, expdate, "000");
	}

	public static String getiCVV(String cardnumber, String expdate, String key, String servicecode) {
		// servicecode is ignored; iCVV always uses the fixed service code "999".
		return DesCipher.computeCvv(cardnumber, key, expdate, "999");
	}

	/**
	 * compute a SHA-256 hash on an hex String
	 * 
	 * @param hexData
	 * @return
	 */
	public static String sha256(String hexData) {
		return DesCipher.sha256Hex(hexData);

	}

	/**
	 * generate ARQC cryptogram
	 * 
	 * @param MK - master key
	 * @param DD - derivation data
	 * @param PU - pseudorandom unpredictable value
	 * @param PD - triple des padding
	 * @param TD - transaction data, not being used
	 * @return
	 */
	public static String generateArqc(String MK, String DD, String PU, String PD, String TD) {
		// TD is not passed on.
		return DesCipher.computeArqcMac(PU, DD, PD, MK);
	}

	/**
	 *
	 * @param kc  - card key, not being used
	 * @param sn  - serial number or PAN, not being used
	 * @param arc - authorization response code - 2 packed bytes (4 string
	 *            characters), example: 3030 for ok
	 * @param arq - ARQC from card, 8 bytes packed
	 * @return ARPC to be sent to the card on packed format
	 */
	public static String generateArpc(String kc, String sn, String arc, String arq, String issuerAppData, String pad,
			String un, String atc) {
		// kc, sn and issuerAppData are not passed on.
		return DesCipher.arpc(arc, arq, pad, un, atc);
	}

	/**
	 *
	 * @param cardkey - card key - 32 bytes or 16 bytes key hex
	 * @param atc     - application transaction counter
	 * @param un      - unpredictable number, 4 bytes packed
	 * @return
	 */
	public static String emvSessionKey(String cardkey, String atc, String un) {
		return DesCipher.deriveSessionKeyDefault(cardkey, atc, un);

	}

	/**
	 *
	 * @param cardkey - card key - 32 bytes or 16 bytes key hex
	 * @param atc     - application transaction counter
	 * @param un      - unpredictable number, 4 bytes packed
	 * @param v1
	 * @param v2
	 * @param v3
	 * @return
	 */
	public static String emvSessionKeyConfig(String cardkey, String atc, String un, String v1, String v2, String v3) {
		// Only v1 is passed on; v2 and v3 are ignored.
		return DesCipher.deriveSessionKeyHeight(cardkey, atc, un, v1);

	}

	/**
	 * Computes an EMV 2000 ARQC
	 *
	 * @param key
	 * @param data
	 * @return
	 */
	public static String calculate_emv_2000_arqc(String key, String data) {
		return DesCipher.computeArqcMacWithKey(data, key);

	}

	/**
	 * disabled: logs a notice and returns "disabled"
	 * 
	 * @param value
	 * @return
	 */
	public static String toBCD(String value) {
		Log.logSystem(" Function toBCD disabled");
		return "disabled";
	}

	/**
	 * computes the hex and BCD forms of the value, but always returns null
	 * 
	 * @param value
	 * @return
	 */
	public static String fromBCD(String value) {
		String hexValue = asciiToHex(value);
		String BcdValue = BCDtoString(value.getBytes());
		return null;
	}

	/**
	 * converts a BCD byte (0x00-0x99) to a string
	 *
	 * @param b the BCD packed byte
	 * @return the string representation
	 */

	public static String BCDtoString(byte b) {
		StringBuffer sb = new StringBuffer();
		// b is widened to int with sign extension. Masking with 0xF0 before the unsigned shift
		// keeps the high nibble in 0..15 even for bytes above 0x7F. Appending a byte appends its
		// decimal value, so 0x45 gives "45", while a nibble above 9 gives two characters: 0xAB
		// gives "1011".
		byte bb = (byte) ((b & 0xF0) >>> 4);
		bb = (byte) (bb & 0x0F);
		sb.append(bb);
		bb = (byte) (b & 0x0F);
		sb.append(bb);
		return sb.toString();
	}

	/**
	 * converts a BCD array to a string
	 * 
	 * @param bb the BCD array, each BCD byte is in the range 0x00-0x099
	 * @return the string representation
	 */

	public static String BCDtoString(byte[] bb) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bb.length; i++) {
			sb.append(BCDtoString(bb[i]));
		}
		return sb.toString();
	}

	/**
	 * converts a long to a packed BCD byte array
	 *
	 * @param n long Number
	 * @return The BCD value
	 *
	 */
	public static byte[] DecToBCDArray(long n) {
		// Packs the decimal digits of n two per byte, most significant first. Example: 12345 has 5
		// digits, so 3 bytes. They are filled from the low end as 0x45, 0x23, 0x01 and then
		// reversed to 0x01 0x23 0x45. With an odd digit count, the leading digit sits alone in the
		// low nibble of the first byte. Zero has no digits and yields an empty array.
		int len = 0;
		boolean len_is_even;
		long num = n;
		byte[] b;

		while (num != 0)
	{
		len++;
		num /= 10;
	}
		len_is_even = (len % 2 == 0);

		if (len_is_even) {
			b = new byte[len / 2];
		} else {
			b = new byte[(len + 1) / 2];
		}

		boolean preFill = true;
		// Digits come out least significant first. Even steps go into the low nibble of byte i/2
		// and odd steps into its high nibble.
		for (int i = 0 ; i < len; i++) {
			byte digit = (byte) (n % 10);
			if (i == len - 1 && preFill) {
				b[i / 2] = digit;
			} else {
				preFill = false;
				if (i % 2 == 0)
					b[i / 2] = digit;
				else
					b[i / 2] |= (byte) (digit << 4);
			}
			n /= 10;
		}

		// reverse the bytes into the proper order
		byte temp;
		// Reverses the least-significant-first fill. Swapping mirrored bytes is enough because
		// each byte already holds its two digits in order. Example: for 1234, {0x34, 0x12} becomes
		// {0x12, 0x34}.
		for (int i = 0; i < b.length / 2; i++) {
			temp = b[i];
			b[i] = b[b.length - i - 1];
			b[b.length - i - 1] = temp;
		}
		return b;
	}

	/**
	 * manages terminal reset
	 * 
	 * @param port
	 */
	public static void resetChannel(String port) {
		Gson gson = new Gson();
		ConnectionConfig cfg = gson.fromJson(port, ConnectionConfig.class);
		// The JSON is read only for the file flag and the name. The rewind applies to the
		// registered connection of that name, and non-file channels are ignored.
		if (cfg.isFile()) {
			ConnectionConfig connection = getConnection(cfg.getName());
			connection.rewind(0);
		}
	}

	/**
	 * Erases the contents of the file channel
	 * 
	 * @param port
	 */
	public static void clearFile(String port) {
		Gson gson = new Gson();
		ConnectionConfig cfg = gson.fromJson(port, ConnectionConfig.class);
		// As in resetChannel, only a registered file channel found by name is cleared.
		if (cfg.isFile()) {
			ConnectionConfig connection = getConnection(cfg.getName());
			connection.clear();
		}
	}

	/**
	 * stops a thread for a number of seconds pass the number of seconds as String
	 * 
	 * @param seconds
	 */
	public static void sleep(String seconds) {
		try {
			Integer sec = Integer.parseInt(seconds);
			// The multiplication is int, so more than 2147483 seconds overflows to a negative
			// value. Thread.sleep then throws IllegalArgumentException, which this catch does not
			// handle.
			Thread.sleep(sec * 1000);
		} catch (NumberFormatException | InterruptedException e) {
			if (transmissionTrace) {
				e.printStackTrace();
			} else {
				Log.logSystem(
						"Vendor Support: please enable traces and send the logs to support@vendor.example Thank you!");
			}
			Log.logSystem("System Error: sleep function cannot use parameter:" + seconds
					+ ", you need to provide a valid number of seconds");
		}
	}

	/**
	 * formats a value according to the specifications and sets the tag, returns the
	 * json of the tag
	 * 
	 * @param item
	 * @param tagValue
	 * @return the formatted tag
	 */
	public static String setVal(String item, String tagValue) {
		Gson gson = new Gson();
		DataItem dataitem = gson.fromJson(item, DataItem.class);
		// Only formats starting with "fixed" are padded or cut. The length is the text after the
		// first space, for example "fixed 6". Any other format stores tagValue unchanged.
		if (dataitem.getFormat().startsWith("fixed")) {
			String size = dataitem.getFormat().substring(dataitem.getFormat().indexOf(" ") + 1);
			int length = Integer.parseInt(size);
			String encoding = dataitem.getEncoding();
			// A hex field with no padding set defaults to right-aligned zero fill.
			if (encoding.equals("hex") && dataitem.getPadding() == null) {
				dataitem.setPadding("zeros");
				dataitem.setAlign("right");
			}
			// BCD keeps the rightmost digits when the value is too long and zero-fills on the
			// left. At length 6, "12345678" becomes "345678" and "42" becomes "000042". This runs
			// before the generic step below, which then sees an exact length.
			if (encoding.equals("bcd")) {
				if (tagValue.length() > length)
					tagValue = tagValue.substring(tagValue.length() - length);
				if (dataitem.getPadding() == null) {
					dataitem.setPadding("zeros");
					dataitem.setAlign("right");
				}
				while (tagValue.length() < length)
					tagValue = "0" + tagValue;
			}

			// A short value is padded only in three cases: right alignment with zeros, right
			// alignment with spaces, or no alignment with spaces added on the right, so "AB" at
			// length 6 becomes "AB    ". Any other alignment leaves the value short. With no
			// alignment, padding is read and must be set.
			if (tagValue.length() < length) {
				if (dataitem.getAlign() != null) {
					if (dataitem.getAlign().startsWith("right") && dataitem.getPadding().startsWith("zeros")) {
						while (tagValue.length() < length)
							tagValue = "0" + tagValue;
					}
					if (dataitem.getAlign().startsWith("right") && dataitem.getPadding().startsWith("spaces")) {
						while (tagValue.length() < length)
							tagValue = " " + tagValue;
					}
				} else {
					if (dataitem.getPadding().startsWith("spaces")) {
						while (tagValue.length() < length)
							tagValue = tagValue + " ";
					}
				}
			} else if (tagValue.length() > length) {
				// A non-BCD value that is too long keeps its leftmost characters.
				tagValue = tagValue.substring(0, length);
			}
		}
		dataitem.setTag(tagValue);
		return dataitem.getTag();
	}

	/**
	 * converts a valid hex string to a byte array
	 * 
	 * @param hexString the hex String
	 * @return the byte array
	 */
	public static byte[] hexStringtoByteArray(String hexString) {
		return HexCodec.hexToBytes(hexString);
	}

	/**
	 * converts a string to a hex string
	 * 
	 * @param value the String
	 * @return the Hex string representation
	 */
	public static String byteArrayToHexString(String value) {
		return HexCodec.stringToHex(value);
	}

	/**
	 * converts a byte array to a hex string
	 * 
	 * @param data
	 * @return
	 */
	public static String byteArrayToHexString(byte[] data) {
		return HexCodec.toHexStringOrEmpty(data);
	}

	/**
	 * parses the item as a data item and returns the item unchanged
	 * 
	 * @param item
	 * @return the item
	 */
	public static String exchangeJson(String item) {
		Gson gson = new Gson();
		DataItem dataitem = new DataItem();
		// Malformed JSON throws from Gson. Otherwise the parsed object is discarded and the input
		// is returned unchanged.
		dataitem = gson.fromJson(item, dataitem.getClass());
		return item;
	}
	/**
	 * returns the connection object using the connection name
	 * 
	 * @param connectionName
	 * @return
	 */
	public static ConnectionConfig getConnection(String connectionName) {
		return ScriptStarter.connections.findByName(connectionName);
	}

	public static void stopServer() {
	}

	/**
	 * save the log view output to a file, param is the file name
	 * 
	 * @param logname
	 * @param logdata
	 * @throws IOException
	 */
	public static void saveLog(String logname, String logdata) throws IOException {
		Log.logSystem("Log Saving Directory :" + System.getProperty("user.dir"));
		// logname must contain '/', or substring throws. It is appended to user.dir with no
		// separator added. Example: "/logs/run.txt" creates user.dir + "/logs" and writes user.dir
		// + "/logs/run.txt". mkdir creates only the last directory level.
		String directory = logname.substring(0, logname.lastIndexOf("/"));
		File dir = new File(System.getProperty("user.dir") + directory);
		if (!dir.exists())
			dir.mkdir();
		File file = new File(System.getProperty("user.dir") + logname);
		FileOutputStream fos = new FileOutputStream(file);
		// The text is written in the platform default charset, and an existing file is
		// overwritten.
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
		bw.write(logdata);
		bw.close();
	}

	/**
	 * returns a true/false representing the state in a bitmap, do not reply with
	 * initial Hex, just reply with binary, position as int, having a position
	 * argument as int: 1 equal the most significant bit of the first byte
	 * 
	 * @param bitmap
	 * @param position The value can be 1..8..16..24..etc
	 * @return
	 */
	public static boolean isBitOn(String bitmap, int position) {
		// This bitmap is a string of '0' and '1' characters, not hex. Position 1 is its first
		// character. A position of 0 or past the end throws.
		position -= 1;
		if (bitmap.charAt(position) == '1')
			return true;
		return false;
	}

	/**
	 * will set on (=1) a bit according to a start bit and a number of bits returns
	 * a hex string representing the bitmap...
	 * 
	 * @param bitmap   start bitmap
	 * @param position 1-bitmap length - if greater, will add at the end 16 bits
	 * @return
	 */
	public static String setBitOn(String bitmap, int position) {
		String bits = getBits(bitmap);
		// A position past the end adds 16 zero bits once, which is four hex digits. A position
		// more than 16 beyond the current length still throws from substring. Example: "8000" with
		// position 2 gives "C000"; with position 20 it gives "80001000".
		if (position > bits.length())
			bits = bits + "0000000000000000";
		if (transmissionTrace)
			Log.logSystem("Bits:" + bits);
		String result = bits.substring(0, position - 1) + "1" + bits.substring(position);
		return getChar(result);
	}

	/**
	 * will set off (reset = 0) a bit according to a start bit and a number of bits
	 * returns a hex string representing the bitmap
	 * 
	 * @param bitmap   start bitmap
	 * @param position 1-bitmap length
	 * @return
	 */
	public static String setBitOff(String bitmap, int position) {
		String bits = getBits(bitmap);
		if (transmissionTrace)
			Log.logSystem("Bits:" + bits);
		// The position is 1-based and must lie within the bit string, which has 4 bits per hex
		// digit. Nothing is appended here.
		String result = bits.substring(0, position - 1) + "0" + bits.substring(position);
		return getChar(result);
	}

	/**
	 * convert an ascii string representation to hex representation example: "123"
	 * -> 313233
	 * 
	 * @param ascii
	 * @return an Hex string representation of the input
	 */
	public static String asciiToHex(String ascii) {
		char[] ch = ascii.toCharArray();
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < ch.length; i++)
			hex.append(String.format("%02x", (int) ch[i]));
		return hex.toString();
	}

	/**
	 * converts a numeric value to base 16
	 *
	 * @param value
	 * @return
	 */
	public static String getBase16(String value) {
		int dec = Integer.parseInt(value);
		// The output is lowercase and unpadded, with a leading '-' for negatives: "255" gives "ff"
		// and "-255" gives "-ff".
		return Integer.toString(dec, 16);
	}

	/**
	 * converts a numeric value to base 10
	 * 
	 * @param value
	 * @return
	 */
	public static String getBase10(String value) {
		// The round trip through int normalises the text, so "+007" gives "7". Non-decimal input
		// throws NumberFormatException.
		int dec = Integer.parseInt(value);
		return Integer.toString(dec, 10);
	}

	public static String integerToHex(String integer) {
		int decimal = Integer.parseInt(integer);
		byte[] data = HexCodec.toShortBytes(decimal);
		return HexCodec.toHexStringOrEmpty(data);
	}

	public static String hexToInteger(String hex) {
		byte[] data = HexCodec.hexToBytes(hex);
		int value = HexCodec.readShort(data, 0);
		return String.valueOf(value);
	}

	/**
	 * shows a list of transactions on a pop-up menu, invokes the function specified
	 * by funz parameter
	 * 
	 * @param list
	 * @param funz
	 */
	public static void showTransactionsMenu(String[] list, String funz) {
		MainWindow.showScriptDialog(list, funz);
	}

	/**
	 * starts a TCP/IP server or client connection, or an HTTP server
	 * 
	 * @param line
	 * @param script
	 * @param cb
	 */
	public static void startConnection(String line, String script, String cb) {
		Gson gson = new Gson();
		ConnectionConfig cfg = gson.fromJson(line, ConnectionConfig.class);
		// Type and mode are compared exactly and case-sensitively. Any combination other than the
		// three below does nothing and logs nothing. Each branch catches only
		// NumberFormatException.
		if (cfg.getType().equals("TCP/IP") && cfg.getMode().equals("server")) {
			try {
				ServerAcceptor acc = new ServerAcceptor(cfg, cb, scriptingEngine, script);
				acc.start();
				Log.logSystem("Server Connections started:" + cfg.getName());
			} catch (NumberFormatException e) {
				if (transmissionTrace) {
					e.printStackTrace();
				} else {
					Log.logSystem(
							"Vendor Support: please enable traces and send the logs to support@vendor.example Thank you!");
				}
				Log.logSystem("ERROR: Number Format Exception on TCP server port");
			}
		} else if (cfg.getType().equals("TCP/IP") && cfg.getMode().equals("client")) {
			try {
				ClientConnector client = new ClientConnector(cfg, cb, scriptingEngine, script);
				client.start();
			} catch (NumberFormatException e) {
				if (transmissionTrace) {
					e.printStackTrace();
				} else {
					Log.logSystem(
							"Vendor Support: please enable traces and send the logs to support@vendor.example Thank you!");
				}
				Log.logSystem("ERROR: Number Format Exception");
			}
		} else if (cfg.getType().equals("HTTP") && cfg.getMode().equals("server")) {
			try {
				// Starting another HTTP server replaces this reference, which the setHttpResponse
				// methods check.
				serverHttp = new HttpServerHost(cfg.getHost(), cfg.getPath(), cb);
				Log.logSystem("HTTP server " + cfg.getName() + " started on port:" + cfg.getHost() + cfg.getPath()
						+ ", will invoke function:" + cb);
			} catch (NumberFormatException e) {
				if (transmissionTrace) {
					e.printStackTrace();
				} else {
					Log.logSystem(
							"Vendor Support: please enable traces and send the logs to support@vendor.example Thank you!");
				}
				Log.logSystem("ERROR: Number Format Exception on HTTP server port");
			}
		}
	}

	public static void invoke(String functionName, String transaction, String payData) {
		try {
			// The script function's return value is discarded.
			scriptingEngine.invokeFunction(functionName, transaction, payData);
		} catch (NoSuchMethodException e1) {
			if (transmissionTrace) {
				e1.printStackTrace();
			} else {
				Log.logSystem(
						"Vendor Support: please enable traces and send the logs to support@vendor.example Thank you!");
			}
			Log.logSystem("ERROR: Cannot find function to be called:" + functionName);
		} catch (ScriptException se) {
			if (transmissionTrace) {
				se.printStackTrace();
			} else {
				Log.logSystem(
						"Vendor Support: please enable traces and send the logs to support@vendor.example Thank you!");
			}
			Log.logSystem("ERROR: A script exception occured while invoking function:" + functionName);
		}
	}

	public static String invoke(String functionName) {
		try {
			// The cast throws ClassCastException, which is not caught here, when the script
			// returns a value that is not a Java String.
			return (String) scriptingEngine.invokeFunction(functionName);
		} catch (NoSuchMethodException e1) {
			if (transmissionTrace) {
				e1.printStackTrace();
			} else {
				Log.logSystem(
						"Vendor Support: please enable traces and send the logs to support@vendor.example Thank you!");
			}
			Log.logSystem("ERROR: Cannot find function to be called:" + functionName);
		} catch (ScriptException se) {
			if (transmissionTrace) {
				se.printStackTrace();
			} else {
				Log.logSystem(
						"Vendor Support: please enable traces and send the logs to support@vendor.example Thank you!");
			}
			Log.logSystem("ERROR: A script exception occured while invoking function:" + functionName);
		}
		// On failure the function name itself is returned, not null, so a caller cannot tell a
		// failure from a function that returns its own name.
		return functionName;
	}

	public static String receive(String line, String response, boolean save) {
		return MessageTransport.receive(line, response, save);
	}

	public static String send(String message, String connection) {
		Gson gson = new Gson();
		ConnectionConfig cfg = gson.fromJson(connection, ConnectionConfig.class);
		ConnectionConfig connectionCfg = getConnection(cfg.getName());
		// The connection JSON is read only for its name, and the registered configuration decides
		// the path. An enabled TCP/IP connection returns the exchange result. Anything else goes
		// through transmit with false, unlike the getMessage helpers below, which pass true, and
		// the bytes come back as hex.
		if (connectionCfg.isTcpIp() && connectionCfg.isEnabled()) {
			return MessageTransport.exchange(message, connection);
		}
		byte[] value = MessageTransport.transmit(message, connection, false);

		return HexCodec.toHexStringOrEmpty(value);
	}

	public static byte[] getMessageBytes(String message, String connection) {
		return MessageTransport.transmit(message, connection, true);
	}

	public static String getMessageBytesLength(String message, String connection) {
		return "" + getMessageBytes(message, connection).length;
	}

	public static int getMessageInteger(String message, String connection) {
		byte[] data = MessageTransport.transmit(message, connection, true);
		return HexCodec.readShort(data, 0);
	}

	public static String getMessageHex(String message, String connection) {
		byte[] value = MessageTransport.transmit(message, connection, true);
		return HexCodec.toHexString(value);
	}

	public static int getMessageHexLength(String message, String connection) {
		return getMessageHex(message, connection).length();
	}

	public static String getMessageAscii(String message, String connection) {
		try {
			return new String(MessageTransport.transmit(message, connection, true), "ASCII");
		} catch (UnsupportedEncodingException e) {
			Log.logSystem("ERROR: Unsupported Encoding Exception.");
			Log.logSystem(
					"Vendor Support: please enable traces and send the logs to support@vendor.example Thank you!");

		} catch (NullPointerException e1) {
			Log.logSystem("ERROR: Null message Exception");
			Log.logSystem(
					"Vendor Support: please enable traces and send the logs to support@vendor.example Thank you!");
		}
		// Failure is signalled by null, not an empty string.
		return null;
	}

	public static int getMessageAsciiLength(String message, String connection) {
		// When getMessageAscii returns null after a failure, this throws NullPointerException.
		return getMessageAscii(message, connection).length();
	}

	/**
	 *
	 * @param MTI   message type indicator
	 * @param value will match with this
	 * @return true or false
	 */
	public static boolean match(String MTI, String value) {
		boolean result = false;
		if (MTI.equals("*"))
			return true;
		// '%' becomes a regex dot that matches any one character. '*' becomes [0-9]*, which
		// matches any run of digits, including none. Example: "02%0" matches "0210" and "0200",
		// and "0*" matches "0" and "0200". Any other regex metacharacter in MTI keeps its regex
		// meaning, and value must match as a whole.
		String strRegExPattern = MTI.replaceAll("%", ".");
		strRegExPattern = strRegExPattern.replaceAll("\\*", "[0-9]\\*");

		if (value.matches(strRegExPattern)) {
			result = true;
		}
		return result;
	}

	public static String getChar(String bitmap) {
		String fquartet = "";
		String result = "";
		int i = 0;
		// Only whole groups of four are converted. Bits beyond a multiple of 4 are dropped, and a
		// group holding anything other than 0 and 1 becomes "?".
		for (i = 0; i < bitmap.length() / 4; i++) {
			fquartet = bitmap.substring(i << 2, (i << 2) + 4);
			switch (fquartet) {
			case "0000":
				result = result + "0";
				break;
			case "0001":
				result = result + "1";
				break;
			case "0010":
				result = result + "2";
				break;
			case "0011":
				result = result + "3";
				break;
			case "0100":
				result = result + "4";
				break;
			case "0101":
				result = result + "5";
				break;
			case "0110":
				result = result + "6";
				break;
			case "0111":
				result = result + "7";
				break;
			case "1000":
				result = result + "8";
				break;
			case "1001":
				result = result + "9";
				break;
			case "1010":
				result = result + "A";
				break;
			case "1011":
				result = result + "B";
				break;
			case "1100":
				result = result + "C";
				break;
			case "1101":
				result = result + "D";
				break;
			case "1110":
				result = result + "E";
				break;
			case "1111":
				result = result + "F";
				break;
			default:
				result = result + "?";
			}
		}
		return result;
	}

	public static String getBits(String bitmap) {
		String result = "";
		// Only the digits 0-9 and the uppercase letters A-F are expanded. Lowercase letters and
		// any other character are skipped with no output, which shortens the bit string and shifts
		// every later bit position.
		for (int i = 0; i < bitmap.length(); i++) {
			switch (bitmap.charAt(i)) {
			case '0':
				result = result + "0000";
				break;
			case '1':
				result = result + "0001";
				break;
			case '2':
				result = result + "0010";
				break;
			case '3':
				result = result + "0011";
				break;
			case '4':
				result = result + "0100";
				break;
			case '5':
				result = result + "0101";
				break;
			case '6':
				result = result + "0110";
				break;
			case '7':
				result = result + "0111";
				break;
			case '8':
				result = result + "1000";
				break;
			case '9':
				result = result + "1001";
				break;
			case 'A':
				result = result + "1010";
				break;
			case 'B':
				result = result + "1011";
				break;
			case 'C':
				result = result + "1100";
				break;
			case 'D':
				result = result + "1101";
				break;
			case 'E':
				result = result + "1110";
				break;
			case 'F':
				result = result + "1111";
				break;
			}
		}
		return result;
	}

	/**
	 * DES key parity fix - odd
	 * 
	 * @param key - key as Hex String
	 * @return
	 */
	public static String oddPar(String key) {
		return DesCipher.oddParity(key);
	}

	/**
	 * bitwise XOR between 2 equally sized Data Packets. Hex convention
	 * 
	 * @param p1
	 * @param p2
	 * @return
	 */
	public static String bitXOR(String p1, String p2) {
		return DesCipher.xorBits(p1, p2);
	}

	public static void runAdvancedLoad(String dummy, String dummy2, String dummy3, int dummy4, String dummy5) {
		// All arguments are ignored; this only clears the console and shows the load warning.
		MainWindow.flushConsole();
		LoadGenerator.warnAdvancedLoad();
	}

	/**
	 * send a number of transactions continuously, using connection port
	 * 
	 * @param numberOfTransactions
	 * @param port
	 * @throws IOException
	 */
	public static void runRawLoad(int numberOfTransactions, String port) throws IOException {
		MainWindow.flushConsole();
		LoadGenerator.runRawLoad(numberOfTransactions, port);
	}

	private static String replace(String hexstring, String valueToBeReplaced, String newValue) {
		return hexstring;
	}

	public static void parseMessageFromByteArray(String isoTmf, byte[] inputmessage, String cb) {
		String result = MessageTransport.unpackMessage(isoTmf, inputmessage);
		try {
			// The callback receives the unpacked message text. A NullPointerException, such as one
			// from an unset engine, is reported as a missing callback.
			scriptingEngine.invokeFunction(cb, result);
		} catch (NoSuchMethodException | ScriptException e) {
			if (transmissionTrace) {
				e.printStackTrace();
			} else {
				Log.logSystem(
						"Vendor Support: please enable traces and send the logs to support@vendor.example Thank you!");
			}
			Log.logSystem("ERROR: No such method/Script to invoke(byte) Exception");
		} catch (NullPointerException e) {
			if (transmissionTrace) {
				e.printStackTrace();
			} else {
				Log.logSystem(
						"Vendor Support: please enable traces and send the logs to support@vendor.example Thank you!");
			}
			Log.logSystem("ERROR: Cannot find function to call back:" + cb);
		}
	}

	public static void parseMessageString(String isoTmf, String inputmessage, String cb) {
		try {
			// isoTmf is not used; the string reaches the callback unchanged.
			scriptingEngine.invokeFunction(cb, inputmessage);
		} catch (NoSuchMethodException | ScriptException e) {
			if (transmissionTrace) {
				e.printStackTrace();
			} else {
				Log.logSystem(
						"Vendor Support: please enable traces and send the logs to support@vendor.example Thank you!");
			}
			Log.logSystem("ERROR: No such Method/Script to invoke(String) Exception");
		}
	}

	public static void updateConnection(String connection) {
		ScriptStarter.connections.addFromJson(connection);
	}

	public static void handleHttpsRequestData(String path, String data, String cb) {
		try {
			scriptingEngine.invokeFunction(cb, path, data);
		} catch (NoSuchMethodException e) {
			if (transmissionTrace) {
				e.printStackTrace();
			} else {
				Log.logSystem(
						"Vendor Support: please enable traces and send the logs to support@vendor.example Thank you!");
			}
			Log.logSystem("ERROR: No such Method/Script to invoke(http) Exception");
		} catch (ScriptException e) {
			if (transmissionTrace) {
				e.printStackTrace();
			} else {
				Log.logSystem(
						"Vendor Support: please enable traces and send the logs to support@vendor.example Thank you!");
			}
			Log.logSystem("Script execution Exception");
		}
	}

	public static void setHttpResponseCode(String httpCode) {
		// Takes effect only after startConnection has created an HTTP server; before that the call
		// is ignored silently.
		if (serverHttp != null)
			HttpServerHost.setResponseCode(httpCode);
	}

	public static void setHttpResponseData(String httpData) {
		if (serverHttp != null)
			HttpServerHost.setResponseData(httpData);
	}

	public static void setHttpResponseHeader(String httpHeader) {
		if (serverHttp != null)
			HttpServerHost.setResponseHeaders(httpHeader);
	}

	public static String showPopMenu(String title, String input, String dir) {
		return MainWindow.askInput(title, input, dir);
	}

	public static String executeHttpRequest(String url, String method, String arrayheaders, String postData) {

		return HttpSqlClient.sendHttpRequest(method, url, arrayheaders, postData);
	}

	public static void sendHttpResponse(String arrayheaders, String data, String responseCode) {
		if (debug)
			System.out.println("DBG:functions sendhttpresponse");
		// Unlike the setHttpResponse methods, this does not check serverHttp first.
		HttpServerHost.getHandler().sendResponse(arrayheaders, data, responseCode);
	}

	public static void setHttpResponse(String arrayheaders, String data, String responseCode) {
		if (debug)
			System.out.println("DBG:functions SET httpresponse");
		HttpRequestHandler rh = HttpServerHost.getHandler();
		if (transmissionTrace)
			Log.logSystem("Set RS ALLL:");
		rh.setResponseHeaders(arrayheaders);
		rh.setResponseData(data);
		rh.setResponseCode(responseCode);
		return;
	}

	public static String executeSQL(String query, String connection) {
		return HttpSqlClient.executeSql(query, connection);
	}

	public static void startSQLConnection(String conn) {
		HttpSqlClient.connect(conn);
	}

	public static void stopSQLConnection(String conn) {
		try {
			// The conn argument is ignored; this closes the single shared
			// HttpSqlClient.connection.
			HttpSqlClient.connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void scheduleJobDaily(String time, String function) {
		TaskScheduler.scheduleDaily(time, function);
	}

	public static void scheduleJobMinute(String function) {
		TaskScheduler.scheduleEveryMinute(function);
	}

	/**
	 * Set key parity
	 * 
	 * @param key
	 * @param mode
	 * @return
	 */
	public static String setParity(String key, String mode) {
		return DesCipher.adjustParity(key, mode);
	}

	/**
	 * Retail MAC
	 * 
	 * @param data      the hex data
	 * @param key       double length key
	 * @param algorithm single or triple
	 * @param padding   the padding scheme
	 * @return the Hex retail MAC
	 */

	public static String macRetailDes(String data, String key, String algorithm, String padding) {
		return DesCipher.macWithAlgorithm(data, key, algorithm, padding);
	}

	/**
	 * converts a hex string to an ascii string
	 * 
	 * @param s the hex string
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String hexStringToAscii(String s) throws UnsupportedEncodingException {
		return HexCodec.hexToAsciiString(s);
	}

	public static void setDebug(boolean debug) {
		Functions.debug = debug;

	}

}
