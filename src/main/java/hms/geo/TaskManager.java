package hms.geo;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsVersion;
import hms.model.ComputeLink;
import hms.model.ModelBase;
import hms.model.Project;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.util.ParsedLine;
import hms.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A terrain manager to contain and manage a project's open terrains.
 * <p>
 *
 * @see MathUtil
 **/

public class TaskManager extends ModelBase {

	/**
	 A reference to the program's current project.
	 */

  private Project project;

	/**
	A reference to the directory path contining the terrains
	list if there is no project specified
	*/

  private String directoryPath;

	/**
	 A list of terrains being managed.
	 */

	private List<MathUtil> terrains;

	/**
	 * Guards the terrains list. Being reentrant, it lets locked methods call findTerrain, which
	 * locks again on the same thread.
	 */
	private ReentrantLock lock;


	/**
	 Creates a manager for the given project's terrains.
	 */

	public TaskManager(Project project) {
		super("");

    this.project = project;
		directoryPath = "";
		terrains = new ArrayList<MathUtil>();
		lock = new ReentrantLock();

		// loadFromFile reads from getFilePath(), not from the directory passed here. Without a
		// project, nothing is loaded.
		if(this.project != null) {
      loadFromFile(project.projectDirectory());
    }
	}


	/**
	 Release allocated objects in preparation for deletion.
	 */

	public void release() {
		releaseReferences();
	}

	@Override
	public void releaseReferences() {
		super.releaseReferences();
	}

  /**
   Returns a list of terrains.
   @return A list of terrains.
   */

  public List<MathUtil> getTerrains() {
    // Returns a copy, so callers can iterate without holding the lock.
    List<MathUtil> rval = new ArrayList<MathUtil>();

    lock.lock();
    try{
      rval.addAll(terrains);
    } finally {
      lock.unlock();
    }

    return rval;
  }

  public  List<String> getTerrainNames() {
    List<String> rval = new ArrayList<String>();

    lock.lock();
    try{
      for(MathUtil ta : terrains) {
        rval.add(ta.getName());
      }
    } finally {
      lock.unlock();
    }


    return rval;

  }

  /**
   Returns the number of terrains in this collection.
   @return The number of terrains in this collection.
   */

  public int getTerrainCount() {

    int rval = 0;
    lock.lock();
    try {
      rval = terrains.size();
    } finally {
      lock.unlock();
    }

    return rval;
  }

	/**
	 Generates a unique terrain name from the given name suggestion.
	 @param suggestion The suggested name root.
	 @return A unique name, or "" if a name could not be generated.
	 */

	public String generateUniqueName(String suggestion) {

		String rval = "";
		lock.lock();
		try {

			// A null or empty suggestion tries "Terrain 1" through "Terrain 998". Otherwise the
			// order is the suggestion, then "<suggestion> - Copy", then "- Copy (2)" through "-
			// Copy (998)". Returns "" if every candidate is taken.
			if (suggestion != null && suggestion.length() > 0) {
				rval = suggestion;

				// Availability compares sanitized, collated names, so a candidate equal under that
				// comparison counts as taken.
				if (isNameAvailable(rval))
					return rval;


				rval = suggestion + " - Copy";
				if(isNameAvailable(rval))
					return rval;

				for (int i = 2; i < 999; i++) {
					rval = suggestion + " - Copy (" + Integer.toString(i) + ")";
					if (isNameAvailable(rval))
						return rval;
				}
			} // if suggestion != null

			else {
				for (int i = 1; i < 999; i++) {
					rval = "Terrain " + Integer.toString(i);
					if (isNameAvailable(rval))
						return rval;
				}
			} // else (if suggestion == null)
		} finally {
			lock.unlock();
		}

		return "";
	}

	/**
	 Indicates whether a terrain name is available.
	 @param name The proposed terrain name.
	 @return true if no terrain exists with the given name, otherwise false.
	 */

	public boolean isNameAvailable(String name) {
		return (findTerrain(name) == null);
	} // isNameAvailable

	/**
	 Returns the terrain with the given name, creating and adding it if none exists.
	 @param suggestion The terrain name.
	 @return The existing or newly created terrain.
	 */

	public MathUtil getOrCreateTerrain(String suggestion) {
		MathUtil rval;
    lock.lock();
    try {
      rval = findTerrain(suggestion);
      if(rval!= null)
        return rval;

      // Creation and insertion happen while holding the lock.
      rval = new MathUtil(suggestion);
      addTerrain(rval);
    }finally {
      lock.unlock();
    }

		return rval;

	} // getOrCreateTerrain


