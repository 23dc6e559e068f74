package com.synevia.syneViaCore.connection;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 *  store class for keeping messages in memory
 */
final public class MessageStore {

    /**
     * Static, so every MessageStore instance and the static methods share one list.
     */
    private static ArrayList<Message> messages = new ArrayList<Message>();
    private String title;
    private DefaultMutableTreeNode treeNode;

    public MessageStore(String filename, DefaultMutableTreeNode parentNode) throws IOException {
        super();
        this.title = "Messages";
        // The node is kept only when parentNode is given; otherwise getTreeNode returns null.
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(this);
        if (parentNode!=null){
            this.treeNode = node;
            parentNode.add(node);
        }

        //1. read dat file
        //2. lines starting with "////" are skipped
        //3. a line starting with "var" starts a new message and gives its name
        //4. a line holding only "}" ends it, the accumulated JSON is parsed into a Map and a new Message is created from it
        //5. any other line is added to the accumulator

        File file = new File (filename);
        BufferedReader in = new BufferedReader(new FileReader(file.getAbsolutePath()));
        String line;
        String acc = "";
        String messageName="";
        while ((line = in.readLine()) != null)
        {
            if (line.startsWith("////")){
                //ignore comment
            } else if (line.startsWith("var")){
                //new message is here
                messageName = line.substring(line.indexOf(" ")+1,line.indexOf("="));
                acc = "{";
            } else if ((line.length()==1) && (line.charAt(0)=='}')){
                acc+="}";

                //convert JSON to MAP
                Gson gson = new Gson();
                Type t = new MessageMapType(this).getType();

                try{
                    // Unquoted keys from toText are accepted because Gson.fromJson parses
                    // leniently.
                    Map map = gson.fromJson(acc, t);
                    Message m = new Message(map);
                    m.setName(messageName);
                    messages.add(m);
                } catch (Exception e){
                    Log.logSystem("Error parsing JSON from:"+acc );
                    e.printStackTrace();
                }

            } else {
                // Lines are joined without newlines.
                acc+=line;
            }
        }


        in.close();

        if (parentNode!=null)
            MessageStore.addAllToTree(node);
    }

    public static void addMessage(Message m) {
        messages.add(m);
    }

    private static void addAllToTree(DefaultMutableTreeNode _treeNode){
        for (int i = 0; i < messages.size(); i++) {
            messages.get(i).addToTree(_treeNode);
        }
    }

    public final MutableTreeNode getTreeNode()
    {
        return treeNode;
    }

    final public String toString()
    {
        return this.title;
    }

    public static void removeMessage(Message m){
        for (int i = 0; i < messages.size(); i++) {
            // Matches by name, so every message with that name is removed.
            if (messages.get(i).getName().equals(m.getName())) {
                messages.remove(i--);
            }
        }
    }

    /**
     * Store all messages to file
     * @param filename path to the file
     * @throws IOException IO Error while saving
     */
    public static void saveFile(String filename) throws IOException {
        // Overwrites the file. The output is "var name=" plus toText(), which the constructor
        // above reads back.
        File file =  new File(filename);
        FileOutputStream raw = new FileOutputStream(file);
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(raw));

        for (int i = 0; i < messages.size(); i++) {
            String line = "var ";

            line+=messages.get(i).getName()+"=";
            line += messages.get(i).toText();
            line +="\n\n";
            out.write(line);
        }

        out.close();
    }


    /**
     * Populate menu system
     * @param root - root JMenu to use as base
     */
    public static void addMenus(JMenu root)
    {
        for(Message message : messages)
            message.addToMenu(root);

    }
}
