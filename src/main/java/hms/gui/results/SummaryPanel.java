/*
 * Builds the shared parts of a Swing panel that summarizes one computed result (a run,
 * optimization trial, forecast, depth-area analysis or frequency analysis), and prints its visible
 * text on one page. Every lookup branches on the project's compute type to pick the matching
 * results registry from ProjectDataRegistry. It passes that registry the project name plus
 * whichever of variant, point and scenario its methods take. Subclasses supply the content through
 * createBody and layoutContent, and can use the create*Panel helpers here. rebuild, refreshView
 * and setLinearSelected clear the panel and call layoutContent again on the event thread. Three
 * listeners built in the constructor over the results registry, the settings and the engine are
 * released by dispose.
 */
package hms.gui.results;

import hec.heclib.util.HecTime;

import hms.Hms;
import hms.Messages;
import hms.ParameterValue;
import hms.cache.FlowSummary;
import hms.cache.PoolElevSummary;
import hms.cache.SimulationResult;
import hms.cache.StageSummary;
import hms.cache.SweSummary;
import hms.gui.Disposable;
import hms.gui.GraphOwner;
import hms.model.blend.Forecast;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.optimization.TrialProject;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.RunProject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Abstract parent class for panels summarizing the results of a compute.
 * Children of this class must implement two methods:  one for creating the
 * body of the GUI content, and one which lays out the content.<p>
 * 
 * The panel listens to the compute data and the engine, and can print its
 * text content scaled to fit a single page.
 */
