package hms.gui.basin2;

import app.grid.GridCell;
import hms.gui.evapotranspiration.AnnualRateRow;
import hms.gui.evapotranspiration.HamonRow;
import hms.gui.evapotranspiration.HargreavesRow;
import hms.gui.evapotranspiration.MonthlyEvapRates;
import hms.gui.reach.BasinRow;
import hms.gui.reach.ReachRow;
import hms.gui.basin.table.BasinLossModel;
import hms.gui.basin.table.BoundedRecessionModel;
import hms.gui.basin.table.BoussinesqParams;
import hms.gui.basin.table.ErosionBuildWashRow;
import hms.gui.basin.table.CanopyParameters;
import hms.gui.basin.table.ClarkElement;
import hms.gui.basin.table.SubbasinParameterModel;
import hms.gui.basin.table.DiffusionWaveModel;
import hms.gui.basin.table.DynamicSurfaceData;
import hms.gui.basin.table.DynamicSurfaceRow;
import hms.gui.basin.table.SurfaceEditorBase;
import hms.gui.basin.table.ErosionElement;
import hms.gui.basin.table.ErosionRow;
import hms.gui.basin.table.ExponentialLossModel;
import hms.gui.basin.table.DiscretizationModel;
import hms.gui.basin.table.FlowpathRow;
import hms.gui.basin.table.GreenAmptRow;
import hms.gui.basin.table.GriddedDeficitConstantRow;
import hms.gui.basin.table.DeficitRateEditor;
import hms.gui.basin.table.GriddedGreenAmptRow;
import hms.gui.basin.table.CurveNumberRow;
import hms.gui.basin.table.GriddedSimpleCanopyCell;
import hms.gui.basin.table.GriddedSoilMoistureRow;
import hms.gui.basin.table.GriddedSurfaceRow;
import hms.gui.basin.table.InitialRateRow;
import hms.gui.basin.table.HybridParameterSet;
import hms.gui.basin.table.SubbasinLossModel;
import hms.gui.basin.table.InitialStorageItem;
import hms.gui.basin.table.LagKModel;
import hms.gui.basin.table.LagKInitialEditor;
import hms.gui.basin.table.LagRow;
import hms.gui.basin.table.LayeredGreenAmptRow;
import hms.gui.basin.table.LinDeficitConstantRow;
import hms.gui.basin.table.LinResEditModel;
import hms.gui.basin.table.LossParamsItem;
import hms.gui.basin.table.SGraphRow;
import hms.gui.basin.table.ModClarkElement;
import hms.gui.basin.table.ModClarkRow;
import hms.gui.basin.table.ModPulsRow;
import hms.gui.basin.table.MonthlyConstant;
import hms.gui.basin.table.ErosionRow2;
import hms.gui.basin.table.MuskingumReachModel;
import hms.gui.basin.table.ErosionModel;
import hms.gui.basin.table.ErosionMusleParams;
import hms.gui.basin.table.NormalDepthModel;
import hms.gui.basin.table.ReachEditor;
import hms.gui.basin.table.ReachRow2;
import hms.gui.basin.table.RecessionModel;
import hms.gui.basin.table.LossModel;
import hms.gui.basin.table.SmithParlangeRecord;
import hms.gui.basin.table.SnowPropertiesModel;
import hms.gui.basin.table.SnowSoilParameters;
import hms.gui.basin.table.SnowmeltEditorModel;
import hms.gui.basin.table.SnyderModel;
import hms.gui.basin.table.SmaRow;
import hms.gui.basin.table.ClarkRow;
import hms.gui.basin.table.SnyderRow;
import hms.gui.basin.table.StorageModel;
import hms.gui.basin.table.InitialConditionRow;
import hms.gui.basin.table.DiscretizationItem;
import hms.gui.basin.table.SubbasinRow;
import hms.gui.basin.table.UnitHydrographRow;
import hms.gui.basin.table.SnowMeltEditor;
import hms.gui.basin.table.ReservoirParamsEditor;
import hms.gui.basin.table.SnyderRow2;
import hms.gui.basin.table.UnitGraphItem;
import hms.gui.basin.table.DiscretizationRowModel;
import hms.gui.results.CalibrationSummaryItem;
import hms.gui.results.FrequencyCurveDataSource;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.Canopy;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.loss.ScsLoss2;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.recession.BaseflowState;
import hms.model.basin.recession.BoundedRecession;
import hms.model.basin.recession.ModelContext;
import hms.model.basin.recession.LinearReservoirMethod;
import hms.model.basin.recession.MonthlyBaseflow;
import hms.model.basin.recession.RecessionBaseflow;
import hms.model.basin.routing.KWaveOwner;
import hms.model.basin.routing.LagAndKRoute;
import hms.model.basin.routing.LagRoute;
import hms.model.basin.routing.ModifiedPulsReach;
import hms.model.basin.routing.MuskingumCungeRoute;
import hms.model.basin.routing.MuskingumRoute;
import hms.model.basin.routing.NormalDepthRoute;
import hms.model.basin.routing.Route;
import hms.model.basin.routing.StraddleStaggerRoute;
import hms.model.basin.sediment.AbstractErosion;
import hms.model.basin.sediment.BuildUpWashOff;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.sediment.LosAngelesDebrisFlow;
import hms.model.basin.sediment.LosAngelesDebrisFlow2T5;
import hms.model.basin.sediment.MsdpmDebrisFlow;
import hms.model.basin.sediment.MusleErosion;
import hms.model.basin.sediment.SedimentMethod;
import hms.model.basin.sediment.SedimentRouter;
import hms.model.basin.sediment.EmergencyDebrisFlow;
import hms.model.basin.sediment.UsgsLongTermDebrisFlow;
import hms.model.basin.snow.ElementState;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.surface.GriddedDynamicSurface;
import hms.model.basin.surface.InfiltrationType;
import hms.model.basin.surface.StorageBase;
import hms.model.basin.surface.SubbasinElement;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.BasinParameters;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.ModClarkTransform;
import hms.model.basin.transform.SGraphLagMethod;
import hms.model.basin.transform.SGraphTransform;
import hms.model.basin.transform.SnyderMethod;
import hms.model.basin.transform.SnyderTransform;
import hms.model.basin.transform.TabularTransform;
import hms.model.basin.transform.Transform;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.SeriesType;
import hms.model.met.MetComponent2;
import hms.model.met.evap.HamonEt;
import hms.model.met.evap.MetAlbedoRecord;
import hms.model.met.evap.MetDrynessRecord;
import hms.model.met.evap.MonthlyEvapState;
import hms.model.met.evap.PercentPatternEt;
import hms.db.ParameterSet;
import hms.cache.SimulationResult;

