/*
 * Keeps one ElementItem per element shown in a table panel and rebuilds the table when the user
 * switches selection mode. getFilteredList picks the elements for the current selectionMode, and
 * buildElements registers an ElementListener on the basin model and creates an item for each
 * listed element. addElement, removeElement and clearElements keep the item list in step with
 * single changes. Each show method saves or discards pending edits, resizes the table, reloads
 * rows from getRowData, rebuilds the items and carries old cell values over to rows whose key is
 * unchanged. Items call back into setSelectedElement when their element reports a deposition
 * update.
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
import hms.model.basin.sediment.SedimentMethod;
import hms.model.data.DataUtil;
import hms.model.project.ElementType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Base class for a panel that filters its elements from a basin model.
 *
 */
public abstract class PanelBase extends BaseTablePanel {

        /**
         * The single ElementListener on basinModel; buildElements detaches any previous one before
         * replacing it, and release detaches it and sets it to null.
         */
        private ElementListener listener;
        /**
         * One ElementItem per listed element, each created with this panel as both owner and
         * callback target. Items leave the list only through clearElements or removeElement, which
         * release each one so it is detached from its model.
         */
        private List<ElementItem> items = new Vector<ElementItem>();


        /**
         * Construct a panel for the elements of the given basin model.
         * <p/>
         *
         * @param project       The data store for this model.
         * @param bm            The basin model to be referenced by the new window.
         * @param initSelection The list of initially selected components.
         */
        public PanelBase(Project project, BasinModel3 bm, List<String> initSelection) {
                // The items field initializer runs only after this call returns, so nothing
                // reached from the base constructor may use items.
                super(project, bm, initSelection);
                // This is called from the constructor, so getFilteredList runs before subclass
                // fields are initialized. Subclass overrides of getElementType and getSedimentMethod
                // must therefore not depend on those fields.
                buildElements();
        }


        /**
         * Return the sediment method of the elements listed by this panel
         */
        public abstract SedimentMethod getSedimentMethod();

        /**
         * Called by each ElementItem on a deposition update, with the name taken from the update's
         * settings; the subclass decides how to show that element.
         */
        @Override
        protected abstract void setSelectedElement(String elementName);

        @Override
        protected void release() {
                // The base panel is released first, then every item, then the listener.
                super.release();

                clearElements();

                // After an earlier release the listener is already null, so a second call ends in
                // the caught NullPointerException and changes nothing.
                try {
                        listener.detach();
                        listener = null;
                }
                catch (NullPointerException ne) {
                }
        }

        /**
         * Does not clear items, so callers that rebuild must call clearElements first, as the show
         * methods do. Only INITIAL_SELECTION, ALL_ELEMENTS and COMPUTATION_POINT create items; in
         * ZONE and ALL_COMPUTATION_POINTS modes only the listener is registered.
         */
        protected void buildElements() {
                //register listener
                if (listener != null) listener.detach();
                // Detaching the old listener just above means repeated calls leave only this one
                // attached to the model.
                listener = new ElementListener(this, this, basinModel);
                //add model elements

                if (selectionMode.equals(ReachSelectionMode.INITIAL_SELECTION)) {
                        List bms = getFilteredList();
                        int cnt = bms.size();
                        for (int i = 0; i < cnt; i++) {
                                // Each entry is cast to BasinModel because an ElementItem watches
                                // a BasinModel.
                                BasinModel elem = (BasinModel) bms.get(i);
                                ElementItem item = new ElementItem(this, this, elem);
                                items.add(item);
                        }
                }

                else if (selectionMode.equals(ReachSelectionMode.ALL_ELEMENTS)) {
                        List bms = getFilteredList();
                        int cnt = bms.size();
                        for (int i = 0; i < cnt; i++) {
                                BasinModel elem = (BasinModel) bms.get(i);
                                ElementItem item = new ElementItem(this, this, elem);
                                items.add(item);
                        }
                }
                else if (selectionMode.equals(ReachSelectionMode.COMPUTATION_POINT)) {
                        List bms = getFilteredList();
                        // getFilteredList returns null when the point name is empty or the point
                        // is missing or disabled; the empty list then yields zero items.
                        if (bms == null) bms = new ArrayList();
                        int cnt = bms.size();
                        for (int i = 0; i < cnt; i++) {
                                BasinModel elem = (BasinModel) bms.get(i);
                                ElementItem item = new ElementItem(this, this, elem);
                                items.add(item);
                        }
                }

        }


