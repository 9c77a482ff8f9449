package hms.util;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.model.Identifiable;
import hms.model.ModelBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *  Holds common methods and members for classes that load parameter 
 *  files. May be used to load several different types of parameter
 *  files.
 *
**/

public class ParameterFileLoader
{	
	// --------------------------------------------------------
	//
	//                P A R A M E T E R   S 
	//
	// --------------------------------------------------------

    protected int[] parameterCounts = new int[6];
    /** Stores the number of warnings issued by this instance, if applicable. **/
    protected int warningCount;

	// --------------------------------------------------------
	//
	//         M E M B E R   V A R I A B L E S
	//
	// --------------------------------------------------------

	/** The entries read by this instance. **/
	protected List<ParsedLine> entries;
	/** The entry being processed. This object and one from the list 
	 *  {@link #entries entries} will reference the same object in
	 *  memory, so use this with caution. Set the used parameter to 
	 *  true when the entry is used. 
	**/
	protected ParsedLine currentEntry;

	// --------------------------------------------------------
	//
	//          C O N S T R U C T O R S
	//
	// --------------------------------------------------------
	
    /**
     *  Constructor.
    **/
	public ParameterFileLoader()
	{
		warningCount = 0;
		
		entries = new ArrayList<ParsedLine>(25);
	}

	// --------------------------------------------------------
	//
	//         P R O T E C T E D   M E T H O D S
	//
	// --------------------------------------------------------
	
    /**
     *  Returns a BufferedReader for the specified file.
     *  @param filePath The file to read.
     *  @return A BufferedReader from which the file contents can be read.
    **/
	protected BufferedReader openReader(String filePath)
	{		
		// check if file can be accessed.
		File parameterFile = new File(filePath);
	
		// Only the read check picks the message by subclass; if neither DamOutletType nor
		// TableContext matches, the generic 12051 is used.
		if (parameterFile.canRead() == false)
		{
			int messageNumber = 12051;
			
			if (this instanceof BasinFileReader)
				messageNumber = 11050;

			else if (this instanceof MetFileReader)
				messageNumber = 12150;

			Object[] vars = new Object[1];
			vars[0] = filePath;
			ErrorProcessor.notifyError(messageNumber, vars, ErrorLevel.ERROR, 
				ErrorDestination.DISPLAYLIST);

			return null;
		}

		// check if file still exists
		if (parameterFile.exists() == false)
		{
			// Write access is not required here, so a read-only parameter file is still passed
			// to the reader.
			int messageNumber = 12051;
			
			if (this instanceof BasinFileReader)
				messageNumber = 11050;

			else if (this instanceof MetFileReader)
				messageNumber = 12150;

			else if (this instanceof ControlFileLoader)
				messageNumber = 12100;

			Object[] vars = new Object[1];
			vars[0] = filePath;
			ErrorProcessor.notifyError(messageNumber, vars, ErrorLevel.ERROR, 
				ErrorDestination.DISPLAYLIST);

			return null;
		}

		// try to open the file.
		FileReader fr = null;

		// A FileNotFoundException can still happen after both checks pass, for example if the file
		// is removed in between, so null is returned here as well.
		try {
			fr = new FileReader(filePath);
		} catch(FileNotFoundException e) {
			System.out.println("Cannot open parameter file: " + filePath);
			System.out.println(e.getMessage());
			e.printStackTrace();

			return null;
		}

		// open a buffered reader and send it back.
		BufferedReader br = new BufferedReader(fr);
		
		// The caller owns the returned reader and must close it; this method never closes it.
		return br;
	}

	// --------------------------------------------------------
	
