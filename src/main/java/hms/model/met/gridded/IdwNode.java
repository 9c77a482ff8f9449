package hms.model.met.gridded;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParameterValue;
import hms.R;
import hms.geo.CoordinateValue;
import hms.geo.DataSource2;
import hms.geo.DistanceCalculator;
import hms.model.data.DataSeriesModel;
import hms.model.data.DataContext;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Defines a node at which gage values are interpolated by inverse distance.
 */
public class IdwNode implements DataSource2
{
	private String nodeName;
	private String description;
	private DataContext gageSet;
	private CoordinateValue latitude;
	private CoordinateValue longitude;
	private ParameterValue weight;
	private ParameterValue index;
	private boolean changed;
	private boolean validationEnabled;
	// Listeners notified of changes to this node.
	private List<NodeListener> listeners;
	// Gages farther away than this are ignored; users must initialize this value.
	private double searchRadius;

    /**
     * (Constructor) Initializes a new instance of this class using the specified information.
     *
     * @param nodeName A <code>String</code> that represents the name of the node.
     * @param decimals Number of decimal places of the weight and index.
     * @param gageSet A <code>DataContext</code> that represents the gage set.
     */
    public IdwNode(String nodeName, int decimals, DataContext gageSet)
    {
        this.nodeName = nodeName;
        description = null;
        this.gageSet = gageSet;
        latitude = new CoordinateValue(this);
        longitude = new CoordinateValue(this);
        weight = new ParameterValue(R.NODE_WEIGHT, decimals);
        index = new ParameterValue(R.NODE_INDEX, decimals);
        changed = true;
        listeners = new ArrayList<>();
    }

   /**
	* (Constructor) Initializes a new instance of this class
	* as a copy of the specified <code>IdwNode</code> object,
	* associated with the given gage set.
	* 
	* @param sourceObject A reference to a <code>IdwNode</code>
	* object that contains the actual data to copy.
	* @param gageSet The gage set to associate with the copy.
	*/
   public IdwNode(IdwNode sourceObject, DataContext gageSet)
   {
		nodeName = sourceObject.nodeName;
		description = sourceObject.description;
		this.gageSet = gageSet;
		latitude = new CoordinateValue(this, sourceObject.latitude);
		longitude = new CoordinateValue(this, sourceObject.longitude);
		weight = new ParameterValue(sourceObject.weight);
		index = new ParameterValue(sourceObject.index);
		changed = true;
		listeners = new ArrayList<>();
   }

	/**
	 * Clears any important internal data and detaches all listeners.
	 */
	protected void release()
	{
		latitude = null;
		longitude = null;
		// Listeners are detached from a copy because detach removes the listener from this same
		// list.
		if (listeners != null && listeners.size() > 0)
		{
			synchronized (listeners)
			{
				List<NodeListener> l = new ArrayList<>(listeners);
				for (NodeListener listener : l)
				{
					listener.detach();
				}
				listeners.clear();
			}
		}
	}
    
    /**
     * Sets the name of this node.
     * @param nodeName A <code>String</code> object.
     */
    public void setNodeName(String nodeName)
    {
		// The name comparator decides what counts as the same name, so a rename that it treats as
		// equal is ignored and does not mark the node changed.
		if (DataUtil.getNameComparator().compare(this.nodeName, nodeName) == 0)
		{
			return;
		}
        this.nodeName = nodeName;
        changed = true;
    }
    
    /**
  	 * Sets the node description.
  	 * @param description The description of the node.
  	 */
    public void setDescription(String description)
	{
	   this.description = description;
	}

	/**
	 * Sets the search radius.
	 * @param radius New radius.
	 */
	protected void setSearchRadius(double radius)
	{
		searchRadius = radius;
	}

	/**
	 * Sets the node index.
	 * @param value New value.
	 */
    public synchronized int setIndex(HecDouble value)
	{
		// Exact equality is used here, unlike setWeight, which uses a tolerance.
		if (index.getHecDouble().equals(value))
		{
			// Value was not changed from existing index.
			return 0;
		}

		int status = index.setValue(value);
		notifyIndexChanged();
		return status;
	}

