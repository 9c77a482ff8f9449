/*
 * Collects a basin model, a model method and optional variant settings through chained setters,
 * then turns them into one table model in build. build first requires both basin and method. It
 * then compares the method against a fixed series of constants and returns the first match,
 * passing the builder itself to the chosen model's constructor. Some methods have several table
 * layouts, and for these build also reads one variant field: the spatial flag, the infiltration
 * limit, the kinematic-wave component, the Clark type, the Snyder type or the S-graph lag method.
 * Setters may be called in any order, but build comes last, and a missing variant for a method
 * that needs one throws.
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
 * Each setter returns this so calls chain. build changes no field, so it can be called again after
 * a setter to produce a new model from the current values.
 */
class ComputationBuilder {

    /**
     * Read only when the method is TransformMethod.MOD_CLARK or TransformMethod.CLARK; if it is
     * null then, build throws IllegalStateException.
     */
    private ClarkMethodType clarkMethod;
    /**
     * Read only for TransformMethod.SNYDER, where it chooses among three Snyder table models; null
     * throws IllegalStateException.
     */
    private SnyderMethod snyderMethod;
    /**
     * Read only for TransformMethod.S_GRAPH_TRANSFORM; null then makes build throw
     * IllegalArgumentException.
     */
    private SGraphLagMethod sGraphLagMethod;
    /**
     * Read only for TransformMethod.KINEMATIC_WAVE, where it picks the plane, collector or channel
     * table; null throws IllegalArgumentException.
     */
    private KWaveComponentType kWaveComponentType;
    /**
     * Read only for SurfaceMethod.DYNAMIC and SurfaceMethod.GRIDDED_DYNAMIC; null throws
     * IllegalArgumentException, and NONE, PAK_LEE and TIME_SERIES each map to their own table.
     */
    private InfiltrationType infiltrationLimitMethod;
    /**
     * Set by setSpatial and false by default. For gridded simple canopy, gridded simple surface
     * and the four gridded loss methods, it chooses between two table models, with false taking
     * the else branch of each pair.
     */
    private boolean alternate;
    /**
     * Package-visible, like basin, so table models in this package that are handed the builder can
     * read both directly.
     */
    ModelMethod method;

    BasinModel2 basin;

    /**
     * Named for a basin manager, but it stores the basin model that build checks and getUnitSystem
     * reads.
     */
    ComputationBuilder setBasinManager(BasinModel2 basin) {
        this.basin = basin;
        return this;
    }

    ComputationBuilder setComputationMethod(ModelMethod method) {
        this.method = method;
        return this;
    }

    ComputationBuilder setClarkMethodType(ClarkMethodType method) {
        this.clarkMethod = method;
        return this;
    }

    ComputationBuilder setSnyderMethodType(SnyderMethod method) {
        this.snyderMethod = method;
        return this;
    }

    ComputationBuilder setSGraphLagMethod(SGraphLagMethod method) {
        this.sGraphLagMethod = method;
        return this;
    }

    /**
     * @return the unit system of the basin model, as the table models label their columns by it.
     */
    int getUnitSystem() {
        // Throws NullPointerException if called before setBasinManager, because basin is
        // dereferenced without a check.
        return basin.getUnitSystem();
    }

    ComputationBuilder setKWaveComponentType(KWaveComponentType method) {
        this.kWaveComponentType = method;
        return this;
    }

    ComputationBuilder setInfiltrationLimitMethod(InfiltrationType method) {
        this.infiltrationLimitMethod = method;
        return this;
    }

    /**
     * Stored under the name alternate; it changes nothing for methods that have a single table
     * model.
     */
    ComputationBuilder setSpatial(boolean alternate) {
        this.alternate = alternate;
        return this;
    }

