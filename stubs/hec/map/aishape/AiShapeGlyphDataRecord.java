// Stand-in for hec.map.aishape.AiShapeGlyphDataRecord (outside library, not served): the drawing style of a shapefile layer, saved as key=value lines.
package hec.map.aishape;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

public class AiShapeGlyphDataRecord {
    private Color defaultColor = Color.BLACK;
    private boolean useDefaultColor = false;
    private Color borderLineColor = Color.BLACK;
    private Color fillColor = Color.LIGHT_GRAY;
    private int alpha = 100;
    private Font labelFont = new Font(Font.SANS_SERIF, Font.PLAIN, 10);
    private int pointSize = 6;
    private int symbolIndex = 0;
    private int labelFieldIndex = -1;
    private float[] borderLineStyle = null;
    private int borderWidth = 1;
    private boolean drawAreas = true;
    private int fillStyle = 0;
    private boolean borderDisplayed = true;

    public Color getDefaultColor() {
        return defaultColor;
    }

    public void setDefaultColor(Color c) {
        defaultColor = c;
    }

    public boolean drawUsingDefaultColor() {
        return useDefaultColor;
    }

    public void setDrawUsingDefaultColor(boolean b) {
        useDefaultColor = b;
    }

    public Color getBorderLineColor() {
        return borderLineColor;
    }

    public void setBorderLineColor(Color c) {
        borderLineColor = c;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public void setFillColor(Color c) {
        fillColor = c;
    }

    /** Opacity in percent. */
    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public Font getLabelFont() {
        return labelFont;
    }

    public int getPointSize() {
        return pointSize;
    }

    public void setPointSize(int s) {
        pointSize = s;
    }

    public int getSymbolIndex() {
        return symbolIndex;
    }

    public void setSymbolIndex(int i) {
        symbolIndex = i;
    }

    public int getLabelFieldIndex() {
        return labelFieldIndex;
    }

    public void setLabelFieldIndex(int i) {
        labelFieldIndex = i;
    }

    /** Dash pattern of borders; null for solid. */
    public float[] getBorderLineStyle() {
        return borderLineStyle;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int w) {
        borderWidth = w;
    }

    public boolean getDrawAreas() {
        return drawAreas;
    }

    public void setDrawAreas(boolean b) {
        drawAreas = b;
    }

    public int getFillStyle() {
        return fillStyle;
    }

    public void setFillStyle(int s) {
        fillStyle = s;
    }

    public boolean isBorderDisplayed() {
        return borderDisplayed;
    }

    public void setBorderDisplayed(boolean b) {
        borderDisplayed = b;
    }

    public void serialize(BufferedWriter w) throws IOException {
        w.write("defaultColor=" + defaultColor.getRGB() + "\n");
        w.write("useDefaultColor=" + useDefaultColor + "\n");
        w.write("borderLineColor=" + borderLineColor.getRGB() + "\n");
        w.write("fillColor=" + fillColor.getRGB() + "\n");
        w.write("alpha=" + alpha + "\n");
        w.write("labelFont=" + labelFont.getName() + "," + labelFont.getStyle() + "," + labelFont.getSize() + "\n");
        w.write("pointSize=" + pointSize + "\n");
        w.write("symbolIndex=" + symbolIndex + "\n");
        w.write("labelFieldIndex=" + labelFieldIndex + "\n");
        if (borderLineStyle != null) {
            StringBuilder sb = new StringBuilder();
            for (float f : borderLineStyle) {
                sb.append(sb.length() > 0 ? "," : "").append(f);
            }
            w.write("borderLineStyle=" + sb + "\n");
        }
        w.write("borderWidth=" + borderWidth + "\n");
        w.write("drawAreas=" + drawAreas + "\n");
        w.write("fillStyle=" + fillStyle + "\n");
        w.write("borderDisplayed=" + borderDisplayed + "\n");
        w.flush();
    }

    public void deserialize(BufferedReader r) throws IOException {
        String line;
        while ((line = r.readLine()) != null) {
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String k = line.substring(0, eq).trim();
            String v = line.substring(eq + 1).trim();
            switch (k) {
                case "defaultColor" -> defaultColor = new Color(Integer.parseInt(v), true);
                case "useDefaultColor" -> useDefaultColor = Boolean.parseBoolean(v);
                case "borderLineColor" -> borderLineColor = new Color(Integer.parseInt(v), true);
                case "fillColor" -> fillColor = new Color(Integer.parseInt(v), true);
                case "alpha" -> alpha = Integer.parseInt(v);
                case "labelFont" -> {
                    String[] f = v.split(",");
                    labelFont = new Font(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]));
                }
                case "pointSize" -> pointSize = Integer.parseInt(v);
                case "symbolIndex" -> symbolIndex = Integer.parseInt(v);
                case "labelFieldIndex" -> labelFieldIndex = Integer.parseInt(v);
                case "borderLineStyle" -> {
                    String[] f = v.split(",");
                    borderLineStyle = new float[f.length];
                    for (int i = 0; i < f.length; i++) {
                        borderLineStyle[i] = Float.parseFloat(f[i]);
                    }
                }
                case "borderWidth" -> borderWidth = Integer.parseInt(v);
                case "drawAreas" -> drawAreas = Boolean.parseBoolean(v);
                case "fillStyle" -> fillStyle = Integer.parseInt(v);
                case "borderDisplayed" -> borderDisplayed = Boolean.parseBoolean(v);
                default -> {
                }
            }
        }
    }
}
