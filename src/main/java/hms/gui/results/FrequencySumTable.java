/*
 * Builds a results table over the elements of a frequency analysis by installing a
 * FrequencySumTableModel and then finding columns by their localized header text to attach
 * renderers and editors. The element-name column gets a plain renderer, while the area, AEP and
 * value columns get right-aligned renderers and text-field editors. The first element's unit
 * system picks US or SI headings for area and value, the same lookup the model makes when naming
 * its columns. dispose passes through to the model so it stops listening to its records.
 */
package hms.gui.results;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.ResultsTable;
import hms.model.frequency.AnalysisPoint;
import hms.model.frequency.FrequencyAnalysis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class FrequencySumTable
  extends ResultsTable
{
/**
 * Logger for class monitoring and messaging.
 */
  static private final Logger logger =
    Logger.getLogger(FrequencySumTable.class.getName());

  /**
   * Creates the table for the elements of the given frequency analysis.
   */
  public FrequencySumTable(FrequencyAnalysis analysis)
  {super();

    // The model has to be set first, because getColumn finds columns by the header names this
    // model supplies.
    setModel(new FrequencySumTableModel(analysis));

    List<String> leftCols = new ArrayList<>(Collections.singletonList(Messages.getString("FrequencySum_Elem")));

    AlignedCellRenderer acr = new AlignedCellRenderer();
    acr.setEditableOnly(true);

    // Establish the left aligned columns.
    leftCols.forEach((column) ->
      {try {getColumn(column).setCellRenderer(acr);} catch (IllegalArgumentException ilae) {logger.log(Level.SEVERE, ilae, ilae::getMessage);}});

    // The analysis needs at least one element, and only the first is checked, so every row is
    // shown under that element's unit headings.
    AnalysisPoint report = analysis.getElements().get(0);

    List<String> rightCols;

    // Unit system 1 uses the US column headings.
    if (analysis.getDataCache().lookup(report.getMetModelName(), report.getElementName(), report.getAEP()).getUnitSystem() == 1) {
      rightCols = new ArrayList<>(Arrays.asList(
        Messages.getString("FrequencySum_Area_US"), Messages.getString("FrequencySum_Aep"),
        Messages.getString("FrequencySum_Value_US")));
    }
    else { // all others as metric
      rightCols = new ArrayList<>(Arrays.asList(
        Messages.getString("FrequencySum_Area_SI"), Messages.getString("FrequencySum_Aep"),
        Messages.getString("FrequencySum_Value_SI")));
    }

    AlignedCellRenderer rightAcr = new AlignedCellRenderer();
    rightAcr.setEditableOnly(true);
    rightAcr.setHorizontalAlignment(SwingConstants.RIGHT);

    // Establish the right aligned columns.
    rightCols.forEach((column) ->
      {final TableColumn col = getColumn(column);
      // Each right-aligned column gets its own text field and editor, while all three share one
      // renderer.
      final AlignedTextField atf = new AlignedTextField();
      atf.setHorizontalAlignment(SwingConstants.RIGHT);
      col.setCellEditor(new ComponentCellEditor(atf));
      col.setCellRenderer(rightAcr);});

    // Widths are fitted only after every renderer is in place.
    TableUtils.fitColumnWidths(this);

    return;
  }

/**
 * Releases the table model's listeners.
 */
  @Override
  public void dispose()
    {((FrequencySumTableModel)getModel()).dispose();
  }
}