	/**
	 * Sets the node index.
	 * @param str New value as a String.
	 */
    public synchronized int setIndexFromText(String str)
	{
		// Text is compared with the current formatted value, ignoring case, so re-entering the
		// shown text sends no notification.
		if (index.toString().compareToIgnoreCase(str) == 0)
		{
			// Value was not changed from existing index.
			return 0;
		}

		int limit = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
		int status = index.parse(str, limit);
		notifyIndexChanged();
		return status;
	}

	/**
	 * Sets the node weight.
	 * @param value New value.
	 */
    public synchronized int setWeight(HecDouble value)
	{
		// The tolerance lets normalization write back a nearly equal weight without firing a
		// change.
		if (weight.getHecDouble().equalsWithinTolerance(value, 0.000001d))
		{
			// Value was not changed from existing weight.
			return 0;
		}

		int status = weight.setValue(value);
		notifyWeightChanged();
		return status;
	}

	/**
	 * Sets the node weight.
	 * @param str New value as a String.
	 */
    public synchronized int setWeightFromText(String str)
	{
		if (weight.toString().compareToIgnoreCase(str) == 0)
		{
			// Value was not changed from existing weight.
			return 0;
		}

		int limit = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
		int status = weight.parse(str, limit);
		notifyWeightChanged();
		return status;
	}

	/**
	 * Sets the flag that determines if this node object should respond to validation events.
	 * @param enable Whether or not node should respond to validation.
	 */
    public void setValidationEnabled(boolean enable)
	{
		validationEnabled = enable;
	}

	/**
	 * Sets the value of the "changed" property.
	 * @param value
	 */
    public void setChanged(boolean value)
	{
		changed = value;
	}

	/**
	 * Sets the number of decimal places.
	 * @param value
	 */
    public synchronized void setDecimals(int value)
	{
		weight.setDecimals(value);
		index.setDecimals(value);
	}
    
    /**
     * Returns the name of this node.
     * @return A <code>String</code> object.
     */
    public String getNodeName()
    {
        return nodeName;
    }

	/**
	 * Gets a copy of the node index.
	 */
	public synchronized ParameterValue getIndex()
	{
		return new ParameterValue(index);
	}

	/**
	 * Gets a copy of the node weight.
	 */
	public synchronized ParameterValue getWeight()
	{
		return new ParameterValue(weight);
	}

	/**
	 * Gets the node latitude.
	 */
	public CoordinateValue getLatitude()
	{
		return latitude;
	}

	/**
	 * Gets the node longitude.
	 */
	public CoordinateValue getLongitude()
	{
		return longitude;
	}

	/**
	 * Gets the node latitude in decimal degrees.
	 */
	public double getLatitudeDegrees()
	{
		return getLatitude().getDegrees();
	}

	/**
	 * Gets the node longitude in decimal degrees.
	 */
	public double getLongitudeDegrees()
	{
		return getLongitude().getDegrees();
	}

