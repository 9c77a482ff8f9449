package hms.model.project;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.util.FileUtil;
import hms.util.ParsedLine;
import hms.model.data.DataUtil;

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
import java.util.Vector;

/**
 * A <CODE>SnapshotAlbum</CODE> stores all of the snapshots.
 *
 */
public class SnapshotAlbum
{

    protected Vector<Snapshot> snapshots = new Vector<>();
    protected String filePath;
    protected boolean dirty;

    protected Vector<AlbumListener> albumListeners;

    /**
     * Create an album with the list of snapshots from the specified file.
     *
     * @param filePath The path to the Snapshot list file.
     */
    public SnapshotAlbum(String filePath)
    {
        this.filePath = filePath;
        this.dirty = false;
        this.albumListeners = new Vector<>();

        // Loading runs in the constructor, before any album listener can be added.
        loadFromFile();
    }

    /**
     * Disposes all snapshots in this album.
     */
    public void dispose()
    {
        AlbumListener AlbumListener;

        // Listeners are detached from a copy because detach removes each one from albumListeners.
        Vector<AlbumListener> copy = new Vector<>();
        copy.addAll(albumListeners);
        for (AlbumListener AlbumListener1 : copy)
        {
            AlbumListener = (AlbumListener) AlbumListener1;
            AlbumListener.detach();
        }
        albumListeners.clear();
        for (Snapshot snap : snapshots)
        {
            snap.detachListeners();
        }
        snapshots.clear();
    }

    /**
     * Get the list of snapshots.
     *
     * @return List of the snapshots.
     */
    public List<Snapshot> getSnapshots()
    {
        return snapshots;
    }