        /**
         * Scans items in order using collator equality and stops at the first match; an empty item
         * list gives false. ElementListener uses this to decide whether an element it is told
         * about is already tracked.
         */
        public boolean isListed(String modelName) {
                boolean is_initial = false;
                Iterator it = items.iterator();
                while (it.hasNext()) {
                        ElementItem item = (ElementItem) it.next();
                        if (DataUtil.getCollator().equals(item.getElement().getName(), modelName)) {
                                is_initial = true;
                                break;
                        }
                }
                return is_initial;
        }

        /**
         * Adds an item for one element only if the current mode would list it: in
         * INITIAL_SELECTION the name must match an entry of initialSelection, in ALL_ELEMENTS any
         * element found in the model qualifies, and in COMPUTATION_POINT it must be connected to
         * the current point. ZONE and ALL_COMPUTATION_POINTS modes add nothing. No sediment method
         * or element type check is made here, unlike in getFilteredList.
         */
        @Override
        protected void addElement(String elementName) {
                if (selectionMode.equals(ReachSelectionMode.INITIAL_SELECTION)) {
                        //check if the elem is included in the initial selection
                        int sz = initialSelection.size();
                        // The search stops at the first matching entry, so a name repeated in
                        // initialSelection still yields one item. With initialSelection [A, B],
                        // name B adds one item and name C adds none.
                        for (int i = 0; i < sz; i++) {
                                String name = initialSelection.get(i);
                                if (DataUtil.getCollator().equals(name, elementName)) {
                                        BasinModel elem;
                                        elem = (BasinModel) basinModel.findElementByName(elementName);
                                        // A name that is in the selection but missing from the
                                        // model ends the method without adding an item.
                                        if (elem != null) {
                                                ElementItem item = new ElementItem(this, this, elem);
                                                items.add(item);
                                        }
                                        else
                                                return;
                                        break;
                                }
                        }
                }

                else if (selectionMode.equals(ReachSelectionMode.ALL_ELEMENTS)) {
                        BasinModel elem;
                        elem = (BasinModel) basinModel.findElementByName(elementName);
                        if (elem != null) {
                                ElementItem item = new ElementItem(this, this, elem);
                                items.add(item);
                        }
                }
                else if (selectionMode.equals(ReachSelectionMode.COMPUTATION_POINT)) {
                        // Without a current computation point nothing can be connected to it, so
                        // no item is added.
                        if (computationPointName == null) return;
                        if (computationPointName.length() <= 0) return;
                        // The same connected-element lookup as getFilteredList, but only
                        // membership is checked; the loop stops at the first name that is equal
                        // under the collator.
                        Iterator it = basinModel.getElementRegistry().getConnectedElements(computationPointName, true).iterator();
                        boolean isBelongingToZone = false;
                        while (it.hasNext()){
                              BasinElement2 element = (BasinElement2)it.next();
                              if (DataUtil.getCollator().equals(element.getName(), elementName)) {
                                        isBelongingToZone = true;
                                        break;
                              }
                        }
                        BasinModel elem;
                        if (isBelongingToZone){
                              elem = (BasinModel) basinModel.findElementByName(elementName);
                              if (elem != null) {
                                        ElementItem item = new ElementItem(this, this, elem);
                                        items.add(item);
                              }
                        }
                }
        }

