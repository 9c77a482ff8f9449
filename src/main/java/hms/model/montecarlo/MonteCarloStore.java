package hms.model.montecarlo;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ComputeLink;
import hms.model.Project;
import hms.model.ModelBase;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataListener;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeSpecificationProvider;
import hms.model.project.ComputeType;
import hms.model.basin.StringPair;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class stores and maintains all of the monte carlo analyses associated with a project.
 */

public class MonteCarloStore extends ModelBase implements ComputeSpecificationProvider 
{
	
	/**
	 * The project.
	 */
	private final Project f_project;
	
	/**
	 * Monte Carlo components.
	 */
	final List<MonteCarloAnalysis> f_components;
	
	/**
	 * Paired data listener.
	 */
	private PairedDataListener f_paramListener;
	
	/**
	 * Constructor.
	 * @param project project reference
	 */
	public MonteCarloStore(final Project project) 
	{
		// The store has no name of its own; it is identified by its components.
		super("");
		f_project = project;
		f_components = new ArrayList<MonteCarloAnalysis>();
		// Files are loaded before the listener exists, so parameter renames seen during loading
		// are not tracked.
		loadFiles();
		createListener();
	}
	
    /**
     * Create paired data listener. 
     */
    private void createListener()
    {
    	// Keeps TableSamplingMethod table names in sync when PARAMETER_VALUE paired data is
    	// renamed.
    	f_paramListener = new MonteCarloParameterListener(this, ProjectDataRegistry.getPairedDataContainer());
    }
	
	/**
	 * Load the files in the monte carlo directory.
	 */
	private void loadFiles() 
	{
		File dir = new File(DataUtil.getMonteCarloDirectory());
		// Read the current list of Monte carlo files on disk...
		FileFilter filter = new MonteCarloFileFilter();
		// listFiles returns null when the directory is missing or unreadable; the project creates
		// the montecarlo folder when it sets its folders (Project.setGlobalData).
		File[] files = dir.listFiles(filter);
		assert files != null;
		for(File f: files)
		{
			try
			{
				// A file that fails to load is skipped so the remaining analyses still load.
				loadFile(f); 
			} catch(IOException ioe)
			{
				// Unloadable file. Ignore it...
			}
		}
	}
	
