/*
 * Chooses the icon drawn beside each explorer tree node from the node's NodeType and, for basin
 * element types, from whether its data is checked. Every icon is loaded once from IconStore by
 * key, in field initializers or the constructor. getTreeCellRendererComponent first lets the Swing
 * default renderer set text, colors and a default icon, then replaces the icon. For typed nodes it
 * also enables the label only when the node has data. getToolTipText reads that enabled state, so
 * a row without data gets a tooltip and other rows get none. IconTreeCellEditor asks this renderer
 * for its icon, so a node being edited keeps the icon it was drawn with.
 */
package hms.gui.explorer;

import hms.IconStore;
import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.Project;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Class for tree cell rendering.
 */
class IconTreeCellRenderer extends DefaultTreeCellRenderer
{
    /**
     * Icon - Subbasin
     */
    private ImageIcon subbasinIcon = IconStore.getIcon("EX_Subbasin");

    /**
     * Icon - Reservoir
     */
    private ImageIcon reservoirIcon = IconStore.getIcon("EX_Reservoir");

    /**
     * Icon - Sink
     */
    private ImageIcon sinkIcon = IconStore.getIcon("EX_Sink");

    /**
     * Icon - Source
     */
    private ImageIcon sourceIcon = IconStore.getIcon("EX_Source");

    /**
     * Icon - Reach
     */
    private ImageIcon reachIcon = IconStore.getIcon("EX_Reach");

    /**
     * Icon - Junction
     */
    private ImageIcon junctionIcon = IconStore.getIcon("EX_Junction");

    /**
     * Icon - Diversion
     */
    private ImageIcon diversionIcon = IconStore.getIcon("EX_Diversion");

    /**
     * Icon - Subbasin Checked
     */
    private ImageIcon subbasinCPIcon = IconStore.getIcon("EX_SubbasinCP");

    /**
     * Icon - Reservoir Checked
     */
    private ImageIcon reservoirCPIcon = IconStore.getIcon("EX_ReservoirCP");

    /**
     * Icon - Sink Checked
     */
    private ImageIcon sinkCPIcon = IconStore.getIcon("EX_SinkCP");

    /**
     * Icon - Source Checked
     */
    private ImageIcon sourceCPIcon = IconStore.getIcon("EX_SourceCP");

    /**
     * Icon - Reach Checked
     */
    private ImageIcon reachCPIcon = IconStore.getIcon("EX_ReachCP");

    /**
     * Icon - Junction Checked
     */
    private ImageIcon junctionCPIcon = IconStore.getIcon("EX_JunctionCP");

    /**
     * Icon - Diversion Checked
     */
    private ImageIcon diversionCPIcon = IconStore.getIcon("EX_DiversionCP");

    /**
     * Icon - Run
     */
    private ImageIcon runIcon = IconStore.getIcon("EX_Run");

    /**
     * Icon - Optimize
     */
    private ImageIcon optimizeIcon = IconStore.getIcon("EX_Optimize");

    /**
     * Icon - Analysis
     */
    private ImageIcon analysisIcon = IconStore.getIcon("EX_Analysis");

    /**
     * Icon - Forecast Alternative
     */
    private ImageIcon forecastAlternativeIcon = IconStore.getIcon("EX_ForecastAlternative");

    /**
     * Icon - Uncertainty
     */
    private ImageIcon uncertaintyAnalysisIcon = IconStore.getIcon("EX_UncertaintyAnalysis");

    /**
     * Icon - Frequency Analysis
     */
    private ImageIcon frequencyAnalysisIcon;

    /**
     * Icon - Ensemble Analysis
     */
    private ImageIcon ensembleAnalysisIcon = IconStore.getIcon("EX_EnsembleAnalysis");

    /**
     * Icon - Generic Component
     */
    private ImageIcon componentIcon;

    /**
     * Icon - Graph
     */
    private ImageIcon graphIcon;

    /**
     * Icon - Summary Table
     */
    private ImageIcon summaryTableIcon;

    /**
     * Icon - Global Summary Table
     */
    private ImageIcon globalSummaryTableIcon;

    /**
     * Icon - Time Series Table
     */
    private ImageIcon timeSeriesTableIcon;

    /**
     * Create renderer with inputs.
     *
     * @param model Project
     */
    IconTreeCellRenderer(Project model)
    {
        // Field initializers run before this body, so by the time construction ends every icon
        // field has been looked up, whether it was set at declaration or here; the model argument
        // is not kept.
        frequencyAnalysisIcon = IconStore.getIcon("EX_FrequencyAnalysis");
        globalSummaryTableIcon = IconStore.getIcon("EX_GlobalSummaryTable");
        summaryTableIcon = IconStore.getIcon("EX_SummaryTable");
        graphIcon = IconStore.getIcon("EX_Graph");
        timeSeriesTableIcon = IconStore.getIcon("EX_TimeSeriesTable");
        componentIcon = IconStore.getIcon("EX_Component");
    }

