// Stand-in for hec.gfx2d.G2dPanel (outside library, not served): a Swing plot panel (title, stacked viewports sharing an x axis, axis tics and captions, legend) laid out with GridBagLayout and drawn with Java2D.
package hec.gfx2d;

import hec.geometry.Axis;
import hec.geometry.Scale;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

public class G2dPanel extends JPanel implements Printable {
    private final G2dTitle titlePanel = new G2dTitle();
    private final LegendPanel legendPanel = new LegendPanel(this);
    private final Vector<Viewport> viewports = new Vector<>();
    private final List<Double> weights = new ArrayList<>();
    private Axis xAxis = new Axis("X1");
    private AxisTics xTics = new AxisTics(this, null, xAxis, 0);
    private final AxisLabel xLabel = new AxisLabel(this, 0);
    private ViewportToolbar toolbar;
    private boolean timeAxis;
    private boolean legendVisible = true;
    private boolean hasLegend = true;
    private boolean paintEnabled = true;
    private boolean ignorePopupPlotEvents;
    private int deviceResolution = 72;
    private int labelFontSize = 12;
    private int ticFontSize = 10;

    public G2dPanel() {
        super(new GridBagLayout());
        setBackground(Color.WHITE);
    }

    public G2dTitle getTitlePanel() {
        return titlePanel;
    }

    public void setTitle(String title) {
        titlePanel.setText(title);
    }

    public LegendPanel getLegendPanel() {
        return legendPanel;
    }

    public Viewport[] getViewports() {
        return viewports.toArray(new Viewport[0]);
    }

    public Vector<Viewport> getViewportVector() {
        return viewports;
    }

    public Scale[] getScales() {
        List<Scale> all = new ArrayList<>();
        for (Viewport vp : viewports) {
            all.addAll(vp.getScaleVector());
        }
        return all.toArray(new Scale[0]);
    }

    /** The data objects of all curves. */
    public List<G2dObject> getPlotObjects() {
        List<G2dObject> all = new ArrayList<>();
        for (Viewport vp : viewports) {
            for (G2dGlyph g : vp.getGlyphVector()) {
                if (!all.contains(g.getG2dObject())) {
                    all.add(g.getG2dObject());
                }
            }
        }
        return all;
    }

    boolean isTimeAxis() {
        return timeAxis;
    }

    AxisLabel getXAxisLabel() {
        return xLabel;
    }

    AxisTics getXAxisTics() {
        return xTics;
    }

    /** Axis positions: 0 x (below), 1 top (none), 2 y1 (left), 3 y2 (right). */
    public AxisLabel getAxisLabel(int position) {
        return viewports.isEmpty() && position != 0 ? null : getViewportAxisLabel(viewports.isEmpty() ? null : viewports.get(0), position);
    }

    public AxisLabel getViewportAxisLabel(Viewport vp, int position) {
        return position == 0 ? xLabel : position == 2 ? vp.getAxisLabel("y1") : position == 3 ? vp.getAxisLabel("y2") : null;
    }

    public AxisTics getViewportAxisTics(Viewport vp, int position) {
        return position == 0 ? xTics : position == 2 ? vp.getAxisTics("y1") : position == 3 ? vp.getAxisTics("y2") : null;
    }

    public Axis getViewportAxis(Viewport vp, int position) {
        return position == 0 ? xAxis : position == 2 ? vp.getAxis("Y1") : position == 3 ? vp.getAxis("Y2") : null;
    }

    /** Removes all viewports and curves. */
    public void clearPanel() {
        viewports.clear();
        weights.clear();
        xAxis = new Axis("X1");
        xTics = new AxisTics(this, null, xAxis, 0);
        xTics.setFontSize(ticFontSize);
        xLabel.setText("");
        layoutPlot();
    }

