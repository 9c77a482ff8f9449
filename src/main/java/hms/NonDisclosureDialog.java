/*
 * Shows a modal agreement dialog while it is being constructed and blocks until the user answers.
 * The text sits in a read-only scrolling pane whose viewport reports changes to stateChanged. The
 * agree option becomes enabled only once the view reaches its exact bottom, and OK is enabled only
 * while agree is selected. respond(1) records acceptance in the program settings and disposes the
 * dialog. Disagreeing, Cancel and closing the window all lead to respond(0), which ends the
 * process with status -1. As a result the constructor returns only after the user accepts.
 */
package hms;

import hms.model.ProgramSettings;
import hms.model.data.ProjectDataRegistry;
import hms.util.LookAndFeelManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Point;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Implements ChangeListener so that the instance itself can watch the scroll pane's viewport.
 */
public class NonDisclosureDialog implements ChangeListener {

	private final static Logger logger = Logger.getLogger(NonDisclosureDialog.class.getName());
	private final Dialog dialog;
	private final JRadioButton agreeButton;
	private final JRadioButton disagreeButton;
	/**
	 * Not final, because the agree and disagree listeners refer to it before it is assigned, and a
	 * final field would not allow that; they only dereference it when clicked, and by then it is
	 * set.
	 */
	private JButton okButton;
	
