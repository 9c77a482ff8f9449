/*
 * Builds a Swing panel that shows a compute's header details (project, run or forecast name, start
 * and end times, basin, meteorology, control and last execution) above a statistics table, with
 * combos that choose which computation points are listed and how rows are sorted. The basin model
 * is acquired lazily through a basin proxy by getBasin and released by clearBasin, so each acquire
 * is paired with one release. Companion listener objects call back into refreshSelection, rebuild,
 * updateExecutionTime, clearBasin and close. refresh() is a teardown: it detaches every listener,
 * disposes the table model and drops the project and host references. Table filtering and combo
 * updates are posted to the Swing event thread with invokeLater.
 */
package hms.gui.results;

import hec.heclib.util.HecTime;

import hms.Hms;
import hms.gui.Disposable;
import hms.gui.GraphOwner;
import hms.gui.SortOrder;
import hms.gui.basin2.ReachSelectionMode;
import hms.gui.filter.SelectionFilter;
import hms.model.DisplayListener;
import hms.model.Identifiable;
import hms.model.ProjectObserver;
import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinZone;
import hms.model.basin.ComputationPoint;
import hms.model.basin.ZoneConfiguration;
import hms.model.data.DataChangeListener;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeListener;
import hms.model.project.ElementType;
import hms.model.project.RunProject;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import static hms.Messages.getText;

/**
 * Summary table which contains information about a run's elements.
 *
 */
@SuppressWarnings("ConstantConditions")
public
class CalibrationSummaryPanel extends JPanel implements Disposable {
	
	/**
	 * Package-visible so the companion listener classes log their caught NullPointerExceptions
	 * through the same logger.
	 */
	static final Logger LOG = Logger.getLogger(CalibrationSummaryPanel.class.getName());
	
	/**
	 * Final and set to HYDROLOGIC, so the sort combo always opens on the hydrologic entry; later
	 * sort choices act on the table model and leave this field unchanged.
	 */
	private final SortOrder sortMode = SortOrder.HYDROLOGIC;
	private       ComputeBase                            project;
	private       GraphOwner host;
	private JLabel executionLabel;
	private JPanel selectionPanel;
	/**
	 * Package-visible so TableRefreshListener can reach the model; buildContent assigns a new
	 * table each time the layout is built.
	 */
	SummaryTable2 table;
	/**
	 * List of elements to display when {@link ReachSelectionMode#INITIAL_SELECTION the initial selection is chosen} or {@code null}.
	 */
	private final List<String>                           initialElements;
	private final String                                 zoneName;
	/**
	 * Holds the point name taken from the combo text when a single computation point is chosen;
	 * selectedElements reads it only in COMPUTATION_POINT mode.
	 */
	private       String                                 computationPointName;
	/**
	 * Decides which branch of selectedElements supplies the table filter; the constructor and the
	 * selection combo's action listener set it.
	 */
	private       ReachSelectionMode                     selectionMode;
	private       boolean                                hasComputationPoints;
	private       JComboBox<String> selectionCombo;
	/**
	 * Model acquired from basinProxy by getBasin; null means none is held, and clearBasin releases
	 * it and sets it back to null.
	 */
	private       BasinModel2 basin;
	private       BasinModel3       basinProxy;
	/**
	 * Package-visible; replaced by onBasinChanged, which unregisters the old listener before
	 * creating a new one.
	 */
	BasinListenerAdapter3 basinListener;
	private DataChangeListener computeListener;
	private ComputeListener projectListener;
	private BasinAdapter basinProxyListener;
	private DisplayListener engineListener;
	private ProjectObserver managerListener;
	/**
	 * Initializes a summary panel for the given project's results.
	 *
	 * @param host graph owner
	 * @param project project which to report results for
	 * @param initialElements list of elements to display when {@link ReachSelectionMode#INITIAL_SELECTION the initial selection is chosen}
	 */
	@SuppressWarnings("unchecked")
	public CalibrationSummaryPanel(final GraphOwner host, final ComputeBase project, final List<String> initialElements) {
		super();
		this.host = host;
		this.project = project;
		
		// Example: ["A","B"] starts in INITIAL_SELECTION and queues a filter for those names; null
		// or an empty list is stored as null and starts in ALL_COMPUTATION_POINTS.
		if (initialElements != null && !initialElements.isEmpty()) {
			this.initialElements = initialElements;
			this.selectionMode = ReachSelectionMode.INITIAL_SELECTION;
			// Only queues work with invokeLater; the queued code reads table, which initLayout
			// creates at the end of this constructor.
			refreshTable();
		} else {
			this.initialElements = null;
			this.selectionMode = ReachSelectionMode.ALL_COMPUTATION_POINTS;
		}
		
		this.zoneName = "";
		this.computationPointName = "";

		this.hasComputationPoints = false;
		
		// The compute, project, manager and engine listeners are created here; the basin proxy
		// listener is created inside loadBasinProxy, and the basin listener only through
		// onBasinChanged.
		initComputeListener();
		initProjectListener();
		initManagerListener();
		initEngineListener();

		// Initialize the basin model reference
		basin = null;
		// Fetches only the proxy and attaches its listener; the model itself is acquired later,
		// when buildContent calls getBasin.
		basinProxy = loadBasinProxy(getBasinName());
		
		// Must run after the fields above are set, because the header and content builders read
		// project, the proxy, initialElements and selectionMode.
		initLayout();
	}
	