public abstract class SummaryPanel extends JPanel 
	implements Disposable, Printable {
	
	/** The current HMS project context. */
	protected ComputeBase project;
	/** The current variant for this data display. */
	protected String variant;
	/** The current point for this data display. */
	protected String point;	
	/** The current scenario for this data display. */
	protected String scenario;
	
	/** Boolean indicating the user-specified preference for units display. */
	protected boolean linearSelected = true;
	
	/**
	 * Window that owns this panel. closeDialog closes it, and dispose drops the reference, so it
	 * is null once the panel is disposed.
	 */
	private GraphOwner dialog;
	
    /** JPanel containing GUI content displayed to the user. */
    protected JPanel unitsPanel;
    /** JPanel containing GUI content displayed to the user. */
    protected JPanel detailPanel;
    /** JPanel containing GUI content displayed to the user. */
    protected JPanel flowPanel;
    /** JPanel containing GUI content displayed to the user. */
    protected JPanel stagePanel;
    /** JPanel containing GUI content displayed to the user. */
    protected JPanel volumePanel;    
    /** JPanel containing GUI content displayed to the user. */
    protected JPanel poolPanel;
    /** JPanel containing GUI content displayed to the user. */
    protected JPanel swePanel;    
 	
    /**
     * Listener over the results registry that matches the compute type. It stays null for any type
     * the constructor does not handle, which is why dispose checks it before unregistering.
     */
    private SummaryProjectChangeListener runListener;
    /**
     * Listener over the registry settings, created for every compute type and detached in dispose.
     */
    private SummaryModelListener2 gageListener;
    /**
     * Listener over the engine, created for every compute type and detached in dispose.
     */
    private SummaryProjectManagerListener2 engineListener;    
    
    /**
     * Creates a new summary panel.
     */
    public SummaryPanel(GraphOwner dialog, ComputeBase project, 
    		String variant, String point, String scenario) {
    	// Values are stored before any listener is built, since each listener receives this panel
    	// and may read its fields.
    	this.dialog = dialog;
        this.project = project;
        this.variant = variant;
        this.point = point;
        this.scenario = scenario;
        
        // Chooses the results registry for runListener with the same five-way branch that every
        // lookup below uses. A type outside these five leaves runListener null.
        if (project.getComputeType().equals(ComputeType.RUN))	{
        	runListener = new SummaryProjectChangeListener(this, 
        			ProjectDataRegistry.getRunResults(), this);
        } else if (project.getComputeType().equals(ComputeType.TRIAL))	{
        	runListener = new SummaryProjectChangeListener(this, 
        			ProjectDataRegistry.getOptimizationResults(), this);
        } else if (project.getComputeType().equals(ComputeType.DEPTH_AREA))	{
        	runListener = new SummaryProjectChangeListener(this, 
        			ProjectDataRegistry.getDepthAreaResults(), this);
        } else if (project.getComputeType().equals(ComputeType.FORECAST))	{
        	runListener = new SummaryProjectChangeListener(this, 
        			ProjectDataRegistry.getForecastResults(), this);
        } else if (project.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS))	{
        	runListener = new SummaryProjectChangeListener(this, 
        			ProjectDataRegistry.getFrequencyResults(), this);        	
        }
        // Unlike runListener, the settings and engine listeners do not depend on the compute type.
        gageListener = new SummaryModelListener2(this, 
        		ProjectDataRegistry.getSettings(), this);
        engineListener = new SummaryProjectManagerListener2(this, 
        		Hms.hmsEngine(), this);
    }
     
    protected abstract JPanel createBody();
	/**
	 * Must add all content from scratch. rebuild, refreshView and setLinearSelected call it right
	 * after removeAll, so anything it does not add again vanishes from the panel.
	 */
	protected abstract void layoutContent();
    
    @Override
    public void dispose() {
		// The panel is hidden before its references are cleared.
		this.setVisible(false);
    	
    	// Once project is null, getType and every lookup that reads it throw, so no rebuild,
    	// refresh or print may run after dispose.
    	this.project = null;
    	// Each listener is released once and then nulled, so a second call to dispose skips it.
    	if (runListener != null) {
    		runListener.unregister();
    		runListener = null;
    	}
    	if (gageListener != null) {
    		gageListener.detach();
    		gageListener = null;
    	}
    	if (engineListener != null) {
    		engineListener.detach();
    		engineListener = null;
    	}
    	dialog = null;
    }
    
    final void closeDialog() {
    	// The owner is copied first because dispose sets dialog to null.
    	GraphOwner dialogCopy = dialog;
    	dispose();
    	// If the panel was already disposed, the copy is null and the catch lets the call return
    	// quietly instead of failing.
    	try {
    		dialogCopy.close();
    		dialogCopy = null;
    	} catch (NullPointerException e) { }
    }    
    
    /**
     * Every type-based branch in this class goes through here, so all of them depend on project
     * still being set.
     */
    public ComputeType getType() { return project.getComputeType(); }

    /**
     * Returns the name of the project.
     * 
     * @return the name of the project.
     */
    public String getProjectName() { return project.getName(); }

    /**
     * Returns the variant of the current selection.
     * 
     * @return the variant of the current selection.
     */
    public String getVariant() { return this.variant; }

    /**
     * Returns the point of the current selection.
     * 
     * @return the point of the current selection.
     */
    public String getPoint() { return this.point; }
    
    /**
     * Returns the scenario name for the data.
     * 
     * @return the scenario name for the data.
     */
    public String getScenario() { return this.scenario; }
    
    /**
     * Builds the header as a vertical stack. The first row holds the project and compute names.
     * The second holds the optional point or variant, then the element type with the scenario.
     * After a 6-pixel gap comes a grid of start and end times, basin and meteorology names, last
     * execution time and, for runs and depth-area analyses, the control name.
     */
    protected JPanel createSummaryPanel() {
    	
    	// Reused for each caption and value in the grid. The compute type must be one of the five
    	// handled below, because the start and end captions are only assigned for those.
    	JLabel label = null;
	   	JLabel lblProjTitle = new JLabel(Messages.getString("ElementSum_Project"),
    			JLabel.TRAILING);
    	// The project name comes from the registry's current project, while the run name beside it
    	// comes from this compute's own name.
    	JLabel lblProjName = new JLabel(ProjectDataRegistry.getProject().name(),
    			JLabel.LEADING);
    	JLabel lblRunTitle = null;
    	if (getType().equals(ComputeType.RUN))
    		lblRunTitle = new JLabel(Messages.getString("ElementSum_Run"), JLabel.TRAILING);
    	else if (getType().equals(ComputeType.TRIAL))
    		lblRunTitle = new JLabel(Messages.getString("ElementSum_Opt"), JLabel.TRAILING);
    	else if (getType().equals(ComputeType.FORECAST))
    		lblRunTitle = new JLabel(Messages.getString("ElementSum_For"), JLabel.TRAILING);
    	else if (getType().equals(ComputeType.DEPTH_AREA))
    		lblRunTitle = new JLabel(Messages.getString("ElementSum_Daa"), JLabel.TRAILING);
    	else if (getType().equals(ComputeType.FREQUENCY_ANALYSIS))
    		lblRunTitle = new JLabel(Messages.getString("ElementSum_Fac"), JLabel.TRAILING);    		
    	JLabel lblRunName = new JLabel(getProjectName(), JLabel.LEADING);
	   	JLabel lblPointTitle = null;
	   	JLabel lblPointName = null; 
	   	// Depth-area shows its point. Frequency and forecast show the variant, but only when it is
	   	// not empty. Otherwise both labels stay null and the second row omits them. For frequency
	   	// and forecast, variant must be non-null because its length is read.
	   	if (getType().equals(ComputeType.DEPTH_AREA))	{
	   		lblPointTitle = new JLabel(Messages.getString("ElementSum_DaaPoint"),
	   				JLabel.TRAILING);
	   		lblPointName = new JLabel(getPoint(), JLabel.LEADING);
    	} else if (getType().equals(ComputeType.FREQUENCY_ANALYSIS) && 
    			getVariant().length() > 0)	{
	   		lblPointTitle = new JLabel(Messages.getString("ElementSum_FacVariant"),
	   				JLabel.TRAILING);
	   		lblPointName = new JLabel(getVariant(), JLabel.LEADING);
    	} else if (getType().equals(ComputeType.FORECAST) && getVariant().length() > 0) {
	   		lblPointTitle = new JLabel(Messages.getString("ElementSum_ForVariant"),
	   				JLabel.TRAILING);
	   		lblPointName = new JLabel(getVariant(), JLabel.LEADING);    		
    	}
    	// getFeatureType can return null, which leaves this label without text.
    	JLabel lblFeatureTitle = new JLabel(getFeatureType(),
    			JLabel.TRAILING);   		
    	JLabel lblScenario = new JLabel(getScenario(), JLabel.LEADING);

    	JPanel topGroup = new JPanel();
 
        // Default constraints keep gridx relative, so each add lands to the right of the previous
        // one on a single row: caption, 2-pixel gap, name, 16-pixel gap, caption, 2-pixel gap,
        // name.
        GridBagLayout gb0 = new GridBagLayout();
        GridBagConstraints gbc0 = new GridBagConstraints();
        
        topGroup.setLayout(gb0);
        topGroup.add(lblProjTitle, gbc0);
        topGroup.add(Box.createHorizontalStrut(2), gbc0);
        topGroup.add(lblProjName, gbc0);
        topGroup.add(Box.createHorizontalStrut(16), gbc0);
        topGroup.add(lblRunTitle, gbc0);
        topGroup.add(Box.createHorizontalStrut(2), gbc0);
        topGroup.add(lblRunName, gbc0);

      	JPanel topInnerGroup = new JPanel();

        GridBagLayout gb1 = new GridBagLayout();
        GridBagConstraints gbc1 = new GridBagConstraints();
        
        topInnerGroup.setLayout(gb1);
        // The point or variant pair and its trailing 16-pixel gap are added only when both labels
        // were created above.
        if (lblPointTitle != null && lblPointName != null)	{
        	topInnerGroup.add(lblPointTitle, gbc1);
        	topInnerGroup.add(Box.createHorizontalStrut(2), gbc1);
        	topInnerGroup.add(lblPointName, gbc1);
        	topInnerGroup.add(Box.createHorizontalStrut(16), gbc1);
        }
        topInnerGroup.add(lblFeatureTitle, gbc1);
        topInnerGroup.add(Box.createHorizontalStrut(2), gbc1);
        topInnerGroup.add(lblScenario, gbc1);
        
        // The two rows are stacked vertically, and the grid is appended to the same stack further
        // down.
        JPanel label0 = new JPanel();
        label0.setLayout(new BoxLayout(label0, BoxLayout.Y_AXIS));
        label0.add(topGroup);
        label0.add(topInnerGroup); 
 
        // Five columns: caption, value, 24-pixel strut, caption, value. Rows 0, 1 and 2 hold start
        // with basin, end with meteorology, and execution time with control.
        JPanel middleGroup = new JPanel(new GridBagLayout());
        GridBagConstraints gbc2 = new GridBagConstraints();
        
        gbc2.gridx = 0; gbc2.gridy = 0;
        // The anchor persists on the reused constraints object, so every later cell stays
        // left-aligned without setting it again.
        gbc2.anchor = GridBagConstraints.WEST;
        if (getType().equals(ComputeType.RUN))
            label = new JLabel(Messages.getString("ElementSum_StartRun"));
        else if (getType().equals(ComputeType.TRIAL))
            label = new JLabel(Messages.getString("ElementSum_StartOpt"));
        else if (getType().equals(ComputeType.FORECAST))
            label = new JLabel(Messages.getString("ElementSum_StartFor"));
        else if (getType().equals(ComputeType.DEPTH_AREA))
            label = new JLabel(Messages.getString("ElementSum_StartDaa"));
        else if (getType().equals(ComputeType.FREQUENCY_ANALYSIS))
            label = new JLabel(Messages.getString("ElementSum_StartFac"));            
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        middleGroup.add(label, gbc2);
        gbc2.gridx = 1;
        // The start and end times are formatted with false, while the execution time in
        // getExecutionTime is formatted with true.
        label = new JLabel(DataUtil.formatTime(getStartTime(), false));
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        middleGroup.add(label, gbc2);    	
        gbc2.gridx = 2;
        middleGroup.add(Box.createHorizontalStrut(24), gbc2);
        gbc2.gridx = 3;   
        label = new JLabel(Messages.getString("ElementSum_Basin"));
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        middleGroup.add(label, gbc2);   
        gbc2.gridx = 4;
        label = new JLabel(getBasinName());
        label.setHorizontalTextPosition(SwingConstants.LEFT);  
        middleGroup.add(label, gbc2);
        // Moving to row 1 resets gridx to 0, and the cells then follow the same column order as
        // row 0.
        gbc2.gridx = 0; gbc2.gridy = 1;
        gbc2.anchor = GridBagConstraints.WEST;
        if (getType().equals(ComputeType.RUN))
            label = new JLabel(Messages.getString("ElementSum_EndRun"));
        else if (getType().equals(ComputeType.TRIAL))
            label = new JLabel(Messages.getString("ElementSum_EndOpt"));
        else if (getType().equals(ComputeType.FORECAST))
            label = new JLabel(Messages.getString("ElementSum_EndFor"));
        else if (getType().equals(ComputeType.DEPTH_AREA))
            label = new JLabel(Messages.getString("ElementSum_EndDaa"));
        else if (getType().equals(ComputeType.FREQUENCY_ANALYSIS))
            label = new JLabel(Messages.getString("ElementSum_EndFac"));              
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        middleGroup.add(label, gbc2);
        gbc2.gridx = 1;
        label = new JLabel(DataUtil.formatTime(getEndTime(), false));
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        middleGroup.add(label, gbc2);      
        gbc2.gridx = 2;
        middleGroup.add(Box.createHorizontalStrut(24), gbc2);      
        gbc2.gridx = 3;   
        label = new JLabel(Messages.getString("ElementSum_Met"));
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        middleGroup.add(label, gbc2);   
        gbc2.gridx = 4;
        label = new JLabel(getMetName());
        label.setHorizontalTextPosition(SwingConstants.LEFT);  
        middleGroup.add(label, gbc2);       
    	gbc2.gridx = 0; gbc2.gridy = 2;
        middleGroup.add(new JLabel(Messages.getString("ElementSum_ExecutionTime")),
        		gbc2);    	
    	gbc2.gridx = 1; 
    	label = new JLabel(getExecutionTime());
    	// updateExecutionTime finds this label by name. The name must stay unique among labels in
    	// the panel and match the string used there.
    	label.setName("last_execute"); // NOI18N
        middleGroup.add(label, gbc2);
    	gbc2.gridx = 2;
        middleGroup.add(Box.createHorizontalStrut(24), gbc2);
        // Depth-area analyses get the control caption too, but getControlName only reads run
        // projects, so their value label is empty.
        if (getType().equals(ComputeType.RUN) ||
        		getType().equals(ComputeType.DEPTH_AREA))	{
        	gbc2.gridx = 3;   
        	middleGroup.add(new JLabel(Messages.getString("ElementSum_Control")),
        			gbc2);   
        	gbc2.gridx = 4;
        	middleGroup.add(new JLabel(getControlName()),
        			gbc2);
        }        
   		// A 6-pixel vertical gap separates the two name rows from the grid.
   		label0.add(Box.createVerticalStrut(6));
   		label0.add(middleGroup);

        return label0;
    }
    
    /**
     * Builds the volume-units chooser: a caption and two radio buttons. Their texts come in US or
     * SI form depending on the stored result's unit system.
     */
    protected JPanel createUnitsPanel() {
    	
        String linearString = Messages.getString("Summary_Linear_US");
        String volumeString = Messages.getString("Summary_Volume_US");        
    	// A unit system of 2 selects the SI strings. Any other value keeps the US ones, including
    	// the 0 that getUnitSystem returns when no result is found.
    	if (getUnitSystem() == 2)	{
            linearString = Messages.getString("Summary_Linear_SI");
            volumeString = Messages.getString("Summary_Volume_SI");        		
    	}
       	JRadioButton linearButton = new JRadioButton(linearString);
       	JRadioButton volumeButton = new JRadioButton(volumeString);
       	
       	linearButton.addActionListener(new SummaryShowListener(this));
       	volumeButton.addActionListener(new SummaryHideListener(this));
  
       	// The group makes the two buttons mutually exclusive.
       	ButtonGroup group = new ButtonGroup();
        group.add(linearButton);
        group.add(volumeButton);
         			
		// The selection mirrors linearSelected because each layout builds a new pair of buttons,
		// and the new pair must show the current choice.
		if (linearSelected)
			linearButton.setSelected(true);	
		else
			volumeButton.setSelected(true);	
			
        JLabel balanceLabel = new JLabel(
        		Messages.getString("ElementSum_VolumeUnits"));
            
    	// The caption and the two buttons sit in columns 0, 1 and 2 of a single row.
    	JPanel right = new JPanel(new GridBagLayout());
        GridBagConstraints gbc4 = new GridBagConstraints();
        gbc4.gridx = 0; gbc4.gridy = 0;          
        right.add(balanceLabel, gbc4);
        gbc4.gridx = 1;
        right.add(linearButton, gbc4);
        gbc4.gridx = 2;
        right.add(volumeButton, gbc4);           
               	            
		// A 6-pixel gap goes above the row, as in the header.
		JPanel label4 = new JPanel();
   		label4.setLayout(new BoxLayout(label4, BoxLayout.Y_AXIS));
   		label4.add(Box.createVerticalStrut(6));   		
   		label4.add(right);
        
        return label4;
    }
    
    /**
     * Returns a titled grid of observed-flow statistics for the gage. It returns null when there
     * is no result, no flow summary or no observed data, so callers must handle a null panel.
     */
    protected JPanel createFlowPanel() {

        // This local shadows the flowPanel field. The method only returns the panel and leaves the
        // field unchanged.
        JPanel flowPanel = null;
    	
    	SimulationResult result = null;
    	// Same registry choice as the constructor. Forecast adds the variant, depth-area the
    	// point, and frequency both point and variant, in the argument order each registry takes.
    	if (getType().equals(ComputeType.RUN))	{
    		result = ProjectDataRegistry.getRunResults().getResult(
    				getProjectName(), scenario, false);
    	} else if (getType().equals(ComputeType.TRIAL))	{
    		result = ProjectDataRegistry.getOptimizationResults().getResult(
    				getProjectName(), scenario, false);
    	} else if (getType().equals(ComputeType.FORECAST))	{
    		result = ProjectDataRegistry.getForecastResults().getResult(
    				getProjectName(), variant, scenario, false);
    	} else if (getType().equals(ComputeType.DEPTH_AREA))	{
    		result = ProjectDataRegistry.getDepthAreaResults().getResult(
    				getProjectName(), point, scenario, false);
    	} else if (getType().equals(ComputeType.FREQUENCY_ANALYSIS))	{
    		result = ProjectDataRegistry.getFrequencyResults().getResult(
    				getProjectName(), point, scenario, variant, false);    		
    	}
	    	
	    FlowSummary gm = null;
    	// With no matching result, result is null and this call throws. The catch leaves gm null
    	// so the method returns null just below.
    	try {
    		gm = result.getFlowSummary();
    	} catch (NullPointerException npe) { }
	    
	    if (gm == null)
    		return flowPanel;
	    
	    // A summary that carries no observed data also yields no panel.
	    if (!gm.hasObservedData())
    		return flowPanel;
	    
	    // The gage id appears only in the titled border.
	    String gageId = gm.gageId;

    	flowPanel = new JPanel(new GridBagLayout());
    	
        // The title joins a caption and the gage id. The inner empty border pads the content by 4
        // pixels at the top, 8 on the left, 4 at the bottom and 4 on the right.
        flowPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(Messages.getString("ElementSum_ObsFlowGage") +
                " " + gageId),BorderFactory.createEmptyBorder(4, 8, 4, 4)));
    
        GridBagConstraints gbc5 = new GridBagConstraints();
        gbc5.gridx = 0; gbc5.gridy = 0;
        gbc5.anchor = GridBagConstraints.WEST;
          
        JLabel label5;
        String text;
        // Three unit strings: flow-linear for volume shown as depth, flow for the peak, and volume
        // for the volume. result is non-null here because gm was read from it, and a unit system
        // of 2 switches all three to SI.
        String textFlowUnits = Messages.getString("Summary_Flow_Linear_US");
        String textUnits = Messages.getString("Summary_Flow_US");
        String textUnits2 = Messages.getString("Summary_Volume_US");
    	if (result.getUnitSystem() == 2)	{
    		textFlowUnits = Messages.getString("Summary_Flow_Linear_SI");
    		textUnits = Messages.getString("Summary_Flow_SI");
    		textUnits2 = Messages.getString("Summary_Volume_SI");
    	}    	
    	// One ParameterValue is reused for every number, with setValue called before each
    	// toString.
    	ParameterValue value = new ParameterValue();
        
        label5 = new JLabel(
        		Messages.getString("ElementSum_ObsFlowPeakValue_L"));
        label5.setToolTipText(
        		Messages.getString("ElementSum_ObsFlowPeakValue_TT"));
        label5.setHorizontalTextPosition(SwingConstants.LEFT);
        flowPanel.add(label5, gbc5);
        gbc5.gridx = 1;
        // Row 0 shows the peak value with flow units, then, past the strut, its time in columns 3
        // and 4.
        value.setValue(gm.peakValue);
        text = value.toString();
        text = text.concat(" (" + textUnits + ")");
        flowPanel.add(new JLabel(text), gbc5);
        gbc5.gridx = 2;
        flowPanel.add(Box.createHorizontalStrut(24), gbc5);      
        gbc5.gridx = 3;   
        label5 = new JLabel(
        		Messages.getString("ElementSum_ObsFlowPeakDateTime_L"));
        label5.setToolTipText(
        		Messages.getString("ElementSum_ObsFlowPeakDateTime_TT"));
        label5.setHorizontalTextPosition(SwingConstants.LEFT);
        flowPanel.add(label5, gbc5);   
        gbc5.gridx = 4;
        flowPanel.add(new JLabel(DataUtil.formatTime(gm.peakTime, false)), 
                gbc5);       
        // Row 1 holds only the volume cell, in columns 0 and 1.
        gbc5.gridx = 0; gbc5.gridy = 1;          
        label5 = new JLabel(
        		Messages.getString("ElementSum_ObsFlowVolume_L"));
        label5.setToolTipText(
        		Messages.getString("ElementSum_ObsFlowVolume_TT"));
        flowPanel.add(label5, gbc5);
        gbc5.gridx = 1;
        // The radio choice decides the volume cell. With linearSelected, the depth is shown in
        // flow-linear units, or a not-applicable text when the depth is undefined. Otherwise the
        // volume is shown in volume units without a definedness check.
        if (linearSelected)	{
        	value.setValue(gm.volumeDepth);
        	if (value.isDefined())	{
        		text = value.toString();
        		text = text.concat(" (" + textFlowUnits + ")");
        	} else {
        		text = Messages.getString("ElementSum_NotApplicable");
        	}
        } else {
        	value.setValue(gm.volume);
        	text = value.toString();
        	text = text.concat(" (" + textUnits2 + ")");       	
        }
        flowPanel.add(new JLabel(text), gbc5);       
        gbc5.gridx = 0; gbc5.gridy = 2;
        label5 = new JLabel(
        		Messages.getString("ElementSum_RMSE_L"));
        label5.setToolTipText(
        		Messages.getString("ElementSum_RMSE_TT"));
        label5.setHorizontalTextPosition(SwingConstants.LEFT);
        flowPanel.add(label5, gbc5);
        gbc5.gridx = 1;        
        // RMSE and, in column 4, Nash-Sutcliffe are shown without a unit suffix.
        value.setValue(gm.rmse);
        text = value.toString();
        flowPanel.add(new JLabel(text), gbc5);       
        gbc5.gridx = 2;
        flowPanel.add(Box.createHorizontalStrut(24), gbc5);      
        gbc5.gridx = 3;   
        label5 = new JLabel(
        		Messages.getString("ElementSum_NashSut_L"));
        label5.setToolTipText(
        		Messages.getString("ElementSum_NashSut_TT"));
        flowPanel.add(label5, gbc5);   
        gbc5.gridx = 4;
        value.setValue(gm.nashSutcliffe);
        text = value.toString();
        flowPanel.add(new JLabel(text), gbc5);        
        gbc5.gridx = 0; gbc5.gridy = 3;        
        label5 = new JLabel(
        		Messages.getString("ElementSum_PercentBias_L"));
        label5.setToolTipText(
        		Messages.getString("ElementSum_PercentBias_TT"));
        label5.setHorizontalTextPosition(SwingConstants.LEFT);
        flowPanel.add(label5, gbc5);
        gbc5.gridx = 1;
        // Percent bias gets a literal % suffix instead of a units string.
        value.setValue(gm.percentBias);
        text = value.toString();
        text = text.concat(" %");
        flowPanel.add(new JLabel(text), gbc5); 
        // Row 3 pairs percent bias with the Kling-Gupta value, and this panel has no strut in
        // column 2 of that row.
        gbc5.gridx = 3; gbc5.gridy = 3;
        label5 = new JLabel(
        		Messages.getString("ElementSum_ModKlingGupta_L"));
        label5.setToolTipText(
        		Messages.getString("ElementSum_ModKlingGupta_TT"));
        flowPanel.add(label5, gbc5); 
        gbc5.gridx = 4;
        value.setValue(gm.klingGupta);
        text = value.toString();
        flowPanel.add(new JLabel(text), gbc5); 

        return flowPanel;
    }
    
    /**
     * Same pattern as createFlowPanel, for the stage summary: elevation units, no volume row. It
     * returns null when no result, summary or observed data exists.
     */
    protected JPanel createStagePanel() {

        // This local shadows the stagePanel field, which this method leaves unchanged.
        JPanel stagePanel = null;
    	
    	SimulationResult result = null;
    	// Same per-type registry lookup as createFlowPanel.
    	if (getType().equals(ComputeType.RUN))	{
    		result = ProjectDataRegistry.getRunResults().getResult(
    				getProjectName(), scenario, false);
    	} else if (getType().equals(ComputeType.TRIAL))	{
    		result = ProjectDataRegistry.getOptimizationResults().getResult(
    				getProjectName(), scenario, false);
    	} else if (getType().equals(ComputeType.FORECAST))	{
    		result = ProjectDataRegistry.getForecastResults().getResult(
    				getProjectName(), variant, scenario, false);
    	} else if (getType().equals(ComputeType.DEPTH_AREA))	{
    		result = ProjectDataRegistry.getDepthAreaResults().getResult(
    				getProjectName(), point, scenario, false);
    	} else if (getType().equals(ComputeType.FREQUENCY_ANALYSIS))	{
    		result = ProjectDataRegistry.getFrequencyResults().getResult(
    				getProjectName(), point, scenario, variant, false);    		
    	}
	    	
	    StageSummary gm = null;
    	try {
    		// A missing result throws here and is caught, so gm stays null and null is returned.
    		gm = result.getStageSummary();
    	} catch (NullPointerException npe) { }
	    
	    if (gm == null)
    		return stagePanel;
	    
	    if (!gm.hasObservedData())
    		return stagePanel;
	    
	    String gageId = gm.gageId;

    	stagePanel = new JPanel(new GridBagLayout());
    	
        stagePanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(Messages.getString("ElementSum_ObsStageGage") +
                " " + gageId),BorderFactory.createEmptyBorder(4, 8, 4, 4)));
    
        GridBagConstraints gbc6 = new GridBagConstraints();
        gbc6.gridx = 0; gbc6.gridy = 0;
        gbc6.anchor = GridBagConstraints.WEST;
          
        JLabel label6;
        String text;
        // Only one unit string is needed: elevation, switched to SI when the result's unit system
        // is 2.
        String textUnits = Messages.getString("Summary_Elev_US");
    	if (result.getUnitSystem() == 2)	{
    		textUnits = Messages.getString("Summary_Elev_SI");
    	}     	
    	ParameterValue value = new ParameterValue();
        
        label6 = new JLabel(
        		Messages.getString("ElementSum_ObsStagePeakValue_L"));
        label6.setToolTipText(
        		Messages.getString("ElementSum_ObsStagePeakValue_TT"));
        label6.setHorizontalTextPosition(SwingConstants.LEFT);
        stagePanel.add(label6, gbc6);
        gbc6.gridx = 1;
        // Row 0 holds the peak stage with elevation units and its time.
        value.setValue(gm.peakValue);
        text = value.toString();
        text = text.concat(" (" + textUnits + ")");
        stagePanel.add(new JLabel(text), gbc6);
        gbc6.gridx = 2;
        stagePanel.add(Box.createHorizontalStrut(24), gbc6);      
        gbc6.gridx = 3;   
        label6 = new JLabel(
        		Messages.getString("ElementSum_ObsStagePeakDateTime_L"));
        label6.setToolTipText(
        		Messages.getString("ElementSum_ObsStagePeakDateTime_TT"));
        label6.setHorizontalTextPosition(SwingConstants.LEFT);
        stagePanel.add(label6, gbc6);   
        gbc6.gridx = 4;
        stagePanel.add(new JLabel(DataUtil.formatTime(gm.peakTime, false)), 
                gbc6);       
        // Row 1 holds RMSE and Nash-Sutcliffe without unit suffixes.
        gbc6.gridx = 0; gbc6.gridy = 1;
        label6 = new JLabel(
        		Messages.getString("ElementSum_RMSE_L"));
        label6.setToolTipText(
        		Messages.getString("ElementSum_RMSE_TT"));
        label6.setHorizontalTextPosition(SwingConstants.LEFT);
        stagePanel.add(label6, gbc6);
        gbc6.gridx = 1;        
        value.setValue(gm.rmse);
        text = value.toString();
        stagePanel.add(new JLabel(text), gbc6);       
        gbc6.gridx = 2;
        stagePanel.add(Box.createHorizontalStrut(24), gbc6);      
        gbc6.gridx = 3;   
        label6 = new JLabel(
        		Messages.getString("ElementSum_NashSut_L"));
        label6.setToolTipText(
        		Messages.getString("ElementSum_NashSut_TT"));
        stagePanel.add(label6, gbc6);   
        gbc6.gridx = 4;
        value.setValue(gm.nashSutcliffe);
        text = value.toString();
        stagePanel.add(new JLabel(text), gbc6);        
        // gridy jumps from 1 to 3 because there is no volume row. An empty grid row takes no
        // height, so no gap appears.
        gbc6.gridx = 0; gbc6.gridy = 3;        
        label6 = new JLabel(
        		Messages.getString("ElementSum_PercentBias_L"));
        label6.setToolTipText(
        		Messages.getString("ElementSum_PercentBias_TT"));
        label6.setHorizontalTextPosition(SwingConstants.LEFT);
        stagePanel.add(label6, gbc6);
        gbc6.gridx = 1;        
        value.setValue(gm.percentBias);
        text = value.toString();
        text = text.concat(" %");
        stagePanel.add(new JLabel(text), gbc6);     
        gbc6.gridx = 3; gbc6.gridy = 3;
        label6 = new JLabel(
        		Messages.getString("ElementSum_ModKlingGupta_L"));
        label6.setToolTipText(
        		Messages.getString("ElementSum_ModKlingGupta_TT"));
        stagePanel.add(label6, gbc6); 
        gbc6.gridx = 4;
        value.setValue(gm.klingGupta);
        text = value.toString();
        stagePanel.add(new JLabel(text), gbc6); 

        return stagePanel;
    }    
    
    /**
     * Same pattern for the observed pool-elevation summary, with elevation units. It returns null
     * when no result, summary or observed data exists.
     */
    protected JPanel createPoolElevPanel() {

        // Local panel only, so the poolPanel field is not touched.
        JPanel poolElevPanel = null;
    	
    	SimulationResult result = null;
    	// Same per-type registry lookup as the other summary panels.
    	if (getType().equals(ComputeType.RUN))	{
    		result = ProjectDataRegistry.getRunResults().getResult(
    				getProjectName(), scenario, false);
    	} else if (getType().equals(ComputeType.TRIAL))	{
    		result = ProjectDataRegistry.getOptimizationResults().getResult(
    				getProjectName(), scenario, false);
    	} else if (getType().equals(ComputeType.FORECAST))	{
    		result = ProjectDataRegistry.getForecastResults().getResult(
    				getProjectName(), variant, scenario, false);
    	} else if (getType().equals(ComputeType.DEPTH_AREA))	{
    		result = ProjectDataRegistry.getDepthAreaResults().getResult(
    				getProjectName(), point, scenario, false);
    	} else if (getType().equals(ComputeType.FREQUENCY_ANALYSIS))	{
    		result = ProjectDataRegistry.getFrequencyResults().getResult(
    				getProjectName(), point, scenario, variant, false);    		
    	}
	    	
	    PoolElevSummary gm = null;
    	try {
    		// A missing result throws here, and the catch turns that into a null panel.
    		gm = result.getPoolElevSummary();
    	} catch (NullPointerException npe) { }
	    
	    if (gm == null)
    		return poolElevPanel;
	    
	    if (!gm.hasObservedData())
    		return poolElevPanel;
	    
	    String gageId = gm.gageId;

    	poolElevPanel = new JPanel(new GridBagLayout());
    	
        poolElevPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(Messages.getString("ElementSum_ObsPoolElevGage") +
                " " + gageId),BorderFactory.createEmptyBorder(4, 8, 4, 4)));
    
        GridBagConstraints gbc7 = new GridBagConstraints();
        gbc7.gridx = 0; gbc7.gridy = 0;
        gbc7.anchor = GridBagConstraints.WEST;
          
        JLabel label7;
        String text;
        // Elevation units, switched to SI when the unit system is 2.
        String textUnits = Messages.getString("Summary_Elev_US");
    	if (result.getUnitSystem() == 2)	{
    		textUnits = Messages.getString("Summary_Elev_SI");
    	}     	
    	ParameterValue value = new ParameterValue();
        
        label7 = new JLabel(
        		Messages.getString("ElementSum_ObsPoolElevPeakValue_L"));
        label7.setToolTipText(
        		Messages.getString("ElementSum_ObsPoolElevPeakValue_TT"));
        label7.setHorizontalTextPosition(SwingConstants.LEFT);
        poolElevPanel.add(label7, gbc7);
        gbc7.gridx = 1;
        value.setValue(gm.peakValue);
        text = value.toString();
        text = text.concat(" (" + textUnits + ")");
        poolElevPanel.add(new JLabel(text), gbc7);
        gbc7.gridx = 2;
        poolElevPanel.add(Box.createHorizontalStrut(24), gbc7);      
        gbc7.gridx = 3;   
        label7 = new JLabel(
        		Messages.getString("ElementSum_ObsPoolElevPeakDateTime_L"));
        label7.setToolTipText(
        		Messages.getString("ElementSum_ObsPoolElevPeakDateTime_TT"));
        label7.setHorizontalTextPosition(SwingConstants.LEFT);
        poolElevPanel.add(label7, gbc7);   
        gbc7.gridx = 4;
        poolElevPanel.add(new JLabel(DataUtil.formatTime(gm.peakTime, false)), 
                gbc7);       
        gbc7.gridx = 0; gbc7.gridy = 1;
        label7 = new JLabel(
        		Messages.getString("ElementSum_RMSE_L"));
        label7.setToolTipText(
        		Messages.getString("ElementSum_RMSE_TT"));
        label7.setHorizontalTextPosition(SwingConstants.LEFT);
        poolElevPanel.add(label7, gbc7);
        gbc7.gridx = 1;        
        value.setValue(gm.rmse);
        text = value.toString();
        poolElevPanel.add(new JLabel(text), gbc7);       
        gbc7.gridx = 2;
        poolElevPanel.add(Box.createHorizontalStrut(24), gbc7);      
        gbc7.gridx = 3;   
        label7 = new JLabel(
        		Messages.getString("ElementSum_NashSut_L"));
        label7.setToolTipText(
        		Messages.getString("ElementSum_NashSut_TT"));
        poolElevPanel.add(label7, gbc7);   
        gbc7.gridx = 4;
        value.setValue(gm.nashSutcliffe);
        text = value.toString();
        poolElevPanel.add(new JLabel(text), gbc7);        
        // Row 2 is left empty, as in the stage panel, and takes no height.
        gbc7.gridx = 0; gbc7.gridy = 3;        
        label7 = new JLabel(
        		Messages.getString("ElementSum_PercentBias_L"));
        label7.setToolTipText(
        		Messages.getString("ElementSum_PercentBias_TT"));
        label7.setHorizontalTextPosition(SwingConstants.LEFT);
        poolElevPanel.add(label7, gbc7);
        gbc7.gridx = 1;        
        value.setValue(gm.percentBias);
        text = value.toString();
        text = text.concat(" %");
        poolElevPanel.add(new JLabel(text), gbc7);     
        gbc7.gridx = 3; gbc7.gridy = 3;
        label7 = new JLabel(
        		Messages.getString("ElementSum_ModKlingGupta_L"));
        label7.setToolTipText(
        		Messages.getString("ElementSum_ModKlingGupta_TT"));
        poolElevPanel.add(label7, gbc7); 
        gbc7.gridx = 4;
        value.setValue(gm.klingGupta);
        text = value.toString();
        poolElevPanel.add(new JLabel(text), gbc7); 

        return poolElevPanel;
    }
    
    /**
     * Same pattern for the Swe summary, with the linear length units on the peak value. It returns
     * null when no result, summary or observed data exists.
     */
    protected JPanel createSwePanel() {

        // Local panel only, so the swePanel field is not touched.
        JPanel swePanel = null;
    	
    	SimulationResult result = null;
    	// Same per-type registry lookup as the other summary panels.
    	if (getType().equals(ComputeType.RUN))	{
    		result = ProjectDataRegistry.getRunResults().getResult(
    				getProjectName(), scenario, false);
    	} else if (getType().equals(ComputeType.TRIAL))	{
    		result = ProjectDataRegistry.getOptimizationResults().getResult(
    				getProjectName(), scenario, false);
    	} else if (getType().equals(ComputeType.FORECAST))	{
    		result = ProjectDataRegistry.getForecastResults().getResult(
    				getProjectName(), variant, scenario, false);
    	} else if (getType().equals(ComputeType.DEPTH_AREA))	{
    		result = ProjectDataRegistry.getDepthAreaResults().getResult(
    				getProjectName(), point, scenario, false);
    	} else if (getType().equals(ComputeType.FREQUENCY_ANALYSIS))	{
    		result = ProjectDataRegistry.getFrequencyResults().getResult(
    				getProjectName(), point, scenario, variant, false);    		
    	}
	    	
	    SweSummary gm = null;
    	try {
    		// A missing result throws here, and the catch turns that into a null panel.
    		gm = result.getSweSummary();
    	} catch (NullPointerException npe) { }
  
	    if (gm == null)
    		return swePanel;
	    
	    if (!gm.hasObservedData())
    		return swePanel;
	    
	    String gageId = gm.gageId;

    	swePanel = new JPanel(new GridBagLayout());
    	
        swePanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(Messages.getString("ElementSum_ObsSweGage") +
                " " + gageId),BorderFactory.createEmptyBorder(4, 8, 4, 4)));
    
        GridBagConstraints gbc8 = new GridBagConstraints();
        gbc8.gridx = 0; gbc8.gridy = 0;
        gbc8.anchor = GridBagConstraints.WEST;
          
        JLabel label8;
        String text;
        // Uses the same linear strings as the units chooser, switched to SI when the unit system
        // is 2.
        String textUnits = Messages.getString("Summary_Linear_US");
    	if (result.getUnitSystem() == 2)	{
    		textUnits = Messages.getString("Summary_Linear_SI");
    	}     	
    	ParameterValue value = new ParameterValue();
        
        label8 = new JLabel(
        		Messages.getString("ElementSum_ObsSwePeakValue_L"));
        label8.setToolTipText(
        		Messages.getString("ElementSum_ObsSwePeakValue_TT"));
        label8.setHorizontalTextPosition(SwingConstants.LEFT);
        swePanel.add(label8, gbc8);
        gbc8.gridx = 1;
        value.setValue(gm.peakValue);
        text = value.toString();
        text = text.concat(" (" + textUnits + ")");
        swePanel.add(new JLabel(text), gbc8);
        gbc8.gridx = 2;
        swePanel.add(Box.createHorizontalStrut(24), gbc8);      
        gbc8.gridx = 3;   
        label8 = new JLabel(
        		Messages.getString("ElementSum_ObsSwePeakDateTime_L"));
        label8.setToolTipText(
        		Messages.getString("ElementSum_ObsSwePeakDateTime_TT"));
        label8.setHorizontalTextPosition(SwingConstants.LEFT);
        swePanel.add(label8, gbc8);   
        gbc8.gridx = 4;
        swePanel.add(new JLabel(DataUtil.formatTime(gm.peakTime, false)), 
                gbc8);       
        gbc8.gridx = 0; gbc8.gridy = 1;
        label8 = new JLabel(
        		Messages.getString("ElementSum_RMSE_L"));
        label8.setToolTipText(
        		Messages.getString("ElementSum_RMSE_TT"));
        label8.setHorizontalTextPosition(SwingConstants.LEFT);
        swePanel.add(label8, gbc8);
        gbc8.gridx = 1;        
        value.setValue(gm.rmse);
        text = value.toString();
        swePanel.add(new JLabel(text), gbc8);       
        gbc8.gridx = 2;
        swePanel.add(Box.createHorizontalStrut(24), gbc8);      
        gbc8.gridx = 3;   
        label8 = new JLabel(
        		Messages.getString("ElementSum_NashSut_L"));
        label8.setToolTipText(
        		Messages.getString("ElementSum_NashSut_TT"));
        swePanel.add(label8, gbc8);   
        gbc8.gridx = 4;
        value.setValue(gm.nashSutcliffe);
        text = value.toString();
        swePanel.add(new JLabel(text), gbc8);        
        // Row 2 is left empty, as in the stage and pool panels.
        gbc8.gridx = 0; gbc8.gridy = 3;        
        label8 = new JLabel(
        		Messages.getString("ElementSum_PercentBias_L"));
        label8.setToolTipText(
        		Messages.getString("ElementSum_PercentBias_TT"));
        label8.setHorizontalTextPosition(SwingConstants.LEFT);
        swePanel.add(label8, gbc8);
        gbc8.gridx = 1;        
        value.setValue(gm.percentBias);
        text = value.toString();
        text = text.concat(" %");
        swePanel.add(new JLabel(text), gbc8);     
        gbc8.gridx = 3; gbc8.gridy = 3;
        label8 = new JLabel(
        		Messages.getString("ElementSum_ModKlingGupta_L"));
        label8.setToolTipText(
        		Messages.getString("ElementSum_ModKlingGupta_TT"));
        swePanel.add(label8, gbc8); 
        gbc8.gridx = 4;
        value.setValue(gm.klingGupta);
        text = value.toString();
        swePanel.add(new JLabel(text), gbc8); 

        return swePanel;
    }
    
    /**
     * Looks up the result's element type through the registry for the compute type and maps it to
     * a display word. It returns null when the type is null, UNSPECIFIED, or any value not among
     * the seven listed.
     */
    public String getFeatureType()	{
    	
    	String type = null;
    	 	
    	// Starts as UNSPECIFIED, so a compute type outside the five branches yields null.
    	ElementType element = ElementType.UNSPECIFIED;
    	
    	if (getType().equals(ComputeType.RUN))	{
    		element = ProjectDataRegistry.getRunResults().getElementType(
    				project.getName(), scenario, false);
    	} else if (getType().equals(ComputeType.TRIAL))	{
    		element = ProjectDataRegistry.getOptimizationResults().getElementType(
    				project.getName(), scenario, false);
    	} else if (getType().equals(ComputeType.FORECAST))	{
    		element = ProjectDataRegistry.getForecastResults().getElementType(
    				project.getName(), variant, scenario, false);
    	} else if (getType().equals(ComputeType.DEPTH_AREA))	{
    		element = ProjectDataRegistry.getDepthAreaResults().getElementType(
    				project.getName(), point, scenario, false);
    	} else if (getType().equals(ComputeType.FREQUENCY_ANALYSIS))	{
    		element = ProjectDataRegistry.getFrequencyResults().getElementType(
    				project.getName(), point, scenario, variant, false);    		
    	}
   	
    	// Both null and UNSPECIFIED skip the mapping and leave type null.
    	if (element != null && !element.equals(ElementType.UNSPECIFIED))	{
    		// The checks are independent, but at most one can match because each compares against
    		// a different constant.
    		if (element.equals(ElementType.DIVERSION))
    			type = Messages.getString("Summary_Diversion");
    		if (element.equals(ElementType.JUNCTION))
    			type = Messages.getString("Summary_Junction");
    		if (element.equals(ElementType.REACH))
    			type = Messages.getString("Summary_Reach");
    		if (element.equals(ElementType.RESERVOIR))
    			type = Messages.getString("Summary_Reservoir");
    		if (element.equals(ElementType.SINK))
    			type = Messages.getString("Summary_Sink");
    		if (element.equals(ElementType.SOURCE))
    			type = Messages.getString("Summary_Source");
    		if (element.equals(ElementType.SUBBASIN))
    			type = Messages.getString("Summary_Subbasin");
    	}	
    	return type;
    }
    
    /**
     * Sets the volume units based on the specified argument.
     * 
     * @param linearSelected if true, linear units are assumed, otherwise
     * not.
     */
    public void setLinearSelected(boolean linearSelected) { 
    	// Stored before the rebuild is queued, so layoutContent, which runs later on the event
    	// thread, sees the new choice.
    	this.linearSelected = linearSelected; 
		
		// invokeLater makes the component tree change only on the event dispatch thread, whatever
		// thread calls this.
		SwingUtilities.invokeLater(
				() -> {
					// removeAll comes first so layoutContent does not add a second copy.
					// invalidate and validate then lay out the new children, and repaint draws
					// them.
					removeAll();
					layoutContent();
					invalidate();
					validate();
					repaint();
				});		
    }
	
    /**
     * Prints the summary on a single page.  The panel is scaled down to fit
     * the imageable area of the page and its text is drawn in black.
     * @param g The graphics context of the printer.
     * @param pf The format object of the page requested to draw.
     * @param pageIndex The index of the page that we are going to draw.
     * @return PAGE_EXISTS for the first page, NO_SUCH_PAGE otherwise.
     */
	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex) 
		throws PrinterException {	
	    
	    // Only page 0 is drawn, so the job always ends after one page.
	    if (pageIndex > 0) { 
	        return(NO_SUCH_PAGE);
	    }
	    
	    // g2 is the same object as g, so the translate and scale below also apply to the g passed
	    // to paintComponents. That walk starts from the window's root pane rather than this panel,
	    // so the panel must sit inside a root pane when printed.
	    Graphics2D g2 = (Graphics2D)g;
	    
	    Color savedColor = g2.getColor();
	    Font savedFont = g2.getFont();
	    
	    // Each axis is shrunk on its own and never enlarged. A panel 800 wide on a 468-wide
	    // imageable area gets sx 0.585, while a height of 300 under 648 keeps sy at 1.0, so the
	    // text is squeezed horizontally only.
	    double sx = 1.0;
	    double width = this.getWidth();
	    double iwidth = pf.getImageableWidth();
	    if (width > iwidth)
	    	sx = iwidth / width;
	    
	    double sy = 1.0;
	    double height = this.getHeight();	    
	    double iheight = pf.getImageableHeight();
	    if (height > iheight)
	    	sy = iheight / height;
	    	
	    // The origin moves to the imageable corner before scaling, so the margin offset itself is
	    // not scaled.
	    g2.translate(pf.getImageableX(),pf.getImageableY());
	    g2.scale(sx, sy);
	    
	    // Draw the text in black with a small plain font.
	    g2.setColor(Color.black);
	    // drawString in paintComponents uses this font, not each label's own font.
	    g2.setFont(new Font("SansSerif", Font.PLAIN, 10)); //NOI18N
	    
	    // Loop through all components of the root pane to
	    // print all of the text and numbers.
	    paintComponents(this.getRootPane().getComponents(), g, pf);

		//  Restore pre-printing colors and fonts
		g2.setColor (savedColor);
		g2.setFont (savedFont);
		
		// Returning the PAGE_EXISTS tells the printing manager
		// that it needs to continue requesting pages until we
		// return it the NO_SUCH_PAGE code.
	    return(PAGE_EXISTS);
	}	

    /**
     * Draws the components of each component of this SummaryPanel.
     * @param components The array of components contained internally by the 
     * contained parent container.
     * @param g The graphics object of the device that we are drawing on.
     * @param pf The page format that we are be drawing onto.  This information
     * includes, width, height, imageable width, imageable height, etc that
     * is extremely useful in drawing in such a small area.
     */
    protected void paintComponents(Component[] components, 
    		Graphics g, PageFormat pf) {

    	// Null arrays are ignored, so any container's children can be passed without a check.
    	if (components == null)
    		return;
    	
        // Root, layered and scroll panes are only descended into. Panels paint their border and
        // are descended into with an offset. Labels and the selected radio button are drawn as
        // text. Any other component, such as the strut fillers, is skipped.
        for (Component component : components) {
            
            if (component instanceof JRootPane ) {
            	paintComponents(((JRootPane)component).getComponents(), 
            			g, pf);
            } else if (component instanceof JLayeredPane ) {
            	paintComponents(((JLayeredPane)component).getComponents(), 
            			g, pf);                    
            } else if (component instanceof JScrollPane ) {
            	paintComponents(((JScrollPane)component).getComponents(), 
            			g, pf);
            } else if (component instanceof JPanel) {
                JPanel panel = (JPanel)component;
                
                // x ignores the panel's own x. The imageable x is divided by 72, reduced by 1 and
                // truncated toward zero, so 72 gives 0, 108 gives 0 and 144 gives 1.
                int x = (int)( pf.getImageableX() / 72.0 - 1);
                int y = panel.getY();
                
                Border border = panel.getBorder();
                
                // A bordered panel draws its border across the full imageable width at its own
                // height. Its children shift 8 pixels right and down so they fall inside the
                // border.
                if (border != null) {
            		border.paintBorder(panel, g, x, y, 
            				(int)pf.getImageableWidth(), panel.getHeight());
            		x += 8;
                	y += 8;
                }
                
                // The translate is undone after the recursion, so siblings keep their own
                // coordinates instead of inheriting this panel's offset.
                g.translate(x, y);	                
                paintComponents(panel.getComponents(), g, pf);
                g.translate(-x, -y);
                
            } else if (component instanceof JLabel)	{

                JLabel label = (JLabel)component;
                String msg = label.getText();
                // Labels with null text are skipped, because drawString does not accept a null
                // string.
                if (msg == null)
                	continue;
                
                // Text keeps its x only when its first colon is the second-to-last character:
                // "Basin: " has the colon at 5 with length 7. "Basin:" has the colon last (5
                // against 4) and is indented. So is text without a colon, except a single
                // character, where -1 equals -1.
                int x = label.getX();

                // Indent everything except titles ending in a colon
                if ( msg.indexOf(':') != ( msg.length() - 2 ) ) {
                	x += 8;
                }
                // drawString treats y as the baseline, and the label's top y is passed as it is.
                g.drawString(msg, x, label.getY());
            } else if (component instanceof JRadioButton)	{
            	
            	JRadioButton button = (JRadioButton)component;
            	
            	// Only the chosen unit button is printed, so the page shows the selected units and
            	// not the alternative.
            	if (button.isSelected())	{
            		String msg = button.getText();
                
               
                	// The text starts 4 pixels past the button's left edge. Its baseline sits a
                	// quarter of the button's height below the top, e.g. 6 pixels for a 24-pixel
                	// button.
                	int x = (int)button.getBounds().getX();
                	// Account for radio button circle
                	x += 4;
                	g.drawString(msg, x, 
                			(int)button.getBounds().getY() + 
                			button.getHeight()/4);
            	}
            }
        }
    }
        
	/**
	 * Updates the display based on current data.
	 */
	protected void rebuild()	{
    	// Same queued sequence as setLinearSelected, without changing the units choice.
    	SwingUtilities.invokeLater(
    		() -> {
    			this.removeAll();
    			layoutContent();
    			invalidate();
    			validate();
    			repaint();    			
    		});
	}

	/**
	 * Updates the display based on current data.
	 */
	protected void refreshView()	{
    	// Identical to rebuild: both queue a full removeAll and layoutContent on the event thread.
    	SwingUtilities.invokeLater(
        	() -> {
        		removeAll();
        		layoutContent();
        		invalidate();
        		validate();
        		repaint();         		
        	});
	}
	
	/**
	 * Returns whether an execution is recorded for the current selection.
	 */
	protected boolean hasExecution() {
		// Stays false for any compute type not handled below. The frequency registry takes variant
		// before point here, unlike its getResult, which takes point, scenario, variant.
		boolean hasExecution = false;
		if (project.getComputeType().equals(ComputeType.RUN))
			hasExecution = ProjectDataRegistry.getRunResults().hasExecution(
				project.getName(), scenario);
		else if (project.getComputeType().equals(ComputeType.TRIAL))
			hasExecution = ProjectDataRegistry.getOptimizationResults().hasExecution(
						project.getName(), scenario);
		else if (project.getComputeType().equals(ComputeType.FORECAST))
			hasExecution = ProjectDataRegistry.getForecastResults().hasExecution(
					project.getName(), variant, scenario);
		else if (project.getComputeType().equals(ComputeType.DEPTH_AREA))
			hasExecution = ProjectDataRegistry.getDepthAreaResults().hasExecution(
					project.getName(), point, scenario);
		else if (project.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS))
			hasExecution = ProjectDataRegistry.getFrequencyResults().hasExecution(
					project.getName(), variant, point, scenario);					
		// getExecutionTime relies on this to decide between the expired text and a formatted time.
		return hasExecution;
	}	
	
	/**
	 * Returns a <code>String</code> representing the last execution time.
	 * 
	 * @return a <code>String</code> representing the last execution time.
	 */
	protected String getExecutionTime()	{
		// Starts as the expired text. That text is returned when no execution is recorded, or when
		// the stored time is null or undefined.
		String execTime = Messages.getString("ElementSum_ExecutionExpired");
		if (!hasExecution())
			return execTime;		
		HecTime ht = null;
		// Trial and frequency registries are read through getTime, the others through
		// getExecutionTime. The frequency call again takes variant before point.
		if (project.getComputeType().equals(ComputeType.RUN))
    		ht = ProjectDataRegistry.getRunResults().getExecutionTime(
    				project.getName(), scenario);
    	else if(project.getComputeType().equals(ComputeType.TRIAL))
    		ht = ProjectDataRegistry.getOptimizationResults().getTime(
    					project.getName(), scenario);
    	else if(project.getComputeType().equals(ComputeType.FORECAST))
    		ht = ProjectDataRegistry.getForecastResults().getExecutionTime(
    				project.getName(), variant, scenario);
    	else if(project.getComputeType().equals(ComputeType.DEPTH_AREA))
    		ht = ProjectDataRegistry.getDepthAreaResults().getExecutionTime(
    				project.getName(), point, scenario);
    	else if(project.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS))
    		ht = ProjectDataRegistry.getFrequencyResults().getTime(
    				project.getName(), variant, point, scenario);    	
    	// Both checks are needed: the registry may return no time at all, or a time that is not
    	// defined.
    	if (ht != null && ht.isDefined())
    		execTime = DataUtil.formatTime(ht, true);
    	return execTime;
	}	
	
	/**
	 * Updates the displayed last execution time.
	 */
	protected void updateExecutionTime()	{
		// The time is read on the calling thread and only setText is queued. The label named in
		// createSummaryPanel must be present, because the search result is used without a null
		// check.
		final String execTime = getExecutionTime();
    	SwingUtilities.invokeLater(
    			() -> 
    			findLabelByName(this, "last_execute").setText(execTime)  // NOI18N
    	); 
	}
	
	/**
	 * Returns a JLabel object with the component name matching the 
	 * specified argument.  Calls itself recursively on itself to locate
	 * the JLabel object.  If no JLabel object matching the specified
	 * arguments are found, null is returned.
	 * 
	 * @param panel the panel being searched.
	 * @param name the component name being looked for.
	 */
	protected JLabel findLabelByName(JPanel panel, String name)	{
		// Depth-first search: a JPanel child is searched fully before its later siblings, and the
		// first match wins. null means no match anywhere below.
		JLabel returnVal = null;
		int count = panel.getComponentCount();
		for (int i = 0; i < count; i++)	{
			Object obj = panel.getComponent(i);
			// Only JPanel children are descended into, so a label inside another kind of container
			// is not found.
			if (obj instanceof JPanel)	{
				JLabel objLabel = findLabelByName((JPanel)obj, name);
				if (objLabel != null)
					return objLabel;
			} else {
				// Each other child is cast to JComponent, and a name match is cast to JLabel, so
				// the name must belong to a label.
				JComponent comp = (JComponent)obj;
				if (comp.getName() != null &&
						comp.getName().compareTo(name) == 0)	{
					return (JLabel)comp;
				}
			}
		}
		return returnVal;
	}	
	
    /**
     * Casts project to the class for its compute type, so project must be that class. Frequency
     * analyses read the basin from the analysis for this point and variant. Other types get an
     * empty string.
     */
    private String getBasinName()	{
    	String value = "";
    	if (getType().equals(ComputeType.RUN))
    		value = ((RunProject)project).getBasinName();
    	else if (getType().equals(ComputeType.TRIAL))
    		value = ((TrialProject)project).getBasinName();
    	else if (getType().equals(ComputeType.FORECAST))
    		value = ((Forecast)project).getBasinName();
    	else if (getType().equals(ComputeType.DEPTH_AREA))
    		value = ((DepthAreaAnalysis)project).getBasinName();
    	else if (getType().equals(ComputeType.FREQUENCY_ANALYSIS))
    		value = ((FrequencyAnalysis)project).getAnalysis(point, variant).getBasinModelName();    		
    	
    	return value;
    }
    /**
     * Same casts as getBasinName. Frequency analyses read the meteorology name from the analysis
     * for this point and variant.
     */
    private String getMetName()	{
    	String value = "";
    	if (getType().equals(ComputeType.RUN))
    		value = ((RunProject)project).getMetName();
    	else if (getType().equals(ComputeType.TRIAL))
    		value = ((TrialProject)project).getMetName();  
    	else if (getType().equals(ComputeType.FORECAST))
    		value = ((Forecast)project).getMetName();
    	else if (getType().equals(ComputeType.DEPTH_AREA))
    		value = ((DepthAreaAnalysis)project).getMetName();
    	else if (getType().equals(ComputeType.FREQUENCY_ANALYSIS))
    		value = ((FrequencyAnalysis)project).getAnalysis(point, variant).getMetModelName(); 
    	return value;
    }
    /**
     * Only run projects supply a control name here. Every other type gets an empty string,
     * including the depth-area row that createSummaryPanel shows.
     */
    private String getControlName()	{
    	String value = "";
    	if (getType().equals(ComputeType.RUN))
    		value = ((RunProject)project).getControlName();
    	return value;
    }
    
    /**
     * Frequency analyses keep their window per point and variant. Every other type uses the
     * project's time window.
     */
    private HecTime getStartTime()	{
    	HecTime start;
    	if (getType().equals(ComputeType.FREQUENCY_ANALYSIS))
    		start = ((FrequencyAnalysis)project).getAnalysis(point, variant).
    			getStartTime();
    	else
    		start = project.getTimeWindow().getStart();
    	return start;
    }
	
    /**
     * Mirrors getStartTime for the end of the window.
     */
    private HecTime getEndTime()	{
    	HecTime end;
    	if (getType().equals(ComputeType.FREQUENCY_ANALYSIS))
    		end = ((FrequencyAnalysis)project).getAnalysis(point, variant).
    			getEndTime();
    	else
    		end = project.getTimeWindow().getEnd();    	
    	return end;
    }  
    
    /**
     * Returns 0 when no result is found, which createUnitsPanel treats like any value other than
     * 2, showing US labels. Unlike the summary panel builders, it passes true as the last lookup
     * argument.
     */
    private int getUnitSystem()	{
    	int system = 0;

    	SimulationResult result = null;
    	if (getType().equals(ComputeType.RUN))	{
    		result = ProjectDataRegistry.getRunResults().getResult(
    				getProjectName(), scenario, true);
    	} else if (getType().equals(ComputeType.TRIAL))	{
    		result = ProjectDataRegistry.getOptimizationResults().getResult(
    				getProjectName(), scenario, true);
    	} else if (getType().equals(ComputeType.FORECAST))	{
    		result = ProjectDataRegistry.getForecastResults().getResult(
    				getProjectName(), variant, scenario, true);
    	} else if (getType().equals(ComputeType.DEPTH_AREA))	{
    		result = ProjectDataRegistry.getDepthAreaResults().getResult(
    				getProjectName(), point, scenario, true);
    	} else if (getType().equals(ComputeType.FREQUENCY_ANALYSIS))	{
    		result = ProjectDataRegistry.getFrequencyResults().getResult(
    				getProjectName(), point, scenario, variant, true);    		
    	} 

    	// A missing result leaves system at 0 instead of throwing, unlike the summary builders,
    	// which catch the failure.
    	if (result != null)
    		system = result.getUnitSystem();
    	
    	return system;
    }
}
