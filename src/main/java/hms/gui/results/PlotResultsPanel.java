/*
 * Builds a flow and stage plot from one element's cached results and supplies the series this
 * panel exports. restoreFromCache picks the results registry from the compute type and keys the
 * lookup with the project and run names, adding forecastName, depthAreaName or both where that
 * type uses them. layoutDefault calls it and searches the returned series for observed flow,
 * outflow and, for forecasts only, simulated flow. It then looks up each element state's own
 * result to add a diverted, auxiliary or outflow curve, and finally puts stage curves on a second
 * axis. All curves share one viewport, created by the first flow curve with data, so the stage
 * curves, the title and the component build depend on that viewport existing. collectSeries reuses
 * restoreFromCache to add flow series to the inherited list.
 */
package hms.gui.results;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.ViewportLayout;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.io.TimeSeriesContainer;

import hms.Messages;
import hms.gui.GraphOwner;
import hms.model.data.DataDisplayInfoSeries;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesFilter;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.cache.DiversionResult;
import hms.cache.ElementState;
import hms.cache.ReservoirResult;
import hms.cache.RunResult;
import hms.cache.SimulationResult;
import hms.util.FileUtil;

import java.awt.BorderLayout;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

/**
 * Declares no fields of its own; graph, project, runName, forecastName and depthAreaName come from
 * ElementGraph2, and this class overrides restoreFromCache, layoutDefault and collectSeries to
 * plot flow and stage results.
 */
public class PlotResultsPanel extends ElementGraph2
{
    /**
     * All arguments go straight to ElementGraph2; this class keeps no state of its own.
     */
    public PlotResultsPanel(GraphOwner owner, ComputeBase project, String runName,
                            String tableTitleKey, String tableTitleArg)
    {
        super(owner, project, runName, tableTitleKey, tableTitleArg);
    }

    /**
     * Returns the appropriate SimulationResult based on the given compute type
     * @return the appropriate SimulationResult based on the given compute type
     */
    @Override
    public SimulationResult restoreFromCache()
    {
        // Stays null when the compute type matches none of the five branches below, so callers
        // must handle a null result.
        RunResult result = null;

        // RUN and TRIAL results are keyed by project and run name only, while the other three
        // types add forecastName, depthAreaName or both; each cast throws ClassCastException if
        // the registry holds another result type under the key.
        if (getComputeType().equals(ComputeType.RUN))
        {
            result = (RunResult)ProjectDataRegistry.getRunResults().getResult(
                project.getName(), runName, false);
        }
        else if (getComputeType().equals(ComputeType.TRIAL))
        {
            result = (RunResult)ProjectDataRegistry.getOptimizationResults().getResult(
                project.getName(), runName, false);
        }
        else if (getComputeType().equals(ComputeType.FORECAST))
        {
            result = (RunResult)ProjectDataRegistry.getForecastResults().getResult(
                project.getName(), forecastName, runName, false);
        }
        else if (getComputeType().equals(ComputeType.DEPTH_AREA))
        {
            result = (RunResult)ProjectDataRegistry.getDepthAreaResults().getResult(
                project.getName(), depthAreaName, runName, false);
        }
        else if (getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS))
        {
            // Frequency-analysis lookups pass depthAreaName before runName and forecastName after
            // it, an argument order that differs from the forecast and depth-area calls above.
            result = (RunResult)ProjectDataRegistry.getFrequencyResults().getResult(
                project.getName(), depthAreaName, runName, forecastName, false);
        }

