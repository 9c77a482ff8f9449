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
import hms.cache.MarkovItem;
import hms.cache.MarkovSubItem;
import hms.gui.GraphOwner;
import hms.gui.color.SeriesColor;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.optimization.TrialProject;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;

/** Provides a graph component for use within Hms GUI dialogs. */
public class ConvergenceGraph extends BaseObjFunGraphPanel {
	/**
	 * Constructor taking the owner of the graph and the trial whose convergence is shown.
	 * 
	 * @param owner
	 * @param project
	 */
	public ConvergenceGraph(GraphOwner owner, TrialProject project) {
		super(owner, project);
		initialize();
	}

	/**
	 * Builds the convergence series and markers from the stored result and paints the graph.
	 */
	@Override
	protected void createContent() {
		// Reads the stored result without the true flag the summary table passes to its stores.
		final ConvergenceResult result = ProjectDataRegistry.getOptimizationResults().getResult(model.getName(), false);
		List<MarkovItem> items = result.getItems();
		List<G2dData> data = createCurves(result);

		List<G2dLineProperties> lineProperties = new ArrayList<>();
		// One line style is made per enabled item, so the styles match the series in data.
		for (int i = 0; i < items.size(); i++) {
			if (((MarkovSubItem) items.get(i)).isDisabled()) {
				continue;
			}
			lineProperties.add(createLineProperties(i));
		}
		graph.buildComponents(data, lineProperties, false, true);

		// and fill in the GUI options:

		graph.getLegendPanel().setBorder(BorderFactory.createTitledBorder(getGraphTitle()));

		// now mess with graph settings
		graph.setLabelFontSizes(12, 8, 12, 16);
		graph.setTicFontSizes(12, 8, 12, 16);
		graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
		graph.setTitle(Messages.getString("OptConvergeStatGraph_GraphTitle"));

		ConvergenceMarker convergeMarker = (ConvergenceMarker) result.getSearch();

		// add a marker at this value
		G2dMarkerProperties markerProperties = new G2dMarkerProperties();
		markerProperties.setMarkerValue(convergeMarker.getValue());
		markerProperties.setMarkerLabel(Messages.getString("OptConvergeStatGraph_Convergence"));
		markerProperties.setLabelColor(SeriesColor.MARKER.themedColor());
		markerProperties.setDrawLabel(true);
		markerProperties.setDrawOnAxis(1);
		markerProperties.setLineColor(SeriesColor.MARKER.themedColor());
		markerProperties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
		markerProperties.setDrawLine(true);

		// Both markers are placed on the first viewport only.
		Viewport viewport = graph.getViewportVector().firstElement();
		viewport.addAxisMarker(markerProperties);

		// do we have an equilibrium marker?
		double equilibriumValue = convergeMarker.getIndex();
		// if we received one, add it to the chart

		if (equilibriumValue > 0) {
			markerProperties = new G2dMarkerProperties();
			markerProperties.setMarkerValue(equilibriumValue);
			markerProperties.setMarkerLabel(Messages.getString("OptParamGraph_EquilibriumSample"));
			markerProperties.setLabelColor(SeriesColor.MARKER.themedColor());
			markerProperties.setDrawLabel(true);
			// The convergence marker goes on axis 1, the equilibrium marker on axis 0.
			markerProperties.setDrawOnAxis(0);
			markerProperties.setLineColor(SeriesColor.MARKER.themedColor());
			markerProperties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
			markerProperties.setDrawLine(true);
			viewport.addAxisMarker(markerProperties);
		}
		graph.paintGfx();
	}

	/**
	 * @param index series index
	 * @return solid line properties colored for the series
	 */
	private static G2dLineProperties createLineProperties(int index) {
		G2dLineProperties lineProperties = new G2dLineProperties();
		lineProperties.setDrawPoints(false);
		lineProperties.setDrawLine(true);
		lineProperties.setLineWidth(2.0f);
		lineProperties.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
		lineProperties.setLineColor(LineStyler.colorForIndex(index));
		return lineProperties;
	}

	/**
	 * Returns the appropriate title for this graph.
	 */
	@Override
	protected String getGraphTitle() {
		StringBuilder result = new StringBuilder(Messages.getString("OptConvergeStatGraph_LegendLabel"));
		String strExecutionTimeLabel = Messages.getString("OptConvergeStatGraph_ExecutionTime");//$NON-NLS-1$
		// we provide graph based on model
		if (model.getRunning()) {
			result.append(" (");//$NON-NLS-1$
			result.append(strExecutionTimeLabel);
			result.append(": ");//$NON-NLS-1$
			result.append(Messages.getString("OptConvergeStatGraph_ExecutionUnderway"));//$NON-NLS-1$
			result.append(")");//$NON-NLS-1$
		} else if (model.isUpToDate()) {
			final ConvergenceResult convergenceResult = ProjectDataRegistry.getOptimizationResults().getResult(model.getName(), false);
			// retrieve the info
			if (convergenceResult.isConverged()) {
				HecTime time = convergenceResult.getExecutionTime();
				if (time != null && time.isDefined()) {
					result.append(" (");//$NON-NLS-1$
					result.append(strExecutionTimeLabel);
					result.append(": ");//$NON-NLS-1$
					result.append(DataUtil.formatTime(time, true));
					result.append(")");//$NON-NLS-1$
				}
			} else {
				result.append(" (");//$NON-NLS-1$
				result.append(strExecutionTimeLabel);
				result.append(": ");//$NON-NLS-1$
				result.append(Messages.getString("OptConvergeStatGraph_ConvergenceFailed"));//$NON-NLS-1$
				result.append(")");//$NON-NLS-1$
			}
		} else {
			// mark this as out of date
			result.append(" (");//$NON-NLS-1$
			result.append(strExecutionTimeLabel);
			result.append(": ");//$NON-NLS-1$
			result.append(Messages.getString("OptConvergeStatGraph_ExecutionExpired"));//$NON-NLS-1$
			result.append(")");//$NON-NLS-1$
		}
		return result.toString();
	}

	@Override
	protected java.util.List<G2dData> createCurves(ConvergenceResult item) {
		java.util.List<G2dData> data = new ArrayList<>();
		List<MarkovItem> items = item.getItems();
		// one series per item
		int index = 0;
		MarkovSubItem subItem;
		for (MarkovItem lineItem : items) {
			// The index is counted before the disabled check, so legend numbers keep their item
			// position; items 1 and 3 stay "1" and "3" when item 2 is skipped.
			index++;
			// skip it if nothing to load
			subItem = (MarkovSubItem) lineItem;
			if (subItem.isDisabled()) {
				continue;
			}

			PairedDataContainer container = subItem.getContainer();

			// The stored container is changed in place, setting axis labels and a log y scale on
			// the cached data itself.
			container.xparameter = Messages.getString("OptConvergeStatGraph_XAxis");
			container.xunits = "";
			container.yparameter = Messages.getString("OptConvergeStatGraph_YAxis");
			container.yunits = "";
			container.ytype = "Log";

			container.labels = new String[] { "" };
			container.labelsUsed = true;
			container.location = "";
			container.version = "";
			// this name is used as the legend
			String name = Messages.getString("OptConvergeStatGraph_LegendParameter") + " " + index;
			PairedDataSet pairedData = new PairedDataSet(container);

			pairedData.setName(name);
			data.add(pairedData);
		}
		return data;
	}
}
