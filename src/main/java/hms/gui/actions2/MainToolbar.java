/*
 * Builds the main window's toolbar controls through static factories: each method creates a new
 * Swing button or combo box, styles it, attaches its listener or action and returns it without
 * keeping a reference. Buttons are fixed at 26 by 26 pixels, are drawn only by icons looked up in
 * IconStore, and take their tooltips from Messages. Apart from the new, open and save buttons,
 * every factory creates its control disabled, so other code must enable them later. The frame
 * predicates read the main window's active internal frame through Hms.hmsFrame() on every call,
 * and the zoom button checks them at click time. The compute combo box is filled by
 * populateComputeList, which gathers the open project's runs, trials, forecasts and analyses,
 * sorts each group and turns each item into a text entry with the label helpers.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.map.MapFrame;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.analysis.DepthAreaComparator;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.ensemble.EnsembleComparator;
import hms.model.blend.Forecast;
import hms.model.blend.ForecastComparator;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.frequency.FrequencyComparator;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloComparator;
import hms.model.optimization.OptimizationComparator;
import hms.model.optimization.TrialProject;
import hms.model.project.ProjectRunComparator;
import hms.model.project.RunProject;
import hms.model.project.SimulationVariant;
import hms.model.project.VariantComparator;

import java.awt.Dimension;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JToggleButton;

/**
 * Provides factory methods for creating the buttons
 * and combo boxes for the main toolbar
 * of the main application window.
 */
public class MainToolbar {
    /**
     * Only the ensemble branch of populateComputeList writes to this logger; the other groups drop
     * a failed lookup without logging it.
     */
    private static final Logger logger = Logger.getLogger(
            MainToolbar.class.getName());

    /**
     * Looks the content pane up again on every call instead of caching it, so the predicates below
     * see whichever frame is active at the moment they run.
     */
    private static ProjectSplitPane mainFrameContent() {
        return Hms.hmsFrame().getMainFrameContent();
    }

    /**
     * Indicates whether there is an open project.
     *
     * @return True if and only if there is an open project.
     */
    public static boolean hasOpenProject() {
        // Whether a project is open is judged only by the main frame's open basin, not by
        // getProject(), which populateComputeList checks instead.
        boolean result = false;
        if (Hms.hmsFrame().getOpenBasin() != null) {
            result = true;
        }
        return result;
    }

    /**
     * Indicates whether a map frame is active.
     * <p>
     * For purposes of this method, a map frame is defined
     * to be any frame where the internal frame is a subclass
     * of a map frame.
     * <p>
     * Note that this method indicates only whether the
     * active internal frame is a subclass of a map
     * frame. In particular, it does not indicate that the
     * frame is the "selected" map frame.
     *
     * @return True if and only if a map frame is active.
     */
    static boolean isMapFrameActive() {
        boolean result = false;
        // Without an active internal frame this returns false. The test is a plain instanceof, so
        // any subclass of MapFrame counts as a map frame.
        JInternalFrame frame = mainFrameContent().getActiveFrame();
        if (frame != null && frame instanceof MapFrame) {
            result = true;
        }
        return result;
    }

    /**
     * The tool modes follow the active frame: basin tools on a map frame, map tools on a results
     * or chart frame.
     */
    static boolean isBasinMode() {
        // Gives the same answer as isMapFrameActive on every call, because it only forwards to it.
        return isMapFrameActive();
    }

    static boolean isTerrainMode() {
        // Forwards to isResultsFrameActive, so it is true exactly when the active frame is a
        // GraphInternalFrame2 or one of its subclasses.
        return isResultsFrameActive();
    }

    static boolean isBackgroundMode() {
        // Forwards to isChartFrameActive, so it is true exactly when the active frame is a
        // BaseResultFrame or one of its subclasses.
        return isChartFrameActive();
    }

    /**
     * Indicates whether a results grid frame is active.
     * <p>
     * For purposes of this method, a results grid frame is defined
     * to be any frame where the internal frame is a subclass
     * of a results grid frame.
     * <p>
     * Note that this method indicates only whether the
     * active internal frame is a subclass of a results grid
     * frame. In particular, it does not indicate that the
     * frame is the "selected" results frame.
     *
     * @return True if and only if a results grid frame is active.
     */
    static boolean isResultsFrameActive() {
        boolean result = false;
        // Fetched fresh on each call; a null frame, meaning no internal frame is active, makes the
        // method return false.
        JInternalFrame frame = mainFrameContent().getActiveFrame();
        if (frame != null &&
                frame instanceof hms.gui.results.GraphInternalFrame2) {
            result = true;
        }
        return result;
    }

