package com.synevia.syneViaCore.Main;

import com.google.gson.Gson;
import com.synevia.syneViaCore.connection.ConnectionConfig;
import com.synevia.syneViaCore.connection.DataItem;
import com.synevia.syneViaCore.connection.DataItemMapType;
import com.synevia.syneViaCore.connection.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/**
 * Converts between a field map given as JSON (name to DataItem) and wire bytes, and moves those
 * bytes over framed TCP, file lines or a plain HTTP write. debug and the trace flags are copied
 * from Functions when the class is initialised, so later changes to those fields are not seen
 * through them. Lines that read Functions.transmissionTrace directly see its current value.
 */
public final class MessageTransport {
    private static boolean debug = Functions.debug;
    static boolean transmissionTrace = Functions.transmissionTrace;
    static boolean transmissionTraceCsv = Functions.transmissionTraceCsv;

    /**
     * Only the name is taken from connectionPayload; every other setting comes from the connection
     * registered under that name. On the TCP and file paths, singleDirection builds the bytes and
     * returns them without sending. Returns null when the type is not recognised.
     */
    public static byte[] transmit(String fieldDataItems, String connectionPayload, boolean singleDirection) {
        byte[] returnValue = null;
        Gson parser = new Gson();
        ConnectionConfig payloadConnection = parser.fromJson(connectionPayload, ConnectionConfig.class);
        ConnectionConfig requestedConnection = Functions.getConnection(payloadConnection.getName());

        // determine connection type
        if (requestedConnection.isTcpIp()) {
            returnValue = writeSocket(requestedConnection, fieldDataItems, singleDirection);
        } else if (requestedConnection.isFile()) {
            returnValue = writeToFile(requestedConnection, fieldDataItems, singleDirection);
        } else if (requestedConnection.isHttp()) {
            returnValue = writeHttp(requestedConnection, fieldDataItems);
        } else if (requestedConnection.isSql()) {
            returnValue = writeHttp(requestedConnection, fieldDataItems);
        } else {
            System.err.println("ERROR: Connection Type not recognized:" + requestedConnection.getType());
        }

        return returnValue;

    }