	private void initLayout() {
		// Set layout
		setLayout(new BorderLayout());
		// Header grid goes at the top; the selection and sort combos together with the scrolling
		// table fill the center.
		add(buildElementSummary(), BorderLayout.NORTH);
		add(buildContent(), BorderLayout.CENTER);
		
		// Set panel border
		final int twelve = 12;
		// Empty 12-pixel margin on all four sides.
		setBorder(BorderFactory.createEmptyBorder(twelve,twelve,twelve,twelve));
	}
	
	private void initComputeListener() {
		computeListener = new ComputeSpecChangeHandler(this);
	}
	
	private void initProjectListener() {
		projectListener = new ResultsProjectListener(this, project);
	}
	
	private void initBasinProxyListener() {
		basinProxyListener = new ParamType(this, basinProxy);
	}
	
	private void initManagerListener() {
		managerListener = new ProjectManagerListener2(this, Hms.hmsEngine());
	}
	
	private void initEngineListener() {
		engineListener = new TableRefreshListener(this, ProjectDataRegistry.getSettings());
	}
	
	private void initBasinListener(BasinModel2 model) {
		basinListener = new BasinModelListener(this, model);
	}
	
	/**
	 * Collects the names of the selected computation-point elements for the current mode and
	 * passes them to the table model as a SelectionFilter. For example, in COMPUTATION_POINT mode
	 * for point "J1", the filter holds the names that elementsOf returns for "J1".
	 */
	private void refreshTable() {
		SwingUtilities.invokeLater(() -> {
			final SummaryTableModel model = (SummaryTableModel) table.getModel();
			final Set<String> filter = selectedElements().stream().filter(BasinElement2::isComputationPoint).map(Identifiable::getName).collect(Collectors.toSet());
			model.applyFilter(SelectionFilter.newBuilder().filter(filter).build());
		});
	}
	