    /**
     * Indicates whether a chart frame is active.
     * <p>
     * For purposes of this method, a chart frame is defined
     * to be any frame where the internal frame is a subclass
     * of a chart results frame.
     * <p>
     * Note that this method indicates only whether the
     * active internal frame is a subclass of a chart results
     * frame. In particular, it does not indicate that the
     * frame is the "selected" chart frame.
     *
     * @return True if and only if a chart frame is active.
     */
    static boolean isChartFrameActive() {
        boolean result = false;
        // Same lookup as the other predicates; a null or non-BaseResultFrame frame makes the
        // method return false.
        JInternalFrame frame = mainFrameContent().getActiveFrame();
        if (frame != null &&
                frame instanceof hms.gui.results.BaseResultFrame) {
            result = true;
        }
        return result;
    }

    /**
     * Makes a new project button.
     *
     * @return The created button.
     */
    static AbstractButton newProjectButton() {
        // Uses the Default, Mouse and Pressed icon keys for the normal, rollover and pressed
        // states. Unlike most factories here, this one never calls setEnabled(false), so the
        // button is usable as soon as it is created.
        JButton button = new JButton();
        button.setIcon(IconStore.getIcon("TOOLBAR_NewProject_Default"));
        button.setRolloverIcon(IconStore.getIcon("TOOLBAR_NewProject_Mouse"));
        button.setPressedIcon(IconStore.getIcon("TOOLBAR_NewProject_Pressed"));
        // With no border, focus ring or filled background painted, the icons alone show the
        // button's state.
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        // Setting the minimum, maximum and preferred sizes to the same 26 by 26 keeps a layout
        // manager from stretching or shrinking the button.
        button.setMinimumSize(new Dimension(26, 26));
        button.setMaximumSize(new Dimension(26, 26));
        button.setPreferredSize(new Dimension(26, 26));
        button.setToolTipText(Messages.getMessage("MainFrame_NewProj_TT"));
        button.addActionListener(new NewProjectAction());
        return button;
    }

    /**
     * Makes an open project button.
     *
     * @return The created button.
     */
    static AbstractButton openProjectButton() {
        // Like the new project button, this one is left enabled when created; clicks go to a new
        // OpenProjectAction instance.
        JButton button = new JButton();
        button.setIcon(IconStore.getIcon("TOOLBAR_Open_Default"));
        button.setRolloverIcon(IconStore.getIcon("TOOLBAR_Open_Mouse"));
        button.setPressedIcon(IconStore.getIcon("TOOLBAR_Open_Pressed"));
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setMinimumSize(new Dimension(26, 26));
        button.setMaximumSize(new Dimension(26, 26));
        button.setPreferredSize(new Dimension(26, 26));
        button.setToolTipText(Messages.getMessage("MainFrame_OpenProj_TT"));
        button.addActionListener(new OpenProjectAction());
        return button;
    }

    /**
     * Makes a save button.
     *
     * @return The created button.
     */
    static AbstractButton saveProjectButton() {
        // Also left enabled at creation; every call attaches its own SaveProjectAction, so two
        // toolbars built from this factory would not share one action object.
        JButton button = new JButton();
        button.setIcon(IconStore.getIcon("TOOLBAR_Save_Default"));
        button.setRolloverIcon(IconStore.getIcon("TOOLBAR_Save_Mouse"));
        button.setPressedIcon(IconStore.getIcon("TOOLBAR_Save_Pressed"));
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setMinimumSize(new Dimension(26, 26));
        button.setMaximumSize(new Dimension(26, 26));
        button.setPreferredSize(new Dimension(26, 26));
        button.setToolTipText(Messages.getMessage("MainFrame_SaveProj_TT"));
        button.addActionListener(new SaveProjectAction());
        return button;
    }

    /**
     * Makes a print button.
     *
     * @return The created button.
     */
    static AbstractButton printButton() {
        // Same plain-button styling as above. Unlike the project buttons, this one is disabled
        // below.
        JButton button = new JButton();
        button.setIcon(IconStore.getIcon("TOOLBAR_Print_Default"));
        button.setRolloverIcon(IconStore.getIcon("TOOLBAR_Print_Mouse"));
        button.setPressedIcon(IconStore.getIcon("TOOLBAR_Print_Pressed"));
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setMinimumSize(new Dimension(26, 26));
        button.setMaximumSize(new Dimension(26, 26));
        button.setPreferredSize(new Dimension(26, 26));
        button.setToolTipText(Messages.getMessage("MainFrame_Print_TT"));
        // Starts disabled; it stays unusable until code outside this class enables it.
        button.setEnabled(false);
        button.addActionListener(new PrintAction());
        return button;
    }

