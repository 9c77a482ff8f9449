/*
 * Holds an editable text copy of a PercentInfiltration's initial rate and percent gage name for
 * one table row, and writes both back to the model in dispose. InitialRateListener pushes model
 * changes into the copy. PercentGageListener follows renames of the selected gage entry. Changing
 * the gage name releases the old gage listener and binds one to the entry found under the new
 * name. The is…Changed methods compare the copy with the model so the table can flag edited cells.
 */
package hms.gui.basin.table;

import hms.gui.Disposable2;
import hms.model.basin.surface.InfiltrationHost;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.GageType;

import java.util.Objects;

/** Class to store Initial Rate from Dynamic Surface Runoff Model. */
public class InitialRateRow extends StorageModel implements Disposable2 {

    /**
     * The storage element's infiltration method, cast once in the constructor; edits are written
     * back to it in dispose.
     */
    private final hms.model.basin.surface.PercentInfiltration surface;

    /**
     * Listener on the gage entry currently named by percentGage; it stays null until an entry is
     * found.
     */
    private hms.model.data.gage.DataEntryListener percentGageBinding;

    private final InitialRateListener rateBinding;
    private String initialRate;
    private String percentGage;

    /** Constructs a new editable initial rate element. */
    public InitialRateRow(InfiltrationHost element) {
        super(element);
        // The infiltration method must be a PercentInfiltration; any other type throws
        // ClassCastException here.
        surface = (hms.model.basin.surface.PercentInfiltration) storage.getInfiltrationMethod();
        setInitialRate(surface.getParameter().toString());
        setPercentGage(surface.getGageName());
        rateBinding = new InitialRateListener(this, this.surface);
        // When the gage name is non-null, setPercentGage above has already bound once; this call
        // releases that listener and binds a new one.
        rebindGrid();
    }

    private void rebindGrid() {
        if (percentGageBinding != null) {
            percentGageBinding.release();
        }

        hms.model.data.gage.DataEntry entry;
        // Looks the entry up by name among PERCENT gages only, so a gage of another type with the
        // same name is not matched.
        entry = ProjectDataRegistry.getGageData().findEntry(percentGage, GageType.PERCENT);

        if (entry == null) {
            // With no matching entry, no new listener is created.
            return;
        }

        percentGageBinding = new PercentGageListener(this, entry);
    }

    @Override
    public void refresh() {
        // Detaches both listeners so the row stops receiving model and gage events.
        rateBinding.detach();
        if (percentGageBinding != null) {
            percentGageBinding.release();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Edited values go back to the model after the superclass dispose has run.
        surface.setText(initialRate);
        surface.setGageName(percentGage);
    }

    void setInitialRate(String newRate) {
        String oldRate = this.initialRate;
        this.initialRate = newRate;
        // Events are fired through the row's change support, which does not fire when the old and
        // new values are equal and non-null.
        changeSupport.firePropertyChange("initialRate", oldRate, newRate);
    }

    void setPercentGage(String newPercentGage) {
        String oldPercentGage = this.percentGage;
        this.percentGage = newPercentGage;
        // Rebinding happens only on a real name change, so renaming to the same text keeps the
        // current gage listener.
        if (!Objects.equals(newPercentGage, oldPercentGage)) {
            rebindGrid();
        }
        changeSupport.firePropertyChange("percentGage", oldPercentGage, newPercentGage);
    }

    String getInitialRate() {
        return initialRate;
    }

    String getPercentGage() {
        return percentGage;
    }

    boolean isInitialRateChanged() {
        // Compares the stored text with the model parameter's text form, so a value that reads
        // differently counts as changed.
        return !initialRate.equals(surface.getParameter().toString());
    }

    @Override
    boolean isInfiltrationLimitChanged() {
        return !infiltrationLimit.equals(storage.getInfiltrationLimit().getLabel());
    }

    boolean isPercentGageChanged() {
        // Objects.equals lets a null gage name on both sides count as unchanged.
        return !Objects.equals(percentGage, surface.getGageName());
    }
}
