/*
 * Shows a modal terms-of-use dialog and turns the user's choice into either starting the
 * application or ending the process. The constructor builds the dialog, fills a read-only text
 * pane with the terms, and blocks in setVisible until the dialog closes. The panel listens to the
 * scroll viewport; stateChanged enables the agree radio button once the text has been scrolled to
 * its end. Choosing agree enables OK, choosing disagree disables it. OK and Cancel both route
 * through closeWithResult, which either records acceptance and launches the interface or exits.
 */
package hms;

import hms.model.data.ProjectDataRegistry;
import hms.gui.ProjectSettingsImporter;
import hms.util.LookAndFeelManager;

import java.awt.BorderLayout;
import java.awt.Component;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * The panel is never added to the dialog. It serves as the viewport's change listener, as the
 * argument to the window adapter, and as the source of the base font for the heading label.
 */
public class ApplicationFrame extends JPanel implements ChangeListener {
    private static final Logger LOGGER = Logger.getLogger(ApplicationFrame.class.getName());
    private final Dialog dialog;
    private final JRadioButton agreeButton;
    private final JRadioButton disagreeButton;
    /**
     * Not final because the radio-button lambdas below are created before this field is assigned.
     * They read it only when clicked, and by then it is always set.
     */
    private       JButton      okButton;