	/**
	 * Returns two stacked grids: one row with the project and compute names, then a grid whose
	 * columns 0–1 hold time and execution labels, column 2 a spacer and columns 3–4 the basin,
	 * meteorology and control names.
	 */
	private JPanel buildElementSummary() {
		final JLabel projectLabelText = new JLabel(getText("ElementSum_Project"), SwingConstants.TRAILING);
		final JLabel projectLabelName = new JLabel(ProjectDataRegistry.getProject().name(), SwingConstants.LEADING);
		
		final JLabel simLabelText;
		// Any compute that is not a RunProject gets the forecast wording here and in the start and
		// end labels.
		if (project instanceof RunProject) {
			simLabelText = new JLabel(getText("ElementSum_Run"), SwingConstants.TRAILING);
		} else {
			simLabelText = new JLabel(getText("ElementSum_For"), SwingConstants.TRAILING);
		}
		final JLabel simLabelName = new JLabel(project.getName(), SwingConstants.LEADING);
		
		//-- FIRST ROW --//
		
		final JPanel panel0 = new JPanel();
		final GridBagConstraints c0 = new GridBagConstraints();
		panel0.setLayout(new GridBagLayout());
		panel0.add(projectLabelText,  c0);
		panel0.add(Box.createHorizontalStrut(2));
		panel0.add(projectLabelName,  c0);
		panel0.add(Box.createHorizontalStrut(16),c0);
		panel0.add(simLabelText, c0);
		panel0.add(Box.createHorizontalStrut(2));
		panel0.add(simLabelName, c0);
		
		
		//-- SECOND PANEL --//
		
		final int two = 2;
		final int four = 4;
		
		final JPanel panel = new JPanel(new GridBagLayout());
		final GridBagConstraints c = new GridBagConstraints();
		
		//-- FIRST ROW --//
		
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		
		final JLabel startText;
		if (project instanceof RunProject) {
			startText = new JLabel(getText("ElementSum_StartRun"));
		} else {
			startText = new JLabel(getText("ElementSum_StartFor"));
		}
		// The value 2 is SwingConstants.LEFT, so the text sits left of any icon.
		startText.setHorizontalTextPosition(two);
		panel.add(startText, c);
		
		c.gridx = 1;
		final JLabel startTime = new JLabel(DataUtil.formatDateTime(getStartTime(), false));
		startTime.setHorizontalTextPosition(two);
		panel.add(startTime, c);
		
		// Column 2 holds a 24-pixel strut that separates the time columns from the name columns in
		// every row.
		c.gridx = two;
		final int separatorWidth = 24;
		panel.add(Box.createHorizontalStrut(separatorWidth), c);
		
		c.gridx = 3;
		final JLabel basinText = new JLabel(getText("ElementSum_Basin"));
		basinText.setHorizontalTextPosition(two);
		panel.add(basinText, c);
		
		c.gridx = four;
		final JLabel basinName = new JLabel(getBasinName());
		basinName.setHorizontalTextPosition(two);
		panel.add(basinName, c);
		
		//-- SECOND ROW --//
		
		c.gridx = 0;
		c.gridy = 1;
		
		final JLabel endText;
		if (project instanceof RunProject) {
			endText = new JLabel(getText("ElementSum_EndRun"));
		} else {
			endText = new JLabel(getText("ElementSum_EndFor"));
		}
		
		endText.setHorizontalTextPosition(two);
		panel.add(endText, c);
		
		c.gridx = 1;
		final JLabel endTime = new JLabel(DataUtil.formatDateTime(getEndTime(), false));
		endTime.setHorizontalTextPosition(two);
		panel.add(endTime, c);
		
		c.gridx = two;
		panel.add(Box.createHorizontalStrut(separatorWidth), c);
		
		c.gridx = 3;
		final JLabel metText = new JLabel(getText("ElementSum_Met"));
		metText.setHorizontalTextPosition(two);
		panel.add(metText, c);
		
		c.gridx = four;
		final JLabel metName = new JLabel(getMeteorologyName());
		metName.setHorizontalTextPosition(two);
		panel.add(metName, c);
		
		//-- THIRD ROW --//
		
		c.gridx = 0;
		c.gridy = two;
		panel.add(new JLabel(getText("ElementSum_ExecutionTime")), c);
		
		c.gridx = 1;
		// Kept in a field so updateExecutionTime can change the text later without rebuilding the
		// header.
		final String executionTime = computeExecutionStatus();
		executionLabel = new JLabel(executionTime);
		panel.add(executionLabel, c);
		
		c.gridx = two;
		panel.add(Box.createHorizontalStrut(separatorWidth), c);
		
		//-- FOURTH ROW --//
		if (project instanceof RunProject) {
			c.gridx = 3;
			panel.add(new JLabel(getText("ElementSum_Control")), c);
		}
		
		c.gridx = four;
		panel.add(new JLabel(getControlName()), c);
		
		
		final JPanel panelC = new JPanel();
		panelC.setLayout(new GridBagLayout());
		
		final int second = 2;
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		// Row 0 holds the names row, row 1 a 12-pixel vertical gap, and row 2 the detail grid.
		panelC.add(panel0, constraints);
		constraints.gridy = 1;
		panelC.add(Box.createVerticalStrut(12), constraints);
		constraints.gridy = second;
		panelC.add(panel, constraints);
		
		return panelC;
	}
	
