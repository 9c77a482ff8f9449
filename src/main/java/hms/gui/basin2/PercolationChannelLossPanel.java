/*
 * Shows a two-column table of reach names and percolation rates for a basin model and writes
 * edited rates back to each reach's PercolationChannelLoss. buildTable builds the table once from
 * getRowData and sets renderers, editors and edit rights; applyChanges parses each row's rate into
 * the model. The updatesSuspended flag keeps setSelectedElement from queueing a RowValueUpdater
 * while the panel is itself building the table or writing to the model. Sort changes are handed to
 * a SortModeUpdater on the event thread.
 */
package hms.gui.basin2;

import hms.Messages;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ReachTableListener;
import hms.gui.table.editor.ResultsTable;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel3;
import hms.model.basin.ComponentComparator;
import hms.model.basin.ComponentOrderComparator;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.channelloss.PercolationChannelLoss;
import hms.util.FileUtil;

import java.util.Collections;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A panel to display percolation channel loss data for a given basin model.
 * <p/>
 * The user can specify one or more reaches for which the percolation data
 * is displayed.
 *
 */
public class PercolationChannelLossPanel extends AbstractReachTablePanel implements ReachTableListener {

        /**
         * Construct a panel for the reaches of the given basin model.
         * <p/>
         *
         * @param project        The data store for this model.
         * @param bm             The basin model whose reaches are shown.
         * @param initSelection  List of initially selected Reaches.
         * @param provideButtons show a button panel.
         */
        public PercolationChannelLossPanel(Project project, BasinModel3 bm, List<String> initSelection, final boolean provideButtons) {
                super(project, bm, initSelection);
                // The table is built after the base panel is set up, since buildTable reads
                // basinModel and getRowData.
                buildTable(provideButtons);
        }


        @Override
        public String getDescription() {
                return Messages.getText("Global_ChannelLossPercolation_Title")
                        .concat(" [" + basinModel.name() + "] ");
        }

        @Override
        public int getElementType() {
                // This fixed value is the element type this panel reports to the base classes.
                return 7;
        }

        @Override
        protected String getTitle() {
                return (Messages.getText("Global_Print_Project") + " " + project.name())
                        .concat("   " + Messages.getText("Global_Print_Basin") + " " + basinModel.name())
                        .concat("   " + Messages.getText("Global_Print_Method"))
                        .concat(" " + Messages.getText("Global_ChannelLossPercolation_Title"));
        }

        @Override
        public String getFileName() {
                // The name is the basin name, a space, the localized title and ".txt", passed
                // through sanitizeName before use.
                StringBuilder sb = new StringBuilder(basinModel.name());
                sb.append(" ");
                sb.append(Messages.getText("Global_ChannelLossPercolation_Title"));
                sb.append(".txt");
                return FileUtil.sanitizeName(sb.toString());
        }


        @Override
        public BasinFlag getEditedLossType() {
                return BasinFlag.PERCOLATION;
        }


        public void buildTable(final boolean provideButtons) {
                // register runs first, and updatesSuspended is set so that selection callbacks
                // arriving during construction are ignored until the flag is cleared at the end.
                register();
                updatesSuspended = true;

                //create the table model
                Object[] columnNames = buildColumnNames(basinModel.getUnitSystem());
                Object[][] rowData = getRowData();
                // getRowData returns null when no reaches are selected, and that value is passed
                // into the model unchanged.
                CachedTableModel ctmodel = new CachedTableModel(rowData, columnNames);
                table = new ResultsTable(ctmodel);
                table.setExportSource(this);

                //set cell renderers and editor
                TableColumnModel cmodel = table.getColumnModel();

                //first column
                TableColumn column = cmodel.getColumn(0);
                AlignedCellRenderer renderer = new AlignedCellRenderer();
                renderer.setHorizontalAlignment(SwingConstants.LEADING);
                renderer.setEditableOnly(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new MultiLineListRenderer());
                AlignedTextField textField = new AlignedTextField();
                column.setCellEditor(new ComponentCellEditor(textField));

                //second column
                column = cmodel.getColumn(1);
                renderer = new AlignedCellRenderer();
                renderer.setHorizontalAlignment(SwingConstants.TRAILING);
                renderer.setEditableOnly(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new MultiLineListRenderer());
                textField = new AlignedTextField();
                column.setCellEditor(new ComponentCellEditor(textField));

                //set table model properties
                table.setCellSelectionEnabled(true);
                // Column 0 holds the reach name, which is the row key used by applyChanges and
                // RowValueUpdater, so it is never editable.
                ctmodel.setColumnEditable(false, 0);
                //init edit permissions
                if (basinModel.savePermitted()) {
                        ctmodel.setColumnEditable(true, 1);
                }
                else {
                        ctmodel.setColumnEditable(false, 1);
                }

                // Row insert, append and delete are disabled so the set of rows always comes from
                // getRowData.
                table.setInsertRowEnabled(false);
                table.setAppendRowEnabled(false);
                table.setDeleteRowEnabled(false);
                table.applySortMode(0);
                table.getTableHeader().setReorderingAllowed(false);

                // The rows are refreshed before column widths are set.
                onRefresh();

                //adjust some column widths
                column = cmodel.getColumn(0);
                // Every column gets the same width limits: 60 minimum, 120 preferred and 180
                // maximum.
                column.setMinWidth(60);
                column.setPreferredWidth(120);
                column.setMaxWidth(180);
                for (int colIdx = 1; colIdx < cmodel.getColumnCount(); colIdx++) {
                        column = cmodel.getColumn(colIdx);
                        column.setMinWidth(60);
                        column.setPreferredWidth(120);
                        column.setMaxWidth(180);
                }

                //create the scroll pane and overall layout
                JScrollPane sp = new JScrollPane(table);
                sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                // With auto-resize off, the column widths above are kept and the scroll pane
                // scrolls horizontally when the table is wider than the view.
                table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

                //set selection mode for the table
                table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
                // The first row is selected only when the table has any rows.
                if (table.getRowCount() > 0) {
                        table.getSelectionModel().setSelectionInterval(0, 0);
                }

                buildLayout(sp, provideButtons);

                updatesSuspended = false;
                table.repaint();
        }

