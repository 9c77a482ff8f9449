/*
 * Shows a summary table of basin element results for one run or one frequency-analysis element,
 * with a header of run facts, controls that filter, sort and relabel the table, and a custom print
 * routine. The constructor attaches listeners to the project, the results registry, the engine and
 * compute events, loads the basin proxy, acquires the basin model from it when first needed, and
 * then builds the table and the layout. Choosing an entry in the show combo box sets
 * selectionMode, and refreshTable turns that mode into element names and a table filter on the
 * event thread. Printing shares rowIndex, yOffset, columnEdges, printFont and pageCount between
 * paginate, print, printTableHeader and printRows. The basin acquired from the proxy is released
 * through clearBasin, which refresh calls along with detaching every listener.
 */
package hms.gui.results;

import hec.heclib.util.HecTime;

import hms.Hms;
import hms.Messages;
import hms.gui.Disposable;
import hms.gui.GraphOwner;
import hms.gui.choice.SortOrderCombo;
import hms.gui.basin2.ReachSelectionMode;
import hms.gui.filter.SelectionFilter;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.ReachTableListener;
import hms.model.Identifiable;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinZone;
import hms.model.basin.ComputationPoint;
import hms.model.basin.ZoneConfiguration;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.RunProject;
import hms.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.TableColumnModel;

/**
 * Used to display data water shed summaries.
 */
public class ElementSummaryPanel extends JPanel implements Disposable, ReachTableListener, Printable {
    
    static final Logger LOGGER = Logger.getLogger(ElementSummaryPanel.class.getName());

    // Fields
    protected ComputeBase project;
    /**
     * Allocated with room for 25 names and not read anywhere in this class.
     */
    protected List<String> elementNames;

    protected GraphOwner window;
    protected JPanel topPanel;
    protected JPanel centerPanel;
    
    // region Center Panel
    
    // central selection combo boxes
    protected JPanel selectionPanel;
    /**
     * Entries are plain strings: fixed message texts for the initial and all choices, and a
     * message prefix, a space and a name for each zone and computation point.
     */
    protected JComboBox<String> showComboBox;
    
    private SortOrderCombo sortComboBox;
    
    // central table
    protected GlobalSumTable table;
    
    /**
     * Null when the caller passed no selection or an empty one; a non-empty list adds the
     * initial-selection entry to the combo box.
     */
    protected List<String> initialSelection;
    
    /**
     * Together with elementId, picks the frequency-analysis element that supplies the basin,
     * meteorology and time window.
     */
    protected String runName;
    protected String elementId;
    /**
     * Read only in COMPUTATION_POINT mode and zoneName only in ZONE mode; the combo listener sets
     * each by stripping the entry's prefix.
     */
    protected String computationPointName;
    protected String zoneName;

    /**
     * Drives getSelectedElements; it starts as INITIAL_SELECTION or ALL_ELEMENTS, depending on the
     * constructor's selection argument.
     */
    protected ReachSelectionMode selectionMode;
    
    /**
     * Both flags are set while the combo entries are built and decide whether the combo box is
     * enabled when there is no initial selection.
     */
    protected boolean hasComputationPoints;
    protected boolean hasZones;
    
    // endregion
    
    private BasinModel2 basin;
    /**
     * The proxy is kept for the panel's life, while basin is acquired from it lazily; every
     * acquire must be balanced by clearBasin.
     */
    private BasinModel3 basinProxy;
    
    // BasinModel watcher
    protected BasinSummaryListener basinWatcher;
    
    // BasinModel proxy watcher
    protected BasinProxyWatcher basinProxyWatcher;
    
    // ComputeEvent listener
    protected ComputeRunListener eventListener;
    
    // ProjectListener
    protected ProjectSummaryListener projectWatcher;
    
    // Data Match listener
    protected ResultsTableListener dataWatcher;

    protected ProjectChangeListener engineWatcher;
    /**
     * Created only for a frequency analysis that holds an element named elementId; otherwise it
     * stays null.
     */
    private MetModelListener frequencyWatcher;
    
    /**
     * Current vertical drawing position on the page being printed, in page units, moved by the
     * header, table header and row printing steps.
     */
    protected double yOffset;
    
    // Printing
    protected int[] columnEdges;
    /**
     * Index of the next table row to print; paginate runs it to the row count, page 0 resets it to
     * 0, and printRows advances it.
     */
    protected int rowIndex;
    /**
     * Starts at -1 so the first call for page 0 only records the index and draws nothing.
     */
    protected int lastPrintedPage = -1;
    /**
     * Font chosen by paginate so the table fits the page width; the table is switched to it only
     * while a page is drawn.
     */
    protected Font printFont;
    /**
     * Filled by paginate on the request for page 0; pages at or past this count report
     * NO_SUCH_PAGE.
     */
    protected int pageCount;
    
    /**
     * Creates a new summary panel.
     *
     * @param window    The parent window.
     * @param project   The project the panel is summarizing.
     * @param selection The selection of elements the panel will show.
     * @param runName   The name of the run the summary will use.
     * @param elementId The name of the element the summary will use.
     */
    public ElementSummaryPanel(GraphOwner window, ComputeBase project, List<String> selection, String runName,
                               String elementId) {
        super();
        // instance fields
        this.elementNames = new ArrayList<>(25);
        
        // parameters
        this.window = window;
        this.project = project;
        // A null or empty selection means every element is shown.
        if ((selection == null) || selection.isEmpty()) {
            this.initialSelection = null;
            selectionMode = ReachSelectionMode.ALL_ELEMENTS;
        } else {
            this.initialSelection = selection;
            selectionMode = ReachSelectionMode.INITIAL_SELECTION;
            // The filter is applied later on the event thread through invokeLater, not here during
            // construction.
            refreshTable();
        }
        
        this.runName = runName;
        this.elementId = elementId;
        
        this.zoneName = "";
        this.computationPointName = "";
        
        hasZones = false;
        hasComputationPoints = false;
        
        // load model and register listeners
        this.projectWatcher = new ProjectSummaryListener(this.project, this);
        this.dataWatcher = new ResultsTableListener(ProjectDataRegistry.getSettings(), this);
        this.engineWatcher = new ProjectChangeListener(Hms.hmsEngine(), this);
        this.eventListener = new ComputeRunListener(this);
        
        // For a frequency analysis, the first element whose name equals elementId gets its own
        // listener; runName is not checked here.
        if (project.getType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
            ((FrequencyAnalysis) project).getElements().stream()
                    .filter(element -> element.getElementName().equals(elementId))
                    .findFirst()
                    .ifPresent(element -> this.frequencyWatcher = new MetModelListener(this, element, this));
        }
        
        // The basin model is left unacquired here; getBasin acquires it the first time something
        // needs it, for example createTable.
        basin = null;
        // runName and elementId must already be set, because getBasinName looks up the frequency
        // element with them.
        basinProxy = loadBasinProxy(getBasinName());
        
        // The table must exist before buildLayout, since the content panel wraps it in a scroll
        // pane.
        createTable();
        
        buildLayout();
    }
    
