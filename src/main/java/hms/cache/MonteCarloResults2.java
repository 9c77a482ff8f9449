package hms.cache;

import hec.heclib.util.HecTime;

import hms.model.basin.BasinElement2;
import hms.model.montecarlo.ComputeRunner;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Stores the Monte Carlo results for a compute.
 */
public class MonteCarloResults2 extends ElementStateStore
{
	/** The run object. */
	private ComputeRunner run;
	/**
	 * Created lazily by getParameters and refilled on each successful load.
	 */
	private List<ParameterEntry> parameters;

	/**
	 * Creates a new results object for the run.
	 * @param f2In The run object.
	 */
	public MonteCarloResults2(ComputeRunner f2In)
	{
		super(f2In);
		this.run = f2In;
		// Results on disk are read at creation. A missing or unparsable file leaves the store as
		// the base constructor set it up.
		load();
	}

	/**
	 * Finds a parameter by target name and parameter name.
	 * @param name The target name of the parameter.
	 * @param units The parameter name.
	 * @return The parameter if it was found; otherwise <code>null</code>.
	 */
	public ParameterEntry findParameter(String name, String units)
	{
		for (ParameterEntry pe : this.getParameters())
		{
			// Both strings must match exactly, with case sensitivity, and the first match wins.
			if (pe.getName().equals(name) && pe.getUnits().equals(units))
			{
				return pe;
			}
		}
		return null;
	}

	/**
	 * Gets the run object.
	 * @return The run object.
	 */
	private ComputeRunner getRun()
	{
		return this.run;
	}

	/**
	 * Gets the name of the run.
	 * @return The name of the run.
	 */
	private String getRunName()
	{
		return this.getRun().getComputeName();
	}

	/**
	 * Gets the path to the run folder.
	 * @return The path to the run folder.
	 */
	private String getRunPath()
	{
		return this.getRun().getStartDate();
	}

	// ========================================================================
	// Abstract Method Implementations
	// ========================================================================

	/**
	 * Gets the prefix to apply to the results element names.  This is
	 * the name of the run.
	 * @return The name of the run.
	 */
	@Override
	protected String getFilePrefix()
	{
		return this.getRunName();
	}

	/**
	 * Creates a new SimulationResult and sets the name and line header.
	 * @param element The element to get information from.
	 * @return A new SimulationResult object.
	 */
	@Override
	protected SimulationResult createState(BasinElement2 element)
	{
		return createElement(this.getRunName(), element, this.getRunPath());
	}

	/**
	 * Creates a new SimulationResult and sets the name and line header
	 * @param type The type of SimulationResult to create.
	 * @param elementName The name of the element being computed.
	 * @return A new SimulationResult object.
	 */
	@Override
	protected SimulationResult createElement(ElementType type, String elementName)
	{
		return createElement(this.getRunName(), type, elementName, this.getRunPath());
	}

	/**
	 * Gets the path to the results directory inside the run directory.
	 * The directory is created if it does not exist.
	 * @return The path to the directory.
	 */
	@Override
	protected String getDirectory()
	{
		// Calling this creates the folder, including any missing parents.
		String dir = FileUtil.joinPath(this.getRun().getRunDirectory(), "results");
		File folder = new File(dir);
		if (!folder.exists())
		{
			folder.mkdirs();
		}
		return dir;
	}

