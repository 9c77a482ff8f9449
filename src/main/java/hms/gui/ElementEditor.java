/*
 * Builds and runs an editor window for one element of a basin model, with one tab for each
 * editable part of that element. The constructor acquires the model from the basin, finds the
 * element by name and hooks four listener helpers to the engine, basin, network and element.
 * buildTabs then fills a tabbed pane according to the element's type and its chosen methods, and
 * shows the window. Every tab this class adds is a scroll pane wrapping a BasePanel, and the
 * apply, save-check, dispose, count and replace routines all walk the tabs in that shape. The
 * replace routines remove one tab by panel class and put its rebuilt version back at a position
 * counted from the tabs ahead of it, while the reload routines post rebuild tasks to the Swing
 * event thread. Closing applies or drops edits, disposes the panels, detaches the helpers and
 * releases the model, after which the editor's fields are null.
 */
package hms.gui;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.basin.AbstractBasinPanel;
import hms.gui.basin.BaseElementPanel;
import hms.gui.basin.BasePanel;
import hms.gui.basin.BasinDataPanel;
import hms.gui.basin.BasinDataPanelBase;
import hms.gui.basin.BasinEditor;
import hms.gui.basin.BasinEditorBase;
import hms.gui.basin.BasinEditorBase2;
import hms.gui.basin.BasinEditorPanel;
import hms.gui.basin.BasinEditorPanel2;
import hms.gui.basin.BasinElementPanel;
import hms.gui.basin.BasinElementPanel2;
import hms.gui.basin.BasinElementPanel3;
import hms.gui.basin.BasinLossPanel;
import hms.gui.basin.BasinPanel;
import hms.gui.basin.BasinPanel3;
import hms.gui.basin.BasinPanel5;
import hms.gui.basin.BasinPanel6;
import hms.gui.basin.BasinPanelBase;
import hms.gui.basin.BasinParametersPanel;
import hms.gui.basin.BasinSedimentPanel;
import hms.gui.basin.BasinSoilPanel;
import hms.gui.basin.BoussinesqPanel;
import hms.gui.basin.BuildUpWashOffPanel;
import hms.gui.basin.CanopyPanel;
import hms.gui.basin.ChannelReachPanel;
import hms.gui.basin.ConstantLossPanel;
import hms.gui.basin.DeficitConstantPanel;
import hms.gui.basin.DepositionPanel;
import hms.gui.basin.DiversionPanel;
import hms.gui.basin.DiversionPanel2;
import hms.gui.basin.DpePanel;
import hms.gui.basin.ElementOptionsPanel;
import hms.gui.basin.ElementPanel;
import hms.gui.basin.ElementParamsPanel;
import hms.gui.basin.ElementReachPanel;
import hms.gui.basin.EmuPanel;
import hms.gui.basin.ErosionInputPanel;
import hms.gui.basin.ErosionPanel;
import hms.gui.basin.ExponentialLossPanel;
import hms.gui.basin.FireLossPanel;
import hms.gui.basin.FireParamsPanel;
import hms.gui.basin.FlowGageChooserPanel;
import hms.gui.basin.HeadDischargePumpPanel;
import hms.gui.basin.JunctionPanel;
import hms.gui.basin.KinematicChannelPanel;
import hms.gui.basin.KinematicPlanePanel;
import hms.gui.basin.KinematicWavePanel;
import hms.gui.basin.LagAndKPanel;
import hms.gui.basin.LagPanel;
import hms.gui.basin.LinearReservoirPanel;
import hms.gui.basin.ModifiedPulsPanel;
import hms.gui.basin.MuskingumPanel;
import hms.gui.basin.ReachEditPanel;
import hms.gui.basin.RecessionPanel;
import hms.gui.basin.SGraphPanel;
import hms.gui.basin.ScsLossPanel;
import hms.gui.basin.SedimentElementPanel;
import hms.gui.basin.SedimentPanel;
import hms.gui.basin.SfcEditorPanel;
import hms.gui.basin.SfcPanel;
import hms.gui.basin.SinkPanel;
import hms.gui.basin.SnyderPanel;
import hms.gui.basin.SoilMoisturePanel;
import hms.gui.basin.SourcePanel;
import hms.gui.basin.StraddleStaggerPanel;
import hms.gui.basin.TemperatureGagePanel;
import hms.gui.basin.TscPanel;
import hms.gui.basin.UnitHydroPanel;
import hms.gui.basin.UsgsLongTermPanel;
import hms.gui.g.element.BasinTable;
import hms.gui.canopy.CanopyComponentPanel;
import hms.gui.loss.editor.LossRateView;
import hms.gui.energybudget.ProcessPanel;
import hms.gui.infiltration.SurfacePanel;
import hms.gui.timeconcentration.TransformPanel;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Diversion;
import hms.model.basin.FlowMethod;
import hms.model.basin.RouteMethod;
import hms.model.basin.SourceBasin;
import hms.model.basin.JunctionElement;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.diverter.DiversionCapEvent;
import hms.model.basin.diverter.SedimentHandler;
import hms.model.basin.flowmethod.BasinMethod;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.snow.ElementState;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.project.ElementType;
import hms.util.LookAndFeelManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A dialog that combines all the tabs for editing elements into a single location.
 * 
 */
public class ElementEditor extends BusyOverlay {
    /**
     * Written to only by countTabsBefore, when a panel class asked for is not in the tab order
     * list.
     */
    private static final Logger logger = Logger.getLogger(ElementEditor.class.getName());
    /**
     * Source of the model this editor works on. The acquireModel call in the constructor is paired
     * with the release call in releaseResources, and the field is null afterwards.
     */
    private BasinModel3 basin;
    /**
     * Model obtained from the basin and handed, along with the element, to every panel this class
     * builds; it is null after releaseResources.
     */
    BasinModel2 network;
    /**
     * Element being edited, found by name in the network. Its element type picks the branch in
     * buildTabs, and the tab builders cast it to Subbasin, SourceBasin, Diversion, JunctionElement
     * or BasinModel to match that branch.
     */
    BasinElement2 element;
    /**
     * Screen position given to the constructor; when it is null, buildTabs centers the window on
     * the screen instead.
     */
    private Point location;

    /**
     * Created by buildTabs and set to null by releaseResources, so every method that walks the
     * tabs must run between those two calls. Each tab component is a JScrollPane whose viewport's
     * first child is a BasePanel, and most loops here cast to that shape without checking it.
     */
    JTabbedPane tabbedPane;

    /**
     * Both buttons are created in buildTabs; the apply button gets a CommandListener and the close
     * button a RunEnabledListener, each given this editor.
     */
    private JButton applyButton;
    private JButton closeButton;

    /**
     * Listener helpers built in the constructor, each with this editor twice and one model object:
     * the engine, the basin, the network and the element. releaseResources detaches or unregisters
     * each one and then nulls its field.
     */
    private ProjectOpenListener engineHelper;
    private BasinUpdateListener basinHelper;
    private BasinChangeListener networkHelper;
    private ProjectEventListener elementHelper;

    static {
        // Runs once when the class is loaded, so the look and feel is set up before the first
        // editor creates any Swing component.
        LookAndFeelManager.initialize();
    }

    /**
     * acquires the basin model, looks up the element and registers the helpers
     * 
     * @param basin basin holding the element
     * @param element name of the element to edit
     * @param point initial location of the dialog, or null to center it
     */
    protected ElementEditor(BasinModel3 basin, String element, Point point) {
        // Order matters here: the network comes from the basin and the element from the network,
        // so each assignment needs the one before it.
        this.basin = basin;
        this.network = this.basin.acquireModel();
        this.element = this.network.findElementByName(element);
        this.location = point;

        // The helpers are built only after the model fields are set, because each one is handed
        // one of them; the engine helper watches the application engine obtained from Hms.
        engineHelper = new ProjectOpenListener(this, this, Hms.hmsEngine());
        basinHelper = new BasinUpdateListener(this, this, this.basin);
        networkHelper = new BasinChangeListener(this, this, this.network);
        elementHelper = new ProjectEventListener(this, this, this.element);

        // The window system does not close the window by itself; the closing event is left to the
        // DialogClosingAdapter, which is given this editor.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new DialogClosingAdapter(this));
    }

    /**
     * checks if any tab has unsaved changes for the given parameter set
     * 
     * @param parentParameterSet parameter set to check
     * @return true if at least one tab reports changes
     */
    public boolean hasTab(final NodeType parentParameterSet) {
        // Asks each tab's panel whether it has changes to save for the given node type and returns
        // true on the first yes. The loop condition stops as soon as toReturn is set, so with five
        // tabs and a yes from index 1, the tabs at 2 to 4 are not asked. With no tabs the result
        // is false. buildTabs must have run first, since tabbedPane is null before that.
        boolean toReturn = false;
        int tabCount = tabbedPane.getTabCount();
        for (int i = 0; i < tabCount && false == toReturn; i++) {
            // Unwraps the scroll pane to reach the panel; a tab of any other shape would throw
            // ClassCastException at this cast.
            BasePanel parameters = (BasePanel) ((JScrollPane) tabbedPane.getComponentAt(i)).getViewport().getComponent(0);
            if (parameters.needsSave(parentParameterSet)) {
                toReturn = true;
            }
        }
        return toReturn;
    }

