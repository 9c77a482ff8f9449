/*
 * Builds the summary panel shown in an optimization trial's results window and updates it from
 * stored results. The constructor registers three presenters and then calls layoutPanels, which
 * stacks three rows. The first row is a header with the project, the trial, the time window and
 * the run status. The second describes the objective location. The third is a detail table
 * comparing simulated with observed values: volume, peak flow and peak time, or peak snow water
 * equivalent when the objective is SWE error. Every value is looked up in the optimization results
 * held by DataStore, keyed by the trial name. The refresh methods read results on the calling
 * thread and post Swing updates through invokeLater, while print draws the panel onto a single
 * page by hand.
 */
package hms.gui.results;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.Hms;
import hms.Messages;
import hms.ParameterValue;
import hms.cache.ConvergenceResult;
import hms.cache.FlowSummary;
import hms.cache.OptimizationRecord;
import hms.cache.SimulationResult;
import hms.cache.SubbasinResults;
import hms.cache.SinkResult;
import hms.cache.SweSummary;
import hms.cache.TimeSeriesBuffer;
import hms.gui.Disposable;
import hms.gui.GraphOwner;
import hms.gui.table.editor.AlignedCellRenderer2;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ReachTableListener;
import hms.gui.table.editor.ResultsTable;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.objective.ObjectiveStatistic;
import hms.model.optimization.ObjectiveType;
import hms.model.optimization.TrialProject;
import hms.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/** 
 * Summary information panel included in an Optimization results window.
 * When an instance of this class is created, 3 panels are layed out
 * inside this instance: the header panel, the location panel, and either
 * the volume panel or the SWE panel. Which of those two is created is
 * based on the {@link hms.model.optimization.ObjectiveType} of the trial
 * being presented. If the ObjectiveType is SWE error, the swe panel is
 * created. For all other types, the volume panel is created.
 *  
 * @see hms.gui.results.SummaryTable#layoutPanels()
 * @see hms.gui.results.SummaryTable#buildVolumePanel()
 * @see hms.gui.results.SummaryTable#buildSwePanel()
 */
public class SummaryTable extends JPanel implements Disposable, ReachTableListener, Printable
{
	/**
	 * Window that hosts this panel; closeWindow asks it to close, and refresh clears it to null.
	 */
	protected GraphOwner owner;
	/**
	 * Trial whose name is the lookup key for every DataStore query here; it is null after refresh,
	 * so no method that reads it may run after that.
	 */
	protected TrialProject run;
	
	protected JPanel headerPanel, locationPanel;
	/**
	 * Set by buildLocationPanel, true only when the objective goal is not MAXIMIZE; the volume and
	 * SWE builders return null when it is false.
	 */
	private   boolean hasResults;
	protected JPanel detailPanel;				// volume or swe
	protected ResultsTable statisticsTable;
	/**
	 * True shows depth (inches or millimetres) in the volume row; false shows volume (acre-feet or
	 * cubic kilometres), swapped by the unit radio buttons.
	 */
	protected boolean inchUnits = true;			// vs. acre feet
	/**
	 * Right edge of each printed column, filled by paintHeader and read by paintRows, so the
	 * header must be painted before the rows.
	 */
	protected int[] columnEdges;
	
	private SettingsPresenter settingsPresenter;
	private EnginePresenter   enginePresenter;
	private ModelListenerC      runPresenter;
	
	/**
	 * Constructor.
	 */
	public SummaryTable(GraphOwner owner, TrialProject run)
	{
		super();
		
		// Set instance variables
		this.owner = owner;
		this.run = run;
		
		// Register presenters to listen for changes in the model, engine, and currently selected run
		settingsPresenter = new SettingsPresenter(this, DataStore.getSettings(), this);
		enginePresenter   = new EnginePresenter(this,   Hms.hmsEngine(),     this);
		runPresenter      = new ModelListenerC(this,      run,                 this);
		
		// Layout runs only after all three presenters exist, and it needs stored optimization
		// results for this trial name, because every builder dereferences them.
		layoutPanels();
	}
	
	/**
	 * Adds header, location and detail panels as rows 0, 1 and 2 of one GridBag column; every row
	 * stretches horizontally, but only the detail row takes extra height.
	 */
	public void layoutPanels() {
		// Create header and location panels
		headerPanel = buildHeaderPanel();
		// Must be built before the detail panel, because this call sets hasResults, which decides
		// whether a statistics table is built at all.
		locationPanel = buildLocationPanel();
		
		// Determine the type of objective called
		ObjectiveType objectiveType = run.getObjectiveType();
		// Create panel based on objective type
		if(!ObjectiveType.SWE_ERROR.equals(objectiveType)) {
			// Volume Panel
			detailPanel = buildVolumePanel();
		} else {
			// SWE Panel
			detailPanel = buildSwePanel();
		}
		
		// Establish main panel layout
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTH;
		add(headerPanel, c);
		
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTH;
		add(locationPanel, c);
		
		// A null detail panel means no table (maximized goal); an empty panel keeps row 2 filled,
		// so the GridBag rows keep their positions.
		if(detailPanel == null) {
			detailPanel = new JPanel();
		}
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 1;
		// Only this row has a nonzero weighty, so all spare vertical space goes to the statistics
		// table and the two upper rows stay at their preferred height.
		c.weighty = 1;
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.BOTH;
		add(detailPanel, c);
	}
		
