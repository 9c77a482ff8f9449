/*
 * Base type for elevation-band snow editors. create picks the editor for a band's settings type,
 * trying AlternateModelOwner before EnergyBudgetElevationBand, and returns null for null or any
 * other type.
 */
package hms.gui.energybudget;

import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.Disposable2;
import hms.model.basin.snow.BasinSettings;
import hms.model.basin.snow.AlternateModelOwner;
import hms.model.basin.snow.EnergyBudgetElevationBand;

public abstract class SnowEditor implements ComponentProvider, Disposable, Disposable2 {
    /**
     * Package-private, so only classes in this package can subclass it.
     */
    SnowEditor() {
    }

    public static SnowEditor create(BasinSettings settings) {
        if (settings instanceof AlternateModelOwner) {
            return new TempIndexPanel((AlternateModelOwner) settings);
        }
        if (settings instanceof EnergyBudgetElevationBand) {
            return new EnergyBudgetComponents((EnergyBudgetElevationBand) settings);
        }
        return null;
    }
}
