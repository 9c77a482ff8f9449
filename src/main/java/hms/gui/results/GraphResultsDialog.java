package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.HelpAware;
import hms.model.optimization.TrialProject;
import hms.util.PrintManager;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Dialog showing optimization results in time series, compare and residual tabs.
 *
 */
public class GraphResultsDialog extends BaseGraphFrame {
	
	/* ==========================================================
	 * Properties
	 */

    /**
     * The JTabbedPane that hold the time series, compare, and residual tabs.
     */
    private JTabbedPane tabbedPane;

	/**
	 * Actual computed vs observed. 
	 */
	protected OptResultGraphView timeSeriesPanel;
	
	/**
	 * The graph object that contains the displayed data for the comparison tab. 
	 */
	protected OptResultGraphView comparePanel;
	
	/**
	 * The graph object that contains the displayed data for the residuals tab.
	 */
	protected OptResultGraphView residualPanel;
	
	/* ==========================================================
	 * Constructors
	 */
	
    /**
     * Create a new graph results dialog for the given trial project. Call
     * {@link #createContent()} to build and show the content.
     */
    public GraphResultsDialog(TrialProject trialProject) {
    	super(trialProject);
        setIconImage(IconStore.getIcon("EX_Graph").getImage());
        setResizable(true);
		// The window's close box does nothing by itself; teardown goes through close() or
		// closeWindow(). Both check isVisible(), so a second call does nothing.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		// handle things manually
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    }

	/* ==========================================================
	 * Container Methods
	 */
    
    /**
     * Remember to clean up after ourselves.
     */
    @Override
    public void close() {
        // Deferred to the Swing event thread. As in closeDialog(), each panel is released before
        // its reference is cleared.
        SwingUtilities.invokeLater(() -> {
            if (isVisible()) {
                setVisible(false);

                timeSeriesPanel.release();
                timeSeriesPanel = null;
                comparePanel.release();
                comparePanel = null;
                residualPanel.release();
                residualPanel = null;
                model = null;
                
                Hms.hmsDialogManager().removeDialog((HelpAware) this);
                dispose();
            }
        });
    }
	
    /**
     * Remember to clean up after ourselves.
     */
    @Override
    public void closeDialog() {
    	if (isVisible()) {
    		setVisible(false);
    		
            // Runs on the calling thread. Each panel is closed before its reference is cleared.
            timeSeriesPanel.release();
            timeSeriesPanel = null;
            comparePanel.release();
            comparePanel = null;
            residualPanel.release();
            residualPanel = null;
            
            Hms.hmsDialogManager().removeDialog((HelpAware) this);
            dispose();
    	}
    }

	@Override
	public void print() {
		// Prints all three tabs, whichever one is selected.
		PrintManager.print(timeSeriesPanel, true);
		PrintManager.print(comparePanel, true);
		PrintManager.print(residualPanel, true);
	}
	

    @Override
    protected BaseObjFunGraphPanel createGraphPanel() {
        // Returns the selected tab. Every tab added in createContent() is an OptResultGraphView,
        // so the cast holds.
        return (BaseObjFunGraphPanel) tabbedPane.getSelectedComponent();
    }
	
    /**
     * Fully initialize and load the content
     */
    @Override
    public void createContent() {
        // Built on the Swing event thread. removeAll() lets a repeated call rebuild the content
        // instead of stacking a second copy.
        SwingUtilities.invokeLater(() -> {

            // Setup the window title.
            String titleText = Messages.getText("OptResultGraph_Title");
            String nameText = MessageFormat.format(titleText, model.getName());
            setTitle(nameText);

            Container c = getContentPane();
            c.removeAll();
            c.setLayout(new BorderLayout());
	        
            // Set up tabbed pane and its tabs, which will be the Time Series tab,
            // the Compare tab and the Residual tab. 
            tabbedPane = new JTabbedPane(JTabbedPane.TOP);

            // Draw the time series graph
            timeSeriesPanel = new OptResultGraphView(this, model, 0);
            timeSeriesPanel.initialize();
            tabbedPane.add(Messages.getText("OptResultGraph_Tab_TimeSeries"), timeSeriesPanel);

            // Draw the scatterplot graph
            comparePanel = new OptResultGraphView(this, model, 1);
            comparePanel.initialize();
            tabbedPane.add(Messages.getText("OptResultGraph_Tab_Compare"), comparePanel);

            // Draw the residual graph
            residualPanel = new OptResultGraphView(this, model, 2);
            residualPanel.initialize();
            tabbedPane.add(Messages.getText("OptResultGraph_Tab_Residuals"), residualPanel);
            
	        tabbedPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	        c.add(tabbedPane, BorderLayout.CENTER);
	        // Keeps panel pointing at the visible tab whenever the selection changes.
	        tabbedPane.addChangeListener(e -> {
                // Track the panel of the selected tab
                this.graphPanel = createGraphPanel();
            });

            // Track the panel of the selected tab
            this.graphPanel = createGraphPanel();

            sizeToParent();

            // Add to the dialog
	        c.add(createToolBar(), BorderLayout.WEST);
	        
            setSize(600, 500);

            setVisible(true);
            getContentPane().setVisible(true);
	    });
	}

    @Override
    protected JToolBar createToolBar() {
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.setOrientation(JToolBar.VERTICAL);

        // Arrow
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
        arrowButton.setToolTipText(Messages.getText("ElemGraph_Arrow_TT"));
        arrowButton.addActionListener(event -> {
	        // One tool mode is applied to all three views, so switching tabs keeps the chosen
	        // tool.
	        timeSeriesPanel.usePointerAdapter();
	        comparePanel.usePointerAdapter();
	        residualPanel.usePointerAdapter();
		});

        // Zoom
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
        zoomButton.setToolTipText(Messages.getText("ElemGraph_Zoom_TT"));
        zoomButton.addActionListener(event -> {
            timeSeriesPanel.useZoomAdapter();
            comparePanel.useZoomAdapter();
            residualPanel.useZoomAdapter();
        });
        
		// The group makes the two tools exclusive. setSelected() fires no action event, so no view
		// is switched to pointer mode here.
		ButtonGroup group = new ButtonGroup();
        group.add(arrowButton);
        group.add(zoomButton);
        arrowButton.setSelected(true);
        
        toolBar.add(arrowButton);
        toolBar.add(zoomButton);
        
        return toolBar;
    }

    /**
     * Sizes the dialog relative to its owner, as the result frames do: 65% of the owner's width
     * (600 without an owner) and five sixths of that as height.
     */
    protected void sizeToParent() {
        int width = 600;
        try {
            width = (int) (0.65 * getParent().getWidth());
        } catch (NullPointerException e) {
            // no parent yet: keep the default width
        }
        setSize(width, (int) (0.8333 * width));
    }
}
