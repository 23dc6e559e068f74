/*
 * Named group of TextFile objects that can be saved together into one directory; toString returns
 * the title.
 */
package com.synevia.syneViaCore.connection;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * FileGroup - class aggregation of text files
 */
final public class FileGroup {

    private ArrayList<TextFile> files;
    private String title;
    private DefaultMutableTreeNode treeNode;

    public FileGroup(String groupName) {
        super();
        this.files =  new ArrayList<TextFile>();
        this.title = groupName;
    }

    final public void addFile(TextFile f){
        files.add(f);
    }

    final public DefaultMutableTreeNode getTreeNode()
    {
        return treeNode;
    }

    final public String toString()
    {
        return this.title;
    }

    final public void setTreeNode(DefaultMutableTreeNode treeNode) {
        this.treeNode = treeNode;
    }

    /**
     * Saves the files in insertion order. The first IOException stops the loop, so earlier files
     * are written and later ones are not.
     */
    final public void saveAll(String path) throws IOException{
        for(int i=0;i<files.size();i++){
            files.get(i).saveToDirectory(path);
        }
    }
}
