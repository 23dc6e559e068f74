/*
 * Drives the project tree's popup menus and the editor tabs they open (channel, message and field
 * panels) on one window per class. That window is opened over a temporary copy of the sample
 * project. Each test then checks the resulting ConnectionConfig, Message and DataItem objects and
 * their tree nodes. Every UI change goes through edt or click so it runs on the event thread.
 * Dialog-raising clicks use clickAnswering, which starts the answering thread before the click.
 * All tests share the window and its static state, so whatever a test saves stays for the tests
 * that run after it.
 */
package com.synevia.syneViaCore.gui;

import static com.synevia.syneViaCore.gui.WindowFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.synevia.syneViaCore.Main.ScriptStarter;
import com.synevia.syneViaCore.connection.ConnectionConfig;
import com.synevia.syneViaCore.connection.DataItem;
import com.synevia.syneViaCore.connection.Message;

/** Connections, messages and fields edited in the window. */
class ProjectEditorTest {

    /**
     * One folder for the whole class, because the window is opened once; messages.js is later read
     * back from it.
     */
    @TempDir
    static Path dir;

    /**
     * Opens the window a single time for every test here; open copies the working folder into dir
     * and sets user.dir there.
     */
    @BeforeAll
    static void openWindow() throws Exception {
        open(dir);
    }

    /**
     * Unchecked cast to whatever type the caller assigns, so the assignment itself checks which
     * kind of editor the last action selected (ClassCastException otherwise).
     */
    @SuppressWarnings("unchecked")
    static <T> T tab() {
        return (T) MainWindow.getSelectedTabComponent();
    }

    /**
     * First JButton under panel whose text or tooltip equals text; find throws AssertionError when
     * none matches.
     */
    static JButton button(java.awt.Container panel, String text) {
        return find(panel, JButton.class, text);
    }

    /**
     * Adds nothing by itself: the new config only exists after the panel's Save. The name is typed
     * on the event thread like every other Swing change.
     */
    static ChannelPanel newConnection(String name) throws Exception {
        popup(ScriptStarter.connections, "Add Connection");
        ChannelPanel panel = tab();
        edt(() -> panel.channelNameField.setText(name));
        return panel;
    }

    @Test
    void connectionsAreAddedEditedDeletedAndOpenedFromTheMenu() throws Exception {
        // Saving with an empty name raises a dialog; clickAnswering presses OK and returns its
        // message, and Cancel then drops the tab.
        ChannelPanel empty = newConnection("");
        assertEquals("Channel name cannot be empty!", clickAnswering(button(empty, "Save"), null));
        click(button(empty, "Cancel"));

        ChannelPanel server = newConnection("HOST2");
        click(server.serverRadio);
        edt(() -> server.portField.setText("47600"));
        click(button(server, "Save"));
        ChannelPanel client = newConnection("TERM2");
        edt(() -> { client.hostField.setText("127.0.0.1"); client.portField.setText("47600"); });
        click(button(client, "Save"));
        ChannelPanel file = newConnection("FILE2");
        edt(() -> { file.channelTypeCombo.setSelectedItem("file"); file.fileNameField.setText("data/out.txt"); });
        click(button(file, "Save"));
        ConnectionConfig host = ScriptStarter.connections.findByName("HOST2");
        ConnectionConfig term = ScriptStarter.connections.findByName("TERM2");
        ConnectionConfig out = ScriptStarter.connections.findByName("FILE2");
        assertEquals("TCP/IP server 47600", host.getType() + " " + host.getMode() + " " + host.getHost());
        assertEquals("TCP/IP client 127.0.0.1:47600", term.getType() + " " + term.getMode() + " " + term.getDescription() + ":" + term.getHost());
        assertEquals("file data/out.txt", out.getType() + " " + out.getPath());
        // The new node's parent must hold ScriptStarter.connections; a parentless node yields null
        // and fails the assertSame.
        assertSame(ScriptStarter.connections, node(out).getParent() == null ? null : ((javax.swing.tree.DefaultMutableTreeNode) node(out).getParent()).getUserObject());

        // Reopening shows the saved port, and server mode keeps the host field disabled.
        popup(host, "Properties");
        ChannelPanel edit = tab();
        assertEquals("47600", edit.portField.getText());
        assertTrue(edit.serverRadio.isSelected() && !edit.hostField.isEnabled());
        edt(() -> edit.portField.setText("47601"));
        click(button(edit, "Save"));
        // Editing updates the same ConnectionConfig in place rather than replacing it in the list.
        assertSame(host, ScriptStarter.connections.findByName("HOST2"));
        assertEquals("47601", host.getHost());

        // Deleting removes the config from the list and its node from the tree.
        popup(out, "Delete Connection");
        assertNull(ScriptStarter.connections.findByName("FILE2"));
        assertNull(node(out));

        JMenu menu = find(MainWindow.frame.getJMenuBar(), JMenu.class, "Connections");
        click(find(menu, JMenuItem.class, "ISO_CLIENT"));
        ChannelPanel opened = tab();
        assertEquals("ISO_CLIENT", tabs().getTitleAt(tabs().getSelectedIndex()));
        assertEquals("127.0.0.1:47583", opened.hostField.getText() + ":" + opened.portField.getText());
        click(button(opened, "Cancel"));
    }