        /**
         * Clears every item, detaching each from its model before dropping it.
         */
        protected void clearElements() {
                if (items.size() > 0) {
                        int size = items.size();
                        for (int i = 0; i < size; i++) {
                                // This always reads index 0 because each removal shifts the
                                // remaining items down; the loop count is taken before any
                                // removal.
                                ElementItem item = items.get(0);
                                items.remove(item);
                                item.release();
                                item = null;
                        }
                }
                // Also covers an empty list, where the loop above never runs.
                items.clear();
        }

        @Override
        protected void removeElement(String elementName) {
                // Removes and releases the first item whose element name compares equal under the
                // collator. The fixed-size loop is safe because it breaks right after the removal;
                // an unknown name leaves items unchanged.
                int size = items.size();
                for (int i = 0; i < size; i++) {
                        ElementItem item = items.get(i);
                        Identifiable elem = item.getElement();
                        if (DataUtil.getCollator().compare(elem.getName(), elementName) == 0) {
                                items.remove(item);
                                item.release();
                                item = null;
                                break;
                        }
                }
        }

        @Override
        protected void showAll()
        {

                // The mode is set before getFilteredList so the new row count matches the full
                // element list.
                selectionMode = ReachSelectionMode.ALL_ELEMENTS;
                List reaches = getFilteredList();

                // Any cell edit in progress is ended before the model is checked for modifications
                // and copied.
                table.stopEditing(true);

                //prepare for dropping table rows
                int answer = 0;
                CachedTableModel tableModel = (CachedTableModel) table.getModel();
                if (tableModel.isModified()) {
                        answer = JOptionPane.showConfirmDialog(this,
                                Messages.getText("Global_SwitchWarning"),
                                basinModel.name(), JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE);

                        //save the current selection
                        if (answer == JOptionPane.YES_OPTION) {
                                // Pending edits are written to the model without rebuilding rows,
                                // because the rows are rebuilt below anyway.
                                applyChanges(false);
                        }
                }
                // Both snapshots are taken before the row count changes: initData holds the last
                // cached values and rowData the shown values, both in the old row order, to be
                // matched by key later.
                Object[][] initData = tableModel.getCachedData();
                Object[][] rowData = tableModel.getValues();

                //add or remove table rows
                int newRowCount = reaches.size();
                // Rows are added or dropped one at a time until the table has exactly one row per
                // element in the new list.
                if (table.getRowCount() < newRowCount) {
                        while (table.getRowCount() < newRowCount) {
                                table.appendRows(1);
                        }
                }
                else if (table.getRowCount() > newRowCount) {
                        while (table.getRowCount() > newRowCount) {
                                table.removeRows(1);
                        }
                }

                // Old items are released before the new rows are loaded; buildElements then
                // creates items for the new mode.
                clearElements();
                //update table data
                Object[][] newRowData = getRowData();
                // Each new cell is written to both the value and the cache so fresh rows start
                // unmodified.
                int rowCount = newRowData.length;
                for (int i = 0; i < rowCount; i++) {
                        int colCount = newRowData[i].length;
                        for (int j = 0; j < colCount; j++) {
                                tableModel.setValueAt(newRowData[i][j], i, j);
                                tableModel.setCachedValue(newRowData[i][j], i, j);
                        }
                }

                buildElements();

                //init the newly added rows
                for (int i = 0; i < newRowData.length; i++) {
                        // For each new row, finds the old row with the same key in column 0 and
                        // copies its columns from 1 on. The shown value is always the old shown
                        // value; the cache takes the old shown value after YES and the old cached
                        // value otherwise. A reach cached at 0.5 and edited to 0.7 ends with both
                        // at 0.7 after YES, and with cache 0.5 and a pending 0.7 after NO.
                        String tableKey = (String) newRowData[i][0];
                        for (int j = 0; j < initData.length; j++) {
                                String dataKey = (String) initData[j][0];
                                if (DataUtil.getCollator().equals(tableKey, dataKey)) {
                                        for (int k = 1; k < initData[j].length; k++) {
                                                //save previous selection
                                                if (answer == JOptionPane.YES_OPTION) {
                                                        tableModel.setCachedValue(rowData[j][k], i, k);
                                                }
                                                    //don't save previous selection
                                                else {
                                                        tableModel.setCachedValue(initData[j][k], i, k);
                                                }
                                                tableModel.setValueAt(rowData[j][k], i, k);
                                        }
                                        break;
                                }
                        }
                }
                table.repaint();
        }

