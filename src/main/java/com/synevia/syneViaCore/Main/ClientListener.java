/*
 * Reads framed messages from one client socket until the peer closes it or a read fails, and hands
 * each message body to Functions.parseMessageFromByteArray with the configured function and script
 * names. Every message starts with a header of config.getLimit() bytes: in binary mode the body
 * length comes from HexCodec.readShort at offset 0, and in ASCII mode the whole header is parsed
 * as a decimal number. On end of stream or an I/O error it calls setConnected(false) on its
 * ClientConnector, so that connector's keep-alive loop tries a new connection, and the socket is
 * closed whenever run ends.
 */
package com.synevia.syneViaCore.Main;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;

import javax.script.Invocable;

import com.synevia.syneViaCore.connection.ConnectionConfig;
import com.synevia.syneViaCore.connection.Log;

/**
 * This thread keeps reading messages on the client socket.
 * It can be interrupted by the {@link ClientConnector} if the connection is dropped.
 * A dropped connection or the end of the {@link InputStream} also forces the exiting of
 * this thread.
 *
 */
public final class ClientListener extends Thread
{
	private Socket socket;
	private String functionName; 
	private String scriptName;
	private ClientConnector connector;
	private ConnectionConfig config;
	
	public ClientListener(Socket socket, String scriptName, Invocable script, String functionName, ClientConnector connector, ConnectionConfig config)
	{
		this.scriptName = scriptName;
		this.functionName = functionName;
		this.connector = connector;
		this.socket = socket;
		this.config = config;
	}

	public final void run()
	{
		super.run();
		try
		{
			Log.logSystem("Client listener running on port:"+socket.getPort()+" thread:["+getId()+"] "+getName());
			// The header buffer is reused for every message in binary mode, so its size fixes the
			// header length for the whole connection.
			byte[] bufRead = new byte[config.getLimit()];
			DataInputStream in = new DataInputStream(socket.getInputStream());

			// Binary headers are used only when the global ASCII header switch is off and this
			// connection's format is not "ascii".
			if( !Functions.asciiTcpHeader && !config.getFormat().equals("ascii") )
			{
				int bytesRead;
				while(true)
				{
					if( Functions.transmissionTrace )
					{
						Log.logSystem("["+getId()+"] Reading on socket:"+socket.getInetAddress()+":"+socket.getPort()+"["+socket.getLocalPort()+"]");
					}

					bytesRead = in.read(bufRead);

					if( Functions.transmissionTrace )
					{
						Log.logSystem("["+getId()+"] Client listener received:"+HexCodec.toHexString(bufRead));
					}

					if( Functions.transmissionTrace )
					{
						Log.logSystem("["+getId()+"] Read length:"+HexCodec.readShort(bufRead, 0));
					}

					if( bytesRead == -1 )
					{
						Log.logSystem("["+getId()+"] Socket reading nothing, disconnecting");
						connector.setConnected(false);
						return;
					}
					// read may return fewer bytes than the header holds, so readFully blocks for
					// the rest and a header split across TCP segments is still read whole.
					in.readFully(bufRead, bytesRead, bufRead.length - bytesRead);
					
					int frameLength = HexCodec.readShort(bufRead, 0);
					// With this marker in the config comment, two is taken off the header value;
					// for example, a header value of 10 gives an 8-byte frame.
					if( config.getComment().contains("tcpLengthInHeader") )
					{
						frameLength -= 2;
					}
					if( frameLength < 0 )
					{
						throw new IOException("Invalid message length:"+frameLength);
					}
					byte[] frame = new byte[frameLength];
					
					// Byte-by-byte reading only adds a log line per byte; the frame ends up the
					// same as with readFully.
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
								connector.setConnected(false);
								return;
							}
							Log.logSystem("["+getId()+"] CLI:"+HexCodec.toHexString(b));
							System.arraycopy(b, 0, frame, i, 1);
						}
						Log.logSystem("["+getId()+"] End read with TCP trace");
					} else
					{
						in.readFully(frame,0,frameLength);
					}

					if( Functions.transmissionTrace )
					{
						Log.logSystem("Client listener received:"+HexCodec.toHexString(bufRead)+HexCodec.toHexString(frame));
					}

					try
					{
						// An array bounds error while parsing loses only this message, and the
						// loop goes on to the next header.
						Functions.parseMessageFromByteArray(functionName, frame, scriptName);
					} catch(ArrayIndexOutOfBoundsException aioobe)
					{
						Log.logSystem("Client listener ran out of data at the position above, buffer is:"+HexCodec.toHexStringOrEmpty(frame));
					}
				}

			} else
			{
				byte[] bufLength;
				int bytesRead;
				while(true)
				{
					// In ASCII mode a fresh header buffer is made for each message; for example, a
					// limit of 4 and a header of "0012" give a 12-byte body.
					bufLength = new byte[config.getLimit()];
					bytesRead = in.read(bufLength);
					if( bytesRead!=-1 )
					{
						in.readFully(bufLength, bytesRead, bufLength.length - bytesRead);
						int length = Integer.parseInt( new String(bufLength, "ascii") );
						if( length < 0 )
						{
							throw new IOException("Invalid message length:"+length);
						}
						byte[] buf = new byte[length];
						in.readFully(buf, 0, length);

						if( Functions.transmissionTrace )
						{
							Log.logSystem("Client listener received:"+HexCodec.toHexString(bufLength)+"|"+HexCodec.toHexString(buf));
						}
						Functions.parseMessageFromByteArray(functionName, buf, scriptName);
					} else
					{
						Log.logSystem("["+getId()+"] Socket reading nothing, disconnecting");
						connector.setConnected(false);
						return;
					}
				} // while
			} // else
		} catch(SocketException se)
		{
			// SocketException is caught ahead of IOException, its parent type, so a socket error
			// gets its own log message.
			Log.logSystem("Socket Error, disconnecting");
			connector.setConnected(false);
			return;
		} catch(IOException ioe)
		{
			Log.logSystem("Read Exception on address:"+socket.getInetAddress()+":"+socket.getPort()+"["+socket.getLocalPort()+"], diconnecting ... \n");
			connector.setConnected(false);
			if( Functions.transmissionTrace )
			{
				ioe.printStackTrace();
			}
			return;
		} finally
		{
			try
			{
				// This runs on every exit, including the returns above, so the socket is closed
				// once this thread ends.
				socket.close();
			} catch(IOException ioe)
			{
				// the socket is given up either way
			}
		}
	}
}
