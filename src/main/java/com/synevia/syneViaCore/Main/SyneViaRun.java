/*
 * Entry point that runs the startup checks and then launches either the headless runner or the
 * Swing window. It checks the licence, loads config.properties into the Properties shared through
 * ScriptStarter.properties, and reads the gui.disabled flag. It then logs product details and the
 * Java version and applies date-based warning pauses, or terminates once expired. If it gets
 * through all of that, it starts StartupThread when the GUI is disabled and otherwise hands over
 * to MainWindow.main.
 */
package com.synevia.syneViaCore.Main;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.swing.UnsupportedLookAndFeelException;

import com.synevia.syneViaCore.connection.Log;
import com.synevia.syneViaCore.gui.MainWindow;
import com.synevia.syneViaCore.licensing.LicenseCheck;

public class SyneViaRun extends MainWindow {
	
	private static Thread startupThread;
	public static boolean guiDisabled=false;
	/**
	 * The body is empty, so building an instance does only what the MainWindow constructor does;
	 * main never builds one.
	 */
	public SyneViaRun() throws IOException, ClassNotFoundException, IllegalAccessException,
			InstantiationException, URISyntaxException, UnsupportedLookAndFeelException {

	}
	public static void main(String[] args) {
		try {
			//This is a simple measure not to alter app's classes
			if(!LicenseCheck.verify()) {
				return;
			}
			// ScriptStarter reads this config later on both start paths, so it must be set before
			// either one runs.
			ScriptStarter.properties = new Properties();
			// The path is relative to the working directory. If the file is missing, the
			// FileNotFoundException handler below catches it and main ends without starting either
			// path.
			try (FileInputStream propsFile = new FileInputStream("config.properties")) {
				ScriptStarter.properties.load(propsFile);
			}
			// When the key is absent, guiDisabled stays false. Only the exact lowercase "true"
			// sets it, so "TRUE" or "yes" means the GUI runs.
			if(ScriptStarter.properties.getProperty("gui.disabled")!=null) {
				guiDisabled = ScriptStarter.properties.getProperty("gui.disabled").equals("true");
				Log.logSystem("UI disabled:"+guiDisabled);
			}
			try {
				String licInfo = "\n";
				licInfo += "Product: Simulator ISO8583" +"\n";
				licInfo += "License Type: DEMO non-commercial" +"\n";
				licInfo += "Expiry: 2022-06-01" +"\n";
				licInfo += "Maintenance: 2022-04-01" +"\n";
				licInfo += "Company: Vendor DEMO " +"\n";
				licInfo += "RegistrationNumber: NOT REGISTERED" +"\n";
				licInfo += "Address: --" +"\n";
				licInfo += "City: Amsterdam" +"\n";
				licInfo += "Country: Netherlands" +"\n";
				licInfo += "email: --" +"\n";
				licInfo += " " +"\n";
				licInfo += "Product Support" +"\n";
				licInfo += "Contact: contact@vendor.example"+"\n";
				licInfo += "Software Version: 4.4.22.1 " +"\n";
				licInfo += "All Copyrights reserved " +"\n";
				licInfo += "vendor.example ";
				Log.logSystem(licInfo);
				String javaversion = System.getProperty("java.version");
				Log.logSystem("Vendor Core running on java version:"+javaversion);
				// This is a substring test, so "1.8.0_292" passes and "11.0.2" fails. Failing only
				// costs a 10-second pause before startup continues.
				if(!javaversion.contains("1.8")) {
					Log.logSystem("\n\n                          Invalid java version. \n"
							+ "Version reccomended :1.8 The application is not tested on this version");
					Log.logSystem("Waiting 10 seconds and then trying to resume in Incompatibility Mode");
					Thread.sleep(10000);
				}
				// Check license dates
				SimpleDateFormat ft = new SimpleDateFormat ("yyyy-MM-dd");
				Date now = new Date();
				Date maintenance = ft.parse("2022-04-01");
				// Parsed dates are midnight in the default time zone, so compareTo > 0 is true
				// from just after midnight of that day.
				if(now.compareTo(maintenance)>0) {
					Log.logSystem("\n\n                          Software Maintenance Expired. \n"
							+ "Please contact vendor.example (contact@vendor.example). Thank you!");
					Log.logSystem("Waiting 10 seconds and then resuming Unsupported Version");
					Thread.sleep(10000);
				}
				maintenance = ft.parse("2022-06-01");
				// After the expiry date, main returns after the pause, so neither start path runs.
				if(now.compareTo(maintenance)>0) {
					Log.logSystem("\n\n                          Software Expired. \n"
							+ "Please contact vendor.example (contact@vendor.example). Thank you!");
					Log.logSystem("Waiting 60 seconds before termination ...");
					Thread.sleep(60000);
					return;
				}
				Date nowpremaint = ft.parse("2022-04-01");
				Calendar calpremain = Calendar.getInstance();
				calpremain.setTime(nowpremaint);
				// The warning window opens two months before the maintenance date but has no end.
				// Once maintenance has lapsed, both the expired and two-month messages fire,
				// giving 15 seconds of pauses.
				calpremain.add(Calendar.MONTH, -2);
				nowpremaint = calpremain.getTime();
				if(now.compareTo(nowpremaint) > 0) {
					Log.logSystem("\n\n                          Software Maintenance expires in less than 2 months. \n"
							+ "Please contact vendor.example (contact@vendor.example). Thank you!");
					Log.logSystem("Waiting 5 seconds and then resuming...");
					Thread.sleep(5000);
				}
				
			} catch (InterruptedException | ParseException e1) {
				e1.printStackTrace();
			}
			// When true, the headless StartupThread runs. When false, control passes to MainWindow.main.
			if (SyneViaRun.guiDisabled)
			{
				try {
					// If constructing or starting the thread throws, the stack trace is printed
					// and main ends with nothing running.
					startupThread = new StartupThread();
					startupThread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else
			{
				MainWindow.main(args);
			}
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		

	}

}
