/*
 * Shows one element's ensemble results graph in a resizable dialog. The constructor only stores
 * the analysis, element id and series type. createContent must then be called; on the event thread
 * it titles the window, builds an EnsembleGraphPanel over those same values, adds a vertical
 * pointer/zoom toolbar and shows the dialog. A close request from the window is sent to
 * closeDialog. Both closeDialog and the deferred close() hide the dialog, release the panel's
 * watchers, drop the panel, remove the dialog from the dialog manager and dispose it.
 */
package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.HelpAware;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.data.SeriesType;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.util.PrintManager;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 *	Display an Ensemble Analysis graph.
 *	Listens for project calculation events.
 * 
 */
@SuppressWarnings("serial")
public class EnsembleGraphDialog extends GraphDialog
{
	/**
	 * Cleared by close() but not by closeDialog(). getProjectKey and getProject dereference it, so
	 * they may only be called while it is set.
	 */
	private EnsembleAnalysis model;
	private final String elementId;
	private final SeriesType dataKey;

	public EnsembleGraphDialog(EnsembleAnalysis model, String id, SeriesType seriesType)
	{
		setIconImage(IconStore.getIcon( "EX_Graph" ).getImage());
		setResizable(true);
		// Window events must be enabled for processWindowEvent to receive them. The DO_NOTHING
		// close operation below stops Swing from hiding the window before closeDialog has done its
		// housekeeping.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		this.model = model;
		this.elementId = id;
		this.dataKey = seriesType;
	}

	/**
	 * Override WindowsAdapter default action in order to prevent immediate close.  Instead,
	 * we provide our closeDialog method to perform housekeeping.  We need to deregister
	 * and remove the dialog from the dialog manager, release the graph resources and then
	 * get rid of the dialog to release resources.
	 */
	@Override
	public void processWindowEvent(WindowEvent evt)
	{
		// Only the closing request is diverted; every other window event, including WINDOW_CLOSED
		// after dispose, still gets the default handling.
		if(evt.getID() == WindowEvent.WINDOW_CLOSING)
			closeDialog();
		else
			super.processWindowEvent(evt);
	}

	/**
	 *	Hide, deregister and dispose of the dialog on the event thread.
	 */
	@Override
	public void close()
	{
		// Deferred, so it can be called from any thread. The isVisible test makes a second call do
		// nothing, as it does a call made after closeDialog has already hidden the dialog.
		SwingUtilities.invokeLater(() ->
		{
			if (isVisible())
			{
				setVisible(false);
	
				// As in closeDialog, the panel's watchers are detached before the reference is
				// dropped.
				((EnsembleGraphPanel) graphPanel).releaseResources();
				graphPanel = null;
				model = null;
	
				Hms.hmsDialogManager().removeDialog((HelpAware) EnsembleGraphDialog.this);
				EnsembleGraphDialog.this.dispose();
			}
		});
	}

	/**
	 * Reached from processWindowEvent on the event thread. Unlike close(), it runs at once and
	 * leaves model set.
	 */
	@Override
	public void closeDialog()
	{
		if (isVisible())
		{
			setVisible(false);
			((EnsembleGraphPanel) graphPanel).releaseResources();

			graphPanel = null;

			Hms.hmsDialogManager().removeDialog((HelpAware) this);
			EnsembleGraphDialog.this.dispose();
		}
	}

	/**
	 * Print graph to supported printers.
	 */
	@Override
	public void print()
	{
		// Prints the graph panel itself. graphPanel is null once either close path has run.
		PrintManager.print(graphPanel, true);
	}

	@Override
	public String getTableId() {
		return elementId;
	}

	@Override
	public String getSubtitle()
	{
		return elementId;
	}

	@Override
	public String getLabel()
	{
		// Always an empty label; the element id is reported through getSubtitle and getTableId
		// instead.
		return "";
	}

	@Override
	public String getProjectKey() {
		return model.getName();
	}

	@Override
	public ComputeType getProject() {
		return model.getType();
	}

