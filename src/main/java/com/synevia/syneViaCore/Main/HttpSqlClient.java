/*
 * Provides two static services: sending an HTTP request and packing the reply into a JSON text,
 * and running SQL over one shared JDBC connection and statement. connect must succeed before
 * executeSql, since executeSql uses the statement it creates; a failed query calls connect again
 * to replace both. The connection and statement are static, so every caller shares the last ones
 * set up.
 */
package com.synevia.syneViaCore.Main;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.synevia.syneViaCore.connection.ConnectionConfig;
import com.synevia.syneViaCore.connection.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

public class HttpSqlClient {
	
	private static Statement statement = null;
	static Connection connection = null;
	
	/**
	 * Returns a JSON text with ResponseCode, ResponseHeader and ResponseBody whenever a reply
	 * arrives, or plain error text when the connection, URL or I/O fails, so callers must tell the
	 * two apart.
	 */
	public static String sendHttpRequest(String verb, String url, String headers, String body) {

		// --- Sending data to target server(client) ---

		if (Functions.isTransmissionTrace())
			Log.logSystem("HTTP RQ (client):" + verb + ", url:" + url
					+ ", Headers:" + headers + ", Body:" + body);

		String result = "ERROR: HTTP RQ (client) No Response received";

		HttpURLConnection connectionTarget = null;

		try {
			// Prepare HTTP request
			URL targetURL = new URL(url);

			connectionTarget = (HttpURLConnection) targetURL.openConnection();
			connectionTarget.setRequestMethod(verb);

			// Headers come as lines of 'Name: value', so 'Accept: text/plain' splits into two
			// parts and is set, while 'X: a: b' gives three parts and is only logged. An empty
			// headers string yields one empty line and so one logged error.
			String[] headerLines = headers.split("\n");
			String[] parts = null;

			for (int i = 0; i < headerLines.length; i++) {
				// Adding headers to HTTP request
				parts = headerLines[i].split(": ");
				if (parts.length == 2) {
					connectionTarget.setRequestProperty(parts[0], parts[1]);
				} else
					Log.logSystem("ERROR: HTTP RQ (client) Header pair expected but not found:"
							+ headerLines[i]);
			}

			// The length counts UTF-8 bytes rather than chars, matching the bytes written below.
			connectionTarget.setRequestProperty("Content-Length",
					(Integer.toString((body.getBytes(StandardCharsets.UTF_8)).length)));
			connectionTarget.setUseCaches(false);
			connectionTarget.setDoInput(true);
			// a GET has no body: writing one would turn it into a POST
			connectionTarget.setDoOutput(!verb.equals("GET"));

			// Send HTTP request
			if (!verb.equals("GET")) {
				DataOutputStream wr = new DataOutputStream(
						connectionTarget.getOutputStream());
				wr.write(body.getBytes(StandardCharsets.UTF_8));
				wr.flush();
				wr.close();
			}

			int responseCode = connectionTarget.getResponseCode();

			if (Functions.isTransmissionTrace())
				Log.logSystem("HTTP RQ (client) finished with Response code:"
						+ String.valueOf(responseCode));

			StringBuilder httpHeaders = new StringBuilder();
			Map<String, List<String>> map = connectionTarget.getHeaderFields();

			for (Map.Entry<String, List<String>> entry : map.entrySet()) {
				if (Functions.isTransmissionTrace())
					Log.logSystem("H:" + entry.getKey() + ": "
							+ entry.getValue().get(0));
				
				// The JDK reports the status line under a null key, so it is written as a bare
				// line.
				if(entry.getKey() == null) {
					httpHeaders.append(entry.getValue().get(0) + "\n");
					continue;
				}
				
				if(entry.getValue().get(0) == null) {
					httpHeaders.append(entry.getKey() + ": \n");
					continue;
				}
				
				httpHeaders.append(entry.getKey() + ": "
						+ entry.getValue().get(0) + "\n");

			}

			String strHeaders = httpHeaders.toString();
			
			
			// a 4xx/5xx reply's body comes from the error stream (null when empty), so it is returned as a 2xx one
			InputStream is = responseCode < 400 ? connectionTarget.getInputStream() : connectionTarget.getErrorStream();
			if (is == null)
				is = InputStream.nullInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));

