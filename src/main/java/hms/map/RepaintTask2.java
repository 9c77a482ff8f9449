package hms.map;

class RepaintTask2 implements Runnable
{
	final MapFrame frame;
	RepaintTask2(MapFrame mapFrame)
	{
		this.frame = mapFrame;
	}

	@Override
	public void run()
	{
		// A refresh queued before the frame was closed finds no map (releaseResources) and has
		// nothing to redraw.
		if (frame.mapPanel != null)
		{
			frame.mapPanel.refreshMap();
		}
	}
	
}
