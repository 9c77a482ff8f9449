package hms.gui.results;

import hec.gfx2d.G2dData;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dMarkerProperties;
import hec.gfx2d.PairedDataSet;
import hec.gfx2d.Viewport;
import hec.heclib.util.HecTime;
import hec.io.PairedDataContainer;

import hms.Messages;
import hms.cache.ConvergenceMarker;
import hms.cache.ConvergenceResult;
import hms.cache.MarkovSubItem;
import hms.cache.MarkovItem;
import hms.gui.GraphOwner;
import hms.gui.color.SeriesColor;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.optimization.SearchType;
import hms.model.optimization.TrialProject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;

/**
 * Displays the trace of a single optimization parameter. For Markov sampling
 * every sample chain of the parameter is drawn.
 *
 */
public class OptParamGraph extends BaseObjFunGraphPanel {

	/**
	 * One-based position of the parameter; every lookup into the trial's variable list subtracts
	 * one, so 1 selects the first variable.
	 */
	protected int itemIndex;

	/**
	 * Constructs a display panel showing graph traces of a parameter.
	 * 
	 * @param owner  the principal window this display will be attached to
	 * @param project  the parent project in which these values reside
	 * @param itemIndex  the one-based index of the parameter in a trial
	 */
	public OptParamGraph(GraphOwner owner, TrialProject project, int itemIndex) {
		super(owner, project);
		this.itemIndex = itemIndex;
		// itemIndex is assigned before initialize because refreshGraph reads it to pick the
		// parameter and to fill the graph title.
		initialize();
	}
	/**
	 * Constructs the initial chart for this graph.
	 * 
	 */
	@Override
	public void layoutDefault() {
		// create the graph
		graph = new PlotPanel();
		graph.setIgnorePopupPlotEvents(true);
		setLayout(new BorderLayout());
		add(graph, BorderLayout.CENTER);
		createContent();
	}
	/**
	 * Returns the legend title formatted with the execution status message
	 * 
	 * @return the formatted text for the legend title
	 */
	@Override
	protected String getGraphTitle() {

		// format the title for the legend
		StringBuilder buffer = new StringBuilder(Messages.getText("OptParamGraph_LegendLabel"));
		String execTimeHeader = Messages.getText("OptParamGraph_ExecutionTime");
		
		// record the status of the graph in the legend label.
		if (model.getRunning()) {
			buffer.append(" (").append(execTimeHeader).append(": ");
			buffer.append(Messages.getText("OptParamGraph_ExecutionUnderway"));
			buffer.append(")");
		} else if (model.isUpToDate()) {
			// Reached only when the model is neither running nor out of date. A converged result
			// shows its execution time; any other result shows the convergence-failed text.
			ConvergenceResult results = ProjectDataRegistry.getOptimizationResults().getResult(model.getName(), false);
			if (results.isConverged()) {
				// build the date string
				HecTime dateTime = results.getExecutionTime();
				// An undefined or missing execution time leaves the bare legend label with no
				// parenthesised status.
				if (dateTime != null && dateTime.isDefined()) {
					buffer.append(" (").append(execTimeHeader).append(": ");
					buffer.append(DataUtil.formatDateTime(dateTime, true));
					buffer.append(")");
				}
			} else {
				buffer.append(" (").append(execTimeHeader).append(": ");
				buffer.append(Messages.getText("OptParamGraph_ConvergenceFailed"));
				buffer.append(")");
			}
		} else {
			buffer.append(" (").append(execTimeHeader).append(": ");
			buffer.append(Messages.getText("OptParamGraph_ExecutionExpired"));
			buffer.append(")");
		}

		return buffer.toString();
	}
	
