/*
 * Holds one editable gage name and radius pair along with the values it was created with, so
 * callers can tell whether each cell still matches its starting value. Both setters report the
 * change to registered PropertyChangeListeners under the property names "gageName" and
 * "radiusOfInfluence". PropertyChangeSupport skips the event when the old and new values are equal
 * and non-null. Equality and hashing use only the current values, never the originals.
 */
package hms.gui.basin;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

/**
 * <pre/>
 * Description: Interpolation Table Row.
 * </pre>
 */
public class InterpolationRow {
    /**
     * Set once at construction; isGageNameChanged and isRadiusChanged compare the current values
     * against these.
     */
    private final String originalGageName;
    private final String originalRadius;
    private String gageName;
    private String radiusOfInfluence;
    private final PropertyChangeSupport changeSupport;

    public InterpolationRow(String aGageName, String aRadius) {
        originalGageName = aGageName;
        originalRadius = aRadius;
        gageName = originalGageName;
        radiusOfInfluence = originalRadius;
        changeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Builds a row whose values are both empty strings, so isBlank is true and both originals are
     * empty.
     */
    public InterpolationRow() {
        originalGageName = "";
        originalRadius = "";
        gageName = originalGageName;
        radiusOfInfluence = originalRadius;
        changeSupport = new PropertyChangeSupport(this);
    }

    public String getGageName() {
        return gageName;
    }

    public void setGageName(String name) {
        String oldGageName = gageName;
        gageName = name;
        changeSupport.firePropertyChange("gageName", oldGageName, gageName);
    }

    public boolean isGageNameChanged() {
        return !Objects.equals(gageName, originalGageName);
    }

    public String getRadiusOfInfluence() {
        return radiusOfInfluence;
    }

    /**
     * An empty radius stands for no limit and maps to Float.MAX_VALUE; otherwise the text is
     * parsed, so "2.5" gives 2.5f and non-numeric text throws NumberFormatException.
     */
    public float getRadius() {
        return radiusOfInfluence.isEmpty() ? Float.MAX_VALUE : Float.parseFloat(radiusOfInfluence);
    }

    public void setRadiusOfInfluence(String radius) {
        String oldRadius = radiusOfInfluence;
        radiusOfInfluence = radius;
        changeSupport.firePropertyChange("radiusOfInfluence", oldRadius, radiusOfInfluence);
    }

    public boolean isRadiusChanged() {

        // An empty value on either side counts as changed, even when both are empty. Otherwise the
        // numbers are compared, so "1" against "1.0" is unchanged, and text that fails to parse
        // counts as changed.
        if (originalRadius.isEmpty() || radiusOfInfluence.isEmpty()) {
            return true;
        } else {
            try {
                return Float.compare(Float.parseFloat(originalRadius), Float.parseFloat(radiusOfInfluence)) != 0;
            } catch (Exception ex) {
                return true;
            }
        }
    }

    /**
     * A row is blank only when both values are null or empty; the table model uses this to decide
     * whether to append a trailing blank row.
     */
    public boolean isBlank() {
        return (gageName == null || gageName.isEmpty()) &&
                (radiusOfInfluence == null || radiusOfInfluence.isEmpty());
    }

    public boolean hasGageName() {
        return gageName != null && !gageName.isEmpty();
    }

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removeChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Rows with the same current values are equal even if their originals differ, so removing by
     * object would hit the first match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InterpolationRow that = (InterpolationRow) o;
        return Objects.equals(gageName, that.gageName) &&
                Objects.equals(radiusOfInfluence, that.radiusOfInfluence);
    }

    @Override
    public int hashCode() {
        return Objects.hash(gageName, radiusOfInfluence);
    }
}
