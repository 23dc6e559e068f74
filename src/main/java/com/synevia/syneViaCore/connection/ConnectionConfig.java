/*
 * Holds one data connection's settings, all stored as strings, together with the runtime state
 * that goes with them. Settings travel as JSON in two ways: toJson serializes a shallow clone
 * through Gson, while writeFields and readFields stream each field under a numeric key that both
 * methods must agree on. For file connections the file's lines are cached as byte arrays:
 * loadLines fills the cache, nextLine walks it with a cursor that rewind moves, appendLine writes
 * to disk and then to the cache, and clear empties both. stop closes the sockets of TCP/IP
 * connections.
 */
package com.synevia.syneViaCore.connection;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import generated.json.adapters.AdapterRegistry;
import generated.json.adapters.JsonFieldReader;
import generated.json.adapters.JsonFieldWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Object for storing channel(connection) configuration details and/or
 * initiate in memory instance of the connection
 * to the one of the data source or sink objects
 */
public class ConnectionConfig implements Cloneable {

  /**
   * Instance name of the connection configuration.
   */
  private String name;

  /**
   * Character encoding of the data.
   */
  private String encoding = "ascii";
  // file system
  // socket server
  // socket client
  // web server
  // database

  /**
   * Connection type: file, TCP/IP, HTTP or SQL.
   */
  private String type;

  /**
   * Short description of connection configuration settings.
   */
  private String description;

  /**
   * Host name in case of socket and http connecton configuration.
   */
  private String host;

  /**
   * File system path to the source file.
   */
  private String path;

  private String user;

  private String password;

  private String database;

  private String schema;

  /**
   * Connection mode, e.g. server.
   */
  private String mode;

  /**
   * Done reading limit.
   */
  private String limit = "2";

  /**
   * File format: binary, text.
   */
  private String format = "binary";

  /**
   * Related socket object: initiated for both client and server side connections.
   */
  private transient Socket socket;

  private String delimiter = null;

  /**
   * Description and comment section.
   */
  private String comment = "";

  /**
   * Connection enabled flag.
   */
  private String enabled = "false";

  /**
   * Tree node of this connection, needed for updates.
   */
  transient DefaultMutableTreeNode treeNode;

  /**
   * Flag for telling if connection is still alive.
   */
  private transient boolean running = true;

  /**
   * Related object of the menu item.
   */
  private transient JMenuItem menuItem;

  /**
   * Lines (arrays of bytes) loaded from or appended to the file.
   */
  private transient ArrayList<byte[]> lines = new ArrayList<byte[]>();

  /**
   * Number of lines loaded from the file.
   */
  private transient int lineCount;

  /**
   * Next line index to be read.
   */
  private transient int readIndex;

  /**
   * In case of socket server it is used
   */
  private transient ServerSocket serverSocket;

  /**
   * Converter to a JSON string representation.
   * @return loaded record values as String
   */
  public final String toJson() {
    // "{}" is returned if cloning fails, so callers always receive a JSON object string.
    String ret = "{}";
    try {

      Gson gson = new Gson();
      // Object.clone gives a shallow copy, so nulling the copy's lines leaves this instance's
      // cache intact while the copy is serialized.
      ConnectionConfig tmp = (ConnectionConfig) this.clone();
      // reference is not kept
      tmp.lines = null;

      if (this.path != null && !this.path.equals("")) {

        // Only prints the path to standard output when one is set; it does not affect the returned
        // JSON.
        System.out.println("DBG:path:" + this.path);
      }
      // Newlines are stripped so the result stays on one line, which ConnectionList.saveToFile and
      // its line-by-line reader rely on: one "var NAME={...};" entry per line.
      ret = gson.toJson(tmp).replaceAll("\n", "");

    } catch (CloneNotSupportedException e1) {
      e1.printStackTrace();
    }
    return ret;
  }

  /**
   *
   * @return  max number of lines/data packages to be read
   */
  public final int getLimit() {
    // The limit is kept as text, so the default "2" yields 2. A null or non-numeric value, which
    // readFields can store, makes parseInt throw NumberFormatException.
    return Integer.parseInt(this.limit);
  }

  /**
   *
   * @return  format of data for reading/writing
   */
  public final String getFormat() {
    return this.format;
  }