import java.beans.PropertyChangeListener;

/**
 * Base interface for model element tables
 * 
 * 
 */
public interface ElementView {
	public abstract String getName();

	public abstract BasinInfo getId();

	public abstract void addPropertyChangeListener(
			PropertyChangeListener listener);

	public abstract void removePropertyChangeListener(
			PropertyChangeListener listener);

	/**
	 * Does nothing by default; views that listen on their element override this to stop listening
	 * when their table drops them.
	 */
	public default void refresh() {

	}

	/**
	 * @return the descriptor
	 */
	public default ParameterSet getDescriptor() {
		// The descriptor is looked up from getId() on each call, so a view whose id changes
		// reports the parameter set for the new id.
		return ParameterSet.of(getId());
	}

	/**
	 * Every view must release what it holds here, such as its property change listeners; the
	 * interface gives no default.
	 */
	public abstract void dispose();

	/**
	 * The name the element tables use for getName.
	 */
	public default String getElementName() {
		return getName();
	}

	/**
	 * The names the element tables use for getDescriptor.
	 */
	public default ParameterSet getParameterSet() {
		return getDescriptor();
	}

	public default ParameterSet toParameterSet() {
		return getDescriptor();
	}

	/**
	 * The names the element tables use to hear this view's property changes.
	 */
	public default void attachTo(final PropertyChangeListener table) {
		addPropertyChangeListener(table);
	}

	public default void addListener(final PropertyChangeListener table) {
		addPropertyChangeListener(table);
	}

