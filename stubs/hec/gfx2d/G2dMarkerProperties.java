// Stand-in for hec.gfx2d.G2dMarkerProperties (outside library, not served): a labelled marker line across a viewport at one axis value.
package hec.gfx2d;

import java.awt.Color;
import java.awt.Font;

public class G2dMarkerProperties {
    public String markerLabel = "";
    public boolean drawLabel = true;
    public boolean drawLine = true;
    /** 0: a vertical line at an x value; 1: a horizontal line at a y value. */
    public int drawOnAxis;
    public Color lineColor = Color.BLACK;
    public double markerValue;
    public Color labelColor = Color.BLACK;
    public Font labelFont = new Font(Font.SANS_SERIF, Font.PLAIN, 10);
    public int labelPosition;
    public float lineWidth = 1f;
    public float[] linePattern = G2dLineProperties.SOLID_STYLE_PATTERN;

    public void setMarkerLabel(String s) {
        markerLabel = s;
    }

    public void setDrawLabel(boolean b) {
        drawLabel = b;
    }

    public void setDrawLine(boolean b) {
        drawLine = b;
    }

    public void setDrawOnAxis(int axis) {
        drawOnAxis = axis;
    }

    public void setLineColor(Color c) {
        lineColor = c;
    }

    public void setMarkerValue(double v) {
        markerValue = v;
    }

    public void setLabelColor(Color c) {
        labelColor = c;
    }

    public void setLabelFont(Font f) {
        labelFont = f;
    }

    /** 0 label at the start (left or bottom) of the line, otherwise at its end. */
    public void setLabelPosition(int p) {
        labelPosition = p;
    }

    public void setLineWidth(float w) {
        lineWidth = w;
    }

    public void setLinePattern(float[] pattern) {
        linePattern = pattern == null ? G2dLineProperties.SOLID_STYLE_PATTERN : pattern;
    }
}
