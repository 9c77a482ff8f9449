/*
 * A soil moisture accounting loss method that keeps one SoilMoistureAccount and a pair of work
 * arrays sized to its groundwater layer count. initialize builds the account in one of two ways.
 * From a plain account event it reuses the existing account. From a gridded event it reads every
 * parameter at the element's grid cell into a new account. The element then reads storage, layers
 * and ratios from the account, so those calls need a successful initialize first.
 */
package hms.model.basin.loss;

import app.grid.GridCell;
import hec.heclib.util.HecDouble;
import hms.ParameterValue;
import hms.model.basin.BasinBase;
import hms.model.basin.BasinLayerValue;
import hms.model.blend.SimulationStatus;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

public class SoilMoistureLoss extends LossMethodBase
	{
	/**
	 * Owned by this module: it is replaced or released in loadGridded and clearBasin.
	 */
	SoilMoistureAccount soilAccount;

	/**
	 * Both arrays are null when there are no groundwater layers or a gridded load has failed;
	 * otherwise each has one slot per layer.
	 */
	protected PairedArrays pairedArrays = new PairedArrays();

	public SoilMoistureLoss(BasinBase basin)
		{
		super(basin);
		}

	@Override
	public void clearBasin()
		{
		// The account is released before the base drops its reference to the element.
		if (soilAccount != null)
			{
			soilAccount.release();
			soilAccount = null;
			}
		super.clearBasin();
		}

	@Override
	public BasinSimulation getAccount()
		{
		return soilAccount;
		}

	@Override
	public LossMethod getLossRateType()
		{
		return LossMethod.SOIL_MOISTURE_ACCOUNT;
		}

	@Override
	public int initialize(HydrologyEvent event)
		{
		int retval;

		LossMethod method = event.getLossRateType();
		switch (method)
			{
			case SOIL_MOISTURE_ACCOUNT -> retval = initSoil((SoilMoistureAccount) event);
			case GRIDDED_SOIL_MOISTURE_ACCOUNT -> retval = loadGridded((GriddedSoilMoistureAccount) event);
			default -> throw new IllegalArgumentException("Loss rate method: " + method);
			}
		return retval;
		}

	private int initSoil(SoilMoistureAccount p)
		{
		int retval = 0;

		if (soilAccount == null)
			{
			soilAccount = new SoilMoistureAccount(p);
			soilAccount.setComputed(true);
			soilAccount.setActive(true);
			}
		else
			{
			soilAccount.copyFrom(p);
			}
		// The arrays are dropped and rebuilt on every call, because the copied settings may change
		// the layer count.
		pairedArrays.xValues = null;
		pairedArrays.yValues = null;
		int splitThresholdCount = soilAccount.countGroundwaterLayers();
		if (splitThresholdCount > 0)
			{
			pairedArrays.xValues = new double[splitThresholdCount];
			pairedArrays.yValues = new double[splitThresholdCount];
			}
		return retval;
		}

	public int loadGridded(GriddedSoilMoistureAccount p)
		{
		int retval = 0;

		if (soilAccount != null)
			{
			soilAccount.release();
			soilAccount = null;
			}

		// The gridded path never reuses the old account; a new one is built from the subbasin and
		// filled in below.
		soilAccount = new SoilMoistureAccount(p.getSubbasin());
		soilAccount.setComputed(true);
		soilAccount.setActive(true);

		soilAccount.setSoilInitialStorage(p.getSoilStorageLimits().getValue());
		soilAccount.setGw1InitialStorage(p.getGw1StorageLimits().getValue());
		soilAccount.setGw2InitialStorage(p.getGw2StorageLimits().getValue());

		HecDouble value;
		GridCell g = basin.getGridCell();
		double val = p.getSoilStorageCapacityAt(g);

		// An undefined value marks the load as failed but does not stop it. Every later parameter
		// is still read and set, undefined ones included, and the result is -1 however many were
		// bad.
		if (!FileUtil.isDefinedValue(val))
			{
			retval = -1;
			}

		value = new HecDouble(val);
		soilAccount.setSoilStorageCapacity(value);

		val = p.getGw1StorageCapacityAt(g);
		if (!FileUtil.isDefinedValue(val))
			{
			retval = -1;
			}
		value = new HecDouble(val);
		soilAccount.setGw1StorageCapacity(value);

		val = p.getGw2StorageCapacityAt(g);
		if (!FileUtil.isDefinedValue(val))
			{
			retval = -1;
			}
		value = new HecDouble(val);
		soilAccount.setGw2StorageCapacity(value);

		val = p.getSoilInfiltrationRateAt(g);
		if (!FileUtil.isDefinedValue(val))
			{
			retval = -1;
			}

		value = new HecDouble(val);
		soilAccount.setSoilInfiltrationRate(value);

		val = p.getSoilTensionCapacityAt(g);
		if (!FileUtil.isDefinedValue(val))
			{
			retval = -1;
			}

		value = new HecDouble(val);
		soilAccount.setSoilTensionCapacity(value);

		val = p.getSoilPercRateAt(g);
		if (!FileUtil.isDefinedValue(val))
			{
			retval = -1;
			}
		value = new HecDouble(val);
		soilAccount.setSoilPercRate(value);

		val = p.getGw1RouteCoeffAt(g);
		if (!FileUtil.isDefinedValue(val))
			{
			retval = -1;
			}
		value = new HecDouble(val);
		soilAccount.setGw1RouteCoeff(value);

		val = p.getGw2RouteCoeffAt(g);
		if (!FileUtil.isDefinedValue(val))
			{
			retval = -1;
			}
		value = new HecDouble(val);
		soilAccount.setGw2RouteCoeff(value);

		val = p.getGw1PercRateAt(g);
		if (!FileUtil.isDefinedValue(val))
			{
			retval = -1;
			}
		value = new HecDouble(val);
		soilAccount.setGw1PercRate(value);

		val = p.getGw2PercRateAt(g);
		if (!FileUtil.isDefinedValue(val))
			{
			retval = -1;
			}
		value = new HecDouble(val);
		soilAccount.setGw2PercRate(value);

		pairedArrays.xValues = null;
		pairedArrays.yValues = null;
		// On failure the method returns with both arrays null and skips copying the variation
		// types and names.
		if (retval < 0)
			{
			// We had a grid load problem, don't allocate arrays:
			return retval;
			}
		// The layer count here comes from the gridded event, not from the account as it does in
		// initSoil.
		int splitThresholdCount = p.getGroundwaterLayers();
		if (splitThresholdCount > 0)
			{
			pairedArrays.xValues = new double[splitThresholdCount];
			pairedArrays.yValues = new double[splitThresholdCount];
			}
		soilAccount.setSoilInfiltrationVariationType(p.getSoilInfiltrationVariationTypeValue());
		soilAccount.setSoilInfiltrationVariationName(p.getSoilInfiltrationVariationNameValue());
		soilAccount.setSoilPercRateVariationType(p.getSoilPercolationVariationType());
		soilAccount.setSoilPercRateVariationName(p.getSoilPercolationVariationName());
		soilAccount.setSoilStorageCapacityVariationType(p.getSoilCapacityVariationType());
		soilAccount.setSoilStorageCapacityVariationName(p.getSoilCapacityVariationName());
		soilAccount.setSoilTensionCapacityVariationType(p.getTensionCapacityVariationType());
		soilAccount.setSoilTensionCapacityVariationName(p.getTensionCapacityVariationName());
		soilAccount.setPercentImperviousVariationType(p.getImperviousVariationType());
		soilAccount.setPercentImperviousVariationName(p.getImperviousVariationName());
		return retval;
		}

	public int getLayerCount()
		{
		return soilAccount.countGroundwaterLayers();
		}

	public BasinLayerValue getLayer(int lyr)
		{
		BasinLayerValue y = new BasinLayerValue();
		// A layer that does not use storage yields an empty BasinLayerValue. Otherwise lower holds
		// the cumulative recharge, upper the cumulative outflow and mid the current storage.
		if (soilAccount.getGroundwaterStore(lyr).isUseStorage())
			{
			GroundwaterStore gw = soilAccount.getGroundwaterStore(lyr);
			y.lower = gw.getCumulativeRecharge();
			y.upper = gw.getCumulativeOutflow();
			y.mid = gw.getStorage();
			}
		return y;
		}

	/**
	 * Reset Soil Moisture Accounting
	 */
	@Override
	public void reset()
		{
		soilAccount.reinitialize();
		}

	@Override
	public void setFlag(boolean is)
		{
		soilAccount.setFlag(is);
		}

	@Override
	public void updateState(SimulationStatus state, ParameterValue scaleValue)
		{
		soilAccount.setStatus(state, scaleValue);
		}

	@Override
	public int writeSummary(PrintWriter out)
		{
		return soilAccount.printSummary(out);
		}

	@Override
	public int applyLossRecords(List<ParsedLine> lines)
		{
		int retval = -1;
		for (ParsedLine line : lines)
			{
			// Records are handled the same way as in the SCS module: each unused "Loss" line goes
			// to the account with the whole list, and -1 means none was found.
			if (!line.used && line.key.equalsIgnoreCase("Loss"))
				{
				retval = soilAccount.applyRecords(line.value, lines);
				line.used = true;
				}
			}
		return retval;
		}

	/**
	 * Storage of the soil moisture account.
	 */
	@Override
	public double getStorage()
		{
		return soilAccount.getStorage();
		}

	@Override
	public double getPercentImpervious()
		{
		// Reads the account's percolation value instead of the inherited percentImpervious field.
		return soilAccount.getPercolation();
		}

	@Override
	public double getDeficitOrZero()
		{
		// ratio of soil storage to its capacity
		return ((soilAccount.getSoilStore().getStorage() / soilAccount.copyStorageCapacity().getSiValue().value()));
		}

	@Override
	public double getScaleOrZero()
		{
		// Returns the raw soil storage, not a ratio as getDeficitOrZero does.
		return soilAccount.getSoilStore().getStorage();
		}

	} // class