	/**
	 * Rebuilds the selection entries from the current basin and keeps the previous choice if it is
	 * still offered, otherwise picks the first entry, or none when the list is empty. Example:
	 * "<point label> J1" was selected and J1 no longer exists, so the first entry is chosen.
	 * Setting the selection also runs the combo's action listener, which updates selectionMode and
	 * the table filter.
	 */
	final void refreshSelection() {
		SwingUtilities.invokeLater(() -> {
			final String previous = (String) selectionCombo.getSelectedItem();
			final List<String> items = new ArrayList<>();
			if (initialElements != null && initialElements.size() > 0) {
				items.add(getText("CalibSum_Selection_Show_Initial"));
			}
			
			// A null or empty result clears hasComputationPoints, leaving at most the
			// initial-selection entry.
			final List<BasinElement2> comPoints = ComputationPointElements.pointElements(getBasin());
			if (comPoints != null && comPoints.size() > 0) {
				items.add(getText("CalibSum_Selection_Show_AllCompPoints"));
				final String prefix = getText("CalibSum_Selection_Show_CompPoint") + ' ';
				for (final BasinElement2 computationPoint : comPoints) {
					// Each entry is the localized point label, a space and the element name; the
					// action listener strips this same prefix to recover the name.
					if (computationPoint.isComputationPoint()) { items.add(prefix + computationPoint.getName()); }
				}
				hasComputationPoints = true;
			} else {
				hasComputationPoints = false;
			}
			
			selectionCombo.setModel(new DefaultComboBoxModel<>(new Vector<>(items)));
			
			// The combo stays enabled whenever an initial list exists; otherwise it is enabled
			// only when computation points were found.
			if (initialElements != null && initialElements.size() >= 1) {
				selectionCombo.setEnabled(true);
			} else {
				selectionCombo.setEnabled(hasComputationPoints);
			}
			
			String update;
			if (!items.contains(previous)) {
				update = items.isEmpty() ? null : items.get(0);
			} else {
				update = previous;
			}
			selectionCombo.setSelectedItem(update);
		});
	}
	