	/**
	 * Validates the node and any contained properties.
	 * @param log Where validation messages are recorded.
	 * @return Number of errors.
	 */
	public int validate(MessageLog log)
	{
		// Validation runs only after a change has turned it on; a node that was never changed
		// reports 0 errors.
		if (!validationEnabled)
		{
			//Has not been modified, skip validation.
			return 0;
		}

		int errors = 0;
		Object[] templates = new Object[2];
		templates[0] = nodeName;
		templates[1] = description;

		if (index.isSet() && index.validate() != 0)
		{
			log.addMessage(20225, templates, ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST);
			errors++;
		}

		if (weight.isSet())
		{
			if (weight.validate() != 0)
			{
				log.addMessage(20226, templates, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
				errors++;
			}
		}
		else
		{
			log.addMessage(20227, templates, ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST);
			errors++;
		}

		if (!latitude.isSet())
		{
			log.addMessage(20228, templates, ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST);
			errors++;
		}
		else
		{
			double test = getLatitude().getDegrees();
			if ((test < -90) || (test > 90))
			{
				log.addMessage(20229, templates, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
				errors++;
			}
		}

		if (!longitude.isSet())
		{
			log.addMessage(20230, templates, ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST);
			errors++;
		}
		else
		{
			double test = getLongitude().getDegrees();
			if ((test < -180) || (test > 180))
			{
				log.addMessage(20231, templates, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
				errors++;
			}
		}

		return errors;
	}

	/**
	 * Adds the weighted time series values for this node to the values passed in.
	 * @param values Array of values to which to add.
	 * @param length
	 * @param simStartTime
	 * @return 0 = success, <0 = failure
	 */
	public int addWeightedValues(double[] values, int length, LocalDateTime simStartTime)
	{
		// First, determine the gages within the search radius.
		int quadrant, n;
		// The local weight shadows the field; the node's own weight is read through this.weight
		// below.
		double distance = 0.0d, value = 0.0d, weightedValue = 0.0d, weight = 0.0d;
		int[] quadrantCount = new int[4];
		// Sized to the full gage count because every gage could land in one quadrant.
		int[][] nearestGageIndex = new int[4][gageSet.getGageCount()];
		NodeCandidate[] nearestGages = new NodeCandidate[gageSet.getGageCount()];
		
		for (n = 0; n < 4; ++n)
		{
			quadrantCount[n] = 0;
		}

		int count = 0;
		double dLat, dLong, latTest, lonTest;

		// Search through the gage set object for all gages
		Iterator iter = gageSet.getGages().iterator();
		while (iter.hasNext())
		{
			DataSeriesModel source = (DataSeriesModel) iter.next();
			latTest = source.getLatitude().getDegrees();
			lonTest = source.getLongitude().getDegrees();
			dLat = latTest - getLatitude().getDegrees();
			dLong = lonTest - getLongitude().getDegrees();

			// A gage exactly level with the node (dLat 0) counts as below, and one exactly in line
			// (dLong 0) counts as left, so each gage lands in exactly one quadrant.
			if (dLat > 0.0d)
			{	
				// Gage is above the node in latitude.
				if (dLong > 0.0d)
				{
					// Gage is to the right of the node in longitude.
					quadrant = 1;
				}
				else
				{
					// Gage is to the left of the node in longitude.
					quadrant = 0;
				}
			}
			else
			{
				// Gage is below the node in latitude.
				if (dLong > 0.0d)
				{
					// Gage is to the right of the node in longitude.
					quadrant = 2;
				}
				else
				{
					// Gage is to the left of the node in longitude.
					quadrant = 3;
				}
			}

			// Skip gages outside the search radius.
			// distanceKm takes radians.
			distance = DistanceCalculator.distanceKm(getLatitude().getRadians(), getLongitude().getRadians(), Math.toRadians(latTest), Math.toRadians(lonTest));
			// Gages outside the radius are skipped before being stored, so count only covers gages
			// within the radius. With searchRadius left at 0, only a gage at zero distance is
			// kept.
			if (distance > searchRadius) continue;

			if (distance > 0.0d)
			{
				// Inverse square of distance: a gage 2 units away gets weight 0.25, one 4 units
				// away gets 0.0625.
				weight = 1.0d / (distance * distance);
			}
			else
			{
				// Zero distance is an exact match; use a fixed weight of 1000.
				weight = 1000.0d;
			}

			// Store all the gages within the search area for accumulating the weighted values.
			nearestGages[count] = new NodeCandidate(this);
			nearestGages[count].distance = distance;
			nearestGages[count].quadrant = quadrant;
			nearestGages[count].weight = weight;
			nearestGages[count].gage = source;
			
			// Load the gage data now so it is not loaded again when computing weighted values.
			source.fetchValuesFrom(length, simStartTime);

			// Sort the closest gage index values, from nearest to farthest.
			if (quadrantCount[quadrant] > 0)
			{
				// Insertion sort keeps each quadrant's index list ordered nearest first. For
				// example, distances [3, 7] plus a new 5 give [3, 5, 7].
				int found = 0;
				for (int i = 0; i < quadrantCount[quadrant]; ++i)
				{
					if (distance < nearestGages[nearestGageIndex[quadrant][i]].distance)
					{
						// Shift existing values down.
						for (int k = quadrantCount[quadrant] - 1; k >= i; --k)
						{
							// k + 1 stays in bounds because a quadrant can hold no more entries
							// than the total gage count.
							nearestGageIndex[quadrant][k + 1] = nearestGageIndex[quadrant][k];
						}
						nearestGageIndex[quadrant][i] = count;
						found = 1;
						break;
					}
				}

				if (found == 0)
				{
					nearestGageIndex[quadrant][quadrantCount[quadrant]] = count;
				}
			}
			else
			{
				nearestGageIndex[quadrant][quadrantCount[quadrant]] = count;
			}

			++quadrantCount[quadrant];

			// We successfully found a gage within the search radius so increment the count
			++count;
		}

		// With no gage in range the node cannot contribute, so the compute fails instead of
		// leaving gaps.
		if ((quadrantCount[0] == 0) && (quadrantCount[1] == 0) && (quadrantCount[2] == 0) && (quadrantCount[3] == 0))
		{
			// Did not find any gages inside the radius.
			Object[] templates = new Object[2];
			templates[0] = nodeName;
			templates[1] = description;
			ErrorProcessor.notifyError(20232, templates, ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST);
			nearestGages = null;
			return -1;
		}

		// In each quadrant, go through the gages starting from the closest until
		// a value is found or all have been exhausted.  Calculate weighted value.
		int[] badValueCount = new int[nearestGages.length];
		Arrays.fill(badValueCount, 0);
		
		for (int i = 0; i < length; ++i)
		{
			weightedValue = 0.0d;
			weight = 0.0d;

			for (int j = 0; j < 4; ++j)
			{
				for (int k = 0; k < quadrantCount[j]; ++k)
				{
					n = nearestGageIndex[j][k];
					value = nearestGages[n].gage.getValue(i);
					// This is the missing-value marker (negative float maximum). Missing values
					// are passed over so the next nearest gage in the quadrant is tried.
					if (value != -3.4028234663852886E+38d)
					{
						// Check for negative gage values.
						if (value < 0)
						{
							// keep track of number of negative values per gage
							badValueCount[n]++;
						}
						else
						{
							double weightedGageValue = value * nearestGages[n].weight;
							weight += nearestGages[n].weight;
							// Index scaling applies only when both the node index and the gage
							// index are positive. For example, node 40 and gage 20 double the gage
							// value.
							if (index.exceeds(0.0d) && nearestGages[n].gage.getIndex().isSet()
								&& nearestGages[n].gage.getIndex().exceeds(0.0d))
							{
								double nodeIndexPrecip = index.doubleValue();
								double gageIndexPrecip = nearestGages[n].gage.getIndex().doubleValue();
								weightedGageValue *= nodeIndexPrecip / gageIndexPrecip;
							}
							weightedValue += weightedGageValue;
							// Only the nearest usable gage per quadrant contributes, so at most
							// four gages feed each time step.
							break;
						}
					}
				}
			}

			// If no quadrant had a usable value, values[i] stays as it was, which may still be the
			// missing marker.
			if (weight > 0.0d)
			{
				// The first node to supply a value replaces the marker; later nodes add their
				// weighted share to it.
				if (values[i] == -3.4028234663852886E+38d)
				{
					// The step's value is the weighted average times the node weight. For example,
					// quadrant weights 0.25 and 0.0625 with values 4 and 8 give 1.5 / 0.3125 =
					// 4.8, and a node weight of 0.5 adds 2.4.
					values[i] = weightedValue / weight * this.weight.doubleValue();
				}
				else
				{
					values[i] += (weightedValue / weight) * this.weight.doubleValue();
				}
			}
		}
		
		// notify user if we had any bad (negative) values
		for (int i = 0; i < badValueCount.length; i++)
		{
			if (badValueCount[i] > 0)
			{
				Object[] templates = new Object[4];
				templates[0] = nearestGages[i].gage.getName();
				templates[1] = description;
				templates[2] = nodeName;
				templates[3] = Integer.toString(badValueCount[i]);
				ErrorProcessor.notifyError(20233, templates, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
		}

		
		for (int i = 0; i < 4; ++i)
		{
			nearestGageIndex[i] = null;
		}
		nearestGages = null;
		nearestGageIndex = null;
		
		// A completed compute turns off validation until the next change turns it back on.
		this.validationEnabled = false;
		return 0;
	}

	/**
	 * Prints the details of the node out to text.
	 * @param out Where output is written.
	 * @return Status, 0=Success.
	 */
	public synchronized int printDetails(PrintWriter out)
	{
		out.println("     Node: " + nodeName);
		out.println("     Node Latitude Degrees: " + latitude.getDegrees());
		out.println("     Node Longitude Degrees: " + longitude.getDegrees());

		if (weight.isSet())
		{
			out.println("     Node Weight: " + weight.format(2));
		}

		if (index.isSet())
		{
			out.println("     Node Index Precip: " + index.format(2));
		}

		// Printing clears the changed flag.
		changed = false;
		return 0;
	}

	/**
	 * Indicates whether the current object is equal to another object.
	 * Nodes are equal when their names and gage sets are equal.
	 *
	 * @param obj The object to compare with the current object.
	 * @return True if this object is the same as the obj object, false otherwise.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}

		try
		{
			IdwNode node = (IdwNode)obj;

			if (!DataUtil.getNameComparator().equals(nodeName, node.getNodeName()))
			{
				return false;
			}
			if (!this.gageSet.equals(node.gageSet))
			{
				return false;
			}

			return true;
		}
		catch (ClassCastException ex)
		{
			// A non-IdwNode falls back to identity equality. A null gageSet on this node would
			// throw before that point.
			return super.equals(obj);
		}
	}

	/**
	 * Notifies this node that it has been modified.
	 */
	@Override
	public void execute()
	{
		setChanged(true);
		setValidationEnabled(true);
		notifyPositionChanged(getLatitude(), getLongitude());
	}

	/**
	 * Notifies attached listeners that the node position has changed.
	 * @param lat Latitude value.
	 * @param lon Longitude value.
	 */
	private void notifyPositionChanged(CoordinateValue lat, CoordinateValue lon)
	{
		List<NodeListener> l;
		synchronized (listeners)
		{
			l = new ArrayList<>(listeners);
		}

		for (NodeListener listener : l)
		{
			listener.onPositionChanged(lat, lon);
		}
	}

	/**
	 * Notifies attached listeners that the node index has changed.
	 */
	private void notifyIndexChanged()
	{
		setChanged(true);
		setValidationEnabled(true);
		List<NodeListener> l;
		synchronized (listeners)
		{
			l = new ArrayList<>(listeners);
		}

		ParameterValue val = new ParameterValue(index);
		for (NodeListener listener : l)
		{
			listener.onIndexChanged(val);
		}
	}

	/**
	 * Notifies attached listeners that the node weight has changed.
	 */
	private void notifyWeightChanged()
	{
		setChanged(true);
		setValidationEnabled(true);
		List<NodeListener> l;
		synchronized (listeners)
		{
			l = new ArrayList<>(listeners);
		}

		ParameterValue val = new ParameterValue(weight);
		for (NodeListener listener : l)
		{
			listener.onWeightChanged(val);
		}
	}

	/**
	 * Adds a listener to the listeners list.
	 * @param l Node listener object.
	 */
	public void addListener(NodeListener l)
	{
		synchronized (listeners)
		{
			listeners.add(l);
		}
	}

	/**
	 * Removes a listener from the listeners list.
	 * @param l Node listener object.
	 */
	public void removeListener(NodeListener l)
	{
		synchronized (listeners)
		{
			listeners.remove(l);
		}
	}
}