  /**
   *
   * @return true if file type of source/destination
   */
  public final boolean isFile() {
    // The match ignores case, so "File" or "FILE" also count. A null type throws
    // NullPointerException here, as it does in the other type checks below.
    if (this.type.equalsIgnoreCase("file")) {
      return true;
    } else {
      return false;
    }
  }

  /**
   *
   * @return true if tcp/ip type of source/destination
   */
  public final boolean isTcpIp() {
    if (this.type.equalsIgnoreCase("TCP/IP")) {
      return true;
    } else {
      return false;
    }
  }

  /**
   *
   * @return true if http type of source/destination
   */
  public final boolean isHttp() {
    if (this.type.equalsIgnoreCase("HTTP")) {
      return true;
    } else {
      return false;
    }
  }

  /**
   *
   * @return true if database sql query is source/destination
   */
  public final boolean isSql() {
    if (this.type.equalsIgnoreCase("SQL")) {
      return true;
    } else {
      return false;
    }
  }

  /**
   *
   * @return value for File path
   */
  public final String getPath() {
    return this.path;
  }

  public final void setPath(final String pathIn) {
    this.path = pathIn;
  }

  public final String getType() {
    return this.type;
  }

  public final void setType(final String typeIn) {
    this.type = typeIn;
  }

  /**
   * Each line is appended to the cache as bytes in the platform default charset, with terminators
   * removed by readLine; the encoding field is not consulted. Calling this twice adds the file's
   * lines again, and lineCount keeps growing.
   */
  public final void loadLines() throws IOException {
    File f = new File(this.path);

    if (!f.exists()) {
      // A missing file is created empty and the method returns early, so readIndex and the cache
      // keep their earlier values.
      Log.logSystem("ERROR: missing file :" + this.path + ". Creating it.");
      f.createNewFile();
      return;
    } else {
      // this line reader will hold whole file in memory
      try (BufferedReader reader = new BufferedReader(new FileReader(f.getAbsolutePath()))) {
        String line = null;
        while ((line = reader.readLine()) != null) {
          lines.add(line.getBytes());
          lineCount++;
        }
      }

    }
    // Resetting the cursor makes the next nextLine call return the first cached line.
    readIndex = 0;
  }

  /**
   * There is no bounds check: an index at or past lineCount makes nextLine return null, and a
   * negative index makes lines.get throw IndexOutOfBoundsException.
   */
  public final void rewind(final int index) {
    readIndex = index;
  }

  public final byte[] nextLine() {
    byte[] ret = null;
    // The bound is lineCount, not lines.size(). appendLine adds to lines without raising
    // lineCount, so appended lines are never returned here: load 3 lines, append 1, and nextLine
    // gives 3 lines, then null.
    if (readIndex < lineCount) {
      ret = lines.get(readIndex);
      readIndex++;
    }
    return ret;
  }

  public final String getName() {
    return this.name;
  }

  public final void setName(final String nameIn) {
    this.name = nameIn;
  }

  public final String getDescription() {
    return this.description;
  }

  public final void setDescription(final String descriptionIn) {
    this.description = descriptionIn;
  }

  public final String getHost() {
    return this.host;
  }

  public final void setHost(final String hostIn) {
    this.host = hostIn;
  }

  public final Socket getSocket() {
    return this.socket;
  }

  public final void setSocket(final Socket socketIn) {
    this.socket = socketIn;
  }

  public final String getMode() {
    return this.mode;
  }

  public final void setMode(final String modeIn) {
    this.mode = modeIn;
  }

  public final boolean isServer() {
    // The comparison is case-sensitive, and a null mode throws NullPointerException.
    if (this.mode.equals("server")) {
      return true;
    }
    return false;
  }

  /**
   * The node's user object is this config, and toString makes the node's label the name.
   * ConnectionMenuListener reads the config back through treeNode, so this method or setTreeNode
   * must run before the menu item is used.
   */
  public final void addToTree(final DefaultMutableTreeNode node) {
    treeNode = new DefaultMutableTreeNode(this);
    node.add(treeNode);
  }

  @Override
  public String toString() {
    return name;
  }

  public final void setTreeNode(final DefaultMutableTreeNode nodeIn) {
    this.treeNode = nodeIn;
  }

