package hms.model.project;

/**
 * An <CODE>AlbumListener</CODE> is notified when the snapshots of a SnapshotAlbum change.
 *
 */
public class AlbumListener
{
  private SnapshotAlbum album;

  /**
   *  Create an AlbumListener with a SnapshotAlbum.
   *  @param album SnapshotAlbum to listen to.
   */
	public AlbumListener(SnapshotAlbum album)
	{
	    this.album = album;

		// Registers itself on construction, so the album must not be null.
		this.album.addListener(this);
	}

  /**
   *  Disconnect this AlbumListener from its SnapshotAlbum.
   */
	public void detach()
	{
		// Calling detach a second time finds the album null and is swallowed, so detach can be
		// repeated safely.
		try
		{
			album.removeListener(this);
			album = null;
		}
		catch (NullPointerException npe){}
  	}

  /**
   *  Added a Snapshot to the SnapshotAlbum.
   *  @param snapshot Snapshot added.
   */
  public void onSnapshotAdded(Snapshot snapshot){}
  /**
   *  Removed a Snapshot from the SnapshotAlbum.
   *  @param snapshot Snapshot removed.
   */
  public void onSnapshotRemoved(Snapshot snapshot){}
  /**
   *  Snapshot changed on the SnapshotAlbum.
   *  @param snapshot Snapshot changed.
   */
	public void onSnapshotChanged(Snapshot snapshot){}

}