        @Override
        protected void showInitial() {

                // The same steps as showAll, but with INITIAL_SELECTION set first so
                // getFilteredList and buildElements work from initialSelection.
                selectionMode = ReachSelectionMode.INITIAL_SELECTION;
                List reaches = getFilteredList();

                table.stopEditing(true);

                //prepare for dropping table rows
                int answer = 0;
                CachedTableModel tableModel = (CachedTableModel) table.getModel();
                if (tableModel.isModified()) {
                        answer = JOptionPane.showConfirmDialog(this,
                                Messages.getText("Global_SwitchWarning"),
                                basinModel.name(), JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE);
                        //save the current selection
                        if (answer == JOptionPane.YES_OPTION) {
                                applyChanges(false);
                        }
                }

                // Snapshotted before resizing so old rows can still be found by their key after
                // the table shrinks or grows.
                Object[][] initData = tableModel.getCachedData();
                Object[][] rowData = tableModel.getValues();

                //add or remove table rows
                int newRowCount = reaches.size();
                if (table.getRowCount() < newRowCount) {
                        while (table.getRowCount() < newRowCount) {
                                table.appendRows(1);
                        }
                }
                else if (table.getRowCount() > newRowCount) {
                        while (table.getRowCount() > newRowCount) {
                                table.removeRows(1);
                        }
                }

                clearElements();
                //update table data
                Object[][] newRowData = getRowData();
                int rowCount = newRowData.length;
                for (int i = 0; i < rowCount; i++) {
                        int colCount = newRowData[i].length;
                        for (int j = 0; j < colCount; j++) {
                                tableModel.setValueAt(newRowData[i][j], i, j);
                                tableModel.setCachedValue(newRowData[i][j], i, j);
                        }
                }

                // Items are rebuilt after the rows are loaded, using the mode set at the top.
                buildElements();

                //init the newly added rows
                for (int i = 0; i < newRowData.length; i++) {
                        String tableKey = (String) newRowData[i][0];
                        for (int j = 0; j < initData.length; j++) {
                                String dataKey = (String) initData[j][0];
                                if (DataUtil.getCollator().equals(tableKey, dataKey)) {
                                        for (int k = 1; k < initData[j].length; k++) {
                                                //save previous selection
                                                if (answer == JOptionPane.YES_OPTION) {
                                                        tableModel.setCachedValue(rowData[j][k], i, k);
                                                }
                                                    //don't save previous selection
                                                else {
                                                        tableModel.setCachedValue(initData[j][k], i, k);
                                                }
                                                tableModel.setValueAt(rowData[j][k], i, k);
                                        }
                                        break;
                                }
                        }
                }
                table.repaint();
        }