    public ApplicationFrame() {
        LookAndFeelManager.initialize();

        // Create label components
        final JLabel label1 = new JLabel("Please read the following TCU carefully.");
        // The base font comes from this panel's look-and-feel font, read after
        // LookAndFeelManager.initialize() has run. The label keeps that name and size and adds
        // bold.
        final Font   font   = getFont();
        label1.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
        final JLabel label2
                = new JLabel("You must scroll to the end of the TCU before you can accept it and proceed.");

        // Create panel and add label components
        final JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.PAGE_AXIS));
        labelPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        labelPanel.add(label1);
        labelPanel.add(label2);

        // Create the JTextPane with a label component
        final JTextPane text = new JTextPane();
        text.setEditable(false);

        // Create text document and text styles
        final Document                 doc          = text.getDocument();
        // The text styles take their family from the look-and-feel text-field font and their size
        // from the project settings, so the terms follow the user's font-size preference.
        final String                   family       = UIManager.getFont("TextField.font").getFamily();
        final int                      fontSize     = ProjectDataRegistry.getSettings().getFontSize();
        // normalStyle is used only for heading lines and differs from boldStyle only by its
        // underline. Both take the default panel foreground colour from a throwaway JPanel.
        final SimpleAttributeSet       normalStyle  = new SimpleAttributeSet();
        StyleConstants.setAlignment(normalStyle, StyleConstants.ALIGN_LEFT);
        StyleConstants.setFontFamily(normalStyle, family);
        StyleConstants.setFontSize(normalStyle, fontSize);
        StyleConstants.setUnderline(normalStyle, true);
        StyleConstants.setForeground(normalStyle, new JPanel().getForeground());
        final SimpleAttributeSet       boldStyle    = new SimpleAttributeSet();
        StyleConstants.setAlignment(boldStyle, StyleConstants.ALIGN_LEFT);
        StyleConstants.setFontFamily(boldStyle, family);
        StyleConstants.setFontSize(boldStyle, fontSize);
        StyleConstants.setForeground(boldStyle, new JPanel().getForeground());
        try {
            // Each insertion appends at doc.getLength(), the current end of the document, so
            // sections appear in call order. Headings use the underlined style; body paragraphs
            // use the other style.
            doc.insertString(doc.getLength(), "Terms and Conditions for Use" + " of "
                                              + "EWO-HMS" + '\n', normalStyle);
            doc.insertString(doc.getLength(),
                             '\n' + "The Example Authority, Example Agency, Example Water Office (\"EWO\") grants to the user the rights to install "
                             + "Hydrologic Modeling System (EWO-HMS)" + " \"the Software\" (either from a disk copy obtained from EWO, a distributor or another user or by downloading it from a network) and to use, copy and/or distribute copies of the Software to other users, subject to the following Terms and Conditions of Use:"
                             + '\n' + '\n', boldStyle);
            doc.insertString(
                    doc.getLength(),
                    "All copies of the Software received or reproduced by or for user pursuant to the authority of this Terms and Conditions of Use will be and remain the property of"
                    + " EWO." + '\n' + '\n', boldStyle);
            doc.insertString(doc.getLength(),
                             "User may reproduce and distribute the Software provided that the recipient agrees to the Terms and Conditions for Use noted herein."
                             + '\n' + '\n', boldStyle);
            doc.insertString(doc.getLength(), "EWO is solely responsible for the content of the Software.  The Software may not be modified, abridged, decompiled, disassembled, unobfuscated or reverse engineered.  The user is solely responsible for the content, interactions, and effects of any and all amendments, if present, whether they be extension modules, language resource bundles, scripts or any other amendment."
                                                                  + '\n'
                                                                  + '\n',
                             boldStyle);
            doc.insertString(doc.getLength(), "The name \"EWO-HMS\" must not be used to endorse or promote products derived from the Software.  Products derived from the Software may not be called \"EWO-HMS\" nor may any part of the \"EWO-HMS\" name appear within the name of derived products."
                                              + '\n' + '\n', boldStyle);
            doc.insertString(doc.getLength(), "No part of this Terms and Conditions for Use may be modified, deleted or obliterated from the Software."
                                              + '\n' + '\n', boldStyle);
            doc.insertString(doc.getLength(), "No part of the Software may be exported or re-exported in contravention of U.S. export laws or regulations."
                                              + '\n' + '\n', boldStyle);
            doc.insertString(doc.getLength(), "Waiver of Warranty" + '\n', normalStyle);
            doc.insertString(doc.getLength(),
                             '\n' + "THE EXAMPLE AUTHORITY AND ITS AGENCIES, OFFICIALS, REPRESENTATIVES, AND EMPLOYEES, INCLUDING ITS CONTRACTORS AND SUPPLIERS PROVIDE "
                             + "EWO-HMS" + " \"AS IS,\" WITHOUT ANY WARRANTY OR CONDITION, EXPRESS, IMPLIED OR STATUTORY, AND SPECIFICALLY DISCLAIM ANY IMPLIED WARRANTIES OF TITLE, MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE AND NON-INFRINGEMENT."
                             + "  Depending on state law, the foregoing disclaimer may not apply to you, and you may also have other legal rights that vary from state to state."
                             + '\n' + '\n', boldStyle);
            doc.insertString(doc.getLength(), "Limitation of Liability" + '\n', normalStyle);
            doc.insertString(doc.getLength(),
                             '\n' + "IN NO EVENT SHALL THE EXAMPLE AUTHORITY AND ITS AGENCIES, OFFICIALS, REPRESENTATIVES, AND EMPLOYEES, INCLUDING ITS CONTRACTORS AND SUPPLIERS, BE LIABLE FOR LOST PROFITS OR ANY SPECIAL, INCIDENTAL OR CONSEQUENTIAL DAMAGES ARISING OUT OF OR IN CONNECTION WITH USE OF "
                             + "EWO-HMS" + " REGARDLESS OF CAUSE, INCLUDING NEGLIGENCE."
                             + '\n' + '\n', boldStyle);
            doc.insertString(doc.getLength(),
                             "THE EXAMPLE AUTHORITY'S LIABILITY, AND THE LIABILITY OF ITS AGENCIES, OFFICIALS, REPRESENTATIVES, AND EMPLOYEES, INCLUDING ITS CONTRACTORS AND SUPPLIERS, TO YOU OR ANY THIRD PARTIES IN ANY CIRCUMSTANCE IS LIMITED TO THE REPLACEMENT OF CERTIFIED COPIES OF "
                             + "EWO-HMS"
                             + " WITH IDENTIFIED ERRORS CORRECTED.  Depending on state law, the above limitation or exclusion may not apply to you."
                             + '\n' + '\n', boldStyle);
            doc.insertString(doc.getLength(), "Indemnity" + '\n', normalStyle);
            doc.insertString(doc.getLength(),
                             '\n' + "As a voluntary user of " + "EWO-HMS"
                             + " you agree to indemnify and hold the Example Authority, and its agencies, officials, representatives, and employees, including its contractors and suppliers, harmless from any claim or demand, including reasonable attorneys' fees, made by any third party due to or arising out of your use of "
                             + "EWO-HMS"
                             + " or breach of this Agreement or your violation of any law or the rights of a third party."
                             + '\n' + '\n', boldStyle);
            doc.insertString(doc.getLength(), "Assent" + '\n', normalStyle);
            doc.insertString(doc.getLength(), '\n' + "Clicking in the \"I Agree\" box indicates that you voluntarily accept these terms and conditions.  If you do not agree to these terms and conditions, please return any program materials to EWO (If you downloaded the program and do not have disk media, please delete all copies, and cease using the program)."
                                              + '\n', boldStyle);
        }
        catch (BadLocationException e) {
            // Every offset passed is the document's own length, which is a valid insertion point.
            // The exception is only logged at FINEST, and any text inserted before a failure stays
            // in place.
            LOGGER.log(Level.FINEST, e.getMessage(), e);
        }

        // Initialize the TextPane to show the top of the document.
        text.setCaretPosition(0);

        // Create a scroll pane that will contain the JTextPane
        final JScrollPane scroll = new JScrollPane(text);
        // The vertical scrollbar is always shown and horizontal scrolling is disabled, so the text
        // wraps to the viewport width and the end can only be reached by scrolling down.
        scroll.setPreferredSize(new Dimension(430, 250));
        scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        // The viewport fires change events when it scrolls or resizes; stateChanged uses them to
        // detect when the bottom has been reached.
        scroll.getViewport().addChangeListener(this);

        // Create a panel and add the scroll pane to it
        final JPanel scrollPanel = new JPanel();
        scrollPanel.setLayout(new BoxLayout(scrollPanel, BoxLayout.PAGE_AXIS));
        scrollPanel.add(scroll);
        scrollPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // JRadioButton components
        agreeButton = new JRadioButton("I agree to the above Terms and Conditions for Use", false);
        agreeButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Selecting agree enables OK. Selecting disagree disables it again, so OK can only be
        // enabled while agree is selected.
        agreeButton.addActionListener(event -> okButton.setEnabled(true));
        // Agree starts disabled and disagree starts selected, so OK stays unusable until the user
        // scrolls to the end and picks agree.
        agreeButton.setEnabled(false);

        disagreeButton = new JRadioButton("I DO NOT agree with the above Terms and Conditions for Use", true);
        disagreeButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        disagreeButton.addActionListener(event -> okButton.setEnabled(false));

        // The ButtonGroup keeps the two radio buttons mutually exclusive.
        final ButtonGroup group = new ButtonGroup();
        group.add(agreeButton);
        group.add(disagreeButton);

        // Button components
        okButton = new JButton("OK");
        okButton.setEnabled(false);
        // Because of the group, exactly one branch runs. Agree leads to acceptance; disagree leads
        // to the exit path, the same as Cancel.
        okButton.addActionListener(event -> {
            if (agreeButton.isSelected()) {
                closeWithResult(1);
            }
            else if (disagreeButton.isSelected()) {
                closeWithResult(0);
            }
        });
        final JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(event -> closeWithResult(0));

        // Button Panel
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // Agree and Disagree Button Panel
        final JPanel agreeDisagreePanel = new JPanel(new GridLayout(0, 1));
        agreeDisagreePanel.add(agreeButton);
        agreeDisagreePanel.add(disagreeButton);

        // Create South Panel
        final JPanel southPanel = new JPanel();
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.Y_AXIS));
        southPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        southPanel.add(agreeDisagreePanel);
        southPanel.add(buttonPanel);

        // Create a dialog and add the labelPanel, scrollPanel, and the southPanel.
        dialog = new JDialog();
        dialog.setLayout(new BorderLayout());
        dialog.add(labelPanel, BorderLayout.PAGE_START);
        dialog.add(scrollPanel, BorderLayout.CENTER);
        dialog.add(southPanel, BorderLayout.PAGE_END);

        dialog.setTitle("EWO-HMS Terms and Conditions for Use (TCU)");
        dialog.setResizable(true);
        dialog.setSize(new Dimension(465, 425));
        dialog.setIconImage(IconStore.getIcon("PROG_16").getImage());
        // Centres the dialog on the screen's centre point. For example, with a centre at (960,
        // 540) and the 465x425 size set above, x = 960 - 232.5 = 727 and y = 540 - 212.5 = 327
        // after truncation. This needs the size to be set first.
        final Point centerPoint = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
        final int   x           = (int) (centerPoint.getX() - 0.5 * dialog.getWidth());
        final int   y           = (int) (centerPoint.getY() - 0.5 * dialog.getHeight());
        dialog.setLocation(x, y);
        // Window events such as closing the dialog go to ExitOnCloseAdapter, which is given this
        // panel.
        dialog.addWindowListener(new ExitOnCloseAdapter(this));
        // Modality must be set before setVisible. With a modal dialog, setVisible(true) does not
        // return until the dialog is disposed or hidden, so the constructor returns only after the
        // user has chosen.
        dialog.setModal(true);
        dialog.setVisible(true);
    }

    /**
     * A return code of 1 accepts the terms and launches the interface; 0 exits the program.
     */
    final void closeWithResult(int returnCode) {
        // On acceptance, the agreement flag is stored in the program settings first. The dialog is
        // then disposed, settings are imported, and the interface is launched without leaving this
        // method.
        if (returnCode == 1) {
            Hms.hmsEngine().programSettings().setLicenseAgreement(true);
            dialog.dispose();

            new ProjectSettingsImporter();
            Hms.launchInterface(false);
        }
        else if (returnCode == 0) {
            // The exit path always terminates the JVM with status -1. A return code other than 0
            // or 1 does nothing and leaves the dialog open.
            System.exit(-1);
        }
    }

    /* Called whenever the viewport of the scroll pane changes. Once the view
     * reaches the bottom of the scrolling area, the "Agree" RadioButton is enabled.
     * It is never disabled again, even if the view is scrolled back up.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        // The source is the viewport registered in the constructor, so the cast holds for events
        // from that listener.
        final JViewport source = (JViewport) e.getSource();
        final Point     pt     = source.getViewPosition();
        final Dimension d      = source.getExtentSize();
        final Dimension size   = source.getView().getSize();
        // The visible bottom edge is the view position plus the extent height. For example, with a
        // view 1200 pixels tall and an extent of 230, the check passes only at y = 970, where 970
        // + 230 = 1200. Equality is exact, so the bottom must be reached precisely.
        if ((pt.y + d.height) == size.height) {
            agreeButton.setEnabled(true);
        }
    }
}