	/**
	 * Creates the header: a centred line with project and trial names, then a grid holding start
	 * and end time, basin and meteorologic names, and the calculation time or status.
	 */
	private JPanel buildHeaderPanel()
	{
		JLabel projectLabel, projectNameLabel, optLabel, optNameLabel, startLabel, startTimeLabel,
		       endLabel, endTimeLabel, basinLabel, basinModelLabel, metLabel, metModelLabel, 
		       timeLabel, timeText;
		JPanel detailPanel, headerPanel;
		JPanel innerPanel;

		projectLabel = new JLabel(Messages.getText("ObjFunSum_Project"), SwingConstants.TRAILING);
		projectNameLabel = new JLabel(DataStore.getProject().name(), SwingConstants.LEADING);
		optLabel = new JLabel(Messages.getText("ObjFunSum_OptTrial"), SwingConstants.TRAILING);
		optNameLabel = new JLabel(run.getName(), SwingConstants.LEADING);
		
		// Convergence result for this trial supplies the start and end times, the names and the
		// run status below; a missing result would fail at the first getter.
		ConvergenceResult results = DataStore.getOptimizationResults().getResult(run.getName(), false);
		
		// Put first line of header information in another inner panel and add to header panel
		innerPanel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		innerPanel.setLayout(gbl);
		// The vertical struts at both ends give the single name line a minimum height of 16
		// pixels.
		innerPanel.add(Box.createVerticalStrut(16), c);			// white space
		innerPanel.add(projectLabel, c);
		innerPanel.add(projectNameLabel, c);
		innerPanel.add(Box.createHorizontalStrut(24), c);		// white space
		innerPanel.add(optLabel, c);
		innerPanel.add(optNameLabel, c);
		innerPanel.add(Box.createVerticalStrut(16), c);			// white space
	
		// Create inner panel for header panel
		headerPanel = new JPanel();
		// Set border for panel
		headerPanel.setBorder(
			BorderFactory.createEmptyBorder(8, 8, 4, 8));
		headerPanel.setLayout(new GridBagLayout());
		GridBagConstraints headerConstraints = new GridBagConstraints();
		headerConstraints.gridx = 0; headerConstraints.gridy = 0;
		headerPanel.add(innerPanel, headerConstraints);
		
		// Create start time, end time, and type labels  
		// Create detailed info panel
		detailPanel = new JPanel(new GridBagLayout());
		c = new GridBagConstraints();
		c.gridx = 0; c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		startLabel = new JLabel(Messages.getText("ObjFunSum_Start"));
		startLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		detailPanel.add(startLabel, c);
		// Column 1
		c.gridx = 1;
		startTimeLabel = new JLabel(DataUtil.formatDateTime(results.getStartTime(), false));
		startTimeLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		// setName gives the label a key; findLabel matches that key by exact string when labels
		// are updated later.
		startTimeLabel.setName("start_time");
		detailPanel.add(startTimeLabel, c);
		// Column 2
		c.gridx = 2;
		detailPanel.add(Box.createHorizontalStrut(24), c);		// white space

		// Column 3
		c.gridx = 3;
		// Add "Basin:" label and value
		basinLabel = new JLabel(Messages.getText("ObjFunBasin"));
		basinLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		detailPanel.add(basinLabel, c);
		// Column 4
		c.gridx = 4;
		// The basin column shows the result's name and the meteorologic column its description.
		basinModelLabel = new JLabel(results.getName());
		basinModelLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		basinModelLabel.setName("basin_model");
		detailPanel.add(basinModelLabel, c);
		
		// Column 0, second row
		c.gridx = 0; c.gridy = 1;
		endLabel = new JLabel(Messages.getText("ObjFunSum_End"));
		endLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		detailPanel.add(endLabel, c);	
		// Column 1, second row
		c.gridx = 1;
		endTimeLabel = new JLabel(DataUtil.formatDateTime(results.getEndTime(), false));
		endTimeLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		endTimeLabel.setName("end_time");
		detailPanel.add(endTimeLabel, c);
		// Column 2, second row
		c.gridx = 2;
		detailPanel.add(Box.createHorizontalStrut(24), c);		// white space

		// Column 3, second row
		c.gridx = 3;
		metLabel = new JLabel(Messages.getText("ObjFunMet"));
		metLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		detailPanel.add(metLabel, c);
		// Column 4, second row
		c.gridx = 4;
		metModelLabel = new JLabel(results.getDescription());
		metModelLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		metModelLabel.setName("met_model");
		detailPanel.add(metModelLabel, c);
		
		// Add "Calculation Time:" label	
		c.gridx = 0; c.gridy = 2;
		timeLabel = new JLabel(Messages.getText("ObjFunTime"));
		detailPanel.add(timeLabel, c);
		// Add actual calculation time or "Execution Expired" text
		String text = Messages.getText("ObjFunSum_ExecutionExpired");
		String calcTime = "";
		// The status text starts as the expired message and is replaced only when the run is up to
		// date; the flag just carries the isUpToDate answer.
		int expired = 1;		// checks to see if text should be overwritten later on
		// Check model VS run time stamp
		if(run.isUpToDate()) {
			expired = 0;
		}
		if(expired == 0) {
			if(results.isConverged() == false) {
				text = Messages.getText("ObjFunSum_ConvergenceFailed");				
			} else {
				HecTime execTime = results.getExecutionTime();
				// A converged run whose execution time is null or undefined keeps the expired
				// text, so a time is shown only when one was actually recorded.
				if ((execTime != null) && (execTime.isDefined())) {
					calcTime = DataUtil.formatDateTime(execTime, true);
					text = calcTime;
				}
			}
		} 
		
		c.gridx = 1;
		timeText = new JLabel(text);
		timeText.setName("last_execute");
		detailPanel.add(timeText, c);
		
		// Header layout is the name line in row 0, a 12-pixel strut in row 1 and the detail grid
		// in row 2.
		headerConstraints.gridy = 1;
		headerPanel.add(Box.createVerticalStrut(12), headerConstraints);
		headerConstraints.gridy = 2;
		headerPanel.add(detailPanel, headerConstraints);
		return headerPanel;
	}
		
