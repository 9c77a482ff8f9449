/*
 * Holds an editable text snapshot of one routing element's initial-condition settings for a table
 * row: initial type, initial outflow, lag time and duration. The constructor copies each value
 * from the StraddleStaggerRoute and attaches two listeners, which push later model changes back
 * through the row's setters. Every setter fires a PropertyChangeEvent through the shared
 * changeSupport so views can repaint. The has...Changed methods compare the cached text with the
 * model's current text to flag edited cells. dispose writes the cached values back into the model,
 * and refresh detaches both listeners.
 */
package hms.gui.basin.table;

import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.routing.StraddleParameter;
import hms.model.basin.routing.StraddleStaggerAdapter;
import hms.model.basin.routing.StraddleStaggerRoute;
import hms.model.basin.routing.VariableType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class InitialConditionRow implements Disposable2, ElementView, AttributeSetter {

    private final StraddleStaggerRoute basin;
    private final StraddleStaggerAdapter listener;

    /**
     * Package-private so InitialConditionNameListener can overwrite it without going through a
     * setter.
     */
    String name;
    private String initialType;
    private String initialOutflow;
    private String lagTime;
    private String duration;
    final PropertyChangeSupport changeSupport;

    private final BasinEditorBase nameListener;

    public InitialConditionRow(final StraddleStaggerRoute basin) {
        this.basin = basin;
        name = basin.getBasin().getName();
        // Created before the listeners below are attached, so any setter reached by their
        // callbacks already has an event source.
        changeSupport = new PropertyChangeSupport(this);
        initialType = basin.getInitialVariable().getDisplayString();
        initialOutflow = basin.getElementValues().toString();
        lagTime = basin.copyLagValue().toString();
        duration = basin.getSpan().toString();

        // attach listeners
        this.listener = new InitialConditionListener(this, basin);
        this.nameListener = new InitialConditionNameListener(this, basin.getBasin());
    }


    @Override
    public String getName() {
        return this.name;
    }


    public String getInitialType() {
        return this.initialType;
    }

    public void setInitialType(String parameter) {
        final String oldInitialType = this.initialType;
        this.initialType = parameter;
        changeSupport.firePropertyChange("initialType", oldInitialType, parameter);
    }

    /**
     * Compares display strings rather than enum values, so a row counts as changed only when its
     * text differs from the model's current type text. initialType must be non-null, or the equals
     * call throws.
     */
    public boolean hasInitialTypeChanged(){
        return !this.initialType.equals(basin.getInitialVariable().getDisplayString());
    }


    public String getInitialOutflow() {
        return this.initialOutflow;
    }

    public void setInitialOutflow(String parameter) {
        final String oldInitialOutflow = this.initialOutflow;
        this.initialOutflow = parameter;
        changeSupport.firePropertyChange("initialOutflow", oldInitialOutflow, parameter);
    }

    public boolean hasInitialOutflowChanged(){
        // The row stores the value as text, so the comparison is against the model value's
        // toString, not the parsed number.
        return !this.initialOutflow.equals(basin.getElementValues().toString());
    }

    public String getLagTime() {
        return this.lagTime;
    }

    public void setLagTime(String parameter) {
        final String oldLagTime = this.lagTime;
        this.lagTime = parameter;
        changeSupport.firePropertyChange("lagTime", oldLagTime, parameter);
    }

    public boolean hasLagTimeChanged(){
        return !this.lagTime.equals(basin.copyLagValue().toString());
    }


    public String getDuration() {
        return this.duration;
    }

    public void setDuration(String parameter) {
        final String oldDuration = this.duration;
        this.duration = parameter;
        changeSupport.firePropertyChange("duration", oldDuration, parameter);
    }

    public boolean hasDurationChanged(){
        return !this.duration.equals(basin.getSpan().toString());
    }


    @Override
    public BasinInfo getId() {
        // Resolves by the current cached name, so after a rename reported by the name listener it
        // looks up the new name.
        return BasinLookup.of(name);
    }

    @Override
    public void dispose() {
        // Update basin with this context.
        basin.setInitialVariable(VariableType.fromDisplayString(initialType));
        // A nonzero status from the text update triggers a second call with the empty string. The
        // same pattern repeats for lag and span.
        if (0 != basin.updateValueFromString(initialOutflow)) {
            basin.updateValueFromString("");
        }
        if (0 != basin.lagIndexOf(lagTime)) {
            basin.lagIndexOf("");
        }
        if (0 != basin.spanIndexOf(duration)) {
            basin.spanIndexOf("");
        }
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void refresh() {
        // After this the row no longer tracks model changes; edits made afterwards are only
        // written to the model by dispose.
        listener.detach();
        nameListener.detach();
    }

    @Override
    public void setAttribute(String name, String value) {
        // Matches the attribute name against each parameter's getLabel(false) text. For example,
        // the LAG label routes the value to setLagTime, which fires "lagTime". The initial type
        // has no branch here, and any other name throws IllegalArgumentException.
        if (name.equals(StraddleParameter.INITIAL_OUTFLOW.getLabel(false))) {
            setInitialOutflow(value);
        } else if (name.equals(StraddleParameter.LAG.getLabel(false))) {
            setLagTime(value);
        } else if(name.equals(StraddleParameter.SPAN.getLabel(false))){
            setDuration(value);
        } else {
            throw new IllegalArgumentException("Invalid parameter = " + name);
        }
    }
}
