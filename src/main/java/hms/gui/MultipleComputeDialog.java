package hms.gui;

import hms.Messages;
import hms.gui.dsspath.CheckBoxTableCellEditor;
import hms.gui.dsspath.CheckBoxTableCellRenderer;
import hms.model.Project;
import hms.model.project.RunProject;
import hms.task.QueryTask;
import hms.util.EventBus;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Lists the simulation runs of the project, each with a check box, and computes the checked runs
 * one after another.
 */
public class MultipleComputeDialog extends JDialog {

    private final Project project;
    private final ComponentListPanel listPanel = new ComponentListPanel();
    private final List<ComponentEntry> entries = new ArrayList<>();
    private JButton computeButton;

    public MultipleComputeDialog(Frame owner, Project project) {
        super(owner);
        this.project = project;
    }

    /**
     * Builds and shows the dialog on the event thread.
     */
    public void display() {
        SwingUtilities.invokeLater(() -> {
            build();
            setLocationRelativeTo(getOwner());
            setVisible(true);
        });
    }

    private void build() {
        setTitle(Messages.get("CO_MultipleCompute_L"));

        // A project without runs shows an empty list, and Compute stays disabled.
        if (project != null) {
            for (RunProject run : project.getRunManager().getRuns()) {
                entries.add(new ComponentEntry(listPanel, listPanel, run.getName(), run.getDescription(), null));
            }
        }

        JTable table = new JTable(new EntryTableModel());
        table.setTableHeader(null);
        table.setShowGrid(false);
        table.getColumnModel().getColumn(0).setCellRenderer(new CheckBoxTableCellRenderer());
        table.getColumnModel().getColumn(0).setCellEditor(new CheckBoxTableCellEditor(this));
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(320, 240));

        computeButton = new JButton(Messages.get("Compute_Label"));
        computeButton.setEnabled(false);
        computeButton.addActionListener(e -> computeChecked());
        JButton closeButton = new JButton(Messages.get("Global_Close"));
        closeButton.addActionListener(e -> dispose());

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(computeButton);
        buttons.add(closeButton);

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        content.add(scroll, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(content);
        getRootPane().setDefaultButton(computeButton);
        pack();
    }

    /**
     * Called by the check box editor after an entry was checked or unchecked.
     */
    public void entryChanged() {
        computeButton.setEnabled(entries.stream().anyMatch(ComponentEntry::isDirty));
    }

    private void computeChecked() {
        List<String> names = new ArrayList<>();
        for (ComponentEntry entry : entries) {
            if (entry.isDirty()) {
                names.add(entry.getName());
            }
        }
        dispose();
        // Edits still pending in the editors and tables are applied, so the computes use them (as the Run button does).
        hms.Hms.hmsDialogManager().prepareCompute(false);
        // The runs are computed in list order on the serial executor, after any work queued before.
        for (String name : names) {
            EventBus.submitSerial(new QueryTask(project, name, 0));
        }
    }

    /**
     * One column, one run entry per row; the check box editor changes the entry itself.
     */
    private final class EntryTableModel extends AbstractTableModel {
        @Override
        public int getRowCount() {
            return entries.size();
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public Object getValueAt(int row, int column) {
            return entries.get(row);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return true;
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            entryChanged();
        }
    }
}