	/**
	 * Creates the titled panel describing the objective: its goal, its statistic and its value,
	 * plus the evaluation window when the objective is flow or SWE error.
	 */
	private JPanel buildLocationPanel()
	{
		JLabel label;
		
		// Find the OptimizationRecord of the selected run
		OptimizationRecord orec = DataStore.getOptimizationResults().getResult(run.getName(), false).getSearch();
		Object[] args = {orec.getObjectiveName()};
		// Create inner panel for location panel
		JPanel locationPanel = new JPanel(new GridBagLayout());
		// Set border for panel
		Border outBorder = BorderFactory.createEmptyBorder(4, 8, 8, 8);
		// The title is a message pattern filled with the objective element's name as argument 0;
		// the empty outer border adds margins around the titled frame.
		Border inBorder = BorderFactory.createTitledBorder(
				MessageFormat.format(Messages.getText("ObjFunLoc_Title"), args));
		locationPanel.setBorder(BorderFactory.createCompoundBorder(outBorder, inBorder));
		// Build subpanel and add to location panel
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		label = new JLabel(Messages.getText("ObjFunGoalLabel"));
		locationPanel.add(label, c);							
		c.gridx = 1;
		// Besides picking the goal text, this branch sets hasResults: a MAXIMIZE goal gets no
		// comparison table, and every other goal gets one.
		if(orec.getGoalType().equals(GoalType.MAXIMIZE)) {
			label = new JLabel(Messages.getText("ObjFunGoalMax"));
			hasResults = false; // no statistics table for a maximized objective
		} else // GoalType.MINIMIZE
		{
			label = new JLabel(Messages.getText("ObjFunGoalMin"));
			hasResults = true;
		}
		label.setName("objective_goal");
		locationPanel.add(label, c);
		c.gridx = 0;
		c.gridy = 1;
		label = new JLabel(Messages.getText("ObjFunStatisticLabel"));
		locationPanel.add(label, c);
		c.gridx = 1;
		ObjectiveType dType = orec.getObjectiveType();
		// Both error objectives show their chosen statistic's display name; the other listed types
		// map to fixed message texts.
		if(dType.equals(ObjectiveType.FLOW_ERROR) || dType.equals(ObjectiveType.SWE_ERROR)) {
			ObjectiveStatistic statType = orec.getObjectiveStatistic();
			label = new JLabel(statType.getDisplayName());
		} else if(dType.equals(ObjectiveType.FLOW_VOLUME)) {
			label = new JLabel(Messages.getText("ObjFunStatisticFlowVolume"));
		} else if(dType.equals(ObjectiveType.PEAK_FLOW)) {
			label = new JLabel(Messages.getText("ObjFunStatisticPeakFlow"));
		} else if(dType.equals(ObjectiveType.PEAK_STAGE)) {
			label = new JLabel(Messages.getText("ObjFunStatisticPeakStage"));
		} else if(dType.equals(ObjectiveType.PRECIPITATION_TOTAL)) {
			label = new JLabel(Messages.getText("ObjFunStatisticTotalPrecipitation"));
		}
		label.setName("objective_type");
		locationPanel.add(label, c);
		
		// Only the error objectives have an evaluation window, so they take rows 2 to 4 (start,
		// end, value); other types put the value in row 2.
		if(dType.equals(ObjectiveType.FLOW_ERROR) || dType.equals(ObjectiveType.SWE_ERROR)) {			
			c.gridx = 0;
			c.gridy = 2;
			label = new JLabel(Messages.getText("ObjFunStartFun"));
			locationPanel.add(label, c);							
			c.gridx = 1;
			HecTime startTime = new HecTime(orec.getStartTime());
			label = new JLabel(DataUtil.formatDateTime(startTime, false));
			label.setName("objective_function_start");
			locationPanel.add(label, c);
			c.gridx = 0;
			c.gridy = 3;
			label = new JLabel(Messages.getText("ObjFunEndFun"));
			locationPanel.add(label, c);							
			c.gridx = 1;
			HecTime endTime = new HecTime(orec.getEndTime());
			label = new JLabel(DataUtil.formatDateTime(endTime, false));
			label.setName("objective_function_end");
			locationPanel.add(label, c);	
			
			// Value
			c.gridx = 0;
			c.gridy = 4;
			label = new JLabel(Messages.getText("ObjFunValue"));
			locationPanel.add(label, c);
			// Column 1
			c.gridx = 1;
			// Fill in with the parameter's value
			ParameterValue parameterValue = new ParameterValue();
			// The stored tolerance is shown as the objective function value, formatted through
			// ParameterValue.
			parameterValue.setValue(orec.getTolerance());
			StringBuilder valueBuilder = new StringBuilder(parameterValue.toString());
			label = new JLabel(valueBuilder.toString());
			label.setName("objective_function_value");
			locationPanel.add(label, c);
		} else {
			c.gridx = 0;
			c.gridy = 2;
			label = new JLabel(Messages.getText("ObjFunValue"));
			locationPanel.add(label, c);							
			c.gridx = 1;
			ParameterValue parameterValue = new ParameterValue();
			parameterValue.setValue(orec.getTolerance());
			// For non-error objectives the record's label follows the value in parentheses, giving
			// text of the form "value (label)".
			StringBuilder valueBuilder = new StringBuilder(parameterValue.toString());
			valueBuilder.append(" (");
			valueBuilder.append(orec.getLabel());
			valueBuilder.append(")");
			label = new JLabel(valueBuilder.toString());
			label.setName("objective_function_value");
			locationPanel.add(label, c);
		}
		
		return locationPanel;					
	}
		
