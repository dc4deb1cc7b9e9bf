/*
 * Builds a Swing menu bar with three empty top-level menus, File, Session and Window, which the
 * chat window installs on its frame.
 */
package schat.client.gui;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class ChatMenuBar extends JMenuBar {
	
	private static final String FILE_MENU = "File";
	private static final String SESSION_MENU = "Session";
	private static final String WINDOW_MENU = "Window";
	private static final String FILE_CLOSE = "Close";
	
	/**
	 * JMenuBar.add appends, so the order of these three calls sets the menus' left-to-right order.
	 */
	public ChatMenuBar() {
		makeFileMenu();
		makeSessionMenu();
		makeWindowMenu();
	}
	
	private void makeFileMenu() {
		JMenu fileMenu = new JMenu(FILE_MENU);
		add(fileMenu);
	}
	
	private void makeSessionMenu() {
		JMenu sessionMenu = new JMenu(SESSION_MENU);
		add(sessionMenu);
	}
	
	private void makeWindowMenu() {
		JMenu windowMenu = new JMenu(WINDOW_MENU);
		add(windowMenu);
	}
	
}
