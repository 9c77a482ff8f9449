/*
 * Holds an editable copy of one gridded Green-Ampt loss's settings for a table row: the initial
 * method plus, for six parameters, a grid type and a grid name. The constructor snapshots these
 * from the element, setters replace the copy and fire property changes, and the is...Changed
 * methods compare the copy against the element's current values. This class writes to the element
 * only in dispose, which sets the initial variable, then the content or deficit settings depending
 * on the method, then the three remaining parameters. refresh detaches the two listeners attached
 * at construction.
 */
package hms.gui.basin.table;

import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.gui.dsspath.ComboBox;
import hms.model.BasinEditorBase;
import hms.model.basin.GridType;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.loss.BasinLossAdapter;
import hms.model.basin.loss.GreenAmptParameter;
import hms.model.basin.loss.GriddedGreenAmptLoss;
import hms.model.basin.loss.InitialMethod;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class GreenAmptRowModel implements Disposable2, ElementView, AttributeSetter {

	/**
	 * The loss being edited; it is read for the snapshot and the change checks, and written only
	 * by dispose and its helpers.
	 */
	private final GriddedGreenAmptLoss element;
	/**
	 * Package-visible so RowNameListener2 can fire name changes through the same listener list.
	 */
	final PropertyChangeSupport propertySupport;
	
	/**
	 * Buffered values: each type says whether a parameter comes from a state grid, and each grid
	 * name holds the chosen grid, with the empty string meaning none.
	 */
	private InitialMethod initialMethod;
	private GridType initialContentType;
	private String initialContentGridName;
	private GridType saturatedContentType;
	private String saturatedContentGridName;
	private GridType initialDeficitType;
	private String initialDeficitGridName;
	private GridType suctionType;
	private String suctionGridName;
	private GridType conductivityType;
	private String conductivityGridName;
	private GridType percentImperviousType;
	private String percentImperviousGridName;
	
	/**
	 * Both are created in the constructor and detached by refresh.
	 */
	private final BasinEditorBase nameBinding;
	private final BasinLossAdapter elementListener;

	/**
	 * The label methods call isBlank and the change checks call equals on the grid names, so a
	 * null returned by one of the element's grid getters would throw there.
	 */
	public GreenAmptRowModel(GriddedGreenAmptLoss element) {
		this.element = element;
		
		initialMethod = InitialMethod.fromVariable(element.getInitialVariable());
		
		initialContentType = element.getStateType(GreenAmptParameter.INITIAL_CONTENT);
		initialContentGridName = element.getInitialContentGrid();
		
		saturatedContentType = element.getStateType(GreenAmptParameter.SATURATED_CONTENT);
		saturatedContentGridName = element.getMaximumContentGrid();
		
		initialDeficitType = element.getStateType(GreenAmptParameter.MOISTURE_DEFICIT);
		initialDeficitGridName = element.getMoistureDeficitGrid();
		
		suctionType = element.getStateType(GreenAmptParameter.WETTING_FRONT_SUCTION);
		suctionGridName = element.getSuctionGrid();
		
		conductivityType = element.getStateType(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY);
		conductivityGridName = element.getConductivityGrid();
		
		percentImperviousType = element.getStateType(GreenAmptParameter.PERCENT_IMPERVIOUS);
		percentImperviousGridName = element.getImperviousGrid();
		
		// Created before the listeners below, since RowNameListener2 fires through
		// propertySupport.
		propertySupport = new PropertyChangeSupport(this);
		
		// The name listener fires element renames as "name" events on this row; the loss listener
		// receives both this row and the loss.
		nameBinding = new RowNameListener2(this, element.getElement());
		elementListener = new GreenAmptRowListener(this, element);
	}

	@Override
	public String getName() {
		return element.getElement().getName();
	}
	
	@Override
	public void setAttribute(String attribute, String value) { }
	
	@Override
	public BasinInfo getId() {
		// getName reads the element's name on each call, so the lookup uses whatever name the
		// element has now.
		return BasinLookup.of(getName());
	}
	
	/**
	 * These getters turn the buffered enums into the strings the table shows; the setters below
	 * parse the same strings back with fromDisplayString and fromLabel.
	 */
	String getInitialMethodName() {
		return initialMethod.getDisplayString();
	}
	String getInitialContentTypeName() {
		return initialContentType.getLabel();
	}
	String getSaturatedContentTypeName() {
		return saturatedContentType.getLabel();
	}
	String getInitialDeficitTypeName() {
		return initialDeficitType.getLabel();
	}
	String getSuctionTypeName() {
		return suctionType.getLabel();
	}
	String getConductivityTypeName() {
		return conductivityType.getLabel();
	}
	String getPercentImperviousTypeName() {
		return percentImperviousType.getLabel();
	}

	/**
	 * Each setter parses the string, stores the result and fires an event with the old and new
	 * enum; PropertyChangeSupport sends nothing when both are equal and non-null, so choosing the
	 * same value again notifies no one.
	 */
	void setInitialMethod(String value) {
		final InitialMethod old = this.initialMethod;
		this.initialMethod = InitialMethod.fromDisplayString(value);
		propertySupport.firePropertyChange("initialMethod", old, initialMethod);
	}
	void setInitialContentType(String value) {
		final GridType old = this.initialContentType;
		this.initialContentType = GridType.fromLabel(value);
		propertySupport.firePropertyChange("initialContentInitType", old, initialContentType);
	}
	void setSaturatedContentType(String value) {
		final GridType old = this.saturatedContentType;
		this.saturatedContentType = GridType.fromLabel(value);
		propertySupport.firePropertyChange("saturatedContentInitType", old, saturatedContentType);
	}
	void setInitialDeficitType(String value) {
		final GridType old = this.initialDeficitType;
		this.initialDeficitType = GridType.fromLabel(value);
		propertySupport.firePropertyChange("initialDeficitInitType", old, initialDeficitType);
	}
	void setSuctionType(String value) {
		final GridType old = this.suctionType;
		this.suctionType = GridType.fromLabel(value);
		propertySupport.firePropertyChange("suctionInitType", old, suctionType);
	}
	void setConductivityType(String value) {
		final GridType old = this.conductivityType;
		this.conductivityType = GridType.fromLabel(value);
		propertySupport.firePropertyChange("conductivityInitType", old, conductivityType);
	}
	void setPercentImperviousType(String value) {
		final GridType old = this.percentImperviousType;
		this.percentImperviousType = GridType.fromLabel(value);
		propertySupport.firePropertyChange("percentImperviousInitType", old, percentImperviousType);
	}

	/**
	 * Each check compares the buffer with the element's value at the time of the call, so a change
	 * made to the element elsewhere also shows up here; enums are compared by identity.
	 */
	boolean isInitialMethodChanged() {
		return initialMethod != InitialMethod.fromVariable(element.getInitialVariable());
	}
	boolean isInitialContentTypeChanged() {
		return initialContentType != element.getStateType(GreenAmptParameter.INITIAL_CONTENT);
	}
	boolean isSaturatedContentTypeChanged() {
		return saturatedContentType != element.getStateType(GreenAmptParameter.SATURATED_CONTENT);
	}
	boolean isInitialDeficitTypeChanged() {
		return initialDeficitType != element.getStateType(GreenAmptParameter.MOISTURE_DEFICIT);
	}
	boolean isSuctionTypeChanged() {
		return suctionType != element.getStateType(GreenAmptParameter.WETTING_FRONT_SUCTION);
	}
	boolean isConductivityTypeChanged() {
		return conductivityType != element.getStateType(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY);
	}
	boolean isPercentImperviousTypeChanged() {
		return percentImperviousType != element.getStateType(GreenAmptParameter.PERCENT_IMPERVIOUS);
	}
	
	/**
	 * Only the STATE_GRID type uses a grid name; the label methods and dispose ignore the buffered
	 * name for any other type.
	 */
	private boolean isInitialContentGrid() {
		return initialContentType == GridType.STATE_GRID;
	}
	boolean isSaturatedContentGrid() {
		return saturatedContentType == GridType.STATE_GRID;
	}
	boolean isInitialDeficitGrid() {
		return initialDeficitType == GridType.STATE_GRID;
	}
	boolean isSuctionGrid() {
		return suctionType == GridType.STATE_GRID;
	}
	boolean isConductivityGrid() {
		return conductivityType == GridType.STATE_GRID;
	}
	boolean isPercentImperviousGrid() {
		return percentImperviousType == GridType.STATE_GRID;
	}
	
	/**
	 * Example: a type other than STATE_GRID gives ""; STATE_GRID with a blank name gives
	 * ComboBox.NONE_LABEL; STATE_GRID with name n gives n. The setters map NONE_LABEL back to "",
	 * so the label and the stored name round-trip.
	 */
	String getInitialContentGridLabel() {
		if (!isInitialContentGrid())
			return "";
		return initialContentGridName.isBlank() ? ComboBox.NONE_LABEL : initialContentGridName;
	}
	String getSaturatedContentGridLabel() {
		if (!isSaturatedContentGrid())
			return "";
		return saturatedContentGridName.isBlank() ? ComboBox.NONE_LABEL : saturatedContentGridName;
	}
	String getInitialDeficitGridLabel() {
		if (!isInitialDeficitGrid())
			return "";
		return initialDeficitGridName.isBlank() ? ComboBox.NONE_LABEL : initialDeficitGridName;
	}
	String getSuctionGridLabel() {
		if (!isSuctionGrid())
			return "";
		return suctionGridName.isBlank() ? ComboBox.NONE_LABEL : suctionGridName;
	}
	String getConductivityGridLabel() {
		if (!isConductivityGrid())
			return "";
		return conductivityGridName.isBlank() ? ComboBox.NONE_LABEL : conductivityGridName;
	}
	String getPercentImperviousGridLabel() {
		if (!isPercentImperviousGrid())
			return "";
		return percentImperviousGridName.isBlank() ? ComboBox.NONE_LABEL : percentImperviousGridName;
	}
	

	/**
	 * A null value or ComboBox.NONE_LABEL is stored as the empty string, so choosing none in the
	 * combo box clears the buffered name.
	 */
	void setInitialContentGridName(String value) {
		final String old = this.initialContentGridName;
		this.initialContentGridName = value == null || ComboBox.NONE_LABEL.equals(value) ? "" : value;
		propertySupport.firePropertyChange("initialContentGridName", old, value);
	}
	void setSaturatedContentGridName(String value) {
		final String old = this.saturatedContentGridName;
		this.saturatedContentGridName = value == null || ComboBox.NONE_LABEL.equals(value) ? "" : value;
		propertySupport.firePropertyChange("saturatedContentGridName", old, value);
	}
	void setInitialDeficitGridName(String value) {
		final String old = this.initialDeficitGridName;
		this.initialDeficitGridName = value == null || ComboBox.NONE_LABEL.equals(value) ? "" : value;
		propertySupport.firePropertyChange("initialDeficitGridName", old, value);
	}
	void setSuctionGridName(String value) {
		final String old = this.suctionGridName;
		this.suctionGridName = value == null || ComboBox.NONE_LABEL.equals(value) ? "" : value;
		propertySupport.firePropertyChange("suctionGridName", old, value);
	}
	void setConductivityGridName(String value) {
		final String old = this.conductivityGridName;
		this.conductivityGridName = value == null || ComboBox.NONE_LABEL.equals(value) ? "" : value;
		propertySupport.firePropertyChange("conductivityGridName", old, value);
	}
	void setPercentImperviousGridName(String value) {
		final String old = this.percentImperviousGridName;
		this.percentImperviousGridName = value == null || ComboBox.NONE_LABEL.equals(value) ? "" : value;
		propertySupport.firePropertyChange("percentImperviousGridName", old, value);
	}
	
	
	/**
	 * Compared with equals against the element's grid name, so a buffered "" counts as unchanged
	 * only when the element's name is also empty.
	 */
	boolean isInitialContentGridNameChanged() {
		return !initialContentGridName.equals(element.getInitialContentGrid());
	}
	boolean isSaturatedContentGridNameChanged() {
		return !saturatedContentGridName.equals(element.getMaximumContentGrid());
	}
	boolean isInitialDeficitGridNameChanged() {
		return !initialDeficitGridName.equals(element.getMoistureDeficitGrid());
	}
	boolean isSuctionGridNameChanged() {
		return !suctionGridName.equals(element.getSuctionGrid());
	}
	boolean isConductivityGridNameChanged() {
		return !conductivityGridName.equals(element.getConductivityGrid());
	}
	boolean isPercentImperviousGridNameChanged() {
		return !percentImperviousGridName.equals(element.getImperviousGrid());
	}
	
	
	@Override
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		propertySupport.addPropertyChangeListener(pcl);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		propertySupport.removePropertyChangeListener(pcl);
	}

	/**
	 * Detaches the two listeners built in the constructor; the buffered values are left as they
	 * are.
	 */
	@Override
	public void refresh() {
		nameBinding.detach();
		elementListener.detach();
	}

	/**
	 * Writes the buffer back to the element. The initial variable is always set first, and then
	 * the chosen method decides which group of parameters is applied.
	 */
	@Override
	public void dispose() {
		final InitialMethod method = initialMethod;
		element.setInitialVariable(method.getVariable());
		
		// Example: with DEFICIT, edits to initial and saturated content stay in the buffer and are
		// not written; with a method other than CONTENT or DEFICIT, neither group is written.
		switch (method) {
		case CONTENT:
			applyContentChanges();
			break;
		case DEFICIT:
			applyDeficitChanges();
			break;
		default:
			break;
		}
		
		// Suction, conductivity and percent impervious are written whatever the method.
		applyRemainingChanges();
		
	}


	/**
	 * Update element based on values from: 
	 * <ul>
	 * <li>Initial Content</li> 
	 * <li>Maximum Content</li>
	 * </ul>
	 */
	private void applyContentChanges() {
		// A type is written only when it differs from the element. A grid name is written only
		// when the buffered type is STATE_GRID and the name differs, so a name buffered for a
		// non-grid type is never written.
		if (isInitialContentTypeChanged()) {
			element.setStateType(GreenAmptParameter.INITIAL_CONTENT, initialContentType);
		}
		if (isInitialContentGrid() && isInitialContentGridNameChanged())
			element.setInitialContentGrid(initialContentGridName);
		
		if (isSaturatedContentTypeChanged()) {
			element.setStateType(GreenAmptParameter.SATURATED_CONTENT, saturatedContentType);
		}
		if (isSaturatedContentGrid() && isSaturatedContentGridNameChanged())
			element.setMaximumContentGrid(saturatedContentGridName);
	}


	/**
	 * Update element based on values from:
	 * <ul>
	 * <li>Initial Deficit</li>
	 * </ul>
	 */
	private void applyDeficitChanges() {
		// Same rule as the content pair: the type is written when it differs, the name only for a
		// state grid.
		if (isInitialDeficitTypeChanged()) {
			element.setStateType(GreenAmptParameter.MOISTURE_DEFICIT, initialDeficitType);
		}
		if (isInitialDeficitGrid() && isInitialDeficitGridNameChanged())
			element.setMoistureDeficitGrid(initialDeficitGridName);
	}


	/**
	 * Update element based on values from:
	 * <ul>
	 * <li>Wetting Front Suction</li>
	 * <li>Hydraulic Conductivity</li>
	 * <li>Percent Impervious</li>
	 * </ul>
	 */
	private void applyRemainingChanges() {
		if (isSuctionTypeChanged()) {
			element.setStateType(GreenAmptParameter.WETTING_FRONT_SUCTION, suctionType);
		}
		if (isSuctionGrid() && isSuctionGridNameChanged())
			element.setSuctionGrid(suctionGridName);
		
		if (isConductivityTypeChanged()) {
			element.setStateType(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY, conductivityType);
		}
		if (isConductivityGrid() && isConductivityGridNameChanged())
			element.setConductivityGrid(conductivityGridName);
		
		if (isPercentImperviousTypeChanged()) {
			element.setStateType(GreenAmptParameter.PERCENT_IMPERVIOUS, percentImperviousType);
		}
		if (isPercentImperviousGrid() && isPercentImperviousGridNameChanged())
			element.setImperviousGrid(percentImperviousGridName);
	}
	
}
