/*
 * Swing form that edits a reach's Muskingum-Cunge routing: it reads the routing element and its
 * channel into widgets, shows only the rows that fit the current initial-condition, space-time,
 * index-method and shape choices, and writes the widget values back in applyChanges. The shared
 * state is the element field. refreshAll reloads it from reach.getRouting(), the shape branch of
 * actionPerformed replaces it, and dispose clears it. Most update methods take a flag: true
 * changes the widgets at once, while false reads the model now and queues a task with
 * SwingUtilities.invokeLater so the widgets change later on the event dispatch thread. The
 * constructor runs updateSubPanels and then initComponents, which creates every widget before any
 * layout, enable or refresh call reads them. dispose detaches every observer the panel created.
 */
package hms.gui.basin;

import hec.heclib.util.HecDouble;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.PairedDataChooser;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.SpinnerEditorWidget;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.explorer.ExplorerPanel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel;
import hms.model.basin.RouteMethod;
import hms.model.basin.routing.BasinElement;
import hms.model.basin.routing.ChannelShape;
import hms.model.basin.routing.CircularSection;
import hms.model.basin.routing.EightPointCrossSection;
import hms.model.basin.routing.IndexMethod;
import hms.model.basin.routing.MuskingumCungeRoute;
import hms.model.basin.routing.RectangularChannel;
import hms.model.basin.routing.SpaceTimeMethod;
import hms.model.basin.routing.TabularReach;
import hms.model.basin.routing.TrapezoidSection;
import hms.model.basin.routing.TriangularSection;
import hms.model.basin.routing.VariableType;
import hms.model.data.DataFormats;
import hms.model.data.DataRecord;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
    Edit panel for the Muskingum-Cunge routing parameters of a reach.
*/

public class ReachEditPanel extends ElementEditPanel implements ActionListener {

    /**
     * Field initializer runs before the constructor body, so the routing must already be a
     * MuskingumCungeRoute when the panel is built. refreshAll and the shape handlers reassign this
     * field later.
     */
    protected MuskingumCungeRoute element = (MuskingumCungeRoute) reach.getRouting();

    /**
     * Bold label beside the bold name header. initComponents sets its text once from
     * reach.getName().
     */
    protected JLabel nameLabel;

    /**
     * The initial-discharge label and field are added to the layout only while the
     * specified-discharge choice is selected, and applyChanges reads the field only in that case.
     */
    protected ComboBox<String> initialConditionCombo;
    protected FormLabel initialDischargeLabel;
    protected ValueField initialDischargeField;

    /**
     * These three fields map to the channel object returned by element.getChannel(), not to the
     * routing element. applyChanges writes length and slope for every shape but skips Manning for
     * the tabular shape, and updateEnabledState disables Manning for that shape.
     */
    protected FormLabel lengthLabel;
    protected ValueField lengthField;
    protected FormLabel slopeLabel;
    protected ValueField slopeField;
    protected FormLabel manningLabel;
    protected ValueField manningField;

    /**
     * Routing-level value from element.getInvert(). updateComponentLayout always adds it as the
     * last row, whatever the other choices are.
     */
    protected FormLabel invertLabel;
    protected ValueField invertField;

    /**
     * The selected space-time option decides which of the subreaches, subinterval and index-method
     * rows updateComponentLayout adds, and which SpaceTimeMethod applyChanges stores.
     */
    protected FormLabel spaceTimeLabel;
    protected ComboBox<String> spaceTimeCombo;

    /**
     * The index-method rows appear for the two automatic time-step options and are hidden for the
     * specified-distance, specified-time option. Only the field that matches the chosen method is
     * shown and written back.
     */
    protected FormLabel indexMethodLabel;
    protected ComboBox<String> indexMethodCombo;
    protected FormLabel celerityLabel;
    protected ValueField celerityField;
    protected FormLabel indexFlowLabel;
    protected ValueField indexFlowField;

    /**
     * The spinner model is built with a range of 1 to 200 and a step of 1, so the stored subreach
     * count is clamped into that range before the model is created.
     */
    protected FormLabel subreachesLabel;
    protected SpinnerEditorWidget subreachesSpinner;

    /**
     * Holds the 21 labels from subintervalChoices. Labels are turned into seconds by
     * subintervalSeconds when saving and chosen from seconds by updateSubintervalSelection when
     * loading.
     */
    protected FormLabel subintervalLabel;
    protected ComboBox<String> subintervalCombo;

    /**
     * Its action command "shape" changes the routing's channel type as soon as the selection
     * changes. Edits to every other widget reach the model only through applyChanges.
     */
    protected FormLabel shapeLabel;
    protected ComboBox<String> shapeCombo;

    /**
     * This and the other shape-specific fields start empty in initComponents. The matching update
     * method fills the value and a label with units, and each pair is laid out only when its shape
     * is selected.
     */
    protected FormLabel diameterLabel;
    protected ValueField diameterField;

    /**
     * Trapezoid rows. applyChanges writes bottomWidthField to setBottomWidth and trapSideField to
     * setSideSlope of the TrapezoidSection.
     */
    protected FormLabel bottomWidthLabel;
    protected ValueField bottomWidthField;
    protected FormLabel trapSideLabel;
    protected ValueField trapSideField;

    /**
     * Triangle row. It has its own field and label, separate from the trapezoid side-slope
     * widgets, although both use the HMC_Side_L text.
     */
    protected FormLabel triSideLabel;
    protected ValueField triSideField;

    /**
     * Rectangle row. applyChanges writes its text to setBottomWidth of the RectangularChannel, so
     * it shares a model setter name with the trapezoid bottom width.
     */
    protected FormLabel rectWidthLabel;
    protected ValueField rectWidthField;

    /**
     * Eight-point rows. applyChanges writes leftSlopeField to setLeftManningsN and rightSlopeField
     * to setRightManningsN, and the matching update methods read getLeftManningsNValue and
     * getRightManningsNValue back into them.
     */
    protected FormLabel leftSlopeLabel;
    protected ValueField leftSlopeField;
    protected FormLabel rightSlopeLabel;
    protected ValueField rightSlopeField;

    /**
     * Eight-point cross-section selector. Entry 0 of the model is always the "none" text, and the
     * button opens a chooser over the remaining entries.
     */
    protected FormLabel crossSectionLabel;
    protected ComboBox<String> crossSectionCombo;
    protected JButton crossSectionButton;

    /**
     * The four table selectors for the tabular shape. Each model starts with its own "none" entry,
     * and applyChanges stores an empty name when that entry is selected.
     */
    protected FormLabel flowTableLabel;
    protected ComboBox<String> flowTableCombo;
    protected JButton flowTableButton;
    protected FormLabel areaTableLabel;
    protected ComboBox<String> areaTableCombo;
    protected JButton areaTableButton;
    protected FormLabel topWidthTableLabel;
    protected ComboBox<String> topWidthTableCombo;
    protected JButton topWidthTableButton;
    protected FormLabel perimeterTableLabel;
    protected ComboBox<String> perimeterTableCombo;
    protected JButton perimeterTableButton;

    // Required listeners
    protected ReachElementObserver dataListener =
            new ReachElementObserver(this, this, reach);
    /**
     * Built on the element as it is when the field initializers run. applyChanges detaches it
     * before writing and then creates a new one on the current element, so the panel does not
     * observe an outdated routing object after a save.
     */
    protected RoutingObserver elementSummary =
            new RoutingObserver(this, this, element);
    /**
     * Watches the project-wide paired data container rather than the reach, and is detached in
     * dispose.
     */
    protected PairedDataObserver tableWatcher =
            new PairedDataObserver(this, this, ProjectDataRegistry.getPairedDataContainer());

    // Shape-specific listeners.
    protected EightPointObserver eightPointPanel;
    /**
     * updateSubPanels assigns at most one of this and eightPointPanel, and only for the tabular or
     * eight-point shape respectively. Both stay null for the other shapes and for a missing
     * channel.
     */
    protected TabularObserver tabularPanel;

    /**
        Constructor.
    */
    public ReachEditPanel(BasinModel basin, BasinModel2 context) {
        // The superclass sets up reach, basinModel and the header components used below. It must run
        // before anything that touches them.
        super(basin, context);

        // This runs before initComponents, and at that point the channel may still be null. In
        // that case no sub-panel observer is made, even though initComponents then creates a
        // trapezoid channel.
        this.updateSubPanels();

        // Init layout stuff.
        this.initComponents();
    }

    /**
     * Reports changes only when the basin node is the selected node; for any other node it returns
     * false without looking at the widgets. A single modified widget, shown or hidden, is enough
     * to make the result true.
     */
    @Override
    public boolean hasChanges(NodeType selectedNode) {
        boolean changed = false;

        if (selectedNode.equals(NodeType.BASIN)) {
            changed = (initialConditionCombo.isModified()
                    || initialDischargeField.isModified()
                    || slopeField.isModified()
                    || lengthField.isModified()
                    || manningField.isModified()
                    || spaceTimeCombo.isModified()
                    || indexMethodCombo.isModified()
                    || celerityField.isModified()
                    || indexFlowField.isModified()
                    || subreachesSpinner.isModified()
                    || subintervalCombo.isModified()
                    || invertField.isModified()
                    || shapeCombo.isModified()
                    || diameterField.isModified()
                    || bottomWidthField.isModified()
                    || trapSideField.isModified()
                    || triSideField.isModified()
                    || rectWidthField.isModified()
                    || leftSlopeField.isModified()
                    || rightSlopeField.isModified()
                    || crossSectionCombo.isModified()
                    || flowTableCombo.isModified()
                    || areaTableCombo.isModified()
                    || topWidthTableCombo.isModified()
                    || perimeterTableCombo.isModified());
        }
        return changed;
    }

    /**
     * Calls the superclass first, then detaches each observer and sets its field to null, so a
     * second call skips the detach calls. Clearing element means any later code that reads it will
     * fail, so nothing should use the panel after this.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (dataListener != null) {
            this.dataListener.detach();
            dataListener = null;
        }
        if (elementSummary != null) {
            this.elementSummary.detach();
            elementSummary = null;
        }
        if (tableWatcher != null) {
            this.tableWatcher.detach();
            tableWatcher = null;
        }
        if (eightPointPanel != null) {
            this.eightPointPanel.detach();
            eightPointPanel = null;
        }
        if (tabularPanel != null) {
            this.tabularPanel.detach();
            tabularPanel = null;
        }
        element = null;
        disposed = true;
    }

    /**
     * Drops any previous shape-specific observer before creating a new one, so repeated calls
     * never leave two observers attached. The new observer is cast to the concrete channel class
     * that matches getShape(), for example TabularReach when the shape is TABULAR.
     */
    final void updateSubPanels() {
        if (eightPointPanel != null) {
            this.eightPointPanel.detach();
            eightPointPanel = null;
        }
        if (tabularPanel != null) {
            this.tabularPanel.detach();
            tabularPanel = null;
        }


        // A reach whose routing has no channel yet gets no shape-specific observer here.
        BasinElement ee = element.getChannel();
        if (ee != null) {
            if (ee.getShape().equals(ChannelShape.EIGHT_POINT)) {
                this.eightPointPanel =
                        new EightPointObserver(this, this,
                                (EightPointCrossSection) ee);
            } else if (ee.getShape().equals(ChannelShape.TABULAR)) {
                this.tabularPanel =
                        new TabularObserver(this, this, (TabularReach) ee);
            }
        }
    }