	/**
	 * The names the element tables use for createCanopyElementView and createTransformView.
	 */
	public static ElementView create(final Canopy c) {
		return createCanopyElementView(c);
	}

	public static ElementView create(final Transform elm) {
		return createTransformView(elm);
	}

	/**
	 * Picks the view by the runtime class of the component, trying each type in the order written.
	 * A component that is an instance of more than one listed type gets the first match, so any
	 * new subtype must go above its supertype. Unlisted types throw IllegalStateException.
	 */
	public static ElementView createMetView(final MetComponent2 comp) {
		if (comp instanceof MonthlyEvapState) {
			return new MonthlyEvapRates((MonthlyEvapState) comp);
		} else if (comp instanceof hms.model.met.evap.HargreavesEt) {
			return new HargreavesRow(
					(hms.model.met.evap.HargreavesEt) comp);
		} else if (comp instanceof HamonEt) {
			return new HamonRow((HamonEt) comp);
		} else if (comp instanceof MetAlbedoRecord) {
			return new hms.gui.evapotranspiration.MetAlbedoView(
					(MetAlbedoRecord) comp);
		} else if (comp instanceof MetDrynessRecord) {
			return new hms.gui.evapotranspiration.MetDrynessView(
					(MetDrynessRecord) comp);
		} else if (comp instanceof PercentPatternEt) {
			return new AnnualRateRow((PercentPatternEt) comp);
		} else {
			throw new IllegalStateException("Element type not supported");
		}
	}

	public static ElementView createHydroView(
			final hms.basin.morphometry.Subbasin elem) {
		return new BasinRow(elem);
	}

	public static ElementView createHydroGridView(
			final hms.basin.morphometry.Reach elem) {
		return new ReachRow(elem);
	}

	/**
	 * Picks the view from the canopy's reported method rather than its class, then casts. The
	 * method and the concrete class must agree, or a ClassCastException is thrown. GRIDDED_SIMPLE
	 * is not handled here and throws; gridded canopies go through createCanopyView with a cell.
	 */
	public static ElementView createCanopyElementView(final Canopy c) {
		CanopyMethod mType = c.getMethod();

		ElementView view;

		if (mType.equals(CanopyMethod.SIMPLE)) {
			view = new LossParamsItem((hms.model.basin.canopy.SimpleCanopy) c);
		} else if (mType.equals(CanopyMethod.DYNAMIC)) {
			view = new CanopyParameters(
					(hms.model.basin.canopy.CanopyElement) c);
		} else {
			throw new IllegalStateException("Element type not supported");
		}

		return view;
	}

	/**
	 * Builds a view of one grid cell of a gridded canopy, read through the given parameter set.
	 * Only GRIDDED_SIMPLE is accepted; any other method throws with the method named in the
	 * message.
	 */
	public static ElementView createCanopyView(final Canopy elm,
			final GridCell cell, final ParameterSet ds) {
		CanopyMethod mType = elm.getMethod();
		ElementView view;

		if (mType.equals(CanopyMethod.GRIDDED_SIMPLE)) {
			view = new GriddedSimpleCanopyCell(
					(hms.model.basin.canopy.GriddedSimpleCanopy) elm, cell, ds);
		} else {
			throw new IllegalStateException("canopy method \"" + mType
					+ "\" not supported");
		}

		return view;
	}

	/**
	 * The snow method decides the view, and the state is cast to the class that method implies. A
	 * mismatch fails with ClassCastException; an unlisted method throws IllegalStateException.
	 */
	public static ElementView createSnowView(final ElementState s) {
		SnowMethod m = s.getElementType();
		ElementView view;
		if (m.equals(SnowMethod.TEMPERATURE_INDEX)) {
			view = new SnowMeltEditor(
					(hms.model.basin.snow.BandedTemperatureIndexSnow) s);
		} else if (m.equals(SnowMethod.GRIDDED_TEMPERATURE_INDEX)) {
			view = new SnowmeltEditorModel(
					(hms.model.basin.snow.GriddedTemperatureIndexSnow) s);
		} else if (m.equals(SnowMethod.ENERGY_BUDGET)) {
			view = new SnowSoilParameters(
					(hms.model.basin.snow.BandedEnergyBudgetSnow) s);
		} else if (m.equals(SnowMethod.GRIDDED_ENERGY_BUDGET)) {
			view = new SnowPropertiesModel(
					(hms.model.basin.snow.GriddedEnergyBudgetSnow) s);
		} else if (m.equals(SnowMethod.GRIDDED_HYBRID)) {
			view = new HybridParameterSet(
					(hms.model.basin.snow.SnowModel2) s);
		} else {
			throw new IllegalStateException("Element type not supported");
		}

		return view;
	}

