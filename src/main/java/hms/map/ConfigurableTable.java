package hms.map;

import hms.Messages;
import hms.gui.dsspath.BasinCheckBoxCellEditor;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.ResultsTable;
import hms.model.basin.layer.ElementGroup;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

/**
 * Fills the map layers form from the basin's layer list, one check box row per layer. The first
 * run builds the table and the buttons; every run reloads the rows and shows the form.
 */
class ConfigurableTable implements Runnable {
    final BasinDataPanel owner;
    final BasinDataPanel panel;

    ConfigurableTable(BasinDataPanel o, BasinDataPanel panel) {
        owner = o;
        this.panel = panel;
    }

    @Override public void run() {
        // A released form has no layer list left to show.
        if (panel.records == null) return;
        panel.setTitle(panel.buildTitle());
        boolean built = panel.table == null;
        if (built) build();

        panel.table.setEditing(true);
        panel.table.clearSelection();
        FlaggedTableModel model = (FlaggedTableModel) panel.table.getModel();
        model.setRowCount(0);
        for (ElementGroup layer : panel.records.getLayers()) {
            Vector<Object> row = new Vector<>();
            row.add(layer);
            model.addRow(row);
            model.setCellEditable(true, model.getRowCount() - 1, 0);
        }
        panel.setTableEnabled(true);

        // The form may already be on screen (the dialog manager brings it to the front at once),
        // so it is laid out when first built as well as whenever it is hidden.
        if (built || !panel.isVisible()) {
            panel.pack();
            panel.setLocationRelativeTo(panel.getOwner());
            panel.setVisible(true);
        }
    }

    private void build() {
        Vector<String> names = new Vector<>();
        names.add(Messages.get("MLS_Title"));
        FlaggedTableModel model = new FlaggedTableModel(new Vector<Vector<?>>(), names);
        model.setColumnEditable(true, 0);

        ResultsTable table = new ResultsTable(model);
        table.setTableHeader(null);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        TableColumn column = table.getColumnModel().getColumn(0);
        // The check box shows the layer's name and turns the layer on or off.
        column.setCellEditor(new BasinCheckBoxCellEditor());
        column.setCellRenderer((t, value, isSelected, hasFocus, row, col) -> {
            ElementGroup layer = (ElementGroup) value;
            JCheckBox box = new JCheckBox(layer.getDisplayName(), layer.isShown());
            box.setOpaque(true);
            box.setBackground(isSelected ? t.getSelectionBackground() : t.getBackground());
            box.setForeground(isSelected ? t.getSelectionForeground() : t.getForeground());
            box.setEnabled(t.isEnabled());
            box.setFont(t.getFont());
            return box;
        });
        table.getSelectionModel().addListSelectionListener(panel);
        panel.table = table;

        panel.moveUpButton = new JButton(Messages.get("MLS_MoveUp"));
        panel.moveUpButton.addActionListener(new MoveUpListener(this));
        panel.moveDownButton = new JButton(Messages.get("MLS_MoveDown"));
        panel.moveDownButton.addActionListener(new MoveDownListener(this));
        panel.importButton = new JButton(Messages.get("MLS_Import"));
        panel.importButton.addActionListener(new ImportShapefileListener(this));
        panel.removeButton = new JButton(Messages.get("MLS_Remove"));
        panel.removeButton.addActionListener(new RemoveRecordListener(this));
        panel.editButton = new JButton(Messages.get("MLS_Edit"));
        panel.editButton.addActionListener(new EditRecordListener(this));
        panel.configureButton = new JButton(Messages.get("MLS_Configure"));
        panel.configureButton.addActionListener(new ConfigureRecordListener(this));

        JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 4));
        buttons.add(panel.moveUpButton);
        buttons.add(panel.moveDownButton);
        buttons.add(panel.importButton);
        buttons.add(panel.removeButton);
        buttons.add(panel.editButton);
        buttons.add(panel.configureButton);
        JPanel east = new JPanel(new BorderLayout());
        east.add(buttons, BorderLayout.NORTH);

        JPanel content = new JPanel(new BorderLayout(6, 6));
        content.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        content.add(new JScrollPane(table), BorderLayout.CENTER);
        content.add(east, BorderLayout.EAST);
        panel.setContentPane(content);
    }
}
