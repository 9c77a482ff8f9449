/*
 * Builds one tab of the optimization results dialog from a trial project's stored results, chosen
 * by graphType: computed and observed time series, computed-versus-observed scatter split at the
 * objective function start, or residuals. The inherited panel lifecycle calls createContent, which
 * fetches the convergence result from ProjectDataRegistry, asks createCurves for the data sets,
 * then picks line styles, start and end markers and axis ranges to suit the tab. Flow or snow
 * water equivalent series are used according to whether the trial's objective type is SWE_ERROR.
 * getGraphTitle supplies the legend border text from the trial's state, and findTimeIndex locates
 * the scatter split point.
 */
package hms.gui.results;

import hec.geometry.Axis;
import hec.gfx2d.G2dData;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dMarkerProperties;
import hec.gfx2d.PairedDataSet;
import hec.gfx2d.Viewport;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.io.PairedDataContainer;
import hec.io.TimeSeriesContainer;

import hms.Messages;
import hms.cache.ConvergenceResult;
import hms.cache.FlowSummary;
import hms.cache.OptimizationRecord;
import hms.cache.SimulationResult;
import hms.cache.SweSummary;
import hms.gui.GraphOwner;
import hms.gui.color.SeriesColor;
import hms.model.data.DataDisplayInfoSeries;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.optimization.ObjectiveType;
import hms.model.optimization.TrialProject;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;

/**
 * Contains the correct graph and graph functions for each tab of the Optimization's Results Dialog.
 *
 */
public class OptResultGraphView extends BaseObjFunGraphPanel {
	
	/* ==========================================================
	 * Properties
	 */
	
	/**
	 * Flag to determine which graph this object should draw:
	 * 0 time series, 1 computed vs observed, 2 residuals.
	 */
	protected int graphType;
	
	/* ==========================================================
	 * Constructors
	 */
	
	/**
	 * Construct and initialize a new <code>OptResultGraphView</code> object. 
	 * @param parent The owner of this graph.
	 * @param model The trial project whose results are shown.
	 * @param type The graph to draw: 0 time series, 1 computed vs observed, 2 residuals.
	 */
	public OptResultGraphView(GraphOwner parent, TrialProject model, int type) {
		super(parent, model);
		// Only 0, 1 and 2 produce curves; any other value makes createCurves return an empty list,
		// so createContent applies no styles and only repaints.
		graphType = type;
		
		// layout into tab
		layoutDefault();
	}
	
	/* ==========================================================
	 * Abstract Method Implementation
	 */

    /**
     * Gets the string to use as a graph title. This will be used to make
     * the bordered label around the legend, and
     * typically contains a time.
     */
    @Override
    protected String getGraphTitle() {
        // The title starts with the legend label and gets at most one parenthesised execution-time
        // suffix chosen by state. For example a computing trial yields the label followed by " (",
        // the execution-time text, ": ", the underway text and ")".
        StringBuilder buffer = new StringBuilder(Messages.getText("OptResultGraph_LegendLabel"));

		// Computing is tested first, so a running trial shows the underway note whatever its
		// stored results say.
		if (model.isComputing()) {
			buffer.append(" (");
			buffer.append(Messages.getText("OptResultGraph_ExecutionTime"));
			buffer.append(": ");
			buffer.append(Messages.getText("OptResultGraph_ExecutionUnderway"));
			buffer.append(")");
		}
		else if (model.isUpToDate()) {
			// The stored convergence result for this trial is looked up by name and dereferenced
			// directly, so an up-to-date trial is expected to have one.
			ConvergenceResult result = ProjectDataRegistry.getOptimizationResults().getResult(model.getName(), false);
			if (result.isConverged()) {
				HecTime runtime = result.getExecutionTime();
				// A converged run without a defined execution time adds no suffix, leaving the
				// bare legend label.
				if (runtime != null && runtime.isDefined()) {
					buffer.append(" (");
					buffer.append(Messages.getText("OptResultGraph_ExecutionTime"));
					buffer.append(": ");
					buffer.append(DataUtil.formatDateTime(runtime, true));
					buffer.append(")");
				}
			}
			else {
				// Failed convergance
				buffer.append(" (");
				buffer.append(Messages.getText("OptResultGraph_ExecutionTime"));
				buffer.append(": ");
				buffer.append(Messages.getText("OptResultGraph_ConvergenceFailed"));
				buffer.append(")");
			}
		}
		else {
			// result not current
			buffer.append(" (");
			// A trial that is neither computing nor up to date is shown as expired without reading
			// any stored result.
			buffer.append(Messages.getText("OptResultGraph_ExecutionTime"));
			buffer.append(": ");
			buffer.append(Messages.getText("OptResultGraph_ExecutionExpired"));
			buffer.append(")");
		}
		
        return buffer.toString();
    }
    
