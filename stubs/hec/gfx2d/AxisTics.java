// Stand-in for hec.gfx2d.AxisTics (outside library, not served): the tick marks and numbers (or dates) along a plot axis.
package hec.gfx2d;

import hec.geometry.Axis;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AxisTics extends JComponent {
    /** Time values are minutes counted from the start of 31 December 1899. */
    static final LocalDateTime TIME_BASE = LocalDateTime.of(1899, 12, 31, 0, 0);
    private static final long[] TIME_STEPS = {1, 5, 15, 30, 60, 120, 180, 360, 720, 1440, 2880, 7 * 1440, 14 * 1440,
        30 * 1440, 91 * 1440, 182 * 1440, 365 * 1440, 5 * 365 * 1440, 10 * 365 * 1440};

    private final G2dPanel panel;
    private final Viewport viewport;
    /** 0 below (x axis), 2 left (y1), 3 right (y2). */
    private final int position;
    private Axis axis;

    public AxisTics(G2dPanel panel, Viewport viewport, Axis axis, int position) {
        this.panel = panel;
        this.viewport = viewport;
        this.axis = axis;
        this.position = position;
        setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
    }

    public Axis getAxis() {
        return axis;
    }

    public void setAxis(Axis axis) {
        if (axis != null) {
            this.axis = axis;
        }
    }

    /** The viewport of a y axis; for the shared x axis, the lowest viewport. */
    public Viewport getViewport() {
        if (viewport == null) {
            Viewport[] all = panel.getViewports();
            return all.length == 0 ? null : all[all.length - 1];
        }
        return viewport;
    }

    public void setAxisTicColor(String color) {
        setForeground(G2dColors.parse(color, getForeground()));
    }

    public void setFontSize(int size) {
        setFont(getFont().deriveFont((float) size));
        revalidate();
    }

    public void setLinear() {
        axis.setLogarithmic(false);
        panel.paintGfx();
    }

    public void setLogarithmic() {
        axis.setLogarithmic(true);
        panel.paintGfx();
    }

    /** Asks for the shown range of the axis (blank for automatic). */
    public void editProperties() {
        JTextField min = new JTextField(String.valueOf(axis.getMin()), 12);
        JTextField max = new JTextField(String.valueOf(axis.getMax()), 12);
        JPanel p = new JPanel(new GridLayout(2, 2, 4, 4));
        p.add(new JLabel("Minimum"));
        p.add(min);
        p.add(new JLabel("Maximum"));
        p.add(max);
        if (JOptionPane.showConfirmDialog(this, p, axis.getName(), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            try {
                axis.setMinMax(Double.parseDouble(min.getText().trim()), Double.parseDouble(max.getText().trim()));
            } catch (NumberFormatException e) {
                axis.setMinimumLimit(null);
                axis.setMaximumLimit(null);
            }
            panel.paintGfx();
        }
    }

    private boolean isTime() {
        return position == 0 && panel.isTimeAxis();
    }

    /** The values at which ticks are drawn. */
    static double[] ticValues(Axis a, boolean time) {
        double lo = Math.min(a.getMin(), a.getMax());
        double hi = Math.max(a.getMin(), a.getMax());
        List<Double> v = new ArrayList<>();
        if (a.isLogarithmic() && lo > 0) {
            for (double d = Math.pow(10, Math.floor(Math.log10(lo))); d <= hi * 1.0000001; d *= 10) {
                if (d >= lo * 0.9999999) {
                    v.add(d);
                }
            }
        } else {
            double step = time ? timeStep(hi - lo) : Axis.niceStep((hi - lo) / 5.0);
            for (double d = Math.ceil(lo / step) * step; d <= hi + step * 1e-9 && v.size() < 200; d += step) {
                v.add(Math.abs(d) < step * 1e-9 ? 0.0 : d);
            }
        }
        double[] r = new double[v.size()];
        for (int i = 0; i < r.length; i++) {
            r[i] = v.get(i);
        }
        return r;
    }

    private static long timeStep(double range) {
        for (long s : TIME_STEPS) {
            if (range / s <= 8) {
                return s;
            }
        }
        return TIME_STEPS[TIME_STEPS.length - 1];
    }

    static String format(double value, boolean time, double range) {
        if (time) {
            LocalDateTime t = TIME_BASE.plusMinutes(Math.round(value));
            long m = Math.round(value);
            String pattern = m % 1440 != 0 ? "ddMMMyyyy HH:mm" : range <= 400 * 1440 ? "ddMMMyyyy" : "MMMyyyy";
            return t.format(DateTimeFormatter.ofPattern(pattern));
        }
        if (value == Math.rint(value) && Math.abs(value) < 1e12) {
            return String.valueOf((long) value);
        }
        String s = String.format("%.6g", value);
        if (s.contains(".") && !s.contains("e")) {
            s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return s;
    }

    @Override
    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        if (position == 0) {
            return new Dimension(10, fm.getHeight() + 6);
        }
        int w = 0;
        double range = Math.abs(axis.getMax() - axis.getMin());
        for (double v : ticValues(axis, false)) {
            w = Math.max(w, fm.stringWidth(format(v, false, range)));
        }
        return new Dimension(w + 8, 10);
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setFont(getFont());
        g.setColor(getForeground());
        FontMetrics fm = g.getFontMetrics();
        boolean time = isTime();
        double range = Math.abs(axis.getMax() - axis.getMin());
        int lastRight = Integer.MIN_VALUE;
        for (double v : ticValues(axis, time)) {
            double f = axis.fraction(v);
            String s = format(v, time, range);
            if (position == 0) {
                int x = (int) Math.round(f * (getWidth() - 1));
                g.drawLine(x, 0, x, 4);
                int w = fm.stringWidth(s);
                int left = Math.max(0, Math.min(getWidth() - w, x - w / 2));
                if (left > lastRight + 4) {
                    g.drawString(s, left, 4 + fm.getAscent());
                    lastRight = left + w;
                }
            } else {
                int y = (int) Math.round((1.0 - f) * (getHeight() - 1));
                int base = Math.max(fm.getAscent(), Math.min(getHeight() - fm.getDescent(), y + fm.getAscent() / 2));
                if (position == 2) {
                    g.drawLine(getWidth() - 4, y, getWidth(), y);
                    g.drawString(s, getWidth() - 6 - fm.stringWidth(s), base);
                } else {
                    g.drawLine(0, y, 4, y);
                    g.drawString(s, 6, base);
                }
            }
        }
    }
}