        return result;
    }

    /**
     * Builds the flow and stage plot from the element's results.
     */
    @Override
    public void layoutDefault()
    {
        // The layout has no toolbar but shows a legend, and every curve below goes into the one
        // viewport it creates.
        PlotLayout plotLayout = new PlotLayout();
        plotLayout.setHasToolbar(false);
        plotLayout.setHasLegend(true);

        // Created by the first flow curve that has data and reused by every later curve, so the
        // plot has at most one viewport; stage curves are skipped while it is still null.
        ViewportLayout lowerViewport = null;

        // With no stored result the method returns before a plot graph is built or added to this
        // component.
        SimulationResult result = restoreFromCache();

        if (result == null)
        {
            return;
        }

        // The element's own series, searched below once per wanted kind: observed flow, outflow,
        // simulated flow for forecasts, stage and observed stage.
        List seriesList = result.getSeries(SeriesFilter.ALL);

        // Shared search cursor: after each scan of a non-empty list it holds the first series of
        // the wanted kind, or null when none matched.
        HmsTimeSeries hmsSeries = null;

        // Each search gets a fresh empty container, so data never carries over from one curve to
        // the next.
        TimeSeriesContainer flowObserved = new TimeSeriesContainer();

        // Only the first OBSERVED_FLOW series is used; later ones of the same kind are ignored.
        for (int i = 0; i < seriesList.size(); i++)
        {
            hmsSeries = (HmsTimeSeries)seriesList.get(i);

            if (hmsSeries.getSeriesType().equals(
                SeriesType.ofKind(SeriesKind.OBSERVED_FLOW)))
            {
                break;
            }
            hmsSeries = null;
        }

        if (hmsSeries != null)
        {
            // read fills the container in place; every read in this method passes false as its
            // second argument.
            hmsSeries.read(flowObserved, false);
        }

        // A curve is added only when FileUtil.countValues reports at least one value, and the same
        // gate guards every curve below.
        if (FileUtil.countValues(flowObserved) > 0)
        {
            // Units are converted in place to the panel's unit system before the container is
            // wrapped for display.
            HecDataConversion.convertUnits(flowObserved, getUnitSystem());

            SeriesType seriesType = SeriesType.ofKind(SeriesKind.OBSERVED_FLOW);
            // Display info ties the curve to this panel's compute type, project, variable,
            // depth-area and element names plus the series kind.
            DataDisplayInfo displayInfo = new DataDisplayInfo(getComputeType(),
                getProjectName(), getVariableName(), getDepthAreaName(), getElementName(),
                seriesType);

            DataDisplayInfoSeries series = new DataDisplayInfoSeries(flowObserved,
                displayInfo);

            // Observed flow uses its own style and takes no curve number, so the blue-style curves
            // still start at number 1.
            G2dLineProperties props = CurveFactory.getObservedStyle(getCache(),
                series.getName());

            // Observed flow is checked first, so when it has data it creates the viewport that all
            // later flow curves reuse.
            lowerViewport = plotLayout.addViewport(1.0);

            lowerViewport.addCurve("Y1", series, props);

            // Y1 is labelled again by each of the element's own flow curves in turn; the
            // element-state curves further down leave the label alone.
            lowerViewport.setAxisLabel("Y1", series.getYAxisName() +
                " (" + series.yunits + ")");
        }

        // Numbers the blue-style curves in the order they are added. Example: for a forecast with
        // outflow, simulated flow and one diversion all present they get 1, 2 and 3; if outflow
        // has no data, simulated flow gets 1 and the diversion 2.
        int curveNumber = 1;

        TimeSeriesContainer flowOutflow = new TimeSeriesContainer();

        for(int i = 0; i < seriesList.size(); i++ )
        {
            hmsSeries = (HmsTimeSeries)seriesList.get(i);

            // Only the first OUTFLOW series in the element's own list is plotted.
            if (hmsSeries.getSeriesType().equals(SeriesType.ofKind(SeriesKind.OUTFLOW)))
            {
                break;
            }

            hmsSeries = null;
        }

        if(hmsSeries != null)
        {
            hmsSeries.read(flowOutflow, false);
        }

        if(FileUtil.countValues(flowOutflow) > 0)
        {
            HecDataConversion.convertUnits(flowOutflow, getUnitSystem());

            SeriesType seriesType = SeriesType.ofKind(SeriesKind.OUTFLOW);
            DataDisplayInfo displayInfo = new DataDisplayInfo(getComputeType(),
                getProjectName(), getVariableName(), getDepthAreaName(), getElementName(),
                seriesType);

            DataDisplayInfoSeries series = new DataDisplayInfoSeries(flowOutflow,
                displayInfo);

            // The DSS data type parsed from the container's type string goes to the style factory
            // along with the curve number.
            G2dLineProperties props =
                CurveFactory.getBlueStyle(getCache(), curveNumber++,
                DssDataType.fromString(flowOutflow.getType()), series.getName());

            // Reached with a null viewport only when observed flow added no curve.
            if (lowerViewport == null)
            {
                lowerViewport = plotLayout.addViewport(1.0);
            }

            lowerViewport.addCurve("Y1", series, props);

            lowerViewport.setAxisLabel("Y1", series.getYAxisName() +
                " (" + series.yunits + ")");
        }

        // Simulated flow is looked up only for forecast results; other compute types never plot
        // it.
        if (getComputeType().equals(ComputeType.FORECAST))
        {
            TimeSeriesContainer flowSimulated = new TimeSeriesContainer();

            for(int i = 0; i < seriesList.size(); i++ )
            {
                hmsSeries = (HmsTimeSeries)seriesList.get(i);

                if (hmsSeries.getSeriesType().equals(
                    SeriesType.ofKind(SeriesKind.SIMULATED_FLOW)))
                {
                    break;
                }

                hmsSeries = null;
            }

            if (hmsSeries != null)
            {
                hmsSeries.read(flowSimulated, false);
            }

            if(FileUtil.countValues(flowSimulated) > 0)
            {
                HecDataConversion.convertUnits(flowSimulated, getUnitSystem());

                SeriesType seriesType = SeriesType.ofKind(
                    SeriesKind.SIMULATED_FLOW);
                DataDisplayInfo displayInfo = new DataDisplayInfo(getComputeType(),
                    getProjectName(), getVariableName(), getDepthAreaName(), getElementName(),
                    seriesType);

                DataDisplayInfoSeries series = new DataDisplayInfoSeries(flowSimulated,
                    displayInfo);

                G2dLineProperties props =
                    CurveFactory.getBlueStyle(getCache(), curveNumber++,
                    DssDataType.fromString(flowSimulated.getType()), series.getName());

                if (lowerViewport == null)
                {
                    lowerViewport = plotLayout.addViewport(1.0);
                }

                lowerViewport.addCurve("Y1", series, props);

                lowerViewport.setAxisLabel("Y1", series.getYAxisName() +
                    " (" + series.yunits + ")");
            }
        }

        // Each element state stored with this result is looked up in the registry under its own
        // name, in the position runName takes above, to add one more flow curve when that element
        // has data.
        List elementList = result.getElementStates();

        if (elementList.size() > 0)
        {
            for (int i = 0; i < elementList.size(); i++)
            {
                ElementState elementState = (ElementState)elementList.get(i);

                // Active diversions add diverted flow and active reservoirs add auxiliary flow;
                // other active element types add nothing, and every element that is not active
                // takes the else branch below and adds its outflow.
                if (elementState.isActive())
                {
                    // findElementType runs again for the reservoir test, so an active element's
                    // type is resolved up to twice.
                    if (findElementType(elementState.getName()).equals(
                        ElementType.DIVERSION))
                    {
                        // Same registry choice and key order as restoreFromCache, with the element
                        // name in place of runName; the value stays null when no branch matches.
                        DiversionResult diversionResult = null;

                        if (getComputeType().equals(ComputeType.RUN))
                        {
                            // The cast throws ClassCastException if the registry holds a different
                            // result type under this element's name.
                            diversionResult = (DiversionResult)ProjectDataRegistry.getRunResults().getResult(
                                project.getName(), elementState.getName(), false);
                        }
                        else if (getComputeType().equals(ComputeType.TRIAL))
                        {
                            diversionResult = (DiversionResult)ProjectDataRegistry.getOptimizationResults().getResult(
                                project.getName(), elementState.getName(), false);
                        }
                        else if (getComputeType().equals(ComputeType.FORECAST))
                        {
                            diversionResult = (DiversionResult)ProjectDataRegistry.getForecastResults().getResult(
                                project.getName(), forecastName, elementState.getName(), false);
                        }
                        else if (getComputeType().equals(ComputeType.DEPTH_AREA))
                        {
                            diversionResult = (DiversionResult)ProjectDataRegistry.getDepthAreaResults().getResult(
                                project.getName(), depthAreaName, elementState.getName(), false);
                        }
                        else if (getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS))
                        {
                            diversionResult = (DiversionResult)ProjectDataRegistry.getFrequencyResults().getResult(
                                project.getName(), depthAreaName, elementState.getName(), forecastName, false);
                        }

                        //Get series from this diversion
                        if (diversionResult != null)
                        {
                            // Only the HYDRO-filtered series are searched, and only the first
                            // DIVERTED_FLOW among them is plotted.
                            List elementSeries = diversionResult.getSeries(SeriesFilter.HYDRO);

                            TimeSeriesContainer diversionLink = new TimeSeriesContainer();
                            // Reset before the scan because an empty series list leaves the loop
                            // unrun, and hmsSeries would otherwise still hold an earlier match and
                            // read it again.
                            hmsSeries = null;
                            for (int j = 0; j < elementSeries.size(); j++)
                            {
                                hmsSeries = (HmsTimeSeries)elementSeries.get(j);

                                if (hmsSeries.getSeriesType().equals(SeriesType.ofKind(SeriesKind.DIVERTED_FLOW)))
                                {
                                    break;
                                }

                                hmsSeries = null;
                            }

                            if (hmsSeries != null)
                            {
                                hmsSeries.read(diversionLink, false);
                            }

                            if(FileUtil.countValues(diversionLink) > 0)
                            {
                                HecDataConversion.convertUnits(diversionLink, getUnitSystem());

                                SeriesType seriesType = SeriesType.ofKind(
                                    SeriesKind.DIVERTED_FLOW);
                                // Display info is built with the diversion element's name rather
                                // than getElementName().
                                DataDisplayInfo displayInfo = new DataDisplayInfo(getComputeType(),
                                    getProjectName(), getVariableName(), getDepthAreaName(), elementState.getName(),
                                    seriesType);

                                DataDisplayInfoSeries series = new DataDisplayInfoSeries(diversionLink,
                                    displayInfo);

                                G2dLineProperties props =
                                    CurveFactory.getBlueStyle(getCache(), curveNumber++,
                                    DssDataType.fromString(diversionLink.getType()), series.getName());

                                // lowerViewport is still null here when neither this element's
                                // outflow, observed flow nor simulated flow had data, so it is
                                // created here in that case.
                                if (lowerViewport == null)
                                {
                                    lowerViewport = plotLayout.addViewport(1.0);
                                }

                                // Element curves share Y1 with the panel's own flow but, unlike
                                // those, do not set the axis label.
                                lowerViewport.addCurve("Y1", series, props);
                            }
                        }
                    }
                    else if (findElementType(elementState.getName()).equals(ElementType.RESERVOIR))
                    {
                        // Looked up exactly like the diversion result above, but cast to
                        // ReservoirResult.
                        ReservoirResult reservoirResult = null;

                        if (getComputeType().equals(ComputeType.RUN))
                        {
                            reservoirResult = (ReservoirResult)ProjectDataRegistry.getRunResults().getResult(
                                project.getName(), elementState.getName(), false);
                        }
                        else if (getComputeType().equals(ComputeType.TRIAL))
                        {
                            reservoirResult = (ReservoirResult)ProjectDataRegistry.getOptimizationResults().getResult(
                                project.getName(), elementState.getName(), false);
                        }
                        else if (getComputeType().equals(ComputeType.FORECAST))
                        {
                            reservoirResult = (ReservoirResult)ProjectDataRegistry.getForecastResults().getResult(
                                project.getName(), forecastName, elementState.getName(), false);
                        }
                        else if (getComputeType().equals(ComputeType.DEPTH_AREA))
                        {
                            reservoirResult = (ReservoirResult)ProjectDataRegistry.getDepthAreaResults().getResult(
                                project.getName(), depthAreaName, elementState.getName(), false);
                        }
                        else if (getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS))
                        {
                            reservoirResult = (ReservoirResult)ProjectDataRegistry.getFrequencyResults().getResult(
                                project.getName(), depthAreaName, elementState.getName(), forecastName, false);
                        }

                        if (reservoirResult != null)
                        {
                            List elementSeries = reservoirResult.getSeries(SeriesFilter.HYDRO);

                            TimeSeriesContainer reservoirLink = new TimeSeriesContainer();
                            hmsSeries = null;
                            for (int j = 0; j < elementSeries.size(); j++)
                            {
                                hmsSeries = (HmsTimeSeries)elementSeries.get(j);

                                // Reservoirs contribute their first AUXILIARY_FLOW series, not
                                // their outflow.
                                if (hmsSeries.getSeriesType().equals(SeriesType.ofKind(SeriesKind.AUXILIARY_FLOW)))
                                {
                                    break;
                                }

                                hmsSeries = null;
                            }

                            if (hmsSeries != null)
                            {
                                hmsSeries.read(reservoirLink, false);
                            }

                            if(FileUtil.countValues(reservoirLink) > 0)
                            {
                                HecDataConversion.convertUnits(reservoirLink, getUnitSystem());

                                SeriesType seriesType = SeriesType.ofKind(
                                    SeriesKind.AUXILIARY_FLOW);
                                DataDisplayInfo displayInfo = new DataDisplayInfo(getComputeType(),
                                    getProjectName(), getVariableName(), getDepthAreaName(), elementState.getName(),
                                    seriesType);

                                DataDisplayInfoSeries series = new DataDisplayInfoSeries(reservoirLink,
                                    displayInfo);

                                G2dLineProperties props =
                                    CurveFactory.getBlueStyle(getCache(), curveNumber++,
                                    DssDataType.fromString(reservoirLink.getType()), series.getName());

                                if (lowerViewport == null)
                                {
                                    lowerViewport = plotLayout.addViewport(1.0);
                                }

                                lowerViewport.addCurve("Y1", series, props);
                            }
                        }
                    }
                }
                else
                {
                    // Elements that are not active are read without a cast, as a plain
                    // SimulationResult, and contribute their first HYDRO outflow series.
                    SimulationResult elementResult = null;

                    if (getComputeType().equals(ComputeType.RUN))
                    {
                        elementResult = ProjectDataRegistry.getRunResults().getResult(
                            project.getName(), elementState.getName(), false);
                    }
                    else if (getComputeType().equals(ComputeType.TRIAL))
                    {
                        elementResult = ProjectDataRegistry.getOptimizationResults().getResult(
                            project.getName(), elementState.getName(), false);
                    }
                    else if (getComputeType().equals(ComputeType.FORECAST))
                    {
                        elementResult = ProjectDataRegistry.getForecastResults().getResult(
                            project.getName(), forecastName, elementState.getName(), false);
                    }
                    else if (getComputeType().equals(ComputeType.DEPTH_AREA))
                    {
                        elementResult = ProjectDataRegistry.getDepthAreaResults().getResult(
                            project.getName(), depthAreaName, elementState.getName(), false);
                    }
                    else if (getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS))
                    {
                        elementResult = ProjectDataRegistry.getFrequencyResults().getResult(
                            project.getName(), depthAreaName, elementState.getName(), forecastName, false);
                    }

                    if (elementResult != null)
                    {
                        List elementSeries = elementResult.getSeries(SeriesFilter.HYDRO);

                        TimeSeriesContainer linkFlow = new TimeSeriesContainer();

                        // Reset for the same reason as in the diversion and reservoir branches: an
                        // empty elementSeries would leave a stale match.
                        hmsSeries = null;
                        for (int j = 0; j < elementSeries.size(); j++)
                        {
                            hmsSeries = (HmsTimeSeries)elementSeries.get(j);

                            if (hmsSeries.getSeriesType().equals(SeriesType.ofKind(SeriesKind.OUTFLOW)))
                            {
                                break;
                            }

                            hmsSeries = null;
                        }

                        if (hmsSeries != null)
                        {
                            hmsSeries.read(linkFlow, false);
                        }
                        if(FileUtil.countValues(linkFlow) > 0)
                        {
                            HecDataConversion.convertUnits(linkFlow, getUnitSystem());

                            SeriesType seriesType = SeriesType.ofKind(
                                SeriesKind.OUTFLOW);
                            DataDisplayInfo displayInfo = new DataDisplayInfo(getComputeType(),
                                getProjectName(), getVariableName(), getDepthAreaName(), elementState.getName(),
                                seriesType);

                            DataDisplayInfoSeries series = new DataDisplayInfoSeries(linkFlow,
                                displayInfo);

                            G2dLineProperties props =
                                CurveFactory.getBlueStyle(getCache(), curveNumber++,
                                DssDataType.fromString(linkFlow.getType()), series.getName());

                            if (lowerViewport == null)
                            {
                                lowerViewport = plotLayout.addViewport(1.0);
                            }

                            lowerViewport.addCurve("Y1", series, props);
                        }
                    }
                }
            }
        }

        // Stage curves come after every flow curve, so lowerViewport is settled by the time they
        // test it.
        TimeSeriesContainer stageSimulated = new TimeSeriesContainer();

        for(int i = 0; i < seriesList.size(); i++)
        {
            hmsSeries = (HmsTimeSeries)seriesList.get(i);

            if(hmsSeries.getSeriesType().equals(SeriesType.ofKind(SeriesKind.STAGE)))
            {
                break;
            }
            hmsSeries = null;
        }

        if (hmsSeries != null)
        {
            hmsSeries.read(stageSimulated, false);
        }

        // Stage data alone never creates a viewport: with no flow curve plotted, both stage series
        // are read and then dropped.
        if(FileUtil.countValues(stageSimulated) > 0 && lowerViewport != null)
        {
            HecDataConversion.convertUnits(stageSimulated, getUnitSystem());

            SeriesType seriesType = SeriesType.ofKind(SeriesKind.STAGE);
            DataDisplayInfo displayInfo = new DataDisplayInfo(getComputeType(),
                getProjectName(), getVariableName(), getDepthAreaName(), getElementName(),
                seriesType);

            DataDisplayInfoSeries series = new DataDisplayInfoSeries(
                stageSimulated, displayInfo);

            // Simulated stage always uses orange style number 2, independent of curveNumber.
            G2dLineProperties props =
                CurveFactory.getOrangeStyle(getCache(), 2, series.getName());

            // Stage goes on the Y2 axis so its units stay apart from the flow axis Y1.
            lowerViewport.addCurve("Y2", series, props);

            lowerViewport.setAxisLabel("Y2", series.getYAxisName() +
                " (" + series.yunits + ")");
        }

        TimeSeriesContainer stageObserved = new TimeSeriesContainer();

        for(int i = 0; i < seriesList.size(); i++ )
        {
            hmsSeries = (HmsTimeSeries)seriesList.get(i);

            if (hmsSeries.getSeriesType().equals(SeriesType.ofKind(SeriesKind.OBSERVED_STAGE)))
            {
                break;
            }
            hmsSeries = null;
        }

        if (hmsSeries != null)
        {
            hmsSeries.read(stageObserved, false);
        }

        if(FileUtil.countValues(stageObserved) > 0 && lowerViewport != null)
        {
            HecDataConversion.convertUnits(stageObserved, getUnitSystem());

            SeriesType seriesType = SeriesType.ofKind(SeriesKind.OBSERVED_STAGE);
            DataDisplayInfo displayInfo = new DataDisplayInfo(getComputeType(),
                getProjectName(), getVariableName(), getDepthAreaName(), getElementName(),
                seriesType);

            DataDisplayInfoSeries series = new DataDisplayInfoSeries(
                stageObserved, displayInfo);

            // Observed stage shares Y2 with simulated stage and is drawn with the observed
            // white-fill style.
            lowerViewport.addCurve("Y2", series, CurveFactory.getObservedWhiteFillStyle(
                getCache(), series.getName()));
            // When both stage series are present this sets the Y2 label a second time, after the
            // simulated stage did.
            lowerViewport.setAxisLabel("Y2", series.getYAxisName() + " (" + series.yunits + ")");
        }

        // The graph is built and titled only when some flow curve produced a viewport.
        if (plotLayout.getViewportCount() > 0)
        {
            // A new PlotPanel replaces the inherited graph field each time a viewport exists, and
            // the legend gets a titled border from getLegendTitle before the title is chosen.
            graph = new PlotPanel();
            graph.setIgnorePopupPlotEvents(true);

            graph.buildComponents(plotLayout);

            String borderTitle = getLegendTitle();

            TitledBorder titleBorder = BorderFactory.createTitledBorder(borderTitle);

            graph.getLegendPanel().setBorder(titleBorder);

            String title;

            // Each compute type picks its own message key and argument list, and all five set the
            // same title font sizes first; a compute type outside these five leaves the graph
            // untitled.
            if (getComputeType().equals(ComputeType.RUN))
            {
                title = Messages.get("SnkGraph_PanelTitle_Run");

                graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
                graph.setTitle(MessageFormat.format(title,
                    new Object[]{getElementName(), getProjectName()}));
            }
            else if (getComputeType().equals(ComputeType.TRIAL))
            {
                title = Messages.get("SnkGraph_PanelTitle_Opt");

                graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
                graph.setTitle(MessageFormat.format(title,
                    new Object[]{getElementName(), getProjectName()}));
            }
            else if (getComputeType().equals(ComputeType.FORECAST))
            {
                // A forecast with an empty variable name uses the two-argument message; a
                // non-empty name selects the three-argument message with the name between element
                // and project.
                if (getVariableName().length() > 0)
                {
                    title = Messages.get("SnkGraph_PanelTitle_ForVar");

                    graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
                    graph.setTitle(MessageFormat.format(title,
                        new Object[]{getElementName(), getVariableName(), getProjectName()}));
                }
                else
                {
                    title = Messages.get("SnkGraph_PanelTitle_For");

                    graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
                    graph.setTitle(MessageFormat.format(title,
                        new Object[]{getElementName(), getProjectName()}));
                }
            }
            else if (getComputeType().equals(ComputeType.DEPTH_AREA))
            {
                title = Messages.get("SnkGraph_PanelTitle_Daa");

                graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
                // Depth-area titles place the depth-area name between the element and project
                // names.
                graph.setTitle(MessageFormat.format(title,
                    new Object[]{getElementName(), getDepthAreaName(), getProjectName()}));
            }
            else if (getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS))
            {
                title = Messages.get("SnkGraph_PanelTitle_Fac");

                graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
                // Frequency titles take four arguments: element, variable, depth-area and project
                // names.
                graph.setTitle(MessageFormat.format(title, new Object[]{getElementName(),
                    getVariableName(), getDepthAreaName(), getProjectName()}));
            }
        }

        // Runs even when no viewport was added; graph is then whatever the field already held and
        // may be null.
        graph.setLabelFontSizes(12, 8, 12, 16);
        // Label and tic fonts get the same four sizes, which differ from the title sizes set
        // above.
        graph.setTicFontSizes(12, 8, 12, 16);

        // The time window spans the cached result's start and end times, whichever series were
        // plotted.
        setTimeWindow(result.getStartTime(), result.getEndTime());

        addMarkers();

        this.setLayout(new BorderLayout());
        this.add(graph, BorderLayout.CENTER);
        // Bounds are taken from the parent, so the graph must already be added to a container or
        // getParent returns null.
        graph.setBounds(0, 0, this.getParent().getWidth(), this.getParent().getHeight());
        // Painting comes last, once the graph holds its curves, title, fonts, time window and
        // bounds.
        graph.paintGfx();
    }

    @Override
    protected List<HmsTimeSeries> collectSeries()
    {
        // Appends the flow series of a freshly restored result after the superclass's own series;
        // collectFlowSeries receives null when no result is cached.
        List seriesList = super.collectSeries();

        seriesList.addAll(collectFlowSeries(restoreFromCache()));

        return seriesList;
    }
}
