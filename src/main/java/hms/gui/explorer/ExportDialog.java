/*
 * Modal dialog that asks for a GeoTIFF path and exports the gridded precipitation of a MetModel to
 * it. buildUi lays out a prompt, a path row with a browse button, and Export and Cancel buttons.
 * Browsing fills the path field and remembers the chosen file's location. Export opens a modal
 * progress dialog with its own Cancel button and starts an ExportWorker; that button starts a
 * CancelWatcher on the same AtomicBoolean. The worker reads pathField directly, which is why the
 * field is package-visible, and it disposes both dialogs when it ends.
 */
package hms.gui.explorer;

import hms.IconStore;
import hms.Messages;
import hms.gui.FileBrowseButton;
import hms.gui.base.BasinManagerDialog;
import hms.gui.dsspath.ProgressDialog;
import hms.model.data.DataFormats;
import hms.model.met.MetModel;
import hms.model.met.gridded.GriddedPrecipComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Export configuration dialog for writing gridded precipitation to a
 * GeoTIFF file.
 * <p>
 * The export runs in a background worker while a progress dialog is shown.
 */
public class ExportDialog extends JDialog
{
    /**
     * Marked transient so the model is left out of the dialog's Java serialization.
     */
    private final transient MetModel model;

    JTextField pathField;
    private FileBrowseButton button;

    public ExportDialog(MetModel model)
    {
        this.model = model;
        buildUi();
    }

    private void buildUi()
    {
        setSize(500, 350);
        setIconImage(IconStore.getIcon("PROG_16").getImage());
        String title = Messages.getText("EPAD_Title");
        setTitle(title);
        setModal(true);

        Font font = new JLabel().getFont();

        JTextArea area = new JTextArea(Messages.getText("EPAD_Select"));
        area.setEditable(false);
        area.setFont(font);
        area.setBackground(getBackground());
        area.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));

        JLabel pathLabel = new JLabel(Messages.getText("EPAD_Filename"));
        pathLabel.setFont(font);
        String tip = Messages.getText("EPAD_Filename_TT");
        pathLabel.setToolTipText(tip);

        // The column count comes from the default data-format settings and sets the field's
        // preferred width.
        pathField = new JTextField(DataFormats.DefaultSettings.getColumns());
        pathLabel.setLabelFor(pathField);

        button = new FileBrowseButton(IconStore.getIcon("DIALOG_OpenFile"));
        // The browse button saves and loads its last location under this key, built from
        // BasinManagerDialog's class name and the localized Export label, so any button using the
        // same key shares that location.
        button.setPropertiesKey(BasinManagerDialog.class.getName() + '.' + Messages.getText("EPAD_Export"));
        int min = (int)pathField.getMinimumSize().getHeight();
        int max = (int)pathField.getMaximumSize().getHeight();
        int pref = (int)pathField.getPreferredSize().getHeight();
        // Each of the button's sizes is a square matching the path field's height, so the button
        // lines up with the field in the row.
        button.setMinimumSize(new Dimension(min, min));
        button.setMaximumSize(new Dimension(max, max));
        button.setPreferredSize(new Dimension(pref, pref));
        int size = (int)pathField.getSize().getHeight();
        button.setSize(size, size);
        button.setToolTipText(Messages.getText("EPAD_Browse_TT"));
        button.addActionListener(e -> browseForFile());

        JPanel row1Panel = new JPanel();
        row1Panel.setLayout(new GridBagLayout());
        GridBagConstraints cons = new GridBagConstraints();
        row1Panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

        // Column 0 holds the label at its natural size, anchored west.
        cons.gridx = 0;
        cons.gridy = 0;
        cons.weightx = 0.0;
        cons.fill = GridBagConstraints.NONE;
        cons.anchor = GridBagConstraints.WEST;
        cons.insets = new Insets(0, 0, 0, 0);
        row1Panel.add(pathLabel, cons);

        cons.gridx = 1;
        cons.fill = GridBagConstraints.BOTH;
        // Only the path field has a nonzero weight and fills its cell, so it takes all extra row
        // width as the dialog is resized.
        cons.weightx = 1.0;
        cons.anchor = GridBagConstraints.CENTER;
        cons.insets = new Insets(0, 5, 0, 5);
        row1Panel.add(pathField, cons);

        // Column 2 keeps the browse button at its square size against the east edge.
        cons.gridx = 2;
        cons.fill = GridBagConstraints.NONE;
        cons.weightx = 0.0;
        cons.anchor = GridBagConstraints.EAST;
        cons.insets = new Insets(0, 0, 0, 0);
        row1Panel.add(button, cons);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(row1Panel, BorderLayout.NORTH);

        JPanel upperPanel = new JPanel();
        upperPanel.setLayout(new BoxLayout(upperPanel, BoxLayout.Y_AXIS));
        upperPanel.setAlignmentX(0f);
        upperPanel.add(area);
        // Fixed 10-pixel vertical gap between the prompt text and the path row.
        upperPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        upperPanel.add(panel);

        JButton readButton = new JButton(Messages.getText("EPAD_Export"));
        readButton.addActionListener(e -> exportFile());

        JButton cancelButton = new JButton(Messages.getText("EPAD_Cancel"));
        // At this point no export has started, so cancelling only closes the dialog.
        cancelButton.addActionListener(e -> dispose());

        JPanel row2Panel = new JPanel();
        row2Panel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        row2Panel.add(readButton);
        row2Panel.add(cancelButton);

        add(upperPanel, BorderLayout.NORTH);
        add(row2Panel, BorderLayout.SOUTH);
    }

    private void browseForFile()
    {
        JFileChooser chooser = new JFileChooser(button.loadLocation());
        // With the all-files filter turned off, GeoTIFF files ending in .tiff are the only choice
        // offered.
        chooser.setAcceptAllFileFilterUsed(false);
        FileNameExtensionFilter fileFilter = new FileNameExtensionFilter("GeoTIFF (*.tiff)", "tiff");
        chooser.addChoosableFileFilter(fileFilter);
        int rc = chooser.showOpenDialog(this);
        // Only an approved choice fills the field and remembers the location; dismissing the
        // chooser leaves the field as it was.
        if (rc == JFileChooser.APPROVE_OPTION)
        {
            File file = chooser.getSelectedFile();
            pathField.setText(file.toString());
            button.saveLocation(file);
        }
    }

    private void exportFile()
    {
        // The typed text is used as given; its location is saved before the export starts, even if
        // the export is then cancelled.
        File file = new File(pathField.getText());
        button.saveLocation(file);

        ProgressDialog progressDlg = new ProgressDialog();
        progressDlg.setTitle(Messages.getText("EPAD_Title"));
        progressDlg.setModal(true);
        progressDlg.setLocationRelativeTo(ExportDialog.this);

        // A new flag is made for each export, and the worker and any CancelWatcher started from
        // this progress dialog share it.
        AtomicBoolean cancelled = new AtomicBoolean();

        JButton cancelButton = new JButton(Messages.getText("EPAD_Cancel"));
        cancelButton.addActionListener(e -> new CancelWatcher(this, cancelled, progressDlg).execute());
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        progressDlg.add(buttonPanel, BorderLayout.SOUTH);

        // The cast assumes the model's precipitation method is a GriddedPrecipComponent; any other
        // type throws ClassCastException before a worker starts.
        GriddedPrecipComponent griddedModel = (GriddedPrecipComponent)model.getPrecipMethod(); 
        // The worker must start before setVisible, because showing a modal dialog blocks this call
        // until the dialog is disposed.
        new ExportWorker(this, griddedModel, cancelled, progressDlg).execute();
        progressDlg.setVisible(true);
    }
}
