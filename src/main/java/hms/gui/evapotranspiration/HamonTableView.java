/*
 * Sets renderers and editors on a built Hamon table. The subbasin column gets an editable-only
 * renderer, and the coefficient column gets a right-aligned text editor and renderer. Columns are
 * found by their localized header text, so the unit-system test here has to match the one in
 * HamonTableModel. Column widths are fitted last.
 */
package hms.gui.evapotranspiration;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class HamonTableView extends EtTableView {
    private static final Logger LOG = Logger.getLogger(
            HamonTableView.class.getName()
    );

    public HamonTableView(
            EvapCalculatorBuilder builder
    ) {
        super(builder);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void configureColumns() {

        List<String> markerColumns = new ArrayList<>(
                Collections.singletonList(Messages.getString("GlobalET_Subbasin"))
        );

        AlignedCellRenderer markerRenderer = new AlignedCellRenderer();
        markerRenderer.setEditableOnly(true);

        markerColumns.forEach(name -> {
            try {
                // JTable.getColumn throws IllegalArgumentException when no column has the given
                // identifier. The error is logged and configuration continues.
                getColumn(name).setCellRenderer(markerRenderer);
            } catch (IllegalArgumentException e) {
                LOG.log(Level.SEVERE, e, e::getMessage);
            }
        });


        List<String> hamonColumn;
        // Unit system 1 selects the _EN header; otherwise the _SI header is used.
        if (this.meteorology.getUnitSystem() == 1) {
            hamonColumn = new ArrayList<>(
                    List.of(
                            Messages.getString("GlobalET_Hamon_Co_EN")
                    )
            );
        } else {
            hamonColumn = new ArrayList<>(
                    List.of(
                            Messages.getString("GlobalET_Hamon_Co_SI")
                    )
            );
        }

        AlignedCellRenderer coefRenderer = new AlignedCellRenderer();
        coefRenderer.setEditableOnly(true);
        coefRenderer.setHorizontalAlignment(SwingConstants.RIGHT );

        // Each column gets its own editor, while the right-aligned renderer is shared. This
        // getColumn call is not guarded, so a missing header throws out of configureColumns.
        hamonColumn.forEach(name ->
        {
            final TableColumn column = this.getColumn(name);

            AlignedTextField editor = new AlignedTextField();
            editor.setHorizontalAlignment(SwingConstants.RIGHT);

            column.setCellEditor(new ComponentCellEditor(editor));
            column.setCellRenderer(coefRenderer);

        }
        );

        // Runs once every column has its renderer and editor.
        TableUtils.fitColumnWidths(this);
    }
}
