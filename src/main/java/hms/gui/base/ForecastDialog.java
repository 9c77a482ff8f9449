/*
 * Modal dialog that shows message lines as styled, read-only text. The constructor only stores the
 * view type, title and messages. showAsync queues a MessageDialogInitializer on the Swing event
 * thread, which sets the title, creates textPane and only then calls fillMessages, because
 * fillMessages reads textPane. fillMessages builds one style per message kind from the program
 * settings and appends each message with the style that matches its prefix. close hides the dialog
 * and releases it.
 */
package hms.gui.base;

import hms.model.ProgramSettings;
import hms.model.data.ProjectDataRegistry;

import java.awt.Color;
import java.awt.Dialog;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class ForecastDialog extends JDialog
{
	
	
	/**
	 * MessageDialogInitializer maps values 0 to 6 to a title prefix and leaves the title unset for
	 * any other value.
	 */
	int viewType;
	
	/**
	 * Shown in square brackets after that prefix.
	 */
	String title;
	
	private List<String> messages;
	
	
	
	/**
	 * Created by MessageDialogInitializer, not by this class, so it is null until that task runs.
	 */
	protected JTextPane textPane;
	
	
	/**
	 * The text pane's document, cached by fillMessages for the append methods.
	 */
	protected Document document;
	
	/**
	 * Note, warning and error attribute sets, all built by createStyles before any message is
	 * appended.
	 */
	protected SimpleAttributeSet noteStyle;
	
	protected SimpleAttributeSet warningStyle;
	
	protected SimpleAttributeSet errorStyle;
	
	
	public ForecastDialog(Dialog parent,
						  int viewType,
						  String title,
						  List<String> messages
	)
	{
		super(parent, true);
		
		this.viewType = viewType;
		this.title = title;
		this.messages = messages;
	}
	
	
	public void close()
	{
		setVisible(false);
		dispose();
	}
	
	
	public void showAsync()
	{
		SwingUtilities.invokeLater(new MessageDialogInitializer(this));
	}
	
	
	final void fillMessages()
	{
		// Read-only stops user edits only; the inserts below still go through the document.
		this.textPane.setEditable(false);
		this.document = this.textPane.getDocument();
		
		this.createStyles();
		
		// Lines are styled by their ERROR / WARNING / NOTE prefix; others are skipped
		if (this.messages.size() > 0)
		{
			for (String message : this.messages)
			{
				if (message.startsWith("ERROR"))
				{
					appendError(message);
				}
				else if (message.startsWith("WARNING"))
				{
					appendWarning(message);
				}
				else if (message.startsWith("NOTE"))
				{
					appendNote(message);
				}
			}
		}
	}
	
	
	/**
	 * Inserting at the current length keeps messages in list order, and each one ends in its own
	 * newline.
	 */
	private void appendNote(String message)
	{
		try
		{
			this.document.insertString(this.document.getLength(),
				message+"\n", this.noteStyle);
		}
		catch (BadLocationException ble) {}
	}
	
	
	private void appendWarning(String message)
	{
		try
		{
			this.document.insertString(this.document.getLength(),
				message+"\n", this.warningStyle);
		}
		catch (BadLocationException ble) {}
	}
	
	
	private void appendError(String message)
	{
		try
		{
			this.document.insertString(this.document.getLength(),
				message+"\n", this.errorStyle);
		}
		catch (BadLocationException ble) {}
	}
	
	
	/**
	 * Every style is left-aligned and uses the TextField font family and the settings' font size;
	 * only the colour differs. With an open project, the three colours come from the settings.
	 * Without one, notes and warnings are black and errors red.
	 */
	private void createStyles()
	{
		String defaultFontFamily = UIManager.getFont("TextField.font")
										.getFamily();
		int defaultFontSize = ProjectDataRegistry.getSettings().getFontSize();
		
		if (ProjectDataRegistry.getProject() != null)
		{
			ProgramSettings model = ProjectDataRegistry.getSettings();
			
			this.noteStyle = new SimpleAttributeSet();
			StyleConstants.setAlignment(this.noteStyle, StyleConstants.ALIGN_LEFT);
			StyleConstants.setFontFamily(this.noteStyle, defaultFontFamily);
			StyleConstants.setFontSize(this.noteStyle, defaultFontSize);
			StyleConstants.setForeground(this.noteStyle, model.getTextColorForNote());

			this.warningStyle = new SimpleAttributeSet();
			StyleConstants.setAlignment(this.warningStyle, StyleConstants.ALIGN_LEFT);
			StyleConstants.setFontFamily(this.warningStyle, defaultFontFamily);
			StyleConstants.setFontSize(this.warningStyle, defaultFontSize);
			StyleConstants.setForeground(this.warningStyle, model.getTextColorForWarning());
			
			this.errorStyle = new SimpleAttributeSet();
			StyleConstants.setAlignment(this.errorStyle, StyleConstants.ALIGN_LEFT);
			StyleConstants.setFontFamily(this.errorStyle, defaultFontFamily);
			StyleConstants.setFontSize(this.errorStyle, defaultFontSize);
			StyleConstants.setForeground(this.errorStyle, model.getTextColorForError());
		}
		else
		{
			
			this.noteStyle = new SimpleAttributeSet();
			StyleConstants.setAlignment(this.noteStyle, StyleConstants.ALIGN_LEFT);
			StyleConstants.setFontFamily(this.noteStyle, defaultFontFamily);
			StyleConstants.setFontSize(this.noteStyle, defaultFontSize);
			StyleConstants.setForeground(this.noteStyle, Color.BLACK);

			this.warningStyle = new SimpleAttributeSet();
			StyleConstants.setAlignment(this.warningStyle, StyleConstants.ALIGN_LEFT);
			StyleConstants.setFontFamily(this.warningStyle, defaultFontFamily);
			StyleConstants.setFontSize(this.warningStyle, defaultFontSize);
			StyleConstants.setForeground(this.warningStyle, Color.BLACK);
			
			this.errorStyle = new SimpleAttributeSet();
			StyleConstants.setAlignment(this.errorStyle, StyleConstants.ALIGN_LEFT);
			StyleConstants.setFontFamily(this.errorStyle, defaultFontFamily);
			StyleConstants.setFontSize(this.errorStyle, defaultFontSize);
			StyleConstants.setForeground(this.errorStyle, Color.RED);
		}
	}
	
}
