package hms.model.project;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.util.FileUtil;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.io.File;
import java.io.PrintWriter;

/**
 * A <CODE>Snapshot</CODE> stores properties for one snapshot.
 *
 */
public class Snapshot
{

	private String name;
	private String description="";
	private String runId="";
	private HecTime snapshotTime;
	private String basinName="";
	private String version="";
	private boolean dirty;
	private String stateFileName="";
		// The name of the state file without any path info.
	private boolean stateSaved;
	/**
	 * A Vector, so copyListeners can lock it while taking a copy; notifications run over that
	 * copy, letting a listener detach itself during a callback.
	 */
	private java.util.List listeners;

	/**
	 *  Create a snapshot
	 *  @param name Name of the snapshot
	 */
	public Snapshot(String name)
	{
		this.name = new String(name);

	    // start with undefined time:
		this.snapshotTime = new HecTime();
		// A new snapshot counts as changed until it is written out.
		this.dirty = true;
		listeners = new java.util.Vector();

		 // not yet saved!
		this.stateSaved = false;
	}

	/**
	 *  Create a snapshot with the specified date
	 *  @param name Name of the snapshot
	 *  @param dateTime HecTime of the snapshot
	 */
	public Snapshot(String name, HecTime dateTime)
	{
		this.name = new String(name);

		this.snapshotTime = new HecTime(dateTime);
		this.dirty = true;
		listeners = new java.util.Vector();

		// A snapshot made with a time counts as having a state file, so a later change to its run
		// ID, time or basin deletes that file.
		this.stateSaved = true;
	}


	public void detachListeners()
	{
		if (listeners != null && listeners.size()>0)
		{
			// The iteration runs over a copy because each detach removes the listener from this
			// list.
			java.util.Iterator i = copyListeners().iterator();
			while (i.hasNext())
			{
				SnapshotListener l =(SnapshotListener)i.next();
				l.detach();
			}
			listeners.clear();
		}
	}

	/**
	 * Overrides the <code>equals()</code> method on <code>Object</code>, and compares the specified
	 * <code>Object</code> to <code>this</code> for equality.
	 *
	 * @param o The object to compare with this object.
	 * @return True if the objects are found to be equal.
	 */
	public boolean equals(Object o)
	{
		if (o == null) return false;
		try
		{
			Snapshot snap = (Snapshot) o;
			// Equality depends on the name alone, using the shared string comparison.
			if (!DataUtil.getStringOps().equals(this.name, snap.name))
			{
				return false;
			}
		}
		catch (ClassCastException cce)
		{
			// A non-Snapshot argument falls back to identity equality.
			return super.equals(o);
		}

		return true;
	}

	/**
	 * Overrides the <code>hashCode()</code> method on <code>Object</code> so that snapshots that
	 * are equal by name give the same hash code.
	 *
	 * @return The hash code for this snapshot.
	 */
	public int hashCode()
	{
		// The collation key of the comparison that equals uses, so names it finds equal hash alike.
		return (this.name == null) ? 0 : DataUtil.getStringOps().getCollationKey(this.name).hashCode();
	}

	/**
	 * Remove the SnapshotListener.
	 * @param listener The listener to remove.
	 */
	public void removeListener(SnapshotListener listener)
	{
		this.listeners.remove(listener);
	}

	/**
	 * Mark the state for this snapshot as saved.
	 */
	public void markStateSaved()
	{
		this.stateSaved = true;
	}

	/**
	 * Set the description for the stored Snapshot.
	 * @param description The description for the Snapshot.
	 */
	public void setDescription(String description)
	{
		if (this.description != null && description != null && DataUtil.getStringOps().equals(this.description,description))
		{
			return;
		}
		this.description = description;
		fireDescriptionChanged(this.description);
	}

	/**
	 * Set the runId for the stored Snapshot.
	 * @param runId The runId for the Snapshot.
	 */
	public void setRunId(String runId)
	{
		// Run IDs are compared ignoring case, so a change only in case is ignored and keeps the
		// state file.
		if (this.runId != null && runId != null && this.runId.compareToIgnoreCase(runId) == 0)
		{
			return;
		}
		// A saved state no longer fits the new run ID, so its file is deleted before the change.
		if (this.stateSaved)
			deleteStateFile();

		this.runId = runId;
		fireRunIdChanged(this.runId);
	}

	/**
	 * Set the date for the stored Snapshot.
	 * @param date The date for the Snapshot.
	 */
	public void setSnapshotDate(String date)
	{
		if (DataUtil.getStringOps().equals(this.snapshotTime.date(),date))
			return;

		if (this.stateSaved)
			deleteStateFile();

		snapshotTime.setDate(date);
		fireSnapshotTimeChanged(this.snapshotTime);
	}

	/**
	 * Set the time for the stored Snapshot.
	 * @param time The time for the Snapshot.
	 */
	public void setSnapshotTimeText(String time)
	{
		if (DataUtil.getStringOps().equals(this.snapshotTime.time(),time))
			return;

		if (this.stateSaved)
			deleteStateFile();

		snapshotTime.setTime(time);
		fireSnapshotTimeChanged(this.snapshotTime);
	}

