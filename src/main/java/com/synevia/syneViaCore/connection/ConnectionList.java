package com.synevia.syneViaCore.connection;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class contains a list of the configured data connections.
 */
public final class ConnectionList {

  /**
   * TreePath: parent tree node to which list elements are connected.
   */
  private DefaultMutableTreeNode treeNode;

  /**
   * List of the parsed connection configuraton objects.
   */
  private ArrayList<ConnectionConfig> connections = new ArrayList<ConnectionConfig>();

  /**
   * Tree node label.
   */
  private String label = "Connections";

  /**
   *
   * @param fileName absolute path to connection configuration file
   * @param parentNode parent tree node to which list of the connections should be attached
   * @throws IOException file read error
   */
  public ConnectionList(final String fileName, final DefaultMutableTreeNode parentNode) throws IOException {
    // The node is always created but kept only when a parent is given. Otherwise getTreeNode
    // returns null.
    DefaultMutableTreeNode localTreeNode = new DefaultMutableTreeNode(this);
    if (parentNode != null) {
      this.treeNode = localTreeNode;
      parentNode.add(localTreeNode);
    }

    File f = new File(fileName);

    // The file must exist. A missing file throws FileNotFoundException.
    try (BufferedReader reader = new BufferedReader(new FileReader(f.getAbsolutePath()))) {
      String line = null;

      while ((line = reader.readLine()) != null) {
        addConnection(parseLine(line));
      }
    }
    // attach all to tree node
    if (parentNode != null) {
      // Nodes are attached after all lines are read, so only entries kept by addConnection appear
      // in the tree.
      attachNodes(localTreeNode);
    }

  }

  public final void addLine(final String line) {

    addConnection(parseLine(line));

  }

  public final void addConnection(final ConnectionConfig connectionIn) {
    // comment and blank lines parse to null and are skipped
    if (connectionIn != null && findByName(connectionIn.getName()) == null) {
      // Duplicate names are ignored, so the first entry with a given name wins.
      this.connections.add(connectionIn);
    }
  }

  private static ConnectionConfig parseLine(final String line) {

    // Lines starting with "////" and blank lines are skipped.
    if (line.startsWith("////") || line.replaceAll(" ", "").equals("")) {
      return null;
    }

    Gson gson = new Gson();
    ConnectionConfig entryIn = new ConnectionConfig();

    // The expected form is "var NAME={...};" as written by saveToFile. Only the closing semicolon
    // is removed, so semicolons inside values are kept.
    String str = line.replaceAll(";\\s*$", "");
    int jsonStart = str.indexOf("{");

    entryIn = gson.fromJson(str.substring(jsonStart), ConnectionConfig.class);

    // The name is the text between the first space and "=", with spaces removed, so "var in1 = {"
    // gives "in1". It replaces any name in the JSON.
    entryIn.setName(str.substring(str.indexOf(" ") + 1, str.indexOf("=")).replaceAll(" ", ""));

    // File connections load their data now. A read error is printed and the entry is still
    // returned.
    if (entryIn.isFile()) {
      try {
        entryIn.loadLines();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return entryIn;
  }

  public final void saveToFile(final String fileName) throws IOException {
    Log.logSystem("Saving to:" + fileName);

    File f = new File(fileName);
    // The previous content is gone before writing starts, so a failed write leaves an empty or
    // partial file.
    f.delete();
    f.createNewFile();

    FileOutputStream fout = new FileOutputStream(f);
    String line = null;

    // The writer uses the platform default charset.
    try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fout))) {
      for (int i = 0; i < this.connections.size(); i++) {

        line = "var " + this.connections.get(i).getName() + "=";
        writer.write(line + this.connections.get(i).toJson() + ";\n");
      }
    }
  }

  private void attachNodes(final DefaultMutableTreeNode parent) {
    for (int i = 0; i < this.connections.size(); i++) {
      this.connections.get(i).addToTree(parent);
    }
  }

  public final DefaultMutableTreeNode getTreeNode() {
    return this.treeNode;
  }

  @Override
  public final String toString() {
    return this.label;
  }

  public final void removeByName(final String nameIn) {
    for (int i = 0; i < this.connections.size(); i++) {
      if (this.connections.get(i).getName().equals(nameIn)) {
        this.connections.remove(i);
      }
    }
  }

  public final int size() {
    return this.connections.size();
  }

  /**
   *
   * @param menu populates given menu with list of configured connections
   */
  public final void populateMenu(final JMenu menu) {

    for (ConnectionConfig entry : this.connections) {
      entry.addToMenu(menu);
    }
  }

  /**
   * Adds modified or new connection config.
   * @param vjson json string to be parsed back to config object
   */
  public final void addFromJson(final String vjson) {
    Gson gson = new Gson();
    // Unlike addConnection, an existing entry with the same name is replaced. The entry goes to
    // the end, no lines are loaded and no tree node is attached.
    ConnectionConfig entryIn = gson.fromJson(vjson.substring(vjson.indexOf("{")), ConnectionConfig.class);

    removeByName(entryIn.getName());
    this.connections.add(entryIn);
  }

  public final ConnectionConfig findByName(final String name) {
    for (int i = 0; i < this.connections.size(); i++) {
      if (this.connections.get(i).getName().equals(name)) {
        return this.connections.get(i);
      }
    }
    return null;
  }

  public final ConnectionConfig get(final int i) {
    return this.connections.get(i);
  }

  /**
   * Replaces existing configuration.
   * @param connectionIn replacement
   */
  public final void replaceConnection(final ConnectionConfig connectionIn) {
    // Removing first lets the duplicate check in addConnection accept the replacement.
    removeByName(connectionIn.getName());
    addConnection(connectionIn);
  }

}