	/**
	 * DYNAMIC and GRIDDED_DYNAMIC go on to a second dispatch on infiltration type, while SIMPLE
	 * maps straight to one view. GRIDDED_SIMPLE throws here and is served by
	 * createSurfaceGridView.
	 */
	public static ElementView createSurfaceView(
			final hms.model.basin.surface.ComponentSource s) {
		hms.model.basin.surface.SurfaceMethod smType = s.getMethod();
		ElementView view;
		if (smType.equals(SurfaceMethod.DYNAMIC)) {
			view = createDynamicSurfaceView((SubbasinElement) s);
		} else if (smType.equals(SurfaceMethod.GRIDDED_DYNAMIC)) {
			view = createGriddedDynamicSurfaceView((GriddedDynamicSurface) s);
		} else if (smType.equals(SurfaceMethod.SIMPLE)) {
			view = new InitialStorageItem((StorageBase) s);
		} else {
			throw new IllegalStateException("Element type not supported");
		}

		return view;
	}

	/**
	 * Builds a per-cell surface view; only GRIDDED_SIMPLE is accepted.
	 */
	public static ElementView createSurfaceGridView(
			final hms.model.basin.surface.ComponentSource model,
			final GridCell cell, final ParameterSet ds) {
		hms.model.basin.surface.SurfaceMethod smType = model.getMethod();
		ElementView view;

		if (smType.equals(SurfaceMethod.GRIDDED_SIMPLE)) {
			view = new GriddedSurfaceRow(
					(hms.model.basin.surface.GriddedSimpleSurface) model, cell, ds);
		} else {
			throw new IllegalStateException("surface method \"" + smType
					+ "\" not supported");
		}

		return view;
	}

	/**
	 * Any infiltration type other than PAK_LEE and TIME_SERIES falls to the default view, so a new
	 * infiltration type gets that view without throwing.
	 */
	private static ElementView createDynamicSurfaceView(
			final hms.model.basin.surface.SubbasinElement s) {
		// getInfiltration() must not return null; a null here throws NullPointerException, and a
		// null type throws in the switch.
		InfiltrationType type = s.getInfiltrationMethod()
				.getInfiltrationType();
		ElementView view;

		switch (type) {
		case PAK_LEE:
			view = new DynamicSurfaceData(s);
			break;
		case TIME_SERIES:
			view = new ReservoirParamsEditor(s);
			break;
		default:
			view = new SurfaceEditorBase(
					s);
			break;
		}

		return view;
	}

	/**
	 * Mirrors createDynamicSurfaceView for gridded surfaces: the default branch covers every
	 * infiltration type not named, so this never throws for an unlisted type.
	 */
	private static ElementView createGriddedDynamicSurfaceView(
			final hms.model.basin.surface.GriddedDynamicSurface model) {
		InfiltrationType type = model.getInfiltrationMethod()
				.getInfiltrationType();
		ElementView view;

		switch (type) {
		case PAK_LEE:
			view = new DynamicSurfaceRow(model);
			break;
		case TIME_SERIES:
			view = new InitialRateRow(model);
			break;
		default:
			view = new StorageModel(model);
			break;
		}

		return view;
	}