    /**
        Initializes the GUI components.
    */
    @Override
    public void initComponents() {

        // Must run before anything else here, because this panel later adds headerLeft,
        // headerCenter and headerRight as its first three components.
        super.initComponents();

        // Every code path below reads values from the channel, so a routing without one is given a
        // trapezoid channel before any widget is built. This changes the model while the panel is
        // being built.
        BasinElement ee = element.getChannel();
        if (ee == null) {
            element.setChannelType(ChannelShape.TRAPEZOID);
            ee = element.getChannel();
        }

        // Fonts.
        Font reg = getFont();
        // Same face and size as the panel font, only bold. It is used for the element name header
        // and value.
        final Font bold = new Font(reg.getName(), Font.BOLD, reg.getSize());

        // Interior.

        // -- Element Name
        JLabel nameHeader = new JLabel(Messages.getString("Element_Name_L"));
        nameHeader.setHorizontalTextPosition(JLabel.RIGHT);
        nameHeader.setToolTipText(Messages.getString("Element_Name_TT"));
        nameHeader.setFont(bold);
        nameLabel = new JLabel(reach.getName());
        nameLabel.setHorizontalAlignment(JLabel.LEADING);
        nameLabel.setFont(bold);

        // -- Initial Conditions.
        FormLabel icLabel = new FormLabel(Messages.getString("HMC_Init_L"),
                false);
        icLabel.setToolTipText(Messages.getString("HMC_Init_TT"));
        this.initialConditionCombo =
                new ComboBox<String>(
                        DataFormats.DateFormat.get());

        // The two labels are sorted with the project name comparator, so their order depends on
        // the message text. Code elsewhere compares the selected text, never the index, so the
        // order does not matter.
        Vector<String> types = new Vector<String>();
        types.add(Messages.getString("HMC_Init_SpecifiedDischarge"));
        types.add(Messages.getString("HMC_Init_DischargeEqualInflow"));
        Collections.sort(types, DataUtil.nameComparator());
        this.initialConditionCombo.setModel(
                new DefaultComboBoxModel<String>(types));
        // The selection is set before the listener is added. This way the initial choice does not
        // reach actionPerformed, which would rebuild the layout while most widgets are still null.
        this.updateInitialCondition(true);
        initialConditionCombo.setActionCommand("initial");
        initialConditionCombo.addActionListener(this);

        // -- Initial Discharge
        String icLab =
                Messages.getString("HMC_InitDischarge_L")
                .concat(" (" + element.getInitialCondition().getUnitsLabel() + ")");
        this.initialDischargeLabel = new FormLabel(icLab, true);
        initialDischargeLabel.setToolTipText(Messages.getString("HMC_InitDischarge_TT"));
        // An undefined value gives an empty field, not text produced by toString on an undefined
        // quantity. The same pattern repeats for length, slope, Manning, index flow, celerity and
        // invert.
        if (element.getInitialCondition().getValue().isDefined()) {
            this.initialDischargeField = new ValueField(
                    element.getInitialCondition().getValue().toString(),
                    DataFormats.DateTextFilter.get());
        } else {
            this.initialDischargeField = new ValueField("",
                    DataFormats.DateTextFilter.get());
        }

        // -- Length
        String len = Messages.getString("HMC_Length_L")
                .concat(" (" + ee.getLength().getUnits() + ")");
        // The label text is the message followed by the channel length units in parentheses. For a
        // message L and units U it reads "L (U)", and it is fixed at build time.
        this.lengthLabel = new FormLabel(len, true);
        lengthLabel.setToolTipText(Messages.getString("HMC_Length_TT"));
        if (ee.getLength().isDefined()) {
            this.lengthField = new ValueField(ee.getLength().toString(),
                    DataFormats.DateTextFilter.get());
        } else {
            this.lengthField = new ValueField("",
                    DataFormats.DateTextFilter.get());
        }

        // -- Slope
        String slp = Messages.getString("HMC_Slope_L")
                .concat(" (" + ee.getSlope().getUnits() + ")");
        this.slopeLabel = new FormLabel(slp, true);
        slopeLabel.setToolTipText(Messages.getString("HMC_Slope_TT"));
        if (ee.getSlope().isDefined()) {
            this.slopeField = new ValueField(ee.getSlope().toString(),
                    DataFormats.DateTextFilter.get());
        } else {
            this.slopeField = new ValueField("",
                    DataFormats.DateTextFilter.get());
        }

        // -- Mannings N.
        this.manningLabel = new FormLabel(Messages.getString("HMC_Manning_L"),
                true);
        manningLabel.setToolTipText(Messages.getString("HMC_Manning_TT"));
        if (ee.getManning().isDefined()) {
            this.manningField = new ValueField(ee.getManning().toString(),
                    DataFormats.DateTextFilter.get());
        } else {
            this.manningField = new ValueField("",
                    DataFormats.DateTextFilter.get());
        }

        // -- Space-time control
        this.spaceTimeLabel = new FormLabel(Messages.getString("HMC_SpaceTime_L"),
                false);
        spaceTimeLabel.setToolTipText(Messages.getString("HMC_SpaceTime_TT"));

        // Unlike the other option lists, these three are not sorted, so the combo always lists
        // them in the order added here.
        Vector<String> stOptions = new Vector<String>();
        stOptions.add(Messages.getString("HMC_SpaceTime_AutoDX_AutoDT"));
        stOptions.add(Messages.getString("HMC_SpaceTime_SpecDX_AutoDT"));
        stOptions.add(Messages.getString("HMC_SpaceTime_SpecDX_SpecDT"));
        this.spaceTimeCombo = new ComboBox<String>(
                DataFormats.DateFormat.get());
        this.spaceTimeCombo.
                setModel(new DefaultComboBoxModel<String>(stOptions));
        // As with the initial-condition combo, the selection is made from the model before the
        // listener is attached, so it does not trigger a layout rebuild.
        this.updateSpaceTimeSelection(true);
        spaceTimeCombo.setActionCommand("space_time");
        spaceTimeCombo.addActionListener(this);

        // -- Index method.
        this.indexMethodLabel = new FormLabel(Messages.getString("HMC_IndexMethod_L"),
                false);
        indexMethodLabel.setToolTipText(Messages.getString("HMC_IndexMethod_TT"));

        Vector<String> idxMethodOptions = new Vector<String>();
        idxMethodOptions.add(Messages.getString("HMC_IndexMethod_Flow"));
        idxMethodOptions.add(Messages.getString("HMC_IndexMethod_Celerity"));
        // Sorted by message text, like the initial-condition labels. updateIndexMethod and the
        // layout code select by text, so sorting is harmless.
        Collections.sort(idxMethodOptions, DataUtil.nameComparator());
        this.indexMethodCombo = new ComboBox<String>(
                DataFormats.DateFormat.get());
        this.indexMethodCombo.
                setModel(new DefaultComboBoxModel<String>(idxMethodOptions));
        this.updateIndexMethod(true);
        indexMethodCombo.setActionCommand("index_method");
        indexMethodCombo.addActionListener(this);

        // -- Index flow.
        String idxFLab =
                Messages.getString("HMC_IndexFlow_L")
                .concat(" (" + element.getIndexFlow().getUnits() + ")");
        this.indexFlowLabel = new FormLabel(idxFLab, true);
        indexFlowLabel.setToolTipText(Messages.getString("HMC_IndexFlow_TT"));
        if (element.getIndexFlow().isDefined()) {
            this.indexFlowField = new ValueField(
                    element.getIndexFlow().toString(),
                    DataFormats.DateTextFilter.get());
        } else {
            this.indexFlowField = new ValueField("",
                    DataFormats.DateTextFilter.get());
        }

        // -- Index Celerity.
        String idxCLab =
                Messages.getString("HMC_IndexCelerity_L")
                .concat(" (" + element.getIndexCelerity().getUnits() + ")");
        this.celerityLabel = new FormLabel(
                idxCLab, true);
        celerityLabel.setToolTipText(Messages.getString("HMC_IndexCelerity_TT"));
        if (element.getIndexCelerity().isDefined()) {
            this.celerityField = new ValueField(
                    element.getIndexCelerity().toString(),
                    DataFormats.DateTextFilter.get());
        } else {
            this.celerityField = new ValueField("",
                    DataFormats.DateTextFilter.get());
        }

        // -- Subreaches.
        this.subreachesLabel = new FormLabel(
                Messages.getString("HMC_Subreaches_L"), true);
        subreachesLabel.setToolTipText(Messages.getString("HMC_Subreaches_TT"));
        // The stored count is forced into the spinner's 1 to 200 range. For example, 0 becomes 1,
        // 350 becomes 200 and 12 stays 12. The spinner model would reject a starting value outside
        // its bounds. An undefined count starts at 1.
        if (element.getSubreaches().isDefined()) {
            int s = element.getSubreaches().intValue();
            if (s < 1) s = 1;
            else if (s > 200) s = 200;
            this.subreachesSpinner = new
                    SpinnerEditorWidget(
                    new SpinnerNumberModel(s, 1, 200, 1));
        } else {
            this.subreachesSpinner = new
                    SpinnerEditorWidget(
                    new SpinnerNumberModel(1, 1, 200, 1));
        }

        // -- Subintervals.
        this.subintervalLabel = new FormLabel(
                Messages.getString("HMC_Subinterval_L"), true);
        subintervalLabel.setToolTipText(Messages.getString("HMC_Subinterval_TT"));

        // ** helper function to establish choices.
        Vector<String> subintOptions = this.subintervalChoices();
        this.subintervalCombo = new ComboBox<String>(
                DataFormats.DateFormat.get());
        this.subintervalCombo.
                setModel(new DefaultComboBoxModel<String>(subintOptions));
        // Chooses the label that matches the stored seconds. Any value not in the list selects the
        // one-hour label.
        this.updateSubintervalSelection(true);

        // -- Shape
        this.shapeLabel = new FormLabel(Messages.getString("HMC_Shape_L"),
                false);
        shapeLabel.setToolTipText(Messages.getString("HMC_Shape_TT"));

        // Six shapes are offered, sorted by message text. The shape is chosen later by
        // updateShapeSelection, once all the shape widgets exist.
        Vector<String> shapeOptions = new Vector<String>();
        shapeOptions.add(Messages.getString("HMC_Circle_L"));
        shapeOptions.add(Messages.getString("HMC_Trap_L"));
        shapeOptions.add(Messages.getString("HMC_Rect_L"));
        shapeOptions.add(Messages.getString("HMC_Trian_L"));
        shapeOptions.add(Messages.getString("HMC_8pt_L"));
        shapeOptions.add(Messages.getString("HMC_Tabular_L"));
        Collections.sort(shapeOptions, DataUtil.nameComparator());

        this.shapeCombo = new ComboBox<String>(
                DataFormats.DateFormat.get());
        this.shapeCombo.setModel(
                new DefaultComboBoxModel<String>(shapeOptions));
        shapeCombo.setActionCommand("shape");
        shapeCombo.addActionListener(this);

        // -- Diameter
        this.diameterLabel = new FormLabel(Messages.getString("HMC_Diameter_L"),
                true);
        diameterLabel.setToolTipText(Messages.getString("HMC_Diameter_TT"));
        // Created empty. refreshAll at the end of this method queues the tasks that load values
        // and unit labels for the current shape.
        this.diameterField = new ValueField("",
                DataFormats.DateTextFilter.get());

        // -- Bottom Width
        this.bottomWidthLabel = new FormLabel(Messages.getString("HMC_Bwidth_L"),
                true);
        bottomWidthLabel.setToolTipText(Messages.getString("HMC_Bwidth_TT"));
        this.bottomWidthField = new ValueField("",
                DataFormats.DateTextFilter.get());

        // -- Side Slope
        this.trapSideLabel = new FormLabel(Messages.getString("HMC_Side_L"), true);
        trapSideLabel.setToolTipText(Messages.getString("HMC_Side_TT"));
        this.trapSideField = new ValueField("",
                DataFormats.DateTextFilter.get());

        // -- Triangular
        this.triSideLabel = new FormLabel(Messages.getString("HMC_Side_L"), true);
        triSideLabel.setToolTipText(Messages.getString("HMC_Side_TT"));
        this.triSideField = new ValueField("",
                DataFormats.DateTextFilter.get());

        // -- Rectangular
        this.rectWidthLabel = new FormLabel(Messages.getString("HMC_Width_L"),
                true);
        rectWidthLabel.setToolTipText(Messages.getString("HMC_Width_TT"));
        this.rectWidthField = new ValueField("",
                DataFormats.DateTextFilter.get());

        // -- 8-Pt left slope
        this.leftSlopeLabel = new FormLabel(
                Messages.getString("HMC_Left_L"), true);
        leftSlopeLabel.setToolTipText(Messages.getString("HMC_Left_TT"));
        this.leftSlopeField = new ValueField("",
                DataFormats.DateTextFilter.get());

        // -- 8-Pt right slope
        this.rightSlopeLabel = new FormLabel(
                Messages.getString("HMC_Right_L"), true);
        rightSlopeLabel.setToolTipText(Messages.getString("HMC_Right_TT"));
        this.rightSlopeField = new ValueField("",
                DataFormats.DateTextFilter.get());

        // -- Cross-section
        this.crossSectionLabel = new FormLabel(Messages.getString("HMC_Xsect_L"),
                true);
        crossSectionLabel.setToolTipText(Messages.getString("HMC_Xsect_TT"));

        this.crossSectionCombo = new ComboBox<String>(
                DataFormats.DateFormat.get());
        crossSectionButton = new JButton(
                IconStore.getIcon("DIALOG_PairedDataChooser"));
        // The chooser button is sized as a square whose side is the combo's height for the
        // maximum, minimum, preferred and current sizes. This keeps the button in step with the
        // combo in the third column. The same block is repeated for each table button.
        int  bh = (int)(crossSectionCombo.getMaximumSize().getHeight());
        int  sh = (int)(crossSectionCombo.getMinimumSize().getHeight());
        int  bw = (int)(crossSectionCombo.getPreferredSize().getHeight());
        crossSectionButton.setMaximumSize(new Dimension(bh, bh));
        crossSectionButton.setMinimumSize(new Dimension(sh, sh));
        crossSectionButton.setPreferredSize(new Dimension(bw, bw));
        bw = (int)(crossSectionCombo.getSize().getHeight());
        crossSectionButton.setSize(bw, bw);
        crossSectionButton.setToolTipText(Messages.getString("HMC_Xsect_Button_TT"));
        crossSectionButton.setActionCommand("cross_section_chooser");
        crossSectionButton.addActionListener(this);

        // Called only after crossSectionCombo exists, because it replaces that combo's model. The
        // flow, area, top-width and perimeter loads below follow the same order.
        this.loadCrossSectionTables();

        // -- Flow table
        this.flowTableLabel = new FormLabel(Messages.getString("HMC_FlowTable_L"),
                true);
        flowTableLabel.setToolTipText(Messages.getString("HMC_FlowTable_TT"));

        this.flowTableCombo = new ComboBox<String>(
                DataFormats.DateFormat.get());
        flowTableButton = new JButton(
                IconStore.getIcon("DIALOG_PairedDataChooser"));
        bh = (int)(flowTableCombo.getMaximumSize().getHeight());
        sh = (int)(flowTableCombo.getMinimumSize().getHeight());
        bw = (int)(flowTableCombo.getPreferredSize().getHeight());
        flowTableButton.setMaximumSize(new Dimension(bh, bh));
        flowTableButton.setMinimumSize(new Dimension(sh, sh));
        flowTableButton.setPreferredSize(new Dimension(bw, bw));
        bw = (int)(flowTableCombo.getSize().getHeight());
        flowTableButton.setSize(bw, bw);
        flowTableButton.setToolTipText(Messages.getString("HMC_FlowTable_Button_TT"));
        flowTableButton.setActionCommand("flow_chooser");
        flowTableButton.addActionListener(this);

        this.loadFlowTables();

        // -- Area table
        this.areaTableLabel = new FormLabel(Messages.getString("HMC_AreaTable_L"),
                true);
        areaTableLabel.setToolTipText(Messages.getString("HMC_AreaTable_TT"));

        this.areaTableCombo = new ComboBox<String>(
                DataFormats.DateFormat.get());
        areaTableButton = new JButton(
                IconStore.getIcon("DIALOG_PairedDataChooser"));
        bh = (int)(areaTableCombo.getMaximumSize().getHeight());
        sh = (int)(areaTableCombo.getMinimumSize().getHeight());
        bw = (int)(areaTableCombo.getPreferredSize().getHeight());
        areaTableButton.setMaximumSize(new Dimension(bh, bh));
        areaTableButton.setMinimumSize(new Dimension(sh, sh));
        areaTableButton.setPreferredSize(new Dimension(bw, bw));
        bw = (int)(areaTableCombo.getSize().getHeight());
        areaTableButton.setSize(bw, bw);
        areaTableButton.setToolTipText(Messages.getString("HMC_AreaTable_Button_TT"));
        areaTableButton.setActionCommand("area_chooser");
        areaTableButton.addActionListener(this);

        this.loadAreaTables();

        // -- Top Width table
        this.topWidthTableLabel = new FormLabel(Messages.getString("HMC_TopWidthTable_L"),
                true);
        topWidthTableLabel.setToolTipText(Messages.getString("HMC_TopWidthTable_TT"));

        this.topWidthTableCombo = new ComboBox<String>(
                DataFormats.DateFormat.get());
        topWidthTableButton = new JButton(
                IconStore.getIcon("DIALOG_PairedDataChooser"));
        bh = (int)(topWidthTableCombo.getMaximumSize().getHeight());
        sh = (int)(topWidthTableCombo.getMinimumSize().getHeight());
        bw = (int)(topWidthTableCombo.getPreferredSize().getHeight());
        topWidthTableButton.setMaximumSize(new Dimension(bh, bh));
        topWidthTableButton.setMinimumSize(new Dimension(sh, sh));
        topWidthTableButton.setPreferredSize(new Dimension(bw, bw));
        bw = (int)(topWidthTableCombo.getSize().getHeight());
        topWidthTableButton.setSize(bw, bw);
        topWidthTableButton.setToolTipText(Messages.getString("HMC_TopWidthTable_Button_TT"));
        topWidthTableButton.setActionCommand("top_width_chooser");
        topWidthTableButton.addActionListener(this);

        this.loadTopWidthTables();

        // -- Perimeter table
        this.perimeterTableLabel = new FormLabel(Messages.getString("HMC_PerimeterTable_L"),
                false);
        perimeterTableLabel.setToolTipText(Messages.getString("HMC_PerimeterTable_TT"));

        this.perimeterTableCombo = new ComboBox<String>(
                DataFormats.DateFormat.get());
        perimeterTableButton = new JButton(
                IconStore.getIcon("DIALOG_PairedDataChooser"));
        bh = (int)(perimeterTableCombo.getMaximumSize().getHeight());
        sh = (int)(perimeterTableCombo.getMinimumSize().getHeight());
        bw = (int)(perimeterTableCombo.getPreferredSize().getHeight());
        perimeterTableButton.setMaximumSize(new Dimension(bh, bh));
        perimeterTableButton.setMinimumSize(new Dimension(sh, sh));
        perimeterTableButton.setPreferredSize(new Dimension(bw, bw));
        bw = (int)(perimeterTableCombo.getSize().getHeight());
        perimeterTableButton.setSize(bw, bw);
        perimeterTableButton.setToolTipText(
                Messages.getString("HMC_perimeterTable_Button_TT"));
        perimeterTableButton.setActionCommand("perimeter_chooser");
        perimeterTableButton.addActionListener(this);

        this.loadPerimeterTables();

        // -- Invert
        String invertLab =
                Messages.getString("HMC_Invert_L")
                .concat(" (" + element.getInvert().getUnits() + ")");
        this.invertLabel = new FormLabel(
                invertLab, false);
        invertLabel.setToolTipText(Messages.getString("HMC_Invert_TT"));
        if (element.getInvert().isDefined()) {
            this.invertField = new ValueField(
                    element.getInvert().toString(),
                    DataFormats.DateTextFilter.get());
        } else {
            this.invertField = new ValueField("",
                    DataFormats.DateTextFilter.get());
        }

        // A grid of 17 rows by 3 columns. Every row that updateComponentLayout adds is a group of
        // three components: a label, an editor, and a filler or button.
        TableLayout layout = new TableLayout(17, 3);
        layout.setColumnSize(0, 0.75D);
        layout.setColumnSize(1, 0.5D);
        layout.setColumnSize(2, 1D);

        layout.setColumnAlignment(0, TableLayout.STYLE_LEADING);
        layout.setColumnAlignment(1, TableLayout.STYLE_STRETCH);
        layout.setColumnAlignment(2, TableLayout.STYLE_TRAILING);

        layout.setRowStyle(0, TableLayout.STYLE_ROW);
        layout.setRowStyle(1, TableLayout.STYLE_ROW);
        layout.setRowStyle(2, TableLayout.STYLE_ROW);
        layout.setRowStyle(3, TableLayout.STYLE_ROW);
        layout.setRowStyle(4, TableLayout.STYLE_ROW);
        layout.setRowStyle(5, TableLayout.STYLE_ROW);
        layout.setRowStyle(6, TableLayout.STYLE_ROW);
        layout.setRowStyle(7, TableLayout.STYLE_ROW);
        layout.setRowStyle(8, TableLayout.STYLE_ROW);
        layout.setRowStyle(9, TableLayout.STYLE_ROW);
        layout.setRowStyle(10, TableLayout.STYLE_ROW);
        layout.setRowStyle(11, TableLayout.STYLE_ROW);
        layout.setRowStyle(12, TableLayout.STYLE_ROW);
        layout.setRowStyle(13, TableLayout.STYLE_ROW);
        layout.setRowStyle(14, TableLayout.STYLE_ROW);
        layout.setRowStyle(15, TableLayout.STYLE_ROW);
        layout.setRowStyle(16, TableLayout.STYLE_ROW);

        layout.setMargins(12, 4, 4, 4);

        layout.setColumnGap(2);
        layout.setRowGap(4);

        layout.setCellAlignment(0, 0, TableLayout.STYLE_CELL);
        layout.setCellAlignment(1, 0, TableLayout.STYLE_CELL);
        layout.setCellAlignment(2, 0, TableLayout.STYLE_CELL);
        layout.setCellAlignment(3, 0, TableLayout.STYLE_CELL);
        layout.setCellAlignment(4, 0, TableLayout.STYLE_CELL);
        layout.setCellAlignment(5, 0, TableLayout.STYLE_CELL);
        layout.setCellAlignment(6, 0, TableLayout.STYLE_CELL);
        layout.setCellAlignment(7, 0, TableLayout.STYLE_CELL);
        layout.setCellAlignment(8, 0, TableLayout.STYLE_CELL);
        layout.setCellAlignment(9, 0, TableLayout.STYLE_CELL);
        layout.setCellAlignment(10, 0, TableLayout.STYLE_CELL);
        layout.setCellAlignment(11, 0, TableLayout.STYLE_CELL);
        layout.setCellAlignment(12, 0, TableLayout.STYLE_CELL);
        layout.setCellAlignment(13, 0, TableLayout.STYLE_CELL);
        layout.setCellAlignment(14, 0, TableLayout.STYLE_CELL);
        layout.setCellAlignment(15, 0, TableLayout.STYLE_CELL);
        layout.setCellAlignment(16, 0, TableLayout.STYLE_CELL);

        layout.setCellFill(0, 0, TableLayout.STYLE_CELL);
        layout.setColumnWeight(0, 0D);
        layout.setColumnWeight(1, 1D);
        layout.setColumnWeight(2, 0D);
        setLayout(layout);

        //Add common components.
        add(headerLeft);
        add(headerCenter);
        add(headerRight);

        // ** Name listing.
        add(nameHeader);
        add(nameLabel);
        add(createFiller());

        // -- Initial Conditions.
        add(icLabel);
        add(initialConditionCombo);
        add(createFiller());

        // Must come before updateComponentLayout and updateEnabledState, because both read
        // shapeCombo's selected item, to pick the shape rows and to decide whether Manning is
        // enabled.
        this.updateShapeSelection(true);

        // Build Component layout.
        this.updateComponentLayout(true);
        this.updateEnabledState(true);

        // Queues loading of the model values and shape-specific unit labels into the fields
        // created above. The widgets get their final text after this method returns.
        refreshAll();
    }//end initComponents.