	private JPanel buildSelectionPanel() {
		// Built once and cached; later layout rebuilds reuse this panel and its combos, while
		// buildContent still creates a new table.
		if (selectionPanel != null) return selectionPanel;
		
		// Selection Elements
		final JLabel selectionLabel = new JLabel(getText("CalibSum_Selection_Show_L"));
		selectionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		selectionLabel.setToolTipText(getText("CalibSum_Selection_Show_TT"));
		
		selectionCombo = new JComboBox<>();
		selectionLabel.setLabelFor(selectionCombo);
		// Collect selection options
		final Vector<String> items = new Vector<>();
		if (initialElements != null && initialElements.size() > 0) {
			items.add(getText("CalibSum_Selection_Show_Initial"));
		}
		
		final List<BasinElement2> comPoints = ComputationPointElements.pointElements(getBasin());
		if (comPoints != null && comPoints.size() > 0) {
			items.add(getText("CalibSum_Selection_Show_AllCompPoints"));
			final String prefix = getText("CalibSum_Selection_Show_CompPoint") + ' ';
			for (final BasinElement2 computationPoint : comPoints) {
				if (computationPoint.isComputationPoint()) { items.add(prefix + computationPoint.getName()); }
			}
			hasComputationPoints = true;
		}
		
		selectionCombo.setModel(new DefaultComboBoxModel<>(items));
		// Preselects the entry for the starting mode before the action listener is attached, so
		// this choice does not trigger a table refresh.
		if (selectionMode.equals(ReachSelectionMode.INITIAL_SELECTION)) {
			selectionCombo.setSelectedItem(getText("CalibSum_Selection_Show_Initial"));
		} else {
			selectionCombo.setSelectedItem(getText("CalibSum_Selection_Show_AllCompPoints"));
		}
		
		if ((initialElements == null || initialElements.isEmpty()) && !hasComputationPoints) {
			selectionCombo.setEnabled(false);
		}
		
		// Entries are matched by their localized text: exact matches select the initial or
		// all-points modes, and any entry that starts with the point label names one point.
		// Example: label L, entry "L J1" gives computationPointName "J1".
		selectionCombo.addActionListener((event) -> {
			final JComboBox cb = (JComboBox) event.getSource();
			final String value = String.valueOf(cb.getSelectedItem());
			if (value.compareTo(getText("CalibSum_Selection_Show_Initial")) == 0) {
				selectionMode = ReachSelectionMode.INITIAL_SELECTION;
				refreshTable();
			} else if (value.compareTo(getText("CalibSum_Selection_Show_AllCompPoints")) == 0) {
				selectionMode = ReachSelectionMode.ALL_COMPUTATION_POINTS;
				refreshTable();
			} else if (value.startsWith(getText("CalibSum_Selection_Show_CompPoint"))) {
				final String comPoint = getText("CalibSum_Selection_Show_CompPoint") + ' ';
				computationPointName = value.substring(comPoint.length());
				selectionMode = ReachSelectionMode.COMPUTATION_POINT;
				refreshTable();
			}
		});
		
		JPanel selPanel = new JPanel();
		selPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		selPanel.add(selectionLabel);
		selPanel.add(selectionCombo);
		
		// Sort By Method
		final JComboBox sortCombo;
		final JLabel sortLabel = new JLabel(getText("CalibSum_Sort_Method_L"));
		sortLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		sortLabel.setToolTipText(getText("CalibSum_Sort_Method_TT"));
		sortCombo = new JComboBox();
		sortLabel.setLabelFor(sortCombo);
		// Sort options
		final Vector<String> itemsSort = new Vector<>();
		itemsSort.add(getText("CalibSum_Sort_Hydrologic"));
		itemsSort.add(getText("CalibSum_Sort_Alphabetic"));
		sortCombo.setModel(new DefaultComboBoxModel(itemsSort));
		if (sortMode == SortOrder.ALPHABETIC) {
			sortCombo.setSelectedItem(getText("CalibSum_Sort_Alphabetic"));
		} else {
			sortCombo.setSelectedItem(getText("CalibSum_Sort_Hydrologic"));
		}
		// Sorting is applied straight to the current table model; the choice is not stored in
		// sortMode.
		sortCombo.addActionListener((event) -> {
			final JComboBox cb = (JComboBox) event.getSource();
			final String selectedValue = String.valueOf(cb.getSelectedItem());
			final SummaryTableModel model = (SummaryTableModel) table.getModel();
			
			if (selectedValue.compareTo(getText("CalibSum_Sort_Alphabetic")) == 0) {
				model.sortAlphabetically();
			} else if (selectedValue.compareTo(getText("CalibSum_Sort_Hydrologic")) == 0) {
				model.sortHydrologically();
			}
		});
		JPanel sortPanel = new JPanel();
		sortPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
		sortPanel.add(sortLabel);
		sortPanel.add(sortCombo);
		
		// Selection Panel
		selectionPanel = new JPanel();
		selectionPanel.setLayout(new BorderLayout());
		selectionPanel.add(selPanel, BorderLayout.WEST);
		selectionPanel.add(sortPanel, BorderLayout.EAST);
		
		return selectionPanel;
	}
	
