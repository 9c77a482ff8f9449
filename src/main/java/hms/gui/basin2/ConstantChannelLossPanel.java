/*
 * Edits constant channel loss settings for a basin model's reaches in a three-column table of
 * reach name, loss rate and loss fraction. initTable builds the table from getRowData with
 * updatesSuspended set, so row refreshes are ignored until the layout is done; applyChanges later
 * writes each row's text back into the reach's ConstantChannelLoss. Flow events arrive through
 * setSelectedElement and are deferred to a RowUpdater on the Swing event thread, which rewrites
 * that one row; sort changes are deferred the same way to a SortModeUpdater. Titles and the export
 * file name are built from message texts and the project and basin names.
 */
package hms.gui.basin2;

import hms.Messages;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.gui.table.editor.ReachTableListener;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel3;
import hms.model.basin.ComponentComparator;
import hms.model.basin.ComponentOrderComparator;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.channelloss.ConstantChannelLoss;
import hms.util.FileUtil;

import java.util.Collections;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ConstantChannelLossPanel
   extends AbstractReachTablePanel
   implements ReachTableListener {
   
   
   public ConstantChannelLossPanel(Project project, BasinModel3 basinModel, List<String> elements, boolean isNew) {
      super(project, basinModel, elements);
      // The superclass constructor has already built the listeners; initTable now builds the
      // table, passing isNew on to buildLayout.
      initTable(isNew);
   }

   @Override
public String getDescription() {
      // Example: with title text T and basin name B the result is "T [B] ", trailing space
      // included.
      String effect = Messages.getText("Global_ChannelLossConstant_Title");
      StringBuilder sb = new StringBuilder(effect);
      sb.append(" [");
      sb.append(basinModel.name());
      sb.append("] ");
      return sb.toString();
   }

   @Override
public int getElementType() {
      // Returning 7 lets the element type checks in AbstractReachTablePanel and ReachTableListener
      // pass for this panel.
      return 7;
   }

   @Override
protected String getTitle() {
      // Three label and value pairs, project, basin and method, each label followed by one space
      // and the pairs separated by three spaces.
      StringBuilder sb = new StringBuilder();
      sb.append(Messages.getText("Global_Print_Project"));
      sb.append(" ");
      sb.append(project.name());
      sb.append("   ");
      sb.append(Messages.getText("Global_Print_Basin"));
      sb.append(" ");
      sb.append(basinModel.name());
      sb.append("   ");
      sb.append(Messages.getText("Global_Print_Method"));
      sb.append(" ");
      String effect = Messages.getText("Global_ChannelLossConstant_Title");
      sb.append(effect);
      return sb.toString();
   }

   @Override
public String getFileName() {
      // Basin name, a space and the title text with .txt appended; sanitizeName is applied to the
      // whole string, extension included.
      StringBuilder sb = new StringBuilder(basinModel.name());
      sb.append(" ");
      String effect = Messages.getText("Global_ChannelLossConstant_Title");
      sb.append(effect);
      sb.append(".txt");
      return FileUtil.sanitizeName(sb.toString());
   }

   /**
    * @see AbstractReachTablePanel#getEditedLossType()
    */
   @Override
   public BasinFlag getEditedLossType() {
      // getSelectedReaches and ReachTableListener compare against this, so only reaches whose loss
      // type is CONSTANT are listed here.
      return BasinFlag.CONSTANT;
   }

   public void initTable(boolean isNew) {
      // updatesSuspended stays true until the layout is built, so setSelectedElement ignores flow
      // events while table is still being assigned and configured.
      register();
      
      updatesSuspended = true;
      
      // build the table component
      Object columnHeaders[] = getColumnHeaders(basinModel.getUnitSystem());
      Object data[][] = getRowData();
      
      CachedTableModel model = new CachedTableModel(data, columnHeaders);
      table = new ResultsTable(model);
      table.setExportSource(this);
      
      TableColumnModel cmodel = table.getColumnModel();  
      
      // reach name column
      TableColumn c0 = cmodel.getColumn(0);

      // leading align text
      AlignedCellRenderer renderer = new AlignedCellRenderer();
      renderer.setHorizontalAlignment(SwingConstants.LEADING);
      renderer.setEditableOnly(true);
      c0.setCellRenderer(renderer);
      c0.setHeaderRenderer(new MultiLineListRenderer());
      
      AlignedTextField txt = new AlignedTextField();
      c0.setCellEditor(new ComponentCellEditor(txt));
      
      // loss rate column
      TableColumn c1 = cmodel.getColumn(1);

      // trailing align text
      AlignedCellRenderer renderer2 = new AlignedCellRenderer();
      renderer2.setHorizontalAlignment(SwingConstants.TRAILING);
      renderer2.setEditableOnly(true);
      c1.setCellRenderer(renderer2);
      c1.setHeaderRenderer(new MultiLineListRenderer());
      
      AlignedTextField txt1 = new AlignedTextField();
      c1.setCellEditor(new ComponentCellEditor(txt1));

      // loss fraction column
      TableColumn c2 = cmodel.getColumn(2);

      // trailing align text
      AlignedCellRenderer renderer3 = new AlignedCellRenderer();
      renderer3.setHorizontalAlignment(SwingConstants.TRAILING);
      renderer3.setEditableOnly(true);
      c2.setCellRenderer(renderer3);
      c2.setHeaderRenderer(new MultiLineListRenderer());
      
      AlignedTextField txt2 = new AlignedTextField();
      c2.setCellEditor(new ComponentCellEditor(txt2));
      
      table.setCellSelectionEnabled(true);
      
      // The reach name column is never editable because applyChanges and RowUpdater find the reach
      // by it; rate and fraction are editable only when the basin model permits saving.
      model.setColumnEditable(false, 0);
      
      if (basinModel.savePermitted()) {
         model.setColumnEditable(true, 1);
         model.setColumnEditable(true, 2);
      }
      else {
         model.setColumnEditable(false, 1);
         model.setColumnEditable(false, 2);
      }

      // Rows follow the selected reaches, so the user cannot insert, append or delete them.
      table.setInsertRowEnabled(false);
      table.setAppendRowEnabled(false);
      table.setDeleteRowEnabled(false);
      
      // sort mode is component by default
      table.applySortMode(0);

      table.getTableHeader().setReorderingAllowed(false);
      
      onRefresh();
      
      // Every column gets the same limits, 60 to 180 wide with 120 preferred; with AUTO_RESIZE_OFF
      // set below, those widths hold and the scroll pane scrolls horizontally instead.
      TableColumn c = cmodel.getColumn(0);
      c.setMinWidth(60);
      c.setPreferredWidth(120);
      c.setMaxWidth(180);
      for (int col = 1; col < cmodel.getColumnCount(); col++) {
         c = cmodel.getColumn(col);
         c.setMinWidth(60);
         c.setPreferredWidth(120);
         c.setMaxWidth(180);
      }

      JScrollPane pane = new JScrollPane(table);
      pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED); 
      pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      table.getSelectionModel().setSelectionMode(
            ListSelectionModel.SINGLE_INTERVAL_SELECTION);
      
      if (table.getRowCount() > 0) {
         table.getSelectionModel().setSelectionInterval(0, 0);
      }
      
      // updatesSuspended is cleared only after buildLayout returns, so refreshes start once the
      // panel is laid out.
      buildLayout(pane, isNew);
      updatesSuspended = false;
      table.repaint();
   }

   @Override
   protected void release() {
      super.release();
   }

   @Override
   public boolean applyChanges(boolean after) {
      table.stopEditing(true);
      // While updatesSuspended is set, setSelectedElement returns at once, so no RowUpdater is
      // queued during the writes; it is cleared again before closeWindow.
      updatesSuspended = true;
      boolean empty = true;
      int rowCount = table.getRowCount();
      for (int row = 0; row < rowCount; row++) {
         int errorCount = 0;
         int err = 0;

         // The reach is found by the name in column 0 and its loss cast to ConstantChannelLoss, so
         // each row must name a current reach with a constant loss.
         String name = (String) table.getValueAt(row, 0);
         
         BasinModel bm = (BasinModel) basinModel.findElementByName(name);
         ConstantChannelLoss clm = (ConstantChannelLoss)bm.getLoss();

         // The two setters' int results are summed into err, and errorCount stays 0, so any
         // nonzero result makes applyChanges return false. Example: rate returns 0 and fraction
         // returns 1, so err is 1 and the result is false; if every row returns 0 from both, the
         // result is true.
         err += clm.setRateFromText((String)table.getValueAt(row, 1));
         err += clm.setFractionFromText((String)table.getValueAt(row, 2));
         
         if ((err + errorCount) != 0)
            empty = false;
      }
      updatesSuspended = false;
      // With after true the window closes whether or not a setter returned a nonzero result.
      if (after)
         closeWindow();
      return empty;
   }

   /**
    * Refreshes the table row for the given reach.
    * 
    * @param name
    *           the reach name.
    */
   @Override
   protected void setSelectedElement(String name) {
      // Events arriving while the table is built or changes are applied are dropped, not queued
      // for later.
      if (updatesSuspended)
         return;
      // invokeLater runs the refresh on the Swing event thread after pending events; RowUpdater
      // checks disposed because the panel may have been released by then.
      SwingUtilities.invokeLater(new RowUpdater(this, name));
   }

   /**
    * Returns the column headers for the table and the type of headers
    * returned depends on the system of units in effect.
    * 
    * @param units
    *           the system of units parameter.
    * @return the column headers.
    */
   private Object[] getColumnHeaders(int units) {
      String labels[] = new String[3];
      labels[0] = Messages.getText("Global_ConstantChannelLoss_Reach");
      
      // Column 1's label depends on basinModel.getUnitSystem(): 1 selects the _EN key, any other
      // value the _SI key.
      if (basinModel.getUnitSystem() == 1) {
         labels[1] = Messages.getText("Global_ConstantChannelLoss_FlowRate_EN");
      }
      else {
         labels[1] = Messages.getText("Global_ConstantChannelLoss_FlowRate_SI");
      }

      labels[2] = Messages.getText("Global_ConstantChannelLoss_Fraction");
      
      return labels;
   }

   /**
    * Returns the table row data where each member array identifies a single row
    * of data and the data is arranged according to the column structure.
    * 
    * @return the table row data.
    */
   @Override
   protected Object[][] getRowData() {
      List elems = getSelectedReaches();
      // null, not an empty array, is returned when getSelectedReaches gives null or no reaches.
      if (elems == null || elems.size() < 1) 
         return null;
      
      int columns = 3;
      
      int rows = (elems != null ? elems.size() : 0);
      
      if (rows < 1) 
         return null;
      
      // sort the elements as required
      if (getSortMode() == 1)
         Collections.sort(elems, new ComponentOrderComparator(basinModel));
      else if (getSortMode() == 0)
         Collections.sort(elems, new ComponentComparator());
      
      // Build the row and column data using the current elements container 
      Object results[][] = new Object[rows][columns];
      // elems was sorted in place just above, by ComponentOrderComparator for mode 1 and
      // ComponentComparator for mode 0, while any other mode keeps getSelectedReaches' order; row
      // i follows that order.
      for (int i = 0; i < rows; i++) {
         BasinModel elt = (BasinModel) elems.get(i);

         // Column 0 holds the reach name, which applyChanges and RowUpdater use to find the reach
         // again.
         results[i][0] = elt.getName();

         ConstantChannelLoss alm = (ConstantChannelLoss)elt.getLoss();
         // An undefined rate or fraction is shown as an empty string rather than the value's own
         // text.
         if (alm.getRateValue().isDefined())
            results[i][1] = alm.getRateValue().toString();
         else
            results[i][1] = new String();
         
         if (alm.getFractionValue().isDefined())
            results[i][2] = alm.getFractionValue().toString();
         else
            results[i][2] = new String();
      }
      // return the new row data
      return results;
   }

   /* apply the new sort mode later on the event thread */
   @Override
   protected void onSortChanged(int mode) {
      // The new sort mode is applied later on the event thread by SortModeUpdater rather than
      // inside this callback.
      SwingUtilities.invokeLater(new SortModeUpdater(this, mode));
   }

}
