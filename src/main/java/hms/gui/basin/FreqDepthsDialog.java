/*
 * Builds and shows a modal dialog that displays service-area results in a FrequencyDepthTable,
 * with buttons to export CSV, enable editing, apply edits, accept or cancel. The constructor
 * places the table in a scroll pane whose header viewport is twice its normal height. It attaches
 * ResizeListener to persist window state on moves and resizes, and CloseListener to close through
 * a background worker. It then restores the saved location and size, packs, and blocks in
 * setVisible until the dialog closes. Apply and OK both call recalculate, which saves table edits;
 * OK then closes the dialog. Export asks for a path and writes the table model, with the basin and
 * met model names, as CSV.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.servicearea.ServiceArea;
import hms.gui.TableUtils;
import hms.gui.WindowStateStorable;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.gridded.FrequencyHypotheticalMethod;
import hms.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableModel;

/**
 * frequency depth dialog
 */
public class FreqDepthsDialog implements WindowStateStorable, TableUtils
{
    /**
     * The logger is named after FrequencyPrecipCalculator, so export warnings appear under that
     * class's logger.
     */
    private static final Logger LOG = Logger.getLogger(FrequencyPrecipCalculator.class.getName());
    /**
     * Holds the result rows; editing is switched on by the Edit button, and recalculate saves the
     * edits.
     */
    private final FrequencyDepthTable table;
    private final JDialog dialog;
    /**
     * Both names are written only into the CSV metadata lines; the met model name is the enum name
     * of the method's type.
     */
    private final String basinModelName, metModelName;

