package hms.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;

import hec.heclib.util.HecDouble;

import hms.ValueFilter;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Schematic data for an element,
 * including position on the canvas.
 */
@JsonInclude(value = JsonInclude.Include.CUSTOM,valueFilter = ValueFilter.class)
public class ElementLocation {
    
    /**
     * Tolerance for checking for change in the logical position in pixels.
     */
    private static double tolerance = 0.000001;
    /**
     * Owner of this field.
     */
    protected Identifiable owner;
    /**
     * X position of the element (i.e. downstream end of reach).
     */
    protected double canvasX;
    /**
     * Y position of the element (i.e. downstream end of reach).
     */
    protected double canvasY;
    /**
     * X position of the from side of the element (i.e. upstream end of reach).
     */
    protected double fromCanvasX;
    /**
     * Y position of the from side of the element (i.e. upstream end of reach).
     */
    protected double fromCanvasY;
    /**
     * Indicates if the label position has been set.
     */
    protected boolean hasLabel;
    /**
     * X position of label (may not be set or used).
     */
    protected double labelX;
    /**
     * Y position of label (may not be set or used).
     */
    protected double labelY;

    /**
     * Label state starts cleared, so hasLabelSet() is false until a label setter records a real
     * change. The owner must be non-null, because every change that passes the tolerance check
     * calls owner.notifySchematicChanged().
     */
    public ElementLocation(Identifiable o, double xx, double yy, double xf, double yf) {
        owner = o;
        canvasX = xx;
        canvasY = yy;
        fromCanvasX = xf;
        fromCanvasY = yf;
        reset();
    }

    /**
     * Copies every position and the label state, including hasLabel, from settings. Only o is kept
     * as the owner, so later changes notify the new element and not the element that owns
     * settings.
     */
    public ElementLocation(Identifiable o, ElementLocation settings) {
        owner = o;
        canvasX = settings.getCanvasX();
        canvasY = settings.getCanvasY();
        fromCanvasX = settings.getFromCanvasX();
        fromCanvasY = settings.getFromCanvasY();
        hasLabel = settings.hasLabelSet();
        labelX = settings.getLabelX();
        labelY = settings.getLabelY();
    }

    private void reset() {
        hasLabel = false;
        labelX = 0.0;
        labelY = 0.0;
    }

    /**
     * Set the (x,y) position of the downstream side
     * of the element. Usually whenever the element is changed on the screen.
     */
    public void setCanvasPosition(double x, double y) {
        // A move smaller than tolerance on both axes is ignored and sends no notification. For
        // example, moving from (10.0, 5.0) to (10.0000005, 5.0) leaves the position unchanged.
        // Moving to (10.00001, 5.0) stores the new position and notifies the owner.
        double xdiff = Math.abs(x - canvasX);
        double ydiff = Math.abs(y - canvasY);
        if (xdiff < tolerance && ydiff < tolerance) {
            return;
        }
        canvasX = x;
        canvasY = y;
        owner.notifySchematicChanged();
    }

    /**
     * Set the from and downstream canvas positions of this element.
     * 
     * @param x downstream canvas x position.
     * @param y downstream canvas y position.
     * @param x2 from position canvas x position.
     * @param y2 from position canvas y position.
     */
    public void setPositions(double x, double y, double x2, double y2) {
        // Only one notification is sent when both ends change. Nothing is stored unless at least
        // one of the four coordinates moves by tolerance or more.
        double xdiff = Math.abs(x - canvasX);
        double ydiff = Math.abs(y - canvasY);
        double xdiff2 = Math.abs(x2 - this.fromCanvasX);
        double ydiff2 = Math.abs(y2 - this.fromCanvasY);
        if (xdiff < tolerance && ydiff < tolerance
                && xdiff2 < tolerance && ydiff2 < tolerance) {
            return;
        }
        canvasX = x;
        canvasY = y;
        fromCanvasX = x2;
        fromCanvasY = y2;
        owner.notifySchematicChanged();
    }

    /**
     * Sets the reach canvas X value.
     * 
     * @param val A double value parsed as a string
     * @return 0 if the value was parsed successfully.
     */
    public int setCanvasXFromString(String val) {
        // A non-zero result from HecDouble.set means the parse failed. The method then returns -1
        // and leaves the position as it was.
        HecDouble dbl = new HecDouble();
        if (dbl.set(val) != 0) {
            return -1;
        }
        // The current Y is passed back in, so only X can differ. The tolerance check in
        // setCanvasPosition then decides whether anything is stored.
        setCanvasPosition(dbl.value(), canvasY);
        return 0;
    }

