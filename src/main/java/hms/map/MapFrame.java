package hms.map;

import hec.map.WorldRect;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.actions2.MainFrame;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.blend.Forecast;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * The internal frame which hosts the basin map panel and listeners for various map layers.
 */
public class MapFrame extends JInternalFrame
{
	static Logger LOG = Logger.getLogger(MapFrame.class.getName());

	// member variables
	protected MapPanel mapPanel;
	protected MainFrame mainFrame;
	protected JDesktopPane desktop;
	protected BasinModel3 basin;
	protected BasinModel2 basinModel;
	/** The map layers form opened for this map's basin, while it is open (else null). */
	BasinDataPanel dataPanel;
	
	// ***** Listeners *****
	private MapProjectListener elementsLayer;
	private MapRectListener linksLayer;
	private MapColorListener gridLayer;
	private MapComputeListener labelsLayer;
	private MapBasinNameListener subbasinLayer;

	/**
	 * A single task instance is queued for every refresh.
	 */
	private Runnable repaintTask = new RepaintTask2(this);
	
	/**
	 * Constructor - updates model listeners.
	 * @param desktop JDesktopPane containing this internal frame
	 * @param basin BasinModel3 object managing this map
	 */
	public MapFrame(JDesktopPane desktop, BasinModel3 basin)
	{
		this.desktop = desktop;
		this.basin = basin;
		this.basinModel = basin.acquireModel();

		// create and size frame
		this.setIconifiable(true);
		this.setClosable(true);
		this.setMaximizable(true);
		this.setResizable(true);
		Icon icon = IconStore.getIcon("EX_Basin");
		this.setFrameIcon(icon);

		this.addInternalFrameListener(new MapFrameListener(this));
		this.addPropertyChangeListener(JInternalFrame.IS_MAXIMUM_PROPERTY, new MapPropertyListener(this));

		// Setup listeners for model data
		elementsLayer = new MapProjectListener(this, this, DataStore.getProject());
		linksLayer = new MapRectListener(this, this, basinModel.getRunSettings());
		gridLayer = new MapColorListener(this, this, DataStore.getSettings());
		labelsLayer = new MapComputeListener(this, this);
		subbasinLayer = new MapBasinNameListener(this, this, basinModel.getSpatialProperties());		

		// Closing does not hide or dispose the frame by itself; the registered internal-frame
		// listeners decide.
		this.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);

		this.addInternalFrameListener(Hms.hmsFrame());
		mainFrame = Hms.hmsFrame();

		// create GridBag constraints
		GridBagLayout gb = new GridBagLayout();
		this.getContentPane().setLayout(gb);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;

		// create network panel
		mapPanel = new MapPanel(basinModel);
		mapPanel.setBorder(null);
		this.getContentPane().add(mapPanel, c);