    /**
     * Rebuilds the rows after the fixed first nine, in a set order: optional initial discharge,
     * length, slope, Manning, space-time, then rows that depend on the mode, the shape row and its
     * rows, and finally the invert row. With false it queues ComponentLayoutUpdater instead.
     */
    final void updateComponentLayout(boolean b) {
        // Build Component layout.
        if (b) {

            // Repeatedly removing index 9 takes away every component after the fixed nine. For
            // example, with 30 components the loop runs 21 times and leaves 9. With 9 or fewer
            // components nothing is removed.
            int len = getComponentCount();
            if (len > 9) {
                for (int i = len; i > 9; --i) {
                    remove(9);
                }
            }

            // Only the specified-discharge choice adds the discharge row. With
            // inflow-equals-discharge the next row after the initial condition is length.
            String initChoice = (String) initialConditionCombo.
                    getSelectedItem();
            if (initChoice.compareTo(
                    Messages.getString("HMC_Init_SpecifiedDischarge")) == 0) {
                add(initialDischargeLabel);
                add(initialDischargeField);
                add(createFiller());
            }

            // ** Specific Length.
            add(lengthLabel);
            add(lengthField);
            add(createFiller());

            // ** Slope.
            add(slopeLabel);
            add(slopeField);
            add(createFiller());

            // ** Manning's n.
            add(manningLabel);
            add(manningField);
            add(createFiller());

            // ** Space/Time Choice
            add(spaceTimeLabel);
            add(spaceTimeCombo);
            add(createFiller());

            // Automatic distance and time adds the index method and then celerity or flow.
            // Specified distance with automatic time adds subreaches before the same index rows.
            // Specified distance and time adds subreaches and subinterval with no index rows.
            String spaceTimeChoice =
                    (String) spaceTimeCombo.getSelectedItem();
            if (spaceTimeChoice.equals(Messages.getString(
                    "HMC_SpaceTime_AutoDX_AutoDT"))) {
                add(indexMethodLabel);
                add(indexMethodCombo);
                add(createFiller());

                String indexMethChoice = (String)
                        indexMethodCombo.getSelectedItem();
                if (indexMethChoice.compareTo(Messages.getString(
                        "HMC_IndexMethod_Celerity")) == 0) {
                    add(celerityLabel);
                    add(celerityField);
                    add(createFiller());
                } else if (indexMethChoice.compareTo(
                        Messages.getString("HMC_IndexMethod_Flow")) == 0) {
                    add(indexFlowLabel);
                    add(indexFlowField);
                    add(createFiller());
                }
            } else if (spaceTimeChoice.equals(
                    Messages.getString("HMC_SpaceTime_SpecDX_AutoDT"))) {
                add(subreachesLabel);
                add(subreachesSpinner);
                add(createFiller());

                add(indexMethodLabel);
                add(indexMethodCombo);
                add(createFiller());

                String indexMethChoice = (String)
                        indexMethodCombo.getSelectedItem();
                if (indexMethChoice.compareTo(Messages.getString
                        ("HMC_IndexMethod_Celerity")) == 0) {
                    add(celerityLabel);
                    add(celerityField);
                    add(createFiller());
                } else if (indexMethChoice.compareTo(Messages.getString
                        ("HMC_IndexMethod_Flow")) == 0) {
                    add(indexFlowLabel);
                    add(indexFlowField);
                    add(createFiller());
                }
            } else if (spaceTimeChoice.equals(Messages.getString
                    ("HMC_SpaceTime_SpecDX_SpecDT"))) {

                add(subreachesLabel);
                add(subreachesSpinner);
                add(createFiller());
                add(subintervalLabel);
                add(subintervalCombo);
                add(createFiller());
            }

            // ** Shape Choice
            add(this.shapeLabel);
            add(shapeCombo);
            add(createFiller());

            // Eight-point and tabular rows put a chooser button in the third column where other
            // rows have a filler. Tabular adds four such rows, one for each table combo.
            String shapeChoice = (String) shapeCombo.getSelectedItem();
            if (shapeChoice.compareTo(Messages.getString("HMC_Circle_L")) == 0) {
                add(diameterLabel);
                add(diameterField);
                add(createFiller());
            } else if (shapeChoice.compareTo(Messages.getString("HMC_Trap_L")) == 0) {
                add(bottomWidthLabel);
                add(bottomWidthField);
                add(createFiller());

                add(trapSideLabel);
                add(trapSideField);
                add(createFiller());
            } else if (shapeChoice.compareTo(Messages.getString("HMC_Trian_L")) == 0) {
                add(triSideLabel);
                add(triSideField);
                add(createFiller());
            } else if (shapeChoice.compareTo(Messages.getString("HMC_Rect_L")) == 0) {
                add(rectWidthLabel);
                add(rectWidthField);
                add(createFiller());
            } else if (shapeChoice.compareTo(Messages.getString("HMC_8pt_L")) == 0) {
                add(leftSlopeLabel);
                add(leftSlopeField);
                add(createFiller());

                add(rightSlopeLabel);
                add(rightSlopeField);
                add(createFiller());

                add(crossSectionLabel);
                add(crossSectionCombo);
                add(crossSectionButton);
            } else if (shapeChoice.compareTo(Messages.getString("HMC_Tabular_L")) == 0) {
                add(flowTableLabel);
                add(flowTableCombo);
                add(flowTableButton);
                add(areaTableLabel);
                add(areaTableCombo);
                add(areaTableButton);
                add(topWidthTableLabel);
                add(topWidthTableCombo);
                add(topWidthTableButton);
                add(perimeterTableLabel);
                add(perimeterTableCombo);
                add(perimeterTableButton);
            }

            // ** Invert Field
            add(invertLabel);
            add(invertField);
            add(createFiller());

            // The child list has changed, so the layout is invalidated and recomputed and the
            // panel repainted right away.
            invalidate();
            validate();
            repaint();
        } else {
            SwingUtilities.invokeLater(new ComponentLayoutUpdater(this));
        }
    }//end updateComponentLayout.