    /** Builds one viewport per ViewportLayout with its curves, captions and axis names. */
    public void buildComponents(PlotLayout layout) {
        clearPanel();
        hasLegend = layout.hasLegend;
        toolbar = null;
        if (layout.hasToolbar) {
            toolbar = new ViewportToolbar();
            createDefaultMapTools(toolbar);
        }
        for (ViewportLayout vl : layout.viewports) {
            Viewport vp = new Viewport(this, "Viewport " + viewports.size(), xAxis);
            viewports.add(vp);
            weights.add(vl.weight);
            for (String k : new String[] {"y1", "y2"}) {
                vp.getAxisLabel(k).setFontSize(labelFontSize);
                vp.getAxisTics(k).setFontSize(ticFontSize);
            }
            for (Object[] c : vl.curves) {
                G2dObject data = (G2dObject) c[1];
                vp.addG2dObject(data, (G2dLineProperties) c[2], vp.getScaleVector().get("Y2".equalsIgnoreCase((String) c[0]) ? 1 : 0));
                if (xAxis.getName().equals("X1") && data.getXAxisName() != null && !data.getXAxisName().isEmpty()) {
                    xAxis.setName(data.getXAxisName());
                }
            }
            vl.axisNames.forEach((k, v) -> vp.getAxis(k).setName(v));
            vl.axisLabels.forEach((k, v) -> {
                vp.getAxis(k).setLabel(v);
                AxisLabel l = vp.getAxisLabel(k);
                if (l != null) {
                    l.setText(v);
                }
            });
        }
        legendPanel.rebuildall();
        layoutPlot();
    }

    /** One viewport with a curve per data set (drawn with the matching properties); useLabels takes the axis captions from the first data set. */
    public void buildComponents(List<? extends G2dObject> data, List<G2dLineProperties> properties, boolean resetAxes,
            boolean useLabels) {
        PlotLayout layout = new PlotLayout();
        ViewportLayout vl = layout.addViewport();
        for (int i = 0; i < data.size(); i++) {
            vl.addCurve("Y1", data.get(i), properties != null && i < properties.size() ? properties.get(i) : null);
        }
        if (useLabels && !data.isEmpty()) {
            vl.setAxisLabel("Y1", data.get(0).getYAxisName());
        }
        buildComponents(layout);
        if (useLabels && !data.isEmpty()) {
            xLabel.setText(data.get(0).getXAxisName());
        }
    }

    /** Puts the default tools on the tool bar: a button that returns all axes to their data ranges. */
    public void createDefaultMapTools(ViewportToolbar bar) {
        JButton reset = new JButton("Reset Axes");
        reset.addActionListener(e -> {
            xAxis = new Axis(xAxis.getName());
            xTics.setAxis(xAxis);
            paintGfx();
        });
        bar.add(reset);
    }

    void dataChanged() {
        timeAxis = false;
        for (Viewport vp : viewports) {
            for (G2dGlyph g : vp.getGlyphVector()) {
                timeAxis |= g.getG2dObject().isTimeSeries();
            }
        }
        repaint();
    }

    private void updateRanges() {
        double lo = Double.POSITIVE_INFINITY;
        double hi = Double.NEGATIVE_INFINITY;
        for (Viewport vp : viewports) {
            double[] x = vp.updateRanges();
            lo = Math.min(lo, x[0]);
            hi = Math.max(hi, x[1]);
        }
        xAxis.setDataRange(lo <= hi ? lo : Double.NaN, lo <= hi ? hi : Double.NaN);
    }

