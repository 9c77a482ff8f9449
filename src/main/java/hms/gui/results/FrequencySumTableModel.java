package hms.gui.results;

import hms.Messages;
import hms.gui.Disposable2;
import hms.cache.SimulationResult;
import hms.model.data.ProjectDataRegistry;
import hms.model.frequency.AnalysisPoint;
import hms.model.frequency.FrequencyAnalysis;
import hms.gui.basin2.ElementView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The data model for the frequency summary table.
 */
public class FrequencySumTableModel
  extends AbstractTableModel
  implements Disposable2, PropertyChangeListener
{

/**
 * The frequency analysis being displayed in a tabular view.
 */
  private final FrequencyAnalysis simulation;

  /**
   * The headings picked in the constructor; the column count follows their length.
   */
  String[] columnNames;
  /**
   * Never assigned in the code shown, so getColumnClass throws NullPointerException until it is
   * set.
   */
  Class<?>[] columnClasses;

/**
 * The data summaries being displayed in a tabular view.
 */
  transient List<ElementView> summaries;

/**
 * INTERNAL -- Creates an instance of this data model.
 *
 * @param analysis The FrequencyAnalysis being displayed in a tabular view.
 */
  FrequencySumTableModel(FrequencyAnalysis analysis)
  {super();

    this.simulation = analysis;
    this.summaries = new ArrayList<>();

    // The unit system of the first element decides the column headings.
    AnalysisPoint report = analysis.getElements().get(0);
    int units = analysis.getDataCache().
      lookup(report.getMetModelName(), report.getElementName(), report.getAEP()).getUnitSystem();

    if (units == 1) {
      columnNames = new String[] {Messages.getString("FrequencySum_Elem"),
        Messages.getString("FrequencySum_Area_US"), Messages.getString("FrequencySum_Aep"),
        Messages.getString("FrequencySum_Value_US")};
    }
    else { // assume ALL others are in metric/SI.
      columnNames = new String[] {Messages.getString("FrequencySum_Elem"),
        Messages.getString("FrequencySum_Area_SI"), Messages.getString("FrequencySum_Aep"),
        Messages.getString("FrequencySum_Value_SI")};
    }

    loadSummaries();

    return;
  }

/**
 * Load the summary records for the elements of the analysis.
 */
  private void loadSummaries()
    {this.summaries.clear();

    // One row per element, in element order.
    for (AnalysisPoint record : simulation.getElements()) {
      SimulationResult result =
        ProjectDataRegistry.getFrequencyResults().findResult(simulation.getName(),
          record.getElementName(), record.getElementName(), record.getAEP(), true);

      this.summaries.add(
        ElementView.createNamedResultsView(
          result, record.getAEP(), record.getTimeSeriesType()));
    }

    // Listen for changes to the records.
    this.summaries.forEach((data) ->
      {data.addPropertyChangeListener(this);});

    return;
  }

/**
 * Stops listening to the summary records.
 */
  @Override
  public void dispose()
    {this.summaries.forEach((data) ->
      {data.removePropertyChangeListener(this);});

    return;
  }

/**
 * Any change to a summary record causes the whole table to be redrawn.
 *
 * @param pcl The PropertyChangeEvent object providing notice of the change.
 */
  @Override
  public void propertyChange(PropertyChangeEvent pcl)
    {
      fireTableDataChanged();

      return;
    }

    @Override
    public int getRowCount()
    {return summaries.size();}

    @Override
    public int getColumnCount()
    {return columnNames.length;}

    @Override
    public String getColumnName(int col)
    {return columnNames[col];}

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {return columnClasses[columnIndex];}

/**
 * Reloads all of the data behind this table.
 */
  public void reloadSummaries()
    {
      // Listeners are removed before the list is cleared, because no reference to the old records
      // is kept after that.
      summaries.forEach((summary) ->
        {summary.removePropertyChangeListener(this);});
      summaries.clear();

      loadSummaries();
      // Fired after reloading so the row count the table reads matches the new list.
      fireTableDataChanged();

      return;
    }

/**
 * Returns the value for the given row and column: the name, area, AEP or value of the record.
 *
 * @param sel The row number to use.
 * @param loc The column number to retrieve.
 * @return An Object for the column and row given, or null for an unknown column.
 */
  @Override
  public Object getValueAt(int sel, int loc)
    {final FrequencyCurveDataSource summary = (FrequencyCurveDataSource)summaries.get(sel);
    Object value = null;

    // Columns 0 to 3 are name, area, AEP and value; any other index returns null.
    if (0 == loc) {value = summary.getName();}
    else if (1 == loc) {value = summary.getArea();} // Area
    else if (2 == loc) {value = summary.getAep();} // AEP
    else if (3 == loc) {value = summary.getValue();}  // Value

    return value;
  }
}
