/*
 * Shows the same ensemble graph as the dialog variant, but inside an internal frame of the main
 * window. buildGraph must be called after construction. On the event thread it titles the frame
 * from the element type, creates and initializes the EnsembleGraphPanel, then sizes and shows the
 * frame. The frame's close button does not close it directly: FrameClosingListener calls
 * closeFrame, which hides the frame, releases the panel's watchers, deregisters the frame and
 * disposes it. close() does the same work later on the event thread and also clears model.
 */
package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.gui.Refreshable;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.data.SeriesType;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.util.PrintManager;

import java.awt.Container;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 *	Display an Ensemble Analysis graph.
 *	Listens for project calculation events.
 * 
 */
@SuppressWarnings("serial")
public class EnsembleGraphFrame extends JInternalFrame implements GraphOwner, Refreshable, HelpAware
{
	private static final Logger LOGGER = Logger.getLogger(EnsembleGraphFrame.class.getName());

	/**
	 * Set to null by close(). getProject and getProjectKey need it, so they must not run after
	 * that.
	 */
	private EnsembleAnalysis model;
	private final String elementId;
	private final SeriesType dataKey;

	/**
	 * Null until buildGraph's deferred task runs, and null again after either close path.
	 */
	private EnsembleGraphPanel graphPanel;

	public EnsembleGraphFrame(EnsembleAnalysis model, String id, SeriesType seriesType)
	{
		setFrameIcon(IconStore.getIcon( "EX_Graph" ));
		setClosable(true);
		setMaximizable(true);
		setIconifiable(true);
		setResizable(true);
		addInternalFrameListener(Hms.hmsFrame());

		addInternalFrameListener(new FrameClosingListener(this));

		// Closing is left to the listener registered above, so the close button only fires
		// internalFrameClosing.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		this.model = model;
		this.elementId = id;
		this.dataKey = seriesType;
	}

	/**
	 *	Hide, deregister and dispose of the frame on the event thread.
	 */
	@Override
	public void close()
	{
		SwingUtilities.invokeLater(() ->
		{
			// Once either path has hidden the frame, a later close does nothing.
			if (isVisible())
			{
				setVisible(false);
	
				// The panel's watchers are released here as in closeFrame.
				graphPanel.releaseResources();
				graphPanel = null;
				model = null;
	
				Hms.hmsDialogManager().removeDialog(EnsembleGraphFrame.this);
				EnsembleGraphFrame.this.dispose();
			}
		});
	}

	public void closeFrame()
	{
		if (isVisible())
		{
			setVisible(false);
			graphPanel.releaseResources();

			graphPanel = null;

			Hms.hmsDialogManager().removeDialog(this);
			EnsembleGraphFrame.this.dispose();
		}
	}

	/**
	 * Print graph to supported printers.
	 */
	@Override
	public void printContent()
	{
		// prints the graph
		PrintManager.print(graphPanel, true);
	}

	@Override
	public ComputeType getProject() {
		return model.getType();
	}

	@Override
	public String getProjectKey() {
		return model.getName();
	}

	@Override
	public String getLabel() {
		return ""; 
	}

	@Override
	public String getSubtitle() {
		return elementId;
	}

	@Override
	public String getTableId() {
		return elementId;
	}

	@Override
	public SeriesType getSeriesType() {
		return dataKey;
	}

	/**
	 * Build up the content of the viewer.
	 */
	public void buildGraph()
	{
		SwingUtilities.invokeLater(() ->
		{
			String title = "";
			// Uses the same title selection by element type as the dialog. An unlisted type gives
			// an empty title.
			ElementType type = model.findPoint(elementId).getType();
			if (type.equals(ElementType.DIVERSION))
			{
				title = Messages.getString("EnsembleGraph_DiversionTitle");
			} else if (type.equals(ElementType.JUNCTION))
			{
				title = Messages.getString("EnsembleGraph_JunctionTitle");
			} else if (type.equals(ElementType.REACH))
			{
				title = Messages.getString("EnsembleGraph_ReachTitle");
			} else if (type.equals(ElementType.RESERVOIR))
			{
				title = Messages.getString("EnsembleGraph_ReservoirTitle");
			} else if (type.equals(ElementType.SOURCE))
			{
				title = Messages.getString("EnsembleGraph_SourceTitle");
			} else if (type.equals(ElementType.SINK))
			{
				title = Messages.getString("EnsembleGraph_SinkTitle");
			} else if (type.equals(ElementType.SUBBASIN))
			{
				title = Messages.getString("EnsembleGraph_SubbasinTitle");
			}
			setTitle(MessageFormat.format(title, elementId));

			Container content = getContentPane();
			content.removeAll();
			// The frame lays out the panel's graph as soon as it creates it, as the dialog does.
			graphPanel = new EnsembleGraphPanel(this, model, elementId, dataKey);
			graphPanel.initialize();
			content.add(graphPanel);

			// Width is 65% of the parent's width and height is 0.8333 of that. A 1000-pixel parent
			// gives 650 by (int)(650 × 0.8333) = 541. With no parent yet, getParent() is null, the
			// exception is logged, and the frame is sized 600 by 499.
			int width = 600;
			try
			{
				width = (int) ((double)getParent().getWidth() * 0.65);
			} catch(NullPointerException npe)
			{
				LOGGER.log(Level.WARNING, npe, npe::getMessage);
			}

			setSize(width, (int)(width * 0.8333));
			setVisible(true);
			getContentPane().setVisible(true);
		});
	}

	/**
	 * The key name is the subtitle, which is the element id.
	 */
	@Override
	public String getKeyName() {
		return getSubtitle();
	}
}
