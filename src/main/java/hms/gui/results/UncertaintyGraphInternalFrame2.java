package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.gui.Refreshable;
import hms.model.data.SeriesType;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.util.PrintManager;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**Class to create an internal frame to hold and display graphing objects
 * for the uncertainty analysis results.
 */
public class UncertaintyGraphInternalFrame2 extends JInternalFrame
			implements GraphOwner, Refreshable, HelpAware
{
	/**Reference to the MonteCarloAnalysis instance owning this frame.
	 */
	protected MonteCarloAnalysis model;
	
	/**The element name being displayed by this panel.
	 */
	protected String elementName;
	
    /**Time series displayed by this frame.
     */
    protected SeriesType timeSeries;
	
	/**Reference to the graph panel displaying the data.
	 */
	protected GraphPanelBase graphPanel;
	
	/**Constructor to initialize the internal frame object.
	 * @param model the model cast as the data owner object
	 * @param elementName the element to process 
	 * @param timeSeries the time series to display
	 */
	public UncertaintyGraphInternalFrame2(MonteCarloAnalysis model, String elementName, SeriesType timeSeries)
	{
		this.setFrameIcon(IconStore.getIcon("EX_Graph"));
		this.setClosable(true);
		this.setMaximizable(true);
		this.setIconifiable(true);
		this.setResizable(true);
		addInternalFrameListener(Hms.hmsFrame());
		addInternalFrameListener(new UncertaintyGraphInternalFrameListener(this));
		// The close button only fires internalFrameClosing; UncertaintyGraphInternalFrameListener
		// then calls release().
		setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
		
		// save references
		this.model = model;
		this.elementName = elementName;
		this.timeSeries = timeSeries;

	}// UncertaintyGraphInternalFrame2 constructor
	
	/**Queue a task for closing this graph dialog frame.
	 */
	@Override
	public void close()
	{
		// This path drops the graph reference without calling graphPanel.release(); release() does
		// call it.
		SwingUtilities.invokeLater(() -> {
			if(isVisible())
			{
				setVisible(false);
				// close the graph(s)
				graphPanel = null;
				model = null;
				
				// remove this dialog's help menu options
				Hms.hmsDialogManager().removeDialog(this);
				dispose();
			}// if visible
		});// SwingUtilities.invokeLater
	}// close
	
	/**Release the memory used by this graph frame.
	 */
	public void release()
	{
		// The visibility check makes a second call a no-op, so the null graphPanel is never
		// released twice.
		if(isVisible())
		{
			setVisible(false);
			// close the graph(s)
			((UncertaintyGraphPanel) graphPanel).release(); graphPanel = null;
	       	
			// remove this dialog's help menu options
			Hms.hmsDialogManager().removeDialog(this);
			dispose();
		}// if(isVisible
	}// release
	
	/**Ask the PrintManager to print the current graph. 
	 */
	@Override
	public void printContent()
	{
		// graphPanel exists only after createContent has run and before the frame is closed.
		PrintManager.print(graphPanel, true);
	}// refresh
	
	// help ID interface methods
	@Override
	public String getTableId() {return elementName;}
	@Override
	public String getSubtitle() {return elementName;}
	@Override
	public String getLabel() {return "";}
	// end help ID interface methods
	
	// graph owner interface
	@Override
	public String getProjectKey() {return model.getName();}
	@Override
	public ComputeType getProject() {return model.getComputeType();}
    @Override
    public SeriesType getSeriesType() {return timeSeries;}
	// end graph owner interface
	
	/**Queue the building of the graph on the event dispatch thread.
	 */
	public void createContent()
	{
		// The build runs on the event dispatch thread. model.getElement(elementName) must return
		// an element, or the call throws.
		SwingUtilities.invokeLater(() -> {
			String dialogTitle = "";
			ElementType elementType = model.getElement(elementName).getElementType();
			if(elementType.equals(ElementType.DIVERSION))
				dialogTitle = Messages.getText("UncertaintyGraph_DiversionTitle");
			else if(elementType.equals(ElementType.JUNCTION))
				dialogTitle = Messages.getText("UncertaintyGraph_JunctionTitle");
			else if(elementType.equals(ElementType.REACH))
				dialogTitle = Messages.getText("UncertaintyGraph_ReachTitle");
			else if(elementType.equals(ElementType.RESERVOIR))
				dialogTitle = Messages.getText("UncertaintyGraph_ReservoirTitle");
			else if(elementType.equals(ElementType.SOURCE))
				dialogTitle = Messages.getText("UncertaintyGraph_SourceTitle");
			else if(elementType.equals(ElementType.SINK))
				dialogTitle = Messages.getText("UncertaintyGraph_SinkTitle");
			else if(elementType.equals(ElementType.SUBBASIN))
				dialogTitle = Messages.getText("UncertaintyGraph_SubbasinTitle");
			this.setTitle(MessageFormat.format(dialogTitle, new Object[]{elementName}));
			
			// start with a clean slate
			Container contentPane = this.getContentPane();
			// Clearing first means a repeated createContent replaces the earlier graph instead of
			// adding a second one.
			contentPane.removeAll();
			
			graphPanel = new UncertaintyGraphPanel(this, model, elementName, timeSeries);
			graphPanel.initialize();
			contentPane.add(graphPanel);
			
			// size the panel based on the parent's default size
			int w = 600;
			try { 
				// With no parent yet, getParent() is null. The exception is caught and the 600
				// default gives 600 by 499.
				w = (int)(0.65 * this.getParent().getWidth());
			} catch (NullPointerException ne) { 
				// do nothing - the default values are okay
			}
			this.setSize(w, (int)(0.8333 * w)); 
			this.setVisible(true);
			this.getContentPane().setVisible(true);
		});// SwingUtilities.invokeLater
	}// createContent

	@Override
	public String getKeyName() {
		return getSubtitle();
	}

	@Override
	public String getModelName() {
		return getProjectKey();
	}
}