    /**
     * Makes the shape combo match the model's channel shape. The combo is reselected only when its
     * text differs, but the original value is always set, so the combo's baseline follows the
     * model. It then refreshes enabled states, because Manning depends on the shape.
     */
    final void updateShapeSelection(boolean b) {
        if (b) {
            ChannelShape shape = element.getChannel().getShape();
            String choose = (String) shapeCombo.getSelectedItem();
            if (shape.equals(ChannelShape.CIRCULAR)) {
                if (choose.compareTo(Messages.getString("HMC_Circle_L")) != 0) {
                    shapeCombo.setSelectedItem(Messages.getString("HMC_Circle_L"));
                }
                shapeCombo.setOriginalValue(Messages.getString("HMC_Circle_L"));
            } else if (shape.equals(ChannelShape.RECTANGULAR)) {
                if (choose.compareTo(Messages.getString("HMC_Rect_L")) != 0) {
                    shapeCombo.setSelectedItem(Messages.getString("HMC_Rect_L"));
                }
                shapeCombo.setOriginalValue(Messages.getString("HMC_Rect_L"));
            } else if (shape.equals(ChannelShape.TRIANGULAR)) {
                if (choose.compareTo(Messages.getString("HMC_Trian_L")) != 0) {
                    shapeCombo.setSelectedItem(Messages.getString("HMC_Trian_L"));
                }
                shapeCombo.setOriginalValue(Messages.getString("HMC_Trian_L"));
            } else if (shape.equals(ChannelShape.TRAPEZOID)) {
                if (choose.compareTo(Messages.getString("HMC_Trap_L")) != 0) {
                    shapeCombo.setSelectedItem(Messages.getString("HMC_Trap_L"));
                }
                shapeCombo.setOriginalValue(Messages.getString("HMC_Trap_L"));
            } else if (shape.equals(ChannelShape.EIGHT_POINT)) {
                if (choose.compareTo(Messages.getString("HMC_8pt_L")) != 0) {
                    shapeCombo.setSelectedItem(Messages.getString("HMC_8pt_L"));
                }
                shapeCombo.setOriginalValue(Messages.getString("HMC_8pt_L"));
            } else if (shape.equals(ChannelShape.TABULAR)) {
                if (choose.compareTo(Messages.getString("HMC_Tabular_L")) != 0) {
                    shapeCombo.setSelectedItem(Messages.getString("HMC_Tabular_L"));
                }
                shapeCombo.setOriginalValue(Messages.getString("HMC_Tabular_L"));
            }
            this.updateEnabledState(true);
        } else {
            // The shape is read now and passed to BasinShapeUpdater, so the queued task uses the
            // shape from the time of the call even if the model changes before the task runs.
            ChannelShape shape =
                    element.getChannel().getShape();
            SwingUtilities.invokeLater(new BasinShapeUpdater(this, shape));
        }
    }//end updateShapeSelection.

    /**
     * Lists the pattern names of all distance-elevation paired data, sorted by the name
     * comparator. The "none" text is inserted at index 0 after sorting so it always stays first.
     * If any step throws NullPointerException the combo keeps its previous model.
     */
    protected void loadCrossSectionTables() {
        try {
            List pdList = ProjectDataRegistry.getPairedDataContainer().
                    getByType(PairedDataType.DISTANCE_ELEVATION_TABLE);
            Vector<String> names = new Vector<String>();
            PairedData pd;
            int len = pdList.size();
            for (int i = 0; i < len; ++i) {
                pd = (PairedData) pdList.get(i);
                names.add(pd.getPatternName());
            }
            Collections.sort(names, DataUtil.nameComparator());
            // updateEnabledState relies on this entry being at index 0 when it treats a model size
            // of 1 as "no tables". The chooser code relies on it when it starts its loop at index
            // 1.
            names.add(0, Messages.getString("HMC_Xsect_None"));
            this.crossSectionCombo.setModel(
                    new DefaultComboBoxModel<String>(names));
        } catch (NullPointerException npe) {
        }
    }//end loadCrossSectionTables.

    /**
     * Same pattern as loadCrossSectionTables, for stage-flow tables with their own "none" text at
     * index 0.
     */
    protected void loadFlowTables() {
        try {
            List pdList = ProjectDataRegistry.getPairedDataContainer().
                    getByType(PairedDataType.STAGE_FLOW_TABLE);
            Vector<String> names = new Vector<String>();
            PairedData pd;
            int len = pdList.size();
            for (int i = 0; i < len; ++i) {
                pd = (PairedData) pdList.get(i);
                names.add(pd.getPatternName());
            }
            Collections.sort(names, DataUtil.nameComparator());
            names.add(0, Messages.getString("HMC_FlowTable_None"));
            this.flowTableCombo.setModel(
                    new DefaultComboBoxModel<String>(names));
        } catch (NullPointerException npe) {
        }
    }//end loadFlowTables.

    /**
     * Same pattern, for elevation-area tables.
     */
    protected void loadAreaTables() {
        try {
            List pdList = ProjectDataRegistry.getPairedDataContainer().
                    getByType(PairedDataType.ELEVATION_AREA_TABLE);
            Vector<String> names = new Vector<String>();
            PairedData pd;
            int len = pdList.size();
            for (int i = 0; i < len; ++i) {
                pd = (PairedData) pdList.get(i);
                names.add(pd.getPatternName());
            }
            Collections.sort(names, DataUtil.nameComparator());
            names.add(0, Messages.getString("HMC_AreaTable_None"));
            this.areaTableCombo.setModel(
                    new DefaultComboBoxModel<String>(names));
        } catch (NullPointerException npe) {
        }
    }//end loadAreaTables.

    /**
     * Same pattern, for elevation-width tables feeding the top-width combo.
     */
    protected void loadTopWidthTables() {
        try {
            List pdList = ProjectDataRegistry.getPairedDataContainer().
                    getByType(PairedDataType.ELEVATION_WIDTH_TABLE);
            Vector<String> names = new Vector<String>();
            PairedData pd;
            int len = pdList.size();
            for (int i = 0; i < len; ++i) {
                pd = (PairedData) pdList.get(i);
                names.add(pd.getPatternName());
            }
            Collections.sort(names, DataUtil.nameComparator());
            names.add(0, Messages.getString("HMC_TopWidthTable_None"));
            this.topWidthTableCombo.setModel(
                    new DefaultComboBoxModel<String>(names));
        } catch (NullPointerException npe) {
        }
    }//end loadTopWidthTables.

    /**
     * Same pattern, for elevation-perimeter tables.
     */
    protected void loadPerimeterTables() {
        try {
            List pdList = ProjectDataRegistry.getPairedDataContainer().
                    getByType(PairedDataType.ELEVATION_PERIMETER_TABLE);
            Vector<String> names = new Vector<String>();
            PairedData pd;
            int len = pdList.size();
            for (int i = 0; i < len; ++i) {
                pd = (PairedData) pdList.get(i);
                names.add(pd.getPatternName());
            }
            Collections.sort(names, DataUtil.nameComparator());
            names.add(0, Messages.getString("HMC_PerimeterTable_None"));
            this.perimeterTableCombo.setModel(
                    new DefaultComboBoxModel<String>(names));
        } catch (NullPointerException npe) {
        }
    }//end loadPerimeterTables.

    /**
     * A null or empty stored name selects "none". A name that is not in the combo model also falls
     * back to "none", which is detected by the selection not matching the stored name.
     */
    protected void updateCrossSectionSelection(boolean b) {
        if (b) {
            String xName = "";
            if (element.getChannelType().equals(ChannelShape.EIGHT_POINT)) {
                xName = ((EightPointCrossSection) element.getChannel()).getCrossSectionName();
            }
            if (xName == null || xName.length() <= 0) {
                crossSectionCombo.setSelectedItem(Messages.getString("HMC_Xsect_None"));
                crossSectionCombo.setOriginalValue(Messages.getString("HMC_Xsect_None"));
            } else {
                crossSectionCombo.setSelectedItem(xName);
                crossSectionCombo.setOriginalValue(xName);
                if (!xName.equals(crossSectionCombo.getSelectedItem())) {
                    crossSectionCombo.setSelectedItem(Messages.getString("HMC_Xsect_None"));
                    crossSectionCombo.setOriginalValue(Messages.getString("HMC_Xsect_None"));
                }
            }
        } else {
            // The queued path reads the name only when the channel is eight-point. For any other
            // shape it passes the empty string, which the immediate path treats as "none".
            String xName = "";
            if (element.getChannelType().equals(ChannelShape.EIGHT_POINT)) {
                xName = ((EightPointCrossSection) element.getChannel()).getCrossSectionName();
            }
            SwingUtilities.invokeLater(new SetXsectSelectionTask(this, xName));
        }
    }//end updateCrossSection Selection.

    /**
     * Selects the stored flow table name, or "none" for another shape or an empty or null name.
     * Here the fallback to "none" happens when the combo reports no selection after the attempt,
     * not through a name comparison.
     */
    protected void updateFlowTableSelection(boolean b) {
        if (b) {
            String xName = "";
            if (element.getChannelType().equals(ChannelShape.TABULAR)) {
                xName = ((TabularReach) element.getChannel()).getFlowTableName();
            }
            if (xName == null || xName.length() <= 0) {
                flowTableCombo.setSelectedItem(Messages.getString("HMC_FlowTable_None"));
                flowTableCombo.setOriginalValue(Messages.getString("HMC_FlowTable_None"));
            } else {
                flowTableCombo.setSelectedItem(xName);
                flowTableCombo.setOriginalValue(xName);
                if (flowTableCombo.getSelectedItem() == null) {
                    flowTableCombo.setSelectedItem(Messages.getString("HMC_FlowTable_None"));
                    flowTableCombo.setOriginalValue(Messages.getString("HMC_FlowTable_None"));
                }
            }
        } else {
            String xName = "";
            if (element.getChannelType().equals(ChannelShape.TABULAR)) {
                xName = ((TabularReach) element.getChannel()).getFlowTableName();
            }
            SwingUtilities.invokeLater(new SetFlowTableSelectionTask(this, xName));
        }
    }//end updateFlowTable Selection.