	/**
	 * Returns the value of a specific parameter over its full trace
	 * 
	 * @param  searchResult  an object of type <code>ConvergenceResult</code> that stores the results of an optimization trial run.
	 * @return a list set used to configure the values to be displayed as a graph for the optimization results for a selected parameter.
	 * Each item in the list stores the value of the parameter at each draw.
	 */
	@Override
	protected List<G2dData> createCurves(ConvergenceResult searchResult) {
		List<G2dData> dataSets = new ArrayList<G2dData>();
		
		// Simplex, univariate and differential evolution keep one trace per parameter, drawn as a
		// single series. A search type other than these or Markov yields an empty list.
		if (searchResult.getSearchType().equals(SearchType.SIMPLEX) || searchResult.getSearchType().equals(SearchType.UNIVARIATE)
				|| searchResult.getSearchType().equals(SearchType.DIFFERENTIALEVOLUTION)) {
			// set all of the string items directly to a single string or empty string, not null.
			PairedDataContainer container = searchResult.getVariables().get(itemIndex - 1).getPairedData();
			container.xparameter =  Messages.getText("OptParamGraph_XAxis");
			container.xunits = "";
			// The y parameter slot receives the units in parentheses, and the y units slot
			// receives the old parameter name. For example, "m" becomes "(m)". Empty units stay
			// empty rather than becoming "()".
			String yunits = container.yunits;
			if (yunits.length() > 0)
				yunits = "(" + yunits + ")";
			String tempString = container.yparameter;
			container.yparameter = yunits;
			container.yunits = tempString;			
			container.labels = new String[] {""};
			container.labelsUsed = true;
			container.location = "";
			container.version = "";
			PairedDataSet dataSet = new PairedDataSet(container);
			// retrieve the text for the legend label
			dataSet.setName(Messages.getText("OptParamGraph_LegendText"));
			dataSets.add(dataSet);
		} else  if (searchResult.getSearchType().equals(SearchType.MARKOV)) {	
			// for Markov draw the entire sample chain for a parameter.
			MarkovSubItem subItem = (MarkovSubItem)searchResult.getVariables().get(itemIndex - 1);
			// Chains are numbered 1 to getCount(); a count of zero produces no series.
			for (int count = 1; count <= subItem.getCount(); count++) {
				PairedDataContainer container = subItem.readPairedData(count);				
				container.xparameter =  Messages.getText("OptParamGraph_XAxis");
				container.xunits = "";
				String yunits = container.yunits;
				if (yunits.length() > 0)
					yunits = "(" + yunits + ")";
				String tempString = container.yparameter;
				container.yparameter = yunits;
				container.yunits = tempString;
				
				// The chain number is appended to the legend text, giving the label followed by "
				// 3" for the third chain.
				String dataSetName = Messages.getText("OptParamGraph_LegendChain") + " " + count;
				container.labels = new String[] {""};
				container.labelsUsed = true;
				container.location = "";
				container.version = "";
				PairedDataSet dataSet = new PairedDataSet(container);
				dataSet.setName(dataSetName);
				dataSets.add(dataSet);
			}
		}
		
		return dataSets;
	}
	/**
	 * Rebuilds the graph with the current data sets, line properties, titles and markers.
	 * 
	 */
	@Override
	protected void createContent() {
		
		ConvergenceResult searchResult = ProjectDataRegistry.getOptimizationResults().getResult(model.getName(), false);
		List<G2dData> dataSets = createCurves(searchResult);
		List<G2dLineProperties> properties = new ArrayList<G2dLineProperties>();
		
		// create style for data series
		if (searchResult.getSearchType().equals(SearchType.SIMPLEX) || searchResult.getSearchType().equals(SearchType.UNIVARIATE)
				|| searchResult.getSearchType().equals(SearchType.DIFFERENTIALEVOLUTION)) {
			// Line properties must line up one-to-one and in order with the data sets from
			// createDataSets. Index 0 styles the single trace; Markov chains use 1 to count.
			properties.add(createLineProperties(0));
		} else if (searchResult.getSearchType().equals(SearchType.MARKOV)) {
			// This must use the same chain count as createDataSets, or series and styles fall out
			// of step.
			MarkovSubItem subItem = ((MarkovSubItem)searchResult.getVariables().get(itemIndex - 1));
			for (int count = 1; count <= subItem.getCount(); count++) {
				properties.add(createLineProperties(count));
			}			
		}

		// build the graph components from the data sets and line properties
		graph.buildComponents(dataSets, properties, false, true);
		
		// legend title
		graph.getLegendPanel().setBorder(BorderFactory.createTitledBorder(getGraphTitle()));
		// graph axis labels etc
		graph.setLabelFontSizes(12, 8, 12, 16);
		graph.setTicFontSizes(12, 8, 12, 16);
						
		graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
		String graphTitle =  Messages.getText("OptParamGraph_GraphTitle");
		// The index is passed as a string so MessageFormat inserts it as is, with no locale
		// grouping such as "1,234".
		Object[]args = new Object[] {Integer.toString(itemIndex)};
		graph.setTitle(MessageFormat.format(graphTitle, args));
		
		if (searchResult.getSearchType().equals(SearchType.MARKOV)) {	
			// retrieve the index of where the markov data sample starts to be displayed.
			double index = ((ConvergenceMarker)searchResult.getSearch()).getIndex();

			// draw the dashed line marker at the lower chain index
			if (index > 0) {
				// The equilibrium marker is drawn only for a positive index; zero or below draws
				// no marker.
				G2dMarkerProperties markerProperties = new G2dMarkerProperties();
				markerProperties.setMarkerValue(index);
				markerProperties.setMarkerLabel(Messages.getText("OptParamGraph_EquilibriumSample"));
				markerProperties.setLabelColor(SeriesColor.MARKER.themedColor());
				markerProperties.setDrawLabel(true);
				markerProperties.setDrawOnAxis(0);
				markerProperties.setLineColor(SeriesColor.MARKER.themedColor());
				markerProperties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
				markerProperties.setDrawLine(true);
				// The marker goes on the first viewport, which exists only after buildComponents
				// above.
				Viewport view = graph.getViewportVector().firstElement();
				view.addAxisMarker(markerProperties);
			}
		}
		// Painting comes last so the legend title, fonts, graph title and marker set above all
		// appear.
		graph.paintGfx();
	}
	/**
	 * Creates the line properties for the data series with the given index
	 * 
	 */
	private static G2dLineProperties createLineProperties(int count) {
		// The colour comes from LineStyler by index, so a given chain number gets the same colour
		// on every refresh. Lines are 2 wide and solid, with no point symbols.
		G2dLineProperties properties = new G2dLineProperties();
		properties.setDrawPoints(false);
		properties.setDrawLine(true);
		properties.setLineWidth(2.0f);
		properties.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
		Color lineColor = LineStyler.colorForIndex(count);
		properties.setLineColor(lineColor);
		return properties;	
	}
}
