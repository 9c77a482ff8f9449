/*
 * Holds an editable text copy of one subbasin's linear reservoir settings for a table row, and
 * writes it back on dispose. The constructor reads up to three layers from the reservoir into
 * fields; layers past the current count keep empty text and one step. Setters store a value and
 * fire a property change under the field's name, while getters hide layers past the edited count
 * and show either initial flows or initial rates according to the method label. The is...Changed
 * checks compare each edited value with the reservoir's current one, and dispose first aligns the
 * reservoir's layer count with the edited one and then pushes the edited values into it.
 * setAttribute routes parameter labels to the setters, and NameSync keeps the name field current.
 */
package hms.gui.basin.table;

import hms.TriState;
import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.Subbasin;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.recession.LinearReservoirMethod;
import hms.model.basin.recession.LinearReservoirParameter;
import hms.model.basin.recession.RecessionHostAdapter;
import hms.model.basin.recession.RecessionLayer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class LinResEditModel
        implements Disposable2, ElementView, AttributeSetter {

    private static final Logger logger = Logger.getLogger(LinResEditModel.class.getName());

    /**
     * Live model object read by the change checks and by dispose; edits stay in the fields below
     * until dispose writes them into it.
     */
    private final LinearReservoirMethod reservoir;
    private final Subbasin subbasin;
    /**
     * Package-private so NameSync can overwrite it on a rename; getId resolves the basin from it
     * on each call.
     */
    String name;
    /**
     * Shared with NameSync, which fires the "name" event through it; each setter below fires here
     * under the name of the field it sets.
     */
    final PropertyChangeSupport changeSupport;

    /**
     * The edited count, kept to 1 to 3 by the table's spinner; it may differ from the reservoir's
     * count until dispose aligns them, and it gates most layer-2 and layer-3 getters and all
     * layer-2 and layer-3 writes in dispose.
     */
    private int numberOfLayers;
    /**
     * Holds a localized label, not a flag; the flow and rate getters and dispose compare it with
     * message texts, so a label matching neither message hides both flow and rate cells and is
     * written back as flow mode.
     */
    private String initialMethod;
    private String initialFlow1;
    /**
     * Layer 2 and 3 fields start as empty text, and their steps at 1, so a reservoir with fewer
     * layers still leaves defined values; the constructor overwrites them only when the count
     * reaches that layer.
     */
    private String initialFlow2 = "";
    private String initialFlow3 = "";
    private String initialRate1;
    private String initialRate2 = "";
    private String initialRate3 = "";
    private String layer1Type;
    private String layer2Type = "";
    private String layer3Type = "";
    private String fraction1;
    private String fraction2 = "";
    private String fraction3 = "";
    private String coefficient1;
    private String coefficient2 = "";
    private String coefficient3 = "";
    private int steps1;
    /**
     * One step is the value a layer that does not exist yet starts with, which is also the steps
     * spinner's minimum.
     */
    private int steps2 = 1;
    private int steps3 = 1;

    /**
     * Built with this model and the reservoir at the end of the constructor; refresh detaches it.
     */
    private final RecessionHostAdapter layerSync;
    /**
     * Watches the subbasin, not the reservoir, and copies renames into name; refresh detaches it.
     */
    private final BasinEditorBase nameSync;

    /**
     * Requires the reservoir to have a layer 1, which is read without a null check. Layers 2 and 3
     * are read only when the count reaches them; with two layers, for example, the layer-3 fields
     * keep "" and steps3 keeps 1.
     */
    public LinResEditModel(LinearReservoirMethod conRes) {

        reservoir = conRes;
        subbasin = reservoir.getBasin();
        name = reservoir.getBasin().getName();
        changeSupport = new PropertyChangeSupport(this);

        numberOfLayers = conRes.getNumberOfLayers();

        // The label text is stored, not the boolean, and is matched later against the same message
        // keys; a flow-per-area reservoir yields the BLR_InitialType_FlowPerArea_L text.
        if (conRes.isFlowPerArea())
            initialMethod = Messages.getMessage("BLR_InitialType_FlowPerArea_L");
        else
            initialMethod = Messages.getMessage("BLR_InitialType_Flow_L");

        if (conRes.getLayer(1).isInterflow())
            layer1Type = Messages.getMessage("Global_LinRes_LayerType_Interflow");
        else
            layer1Type = Messages.getMessage("Global_LinRes_LayerType_Baseflow");

        // Guarded by the count so getLayer(2) is read only when the reservoir reports a second
        // layer.
        if (numberOfLayers > 1) {
            if (conRes.getLayer(2).isInterflow())
                layer2Type = Messages.getMessage("Global_LinRes_LayerType_Interflow");
            else
                layer2Type = Messages.getMessage("Global_LinRes_LayerType_Baseflow");
        }

        if (numberOfLayers > 2) {
            if (conRes.getLayer(3).isInterflow())
                layer3Type = Messages.getMessage("Global_LinRes_LayerType_Interflow");
            else
                layer3Type = Messages.getMessage("Global_LinRes_LayerType_Baseflow");
        }


        // Numeric values are held as their toString text, so the change checks later are plain
        // string comparisons.
        initialFlow1 = reservoir.getLayer(1).getInitialFlow().toString();
        if (numberOfLayers > 1) {
            initialFlow2 = reservoir.getLayer(2).getInitialFlow().toString();
        }
        if (numberOfLayers > 2) {
            initialFlow3 = reservoir.getLayer(3).getInitialFlow().toString();
        }
        initialRate1 = reservoir.getLayer(1).getInitialRate().toString();
        if (numberOfLayers > 1) {
            initialRate2 = reservoir.getLayer(2).getInitialRate().toString();
        }
        if (numberOfLayers > 2) {
            initialRate3 = reservoir.getLayer(3).getInitialRate().toString();
        }

        fraction1 = reservoir.getLayer(1).getFraction().toString();
        if (numberOfLayers > 1) {
            fraction2 = reservoir.getLayer(2).getFraction().toString();
        }
        if (numberOfLayers > 2) {
            fraction3 = reservoir.getLayer(3).getFraction().toString();
        }
        coefficient1 = reservoir.getLayer(1).getCoefficient().toString();
        if (numberOfLayers > 1) {
            coefficient2 = reservoir.getLayer(2).getCoefficient().toString();
        }
        if (numberOfLayers > 2) {
            coefficient3 = reservoir.getLayer(3).getCoefficient().toString();
        }
        // value() is narrowed to int by the cast; layers above the count keep the default of 1.
        steps1 = (int) reservoir.getLayer(1).getSteps().value();
        if (numberOfLayers > 1) {
            steps2 = (int) reservoir.getLayer(2).getSteps().value();
        }
        if (numberOfLayers > 2) {
            steps3 = (int) reservoir.getLayer(3).getSteps().value();
        }


        // Created last, once the value fields are filled, with this model as owner.
        layerSync = new LayerSync(this, reservoir);
        nameSync = new NameSync(this, reservoir.getBasin());
    }


    @Override
    public String getName() { return name; }


    /**
     * Looked up from the current name on each call, so it follows a rename pushed in by NameSync.
     */
    @Override
    public BasinInfo getId() { return BasinLookup.of(name); }


    public Subbasin getSubbasin() { return subbasin; }


    public int getNumberOfLayers() { return numberOfLayers; }

    /**
     * Only records the count and notifies listeners; no layer is added or removed until dispose.
     */
    public void setNumberOfLayers(int final_layers) {
        var oldValue = numberOfLayers;
        numberOfLayers = final_layers;
        // No event goes out when the count is unchanged, since PropertyChangeSupport skips equal
        // old and new values; the same holds for every setter here.
        changeSupport.firePropertyChange("numberOfLayers", oldValue, numberOfLayers);
    }

    /**
     * True while the edited count differs from the reservoir's, that is until dispose has aligned
     * them.
     */
    public boolean isNumberOfLayersChanged() {
        return numberOfLayers != reservoir.getNumberOfLayers();
    }


    /**
     * Runs later on the Swing event thread: rebuilds the three type labels from the reservoir for
     * the given count, sets them through the setters so listeners are notified, then calls
     * dispose. Types above the count become "", and a count outside 1 to 3 clears all three.
     */
    private void updateLayerTypes(int layers) {
        SwingUtilities.invokeLater(() -> {

            String type1 = "";
            String type2 = "";
            String type3 = "";

            if (layers == 1) {
                if (reservoir.getLayer(1).isInterflow())
                    type1 = Messages.getMessage("Global_LinRes_LayerType_Interflow");
                else
                    type1 = Messages.getMessage("Global_LinRes_LayerType_Baseflow");
            }

            if (layers == 2) {
                if (reservoir.getLayer(1).isInterflow())
                    type1 = Messages.getMessage("Global_LinRes_LayerType_Interflow");
                else
                    type1 = Messages.getMessage("Global_LinRes_LayerType_Baseflow");

                // layer 2 may not exist yet
                if (reservoir.getLayer(2) != null && reservoir.getLayer(2).isInterflow())
                    type2 = Messages.getMessage("Global_LinRes_LayerType_Interflow");
                else
                    type2 = Messages.getMessage("Global_LinRes_LayerType_Baseflow");
            }

            // Layer 2 is read here without a null check, so it must already exist when three
            // layers are requested.
            if (layers == 3) {
                if (reservoir.getLayer(1).isInterflow())
                    type1 = Messages.getMessage("Global_LinRes_LayerType_Interflow");
                else
                    type1 = Messages.getMessage("Global_LinRes_LayerType_Baseflow");

                if (reservoir.getLayer(2).isInterflow())
                    type2 = Messages.getMessage("Global_LinRes_LayerType_Interflow");
                else
                    type2 = Messages.getMessage("Global_LinRes_LayerType_Baseflow");

                // layer 3 may not exist yet
                if (reservoir.getLayer(3) != null && reservoir.getLayer(3).isInterflow())
                    type3 = Messages.getMessage("Global_LinRes_LayerType_Interflow");
                else
                    type3 = Messages.getMessage("Global_LinRes_LayerType_Baseflow");
            }

            // The setters are used so each listener sees the new label.
            this.setLayer1Type(type1);
            this.setLayer2Type(type2);
            this.setLayer3Type(type3);

            // Writes the refreshed labels, together with all other edited values, into the
            // reservoir.
            this.dispose();

        });
    }

    // -----------------------
    public String getInitialMethod() {
        return initialMethod;
    }

    public void setInitialMethod(String final_method) {
        String oldValue = initialMethod;
        initialMethod = final_method;
        changeSupport.firePropertyChange("initialMethod", oldValue, initialMethod);
    }

    /**
     * Compares the label with the one matching the reservoir's current mode; a flow-per-area
     * reservoir with the flow label selected reports true.
     */
    public boolean isInitialMethodChanged() {
        if (reservoir.isFlowPerArea())
            return !initialMethod.equals(Messages.getMessage("BLR_InitialType_FlowPerArea_L"));
        else
            return !initialMethod.equals(Messages.getMessage("BLR_InitialType_Flow_L"));
    }

    // -----------------------
    public String getLayer1Type() {
        return layer1Type;
    }

    public void setLayer1Type(String final_type) {
        var oldValue = layer1Type;
        layer1Type = final_type;
        changeSupport.firePropertyChange("layer1Type", oldValue, layer1Type);
    }

    /**
     * Layer 1 is read without a null check; any label other than the one matching the reservoir's
     * flag counts as a change, "" included.
     */
    public boolean isLayer1TypeChanged() {

        if (reservoir.getLayer(1).isInterflow())
            return !layer1Type.equals(Messages.getMessage("Global_LinRes_LayerType_Interflow"));
        else
            return !layer1Type.equals(Messages.getMessage("Global_LinRes_LayerType_Baseflow"));

    }

    // ---------------
    public String getLayer2Type() {
        try {
            return layer2Type;
        } catch (NullPointerException e) {
            return "";
        }
    }

    public void setLayer2Type(String final_type) {
        var oldValue = layer2Type;
        layer2Type = final_type;
        changeSupport.firePropertyChange("layer2Type", oldValue, layer2Type);
    }

    public boolean isLayer2TypeChanged() {
        try {
            // layer may not exist yet... no change is detected in that case
            if (reservoir.getLayer(2).isInterflow())
                return !layer2Type.equals(Messages.getMessage("Global_LinRes_LayerType_Interflow"));
            else
                return !layer2Type.equals(Messages.getMessage("Global_LinRes_LayerType_Baseflow"));

        } catch (NullPointerException e) {
            return false;
        }
    }

    // ---------------
    public String getLayer3Type() {
        try {
            return layer3Type;
        } catch (NullPointerException e) {
            return "";
        }
    }

    public void setLayer3Type(String final_type) {
        var oldValue = layer3Type;
        layer3Type = final_type;
        changeSupport.firePropertyChange("layer3Type", oldValue, layer3Type);
    }

    public boolean isLayer3TypeChanged() {
        try {
            // layer may not exist yet... no change is detected in that case
            if (reservoir.getLayer(3).isInterflow())
                return !layer3Type.equals(Messages.getMessage("Global_LinRes_LayerType_Interflow"));
            else
                return !layer3Type.equals(Messages.getMessage("Global_LinRes_LayerType_Baseflow"));

        } catch (NullPointerException e) {
            return false;
        }
    }

    // -----------------------
    public String getInitialFlow1() {
        // Flows are shown only while the method label is the flow one; under flow-per-area the
        // cell reads "". Like layer 3, layer 2's getter also checks the layer count.
        if (initialMethod.equals(Messages.getMessage("BLR_InitialType_Flow_L")))
            return initialFlow1;
        else
            return "";
    }

    /**
     * Stored even while the rate method is selected; the getter then hides it, but dispose writes
     * it once the flow label is chosen.
     */
    public void setInitialFlow1(String final_flow) {
        var oldValue = initialFlow1;
        initialFlow1 = final_flow;
        changeSupport.firePropertyChange("initialFlow1", oldValue, initialFlow1);
    }

    /**
     * Text comparison against the layer's toString, so the same number written differently, such
     * as "2" against "2.0", counts as changed; a missing layer reports no change.
     */
    public boolean isInitialFlow1Changed() {
        RecessionLayer layer = reservoir.getLayer(1);
        if (layer != null)
            return !initialFlow1.equals(layer.getInitialFlow().toString());
        return false;
    }

    // ---------------
    public String getInitialFlow2() {
        // Both conditions must hold: the flow label is selected and at least two layers are
        // edited; the flow label with one layer gives "".
        if (initialMethod.equals(Messages.getMessage("BLR_InitialType_Flow_L"))
                && numberOfLayers > 1)
            return initialFlow2;
        else
            return "";
    }

    public void setInitialFlow2(String final_flow) {
        var oldValue = initialFlow2;
        initialFlow2 = final_flow;
        changeSupport.firePropertyChange("initialFlow2", oldValue, initialFlow2);
    }

    public boolean isInitialFlow2Changed() {
        RecessionLayer layer = reservoir.getLayer(2);
        if (layer != null)
            return !initialFlow2.equals(layer.getInitialFlow().toString());
        return false;
    }

    // ---------------
    public String getInitialFlow3() {
        if (initialMethod.equals(Messages.getMessage("BLR_InitialType_Flow_L"))
                && numberOfLayers > 2)
            return initialFlow3;
        else
            return "";
    }

    public void setInitialFlow3(String final_flow) {
        var oldValue = initialFlow3;
        initialFlow3 = final_flow;
        changeSupport.firePropertyChange("initialFlow3", oldValue, initialFlow3);
    }

    public boolean isInitialFlow3Changed() {
        RecessionLayer layer = reservoir.getLayer(3);
        if (layer != null)
            return !initialFlow3.equals(layer.getInitialFlow().toString());
        return false;
    }

    // -----------------------

    public String getInitialRate1() {
        // The opposite of the flow getters: text shows only under the flow-per-area label, so
        // under the flow label this cell reads "".
        if (initialMethod.equals(Messages.getMessage("BLR_InitialType_FlowPerArea_L"))) {
            return initialRate1;
        } else
            return "";

    }

    public void setInitialRate1(String final_rate) {
        var oldValue = initialRate1;
        initialRate1 = final_rate;
        changeSupport.firePropertyChange("initialRate1", oldValue, initialRate1);
    }

    public boolean isInitialRate1Changed() {
        RecessionLayer layer = reservoir.getLayer(1);
        if (layer != null)
            return !initialRate1.equals(layer.getInitialRate().toString());
        return false;
    }

    // ---------------
    public String getInitialRate2() {
        if (initialMethod.equals(Messages.getMessage("BLR_InitialType_FlowPerArea_L"))
                && numberOfLayers > 1) {
            return initialRate2;
        } else
            return "";

    }

    public void setInitialRate2(String final_rate) {
        var oldValue = initialRate2;
        initialRate2 = final_rate;
        changeSupport.firePropertyChange("initialRate2", oldValue, initialRate2);
    }

    public boolean isInitialRate2Changed() {
        if (reservoir.getLayer(2) != null)
            return !initialRate2.equals(reservoir.getLayer(2).getInitialRate().toString());
        return false;
    }

    // ---------------
    public String getInitialRate3() {
        if (initialMethod.equals(Messages.getMessage("BLR_InitialType_FlowPerArea_L"))
                && numberOfLayers > 2)
            return initialRate3;
        else
            return "";
    }

    public void setInitialRate3(String final_rate) {
        var oldValue = initialRate3;
        initialRate3 = final_rate;
        changeSupport.firePropertyChange("initialRate3", oldValue, initialRate3);
    }

    public boolean isInitialRate3Changed() {
        RecessionLayer layer = reservoir.getLayer(3);
        if (layer != null)
            return !initialRate3.equals(layer.getInitialRate().toString());
        return false;
    }

    // -----------------------
    public String getFraction1() {
        return fraction1;
    }

    public void setFraction1(String final_fract) {
        var oldValue = fraction1;
        fraction1 = final_fract;
        changeSupport.firePropertyChange("fraction1", oldValue, fraction1);
    }

    public boolean isFraction1Changed() {
        RecessionLayer layer = reservoir.getLayer(1);
        if (layer != null)
            return !fraction1.equals(layer.getFraction().toString());
        return false;
    }

    // ---------------
    public String getFraction2() {
        // Hides the layer-2 text once the edited count drops below 2; fraction2 keeps its value
        // and shows again if the count rises.
        if (numberOfLayers > 1)
            return fraction2;
        else
            return "";
    }

    public void setFraction2(String final_fract) {
        var oldValue = fraction2;
        fraction2 = final_fract;
        changeSupport.firePropertyChange("fraction2", oldValue, fraction2);
    }

    public boolean isFraction2Changed() {
        RecessionLayer layer = reservoir.getLayer(2);
        if (layer != null)
            return !fraction2.equals(layer.getFraction().toString());
        return false;
    }

    // ---------------
    public String getFraction3() {
        if (numberOfLayers > 2)
            return fraction3;
        else
            return "";
    }

    public void setFraction3(String final_fract) {
        var oldValue = fraction3;
        fraction3 = final_fract;
        changeSupport.firePropertyChange("fraction3", oldValue, fraction3);
    }

    public boolean isFraction3Changed() {
        RecessionLayer layer = reservoir.getLayer(3);
        if (layer != null)
            return !fraction3.equals(layer.getFraction().toString());
        return false;
    }

    // -----------------------
    public String getCoefficient1() {
        return coefficient1;
    }

    public void setCoefficient1(String final_coefficient) {
        var oldValue = coefficient1;
        coefficient1 = final_coefficient;
        changeSupport.firePropertyChange("coefficient1", oldValue, coefficient1);
    }

    public boolean isCoefficient1Changed() {
        RecessionLayer layer = reservoir.getLayer(1);
        if (layer != null)
            return !coefficient1.equals(layer.getCoefficient().toString());
        return false;
    }

    // ---------------
    public String getCoefficient2() {
        if (numberOfLayers > 1)
            return coefficient2;
        else
            return "";
    }

    public void setCoefficient2(String final_coefficient) {
        var oldValue = coefficient2;
        coefficient2 = final_coefficient;
        changeSupport.firePropertyChange("coefficient2", oldValue, coefficient2);
    }

    public boolean isCoefficient2Changed() {
        RecessionLayer layer = reservoir.getLayer(2);
        if (layer != null)
            return !coefficient2.equals(layer.getCoefficient().toString());
        return false;
    }

    // ---------------
    public String getCoefficient3() {
        if (numberOfLayers > 2)
            return coefficient3;
        else
            return "";
    }

    public void setCoefficient3(String final_coefficient) {
        var oldValue = coefficient3;
        coefficient3 = final_coefficient;
        changeSupport.firePropertyChange("coefficient3", oldValue, coefficient3);
    }

    public boolean isCoefficient3Changed() {
        RecessionLayer layer = reservoir.getLayer(3);
        if (layer != null)
            return !coefficient3.equals(layer.getCoefficient().toString());
        return false;
    }

    // -------------------
    public int getSteps1() {
        return steps1;
    }

    public void setSteps1(int final_steps) {
        var oldValue = steps1;
        steps1 = final_steps;
        changeSupport.firePropertyChange("steps1", oldValue, steps1);
    }

    /**
     * Compares the int with value() directly, so no text formatting is involved.
     */
    public boolean isSteps1Changed() {
        RecessionLayer layer = reservoir.getLayer(1);
        if (layer != null)
            return steps1 != layer.getSteps().value();
        return false;
    }

    // ---------------
    public Integer getSteps2() {
        // Boxed so a missing layer reads null instead of a number; steps2 itself keeps its last
        // value.
        if (numberOfLayers > 1)
            return steps2;
        else
            return null;
    }

    public void setSteps2(int final_steps) {
        var oldValue = steps2;
        steps2 = final_steps;
        changeSupport.firePropertyChange("steps2", oldValue, steps2);
    }

    /**
     * Unlike the text checks, a missing layer 2 reports true here, so a second layer not yet added
     * counts as a change in steps.
     */
    public boolean isSteps2Changed() {
        RecessionLayer layer = reservoir.getLayer(2);
        if (layer != null)
            return steps2 != layer.getSteps().value();
        return true;
    }

    // ---------------
    public Integer getSteps3() {
        if (numberOfLayers > 2)
            return steps3;
        else
            return null;
    }

    public void setSteps3(int final_steps) {
        var oldValue = steps3;
        steps3 = final_steps;
        changeSupport.firePropertyChange("steps3", oldValue, steps3);
    }

    public boolean isSteps3Changed() {
        RecessionLayer layer = reservoir.getLayer(3);
        if (layer != null)
            return steps3 != layer.getSteps().value();
        return true;
    }

    /**
     * Writes the edited values back into the reservoir. A value the reservoir rejects is
     * replaced by an empty one.
     */
    @Override
    public void dispose() {

        // The layer count is aligned first so the getLayer(2) and getLayer(3) calls below find the
        // layers the edited count calls for.
        int or = numberOfLayers;

        // Bring the reservoir's layer count in line with the edited count

        if (or < this.reservoir.getNumberOfLayers()) {
            // Each removeLayer call must lower the reservoir's count, or this loop never ends; if
            // each call removes one layer, edited 1 against 3 calls removeLayer(1) twice, taking
            // the count from 3 to 2 to 1.
            while (or < this.reservoir.getNumberOfLayers()) {
                this.reservoir.removeLayer(or);
            }
        }

        if (or > this.reservoir.getNumberOfLayers()) {
            // Likewise addLayer is called with the edited count until the counts match; if each
            // call adds one layer, edited 3 against 1 calls addLayer(3) twice.
            while (or > this.reservoir.getNumberOfLayers()) {
                this.reservoir.addLayer(or);
            }
        }

        // Only one kind of initial value is written: rates plus mode YES under the flow-per-area
        // label, otherwise flows plus mode NO; the other kind stays as the reservoir had it.
        if (initialMethod.equals(Messages.getMessage("BLR_InitialType_FlowPerArea_L"))) {
            this.reservoir.setMode(TriState.YES);
            // A nonzero return is taken as rejection; the return of the empty retry is not
            // checked.
            if (this.reservoir.getLayer(1).updateInitialRate(initialRate1) != 0) {
                this.reservoir.getLayer(1).updateInitialRate("");

            }
            // These guards use the edited count, which equals the reservoir's after the alignment
            // above.
            if (this.numberOfLayers > 1) {

                if (this.reservoir.getLayer(2).updateInitialRate(initialRate2) != 0) {
                    this.reservoir.getLayer(2).updateInitialRate("");

                }
            }
            if (this.numberOfLayers > 2) {

                if (this.reservoir.getLayer(3).updateInitialRate(initialRate3) != 0) {
                    this.reservoir.getLayer(3).updateInitialRate("");

                }
            }

        } else {
            this.reservoir.setMode(TriState.NO);
            if (this.reservoir.getLayer(1).updateInitialFlow(initialFlow1) != 0) {
                this.reservoir.getLayer(1).updateInitialFlow("");

            }
            if (this.numberOfLayers > 1) {

                if (this.reservoir.getLayer(2).updateInitialFlow(initialFlow2) != 0) {
                    this.reservoir.getLayer(2).updateInitialFlow("");

                }
            }
            if (this.numberOfLayers > 2) {

                if (this.reservoir.getLayer(3).updateInitialFlow(initialFlow3) != 0) {
                    this.reservoir.getLayer(3).updateInitialFlow("");

                }
            }
        }

        // Interflow is set only when the label equals the interflow text; any other label, ""
        // included, sets it false.
        this.reservoir.getLayer(1).setInterflow(layer1Type.equals(Messages.getMessage("Global_LinRes_LayerType_Interflow")));
        if (this.numberOfLayers > 1) {
            this.reservoir.getLayer(2).setInterflow(layer2Type.equals(Messages.getMessage("Global_LinRes_LayerType_Interflow")));
        }
        if (this.numberOfLayers > 2) {
            this.reservoir.getLayer(3).setInterflow(layer3Type.equals(Messages.getMessage("Global_LinRes_LayerType_Interflow")));
        }

        if (this.reservoir.getLayer(1).updateFraction(fraction1) != 0) {
            this.reservoir.getLayer(1).updateFraction("");

        }
        if (this.numberOfLayers > 1) {

            if (this.reservoir.getLayer(2).updateFraction(fraction2) != 0) {
                this.reservoir.getLayer(2).updateFraction("");

            }
        }
        if (this.numberOfLayers > 2) {

            if (this.reservoir.getLayer(3).updateFraction(fraction3) != 0) {
                this.reservoir.getLayer(3).updateFraction("");

            }
        }


        if (this.reservoir.getLayer(1).updateCoefficient(coefficient1) != 0) {
            this.reservoir.getLayer(1).updateCoefficient("");

        }
        if (this.numberOfLayers > 1) {

            if (this.reservoir.getLayer(2).updateCoefficient(coefficient2) != 0) {
                this.reservoir.getLayer(2).updateCoefficient("");

            }
        }
        if (this.numberOfLayers > 2) {

            if (this.reservoir.getLayer(3).updateCoefficient(coefficient3) != 0) {
                this.reservoir.getLayer(3).updateCoefficient("");

            }
        }

        // Steps go through the same text API, so 4 is passed as "4".
        if (this.reservoir.getLayer(1).updateSteps(Integer.toString(steps1)) != 0) {
            this.reservoir.getLayer(1).updateSteps("");

        }
        if (this.numberOfLayers > 1) {

            if (this.reservoir.getLayer(2).updateSteps(Integer.toString(steps2)) != 0) {
                this.reservoir.getLayer(2).updateSteps("");

            }
        }
        if (this.numberOfLayers > 2) {

            if (this.reservoir.getLayer(3).updateSteps(Integer.toString(steps3)) != 0) {
                this.reservoir.getLayer(3).updateSteps("");

            }
        }
    }// end of dispose method


    @Override
    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.removePropertyChangeListener(pcl);
    }


    @Override
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.addPropertyChangeListener(pcl);
    }


    /**
     * Only detaches the two watchers built in the constructor; the edited values and listeners
     * stay as they are.
     */
    @Override
    public void refresh() {
        layerSync.detach();
        nameSync.detach();
    }


    @Override
    public void setAttribute(String attrId, String selection) {

        // Matches attrId against each parameter's getLabel(false) text in turn and passes the text
        // to the setter for that layer and field, which fires its event. Steps, layer types, layer
        // count and initial method have no branch, so their labels throw like any unknown one.
        if (attrId.equals(LinearReservoirParameter.GW1_BASEFLOW_FRACTION.getLabel(false))) {

            setFraction1(selection);

        } else if (attrId.equals(LinearReservoirParameter.GW1_INITIAL_BASEFLOW.getLabel(false))) {

            setInitialFlow1(selection);

        } else if (attrId.equals(LinearReservoirParameter.GW1_INITIAL_FLOW_RATIO.getLabel(false))) {

            setInitialRate1(selection);

        } else if (attrId.equals(LinearReservoirParameter.GW1_ROUTE_COEFFICIENT.getLabel(false))) {

            setCoefficient1(selection);

        } else if (attrId.equals(LinearReservoirParameter.GW2_BASEFLOW_FRACTION.getLabel(false))) {

            setFraction2(selection);

        } else if (attrId.equals((LinearReservoirParameter.GW2_INITIAL_BASEFLOW.getLabel(false)))) {

            setInitialFlow2(selection);

        } else if (attrId.equals((LinearReservoirParameter.GW2_INITIAL_FLOW_RATIO.getLabel(false)))) {

            setInitialRate2(selection);

        } else if (attrId.equals(LinearReservoirParameter.GW2_ROUTE_COEFFICIENT.getLabel(false))) {

            setCoefficient2(selection);

        } else if (attrId.equals(LinearReservoirParameter.GW3_BASEFLOW_FRACTION.getLabel(false))) {

            setFraction3(selection);

        } else if (attrId.equals((LinearReservoirParameter.GW3_INITIAL_BASEFLOW.getLabel(false)))) {

            setInitialFlow3(selection);

        } else if (attrId.equals((LinearReservoirParameter.GW3_INITIAL_FLOW_RATIO.getLabel(false)))) {

            setInitialRate3(selection);

        } else if (attrId.equals(LinearReservoirParameter.GW3_ROUTE_COEFFICIENT.getLabel(false))) {

            setCoefficient3(selection);

        } else {
            throw new IllegalArgumentException("Invalid parameter = " + attrId);
        }
    }


}