    /**
     * Same logic as updateFlowTableSelection, using the area table name of a TabularReach channel.
     */
    protected void updateAreaTableSelection(boolean b) {
        if (b) {
            String xName = "";
            if (element.getChannelType().equals(ChannelShape.TABULAR)) {
                xName = ((TabularReach) element.getChannel()).getAreaTableName();
            }
            if (xName == null || xName.length() <= 0) {
                areaTableCombo.setSelectedItem(Messages.getString("HMC_AreaTable_None"));
                areaTableCombo.setOriginalValue(Messages.getString("HMC_AreaTable_None"));
            } else {
                areaTableCombo.setSelectedItem(xName);
                areaTableCombo.setOriginalValue(xName);
                if (areaTableCombo.getSelectedItem() == null) {
                    areaTableCombo.setSelectedItem(Messages.getString("HMC_AreaTable_None"));
                    areaTableCombo.setOriginalValue(Messages.getString("HMC_AreaTable_None"));
                }
            }
        } else {
            String xName = "";
            if (element.getChannelType().equals(ChannelShape.TABULAR)) {
                xName = ((TabularReach) element.getChannel()).getAreaTableName();
            }
            SwingUtilities.invokeLater(new SetAreaTableSelectionTask(this, xName));
        }
    }//end updateAreaTable Selection.

    /**
     * Same logic, using getWidthTableName for the top-width combo.
     */
    protected void updateTopWidthSelection(boolean b) {
        if (b) {
            String xName = "";
            if (element.getChannelType().equals(ChannelShape.TABULAR)) {
                xName = ((TabularReach) element.getChannel()).getWidthTableName();
            }
            if (xName == null || xName.length() <= 0) {
                topWidthTableCombo.setSelectedItem(Messages.getString("HMC_TopWidthTable_None"));
                topWidthTableCombo.setOriginalValue(Messages.getString("HMC_TopWidthTable_None"));
            } else {
                topWidthTableCombo.setSelectedItem(xName);
                topWidthTableCombo.setOriginalValue(xName);
                if (topWidthTableCombo.getSelectedItem() == null) {
                    topWidthTableCombo.setSelectedItem(Messages.getString("HMC_TopWidthTable_None"));
                    topWidthTableCombo.setOriginalValue(Messages.getString("HMC_TopWidthTable_None"));
                }
            }
        } else {
            String xName = "";
            if (element.getChannelType().equals(ChannelShape.TABULAR)) {
                xName = ((TabularReach) element.getChannel()).getWidthTableName();
            }
            SwingUtilities.invokeLater(new SetTopWidthTableSelectionTask(this, xName));
        }
    }//end updateTopWidth Selection.

    /**
     * Same logic, using getPerimeterTableName for the perimeter combo.
     */
    protected void updatePerimeterSelection(boolean b) {
        if (b) {
            String xName = "";
            if (element.getChannelType().equals(ChannelShape.TABULAR)) {
                xName = ((TabularReach) element.getChannel()).getPerimeterTableName();
            }
            if (xName == null || xName.length() <= 0) {
                perimeterTableCombo.setSelectedItem(Messages.getString("HMC_PerimeterTable_None"));
                perimeterTableCombo.setOriginalValue(Messages.getString("HMC_PerimeterTable_None"));
            } else {
                perimeterTableCombo.setSelectedItem(xName);
                perimeterTableCombo.setOriginalValue(xName);
                if (perimeterTableCombo.getSelectedItem() == null) {
                    perimeterTableCombo.setSelectedItem(Messages.getString("HMC_PerimeterTable_None"));
                    perimeterTableCombo.setOriginalValue(Messages.getString("HMC_PerimeterTable_None"));
                }
            }
        } else {
            String xName = "";
            if (element.getChannelType().equals(ChannelShape.TABULAR)) {
                xName = ((TabularReach) element.getChannel()).getPerimeterTableName();
            }
            SwingUtilities.invokeLater(new SetPerimeterTableSelectionTask(this, xName));
        }
    }//end updatePerimeter Selection.

    /**
     * These five refresh methods only queue a task on the event dispatch thread and return at
     * once. The work is done by the task classes they construct.
     */
    protected void refreshSubreachPanels() {
        SwingUtilities.invokeLater(new SubreachPanelsRefresher(this));
    }//end refresh Subreach Panels.

    protected void refreshIndexPanels() {
        SwingUtilities.invokeLater(new IndexPanelsRefresher(this));
    }//end refresh Index Panels.

    protected void refreshSpaceTimeControls() {
        SwingUtilities.invokeLater(new SpaceTimeControlsRefresher(this));
    }//end refresh SpaceTime Controls.

    protected void refreshTableLinks() {
        SwingUtilities.invokeLater(new TableLinksRefresher(this));
    }//end refresh Table Links.

    protected void refreshTableState() {
        SwingUtilities.invokeLater(new TableStateRefresher(this));
    }//end refresh Table State.

    /**
     * Every editor depends on basinModel.savePermitted(). When saving is not permitted all of them
     * are disabled. When it is, Manning is disabled and marked not required for the tabular shape,
     * and each table combo and its button are enabled only when the model holds more than the
     * "none" entry.
     */
    public void updateEnabledState(boolean b) {
        boolean enabled = basinModel.savePermitted();
        if (b) {
            if (enabled) {
                // Permit modifications.
                initialConditionCombo.setEnabled(true);
                initialDischargeField.setEnabled(true);

                lengthField.setEnabled(true);
                slopeField.setEnabled(true);
                // Manning's N is disabled for Tabular options.
                if (((String) shapeCombo.getSelectedItem()).equals(
                        Messages.getString("HMC_Tabular_L"))) {
                    manningField.setEnabled(false);
                    manningLabel.setRequired(false);
                } else {
                    manningField.setEnabled(true);
                    manningLabel.setRequired(true);
                }

                spaceTimeCombo.setEnabled(true);
                indexMethodCombo.setEnabled(true);
                indexFlowField.setEnabled(true);
                celerityField.setEnabled(true);
                subreachesSpinner.setEnabled(true);
                subintervalCombo.setEnabled(true);

                invertField.setEnabled(true);
                shapeCombo.setEnabled(true);

                diameterField.setEnabled(true);

                bottomWidthField.setEnabled(true);
                trapSideField.setEnabled(true);
                triSideField.setEnabled(true);
                rectWidthField.setEnabled(true);

                leftSlopeField.setEnabled(true);
                rightSlopeField.setEnabled(true);

                // A size of 1 means the model holds only the "none" entry that
                // loadCrossSectionTables puts at index 0, so there is nothing to choose or browse.
                if (crossSectionCombo.getModel().getSize() > 1) {
                    crossSectionCombo.setEnabled(true);
                    crossSectionButton.setEnabled(true);
                } else {
                    crossSectionCombo.setEnabled(false);
                    crossSectionButton.setEnabled(false);
                }

                if (flowTableCombo.getModel().getSize() > 1) {
                    flowTableCombo.setEnabled(true);
                    flowTableButton.setEnabled(true);
                } else {
                    flowTableCombo.setEnabled(false);
                    flowTableButton.setEnabled(false);
                }

                if (areaTableCombo.getModel().getSize() > 1) {
                    areaTableCombo.setEnabled(true);
                    areaTableButton.setEnabled(true);
                } else {
                    areaTableCombo.setEnabled(false);
                    areaTableButton.setEnabled(false);
                }

                if (topWidthTableCombo.getModel().getSize() > 1) {
                    topWidthTableCombo.setEnabled(true);
                    topWidthTableButton.setEnabled(true);
                } else {
                    topWidthTableCombo.setEnabled(false);
                    topWidthTableButton.setEnabled(false);
                }

                if (perimeterTableCombo.getModel().getSize() > 1) {
                    perimeterTableCombo.setEnabled(true);
                    perimeterTableButton.setEnabled(true);
                } else {
                    perimeterTableCombo.setEnabled(false);
                    perimeterTableButton.setEnabled(false);
                }
            } else {
                initialConditionCombo.setEnabled(false);
                initialDischargeField.setEnabled(false);

                lengthField.setEnabled(false);
                slopeField.setEnabled(false);
                manningField.setEnabled(false);
                spaceTimeCombo.setEnabled(false);
                indexMethodCombo.setEnabled(false);
                indexFlowField.setEnabled(false);
                celerityField.setEnabled(false);
                subreachesSpinner.setEnabled(false);
                subintervalCombo.setEnabled(false);

                invertField.setEnabled(false);
                shapeCombo.setEnabled(false);

                diameterField.setEnabled(false);

                bottomWidthField.setEnabled(false);
                trapSideField.setEnabled(false);
                triSideField.setEnabled(false);
                rectWidthField.setEnabled(false);

                leftSlopeField.setEnabled(false);
                rightSlopeField.setEnabled(false);
                crossSectionCombo.setEnabled(false);
                crossSectionButton.setEnabled(false);

                flowTableCombo.setEnabled(false);
                flowTableButton.setEnabled(false);
                areaTableCombo.setEnabled(false);
                areaTableButton.setEnabled(false);
                topWidthTableCombo.setEnabled(false);
                topWidthTableButton.setEnabled(false);
                perimeterTableCombo.setEnabled(false);
                perimeterTableButton.setEnabled(false);
            }
        } else {
            // The permission is read now and passed to the queued task, which applies the enabled
            // or disabled state later.
            SwingUtilities.invokeLater(new ReachEnabledStateUpdater(this, enabled));
        }
    }

