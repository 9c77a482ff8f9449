/*
 * A modal dialog lets the user list grid files in a GridTable and import them. The browse button
 * adds the chosen files as rows. Import validates every row, shows the messages collected from the
 * model's events, and saves and closes only when no row has an error. The dialog's size and
 * position are stored through WindowStateStorable on every move or resize.
 */
package hms.gui.gridimport;

import hms.IconStore;
import hms.Hms;
import hms.Messages;
import hms.gui.WindowStateStorable;
import hms.gui.FileBrowseButton;
import hms.gui.dsspath.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A dialog for importing and saving grids.
 */
public class GridImportDialog extends JDialog implements WindowStateStorable {

    /**
     * Also given to each path cell editor in GridTableModel, so the browse button and the cell
     * editors share one stored location key.
     */
    static final String BROWSE_ACTION = GridImportDialog.class.getName() + ".file.browse";

    public GridImportDialog() {
        // Initialize the dialog
        this.setMinimumSize(new Dimension(300, 350));
        // Adds the listener that stores the bounds, then restores the saved location and preferred
        // size.
        this.restoreBounds();
        // A stored size wins over the 750x350 default.
        Dimension dim = this.loadSize();
        if (dim != null) {
            this.setPreferredSize(dim);
            this.setSize(this.getPreferredSize());
        } else {
            this.setSize(750, 350);
        }
        this.setModal(true);
        this.setTitle(Messages.getText("PfGridImport_Title"));
        this.setIconImage(IconStore.getIcon("PROG_16").getImage());
        this.setResizable(true);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // Create separate button panel
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 10));
        final GridTable table = new GridTable();
        // Collects the new value of every event the model fires, such as error, warning and note
        // texts, in the order they arrive.
        final List<String> messages = new ArrayList<>();
        table.gridModel().addPropertyChangeListener(event ->
                messages.add(String.valueOf(event.getNewValue()))
        );

        JButton okButton = new JButton(Messages.getText("PfGridImport_Import"));
        okButton.setToolTipText(Messages.getText("PfGridImport_Save_Grids_TT"));
        // Flow: commit any open edit, validate, show the validation messages even on success, then
        // save only if there were no errors. With errors the dialog stays open so rows can be
        // fixed.
        okButton.addActionListener(e -> {
            messages.clear();
            // Editing is stopped first so a value still being typed reaches the model before
            // validation.
            table.stopEditing(true);
            int errorCount = table.gridModel().validateRows();
            if (!messages.isEmpty()) {
                MessageDialog dlg = new MessageDialog(messages.toArray(String[]::new));
                dlg.setModal(true);
                dlg.setLocationRelativeTo(Hms.hmsFrame());
                dlg.setVisible(true);
            }
            if (errorCount == 0) {
                // Cleared so validation warnings are not shown again with the save notes.
                messages.clear();
                table.gridModel().saveRows();
                if (!messages.isEmpty()) {
                    MessageDialog dlg = new MessageDialog(messages.toArray(String[]::new));
                    dlg.setModal(true);
                    dlg.setLocationRelativeTo(Hms.hmsFrame());
                    dlg.setVisible(true);
                }
                // close defers the hide to the event thread.
                this.close();
            }
        });
        buttonPanel.add(okButton);

        JButton cancelButton = new JButton(Messages.getText("PfGridImport_Cancel"));
        cancelButton.setToolTipText(Messages.getText("PfGridImport_Close_Dialog_TT"));
        // Cancel neither validates nor saves.
        cancelButton.addActionListener(e -> this.close());
        buttonPanel.add(cancelButton);
        this.add(buttonPanel, BorderLayout.PAGE_END);
        // This viewport doubles the header height, giving room for the multi-line header renderer
        // that GridTable installs.
        ScrollHeaderViewport scrollHeaderViewport = new ScrollHeaderViewport(this);

        // Scroll pane with grid table
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setColumnHeader(scrollHeaderViewport);

        // Center panel
        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.PAGE_AXIS));
        centerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 00));
        centerPanel.add(scrollPane);

        // File chooser button panel
        FileBrowseButton button = new FileBrowseButton(IconStore.getIcon("DIALOG_OpenFile"));
        button.setPropertiesKey(BROWSE_ACTION);
        button.setPreferredSize(new Dimension(24, 24));
        button.setToolTipText(Messages.getText("PfGridImport_File_Chooser_TT"));
        // Each chosen file becomes a new row through addRow, which places it before the trailing
        // blank row.
        button.addActionListener(e -> {
            // Stop any editing taking place
            table.stopEditing(true);
            // Create a file chooser
            final JFileChooser jFileChooser = new JFileChooser(button.loadLocation());
            jFileChooser.setDialogTitle(Messages.getText("PfGridImport_Select_File_Title"));
            Dimension dims = new Dimension(600, 400);
            jFileChooser.setMinimumSize(dims);
            jFileChooser.setPreferredSize(dims);
            String[] extensions = {"asc", "tif", "tiff"};
            // Only .asc, .tif and .tiff files are offered; the accept-all filter is turned off.
            jFileChooser.setAcceptAllFileFilterUsed(false);
            jFileChooser.addChoosableFileFilter(new FileNameExtensionFilter("All recognized files", extensions));
            jFileChooser.setMultiSelectionEnabled(true);
            int jfcResult = jFileChooser.showOpenDialog(this);
            if (jfcResult == JFileChooser.APPROVE_OPTION) {
                File[] files = jFileChooser.getSelectedFiles();
                for (File f : files) {
                    table.gridModel().addRow(f.toString());
                }
                if (files.length > 0) {
                    // Stores the folder location from the first chosen file so the next browse
                    // starts there.
                    button.saveLocation(files[0]);
                }
            }
        });
        JPanel buttonPanel2 = new JPanel();
        buttonPanel2.add(button);
        this.add(buttonPanel2, BorderLayout.EAST);
        this.add(centerPanel, BorderLayout.CENTER);
        // The dialog is modal, so this call blocks and the constructor returns only after the
        // dialog is closed.
        this.setVisible(true);
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public void saveState() {
        // Called by DialogResizeListener on every move and resize.
        WindowStateStorable.super.saveState();
    }

    @Override
    public Point loadLocation() {
        return WindowStateStorable.super.loadLocation();
    }

    /**
     * Restores the size and location of this dialog and keeps them stored on changes.
     */
    private void restoreBounds() {
        this.addComponentListener(new DialogResizeListener(this));
        Point location = this.loadLocation();
        if (location != null) {
            this.setLocation(location);
        }
        Dimension dimension = this.loadSize();
        if (dimension != null) {
            this.setPreferredSize(dimension);
        }
    }

    /**
     * Closes this {@link GridImportDialog} EDT-safe.
     */
    public void close() {
        // Runs later on the event thread; the isVisible check makes a second call, such as Import
        // and then a window close, do nothing.
        SwingUtilities.invokeLater(() -> {
            if (this.isVisible()) {
                this.setVisible(false);
                this.dispose();
            }
        });
    }

}
