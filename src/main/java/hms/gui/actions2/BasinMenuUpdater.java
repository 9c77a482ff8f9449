/*
 * Recomputes whether the frame's sixteen basin-related menu items are enabled, using the current
 * project, basin model, GIS store and registry selection. Every item is disabled first, and each
 * is switched on again only when its own test passes, so a run never carries over an enabled state
 * from an earlier one. The basin model is borrowed through acquireModel on the registry record and
 * handed back with release. Items that rely on BasinFileLocator are considered only when the
 * basin's data source exists, and an exception from those checks leaves the item disabled.
 */
package hms.gui.actions2;

import hms.geo.BasinFileLocator;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinGisStore;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

class BasinMenuUpdater implements Runnable {
    final MainFrame owner;

    BasinMenuUpdater(MainFrame mainFrame) {
        owner = mainFrame;
    }

    @Override
    public void run() {
        if (owner.getProject() != null) {
            //Reset the menu items before testing
            owner.editElementsItem.setEnabled(false);
            owner.basinBoundaryItem.setEnabled(false);
            owner.subbasinBoundaryItem.setEnabled(false);
            owner.terrainItem.setEnabled(false);
            owner.attributesItem.setEnabled(false);
            owner.calculationPointsItem.setEnabled(false);
            owner.subbasinLinksItem.setEnabled(false);
            owner.singleElementItem.setEnabled(false);
            owner.mergeElementsItem.setEnabled(false);
            owner.elementNameItem.setEnabled(false);
            owner.exportResultsItem.setEnabled(false);
            owner.basinComponentItem.setEnabled(false);
            owner.lookupItem.setEnabled(false);
            owner.subbasinResultsItem.setEnabled(false);
            owner.hydrographItem.setEnabled(false);
            owner.dataItem.setEnabled(false);

            //First Test if there is a Basin Model
            if (ProjectDataRegistry.getBasinRecord() != null && MainToolbar.hasOpenProject()) {
                // acquireModel here is matched by the release in the finally block below.
                BasinModel3 basinHandle = ProjectDataRegistry.getBasinRecord();
                BasinModel2 basin = basinHandle.acquireModel();
                BasinGisStore gisStore = basin.getMapProperties();
                try {
                    // Editing is allowed on an empty basin, and on a non-empty one only when its
                    // spatial properties have a coordinate system; for example, three elements
                    // with no coordinate system keep the item disabled.
                    if (basin.getElements().size() == 0)
                        owner.editElementsItem.setEnabled(true);
                    else if (basin.getSpatialProperties().hasCoordinateSystem())
                        owner.editElementsItem.setEnabled(true);

                    // The data item depends only on a subbasin being present, not on terrain or
                    // any GIS flag.
                    if (basin.hasElementType(ElementType.SUBBASIN)) {
                        owner.dataItem.setEnabled(true);
                    }

                    // GIS items read four store flags once. hasA comes from hasBasinFile and hasD
                    // from hasSinkFill.
                    if (basin.getSpatialProperties().hasTerrain()) {
                        boolean hasA = gisStore.hasBasinFile();
                        boolean hasB = gisStore.hasFlowDirectionSlopeAndAccumulationFiles();
                        boolean hasC = gisStore.hasStreams();
                        boolean hasD = gisStore.hasSinkFill();

                        if (hasA) owner.basinBoundaryItem.setEnabled(true);
                        if (hasA) owner.subbasinBoundaryItem.setEnabled(true);
                        // Together with the next line, the terrain item turns on when any of hasA,
                        // hasB or hasC is true; with hasA and hasB false it still turns on if hasC
                        // alone is true.
                        if (!hasB && (hasA || hasC)) owner.terrainItem.setEnabled(true);
                        if (hasB) owner.terrainItem.setEnabled(true);
                        if (hasB) owner.attributesItem.setEnabled(true);
                        // Calculation points need both hasB and hasD; subbasin links also need at
                        // least one break point, so a count of 0 keeps them off even when both
                        // flags hold.
                        if (hasB && hasD) owner.calculationPointsItem.setEnabled(true);
                        if (hasB && hasD && basin.getSpatialProperties().getBreakPointCount() > 0)
                            owner.subbasinLinksItem.setEnabled(true);

                        // Subbasin results and hydrograph need at least one subbasin and hasB, and
                        // are reached only when the basin has terrain.
                        if (basin.countElementsOfType(ElementType.SUBBASIN) > 0 && hasB) {
                            owner.subbasinResultsItem.setEnabled(true);
                            owner.hydrographItem.setEnabled(true);
                        }
                    }
                } finally {
                    // Released in finally so the handle is returned even if one of the checks
                    // above throws.
                    basinHandle.release();
                }

                BasinElement2[] basins = ProjectDataRegistry.getBasinArray();
                // Element naming is considered only when the registry's array holds exactly one
                // element; a null or longer array leaves the item disabled.
                if (basins != null && basins.length == 1) {
                    try {
                        // If that element is not a BasinModel the cast throws, and the empty catch
                        // leaves the item disabled.
                        BasinModel singleBasin = (BasinModel) basins[0];
                        int flaggedLinks = singleBasin.getLinks().size();
                        // 0 = no route, 1 = a route, 2 = a route that has its own route
                        int boundState = 0;
                        if (singleBasin.getRoute() != null) {
                            if (singleBasin.getRoute().getChannel() != null)
                                boundState = 2;
                            else boundState = 1;
                        }
                        // Example: one link and a route with no channel give boundState 1 and
                        // enable the item; a route with a channel gives 2, and two or more links
                        // also keep it off.
                        if (flaggedLinks < 2 && boundState < 2)
                            owner.elementNameItem.setEnabled(true);
                    } catch (ClassCastException ignored) {
                    }
                }

                // Exporting results needs at least one subbasin or reach.
                if (basin.countElementsOfType(ElementType.SUBBASIN) > 0 ||
                        basin.countElementsOfType(ElementType.REACH) > 0)
                    owner.exportResultsItem.setEnabled(true);

                // Basin components are enabled whenever a basin record exists and a project is
                // open.
                owner.basinComponentItem.setEnabled(true);

                if (BasinFileLocator.dataSourceExists(basinHandle)) {
                    try {
                        // An exception in either locator check skips that setEnabled call, so the
                        // item keeps the false set at the top; the two checks are caught
                        // separately so one failure does not block the other.
                        owner.singleElementItem.setEnabled(BasinFileLocator.hasSingleElementFlag(basin, basins));
                    } catch (Exception ignored) {
                    }
                    try {
                        owner.mergeElementsItem.setEnabled(BasinFileLocator.canMergeElements(basin, basins));
                    } catch (Exception ignored) {
                    }

                    // Lookup needs a subbasin, reach or reservoir, and is offered only when the
                    // data source exists.
                    if (basin.countElementsOfType(ElementType.SUBBASIN) > 0 ||
                            basin.countElementsOfType(ElementType.REACH) > 0 ||
                            basin.countElementsOfType(ElementType.RESERVOIR) > 0)
                        owner.lookupItem.setEnabled(true);
                }
            }
        } else {
            //Reset the menu items before testing
            owner.editElementsItem.setEnabled(false);
            // Without a project the same sixteen items are disabled and nothing else is tested.
            owner.basinBoundaryItem.setEnabled(false);
            owner.subbasinBoundaryItem.setEnabled(false);
            owner.terrainItem.setEnabled(false);
            owner.attributesItem.setEnabled(false);
            owner.calculationPointsItem.setEnabled(false);
            owner.subbasinLinksItem.setEnabled(false);
            owner.singleElementItem.setEnabled(false);
            owner.mergeElementsItem.setEnabled(false);
            owner.elementNameItem.setEnabled(false);
            owner.exportResultsItem.setEnabled(false);
            owner.basinComponentItem.setEnabled(false);
            owner.subbasinResultsItem.setEnabled(false);
            owner.lookupItem.setEnabled(false);
            owner.hydrographItem.setEnabled(false);
            owner.dataItem.setEnabled(false);
        }
    }
}