    private void layoutPlot() {
        removeAll();
        GridBagConstraints c = new GridBagConstraints();
        int pos = legendPanel.getLegendPosition();
        int col0 = pos == 3 ? 1 : 0;
        int row = 0;
        c.gridx = 0;
        c.gridy = row++;
        c.gridwidth = 7;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(titlePanel, c);
        if (toolbar != null && add(toolbar) != null) {
            c.gridy = row++;
            ((GridBagLayout) getLayout()).setConstraints(toolbar, (GridBagConstraints) c.clone());
        }
        boolean legendShown = hasLegend; // a hidden legend keeps its place (setVisible), as the graphs rebuilding it expect
        if (legendShown && pos == 2) {
            c.gridy = row++;
            add(legendPanel, c.clone());
        }
        int firstVpRow = row;
        c.gridwidth = 1;
        for (int i = 0; i < viewports.size(); i++) {
            Viewport vp = viewports.get(i);
            c.gridy = row++;
            c.weighty = weights.get(i);
            c.fill = GridBagConstraints.BOTH;
            c.insets = new Insets(i == 0 ? 4 : 8, 0, 0, 0);
            Component[] parts = {vp.getAxisLabel("y1"), vp.getAxisTics("y1"), vp, vp.getAxisTics("y2"), vp.getAxisLabel("y2")};
            boolean y2 = vp.usesY2() || !vp.getAxisLabel("y2").getText().isEmpty();
            for (int k = 0; k < parts.length; k++) {
                if ((k == 3 || k == 4) && !y2) {
                    continue;
                }
                c.gridx = col0 + k;
                c.weightx = k == 2 ? 1.0 : 0.0;
                add(parts[k], c.clone());
            }
        }
        c.insets = new Insets(0, 0, 0, 0);
        c.weighty = 0;
        c.gridx = col0 + 2;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = row++;
        add(xTics, c.clone());
        c.gridy = row++;
        add(xLabel, c.clone());
        if (legendShown && (pos == 1 || pos == 3)) {
            c.gridx = pos == 1 ? col0 + 5 : 0;
            c.gridy = firstVpRow;
            c.gridheight = Math.max(1, viewports.size());
            c.weightx = 0;
            c.fill = GridBagConstraints.VERTICAL;
            legendPanel.setLayout(new java.awt.GridLayout(0, 1));
            add(legendPanel, c.clone());
            c.gridheight = 1;
        } else if (legendShown && pos != 2) {
            c.gridx = 0;
            c.gridy = row;
            c.gridwidth = 7;
            c.fill = GridBagConstraints.HORIZONTAL;
            legendPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 8, 2));
            add(legendPanel, c.clone());
        }
        dataChanged();
        revalidate();
    }

    public void setLegendVisible(boolean visible) {
        legendVisible = visible;
        legendPanel.setVisible(visible);
        layoutPlot();
    }

    /** 0 below the plot, 1 right, 2 above, 3 left. */
    public void moveLegendToPosition(int position) {
        legendPanel.getProperties().legendPosition = position;
        layoutPlot();
    }

    public void setIgnorePopupPlotEvents(boolean ignore) {
        ignorePopupPlotEvents = ignore;
    }

    public void setPaintEnabled(boolean enabled) {
        paintEnabled = enabled;
        if (enabled) {
            repaint();
        }
    }

    public void setDeviceResolution(int dpi) {
        deviceResolution = dpi;
    }

    public int getDeviceResoultion() {
        return deviceResolution;
    }

    /** Caption font sizes for the normal, smallest, small and large cases; the normal size is used. */
    public void setLabelFontSizes(int normal, int smallest, int small, int large) {
        labelFontSize = normal;
        xLabel.setFontSize(normal);
        for (Viewport vp : viewports) {
            vp.getAxisLabel("y1").setFontSize(normal);
            vp.getAxisLabel("y2").setFontSize(normal);
        }
    }

    public void setTicFontSizes(int normal, int smallest, int small, int large) {
        ticFontSize = normal;
        xTics.setFontSize(normal);
        for (Viewport vp : viewports) {
            vp.getAxisTics("y1").setFontSize(normal);
            vp.getAxisTics("y2").setFontSize(normal);
        }
    }

    /** Recomputes the axis ranges and redraws. */
    public void paintGfx() {
        legendPanel.rebuildall();
        revalidate();
        repaint();
    }

    /** Draws the whole plot onto g (for example into a picture). */
    public void paintGfx(G2dWMFGraphics2D g) {
        doLayout();
        validate();
        printAll(g);
    }

    @Override
    protected void paintComponent(Graphics g) {
        updateRanges();
        super.paintComponent(g);
    }

    @Override
    public void paint(Graphics g) {
        if (paintEnabled) {
            super.paint(g);
        }
    }

    @Override
    public int print(Graphics g, PageFormat pf, int page) {
        if (page > 0) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        g2.translate(pf.getImageableX(), pf.getImageableY());
        double s = Math.min(pf.getImageableWidth() / Math.max(1, getWidth()), pf.getImageableHeight() / Math.max(1, getHeight()));
        g2.scale(s, s);
        printAll(g2);
        g2.dispose();
        return PAGE_EXISTS;
    }
}
