package hms.model.met.gridded;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParameterValue;
import hms.R;
import hms.geo.DistanceCalculator;
import hms.model.data.DataContext;
import hms.model.data.DataUtil;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponentType;
import hms.model.met.SubbasinMet;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class to manage inverse-distance method parameters.
 */
public class InverseDistanceMethod extends PrecipEvent
{
	private List<IdwNode> nodes;
	private DataContext gageSet;
	private List<NodeMethodListener> nodeListeners;
	protected AtomicBoolean cancelled;
	/** Decimal places given to the weight and index of new nodes; see setDecimals. */
	private int decimals = R.NODE_WEIGHT.getDecimals();

	/**
	 * (Constructor) Initializes a new instance of this class
	 * and assigns properties of the base class.
	 * @param index Index of sub-basin from 1 (not 0) based list.
	 * @param basinNode Parent sub-basin node.
	 * @param gages Set of gages from which to interpolate.
	 */
	public InverseDistanceMethod(int index, SubbasinMet basinNode, DataContext gages)
	{
		super(index, basinNode);
		gageSet = gages;
		// Vectors give synchronized add, remove and get on node lists shared across threads.
		nodes = new Vector<IdwNode>();
		nodeListeners = new Vector<NodeMethodListener>();
	}

   /**
    * (Copy Constructor) Initializes a new instance of this class
    * as a copy of this specified object.
    * 
    * @param sourceObject A reference to a <code>InverseDistanceMethod</code> object
    * from which to copy the information.
    * @param sourceSubbasin A reference to a met sub-basin object
    * associated with the source <code>InverseDistanceMethod</code> object.
    * @param gagesetReference A reference to a gage set object
    * to associate with this method.
    */
	public InverseDistanceMethod(InverseDistanceMethod sourceObject, SubbasinMet sourceSubbasin, DataContext gagesetReference)
	{
		super(sourceObject, sourceSubbasin);
		gageSet = gagesetReference;

		nodes = new Vector<IdwNode>();
		nodeListeners = new Vector<NodeMethodListener>();
		for (IdwNode node : sourceObject.getNodes())
		{
			IdwNode newNode = new IdwNode(node, gageSet);
			nodes.add(newNode);
			nodeListeners.add(new NodeMethodListener(this, newNode, this));
		}
   }

	/**
	 * Releases and removes all nodes so that this component can be torn down.
	 */
	@Override
    public void dispose()
	{
		int count = nodes.size();
		for (int i = 0; i <  count; ++i)
		{
			nodes.get(i).release();
		}
		nodes.clear();
	}

	/**
	 * Gets the method type.
	 * @return An enumerated <code>PrecipMethod2</code> object.
	 */
	@Override
    public PrecipMethodType getType()
	{
		return PrecipMethodType.INVERSE_DISTANCE;
	}

