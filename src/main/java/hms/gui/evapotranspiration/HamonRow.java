package hms.gui.evapotranspiration;

import hms.gui.Disposable2;
import hms.gui.basin2.ElementView;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.met.evap.HamonEt;
import hms.model.met.evap.EtParameterHolder;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Editable table row for one subbasin's Hamon coefficient. The coefficient is held as text until
 * dispose writes it back to the model.
 */
public class HamonRow implements Disposable2, ElementView {

    private final HamonEt model;
    private final PropertyChangeSupport changeSupport;
    private final EtParameterHolder subbasinListener;
    String hamonCoefficient;

    private String name;


    public HamonRow(HamonEt model) {
        this.model = model;
        this.changeSupport = new PropertyChangeSupport(this);
        this.name = model.getName();
        // The starting text is the model's current value, which isCoefficientChanged compares
        // against.
        this.hamonCoefficient = model.getCoefficientValue().toString();

        // The listener keeps the name and coefficient in step with the model.
        this.subbasinListener = new HamonRowListener(this, model);

    }

    /**
     * Name of the process element.
     *
     * @return Name in string
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Basin identification object.
     *
     * @return Basin info looked up by name
     */
    @Override
    public BasinInfo getId() {
        // The lookup is by the current name, so it follows renames.
        return BasinLookup.of(this.name);
    }


    /**
     * Sets the name of this row and notifies listeners.
     *
     * @param name0 New name
     */
    public void setName(String name0) {
        String oldName = name;
        this.name = name0;
        changeSupport.firePropertyChange(
                "name", oldName, name0
        );
    }


    public String getHamonCoefficient() {
        return hamonCoefficient;
    }


    public void setHamonCoefficient(String hamonCoefficient) {
        String oldValue = this.hamonCoefficient;
        this.hamonCoefficient = hamonCoefficient;
        changeSupport.firePropertyChange(
                "hamonCoefficient",
                oldValue,
                hamonCoefficient
        );
    }

    public boolean isCoefficientChanged() {
        // Compares as text, so "1.0" and "1" count as different values. The row's own coefficient
        // must not be null.
        return !this.hamonCoefficient.equals(
                model.getCoefficientValue().toString()
        );
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }


    /**
     * The table's Apply commits each row: the writing this row's dispose does.
     */
    @Override
    public void commit() {
        dispose();
    }

    /**
     * Writes the edited coefficient to the model, clearing it if the model rejects the value.
     */
    @Override
    public void dispose() {
        //  Set the parameters for the model
        int status = this.model.setCoefficientText(this.getHamonCoefficient());

        if (status != 0) {
            this.model.setCoefficientText("");
        }
    }

    @Override
    public void refresh() {
           // Reloads the row's values through its listener.
           subbasinListener.refresh();
    }
}
