package hms.model.project;

import hec.heclib.util.HecTime;

/**
 * A <CODE>SnapshotListener</CODE> is used by the Snapshot so that changes to selected fields can be known.
 *
 */
public class SnapshotListener
{

  private Snapshot snapshot;
  /**
   *  Detached the SnapshotListener from its Snapshot.
   */
  public void detach()
  {
    try
    {
      // The NullPointerException is swallowed, so detach can be repeated, and calling it with no
      // snapshot set does nothing.
      snapshot.removeListener(this);
      snapshot = null;
    }
    catch (NullPointerException npe){}
  }

  /**
   *  Notification of a description change on its SnapshotListener.
   *  @param description Description of the Snapshot
   */
  public void onDescriptionChanged(String description){}


  /**
   * Receives the snapshot's own HecTime object, which later edits to the snapshot will change.
   */
  public void onSnapshotTimeChanged(HecTime time) {}

  /**
   *  Notification of a runId change on its SnapshotListener.
   *  @param runId RunID of the Snapshot
   */
  public void onRunIdChanged(String runId){}

  /**
   *  Notification of a basinName change on its SnapshotListener.
   *  @param basinName Basin name of the Snapshot
   */
  public void onBasinNameChanged(String basinName){}
}
