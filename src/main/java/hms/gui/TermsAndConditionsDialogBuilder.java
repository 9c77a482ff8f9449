/*
 * Lays out and shows the terms dialog once run is called, and wires its Print and Close buttons.
 * The text panel comes from the dialog itself, while printing goes through a separate printable
 * reference. Print errors are logged and the dialog stays open.
 */
package hms.gui;

import hms.Messages;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Builds the terms dialog on the event thread: the terms text above a Print and a Close button,
 * then shows it beside its owner.
 */
class TermsAndConditionsDialogBuilder implements Runnable {

    private static final Logger logger = Logger.getLogger(TermsAndConditionsDialogBuilder.class.getName());

    final TermsAndConditionsDialog dialog;
    /**
     * This object, not necessarily the shown dialog, is what the print job renders.
     */
    final TermsAndConditionsDialog printable;

    TermsAndConditionsDialogBuilder(TermsAndConditionsDialog dialog, TermsAndConditionsDialog printable) {
        this.dialog = dialog;
        this.printable = printable;
    }

    @Override
    public void run() {
        dialog.setTitle(Messages.getText("MainFrame_Menu_Terms"));

        JButton printButton = new JButton(Messages.getText("Global_Print"));
        printButton.addActionListener(e -> print());
        JButton closeButton = new JButton(Messages.getText("Global_Close"));
        closeButton.addActionListener(e -> dialog.dispose());

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttonPanel.add(printButton);
        buttonPanel.add(closeButton);

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(dialog.createTextPanel(), BorderLayout.CENTER);
        content.add(buttonPanel, BorderLayout.SOUTH);
        dialog.setContentPane(content);

        dialog.pack();
        // pack must run first so that centring uses the final size; with no owner the dialog is
        // centred on the screen.
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
    }

    /**
     * Prints the terms text after the user confirms the print dialog.
     */
    private void print() {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(printable);
        // A cancelled print dialog returns false, and nothing is printed.
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException ex) {
                // A failed print is only logged at warning level, and the dialog stays open for
                // another try.
                logger.log(Level.WARNING, ex, ex::getMessage);
            }
        }
    }
}
