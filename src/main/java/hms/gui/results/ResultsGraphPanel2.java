/*
 * Graph panel that plots a list of curves set from outside rather than dropped in. layoutDefault
 * builds a new plot layout with one viewport, puts every curve on axis Y1 and sets the legend
 * border and font sizes; layoutFromCache instead clears the existing viewports and re-adds each
 * curve to the viewport the cache records as its owner.
 */
package hms.gui.results;

import hec.geometry.Scale;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dObject;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.Viewport;
import hec.gfx2d.ViewportLayout;

import hms.Messages;
import hms.gui.GraphOwner;

import java.awt.dnd.DropTargetDropEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;

/**
 * Single graph view that is passed the data sets to graph from the owner.
 */
public class ResultsGraphPanel2
        extends DropGraphPanel {

    // Data Sets
    transient List<G2dObject> curves;

    public ResultsGraphPanel2(GraphOwner owner) {
        super(owner);
        curves = new ArrayList<>();
    }

    /**
     * Keeps the given list itself, not a copy; it is read by the next layout.
     */
    public void setCurves(List<G2dObject> newCurves) {
        curves = newCurves;
    }

    @Override
    public void dispose() {
        this.setVisible(false);
    }

    private void buildLayout() {
        PlotLayout layout = new PlotLayout();
        layout.setHasToolbar(false);
        ViewportLayout vpLayout = layout.addViewport();
        curves.forEach(curve -> {
            String yAxis;
            yAxis = "Y1";
            vpLayout.addCurve(yAxis, curve);
        });
        graph.buildComponents(layout);
        String title = Messages.getText("Graph_Legend");
        graph.getLegendPanel().setBorder(BorderFactory.createTitledBorder(title));
        graph.setLabelFontSizes(12, 8, 12, 16);
        graph.setTicFontSizes(12, 8, 12, 16);
        graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
    }

    @Override
    public void drop(DropTargetDropEvent event) {
        return;
    }

    @Override
    public void layoutDefault() {
        buildLayout();
    }

    @Override
    public void layoutFromCache() {
        GraphCache cache = getCache();
        Viewport[] viewports = graph.getViewports();
        for (Viewport viewport : viewports) {
            viewport.clearPlot(false);
        }
        curves.forEach(curve -> {
            // get the matching viewport for the curve.
            Viewport view = findViewport(
                    cache.findLineOwner(curve.getName()));
            // A curve whose owning viewport is not found is left off the plot.
            if (view != null) {
                Scale scale = null;
                // Names containing "precip" in any case get a precipitation scale if the viewport
                // has one; otherwise the curve goes on the default scale.
                if (curve.getName().toLowerCase().contains("precip")) {
                    scale = findPrecipScale(view);
                }
                G2dLineProperties style = CurveFactory.lookupStyle(curve.getName(), getCache(), null);
                if (scale != null) {
                    view.addG2dObject(curve, style, scale);
                } else {
                    view.addG2dObject(curve, style);
                }

            }
        });
    }
}
