package hms.gui.basin;
import java.awt.event.ActionListener;

/**
 * Panel for editing a Monte Carlo parameter's uncertainty month by month. The monthly table's
 * column layout follows the distribution chosen in distributionBox. Column 0 is always kept, and
 * columns 1 and up are rebuilt by fillSamplerList.
 */
public class UncertaintyParmPanel extends hms.gui.basin.BasePanel implements ActionListener {
    /**
     * Resolved once when the class loads, while the other distribution labels are looked up on
     * every call. The combo box items must equal this exact text for the branch below to match.
     */
    private static final String SPECIFIED_RANDOM_SAME_LABEL = hms.Messages.getText("UncertaintyParm_Monthly_SpecifiedRandomSame");

    protected hms.model.montecarlo.MonteCarloParameter parameter;
    protected hms.gui.dsspath.ComboBox<String> elementBox;
    protected hms.gui.dsspath.ComboBox<String> variableBox;
    protected hms.gui.dsspath.FormLabel descriptionField;
    protected hms.gui.dsspath.FormLabel dependentDistBox;
    protected hms.gui.dsspath.FormLabel statusLabel;
    protected hms.gui.dsspath.ComboBox<String> distributionBox2;
    protected hms.gui.dsspath.ComboBox<String> distributionBox;
    protected hms.gui.table.editor.ResultsTable monthlyTable;