    /**
     * Makes a pointer tool button.
     *
     * @return The created button.
     */
    static AbstractButton pointerToolButton() {
        // Tool buttons are toggle buttons, so they stay down after a click; they use MouseOver and
        // Selected icon keys rather than Mouse and Pressed.
        JToggleButton button = new JToggleButton();
        button.setIcon(IconStore.getIcon("TOOLBAR_Pointer_Default"));
        button.setRolloverIcon(IconStore.getIcon("TOOLBAR_Pointer_MouseOver"));
        button.setPressedIcon(IconStore.getIcon("TOOLBAR_Pointer_Selected"));
        // Reusing the Selected icon for the selected state keeps the chosen tool highlighted after
        // the mouse is released, not only while it is pressed.
        button.setSelectedIcon(IconStore.getIcon("TOOLBAR_Pointer_Selected"));
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setMinimumSize(new Dimension(26, 26));
        button.setMaximumSize(new Dimension(26, 26));
        button.setPreferredSize(new Dimension(26, 26));
        button.setToolTipText(Messages.getMessage("MainFrame_Arrow_TT"));
        // Tool buttons start disabled, like most of the controls built here.
        button.setEnabled(false);
        button.addActionListener(new PointerToolAction());
        return button;
    }

    /**
     * Makes a zoom tool button.
     *
     * @return The created button.
     */
    static AbstractButton zoomToolButton() {
        // Same toggle-button styling as the pointer tool. Its click handler is an inline lambda
        // rather than a separate action class.
        JToggleButton button = new JToggleButton();
        button.setIcon(IconStore.getIcon("TOOLBAR_Zoom_Default"));
        button.setRolloverIcon(IconStore.getIcon("TOOLBAR_Zoom_MouseOver"));
        button.setPressedIcon(IconStore.getIcon("TOOLBAR_Zoom_Selected"));
        button.setSelectedIcon(IconStore.getIcon("TOOLBAR_Zoom_Selected"));
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setMinimumSize(new Dimension(26, 26));
        button.setMaximumSize(new Dimension(26, 26));
        button.setPreferredSize(new Dimension(26, 26));
        button.setToolTipText(Messages.getMessage("MainFrame_Zoom_TT"));
        button.setEnabled(false);
        // The frame type is checked when the button is clicked, not when it is built. The tests
        // run in order and only the first match acts; if none of the three frame types is active,
        // the click does nothing.
        button.addActionListener(event -> {
            if (isMapFrameActive()) {
                // A map frame zooms through setMapZoom; the value 2 is passed as it stands.
                Hms.hmsFrame().setMapZoom(2);
            } else if (isResultsFrameActive()) {
                // Results grid frames and chart frames both use setResultsZoom with the same
                // value, so the last two branches act the same.
                Hms.hmsFrame().setResultsZoom(2);
            } else if (isChartFrameActive()) {
                Hms.hmsFrame().setResultsZoom(2);
            }
        });
        return button;
    }

    /**
     * Makes a subbasin tool button.
     *
     * @return The created button.
     */
    static AbstractButton subbasinToolButton() {
        // Same toggle-button pattern as the other tools, with the Subbasin icon and tooltip keys.
        JToggleButton button = new JToggleButton();
        button.setIcon(IconStore.getIcon("TOOLBAR_Subbasin_Default"));
        button.setRolloverIcon(IconStore.getIcon("TOOLBAR_Subbasin_MouseOver"));
        button.setPressedIcon(IconStore.getIcon("TOOLBAR_Subbasin_Selected"));
        button.setSelectedIcon(IconStore.getIcon("TOOLBAR_Subbasin_Selected"));
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setMinimumSize(new Dimension(26, 26));
        button.setMaximumSize(new Dimension(26, 26));
        button.setPreferredSize(new Dimension(26, 26));
        button.setToolTipText(Messages.getMessage("MainFrame_Subbasin_TT"));
        button.setEnabled(false);
        // Each call creates its own SubbasinToolAction, so every button gets its own listener.
        button.addActionListener(new SubbasinToolAction());
        return button;
    }

    /**
     * Makes a reach tool button.
     *
     * @return The created button.
     */
    static AbstractButton reachToolButton() {
        // Reach tool: same look and starting state as the other tools; only the icon keys, tooltip
        // key and action differ.
        JToggleButton button = new JToggleButton();
        button.setIcon(IconStore.getIcon("TOOLBAR_Reach_Default"));
        button.setRolloverIcon(IconStore.getIcon("TOOLBAR_Reach_MouseOver"));
        button.setPressedIcon(IconStore.getIcon("TOOLBAR_Reach_Selected"));
        button.setSelectedIcon(IconStore.getIcon("TOOLBAR_Reach_Selected"));
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setMinimumSize(new Dimension(26, 26));
        button.setMaximumSize(new Dimension(26, 26));
        button.setPreferredSize(new Dimension(26, 26));
        button.setToolTipText(Messages.getMessage("MainFrame_Reach_TT"));
        button.setEnabled(false);
        button.addActionListener(new ReachToolAction());
        return button;
    }