    /**
     * Writes the widgets to the routing element in a set order: initial condition, invert,
     * space-time settings, then the channel shape and its parameters. Only values for the visible
     * mode and shape are written, and hidden fields are ignored. It always returns true.
     */
    @Override
    public boolean applyChanges() {
        BasinElement ee = null;

        // The observer is detached first so the setter calls below do not reach it in the middle
        // of the save. A new one is attached at the end.
        if (elementSummary != null) {
            this.elementSummary.detach();
            elementSummary = null;
        }

        // -- Initial Conditions.
        String initChoice =
                (String) initialConditionCombo.getSelectedItem();
        // The discharge text is saved only with the specified-discharge choice. Choosing combined
        // inflow changes the type and leaves the stored discharge untouched.
        if (initChoice.compareTo(
                Messages.getString("HMC_Init_SpecifiedDischarge")) == 0) {
            this.element.setInitialType(VariableType.SPECIFIED_OUTFLOW);
            this.element.setInitialDischarge(
                    initialDischargeField.getText());
        } else {
            this.element.setInitialType(VariableType.COMBINED_INFLOW);
        }

        // -- Invert
        this.element.setInvert(invertField.getText());

        // -- Space Time control.
        String spaceTimeChoice =
                (String) spaceTimeCombo.getSelectedItem();
        if (spaceTimeChoice.equals(
                Messages.getString("HMC_SpaceTime_AutoDX_AutoDT"))) {
            this.element.setSpaceTimeMethod(SpaceTimeMethod.AUTO_DX_DT);

            String indexMethChoice = (String)
                    indexMethodCombo.getSelectedItem();
            if (indexMethChoice.compareTo(Messages.getString(
                    "HMC_IndexMethod_Celerity")) == 0) {
                this.element.
                        setIndexMethod(IndexMethod.INDEX_CELERITY);
                this.element.setIndexCelerity(celerityField.getText());
            } else if (indexMethChoice.compareTo(
                    Messages.getString("HMC_IndexMethod_Flow")) == 0) {
                this.element.
                        setIndexMethod(IndexMethod.INDEX_FLOW);
                this.element.setIndexFlow(indexFlowField.getText());
            }
        } else if (spaceTimeChoice.equals(
                Messages.getString("HMC_SpaceTime_SpecDX_AutoDT"))) {
            this.element.setSpaceTimeMethod(SpaceTimeMethod.SPEC_DX_AUTO_DT);
            // A ParseException from commitEdit is ignored, so text the spinner cannot parse is
            // dropped and its last valid value is saved. The count is stored as text and then read
            // back into the spinner, so the spinner shows exactly what the element kept.
            try {
                this.subreachesSpinner.commitEdit();
            } catch (ParseException ppe) {
            }
            Integer subreaches =
                    (Integer) this.subreachesSpinner.getValue();
            this.element.setSubreaches(subreaches.toString());
            this.subreachesSpinner.setValue(
                    new Integer(element.getSubreaches().intValue()));

            String indexMethChoice = (String)
                    indexMethodCombo.getSelectedItem();
            if (indexMethChoice.compareTo(Messages.getString(
                    "HMC_IndexMethod_Celerity")) == 0) {
                this.element.
                        setIndexMethod(IndexMethod.INDEX_CELERITY);
                this.element.setIndexCelerity(celerityField.getText());
            } else if (indexMethChoice.compareTo(
                    Messages.getString("HMC_IndexMethod_Flow")) == 0) {
                this.element.
                        setIndexMethod(IndexMethod.INDEX_FLOW);
                this.element.setIndexFlow(indexFlowField.getText());
            }
        } else if (spaceTimeChoice.equals(Messages.getString
                ("HMC_SpaceTime_SpecDX_SpecDT"))) {
            this.element.setSpaceTimeMethod(SpaceTimeMethod.SPEC_DX_DT);
            try {
                this.subreachesSpinner.commitEdit();
            } catch (ParseException ppe) {
            }
            Integer subreaches =
                    (Integer) this.subreachesSpinner.getValue();
            this.element.setSubreaches(subreaches.toString());
            this.subreachesSpinner.setValue(
                    new Integer(element.getSubreaches().intValue()));

            String subintChoice =
                    (String) subintervalCombo.getSelectedItem();
            // The selected label becomes whole seconds. For example, the 15-minute label gives 900
            // and the one-hour label gives 3600, and the result is stored as a HecDouble.
            int rawSeconds = subintervalSeconds(subintChoice);
            this.element.setSubinterval(new HecDouble(rawSeconds, 0));
        }

        // -- Channel shape.
        String shapeChoice = (String) shapeCombo.getSelectedItem();
        // Each shape branch sets the shape before reading the channel. The cast that follows
        // relies on setChannelShape producing the matching channel class.
        if (shapeChoice.compareTo(Messages.getString("HMC_Circle_L")) == 0) {
            this.element.setChannelType(ChannelShape.CIRCULAR);
            ee = element.getChannel();
            ((CircularSection) ee).setLength(this.lengthField.getText());
            ((CircularSection) ee).setSlope(this.slopeField.getText());
            ((CircularSection) ee).setManning(this.manningField.getText());
            ((CircularSection) ee).setDiameterByName(this.diameterField.getText());
        } else if (shapeChoice.compareTo(Messages.getString("HMC_Trap_L")) == 0) {
            this.element.setChannelType(ChannelShape.TRAPEZOID);
            ee = element.getChannel();
            ((TrapezoidSection) ee).setLength(lengthField.getText());
            ((TrapezoidSection) ee).setSlope(slopeField.getText());
            ((TrapezoidSection) ee).setManning(manningField.getText());
            ((TrapezoidSection) ee).setBottomWidth(bottomWidthField.getText());
            ((TrapezoidSection) ee).setSideSlope(trapSideField.getText());
        } else if (shapeChoice.compareTo(Messages.getString("HMC_Rect_L")) == 0) {
            this.element.setChannelType(ChannelShape.RECTANGULAR);
            ee = element.getChannel();
            ((RectangularChannel) ee).setLength(lengthField.getText());
            ((RectangularChannel) ee).setSlope(slopeField.getText());
            ((RectangularChannel) ee).setManning(manningField.getText());
            ((RectangularChannel) ee).setBottomWidth(rectWidthField.getText());
        } else if (shapeChoice.compareTo(Messages.getString("HMC_Trian_L")) == 0) {
            this.element.setChannelType(ChannelShape.TRIANGULAR);
            ee = element.getChannel();
            ((TriangularSection) ee).setLength(lengthField.getText());
            ((TriangularSection) ee).setSlope(slopeField.getText());
            ((TriangularSection) ee).setManning(manningField.getText());
            ((TriangularSection) ee).setSideSlope(triSideField.getText());
        } else if (shapeChoice.compareTo(Messages.getString("HMC_8pt_L")) == 0) {
            this.element.setChannelType(ChannelShape.EIGHT_POINT);
            ee = element.getChannel();
            ((EightPointCrossSection) ee).setLength(lengthField.getText());
            ((EightPointCrossSection) ee).setSlope(slopeField.getText());
            ((EightPointCrossSection) ee).setMainManningsN(manningField.getText());
            ((EightPointCrossSection) ee).setLeftManningsN(leftSlopeField.getText());
            ((EightPointCrossSection) ee).setRightManningsN(rightSlopeField.getText());

            String xName = (String) crossSectionCombo.getSelectedItem();
            if (xName.compareTo(Messages.getString("HMC_Xsect_None")) == 0) {
                ((EightPointCrossSection) ee).setCrossSectionName("");
            } else {
                ((EightPointCrossSection) ee).setCrossSectionName(xName);
            }
        } else if (shapeChoice.compareTo(Messages.getString("HMC_Tabular_L")) == 0) {
            this.element.setChannelType(ChannelShape.TABULAR);
            ee = element.getChannel();
            ((TabularReach) ee).setLength(lengthField.getText());
            ((TabularReach) ee).setSlope(slopeField.getText());

            String xName = (String) flowTableCombo.getSelectedItem();
            if (xName.compareTo(Messages.getString("HMC_FlowTable_None")) == 0) {
                ((TabularReach) ee).setFlowTableName("");
            } else {
                ((TabularReach) ee).setFlowTableName(xName);
            }
            xName = (String) areaTableCombo.getSelectedItem();
            if (xName.compareTo(Messages.getString("HMC_AreaTable_None")) == 0) {
                ((TabularReach) ee).setAreaTableName("");
            } else {
                ((TabularReach) ee).setAreaTableName(xName);
            }
            xName = (String) topWidthTableCombo.getSelectedItem();
            if (xName.compareTo(Messages.getString("HMC_TopWidthTable_None")) == 0) {
                ((TabularReach) ee).setWidthTableName("");
            } else {
                ((TabularReach) ee).setWidthTableName(xName);
            }
            xName = (String) perimeterTableCombo.getSelectedItem();
            if (xName.compareTo(Messages.getString("HMC_PerimeterTable_None")) == 0) {
                ((TabularReach) ee).setPerimeterTableName("");
            } else {
                ((TabularReach) ee).setPerimeterTableName(xName);
            }
        }
        // Attached to this.element as it is after the save. The shape branches only change the
        // channel type on the same element object.
        elementSummary =
                new RoutingObserver(this, this, this.element);

        return true;
    }

    /**
     * May be called from any thread. It only queues ReachDataChangeTask with the changed path name
     * and returns at once.
     */
    @Override
    public void notifyChanged(String pathname) {
        SwingUtilities.invokeLater(new ReachDataChangeTask(this, pathname));
    }

    /**
     * Points element at the reach's current routing and then calls every updater. The false flag
     * and the field updaters queue their tasks with invokeLater, which runs them in the order
     * queued, so shape selection happens before the shape field values and the table selections.
     */
    @Override
    public void refreshAll() {
        // The cast assumes the reach's current routing is still Muskingum-Cunge. Any other routing
        // type would throw ClassCastException here.
        element = (MuskingumCungeRoute) reach.getRouting();
        this.updateInitialCondition(false);
        this.updateInitDischargeField();
        this.updateSpaceTimeSelection(false);
        this.updateSubreachesField();
        this.updateSubintervalSelection(false);

        this.updateIndexMethod(false);
        this.updateIndexFlowField();
        this.updateIndexCelerityField();

        this.updateLengthField();
        this.updateSlopeField();
        this.updateManningField();
        this.updateInvertField();

        this.updateShapeSelection(false);
        this.updateDiameterField();
        this.updateBottomWidthField();
        this.updateTrapSideField();
        this.updateTriSideField();
        this.updateRectWidthField();
        this.updateLeftSlopeField();
        this.updateRightSlopeField();

        this.updateCrossSectionSelection(false);

        this.updateFlowTableSelection(false);
        this.updateAreaTableSelection(false);
        this.updateTopWidthSelection(false);
        this.updatePerimeterSelection(false);
    }//end refreshAll.

    /**
     * Any initial type other than SPECIFIED_OUTFLOW selects the inflow-equals-discharge label. The
     * queued path passes the type read at call time to InitialConditionUpdater.
     */
    final void updateInitialCondition(boolean b) {
        if (b) {
            if (element.getInitialType().equals(
                    VariableType.SPECIFIED_OUTFLOW)) {
                initialConditionCombo.
                        setSelectedItem(Messages.getString(
                        "HMC_Init_SpecifiedDischarge"));
                initialConditionCombo.
                        setOriginalValue(Messages.getString(
                        "HMC_Init_SpecifiedDischarge"));
            } else {
                initialConditionCombo.
                        setSelectedItem(Messages.getString(
                        "HMC_Init_DischargeEqualInflow"));
                initialConditionCombo.
                        setOriginalValue(Messages.getString(
                        "HMC_Init_DischargeEqualInflow"));
            }
        } else {
            VariableType type = element.getInitialType();
            SwingUtilities.invokeLater(new InitialConditionUpdater(this, type));
        }
    }//end updateInitialCondition.

    /**
     * Unlike the flag-taking methods, this one and the other field updaters always queue their
     * work. They turn an undefined value into an empty string before handing it to the task.
     */
    final void updateInitDischargeField() {
        String val;
        if (element.getInitialCondition().getValue().isDefined()) {
            val = element.getInitialCondition().getValue().toString();
        } else {
            val = "";
        }
        SwingUtilities.invokeLater(new InitDischargeFieldUpdater(this, val));
    }//end updateInitDischarge.

    /**
     * Reads the channel's length, not a routing value, and queues LengthFieldUpdater with the text
     * or an empty string.
     */
    final void updateLengthField() {

        BasinElement ee = this.element.getChannel();
        String val;
        if (ee.getLength().isDefined()) {
            val = ee.getLength().toString();
        } else {
            val = "";
        }
        SwingUtilities.invokeLater(new LengthFieldUpdater(this, val));
    }//end updateLength.


    /**
     * Twenty-one labels, from one second to one hour. subintervalSeconds and
     * updateSubintervalSelection must list the same labels for a value to survive a save and
     * reload.
     */
    private Vector<String> subintervalChoices() {
        Vector<String> opts = new Vector<String>();
        opts.add(Messages.getString("HMC_Subinterval_1sec"));
        opts.add(Messages.getString("HMC_Subinterval_2sec"));
        opts.add(Messages.getString("HMC_Subinterval_3sec"));
        opts.add(Messages.getString("HMC_Subinterval_4sec"));
        opts.add(Messages.getString("HMC_Subinterval_5sec"));
        opts.add(Messages.getString("HMC_Subinterval_6sec"));
        opts.add(Messages.getString("HMC_Subinterval_10sec"));
        opts.add(Messages.getString("HMC_Subinterval_15sec"));
        opts.add(Messages.getString("HMC_Subinterval_20sec"));
        opts.add(Messages.getString("HMC_Subinterval_30sec"));
        opts.add(Messages.getString("HMC_Subinterval_1min"));
        opts.add(Messages.getString("HMC_Subinterval_2min"));
        opts.add(Messages.getString("HMC_Subinterval_3min"));
        opts.add(Messages.getString("HMC_Subinterval_4min"));
        opts.add(Messages.getString("HMC_Subinterval_5min"));
        opts.add(Messages.getString("HMC_Subinterval_6min"));
        opts.add(Messages.getString("HMC_Subinterval_10min"));
        opts.add(Messages.getString("HMC_Subinterval_15min"));
        opts.add(Messages.getString("HMC_Subinterval_20min"));
        opts.add(Messages.getString("HMC_Subinterval_30min"));
        opts.add(Messages.getString("HMC_Subinterval_1hr"));

        return opts;
    }//end subintervalChoices.

    /**
     * Maps a subinterval label to seconds. The starting value 3600 covers the one-hour label,
     * which has no branch of its own, and any text that matches no label. For example, the
     * 2-minute label gives 120 and an unknown string gives 3600.
     */
    private int subintervalSeconds(String choice) {
        int tstep = 3600;
        if (choice.equals(Messages.getString("HMC_Subinterval_1sec"))) {
            tstep = 1;
        } else if (choice.equals(Messages.getString("HMC_Subinterval_2sec"))) {
            tstep = 2;
        } else if (choice.equals(Messages.getString("HMC_Subinterval_3sec"))) {
            tstep = 3;
        } else if (choice.equals(Messages.getString("HMC_Subinterval_4sec"))) {
            tstep = 4;
        } else if (choice.equals(Messages.getString("HMC_Subinterval_5sec"))) {
            tstep = 5;
        } else if (choice.equals(Messages.getString("HMC_Subinterval_6sec"))) {
            tstep = 6;
        } else if (choice.equals(Messages.getString("HMC_Subinterval_10sec"))) {
            tstep = 10;
        } else if (choice.equals(Messages.getString("HMC_Subinterval_15sec"))) {
            tstep = 15;
        } else if (choice.equals(Messages.getString("HMC_Subinterval_20sec"))) {
            tstep = 20;
        } else if (choice.equals(Messages.getString("HMC_Subinterval_30sec"))) {
            tstep = 30;
        } else if (choice.equals(Messages.getString("HMC_Subinterval_1min"))) {
            tstep = 60;
        } else if (choice.equals(Messages.getString("HMC_Subinterval_2min"))) {
            tstep = 120;
        } else if (choice.equals(Messages.getString("HMC_Subinterval_3min"))) {
            tstep = 180;
        } else if (choice.equals(Messages.getString("HMC_Subinterval_4min"))) {
            tstep = 240;
        } else if (choice.equals(Messages.getString("HMC_Subinterval_5min"))) {
            tstep = 300;
        } else if (choice.equals(Messages.getString("HMC_Subinterval_6min"))) {
            tstep = 360;
        } else if (choice.equals(Messages.getString("HMC_Subinterval_10min"))) {
            tstep = 600;
        } else if (choice.equals(Messages.getString("HMC_Subinterval_15min"))) {
            tstep = 900;
        } else if (choice.equals(Messages.getString("HMC_Subinterval_20min"))) {
            tstep = 1200;
        } else if (choice.equals(Messages.getString("HMC_Subinterval_30min"))) {
            tstep = 1800;
        }

        return tstep;
    }//end subintervalSeconds.