	/**
	 * Applies properties to appropriate IDW objects. Nodes must exist before properties can be assigned.
	 * @param textElements
	 * @param options
	 */
	public void applyProperties(List<ParsedLine> textElements, ComputeOptions options)
	{
		// Notifications stay off while parsed lines build nodes and are turned back on at the end.
		setNotificationsEnabled(false);

		// First we have to set the object and then use it for addition lines.
		IdwNode node = null;
		ParameterValue parameter = new ParameterValue();
		int count = textElements.size();
		for (int i = 0; i < count; ++i)
		{
			ParsedLine element = textElements.get(i);

			if (!element.used)
			{
				// Apply IDW data to the structure.
				if (element.key.compareToIgnoreCase("Node") == 0)
				{
					node = addNode(element.value);
					element.used = true;
				}
				else if (element.key.compareToIgnoreCase("Weight") == 0
					|| element.key.compareToIgnoreCase("NodeWeight") == 0)
				{
					// Property lines apply to the most recent Node line. Lines before any Node
					// line are marked used but ignored.
					if (node != null)
					{
						parameter.parse(element.value, 2);
						node.setWeight(parameter.getHecDouble());
					}
					element.used = true;
				}
				else if (element.key.compareToIgnoreCase("Index") == 0
					|| element.key.compareToIgnoreCase("NodeIndexPrecip") == 0)
				{
					if (node != null)
					{
						parameter.parse(element.value, 2);
						// The index is parsed either way but only stored when index use is
						// enabled.
						if (options.isIndexEnabled())
						{
							node.setIndex(parameter.getHecDouble());
						}
					}
					element.used = true;
				}
				else if (element.key.compareToIgnoreCase("Latitude") == 0
					|| element.key.compareToIgnoreCase("NodeLatitude") == 0)
				{
					// Coordinate lines before any Node line are left unused, unlike weight and
					// index lines.
					if (node != null)
					{
						long storage = Long.parseLong(element.value);
						node.getLatitude().setDmsInteger(storage);
						element.used = true;
					}
				}
				else if (element.key.compareToIgnoreCase("NodeLatitudeDegrees") == 0)
				{
					if (node != null)
					{
						double storage = Double.parseDouble(element.value);
						node.getLatitude().setDegrees(storage);
						element.used = true;
					}
				}
				else if (element.key.compareToIgnoreCase("Longitude") == 0
					|| element.key.compareToIgnoreCase("NodeLongitude") == 0)
				{
					if (node != null)
					{
						long storage = Long.parseLong(element.value);
						node.getLongitude().setDmsInteger(storage);
						element.used = true;
					}
				}
				else if (element.key.compareToIgnoreCase("NodeLongitudeDegrees") == 0)
				{
					if (node != null)
					{
						double storage = Double.parseDouble(element.value);
						node.getLongitude().setDegrees(storage);
						element.used = true;
					}
				}
				else if (element.key.compareToIgnoreCase("BeginPrecip") == 0)
				{
					element.used = true;
				}
				else if (element.key.compareToIgnoreCase("EndPrecip") == 0)
				{
					element.used = true;
					// EndPrecip ends this block; later lines are left for other readers.
					break;
				}
			}
		}

		setNotificationsEnabled(true);
	}

	/**
	 * Sets the number of decimal places to display.
	 * @param value Number of decimal places.
	 */
	public synchronized void setDecimals(int value)
	{
		for (IdwNode node : this.getNodes())
		{
			node.setDecimals(value);
		}

		decimals = value;
	}

	/**
	 * Sets the search radius of all nodes.
	 * @param radius New radius.
	 */
	protected void setSearchRadius(double radius)
	{
		for (int i = 0; i < nodes.size(); ++i)
		{
			nodes.get(i).setSearchRadius(radius);
		}
	}

	/**
	 * Finds the specified <code>IdwNode</code> object by
	 * its name value.
	 * 
	 * @param nodeName A <code>String</code> that represents
	 * the name of the <code>IdwNode</code> object to find.
	 * 
	 * @return A reference to the <code>IdwNode</code> object
	 * with a <code>nodeName</code> property value equal to <code>nodeName</code>.
	 * If no such object is found, then this method returns <code>null</code>.
	 */
    public synchronized IdwNode findNode(String nodeName)
	{
		for (IdwNode node : getNodes())
		{
			if (DataUtil.getNameComparator().equals(nodeName, node.getNodeName()))
			{
				return node;
			}
		}

		return null;
	}

	/**
	 * Gets the nodes associated with this method.
	 */
	public synchronized List<IdwNode> getNodes()
	{
		return nodes;
	}

	/**
	 * Gets the component type.
	 * @return An enum object.
	 */
	@Override
    public MetComponentType getComponentType()
	{
		return MetComponentType.INVERSE_DISTANCE;
	}

