package hms.model;

import hec.heclib.util.HecTime;

import hms.ParameterValue;
import hms.geo.CoordinateValue;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listener for changes made to a model element. Subclasses override the
 * notification methods they are interested in.
 */
public class BasinEditorBase {

    protected Identifiable owner;

    /**
     * Registers itself with data, which must be non-null, so data's notifications reach this
     * listener from here on.
     */
    public BasinEditorBase(Identifiable data) {
        owner = data;
        owner.addListener(this);
    }

    /**
     * After the first call owner is null, so calling detach again does nothing.
     */
    public void detach() {
        Logger logger = Logger.getLogger(BasinEditorBase.class.getName());
        try {
            if (owner != null) {
                owner.removeListener(this);
                owner = null;
            }
        } catch (NullPointerException e) {
            logger.log(Level.WARNING, e, e::getMessage);
        }
    }

    public Identifiable getOwner() {
        return owner;
    }

    /**
     * Receives the old and new element names.
     */
    public void onPropertyChanged(String prevname, String newname) {
    }

    /**
     * Identifiable sends the new description through this method.
     */
    public void onNameChanged(String value) {
    }

    public void onTimeChanged(HecTime time) {
    }

    public void onFinish() {
    }

    public void onEvent(Parameter<?> p) {
    }

    public void onSchematicChanged(ElementLocation schematic) {
    }

    public void onCoordinatesChanged(CoordinateValue lat, CoordinateValue lon) {
    }

    public void onGeometryChanged() {
    }

    /**
     *
     * @param classification New classification, use basin model conventions.
     */
    public void onCategoryChanged(int classification) {
    }

    public void onValidate(boolean pass) {
    }

    /**
     * The element has had its elevation changed.
     *
     * @param elevation Reference to the element's elevation value.
     */
    public void onElevationChanged(ParameterValue elevation) {
    }
}
