/*
 * Shows the issues in a scrolling list above a Close button aligned to the trailing edge. The
 * dialog is owned by the application frame and is disposed rather than hidden, whether the user
 * clicks Close, presses Enter or closes the window.
 */
package hms.gui.dialog;

import hms.Hms;
import hms.Messages;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Lists the issues found with the elements the user is copying, one line each, with a Close button.
 */
public class ElementIssuesDialog extends JDialog {

    public ElementIssuesDialog(List<?> issues) {
        super(Hms.hmsFrame());
        // The list shows a snapshot of the issues array, each issue through its toString, so later
        // changes to the issues list do not appear.
        JList<Object> list = new JList<>(issues.toArray());
        JScrollPane scroll = new JScrollPane(list);
        scroll.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));

        JButton closeButton = new JButton(Messages.getString("Global_Close"));
        closeButton.setToolTipText(Messages.getString("Global_Close_TT"));
        closeButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(closeButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // With Close as the default button, Enter closes the dialog; pack then sizes it to its
        // contents.
        getRootPane().setDefaultButton(closeButton);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }
}
