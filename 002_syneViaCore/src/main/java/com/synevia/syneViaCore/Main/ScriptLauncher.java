package com.synevia.syneViaCore.Main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import com.synevia.syneViaCore.a.ConnectionManager;
import com.synevia.syneViaCore.a.Log;
import com.synevia.syneViaCore.a.NamedList;
import com.synevia.syneViaCore.a.VariableStore;

/**
 * @name "Script Launcher"
 * <br> Lauches Scripting API and stops all connections
 */
public final class ScriptLauncher {
	
	/**
	 * @Description "Variables Storage"
	 */
	public static VariableStore variableStore;
	/**
	 * @Description "Connectin Store"
	 */
	public static ConnectionManager connectionStore;
	public static NamedList scripts = new NamedList("Scripts");
	public static Properties config;
	
	/**
	 * @Description "Engine initializer"
	 * <br> Initializes engine, reads all scripts added in <b>scripts.file</b>
	 */
	public static void start() {
		// With the GUI enabled, the stores are not created here. Headless, they are built from the
		// paths in config.
		if(!SyneViaRun.guiDisabled)
		{
			SyneViaRun.getInstance().initialize();
		}else
		{
			try {
				// Config paths are appended to user.dir with no separator, so these property
				// values must begin with one.
				connectionStore = new ConnectionManager(System.getProperty("user.dir")+config.getProperty("script.connections"),null);
				variableStore = new VariableStore(System.getProperty("user.dir")+config.getProperty("script.variables"),null);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		ScriptEngineManager mgr = new ScriptEngineManager();
		ScriptEngine engine = mgr.getEngineByName("JavaScript");
		// If no engine named JavaScript is registered, engine is null and the first eval fails.
		Functions.scriptingEngine  = (Invocable) engine;
		
		try {
			Log.log("Engine started reading 'scripts.file' in Working Directory :"+System.getProperty("user.dir"));
			// All connections are registered before any script is evaluated.
			loadConnections(System.getProperty("user.dir")+config.getProperty("script.connections"));
			File config = new File(System.getProperty("user.dir")+ScriptLauncher.config.getProperty("scripts.file"));
			BufferedReader scriptReader = new BufferedReader(new FileReader(config.getAbsolutePath()));
			String currentLine = null;
			
			try {
				while((currentLine = scriptReader.readLine()) != null) {
					// Lines beginning with "//" are skipped, as are lines made only of spaces
					// (tabs are not removed). Every other line is opened as a path exactly as
					// written, not prefixed with user.dir.
					if(!currentLine.startsWith("//"))
					{
						if(!currentLine.replaceAll(" ", "").equals("")) {
							Log.log("Loading file:"+currentLine);
							engine.eval(new FileReader(currentLine));
						}
					}
				}
				
				} catch (IOException e) {
				
					e.printStackTrace();
				} catch (ScriptException e) {
					// The first ScriptException ends the loop, so later scripts are not loaded.
					// currentLine names the failing file.
					System.err.println("ERR: An error has occured while interpreting script:"+currentLine+":"+e.getLineNumber());
					e.printStackTrace();
					System.err.println(e.getMessage());
				}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Every line, blank ones included, is passed to addConnection.
	 */
	private static void loadConnections(String connectionFile) throws IOException {
		File config = new File(connectionFile); BufferedReader scriptReader = new
		  BufferedReader(new FileReader(config.getAbsolutePath())); String currentLine
		  = null;
		  
		  while((currentLine = scriptReader.readLine()) != null) {
			  connectionStore.addConnection(currentLine); } 
		  scriptReader.close();
		 
		
	}
	
	
	
	/**
	 * @Description "Stops all connections"
	 */
	public static void stopAll() {
		Log.log("Stopping all connections ...");
		// An IOException on one connection is logged and the loop goes on with the rest.
		for(int i=0;i<connectionStore.size();i++) {
			try {
				Log.log("Stopping:"+connectionStore.get(i).getName());
				connectionStore.get(i).stop();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * @param connectionID "Target connection name"
	 * @param transaction "Selected transaction"
	 * @param fields "Transaction fields"
	 */
	public static void handleTransaction(String connectionID,String transaction, String fields) {
		// Both public entry points forward to Functions.invoke and differ only in the log text.
		Log.log("Transaction Selected:"+transaction);
		Functions.invoke(connectionID, transaction, fields);
	}
	/**
	 * 
	 * @param connectionName "Connection name"
	 * @param jsonFieldSet "Transaction name"
	 * @param transactionFields "Transaction fields"
	 */
	public static void callScriptFunction(String connectionName,String jsonFieldSet,String transactionFields)
	{
		Log.log("Script function invoked:"+connectionName);
		Functions.invoke(connectionName,jsonFieldSet,transactionFields);
	}
}