    /**
     * The reverse of subintervalSeconds: stored seconds choose a label. For example, 300 selects
     * the 5-minute label, and any value without a branch, such as 45 or 7200, selects the one-hour
     * label, which saves back as 3600.
     */
    final void updateSubintervalSelection(boolean b) {
        if (b) {
            int t = element.getSubinterval().intValue();
            if (t == 1) {
                subintervalCombo.setSelectedItem(
                        Messages.getString("HMC_Subinterval_1sec"));
                subintervalCombo.setOriginalValue(Messages.getString("HMC_Subinterval_1sec"));
            } else if (t == 2) {
                subintervalCombo.setSelectedItem(
                        Messages.getString("HMC_Subinterval_2sec"));
                subintervalCombo.setOriginalValue(Messages.getString("HMC_Subinterval_2sec"));
            } else if (t == 3) {
                subintervalCombo.setSelectedItem(
                        Messages.getString("HMC_Subinterval_3sec"));
                subintervalCombo.setOriginalValue(Messages.getString("HMC_Subinterval_3sec"));
            } else if (t == 4) {
                subintervalCombo.setSelectedItem(
                        Messages.getString("HMC_Subinterval_4sec"));
                subintervalCombo.setOriginalValue(Messages.getString("HMC_Subinterval_4sec"));
            } else if (t == 5) {
                subintervalCombo.setSelectedItem(
                        Messages.getString("HMC_Subinterval_5sec"));
                subintervalCombo.setOriginalValue(Messages.getString("HMC_Subinterval_5sec"));
            } else if (t == 6) {
                subintervalCombo.setSelectedItem(
                        Messages.getString("HMC_Subinterval_6sec"));
                subintervalCombo.setOriginalValue(Messages.getString("HMC_Subinterval_6sec"));
            } else if (t == 10) {
                subintervalCombo.setSelectedItem(
                        Messages.getString("HMC_Subinterval_10sec"));
                subintervalCombo.setOriginalValue(Messages.getString("HMC_Subinterval_10sec"));
            } else if (t == 15) {
                subintervalCombo.setSelectedItem(
                        Messages.getString("HMC_Subinterval_15sec"));
                subintervalCombo.setOriginalValue(Messages.getString("HMC_Subinterval_15sec"));
            } else if (t == 20) {
                subintervalCombo.setSelectedItem(
                        Messages.getString("HMC_Subinterval_20sec"));
                subintervalCombo.setOriginalValue(Messages.getString("HMC_Subinterval_20sec"));
            } else if (t == 30) {
                subintervalCombo.setSelectedItem(
                        Messages.getString("HMC_Subinterval_30sec"));
                subintervalCombo.setOriginalValue(Messages.getString("HMC_Subinterval_30sec"));
            } else if (t == 60) {
                subintervalCombo.setSelectedItem(
                        Messages.getString("HMC_Subinterval_1min"));
                subintervalCombo.setOriginalValue(Messages.getString("HMC_Subinterval_1min"));
            } else if (t == 120) {
                subintervalCombo.setSelectedItem(
                        Messages.getString("HMC_Subinterval_2min"));
                subintervalCombo.setOriginalValue(Messages.getString("HMC_Subinterval_2min"));
            } else if (t == 180) {
                subintervalCombo.setSelectedItem(
                        Messages.getString("HMC_Subinterval_3min"));
                subintervalCombo.setOriginalValue(Messages.getString("HMC_Subinterval_3min"));
            } else if (t == 240) {
                subintervalCombo.setSelectedItem(
                        Messages.getString("HMC_Subinterval_4min"));
                subintervalCombo.setOriginalValue(Messages.getString("HMC_Subinterval_4min"));
            } else if (t == 300) {
                subintervalCombo.setSelectedItem(
                        Messages.getString("HMC_Subinterval_5min"));
                subintervalCombo.setOriginalValue(Messages.getString("HMC_Subinterval_5min"));
            } else if (t == 360) {
                subintervalCombo.setSelectedItem(
                        Messages.getString("HMC_Subinterval_6min"));
                subintervalCombo.setOriginalValue(Messages.getString("HMC_Subinterval_6min"));
            } else if (t == 600) {
                subintervalCombo.setSelectedItem(
                        Messages.getString("HMC_Subinterval_10min"));
                subintervalCombo.setOriginalValue(Messages.getString("HMC_Subinterval_10min"));
            } else if (t == 900) {
                subintervalCombo.setSelectedItem(
                        Messages.getString("HMC_Subinterval_15min"));
                subintervalCombo.setOriginalValue(Messages.getString("HMC_Subinterval_15min"));
            } else if (t == 1200) {
                subintervalCombo.setSelectedItem(
                        Messages.getString("HMC_Subinterval_20min"));
                subintervalCombo.setOriginalValue(Messages.getString("HMC_Subinterval_20min"));
            } else if (t == 1800) {
                subintervalCombo.setSelectedItem(
                        Messages.getString("HMC_Subinterval_30min"));
                subintervalCombo.setOriginalValue(Messages.getString("HMC_Subinterval_30min"));
            } else {
                subintervalCombo.setSelectedItem(
                        Messages.getString("HMC_Subinterval_1hr"));
                subintervalCombo.setOriginalValue(Messages.getString("HMC_Subinterval_1hr"));
            }
        } else {
            int t = element.getSubinterval().intValue();
            SwingUtilities.invokeLater(new SubintervalUpdater(this, t));
        }
    }//end updateSubintervalSelection.

    /**
     * A defined count is passed to CountSpinnerUpdater unchanged. An undefined count sends 1 to
     * CountSpinnerUpdater2, matching the default that initComponents gives the spinner.
     */
    final void updateSubreachesField() {
        if (element.getSubreaches().isDefined()) {
            int t = element.getSubreaches().intValue();
            Integer val = new Integer(t);
            SwingUtilities.invokeLater(new CountSpinnerUpdater(this, val));
        } else {
            Integer val = new Integer(1);
            SwingUtilities.invokeLater(new CountSpinnerUpdater2(this, val));
        }
    }//end updateSubreaches.

    /**
     * Only INDEX_CELERITY selects the celerity label. Every other method, including an unexpected
     * one, selects the flow label.
     */
    final void updateIndexMethod(boolean b) {
        if (b) {
            if (element.getIndexMethod().equals(
                    IndexMethod.INDEX_CELERITY)) {
                indexMethodCombo.
                        setSelectedItem(Messages.getString("HMC_IndexMethod_Celerity"));
                indexMethodCombo.
                        setOriginalValue(Messages.getString("HMC_IndexMethod_Celerity"));
            } else {
                indexMethodCombo.
                        setSelectedItem(Messages.getString("HMC_IndexMethod_Flow"));
                indexMethodCombo.
                        setOriginalValue(Messages.getString("HMC_IndexMethod_Flow"));
            }
        } else {
            IndexMethod type =
                    element.getIndexMethod();
            SwingUtilities.invokeLater(new IndexMethodUpdater(this, type));
        }
    }//end updateIndexMethod.

    /**
     * Queues the index flow text, or an empty string when the value is undefined, to
     * IndexFlowTextUpdater.
     */
    final void updateIndexFlowField() {
        String val;
        if (element.getIndexFlow().isDefined()) {
            val = element.getIndexFlow().toString();
        } else {
            val = "";
        }
        SwingUtilities.invokeLater(new IndexFlowTextUpdater(this, val));
    }//end updateIndexFlow.

    /**
     * Same pattern for the index celerity, sent to CelerityTextUpdater.
     */
    final void updateIndexCelerityField() {
        String val;
        if (element.getIndexCelerity().isDefined()) {
            val = element.getIndexCelerity().toString();
        } else {
            val = "";
        }
        SwingUtilities.invokeLater(new CelerityTextUpdater(this, val));
    }//end updateCelerity.

    /**
     * Same pattern for the routing's invert, sent to InvertTextUpdater.
     */
    final void updateInvertField() {
        String val;
        if (element.getInvert().isDefined()) {
            val = element.getInvert().toString();
        } else {
            val = "";
        }
        SwingUtilities.invokeLater(new InvertTextUpdater(this, val));
    }//end updateInvert.

    /**
     * Reads the slope from the channel, like updateLengthField, and queues SlopeTextUpdater.
     */
    final void updateSlopeField() {

        BasinElement ee = element.getChannel();
        String val;
        if (ee.getSlope().isDefined()) {
            val = ee.getSlope().toString();
        } else {
            val = "";
        }
        SwingUtilities.invokeLater(new SlopeTextUpdater(this, val));
    }//end updateSlope.

    /**
     * A tabular channel always gives an empty Manning field, matching the disabled field and the
     * skipped write in applyChanges. Other shapes show the defined value or an empty string.
     */
    final void updateManningField() {
        BasinElement ee = element.getChannel();
        String val;
        if (ee.getShape().equals(ChannelShape.TABULAR)) {
            val = "";
        } else {
            if (ee.getManning().isDefined()) {
                val = ee.getManning().toString();
            } else {
                val = "";
            }
        }
        SwingUtilities.invokeLater(new ManningTextUpdater(this, val));
    }//end updateManning.

    /**
     * A method not among the three known values selects the automatic distance and time label, the
     * same as AUTO_DX_DT.
     */
    final void updateSpaceTimeSelection(boolean b) {
        if (b) {
            SpaceTimeMethod type =
                    element.getSpaceTimeMethod();
            if (type.equals(SpaceTimeMethod.SPEC_DX_DT)) {
                spaceTimeCombo.setSelectedItem(
                        Messages.getString("HMC_SpaceTime_SpecDX_SpecDT"));
                spaceTimeCombo.setOriginalValue(
                        Messages.getString("HMC_SpaceTime_SpecDX_SpecDT"));
            } else if (type.equals(SpaceTimeMethod.SPEC_DX_AUTO_DT)) {
                spaceTimeCombo.setSelectedItem(
                        Messages.getString("HMC_SpaceTime_SpecDX_AutoDT"));
                spaceTimeCombo.setOriginalValue(
                        Messages.getString("HMC_SpaceTime_SpecDX_AutoDT"));
            } else if (type.equals(SpaceTimeMethod.AUTO_DX_DT)) {
                spaceTimeCombo.setSelectedItem(
                        Messages.getString("HMC_SpaceTime_AutoDX_AutoDT"));
                spaceTimeCombo.setOriginalValue(
                        Messages.getString("HMC_SpaceTime_AutoDX_AutoDT"));
            } else {
                spaceTimeCombo.setSelectedItem(
                        Messages.getString("HMC_SpaceTime_AutoDX_AutoDT"));
                spaceTimeCombo.setOriginalValue(
                        Messages.getString("HMC_SpaceTime_AutoDX_AutoDT"));
            }
        } else {
            SpaceTimeMethod type =
                    element.getSpaceTimeMethod();
            SwingUtilities.invokeLater(new SpaceTimeUpdater(this, type));
        }
    }//end updateSpaceTimeSelection.

    /**
     * For a non-circular channel it queues an empty value and the plain label without units. For a
     * circular one the label gains the diameter units, so message L with units U reads "L (U)".
     */
    final void updateDiameterField() {
        String val = "";
        String lab = Messages.getString("HMC_Diameter_L");
        if (!element.getChannelType().equals(ChannelShape.CIRCULAR)) {
            ;
        } else {
            CircularSection ee =
                    (CircularSection) element.getChannel();
            if (ee.getDiameterValue().isDefined()) {
                val = ee.getDiameterValue().toString();
            }
            lab = lab.concat(
                    " (" + ee.getDiameterValue().getUnits() + ")");
        }
        SwingUtilities.invokeLater(new DualTextUpdater(this, lab, val));
    }//end updateDiameter.

    /**
     * Same pattern as updateDiameterField, for a trapezoid's bottom width, sent to
     * DualTextUpdater2.
     */
    final void updateBottomWidthField() {
        String val = "";
        String lab = Messages.getString("HMC_Bwidth_L");
        if (!element.getChannelType().equals(ChannelShape.TRAPEZOID)) {
            ;
        } else {
            TrapezoidSection ee =
                    (TrapezoidSection) element.getChannel();
            if (ee.getBottomWidthQuantity().isDefined()) {
                val = ee.getBottomWidthQuantity().toString();
            }
            lab = lab.concat(
                    " (" + ee.getBottomWidthQuantity().getUnits() + ")");
        }
        SwingUtilities.invokeLater(new DualTextUpdater2(this, lab, val));
    }//end updateBottomWidth.