    /**
     * Get the data witth which to draw the graph.
     */
    @Override
    protected List<G2dData> createCurves(ConvergenceResult result) {
    	// Order matters: createContent styles the first data set with the first line property,
    	// the second with the second. Time series and compare tabs add two sets each (computed
    	// then observed, or Before then After); residuals add one.
    	List<G2dData> data = new ArrayList<G2dData>();

        // The search record supplies the objective name placed in each series' display info and,
        // in createContent, the marker times.
        OptimizationRecord record = result.getSearch();
        SimulationResult results = ProjectDataRegistry.getOptimizationResults().getSimulationResult(
        		model.getName(), model.getTargetElementName(), true);
        
        // SWE_ERROR switches every tab from flow series to snow water equivalent series; any other
        // objective type uses flow.
        ObjectiveType type = model.getObjectiveType();
        
        // Gather the data we need
        if (graphType == 0) {
            // Time series
    		if (!ObjectiveType.SWE_ERROR.equals(type)) {
    			// Get the computed flow
                HmsTimeSeries series = results.getTimeSeries(SeriesType.create(SeriesKind.OUTFLOW));
                TimeSeriesContainer tsc = new TimeSeriesContainer();
                series.read(tsc, false);

                // Each series gets display info built from the trial's type and name, two empty
                // strings, the objective name and the series type that was read.
                SeriesType type2 = SeriesType.create(SeriesKind.OUTFLOW);
                DataDisplayInfo info2 = new DataDisplayInfo(
                    model.getType(), model.getName(), "", "", record.getObjectiveName(), type2);
                data.add(new DataDisplayInfoSeries(tsc, info2)); 

                // Get the observed flow
                series = results.getTimeSeries(SeriesType.create(SeriesKind.OBSERVED_FLOW));
                tsc = new TimeSeriesContainer();
                series.read(tsc, false);

                type2 = SeriesType.create(SeriesKind.OBSERVED_FLOW);
                info2 = new DataDisplayInfo(
                    model.getType(), model.getName(), "", "", record.getObjectiveName(), type2);
                data.add(new DataDisplayInfoSeries(tsc, info2));
    		}
    		else {
    			// Get the computed SWE
                HmsTimeSeries series = results.getTimeSeries(SeriesType.create(SeriesKind.SWE));
                TimeSeriesContainer tsc = new TimeSeriesContainer();
                series.read(tsc, false);

                SeriesType type2 = SeriesType.create(SeriesKind.SWE);
                DataDisplayInfo info2 = new DataDisplayInfo(
                    model.getType(), model.getName(), "", "", record.getObjectiveName(), type2);
                data.add(new DataDisplayInfoSeries(tsc, info2)); 

                // Get the observed SWE
                series = results.getTimeSeries(SeriesType.create(SeriesKind.OBSERVED_SWE));
                tsc = new TimeSeriesContainer(); 
                series.read(tsc, false);

                type2 = SeriesType.create(SeriesKind.OBSERVED_SWE);
                info2 = new DataDisplayInfo(
                    model.getType(), model.getName(), "", "", record.getObjectiveName(), type2);
                data.add(new DataDisplayInfoSeries(tsc, info2));
    		}
        }
        else if (graphType == 1) {
            // Computed vs observed
    		if (!ObjectiveType.SWE_ERROR.equals(type)) {
    	           // Get the computed flow
                HmsTimeSeries series = results.getTimeSeries(SeriesType.create(SeriesKind.OUTFLOW));
                TimeSeriesContainer tsc = new TimeSeriesContainer();
                series.read(tsc, false);
                
                // Get the observed flow
                series = results.getTimeSeries(SeriesType.create(SeriesKind.OBSERVED_FLOW));
                TimeSeriesContainer tsc2 = new TimeSeriesContainer();
                series.read(tsc2, false);
                
                // Get the objective function start time
                FlowSummary summary = results.getFlowSummary();
                // The split is the observed time step closest to the flow summary's start time;
                // indices before it form the Before set and the rest the After set. For example
                // with 10 ordinates and a split of 4, indices 0 to 3 go Before and 4 to 9 go
                // After.
                int split = findTimeIndex(tsc2.times, summary.startTime);
                
                // The computed count bounds both loops and observed values are read at the same
                // indices, so the observed series must hold at least as many values, aligned to
                // the same time steps, as the computed one.
                int numOrdinates = tsc.numberValues;
                
                // Split into paired data objects
                HecDoubleArray arrayComputed = new HecDoubleArray(split);
                HecDoubleArray arrayObserved = new HecDoubleArray(split);
                
                // Each index pairs the computed and observed values of one time step, copied into
                // HecDoubleArray buffers whose precision() then sets each axis precision.
                for (int time = 0; time < split; time++ ) {
                	arrayComputed.element(time).set(tsc.values[time]);
                	arrayObserved.element(time).set(tsc2.values[time]);
                }
                
                PairedDataContainer containerBefore = new PairedDataContainer();
                containerBefore.labelsUsed = true;
                containerBefore.labels = new String[]{ "" };
                containerBefore.numberCurves = 1;
                // Observed values go on the x axis and computed values on the y axis; each axis
                // units text joins a message label with that series' own units.
                containerBefore.xtype = "Observed Flow";
                containerBefore.xprecision = arrayObserved.precision();
                containerBefore.xunits =
					Messages.getText("OptResultGraph_FlowCompX")
					+ " (" + tsc2.units + ")";
                
                containerBefore.ytype = "Computed Flow";
                containerBefore.yprecision = arrayComputed.precision();
                containerBefore.yunits =
					Messages.getText("OptResultGraph_FlowCompY")
					+ " (" + tsc.units + ")";
                
                containerBefore.numberOrdinates = split;
                containerBefore.xOrdinates = arrayObserved.getDoubleArray();
                
                // Paired data holds y ordinates as one row per curve; with numberCurves set to 1
                // there is a single row of split values.
                double[][] yOrds = new double[1][split];
                for (int time = 0; time < split; time++ ) {
                	double x = arrayComputed.element(time).value();
                	yOrds[0][time] = x;
                }
                
                containerBefore.yOrdinates = yOrds;
                if (containerBefore != null) {
                    PairedDataSet pairedData1 = new PairedDataSet(containerBefore);
                    // Flow pairs carry the Before and After text as the data set name and leave
                    // the curve label blank.
                    pairedData1.setName(Messages.getText("OptResultGraph_Before"));
                    data.add(pairedData1);
                }
                   
                // The After buffers start at index 0, so each source index maps to index minus
                // split; with 10 ordinates and a split of 4, source 4 lands at 0 and source 9 at
                // 5.
                arrayComputed = new HecDoubleArray(numOrdinates - split);
                arrayObserved = new HecDoubleArray(numOrdinates - split);
                
                for (int time = split; time < numOrdinates; time++ ) {
                	arrayComputed.element(time - split).set(tsc.values[time]);
                	arrayObserved.element(time - split).set(tsc2.values[time]);
                }
                
                PairedDataContainer containerAfter = new PairedDataContainer();
                containerAfter.labelsUsed = true;
                containerAfter.labels = new String[]{ "" };
                containerAfter.numberCurves = 1;
                containerAfter.xtype = "Observed Flow";
                containerAfter.xprecision = arrayObserved.precision();
                containerAfter.xunits =
					Messages.getText("OptResultGraph_FlowCompX")
					+ " (" + tsc2.units + ")";
                
                containerAfter.ytype = "Computed Flow";
                containerAfter.yprecision = arrayComputed.precision();
                containerAfter.yunits =
					Messages.getText("OptResultGraph_FlowCompY")
					+ " (" + tsc.units + ")";
                
                containerAfter.numberOrdinates = numOrdinates - split;
                containerAfter.xOrdinates = arrayObserved.getDoubleArray();
                
                double[][] y2Ords = new double[1][numOrdinates - split];
                for (int time = split; time < numOrdinates; time++ ) {
                	double x = arrayComputed.element(time - split).value();
                	y2Ords[0][time - split] = x;
                }
                
                containerAfter.yOrdinates = y2Ords;
                if (containerAfter != null) {
                    PairedDataSet pairedData2 = new PairedDataSet(containerAfter);
                    pairedData2.setName(Messages.getText("OptResultGraph_After"));
                    data.add(pairedData2);
                }
    		}
    		else {
     	       // Get the computed SWE
                HmsTimeSeries series = results.getTimeSeries(SeriesType.create(SeriesKind.SWE));
                TimeSeriesContainer tsc = new TimeSeriesContainer();
                series.read(tsc, false);
                
                // Get the observed SWE
                series = results.getTimeSeries(SeriesType.create(SeriesKind.OBSERVED_SWE));
                TimeSeriesContainer tsc2 = new TimeSeriesContainer(); 
                series.read(tsc2, false);
                
                // Get the objective function start time
                SweSummary summary = results.getSweSummary();
                // The snow summary's start time sets the split the same way the flow summary does
                // for flow.
                int split = findTimeIndex(tsc2.times, summary.startTime);
                
                int numOrdinates = tsc.numberValues;
                
                // Split into paired data objects
                HecDoubleArray arrayComputed = new HecDoubleArray(split);
                HecDoubleArray arrayObserved = new HecDoubleArray(split);
                
                for (int time = 0; time < split; time++ ) {
                	arrayComputed.element(time).set(tsc.values[time]);
                	arrayObserved.element(time).set(tsc2.values[time]);
                }
                
                PairedDataContainer containerBefore = new PairedDataContainer();
                containerBefore.labelsUsed = true;
                // SWE pairs carry the Before and After text as the curve label and leave the data
                // set unnamed, unlike the flow pairs.
                containerBefore.labels = new String[]{ Messages.getText("OptResultGraph_Before") };
                containerBefore.numberCurves = 1;
                containerBefore.xtype = "Observed SWE";
                containerBefore.xprecision = arrayObserved.precision();
                containerBefore.xunits =
					Messages.getText("OptResultGraph_SweCompX")
					+ " (" + tsc2.units + ")";
                
                containerBefore.ytype = "Computed SWE";
                containerBefore.yprecision = arrayComputed.precision();
                containerBefore.yunits =
					Messages.getText("OptResultGraph_SweCompY")
					+ " (" + tsc.units + ")";
                
                containerBefore.numberOrdinates = split;
                containerBefore.xOrdinates = arrayObserved.getDoubleArray();
                
                double[][] yOrds = new double[1][split];
                for (int time = 0; time < split; time++ ) {
                	double x = arrayComputed.element(time).value();
                	yOrds[0][time] = x;
                }
                
                containerBefore.yOrdinates = yOrds;
                if (containerBefore != null) {
                    PairedDataSet pairedData1 = new PairedDataSet(containerBefore);
                    data.add(pairedData1);
                }
                   
                arrayComputed = new HecDoubleArray(numOrdinates - split);
                arrayObserved = new HecDoubleArray(numOrdinates - split);
                
                for (int time = split; time < numOrdinates; time++ ) {
                	arrayComputed.element(time - split).set(tsc.values[time]);
                	arrayObserved.element(time - split).set(tsc2.values[time]);
                }
                
                PairedDataContainer containerAfter = new PairedDataContainer();
                containerAfter.labelsUsed = true;
                containerAfter.labels = new String[]{ Messages.getText("OptResultGraph_After") };
                containerAfter.numberCurves = 1;
                containerAfter.xtype = "Observed SWE";
                containerAfter.xprecision = arrayObserved.precision();
                containerAfter.xunits =
					Messages.getText("OptResultGraph_SweCompX")
					+ " (" + tsc2.units + ")";
                
                containerAfter.ytype = "Computed SWE";
                containerAfter.yprecision = arrayComputed.precision();
                containerAfter.yunits =
					Messages.getText("OptResultGraph_SweCompY")
					+ " (" + tsc.units + ")";
                
                containerAfter.numberOrdinates = numOrdinates - split;
                containerAfter.xOrdinates = arrayObserved.getDoubleArray();
                
                double[][] y2Ords = new double[1][numOrdinates - split];
                for (int time = split; time < numOrdinates; time++ ) {
                	double x = arrayComputed.element(time - split).value();
                	y2Ords[0][time - split] = x;
                }
                
                containerAfter.yOrdinates = y2Ords;
                if (containerAfter != null) {
                    PairedDataSet pairedData2 = new PairedDataSet(containerAfter);
                    data.add(pairedData2);
                }
    		}
        }
        else if (graphType == 2) {
            // Residuals
    		if (!ObjectiveType.SWE_ERROR.equals(type)) {
    			// Get the residual flow
                HmsTimeSeries series = results.getTimeSeries(SeriesType.create(SeriesKind.RESIDUAL_FLOW));
                // The residual tab has one series, so createContent applies a single line
                // property.
                TimeSeriesContainer tsc = new TimeSeriesContainer(); 
                series.read(tsc, false);

                // The single residual series is styled by the one-property branch in createContent
                // and gets the start and end markers.
                SeriesType type2 = SeriesType.create(SeriesKind.RESIDUAL_FLOW);
                DataDisplayInfo info2 = new DataDisplayInfo(
                    model.getType(), model.getName(), "", "", record.getObjectiveName(), type2);
                DataDisplayInfoSeries resSeries = new DataDisplayInfoSeries(tsc, info2);
                if (resSeries != null) {
                    data.add(resSeries);
                }
    		}
    		else {
    			// Get the residual SWE
                HmsTimeSeries series = results.getTimeSeries(SeriesType.create(SeriesKind.RESIDUAL_SWE));
                TimeSeriesContainer tsc = new TimeSeriesContainer();
                series.read(tsc, false);

                SeriesType type2 = SeriesType.create(SeriesKind.RESIDUAL_SWE);
                DataDisplayInfo info2 = new DataDisplayInfo(
                    model.getType(), model.getName(), "", "", record.getObjectiveName(), type2);
                DataDisplayInfoSeries resSeries = new DataDisplayInfoSeries(tsc, info2);
                if (resSeries != null) {
                    data.add(resSeries);
                }
    		}
        }
    	
    	// The list holds two sets for the time series and compare tabs, one for residuals, and
    	// none for any other graphType.
    	return data;
    }