	/**
	 * Each call acquires the basin through getBasin, which may load it through the proxy, and
	 * builds a new SummaryTable2, so rebuild replaces the table. The basin is null when the
	 * compute has no basin name.
	 */
	private JPanel buildContent() {
		JPanel panel = new JPanel();
		
		basin = getBasin();
		table = new SummaryTable2(basin, project);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		// Main Panel
		panel.setLayout(new BorderLayout());
		// Inner margin is 4 pixels top and bottom and 8 pixels left and right.
		panel.setBorder(BorderFactory.createEmptyBorder(4,8,4,8));
		
		// Add everything
		panel.add(buildSelectionPanel(), BorderLayout.NORTH);
		panel.add(scrollPane, BorderLayout.CENTER);
		
		return panel;
	}
	
	/** {@inheritDoc} */
	@Override
	public void refresh() {
		// Hides the panel and tears it down rather than redrawing it; the Optional wrappers skip
		// listeners that were never created, such as basinListener before any onBasinChanged call.
		setVisible(false);
		
		// Unregister listeners
		Optional.ofNullable(computeListener).ifPresent(DataChangeListener::unregister);
		Optional.ofNullable(projectListener).ifPresent(ComputeListener::detach);
		Optional.ofNullable(basinProxyListener).ifPresent(BasinAdapter::unregister);
		Optional.ofNullable(managerListener).ifPresent(ProjectObserver::detach);
		Optional.ofNullable(engineListener).ifPresent(DisplayListener::detach);
		Optional.ofNullable(basinListener).ifPresent(BasinListenerAdapter3::unregister);
		Optional.ofNullable(table).ifPresent(SummaryTable2::refresh);
		clearBasin();
		
		// Dereference
		project = null;
		host  = null;
	}
	
	/**
	 * Keeps at most one basin listener: the old one is unregistered before the replacement is
	 * created, and a null basin leaves none attached.
	 */
	void onBasinChanged(BasinModel2 basin) {
		if (basinListener != null) {
			this.basinListener.unregister();
			basinListener = null;
		}
		if (basin != null) {
			initBasinListener(basin);
		}
	}
	
	/**
	 * Acquires the model lazily and caches it; returns null when no proxy can be loaded for the
	 * compute's basin name.
	 */
	private BasinModel2 getBasin() {
		if (basin == null) {
			BasinModel3 proxy = getBasinProxy3();
			if (proxy != null) { basin = proxy.acquire(); }
		}
		return basin;
	}
	
	/**
	 * Releases only while a model is held, so repeated calls release at most once for each acquire
	 * in getBasin.
	 */
	final void clearBasin() {
		if (basinProxy != null && basin != null) {
			this.basinProxy.release();
			basin = null;
		}
	}
	
	private BasinModel3 getBasinProxy3() {
		// Loads the proxy lazily from the compute's basin name.
		if (basinProxy == null) { basinProxy = loadBasinProxy(getBasinName()); }
		return basinProxy;
	}
	
	@SuppressWarnings("unchecked")
	private BasinModel3 loadBasinProxy(String basinName) {
		if (basinProxy != null) {
			if (DataUtil.getCollator().equals(basinName, basinProxy.getNameSync())) {
				return basinProxy;
			} else {
				// Must run before basinProxy is cleared, because clearBasin releases through
				// basinProxy.
				if (basin != null) { clearBasin(); }
				// Unregister listeners
				if (basinProxyListener != null) {
					basinProxyListener.unregister();
					basinProxyListener = null;
				}
				basinProxy = null;
			}
		}
		if (basinName != null && basinName.length() > 0) {
			basinProxy = ProjectDataRegistry.getProject().getBasinProxy(basinName);
			initBasinProxyListener();
		}
			return basinProxy;
	}
	
	@SuppressWarnings("unchecked")
	public final void close() {
		// Dispose and close the host
		final GraphOwner tableReference = host;
		this.refresh();
		try {
			tableReference.close();
		} catch (final NullPointerException e) {
			LOG.log(Level.SEVERE, e, e::getMessage);
		}
	}
	
	/**
	 * On the event thread, removes every child and builds the layout again, so the header shows
	 * fresh times and execution status and a new table is created. It then reapplies the current
	 * selection filter to the new table and revalidates and repaints.
	 */
	final void rebuild() {
		SwingUtilities.invokeLater(() -> {
			// Clean layout
			removeAll();
			
			// Rebuild tables
			initLayout();
			refreshTable();
			
			// Repaint layout
			invalidate();
			validate();
			repaint();
		});
	}
	