	/**
	 * The method type selects the view and the element is cast to the matching class.
	 * GRIDDED_DEFICIT_CONSTANT has a whole-element view here as well as the per-cell view in
	 * createGriddedLossView. The other gridded methods are not listed and throw.
	 */
	public static ElementView createLossView(final HydrologyEvent elm) {
		LossMethod mType = elm.getLossRateType();
		ElementView view;

		if (mType.equals(LossMethod.DEFICIT_CONSTANT)) {
			view = new BasinLossModel((hms.model.basin.loss.DeficitConstantMethod) elm);
		} else if (mType.equals(LossMethod.EXPONENTIAL)) {
			view = new ExponentialLossModel(
					(hms.model.basin.loss.ExponentialLoss) elm);
		} else if (mType.equals(LossMethod.GREEN_AMPT)) {
			view = new GreenAmptRow(
					(hms.model.basin.loss.EnergyBudgetLossRate) elm);
		} else if (mType.equals(LossMethod.GRIDDED_DEFICIT_CONSTANT)) {
			view = new DeficitRateEditor(
					(hms.model.basin.loss.GriddedDeficitConstant) elm);
		} else if (mType.equals(LossMethod.LAYERED_GREEN_AMPT)) {
			view = new LayeredGreenAmptRow(
					(hms.model.basin.loss.LayeredGreenAmpt) elm);
		} else if (mType.equals(LossMethod.INITIAL_CONSTANT)) {
			view = new SubbasinLossModel(
					(hms.model.basin.loss.InitialConstantState) elm);
		} else if (mType.equals(LossMethod.LINEAR_DEFICIT_CONSTANT)) {
			view = new LinDeficitConstantRow(
					(hms.model.basin.loss.LinearDeficitConstantLoss) elm);
		} else if (mType.equals(LossMethod.SCS_LOSS)) {
			view = new LossModel(
					(ScsLoss2) elm);
		} else if (mType.equals(LossMethod.SOIL_MOISTURE_ACCOUNT)) {
			view = new SmaRow((hms.model.basin.loss.SoilMoistureAccount) elm);
		} else if (mType.equals(LossMethod.SMITH_PARLANGE)) {
			view = new SmithParlangeRecord(
					(hms.model.basin.loss.BasinContext) elm);
		} else {
			throw new IllegalStateException("Element type not supported");
		}

		return view;
	}

	/**
	 * Per-cell loss views for gridded methods only; non-gridded methods reach the default branch
	 * and throw, naming the method.
	 */
	public static ElementView createGriddedLossView(final HydrologyEvent elm,
			final GridCell cell, final ParameterSet ds) {
		LossMethod mType = elm.getLossRateType();
		ElementView view;

		switch (mType) {
		case GRIDDED_DEFICIT_CONSTANT:
			view = new GriddedDeficitConstantRow(
					(hms.model.basin.loss.GriddedDeficitConstant) elm, cell, ds);
			break;

		case GRIDDED_SCS_LOSS:
			view = new CurveNumberRow(
					(hms.model.basin.loss.GriddedScsLoss) elm, cell, ds);
			break;

		case GRIDDED_GREEN_AMPT:
			view = new GriddedGreenAmptRow(
					(hms.model.basin.loss.GriddedGreenAmptLoss) elm, cell, ds);
			break;

		case GRIDDED_SOIL_MOISTURE_ACCOUNT:
			view = new GriddedSoilMoistureRow(
					(hms.model.basin.loss.GriddedSoilMoistureAccount) elm, cell,
					ds);
			break;

		default:
			throw new IllegalStateException("loss method \"" + mType
					+ "\" not supported");
		}

		return view;
	}