			StringBuffer responseBody = new StringBuffer();
			String line;
			// readLine strips line ends, so each line is followed by a carriage return in the
			// returned body.
			while ((line = rd.readLine()) != null) {
				responseBody.append(line);
				responseBody.append('\r');
			}
			rd.close();
			result = responseBody.toString();
			
			
			JsonObject resultResponse = new JsonObject();
			resultResponse.addProperty("ResponseCode", responseCode);
			resultResponse.addProperty("ResponseHeader", strHeaders);
			resultResponse.addProperty("ResponseBody", result);
			
			 if (Functions.isTransmissionTrace())
					 Log.logSystem("HTTP RQ (client) Response data:"
								+ resultResponse.toString());

			return resultResponse.toString();
			

		} catch (ConnectException e) {
			Log.logSystem("ERROR: HTTP RQ (client) Unable to connect to target:"
					+ url);
		} catch (MalformedURLException e) {
			Log.logSystem("ERROR: HTTP RQ (client) URL is not in a correct Format:"
					+ url);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connectionTarget != null)
				connectionTarget.disconnect();
		}

		// Reached only after a caught exception, so the caller gets plain text rather than JSON.
		return result;
	}
	
	
	public static void connect(String connectionName) {
		
		try {
		
		ConnectionConfig config = Functions.getConnection(connectionName);
		
		if (config == null) {
			Log.logSystem("Connection not found for "+connectionName+". Aborting SQL connect...");
			return;
		}
		
		// The driver class name is read from the config's user field, and the call below passes
		// its password, database and schema fields as DriverManager's URL, user and password.
		String driverClass = config.getUser();

		Class.forName (driverClass);
		
		Log.logSystem("Starting SQL Connection. Driver Registered!");
		
		try {
			if (connection != null)
				connection.close(); // the connection this one replaces
			connection = DriverManager.getConnection (config.getPassword(), config.getDatabase(), config.getSchema());
			
		} catch (SQLException ex) {
		    Log.logSystem("Connection Failed! Check output console below:");
		    ex.printStackTrace();
		    return;
		}
		 
		if (connection != null) {
			Log.logSystem("Database connection established to:"+ connection.getMetaData().getURL()); 
		} else 
			Log.logSystem("Database connection FAILED!");
		
		// The shared statement is rebuilt from the new connection, and executeSql relies on it.
		statement = connection.createStatement();
	    } catch (ClassNotFoundException e) {
			e.printStackTrace();
	    } catch (SQLException e) {
			e.printStackTrace();
	    }
	 
	}
	
    /**
     * connectionName is used only to reconnect after an error; the query itself runs on the shared
     * statement.
     */
    public static String executeSql(String query, String connectionName) {   
       
    	
    	String result = "";
    	
    	// The verb is the text before the first space, lowercased; only select and insert are run,
    	// and any other verb returns the empty string.
    	String verb = query.substring(0, query.indexOf(" ")).toLowerCase();
    	
        try {  
        	
        	if (verb.equals("select")) {  

	            ResultSet rs = statement.executeQuery( query );  
	          
	            result += "[";
	            
	            while ( rs.next() )   {
	            	
	            	result += "{";
	                    
		            for ( int i = 1; i < ( rs.getMetaData().getColumnCount()+1 ); i++ ) {  
		            	
		            	result += new JsonPrimitive(rs.getMetaData().getColumnName(i)).toString()+":";
		            	
		            	// Each column becomes a quoted, escaped JSON string and SQL NULL becomes
		            	// the literal null, so a row with id 1 and a NULL name gives
		            	// {"id":"1","name":null}; numbers are not kept as JSON numbers.
		            	result += (rs.getObject(i) == null ? "null" : new JsonPrimitive(rs.getObject(i).toString()).toString())+",";
		            	
		            }
		            
		            // Drops the comma after the row's last column.
		            result = result.substring(0, result.length() - 1);

		            result += "},";
	            }
	            
	            // Drop the trailing comma only when at least one row was written
	            if (result.endsWith(","))
	            	result = result.substring(0, result.length() - 1);

	        	result += "]";

        	} else if (verb.equals("insert")) {
        		
        		statement.executeUpdate( query );  
        		result = "OK";
        	
        	}
            
        } catch (SQLException e) {  
       	
        	Log.logSystem ("SQL ERROR. Please send this log to contact@vendor.example. Attempting to restart connection.");
        	// Callers receive this fixed JSON object in place of results whenever the query
        	// throws.
        	result = "{\"mysql\":\"error\"}";
        	
        	connect (connectionName);
        	
	        e.printStackTrace();
        }  
        
        return result;
	}
}
