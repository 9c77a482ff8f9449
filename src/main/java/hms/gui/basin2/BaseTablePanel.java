/*
 * Abstract Swing panel that shows one editable table of basin elements. A selector limits the rows
 * to an initial list, all elements, one zone or one computation point, and a second selector
 * chooses hydrologic or alphabetic order. Print, Apply and Close buttons sit at the bottom.
 * Subclasses supply the rows and apply the edits; this class builds the layout, queues table
 * refreshes when elements are added, removed or renamed, and keeps unapplied edits attached to
 * their element names when rows are rebuilt. Registered panels share a static list, so
 * applyAllChanges can apply pending edits across all of them. The table field is never assigned
 * here, so a subclass must set it and must call buildLayout, which creates the legend and
 * selectors, before the panel is dismissed or printed.
 */
package hms.gui.basin2;

import hms.Messages;
import hms.gui.BasinInfoPanel;
import hms.gui.Disposable;
import hms.gui.GraphOwner;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ResultsTable;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinZone;
import hms.model.basin.ZoneConfiguration;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.project.ElementType;
import hms.util.PrintManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Acts as the ActionListener for both combo boxes, telling them apart by action command, and as
 * the Printable that onPrint hands to PrintManager.
 */
public abstract class BaseTablePanel extends JPanel implements Disposable, ActionListener, Printable {

    protected Project project;

    /**
     * The constructor takes basinModel from basin.acquireModel(), and release() ends with
     * basin.release().
     */
    protected BasinModel3 basin;
    protected BasinModel2 basinModel;
    protected GraphOwner window;

    /**
     * These helpers are created in the constructor with this panel as both of their first two
     * arguments; release() detaches each one and sets its field to null.
     */
    private OwnerTask basinHandler;
    private DamOutletType elementHandler;
    private OwnerUpdateTask zoneHandler;
    /**
     * While true, refreshTable and refreshSelection return at once without touching the table.
     */
    protected boolean updatesSuspended = false;
    /**
     * Set to true by release() once the panel has given up its resources.
     */
    protected boolean disposed = false;

    /**
     * This is the same list object passed to the constructor, so removeFromInitialSelection
     * deletes entries from the caller's list; it is null when no names were given.
     */
    protected List<String> initialSelection;
    protected ReachSelectionMode selectionMode;
    /**
     * zoneName and computationPointName choose the preselected entry when selectionMode is ZONE or
     * COMPUTATION_POINT, and an empty name falls back to All. hasZones and hasComputationPoints
     * are recomputed by buildLayout and read by updateSelectorState.
     */
    protected String zoneName;
    protected boolean hasZones;
    protected String computationPointName;
    protected boolean hasComputationPoints;

    protected JComboBox<String> elementSelector;
    protected JComboBox<String> sortSelector;

    protected ResultsTable table;
    protected JButton printButton;
    protected JButton applyButton;
    protected JButton closeButton;
    protected BasinInfoPanel legend;

    /**
     * Print state shared by computePageCount, print, paintHeader and paintRows: the running
     * vertical position, each column's right boundary, the next row to print, the index of the
     * previous print call, the page count and the possibly shrunken print font.
     */
    protected double pageY;
    protected int[] columnX;
    protected int pageStartRow;
    protected int lastPrintedPage = -1;
    protected int pageCount;
    protected Font tableFont;
    protected TableContext dataHandler;
    private ModelWrapper separatorHandler;
    /**
     * Shared by all panels; the constructor does not add to it, so a panel only appears here after
     * register() and leaves again in release(). applyAllChanges walks this list.
     */
    protected static Vector<BaseTablePanel> instances = new Vector<BaseTablePanel>(15);

    /**
     * 1 means hydrologic order and 0 alphabetic, matching the two sort selector entries handled in
     * actionPerformed.
     */
    private int sortMode;

    public BaseTablePanel(Project project, BasinModel3 basin, List<String> reachCodes) {
        this.project = project;
        this.basin = basin;
        basinModel = this.basin.acquireModel();

        // Starts in hydrologic order, the same entry buildLayout preselects in the sort selector.
        this.sortMode = 1;

        // A non-empty list opens the panel on just those elements; null or an empty list shows
        // every element, and an empty list is not kept.
        if (reachCodes != null && reachCodes.size() > 0) {
            initialSelection = reachCodes;
            selectionMode = ReachSelectionMode.INITIAL_SELECTION;
        }
        else {
            initialSelection = null;
            selectionMode = ReachSelectionMode.ALL_ELEMENTS;
        }

        zoneName = "";
        hasZones = false;
        computationPointName = "";
        hasComputationPoints = false;

        basinHandler = new OwnerTask(this, this, this.basin);
        elementHandler = new DamOutletType(this, this, basinModel);
        zoneHandler = new OwnerUpdateTask(this, this, basinModel);

        dataHandler = new TableContext(this, this, DataStore.getSettings());
        separatorHandler = new ModelWrapper(this, this, DataStore.getSettings());
    }