	/**
	 * MOD_CLARK, CLARK, S_GRAPH_TRANSFORM and SNYDER are chosen in two steps, first by transform
	 * method and then by the element's sub-method. An unknown sub-method throws with the element
	 * in the message, just like an unknown transform method.
	 */
	public static ElementView createTransformView(final Transform elm) {
		TransformMethod type = elm.getTransformMethod();
		ElementView view;

		if (type.equals(TransformMethod.MOD_CLARK)) {
			ModClarkTransform tElm = (ModClarkTransform) elm;
			ClarkMethodType mType = tElm.getClarkMethod();

			// The constant is on the left, so a null Clark method falls through to the exception
			// instead of throwing NullPointerException. The CLARK branch below calls equals on
			// mType itself and would throw NullPointerException on null.
			if (ClarkMethodType.SPECIFIED.equals(mType)) {
				view = new ModClarkRow(
						tElm);
			} else if (ClarkMethodType.VARIABLE.equals(mType)) {
				view = new ModClarkElement(tElm);
			} else {
				throw new IllegalStateException("Element type not supported: "
						+ elm);
			}
		} else if (type.equals(TransformMethod.TABULAR_TRANSFORM)) {
			view = new UnitHydrographRow(
					(TabularTransform) elm);
		} else if (type.equals(TransformMethod.TWO_D_DIFFUSION_WAVE)) {
			view = new DiffusionWaveModel((BasinParameters) elm);
		} else if (type.equals(TransformMethod.CLARK)) {
			ClarkTransform ce = (ClarkTransform) elm;
			ClarkMethodType mType = ce.getClarkMethod();

			if (mType.equals(ClarkMethodType.SPECIFIED)) {
				view = new ClarkRow(ce);
			} else if (mType.equals(ClarkMethodType.MARICOPA_COUNTY)) {
				view = new FlowpathRow(ce);
			} else if (mType.equals(ClarkMethodType.VARIABLE)) {
				view = new ClarkElement(ce);
			} else {
				throw new IllegalStateException("Element type not supported: "
						+ elm);
			}
		} else if (type.equals(TransformMethod.S_GRAPH_TRANSFORM)) {
			SGraphTransform sTransElm = (SGraphTransform) elm;
			SGraphLagMethod mType = sTransElm.getLagMethod();
			if (mType.equals(SGraphLagMethod.SPECIFIED)) {
				view = new LagRow(sTransElm);
			} else if (mType.equals(SGraphLagMethod.MARICOPA)) {
				view = new SGraphRow(sTransElm);
			} else {
				throw new IllegalStateException("Element type not supported: "
						+ elm);
			}
		} else if (type.equals(TransformMethod.SNYDER)) {
			SnyderTransform sTransElm = (SnyderTransform) elm;
			SnyderMethod mType = sTransElm.getMethod();
			if (mType.equals(SnyderMethod.STANDARD)) {
				view = new SnyderRow(sTransElm);
			} else if (mType.equals(SnyderMethod.FT_WORTH)) {
				view = new SnyderModel(sTransElm);
			} else if (mType.equals(SnyderMethod.TULSA)) {
				view = new SnyderRow2(sTransElm);
			} else {
				throw new IllegalStateException("Element type not supported: "
						+ elm);
			}
		} else if (type.equals(TransformMethod.SCS_TRANSFORM)) {
			view = new UnitGraphItem((hms.model.basin.transform.ScsTransform) elm);
		} else {
			throw new IllegalStateException("Element type not supported: "
					+ elm);
		}

		return view;
	}

	/**
	 * The route's method chooses the view and the element is cast to the matching route class; a
	 * mismatch throws ClassCastException.
	 */
	public static ElementView createRoutingView(final Route elm) {
		RouteMethod mType = elm.getMethod();
		ElementView view;

		if (mType.equals(RouteMethod.LAG)) {
			view = new LagKInitialEditor(
					(LagRoute) elm);
		} else if (mType.equals(RouteMethod.KINEMATIC_WAVE_ROUTE)) {
			view = new ReachRow2(
					(KWaveOwner) elm);
		} else if (mType.equals(RouteMethod.LAG_AND_K)) {
			view = new LagKModel((LagAndKRoute) elm);
		} else if (mType.equals(RouteMethod.MODIFIED_PULS)) {
			view = new ModPulsRow((ModifiedPulsReach) elm);
		} else if (mType.equals(RouteMethod.MUSKINGUM)) {
			view = new MuskingumReachModel((MuskingumRoute) elm);
		} else if (mType.equals(RouteMethod.NORMAL_DEPTH)) {
			view = new NormalDepthModel((NormalDepthRoute) elm);
		} else if (mType.equals(RouteMethod.STRADDLE_STAGGER)) {
			view = new InitialConditionRow(
					(StraddleStaggerRoute) elm);
		} else if (mType.equals(RouteMethod.MUSKINGUM_CUNGE)) {
			view = new ReachEditor((MuskingumCungeRoute) elm);
		} else {
			throw new IllegalStateException("Element type not supported");
		}

		return view;
	}

