/*
 * Edits the longitudes of the nodes of one subbasin's inverse-distance precipitation method in a
 * table. A node is shown either as degree, minute and second text or as decimal degrees, depending
 * on a display mode read from the program settings. The layout code builds the first table, and
 * InverseTableRebuilder reuses the same row, column-name, renderer, width and permission builders
 * when a selection listener reports a new mode. Node events trigger reload, which queues an
 * InverseRowsUpdater with a copy of the node list. apply parses the table text back into each
 * node's longitude. dispose detaches both listeners and marks the panel disposed, which queued row
 * updates check before touching the table.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.ParameterValue;
import hms.geo.CoordinateValue;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.HeaderRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.ProgramSettings;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;
import hms.model.met.gridded.ComputeOptions;
import hms.model.met.gridded.IdwNode;
import hms.model.met.gridded.InverseDistanceMethod;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class InverseNodePanel extends BasePanel {
    private MetModel model;
    private ComputeOptions subbasin;
    /**
     * Source of the rows and target of apply; nodes are looked up in it by the name in column 0.
     */
    private InverseDistanceMethod nodeSet;
    /**
     * Package-visible so the rebuilder can replace these two and the rows updater can resize and
     * fill the table; a rebuild always swaps them together.
     */
    ResultsTable table;
    JScrollPane scrollPane;
    /**
     * 0 means degrees, minutes and seconds in four columns, and 1 means decimal degrees in two
     * columns. With any other value the row and column builders return null.
     */
    int mode;
    private InverseNodeListener nodeListener;
    private InverseSelectionListener selectionListener;

    /**
     * The subbasin name must exist in the model, and its precipitation method must be an
     * InverseDistanceMethod, or the lookup or cast fails. The node listener is attached before the
     * layout is built; the selection listener is created during layout.
     */
    public InverseNodePanel(MetModel model, String subbasinName) {
        this.model = model;
        this.subbasin = (ComputeOptions)this.model.getComputeOptions();
        this.nodeSet = (InverseDistanceMethod)this.model.getSubbasin(subbasinName).getPrecipitation();
        this.nodeListener = new InverseNodeListener(this, this, this.nodeSet);
        this.buildLayout();
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        // Only MET saves concern this panel. The answer comes from the model of the table shown
        // now, so after a rebuild only edits made in the new table count.
        if (!nodeType.equals(NodeType.MET)) {
            return false;
        } else {
            return ((CachedTableModel)this.table.getModel()).isModified();
        }
    }

    /**
     * Only stores the mode; a rebuild must be scheduled afterwards for the table to follow it.
     */
    protected void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void dispose() {
        if (this.nodeListener != null) {
            this.nodeListener.detach();
            this.nodeListener = null;
        }

        if (this.selectionListener != null) {
            this.selectionListener.detach();
            this.selectionListener = null;
        }

        this.model = null;
        this.subbasin = null;
        this.nodeSet = null;
        this.disposed = true;
    }

    public void buildLayout() {
        Font font = this.getFont();
        // Style 1 of java.awt.Font is bold; both header labels share this copy of the panel font.
        font = new Font(font.getName(), 1, font.getSize());
        JLabel nameLabel = new JLabel(Messages.getString("Met_Subbasin_Name_L"));
        nameLabel.setHorizontalTextPosition(4);
        nameLabel.setToolTipText(Messages.getString("Met_Subbasin_Name_TT"));
        nameLabel.setFont(font);
        JLabel nameValueLabel = new JLabel(this.nodeSet.getName());
        nameValueLabel.setHorizontalAlignment(10);
        nameValueLabel.setFont(font);
        JPanel headerPanel = new JPanel();
        headerPanel.setLayout(new FlowLayout(3));
        headerPanel.add(nameLabel);
        headerPanel.add(nameValueLabel);
        ProgramSettings settings = ProjectDataRegistry.getSettings();
        // The mode must be read before the rows and column names are built, since both depend on
        // it. The selection listener created next keeps the mode in step with later setting
        // changes.
        this.mode = settings.getLatitudeLongitudeDisplay();
        this.selectionListener = new InverseSelectionListener(this, settings, this);
        CachedTableModel tableModel = new CachedTableModel(this.buildRows(), this.buildColumnNames());
        this.table = new ResultsTable(tableModel);
        this.setupRenderers(this.table);
        this.configureColumns(this.table);
        this.applyPermissions(this.table);
        this.scrollPane = new JScrollPane(this.table);
        this.scrollPane.setMinimumSize(new Dimension(160, 80));
        this.scrollPane.setPreferredSize(new Dimension(320, 120));
        // JScrollPane policy 31 never shows a horizontal bar, and 20 shows the vertical bar only
        // when needed.
        this.scrollPane.setHorizontalScrollBarPolicy(31);
        this.scrollPane.setVerticalScrollBarPolicy(20);
        this.scrollPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        this.setLayout(new BorderLayout());
        this.add(headerPanel, "North");
        this.add(this.scrollPane, "Center");
    }

    /**
     * Builds one row per node in the method's node order, with the node name in column 0. In mode
     * 0, a longitude with degree text 45, minute text 10 and empty second text gives {name, "45",
     * "10", ""}, and an unset longitude gives {name, "", "", ""}. In mode 1, column 1 holds the
     * decimal degrees formatted through ParameterValue with the argument 5, or an empty string
     * when the longitude is null or unset.
     */
    final Object[][] buildRows() {
        List nodes = this.nodeSet.getNodes();
        Object[][] rows = (Object[][])null;
        int row;
        if (this.mode == 0) {
            rows = new Object[nodes.size()][4];

            for(row = 0; row < nodes.size(); ++row) {
                IdwNode node = (IdwNode)nodes.get(row);
                rows[row][0] = node.getNodeName();
                CoordinateValue longitude = node.getLongitude();
                // Mode 0 calls isSet directly, so each node must return a non-null longitude here.
                if (!longitude.isSet()) {
                    rows[row][1] = "";
                    rows[row][2] = "";
                    rows[row][3] = "";
                } else {
                    if (longitude.getDegreesText() != null && longitude.getDegreesText().length() > 0) {
                        rows[row][1] = longitude.getDegreesText();
                    } else {
                        rows[row][1] = "";
                    }

                    if (longitude.getMinutesText() != null && longitude.getMinutesText().length() > 0) {
                        rows[row][2] = longitude.getMinutesText();
                    } else {
                        rows[row][2] = "";
                    }

                    if (longitude.getSecondsText() != null && longitude.getSecondsText().length() > 0) {
                        rows[row][3] = longitude.getSecondsText();
                    } else {
                        rows[row][3] = "";
                    }
                }
            }
        } else if (this.mode == 1) {
            rows = new Object[nodes.size()][2];

            for(row = 0; row < nodes.size(); ++row) {
                IdwNode node = (IdwNode)nodes.get(row);
                rows[row][0] = node.getNodeName();
                CoordinateValue longitude = node.getLongitude();
                if (longitude != null && longitude.isSet()) {
                    double decimalDegrees = longitude.getDecimalDegrees();
                    ParameterValue value = new ParameterValue();
                    value.setValue(decimalDegrees, 5);
                    rows[row][1] = value.toString();
                } else {
                    rows[row][1] = "";
                }
            }
        }

        return rows;
    }

    final String[] buildColumnNames() {
        // The column count must match what buildRows gives for the same mode. Mode 1 reuses the
        // degrees label for its single decimal-degree column.
        String[] names = (String[])null;
        if (this.mode == 0) {
            names = new String[4];
            names[0] = Messages.getString("Inverse_Node_Name_L");
            names[1] = Messages.getString("Inverse_Node_Deg_L");
            names[2] = Messages.getString("Inverse_Node_Min_L");
            names[3] = Messages.getString("Inverse_Node_Sec_L");
        } else if (this.mode == 1) {
            names = new String[2];
            names[0] = Messages.getString("Inverse_Node_Name_L");
            names[1] = Messages.getString("Inverse_Node_Deg_L");
        }

        return names;
    }

    /**
     * Coordinate columns become editable only when the model permits saving. The name column stays
     * read-only in every case, because apply finds each node by that name. Row insert, append and
     * delete are turned off in both modes, so the set of rows changes only through reload or
     * rebuild.
     */
    protected void applyPermissions(ResultsTable resultsTable) {
        if (this.mode == 0) {
            if (this.model.savePermitted()) {
                resultsTable.setCellSelectionEnabled(true);
                CachedTableModel tableModel = (CachedTableModel)resultsTable.getModel();
                tableModel.setColumnEditable(false, 0);
                tableModel.setColumnEditable(true, 1);
                tableModel.setColumnEditable(true, 2);
                tableModel.setColumnEditable(true, 3);
                resultsTable.setRowInsertEnabled(false);
                resultsTable.setAppendRowEnabled(false);
                resultsTable.setRowDeleteEnabled(false);
            } else {
                resultsTable.setCellSelectionEnabled(true);
                CachedTableModel tableModel = (CachedTableModel)resultsTable.getModel();
                tableModel.setColumnEditable(false, 0);
                tableModel.setColumnEditable(false, 1);
                tableModel.setColumnEditable(false, 2);
                tableModel.setColumnEditable(false, 3);
                resultsTable.setRowInsertEnabled(false);
                resultsTable.setAppendRowEnabled(false);
                resultsTable.setRowDeleteEnabled(false);
            }
        } else if (this.mode == 1) {
            if (this.model.savePermitted()) {
                resultsTable.setCellSelectionEnabled(true);
                CachedTableModel tableModel = (CachedTableModel)resultsTable.getModel();
                tableModel.setColumnEditable(false, 0);
                tableModel.setColumnEditable(true, 1);
                resultsTable.setRowInsertEnabled(false);
                resultsTable.setAppendRowEnabled(false);
                resultsTable.setRowDeleteEnabled(false);
            } else {
                resultsTable.setCellSelectionEnabled(true);
                CachedTableModel tableModel = (CachedTableModel)resultsTable.getModel();
                tableModel.setColumnEditable(false, 0);
                tableModel.setColumnEditable(false, 1);
                resultsTable.setRowInsertEnabled(false);
                resultsTable.setAppendRowEnabled(false);
                resultsTable.setRowDeleteEnabled(false);
            }
        }

    }

    protected void configureColumns(ResultsTable resultsTable) {
        // Every column gets minimum 40, preferred 80 and maximum 300 widths, and no columns are
        // fixed; mode 1 sets only the two columns it has.
        if (this.mode == 0) {
            resultsTable.setFixedColumns(0);
            TableColumnModel columnModel = resultsTable.getColumnModel();
            TableColumn column = columnModel.getColumn(0);
            column.setMinWidth(40);
            column.setPreferredWidth(80);
            column.setMaxWidth(300);
            column = columnModel.getColumn(1);
            column.setMinWidth(40);
            column.setPreferredWidth(80);
            column.setMaxWidth(300);
            column = columnModel.getColumn(2);
            column.setMinWidth(40);
            column.setPreferredWidth(80);
            column.setMaxWidth(300);
            column = columnModel.getColumn(3);
            column.setMinWidth(40);
            column.setPreferredWidth(80);
            column.setMaxWidth(300);
            resultsTable.setAutoResizeMode(4);
        } else if (this.mode == 1) {
            resultsTable.setFixedColumns(0);
            TableColumnModel columnModel = resultsTable.getColumnModel();
            TableColumn column = columnModel.getColumn(0);
            column.setMinWidth(40);
            column.setPreferredWidth(80);
            column.setMaxWidth(300);
            column = columnModel.getColumn(1);
            column.setMinWidth(40);
            column.setPreferredWidth(80);
            column.setMaxWidth(300);
            resultsTable.setAutoResizeMode(4);
        }

    }

    protected void setupRenderers(ResultsTable resultsTable) {
        // Each column gets its own new renderer, header renderer and text-field editor rather than
        // sharing one. The name column differs only in alignment 10 and setEditableOnly(true) on
        // its renderer; the coordinate columns use alignment 11.
        if (this.mode == 0) {
            TableColumnModel columnModel = resultsTable.getColumnModel();
            TableColumn column = columnModel.getColumn(0);
            AlignedCellRenderer renderer = new AlignedCellRenderer();
            renderer.setHorizontalAlignment(10);
            renderer.setEditableOnly(true);
            column.setCellRenderer(renderer);
            column.setHeaderRenderer(new HeaderRenderer());
            AlignedTextField field = new AlignedTextField();
            column.setCellEditor(new ComponentCellEditor(field));
            column = columnModel.getColumn(1);
            renderer = new AlignedCellRenderer();
            renderer.setHorizontalAlignment(11);
            column.setCellRenderer(renderer);
            column.setHeaderRenderer(new HeaderRenderer());
            field = new AlignedTextField();
            column.setCellEditor(new ComponentCellEditor(field));
            column = columnModel.getColumn(2);
            renderer = new AlignedCellRenderer();
            renderer.setHorizontalAlignment(11);
            column.setCellRenderer(renderer);
            column.setHeaderRenderer(new HeaderRenderer());
            field = new AlignedTextField();
            column.setCellEditor(new ComponentCellEditor(field));
            column = columnModel.getColumn(3);
            renderer = new AlignedCellRenderer();
            renderer.setHorizontalAlignment(11);
            column.setCellRenderer(renderer);
            column.setHeaderRenderer(new HeaderRenderer());
            field = new AlignedTextField();
            column.setCellEditor(new ComponentCellEditor(field));
        } else if (this.mode == 1) {
            TableColumnModel columnModel = resultsTable.getColumnModel();
            TableColumn column = columnModel.getColumn(0);
            AlignedCellRenderer renderer = new AlignedCellRenderer();
            renderer.setHorizontalAlignment(10);
            renderer.setEditableOnly(true);
            column.setCellRenderer(renderer);
            column.setHeaderRenderer(new HeaderRenderer());
            AlignedTextField field = new AlignedTextField();
            column.setCellEditor(new ComponentCellEditor(field));
            column = columnModel.getColumn(1);
            renderer = new AlignedCellRenderer();
            renderer.setHorizontalAlignment(11);
            column.setCellRenderer(renderer);
            column.setHeaderRenderer(new HeaderRenderer());
            field = new AlignedTextField();
            column.setCellEditor(new ComponentCellEditor(field));
        }

    }

    @Override
    public boolean apply() {
        if (this.nodeListener != null) {
            this.nodeListener.detach();
            this.nodeListener = null;
        }

        // Ends any cell edit in progress before the model values are read.
        this.table.finishEditing(true);
        CachedTableModel tableModel = (CachedTableModel)this.table.getModel();
        int rowCount = tableModel.getRowCount();
        boolean allParsed = true;
        if (this.mode == 0) {
            // Integer.MIN_VALUE marks a part that was left blank.
            int degrees = -2147483648;
            int minutes = -2147483648;
            int seconds = -2147483648;

            for(int row = 0; row < rowCount; ++row) {
                // each row starts with no value entered
                degrees = -2147483648;
                minutes = -2147483648;
                seconds = -2147483648;
                String name = (String)tableModel.getValueAt(row, 0);
                IdwNode node = this.nodeSet.findNode(name);
                if (node != null) {
                    CoordinateValue longitude = node.getLongitude();
                    String degreesText = (String)tableModel.getValueAt(row, 1);
                    String minutesText = (String)tableModel.getValueAt(row, 2);
                    String secondsText = (String)tableModel.getValueAt(row, 3);

                    try {
                        if (degreesText.length() > 0) {
                            degrees = Integer.parseInt(degreesText);
                        }

                        if (minutesText.length() > 0) {
                            minutes = Integer.parseInt(minutesText);
                        }

                        if (secondsText.length() > 0) {
                            seconds = Integer.parseInt(secondsText);
                        }

                        // Example: degrees "45", minutes "" and seconds "30" give setDms(45, 0,
                        // 30). All three blank clears the longitude.
                        if (degrees == -2147483648 && minutes == -2147483648 && seconds == -2147483648) {
                            longitude.clear();
                        } else {
                            if (degrees == -2147483648) {
                                degrees = 0;
                            }

                            if (minutes == -2147483648) {
                                minutes = 0;
                            }

                            if (seconds == -2147483648) {
                                seconds = 0;
                            }

                            longitude.setDms(degrees, minutes, seconds);
                        }
                    } catch (NumberFormatException e) {
                        // A failed part leaves this node's longitude unchanged, even if earlier
                        // parts parsed, and the loop moves on to the next row.
                        allParsed = false;
                    }
                }
            }
        } else if (this.mode == 1) {
            double unusedMinimum = -3.4028234663852886E38;

            for(int row = 0; row < rowCount; ++row) {
                String name = (String)tableModel.getValueAt(row, 0);
                IdwNode node = this.nodeSet.findNode(name);
                if (node != null) {
                    CoordinateValue longitude = node.getLongitude();
                    String text = (String)tableModel.getValueAt(row, 1);
                    if (text.length() > 0) {
                        ParameterValue value = new ParameterValue();
                        // Parsing uses the decimal separator from the program settings. Empty text
                        // clears the longitude; invalid text leaves it and makes apply fail.
                        value.parse(text, ProjectDataRegistry.getSettings().getDecimalSeparator());
                        if (value.isValid()) {
                            longitude.setDegrees(value.value());
                        } else {
                            allParsed = false;
                        }
                    } else {
                        longitude.clear();
                    }
                }
            }
        }

        // A new listener replaces the detached one, so later node changes reload the table again.
        this.nodeListener = new InverseNodeListener(this, this, this.nodeSet);
        return allParsed;
    }

    protected void scheduleRebuild() {
        // Runs later on the Swing event thread. The rebuilder reads the mode when it runs, so
        // setMode must come first.
        SwingUtilities.invokeLater(new InverseTableRebuilder(this));
    }

    @Override
    public void reload() {
        // Copying into a new Vector lets the queued updater work from the node list as it stood at
        // this call, even if the method's list changes before the task runs.
        Vector nodes = new Vector(this.nodeSet.getNodes());
        SwingUtilities.invokeLater(new InverseRowsUpdater(this, nodes));
    }
}