	/**
	 * Starts with the expired message and replaces it with the formatted last execution time only
	 * when the registry holds results for this run's name, or for a forecast's name together with
	 * the registry's basin name.
	 */
	private String computeExecutionStatus() {
		String expiry = getText("CalibSum_ExecutionExpired");
		
		if (project instanceof RunProject) {
			if (ProjectDataRegistry.getRunResults().contains(project.getName())) {
				expiry = DataUtil.formatDateTime(project.getLastExecution(), true);
			}
		} else {
			if (ProjectDataRegistry.getForecastResults().contains(project.getName(), ProjectDataRegistry.getBasinName())) {
				expiry = DataUtil.formatDateTime(project.getLastExecution(), true);
			}
		}
		
		return expiry;
	}
	
	@SuppressWarnings("unchecked")
	final void updateExecutionTime() {
		// The status is computed on the calling thread, and only the label update is posted to the
		// event thread.
		final String executionTime = computeExecutionStatus();
		SwingUtilities.invokeLater(() -> executionLabel.setText(executionTime));
	}
	
	/**
	 * Returns a new list of computation-point elements for the current mode: the initial names,
	 * every element, the basin's computation points, the elements tied to one named point, or the
	 * members of a named zone.
	 */
	private List<BasinElement2> selectedElements() {
		Collection<BasinElement2> result = null;
		
		if (selectionMode.equals(ReachSelectionMode.INITIAL_SELECTION)) {
			result = getBasin().getNamedElements(initialElements).stream().filter(BasinElement2::isComputationPoint).collect(Collectors.toList());
		} else if (selectionMode.equals(ReachSelectionMode.ALL_ELEMENTS)) {
			result = getBasin().getElementsOfType(ElementType.UNSPECIFIED).stream().filter(BasinElement2::isComputationPoint).collect(Collectors.toList());
		} else if (selectionMode.equals(ReachSelectionMode.ALL_COMPUTATION_POINTS)) {
			result = new ArrayList<>();
			for (final ComputationPoint computationPoint : getBasin().getComputationPoints()) {
				if (computationPoint.getElement().isComputationPoint()) { result.add(computationPoint.getElement()); }
			}
		} else if (selectionMode.equals(ReachSelectionMode.COMPUTATION_POINT)) {
			// An empty point name leaves result unset.
			if (computationPointName != null && computationPointName.length() > 0) {
				result = ComputationPointElements.elementsOf(getBasin(), computationPointName).stream().filter(BasinElement2::isComputationPoint).collect(Collectors.toList());
			}
		} else if (selectionMode.equals(ReachSelectionMode.ZONE)) {
			if (zoneName != null && zoneName.length() > 0) {
				final ZoneConfiguration cfg = getBasin().getZoneConfiguration();
				if (cfg != null) {
					final BasinZone zone = cfg.getElementByName(zoneName);
					if (zone != null) {
						result = new ArrayList<>();
						for (final String name : zone.getElements()) {
							BasinElement2 element = getBasin().findElementByName(name);
							if (element.isComputationPoint()) { result.add(element); }
						}
					}
				}
			}
		}
		
		assert result != null;
		final List<BasinElement2> list = new ArrayList<>(result.size());
		
		list.addAll(result);
		
		return list;
	}
	
	/**
	 * Package-visible so ComputeSpecChangeHandler can compare a changed specification's name with
	 * this compute's name.
	 */
	final String getProjectName() { return project.getName(); }
	
	private String getBasinName() { return project.getBasinName(); }
	
	private String getMeteorologyName() { return project.getMeteorologyName(); }
	
	/**
	 * Only a RunProject has a control; any other compute shows an empty string.
	 */
	private String getControlName() { return project instanceof RunProject ? ((RunProject) project).getControlName() : ""; }
	
	private HecTime getStartTime() { return project.getTimeSettings().getStart(); }
	
	private HecTime getEndTime() { return project.getTimeSettings().getEnd(); }
	
}