    public void setWindow(GraphOwner wnd) {
        window = wnd;
    }

    public BasinModel3 getBasin() {
        return basin;
    }

    protected abstract boolean applyChanges(boolean confirm);

    public abstract int getElementType();

    protected abstract String getTitle();

    public ElementType getElementScope() {
        // Types 2, 3, 4, 6, 9 and 10 map to SUBBASIN, and 1, 7 and 8 map to REACH; any other
        // value, including 5, gives UNSPECIFIED. buildLayout compares this scope with the zone
        // configuration's element type to decide whether zone entries are offered.
        if (getElementType() == 6)
            return ElementType.SUBBASIN;
        else if (getElementType() == 9)
            return ElementType.SUBBASIN;
        else if (getElementType() == 10)
            return ElementType.SUBBASIN;
        else if (getElementType() == 2)
            return ElementType.SUBBASIN;
        else if (getElementType() == 3)
            return ElementType.SUBBASIN;
        else if (getElementType() == 4)
            return ElementType.SUBBASIN;
        else if (getElementType() == 7)
            return ElementType.REACH;
        else if (getElementType() == 8)
            return ElementType.REACH;
        else if (getElementType() == 1)
            return ElementType.REACH;

        return ElementType.UNSPECIFIED;
    }

    protected abstract Object[][] getRowData();

    protected abstract void setSelectedElement(String elementName);

    protected abstract void addElement(String elementName);
    protected abstract void removeElement(String elementName);

    protected abstract void onSortChanged(int newMode);

    protected void setSortMode(int mode) { sortMode = mode; }
    protected int getSortMode() { return sortMode; }

    /**
     * Removes only the first entry the shared collator treats as equal to the name, then updates
     * the selector's enabled state, because the list may now be empty.
     */
    private void removeFromInitialSelection(String elementName) {
        if (initialSelection != null) {
            Iterator itor = initialSelection.iterator();

            String coded;
            while (itor.hasNext()) {
                coded = (String)itor.next();
                if (DataUtil.getCollator().equals(coded, elementName)) {
                    itor.remove();
                    break;
                }
            }
        }

        updateSelectorState();
    }

    public abstract String getDescription();

    /**
     * Subclasses call this to make the panel reachable through applyAllChanges; release() undoes
     * it.
     */
    protected void register() {
        instances.add(this);
    }

    /**
     * Closes with a prompt, so the user can still apply unapplied edits.
     */
    @Override
    public void close() { dismiss(true); }

    protected BasinModel2 getBasinModel() {
        return basinModel;
    }

    /**
     * Closes without asking about edits, then closes the owning window. The window is copied first
     * because dismiss() clears the field; with no window set, local.close() throws a
     * NullPointerException that is caught, so only the panel closes.
     */
    protected void closeWindow() {
        // Store our local variable copy, and dispose of all our
        // resources....
        GraphOwner local = window;

        dismiss(false);

        // Now close anything that was possibly tied to me....
        try {
            local.close();

            local = null;
        }
        catch (NullPointerException ex) {
        }
    }