    /**
     * Assembles the layout of the summary panel.
     */
    protected void buildLayout() {
        // initialize the sub-parts
        topPanel = createInfoPanel();
        // Built after the top panel; the selection panel inside it is created once and reused on
        // later rebuilds.
        centerPanel = createContentPanel();
        
        // pack the parts
        setLayout(new BorderLayout());
        add(topPanel, BorderLayout.NORTH);
        add(centerPanel, BorderLayout.CENTER);
        
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    }
    
    /**
     * Creates the top panel on the summary.
     *
     * @return The top panel.
     */
    private JPanel createInfoPanel() {
        JLabel projectLabel = new JLabel(Messages.getText("ElementSum_Project"), SwingConstants.TRAILING);
        // Shows the name of the open project from the registry, while projectValueLabel below
        // shows the run or analysis name.
        JLabel projectNameLabel = new JLabel(ProjectDataRegistry.getProject().name(), SwingConstants.LEADING);
        JLabel runTypeLabel;
        // The second caption depends on the compute type; other types get an empty label.
        if (project instanceof RunProject) {
            runTypeLabel = new JLabel(Messages.getText("ElementSum_Run"), SwingConstants.TRAILING);
        } else if (project instanceof FrequencyAnalysis) {
            runTypeLabel = new JLabel(Messages.getText("ElementSum_Fac"), SwingConstants.TRAILING);
        } else {
            runTypeLabel = new JLabel("", SwingConstants.TRAILING);
        }
        JLabel projectValueLabel = new JLabel(project.getName(), SwingConstants.LEADING);
        JPanel projectLabels = new JPanel();
        GridBagLayout projectLayout = new GridBagLayout();
        GridBagConstraints projectConstraints = new GridBagConstraints();
        
        projectLabels.setLayout(projectLayout);
        
        projectLabels.add(projectLabel, projectConstraints);
        projectLabels.add(Box.createHorizontalStrut(2));
        projectLabels.add(projectNameLabel, projectConstraints);
        
        projectLabels.add(Box.createHorizontalStrut(16), projectConstraints);
        
        projectLabels.add(runTypeLabel, projectConstraints);
        projectLabels.add(Box.createHorizontalStrut(2));
        projectLabels.add(projectValueLabel, projectConstraints);
        
        // container panel will hold project label panel & runInfoPanel
        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new GridBagLayout());
        GridBagConstraints infoConstraints = new GridBagConstraints();
        infoConstraints.gridx = 0;
        infoConstraints.gridy = 0;
        infoPanel.add(projectLabels, infoConstraints);
        
        // Lays out three rows of five cells: caption, value, spacer, caption, value, for start and
        // basin, end and meteorology, and execution time and control.
        JPanel runInfoPanel = new JPanel(new GridBagLayout());
        GridBagConstraints runInfoConstraints = new GridBagConstraints();
        runInfoConstraints.gridx = 0;
        runInfoConstraints.gridy = 0;
        runInfoConstraints.anchor = GridBagConstraints.WEST;
        
        JLabel label = new JLabel(Messages.getText("ElementSum_StartRun"));
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        runInfoPanel.add(label, runInfoConstraints);
        runInfoConstraints.gridx = 1;
        // Kept in fields so the start, end and execution-time texts can be changed after layout.
        startRunValue = new JLabel(DataUtil.formatDateTime(getStartTime(), false));
        startRunValue.setHorizontalTextPosition(SwingConstants.LEFT);
        runInfoPanel.add(startRunValue, runInfoConstraints);
        runInfoConstraints.gridx = 2;
        runInfoPanel.add(Box.createHorizontalStrut(24), runInfoConstraints);
        runInfoConstraints.gridx = 3;
        label = new JLabel(Messages.getText("ElementSum_Basin"));
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        runInfoPanel.add(label, runInfoConstraints);
        runInfoConstraints.gridx = 4;
        label = new JLabel(getBasinName());
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        runInfoPanel.add(label, runInfoConstraints);
        
        runInfoConstraints.gridx = 0;
        runInfoConstraints.gridy = 1;
        label = new JLabel(Messages.getText("ElementSum_EndRun"));
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        runInfoPanel.add(label, runInfoConstraints);
        runInfoConstraints.gridx = 1;
        endRunValue = new JLabel(DataUtil.formatDateTime(getEndTime(), false));
        endRunValue.setHorizontalTextPosition(SwingConstants.LEFT);
        runInfoPanel.add(endRunValue, runInfoConstraints);
        runInfoConstraints.gridx = 2;
        runInfoPanel.add(Box.createHorizontalStrut(24), runInfoConstraints);
        runInfoConstraints.gridx = 3;
        label = new JLabel(Messages.getText("ElementSum_Met"));
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        runInfoPanel.add(label, runInfoConstraints);
        runInfoConstraints.gridx = 4;
        label = new JLabel(getMetName());
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        runInfoPanel.add(label, runInfoConstraints);
        
