/*
 * Opens a server socket on the port held in the configuration's host field. While the named
 * connection reports that it is running, it accepts sockets and starts one ServerListener thread
 * for each. Binding happens in the constructor, so the port is taken before start() is called.
 */
package com.synevia.syneViaCore.Main;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.script.Invocable;

import com.synevia.syneViaCore.connection.ConnectionConfig;
import com.synevia.syneViaCore.connection.Log;

/**
 * This thread binds to the port given by the connection configuration
 * and starts a {@link ServerListener} for each accepted socket.
 *
 */
public final class ServerAcceptor extends Thread
{
	private Socket clientSocket;
	private ServerSocket serverSocket;
	private String functionName;
	private String scriptName;
	private Invocable script;
	private ConnectionConfig config;

	public ServerAcceptor(ConnectionConfig config, String scriptName, Invocable script, String functionName)
	{
		this.config = config;
		this.scriptName = scriptName;
		this.script = script;
		this.functionName = functionName;

		// bind to port
		int port = 0;
		try
		{
			// The port number is read from getHost(); for example, "5000" binds port 5000, and a
			// value that is not a number lands in the NumberFormatException branch.
			port = Integer.parseInt(config.getHost());
			serverSocket = new ServerSocket(port);
			Functions.getConnection(config.getName()).setServerSocket(serverSocket);
			Log.logSystem(getId()+"/Server connection started on port:"+port);
		} catch( NumberFormatException nfe)
		{
			Log.logSystem(getId()+"/----------------  ERROR: Port is not a number:"+config.getHost()+"  ----------------");
			stop();
		} catch( BindException be)
		{
			Log.logSystem(getId()+"/----------------  ERROR: Port in use:"+port+"  ----------------");
			stop();
		} catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
	}
	public final void run()
	{
		while( Functions.getConnection(config.getName()).isRunning() )
		{
			try
			{
				// accept blocks until a peer connects; a failed accept is logged, and the loop
				// checks isRunning again before the next try.
				clientSocket = serverSocket.accept();
			} catch(IOException e)
			{
				Log.logSystem(getId()+"/----------------  ERROR: IO:"+serverSocket.getLocalPort()+"  ----------------");
				e.printStackTrace();
				continue;
			} // try

			// Each accepted socket is handed to the connection record in turn and also gets its
			// own listener thread, so several peers can be read at once.
			Functions.getConnection(config.getName()).setSocket(clientSocket);

			Log.logSystem(getId()+"/Server TCP/IP socket accepted on address:"+clientSocket.getInetAddress()+":"+clientSocket.getPort()+"["+clientSocket.getLocalPort()+"]");

			new ServerListener(clientSocket, scriptName, script, functionName, config).start();
		} // while
	} // run
}