	/**
	 * Creates and returns the panel comparing simulated and observed volume,
	 * peak flow and time of peak at the objective location.
	 * @return JPanel
	 */
	private JPanel buildVolumePanel()
	{
		// Returns null when no table is wanted; layoutPanels then substitutes an empty panel.
		if(!hasResults) {
			return null;
		}

		// Create the panel in which all other panels and components are to be layed out
		JPanel statisticsPanel = new JPanel();
		statisticsPanel.setLayout(new BorderLayout());
		// Set border for panel
		Border boostBorder = BorderFactory.createEmptyBorder(0, 8, 8, 8);
		statisticsPanel.setBorder(boostBorder);
		// Find the OptimizationRecord of the selected run
		OptimizationRecord orec = DataStore.getOptimizationResults().getResult(run.getName(), false).getSearch();
		SimulationResult buffer = 
				DataStore.getOptimizationResults().getResult(run.getName(), orec.getObjectiveName(), false);
		// With no simulation result for the objective element, a bordered panel without radio
		// buttons or table is returned.
		if(buffer ==  null){
			return statisticsPanel; 
		}
		TimeSeriesBuffer result = buffer.getStatistics();
		
		// Friendly string: millimeter OR inches
		String inchStr = Messages.getText("ObjFunIn");
		String acreFeetStr = Messages.getText("ObjFunAcreFeet");
		// Unit system 2 selects the metric texts (millimetres and cubic kilometres); any other
		// value keeps inches and acre-feet.
		if (result.unitSystem == 2){ 	// metric units
			inchStr = Messages.getText("ObjFunMM");
			acreFeetStr = Messages.getText("ObjFunCuKm");
		}

		// Create radio buttons for units
		final JRadioButton acreFeetButton = new JRadioButton(acreFeetStr);
		final JRadioButton inchButton = new JRadioButton(inchStr);
		// Each button calls setInchUnits, which stores the choice and schedules a table rebuild;
		// the table built here is not changed directly.
		inchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setInchUnits(true);
			}			//inchButton actionPerformed
		});			//inchButton addActionListener

		acreFeetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setInchUnits(false);
				}			//acreFeetButton actionPerformed
			});			//acreFeetButton addActionListener

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(inchButton);
		buttonGroup.add(acreFeetButton);
		// The pre-selected button mirrors the current inchUnits value, so a rebuilt panel keeps
		// the user's choice.
		if (inchUnits == true) 	inchButton.setSelected(true);
		else 					acreFeetButton.setSelected(true);
		
		JLabel unitsLabel = new JLabel(Messages.getText("ObjFunVolUnits") + ": ");
		JPanel radioPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		radioPanel.add(unitsLabel, c);
		c.gridx = 1;
		radioPanel.add(inchButton, c);
		c.gridx = 2;
		radioPanel.add(acreFeetButton, c);
		statisticsPanel.add(radioPanel, BorderLayout.NORTH);

		// Column headings
		String[] columnNames = new String[5];
		columnNames[0] = Messages.getText("ObjFunMeasure");
		columnNames[1] = Messages.getText("ObjFunSim");
		columnNames[2] = Messages.getText("ObjFunObs");
		columnNames[3] = Messages.getText("ObjFunDiff");
		columnNames[4] = Messages.getText("ObjFunPercent");

		FlowSummary obsStats = buffer.getFlowSummary();
		ParameterValue volValue = new ParameterValue();
	
		Object[] volArgs = new Object[1];
		if (inchUnits == true)
			volArgs[0] = inchStr;
		else		
			volArgs[0] = acreFeetStr;
		// Three rows (volume, peak flow, time of peak) by five columns (measure, simulated,
		// observed, difference, percent).
		Object[][] data = new Object[3][5];
		data[0][0] = MessageFormat.format(Messages.getText("ObjFunVol"), volArgs);
		HecDouble percentCalc = new HecDouble();
		// In volume mode the observed value is the summary's volume rounded to volume precision;
		// in depth mode it is the summary's depth rounded to depth precision.
		if(!inchUnits) {			
			volValue.setValue(acreFeetVolume(result));
			data[0][1] = volValue.toString();

			HecDouble afVolume = new HecDouble(obsStats.volume);
			afVolume.setPrecision(DataStore.getSettings().getVolumePrecision());
			volValue.setValue(afVolume);
			data[0][2] = volValue.toString();
			// One HecDouble carries both results: set to simulated, minus observed gives the
			// difference; then divide by observed and times 100 gives the percent. For example,
			// 2.5 simulated and 2.0 observed give 0.5 and 25.
			percentCalc.set(acreFeetVolume(result));
			percentCalc.subtract(obsStats.volume);
			volValue.setValue(percentCalc);
			data[0][3] = volValue.toString();
			percentCalc.divide(obsStats.volume);
		} else {
			volValue.setValue(inchVolume(result));
			data[0][1] = volValue.toString();
			HecDouble inVolume = new HecDouble(obsStats.depth);
			inVolume.setPrecision(DataStore.getSettings().getDepthPrecision());
			volValue.setValue(inVolume);
			data[0][2] = volValue.toString();
			percentCalc.set(inchVolume(result));
			percentCalc.subtract(obsStats.depth);
			volValue.setValue(percentCalc);
			data[0][3] = volValue.toString();
			percentCalc.divide(obsStats.depth);
		}
		// Shared by both branches, because each branch leaves percentCalc holding the difference
		// divided by observed.
		percentCalc.multiply(100.00);
		volValue.setValue(percentCalc);
		data[0][4] = volValue.toString();
		
		String cfsStr = Messages.getText("ObjFunCfs");
		// Metric flow units
		if (result.unitSystem == 2)
			cfsStr = Messages.getText("ObjFunCms");
			
		Object[] peakArgs = new Object[1];
		peakArgs[0] = cfsStr;
		
		data[1][0] = MessageFormat.format(Messages.getText("ObjFunPeak"), peakArgs);
		volValue.setValue(peakFlow(result));
		data[1][1] = volValue.toString();
		// Observed peak is the flow summary's maximum at flow precision, compared the same way as
		// the volume row.
		HecDouble hdFlow = new HecDouble(obsStats.maximum);
		hdFlow.setPrecision(DataStore.getSettings().getFlowPrecision());
		volValue.setValue(hdFlow);
		data[1][2] = volValue.toString();
		percentCalc.set(peakFlow(result));
		percentCalc.subtract(obsStats.maximum);
		volValue.setValue(percentCalc);
		data[1][3] = volValue.toString();
		percentCalc.divide(obsStats.maximum);
		percentCalc.multiply(100.00);
		volValue.setValue(percentCalc);
		data[1][4] = volValue.toString();

		// The time row has no numeric comparison, so its difference and percent cells are empty
		// strings rather than null.
		data[2][0] = Messages.getText("ObjFunTimePeak");
		data[2][1] = DataUtil.formatDateTime(peakTime(result), false);
		String formatDateTimeText = DataUtil.formatDateTime(obsStats.maximumTime, false); 
		data[2][2] = formatDateTimeText;
		data[2][3] = "";
		data[2][4] = "";

		boolean[] editableColumn = new boolean[5];
		for(int i = 0; i < 5; i++) {
			editableColumn[i] = false;
		}

		// Every column is marked non-editable, so the table is display only.
		FlaggedTableModel model = new FlaggedTableModel(data, columnNames);
		model.setColumnEditable(false, 0);
		model.setColumnEditable(false, 1);
		model.setColumnEditable(false, 2);
		model.setColumnEditable(false, 3);
		model.setColumnEditable(false, 4);
		statisticsTable = new ResultsTable(model);
		// Registers this panel as the table's export source; getFileName supplies the sanitized
		// trial name.
		statisticsTable.setExportSource(this);

		TableColumnModel tcm = statisticsTable.getColumnModel();
		// The measure column is left-aligned and wider (preferred 125); simulated and observed are
		// centred at 100, and difference and percent at 75. All use multi-line headers and are
		// capped at 200.
		TableColumn column = tcm.getColumn(0);

		AlignedCellRenderer2 renderer = new AlignedCellRenderer2();
		renderer.setHorizontalAlignment(SwingConstants.LEADING);
		column.setCellRenderer(renderer);
		column.setHeaderRenderer(new MultiLineListRenderer());
		column.setMinWidth(70); column.setPreferredWidth(125);
		column.setMaxWidth(200);

		column = tcm.getColumn(1);
		renderer = new AlignedCellRenderer2();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		column.setCellRenderer(renderer);
		column.setHeaderRenderer(new MultiLineListRenderer());
		column.setMinWidth(70); column.setPreferredWidth(100);
		column.setMaxWidth(200);

		column = tcm.getColumn(2);
		renderer = new AlignedCellRenderer2();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		column.setCellRenderer(renderer);
		column.setHeaderRenderer( new MultiLineListRenderer());
		column.setMinWidth(70); column.setPreferredWidth(100);
		column.setMaxWidth(200);

		column = tcm.getColumn(3);
		renderer = new AlignedCellRenderer2();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		column.setCellRenderer(renderer);
		column.setHeaderRenderer(new MultiLineListRenderer());
		column.setMinWidth(50); column.setPreferredWidth(75);
		column.setMaxWidth(200);

		column = tcm.getColumn(4);
		renderer = new AlignedCellRenderer2();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		column.setCellRenderer(renderer);
		column.setHeaderRenderer(new MultiLineListRenderer());
		column.setMinWidth(50); column.setPreferredWidth(75);
		column.setMaxWidth(200);

		// Only the last column absorbs width changes, so the first four keep their set widths.
		statisticsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		statisticsTable.setFont(getFont());
		statisticsTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		statisticsTable.setCellSelectionEnabled(true);
		// Add to Scroll Pane and then to panel
		JScrollPane statsPane = new JScrollPane(statisticsTable);
		statisticsPanel.add(statsPane, BorderLayout.CENTER);
		return statisticsPanel;
	}
	
	private JPanel buildSwePanel()
	{
		// Same contract as the volume panel: null when no table is wanted, and a bare panel when
		// no simulation result exists.
		if(!hasResults) {
			return null;
		}
		
		// Create the panel in which all other panels and components are to be layed out
		JPanel statisticsPanel = new JPanel();
		statisticsPanel.setLayout(new BorderLayout());
		// Set border for panel
		Border boostBorder = BorderFactory.createEmptyBorder(0, 8, 8, 8);
		statisticsPanel.setBorder(boostBorder);
		// Find the OptimizationRecord of the selected run
		OptimizationRecord orec = DataStore.getOptimizationResults().getResult(run.getName(), false).getSearch();
		SimulationResult buffer = 
				DataStore.getOptimizationResults().getResult(run.getName(), orec.getObjectiveName(), false);
		if(buffer ==  null){
			return statisticsPanel; 
		}
		
		// Simulated peak SWE comes from the statistics buffer and the observed peak from the SWE
		// summary of the same result.
		TimeSeriesBuffer result = buffer.getStatistics();
		SweSummary sweStats = buffer.getSweSummary();
		
		// Get depth string
		String depthStr = Messages.getText("ObjFunIn");
		// Metric depth units
		if (result.unitSystem == 2){
			depthStr = Messages.getText("ObjFunMM");
		}

		// Column headings
		String[] columnNames = new String[5];
		columnNames[0] = Messages.getText("ObjFunMeasure");
		columnNames[1] = Messages.getText("ObjFunSim");
		columnNames[2] = Messages.getText("ObjFunObs");
		columnNames[3] = Messages.getText("ObjFunDiff");
		columnNames[4] = Messages.getText("ObjFunPercent");

		ParameterValue volValue = new ParameterValue();
	
		Object[] volArgs = new Object[1];
		volArgs[0] = depthStr;
		// Two rows (peak SWE in depth units, and its time) with the same five columns as the
		// volume table; no unit buttons are offered.
		Object[][] data = new Object[2][5];
		HecDouble percentCalc = new HecDouble();
		
		data[0][0] = MessageFormat.format(Messages.getText("ObjFunPeakSwe"), volArgs);
		volValue.setValue(sweInchPeak(result));
		data[0][1] = volValue.toString();
		HecDouble hd = new HecDouble(sweStats.maximum);
		hd.setPrecision(DataStore.getSettings().getDepthPrecision());
		volValue.setValue(hd);
		data[0][2] = volValue.toString();
		// Same arithmetic as the volume table: the difference is simulated minus observed, and the
		// percent is that difference divided by observed, times 100.
		percentCalc.set(sweInchPeak(result));
		percentCalc.subtract(sweStats.maximum);
		volValue.setValue(percentCalc);
		data[0][3] = volValue.toString();
		percentCalc.divide(sweStats.maximum);
		percentCalc.multiply(100.00);
		volValue.setValue(percentCalc);
		data[0][4] = volValue.toString();
		
		data[1][0] = Messages.getText("ObjFunTimePeak");
		data[1][1] = DataUtil.formatDateTime(sweTimePeak(result), false);
		data[1][2] = DataUtil.formatDateTime(sweStats.maximumTime, false);
		data[1][3] = "";
		data[1][4] = "";

		boolean[] editableColumn = new boolean[5];
		for(int i = 0; i < 5; i++) {
			editableColumn[i] = false;
		}

		FlaggedTableModel model = new FlaggedTableModel(data, columnNames);
		model.setColumnEditable(false, 0);
		model.setColumnEditable(false, 1);
		model.setColumnEditable(false, 2);
		model.setColumnEditable(false, 3);
		model.setColumnEditable(false, 4);
		statisticsTable = new ResultsTable(model);
		statisticsTable.setExportSource(this);

		TableColumnModel tcm = statisticsTable.getColumnModel();
		TableColumn column = tcm.getColumn(0);

		AlignedCellRenderer2 renderer = new AlignedCellRenderer2();
		renderer.setHorizontalAlignment(SwingConstants.LEADING);
		column.setCellRenderer(renderer);
		column.setHeaderRenderer(new MultiLineListRenderer());
		column.setMinWidth(70); column.setPreferredWidth(125);
		column.setMaxWidth(200);

		column = tcm.getColumn(1);
		renderer = new AlignedCellRenderer2();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		column.setCellRenderer(renderer);
		column.setHeaderRenderer(new MultiLineListRenderer());
		column.setMinWidth(70); column.setPreferredWidth(100);
		column.setMaxWidth(200);

		column = tcm.getColumn(2);
		renderer = new AlignedCellRenderer2();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		column.setCellRenderer(renderer);
		column.setHeaderRenderer( new MultiLineListRenderer());
		column.setMinWidth(70); column.setPreferredWidth(100);
		column.setMaxWidth(200);

		column = tcm.getColumn(3);
		renderer = new AlignedCellRenderer2();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		column.setCellRenderer(renderer);
		column.setHeaderRenderer(new MultiLineListRenderer());
		column.setMinWidth(50); column.setPreferredWidth(75);
		column.setMaxWidth(200);

		column = tcm.getColumn(4);
		renderer = new AlignedCellRenderer2();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		column.setCellRenderer(renderer);
		column.setHeaderRenderer(new MultiLineListRenderer());
		column.setMinWidth(50); column.setPreferredWidth(75);
		column.setMaxWidth(200);

		statisticsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		statisticsTable.setFont(getFont());
		statisticsTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		statisticsTable.setCellSelectionEnabled(true);
		// Add to Scroll Pane and then to panel
		JScrollPane statsPane = new JScrollPane(statisticsTable);
		statisticsPanel.add(statsPane, BorderLayout.CENTER);
		return statisticsPanel;
	}
	
	//SINK METHODS
	private HecDouble peakFlow(TimeSeriesBuffer result){
		HecDouble hdTemp = new HecDouble();
		
		// A SinkResult supplies its maximum inflow; for any other buffer the failed cast falls
		// back to a field of the base buffer. Both are rounded to flow precision.
		try{
			hdTemp.set(((SinkResult)result).maxInflow);
		}
		catch(ClassCastException ex){
			hdTemp.set(result.minimum);
		}
		
		hdTemp.setPrecision(DataStore.getSettings().getFlowPrecision());
		return hdTemp;		
	}
	/**
	 * Same cast-or-fallback pattern as peakFlow, returning the time that matches the chosen value.
	 */
	private HecTime peakTime(TimeSeriesBuffer result){
		try{
			return ((SinkResult)result).maxInflowTime;
		}
		catch(ClassCastException ex){
			return result.minimumTime;
		}
	}
	/**
	 * Simulated depth: a sink's inflow depth, or otherwise the buffer's sum, rounded to depth
	 * precision.
	 */
	final HecDouble inchVolume(TimeSeriesBuffer result){
		HecDouble hdTemp = new HecDouble();
		try{
			hdTemp.set(((SinkResult)result).inflowDepth);
		}
		catch(ClassCastException ex){
			hdTemp.set(result.sum);
		}
		
		hdTemp.setPrecision(DataStore.getSettings().getDepthPrecision());
		return hdTemp;		
	}
	/**
	 * Simulated volume: a sink's inflow volume, or otherwise the buffer's fallback field, rounded
	 * to volume precision.
	 */
	final HecDouble acreFeetVolume(TimeSeriesBuffer result){
		HecDouble hdTemp = new HecDouble();
		try{
			hdTemp.set(((SinkResult)result).inflowVolume);
		}
		catch(ClassCastException ex){
			hdTemp.set(result.mean);
		}
		
		hdTemp.setPrecision(DataStore.getSettings().getVolumePrecision());
		return hdTemp;		
	}	//acreFeetVolume method
	
	//SUBBASIN METHODS
	private HecDouble sweInchPeak(TimeSeriesBuffer result){
		HecDouble hdTemp = new HecDouble();
		// Only SubbasinResults carry a SWE peak; for other buffers the failed cast is ignored and
		// a new, unset HecDouble is returned.
		try{
			hdTemp.set(((SubbasinResults)result).sweMaximum);
		}
		catch(ClassCastException ex){
		}
		hdTemp.setPrecision(DataStore.getSettings().getDepthPrecision());
		return hdTemp;		
	}
	/**
	 * Returns the subbasin's SWE peak time, or a new, unset HecTime when the buffer is not a
	 * subbasin result.
	 */
	private HecTime sweTimePeak(TimeSeriesBuffer result){
		HecTime ht = new HecTime();
		try{
			ht = ((SubbasinResults)result).sweMaximumTime;
		}
		catch(ClassCastException ex){
		}
		return ht;
	}
			
	/**
	 * Updates the header labels for the basin model, meteorologic model,
	 * start time and end time.
	 */
	protected void refreshLocation()
	{	
		// Reads the header values here and hands them to an updater posted through invokeLater, so
		// the labels change on the event thread.
		ConvergenceResult results = DataStore.getOptimizationResults().getResult(run.getName(), false);
		final String basinModelName = results.getName();
		final String metModelName = results.getDescription();
		final HecTime startTime = results.getStartTime();
		final HecTime endTime = results.getEndTime();
		
		SwingUtilities.invokeLater(
			new HeaderLabelUpdater(this, this, basinModelName, metModelName, startTime, endTime));
	}
	
	/**
	 * Re-reads the objective record and rewrites the location panel's labels, which findLabel
	 * locates by the names given in buildLocationPanel.
	 */
	protected void updateLabels()
	{
		OptimizationRecord orec = DataStore.getOptimizationResults().getResult(run.getName(), false).getSearch();
		final GoalType goal = orec.getGoalType();
		final ObjectiveType type = orec.getObjectiveType();
		final ObjectiveStatistic stat = orec.getObjectiveStatistic();
		
		final String startTime = orec.getStartTime();
		final String endTime = orec.getEndTime();
		HecDouble tolerance = orec.getTolerance();
		final String label = orec.getLabel();

		// Values are captured into finals first, so the lambda on the event thread uses the record
		// as read at call time.
		SwingUtilities.invokeLater(
			()->{
				// goal
				JLabel goalLabel = findLabel(this, "objective_goal");
				// Same goal and statistic text choices as buildLocationPanel, applied to labels
				// that already exist.
				if(goal.equals(GoalType.MAXIMIZE)) {
					goalLabel.setText(Messages.getText("ObjFunGoalMax"));
				} else // GoalType.MINIMIZE
				{
					goalLabel.setText(Messages.getText("ObjFunGoalMin"));
				}               
				// First row
				JLabel typeLabel = findLabel(this, "objective_type");
				if(type.equals(ObjectiveType.FLOW_ERROR) || type.equals(ObjectiveType.SWE_ERROR)) {
					typeLabel.setText(stat.getDisplayName());
				} else if(type.equals(ObjectiveType.FLOW_VOLUME)) {
					typeLabel.setText(Messages.getText("ObjFunStatisticFlowVolume"));
				} else if(type.equals(ObjectiveType.PEAK_FLOW)) {
					typeLabel.setText(Messages.getText("ObjFunStatisticPeakFlow"));
				} else if(type.equals(ObjectiveType.PEAK_STAGE)) {
					typeLabel.setText(Messages.getText("ObjFunStatisticPeakStage"));
				} else if(type.equals(ObjectiveType.PRECIPITATION_TOTAL)) {
					typeLabel.setText(Messages.getText("ObjFunStatisticTotalPrecipitation"));
				}
				// Value
				if(type.equals(ObjectiveType.FLOW_ERROR) || type.equals(ObjectiveType.SWE_ERROR)) {
					// The start and end labels exist only for error objectives, so they are looked
					// up only in this branch.
					HecTime defAfter = new HecTime(startTime);
					findLabel(this, "objective_function_start").setText(
								DataUtil.formatDateTime(defAfter, false));			
					
					HecTime defBefore = new HecTime(endTime);
					findLabel(this, "objective_function_end").setText(
								DataUtil.formatDateTime(defBefore, false));	
					// Fill in with the parameter's value
					findLabel(this, "objective_function_value").setText(tolerance.toString());
				} else {
					StringBuilder nameBuilder = new StringBuilder();
					nameBuilder.append(tolerance.toString());
					nameBuilder.append(" (");
					nameBuilder.append(label);
					nameBuilder.append(")");
					findLabel(this, "objective_function_value").setText(nameBuilder.toString());
				}
			}
		);
	}

	/**
	 * Posts the converged flag and a copy of the execution time to an updater on the event thread.
	 */
	protected void refreshRunStatus()
	{
		ConvergenceResult results = DataStore.getOptimizationResults().getResult(run.getName(), false);
		final boolean status = results.isConverged();
		final HecTime execTime = new HecTime(results.getExecutionTime());

		SwingUtilities.invokeLater(
			new ExecutionLabelUpdater(this, this, status, execTime));
	}
	
	/**
	 * Passes the trial and objective element names to a table updater posted through invokeLater;
	 * setInchUnits relies on this to show the new units.
	 */
	protected void refreshTable()
	{
		OptimizationRecord orec = DataStore.getOptimizationResults().getResult(run.getName(), false).getSearch();
		final String projectName = run.getName();
		final String outletElementName = orec.getObjectiveName();
		
		SwingUtilities.invokeLater(
				new VolumeTableUpdater(this, projectName, outletElementName));
	}
		
	/**
	 * Hides the panel, detaches each presenter not already detached, and clears run and owner; a
	 * second call finds them null and skips them.
	 */
	@Override
	public void refresh()
	{
		setVisible(false);
		
		if(runPresenter != null) {
			runPresenter.detach();
			runPresenter = null;
		}
		
		if(enginePresenter != null) {
			enginePresenter.detach();
			enginePresenter = null;
		}
		
		if(settingsPresenter != null) {
			settingsPresenter.detach();
			settingsPresenter = null;			
		}
		
		// Release run and owner
		run = null;
		owner = null;
	}
	
	public void closeWindow()
	{
		// Keeps the owner before refresh clears the field; a null owner raises the caught
		// exception, so closing then does nothing.
		GraphOwner ownerTemp = owner;
		refresh();

		try{
			ownerTemp.close();
			ownerTemp = null;
		}
		catch(NullPointerException ex){
		}
		
	}
	
	/**
	 * Stores the unit choice before scheduling the rebuild, so the update reads the new value.
	 */
	public void setInchUnits(boolean inchUnits)
	{
		this.inchUnits = inchUnits;
		refreshTable();
	}
	
	/** Returns file name as a string for the run. */
	@Override
	public String getFileName() {
		// Sanitized trial name; it needs run, so it fails after refresh.
		return FileUtil.sanitizeName(run.getName());
	}
	/** Prints appropriate information for optimization. */
	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException 
	{
		// The summary always fits on one page: page 0 exists, and any later index is reported as
		// missing.
		if (pageIndex > 0) return Printable.NO_SUCH_PAGE;
		
		Graphics2D g2 = (Graphics2D) g;
		Color colorOld = g2.getColor();
		Font fontOld = g2.getFont();
		// Table font is saved so it can be put back after printing.
		Font fontStats = (statisticsTable != null) ? statisticsTable.getFont() : null;
		
		// Make sure the component does not exceed the size of the 
		// printable area in either dimension
		double xScale = 1;
		// Each axis shrinks on its own only when the panel is larger than the printable area. For
		// example, 800 pixels wide on a 468-point page gives xScale 0.585, while a smaller height
		// keeps yScale 1.
		double w = getWidth();
		double iw = pf.getImageableWidth();
		if (w > iw)	xScale = iw / w;
		double yScale = 1;
		double h = getHeight();
		double ih = pf.getImageableHeight();
		if (h > ih) yScale = ih / h;

		// Origin moves to the printable corner before scaling, so all later coordinates are
		// relative to the printable area.
		g2.translate(pf.getImageableX(), pf.getImageableY());
		g2.scale(xScale, yScale);
		g2.setColor(Color.black);
		g2.setFont(new Font("SansSerif", Font.PLAIN, 10));
		
		// Print header and other stuff
		paintComponents(getRootPane().getComponents(), g, pf);
		
		// Restore all that was changed
		g2.setColor(colorOld);
		g2.setFont(fontOld);
		if (statisticsTable != null) statisticsTable.setFont(fontStats);
		
		return Printable.PAGE_EXISTS;
	}
		
	/** Called by print. Iterates components and sub-components. */
	public void paintComponents(Component[] components, Graphics g, PageFormat pf)
	{
		int x, y;		
		
		// Walks the component tree from the root pane, recursing into containers, and draws
		// labels, the selected radio text and the table directly with Graphics.
		if (components == null) return;
		
		for (int i=0; i < components.length; i++) {
			final Component comp = components[i];
			// Root, layered and scroll panes are only containers here; for a scroll pane its
			// viewport's children are walked.
			if (comp instanceof JRootPane) {
				paintComponents( ((JRootPane)comp).getComponents(), g, pf);
			}
			else if (comp instanceof JLayeredPane) {
				paintComponents(((JLayeredPane)comp).getComponents(), g, pf);
			}
			else if (comp instanceof JScrollPane) {
				paintComponents( ((JScrollPane)comp).getViewport().getComponents(), g, pf);
			}
			else if (comp instanceof JPanel) {
				final JPanel panel = (JPanel)comp;
				
				x = (int)(pf.getImageableX()/72 - 1);
				y = panel.getY();
								
				// A bordered panel has its border drawn across the full printable width, and its
				// children are shifted by 8 pixels.
				Border border = panel.getBorder();
				if (border != null) {
					border.paintBorder(panel, g, x,y, (int)pf.getImageableWidth(), panel.getHeight());
					x += 8;
					y += 8;
				}
				// Children use coordinates relative to their panel, so the offset is applied
				// before recursing and undone after.
				g.translate(x,y);
				paintComponents(panel.getComponents(), g, pf);
				g.translate(-x, -y);
			}
			else if (comp instanceof JLabel) {
				final JLabel label = (JLabel)comp;
				String text = label.getText();
				// A label text with its colon second to last stays at its x. For example, in
				// "Goal: " the colon is at index 4 and the length is 6; a text with no colon gets
				// indexOf -1 and is shifted 8 pixels.
				x = label.getX();
				// If the colon is not the second-to-last character, add a little space
				// before the text
				if (text.indexOf(':') != text.length()-2)
					x += 8;
				
				g.drawString(text, x, label.getY());
			}
			else if (comp instanceof JRadioButton) {
				// Draw the text of the selected button at a computed x,y location
				final JRadioButton r = (JRadioButton)comp;
				// Only the selected unit button is printed, as plain text near the top of its
				// bounds.
				if (r.isSelected()) {
					final String text = r.getText();
					x = (int)r.getBounds().getX();
					x += 4;
					y = (int)r.getBounds().getY();
					g.drawString(text, x, y+r.getHeight()/4);
				}
			}
			else if(comp instanceof JTable) {
				// The header is painted first because it computes columnEdges, which paintRows
				// needs.
				paintHeader(g, pf);
				paintRows(g, pf);
			}
		}
	}

	/**
	 * Draws each table row as text with vertical and horizontal divider lines below the header,
	 * using the edges computed by paintHeader.
	 */
	private void paintRows(Graphics g, PageFormat pf) 
	{
		int y = statisticsTable.getParent().getY();
		
		Graphics2D g2 = (Graphics2D) g;
		// Rows print 2 pixels taller than on screen; each cell's text baseline sits 4 pixels above
		// the row's bottom.
		int h = statisticsTable.getRowHeight() + 2;
		int w = (int) pf.getImageableWidth();

		// Row text prints two points smaller than the current font; print restores the original
		// font afterwards.
		Font theFont = g.getFont();
		int fontSize = theFont.getSize();
		// decrease the font size by two points
		g.setFont(new Font(theFont.getName(), theFont.getStyle(), fontSize-2));  
		
		FlaggedTableModel model = (FlaggedTableModel) statisticsTable.getModel();
		int rows = statisticsTable.getRowCount();
		int columns = statisticsTable.getColumnCount();
		int x;
		
		for (int row = 0; row < rows; row++) {
			x = 0;
			
			for(int column = 0; column < columns; column++) {
				g2.drawLine(x, y, x, y+h );				 // vertical column dividers
				g2.drawString(model.getValueAt(row, column).toString(), x+4, y+h-4);				
				// The next cell starts at this column's right edge, so the divider line and text
				// of each column line up with the header.
				x = columnEdges[column];
			}
			
			// Closing line at the full printable width, followed by the line under the row.
			g2.drawLine(w, y, w, y+h);					// vertical column dividers

			y += h;
			g2.drawLine(0,y, w, y);						// horizontal row dividers
		}
	}

	/** Returns the height of the printed header. */
	private int paintHeader(Graphics g, PageFormat pf) {
		
		// Compute the right edge of each column, spreading the spare printable width
		// evenly over the columns.
		double iwpf = pf.getImageableWidth();
  
		int x = 0;												// left edge, starting position
		int space = 4;											// amount of space between columns
		int colCount = statisticsTable.getColumnCount();		
		columnEdges = new int[colCount];						// The edges_of_columns 
		// Spare printable width is shared equally, using integer division. For example, 468 wide,
		// 5 columns, 4 spacing and a 425-wide table give (468-20-425)/5 = 4 extra per column.
		int n = ((int) iwpf - (colCount * (space)) - statisticsTable.getWidth()) / colCount;
		
		x = statisticsTable.getX();
		int edge = x;
		
		for( int i = 0; i < colCount; i++ ) {
			int width = statisticsTable.getColumnModel().getColumn(i).getWidth();
			// Each edge is the running left edge plus the column width and share; the next column
			// then starts one spacing further right.
			columnEdges[i] = edge + width + n;					
			edge += width + n + space ;
		}
		
		// Draw outer left line, and right line, for header
		int y = statisticsTable.getY();
		Graphics2D g2 = (Graphics2D) g;
		int h = statisticsTable.getTableHeader().getHeight();			// header height
		// Header line count is the header height divided by the row height, rounded and at least
		// 1. For example, a 32-pixel header with 16-pixel rows gives 2 lines and addToY 16.
		int ch = Math.max(1, (int) ((double) h/ statisticsTable.getRowHeight() + .5));		// number of lines (of header)

		g2.translate(0, statisticsTable.getParent().getY());
		g2.drawRect(x, y, (int) iwpf, h+4);						// the outer rectangle for header
		x += space;
		// Text starts one line height below the top of the header box, so the first baseline falls
		// inside it.
		int addToY = h / ch;
		y += addToY;
		
		// Print multi-line header information
		BufferedReader br;
		String text, column;
		Vector vecText = new Vector();
		TableColumnModel tcm = statisticsTable.getColumnModel();

		for(int i = 0; i < tcm.getColumnCount(); i++) {
			text = tcm.getColumn(i).getHeaderValue().toString();
			// Header values may contain line breaks; each line is printed one row height below the
			// previous one.
			br = new BufferedReader( new StringReader(text) );
			vecText.clear();

			try {
				while ( (column =br.readLine()) != null)			// append to vector
					vecText.addElement(column);
			}
			catch (IOException e) {
				e.printStackTrace();
			}

			int y1 = y;
			for(int j = 0; j < vecText.size(); j++) {
				g2.drawString((String)vecText.get(j), x, y1);
				y1 += statisticsTable.getRowHeight();
			}
			// The next column's text starts one spacing after the computed right edge.
			x = columnEdges[i] + space;
		}
		
		// Draw vertical column dividers for header
		for (int i =0; i < colCount -1; i++)
			g2.drawLine(columnEdges[i], y-addToY, columnEdges[i], y -addToY + h+4);

		// Translate back by the table's y location
		g2.translate(0, - statisticsTable.getY());

		// Return header height
		return h+4;
	}

	/**
	 * Posts a full panel refresh task to the event thread.
	 */
	protected void resetPanel() {
		
		Runnable updateRunnable = new RefreshTaskA(this); 
		SwingUtilities.invokeLater(updateRunnable);
	} 

	protected void refreshErrorView() {
		
		// An up-to-date run gets a statistics refresh; otherwise an updater for the expired label
		// is posted instead.
		Runnable statsRunnable;
		// Check model VS run time stamp
		if (run.isUpToDate())
			statsRunnable = new RefreshTaskB(this);
		else {
			statsRunnable = new ExpiredLabelUpdaterA(this, this);
			}
		SwingUtilities.invokeLater(statsRunnable);
	}
	
	/**
	 * Posts a label updater to the event thread; it only schedules and returns.
	 */
	protected void refreshObjectiveLabels() {
		
		Runnable ptRunnable = new ExpiredLabelUpdaterB(this, this); 
		SwingUtilities.invokeLater(ptRunnable);
	}	
	
	/**
	 * Schedules its updater on the event thread, like the other refresh methods.
	 */
	protected void refreshStatistics() {
		
		Runnable statsRunnable = new ExpiredLabelUpdaterC(this, this); 
		SwingUtilities.invokeLater(statsRunnable);
	}
	
	/**
	 * Depth-first search through nested JPanels for a component whose name equals labelName
	 * exactly; returns the first match or null. It does not descend into non-panel containers such
	 * as scroll panes.
	 */
	protected JLabel findLabel(JPanel panel, String labelName) {
		
    	JComponent component;
    	JLabel label = null;
    	int len = panel.getComponentCount();
			for(int i = 0; i < len; i++) { 
		  	// Each child is cast to JComponent before testing, and a match is cast to JLabel, so
		  	// named components must be labels.
		  	component = (JComponent)panel.getComponent(i);
		  	if(component instanceof JPanel) {
					label = findLabel((JPanel)component, labelName);
					if(label != null)
						return label;
				} else if(component.getName() != null && 
		  			component.getName().compareTo(labelName) == 0) {
    		 		return (JLabel)component;
  				}
			}
			// Null here means no match in this panel or in any nested panel.
			return label;   	
  } //end findLabel   		     
					
}	//class SummaryTable
