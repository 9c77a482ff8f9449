package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.HelpAware;
import hms.model.data.SeriesType;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.util.PrintManager;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**Dialog window to display an uncertainty graph for an element,
 * as an independent dialog window.
 */
public class UncertaintyGraphWindow extends GraphDialog
{
	protected MonteCarloAnalysis model;
	protected String elementName;
	protected SeriesType timeSeries;

	/**Constructor for the graph window dialog.
	 * @param model the model cast as the data owner object
	 * @param elementName the element to process 
	 * @param timeSeries the time series to display
	 */
	public UncertaintyGraphWindow(MonteCarloAnalysis model, String elementName, SeriesType timeSeries)
	{
		this.setIconImage(IconStore.getIcon("EX_Graph").getImage());
		this.setResizable(true);
		// Enabling window events lets processWindowEvent receive them even though no
		// WindowListener is registered.
		this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		// With DO_NOTHING_ON_CLOSE, WINDOW_CLOSING is handled only by closeDialog().
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		
		// save references
		this.model = model;
		this.elementName = elementName;
		this.timeSeries = timeSeries;
	}// UncertaintyGraphWindow constructor
	
	/**Method to catch the graph window close event.
	 * @param We the AWT WindowEvent object to process
	 */
	@Override
	public void processWindowEvent(WindowEvent We)
	{
		// The closing event is not passed to super; every other event is.
		if(We.getID() == WindowEvent.WINDOW_CLOSING)
			closeDialog();
		else
			super.processWindowEvent(We);
	}
	
	/**Queue the closing of this window on the event dispatch thread.
	 */
	@Override
	public void close()
	{
		// The queued closer clears references without calling graphPanel.release(); closeDialog()
		// does call it.
		SwingUtilities.invokeLater(new UncertaintyGraphWindowCloser(this, this));
	}// close
	
	/**Method called from the WindowClosing event handler to hide 
	 * this window and free memory by clearing the references to the graph panel.
	 */
	@Override
	public void closeDialog()
	{
		// The visibility check makes a second call a no-op, so the null graphPanel is never
		// released twice.
		if(isVisible())
		{
			setVisible(false);
			 // free memory space
			((UncertaintyGraphPanel) graphPanel).release(); 
			graphPanel = null; 
			
			// remove this dialog's help menu options
			Hms.hmsDialogManager().removeDialog((HelpAware)this);
			dispose();
		}// if(isVisible
	}// closeDialog
	
	/**Method to print the graph by calling the PrintManager.
	 */
	@Override
	public void print()
	{
		// graphPanel exists only after createContent has run and before the window is closed.
		PrintManager.print(graphPanel, true);
	}// print
	
	// help ID interface methods
	@Override
	public String getTableId() {return elementName;}
	@Override
	public String getSubtitle() {return elementName;}
	@Override
	public String getKeyName() {return "";}
	// end help ID interface methods
	// title bar interface methods
	/**Get a label to identify the owning model.
	 * @return the model name
	 */
	@Override
	public String getLabel() {return model.getName();}
	/**Get the run type of the MonteCarloAnalysis model owning the data shown by this panel.
	 * @return the model's runtype
	 */
	@Override
	public ComputeType getProject() {return model.getComputeType();}
	/**Get the time series represented by this panel.
	 * @return the SeriesType
	 */
	@Override
	public SeriesType getSeriesType() {return timeSeries;}
	