  public final void stop() throws IOException {

    // This is an exact, case-sensitive match, unlike isTcpIp, so a type of "tcp/ip" passes isTcpIp
    // but closes nothing here. Only this branch sets running to false.
    if (this.type.equals("TCP/IP")) {

      Log.logSystem("Stopping connection:" + this.name);
      // The server socket is closed before the client socket, and either one may be null if it was
      // never set.
      if (serverSocket != null) {
        serverSocket.close();
      }
      if (this.socket != null) {
        this.socket.close();
      }
      this.running = false;
    } else if (this.type.equals("file")) {
      // nothing to close for files
    }
  }

  public final boolean isRunning() {
    return this.running;
  }

  public final void setServerSocket(final ServerSocket serverSocketIn) {
    this.serverSocket = serverSocketIn;
  }

  /**
   * Each call adds a new menu item and listener. The listener holds this config and opens a panel
   * for it when the item is chosen.
   */
  public final void addToMenu(final JMenu menu) {
    menuItem = new JMenuItem(this.name);
    menu.add(menuItem);
    menuItem.addActionListener(new ConnectionMenuListener(this));
  }

  /**
   *
   * @param line data to be added to file
   * @param doFlush do we flush to disk right away
   */
  public final void appendLine(final byte[] line, final boolean doFlush) {
    // The file is reopened in append mode on every call, so each line lands at the end of the file
    // followed by "\n".
    File f = new File(this.path);

    try (FileOutputStream fout = new FileOutputStream(f, true)) {

      fout.write(line);
      fout.write("\n".getBytes());

      fout.flush();
      // Memory is updated only after the write, so a failed write leaves the list as the file.
      lines.add(line);
    } catch (IOException e1) {

      e1.printStackTrace();
    }
  }

  public final void clear() {
    // The cache and cursor are reset before the file is touched, so memory is already empty even
    // if truncation fails.
    readIndex = 0;
    lines.clear();
    lineCount = 0;
    try {
      File f = new File(this.path);

      // Opening a PrintWriter on the file truncates it to zero length, creating it if it is
      // missing, and closing it at once leaves the file empty.
      PrintWriter wout = new PrintWriter(f);
      wout.close();
    } catch (IOException e1) {

      // The failure is only printed, so callers are not told that the file may still hold data.
      e1.printStackTrace();
    }
  }

  public final String getUser() {
    return this.user;
  }

  public final String getPassword() {
    return this.password;
  }

  public final String getDatabase() {
    return this.database;
  }

  public final String getSchema() {
    return this.schema;
  }

  public final String getComment() {
    return this.comment;
  }

  public final boolean isEnabled() {
    // The match is case-sensitive: only the exact string "true" enables the connection, "TRUE"
    // gives false, and a null value throws NullPointerException.
    return this.enabled.contentEquals("true");
  }

