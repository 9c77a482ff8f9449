/*
 * Fills IconStore's static icon state in one fixed sequence. It looks up the IconResources bundle,
 * replaces IconStore.iconCache with an empty map, and calls IconStore.loadIcon for each of 186
 * named keys. Only after that does it count down IconStore.loadedLatch, the one signal this class
 * gives that every loadIcon call has returned. The key strings here are the names IconStore
 * receives; Icons.getIcon passes its key to IconStore.getIcon unchanged.
 */
package hms;

import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Loads HMS's icon resources into the icon store and counts down the store's
 * loaded latch once all icons are loaded.
 */
class IconLoader implements Runnable {
    /**
     * Runs straight through, with no loop or retry. An exception thrown by any loadIcon call
     * leaves run before the latch at the end is counted down.
     */
    @Override
    public void run() {
        // Only the bundle lookup is guarded. ResourceBundle.getBundle throws
        // MissingResourceException when no bundle with this base name is found for the default
        // locale or its fallbacks.
        try {
            IconStore.resourceBundle = ResourceBundle.getBundle("IconResources");
        } catch (MissingResourceException e) {
            // On failure the message goes to standard output, not to a logger, and
            // IconStore.resourceBundle keeps whatever it held before. Loading still goes on, so
            // the loadIcon calls below run without a newly found bundle.
            System.out.println("Failed to load icon resource bundle");
        }
        // Each run assigns a new map, so anything an earlier run cached is dropped. The value 125
        // is only the starting capacity: a HashMap grows past it as entries are added, so adding
        // keys below needs no change here.
        IconStore.iconCache = new HashMap<>(125);

        // Element Explorer Icons
        IconStore.loadIcon("EX_Basin");
        IconStore.loadIcon("EX_Component");
        IconStore.loadIcon("EX_ControlSpecifications");
        IconStore.loadIcon("EX_Diversion");
        IconStore.loadIcon("EX_DiversionCP");
        IconStore.loadIcon("EX_Evapotranspiration");
        IconStore.loadIcon("EX_ForecastAlternative");
        IconStore.loadIcon("EX_Gage");
        IconStore.loadIcon("EX_GlobalSummaryTable");
        IconStore.loadIcon("EX_Graph");
        IconStore.loadIcon("EX_GridRegion");
        IconStore.loadIcon("EX_GridData");
        IconStore.loadIcon("EX_Junction");
        IconStore.loadIcon("EX_JunctionCP");
        IconStore.loadIcon("EX_Longwave");
        IconStore.loadIcon("EX_Meteorology");
        IconStore.loadIcon("EX_Optimize");
        IconStore.loadIcon("EX_PairedData");
        IconStore.loadIcon("EX_Precipitation");
        IconStore.loadIcon("EX_Reach");
        IconStore.loadIcon("EX_ReachCP");
        IconStore.loadIcon("EX_Reservoir");
        IconStore.loadIcon("EX_ReservoirCP");
        IconStore.loadIcon("EX_Run");
        IconStore.loadIcon("EX_Shortwave");
        IconStore.loadIcon("EX_Sink");
        IconStore.loadIcon("EX_SinkCP");
        IconStore.loadIcon("EX_Snowmelt");
        IconStore.loadIcon("EX_Source");
        IconStore.loadIcon("EX_SourceCP");
        IconStore.loadIcon("EX_Subbasin");
        IconStore.loadIcon("EX_SubbasinCP");
        IconStore.loadIcon("EX_SubComponent");
        IconStore.loadIcon("EX_SummaryTable");
        IconStore.loadIcon("EX_Terrain");
        IconStore.loadIcon("EX_TimeSeriesTable");
        IconStore.loadIcon("EX_UncertaintyAnalysis");
        IconStore.loadIcon("EX_FrequencyAnalysis");
        // The explorer block ends with the three analysis kinds, which also have toolbar groups
        // below. Those are different key strings, so each form is loaded under its own name.
        IconStore.loadIcon("EX_EnsembleAnalysis");

        // Dialog Icons
        IconStore.loadIcon("DIALOG_OpenFile");
        IconStore.loadIcon("DIALOG_OpenEditor");
        IconStore.loadIcon("DIALOG_ElementChooser");
        IconStore.loadIcon("DIALOG_BasinChooser");
        IconStore.loadIcon("DIALOG_MetChooser");
        IconStore.loadIcon("DIALOG_ControlChooser");
        IconStore.loadIcon("DIALOG_GageChooser");
        IconStore.loadIcon("DIALOG_PairedDataChooser");
        IconStore.loadIcon("DIALOG_GridChooser");

        // MAP - Elements
        IconStore.loadIcon("MAP_Elem_Diversion");
        IconStore.loadIcon("MAP_Elem_Junction");
        IconStore.loadIcon("MAP_Elem_Reservoir");
        IconStore.loadIcon("MAP_Elem_Sink");
        IconStore.loadIcon("MAP_Elem_Source");
        IconStore.loadIcon("MAP_Elem_Subbasin");

        // These repeat the six element names of the block above with a CP suffix. The medium and
        // small sets follow the same pairing, while the tiny set further down has only its six
        // plain names.
        IconStore.loadIcon("MAP_Elem_DiversionCP");
        IconStore.loadIcon("MAP_Elem_JunctionCP");
        IconStore.loadIcon("MAP_Elem_ReservoirCP");
        IconStore.loadIcon("MAP_Elem_SinkCP");
        IconStore.loadIcon("MAP_Elem_SourceCP");
        IconStore.loadIcon("MAP_Elem_SubbasinCP");

        // MAP - Medium Elements
        IconStore.loadIcon("MAP_ElemMedium_Diversion");
        IconStore.loadIcon("MAP_ElemMedium_Junction");
        IconStore.loadIcon("MAP_ElemMedium_Reservoir");
        IconStore.loadIcon("MAP_ElemMedium_Sink");
        IconStore.loadIcon("MAP_ElemMedium_Source");
        IconStore.loadIcon("MAP_ElemMedium_Subbasin");

        IconStore.loadIcon("MAP_ElemMedium_DiversionCP");
        IconStore.loadIcon("MAP_ElemMedium_JunctionCP");
        IconStore.loadIcon("MAP_ElemMedium_ReservoirCP");
        IconStore.loadIcon("MAP_ElemMedium_SinkCP");
        IconStore.loadIcon("MAP_ElemMedium_SourceCP");
        IconStore.loadIcon("MAP_ElemMedium_SubbasinCP");

        // MAP - Small Elements
        IconStore.loadIcon("MAP_ElemSmall_Diversion");
        IconStore.loadIcon("MAP_ElemSmall_Junction");
        IconStore.loadIcon("MAP_ElemSmall_Reservoir");
        IconStore.loadIcon("MAP_ElemSmall_Sink");
        IconStore.loadIcon("MAP_ElemSmall_Source");
        IconStore.loadIcon("MAP_ElemSmall_Subbasin");

        IconStore.loadIcon("MAP_ElemSmall_DiversionCP");
        IconStore.loadIcon("MAP_ElemSmall_JunctionCP");
        IconStore.loadIcon("MAP_ElemSmall_ReservoirCP");
        IconStore.loadIcon("MAP_ElemSmall_SinkCP");
        IconStore.loadIcon("MAP_ElemSmall_SourceCP");
        IconStore.loadIcon("MAP_ElemSmall_SubbasinCP");

        // MAP - Tiny Elements
        IconStore.loadIcon("MAP_ElemTiny_Diversion");
        IconStore.loadIcon("MAP_ElemTiny_Junction");
        IconStore.loadIcon("MAP_ElemTiny_Reservoir");
        IconStore.loadIcon("MAP_ElemTiny_Sink");
        IconStore.loadIcon("MAP_ElemTiny_Source");
        IconStore.loadIcon("MAP_ElemTiny_Subbasin");

        // MAP - Cursors
        IconStore.loadIcon("MAP_Cursor_Pointer");
        // Only the pointer and zoom cursor keys are loaded here. The pan tool has toolbar keys
        // below but no cursor key.
        IconStore.loadIcon("MAP_Cursor_Zoom");

        // TOOLBAR Buttons
        IconStore.loadIcon("TOOLBAR_Run_Default");
        IconStore.loadIcon("TOOLBAR_Run_Mouse");
        IconStore.loadIcon("TOOLBAR_Run_Pressed");

        IconStore.loadIcon("TOOLBAR_ForecastAlt_Default");
        IconStore.loadIcon("TOOLBAR_ForecastAlt_Mouse");
        IconStore.loadIcon("TOOLBAR_ForecastAlt_Pressed");

        IconStore.loadIcon("TOOLBAR_Optimize_Default");
        IconStore.loadIcon("TOOLBAR_Optimize_Mouse");
        IconStore.loadIcon("TOOLBAR_Optimize_Pressed");

        IconStore.loadIcon("TOOLBAR_Analyze_Default");
        IconStore.loadIcon("TOOLBAR_Analyze_Mouse");
        IconStore.loadIcon("TOOLBAR_Analyze_Pressed");

        IconStore.loadIcon("TOOLBAR_UncertaintyAnalysis_Default");
        IconStore.loadIcon("TOOLBAR_UncertaintyAnalysis_Mouse");
        IconStore.loadIcon("TOOLBAR_UncertaintyAnalysis_Pressed");

        IconStore.loadIcon("TOOLBAR_FrequencyAnalysis_Default");
        IconStore.loadIcon("TOOLBAR_FrequencyAnalysis_Mouse");
        IconStore.loadIcon("TOOLBAR_FrequencyAnalysis_Pressed");

        IconStore.loadIcon("TOOLBAR_EnsembleAnalysis_Default");
        IconStore.loadIcon("TOOLBAR_EnsembleAnalysis_Mouse");
        IconStore.loadIcon("TOOLBAR_EnsembleAnalysis_Pressed");

        IconStore.loadIcon("TOOLBAR_Global_Default");
        IconStore.loadIcon("TOOLBAR_Global_Mouse");
        IconStore.loadIcon("TOOLBAR_Global_Pressed");

        IconStore.loadIcon("TOOLBAR_Graph_Default");
        IconStore.loadIcon("TOOLBAR_Graph_Mouse");
        IconStore.loadIcon("TOOLBAR_Graph_Pressed");

        IconStore.loadIcon("TOOLBAR_TimeSeries_Default");
        IconStore.loadIcon("TOOLBAR_TimeSeries_Mouse");
        IconStore.loadIcon("TOOLBAR_TimeSeries_Pressed");

        IconStore.loadIcon("TOOLBAR_Summary_Default");
        IconStore.loadIcon("TOOLBAR_Summary_Mouse");
        IconStore.loadIcon("TOOLBAR_Summary_Pressed");

        // From the pointer group through the diversion group the three suffixes are Default,
        // MouseOver and Selected instead. Code that builds a key from a state name must use the
        // set its button belongs to.
        IconStore.loadIcon("TOOLBAR_Pointer_Default");
        IconStore.loadIcon("TOOLBAR_Pointer_MouseOver");
        IconStore.loadIcon("TOOLBAR_Pointer_Selected");

        IconStore.loadIcon("TOOLBAR_Zoom_Default");
        IconStore.loadIcon("TOOLBAR_Zoom_MouseOver");
        IconStore.loadIcon("TOOLBAR_Zoom_Selected");

        IconStore.loadIcon("TOOLBAR_Pan_Default");
        IconStore.loadIcon("TOOLBAR_Pan_MouseOver");
        IconStore.loadIcon("TOOLBAR_Pan_Selected");

        IconStore.loadIcon("TOOLBAR_Labels_Default");
        IconStore.loadIcon("TOOLBAR_Labels_MouseOver");
        IconStore.loadIcon("TOOLBAR_Labels_Selected");

        IconStore.loadIcon("TOOLBAR_Icons_Default");
        IconStore.loadIcon("TOOLBAR_Icons_MouseOver");
        IconStore.loadIcon("TOOLBAR_Icons_Selected");

        IconStore.loadIcon("TOOLBAR_Grids_Default");
        IconStore.loadIcon("TOOLBAR_Grids_MouseOver");
        IconStore.loadIcon("TOOLBAR_Grids_Selected");

        IconStore.loadIcon("TOOLBAR_Flow_Default");
        IconStore.loadIcon("TOOLBAR_Flow_MouseOver");
        IconStore.loadIcon("TOOLBAR_Flow_Selected");

        IconStore.loadIcon("TOOLBAR_Reservoir_Default");
        IconStore.loadIcon("TOOLBAR_Reservoir_MouseOver");
        IconStore.loadIcon("TOOLBAR_Reservoir_Selected");

        IconStore.loadIcon("TOOLBAR_Source_Default");
        IconStore.loadIcon("TOOLBAR_Source_MouseOver");
        IconStore.loadIcon("TOOLBAR_Source_Selected");

        IconStore.loadIcon("TOOLBAR_Subbasin_Default");
        IconStore.loadIcon("TOOLBAR_Subbasin_MouseOver");
        IconStore.loadIcon("TOOLBAR_Subbasin_Selected");

        IconStore.loadIcon("TOOLBAR_Junction_Default");
        IconStore.loadIcon("TOOLBAR_Junction_MouseOver");
        IconStore.loadIcon("TOOLBAR_Junction_Selected");

        IconStore.loadIcon("TOOLBAR_Sink_Default");
        IconStore.loadIcon("TOOLBAR_Sink_MouseOver");
        IconStore.loadIcon("TOOLBAR_Sink_Selected");

        IconStore.loadIcon("TOOLBAR_Reach_Default");
        IconStore.loadIcon("TOOLBAR_Reach_MouseOver");
        IconStore.loadIcon("TOOLBAR_Reach_Selected");

        IconStore.loadIcon("TOOLBAR_Diversion_Default");
        IconStore.loadIcon("TOOLBAR_Diversion_MouseOver");
        IconStore.loadIcon("TOOLBAR_Diversion_Selected");

        // The new project, open, save and print groups go back to Default, Mouse and Pressed.
        IconStore.loadIcon("TOOLBAR_NewProject_Default");
        IconStore.loadIcon("TOOLBAR_NewProject_Mouse");
        IconStore.loadIcon("TOOLBAR_NewProject_Pressed");

        IconStore.loadIcon("TOOLBAR_Open_Default");
        IconStore.loadIcon("TOOLBAR_Open_Mouse");
        IconStore.loadIcon("TOOLBAR_Open_Pressed");

        IconStore.loadIcon("TOOLBAR_Save_Default");
        IconStore.loadIcon("TOOLBAR_Save_Mouse");
        IconStore.loadIcon("TOOLBAR_Save_Pressed");

        IconStore.loadIcon("TOOLBAR_Print_Default");
        IconStore.loadIcon("TOOLBAR_Print_Mouse");
        IconStore.loadIcon("TOOLBAR_Print_Pressed");

        // MISC
        IconStore.loadIcon("Calculate_16");
        IconStore.loadIcon("Calculate_20");
        IconStore.loadIcon("Calculate_24");
        // Like the Calculate keys above, the PROG keys carry a numeric suffix that is part of the
        // key, so PROG_16 through PROG_48 are four separate names.
        IconStore.loadIcon("PROG_16");
        IconStore.loadIcon("PROG_24");
        IconStore.loadIcon("PROG_32");
        IconStore.loadIcon("PROG_48");

        // Kept last so that the latch is counted down only after all 186 keys have been passed to
        // loadIcon. Threads awaiting the latch are released once its count reaches zero.
        IconStore.loadedLatch.countDown();
    }
}