    /**
     *  Goes through the entries and applies values that should appear in
     *  all model header files, such as "description" or "version".
     *  @param modelBase The model being loaded.
    **/
	protected void applyFileInfo(ModelBase modelBase)
	{
		// go through entries
		int numberOfEntries = entries.size();
		Object oEntry;
		// Date and time come from separate entries and are merged into this one value, so they may
		// appear in either order. It is applied only after the loop, and only if at least one of
		// them set it.
		HecTime modelModified = new HecTime(0);

		for (int i = 0; i < numberOfEntries; i++)
		{
			// get entry from list
			oEntry = entries.get(i);
			// currentEntry is shared with the subclasses' loops, so after this method returns it
			// points at the last entry visited.
			currentEntry = (ParsedLine)oEntry;

			// if already used, skip to next
			if (currentEntry.used == true)
				continue;

			// if unidentified entry, assume blank line, then skip to next
			if (currentEntry.key == null)
			{
				currentEntry.used = true;
				continue;
			}

			// A key of zero length is treated like a missing key and marked used, so a blank line
			// never raises an unused-entry warning.
			if (currentEntry.key.length() < 1)
			{
				currentEntry.used = true;
				continue;
			}

			// use entry as appropriate
			if (currentEntry.key.compareToIgnoreCase("description") == 0)
			{
				// A known key with an empty or null value is not marked used; it falls through and
				// is later reported by reportUnusedEntries.
				if ((currentEntry.value != null) && 
					(currentEntry.value.length() > 0))
				{
					modelBase.setDescription(currentEntry.value);
					currentEntry.used = true;

					continue;
				}
			}

			// modelLastModified date
			if (currentEntry.key.compareToIgnoreCase("lastmodifieddate") == 0)
			{
				if ((currentEntry.value != null) && 
					(currentEntry.value.length() > 0))
				{
					modelModified.setDate(currentEntry.value);
					currentEntry.used = true;

					continue;
				}
			}

			// modelLastModified time
			if (currentEntry.key.compareToIgnoreCase("lastmodifiedtime") == 0)
			{
				if ((currentEntry.value != null) && 
					(currentEntry.value.length() > 0))
				{
					modelModified.setTime(currentEntry.value);
					currentEntry.used = true;

					continue;
				}
			}
            
            // version this file was built with
			if (currentEntry.key.compareToIgnoreCase("version") == 0)
			{
				if ((currentEntry.value != null) && 
					(currentEntry.value.length() > 0))
				{
					modelBase.setSavedModelVersion(currentEntry.value);
					currentEntry.used = true;

					continue;
				}
			}

			if (currentEntry.key.equalsIgnoreCase("filepathseparator"))
			{
				if ((currentEntry.value != null) &&
					(currentEntry.value.length() > 0))
				{
					modelBase.setSavedFilepathSeparator(currentEntry.value);
					currentEntry.used = true;

					continue;
				}
			}

			if (currentEntry.key.compareToIgnoreCase("defaultdssfilename") == 0)
			{
				if ((currentEntry.value != null) && 
					(currentEntry.value.length() > 0))
				{
					modelBase.setDefaultDssFileName(currentEntry.value);
					currentEntry.used = true;

					continue;
				}
			}

			if (currentEntry.key.compareToIgnoreCase("unitsystem") == 0)
			{
				if ((currentEntry.value != null) && 
					(currentEntry.value.length() > 0))
				{
					modelBase.setUnitSystem(currentEntry.value);
					currentEntry.used = true;

					continue;
				}
			}

			// "end" is marked used but the loop keeps going, so entries after it are still
			// applied.
			if (currentEntry.key.compareToIgnoreCase("end") == 0)
			{
				currentEntry.used = true;
			}

		} // end of i loop

		// isDefined stays false only if neither lastmodifieddate nor lastmodifiedtime set a value,
		// so the model's modified date is left as it was.
		if (modelModified.isDefined() == true)
		{
			modelBase.loadModelModified(modelModified);
		}
	}

	// --------------------------------------------------------

    /**
     *  Goes through the entries and applies them to the object
     *  specified using the methods implemented by Identifiable.
     *  @param object The object on which to invoke the methods.
     *  @see hms.model.Identifiable
    **/
	protected void applyEntries(Identifiable object)
	{
		// The entries list itself is passed in, so entries marked used by applyParameters stay
		// marked for reportUnusedEntries.
		object.applyProperties(entries);
	}

	// --------------------------------------------------------
	
    /**
     *  Reports all entries that are unused.
     *  @param model The parent model.
    **/
	protected void reportUnusedEntries(ModelBase model)
	{
		// report each unused entry as a warning, with the model type,
		// the model name, the first entry and the unused entry.
		int numEntries = entries.size();
		Object oEntry = null;

		for (int i = 0; i < numEntries; i++)
		{
			oEntry = entries.get(i);
			currentEntry = (ParsedLine)oEntry;

			// if used, skip this entry
			if (currentEntry.used == true)
				continue;

			// ParsedLine not used, so create an error report
			Object[] vars = new Object[4];

			//	1. object type
			if (model instanceof hms.model.basin.BasinModel2)
			{
				vars[0] = Messages.getString
					("Loader_Basin");
			}
			else if (model instanceof hms.model.met.MetModel)
			{
				vars[0] = Messages.getString
					("Loader_Met");
			}
			else if (model instanceof hms.model.project.Control)
			{
				vars[0] = Messages.getString
					("Loader_Control");
			}

			//	2. object model name
			vars[1] = model.name();
			
			//	3. first entry
			ParsedLine first = (ParsedLine)entries.get(0);
			vars[2] = first.key + ": " + first.value;

			//	4. current entry
			vars[3] = currentEntry.key + ": " + currentEntry.value;

			// notify error
			int messageNumber = 12050;				
			ErrorProcessor.notifyError(messageNumber, vars, ErrorLevel.WARNING, 
				ErrorDestination.DISPLAYLIST);
			
			// Counts one warning for each unused entry and is never reset by this method, so
			// repeated calls keep adding to it.
			warningCount++;

		} // end of i loop

	}

	// --------------------------------------------------------
	
    /**
     *  All entries that are considered to be comments or unnecessary
     *  can be marked processed using this method.
    **/
	protected void markAllProcessed()
	{
		int numEntries = entries.size();
		Object oEntry = null;

		for (int i = 0; i < numEntries; i++)
		{
			oEntry = entries.get(i);
			currentEntry = (ParsedLine)oEntry;
			// Marks every entry, including ones already used, so reportUnusedEntries will report
			// nothing after this.
			currentEntry.used = true;
		}

	}

}//end class