		// Set properties
		this.updateTitle();
		// Must run after desktop and mapPanel are set, since it sizes from the desktop and shows
		// the panel.
		this.sizeAndPlace();
	}
	
	/**
	 * Release resources held by this window
	 */
	public void releaseResources()
	{
		// Each listener is released once and nulled, so a second call does nothing for it. Once
		// mapPanel is null, queued repaints fail in RepaintTask2 and are logged there.
		if (elementsLayer != null)
		{
			elementsLayer.detach();
			elementsLayer = null;
		}

		if (linksLayer != null)
		{
			linksLayer.detach();
			linksLayer = null;
		}

		if (gridLayer != null)
		{
			gridLayer.detach();
			gridLayer = null;
		}
			
		if (subbasinLayer != null)
		{
			subbasinLayer.detach();
			subbasinLayer = null;
		}
		
		if (labelsLayer != null)
		{
			labelsLayer.unregister();
			labelsLayer = null;
		}

		if (mapPanel != null)
		{
			mapPanel.dispose();
			mapPanel = null;	
		}
		
		mainFrame = null;
		desktop = null;
		basinModel = null;
		// A NullPointerException from releasing the basin is logged, and basin is cleared either
		// way.
		try
		{
			Optional.ofNullable(basin).ifPresent(BasinModel3::release);
		}
		catch (NullPointerException e)
		{
			LOG.log(Level.SEVERE, e, e::getMessage);
		}
		finally
		{
			basin = null;
		}
	}
	
	/**
	 * Refreshes the map panel in the swing event thread.
	 */
	public void refresh()
	{
		SwingUtilities.invokeLater(repaintTask);
	}

	/**
	 * Sizes to three quarters of the desktop width and 90% of its height and locates at 5, 5.
	 */
	private void sizeAndPlace()
	{
		// Show and size the map
		this.showMap();

		// A 1200 x 800 desktop gives a 900 x 720 frame.
		int newWidth = (int) (0.75 * desktop.getWidth());
		int newHeight = (int) (0.90 * desktop.getHeight());
		this.setSize(newWidth, newHeight);

		// locate the frame
		this.setLocation(5, 5);
	}

	private void showMap()
	{
		mapPanel.setVisible(true);
		mapPanel.refreshLabelLayer();
	}
	
	/**
	 * Zoom to a certain WorldRect.
	 * @param extent WorldRect to zoom into.
	 */
	final void zoomTo(WorldRect extent)
	{
		// The queued task gets its own WorldRect instance rather than the caller's.
		WorldRect copy = new WorldRect(extent);
		SwingUtilities.invokeLater(new SetExtentTask(this, copy));
	}
	
	/**
	 * Zoom and animate panning to a certain location.
	 * @param extent WorldRect to zoom into.
	 */
	final void panTo(WorldRect extent)
	{
		WorldRect copy = new WorldRect(extent);
		SwingUtilities.invokeLater(new SetExtentAnimatedTask(this, copy));
	}
	
	/**
	 * Return the displayed map.
	 * @return Map being displayed.
	 */
	public MapPanel getMapPanel()
	{
		return mapPanel;
	}

	/**
	 * Returns the name of the basin.
	 * @return String name of the basin.
	 */
	public String getBasinName()
	{
		return basin.getNameSync();
	}
	
	public BasinModel3 getBasin()
	{
		return basin;
	}

	/**
	 * Setup the ultimate string value of the window title
	 */
	public void updateTitle()
	{

		// Compute details are appended only when the current compute spec belongs to this basin by
		// collator comparison. The title is applied later on the event thread.
		String title = Messages.getText("BasinMap_Title_Basin") + " [" + basin.getNameSync() + "]";
		ComputeSpecification elementSpec = DataStore.getComputeSpec();
		if (elementSpec != null && DataUtil.getCollator().equals(basin.getNameSync(), elementSpec.getBasinName()))
		{
			if (elementSpec.getType().equals(ComputeType.RUN))
				title = title.concat(" " + Messages.getText("BasinMap_Title_Run")).concat(" [" + elementSpec.getName() + "]");
			else if (elementSpec.getType().equals(ComputeType.TRIAL))
				title = title.concat(" " + Messages.getText("BasinMap_Title_Opt")).concat(" [" + elementSpec.getName() + "]");
			else if (elementSpec.getType().equals(ComputeType.DEPTH_AREA))
				title = title.concat(" " + Messages.getText("BasinMap_Title_DepthArea")).concat(" [" + elementSpec.getName() + "]");
			else if (elementSpec.getType().equals(ComputeType.FORECAST))
			{
				title = title.concat(" " + Messages.getText("BasinMap_Title_ForecastAlt"));
				Forecast fcst = (Forecast) elementSpec;
				// Forecast titles: no computes, or a single compute with no basin name, show the
				// name alone. A non-empty basin name is added in brackets. Otherwise the default
				// label is used.
				List comps = fcst.getComputes();
				String basinName = DataStore.getBasinName();

				// default case
				if (comps.size() == 0)
					title = title.concat(" [" + fcst.getName() + "]");
				else if (comps.size() == 1 && (basinName == null || basinName.length() == 0))
					title = title.concat(" [" + fcst.getName() + "]");
				else if (basinName != null && basinName.length() != 0)
					title = title.concat(" [" + fcst.getName() + " (" + basinName + ")]");
				else
					title = title.concat(" [" + fcst.getName() + " (" + Messages.getText("MainFrame_CurrentCompute_ForecastDefault") + ")]");
			}
			else if (elementSpec.getType().equals(ComputeType.MONTE_CARLO))
				title = title.concat(" " + Messages.getText("BasinMap_Title_MonteCarlo")).concat(" [" + elementSpec.getName() + "]");
		}

		// Runs later in the Swing event thread
		SwingUtilities.invokeLater(new BasinTitleTask(this, title));
	}
}
