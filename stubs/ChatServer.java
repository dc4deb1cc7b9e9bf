/*
 * Stand-in for the chat server, which is another program and not in this repository: a small
 * working server for schat.client.ChatClient, speaking the message arrays that ChatClient
 * describes over Java object streams. Every user joins one public conversation; two users can
 * open a private one. Run from the project's root after `mvn compile`:
 *
 *     java -cp target/classes stubs/ChatServer.java [port]
 *
 * The port is 8888 when none is given.
 */

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import schat.common.User;

public class ChatServer {
	private static final Integer PUBLIC = 0;

	private final Map<Integer, Member> members = new LinkedHashMap<>();
	// conversation id -> ids of its members; the private ones have two
	private final Map<Integer, List<Integer>> conversations = new HashMap<>();
	private final Map<String, Integer> privateConversations = new HashMap<>();
	private int lastUserId = 0;
	private int lastConversationId = PUBLIC;

	private class Member extends Thread {
		private final Socket socket;
		private ObjectOutputStream out;
		private User user;

		Member(Socket socket) {
			this.socket = socket;
		}

		void send(Object... message) {
			try {
				out.writeObject(message);
				out.flush();
			} catch (IOException e) {
				// its own thread sees the broken connection and removes it
			}
		}

		public void run() {
			try {
				out = new ObjectOutputStream(socket.getOutputStream());
				out.flush();
				ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
				join((String) ((Object[]) in.readObject())[1]);
				while (true) {
					Object[] message = (Object[]) in.readObject();
					if (message[0].equals("message")) {
						say((Integer) message[1], (String) message[2]);
					} else if (message[0].equals("private")) {
						openPrivate((Integer) message[1]);
					}
				}
			} catch (Exception e) {
				// the connection ended
			} finally {
				leave();
				try { socket.close(); } catch (IOException e) {}
			}
		}

		private void join(String name) {
			synchronized (ChatServer.this) {
				user = new User(++lastUserId, name);
				for (Member other : members.values()) {
					send("online", other.user);
					other.send("online", user);
				}
				members.put(user.getId(), this);
				conversations.get(PUBLIC).add(user.getId());
				send("conversation", PUBLIC, "Public");
			}
		}

		private void say(Integer conversationId, String text) {
			synchronized (ChatServer.this) {
				for (Integer id : conversations.get(conversationId))
					members.get(id).send("message", conversationId, user.getName() + ": " + text);
			}
		}

		private void openPrivate(Integer otherId) {
			synchronized (ChatServer.this) {
				Member other = members.get(otherId);
				if (other == null) // gone already
					return;
				Integer myId = user.getId();
				String pair = Math.min(myId, otherId) + "-" + Math.max(myId, otherId);
				Integer conversationId = privateConversations.get(pair);
				if (conversationId == null) {
					conversationId = ++lastConversationId;
					privateConversations.put(pair, conversationId);
					conversations.put(conversationId, new ArrayList<>(List.of(myId, otherId)));
				}
				send("conversation", conversationId, other.user.getName());
				other.send("conversation", conversationId, user.getName());
			}
		}

		private void leave() {
			synchronized (ChatServer.this) {
				if (user == null) // never joined
					return;
				members.remove(user.getId());
				for (Map.Entry<Integer, List<Integer>> conversation : conversations.entrySet()) {
					List<Integer> ids = conversation.getValue();
					if (ids.remove(user.getId()) && !conversation.getKey().equals(PUBLIC)) {
						for (Integer id : ids)
							members.get(id).send("left", conversation.getKey());
					}
				}
				for (Member other : members.values())
					other.send("offline", user.getId());
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
		new ChatServer().serve(port);
	}

	private void serve(int port) throws IOException {
		conversations.put(PUBLIC, new ArrayList<>());
		try (ServerSocket server = new ServerSocket(port)) {
			System.out.println("Chat server listening on port " + port);
			while (true)
				new Member(server.accept()).start();
		}
	}
}
