/*
 * Moves the deprecated crop coefficient grid name of a gridded Priestley-Taylor met model onto
 * subbasin canopies. Each canopy becomes a dynamic canopy whose crop coefficient is read from a
 * variable grid. The basin models of every run that uses the met model are collected, and each one
 * is acquired, updated for the subbasins that have an evapotranspiration component, and released.
 * The grid name is then cleared and the method marked dirty, so a later call finds no name and
 * does nothing.
 */
package hms.model.met.evap;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.Project;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.Canopy;
import hms.model.basin.canopy.CanopyElement;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.canopy.CropCoefficientType;
import hms.model.basin.canopy.FixedGridCapacity;
import hms.model.basin.canopy.GriddedSimpleCanopy;
import hms.model.basin.canopy.InterceptionCapacityType;
import hms.model.basin.canopy.InterceptionModel;
import hms.model.basin.canopy.SimpleCanopy;
import hms.model.basin.canopy.VariableGridCanopy;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.project.RunProject;

import java.util.HashSet;
import java.util.List;

/**
 * Utility class that applies the deprecated gridded priestley taylor crop coefficient grid
 * to the canopy of all subbasins that use the met model.
 */
public class PriestleyTaylorGridApplier {

    /**
     * Applies the grid to all basins in the project that are run with the met model.
     *
     */
    public static void applyGridsToBasins(MetModel metModel) {

        // Met models with any other ET type are left untouched.
        if (!metModel.getEtType().equals(EtType.GRIDDED_PRIESTLEY_TAYLOR)) {
            return;
        }
        GriddedPriestleyTaylorEt method = (GriddedPriestleyTaylorEt) metModel.getEvapMethod();
        String gridName = method.getGridName();

        // A null or empty name means there is nothing to apply, and the method is not marked
        // dirty.
        if (gridName == null || gridName.length() == 0) {
            return;
        }
        List<MetComponent2> metElements = metModel.getComponents(MetComponentType2.EVAPOTRANSPIRATION);
        Project project = ProjectDataRegistry.getProject();
        List<RunProject> runs = project.getRunManager().getRuns();
        String name = metModel.name();
        // A set is used so a basin that several runs use is converted only once.
        HashSet<String> basins = new HashSet<>();

        for (RunProject run : runs) {
            // Met model names are matched with the pathname comparator.
            if (DataUtil.getPathnameComparator().equals(run.getMetModelName(), name)) {
                basins.add(run.getBasinName());
            }
        }
        for (String basinName : basins) {
            BasinModel3 basinInfo = project.getBasinProxy(basinName);

            // A basin name with no proxy is skipped.
            if (basinInfo == null) {
                continue;
            }
            // A note is raised for each basin that will be converted.
            ErrorProcessor.notifyError(
                            21641,
                            new Object[] {metModel.name(), basinInfo.getNameSync()}, ErrorLevel.NOTE,
                            ErrorDestination.DISPLAYLIST);
            BasinModel2 model = basinInfo.acquireModel();
            try {
                // The release in the finally block frees the basin even if the conversion throws.
                applyGridToBasins(gridName, metElements, model);
            }
            finally {
                basinInfo.release();
            }
        }
        // The name is cleared after the loop, whether or not any basin matched.
        method.setGridName("");
        method.setDirty(true);
    }

    private static void applyGridToBasins(String gridName, List<MetComponent2> elements,
                BasinModel2 model) {

        for (MetComponent2 c : elements) {
            // Each evapotranspiration component is matched to a subbasin by name; a component with
            // no matching element is skipped.
            Subbasin b = (Subbasin) model.getElement(c.getSubbasinName());

            if (b != null) {
                applyGridToBasin(gridName, b);
            }
        }
    }

    private static void applyGridToBasin(String gridName, Subbasin b) {

        // A validation failure is reported, but the conversion still goes ahead.
        if (b.validate() != 0) {
            ErrorProcessor.notifyError(21640, new Object[] {b.getName()}, ErrorLevel.ERROR,
                                       ErrorDestination.DISPLAYLIST);
        }
        Canopy canopy = b.getCanopy();

        if (canopy != null) {
            // The branches are tested in order. A canopy that is already a CanopyElement only gets
            // the grid name, and only if its crop coefficient method is VARIABLE_GRID.
            if (canopy instanceof CanopyElement) {
                CanopyElement elt = (CanopyElement) canopy;

                if (elt.getCanopyMethod().getMethodType().equals(CropCoefficientType.VARIABLE_GRID)) {
                    VariableGridCanopy vg = (VariableGridCanopy) elt.getCanopyMethod();
                    vg.setGridName(gridName);
                }
            }
            else if (canopy instanceof SimpleCanopy) {
                SimpleCanopy simple = (SimpleCanopy) canopy;
                // Capacity and crop coefficient copies are taken before setCanopyMethod replaces
                // the canopy. The capacity becomes the element's value, and the crop coefficient
                // becomes the fixed interception model's value.
                ParameterValue range = simple.getStorageCapacityCopy();
                ParameterValue crop = simple.getCropCoefficientCopy();
                CanopyElement elt = (CanopyElement) b.setCanopyMethod(CanopyMethod.DYNAMIC);
                elt.setValue(range.getValue());

                // Initial storage is carried over only when the simple canopy has one.
                if (simple.getInitialStoragePercentCopy() != null) {
                    elt.setInitialStorage(simple.getInitialStoragePercentCopy().copyValue());
                }
                elt.setInterceptionCapacityType(InterceptionCapacityType.FIXED);
                InterceptionModel method = (InterceptionModel) elt.getInterceptionModel();
                method.setValue(crop.getValue());
                elt.setCropCoefficientType(CropCoefficientType.VARIABLE_GRID);
                VariableGridCanopy variableGrid = (VariableGridCanopy) elt.getCanopyMethod();
                variableGrid.setGridName(gridName);
            }
            else if (canopy instanceof GriddedSimpleCanopy) {
                GriddedSimpleCanopy simple = (GriddedSimpleCanopy) canopy;
                // The storage range and capacity grid name are read before the canopy is replaced,
                // then reused as the element's value and as the fixed-grid interception grid.
                ParameterValue range = simple.getStorageRange();

                String fixedGridInterceptionName = simple.getCapacityGrid();
                CanopyElement elt = (CanopyElement) b.setCanopyMethod(CanopyMethod.DYNAMIC);
                elt.setValue(range.getValue());
                elt.setInterceptionCapacityType(InterceptionCapacityType.FIXED_GRID);

                FixedGridCapacity method = (FixedGridCapacity) elt
                                .getInterceptionModel();
                method.setInterceptionCapacityGridName(fixedGridInterceptionName);
                elt.setCropCoefficientType(CropCoefficientType.VARIABLE_GRID);

                VariableGridCanopy variableGrid = (VariableGridCanopy) elt.getCanopyMethod();
                variableGrid.setGridName(gridName);
            }
            else if (canopy instanceof Canopy) {
                CanopyElement elt = (CanopyElement) b.setCanopyMethod(CanopyMethod.DYNAMIC);
                elt.setValue(new HecDouble(0.0));
                elt.setInterceptionCapacityType(InterceptionCapacityType.FIXED);

                InterceptionModel method = (InterceptionModel) elt.getInterceptionModel();
                method.setValue(new HecDouble(0.0));
                elt.setCropCoefficientType(CropCoefficientType.VARIABLE_GRID);

                VariableGridCanopy variableGrid = (VariableGridCanopy) elt.getCanopyMethod();
                variableGrid.setGridName(gridName);
            }
        }
    }
}
