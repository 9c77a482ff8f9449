/*
 * Holds one editable table row for a kinematic-wave transform: either the channel row (plane 0),
 * whose values come from channel segment 3 and the reach itself, or a plane row (plane 1 or 2),
 * whose values come from that plane's segment. Each value is kept as a display string. Every
 * setter fires a property change through the shared support, and each is...Changed method compares
 * the held string with the model's current value in text form. dispose writes the held values back
 * into the model, refresh or detachListeners detaches the listeners the constructors registered,
 * and setAttribute routes a named parameter to the setter that matches the row's plane.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.ChannelShape;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.transform.ChannelSegment;
import hms.model.basin.transform.KinematicWave;
import hms.model.basin.transform.PlaneSegment;
import hms.model.basin.transform.ReachParameter;
import hms.model.basin.transform.ReachUpdatable;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class KWaveTransformRow implements Disposable2, ElementView, AttributeSetter {

	/**
	 * The transform this row reads in every is...Changed check and writes in dispose; both kinds
	 * of row share it.
	 */
	private final KinematicWave reach;
	/**
	 * The plane number for a plane row; 0 for the channel row.
	 */
	private final int plane;

	/**
	 * Package-private so RowNameListener3 can replace it on a rename before firing "name".
	 */
	String name;
	/**
	 * Package-private so the name listener fires through the same support that all setters use.
	 */
	final PropertyChangeSupport changeSupport;

	/**
	 * Localized labels used as held values; routeUpstream and routeMethod are turned back into
	 * booleans by equals against these in dispose.
	 */
	public final static String NO_NAME_LABEL = Messages.get("Global_KWaveTransform_TableNoName");
	public final static String YES_LABEL = Messages.get("Global_KWaveTransform_Yes");
	public final static String NO_LABEL = Messages.get("Global_KWaveTransform_No");
	public final static String KINEMATIC_LABEL = Messages.get("Global_KWaveTransform_Kinematic");
	public final static String MUSKINGUM_CUNGE_LABEL = Messages.get("Global_KWaveTransform_MuskingumCunge");

	/**
	 * A channel row fills routeUpstream through crossSection, and a plane row fills only length,
	 * slope, roughness, percentArea and routingSteps; the others stay null, so each is...Changed
	 * check applies only to the kind of row that filled its field.
	 */
	private String routeUpstream;
	private String routeMethod;
	private String length;
	private String slope;
	private String subReaches;
	private String shape;
	private String manningsN;
	private String diameter;
	private String width;
	private String sideSlope;
	private String leftManningsN;
	private String rightManningsN;
	private String crossSection;
	private String roughness;
	private String percentArea;
	private String routingSteps;
	/**
	 * True only while dispose writes channel values back; the plane path sets updating instead.
	 */
	boolean applying;

	/**
	 * Flag to help with synchronization.
	 */
	boolean updating = false;

	/**
	 * Only the channel constructor sets reachAdapter, and only the plane constructor sets
	 * planeListener; refresh picks which one to detach by plane.
	 */
	private ReachUpdatable reachAdapter;
	private ReachUpdatable planeListener;
	private final BasinEditorBase nameListener;


	/**
	 * Builds the channel row. The segment's width goes to the diameter column for a circular shape
	 * and to the width column otherwise, and the other column is left blank.
	 */
	public KWaveTransformRow(final KinematicWave reach) {

		super();

		this.reach = reach;
		this.plane = 0;

		this.name = reach.getOwner().getName();
		this.changeSupport = new PropertyChangeSupport(this);

		// Segment 3 is the channel segment; getSegment reads the same index, so both must stay in
		// step.
		ChannelSegment segment = reach.getSegment(3);

		routeUpstream = (reach.isRouteUpstream()) ? YES_LABEL : NO_LABEL;
		routeMethod = (reach.isMuskingumCunge()) ? MUSKINGUM_CUNGE_LABEL : KINEMATIC_LABEL;
		length = segment.getLength().toString();
		slope = segment.getSlope().toString();
		subReaches = segment.getSubReaches().toString();
		shape = shapeName(segment.getShape());
		manningsN = reach.getManningsN().toString();

		// A circular channel keeps its diameter in the segment's width field, which is why dispose
		// writes diameter through setWidth.
		if (segment.getShape().equals(ChannelShape.CIRCULAR)) {
			diameter = segment.getWidth().toString();
			width = "";
		} else {
			diameter = "";
			width = segment.getWidth().toString();
		}

		sideSlope = segment.getSideSlope().toString();

		leftManningsN = reach.getLeftManningsN().toString();
		rightManningsN = reach.getRightManningsN().toString();

		crossSection = reach.getCrossSectionName();
		// An empty cross-section name is shown as the no-name label; dispose and
		// isCellModified-style checks map the label back to "".
		if (crossSection.isEmpty()) {
			crossSection = NO_NAME_LABEL;
		}

		// These listeners stay attached until refresh or detachListeners is called.
		this.reachAdapter = new RowReachListener(this, reach, reach);
		this.nameListener = new RowNameListener3(this, reach.getOwner());
	}


    /**
     * Constructor
     *
     * @param reach the kinematic wave transform owning this row
     * @param plane the plane number
     */
    public KWaveTransformRow(KinematicWave reach, int plane) {
        // Builds a plane row. The name comes from getParent rather than getOwner, and getId adds
        // the plane suffix.
        this.reach = reach;
        name = reach.getParent().getName();
        this.plane = plane;
        changeSupport = new PropertyChangeSupport(this);

        // getParams reads the plane field, so plane must be assigned before this call.
        PlaneSegment segment = this.getParams();
        length = segment.getLength().toString();
        slope = segment.getSlope().toString();
        roughness = segment.getRoughness().toString();
        percentArea = segment.getPercentArea().toString();
        routingSteps = segment.getRoutingSteps().toString();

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
        // For example, plane 1 gives the name, a space, then the Plane1 label; plane 0 returns the
        // name unchanged.
        String theName = name;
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

    @Override
    public BasinInfo getId() {
        // Unlike getInfo, this adds the plane suffix, so the two planes of one transform get
        // different ids.
        return BasinLookup.of(withPlaneSuffix(name));
    }


	public ChannelSegment getSegment() {
		return reach.getSegment(3);
	}


	@Override
	public String getName() {
		return name;
	}


	public BasinInfo getInfo() {
		return BasinLookup.of(name);
	}


	public String getRouteUpstream() {
		return routeUpstream;
	}


	public void setRouteUpstream(String s) {
		String old = routeUpstream;
		routeUpstream = s;
		changeSupport.firePropertyChange("routeUpstream", old, s);
	}


	public boolean isRouteUpstreamChanged() {

		boolean rv;

		// Changed means the held label differs from the label for the model's flag; for example, a
		// model value of true with "No" held reports true.
		if (reach.isRouteUpstream()) {
			rv = (!routeUpstream.equals(YES_LABEL));
		} else {
			rv = (!routeUpstream.equals(NO_LABEL));
		}

		return rv;
	}


	public String getRouteMethod() {
		return routeMethod;
	}


	private String trapezoidLabel() {
		return Messages.get("Global_KWaveTransform_Trapezoid");
	}


	/**
	 * The routeMethod event fires before any shape change, so a listener can receive a
	 * "routeMethod" event followed by a "shape" event. Switching to Muskingum-Cunge while the
	 * shape is Deep, or to Kinematic while it is Eight Point, sets the shape to Trapezoid.
	 */
	public void setRouteMethod(String s) {

		String old = routeMethod;
		routeMethod = s;
		changeSupport.firePropertyChange("routeMethod", old, s);

		// a shape the new method cannot use falls back to a trapezoid
		if ((MUSKINGUM_CUNGE_LABEL.equals(routeMethod) && Messages.get("Global_KWaveTransform_Deep").equals(shape))
				|| (KINEMATIC_LABEL.equals(routeMethod) && Messages.get("Global_KWaveTransform_Eight").equals(shape))) {
			this.setShape(trapezoidLabel());
		}
	}


	public boolean isRouteMethodChanged() {

		boolean rv;

		if (reach.isMuskingumCunge()) {
			rv = (!routeMethod.equals(MUSKINGUM_CUNGE_LABEL));
		} else {
			rv = (!routeMethod.equals(KINEMATIC_LABEL));
		}

		return rv;
	}


	public String getLength() {
		return length;
	}


	public void setLength(String sv) {
		String old = length;
		this.length = sv;
		changeSupport.firePropertyChange("length", old, sv);
	}


	public boolean isLengthChanged() {
		// A plane row compares with its own plane segment, and the channel row compares with
		// segment 3; both comparisons are by exact text.
		if (plane > 0) {
			PlaneSegment segment = this.getParams();
			return !length.equals(segment.getLength().toString());
		}
		return (!length.equals(getSegment().getLength().toString()));
	}


	public String getSlope() {
		return slope;
	}


	public void setSlope(String sv) {
		String old = slope;
		this.slope = sv;
		changeSupport.firePropertyChange("slope", old, sv);
	}


	/**
	 * Same split between plane segment and channel segment as isLengthChanged.
	 */
	public boolean isSlopeChanged() {
		if (plane > 0) {
			PlaneSegment segment = this.getParams();
			return !slope.equals(segment.getSlope().toString());
		}
		return (!slope.equals(getSegment().getSlope().toString()));
	}


	public String getManningsN() {
		return manningsN;
	}


	public void setManningsN(String sv) {
		String old = manningsN;
		this.manningsN = sv;
		changeSupport.firePropertyChange("manningsN", old, sv);
	}


	public boolean isManningsNChanged() {
		// Channel row only; it compares with the reach-level Manning's n, not the segment's.
		return (!manningsN.equals(reach.getManningsN().toString()));
	}


	public String getSubReaches() {
		return subReaches;
	}


	public void setSubReaches(String sv) {
		String old = subReaches;
		this.subReaches = sv;
		changeSupport.firePropertyChange("subReaches", old, sv);
	}


	public boolean isSubReachesChanged() {
		// Channel row only, checked against segment 3.
		return (!subReaches.equals(getSegment().getSubReaches().toString()));
	}


	public String getShape() {
		return shape;
	}


	public void setShape(String s) {
		String old = shape;
		this.shape = s;
		changeSupport.firePropertyChange("shape", old, s);
	}


	public boolean isShapeChanged() {
		// The model shape is turned into its label, so a held label counts as unchanged only when
		// it matches shapeName exactly, including case.
		return (!shape.equals(shapeName(getSegment().getShape())));
	}


	public String getDiameter() {
		return diameter;
	}


	public void setDiameter(String sv) {
		String old = diameter;
		this.diameter = sv;
		changeSupport.firePropertyChange("diameter", old, sv);
	}


	public boolean isDiameterChanged() {

		// Only a held circular shape compares the diameter; for any other held shape this reports
		// false. The comparison is with the segment width because that is where the diameter is
		// stored.
		boolean rv = false;

		if (shape.equals(shapeName(ChannelShape.CIRCULAR))) {
			rv = (!diameter.equals(getSegment().getWidth().toString()));
		}

		return rv;
	}


	public String getWidth() {
		return width;
	}


	public void setWidth(String sv) {
		String old = width;
		this.width = sv;
		changeSupport.firePropertyChange("width", old, sv);
	}


	public boolean isWidthChanged() {

		// The mirror of isDiameterChanged: it compares only when the held shape is not circular.
		boolean rv = false;

		if (!shape.equals(shapeName(ChannelShape.CIRCULAR))) {
			rv = (!width.equals(getSegment().getWidth().toString()));
		}

		return rv;
	}


	public String getSideSlope() {
		return sideSlope;
	}


	public void setSideSlope(String sv) {
		String old = sideSlope;
		this.sideSlope = sv;
		changeSupport.firePropertyChange("sideSlope", old, sv);
	}


	public String getLeftManningsN() {
		return leftManningsN;
	}


	public void setLeftManningsN(String sv) {
		String old = leftManningsN;
		this.leftManningsN = sv;
		changeSupport.firePropertyChange("leftManningsN", old, sv);
	}


	public boolean isLeftManningsNChanged() {

		// Starts as changed and compares with the reach only when the model segment's shape, not
		// the held shape, is eight-point.
		boolean rv = true;

		if (getSegment().getShape().equals(ChannelShape.EIGHT_POINT)) {
			rv = (!leftManningsN.equals(reach.getLeftManningsN().toString()));
		}

		return rv;
	}


	public String getRightManningsN() {
		return rightManningsN;
	}


	public void setRightManningsN(String sv) {
		String old = rightManningsN;
		this.rightManningsN = sv;
		changeSupport.firePropertyChange("rightManningsN", old, sv);
	}


	public boolean isRightManningsNChanged() {

		// Same rule as isLeftManningsNChanged, applied to the right bank.
		boolean rv = true;

		if (getSegment().getShape().equals(ChannelShape.EIGHT_POINT)) {
			rv = (!rightManningsN.equals(reach.getRightManningsN().toString()));
		}

		return rv;
	}


	public String getCrossSection() {
		return crossSection;
	}


	public void setCrossSection(String sv) {
		String old = crossSection;
		this.crossSection = sv;
		changeSupport.firePropertyChange("crossSection", old, sv);
	}


	public boolean isCrossSectionChanged() {

		// When the model shape is not eight-point, any held name other than the no-name label
		// counts as changed. When it is eight-point, the held value is compared with the model
		// name, with "" mapped to the no-name label first.
		boolean rv = (!crossSection.equals(NO_NAME_LABEL));

		if (getSegment().getShape().equals(ChannelShape.EIGHT_POINT)) {
			String xsName = reach.getCrossSectionName();
			if (xsName.isEmpty()) {
				xsName = NO_NAME_LABEL;
			}
			rv = (!crossSection.equals(xsName));
		}

		return rv;
	}


	public boolean isSideSlopeChanged() {
		return (!sideSlope.equals(getSegment().getSideSlope().toString()));
	}


	private String shapeName(final ChannelShape shape) {

		String name;

		// CIRCULAR and every unlisted value, such as UNSPECIFIED_SHAPE, map to the circle label.
		switch (shape) {

			case DEEP:
				name = Messages.get("Global_KWaveTransform_Deep");
				break;

			case EIGHT_POINT:
				name = Messages.get("Global_KWaveTransform_Eight");
				break;

			case TRIANGLE:
				name = Messages.get("Global_KWaveTransform_Triangle");
				break;

			case RECTANGLE:
				name = Messages.get("Global_KWaveTransform_Rectangle");
				break;

			case TRAPEZOID:
				name = Messages.get("Global_KWaveTransform_Trapezoid");
				break;

			case CIRCULAR:
			default:
				name = Messages.get("Global_KWaveTransform_Circle");
				break;

		}

		return name;
	}


	static ChannelShape parseShape(final String name) {
		// Matching ignores case, and a name that matches no label returns UNSPECIFIED_SHAPE. The
		// checks are not exclusive, so if two labels were equal the later one would win.
		ChannelShape rv = ChannelShape.UNSPECIFIED_SHAPE;

		if (name.equalsIgnoreCase(Messages.get("Global_KWaveTransform_Deep"))) {
			rv = ChannelShape.DEEP;
		}

		if (name.equalsIgnoreCase(Messages.get("Global_KWaveTransform_Eight"))) {
			rv = ChannelShape.EIGHT_POINT;
		}

		if (name.equalsIgnoreCase(Messages.get("Global_KWaveTransform_Triangle"))) {
			rv = ChannelShape.TRIANGLE;
		}

		if (name.equalsIgnoreCase(Messages.get("Global_KWaveTransform_Rectangle"))) {
			rv = ChannelShape.RECTANGLE;
		}

		if (name.equalsIgnoreCase(Messages.get("Global_KWaveTransform_Trapezoid"))) {
			rv = ChannelShape.TRAPEZOID;
		}

		if (name.equalsIgnoreCase(Messages.get("Global_KWaveTransform_Circle"))) {
			rv = ChannelShape.CIRCULAR;
		}

		return rv;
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
        // Fires under the name "area", not "percentArea", so listeners must watch for "area".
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

	// writes the row's values back to the reach and its segment
	@Override
	public void dispose() {
		// Plane path: each segment setter returns an int, and any nonzero result clears that field
		// to "". updating is true around these writes, and the method returns before the channel
		// path runs.
		if (plane > 0) {
			updating = true;
			PlaneSegment segment = this.getParams();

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
			return;
		}

		// applying is raised before the first model write and lowered after the last.
		applying = true;

		ChannelSegment segment = getSegment();

		// Any held string other than the Yes label sets false, and any method other than the
		// Muskingum-Cunge label selects Kinematic.
		reach.setRouteUpstream(routeUpstream.equals(YES_LABEL));
		reach.setMuskingumCunge(routeMethod.equals(MUSKINGUM_CUNGE_LABEL));
		if (segment.setLength(length) != 0) {
			segment.setLength("");
		}
		if (segment.setSlope(slope) != 0) {
			segment.setSlope("");
		}
		if (segment.setSubReaches(subReaches) != 0) {
			segment.setSubReaches("");
		}
		// The shape is parsed again below to choose between diameter and width. An unmatched label
		// becomes UNSPECIFIED_SHAPE, which writes width rather than diameter.
		segment.setShape(parseShape(shape));
		if (segment.setManningsN(manningsN) != 0) {
			segment.setManningsN("");
		}

		if (parseShape(shape).equals(ChannelShape.CIRCULAR)) {
			if (segment.setWidth(diameter) != 0) {
				segment.setWidth("");
			}
		} else {
			if (segment.setWidth(width) != 0) {
				segment.setWidth("");
			}
		}

		if (segment.setSideSlope(sideSlope) != 0) {
			// When the side slope is rejected, it is cleared through assignSideSlope rather than
			// setSideSlope.
			segment.assignSideSlope("");
		}

		// Manning's n is written to both the segment and the reach.
		reach.setManningsN(manningsN);
		if (reach.setLeftManningsN(leftManningsN) != 0) {
			reach.setLeftManningsN("");
		}
		reach.setRightManningsN(rightManningsN);
		// The no-name label is stored as an empty name.
		if (reach.setCrossSectionName(NO_NAME_LABEL.equals(crossSection) ? "" : crossSection) != 0) {
			reach.setCrossSectionName("");
		}

		applying = false;
	}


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
		// A plane row detaches its plane and name listeners. A channel row goes through
		// detachListeners, which detaches the reach adapter and the name listener.
		if (plane > 0) {
			planeListener.detach();
			nameListener.detach();
			return;
		}
		detachListeners();
	}


	public void detachListeners() {
		reachAdapter.detach();
		nameListener.detach();
	}


	@Override
	public void setAttribute(String p, String v) {
		// A plane row applies only attribute names for its own plane; names for the other plane or
		// unknown names are ignored.
		if (plane == 1) {
			if (p.equals(ReachParameter.PLANE1_LENGTH.getLabel(false))) {
				this.setLength(v);
			} else if (p.equals(ReachParameter.PLANE1_SLOPE.getLabel(false))) {
				this.setSlope(v);
			} else if (p.equals(ReachParameter.PLANE1_ROUGHNESS.getLabel(false))) {
				this.setRoughness(v);
			} else if (p.equals(ReachParameter.PLANE1_PERCENT_AREA.getLabel(false))) {
				this.setPercentArea(v);
			} else if (p.equals(ReachParameter.PLANE1_NUMBER_STEPS.getLabel(false))) {
				this.setRoutingSteps(v);
			}
			return;
		} else if (plane == 2) {
			if (p.equals(ReachParameter.PLANE2_LENGTH.getLabel(false))) {
				this.setLength(v);
			} else if (p.equals(ReachParameter.PLANE2_SLOPE.getLabel(false))) {
				this.setSlope(v);
			} else if (p.equals(ReachParameter.PLANE2_ROUGHNESS.getLabel(false))) {
				this.setRoughness(v);
			} else if (p.equals(ReachParameter.PLANE2_PERCENT_AREA.getLabel(false))) {
				this.setPercentArea(v);
			} else if (p.equals(ReachParameter.PLANE2_NUMBER_STEPS.getLabel(false))) {
				this.setRoutingSteps(v);
			}
			return;
		}
		// Channel width goes to diameter or width depending on the held shape. An unrecognised
		// name throws here, unlike on a plane row.
		if (p.equals(ReachParameter.CHANNEL_LENGTH.getLabel(false))) {
			setLength(v);
		} else if (p.equals(ReachParameter.CHANNEL_SLOPE.getLabel(false))) {
			setSlope(v);
		} else if (p.equals(ReachParameter.CHANNEL_MANNINGS_N.getLabel(false))) {
			setManningsN(v);
		} else if (p.equals(ReachParameter.CHANNEL_NUMBER_STEPS.getLabel(false))) {
			setSubReaches(v);
		} else if (p.equals(ReachParameter.CHANNEL_WIDTH.getLabel(false))) {
			if (parseShape(shape).equals(ChannelShape.CIRCULAR)) {
				setDiameter(v);
			} else {
				setWidth(v);
			}
		} else if (p.equals(ReachParameter.CHANNEL_SIDE_SLOPE.getLabel(false))) {
			setSideSlope(v);
		} else {
			throw new IllegalArgumentException("Invalid parameter = " + p);
		}
	}
}