    /**
     * closes editor and tabs
     * 
     * @param checkModified ask whether to apply unsaved changes first
     */
    public void closeEditor(boolean checkModified) {
        // The prompt appears only when checkModified is true and some tab needs saving for
        // NodeType.BASIN. A yes answer applies every tab; any other answer drops the edits. Either
        // way the editor then closes, as the dialog offers no way to stay open.
        if (checkModified && hasTab(NodeType.BASIN)) {
            int result = JOptionPane.showConfirmDialog(this, Messages.getText("CompEditor_Close_Warning"),
                    element.getName(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (result == JOptionPane.YES_OPTION) {
                applyTabs();
            }
        }

        // Teardown order matters: hide the window, remove it from the dialog manager, dispose the
        // panels, then release the helpers and model. releaseTabs reads tabbedPane, which
        // releaseResources sets to null, so swapping those two calls would throw
        // NullPointerException.
        setVisible(false);
        Hms.hmsDialogManager().removeDialog(this);
        releaseTabs();
        releaseResources();
        // Frees the window's native resources last, after every model reference has been dropped.
        dispose();
    }

    /**
     * Unregisters listeners and releases resources in all tabs
     */
    protected void releaseTabs() {
        // Calls dispose on every tab's panel so each can let go of what it registered. The tabs
        // stay in the pane; closeEditor calls this right before releaseResources.
        int tabCount = tabbedPane.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            BasePanel parameters = (BasePanel) ((JScrollPane) tabbedPane.getComponentAt(i)).getViewport().getComponent(0);
            parameters.dispose();
        }
    }

    /**
     * pushes Apply to editor tabs, then reloads them
     */
    protected void applyTabs() {
        // Runs two passes: every panel applies its edits first, and only then does every panel
        // reload. Keeping the passes apart means no tab reloads while a tab later in the pane
        // still holds unapplied edits. With three tabs the calls go apply 0, 1, 2, then reload 0,
        // 1, 2.
        BasePanel parameters = null;
        int tabCount = tabbedPane.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            parameters = (BasePanel) ((JScrollPane) tabbedPane.getComponentAt(i)).getViewport().getComponent(0);
            parameters.apply();
        }
        for (int i = 0; i < tabCount; i++) {
            parameters = (BasePanel) ((JScrollPane) tabbedPane.getComponentAt(i)).getViewport().getComponent(0);
            parameters.reload();
        }
    }

    /**
     * provides for accessibility to the name of the model
     * 
     * @return the basin name
     */
    public String getBasinName() {
        // Reads the name through the basin's sync getter; valid only before releaseResources sets
        // basin to null.
        return basin.getNameSync();
    }

    /**
     * provide for access to the name of the element
     * 
     * @return the element name
     */
    public String getElementName() {
        // element is null after releaseResources, so this works only while the editor is open.
        return element.getName();
    }

    /**
     * Releases the helpers and the model objects held by this editor.
     */
    protected void releaseResources() {
        // Free the objects we use for functioning.
        if (engineHelper != null) {
            // Each helper is released once and its field nulled so the editor keeps no listener
            // reference. The basin helper is unregistered, while the other three are detached.
            engineHelper.detach();
            engineHelper = null;
        }
        if (networkHelper != null) {
            networkHelper.detach();
            networkHelper = null;
        }
        if (basinHelper != null) {
            basinHelper.unregister();
            basinHelper = null;
        }
        if (elementHelper != null) {
            elementHelper.detach();
            elementHelper = null;
        }

        // Drops the model references and hands the basin model back with release, pairing the
        // acquireModel call in the constructor. Every field the tab routines use is null after
        // this, so none of them may run afterwards.
        element = null;
        network = null;
        basin.release();
        basin = null;
        location = null;

        // The tabs are not removed from the pane here; only the field reference is dropped.
        tabbedPane = null;
    }

    /**
     * Posts a HideDialogTask for this editor to the Swing event queue and returns at once, so it
     * can be called from a thread other than the event thread; the task runs later on the event
     * thread.
     */
    final void closeLater() {
        SwingUtilities.invokeLater(new HideDialogTask(this));
    }