        @Override
        protected void showZone(String zoneName) {

                // zoneName must be stored before getFilteredList, which reads it.
                selectionMode = ReachSelectionMode.ZONE;
                this.zoneName = zoneName;

                List reaches = getFilteredList();
                // A null list, from an empty zone name or a missing zone configuration, becomes
                // empty so the table drops to zero rows.
                if (reaches == null) reaches = new ArrayList();

                table.stopEditing(true);

                //prepare for dropping table rows
                int answer = 0;
                CachedTableModel tableModel = (CachedTableModel) table.getModel();
                if (tableModel.isModified()) {
                        answer = JOptionPane.showConfirmDialog(this,
                                Messages.getText("Global_SwitchWarning"),
                                basinModel.name(), JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE);
                        //save the current selection
                        if (answer == JOptionPane.YES_OPTION) {
                                applyChanges(false);
                        }
                }

                Object[][] initData = tableModel.getCachedData();
                Object[][] rowData = tableModel.getValues();

                //add or remove table rows
                int newRowCount = reaches.size();
                if (table.getRowCount() < newRowCount) {
                        while (table.getRowCount() < newRowCount) {
                                table.appendRows(1);
                        }
                }
                else if (table.getRowCount() > newRowCount) {
                        while (table.getRowCount() > newRowCount) {
                                table.removeRows(1);
                        }
                }

                clearElements();
                //update table data
                Object[][] newRowData = getRowData();
                // A null result from getRowData is treated as zero rows, which skips both the copy
                // and the carry-over loops.
                if (newRowData == null) newRowData = new Object[0][];
                int rowCount = newRowData.length;
                for (int i = 0; i < rowCount; i++) {
                        int colCount = newRowData[i].length;
                        for (int j = 0; j < colCount; j++) {
                                tableModel.setValueAt(newRowData[i][j], i, j);
                                tableModel.setCachedValue(newRowData[i][j], i, j);
                        }
                }

                // In ZONE mode buildElements creates no items, so only the listener follows model
                // changes.
                buildElements();

                //init the newly added rows
                for (int i = 0; i < newRowData.length; i++) {
                        String tableKey = (String) newRowData[i][0];
                        for (int j = 0; j < initData.length; j++) {
                                String dataKey = (String) initData[j][0];
                                if (DataUtil.getCollator().equals(tableKey, dataKey)) {
                                        for (int k = 1; k < initData[j].length; k++) {
                                                //save previous selection
                                                if (answer == JOptionPane.YES_OPTION) {
                                                        tableModel.setCachedValue(rowData[j][k], i, k);
                                                }
                                                    //don't save previous selection
                                                else {
                                                        tableModel.setCachedValue(initData[j][k], i, k);
                                                }
                                                tableModel.setValueAt(rowData[j][k], i, k);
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
                // computationPointName is read by getFilteredList, buildElements and addElement,
                // so it is set before any of them runs.
                computationPointName = name;

                List reaches = getFilteredList();
                // A missing or disabled computation point gives null, which becomes an empty list
                // here.
                if (reaches == null) reaches = new ArrayList();

                table.stopEditing(true);

                //prepare for dropping table rows
                int answer = 0;
                CachedTableModel tableModel = (CachedTableModel) table.getModel();
                if (tableModel.isModified()) {
                        answer = JOptionPane.showConfirmDialog(this,
                                Messages.getText("Global_SwitchWarning"),
                                basinModel.name(), JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE);
                        //save the current selection
                        if (answer == JOptionPane.YES_OPTION) {
                                applyChanges(false);
                        }
                }

                Object[][] initData = tableModel.getCachedData();
                Object[][] rowData = tableModel.getValues();

                //add or remove table rows
                int newRowCount = reaches.size();
                if (table.getRowCount() < newRowCount) {
                        while (table.getRowCount() < newRowCount) {
                                table.appendRows(1);
                        }
                }
                else if (table.getRowCount() > newRowCount) {
                        while (table.getRowCount() > newRowCount) {
                                table.removeRows(1);
                        }
                }

                clearElements();
                //update table data
                Object[][] newRowData = getRowData();
                // A null result from getRowData is treated as zero rows, which skips both loops
                // below.
                if (newRowData == null) newRowData = new Object[0][];
                int rowCount = newRowData.length;
                for (int i = 0; i < rowCount; i++) {
                        int colCount = newRowData[i].length;
                        for (int j = 0; j < colCount; j++) {
                                tableModel.setValueAt(newRowData[i][j], i, j);
                                tableModel.setCachedValue(newRowData[i][j], i, j);
                        }
                }

                // buildElements reads computationPointName, set above, to choose the connected
                // elements that get items.
                buildElements();

                //init the newly added rows
                for (int i = 0; i < newRowData.length; i++) {
                        String tableKey = (String) newRowData[i][0];
                        for (int j = 0; j < initData.length; j++) {
                                String dataKey = (String) initData[j][0];
                                if (DataUtil.getCollator().equals(tableKey, dataKey)) {
                                        for (int k = 1; k < initData[j].length; k++) {
                                                //save previous selection
                                                if (answer == JOptionPane.YES_OPTION) {
                                                        tableModel.setCachedValue(rowData[j][k], i, k);
                                                }
                                                    //don't save previous selection
                                                else {
                                                        tableModel.setCachedValue(initData[j][k], i, k);
                                                }
                                                tableModel.setValueAt(rowData[j][k], i, k);
                                        }
                                        break;
                                }
                        }
                }
                table.repaint();
        }


        /**
         * Returns a list of elements which are to go into the table
         */
        protected List<BasinElement2> getFilteredList() {

                // Stays null for any mode or context not handled below, including
                // ALL_COMPUTATION_POINTS.
                List reaches = null;
                if (selectionMode.equals(ReachSelectionMode.INITIAL_SELECTION)) {
                        // In the first two modes the basin model filters by sediment method; the
                        // list is filled only when getElementType returns 8, and any other type
                        // leaves it null.
                        if (getElementType() == 8) {
                                reaches = basinModel.getNamedLinksOfType(initialSelection, this.getSedimentMethod());
                        }
                }
                else if (selectionMode.equals(ReachSelectionMode.ALL_ELEMENTS)) {
                        if (getElementType() == 8) {
                                reaches = basinModel.getLinksOfType(this.getSedimentMethod());
                        }
                }
                else if (selectionMode.equals(ReachSelectionMode.ZONE)) {
                        // An empty zone name or a missing zone configuration leaves the result
                        // null rather than empty.
                        if (zoneName != null && zoneName.length() > 0) {
                                ZoneConfiguration zc = basinModel.getZoneConfiguration();
                                if (zc != null) {
                                        // Zone members are narrowed to reaches, then to those
                                        // whose sediment type equals getSedimentMethod().
                                        List gzElements = zc.getElementByName(zoneName).getElementNames();
                                        List allElements = basinModel.getNamedElementsOfType(gzElements, ElementType.REACH);
                                        // Once the zone context exists the result is a list, empty
                                        // when getElementType is not 8; 15 is only an initial
                                        // capacity.
                                        reaches = new ArrayList(15);
                                        if (getElementType() == 8) {
                                                Iterator reachit = allElements.iterator();
                                                while (reachit.hasNext()) {
                                                        try {
                                                                // Elements that are not BasinModel instances are
                                                                // skipped through the caught ClassCastException.
                                                                BasinModel bm = (BasinModel) reachit.next();
                                                                if (bm.getSedimentType().equals( this.getSedimentMethod() )){
                                                                        reaches.add(bm);
                                                                }
                                                        }
                                                        catch (ClassCastException ce) {
                                                        }
                                                }
                                        }
                                }
                        }
                }
                else if (selectionMode.equals(ReachSelectionMode.COMPUTATION_POINT)) {
                        if (computationPointName != null && computationPointName.length() > 0) {
                                BasinElement2 compPoint = basinModel.findElementByName(computationPointName);
                                // A missing or disabled computation point leaves the result null.
                                if (compPoint != null && compPoint.isEnabled()) {
                                        Collection compPoints = basinModel.getElementRegistry().getConnectedElements(computationPointName, true);
                                        Iterator it = compPoints.iterator();
                                        reaches = new ArrayList(15);
                                        if (getElementType() == 8) {
                                                // Connected elements are filtered by sediment method
                                                // as zone members are, but without first narrowing
                                                // them to reaches.
                                                Iterator reachit = it;
                                                while (reachit.hasNext()) {
                                                        try {
                                                                BasinModel bm = (BasinModel) reachit.next();
                                                                if (bm.getSedimentType().equals( this.getSedimentMethod() )){
                                                                        reaches.add(bm);
                                                                }
                                                        }
                                                        catch (ClassCastException ce) {
                                                        }
                                                }
                                        }
                                }
                        }
                }

                // The caller gets null, an empty list or the filtered elements, depending on the
                // mode and context above.
                return reaches;
        }


}
