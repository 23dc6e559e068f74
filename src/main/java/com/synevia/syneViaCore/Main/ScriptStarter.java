/*
 * Boots the scripting side: loads connections from a file, then evaluates each script listed in
 * another file into one JavaScript engine, whose Invocable is handed to Functions for later calls.
 * properties must be set before startEngine runs, and file paths are the working directory joined
 * directly to property values. It also stops all connections and forwards transaction and
 * script-function requests to Functions.invoke.
 */
package com.synevia.syneViaCore.Main;

import com.synevia.syneViaCore.connection.ConnectionList;
import com.synevia.syneViaCore.connection.FileGroup;
import com.synevia.syneViaCore.connection.Log;
import com.synevia.syneViaCore.connection.MessageStore;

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

public final class ScriptStarter {
	
	public static MessageStore variables;
	public static ConnectionList connections;
	public static Properties properties; // Script Properties (configuration)
	
	public static FileGroup scripts = new FileGroup("Scripts");
	
	public static void startEngine() {

		// With the GUI, only output is redirected, so connections must already be assigned
		// elsewhere, since loadConnections adds to it.
		if (SyneViaRun.guiDisabled == false) {
			SyneViaRun.getConsole().redirectOutput();
		} else {
			try {
				connections = new ConnectionList(System.getProperty("user.dir") + properties.getProperty("script.connections"), null);
				variables = new MessageStore(System.getProperty("user.dir") + properties.getProperty("script.variables"), null);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		ScriptEngineManager factory = new ScriptEngineManager();
		ScriptEngine engine = factory.getEngineByName("JavaScript");
		
		Functions.scriptingEngine = (Invocable) engine;
		
		try {
			
		  	Log.logSystem ("Engine started reading 'scripts.file' in Working Directory :"+System.getProperty("user.dir"));

		  	// 1. Read and load connections
		  	loadConnections (System.getProperty("user.dir") + properties.getProperty("script.connections"));

			File file = new File(System.getProperty("user.dir") + properties.getProperty("scripts.file"));
			BufferedReader br = new BufferedReader(new FileReader(file.getAbsolutePath())); 

			String st = null; 
			
			// 2. Run each custom script (in order)
			try (br) {
				// Each remaining line names a script file, opened relative to the working
				// directory and evaluated in order into the same engine, so later scripts see what
				// earlier ones defined.
				while ((st = br.readLine()) != null) { 

					// skip any  comment lines in the script 

					if (st.startsWith("//"))
						continue;

					// Only spaces are removed, so a line of tabs is not treated as empty.
					if (st.replaceAll(" ", "").equals("")) // Skip any empty lines in the scripts.file
						continue;

					
					Log.logSystem(" Loading file:"+st);
					
					try (FileReader script = new FileReader (st)) {
						engine.eval(script);
					}
					
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ScriptException e) {
					    
				// A script error ends the loop, so the scripts listed after the failing one are
				// not loaded.
				System.err.println (" ERROR: An error has occured while interpreting script:"+st+":"+e.getLineNumber());
				e.printStackTrace();
				System.err.println (e.getMessage());
			} 
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}

	private static void loadConnections (String path) throws IOException {
	
		File file = new File(path);
		BufferedReader br = new BufferedReader(new FileReader(file.getAbsolutePath())); 
		
		String st = null; 

		while ((st = br.readLine()) != null) { 
			// Every line, blank or not, is passed to the list as it is.
			connections.addLine(st);
		}
		
		br.close();
	}
	
	public static void stopConnections() {
		Log.logSystem (" Stopping all connections ...");
		
		// An IOException from one connection is printed, and the loop goes on to the rest.
		for (int i=0;i<connections.size();i++) {
			try {
				Log.logSystem ("Stopping:"+connections.get(i).getName());
				connections.get(i).stop();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			
	}
	
	
	/**
	 * Makes the same call as invokeScriptFunction; only the logged text differs.
	 */
	public static void invokeTransactionSelected (String parameter, String functionName, String messageData) {
		Log.logSystem (" Transaction Selected:"+functionName);
		Functions.invoke(parameter, functionName, messageData);
	}

	public static void invokeScriptFunction (String parameter, String functionName, String messageData) {
		Log.logSystem (" Script function invoked:"+parameter);
		Functions.invoke(parameter, functionName, messageData);
	}

}
