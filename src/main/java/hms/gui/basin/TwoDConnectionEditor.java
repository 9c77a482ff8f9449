/*
 * Provides a Swing form that edits one two-dimensional mesh boundary connection of a basin model,
 * then writes the edits back to the connection and to the mesh geometry file. The constructor
 * stores the mesh, the connection and the basin model and creates three watchers before
 * buildComponents fills the combo boxes from project data and selects the connection's stored
 * values. A boundary-type selector drives updateVisibleComponents and updateEnabledState, which
 * swap the rows below the first four and enable only the controls that the chosen type uses. apply
 * copies control values into the connection and the matching MeshBoundary and saves through
 * GeometryLoader. reload and the refresh methods queue their updates on the event thread, and
 * dispose sets a flag that makes any still-queued update return without touching the controls.
 */
package hms.gui.basin;

import hec.model.PairedValues;
import hec.surface.MeshBoundary;
import hec.surface.MeshBoundaryType;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.geometry.MeshModel;
import hms.geometry.hdf.GeometryLoader;
import hms.gui.ChooserDialog;
import hms.gui.DescriptionDialog;
import hms.gui.PairedDataDialog2;
import hms.gui.choice.BoundaryTypeSelector;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.explorer.ExplorerPanel;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinElementType;
import hms.model.basin.BasinModel2;
import hms.model.basin.Basin;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.KinematicWave;
import hms.model.basin.transform.TransformMethod;
import hms.model.basin.transform.TwoDConnection;
import hms.model.data.DataFormats;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageType;
import hms.model.project.ElementType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Each instance edits a single TwoDConnection. In every list this panel builds (downstream, flow
 * gage, stage gage, rating curve), index 0 holds a localized "none" entry and the real names
 * follow in collator order. actionPerformed and updateEnabledState depend on that layout.
 */
public class TwoDConnectionEditor extends BasePanel implements ActionListener
{
	/**
	 * Supplies the downstream candidates, the unit system used for labels and the save permission.
	 * apply also uses it to look up the subbasin named after the mesh area.
	 */
	protected BasinModel2	basinModel;
	/**
	 * Supplies the boundaries that apply matches by BC line name, and the file path and area name
	 * that apply uses when it saves the geometry.
	 */
	private MeshModel meshModel;
	/**
	 * The connection being edited. It stays null when the constructor gets a null key, and dispose
	 * sets it back to null.
	 */
	private TwoDConnection	connection;
	private JLabel nameValueLabel;
	private JLabel nameLabel;
	/**
	 * Kept invisible. It only fills the button column of the name row, so that row has three
	 * components like every other row.
	 */
	private JButton unusedButton;
	protected ValueField descriptionField;
	protected JLabel descriptionLabel;
	protected JButton descriptionButton;
	protected ComboBox<String> downstreamCombo;
	protected JLabel downstreamLabel;
	protected JButton downstreamButton;
	
	// Boundary type
	private FormLabel connectionTypeLabel;
	/**
	 * Its two action listeners, added in buildComponents, rebuild the type-specific rows and then
	 * recompute which controls are enabled.
	 */
	private BoundaryTypeSelector connectionTypeCombo;
	/**
	 * Invisible filler for the button column of the connection-type row.
	 */
	private JButton unusedButton2;

	// Stage hydrograph
	private FormLabel stageHydrographLabel;
	private ComboBox<String> stageGageCombo;
	private JButton stageGageButton;
	private FormLabel useInitialStageLabel;
	private ComboBox<String> useInitialStageCombo;

	// Flow hydrograph
	private FormLabel flowHydrographLabel;
	private ComboBox<String> flowGageCombo;
	private JButton flowGageButton;
	private FormLabel energySlopeLabel;
	private ValueField energySlopeField;

	// Flow-stage curve
	private FormLabel ratingCurveLabel;
	private ComboBox<String> ratingCurveCombo;
	private JButton ratingCurveButton;

	// Normal Depth
	private FormLabel normalDepthSlopeLabel;
	private ValueField normalDepthSlopeField;
	private JButton normalDepthButton;

	// Baseflow ratio
	private FormLabel baseflowRatioLabel;
	private ValueField baseflowRatioField;
	
	/**
	 * Created in the constructor on the paired-data container and released in dispose.
	 */
	private TwoDCurveWatcher paramsWatcher;
	/**
	 * Created in the constructor on the project gage store and released in dispose.
	 */
	private TwoDGageWatcher elementWatcher;
	/**
	 * Built on the connection itself. apply drops it while writing and creates a new one
	 * afterwards, and dispose releases it.
	 */
	private BoundaryWatcher boundaryWatcher;
	/**
	 * Set only by dispose. Every lambda queued with invokeLater checks it first, so updates that
	 * were already queued do nothing once the panel is gone.
	 */
	private boolean disposed = false;

	/**
	 * Override from BasePanel -- Used to determine if data needs to be saved.
	 */
	@Override
	public boolean needsSave(NodeType theType)
	{
		// Only the two-dimensional connection node type can need saving. For any other type the
		// answer is false.
		if (theType.equals(NodeType.TWO_D_CONNECTION))
		{
			// Saving is needed as soon as any one of these ten controls reports a modification.
			// The name label is not editable and is not checked.
			if (!descriptionField.isModified() && !downstreamCombo.isModified()
					&& !connectionTypeCombo.isModified() && !stageGageCombo.isModified()
					&& !flowGageCombo.isModified() && !energySlopeField.isModified()
					&& !ratingCurveCombo.isModified() && !normalDepthSlopeField.isModified()
					&& !useInitialStageCombo.isModified() && !baseflowRatioField.isModified())
			{
				return false;
			}
			return true;
		}
		return false;
	}
	

