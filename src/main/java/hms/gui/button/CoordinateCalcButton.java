/*
 * Icon button that owns a storm-center locator built from a grid's time stamp and writes the
 * locator's center x and y into two value fields. Each update method asks the locator for the
 * center again and formats one coordinate. The fields change only when a caller invokes updateX or
 * updateY.
 */
package hms.gui.button;

import hms.IconStore;
import hms.gui.dsspath.ValueField;
import hms.model.data.grid.CropGrid;
import hms.model.met.gridded.StormCenterLocator;

import javax.swing.JButton;

/**
 * Button which fills in the x and y coordinates computed from a grid.
 */
@SuppressWarnings("nullness:initialization.fields.uninitialized")
public class CoordinateCalcButton extends JButton {

    private final StormCenterLocator calculator;
    private final ValueField xField;
    private final ValueField yField;

    public CoordinateCalcButton(CropGrid cropGrid, ValueField xLocnField, ValueField yLocnField) {
        this.calculator = new StormCenterLocator(cropGrid.getTimeStamp());
        this.xField = xLocnField;
        this.yField = yLocnField;

        setIcon(IconStore.getIcon("Calculate_16"));
    }

    public void updateX() {
        String x = formatCoordinate(calculator.getCenter().getX());
        xField.setText(x);
    }

    public void updateY() {
        String y = formatCoordinate(calculator.getCenter().getY());
        yField.setText(y);
    }

    /**
     * NaN becomes an empty string so the field shows blank; other values use Double.toString, e.g.
     * 12.5 gives "12.5" and 1.0E7 gives "1.0E7".
     */
    public static String formatCoordinate(double value) {
        return Double.isNaN(value) ? "" : Double.toString(value);
    }
}
