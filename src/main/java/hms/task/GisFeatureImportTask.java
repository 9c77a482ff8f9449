/*
 * Imports features from a GIS file into a basin model. Each feature's attribute named fieldName is
 * read as an element name, which is matched to an existing element or used to create one, and the
 * pair element name to feature id is recorded in componentIds.
 * BasinFileLocator.updateGeometriesFromFile then applies the file's geometries to those elements,
 * after which the map layer is refreshed and the project's delineation updated. The model stays
 * acquired and in batch mode for the whole run and is released in finally; onFinish later reads
 * WKT for the break points and posts this task to the EventBus.
 */
package hms.task;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.geo.BasinFileLocator;
import hms.Strings;
import hms.basin.delineation.LayerHelper;
import hms.gui.FinishListener;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.layer.BasinElement;
import hms.model.basin.layer.ElementCollection;
import hms.model.basin.layer.ElementGroup;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;
import hms.util.EventBus;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.ogr;

import rma.swing.WindowUtilities;

public class GisFeatureImportTask implements FinishListener, Callable {

    private static Logger log = Logger.getLogger(GisFeatureImportTask.class.getName());

    private BasinModel3 basin;
    private ElementType elementType;
    private File file;
    private String fieldName;
    /**
     * Defaults to true, in which case a feature whose name is not yet used creates a new element;
     * when false, matchByName decides whether features only attach to existing elements.
     */
    private boolean overwrite;
    private boolean matchByName;

    public GisFeatureImportTask(BasinModel3 basin, ElementType elementType, File file, String fieldName) {
        this.basin = basin;
        this.elementType = elementType;
        this.file = file;
        this.fieldName = fieldName;
        this.overwrite = true;
        this.matchByName = false;
    }

    public void setOverwrite(boolean value) {
        overwrite = value;
    }

    public void setMatchByName(boolean value) {
        matchByName = value;
    }