    /**
     * Requires the monthly table to have at least five columns, because getColumn(4) fails on a
     * narrower model. All five columns get the same 40/80/500 sizing that fillSamplerList uses for
     * columns it adds.
     */
    protected void configureColumnWidths() {
        monthlyTable.applySortMode(0);

        javax.swing.table.TableColumnModel tableColumnModel = monthlyTable.getColumnModel();

        javax.swing.table.TableColumn widthInfo = tableColumnModel.getColumn(0);
        widthInfo.setMinWidth(40);
        widthInfo.setPreferredWidth(80);
        widthInfo.setMaxWidth(500);

        widthInfo = tableColumnModel.getColumn(1);
        widthInfo.setMinWidth(40);
        widthInfo.setPreferredWidth(80);
        widthInfo.setMaxWidth(500);

        widthInfo = tableColumnModel.getColumn(2);
        widthInfo.setMinWidth(40);
        widthInfo.setPreferredWidth(80);
        widthInfo.setMaxWidth(500);

        widthInfo = tableColumnModel.getColumn(3);
        widthInfo.setMinWidth(40);
        widthInfo.setPreferredWidth(80);
        widthInfo.setMaxWidth(500);

        widthInfo = tableColumnModel.getColumn(4);
        widthInfo.setMinWidth(40);
        widthInfo.setPreferredWidth(80);
        widthInfo.setMaxWidth(500);

        // Set after the per-column limits, so resizing spreads across all columns within each
        // column's minimum and maximum width.
        monthlyTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    /**
     * Column 0 is leading-aligned and columns 1 to 4 are trailing-aligned. Each column gets its
     * own renderer, header renderer, text field and editor, and none are shared between columns.
     * Like configureColumnWidths, this needs at least five columns.
     */
    protected void configureColumnRenderers() {
        javax.swing.table.TableColumnModel tableColumnModel = monthlyTable.getColumnModel();

        javax.swing.table.TableColumn column = tableColumnModel.getColumn(0);
        hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
        renderer.setHorizontalAlignment(javax.swing.SwingConstants.LEADING);
        renderer.setEditable(true);
        column.setCellRenderer(renderer);
        column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
        // Column 0 is editable with a text field, the same as the value columns.
        hms.gui.table.editor.AlignedTextField textField = new hms.gui.table.editor.AlignedTextField();
        column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

        column = tableColumnModel.getColumn(1);
        renderer = new hms.gui.table.editor.AlignedCellRenderer();
        renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        renderer.setEditable(true);
        column.setCellRenderer(renderer);
        column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
        textField = new hms.gui.table.editor.AlignedTextField();
        column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

        column = tableColumnModel.getColumn(2);
        renderer = new hms.gui.table.editor.AlignedCellRenderer();
        renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        renderer.setEditable(true);
        column.setCellRenderer(renderer);
        column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
        textField = new hms.gui.table.editor.AlignedTextField();
        column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

        column = tableColumnModel.getColumn(3);
        renderer = new hms.gui.table.editor.AlignedCellRenderer();
        renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        renderer.setEditable(true);
        column.setCellRenderer(renderer);
        column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
        textField = new hms.gui.table.editor.AlignedTextField();
        column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

        column = tableColumnModel.getColumn(4);
        renderer = new hms.gui.table.editor.AlignedCellRenderer();
        renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        renderer.setEditable(true);
        column.setCellRenderer(renderer);
        column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
        textField = new hms.gui.table.editor.AlignedTextField();
        column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
    }

    // Reshapes the table's columns and headings to the parameters of the selected distribution.
    final void fillSamplerList() {

        // Editing is stopped before any column is removed or given a new editor. Otherwise a live
        // editor could stay attached to a column that has left the model, or to an editor object
        // that was just replaced.
        monthlyTable.stopEditing(true);

        // A selection is required. A null item would throw NullPointerException at the first
        // equals below.
        String distUnresolvedName = (String)distributionBox.getSelectedItem();

        javax.swing.table.TableColumnModel tableColumnModel = monthlyTable.getColumnModel();

        // Branches match on localized display text, not on a key, so the combo items must come
        // from the same message lookups. If no label matches, the table is left as it was. Every
        // branch first grows the column model up to the count it needs, then trims anything beyond
        // it. Beta needs 5 columns, Gamma, Gumbel, Triangular and Weibull need 4, Exponential,
        // LogNormal, Normal and Uniform need 3, and Specified and User need 2.
        if (distUnresolvedName.equals(hms.Messages.getText("UncertaintyParm_Monthly_Beta"))) {
            javax.swing.table.TableColumn column = tableColumnModel.getColumn(1);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Beta_HeadingLower"));
            // Column 1 gets a fresh text editor in every numeric branch. The Specified and User
            // branches put a chooser or combo editor there, and this swaps it back after switching
            // away from them.
            hms.gui.table.editor.AlignedTextField textField = new hms.gui.table.editor.AlignedTextField();
            column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

            // The columns are added one at a time, in index order, because each getColumn call
            // below relies on the count reached so far. For example, going from 2 columns to Beta
            // adds columns 2, 3 and 4 in turn.
            if (tableColumnModel.getColumnCount() < 3) {
                // The model index given here is the data column this view column shows. The sizes
                // and renderers copy configureColumnWidths and configureColumnRenderers so an
                // added column looks like the original ones.
                column = new javax.swing.table.TableColumn(2);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditable(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            // Beta is the widest layout at 5 columns, so this branch never has to remove any.
            column = tableColumnModel.getColumn(2);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Beta_HeadingUpper"));

            if (tableColumnModel.getColumnCount() < 4) {
                column = new javax.swing.table.TableColumn(3);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditable(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(3);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Beta_HeadingAlpha"));

            if (tableColumnModel.getColumnCount() < 5) {
                column = new javax.swing.table.TableColumn(4);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditable(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(4);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Beta_HeadingBeta"));

        } else if (distUnresolvedName.equals(hms.Messages.getText("UncertaintyParm_Monthly_Exponential"))) {
            // Exponential uses 3 columns: shift and mean.
            javax.swing.table.TableColumn column = tableColumnModel.getColumn(1);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Exponential_HeadingShift"));
            hms.gui.table.editor.AlignedTextField textField = new hms.gui.table.editor.AlignedTextField();
            column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

            if (tableColumnModel.getColumnCount() < 3) {
                column = new javax.swing.table.TableColumn(2);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditable(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(2);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Exponential_HeadingMean"));

            // Columns are trimmed from position 3 until only 3 remain. Coming from Beta's 5
            // columns, this removes a column twice.
            while (tableColumnModel.getColumnCount() > 3) {
                tableColumnModel.removeColumn(tableColumnModel.getColumn(3));
            }

        } else if (distUnresolvedName.equals(hms.Messages.getText("UncertaintyParm_Monthly_Gamma"))) {
            // Gamma uses 4 columns: shift, alpha and beta.
            javax.swing.table.TableColumn column = tableColumnModel.getColumn(1);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Gamma_HeadingShift"));
            hms.gui.table.editor.AlignedTextField textField = new hms.gui.table.editor.AlignedTextField();
            column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

            if (tableColumnModel.getColumnCount() < 3) {
                column = new javax.swing.table.TableColumn(2);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditable(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(2);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Gamma_HeadingAlpha"));

            if (tableColumnModel.getColumnCount() < 4) {
                column = new javax.swing.table.TableColumn(3);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditable(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(3);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Gamma_HeadingBeta"));

            // Removing at index 4 repeatedly drops every column past the fourth.
            while (tableColumnModel.getColumnCount() > 4) {
                tableColumnModel.removeColumn(tableColumnModel.getColumn(4));
            }

        } else if (distUnresolvedName.equals(hms.Messages.getText("UncertaintyParm_Monthly_Gumbel"))) {
            // Gumbel uses 4 columns: shift, xi and alpha.
            javax.swing.table.TableColumn column = tableColumnModel.getColumn(1);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Gumbel_HeadingShift"));
            hms.gui.table.editor.AlignedTextField textField = new hms.gui.table.editor.AlignedTextField();
            column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

            if (tableColumnModel.getColumnCount() < 3) {
                column = new javax.swing.table.TableColumn(2);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditable(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(2);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Gumbel_HeadingXi"));

            if (tableColumnModel.getColumnCount() < 4) {
                column = new javax.swing.table.TableColumn(3);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditable(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(3);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Gumbel_HeadingAlpha"));

            while (tableColumnModel.getColumnCount() > 4) {
                tableColumnModel.removeColumn(tableColumnModel.getColumn(4));
            }

        } else if (distUnresolvedName.equals(hms.Messages.getText("UncertaintyParm_Monthly_LogNormal"))) {
            // LogNormal uses 3 columns: mu and sigma.
            javax.swing.table.TableColumn column = tableColumnModel.getColumn(1);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_LogNormal_HeadingMu"));
            hms.gui.table.editor.AlignedTextField textField = new hms.gui.table.editor.AlignedTextField();
            column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

            if (tableColumnModel.getColumnCount() < 3) {
                column = new javax.swing.table.TableColumn(2);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditable(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(2);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_LogNormal_HeadingSigma"));

            while (tableColumnModel.getColumnCount() > 3) {
                tableColumnModel.removeColumn(tableColumnModel.getColumn(3));
            }

        } else if (distUnresolvedName.equals(hms.Messages.getText("UncertaintyParm_Monthly_Normal"))) {
            // Normal uses 3 columns: mu and sigma.
            javax.swing.table.TableColumn column = tableColumnModel.getColumn(1);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Normal_HeadingMu"));
            hms.gui.table.editor.AlignedTextField textField = new hms.gui.table.editor.AlignedTextField();
            column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

            if (tableColumnModel.getColumnCount() < 3) {
                column = new javax.swing.table.TableColumn(2);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditable(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(2);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Normal_HeadingSigma"));

            while (tableColumnModel.getColumnCount() > 3) {
                tableColumnModel.removeColumn(tableColumnModel.getColumn(3));
            }

        } else if (distUnresolvedName.equals(SPECIFIED_RANDOM_SAME_LABEL)) {
            // Specified values use only column 1. Its editor is a chooser tied to the selected
            // data, not a text field.
            javax.swing.table.TableColumn column = tableColumnModel.getColumn(1);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_SpecifiedRandomSame_TableName"));

            // With no descriptor selected there is nothing to build the chooser from. The method
            // returns here with the header already renamed, column 1's previous editor still in
            // place and no columns trimmed.
            hms.model.Descriptor d = findSelectedData();
            if (d == null) return;

            hms.gui.choice.ParameterValueChooser cv = new hms.gui.choice.ParameterValueChooser(d);
            column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(cv));


            // Trimming runs only once the chooser editor is in place, leaving column 0 and column
            // 1.
            while (tableColumnModel.getColumnCount() > 2) {
                tableColumnModel.removeColumn(tableColumnModel.getColumn(2));
            }

        } else if (distUnresolvedName.equals(hms.Messages.getText("UncertaintyParm_Monthly_Triangular"))) {
            // Triangular uses 4 columns: min, mode and max.
            javax.swing.table.TableColumn column = tableColumnModel.getColumn(1);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Triangular_HeadingMin"));
            hms.gui.table.editor.AlignedTextField textField = new hms.gui.table.editor.AlignedTextField();
            column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

            if (tableColumnModel.getColumnCount() < 3) {
                column = new javax.swing.table.TableColumn(2);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditable(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(2);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Triangular_HeadingMode"));

            if (tableColumnModel.getColumnCount() < 4) {
                column = new javax.swing.table.TableColumn(3);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditable(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(3);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Triangular_HeadingMax"));

            while (tableColumnModel.getColumnCount() > 4) {
                tableColumnModel.removeColumn(tableColumnModel.getColumn(4));
            }

        } else if (distUnresolvedName.equals(hms.Messages.getText("UncertaintyParm_Monthly_Uniform"))) {
            // Uniform uses 3 columns: min and max.
            javax.swing.table.TableColumn column = tableColumnModel.getColumn(1);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Uniform_HeadingMin"));
            hms.gui.table.editor.AlignedTextField textField = new hms.gui.table.editor.AlignedTextField();
            column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

            if (tableColumnModel.getColumnCount() < 3) {
                column = new javax.swing.table.TableColumn(2);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditable(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(2);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Uniform_HeadingMax"));

            while (tableColumnModel.getColumnCount() > 3) {
                tableColumnModel.removeColumn(tableColumnModel.getColumn(3));
            }

        } else if (distUnresolvedName.equals(hms.Messages.getText("UncertaintyParm_Monthly_Weibull"))) {
            // Weibull uses 4 columns: shift, shape and scale.
            javax.swing.table.TableColumn column = tableColumnModel.getColumn(1);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Weibull_HeadingShift"));
            hms.gui.table.editor.AlignedTextField textField = new hms.gui.table.editor.AlignedTextField();
            column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));

            if (tableColumnModel.getColumnCount() < 3) {
                column = new javax.swing.table.TableColumn(2);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditable(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(2);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Weibull_HeadingShape"));

            if (tableColumnModel.getColumnCount() < 4) {
                column = new javax.swing.table.TableColumn(3);
                column.setMinWidth(40);
                column.setPreferredWidth(80);
                column.setMaxWidth(500);
                hms.gui.table.editor.AlignedCellRenderer renderer = new hms.gui.table.editor.AlignedCellRenderer();
                renderer.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                renderer.setEditable(true);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());
                textField = new hms.gui.table.editor.AlignedTextField();
                column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(textField));
                tableColumnModel.addColumn(column);
            }
            column = tableColumnModel.getColumn(3);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_Weibull_HeadingScale"));

            while (tableColumnModel.getColumnCount() > 4) {
                tableColumnModel.removeColumn(tableColumnModel.getColumn(4));
            }

        } else if (distUnresolvedName.equals(hms.Messages.getText("UncertaintyParm_Monthly_User"))) {
            // User distributions use only column 1, picked by name from the project's paired data.
            javax.swing.table.TableColumn column = tableColumnModel.getColumn(1);
            column.setHeaderValue(hms.Messages.getText("UncertaintyParm_Monthly_User_TableName"));

            // The name list is read when this branch runs. Distributions added to the project
            // later show up only after fillSamplerList runs again.
            hms.gui.table.editor.ComboBoxEditor<String> box = new hms.gui.table.editor.ComboBoxEditor<>(getUserDistributionNames());
            column.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(box));

            // Only column 0 and the name column are kept.
            while (tableColumnModel.getColumnCount() > 2) {
                tableColumnModel.removeColumn(tableColumnModel.getColumn(2));
            }
        }
    }

    /**
     * Returns the names of the project's probability-distribution data, sorted with the project's
     * name comparator. When there are none, the list holds one empty string rather than being
     * empty.
     */
    final java.util.Vector<String> getUserDistributionNames() {
        java.util.List<hms.model.data.PairedData> userDists =
                hms.model.data.ProjectDataRegistry.getInstance().getDataOfType(hms.model.data.ParameterType.PROBABILITY_DISTRIBUTION);

        java.util.Vector<String> userList = new java.util.Vector<String>(userDists.size());
        // The placeholder entry gives the combo editor a single blank choice when the project has
        // no such data.
        if (userDists.size() == 0) {
            userList.add("");
        } else {
            for (hms.model.data.PairedData pd : userDists) {
                userList.add(pd.getPatternName());
            }
            // Sorting happens after every name is added, so the order does not depend on the order
            // of the registry's list.
            java.util.Collections.sort(userList, hms.model.data.DataUtil.nameComparator());
        }
        return userList;
    }
}
