/*
 * Keeps a per-compute list of spatial output variables and works out which ones the compute's
 * basin calls for. collectBasinVariables loads the basin named by the compute, maps each
 * subbasin's loss, snow, transform and erosion method to variable types, and returns one
 * SpatialVariable per distinct type. getMissingItems compares that result with the stored list.
 * addItem and loadItems add an entry only when its type is not already stored, and write emits the
 * list in stored order.
 */
package hms.model.project;

import hms.model.Project;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.sediment.GradeScaleType;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class ProjectVariables {

    /**
     * The compute whose basin name and compute type drive collectBasinVariables; it is fixed at
     * construction.
     */
    private final ComputeBase model;
    /**
     * Stored variables in insertion order; getItems hands out this live collection, so changes
     * made by callers affect findItem and write.
     */
    private final Collection<SpatialVariable> items;

    public ProjectVariables(ComputeBase model) {
        this.model = model;
        this.items = new ArrayList<>();
    }

    /**
     * Builds a new SpatialVariable from each of o's items but binds the result to the given
     * compute, not to o's.
     */
    public ProjectVariables(ProjectVariables o, ComputeBase model){
        this.model = model;
        this.items = copyItems(o.getItems());
    }

    private ComputeBase getModel(){
        return model;
    }


    /**
     * Collects the {@link SpatialVariable}s implied by the loss, snow,
     * transform and erosion methods of the subbasins in the basin model.
     * Returns an empty collection for Monte Carlo computes or when the
     * basin model cannot be found.
     *
     * @return a collection of {@link SpatialVariable}s
     */
    Collection<SpatialVariable> collectBasinVariables() {
        // A set, so a type asked for by several subbasins or methods is kept once.
        Set<SpatialVariableType> variables = new HashSet<>();

        ComputeBase m = getModel();

        if(m.getComputeType().equals(ComputeType.MONTE_CARLO)){
            return Collections.emptyList();
        }

        String basinName = m.getBasinName();
        Project project = DataStore.getProject();
        BasinModel3 basinProxy = project.getBasinProxy(basinName);

        if(basinProxy == null){
            return Collections.emptyList();
        }

        // The acquire here is paired with release in the finally block, so the model is released
        // even when a method lookup throws.
        final BasinModel2 basinModel = basinProxy.acquireModel();

        try {
            // Only subbasin elements are examined, each cast to Subbasin.
            List<Subbasin> subbasins = basinModel.getElements(ElementType.SUBBASIN)
                    .stream().map(Subbasin.class::cast).toList();

            for(Subbasin subbasin : subbasins) {
                var loss = subbasin.getLossMethod();
                variables.addAll(lossVariables(loss));

                var swe = subbasin.getSnowMethod();
                variables.addAll(snowVariables(swe));

                var routing = subbasin.getTransformMethod();
                variables.addAll(routingVariables(routing));

                var erosionType = subbasin.getErosionMethod();
                variables.addAll(sedimentTransportVariables(erosionType));

                if (erosionType.equals(ErosionMethodType.TWO_D_ST)) {
                    var hydraulicRouting = subbasin.getTransformMethod();
                    variables.addAll(routingVariables(hydraulicRouting));
                }
            }
        } finally{
            basinProxy.release();
        }


        // Each distinct type becomes a new SpatialVariable; the order follows HashSet iteration
        // and is not fixed.
        return variables.stream().map(SpatialVariable::new).collect(Collectors.toList());
    }

    /**
     * Every listed method yields incremental and cumulative precipitation and excess. All but
     * LOSS_RATE_NONE add incremental and cumulative loss, and the deficit-constant group also adds
     * moisture deficit. Unlisted methods give an empty set, and a null method throws
     * NullPointerException at the switch.
     */
    private Collection<SpatialVariableType> lossVariables(LossMethod lossMethod){
       Set<SpatialVariableType> vars = new HashSet<>();
        switch(lossMethod) {


            case LOSS_RATE_NONE -> {
                vars.add(SpatialVariableType.INC_PRECIP);
                vars.add(SpatialVariableType.CUM_PRECIP);
                vars.add(SpatialVariableType.INC_EXCESS);
                vars.add(SpatialVariableType.CUM_EXCESS);
            }

            case LINEAR_DEFICIT_CONSTANT, GRIDDED_DEFICIT_CONSTANT, DEFICIT_CONSTANT -> {
                vars.add(SpatialVariableType.INC_PRECIP);
                vars.add(SpatialVariableType.CUM_PRECIP);
                vars.add(SpatialVariableType.INC_LOSS);
                vars.add(SpatialVariableType.CUM_LOSS);
                vars.add(SpatialVariableType.INC_EXCESS);
                vars.add(SpatialVariableType.CUM_EXCESS);
                vars.add(SpatialVariableType.MOISTURE_DEFICIT);

            }

            case EXPONENTIAL, GRIDDED_SCS_LOSS, GRIDDED_GREEN_AMPT, LAYERED_GREEN_AMPT, SMITH_PARLANGE, SCS_LOSS, GRIDDED_SOIL_MOISTURE_ACCOUNT, SOIL_MOISTURE_ACCOUNT, GREEN_AMPT, INITIAL_CONSTANT -> {
                vars.add(SpatialVariableType.INC_PRECIP);
                vars.add(SpatialVariableType.CUM_PRECIP);
                vars.add(SpatialVariableType.INC_LOSS);
                vars.add(SpatialVariableType.CUM_LOSS);
                vars.add(SpatialVariableType.INC_EXCESS);
                vars.add(SpatialVariableType.CUM_EXCESS);
            }



            default -> {
            }

        }



        return vars;
    }

    /**
     * All three listed groups report air temperature, SWE and liquid water content. Gridded hybrid
     * adds four more for 7 types, temperature index adds three for 6, and the energy budget pair
     * gives 16. Any other method gives an empty set.
     */
    private Collection<SpatialVariableType> snowVariables(SnowMethod swe) {
        Set<SpatialVariableType> vars = new HashSet<>();
        switch(swe){
            case GRIDDED_HYBRID -> {
                vars.add(SpatialVariableType.AIR_TEMPERATURE);
                vars.add(SpatialVariableType.SWE);
                vars.add(SpatialVariableType.ALBEDO);
                vars.add(SpatialVariableType.LIQUID_WATER_CONTENT);
                vars.add(SpatialVariableType.ATI);
                vars.add(SpatialVariableType.HEAT_DEFICIT);
                vars.add(SpatialVariableType.SOLAR_SHADING_COEFFICIENT);
            }

            case ENERGY_BUDGET, GRIDDED_ENERGY_BUDGET -> {
                vars.add(SpatialVariableType.AIR_TEMPERATURE);
                vars.add(SpatialVariableType.ATMOSPHERIC_PRESSURE);
                vars.add(SpatialVariableType.WIND_SPEED);
                vars.add(SpatialVariableType.HUMIDITY);
                vars.add(SpatialVariableType.LONGWAVE_RADIATION);
                vars.add(SpatialVariableType.NET_SHORTWAVE_RADIATION);
                vars.add(SpatialVariableType.SWE);
                vars.add(SpatialVariableType.ALBEDO);
                vars.add(SpatialVariableType.SNOW_DEPTH);
                vars.add(SpatialVariableType.LIQUID_WATER_CONTENT);
                vars.add(SpatialVariableType.SURFACE_TEMPERATURE);
                vars.add(SpatialVariableType.PACK_CONDENSATION);
                vars.add(SpatialVariableType.PACK_SUBLIMATION);
                vars.add(SpatialVariableType.PACK_TEMPERATURE);
                vars.add(SpatialVariableType.PACK_ENERGY);
                vars.add(SpatialVariableType.SOLAR_SHADING_COEFFICIENT);
            }
            case TEMPERATURE_INDEX, GRIDDED_TEMPERATURE_INDEX -> {
                vars.add(SpatialVariableType.AIR_TEMPERATURE);
                vars.add(SpatialVariableType.SWE);
                vars.add(SpatialVariableType.COLD_CONTENT);
                vars.add(SpatialVariableType.COLD_CONTENT_ATI);
                vars.add(SpatialVariableType.LIQUID_WATER_CONTENT);
                vars.add(SpatialVariableType.MELT_RATE_ATI);
            }
            default -> {
            }
        }

        return vars;
    }

    /**
     * Only the 2D diffusion wave transform adds variables: water surface elevation, hydraulic
     * depth and cell velocity. Every other transform adds none.
     */
    private Collection<SpatialVariableType> routingVariables(TransformMethod transformMethod){
        Set<SpatialVariableType> vars = new HashSet<>();
        if (transformMethod.equals(TransformMethod.TWO_D_DIFFUSION_WAVE)) {
            vars.add(SpatialVariableType.WATER_SURFACE_ELEVATION);
            vars.add(SpatialVariableType.HYDRAULIC_DEPTH);
            vars.add(SpatialVariableType.CELL_VELOCITY);
        }

        return vars;
    }

    /**
     * Only TWO_D_ST erosion adds the total bed change and sediment concentration types.
     */
    private Collection<SpatialVariableType> sedimentTransportVariables(ErosionMethodType erosionType){
        Set<SpatialVariableType> vars = new HashSet<>();

        if (erosionType.equals(ErosionMethodType.TWO_D_ST)) {
            vars.add(SpatialVariableType.BED_CHANGE);
            vars.add(SpatialVariableType.SEDIMENT_CONCENTRATION);
        }

        return vars;
    }


    /**
     * For the SIMPLE_4 grade scale, adds bed change and sediment concentration for each of clay,
     * silt, sand and gravel, eight types in all; any other scale gives none.
     */
    private Collection<SpatialVariableType> sedimentBedVariables(GradeScaleType gradingType){
        Set<SpatialVariableType> vars = new HashSet<>();

        if (gradingType.equals(GradeScaleType.SIMPLE_4)) {

            vars.add(SpatialVariableType.CLAY_BED_CHANGE);
            vars.add(SpatialVariableType.SILT_BED_CHANGE);
            vars.add(SpatialVariableType.SAND_BED_CHANGE);
            vars.add(SpatialVariableType.GRAVEL_BED_CHANGE);
            vars.add(SpatialVariableType.CLAY_SEDIMENT_CONCENTRATION);
            vars.add(SpatialVariableType.SILT_SEDIMENT_CONCENTRATION);
            vars.add(SpatialVariableType.SAND_SEDIMENT_CONCENTRATION);
            vars.add(SpatialVariableType.GRAVEL_SEDIMENT_CONCENTRATION);
        }
        return vars;
    }

    /**
     * Returns a new list, so later adds to the copy do not reach the source collection.
     */
    private Collection<SpatialVariable> copyItems(Collection<SpatialVariable> src) {
        Collection<SpatialVariable> temp = new ArrayList<>();
        for (SpatialVariable sv : src) {
            temp.add(new SpatialVariable(sv));
        }
        return temp;
    }

    public Collection<SpatialVariable> getItems(){
        return items;
    }

    /**
     * Re-reads the basin on every call. For example, if the basin needs INC_PRECIP and SWE and
     * only SWE is stored, the result holds one new INC_PRECIP entry. The result is empty for Monte
     * Carlo computes or an unknown basin.
     */
    public Collection<SpatialVariable> getMissingItems(){
        Collection<SpatialVariable> temp = new ArrayList<>();
        for(SpatialVariable sv : collectBasinVariables()){
           SpatialVariable item = findItem(sv.getType());
           if(item == null){
              temp.add(new SpatialVariable(sv));
           }
        }
        return temp;
    }

    /**
     * Linear scan that returns the first stored item of the given type, or null.
     */
    private SpatialVariable findItem(SpatialVariableType type) {
        for (SpatialVariable item : getItems()) {
            if (item.getType().equals(type)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns false without adding when the type is already stored, which keeps at most one entry
     * per type; otherwise it returns what the collection's add reports.
     */
    public boolean addItem(SpatialVariable item) {
        boolean success = false;
        if (findItem(item.getType()) == null) {
            success = getItems().add(item);
        }
        return success;
    }

    /**
     * Writes each stored definition in insertion order; an empty list writes nothing.
     */
    public void write(PrintWriter writer) {
        for (SpatialVariable item : getItems()) {
            item.writeDefinition(writer);
        }
    }


    /**
     * Each unused line whose key is SpatialVariableType, in any case, starts a new variable, which
     * is handed the whole line list to read its properties from. The key line is then marked used
     * so a later pass skips it. A variable whose type is already stored is dropped by addItem.
     */
    public void loadItems(List<ParsedLine> lines) {
        for (ParsedLine line : lines) {
            if (!line.used) {
                if (line.key.equalsIgnoreCase("SpatialVariableType")) {
                    SpatialVariable sv = new SpatialVariable();
                    sv.readProperties(lines);
                    addItem(sv);
                    line.used = true;
                }
            }
        }
    }


}