	public static ElementView createBaseflowView(
			final BaseflowState s) {
		BaseflowMethod m = s.getMethod();
		ElementView view;
		// Both linear reservoir variants share one view, so both must be LinearReservoirBaseflow
		// instances.
		if (m.equals(BaseflowMethod.LINEAR_RESERVOIR)
				|| m.equals(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW)) {
			view = new LinResEditModel((LinearReservoirMethod) s);
		} else if (m.equals(BaseflowMethod.BOUNDED_RECESSION)) {
			view = new BoundedRecessionModel((BoundedRecession) s);
		} else if (m.equals(BaseflowMethod.MONTHLY_CONSTANT)) {
			view = new MonthlyConstant((MonthlyBaseflow) s);
		} else if (m.equals(BaseflowMethod.NL_BOUSSINESQ)) {
			view = new BoussinesqParams((ModelContext) s);
		} else if (m.equals(BaseflowMethod.RECESSION)) {
			view = new RecessionModel(
					(RecessionBaseflow) s);
		} else {
			throw new IllegalStateException("Element type not supported");
		}

		return view;
	}

	/**
	 * Chooses the view from the subbasin's discretization type; getDiscretization() must not be
	 * null.
	 */
	public static ElementView createBasinView(
			final Subbasin elm) {
		DiscretizationType type = elm.getDiscretization()
				.getType();
		ElementView view;

		if (type.equals(DiscretizationType.STRUCTURED)) {
			view = new DiscretizationItem(elm);
		} else if (type.equals(DiscretizationType.UNSTRUCTURED)) {
			view = new DiscretizationRowModel(elm);
		} else if (type.equals(DiscretizationType.FILE_SPECIFIED)) {
			view = new DiscretizationModel(elm);
		} else {
			throw new IllegalStateException("Element type not supported");
		}

		return view;
	}

	public static ElementView createResultsView(
			final SimulationResult elm) {
		return new CalibrationSummaryItem(elm);
	}

	public static ElementView createNamedResultsView(final SimulationResult r,
			final String element, final SeriesType type) {
		return new FrequencyCurveDataSource(r, element, type);
	}

	/**
	 * Each erosion method maps to one view class; an unlisted method throws.
	 */
	public static ElementView createErosionView(final AbstractErosion elm) {
		ErosionMethodType eMethod = elm.getErosionMethod();
		ElementView view;

		if (eMethod.equals(ErosionMethodType.MUSLE)) {
			view = new ErosionMusleParams(
					(MusleErosion) elm);
		} else if (eMethod.equals(ErosionMethodType.BUILD_UP_WASH_OFF)) {
			view = new ErosionBuildWashRow(
					(BuildUpWashOff) elm);
		} else if (eMethod.equals(ErosionMethodType.LA_DEBRIS_FLOW)) {
			view = new ErosionRow((LosAngelesDebrisFlow) elm);
		} else if (eMethod.equals(ErosionMethodType.LA_DEBRIS_FLOW_2T5)) {
			view = new SubbasinParameterModel(
					(LosAngelesDebrisFlow2T5) elm);
		} else if (eMethod.equals(ErosionMethodType.MSDPM)) {
			view = new ErosionRow2((MsdpmDebrisFlow) elm);
		} else if (eMethod.equals(ErosionMethodType.USGS_EMERGENCY_ASSESSMENT)) {
			view = new SubbasinRow((EmergencyDebrisFlow) elm);
		} else if (eMethod.equals(ErosionMethodType.USGS_LONG_TERM)) {
			view = new ErosionElement((UsgsLongTermDebrisFlow) elm);
		} else {
			throw new IllegalStateException("Element type not supported");
		}
		return view;
	}

	/**
	 * MUSKINGUM is the only sediment method with a view; all others throw.
	 */
	public static ElementView createSedimentView(
			final SedimentRouter elm) {
		ElementView view;
		if (elm.getMethod().equals(SedimentMethod.MUSKINGUM)) {
			view = new ErosionModel(elm);
		} else {
			throw new IllegalStateException("Element type not supported");
		}

		return view;
	}

	/**
	 * Orders views by their ids; both views must return non-null ids.
	 */
	public static int compareElements(final ElementView left,
			final ElementView right) {
		return left.getId().compareIdentifier(right.getId());
	}
}