    /**
     * Sets the reach canvas Y value.
     * 
     * @param val A double value parsed as a string
     * @return 0 if the value was parsed successfully.
     */
    public int setCanvasYFromString(String val) {
        HecDouble dbl = new HecDouble();
        if (dbl.set(val) != 0) {
            return -1;
        }
        setCanvasPosition(canvasX, dbl.value());
        return 0;
    }

    public void setCanvasX(double value) {
        setCanvasPosition(value, canvasY);
    }

    public void setCanvasY(double value) {
        setCanvasPosition(canvasX, value);
    }

    /**
     * Sets the reach canvas x position from the from side of the element.
     * 
     * @param val A double value parsed as a string
     * @return 0 if the value was parsed successfully.
     */
    public int setFromCanvasXFromString(String val) {
        // As with the downstream setters, a failed parse returns -1 and the from position stays as
        // it was.
        HecDouble dbl = new HecDouble();
        if (dbl.set(val) != 0) {
            return -1;
        }
        setFromCanvas(dbl.value(), this.fromCanvasY);
        return 0;
    }

    public void setFromCanvasX(double value) {
        setFromCanvas(value, this.fromCanvasY);
    }

    public void setFromCanvasY(double value) {
        setFromCanvas(this.fromCanvasX, value);
    }

    /**
     * Sets the reach canvas y position from the from side of the element.
     * 
     * @param val A double value parsed as a string
     * @return 0 if the value was parsed successfully.
     */
    public int setFromCanvasYFromString(String val) {
        HecDouble dbl = new HecDouble();
        if (dbl.set(val) != 0) {
            return -1;
        }
        setFromCanvas(this.fromCanvasX, dbl.value());
        return 0;
    }

    /**
     * Uses the same tolerance rule as setCanvasPosition, applied to the upstream end only.
     */
    public void setFromCanvas(double x, double y) {
        double xdiff = Math.abs(x - this.fromCanvasX);
        double ydiff = Math.abs(y - this.fromCanvasY);
        if (xdiff < tolerance && ydiff < tolerance) {
            return;
        }
        this.fromCanvasX = x;
        this.fromCanvasY = y;
        owner.notifySchematicChanged();
    }

    /**
     * Sets the position of the label from this element.
     * All label sides must be set.
     * 
     * @param x X position of label left edge.
     * @param y Y position of label top edge.
     */
    public void setLabel(double x, double y) {
        // hasLabel becomes true only when this check passes. On a fresh location the label is at
        // (0, 0), so setting it to (0, 0) stores nothing and hasLabel stays false.
        double xdiff = Math.abs(x - this.labelX);
        double ydiff = Math.abs(y - this.labelY);
        if (xdiff < tolerance && ydiff < tolerance) {
            return;
        }
        labelX = x;
        labelY = y;
        hasLabel = true;
        owner.notifySchematicChanged();
    }

    /**
     * Sets the label x position from this element.
     * All label sides must be set.
     * 
     * @param x X position of label left edge.
     */
    public void setLabelX(double x) {
        // Applies the tolerance check to X alone and leaves hasLabel as it is.
        double xdiff = Math.abs(x - this.labelX);
        if (xdiff < tolerance) {
            return;
        }
        labelX = x;
        owner.notifySchematicChanged();
    }

    /**
     * Sets the position of the label x value.
     * All label sides must be set.
     * 
     * @param val A double value parsed as a string
     * @return 0 if the value was parsed successfully.
     */
    public int setLabelXFromString(String val) {
        HecDouble dbl = new HecDouble();
        if (dbl.set(val) != 0) {
            return -1;
        }
        // Goes through setLabel, so a successful parse that changes the position also marks the
        // label as set.
        setLabel(dbl.value(), labelY);
        return 0;
    }

    /**
     * Sets the label y position from this element.
     * All label sides must be set.
     * 
     * @param y Y position of label top edge.
     */
    public void setLabelY(double y) {
        double ydiff = Math.abs(y - this.labelY);
        if (ydiff < tolerance) {
            return;
        }
        labelY = y;
        owner.notifySchematicChanged();
    }

