/*
 * Tree node for the explorer whose user object is expected to be a NodeData. It orders itself
 * against other nodes by item name through the shared collator. It also caches whether results
 * exist for what it stands for. The type predicates read the NodeData type, and refreshHasData
 * tries them in a fixed order to pick which result store in ProjectDataRegistry to ask, keyed by
 * names from the item's DataDisplayInfo. The cached flag changes only through setHasData or
 * refreshHasData, so getHasData returns whatever was stored last.
 */
package hms.gui.explorer;

import hms.NodeData;
import hms.NodeType;
import hms.cache.EnsembleResults;
import hms.cache.MonteCarloResults;
import hms.gui.results.DataDisplayInfo;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.project.ComputeType;

import javax.swing.tree.DefaultMutableTreeNode;

public class ExplorerNode extends DefaultMutableTreeNode implements Comparable {
    /**
     * Cached result flag; it stays false until refreshHasData or setHasData sets it and is never
     * recomputed on read.
     */
    private boolean hasData = false;

    /**
     * Passing true to DefaultMutableTreeNode lets this node have children; the user object is
     * stored as given.
     */
    ExplorerNode(Object obj) {
        super(obj, true);
    }

    /**
     * Both nodes' user objects are cast to NodeData, so a node holding any other user object
     * throws ClassCastException here; the collator's sign is returned unchanged.
     */
    public int compareByName(ExplorerNode node) throws ClassCastException {
        String name1 = ((NodeData) getUserObject()).getItem().getName();
        String name2 = ((NodeData) node.getUserObject()).getItem().getName();
        int rv = DataUtil.getCollator().compare(name1, name2);
        return rv;
    }

    /**
     * Returns the stored flag without asking any result store.
     */
    protected boolean getHasData() {
        return hasData;
    }

    /**
     * Overwrites the cached flag directly; the next refreshHasData call replaces it.
     */
    protected void setHasData(boolean hd) {
        hasData = hd;
        return;
    }

    protected boolean refreshHasData() {
        // Resetting first means that a lookup finding nothing, or a compute type that no branch
        // matches, leaves the flag false.
        hasData = false;

        // This cast runs before any type check, so every node refreshed here, including one that
        // falls to the final else, needs a NodeData user object whose item data is a
        // DataDisplayInfo.
        DataDisplayInfo ddi = (DataDisplayInfo) ((NodeData) getUserObject())
            .getItem().getData();

        // Predicates are tried in this order and the first match wins; run and optimization-trial
        // nodes are keyed by compute name alone.
        if (isRun()) {
            hasData = ProjectDataRegistry.getRunResults()
                .hasResults(ddi.getComputeName());
        } else if (isOptimizationTrial()) {
            hasData = ProjectDataRegistry.getOptimizationResults()
                .hasResults(ddi.getComputeName());
        } else if (isForecastAlternative()) {
            // Forecast results are keyed by compute name plus alternative name.
            hasData = ProjectDataRegistry.getForecastResults()
                .hasResults(ddi.getComputeName(), ddi.getAlternativeName());
        } else if (isDepthAreaAnalysis() || isDepthAreaAnalysisPoint()) {
            // A depth-area analysis and its point nodes both ask only by compute name, so a point
            // shows data whenever that compute has results.
            hasData = ProjectDataRegistry.getDepthAreaResults()
                .hasResults(ddi.getComputeName());
        } else if (isUncertaintyAnalysis()) {
            // Uncertainty nodes go through the project's Monte Carlo manager rather than a result
            // cache; when no analysis has that name the flag stays false.
            MonteCarloAnalysis analysis =
                ProjectDataRegistry.getProject().getMonteCarloManager()
                    .getAnalysis(
                ddi.getComputeName());
            if (analysis != null && analysis.hasResults()) {
                hasData = true;
            }
        } else if (isFrequencyAnalysis()) {
            hasData = ProjectDataRegistry.getFrequencyResults()
                .hasResults(ddi.getComputeName());
        } else if (isEnsembleAnalysis()) {
            hasData = ProjectDataRegistry.getEnsembleCatalog()
                .hasResults(ddi.getComputeName());
        } else if (isHydraulicElement()) {
            if (ddi.getComputeType().equals(ComputeType.RUN)) {
                hasData = ProjectDataRegistry.getRunResults()
                    .hasElementResults(ddi.getComputeName(), ddi.getElementName());
            } else if (ddi.getComputeType().equals(ComputeType.TRIAL)) {
                hasData = ProjectDataRegistry.getOptimizationResults()
                    .hasElementResults(ddi.getComputeName(), ddi.getElementName());
            } else if (ddi.getComputeType().equals(ComputeType.FORECAST)) {
                hasData = ProjectDataRegistry.getForecastResults()
                    .hasElementResults(ddi.getComputeName(), ddi.getAlternativeName(), ddi.getElementName());
            } else if (ddi.getComputeType().equals(ComputeType.DEPTH_AREA)) {
                // Depth-area and frequency element lookups insert the analysis name between the
                // compute name and the element name.
                hasData = ProjectDataRegistry.getDepthAreaResults()
                    .hasElementResults(ddi.getComputeName(), ddi.getAnalysisName(), ddi.getElementName());
            } else if (ddi.getComputeType().equals(ComputeType.MONTE_CARLO)) {
                // Monte Carlo element results count as data when either list is non-empty: an
                // empty analysis list with two frequency entries gives true, and a null results
                // object gives false.
                MonteCarloResults results =
                    ProjectDataRegistry.getMonteCarloResults()
                        .getElementResults(
                        ddi.getComputeName(), ddi.getElementName());

                if (results != null) {
                    if (results.getAnalysisResults()
                        .size() > 0) {
                        hasData = true;
                    } else if (results.getFrequencyResults()
                        .size() > 0) {
                        hasData = true;
                    }
                }
            } else if (ddi.getComputeType().equals(ComputeType.ENSEMBLE_ANALYSIS)) {
                // Ensemble element results follow the same either-list rule as the Monte Carlo
                // branch above.
                EnsembleResults results =
                    ProjectDataRegistry.getEnsembleCatalog()
                        .getElementResults(
                        ddi.getComputeName(), ddi.getElementName());

                if (results != null) {
                    if (results.getAnalysisResults()
                        .size() > 0) {
                        hasData = true;
                    } else if (results.getFrequencyResults()
                        .size() > 0) {
                        hasData = true;
                    }
                }
            } else if (ddi.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
                hasData = ProjectDataRegistry.getFrequencyResults()
                    .hasElementResults(ddi.getComputeName(), ddi.getAnalysisName(), ddi.getElementName());
            }
        } else {
            // Any node whose type matches none of the checks above is treated as having data.
            hasData = true;
        }

        // The returned value is the same one now stored in the field.
        return hasData;
    }