	@Override
	public SeriesType getSeriesType() {
		return dataKey;
	}

	/**
	 * Build up the content of the viewer.
	 */
	@Override
	public void createContent()
	{
		// Deferred to the event thread, so graphPanel is not yet set when this method returns.
		SwingUtilities.invokeLater(() ->
		{
			String title = "";
			// The element must be found in the analysis before getType() can be called on it. A
			// type outside the seven listed leaves the pattern empty, so the window title is
			// empty. For a reach, the EnsembleGraph_ReachTitle pattern receives elementId as
			// argument {0}.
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
			content.setLayout(new BorderLayout());
			// Built from the same model, element and series type as this dialog, so the panel and
			// the dialog report the same project key and series.
			graphPanel = new EnsembleGraphPanel(this, model, elementId, dataKey);
			graphPanel.initialize();
			content.setLayout(new BorderLayout());
			content.add(graphPanel, BorderLayout.CENTER);
			removeViewMenuItems();

			// The toolbar is created after graphPanel is assigned. Its button listeners read
			// graphPanel when a button is clicked, not when the toolbar is built.
			content.add(createToolBar(), BorderLayout.WEST);

			setSize(600, 500);
			setVisible(true);
			getContentPane().setVisible(true);
		});
	}

	/**
	 * Create the vertical toolbar holding the pointer and zoom tools.
	 */
	@Override
	protected JToolBar createToolBar()
	{
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setOrientation(JToolBar.VERTICAL);

		JToggleButton arrowButton = new JToggleButton();
		arrowButton.setIcon(IconStore.getIcon("TOOLBAR_Pointer_Default"));
		arrowButton.setRolloverIcon(IconStore.getIcon("TOOLBAR_Pointer_MouseOver"));
		arrowButton.setPressedIcon(IconStore.getIcon("TOOLBAR_Pointer_Selected"));
		arrowButton.setSelectedIcon(IconStore.getIcon("TOOLBAR_Pointer_Selected"));
		arrowButton.setBorderPainted(false);
		arrowButton.setFocusPainted(false);
		arrowButton.setContentAreaFilled(false);
		arrowButton.setMinimumSize(new Dimension(26, 26));
		arrowButton.setMaximumSize(new Dimension(26, 26));
		arrowButton.setPreferredSize(new Dimension(26, 26));
		arrowButton.setToolTipText(Messages.getString("ElemGraph_Arrow_TT"));
		arrowButton.addActionListener((ActionEvent event) -> graphPanel.usePointerAdapter());

		JToggleButton zoomButton = new JToggleButton();
		zoomButton.setIcon(IconStore.getIcon("TOOLBAR_Zoom_Default"));
		zoomButton.setRolloverIcon(IconStore.getIcon("TOOLBAR_Zoom_MouseOver"));
		zoomButton.setPressedIcon(IconStore.getIcon("TOOLBAR_Zoom_Selected"));
		zoomButton.setSelectedIcon(IconStore.getIcon("TOOLBAR_Zoom_Selected"));
		zoomButton.setBorderPainted(false);
		zoomButton.setFocusPainted(false);
		zoomButton.setContentAreaFilled(false);
		zoomButton.setMinimumSize(new Dimension(26, 26));
		zoomButton.setMaximumSize(new Dimension(26, 26));
		zoomButton.setPreferredSize(new Dimension(26, 26));
		zoomButton.setToolTipText(Messages.getString("ElemGraph_Zoom_TT"));
		zoomButton.addActionListener((ActionEvent event) -> graphPanel.useZoomAdapter());

		// The group keeps pointer and zoom mutually exclusive. Selecting the pointer here fires no
		// action event, so usePointerAdapter is not called at startup.
		ButtonGroup group = new ButtonGroup();
		group.add(arrowButton);
		group.add(zoomButton);
		arrowButton.setSelected(true);

		toolBar.add(arrowButton);
		toolBar.add(zoomButton);
		return toolBar;
	}
}
