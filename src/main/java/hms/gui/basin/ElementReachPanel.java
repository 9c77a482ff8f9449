/*
 * Swing editor panel for a reach element that lets the user pick its routing, channel-loss and
 * sediment methods from three combo boxes, added after the common fields built by the
 * ElementEditorPanel superclass. Each box holds localized names and is kept in step with the model
 * by the update*Selection methods, which map the element's enum value to a display name; the
 * apply* methods do the reverse mapping and write the choice back to the BasinModel, after a
 * yes/no question when the project settings ask for confirmation. The update and reset methods
 * take a flag: true does the work at once on the calling thread, false reads the model value now
 * and queues a Runnable on the Swing event thread. The disposed flag set by dispose makes the
 * apply methods, updateSedimentControls and some queued tasks return without touching controls or
 * model. apply is the save path: base fields first, then route, loss and, only when the basin has
 * sediment enabled, sediment.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.TableLayout;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.RouteMethod;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.channelloss.ReachFlowEvent;
import hms.model.basin.routing.Route;
import hms.model.basin.sediment.SedimentMethod;
import hms.model.basin.sediment.SedimentRouter;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ElementReachPanel extends ElementEditorPanel {

    /**
     * The method boxes are package-visible because the queued tasks in this package, such as
     * RouteSelectionUpdater and EnabledStateUpdater2, read and change them directly.
     */
    ComboBox<String> routeMethodBox;

    ComboBox<String> lossMethodBox;
    JLabel sedimentLabel;
    ComboBox<String> sedimentMethodBox;
    JButton sedimentButton;
    /**
     * Listener handles: dispose detaches and nulls both, and apply swaps boundListener2 for a new
     * one around its writes; null means nothing is attached.
     */
    private LossListener boundListener1 = null;
    private RouteListener boundListener2 = null;

    public ElementReachPanel(BasinElement2 basinElement2, BasinModel2 basinModel2) {
        super(basinElement2, basinModel2);
        // Both listeners are created before buildComponents, so they exist before any of this
        // panel's combo boxes do; the route listener is given the element viewed as a BasinModel,
        // the loss listener the basin.
        this.boundListener2 = new RouteListener(this, this, (BasinModel) this.element);
        this.boundListener1 = new LossListener(this, this, this.basin);
        buildComponents();
    }

    @Override // hms.gui.basin.ElementEditorPanel
    public boolean needsSave(NodeType nodeType) {
        // Only the BASIN node type can need saving, so any other type returns false even if a box
        // was edited; for BASIN an edited route, loss or sediment box, or a change the superclass
        // reports, is enough.
        if (nodeType.equals(NodeType.BASIN)) {
            if (this.lossMethodBox.isModified() || this.routeMethodBox.isModified() || this.sedimentMethodBox.isModified() || super.needsSave(nodeType)) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override // hms.gui.basin.ElementEditorPanel
    public void dispose() {
        super.dispose();
        // Each listener is detached once and then nulled, so a second dispose call skips it.
        if (this.boundListener2 != null) {
            this.boundListener2.detach();
            this.boundListener2 = null;
        }
        if (this.boundListener1 != null) {
            this.boundListener1.detach();
            this.boundListener1 = null;
        }
        // Setting disposed last makes the apply methods and the queued tasks that check it return
        // without touching the controls or the model.
        this.disposed = true;
    }

    @Override // hms.gui.basin.ElementEditorPanel
    public BasinModel2 getBasin() {
        return this.basin;
    }

    public void buildComponents() {
        // Shared controls from the superclass are created first; they are added below as the first
        // four label, control, button rows.
        super.buildComponents(false);
        JLabel jLabel = new JLabel(Messages.get("ElementReach_Method_L"));
        jLabel.setHorizontalTextPosition(4);
        jLabel.setToolTipText(Messages.get("ElementReach_Method_TT"));
        this.routeMethodBox = new ComboBox<>(DataFormats.DateFormat.getValue());
        Vector selectableNames = RouteMethod.getSelectableNames();
        this.routeMethodBox.setModel(new DefaultComboBoxModel<>(selectableNames));
        // The selection is synced to the model before this panel is added as action listener, so
        // the initial selection does not reach actionPerformed; the loss and sediment boxes keep
        // the same order.
        updateRouteSelection(true);
        this.routeMethodBox.setActionCommand("route");
        this.routeMethodBox.addActionListener(this);
        // An invisible button fills the third column of the routing row so every row keeps its
        // label, control, button triple; the loss and sediment rows do the same.
        JButton jButton = new JButton();
        jButton.setVisible(false);
        JLabel jLabel2 = new JLabel(Messages.get("ElementReach_ChannelMethod_L"));
        jLabel2.setHorizontalTextPosition(4);
        jLabel2.setToolTipText(Messages.get("ElementReach_ChannelMethod_TT"));
        this.lossMethodBox = new ComboBox<>(DataFormats.DateFormat.getValue());
        Vector lossMethodNames = BasinFlag.getSelectableNames();
        this.lossMethodBox.setModel(new DefaultComboBoxModel<>(lossMethodNames));
        updateLossSelection(true);
        this.lossMethodBox.setActionCommand("loss");
        this.lossMethodBox.addActionListener(this);
        JButton jButton2 = new JButton();
        jButton2.setVisible(false);
        this.sedimentLabel = new JLabel(Messages.get("ElementReach_Sediment_L"));
        this.sedimentLabel.setHorizontalTextPosition(4);
        this.sedimentLabel.setToolTipText(Messages.get("ElementReach_Sediment_TT"));
        this.sedimentMethodBox = new ComboBox<>(DataFormats.DateFormat.getValue());
        // Five method names are sorted with the project string comparator, then the HSN_Name entry
        // is inserted at index 0, so it stays first whatever the sort gives: the box holds six
        // entries with that one on top.
        Vector vector = new Vector();
        vector.add(Messages.get("HFD_Name"));
        vector.add(Messages.get("HLR_Name"));
        vector.add(Messages.get("HMR_Name"));
        vector.add(Messages.get("HVR_Name"));
        vector.add(Messages.get("HUE_Name"));
        Collections.sort(vector, DataUtil.getStringComparator());
        vector.add(0, Messages.get("HSN_Name"));
        this.sedimentMethodBox.setModel(new DefaultComboBoxModel<>(vector));
        updateSedimentSelection(true);
        this.sedimentMethodBox.setActionCommand("sediment");
        this.sedimentMethodBox.addActionListener(this);
        this.sedimentButton = new JButton();
        this.sedimentButton.setVisible(false);
        // The layout is built with 8 and 3, and components are added in triples that match the
        // three columns set up below: label right-aligned, control filling and the only column
        // with weight 1.0, button left-aligned.
        TableLayout tableLayout = new TableLayout(8, 3);
        tableLayout.setColumnFraction(0, 0.75d);
        tableLayout.setColumnFraction(1, 0.5d);
        tableLayout.setColumnFraction(2, 1.0d);
        tableLayout.setColumnAlignment(0, TableLayout.RIGHT);
        tableLayout.setColumnAlignment(1, TableLayout.FILL);
        tableLayout.setColumnAlignment(2, TableLayout.LEFT);
        tableLayout.setRowAlignment(0, TableLayout.CENTER);
        tableLayout.setRowAlignment(1, TableLayout.CENTER);
        tableLayout.setRowAlignment(2, TableLayout.CENTER);
        tableLayout.setRowAlignment(3, TableLayout.CENTER);
        tableLayout.setRowAlignment(4, TableLayout.CENTER);
        tableLayout.setRowAlignment(5, TableLayout.CENTER);
        tableLayout.setRowAlignment(6, TableLayout.CENTER);
        tableLayout.setRowAlignment(7, TableLayout.CENTER);
        tableLayout.setInsets(12, 4, 4, 4);
        tableLayout.setHorizontalGap(2);
        tableLayout.setVerticalGap(4);
        tableLayout.setCellAlignment(0, 0, TableLayout.DEFAULT);
        tableLayout.setCellAlignment(1, 0, TableLayout.DEFAULT);
        tableLayout.setCellAlignment(2, 0, TableLayout.DEFAULT);
        tableLayout.setCellAlignment(3, 0, TableLayout.DEFAULT);
        tableLayout.setCellAlignment(4, 0, TableLayout.DEFAULT);
        tableLayout.setCellAlignment(5, 0, TableLayout.DEFAULT);
        tableLayout.setCellAlignment(6, 0, TableLayout.DEFAULT);
        tableLayout.setCellAlignment(7, 0, TableLayout.DEFAULT);
        tableLayout.setCellFill(0, 0, TableLayout.DEFAULT);
        tableLayout.setColumnWeight(0, 0.0d);
        tableLayout.setColumnWeight(1, 1.0d);
        tableLayout.setColumnWeight(2, 0.0d);
        setLayout(tableLayout);
        add(basinNameLabel);
        add(basinNameValue);
        add(basinNameButton);
        add(elementNameLabel);
        add(elementNameValue);
        add(elementNameButton);
        add(descriptionLabel);
        add(descriptionField);
        add(descriptionButton);
        add(downstreamLabel);
        add(downstreamCombo);
        add(downstreamButton);
        add(jLabel);
        add(this.routeMethodBox);
        add(jButton);
        add(jLabel2);
        add(this.lossMethodBox);
        add(jButton2);
        // This must come after the 18 adds above, since updateSedimentControls treats everything
        // past index 17 as the sediment row; updateEnabled then applies the basin's save
        // permission to the boxes.
        updateSedimentControls(true);
        updateEnabled(true);
    }

    /**
     * Rebuilds the optional sediment row. With z true it strips any components past the fixed 18,
     * then re-adds label, box and button only if the basin has sediment enabled, so repeated calls
     * never stack duplicate rows; with z false the same work is queued as a
     * SedimentControlsUpdater.
     */
    final void updateSedimentControls(boolean z) {
        if (z) {
            if (this.disposed) {
                return;
            }
            // The first six rows (18 components) are fixed; the sediment row is added only when the basin enables it
            if (getComponentCount() > 18) {
                // Example: with 21 components, index 18 is removed three times (21, 20, 19 down to
                // 18); removing at 18 each time works because the later components shift down.
                int componentCount = getComponentCount();
                while (true) {
                    int i = componentCount;
                    if (i <= 18) {
                        break;
                    }
                    remove(18);
                    componentCount = i - 1;
                }
            }
            if (this.basin.isSedimentEnabled()) {
                add(this.sedimentLabel);
                add(this.sedimentMethodBox);
                add(this.sedimentButton);
            }
            // invalidate and repaint make the layout pick up the added or removed row.
            invalidate();
            repaint();
            return;
        }
        SwingUtilities.invokeLater(new SedimentControlsUpdater(this));
    }

    @Override // hms.gui.basin.ElementEditorPanel
    public void updateEnabled(boolean z) {
        super.updateEnabled(z);
        boolean isWriteAllowed = this.basin.savePermitted();
        if (z) {
            if (isWriteAllowed) {
                this.routeMethodBox.setEnabled(true);
                this.lossMethodBox.setEnabled(true);
                this.sedimentMethodBox.setEnabled(true);
                return;
            }
            this.routeMethodBox.setEnabled(false);
            this.lossMethodBox.setEnabled(false);
            this.sedimentMethodBox.setEnabled(false);
            return;
        }
        SwingUtilities.invokeLater(new EnabledStateUpdater2(this, isWriteAllowed));
    }

    /**
     * Selects the display name for the element's route method and records it as the box's original
     * value, which needsSave reads back through isModified. The equality checks skip reselecting a
     * name already shown, while every branch sets the original value either way; any route method
     * not listed, for example ROUTE_NONE, falls through to HNN_Name.
     */
    final void updateRouteSelection(boolean z) {
        if (z) {
            RouteMethod routeMethod = ((BasinModel) this.element).getRouteMethod();
            String str = (String) this.routeMethodBox.getSelectedItem();
            if (routeMethod.equals(RouteMethod.KINEMATIC_WAVE_ROUTE)) {
                if (!str.equals(Messages.get("HKW_Name"))) {
                    this.routeMethodBox.setSelectedItem(Messages.get("HKW_Name"));
                }
                this.routeMethodBox.setOriginalValue(Messages.get("HKW_Name"));
                return;
            } else if (routeMethod.equals(RouteMethod.LAG)) {
                if (!str.equals(Messages.get("HLG_Name"))) {
                    this.routeMethodBox.setSelectedItem(Messages.get("HLG_Name"));
                }
                this.routeMethodBox.setOriginalValue(Messages.get("HLG_Name"));
                return;
            } else if (routeMethod.equals(RouteMethod.LAG_AND_K)) {
                if (!str.equals(Messages.get("HLK_Name"))) {
                    this.routeMethodBox.setSelectedItem(Messages.get("HLK_Name"));
                }
                this.routeMethodBox.setOriginalValue(Messages.get("HLK_Name"));
                return;
            } else if (routeMethod.equals(RouteMethod.MODIFIED_PULS)) {
                if (!str.equals(Messages.get("HMP_Name"))) {
                    this.routeMethodBox.setSelectedItem(Messages.get("HMP_Name"));
                }
                this.routeMethodBox.setOriginalValue(Messages.get("HMP_Name"));
                return;
            } else if (routeMethod.equals(RouteMethod.MUSKINGUM)) {
                if (!str.equals(Messages.get("HMU_Name"))) {
                    this.routeMethodBox.setSelectedItem(Messages.get("HMU_Name"));
                }
                this.routeMethodBox.setOriginalValue(Messages.get("HMU_Name"));
                return;
            } else if (routeMethod.equals(RouteMethod.STRADDLE_STAGGER)) {
                if (!str.equals(Messages.get("HSS_Name"))) {
                    this.routeMethodBox.setSelectedItem(Messages.get("HSS_Name"));
                }
                this.routeMethodBox.setOriginalValue(Messages.get("HSS_Name"));
                return;
            } else if (routeMethod.equals(RouteMethod.MUSKINGUM_CUNGE)) {
                if (!str.equals(Messages.get("HMC_Name"))) {
                    this.routeMethodBox.setSelectedItem(Messages.get("HMC_Name"));
                }
                this.routeMethodBox.setOriginalValue(Messages.get("HMC_Name"));
                return;
            } else if (routeMethod.equals(RouteMethod.NORMAL_DEPTH)) {
                if (!str.equals(Messages.get("HND_Name"))) {
                    this.routeMethodBox.setSelectedItem(Messages.get("HND_Name"));
                }
                this.routeMethodBox.setOriginalValue(Messages.get("HND_Name"));
                return;
            } else if (!str.equals(Messages.get("HNN_Name"))) {
                this.routeMethodBox.setSelectedItem(Messages.get("HNN_Name"));
                this.routeMethodBox.setOriginalValue(Messages.get("HNN_Name"));
                return;
            } else {
                this.routeMethodBox.setOriginalValue(Messages.get("HNN_Name"));
                return;
            }
        }
        // For the deferred path the route method is read now, so RouteSelectionUpdater shows the
        // model value as of this call even if the model changes before the task runs.
        RouteMethod currentMethod = ((BasinModel) this.element).getRouteMethod();
        SwingUtilities.invokeLater(new RouteSelectionUpdater(this, currentMethod));
    }

    /**
     * Same pattern for channel loss: CONSTANT and PERCOLATION map to their own names, and every
     * other BasinFlag, NONE included, maps to HCN_Name.
     */
    final void updateLossSelection(boolean z) {
        if (z) {
            BasinFlag lossMethod = ((BasinModel) this.element).getLossMethod();
            String str = (String) this.lossMethodBox.getSelectedItem();
            if (lossMethod.equals(BasinFlag.CONSTANT)) {
                if (!str.equals(Messages.get("HCC_Name"))) {
                    this.lossMethodBox.setSelectedItem(Messages.get("HCC_Name"));
                }
                this.lossMethodBox.setOriginalValue(Messages.get("HCC_Name"));
                return;
            } else if (lossMethod.equals(BasinFlag.PERCOLATION)) {
                if (!str.equals(Messages.get("HPL_Name"))) {
                    this.lossMethodBox.setSelectedItem(Messages.get("HPL_Name"));
                }
                this.lossMethodBox.setOriginalValue(Messages.get("HPL_Name"));
                return;
            } else if (!str.equals(Messages.get("HCN_Name"))) {
                this.lossMethodBox.setSelectedItem(Messages.get("HCN_Name"));
                this.lossMethodBox.setOriginalValue(Messages.get("HCN_Name"));
                return;
            } else {
                this.lossMethodBox.setOriginalValue(Messages.get("HCN_Name"));
                return;
            }
        }
        // The deferred path reads the loss method now and hands it to PercolationNameUpdater.
        BasinFlag currentMethod = ((BasinModel) this.element).getLossMethod();
        SwingUtilities.invokeLater(new PercolationNameUpdater(this, currentMethod));
    }

    /**
     * Forces the sediment box to the HSN_Name entry and makes it the original value, whatever the
     * model holds; the deferred form queues a SnowNameUpdater.
     */
    final void resetSedimentSelection(boolean z) {
        if (z) {
            String str = (String) this.sedimentMethodBox.getSelectedItem();
            if (str.equals(Messages.get("HSN_Name"))) {
                this.sedimentMethodBox.setOriginalValue(Messages.get("HSN_Name"));
                return;
            } else {
                this.sedimentMethodBox.setSelectedItem(Messages.get("HSN_Name"));
                this.sedimentMethodBox.setOriginalValue(Messages.get("HSN_Name"));
                return;
            }
        }
        SwingUtilities.invokeLater(new SnowNameUpdater(this));
    }

    /**
     * Sediment counterpart of updateRouteSelection. The method is read through
     * getSediment().getRouter().getMethod(), and a NullPointerException anywhere in that chain,
     * such as a missing sediment object or router, counts as UNSPECIFIED; UNSPECIFIED and any
     * unlisted method show HSN_Name, while NONE shows HUE_Name.
     */
    final void updateSedimentSelection(boolean z) {
        SedimentMethod sedimentMethod = SedimentMethod.UNSPECIFIED;
        if (z) {
            try {
                sedimentMethod = ((BasinModel) this.element).getSediment().getRouter().getMethod();
            } catch (NullPointerException e) {
                sedimentMethod = SedimentMethod.UNSPECIFIED;
            }
            String str = (String) this.sedimentMethodBox.getSelectedItem();
            if (sedimentMethod.equals(SedimentMethod.UNSPECIFIED)) {
                if (!str.equals(Messages.get("HSN_Name"))) {
                    this.sedimentMethodBox.setSelectedItem(Messages.get("HSN_Name"));
                }
                this.sedimentMethodBox.setOriginalValue(Messages.get("HSN_Name"));
                return;
            } else if (sedimentMethod.equals(SedimentMethod.FISCHER)) {
                if (!str.equals(Messages.get("HFD_Name"))) {
                    this.sedimentMethodBox.setSelectedItem(Messages.get("HFD_Name"));
                }
                this.sedimentMethodBox.setOriginalValue(Messages.get("HFD_Name"));
                return;
            } else if (sedimentMethod.equals(SedimentMethod.LINEAR_RESERVOIR)) {
                if (!str.equals(Messages.get("HLR_Name"))) {
                    this.sedimentMethodBox.setSelectedItem(Messages.get("HLR_Name"));
                }
                this.sedimentMethodBox.setOriginalValue(Messages.get("HLR_Name"));
                return;
            } else if (sedimentMethod.equals(SedimentMethod.MUSKINGUM)) {
                if (!str.equals(Messages.get("HMR_Name"))) {
                    this.sedimentMethodBox.setSelectedItem(Messages.get("HMR_Name"));
                }
                this.sedimentMethodBox.setOriginalValue(Messages.get("HMR_Name"));
                return;
            } else if (sedimentMethod.equals(SedimentMethod.SWAT)) {
                if (!str.equals(Messages.get("HVR_Name"))) {
                    this.sedimentMethodBox.setSelectedItem(Messages.get("HVR_Name"));
                }
                this.sedimentMethodBox.setOriginalValue(Messages.get("HVR_Name"));
                return;
            } else if (sedimentMethod.equals(SedimentMethod.NONE)) {
                if (!str.equals(Messages.get("HUE_Name"))) {
                    this.sedimentMethodBox.setSelectedItem(Messages.get("HUE_Name"));
                }
                this.sedimentMethodBox.setOriginalValue(Messages.get("HUE_Name"));
                return;
            } else if (!str.equals(Messages.get("HSN_Name"))) {
                this.sedimentMethodBox.setSelectedItem(Messages.get("HSN_Name"));
                this.sedimentMethodBox.setOriginalValue(Messages.get("HSN_Name"));
                return;
            } else {
                this.sedimentMethodBox.setOriginalValue(Messages.get("HSN_Name"));
                return;
            }
        }
        // The deferred path does the same null-tolerant read now and passes the result to
        // MethodLabelTask.
        try {
            sedimentMethod = ((BasinModel) this.element).getSediment().getRouter().getMethod();
        } catch (NullPointerException e2) {
            sedimentMethod = SedimentMethod.UNSPECIFIED;
        }
        SwingUtilities.invokeLater(new MethodLabelTask(this, sedimentMethod));
    }

    /**
     * Maps the selected name back to a RouteMethod and writes it to the element when it differs
     * from the current one; text matching no listed name stays ROUTE_NONE, which covers HNN_Name.
     * Returns the Route from setRouteMethod when a change is made, getRoute() otherwise, and null
     * when disposed.
     */
    final Object applyRouteMethod() {
        if (this.disposed) {
            return null;
        }
        String str = (String) this.routeMethodBox.getSelectedItem();
        RouteMethod routeMethod = RouteMethod.ROUTE_NONE;
        RouteMethod currentMethod = ((BasinModel) this.element).getRouteMethod();
        if (str.compareTo(Messages.get("HKW_Name")) == 0) {
            routeMethod = RouteMethod.KINEMATIC_WAVE_ROUTE;
        } else if (str.compareTo(Messages.get("HLG_Name")) == 0) {
            routeMethod = RouteMethod.LAG;
        } else if (str.compareTo(Messages.get("HLK_Name")) == 0) {
            routeMethod = RouteMethod.LAG_AND_K;
        } else if (str.compareTo(Messages.get("HMP_Name")) == 0) {
            routeMethod = RouteMethod.MODIFIED_PULS;
        } else if (str.compareTo(Messages.get("HMU_Name")) == 0) {
            routeMethod = RouteMethod.MUSKINGUM;
        } else if (str.compareTo(Messages.get("HSS_Name")) == 0) {
            routeMethod = RouteMethod.STRADDLE_STAGGER;
        } else if (str.compareTo(Messages.get("HMC_Name")) == 0) {
            routeMethod = RouteMethod.MUSKINGUM_CUNGE;
        } else if (str.compareTo(Messages.get("HND_Name")) == 0) {
            routeMethod = RouteMethod.NORMAL_DEPTH;
        }
        Route route = null;
        if (!routeMethod.equals(currentMethod)) {
            // The dialog uses YES_NO_OPTION (0) and QUESTION_MESSAGE (3), and a result of 0 is
            // YES_OPTION. Example: box shows HMU_Name while the model is LAG; answering No leaves
            // the model at LAG, queues a RouteSelectionUpdater that puts HLG_Name back, and
            // returns the existing route.
            if (ProjectDataRegistry.getSettings().isConfirmChanges()) {
                if (JOptionPane.showConfirmDialog(this, Messages.get("ElementReach_ChangeRoutingMethods"), this.element.getName(), 0, 3) == 0) {
                    route = ((BasinModel) this.element).setRouteMethod(routeMethod);
                } else {
                    updateRouteSelection(false);
                    route = ((BasinModel) this.element).getRoute();
                }
            } else {
                route = ((BasinModel) this.element).setRouteMethod(routeMethod);
            }
        } else {
            route = ((BasinModel) this.element).getRoute();
        }
        return route;
    }

    /**
     * Same flow for channel loss: HCC_Name maps to CONSTANT, HPL_Name to PERCOLATION and anything
     * else to BasinFlag.NONE; a change goes through createLoss, whose ReachFlowEvent is returned,
     * while declining the dialog queues updateLossSelection(false) and returns getLoss().
     */
    final Object applyLossMethod() {
        if (this.disposed) {
            return null;
        }
        String str = (String) this.lossMethodBox.getSelectedItem();
        BasinFlag basinFlag = BasinFlag.NONE;
        BasinFlag currentMethod = ((BasinModel) this.element).getLossMethod();
        if (str.compareTo(Messages.get("HCC_Name")) == 0) {
            basinFlag = BasinFlag.CONSTANT;
        } else if (str.compareTo(Messages.get("HPL_Name")) == 0) {
            basinFlag = BasinFlag.PERCOLATION;
        }
        ReachFlowEvent loss = null;
        if (!basinFlag.equals(currentMethod)) {
            if (ProjectDataRegistry.getSettings().isConfirmChanges()) {
                if (JOptionPane.showConfirmDialog(this, Messages.get("ElementReach_ChangeChannelLossMethods"), this.element.getName(), 0, 3) == 0) {
                    loss = ((BasinModel) this.element).createLoss(basinFlag);
                } else {
                    updateLossSelection(false);
                    loss = ((BasinModel) this.element).getLoss();
                }
            } else {
                loss = ((BasinModel) this.element).createLoss(basinFlag);
            }
        } else {
            loss = ((BasinModel) this.element).getLoss();
        }
        return loss;
    }

    /**
     * Sediment counterpart, reading the current method with the same null-to-UNSPECIFIED fallback
     * as updateSedimentSelection. Choosing HSN_Name (UNSPECIFIED) disables sediment on the element
     * and returns null; any other choice enables sediment, sets the method and returns the
     * resulting router.
     */
    final Object applySedimentMethod() {
        if (this.disposed) {
            return null;
        }
        String str = (String) this.sedimentMethodBox.getSelectedItem();
        SedimentMethod sedimentMethod = SedimentMethod.UNSPECIFIED;
        SedimentMethod selectedMethod = SedimentMethod.UNSPECIFIED;
        try {
            sedimentMethod = ((BasinModel) this.element).getSediment().getRouter().getMethod();
        } catch (NullPointerException e) {
            sedimentMethod = SedimentMethod.UNSPECIFIED;
        }
        SedimentRouter sedimentRouter = null;
        if (str.compareTo(Messages.get("HFD_Name")) == 0) {
            selectedMethod = SedimentMethod.FISCHER;
        } else if (str.compareTo(Messages.get("HLR_Name")) == 0) {
            selectedMethod = SedimentMethod.LINEAR_RESERVOIR;
        } else if (str.compareTo(Messages.get("HMR_Name")) == 0) {
            selectedMethod = SedimentMethod.MUSKINGUM;
        } else if (str.compareTo(Messages.get("HVR_Name")) == 0) {
            selectedMethod = SedimentMethod.SWAT;
        } else if (str.compareTo(Messages.get("HUE_Name")) == 0) {
            selectedMethod = SedimentMethod.NONE;
        } else if (str.compareTo(Messages.get("HSN_Name")) == 0) {
            selectedMethod = SedimentMethod.UNSPECIFIED;
        }
        if (!selectedMethod.equals(sedimentMethod)) {
            if (ProjectDataRegistry.getSettings().isConfirmChanges()) {
                if (JOptionPane.showConfirmDialog(this, Messages.get("ElementReach_ChangeSedimentMethods"), this.element.getName(), 0, 3) == 0) {
                    if (selectedMethod.equals(SedimentMethod.UNSPECIFIED)) {
                        ((BasinModel) this.element).setSedimentEnabled(false);
                    } else {
                        ((BasinModel) this.element).setSedimentEnabled(true);
                        ((BasinModel) this.element).getSediment().setMethod(selectedMethod);
                        sedimentRouter = ((BasinModel) this.element).getSediment().getRouter();
                    }
                } else {
                    // Declined: the box is reset to the model's method on the event thread, and
                    // the existing router is returned, or null if the getter chain hits a null.
                    updateSedimentSelection(false);
                    try {
                        sedimentRouter = ((BasinModel) this.element).getSediment().getRouter();
                    } catch (NullPointerException e2) {
                        sedimentRouter = null;
                    }
                }
            } else if (selectedMethod.equals(SedimentMethod.UNSPECIFIED)) {
                ((BasinModel) this.element).setSedimentEnabled(false);
            } else {
                ((BasinModel) this.element).setSedimentEnabled(true);
                ((BasinModel) this.element).getSediment().setMethod(selectedMethod);
                sedimentRouter = ((BasinModel) this.element).getSediment().getRouter();
            }
        } else {
            try {
                sedimentRouter = ((BasinModel) this.element).getSediment().getRouter();
            } catch (NullPointerException e3) {
                sedimentRouter = null;
            }
        }
        return sedimentRouter;
    }

    @Override // hms.gui.basin.ElementEditorPanel
    public void reload() {
        super.reload();
        updateRouteSelection(false);
        updateLossSelection(false);
        updateSedimentSelection(false);
    }

    /**
     * Save path. The route listener is detached while the base fields, route, loss and sediment
     * are written, and a new RouteListener is attached afterward, while the loss listener stays
     * attached throughout. Returns true when the base save reported a change or the route or loss
     * result is non-null; the sediment result does not count.
     */
    @Override // hms.gui.basin.ElementEditorPanel
    public boolean apply() {
        if (this.boundListener2 != null) {
            this.boundListener2.detach();
            this.boundListener2 = null;
        }
        boolean z = false;
        boolean baseChanged = super.saveChanges(false);
        Route route = (Route) applyRouteMethod();
        ReachFlowEvent reachFlowEvent = (ReachFlowEvent) applyLossMethod();
        // Sediment is applied only when the basin has it enabled, the same condition under which
        // updateSedimentControls shows the sediment row.
        if (this.basin.isSedimentEnabled()) {
            applySedimentMethod();
        }
        this.boundListener2 = new RouteListener(this, this, (BasinModel) this.element);
        if (baseChanged || route != null || reachFlowEvent != null) {
            z = true;
        }
        return z;
    }

    @Override // hms.gui.basin.ElementEditorPanel, java.awt.event.ActionListener
    public void actionPerformed(ActionEvent actionEvent) {
        super.actionPerformed(actionEvent);
        if (actionEvent.getActionCommand().compareTo("route") == 0) {
            SwingUtilities.invokeLater(new FormRefreshTask(this));
        } else if (actionEvent.getActionCommand().compareTo("loss") == 0) {
            SwingUtilities.invokeLater(new FormResetTask(this));
        } else if (actionEvent.getActionCommand().compareTo("sediment") == 0) {
            SwingUtilities.invokeLater(new SedimentActionTask(this));
        }
    }
}
