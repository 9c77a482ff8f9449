/*
 * Collects the basin, the computation method and optional method sub-types through chained
 * setters, then build() picks and constructs the one BaseTablePanel subclass for that method,
 * passing itself to the panel's constructor. Nothing is checked until build: it requires the basin
 * and the method, then compares the method by equals against a fixed chain of known constants and
 * returns on the first match. Sub-types are read only by the methods that need them, and the
 * spatial flag only by gridded methods with two panel variants. A method or required sub-type
 * value that the chain does not cover ends in IllegalStateException.
 */
package hms.gui.basin.table;

import hms.model.ModelMethod;
import hms.model.basin.BasinModel2;
import hms.model.basin.RouteMethod;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.sediment.SedimentMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.surface.InfiltrationType;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.KWaveComponentType;
import hms.model.basin.transform.SGraphLagMethod;
import hms.model.basin.transform.SnyderMethod;
import hms.model.basin.transform.TransformMethod;

/**
 * Builder for applying the correct TablePanel based on the BasinModel model 'ModelMethod' and various
 * traits of the methods.
 */
public class MethodBuilder {
	/**
	 * Required; build throws IllegalStateException while it is null, and getUnitSystem reads it.
	 */
	BasinModel2 basinManager;
	/**
	 * Required; the constant that build dispatches on.
	 */
	ModelMethod computationMethod;
	/**
	 * Read only for TransformMethod.CLARK and MOD_CLARK; null there makes build throw
	 * IllegalArgumentException.
	 */
	ClarkMethodType clarkMethodType;
	/**
	 * Read only for TransformMethod.SNYDER.
	 */
	SnyderMethod snyderMethodType;
	/**
	 * Read only for TransformMethod.S_GRAPH_TRANSFORM.
	 */
	SGraphLagMethod sGraphLagMethod;
	/**
	 * Read only for TransformMethod.KINEMATIC_WAVE.
	 */
	KWaveComponentType kWaveComponentType;
	/**
	 * Read only for SurfaceMethod.DYNAMIC and GRIDDED_DYNAMIC.
	 */
	InfiltrationType infiltrationLimitMethod;
	/**
	 * Chooses between the two panels of six gridded methods; false by default, so the non-spatial
	 * panel is built unless setSpatial(true) is called.
	 */
	boolean spatial;

	/**
	 * Setters only store the value and return this for chaining; none validates, so a later call
	 * simply overwrites an earlier one.
	 */
	public MethodBuilder setBasinManager(BasinModel2 basinManager) {
		this.basinManager = basinManager;
		return this;
	}

	public MethodBuilder setComputationMethod(ModelMethod computationMethod) {
		this.computationMethod = computationMethod;
		return this;
	}

	public MethodBuilder setClarkMethodType(ClarkMethodType clarkMethodType) {
		this.clarkMethodType = clarkMethodType;
		return this;
	}

	public MethodBuilder setSnyderMethodType(SnyderMethod snyderMethodType) {
		this.snyderMethodType = snyderMethodType;
		return this;
	}

	public MethodBuilder setSGraphLagMethod(SGraphLagMethod sGraphLagMethod) {
		this.sGraphLagMethod = sGraphLagMethod;
		return this;
	}

	public MethodBuilder setKWaveComponentType(KWaveComponentType kWaveComponentType) {
		this.kWaveComponentType = kWaveComponentType;
		return this;
	}

	public MethodBuilder setInfiltrationLimitMethod(InfiltrationType infiltrationLimitMethod) {
		this.infiltrationLimitMethod = infiltrationLimitMethod;
		return this;
	}

	/**
	 * @return the unit system of the basin model, as the table panels label their columns by it.
	 */
	int getUnitSystem() {
		// Throws NullPointerException if no basin has been set, since it dereferences basinManager
		// without the check build makes.
		return basinManager.getUnitSystem();
	}

	public MethodBuilder setSpatial(boolean spatial) {
		this.spatial = spatial;
		return this;
	}