    /**
     * Makes a reservoir tool button.
     *
     * @return The created button.
     */
    static AbstractButton reservoirToolButton() {
        // Reservoir tool, built the same way: a toggle button with Selected doubling as pressed
        // and selected icon, disabled until enabled elsewhere.
        JToggleButton button = new JToggleButton();
        button.setIcon(IconStore.getIcon("TOOLBAR_Reservoir_Default"));
        button.setRolloverIcon(IconStore.getIcon("TOOLBAR_Reservoir_MouseOver"));
        button.setPressedIcon(IconStore.getIcon("TOOLBAR_Reservoir_Selected"));
        button.setSelectedIcon(IconStore.getIcon("TOOLBAR_Reservoir_Selected"));
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setMinimumSize(new Dimension(26, 26));
        button.setMaximumSize(new Dimension(26, 26));
        button.setPreferredSize(new Dimension(26, 26));
        button.setToolTipText(Messages.getMessage("MainFrame_Reservoir_TT"));
        button.setEnabled(false);
        button.addActionListener(new ReservoirToolAction());
        return button;
    }

    /**
     * Makes a junction tool button.
     *
     * @return The created button.
     */
    static AbstractButton junctionToolButton() {
        // Junction tool, following the same toggle-button pattern with Junction icon and tooltip
        // keys.
        JToggleButton button = new JToggleButton();
        button.setIcon(IconStore.getIcon("TOOLBAR_Junction_Default"));
        button.setRolloverIcon(IconStore.getIcon("TOOLBAR_Junction_MouseOver"));
        button.setPressedIcon(IconStore.getIcon("TOOLBAR_Junction_Selected"));
        button.setSelectedIcon(IconStore.getIcon("TOOLBAR_Junction_Selected"));
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setMinimumSize(new Dimension(26, 26));
        button.setMaximumSize(new Dimension(26, 26));
        button.setPreferredSize(new Dimension(26, 26));
        button.setToolTipText(Messages.getMessage("MainFrame_Junction_TT"));
        button.setEnabled(false);
        button.addActionListener(new JunctionToolAction());
        return button;
    }

    /**
     * Makes a diversion tool button.
     *
     * @return The created button.
     */
    static AbstractButton diversionToolButton() {
        // Diversion tool, with the same styling, starting state and per-button action instance as
        // the other tools.
        JToggleButton button = new JToggleButton();
        button.setIcon(IconStore.getIcon("TOOLBAR_Diversion_Default"));
        button.setRolloverIcon(IconStore.getIcon("TOOLBAR_Diversion_MouseOver"));
        button.setPressedIcon(IconStore.getIcon("TOOLBAR_Diversion_Selected"));
        button.setSelectedIcon(IconStore.getIcon("TOOLBAR_Diversion_Selected"));
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setMinimumSize(new Dimension(26, 26));
        button.setMaximumSize(new Dimension(26, 26));
        button.setPreferredSize(new Dimension(26, 26));
        button.setToolTipText(Messages.getMessage("MainFrame_Diversion_TT"));
        button.setEnabled(false);
        button.addActionListener(new DiversionToolAction());
        return button;
    }

    /**
     * Makes a source tool button.
     *
     * @return The created button.
     */
    static AbstractButton sourceToolButton() {
        // Source tool, built the same way and attached to a new SourceToolAction.
        JToggleButton button = new JToggleButton();
        button.setIcon(IconStore.getIcon("TOOLBAR_Source_Default"));
        button.setRolloverIcon(IconStore.getIcon("TOOLBAR_Source_MouseOver"));
        button.setPressedIcon(IconStore.getIcon("TOOLBAR_Source_Selected"));
        button.setSelectedIcon(IconStore.getIcon("TOOLBAR_Source_Selected"));
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setMinimumSize(new Dimension(26, 26));
        button.setMaximumSize(new Dimension(26, 26));
        button.setPreferredSize(new Dimension(26, 26));
        button.setToolTipText(Messages.getMessage("MainFrame_Source_TT"));
        button.setEnabled(false);
        button.addActionListener(new SourceToolAction());
        return button;
    }

    /**
     * Makes a sink tool button.
     *
     * @return The created button.
     */
    static AbstractButton sinkToolButton() {
        // Sink tool, the same toggle-button pattern with Sink icon and tooltip keys.
        JToggleButton button = new JToggleButton();
        button.setIcon(IconStore.getIcon("TOOLBAR_Sink_Default"));
        button.setRolloverIcon(IconStore.getIcon("TOOLBAR_Sink_MouseOver"));
        button.setPressedIcon(IconStore.getIcon("TOOLBAR_Sink_Selected"));
        button.setSelectedIcon(IconStore.getIcon("TOOLBAR_Sink_Selected"));
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setMinimumSize(new Dimension(26, 26));
        button.setMaximumSize(new Dimension(26, 26));
        button.setPreferredSize(new Dimension(26, 26));
        button.setToolTipText(Messages.getMessage("MainFrame_Sink_TT"));
        button.setEnabled(false);
        button.addActionListener(new SinkToolAction());
        return button;
    }

