/*
 * Lists the online users, kept in name order, in a single Swing list whose model is a
 * DefaultListModel of User objects. addUser, findUser, removeUser and removeAll all lock on that
 * model. A double click on a selected user asks the client to start a private conversation with
 * that user's id.
 */
package schat.client.gui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import schat.client.ChatClient;
import schat.common.User;

public class UserList extends JList implements ListSelectionListener, MouseListener {
    /**
     * Field initializers run after the super constructor, so getModel() returns the
     * DefaultListModel passed to super in either constructor.
     */
    private DefaultListModel users = (DefaultListModel)getModel();
    private ChatClient client;
        
    public UserList() {
        super(new DefaultListModel());
    }

    /** Construct a user list to show all users currently online. */
    public UserList(ChatClient client) {
        super(new DefaultListModel());
        this.client = client;
        setLayoutOrientation(JList.VERTICAL);
        setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        // A visible row count of -1 lets the list show as many rows as fit in the space it is
        // given.
        setVisibleRowCount(-1);
        addListSelectionListener(this);
        addMouseListener(this);
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting() == false) {
            if (getSelectedIndex() == -1) {
            }
        }
    }

    void saySomething(String eventDescription, MouseEvent e) {
    }    
    
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            synchronized (users) {
                int index = getSelectedIndex();
                // nothing selected: nothing to open
                if (index == -1) {
                    return;
                }
                // The selected index is read and used while holding the model lock, so the users
                // list cannot change between the two steps.
                User user = (User)users.get(index);
                client.sendPrivateConversationRequest(user.getId());                    
            }
        }
    }

    public void mousePressed(MouseEvent e) {

    }

    public void mouseReleased(MouseEvent e) {

    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    public void addUser(User user) {
        synchronized (users) {
            int pos = 0;
            // Finds the first user whose name sorts after the new one; pos is not incremented on
            // break. With Bob and Dan listed, adding Carl stops at Dan with pos 1, giving Bob,
            // Carl, Dan. On an empty list pos stays 0, and equal names go after the existing ones.
            for (Enumeration i = users.elements(); i.hasMoreElements(); pos++) {
                User nextUser = (User)i.nextElement();
                if (user.getName().compareTo(nextUser.getName()) < 0) {
                    break;
                }
            }
            users.insertElementAt(user, pos);
        }
    }

    public User findUser(Integer id) {
        synchronized (users) {
            // Linear scan that compares ids with equals and returns null when none matches.
            for (Enumeration i = users.elements(); i.hasMoreElements();) {
                User nextUser = (User)i.nextElement();
                if (nextUser.getId().equals(id)) {
                    return nextUser;
                }
            }
            return null;
        }        
    }
    
    public void removeUser(Integer id) {
        synchronized (users) {
            // Lookup and removal happen under one lock; when the id is absent, findUser returns
            // null.
            users.removeElement(findUser(id));
        }
    }
    
    /**
     * Overrides Container.removeAll, so it clears the user entries instead of removing child
     * components.
     */
    public void removeAll() {
        synchronized (users) {
            users.clear();
        }        
    }
}