	/**
	 * Writes the results to disk.
	 */
	@Override
	public void writeResults()
	{
		// root
		Element root = new Element("FraEventResults");
		Document doc = new Document(root);

		// event name
		Element name = new Element("EventName");
		name.addContent(this.getRunName());
		root.addContent(name);

		// detail
		ComputeRunner fra = this.getRun();
		// The store's times are taken from the run before writing, so the file and the store hold
		// the same values.
		this.setExecutionTime(fra.getLastExecution());
		this.setStartTime(fra.getStartTime());
		this.setEndTime(fra.getEndTime());

		Element executionTime = new Element("ExecutionTime");
		// Execution time is written in UTC, and load converts it back to local time. Start and end
		// times are written unconverted.
		executionTime.addContent(FileUtil.toUtcTime(this.getExecutionTime()).dateAndTime(4));
		root.addContent(executionTime);
		Element startTime = new Element("StartTime");
		startTime.addContent(this.getStartTime().toString(4));
		root.addContent(startTime);
		Element endTime = new Element("EndTime");
		endTime.addContent(this.getEndTime().toString(4));
		root.addContent(endTime);
		// Parameters are written before the elements. load finds both by element name, not by
		// position.
		fra.writeParameterVariables(root);

		this.writeElements(root);

		String fileName = this.getFileName();
		String filePath = FileUtil.joinPath(this.getDirectory(), fileName);
		FileWriter writer = null;
		try
		{
			writer = new FileWriter(filePath);
			XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
			outputter.output(doc, writer);
			// Only a completed write clears the dirty flag. After an IOException the store stays
			// dirty.
			this.setDirty(false);
		}
		catch (IOException e)
		{
			// write failures are ignored
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * Loads the results from disk.
	 */
	@Override
	protected void load()
	{
		// The lock is held for the whole load, so the element and parameter lists are replaced in
		// one step.
		this.lock.lock();
		try
		{
			String fileName = this.getFileName();
			String filePath = FileUtil.joinPath(this.getDirectory(), fileName);
	
			Document doc = null;
			SAXBuilder builder = new SAXBuilder();
			// external entities and DTDs are not resolved
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	
			FileReader reader = null;
			try
			{
				reader = new FileReader(filePath);
				doc = builder.build(reader);
			}
			catch (FileNotFoundException e)
			{
				// no results file, nothing to load
				return;
			}
			catch (JDOMException e)
			{
				// A malformed or unreadable file returns before the clear, so the current elements
				// and parameters are kept.
				return;
			}
			catch (IOException e)
			{
				return;
			}
			finally
			{
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (IOException e)
					{
					}
				}
			}
	
			List<SimulationResult> elements = this.getElements();
			// The live element list is emptied and refilled in place rather than replaced.
			elements.clear();
	
			this.clearParameters();
	
			if (doc != null)
			{
				Element root = doc.getRootElement();
	
				String executionTime = root.getChildText("ExecutionTime");
				if (executionTime != null)
				{
					// The parsed UTC time is converted back to local time, undoing the conversion
					// in writeResults.
					HecTime time = new HecTime(10);
					time.set(executionTime);
					this.setExecutionTime(FileUtil.toLocalTime(time));
				}
	
				String startTime = root.getChildText("StartTime");
				if (startTime != null)
				{
					this.setStartTime(new HecTime(startTime));
				}
	
				String endTime = root.getChildText("EndTime");
				if (endTime != null)
				{
					this.setEndTime(new HecTime(endTime));
				}
	
				// parameters
				this.readParameters(root);
	
				this.readElements(root, elements);
	
			}
			// The loaded state matches the file, so the store is not dirty.
			this.setDirty(false);
		}
		finally
		{
			this.lock.unlock();
		}
	}

	private void clearParameters()
	{
		this.getParameters().clear();
	}

	private List<ParameterEntry> getParameters()
	{
		if (this.parameters == null)
		{
			this.parameters = new ArrayList<ParameterEntry>();
		}
		return this.parameters;
	}

	private void readParameters(Element root)
	{
		List<ParameterEntry> pList = this.getParameters();
		List children = root.getChildren("ParameterVariable");
		for (Object obj : children)
		{
			Element pe = (Element)obj;
			ParameterEntry pEntry = new ParameterEntry();
			// getChild returns null for a missing child, so an entry lacking TargetName,
			// ParameterName or Value throws here.
			pEntry.setName(pe.getChild("TargetName").getText());
			// The name holds TargetName and the units hold ParameterName, matching the argument
			// order of findParameter.
			pEntry.setUnits(pe.getChild("ParameterName").getText());
			Element value = pe.getChild("Value");
			pEntry.setValue(value.getText());
			// The units attribute of Value is kept in the comment field.
			pEntry.setComment(value.getAttributeValue("units"));
			pList.add(pEntry);
		}
	}

	/**
	 * Gets the name of the results file.  This is the run name
	 * prefixed with "FRA_" and suffixed with ".results"
	 * @return The name of the results file.
	 */
	@Override
	public String getFileName()
	{
		// For a run named Storm1 this gives FRA_Storm1.results.
		String fileName = "FRA_" + this.getRunName() + ".results";
		return fileName;
	}

	/**
	 * Supports the compute-observer pattern.  Gets the type of the compute element.
	 * @return The enum type of the compute element.
	 */
	@Override
	protected ComputeType getRunType()
	{
		return ComputeType.MONTE_CARLO;
	}

	/**
	 * A complete refresh is written to the results file.
	 */
	@Override
	public void onRefreshed()
	{
		this.writeResults();
	}
}