    /**
     * Makes a breakpoint tool button.
     *
     * @return The created button.
     */
    static AbstractButton breakpointToolButton() {
        // Breakpoint tool; note the icon keys spell BreakPoint while the tooltip key spells
        // Breakpoint, and both must match their stores as written.
        JToggleButton button = new JToggleButton();
        button.setIcon(IconStore.getIcon("TOOLBAR_BreakPoint_Default"));
        button.setRolloverIcon(IconStore.getIcon("TOOLBAR_BreakPoint_MouseOver"));
        button.setPressedIcon(IconStore.getIcon("TOOLBAR_BreakPoint_Selected"));
        button.setSelectedIcon(IconStore.getIcon("TOOLBAR_BreakPoint_Selected"));
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setMinimumSize(new Dimension(26, 26));
        button.setMaximumSize(new Dimension(26, 26));
        button.setPreferredSize(new Dimension(26, 26));
        button.setToolTipText(Messages.getMessage("MainFrame_Breakpoint_TT"));
        button.setEnabled(false);
        button.addActionListener(new BreakpointToolAction());
        return button;
    }

    /**
     * Makes a Run Current Compute button.
     *
     * @return The created button.
     */
    static AbstractButton runButton() {
        // The action comes first: setAction sets the button's icon, tooltip and enabled state
        // from the action, which has none of them.
        JButton button = new JButton(new RunComputeAction());
        // No action listener is added below because clicks already reach RunComputeAction through
        // the constructor.
        button.setIcon(IconStore.getIcon("TOOLBAR_Run_Default"));
        button.setRolloverIcon(IconStore.getIcon("TOOLBAR_Run_Mouse"));
        button.setPressedIcon(IconStore.getIcon("TOOLBAR_Run_Pressed"));
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setMinimumSize(new Dimension(26, 26));
        button.setMaximumSize(new Dimension(26, 26));
        button.setPreferredSize(new Dimension(26, 26));
        // The first tooltip is the no-compute text; it matches the None entry that computeComboBox
        // selects at start.
        button.setToolTipText(Messages.getMessage("MainFrame_ComputeNone_TT"));
        // The button starts disabled. Because it was built from an action, later changes to that
        // action's enabled property can still update the button.
        button.setEnabled(false);
        return button;
    }

    /**
     * Makes a global summary button.
     *
     * @return The created button.
     */
    static AbstractButton globalSummaryButton() {
        // Plain button with the Global icon keys; disabled until enabled elsewhere.
        JButton button = new JButton();
        button.setIcon(IconStore.getIcon("TOOLBAR_Global_Default"));
        button.setRolloverIcon(IconStore.getIcon("TOOLBAR_Global_Mouse"));
        button.setPressedIcon(IconStore.getIcon("TOOLBAR_Global_Pressed"));
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setMinimumSize(new Dimension(26, 26));
        button.setMaximumSize(new Dimension(26, 26));
        button.setPreferredSize(new Dimension(26, 26));
        button.setToolTipText(Messages.getMessage("MainFrame_GlobalSummary_TT"));
        button.setEnabled(false);
        button.addActionListener(new GlobalSummaryAction());
        return button;
    }

    /**
     * Makes a calibration summary button.
     *
     * @return The created button.
     */
    static AbstractButton calibrationSummaryButton() {
        // Uses the same Global icon keys as the global summary button, so on screen the two differ
        // only in tooltip and attached action.
        JButton button = new JButton();
        button.setIcon(IconStore.getIcon("TOOLBAR_Global_Default"));
        button.setRolloverIcon(IconStore.getIcon("TOOLBAR_Global_Mouse"));
        button.setPressedIcon(IconStore.getIcon("TOOLBAR_Global_Pressed"));
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setMinimumSize(new Dimension(26, 26));
        button.setMaximumSize(new Dimension(26, 26));
        button.setPreferredSize(new Dimension(26, 26));
        button.setToolTipText(Messages.getMessage("MainFrame_CalibSummary_TT"));
        button.setEnabled(false);
        button.addActionListener(new CalibrationSummaryAction());
        return button;
    }

    /**
     * Makes a results graph button.
     *
     * @return The created button.
     */
    static AbstractButton graphButton() {
        // Same plain-button styling with the Graph icon keys; clicks go to a new GraphAction.
        JButton button = new JButton();
        button.setIcon(IconStore.getIcon("TOOLBAR_Graph_Default"));
        button.setRolloverIcon(IconStore.getIcon("TOOLBAR_Graph_Mouse"));
        button.setPressedIcon(IconStore.getIcon("TOOLBAR_Graph_Pressed"));
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setMinimumSize(new Dimension(26, 26));
        button.setMaximumSize(new Dimension(26, 26));
        button.setPreferredSize(new Dimension(26, 26));
        button.setToolTipText(Messages.getMessage("MainFrame_Graph_TT"));
        button.setEnabled(false);
        button.addActionListener(new GraphAction());
        return button;
    }