    @Test
    void messagesAreAddedEditedDeletedAndOpenedFromTheMenu() throws Exception {
        // The Messages group node holds ScriptStarter.variables, so its popup offers Add Message.
        popup(ScriptStarter.variables, "Add Message");
        MessageInfoPanel info = tab();
        assertEquals("Message name cannot be empty!", clickAnswering(button(info, "Save"), null));
        edt(() -> { info.messageNameField.setText("ISO_0800"); info.messageTypeCombo.setSelectedItem("XML"); });
        click(button(info, "Save"));
        Message added = (Message) node("ISO_0800").getUserObject();
        assertEquals("XML", added.getCategory());
        // Saving a message rewrites messages.js at once, without Save to Disk.
        assertTrue(Files.readString(dir.resolve("messages.js")).contains("var ISO_0800={"));

        Message iso = (Message) node("ISO_0200").getUserObject();
        popup(iso, "Properties");
        MessageEditorPanel editor = tab();
        // F3_ProcessingCode starts at index 3. Move Up takes it to 2, and two Move Downs take it
        // 2→3→4. The list selection follows it.
        edt(() -> editor.fieldList.setSelectedIndex(3));
        click(button(editor, "Move Up"));
        assertEquals("F3_ProcessingCode", iso.getItem(2).getName());
        click(button(editor, "Move Down"));
        click(button(editor, "Move Down"));
        assertEquals("F3_ProcessingCode", iso.getItem(4).getName());
        assertEquals(4, editor.fieldList.getSelectedIndex());

        // The new field is inserted at the selected index 4, pushing F3 to 5. Saving returns to
        // the message editor tab, and an empty length type gives "fixed 6".
        click(button(editor, "Add Field"));
        FieldEditorPanel field = tab();
        edt(() -> { field.nameField.setText("F12_Time"); field.lengthField.setText("6"); });
        click(button(field, "Save"));
        assertSame(editor, tab());
        assertEquals("F12_Time", iso.getItem(4).getName());
        assertEquals("fixed 6", iso.getItem(4).getFormat());
        // Delete Field removes the selected field (still F12_Time at index 4) from the message and
        // the tree.
        click(button(editor, "Delete Field"));
        assertNull(iso.findItem("F12_Time"));
        assertNull(node("F12_Time"));

        edt(() -> editor.fieldList.setSelectedIndex(4));
        click(button(editor, "Properties"));
        FieldEditorPanel opened = tab();
        assertEquals("F3_ProcessingCode", opened.nameField.getText());
        click(button(opened, "Cancel"));
        // The message's items were already reordered, but the tree children only follow after the
        // message editor's Save (index 3 before, 4 after).
        assertEquals("F3_ProcessingCode", node(iso).getChildAt(3).toString());
        click(button(editor, "Save"));
        assertEquals("F3_ProcessingCode", node(iso).getChildAt(4).toString());

        popup(added, "Delete Message");
        assertNull(node("ISO_0800"));
        Path check = dir.resolve("check.js");
        // Writing the store to a separate file shows the deleted message is gone from the saved
        // text, not only from the tree.
        com.synevia.syneViaCore.connection.MessageStore.saveFile(check.toString());
        assertFalse(Files.readString(check).contains("ISO_0800"));

        click(find(find(MainWindow.frame.getJMenuBar(), JMenu.class, "Messages"), JMenuItem.class, "ISO_0200"));
        MessageEditorPanel fromMenu = tab();
        assertEquals("ISO_0200", fromMenu.messageNameField.getText());
        assertEquals(iso.getItems().size(), fromMenu.fieldList.getModel().getSize());
        click(button(fromMenu, "Cancel"));
    }