    /**
     * Determine if the name of the snapshot is available.
     *
     * @param name The name of the snapshot to check.
     * @return boolean value indicating success or failure.
     */
    public boolean isNameAvailable(String name)
    {
        for (Snapshot snap : snapshots)
        {
            if (DataUtil.getStringOps().equals(name, snap.getName()))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Set the dirty flag value.
     *
     * @param dirty The dirty flag value.
     */
    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    /**
     * Find the snapshot with the specified name.
     *
     * @param name The name of the snapshot to find.
     * @return The snapshot with the specified name.
     */
    public Snapshot findSnapshot(String name)
    {
        for (Snapshot snap : snapshots)
        {
            if (DataUtil.getStringOps().equals(name, snap.getName()))
            {
                return snap;
            }
        }
        return null;
    }

    /**
     * Get the snapshot with the specified name and HecTime or create it if allowed. Will only create the snapshot if the
     * snapshot doesn't exist in the album with a different date. This keeps multiple Snapshots from get created with the
     * same name.
     *
     * @param name The name of the snapshot to get/create.
     * @param time The Date/Time stamp of the snapshot to get/create.
     * @param create Set to true if the snapshot is to be created if it doesn't exist.
     * @return The snapshot that was retrieved/created.
     */
    public Snapshot getOrCreateSnapshot(String name, HecTime time, boolean create)
    {
        Snapshot snap = null;
        // Only a snapshot matching both the name and the time is returned.
        for (Snapshot tmpSnap : snapshots)
        {
            if (DataUtil.getStringOps().equals(name, tmpSnap.getName()))
            {
                if (time.equalTo(tmpSnap.getSnapshotTime()))
                {
                    snap = tmpSnap;
                    break;
                }
            }
        }
        if (snap == null)
        {
            if (create)
            {
                // A name already used with a different time blocks creation, so null is returned
                // and no second snapshot with that name is made.
                if (isNameAvailable(name))
                {
                    snap = new Snapshot(name, time);
                    snapshots.add(snap);
                    fireSnapshotAdded(snap);
                }
            }
        }
        return snap;
    }

    /**
     * Remove the snapshot with the specified name.
     *
     * @param name Name of the snapshot.
     * @return int value indicating success or failure.
     */
    public int removeSnapshot(String name)
    {
        Snapshot snap;
        int size = snapshots.size();

        for (int i = 0; i < size; i++)
        {
            snap = snapshots.get(i);
            if (DataUtil.getStringOps().equals(name, snap.getName()))
            {
                // The index loop is safe only because it returns right after removing the first
                // match.
                snapshots.removeElement(snap);
                snap.deleteStateFile();
                fireSnapshotRemoved(snap);
                return 0;
            }
        }
        return -1;
    }

    /**
     * Write the snapshots to the SnapshotAlbum file.
     *
     * @param force Save the snapshot to the file anyway.
     * @return int value indicating success or failure.
     */
    public int saveToFile(boolean force)
    {
        int status;

        // Without force, a clean album is not rewritten.
        if (!force && !dirty)
        {
            return 0;
        }

        PrintWriter ps = null;

        // if file does not exist, create it:
        File file = new File(filePath);
        if (!file.exists())
        {
            try
            {
                file.createNewFile();
            }
            catch (IOException ioe)
            {
                Object[] args =
                    {
                        filePath
                    };
                ErrorProcessor.notifyError(
                                           10660,
                                           args,
                                           ErrorLevel.ERROR,
                                           ErrorDestination.DISPLAYLIST);
                return -1;
            }
        }

        if (!file.canWrite())
        {
            Object[] args =
                {
                    filePath
                };
            ErrorProcessor.notifyError(12407, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }

        try
        {
            // FileWriter truncates the file, so the album is fully rewritten from the in-memory
            // list.
            ps = new PrintWriter(new FileWriter(filePath));
            Iterator si = snapshots.iterator();
            Snapshot snap;
            while (si.hasNext())
            {
                snap = (Snapshot) si.next();
                status = snap.writeSnapshot(ps);
                if (status != 0)
                {
                    ErrorProcessor.notifyError(
                                               12408,
                                               null,
                                               ErrorLevel.ERROR,
                                               ErrorDestination.DISPLAYLIST);
                    return -1;
                }
            }
        }
        catch (IOException e)
        {
            System.out.println("File IO Exception: " + filePath);
            System.out.println(e.getMessage());
            e.printStackTrace();
            return -1;
        }
        finally
        {
            if (ps != null)
            {
                ps.close();
            }
        }

        dirty = false;
        return 0;
    }

    /**
     * Copy the state (binary state files) files.
     *
     * @param projectName The name of the project.
     * @param destinationDirectory The directory where the contents go in a destination project.
     * @return int value indicating success or failure.
     */
    public int copyStateFiles(String projectName, String destinationDirectory)
    {
        int errCount = 0;
        List<String> stateFilePaths;

        // if no snapshots, don't bother copying anything
        if (snapshots.size() == 0)
        {
            return 0;
        }

        stateFilePaths = getStateFilePaths();

        // State files are copied into a basinStates folder under the destination directory.
        String destDirPath = FileUtil.joinPath(destinationDirectory, "basinStates");
        try
        {
            new File(destDirPath).mkdirs();
        }
        catch (SecurityException se)
        {
            Object[] args =
                {
                    destDirPath
                };
            ErrorProcessor.notifyError(12409, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }

        // iterate over state file paths and copy them to destinationDirectory
        for (String current : stateFilePaths) {
            if (new File(current).exists()) {
                String stateFileName = FileUtil.fileName(current);
                // the .stateIndex file is renamed after the project
                if (stateFileName.toLowerCase().contains(".stateindex"))
                    stateFileName = FileUtil.withExtension(projectName, ".stateIndex");
                String stateFilePath = FileUtil.joinPath(destDirPath, stateFileName);
                try {
                    FileUtil.copyFile(current, stateFilePath);
                } catch (FileNotFoundException fnfe) {
                    errCount++;
                    Object[] args = {current, stateFilePath};
                    ErrorProcessor.notifyError(
                            12406,
                            args,
                            ErrorLevel.NOTE,
                            ErrorDestination.DISPLAYLIST);
                } catch (IOException ioe) {
                    errCount++;
                    Object[] args = {current, stateFilePath};
                    ErrorProcessor.notifyError(
                            12406,
                            args,
                            ErrorLevel.NOTE,
                            ErrorDestination.DISPLAYLIST);
                }
                // Copying stops after the eleventh failure; the count returned includes it.
                if (errCount > 10) {
                  Object[] args = {destDirPath};
                  ErrorProcessor.notifyError(
                        12410,
                        args,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                  break;
                }
            }
        }
        stateFilePaths.clear();
        return errCount;
    }

    /**
     * Delete the state (binary state files) files.
     *
     * @return int value indicating success or failure.
     */
    public int deleteStateFiles()
    {
        int errCount = 0;
        List<String> stateFilePaths;

        stateFilePaths = getStateFilePaths();

        // iterate over state file paths and delete them if they exist
        File f;
        for (String current : stateFilePaths) {
            f = new File(current);
            if (f.exists()) {
                if (!f.delete()) {
                    errCount++;
                    Object[] args = {current};
                    ErrorProcessor.notifyError(
                            12400,
                            args,
                            ErrorLevel.NOTE,
                            ErrorDestination.DISPLAYLIST);
                }
            }
        }
        stateFilePaths.clear();
        dirty = false;

        String basinStateDirectory = DataUtil.getStateDirectory();
        f = new File(basinStateDirectory);
        // Deletes the state directory only if it is now empty, and the result is ignored.
        f.delete();

        return errCount;
    }

    /**
     * Add a SnapshotAlbumListener.
     *
     * @param listener SnapshotListener.
     */
    public void addListener(AlbumListener listener)
    {
        albumListeners.add(listener);
    }

    /**
     * Remove the SnapshotListener.
     *
     * @param listener SnapshotListener.
     */
    public void removeListener(AlbumListener listener)
    {
        albumListeners.removeElement(listener);
    }

    /**
     * Load the Snapshot List file.
     *
     * @return int value indicating success or failure.
     */
    protected int loadFromFile()
    {
      Snapshot snapshot;

      // The old list is cleared so that a reload does not duplicate snapshots.
      if (snapshots.size() != 0)
          snapshots.clear();

      // if file does not exist, return success
      File file = new File(filePath);
      if ( !file.exists() )
         return 0;

      if (!file.canRead())
        {
            Object[] args =
                {
                    filePath
                };
            ErrorProcessor.notifyError(
                                       12411,
                                       args,
                                       ErrorLevel.ERROR,
                                       ErrorDestination.DISPLAYLIST);
            return -1;
        }

      FileReader reader = null;
      try
      {
          reader = new FileReader(filePath);
      }
      catch(FileNotFoundException e)
      {
          return 0;
      }

      BufferedReader br = new BufferedReader(reader);

      List<ParsedLine> lines = new ArrayList<>(20);

      // Each pass reads one record; its first line has to be the snapshot header or the whole load
      // stops.
      while ( FileUtil.readRecords(br,lines,false,false) != 0)
      {
          ParsedLine line = lines.get(0);
          if ( !line.key.equalsIgnoreCase("snapshot"))
          {
            Object[] args = {filePath};
            ErrorProcessor.notifyError(
                                       12412,
                                       args,
                                       ErrorLevel.ERROR,
                                       ErrorDestination.DISPLAYLIST);
            try
            {
                reader.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            return -1;
          }
          snapshot = new Snapshot(line.value);
          line.used = true;
          for (Iterator<ParsedLine> li = lines.iterator(); li.hasNext(); )
          {
              line  = li.next();
              if ( line.key.equalsIgnoreCase("Description"))
              {
                snapshot.setDescription(line.value);
                line.used = true;
              }
              else if ( line.key.equalsIgnoreCase("RunID"))
              {
                snapshot.setRunId(line.value);
                line.used = true;
              }
              else if ( line.key.equalsIgnoreCase("StateName"))
              {
                line.used = true;
              }
              else if ( line.key.equalsIgnoreCase("SnapshotDate"))
              {
                snapshot.setSnapshotDate(line.value);
                line.used = true;
              }
              else if ( line.key.equalsIgnoreCase("SnapshotTime"))
              {
                snapshot.setSnapshotTimeText(line.value);
                line.used = true;
              }
              else if ( line.key.equalsIgnoreCase("BasinName"))
              {
                snapshot.setBasinName(line.value);
                line.used = true;
              }
              else if ( line.key.equalsIgnoreCase("Version"))
              {
                snapshot.setVersion(line.value);
                line.used = true;
              }
              else if ( line.key.equalsIgnoreCase("End"))
              {
                line.used = true;
              }
          }
          // Setters used while loading mark the snapshot dirty, so it is reset to clean here; it
          // is then marked saved so later edits delete the state file.
          snapshot.setDirty(false);
          snapshot.markStateSaved();
          for (Iterator li = lines.iterator(); li.hasNext(); )
          {
              line  = (ParsedLine) li.next();
              // Lines no reader consumed are reported one by one as notes, not as errors.
              if ( !line.used )
              {
                  Object[] args = {((ParsedLine)lines.get(0)).value,line.key + ":" + line.value};
                  ErrorProcessor.notifyError(
                                             12413,
                                             args,
                                             ErrorLevel.NOTE,
                                             ErrorDestination.DISPLAYLIST);
              }
          }

          snapshots.add(snapshot);
          Vector copy = new Vector();
          copy.addAll(this.albumListeners);
          for (Iterator i = copy.iterator(); i.hasNext(); )
          {
              AlbumListener Lictener = (AlbumListener) i.next();
              Lictener.onSnapshotAdded(snapshot);
          }
      }

      try
      {
          reader.close();
      }
      catch(IOException e)
      {
          System.out.println("File IO Exception: " + filePath);
          System.out.println(e.getMessage());
          e.printStackTrace();
          return -1;
      }

      // check state file. if it does not exist, the snapshot cannot be used.
      if (this.snapshots.size() > 0) {
          Iterator<Snapshot> iterator = this.snapshots.iterator();
          String stateDirName = DataUtil.getStateDirectory();
          String name;
          File file1;
          // Names are gathered first and removed afterwards, because removing inside the iteration
          // would break the iterator.
          ArrayList<String> snapshotsToRemove = new ArrayList<>();
          while (iterator.hasNext()) {
              snapshot = iterator.next();
              file1 = new File(FileUtil.joinPath(stateDirName, snapshot.getStateFileName()));
              if (!file1.exists()) {
                  Object[] args8 = {snapshot.getName()};
                  ErrorProcessor.notifyError(12416, args8, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                  snapshotsToRemove.add(snapshot.getName());
              }
          }
          for (String snapshotToRemove : snapshotsToRemove) {
              name = snapshotToRemove;
              // Removing through removeSnapshot also fires listeners and marks the album dirty, so
              // dropped snapshots are written out on the next save.
              removeSnapshot(name);
          }
      }
      return 0;
    }

    /**
     * Get the snapshot file paths.
     *
     * @return List A list of the snapshot file paths.
     */
    public List<String> getStateFilePaths()
    {
        List<String> list = new ArrayList<>(10);
        String stateDirectoryPath = DataUtil.getStateDirectory();

        List<Snapshot> snapshots = getSnapshots();
        String stateFileName, stateFilePath;
        Snapshot snapshot;

        for (Snapshot snapshot1 : snapshots) {
            snapshot = snapshot1;
            stateFileName = snapshot.getStateFileName();
            stateFilePath = FileUtil.joinPath(stateDirectoryPath, stateFileName);
            list.add(stateFilePath);
        }
        // The album file itself is appended last, so copy and delete handle it along with the
        // state files.
        list.add(filePath);
        return list;
    }

  		private void fireSnapshotRemoved(Snapshot snapshot)
		 {
		 	setDirty(true);
		 	Vector copy = new Vector();
		 	copy.addAll(this.albumListeners);
		 	for (java.util.Iterator i = copy.iterator(); i.hasNext();)
		  {
		 		AlbumListener listener = (AlbumListener) i.next();
		 		listener.onSnapshotRemoved( snapshot);
		 	}
		 }
		 private void fireSnapshotAdded(Snapshot snapshot)
		 {
		 	setDirty(true);
		 	Vector copy = new Vector();
		 	copy.addAll(this.albumListeners);
		 	for (java.util.Iterator i = copy.iterator(); i.hasNext();)
			{
		 		AlbumListener listener = (AlbumListener) i.next();
		 		listener.onSnapshotAdded( snapshot);
		 	}
		 }
		 protected void fireSnapshotChanged(Snapshot snapshot)
		 {
		 	setDirty(true);
		 	Vector copy = new Vector();
  		      copy.addAll(this.albumListeners);
		 	for (java.util.Iterator i = copy.iterator(); i.hasNext();)
		 	{
		 		AlbumListener listener = (AlbumListener) i.next();
		 		listener.onSnapshotChanged(snapshot);
		 	}
		 }
}
