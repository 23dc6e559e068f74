/*
 * Ordered list of DataItem fields that forms one named message, with a category. Items can be
 * inserted, moved, looked up and removed by name, each time matching names in list order.
 * addToTree and addToMenu expose the message in a Swing tree and menu, with the menu action
 * relying on the tree node. toText renders every item through DataItem.toJson into the text block
 * that MessageStore writes to its file.
 */
package com.synevia.syneViaCore.connection;

import java.util.ArrayList;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * class designed to keep set of DataItem(s) which make up a message
 */
final public class Message {

	private ArrayList<DataItem> items = new ArrayList<DataItem>();
	private String name;
	DefaultMutableTreeNode treeNode;
	private String category;
	private transient JMenuItem menuItem;

	public Message(String name) {
		super();
		this.name = name;
	}

	/**
	 * creates a message from the given items, each item is named by its key
	 * @param map
	 */
	public Message(Map<String, DataItem> map) {
		// The message name stays null here. Each item is renamed to its map key, replacing any
		// name it carried, and items follow the map's iteration order.
		for (Map.Entry<String, DataItem> entry : map.entrySet()) {
			DataItem item = entry.getValue();
			item.setName(entry.getKey());
			items.add(item);
		}
	}

	public Message() {
	}

	final public String getName() {
		return name;
	}

	final public void setName(String name) {
		this.name = name;
	}

    final public ArrayList<DataItem> getItems() {
		return items;
	}
	
	final public void addToTree(DefaultMutableTreeNode root)
	{
		this.treeNode = new DefaultMutableTreeNode(this);
    	root.add(treeNode);
    	
    	for (int i = 0; i < items.size(); i++) {
			items.get(i).addToTree(this.treeNode);
		}
    	
	}

	final public String toString()
	{
		return this.name;
	}

	final public void setTreeNode(DefaultMutableTreeNode treeNode) {
		this.treeNode = treeNode;
	}

	/**
	 * insertItem - insert dataItem at the given position of this message
	 * @param item
	 * @param position
	 */
	final public void insertItem(DataItem item, int position) {
		// position may range from 0 to the current size; any other value throws
		// IndexOutOfBoundsException.
		items.add(position, item);
	}

	final public DefaultMutableTreeNode getTreeNode() {
		return treeNode;
	}

	/**
	 * Swaps the first item past position 0 with this name and the item before it, so [A,B,C] with
	 * B gives [B,A,C]. If no item past position 0 has the name, nothing changes.
	 */
	final public void moveItemUp(String itemName){
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i).getName().equals(itemName) && i>0){
				DataItem item = items.get(i);
				items.set(i,items.get(i-1));
				items.set(i - 1,item);
				return;
			}
		}
	}

	/**
	 * Swaps the first item with this name that is not last and the item after it, so [A,B,C] with
	 * B gives [A,C,B].
	 */
	final public void moveItemDown(String itemName){
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i).getName().equals(itemName) && i+1<items.size()){
				DataItem item = items.get(i);
				items.set(i,items.get(i+1));
				items.set(i + 1,item);
				return;
			}
		}
	}

	final public DataItem getItem(int i) {
		return items.get(i);
	}

	/**
	 * Returns the first item whose name equals name, or null when none does.
	 */
	final public DataItem findItem(String name){
		DataItem ret = null;
		for(DataItem item : items)
		{
			if (item.getName().equals(name)){
				ret = item;
				break;
			}
		}
		return ret;
	}

	final public void removeItemAt(int i) {
		items.remove(i);
	}

	/**
	 * searches array and removes item with given name
	 * @param name
	 */
	final public void removeItem(String name) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getName().equals(name)) {
				// The i-- re-checks the same index after the list shifts left, so every matching
				// item is removed; [A,A,B] loses both A's.
				this.removeItemAt(i--);
			}
		}
	}

	/**
	 * Items A and B give {, newline, tab A:<A's toJson>, comma, newline, tab B:<B's toJson>,
	 * newline, }; an empty message gives { newline }.
	 */
	final public String toText(){
		String ret = "{\n";
		for (int i=0;i<items.size();i++)
		{
			ret+="\t"+items.get(i).getName()+":"+items.get(i).toJson();
			if (i<items.size()-1)
				ret+=",\n";
			else
				ret+="\n";
		}
		ret+="}";
		return ret;
	}

	final public String getCategory() {
		return category;
	}

	final public void setCategory(String category) {
		this.category = category;
	}

	final public void addToMenu(JMenu root)
	{
		// Each call makes a new menu item and listener, so calling it twice adds the message
		// twice.
		this.menuItem = new JMenuItem(name);
		root.add(this.menuItem);
		menuItem.addActionListener(new MenuListener(this));
	}

}