	/**
	 * Constructor to generate a non-disclosure agreement.
	 * 
	 */
	public NonDisclosureDialog() {

		// See to the look and feel
        LookAndFeelManager.initialize();

		final JLabel headerLabelBold = new JLabel("Please read the following non-disclosure agreement carefully.");			
		final Font font = headerLabelBold.getFont();
		// A bold copy of the label's own font, keeping its face name and size.
		headerLabelBold.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
		final JLabel headerLabel = new JLabel("You must scroll to the end of the non-disclosure agreement before you can accept it and proceed.");
		
		final JPanel head = new JPanel();
		head.setLayout(new BoxLayout(head, BoxLayout.PAGE_AXIS));
		head.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		head.add(headerLabelBold);
		head.add(headerLabel);

		// Generate the document
		final JTextPane textPane = new JTextPane();
		// Read-only, so the user can scroll and select the agreement text but cannot change it.
		textPane.setEditable(false);
		final Document doc = textPane.getDocument();
			
		// Set font
		final String fontName = UIManager.getFont("TextField.font").getFamily();
		// The family comes from the look and feel's text field font and the size from the program
		// settings, so the text follows the user's chosen size.
		final int fontSize = ProjectDataRegistry.getSettings().getFontSize();
		
		// Title, underlined
        SimpleAttributeSet attributeSet = new SimpleAttributeSet();
        StyleConstants.setAlignment(attributeSet, StyleConstants.ALIGN_LEFT);
		StyleConstants.setFontFamily(attributeSet, fontName);
		StyleConstants.setFontSize(attributeSet, fontSize);
        StyleConstants.setUnderline(attributeSet, true);
		// A new JPanel supplies the current look and feel's default foreground colour for the
		// title.
		StyleConstants.setForeground(attributeSet, new JPanel().getForeground());
		
		// Text
		final SimpleAttributeSet x = new SimpleAttributeSet();
        // The same attributes as the title but without underline, used for the body.
        StyleConstants.setAlignment(x, StyleConstants.ALIGN_LEFT);
		StyleConstants.setFontFamily(x, fontName);
		StyleConstants.setFontSize(x, fontSize);
        StyleConstants.setForeground(x, new JPanel().getForeground());

		try {
			// Both inserts append at the current end, so the title comes before the body.
			doc.insertString(doc.getLength(), "Non-disclosure agreement for testing RSG-HMS\n", attributeSet);
			doc.insertString(doc.getLength(), DOCUMENT, x);
			
		} catch (BadLocationException e) {
			// Logged only at FINEST, so the dialog still opens with whatever text was inserted
			// before the failure.
			logger.log(Level.FINEST, e.getMessage(), e);
		}
		// Moves the view back to the top after the inserts, so the user has to scroll through the
		// whole text to reach the bottom.
		textPane.setCaretPosition(0);
		
		final JScrollPane scrollPane = new JScrollPane(textPane);
		scrollPane.setPreferredSize(new Dimension(430, 250));
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// No horizontal bar means the text wraps to the pane width, so its full length can only be
		// reached by scrolling down.
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		// Every scroll or resize of the viewport calls stateChanged, which is the only place the
		// agree option is enabled.
		scrollPane.getViewport().addChangeListener(this);
		
		final JPanel body = new JPanel();
		body.setLayout(new BoxLayout(body, BoxLayout.PAGE_AXIS));
		body.add(scrollPane);
		body.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	
		agreeButton = new JRadioButton("I agree to the above non-disclosure agreement", false);
		agreeButton.setAlignmentX(0f);
		agreeButton.addActionListener(e -> okButton.setEnabled(true));
		// Starts disabled and unselected; stateChanged enables it once the bottom is reached, and
		// selecting it enables OK.
		agreeButton.setEnabled(false);
		
		// Selected at start so that OK stays off; choosing it again after agree turns OK back off.
		disagreeButton = new JRadioButton("I DO NOT agree with the above non-disclosure agreement", true);
		disagreeButton.setAlignmentX(0f);
		disagreeButton.addActionListener(e -> okButton.setEnabled(false));
		
		// The group makes the two options mutually exclusive.
		final ButtonGroup group = new ButtonGroup();
		group.add(agreeButton);
		group.add(disagreeButton);
		
		okButton = new JButton("OK");
		okButton.setEnabled(false);  // It is disabled at first
		// Maps the selected option to a command, 1 for agree and 0 for disagree; choosing disagree
		// disables OK, so a click here normally finds agree selected.
		okButton.addActionListener(e -> {
			if (agreeButton.isSelected()) {
				respond(1);
			} else if (disagreeButton.isSelected()) {
				respond(0);
			}
		});

		final JButton cancelButton = new JButton("Cancel");
		// Cancel always declines, which ends the program.
		cancelButton.addActionListener(e -> respond(0));
	
		// Assemble the panel for the buttons at the bottom
		final JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.TRAILING));
		buttons.add(okButton);
		buttons.add(cancelButton);
		buttons.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		// Assemble the group with the two radio buttons
		JPanel grid = new JPanel(new GridLayout(0,1));
		grid.add(agreeButton);
		grid.add(disagreeButton);
		
		// Assemble the panels at the bottom
		final JPanel foot = new JPanel();
		foot.setLayout(new BoxLayout(foot, BoxLayout.Y_AXIS));
		foot.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		foot.add(grid);
		foot.add(buttons);
		
		// Set up the dialog
		dialog = new JDialog();
		dialog.setLayout(new BorderLayout());
		dialog.add(head, BorderLayout.PAGE_START);
		dialog.add(body, BorderLayout.CENTER);
		dialog.add(foot, BorderLayout.PAGE_END);
		dialog.setTitle("RSG-HMS pre-release software non-disclosure agreement");
		dialog.setResizable(true);
		// The size is set before positioning because the centring below is computed from it.
		dialog.setSize(new Dimension(465, 425));
		dialog.setIconImage(IconStore.getIcon("PROG_16").getImage());
		
		// Position the dialog directly at the center of the screen
		final Point point = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
		// Screen centre minus half the dialog size: a centre of (960, 540) with the 465 by 425
		// size gives 727.5 and 327.5, which the casts truncate to (727, 327).
		final int xPos = (int)(point.getX() - 0.5*dialog.getWidth());
		final int yPos = (int)(point.getY() - 0.5*dialog.getHeight());
		dialog.setLocation(xPos, yPos);
		// Closing through the window frame counts as declining.
		dialog.addWindowListener(new NonDisclosureWindowListener(this));
		dialog.setModal(true);
		// Because the dialog is modal, this call blocks the constructing thread until respond
		// disposes the dialog or ends the process.
		dialog.setVisible(true);
	}
	
	/** A command of 1 accepts the agreement; 0 declines it and exits the program. */
	final void respond(final int command) {
		// Accepting sets the agreement flag in the engine's program settings, then disposes the
		// dialog, which releases the blocked constructor.
		if (command == 1) {
			final ProgramSettings settings = Hms.hmsEngine().programSettings();
			settings.setNonDisclosureAgreement(true);
			dialog.dispose();
		} else if (command == 0) {
			// Declining ends the whole process at once with status -1; a command other than 0 or 1
			// does nothing.
			System.exit(-1);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		final JViewport thisViewport = (JViewport)e.getSource();
		final Point viewPointLocation = thisViewport.getViewPosition();
		final Dimension viewportExtentSize = thisViewport.getExtentSize();
		final Dimension viewSize = thisViewport.getView().getSize();
		// The view is at its bottom when its top offset plus the visible height equals the full
		// view height; for example, a 1000-pixel view shown 250 pixels at a time reaches it at y =
		// 750. The check is an exact equality, and nothing here disables the agree option again.
		if (viewPointLocation.y + viewportExtentSize.height == viewSize.height) {
			agreeButton.setEnabled(true);
		}
	}
	
    /**
     * Agreement body inserted after the underlined title; it begins with a newline so a blank line
     * follows the title, and a blank line separates each paragraph.
     */
    private final static String DOCUMENT = "\nThe Hydrologic Modeling System (RSG-HMS) software is distributed publicly through the Riverbend Software Group website (www.riverbend.example) when it is determined to be ready for general use.  Each new release is assigned a version number.  The production of a new release begins with the specification of new features and proceeds through the development cycle stages of design, implementation, testing, documentation, release engineering, and certification.  A new release that has not completed all of these stages is considered interim software and is indicated as such by appending a suffix like \"alpha\" or \"beta\" to the version number.  Documentation that has not completed the technical review process is marked as \"draft.\"\n"
					+ "\nThe Riverbend Software Group (RSG) works with software users during the software development cycle.  Though every effort is made to release software with no errors, users may from time to time discover issues in the software that were not detected during the development cycle.  RSG will engage with users to reproduce reported errors.  Solutions will be designed, implemented, and tested.  Interim software may be provided to the user as part of the testing process so that the user may verify that the solution is effective in resolving the error.  Appropriate test cases based on the user's data set may be added to the standard validation test cases used to certify a new software release.  It is important that interim software and draft documentation be kept confidential.\n"
					+ "\nRSG will provide interim software and draft documentation for a user with the following restrictions kept in place until the general release occurs:\n"
					+ "1. RSG and the software user will work collaboratively to achieve the shared goal of improving the next general release by eliminating errors from the software.\n"
					+ "2. The interim software and draft documentation are for the sole use of the user.  The interim software and draft documentation should not be shared with others.\n"
					+ "3. The user will return comments to RSG on validation and verification testing of the interim software so that the software may be improved before general release.\n"
					+ "4. The user will return comments to RSG on the review of the draft documentation so that the documentation may be improved before general release.\n"
					+ "\nInterim software has not been subjected to the same level of testing as the general release.  Therefore, the following activities are never permitted with interim software even after the general release occurs:\n"
					+ "1. Results produced with the interim software cannot ever be used in final engineering design studies or project reports.\n"
					+ "2. Results produced with the interim software cannot ever be used in final permit applications.\n"
					+ "3. Results produced with the interim software cannot ever be submitted to an academic or professional journal.\n"
					+ "4. Results produced with the interim software cannot ever be presented at a conference or workshop.\n"
					+ "5. Results produced with the interim software cannot ever be submitted as part of a final thesis or dissertation.\n"
					+ "\nAny work product developed with the interim software must be updated using the final released software.\n";
}