    /**
     * Build the content for the curve layer. 
     */
    @Override
	protected void createContent() {
    	// Curves are built before the hasResults check below, so the stored result, its search
    	// record and the simulation result are read even when nothing is then drawn.
    	ConvergenceResult result = 
    			ProjectDataRegistry.getOptimizationResults().getResult(model.getName(), false);
    	
    	List<G2dData> data = createCurves(result);
    	
        // The flags pick the rendering: markers for the time series and residual tabs, scatter
        // style for the compare tab, and observed style for the time series tab.
        boolean markers = false;
        boolean scatterStyle = false;
        boolean observedStyle = false;
        
        // The search record supplies the objective function window for the markers
        OptimizationRecord record = result.getSearch();
        
        // Change options based on view
        if (model.hasResults()) {
            if (graphType == 0) {
                markers = true;
                observedStyle = true;
            } else if (graphType == 1) {
                scatterStyle = true;
            } else if (graphType == 2) {
                markers = true;
            }
            
            // With no data sets, buildComponents is never called, no title, markers or fonts are
            // set, and only the final repaint runs.
            if (!data.isEmpty()) {
                // Create the correct properties
                if (scatterStyle) {
                	List<G2dLineProperties> propList = new ArrayList<G2dLineProperties>();
                	
                    // Scatter style draws symbols without connecting lines, dark red for the first
                    // set and dark blue for the second, with a different symbol type for each.
                    G2dLineProperties lpFirst = new G2dLineProperties(); 
                    lpFirst.setDrawPoints(true);
                    lpFirst.setDrawLine(false);
                    lpFirst.setSymbolType(7);
                    lpFirst.setSymbolSize(4f);
                    lpFirst.setSymbolLineColor(SeriesColor.DARK_RED.themedColor());
                    lpFirst.setSymbolFillColor(SeriesColor.DARK_RED.themedColor());
                    propList.add(lpFirst);     

                    G2dLineProperties lpSecond = new G2dLineProperties(); 
                    lpSecond.setDrawPoints(true);
                    lpSecond.setDrawLine(false);
                    lpSecond.setSymbolType(8);
                    lpSecond.setSymbolSize(4f);
                    lpSecond.setSymbolLineColor(SeriesColor.DARK_BLUE.themedColor());
                    lpSecond.setSymbolFillColor(SeriesColor.DARK_BLUE.themedColor());
                    propList.add(lpSecond);     

                    graph.buildComponents(data, propList, false, true);
                    
                }  else if (observedStyle) {
                	List<G2dLineProperties> propList = new ArrayList<G2dLineProperties>();

                	// The computed series is a solid dark blue line; the observed series is a
                	// solid line of the same width in the observed color, also drawn with symbols.
                	G2dLineProperties lpFirst = new G2dLineProperties();
                    lpFirst.setLineWidth(2f);
                    lpFirst.setLineColor(SeriesColor.DARK_BLUE.themedColor());
                    lpFirst.setLineStepStyle(0);
                    lpFirst.setDrawLine(true);
                    lpFirst.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
                    lpFirst.setDrawPoints(false);
                    propList.add(lpFirst);
                	
                    G2dLineProperties lpSecond = new G2dLineProperties();
                    lpSecond.setLineWidth(2f);
                    lpSecond.setLineColor(SeriesColor.OBSERVED.themedColor());
                    lpSecond.setLineStepStyle(0);
                    lpSecond.setDrawLine(true);
                    lpSecond.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
                    lpSecond.setSymbolLineColor(SeriesColor.OBSERVED.themedColor());
                    lpSecond.setSymbolFillColor(SeriesColor.OBSERVED.themedColor());
                    lpSecond.setSymbolSize(4f);
                    lpSecond.setSymbolType(4);
                    lpSecond.setAutoSkipPoints(true);
                    lpSecond.setDrawPoints(true);
                    propList.add(lpSecond);
                    
                    graph.buildComponents(data, propList, false, true);
                    
                } else {
        			// One property covers the residual tab, whose only data set is drawn as a
        			// solid dark red line without points.
        			List<G2dLineProperties> propList = new ArrayList<G2dLineProperties>();
                    G2dLineProperties lp1 = new G2dLineProperties();
                    lp1.setDrawPoints(false);
                    lp1.setDrawLine(true);
                    lp1.setLineWidth(2f);
                    lp1.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
                    lp1.setLineColor(SeriesColor.DARK_RED.themedColor());
                    propList.add(lp1);     

                    graph.buildComponents(data, propList, false, true);
                }
                
                // The legend border is rebuilt from getGraphTitle each time content is built, so
                // it follows the trial's current computing and convergence state.
                graph.getLegendPanel().setBorder(BorderFactory.createTitledBorder(getGraphTitle()));
                
                if (markers) {
                	// Both markers go on the first viewport as dashed black labelled lines on axis
                	// 0, marking where the objective function window starts and ends.
                	Viewport viewport = graph.getViewports()[0];
                	
                	G2dMarkerProperties markerProperties = new G2dMarkerProperties();
                	markerProperties.drawLine = true;
                	markerProperties.drawLabel = true;
                	markerProperties.drawOnAxis = 0;
                	markerProperties.lineColor = SeriesColor.BLACK.themedColor();
                	markerProperties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
                	markerProperties.setLineWidth(2f);
                	markerProperties.markerLabel = 
                			Messages.getText("OptResultGraph_ObjFunStart");
                	
            		// The start marker position is built as a HecTime from record.getStartTime(); the
            		// end marker below uses record.getEndTime().
            		markerProperties.markerValue = 
							new HecTime(
							record.getStartTime()).value();

            		viewport.addAxisMarker(markerProperties);

                	markerProperties = new G2dMarkerProperties();
                	markerProperties.drawLine = true;
                	markerProperties.drawLabel = true;
                	markerProperties.drawOnAxis = 0;
                	markerProperties.lineColor = SeriesColor.BLACK.themedColor();
                	markerProperties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
                	markerProperties.setLineWidth(2f);
                	markerProperties.markerLabel = 
                			Messages.getText("OptResultGraph_ObjFunEnd");
                	
            		// The end marker takes its value from the record's end time converted the same
            		// way as the start time, so both markers share one scale.
            		markerProperties.markerValue = 
            				new HecTime(
            				record.getEndTime()).value();

            		viewport.addAxisMarker(markerProperties);
                }
            	
				// Use the same range on both axes of the computed vs observed plot
				if (graphType == 1) {
					Viewport viewport = graph.getViewportVector().firstElement();
					Axis a1 =  viewport.getAxis("x1");
					Axis a2 =  viewport.getAxis("y1");

					// The larger of the two ranges is applied to both axes; for example x from 0
					// to 50 and y from 5 to 80 both become 0 to 80, so equal computed and observed
					// values sit at matching positions.
					double min = Math.min(a1.getMin(), a2.getMin());
					double max = Math.max(a1.getMax(), a2.getMax());
					a1.setMinMax(min, max);
					a2.setMinMax(min, max);
				}
            	
                graph.setLabelFontSizes(12, 8, 12, 16);
                graph.setTicFontSizes(12, 8, 12, 16);
                graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
            }
        }

		// Simulate a call to repaint
		graph.paintGfx();
    }
    
    
    /**
     * Search the given array for the closest value to the given time.
     */
    private int findTimeIndex(int[] columns, HecTime time) {
    	// Scans for an exact match first, otherwise for the first pair of adjacent times that
    	// strictly bracket the target, and returns the nearer neighbour. For example times 100,
    	// 160 and 220 with target 170 bracket at 160 and 220 with differences 10 and 50, so index
    	// 1 is returned; target 160 returns 1 as an exact match.
    	int previousIndex = -1;
    	int p_diff = 0;
    	int nextIndex = -1;
    	int n_diff = 0;
    	
    	int i = 0;
    	boolean found = false;
    	while (i < columns.length && !found) {
    		// Series times are compared with the HecTime value directly, so both are taken to be
    		// on the same integer time scale.
    		if (columns[i] == time.value()) {
    			// Exact match
    			return i;
    		}
    		else if (columns[i] < time.value() && i + 1 < columns.length && columns[i + 1] > time.value()) {
    			// Found the indices of interest
    			previousIndex = i;
    			p_diff = time.value() - columns[i];
    			nextIndex = i + 1;
    			n_diff = columns[i + 1] - time.value();
    			
    			// Setting found ends the loop after the first bracketing pair; later pairs are
    			// never examined.
    			found = true;
    		}
    		
    		i++;
    	}
    	
    	// Pick the closer of the two neighbouring indices
    	if (p_diff < n_diff) {
    		return previousIndex;
    	}
    	else {
    		// Equal differences reach this branch and pick the later index. When no exact match or
    		// bracketing pair exists, such as a target before the first or after the last time,
    		// both differences stay 0 and nextIndex is still -1, so -1 is returned.
    		return nextIndex;
    	}
    }
}