	/**
	 * Adds a new node.
	 * @param name Name of the node; an empty name generates the next default name.
	 * @return The new node, or null on failure.
	 */
    public synchronized IdwNode addNode(String name)
	{
		// The default name starts after the current node count and skips names already taken. For
		// example, nodes "1" and "3" would yield "4".
		if (name.length() == 0)
		{
			// Generate the next default value.
			int index = nodes.size();
			do
			{
				++index;
				name = String.valueOf(index);
			} while (findNode(name) != null);
		}

		IdwNode node = null;
		try
		{
			node = new IdwNode(name, decimals, gageSet);
			node.setDescription(getName());
		}
		catch (Exception ex)
		{
			Object[] templates = new Object[2];
			templates[0] = name;
			templates[1] = getName();
			ErrorProcessor.notifyError(20275,
				templates, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }

        nodes.add(node);
	  	// The listener forwards this node's changes as node-updated events of this method.
	  	nodeListeners.add(new NodeMethodListener(this, node, this));
	  	fireNodeAdded(node);

        return node;
    }

	/**
	 * Removes a node.
	 * @param node Node to remove.
	 * @return Number of nodes or -1 if error.
	 */
    public synchronized int removeNode(IdwNode node)
	{
		if (nodes.remove(node))
		{
			for (int i = 0; i < nodeListeners.size(); ++i)
			{
				NodeMethodListener nodeListener = nodeListeners.get(i);
				if (nodeListener.node.equals(node))
				{
					// Removing from the list being indexed is safe here only because of the break
					// that follows.
					nodeListeners.remove(nodeListener);
					nodeListener.detach();
					nodeListener = null;
					break;
				}
			}

			fireNodeRemoved(node);
			node.release();
			node = null;
			return nodes.size();
		}

		return -1;
	}

	/**
	 * Renames a node.
	 * @param oldName "From" name.
	 * @param newName "To" name.
	 * @return Always 0.
	 */
    public synchronized int renameNode(String oldName, String newName)
	{
		int status = 0;
		IdwNode node = findNode(oldName);
		if (node != null)
		{
			node.setNodeName(newName);
			fireNodeRenamed(node);
		}
		return status;
	}

	/**
	 * Validates the method and any contained properties.
	 * @return Number of errors.
	 */
	@Override
	public int validate()
	{
		int warnErrors, errors;

		warnErrors = errors = 0;

		if (nodes == null || nodes.size() == 0)
		{
			Object[] templates = new Object[1];
			templates[0] = getName();
			addMessage(
				20278, templates,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		else
		{
			// Validate nodes.
			for (IdwNode node : nodes)
			{
				errors += node.validate(this);
			}

			errors += validateNodeDistances(this);
		}

		return errors;
	}

	/**
	 * Not supported by this method.
	 * @param totalPrecip Total precipitation to apply.
	 * @throws UnsupportedOperationException always.
	 */
	@Override
	public int computeDepths(double totalPrecip)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Computes the precipitation values from all of the nodes.
	 * @param fillInMissing Fill in missing values also.
	 * @return 0 = success, -1 = failure: Missing values present, -2 = failure: Weight error.
	 */
	public int computeValues(boolean fillInMissing)
	{
		Project2 project = getProject();
		// Values start one interval after the project start time.
		LocalDateTime startTime = project.getStartTime().getLocalDateTime().plusMinutes(project.getIntervalMinutes());
		int length = getIncrementalSeries().getLength();
		double[] values = new double[length];
		for (int i = 0; i < length; ++i)
		{
			// Every step starts as the missing marker, so nodes can tell an unset step from a real
			// zero.
			values[i] = -3.4028234663852886E+38d;
		}

		// Weights are normalized before any node adds values, so node weights sum to 1.
		if (normalizeWeights() != 0)
		{
			return -2;
		}

		int status;
		for (IdwNode node : this.getNodes())
		{
			status = node.addWeightedValues(values, length, startTime);

			// The first node that fails stops the compute and leaves the precip series unchanged.
			if (status != 0)
			{
				return status;
			}

			Thread.yield();
		}

		int missingCount = 0;

		if (fillInMissing)
		{
			for (int i = 0; i < length; ++i)
			{
				if (values[i] == -3.4028234663852886E+38d)
				{
					values[i] = 0.0d;
					++missingCount;
				}
			}

			if (missingCount > 0)
			{
				Object[] templates = new Object[2];
				templates[0] = Integer.toString(missingCount);
				templates[1] = getName();

				ErrorProcessor.notifyError(20276,
					templates, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
		}
		else
		{
			for (int i = 0; i < length; ++i)
			{
				if (values[i] == -3.4028234663852886E+38d)
				{
					++missingCount;
				}
			}

			if (missingCount > 0)
			{
				Object[] templates = new Object[2];
				templates[0] = Integer.toString(missingCount);
				templates[1] = getName();

				ErrorProcessor.notifyError(20277,
					templates, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				return -1;
			}
		}

		getIncrementalSeries().setValues(values);
		super.process();

		return 0;
	}

	/**
	 * Prints the details of the method out to text.
	 * @param out Where output is written.
	 * @return Status, 0=Success, otherwise the first failing status.
	 */
	@Override
	public synchronized int writeLastModified(PrintWriter out)
	{
		int status;
		status = super.writeLastModified(out);
		if (status != 0)
		{
			return status;
		}

		for (int i = 0; i < nodes.size(); ++i)
		{
			status = nodes.get(i).printDetails(out);
			if (status != 0)
			{
				return status;
			}
		}

		return status;
	}

	/**
	 * Sets the gage associated with this method.
	 * @param name Name of the gage.
	 * @param path Path of the gage.
	 * @param type Type of gage.
	 * @return Sum of the status values.
	 */
	@Override
	public int importData(String name, String path, GageType type)
	{
		int status = super.importData(name, path, type);
		if (type.equals(GageType.PRECIP_GAGE) && gageSet != null)
		{
			if (path.length() > 0)
			{
				status += gageSet.getOrCreateGage(path) != null ? 0 : -1;
			}
			else
			{
				status += gageSet.removeGage(name);
			}
		}

		return status;
	}

	/**
	 * Adjusts the weights so that they sum to 1.0.
	 * @return 0 = success, -1 = Error: no nodes or sum of weights negative
	 */
	private int normalizeWeights()
	{
		double sumOfWeights = 0.0d;
		HecDouble weight = new HecDouble();
		int nodeCount = 0;

		for (IdwNode node : this.getNodes())
		{
			sumOfWeights += node.getWeight().doubleValue();
			++nodeCount;
		}

		if (nodeCount == 0)
		{
			Object[] templates = new Object[1];
			templates[0] = getName();
			ErrorProcessor.notifyError(
				20278,
				templates, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return -1;
		}

		if (sumOfWeights < 0.0d)
		{
			Object[] templates = new Object[1];
			templates[0] = getName();
			ErrorProcessor.notifyError(
				20279,
				templates, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return -1;
		}
		else if (sumOfWeights == 0.0d)
		{
			// All-zero weights become equal shares. For example, 4 nodes get 0.25 each.
			weight.set(1.0d);
			weight.divide(nodeCount);

			for (IdwNode node : this.getNodes())
			{
				node.setWeight(weight);
			}
		}
		else if (sumOfWeights != 1.0d)
		{
			// Each weight is divided by the sum. For example, weights 2 and 6 become 0.25 and
			// 0.75.
			for (IdwNode node : this.getNodes())
			{
				weight.set(node.getWeight().getHecDouble());
				weight.divide(sumOfWeights);
				node.setWeight(weight);
			}
		}


		return 0;
	}

	/**
	 * Checks that the nodes are not too far from the first node.
	 * @param log Where messages are logged.
	 * @return Number of nodes farther from the first node than the warning distance.
	 */
	private int validateNodeDistances(MessageLog log)
	{
		if (getNodes().size() < 2)
		{
			// Only one node so this check does not matter.
			return 0;
		}

		IdwNode otherNode;
		double distance, threshold, latitudeStart, longitudeStart;
		int currentNode;
		int errorCount = 0;

		distance = 200.0d;
		threshold = 75.0d;
		// The earlier assignment of 200 is overwritten; the 200 limit used below is a literal.
		distance = 0.0d;

		IdwNode node = getNodes().get(0);

		if (node == null)
		{
			return 0;
		}

		latitudeStart = node.getLatitudeDegrees();
		longitudeStart = node.getLongitudeDegrees();

		// Distances are measured only from the first node, not between every pair.
		for (currentNode = 1; currentNode < getNodes().size(); ++currentNode)
		{
			otherNode = getNodes().get(currentNode);
			distance = DistanceCalculator.distanceKm(Math.toRadians(latitudeStart), Math.toRadians(longitudeStart),
				Math.toRadians(otherNode.getLatitudeDegrees()), Math.toRadians(otherNode.getLongitudeDegrees()));

			// Check against the "warn if nodes are separated further than this" distance.
			if (distance > threshold)
			{
				Object[] templates = new Object[4];
				templates[0] = node.getNodeName();
				templates[1] = otherNode.getNodeName();
				templates[2] = getName();

				NumberFormat dn = NumberFormat.getNumberInstance(DataUtil.getLocale());
				dn.setMaximumFractionDigits(4);

				templates[3] = dn.format(distance);

				// Between 75 and 200 a warning is logged, and beyond 200 an error; both add to the
				// returned count.
				if (distance > 200.0)
				{
					// Nodes are farther apart than the maximum allowed.
					log.addMessage(20280,
						templates, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					++errorCount;
				}
				else
				{
					log.addMessage(20280,
						templates, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					++errorCount;
				}
			}
		}

		return errorCount;
	}

	/**
	 * Runs the compute for the current thread role.
	 * @return Status of the compute, -1 for an unknown role.
	 */
	@Override
	public Integer execute()
	{
		if (pending == 0)
		{
			// This is the main thread used to wait on child threads.
			return super.execute();
		}

		// Otherwise, this is the child thread.
		if (pending == 1)
		{
			int status = computeValues(getOwner().getMetModel().isMissingDataToDefault());
			if (cancelled != null)
			{
				if (status < 0)
				{
					// A failed child compute sets the shared cancel flag once; the reference is
					// then cleared so this run does not touch it again.
					cancelled.compareAndSet(false, true);
				}

				cancelled = null;
			}

			if (completionLatch != null)
			{
				// Counting down lets the main-role thread waiting on the latch continue.
				completionLatch.countDown();
				completionLatch = null;
			}

			return status;
		}

		return -1;
	}

	/**
	 * Fires node added event.
	 * @param node
	 */
	protected void fireNodeAdded(IdwNode node)
	{
		List<?> l;
		synchronized (listeners)
		{
			l = new ArrayList<>(listeners);
		}

		for(Iterator<?> iter = l.iterator(); iter.hasNext();)
		{
			try
			{
				((NodeEventAdapter)iter.next()).onNodeAdded(node);
			}
			catch (ClassCastException ex)
			{
			}
		}
	}

	/**
	 * Fires node removed event.
	 * @param node
	 */
	protected void fireNodeRemoved(IdwNode node)
	{
		List<?> l;
		synchronized (listeners)
		{
			l = new ArrayList<>(listeners);
		}

		for(Iterator<?> iter = l.iterator(); iter.hasNext();)
		{
			try
			{
				((NodeEventAdapter)iter.next()).onNodeRemoved(node);
			}
			catch (ClassCastException ex)
			{
			}
		}
	}

	/**
	 * Fires node renamed event.
	 * @param node
	 */
	protected void fireNodeRenamed(IdwNode node)
	{
		List<?> l;
		synchronized (listeners)
		{
			l = new ArrayList<>(listeners);
		}

		for(Iterator<?> iter = l.iterator(); iter.hasNext();)
		{
			try
			{
				((NodeEventAdapter)iter.next()).onNodeRenamed(node);
			}
			catch (ClassCastException ex)
			{
			}
		}
	}

	/**
	 * Fires node updated event.
	 * @param node
	 */
	protected void fireNodeUpdated(IdwNode node)
	{
		List<?> l;
		synchronized (listeners)
		{
			l = new ArrayList<>(listeners);
		}

		for(Iterator<?> iter = l.iterator(); iter.hasNext();)
		{
			try
			{
				((NodeEventAdapter)iter.next()).onNodeUpdated(node);
			}
			catch (ClassCastException ex)
			{
			}
		}
	}

	/**
	 * Runs the compute when this method is called as a task.
	 */
	@Override
    public Object call() throws Exception
	{
		return execute();
	}
}
