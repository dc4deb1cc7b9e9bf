/*
 * Drives the chat client's real Swing windows against a chat server started for each test as a
 * child Java process. Windows open through ChatClient.main, and the tests find components by type
 * in the component tree. Every read or change of Swing state runs on the event dispatch thread
 * through edt, and await polls such a check until it succeeds. Opened frames are recorded so that
 * the teardown can close them before it kills the server process.
 */
package schat.client;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import schat.client.gui.ChatTab;
import schat.client.gui.ChatToolBar;
import schat.client.gui.MainPane;
import schat.client.gui.UserList;

/** Drives real client windows, under Xvfb, against the stand-in chat server in stubs/. */
public class ChatClientTest {
	private Process server;
	private String address;
	private final List<JFrame> frames = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		// The port is held only long enough to learn its number; the child process binds it
		// afterwards.
		int port = freePort();
		address = "localhost:" + port;
		// The java launcher runs ChatServer.java as a single source file, with the compiled
		// classes on its class path.
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", "target/classes", "stubs/ChatServer.java", "" + port).redirectErrorStream(true).start();
		// This blocks until the server's first line, which confirms that the port is bound before
		// any client connects.
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		assertEquals("Chat server listening on port " + port, line);
	}

	@After
	public void stop() throws Exception {
		for (JFrame frame : frames)
			edt(() -> { frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)); return null; });
		server.destroyForcibly().waitFor();
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * The list carries the result out of the lambda. A checked exception is wrapped in a
	 * RuntimeException, which invokeAndWait rethrows inside an InvocationTargetException.
	 */
	private static <T> T edt(Callable<T> read) throws Exception {
		List<T> result = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			try { result.add(read.call()); } catch (Exception e) { throw new RuntimeException(e); }
		});
		return result.get(0);
	}

	/** Waits, up to ten seconds, for the check to give something other than null or false. */
	private static <T> T await(Callable<T> check) throws Exception {
		for (int i = 0; i < 200; i++) {
			T value = edt(check);
			// Boolean.FALSE.equals treats a false check as not yet, while any other non-null value
			// ends the wait and is returned.
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	private static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		// The search is depth-first in child order, so one() returns the first match in that
		// order; every Swing component is a Container, so all of them are searched.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	private static <T> T one(Container c, Class<T> type) {
		return all(c, type).get(0);
	}

	private JFrame open() throws Exception {
		// Frames that existed before are excluded, so a second client yields its new window; the
		// frame is awaited until it shows.
		Set<Frame> before = new HashSet<>(Arrays.asList(Frame.getFrames()));
		ChatClient.main(new String[0]);
		JFrame frame = await(() -> {
			for (Frame f : Frame.getFrames())
				if (!before.contains(f) && f.isShowing())
					return (JFrame) f;
			return null;
		});
		frames.add(frame);
		return frame;
	}

	private static JButton button(JFrame frame, String text) {
		for (JButton b : all(one(frame, ChatToolBar.class), JButton.class))
			if (b.getText().equals(text))
				return b;
		return null;
	}

	private static boolean online(JFrame frame) {
		// Both buttons are found by their text, so online() depends on the labels Connect and
		// Disconnect.
		return button(frame, "Disconnect").isEnabled() && !button(frame, "Connect").isEnabled();
	}

	/** Fills in the toolbar and presses Connect, which may block on a dialog. */
	private static void connect(JFrame frame, String name, String address) throws Exception {
		edt(() -> {
			List<JTextField> fields = all(one(frame, ChatToolBar.class), JTextField.class);
			// The first text field in the toolbar takes the user name and the second the host:port
			// address.
			fields.get(0).setText(name);
			fields.get(1).setText(address);
			return null;
		});
		// This uses invokeLater rather than edt, because a failed connect opens a modal dialog
		// that blocks doClick until dialog() disposes it; waiting here would hang.
		SwingUtilities.invokeLater(() -> button(frame, "Connect").doClick());
	}

	private JFrame join(String name) throws Exception {
		JFrame frame = open();
		connect(frame, name, address);
		// The Public tab appears only when the server's conversation message arrives, so its
		// presence shows that the join went through.
		await(() -> tabs(frame).contains("Public"));
		return frame;
	}

	/** Closes the error dialog that shows next, returning its title and message. */
	private static String dialog() throws Exception {
		// Disposing the dialog ends its modal loop, which lets the blocked Connect click return;
		// the title and message are joined with ': '.
		return await(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					JOptionPane pane = one((JDialog) w, JOptionPane.class);
					w.dispose();
					return ((JDialog) w).getTitle() + ": " + pane.getMessage();
				}
			return null;
		});
	}

	private static List<String> users(JFrame frame) {
		ListModel model = one(frame, UserList.class).getModel();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < model.getSize(); i++)
			names.add(model.getElementAt(i).toString());
		return names;
	}

	private static List<String> tabs(JFrame frame) {
		MainPane pane = one(frame, MainPane.class);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < pane.getTabCount(); i++)
			titles.add(pane.getTitleAt(i));
		return titles;
	}

	private static ChatTab tab(JFrame frame, String title) {
		MainPane pane = one(frame, MainPane.class);
		// indexOfTab gives -1 for a missing title, so the tab must already exist.
		return (ChatTab) pane.getComponentAt(pane.indexOfTab(title));
	}

	private static String text(JFrame frame, String title) {
		return one(tab(frame, title), JTextArea.class).getText();
	}

	private static void say(JFrame frame, String title, String text) throws Exception {
		edt(() -> {
			JTextField input = one(tab(frame, title), JTextField.class);
			input.setText(text);
			// postActionEvent fires the field's action listeners as Enter would, which is what
			// sends the text.
			input.postActionEvent();
			return null;
		});
	}

	private static void doubleClick(JFrame frame, String name) throws Exception {
		// This polls because the partner may not be listed yet; returning false keeps waiting.
		await(() -> {
			UserList list = one(frame, UserList.class);
			if (!users(frame).contains(name))
				return false;
			list.setSelectedIndex(users(frame).indexOf(name));
			// A MOUSE_CLICKED event with a click count of 2 on the selected user is what asks for
			// a private conversation.
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
			return true;
		});
	}

	@Test
	public void startShowsTheWindowAndTakesFocusWithNoTab() throws Exception {
		JFrame frame = open();
		edt(() -> {
			JMenuBar menus = frame.getJMenuBar();
			assertEquals(3, menus.getMenuCount());
			assertEquals("File Session Window", menus.getMenu(0).getText() + " "
					+ menus.getMenu(1).getText() + " " + menus.getMenu(2).getText());
			assertEquals(1, all(frame, UserList.class).size());
			MainPane pane = one(frame, MainPane.class);
			assertEquals(0, pane.getTabCount());
			// These events reach a pane with no tab open, so its handlers must cope with an empty
			// pane.
			pane.dispatchEvent(new FocusEvent(pane, FocusEvent.FOCUS_GAINED));
			pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
			return null;
		});
		assertFalse(edt(() -> online(frame)));
	}

	@Test
	public void connectChecksItsInputAndReportsAnAbsentServer() throws Exception {
		JFrame frame = open();
		// The inputs tried are a blank name, an address without a port, a port that is not a
		// number, and a port where nothing listens; each shows its dialog and leaves the client
		// offline.
		connect(frame, "  ", address);
		assertTrue(dialog().startsWith("Invalid username.: "));
		connect(frame, "alice", "localhost");
		assertTrue(dialog().startsWith("Invalid server address.: "));
		connect(frame, "alice", "localhost:x");
		assertEquals("Invalid server address.: Bad port number: x", dialog());
		connect(frame, "alice", "localhost:" + freePort());
		assertTrue(dialog().startsWith("Connection failed.: "));
		assertFalse(edt(() -> online(frame)));
		connect(frame, "alice", address);
		await(() -> tabs(frame).equals(List.of("Public")));
		assertTrue(edt(() -> online(frame)));
	}

	@Test
	public void usersOnlineAreSortedAndFollowComingAndGoing() throws Exception {
		JFrame carol = join("carol");
		JFrame alice = join("alice");
		JFrame bob = join("bob");
		// Each client lists everyone but itself, sorted by name whatever the joining order.
		await(() -> users(carol).equals(List.of("alice", "bob")));
		await(() -> users(alice).equals(List.of("bob", "carol")));
		SwingUtilities.invokeLater(() -> button(bob, "Disconnect").doClick());
		await(() -> users(carol).equals(List.of("alice")));
		// more users than the list's height shows: the list grows inside its scroller
		List<Socket> others = new ArrayList<>();
		try {
			for (int i = 0; i < 40; i++) {
				// Raw sockets join as extra users by sending the same join array that ChatClient
				// sends.
				Socket socket = new Socket("localhost", Integer.parseInt(address.split(":")[1]));
				ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
				out.writeObject(new Object[] {"join", "user" + i});
				out.flush();
				others.add(socket);
			}
			await(() -> {
				UserList list = one(carol, UserList.class);
				// Carol sees 41 users, alice plus user0 to user39, so cell 40 is the last one; the
				// list must be tall enough to hold it instead of being cut to the visible area.
				Rectangle last = list.getCellBounds(40, 40);
				return last != null && list.getHeight() >= last.y + last.height;
			});
		} finally {
			for (Socket socket : others)
				socket.close();
		}
	}

	@Test
	public void publicMessagesReachEveryUser() throws Exception {
		JFrame alice = join("alice");
		JFrame bob = join("bob");
		say(alice, "Public", "hi");
		await(() -> text(bob, "Public").equals("alice: hi\n"));
		await(() -> text(alice, "Public").equals("alice: hi\n"));
	}

	@Test
	public void privateConversationOpensOnceAndIsDisabledWhenThePartnerLeaves() throws Exception {
		JFrame alice = join("alice");
		JFrame bob = join("bob");
		doubleClick(alice, "bob");
		await(() -> tabs(alice).equals(List.of("Public", "bob")));
		await(() -> tabs(bob).equals(List.of("Public", "alice")));
		say(bob, "alice", "psst");
		await(() -> text(alice, "bob").equals("bob: psst\n"));
		await(() -> text(bob, "alice").equals("bob: psst\n"));
		// A second double-click must not open another tab; the text goes into the existing
		// conversation, and both tab lists stay unchanged.
		doubleClick(alice, "bob");
		say(alice, "bob", "again");
		await(() -> text(bob, "alice").equals("bob: psst\nalice: again\n"));
		assertEquals(List.of("Public", "bob"), edt(() -> tabs(alice)));
		assertEquals(List.of("Public", "alice"), edt(() -> tabs(bob)));
		// Private messages must not appear in the Public tab.
		assertEquals("", edt(() -> text(alice, "Public")));
		edt(() -> { bob.dispatchEvent(new WindowEvent(bob, WindowEvent.WINDOW_CLOSING)); return null; });
		// Bob leaving makes the server send left, which ChatClient passes to disableTab, turning
		// off that tab's input field; the offline message then empties the user list.
		await(() -> !one(tab(alice, "bob"), JTextField.class).isEnabled());
		await(() -> users(alice).isEmpty());
	}

	@Test
	public void disconnectGoesOfflineAndConnectingAgainWorks() throws Exception {
		JFrame alice = join("alice");
		JFrame bob = join("bob");
		doubleClick(alice, "bob");
		await(() -> tabs(alice).size() == 2);
		SwingUtilities.invokeLater(() -> button(alice, "Disconnect").doClick());
		await(() -> !online(alice) && tabs(alice).isEmpty() && users(alice).isEmpty());
		connect(alice, "alice", address);
		// After reconnecting, bob is listed again, so the server tells a new client which users
		// are already online.
		await(() -> tabs(alice).equals(List.of("Public")) && users(alice).equals(List.of("bob")));
		// the server going away takes the client offline too
		server.destroyForcibly().waitFor();
		await(() -> !online(alice) && tabs(alice).isEmpty() && users(alice).isEmpty());
	}
}
