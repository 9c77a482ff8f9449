package hms.util;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.project.Control;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.TimeZone;

/**
 *	Loads control files from disk storage and stores the data in a 
 *	control object.
 *
 */

public class ControlFileLoader extends ParameterFileLoader
{
	// ---------------------------------------------------------------------
	//
	//             P U B L I C   M E T H O D S 
	//
	// ---------------------------------------------------------------------

    /**
     *  Loads the control object indicated from the file specified.
     *  @param controlPath The file path from which to load this object.
     *  @param control The object to load.
     *  @return one of the following integer codes:
     *			<p>-1 if the initialization failed.</p>
     *			<p>0 if the object loaded successfully.</p>
    **/
	public int loadControl(String controlPath, Control control)
	{
		// open the file given using open(), which will return null on error
		BufferedReader br = openReader(controlPath);

		if (br == null)
			return -1;

		// use FileUtil to collect the strings
		int entries = FileUtil.readEntries(br, this.entries, false, false);

		// check for valid file
		if (entries == 0)
		{
			// notify
			Object[] vars = new Object[1];
			vars[0] = controlPath;

			int messageNumber = 12101;
			ErrorProcessor.notifyError(messageNumber, vars, ErrorLevel.ERROR, 
				ErrorDestination.DISPLAYLIST);

			try { br.close(); } catch (IOException e) { }
			return -1;
		}

		currentEntry = (ParsedLine)(this.entries.get(0));

		// The first entry must have the key "Control"; any other first line makes the whole file
		// invalid. A null key here would throw rather than report.
		if ((currentEntry == null) ||
			(currentEntry.key.compareToIgnoreCase("Control") != 0))
		{
			// notify
			Object[] vars = new Object[1];
			vars[0] = controlPath;

			int messageNumber = 12101;
			ErrorProcessor.notifyError(messageNumber, vars, ErrorLevel.ERROR, 
				ErrorDestination.DISPLAYLIST);

			try { br.close(); } catch (IOException e) { }
			return -1;
		}

		// mark first line used
		currentEntry.used = true;

		// set control.acceptModelModified to false
		control.setAcceptModelModified(false);

		// apply common file info
		applyFileInfo(control);

		// cycle through strings and populate object
		Iterator<ParsedLine> iter = this.entries.iterator();
		String timeZoneName = "";

		while (iter.hasNext() == true)
		{
			currentEntry = (ParsedLine)iter.next();

			if (currentEntry.used == true) // previously used
				continue;

			// start date
			if (currentEntry.key.compareToIgnoreCase("startdate") == 0)
			{
				control.setStartDate(currentEntry.value);
				currentEntry.used = true;

				continue;
			}

			// start time
			else if (currentEntry.key.compareToIgnoreCase("starttime") == 0)
			{
				control.setStartTimeString(currentEntry.value);
				currentEntry.used = true;

				continue;
			}

			// end date
			else if (currentEntry.key.compareToIgnoreCase("enddate") == 0)
			{
				control.setEndDate(currentEntry.value);
				currentEntry.used = true;

				continue;
			}

			// end time
			else if (currentEntry.key.compareToIgnoreCase("endtime") == 0)
			{
				control.setEndTimeString(currentEntry.value);
				currentEntry.used = true;

				continue;
			}

			// time interval
			else if (currentEntry.key.compareToIgnoreCase("timeinterval") == 0)
			{
				// A non-numeric interval is reported as an invalid file and ends the load.
				int minutes;
				try {
					minutes = Integer.parseInt(currentEntry.value);
				} catch (NumberFormatException e) {
					Object[] vars = new Object[1];
					vars[0] = controlPath;
					ErrorProcessor.notifyError(12101, vars, ErrorLevel.ERROR, 
						ErrorDestination.DISPLAYLIST);
					try { br.close(); } catch (IOException ioe) { }
					return -1;
				}
				control.setTimeIntervalinMinutes(minutes);
				currentEntry.used = true;

				continue;
			}

			// grid write interval
			else if (currentEntry.key.equalsIgnoreCase("GridWriteInterval"))
			{
				currentEntry.used = true;

				continue;
			}

			// state grid write interval
			else if (currentEntry.key.equalsIgnoreCase("StateGridWriteInterval"))
			{
				currentEntry.used = true;

				continue;
			}

			// grid write time shift
			else if (currentEntry.key.equalsIgnoreCase("GridWriteTimeShift"))
			{
				currentEntry.used = true;

				continue;
			}

			else if (currentEntry.key.equalsIgnoreCase("TimeZoneID"))
			{
				// The zone is kept until the loop ends so it is applied once, after the start and
				// end values have been set.
				timeZoneName = currentEntry.value;
				currentEntry.used = true;

				continue;
			}

			else if (currentEntry.key.equalsIgnoreCase("TimeZoneGMTOffset"))
			{
				// the offset is parsed but not applied
				try {
					Integer.parseInt(currentEntry.value);
				} catch (NumberFormatException e) {
				}
				currentEntry.used = true;

				continue;
			}

			// this does nothing
			// show interval in hours
			else if (currentEntry.key.compareToIgnoreCase("showintervalinhours") == 0)
			{
				currentEntry.used = true;

				continue;
			}

			// this does nothing
			// show snapshot
			else if (currentEntry.key.compareToIgnoreCase("usesnapshot") == 0)
			{
				currentEntry.used = true;

				continue;
			}

			// this does nothing
			// snapshot date
			else if (currentEntry.key.compareToIgnoreCase("snapshotdate") == 0)
			{
				currentEntry.used = true;

				continue;
			}

			// this does nothing
			// snapshot time
			else if (currentEntry.key.compareToIgnoreCase("snapshottime") == 0)
			{
				currentEntry.used = true;

				continue;
			}

			// this does nothing
			// snapshot run id
			else if (currentEntry.key.compareToIgnoreCase("snapshotrunid") == 0)
			{
				currentEntry.used = true;

				continue;
			}

			// this does nothing
			// save basin state    
			else if (currentEntry.key.compareToIgnoreCase("savebasinstate") == 0)
			{
				currentEntry.used = true;

				continue;
			}

			// this does nothing
			// save state date     
			else if (currentEntry.key.compareToIgnoreCase("savestatedate") == 0)
			{
				currentEntry.used = true;

				continue;
			}

			// this does nothing
			// save state time    
			else if (currentEntry.key.compareToIgnoreCase("savestatetime") == 0)
			{
				currentEntry.used = true;

				continue;
			}

			// this does nothing
			// state description   
			else if (currentEntry.key.compareToIgnoreCase("statedescription") == 0)
			{
				currentEntry.used = true;

				continue;
			}

			// end tag
			else if (currentEntry.key.compareToIgnoreCase("end") == 0)
			{
				currentEntry.used = true;

				continue;
			}

		} // end of while

		// add time zone
		if ((timeZoneName != null) && (timeZoneName.length() > 0))
		{
			// TimeZone.getTimeZone returns GMT for an ID it does not recognize, so a misspelled ID
			// quietly gives GMT rather than an error.
			TimeZone zone = TimeZone.getTimeZone(timeZoneName);
			control.setTimeZone(zone);
		}

		// close the BufferedReader
		try {
			br.close();
		} catch (IOException e) {
			System.out.println("File IO Exception: " + br.toString());
			System.out.println(e.getMessage());
			e.printStackTrace();
		}

		// check if the file can be written, set control.setSavePermitted
		File controlFile = new File(controlPath);

		// This happens after loading because openReader already refuses files it cannot write, so
		// here it only matters if the permission changes while loading.
		if (controlFile.canWrite() == false)
			control.setSavePermitted(false);

		// set control.acceptModelModified to true
		control.setAcceptModelModified(true);

		return 0;
	}

}