    /**
     * Makes a results summary button.
     *
     * @return The created button.
     */
    static AbstractButton summaryButton() {
        // Summary button, styled and disabled like the other results buttons.
        JButton button = new JButton();
        button.setIcon(IconStore.getIcon("TOOLBAR_Summary_Default"));
        button.setRolloverIcon(IconStore.getIcon("TOOLBAR_Summary_Mouse"));
        button.setPressedIcon(IconStore.getIcon("TOOLBAR_Summary_Pressed"));
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setMinimumSize(new Dimension(26, 26));
        button.setMaximumSize(new Dimension(26, 26));
        button.setPreferredSize(new Dimension(26, 26));
        button.setToolTipText(Messages.getMessage("MainFrame_Summary_TT"));
        button.setEnabled(false);
        button.addActionListener(new SummaryAction());
        return button;
    }

    /**
     * Makes a time series button.
     *
     * @return The created button.
     */
    static AbstractButton timeSeriesButton() {
        // Time series button; this is the last of the results buttons and follows the same
        // pattern.
        JButton button = new JButton();
        button.setIcon(IconStore.getIcon("TOOLBAR_TimeSeries_Default"));
        button.setRolloverIcon(IconStore.getIcon("TOOLBAR_TimeSeries_Mouse"));
        button.setPressedIcon(IconStore.getIcon("TOOLBAR_TimeSeries_Pressed"));
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setMinimumSize(new Dimension(26, 26));
        button.setMaximumSize(new Dimension(26, 26));
        button.setPreferredSize(new Dimension(26, 26));
        button.setToolTipText(Messages.getMessage("MainFrame_TimeSeries_TT"));
        button.setEnabled(false);
        button.addActionListener(new TimeSeriesAction());
        return button;
    }

    /**
     * Makes a Zone Configuration combo box.
     *
     * @return The created combo box.
     */
    static JComboBox<String> zoneConfigComboBox() {
        // Starts with no entries; nothing in this factory fills it, so its choices must be set by
        // code elsewhere.
        JComboBox<String> combo = new JComboBox<>();
        // Up to 8 rows show in the drop-down before it scrolls; the compute combo box allows 12.
        combo.setMaximumRowCount(8);
        combo.setMinimumSize(new Dimension(120, 20));
        combo.setMaximumSize(new Dimension(120, 20));
        combo.setPreferredSize(new Dimension(120, 20));
        combo.setToolTipText(Messages.getMessage("MainFrame_CurrentZoneConfig_TT"));
        combo.setEnabled(false);
        // The listener receives the combo itself, so it can read the current selection when an
        // event arrives.
        combo.addActionListener(new ZoneConfigSelectionListener(combo));
        return combo;
    }

    /**
     * Builds the Compute Selection for existing computes.
     *
     * @return The created combo box.
     */
    static JComboBox<String> computeComboBox() {
        // Fixed at 215 by 20 by giving it equal minimum, maximum and preferred sizes, like the
        // buttons.
        JComboBox<String> combo = new JComboBox<>();
        combo.setMaximumRowCount(12);
        // The action command lets a shared listener tell events from this combo box apart from
        // events of other sources.
        combo.setActionCommand("compute_select");
        combo.setMinimumSize(new Dimension(215, 20));
        combo.setMaximumSize(new Dimension(215, 20));
        combo.setPreferredSize(new Dimension(215, 20));
        combo.setToolTipText(Messages.getMessage("MainFrame_CurrentCompute_TT"));
        // Filling the list and choosing index 0 happen before the listener is added, so neither
        // the new model nor the first selection reaches ComputeSelectionListener.
        populateComputeList(combo);
        //The combo box always has at least one entry
        combo.setSelectedIndex(0);
        // Disabled at creation even though its entries are already filled in.
        combo.setEnabled(false);
        // Added last, so this listener only hears selections made after the factory returns.
        combo.addActionListener(new ComputeSelectionListener(combo));
        return combo;
    }


    /**
     * Joins the localized run prefix, one space and the name. A run named Base gives the prefix
     * text followed by " Base"; a null name appends the text null.
     */
    static String runLabel(String s) {
        StringBuilder buf = new StringBuilder();
        buf.append(Messages.getMessage("MainFrame_CurrentCompute_Run"));
        buf.append(" ");
        buf.append(s);
        return buf.toString();
    }