    /**
     * Constructs the tab panel.
     */
    public void buildTabs() {
        // Set up the tabbed pane
        Container pane = getContentPane();
        // The tabs go in the center and the button row in the south region of a BorderLayout.
        pane.setLayout(new BorderLayout());
        tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        JScrollPane scroller = null;

        // Picks the tab set from the element type. Each branch adds the element's main tab with an
        // icon first, then method-dependent tabs through the add methods with location -1, which
        // appends them, then the Options tab last, and selects tab 0. An element type matching no
        // branch leaves the tab pane empty, though the buttons, size and position are still set.
        if (element.getElementType().equals(ElementType.SUBBASIN)) {
            // Subbasin
            BasinEditor bEd = new BasinEditor(element, network);
            scroller = new JScrollPane(bEd);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            // Subbasin tab order is main, canopy, snow, surface, loss, transform, baseflow,
            // erosion and options. tabOrderClasses lists the panel classes in an order used to
            // compute insert positions, with BasinEditor first and ProcessPanel before
            // SurfacePanel, so any change to this layout should be matched there.
            tabbedPane.addTab(Messages.getText("ElementSubbasin_Tab"), IconStore.getIcon("EX_Subbasin"), scroller, null);

            // add tabs appropriate to method
            // canopy tab
            addCanopyTabs((Subbasin) element, network, -1);

            // snow tab
            addSnowTabs((Subbasin) element, network, -1);

            // surface tab
            addSurfaceTabs((Subbasin) element, network, -1);

            // loss tab
            addLossTabs((Subbasin) element, network, -1);

            // trans tab
            addTransformTabs((Subbasin) element, network, -1);

            // base tab
            addBaseflowTabs((Subbasin) element, network, -1);

            // erosion tab
            addErosionTabs((Subbasin) element, network, -1);

            // Options
            ElementOptionsPanel op = new ElementOptionsPanel(element, network);
            // The Options tab closes out the subbasin tabs and carries no icon.
            scroller = new JScrollPane(op);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementOptions_Tab"), null, scroller, null);

            // Default to the first tab.
            tabbedPane.setSelectedIndex(0);
        } else if (element.getElementType().equals(ElementType.REACH)) {
            // Reach
            ElementReachPanel erp = new ElementReachPanel(element, network);
            // Reach tab order is main, routing, channel loss, sediment and options. The reach is
            // passed to its add methods cast as a BasinModel.
            scroller = new JScrollPane(erp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementReach_Tab"), IconStore.getIcon("EX_Reach"), scroller, null);

            // Add tabs based on reach method
            // Flow Routing
            addReachRouteTabs((BasinModel) element, network, -1);

            // Channel Loss
            addReachLossTabs((BasinModel) element, network, -1);

            // Sediment tab
            addReachSedimentTabs((BasinModel) element, network, -1);

            // Options
            ElementOptionsPanel op = new ElementOptionsPanel(element, network);
            scroller = new JScrollPane(op);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementOptions_Tab"), null, scroller, null);

            tabbedPane.setSelectedIndex(0);
        } else if (element.getElementType().equals(ElementType.JUNCTION)) {
            // Junction
            JunctionPanel junctionPanel = new JunctionPanel((JunctionElement) element, network);
            // Junctions get only their main tab and the Options tab, with no method-dependent
            // tabs.
            scroller = new JScrollPane(junctionPanel);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementJunction_Tab"), IconStore.getIcon("EX_Junction"), scroller, null);

            // Options
            ElementOptionsPanel op = new ElementOptionsPanel(element, network);
            scroller = new JScrollPane(op);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementOptions_Tab"), null, scroller, null);

            tabbedPane.setSelectedIndex(0);
        } else if (element.getElementType().equals(ElementType.SINK)) {
            // Sink
            SinkPanel bsp = new SinkPanel(element, network);
            // Sinks likewise get only a main tab and the Options tab.
            scroller = new JScrollPane(bsp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementSink_Tab"), IconStore.getIcon("EX_Sink"), scroller, null);

            // Options
            ElementOptionsPanel op = new ElementOptionsPanel(element, network);
            scroller = new JScrollPane(op);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementOptions_Tab"), null, scroller, null);

            tabbedPane.setSelectedIndex(0);
        } else if (element.getElementType().equals(ElementType.SOURCE)) {
            // Source
            SourcePanel bep = new SourcePanel((SourceBasin) element, network);
            // Source tab order is main, inflow, sediment and options. replaceInflowTab and
            // replaceSourceSedimentTab later count the tabs ahead of a rebuilt tab to put it back
            // in this order.
            scroller = new JScrollPane(bep);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementSource_Tab"), IconStore.getIcon("EX_Source"), scroller, null);

            // Add tabs based on source method
            // Inflow tab
            addSourceInflowTabs((SourceBasin) element, network, -1);

            // Sediment tab
            addSourceSedimentTabs((SourceBasin) element, network, -1);

            // Options
            ElementOptionsPanel fsp = new ElementOptionsPanel(element, network);
            scroller = new JScrollPane(fsp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementOptions_Tab"), null, scroller, null);

            // Default to the first tab.
            tabbedPane.setSelectedIndex(0);

        } else if (element.getElementType().equals(ElementType.DIVERSION)) {
            // Diversion
            DiversionPanel fdp = new DiversionPanel(element, network);
            // Diversion tab order is main, divert, sediment and options; replaceDivertTab and
            // replaceDiversionSedimentTab count the tabs ahead to restore it.
            scroller = new JScrollPane(fdp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementDiversion_Tab"), IconStore.getIcon("EX_Diversion"), scroller,
                    null);

            // Add tabs based on diversion method
            // Diversion tab
            addDiversionTabs((Diversion) element, network, -1);

            // Sediment tab
            addDiversionSedimentTabs((Diversion) element, network, -1);

            // Options
            ElementOptionsPanel op = new ElementOptionsPanel(element, network);
            scroller = new JScrollPane(op);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementOptions_Tab"), null, scroller, null);

            tabbedPane.setSelectedIndex(0);
        } else if (element.getElementType().equals(ElementType.RESERVOIR)) {

            // Reservoir
            BasinTable rp = new BasinTable(element, network);
            // Reservoirs get a BasinTable main tab and the Options tab, and nothing that depends
            // on a method.
            scroller = new JScrollPane(rp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementReservoir_Tab"), IconStore.getIcon("EX_Reservoir"), scroller,
                    null);

            // Options
            ElementOptionsPanel fsp = new ElementOptionsPanel(element, network);
            scroller = new JScrollPane(fsp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementOptions_Tab"), null, scroller, null);

            // Default to the first tab.
            tabbedPane.setSelectedIndex(0);

        }

        // Empty border of 10 pixels at the top, left and right and 5 at the bottom around the tab
        // pane.
        tabbedPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        pane.add(tabbedPane, BorderLayout.CENTER);

        // Set up the close button panel
        JPanel panel = new JPanel();
        // The apply and close actions are handled by listener classes that are given this editor;
        // what each button does is defined in those classes.
        applyButton = new JButton(Messages.getText("CompEditor_Apply"));
        applyButton.setToolTipText(Messages.getText("CompEditor_Apply_TT"));
        applyButton.addActionListener(new CommandListener(this));

        // TRAILING aligns the buttons to the end of the row, the right side in a left-to-right
        // locale, with apply placed before close.
        panel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 4));
        panel.add(applyButton);

        closeButton = new JButton(Messages.getText("CompEditor_Close"));
        closeButton.setToolTipText(Messages.getText("CompEditor_Close_TT"));
        closeButton.addActionListener(new RunEnabledListener(this));

        panel.add(closeButton);

        pane.add(panel, BorderLayout.SOUTH);

        // The title is the localized editor title followed by the element name in brackets, as
        // built by buildTitle.
        setIconImage(IconStore.getIcon("PROG_16").getImage());
        setTitle(buildTitle());

        // Set the size of the tab pane based on the size of the main frame's split pane.
        int spaceWidth = 28;
        // Window size is the main frame's split pane width plus 28 by the height of its bottom
        // component plus 83. With a split pane 900 wide and a bottom component 500 high, the
        // window is 928 by 583.
        int spaceHeight = 83;
        try {
            // Any NullPointerException from these frame lookups, such as when no main frame
            // exists, switches to the fallback sizes in the catch block.
            spaceWidth += Hms.hmsFrame().getMainSplitPane().getWidth();
            spaceHeight += Hms.hmsFrame().getMainSplitPane().getBottomComponent().getHeight();
        } catch (NullPointerException nullex) {
            // Set the size to some defaults when the main frame size can't be gotten.
            spaceWidth += 315;
            // With the fallback the window is 28 plus 315 by 83 plus 340, that is 343 by 423.
            spaceHeight += 340;
        }
        setSize(new Dimension(spaceWidth, spaceHeight));

        // A given location is used as is. Otherwise the window is centered on the screen's center
        // point: with that point at 960 by 540 and a 928 by 583 window, the top-left corner goes
        // to 496 by 249, since integer division drops the half pixel.
        if (location != null) {
            setLocation(location);
        } else {
            // setLocationRelativeTo(null) is followed by an explicit centering on the local
            // graphics environment's center point, and that second call sets the final position.
            setLocationRelativeTo(null);
            Point frameCenter = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
            setLocation(new Point(frameCenter.x - (int) this.getSize().width / 2,
                    frameCenter.y - (int) this.getSize().height / 2));
        }
        // buildTabs shows the window itself and raises it, so callers need not call setVisible
        // after building.
        setResizable(true);
        this.setVisible(true);
        this.toFront();
    }

    /**
     * Updates the title bar of the dialog with the current element name. The title is
     * set on the Swing event thread.
     */
    protected void refreshTitle() {
        // The name is read now, on the calling thread, and the title change is posted to the event
        // thread through ComponentEditorTitleTask. Calling this after releaseResources throws
        // NullPointerException, since element is null by then.
        String PDCName = element.getName();
        SwingUtilities.invokeLater(new ComponentEditorTitleTask(this, PDCName));
    }

    private String buildTitle() {
        // Appends the element name in brackets to the localized title: an element named Creek
        // gives the title text followed by a space and [Creek].
        return Messages.getText("CompEditor_Title").concat(" [" + element.getName() + "]");
    }

    /**
     * add canopy tabs
     * 
     * @param element subbasin
     * @param network owning network
     * @param location for inserting tabs
     */
    final void addCanopyTabs(Subbasin element, BasinModel2 network, int location) {
        // Canopy tabs depend on both the transform and the canopy method. With KINEMATIC_WAVE,
        // SIMPLE and DYNAMIC each get two tabs, built with index 1 and 2; otherwise SIMPLE,
        // GRIDDED_SIMPLE and DYNAMIC each get one tab built with index 1. Any other pairing, such
        // as GRIDDED_SIMPLE with KINEMATIC_WAVE, adds no canopy tab.
        TransformMethod trans = element.getTransformMethod();
        CanopyMethod method = element.getCanopyMethod();

        if (trans.equals(TransformMethod.KINEMATIC_WAVE)) { // kw
            if (method.equals(CanopyMethod.SIMPLE)) { // csm
                CanopyComponentPanel csp = new CanopyComponentPanel(element, network, 1);
                JScrollPane pane = new JScrollPane(csp);
                pane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                // Insert rule shared by the add methods: a location above 0 inserts there and puts
                // a second tab at location plus 1, while 0 or less appends at the end. With
                // location 3 the two canopy tabs land at 3 and 4; with -1 they follow the current
                // last tab.
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Canopy_Tab1"), null, pane,
                            Messages.getText("CSM_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Canopy_Tab1"), null, pane,
                            Messages.getText("CSM_Name"));
                }

                // The second component panel uses index 2 and its own title key, but the same
                // tooltip key as the first.
                csp = new CanopyComponentPanel(element, network, 2);
                pane = new JScrollPane(csp);
                pane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Canopy_Tab2"), null, pane,
                            Messages.getText("CSM_Name"), location + 1);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Canopy_Tab2"), null, pane,
                            Messages.getText("CSM_Name"));
                }
            } else if (method.equals(CanopyMethod.DYNAMIC)) { // cdy
                // CanopyPanel takes the index before the network, unlike CanopyComponentPanel;
                // both dynamic tabs share one title and differ only in position.
                CanopyPanel cp = new CanopyPanel(element, 1, network);
                JScrollPane pane = new JScrollPane(cp);
                pane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Canopy_Tab"), null, pane,
                            Messages.getText("CDY_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Canopy_Tab"), null, pane,
                            Messages.getText("CDY_Name"));
                }

                cp = new CanopyPanel(element, 2, network);
                pane = new JScrollPane(cp);
                pane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Canopy_Tab"), null, pane,
                            Messages.getText("CDY_Name"), location + 1);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Canopy_Tab"), null, pane,
                            Messages.getText("CDY_Name"));
                }
            }
        } else { // not kw
            if (method.equals(CanopyMethod.SIMPLE)) { // csm
                CanopyComponentPanel csp = new CanopyComponentPanel(element, network, 1);
                JScrollPane pane = new JScrollPane(csp);
                pane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Canopy_Tab"), null, pane,
                            Messages.getText("CSM_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Canopy_Tab"), null, pane,
                            Messages.getText("CSM_Name"));
                }
            } else if (method.equals(CanopyMethod.GRIDDED_SIMPLE)) { // csg
                // GRIDDED_SIMPLE reuses CanopyComponentPanel with index 1 and differs from SIMPLE
                // only in its tooltip key.
                CanopyComponentPanel csp = new CanopyComponentPanel(element, network, 1);
                JScrollPane pane = new JScrollPane(csp);
                pane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Canopy_Tab"), null, pane,
                            Messages.getText("CSG_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Canopy_Tab"), null, pane,
                            Messages.getText("CSG_Name"));
                }
            } else if (method.equals(CanopyMethod.DYNAMIC)) { // cdy
                CanopyPanel cp = new CanopyPanel(element, 1, network);
                JScrollPane pane = new JScrollPane(cp);
                pane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Canopy_Tab"), null, pane,
                            Messages.getText("CDY_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Canopy_Tab"), null, pane,
                            Messages.getText("CDY_Name"));
                }
            }
        }
    }

    /**
     * add surface tabs
     * 
     * @param element subbasin
     * @param network owning network
     * @param location for inserting tabs
     */
    final void addSurfaceTabs(Subbasin element, BasinModel2 network, int location) {
        // No tab is added when the surface method is NONE. Unlike the other add methods this one
        // always calls insertTab, turning a location of 0 or less into the current tab count,
        // which places the tab at the end. With four tabs and location -1 the surface tab goes at
        // 4, or at 4 and 5 under KINEMATIC_WAVE.
        SurfaceMethod method = element.getSurfaceMethod();
        if (!SurfaceMethod.NONE.equals(method)) {
            boolean kinematicWave = TransformMethod.KINEMATIC_WAVE.equals(element.getTransformMethod());
            int surfaceTabLocation = location > 0 ? location : tabbedPane.getTabCount();

            String name = Messages.getText("ElementSubbasin_Surface_Tab");
            // Tooltip text comes from SurfaceMethod.getDisplayKey for the chosen method and is
            // shared by both tabs.
            String toolTip = SurfaceMethod.getDisplayKey(method);
            JScrollPane pane = null;
            // Under KINEMATIC_WAVE two panels are added, with index 1 and 2, titled with the tab
            // name followed by 1 and 2; otherwise one panel with index 1 takes the plain title.
            if (kinematicWave) {
                // Both planes
                SurfacePanel surfacePanel = new SurfacePanel(element, network, 1);
                pane = new JScrollPane(surfacePanel);
                pane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                tabbedPane.insertTab(name + " 1", null, pane, toolTip, surfaceTabLocation);

                surfacePanel = new SurfacePanel(element, network, 2);
                pane = new JScrollPane(surfacePanel);
                pane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                tabbedPane.insertTab(name + " 2", null, pane, toolTip, surfaceTabLocation + 1);
            } else {
                // Just one plane
                SurfacePanel surfacePanel = new SurfacePanel(element, network, 1);
                pane = new JScrollPane(surfacePanel);
                pane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                tabbedPane.insertTab(name, null, pane, toolTip, surfaceTabLocation);
            }
        }
    }

    /**
     * add loss tabs
     * 
     * @param element subbasin
     * @param network owning network
     * @param location for inserting tabs
     */
    final void addLossTabs(Subbasin element, BasinModel2 network, int location) {
        // Loss tabs depend on transform and loss method. Under KINEMATIC_WAVE each listed method
        // gets two tabs, for index 1 and 2, titled Tab1 and Tab2, except LAYERED_GREEN_AMPT, whose
        // two tabs share the plain loss title. Otherwise each listed method gets one tab built
        // with index 1. A method not listed in the active branch adds nothing, so the gridded
        // methods add no tab under KINEMATIC_WAVE.
        TransformMethod trans = element.getTransformMethod();
        LossMethod loss = element.getLossMethod();
        JScrollPane scroller;

        if (trans.equals(TransformMethod.KINEMATIC_WAVE)) { // add both the planes
            if (loss.equals(LossMethod.DEFICIT_CONSTANT)) {
                // DeficitConstantPanel takes the index before the network; the two tabs share the
                // tooltip key and differ in title and position.
                DeficitConstantPanel lp;
                lp = new DeficitConstantPanel(element, 1, network);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab1"), null, scroller,
                            Messages.getText("LDC_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab1"), null, scroller,
                            Messages.getText("LDC_Name"));
                }

                lp = new DeficitConstantPanel(element, 2, network);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab2"), null, scroller,
                            Messages.getText("LDC_Name"), location + 1);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab2"), null, scroller,
                            Messages.getText("LDC_Name"));
                }
            } else if (loss.equals(LossMethod.LINEAR_DEFICIT_CONSTANT)) {

                // LossRateView takes the network before the index and serves several loss methods;
                // only the tooltip key tells those tabs apart here.
                LossRateView lp = new LossRateView(element, network, 1);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab1"), null, scroller,
                            Messages.getText("LLinearDC_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab1"), null, scroller,
                            Messages.getText("LLinearDC_Name"));
                }

                lp = new LossRateView(element, network, 2);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab2"), null, scroller,
                            Messages.getText("LLinearDC_Name"), location + 1);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab2"), null, scroller,
                            Messages.getText("LLinearDC_Name"));
                }
            } else if (loss.equals(LossMethod.GREEN_AMPT)) {
                LossRateView lp = new LossRateView(element, network, 1);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab1"), null, scroller,
                            Messages.getText("LAM_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab1"), null, scroller,
                            Messages.getText("LAM_Name"));
                }

                lp = new LossRateView(element, network, 2);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab2"), null, scroller,
                            Messages.getText("LAM_Name"), location + 1);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab2"), null, scroller,
                            Messages.getText("LAM_Name"));
                }
            } else if (loss.equals(LossMethod.SMITH_PARLANGE)) {
                // SMITH_PARLANGE is edited with TemperatureGagePanel, one panel per index.
                TemperatureGagePanel lp = new TemperatureGagePanel(element, 1, network);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab1"), null, scroller,
                            Messages.getText("SPG_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab1"), null, scroller,
                            Messages.getText("SPG_Name"));
                }

                lp = new TemperatureGagePanel(element, 2, network);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab2"), null, scroller,
                            Messages.getText("SPG_Name"), location + 1);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab2"), null, scroller,
                            Messages.getText("SPG_Name"));
                }
            } else if (loss.equals(LossMethod.EXPONENTIAL)) {
                ExponentialLossPanel lp = new ExponentialLossPanel(element, 1, network);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab1"), null, scroller,
                            Messages.getText("LEX_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab1"), null, scroller,
                            Messages.getText("LEX_Name"));
                }

                lp = new ExponentialLossPanel(element, 2, network);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab2"), null, scroller,
                            Messages.getText("LEX_Name"), location + 1);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab2"), null, scroller,
                            Messages.getText("LEX_Name"));
                }
            } else if (loss.equals(LossMethod.INITIAL_CONSTANT)) {
                BasinElementPanel2 lp = new BasinElementPanel2(element, 1, network);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab1"), null, scroller,
                            Messages.getText("LIC_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab1"), null, scroller,
                            Messages.getText("LIC_Name"));
                }

                lp = new BasinElementPanel2(element, 2, network);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab2"), null, scroller,
                            Messages.getText("LIC_Name"), location + 1);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab2"), null, scroller,
                            Messages.getText("LIC_Name"));
                }
            } else if (loss.equals(LossMethod.SCS_LOSS)) {
                ScsLossPanel lp = new ScsLossPanel(element, 1, network);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab1"), null, scroller,
                            Messages.getText("LSC_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab1"), null, scroller,
                            Messages.getText("LSC_Name"));
                }

                lp = new ScsLossPanel(element, 2, network);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab2"), null, scroller,
                            Messages.getText("LSC_Name"), location + 1);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab2"), null, scroller,
                            Messages.getText("LSC_Name"));
                }
            } else if (loss.equals(LossMethod.SOIL_MOISTURE_ACCOUNT)) {
                SoilMoisturePanel lp = new SoilMoisturePanel(element, 1, network);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab1"), null, scroller,
                            Messages.getText("LSM_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab1"), null, scroller,
                            Messages.getText("LSM_Name"));
                }

                lp = new SoilMoisturePanel(element, 2, network);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab2"), null, scroller,
                            Messages.getText("LSM_Name"), location + 1);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab2"), null, scroller,
                            Messages.getText("LSM_Name"));
                }
            } else if (loss.equals(LossMethod.LAYERED_GREEN_AMPT)) {
                // Both LAYERED_GREEN_AMPT tabs use the same ElementSubbasin_Loss_Tab title, so
                // only their position separates them.
                BasinPanel5 lp = new BasinPanel5(element, 1, network);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LGR_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LGR_Name"));
                }

                lp = new BasinPanel5(element, 2, network);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LGR_Name"), location + 1);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LGR_Name"));
                }
            }
        } else {
            // Single-plane branch: one tab per method, each titled with the plain loss tab key and
            // built for index 1.
            if (loss.equals(LossMethod.DEFICIT_CONSTANT)) {
                DeficitConstantPanel lp = new DeficitConstantPanel(element, 1, network);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LDC_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LDC_Name"));
                }
            } else if (loss.equals(LossMethod.LINEAR_DEFICIT_CONSTANT)) {

                LossRateView lp = new LossRateView(element, network, 1);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LLinearDC_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LLinearDC_Name"));
                }
            } else if (loss.equals(LossMethod.GREEN_AMPT)) {
                LossRateView lp = new LossRateView(element, network, 1);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LAM_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LAM_Name"));
                }
            } else if (loss.equals(LossMethod.EXPONENTIAL)) {
                ExponentialLossPanel lp = new ExponentialLossPanel(element, 1, network);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LEX_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LEX_Name"));
                }
            } else if (loss.equals(LossMethod.GRIDDED_SCS_LOSS)) {
                // The four gridded methods all use LossRateView with index 1 and differ only in
                // tooltip key.
                LossRateView lp = new LossRateView(element, network, 1);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LGS_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LGS_Name"));
                }
            } else if (loss.equals(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT)) {
                LossRateView lp = new LossRateView(element, network, 1);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LGM_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LGM_Name"));
                }
            } else if (loss.equals(LossMethod.GRIDDED_DEFICIT_CONSTANT)) {
                LossRateView lp = new LossRateView(element, network, 1);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LGD_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LGD_Name"));
                }
            } else if (loss.equals(LossMethod.GRIDDED_GREEN_AMPT)) {
                LossRateView lp = new LossRateView(element, network, 1);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LAA_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LAA_Name"));
                }
            } else if (loss.equals(LossMethod.INITIAL_CONSTANT)) {
                BasinElementPanel2 lp = new BasinElementPanel2(element, 1, network);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LIC_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LIC_Name"));
                }
            } else if (loss.equals(LossMethod.LAYERED_GREEN_AMPT)) {
                BasinPanel5 lp = new BasinPanel5(element, 1, network);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LGR_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LGR_Name"));
                }
            } else if (loss.equals(LossMethod.SCS_LOSS)) {
                ScsLossPanel lp = new ScsLossPanel(element, 1, network);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LSC_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LSC_Name"));
                }
            } else if (loss.equals(LossMethod.SOIL_MOISTURE_ACCOUNT)) {
                SoilMoisturePanel lp = new SoilMoisturePanel(element, 1, network);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LSM_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("LSM_Name"));
                }
            } else if (loss.equals(LossMethod.SMITH_PARLANGE)) {
                TemperatureGagePanel lp = new TemperatureGagePanel(element, 1, network);
                scroller = new JScrollPane(lp);
                scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                if (location > 0) {
                    tabbedPane.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("SPG_Name"), location);
                } else {
                    tabbedPane.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null, scroller,
                            Messages.getText("SPG_Name"));
                }
            }
        }
    }

    /**
     * add transform tabs
     * 
     * @param element subbasin
     * @param network owning network
     * @param location for inserting tabs
     */
    final void addTransformTabs(Subbasin element, BasinModel2 network, int location) {
        // Transform tabs by method. CLARK and MOD_CLARK share one TransformPanel, with the tooltip
        // taken from the method's display name. KINEMATIC_WAVE adds five tabs without tooltips:
        // channel, collector, subcollector and two planes. SCS_TRANSFORM, SNYDER,
        // S_GRAPH_TRANSFORM and TABULAR_TRANSFORM add one tab each, and other methods add none.
        TransformMethod trans = element.getTransformMethod();
        JScrollPane scroller;

        if (trans.equals(TransformMethod.CLARK) || trans.equals(TransformMethod.MOD_CLARK)) {
            // TransformPanel takes only the element and network, with no plane index.
            TransformPanel tp = new TransformPanel(element, network);
            scroller = new JScrollPane(tp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            String name = Messages.getText("ElementSubbasin_Tran_Tab");
            String toolTip = trans.getDisplayName();
            if (location > 0) {
                tabbedPane.insertTab(name, null, scroller, toolTip, location);
            } else {
                tabbedPane.addTab(name, null, scroller, toolTip);
            }
        } else if (trans.equals(TransformMethod.KINEMATIC_WAVE)) {
            // The channel panel is built with index 3. In insert mode the five KINEMATIC_WAVE tabs
            // fill location through location plus 4, so with location 5 they take 5, 6, 7, 8 and
            // 9.
            KinematicChannelPanel tcp = new KinematicChannelPanel(element, 3, network);
            scroller = new JScrollPane(tcp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("TKW_Channel_Name"), null, scroller, null, location);
            } else {
                tabbedPane.addTab(Messages.getText("TKW_Channel_Name"), null, scroller, null);
            }

            // collector and subcollector tabs
            BasinEditorBase2 bep = new BasinEditorBase2(element, 2, network);
            // The collector tab uses BasinEditorBase2 with index 2, and the subcollector tab below
            // uses the same class with index 1, in that order.
            scroller = new JScrollPane(bep);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("TKW_Collect_Name"), null, scroller, null, location + 1);
            } else {
                tabbedPane.addTab(Messages.getText("TKW_Collect_Name"), null, scroller, null);
            }

            bep = new BasinEditorBase2(element, 1, network);
            scroller = new JScrollPane(bep);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("TKW_Subcollect_Name"), null, scroller, null, location + 2);
            } else {
                tabbedPane.addTab(Messages.getText("TKW_Subcollect_Name"), null, scroller, null);
            }

            // tkw plane 1
            KinematicPlanePanel pp = new KinematicPlanePanel(element, 1, network);
            scroller = new JScrollPane(pp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            // The tab title is the plane name text followed by a space and the plane number.
            String planeTabName = new String(Messages.getText("TKW_Plane_Name") + " 1");
            if (location > 0) {
                tabbedPane.insertTab(planeTabName, null, scroller, null, location + 3);
            } else {
                tabbedPane.addTab(planeTabName, null, scroller, null);
            }

            // tkw plane 2
            pp = new KinematicPlanePanel(element, 2, network);
            scroller = new JScrollPane(pp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            planeTabName = new String(Messages.getText("TKW_Plane_Name") + " 2");
            if (location > 0) {
                tabbedPane.insertTab(planeTabName, null, scroller, null, location + 4);
            } else {
                tabbedPane.addTab(planeTabName, null, scroller, null);
            }

        } else if (trans.equals(TransformMethod.SCS_TRANSFORM)) {

            TscPanel lp = new TscPanel(element, network);
            scroller = new JScrollPane(lp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Tran_Tab"), null, scroller,
                        Messages.getText("TSC_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Tran_Tab"), null, scroller,
                        Messages.getText("TSC_Name"));
            }
        } else if (trans.equals(TransformMethod.SNYDER)) {
            SnyderPanel lp = new SnyderPanel(element, network);
            scroller = new JScrollPane(lp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Tran_Tab"), null, scroller,
                        Messages.getText("TSN_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Tran_Tab"), null, scroller,
                        Messages.getText("TSN_Name"));
            }
        } else if (trans.equals(TransformMethod.S_GRAPH_TRANSFORM)) {

            SGraphPanel lp = new SGraphPanel(element, network);
            scroller = new JScrollPane(lp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Tran_Tab"), null, scroller,
                        Messages.getText("TSG_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Tran_Tab"), null, scroller,
                        Messages.getText("TSG_Name"));
            }
        } else if (trans.equals(TransformMethod.TABULAR_TRANSFORM)) {

            UnitHydroPanel lp = new UnitHydroPanel(element, network);
            scroller = new JScrollPane(lp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Tran_Tab"), null, scroller,
                        Messages.getText("TUH_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Tran_Tab"), null, scroller,
                        Messages.getText("TUH_Name"));
            }
        }
    }

    /**
     * add baseflow tabs
     * 
     * @param element subbasin
     * @param network owning network
     * @param location for inserting tabs
     */
    final void addBaseflowTabs(Subbasin element, BasinModel2 network, int location) {
        // One baseflow tab for each handled case; LINEAR_RESERVOIR and
        // MESH_LINEAR_RESERVOIR_INTERFLOW share LinearReservoirPanel and its tooltip key. Other
        // baseflow methods add no tab.
        BaseflowMethod bf = element.getBaseflowMethod();
        JScrollPane scroller;
        if (bf.equals(BaseflowMethod.BOUNDED_RECESSION)) {
            BasinPanel lp = new BasinPanel(element, network);
            scroller = new JScrollPane(lp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Base_Tab"), null, scroller,
                        Messages.getText("BBO_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Base_Tab"), null, scroller,
                        Messages.getText("BBO_Name"));
            }
        } else if (bf.equals(BaseflowMethod.MONTHLY_CONSTANT)) {
            BasinPanel6 lp = new BasinPanel6(element, network);
            scroller = new JScrollPane(lp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Base_Tab"), null, scroller,
                        Messages.getText("BCM_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Base_Tab"), null, scroller,
                        Messages.getText("BCM_Name"));
            }
        } else if (bf.equals(BaseflowMethod.NL_BOUSSINESQ)) {
            BoussinesqPanel nlb = new BoussinesqPanel(element, network);
            scroller = new JScrollPane(nlb);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Base_Tab"), null, scroller,
                        Messages.getText("BLB_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Base_Tab"), null, scroller,
                        Messages.getText("BLB_Name"));
            }
        } else if (bf.equals(BaseflowMethod.RECESSION)) {
            RecessionPanel bp = new RecessionPanel(element, network);
            scroller = new JScrollPane(bp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Base_Tab"), null, scroller,
                        Messages.getText("BRE_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Base_Tab"), null, scroller,
                        Messages.getText("BRE_Name"));
            }
        } else if (bf.equals(BaseflowMethod.LINEAR_RESERVOIR)
                || bf.equals(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW)) {
            LinearReservoirPanel bp = new LinearReservoirPanel(element, network);
            scroller = new JScrollPane(bp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Base_Tab"), null, scroller,
                        Messages.getText("BLR_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Base_Tab"), null, scroller,
                        Messages.getText("BLR_Name"));
            }
        }
    }

    /**
     * add snow tabs
     * 
     * @param element subbasin
     * @param network owning network
     * @param location for inserting tabs
     */
    final void addSnowTabs(Subbasin element, BasinModel2 network, int location) {
        // The snow tab is added in every subbasin editor, whatever the element's snow state; only
        // the tooltip depends on the method found.
        ProcessPanel dup = new ProcessPanel(element, network);
        JScrollPane scroller = new JScrollPane(dup);
        scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        // Resolves the snow method through the element's state; a null element, a null state or a
        // null result from getElementType each fall back to UNDEFINED instead of throwing.
        SnowMethod snowMethod = (Optional.ofNullable(element)
                .map(Subbasin::getElementState)
                .map(ElementState::getElementType)
                .orElse(SnowMethod.UNDEFINED));
        String title = Messages.getText("ElementSubbasin_Snow_Tab");
        // The tooltip text comes from SnowMethod.getSnowTabLabel, which is given UNDEFINED when no
        // method is found.
        String toolTip = SnowMethod.getSnowTabLabel(snowMethod);
        if (location > 0) {
            tabbedPane.insertTab(title, null, scroller, toolTip, location);
        } else {
            tabbedPane.addTab(title, null, scroller, toolTip);
        }
    }

    /**
     * add sourcebasin inflow tabs
     * 
     * @param element source
     * @param network owning network
     * @param location for inserting tabs
     */
    private void addSourceInflowTabs(SourceBasin element, BasinModel2 network, int location) {
        // ZERO_FLOW has no inflow tab; GAGE_FLOW uses FlowGageChooserPanel and CONSTANT_FLOW uses
        // SfcPanel. Other flow methods add nothing.
        FlowMethod fm = element.getFlowMethodType();
        JScrollPane scroller;

        if (fm.equals(FlowMethod.ZERO_FLOW)) {
            return;
        } else if (fm.equals(FlowMethod.GAGE_FLOW)) {
            FlowGageChooserPanel op = new FlowGageChooserPanel(element, network);
            scroller = new JScrollPane(op);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSource_Inflow_Tab"), null, scroller,
                        Messages.getText("SFG_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSource_Inflow_Tab"), null, scroller,
                        Messages.getText("SFG_Name"));
            }
        } else if (fm.equals(FlowMethod.CONSTANT_FLOW)) {
            SfcPanel op = new SfcPanel(element, network);
            scroller = new JScrollPane(op);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSource_Inflow_Tab"), null, scroller,
                        Messages.getText("SFC_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSource_Inflow_Tab"), null, scroller,
                        Messages.getText("SFC_Name"));
            }
        }
    }

    /**
     * add sourcebasin sediment tabs
     * 
     * @param element source
     * @param network owning network
     * @param location for inserting tabs
     */
    private void addSourceSedimentTabs(SourceBasin element, BasinModel2 network, int location) {
        JScrollPane scroller;
        BasinMethod method = element.getSedimentMethod();
        // This is the hms.model.basin SedimentMethod; the diversion and reach builders use two
        // other enums with the same simple name, so all three are written with full package names.
        // Starting at ZERO lets a missing sediment method end in the no-tab case.
        hms.model.basin.SedimentMethod sm = hms.model.basin.SedimentMethod.ZERO;
        // A null sediment method, or a NullPointerException raised inside getMethodType, leaves
        // the value at ZERO.
        try {
            sm = method.getMethodType();
        } catch (NullPointerException noSed) {
            // use zero value
        }

        // ZERO adds no tab; ANNUAL_LOAD and GAGE_SEDIMENT each add one under the source sediment
        // title with their own panel.
        if (sm.equals(hms.model.basin.SedimentMethod.ZERO)) {
            return;
        } else if (sm.equals(hms.model.basin.SedimentMethod.ANNUAL_LOAD)) {
            BasinSoilPanel op = new BasinSoilPanel(element, network);
            scroller = new JScrollPane(op);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSource_Sediment_Tab"), null, scroller,
                        Messages.getText("SSA_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSource_Sediment_Tab"), null, scroller,
                        Messages.getText("SSA_Name"));
            }
        } else if (sm.equals(hms.model.basin.SedimentMethod.GAGE_SEDIMENT)) {
            SedimentElementPanel op = new SedimentElementPanel(element, network);
            scroller = new JScrollPane(op);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSource_Sediment_Tab"), null, scroller,
                        Messages.getText("SSG_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSource_Sediment_Tab"), null, scroller,
                        Messages.getText("SSG_Name"));
            }
        }
    }

    /**
     * add erosion tabs
     * 
     * @param element subbasin
     * @param network owning network
     * @param location for inserting tabs
     */
    final void addErosionTabs(Subbasin element, BasinModel2 network, int location) {
        // Seven erosion methods each add one tab under the erosion title with their own panel and
        // tooltip key; NONE and any method not listed fall through every branch and add nothing.
        ErosionMethodType trans = element.getErosionMethod();
        JScrollPane scroller;

        if (trans.equals(ErosionMethodType.NONE)) {
        }

        if (trans.equals(ErosionMethodType.BUILD_UP_WASH_OFF)) {
            BuildUpWashOffPanel lp = new BuildUpWashOffPanel(element, network);
            scroller = new JScrollPane(lp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, scroller,
                        Messages.getText("EBW_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, scroller,
                        Messages.getText("EBW_Name"));
            }
        } else if (trans.equals(ErosionMethodType.MUSLE)) {
            ErosionInputPanel lp = new ErosionInputPanel(element, network);
            scroller = new JScrollPane(lp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, scroller,
                        Messages.getText("EMU_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, scroller,
                        Messages.getText("EMU_Name"));
            }
        } else if (trans.equals(ErosionMethodType.LA_DEBRIS_FLOW)) {
            FireLossPanel lp = new FireLossPanel(element, network);
            scroller = new JScrollPane(lp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, scroller,
                        Messages.getText("ELA_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, scroller,
                        Messages.getText("ELA_Name"));
            }
        } else if (trans.equals(ErosionMethodType.LA_DEBRIS_FLOW_2T5)) {
            BasinLossPanel lp = new BasinLossPanel(element, network);
            scroller = new JScrollPane(lp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, scroller,
                        Messages.getText("ELA2T5_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, scroller,
                        Messages.getText("ELA2T5_Name"));
            }
        } else if (trans.equals(ErosionMethodType.MSDPM)) {
            FireParamsPanel lp = new FireParamsPanel(element, network);
            scroller = new JScrollPane(lp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, scroller,
                        Messages.getText("EMSDPM_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, scroller,
                        Messages.getText("EMSDPM_Name"));
            }
        } else if (trans.equals(ErosionMethodType.USGS_LONG_TERM)) {
            UsgsLongTermPanel lp = new UsgsLongTermPanel(element, network);
            scroller = new JScrollPane(lp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, scroller,
                        Messages.getText("EUSGS_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, scroller,
                        Messages.getText("EUSGS_Name"));
            }
        } else if (trans.equals(ErosionMethodType.TWO_D_ST)) {
            ErosionPanel lp = new ErosionPanel(element, network);
            scroller = new JScrollPane(lp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, scroller,
                        Messages.getText("ETST_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, scroller,
                        Messages.getText("ETST_Name"));
            }
        }
    }

    /**
     * add diversion tabs
     * 
     * @param element DIVERSION
     * @param network owning network
     * @param location for inserting tabs
     */
    private void addDiversionTabs(Diversion element, BasinModel2 network, int location) {
        // NONE adds no divert tab; INFLOW_DIVERSION, LATERAL_WEIR and PUMP each add one with their
        // own panel and tooltip key. Other diverter types add nothing.
        DiversionCapEvent op = element.getDiverterType();
        if (op.equals(DiversionCapEvent.NONE)) {
            return;
        } else if (op.equals(DiversionCapEvent.INFLOW_DIVERSION)) {
            DiversionPanel2 dp = new DiversionPanel2(element, network);
            JScrollPane scroller = new JScrollPane(dp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementDiversion_Divert_Tab"), null, scroller,
                        Messages.getText("DIF_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementDiversion_Divert_Tab"), null, scroller,
                        Messages.getText("DIF_Name"));
            }
        } else if (op.equals(DiversionCapEvent.LATERAL_WEIR)) {
            BasinDataPanel bdp = new BasinDataPanel(element, network);
            JScrollPane scroller = new JScrollPane(bdp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementDiversion_Divert_Tab"), null, scroller,
                        Messages.getText("DLW_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementDiversion_Divert_Tab"), null, scroller,
                        Messages.getText("DLW_Name"));
            }
        } else if (op.equals(DiversionCapEvent.PUMP)) {
            HeadDischargePumpPanel hdptp = new HeadDischargePumpPanel(element, network);
            JScrollPane scroller = new JScrollPane(hdptp);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementDiversion_Divert_Tab"), null, scroller,
                        Messages.getText("DPU_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementDiversion_Divert_Tab"), null, scroller,
                        Messages.getText("DPU_Name"));
            }
        }
    }

    /**
     * add diversion sediment tabs
     * 
     * @param element of type DIVERSION
     * @param network owning network
     * @param location of tabs insert
     */
    private void addDiversionSedimentTabs(Diversion element, BasinModel2 network, int location) {
        JScrollPane scroller;
        SedimentHandler method = element.getSediment();

        // A diversion with no sediment handler gets no sediment tab.
        if (method == null) {
            // no sediment methods available
            return;
        }

        // UNSPECIFIED and ZERO both mean no tab; EFFICIENCY uses DpePanel and SPECIFIED_LOAD uses
        // SedimentPanel.
        hms.model.basin.diverter.SedimentMethod sm = method.getMethod();
        if (sm.equals(hms.model.basin.diverter.SedimentMethod.UNSPECIFIED) || (sm.equals(hms.model.basin.diverter.SedimentMethod.ZERO))) {
            // no sediment tab
        } else if (sm.equals(hms.model.basin.diverter.SedimentMethod.EFFICIENCY)) {
            DpePanel dsi = new DpePanel(element, network);
            scroller = new JScrollPane(dsi);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementDiversion_Sediment_Tab"), null, scroller,
                        Messages.getText("DPE_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementDiversion_Sediment_Tab"), null, scroller,
                        Messages.getText("DPE_Name"));
            }
        } else if (sm.equals(hms.model.basin.diverter.SedimentMethod.SPECIFIED_LOAD)) {
            SedimentPanel dsi = new SedimentPanel(element, network);
            scroller = new JScrollPane(dsi);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementDiversion_Sediment_Tab"), null, scroller,
                        Messages.getText("DSD_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementDiversion_Sediment_Tab"), null, scroller,
                        Messages.getText("DSD_Name"));
            }
        }
    }

    /**
     * add reach route tabs
     * 
     * @param reach reach element
     * @param network parent network
     * @param location for inserting tabs
     */
    private void addReachRouteTabs(BasinModel reach, BasinModel2 network, int location) {
        // Eight routing methods each add one tab titled with the route tab key and a
        // method-specific tooltip; ROUTE_NONE returns without a tab, and a method not listed adds
        // none.
        RouteMethod method = reach.getRouteMethod();
        JScrollPane scroller;

        if (method.equals(RouteMethod.ROUTE_NONE)) {
            return;
        } else if (method.equals(RouteMethod.KINEMATIC_WAVE_ROUTE)) {
            KinematicWavePanel pane = new KinematicWavePanel(reach, network);
            scroller = new JScrollPane(pane);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementReach_Route_Tab"), null, scroller,
                        Messages.getText("HKW_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementReach_Route_Tab"), null, scroller,
                        Messages.getText("HKW_Name"));
            }
        } else if (method.equals(RouteMethod.LAG)) {
            LagPanel pane = new LagPanel(reach, network);
            scroller = new JScrollPane(pane);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementReach_Route_Tab"), null, scroller,
                        Messages.getText("HLG_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementReach_Route_Tab"), null, scroller,
                        Messages.getText("HLG_Name"));
            }
        } else if (method.equals(RouteMethod.LAG_AND_K)) {
            LagAndKPanel pane = new LagAndKPanel(reach, network);
            scroller = new JScrollPane(pane);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementReach_Route_Tab"), null, scroller,
                        Messages.getText("HLK_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementReach_Route_Tab"), null, scroller,
                        Messages.getText("HLK_Name"));
            }
        } else if (method.equals(RouteMethod.MODIFIED_PULS)) { // mod puls
            ModifiedPulsPanel pane = new ModifiedPulsPanel(reach, network);
            scroller = new JScrollPane(pane);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementReach_Route_Tab"), null, scroller,
                        Messages.getText("HMP_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementReach_Route_Tab"), null, scroller,
                        Messages.getText("HMP_Name"));
            }
        } else if (method.equals(RouteMethod.MUSKINGUM)) {
            MuskingumPanel pane = new MuskingumPanel(reach, network);
            scroller = new JScrollPane(pane);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementReach_Route_Tab"), null, scroller,
                        Messages.getText("HMU_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementReach_Route_Tab"), null, scroller,
                        Messages.getText("HMU_Name"));
            }
        } else if (method.equals(RouteMethod.MUSKINGUM_CUNGE)) {
            ReachEditPanel pane = new ReachEditPanel(reach, network);
            scroller = new JScrollPane(pane);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementReach_Route_Tab"), null, scroller,
                        Messages.getText("HMC_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementReach_Route_Tab"), null, scroller,
                        Messages.getText("HMC_Name"));
            }
        } else if (method.equals(RouteMethod.NORMAL_DEPTH)) {
            ChannelReachPanel pane = new ChannelReachPanel(reach, network);
            scroller = new JScrollPane(pane);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementReach_Route_Tab"), null, scroller,
                        Messages.getText("HND_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementReach_Route_Tab"), null, scroller,
                        Messages.getText("HND_Name"));
            }
        } else if (method.equals(RouteMethod.STRADDLE_STAGGER)) {
            StraddleStaggerPanel pane = new StraddleStaggerPanel(reach, network);
            scroller = new JScrollPane(pane);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementReach_Route_Tab"), null, scroller,
                        Messages.getText("HSS_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementReach_Route_Tab"), null, scroller,
                        Messages.getText("HSS_Name"));
            }
        }
    }

    /**
     * add reach loss tabs
     * 
     * @param reach reach element
     * @param network parent network
     * @param location for inserting tabs
     */
    final void addReachLossTabs(BasinModel reach, BasinModel2 network, int location) {
        // Channel loss: NONE adds nothing, CONSTANT uses ConstantLossPanel and PERCOLATION uses
        // BasinElementPanel3.
        BasinFlag method = reach.getChannelLossMethod();
        JScrollPane scroller;

        if (method.equals(BasinFlag.NONE)) {
            return;
        } else if (method.equals(BasinFlag.CONSTANT)) {
            ConstantLossPanel pane = new ConstantLossPanel(reach, network);
            scroller = new JScrollPane(pane);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementReach_ChannelLoss_Tab"), null, scroller,
                        Messages.getText("HCC_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementReach_ChannelLoss_Tab"), null, scroller,
                        Messages.getText("HCC_Name"));
            }
        } else if (method.equals(BasinFlag.PERCOLATION)) {
            BasinElementPanel3 pane = new BasinElementPanel3(reach, network);
            scroller = new JScrollPane(pane);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementReach_ChannelLoss_Tab"), null, scroller,
                        Messages.getText("HPL_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementReach_ChannelLoss_Tab"), null, scroller,
                        Messages.getText("HPL_Name"));
            }
        }
    }

    /**
     * add reach sediment tabs
     * 
     * @param reach reach element
     * @param network parent network
     * @param location for inserting tabs
     */
    final void addReachSedimentTabs(BasinModel reach, BasinModel2 network, int location) {
        JScrollPane scroller;
        // Starts at UNSPECIFIED, and a NullPointerException from getSedimentType resets it to that
        // value, so a reach without sediment data gets no tab.
        hms.model.basin.sediment.SedimentMethod sm = hms.model.basin.sediment.SedimentMethod.UNSPECIFIED;
        try {
            sm = reach.getSedimentType();
        } catch (NullPointerException noSed) {
            sm = hms.model.basin.sediment.SedimentMethod.UNSPECIFIED;
        }

        // Only UNSPECIFIED skips the tab. SedimentMethod.NONE is a separate case here and does add
        // a tab, built with BasinParametersPanel.
        if (sm.equals(hms.model.basin.sediment.SedimentMethod.UNSPECIFIED)) {
            return;
        } else if (sm.equals(hms.model.basin.sediment.SedimentMethod.FISCHER)) {
            DepositionPanel fd = new DepositionPanel(reach, network);
            scroller = new JScrollPane(fd);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementReach_Sediment_Tab"), null, scroller,
                        Messages.getText("HFD_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementReach_Sediment_Tab"), null, scroller,
                        Messages.getText("HFD_Name"));
            }
        } else if (sm.equals(hms.model.basin.sediment.SedimentMethod.LINEAR_RESERVOIR)) {
            ElementParamsPanel pane = new ElementParamsPanel(reach, network);
            scroller = new JScrollPane(pane);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementReach_Sediment_Tab"), null, scroller,
                        Messages.getText("HLR_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementReach_Sediment_Tab"), null, scroller,
                        Messages.getText("HLR_Name"));
            }
        } else if (sm.equals(hms.model.basin.sediment.SedimentMethod.MUSKINGUM)) {
            EmuPanel pane = new EmuPanel(reach, network);
            scroller = new JScrollPane(pane);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementReach_Sediment_Tab"), null, scroller,
                        Messages.getText("HMR_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementReach_Sediment_Tab"), null, scroller,
                        Messages.getText("HMR_Name"));
            }
        } else if (sm.equals(hms.model.basin.sediment.SedimentMethod.SWAT)) {
            BasinSedimentPanel pane = new BasinSedimentPanel(reach, network);
            scroller = new JScrollPane(pane);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementReach_Sediment_Tab"), null, scroller,
                        Messages.getText("HVR_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementReach_Sediment_Tab"), null, scroller,
                        Messages.getText("HVR_Name"));
            }
        } else if (sm.equals(hms.model.basin.sediment.SedimentMethod.NONE)) {
            BasinParametersPanel pane = new BasinParametersPanel(reach, network);
            scroller = new JScrollPane(pane);
            scroller.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (location > 0) {
                tabbedPane.insertTab(Messages.getText("ElementReach_Sediment_Tab"), null, scroller,
                        Messages.getText("HUE_Name"), location);
            } else {
                tabbedPane.addTab(Messages.getText("ElementReach_Sediment_Tab"), null, scroller,
                        Messages.getText("HUE_Name"));
            }
        }
    }

    /**
     * Count the tabs that come before the BasinPanelBase tabs in the tab order
     * 
     * @return the number of preceding tabs
     */
    final int countPanelBaseTabs() {
        // BasinPanelBase is at index 1 of tabOrderClasses, so this counts only BasinEditor tabs; a
        // subbasin with its one main tab gives 1.
        return countTabsBefore(BasinPanelBase.class);
    }

    /**
     * Count the tabs that come before the surface tabs in the tab order
     * 
     * @return the number of preceding tabs
     */
    final int countSurfaceTabs() {
        // SurfacePanel is at index 3, so the count covers BasinEditor, BasinPanelBase and
        // ProcessPanel tabs. With one of each the result is 3.
        return countTabsBefore(SurfacePanel.class);
    }

    /**
     * Count the tabs that come before the ElementPanel tabs in the tab order
     * 
     * @return the number of preceding tabs
     */
    final int countElementPanelTabs() {
        // ElementPanel is at index 4, so SurfacePanel tabs are added to the three classes counted
        // ahead of them.
        return countTabsBefore(ElementPanel.class);
    }

    /**
     * Count the tabs that come before the BasinElementPanel tabs in the tab order
     * 
     * @return the number of preceding tabs
     */
    final int countBasinElementTabs() {
        // BasinElementPanel is at index 5, so ElementPanel tabs join the four classes ahead of it
        // in the count.
        return countTabsBefore(BasinElementPanel.class);
    }

    /**
     * Count the tabs that come before the BasinEditorBase tabs in the tab order
     * 
     * @return the number of preceding tabs
     */
    final int countEditorBaseTabs() {
        // BasinEditorBase is at index 6, so the count covers the six classes listed before it.
        return countTabsBefore(BasinEditorBase.class);
    }

    /**
     * Count the tabs that come before the snow tab in the tab order
     * 
     * @return the number of preceding tabs
     */
    final int countSnowTabs() {
        // ProcessPanel is at index 2, so this counts BasinEditor and BasinPanelBase tabs.
        return countTabsBefore(ProcessPanel.class);
    }

    /**
     * Count the tabs that come before the BasinPanel3 tabs in the tab order
     * 
     * @return the number of preceding tabs
     */
    final int countBasinPanel3Tabs() {
        // BasinPanel3 is last, at index 7, so the count covers the seven classes listed before it.
        return countTabsBefore(BasinPanel3.class);
    }

    /**
     * count the number of reach tabs
     * 
     * @return number of reach tabs
     */
    private int countReachTabs() {
        // Counts tabs whose panel is an ElementReachPanel; replaceRouteTab uses the result as the
        // insert position for the new route tab. A result of 0 makes the add method append,
        // because it inserts only when the location is above 0.
        int count = 0;
        int tabCount = tabbedPane.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            BasePanel parameters = (BasePanel) ((JScrollPane) tabbedPane.getComponentAt(i)).getViewport().getComponent(0);
            if (parameters instanceof ElementReachPanel) {
                count++;
            }
        }
        return count;
    }

    /**
     * count reach tabs and route tabs
     * 
     * @return number of reach and route tabs
     */
    final int countReachOrUsTabs() {
        // Counts ElementReachPanel and BasinEditorPanel2 tabs together; the else branch counts a
        // panel matching both only once.
        int count = 0;
        int tabCount = tabbedPane.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            BasePanel parameters = (BasePanel) ((JScrollPane) tabbedPane.getComponentAt(i)).getViewport().getComponent(0);
            if (parameters instanceof ElementReachPanel) {
                count++;
            } else if (parameters instanceof BasinEditorPanel2) {
                count++;
            }
        }
        return count;
    }

    /**
     * count reach, route and channel loss tabs
     * 
     * @return number of those tabs
     */
    final int countFlowTabs() {
        // Adds BasinDataPanelBase tabs to the reach and BasinEditorPanel2 count; the else-if chain
        // counts each tab at most once.
        int count = 0;
        int tabCount = tabbedPane.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            BasePanel parameters = (BasePanel) ((JScrollPane) tabbedPane.getComponentAt(i)).getViewport().getComponent(0);
            if (parameters instanceof ElementReachPanel) {
                count++;
            } else if (parameters instanceof BasinEditorPanel2) {
                count++;
            } else if (parameters instanceof BasinDataPanelBase) {
                count++;
            }
        }
        return count;
    }

    /**
     * get the counts of source basin tabs
     * 
     * @return number of source tabs
     */
    private int countSourceTabs() {
        // Counts SourcePanel tabs; replaceInflowTab inserts the new inflow tab at this count, so
        // with one main source tab the inflow tab returns to index 1.
        int count = 0;
        int tabCount = tabbedPane.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            BasePanel parameters = (BasePanel) ((JScrollPane) tabbedPane.getComponentAt(i)).getViewport().getComponent(0);
            if (parameters instanceof SourcePanel) {
                count++;
            }
        }
        return count;
    }

    /**
     * get the counts of source basin and inflow tabs
     * 
     * @return number of source and inflow tabs
     */
    private int countSourceAllTabs() {
        // Counts SourcePanel and SfcEditorPanel tabs; replaceSourceSedimentTab inserts the
        // sediment tab at this count, so with the main and one matching inflow tab present it
        // lands at index 2.
        int count = 0;
        int tabCount = tabbedPane.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            BasePanel parameters = (BasePanel) ((JScrollPane) tabbedPane.getComponentAt(i)).getViewport().getComponent(0);
            if (parameters instanceof SourcePanel) {
                count++;
            } else if (parameters instanceof SfcEditorPanel) {
                count++;
            }
        }
        return count;
    }

    /**
     * get the diversion tab counts
     * 
     * @return number of diversion tabs
     */
    private int countDiversionTabs() {
        // Counts DiversionPanel tabs, the insert position replaceDivertTab uses for the new divert
        // tab.
        int count = 0;
        int tabCount = tabbedPane.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            BasePanel parameters = (BasePanel) ((JScrollPane) tabbedPane.getComponentAt(i)).getViewport().getComponent(0);
            if (parameters instanceof DiversionPanel) {
                count++;
            }
        }
        return count;
    }

    /**
     * get the counts of diversion and divert tabs
     * 
     * @return number of diversion and divert tabs
     */
    private int countDiversionAllTabs() {
        // Counts DiversionPanel and BasinEditorPanel tabs, the insert position
        // replaceDiversionSedimentTab uses for the new sediment tab.
        int count = 0;
        int tabCount = tabbedPane.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            BasePanel parameters = (BasePanel) ((JScrollPane) tabbedPane.getComponentAt(i)).getViewport().getComponent(0);
            if (parameters instanceof DiversionPanel) {
                count++;
            } else if (parameters instanceof BasinEditorPanel) {
                count++;
            }
        }
        return count;
    }

    /**
     * Each reload method posts one task object, given this editor, to the Swing event queue and
     * returns before it runs; the tab rebuild itself happens inside that task.
     */
    final void reloadCanopyTabs() {
        SwingUtilities.invokeLater(new RebuildFirstTabTaskC(this));
    }

    final void reloadSurfaceTabs() {
        SwingUtilities.invokeLater(new TabReloadTask(this));
    }

    final void reloadLossTabs() {
        SwingUtilities.invokeLater(new TabRefreshTask(this));
    }

    /**
     * Posts a TabCleanupTask for this editor, which runs later on the event thread.
     */
    final void rebuildAllTabs() {
        SwingUtilities.invokeLater(new TabCleanupTask(this));
    }

    final void reloadBaseflowTabs() {
        SwingUtilities.invokeLater(new RebuildFirstTabTask(this));
    }

    final void reloadSnowTabs() {
        SwingUtilities.invokeLater(new RebuildSecondTabTask(this));
    }

    final void reloadErosionTabs() {
        SwingUtilities.invokeLater(new RebuildThirdTabTask(this));
    }

    /**
     * replace the inflow tab
     */
    final void replaceInflowTab() {
        // Removes the first tab whose panel is an SfcEditorPanel, disposing the panel before
        // removing its tab, then adds inflow tabs for the source's current flow method after the
        // source main tabs. If no tab matches, nothing is removed but a new tab is still added.
        int tabCount = tabbedPane.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            BasePanel parameters = (BasePanel) ((JScrollPane) tabbedPane.getComponentAt(i)).getViewport().getComponent(0);
            if (parameters instanceof SfcEditorPanel) {
                parameters.dispose();
                // The break is needed: removal shifts later tabs down one index and tabCount is
                // now stale, so carrying on would skip a tab or read past the end.
                tabbedPane.remove(i);
                break;
            }
        }

        // The position is computed after the removal; with tabs main, inflow, sediment and
        // options, the old inflow tab at 1 is removed and the new one is inserted at 1. With
        // ZERO_FLOW no tab comes back.
        int loc = countSourceTabs();
        addSourceInflowTabs((SourceBasin) element, network, loc);
    }

    /**
     * replace the source sediment tab
     */
    final void replaceSourceSedimentTab() {
        // Same remove-then-insert pattern for the source sediment tab: the first BaseElementPanel
        // tab is disposed and removed, then the new tab goes after the source main and inflow
        // tabs.
        int tabCount = tabbedPane.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            BasePanel parameters = (BasePanel) ((JScrollPane) tabbedPane.getComponentAt(i)).getViewport().getComponent(0);
            if (parameters instanceof BaseElementPanel) {
                parameters.dispose();
                tabbedPane.remove(i);
                break;
            }
        }

        int loc = countSourceAllTabs();
        addSourceSedimentTabs((SourceBasin) element, network, loc);
    }

    /**
     * Divert tab: the first BasinEditorPanel tab is disposed and removed, and the new one is
     * inserted after the DiversionPanel tabs, at index 1 when there is one main tab.
     */
    final void replaceDivertTab() {
        int tabCount = tabbedPane.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            BasePanel parameters = (BasePanel) ((JScrollPane) tabbedPane.getComponentAt(i)).getViewport().getComponent(0);
            if (parameters instanceof BasinEditorPanel) {
                parameters.dispose();
                tabbedPane.remove(i);
                break;
            }
        }

        int loc = countDiversionTabs();
        addDiversionTabs((Diversion) element, network, loc);
    }

    /**
     * replace the diversion sediment tab
     */
    final void replaceDiversionSedimentTab() {
        // Diversion sediment tab: the first AbstractBasinPanel tab is disposed and removed, and
        // the new one goes after the diversion main and divert tabs.
        int tabCount = tabbedPane.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            BasePanel parameters = (BasePanel) ((JScrollPane) tabbedPane.getComponentAt(i)).getViewport().getComponent(0);
            if (parameters instanceof AbstractBasinPanel) {
                parameters.dispose();
                tabbedPane.remove(i);
                break;
            }
        }

        int loc = countDiversionAllTabs();
        addDiversionSedimentTabs((Diversion) element, network, loc);
    }

    /**
     * replace the route tab
     */
    final void replaceRouteTab() {
        // Route tab: the first BasinEditorPanel2 tab is disposed and removed, and the new route
        // tab is inserted after the ElementReachPanel tabs.
        int tabCount = tabbedPane.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            BasePanel parameters = (BasePanel) ((JScrollPane) tabbedPane.getComponentAt(i)).getViewport().getComponent(0);
            if (parameters instanceof BasinEditorPanel2) {
                parameters.dispose();
                tabbedPane.remove(i);
                break;
            }
        }

        int loc = countReachTabs();
        addReachRouteTabs((BasinModel) element, network, loc);
    }

    /**
     * The channel loss and reach sediment reloads post a TabUpdateTask and a TabRebuildTask
     * respectively to the event thread.
     */
    final void reloadChannelLossTabs() {
        SwingUtilities.invokeLater(new TabUpdateTask(this));
    }

    final void reloadReachSedimentTabs() {
        SwingUtilities.invokeLater(new TabRebuildTask(this));
    }

    /**
     * Builds a fresh list on each call giving the class order used by countTabsBefore:
     * BasinEditor, BasinPanelBase, ProcessPanel, SurfacePanel, ElementPanel, BasinElementPanel,
     * BasinEditorBase and BasinPanel3. A class's position in this list decides which tab classes
     * are counted ahead of it.
     */
    private List<Class<?>> tabOrderClasses() {
        List<Class<?>> expectedTabOrderedClassList = new ArrayList<>();
        expectedTabOrderedClassList.add(BasinEditor.class);
        expectedTabOrderedClassList.add(BasinPanelBase.class);
        expectedTabOrderedClassList.add(ProcessPanel.class);
        expectedTabOrderedClassList.add(SurfacePanel.class);
        expectedTabOrderedClassList.add(ElementPanel.class);
        expectedTabOrderedClassList.add(BasinElementPanel.class);
        expectedTabOrderedClassList.add(BasinEditorBase.class);
        expectedTabOrderedClassList.add(BasinPanel3.class);
        return expectedTabOrderedClassList;
    }

    /**
     * Count the number of tabs that are in the class specified
     * 
     * @param clazzy - panel class to search for
     * @return The number of tabs of this particular type.
     */
    private int countTabsOf(final Class<?> clazzy) {
        // Counts tabs whose panel is an instance of the class, subclasses included. For a tab that
        // is not a scroll pane holding a BasePanel, getEditorPanel gives null and isInstance of
        // null is false, so such a tab is skipped rather than throwing.
        int count = 0;
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            if (clazzy.isInstance(getEditorPanel(tabbedPane.getComponentAt(i)))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Unwraps a tab component to its panel, returning null for anything that is not a JScrollPane
     * holding a BasePanel as its viewport's first child.
     */
    private BasePanel getEditorPanel(Component component) {
        if (!(component instanceof JScrollPane)) {
            return null;
        }
        JScrollPane pane = (JScrollPane) component;
        Component inner = pane.getViewport().getComponent(0);
        return inner instanceof BasePanel ? (BasePanel) inner : null;
    }

    /**
     * Count the tabs of all classes that come before the given class in the tab order.
     * 
     * @param clazzy - the class to find the index.
     * @return the index at which tabs of this class belong
     */
    private int countTabsBefore(Class<?> clazzy) {
        // Sums countTabsOf over the classes before clazzy in tabOrderClasses. With one BasinEditor
        // tab, one BasinPanelBase tab and two ProcessPanel tabs, SurfacePanel at index 3 gives 1
        // plus 1 plus 2, so 4. A class not in the list logs a warning and counts as index 0,
        // giving an empty sublist and a result of 0.
        int index = tabOrderClasses().indexOf(clazzy);
        if (index < 0) {
            logger.warning("Editor Class not found in tab order");
            index = 0;
        }

        // A panel that is an instance of more than one listed class is counted once for each of
        // them, since each class is summed on its own.
        return tabOrderClasses().subList(0, index).stream().mapToInt(this::countTabsOf).sum();
    }
}
