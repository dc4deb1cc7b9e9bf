/*
 * A Swing panel for one conversation: a read-only, line-wrapping text area in a scroll pane, with
 * a single-line input field below it. Pressing Enter in the field calls actionPerformed, which
 * takes and clears the typed text and sends it through the MainPane's client together with this
 * tab's key. Incoming text arrives through appendText, which scrolls to the newest line after the
 * update. Clicking or focusing the panel moves focus to the input field.
 */
package schat.client.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import schat.client.ChatClient;

public class ChatTab extends JPanel implements ActionListener {
	private static final String SEND_ACTION = "SEND_MESSAGE";
	
	private MainPane mainPane;
	
	/**
	 * Identifies this tab. getTabKey returns it, and it is passed along with every message sent
	 * from this tab.
	 */
	private Integer key;
	
	private JTextArea view;
	private JScrollPane viewPane;
	private JTextField input;
	
	public ChatTab(MainPane mainPane, Integer key){
		super(new BorderLayout());
		this.mainPane = mainPane;
		this.key = key;
		
		view = new JTextArea();
		view.setEditable(false);
		view.setLineWrap(true);
		
		viewPane = new JScrollPane(view);
		
		input = new JTextField();
		input.setActionCommand(SEND_ACTION);
		input.addActionListener(this);
		
		add(viewPane, BorderLayout.CENTER);
		add(input, BorderLayout.PAGE_END);
		
		addAnonymousListeners();
		requestFocusOnInput();
	}
	
	private void requestFocusOnInput(){
		// Deferred with invokeLater so the focus request runs after pending events, for example
		// after a newly built panel has been added and shown.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				try {
					input.requestFocusInWindow();
				} catch(Exception e){
					System.err.print("[ChatTab] ");
					e.printStackTrace();
				}
			}
		});
	}
	
	public void actionPerformed(ActionEvent event) {
		String action = event.getActionCommand();
		if(action.equals(SEND_ACTION)){
			String message = getAndClearInput();
			ChatClient.debugPrintln("[ChatTab] Message written for " + getTabKey() + ": " + message);
			// The text is sent exactly as typed, with this tab's key as the first argument.
			mainPane.getClient().sendMessage(getTabKey(), message);
		} else {
			System.err.println("[ChatToolBar] Shouldn't get in here: " + action);
		}
	}
	
	public void enableInput(){
		input.setEnabled(true);
		requestFocusOnInput();
	}
	
	public void disableInput(){
		input.setEnabled(false);
	}

	public void appendText(String message) {
		// Rebuilds the whole text as old plus new and adds no separator, so any line break must
		// already be in message.
		view.setText(view.getText() + message);
		moveCaretToEnd();
	}
	
	private void moveCaretToEnd(){
		// Deferred so the caret moves after the text update; setting it to the document length
		// scrolls the view to the newest text.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				view.setCaretPosition(view.getDocument().getLength());			
			}
		});
	}
	
	private String getAndClearInput(){
		String message;
		// Reading and clearing happen together while holding the field's monitor.
		synchronized(input){
			message = input.getText();
			input.setText("");
		}
		return message;
	}
	
	public Integer getTabKey() {
		return key;
	}
	
	private void addAnonymousListeners(){
		// Focus or clicks that land on the panel itself are passed on to the input field, so
		// typing always goes there.
		addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e){
				input.requestFocusInWindow();
			}
			
			public void focusLost(FocusEvent e){
				// do nothing
			}
		});
		
		addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e) {
				input.requestFocusInWindow();
			}

			public void mouseEntered(MouseEvent e) { /* do nothing */ }
			public void mouseExited(MouseEvent e) { /* do nothing */ }
			public void mousePressed(MouseEvent e) { /* do nothing */ }
			public void mouseReleased(MouseEvent e) { /* do nothing */ }
		});
	}
}