    /**
     * When prompt is true and edits are pending, offers to apply them; only a Yes answer applies,
     * and No or closing the dialog leaves them unapplied. It uses the table, legend and
     * basinModel, so buildLayout must have run and release() must not have.
     */
    public void dismiss(boolean prompt) {
        // Ends any open cell edit before the change check, so the check sees the table after the
        // editor has closed.
        table.stopEditing(true);

        if (((CachedTableModel)table.getModel()).hasChanges()) {
            // Changes were made... If we are allowed to, ask the user
            // if they wish to apply those changes....

            if (prompt) {
                int response = JOptionPane.showConfirmDialog(this,
                    Messages.getString("Global_ChangeWarning"), basinModel.name(),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                if (response == JOptionPane.YES_OPTION)
                    applyChanges(true);
            }
        }

        setVisible(false);
        release();
        window = null;
    }

    /**
     * Like closeWindow, except it goes through close(), so the user is asked about unapplied edits
     * before the window closes.
     */
    private void closeDialog() {
        // Store our local variable copy, and dispose of all our
        // resources....
        GraphOwner local = window;

        close();

        // Now close anything that was possibly tied to me....
        try {
            local.close();

            local = null;
        }
        catch (NullPointerException ex) {
        }
    }

    /**
     * Marks the panel disposed, disposes the legend, detaches each helper, leaves the shared
     * instance list and drops the project and model references. basin.release() runs last, after
     * basinModel has been cleared.
     */
    protected void release() {
        disposed = true;

        // The legend exists only once buildLayout has run.
        legend.dispose();
        legend = null;

        if (basinHandler != null) {
            basinHandler.unregister();
            basinHandler = null;
        }

        if (elementHandler != null) {
            elementHandler.detach();
            elementHandler = null;
        }

        if (zoneHandler != null) {
            zoneHandler.detach();
            zoneHandler = null;
        }

        if (dataHandler != null) {
            dataHandler.detach();
            dataHandler = null;
        }

        if (separatorHandler != null) {
            separatorHandler.detach();
            separatorHandler = null;
        }

        instances.remove(this);

        project = null;
        basinModel = null;
        basin.release();
    }

    /**
     * Calls applyChanges(true) on every registered panel, in registration order.
     */
    public static void applyAllChanges() {
        if (instances.size() > 0) {
            for (int i=0; i<instances.size(); i++)
                instances.get(i).applyChanges(true);
        }
    }

    /**
     * Queues a SolutionControl for this panel on the Swing event thread instead of running it now.
     */
    private void updateLater() {
        SwingUtilities.invokeLater(new SolutionControl(this, this));
    }

    /**
     * The selector is disabled only when there is no initial selection, no zone and no computation
     * point, since All is then its sole entry.
     */
    private void updateSelectorState() {
        if (initialSelection == null || initialSelection.size() < 1) {
            if (!hasComputationPoints && !hasZones)  {
                elementSelector.setEnabled(false);
                return;
            }
        }

        elementSelector.setEnabled(true);
    }

    /**
     * Builds a top bar with the element and sort selectors, puts contents in the middle, and adds
     * a bottom bar with the legend and buttons. checkPrint decides only whether the Print button
     * is added; the button is created and wired either way.
     */
    protected void buildLayout(JComponent contents, boolean checkPrint) {
        JLabel lblSelection;

        lblSelection = new JLabel(Messages.getString("Global_Selection_Show_L"));
        lblSelection.setHorizontalTextPosition(SwingConstants.RIGHT);
        lblSelection.setToolTipText(Messages.getString("Global_Selection_Show_TT"));

        elementSelector = new JComboBox<String>();
        lblSelection.setLabelFor(elementSelector);

        // Entries appear in this order: Initial (only when an initial selection exists), All, one
        // entry per zone, then one per computation point. Each zone or point entry is its label, a
        // space, then the name; actionPerformed strips that prefix off again.
        Vector<String> options = new Vector<String>();

        if (initialSelection != null && initialSelection.size() > 0)
            options.add(Messages.getString("Global_Selection_Show_Initial"));

        options.add(Messages.getString("Global_Selection_Show_All"));

        ZoneConfiguration config = basinModel.getZoneConfiguration();

        // Zone entries are offered only when the zone configuration covers the same element type
        // as this panel's scope; for example, a reach configuration adds nothing to a subbasin
        // table.
        if (config != null && config.getZones().size() > 0) {
            if (config.getElementType().equals(getElementScope())) {
                List<BasinZone> zones = config.getZones();
                String prefix = Messages.getString("Global_Selection_Show_Zone") + " ";

                for (int i=0; i<zones.size(); i++)
                    options.add(prefix + zones.get(i).getName());

                hasZones = true;
            }
            else
                hasZones = false;
        }
        else
            hasZones = false;

        // Computation points are listed under the names of their elements.
        List<BasinElement2> computationPoints = basinModel.getComputationPoints().stream().map(hms.model.basin.ComputationPoint::getElement).toList();

        if (computationPoints != null && computationPoints.size() > 0) {
            String prefix = Messages.getString("Global_Selection_Show_CompPoint") + " ";

            for (int i=0; i<computationPoints.size(); i++)
                options.add(prefix + computationPoints.get(i).getName());

            hasComputationPoints = true;
        }
        else
            hasComputationPoints = false;

        elementSelector.setModel(new DefaultComboBoxModel<String>(options));

        // Preselects the entry that matches the current mode; a zone or point mode with no stored
        // name falls back to All.
        if (selectionMode.equals(ReachSelectionMode.INITIAL_SELECTION))
            elementSelector.setSelectedItem(Messages.getString("Global_Selection_Show_Initial"));
        else if (selectionMode.equals(ReachSelectionMode.ALL_ELEMENTS))
            elementSelector.setSelectedItem(Messages.getString("Global_Selection_Show_All"));
        else if (selectionMode.equals(ReachSelectionMode.ZONE)) {
            if (zoneName != null && zoneName.length() > 0) {
                String selected = (Messages.getString("Global_Selection_Show_Zone") + " ").concat(zoneName);
                elementSelector.setSelectedItem(selected);
            }
            else
                elementSelector.setSelectedItem(Messages.getString("Global_Selection_Show_All"));
        }
        else if (selectionMode.equals(ReachSelectionMode.COMPUTATION_POINT)) {
            if (computationPointName != null && computationPointName.length() > 0) {
                String selected = (Messages.getString("Global_Selection_Show_CompPoint") + " ").concat(computationPointName);
                elementSelector.setSelectedItem(selected);
            }
            else
                elementSelector.setSelectedItem(Messages.getString("Global_Selection_Show_All"));
        }

        updateSelectorState();

        // The listener is attached only after the preselection, so setting the initial entry does
        // not run actionPerformed and the show methods.
        elementSelector.setActionCommand("element_selection");
        elementSelector.addActionListener(this);

        JPanel pnlSelection = new JPanel();

        pnlSelection.setLayout(new FlowLayout(FlowLayout.LEADING));
        pnlSelection.add(lblSelection);
        pnlSelection.add(elementSelector);

        lblSelection = new JLabel(Messages.getString("Global_Sort_Method_L"));
        lblSelection.setHorizontalTextPosition(SwingConstants.RIGHT);
        lblSelection.setToolTipText(Messages.getString("Global_Sort_Method_TT"));

        sortSelector = new JComboBox<String>();
        lblSelection.setLabelFor(sortSelector);

        options = new Vector<String>();
        options.add(Messages.getString("Global_Sort_Hydrologic"));
        options.add(Messages.getString("Global_Sort_Alphabetic"));

        sortSelector.setModel(new DefaultComboBoxModel<String>(options));
        // Hydrologic is preselected to match the sortMode of 1 set in the constructor, and the
        // listener is again added afterwards.
        sortSelector.setSelectedItem(Messages.getString("Global_Sort_Hydrologic"));

        sortSelector.setActionCommand("element_sorting");
        sortSelector.addActionListener(this);

        JPanel pnlSort = new JPanel();

        pnlSort.setLayout(new FlowLayout(FlowLayout.TRAILING));
        pnlSort.add(lblSelection);
        pnlSort.add(sortSelector);

        JPanel pnlTop = new JPanel();

        pnlTop.setLayout(new BorderLayout());
        pnlTop.add(pnlSelection, BorderLayout.WEST);
        pnlTop.add(pnlSort, BorderLayout.EAST);

        printButton = new JButton(Messages.getString("Global_Print"));
        printButton.setToolTipText(Messages.getString("Global_Print_TT"));
        // Print is disabled when PrintManager reports printing as unavailable; Apply is disabled
        // when the basin model does not permit saving.
        if (!PrintManager.isEnabled())
            printButton.setEnabled(false);
        printButton.addActionListener(new PrintAction(this));

        applyButton = new JButton(Messages.getString("Global_Apply"));
        applyButton.setToolTipText(Messages.getString("Global_Apply_TT"));
        if (!basinModel.savePermitted())
            applyButton.setEnabled(false);
        applyButton.addActionListener(new ApplyAction(this));

        closeButton = new JButton(Messages.getString("Global_Close"));
        closeButton.setToolTipText(Messages.getString("Global_Close_TT"));
        closeButton.addActionListener(new CloseAction(this));

        legend = new BasinInfoPanel(basin);

        JPanel pnlButtons = new JPanel();
        pnlButtons.setLayout(new FlowLayout(FlowLayout.TRAILING));

        if (checkPrint)
            pnlButtons.add(printButton);

        pnlButtons.add(applyButton);
        pnlButtons.add(closeButton);

        JPanel pnlBottom = new JPanel();

        pnlBottom.setLayout(new BorderLayout());
        pnlBottom.add(legend, BorderLayout.WEST);
        pnlBottom.add(pnlButtons, BorderLayout.EAST);

        setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));

