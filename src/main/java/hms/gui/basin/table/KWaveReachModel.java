/*
 * Edits one channel segment of a kinematic wave transform as a table row. The constructor copies
 * each segment value as text, and setters change only these copies and fire property change
 * events. The isXModified methods compare a copy with the segment's current value, and dispose
 * writes all copies back. KWaveReachNameBinding rewrites the name field and fires a "name" event
 * when the element is renamed, and setAttribute maps parameter labels to setters for reach type 1
 * or 2.
 */
package hms.gui.basin.table;

import hms.gui.basin2.AttributeSetter;
import hms.model.basin.ChannelShape;
import hms.model.basin.transform.ReachParameter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class KWaveReachModel implements hms.gui.Disposable2, hms.gui.basin2.ElementView, AttributeSetter
{

	/**
	 * The segment is read again on every modified check and in dispose, so comparisons always use
	 * its current values.
	 */
	private final hms.model.basin.transform.KinematicWave reaches; // Save reference to elements value object

	/**
	 * The value 1 selects the subcollector and 2 the collector. appendTypeSuffix and setAttribute
	 * act only on these two values; any other value gets no suffix, and setAttribute ignores it.
	 */
	private final int reachType; // Current reach type
	/**
	 * This field is package-visible so KWaveReachNameBinding can overwrite it when the element is
	 * renamed.
	 */
	String name; // Element name
	/**
	 * This is package-visible so KWaveReachNameBinding can fire the "name" event through it.
	 */
	final PropertyChangeSupport changeSupport; // Support multiple listeners of events (change of parameter values)
	// Modifiable by the user to view/edit
	private String length;
	private String slope;
	private String manningsN;
	private String subReaches;
	private String area;
	private String shape;
	/**
	 * Diameter is written back into the segment's width only when the shape text parses as
	 * circular; otherwise width is written instead.
	 */
	private String diameter;
	private String width;
	private String sideSlope;
	/**
	 * Set to true while dispose writes values into the segment and reset to false at its end.
	 */
	boolean updating = false;

	/**
	 * Local reach updater.
	 */
	private final hms.model.basin.transform.ReachUpdatable calculator;

	/**
	 * Binding the name of this object to the underlying elements name.
	 */
	private final hms.model.BasinEditorBase nameBinding;

	/**
	 * Edits stay local to this row until dispose. The updater and name binding are created last,
	 * so both receive a fully initialized row.
	 */
	public KWaveReachModel(hms.model.basin.transform.KinematicWave reaches, int reachType) {

		this.reaches = reaches;
		// This is the bare element name; getId adds the reach-type suffix.
		name = reaches.getBasin().getName();
		this.reachType = reachType;

		changeSupport = new PropertyChangeSupport(this);

		hms.model.basin.transform.ChannelSegment j = getReachData();
		length = j.getLength().toString();
		slope = j.getSlope().toString();
		manningsN = j.getManningsN().toString();
		subReaches = j.getSubReaches().toString();
		area = j.getArea().toString();
		// The shape is kept as its localized label. Any shape other than the four named ones, such
		// as unspecified, shows as the circle label.
		shape = shapeLabel(j.getShape());
		// A circular shape keeps its diameter in the width value
		if(j.getShape().equals(ChannelShape.CIRCULAR)) {
			diameter = j.getWidth().toString();
			width = "";
		} else {
			diameter = "";
			width = j.getWidth().toString();
		}
		sideSlope = j.getSideSlope().toString();

		calculator = new KWaveReachUpdater(this, reaches, reachType);
		nameBinding = new KWaveReachNameBinding(this, reaches.getBasin());
	}

	/**
	 * Returns the modified name of the given reach, appending the subcollector or collector suffix as needed.
	 *
	 * @param name the original reach name
	 *
	 * @return modified reach name
	 */
	private String appendTypeSuffix(String name) {

		// For reachType 2 and name "R1", the result is "R1", a space, and the localized collector
		// label. For any other type besides 1, the name is returned unchanged.
		String id = name;
		if(reachType == 1) {
			id += " " + hms.Messages.getString("Global_KWaveTransform_SubCollector");
		} else if(reachType == 2) {
			id += " " + hms.Messages.getString("Global_KWaveTransform_Collector");
		}
		return id;
	}

	/**
	 * Returns the data object with this reach's kinematic wave data.
	 *
	 * @return this reach's kinematic wave data
	 */
	public hms.model.basin.transform.ChannelSegment getReachData() {

		return reaches.getChannelSegment(reachType);
	}

	@Override
	public String getName() {

		return name;
	}

	@Override
	public hms.model.basin.definition.BasinInfo getId() {

		// The suffix gives the subcollector and collector rows of the same element distinct ids,
		// while getName returns the bare name.
		String key = appendTypeSuffix(name);
		return hms.model.basin.definition.BasinLookup.of(key);
	}

	public String getLength() {

		return length;
	}

	public void setLength(String l) {

		String oldValue = length;
		this.length = l;
		changeSupport.firePropertyChange("length", oldValue, l);
	}

	/**
	 * The comparison is on text, so if the segment length prints as "100.0", entering "100" counts
	 * as modified.
	 */
	public boolean isLengthModified() {

		return !length.equals(getReachData().getLength().toString());
	}

	public String getSlope() {

		return slope;
	}

	public void setSlope(String s) {

		String oldValue = slope;
		this.slope = s;
		changeSupport.firePropertyChange("slope", oldValue, s);
	}

	public boolean isSlopeModified() {

		return !slope.equals(getReachData().getSlope().toString());
	}

	public String getManningsN() {

		return manningsN;
	}

	public void setManningsN(String n) {

		String oldValue = manningsN;
		this.manningsN = n;
		changeSupport.firePropertyChange("manningsN", oldValue, n);
	}

	public boolean isManningsNModified() {

		return !manningsN.equals(getReachData().getManningsN().toString());
	}

	public String getSubReaches() {

		return subReaches;
	}

	public void setSubReaches(String sr) {

		String oldValue = subReaches;
		this.subReaches = sr;
		changeSupport.firePropertyChange("subReaches", oldValue, sr);
	}

	public boolean isSubReachesModified() {

		return !subReaches.equals(getReachData().getSubReaches().toString());
	}

	public String getArea() {

		return area;
	}

	public void setArea(String a) {

		String oldValue = area;
		this.area = a;
		changeSupport.firePropertyChange("area", oldValue, a);
	}

	public boolean isAreaModified() {

		return !area.equals(getReachData().getArea().toString());
	}

	public String getShape() {

		return shape;
	}

	public void setShape(String q) {

		String oldValue = shape;
		this.shape = q;
		changeSupport.firePropertyChange("shape", oldValue, q);
	}

	public boolean isShapeModified() {

		return !shape.equals(shapeLabel(getReachData().getShape()));
	}

	public String getDiameter() {

		return diameter;
	}

	public void setDiameter(String d) {

		String oldValue = diameter;
		this.diameter = d;
		changeSupport.firePropertyChange("diameter", oldValue, d);
	}

	public boolean isDiameterModified() {

		// The result is false unless the shape text equals the circle label, because only then is
		// diameter written back.
		boolean result = false;
		if(shape.equals(shapeLabel(ChannelShape.CIRCULAR))) {
			result = !diameter.equals(getReachData().getWidth().toString());
		}
		return result;
	}

	public String getWidth() {

		return width;
	}

	public void setWidth(String w) {

		String oldValue = width;
		this.width = w;
		changeSupport.firePropertyChange("width", oldValue, w);
	}

	public boolean isWidthModified() {

		// The result is false when the shape text is the circle label, because width is then not
		// written back.
		boolean result = false;
		if(!shape.equals(shapeLabel(ChannelShape.CIRCULAR))) {
			result = !width.equals(getReachData().getWidth().toString());
		}
		return result;
	}

	public String getSideSlope() {

		return sideSlope;
	}

	public void setSideSlope(String ss) {

		String oldValue = sideSlope;
		this.sideSlope = ss;
		changeSupport.firePropertyChange("sideSlope", oldValue, ss);
	}

	public boolean isSideSlopeModified() {

		return !sideSlope.equals(getReachData().getSideSlope().toString());
	}

	private String shapeLabel(ChannelShape c) {

		// The default branch covers CIRCULAR and every value not named above.
		String str = null;
		switch(c) {
			case DEEP:
				str = hms.Messages.getString("Global_KWave_Deep");
				break;
			case TRIANGLE:
				str = hms.Messages.getString("Global_KWave_Triangle");
				break;
			case RECTANGLE:
				str = hms.Messages.getString("Global_KWave_Rectangle");
				break;
			case TRAPEZOID:
				str = hms.Messages.getString("Global_KWave_Trapezoid");
				break;
			default:
				str = hms.Messages.getString("Global_KWave_Circle");
		}
		return str;
	}

	static ChannelShape parseShape(String s) {

		// The match is case-insensitive against each localized label. Text that matches none of
		// them, such as an empty string, yields UNSPECIFIED_SHAPE.
		ChannelShape c = ChannelShape.UNSPECIFIED_SHAPE;
		if(s.equalsIgnoreCase(hms.Messages.getString("Global_KWave_Deep"))) {
			c = ChannelShape.DEEP;
		}
		if(s.equalsIgnoreCase(hms.Messages.getString("Global_KWave_Triangle"))) {
			c = ChannelShape.TRIANGLE;
		}
		if(s.equalsIgnoreCase(hms.Messages.getString("Global_KWave_Rectangle"))) {
			c = ChannelShape.RECTANGLE;
		}
		if(s.equalsIgnoreCase(hms.Messages.getString("Global_KWave_Trapezoid"))) {
			c = ChannelShape.TRAPEZOID;
		}
		if(s.equalsIgnoreCase(hms.Messages.getString("Global_KWave_Circle"))) {
			c = ChannelShape.CIRCULAR;
		}
		return c;
	}

	@Override
	public void dispose() {

		// The flag stays true while the segment is being updated from this row's copies.
		updating = true;
		hms.model.basin.transform.ChannelSegment j = getReachData();
		// A non-zero result means the value was not accepted, so it is cleared
		if(j.setLength(length) != 0) {
			j.setLength("");
		}
		if(j.setSlope(slope) != 0) {
			j.setSlope("");
		}
		if(j.setManningsN(manningsN) != 0) {
			j.setManningsN("");
		}
		if(j.setSubReaches(subReaches) != 0) {
			j.setSubReaches("");
		}
		if(j.setArea(area) != 0) {
			j.setArea("");
		}
		// The shape is written before the width. The width source is chosen from the edited shape,
		// not the segment's old one: with the circle label the diameter text goes into width, and
		// the width text is ignored.
		j.setShape(parseShape(shape));
		if(parseShape(shape).equals(ChannelShape.CIRCULAR)) {
			if(j.setWidth(diameter) != 0) {
				j.setWidth("");
			}
		} else {
			if(j.setWidth(width) != 0) {
				j.setWidth("");
			}
		}
		if(j.setSideSlope(sideSlope) != 0) {
			j.setSideSlope("");
		}

		updating = false;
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

		// Both helpers were given this row in the constructor. Detaching them here is their only
		// teardown; dispose does not do it.
		calculator.detach();
		nameBinding.detach();
	}

	/**
	 * The name is matched against the parameter labels of this row's reach type. Unmatched names,
	 * and reach types other than 1 and 2, change nothing.
	 */
	@Override
	public void setAttribute(String name, String value) {

		// Subcollector labels apply only to a subcollector row.
		if(reachType == 1) {
			if(name.equals(ReachParameter.SUBCOLLECTOR_LENGTH.getLabel(false))) {
				this.setLength(value);
			} else if(name.equals(ReachParameter.SUBCOLLECTOR_SLOPE.getLabel(false))) {
				this.setSlope(value);
			} else if(name.equals(ReachParameter.SUBCOLLECTOR_MANNINGS_N.getLabel(false))) {
				this.setManningsN(value);
			} else if(name.equals(ReachParameter.SUBCOLLECTOR_NUMBER_STEPS.getLabel(false))) {
				this.setSubReaches(value);
			} else if(name.equals(ReachParameter.SUBCOLLECTOR_AREA.getLabel(false))) {
				this.setArea(value);
			} else if(name.equals(ReachParameter.SUBCOLLECTOR_WIDTH.getLabel(false))) {
				// The current shape text decides the target. With the circle label, a width value
				// is stored as the diameter; otherwise it is stored as the width.
				if(parseShape(this.shape).equals(ChannelShape.CIRCULAR)) {
					this.setDiameter(value);
				} else {
					this.setWidth(value);
				}
			} else if(name.equals(ReachParameter.SUBCOLLECTOR_SIDE_SLOPE.getLabel(false))) {
				this.setSideSlope(value);
			}
		} else if(reachType == 2) {
			// Collector labels apply only to a collector row, and width is routed by shape in the
			// same way.
			if(name.equals(ReachParameter.COLLECTOR_LENGTH.getLabel(false))) {
				this.setLength(value);
			} else if(name.equals(ReachParameter.COLLECTOR_SLOPE.getLabel(false))) {
				this.setSlope(value);
			} else if(name.equals(ReachParameter.COLLECTOR_MANNINGS_N.getLabel(false))) {
				this.setManningsN(value);
			} else if(name.equals(ReachParameter.COLLECTOR_NUMBER_STEPS.getLabel(false))) {
				this.setSubReaches(value);
			} else if(name.equals(ReachParameter.COLLECTOR_AREA.getLabel(false))) {
				this.setArea(value);
			} else if(name.equals(ReachParameter.COLLECTOR_WIDTH.getLabel(false))) {
				if(parseShape(this.shape).equals(ChannelShape.CIRCULAR)) {
					this.setDiameter(value);
				} else {
					this.setWidth(value);
				}
			} else if(name.equals(ReachParameter.COLLECTOR_SIDE_SLOPE.getLabel(false))) {
				this.setSideSlope(value);
			}
		}
	}
}