	@Override
	public void actionPerformed(ActionEvent theEvent)
	{
		// The commands compared here are the action commands set on the chooser buttons in
		// buildComponents. Any other command falls through and nothing happens.
		String command = theEvent.getActionCommand();
		if (command.compareTo("description") == 0)
		{
			DescriptionDialog dialog = null;
			// The owner is taken four parents up. Inside an ExplorerPanel the main frame owns the
			// dialog. Inside any other JPanel, the ancestor three levels above the owner is cast
			// to Frame.
			Component owner = this.getParent().getParent().getParent().getParent();
			
			if(owner instanceof ExplorerPanel)
			{
				dialog = new DescriptionDialog(Hms.hmsFrame(), descriptionField, this.nameValueLabel.getText(), Messages.getText("TDW_TwoDConnection_Description_L"));
			}
			else if(owner instanceof JPanel)
			{
				Frame frame = (Frame) owner.getParent().getParent().getParent();

				dialog = new DescriptionDialog(frame, descriptionField, this.nameValueLabel.getText(), Messages.getText("TDW_TwoDConnection_Description_L"));
			}
			
			try
			{
				dialog.prepare();
				dialog.display(true);
			}
			catch(NullPointerException e)
			{
				// no dialog when the owner is neither an explorer panel nor a panel
			}
			
		}
		else if (command.compareTo("downstream_element") == 0)
		{
			// Display a selection list of downstream elements.
			Map<String, String> elements = new TreeMap<String, String>(DataUtil.getCollator());
			// The loop starts at 1 because index 0 is the "no downstream" entry. The TreeMap uses
			// the collator, so the chooser list is sorted and holds one entry per element name,
			// mapped to that element's path.
			for (int i = 1; i < downstreamCombo.getModel().getSize(); i++)
			{
				String name = downstreamCombo.getModel().getElementAt(i);
				// The combo was filled from this basin model by populateDownstreamCombo, so each
				// name here is looked up in the same model.
				BasinElement2 element = basinModel.findElementByName(name);
				elements.put(element.getName(), element.getPath());
			}
			ChooserDialog chooser = null;
			
			Component owner = this.getParent().getParent().getParent().getParent();
			
			if(owner instanceof ExplorerPanel)
			{
				chooser = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.ELEMENT_TYPE, downstreamCombo, elements);
			}
			else if(owner instanceof JPanel)
			{
				Frame frame = (Frame) owner.getParent().getParent().getParent();

				chooser = new ChooserDialog(frame, ChooserDialog.ELEMENT_TYPE, downstreamCombo, elements);
			}
			
			// chooser stays null when the owner is neither an ExplorerPanel nor a JPanel, and then
			// no dialog is shown.
			if(chooser != null)
			{
				chooser.display();
			}
		}
		else if (command.compareTo("select_discharge_gage") == 0)
		{
			// Display a selection list of Gage Data Manager Flow Gage dataSeries.
			Map<String, String> dataEntries = new TreeMap<String, String>(DataUtil.getCollator());
			// Index 0 is skipped because it is the "none" gage entry. Each flow-gage name is
			// mapped to the B part of its gage series.
			for (int i = 1; i < flowGageCombo.getModel().getSize(); i++)
			{
				String gageName = flowGageCombo.getModel().getElementAt(i);
				// The lookup uses the flow gage type, which is the same type populateFlowGages
				// used to fill this combo.
				DataEntry entry = ProjectDataRegistry.getGageData().getSeries(gageName, GageType.FLOW_GAGE);
				dataEntries.put(entry.getName(), entry.getBPart());
			}
			ChooserDialog chooser = null;
			
			Component owner = this.getParent().getParent().getParent().getParent();
			
			if(owner instanceof ExplorerPanel)
			{
				chooser = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.GAGE_TYPE, flowGageCombo, dataEntries);
			}
			else if(owner instanceof JPanel)
			{
				Frame frame = (Frame) owner.getParent().getParent().getParent();

				chooser = new ChooserDialog(frame, ChooserDialog.GAGE_TYPE, flowGageCombo, dataEntries);
			}
			if(chooser != null)
			{
				chooser.display();
			}
		}
		else if (command.compareTo("select_stage_gage") == 0)
		{
			// Display a selection list of Gage Data Manager Stage Gage dataSeries.
			Map<String, String> dataEntries = new TreeMap<String, String>(DataUtil.getCollator());
			// This mirrors the flow-gage case for stage gages: index 0 is skipped, and names are
			// looked up with the stage gage type that populateStageGages used.
			for (int i = 1; i < stageGageCombo.getModel().getSize(); i++)
			{
				String gageName = stageGageCombo.getModel().getElementAt(i);
				DataEntry entry = ProjectDataRegistry.getGageData().getSeries(gageName, GageType.STAGE_GAGE);
				dataEntries.put(entry.getName(), entry.getBPart());
			}
			ChooserDialog chooser = null;
			
			Component owner = this.getParent().getParent().getParent().getParent();
			
			if(owner instanceof ExplorerPanel)
			{
				chooser = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.GAGE_TYPE, stageGageCombo, dataEntries);
			}
			else if(owner instanceof JPanel)
			{
				Frame frame = (Frame) owner.getParent().getParent().getParent();

				chooser = new ChooserDialog(frame, ChooserDialog.GAGE_TYPE, stageGageCombo, dataEntries);
			}
			
			if(chooser != null)
			{
				chooser.display();
			}
		}
		else if(command.compareTo("select_rating_curve")==0)
		{
			// Display a selection list of compatible curves from
			// Project Data Manager.
			Map<String, String> seriesNames = new TreeMap<String, String>(DataUtil.getCollator());
			// Index 0 is the "none" rating curve. Each remaining name is looked up as a stage-flow
			// table and keyed by its pattern name, with its label as the value.
			for (int i = 1; i < ratingCurveCombo.getModel().getSize(); ++i)
			{
				String pairedDataEntry = ratingCurveCombo.getModel().getElementAt(i);
				DataObserver data = ProjectDataRegistry.getTypedElement(pairedDataEntry, PairedDataType.STAGE_FLOW_TABLE);
				seriesNames.put(data.getPatternName(), data.getLabel());
			}
			PairedDataDialog2 chooser = null;
			
			Component owner = this.getParent().getParent().getParent().getParent();
			
			if(owner instanceof ExplorerPanel)
			{
				// The paired-data chooser gets the same STAGE_FLOW_TABLE type that
				// populateRatingCurves uses, so the dialog and the combo offer the same kind of
				// curve.
				chooser = new PairedDataDialog2(Hms.hmsFrame(), ChooserDialog.PD_TYPE, ratingCurveCombo, seriesNames, PairedDataType.STAGE_FLOW_TABLE);
			}
			else if(owner instanceof JPanel)
			{
				Frame frame = (Frame) owner.getParent().getParent().getParent();

				chooser = new PairedDataDialog2(frame, ChooserDialog.PD_TYPE, ratingCurveCombo, seriesNames, PairedDataType.STAGE_FLOW_TABLE);
			}
			
			if(chooser != null)
			{
				chooser.display();
			}
		}
	}

	/**
	 * With a null key, no field is set, no watcher is created and no component is built.
	 */
	public TwoDConnectionEditor(MeshModel mesh, TwoDConnection key, BasinModel2 subbasinModel)
	{
		if (key != null)
		{
			meshModel = mesh;
			connection = key;
			basinModel = subbasinModel;

			// The three watchers are created before buildComponents, and every one of them
			// receives this panel.
			boundaryWatcher = new BoundaryWatcher(this, this, connection);
			// Create a watcher to detect changes in ProjectElementStore.
			PairedDataContainer2 elementStore = ProjectDataRegistry.getPairedDataContainer();
			paramsWatcher = new TwoDCurveWatcher(this, this, elementStore);
			// Create a watcher to detect changes in GageDataContainer.
			DataSource2 projectGageStore = ProjectDataRegistry.getGageData();
			elementWatcher = new TwoDGageWatcher(this, this, projectGageStore);

			// buildComponents must come last here because it reads connection and basinModel,
			// which are assigned just above.
			buildComponents();
		}
	}

	/**
	 * Override from BasePanel. Used to store data back into the
	 * data object.
	 */
	@Override
	public boolean apply()
	{
		// Only the downstream connect and disconnect results can set this to false. Every other
		// step of apply runs regardless of it.
		boolean good = true;
		Basin parent = null;
		MeshBoundary curBoundary = null;
		
		// This finds the MeshBoundary whose BC line name equals the connection's boundary name,
		// ignoring case, and the first match wins. With a null or empty map, or with no match,
		// curBoundary stays null: only the connection is updated and the mesh boundary is left as
		// it was.
		Map<String, MeshBoundary> meshBoundaries = meshModel.getBoundaries();
		if (meshBoundaries != null && !meshBoundaries.isEmpty())
		{
			for (Map.Entry<String, MeshBoundary> mBoundary : meshBoundaries.entrySet())
			{
				MeshBoundary boundary = mBoundary.getValue();
				String bc = boundary.getBCLineName();
				if(bc.equalsIgnoreCase(connection.getBoundaryName()))
				{
					curBoundary = boundary;
					break;
				}
			}
		}
		
		
		// The watcher on the connection is released before the connection's setters run below, and
		// a new one is created once they have finished.
		if(boundaryWatcher != null)
		{
			boundaryWatcher.dispose();
			boundaryWatcher = null;
		}
		
		String meshPath = meshModel.getFilePath();
		String meshName = meshModel.getAreaName();
		
		// Holds the status returned by disconnectElement or connectDownstream. Any value other
		// than 0 makes apply return false.
		int result = 0;
		// Description
		connection.setDescription(descriptionField.getText());

		String downstreamStr = (String)downstreamCombo.getSelectedItem();
		// parentName becomes empty both when there is no downstream element and when that element
		// has a null name. The isEmpty tests below therefore read as "is not connected".
		parent = connection.getDownstreamElement();
		String parentName;
		if(parent != null)
		{
			parentName = parent.getName();
			
			if(parentName == null)
			{
				parentName = "";
			}
		}
		else
		{
			parentName = "";
		}
		
		//the user wants to disconnect
		if (downstreamStr != null &&
			downstreamStr.equalsIgnoreCase(Messages.getText("Element_No_Downstream_Name")))
		{
			// Choosing the "no downstream" entry disconnects only when the connection currently
			// has a parent. The disconnect status is recorded and the matching flow link is
			// removed.
			if (!parentName.isEmpty())
			{
				result = connection.disconnectElement(parent);
				connection.removeDownstreamFlowLink(parent.getName());
			}
		}
		//the user wants to just change downstreams
		else if (DataUtil.getCollator().compare(downstreamStr, parentName) != 0)
		{
			//if the connection current has a parent
			//disconnect from that parent
			if (!parentName.isEmpty())
			{
				// A different selection first drops the old parent and then links the new one. For
				// example, if the parent is "Reach-1" and "Junction-2" is selected, the connection
				// leaves Reach-1, loses the Reach-1 flow link, connects to Junction-2 and gains a
				// Junction-2 flow link. The status of this disconnect is not recorded.
				connection.disconnectElement(parent);
				connection.removeDownstreamFlowLink(parent.getName());
			}
			
			//once disconnected we can now reconnect to the
			//different parent
			Basin replacementParent = basinModel.getElement(downstreamStr);
			// The connect status replaces result, so a nonzero return from connectDownstream is
			// what makes apply report failure.
			result = connection.connectDownstream(replacementParent, true);
			connection.addDownstreamFlowLink(replacementParent.getName());
		}

		// A failed downstream change does not stop apply. The boundary settings and the geometry
		// save still happen.
		if(result != 0)
		{
			good = false;
		}
		
		// The type is written to the connection before the per-type branches, whether or not a
		// mesh boundary matched.
		MeshBoundaryType boundaryType = connectionTypeCombo.getBoundaryType();
		connection.setBoundaryType(boundaryType);
		
		// NONE touches the mesh boundary only when a matching boundary was found. In that case the
		// baseflow ratio is forced to "0.0" and that value is copied into the boundary.
		if(boundaryType == MeshBoundaryType.NONE && (curBoundary != null && curBoundary.getBCLineName().equalsIgnoreCase(connection.getBoundaryName())))
		{
			curBoundary.setBoundaryType(MeshBoundaryType.NONE);
			connection.setBaseflowRatio("0.0");
			if(curBoundary !=null && curBoundary.getBCLineName().equalsIgnoreCase(connection.getBoundaryName()))
			{
				curBoundary.setBoundaryType(MeshBoundaryType.NONE);
				curBoundary.setRatioOfSubbasinBaseflow(connection.getBaseflowRatio().value());
			}
		}
		// For a STAGE boundary, the stage gage, the initial-stage choice and the baseflow ratio
		// are written to the connection. The mesh boundary then receives them as they read back
		// from the connection's getters.
		if (boundaryType == MeshBoundaryType.STAGE)
		{
			// Stage hydrograph gage combo box
			String selectedGage = (String) stageGageCombo.getSelectedItem();
			connection.setStageHydrographName(selectedGage);

			// Use initial stage combo box
			String selUseInitialStage = (String)useInitialStageCombo.getSelectedItem();
			// Only the exact localized "Yes" text stores "true". "No", a null selection or any
			// other text stores "false".
			if(selUseInitialStage!=null && selUseInitialStage.equals(Messages.getText("TDW_StageHydrographUseInitialStage_Yes")))
			{
				connection.setUseInitialStage("true");
			}
			else
			{
				connection.setUseInitialStage("false");
			}
			
			String baseflowRatio = baseflowRatioField.getText();
			connection.setBaseflowRatio(baseflowRatio);
			
			// The mesh boundary is fed from the connection's getters rather than from the raw
			// field text, so it receives whatever the connection made of that text.
			if(curBoundary != null && curBoundary.getBCLineName().equalsIgnoreCase(connection.getBoundaryName()))
			{
				curBoundary.setBoundaryType(MeshBoundaryType.STAGE);
				curBoundary.setStageGageName(connection.getStageHydrographName());
				curBoundary.setUseInitialStage(connection.isUseInitialStage());
				curBoundary.setRatioOfSubbasinBaseflow(connection.getBaseflowRatio().value());
			}
		}
		else if(boundaryType == MeshBoundaryType.FLOW)
		{
			// Flow gage combo box
			String selectedGage = (String) flowGageCombo.getSelectedItem();
			// For FLOW, the selected gage name is stored as is, so choosing the "none" entry
			// stores that entry's text.
			connection.setFlowHydrographName(selectedGage);
			
			// Flow hydrograph energy slope
			String energySlope = energySlopeField.getText();
			// The energy slope goes in as text. The numeric value copied into the boundary below
			// comes from getFlowEnergySlope().value().
			connection.setFlowEnergySlopeText(energySlope);
			
			String baseflowRatio = baseflowRatioField.getText();
			connection.setBaseflowRatio(baseflowRatio);
			
			if(curBoundary != null && curBoundary.getBCLineName().equalsIgnoreCase(connection.getBoundaryName()))
			{
				curBoundary.setBoundaryType(MeshBoundaryType.FLOW);
				
				curBoundary.setSlope(connection.getFlowEnergySlope().value());
				curBoundary.setFlowGageName(connection.getFlowHydrographName());
				curBoundary.setRatioOfSubbasinBaseflow(connection.getBaseflowRatio().value());
			}
		}
		
		if (boundaryType == MeshBoundaryType.RATING_CURVE)
		{
			// Rating curve
			String selectedRating = (String) ratingCurveCombo.getSelectedItem();
			// The selected rating curve name is stored on the connection and then used as the key
			// for looking up the curve data.
			connection.setRatingCurveName(selectedRating);
			
			String baseflowRatio = baseflowRatioField.getText();
			connection.setBaseflowRatio(baseflowRatio);

			if(curBoundary != null && curBoundary.getBCLineName().equalsIgnoreCase(connection.getBoundaryName()))
			{
				curBoundary.setBoundaryType(MeshBoundaryType.RATING_CURVE);
				
				PairedDataContainer2 temp = ProjectDataRegistry.getPairedDataContainer();
				// The curve is fetched from the paired-data container by the selected name as a
				// stage-flow table.
				DataObserver data = temp.getPairedData(selectedRating, PairedDataType.STAGE_FLOW_TABLE);
				
				double [] dischargeArr = null;
				double [] stageArr = null;
				
				// When no data comes back, or the data has no X points, a single (0.0, 0.0) point
				// is written, so the boundary always receives arrays of the same length.
				if(data != null && data.getXCount()>0)
				{
					// X values become the stage array and Y values the discharge array, and they
					// are passed to setRatingCurve in that order.
					PairedValues values = data.toPairedValues(2);
					stageArr = values.getXArray();
					dischargeArr = values.getYArray();
				}
				else
				{
					stageArr = new double [] {0.0};
					dischargeArr = new double [] {0.0};
				}
				
				curBoundary.setRatingCurve(stageArr, dischargeArr);
				curBoundary.setRatingCurveName(connection.getRatingCurveName());
				curBoundary.setRatioOfSubbasinBaseflow(connection.getBaseflowRatio().value());
			}
		}
		if (boundaryType == MeshBoundaryType.NORMAL_DEPTH)
		{
			// Normal depth
			String normalDepthSlope = normalDepthSlopeField.getText();
			// For NORMAL_DEPTH, the slope goes in as text, and the boundary's slope comes from
			// getNormalDepthSlopeValue().value().
			connection.setNormalDepthSlopeText(normalDepthSlope);
			
			String baseflowRatio = baseflowRatioField.getText();
			connection.setBaseflowRatio(baseflowRatio);

			if(curBoundary != null && curBoundary.getBCLineName().equalsIgnoreCase(connection.getBoundaryName()))
			{
				curBoundary.setBoundaryType(MeshBoundaryType.NORMAL_DEPTH);
				
				curBoundary.setSlope(connection.getNormalDepthSlopeValue().value());
				curBoundary.setRatioOfSubbasinBaseflow(connection.getBaseflowRatio().value());
			}
		}

		
		// This replaces the watcher that was released at the start of apply, so the panel watches
		// the connection again once writing is done.
		boundaryWatcher = new BoundaryWatcher(this, this, connection);
		
		// The subbasin is found under the mesh's area name and cast to Subbasin. Its data source
		// then receives the edited connection through replaceElement.
		Subbasin element = (Subbasin) basinModel.getElement(meshName);
		element.getDataSource().replaceElement(connection);
		
		// A copy of the subbasin grid map is made. Map.replace changes only a key that is already
		// present, so a mesh whose name is missing from the map is not added to it.
		Map<String, MeshModel> changeMeshMap = new HashMap<String, MeshModel>(getBasinModel().getSubbasinGrids());
		
		changeMeshMap.replace(meshModel.getName(), meshModel);
		
		// The loader targets the mesh file path and area name that were read before the connection
		// was changed. save runs first, then saveModels with the copied map.
		GeometryLoader loader = GeometryLoader.newBuilder().withPath(meshPath).withSubbasin(meshName).build();
		
		loader.save();
		
		loader.saveModels(changeMeshMap);
		
		// apply never resets the controls' original values, so needsSave still reflects the user's
		// edits at this point. When it does, the mesh's parent is marked modified.
		if(needsSave(NodeType.TWO_D_CONNECTION))
		{
			connection.getMesh().getParent().markModified();
		}
		
		// This is false only when a downstream connect or disconnect returned a nonzero status.
		return good;
	}
	
	/**
	 * Override from BasePanel -- releases the watchers and the connection.
	 */
	@Override
	public void dispose()
	{
		// All three watchers are released and nulled, so calling dispose a second time does
		// nothing more.
		if(boundaryWatcher != null)
		{
			boundaryWatcher.dispose();
			boundaryWatcher = null;
		}
		
		if(elementWatcher != null)
		{
			elementWatcher.dispose();
			elementWatcher = null;
		}
		
		if(paramsWatcher!=null)
		{
			paramsWatcher.dispose();
			paramsWatcher = null;
		}
		
		// Deferred updateEnabledState checks connection for null, and the other queued lambdas
		// check disposed. Between them, nothing queued before dispose changes the controls
		// afterwards.
		connection = null;
		disposed = true;
	}
	
	/**
	 * Builds the panel's components and layout.
	 */
	public void buildComponents()
	{
		// The name row uses a bold version of the panel's current font, at the same family and
		// size.
		Font oldFont = this.getFont();
		Font newFont = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());
		// A unit system of 1 puts getEnglishUnits strings in the slope labels below, and any other
		// value puts getMetricUnits strings there.
		int unitSystem = getBasinModel().getUnitSystem();
		
		this.nameLabel = new JLabel(Messages.getText("TDW_TwoDConnection_Name_L"));
		this.nameLabel.setHorizontalTextPosition(JLabel.RIGHT);
		this.nameLabel.setToolTipText(Messages.getText("TDW_TwoDConnection_Name_TT"));
		this.nameLabel.setFont(newFont);
		
		// The name row starts with the boundary name. reload later sets it from
		// connection.getName().
		this.nameValueLabel = new JLabel(connection.getBoundaryName());
		this.nameValueLabel.setHorizontalAlignment(JLabel.LEADING);
		this.nameValueLabel.setFont(newFont);
		
		this.unusedButton = new JButton();
		this.unusedButton.setVisible(false);
		
		descriptionLabel = new JLabel(Messages.getText("TDW_TwoDConnection_Description_L"));
		descriptionLabel.setHorizontalTextPosition(JLabel.RIGHT);
		descriptionLabel.setToolTipText(Messages.getText("TDW_TwoDConnection_Description_TT"));

		descriptionField = new ValueField(connection.getDescription(), DataFormats.fullBlock.getSize());
		
		descriptionButton = new JButton(IconStore.getIcon("DIALOG_OpenEditor"));
		// Each chooser button is made square from its field's maximum, minimum and preferred
		// heights, so it lines up with the row it sits in.
		int max = (int) this.descriptionField.getMaximumSize().getHeight();
		int min = (int) this.descriptionField.getMinimumSize().getHeight();
		int prof = (int) this.descriptionField.getPreferredSize().getHeight();
		descriptionButton.setMaximumSize(new Dimension(max,max));
		descriptionButton.setMinimumSize(new Dimension(min,min));
		descriptionButton.setPreferredSize(new Dimension(prof,prof));
		max = (int) this.descriptionField.getSize().getHeight();
		descriptionButton.setSize(max,max);
		descriptionButton.setToolTipText(Messages.getText("TDW_TwoDConnection_Description_TT"));
		descriptionButton.setActionCommand("description");
		descriptionButton.addActionListener((ActionListener)this);

		this.downstreamLabel = new JLabel(Messages.getText("Element_Downstream_L"));
		this.downstreamLabel.setHorizontalTextPosition(JLabel.RIGHT);
		this.downstreamLabel.setToolTipText(Messages.getText("Element_Downstream_TT"));
		
		// The downstream list has to be filled before the selection is set, otherwise the stored
		// downstream name could not be found and the "none" fallback would be taken.
		this.downstreamCombo = new ComboBox<String>(DataFormats.mediumBlock.getSize());
		this.populateDownstreamCombo();
		this.updateDownstreamSelection(true);
		
		this.downstreamButton = new JButton(IconStore.getIcon("DIALOG_ElementChooser"));
		max = (int) this.downstreamCombo.getMaximumSize().getHeight();
		min = (int) this.downstreamCombo.getMinimumSize().getHeight();
		prof = (int) this.downstreamCombo.getPreferredSize().getHeight();
		downstreamButton.setMaximumSize(new Dimension(max,max));
		downstreamButton.setMinimumSize(new Dimension(min,min));
		downstreamButton.setPreferredSize(new Dimension(prof,prof));
		max = (int) this.downstreamCombo.getSize().getHeight();
		downstreamButton.setSize(max,max);
		downstreamButton.setToolTipText(Messages.getText("Element_Downstream_Button_TT"));
		downstreamButton.setActionCommand("downstream_element");
		downstreamButton.addActionListener((ActionListener)this);
		
		String boundaryTypeLabel = Messages.getText("TDW_ConnectionType_L");
		this.connectionTypeLabel = new FormLabel(boundaryTypeLabel, false);
		this.connectionTypeLabel.setToolTipText(Messages.getText("TDW_ConnectionType_TT"));

		this.connectionTypeCombo = new BoundaryTypeSelector();
		// The stored type is set before the listeners are attached. buildComponents calls
		// updateVisibleComponents and updateEnabledState itself at its end.
		this.updateConnectionType(true);
		// Listeners run in the order they were added: the rows are swapped first, then the enable
		// state is recomputed for the newly selected type.
		connectionTypeCombo.addActionListener(x -> updateVisibleComponents());
		connectionTypeCombo.addActionListener(x -> updateEnabledState(true));
		
		this.unusedButton2 = new JButton();
		this.unusedButton2.setVisible(false);
		
		String flowHydrographLabelString = Messages.getText("TDW_FlowHydrograph");
		this.flowHydrographLabel = new FormLabel(flowHydrographLabelString, true);
		this.flowHydrographLabel.setToolTipText(Messages.getText("TDW_FlowHydrograph_TT"));
		this.flowGageCombo = new ComboBox<String>(DataFormats.mediumBlock.getSize());
		
		this.flowGageButton = new JButton(IconStore.getIcon("DIALOG_GageChooser"));
		max = (int) this.flowGageCombo.getMaximumSize().getHeight();
		min = (int) this.flowGageCombo.getMinimumSize().getHeight();
		prof = (int) this.flowGageCombo.getPreferredSize().getHeight();
		flowGageButton.setMaximumSize(new Dimension(max,max));
		flowGageButton.setMinimumSize(new Dimension(min,min));
		flowGageButton.setPreferredSize(new Dimension(prof,prof));
		max = (int) this.flowGageCombo.getSize().getHeight();
		flowGageButton.setSize(max,max);
		flowGageButton.setToolTipText(Messages.getText("TDW_FlowHydrographGage_Chooser_TT"));
		flowGageButton.setActionCommand("select_discharge_gage");
		flowGageButton.addActionListener((ActionListener)this);
		
		// The gage list is filled before the selection is made, for the same reason as the
		// downstream combo.
		this.populateFlowGages();
		this.updateFlowGageSelection(true);

		
		String energy;
		// The energy slope label ends with the unit string from the connection's slope value,
		// English or metric depending on unitSystem.
		if(unitSystem == 1)
		{
			energy = Messages.getText("TDW_FlowHydrographEnergyGradeSlope").concat(" (" + this.connection.getFlowEnergySlope().getEnglishUnits() + ")");
		}
		else
		{
			energy = Messages.getText("TDW_FlowHydrographEnergyGradeSlope").concat(" (" + this.connection.getFlowEnergySlope().getMetricUnits() + ")");
		}
		this.energySlopeLabel = new FormLabel(energy, true);
		this.energySlopeLabel.setToolTipText(Messages.getText("TDW_FlowHydrographEnergyGradeSlope_TT"));
		
		// The field starts empty when the stored slope is 0 or negative. Otherwise it shows
		// String.valueOf of the slope value object.
		if(this.connection.getFlowEnergySlope().value()>0.0)
		{
			this.energySlopeField = new ValueField(String.valueOf(this.connection.getFlowEnergySlope()), DataFormats.minimalBlock.getSize());
		}
		else
		{
			this.energySlopeField = new ValueField("", DataFormats.minimalBlock.getSize());
		}
		
		String stageHydrographLabelString = Messages.getText("TDW_StageHydrograph");
		this.stageHydrographLabel = new FormLabel(stageHydrographLabelString, true);
		this.stageHydrographLabel.setToolTipText(Messages.getText("TDW_StageHydrograph_TT"));
		this.stageGageCombo = new ComboBox<String>(DataFormats.mediumBlock.getSize());
		
		this.stageGageButton = new JButton(IconStore.getIcon("DIALOG_GageChooser"));
		max = (int) this.stageGageCombo.getMaximumSize().getHeight();
		min = (int) this.stageGageCombo.getMinimumSize().getHeight();
		prof = (int) this.stageGageCombo.getPreferredSize().getHeight();
		stageGageButton.setMaximumSize(new Dimension(max,max));
		stageGageButton.setMinimumSize(new Dimension(min,min));
		stageGageButton.setPreferredSize(new Dimension(prof,prof));
		max = (int) this.stageGageCombo.getSize().getHeight();
		stageGageButton.setSize(max,max);
		stageGageButton.setToolTipText(Messages.getText("TDW_StageHydrographGage_Chooser_TT"));
		stageGageButton.setActionCommand("select_stage_gage");
		stageGageButton.addActionListener((ActionListener)this);
		
		// The stage gages are filled and then selected in the same order as the flow gages.
		this.populateStageGages();
		this.updateStageGageSelection(true);
		
		String useInitialStageLabelString = Messages.getText("TDW_StageHydrographUseInitialStage");
		this.useInitialStageLabel = new FormLabel(useInitialStageLabelString, true);
		this.useInitialStageLabel.setToolTipText(Messages.getText("TDW_StageHydrographUseInitialStage_TT"));
		this.useInitialStageCombo = new ComboBox<String>(DataFormats.mediumBlock.getSize());
		// The Yes/No options must exist before updateInitialStageSelection picks one of them.
		this.populateInitialStageOptions();
		this.updateInitialStageSelection(true);
		
		// Flow-stage curve
		String ratingCurveLabelString = Messages.getText("TDW_RatingCurve");
		this.ratingCurveLabel = new FormLabel(ratingCurveLabelString, true);
		this.ratingCurveLabel.setToolTipText(Messages.getText("TDW_RatingCurve_TT"));
		this.ratingCurveCombo = new ComboBox<String>(DataFormats.mediumBlock.getSize());

		this.ratingCurveButton = new JButton(IconStore.getIcon("DIALOG_PairedDataChooser"));
		max = (int) this.ratingCurveCombo.getMaximumSize().getHeight();
		min = (int) this.ratingCurveCombo.getMinimumSize().getHeight();
		prof = (int) this.ratingCurveCombo.getPreferredSize().getHeight();
		ratingCurveButton.setMaximumSize(new Dimension(max,max));
		ratingCurveButton.setMinimumSize(new Dimension(min,min));
		ratingCurveButton.setPreferredSize(new Dimension(prof,prof));
		max = (int) this.ratingCurveCombo.getSize().getHeight();
		ratingCurveButton.setSize(max,max);
		ratingCurveButton.setToolTipText(Messages.getText("TDW_RatingCurve_Chooser_TT"));
		ratingCurveButton.setActionCommand("select_rating_curve");
		ratingCurveButton.addActionListener((ActionListener)this);
		
		// The rating curves are filled before selection so the stored curve name can be matched.
		this.populateRatingCurves();
		this.updateRatingCurveSelection(true);

		// Normal depth
		String normalDepthSlopeLabelString;
		if(unitSystem == 1)
		{
			// The normal depth label takes its unit suffix the same way as the energy slope label.
			normalDepthSlopeLabelString = Messages.getText("TDW_NormalDepthFrictionSlope").concat(" (" + this.connection.getNormalDepthSlopeValue().getEnglishUnits() + ")");
		}
		else
		{
			normalDepthSlopeLabelString = Messages.getText("TDW_NormalDepthFrictionSlope").concat(" (" + this.connection.getNormalDepthSlopeValue().getMetricUnits() + ")");
		}
		this.normalDepthSlopeLabel = new FormLabel(normalDepthSlopeLabelString, true);
		this.normalDepthSlopeLabel.setToolTipText(Messages.getText("TDW_NormalDepthFrictionSlope_TT"));
		// As with the energy slope, a stored value of 0 or less leaves the field empty.
		if(connection.getNormalDepthSlopeValue().value()>0.0)
		{
			this.normalDepthSlopeField = new ValueField(String.valueOf(this.connection.getNormalDepthSlopeValue()), DataFormats.minimalBlock.getSize());
		}
		else
		{
			this.normalDepthSlopeField = new ValueField("", DataFormats.minimalBlock.getSize());
		}
		
		// This button is sized like the other chooser buttons but has no action command and is
		// hidden. It only keeps the normal depth row at three components.
		this.normalDepthButton = new JButton(IconStore.getIcon("DIALOG_PairedDataChooser"));
		max = (int) this.normalDepthSlopeField.getMaximumSize().getHeight();
		min = (int) this.normalDepthSlopeField.getMinimumSize().getHeight();
		prof = (int) this.normalDepthSlopeField.getPreferredSize().getHeight();
		normalDepthButton.setMaximumSize(new Dimension(max,max));
		normalDepthButton.setMinimumSize(new Dimension(min,min));
		normalDepthButton.setPreferredSize(new Dimension(prof,prof));
		max = (int) this.normalDepthSlopeField.getSize().getHeight();
		normalDepthButton.setSize(max,max);
		normalDepthButton.setVisible(false);
		
		String baseflowRatioLabelString = Messages.getText("TDW_RatioOfSubbasinBaseflow");
		baseflowRatioLabel = new FormLabel(baseflowRatioLabelString, true);
		baseflowRatioLabel.setToolTipText(Messages.getText("TDW_RatioOfSubbasinBaseflow_TT"));
		
		// The baseflow field shows the ratio's text whenever that text is non-empty.
		if(connection.getBaseflowRatio().toString()!=null && !connection.getBaseflowRatio().toString().isEmpty())
		{
			baseflowRatioField = new ValueField(String.valueOf(this.connection.getBaseflowRatio()), DataFormats.minimalBlock.getSize());
		}
		else
		{
			baseflowRatioField = new ValueField("", DataFormats.minimalBlock.getSize());
		}

        // The grid is 12 rows by 3 columns. Only the first three rows get explicit weights.
        TableLayout tableLayout = new TableLayout(12, 3);
        tableLayout.setRowWeight(0, 0.75);
        tableLayout.setRowWeight(1, 0.5);
        tableLayout.setRowWeight(2, 1.0);

        // The columns hold labels, fields and buttons, which is why every row is added as a label,
        // then a field, then a button or filler.
        tableLayout.setColumnType(0, TableLayout.LABEL_COLUMN);
        tableLayout.setColumnType(1, TableLayout.FIELD_COLUMN);
        tableLayout.setColumnType(2, TableLayout.BUTTON_COLUMN);

        tableLayout.setRowType(0, TableLayout.STANDARD_ROW);
        tableLayout.setRowType(1, TableLayout.STANDARD_ROW);
        tableLayout.setRowType(2, TableLayout.STANDARD_ROW);
        tableLayout.setRowType(3, TableLayout.STANDARD_ROW);
        tableLayout.setRowType(4, TableLayout.STANDARD_ROW);
        tableLayout.setRowType(5, TableLayout.STANDARD_ROW);
        tableLayout.setRowType(6, TableLayout.STANDARD_ROW);
        tableLayout.setRowType(7, TableLayout.STANDARD_ROW);
        tableLayout.setRowType(8, TableLayout.STANDARD_ROW);
        tableLayout.setRowType(9, TableLayout.STANDARD_ROW);
        tableLayout.setRowType(10, TableLayout.STANDARD_ROW);
        tableLayout.setRowType(11, TableLayout.STANDARD_ROW);
        
        tableLayout.setRowPadding(12, 4, 4, 4);
        tableLayout.setHGap(2);
        tableLayout.setVGap(4);

        //labels on left
		tableLayout.setCellType(0, 0, TableLayout.LABEL_CELL);
		// Every row's first cell is a label cell.
		tableLayout.setCellType(1, 0, TableLayout.LABEL_CELL);
		tableLayout.setCellType(2, 0, TableLayout.LABEL_CELL);
		tableLayout.setCellType(3, 0, TableLayout.LABEL_CELL);
		tableLayout.setCellType(4, 0, TableLayout.LABEL_CELL);
		tableLayout.setCellType(5, 0, TableLayout.LABEL_CELL);
		tableLayout.setCellType(6, 0, TableLayout.LABEL_CELL);
		tableLayout.setCellType(7, 0, TableLayout.LABEL_CELL);
		tableLayout.setCellType(8, 0, TableLayout.LABEL_CELL);
		tableLayout.setCellType(9, 0, TableLayout.LABEL_CELL);
		tableLayout.setCellType(10, 0, TableLayout.LABEL_CELL);
		tableLayout.setCellType(11, 0, TableLayout.LABEL_CELL);

		tableLayout.setCellAlignment(0, 0, TableLayout.LABEL_CELL);
        

        // Only the field column stretches. The label and button columns keep a weight of 0.
        tableLayout.setColumnWeight(0, 0.0);
        tableLayout.setColumnWeight(1, 1.0);
        tableLayout.setColumnWeight(2, 0.0);

        setLayout(tableLayout);
        
        // The first twelve components added here form the four permanent rows (name, description,
        // downstream, type). updateVisibleComponents keeps exactly these twelve.
        add(nameLabel);
        add(nameValueLabel);
        add(unusedButton);
        add(descriptionLabel);
        add(descriptionField);
        add(descriptionButton);
        add(downstreamLabel);
        add(downstreamCombo);
        add(downstreamButton);
        add(connectionTypeLabel);
        add(connectionTypeCombo);
        add(unusedButton2);
        
        //start initialize components
        add(flowHydrographLabel);
        // All type-specific rows are added here. Counting three per row, the panel now holds 12 +
        // 6 + 6 + 3 + 3 + 3 = 33 components, i.e. 11 rows.
        add(flowGageCombo);
        add(flowGageButton);
        add(energySlopeLabel);
        add(energySlopeField);
        // createHiddenButton is used as the third component of the energy slope row.
        add(createHiddenButton());
        
        add(stageHydrographLabel);
		add(stageGageCombo);
		add(stageGageButton);
		add(useInitialStageLabel);
		add(useInitialStageCombo);
        add(createHiddenButton());

        add(ratingCurveLabel);
        add(ratingCurveCombo);
        add(ratingCurveButton);
        
        add(normalDepthSlopeLabel);
        add(normalDepthSlopeField);
        add(normalDepthButton);
        
        add(baseflowRatioLabel);
        add(baseflowRatioField);
        add(createHiddenButton());
        
        // This trims the panel straight away to the rows for the selected type. For example, FLOW
        // leaves 12 + 9 = 21 components.
        updateVisibleComponents();
	
        // The enable state is applied inline because the components were just built on this
        // thread.
        updateEnabledState(true);	

		
	}

	/**
	 * Enables or disables the controls for the selected boundary type.
	 * @param inline true to update now, false to update later on the event thread
	 */
	public void updateEnabledState(boolean inline)
	{
		// Save permission is read once when the method is called, even when the enabling itself is
		// deferred to the event thread.
		boolean canEdit = basinModel.savePermitted();
		// The inline branch and the deferred branch apply the same rules. A change to one must be
		// made in the other as well.
		if(inline)
		{
			if(canEdit)
			{
				if(connection != null)
				{
					this.descriptionField.setEnabled(true);
					this.descriptionButton.setEnabled(true);
					
					// The downstream controls are enabled only when the list holds more than the
					// "none" entry. A connection with links gets only that entry from
					// populateDownstreamCombo, so its size of 1 disables them.
					if(downstreamCombo.getModel().getSize() > 1)
					{
						downstreamCombo.setEnabled(true);
						downstreamButton.setEnabled(true);
					}
					else
					{
						downstreamCombo.setEnabled(false);
						downstreamButton.setEnabled(false);
					}
					
					connectionTypeCombo.setEnabled(true);
					
					String boundaryTypeName = connectionTypeCombo.getSelectedTypeName();
					
					// The type comes from the selector's current name, not from the connection, so
					// the enable state follows unsaved type changes.
					MeshBoundaryType boundaryType = TwoDConnection.fromTypeName(boundaryTypeName);

					// NONE disables every type-specific control, including the baseflow ratio.
					if(boundaryType == MeshBoundaryType.NONE)
					{
						flowGageCombo.setEnabled(false);
						flowGageButton.setEnabled(false);
						energySlopeField.setEnabled(false);
						normalDepthSlopeField.setEnabled(false);
						normalDepthButton.setEnabled(false);
						ratingCurveCombo.setEnabled(false);
						ratingCurveButton.setEnabled(false);
						
						stageGageCombo.setEnabled(false);
						stageGageButton.setEnabled(false);
						useInitialStageCombo.setEnabled(false);
						
						baseflowRatioField.setEnabled(false);
					}
					else if(boundaryType == MeshBoundaryType.FLOW)
					{
						// When the connection has links, the flow gage cannot be chosen.
						// updateFlowGageSelection shows "none" for this case as well.
						if(connection.getLinks() != null && !connection.getLinks().isEmpty())
						{
							flowGageCombo.setEnabled(false);
							flowGageButton.setEnabled(false);
						}
						else
						{
							flowGageCombo.setEnabled(true);
							flowGageButton.setEnabled(true);
						}
						energySlopeField.setEnabled(true);
						normalDepthSlopeField.setEnabled(false);
						normalDepthButton.setEnabled(false);
						ratingCurveCombo.setEnabled(false);
						ratingCurveButton.setEnabled(false);
						
						stageGageCombo.setEnabled(false);
						stageGageButton.setEnabled(false);
						useInitialStageCombo.setEnabled(false);
						
						baseflowRatioField.setEnabled(true);
					}
					else if(boundaryType == MeshBoundaryType.STAGE)
					{
						flowGageCombo.setEnabled(false);
						flowGageButton.setEnabled(false);
						energySlopeField.setEnabled(false);
						normalDepthSlopeField.setEnabled(false);
						normalDepthButton.setEnabled(false);
						ratingCurveCombo.setEnabled(false);
						ratingCurveButton.setEnabled(false);
						
						
						// When the connection has a downstream link, the stage gage controls are
						// locked, while the initial-stage choice stays editable.
						if(connection.getDownstreamLink() != null)
						{
							stageGageCombo.setEnabled(false);
							stageGageButton.setEnabled(false);
						}
						else
						{
							stageGageCombo.setEnabled(true);
							stageGageButton.setEnabled(true);
						}
						
						useInitialStageCombo.setEnabled(true);
						
						baseflowRatioField.setEnabled(true);
					}
					else if(boundaryType == MeshBoundaryType.RATING_CURVE)
					{
						flowGageCombo.setEnabled(false);
						flowGageButton.setEnabled(false);
						energySlopeField.setEnabled(false);
						normalDepthSlopeField.setEnabled(false);
						normalDepthButton.setEnabled(false);
						// For RATING_CURVE, only the rating curve combo, its chooser button and
						// the baseflow ratio are enabled.
						ratingCurveCombo.setEnabled(true);
						ratingCurveButton.setEnabled(true);
						
						stageGageCombo.setEnabled(false);
						stageGageButton.setEnabled(false);
						useInitialStageCombo.setEnabled(false);
						
						baseflowRatioField.setEnabled(true);
					}
					else if(boundaryType == MeshBoundaryType.NORMAL_DEPTH)
					{
						flowGageCombo.setEnabled(false);
						flowGageButton.setEnabled(false);
						energySlopeField.setEnabled(false);
						normalDepthSlopeField.setEnabled(true);
						// The normal depth button is enabled here even though buildComponents
						// keeps it invisible.
						normalDepthButton.setEnabled(true);
						ratingCurveCombo.setEnabled(false);
						ratingCurveButton.setEnabled(false);								
						
						stageGageCombo.setEnabled(false);
						stageGageButton.setEnabled(false);
						useInitialStageCombo.setEnabled(false);
						
						baseflowRatioField.setEnabled(true);
					}
					else
					{
						// Any type that fromTypeName returns other than the five handled above
						// ends in this exception.
						throw new IllegalArgumentException("Unknown boundary type: " + boundaryTypeName);
					}
					
					
				}
			}
			else
			{
				// Without save permission, every editable control is disabled, whatever the
				// connection or the type.
				this.descriptionField.setEnabled(false);
				this.descriptionButton.setEnabled(false);
				
				this.downstreamCombo.setEnabled(false);
				this.downstreamButton.setEnabled(false);
				
				connectionTypeCombo.setEnabled(false);

				this.flowGageCombo.setEnabled(false);
				this.flowGageButton.setEnabled(false);
				this.energySlopeField.setEnabled(false);
				this.normalDepthSlopeField.setEnabled(false);
				normalDepthButton.setEnabled(false);
				this.ratingCurveCombo.setEnabled(false);
				this.ratingCurveButton.setEnabled(false);
				
				this.stageGageCombo.setEnabled(false);
				this.stageGageButton.setEnabled(false);
				useInitialStageCombo.setEnabled(false);
				
				baseflowRatioField.setEnabled(false);
			}
		}
		else
		{
			// The deferred copy does not check disposed, but dispose nulls connection, so after
			// dispose only the read-only branch can still change the controls.
			SwingUtilities.invokeLater(() -> 
			{
				if(canEdit)
				{
					if(connection != null)
					{
						this.descriptionField.setEnabled(true);
						this.descriptionButton.setEnabled(true);
						
						if(downstreamCombo.getModel().getSize() > 1)
						{
							downstreamCombo.setEnabled(true);
							downstreamButton.setEnabled(true);
						}
						else
						{
							downstreamCombo.setEnabled(false);
							downstreamButton.setEnabled(false);
						}
						
						connectionTypeCombo.setEnabled(true);
						
						String boundaryTypeName = connectionTypeCombo.getSelectedTypeName();
						MeshBoundaryType boundaryType = TwoDConnection.fromTypeName(boundaryTypeName);

						if(boundaryType == MeshBoundaryType.NONE)
						{
							flowGageCombo.setEnabled(false);
							flowGageButton.setEnabled(false);
							energySlopeField.setEnabled(false);
							normalDepthSlopeField.setEnabled(false);
							normalDepthButton.setEnabled(false);
							ratingCurveCombo.setEnabled(false);
							ratingCurveButton.setEnabled(false);
							
							stageGageCombo.setEnabled(false);
							stageGageButton.setEnabled(false);
							useInitialStageCombo.setEnabled(false);
							
							baseflowRatioField.setEnabled(false);
						}
						else if(boundaryType == MeshBoundaryType.FLOW)
						{
							// This is the deferred copy of the inline links rule for flow gages.
							if(connection.getLinks() != null && !connection.getLinks().isEmpty())
							{
								flowGageCombo.setEnabled(false);
								flowGageButton.setEnabled(false);
							}
							else
							{
								flowGageCombo.setEnabled(true);
								flowGageButton.setEnabled(true);
							}
							energySlopeField.setEnabled(true);
							normalDepthSlopeField.setEnabled(false);
							normalDepthButton.setEnabled(false);
							ratingCurveCombo.setEnabled(false);
							ratingCurveButton.setEnabled(false);
							
							stageGageCombo.setEnabled(false);
							stageGageButton.setEnabled(false);
							useInitialStageCombo.setEnabled(false);
							
							baseflowRatioField.setEnabled(true);
						}
						else if(boundaryType == MeshBoundaryType.STAGE)
						{
							flowGageCombo.setEnabled(false);
							flowGageButton.setEnabled(false);
							energySlopeField.setEnabled(false);
							normalDepthSlopeField.setEnabled(false);
							normalDepthButton.setEnabled(false);
							ratingCurveCombo.setEnabled(false);
							ratingCurveButton.setEnabled(false);
							
							// This is the deferred copy of the inline downstream-link rule for
							// stage gages.
							if(connection.getDownstreamLink() != null)
							{
								stageGageCombo.setEnabled(false);
								stageGageButton.setEnabled(false);
							}
							else
							{
								stageGageCombo.setEnabled(true);
								stageGageButton.setEnabled(true);
							}
							useInitialStageCombo.setEnabled(true);
							
							baseflowRatioField.setEnabled(true);
						}
						else if(boundaryType == MeshBoundaryType.RATING_CURVE)
						{
							flowGageCombo.setEnabled(false);
							flowGageButton.setEnabled(false);
							energySlopeField.setEnabled(false);
							normalDepthSlopeField.setEnabled(false);
							normalDepthButton.setEnabled(false);
							ratingCurveCombo.setEnabled(true);
							ratingCurveButton.setEnabled(true);
							
							stageGageCombo.setEnabled(false);
							stageGageButton.setEnabled(false);
							useInitialStageCombo.setEnabled(false);
							
							baseflowRatioField.setEnabled(true);
						}
						else if(boundaryType == MeshBoundaryType.NORMAL_DEPTH)
						{
							flowGageCombo.setEnabled(false);
							flowGageButton.setEnabled(false);
							energySlopeField.setEnabled(false);
							normalDepthSlopeField.setEnabled(true);
							normalDepthButton.setEnabled(true);
							ratingCurveCombo.setEnabled(false);
							ratingCurveButton.setEnabled(false);								
							
							stageGageCombo.setEnabled(false);
							stageGageButton.setEnabled(false);
							useInitialStageCombo.setEnabled(false);
							
							baseflowRatioField.setEnabled(true);
						}
						else
						{
							throw new IllegalArgumentException("Unknown boundary type: " + boundaryTypeName);
						}
						
						
					}
				}
				else
				{
					// This is the deferred copy of the read-only branch. It runs even after
					// dispose when save permission was false.
					this.descriptionField.setEnabled(false);
					this.descriptionButton.setEnabled(false);
					
					this.downstreamCombo.setEnabled(false);
					this.downstreamButton.setEnabled(false);
					
					connectionTypeCombo.setEnabled(false);

					this.flowGageCombo.setEnabled(false);
					this.flowGageButton.setEnabled(false);
					this.energySlopeField.setEnabled(false);
					this.normalDepthSlopeField.setEnabled(false);
					normalDepthButton.setEnabled(false);
					this.ratingCurveCombo.setEnabled(false);
					this.ratingCurveButton.setEnabled(false);
					
					this.stageGageCombo.setEnabled(false);
					this.stageGageButton.setEnabled(false);
					useInitialStageCombo.setEnabled(false);
					
					baseflowRatioField.setEnabled(false);
				}
			});
		}
	}

	public void setConnectionName(String name)
	{
		// The label is updated on the event thread, and the update is skipped if the panel was
		// disposed in the meantime.
		SwingUtilities.invokeLater(() -> 
			{
				// ignore updates that arrive after dispose()
				if(disposed)  
				{
					return;
				}
				
				nameValueLabel.setText(name);	
			}
		);
	}
	
	protected void setDescriptionText(String description)
	{
		SwingUtilities.invokeLater(() -> 
			{
				// ignore updates that arrive after dispose()
				if(disposed)  
				{
					return;
				}
				
				// resetText is used rather than a plain setText.
				descriptionField.resetText(description);
			}
		);
	}
	
	/**
	 * The slope is read right away on the calling thread, and only the field update is queued.
	 * With no value, the field is cleared. The blank is decided by hasValue here, whereas
	 * buildComponents uses "greater than 0".
	 */
	private void updateEnergySlopeText()
	{
		String name = "";
		
		if(connection.getFlowEnergySlope().hasValue())
		{
			name = connection.getFlowEnergySlope().toString();
		}
		
		final String text = name;
		
		SwingUtilities.invokeLater(() -> 
			{
				// ignore updates that arrive after dispose()
				if(disposed)  
				{
					return;
				}
				
				energySlopeField.resetText(text);
			}
		);
	}

	/**
	 * This works like updateEnergySlopeText, but for the normal depth slope field.
	 */
	private void updateNormalDepthText()
	{
		String name = "";
		
		if(connection.getNormalDepthSlopeValue().hasValue())
		{
			name = connection.getNormalDepthSlopeValue().toString();
		}
		
		final String text = name;
		
		SwingUtilities.invokeLater(() -> 
			{
				// ignore updates that arrive after dispose()
				if(disposed)  
				{
					return;
				}
				
				normalDepthSlopeField.resetText(text);
			}
		);
	}
	
	/**
	 * This works like updateEnergySlopeText, but for the baseflow ratio field.
	 */
	private void updateBaseflowText()
	{
		String name = "";
		
		if(connection.getBaseflowRatio().hasValue())
		{
			name = connection.getBaseflowRatio().toString();
		}
		
		final String text = name;
		
		SwingUtilities.invokeLater(() -> 
			{
				// ignore updates that arrive after dispose()
				if(disposed)  
				{
					return;
				}
				
				baseflowRatioField.resetText(text);
			}
		);
	}

	/**
	 * Override from BasePanel -- refreshes the controls from the connection.
	 */
	@Override
	public void reload()
	{
		// Every refresh below is queued on the event thread, and the queue runs in order.
		// updateEnabledState(false) is queued last, so it runs after the queued type change and
		// reads the refreshed selector. connection must still be set when reload is called.
		setConnectionName(connection.getName());
		setDescriptionText(connection.getDescription());
		// The selections are refreshed against the existing lists. The lists themselves are not
		// filled again here.
		this.updateDownstreamSelection(false);
		this.updateConnectionType(false);
		this.updateStageGageSelection(false);
		this.updateInitialStageSelection(false);
		this.updateFlowGageSelection(false);
		this.updateEnergySlopeText();
		this.updateRatingCurveSelection(false);
		this.updateNormalDepthText();
		this.updateBaseflowText();

		this.updateEnabledState(false);
	}

	// Functions to populate and update each combo
	protected void populateDownstreamCombo()
	{
		// The raw Vector collects plain element names. The "none" entry is always inserted at
		// index 0, even when nothing else is added.
		Vector elements = new Vector();

		if (downstreamCombo != null)
		{
			//only repopulate the downstream element list if the 
			//connection does not have any downstream links
			if(this.connection.getLinks() == null || this.connection.getLinks().isEmpty())
			{
				// Candidates come from the basin model's element list for ElementType.UNSPECIFIED,
				// and the rules below filter them.
				List<BasinElement2> allReaches = this.basinModel.getElementsOfType(ElementType.UNSPECIFIED);
				
				for(BasinElement2 element : allReaches)
				{
					// Elements for which canConnectName returns true are skipped.
					if(connection.canConnectName(element.getName()))
					{
						continue;
					}
					
					// SOURCE elements are never offered.
					if(element.getElementType().equals(ElementType.SOURCE))
					{
						continue;
					}
					else if(element.getElementType().equals(ElementType.SUBBASIN))
					{
						Subbasin elementTemp = (Subbasin)element;
						
						// A subbasin is offered only when it uses the kinematic wave transform and
						// that transform routes upstream. Every other subbasin is left out.
						if(elementTemp.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE))
						{
							KinematicWave routing = (KinematicWave)elementTemp.getTransform();
							
							if(routing.isRouteUpstream())
							{
								elements.add(element.getName());
							}
						}
					}
					else
					{
						// All remaining element types are offered as they are.
						elements.add(element.getName());
					}
				}
						
				// Sorting happens before "none" is inserted, so that entry stays first and is not
				// sorted in among the names.
				elements.sort(DataUtil.getCollator());
			}
			
			elements.add(0, Messages.getText("Element_No_Downstream_Name"));
			downstreamCombo.setModel(new DefaultComboBoxModel<String>(elements));
		}
	}
	
	protected void updateDownstreamSelection(boolean initial)
	{
		// The text to select comes from the downstream link's getDownstreamName. With no link it
		// is empty and the "none" entry is chosen.
		BasinElementType parent = connection.getDownstreamLink();
		
		final String text;
		
		if(parent != null)
		{
			text = parent.getDownstreamName();
		}
		else
		{
			text = "";
		}
		
		if (initial)
		{
			if (text.length() > 0)
			{
				downstreamCombo.setSelectedItem(text);
				downstreamCombo.setOriginalValue(text);
				// When the stored name cannot be selected and the combo reports no selection, both
				// the selection and the original value fall back to "none".
				if (downstreamCombo.getSelectedItem() == null)
				{
					downstreamCombo.setSelectedItem(Messages.getText("Element_No_Downstream_Name"));
					downstreamCombo.setOriginalValue(Messages.getText("Element_No_Downstream_Name"));
				}
			}
			else
			{
				downstreamCombo.setSelectedItem(Messages.getText("Element_No_Downstream_Name"));
				downstreamCombo.setOriginalValue(Messages.getText("Element_No_Downstream_Name"));
			}
		}
		else
		{
			// The name is worked out on the calling thread, and only the combo change runs later.
			SwingUtilities.invokeLater(() ->
			{
				if (this.disposed)
				{
					return;
				}

				if (text.length() > 0)
				{
					this.downstreamCombo.setSelectedItem(text);
					this.downstreamCombo.setOriginalValue(text);
					if (this.downstreamCombo.getSelectedItem() == null)
					{
						this.downstreamCombo.setSelectedItem(Messages.getText("Element_No_Downstream_Name"));
						this.downstreamCombo.setOriginalValue(Messages.getText("Element_No_Downstream_Name"));
					}
				}
				else
				{
					this.downstreamCombo.setSelectedItem(Messages.getText("Element_No_Downstream_Name"));
					this.downstreamCombo.setOriginalValue(Messages.getText("Element_No_Downstream_Name"));
				}
			});
		}
	}
	
	private void updateConnectionType(boolean initial)
	{
		if(initial)
		{
			// The first call sets the selector directly. Later calls read the type now and apply
			// it on the event thread unless the panel has been disposed.
			MeshBoundaryType boundaryType = this.connection.getBoundaryType();
			connectionTypeCombo.setBoundaryType(boundaryType);
		}
		else
		{
			final MeshBoundaryType boundaryType = this.connection.getBoundaryType();
			SwingUtilities.invokeLater(() ->
			{
				if (this.disposed)
				{
					return;
				}
				
				connectionTypeCombo.setBoundaryType(boundaryType);
			});
		}
	}

	protected void populateFlowGages()
	{
		//retrieve all the flow gage time series
		List<DataEntry> timeSeries = ProjectDataRegistry.getGageData().getSeriesFor(GageType.FLOW_GAGE);
		
		Vector<String> flowNames = new Vector<String>();
		
		int size = timeSeries.size();
		
		for(int i = 0; i < size; i++)
		{
			DataEntry entry = timeSeries.get(i);
			
			flowNames.add(entry.getName());
		}
		
		// The names are sorted with the collator before "none" goes to index 0.
		Collections.sort(flowNames, DataUtil.getCollator());
		
		//start by adding the none option
		flowNames.add(0, Messages.getText("TDW_FlowHydrographGage_None"));
		flowGageCombo.setModel(new DefaultComboBoxModel<String>(flowNames));
	}
	
	private void updateFlowGageSelection(boolean initial)
	{
		if(initial)
		{
			String name = connection.getFlowHydrographName();
			
			// A connection with links always shows "none" as both selection and original value,
			// whatever flow gage name it has stored.
			if(connection.getLinks() != null && !connection.getLinks().isEmpty())
			{
				flowGageCombo.setSelectedItem(Messages.getText("TDW_FlowHydrographGage_None"));
				flowGageCombo.setOriginalValue(Messages.getText("TDW_FlowHydrographGage_None"));
			}
			else
			{
				if(name != null && !name.isEmpty())
				{
					flowGageCombo.setSelectedItem(name);
					flowGageCombo.setOriginalValue(name);
					// A stored name that cannot be selected falls back to "none".
					if(flowGageCombo.getSelectedItem() == null)
					{
						flowGageCombo.setSelectedItem(Messages.getText("TDW_FlowHydrographGage_None"));
						flowGageCombo.setOriginalValue(Messages.getText("TDW_FlowHydrographGage_None"));
					}
				}
				else
				{
			
					flowGageCombo.setSelectedItem(Messages.getText("TDW_FlowHydrographGage_None"));
					flowGageCombo.setOriginalValue(Messages.getText("TDW_FlowHydrographGage_None"));
				}
			}
		}
		else
		{
			// The deferred path reads the stored name now but checks the links when it runs, so
			// links added in between still force "none".
			final String text = connection.getFlowHydrographName();
			SwingUtilities.invokeLater(() ->
			{
				if(disposed)  
				{
					return;
				}

				if(connection.getLinks() != null && !connection.getLinks().isEmpty())
				{
					flowGageCombo.setSelectedItem(Messages.getText("TDW_FlowHydrographGage_None"));
					flowGageCombo.setOriginalValue(Messages.getText("TDW_FlowHydrographGage_None"));
				}
				else
				{
					if(text != null && !text.isEmpty())
					{
						flowGageCombo.setSelectedItem(text);
						flowGageCombo.setOriginalValue(text);
						if(flowGageCombo.getSelectedItem() == null)
						{
							flowGageCombo.setSelectedItem(Messages.getText("TDW_FlowHydrographGage_None"));
							flowGageCombo.setOriginalValue(Messages.getText("TDW_FlowHydrographGage_None"));
						}
					}
					else
					{
				
						flowGageCombo.setSelectedItem(Messages.getText("TDW_FlowHydrographGage_None"));
						flowGageCombo.setOriginalValue(Messages.getText("TDW_FlowHydrographGage_None"));
					}
				}
			});
		}
	}

	protected void populateStageGages()
	{
		//retrieve all the stage gage time series
		List<DataEntry> timeSeries = ProjectDataRegistry.getGageData().getSeriesFor(GageType.STAGE_GAGE);
		
		Vector<String> stageNames = new Vector<String>();
		
		int size = timeSeries.size();
		
		for(int i = 0; i < size; i++)
		{
			DataEntry entry = timeSeries.get(i);
			
			stageNames.add(entry.getName());
		}
		
		Collections.sort(stageNames, DataUtil.getCollator());
		
		//start by adding the none option
		stageNames.add(0, Messages.getText("TDW_StageHydrographGage_None"));
		stageGageCombo.setModel(new DefaultComboBoxModel<String>(stageNames));
	}
	
	private void updateStageGageSelection(boolean initial)
	{
		if(initial)
		{
			String name = connection.getStageHydrographName();
			
			// The stored stage gage name is selected when it is non-empty. Otherwise, or when the
			// combo reports no selection, "none" is used.
			if(name != null && name.length()>0)
			{
				stageGageCombo.setSelectedItem(name);
				stageGageCombo.setOriginalValue(name);
				if(stageGageCombo.getSelectedItem() == null)
				{
					stageGageCombo.setSelectedItem(Messages.getText("TDW_StageHydrographGage_None"));
					stageGageCombo.setOriginalValue(Messages.getText("TDW_StageHydrographGage_None"));
				}
			}
			else
			{
				stageGageCombo.setSelectedItem(Messages.getText("TDW_StageHydrographGage_None"));
				stageGageCombo.setOriginalValue(Messages.getText("TDW_StageHydrographGage_None"));
			}
		}
		else
		{
			final String text = connection.getStageHydrographName();
			SwingUtilities.invokeLater(() ->
			{
				// ignore updates that arrive after dispose()
				if(disposed)  
				{
					return;
				}

				if(text != null && text.length()>0)
				{
					stageGageCombo.setSelectedItem(text);
					stageGageCombo.setOriginalValue(text);
					if(stageGageCombo.getSelectedItem() == null)
					{
						stageGageCombo.setSelectedItem(Messages.getText("TDW_StageHydrographGage_None"));
						stageGageCombo.setOriginalValue(Messages.getText("TDW_StageHydrographGage_None"));
					}
				}
				else
				{
			
					stageGageCombo.setSelectedItem(Messages.getText("TDW_StageHydrographGage_None"));
					stageGageCombo.setOriginalValue(Messages.getText("TDW_StageHydrographGage_None"));
				}
			});
		}
	}

	protected void populateInitialStageOptions()
	{
		Vector<String> initialStageOptions = new Vector<String>();
		
		// "No" goes at index 0 and "Yes" at index 1. apply treats anything other than the "Yes"
		// text as false.
		initialStageOptions.add(0, Messages.getText("TDW_StageHydrographUseInitialStage_No"));
		initialStageOptions.add(1, Messages.getText("TDW_StageHydrographUseInitialStage_Yes"));
		
		useInitialStageCombo.setModel(new DefaultComboBoxModel<String>(initialStageOptions));
	}
	
	private void updateInitialStageSelection(boolean initial)
	{
		if(initial)
		{
			// A true flag selects "Yes". If the combo then reports no selection, "No" is used.
			boolean useInitialStage = connection.isUseInitialStage();
			
			if(useInitialStage)
			{
				useInitialStageCombo.setSelectedItem(Messages.getText("TDW_StageHydrographUseInitialStage_Yes"));
				useInitialStageCombo.setOriginalValue(Messages.getText("TDW_StageHydrographUseInitialStage_Yes"));
				if(useInitialStageCombo.getSelectedItem() == null)
				{
					useInitialStageCombo.setSelectedItem(Messages.getText("TDW_StageHydrographUseInitialStage_No"));
					useInitialStageCombo.setOriginalValue(Messages.getText("TDW_StageHydrographUseInitialStage_No"));
				}
			}
			else
			{
				useInitialStageCombo.setSelectedItem(Messages.getText("TDW_StageHydrographUseInitialStage_No"));
				useInitialStageCombo.setOriginalValue(Messages.getText("TDW_StageHydrographUseInitialStage_No"));
			}
		}
		else
		{
			// The flag is read on the calling thread, and the combo is set later on the event
			// thread.
			boolean useInitialStage = connection.isUseInitialStage();
			SwingUtilities.invokeLater(() ->
			{
				// ignore updates that arrive after dispose()
				if(disposed)  
				{
					return;
				}

				if(useInitialStage)
				{
					useInitialStageCombo.setSelectedItem(Messages.getText("TDW_StageHydrographUseInitialStage_Yes"));
					useInitialStageCombo.setOriginalValue(Messages.getText("TDW_StageHydrographUseInitialStage_Yes"));
					if(useInitialStageCombo.getSelectedItem() == null)
					{
						useInitialStageCombo.setSelectedItem(Messages.getText("TDW_StageHydrographUseInitialStage_No"));
						useInitialStageCombo.setOriginalValue(Messages.getText("TDW_StageHydrographUseInitialStage_No"));
					}
				}
				else
				{
					useInitialStageCombo.setSelectedItem(Messages.getText("TDW_StageHydrographUseInitialStage_No"));
					useInitialStageCombo.setOriginalValue(Messages.getText("TDW_StageHydrographUseInitialStage_No"));
				}
			});
		}
	}
	
	protected void populateRatingCurves()
	{
		// Only STAGE_FLOW_TABLE paired data is listed, by pattern name. The names are sorted, and
		// "none" goes first.
		List<PairedData> ratingCurves = ProjectDataRegistry.getPairedDataContainer().getDataOfType(PairedDataType.STAGE_FLOW_TABLE);
		Vector<String> ratingCurveNames = new Vector<String>(ratingCurves.size());

		for(int i = 0; i < ratingCurves.size(); i++)
		{
			PairedData pair = ratingCurves.get(i);

			ratingCurveNames.add(pair.getPatternName());
		}
		Collections.sort(ratingCurveNames, DataUtil.getCollator());
		ratingCurveNames.add(0, Messages.getText("TDW_RatingCurve_None"));
		ratingCurveCombo.setModel(new DefaultComboBoxModel<String>(ratingCurveNames));
	}
	
	private void updateRatingCurveSelection(boolean initial)
	{
		if(initial)
		{
			// The stored curve name is selected when it is non-empty. Otherwise, or when the combo
			// reports no selection, "none" is used.
			String name = connection.getRatingCurveName();
			
			if(name != null && name.length() > 0)
			{
				ratingCurveCombo.setSelectedItem(name);
				ratingCurveCombo.setOriginalValue(name);
				if(ratingCurveCombo.getSelectedItem() == null)
				{
					ratingCurveCombo.setSelectedItem(Messages.getText("TDW_RatingCurve_None"));
					ratingCurveCombo.setOriginalValue(Messages.getText("TDW_RatingCurve_None"));
				}
			}
			else
			{
				ratingCurveCombo.setSelectedItem(Messages.getText("TDW_RatingCurve_None"));
				ratingCurveCombo.setOriginalValue(Messages.getText("TDW_RatingCurve_None"));
			}
		}
		else
		{
			final String text = connection.getRatingCurveName();
			SwingUtilities.invokeLater(() ->
			{
				// ignore updates that arrive after dispose()
				if(disposed)  
				{
					return;
				}

				if(text != null && text.length() > 0)
				{
					ratingCurveCombo.setSelectedItem(text);
					ratingCurveCombo.setOriginalValue(text);
					if(ratingCurveCombo.getSelectedItem() == null)
					{
						ratingCurveCombo.setSelectedItem(Messages.getText("TDW_RatingCurve_None"));
						ratingCurveCombo.setOriginalValue(Messages.getText("TDW_RatingCurve_None"));
					}
				}
				else
				{
					ratingCurveCombo.setSelectedItem(Messages.getText("TDW_RatingCurve_None"));
					ratingCurveCombo.setOriginalValue(Messages.getText("TDW_RatingCurve_None"));
				}
			});
		}
	}

	// Watcher functionality
	// Flow gages
	final void refreshFlowGages()
	{
		// The list is filled again while the user's current selection and the original value are
		// kept. For example, if the original is "G1" and the user picked "G2" and G2 then
		// disappears, the selection becomes "none" and the original is first set to "none" and
		// then restored to "G1".
		SwingUtilities.invokeLater(() ->
		{
			// ignore updates that arrive after dispose()
			if(disposed)  
			{
				return;
			}
			
			//save the current selection
			String selectedGageName = (String) flowGageCombo.getSelectedItem();
			String text = flowGageCombo.getOriginalValue();
			//repopulate the list
			populateFlowGages();
			
			if(selectedGageName != null && selectedGageName.length()>0)
			{
				//reestablish the selectedGageName
				flowGageCombo.setSelectedItem(selectedGageName);
				if(flowGageCombo.getSelectedItem() == null)
				{
					flowGageCombo.setSelectedItem(Messages.getText("TDW_FlowHydrographGage_None"));
					flowGageCombo.setOriginalValue(Messages.getText("TDW_FlowHydrographGage_None"));
				}
			}
			else
			{
				flowGageCombo.setSelectedItem(Messages.getText("TDW_FlowHydrographGage_None"));
				flowGageCombo.setOriginalValue(Messages.getText("TDW_FlowHydrographGage_None"));
			}
			
			// Restoring the saved original value keeps isModified comparing against the value from
			// before the refresh, not against the refresh's fallback.
			if(text != null && text.length() > 0)
			{
				flowGageCombo.setOriginalValue(text);
			}
		});
	}
	
	// Stage gages
	final void refreshStageGages()
	{
		// This follows the same keep-selection-and-original steps as refreshFlowGages, but for
		// stage gages.
		SwingUtilities.invokeLater(() ->
		{
			// ignore updates that arrive after dispose()
			if(disposed)  
			{
				return;
			}
			
			//save the current selection
			String selectedGageName = (String) stageGageCombo.getSelectedItem();
			String text = stageGageCombo.getOriginalValue();
			//repopulate the list
			populateStageGages();
			
			if(selectedGageName != null && selectedGageName.length()>0)
			{
				//reestablish the selectedGageName
				stageGageCombo.setSelectedItem(selectedGageName);
				if(stageGageCombo.getSelectedItem() == null)
				{
					stageGageCombo.setSelectedItem(Messages.getText("TDW_StageHydrographGage_None"));
					stageGageCombo.setOriginalValue(Messages.getText("TDW_StageHydrographGage_None"));
				}
			}
			else
			{
				stageGageCombo.setSelectedItem(Messages.getText("TDW_StageHydrographGage_None"));
				stageGageCombo.setOriginalValue(Messages.getText("TDW_StageHydrographGage_None"));
			}
			
			if(text != null && text.length() > 0)
			{
				stageGageCombo.setOriginalValue(text);
			}
		});
	}
	
	// Rating curve
	final void refreshRatingCurves()
	{
		// This follows the same keep-selection-and-original steps, but for the rating curve list.
		SwingUtilities.invokeLater(() ->
		{
			// ignore updates that arrive after dispose()
			if(disposed)  
			{
				return;
			}
			//save the current selection
			String selectedCurveName = (String) ratingCurveCombo.getSelectedItem();
			String text = ratingCurveCombo.getOriginalValue();
			//repopulate the list
			populateRatingCurves();
			
			if(selectedCurveName != null && selectedCurveName.length()>0)
			{
				//reestablish the selectedCurveName
				ratingCurveCombo.setSelectedItem(selectedCurveName);
				if(ratingCurveCombo.getSelectedItem() == null)
				{
					ratingCurveCombo.setSelectedItem(Messages.getText("TDW_RatingCurve_None"));
					ratingCurveCombo.setOriginalValue(Messages.getText("TDW_RatingCurve_None"));
				}
			}
			else
			{
				ratingCurveCombo.setSelectedItem(Messages.getText("TDW_RatingCurve_None"));
				ratingCurveCombo.setOriginalValue(Messages.getText("TDW_RatingCurve_None"));
			}
			
			if(text != null && text.length() > 0)
			{
				ratingCurveCombo.setOriginalValue(text);
			}
		});
	}
	
	/**
	 * Remove the previously visible components (all but the first twelve: name,
	 * description, downstream and connection type rows). 
	 * Then add the components associated with the newly selected boundary type.
	 */
	private void updateVisibleComponents()
	{
		// Remove previous components.
		int numberOfPermanentComponents = 12;
		// Right after buildComponents the count is 33, so the loop removes index 12 twenty-one
		// times (i from 33 down to 13), leaving the twelve permanent components.
		int currentCount = this.getComponentCount();
		if(currentCount > numberOfPermanentComponents)
		{
			for(int i = currentCount; i > numberOfPermanentComponents; --i)
			{
				// It always removes index 12 because each removal shifts the later components down
				// by one.
				this.remove(numberOfPermanentComponents);
			}
		}

		String boundaryTypeName = connectionTypeCombo.getSelectedTypeName();
		
		MeshBoundaryType boundaryType = TwoDConnection.fromTypeName(boundaryTypeName);

		// Add components associated with the selected boundary type.
		if(boundaryType==MeshBoundaryType.STAGE)
		{
			// STAGE adds three rows (gage, initial stage, baseflow): 9 components, for a total of
			// 21.
			add(stageHydrographLabel);
			add(stageGageCombo);
			add(stageGageButton);
			add(useInitialStageLabel);
			add(useInitialStageCombo);
			add(createHiddenButton());
			add(baseflowRatioLabel);
			add(baseflowRatioField);
			add(createHiddenButton());
		}
		else if(boundaryType==MeshBoundaryType.FLOW)
		{
			add(flowHydrographLabel);
			add(flowGageCombo);
			add(flowGageButton);
			add(energySlopeLabel);
			add(energySlopeField);
			add(createHiddenButton());
			add(baseflowRatioLabel);
			add(baseflowRatioField);
			add(createHiddenButton());
		}
		else if(boundaryType==MeshBoundaryType.RATING_CURVE)
		{
			// RATING_CURVE and NORMAL_DEPTH each add two rows, 6 components, for a total of 18.
			add(ratingCurveLabel);
			add(ratingCurveCombo);
			add(ratingCurveButton);
			add(baseflowRatioLabel);
			add(baseflowRatioField);
			add(createHiddenButton());
		}
		else if(boundaryType==MeshBoundaryType.NORMAL_DEPTH)
		{
			add(normalDepthSlopeLabel);
			add(normalDepthSlopeField);
			add(normalDepthButton);// button is hidden
			add(baseflowRatioLabel);
			add(baseflowRatioField);
			add(createHiddenButton());
		}
		
		// For NONE no branch adds anything, so only the four permanent rows remain. The panel is
		// then laid out and repainted again.
		invalidate();
		validate();
		repaint();
		
	}
	
	/**
	 * buildComponents reads the unit system through this, and apply reads the subbasin grid map
	 * through it.
	 */
	public BasinModel2 getBasinModel()
	{
		return basinModel;
	}
}
