package com.synevia.syneViaCore.Main;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;

import javax.script.Invocable;

import com.synevia.syneViaCore.connection.ConnectionConfig;
import com.synevia.syneViaCore.connection.Log;

/**
 * Connects to a given IP and port and keeps the connection open.
 * If the connection is lost and keep-alive is configured, it will retry at a fixed interval.
 * <br>
 * When
 * a new connection is attempted, it also interrupts the previous {@link ClientListener} reading thread.
 * <br>
 * 
 * @see	ClientListener
 * @see	Socket
 *
 */

public final class ClientConnector extends Thread
{
	private Socket socket;
	private String functionName;
	private String scriptName;
	private Invocable script;
	private Thread listener;
	private String name;
	private int port = 1;
	private String host = "192.168.0.1";
	private long retryDelay = Functions.getConnectionTimeout(); // milliseconds between retry connections
	private volatile boolean connected = false;
	private boolean keepAlive = Functions.isConnectionKeepAlive(); // reconnect forever if connection is dropped
	private ConnectionConfig config;

	public ClientConnector(ConnectionConfig config, String scriptName, Invocable script, String functionName)
	{
		this.config = config;
		this.scriptName = scriptName;
		this.script = script;
		this.name = name;

		config.getName();
		port = Integer.parseInt(config.getHost());
		host = config.getDescription();
		this.functionName = functionName;
	}

	public final void run()
	{
		if( keepAlive )
		{
			while(true)
			{
				if( !connected  )
				{
					connect();
				}
				Log.logSystem("Client connected:"+connected+", taking a break of "+retryDelay+" milliseconds");

				try
				{
					Thread.sleep(retryDelay);
				} catch(InterruptedException e)
				{
					e.printStackTrace();
				}
			} // while true
		} else
		{
			connect();
		}
	} // run()

	public final void setConnected(boolean connected)
	{
		this.connected = connected;
	}

	private void connect()
	{

		Log.logSystem("Attempting to start a new connection on "+host+":"+port);

		// interrupt the current listener thread if this is not the first run
		try
		{
			Log.logSystem("Interrupting thread:"+listener.getId()+"/"+listener.getName());
			listener.interrupt();
		}catch(NullPointerException npe)
		{
			// if the first try this is not created, just continue
			Log.logSystem("Listener thread is not yet available");
		}

		// try to connect again to the server
		try
		{
			socket = new Socket(host, port);
		} catch(ConnectException ce)
		{
			Log.logSystem("Connect error to "+host+":"+port+", retrying in "+retryDelay+" milliseconds");
			connected=false;
			return;
		} catch(IOException e)
		{
			e.printStackTrace();
			connected=false;
			return;
		}

		Log.logSystem("Client TCP/IP socket created on address:"+socket.getInetAddress()+":"+socket.getPort()+"["+socket.getLocalPort()+"]");

		Functions.getConnection(config.getName()).setSocket(socket);

		// start reading thread
		if( !config.isEnabled() )
		{
			listener = new ClientListener(socket, scriptName, script, functionName, this, config);
			listener.start();
			Log.logSystem("Started thread:"+listener.getId()+"/"+listener.getName());
		}
		connected = true;
	}
}
