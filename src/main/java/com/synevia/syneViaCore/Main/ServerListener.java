/*
 * Reads framed messages from one accepted socket and passes each body to
 * Functions.parseMessageFromByteArray, using the same header rules as the client side: a binary
 * header of config.getLimit() bytes whose length comes from HexCodec.readShort at offset 0, or an
 * ASCII header parsed as a decimal number. Unlike the client listener, it has no connector to
 * notify and makes no header adjustment for the tcpLengthInHeader marker. End of stream or an I/O
 * error just ends the thread and closes the socket.
 */
package com.synevia.syneViaCore.Main;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

import javax.script.Invocable;

import com.synevia.syneViaCore.connection.ConnectionConfig;
import com.synevia.syneViaCore.connection.Log;

/**
 * This thread keeps reading messages on the server socket.
 *
 */
public final class ServerListener extends Thread
{
	private Socket socket;
	private String functionName; 
	private String scriptName;
	private ConnectionConfig config;
	
	public ServerListener(Socket socket, String scriptName, Invocable script, String functionName, ConnectionConfig config)
	{
		this.socket = socket;
		this.scriptName = scriptName;
		this.functionName = functionName;
		this.config = config;
	}

	public final void run()
	{
		super.run();
		try
		{
			Log.logSystem("["+getId()+"] Server listener started on port:"+socket.getPort());
			byte[] bufRead = new byte[config.getLimit()];
			DataInputStream in = new DataInputStream(socket.getInputStream());

			// Keep-alive turns on TCP probes on an idle connection, and TCP_NODELAY turns off
			// Nagle's algorithm so small writes go out without waiting to be combined.
			socket.setKeepAlive(true); // need this to keep the TCP socket alive
			socket.setTcpNoDelay(true); // need this so that the data does not get buffered

			int bytesRead;
			if( !Functions.asciiTcpHeader && !config.getFormat().equals("ascii") )
			{
				while(true)
				{
					if( Functions.transmissionTrace )
					{
						Log.logSystem("["+getId()+"] Reading on socket:"+socket.getLocalPort());
					}

					bytesRead = in.read(bufRead);

					if( Functions.transmissionTrace )
					{
						Log.logSystem("["+getId()+"] Server listener received:"+HexCodec.toHexString(bufRead));
					}

					if( Functions.transmissionTrace )
					{
						Log.logSystem("["+getId()+"] Read length:"+HexCodec.readShort(bufRead, 0));
					}

					// A value of -1 means the peer closed the stream; returning here still runs
					// the finally block that closes the socket.
					if( bytesRead == -1 )
					{
						Log.logSystem("["+getId()+"] Socket reading nothing, disconnecting");
						return;
					}
					// readFully waits for the rest of the header when read returned only part of
					// it.
					in.readFully(bufRead, bytesRead, bufRead.length - bytesRead);
					
					// The frame length is used as read, with no adjustment; for example, a header
					// value of 10 reads a 10-byte frame next.
					int frameLength = HexCodec.readShort(bufRead, 0);
					if( frameLength < 0 )
					{
						throw new IOException("Invalid message length:"+frameLength);
					}
					byte[] frame = new byte[frameLength];
					
					if( Functions.tcpTrace )
					{
						Log.logSystem("["+getId()+"] Begin read with TCP trace of bytes:"+frameLength);
						byte[] b = new byte[1];
						for(int i = 0; i < frameLength; i++)
						{
							bytesRead = in.read(b,0,1);

							if( bytesRead == -1 )
							{
								Log.logSystem("["+getId()+"] Socket reading -1, disconnecting");
								return;
							}
							Log.logSystem("["+getId()+"] SRV:"+HexCodec.toHexString(b));
							System.arraycopy(b, 0, frame, i, 1);
						}
						Log.logSystem("["+getId()+"] End read with TCP trace");
					} else
					{
						in.readFully(frame,0,frameLength);
					}

					if( Functions.transmissionTrace )
					{
						Log.logSystem("["+getId()+"] Server listener received:"+HexCodec.toHexString(bufRead)+HexCodec.toHexString(frame));
					}

					try
					{
						// A parse error that runs past the end of the frame is logged, and the
						// loop waits for the next message.
						Functions.parseMessageFromByteArray(functionName, frame, scriptName);
					} catch(ArrayIndexOutOfBoundsException aioobe)
					{
						Log.logSystem("["+getId()+"] Server listener ran out of data at the position above, buffer is:"+HexCodec.toHexStringOrEmpty(frame));
					}
				}
			} else
			{
				byte[] bufLength;
				while(true)
				{
					bufLength = new byte[config.getLimit()];
					bytesRead = in.read(bufLength);

					if( bytesRead!=-1 )
					{
						in.readFully(bufLength, bytesRead, bufLength.length - bytesRead);
						// The whole header is decoded as a decimal length; for example, a 4-byte
						// header of "0012" means a 12-byte body follows.
						int length = Integer.parseInt( new String(bufLength, "ascii") );
						if( length < 0 )
						{
							throw new IOException("Invalid message length:"+length);
						}
						byte[] buf = new byte[length];
						in.readFully(buf, 0, length);
						if( Functions.transmissionTrace )
						{
							System.out.println("["+getId()+"] Server listener received:"+HexCodec.toHexString(bufLength)+"|"+HexCodec.toHexString(buf));
						}
						Log.logSystem(getId()+"/Server listener received:"+HexCodec.toHexString(bufLength)+"|"+HexCodec.toHexString(buf));

						Functions.parseMessageFromByteArray(functionName, buf, scriptName);
					} else
					{
						Log.logSystem("["+getId()+"] Socket reading nothing, disconnecting");
						return;
					}
				} // while
			} // else
		} catch(IOException ioe)
		{
			Log.logSystem("["+getId()+"] Server disconnected ... \n");
			if( Functions.transmissionTrace )
			{
				ioe.printStackTrace();
			}
			return;
		} finally
		{
			try
			{
				// Closing in finally frees the socket on every way out of run, including the early
				// returns.
				socket.close();
			} catch(IOException ioe)
			{
				// the socket is given up either way
			}
		}
	}
}