    /**
     * Writes the field JSON text as it is, plus a line separator, to the connection's socket, with
     * no packing and no length prefix. Returns null in every case; the write is the only effect.
     */
    private static byte[] writeHttp(ConnectionConfig handler, String fieldDataItems) {

        byte[] returnValue = null;


        try {
            //send message to host

            Socket clientSocket = handler.getSocket();
            if (clientSocket == null) {
                Log.logSystem(
                        "ERROR: Connection is not established. Connection type:" + handler.getMode() + "|" + handler.getHost());
                return returnValue;
            }

            PrintWriter msgSend = new PrintWriter(clientSocket.getOutputStream());
            msgSend.println(fieldDataItems);
            if (transmissionTrace) Log.logSystem("sending to HTTP:" + fieldDataItems);
            // The writer is flushed but not closed, since closing the PrintWriter closes the
            // socket's output stream.
            msgSend.flush();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return returnValue;

    }

    /**
     * Packs the fields, prefixes a length header and, unless singleDirection is set, writes the
     * frame to the socket and records it with the load runner. Returns the frame, or null when
     * there is no socket or an exception was caught.
     */
    private static byte[] writeSocket(ConnectionConfig handler, String fieldDataItems, boolean singleDirection) {

        byte[] byteRequest = null;
        OutputStream messageOutputOnSocket = null;

        try {
            if (!singleDirection) {

                //send message to host
                Socket clientSocket = handler.getSocket();
                if (clientSocket == null) {
                    Log.logSystem(
                            "ERROR: Connection is not established. Connection type:" + handler.getMode() + "|" + handler.getHost());
                    return null;
                }
                messageOutputOnSocket = clientSocket.getOutputStream();
            }
            byte[] buff = packMessage(fieldDataItems);

            int length = buff.length;
            byte[] totalMsg = null;
            // The global flag is tested first, so getFormat() is only consulted when it is off and
            // must then be non-null.
            if (Functions.asciiTcpHeader || handler.getFormat().equals("ascii")) {
                //ascii length header
                if (Functions.transmissionTrace) Log.logSystem("Reading header in Ascii mode");
                handler.getLimit();
                String hSize = String.valueOf(length);
                int lenHSize = hSize.length();
                String srvHeaderSize;
                // Left-pads the decimal length to four digits: 123 gives "0000123".substring(3) =
                // "0123". Payloads must stay under 10000 bytes for the length to fit in the four
                // header bytes.
                srvHeaderSize = "0000" + hSize; //4 bytes
                srvHeaderSize = srvHeaderSize.substring(lenHSize);
                byte[] headBuff = srvHeaderSize.getBytes();
                totalMsg = new byte[length + 4];
                System.arraycopy(headBuff, 0, totalMsg, 0, 4);
                System.arraycopy(buff, 0, totalMsg, 4, length);
            } else {
                //by default binary length header

                byte[] bLength = HexCodec.toShortBytes(length);
                // The binary header is always two bytes, so the frame is the payload length plus
                // 2.
                totalMsg = new byte[length + 2];
                System.arraycopy(bLength, 0, totalMsg, 0, 2);
                System.arraycopy(buff, 0, totalMsg, 2, length);

            }


            // In single-direction mode the socket is never touched and the frame is not given to
            // the load runner.
            if (singleDirection) {
                if (transmissionTrace) {
                    Log.logSystem("Return:" + handler.getName() + ":" + HexCodec.toHexStringOrEmpty(totalMsg));
                    SyneViaRun.flushConsole();
                }
                return totalMsg;
            }
            byteRequest = totalMsg;

            if (transmissionTrace) {
                Log.logSystem("Out:" + handler.getName() + ":" + HexCodec.toHexStringOrEmpty(totalMsg));
                SyneViaRun.flushConsole();
            }

            if (!singleDirection) messageOutputOnSocket.write(totalMsg);
            // Every frame actually written is also kept by LoadGenerator for runRawLoad.
            LoadGenerator.addMessage(totalMsg);


            return byteRequest;
        } catch (NumberFormatException e) {
            System.err.println("The port number in the configuration file for the connection " + handler.getName() +
                    " is invalid (not a number):" + handler.getHost());
        } catch (SocketException e) {
            Log.logSystem("ERROR: Unable to connect to IP/port!");
            if (transmissionTrace) e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteRequest;
    }

    /**
     * Sends one framed request and, when the connection is enabled, reads one reply from the same
     * socket and unpacks it with the same field map. Returns "{}" when there is no socket, when
     * the connection is not enabled, when the stream ends before the reply, or after a caught
     * error.
     */
    public static String exchange(String fieldDataItems, String connectionPayload) {
        String response = "{}";

        Gson parser = new Gson();
        ConnectionConfig payloadConnection = parser.fromJson(connectionPayload, ConnectionConfig.class);
        ConnectionConfig requestedConnection = Functions.getConnection(payloadConnection.getName());

        try {
            //send message to host

            Socket clientSocket = requestedConnection.getSocket();
            if (clientSocket == null) {
                Log.logSystem(
                        "ERROR: Connection is not established. Connection type:" + requestedConnection.getMode() + "|" + requestedConnection.getHost());
                return response;
            }
            OutputStream messageOutputOnSocket = clientSocket.getOutputStream();

            byte[] buff = packMessage(fieldDataItems);

            int length = buff.length;
            byte[] totalMsg = null;
            // Framing is the same as in writeSocket; the two blocks have to change together or the
            // two send paths will produce different frames.
            boolean ascii = Functions.asciiTcpHeader || requestedConnection.getFormat().equals("ascii");
            if (ascii) {
                //ascii length header
                if (Functions.transmissionTrace) Log.logSystem("Reading header in Ascii mode");
                requestedConnection.getLimit();
                String hSize = String.valueOf(length);
                int lenHSize = hSize.length();
                String srvHeaderSize;
                srvHeaderSize = "0000" + hSize; //4 bytes
                srvHeaderSize = srvHeaderSize.substring(lenHSize);
                byte[] headBuff = srvHeaderSize.getBytes();
                totalMsg = new byte[length + 4];
                System.arraycopy(headBuff, 0, totalMsg, 0, 4);
                System.arraycopy(buff, 0, totalMsg, 4, length);
            } else {
                //by default binary length header

                byte[] bLength = HexCodec.toShortBytes(length);
                totalMsg = new byte[length + 2];
                System.arraycopy(bLength, 0, totalMsg, 0, 2);
                System.arraycopy(buff, 0, totalMsg, 2, length);

            }

            if (transmissionTrace) {
                Log.logSystem("Out:" + requestedConnection.getName() + ":" + HexCodec.toHexStringOrEmpty(totalMsg));
                SyneViaRun.flushConsole();
            }

            messageOutputOnSocket.write(totalMsg);
            LoadGenerator.addMessage(totalMsg);


            //Wait for response
            if (requestedConnection.isEnabled()) {


                //assume socket to listen on is same as socket we connect

                DataInputStream clientInput = new DataInputStream(clientSocket.getInputStream());
                // The reply header is read in the format the request used, four ASCII digits or
                // a binary short in its first two bytes. Anything read into the buffer past the
                // length is not passed on, so the limit is expected to equal the header size.
                byte[] headBuff = new byte[requestedConnection.getLimit()];

                if (Functions.transmissionTrace)
                    Log.logSystem("<Reading on socket:" + clientSocket.getLocalPort());
                int bytesReadMsg = clientInput.read(headBuff);
                if (Functions.transmissionTrace)
                    Log.logSystem(
                            "<Listener received:" + HexCodec.toHexString(headBuff));
                if (Functions.transmissionTrace)
                    Log.logSystem("<Read length:" + HexCodec.readShort(headBuff, 0));

                if (bytesReadMsg == -1) {
                    Log.logSystem("<Socket reading nothing, disconnecting");
                    return response;
                }
                clientInput.readFully(headBuff, bytesReadMsg, headBuff.length - bytesReadMsg);

                int expectedLength = ascii ? Integer.parseInt(new String(headBuff, "ascii")) : HexCodec.readShort(headBuff, 0);
                byte[] mess = new byte[expectedLength];
                if (Functions.tcpTrace) {
                    Log.logSystem("<Begin read with TCP trace of bytes:" + expectedLength);
                    byte[] messTemp = new byte[1];
                    for (int i = 0; i < expectedLength; i++) {
                        bytesReadMsg = clientInput.read(messTemp, 0, 1);
                        if (bytesReadMsg == -1) {
                            Log.logSystem("<Socket reading -1, disconnecting");
                            return response;
                        }
                        Log.logSystem("<SRV:" + HexCodec.toHexString(messTemp));
                        // move to big buffer
                        System.arraycopy(messTemp, 0, mess, i, 1);
                    }
                    Log.logSystem("<End read with TCP trace");
                } else {
                    clientInput.readFully(mess, 0, expectedLength);
                }
                if (Functions.transmissionTrace)
                    Log.logSystem(
                            "<Listener received:" + HexCodec.toHexString(headBuff) + HexCodec.toHexString(mess));

                try {
                    response = MessageTransport.unpackMessage(fieldDataItems, mess);
                    return response;

                } catch (ArrayIndexOutOfBoundsException e) {
                    // Arrays.copyOfRange pads with zeros when a field runs past the end of mess,
                    // but throws this when a field starts beyond it.
                    Log.logSystem("<Listener ran out of data at the position above, buffer is:" + HexCodec.toHexStringOrEmpty(mess));
                }
                return response;

            }
            return response;
        } catch (NumberFormatException e) {
            System.err.println("The port number in the configuration file for the connection " + requestedConnection.getName() +
                    " is invalid (not a number):" + requestedConnection.getHost());
        } catch (SocketException e) {
            Log.logSystem("ERROR: Unable to connect to IP/port!");
            if (transmissionTrace) e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * File connections get no length header; the packed bytes are appended as one line. The packed
     * bytes are returned in both modes.
     */
    private static byte[] writeToFile(ConnectionConfig handler, String fieldDataItems, boolean singleDirection) {

        byte[] buff = packMessage(fieldDataItems);
        try {

            if (singleDirection) {
                if (transmissionTrace) {
                    Log.logSystem("Return:" + handler.getName() + ":" + HexCodec.toHexString(buff));
                    SyneViaRun.flushConsole();
                }
                return buff;
            }
            if (transmissionTrace) {
                Log.logSystem("Out:" + handler.getName() + ":" + HexCodec.toHexString(buff));
                SyneViaRun.flushConsole();
            }

            handler.appendLine(buff, true);


        } catch (NumberFormatException e) {
            System.err.println("The port number in the configuration file for the connection " + handler.getName() +
                    " is invalid (not a number):" + handler.getHost());
        }
        return buff;
    }


    /**
     * Packs a JSON map of DataItem entries into one byte message without an outer length header;
     * the transmit paths add that header. Returns an empty array when no entry is packed.
     */
    private static byte[] packMessage(String fields) {
        //get fields from the message input
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        Gson gson = new Gson();
        // Payload mimic the structure
        Type payloadType = (new DataItemMapType().getType());
        // Entries are packed in the map's iteration order, which therefore has to be the wire
        // order.
        Map<String, DataItem> payloadMap = gson.fromJson(fields, payloadType);

        String bits = null;

        //for a field in the message, try to match it from the input
        for (Map.Entry<String, DataItem> entry : payloadMap.entrySet()) {

            // parse
            DataItem item = entry.getValue();
            //has this field got subfields, then it should be processed before adding this to the broader message
            if (item.getSubFields() != null && !item.getSubFields().isEmpty()) {
                // Subfields are packed first through the same rules, bitmap gating included. ASCII
                // results are appended to the parent's tag, and binary results replace the tag
                // with their hex text. With any other encoding the tag is left alone and the
                // subfield bytes are not sent.
                String subFieldsJson = gson.toJson(item.getSubFields());

                //pack all the subfields first
                byte[] subFieldMsg = packMessage(subFieldsJson);
                //encode them as buffer
                if (item.getEncoding().equals("ascii")) {
                    try {
                        //add the ascii subfields to the field item
                        item.setTag(item.getTag() + new String(subFieldMsg, "ASCII"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (item.getEncoding().equals("binary")) {
                    //add the binary subfields to the field item
                    item.setTag(HexCodec.toHexStringOrEmpty(subFieldMsg));
                } else {
                    //cannot add them to field, we will loose data!
                    Log.logSystem("Unable to deal with data type:" + item.getEncoding());
                }
            }

            // Padding defaults to zeros because packFixed and packCustom call
            // getPadding().equals(...) on short values, which would throw on null.
            if (item.getPadding() == null) item.setPadding("zeros");
            // getLength() is the field's bit number here. Until a bitmap has been packed every
            // entry goes out, and numbers 65 and 129 always go out. Once a bitmap is known, a
            // number past the end of the bit string stops the loop and drops every later entry, so
            // entries must be ordered by number. An unset bit skips only that entry; for example,
            // with a 64-bit string, field 70 ends packing.
            if (bits == null || (item.getLength() == 65) || (item.getLength() == 129)) {
                //data has no bitmap or is a bitmap field or a secondary bitmap field, proceed
            } else {
                //check if this field is on
                if (item.getLength() > bits.length()) {
                    break;
                } else if (!Functions.isBitOn(bits, item.getLength())) {
                    continue;
                }

            }

            try {

                //apply field wrapper and add it to the rest of the message
                if (!item.getType().equals("ISO")) {
                    //apply tag before content we will not put binary data in the tag
                    String wrapper = "";
                    // The bytes packed so far are passed so that packCustom can read the first two
                    // bytes of the message.
                    byte[] buffFldPack = packItem(item, bos.toByteArray());
                    if (debug) {
                        Log.logSystem("DBG: packed:" + HexCodec.toHexStringOrEmpty(buffFldPack));
                    }
                    // Bytes above 0x7F become the replacement character when decoded as US-ASCII,
                    // so wrapped XML or JSON fields must encode to plain ASCII.
                    wrapper = new String(buffFldPack, StandardCharsets.US_ASCII);
                    if (debug) {
                        Log.logSystem("DBG:wrapping:" + item.getName() + " with format:" + item.getType() + " and val:" + wrapper);
                    }
                    byte[] buffField;

                    // The leading space is what unwrapItem and unpackXml look for to recognise an
                    // attribute.
                    if (item.getType().startsWith("XML_ATT")) {
                        buffField = (" " + item.getName() + "=\"" + wrapper + "\"").getBytes();
                    } else if (item.getType().startsWith("XML_TAG")) {
                        if (item.hasSubFields() && item.isXmlAttribute()) {
                            if (debug) {
                                Log.logSystem("DBG: has XML attributes!!!!!!!!!!!!!!!!!!!!!!!!");
                            }
                            //modifying the start and end tag with "><" adds a tag to split attributes from the rest of the message
                            //elements which were previously added as subfields (with attributes) will now just continue writing with the rest of the message
                            //with attributes only, there is no element to split at and the start tag is closed here
                            wrapper = wrapper.contains("<") ? wrapper.replaceFirst("<", "><") : wrapper + ">";
                            buffField = ("<" + item.getName() + wrapper + "</" + item.getName() + ">").getBytes();
                        } else {
                            buffField = ("<" + item.getName() + ">" + wrapper + "</" + item.getName() + ">").getBytes();
                        }
                    } else if (item.getType().startsWith("JSON")) {
                        buffField = ("\"" + item.getName() + "\":\"" + wrapper + "\"").getBytes();
                    } else {
                        // unsupported case
                        Log.logSystem("Wrapping item:" + item.getName() + " with an unsupported format:" + item.getType() + " . No WRAPPING done!");
                        buffField = buffFldPack;
                    }
                    if (debug) {
                        Log.logSystem("DBG: wrapped:" + HexCodec.toHexStringOrEmpty(buffField));
                    }
                    bos.write(buffField);

                } else {
                    bos.write(packItem(item, bos.toByteArray()));
                }

                //check content of the item to see if it is a bitmap, if it is, we may need to process the rest of the fields based on its contents
                if (item.getFormat().startsWith("bitmap")) {//should be equal but some formats are bitmap with sub format
                    // The bit string comes from the bitmap's tag text before encoding. A later
                    // bitmap's bits are appended, so field numbers continue past the first bitmap.
                    String bitmap = item.getTag();
                    if (transmissionTrace) Log.logSystem("bitmap found:" + bitmap);
                    if (bits == null) {
                        bits = Functions.getBits(bitmap);
                    } else {
                        bits = bits + Functions.getBits(bitmap);
                    }
                    if (transmissionTrace) Log.logSystem("bitmap bit String:" + bits);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }


        }
        return bos.toByteArray();
    }

    /**
     * Turns the tag text into wire bytes according to the encoding name. "binary" and "bcd" both
     * expect hex text in the tag. "hex" sends the hex text of the tag's ASCII bytes, which
     * unpackFixed and unpackLlvar allow for by doubling the length. Unrecognised encodings go out
     * as ASCII. CP1047 is an EBCDIC code page; without it in the JVM, null is returned.
     */
    private static byte[] encodeValue(DataItem item) {
        byte[] b = null;
        try {
            if (item.getEncoding().equals("ascii")) {        //we received ascii, do nothing and expect none
                b = item.getTag().getBytes("ASCII");
            } else if (item.getEncoding().equals("ebcdic")) {        //we received ebcdic
                b = item.getTag().getBytes("CP1047");
            } else if (item.getEncoding().equals("binary")) {        //we received binary, convert
                b = HexCodec.hexToBytes(item.getTag());
            } else if (item.getEncoding().equals("hex")) {        //we received hex (binary in ascii) convert
                b = HexCodec.toHexString(item.getTag().getBytes("ASCII")).getBytes("ASCII");
            } else if (item.getEncoding().equals("bcd")) {        //we received bcd
                b = HexCodec.hexToBytes(item.getTag());
            } else {
                b = item.getTag().getBytes("ASCII");
            }
        } catch (UnsupportedEncodingException e) {
            Log.logSystem("Unsuported Encoding for field:" + item.getName() + ":" + item.getEncoding());
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Chooses the packer by format prefix, so a format may carry a suffix such as "fixed 6" or
     * "llvar ascii". "lllvar" does not match "llvar" because the third character differs. Unknown
     * formats fall back to packVar, which sends the encoded value with no length.
     */
    static byte[] packItem(DataItem item, byte[] bMsgSoFar) {
        byte[] b = null;
        // encode value and then apply format to it
        if (item.getFormat().startsWith("fixed")) {//should be equal but some formats are fixed with sub format
            b = packFixed(item);
        } else if (item.getFormat().startsWith("custom")) {//should be equal but some formats are custom with sub format
            b = packCustom(item, bMsgSoFar);
        } else if (item.getFormat().startsWith("llvar")) {//should be equal but some formats are llvar with sub format
            b = packLlvar(item);
        } else if (item.getFormat().startsWith("lllvar")) {//should be equal but some formats are lllvar with sub format
            b = packLllvar(item);
        } else if (item.getFormat().startsWith("lnvar")) {//should be equal but some formats are lnvar with sub format
            b = packLnvar(item);
        } else if (item.getFormat().startsWith("var")) {//should be equal but some formats are var with sub format
            b = packVar(item);
        } else if (item.getFormat().startsWith("LKV")) {//should be equal but some formats are Length Key Value format
            b = packLkv(item);
        } else if (item.getFormat().startsWith("bitmap")) {//should be equal but some formats are bitmap with sub format
            b = encodeField(item);
        } else if (item.getFormat().startsWith("delimited")) {//should be equal but some formats are delimited with sub format
            b = packDelimited(item);
        } else {
            // unsupported case
            Log.logSystem("Packing item:" + item.getName() + " with an unsupported length type:" + item.getFormat() + " . No PACKING done!");
            b = packVar(item);
        }

        return b;
    }

    /**
     * Bitmaps are encoded as they stand, with no padding or length. Encodings other than the four
     * listed leave the result null.
     */
    private static byte[] encodeField(DataItem item) {
        byte[] b = null;
        try {
            if (item.getEncoding().equals("binary")) {        //we received binary, convert
                b = HexCodec.hexToBytes(item.getTag());
            } else if (item.getEncoding().equals("ascii")) {        //we received ascii, do nothing and expect none
                b = item.getTag().getBytes("ASCII");
            } else if (item.getEncoding().equals("hex")) {        //we received hex (binary in ascii) convert
                b = HexCodec.toHexString(item.getTag().getBytes("ASCII")).getBytes("ASCII");
            }else if (item.getEncoding().equals("ebcdic")) {        //we received ebcdic
                b = item.getTag().getBytes("CP1047");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (transmissionTrace) {
            Log.logSystem("Set:" + item.getName() + ":" + item.getEncoding() + ":" + item.getTag());
        }
        if (transmissionTrace) {
            Log.logSystem("Buffer added:" + HexCodec.toHexStringOrEmpty(b));
        }

        return b;
    }

    private static byte[] packCustom(DataItem item, byte[] bMsgSoFar) {

        String mti = HexCodec.toHexString(Arrays.copyOfRange(bMsgSoFar, 0, 2));
        if (transmissionTrace) Log.logSystem("MTI custom:" + mti);
        // no MTI format lists are configured here, so these splits throw
        String[] mtiFormat1 = ((String) null).split(",");
        String[] mtiFormat2 = ((String) null).split(",");
        int length = 0;
        String value = item.getTag();


        if (mti.substring(0, 2).equals(mtiFormat1[0].substring(0, 2))) {
            String formatToSet = mtiFormat1[1];
            length = Integer.parseInt(formatToSet.substring(formatToSet.indexOf(" ") + 1));
            String dataType = mtiFormat1[2];
            item.setLevel(length);
            item.setEncoding(dataType);
            item.setFormat(formatToSet);
            if (transmissionTrace) {
                Log.logSystem("DBG: format1 length type:" + item.getFormat() + " length:" + item.getLevel() + " datatype:" + item.getEncoding() + " val:" + item.getTag());
            }

        } else if (mti.substring(0, 2).equals(mtiFormat2[0].substring(0, 2))) {
            String formatToSet = mtiFormat2[1];
            length = Integer.parseInt(formatToSet.substring(formatToSet.indexOf(" ") + 1));
            String dataType = mtiFormat2[2];
            item.setLevel(length);
            item.setEncoding(dataType);
            item.setFormat(formatToSet);
            if (transmissionTrace) {
                Log.logSystem("DBG: format2 length type:" + item.getFormat() + " length:" + item.getLevel() + " datatype:" + item.getEncoding() + " val:" + item.getTag());
            }
        } else {
            Log.logSystem("ERROR: no format matched for:" + item.getName() + ". Default to second format");
            String formatToSet = mtiFormat2[1];
            length = Integer.parseInt(formatToSet.substring(formatToSet.indexOf(" ") + 1));
            String dataType = mtiFormat2[2];
            item.setLevel(length);
            item.setEncoding(dataType);
            item.setFormat(formatToSet);
            if (transmissionTrace) {
                Log.logSystem("DBG: format2 length type:" + item.getFormat() + " length:" + item.getLevel() + " datatype:" + item.getEncoding() + " val:" + item.getTag());
            }
        }

        // set the item encoded as original item may have been encoded in a different manner
        if (value.length() > length) {
            if (!item.getEncoding().equals("binary")) {
                Log.logSystem("The value in field \"" + item.getName() +
                        "\" is longer than the maximum length for this field:" + value +
                        ". Value was trimmed to:" + value.substring(0, length));
                value = value.substring(0, length);
            }
        } else if (value.length() < length) {
            //pad value
            while (value.length() < length) {
                if (item.getPadding().equals("spaces")) {
                    if (item.getAlign() != null) {
                        if (item.getAlign().equals("right")) {
                            value = " " + value;
                        } else {
                            value += " ";
                        }
                    } else {
                        value += " ";
                    }
                } else if (item.getPadding().equals("zeros")) {
                    if (item.getAlign() != null) {
                        if (item.getAlign().equals("right")) {
                            value = "0" + value;
                        } else {
                            value += "0";
                        }
                    } else {
                        value = "0" + value;
                    }
                }

            }//looping value length

        }
        if (transmissionTrace) {
            Log.logSystem("Set:" + item.getName() + ":" + item.getEncoding() + ":" + value);
        }
        item.setTag(value);
        byte[] b = encodeValue(item);
        if (transmissionTrace) {
            Log.logSystem("Buffer added:" + HexCodec.toHexString(b));
        }

        return b;
    }

    /**
     * Format "fixed N" takes N from after the first space. Longer values are cut to N, except
     * binary, which goes out untrimmed. With zeros, "42" in "fixed 6" becomes "000042", or
     * "420000" when an align other than right is set. With spaces it becomes "42    ", or "    42"
     * when align is right. Padding must be "spaces" or "zeros", or the loop makes no progress. The
     * padded value is written back into the item's tag.
     */
    private static byte[] packFixed(DataItem item) {
        byte[] b;

        String formatToSet = item.getFormat();
        int length = Integer.parseInt(formatToSet.substring(formatToSet.indexOf(" ") + 1));
        String value = item.getTag();

        // set the item encoded as original item may have been encoded in a different manner
        if (value.length() > length) {
            if (!item.getEncoding().equals("binary")) {
                Log.logSystem("The value in field \"" + item.getName() +
                        "\" is longer than the maximum length for this field:" + value +
                        ". Value was trimmed to:" + value.substring(0, length));
                value = value.substring(0, length);
            }
        } else if (value.length() < length) {
            //pad value
            while (value.length() < length) {
                if (item.getPadding().equals("spaces")) {
                    if (item.getAlign() != null) {
                        if (item.getAlign().equals("right")) {
                            value = " " + value;
                        } else {
                            value += " ";
                        }
                    } else {
                        value += " ";
                    }
                } else if (item.getPadding().equals("zeros")) {
                    if (item.getAlign() != null) {
                        if (item.getAlign().equals("right")) {
                            value = "0" + value;
                        } else {
                            value += "0";
                        }
                    } else {
                        value = "0" + value;
                    }
                }

            }//looping value length

        }
        if (transmissionTrace) {
            Log.logSystem("Set:" + item.getName() + ":" + item.getEncoding() + ":" + value);
        }
        item.setTag(value);
        b = encodeValue(item);
        if (transmissionTrace) {
            Log.logSystem("Buffer added:" + HexCodec.toHexString(b));
        }

        return b;
    }

    /**
     * One digit giving the size of the length, then the length, then the value: "HELLO" becomes
     * "15HELLO", and a 12-character tag becomes "212" followed by the tag. The encoding setting is
     * not used; the platform charset is.
     */
    private static byte[] packLkv(DataItem item) {
        String lenValue = String.valueOf(item.getTag().length());
        byte[] b = (lenValue.length() + lenValue + item.getTag()).getBytes();
        if (transmissionTrace) {
            Log.logSystem("Set:" + item.getName() + ":" + item.getEncoding() + ":" + item.getTag());
        }
        if (transmissionTrace) {
            Log.logSystem("Buffer added:" + HexCodec.toHexString(b));
        }
        return b;
    }

    private static boolean isEven(double n) {
        return n % 2 == 0;
    }

    /**
     * Two-digit length prefix whose encoding comes from the format suffix, e.g. "llvar ascii". A
     * binary item's tag is hex text, so its length counts bytes, half the characters.
     */
    private static byte[] packLlvar(DataItem item) {
        byte[] b = null;
        String formatToSet = item.getFormat();
        formatToSet = formatToSet.substring(formatToSet.indexOf(" ") + 1);
        String value = item.getTag();
        int lenVal = value.length();
        //special case for binary
        if (item.getEncoding().equals("binary")) {
            lenVal = lenVal / 2;
        }
        if (formatToSet.startsWith("bcd")) {
            byte[] bLengthToBcd = Functions.DecToBCDArray(lenVal);
            bLengthToBcd = fitToLength(bLengthToBcd, 1); //llvar
            byte[] bField = encodeValue(item);
            byte[] buffer = new byte[1 + bField.length];
            System.arraycopy(bLengthToBcd, 0, buffer, 0, bLengthToBcd.length);
            System.arraycopy(bField, 0, buffer, 1, bField.length);
            b = buffer;
        } else if (formatToSet.startsWith("hex")) {
            if (debug) System.out.println("DBG: Len data:" + lenVal);
            String lenhex = Functions.integerToHex(String.valueOf(lenVal));
            if (debug) System.out.println("DBG: Len hex:" + lenhex);
            byte[] bLengthToHex = HexCodec.hexToBytes(String.valueOf(lenhex));
            bLengthToHex = fitToLength(bLengthToHex, 1); //llvar
            if (debug) System.out.println("DBG: ByteLen :" + HexCodec.toHexStringOrEmpty(bLengthToHex));
            byte[] bField = encodeValue(item);
            byte[] buffer = new byte[1 + bField.length];
            System.arraycopy(bLengthToHex, 0, buffer, 0, bLengthToHex.length);
            System.arraycopy(bField, 0, buffer, 1, bField.length);
            b = buffer;
        } else if (formatToSet.startsWith("binary")) {
            if (debug) System.out.println("DBG: Len data:" + lenVal);
            // The decimal digits of the length are written as hex digits, so 25 goes out as the
            // byte 0x25. unpackLlvar reverses this by parsing that byte's hex text as decimal.
            byte[] bLengthToBinary = HexCodec.hexToBytes(String.valueOf(lenVal));
            bLengthToBinary = fitToLength(bLengthToBinary, 1); //llvar
            if (debug) System.out.println("DBG: ByteLen :" + HexCodec.toHexStringOrEmpty(bLengthToBinary));
            byte[] bField = encodeValue(item);
            byte[] buffer = new byte[1 + bField.length];
            System.arraycopy(bLengthToBinary, 0, buffer, 0, bLengthToBinary.length);
            System.arraycopy(bField, 0, buffer, 1, bField.length);
            b = buffer;
        } else if (formatToSet.startsWith("ascii")) {

            int maxSize = 99;
            if (item.getTag().length() > maxSize) {
                item.setTag(item.getTag().substring(0, maxSize));
                lenVal = item.getEncoding().equals("binary") ? maxSize / 2 : maxSize;
            }
            String hSize = String.valueOf(lenVal);
            int lenHSize = hSize.length();
            // Example: length 7 gives "007".substring(1) = "07".
            hSize = "00" + hSize; //2 bytes
            hSize = hSize.substring(lenHSize);
            byte[] bLengthToString = new byte[2];
            try {
                bLengthToString = hSize.getBytes("ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte[] bField = encodeValue(item);
            byte[] buffer = new byte[2 + bField.length];


            System.arraycopy(bLengthToString, 0, buffer, 0, bLengthToString.length);
            System.arraycopy(bField, 0, buffer, 2, bField.length);
            b = buffer;
        } else if (formatToSet.startsWith("ebcdic")) {

            int maxSize = 99;
            if (item.getTag().length() > maxSize) {
                item.setTag(item.getTag().substring(0, maxSize));
                lenVal = item.getEncoding().equals("binary") ? maxSize / 2 : maxSize;
            }

            // The length is the byte count, as in the ascii branch (a binary tag counts half).
            String hSize = String.valueOf(lenVal);
            int lenHSize = hSize.length();
            hSize = "00" + hSize; //2 bytes
            hSize = hSize.substring(lenHSize);
            byte[] bLengthToString = new byte[2];
            try {
                bLengthToString = hSize.getBytes("CP1047");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte[] bField = encodeValue(item);
            byte[] buffer = new byte[2 + bField.length];


            System.arraycopy(bLengthToString, 0, buffer, 0, bLengthToString.length);
            System.arraycopy(bField, 0, buffer, 2, bField.length);
            b = buffer;
        } else {
            // unsupported case
            Log.logSystem("Unable to deal with length type encoding:" + formatToSet);
        }
        if (transmissionTrace) {
            Log.logSystem("Set:" + item.getName() + ":" + item.getEncoding() + ":" + value);
        }
        if (transmissionTrace) {
            Log.logSystem("Buffer added:" + HexCodec.toHexString(b));
        }

        return b;
    }

    /**
     * Three-digit length prefix; the suffix selects ASCII, EBCDIC or two BCD bytes.
     */
    private static byte[] packLllvar(DataItem item) {
        byte[] b = null;
        String formatToSet = item.getFormat();
        formatToSet = formatToSet.substring(formatToSet.indexOf(" ") + 1);
        String value = item.getTag();
        int lenVal = value.length();

        int maxSize = 999;
        if (item.getTag().length() > maxSize) {
            item.setTag(item.getTag().substring(0, maxSize));
        }
        //special case for binary
        lenVal = item.getTag().length();
        if (item.getEncoding().equals("binary")) {
            lenVal = lenVal / 2;
        }
        if (formatToSet.startsWith("bcd")) {
            byte[] bLengthToBcd = Functions.DecToBCDArray(lenVal);
            bLengthToBcd = fitToLength(bLengthToBcd, 2); //lllvar
            byte[] bField = encodeValue(item);
            byte[] buffer = new byte[2 + bField.length];
            System.arraycopy(bLengthToBcd, 0, buffer, 0, bLengthToBcd.length);
            System.arraycopy(bField, 0, buffer, 2, bField.length);
            b = buffer;
        } else if (formatToSet.startsWith("ascii")) {

            String hSize = String.valueOf(lenVal);
            int lenHSize = hSize.length();
            // Example: length 45 gives "00045".substring(2) = "045".
            hSize = "000" + hSize; //3 bytes
            hSize = hSize.substring(lenHSize);
            byte[] bLengthToString = new byte[3];
            try {
                bLengthToString = hSize.getBytes("ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte[] bField = encodeValue(item);
            byte[] buffer = new byte[3 + bField.length];


            System.arraycopy(bLengthToString, 0, buffer, 0, bLengthToString.length);
            System.arraycopy(bField, 0, buffer, 3, bField.length);
            b = buffer;
        } else if (formatToSet.startsWith("ebcdic")) {


            maxSize = 999;
            if (item.getTag().length() > maxSize) {
                item.setTag(item.getTag().substring(0, maxSize));
            }

            lenVal = item.getTag().length();
            if (item.getEncoding().equals("binary")) {
                lenVal = lenVal / 2;
            }
            String hSize = String.valueOf(lenVal);
            int lenHSize = hSize.length();
            hSize = "000" + hSize; //3 bytes
            hSize = hSize.substring(lenHSize);
            byte[] bLengthToString = new byte[3];
            try {
                bLengthToString = hSize.getBytes("CP1047");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte[] bField = encodeValue(item);
            byte[] buffer = new byte[3 + bField.length];


            System.arraycopy(bLengthToString, 0, buffer, 0, bLengthToString.length);
            System.arraycopy(bField, 0, buffer, 3, bField.length);
            b = buffer;
        } else {
            // unsupported case
            Log.logSystem("unable to deal with length type encoding:" + formatToSet);
        }
        if (transmissionTrace) {
            Log.logSystem("Set:" + item.getName() + ":" + item.getEncoding() + ":" + value);
        }

        if (transmissionTrace) {
            Log.logSystem("Buffer added:" + HexCodec.toHexString(b));
        }

        return b;
    }

    /**
     * "lnvar4 ascii" gives four ASCII length digits and a maximum of 9999 characters. The tag is
     * cut to that maximum before its length is taken, and the prefix is always ASCII. If the
     * digits do not parse, mfs stays 0, the maximum becomes 0 and the tag is cut to empty. The
     * format needs a space after the digits; the colon of the field editor's "lnvar:4 ascii" is
     * dropped.
     */
    private static byte[] packLnvar(DataItem item) {
        byte[] b = null;
        String formatToSet = item.getFormat();
        // number of length digits, e.g. "lnvar:4 ..." as the field editor writes it, or "lnvar4 ..."
        String formatNum = formatToSet.substring(5, formatToSet.indexOf(" ")).replace(":", "");
        int mfs = 0;
        try {
            mfs = Integer.parseInt(formatNum);
        } catch (NumberFormatException e) {
            Log.logSystem("ERROR: Length of LNVAR field could not be read(not number):" + formatToSet);
        }
        int maxSize = (int) (Math.pow(10, mfs) - 1);

        if (item.getTag().length() > maxSize) {
            item.setTag(item.getTag().substring(0, maxSize));
        }

        //special case for binary
        int lenVal = item.getTag().length();
        if (item.getEncoding().equals("binary")) {
            lenVal = lenVal / 2;
        }
        // With mfs 4 and a 37-character tag: "10000" gives "0000", appending gives "000037", and
        // dropping two characters leaves "0037".
        String hSize = String.valueOf(maxSize + 1);
        String tempLen = hSize.substring(1);
        tempLen = tempLen + lenVal;
        tempLen = tempLen.substring(String.valueOf(lenVal).length());

        byte[] bLength = new byte[mfs];
        try {
            bLength = tempLen.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] bField = encodeValue(item);
        byte[] buffer = new byte[mfs + bField.length];


        System.arraycopy(bLength, 0, buffer, 0, bLength.length);
        System.arraycopy(bField, 0, buffer, mfs, bField.length);
        b = buffer;


        if (transmissionTrace) {
            Log.logSystem("Set:" + item.getName() + ":" + item.getEncoding() + ":" + item.getTag());
        }

        if (transmissionTrace) {
            Log.logSystem("Buffer added:" + HexCodec.toHexString(b));
        }

        return b;
    }

    /**
     * The delimiter is everything after the first space in "delimited X" and is appended after the
     * value. An empty tag with flag "false" is sent with no delimiter; getFlag() is read only when
     * the tag is empty.
     */
    private static byte[] packDelimited(DataItem item) {
        String formatToSet = item.getFormat();
        String delimiter = formatToSet.substring(formatToSet.indexOf(" ") + 1);

        if (transmissionTraceCsv) Log.logSystem("Set:" + item.getName() + ":" + item.getEncoding() + ":" + item.getTag());
        byte[] bField = encodeValue(item);
        if ((item.getTag().equals("")) && (item.getFlag().equals("false"))) {
            //do not add text field when empty
            return bField;
        }
        byte[] buffer = new byte[bField.length + delimiter.length()];
        System.arraycopy(bField, 0, buffer, 0, bField.length);
        System.arraycopy(delimiter.getBytes(), 0, buffer, bField.length, delimiter.getBytes().length);

        // A backtick marks the last field: it is appended and removed again so nothing follows the
        // value, and unpackDelimited then takes the rest of the record for it.
        if (delimiter.equals("`")) { //remove the delimiter character
            byte[] newBuffer = new byte[buffer.length - 1];
            System.arraycopy(buffer, 0, newBuffer, 0, newBuffer.length);
            buffer = newBuffer;
            if (transmissionTrace) {
                Log.logSystem("Buffer added:" + HexCodec.toHexString(buffer));
            }
        }

        if (transmissionTraceCsv) Log.logSystem("Buffer added:" + HexCodec.toHexString(buffer));
        return buffer;
    }

    /**
     * Sends only the encoded value, with no length and no padding.
     */
    private static byte[] packVar(DataItem item) {
        byte[] b;
        String value = item.getTag();
        if (transmissionTrace) {
            Log.logSystem("Set:" + item.getName() + ":" + item.getEncoding() + ":" + value);
        }

        b = encodeValue(item);
        if (transmissionTrace) {
            Log.logSystem("Buffer added:" + HexCodec.toHexString(b));
        }

        return b;
    }


    /**
     * File connections yield one line per call and null once nextLine() returns null. The error
     * cases return plain text starting with "ERROR:", not JSON, so callers must check before
     * parsing.
     */
    public static String receive(String msgLookup, String connectionPayload, boolean singleDirection) {
        String response = null;

        Gson parser = new Gson();

        ConnectionConfig payloadConnection = parser.fromJson(connectionPayload, ConnectionConfig.class);
        ConnectionConfig requestedConnection = Functions.getConnection(payloadConnection.getName());

        if (requestedConnection == null) {
            return "ERROR: connection not loaded properly:" + payloadConnection.getName();
        }

        if (requestedConnection.isTcpIp()) {
            response = receiveFromSocket(msgLookup, requestedConnection);
        } else if (requestedConnection.isFile()) {
            byte[] inputBuffer = requestedConnection.nextLine();
            if (inputBuffer != null) {
                if (transmissionTrace && transmissionTraceCsv) {
                    Log.logSystem(requestedConnection.getName() + " line:" + new String(inputBuffer));
                }
                response = MessageTransport.unpackMessage(msgLookup, inputBuffer);
            }
        } else {
            return "ERROR: Connection type not identified for:" + requestedConnection.getName();
        }

        return response;

    }

    /**
     * Reads one reply framed with a two-byte binary length, or four ASCII digits in ASCII header
     * mode, and unpacks it. Returns null when there is no socket, when the stream ends before the
     * header, or on an IOException (also when it ends inside the frame).
     */
    private static String receiveFromSocket(String fieldDataItems, ConnectionConfig handler) {
        String response = null;

        Gson gson = new Gson();
        // Payload mimic the structure
        Type lookupType = (new DataItemMapType().getType());
        // The parsed map is discarded; the call only makes malformed field JSON fail before
        // anything is read from the socket.
        gson.fromJson(fieldDataItems, lookupType);

        Socket clientSocket = handler.getSocket();

        try {
            if (clientSocket == null) {
                Log.logSystem(
                        "ERROR: Connection is not established. Connection type:" + handler.getMode() + "|" + handler.getHost());
                return response;
            }

            boolean ascii = Functions.asciiTcpHeader || handler.getFormat().equals("ascii");
            byte[] headBuff = new byte[ascii ? 4 : 2];
            DataInputStream bin = new DataInputStream(clientSocket.getInputStream());

            int bytesReadMsg = bin.read(headBuff, 0, headBuff.length);

            if (bytesReadMsg == -1) {
                return null;
            }
            bin.readFully(headBuff, bytesReadMsg, headBuff.length - bytesReadMsg);

            int s = ascii ? Integer.parseInt(new String(headBuff, "ascii")) : HexCodec.readShort(headBuff, 0);
            byte[] buff = new byte[s];

            bin.readFully(buff, 0, s);
            if (Functions.transmissionTrace)
                Log.logSystem("Server listener received:" + HexCodec.toHexString(headBuff) + HexCodec.toHexString(buff));
            response = MessageTransport.unpackMessage(fieldDataItems, buff);
        } catch (IOException e) {
            Log.logSystem("Error receiving data from socket");
            return response;
        }
        return response;
    }

    /**
     * Reverses packMessage by walking the field map in order and reading each field from pos.
     * Returns the whole map as JSON with tags filled in. Non-ISO items are read from msg decoded
     * with the platform charset, ISO items from the raw bytes.
     */
    public static String unpackMessage(String fields, byte[] msg) {

        boolean csv = false;
        // This flag only suppresses per-item trace lines.
        if (fields.contains("delimited ,")) csv = true;
        String buffString = new String(msg);

        if (transmissionTrace && transmissionTraceCsv) Log.logSystem("Parsing message format:" + fields);

        Gson gson = new Gson();
        // Payload mimic the structure
        Type lookupType = (new DataItemMapType().getType());
        Map<String, DataItem> lookupTable = gson.fromJson(fields, lookupType);
        int pos = 0;
        String bits = "";
        DataItem item;

        for (Map.Entry<String, DataItem> entry : lookupTable.entrySet()) {
            item = entry.getValue();
            // Inside this loop getLength() is the field's bit number, not a byte count. Numbers 0,
            // 1 or below always unpack, and any larger number is checked against the bit string of
            // the last bitmap read. Since bits starts empty, a field numbered 2 or more placed
            // ahead of the bitmap ends the loop, so fields before the bitmap must carry 0 or 1.
            try {

                if (transmissionTrace && !csv) {
                    Log.logSystem("Unpacking Item:" + item.getName() + ",pos:" + pos);

                }
                //we shall not unpack any fields that are off in the bitmap
                if (item.getLength() <= 0 || item.getLength() == 1) {
                    //data has no bitmap or is a bitmap field, proceed
                } else {

                    //check if this field is on
                    if (item.getLength() > bits.length()) {
                        break;
                    } else if (!Functions.isBitOn(bits, item.getLength())) {
                        continue;
                    }

                }

                //unwrap messages
                if (!item.getType().equals("ISO")) {
                    item = unwrapItem(buffString, pos, item);
                } else {
                    item = unpackItem(msg, pos, item);
                }
                // pos advances by the level each unpacker stores as bytes consumed, e.g. 2 prefix
                // digits plus 7 data bytes gives 9 for an llvar. unwrapItem never sets a level, so
                // for non-ISO items pos moves by whatever level the field map already held.
                pos += item.getLevel();

                //check content of the item to see if it is a bitmap, if it is, we may need to process the rest of the fields based on its contents
                if (item.getFormat().startsWith("bitmap")) {//should be equal but some formats are bitmap with sub format
                    // The bit string is replaced here, not appended as in packMessage.
                    // unpackBitmap already reads a secondary bitmap into the same tag, so one
                    // string covers both.
                    bits = Functions.getBits(item.getTag());
                    if (transmissionTrace) Log.logSystem("Bitmap bit String:" + bits);
                } // end if
                entry.setValue(item);//update master copy

                if (transmissionTrace && !csv)
                    Log.logSystem("Item set to:" + item.getTag());
            } catch (NumberFormatException e) {
                // When the failure comes from unpacking, pos is not advanced, so the next field is
                // read from where this one started.
                if (transmissionTrace) {
                    e.printStackTrace();
                } else {
                    Log.logSystem("Vendor Support: please enable traces and send the logs to support@vendor.example Thank you!");
                }
                Log.logSystem("Could not read length of field:" + item.getName() + " at position:" + pos);
            }
        }

        // Fields skipped by the bitmap stay in the output with whatever tag the input JSON gave
        // them.
        return gson.toJson(lookupTable);
    }

    /**
     * Copies the last `length` bytes of original, keeping the low-order end: [0x01, 0x23] to
     * length 1 gives [0x23]; a shorter original is filled with leading zero bytes.
     */
    private static byte[] fitToLength(byte[] original, int length) {
        byte[] destinationBuffer = new byte[length];
        int sourcePos = 0;
        int destPos = 0;
        if (original.length < length) {
            destPos = length - original.length;
        }
        if (original.length > length) {
            sourcePos = original.length - length;
        }
        System.arraycopy(original, sourcePos, destinationBuffer, destPos, length - destPos);
        return destinationBuffer;
    }

    /**
     * Reads one XML attribute or element and stores its value in the item's tag. Attributes must
     * have the form packMessage writes: a space, the name, '=' and a quoted value ending at the
     * next quote. Attributes do not move the position. Parse failures are logged and the item is
     * returned as it stood.
     */
    private static DataItem unwrapItem(String buffString, int pos, DataItem item) {
        //isolate current field
        try {
            String currentField = buffString.substring(pos);
            if (transmissionTrace) Log.logSystem("Unwrapping Item:" + item.getName() + ",pos:" + pos);
            if (item.getType().equals("XML_ATT")) {
                if (currentField.charAt(0) == ' ') {
                    //check to ensure we are on the right tag
                    String t = currentField.substring(1, currentField.indexOf('='));
                    if (!item.getName().equals(t)) {
                        Log.logSystem("Warn: XML decode encountered attribute:" + t + " but expecting attribute:" + item.getName() + " at this position:" + currentField);
                    }
                    //trim start tag
                    int nextTagPos = currentField.indexOf("\"");
                    currentField = currentField.substring(nextTagPos + 1);

                    Log.logSystem("msg here:" + currentField);
                    String v = currentField.substring(0, currentField.indexOf("\""));
                    Log.logSystem("vhere:" + v);
                    item.setTag(v);
                    //for attributes we do not move position (attributes are not counted in the byte count)
                } else {
                    Log.logSystem("XML parse error: Expecting attribute space at position:" + pos + " of message:" + buffString);
                }

            } else if (item.getType().equals("XML_TAG")) {
                currentField = currentField.trim();// remove space between nodes
                String v = "";
                //assume currently correct tag is first
                if (currentField.charAt(0) == '<') {
                    //check to ensure we are on the right tag
                    String t = "";
                    if (item.hasSubFields() && item.isXmlAttribute()) {
                        t = currentField.substring(1, currentField.indexOf(' '));
                        //currentField is at this location '<ADN yyyy="xxxx">'
                        //apply the attributes first, the rest of the message is handled after
                        String attributes = currentField.substring(currentField.indexOf(' ') + 1, currentField.indexOf('>'));
                        Log.logSystem("ATT msg:" + attributes);
                        // The space is restored so each attribute starts with the space the
                        // XML_ATT branch checks for.
                        attributes = " " + attributes;
                        unwrapXmlSubfields(attributes, item);


                    } else {
                        t = currentField.substring(1, currentField.indexOf('>'));
                    }
                    if (debug) Log.logSystem("DBG: tag read:" + t);
                    if (!item.getName().equals(t)) {
                        Log.logSystem("Warn: XML decode encountered tag:" + t + " but expecting tag:" + item.getName() + " at this position:" + currentField);
                    }
                    //trim start tag
                    int nextTagPos = currentField.indexOf(">");
                    currentField = currentField.substring(nextTagPos + 1);

                    // The value runs to the first closing tag with this name, so an inner element
                    // of the same name cuts it short.
                    if (debug) Log.logSystem("DBG here:" + currentField);
                    //trim end tag
                    v = currentField.substring(0, currentField.indexOf("</" + t + ">"));
                    if (debug) Log.logSystem("DBG: value:" + v);

                    //currentField contains the tag corresponding to item

                    if (item.hasSubFields()) {
                        unwrapXmlSubfields(v, item);
                    } else {
                        item.setTag(v);
                    }

                } else {
                    Log.logSystem("XML parse error: Expecting XML start tag at position:" + pos + " of message:" + buffString);
                }


            } else if (item.getType().equals("JSON")) {
                //for now not supported
                if (currentField.charAt(0) != ' ') {
                    Log.logSystem("XML parse error: Expecting tag space at position:" + pos + " of message:" + buffString);
                }
            }
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.logSystem("Error while parsing at position:" + pos + ":" + buffString);
        }
        return item;
    }

    /**
     * Cuts v into one slice per subfield, from the current offset through that subfield's closing
     * tag (for an attribute, the quote closing its value), and unwraps each slice from offset 0.
     * Subfields must appear in map order: "<A>1</A><B>2</B>" gives "<A>1</A>", then "<B>2</B>" at
     * offset 8. A subfield of the other kind (an element in the attribute text of a start tag, an
     * attribute in the body) is passed over. Values are set on the subfield objects themselves.
     */
    private static void unwrapXmlSubfields(String v, DataItem item) {
        int i = 0;  //keep track of changing position when subfields exist
        for (Map.Entry<String, DataItem> subFieldEntry : item.getSubFields().entrySet()) {
            DataItem tmpItem = subFieldEntry.getValue();
            //trim at end: an element at its closing tag, an attribute (no closing tag) at the quote closing its value
            String end = "</" + tmpItem.getName() + ">";
            int endPos = v.indexOf(end, i);
            if (tmpItem.getType().startsWith("XML_ATT")) {
                end = "\"";
                endPos = v.startsWith(" " + tmpItem.getName() + "=\"", i) ? v.indexOf(end, v.indexOf(end, i) + 1) : -1;
            }
            //attributes are read from the start tag and elements from its body, so the other kind is not in v
            if (endPos < 0) continue;
            String t = v.substring(i, endPos + end.length());
            tmpItem = unwrapItem(t, 0, tmpItem);

            i += t.length();
        }
    }

    /**
     * Chooses the unpacker by format prefix. An unknown format leaves the item and its level
     * untouched, so pos moves by the configured level.
     */
    private static DataItem unpackItem(byte[] msg, int pos, DataItem item) {
        if (item.getFormat().startsWith("fixed")) {//should be equal but some formats are fixed with sub format
            item = unpackFixed(msg, pos, item);
        } else if (item.getFormat().startsWith("custom")) {//should be equal but some formats are custom with sub format
            item = unpackMtiFormat(msg, pos, item);
        } else if (item.getFormat().startsWith("llvar")) {//should be equal but some formats are llvar with sub format
            item = unpackLlvar(msg, pos, item);
        } else if (item.getFormat().startsWith("lllvar")) {//should be equal but some formats are lllvar with sub format
            item = unpackLllvar(msg, pos, item);
        } else if (item.getFormat().startsWith("lnvar")) {//should be equal but some formats are lnvar with sub format
            item = unpackLnvar(msg, pos, item);
        } else if (item.getFormat().startsWith("delimited")) {//should be equal but some formats are delimited with sub format
            item = unpackDelimited(msg, pos, item);
        } else if (item.getFormat().startsWith("bitmap")) {//should be equal but some formats are bitmap with sub format
            item = unpackBitmap(msg, pos, item);
        } else if (item.getFormat().startsWith("tlv")) {//should be equal but some formats are tlv with sub format
            item = unpackTlv(msg, pos, item);
        } else if (item.getFormat().startsWith("XML")) {//should be equal but some formats are XML with sub format
            item = unpackXml(msg, pos, item);
        } else if (item.getFormat().startsWith("var")) {//should be equal but some formats are var with sub format
            item = unpackVar(msg, pos, item);
        } else if (item.getFormat().startsWith("LKV")) { //should be equal but some formats are LKV with sub format
            item = unpackLkv(msg, pos, item);
        } else {
            Log.logSystem("ERROR: Length Type cannot be parsed:" + item.getFormat());

        }
        return item;
    }

    private static DataItem unpackVar(byte[] msg, int pos, DataItem item) {
        if (!item.hasSubFields()) {
            Log.logSystem("ERROR: Variable length field (var) has no subfields to parse:" + item.getName());
        }
        DataItem tmpItem;
        String bits = "";
        int startPos = pos;

        //for a field in the message
        for (Map.Entry<String, DataItem> subFieldEntry : item.getSubFields().entrySet()) {
            tmpItem = subFieldEntry.getValue();

            if (transmissionTrace) {
                Log.logSystem("Unpacking Item:" + tmpItem.getName() + ",pos:" + pos);

            }
            //we shall not unpack any fields that are off in the bitmap
            if (tmpItem.getLength() <= 0 || tmpItem.getLength() == 1) {
                //data has no bitmap or is a bitmap field, proceed
            } else {

                //check if this field is on
                if (tmpItem.getLength() > bits.length()) {
                    break;
                } else if (!Functions.isBitOn(bits, tmpItem.getLength())) {
                    continue;
                }

            }

            tmpItem = unpackItem(msg, pos, tmpItem);
            pos = pos + tmpItem.getLevel();

            //check content of the item to see if it is a bitmap, if it is, we may need to process the rest of the fields based on its contents
            if (tmpItem.getFormat().startsWith("bitmap")) {//should be equal but some formats are bitmap with sub format
                bits = Functions.getBits(tmpItem.getTag());
                if (transmissionTrace) Log.logSystem("Bitmap bit String:" + bits);
            } // end if
            subFieldEntry.setValue(tmpItem);//update master copy

            if (transmissionTrace) Log.logSystem("Item set to:" + tmpItem.getTag());
        }
        item.setLevel(pos - startPos);

        return item;
    }

    /**
     * "bitmap" with no number falls back to 8 bytes, because the text after the missing space is
     * the whole word and does not parse. ASCII reads twice the byte count as text, 16 characters
     * for 8. Binary reads the bytes and stores them as hex text, and hex reads four times the
     * count and decodes it. Only "bitmap" and "bitmap auto" check bit 1; "bitmap 8" never does.
     * The level is the number of message bytes read.
     */
    private static DataItem unpackBitmap(byte[] msg, int pos, DataItem item) {

        try {
            if (debug) Log.logSystem("buff:" + HexCodec.toHexStringOrEmpty(msg));
            String formatMatch = item.getFormat();
            String formatToSet = item.getFormat();
            formatToSet = formatToSet.substring(formatToSet.indexOf(" ") + 1);
            int i = 8;
            try {
                i = Integer.parseInt(formatToSet);
            } catch (NumberFormatException e) {
            }
            if (debug) Log.logSystem("bmp read len:" + i);
            if (item.getEncoding().equals("ascii")) {
                i = i << 1;     //ascii is coming convert
                if (debug) Log.logSystem("read len ascii:" + i);
                //read limited
                byte[] destinationBuffer = Arrays.copyOfRange(msg, pos, pos + i);

                item.setTag(new String(destinationBuffer, "ASCII"));
            } else if (item.getEncoding().equals("binary")) {       //we received binary
                if (debug)
                    Log.logSystem("bmp read len binary:" + i + "from pos:" + pos + " to pos:" + pos + i + " of:" + Functions.byteArrayToHexString(msg));
                item.setTag(HexCodec.toHexString(Arrays.copyOfRange(msg, pos, pos + i)));
            } else if (item.getEncoding().equals("hex")) {        //we received ascii web coded binary
                i = (i << 1) << 1;        //times 4 as the binary bitmap arrives as hex text
                if (debug) Log.logSystem("bmp read len hex:" + i);
                byte[] destinationBuffer = Arrays.copyOfRange(msg, pos, pos + i);
                item.setTag(new String(HexCodec.hexToBytes(new String(destinationBuffer, "ASCII")), "ASCII"));
            }

            String bits = Functions.getBits(item.getTag());

            if (transmissionTrace) Log.logSystem("Bitmap read:" + item.getTag());
            if ((formatMatch.equals("bitmap") || formatMatch.equals("bitmap auto")) && Functions.isBitOn(bits, 1)) {
                //secondary bitmap present, grow buffer
                i = i << 1;
                // Bit 1 set means a secondary bitmap follows, and both are reread in one piece
                // from pos: 16 becomes 32 ASCII characters, 32 becomes 64 hex characters, or 8
                // becomes 16 binary bytes.
                if (item.getEncoding().equals("ascii")) {
                    if (debug) Log.logSystem("bmp read len ascii extended:" + i);
                    //read limited
                    byte[] destinationBuffer = Arrays.copyOfRange(msg, pos, pos + i);

                    item.setTag(new String(destinationBuffer, "ASCII"));
                } else if (item.getEncoding().equals("binary")) {       //we received binary
                    if (debug) Log.logSystem("bmp read len binary extended:" + i);
                    item.setTag(HexCodec.toHexString(Arrays.copyOfRange(msg, pos, pos + i)));
                } else if (item.getEncoding().equals("hex")) {        //we received ascii web coded binary
                    if (debug) Log.logSystem("bmp read len hex extended:" + i);
                    byte[] destinationBuffer = Arrays.copyOfRange(msg, pos, pos + i);
                    item.setTag(new String(HexCodec.hexToBytes(new String(destinationBuffer, "ASCII")), "ASCII"));
                }

                //we currently assume there is only 2 bitmaps not 3 or more.
                bits = Functions.getBits(item.getTag());
                if (transmissionTrace) Log.logSystem("Bitmap read:" + item.getTag());
            }

            item.setLevel(i);

            if (transmissionTrace) Log.logSystem("Bitmap bit String:" + bits);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        return item;
    }

    private static DataItem unpackMtiFormat(byte[] msg, int pos, DataItem item) {
        //peek MTI at the start of the message
        String mti = HexCodec.toHexString(Arrays.copyOfRange(msg, 0, 2));
        if (transmissionTrace) Log.logSystem("MTI:" + mti);

        // no MTI format lists are configured here, so these splits throw
        String[] mtiFormat1 = ((String) null).split(",");
        String[] mtiFormat2 = ((String) null).split(",");

        if (mti.substring(0, 2).equals(mtiFormat1[0].substring(0, 2))) {
            String formatToSet = mtiFormat1[1];
            int length = Integer.parseInt(formatToSet.substring(formatToSet.indexOf(" ") + 1));
            String dataType = mtiFormat1[2];
            byte[] value = Arrays.copyOfRange(msg, pos, pos + length);
            item.setLevel(length);
            item.setEncoding(dataType);
            item.setFormat(formatToSet);
            item.decodeContent(value);
            if (transmissionTrace) {
                Log.logSystem("DBG: format1 length type:" + item.getFormat() + " length:" + item.getLevel() + " datatype:" + item.getEncoding() + " val:" + item.getTag());
            }
            return item;//do not create sub tag

        } else if (mti.substring(0, 2).equals(mtiFormat2[0].substring(0, 2))) {
            String formatToSet = mtiFormat2[1];
            int length = Integer.parseInt(formatToSet.substring(formatToSet.indexOf(" ") + 1));
            String dataType = mtiFormat2[2];
            byte[] value = Arrays.copyOfRange(msg, pos, pos + length);
            item.setLevel(length);
            item.setEncoding(dataType);
            item.setFormat(formatToSet);
            item.decodeContent(value);
            if (transmissionTrace) {
                Log.logSystem("DBG: format2 length type:" + item.getFormat() + " length:" + item.getLevel() + " datatype:" + item.getEncoding() + " val:" + item.getTag());
            }
            return item;
        } else {
            System.out.println("SYS: ERROR: no format matched for:" + item.getName() + ". Default to second format.");
            String formatToSet = mtiFormat2[1];
            int length = Integer.parseInt(formatToSet.substring(formatToSet.indexOf(" ") + 1));
            String dataType = mtiFormat2[2];
            byte[] value = Arrays.copyOfRange(msg, pos, pos + length);
            item.setLevel(length);
            item.setEncoding(dataType);
            item.setFormat(formatToSet);
            item.decodeContent(value);
            if (transmissionTrace) {
                Log.logSystem("DBG: format2 length type:" + item.getFormat() + " length:" + item.getLevel() + " datatype:" + item.getEncoding() + " val:" + item.getTag());
            }
            return item;//do not create sub tag

        }
    }

    /**
     * Binary or bcd content counts digits, two per byte: "fixed 5" reads 3 bytes and drops the
     * leading pad digit after decoding. Hex content reads twice N bytes. The level is the byte
     * count read.
     */
    private static DataItem unpackFixed(byte[] msg, int pos, DataItem item) {
        int length = Integer.parseInt(item.getFormat().substring(item.getFormat().indexOf(" ") + 1));
        boolean odd = false;
        if ((item.getEncoding().equals("binary")) || (item.getEncoding().equals("bcd"))) {
            if (!isEven(length)) {
                odd = true;
                length += 1;
            }
            length = length / 2;
        }
        if (item.getEncoding().equals("hex")) {
            length <<= 1;
        }
        byte[] value = Arrays.copyOfRange(msg, pos, pos + length);
        if (debug) Log.logSystem("bytes:" + HexCodec.toHexStringOrEmpty(value));
        //actual tag read to process message
        item.decodeContent(value);
        if (odd) {
            //we must remove an extra character as it was not part of the original message
            item.setTag(item.getTag().substring(1));
        }
        item.setLevel(length);

        return item;
    }

    /**
     * Mirror of packLkv: "15HELLO" gives qualifier 1, length 5, value HELLO and level 7. A
     * qualifier or length that is not digits throws NumberFormatException, which unpackMessage
     * logs.
     */
    private static DataItem unpackLkv(byte[] msg, int pos, DataItem item) {
        byte[] bQualifier = Arrays.copyOfRange(msg, pos, pos + 1);
        int q = Integer.parseInt(new String(bQualifier));

        byte[] bLen = Arrays.copyOfRange(msg, pos + 1, pos + 1 + q);
        int len = Integer.parseInt(new String(bLen));

        byte[] destinationBuffer = Arrays.copyOfRange(msg, pos + 1 + q, pos + 1 + q + len);
        item.decodeContent(destinationBuffer);
        item.setLevel(1 + q + len);//+1 == quantifier

        //if this item has sub fields, apply this peeled off section to them and return the resulting string
        if (item.hasSubFields()) {
            Log.logSystem("Sub-message detected in item:" + item.getName());
            item = unpackSubMessage(destinationBuffer, 0, item);
        }
        return item;
    }

    private static DataItem unpackXml(byte[] msg, int pos, DataItem item) {
        try {
            byte[] value = Arrays.copyOfRange(msg, pos, msg.length);
            String currentField = new String(value, StandardCharsets.UTF_8);
            if (transmissionTrace) Log.logSystem("Unwrapping Item:" + item.getName() + ",pos:" + pos);
            if (item.getType().equals("XML_ATT")) {
                if (currentField.charAt(0) == ' ') {
                    //check to ensure we are on the right tag
                    String t = currentField.substring(1, currentField.indexOf('='));
                    if (!item.getName().equals(t)) {
                        Log.logSystem("Warn: XML decode encountered attribute:" + t + " but expecting attribute:" + item.getName() + " at this position:" + currentField);
                    }
                    //trim start tag
                    int nextTagPos = currentField.indexOf("\"");
                    currentField = currentField.substring(nextTagPos + 1);

                    Log.logSystem("msg here:" + currentField);
                    String v = currentField.substring(0, currentField.indexOf("\""));
                    Log.logSystem("val here:" + v);
                    item.setTag(v);
                    //for attributes we do not move position (attributes are not counted in the byte count)
                } else {
                    Log.logSystem("XML parse error: Expecting attribute space at position:" + pos + " of message:" + currentField);
                }

            } else if (item.getType().equals("XML_TAG")) {
                currentField = currentField.trim();// remove space between nodes
                //assume currently correct tag is first
                String v = "";
                if (currentField.charAt(0) == '<') {

                    //check to ensure we are on the right tag
                    String t = "";
                    if (item.hasSubFields() && item.isXmlAttribute()) {
                        t = currentField.substring(1, currentField.indexOf(' '));
                        //currentField is at this location '<ADN yyyy="xxxx">'
                        //apply the attributes first, the rest of the message is handled after
                        String attributes = currentField.substring(currentField.indexOf(' ') + 1, currentField.indexOf('>'));
                        Log.logSystem("ATT msg:" + attributes);
                        attributes = " " + attributes;
                        unwrapXmlSubfields(attributes, item);


                    } else {
                        t = currentField.substring(1, currentField.indexOf('>'));
                    }
                    if (debug) Log.logSystem("DBG: tag read:" + t);
                    if (!item.getName().equals(t)) {
                        Log.logSystem("Warn: XML decode encountered tag:" + t + " but expecting tag:" + item.getName() + " at this position:" + currentField);
                    }
                    //trim start tag
                    int nextTagPos = currentField.indexOf(">");
                    currentField = currentField.substring(nextTagPos + 1);

                    if (debug) Log.logSystem("DBG here:" + currentField);
                    //trim end tag
                    v = currentField.substring(0, currentField.indexOf("</" + t + ">"));
                    if (debug) Log.logSystem("DBG: value:" + v);

                    if (item.hasSubFields()) {
                        unwrapXmlSubfields(v, item);
                    } else {
                        item.setTag(v);
                    }

                } else {
                    Log.logSystem("XML parse error: Expecting XML start tag at position:" + pos + " of message:" + currentField);
                }
            } else if (item.getType().equals("XML_TAG_COM")) {   //allow for comments in XML
                // The value is the text up to and including the first '>', such as a comment or
                // declaration. No level is set here.
                String v = currentField.substring(0, currentField.indexOf(">") + 1);
                if (debug) Log.logSystem("DBG: value:" + v);
                item.setTag(v);
            } else if (item.getType().equals("JSON")) {
                //for now not supported
                if (currentField.charAt(0) != ' ') {
                    Log.logSystem("XML parse error: Expecting tag space at position:" + pos + " of message:" + currentField);
                }
            }

        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.logSystem("Error while parsing at position:" + pos + ":" + new String(msg, StandardCharsets.UTF_8));
        }
        return item;
    }

    /**
     * The length prefix is two ASCII digits or one BCD byte, and the suffix must be one of these,
     * since any other leaves the prefix null. Binary items halve the declared length and hex items
     * double it. The level covers prefix and data.
     */
    private static DataItem unpackTlv(byte[] msg, int pos, DataItem item) {
        String formatToSet = item.getFormat();
        formatToSet = formatToSet.substring(formatToSet.indexOf(" ") + 1);
        int length = 0;
        byte[] value = null;
        if (formatToSet.startsWith("ascii")) {
            value = Arrays.copyOfRange(msg, pos, pos + 2);
            length = Integer.parseInt(new String(value));
        } else if (formatToSet.startsWith("bcd")) {
            value = Arrays.copyOfRange(msg, pos, pos + 1);
            length = Integer.parseInt(Functions.BCDtoString(value));
        }
        if (item.getEncoding().equals("binary")) {
            length = length / 2;
        }
        if (item.getEncoding().equals("hex")) {
            length = length << 1;
        }
        byte[] valueLen = value;
        value = Arrays.copyOfRange(msg, pos + valueLen.length, pos + valueLen.length + length);


        //actual tag read to process message
        item.decodeContent(value);

        length += valueLen.length;
        item.setLevel(length);

        return item;
    }

    /**
     * An ASCII or EBCDIC length is two characters; bcd, binary and hex lengths are one byte; an
     * unknown suffix reads two ASCII digits. BCD content counts digits: 5 becomes 3 bytes, and the
     * leading pad digit is dropped. Hex content doubles the byte count. An EBCDIC length that
     * fails to parse leaves the field empty with level 2.
     */
    private static DataItem unpackLlvar(byte[] msg, int pos, DataItem item) {
        String formatToSet = item.getFormat();
        formatToSet = formatToSet.substring(formatToSet.indexOf(" ") + 1);
        int length = 0;
        byte[] value = null;
        if (formatToSet.startsWith("ascii")) {
            value = Arrays.copyOfRange(msg, pos, pos + 2);
            length = Integer.parseInt(new String(value));
        } else if (formatToSet.startsWith("ebcdic")) {
            value = Arrays.copyOfRange(msg, pos, pos + 2);
            try {
                length = Integer.parseInt(new String(value, "CP1047"));
            } catch (NumberFormatException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (formatToSet.startsWith("bcd")) {
            value = Arrays.copyOfRange(msg, pos, pos + 1);
            length = Integer.parseInt(Functions.BCDtoString(value));
        } else if (formatToSet.startsWith("binary")) {
            if (debug) System.out.println("DBG: Msg:" + HexCodec.toHexStringOrEmpty(msg));
            value = Arrays.copyOfRange(msg, pos, pos + 1);
            if (debug) System.out.println("DBG: Len data:" + HexCodec.toHexStringOrEmpty(value));
            // Mirror of packLlvar's binary branch: the byte 0x25 reads back as 25.
            length = Integer.parseInt(HexCodec.toHexStringOrEmpty(value));
            if (debug) System.out.println("DBG: Len read:" + length);
        } else if (formatToSet.startsWith("hex")) {
            if (debug) System.out.println("DBG: Msg:" + HexCodec.toHexStringOrEmpty(msg));
            value = Arrays.copyOfRange(msg, pos, pos + 1);
            if (debug) System.out.println("DBG: Len data:" + HexCodec.toHexStringOrEmpty(value));
            length = Integer.parseInt(Functions.hexToInteger(HexCodec.toHexStringOrEmpty(value)));
            if (debug) System.out.println("DBG: Len read:" + length);
        } else {
            value = Arrays.copyOfRange(msg, pos, pos + 2);
            length = Integer.parseInt(new String(value));
        }
        boolean odd = false;
        if (item.getEncoding().equals("bcd")) {
            if (!isEven(length)) {
                length += 1;
                odd = true;
            }
            length = length / 2;
        }
        if (item.getEncoding().equals("hex")) {
            length <<= 1;
        }

        byte[] destinationBuffer = Arrays.copyOfRange(msg, pos + value.length, pos + value.length + length);
        //actual tag read to process message
        item.decodeContent(destinationBuffer);
        if (odd) {
            //we must remove an extra character as it was not part of the original message
            item.setTag(item.getTag().substring(1));
        }

        length += value.length;
        item.setLevel(length);

        //if this item has sub fields, apply this peeled off section to them and return the resulting string
        if (item.hasSubFields()) {

            Log.logSystem("Sub-message detected in item:" + item.getName());
            item = unpackSubMessage(destinationBuffer, 0, item);
        }
        return item;
    }

    /**
     * The length is three ASCII or EBCDIC characters or two BCD bytes, and the suffix must be one
     * of these. BCD content counts digits, as in unpackLlvar, and hex content doubles the byte
     * count; other content takes the length as bytes.
     */
    private static DataItem unpackLllvar(byte[] msg, int pos, DataItem item) {
        String formatToSet = item.getFormat();
        formatToSet = formatToSet.substring(formatToSet.indexOf(" ") + 1);
        byte[] value = null;
        int length = 0;
        if (debug) Log.logSystem("read length:" + formatToSet);
        if (formatToSet.startsWith("ascii")) {
            value = Arrays.copyOfRange(msg, pos, pos + 3);
            length = Integer.parseInt(new String(value));
        } else if (formatToSet.startsWith("ebcdic")) {
            value = Arrays.copyOfRange(msg, pos, pos + 3);
            try {
                length = Integer.parseInt(new String(value, "CP1047"));
            } catch (NumberFormatException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (formatToSet.startsWith("bcd")) {
            value = Arrays.copyOfRange(msg, pos, pos + 2);
            length = Integer.parseInt(Functions.BCDtoString(value));
        }
        boolean odd = false;
        if (item.getEncoding().equals("bcd")) {
            if (!isEven(length)) {
                length += 1;
                odd = true;
            }
            length = length / 2;
        }
        if (item.getEncoding().equals("hex")) {
            length <<= 1;
        }

        if (debug) Log.logSystem("read length:" + length);
        byte[] destinationBuffer = Arrays.copyOfRange(msg, pos + value.length, pos + value.length + length);
        item.decodeContent(destinationBuffer);
        if (odd) {
            //we must remove an extra character as it was not part of the original message
            item.setTag(item.getTag().substring(1));
        }
        length += value.length;
        item.setLevel(length);

        return item;
    }

    /**
     * Only an ASCII length is read. With another suffix the value is empty, but mfs bytes are
     * still counted in the level.
     */
    private static DataItem unpackLnvar(byte[] msg, int pos, DataItem item) {
        String formatToSet = item.getFormat();
        // number of length digits, e.g. "lnvar:4 ..." as the field editor writes it, or "lnvar4 ..."
        String formatNum = formatToSet.substring(5, formatToSet.indexOf(" ")).replace(":", "");
        String lengthEncoding = formatToSet.substring(formatToSet.indexOf(" ") + 1);
        int mfs = 0;
        try {
            mfs = Integer.parseInt(formatNum);
        } catch (NumberFormatException e) {
            Log.logSystem("ERROR: Length of LNVAR field could not be read(not number):" + formatToSet);
        }
        byte[] value = new byte[mfs];
        int length = 0;
        if (lengthEncoding.startsWith("ascii")) {
            value = Arrays.copyOfRange(msg, pos, pos + value.length);
            length = Integer.parseInt(new String(value));
        }
        byte[] destinationBuffer = Arrays.copyOfRange(msg, pos + value.length, pos + value.length + length);
        item.decodeContent(destinationBuffer);
        length += value.length;
        item.setLevel(length);


        //if this item has sub fields, apply this peeled off section to them and return the resulting string
        if (item.hasSubFields()) {
            Log.logSystem("Sub-message detected in item:" + item.getName());
            item = unpackSubMessage(destinationBuffer, 0, item);
        }
        return item;
    }

    /**
     * Same loop and bit-number gate as unpackMessage, over one field's bytes starting at 0. pos
     * advances by each subfield's level, and subfields are filled in place in the parent's map.
     */
    private static DataItem unpackSubMessage(byte[] msg, int pos, DataItem item) {
        DataItem tmpItem;
        String bits = "";

        for (Map.Entry<String, DataItem> subFieldEntry : item.getSubFields().entrySet()) {
            tmpItem = subFieldEntry.getValue();

            if (transmissionTrace) {
                Log.logSystem("Unpacking Item:" + tmpItem.getName() + ",pos:" + pos);

            }
            //we shall not unpack any fields that are off in the bitmap
            if (tmpItem.getLength() <= 0 || tmpItem.getLength() == 1) {
                //data has no bitmap or is a bitmap field, proceed
            } else {

                //check if this field is on
                if (tmpItem.getLength() > bits.length()) {
                    break;
                } else if (!Functions.isBitOn(bits, tmpItem.getLength())) {
                    continue;
                }

            }


            tmpItem = unpackItem(msg, pos, tmpItem);

            //here we update the pos by adding up each item length for calculation on the next one
            pos = pos + tmpItem.getLevel();

            //check content of the item to see if it is a bitmap, if it is, we may need to process the rest of the fields based on its contents
            if (tmpItem.getFormat().startsWith("bitmap")) {//should be equal but some formats are bitmap with sub format
                bits = Functions.getBits(tmpItem.getTag());
                if (transmissionTrace) Log.logSystem("Bitmap bit String:" + bits);
            } // end if
            if (transmissionTrace) Log.logSystem("Item set to:" + tmpItem.getTag());
        }

        return item;
    }

    /**
     * The value is the message text up to the next delimiter or the end, with no encoding applied.
     * The level adds 1 for the delimiter: "AB,CD" gives "AB" with level 3, then "CD" at pos 3,
     * also with level 3.
     */
    private static DataItem unpackDelimited(byte[] msg, int pos, DataItem item) {
        boolean csv = false;
        if (item.getFormat().startsWith("delimited")) csv = true;
        String formatToSet = item.getFormat();
        formatToSet = formatToSet.substring(formatToSet.indexOf(" ") + 1);
        if (formatToSet.equals("`")) {
            //the rest of the message belongs to this item
            byte[] value = Arrays.copyOfRange(msg, pos, msg.length);
            item.decodeContent(value);

            item.setLevel(value.length);
            return item;
        }

        // Decoded with the platform charset; pos is used as a character index from here on.
        String buffField = new String(msg).substring(pos);
        if (transmissionTraceCsv) Log.logSystem("Message to parse:" + buffField);
        int nextDelim = buffField.indexOf(formatToSet);
        if (nextDelim < 0) {
            nextDelim = buffField.length();
        }
        String value = buffField.substring(0, nextDelim);
        item.setTag(value);
        //check if not csv transmission (text) then report the value parsed
        if (transmissionTrace && !csv) Log.logSystem("Value set:" + item.getTag());
        item.setLevel(item.getTag().length() + 1);

        return item;
    }

}