    @Test
    void fieldsAreAddedEditedBrowsedAndDeleted() throws Exception {
        // Add Item on a message node inserts at index 0, as getItem(0) below shows.
        Message iso = (Message) node("ISO_0200").getUserObject();
        popup(iso, "Add Item");
        FieldEditorPanel add = tab();
        edt(() -> {
            add.nameField.setText("F37_RRN");
            add.typeCombo.setSelectedItem("lnvar");
            add.lengthTypeCombo.setSelectedItem("bcd");
            add.digitsInLengthField.setText("3");
            add.dataTypeCombo.setSelectedItem("ebcdic");
            add.justificationCombo.setSelectedItem("right");
            add.fillerCombo.setSelectedItem("zeros");
            add.numericBaseCombo.setSelectedItem("hex");
            add.valueField.setText("123456");
        });
        // For lnvar the panel shows the digits-in-length field and hides the plain length field.
        assertTrue(add.digitsInLengthField.isVisible() && !add.lengthField.isVisible());
        click(button(add, "Save"));
        DataItem item = iso.getItem(0);
        // Eight tokens from seven getters: getFormat carries the length type too ("lnvar:3 bcd").
        // The numeric base ends up in getValue ("hex") and the value text in getTag ("123456").
        assertEquals("F37_RRN lnvar:3 bcd ebcdic right zeros hex 123456", item.getName() + " " + item.getFormat() + " "
                + item.getEncoding() + " " + item.getAlign() + " " + item.getPadding() + " " + item.getValue() + " " + item.getTag());
        // The first child node holds the very DataItem that was added.
        assertSame(item, ((javax.swing.tree.DefaultMutableTreeNode) node(iso).getChildAt(0)).getUserObject());

        popup(item, "Properties");
        FieldEditorPanel edit = tab();
        // Reopening restores each control from the saved item.
        assertEquals("lnvar 3 bcd ebcdic right zeros hex 123456", edit.typeCombo.getSelectedItem() + " " + edit.digitsInLengthField.getText()
                + " " + edit.lengthTypeCombo.getSelectedItem() + " " + edit.dataTypeCombo.getSelectedItem() + " " + edit.justificationCombo.getSelectedItem()
                + " " + edit.fillerCombo.getSelectedItem() + " " + edit.numericBaseCombo.getSelectedItem() + " " + edit.valueField.getText());
        edt(() -> {
            edit.nameField.setText("F37_Retrieval");
            edit.typeCombo.setSelectedItem("fixed");
            edit.lengthField.setText("12");
            edit.justificationCombo.setSelectedItem("left");
            edit.fillerCombo.setSelectedItem("spaces");
            edit.numericBaseCombo.setSelectedItem("decimal");
            edit.valueField.setText("000000123456");
        });
        click(button(edit, "Save"));
        // For fixed the format is just "fixed 12", with no length-type part.
        assertEquals("F37_Retrieval fixed 12 left spaces decimal 000000123456", item.getName() + " " + item.getFormat() + " "
                + item.getAlign() + " " + item.getPadding() + " " + item.getValue() + " " + item.getTag());
        // Renaming updates the tree node's text while it keeps the same item.
        assertSame(item, node("F37_Retrieval").getUserObject());

        popup(item, "Properties");
        FieldEditorPanel first = tab();
        // On the first item "<" is disabled. ">" opens the next item (MTI) in a new editor tab
        // titled with its name, and "<" goes back.
        assertFalse(button(first, "<").isEnabled());
        click(button(first, ">"));
        FieldEditorPanel mti = tab();
        assertEquals("MTI fixed 4", mti.nameField.getText() + " " + mti.typeCombo.getSelectedItem() + " " + mti.lengthField.getText());
        assertEquals("MTI", tabs().getTitleAt(tabs().getSelectedIndex()));
        click(button(mti, "<"));
        FieldEditorPanel back = tab();
        assertEquals("F37_Retrieval", back.nameField.getText());
        click(button(back, "Cancel"));

        // Deleting F37 leaves MTI as the first item again.
        popup(item, "Delete Item");
        assertNull(iso.findItem("F37_Retrieval"));
        assertNull(node(item));
        assertEquals("MTI", iso.getItem(0).getName());
    }

