/*
 * Runs SQL through Functions as a script does, against a live MariaDB test database reached as
 * root with an empty password. The class creates one table for both tests before they run and
 * drops it afterwards. A connections file in a temporary folder describes the "db" connection, and
 * ScriptStarter.connections is built from it. System.out stays captured for the whole class, so a
 * test can look for log lines, and is restored in dropTable. Both tests share the table, so each
 * uses its own ids (1 and 2, 9 to 11), and the first test's select filters on id < 3; this keeps
 * both tests independent of run order.
 */
package com.synevia.syneViaCore.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Types;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.synevia.syneViaCore.connection.ConnectionList;

/** SQL against MariaDB on 127.0.0.1:3306, through Functions as a script calls it. */
class SqlJobTest {

	static final String URL = "jdbc:mariadb://127.0.0.1:3306/test";
	/**
	 * Process id plus the low digits of nanoTime make the name unique per run; for example pid
	 * 4321 and a nanoTime ending in 12345 give sql_job_4321_12345.
	 */
	static final String TABLE = "sql_job_" + ProcessHandle.current().pid() + "_" + (System.nanoTime() % 100000);
	static ScriptEngine engine;
	/**
	 * Gathers everything printed to System.out for the whole class, so assertions search the text
	 * accumulated so far rather than one test's output alone.
	 */
	static final ByteArrayOutputStream log = new ByteArrayOutputStream();
	/**
	 * Saved when the class loads, before setUp redirects System.out, so dropTable can put the real
	 * console back.
	 */
	static final PrintStream stdout = System.out;

	@BeforeAll
	static void setUp(@TempDir Path dir) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement st = c.createStatement()) {
			st.execute("create table " + TABLE + " (id int primary key, name varchar(20))");
		}
		System.setOut(new PrintStream(log, true));
		// an SQL connection keeps the driver in user, the URL in password, the user in database
		Path connections = dir.resolve("connections.js");
		Files.writeString(connections, "var db={\"type\":\"SQL\",\"user\":\"org.mariadb.jdbc.Driver\",\"password\":\""
				+ URL + "\",\"database\":\"root\",\"schema\":\"\"};\n");
		// Rebuilt from this file so the name 'db' resolves to the connection written above.
		ScriptStarter.connections = new ConnectionList(connections.toString(), null);
		engine = new ScriptEngineManager().getEngineByName("JavaScript");
		Functions.scriptingEngine = (Invocable) engine;
		engine.eval("var F = Java.type('com.synevia.syneViaCore.Main.Functions');");
		// Exposes the table name to scripts as the variable T.
		engine.put("T", TABLE);
	}

	@AfterAll
	static void dropTable() throws Exception {
		System.setOut(stdout);
		try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement st = c.createStatement()) {
			st.execute("drop table if exists " + TABLE);
		}
	}

	@Test
	void sqlInsertSelectErrorReconnectsAndStop() throws Exception {
		engine.eval("F.startSQLConnection('db')");
		// An insert through executeSQL answers "OK" rather than a row count.
		assertEquals("OK", engine.eval("F.executeSQL(\"insert into \" + T + \" (id, name) values (1, 'one')\", 'db')"));
		assertEquals("OK", engine.eval("F.executeSQL(\"insert into \" + T + \" (id, name) values (2, 'two')\", 'db')"));
		// A select returns a JSON array with one object per row in query order, and every value
		// comes back as a string: id 1 becomes "1".
		assertEquals("[{\"id\":\"1\",\"name\":\"one\"},{\"id\":\"2\",\"name\":\"two\"}]",
				engine.eval("F.executeSQL('select id, name from ' + T + ' where id < 3 order by id', 'db')"));

		// Keeps the current JDBC connection so the test can check that a failing query replaces
		// it.
		Connection before = HttpSqlClient.connection;
		// A query on a nonexistent table yields {"mysql":"error"}, logs the restart, closes the
		// old connection and opens a new one; the next select then works on the new connection.
		assertEquals("{\"mysql\":\"error\"}", engine.eval("F.executeSQL('select * from ' + T + '_missing', 'db')"));
		assertTrue(log.toString().contains("Attempting to restart connection"));
		assertNotSame(before, HttpSqlClient.connection);
		assertTrue(before.isClosed());
		assertEquals("[{\"name\":\"two\"}]", engine.eval("F.executeSQL('select name from ' + T + ' where id = 2', 'db')"));

		engine.eval("F.stopSQLConnection('db')");
		// stopSQLConnection closes the connection currently held, which is the one opened by the
		// restart.
		assertTrue(HttpSqlClient.connection.isClosed());
	}

	@Test
	void sqlOtherVerbsEmptySelectAndUnknownConnection() throws Exception {
		// Rows 9 to 11 are written with plain JDBC, because executeSQL runs only select and
		// insert.
		Functions.startSQLConnection("db");
		try (Connection c = DriverManager.getConnection(URL, "root", "");
				PreparedStatement ps = c.prepareStatement("insert into " + TABLE + " (id, name) values (?, ?)")) {
			ps.setInt(1, 9);
			ps.setString(2, "nine");
			ps.executeUpdate();
			ps.setInt(1, 10);
			// The value holds a double quote, a backslash and a newline, so its JSON escaping can
			// be checked on the way back.
			ps.setString(2, "a \"q\" \\ b\nc");
			ps.executeUpdate();
			ps.setInt(1, 11);
			ps.setNull(2, Types.VARCHAR);
			ps.executeUpdate();
		}
		// only select and insert are run; any other verb gives "" and leaves the table as it was
		assertEquals("", Functions.executeSQL("delete from " + TABLE + " where id = 9", "db"));
		// The verb check ignores case: an uppercase SELECT runs, and row 9 survived the refused
		// delete.
		assertEquals("[{\"name\":\"nine\"}]", Functions.executeSQL("SELECT name from " + TABLE + " where id = 9", "db"));
		// A select that matches no rows gives an empty JSON array, not "".
		assertEquals("[]", Functions.executeSQL("select name from " + TABLE + " where id = -1", "db"));
		// quotes, backslashes and newlines are escaped; NULL is JSON null
		JsonArray rows = JsonParser.parseString(
				Functions.executeSQL("select name from " + TABLE + " where id in (10, 11) order by id", "db")).getAsJsonArray();
		assertEquals("a \"q\" \\ b\nc", rows.get(0).getAsJsonObject().get("name").getAsString());
		assertTrue(rows.get(1).getAsJsonObject().get("name").isJsonNull());
		Functions.stopSQLConnection("db");

		Functions.startSQLConnection("nothere");
		// An unknown connection name is only logged; startSQLConnection returns without throwing.
		assertTrue(log.toString().contains("Connection not found for nothere. Aborting SQL connect..."));
	}
}