    public Integer execute() throws Exception {
        BasinModel2 batchModel = null;
        try {
            int count = 0;
            // Maps each element name to the feature id whose geometry it should receive; a later
            // feature with the same name replaces the earlier id.
            Map componentIds = new HashMap<>();
            BasinModel2 basinModel = basin.acquireModel();

            ElementCollection elements = null;
            List existingElements = null;
            // Only these three types have their shape layer checked; for any other type
            // existingElements stays null, and containsName then returns false.
            if (elementType.equals(ElementType.SUBBASIN))
                elements = (ElementCollection) basinModel.getMapLayers().findSubbasinLayer();
            else if (elementType.equals(ElementType.REACH))
                elements = (ElementCollection) basinModel.getMapLayers().findReachLayer();
            else if (elementType.equals(ElementType.RESERVOIR))
                elements = (ElementCollection) basinModel.getMapLayers().findReservoirLayer();
            if (elements != null)
                existingElements = elements.getElements();
            boolean replaceGeoref = false;
            // Batch mode is ended on the success and cancel paths, and in catch when an exception
            // is thrown; release runs in finally.
            basinModel.beginBatch();
            // Set right after beginBatch so the catch knows a batch is open and must be ended.
            batchModel = basinModel;

            // Only the first layer of the file is read.
            DataSource source = ogr.Open(file.getCanonicalPath());
            try {
                LayerHelper helper = new LayerHelper(source.GetLayer(0));
                for (Long fid : helper.getFeatureIds()) {
                    Feature feature = helper.getFeature(fid);
                    String name = feature.GetFieldAsString(fieldName);
                    if (overwrite) {
                        BasinElement2 element = basinModel.findElementByName(name);
                        // For a new name, an element is created under that name and mapped to this
                        // feature.
                        if (element == null) {
                            componentIds.put(basinModel.createElement(name, elementType).getName(), fid);
                            count++;
                        } else if (element.getElementType()!=elementType) {
                            String newName = basinModel.generateElementName(elementType.toString());
                            componentIds.put(basinModel.createElement(newName, elementType).getName(), fid);
                            count++;
                            String[] parameters = new String[] {name, newName};
                            ErrorProcessor.notifyError(MessageFormat.format(Messages.get("GisFeatureWiz_ImportElementsSameName"), parameters), ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                        } else {
                            String[] parameters = new String[] {name, elementType.toString()};
                            ErrorProcessor.notifyError(MessageFormat.format(Messages.get("GisFeatureWiz_ImportComponentsSameName"), parameters), ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                        }
                    } else if (matchByName && (basinModel.findElementByName(name) != null)) {
                        // An element already present in the type's layer would have its
                        // georeference replaced, which triggers the prompt below.
                        if (containsName(existingElements, name)) {
                            replaceGeoref = true;
                        }
                        componentIds.put(name,fid);
                        // The count rises for each matched feature, so two features with one name
                        // count 2 while componentIds holds a single entry.
                        count++;
                    }
                }
            } finally {
                // Frees the native OGR data source even if reading a feature throws.
                source.delete();
            }
            if (replaceGeoref) {
                String ok = Messages.get("GisFeatureWiz_ReplaceGeoref_Replace");
                String cancel = Messages.get("GisFeatureWiz_ReplaceGeoref_Cancel");
                // Uses two custom buttons, so getValue returns the text of the chosen button.
                JOptionPane pane = new JOptionPane(Messages.get("GisFeatureWiz_ReplaceGeoref_Message"), JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new Object[]{ok,cancel});
                JDialog dialog;
                if (Hms.hmsFrame()!=null)
                    dialog = pane.createDialog(Hms.hmsFrame(), Messages.get("GisFeatureWiz_ReplaceGeoref_Title"));
                else
                    dialog = pane.createDialog(null, Messages.get("GisFeatureWiz_ReplaceGeoref_Title"));
                dialog.setModal(true);
                dialog.setVisible(true);
                WindowUtilities.toFront(dialog);
                String choice = (String) pane.getValue();
                // a dialog closed without a choice counts as cancel
                if (choice == null || choice.equals(Messages.get("GisFeatureWiz_ReplaceGeoref_Cancel"))) {
                    // batchModel is cleared before endBatch so a throw from endBatch is not
                    // followed by a second endBatch in the catch; returning 0 leaves every
                    // geometry unchanged.
                    batchModel = null;
                    basinModel.endBatch();
                    return 0;
                }
            }
            // Returns three counts; the layer and the delineation are refreshed only when at least
            // one of them is above zero.
            int[] counts = BasinFileLocator.updateGeometriesFromFile(basin, file, elementType, componentIds);
            if (counts[0]>0 || counts[1]>0 || counts[2]>0) {
                refreshLayer(basinModel, elementType);
                // The delineation update receives every name in componentIds.
                ProjectDataRegistry.getProject().updateBasinElementDelineation(basinModel.name(), componentIds.keySet());
            }
            batchModel = null;
            basinModel.endBatch();
            // Returns the number of features mapped, which covers both created and matched
            // elements.
            return count;
        } catch(Throwable t) {
            ErrorProcessor.notifyError(t);
            if (batchModel != null)
                batchModel.endBatch();
            return -1;
        } finally {
            // Runs after every return and after the catch, pairing the acquireModel at the start.
            basin.release();
        }
    }

    @Override
    public void onFinish(String string) {
        // Only a null argument leads to reading WKT from the file path and setting it on the
        // model's break points; the task is posted on the EventBus whatever the argument.
        if (string==null) {
            try {
                String wkt = Strings.readWkt(file.toString());
                if (wkt!=null) {
                    try {
                        basin.acquireModel().getBreakPoints().setWkt(wkt);
                    } finally {
                        basin.release();
                    }
                } else
                    log.info(() -> "wkt is null");
            } catch (Exception e) {
                // Read or set failures are logged rather than rethrown, so the post below still
                // happens.
                log.log(Level.SEVERE,e,e::getMessage);
            }
        }
        EventBus.post(this);
    }

    /**
     * Tells the map that the layer drawing elements of that type changed: the subbasin, reach or
     * reservoir layer, made with the first shapes of its type, else the layer of element icons.
     */
    private static void refreshLayer(BasinModel2 basinModel, ElementType type) {
        // Runs before the lookup so the default layers for the type exist when they are searched.
        basinModel.getMapLayers().addDefaultLayers(type);
        ElementGroup layer;
        if (type.equals(ElementType.SUBBASIN))
            layer = basinModel.getMapLayers().findSubbasinLayer();
        else if (type.equals(ElementType.REACH))
            layer = basinModel.getMapLayers().findReachLayer();
        else if (type.equals(ElementType.RESERVOIR))
            layer = basinModel.getMapLayers().findReservoirLayer();
        else
            layer = basinModel.getMapLayers().findIconsLayer();
        // If no layer is found, no notification is sent.
        if (layer != null)
            basinModel.getMapLayers().notifyLayerStateChanged(layer);
    }

    /**
     * Returns true if any element's name equals name under DataUtil's name comparison; a null or
     * empty list or name gives false.
     */
    public static boolean containsName(List<BasinElement> elements, String name) {
        if (elements == null || elements.size() == 0 || name == null || name.length() == 0) {
            return false;
        }
        for (BasinElement element : elements)
            if ( DataUtil.names().equals(element.getName(), name) )
                return true;
        return false;
    }

    public Object call() throws Exception {
        return execute();
    }
}