    /**
     * Create a new dialog using the named basin model and frequency hypothetical met model.
     *
     */
    public FreqDepthsDialog(ServiceArea[] table, FrequencyHypotheticalMethod method, String basinModelName)
    {
        this.basinModelName = basinModelName;
        this.metModelName = method.getType().name();
        this.table = new FrequencyDepthTable(table, method);
        dialog = new JDialog();
        // Because the dialog is modal, setVisible(true) at the end of the constructor does not
        // return until the dialog is closed.
        dialog.setModal(true);

        final JButton btnExport = new JButton(Messages.getText("FreqDepthsExport"));
        btnExport.setToolTipText(Messages.getText("FreqDepthsExportTT"));
        btnExport.setEnabled(true);
        // An empty path means the chooser was cancelled, so nothing is written.
        btnExport.addActionListener(l -> {
            String filePath = chooseExportFile();
            if (!filePath.isEmpty()) {
                exportCsv(filePath);
            }
        });

        final JButton btnEdit = new JButton(Messages.getText("FreqDepthsEdit"));
        btnEdit.setToolTipText(Messages.getText("FreqDepthsEditTT"));
        btnEdit.setEnabled(true);
        // Nothing in this dialog re-enables Edit or Export after editing begins.
        btnEdit.addActionListener(l -> {
            this.table.enableEditing();
            btnEdit.setEnabled(false);
            btnExport.setEnabled(false);
        });

        final JButton btnApply = new JButton(Messages.getText("FreqDepthsApply"));
        btnApply.setToolTipText(Messages.getText("FreqDepthsApplyTT"));
        btnApply.setEnabled(true);
        // Saves edits without closing; invalidate and repaint refresh the displayed table.
        btnApply.addActionListener(l-> {
            recalculate();
            dialog.invalidate();
            dialog.repaint();
        });

        final JButton btnOK = new JButton(Messages.getText("FreqDepthsOk"));
        btnOK.setToolTipText(Messages.getText("FreqDepthsOkTT"));
        btnOK.setEnabled(true);
        // OK saves pending edits before closing, so accepting keeps them.
        btnOK.addActionListener(l-> {
            recalculate();
            closeDialog();});

        final JButton btnCancel = new JButton(Messages.getText("FreqDepthsCancel"));
        btnCancel.setToolTipText(Messages.getText("FreqDepthsCancelTT"));
        btnCancel.setEnabled(true);
        // Cancel fires WINDOW_CLOSING so that CloseListener runs its close worker, then queues
        // dispose on the event thread; recalculate is not called.
        btnCancel.addActionListener(l-> {
            dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
            SwingUtilities.invokeLater(dialog::dispose);
        });

        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.LINE_AXIS));
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        bottomPanel.add(Box.createHorizontalGlue());
        bottomPanel.add(btnExport);
        bottomPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        bottomPanel.add(btnEdit);
        bottomPanel.add(Box.createRigidArea(new Dimension(20, 0)));
        bottomPanel.add(btnApply);
        bottomPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        bottomPanel.add(btnOK);
        bottomPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        bottomPanel.add(btnCancel);

        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(bottomPanel, BorderLayout.EAST);

        JScrollPane scrollPane = new JScrollPane(this.table);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The header viewport reports double its preferred height, giving the column header a
        // taller area.
        scrollPane.setColumnHeader(new ScrollHeaderViewport(this));

        JPanel dataPanel = new JPanel();
        dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.PAGE_AXIS));
        dataPanel.add(scrollPane);
        dataPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        final Container content = dialog.getContentPane();

        content.add(dataPanel, BorderLayout.CENTER);
        content.add(buttonPanel, BorderLayout.PAGE_END);

        // Every move or resize calls saveState, so the location and size read back by loadLocation
        // and loadSize stay current.
        dialog.addComponentListener(new ResizeListener(this));
        dialog.addWindowListener(new CloseListener(this));

        // With no saved location, the dialog is offset 225 by 150 pixels from the main frame's
        // top-left corner; a frame at (100, 50) places it at (325, 200).
        Point location = loadLocation();
        if (location == null) {
            location = Hms.hmsFrame().getLocation();
            dialog.setLocation(location.x+225, location.y+150);
        } else {
            dialog.setLocation(location);
        }

        // A saved size only sets the preferred size, which pack then applies; with none, pack
        // sizes the dialog to its content.
        Dimension size = loadSize();
        if (size != null) {
            dialog.setPreferredSize(size);
        }

        // Dialog title.
        dialog.setTitle(Messages.getText("FreqDepthsTableTitle"));
        dialog.setIconImage(IconStore.getIcon("PROG_16").getImage());
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // pack comes before setVisible so that the layout and size are settled before the dialog
        // appears.
        dialog.pack();
        dialog.setVisible(true);
    }

    /**
     * Close the dialog.
     */
    final void closeDialog()
    {
        // Hiding and disposal are queued on the event thread, so this can be called from
        // CloseWorker's background thread.
        SwingUtilities.invokeLater(() ->
        {
            dialog.setVisible(false);
            dialog.dispose();
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getComponent()
    {
        return dialog;
    }

    /**
     * Commits edits made in the table; Apply and OK both call this.
     */
    public void recalculate()
    {
        table.saveEdits();
    }

    /**
     * Returns the chosen path, forced to a .csv ending, or an empty string if the user cancels.
     */
    private String chooseExportFile()
    {
        String chooserFolder = ProjectDataRegistry.getSettings().getDirectory();
        final JFileChooser fc = new JFileChooser(chooserFolder);

        fc.setDialogTitle(Messages.getText("ExportFrequencyDepthDestinationChooserTitle"));
        Dimension dimension = new Dimension(600, 400);
        fc.setMinimumSize(dimension);
        fc.setPreferredSize(dimension);
        fc.setAcceptAllFileFilterUsed(false);

        // add a file filter for CSV files
        FileNameExtensionFilter filter = new FileNameExtensionFilter("CSV (*.csv)", "csv");
        fc.addChoosableFileFilter(filter);

        if (fc.showSaveDialog(dialog) == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            // The regex needs the whole name to end in lowercase .csv, so a name such as data.CSV
            // also fails it; failing names pass through FileUtil.stripExtension and get .csv
            // appended.
            if (!f.toString().matches(".*\\.csv")) {
                String temp = FileUtil.stripExtension(f.toString()) + ".csv";
                f = new File(temp);
            }
            // Stores the chosen folder so the next chooser opens there.
            ProjectDataRegistry.getSettings().setDirectory(f.getParent());

            return f.toString();
        }

        return "";
    }

    public void exportCsv(String filePath)
    {
        // Writes three metadata lines (timestamp, basin model, met model), a header row, and one
        // line per table row, with a comma after every cell. Write errors are logged and shown to
        // the user, and a partly written file can remain.
        try (FileWriter fw = new FileWriter(filePath)) {
                TableModel tableModel = table.getModel();

                // The timestamp uses the system default time zone and ends with the zone's short
                // name.
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss z").withZone(ZoneId.systemDefault());
                Instant now = Instant.now();
                final String[] metaData = { "Timestamp," + formatter.format(now), "Basin Model," + basinModelName, "Met Model," + metModelName };
                for (final String md : metaData) {
                    fw.write(md);
                    // Metadata lines end with the platform line separator, while the header and
                    // data rows below end with \n.
                    fw.write(System.lineSeparator());
                }

                for (int i = 0; i < tableModel.getColumnCount(); i++) { // column headers
                    fw.write(tableModel.getColumnName(i) + ",");
                }
                fw.write("\n");

                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    for (int j = 0; j < tableModel.getColumnCount(); j++) {
                        // Each cell is converted with toString, so a null cell throws
                        // NullPointerException, which the IOException handler below does not
                        // catch.
                        fw.write(tableModel.getValueAt(i, j).toString() + ",");
                    }
                    fw.write("\n");
                }
                fw.write("\n");
            }
        catch (IOException e) {
            LOG.warning(e::getMessage);
            JOptionPane.showMessageDialog(dialog, e.getMessage(), Messages.getText("FreqDepthsExport"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
