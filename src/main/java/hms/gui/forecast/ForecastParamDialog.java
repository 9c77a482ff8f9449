package hms.gui.forecast;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.BusyDialog;
import hms.gui.BasinInfoPanel;
import hms.gui.actions2.MainFrame;
import hms.model.MethodCategory;
import hms.model.ModelMethod;
import hms.model.Project;
import hms.model.basin.BasinModel3;
import hms.model.basin.RouteMethod;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.blend.Forecast;
import hms.model.data.DataStore;

import java.awt.AWTEvent;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Dialog container that hosts the parameter editor for a forecast.
 *
 * <p>
 * Thin wrapper — the real UI lives in {@link ParamEditorPanel}. The dialog owns:
 * <ul>
 *   <li>Apply / Close buttons,</li>
 *   <li>the basin summary panel,</li>
 *   <li>three event listeners that can close the dialog when the compute
 *       spec changes, when a project event arrives, or when the forecast
 *       parameters change elsewhere,</li>
 *   <li>{@code paramPanel}, the table-based editor itself.</li>
 * </ul>
 * </p>
 */
public class ForecastParamDialog extends BusyDialog implements ActionListener
{
	//#region class members
	final static Logger logger = Logger.getLogger(ForecastParamDialog.class.getName());
	
	ParamEditorPanel paramPanel;
	
	JButton applyButton;
	JButton closeButton;

	protected BasinInfoPanel summaryPanel;
	
	BasinModel3 basin;
	
	private ComputeSpecListener computeListener;
	private ProjectListener projectListener;
	private ParamEventListener paramEventListener;
	//#endregion

	/**
	 * Creates the dialog for {@code f} and the parameters of {@code method}.
	 *
	 * @param p the project hosting {@code f}
	 * @param f the forecast whose parameters are being edited
	 * @param method the method whose parameters are edited
	 */
	public ForecastParamDialog(Project p, Forecast f, ModelMethod method)
	{
		// Fields and listeners must exist before placement, because buildTitle reads paramPanel.
		initFields(f, method);
		// place this dialog relative to the main hms window,
		// or in the mid-point if the main window isn't showing
		MainFrame mf = Hms.hmsFrame();
		// With no main window the dialog is centered on the screen center point, using the size
		// 720x440 set in initFields.
		if(mf == null)
		{
			this.setLocationRelativeTo(null);
			Point p2 = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
			this.setLocation(new Point(p2.x - this.getSize().width/2,
				p2.y - this.getSize().height/2));
		}
		else
		{
			this.setLocationRelativeTo(mf);
			Point hmsFrameLoc = Hms.hmsFrame().getLocation();
			// The fixed offset puts the dialog 310 px right of and 150 px below the main window's
			// top-left corner.
			this.setLocation(new Point(hmsFrameLoc.x + 310, hmsFrameLoc.y + 150));
		}
	}
	
	private void initFields(Forecast f, ModelMethod method)
	{
		computeListener = new ComputeSpecListener(this, this);
		projectListener = new ProjectListener(this, this, Hms.hmsEngine());
		paramEventListener = new ParamEventListener(this, this, f);
		paramPanel = new ParamEditorPanel(f, method);
		// Window events are enabled so processWindowEvent can intercept WINDOW_CLOSING.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		setTitle(buildTitle());
		setIconImage(IconStore.getIcon("PROG_16").getImage());
		setSize(720, 440);
		setResizable(true);
		// The basin proxy is kept for the summary panel that InitUiTask builds later.
		basin = DataStore.getProject().getBasinProxy(f.getBasinName());
	}
	