        runInfoConstraints.gridx = 0;
        runInfoConstraints.gridy = 2;
        label = new JLabel(Messages.getText("ElementSum_ExecutionTime"));
        runInfoPanel.add(label, runInfoConstraints);
        runInfoConstraints.gridx = 1;
        String executionText = getExecutionTimeText();
        executionTimeValue = new JLabel(executionText);
        runInfoPanel.add(executionTimeValue, runInfoConstraints);
        runInfoConstraints.gridx = 2;
        runInfoPanel.add(Box.createHorizontalStrut(24), runInfoConstraints);
        runInfoConstraints.gridx = 3;
        label = new JLabel(Messages.getText("ElementSum_Control"));
        runInfoPanel.add(label, runInfoConstraints);
        runInfoConstraints.gridx = 4;
        label = new JLabel(getControlName());
        runInfoPanel.add(label, runInfoConstraints);
        
        infoConstraints.gridy = 1;
        // add some white space between the sections
        infoPanel.add(Box.createVerticalStrut(12), infoConstraints);
        
        infoConstraints.gridy = 2;
        infoPanel.add(runInfoPanel, infoConstraints);

        // add the info panel
        return infoPanel;
    }
    
    // value labels of the run information in the top panel
    protected JLabel startRunValue;
    protected JLabel endRunValue;
    protected JLabel executionTimeValue;
    
    /**
     * Resolves the current selection mode to element names and gives the table a name filter; the
     * work runs later on the event thread.
     */
    private void refreshTable() {
        SwingUtilities.invokeLater(() -> {
            Set<String> elementNames = getSelectedElements().stream()
                    .map(Identifiable::getName)
                    .collect(Collectors.toSet());
            SelectionFilter filter = SelectionFilter.newBuilder().withElementNames(elementNames).build();
            table.setSelection(filter);
        });
    }
    
    /**
     * Maps selectionMode to basin elements: the named initial selection, elements of type
     * UNSPECIFIED, the element of each computation point, the elements of one named computation
     * point, or the elements named by one zone. COMPUTATION_POINT and ZONE need a non-empty name,
     * and ZONE also needs a zone configuration holding that zone; otherwise elements stays null
     * and the assert below fires. The result is a new list the caller may change.
     */
    private List<BasinElement2> getSelectedElements() {
        Collection<BasinElement2> elements = null;
        
        if (selectionMode.equals(ReachSelectionMode.INITIAL_SELECTION)) {
            elements = new ArrayList<>(getBasin().getNamedElements(initialSelection));
            
        } else if (selectionMode.equals(ReachSelectionMode.ALL_ELEMENTS)) {
            elements = new ArrayList<>(getBasin().getElementsOfType(ElementType.UNSPECIFIED));
            
        } else if (selectionMode.equals(ReachSelectionMode.ALL_COMPUTATION_POINTS)) {
            elements = new ArrayList<>();
            for (ComputationPoint p : getBasin().getComputationPoints()) {
                elements.add(p.getElement());
            }
            
        } else if (selectionMode.equals(ReachSelectionMode.COMPUTATION_POINT)) {
            if (computationPointName != null && !computationPointName.isEmpty()) {
                elements = new ArrayList<>(ComputationPointElements.elementsOf(getBasin(), computationPointName));
            }
            
        } else if (selectionMode.equals(ReachSelectionMode.ZONE)) {
            if (zoneName != null && !zoneName.isEmpty()) {
                ZoneConfiguration zoneConfig = getBasin().getZoneConfiguration();
                if (zoneConfig != null) {
                    BasinZone zone = zoneConfig.getElementByName(zoneName);
                    if (zone != null) {
                        elements = new ArrayList<>();
                        for (String elementName : zone.getElements()) {
                            // Each zone member name is looked up in the basin, so the list follows
                            // the zone's own order.
                            elements.add(getBasin().findElementByName(elementName));
                        }
                    }
                }
            }
        }
        
        assert elements != null;
        List<BasinElement2> elementList = new ArrayList<>(elements.size());
        elementList.addAll(elements);
        return elementList;
    }
    
    // Selection panel
    
    // Updates the entries of the selection combo box from the current
    // basin model.
    
    final void updateSelectionChoices() {
        SwingUtilities.invokeLater(() -> {
            
            // The current entry is remembered so it can be selected again after the model is
            // replaced.
            String callerSelectionMode = (String) showComboBox.getSelectedItem ();
            
            List<String> objects = new ArrayList<>();
            // Entry order is fixed: initial selection if any, all, one entry per zone, then all
            // computation points and one entry per point.
            if ((initialSelection != null) && (!initialSelection.isEmpty())){
                objects.add(Messages.getText("GlobalSum_Selection_Show_Initial"));
            }
            
            objects.add(Messages.getText("GlobalSum_Selection_Show_All"));
            
            // hasZones and hasComputationPoints are reset here, so the enabled state below follows
            // the basin as it is now.
            ZoneConfiguration zoneConfig = getBasin().getZoneConfiguration();
            if ((zoneConfig != null) && !zoneConfig.getElements().isEmpty()) {
                List<BasinZone> zones = zoneConfig.getElements();
                String prefix = Messages.getText("GlobalSum_Selection_Show_Zone") + " ";
                
                for (BasinZone zone : zones) {
                    objects.add(prefix + zone.getName());
                }
                hasZones = true;
            } else {
                hasZones = false;
            }
            
            List<BasinElement2> computationPoints = ComputationPointElements.pointElements(getBasin());
            if ((computationPoints != null) && !computationPoints.isEmpty()) {
                objects.add(Messages.getText("GlobalSum_Selection_Show_AllCompPoints"));
                String prefix = Messages.getText("GlobalSum_Selection_Show_CompPoint") + " ";
                
                for (BasinElement2 cp : computationPoints) {
                    objects.add(prefix + cp.getName());
                }
                hasComputationPoints = true;
            } else {
                hasComputationPoints = false;
            }
            
            // Change the model of the combo box by creating a new vector
            // representing the combo box list.
            showComboBox.setModel(new DefaultComboBoxModel<>(new Vector<>(objects)));
            if ((initialSelection != null) && !initialSelection.isEmpty()) {
                // A non-empty initial selection leaves the combo box enabled
                showComboBox.setEnabled(true);
            } else {
                // Otherwise, enable the combo box only if it can have options
                showComboBox.setEnabled(hasComputationPoints || hasZones);
            }
            // Set the selected item to what it was before the update
            if (!objects.contains(callerSelectionMode)) {
                // If the remembered entry is gone, for example because its zone was removed, the
                // first entry is selected instead.
                callerSelectionMode = objects.get(0);
            }
            showComboBox.setSelectedItem(callerSelectionMode);
        });
    }
    
    /**
     * Builds the row of show, units and sort controls once; relayout calls it again and gets the
     * cached panel back, so listeners are not attached twice. The show combo box lists initial,
     * all, zone and computation-point entries, and its listener maps the chosen text back to a
     * selection mode and refreshes the table.
     */
    private JPanel createSelectionPanel() {
        
        if (selectionPanel != null) {
            return selectionPanel;
        }
        
        JLabel label = new JLabel(Messages.getText("GlobalSum_Selection_Show_L"));
        label.setHorizontalTextPosition(SwingConstants.RIGHT);
        label.setToolTipText(Messages.getText("GlobalSum_Selection_Show_TT"));
        
        showComboBox = new JComboBox<>();
        label.setLabelFor(showComboBox);
        
        Vector<String> comboBoxList = new Vector<>();
        
        // Same entry order as updateSelectionChoices, so both paths produce lists the listener
        // below can parse the same way.
        if ((initialSelection != null) && (initialSelection.size() > 0)) {
            comboBoxList.add(Messages.getText("Global_Selection_Show_Initial"));
        }
        
        comboBoxList.add(Messages.getText("Global_Selection_Show_All"));
        
        ZoneConfiguration zoneConfig = getBasin().getZoneConfiguration();
        if ((zoneConfig != null) && (zoneConfig.getElements().size() > 0)) {
            List<BasinZone> zones = zoneConfig.getElements();
            String prefix = Messages.getText("GlobalSum_Selection_Show_Zone") + " ";
            
            for (BasinZone zone : zones) {
                comboBoxList.add(prefix + zone.getName());
            }
            hasZones = true;
        } else {
            hasZones = false;
        }
        
        List<BasinElement2> computationPoints = ComputationPointElements.pointElements(getBasin());
        if ((computationPoints != null) && (computationPoints.size() > 0)) {
            comboBoxList.add(Messages.getText("GlobalSum_Selection_Show_AllCompPoints"));
            String prefix = Messages.getText("Global_Selection_Show_CompPoint") + " ";
            
            for (BasinElement2 cp : computationPoints) {
                comboBoxList.add(prefix + cp.getName());
            }
            hasComputationPoints = true;
        }
        
        
        showComboBox.setModel(new DefaultComboBoxModel<>(comboBoxList));
        
        // Only the initial and all modes are possible at construction, so only those two entries
        // are selected here.
        if (selectionMode.equals(ReachSelectionMode.INITIAL_SELECTION)) {
            showComboBox.setSelectedItem(Messages.getText("GlobalSum_Selection_Show_Initial"));
        } else if (selectionMode.equals(ReachSelectionMode.ALL_ELEMENTS)) {
            showComboBox.setSelectedItem(Messages.getText("GlobalSum_Selection_Show_All"));
        }
        
        // With no initial selection, no zones and no computation points, the box would hold only
        // the all entry, so it is disabled.
        if(((initialSelection == null) || (initialSelection.size() < 1))
           && !hasComputationPoints && !hasZones) {
            showComboBox.setEnabled(false);
        }
        
        // Exact-match entries are tested before the prefix entries; for prefixed entries the name
        // is whatever follows the prefix and one space.
        showComboBox.addActionListener(e -> {
            String selection = String.valueOf (showComboBox.getSelectedItem () );
            
            if (selection.equals(Messages.getText("Global_Selection_Show_Initial"))) {
                selectionMode = ReachSelectionMode.INITIAL_SELECTION;
                refreshTable();
            } else if (selection.equals(Messages.getText("Global_Selection_Show_All"))) {
                selectionMode = ReachSelectionMode.ALL_ELEMENTS;
                refreshTable();
            } else if (selection.equals(Messages.getText("GlobalSum_Selection_Show_AllCompPoints"))) {
                selectionMode = ReachSelectionMode.ALL_COMPUTATION_POINTS;
                refreshTable();
            } else if (selection.startsWith(Messages.getText("Global_Selection_Show_CompPoint"))) {
                String prefix = Messages.getText("Global_Selection_Show_CompPoint") + " ";
                // For example, an entry made of the prefix, a space and "Outlet" yields
                // computationPointName "Outlet".
                computationPointName = selection.substring(prefix.length ());
                
                selectionMode = ReachSelectionMode.COMPUTATION_POINT;
                refreshTable();
            } else if (selection.startsWith(Messages.getText("GlobalSum_Selection_Show_Zone"))) {
                String prefix = Messages.getText("GlobalSum_Selection_Show_Zone") + " ";
                zoneName = selection.substring(prefix.length());
                
                selectionMode = ReachSelectionMode.ZONE;
                refreshTable();
            }
        });
        
        JPanel comboPanel = new JPanel();
        comboPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        // add the label and the combo box to the panel
        comboPanel.add(label);
        comboPanel.add(showComboBox);
        
        JLabel sortLabel = new JLabel(Messages.getText("GlobalSum_Sort_Method_L"));
        sortLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        sortLabel.setToolTipText(Messages.getText("GlobalSum_Sort_Method_TT"));
        sortComboBox = new SortOrderCombo();
        // Sorting is delegated to the table; any other text leaves the order unchanged.
        sortComboBox.addActionListener(e -> {
            String selection = String.valueOf(sortComboBox.getSelectedItem());
            if (selection.equals(Messages.getText("Global_Sort_Alphabetic"))) {
                table.sortAlphabetically();
            } else if (selection.equals(Messages.getText("Global_Sort_Hydrologic"))) {
                table.sortHydrologically();
            }
        });
        
        JPanel sortPanel = new JPanel();
        sortPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        sortPanel.add(sortLabel);
        sortPanel.add(sortComboBox);
        
        String linear = Messages.getText("Summary_Linear_US");
        String volume = Messages.getText("Summary_Volume_US");
        // unit system 2 selects the SI labels
        if (getBasin().getUnitSystem() == 2) {
            linear = Messages.getText("Summary_Linear_SI");
            volume = Messages.getText("Summary_Volume_SI");
        }

        JRadioButton linearUnitsButton = new JRadioButton(linear);
        JRadioButton volumeUnitsButton = new JRadioButton(volume);
        
        // The linear button passes true and the volume button false; the two are grouped so
        // exactly one is selected.
        linearUnitsButton.addActionListener(e -> table.setUsUnits(true));
        volumeUnitsButton.addActionListener(e -> table.setUsUnits(false));
        
        ButtonGroup unitsButtons = new ButtonGroup();
        unitsButtons.add(linearUnitsButton);
        unitsButtons.add(volumeUnitsButton);
        
        // default to linear units
        linearUnitsButton.setSelected(true);
        
        JLabel unitsLabel = new JLabel(Messages.getText("ElementSum_VolumeUnits"));
        JPanel unitsButtonsPanel = new JPanel(new GridBagLayout());
        GridBagConstraints unitsConstraints = new GridBagConstraints();
        unitsConstraints.gridx = 0;
        unitsConstraints.gridy = 0;
        unitsButtonsPanel.add(unitsLabel, unitsConstraints);
        unitsConstraints.gridx = 1;
        unitsButtonsPanel.add(linearUnitsButton, unitsConstraints);
        unitsConstraints.gridx = 2;
        unitsButtonsPanel.add(volumeUnitsButton, unitsConstraints);
        
        // Combo box on the left, unit buttons in the middle, sort control on the right.
        selectionPanel = new JPanel();
        selectionPanel.setLayout(new BorderLayout());
        selectionPanel.add(comboPanel, BorderLayout.WEST);
        selectionPanel.add(unitsButtonsPanel, BorderLayout.CENTER);
        selectionPanel.add(sortPanel, BorderLayout.EAST);
        
        return selectionPanel;
    }
    
    // Central table
    
    private void createTable() {
        // Uses getBasin, so this is where the basin model is first acquired from the proxy.
        table = new GlobalSumTable(project, getBasin(), runName, elementId);
    }
    
    private JPanel createContentPanel() {
        
        // summary table with box lines
        JPanel contentPanel = new JPanel(new GridBagLayout());
        
        // Create scroller panel to display selection table
        JPanel panelSelection;
        // Returns the cached selection panel after the first call, so rebuilding the layout keeps
        // the same controls and state.
        panelSelection = createSelectionPanel();
        
        JScrollPane scroller = new JScrollPane(table);
        scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        
        contentPanel.setLayout(new BorderLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
        contentPanel.add(panelSelection, BorderLayout.NORTH);
        contentPanel.add(scroller, BorderLayout.CENTER);
        
        return contentPanel;
    }
    
    /**
     * Releases the resources used by the panel. <p>This method releases all listeners of the panel and
     * drops its references to the project and the window.</p>
     */
    @Override
    public void refresh() {
        // remove from screen
        setVisible(false);
        
        // Each listener is detached or released and then set to null, so calling this twice does
        // nothing extra.
        if (projectWatcher != null) {
            projectWatcher.detach();
            projectWatcher = null;
        }
        
        if (dataWatcher != null) {
            dataWatcher.detach();
            dataWatcher = null;
        }
        
        if (engineWatcher != null) {
            engineWatcher.detach();
            engineWatcher = null;
        }
        
        if (eventListener != null) {
            eventListener.unregister();
            eventListener = null;
        }
        
        if (basinProxyWatcher != null) {
            basinProxyWatcher.release();
            basinProxyWatcher = null;
        }
        
        if (basinWatcher != null) {
            basinWatcher.release();
            basinWatcher = null;
        }
        
        if (this.frequencyWatcher != null) {
            this.frequencyWatcher.detach();
            this.frequencyWatcher = null;
        }
        
        // Releases the acquired basin model after its watchers are gone; the proxy reference
        // itself is kept.
        clearBasin();
        
        // drop references
        project = null;
        // After this the panel cannot be used again: getProjectName and the other project readers
        // would fail on the null project.
        window = null;
    }
    
    /**
     * Moves the basin watcher to another model: the old watcher is released first, and a null
     * model leaves no watcher at all.
     */
    void replaceBasinWatcher(BasinModel2 basinModel) {
        if (basinWatcher != null) {
            basinWatcher.release();
            basinWatcher = null;
        }
        
        if (basinModel != null) {
            basinWatcher = new BasinSummaryListener(basinModel, this);
        }
    }
    
    /**
     * This method will stop the {@link BasinSummaryListener} listener on {@link BasinModel} associated
     * with the project.
     */
    final void stopBasinWatcher() {
        if (this.basinWatcher != null) {
            this.basinWatcher.release();
            this.basinWatcher = null;
        }
    }
    
    /**
     * Returns the current basin model associated with the {@link ElementSummaryPanel}. If it is not loaded yet,
     * it is acquired from the basin proxy.
     *
     * @return - the basin model associated with {@link ElementSummaryPanel}.
     */
    protected BasinModel2 getBasin() {
        // Acquires the model only once and keeps it; it stays null if there is no proxy, as for an
        // empty basin name.
        if (basin == null) {
            BasinModel3 proxy = getBasinProxy();
            if (proxy != null) {
                basin = proxy.acquireModel();
            }
        }
        return basin;
    }
    
    /**
     * Releases the basin model acquired from the proxy.
     */
    final void clearBasin() {
        // Release is called only when a model was acquired, so acquire and release stay paired.
        if ((basinProxy != null) && (basin != null)) {
            basinProxy.release();
            basin = null;
        }
    }
    
    /**
     * Try to load the BasinModelProxy.
     *
     * @return - reference to the basinProxy from {@link ElementSummaryPanel}.
     */
    private BasinModel3 getBasinProxy() {
        if (basinProxy == null) {
            basinProxy = loadBasinProxy(getBasinName());
        }
        return basinProxy;
    }
    
    /**
     * Loads the proxy of the named basin, clearing the current basin and proxy if the name differs.
     *
     * @param basinName - the name of the basin proxy we want to load.
     * @return - the new basin proxy.
     */
    private BasinModel3 loadBasinProxy(String basinName) {
        // The same proxy is kept when the collator finds the names equal; for another name the
        // acquired basin and the proxy watcher are released first. A null or empty name leaves the
        // proxy null; otherwise the registry proxy is fetched and a new watcher attached.
        if (basinProxy != null) {
            // if names match return the present proxy
            if (DataUtil.getCollator().equals(basinName, basinProxy.getNameSync())) {
                return basinProxy;
            }
            
            // else, clear the basin and proxy
            if (basin != null) {
                clearBasin();
            }
            if (basinProxyWatcher != null) {
                basinProxyWatcher.release();
                basinProxyWatcher = null;
            }
            basinProxy = null;
        }
        
        if ((basinName != null) && (basinName.length() > 0)) {
            basinProxy = ProjectDataRegistry.getProject().getBasinProxy(basinName);
            basinProxyWatcher = new BasinProxyWatcher(basinProxy, this);
        }
        return basinProxy;
    }
    
    /**
     * Closes the window that contains this panel.
     */
    public void close() {
        // The window is read before refresh sets the field to null.
        GraphOwner w = this.window;
        refresh();
        // A null window, for example when the panel was already released, makes the call throw;
        // that exception is logged at WARNING instead of being passed on.
        try {
            w.close();
        } catch (NullPointerException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
        }
    }


    /**
     * Re-layout the contents of this panel but synchronized with the AWT thread.
     */
    protected void relayout() {
        // Runs on the event thread: rebuilds the top panel with fresh run facts, puts back the
        // cached selection panel, and refreshes the table rows and header before repainting.
        SwingUtilities.invokeLater(() -> {
            removeAll();
            buildLayout();
            table.refreshRowsAndHeader();
            revalidate();
            repaint();
        });
    }
    
    /**
     * Returns the text used to display the execution time.
     *
     * @return The text to display the last execution time for the summary.
     */
    protected String getExecutionTimeText() {
        // Starts from the expired message and switches to the formatted last execution time only
        // when the results registry holds results for this run.
        String executionText = Messages.getText("GlobalSum_ExecutionExpired");
        if (project instanceof RunProject) {
            boolean executionExists =
                    ProjectDataRegistry.getRunResults().hasResults(project.getName());
            
            if (executionExists) {
                executionText = DataUtil.formatDateTime(project.getLastExecution(), true);
            }
        } else if (project instanceof FrequencyAnalysis) {
            // For a frequency analysis the lookup uses the analysis name, elementId, and runName
            // passed in both of the last two places.
            if (ProjectDataRegistry.getFrequencyResults().hasResults(project.getName(), elementId, runName,
                    runName )) {
                executionText = DataUtil.formatDateTime(project.getLastExecution(), true);
            }
        }
        return executionText;
    }
    
    /**
     * Updates the summary panel with the new execution time.
     */
    protected void updateExecutionTime() {
        // The text is computed on the calling thread; only the label update is moved to the event
        // thread.
        String executionText = getExecutionTimeText();
        final Runnable swingRun = () -> executionTimeValue.setText(executionText);
        SwingUtilities.invokeLater(swingRun);
    }
    
    /**
     * Returns a default filename for print/save functions.
     *
     * @return The filename that print/save functions will default to using.
     */
    @Override
    public String getFileName() {
        // Default name for print and save, built from the project name through
        // FileUtil.sanitizeName.
        return FileUtil.sanitizeName(getProjectName());
    }
    
    // Printing
    
    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        // Pagination runs at each request for page 0, so font size and page count follow the
        // current table and page format.
        if (pageIndex == 0) {
            paginate(pageFormat);
        }
        if (pageIndex > (pageCount - 1)) {
            return Printable.NO_SUCH_PAGE;
        }
        
        Graphics2D g = (Graphics2D) graphics;
        Color originalColor = g.getColor();
        Font originalFont = g.getFont();
        // Colour, font, translation and table font are saved here and restored before returning.
        Font originalTableFont = table.getFont();
        
        double x = pageFormat.getImageableX();
        double y = pageFormat.getImageableY();
        g.translate(x, y);
        g.setColor(Color.BLACK);
        table.setFont(printFont);
        yOffset = 0;
        
        // A page is drawn only when the same index is asked for twice in a row; the first request
        // only records the index in lastPrintedPage.
        if (lastPrintedPage == pageIndex) {
            // Page 0 starts below the printed top panel and rewinds rowIndex to the first row,
            // since paginate left it at the row count.
            if (pageIndex == 0) {
                int startHeight = getHeaderHeight(graphics, pageFormat);
                yOffset += startHeight;
                rowIndex = 0;
            }
            
            // Every page repeats the column headers before its rows.
            int headerHeight = printTableHeader(graphics, pageFormat);
            yOffset += headerHeight;
            
            printRows(graphics, pageFormat);
        }
        lastPrintedPage = pageIndex;
        g.translate(-x, -y);
        g.setColor(originalColor);
        g.setFont(originalFont);
        table.setFont(originalTableFont);
        return Printable.PAGE_EXISTS;
    }
    
    /**
     * Draws the top panel's labels and returns their height plus 12 units of space before the
     * table header.
     */
    private int getHeaderHeight(Graphics graphics, PageFormat pageFormat) {
        int height = 0;
        Component[] components = topPanel.getComponents();
        if (components != null) {
            height = printComponents(components, graphics, pageFormat);
        }
        return height + 12;
    }
    
    /**
     * Walks a component tree and draws its labels and selected radio buttons as text instead of
     * painting the Swing components. Containers are descended into; each JPanel gets its border
     * drawn and a translation that places its children relative to the first panel's top, and
     * yOffset follows the same shift and is restored afterwards. The returned height counts only
     * JPanels at this level, each as its height plus 8.
     */
    protected int printComponents(Component[] components, Graphics graphics, PageFormat pageFormat) {
        if (components == null) {
            return 0;
        }
        
        int stringHeight = 0;
        
        Graphics2D g = (Graphics2D) graphics;
        Component c;
        LineMetrics metrics;
        String s;
        // horizontal offset of labels, carried along a row of labels
        int dx = 0, dy;
        int firstY = 0;
        
        for (int i = 0; i < components.length; i++) {
            c = components[i];
            // Heights returned for root, layered and scroll panes are not added to stringHeight.
            if (c instanceof JRootPane) {
                printComponents(((JRootPane) c).getComponents(), graphics, pageFormat);
                
            } else if (c instanceof JLayeredPane) {
                printComponents(((JLayeredPane) c).getComponents(), graphics, pageFormat);
                
            } else if (c instanceof JScrollPane) {
                printComponents(((JScrollPane) c).getComponents(), graphics, pageFormat);
                
            } else if (c instanceof JPanel) {
                JPanel p = (JPanel) c;
                // Imageable X is in 1/72 inch units, so this is that margin in inches minus one.
                int x = (int) ((pageFormat.getImageableX() / 72) - 1);
                int y = p.getY();
                // The first component's Y is the reference, so the first panel prints at the top
                // of the drawing area.
                if (i == 0) {
                    firstY = y;
                }
                
                Border b = p.getBorder();
                if (b != null) {
                    b.paintBorder(p, graphics, x, (y - firstY), (int) pageFormat.getImageableWidth(), p.getHeight() + 8);
                }
                x += 8;
                y += 16;
                
                // Children draw at their own bounds, so the graphics origin is moved to the
                // panel's position less firstY, plus an 8 by 16 inset.
                graphics.translate(x, y);
                graphics.translate(0, -firstY);
                yOffset += y;
                yOffset -= firstY;
                
                printComponents(p.getComponents(), graphics, pageFormat);
                
                graphics.translate(0, firstY);
                graphics.translate(-x, -y);
                yOffset += firstY;
                yOffset -= y;
                
                stringHeight += (p.getHeight() + 8);
                
            } else if (c instanceof JLabel) {
                JLabel label = (JLabel) c;
                s = label.getText();
                
                int x = label.getX();
                // A label starting left of 24 begins a new row, so the offset carried along the
                // row is reset.
                if (x < 24) {
                    dx = 0;
                }
                
                // Labels whose colon is not the next-to-last character are pushed 12 further
                // right, cumulatively, so a row's value labels step away from their captions.
                if (s.indexOf(':') != (s.length() - 2)) {
                    dx += 12;
                }
                
                graphics.drawString(s, x + dx, label.getY());
                
            } else if (c instanceof JRadioButton) {
                Font font;
                JRadioButton r = (JRadioButton) c;
                // Only the selected button of a group is printed, as its text alone.
                if (r.isSelected()) {
                    s = r.getText();
                    
                    int x = (int) r.getBounds().getX();
                    x += 12;
                    dy = (int) r.getBounds().getY();
                    font = r.getFont();
                    metrics = font.getLineMetrics(s, g.getFontRenderContext());
                    // The text is centred vertically in the button; for a 24 high button and a 14
                    // high line the offset is (24 - 14) / 2 = 5.
                    graphics.drawString(s, x, dy + ((int) (((float) r.getHeight() - metrics.getHeight()) / 2)));
                }
            }
        }
        return stringHeight;
    }
    
    /**
     * Draws table rows from rowIndex down the page with one point smaller text, vertical lines at
     * each column start and at the page width, and a line under each row. It stops when three more
     * rows would not fit, the same rule paginate counts by, and adds a centred page number when
     * there is more than one page.
     */
    private void printRows(Graphics graphics, PageFormat pageFormat) {
        Graphics2D g = (Graphics2D) graphics;
        int y, x;
        // Two units of padding per row, matching the row height paginate uses.
        int rowHeight = table.getRowHeight() + 2;
        int width = (int) pageFormat.getImageableWidth();
        Font font = graphics.getFont();
        int originalFontSize = font.getSize();
        graphics.setFont(new Font(font.getName(), font.getStyle(), originalFontSize - 1));
        FlaggedTableModel model = (FlaggedTableModel) table.getModel();
        
        int rowCount = table.getRowCount();
        int columnCount = table.getColumnCount();
        String value;
        y = (int) yOffset;
        for (int row = rowIndex; row < rowCount; row++) {
            x = 0;
            for (int column = 0; column < columnCount; column++) {
                g.drawLine(x, y, x, y + rowHeight);
                // Reads row rowIndex, which moves in step with row since both start equal and grow
                // by one per pass.
                value = model.getValueAt(rowIndex, column).toString();
                g.drawString(value, x + 4, y + rowHeight - 4);
                // The next column starts at this column's right edge, computed by
                // printTableHeader.
                x = columnEdges[column];
            }
            g.drawLine(width, y, width, y + rowHeight);
            y += rowHeight;
            g.drawLine(0, y, width, y);
            rowIndex++;
            // Leaves room for three rows at the bottom, for example with height 648 and rows of 18
            // the page ends once y plus 54 passes 648.
            if (y + (3 * rowHeight) > pageFormat.getImageableHeight()) {
                break;
            }
        }
        
        if (pageCount > 1) {
            graphics.setFont(font);
            Rectangle2D bounds = font.getStringBounds("Page " + lastPrintedPage, g.getFontRenderContext());
            double textWidth = bounds.getWidth();
            int dx = (int) (pageFormat.getImageableWidth() - textWidth) / 2;
            int dy = y + (int) (1.5 * rowHeight);
            // A footer that would land higher than 72 units above the bottom is moved down to 36
            // units above it.
            if (dy < (pageFormat.getImageableHeight() - 72)) {
                dy = ((int) pageFormat.getImageableHeight()) - 36;
            }
            g.drawString("Page " + (lastPrintedPage + 1), dx, dy);
        }
    }
    
    /**
     * Draws a boxed header with each column's title split into lines at line breaks, and fills
     * columnEdges with the right edge of each column scaled to the page width. Spare width is
     * shared evenly: with width 540, 5 columns, margin 4 and a table 400 wide, (540 - 20 - 400) /
     * 5 gives 24 extra per column. It returns the header height plus 4.
     */
    private int printTableHeader(Graphics graphics, PageFormat pageFormat) {
        Graphics2D g = (Graphics2D) graphics;
        int x, dx;
        double width = pageFormat.getImageableWidth();
        int columnCount = table.getColumnCount();
        // Rebuilt on every page, so printRows always uses edges for the current page format.
        columnEdges = new int[columnCount];
        int margin = 4;
        
        // subtract one margin per column
        int tableWidth = ((int) width) - (margin * columnCount);
        
        // spread the remaining page width over the columns
        tableWidth -= table.getWidth();
        tableWidth /= columnCount;
        
        x = table.getX();
        int y = table.getY();
        dx = x;
        // Each edge is the column's screen width plus the extra width, and the next column starts
        // one margin further on.
        for (int i = 0; i < columnCount; i++) {
            int cellWidth = table.getColumnModel().getColumn(i).getWidth() + tableWidth;
            columnEdges[i] = dx + cellWidth;
            dx += (cellWidth + margin);
        }
        
        int headerHeight = table.getTableHeader().getHeight();
        
        // number of text lines the header holds, rounded to whole rows
        int rowHeightMultiplier = (int) ((double) headerHeight / (double) table.getRowHeight() + 0.5);
        g.translate(0.0, yOffset);
        g.drawRect(x, y, (int) width, headerHeight + 4);
        x += margin;
        // A 32 high header with 16 high rows gives a multiplier of (int) (2 + 0.5) = 2, so the
        // first baseline sits 16 below the top.
        y += (headerHeight / rowHeightMultiplier);
        
        BufferedReader reader;
        Vector<String> columnLines = new Vector<>();
        String columnLine;
        
        TableColumnModel model = table.getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            String headerTitle = model.getColumn(i).getHeaderValue().toString();
            // Splitting the title text at line breaks gives one printed line per header line, each
            // one row height below the last.
            reader = new BufferedReader(new StringReader(headerTitle));
            columnLines.clear();
            try {
                while ((columnLine = reader.readLine()) != null) {
                    columnLines.addElement(columnLine);
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            
            dx = y;
            for (String columnLine1 : columnLines) {
                g.drawString(columnLine1, x, dx);
                dx += table.getRowHeight();
            }
            
            x = columnEdges[i] + margin;
        }
        
        // Separators are drawn only between columns; the outer box covers the two sides.
        for (int i = 0; i < columnCount - 1; i++) {
            g.drawLine(columnEdges[i], y - (headerHeight / rowHeightMultiplier), columnEdges[i],
                    y - (headerHeight / rowHeightMultiplier) + headerHeight + 4);
        }
        
        // Undoes the vertical move made above, so the caller's graphics origin is unchanged.
        g.translate(0.0, -yOffset);
        return headerHeight + 4;
    }
    
    /**
     * Chooses a print font and counts pages, leaving rowIndex at the row count. The font shrinks
     * one point at a time while the table is wider than the page; for size 12 the loop may go down
     * to 4, because it stops as the size reaches 3. Rows then fill each page under a header until
     * three more rows would not fit: with a top panel of 100, header 24, rows 18 and height 648,
     * page one starts at 140 and holds 26 rows, and each later page starts at 24 and holds 32.
     */
    protected int paginate(PageFormat pageFormat) {
        // check to see if panel is too wide
        // if it is, decrement the size of the font
        int tableWidth = table.getWidth();
        Font tableFont = table.getFont();
        String name = tableFont.getName();
        int style = tableFont.getStyle();
        int size = tableFont.getSize();
        Font printFont = new Font(name, style, size);
        while (tableWidth > pageFormat.getImageableWidth()) {
            // if it's reached its limit, stop trying to decrease the size
            if (--size == 3) {
                break;
            }
            printFont = new Font(name, style, size);
            table.setFont(printFont);
            table.doLayout();
            tableWidth = table.getWidth();
        }
        
        // Room for the top panel plus 16 units, only on the first page.
        int y = topPanel.getHeight() + 8 + 8;
        
        int headerHeight = table.getTableHeader().getHeight() + 4;
        int rowHeight = table.getRowHeight() + 2;
        yOffset = y;
        pageCount = 0;
        rowIndex = 0;
        
        // An empty table gives 0 pages, so print reports NO_SUCH_PAGE even for page 0.
        while (rowIndex < table.getRowCount()) {
            yOffset += headerHeight;
            while ((rowIndex < table.getRowCount())
                   && ((yOffset + (3 * rowHeight)) < pageFormat.getImageableHeight())) {
                yOffset += rowHeight;
                rowIndex++;
            }
            pageCount++;
            yOffset = 0; // when on subsequent pages, start at the top of the page
        }
        // The table's screen font is restored; print switches to printFont only while it draws.
        table.setFont(tableFont);
        
        this.printFont = printFont;
        
        return pageCount;
    }
    
    /**
     * Reads from project, so it cannot be used after refresh has cleared it.
     */
    final String getProjectName() {
        return project.getName();
    }
    
    /**
     * A frequency analysis takes the basin name from its element found by runName and elementId;
     * other projects give their own basin name.
     */
    private String getBasinName() {
        String result;
        if (project instanceof FrequencyAnalysis) {
            var freqRun = ((FrequencyAnalysis) project).findElement(runName, elementId);
            result = freqRun.getBasinModelName();
        } else {
            result = project.getBasinName();
        }
        return result;
    }
    
    /**
     * Follows the same rule as getBasinName, for the meteorology name.
     */
    private String getMetName() {
        String result;
        if (project instanceof FrequencyAnalysis) {
            var freqRun = ((FrequencyAnalysis) project).findElement(runName, elementId);
            result = freqRun.getMetModelName();
        } else {
            result = project.getMeteorologyName();
        }
        return result;
    }
    
    private String getControlName() {
        // Only a RunProject has a control name; other types show an empty label.
        String result = "";
        
        if (project instanceof RunProject) {
            result = ((RunProject) project).getControlName();
        }
        return result;
    }
    
    /**
     * A frequency analysis takes its time window from the selected element, and other projects
     * from their own time window; getEndTime uses the same rule.
     */
    private HecTime getStartTime() {
        HecTime result;
        if (project instanceof FrequencyAnalysis) {
            var freqRun = ((FrequencyAnalysis) project).findElement(runName, elementId);
            result = freqRun.getStartTime();
        } else {
            result = project.getTimeWindow().getStartTime();
        }
        return result;
    }
    
    private HecTime getEndTime() {
        HecTime result;
        if (project instanceof FrequencyAnalysis) {
            var freqRun = ((FrequencyAnalysis) project).findElement(runName, elementId);
            result = freqRun.getEndTime();
        } else {
            result = project.getTimeWindow().getEndTime();
        }
        return result;
    }
    
}