    @Test
    void channelPanelFollowsTypeAndModeAndRefusesAnEmptyName() throws Exception {
        ChannelPanel panel = newConnection("X");
        edt(() -> panel.hostField.setText("10.0.0.1"));
        click(panel.serverRadio);
        // With the client flag, the enabled flag and the host text concatenated, "false false"
        // means server mode also cleared the typed host to "".
        assertEquals("false false", panel.clientRadio.isSelected() + " " + panel.hostField.isEnabled() + panel.hostField.getText());
        click(panel.clientRadio);
        assertTrue(!panel.serverRadio.isSelected() && panel.hostField.isEnabled());
        // The type combo swaps the file and TCP/IP sub-panels.
        edt(() -> panel.channelTypeCombo.setSelectedItem("file"));
        assertTrue(panel.filePanel.isVisible() && !panel.tcpPanel.isVisible());
        edt(() -> panel.channelTypeCombo.setSelectedItem("TCP/IP"));
        assertTrue(!panel.filePanel.isVisible() && panel.tcpPanel.isVisible());
        // Cancel on an unsaved connection leaves no config named X.
        click(button(panel, "Cancel"));
        assertNull(ScriptStarter.connections.findByName("X"));

        // A String argument finds the node whose object prints as ISO_FILE.
        popup("ISO_FILE", "Properties");
        ChannelPanel file = tab();
        assertEquals("data/requests.txt", file.fileNameField.getText());
        assertTrue(file.filePanel.isVisible() && !file.tcpPanel.isVisible());
        // Blanking an existing connection's name is refused, and the config keeps its old name.
        edt(() -> file.channelNameField.setText(""));
        assertEquals("Channel name cannot be empty!", clickAnswering(button(file, "Save"), null));
        assertNotNull(ScriptStarter.connections.findByName("ISO_FILE"));
        click(button(file, "Cancel"));
    }

    @Test
    void messageEditorsWithoutNameOrSelectionChangeNothing() throws Exception {
        popup(ScriptStarter.variables, "Add Message");
        click(button(tab(), "Cancel"));
        // Cancelling a new message closes its "New Message" tab.
        assertEquals(-1, tabs().indexOfTab("New Message"));
        Message iso = (Message) node("ISO_0200").getUserObject();
        popup(iso, "Properties");
        MessageEditorPanel editor = tab();
        // The items' text is taken as a snapshot. With nothing selected, the four buttons below
        // must change neither the items nor the selected tab.
        String before = iso.getItems().toString();
        for (String b : new String[] {"Move Up", "Move Down", "Delete Field", "Properties"})
            click(button(editor, b));
        assertSame(editor, tab());
        assertEquals(before, iso.getItems().toString());
        click(button(editor, "Add Field"));
        // A new field with an empty name is refused with its own message.
        assertEquals("Item name cannot be empty!", clickAnswering(button(tab(), "Save"), null));
        click(button(tab(), "Cancel"));
        click(button(editor, "Cancel"));
        assertEquals(before, iso.getItems().toString());
    }

    /** Saves the field's editor with this length type and length text; gives the dialog's message. */
    static String saveLength(DataItem item, String type, String length) throws Exception {
        popup(item, "Properties");
        FieldEditorPanel edit = tab();
        // Both length fields get the same text so one helper serves fixed/delimited and lnvar
        // alike.
        edt(() -> {
            edit.typeCombo.setSelectedItem(type);
            edit.lengthField.setText(length);
            edit.digitsInLengthField.setText(length);
        });
        return clickAnswering(button(edit, "Save"), null);
    }

    @Test
    void emptyOrNonNumericLengthsFallBack() throws Exception {
        // Each bad length is replaced by a default and reported in the dialog. Empty or "two" for
        // fixed gives "fixed 0", empty for delimited gives ",", and empty digits for lnvar gives
        // "lnvar:0" with the default ascii length type.
        DataItem item = ((Message) node("ISO_0200").getUserObject()).findItem("F39_ResponseCode");
        assertEquals("Fixed length type length is empty, it was set to default '0'", saveLength(item, "fixed", ""));
        assertEquals("fixed 0", item.getFormat());
        assertEquals("Fixed length type length is not numeric, it was set to default '0'", saveLength(item, "fixed", "two"));
        assertEquals("fixed 0", item.getFormat());
        assertEquals("Delimited length type delimiter was empty, it was set to default ','", saveLength(item, "delimited", ""));
        assertEquals("delimited ,", item.getFormat());
        assertEquals("LNVAR length type digits in length is not numeric, it was set to default '0'", saveLength(item, "lnvar", ""));
        assertEquals("lnvar:0 ascii", item.getFormat());
        popup(item, "Properties");
        FieldEditorPanel edit = tab();
        assertEquals("lnvar 0", edit.typeCombo.getSelectedItem() + " " + edit.digitsInLengthField.getText());
        // For llvar the length-type combo shows and the digits field hides; the format keeps no
        // digit count ("llvar ascii").
        edt(() -> edit.typeCombo.setSelectedItem("llvar"));
        assertTrue(edit.lengthTypeCombo.isVisible() && !edit.digitsInLengthField.isVisible());
        click(button(edit, "Save"));
        assertEquals("llvar ascii", item.getFormat());
    }
}
