/*
 * Keeps editable text copies of one canopy element's settings for a table row. The constructor
 * reads into strings the initial and maximum storage, the crop coefficient data source with its
 * gage or grid name, the wet/dry mode and the uptake method, then builds listener objects that are
 * given this view. Only the two storage setters and setCropMethod fire property change events, and
 * the isXModified methods compare each copy with the element's current value. dispose writes the
 * copies back and clears fields the element rejects, while refresh detaches the listeners. Choices
 * are held and compared as Messages labels.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.canopy.CanopyElement;
import hms.model.basin.canopy.CanopyListener;
import hms.model.basin.canopy.CanopyParameter3;
import hms.model.basin.canopy.CapacityHandler;
import hms.model.basin.canopy.CoefficientSubbasinLink;
import hms.model.basin.canopy.CropCoefficientCanopy;
import hms.model.basin.canopy.CropCoefficientMethod;
import hms.model.basin.canopy.CropCoefficientType;
import hms.model.basin.canopy.CropCoefficientObserver;
import hms.model.basin.canopy.InterceptionCapacityMethod;
import hms.model.basin.canopy.InterceptionModel;
import hms.model.basin.canopy.InterceptionParameter;
import hms.model.basin.canopy.PlantUptake;
import hms.model.basin.canopy.UptakeMethod;
import hms.model.basin.canopy.VariableGridCanopy;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class CanopyParameters implements Disposable2, ElementView, AttributeSetter
{
	/**
	 * The element this row edits: the modified checks read from it and dispose writes to it.
	 */
	private final CanopyElement canopy;

	String name;
	final PropertyChangeSupport changeSupport;
	private String initialStorage;
	private String maximumStorage;
	private String cropMethod;
	private String gageName;
	private String gridName;
	private String simultaneousMethod;
	private String uptakeMethod;

	/**
	 * Listener objects built in initModels and detached in refresh.
	 */
	private CanopyListener storageSync;
	private BasinEditorBase dataSync;
	private CapacityHandler interceptionSync;

	/**
	 * updateCanopyModel fills one of these two, chosen by whether the crop coefficient method is a
	 * VariableGridCanopy; the other keeps whatever it held before.
	 */
	private CoefficientSubbasinLink simpleCanopyModel;
	private CropCoefficientObserver dynamicCanopyModel;

	public CanopyParameters(CanopyElement canopy)
	{
		this.canopy = canopy;
		name = canopy.getBasinElement().getName();

		changeSupport = new PropertyChangeSupport(this);

		initialStorage = canopy.getInitialStorage().toString();
		// Throws IllegalArgumentException when the interception method is not an
		// InterceptionModel, so such a canopy cannot be shown in this row.
		loadMaximumStorage(canopy.getInterceptionMethod());
		// For a crop coefficient type other than time series or variable grid, gageName and
		// gridName stay null.
		loadCanopyData(canopy.getCropCoefficientMethod());
		setSimultaneous(canopy.isSimultaneous());
		loadUptakeMethod(canopy.getPlantUptake());

		// Runs last, so the view handed to each listener already holds every loaded value.
		initModels();
	}

	private void initModels()
	{
		storageSync = new CanopyStorageListener(this, canopy);
		updateCanopyModel();

		// This cast cannot fail here, because loadMaximumStorage already rejected other
		// interception types.
		interceptionSync = new SubbasinNameListener(this, (InterceptionModel) canopy.getInterceptionMethod());

		dataSync = new NameChangeListener(this, canopy.getBasinElement());
	}

	/**
	 * Maps the flag to a label: true gives the wet/dry label and false the dry-only label, and
	 * dispose reads it back. Setting it fires no event.
	 */
	void setSimultaneous(boolean simultaneous)
	{
		if (simultaneous) {
			setSimultaneousMethod(Messages.getString("CSM_Simultaneous_WetDry"));
		} else {
			setSimultaneousMethod(Messages.getString("CSM_Simultaneous_DryOnly"));
		}
	}

	void setSimultaneousMethod(String simultaneousMethod)
	{
		this.simultaneousMethod = simultaneousMethod;
	}

	String getSimultaneousMethod()
	{
		return simultaneousMethod;
	}

	/**
	 * Detaches any earlier crop coefficient listener before creating one for the current method,
	 * so a listener on a replaced method does not stay attached.
	 */
	final void updateCanopyModel()
	{
		if (simpleCanopyModel != null) {
			simpleCanopyModel.detach();
		}
		if (dynamicCanopyModel != null) {
			dynamicCanopyModel.detach();
		}

		if (canopy.getCropCoefficientMethod() instanceof VariableGridCanopy) {
			dynamicCanopyModel = new StringValueListener(this, (VariableGridCanopy) canopy.getCropCoefficientMethod());
		} else {
			simpleCanopyModel = new StringValueNotifier(this, canopy.getCropCoefficientMethod());
		}

	}

	public String getInitialStorage()
	{
		return initialStorage;
	}

	public void setInitialStorage(String initialStorage)
	{
		String previous = this.initialStorage;
		this.initialStorage = initialStorage;
		changeSupport.firePropertyChange("initialStorage", previous, initialStorage);
	}

	/**
	 * Compared as text, so the same number written another way still counts as modified.
	 */
	public boolean isInitialStorageModified()
	{
		return !initialStorage.equals(canopy.getInitialStorage().toString());
	}

	public String getMaximumStorage()
	{
		return maximumStorage;
	}

	public void setMaximumStorage(String maximumStorage)
	{
		String previous = this.maximumStorage;
		this.maximumStorage = maximumStorage;
		changeSupport.firePropertyChange("maximumStorage", previous, maximumStorage);
	}

	/**
	 * Casts again, so this throws ClassCastException if the element's interception method is no
	 * longer an InterceptionModel.
	 */
	public boolean isMaximumStorageModified()
	{
		return !maximumStorage.equals(((InterceptionModel) canopy.getInterceptionMethod()).getRange().toString());
	}

	public String getCropMethod()
	{
		return cropMethod;
	}

	public void setCropMethod(String cropMethod)
	{
		String previous = this.cropMethod;
		this.cropMethod = cropMethod;
		changeSupport.firePropertyChange("cropMethod", previous, cropMethod);
	}


	/**
	 * True when the chosen data source label disagrees with the element's current type; any label
	 * other than gage or grid stands for NONE. Example: cropMethod holds the grid label while the
	 * element holds TIME_SERIES, so the result is true.
	 */
	public boolean isCropMethodInvalid() {
		if (Messages.getString("Global_DynamicCanopy_DataMethod_Gage").equals(cropMethod)) {
			return  !CropCoefficientType.TIME_SERIES.equals(canopy.getCropCoefficientMethod().getType());
		} else if (Messages.getString("Global_DynamicCanopy_DataMethod_Grid").equals(cropMethod)) {
			return !CropCoefficientType.VARIABLE_GRID.equals(canopy.getCropCoefficientMethod().getType());
		} else {
			return !CropCoefficientType.NONE.equals(canopy.getCropCoefficientMethod().getType());
		}
	}

	private void loadMaximumStorage(InterceptionCapacityMethod interception)
	{
		if (interception instanceof InterceptionModel) {
			maximumStorage = ((InterceptionModel) interception).getRange().toString();
		} else {
			throw new IllegalArgumentException("Interception capacity should be fixed for dynamic canopy.");
		}
	}

	/**
	 * Any uptake method other than SIMPLE and DEFAULT_TENSION_FACTOR is shown with the None label.
	 */
	private void loadUptakeMethod(PlantUptake plantUptake)
	{
		if (plantUptake.getUptakeMethod().equals(UptakeMethod.SIMPLE)) {
			uptakeMethod = Messages.getString("Global_DynamicCanopy_Uptake_Simple");
		} else if (plantUptake.getUptakeMethod().equals(UptakeMethod.DEFAULT_TENSION_FACTOR)) {
			uptakeMethod = Messages.getString("Global_DynamicCanopy_Uptake_Tension");
		} else {
			uptakeMethod = Messages.getString("Global_DynamicCanopy_Uptake_None");
		}
	}

	private void loadCanopyData(CropCoefficientMethod type) {
		if (type.getType().equals(CropCoefficientType.TIME_SERIES)) {
			cropMethod = Messages.getString("Global_DynamicCanopy_DataMethod_Gage");
			gageName = ((CropCoefficientCanopy) type).getGageName();
			// A missing name, or one the gage manager cannot find as a crop coefficient gage, is
			// shown as the no-gage placeholder. The grid branch below does the same with the grid
			// manager.
			if (gageName == null || ProjectDataRegistry.getGageManager().find(gageName, GageType.CROP_COEFFICIENT) == null) {
				gageName = Messages.getString("Global_DynamicCanopy_NoGage");
			}
			gridName = Messages.getString("Global_DynamicCanopy_NoGrid");
		} else if (type.getType().equals(CropCoefficientType.VARIABLE_GRID)) {
			cropMethod = Messages.getString("Global_DynamicCanopy_DataMethod_Grid");
			gridName = ((VariableGridCanopy) type).getGridName();
			if (gridName == null || ProjectDataRegistry.getGridManager().find(gridName, DataType.CROP_COEFFICIENT) == null) {
				gridName = Messages.getString("Global_DynamicCanopy_NoGrid");
			}
			gageName = Messages.getString("Global_DynamicCanopy_NoGage");
		} else {
			cropMethod = Messages.getString("CDY_CropMethod_None");
		}
	}

	/**
	 * Only detaches every listener this view created; no value is reloaded from the element.
	 */
	@Override
	public void refresh()
	{
		storageSync.detach();
		interceptionSync.detach();
		dataSync.detach();
		if (simpleCanopyModel != null) {
			simpleCanopyModel.detach();
		}
		if (dynamicCanopyModel != null) {
			dynamicCanopyModel.detach();
		}
	}

	/**
	 * Only the initial storage and storage capacity labels are accepted; any other name throws
	 * IllegalArgumentException.
	 */
	@Override
	public void setAttribute(String name, String value)
	{
		if (name.equals(CanopyParameter3.INITIAL_STORAGE.getLabel(false))) {
			setInitialStorage(value);
		} else if (name.equals(InterceptionParameter.STORAGE_CAPACITY.getLabel(false))) {
			setMaximumStorage(value);
		} else {
			throw new IllegalArgumentException("Invalid parameter = " + name);
		}
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public BasinInfo getId()
	{
		return BasinLookup.of(name);
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		changeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Writes in this order: initial storage, then crop coefficient data, wet/dry mode and uptake
	 * method.
	 */
	@Override
	public void dispose()
	{
		// a non-zero result means the model rejected the value
		if (canopy.setInitialStorageFromText(initialStorage) != 0) {
			setInitialStorage("");
		}

		// Maximum storage is not written to the element. The field is only set to empty, with no
		// event, when the interception method is not an InterceptionModel or when indexOfName for
		// the text is non-zero.
		if (! (canopy.getInterceptionMethod() instanceof InterceptionModel) || (((InterceptionModel) canopy.getInterceptionMethod()).indexOfName(maximumStorage) != 0) ) {
			maximumStorage = "";
		}
		applyCanopyData();
		// Any label other than dry-only sets simultaneous to true.
		if (Messages.getString("CSM_Simultaneous_DryOnly").equals(simultaneousMethod)) {
			canopy.setSimultaneous(false);
		} else {
			canopy.setSimultaneous(true);
		}

		// An unrecognised label sets the uptake method to NONE.
		if (uptakeMethod.equals(Messages.getString("Global_DynamicCanopy_Uptake_Simple"))) {
			canopy.setUptakeMethod(hms.model.basin.canopy.UptakeMethod.SIMPLE);
		} else if (uptakeMethod.equals(Messages.getString("Global_DynamicCanopy_Uptake_Tension")) ) {
			canopy.setUptakeMethod(hms.model.basin.canopy.UptakeMethod.DEFAULT_TENSION_FACTOR);
		} else {
			canopy.setUptakeMethod(hms.model.basin.canopy.UptakeMethod.NONE);
		}

	}

	/**
	 * Placeholders become empty strings before they reach the element. For a gage or grid source,
	 * the existing method object is reused when it already has the matching type; otherwise a new
	 * one is built for the canopy, given the name and set on it. Any other source label sets the
	 * type to NONE.
	 */
	private synchronized void applyCanopyData()
	{
		final String gageName = Messages.getString("Global_DynamicCanopy_NoGage").equals(this.gageName) ? "" : this.gageName;
		final String gridName = Messages.getString("Global_DynamicCanopy_NoGrid").equals(this.gridName) ? "" : this.gridName;
		if(Messages.getString("Global_DynamicCanopy_DataMethod_Gage").equals(cropMethod)) {
			if(canopy.getCropCoefficientMethod() instanceof CropCoefficientCanopy) {
				((CropCoefficientCanopy) canopy.getCropCoefficientMethod()).setGageName(gageName);
			} else {
				final CropCoefficientCanopy model = new CropCoefficientCanopy(canopy);
				model.setGageName(gageName);
				canopy.setCropCoefficientMethod(model);
			}
		} else if(Messages.getString("Global_DynamicCanopy_DataMethod_Grid").equals(cropMethod)) {
			if(canopy.getCropCoefficientMethod() instanceof hms.model.basin.canopy.VariableGridCanopy) {
				((hms.model.basin.canopy.VariableGridCanopy) canopy.getCropCoefficientMethod()).setGridName(gridName);
			} else {
				hms.model.basin.canopy.VariableGridCanopy model = new VariableGridCanopy(canopy);
				model.setGridName(gridName);
				canopy.setCropCoefficientMethod(model);
			}
		} else {
			canopy.setCropCoefficientType(CropCoefficientType.NONE);
		}

	}

	public String getGageName() {
		return gageName;
	}

	public String getGridName() {
		return gridName;
	}

	public String getUptakeMethod()
	{
		return uptakeMethod;
	}

	/**
	 * Null or empty is stored as the no-gage placeholder, so the field never holds an empty name;
	 * applyCanopyData turns the placeholder back into an empty string. No event is fired.
	 */
	public void setGageName(String gageName)
	{
		if (gageName == null || gageName.isEmpty()) {
			gageName = Messages.getString("Global_DynamicCanopy_NoGage");
		}
		this.gageName = gageName;
	}

	public void setUptakeMethod(String uptakeMethod)
	{
		this.uptakeMethod = uptakeMethod;
	}

	public void setGridName(String gridName)
	{
		if (gridName == null || gridName.isEmpty()) {
			gridName = Messages.getString("Global_DynamicCanopy_NoGrid");
		}
		this.gridName = gridName;
	}

	/**
	 * Gives false unless the element's method is a CropCoefficientCanopy. An empty stored name is
	 * compared as the placeholder, so "" in the element and the placeholder here count as equal. A
	 * null stored name also gives false.
	 */
	public boolean isGageNameModified()
	{
		if (canopy.getCropCoefficientMethod() instanceof CropCoefficientCanopy) {
			String gageName = ((CropCoefficientCanopy) canopy.getCropCoefficientMethod()).getGageName();
			if (gageName != null && gageName.isEmpty()) {
				gageName = Messages.getString("Global_DynamicCanopy_NoGage");
			}
			return gageName != null && !gageName.equals(this.gageName);
		}
		return false;
	}

	public boolean isGridNameModified()
	{
		if (canopy.getCropCoefficientMethod() instanceof VariableGridCanopy) {
			String gridName = ((VariableGridCanopy) canopy.getCropCoefficientMethod()).getGridName();
			if (gridName != null && gridName.isEmpty()) {
				gridName = Messages.getString("Global_DynamicCanopy_NoGrid");
			}
			return gridName != null && !gridName.equals(this.gridName);
		}
		return false;
	}

	/**
	 * Mirrors loadUptakeMethod, so an uptake method other than SIMPLE or DEFAULT_TENSION_FACTOR
	 * must be paired with the None label.
	 */
	public boolean isUptakeMethodModified()
	{
		PlantUptake plantUptake = canopy.getPlantUptake();
		if (plantUptake.getUptakeMethod().equals(UptakeMethod.SIMPLE)) {
			return !uptakeMethod.equals(Messages.getString("Global_DynamicCanopy_Uptake_Simple"));
		} else if (plantUptake.getUptakeMethod().equals(UptakeMethod.DEFAULT_TENSION_FACTOR)) {
			return !uptakeMethod.equals(Messages.getString("Global_DynamicCanopy_Uptake_Tension"));
		} else {
			return !uptakeMethod.equals(Messages.getString("Global_DynamicCanopy_Uptake_None"));
		}
	}

	/**
	 * Uses the same label-to-type mapping as isCropMethodInvalid, with any other label giving
	 * NONE.
	 */
	public CropCoefficientType getCanopyDataType() {
		if (Messages.getString("Global_DynamicCanopy_DataMethod_Gage").equals(cropMethod)) {
			return CropCoefficientType.TIME_SERIES;
		} else if (Messages.getString("Global_DynamicCanopy_DataMethod_Grid").equals(cropMethod)) {
			return CropCoefficientType.VARIABLE_GRID;
		}
		return CropCoefficientType.NONE;
	}

	/**
	 * Reverses setSimultaneous: the element's flag picks which label the field must equal.
	 */
	public boolean isSimultaneousMethodModified()
	{
		if (canopy.isSimultaneous()) {
			return !Messages.getString("CSM_Simultaneous_WetDry").equals(simultaneousMethod);
		} else {
			return !Messages.getString("CSM_Simultaneous_DryOnly").equals(simultaneousMethod);
		}
	}
}
