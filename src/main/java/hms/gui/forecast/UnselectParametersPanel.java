/*
 * One tab of the unselect dialog for a single method, shown as a vertical split of two read-only,
 * multi-select tables. Both list LimitElements by label and parameter name. The upper table holds
 * elements whose getNoZoneAdjustment is true and the lower those with isOverrideZoneAdjustment,
 * both built from collectParams. The UnselectModelListener created in the constructor keeps them
 * current by queuing the two refreshers. Only one table holds a selection at a time, and
 * unselectSelected turns the selected rows back into forecast calls.
 */
package hms.gui.forecast;

import hms.Messages;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.ResultsTable;
import hms.gui.table.editor.WizardListener;
import hms.model.ModelMethod;
import hms.model.blend.ElementBase;
import hms.model.blend.Forecast;
import hms.model.blend.LimitElement;
import hms.model.data.DataUtil;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class UnselectParametersPanel extends ParameterPanelBase implements WizardListener, ListSelectionListener {
  UnselectParametersDialog2 dialog;
  private UnselectModelListener listener;
  private ResultsTable zoneTable;
  private ResultsTable parameterTable;
  /**
   * True while this panel clears a table's selection itself, so valueChanged ignores the events
   * that clearing fires.
   */
  private boolean suppressEvents= false;

  public UnselectParametersPanel(UnselectParametersDialog2 dialog2, Forecast blpDB, ModelMethod methodKey) {
    super(blpDB, methodKey);
    dialog = dialog2;

    // The listener is registered before the tables exist; clearSimulation detaches it.
    listener = new UnselectModelListener(this, this, getSimulation());
    buildTables();
  }

  @Override
  protected void clearSimulation() {
    // Detach before the superclass clears the simulation, and null the field so a second call does
    // nothing.
    if (listener != null) {
      listener.detach();
      listener= null;
    }

    super.clearSimulation();
  }

  protected void buildTables() {
    String[] zoneColumns= new String[2];
    zoneColumns[0]= Messages.getText("Forecast_UnselectParameters_ZoneLabel");
    zoneColumns[1]= Messages.getText("Forecast_UnselectParameters_ParameterLabel");

    Object[][] zoneData= zoneRows();
    // Both columns are made read-only, so rows can only be selected, several ranges at a time.
    FlaggedTableModel zoneModel= new FlaggedTableModel(zoneData, zoneColumns);
    zoneModel.setColumnEditable(false, 0);
    zoneModel.setColumnEditable(false, 1);
    zoneTable= new ResultsTable(zoneModel);
    TableColumn column1= zoneTable.getColumnModel().getColumn(0);
    column1.setMinWidth(50);
    column1.setMaxWidth(250);
    column1.setPreferredWidth(125);
    column1= zoneTable.getColumnModel().getColumn(1);
    column1.setMinWidth(100);
    column1.setMaxWidth(800);
    column1.setPreferredWidth(275);
    // Only the parameter column absorbs width changes, within its 100 to 800 pixel limits.
    zoneTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    zoneTable.setFont(getFont());
    zoneTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    zoneTable.setCellSelectionEnabled(false);
    zoneTable.setRowSelectionAllowed(true);
    // Row 0 is selected before the selection listener is added, so this fires no valueChanged.
    if (zoneData.length > 0) zoneTable.addRowSelectionInterval(0, 0);

    JScrollPane zoneScrollPane= new JScrollPane(zoneTable);
    zoneScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    zoneScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    zoneTable.getSelectionModel().addListSelectionListener(this);
    // As a WizardListener, this panel answers updateRows by unselecting the selected rows.
    zoneTable.setDoubleClickListener(this);

    String[] paramColumns= new String[2];
    paramColumns[0]= Messages.getText("Forecast_UnselectParameters_ElementLabel");
    paramColumns[1]= Messages.getText("Forecast_UnselectParameters_ParameterLabel");

    Object[][] paramData= parameterRows();
    FlaggedTableModel paramModel= new FlaggedTableModel(paramData, paramColumns);
    paramModel.setColumnEditable(false, 0);
    paramModel.setColumnEditable(false, 1);
    parameterTable= new ResultsTable(paramModel);
    column1= parameterTable.getColumnModel().getColumn(0);
    column1.setMinWidth(50);
    column1.setMaxWidth(250);
    column1.setPreferredWidth(125);
    column1= parameterTable.getColumnModel().getColumn(1);
    column1.setMinWidth(100);
    column1.setMaxWidth(800);
    column1.setPreferredWidth(275);
    parameterTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    parameterTable.setFont(getFont());
    parameterTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    parameterTable.setCellSelectionEnabled(false);
    parameterTable.setRowSelectionAllowed(true);
    if (paramData.length > 0) parameterTable.addRowSelectionInterval(0, 0);

    JScrollPane paramScrollPane= new JScrollPane(parameterTable);
    paramScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    paramScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    parameterTable.getSelectionModel().addListSelectionListener(this);
    parameterTable.setDoubleClickListener(this);

    // Leaves the zone table as the only one with a selection. Without the flag, this clear would
    // reach valueChanged, which would wipe the zone table's row 0 and set the dialog's unselect
    // button. For example, 3 zone rows and 2 parameter rows start with only zone row 0 selected.
    suppressEvents= true;
    parameterTable.clearSelection();
    suppressEvents= false;

    JSplitPane centerSplitPane= new JSplitPane(JSplitPane.VERTICAL_SPLIT, zoneScrollPane, paramScrollPane);
    // Extra height is split evenly between the two tables.
    centerSplitPane.setResizeWeight(0.5);
    centerSplitPane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

    setLayout(new BorderLayout());
    add(centerSplitPane, BorderLayout.CENTER);
    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 4, 4, 4),
        BorderFactory.createTitledBorder(Messages.getText("Forecast_UnselectParameters_Description"))));
  }

  private UnselectParametersDialog2 getDialog() {
    return dialog;
  }

  /**
   * For each zone named in the zone configuration, gathers the LimitElements found by zone and by
   * category for the panel's own key. Nothing removes duplicates, so an element returned by more
   * than one lookup is listed more than once.
   */
  private List<LimitElement> collectParams(ModelMethod methodKey) {
    List<LimitElement> elementList= new ArrayList<LimitElement>();

    Forecast simulation= getSimulation();
    for (String zoneId : getZoneConfiguration().getElementNames()) {
      for (ElementBase element : simulation.getElementsForZone(getParamKey(), zoneId)) {
        if (element instanceof LimitElement) elementList.add((LimitElement) element);
      }
      for (ElementBase element : simulation.getElementsForCategory(getParamKey(), zoneId)) {
        if (element instanceof LimitElement) elementList.add((LimitElement) element);
      }
    }

    return elementList;
  }

  final void refreshZoneTable() {
    // The table reference is taken now, while the rebuild runs later on the event thread.
    ResultsTable zoneTableCopy= zoneTable;
    SwingUtilities.invokeLater(new ZoneTableRefresher(this, zoneTableCopy));
  }

  final void refreshParameterTable() {
    ResultsTable paramTableCopy= parameterTable;
    SwingUtilities.invokeLater(new ParameterTableRefresher(this, paramTableCopy));
  }

  /**
   * Sorts with NodeComparator, counts the matches to size the array exactly, then fills it in
   * sorted order. For example, 4 collected elements of which 2 have getNoZoneAdjustment give a 2
   * by 2 array of label and parameter name.
   */
  final Object[][] zoneRows() {
    List<LimitElement> unselected= collectParams(getParamKey());
    Collections.sort(unselected, new NodeComparator(this));

    int rowSize= 0;
    for (LimitElement aUnselected : unselected) {
      if (aUnselected.getNoZoneAdjustment()) rowSize++;
    }

    Object[][] data= new Object[rowSize][2];
    int index= 0;
    for (LimitElement aUnselected : unselected) {
      if (aUnselected.getNoZoneAdjustment()) {
        data[index][0]= aUnselected.getLabel();
        data[index][1]= aUnselected.getParameter().getName(false);
        index++;
      }
    }

    return data;
  }

  /**
   * Same two-pass build as zoneRows, filtered on isOverrideZoneAdjustment, so an element with both
   * flags appears in both tables.
   */
  final Object[][] parameterRows() {
    List<LimitElement> overrides= collectParams(getParamKey());
    Collections.sort(overrides, new NodeComparator(this));

    int rowSize= 0;
    for (LimitElement anOverride : overrides) {
      if (anOverride.isOverrideZoneAdjustment()) rowSize++;
    }

    Object[][] data= new Object[rowSize][2];
    int index= 0;
    for (LimitElement anOverride : overrides) {
      if (anOverride.isOverrideZoneAdjustment()) {
        data[index][0]= anOverride.getLabel();
        data[index][1]= anOverride.getParameter().getName(false);
        index++;
      }
    }

    return data;
  }

  @Override
  public void updateRows(List<?> list, int mode) {
    unselectSelected();
  }

  protected void updateSelectButton() {
    // Starts disabled and is enabled only if either table has a selected row.
    getDialog().getUnselectButton().setEnabled(false);

    if (!zoneTable.getSelectionModel().isSelectionEmpty()) getDialog().getUnselectButton().setEnabled(true);
    else if (!parameterTable.getSelectionModel().isSelectionEmpty()) getDialog().getUnselectButton().setEnabled(true);
  }

  @Override
  public void valueChanged(ListSelectionEvent e) {
    // Waits for the final event of a drag and skips events caused by this panel's own clears.
    if (e.getValueIsAdjusting()) return;
    if (suppressEvents) return;

    if (e.getSource().equals(zoneTable.getSelectionModel())) {
      // Clearing the other table fires its own event. The flag stops that event from clearing this
      // table in turn, so at most one table holds a selection.
      suppressEvents= true;
      parameterTable.clearSelection();
      suppressEvents= false;
      // The button follows the selection of the table that just changed.
      if (zoneTable.getSelectionModel().isSelectionEmpty()) getDialog().getUnselectButton().setEnabled(false);
      else getDialog().getUnselectButton().setEnabled(true);
    }
    else if (e.getSource().equals(parameterTable.getSelectionModel())) {
      suppressEvents= true;
      zoneTable.clearSelection();
      suppressEvents= false;
      if (parameterTable.getSelectionModel().isSelectionEmpty()) getDialog().getUnselectButton().setEnabled(false);
      else getDialog().getUnselectButton().setEnabled(true);
    }
  }

  protected void unselectSelected() {
    // Label and parameter name go into two lists at the same index, zone table rows first and then
    // parameter table rows.
    List<String> overrideNames= new ArrayList<String>(10);
    List<String> overrideParams= new ArrayList<String>(10);

    ListSelectionModel selectionModel= zoneTable.getSelectionModel();
    FlaggedTableModel model= (FlaggedTableModel) zoneTable.getModel();
    for (int row= 0; row < model.getRowCount(); row++) {
      if (selectionModel.isSelectedIndex(row)) {
        overrideNames.add((String) model.getValueAt(row, 0));
        overrideParams.add((String) model.getValueAt(row, 1));
      }
    }
    selectionModel= parameterTable.getSelectionModel();
    model= (FlaggedTableModel) parameterTable.getModel();
    for (int row= 0; row < model.getRowCount(); row++) {
      if (selectionModel.isSelectedIndex(row)) {
        overrideNames.add((String) model.getValueAt(row, 0));
        overrideParams.add((String) model.getValueAt(row, 1));
      }
    }

    Forecast simulation= getSimulation();
    LimitElement limitElement;
    ModelMethod methodKey= getParamKey();
    // Elements are collected again for each pair, so each lookup sees the forecast after the
    // earlier pairs were handled.
    for (int i= 0; i < overrideNames.size(); i++) {
      String name= overrideNames.get(i);
      String paramName= overrideParams.get(i);
      List<LimitElement> unselected= collectParams(methodKey);
      for (LimitElement anUnselected : unselected) {
        limitElement= anUnselected;
        // Labels match by collator and parameter names exactly. Only the first matching element is
        // changed, then the break moves on to the next pair.
        if ((DataUtil.getCollator().equals(limitElement.getLabel(), name)) &&
            (limitElement.getParameter().getName(false).equals(paramName))) {
          // An element with getNoZoneAdjustment gets resetOverride, and any other matching element
          // gets restoreOverride. The tables themselves are not edited here.
          if (limitElement.getNoZoneAdjustment()) simulation.resetOverride(name, limitElement.getParameter());
          else simulation.restoreOverride(name, limitElement.getParameter());
          break;
        }
      }
    }
  }
}
