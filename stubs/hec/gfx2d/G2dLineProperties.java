// Stand-in for hec.gfx2d.G2dLineProperties (outside library, not served): how one curve is drawn (line, symbols, steps, fill).
package hec.gfx2d;

import java.awt.Color;

public class G2dLineProperties implements Cloneable {
    /** Dash patterns, in multiples of the line width; solid has none. */
    public static final float[] SOLID_STYLE_PATTERN = {};
    public static final float[] DASH_STYLE_PATTERN = {6f, 4f};
    public static final float[] DOT_STYLE_PATTERN = {1f, 3f};
    public static final float[] DASHDOT_STYLE_PATTERN = {6f, 3f, 1f, 3f};
    public static final float[] DASHDOTDOT_STYLE_PATTERN = {6f, 3f, 1f, 3f, 1f, 3f};

    private Color lineColor = Color.BLACK;
    private float lineWidth = 1f;
    private float[] linePattern = SOLID_STYLE_PATTERN;
    private boolean drawLine = true;
    private boolean drawPoints;
    private int symbolType;
    private float symbolSize = 6f;
    private Color symbolLineColor = Color.BLACK;
    private Color symbolFillColor = Color.BLACK;
    private int lineStepStyle;
    private int periodStepStyle;
    private boolean interpolateMissing;
    private boolean autoSkipPoints;
    private int skipPoints;
    private int fillType;
    private Color fillColor = Color.LIGHT_GRAY;

    public Color getLineColor() {
        return lineColor;
    }

    public void setLineColor(Color c) {
        lineColor = c;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float w) {
        lineWidth = w;
    }

    public float[] getLinePattern() {
        return linePattern;
    }

    public void setLinePattern(float[] pattern) {
        linePattern = pattern == null ? SOLID_STYLE_PATTERN : pattern;
    }

    public boolean getDrawLine() {
        return drawLine;
    }

    public void setDrawLine(boolean b) {
        drawLine = b;
    }

    public boolean getDrawPoints() {
        return drawPoints;
    }

    public void setDrawPoints(boolean b) {
        drawPoints = b;
    }

    /** 0 none ... the symbol drawn at each point (see G2dSymbols). */
    public int getSymbolType() {
        return symbolType;
    }

    public void setSymbolType(int t) {
        symbolType = t;
    }

    public float getSymbolSize() {
        return symbolSize;
    }

    public void setSymbolSize(float s) {
        symbolSize = s;
    }

    public Color getSymbolLineColor() {
        return symbolLineColor;
    }

    public void setSymbolLineColor(Color c) {
        symbolLineColor = c;
    }

    public Color getSymbolFillColor() {
        return symbolFillColor;
    }

    public void setSymbolFillColor(Color c) {
        symbolFillColor = c;
    }

    /** 0 straight lines between points; otherwise each value is held until the next point (1) or drawn from the previous point (2). */
    public int getLineStepStyle() {
        return lineStepStyle;
    }

    public void setLineStepStyle(int s) {
        lineStepStyle = s;
    }

    public int getPeriodStepStyle() {
        return periodStepStyle;
    }

    public void setPeriodStepStyle(int s) {
        periodStepStyle = s;
    }

    public boolean getInterpolateMissing() {
        return interpolateMissing;
    }

    public void setInterpolateMissing(boolean b) {
        interpolateMissing = b;
    }

    public boolean getAutoSkipPoints() {
        return autoSkipPoints;
    }

    public void setAutoSkipPoints(boolean b) {
        autoSkipPoints = b;
    }

    public int getSkipPoints() {
        return skipPoints;
    }

    public void setSkipPoints(int n) {
        skipPoints = n;
    }

    /** 0 no fill; otherwise the area under the curve is filled with the fill colour. */
    public int getFillType() {
        return fillType;
    }

    public void setFillType(int t) {
        fillType = t;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public void setFillColor(Color c) {
        fillColor = c;
    }

    @Override
    public G2dLineProperties clone() {
        try {
            return (G2dLineProperties) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