	/**
	 Adds a new terrain to the list. The new terrain is added only if
	 no terrain with the same name exists. Also notifies listeners of
	 the addition.
	 @param terrain The terrain to be added.
	 @return true if the new item was added, otherwise false.
	 @see #removeTerrain
	 */

	private boolean addTerrain(MathUtil terrain) {

		// Both callers hold the lock here, and listeners are notified before it is released.
		if(findTerrain(terrain.getName()) != null)
			return false; // abort: duplicate name

		terrains.add(terrain);
		notifyAdded(terrain);
		return true;
	} // addTerrain

	/**
	 Copies a terrain under a new name, generating or shortening the name as needed.
	 @param original The terrain to copy.
	 @param newname The name for the copy.
	 @return The copy, or null if saving is not permitted or the name is in use.
	 */

	public MathUtil copyTerrain(MathUtil original, String newname) {

		// Saving is disallowed once the terrain file was found unwritable during load.
		if(!savePermitted() ) {
      ErrorProcessor.notifyError(16556, null,
  		ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
	  	return null;
    }

		lock.lock();
		try {
			String name = newname;
			if (name == null || name.isEmpty()) {

        // An empty suggestion makes the generated name take the "Terrain N" form.
        name = generateUniqueName("");
        ErrorProcessor.notifyError(16557, new Object [] {name},
          ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}

			if (name.length() > DataFormats.ForecastDefaults.maxLength()) {
        ErrorProcessor.notifyError(16558, new Object[] {name, Integer.toString(DataFormats.ForecastDefaults
        .maxLength())}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				// Keeps maxLength - 1 characters. With a limit of 32, a 40-character name becomes
				// 31 characters.
				name = name.substring(0, DataFormats.ForecastDefaults.maxLength() - 1);
      }

			// The name is checked after truncation, so a shortened name that clashes with an
			// existing one is refused.
			if (findTerrain(name) != null) {
        ErrorProcessor.notifyError(16559, new Object[] {name},
          ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				return null;
      }

			MathUtil newTerrain = new MathUtil(original, name);
			addTerrain(newTerrain);
			return newTerrain;
		} finally {
			lock.unlock();
		}
	}

	/**
	 Removes a terrain from the collection. Also removes the terrain's listeners.
	 @param terrain The terrain to be removed.
	 @return true if the item was removed, otherwise false.
	 */

	public boolean removeTerrain(MathUtil terrain) {

	  if(terrain == null)
	    return false;


	  if(terrains == null)
	    return  false;

		// Swaps in the managed instance that has the same sanitized name. When none matches,
		// terrain becomes null and false is returned.
		lock.lock();
		try {
		terrain = findTerrain(terrain.getName());
		if(terrain == null)
			return false;
		// Listeners hear of the removal before the terrain leaves the list.
		notifyRemoving(terrain);
		boolean rval = terrains.remove(terrain);
		if(terrain != null)
		{
			// The directory is deleted and the terrain disposed before onTerrainRemoved, so
			// listeners always receive a released terrain.
			terrain.deleteDirectory();
			terrain.dispose();
		  notifyRemoved(terrain);

		}
		return rval;
		} finally {
			lock.unlock();
		}
	}

	/**
	 Removes a terrain from the collection, given only its name.
	 Also removes the terrain's listeners.
	 @param terrainName The name of the terrain to be removed.
	 @return 0 if the terrain was found and removed, otherwise -1.
	 */

	public int removeTerrainByName(String terrainName) {
		int rval = -1;
		MathUtil terrain = findTerrain(terrainName);
		if (terrain != null)
			if (removeTerrain(terrain))
				rval = 0;
		return rval;
	}

	/**
	 Renames a terrain.
	 @param oldName The terrain's current name.
	 @param newName The terrain's new name.
	 @return The renamed terrain's name, or oldName if the rename failed.
	 */

	public String renameTerrain(String oldName, String newName) {
		// Also covers both names being null.
		if (Objects.equals(oldName, newName))
			return oldName;

		if (terrains == null)
			return oldName; // error(internal): collection not yet instantiated

		MathUtil terrain = findTerrain(oldName);
		if (terrain == null)
			return oldName; // error: name not found

		// The rename is allowed when the new name is free, or when it equals the terrain's own
		// name after sanitizing and collation, so such a variant of the same name is not seen as a
		// duplicate.
		if(isNameAvailable(newName) || DataUtil.equalsCollated(FileUtil.sanitizeName(terrain.getName()), FileUtil.sanitizeName(newName))) {
			// Listeners are told before the name changes and again after it.
			notifyRenaming(terrain, newName);
			terrain.setName(newName);
			notifyRenamed(terrain, oldName);
			return terrain.getName();
		}
		return oldName; // abort: error(user):duplicate name
	}

	/**
	 Returns the terrain assigned the given name, if any.
	 @param name The terrain's name.
	 @return The matching terrain's reference, or null if there is none.
	 */

	public MathUtil getTerrain(String name) {
		return findTerrain(name);
	}

	/** The terrain whose elevation data is to be processed: the terrain of that name. */
	public MathUtil getElevationProcessor(String name) {
		return findTerrain(name);
	}

	public MathUtil getTerrainModel(String name) {
		return findTerrain(name);
	}

	/** The terrain of that name, or null when there is none. */
	public MathUtil terrainNamed(String name) {
		return findTerrain(name);
	}

	public MathUtil createTerrain(String name) {
		return getOrCreateTerrain(name);
	}

	public List<MathUtil> listTerrains() {
		return getTerrains();
	}

	public List<MathUtil> getItems() {
		return getTerrains();
	}

	public void setProjectDirectory(String path) {
		directoryPath = path;
	}

	public MathUtil findTerrain(String name) {
		// Null or empty names never match.
		if (name == null || name.isEmpty())
			return null;

		if (terrains == null)
			return null;

		String target;
		// The target is sanitized once, and each stored name is sanitized on every comparison.
		target = FileUtil.sanitizeName(name);

		// Search the collection list for a matching name

		lock.lock();
		try {
			for (MathUtil terrain : terrains) {
				if (DataUtil.equalsCollated(FileUtil.sanitizeName(terrain.getName()), target))
					return terrain;
			}	// for

		} finally{
			lock.unlock();
		}

		return null; // item not found
	} // findTerrain

	/**
	 Returns the complete file path at which to save terrain metadata.
	 @return The file path appropriate for saving.
	 */

	public String getFilePath() {
	  String rval;
    if(project != null) {
      // With a project, the file is the safe form of the project name plus ".terrain", placed in
      // the working directory rather than the project directory.
      String fileName = FileUtil.buildSafeFileName(project.name(), ".terrain");
      rval = FileUtil.joinPath(DataUtil.getWorkingDir() , fileName);
    } else {
      // Without a project this is directoryPath, which the constructor sets to "".
      rval = directoryPath;
    }

		return rval;
	} // getFilePath


	/**
	 Load terrain info from file.
	 @param path Not used; the file path comes from {@link #getFilePath()}.
	 */

	public void loadFromFile(String path) {
		// The path argument is ignored, and the location always comes from getFilePath().
		FileReader source = null;

		// Select the file path whence to load the terrain list
		String filePath = getFilePath();
		File file = new File(filePath);
		if (!file.exists())
			return; // abort: the terrain file has not yet been defined
		if(!file.canRead()) {
		  ErrorProcessor.notifyError(16550, new Object[] {file.toString()},
        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return;
		}

    // An unwritable file disables saving and ends the load, so no terrains are read from it.
    if(!file.canWrite())  {
      setSavePermitted(false);
      ErrorProcessor.notifyError(16551, new Object[] {file.toString()},
        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return;
    }

		try {
			source = new FileReader(file);
		} catch (FileNotFoundException fe) {
			System.out.println("File Not Found Exception: " + file.getName());
			System.out.println(fe.getMessage());
			fe.printStackTrace();
			return;
		}

		List<ParsedLine> attributes = new ArrayList<ParsedLine>();

		BufferedReader buffered = new BufferedReader(source);
		if (FileUtil.readRecords(buffered, attributes, false, false) == 0) {
			ErrorProcessor.notifyError(16552, new Object[] {filePath},
        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			closeQuietly(source);
			return;
		}

		Iterator<ParsedLine> list = attributes.iterator();

		// The first record must carry the TerrainDataManager keyword, or the file is rejected.
		ParsedLine attrib = list.next(); // First line has file type info
		if (attrib == null || !attrib.key.equalsIgnoreCase("TerrainDataManager")) {
			ErrorProcessor.notifyError(16552, new Object[] {filePath},
        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			closeQuietly(source);
			return; // abort: unrecognizable file contents
		}

		attrib.processed = true; // first line read, never used;

		// Marks header records as processed so the terrain pass below skips them.
		while (list.hasNext()) {
			attrib = list.next();
			if (attrib.key.compareToIgnoreCase("version") == 0) {
				setSavedModelVersion(attrib.value);
				attrib.processed = true;
			} else if (attrib.key.equalsIgnoreCase("FilepathSeparator")) {
				setSavedFilepathSeparator(attrib.value);
				attrib.processed = true;
			} else if (attrib.key.compareToIgnoreCase("end") == 0) {
				attrib.processed = true;
			}

		} // while

		// Model-modified tracking stays off while terrains are created and renamed, and is turned
		// back on after the source closes.
		setAcceptModelModified(false);

		// Now read the remaining terrain data file.
		do {
			String terrainName = "";

			// If a pass holds several unprocessed TerrainData records, the last one sets the name.
			for (ParsedLine element : attributes) {
				attrib = element;
				if (attrib.processed)
					continue; // Skip over lines already read.
				if (attrib.key.equalsIgnoreCase("TerrainData")) {

					terrainName = attrib.value;
					attrib.processed = true;
				} else if (attrib.key.equalsIgnoreCase("End")) {
					attrib.processed = true;
				}

			} // for

			if (terrainName.length() > 0) { // Found beginning of the terrain data?
				// An existing terrain with a matching name is reused, so a repeated name applies
				// its properties to the same terrain.
				MathUtil terrain = getOrCreateTerrain(terrainName);

				// Finish initializing the terrain class
				if (terrain != null) {
					// Receives the whole list, processed records included.
					terrain.applyProperties(attributes);

					if (terrain.getName().length() > DataFormats.ForecastDefaults.maxLength()) {
						// The trimmed name keeps maxLength - 1 characters. If that is taken, a
						// "Terrain N" name is used instead.
						String newname = terrain.getName().substring(0, DataFormats.ForecastDefaults.maxLength() - 1).trim();
						if (!isNameAvailable(newname))
							newname = generateUniqueName("");
            ErrorProcessor.notifyError(16554, new Object[]{terrain.getName(), Integer.toString(DataFormats.ForecastDefaults.maxLength()), newname},
              ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						renameTerrain(terrain.getName(), newname);
					}
				}	// if (terrain)
			}	// if String {terrainName}.length() > 0

		} while (FileUtil.readRecords(buffered, attributes, false, false) > 0);

		try {
			source.close();
		} catch (IOException ioe) {
			System.out.println("File IO Exception: " + filePath);
			System.out.println(ioe.getMessage());
			ioe.printStackTrace();

			ErrorProcessor.notifyError(16553, new Object[] {filePath},
  ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return;
		}

		if (!file.canWrite()) {
			setSavePermitted(false);
		}

		setAcceptModelModified(true);


	}

	private static void closeQuietly(FileReader reader) {
		try {
			reader.close();
		} catch (IOException ioe) {
			// Nothing more can be done with a reader that fails to close.
		}
	}

	public void save() {
	  String path = getFilePath();
	  saveToFile(path);
  } // save


	/**
	 Save terrain metadata to file.
	 */

	public void saveToFile(String filepath) {
		if (!savePermitted() )
			return; // abort: file write not allowed.

		lock.lock();
		try {

			// The save stamps the file with the running program's version.
			setSavedModelVersion(HmsVersion.getVersion(3));
			File output = new File(filepath);
			if (!output.exists()) {
				try {
					// A failure here is reported by the write permission check below.
					output.createNewFile();
				} catch (IOException ioe) {
					// Handled by the write permission check below.
				}
			}

			if (!output.canWrite()) {
			  ErrorProcessor.notifyError(16551, new Object[] {filepath},
          ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			  return;
			}

			PrintWriter fileOut = null;

			// Push metadata out to file
			try {
				fileOut = new PrintWriter(new FileWriter(output));

				// The header names the registry's current project, which may differ from this
				// manager's project. loadFromFile expects these header records before the terrain
				// records.
				fileOut.println("Terrain Data Manager: " + ProjectDataRegistry.getProject().name());
				fileOut.println("     Version: " + savedModelVersion());
				fileOut.println("     Filepath Separator: " + System.getProperty("file.separator"));
				fileOut.println("End:");

				// The lock is held while the terrains are written out.
				for (MathUtil terrain : terrains) {
          terrain.writeReport(fileOut);
        }

			} catch (IOException ioe) {
				System.out.println("File IO Exception: " + filepath);
				System.out.println(ioe.getMessage());
				ioe.printStackTrace();
				ErrorProcessor.notifyError(16555, new Object[] {filepath},
          ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			} finally {
				if (fileOut != null)
					fileOut.close();
			}
		} finally {
			lock.unlock();
		}

	} // saveToFile

	/**
	 * Reports the latest modification time among the managed terrains.
	 *
	 * @return The latest defined terrain modification time, or an undefined time if there is none.
	 */

	@Override
	public HecTime getLastComponentModifiedTime() {
		// Starts undefined. The first defined terrain time is taken, and afterwards only a later
		// time replaces it.
		HecTime rval = new HecTime(10);

    // Works on a copy, so the lock is not held while querying each terrain.
    for (MathUtil terrain : getTerrains()) {
      if (!rval.isDefined() && terrain.getLastModified().isDefined()) {
        rval.set(terrain.getLastModified());
      } else if (rval.isDefined()
        && terrain.getLastModified().isDefined()
        && terrain.getLastModified().greaterThan(rval)) {
        rval.set(terrain.getLastModified());
      }
    }
		return rval;
	} // getLastComponentModifiedTime

	/**
	 * Reports the time at which a dependent was last modified.
	 *
	 * @return An undefined time.
	 */

	@Override
	public HecTime getLastDependentModifiedTime() {
	  return new HecTime();
	}

	/**
	 Returns the observers that are terrain listeners.
	 @return The list of TaskListenerBase observers.
	 */

	private List<TaskListenerBase> getListeners() {
		List<TaskListenerBase> rval = new ArrayList<TaskListenerBase>();

		// Copies the matching observers inside the monitor, so notification runs without holding
		// it.
		synchronized (observers) {
			for (ComputeLink listener : observers) {
				if (listener instanceof TaskListenerBase)
					rval.add((TaskListenerBase) listener);
			} // for
		} // synch

		return rval;
	} // getListeners

    /**
     Notifies listeners that the collection gained a new terrain.
     @param newTerrain The added terrain.
     */

    private void notifyAdded(MathUtil newTerrain) {
        for(TaskListenerBase listener: getListeners())
            listener.onTerrainAdded(newTerrain);
    }

	/**
	 Notifies listeners that a terrain's name change process is underway.
	 The name change is not done until notifyRenamed() is called.
	 @param terrain The affected terrain.
	 @param newName The terrain's new name.

	 @see #notifyRenamed
	 */

	private void notifyRenaming(MathUtil terrain, String newName) {
		for (TaskListenerBase listener : getListeners())
			listener.onTerrainRenaming(terrain, newName);
	}

	/**
	 Notifies listeners that a terrain's name has changed.
	 @param terrain The renamed terrain.
	 @param oldName The terrain's old name.

	 @see #notifyRenaming
	 */

	private void notifyRenamed(MathUtil terrain, String oldName) {
		for (TaskListenerBase listener : getListeners())
			listener.onTerrainRenamed(terrain, oldName);
	}

    /**
     Notifies listeners that a terrain is about to be removed.
     @param terrain The soon-to-be removed terrain.
     */

    private void notifyRemoving(MathUtil terrain) {
        for (TaskListenerBase listener : getListeners())
            listener.onTerrainRemoving(terrain);
    }

	/**
	 Notifies listeners that a terrain has been removed and completely released.
	 @param terrain The removed terrain.
	 */

	private void notifyRemoved(MathUtil terrain) {
		for (TaskListenerBase listener : getListeners())
			listener.onTerrainRemoved(terrain);
	}

  /**
   Brings the layout of every terrain up to date.
   */

  public void refreshAll() {
    for(MathUtil terrain: getTerrains())
      terrain.upgradeLegacyLayout();
  }

  /**
   Replaces the working directory in terrain paths that lie under the terrain directory.

   @param oldSeparator The string substituted for the working directory.
   */


  public void rebasePaths(String oldSeparator) {
    // Only terrains whose directory starts with the terrain directory are changed. String.replace
    // swaps every occurrence of the working directory, not just the leading one.
    String terrainDir = DataUtil.getTerrainDir();
    for(MathUtil terrain: getTerrains()) {
      if(terrain.getTerrainDirectory().startsWith(terrainDir))
        terrain.setTerrainDirectory(terrain.getTerrainDirectory().replace(DataUtil.getWorkingDir(), oldSeparator));
    }
  }

  /**
   Relocates the cached files of every terrain.
   */

  public void closeAll() {

    for(MathUtil terrain: getTerrains()) {
      terrain.relocateCachedFiles();
    }

  }

} // class
