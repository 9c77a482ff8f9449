package hms.gui.evapotranspiration;

import hms.gui.Disposable2;
import hms.gui.basin2.ElementView;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.met.evap.HargreavesEt;
import hms.model.met.evap.HargreavesEtElement;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Editable table row for one subbasin's Hargreaves coefficient. The coefficient is held as text
 * until dispose writes it back to the model.
 */
public class HargreavesRow implements Disposable2, ElementView
{

    private final HargreavesEt model;
    private final PropertyChangeSupport changeSupport;
    private String hargreavesCoefficient;
    private String name;
    private final HargreavesEtElement listener;

    public HargreavesRow(HargreavesEt model){
        this.model = model;
        this.changeSupport = new PropertyChangeSupport(this);
        this.name = model.getName();
        // The starting text is the model's current value, which isCoefficientChanged compares
        // against.
        this.hargreavesCoefficient = model.getCoefficientRecord().toString();
        // The listener keeps the name and coefficient in step with the model.
        this.listener = new HargreavesRowListener(this,model);
    }

    /**
     * Name of the process element.
     *
     * @return Name in string
     */
    @Override
    public String getName()
    {
        return this.name;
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
    public void setName(String name0){
        String oldName = this.name;
        this.name = name0;
        // Listeners receive the old name and the new name.
        this.changeSupport.firePropertyChange(
                "name",
                oldName,
                name);
    }

    public String getHargreavesCoefficient() {
        return this.hargreavesCoefficient;
    }

    public void setHargreavesCoefficient(String hargreavesCoefficient) {
        String oldValue = this.hargreavesCoefficient;
        this.hargreavesCoefficient = hargreavesCoefficient;

        // PropertyChangeSupport fires nothing when the old and new values are equal.
        this.changeSupport.firePropertyChange(
                "hargreavesCoefficient",
                oldValue,
                hargreavesCoefficient
        );
    }

    public boolean isCoefficientChanged(){
        // Compares as text, so formatting differences count as changes. The row's own coefficient
        // must not be null.
        return !this.hargreavesCoefficient.equals(
                this.model.getCoefficientRecord().toString()
        );
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void refresh() {
        // Reloads the row's values through its listener.
        this.listener.refresh();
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
        int status = this.model.parseCoefficient(this.getHargreavesCoefficient());

        if (status != 0) {
            this.model.parseCoefficient("");
        }
    }
}
