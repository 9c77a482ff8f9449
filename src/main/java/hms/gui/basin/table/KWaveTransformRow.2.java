package hms.gui.basin.table;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.id.BasinInfo;
import hms.model.basin.id.BasinLookup;
import hms.model.basin.transform.KinematicWave;
import hms.model.basin.transform.PlaneSegment;
import hms.model.basin.transform.ReachParameter;
import hms.model.basin.transform.ReachUpdatable;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Row for one plane of a kinematic wave transform.
 */
public class KWaveTransformRow implements Disposable2, ElementView, AttributeSetter {

    /**
     * Args
     */
    private final KinematicWave reach;
    private final int plane;

    /**
     * Fields
     */
    String name;
    final PropertyChangeSupport changeSupport;

    /**
     * Text Fields
     */
    private String length;
    private String slope;
    private String roughness;
    private String percentArea;
    private String routingSteps;

    /**
     * Listeners
     */
    private final ReachUpdatable planeListener;
    private final BasinEditorBase nameListener;

    /**
     * Flag to help with synchronization.
     */
    boolean updating = false;

    /**
     * Constructor
     *
     * @param reach the kinematic wave transform owning this row
     * @param plane the plane number
     */
    public KWaveTransformRow(KinematicWave reach, int plane) {
        this.reach = reach;
        // The row name is the parent subbasin's name; NameListener3 keeps it current after a
        // rename.
        name = reach.getParent().getName();
        this.plane = plane;
        changeSupport = new PropertyChangeSupport(this);

        // Text fields are initialised from the model segment, and the isXChanged methods compare
        // against it, so a field counts as changed only when its text differs.
        PlaneSegment segment = this.getParams();
        length = segment.getLength().toString();
        slope = segment.getSlope().toString();
        roughness = segment.getRoughness().toString();
        percentArea = segment.getPercentArea().toString();
        routingSteps = segment.getRoutingSteps().toString();

        // Both listeners start listening here and stop only when refresh detaches them.
        planeListener = new PlaneListener(this, reach, plane);
        nameListener = new NameListener3(this, reach.getParent());
    }

    /**
     * Appends the plane suffix to the row name
     *
     * @param name basic value
     * @return row name with the suffix for plane 1 or 2
     */
    private String withPlaneSuffix(String name) {
        String theName = name;
        // Planes other than 1 and 2 get no suffix.
        if (plane == 1) {
            theName += " " + Messages.getString("Global_KWaveTransform_Plane1");
        } else if (plane == 2) {
            theName += " " + Messages.getString("Global_KWaveTransform_Plane2");
        }
        return theName;
    }

    /**
     * Access the model
     */
    public PlaneSegment getParams() {
        return reach.getPlane(plane);
    }

    /**
     * Getters and Setters
     */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public BasinInfo getId() {
        return BasinLookup.forName(withPlaneSuffix(name));
    }

    public String getLength() {
        return length;
    }

    public void setLength(String newValue) {
        String oldValue = this.length;
        this.length = newValue;
        changeSupport.firePropertyChange("length", oldValue, newValue);
    }

    public boolean isLengthChanged() {
        PlaneSegment segment = this.getParams();
        return !length.equals(segment.getLength().toString());
    }

    public String getSlope() {
        return slope;
    }

    public void setSlope(String newValue) {
        String oldValue = this.slope;
        this.slope = newValue;
        changeSupport.firePropertyChange("slope", oldValue, newValue);
    }

    public boolean isSlopeChanged() {
        PlaneSegment segment = this.getParams();
        return !slope.equals(segment.getSlope().toString());
    }

    public String getRoughness() {
        return roughness;
    }

    public void setRoughness(String newValue) {
        String oldValue = this.roughness;
        this.roughness = newValue;
        changeSupport.firePropertyChange("roughness", oldValue, newValue);
    }

    public boolean isRoughnessChanged() {
        PlaneSegment segment = this.getParams();
        return !roughness.equals(segment.getRoughness().toString());
    }

    public String getPercentArea() {
        return percentArea;
    }

    public void setPercentArea(String newValue) {
        String oldValue = this.percentArea;
        this.percentArea = newValue;
        // The event name is "area", not "percentArea".
        changeSupport.firePropertyChange("area", oldValue, newValue);
    }

    public boolean isPercentAreaChanged() {
        PlaneSegment segment = this.getParams();
        return !percentArea.equals(segment.getPercentArea().toString());
    }

    public String getRoutingSteps() {
        return routingSteps;
    }

    public void setRoutingSteps(String newValue) {
        String oldValue = this.routingSteps;
        this.routingSteps = newValue;
        changeSupport.firePropertyChange("routingSteps", oldValue, newValue);
    }

    public boolean isRoutingStepsChanged() {
        PlaneSegment segment = this.getParams();
        return !routingSteps.equals(segment.getRoutingSteps().toString());
    }

    /**
     * Writes the edited values back to the plane parameters.
     */
    @Override
    public void dispose() {
        // updating blocks PlaneListener from copying model values back into the fields while they
        // are being written, which would overwrite fields not yet saved.
        updating = true;
        PlaneSegment segment = this.getParams();

        // A nonzero result means the text was rejected, and the parameter is then set to empty
        // instead of keeping its previous value.
        if (segment.setLength(length) != 0) {
            segment.setLength("");
        }
        if (segment.setSlope(slope) != 0) {
            segment.setSlope("");
        }
        if (segment.setRoughness(roughness) != 0) {
            segment.setRoughness("");
        }
        if (segment.setPercentArea(percentArea) != 0) {
            segment.setPercentArea("");
        }
        if (segment.setRoutingSteps(routingSteps) != 0) {
            segment.setRoutingSteps("");
        }
        updating = false;
    }

    /**
     * PropertyChangeSupport
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void refresh() {
        planeListener.detach();
        nameListener.detach();
    }

    @Override
    public void setAttribute(String name, String value) {
        // Only attribute names for this row's own plane are applied; names for the other plane or
        // unknown names are ignored.
        if (plane == 1) {
            if (name.equals(ReachParameter.PLANE1_LENGTH.getName(false))) {
                this.setLength(value);
            } else if (name.equals(ReachParameter.PLANE1_SLOPE.getName(false))) {
                this.setSlope(value);
            } else if (name.equals(ReachParameter.PLANE1_ROUGHNESS.getName(false))) {
                this.setRoughness(value);
            } else if (name.equals(ReachParameter.PLANE1_PERCENT_AREA.getName(false))) {
                this.setPercentArea(value);
            } else if (name.equals(ReachParameter.PLANE1_NUMBER_STEPS.getName(false))) {
                this.setRoutingSteps(value);
            }
        } else if (plane == 2) {
            if (name.equals(ReachParameter.PLANE2_LENGTH.getName(false))) {
                this.setLength(value);
            } else if (name.equals(ReachParameter.PLANE2_SLOPE.getName(false))) {
                this.setSlope(value);
            } else if (name.equals(ReachParameter.PLANE2_ROUGHNESS.getName(false))) {
                this.setRoughness(value);
            } else if (name.equals(ReachParameter.PLANE2_PERCENT_AREA.getName(false))) {
                this.setPercentArea(value);
            } else if (name.equals(ReachParameter.PLANE2_NUMBER_STEPS.getName(false))) {
                this.setRoutingSteps(value);
            }
        }
    }
}
