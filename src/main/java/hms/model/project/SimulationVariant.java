package hms.model.project;

import hec.heclib.util.HecTime;

import hms.util.FileUtil;
import hms.util.ParsedLine;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A <CODE>SimulationVariant</CODE> defines a simulation variant.
 *
 */
public class SimulationVariant implements Comparable
 {

	/**
	 * Identity is the pair of this name and the data variant name; equals and hashCode compare
	 * only those two, while ordering uses this name alone.
	 */
	private String simulationVariant;
	private String dataVariantName;
	private String dssFileName;
	private String outputFPart;
	private HecTime executionTime;

	/**
	 *  Create a simulation variant.
	 */
	public SimulationVariant()
	{
		simulationVariant = "";
		dataVariantName   = "";
		dssFileName       = "";
		outputFPart       = "";
		// Blank fields start as empty strings, never null, so equals, hashCode and the length
		// checks in reading can call methods on them without null checks.
		executionTime     = new HecTime(10);
	}

	/**
	 *  Create a simulation variant.
	 */
	public SimulationVariant(SimulationVariant variant)
	{
		simulationVariant = variant.getSimulationVariant();
		dataVariantName   = variant.getDataVariantName();
		dssFileName       = variant.getDssFileName();
		outputFPart       = variant.getOutputFPart();
		// The execution time gets a new HecTime so the copy and the source do not share one
		// mutable time.
		executionTime     = new HecTime(variant.getExecutionTime());
	}

	/**
	 *  Get the name of the data variant.
	 */
	public String getDataVariantName()
	{
		return dataVariantName;
	}
	/**
	 *  Set the name of the data variant.
	 *  @param name Name of the data variant.
	 */
	public void setDataVariantName(String name)
	{
		dataVariantName = name;
	}
	/**
	 *  Get the name of the input DSS file.
	 */
	public String getDssFileName()
	{
		return dssFileName;
	}
	/**
	 *  Set the name of the input DSS file.
	 *  @param dssFileName The name of the input DSS file.
	 */
	public void setDssFileName(String dssFileName)
	{
		this.dssFileName = dssFileName;
	}
	/**
	 *  Get the name of the simulation variant.
	 */
	public String getSimulationVariant()
	{
		return simulationVariant;
	}
	/**
	 *  Set the name of the simulation variant.
	 *  @param name Name of the simulation variant.
	 */
	public void setSimulationVariant(String name)
	{
		simulationVariant = name;
	}
	/**
	 *  Get the output F part.
	 */
	public String getOutputFPart()
	{
		return outputFPart;
	}
	/**
	 *  Set the output F part.
	 *  @param pathPart The output F part.
	 */
	public void setOutputFPart(String pathPart)
	{
		outputFPart = pathPart;
	}
	/**
	 *  Get the execution time of the simulation variant.
	 */
	public HecTime getExecutionTime()
	{
		return executionTime;
	}
	/**
	 *  Set the execution time of the simulation variant.
	 *  @param time The Execution time of the simulation variant.
	 */
	public void setExecutionTime(HecTime time)
	{

		// The time is copied into the existing object, not stored by reference, so later changes
		// to the caller's HecTime do not reach this variant.
		executionTime.set(time);
	}
	/**
	 *  Clear the execution time.
	 */
	public void clearExecutionTime()
	{
		HecTime t = new HecTime(10);
		t.setUndefined();
		setExecutionTime(t);
	}

	/**
	 *  Parse the variant records.
	 *  @param lines List of tokens in the variant record.
	 *  @param dataDir The data directory.
	 *  @param dssMap A map from DSS file names in the record to paths relative to the project directory.
	 */
	public void readVariantRecords(List<ParsedLine> lines, String dataDir, HashMap<String, String> dssMap)
	{
		// Date and time arrive on separate lines, so they are gathered in a local time first and
		// stored only once both have been read.
		HecTime executionTime = new HecTime(10);
		for (Iterator li = lines.iterator(); li.hasNext(); )
		{
			ParsedLine line  = (ParsedLine)li.next();
			// A line already consumed by another reader of the same record is skipped, so each
			// line is applied at most once.
			if (line.used)
				continue;
			if (line.key.equalsIgnoreCase("SimulationVariant"))
			{
				setSimulationVariant(line.value);
				line.used = true;
			}
			else if (line.key.equalsIgnoreCase("DataVariantName"))
			{
				setDataVariantName(line.value);
				line.used = true;
			}
			else if (line.key.equalsIgnoreCase("InputDSSFileName"))
			{
				// An empty file name is consumed but leaves the stored DSS path unchanged.
				if (line.value.length() > 0)
				{
					String projectDir="";
					try
					{
						// With no project loaded the project directory stays empty and the DSS
						// path is joined to an empty directory.
						projectDir = ProjectDataRegistry.getProject().projectDirectory();
					}
					catch (NullPointerException npe){}

					// A name found in the map is already relative to the project directory; any
					// other name is first resolved against the data directory.
					String mapped = (String)dssMap.get(line.value);
					String tmp;
					if (mapped != null)
					{
						tmp = FileUtil.joinPath(projectDir, mapped);
					}
					else
					{
						tmp = FileUtil.resolveFile(line.value,dataDir);
						tmp = FileUtil.joinPath(projectDir,tmp);
					}
					setDssFileName(tmp);
				}
				line.used = true;
			}
			else if (line.key.equalsIgnoreCase("OutputF-Part"))
			{
				setOutputFPart(line.value);
				line.used = true;
			}
			else if (line.key.equalsIgnoreCase("VariantExecutionDate"))
			{
				executionTime.setDate(line.value);
				line.used = true;
			}
			else if (line.key.equalsIgnoreCase("VariantExecutionTime"))
			{
				executionTime.setTime(line.value);
				line.used = true;
			}
			else if (line.key.equalsIgnoreCase("EndSimulationVariant"))
			{
				line.used = true;
				// Reading stops at the end marker, so lines after it are left unused for the next
				// record.
				break;
			}
		}
		// The stored execution time is replaced only when the record gave a defined time;
		// otherwise the earlier value is kept.
		if (executionTime.isDefined())
		{
			executionTime = FileUtil.toStoredTime(executionTime);
			setExecutionTime(executionTime);
		}
	}
	/**
	 *  Write the variant data to the specified output stream.
	 *  @param ps PrintWriter to write data.
	 */
	public void writeSummary(PrintWriter ps)
	{
		ps.println();
		ps.println("     Simulation Variant: " + getSimulationVariant());
		ps.println("     Data Variant Name: " + getDataVariantName());
		ps.println("     Input DSS File Name: " + FileUtil.relativePath(DataUtil.getInputDirectory(),getDssFileName()));
		ps.println("     Output F-Part: " + getOutputFPart());
		HecTime executionTime = getExecutionTime();
		if (executionTime.isDefined())
		{
			// The time is stored in one form and converted back for display, mirroring the
			// conversion done on reading.
			executionTime = FileUtil.toDisplayTime(executionTime);
			ps.println("     Variant Execution Date: " + executionTime.date());
			ps.println("     Variant Execution Time: " + executionTime.time());
		}
		ps.println("     End Simulation Variant: " + getSimulationVariant());
	}
	
	public boolean equals(Object o)
	{
		boolean isEqual=true;
		if ( o instanceof SimulationVariant)
		{
			SimulationVariant var = (SimulationVariant)o;
			if ( !this.getSimulationVariant().equals(var.getSimulationVariant()) )
				isEqual = false;
			else if ( !this.getDataVariantName().equals(var.getDataVariantName()) )
				isEqual = false;
		}
		else
			isEqual=false;
		
		return(isEqual);
	}

	public int hashCode()
	{
		// Built from the same two names that equals compares, so equal variants always have equal
		// hash codes.
		int hashCode = 31 * this.getSimulationVariant().hashCode() + this.getDataVariantName().hashCode();
		
		return(hashCode);
	}

	/**
	 * Compare the simulation variants to see which one comes first.  Used in sorting lists of variants.
	 *
	 * @param variant2 The second variant to compare to this variant.
	 * @return The result of comparing the names of the two variants.
	 */
	public int compareSimulationVariant(SimulationVariant variant2)
	{
		String name1 = this.getSimulationVariant();
		String name2 = variant2.getSimulationVariant();
		// Ordering looks at the simulation variant name only, so two variants can sort as equal
		// while equals returns false.
		return(DataUtil.getStringOps().compare(name1,name2));
	}

	/**
	 * Compare this object to another SimulationVariant.
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o)
	{
		// Comparing against anything other than a SimulationVariant throws ClassCastException.
		SimulationVariant var = (SimulationVariant)o;
		return(compareSimulationVariant(var));
	}
}