  /**
   * Writes the fields in JSON form.
   */
  public final void writeFields(final Gson gson, final JsonWriter jsonOut,
    final JsonFieldWriter jsonFieldWriter) throws IOException {
    jsonOut.beginObject();
    // The comparison with this is always true, since no field can hold the instance itself, so
    // every field is passed to the writer, null ones included. Each numeric key given to
    // writeFieldName must match the case label that readFields uses for the same field, for
    // example 20 for name.
    if ((Object) this != this.name) {
      jsonFieldWriter.writeFieldName(jsonOut, 20);
      jsonOut.value(this.name);
    }
    if ((Object) this != this.type) {
      jsonFieldWriter.writeFieldName(jsonOut, 4);
      jsonOut.value(this.type);
    }
    if ((Object) this != this.encoding) {
      jsonFieldWriter.writeFieldName(jsonOut, 21);
      jsonOut.value(this.encoding);
    }
    if ((Object) this != this.description) {
      jsonFieldWriter.writeFieldName(jsonOut, 12);
      jsonOut.value(this.description);
    }
    if ((Object) this != this.host) {
      jsonFieldWriter.writeFieldName(jsonOut, 19);
      jsonOut.value(this.host);
    }
    if ((Object) this != this.path) {
      jsonFieldWriter.writeFieldName(jsonOut, 5);
      jsonOut.value(this.path);
    }
    if ((Object) this != this.user) {
      jsonFieldWriter.writeFieldName(jsonOut, 18);
      jsonOut.value(this.user);
    }
    if ((Object) this != this.password) {
      jsonFieldWriter.writeFieldName(jsonOut, 8);
      jsonOut.value(this.password);
    }
    if ((Object) this != this.database) {
      jsonFieldWriter.writeFieldName(jsonOut, 24);
      jsonOut.value(this.database);
    }
    if ((Object) this != this.schema) {
      jsonFieldWriter.writeFieldName(jsonOut, 6);
      jsonOut.value(this.schema);
    }
    if ((Object) this != this.mode) {
      jsonFieldWriter.writeFieldName(jsonOut, 9);
      jsonOut.value(this.mode);
    }
    if ((Object) this != this.limit) {
      jsonFieldWriter.writeFieldName(jsonOut, 0);
      jsonOut.value(this.limit);
    }
    if ((Object) this != this.format) {
      jsonFieldWriter.writeFieldName(jsonOut, 11);
      jsonOut.value(this.format);
    }
    if ((Object) this != this.socket) {
      jsonFieldWriter.writeFieldName(jsonOut, 22);
      // Unlike the string fields, the socket is written through whatever adapter AdapterRegistry
      // returns for Socket.
      AdapterRegistry.getTypeAdapter(gson, Socket.class, this.socket).write(jsonOut, this.socket);
    }
    if ((Object) this != this.delimiter) {
      jsonFieldWriter.writeFieldName(jsonOut, 7);
      jsonOut.value(this.delimiter);
    }
    if ((Object) this != this.comment) {
      jsonFieldWriter.writeFieldName(jsonOut, 13);
      jsonOut.value(this.comment);
    }
    if ((Object) this != this.enabled) {
      jsonFieldWriter.writeFieldName(jsonOut, 17);
      jsonOut.value(this.enabled);
    }
    jsonOut.endObject();
  }

