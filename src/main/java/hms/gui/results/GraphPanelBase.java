/*
 * Wraps a PlotPanel and rebuilds it while keeping user styling. scheduleRefresh queues a pass on
 * the event thread that saves line, viewport, marker, title, legend and frame state into a
 * GraphCache. It then lays the graph out again through the subclass's layoutFromCache or
 * layoutDefault, reapplies saved state, colors, menus and the mouse adapter, and drops glyphs that
 * have no saved line properties. addObject sends new or updated data to the viewport the cache
 * recorded for its name, updating a matching glyph in place when the data types allow. After each
 * layout, a listener that is an AbstractGraphDialog has every axis widened to cover its plotted
 * data and then receives this panel.
 */
package hms.gui.results;

import hec.geometry.Axis;
import hec.geometry.Scale;
import hec.gfx2d.AxisLabel;
import hec.gfx2d.AxisTics;
import hec.gfx2d.DataType;
import hec.gfx2d.DataTypeFactory;
import hec.gfx2d.G2dComponent;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dLine;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dMarkerPoint;
import hec.gfx2d.G2dMarkerPointProperties;
import hec.gfx2d.G2dObject;
import hec.gfx2d.G2dTimeSeriesLine;
import hec.gfx2d.G2dTitle;
import hec.gfx2d.LegendPanel;
import hec.gfx2d.LegendPanelProp;
import hec.gfx2d.PairedDataSet;
import hec.gfx2d.TitleDrawProp;
import hec.gfx2d.Viewport;
import hec.gfx2d.ViewportDrawProp;

import hms.gui.ComponentLinker;
import hms.gui.Disposable;
import hms.gui.GraphOwner;
import hms.model.data.DataDisplayInfoSeries;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import mil.army.usace.hec.metadata.UnitUtil;

/**
 * the base class for graph panels. Factors out much of the logic needed
 * for managing a {@link PlotPanel}. Note that this is <em>not</em>
 * a subclass of {@code PlotPanel}.
 */
public abstract class GraphPanelBase extends JPanel implements Disposable, Printable {
    /**
     * Foreground color from the look and feel, read once when the class loads; applyForeground
     * passes it as RGB text to the plot parts.
     */
    private static final Color panelForeground = UIManager.getColor("Panel.foreground");
    /**
     * Background of a freshly made JPanel, captured once and painted onto every viewport by
     * applyBackground.
     */
    private static final Color defaultBackground = new JPanel().getBackground();
    PlotPanel graph;
    /**
     * Receives this panel after each layout when it is an AbstractGraphDialog; detachListener
     * nulls it, so later refreshes notify nobody.
     */
    transient GraphOwner listener;
    int refreshCount;
    private final transient GraphCache cache;
    /**
     * For each flag name, four slots indexed by axis id 0 to 3; a null slot reads as true in
     * getFlag.
     */
    private final Map<String, Boolean[]> flagsByName = new HashMap<>();
    /**
     * The four axis positions whose tic panels get popup menus in each viewport.
     */
    private static final int[] axisIndices = {0, 1, 2, 3};
    private final transient LegendMouseListener legendMouseListener;
    /**
     * The last adapter applied; initialize reapplies it so components created by a new layout keep
     * the chosen zoom or pointer mode.
     */
    private String mouseAdapterName  = "hec.gfx2d.G2dPointerAdapter";

