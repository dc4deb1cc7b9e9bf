package schat.client.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import schat.client.ChatClient;

/**
 * Contains and manages the GUI elements for the chat client
 */

public class ChatClientGui implements WindowListener {
	
	private static final String GUI_TITLE = "SJChat Client";
	
	private static final int MAIN_PANE_WIDTH = 600;
	private static final int USER_LIST_WIDTH = 100;
	private static final int APP_HEIGHT = 400;
	
	private static final int MESSAGE_DIALOG_MAX_LINE_LENGTH = 100;
	
	private ChatClient client;
	
	private JFrame topLevelFrame;
	private MainPane mainPane;
	private ChatMenuBar menuBar;
	private ChatToolBar toolBar;
	private UserList userList;
	private JScrollPane userListScroller;
	
	/**
	 * Constructor
	 * 
	 * @param client
	 * @param userList
	 */
	public ChatClientGui(ChatClient client, UserList userList) {
		this.client = client;
		this.topLevelFrame = new JFrame(GUI_TITLE);
		this.mainPane = new MainPane(client);
		this.menuBar = new ChatMenuBar();
		this.toolBar = new ChatToolBar(client, this);
		
		this.userList = userList;
		// The list reaches the frame through this scroller, not directly.
		this.userListScroller = new JScrollPane(userList);
	}
	
	/**
	 * Displays an error message dialog, wrapping lines longer than the maximum line length
	 * 
	 * @param title
	 * @param message
	 */
	public void showMessageDialog(String title, String message) {
		/* Handle short message case */
		int messageLength = message.length();
		// A null message throws here. Messages of 100 characters or fewer cannot hold a longer
		// line, so they are shown unchanged.
		if(messageLength <= MESSAGE_DIALOG_MAX_LINE_LENGTH) {
			JOptionPane.showMessageDialog(topLevelFrame, message, title, JOptionPane.ERROR_MESSAGE);
			return;
		}
		String messageToShow = "";
		// Each pass moves one line into messageToShow: up to and including a line feed found
		// before index 100, otherwise exactly 100 characters plus an added line feed. For 250
		// characters without line feeds the dialog shows lines of 100, 100 and 50.
		while(messageLength > MESSAGE_DIALOG_MAX_LINE_LENGTH) {
			int splitIndex = message.indexOf('\n');
			if(splitIndex >= 0 && splitIndex < MESSAGE_DIALOG_MAX_LINE_LENGTH) {
				/* Split at next line feed */
				messageToShow += message.substring(0, splitIndex + 1);
				message = message.substring(splitIndex + 1);
			} else {
				/* Split at the maximum line length */
				splitIndex = MESSAGE_DIALOG_MAX_LINE_LENGTH;
				messageToShow += message.substring(0, splitIndex) + "\n";
				message = message.substring(splitIndex);
			}
			messageLength = message.length();
		}
		// The remainder is at most 100 characters long, so it needs no further split.
		messageToShow += message;
		JOptionPane.showMessageDialog(topLevelFrame, messageToShow, title, JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Creates a new chat tab with the given title and selects it
	 * 
	 * @param tabId
	 * @param tabTitle
	 */
	public void createTab(Integer tabId, String tabTitle) {
		// Adding and selecting under one lock keeps other synchronized tab operations here from
		// changing the tab count in between; getTabCount() - 1 is the new tab only if addChatTab
		// appends it last.
		synchronized(mainPane) {
			mainPane.addChatTab(tabId, tabTitle);
			mainPane.setSelectedIndex(mainPane.getTabCount() - 1);
		}
	}
	
	/**
	 * Disables the tab with the given tabId
	 * 
	 * @param tabId
	 */
	public void disableTab(Integer tabId) {
		synchronized(mainPane) {
			mainPane.disableChatTab(tabId);
		}
	}
	
	/**
	 * Closes the tab with the given tabId
	 * 
	 * @param tabId
	 */
	public void closeTab(Integer tabId) {
		synchronized(mainPane) {
			mainPane.removeChatTab(tabId);
		}
	}
	
	/**
	 * Appends the given message to the tab with the given tabId
	 * 
	 * @param tabId
	 * @param message
	 */
	public void appendMessage(Integer tabId, String message) {
		mainPane.appendMessage(tabId, message);
	}
	
	/**
	 * Assemble the GUI components for display
	 */
	private void assemble() {
		// Preferred sizes must be set before pack(), which sizes the frame from them.
		mainPane.setPreferredSize(new Dimension(MAIN_PANE_WIDTH, APP_HEIGHT));
		userListScroller.setPreferredSize(new Dimension(USER_LIST_WIDTH, APP_HEIGHT));
		topLevelFrame.setJMenuBar(menuBar);
		topLevelFrame.getContentPane().add(toolBar, BorderLayout.PAGE_START);
		topLevelFrame.getContentPane().add(mainPane, BorderLayout.CENTER);
		topLevelFrame.getContentPane().add(userListScroller, BorderLayout.EAST);
		// Closing the window calls windowClosing to disconnect the client before DISPOSE_ON_CLOSE
		// disposes the frame.
		topLevelFrame.addWindowListener(this);
		topLevelFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		mainPane.requestFocusInWindow();
		addAnonymousListeners();
		topLevelFrame.pack();
		topLevelFrame.setVisible(true);
	}
	
	/**
	 * Displays the GUI and assembles the components
	 */
	public void show() {
		// Swing components must be built on the event dispatch thread, so the frame is not yet
		// visible when show() returns.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Failures are printed rather than thrown onto the event dispatch thread.
				try {
					assemble();
				} catch(Exception e) {
					System.err.print("[ChatClientGui] ");
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Performs the disconnect operation through the tool bar
	 */
	public void performDisconnect() {
		toolBar.performDisconnect();
	}
	
	/**
	 * Adds a focus listener that gives focus back to the main pane whenever
	 * the window gains focus.
	 */
	private void addAnonymousListeners() {
		topLevelFrame.addWindowFocusListener(new WindowFocusListener() {
			public void windowGainedFocus(WindowEvent e) {
				mainPane.requestFocusInWindow();
			}
			public void windowLostFocus(WindowEvent e) {}
		});
	}
	
	/**
	 * WindowListener interface method
	 * 
	 * performs the disconnect operation through the client object when the window is closing
	 */
	public void windowClosing(WindowEvent e) {
		try {
			// Errors are only logged, so the window still closes.
			client.disconnect();
		} catch(Exception ex) {
			ChatClient.debugPrintln("[ChatClientGui] Exception: " + ex.getMessage());
		}
	}
	
	/* Unused WindowListener interface methods */
	public void windowActivated(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
	
}