  /**
   * Reads the fields from JSON form.
   */
  public final void readFields(final Gson gson, final JsonReader jsonIn, final JsonFieldReader jsonFieldReader) throws IOException {
    // Keys arrive as numeric indexes in any order, and each case consumes exactly one value so the
    // reader stays aligned for the next key.
    jsonIn.beginObject();
    while (jsonIn.hasNext()) {
      int jsonFieldIndex = jsonFieldReader.readFieldIndex(jsonIn);
      // This is checked before the switch so that each case can consume a JSON null with nextNull
      // and store null in its field.
      boolean isNotNull = jsonIn.peek() != JsonToken.NULL;
      switch (jsonFieldIndex) {
        case 20:
          if (isNotNull) {
            // A JSON boolean is stored as its text, so "enabled": true becomes "true" and still
            // satisfies isEnabled. Numbers go through nextString, so a limit of 5 becomes "5".
            if (jsonIn.peek() != JsonToken.BOOLEAN) {
              this.name = jsonIn.nextString();
            } else {
              this.name = Boolean.toString(jsonIn.nextBoolean());
            }
          } else {
            this.name = null;
            jsonIn.nextNull();
          }
          continue;
        case 4:
          if (isNotNull) {
            if (jsonIn.peek() != JsonToken.BOOLEAN) {
              this.type = jsonIn.nextString();
            } else {
              this.type = Boolean.toString(jsonIn.nextBoolean());
            }
          } else {
            this.type = null;
            jsonIn.nextNull();
          }
          continue;
        case 21:
          if (isNotNull) {
            if (jsonIn.peek() != JsonToken.BOOLEAN) {
              this.encoding = jsonIn.nextString();
            } else {
              this.encoding = Boolean.toString(jsonIn.nextBoolean());
            }
          } else {
            this.encoding = null;
            jsonIn.nextNull();
          }
          continue;
        case 12:
          if (isNotNull) {
            if (jsonIn.peek() != JsonToken.BOOLEAN) {
              this.description = jsonIn.nextString();
            } else {
              this.description = Boolean.toString(jsonIn.nextBoolean());
            }
          } else {
            this.description = null;
            jsonIn.nextNull();
          }
          continue;
        case 19:
          if (isNotNull) {
            if (jsonIn.peek() != JsonToken.BOOLEAN) {
              this.host = jsonIn.nextString();
            } else {
              this.host = Boolean.toString(jsonIn.nextBoolean());
            }
          } else {
            this.host = null;
            jsonIn.nextNull();
          }
          continue;
        case 5:
          if (isNotNull) {
            if (jsonIn.peek() != JsonToken.BOOLEAN) {
              this.path = jsonIn.nextString();
            } else {
              this.path = Boolean.toString(jsonIn.nextBoolean());
            }
          } else {
            this.path = null;
            jsonIn.nextNull();
          }
          continue;
        case 18:
          if (isNotNull) {
            if (jsonIn.peek() != JsonToken.BOOLEAN) {
              this.user = jsonIn.nextString();
            } else {
              this.user = Boolean.toString(jsonIn.nextBoolean());
            }
          } else {
            this.user = null;
            jsonIn.nextNull();
          }
          continue;
        case 8:
          if (isNotNull) {
            if (jsonIn.peek() != JsonToken.BOOLEAN) {
              this.password = jsonIn.nextString();
            } else {
              this.password = Boolean.toString(jsonIn.nextBoolean());
            }
          } else {
            this.password = null;
            jsonIn.nextNull();
          }
          continue;
        case 24:
          if (isNotNull) {
            if (jsonIn.peek() != JsonToken.BOOLEAN) {
              this.database = jsonIn.nextString();
            } else {
              this.database = Boolean.toString(jsonIn.nextBoolean());
            }
          } else {
            this.database = null;
            jsonIn.nextNull();
          }
          continue;
        case 6:
          if (isNotNull) {
            if (jsonIn.peek() != JsonToken.BOOLEAN) {
              this.schema = jsonIn.nextString();
            } else {
              this.schema = Boolean.toString(jsonIn.nextBoolean());
            }
          } else {
            this.schema = null;
            jsonIn.nextNull();
          }
          continue;
        case 9:
          if (isNotNull) {
            if (jsonIn.peek() != JsonToken.BOOLEAN) {
              this.mode = jsonIn.nextString();
            } else {
              this.mode = Boolean.toString(jsonIn.nextBoolean());
            }
          } else {
            this.mode = null;
            jsonIn.nextNull();
          }
          continue;
        case 0:
          if (isNotNull) {
            if (jsonIn.peek() != JsonToken.BOOLEAN) {
              this.limit = jsonIn.nextString();
            } else {
              this.limit = Boolean.toString(jsonIn.nextBoolean());
            }
          } else {
            this.limit = null;
            jsonIn.nextNull();
          }
          continue;
        case 11:
          if (isNotNull) {
            if (jsonIn.peek() != JsonToken.BOOLEAN) {
              this.format = jsonIn.nextString();
            } else {
              this.format = Boolean.toString(jsonIn.nextBoolean());
            }
          } else {
            this.format = null;
            jsonIn.nextNull();
          }
          continue;
        case 22:
          if (isNotNull) {
            // Only this field is decoded through a Gson adapter instead of as text.
            this.socket = gson.getAdapter(Socket.class).read(jsonIn);
          } else {
            this.socket = null;
            jsonIn.nextNull();
          }
          continue;
        case 7:
          if (isNotNull) {
            if (jsonIn.peek() != JsonToken.BOOLEAN) {
              this.delimiter = jsonIn.nextString();
            } else {
              this.delimiter = Boolean.toString(jsonIn.nextBoolean());
            }
          } else {
            this.delimiter = null;
            jsonIn.nextNull();
          }
          continue;
        case 13:
          if (isNotNull) {
            if (jsonIn.peek() != JsonToken.BOOLEAN) {
              this.comment = jsonIn.nextString();
            } else {
              this.comment = Boolean.toString(jsonIn.nextBoolean());
            }
          } else {
            this.comment = null;
            jsonIn.nextNull();
          }
          continue;
        case 17:
          if (isNotNull) {
            if (jsonIn.peek() != JsonToken.BOOLEAN) {
              this.enabled = jsonIn.nextString();
            } else {
              this.enabled = Boolean.toString(jsonIn.nextBoolean());
            }
          } else {
            this.enabled = null;
            jsonIn.nextNull();
          }
          continue;
        default:
          // Unknown indexes are skipped whole, including nested objects or arrays, so extra keys
          // do not break the read.
          jsonIn.skipValue();
      }
    }
    jsonIn.endObject();
  }

}
