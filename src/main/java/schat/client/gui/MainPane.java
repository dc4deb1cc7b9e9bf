/*
 * Shows one tab per conversation, each a ChatTab, and keeps a map from the conversation or
 * destination id to its tab so that incoming text and input enabling can be routed by id. Tabs are
 * added through addChatTab, then looked up by id for appendMessage, enableChatTab, disableChatTab
 * and removeChatTab. The map is guarded by locking on it, and the listeners keep focus on the
 * selected tab's own component.
 */
package schat.client.gui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTabbedPane;

import schat.client.ChatClient;

public class MainPane extends JTabbedPane {
    private ChatClient client;
    /**
     * Raw map from Integer id to ChatTab, kept in step with the tabs on the pane; every access
     * locks on it.
     */
    private Map tabs;

    public MainPane(ChatClient client) {
        this.client = client;
        tabs = new HashMap();
        addAnonymousListeners();
    }

    public void appendMessage(Integer convId, String text) {
        ChatTab tab = getChatTab(convId);
        // Locks the tab itself so appends from different threads reach it one at a time;
        // getChatTab gives null for an id with no tab.
        synchronized (tab) {
            tab.appendText(text + "\n");            
        }
    }
    
    public void addChatTab(Integer destId, String title) {
        // A ChatTab is built on every call, but when the id is already present it is dropped and
        // the existing tab is re-enabled instead of being added twice.
        ChatTab tab = new ChatTab(this, destId);
        synchronized (tabs) {
            if (tabs.containsKey(destId)) {
                enableChatTab(destId);
            } else {
                tabs.put(destId, tab);
                addTab(title, tab);
            }
        }
    }

    private ChatTab getChatTab(Integer destId) {
        synchronized (tabs) {
            return (ChatTab)tabs.get(destId);
        }
    }

    public void enableChatTab(Integer destId) {
        synchronized (tabs) {
            // getChatTab locks tabs again, which Java allows because the lock is reentrant.
            getChatTab(destId).enableInput();
        }
    }

    public void disableChatTab(Integer destId) {
        synchronized (tabs) {
            getChatTab(destId).disableInput();
        }
    }

    public void removeChatTab(Integer destId) {
        synchronized (tabs) {
            // Removes the id from the map and passes the tab it held to JTabbedPane.remove, so the
            // map and the visible tabs stay matched.
            remove((ChatTab)tabs.remove(destId));
        }
    }

    protected ChatClient getClient() {
        return client;
    }

    private void addAnonymousListeners() {
        // Keeps keyboard focus on the selected chat tab rather than the tab strip. Every tab added
        // by this class is a ChatTab, which the casts below rely on; with no tab open there is none.
        addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                ChatTab tab = (ChatTab)getSelectedComponent();
                if (tab != null) tab.requestFocusInWindow();
            }
            public void focusLost(FocusEvent e) {}
        });
        addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {
                ChatTab tab = (ChatTab)getSelectedComponent();
                if (tab != null) tab.requestFocusInWindow();
            }
            public void mouseEntered(MouseEvent e) {}
            public void mouseExited(MouseEvent e) {}
            public void mousePressed(MouseEvent e) {}
            public void mouseReleased(MouseEvent e) {}
        });
    }
}
