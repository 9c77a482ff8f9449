/*
 * Keeps a table of reaches in step with a basin model and lists only reaches whose loss type
 * matches the one a subclass edits. A ReachTableListener watches the whole model, and one
 * ReachRowListener per listed reach forwards that reach's flow events to setSelectedElement.
 * addElement and removeElement grow and shrink that listener list as reaches join or leave. The
 * show methods switch the selection mode, offer to apply pending edits, resize the table to the
 * new reach list, refill it from getRowData and carry unapplied edits over by reach name.
 * getSelectedReaches decides which reaches the current mode covers. createListeners adds to the
 * row list without clearing it, so each show method releases the old row listeners before
 * rebuilding.
 */
package hms.gui.basin2;

import hms.Messages;
import hms.gui.table.editor.CachedTableModel;
import hms.model.Identifiable;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel3;
import hms.model.basin.ZoneConfiguration;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.data.DataUtil;
import hms.model.project.ElementType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

public abstract class AbstractReachTablePanel 
   extends BaseTablePanel
{
   /**
    * Model-wide listener that adds or drops rows as elements change loss type; createListeners
    * detaches any previous one before replacing it, and release detaches it and sets it to null.
    */
   private ReachTableListener reachWatcher;
   
   /**
    * One listener per reach currently in the table, in the order added; being a Vector, each add
    * and remove is synchronized on the list.
    */
   private List<ReachRowListener> rows = new Vector<ReachRowListener>();

   
   public AbstractReachTablePanel(Project project, BasinModel3 basinModel,
         List<String> initialSelection) {
      super(project, basinModel, initialSelection);
      // Listeners are built while the superclass part is constructed, so getSelectedReaches and
      // the subclass's getElementType and getEditedLossType are already called here, before any
      // subclass constructor body runs.
      createListeners();
   }
   
   /**
    * Returns the loss being edited
    * 
    * @return the loss being edited
    */
   public abstract BasinFlag getEditedLossType();

   @Override
   protected abstract void setSelectedElement(String name);
   
   @Override
   protected void release() {
      super.release();
      releaseRowListeners();
      // On a second release reachWatcher is already null, and the NullPointerException from detach
      // is caught, so release can be called more than once without failing.
      try {
         reachWatcher.detach();
         reachWatcher = null;
      }
      catch (NullPointerException npe) { }
   }

   /**
    * Replaces the model-wide watcher and adds a row listener for each reach that
    * getSelectedReaches returns for the current mode; ZONE mode has no branch, so no row listeners
    * are created in that mode.
    */
   protected void createListeners() {
      if (reachWatcher != null)
         reachWatcher.detach();
      reachWatcher = new ReachTableListener(this, this, basinModel);
      
      // The three branches do the same work, because getSelectedReaches has already applied the
      // mode's filtering; each element is cast to BasinModel before its listener is built.
      if (selectionMode.equals(ReachSelectionMode.INITIAL_SELECTION)) {
         List<BasinElement2> elist = getSelectedReaches();
         int select = elist.size();
         for (int j = 0; j < select; j++) {
            BasinModel basin = (BasinModel) elist.get(j);
            ReachRowListener row = new ReachRowListener(this, this, basin);
            rows.add(row);
         }
      }
      else if (selectionMode.equals(ReachSelectionMode.ALL_ELEMENTS)) {
         List<BasinElement2> elist = getSelectedReaches();
         int select = elist.size();
         for (int j = 0; j < select; j++) {
            BasinModel basin = (BasinModel) elist.get(j);
            ReachRowListener row = new ReachRowListener(this, this, basin);
            rows.add(row);
         }
      }
      else if (selectionMode.equals(ReachSelectionMode.COMPUTATION_POINT)) {
         List<BasinElement2> elist = getSelectedReaches();
         int select = elist.size();
         for (int j = 0; j < select; j++) {
            BasinModel basin = (BasinModel) elist.get(j);
            ReachRowListener row = new ReachRowListener(this, this, basin);
            rows.add(row);
         }
      }
   }
   
   /**
    * Reports whether a row listener is held for the named reach. The list is left unchanged.
    */
   public boolean isListed(String name) {
      boolean match = false;
      Iterator<ReachRowListener> it = rows.iterator();
      while (it.hasNext()) {
         ReachRowListener r = it.next();
         // Names are compared with the shared collator, so matching follows its comparison rules
         // rather than String.equals; the loop stops at the first hit.
         if (DataUtil.getCollator().equals(r.getElement().getName(), name)) {
            match = true;
            break;
         }
      }
      return match;
   }

   @Override
   protected void addElement(String name) {
      // A listener is added only when the current mode would include the element:
      // INITIAL_SELECTION needs the name in initialSelection, ALL_ELEMENTS any element found by
      // name, COMPUTATION_POINT an element connected to the current computation point; ZONE mode
      // adds nothing, and no loss type is checked here.
      if (selectionMode.equals(ReachSelectionMode.INITIAL_SELECTION)) {
         int count = initialSelection.size();
         for (int i = 0; i < count; i++) {
            String elt = initialSelection.get(i);
            // The break stops at the first matching entry of initialSelection, so a name listed
            // twice there still adds a single listener per call.
            if (DataUtil.getCollator().equals(elt, name)) {
               BasinModel basin = (BasinModel) basinModel.findElementByName(name);
               // findElementByName can return null for a name no longer in the model; no listener
               // is added then.
               if (basin != null) {
                  ReachRowListener row = new ReachRowListener(this, this, basin);
                  rows.add(row);
               }
               break;
            }
         }
      }
      else if (selectionMode.equals(ReachSelectionMode.ALL_ELEMENTS)) {
         BasinModel basin = (BasinModel) basinModel.findElementByName(name);
         if (basin != null) {
            ReachRowListener row = new ReachRowListener(this, this, basin);
            rows.add(row);
         }
      }
      else if (selectionMode.equals(ReachSelectionMode.COMPUTATION_POINT)) {
         if (computationPointName != null
               && computationPointName.length() > 0) {
            // Same connected-elements query, with true as second argument, that getSelectedReaches
            // uses in COMPUTATION_POINT mode, so a name accepted here is one that mode's list can
            // contain.
            Collection<BasinElement2> elist = basinModel.getElementRegistry()
                  .getConnectedElements(computationPointName, true);

            Iterator it = elist.iterator();
            while (it.hasNext()) {
               BasinElement2 bm = (BasinElement2) it.next();
               String elt = bm.getName();
               if (DataUtil.getCollator().equals(elt, name)) {
                  BasinModel basin = (BasinModel) basinModel
                        .findElementByName(name);
                  if (basin != null) {
                     ReachRowListener row = new ReachRowListener(this, this,
                           basin);
                     rows.add(row);
                  }
                  break;
               }
            }
         }
      }
   }
   
   /**
    * Takes the head of the list count times, removing it before releasing it, so index 0 always
    * holds the next listener as the list shrinks; each release detaches the listener from its
    * reach and drops its panel reference, and the final clear leaves the list empty.
    */
   protected void releaseRowListeners() {
      if (rows.size() > 0) {
         int count = rows.size();
         for (int i = 0; i < count; i++) {
            ReachRowListener row = rows.get(0);
            rows.remove(row);
            row.release();
            row = null;
         }
      }
      rows.clear();
   }
   
   @Override
   protected void removeElement(String name) {
      // drop the row listener of the named element
      int count = rows.size();
      // count is read before the loop, so the break after the first removal is what keeps get(i)
      // from running past the shortened list; only the first listener whose element name collates
      // equal is dropped.
      for (int i = 0; i < count; i++) {
         ReachRowListener row = rows.get(i);
         Identifiable elt = row.getElement();
         String name2 = elt.getName();
         if (DataUtil.getCollator().compare(name2, name) == 0) {
            rows.remove(row);
            row.release();
            row = null;
            break;
         }
      }
   }
   
   /* report mode control */
   
   @Override
   protected void showAll() {
      // The mode is set first because getSelectedReaches, getRowData and createListeners all read
      // it.
      selectionMode = ReachSelectionMode.ALL_ELEMENTS;
      
      List<BasinElement2> elist = getSelectedReaches();
      // Any open cell editor is stopped before the model is checked for changes and read.
      table.stopEditing(true);

      // confirm stays 0 when nothing was modified, and the carry-over loop below treats that the
      // same as a Yes answer.
      int confirm = 0;
      // if cells have been changed, offer to apply them first
      
      CachedTableModel model = (CachedTableModel) table.getModel();
      if (model.isModified()) {
         confirm = JOptionPane.showConfirmDialog(this, 
               Messages.getText("Global_SwitchWarning"),
               basinModel.name(),
               JOptionPane.YES_NO_OPTION, 
               JOptionPane.QUESTION_MESSAGE);
         // showConfirmDialog returns 0 for Yes; No returns 1 and closing the dialog returns -1,
         // and both leave the edits unapplied.
         if (confirm == 0)
            applyChanges(false);
      }
      
      /* change cell flags */
      Object[][] values = model.getCachedData();
      Object[][] states = model.getValues();

      /* force rowcount */
      int newRowCount = elist.size();
      // Rows are appended or removed one at a time until the count equals the new reach count; for
      // example 5 rows and 3 reaches removes two rows.
      if (table.getRowCount() < newRowCount) {
         while (table.getRowCount() < newRowCount)
            table.appendRows(1);
      }
      else if (table.getRowCount() > newRowCount) {
         while (table.getRowCount() > newRowCount) 
            table.removeRows(1);
      } 
      // Old row listeners are released before getRowData and createListeners build the new set.
      releaseRowListeners();
      Object[][] newdata = getRowData();
      
      /* place table values */
      for (int i = 0; i < newdata.length; i++) {
         // Every cell of the new layout is written to both display and cache, so the two start
         // equal before old edits are carried over.
         for (int j = 0; j < newdata[i].length; j++) {
            model.setValueAt(newdata[i][j], i, j);
            model.setCachedValue(newdata[i][j], i, j);
         }
      }
      createListeners();
      
      /* row labels */
      for (int i = 0; i < newdata.length; i++) {
         // Each new row looks up the old row with the same reach name; columns from 1 on show the
         // old displayed value, and the cache takes that value too after Yes or when nothing was
         // modified, otherwise the old cached value. Example: old row R1 showed 5 with cache 4 and
         // the user answered No, so the new R1 row shows 5 and caches 4 and the unapplied edit
         // stays visible. Reaches with no old row keep the values from getRowData.
         String name = (String) newdata[i][0];
         for (int r = 0; r < values.length; r++) {
            String name2 = (String) values[r][0];
            if (DataUtil.getCollator().equals(name, name2)) {
               for (int c = 1; c < values[r].length; c++) {
                  if (confirm == 0)
                     model.setCachedValue(states[r][c], i, c);
                  else
                     model.setCachedValue(values[r][c], i, c);
                  model.setValueAt(states[r][c], i, c);
               }
               break;
            } 
         }
      }
      table.repaint();
   }

   @Override
   protected void showInitial() {
      // Same steps as showAll; in this mode getSelectedReaches draws from initialSelection, so
      // only those named reaches can get rows.
      selectionMode = ReachSelectionMode.INITIAL_SELECTION;
      
      List<BasinElement2> elist = getSelectedReaches();
      table.stopEditing(true);
      int confirm = 0;
      // if cells have been changed, offer to apply them first
      
      CachedTableModel model = (CachedTableModel) table.getModel();
      if (model.isModified()) {
         confirm = JOptionPane.showConfirmDialog(this, 
               Messages.getText("Global_SwitchWarning"),
               basinModel.name(),
               JOptionPane.YES_NO_OPTION, 
               JOptionPane.QUESTION_MESSAGE);
         if (confirm == 0)
            applyChanges(false);
      }
      
      /* change cell flags */
      Object[][] values = model.getCachedData();
      Object[][] states = model.getValues();

      /* force rowcount */
      int newRowCount = elist.size();
      if (table.getRowCount() < newRowCount) {
         while (table.getRowCount() < newRowCount)
            table.appendRows(1);
      }
      else if (table.getRowCount() > newRowCount) {
         while (table.getRowCount() > newRowCount) 
            table.removeRows(1);
      } 
      // The old listeners are released before createListeners runs, because createListeners only
      // adds and would otherwise leave reaches from the previous mode listened to.
      releaseRowListeners();
      Object[][] newdata = getRowData();
      
      /* place table values */
      for (int i = 0; i < newdata.length; i++) {
         for (int j = 0; j < newdata[i].length; j++) {
            model.setValueAt(newdata[i][j], i, j);
            model.setCachedValue(newdata[i][j], i, j);
         }
      }
      createListeners();

      /* row labels */
      for (int i = 0; i < newdata.length; i++) {
         String name = (String) newdata[i][0];
         for (int r = 0; r < values.length; r++) {
            String name2 = (String) values[r][0];
            if (DataUtil.getCollator().equals(name, name2)) {
               for (int c = 1; c < values[r].length; c++) {
                  if (confirm == 0)
                     model.setCachedValue(states[r][c], i, c);
                  else
                     model.setCachedValue(values[r][c], i, c);
                  model.setValueAt(states[r][c], i, c);
               }
               break;
            } 
         }
      }
      table.repaint();
   }

   @Override
   protected void showZone(String name) {
      // zoneName is stored before getSelectedReaches runs, because that method looks up the zone's
      // element names by it.
      selectionMode = ReachSelectionMode.ZONE;
      zoneName = name;
      
      List<BasinElement2> elist = getSelectedReaches();
      table.stopEditing(true);
      int confirm = 0;
      // if cells have been changed, offer to apply them first
      
      CachedTableModel model = (CachedTableModel) table.getModel();
      if (model.isModified()) {
         confirm = JOptionPane.showConfirmDialog(this, 
               Messages.getText("Global_SwitchWarning"),
               basinModel.name(),
               JOptionPane.YES_NO_OPTION, 
               JOptionPane.QUESTION_MESSAGE);
         if (confirm == 0)
            applyChanges(false);
      }
      
      /* change cell flags */
      Object[][] values = model.getCachedData();
      Object[][] states = model.getValues();

      /* force rowcount */
      int newRowCount = elist.size();
      if (table.getRowCount() < newRowCount) {
         while (table.getRowCount() < newRowCount)
            table.appendRows(1);
      }
      else if (table.getRowCount() > newRowCount) {
         while (table.getRowCount() > newRowCount) 
            table.removeRows(1);
      } 
      releaseRowListeners();
      Object[][] newdata = getRowData();
      
      /* place table values */
      for (int i = 0; i < newdata.length; i++) {
         for (int j = 0; j < newdata[i].length; j++) {
            model.setValueAt(newdata[i][j], i, j);
            model.setCachedValue(newdata[i][j], i, j);
         }
      }
      // createListeners adds no row listeners in ZONE mode, so flow events from these reaches do
      // not reach setSelectedElement.
      createListeners();
      
      /* row labels */
      for (int i = 0; i < newdata.length; i++) {
         // name2 and name3 are used here because name holds the zone name.
         String name2 = (String) newdata[i][0];
         for (int r = 0; r < values.length; r++) {
            String name3 = (String) values[r][0];
            if (DataUtil.getCollator().equals(name2, name3)) {
               for (int c = 1; c < values[r].length; c++) {
                  if (confirm == 0)
                     model.setCachedValue(states[r][c], i, c);
                  else
                     model.setCachedValue(values[r][c], i, c);
                  model.setValueAt(states[r][c], i, c);
               }
               break;
            } 
         }
      }
      table.repaint();
   }

   @Override
   protected void showComputationPoint(String name) {
      selectionMode = ReachSelectionMode.COMPUTATION_POINT;
      // computationPointName is set before the lookup; if it names no element, or one that is not
      // a computation point, getSelectedReaches returns null.
      computationPointName = name;
      
      List<BasinElement2> elist = getSelectedReaches();
      table.stopEditing(true);
      int confirm = 0;
      // if cells have been changed, offer to apply them first
      
      CachedTableModel model = (CachedTableModel) table.getModel();
      if (model.isModified()) {
         confirm = JOptionPane.showConfirmDialog(this, 
               Messages.getText("Global_SwitchWarning"),
               basinModel.name(),
               JOptionPane.YES_NO_OPTION, 
               JOptionPane.QUESTION_MESSAGE);
         if (confirm == 0)
            applyChanges(false);
      }
      
      /* change cell flags */
      Object[][] values = model.getCachedData();
      Object[][] states = model.getValues();

      /* force rowcount */
      int newRowCount = elist.size();
      if (table.getRowCount() < newRowCount) {
         while (table.getRowCount() < newRowCount)
            table.appendRows(1);
      }
      else if (table.getRowCount() > newRowCount) {
         while (table.getRowCount() > newRowCount) 
            table.removeRows(1);
      } 
      releaseRowListeners();
      Object[][] newdata = getRowData();
      
      /* place table values */
      for (int i = 0; i < newdata.length; i++) {
         for (int j = 0; j < newdata[i].length; j++) {
            model.setValueAt(newdata[i][j], i, j);
            model.setCachedValue(newdata[i][j], i, j);
         }
      }
      createListeners();
      
      /* row labels */
      for (int i = 0; i < newdata.length; i++) {
         // Carry-over matches on the reach name alone, so a reach that was also listed under the
         // previous mode keeps its edited values here.
         String name2 = (String) newdata[i][0];
         for (int r = 0; r < values.length; r++) {
            String name3 = (String) values[r][0];
            if (DataUtil.getCollator().equals(name2, name3)) {
               for (int c = 1; c < values[r].length; c++) {
                  if (confirm == 0)
                     model.setCachedValue(states[r][c], i, c);
                  else
                     model.setCachedValue(values[r][c], i, c);
                  model.setValueAt(states[r][c], i, c);
               }
               break;
            } 
         }
      }
      table.repaint();
   }

   /**
    * Returns the reaches selected for the report according to the current
    * selection mode.
    * <p>
    * Returns null when no list applies to the current selection mode.
    * </p>
    * 
    * @return reaches selected for the report.
    */
   protected List<BasinElement2> getSelectedReaches() {
      // results stays null in INITIAL_SELECTION and ALL_ELEMENTS when getElementType is not 7, in
      // ZONE when the name or zone configuration is missing, and in COMPUTATION_POINT when the
      // element is missing or not a computation point; ZONE and COMPUTATION_POINT give an empty
      // list once their lookup succeeds but getElementType is not 7.
      List<BasinElement2> results = null; // null default
      if (selectionMode.equals(ReachSelectionMode.INITIAL_SELECTION)) {
         if (getElementType() == 7)
            results = basinModel.getElementsByFlag(initialSelection, getEditedLossType());
      }
      else if (selectionMode.equals(ReachSelectionMode.ALL_ELEMENTS)) {
         if (getElementType() == 7)
            results = basinModel.getElementsByFlag(getEditedLossType());
      }
      else if (selectionMode.equals(ReachSelectionMode.ZONE)) {
         if (zoneName != null && zoneName.length() > 0) {
            ZoneConfiguration zones = basinModel.getZoneConfiguration();
            if (zones != null) {
               // The zone's member names are narrowed to reach elements, then below to those whose
               // loss type equals getEditedLossType.
               List nodeNames = zones.getElementByName(zoneName).getElementNames();
               List<BasinElement2> elist2 = basinModel
                     .getNamedElementsOfType(nodeNames, ElementType.REACH);
               // 15 is only the initial capacity; the list grows as reaches are added.
               results = new ArrayList<BasinElement2>(15);
               if (getElementType() == 7) {
                  Iterator<BasinElement2> it = elist2.iterator();
                  while (it.hasNext()) {
                     // An element that is not a BasinModel throws ClassCastException on the cast
                     // and is skipped, so only BasinModel reaches enter the list.
                     try {
                        BasinModel bm = (BasinModel) it.next();
                        if (bm.getLossType().equals(getEditedLossType()))
                           results.add(bm);
                     }
                     catch (ClassCastException cce) {
                     }
                  }
               }
            }
         }
      }
      else if (selectionMode.equals(ReachSelectionMode.COMPUTATION_POINT)) {
         if (computationPointName != null
               && computationPointName.length() > 0) {
            BasinElement2 bm = basinModel.findElementByName(computationPointName);
            // The named element must exist and report itself as a computation point before its
            // connected elements are gathered.
            if (bm != null && bm.isComputationPoint()) {
               Collection<BasinElement2> elist2 = basinModel
                     .getElementRegistry()
                     .getConnectedElements(computationPointName, true);
               results = new ArrayList<BasinElement2>(15);
               if (getElementType() == 7) {
                  Iterator<BasinElement2> it = elist2.iterator();
                  while (it.hasNext()) {
                     try {
                        BasinModel basin = (BasinModel) it.next();
                        // Same loss type test as in ZONE mode, so only reaches whose loss type
                        // equals getEditedLossType are kept.
                        if (basin.getLossType().equals(getEditedLossType()))
                           results.add(basin);
                     }
                     catch (ClassCastException cce) {
                     }
                  }
               }
            }
         }
      }
      return results;
   }
}
