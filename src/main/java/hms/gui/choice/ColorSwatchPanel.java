package hms.gui.choice;

import hms.map.color.ColorRampLoader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.util.List;

import javax.swing.JPanel;

/** Panel to render a color ramp. */
class ColorSwatchPanel extends JPanel
{
    final String label;
    private final Color[] colors;

    /** Construct panel with the specified colors and label. */
    public ColorSwatchPanel(String label, Color... colors)
    {
        // The varargs array is kept as passed, so later changes to it by the caller show in the
        // painted ramp and the samples.
        this.colors = colors;
        this.label = label;
    }

    /** Render the color ramp and set its label as tooltip. */
    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        int width = getWidth();
        int height = getHeight();

        // The gradient is built across the current width and fills the full height on every paint.
        Paint gradient = ColorRampLoader.createGradient(width, colors);
        g2d.setPaint(gradient);
        g2d.fillRect(0, 0, width, height);

        // The tooltip is set during painting, so it exists only after the first paint.
        setToolTipText(label);
    }

    /** Sample color ramp into the required number of colours. */
    public List<Color> getColors(int size)
    {
        // The colours are resampled to size entries on each call.
        return ColorRampLoader.sampleGradient(size, colors);
    }
}
