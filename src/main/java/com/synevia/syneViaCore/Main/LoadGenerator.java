/*
 * Replays protocol messages over a connection's socket at a set number per second. addMessage
 * keeps the latest sent messages, and runRawLoad cycles through them without end once enough are
 * held. run instead builds each message from its data items, packing them under a bitmap and
 * prefixing a length header, and paces the same way. Both loops write a batch, measure how long it
 * took and sleep out the rest of the second.
 */
package com.synevia.syneViaCore.Main;

import com.google.gson.Gson;
import com.synevia.syneViaCore.connection.ConnectionConfig;
import com.synevia.syneViaCore.connection.DataItem;
import com.synevia.syneViaCore.connection.Log;
import com.synevia.syneViaCore.connection.Message;
import com.synevia.syneViaCore.gui.MainWindow;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class LoadGenerator implements Runnable {
	
	/**
	 * Also sets the buffer size in addMessage, which keeps up to one more message than this.
	 */
	private static int minTestCases = 5; // must run minimum 5 test cases (write 5 messages to system).
	private static int demoMaxTps = 10; // Demo version limitation: maximum TPS
	
	private static Gson gson = new Gson();

	private static int tps = 5;
	
	private static String bParamConnectionJson = new String();

	private String bSelectedBitmap;
	
	private static long startTime=0;
	private static long elapsedTime=0;
	private static long sleepTime=0;
	
	public static void warnAdvancedLoad() {
		Log.logSystem ("Advanced Load testing requires proper custom configuration. Please contact contact@vendor.example to request this feature");
	}
	
	/**
	 * After the minimum check it loops forever, and only an IOException from the socket ends it.
	 */
	public static void runRawLoad (int bParamTps, String bParamConnection) throws IOException {

		if (bParamTps > demoMaxTps)
			Log.logSystem("Demo restriceted to maximum "+demoMaxTps);
		
		MainWindow.clearConsole();
		
		Log.logSystem("Raw Load Mode Required from core on "+bParamConnection);
		
		ConnectionConfig connectionConfig = Functions.getConnection(bParamConnection);
		Socket targetSocket = connectionConfig.getSocket();
		
		OutputStream output = targetSocket.getOutputStream();
		
		// Load needs at least minTestCases stored messages; with fewer, it returns without
		// sending.
		if (messages.size() < minTestCases) {
			Log.logSystem ("Load mode requires that you execute "+minTestCases+" test cases before Load Mode can be executed.");
			return;
		}

		Log.logSystem ("Transim Engine is starting to Run Raw Load (Automatic) at "+bParamTps +" TPS (Transactions Per Second)");
		Log.logSystem ("\n\n Transim Engine will never stop. \nPlease KILL the process when done.\nSleep/second indicates how much time the Transim core has to sleep (wait) in a second after"
		+" sending the required amount of messages "+bParamTps+". \nThis is a very good indicator how much more load can you apply with the current system");
			
		int index=0;		
		int mSize = messages.size();
		
		int count = 0;
		
			while (true) {
	
				startTime = System.nanoTime();
	
				// Writes bParamTps messages, cycling through the stored ones: with 6 stored and a
				// rate of 10, the indexes run 0-5 then 0-3, and the next second starts at 4.
				while (count < bParamTps) {
					if (index >= mSize)
						index = 0;
						
					output.write(messages.get(index));
	
					index++;
					count++;
				}
				
				count = 0;
				// Check if execution finished in second
				elapsedTime = System.nanoTime() - startTime;
				
				// This is the rest of the second in nanoseconds: a batch taking 0.2 s leaves
				// 800000000 ns, logged as 0.8, and a batch over one second skips the sleep.
				sleepTime = 1000000000 - elapsedTime;
				
				if (elapsedTime < 1000000000) {
					Log.logSystem ("Messages sent:"+bParamTps+", sleep/second:"+ (double)sleepTime/1000000000);
					
					try {
						TimeUnit.NANOSECONDS.sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
						Log.logSystem ("Sleep Issue");
					}
				} else 
					Log.logSystem ("exceeded 1s:"+bParamTps+", elapsed:"+ (double)elapsedTime/1000000000);
					
			}
	}
	
	
	/**
	 * Shared by addMessage and runRawLoad, which writes these bytes to the socket as they are.
	 */
	private static ArrayList<byte[]> messages = new ArrayList<byte[]>();
	
	/**
	 * Keeps a window of the six latest messages: once the list holds six, each add first drops the
	 * oldest, so the sizes go 5, 6, 6.
	 */
	public static void addMessage (byte[] messageSent) {
		if (messages.size() > minTestCases) {
			messages.remove(0);
		}
		messages.add(messageSent);
	}


	@Override
	public final void run() {
		
		try {
			
			Log.logSystem("TPS:"+tps);
		
		ConnectionConfig connection = new ConnectionConfig();
		Socket targetSocket;
			
			// The target connection is found by the name in the JSON held in bParamConnectionJson.
			connection = gson.fromJson(bParamConnectionJson, ConnectionConfig.class);
			
			ConnectionConfig connectionConfig = Functions.getConnection(connection.getName());
			targetSocket = connectionConfig.getSocket();
			
			OutputStream outputStream = targetSocket.getOutputStream();
			
			// Message and replacement sources are left unset
			ArrayList messagesToSend = null;
			ArrayList tagData = null;
			Object[] messageCandidates = null;
			String replaceableValue = null;
			
			int messageSize = messagesToSend.size(); // Contains all messages & replacements (if any)
			int replacementSize = tagData.size();
			
			int bMessageCount = 0;
			int bReplacementCount = 0;
			
			Log.logSystem("Engine is starting to Run Load ....");
	
		while (true) {
			
			startTime = System.nanoTime(); //start timestamp
				
			
			for (int i = 0; i < tps; i++) {

				ByteArrayOutputStream byteStreamsData = new ByteArrayOutputStream();
				
				// Iterate through each message
				Message message = (Message) messagesToSend.get(bMessageCount);
				
				// STEP 1 - Bitmap state will be reset on each message.
				bSelectedBitmap = null;
				
				// STEP 2 - Iterate through each Item for bitmap configuration
				for (DataItem dataItem : message.getItems()) {
	
					// STEP 3 - FIRST VALIDATE CONDITIONS: IF data is part of bitmap and is off, do not pack.
					// STEP 3 - If the Bitmap container is defined, then pack remaining data items only if conditions met (bitmap bit is on)
						// Check if current Bitmap is selected. If not, do continue;
					if (bSelectedBitmap != null && Functions.isBitOn (bSelectedBitmap, dataItem.getLength()) == false)
					    continue;
					
						// Select bitmap
					if (dataItem.getLength() == 1) {
						// An item of length 1 holds the bitmap: its tag is turned into the bit
						// string that decides which later items are packed, with each later item's
						// length passed to isBitOn.
						bSelectedBitmap = Functions.getBits(dataItem.getTag());
						
						if (bSelectedBitmap.length () < 128) {
							// Append 64 zero bits for an absent secondary bitmap
							bSelectedBitmap+= "0000000000000000000000000000000000000000000000000000000000000000";
						}
					}
					
					// If replacement has been found, prepopulate the tag
					for (int candidate = 0; candidate < messageCandidates.length; candidate++) {
						if (dataItem.getName().equals(replaceableValue)) {
							dataItem.setTag(((String[])tagData.get(bReplacementCount)) [candidate]);
						 }
					}
					
					// STEP 4 - COLLECT PACKED DATA
					byteStreamsData.write(MessageTransport.packItem(dataItem, byteStreamsData.toByteArray()));
					
				}
		
	
				int rawMessageLength = byteStreamsData.size();
				byte[] processedMessage = null;
	
				// The length prefix is four ASCII decimal digits when asciiTcpHeader is set,
				// otherwise two bytes from HexCodec.toShortBytes; the count excludes the prefix
				// itself.
				if (Functions.asciiTcpHeader) {
					int l = String.valueOf(rawMessageLength).length();
					String messageHeader = "0000"+String.valueOf(rawMessageLength);
					// Left-pads with zeros to four digits: a 57-byte body gives l = 2, then
					// "000057", then "0057".
					String headerWithSize = messageHeader.substring(l);
					byte[] headerSize = headerWithSize.getBytes();
					
					processedMessage = new byte[rawMessageLength+4];
					
				    System.arraycopy(headerSize, 0, processedMessage, 0, 4);
				    System.arraycopy(byteStreamsData.toByteArray(), 0, processedMessage, 4, rawMessageLength);
				    
				} else {

					byte[] headerSize = HexCodec.toShortBytes(rawMessageLength);
					processedMessage = new byte[rawMessageLength+2];
					
				    System.arraycopy(headerSize, 0, processedMessage, 0, 2);
				    System.arraycopy(byteStreamsData.toByteArray(), 0, processedMessage, 2, rawMessageLength);
				}
	
				outputStream.write(processedMessage);
				
				// Both counters wrap independently, so messages and replacement rows cycle at
				// their own lengths.
				bMessageCount++;
				bReplacementCount++;
			
				if (bMessageCount >= messageSize)
					bMessageCount = 0;
	
				if (bReplacementCount >= replacementSize)
					bReplacementCount = 0;
				
					
			} // for loop end 

					// Check if execution finished in second
					elapsedTime = System.nanoTime() - startTime;
					// Uses the same pacing as runRawLoad, but an interrupted sleep ends the whole
					// loop through the catch below.
					sleepTime = 1000000000 - elapsedTime;
					
					if (elapsedTime < 1000000000) {
					
						Log.logSystem ("Messages sent:"+tps+", sleep/second:"+ (double)sleepTime/1000000000);
						
						TimeUnit.NANOSECONDS.sleep(sleepTime);
					} else 
						Log.logSystem ("exceeded 1s:"+tps+", elapsed:"+ (double)elapsedTime/1000000000);
					
					
		
		
		}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}
}
