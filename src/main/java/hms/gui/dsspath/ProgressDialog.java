/*
 * Shows a status message above a progress bar in a small dialog. The bar starts indeterminate and
 * switches to a percentage display on the first setProgress call. Both setMessage and setProgress
 * hand their Swing updates to the event dispatch thread with invokeLater, so a background task can
 * call them directly.
 */
package hms.gui.dsspath;

import hms.IconStore;
import hms.Messages;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ProgressDialog
        extends JDialog
{

    private final JLabel statusLabel;
    private final JProgressBar progressBar;


    public ProgressDialog()
    {
        // A null owner gives a dialog with no parent window.
        this(null);
    }

    public ProgressDialog(Window owner)
    {
        super(owner);
        setTitle(Messages.getText("ProgressDialogTitle"));
        setIconImage(IconStore.getIcon("PROG_16").getImage());

        statusLabel = new JLabel();
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setVerticalAlignment(SwingConstants.CENTER);
        statusLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        add("North", statusLabel);

        // The range is 0 to 100, so setProgress expects a percentage.
        progressBar = new JProgressBar(0, 100);
        progressBar.setPreferredSize(new Dimension(400, 24));
        progressBar.setStringPainted(false);
        progressBar.setIndeterminate(true);

        final JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new GridBagLayout());
        progressPanel.add(progressBar);
        add("Center", progressPanel);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(525, 150);
    }

    public void setMessage(String message)
    {
        // Wraps the text in HTML with a fixed 300 pixel width so long text wraps and stays
        // centred; each Windows or Unix line break becomes a line break tag, so Reading, a
        // newline, then Done shows as two lines.
        final String msg = "<html><body>" +
                           "<p style='width: 300px;text-align:center'>" +
                           message.replaceAll("(\r\n|\n)", "<br />") +
                           "</p>" +
                           "</body></html>";
        SwingUtilities.invokeLater(() -> statusLabel.setText(msg));
    }

    public void setProgress(int percentage)
    {
        SwingUtilities.invokeLater(() ->
                                   {
                                       // Painting the percentage and turning off indeterminate
                                       // mode happen on every call; only the first call changes
                                       // how the bar looks.
                                       progressBar.setStringPainted(true);
                                       progressBar.setIndeterminate(false);
                                       progressBar.setValue(percentage);
                                   });
    }

}