    /**
     * Same form as runLabel but with the trial prefix, so trials and runs with the same name still
     * get different entries.
     */
    static String trialLabel(String s) {
        StringBuilder buf = new StringBuilder();
        buf.append(Messages.getMessage("MainFrame_CurrentCompute_Trial"));
        buf.append(" ");
        buf.append(s);
        return buf.toString();
    }

    /**
     * Builds the prefix, a space and the forecast name, then adds the variant in parentheses only
     * when it is non-null and non-empty. Forecast F1 with variant High gives the prefix plus " F1
     * (High)"; with an empty variant it gives the prefix plus " F1".
     */
    static String forecastLabel(String forecast, String variant) {
        StringBuilder buf = new StringBuilder();
        buf.append(Messages.getMessage("MainFrame_CurrentCompute_Forecast"));
        buf.append(" ");
        buf.append(forecast);
        // This check is what lets populateComputeList pass "" to get an entry without parentheses.
        if (variant != null && variant.length() > 0) {
            buf.append(" ");
            buf.append("(");
            buf.append(variant);
            buf.append(")");
        }
        return buf.toString();
    }

    /**
     * Depth-area entry: the localized prefix, a space, then the given name.
     */
    static String depthAreaLabel(String retval) {
        StringBuilder depthAreaAnalysisLabelBuffer = new StringBuilder();
        depthAreaAnalysisLabelBuffer.append(Messages.getMessage("MainFrame_CurrentCompute_DepthArea"));
        depthAreaAnalysisLabelBuffer.append(" ");
        depthAreaAnalysisLabelBuffer.append(retval);
        return depthAreaAnalysisLabelBuffer.toString();
    }

    /**
     * Uncertainty entry, built from the uncertainty prefix and the analysis name;
     * populateComputeList passes MonteCarloAnalysis names here.
     */
    static String uncertaintyLabel(String retval) {
        StringBuilder uncertaintyLabelBuffer = new StringBuilder();
        uncertaintyLabelBuffer.append(Messages.getMessage("MainFrame_CurrentCompute_Uncertainty"));
        uncertaintyLabelBuffer.append(" ");
        uncertaintyLabelBuffer.append(retval);
        return uncertaintyLabelBuffer.toString();
    }

    /**
     * Uses string concatenation instead of a builder, which gives the same text: prefix, one
     * space, name.
     */
    static String frequencyLabel(String analysis) {
        return
            Messages.getMessage("MainFrame_CurrentCompute_Frequency") +
                " " +
                analysis;
    }

    /**
     * Ensemble entry, built like frequencyLabel from its own prefix key.
     */
    static String ensembleLabel(String analysis) {
        return
            Messages.getMessage("MainFrame_CurrentCompute_Ensemble") +
                " " +
                analysis;
    }