    /**
     * Trapezoid side slope. It shares the label message with the triangle but sends its text to
     * SetHeaderFieldsTask.
     */
    final void updateTrapSideField() {
        String val = "";
        String lab = Messages.getString("HMC_Side_L");
        if (!element.getChannelType().equals(ChannelShape.TRAPEZOID)) {
            ;
        } else {
            TrapezoidSection ee =
                    (TrapezoidSection) element.getChannel();
            if (ee.getSideSlopeQuantity().isDefined()) {
                val = ee.getSideSlopeQuantity().toString();
            }
            lab = lab.concat(
                    " (" + ee.getSideSlopeQuantity().getUnits() + ")");
        }
        SwingUtilities.invokeLater(new SetHeaderFieldsTask(this, lab, val));
    }//end updateTrapSide.

    /**
     * Triangle side slope, sent to SetTopFieldsTask with its own units label.
     */
    final void updateTriSideField() {
        String val = "";
        String lab = Messages.getString("HMC_Side_L");
        if (!element.getChannelType().equals(ChannelShape.TRIANGULAR)) {
            ;
        } else {
            TriangularSection ee =
                    (TriangularSection) element.getChannel();
            if (ee.getSideSlopeQuantity().isDefined()) {
                val = ee.getSideSlopeQuantity().toString();
            }
            lab = lab.concat(
                    " (" + ee.getSideSlopeQuantity().getUnits() + ")");
        }
        SwingUtilities.invokeLater(new SetTopFieldsTask(this, lab, val));
    }//end updateTriSide.

    /**
     * Rectangle width read from getBottomWidthQuantity, sent to SetLowerFieldsTask.
     */
    final void updateRectWidthField() {
        String val = "";
        String lab = Messages.getString("HMC_Width_L");
        if (!element.getChannelType().equals(ChannelShape.RECTANGULAR)) {
            ;
        } else {
            RectangularChannel ee =
                    (RectangularChannel) element.getChannel();
            if (ee.getBottomWidthQuantity().isDefined()) {
                val = ee.getBottomWidthQuantity().toString();
            }
            lab = lab.concat(
                    " (" + ee.getBottomWidthQuantity().getUnits() + ")");
        }
        SwingUtilities.invokeLater(new SetLowerFieldsTask(this, lab, val));
    }//end updateRectWidth.

    /**
     * Eight-point only. It queues the left Manning value as text with no label change, and an
     * empty string for other shapes.
     */
    final void updateLeftSlopeField() {
        String val = "";
        if (!element.getChannelType().equals(ChannelShape.EIGHT_POINT)) {
            ;
        } else {
            EightPointCrossSection ee =
                    (EightPointCrossSection) element.getChannel();
            if (ee.getLeftManningsNValue().isDefined()) {
                val = ee.getLeftManningsNValue().toString();
            }
        }
        SwingUtilities.invokeLater(new SetLeftSlopeTask(this, val));
    }//end updateLeftSlope.

    /**
     * Mirror of updateLeftSlopeField for the right Manning value.
     */
    final void updateRightSlopeField() {
        String val = "";
        if (!element.getChannelType().equals(ChannelShape.EIGHT_POINT)) {
            ;
        } else {
            EightPointCrossSection ee =
                    (EightPointCrossSection) element.getChannel();
            if (ee.getRightManningsNValue().isDefined()) {
                val = ee.getRightManningsNValue().toString();
            }
        }
        SwingUtilities.invokeLater(new SetRightSlopeTask(this, val));
    }//end updateRightSlope.


    // Button/list elements.
    @Override
    public void actionPerformed(ActionEvent event) {
        // Dispatches on the action command that initComponents gave each combo or button. Commands
        // are compared as exact strings, so a command matching no branch is ignored.
        String cmd = event.getActionCommand();

        // -- Element boolean controls
        if (cmd.compareTo("initial") == 0) {
            // These three commands only rebuild the layout, so the matching rows appear or
            // disappear. The model is not changed until applyChanges.
            this.updateComponentLayout(true);
        } else if (cmd.compareTo("space_time") == 0) {
            this.updateComponentLayout(true);
        } else if (cmd.compareTo("index_method") == 0) {
            this.updateComponentLayout(true);
        } else if (cmd.compareTo("shape") == 0) {
            // Switch the routing to the chosen channel shape.
            String type = (String) shapeCombo.getSelectedItem();
            // Reselects Muskingum-Cunge routing on the reach and replaces element with the result
            // before setting the new channel type. This branch changes the model at once and does
            // not rebuild the layout itself.
            if (type.compareTo(Messages.getString("HMC_Circle_L")) == 0) {
                this.element = (MuskingumCungeRoute)
                        reach.selectRouting(RouteMethod.MUSKINGUM_CUNGE);
                this.element.setChannelType(ChannelShape.CIRCULAR);
            } else if (type.compareTo(Messages.getString("HMC_Trap_L")) == 0) {
                this.element = (MuskingumCungeRoute)
                        reach.selectRouting(RouteMethod.MUSKINGUM_CUNGE);
                this.element.setChannelType(ChannelShape.TRAPEZOID);
            } else if (type.compareTo(Messages.getString("HMC_Rect_L")) == 0) {
                this.element = (MuskingumCungeRoute)
                        reach.selectRouting(RouteMethod.MUSKINGUM_CUNGE);
                this.element.setChannelType(ChannelShape.RECTANGULAR);
            } else if (type.compareTo(Messages.getString("HMC_Trian_L")) == 0) {
                this.element = (MuskingumCungeRoute)
                        reach.selectRouting(RouteMethod.MUSKINGUM_CUNGE);
                this.element.setChannelType(ChannelShape.TRIANGULAR);
            } else if (type.compareTo(Messages.getString("HMC_8pt_L")) == 0) {
                this.element = (MuskingumCungeRoute)
                        reach.selectRouting(RouteMethod.MUSKINGUM_CUNGE);
                this.element.setChannelType(ChannelShape.EIGHT_POINT);
            } else if (type.compareTo(Messages.getString("HMC_Tabular_L")) == 0) {
                this.element = (MuskingumCungeRoute)
                        reach.selectRouting(RouteMethod.MUSKINGUM_CUNGE);
                this.element.setChannelType(ChannelShape.TABULAR);
            }
        } else if (cmd.compareTo("cross_section_chooser") == 0) {
            // Invoke chooser.
            TreeMap choices = new TreeMap<>(
                    DataUtil.nameComparator());
            DataObserver pd;
            // Starts at index 1 to skip the "none" entry. Each name is looked up as a
            // distance-elevation element, and its name and description go into a map sorted by the
            // name comparator.
            for (int i = 1; i < crossSectionCombo.getModel().getSize(); ++i) {
                pd = ProjectDataRegistry.getTypedElement(
                        crossSectionCombo.getModel().getElementAt(i),
                        PairedDataType.DISTANCE_ELEVATION_TABLE);
                choices.put(pd.getName(), pd.getDescription());
            }

            PairedDataChooser chooser = null;
            // The owner frame is found by walking four parents up. Inside an ExplorerPanel the
            // main application frame is used. Under a plain JPanel, three more parents up are cast
            // to Frame. Any other container opens no chooser.
            Component par = this.getParent().getParent().getParent().
                    getParent();
            if (par instanceof ExplorerPanel) {
                chooser = new PairedDataChooser(Hms.hmsFrame(),
                        ChooserDialog.SELECT_MODE,
                        crossSectionCombo, choices,
                        PairedDataType.DISTANCE_ELEVATION_TABLE);
            } else if (par instanceof JPanel) {
                Frame f = (Frame) par.getParent().getParent().getParent();
                chooser = new PairedDataChooser(f,
                        ChooserDialog.SELECT_MODE,
                        crossSectionCombo, choices,
                        PairedDataType.DISTANCE_ELEVATION_TABLE);
            }
            // The chooser is given the combo itself together with the sorted choices and the table
            // type.
            if (chooser != null) {
                chooser.open();
            }
        } else if (cmd.compareTo("flow_chooser") == 0) {
            // Invoke chooser.
            TreeMap choices = new TreeMap<>(
                    DataUtil.nameComparator());
            DataObserver pd;
            // Same chooser pattern as the cross-section case, for stage-flow tables.
            for (int i = 1; i < flowTableCombo.getModel().getSize(); ++i) {
                pd = ProjectDataRegistry.getTypedElement(
                        flowTableCombo.getModel().getElementAt(i),
                        PairedDataType.STAGE_FLOW_TABLE);
                choices.put(pd.getName(), pd.getDescription());
            }

            PairedDataChooser chooser = null;
            Component par = this.getParent().getParent().getParent().
                    getParent();
            if (par instanceof ExplorerPanel) {
                chooser = new PairedDataChooser(Hms.hmsFrame(),
                        ChooserDialog.SELECT_MODE,
                        flowTableCombo, choices,
                        PairedDataType.STAGE_FLOW_TABLE);
            } else if (par instanceof JPanel) {
                Frame f = (Frame) par.getParent().getParent().getParent();
                chooser = new PairedDataChooser(f,
                        ChooserDialog.SELECT_MODE,
                        flowTableCombo, choices,
                        PairedDataType.STAGE_FLOW_TABLE);
            }
            if (chooser != null) {
                chooser.open();
            }
        } else if (cmd.compareTo("area_chooser") == 0) {
            // Invoke chooser.
            TreeMap choices = new TreeMap<>(
                    DataUtil.nameComparator());
            DataObserver pd;
            // Same chooser pattern, for elevation-area tables.
            for (int i = 1; i < areaTableCombo.getModel().getSize(); ++i) {
                pd = ProjectDataRegistry.getTypedElement(
                        areaTableCombo.getModel().getElementAt(i),
                        PairedDataType.ELEVATION_AREA_TABLE);
                choices.put(pd.getName(), pd.getDescription());
            }

            PairedDataChooser chooser = null;
            Component par = this.getParent().getParent().getParent().
                    getParent();
            if (par instanceof ExplorerPanel) {
                chooser = new PairedDataChooser(Hms.hmsFrame(),
                        ChooserDialog.SELECT_MODE,
                        areaTableCombo, choices,
                        PairedDataType.ELEVATION_AREA_TABLE);
            } else if (par instanceof JPanel) {
                Frame f = (Frame) par.getParent().getParent().getParent();
                chooser = new PairedDataChooser(f,
                        ChooserDialog.SELECT_MODE,
                        areaTableCombo, choices,
                        PairedDataType.ELEVATION_AREA_TABLE);
            }
            if (chooser != null) {
                chooser.open();
            }
        } else if (cmd.compareTo("top_width_chooser") == 0) {
            // Invoke chooser.
            TreeMap choices = new TreeMap<>(
                    DataUtil.nameComparator());
            DataObserver pd;
            // Same chooser pattern, for elevation-width tables feeding the top-width combo.
            for (int i = 1; i < topWidthTableCombo.getModel().getSize(); ++i) {
                pd = ProjectDataRegistry.getTypedElement(
                        topWidthTableCombo.getModel().getElementAt(i),
                        PairedDataType.ELEVATION_WIDTH_TABLE);
                choices.put(pd.getName(), pd.getDescription());
            }

            PairedDataChooser chooser = null;
            Component par = this.getParent().getParent().getParent().
                    getParent();
            if (par instanceof ExplorerPanel) {
                chooser = new PairedDataChooser(Hms.hmsFrame(),
                        ChooserDialog.SELECT_MODE,
                        topWidthTableCombo, choices,
                        PairedDataType.ELEVATION_WIDTH_TABLE);
            } else if (par instanceof JPanel) {
                Frame f = (Frame) par.getParent().getParent().getParent();
                chooser = new PairedDataChooser(f,
                        ChooserDialog.SELECT_MODE,
                        topWidthTableCombo, choices,
                        PairedDataType.ELEVATION_WIDTH_TABLE);
            }
            if (chooser != null) {
                chooser.open();
            }
        } else if (cmd.compareTo("perimeter_chooser") == 0) {
            // Invoke chooser.
            TreeMap choices = new TreeMap<>(
                    DataUtil.nameComparator());
            DataObserver pd;
            // Same chooser pattern, for elevation-perimeter tables.
            for (int i = 1; i < perimeterTableCombo.getModel().getSize(); ++i) {
                pd = ProjectDataRegistry.getTypedElement(
                        perimeterTableCombo.getModel().getElementAt(i),
                        PairedDataType.ELEVATION_PERIMETER_TABLE);
                choices.put(pd.getName(), pd.getDescription());
            }

            PairedDataChooser chooser = null;
            Component par = this.getParent().getParent().getParent().
                    getParent();
            if (par instanceof ExplorerPanel) {
                chooser = new PairedDataChooser(Hms.hmsFrame(),
                        ChooserDialog.SELECT_MODE,
                        perimeterTableCombo, choices,
                        PairedDataType.ELEVATION_PERIMETER_TABLE);
            } else if (par instanceof JPanel) {
                Frame f = (Frame) par.getParent().getParent().getParent();
                chooser = new PairedDataChooser(f,
                        ChooserDialog.SELECT_MODE,
                        perimeterTableCombo, choices,
                        PairedDataType.ELEVATION_PERIMETER_TABLE);
            }
            if (chooser != null) {
                chooser.open();
            }
        }
    }//end actionPerformed.
}//end ReachEditPanel.
