package hms.map;

import java.util.logging.Level;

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
		// mapPanel is null after releaseResources, so a refresh run after that is logged instead
		// of thrown.
		try 
		{
			frame.mapPanel.refreshMap();
		}
		catch (NullPointerException ex)
		{
			MapFrame.LOG.log(Level.SEVERE, ex, ex::getMessage);
		}
	}
	
}