	/**
	 * Load a single file from disk.
	 * @param f reference to the file on disk
	 * @throws IOException If the file fails to load
	 */
	private void loadFile(final File f) throws IOException 
	{	
		if (!f.canRead()) 
		{
			Object[] logMsgArgs = {f.getPath()};
			ErrorProcessor.notifyError(15554, logMsgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new IOException();
		} 
		else if (!f.canWrite()) 
		{
			// A file that cannot be written disables saving for the whole store, not just for this
			// file.
			setSavePermitted(false);
			Object[] logMsgArgs = {f.getPath()};
			ErrorProcessor.notifyError(15555, logMsgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new IOException();
		}
		
		FileReader fileReader = null;
		try 
		{
			fileReader = new FileReader(f);
		} catch (FileNotFoundException e) 
		{
			System.out.println("File Not Found Exception: " + f.getName());
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw e;
		}
		
		// Cache the file contents...
		List<ParsedLine> contents = new ArrayList<ParsedLine>(30);
		BufferedReader bufferedReader = new BufferedReader(fileReader);
		boolean do_delete = false;
		// Loading must not mark the project modified; the outer finally always turns this back on,
		// even when an exception is thrown.
		setAcceptModelModified(false);
		try {
			try 
			{
				// Reads every line into ParsedLine records so the first line can be checked for
				// the keyword.
				int nlines = FileUtil.readParsedLines(bufferedReader, contents, false, false);
				if (nlines == 0) 
				{
					Object[] logMsgArgs = { f.getName() };
					ErrorProcessor.notifyError(15556, logMsgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					throw new IOException();
				}
				ParsedLine pl = contents.get(0);
				String key = pl.key;
				// The first line must carry the "MonteCarloAnalysis" keyword...
				if (key.compareToIgnoreCase("MonteCarloAnalysis") != 0) 
				{
					// Files of another kind that share the .mca suffix are ignored without a
					// message.
					return;
				} 
				String name = pl.value;
				pl.used = true;
				if (name.length() == 0) 
				{
					return;
				}
				// A name of "-deleted-" marks an analysis whose deletion has not yet been saved...
				if (!DataUtil.getCollator().equals(name, "-deleted-")) 
				{
					// The file is only accepted when its own name matches the name derived from
					// the analysis name, so a copied or renamed file is not loaded under a wrong
					// name.
					String strippedName = FileUtil.getFileName(f.getCanonicalPath());
					// Only load the file when it is the file of the named analysis...
					if (strippedName.equals(FileUtil.makeFileName(name, "mca"))) 
					{
						// May return null when the name is reserved or clashes with another
						// component's file or log name; the file is then not loaded.
						MonteCarloAnalysis mca = getOrCreateComponent(name);						
						if (mca == null) return;
						mca.setFilepathSeparator(f_project.savedFilepathSeparator());
						if (mca.getName().length() > DataFormats.ForecastDefaults.maxNameLength()) 
						{
							// Cuts to one character below the limit, then trims, so the new name
							// is shorter than maxNameLength.
							String tmpName = mca.getName().substring(0, DataFormats.ForecastDefaults.maxNameLength() - 1).trim();
							// isMissing is true when no component has tmpName, so a truncated
							// name already in use is replaced by a generated "Uncertainty N" name.
							if (!isMissing(tmpName)) 
							{
								tmpName = uniqueName("");
							}
							Object[] logMsgArgs = { mca.getName(), Integer.toString(DataFormats.ForecastDefaults.maxNameLength()), tmpName };
							ErrorProcessor.notifyError(15557, logMsgArgs,ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
							renameComponent(mca.getName(), tmpName);
						}
						// Re-adds the instance under its current name and notifies listeners that
						// it was replaced.
						replaceComponent(mca);
					}
					return;
				}
				// The file is deleted only after the reader is closed, in the outer finally, so
				// the open handle does not block the delete.
				do_delete = true;
				return;
			} finally 
			{
				bufferedReader.close();
			} 
		} finally 
		{
			if (do_delete) 
			{
				f.delete();
			}
			setAcceptModelModified(true);
		}
	}
	
	/**
	 * Write all of the data objects to disk.
	 * @return zero is successful
	 */
	public synchronized int saveAll(final boolean syncForForecastAlternative) 
	{
		int retval = 0;
		if (!savePermitted()) 
		{
			// When saving is not permitted this still reports success (zero).
			return retval;
		}
		List<MonteCarloAnalysis> components = getComponents();
		try 
		{
			for(MonteCarloAnalysis mde: components) 
			{
				// The first failing save stops the loop, so later components are not saved.
				mde.save();
			}
		} catch(IOException e) 
		{
			retval = -1;
		}
		return retval;
	}
	
	/**
	 * Set the base directory for all of the components...
	 * @param baseDirectory base directory
	 */
	public void setBaseDirectory(final String baseDirectory) 
	{
		List<MonteCarloAnalysis> components = getComponents();
		// Copy the components to avoid concurrent modification exceptions...
		List<MonteCarloAnalysis> cpy_components = new ArrayList<MonteCarloAnalysis>(components);
		for(MonteCarloAnalysis component: cpy_components)
		{
			// Get the base file name of the component ... 
			String baseName = FileUtil.getFileName(component.getDataFile());
			// Keeps only the file name and moves it into the new base directory.
			String outputFile = FileUtil.concatPath(baseDirectory, baseName);
			component.setDataFile(outputFile);
		}
	}
	
	@Override
	public void releaseReferences() 
	{
		super.releaseReferences();
		if(f_paramListener != null)
		{
			// Lets the paired data listener re-sync once references are released.
			f_paramListener.refresh();
		}
	}
	
	/**
	 * Clear all of the components.
	 */
	public void clearAll() 
	{
		List<MonteCarloAnalysis> components = getComponents();
		for(MonteCarloAnalysis component: components)
		{
			component.clear();
		}
		// Empties the live list in place; any caller holding getComponents sees it become empty.
		components.clear();
		releaseReferences();
	}

	/**
	 * Get the last modified time.
	 * @return last modified time
	 */
	@Override
	public HecTime getLastComponentModifiedTime() 
	{
		HecTime time = new HecTime();
		for(MonteCarloAnalysis component: getComponents())
		{
			// Components whose time is undefined are skipped; if none is defined the result stays
			// undefined.
			if(!time.isDefined() && component.getLastModifiedTime().isDefined()) 
			{
				time.set(component.getLastModifiedTime());
			} 
			else if(time.isDefined() && component.getLastModifiedTime().isDefined()) 
			{
				if(component.getLastModifiedTime().greaterThan(time)) 
				{
					time.set(component.getLastModifiedTime());
				}
			}
		}
		return(time);
	}
	
	@Override
	public HecTime getLastDependentModifiedTime() {
		return(new HecTime());
	}
	
	/**
	 * Get the number of components.
	 * @return number of components
	 */
	public int getComponentCount() 
	{
		return(getComponents().size());
	}

	/**
	 * Get the list of components.
	 * @return list of components
	 */
	public List<MonteCarloAnalysis> getComponents() 
	{
		// Returns the live list, not a copy; callers that add or remove entries change the store.
		return(f_components);
	}
	
	/**
	 * Locate or create the input data object with the specified name.
	 * @param name data object name
	 * @return component reference
	 */
	public MonteCarloAnalysis getOrCreateComponent(final String name) 
	{
		String trimmedName = name.trim();
		MonteCarloAnalysis component = findComponent(trimmedName);
		if(component == null) 
		{
			if(!isNameAvailable(null, trimmedName)) 
			{
				String suggestedName = uniqueName("");
				Object[] logMessageArgs = {trimmedName, suggestedName};
				ErrorProcessor.notifyError(15562, logMessageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				trimmedName = suggestedName;
				// Returns null, not a component under suggestedName; the assignment above has no
				// effect on the result.
				return(null);
			}
			component = new MonteCarloAnalysis(trimmedName);
			addComponent(component);
		} 
		return(component);
	}

	/**
	 * Add a new component to the store.
	 * @param component component reference to add
	 * @return true if successfully added
	 */
	private boolean addComponent(final MonteCarloAnalysis component) 
	{
		boolean retval = false;
		List<MonteCarloAnalysis> coll = getComponents();
		Collator collator = DataUtil.getCollator();
		for(MonteCarloAnalysis component2: coll) 
		{
			// Name matching uses the project collator, so names it treats as equal count as
			// duplicates and the add is refused.
			if(collator.equals(component2.getName(), component.getName())) 
			{
				return(retval);
			}
		}
		retval = coll.add(component); 
		notifyComponentAdded(component);
		return(retval);
	}

	/**
	 * Replace (a previously added) component to the store. The previous reference is removed from the list.
	 * @param component component reference to add
	 * @return true if successfully replaced
	 */
	private boolean replaceComponent(final MonteCarloAnalysis component) 
	{
		boolean retval = false;
		List<MonteCarloAnalysis> coll = getComponents();
		Collator collator = DataUtil.getCollator();
		for(MonteCarloAnalysis component2: coll) 
		{
			if(collator.equals(component2.getName(), component.getName())) 
			{
				// Removing inside the for-each is only safe because the loop breaks at once.
				coll.remove(component2);
				break;
			}
		}
		// Added even when no earlier entry was found, so a component missing from the list is
		// simply appended.
		retval = coll.add(component); 
		notifyComponentReplaced(component);
		return(retval);
	}

	/**
	 * Create a monte carlo analysis object with the specified unique name. This method notifies listeners as appropriate.
	 * @param srcs source object on which the new object will be based
	 * @param newName name of the new object
	 * @return new objects
	 */
	public MonteCarloAnalysis createComponent(final MonteCarloAnalysis srcs, final String newName) 
	{
		MonteCarloAnalysis retval = null;
		if(!isNameAvailable(null, newName)) 
		{
			String suggestedName = uniqueName("");
			Object[] logMessageArgs = {newName, suggestedName};
			ErrorProcessor.notifyError(15562, logMessageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return(retval);
		}
		// Create the component and copy from the source...
		retval = new MonteCarloAnalysis(srcs, newName);
		addComponent(retval);
		return(retval);
	}

	/**
	 * Remove the specified data object.
	 * @param component component reference
	 * @return true if the component was removed
	 */
	private boolean removeComponent(final MonteCarloAnalysis component) 
	{
		boolean retval = false;
		List<MonteCarloAnalysis> coll = getComponents();
		Collator collator = DataUtil.getCollator();
		// Clears the active compute specification if it names this analysis, so it does not refer
		// to a deleted one.
		ComputeSpecification cs = ProjectDataRegistry.getComputeSpec();
		if(cs != null && cs.getComputeType().equals(ComputeType.MONTE_CARLO) 
				&& DataUtil.getCollator().equals(cs.getName(), component.getName())) 
		{
			ProjectDataRegistry.setComputeSpec(null, MonteCarloStore.class);
		}
		for(MonteCarloAnalysis component2: coll) 
		{
			if(collator.equals(component2.getName(), component.getName())) 
			{
				notifyComponentRemoving(component2);
				String name = component2.getName();
				// Files are deleted and the object disposed before it leaves the list; listeners
				// got componentRemoving first so they can drop their references.
				component2.deleteFiles();
				component2.dispose();
				
				// Remove it from the list...
				retval = coll.remove(component2);
				notifyComponentRemoved(name);
				break;		
			}
		}
		return(retval);
	}

	/**
	 * Remove the component by name.
	 * @param componentName input task name
	 * @return zero if successful
	 */
	public int removeComponent(final String componentName)	
	{
		int retval = -1;
		MonteCarloAnalysis component = findComponent(componentName);
		if((component != null) && removeComponent(component)) 
		{
			retval = 0;
		}
		return(retval);
	}

	/**
	 * Rename the input task. This method notifies any listeners that a rename operation is in progress and that a rename has completed.
	 * @param oldName old name of the input task
	 * @param newName new name for the input task
	 * @return true if the rename was successful
	 */
	public boolean renameComponent(final String oldName, String newName) 
	{
		// Constant false that is returned on every failure path.
		final boolean rn3 = false;
		if((newName == null) || (newName.length() < 1)) 
		{
			newName = uniqueName("");
		} 
		else if(newName.length() > DataFormats.ForecastDefaults.maxNameLength()) 
		{
			Object[] logMessageArgs = {newName, Integer.toString(DataFormats.ForecastDefaults.maxNameLength())};
			ErrorProcessor.notifyError(15563, logMessageArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			// Cut to maxNameLength - 1 characters, e.g. a limit of 64 keeps 63, and then trimmed.
			newName = newName.substring(0, DataFormats.ForecastDefaults.maxNameLength() - 1);
		}
		newName = newName.trim();
		MonteCarloAnalysis old_data = findComponent(oldName);
		if(old_data == null) 
		{
			Object[] logMessageArgs = {oldName};
			ErrorProcessor.notifyError(15564, logMessageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return(rn3);
		} 
		if(!isNameAvailable(old_data, newName)) 
		{
			String suggestedName = uniqueName("");
			Object[] logMessageArgs = {newName, suggestedName};
			ErrorProcessor.notifyError(15562, logMessageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			// Has no effect; the rename is refused and suggestedName only appears in the message.
			newName = suggestedName;
			return(rn3);
		}

		// Listeners see the old name at "renaming" and the new name at "renamed".
		this.notifyComponentRenaming(old_data, newName);
		old_data.setName(newName);
		notifyComponentRenamed(old_data, oldName);
		return(true);
	}

	/**
	 * Find the component with the specified name.
	 * @param name name of the component
	 * @return component, if found
	 */
	public MonteCarloAnalysis findComponent(final String name) 
	{
		Collator collator = DataUtil.getCollator();
		MonteCarloAnalysis comp2;
		for(MonteCarloAnalysis comp: getComponents()) 
		{
			comp2 = comp;
			if(collator.equals(comp2.getName(), name)) 
			{
				return(comp2);
			}
		}
		return(null);
	}

	public MonteCarloAnalysis findAnalysis(final String name) 
	{
		return findComponent(name);
	}

	public MonteCarloAnalysis getAnalysis(final String name) 
	{
		return findComponent(name);
	}

	/**
	 * Create a unique component name. The unique name is derived from the input name.
	 * @param baseName base name for the unique name
	 * @return empty string if no unique name created
	 */
	public String uniqueName(final String baseName) 
	{
		// A null or empty base name gives "Uncertainty 1" up to "Uncertainty 998".
		if((baseName != null) && (baseName.length() > 0)) 
		{
			// Verify that the base name is available. If so, use it...
			if(isNameAvailable(null, baseName)) 
			{
				return(baseName);
			}
			// See if the form baseName - Copy is available. If so, use it...
			String test = baseName + " - Copy";
			if(isNameAvailable(null, test)) 
			{
				return(test);
			}
			// Try numbering the copies...
			for(int counter = 2; counter < 999; ++counter) 
			{
				// String representation of the counter...
				String counter_str = Integer.toString(counter);

				test = baseName + " - Copy (" + counter_str + ")";
				if(isNameAvailable(null, test)) 
				{
					return(test);
				}
			}
		} 
		else 
		{
			// Try numbering the uncertainty analysis...
			for(int counter = 1; counter < 999; ++counter) 
			{
				// String representation of the counter...
				String counter_str = Integer.toString(counter);
				String test = "Uncertainty " + counter_str;
				if(isNameAvailable(null, test)) 
				{
					return(test);
				}
			}
		}
		// An empty string means every candidate was taken.
		return("");
	}

	/**
	 * Is the name available? This method notifies the user if the name is not available for any reason (such as it is a monte carlo reserved word)
	 * @param mca analysis that is being renamed, or null
	 * @param name name to check
	 * @return true if the name is available
	 */
	private boolean isNameAvailable(final MonteCarloAnalysis mca, final String name) 
	{
		// gage, table and grid are reserved in any letter case, and each has its own error
		// message.
		if(name.compareToIgnoreCase("gage") == 0) 
		{
			ErrorProcessor.notifyError(15559, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return(false);
		}
		if(name.compareToIgnoreCase("table") == 0) 
		{
			ErrorProcessor.notifyError(15560, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return(false);
		}
		if(name.compareToIgnoreCase("grid") == 0) 
		{
			ErrorProcessor.notifyError(15561, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return(false);
		}
		Collator collator = DataUtil.getCollator();
		// Copy the components to avoid concurrent modification exceptions...
		List<MonteCarloAnalysis> cpy_components = new ArrayList<MonteCarloAnalysis>(getComponents());
		for(MonteCarloAnalysis component: cpy_components)
		{
			if(collator.equals(component.getName(), name)) 
			{
				// An exact collator match is refused even when it is the analysis being renamed,
				// so renaming to its current name fails.
				return(false);
			}
			if(mca != null) 
			{
				if(mca.equals(component)) 
				{
					// The analysis being renamed is skipped only for the file-name and log-file
					// checks.
					continue;
				}
			}
			
			// Names that differ but map to the same file system name would share a file, so they
			// are refused.
			if(FileUtil.toFileSystemName(name).compareTo(FileUtil.toFileSystemName(component.getName())) == 0) 
			{
                return(false);
			}
			String s2 = FileUtil.makeFileName(name, ".log");
			// Is there a component with the matching log file name?
			if((s2 != null) && (component.getLogFile() != null) && (collator.equals(component.getLogFile(), s2))) 
			{
				return(false);
			}
		}
		return(true);
	}

	/**
	 * Is the specified component missing?
	 * @param component_name component name
	 * @return <b>true</b> if the component is not found, <b>false</b> if present
	 */
	public boolean isMissing(final String component_name) 
	{
		return(findComponent(component_name) == null);
	}
	
	/**
	 * Remove any monte carlo analysis attached to the specified basin model.
	 * @param basinModelName name of the basin model
	 * @return number of removed analyses
	 */
	public int removeByBasin(final String basinModelName)
	{
		int retval = 0;
		// removeComponent changes the live list, so the loop runs over a copy.
		List<MonteCarloAnalysis> coll = new ArrayList<MonteCarloAnalysis>(getComponents());
		for(MonteCarloAnalysis comp: coll) 
		{
			if(DataUtil.getCollator().equals(comp.getBasinModelName(), basinModelName)) 
			{
				removeComponent(comp.getName());
				++retval;
			}
		}
		return(retval);
	}
	
	/**
	 * Remove reference to the old basin model and reset it to the specified name.
	 * @param oldBasinName old basin model name
	 * @param newBasinName new basin model name
	 */
	public void replaceBasin(final String oldBasinName, final String newBasinName)
	{
		// Only names change here, so the live list can be walked directly.
		for(MonteCarloAnalysis component: getComponents()) 
		{
			if(DataUtil.getCollator().equals(component.getBasinModelName(), oldBasinName)) 
			{
				component.setBasinModelName(newBasinName);
			}
		}
	}
	
	/**
	 * Remove any monte carlo analysis attached to the specified met model.
	 * @param metModelName name of the met model
	 * @return number of removed analyses
	 */
	public int removeByMet(final String metModelName)
	{
		int retval = 0;
		List<MonteCarloAnalysis> coll = new ArrayList<MonteCarloAnalysis>(getComponents());
		for(MonteCarloAnalysis comp: coll) 
		{
			if(DataUtil.getCollator().equals(comp.getMetModelName(), metModelName)) 
			{
				removeComponent(comp.getName());
				++retval;
			}
		}
		return(retval);
	}
	
	/**
	 * Remove reference to the old met model and reset it to the specified name.
	 * @param oldMetName old met model name
	 * @param newMetName new met model name
	 * @return number of updated analyses
	 */
	public int replaceMet(final String oldMetName, final String newMetName)
	{
		int retval = 0;
		for(MonteCarloAnalysis component: getComponents()) 
		{
			if(DataUtil.getCollator().equals(component.getMetModelName(), oldMetName)) 
			{
				component.setMetModelName(newMetName);
				++retval;
			}
		}
		return(retval);
	}
	
	/**
	 * Rename an entry of the specified basin model in every analysis that uses the basin model.
	 * @param basinModelName basin model reference
	 * @param oldName old name for the reference data
	 * @param newName new name for the reference data
	 */
	public void replaceBasinEntry(final String basinModelName, final String oldName, final String newName)
	{
		for(MonteCarloAnalysis component: new ArrayList<MonteCarloAnalysis>(getComponents())) 
		{
			if(DataUtil.getCollator().equals(component.getBasinModelName(), basinModelName))
			{
				component.renameBasinEntry(oldName, newName);
			}
		}
	}
	
	/**
	 * Get the list of file paths associated with the monte carlo analyses: work, model, alternate and data paths.
	 * @return array of paths
	 */
	private List<String> collectFilePaths() 
	{
		List<String> filePaths = new ArrayList<String>(10);
		for(MonteCarloAnalysis component: getComponents()) 
		{
			// Get the work path for the analysis...
			String p1 = resolveWorkPath(component);
			filePaths.add(p1);
			String p2 = resolveModelPath(component);
			filePaths.add(p2);
			// Generate the alternate path name from the component...
			String p3 = resolveAlternatePath(component);
			filePaths.add(p3);
			// Generate the data path name from the component...
			String p4 = resolveDataPath(component);
			// Data files may be shared between analyses, so each data path is added once; the
			// other paths may repeat.
			if(!FileUtil.containsString(filePaths, p4, false)) 
			{
				filePaths.add(p4);
			}
		}
		return(filePaths);
	}
	
	/**
	 * Resolve the the simulation data path name.
	 * @param component component reference
	 * @return simulation data path name
	 */
	private String resolveDataPath(final MonteCarloAnalysis component) 
	{
		String path = null;
		if(component != null) 
		{
			// Data files are relative to the project base directory, while output and work paths
			// are relative to the monte carlo directory.
			path = FileUtil.concatPath(DataUtil.getBaseDirectory(), component.getDataFile());
			// Make sure the file is OK ...
			File f = new File(path);
			if(f.exists()) 
			{
				// Reports the problem but still returns the path; the caller decides what to do
				// with it.
				if(!f.canRead() || !f.canWrite()) 
				{
					Object[] logMessageArgs = {path};
					ErrorProcessor.notifyError(15558, logMessageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);				
				} 
			}
		}
		return(path);
	}
	
	/**
	 * Resolve the model (output data) path name.
	 * @param component component reference
	 * @return model output data path name
	 */
	private String resolveModelPath(final MonteCarloAnalysis component) 
	{
		String path = null;
		if(component != null) 
		{
			path = FileUtil.concatPath(DataUtil.getMonteCarloDirectory(), component.getOutputFile());
			// Make sure the file is OK ...
			File f = new File(path);
			if(f.exists()) 
			{
				if(!f.canRead() || !f.canWrite()) 
				{
					Object[] logMessageArgs = {path};
					ErrorProcessor.notifyError(15558, logMessageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);				
				} 
			}
		}
		return(path);
	}
	
	/**
	 * Resolve the the alternate specification file name.
	 * @param component component reference
	 * @return alternate file path name
	 */
	private String resolveAlternatePath(final MonteCarloAnalysis component) 
	{
		String path = null;
		if(component != null) 
		{
			path = FileUtil.concatPath(DataUtil.getMonteCarloDirectory(), FileUtil.makeFileName(component.getName(), "mca"));
			// Make sure the file is OK ...
			File f = new File(path);
			if(f.exists()) 
			{
				if(!f.canRead() || !f.canWrite()) 
				{
					Object[] logMessageArgs = {path};
					ErrorProcessor.notifyError(15558, logMessageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);				
				} 
			}
		}
		return(path);
	}
	
	/**
	 * Resolve the the work path name.
	 * @param component component reference
	 * @return file path name
	 */
	private String resolveWorkPath(final MonteCarloAnalysis component) 
	{
		String path = null;
		if(component != null) 
		{
			// The work directory of the component inside the monte carlo directory...
			path = FileUtil.concatPath(DataUtil.getMonteCarloDirectory(), component.getWorkDirectory());
			// Make sure the file is OK ...
			File f = new File(path);
			if(f.exists()) 
			{
				if(!f.canRead() || !f.canWrite()) 
				{
					Object[] logMessageArgs = {path};
					ErrorProcessor.notifyError(15558, logMessageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);				
				} 
			}
		}
		return(path);
	}

	/**
	 * Copy the monte carlo files to the specified export directory.
	 * @param srcDirectory source directory
	 * @param exportDirectory export directory
	 * @return Number of files that fail to be exported.
	 */
	public synchronized int copyOutputFiles(final String srcDirectory, final String exportDirectory) 
	{
		// If it is empty, stop...
		if(getComponents().isEmpty()) 
		{
			return(0);
		}
		
		List<String> srcFileList = collectFilePaths();
		int errCount = 0;
		// Convert the export directory to a 'monte carlo' export directory...
		String fileDir = FileUtil.concatPath(exportDirectory, "montecarlo");
		File aFile;
		try 
		{
			aFile = new File(fileDir);
			// A failed mkdirs with no exception is not detected here; the copies below then fail
			// one by one.
			aFile.mkdirs();
		} 
		catch (SecurityException se) 
		{
			Object[] logMessageArgs = {fileDir};
			ErrorProcessor.notifyError(15550, logMessageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			// Returns -1 when the export directory cannot be created.
			return 0 - 1;
		}
		for(String fs_src: srcFileList) 
		{
			aFile = new File(fs_src);
			if(!aFile.exists()) 
			{
				continue;
			}
			// Copy the file to disk, the file names will have a relative basis with respect to the base directory...
			String relativeName = FileUtil.getRelativePath(DataUtil.getBaseDirectory(), fs_src);
			String s1 = relativeName.toLowerCase();
			// Paths containing ".dss" past the first character are copied as binary; all others
			// are copied as text.
			int idx = s1.indexOf(".dss");
			if(idx > 0) 
			{
				// The exported DSS file relative name...
				String getDestFile = FileUtil.concatPath(exportDirectory, relativeName);
				boolean b = FileUtil.copyFile(new File(fs_src), new File(getDestFile));
				if(!b) 
				{
					++errCount;
					Object[] logMessageArgs = { fs_src, getDestFile };
					ErrorProcessor.notifyError(15553, logMessageArgs, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
				}
			} 
			else 
			{
				// The exported text file relative name...
				String getDestFile = FileUtil.concatPath(exportDirectory, relativeName);
				try 
				{
					FileUtil.copyTextFile(fs_src, getDestFile);
				} 
				catch (FileNotFoundException nex) 
				{
					++errCount;
					Object[] logMessageArgs = {fs_src};
					ErrorProcessor.notifyError(15551, logMessageArgs, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
				} 
				catch (IOException ioex) 
				{
					++errCount;
					Object[] logMessageArgs = {fs_src};
					ErrorProcessor.notifyError(15551, logMessageArgs, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
				}
			}
			// Stops after the eleventh failure, so the count returned is at most 11.
			if(errCount > 10) 
			{
				break;
			}
		}
		srcFileList.clear();
		return(errCount);
	}

	/**
	 * Delete the monte carlo data files and the monte carlo directory.
	 * @return number of files found that failed to delete
	 */
	public int deleteOutputFiles() 
	{
		int retval = 0;
		List<String> filePaths = collectFilePaths();
		for(String s : filePaths) 
		{
			// collectFilePaths already returns full paths; this joins them again under the project
			// directory.
			String path = FileUtil.concatPath(f_project.projectDirectory(), s);
			File f = new File(path);
			if(f.exists()) 
			{
				boolean b = f.delete();
				if(!b) 
				{
					++retval;
					Object[] logMessageArgs = {s};
					ErrorProcessor.notifyError(15552,	logMessageArgs,	ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
				}
			} 
		}
		filePaths.clear();
		String s3 = DataUtil.getMonteCarloDirectory();
		File f3 = new File(s3);
		// Deleting a directory only works when it is empty; a failure here is not counted.
		f3.delete();
		return(retval);
	}
		
	/**
	 * Get a list of all of the Monte carlo listeners attached to this object.
	 * @return list of listeners
	 */
	private List<MonteCarloListener> getMonteCarloListeners() 
	{
		List<MonteCarloListener> listenerlist = new ArrayList<MonteCarloListener>();
		// Listeners are copied under the lock so callbacks run without holding f_links.
		synchronized(observers) 
		{
			for(ComputeLink link: observers) 
			{
				if(link instanceof MonteCarloListener) 
				{
					listenerlist.add((MonteCarloListener)link);
				}
			}
		}
		return(listenerlist);
	}

	/**
	 * Component added.
	 * @param component component reference
	 */
	private void notifyComponentAdded(final MonteCarloAnalysis component) 
	{
		// Add, remove and rename mark the model modified; replace does not, since it happens
		// during loading.
		modelModified();
		for(MonteCarloListener link: getMonteCarloListeners()) 
		{
			link.componentAdded(component);
		}
	}

	/**
	 * Component being removed. Listeners should release references to the old data object.
	 * @param component component reference
	 */
	private void notifyComponentRemoving(final MonteCarloAnalysis component) 
	{
		for(MonteCarloListener link: getMonteCarloListeners()) 
		{
			link.componentRemoving(component);
		}
	}

	/**
	 * Component removed.
	 * @param oldName old component name
	 */
	private void notifyComponentRemoved(final String oldName) 
	{
		modelModified();
		for(MonteCarloListener link: getMonteCarloListeners()) 
		{
			link.componentRemoved(oldName);
		}
	}

	/**
	 * Component replaced.
	 * @param component replacement component
	 */
	private void notifyComponentReplaced(final MonteCarloAnalysis component) 
	{
		for(MonteCarloListener link: getMonteCarloListeners()) 
		{
			link.componentReplaced(component);
		}
	}

	/**
	 * Component renaming.
	 * @param oldObj component reference
	 * @param newName new component name
	 */
	private void notifyComponentRenaming(final MonteCarloAnalysis oldObj, final String newName) 
	{
		for(MonteCarloListener link: getMonteCarloListeners()) 
		{
			link.componentRenaming(oldObj, newName);
		}
	}

	/**
	 * Component renamed.
	 * @param newObj component reference
	 * @param oldName old component name
	 */
	private void notifyComponentRenamed(final MonteCarloAnalysis newObj, final String oldName) 
	{
		modelModified();
		for(MonteCarloListener link: getMonteCarloListeners()) 
		{
			link.componentRenamed(newObj, oldName);
		}
	}
	
	/**
	 * Iterate over all of the monte carlo files in the monte carlo directory and return the basin and met model names they use.
	 * @return set of model name pairs
	 */
	public static Set<StringPair> listProjects() 
	{
		Set<StringPair> names = new HashSet<StringPair>();
		File dir   = new File(DataUtil.getMonteCarloDirectory());
		FileFilter filter = new MonteCarloFileFilter();
		// Unlike loadFiles there is no check, so a missing directory throws NullPointerException.
		File[] files = dir.listFiles(filter);
		for(File file : files) 
		{
			try
			{
				StringPair name = readProjectDescriptor(file);
				if (name != null)
				{
					names.add(name);
				}
			} 
			catch (IOException e) 
			{
				// We can skip failures
			}
		}
		return(names);
	}
	
	/**
	 * This reads a project descriptor from a file without loading the entire Monte Carlo Analysis.
	 * @param file the file to read.
	 * @return an object containing the basin and met model names the analysis uses.  This may be null in cases the file could not be read or a name could not be read.
	 * @throws IOException if the file could not be read.
	 */
	private static StringPair readProjectDescriptor(final File file) throws IOException 
	{
		StringPair retval = null;
		if (file.canRead())
		{
			FileReader fileReader = null;
			try 
			{
				fileReader = new FileReader(file);
			} catch (FileNotFoundException e) 
			{
				System.out.println("File Not Found Exception: " + file.getName());
				System.out.println(e.getMessage());
				e.printStackTrace();
				throw e;
			}
			
			// Cache the file contents...
			List<ParsedLine> contents = new ArrayList<ParsedLine>(30);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			try 
			{
				int nlines = FileUtil.readParsedLines(bufferedReader, contents, false, false);
				if (nlines == 0) 
				{
					Object[] logMsgArgs = { file.getName() };
					ErrorProcessor.notifyError(15556, logMsgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					throw new IOException();
				}
				
				String basinModelName = "";
				String metModelName = "";
				for (ParsedLine pl : contents) 
				{
					if (pl.key.equalsIgnoreCase("BasinModelName")) 
					{
						basinModelName = pl.value;
					}
					else if (pl.key.equalsIgnoreCase("MetModelName")) 
					{
						metModelName = pl.value;
					}
					
					// Stops at the first line where both names are known; a file missing either
					// name returns null.
					if (!basinModelName.isBlank() && !metModelName.isBlank()) 
					{
						retval = new StringPair(basinModelName, metModelName);
						break;
					}
				}
				return retval;
			} finally
			{
				bufferedReader.close();
			}
		}
		return retval;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see hms.model.project.ComputeSpecificationProvider#getComputeSpecifications()
	 */
	@Override
	public List<? extends ComputeSpecification> getComputeSpecifications() 
	{
		// Exposes the live list; each analysis is itself a compute specification.
		return(f_components);
	}

	public List<MonteCarloAnalysis> getAnalyses() {
		return getComponents();
	}
}