    /**
     * The plot and cache are created here, but nothing is laid out until initialize or
     * scheduleRefresh runs.
     */
    GraphPanelBase(GraphOwner listener) {
        this.listener = listener;
        graph = new PlotPanel();
        this.cache = new GraphCache();
        this.legendMouseListener = new LegendMouseListener();
    }

    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        return graph.print(graphics, pageFormat, pageIndex);
    }

    public abstract void initGraph();

    public abstract void layoutDefault();

    public abstract void layoutFromCache();

    /**
     * use layout data in local cache if it exists else use the
     * default layout. always notifies listener when complete
     */
    private void restoreFromCache() {
        // The cache has saved state only once saveState has recorded at least one line name, so
        // the very first layout is the default one.
        if (getCache().hasSavedState()) {
            layoutFromCache();
        } else {
            layoutDefault();
        }
        notifyListener();
    }

    /**
     * Order matters: the layout runs first so that viewports, legend and title exist before
     * listeners, saved state, colors and the adapter are applied to them. The listener is also
     * notified from inside restoreFromCache.
     */
    public void initialize() {
        restoreFromCache();
        installListeners();
        restoreState();
        applyForeground();
        applyBackground();
        applyMouseAdapter(mouseAdapterName);
    }

    /**
     * apply a consistent foreground color to the title, legend,
     * viewport border, and the axis labels and tics
     */
    private void applyForeground() {
        Viewport[] vps = graph.getViewports();

        // With no viewports nothing is recolored, not even the title or the legend.
        if (vps.length > 0) {
            String fg = ComponentLinker.toRgbText(panelForeground);

            graph.getTitlePanel().setForeground(fg);

            LegendPanel legend = graph.getLegendPanel();

            int count = legend.getLegendItemCount();

            for (int i = 0; i < count; i++) {
                legend.getLegendLabel(i).setForeground(fg);
            }

            String[] axes = new String[]{"x1", "x2", "y1", "y2"};

            for (Viewport vp : vps) {
                vp.setBorderColor(fg);

                for (String axis : axes) {
                    AxisLabel axisLabel = vp.getAxisLabel(axis);

                    // An axis that a viewport lacks yields null and is skipped.
                    if (axisLabel != null) {
                        axisLabel.setForeground(fg);
                    }

                    AxisTics tics = vp.getAxisTics(axis);

                    if (tics != null) {
                        tics.setAxisTicColor(fg);
                    }
                }
            }
        }
    }

    /**
     * apply a consistent background color
     */
    private void applyBackground() {
        Viewport[] vps = graph.getViewports();

        if (vps.length > 0) {
            String bgc = ComponentLinker.toRgbText(defaultBackground);

            for (Viewport vp : vps) {

                // The background is made visible first so that the color shows.
                vp.setBackgroundVisible(true);
                vp.setBackground(bgc);
            }
        }
    }

    /**
     * Linear search by exact name; returns null when nothing matches, including for a null name,
     * since equals(null) is false.
     */
    Viewport findViewport(String viewportName) {
        Viewport vp = null;

        for (int i = 0; i < graph.getViewports().length; i++) {
            Viewport vp2 = graph.getViewports()[i];

            if (vp2.getName().equals(viewportName)) {
                vp = vp2;
                break;
            }
        }

        return vp;
    }

    /** The graph's interaction mode; 0 is plain display. */
    int mode;

    /** Removes every curve, axis and legend entry from the plot. */
    void clearPlot() {
        graph.clearPanel();
    }

    /** Rebuilds the plot from the panel's series, keeping the saved line styles. */
    void redrawPlot() {
        scheduleRefresh();
    }

    /**
     * After this, notifyListener skips the dialog update, because null is not an
     * AbstractGraphDialog.
     */
    void detachListener() {
        listener = null;
    }

    void addObject(G2dObject g2dObject) {
        // The viewport comes from the line names saved by saveState. A name that was never saved
        // gives a null owner, so no viewport is found and the object is dropped.
        String vpName = cache.findLineOwner(g2dObject.getName());
        Viewport vp = findViewport(vpName);

        if (vp != null) {
            updateGlyph(g2dObject, vp);
        }
    }

    /**
     * A glyph with the same name keeps its styling and has its data swapped in place when the line
     * and the object are both time series, or when the object is paired data. In any other case
     * the glyph is replaced by a new one.
     */
    private void updateGlyph(G2dObject g2dObject, Viewport vp) {
        G2dGlyph glyph = findGlyph(g2dObject, vp);

        if (glyph != null) {
            G2dLine line = glyph.getLine();

            // The raw times, values and quality replace the line's data, and the glyph's own
            // object gets the same references, so later reads of it, such as in expandAxisLimits,
            // see the new series.
            if (line instanceof G2dTimeSeriesLine && g2dObject instanceof DataDisplayInfoSeries display) {
                ((G2dTimeSeriesLine) line).setRawTimeSeriesData(display.times, display.ydata, display._timeSeries.quality);

                ((DataDisplayInfoSeries)glyph.getG2dObject())._timeSeries = display._timeSeries;
                ((DataDisplayInfoSeries)glyph.getG2dObject()).ydata = display.ydata;
                ((DataDisplayInfoSeries)glyph.getG2dObject()).times = display.times;

            } else if (g2dObject instanceof PairedDataSet display) {
                // Only the first curve, ydata[0], is drawn against the x values, with size giving
                // the point count.
                line.setLineData(display.xdata, display.ydata[0], display.size);

                ((PairedDataSet)glyph.getG2dObject())._pairedData = display._pairedData;
                ((PairedDataSet)glyph.getG2dObject()).ydata = display.ydata;
                ((PairedDataSet)glyph.getG2dObject()).xdata = display.xdata;
            } else {
                //otherwise remove and re-add if the type changed
                vp.getGlyphVector().remove(glyph);
                addGlyph(g2dObject, vp);
            }
        } else {
            // otherwise add line
            addGlyph(g2dObject, vp);
        }
    }

    /**
     * The style comes from CurveFactory.lookupStyle using this panel's cache. With no matching
     * scale, the viewport's first scale is used; with no scales at all, null is passed.
     */
    void addGlyph(G2dObject g2dObject, Viewport vp) {
        Scale scale = findScale(g2dObject, vp);

        G2dLineProperties lineProps = CurveFactory.lookupStyle(g2dObject.getName(), getCache(), null);

        if (scale == null && !vp.getScaleVector().isEmpty()) {
            // if a specific one isn't found, then use the first one
            vp.addG2dObject(g2dObject, lineProps, vp.getScaleVector().get(0));
        } else {
            vp.addG2dObject(g2dObject, lineProps, scale);
        }
    }

    /**
     * Returns the first glyph whose object name equals the given object's name exactly, or null.
     */
    G2dGlyph findGlyph(G2dObject g2dObject, Viewport vp) {
        G2dGlyph gGlyph = null;

        for (G2dGlyph glyph : vp.getGlyphVector()) {
            G2dObject gobj = glyph.getG2dObject();

            if (gobj.getName().equals(g2dObject.getName())) {
                gGlyph = glyph;
                break;
            }
        }

        return gGlyph;
    }

    /**
     * an existing scale is matched first by the data type's axis label,
     * then by the object's own axis names
     */
    private Scale findScale(G2dObject graphObject, Viewport vp) {
        DataTypeFactory factory = DataTypeFactory.getFactory();
        DataType type = factory.getDataType(graphObject);
        String axisLabel = axisLabelFor(graphObject, type);

        // Example: label Flow against x axis Time gives "flow vs time", which is matched
        // case-insensitively against scale names. The second pass builds the same form from the
        // object's own y axis name.
        String specific = axisLabel.toLowerCase() + " vs " + graphObject.getXAxisName().toLowerCase();

        // look for specific match
        for (int i = 0; i < vp.getScaleVector().size(); i++) {
            Scale scale = vp.getScaleVector().elementAt(i);

            if (specific.equalsIgnoreCase(scale.getName())) {
                return scale;
            }
        }

        // look for match based on native names
        String generic = graphObject.getYAxisName().toLowerCase() + " vs " + graphObject.getXAxisName().toLowerCase();
        for (int i = 0; i < vp.getScaleVector().size(); i++) {
            Scale scale = vp.getScaleVector().elementAt(i);

            if (generic.equalsIgnoreCase(scale.getName())) {
                return scale;
            }
        }

        // Null makes addGlyph fall back to the viewport's first scale.
        return null;
    }

    private String axisLabelFor(G2dObject graphObject, DataType type) {
        String axisLabel;
        int unitSystem = graphObject.getUnitSystem();

        // The data type's y axis name is used only for a known type in a valid unit system;
        // otherwise the object's own y axis name is used. Trimming keeps stray spaces out of the
        // scale name.
        if (type != null && type != DataTypeFactory.getFactory().UNDEFINED_DATA_TYPE) {

            axisLabel = UnitUtil.isValidUnitsSystem(unitSystem) ? type.getYAxisName() : graphObject.getYAxisName();
        } else {
            axisLabel = graphObject.getYAxisName();
        }

        return axisLabel.trim();
    }

    /**
     * Returns the first scale whose name contains "precip" in any case, for example "Precip Depth
     * vs Time", or null when none does.
     */
    protected Scale findPrecipScale(Viewport vp) {

        Scale axisScale = null;

        // find the first scale whose name contains precip
        List<Scale> scales = vp.getScaleVector();

        for (Scale scale : scales) {
            String axisScaleName = scale.getName();

            if (axisScaleName.toLowerCase().contains("precip")) {
                axisScale = scale;
                break;
            }

        }
        return axisScale;
    }

    protected PlotPanel getGraph() {
        return graph;
    }

    protected void scheduleRefresh() {
        refreshCount = 0;

        // The task runs on the event thread after pending events, with painting off so no
        // half-built plot shows. saveState must come before initialize, or layoutFromCache would
        // see stale or no saved state and the user's styling would be lost. The legend stays
        // hidden unless restoreLegendAndFrame finds saved legend properties. Stale glyphs can only
        // be removed once the new layout exists.
        SwingUtilities.invokeLater(() -> {
            graph.setPaintEnabled(false);
            saveState();
            graph.setLegendVisible(false);
            initialize();
            removeStaleGlyphs();
            revalidate();
            graph.setPaintEnabled(true);
            repaint();
            notifyListener();
        });
    }

    private void notifyListener() {
        // Only an AbstractGraphDialog listener is told; axes are widened before it receives the
        // panel.
        if (listener instanceof AbstractGraphDialog) {
            expandAxisLimits();
            ((AbstractGraphDialog) listener).setGraphPanel(this);
        }
    }

    /**
     * For each viewport, finds the smallest and largest valid value over all glyphs and curves for
     * each axis name, then widens the matching axes but never narrows them. Y values are grouped
     * under the object's y axis name and x values under its x axis name.
     */
    private void expandAxisLimits() {
        String[] axes = new String[]{"x1", "x2", "y1", "y2"};

        for (Viewport vp : graph.getViewports()) {
            Map<String, Double> minMap = new HashMap<>();
            Map<String, Double> maxMap = new HashMap<>();

            // setup min max for each axis in the vp
            for (String sAxis : axes) {
                Axis axis = vp.getAxis(sAxis);

                if (axis != null) {
                    // Seeds of MAX_VALUE and -MAX_VALUE make an axis with no data fail both tests
                    // in extendAxis, so that axis stays as it was.
                    minMap.put(axis.getName(), Double.MAX_VALUE);
                    maxMap.put(axis.getName(), -Double.MAX_VALUE);
                }
            }

            for (Object vpGlyph : vp.getGlyphVector()) {
                if (vpGlyph instanceof G2dGlyph) {
                    G2dObject g2dObject = ((G2dGlyph) vpGlyph).getG2dObject();

                    // handle x values first since both axis used them
                    double[] xvals = g2dObject.getXValues();
                    double min = minValid(xvals);

                    for (int i = 0; i < g2dObject.getCurveCount(); i++) {
                        double[] yvals = g2dObject.getYValues(i);

                        double localMin = minValid(yvals);
                        double localMax = maxValid(yvals);

                        // A name that is not one of the viewport's axes still gets an entry, but
                        // the final loop finds no axis for it.
                        Double existing = minMap.get(g2dObject.getYAxisName());
                        Double exMax = maxMap.get(g2dObject.getYAxisName());

                        if (existing == null || localMin < existing) {
                            minMap.put(g2dObject.getYAxisName(), localMin);
                        }

                        if (exMax == null || localMax > exMax) {
                            maxMap.put(g2dObject.getYAxisName(), localMax);
                        }
                    }

                    double localMax = maxValid(xvals);

                    Double existing = minMap.get(g2dObject.getXAxisName());
                    Double exMax = maxMap.get(g2dObject.getXAxisName());

                    if (existing == null || min < existing) {
                        minMap.put(g2dObject.getXAxisName(), min);
                    }

                    if (exMax == null || localMax > exMax) {
                        maxMap.put(g2dObject.getXAxisName(), localMax);
                    }
                }
            }

            // Example: an axis from 0 to 100 with data from 5 to 120 has its maximum raised to
            // 120, and its minimum stays at 0. Names match case-insensitively.
            for (Map.Entry<String, Double> axisMinEntry : minMap.entrySet()) {
                String axisName = axisMinEntry.getKey();
                Double minAxisval = axisMinEntry.getValue();
                Double maxAxisval = maxMap.get(axisName);

                for (String axisname : axes) {
                    Axis axis = vp.getAxis(axisname);

                    if (axis != null && axis.getName().equalsIgnoreCase(axisName)) {
                        extendAxis(axis, maxAxisval, minAxisval);
                        break;
                    }
                }
            }
        }
    }

    /**
     * extend the axis for this min/max if the value is beyond the current axis value. only
     * if more than the current axis range
     */
    private void extendAxis(Axis axis, Double maxAxisval, Double minAxisval) {
        // The parameter order is max, then min. A NaN, which comes from a null array, fails both
        // comparisons and changes nothing.
        if (axis != null) {
            double curMax = axis.getMax();
            double curMin = axis.getMin();

            if (maxAxisval != null && maxAxisval > curMax) {
                axis.setMaximumLimit(maxAxisval);
            }

            if (minAxisval != null && minAxisval < curMin) {
                axis.setMinimumLimit(minAxisval);
            }
        }
    }

    /**
     * Counterpart of maxValid: a null array gives NaN, an empty array gives Double.MAX_VALUE, and
     * values equal to the literal are skipped.
     */
    private double minValid(double[] xvals) {
        if (xvals == null) {
            return Double.NaN;
        }

        double min = Double.MAX_VALUE;

        for (double xval : xvals) {
            if (xval !=  -3.4028234663852886E38 && xval < min) {
                min = xval;
            }
        }

        return min;
    }

    /**
     * A null array gives NaN. An empty array gives -Double.MAX_VALUE. Values equal to the literal
     * are skipped.
     */
    private double maxValid(double[] xvals) {
        if (xvals == null) {
            return Double.NaN;
        }

        double max = -Double.MAX_VALUE;

        for (double xval : xvals) {
            if (xval != -3.4028234663852886E38 &&    xval > max) {
                max = xval;
            }
        }

        return max;
    }

    GraphCache getCache() {
        return cache;
    }

    private void saveTitle() {
        getCache().setTitleProps(graph.getTitlePanel().getTitleProperties());
    }

    /**
     * save local state to local cache
     **/
    void saveState() {
        // save state
        saveAllLineProperties();

        // By this point every current glyph's properties are stored. This step clears the cache's
        // line properties, title and frame location, then re-adds all the line properties, so
        // lines no longer on the plot keep their saved style. saveTitle and saveLegendAndFrame run
        // later to refill what was cleared; the frame location stays null when no owner frame is
        // found.
        saveLineProperties();
        saveAllLineNames();
        saveViewportProps();
        saveMarkerPoints();
        saveTitle();
        saveLegendAndFrame();
    }

    /**
     * save all line properties indexed by name but without the expired suffix
     * clear existing properties first
     **/
    private void saveLineProperties() {
        // The map is copied first because clearCache empties the map this loop re-adds from.
        Map<String,G2dLineProperties> temp = new HashMap<>(getCache().getLineProps());
        getCache().clearCache();

        for (Map.Entry<String,G2dLineProperties> propEntry : temp.entrySet()) {
            getCache().putLineProps(propEntry.getKey(), propEntry.getValue());
        }
    }

    private void saveMarkerPoints() {
        for (Viewport vp : graph.getViewports()) {
            try {
                // The marker points are read from Viewport's private _markerPoints field by
                // reflection. A failure is logged, and only that viewport's markers go unsaved.
                Field pField = Viewport.class.getDeclaredField("_markerPoints");
                pField.setAccessible(true);
                // castAll throws ClassCastException if any element is not a G2dMarkerPoint.
                List<G2dMarkerPoint> markerPoints = (List<G2dMarkerPoint>) castAll(G2dMarkerPoint.class, (List<G2dMarkerPoint>) pField.get(vp));

                List<G2dMarkerPointProperties> T = new ArrayList<>();

                for (G2dMarkerPoint markerPoint : markerPoints) {
                    T.add(markerPoint.getProperties());
                }

                getCache().putMarkerPoints(vp.getName(), T);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Logger.getLogger(GraphPanelBase.class.getName()).log(Level.SEVERE, "Failed to cache Marker points");
            }
        }
    }

    private void saveViewportProps() {
        for (Viewport vp : graph.getViewports()) {
            ViewportDrawProp vpd = vp.getProperties();
            getCache().putViewportProps(vp.getName(), vpd);
        }
    }

    private void saveLegendAndFrame() {
        getCache().setLegendProps(graph.getLegendPanel().getProperties());

        // The frame location is saved only when an owner frame is found.
        JFrame f = getOwnerFrame();

        if (f != null) {
            getCache().setFrameLocation(f.getX(), f.getY());
        }
    }

    /**
     * @see #saveLineProperties(List)
     */
    private void saveAllLineProperties() {
        // Elements are cast into new lists, so the plot's own vectors are only read.
        for (Viewport vp : new ArrayList<>(castAll(Viewport.class, graph.getViewportVector()))) {
            saveLineProperties(new ArrayList<>(castAll(G2dGlyph.class, vp.getGlyphVector())));
        }
    }

    /**
     * @return a new collection of type {@code T} based on the input
     * @see #saveAllLineNames()
     */
    static <T> Collection<T> castAll(Class<? extends T> clazz, Collection<?> input) {
        // Every element goes through clazz.cast, which throws ClassCastException at the first
        // element of another type; null elements pass through. The input is left unchanged.
        Collection<T> output = new ArrayList<>(input.size());

        for (Object obj : input) {
            output.add(clazz.cast(obj));
        }

        return output;
    }

    /**
     * {@code glyphs} is not modified. all properties are saved.
     */
    private void saveLineProperties(List<G2dGlyph> glyphs) {
        if (glyphs != null) {
            for (G2dGlyph glyph : glyphs) {
                G2dLine line = glyph.getLine();

                if (line != null) {
                    // The properties are cloned so that later edits to the live line don't alter
                    // the saved style.
                    G2dLineProperties props = line.getProperties().clone();
                    String name = line.getName();
                    getCache().putLineProps(name, props);
                }
            }
        }
    }

    /**
     * {@code glyphs} is not modified. all names are saved
     */
    private void saveLineNames(Viewport vp, List<G2dGlyph> glyphs) {
        if (glyphs != null) {
            for (G2dGlyph glyph : glyphs) {
                G2dLine line = glyph.getLine();

                if (line != null) {
                    String name = line.getName();
                    // addLineName moves a name away from any other viewport, so each line belongs
                    // to one viewport.
                    getCache().addLineName(vp.getName(), name);
                }
            }
        }
    }

    /**
     * @see #saveLineNames(Viewport, List)
     */
    private void saveAllLineNames() {
        for (Viewport vp : new ArrayList<>(castAll(Viewport.class, graph.getViewportVector()))) {
            saveLineNames(vp, new ArrayList<>(castAll(G2dGlyph.class, vp.getGlyphVector())));
        }
    }

    /**
     * When line properties are saved, a glyph whose trimmed line name has no entry is removed, and
     * the legend is refreshed after each removal. When none are saved, nothing is removed. The
     * glyph list is copied because removing a glyph changes the vector.
     */
    private void removeStaleGlyphs() {
        Map<String, G2dLineProperties> lineProps = cache.getLineProps();

        if (!lineProps.isEmpty()) {
            for (Viewport vp : graph.getViewports()) {
                for (G2dGlyph glyph : new ArrayList<>(castAll(G2dGlyph.class, vp.getGlyphVector()))) {
                    G2dLine line = glyph.getLine();

                    if (line != null) {
                        if (lineProps.get(line.getName().trim()) == null) {
                            vp.removeGlyph(glyph);
                            graph.getLegendPanel().refreshLegendItems();
                        }
                    }
                }
            }
        }
    }

    /**
     * install any mouse listeners
     */
    private void installListeners() {
        LegendPanel legend = graph.getLegendPanel();
        G2dTitle titlePanel = graph.getTitlePanel();

        if (legend != null) {
            legend.addMouseListener(legendMouseListener);
        }

        if (titlePanel != null) {
            // setComponentPopupMenu replaces any earlier title menu on each call.
            titlePanel.setComponentPopupMenu(new LabelPopupMenu(graph.getTitlePanel()));
        }

        installAxisMenus();
    }

    private void installAxisMenus() {
        if (graph.getViewports() != null) {
            for (Viewport vp : graph.getViewports()) {
                for (int pos : axisIndices) {
                    // Each of the four positions 0 to 3 gets an AxisTicsMenu bound to this panel;
                    // positions without tics are skipped.
                    setTicsMenu(graph.getViewportAxisTics(vp, pos), pos);
                }
            }

            installLabelMenus();
        }
    }

    public void installLabelMenus() {
        for (AxisLabel label : getAxisLabels()) {
            setLabelMenu(label);
        }
    }

    private List<AxisLabel> getAxisLabels() {
        List<AxisLabel> labels = new ArrayList<>();
        // Only direct children of the plot panel are searched, so labels nested deeper get no
        // menu.
        for (Component child : graph.getComponents()) {
            if (child instanceof AxisLabel) {
                labels.add((AxisLabel) child);
            }
        }

        return labels;
    }

    private void setTicsMenu(AxisTics tics, int pos) {
        if (tics != null) {
            tics.setComponentPopupMenu(new AxisTicsMenu(this, tics, pos));
        }
    }

    private void setLabelMenu(AxisLabel label) {
        if (label != null) {
            label.setComponentPopupMenu(new AxisLabelMenu(label));
        }
    }

    /**
     * restore Title, ViewportDrawProps, LegendPanelProps and Frame position
     * Marker points, are all restored
     * spacers, scales and axis tics are not restored.
     */
    private void restoreState() {
        restoreTitle();
        restoreViewportProps();
        restoreLegendAndFrame();
        restoreMarkerPoints();
    }

    private void restoreMarkerPoints() {
        Map<String,List<G2dMarkerPointProperties>> markerMap = cache.getMarkerPoints();

        if (!markerMap.isEmpty()) {
            for (Viewport vp : graph.getViewports()) {
                List<G2dMarkerPointProperties> markerProps = markerMap.get(vp.getName());

                if (markerProps != null) {
                    // Saved markers are matched by viewport name and added to whatever that
                    // viewport already holds.
                    for (G2dMarkerPointProperties prop : markerProps) {
                        vp.addAxisPointMarker(prop);
                    }
                }
            }
        }
    }

    private void restoreViewportProps() {
        Map<String,ViewportDrawProp> viewportPropsMap = cache.getViewportProps();

        if (!viewportPropsMap.isEmpty()) {
            for (Viewport vp : graph.getViewports()) {
                ViewportDrawProp vpProp = viewportPropsMap.get(vp.getName());

                // Properties are set only when they differ from the current ones.
                if (vpProp != null && !vpProp.equals(vp.getProperties())) {
                    vp.setProperties(vpProp);
                }
            }
        }
    }

    private void restoreLegendAndFrame() {
        LegendPanelProp legendProps = cache.getLegendProps();
        GraphPoint p = cache.getFrameLocation();

        if (legendProps != null) {
            graph.getLegendPanel().setProperties(legendProps);
            rebuildLegend();
        }

        if (p != null) {
            // The location is restored only when an owner frame is found.
            JFrame f = getOwnerFrame();

            if (f != null) {
                GraphPoint p2 = cache.getFrameLocation();
                f.setLocation(p2.getX(), p2.getY());
            }
        }
    }

    /**
     * @return the owner frame or {@code null} if there is none
     */
    private JFrame getOwnerFrame() {
        JFrame f = null;
        // assumed legend panel and glyph panel are children of a container
        Container sp = graph.getLegendPanel().getParent();

        // The owner is the legend's fourth ancestor, checked level by level to avoid null parents,
        // and it is returned only if it is a JFrame.
        if (sp != null && sp.getParent() != null && sp.getParent().getParent() != null) {
            Object owner = sp.getParent().getParent().getParent();

            if (owner instanceof JFrame) {
                f = (JFrame) owner;
            }
        }
        return f;
    }

    private void rebuildLegend() {
        LegendPanel legend = graph.getLegendPanel();
        // The legend's parent must exist; it is revalidated and repainted so the rebuilt items are
        // laid out. Visibility comes from the saved legend properties, which restoreLegendAndFrame
        // has already checked are non-null, and it undoes the hiding done in scheduleRefresh.
        legend.rebuildall();
        Container frame = legend.getParent();
        frame.invalidate();
        frame.validate();
        frame.repaint();

        int pos = legend.getLegendPosition();
        graph.moveLegendToPosition(pos);
        boolean isVisible = getCache().getLegendProps().legendVisible;
        graph.setLegendVisible(isVisible);
    }

    private void restoreTitle() {
        TitleDrawProp titleProps = getCache().getTitleProps();

        if (titleProps != null) {
            graph.getTitlePanel().setProperties(titleProps);
        }
    }

    /**
     * the default value for flags not yet used is {@code true}
     */
    public boolean getFlag(String flag, int axisId) {
        // Once the flag exists, axisId must be between 0 and 3, or the array access throws.
        boolean result = true;
        Boolean[] flagSet = flagsByName.get(flag);

        if (flagSet != null) {
            Boolean value = flagSet[axisId];

            if (value != null) {
                result = Boolean.TRUE.equals(value);
            }
        }

        return result;
    }

    public void useZoomAdapter() {
        applyMouseAdapter("hms.gui.results.HmsGraphZoomAdapter");
    }

    public void usePointerAdapter() {
        applyMouseAdapter("hec.gfx2d.G2dPointerAdapter");
    }

    private void applyMouseAdapter(String name) {
        if (graph == null) {
            return;
        }

        Component[] components = graph.getComponents();

        if (components == null) {
            return;
        }

        // The name is stored only after the checks pass, so an early return keeps the previous
        // adapter for the next initialize.
        mouseAdapterName = name;

        for (Component child : components) {
            // Each direct G2dComponent child gets the adapter by its class name.
            if (child instanceof G2dComponent) {
                ((G2dComponent) child).setMouseAdapter(name);
            }
        }
    }

    void setFlag(String flag, int axisId, boolean flagValue) {
        // A new flag starts with four unset slots, one per axis id, so getFlag reports true for
        // the axes not yet set.
        flagsByName.computeIfAbsent(flag, k -> new Boolean[]{null, null, null, null});

        Boolean[] flagSet = flagsByName.get(flag);
        flagSet[axisId] = Boolean.TRUE.equals(flagValue);
    }

    /**
     * Returns the first axis, going through the scales in order and checking position 0 before 1,
     * whose name equals aName exactly; returns null if none does.
     */
    Axis findAxis(String aName) {
        Axis match = null;

        for (Scale scale : graph.getScales()) {
            match = matchAxis(aName, scale, 0);

            if (match == null) {
                match = matchAxis(aName, scale, 1);
            }

            if (match != null) {
                break;
            }
        }

        return match;
    }

    private Axis matchAxis(String aName, Scale scale, int pos) {
        Axis axis = null;

        Axis a = scale.getAxis(pos);

        if (a.getName().equals(aName)) {
            axis = a;
        }

        return axis;
    }
}