    /**
     * Configure the icon and return the component for display.
     *
     * @param tree Project tree
     * @param value The element
     * @param selected flag
     * @param expanded flag
     * @param leaf flag
     * @param row row index
     * @param hasFocus flag
     *
     * @return The renderer component
     *
     * @see DefaultTreeCellRenderer
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
        boolean hasFocus)
    {
        // The super call must come first. It sets the text, selection colors, a default icon and
        // the enabled state from tree.isEnabled(), and it returns this same label. The setIcon
        // calls below therefore only override the icon, and nodes that skip updateEnabled keep the
        // enabled state set here.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

        // value must be an ExplorerNode whose user object is a NodeData; any other node class or
        // user object fails here with a ClassCastException.
        ExplorerNode node = (ExplorerNode) value;
        NodeData data = (NodeData) node.getUserObject();

        NodeType type = data.getType();

        // The seven basin element types each have a plain icon and a CP variant chosen by the
        // checked flag. For example, a checked REACH node gets reachCPIcon and an unchecked one
        // gets reachIcon. All seven are then greyed out when the node has no data.
        if (type.equals(NodeType.SUBBASIN))
        {
            if (data.isChecked())
            {
                setIcon(subbasinCPIcon);
            }
            else
            {
                setIcon(subbasinIcon);
            }

            updateEnabled(node);
        }
        else if (type.equals(NodeType.RESERVOIR))
        {
            if (data.isChecked())
            {
                setIcon(reservoirCPIcon);
            }
            else
            {
                setIcon(reservoirIcon);
            }

            updateEnabled(node);
        }
        else if (type.equals(NodeType.SINK))
        {
            if (data.isChecked())
            {
                setIcon(sinkCPIcon);
            }
            else
            {
                setIcon(sinkIcon);
            }

            updateEnabled(node);
        }
        else if (type.equals(NodeType.SOURCE))
        {
            if (data.isChecked())
            {
                setIcon(sourceCPIcon);
            }
            else
            {
                setIcon(sourceIcon);
            }

            updateEnabled(node);
        }
        else if (type.equals(NodeType.REACH))
        {
            if (data.isChecked())
            {
                setIcon(reachCPIcon);
            }
            else
            {
                setIcon(reachIcon);
            }

            updateEnabled(node);
        }
        else if (type.equals(NodeType.DIVERSION))
        {
            if (data.isChecked())
            {
                setIcon(diversionCPIcon);
            }
            else
            {
                setIcon(diversionIcon);
            }

            updateEnabled(node);
        }
        else if (type.equals(NodeType.JUNCTION))
        {
            if (data.isChecked())
            {
                setIcon(junctionCPIcon);
            }
            else
            {
                setIcon(junctionIcon);
            }

            updateEnabled(node);
        }
        else if (type.equals(NodeType.RUN))
        {
            // Each analysis kind from here down to ENSEMBLE_ANALYSIS has one fixed icon and is
            // enabled only when its node has data.
            setIcon(runIcon);
            updateEnabled(node);
        }
        else if (type.equals(NodeType.OPTIMIZATION_TRIAL))
        {
            setIcon(optimizeIcon);
            updateEnabled(node);
        }
        else if (type.equals(NodeType.DEPTH_AREA_ANALYSIS))
        {
            setIcon(analysisIcon);
            updateEnabled(node);
        }
        else if (type.equals(NodeType.FORECAST_ALTERNATIVE))
        {
            setIcon(forecastAlternativeIcon);
            updateEnabled(node);
        }
        else if (type.equals(NodeType.UNCERTAINTY_ANALYSIS))
        {
            setIcon(uncertaintyAnalysisIcon);
            updateEnabled(node);
        }
        else if (type.equals(NodeType.UNCERTAINTY_PARAMETER))
        {
            // UNCERTAINTY_PARAMETER, and FREQUENCY_ORDINATE below, have no icon of their own and
            // reuse the generic component icon.
            setIcon(componentIcon);
            updateEnabled(node);
        }
        else if (type.equals(NodeType.FREQUENCY_ANALYSIS))
        {
            setIcon(frequencyAnalysisIcon);
            updateEnabled(node);
        }
        else if (type.equals(NodeType.FREQUENCY_ORDINATE))
        {
            setIcon(componentIcon);
            updateEnabled(node);
        }
        else if (type.equals(NodeType.ENSEMBLE_ANALYSIS))
        {
            setIcon(ensembleAnalysisIcon);
            updateEnabled(node);
        }
        else if (type.equals(NodeType.GRAPH_OBJECTIVE_FUNCTION) || type.equals(NodeType.GRAPH_CONVERGENCE_STATISTIC) ||
            type.equals(NodeType.GRAPH_OPTIMIZED_PARAMETER) || type.equals(NodeType.GRAPH_OPTIMIZED_OBS_DATA) ||
            type.equals(NodeType.GRAPH_ELEMENT_RUN) || type.equals(NodeType.GRAPH_ELEMENT_OPT) || type.equals(NodeType.GRAPH_ELEMENT_DAA) ||
            type.equals(NodeType.GRAPH_ELEMENT_FOR) || type.equals(NodeType.GRAPH_ELEMENT_FAC) ||
            type.equals(NodeType.SUMMARY_UNCERTAINTY_TIMESERIES) || type.equals(NodeType.SUMMARY_ENSEMBLE_TIMESERIES) ||
            type.equals(NodeType.FREQUENCY_CURVE_GRAPH))
        {
            // Every graph-style result type listed in the condition above shares the graph icon.
            // The next two branches group summary tables and global summary tables the same way.
            setIcon(graphIcon);
            updateEnabled(node);
        }
        else if (type.equals(NodeType.SUMMARY_ELEMENT_OPT) || type.equals(NodeType.SUMMARY_ELEMENT_RUN) ||
            type.equals(NodeType.SUMMARY_ELEMENT_DAA) || type.equals(NodeType.SUMMARY_ELEMENT_FOR) ||
            type.equals(NodeType.SUMMARY_ELEMENT_FAC) || type.equals(NodeType.SUMMARY_OBJECTIVE_FUNCTION) ||
            type.equals(NodeType.SUMMARY_OPTIMIZED_PARAMETERS) || type.equals(NodeType.SUMMARY_DA_PEAK_FLOW) ||
            type.equals(NodeType.SUMMARY_UNCERTAINTY_VARIABLE) || type.equals(NodeType.SUMMARY_UNCERTAINTY_STATISTIC) ||
            type.equals(NodeType.SUMMARY_ENSEMBLE_STATISTIC) || type.equals(NodeType.FREQUENCY_CURVE_TABLE))
        {
            setIcon(summaryTableIcon);
            updateEnabled(node);
        }
        else if (type.equals(NodeType.SUMMARY_RUN_GLOBAL) || type.equals(NodeType.SUMMARY_FAC_GLOBAL) ||
            type.equals(NodeType.SUMMARY_RUN_CALIBRATION))
        {
            setIcon(globalSummaryTableIcon);
            updateEnabled(node);
        }
        else if (type.equals(NodeType.RUN_RESULT))
        {
            // These per-compute result nodes use the same component icon as plain leaves. Unlike
            // plain leaves, they also pass through updateEnabled, so they grey out when no data is
            // present.
            setIcon(componentIcon);
            updateEnabled(node);
        }
        else if (type.equals(NodeType.OPTIMIZATION_RESULT))
        {
            setIcon(componentIcon);
            updateEnabled(node);
        }
        else if (type.equals(NodeType.DEPTH_AREA_RESULT))
        {
            setIcon(componentIcon);
            updateEnabled(node);
        }
        else if (type.equals(NodeType.FORECAST_RESULT))
        {
            setIcon(componentIcon);
            updateEnabled(node);
        }
        else if (type.equals(NodeType.FREQUENCY_RESULT))
        {
            setIcon(componentIcon);
            updateEnabled(node);
        }
        else if (type.equals(NodeType.TIMESERIES_ELEMENT_RUN) || type.equals(NodeType.TIMESERIES_ELEMENT_OPT) ||
            type.equals(NodeType.TIMESERIES_ELEMENT_DAA) || type.equals(NodeType.TIMESERIES_ELEMENT_FOR) ||
            type.equals(NodeType.TIMESERIES_ELEMENT_FAC))
        {
            setIcon(timeSeriesTableIcon);
            updateEnabled(node);
        }
        else if (row == 0 && leaf)
        {
            // Only types not matched above reach this point, and they never call updateEnabled. A
            // leaf in row 0, the first visible row, gets the closed folder icon rather than the
            // component icon, so an empty top row still looks like a folder.
            setIcon(getClosedIcon());
        }
        else if (leaf)
        {
            // Any other untyped leaf is drawn with the generic component icon.
            setIcon(componentIcon);
        }
        else if (expanded)
        {
            // Untyped nodes with children get the open or closed folder icon depending on whether
            // the row is expanded.
            setIcon(getOpenIcon());
        }
        else
        {
            setIcon(getClosedIcon());
        }

        // selected is the protected DefaultTreeCellRenderer field that its painting reads to
        // choose the selection background and border.
        this.selected = selected;

        // The same label is returned for every row and reused for the next one. That is why every
        // branch above sets an icon; otherwise a row would show the icon left over from the
        // previously rendered row.
        return this;
    }

    /**
     * Enable the renderer only if the node has data.
     *
     * @param node The node
     */
    private void updateEnabled(ExplorerNode node)
    {
        // The enabled flag makes the label paint greyed text and a disabled icon. It is also the
        // only signal getToolTipText uses to decide whether to show a tooltip.
        if (node.getHasData()) setEnabled(true);
        else setEnabled(false);
    }

    /**
     * Get the tooltip text for the node.
     *
     * @return The tooltip text, or <code>null</code>
     */
    public String getToolTipText()
    {
        // JTree gets a row's tooltip by rendering that row and then asking this component.
        // isEnabled therefore reflects the node under the pointer, and returning null shows no
        // tooltip for rows that have data.
        if (isEnabled())
        {
            return null;
        }
        else
        {
            // A disabled row shows the localized text stored under the ResultNotAvailableTT key.
            // This includes untyped rows when the whole tree is disabled, since they keep the
            // enabled state from the super call.
            return Messages.getText("ResultNotAvailableTT");
        }
    }

}
