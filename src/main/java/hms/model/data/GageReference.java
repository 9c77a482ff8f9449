/*
 * Names a piece of project data by name and Measurable type, and looks it up on demand from
 * ProjectDataRegistry according to the type's data type: 1 goes to paired-data lookups, 0 to gage
 * entries and 2 to grids. DataSource2 relies on equals to keep references distinct. The lookup
 * methods return null when the data type does not match.
 */
package hms.model.data;

import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;

public class GageReference
{

	private String name;
	private Measurable type;
	private TimestampTracker cachedData;
	final DataSource2 owner;

	public GageReference(final DataSource2 source, final String name, final Measurable type) {
		this.owner = source;
		this.name = name;
		this.type = type;
		this.cachedData = null;
	}

	public GageReference(final DataSource2 source, final String name, final Measurable type, final TimestampTracker element) {
		this(source, name, type);
		this.cachedData = element;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		try {
			GageReference avlOther = (GageReference)obj;
			// Names are compared with the collator and types with equals; an argument of another
			// class gives false.
			if(DataUtil.getCollator().equals(this.name, avlOther.name) && this.type.equals(avlOther.type)) {
				equals = true;
			}
		} catch (ClassCastException e) {
		}
		return equals;
	}

	@Override
	public int hashCode() {
		// Names compare with the collator, so only the type feeds the hash.
		return this.type.hashCode();
	}

	public String getName() {
		return this.name;
	}

	public Measurable getType() {
		return this.type;
	}

	/**
	 * Returns the element given at construction, or else looks it up by
	 * name; each lookup that fails with a cast error falls through to the next.
	 */
	public TimestampTracker getData() {
		if(this.cachedData != null) {
			return this.cachedData;
		} else {
			if(this.type.getDataType() == 1) {
				try {
					// The first lookup that completes returns its result, even a null one; only a
					// cast error moves on to the next lookup.
					return ProjectDataRegistry.getTypedElement(this.name, (PairedDataType)this.type);
				} catch (ClassCastException e) {}
	
				try {
					return ProjectDataRegistry.getTimeStepPatternData(this.name, (PairedDataType)this.type);
				} catch (ClassCastException e) {}
	
				try {
					return ProjectDataRegistry.getAnnualPatternData(this.name, (PairedDataType)this.type);
				} catch (ClassCastException e) {}
	
				try {
					return ProjectDataRegistry.getDataRecord(this.name, (PairedDataType)this.type);
				} catch (ClassCastException e) {}
			}
			return null;
		}
	}

	public DataEntry getLookupData() {
		// The gage is looked up only for data type 0, and null is returned when the registry has
		// no gage data.
		boolean timePattern = (this.type.getDataType() == 0);
		hms.model.data.gage.DataSource2 gage = ProjectDataRegistry.getGageData();
		if(timePattern) {
			if(gage != null) {
				return gage.getSeries(this.name, (GageType)this.type); 
			}
		}
		
		return null;
	}

	public CropGrid getTableData() {
		boolean gridPattern = (this.type.getDataType() == 2);
		if(gridPattern) {
			// Grid references resolve through the registry's grid data by name and type.
			return ProjectDataRegistry.getGridData().getGrid(this.name, (DataType)this.type);
		}
		return null;
	}

	/**
	 * This and the remaining getters are further names for getLookupData, getTableData or getData.
	 */
	public DataEntry getDataEntry() {
		return getLookupData();
	}

	public CropGrid getCropGrid() {
		return getTableData();
	}

	/** The paired data this reference names, for paired data references; otherwise null. */
	public TimestampTracker getPairedDataEntry() {
		return getData();
	}

	public CropGrid getGridEntry() {
		return getTableData();
	}

	public DataEntry getGage() {
		return getLookupData();
	}

	public CropGrid getGrid() {
		return getTableData();
	}
}