        @Override
        protected void release() {
                super.release();
        }


        @Override
        public boolean applyChanges(final boolean rebuildRows) {
                table.stopEditing(true);
                // Updates are suspended so that setSelectedElement does not queue refreshes while
                // rates are being written to the model.
                updatesSuspended = true;

                boolean changesValid = true;

                int rowCount = table.getRowCount();
                for (int i = 0; i < rowCount; i++) {
                        String name;
                        String tableValue = (String) table.getValueAt(i, 0);
                        name = tableValue;
                        // Each row is found in the model by the name in column 0, and its loss is
                        // cast to PercolationChannelLoss.
                        BasinModel elem = (BasinModel) basinModel.findElementByName(name);
                        PercolationChannelLoss loss = (PercolationChannelLoss) elem.getLoss();
                        tableValue = (String) table.getValueAt(i, 1);
                        // A non-zero result from setRateFromText marks the whole apply as invalid,
                        // but the remaining rows are still processed.
                        if (loss.setRateFromText(tableValue) != 0) {
                                changesValid = false;
                        }
                }

                updatesSuspended = false;

                //rebuild rows if requested
                if (rebuildRows) {
                        // Rows are rebuilt only on request; callers that rebuild the table
                        // themselves pass false.
                        refreshTable(false);
                }

                // Returns false if any row's rate text failed to parse.
                return changesValid;
        }


        @Override
        protected void setSelectedElement(String elementName) {
                // Skipped while this panel is building the table or applying changes, so its own
                // writes do not trigger row refreshes.
                if (updatesSuspended) {
                        return;
                }

                // The row refresh is deferred to the Swing event thread, where RowValueUpdater
                // looks up the reach again when it runs.
                SwingUtilities.invokeLater(new RowValueUpdater(this, elementName));
        }

        /**
         * Build the column header names.
         */
        private Object[] buildColumnNames(int modelUnitSystem) {

                String[] columnNames = new String[2];
                columnNames[0] = Messages.getText("Global_PercolationChannelLoss_Reach");
                // A unit system of 1 selects the _EN rate header text; any other value selects the
                // _SI text.
                if (basinModel.getUnitSystem() == 1) {
                        columnNames[1] = Messages.getText("Global_PercolationChannelLoss_PercRate_EN");
                }
                else {
                        columnNames[1] = Messages.getText("Global_PercolationChannelLoss_PercRate_SI");
                }
                return columnNames;
        }

        /**
         * Build the tabular data for the table from the selected list of
         * reaches.
         */
        @Override
        protected Object[][] getRowData() {

                List reachList = getSelectedReaches();
                if (reachList == null || reachList.size() < 1) {
                        // Returns null when there are no selected reaches; the size check that
                        // follows repeats this test.
                        return null;
                }
                int size = reachList.size();
                if (size < 1) {
                        return null;
                }

                // Sorts the selected list in place: sort mode 1 uses ComponentOrderComparator,
                // which is given the basin model, and mode 0 uses ComponentComparator. Any other
                // mode keeps the order in which the reaches were returned.
                if (getSortMode() == 1) {
                        Collections.sort(reachList, new ComponentOrderComparator(basinModel));
                }
                else if (getSortMode() == 0) {
                        Collections.sort(reachList, new ComponentComparator());
                }

                Object[][] rows = new Object[size][2];
                for (int i = 0; i < size; i++) {
                        BasinModel bm = (BasinModel) reachList.get(i);
                        rows[i][0] = bm.getName();
                        PercolationChannelLoss loss = (PercolationChannelLoss) bm.getLoss();
                        // An undefined rate is shown as an empty cell rather than as the rate's
                        // own text form.
                        if (loss.getRateValue().isDefined()) {
                                rows[i][1] = loss.getRateValue().toString();
                        }
                        else {
                                rows[i][1] = new String();
                        }
                }
                return rows;
        }

        @Override
        protected void onSortChanged(int oldSortMode) {
                // The sort change is handed to a SortModeUpdater on the event thread, along with
                // the previous sort mode.
                SwingUtilities.invokeLater(new SortModeUpdater(this, oldSortMode));
        }
}
