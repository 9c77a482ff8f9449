package hms.gui.basin;

import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ResultsTable;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * <pre/>
 * Description: Task to create the gage table.
 * </pre>
 */
class TableRefreshTask implements Runnable {
    final MetGagePanel2 listener;
    final MetGagePanel2 panel;

    TableRefreshTask(MetGagePanel2 p1, MetGagePanel2 p2) {
        panel = p1;
        listener = p2;
    }

    /**
     * Rebuilds the gage table and replaces the one shown in the panel.
     */
    @Override
    public void run() {
        // Runs later on the event thread, so the panel may already be released; without this check
        // the builders would dereference cleared settings.
        if (panel.disposed) {
            return;
        }

        // build a table to display the data as string format

        CachedTableModel model = new CachedTableModel(panel.buildTableData(), panel.buildColumnNames());

        ResultsTable table = new ResultsTable(model);
        panel.configureColumnEditors(table);
        panel.configureColumnWidths(table);
        panel.configureEditability(table);

        // register listener to handle event
        model.addTableModelListener(listener);

        JScrollPane pane = new JScrollPane(table);
        pane.setMinimumSize(new Dimension(model.getColumnCount() > 3 ? 160 : 120, 80));
        pane.setPreferredSize(new Dimension(model.getColumnCount() > 3 ? 320 : 240, 120));
        pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        pane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        // The old pane is removed and its model detached before the swap, so the panel never
        // receives events from both tables.
        panel.remove(panel.scrollPane);
        panel.gageTable.getModel().removeTableModelListener(listener);
        panel.gageTable = table;
        panel.scrollPane = pane;

        // mount in screen
        panel.add(panel.scrollPane, BorderLayout.CENTER);
    }
}