	public BaseTablePanel build() {
		// A missing basin or method is reported as IllegalStateException, while a missing sub-type
		// below is reported as IllegalArgumentException.
		if (basinManager == null) throw new IllegalStateException("BasinManager must be provided");
		if (computationMethod == null) throw new IllegalStateException("ComputationMethod must be provided");

		// Discretization
		if (computationMethod.equals(DiscretizationType.STRUCTURED)) {
			return new DiscretizationTable(this);
		} else if (computationMethod.equals(DiscretizationType.UNSTRUCTURED)) {
			return new DiscretizationTable2(this);
		} else if (computationMethod.equals(DiscretizationType.FILE_SPECIFIED)) {
			return new DiscretizationView(this);
		}
		// Canopy
		else if (computationMethod.equals(CanopyMethod.SIMPLE)) {
			return new SimpleCanopyTable(this);
		} else if (computationMethod.equals(CanopyMethod.GRIDDED_SIMPLE)) {
			// For gridded canopy, spatial true gives GriddedSimpleCanopyTable and false
			// GriddedCanopyView.
			if (spatial) return new GriddedSimpleCanopyTable(this);
			else return new GriddedCanopyView(this);
		} else if (computationMethod.equals(SnowMethod.TEMPERATURE_INDEX)) {
			return new SnowmeltTable(this);
		} else if (computationMethod.equals(SnowMethod.GRIDDED_TEMPERATURE_INDEX)) {
			return new TiTableEditor(this);
		} else if (computationMethod.equals(SnowMethod.ENERGY_BUDGET)) {
			return new AlbedoPanel(this);
		} else if (computationMethod.equals(SnowMethod.GRIDDED_ENERGY_BUDGET)) {
			return new GriddedEnergyBalanceTable(this);
		} else if (computationMethod.equals(SnowMethod.GRIDDED_HYBRID)) {
			return new GriddedHybridPanel(this);
		}
		else if (computationMethod.equals(TransformMethod.TABULAR_TRANSFORM)) {
			return new UserUnitHydrographPanel(this);
		} else if (computationMethod.equals(BaseflowMethod.RECESSION)) {
			return new RecessionTableView(this);
		} else if (computationMethod.equals(RouteMethod.LAG)) {
			return new LagInitialTable(this);
		} else if (computationMethod.equals(RouteMethod.KINEMATIC_WAVE_ROUTE)) {
			return new ReachTable(this);
		} else if (computationMethod.equals(RouteMethod.NORMAL_DEPTH)) {
			return new NormalDepthTable(this);
		} else if (computationMethod.equals(RouteMethod.MODIFIED_PULS)) {
			return new ModPulsPanel(this);
		} else if (computationMethod.equals(RouteMethod.LAG_AND_K)) {
			return new LagKTable(this);
		} else if (computationMethod.equals(RouteMethod.MUSKINGUM)) {
			return new MuskingumReachTable(this);
		} else if (computationMethod.equals(RouteMethod.STRADDLE_STAGGER)) {
			return new StraddleStaggerTable(this);
		} else if (computationMethod.equals(RouteMethod.MUSKINGUM_CUNGE)) {
			return new MCungeTablePanel(this);
		}
		else if (computationMethod.equals(CanopyMethod.DYNAMIC)) {
			return new DynamicCanopyTable(this);
		} else if (computationMethod.equals(SurfaceMethod.SIMPLE)) {
			return new SimpleSurfaceTable2(this);
		} else if (computationMethod.equals(SurfaceMethod.GRIDDED_SIMPLE)) {
			// Each gridded method pairs the flag with its own two panels; here true gives
			// GriddedSurfaceView and false InitialStorageTable.
			if (spatial) return new GriddedSurfaceView(this);
			else return new InitialStorageTable(this);
		} else if (computationMethod.equals(SurfaceMethod.DYNAMIC)) {
			// The null check comes before any comparison because the equals calls below are made
			// on infiltrationLimitMethod itself and would fail on null.
			if (infiltrationLimitMethod == null)
				throw new IllegalArgumentException("Dynamic Surface requires infiltrationLimitMethod");

			if (infiltrationLimitMethod.equals(InfiltrationType.NONE)) return new TableEditorPanel(this);
			else if (infiltrationLimitMethod.equals(InfiltrationType.PAK_LEE)) return new DynamicSurfacePanel(this);
			else if (infiltrationLimitMethod.equals(InfiltrationType.TIME_SERIES)) return new DynamicSurfaceTable2(this);

		} else if (computationMethod.equals(SurfaceMethod.GRIDDED_DYNAMIC)) {
			if (infiltrationLimitMethod == null)
				throw new IllegalArgumentException("Gridded Dynamic Surface requires infiltrationLimitMethod");

			// Gridded dynamic surface has its own panel for each infiltration type, separate from
			// the non-gridded DYNAMIC panels above.
			if (infiltrationLimitMethod.equals(InfiltrationType.NONE)) return new DynamicSurfaceTable(this);
			else if (infiltrationLimitMethod.equals(InfiltrationType.PAK_LEE))
				return new PakLeeDynamicSurfacePanel(this);
			else if (infiltrationLimitMethod.equals(InfiltrationType.TIME_SERIES))
				return new SpecifiedDynamicSurfaceTable(this);

		}
		// loss
		else if (computationMethod.equals(LossMethod.DEFICIT_CONSTANT)) {
			return new DeficitConstantTable(this);
		} else if (computationMethod.equals(LossMethod.GRIDDED_DEFICIT_CONSTANT)) {
			if (spatial) {
				return new GriddedDeficitConstantView(this);
			} else {
				return new GriddedDeficitTable(this);
			}
		} else if (computationMethod.equals(LossMethod.EXPONENTIAL)) {
			return new ExponentialLossView(this);
		} else if (computationMethod.equals(LossMethod.GREEN_AMPT)) {
			return new GreenAmptTable(this);
		} else if (computationMethod.equals(LossMethod.GRIDDED_GREEN_AMPT)) {
			if (spatial)
				return new GreenAmptColumnModel(this);
			else return new GriddedGreenAmptView(this);
		} else if (computationMethod.equals(LossMethod.LAYERED_GREEN_AMPT)) {
			return new LayeredGaTable(this);
		} else if (computationMethod.equals(LossMethod.INITIAL_CONSTANT)) {
			return new InitialConstantTable(this);
		} else if (computationMethod.equals(LossMethod.LINEAR_DEFICIT_CONSTANT)) {
			return new DeficitTableView(this);
		} else if (computationMethod.equals(LossMethod.SCS_LOSS)) {
			return new ScscnColumnsView(this);
		} else if (computationMethod.equals(LossMethod.GRIDDED_SCS_LOSS)) {
			// For example, GRIDDED_SCS_LOSS with spatial false yields GriddedScsLossTable, and
			// with setSpatial(true) yields CurveNumberGridCell.
			if (spatial)
				return new CurveNumberGridCell(this);
			else return new GriddedScsLossTable(this);
		} else if (computationMethod.equals(LossMethod.SOIL_MOISTURE_ACCOUNT)) {
			return new SmaTablePanel(this);
		} else if (computationMethod.equals(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT)) {
			if (spatial)
				return new GriddedSmaLossColumns(this);
			else return new GriddedSmaLossTable(this);
		} else if (computationMethod.equals(LossMethod.SMITH_PARLANGE)) {
			return new SmithParlangeTable(this);
		}

		//Transform
		else if (computationMethod.equals(TransformMethod.KINEMATIC_WAVE)) {
			// PLANE, COLLECTOR and CHANNEL elements each get their own panel under the same
			// kinematic wave method.
			if (kWaveComponentType == null)
				throw new IllegalArgumentException("Kinematic Wave transform requires kWaveComponentType");

			if (kWaveComponentType.equals(KWaveComponentType.PLANE)) return new RoutingTab(this);
			else if (kWaveComponentType.equals(KWaveComponentType.COLLECTOR)) {
				return new KWaveTransformPanel(this);
			} else if (kWaveComponentType.equals(KWaveComponentType.CHANNEL)) {
				return new KWaveTransformTable(this);
			}

		} else if (computationMethod.equals(TransformMethod.TWO_D_DIFFUSION_WAVE)) {
			return new DiffusionWaveTable(this);
		} else if (computationMethod.equals(TransformMethod.CLARK)) {
			if (clarkMethodType == null)
				throw new IllegalArgumentException("Clark transform requires clarkMethodType");

			// Plain Clark accepts all three Clark sub-types: SPECIFIED, VARIABLE and
			// MARICOPA_COUNTY.
			if (clarkMethodType.equals(ClarkMethodType.SPECIFIED)) return new ClarkTablePanel(this);
			else if (clarkMethodType.equals(ClarkMethodType.VARIABLE)) {
				return new ClarkPanel(this);
			} else if (clarkMethodType.equals(ClarkMethodType.MARICOPA_COUNTY)) {
				return new ClarkTable(this);
			}

		} else if (computationMethod.equals(TransformMethod.MOD_CLARK)) {
			if (clarkMethodType == null)
				throw new IllegalArgumentException("ModClark transform requires clarkMethodType");

			// ModClark has panels only for SPECIFIED and VARIABLE, so MARICOPA_COUNTY, accepted by
			// plain Clark, reaches the final IllegalStateException here.
			if (clarkMethodType.equals(ClarkMethodType.SPECIFIED)) return new ModClarkStandardTable(this);
			else if (clarkMethodType.equals(ClarkMethodType.VARIABLE)) {
				return new ModClarkPanel(this);
			}

		} else if (computationMethod.equals(TransformMethod.SNYDER)) {
			if (snyderMethodType == null)
				throw new IllegalArgumentException("Snyder transform requires snyderMethodType");

			if (snyderMethodType.equals(SnyderMethod.STANDARD)) return new SnyderPanel(this);
			else if (snyderMethodType.equals(SnyderMethod.FT_WORTH)) {
				return new SnyderTab(this);
			} else if (snyderMethodType.equals(SnyderMethod.TULSA)) {
				return new SnyderTable(this);
			}

		} else if (computationMethod.equals(TransformMethod.S_GRAPH_TRANSFORM)) {
			if (sGraphLagMethod == null)
				throw new IllegalArgumentException("S-Graph transform requires sGraphLagMethod");

			// S-Graph has panels only for the SPECIFIED and MARICOPA lag methods.
			if (sGraphLagMethod.equals(SGraphLagMethod.SPECIFIED)) return new SGraphTablePanel(this);
			else if (sGraphLagMethod.equals(SGraphLagMethod.MARICOPA)) {
				return new SGraphTab(this);
			}

		} else if (computationMethod.equals(TransformMethod.SCS_TRANSFORM)) {
			return new ScsColumnsView(this);
		}
		//recession
		else if (computationMethod.equals(BaseflowMethod.MONTHLY_CONSTANT)) {
			return new ConstantMonthlyView(this);
		} else if (computationMethod.equals(BaseflowMethod.NL_BOUSSINESQ)) {
			return new BoussinesqTablePanel(this);
		} else if (computationMethod.equals(BaseflowMethod.LINEAR_RESERVOIR) ||
						   computationMethod.equals(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW)) {
			// A table built for either linear reservoir constant gets LinResTable;
			// ComputationChangeListener relies on this grouping.
			return new LinResTable(this);
		} else if (computationMethod.equals(BaseflowMethod.BOUNDED_RECESSION)) {
			return new BoundedRecessionTable(this);
		} else if (computationMethod.equals(ErosionMethodType.MUSLE)) {
			return new ErosionMusleTablePanel(this);
		} else if (computationMethod.equals(ErosionMethodType.BUILD_UP_WASH_OFF)) {
			return new ErosionBuildWashTable(this);
		} else if (computationMethod.equals(ErosionMethodType.LA_DEBRIS_FLOW)) {
			return new ErosionTable(this);
		} else if (computationMethod.equals(ErosionMethodType.LA_DEBRIS_FLOW_2T5)) {
			return new ErosionElaTable(this);
		} else if (computationMethod.equals(ErosionMethodType.MSDPM)) {
			// MSDPM
			return new ErosionTable2(this);
		} else if (computationMethod.equals(ErosionMethodType.USGS_EMERGENCY_ASSESSMENT)) {
			// USGS Emeregency Assessment
			return new ErosionUsgsTable(this);
		} else if (computationMethod.equals(ErosionMethodType.USGS_LONG_TERM)) {
			return new ErosionUsgsPanel(this);
		} else if (computationMethod.equals(SedimentMethod.MUSKINGUM)) {
			// MUSKINGUM
			return new SedimentMuskingumSdrReachTable(this);
		}

		// also reached when a sub-type above matched none of its known values
		throw new IllegalStateException("Method is not supported");
	}
}