        add(pnlTop);
        add(contents);
        add(pnlBottom);

        pnlTop.setBorder(BorderFactory.createEmptyBorder(10, 6, 10, 4));

        Border border = BorderFactory.createEmptyBorder(0, 10, 0, 10);

        // Wraps the contents' existing border in 10 pixels of empty space on the left and right
        // instead of replacing it.
        contents.setBorder(BorderFactory.createCompoundBorder(border, contents.getBorder()));

        pnlBottom.setBorder(BorderFactory.createEmptyBorder(10, 6, 10, 4));
    }

    public JButton getApplyButton() {
        return applyButton;
    }

    /**
     * Both paths write row r of getRowData into model row r for every model row and column, so
     * getRowData must return at least as many rows and columns as the model holds.
     */
    protected void refreshTable(boolean fromElementChange) {
        if (updatesSuspended)
            return;

        // After a re-sort or element change, rows may come in a new order. Column 0 takes the new
        // names, and every other cell is looked up by name in the old current and cached data, so
        // unapplied edits move with their element: edits on row 5 for an element that now sorts to
        // row 2 land on row 2.
        if (fromElementChange) {
            // Need to preserve cached data model values
            CachedTableModel model = (CachedTableModel)table.getModel();

            Object[][] cachedData = model.getCachedData();
            Object[][] currentData = model.getValues();

            Object[][] updatedData = getRowData();

            int ro = model.getRowCount();
            int co = model.getColumnCount();

            for (int r=0; r<ro; r++) {
                for (int c=0; c<co; c++) {
                    if (c == 0) {
                        model.setCachedValueAt(updatedData[r][0], r, 0);
                        model.setValueAt(updatedData[r][0], r, 0);
                    }
                    else {
                        // When no old row has that name, findRow returns null, indexing it throws
                        // a NullPointerException, and the cell keeps the value it already had.
                        try {
                            model.setValueAt(findRow(currentData, (String)updatedData[r][0])[c], r, c);
                        } catch (NullPointerException e) {}
                        try {
                            model.setCachedValueAt(findRow(cachedData, (String)updatedData[r][0])[c], r, c);
                        } catch (NullPointerException e) {}
                    }
                }
            }

            table.repaint();
        }
        else {
            // A full reload: every cached and current value is replaced with fresh data, so any
            // unapplied edits are overwritten.
            Object[][] updatedData = getRowData();
            CachedTableModel model = (CachedTableModel)table.getModel();
            int ro = model.getRowCount();
            int co = model.getColumnCount();

            for (int r=0; r<ro; r++) {
                for (int c=0; c<co; c++) {
                    model.setCachedValueAt(updatedData[r][c], r, c);
                    model.setValueAt(updatedData[r][c], r, c);
                }
            }

            table.repaint();
        }
    }

    /**
     * Returns the first row whose first column the shared collator treats as equal to elementName,
     * or null when nothing matches or the set is empty; every first column is cast to String.
     */
    public static Object[] findRow(Object[][] set, String elementName) {
        Object[] result = null;

        for (int i=0; i<set.length; i++) {
            if (DataUtil.getCollator().equals((String)set[i][0], elementName)) {
                result = set[i];
                break;
            }
        }

        return result;
    }

    /**
     * Applies with confirm set to true, the same call applyAllChanges makes.
     */
    protected void onApply(ActionEvent event) {
        applyChanges(true);
    }

    protected void onPrint(ActionEvent event) {
        // The print manager drives the print job and calls back into
        // print() for each page.
        PrintManager.print(this, true);
    }

    /**
     * Goes through closeDialog, so unapplied edits trigger a prompt before the window closes.
     */
    protected void onClose(ActionEvent event) {
        closeDialog();
    }

    protected void onElementSelected(BasinElement2 elem) {
        // Ignore changes while only the initial selection is shown
        if (selectionMode.equals(ReachSelectionMode.INITIAL_SELECTION))
            return;

        // Rows are added only when the element's kind matches the table: subbasins for types 2, 3,
        // 4, 5, 6, 9 and 10, and reaches for 1, 7 and 8. The table refresh is then queued to run
        // later.
        if (elem.getElementType().equals(ElementType.SUBBASIN)) {
            if (getElementType() == 2
                || getElementType() == 3
                || getElementType() == 4
                || getElementType() == 9
                || getElementType() == 10
                || getElementType() == 5
                || getElementType() == 6) {
                addElement(elem.getName());
                refreshSelection(false, null, elem.getName());
            }
        }
        else if (elem.getElementType().equals(ElementType.REACH)) {
            if (getElementType() == 1
                || getElementType() == 7
                || getElementType() == 8) {
                addElement(elem.getName());
                refreshSelection(false, null, elem.getName());
            }
        }
    }

    /**
     * The refresh is queued with invokeLater before removeElement and removeFromInitialSelection
     * run, so it executes after both have finished and sees the element already gone.
     */
    protected void onElementRemoved(BasinElement2 elem) {
        if (elem.getElementType().equals(ElementType.SUBBASIN)) {
            if (getElementType() == 2
                || getElementType() == 3
                || getElementType() == 4
                || getElementType() == 9
                || getElementType() == 10
                || getElementType() == 5
                || getElementType() == 6) {
                refreshSelection(false, null, null);
                removeElement(elem.getName());
                removeFromInitialSelection(elem.getName());
            }
        }
        else if (elem.getElementType().equals(ElementType.REACH)) {
            if (getElementType() == 1
                || getElementType() == 7
                || getElementType() == 8) {
                refreshSelection(false, null, null);
                removeElement(elem.getName());
                removeFromInitialSelection(elem.getName());
            }
        }
    }

    /**
     * The element is looked up under its new name, so the model must already carry the rename;
     * otherwise elem is null and getElementType throws.
     */
    protected void onElementRenamed(String oldName, String newName) {
        BasinElement2 elem = basinModel.getElement(newName);

        if (elem.getElementType().equals(ElementType.SUBBASIN)) {
            if (getElementType() == 2
                || getElementType() == 3
                || getElementType() == 4
                || getElementType() == 9
                || getElementType() == 10
                || getElementType() == 5
                || getElementType() == 6)
                refreshSelection(true, oldName, newName);
        }
        else if (elem.getElementType().equals(ElementType.REACH)) {
            if (getElementType() == 1
                || getElementType() == 7
                || getElementType() == 8)
                refreshSelection(true, oldName, newName);
        }
    }

    protected abstract void showAll();

    protected abstract void showInitial();

    protected abstract void showZone(String zoneName);

    protected abstract void showComputationPoint(String pointName);

    protected void onRefresh() {}

    /**
     * Queues a TableRefresher on the Swing event thread, passing newName before oldName; nothing
     * is queued while updates are suspended.
     */
    protected void refreshSelection(boolean refresh, String oldName, String newName) {
        if (updatesSuspended)
            return;

        SwingUtilities.invokeLater(new TableRefresher(this, refresh, newName, oldName));
    }

    /**
     * Exact matches for All and Initial are tested before the prefix checks. For a zone entry, the
     * label plus one space is stripped: if the zone label were Zone, the entry Zone North would
     * call showZone with North.
     */
    public void actionPerformed(ActionEvent event) {
        String action = event.getActionCommand();

        if (action.compareTo("element_selection") == 0) {
            String selected = (String)((JComboBox)event.getSource()).getSelectedItem();

            if (selected.compareTo(Messages.getString("Global_Selection_Show_All")) == 0)
                showAll();
            else if (selected.compareTo(Messages.getString("Global_Selection_Show_Initial")) == 0)
                showInitial();
            else if (selected.startsWith(Messages.getString("Global_Selection_Show_Zone"))) {
                String id = selected.substring((Messages.getString("Global_Selection_Show_Zone") + " ").length());

                showZone(id);
            }
            else if (selected.startsWith(Messages.getString("Global_Selection_Show_CompPoint"))) {
                String id = selected.substring((Messages.getString("Global_Selection_Show_CompPoint") + " ").length());

                showComputationPoint(id);
            }
        }
        else if (action.compareTo("element_sorting") == 0) {
            // Each sort change stores the mode and rebuilds with fromElementChange set to true, so
            // unapplied edits follow their elements into the new order.
            String method = (String)((JComboBox)event.getSource()).getSelectedItem();

            if (method.compareTo(Messages.getString("Global_Sort_Alphabetic")) == 0) {
                setSortMode(0);
                refreshTable(true);
            }
            else if (method.compareTo(Messages.getString("Global_Sort_Hydrologic")) == 0) {
                setSortMode(1);
                refreshTable(true);
            }
        }
    }

    /**
     * Called by the print job for successive page indexes. Page zero recomputes the print font and
     * page count, and any index at or past pageCount ends the job. Color, font and origin are
     * restored before returning, and the table gets its own font back.
     */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        if (pageIndex == 0) {
            // Recalculate the pages at the start of every print job
            computePageCount(pageFormat);
        }

        if (pageIndex > pageCount - 1)
            return Printable.NO_SUCH_PAGE;

        Graphics2D g2d = (Graphics2D)graphics;

        Color oldColor = g2d.getColor();
        Font oldFont = g2d.getFont();

        Font oldTableFont = table.getFont();

        double minX = pageFormat.getImageableX();
        double minY = pageFormat.getImageableY();

        g2d.translate(minX, minY);
        g2d.setColor(Color.BLACK);
        table.setFont(tableFont);

        pageY = 0;

        // computePageCount leaves pageStartRow at the row count, which is why page zero resets it;
        // later pages carry on from wherever paintRows stopped.
        if (lastPrintedPage == pageIndex) {
            // The page is only painted on a repeated request for the
            // same index; the first page always starts at row zero.
            if (pageIndex == 0)
                pageStartRow = 0;

            // The column header is repeated at the top of each page
            int headerSize = paintHeader(graphics, pageFormat);
            pageY += headerSize;

            paintRows(graphics, pageFormat);
        }

        lastPrintedPage = pageIndex;

        g2d.translate(-minX, -minY);

        g2d.setColor(oldColor);
        g2d.setFont(oldFont);

        table.setFont(oldTableFont);

        return Printable.PAGE_EXISTS;
    }

    /**
     * Paints rows from pageStartRow onward in a font one point smaller than the current one,
     * advancing pageStartRow past each row so the next page resumes there. It reads columnX, so
     * paintHeader must run first for the same page.
     */
    private void paintRows(Graphics graphics, PageFormat pageFormat) {
        Graphics2D g2d = (Graphics2D)graphics;

        // Each printed row is two pixels taller than on screen; text sits 4 to the right of the
        // column's left line and 6 above the row's bottom.
        int rowHeight = table.getRowHeight() + 2;
        int pageWidth = (int)pageFormat.getImageableWidth();

        Font old = graphics.getFont();
        int oldSize = old.getSize();

        graphics.setFont(new Font(old.getName(), old.getStyle(), oldSize - 1));

        // Paint the table rows..

        TableModel model = table.getModel();

        int tableRows = table.getRowCount();
        int tableCols = table.getColumnCount();

        int rx, y = (int)pageY;

        // r and pageStartRow advance together, so getValueAt(pageStartRow, c) reads row r.
        for (int r=pageStartRow; r<tableRows; r++) {
            rx = 0;

            for (int c=0; c<tableCols; c++) {
                // Left hand column boundary....
                g2d.drawLine(rx, y, rx, y + rowHeight);
                // Paint the text into the correct place in that box...
                g2d.drawString(model.getValueAt(pageStartRow, c).toString(), rx + 4, y + rowHeight - 6);
                // Now adjust for the right-hand boundary for this column...
                rx = columnX[c];
            }

            // Right-most column boundary...
            g2d.drawLine(pageWidth, y, pageWidth, y + rowHeight);
            // Now move to the next row, and bottom of this row...
            y += rowHeight;
            g2d.drawLine(0, y, pageWidth, y);

            pageStartRow++;

            // Stop once another row would leave too little room on
            // the page....
            if (y + (rowHeight * 3) > pageFormat.getImageableHeight()) {
                // The three-row margin matches the one in computePageCount, so each page prints as
                // many rows as were counted for it.
                break;
            }
        }

        if  (pageCount > 1) {
            // We are drawing more than one page. Let's insert the
            // current page number at the bottom of the page on this
            // printed version....

            graphics.setFont(old);

            // The page number is centered horizontally using the text width measured in the normal
            // font.
            Rectangle2D bounds = old.getStringBounds("Page " + lastPrintedPage, g2d.getFontRenderContext());
            int xLocation = (int)(pageFormat.getImageableWidth() - bounds.getWidth()) / 2;

            // The number goes 1.5 rows below the last row, but moves to 36 units above the page
            // bottom when that spot is more than 72 above it: on a 648 high page, with a last row
            // ending at 300 and rows of 18, 327 becomes 612.
            int nextY = y + (int)(rowHeight * 1.5);

            if (nextY < (pageFormat.getImageableHeight() - 72))
                nextY = (int)pageFormat.getImageableHeight() - 36;

            g2d.drawString("Page " + (lastPrintedPage + 1), xLocation, nextY);
        }
    }

    /**
     * Draws the centered title, a box around the column headers and each header's lines, and fills
     * columnX for paintRows. Returns the height used, which is where the first row starts.
     */
    private int paintHeader(Graphics graphics, PageFormat pageFormat) {
        Graphics2D g2d = (Graphics2D)graphics;

        double pageWidth = pageFormat.getImageableWidth();

        // Compute the X locations of the column boundaries, spreading
        // the spare width evenly across the columns....
        int columnCount = table.getColumnCount();
        columnX = new int[columnCount];

        int x = 0;
        int gap = 4;
        // Spare page width is shared equally. With a 500 wide page, 4 columns, a gap of 4 and a
        // 380 wide table, space is (500 - 16 - 380) / 4 = 26, and columns of 100, 80, 100 and 100
        // end at 126, 236, 366 and 496.
        int space = ((int)pageWidth - (gap * columnCount) - table.getWidth()) / columnCount;
        int adjacent = 0;

        for (int c=0; c<columnCount; c++) {
            x = table.getColumnModel().getColumn(c).getWidth();
            x += space;
            columnX[c] = adjacent + x;
            adjacent += x + gap;
        }

        int tableHeaderHeight = table.getTableHeader().getHeight();
        Font tableHeaderLabel = table.getTableHeader().getFont();

        FontMetrics fm = table.getTableHeader().getFontMetrics(tableHeaderLabel);
        int vpos = fm.getHeight();

        String titleText = getTitle();

        // Adjust initial start position for the top of the header
        // text...
        int start = vpos + fm.getDescent() + 4;
        // The title is centered, or starts at the left edge when it is wider than the page.
        int sx = (int)pageWidth - fm.stringWidth(titleText);
        if (sx < 1)
            sx = 0;
        else
            sx = sx / 2;
        g2d.drawString(titleText, sx, vpos);
        g2d.drawRect(0, start, (int)pageWidth, tableHeaderHeight + 4);

        int lineSpace = vpos;
        String currentCell, thisLine;
        int tries, y = start;
        x = 0 + gap;
        Vector<String> lines = new Vector<String>();

        TableColumnModel columnModel = table.getColumnModel();

        for (int c=0; c<columnModel.getColumnCount(); c++) {
            y = start + lineSpace + 2;

            // header text is possibly multi-line
            currentCell = columnModel.getColumn(c).getHeaderValue().toString();

            // readLine splits the header text at line breaks, and each line is drawn lineSpace
            // below the previous one.
            BufferedReader reader = new BufferedReader(new StringReader(currentCell));
            lines.clear();

            try {
                while ((thisLine = reader.readLine()) != null)
                    lines.addElement(thisLine);
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }

            for (tries = 0; tries < lines.size(); tries++) {
                g2d.drawString(lines.get(tries), x, y);
                y += lineSpace;
            }

            x = columnX[c] + gap;
        }

        // Separators go only between columns; the box drawn above supplies the outer edges.
        for (int c=0; c<columnCount-1; c++)
            g2d.drawLine(columnX[c], start, columnX[c], start + tableHeaderHeight + 4);

        return start + tableHeaderHeight + 4;
    }

    /**
     * Lowers the table font one point at a time while the table is wider than the page, stopping
     * when the size reaches 3, so a font above 3 points goes no smaller than 4. The original font
     * is put back on the table, and the shrunken one is kept in the field for print().
     */
    protected int computePageCount(PageFormat pageFormat) {
        // Shrink the table font until the table fits the page width
        // or the font gets too small....

        int tableWidth = table.getWidth();
        // This local shadows the tableFont field; only the final assignment writes the field.
        Font tableFont = table.getFont();

        String fontName = tableFont.getName();
        int fontStyle = tableFont.getStyle();
        int fontSize = tableFont.getSize();
        Font newFont = new Font(fontName, fontStyle, fontSize);

        while (tableWidth > pageFormat.getImageableWidth()) {
            fontSize--;
            if (fontSize == 3)
                break;
            newFont = new Font(fontName, fontStyle, fontSize);
            table.setFont(newFont);
            table.doLayout();
            tableWidth = table.getWidth();
        }

        Font tableHeaderFont = table.getTableHeader().getFont();
        FontMetrics fm = table.getTableHeader().getFontMetrics(tableHeaderFont);

        // Adjust initial start position for the top of the header text...
        int contentLimit = fm.getHeight() + fm.getDescent() + 4;

        int oneRow = table.getTableHeader().getHeight() + 4;
        int rowHeight = table.getRowHeight() + 2;

        pageY = contentLimit;

        // Each page holds the header height plus 4, then rows while three row heights still fit
        // below. On a 648 high page with contentLimit 20, a header of 20 and rows of 18, rows
        // start at 44 and 31 fit, so 70 rows need 3 pages; an empty table gives 0 pages.
        pageCount = 0;
        pageStartRow = 0;

        // Now, count how many rows we can stuff into one page...
        while (pageStartRow < table.getRowCount()) {
            // Each page starts with the column header....
            pageY += oneRow;

            while (pageStartRow < table.getRowCount() && pageY + (rowHeight * 3) < pageFormat.getImageableHeight()) {
                pageY += rowHeight;
                pageStartRow++;
            }

            pageCount++;
            pageY = contentLimit;
        }

        table.setFont(tableFont);
        this.tableFont = newFont;

        return pageCount;
    }
}
