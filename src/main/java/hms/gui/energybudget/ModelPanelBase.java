/*
 * Gives each snow-model panel a property-change channel through which it can ask its host to
 * rebuild, and picks the panel class that matches a snow element state. Hosts register with
 * addChangeListener, and a subclass calls fireRefresh when its rows need redrawing.
 */
package hms.gui.energybudget;

import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.Disposable2;
import hms.model.basin.snow.BandedEnergyBudgetSnow;
import hms.model.basin.snow.BandedTemperatureIndexSnow;
import hms.model.basin.snow.ElementState;
import hms.model.basin.snow.GriddedEnergyBudgetSnow;
import hms.model.basin.snow.GriddedTemperatureIndexSnow;
import hms.model.basin.snow.SnowModel2;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base class for snow model "panels". Provides specific functionality needed to build
 * the model panels.
 */
public abstract class ModelPanelBase implements ComponentProvider, Disposable, Disposable2 {
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removeChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Old and new values are both null. PropertyChangeSupport suppresses an event only when old
     * and new are equal and non-null, so every call reaches the listeners.
     */
    void fireRefresh() {
        changeSupport.firePropertyChange("Refresh", null, null);
    }

    /**
     * Tests the state against each snow type in turn and returns the first match, so a state that
     * matches more than one check gets the earlier panel. A null or unrecognised state returns
     * null, which callers must handle.
     */
    public static ModelPanelBase create(ElementState elementState) {
        if (elementState instanceof BandedTemperatureIndexSnow) {
            return new TempIndexComponents((BandedTemperatureIndexSnow) elementState);
        }
        if (elementState instanceof GriddedTemperatureIndexSnow) {
            return new GridTempIndexPanel((GriddedTemperatureIndexSnow) elementState);
        }
        if (elementState instanceof BandedEnergyBudgetSnow) {
            return new SubPrecipIndexComponents((BandedEnergyBudgetSnow) elementState);
        }
        if (elementState instanceof GriddedEnergyBudgetSnow) {
            return new GridEnergyBudgetPanel((GriddedEnergyBudgetSnow) elementState);
        }
        if (elementState instanceof SnowModel2) {
            return new GridHybridPanel((SnowModel2) elementState);
        }
        return null;
    }
}