    /**
     * Sets the position of the label y value.
     * All label sides must be set.
     * 
     * @param val A double value parsed as a string
     * @return 0 if the value was parsed successfully.
     */
    public int setLabelYFromString(String val) {
        HecDouble dbl = new HecDouble();
        if (dbl.set(val) != 0) {
            return -1;
        }
        // Goes through setLabel, so a successful parse that changes the position also marks the
        // label as set.
        setLabel(labelX, dbl.value());
        return 0;
    }

    /**
     * Returns the canvas x position of the reach downstream representative location.
     * 
     * @return Full resolution screen position in pixels.
     */
    @JsonGetter("canvasX")
    public double getCanvasX() {
        return canvasX;
    }

    /**
     * Returns the canvas y position of the reach downstream representative location.
     * 
     * @return Full resolution screen position in pixels.
     */
    @JsonGetter("canvasY")
    public double getCanvasY() {
        return canvasY;
    }

    /**
     * Returns the canvas x position of the reach upstream representative location.
     * 
     * @return Full resolution screen position in pixels.
     */
    @JsonGetter("fromCanvasX")
    public double getFromCanvasX() {
        return fromCanvasX;
    }

    /**
     * Returns the canvas y position of the reach upstream representative location.
     * 
     * @return Full resolution screen position in pixels.
     */
    @JsonGetter("fromCanvasY")
    public double getFromCanvasY() {
        return fromCanvasY;
    }

    public double getX() {
        return getCanvasX();
    }

    public double getY() {
        return getCanvasY();
    }

    public double getStartX() {
        return getFromCanvasX();
    }

    public double getStartY() {
        return getFromCanvasY();
    }

    /**
     * Returns the label's X position.
     */
    public double getLabelX() {
        return labelX;
    }

    /**
     * Returns the label's Y position.
     */
    public double getLabelY() {
        return labelY;
    }

    public boolean hasLabelSet() {
        return hasLabel;
    }

    /**
     * Sets properties from parsed text lines.
     * 
     * @param lines List of lines.
     */
    void applyProperties(List<ParsedLine> lines) {
        // Lines already marked used are skipped. Keys are matched without regard to case. A
        // matched line is marked used even when its value fails to parse, because the status
        // returned by each setter is ignored. If a key appears twice, the later line wins.
        int ls = lines.size();
        ParsedLine line;
        for (int i = 0; i < ls; ++i) {
            line = lines.get(i);
            if (line.used) {
                continue;
            }
            if (line.key.compareToIgnoreCase("CanvasX") == 0) {
                line.used = true;
                setCanvasXFromString(line.value);
                continue;
            }
            if (line.key.compareToIgnoreCase("CanvasY") == 0) {
                line.used = true;
                setCanvasYFromString(line.value);
                continue;
            }
            if (line.key.compareToIgnoreCase("FromCanvasX") == 0) {
                line.used = true;
                setFromCanvasXFromString(line.value);
                continue;
            }
            if (line.key.compareToIgnoreCase("FromCanvasY") == 0) {
                line.used = true;
                setFromCanvasYFromString(line.value);
                continue;
            }
            if (line.key.compareToIgnoreCase("LabelX") == 0) {
                line.used = true;
                setLabelXFromString(line.value);
                continue;
            }
            if (line.key.compareToIgnoreCase("LabelY") == 0) {
                line.used = true;
                setLabelYFromString(line.value);
                continue;
            }
            // FeatureID lines are consumed here so that no other reader picks them up. Their value
            // is not stored.
            if (line.key.compareToIgnoreCase("FeatureID") == 0) {
                line.used = true;
                continue;
            }
        }
    }

    /**
     * Write the element location details to a text block.
     * 
     * @param pw PrintWriter for text output.
     */
    void printDetails(PrintWriter pw) {
        // The downstream position is always written.
        pw.println("     Canvas X: " + canvasX);
        pw.println("     Canvas Y: " + canvasY);
        // From coordinates that are exactly 0 are left out, and so are label coordinates until a
        // label has been set.
        if (fromCanvasX != 0) {
            pw.println("     From Canvas X: " + fromCanvasX);
        }
        if (fromCanvasY != 0) {
            pw.println("     From Canvas Y: " + fromCanvasY);
        }
        if (hasLabel) {
            pw.println("     Label X: " + labelX);
            pw.println("     Label Y: " + labelY);
        }
    }
}
