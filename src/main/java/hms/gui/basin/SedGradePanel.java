/*
 * Edits the sediment gage and gradation curve chosen for a reservoir's specified-release sediment
 * trap. Two combo boxes list the project's sediment-load gages and diameter-percent tables, each
 * list built here with a None entry at index 0, and each combo has a chooser button; apply writes
 * the choices back to the trap, mapping None to an empty name. Four listeners created in the
 * constructor keep lists and selections in step with the model, and dispose detaches them.
 * Deferred list and selection updates are posted to the Swing event thread as small Runnable tasks
 * that check disposed before touching the widgets.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.ChooserDialog;
import hms.gui.PairedDataChooser;
import hms.gui.dsspath.TableLayout;
import hms.gui.explorer.ExplorerPanel;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SedGradePanel extends AbstractElementEditor implements ActionListener {

    /**
     * Set in the constructor from the reservoir's sediment trap and cleared by dispose; the
     * selection methods read names from it and apply writes them back.
     */
    protected hms.model.basin.reservoir.SpecifiedReleaseSediment element;
    protected JLabel elementNameLabel;
    /**
     * Every list this class builds puts the RSP_SedGage_None entry at index 0, ahead of the sorted
     * gage names.
     */
    protected hms.gui.dsspath.ComboBox<String> gageCombo;
    protected JButton gageButton;
    /**
     * Every list this class builds puts the RSP_GradeCurve_None entry at index 0, ahead of the
     * sorted table names.
     */
    protected hms.gui.dsspath.ComboBox<String> gradeCombo;
    protected JButton gradeButton;
    /**
     * Held in fields so dispose and apply can detach them; apply replaces the element and
     * grade-curve listeners with fresh ones.
     */
    private SedTrapListener elementListener;
    private GradeCurveTableListener gradeCurveTableListener;
    private SedGageTableListener sedGageTableListener;
    private GradeElementListener gradeElementListener;

    /**
     * The trap is cast to SpecifiedReleaseSediment, so a reservoir holding another kind of trap
     * throws ClassCastException here. Listeners are attached before initComponents builds the
     * widgets.
     */
    public SedGradePanel(hms.model.basin.Reservoir reservoir, hms.model.basin.BasinModel2 basinmodel) {
        super(reservoir, basinmodel);
        element = (hms.model.basin.reservoir.SpecifiedReleaseSediment) reservoir.getSedimentTrap();
        elementListener = new SedTrapListener(this, this, element);
        gradeElementListener = new GradeElementListener(this, this, element.getGradeCurve());
        sedGageTableListener = new SedGageTableListener(this, this, hms.model.data.ProjectDataRegistry.getGageData());
        gradeCurveTableListener = new GradeCurveTableListener(this, this, hms.model.data.ProjectDataRegistry.getPairedDataContainer());
        initComponents();
    }

    @Override
    public boolean needsSave(hms.NodeType nodetype) {
        // Only basin saves depend on this panel; it needs saving when either combo reports itself
        // modified.
        if (nodetype.equals(hms.NodeType.BASIN)) {
            if (!gageCombo.isModified() && !gradeCombo.isModified()) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void dispose() {
        // After super.dispose, each listener is detached and nulled, so a second dispose skips it.
        // The table listener is ended with refresh, which also drops its panel reference. Setting
        // disposed last makes any task already posted with invokeLater return without touching the
        // widgets.
        super.dispose();
        if (elementListener != null) {
            elementListener.detach();
            elementListener = null;
        }
        if (gradeElementListener != null) {
            gradeElementListener.detach();
            gradeElementListener = null;
        }
        if (sedGageTableListener != null) {
            sedGageTableListener.detach();
            sedGageTableListener = null;
        }
        if (gradeCurveTableListener != null) {
            gradeCurveTableListener.refresh();
            gradeCurveTableListener = null;
        }
        element = null;
        disposed = true;
    }

    @Override
    public void initComponents() {
        super.initComponents();
        Font font = getFont();
        // Style 1 is Font.BOLD; the caption and the element name share this bold font.
        Font font1 = new Font(font.getName(), 1, font.getSize());
        JLabel label = new JLabel(Messages.getString("Element_Name_L"));
        // 4 is SwingConstants.RIGHT; the 10 used below for the name label is
        // SwingConstants.LEADING.
        label.setHorizontalTextPosition(4);
        label.setToolTipText(Messages.getString("Element_Name_TT"));
        label.setFont(font1);
        elementNameLabel = new JLabel(reservoir.getName());
        elementNameLabel.setHorizontalAlignment(10);
        elementNameLabel.setFont(font1);
        // This invisible button fills the third cell of the name row, so the gage and grade rows
        // keep their column positions.
        JButton bugger = new JButton();
        bugger.setVisible(false);
        hms.gui.dsspath.FormLabel gageLabel = new hms.gui.dsspath.FormLabel(Messages.getString("RSP_SedGage_L"), false);
        gageLabel.setToolTipText(Messages.getString("RSP_SedGage_TT"));
        gageCombo = new hms.gui.dsspath.ComboBox<>(hms.model.data.DataFormats.DateFormat.getDefault());
        gageButton = new JButton(IconStore.getIcon("DIALOG_GageChooser"));
        // The button takes the combo's heights as square sizes so it lines up with the combo; e.g.
        // a preferred combo height of 22 gives a 22 by 22 button.
        int i = (int) gageCombo.getMaximumSize().getHeight();
        int j = (int) gageCombo.getMinimumSize().getHeight();
        int k = (int) gageCombo.getPreferredSize().getHeight();
        gageButton.setMaximumSize(new Dimension(i, i));
        gageButton.setMinimumSize(new Dimension(j, j));
        gageButton.setPreferredSize(new Dimension(k, k));
        int l = (int) gageCombo.getSize().getHeight();
        gageButton.setSize(l, l);
        gageButton.setToolTipText(Messages.getString("RSP_SedGage_Button_TT"));
        gageButton.setActionCommand("select_gage");
        gageButton.addActionListener(this);
        // The list is built before selecting, so the trap's gage name can be matched against it.
        // gradeCombo is still null at this point, so the updateEnabled call inside
        // refreshSedGageList throws NullPointerException once the model is set, and its catch
        // absorbs it.
        refreshSedGageList();
        refreshSedGageSelection(true);
        hms.gui.dsspath.FormLabel gradeLabel = new hms.gui.dsspath.FormLabel(Messages.getString("RSP_GradeCurve_L"), false);
        gradeLabel.setToolTipText(Messages.getString("RSP_GradeCurve_TT"));
        gradeCombo = new hms.gui.dsspath.ComboBox<>(hms.model.data.DataFormats.DateFormat.getDefault());
        gradeButton = new JButton(IconStore.getIcon("DIALOG_PairedDataChooser"));
        int i1 = (int) gradeCombo.getMaximumSize().getHeight();
        int j1 = (int) gradeCombo.getMinimumSize().getHeight();
        int k1 = (int) gradeCombo.getPreferredSize().getHeight();
        gradeButton.setMaximumSize(new Dimension(i1, i1));
        gradeButton.setMinimumSize(new Dimension(j1, j1));
        gradeButton.setPreferredSize(new Dimension(k1, k1));
        int l1 = (int) gradeCombo.getSize().getHeight();
        gradeButton.setSize(l1, l1);
        gradeButton.setToolTipText(Messages.getString("RSP_GradeCurve_Button_TT"));
        // Same order as for gages: build the list, then select the trap's curve name on the
        // synchronous path.
        refreshGradeCurveList();
        refreshGradeCurveSelection(true);
        gradeButton.setActionCommand("select_grade");
        gradeButton.addActionListener(this);
        // Four rows of three cells: header, element name, gage and grade; the add calls below fill
        // them row by row in that order.
        TableLayout tablelayout = new TableLayout(4, 3);
        tablelayout.setColumnFraction(0, 0.75D);
        tablelayout.setColumnFraction(1, 0.5D);
        tablelayout.setColumnFraction(2, 1.0D);
        tablelayout.setColumnAlignment(0, TableLayout.LEFT);
        tablelayout.setColumnAlignment(1, TableLayout.FILL);
        tablelayout.setColumnAlignment(2, TableLayout.RIGHT);
        tablelayout.setRowAlignment(0, TableLayout.CENTER);
        tablelayout.setRowAlignment(1, TableLayout.CENTER);
        tablelayout.setRowAlignment(2, TableLayout.CENTER);
        tablelayout.setRowAlignment(3, TableLayout.CENTER);
        tablelayout.setInsets(12, 4, 4, 4);
        tablelayout.setHorizontalGap(2);
        tablelayout.setVerticalGap(4);
        tablelayout.setCellAlignment(0, 0, TableLayout.TOP);
        tablelayout.setCellAlignment(1, 0, TableLayout.TOP);
        tablelayout.setCellAlignment(2, 0, TableLayout.TOP);
        tablelayout.setCellAlignment(3, 0, TableLayout.TOP);
        tablelayout.setCellFill(0, 0, TableLayout.TOP);
        // Only the middle column, which holds the combos, takes extra width.
        tablelayout.setColumnWeight(0, 0.0D);
        tablelayout.setColumnWeight(1, 1.0D);
        tablelayout.setColumnWeight(2, 0.0D);
        setLayout(tablelayout);
        add(headerLeft);
        add(headerCenter);
        add(headerRight);
        add(label);
        add(elementNameLabel);
        add(bugger);
        add(gageLabel);
        add(gageCombo);
        add(gageButton);
        add(gradeLabel);
        add(gradeCombo);
        add(gradeButton);
        // All widgets exist now, so this call sets the first complete enable state.
        updateEnabled(true);
    }

    /**
     * True applies the state at once on the calling thread; false posts the same logic as a
     * ButtonEnabler. Save permission is read now in both cases. A combo and its button are enabled
     * only when saving is permitted and the list holds more than None; e.g. one gage plus None
     * gives size 2 and enables the gage controls, while None alone gives size 1 and disables them.
     */
    public void updateEnabled(boolean flag) {
        boolean flag1 = basinModel.savePermitted();
        if (flag) {
            if (flag1) {
                if (gageCombo.getModel().getSize() < 2) {
                    gageCombo.setEnabled(false);
                    gageButton.setEnabled(false);
                } else {
                    gageCombo.setEnabled(true);
                    gageButton.setEnabled(true);
                }
                if (gradeCombo.getModel().getSize() < 2) {
                    gradeCombo.setEnabled(false);
                    gradeButton.setEnabled(false);
                } else {
                    gradeCombo.setEnabled(true);
                    gradeButton.setEnabled(true);
                }
            } else {
                gageCombo.setEnabled(false);
                gageButton.setEnabled(false);
                gradeCombo.setEnabled(false);
                gradeButton.setEnabled(false);
            }
        } else {
            SwingUtilities.invokeLater(new ButtonEnabler(this, flag1));
        }
    }

    @Override
    public void setElementName(String s) {
        // Posted to the event thread; the label task skips the update if the panel is disposed by
        // then.
        SwingUtilities.invokeLater(new ElementNameLabelUpdater(this, s));
    }

    @Override
    public void reload() {
        // False takes the deferred path, so each combo is set to the trap's current names read
        // now.
        refreshSedGageSelection(false);
        refreshGradeCurveSelection(false);
    }

    @Override
    public boolean apply() {
        // The trap and curve listeners are detached while the new names are written, so these
        // writes do not call back into this panel; both are recreated at the end.
        if (elementListener != null) {
            elementListener.detach();
            elementListener = null;
        }
        if (gradeElementListener != null) {
            gradeElementListener.detach();
            gradeElementListener = null;
        }
        String s = (String) gageCombo.getSelectedItem();
        // The None entry maps to an empty gage name, matching how an empty name selects None when
        // loading.
        if (s.compareTo(Messages.getString("RSP_SedGage_None")) == 0) {
            element.setGageName("");
        } else {
            element.setGageName(s);
        }
        String s1 = (String) gradeCombo.getSelectedItem();
        // The None entry maps to an empty curve name, as with the gage.
        if (s1.compareTo(Messages.getString("RSP_GradeCurve_None")) == 0) {
            element.getGradeCurve().setCurveName("");
        } else {
            element.getGradeCurve().setCurveName(s1);
        }
        elementListener = new SedTrapListener(this, this, element);
        gradeElementListener = new GradeElementListener(this, this, element.getGradeCurve());
        // Returns true in every case.
        return true;
    }

    protected void refreshSedGageList() {
        // If any call in the body meets a null, the rest is skipped and the method returns
        // quietly.
        try {
            List list = hms.model.data.ProjectDataRegistry.getGageData().getGages(hms.model.data.gage.GageType.SEDIMENT_LOAD);
            Vector vector = new Vector();
            int i = list.size();
            for (int j = 0; j < i; j++) {
                vector.add(((DataEntry) list.get(j)).getName());
            }

            // Sorted before None is inserted, so None stays first.
            Collections.sort(vector, hms.model.data.DataUtil.nameComparator());
            vector.add(0, Messages.getString("RSP_SedGage_None"));
            gageCombo.setModel(new DefaultComboBoxModel(vector));
            updateEnabled(true);
        } catch (NullPointerException _ex) {
            return;
        }
    }

    /**
     * True selects synchronously from the trap's gage name, as initComponents does; false posts a
     * SedGageSelectionUpdater with the name read now. A non-empty name the combo cannot select,
     * e.g. a deleted gage, falls back to None for both selection and original value.
     */
    protected void refreshSedGageSelection(boolean flag) {
        if (flag) {
            String s = element.getGageName();
            if (s != null && s.length() > 0) {
                gageCombo.setSelectedItem(s);
                gageCombo.setOriginalValue(s);
                if (gageCombo.getSelectedItem() == null) {
                    gageCombo.setSelectedItem(Messages.getString("RSP_SedGage_None"));
                    gageCombo.setOriginalValue(Messages.getString("RSP_SedGage_None"));
                }
            } else {
                gageCombo.setSelectedItem(Messages.getString("RSP_SedGage_None"));
                gageCombo.setOriginalValue(Messages.getString("RSP_SedGage_None"));
            }
        } else {
            String s1 = element.getGageName();
            SwingUtilities.invokeLater(new SedGageSelectionUpdater(this, s1));
        }
    }

    protected void reloadSedGage() {
        // The posted SedGageModelReloader rebuilds the list and keeps the selection and original
        // value.
        SwingUtilities.invokeLater(new SedGageModelReloader(this));
    }

    protected void refreshGradeCurveList() {
        try {
            // Skips the rest and returns quietly if any call in the body meets a null.
            List list = ProjectDataRegistry.getPairedDataContainer().getTables(PairedDataType.DIAMETER_PERCENT_TABLE);
            Vector vector = new Vector(list.size());
            for (int i = 0; i < list.size(); i++) {
                vector.add(((DataObserver) list.get(i)).getName());
            }

            Collections.sort(vector, DataUtil.nameComparator());
            vector.add(0, Messages.getString("RSP_GradeCurve_None"));
            gradeCombo.setModel(new DefaultComboBoxModel(vector));
            updateEnabled(true);
        } catch (NullPointerException _ex) {
            return;
        }
    }

    /**
     * Mirrors refreshSedGageSelection for the trap's curve name: true selects now, false posts a
     * GradeCurveSelectionUpdater, and a name the combo cannot select falls back to None.
     */
    protected void refreshGradeCurveSelection(boolean flag) {
        if (flag) {
            String s = element.getGradeCurve().getCurveName();
            if (s != null && s.length() > 0) {
                gradeCombo.setSelectedItem(s);
                gradeCombo.setOriginalValue(s);
                if (gradeCombo.getSelectedItem() == null) {
                    gradeCombo.setSelectedItem(Messages.getString("RSP_GradeCurve_None"));
                    gradeCombo.setOriginalValue(Messages.getString("RSP_GradeCurve_None"));
                }
            } else {
                gradeCombo.setSelectedItem(Messages.getString("RSP_GradeCurve_None"));
                gradeCombo.setOriginalValue(Messages.getString("RSP_GradeCurve_None"));
            }
        } else {
            String s1 = element.getGradeCurve().getCurveName();
            SwingUtilities.invokeLater(new GradeCurveSelectionUpdater(this, s1));
        }
    }

    protected void reloadGradeCurve() {
        SwingUtilities.invokeLater(new GradeCurveModelReloader(this));
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        String s = actionevent.getActionCommand();
        if (s.compareTo("select_gage") == 0) {
            // Builds a sorted map from each listed gage's name to its getBPart value and opens a
            // chooser bound to gageCombo.
            TreeMap treemap = new TreeMap(DataUtil.nameComparator());
            // index 0 holds the "None" entry
            for (int i = 1; i < gageCombo.getModel().getSize(); i++) {
                String s1 = gageCombo.getModel().getElementAt(i);
                // Each listed name is looked up again; a gage removed since the last reload
                // returns null and is skipped.
                DataEntry dataentry = ProjectDataRegistry.getGageData().getGage(s1, GageType.SEDIMENT_LOAD);
                if (dataentry != null) {
                    treemap.put(dataentry.getName(), dataentry.getBPart());
                }
            }

            hms.gui.ChooserDialog chooserdialog = null;
            // The fourth ancestor decides the dialog owner: an ExplorerPanel uses the main frame,
            // and a plain JPanel uses the component three levels above it, cast to Frame. Any
            // other ancestor opens no dialog.
            Component component = getParent().getParent().getParent().getParent();
            if (component instanceof ExplorerPanel) {
                chooserdialog = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.TYPE_GAGE, gageCombo, treemap);
            } else if (component instanceof JPanel) {
                Frame frame = (Frame) component.getParent().getParent().getParent();
                chooserdialog = new ChooserDialog(frame, ChooserDialog.TYPE_GAGE, gageCombo, treemap);
            }
            if (chooserdialog != null) {
                chooserdialog.open();
            }
        } else if (s.compareTo("select_grade") == 0) {
            // Same for grade curves, mapping each table name to its description and limiting the
            // chooser to diameter-percent tables.
            TreeMap treemap1 = new TreeMap(DataUtil.nameComparator());
            // index 0 holds the "None" entry
            for (int j = 1; j < gradeCombo.getModel().getSize(); j++) {
                DataObserver dataobserver = ProjectDataRegistry.getTypedElement(gradeCombo.getModel().getElementAt(j), PairedDataType.DIAMETER_PERCENT_TABLE);
                treemap1.put(dataobserver.getName(), dataobserver.getDescription());
            }

            PairedDataChooser paireddatachooser = null;
            Component component1 = getParent().getParent().getParent().getParent();
            if (component1 instanceof ExplorerPanel) {
                paireddatachooser = new PairedDataChooser(Hms.hmsFrame(), ChooserDialog.TYPE_PAIRED_DATA, gradeCombo, treemap1, PairedDataType.DIAMETER_PERCENT_TABLE);
            } else if (component1 instanceof JPanel) {
                Frame frame1 = (Frame) component1.getParent().getParent().getParent();
                paireddatachooser = new PairedDataChooser(frame1, ChooserDialog.TYPE_PAIRED_DATA, gradeCombo, treemap1, PairedDataType.DIAMETER_PERCENT_TABLE);
            }
            if (paireddatachooser != null) {
                paireddatachooser.open();
            }
        }
    }
}