	/**
	 * Disposes of the dialog, optionally offering to apply unapplied changes first.
	 *
	 * @param ask whether to prompt the user before discarding unapplied changes
	 */
	public void close(boolean ask)
	{
		// Only an interactive close asks. Listener-driven closes pass false and discard unapplied
		// edits.
		if(ask)
		{
			// do a check here to see if they have any changes
			if(paramPanel.hasData())
			{
				int a = JOptionPane.showConfirmDialog(
					this,
					Messages.getString("ForeParam_Close_Warning"),
					paramPanel.getBasinName(),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
				
				// Answering No still closes the dialog and drops the edits; it does not cancel the
				// close.
				if(a == JOptionPane.YES_OPTION)
					applyChanges();
			}
		}
		
		// Hide, unregister, release listeners, then dispose, so queued listener tasks find null
		// owners instead of a half-disposed dialog.
		setVisible(false);
		Hms.hmsDialogManager().unregister(this);
		releaseListeners();
		dispose();
	}
	
	/**
	 * Commit the edits from the parameter table to the parameter spec(s)
	 */
	public void applyChanges()
	{
		// apply the edits
		paramPanel.commitEdits();
	}
	
	private void releaseListeners()
	{
		// summaryPanel exists only after InitUiTask has run. Closing earlier leaves it null and
		// it is skipped.
		if(summaryPanel != null)
		{
			summaryPanel.dispose(); summaryPanel = null;
		}
		paramPanel.dispose();
		if(computeListener != null)
		{		
			computeListener.unregister();
			computeListener = null;
		}
		if(projectListener != null)
		{
			projectListener.detach();
			projectListener = null;
		}
		if(paramEventListener != null)
		{
			paramEventListener.detach();
			paramEventListener = null;
		}
	}

	/**
	 * The close is queued on the EDT so the category check runs there. A non-empty selected name
	 * keeps the dialog open.
	 */
	void scheduleCloseForType(String selected, MethodCategory type)
	{
		SwingUtilities.invokeLater(new CloseIfTypeMatchesTask(this, type, selected));
	}

	void scheduleCloseFor(MethodCategory type)
	{
		SwingUtilities.invokeLater(new CloseDialogTask(this, type));
	}
	
	/**
	 * Handles the dialog's button commands
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The commands match the action command strings set in InitUiTask; "open_graphic_editor"
		// has no button here.
		if(e.getActionCommand().compareTo("apply") == 0)
		{
			// apply the edits
			applyChanges();
		}
		else if(e.getActionCommand().compareTo("close") == 0)
		{
			close(true);
		}
		else if(e.getActionCommand().compareTo("open_graphic_editor") == 0)
		{
			Hms.hmsDialogManager().showSecondaryDialog(this, getParams(), getForecastSpec());
		}
	}
	
	
	private Forecast getParams()
	{
		return paramPanel.getBasinModel();
	}

	public ModelMethod getForecastSpec()
	{
		return paramPanel.getParamType();
	}

	/**
	 * The title is computed on the calling thread and only the setTitle call is deferred to the
	 * EDT.
	 */
	protected void updateTitle()
	{
		// the title is set later on the event thread
		String t = buildTitle();
		SwingUtilities.invokeLater(new SetTitleTask(this, t));
	}

	private String buildTitle()
	{
		String t = Messages.getString("ForeParam_Title");
			
		ModelMethod mt = paramPanel.getParamType();
		// Each category appends a space and a method title, except "none" or unspecified methods.
		// A method of a listed category not named below still gets the trailing space.
		if(mt.getCategory().equals(MethodCategory.LOSS_RATE)
		&& !mt.equals(LossMethod.LOSS_RATE_NONE)
		&& !mt.equals(LossMethod.UNSPECIFIED_LOSS_RATE))
		{
			t = t.concat(" ");
			if(mt.equals(LossMethod.DEFICIT_CONSTANT))
				t = t.concat(Messages.getString("Global_DeficitConstant_Title"));
			else if(mt.equals(LossMethod.EXPONENTIAL))
				t = t.concat(Messages.getString("Global_ExponentialLoss_Title"));
			else if(mt.equals(LossMethod.GREEN_AMPT))
				t = t.concat(Messages.getString("Global_GreenAmpt_Title"));
			else if(mt.equals(LossMethod.GRIDDED_DEFICIT_CONSTANT))
				t = t.concat(Messages.getString("Global_GriddedDefCon_Title"));
			else if(mt.equals(LossMethod.GRIDDED_GREEN_AMPT))
				t = t.concat(Messages.getString("Global_GriddedGreenAmpt_Title"));
			else if(mt.equals(LossMethod.GRIDDED_SCS_LOSS))
				t = t.concat(Messages.getString("Global_GriddedCN_Title"));
			else if(mt.equals(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT))
				t = t.concat(Messages.getString("Global_GriddedSMA_Title"));
			else if(mt.equals(LossMethod.INITIAL_CONSTANT))
				t = t.concat(Messages.getString("Global_InitialConstant_Title"));
			else if(mt.equals(LossMethod.SCS_LOSS))
				t = t.concat(Messages.getString("Global_SCSCN_Title"));
			else if(mt.equals(LossMethod.SMITH_PARLANGE))
				t = t.concat(Messages.getString("Global_SmithParlange_Title"));
			else if(mt.equals(LossMethod.SOIL_MOISTURE_ACCOUNT))
				t = t.concat(Messages.getString("Global_Sma_Title"));
		}
		else if(mt.getCategory().equals(MethodCategory.TRANSFORM)
		&& !mt.equals(TransformMethod.TRANSFORM_NONE)
		&& !mt.equals(TransformMethod.UNSPECIFIED_TRANSFORM))
		{
			t = t.concat(" ");
			if(mt.equals(TransformMethod.CLARK))
				t = t.concat(Messages.getString("Global_Clark_Title"));
			else if(mt.equals(TransformMethod.KINEMATIC_WAVE))
				t = t.concat(Messages.getString("Global_KWaveTransform_Title"));
			else if(mt.equals(TransformMethod.MOD_CLARK))
				t = t.concat(Messages.getString("Global_ModClark_Title"));
			else if(mt.equals(TransformMethod.S_GRAPH_TRANSFORM))
				t = t.concat(Messages.getString("Global_SGraph_Title"));
			else if(mt.equals(TransformMethod.SCS_TRANSFORM))
				t = t.concat(Messages.getString("Global_SCS_Title"));
			else if(mt.equals(TransformMethod.SNYDER))
				t = t.concat(Messages.getString("Global_Snyder_Title"));
			else if(mt.equals(TransformMethod.TABULAR_TRANSFORM))
				t = t.concat(Messages.getString("Global_UserUH_Title"));
		}
		else if(mt.getCategory().equals(MethodCategory.BASEFLOW)
		&& !mt.equals(BaseflowMethod.BASEFLOW_NONE)
		&& !mt.equals(BaseflowMethod.UNSPECIFIED_BASEFLOW))
		{
			t = t.concat(" ");
			if(mt.equals(BaseflowMethod.BOUNDED_RECESSION))
				t = t.concat(Messages.getString("Global_BoundedRecession_Title"));
			else if(mt.equals(BaseflowMethod.MONTHLY_CONSTANT))
				t = t.concat(Messages.getString("Global_ConstantMonthly_Title"));
			else if(mt.equals(BaseflowMethod.NL_BOUSSINESQ))
				t = t.concat(Messages.getString("Global_Boussinesq_Title"));
			else if(mt.equals(BaseflowMethod.RECESSION))
				t = t.concat(Messages.getString("Global_Recession_Title"));
			else if(mt.equals(BaseflowMethod.LINEAR_RESERVOIR)
				|| mt.equals(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW))
				t = t.concat(Messages.getString("Global_LinRes_Title"));
		}
		else if(mt.getCategory().equals(MethodCategory.CANOPY))
		{
			t = t.concat(" ");
			if(mt.equals(CanopyMethod.SIMPLE))
				t = t.concat(Messages.getString("Global_SimpleCanopy_Title"));
			else if(mt.equals(CanopyMethod.GRIDDED_SIMPLE))
				t = t.concat(Messages.getString("Global_GriddedSimpleCanopy_Title"));
		}
		else if(mt.getCategory().equals(MethodCategory.SURFACE))
		{
			t = t.concat(" ");
			if(mt.equals(SurfaceMethod.SIMPLE))
				t = t.concat(Messages.getString("Global_SimpleSurface_Title"));
			else if(mt.equals(SurfaceMethod.GRIDDED_SIMPLE))
				t = t.concat(Messages.getString("Global_GriddedSimpleSurface_Title"));
		}
		else if(mt.getCategory().equals(MethodCategory.CHANNEL_ROUTE))
		{
			t = t.concat(" ");
			if(mt.equals(RouteMethod.KINEMATIC_WAVE_ROUTE))
				t = t.concat(Messages.getString("Global_KWave_Title"));
			else if(mt.equals(RouteMethod.LAG))
				t = t.concat(Messages.getString("Global_Lag_Title"));
			else if(mt.equals(RouteMethod.MODIFIED_PULS))
				t = t.concat(Messages.getString("Global_ModPuls_Title"));
			else if(mt.equals(RouteMethod.MUSKINGUM))
				t = t.concat(Messages.getString("Global_Muskingum_Title"));
			else if(mt.equals(RouteMethod.MUSKINGUM_CUNGE))
				t = t.concat(Messages.getString("Global_MCunge_Title"));
			else if(mt.equals(RouteMethod.STRADDLE_STAGGER))
				t = t.concat(Messages.getString("Global_StraddleStagger_Title"));
			else if(mt.equals(RouteMethod.NORMAL_DEPTH))
				t = t.concat(Messages.getString("Global_NormalDepth_Title"));
		}
		else if(mt.getCategory().equals(MethodCategory.SNOW))
		{
			t = t.concat(" ");
			if(mt.equals(SnowMethod.ENERGY_BUDGET))
				t = t.concat(Messages.getString("Global_EB_Title"));
			else if(mt.equals(SnowMethod.GRIDDED_ENERGY_BUDGET))
				t = t.concat(Messages.getString("Global_MP_Title"));
			else if(mt.equals(SnowMethod.TEMPERATURE_INDEX))
				t = t.concat(Messages.getString("Global_TI_Title"));
			else if(mt.equals(SnowMethod.GRIDDED_TEMPERATURE_INDEX))
				t = t.concat(Messages.getString("Global_GriddedTI_Title"));
			else if(mt.equals(SnowMethod.GRIDDED_HYBRID))
				t = t.concat(Messages.getString("Global_GH_Title"));
		}
			
		// Every title ends with the basin name in brackets, for example "<title> Clark [Basin1]".
		t = t.concat(" [" + paramPanel.getBasinName() + "]");
			
		return t;
	}

	/**
	 * Construction is deferred to the EDT; the tables need paramPanel to have its parent first.
	 */
	public void initUi()
	{
		// setup this runnable to build tables
		// after the dialog opens and paramPanel receives
		// its parent
		SwingUtilities.invokeLater(new InitUiTask(this, this));
	}

	/**
	 * Capture the window closing events to cut out all the loose ends
	 */
	@Override
	public void processWindowEvent(WindowEvent e)
	{
		// WINDOW_CLOSING goes through close(true) so the user can apply edits and listeners get
		// released. All other window events keep their default handling.
		if(e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			close(true);
		}
		else
		{
			super.processWindowEvent(e);
		}
	}

	/** Closes the dialog, asking about unapplied edits when ask is true. */
	public void closeDialog(boolean ask)
	{
		close(ask);
	}
}
