/*
 * A fixed toolbar with Connect and Disconnect buttons, a username field and a server address
 * field, prefilled with "sj-user" and "localhost:8888". Connect, triggered either by the button or
 * by Enter in the address field, checks that the username is not blank and that the address has
 * the form host:port. Each failed check shows a dialog through gui. Otherwise it calls
 * client.connect and switches to online mode only if that returns true. Disconnect only calls
 * client.disconnect; the toolbar returns to offline mode only when performDisconnect or
 * enterOfflineMode is called. Online mode disables Connect, enables Disconnect and locks both
 * fields, and offline mode does the reverse. The constructor starts the toolbar in offline mode.
 */
package schat.client.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import schat.client.ChatClient;

public class ChatToolBar extends JToolBar implements ActionListener {
	private static final String CONNECT_ACTION = "CONNECT";
	private static final String DISCONNECT_ACTION = "DISCONNECT";
	
	private static final String TOOLBAR_CONNECT = "Connect";
	private static final String TOOLBAR_DISCONNECT = "Disconnect";
	private static final String TOOLBAR_USER_NAME = "Username: ";
	private static final String TOOLBAR_SERVER_ADDRESS = "SJChat server: ";
	
	/**
	 * Column counts passed to the JTextField constructor, setting each field's preferred width.
	 */
	private static final int USER_NAME_FIELD_WIDTH = 10; // characters
	private static final int SERVER_ADDRESS_FIELD_WIDTH = 30; // characters
	
	private ChatClient client;
	private ChatClientGui gui;
	
	private JButton connectButton;
	private JButton disconnectButton;
	private JTextField userNameField;
	private JTextField serverAddressField;
	
	public ChatToolBar(ChatClient client, ChatClientGui gui){
		super();
		
		this.client = client;
		this.gui = gui;
		
		setFloatable(false);
		setRollover(true);
		
		addToolBarItems();
		enterOfflineMode();
	}
	
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		if(action.equals(CONNECT_ACTION)){
			String userName = userNameField.getText().trim();
			// The name is trimmed first, so an input of only spaces has length 0 and is rejected.
			if(userName.length() < 1){
				gui.showMessageDialog("Invalid username.",
						"Username must contain at least one non-whitespace character, not: " + userName);
				return;
			}
			
			// "localhost:8888" splits into ["localhost", "8888"]. "host" gives 1 field and "a:b:c"
			// gives 3, so both are rejected. "host:" also gives 1 field, because split drops
			// trailing empty strings.
			String[] fields = serverAddressField.getText().trim().split(":");
			if(fields.length != 2) {
				gui.showMessageDialog("Invalid server address.",
						"Server address should be of the format [host]:[port], not: " +
							serverAddressField.getText());
				return;
			}
			
			String hostName = fields[0].trim();
			
			int port;
			try {
				// A non-numeric port such as "80a" throws NumberFormatException, which leads to
				// the dialog below.
				port = Integer.parseInt(fields[1].trim());
			} catch(NumberFormatException exc){
				gui.showMessageDialog("Invalid server address.",
						"Bad port number: " + fields[1]);
				return;
			}
			
			// If connect returns false, the toolbar stays in offline mode so the user can edit the
			// fields and try again.
			if(client.connect(hostName, port, userName))
				enterOnlineMode();
			
		} else if(action.equals(DISCONNECT_ACTION)){
			// Button and field states are left unchanged here.
			client.disconnect();
		} else {
			System.err.println("[ChatToolBar] Shouldn't get in here: " + action);
		}
	}
	
	protected void performDisconnect(){
		enterOfflineMode();
	}
	
	public void enterOnlineMode() {
		connectButton.setEnabled(false);
		disconnectButton.setEnabled(true);
		userNameField.setEditable(false);
		serverAddressField.setEditable(false);
	}
	
	
	public void enterOfflineMode() {
		connectButton.setEnabled(true);
		disconnectButton.setEnabled(false);
		userNameField.setEditable(true);
		serverAddressField.setEditable(true);
	}
	
	private void addToolBarItems() {
		connectButton = makeButton(CONNECT_ACTION, TOOLBAR_CONNECT);
		disconnectButton = makeButton(DISCONNECT_ACTION, TOOLBAR_DISCONNECT);
		
		// Both buttons get a copy of Disconnect's preferred size, since it has the longer label,
		// so the two buttons have the same width.
		Dimension preferredSize = new Dimension(disconnectButton.getPreferredSize());
		connectButton.setPreferredSize(preferredSize);
		disconnectButton.setPreferredSize(preferredSize);
		connectButton.addActionListener(this);
		disconnectButton.addActionListener(this);
		
		add(connectButton);
		add(disconnectButton);
		addSeparator();

		JLabel userNameLabel = new JLabel(TOOLBAR_USER_NAME);
		userNameField = new JTextField("sj-user", USER_NAME_FIELD_WIDTH);
		add(userNameLabel);
		add(userNameField);
		
		addSeparator();
		
		JLabel serverAddressLabel = new JLabel(TOOLBAR_SERVER_ADDRESS);
		serverAddressField = new JTextField("localhost:8888", SERVER_ADDRESS_FIELD_WIDTH);
		// Enter in the address field fires the same CONNECT path as the button.
		serverAddressField.setActionCommand(CONNECT_ACTION);
		serverAddressField.addActionListener(this);
		add(serverAddressLabel);
		add(serverAddressField);
	}
	
	private static JButton makeButton(String actionCommand, String text) {
		JButton button = new JButton();
		button.setActionCommand(actionCommand);
		button.setText(text);
		return button;
	}
}
