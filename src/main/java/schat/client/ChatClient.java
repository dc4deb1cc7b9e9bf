package schat.client;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import schat.client.gui.ChatClientGui;
import schat.client.gui.UserList;
import schat.common.User;

/**
 * The chat client: joins a chat server and passes what the server sends on to the GUI.
 * 
 * Client and server exchange Object arrays over Java object streams, the first element naming
 * the message. The client sends {"join", name}, {"message", conversationId, text} and
 * {"private", userId}; the server sends {"online", user}, {"offline", userId},
 * {"conversation", conversationId, title}, {"message", conversationId, text} and
 * {"left", conversationId}, the last when the other member of a private conversation has gone.
 * Closing the connection leaves the chat.
 */
public class ChatClient {
	private static final String DEBUG_FLAG = "-debug";
	
	private static boolean debug = false;
	
	private UserList userList;
	private ChatClientGui gui;
	
	private Socket socket;
	private ObjectOutputStream out;
	private Set<Integer> conversations = new HashSet<Integer>();
	
	public ChatClient() {
		userList = new UserList(this);
		gui = new ChatClientGui(this, userList);
	}
	
	public static void main(String[] args) {
		debug = Arrays.asList(args).contains(DEBUG_FLAG);
		new ChatClient().gui.show();
	}
	
	public static void debugPrintln(String message) {
		if(debug)
			System.out.println(message);
	}
	
	/**
	 * Connects to the server and joins as the given user; what the server sends is then read on a
	 * thread of its own. Returns false, after showing the error, when the server cannot be reached.
	 */
	public boolean connect(String host, int port, String userName) {
		try {
			socket = new Socket(host, port);
			out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			final ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			send(new Object[] {"join", userName});
			new Thread() {
				public void run() {
					receive(in);
				}
			}.start();
			return true;
		} catch(Exception e) {
			disconnect();
			gui.showMessageDialog("Connection failed.",
					"Could not connect to " + host + ":" + port + ": " + e.getMessage());
			return false;
		}
	}
	
	public void sendMessage(Integer conversationId, String text) {
		send(new Object[] {"message", conversationId, text});
	}
	
	public void sendPrivateConversationRequest(Integer userId) {
		send(new Object[] {"private", userId});
	}
	
	/**
	 * Closes the connection, which tells the server that this user left; the reading thread then
	 * takes the GUI offline.
	 */
	public void disconnect() {
		try {
			if(socket != null)
				socket.close();
		} catch(IOException e) {
			debugPrintln("[ChatClient] Exception: " + e.getMessage());
		}
	}
	
	private void send(Object[] message) {
		try {
			out.writeObject(message);
			out.flush();
		} catch(IOException e) {
			// The reading thread sees the broken connection and takes the GUI offline.
			debugPrintln("[ChatClient] Exception: " + e.getMessage());
		}
	}
	
	/**
	 * Runs on the reading thread; each message, and the end of the connection, is handled on the
	 * event dispatch thread, in the order received.
	 */
	private void receive(ObjectInputStream in) {
		try {
			while(true) {
				final Object[] message = (Object[])in.readObject();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						handle(message);
					}
				});
			}
		} catch(Exception e) {
			debugPrintln("[ChatClient] Connection ended: " + e.getMessage());
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				endConnection();
			}
		});
	}
	
	private void handle(Object[] message) {
		String kind = (String)message[0];
		debugPrintln("[ChatClient] Received: " + Arrays.asList(message));
		if(kind.equals("online")) {
			userList.addUser((User)message[1]);
		} else if(kind.equals("offline")) {
			userList.removeUser((Integer)message[1]);
		} else if(kind.equals("conversation")) {
			conversations.add((Integer)message[1]);
			gui.createTab((Integer)message[1], (String)message[2]);
		} else if(kind.equals("message")) {
			gui.appendMessage((Integer)message[1], (String)message[2]);
		} else if(kind.equals("left")) {
			gui.disableTab((Integer)message[1]);
		} else {
			System.err.println("[ChatClient] Shouldn't get in here: " + kind);
		}
	}
	
	private void endConnection() {
		disconnect();
		socket = null;
		for(Integer conversationId : conversations)
			gui.closeTab(conversationId);
		conversations.clear();
		userList.removeAll();
		gui.performDisconnect();
	}
}