    /**
     * Returns a new table model on every call. The first constant equal to method wins, and if no
     * check returns or throws, the final IllegalStateException is reached.
     */
    BasinTableModel3 build() {
        // Checked before method, so a builder missing both reports the basin first.
        if (basin == null) {
            throw new IllegalStateException("BasinManager must be provided");
        }
        if (method == null) {
            throw new IllegalStateException("ComputationMethod must be provided");
        }
        if (method.equals(DiscretizationType.STRUCTURED)) {
            return new DiscretizationModel2(this);
        }
        if (method.equals(DiscretizationType.UNSTRUCTURED)) {
            return new DiscretizationTableModel2(this);
        }
        if (method.equals(DiscretizationType.FILE_SPECIFIED)) {
            return new DiscretizationTableModel(this);
        }
        if (method.equals(CanopyMethod.SIMPLE)) {
            return new SimpleCanopyTableModel(this);
        }
        if (method.equals(SnowMethod.TEMPERATURE_INDEX)) {
            return new GlobalTiTableModel(this);
        }
        if (method.equals(SnowMethod.GRIDDED_TEMPERATURE_INDEX)) {
            return new GriddedTiInitTableModel(this);
        }
        if (method.equals(SnowMethod.ENERGY_BUDGET)) {
            return new EnergyBalanceTable(this);
        }
        if (method.equals(SnowMethod.GRIDDED_ENERGY_BUDGET)) {
            return new GriddedEnergyBalanceTableModel(this);
        }
        if (method.equals(SnowMethod.GRIDDED_HYBRID)) {
            return new GriddedHybridTableModel(this);
        }
        if (method.equals(BaseflowMethod.RECESSION)) {
            return new RecessionTableModel(this);
        }
        if (method.equals(TransformMethod.TABULAR_TRANSFORM)) {
            return new UserUnitHydrographTableModel(this);
        }
        if (method.equals(RouteMethod.LAG)) {
            return new LagTableModel(this);
        }
        if (method.equals(RouteMethod.KINEMATIC_WAVE_ROUTE)) {
            return new KWaveTableModel(this);
        }
        if (method.equals(RouteMethod.MODIFIED_PULS)) {
            return new ModPulsTableModel(this);
        }
        if (method.equals(RouteMethod.LAG_AND_K)) {
            return new LagKTableModel(this);
        }
        if (method.equals(RouteMethod.MUSKINGUM)) {
            return new MuskingumTableModel(this);
        }
        if (method.equals(RouteMethod.NORMAL_DEPTH)) {
            return new NormalDepthTableModel(this);
        }
        if (method.equals(RouteMethod.STRADDLE_STAGGER)) {
            return new StraddleStaggerModel(this);
        }
        if (method.equals(RouteMethod.MUSKINGUM_CUNGE)) {
            return new MuskingumCungeTableModel(this);
        }
        if (method.equals(CanopyMethod.DYNAMIC)) {
            return new CanopyTableModel(this);
        }
        // Example: with setSpatial(true) this returns GriddedSurfaceTableModel; with the default
        // false it returns GriddedCanopyTableModel.
        if (method.equals(CanopyMethod.GRIDDED_SIMPLE)) {
            if (alternate) return new GriddedSurfaceTableModel(this);
            else return new GriddedCanopyTableModel(this);
        }
        if (method.equals(SurfaceMethod.SIMPLE)) {
            return new SimpleSurfaceTableModel(this);
        }
        // true selects the storage capacity table and false the initial storage table.
        if (method.equals(SurfaceMethod.GRIDDED_SIMPLE)) {
            if (alternate) return new StorageCapacityTableModel(this);
            else return new InitialStorageTableModel(this);
        }
        // An infiltration type other than the three below leaves this block without returning and
        // continues through the remaining checks.
        if (method.equals(SurfaceMethod.DYNAMIC)) {
            if (infiltrationLimitMethod == null) {
                throw new IllegalArgumentException("Dynamic Surface requires infiltrationLimitMethod");
            }
            if (infiltrationLimitMethod.equals(InfiltrationType.NONE)) {
                return new SurfaceTableModel(this);
            }
            if (infiltrationLimitMethod.equals(InfiltrationType.PAK_LEE)) {
                return new DynamicSurfaceModel(this);
            }
            if (infiltrationLimitMethod.equals(InfiltrationType.TIME_SERIES)) {
                return new SimpleSurfaceTable(this);
            }
        }
        // Same three infiltration types as the non-gridded dynamic surface, each mapped to a
        // different table model.
        if (method.equals(SurfaceMethod.GRIDDED_DYNAMIC)) {
            if (infiltrationLimitMethod == null) {
                throw new IllegalArgumentException("Dynamic Surface requires infiltrationLimitMethod");
            }
            if (infiltrationLimitMethod.equals(InfiltrationType.NONE)) {
                return new StorageTableModel(this);
            }
            if (infiltrationLimitMethod.equals(InfiltrationType.PAK_LEE)) {
                return new PakLeeSurfaceTableModel(this);
            }
            if (infiltrationLimitMethod.equals(InfiltrationType.TIME_SERIES)) {
                return new TimeSeriesSurfaceTableModel(this);
            }
        }
        if (method.equals(LossMethod.DEFICIT_CONSTANT)) {
            return new DeficitConstantTableModel(this);
        }
        // Like the other gridded loss methods, the spatial flag picks one of two tables: true
        // gives GriddedDeficitConstantTableModel and false gives GriddedDeficitTableModel.
        if (method.equals(LossMethod.GRIDDED_DEFICIT_CONSTANT)) {
            if (alternate) return new GriddedDeficitConstantTableModel(this);
            else return new GriddedDeficitTableModel(this);
        }
        if (method.equals(LossMethod.INITIAL_CONSTANT)) {
            return new InitialLossTableModel(this);
        }
        if (method.equals(LossMethod.LINEAR_DEFICIT_CONSTANT)) {
            return new LinDeficitConstantTableModel(this);
        }
        if (method.equals(LossMethod.EXPONENTIAL)) {
            return new ExponentialLossTableModel(this);
        }
        if (method.equals(LossMethod.GREEN_AMPT)) {
            return new GreenAmptTableModel(this);
        }
        if (method.equals(LossMethod.GRIDDED_GREEN_AMPT)) {
            if (alternate) return new GreenAmptTableModel2(this);
            else return new HybridParameterTableModel(this);
        }
        if (method.equals(LossMethod.LAYERED_GREEN_AMPT)) {
            return new LayeredGreenAmptTableModel(this);
        }
        if (method.equals(LossMethod.SCS_LOSS)) {
            return new ScscnTableModel(this);
        }
        if (method.equals(LossMethod.GRIDDED_SCS_LOSS)) {
            if (alternate) return new LossTableModel(this);
            else return new GriddedScsLossTableModel(this);
        }
        if (method.equals(LossMethod.SOIL_MOISTURE_ACCOUNT)) {
            return new SmaTableModel(this);
        }
        if (method.equals(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT)) {
            if (alternate) return new SmaLossTableModel(this);
            else return new SmaLossTableModel2(this);
        }
        if (method.equals(LossMethod.SMITH_PARLANGE)) {
            return new SmithParlangeTableModel(this);
        }
        // A null component throws. PLANE, COLLECTOR and CHANNEL each have a table, and any other
        // value continues to the later checks.
        if (method.equals(TransformMethod.KINEMATIC_WAVE)) {
            if (kWaveComponentType == null) {
                throw new IllegalArgumentException("Kinematic Wave transform requires kWaveComponentType");
            }
            if (kWaveComponentType.equals(KWaveComponentType.PLANE)) {
                return new SubbasinTableModel(this);
            }
            if (kWaveComponentType.equals(KWaveComponentType.COLLECTOR)) {
                return new KWaveTransformTableModel(this);
            }
            if (kWaveComponentType.equals(KWaveComponentType.CHANNEL)) {
                return new TransformTableModel(this);
            }
        }
        if (method.equals(TransformMethod.TWO_D_DIFFUSION_WAVE)) {
            return new DiffusionWaveTableModel(this);
        }
        // Unlike CLARK below, an unlisted Clark type here throws at once. MOD_CLARK accepts only
        // SPECIFIED and VARIABLE, while CLARK also accepts MARICOPA_COUNTY.
        if (method.equals(TransformMethod.MOD_CLARK)) {
            if (clarkMethod == null) {
                throw new IllegalStateException("ModClark transform requires clarkMethodType");
            }
            if (clarkMethod.equals(ClarkMethodType.SPECIFIED)) {
                return new ModClarkSpecifiedTable(this);
            }
            if (clarkMethod.equals(ClarkMethodType.VARIABLE)) {
                return new ModClarkModel(this);
            }
            throw new IllegalStateException("Clark Method type is not supported for ModClark transform: " + clarkMethod);
        }
        // STANDARD, FT_WORTH and TULSA map to SnyderTableModel2, SnyderTableModel and SnyderModel2
        // respectively.
        if (method.equals(TransformMethod.SNYDER)) {
            if (snyderMethod == null) {
                throw new IllegalStateException("Snyder transform requires snyderMethodType");
            }
            if (snyderMethod.equals(SnyderMethod.STANDARD)) {
                return new SnyderTableModel2(this);
            }
            if (snyderMethod.equals(SnyderMethod.FT_WORTH)) {
                return new SnyderTableModel(this);
            }
            if (snyderMethod.equals(SnyderMethod.TULSA)) {
                return new SnyderModel2(this);
            }
        }
        if (method.equals(TransformMethod.CLARK)) {
            if (clarkMethod == null) {
                throw new IllegalStateException("Clark transform requires clarkMethodType");
            }
            if (clarkMethod.equals(ClarkMethodType.SPECIFIED)) {
                return new ClarkTableModel3(this);
            }
            if (clarkMethod.equals(ClarkMethodType.VARIABLE)) {
                return new ClarkTableModel(this);
            }
            if (clarkMethod.equals(ClarkMethodType.MARICOPA_COUNTY)) {
                return new ClarkTableModel2(this);
            }
        }
        // A null lag method throws. SPECIFIED maps to SGraphTableModel2 and MARICOPA to
        // SGraphTableModel.
        if (method.equals(TransformMethod.S_GRAPH_TRANSFORM)) {
            if (sGraphLagMethod == null) {
                throw new IllegalArgumentException("S-Graph transform requires sGraphLagMethod");
            }
            if (sGraphLagMethod.equals(SGraphLagMethod.SPECIFIED)) {
                return new SGraphTableModel2(this);
            }
            if (sGraphLagMethod.equals(SGraphLagMethod.MARICOPA)) {
                return new SGraphTableModel(this);
            }
        }
        if (method.equals(TransformMethod.SCS_TRANSFORM)) {
            return new ScsTableModel(this);
        }
        if (method.equals(BaseflowMethod.MONTHLY_CONSTANT)) {
            return new ConstantMonthlyTableModel(this);
        }
        if (method.equals(BaseflowMethod.NL_BOUSSINESQ)) {
            return new NormalDepthTableModel2(this);
        }
        // This linear reservoir method and MESH_LINEAR_RESERVOIR_INTERFLOW below both build
        // LinearReservoirTableModel.
        if (method.equals(BaseflowMethod.LINEAR_RESERVOIR)) {
            return new LinearReservoirTableModel(this);
        }
        if (method.equals(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW)) {
            return new LinearReservoirTableModel(this);
        }
        if (method.equals(BaseflowMethod.BOUNDED_RECESSION)) {
            return new BoundedRecessionTableModel(this);
        }
        // The erosion method types each map to their own table with no variant setting.
        if (method.equals(ErosionMethodType.MUSLE)) {
            return new ErosionMusleTableModel(this);
        }
        if (method.equals(ErosionMethodType.BUILD_UP_WASH_OFF)) {
            return new ErosionBuildWashTableModel(this);
        }
        if (method.equals(ErosionMethodType.LA_DEBRIS_FLOW)) {
            return new ErosionTableModel(this);
        }
        if (method.equals(ErosionMethodType.LA_DEBRIS_FLOW_2T5)) {
            return new ErosionElaTableModel(this);
        }
        if (method.equals(ErosionMethodType.MSDPM)) {
            return new ErosionTableModel2(this);
        }
        if (method.equals(ErosionMethodType.USGS_EMERGENCY_ASSESSMENT)) {
            return new ErosionUsgsTableModel2(this);
        }
        if (method.equals(ErosionMethodType.USGS_LONG_TERM)) {
            return new ErosionUsgsTableModel(this);
        }
        if (method.equals(SedimentMethod.MUSKINGUM)) {
            return new SedimentMuskingumSdrReachModel(this);
        }
        // Reached when no check above returned or threw.
        throw new IllegalStateException("Method is not supported: " + method);
    }
}
