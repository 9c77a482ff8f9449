/*
 * Refreshes a ResultsGraph when one of its display items names a compute that has just finished in
 * the project result cache this listener watches. onElementNotify finds a display item with the
 * same compute type and a collator-equal name, asks the owner to schedule a refresh, and queues a
 * legend retitle and repaint on the Swing event thread. If the matching item is the graph's first
 * one, its result is looked up again so the graph's target unit system follows it. unregister
 * clears the owner reference.
 */
package hms.gui.results;

import hms.Messages;
import hms.cache.ProjectCache;
import hms.cache.ProjectListenerBase;
import hms.cache.SimulationResult;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;

import java.text.Collator;
import java.util.logging.Level;

import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

class GraphProjectListener extends ProjectListenerBase {
    /**
     * Cleared by unregister, unlike graph; ResultsGraph passes itself as both graph and owner.
     */
    private ResultsGraph owner;
    final ResultsGraph graph;

    public GraphProjectListener(ResultsGraph graph, ProjectCache cache, ResultsGraph owner) {
        super(cache);
        this.graph = graph;
        this.owner = owner;
    }

    /**
     * Releases the listener and drops the reference to the owning graph.
     */
    @Override
    public void unregister() {
        super.unregister();
        this.owner = null;
    }

    @Override
    public void onElementNotify(ComputeBase computeBase, boolean success) {
        try {
            // Matching can also reset graph.targetUnitSystem as a side effect. After unregister
            // the owner is null, so a matching notification throws here and the
            // NullPointerException is swallowed below.
            boolean ownerInteresetedInAnyResult = matchesCompute(computeBase);
            if (ownerInteresetedInAnyResult) {
                this.owner.scheduleRefresh();
                // Deferred with invokeLater so the border change and repaint happen on the event
                // dispatch thread.
                SwingUtilities.invokeLater(this::updateLegend);
            }
        } catch (NullPointerException ignored) {

        }
    }

    private void updateLegend() {
        // The body is posted to the event queue again, so it runs on a later turn of the queue
        // than the call itself.
        SwingUtilities.invokeLater(() -> {
            // Only a TitledBorder, which buildGraph installs, is retitled; any other border is
            // left alone, but the graph is still revalidated and repainted.
            if (this.graph.graph.getLegendPanel().getBorder() instanceof TitledBorder) {
                TitledBorder border = ((TitledBorder) this.graph.graph.getLegendPanel().getBorder());
                String legendTitle = Messages.getString("Graph_Legend");
                // When any display item is expired, the title becomes the legend text, " - ", and
                // the expired message.
                if (this.graph.isExecutionExpired()) {
                    legendTitle = legendTitle.concat(" - ").concat(Messages.getString(
                            "ElemGraph_ExecutionExpired"));
                }
                border.setTitle(legendTitle);
            }
            this.graph.graph.revalidate();
            this.graph.graph.paintGfx();
        });
    }

    private boolean matchesCompute(ComputeBase computeBase) {
        boolean ownerInteresetedInAnyResult = false;
        // Names are compared with DataUtil's collator rather than String.equals, so equality
        // follows that collator's rules.
        Collator collator = DataUtil.getCollator();
        for (int i = 0; i < this.graph.displayInfos.size(); i++) {
            DataDisplayInfo info = this.graph.displayInfos.get(i);
            if (info.getComputeType().equals(computeBase.getComputeType()) &&
                    collator.equals(info.getComputeName(), computeBase.getName())) {
                ownerInteresetedInAnyResult = true;
                // Only the first match counts, because of the break. With items [run R1, run R2],
                // a notice for R2 matches at index 1 and returns true without a lookup; a notice
                // for R1 matches at index 0 and reloads the unit system.
                if (i == 0) {
                    loadResult(info);
                }
                break;
            }
        }
        return ownerInteresetedInAnyResult;
    }

    private void loadResult(DataDisplayInfo info) {
        SimulationResult result = null;
        // The registry lookup is chosen by compute type, the same way ResultsGraph.loadInfo does
        // it. Any other compute type leaves result null and the unit system unchanged.
        if (info.getComputeType().equals(ComputeType.RUN)) {
            result = ProjectDataRegistry.getRunResults().findRun(info.getComputeName(), info.getElementName(), false);
        } else if (info.getComputeType().equals(ComputeType.TRIAL)) {
            result = ProjectDataRegistry.getOptimizationResults().findTrial(info.getComputeName(), info.getElementName(), false);
        } else if (info.getComputeType().equals(ComputeType.FORECAST)) {
            result = ProjectDataRegistry.getForecastResults().findForecast(info.getComputeName(), info.getAlternativeName(), info.getElementName(), false);
        } else if (info.getComputeType().equals(ComputeType.DEPTH_AREA)) {
            result = ProjectDataRegistry.getDepthAreaResults().findDepthArea(info.getComputeName(), info.getElementName(), info.getElementName(), false);
        } else if (info.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
            result = ProjectDataRegistry.getFrequencyResults().findFrequency(info.getComputeName(), info.getElementName(), info.getElementName(), info.getAlternativeName(), false);
        }
        try {
            if (result != null) {
                this.graph.targetUnitSystem = result.getUnitSystem();
            }
        } catch (NullPointerException n) {
            ResultsGraph.logger.log(Level.WARNING, n, n::getMessage);
        }
    }
}
