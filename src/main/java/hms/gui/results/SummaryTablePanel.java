package hms.gui.results;

import hms.Hms;
import hms.Messages;
import hms.gui.Disposable;
import hms.gui.GraphOwner;
import hms.gui.TableUtils;
import hms.gui.table.editor.AlignedCellRenderer2;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.model.DisplayListener;
import hms.model.ProjectObserver;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.frequency.AnalysisPoint;
import hms.model.frequency.AnalysisPointListener;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.project.ComputeListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * A graphical panel used to display the computed flood frequency analysis
 * results.
 */
public class SummaryTablePanel extends JPanel implements Disposable {
	static final Logger LOGGER = Logger.getLogger(SummaryTablePanel.class.getName());

	/** The container of this component */
	private GraphOwner owner = null;

	/** A reference to the model containing the analysis. */
	FrequencyAnalysis analysis = null;

	/** The collection of elements associated with this analysis under test. */
	private final List<AnalysisPoint> series;

	/** The time stamp object component */
	private JLabel timeLabel;

	/** A table used to display the results of the flood frequency analysis. */
	FrequencySumTable table;

	/** A listener used to monitor the compute state of the analysis. */
	private ComputeListener projectListener;

	/** A listener attached to the project data model. */
	private DisplayListener analysisListener;

	/** A listener attached to the compute engine. */
	private ProjectObserver engineListener;

	/** A list of listeners used to maintain the analysis. */
	private final List<AnalysisPointListener> seriesListeners = new ArrayList<>();

	/**
	 * Construct a new panel instance to use the given table model.
	 * 
	 * @param model
	 *            the data model for display
	 */
	public SummaryTablePanel(GraphOwner owner, FrequencyAnalysis model) {
		this.owner = owner;
		analysis = model;
		// series must be set before the listeners and the layout, since the time text loops over
		// it.
		series = model.getElements();

		// listeners
		createProjectListener();
		// This listener and the next attach to the project model and the engine; refresh() must
		// detach them.
		createAnalysisListener();
		createEngineListener();
		createSeriesListeners();

		// panel
		buildLayout();
	}