    /**
     * Like every predicate here, a user object that is not a NodeData, null included, yields false
     * instead of throwing.
     */
    boolean isSubbasin() {
        Object userObject = getUserObject();
        if (userObject instanceof NodeData &&
            ((NodeData) userObject).getType()
                .equals(NodeType.SUBBASIN)) {
            return true;
        } else {
            return false;
        }
    }

    boolean isReach() {
        Object userObject = getUserObject();
        if (userObject instanceof NodeData &&
            ((NodeData) userObject).getType()
                .equals(NodeType.REACH)) {
            return true;
        } else {
            return false;
        }
    }

    boolean isReservoir() {
        Object userObject = getUserObject();
        if (userObject instanceof NodeData &&
            ((NodeData) userObject).getType()
                .equals(NodeType.RESERVOIR)) {
            return true;
        } else {
            return false;
        }
    }

    boolean isJunction() {
        Object userObject = getUserObject();
        if (userObject instanceof NodeData &&
            ((NodeData) userObject).getType()
                .equals(NodeType.JUNCTION)) {
            return true;
        } else {
            return false;
        }
    }

    boolean isSource() {
        Object userObject = getUserObject();
        if (userObject instanceof NodeData &&
            ((NodeData) userObject).getType()
                .equals(NodeType.SOURCE)) {
            return true;
        } else {
            return false;
        }
    }

    boolean isSink() {
        Object userObject = getUserObject();
        if (userObject instanceof NodeData &&
            ((NodeData) userObject).getType()
                .equals(NodeType.SINK)) {
            return true;
        } else {
            return false;
        }
    }

    boolean isDiversion() {
        Object userObject = getUserObject();
        if (userObject instanceof NodeData &&
            ((NodeData) userObject).getType()
                .equals(NodeType.DIVERSION)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isRun() {
        Object userObject = getUserObject();
        if (userObject instanceof NodeData &&
            ((NodeData) userObject).getType()
                .equals(NodeType.RUN)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isOptimizationTrial() {
        Object userObject = getUserObject();
        if (userObject instanceof NodeData &&
            ((NodeData) userObject).getType()
                .equals(NodeType.OPTIMIZATION_TRIAL)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for any of the seven element types: subbasin, reach, junction, reservoir, source,
     * diversion and sink. refreshHasData routes all seven through its compute-type dispatch.
     */
    boolean isHydraulicElement() {
        if (isSubbasin() || isReach() ||
            isJunction() || isReservoir() ||
            isSource() || isDiversion() ||
            isSink()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isDepthAreaAnalysis() {
        Object userObject = getUserObject();
        if (userObject instanceof NodeData &&
            ((NodeData) userObject).getType()
                .equals(NodeType.DEPTH_AREA_ANALYSIS)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Kept apart from isDepthAreaAnalysis, so a caller that asks only isDepthAreaAnalysis does not
     * match point nodes; refreshHasData checks both.
     */
    boolean isDepthAreaAnalysisPoint() {
        Object userObject = getUserObject();
        if (userObject instanceof NodeData &&
            ((NodeData) userObject).getType()
                .equals(NodeType.DEPTH_AREA_ANALYSIS_POINT)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isForecastAlternative() {
        Object userObject = getUserObject();
        if (userObject instanceof NodeData &&
            ((NodeData) userObject).getType()
                .equals(NodeType.FORECAST_ALTERNATIVE)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isUncertaintyAnalysis() {
        Object userObject = getUserObject();
        if (userObject instanceof NodeData &&
            ((NodeData) userObject).getType()
                .equals(NodeType.UNCERTAINTY_ANALYSIS)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the type comparison directly, which gives the same result as the if/else form of the
     * predicates above.
     */
    public boolean isFrequencyAnalysis() {
        Object userObject = getUserObject();
        if (userObject instanceof NodeData) {
            return ((NodeData) userObject).getType().equals(NodeType.FREQUENCY_ANALYSIS);
        } else {
            return false;
        }
    }

    public boolean isEnsembleAnalysis() {
        Object userObject = getUserObject();
        if (userObject instanceof NodeData) {
            return ((NodeData) userObject).getType().equals(NodeType.ENSEMBLE_ANALYSIS);
        } else {
            return false;
        }
    }

    /**
     * Raw Comparable: an argument that is not an ExplorerNode throws ClassCastException from the
     * cast. The order matches NodeNameComparator, since both delegate to compareByName.
     */
    @Override
    public int compareTo(Object o) {
        return compareByName((ExplorerNode) o);
    }
}
