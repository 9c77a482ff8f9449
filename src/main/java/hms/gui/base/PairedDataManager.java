/*
 * Lists the paired-data tables of one chosen type in a window and lets the user create, copy,
 * rename, delete or describe the selected table. The type combo box sets tableType and rebuilds
 * the list from the shared data set. List selection enables the four per-table buttons, whose
 * listener classes call back into the protected methods here. Those methods find the selected
 * PairedData by a collator name match and then open a separate dialog or queue a delete task. The
 * data and engine listeners are created before buildUi and detached in releaseListeners, which
 * also drops dataSet so later list refreshes do nothing.
 */
package hms.gui.base;

import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.util.EventBus;
import hms.task.DeleteTask;
import hms.gui.CopyComponentDialog;
import hms.gui.ItemDescriptionDialog;
import hms.gui.ItemPropertiesDialog;
import hms.gui.PairedDataDialog;
import hms.gui.actions2.MainFrame;
import hms.model.data.DataUtil;
import hms.model.data.DataStore;
import hms.model.data.PairedData;
import hms.model.data.PairedDataComparator;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataType;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PairedDataManager extends ManagedWindow implements ActionListener, ListSelectionListener {

    /**
     * Source of every table shown; set to null once listeners are released, and refreshList checks
     * for that before rebuilding.
     */
    private PairedDataContainer2 dataSet;
    /**
     * Type of the tables currently listed; actionPerformed keeps it in step with the combo box,
     * and every lookup, new-table preset and delete task uses it.
     */
    private PairedDataType tableType;
    /**
     * Holds only table names, so each action has to look the PairedData up again by name in
     * dataSet.
     */
    JList<String> tableList;
    private JComboBox<String> typeCombo;
    private JButton copyButton;
    private JButton renameButton;
    private JButton deleteButton;
    private JButton descriptionButton;
    /**
     * Both listeners receive this window twice plus their source; they stay attached until
     * releaseListeners detaches them.
     */
    private DataChangeListener dataListener;
    private EngineChangeListener engineListener;

    /**
     * Opens with storage-outflow tables, matching the combo box's initial choice in buildUi, and
     * sets the window 175 pixels right and 150 down from the parent's corner, so a parent at (100,
     * 50) puts it at (275, 200).
     */
    public PairedDataManager(Frame r, PairedDataContainer2 ds) {
        super(r);
        dataSet = ds;
        tableType = PairedDataType.STORAGE_OUTFLOW_TABLE;
        dataListener = new DataChangeListener(this, this, dataSet);
        engineListener = new EngineChangeListener(this, this,  Hms.hmsEngine());
        setTitle(Messages.getText("PDMD_Title"));
        setLocationRelativeTo(getParent());
        Point p = getParent().getLocation();
        setLocation(new Point(p.x + 175, p.y + 150));
        buildUi();
    }

    /**
     * Same setup and placement as the Frame constructor, but with a dialog as owner.
     */
    public PairedDataManager(Dialog r, PairedDataContainer2 ds) {
        super(r);
        dataSet = ds;
        tableType = PairedDataType.STORAGE_OUTFLOW_TABLE;
        dataListener = new DataChangeListener(this, this, dataSet);
        engineListener = new EngineChangeListener(this, this,  Hms.hmsEngine());
        setTitle(Messages.getText("PDMD_Title"));
        setLocationRelativeTo(getParent());
        Point p = getParent().getLocation();
        setLocation(new Point(p.x + 175, p.y + 150));
        buildUi();
    }

    /**
     * Without an owner, the window is placed relative to the main frame when one exists, and
     * otherwise centred on the screen.
     */
    public PairedDataManager(PairedDataContainer2 ds) {
        dataSet = ds;
        tableType = PairedDataType.STORAGE_OUTFLOW_TABLE;
        dataListener = new DataChangeListener(this, this, dataSet);
        engineListener = new EngineChangeListener(this, this,  Hms.hmsEngine());
        setTitle(Messages.getText("PDMD_Title"));
        MainFrame mainFrame = Hms.hmsFrame();
        if (mainFrame == null) {
            setLocationRelativeTo(null);
            Point p = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
            // Centres by offsetting half the window's current size from the screen centre: a
            // centre of (960, 540) with a 400 by 300 size gives (760, 390).
            setLocation(new Point(p.x - getSize().width / 2, p.y - getSize().height / 2));
        } else {
            setLocationRelativeTo(mainFrame);
            Point p = Hms.hmsFrame().getLocation();
            setLocation(new Point(p.x + 175, p.y + 150));
        }
        buildUi();
    }

    @Override
    public void releaseDialogs() {
        // Tells the application's dialog manager that this paired-data manager has closed.
        Hms.hmsDialogManager().pairedDataManagerClosed();
    }

    @Override
    public void releaseListeners() {
        // Cleared first, so refreshList stops touching the data set even if a detach below throws.
        dataSet = null;
        // A listener that is already null, for example when release runs a second time, throws
        // NullPointerException here; it is swallowed so the second listener still gets detached.
        try {
            dataListener.detach();
            dataListener = null;
        } catch (NullPointerException e) {
        }
        try {
            engineListener.detach();
            engineListener = null;
        } catch (NullPointerException e) {
        }
    }

    /**
     * Builds the type chooser above a titled panel that holds the scrolling name list and a column
     * of action buttons.
     */
    protected void buildUi() {
        JPanel tableTypePanel = new JPanel();
        tableTypePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        JLabel label = new JLabel(Messages.getText("PDMD_PairedType"));
        label.setToolTipText(Messages.getText("PDMD_PairedType_TT"));
        // The order of these labels is the combo order; actionPerformed maps each label back to a
        // type by its text, so a label added here needs a matching branch there.
        Vector<String> v = new Vector<>();
        v.add(Messages.getText("PDMD_StorOut"));
        v.add(Messages.getText("PDMD_ElevStor"));
        v.add(Messages.getText("PDMD_ElevArea"));
        v.add(Messages.getText("PDMD_ElevOut"));
        v.add(Messages.getText("PDMD_UnitHydro"));
        v.add(Messages.getText("PDMD_Sgraph"));
        v.add(Messages.getText("PDMD_CrossSect"));
        v.add(Messages.getText("PDMD_InflowLag"));
        v.add(Messages.getText("PDMD_OutflowK"));
        v.add(Messages.getText("PDMD_InfDiv"));
        v.add(Messages.getText("PDMD_ElevWidth"));
        v.add(Messages.getText("PDMD_ElevPerimeter"));
        v.add(Messages.getText("PDMD_DiamPercent"));
        v.add(Messages.getText("PDMD_AreaReduce"));
        v.add(Messages.getText("PDMD_DurPrecip"));
        v.add(Messages.getText("PDMD_AtiMelt"));
        v.add(Messages.getText("PDMD_AtiCold"));
        v.add(Messages.getText("PDMD_PercentPattern"));
        v.add(Messages.getText("PDMD_ParameterPattern"));
        v.add(Messages.getText("PDMD_StoragePattern"));
        v.add(Messages.getText("PDMD_ElevationPattern"));
        v.add(Messages.getText("PDMD_DailyElevationPattern"));
        v.add(Messages.getText("PDMD_Probability"));
        v.add(Messages.getText("PDMD_ParameterValue"));
        typeCombo = new JComboBox<>(new DefaultComboBoxModel(v));
        // Selected before the action listener is added, because actionPerformed uses tableList,
        // which is not created until further down.
        typeCombo.setSelectedItem(Messages.getText("PDMD_StorOut"));
        typeCombo.addActionListener(this);
        label.setLabelFor(typeCombo);
        tableTypePanel.add(label);
        tableTypePanel.add(typeCombo);
        DefaultListModel model = buildListModel();
        tableList = new JList<>(model);
        // Single selection keeps every action aimed at exactly one table name.
        tableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableList.setVisibleRowCount(12);
        tableList.addListSelectionListener(this);
        JScrollPane listPane = new JScrollPane(tableList);
        listPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        listPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        JPanel buttonPanel = new JPanel();
        JButton newButton = new JButton(Messages.getText("PDMD_New"));
        newButton.setToolTipText(Messages.getText("PDMD_New_TT"));
        newButton.addActionListener(new NewButtonListener3(this));
        // When project files can't be saved, creating tables is blocked from the start.
        if (!ErrorProcessor.canProjectFilesBeSaved())
            newButton.setEnabled(false);
        copyButton = new JButton(Messages.getText("PDMD_Copy"));
        copyButton.setToolTipText(Messages.getText("PDMD_Copy_TT"));
        // The per-table buttons start disabled because the list starts with nothing selected;
        // valueChanged turns them on.
        copyButton.setEnabled(false);
        copyButton.addActionListener(new CopyButtonListener3(this));
        renameButton = new JButton(Messages.getText("PDMD_Rename"));
        renameButton.setToolTipText(Messages.getText("PDMD_Rename_TT"));
        renameButton.setEnabled(false);
        renameButton.addActionListener(new RenameButtonListener3(this));
        deleteButton = new JButton(Messages.getText("PDMD_Delete"));
        deleteButton.setToolTipText(Messages.getText("PDMD_Delete_TT"));
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new DeleteButtonListener4(this));
        descriptionButton = new JButton(Messages.getText("PDMD_Description"));
        descriptionButton.setToolTipText(Messages.getText("PDMD_Description_TT"));
        descriptionButton.setEnabled(false);
        descriptionButton.addActionListener(new DescriptionButtonListener2(this));
        // Columns 0 and 2 hold 8-pixel struts spanning seven rows as side margins, while column 1
        // stacks the five buttons on rows 0 to 8 with 4-pixel struts on the odd rows between them;
        // HORIZONTAL fill gives the buttons a common width.
        buttonPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.ipadx = 8;

        c.gridheight = 7;
        buttonPanel.add(Box.createHorizontalStrut(8), c);
        c.gridheight = 1;

        c.gridx = 1;
        buttonPanel.add(newButton, c);
        c.gridy = 1;
        buttonPanel.add(Box.createVerticalStrut(4), c);
        c.gridy = 2;
        buttonPanel.add(copyButton, c);
        c.gridy = 3;
        buttonPanel.add(Box.createVerticalStrut(4), c);
        c.gridy = 4;
        buttonPanel.add(renameButton, c);
        c.gridy = 5;
        buttonPanel.add(Box.createVerticalStrut(4), c);
        c.gridy = 6;
        buttonPanel.add(deleteButton, c);
        c.gridy = 7;
        buttonPanel.add(Box.createVerticalStrut(4), c);
        c.gridy = 8;
        buttonPanel.add(descriptionButton, c);

        c.gridheight = 7;
        c.gridx = 2;
        c.gridy = 0;
        buttonPanel.add(Box.createHorizontalStrut(8), c);

        JPanel currentPanel = new JPanel();
        currentPanel.setBorder(BorderFactory.createTitledBorder(Messages.getText("PDMD_Current")));
        currentPanel.setLayout(new GridBagLayout());

        GridBagConstraints cc = new GridBagConstraints();
        cc.gridx = 0;
        cc.gridy = 0;
        cc.gridwidth = 2;
        cc.gridheight = 2;
        // The list pane takes all extra space when the window is resized, while the button panel
        // keeps its preferred size and stays at the top.
        cc.weightx = 2;
        cc.weighty = 2;
        cc.insets = new Insets(4, 4, 4, 0);
        cc.anchor = GridBagConstraints.NORTH;
        cc.fill = GridBagConstraints.BOTH;
        currentPanel.add(listPane, cc);

        GridBagConstraints cc2 = new GridBagConstraints();
        cc2.gridx = 2;
        cc2.gridy = 0;
        cc2.gridwidth = 1;
        cc2.gridheight = 1;
        cc2.weightx = 0;
        cc2.weighty = 0;
        cc2.insets = new Insets(4, 0, 0, 0);
        cc2.anchor = GridBagConstraints.NORTH;
        cc2.fill = GridBagConstraints.NONE;
        currentPanel.add(buttonPanel, cc2);

        JPanel superPanel = new JPanel();
        superPanel.setLayout(new BoxLayout(superPanel, BoxLayout.Y_AXIS));
        superPanel.add(tableTypePanel);
        superPanel.add(currentPanel);
        superPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(superPanel);
    }

    /**
     * The dialog is reinitialized and then preset to the type the manager currently shows.
     */
    protected void openNewTableDialog() {
        PairedDataDialog Dialog = new PairedDataDialog(this);
        Dialog.reinitialize();
        Dialog.selectTable(tableType);
    }

    protected void copyTable() {
        // The dialog manager is marked inactive before the lookup, even when no table ends up
        // matching.
        Hms.hmsDialogManager().setActive(false);
        String currentItem = tableList.getSelectedValue();
        PairedData data = null;
        // Linear search for the selected name among the tables of the current type, compared with
        // the application's collator rather than String.equals.
        Iterator i = dataSet.getDataOfType(tableType).iterator();
        while (i.hasNext()) {
            data = (PairedData) i.next();
            if (DataUtil.getCollator().equals(data.getPatternName(), currentItem))
                break;
            // Reset on each pass, so a search that ends without a break leaves data null and no
            // dialog opens.
            data = null;
        }
        if (data != null)
            (new CopyComponentDialog(this, data)).buildUi();
    }

    /**
     * Renaming goes through the item properties dialog, which opens only when the selected name is
     * found among tables of the current type.
     */
    protected void renameTable() {
        String currentItem = tableList.getSelectedValue();
        PairedData data = null;
        Iterator i = dataSet.getDataOfType(tableType).iterator();
        while (i.hasNext()) {
            data = (PairedData) i.next();
            if (DataUtil.getCollator().equals(data.getPatternName(), currentItem))
                break;
            // Same reset as in copyTable: no match leaves data null.
            data = null;
        }
        if (data != null)
            new ItemPropertiesDialog(this, data).scheduleInit();
    }

    /**
     * The found PairedData only confirms that the name exists; the delete task itself is built
     * from the parameter type and the name.
     */
    protected void deleteTable() {
        String currentItem = tableList.getSelectedValue();
        PairedData data = null;
        Iterator i = dataSet.getDataOfType(tableType).iterator();
        while (i.hasNext()) {
            data = (PairedData) i.next();
            if (DataUtil.getCollator().equals(data.getPatternName(), currentItem))
                break;
            data = null;
        }
        if (data != null) {
            // With confirmation enabled, the table is deleted only after OK; the message gets the
            // table name as its {0} argument, and the project name is the dialog title.
            if (DataStore.getSettings().isDeleteConfirmationEnabled()) {
                String message = Messages.getText("PE1_DeleteMessage_PairedData");
                message = MessageFormat.format(message, new Object[]{currentItem});
                if (JOptionPane.showConfirmDialog(this, message, DataStore.getProject().name(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
                    // Deletion runs as a task on the event bus rather than here; this method does
                    // not change the list itself.
                    EventBus.submitSerial(new DeleteTask(PairedDataType.toParameterType(tableType), currentItem));
                }
            } else {
                EventBus.submitSerial(new DeleteTask(PairedDataType.toParameterType(tableType), currentItem));
            }
        }
    }

    /**
     * Opens the description dialog for the selected table.
     */
    protected void editDescription() {
        String currentItem = tableList.getSelectedValue();
        PairedData data = null;
        Iterator i = dataSet.getDataOfType(tableType).iterator();
        while (i.hasNext()) {
            data = (PairedData) i.next();
            if (DataUtil.getCollator().equals(data.getPatternName(), currentItem))
                break;
            data = null;
        }
        if (data != null) {
            Object managedWindow = null;
            // A NullPointerException while creating or showing the dialog is caught, so nothing
            // opens and no error reaches the user.
            try {
                (new ItemDescriptionDialog(this, data)).showLater();
            } catch (NullPointerException npe) {
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The chosen label is compared with each localized label in turn; the first exact match
        // sets tableType, and a label matching none keeps the previous type.
        String selection = (String) typeCombo.getSelectedItem();
        if (selection.compareTo(Messages.getText("PDMD_StorOut")) == 0)
            tableType = PairedDataType.STORAGE_OUTFLOW_TABLE;
        else if (selection.compareTo(Messages.getText("PDMD_ElevStor")) == 0)
            tableType = PairedDataType.ELEVATION_STORAGE_TABLE;
        else if (selection.compareTo(Messages.getText("PDMD_ElevArea")) == 0)
            tableType = PairedDataType.ELEVATION_AREA_TABLE;
        else if (selection.compareTo(Messages.getText("PDMD_ElevOut")) == 0)
            tableType = PairedDataType.STAGE_FLOW_TABLE;
        else if (selection.compareTo(Messages.getText("PDMD_UnitHydro")) == 0)
            tableType = PairedDataType.UHG_TABLE;
        else if (selection.compareTo(Messages.getText("PDMD_Sgraph")) == 0)
            tableType = PairedDataType.PERCENT_TABLE;
        else if (selection.compareTo(Messages.getText("PDMD_CrossSect")) == 0)
            tableType = PairedDataType.DISTANCE_ELEVATION_TABLE;
        else if (selection.compareTo(Messages.getText("PDMD_InflowLag")) == 0)
            tableType = PairedDataType.INFLOW_LAG_TABLE;
        else if (selection.compareTo(Messages.getText("PDMD_OutflowK")) == 0)
            tableType = PairedDataType.OUTFLOW_K_TABLE;
        else if (selection.compareTo(Messages.getText("PDMD_InfDiv")) == 0)
            tableType = PairedDataType.INFLOW_DIVERSION_TABLE;
        else if (selection.compareTo(Messages.getText("PDMD_ElevWidth")) == 0)
            tableType = PairedDataType.ELEVATION_WIDTH_TABLE;
        else if (selection.compareTo(Messages.getText("PDMD_ElevPerimeter")) == 0)
            tableType = PairedDataType.ELEVATION_PERIMETER_TABLE;
        else if (selection.compareTo(Messages.getText("PDMD_DiamPercent")) == 0)
            tableType = PairedDataType.DIAMETER_PERCENT_TABLE;
        else if (selection.compareTo(Messages.getText("PDMD_AreaReduce")) == 0)
            tableType = PairedDataType.AREA_REDUCTION_FACTOR;
        else if (selection.compareTo(Messages.getText("PDMD_DurPrecip")) == 0)
            tableType = PairedDataType.DURATION_PRECIP;
        else if (selection.compareTo(Messages.getText("PDMD_AtiMelt")) == 0)
            tableType = PairedDataType.ATI_MELTRATE;
        else if (selection.compareTo(Messages.getText("PDMD_AtiCold")) == 0)
            tableType = PairedDataType.ATI_COLDRATE;
        else if (selection.compareTo(Messages.getText("PDMD_PercentPattern")) == 0)
            tableType = PairedDataType.PERCENT_PATTERN;
        else if (selection.compareTo(Messages.getText("PDMD_ParameterPattern")) == 0)
            tableType = PairedDataType.PARAMETER_VALUE_PATTERN;
        else if (selection.compareTo(Messages.getText("PDMD_Probability")) == 0)
            tableType = PairedDataType.PROBABILITY_DISTRIBUTION;
        else if (selection.compareTo(Messages.getText("PDMD_ParameterValue")) == 0)
            tableType = PairedDataType.PARAMETER_VALUE;
        else if (selection.compareTo(Messages.getText("PDMD_StoragePattern")) == 0)
            tableType = PairedDataType.STORAGE_PATTERN;
        else if (selection.compareTo(Messages.getText("PDMD_ElevationPattern")) == 0)
            tableType = PairedDataType.ELEVATION_PATTERN;
        else if (selection.compareTo(Messages.getText("PDMD_DailyElevationPattern")) == 0)
            tableType = PairedDataType.DAILY_ELEVATION_PATTERN;
        // The list is rebuilt on every combo action, even when the type is unchanged; replacing
        // the model clears the selection, so valueChanged disables the per-table buttons.
        DefaultListModel model = buildListModel();
        tableList.setModel(model);
    }

    /**
     * Returns the type chosen in the combo box, which starts as storage-outflow.
     */
    protected PairedDataType getTableType() {
        return tableType;
    }

    /**
     * Lists the tables of the current type again, after tables were added, removed or renamed.
     */
    void refreshList() {
        // A manager already released has no data set left to list.
        if (dataSet != null) {
            // Replacing the model also clears any selection, which turns the per-table buttons
            // off.
            tableList.setModel(buildListModel());
        }
    }

    /**
     * Queued with invokeLater, so the message box appears on the Swing event thread after the
     * current event finishes, and the call returns at once.
     */
    protected void showMessage(String message) {
        SwingUtilities.invokeLater(new ShowMessageRunnable(this, message));
    }

    /**
     * Queued the same way as showMessage, but through the error runnable.
     */
    protected void showError(String error) {
        SwingUtilities.invokeLater(new ShowErrorRunnable(this, error));
    }

    /**
     * Names are listed in the order set by PairedDataComparator; the sort is applied to the list
     * returned by getDataOfType.
     */
    private DefaultListModel<String> buildListModel() {
        DefaultListModel<String> model = new DefaultListModel<>();
        Comparator c = new PairedDataComparator();
        List pairedDataList = dataSet.getDataOfType(tableType);
        Collections.sort(pairedDataList, c);
        Iterator i = pairedDataList.iterator();
        PairedData data;
        while (i.hasNext()) {
            data = (PairedData) i.next();
            model.addElement(data.getPatternName());
        }
        return model;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Adjusting events are skipped, so the buttons update once per finished selection.
        if (e.getValueIsAdjusting() == false) {
            // All four buttons are switched off first, so a project that can't be saved, or an
            // empty selection, leaves them off.
            copyButton.setEnabled(false);
            renameButton.setEnabled(false);
            deleteButton.setEnabled(false);
            descriptionButton.setEnabled(false);
            if (!ErrorProcessor.canProjectFilesBeSaved())
                return;
            JList list = (JList) e.getSource();
            // An index of -1 means nothing is selected, for example right after the model is
            // replaced.
            if (list.getSelectedIndex() >= 0) {
                copyButton.setEnabled(true);
                renameButton.setEnabled(true);
                deleteButton.setEnabled(true);
                descriptionButton.setEnabled(true);
            }
        }
    }
}