	/**
	 * Builds the layout of the entire panel seen here.
	 */
	private void buildLayout() {
		// rebuildLayout() calls this again. Each call creates a new time label and table, and
		// refreshTime() targets the newest label.
		setLayout(new BorderLayout());

		// create a panel to hold the top few components
		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));

		// add the project, time and a vertical strut
		top.add(createProjectPanel());
		top.add(createTimePanel());
		top.add(Box.createVerticalStrut(20));

		// add the parts and fill the panel
		add(top, BorderLayout.NORTH);
		add(createTablePanel(), BorderLayout.CENTER);
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
	}

	/**
	 * Creates the listeners to the analysis' series. Listeners must be detached
	 * before disposing of this instance. Listeners are used to monitor the
	 * components of the flood frequency analysis.
	 */
	private void createSeriesListeners() {
		for (AnalysisPoint current : series) {
			ResultsModelListener current_listener = new ResultsModelListener(this, current, current);
			seriesListeners.add(current_listener);
		}
	}

	/**
	 * Creates a new compute listener to bind the link between the table and the
	 * compute status of the analysis.
	 */
	private void createProjectListener() {
		projectListener = new ProjectEventListener(this, analysis);
	}

	/**
	 * Creates a new listener on the project data model.
	 */
	private void createAnalysisListener() {
		analysisListener = new ResultsTableEventAdapter(this, ProjectDataRegistry.getSettings());
	}

	/**
	 * Creates a new listener on the compute engine.
	 */
	private void createEngineListener() {
		engineListener = new ProjectManagerListener(this, Hms.hmsEngine());
	}

	/**
	 * Creates a panel with the current project name and the current analysis
	 * name.
	 * 
	 * @return the panel
	 */
	private JPanel createProjectPanel() {
		// The project name is read only when the layout is built.
		JLabel projectLabel = new JLabel(Messages.getText("FrequencySum_Project") + " " + ProjectDataRegistry.getProject().name());
		JLabel analysisLabel = new JLabel(Messages.getText("FrequencySum_Analysis") + " " + analysis.getName());

		JPanel projectPanel = new JPanel();
		projectPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		projectPanel.add(projectLabel);
		projectPanel.add(Box.createHorizontalStrut(16));
		projectPanel.add(analysisLabel);

		return (projectPanel);
	}

	/**
	 * Creates a time panel that displays the compute time of the current
	 * analysis.
	 * 
	 * @return the time panel
	 */
	private JPanel createTimePanel() {
		timeLabel = new JLabel(Messages.getText("FrequencySum_ComputeTime") + " " + computeTimeText());

		JPanel timePanel = new JPanel();
		timePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		timePanel.add(timeLabel);

		return (timePanel);
	}

	/**
	 * Get the string of the time when the frequency analysis was last
	 * executed...
	 */
	private String computeTimeText() {
		String c_time = Messages.getText("FrequencySum_ExecutionExpired");
		for (AnalysisPoint current : series) {
			// Every element must have current exports to show the time. One stale element, or an
			// empty series list, gives the expired message.
			if (ProjectDataRegistry.getFrequencyResults().isExportCurrent(analysis.getName(), current.getAEP(), current.getElementName(), current.getElementName())) {
				c_time = DataUtil.formatDateTime(analysis.getLastExecutionTime(), true);
			} else {
				return Messages.getText("FrequencySum_ExecutionExpired");
			}
		}

		return (c_time);
	}

	/**
	 * Add the summary table to a panel and return it for insertion into the
	 * frame.
	 * 
	 * @return the single panel used to hold the table
	 */
	private JPanel createTablePanel() {
		JPanel table_panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		// A new table is created on each layout build.
		table = new FrequencySumTable(analysis);

		// create the scrollpane to hold the table
		JScrollPane scroll_pane = new JScrollPane(table);
		scroll_pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroll_pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		// for ease of use just add the table to a panel and leave margins...
		table_panel.setLayout(new BorderLayout());
		table_panel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		table_panel.add(scroll_pane, BorderLayout.CENTER);

		TableColumn column;

		// Assumes the table has at least four columns; getColumn throws for a missing index.
		column = table.getColumnModel().getColumn(0);
		column.setHeaderRenderer(new MultiLineListRenderer());
		column.setCellRenderer(new AlignedCellRenderer2());

		column = table.getColumnModel().getColumn(1);
		column.setHeaderRenderer(new MultiLineListRenderer());
		// One centred renderer is shared by columns 1 to 3. Column 0 keeps its renderer's default
		// alignment.
		AlignedCellRenderer2 default_renderer = new AlignedCellRenderer2();
		default_renderer.setHorizontalAlignment(SwingConstants.CENTER);
		column.setCellRenderer(default_renderer);

		column = table.getColumnModel().getColumn(2);
		column.setHeaderRenderer(new MultiLineListRenderer());
		column.setCellRenderer(default_renderer);

		column = table.getColumnModel().getColumn(3);
		column.setHeaderRenderer(new MultiLineListRenderer());
		column.setCellRenderer(default_renderer);

		// resize mode
		table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		// The table takes the panel's font instead of its own default.
		table.setFont(this.getFont());
		table.setCellSelectionEnabled(true);
		table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		TableUtils.fitColumnWidths(table);

		return (table_panel);
	}

	/**
	 * Stop updates to this component, and detach to the listeners to allow for
	 * proper disposal of this component.
	 */
	@Override
	public void refresh() {
		// This disposes the panel: it hides it, detaches every listener and drops the models, so
		// it cannot be rebuilt afterwards.
		setVisible(false);

		Optional.ofNullable(projectListener).ifPresent(ComputeListener::detach);
		Optional.ofNullable(engineListener).ifPresent(ProjectObserver::detach);
		Optional.ofNullable(analysisListener).ifPresent(DisplayListener::detach);
		for (AnalysisPointListener current : seriesListeners) {
			Optional.ofNullable(current).ifPresent(AnalysisPointListener::detach);
		}
		// null references
		analysis = null;
		owner = null;
	}

	/**
	 * Closes this window because some element in the analysis has changed
	 * in such a way that invites data discrepancies.
	 */
	final void closeView() {
		// The owner is captured first because refresh() sets the field to null.
		GraphOwner frame = owner;
		refresh();

		// The owner is null if the panel was already released, e.g. on a second call. That case is
		// logged.
		try {
			frame.close();
		} catch (NullPointerException ex) {
			LOGGER.log(Level.SEVERE, ex, ex::getMessage);
		}
	}

	/**
	 * This forces a rebuild of the whole layout, including a new table.
	 */
	final void rebuildLayout() {
		// run on the event thread
		SwingUtilities.invokeLater(() -> {
			// buildLayout() reads the analysis, so this must not run after refresh().
			removeAll();
			buildLayout();
			invalidate();
			validate();
			repaint();
		});
	}

	/**
	 * This forces a refresh of the compute time shown in the panel.
	 */
	final void refreshTime() {
		// The text is computed on the calling thread; only the label update is posted to the event
		// thread.
		String c_time = computeTimeText();
		// run on the event thread
		SwingUtilities.invokeLater(() -> timeLabel.setText(c_time));
	}
}