	/**Create the correct content for this graph window depending on the 
	 * type of element passed to the class.
	 */
	@Override
	public void createContent()
	{
		// The whole build runs on the event dispatch thread. model.getElement(elementName) must
		// return an element, or the call throws.
		SwingUtilities.invokeLater(() -> {
			String dialogTitle = "";
			ElementType elementType = model.getElement(elementName).getElementType();
			// A type not listed below leaves the title pattern empty, so the title comes out
			// empty.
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
			// The message pattern receives elementName as argument {0}.
			this.setTitle(MessageFormat.format(dialogTitle, new Object[]{elementName}));
			
			// start with a clean slate
			Container contentPane = this.getContentPane();
			// Clearing first means a repeated createContent replaces the earlier content instead
			// of adding to it.
			contentPane.removeAll();
			contentPane.setLayout(new BorderLayout());
			
			graphPanel = new UncertaintyGraphPanel(this, model, elementName, timeSeries);
			graphPanel.initialize();
			contentPane.setLayout(new BorderLayout());
			contentPane.add(graphPanel, BorderLayout.CENTER);
			this.removeViewMenuItems();
			// The pointer and zoom toolbar sits on the west edge.
			contentPane.add(createToolBar(), BorderLayout.WEST);
			// The size is fixed at 600 by 500 whatever the parent.
			this.setSize(600, 500);
			// The window is shown only after the graph and toolbar are added, so its first paint
			// already includes them.
			this.setVisible(true);
			this.getContentPane().setVisible(true);
		});// SwingUtilities.invokeLater
	}// createContent
	
	/**Build the vertical toolbar holding the pointer and zoom buttons.
	 * @return the toolbar for other display panels to use
	 */
	@Override
	protected JToolBar createToolBar()
	{
		// create an empty toolbar
		JToolBar tb = new JToolBar();
		// The toolbar is fixed in place and stacks its buttons vertically.
		tb.setFloatable(false);
		tb.setOrientation(SwingConstants.VERTICAL);
		
		// add zoom and selection buttons
		JToggleButton b1 = new JToggleButton();
		b1.setIcon(IconStore.getIcon("TOOLBAR_Pointer_Default"));
		b1.setRolloverIcon(IconStore.getIcon("TOOLBAR_Pointer_MouseOver"));
		b1.setPressedIcon(IconStore.getIcon("TOOLBAR_Pointer_Selected"));
		b1.setSelectedIcon(IconStore.getIcon("TOOLBAR_Pointer_Selected"));
		b1.setBorderPainted(false);
		b1.setFocusPainted(false);
		b1.setContentAreaFilled(false);
		// Equal minimum, maximum and preferred sizes keep each button at 26 by 26 inside the
		// vertical toolbar.
		b1.setMinimumSize(new Dimension(26, 26));
		b1.setMaximumSize(new Dimension(26, 26));
		b1.setPreferredSize(new Dimension(26, 26));
		b1.setToolTipText(Messages.getText("ElemGraph_Arrow_TT"));
		b1.addActionListener(new UncertaintyGraphArrowListener(this));

		JToggleButton b2 = new JToggleButton();
		b2.setIcon(IconStore.getIcon("TOOLBAR_Zoom_Default"));
		b2.setRolloverIcon(IconStore.getIcon("TOOLBAR_Zoom_MouseOver"));
		b2.setPressedIcon(IconStore.getIcon("TOOLBAR_Zoom_Selected"));
		b2.setSelectedIcon(IconStore.getIcon("TOOLBAR_Zoom_Selected"));
		b2.setBorderPainted(false);
		b2.setFocusPainted(false);
		b2.setContentAreaFilled(false);
		b2.setMinimumSize(new Dimension(26, 26));
		b2.setMaximumSize(new Dimension(26, 26));
		b2.setPreferredSize(new Dimension(26, 26));
		b2.setToolTipText(Messages.getText("ElemGraph_Zoom_TT"));
		b2.addActionListener(new UncertaintyGraphZoomListener(this));

		// The group makes pointer and zoom exclusive. setSelected fires no ActionEvent, so no
		// listener runs here.
		ButtonGroup group = new ButtonGroup();
		group.add(b1); 
		group.add(b2);
		b1.setSelected(true);
		tb.add(b1);
		tb.add(b2);
		return tb;
	}// removeEditMenuItems
}// UncertaintyGraphWindow