    /**
     * Replaces the combo's whole model with a fresh list. The first entry is the None text; with
     * an open project, the groups follow in this order: runs, trials, forecasts, depth-area,
     * uncertainty, frequency and ensemble analyses. Each group is sorted by its own comparator.
     */
    static void populateComputeList(JComboBox<String> combo){
        String none = Messages.getMessage("MainFrame_CurrentCompute_None");
        // The 10 is only a starting capacity; the vector grows past it as entries are added.
        Vector<String> comboBoxElements = new Vector<>(10);
        // Added before the project check, so even with no project the list holds exactly this one
        // entry.
        comboBoxElements.add(none);
        // With no project, none of the groups below are added and the model holds only the None
        // entry.
        if(Hms.hmsFrame().getProject() != null) {
            // ALL RUNS
            List<RunProject> runs = new java.util.ArrayList<>();
            // Each group is copied into a new list before sorting, so sorting never reorders the
            // manager's own collection. A NullPointerException anywhere in this chain, such as a
            // null manager, or addAll being given a null collection, leaves the group empty and
            // the next group continues.
            try {
                runs.addAll(Hms.hmsFrame().getProject().getRunManager().getRuns());
            } catch (NullPointerException ignored) {}
            // Sorting happens after the copy and before labelling, so entries appear in comparator
            // order rather than in the manager's order.
            java.util.Collections.sort(runs,new ProjectRunComparator());
            for(RunProject run : runs) {
                comboBoxElements.add(runLabel(run.getName()));
            }

            // ALL TRIALS
            List<TrialProject> trials = new java.util.ArrayList<>();
            try {
                trials.addAll(Hms.hmsFrame().getProject().getOptimizationManager().getOptimizations());
            } catch (NullPointerException ignored) {}
            java.util.Collections.sort(trials,new OptimizationComparator());
            for(TrialProject trial : trials) {
                comboBoxElements.add(trialLabel(trial.getName()));
            }

            // ALL FORECASTS
            List<Forecast> forecasts = new java.util.ArrayList<>();
            // Same copy-and-catch pattern for forecasts; a failed lookup leaves no forecast
            // entries.
            try {
                forecasts.addAll(Hms.hmsFrame().getProject().getForecastManager().getAlternatives());
            } catch (NullPointerException ignored) {}
            java.util.Collections.sort(forecasts,new ForecastComparator());
            for(int i = 0; i < forecasts.size(); i++) {
                Forecast fcast = forecasts.get(i);
                List<SimulationVariant> variants = new java.util.ArrayList<>();
                // Variants are copied and sorted the same way, but this call is outside any try
                // block, so an exception here is not caught.
                variants.addAll(fcast.getComputes());
                java.util.Collections.sort(variants,new VariantComparator());
                // A forecast with no variants still gets one entry, with no parenthesised suffix.
                if(variants.size() == 0) {
                    comboBoxElements.add(forecastLabel(fcast.getName(),""));
                }
                else {
                    // Exactly one variant whose name is empty also gives one plain entry, so a
                    // forecast whose only variant is unnamed looks like one with no variants.
                    if(variants.size() == 1 && variants.get(0).getSimulationVariant().length() == 0) {
                        comboBoxElements.add(forecastLabel(fcast.getName(),""));
                    }
                    else {
                        // Any other case gives one entry per variant in sorted order. Variants
                        // named "" and High give two entries: F (default text) and F (High), where
                        // the default text comes from the ForecastDefault message.
                        for(SimulationVariant variant : variants) {
                            if(variant.getSimulationVariant().length() == 0) {
                                // An unnamed variant among several gets the ForecastDefault
                                // message as its suffix, so it still shows parentheses like its
                                // named siblings.
                                comboBoxElements.add(forecastLabel(fcast.getName(),Messages.getMessage("MainFrame_CurrentCompute_ForecastDefault")));
                            }
                            else {
                                comboBoxElements.add(forecastLabel(fcast.getName(),variant.getSimulationVariant()));
                            }
                        }
                    }
                }
            }

            // ALL DEPTH AREA ANALYSES
            List<DepthAreaAnalysis> depths = new java.util.ArrayList<>();
            // Depth-area analyses use the same copy, catch and sort steps as runs.
            try {
                depths.addAll(Hms.hmsFrame().getProject().getDepthAreaAnalysisManager().getAnalyses());
            } catch (NullPointerException ignored) {}
            java.util.Collections.sort(depths,new DepthAreaComparator());
            for(DepthAreaAnalysis depth : depths) {
                comboBoxElements.add(depthAreaLabel(depth.getName()));
            }

            // ALL UNCERTAINTY ANALYSES
            List<MonteCarloAnalysis> uncertainties = new java.util.ArrayList<>();
            // Uncertainty entries come from the Monte Carlo manager's components and are labelled
            // through uncertaintyLabel.
            try {
                uncertainties.addAll(Hms.hmsFrame().getProject().getMonteCarloManager().getComponents());
            } catch (NullPointerException ignored) {}
            java.util.Collections.sort(uncertainties,new MonteCarloComparator());
            for(MonteCarloAnalysis uncertainty : uncertainties) {
                comboBoxElements.add(uncertaintyLabel(uncertainty.getName()));
            }

            // ALL FREQUENCY ANALYSIS
            List<FrequencyAnalysis> frequencies = new java.util.ArrayList<>();
            // Frequency analyses follow the same pattern; sorting below uses List.sort rather than
            // Collections.sort, which has the same result.
            try {
                frequencies.addAll(Hms.hmsFrame().getProject().getFrequencyAnalysisManager().getAnalyses());
            } catch (NullPointerException ignored) {}
            // Sorted in place on the copied list, leaving the manager's collection untouched.
            frequencies.sort(new FrequencyComparator());
            for(FrequencyAnalysis frequency : frequencies) {
                comboBoxElements.add(frequencyLabel(frequency.getName()));
            }

            // ALL ENSEMBLE ANALYSIS
            List<EnsembleAnalysis> ensembles = new java.util.ArrayList<>();
            // Ensembles are the only group whose failed lookup is logged rather than dropped
            // silently; the list still ends up empty and the method carries on.
            try {
                ensembles.addAll(Hms.hmsFrame().getProject().getEnsembleAnalysisManager().getEnsembles());
            } catch (NullPointerException ex) {
                // Logged at WARNING with the exception attached; the message is built from the
                // exception's own message only when the record is actually logged.
                logger.log(Level.WARNING, ex, ex::getMessage);
            }
            ensembles.sort(new EnsembleComparator());
            for(EnsembleAnalysis ensemble : ensembles) {
                comboBoxElements.add(ensembleLabel(ensemble.getName()));
            }
        }
        // The new model is built from the finished vector, and the None entry is always at index
        // 0, so computeComboBox can select index 0 right after this call.
        combo.setModel(new DefaultComboBoxModel<>(comboBoxElements));
    }

}