	/**
	 * Set the time for the stored Snapshot.
	 * @param time The time for the Snapshot.
	 */
	public void setSnapshotTime(HecTime time)
	{
		// Setting an equal time does nothing, keeping the state file and not marking the snapshot
		// dirty.
		if (this.snapshotTime.equalTo(time))
		{
			return;
		}

		if (this.stateSaved)
			deleteStateFile();

		snapshotTime.set(time);
		fireSnapshotTimeChanged(this.snapshotTime);
	}

	/**
	 * Set the basinName for the stored Snapshot.
	 * @param basinName The basinName for the Snapshot.
	 */
	public void setBasinName(String basinName)
	{
		if (this.basinName != null && DataUtil.getStringOps().equals(this.basinName,basinName))
		{
			return;
		}
		if (this.stateSaved)
			deleteStateFile();

		this.basinName = basinName;
		fireBasinNameChanged(this.basinName );
	}

	/**
	 * Set the dirty flag state for the stored Snapshot.
	 * @param dirty The dirty flag state for the Snapshot.
	 */
	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	/**
	 * Get the name of the Snapshot.
	 * @return The name of the Snapshot.
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Get the name of the binary state file.
	 * @return The name of the binary state file.
	 */
	public String getStateFileName()
	{
		// With no name set, the file name comes from the snapshot name plus the ".state"
		// extension.
		if (this.stateFileName == null || this.stateFileName.length() == 0)
			this.stateFileName = FileUtil.withExtension(getName(), ".state");

		return this.stateFileName;
	}

	/**
	 * Get the date/time of the Snapshot.
	 * @return The date/time of the Snapshot.
	 */
	public HecTime getSnapshotTime()
	{
		return this.snapshotTime;
	}

	/**
	 * Set the model version for the stored Snapshot.
	 * @param version The model version for the Snapshot.
	 */
	public void setVersion(String version)
	{
		this.version = version;
	}

  /**
     * Deletes the state file for this snapshot from storage.
     */
    protected void deleteStateFile()
    {
          String stateFilePath = FileUtil.joinPath( DataUtil.getStateDirectory(), getStateFileName() );
          File file = new File( stateFilePath );

          // A missing file counts as already deleted; a failed delete is only reported as a note.
          if ( file.exists() )
          {
              if ( !file.delete() )
              {
                Object[] args =
                    {
                        stateFilePath
                    };
                ErrorProcessor.notifyError(
                    14600,
                    args,
                    ErrorLevel.NOTE,
                    ErrorDestination.DISPLAYLIST);
              }
         }
    }


	/**
	 * Write the snapshot to the specified PrintWriter.
	 * @param ps PrintWriter for the Snapshot.
	 * @return int value indicating success or failure.
	 */
	public int writeSnapshot(PrintWriter ps)
	{
		    ps.println("Snapshot: " + name);
		    if (description.length() > 0)
				ps.println("     Description: " + description);
		    if (runId.length() > 0)
				ps.println("     Run ID: " + runId);
		    if (snapshotTime.isDefined())
			{
				ps.println("     Snapshot Date: " + snapshotTime.date());
				ps.println("     Snapshot Time: " + snapshotTime.time());
			}
		    if (basinName.length() > 0)
				ps.println("     Basin Name: " + basinName);
		    ps.println("End:");
		    ps.println();

		    // After writing, the snapshot counts as saved to the album file; the method always
		    // returns 0.
		    dirty = false;

		    return 0;
	}


	private java.util.List copyListeners()
	{
		java.util.List copy = new java.util.Vector();
		synchronized (this.listeners)
		{
			for (java.util.Iterator i = this.listeners.iterator(); i.hasNext();)
			{
				copy.add((SnapshotListener) i.next());
			}
		}
		return copy;
	}

	private void fireSnapshotTimeChanged(HecTime snapshotTime)
	{
		setDirty(true);
		java.util.Iterator i = copyListeners().iterator();
		while (i.hasNext())
		{
			SnapshotListener listener = (SnapshotListener) i.next();
			listener.onSnapshotTimeChanged(snapshotTime);
		}
	}

	private void fireDescriptionChanged(String description)
	{
		 setDirty(true);
		 java.util.Iterator i = copyListeners().iterator();
		 while (i.hasNext())
		 {
			SnapshotListener listener = (SnapshotListener) i.next();
			listener.onDescriptionChanged(description);
		 }
	 }

	private void fireRunIdChanged(String runId)
	{
		 setDirty(true);
		 java.util.Iterator i = copyListeners().iterator();
		 while (i.hasNext())
		 {
			SnapshotListener listener = (SnapshotListener) i.next();
			listener.onRunIdChanged(runId);
		 }
	 }

	private void fireBasinNameChanged(String basinName)
	 {
		 setDirty(true);
		 java.util.Iterator i = copyListeners().iterator();
		 while (i.hasNext())
		 {
			 SnapshotListener listener = (SnapshotListener) i.next();
			 listener.onBasinNameChanged(basinName);
		 }

		// let the snapshot album know that this snapshot changed
	 	if(ProjectDataRegistry.getProject().isSnapshotAlbumLoaded())
		{
		   SnapshotAlbum album = ProjectDataRegistry.getProject().snapshotAlbum();
			album.fireSnapshotChanged(this);
		}

	 }

}
