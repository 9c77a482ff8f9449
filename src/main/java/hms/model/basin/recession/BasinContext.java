package hms.model.basin.recession;

import hms.model.basin.Subbasin;

/**
 * The linear reservoir interflow of a subbasin whose transform is a 2D mesh. The groundwater
 * layers and their parameters are those of the linear reservoir baseflow; only the method differs.
 */
public class BasinContext extends LinearReservoirMethod {

	public BasinContext(Subbasin basin) {
		super(basin);
		setCurrentMethod(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW);
	}

	public BasinContext(BasinContext source, Subbasin basin) {
		super(source, basin);
		setCurrentMethod(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW);
	}

	@Override
	public BaseflowMethod getMethod() {
		return BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW;
	}
}
