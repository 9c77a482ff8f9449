/*
 * Swing panel that edits the precipitation interpolation options of one Met model. The constructor
 * acquires the model from its proxy, creates a MetBinder and builds the UI. The labels and inputs
 * lists run in parallel: row 0 is the model name, and the later rows depend on the model's
 * precipitation method type. reload and apply reach those rows by position, at input indexes 1 and
 * 2, so they rely on rebuildComponents having built the rows for the current method type. dispose
 * releases the binder, then the model through the proxy, and finally sets the disposed flag.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.SpinnerEditorWidget;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.gridded.ComputeOptions;
import hms.model.met.gridded.PrecipMethod;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAverageMethod;
import hms.model.met.gridded.WeightedGagesMethod;

import java.awt.Font;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Panel that holds the interpolation method editing components of a Met model.
 */
public class MetOptionsEditor extends BasePanel {
        /** Parent {@link hms.model.met.MetModel} object. */
        private MetModel met;
        /**
         * Proxy the model was acquired from; dispose calls release on it.
         */
        private MetProxy proxy;
        /** The current precipitation interpolation method. */
        private PrecipMethodType interpolationMethod;
        /** Name label. */
        private JLabel nameValue;
        /** Label list for interpolation method settings panel. */
        private Vector<JLabel> labels;
        /** Input components for interpolation method settings panel. */
        private Vector<JComponent> inputs;
        /** Search distance label in the inverse distance method input panel. */
        private JLabel inverseSearchLabel;
        /** Search distance field in the inverse distance method input panel. */
        private ValueField searchField;
        /** Parent editor binder. */
        private MetBinder binder;
        /**
         * Construct an editor for editing interpolation method settings
         * for the specified Met model.
         * @param proxy the item for which to edit interpolation method settings
         */
        public MetOptionsEditor(MetProxy proxy) {
            this.proxy = proxy;
            // The model must be acquired before the binder is created and before buildUI, because
            // both read it.
            met = proxy.acquire();
            binder = new MetBinder(this, this, met);
            buildUI();
        }
        /**
         * Returns true if changes were made to the editing panel and the change should be applied to the
         * data item backing store.
         * @param type the NodeType of the editing panel
         * @return true if changes were made
         */
        @Override
        public boolean needsSave(NodeType type) {
            // Only the Met node type can need saving; for any other type the method returns false.
            if (type.equals(NodeType.MET)) {
                // The panel needs saving when the search distance field or any input row reports a
                // modification.
                if ((searchField != null && searchField.isModified() == true) || isModified() == true) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }
        /**
         * Returns true if any of the input fields were modified.
         * @return true if modified
         */
        private boolean isModified() {
            // Only ComboBox, ValueField and SpinnerEditorWidget inputs are checked; the name
            // JLabel at index 0 and any other component type are skipped. The loop returns true at
            // the first modified input, and the initial false is returned when none is modified.
            boolean modified = false;
            
            int size = inputs.size();
            JComponent comp;
            for (int i = 0; i < size; i++) {
                comp = inputs.get(i);
                if (comp instanceof ComboBox) {
                    if (((ComboBox) comp).isModified() == true) { return true; }
                } else if (comp instanceof ValueField) {
                    if (((ValueField) comp).isModified() == true) { return true; }
                } else if (comp instanceof SpinnerEditorWidget) {
                    if (((SpinnerEditorWidget) comp).isModified() == true) { return true; }
                }
            }
            
            return modified;
        }
        /**
         * Releases the binder and the Met model held by this editor.
         */
        @Override
        public void dispose() {
            // The binder is released before the model. The model is released through the proxy it
            // was acquired from, only when its name is still in the project's Met list.
            if (binder != null) {
                binder.dispose();
                binder = null;
            }
            try {
                // A NullPointerException raised here, for example when no project is loaded, is
                // caught, and release is then skipped.
                if (ProjectDataRegistry.getProject().getMetNameList().contains(met.name()) == true) {
                    proxy.release();
                }
            } catch (NullPointerException npe) {
            } finally {
                // The model reference is cleared on every path, whether or not release ran, so the
                // editor holds no model after dispose.
                met = null;
            }
            interpolationMethod = null;
            // The disposed flag is set last, after the binder and the model have been let go.
            disposed = true;
        }
        
        /**
         * Reads the name from the held model, so it needs met, which dispose sets to null.
         */
        public String getMetName() {
            return met.name();
        }

        // Other name callers use for getMetName.
        public String getModelName() {
            return getMetName();
        }
        
        /**
         * Construct the user interface components displayed for editing.
         */
        public void buildUI() {
            // Fresh lists are created on each call, so rows from any earlier build are dropped.
            labels = new Vector<JLabel>();
            inputs = new Vector<JComponent>();
            
            Font font = getFont();
            // Bold copy of the panel font, used for the name row only.
            Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());
            
            JLabel tempLabel = new JLabel(Messages.getText("Met_Name_L"));
            tempLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
            tempLabel.setToolTipText(Messages.getText("Met_Name_TT"));
            tempLabel.setFont(boldFont);
            labels.add(tempLabel);
            
            // The name is input index 0; rebuildComponents keeps this row and replaces everything
            // after it.
            nameValue = new JLabel(met.name());
            nameValue.setHorizontalAlignment(SwingConstants.LEADING);
            nameValue.setFont(boldFont);
            inputs.add(nameValue);
            
            // Records the method type the rows are built for; reload and apply compare it with the
            // model's current type.
            interpolationMethod = met.getPrecipMethodType();
            // Rows are built before layout because layoutComponents adds whatever is in the lists,
            // and updateEnabled then sets the state of the new inputs.
            rebuildComponents();
            layoutComponents();
            updateEnabled();
        }
        /**
         * Enable/disable elements based on rules pertinent to the object.
         */
        public void updateEnabled() {
            // All inputs, the name label included, are enabled only when the model permits saving;
            // otherwise all of them are disabled.
            if (met.savePermitted() == true) {
                int i;
                for (i = 0; i < inputs.size(); i++) {
                    inputs.get(i).setEnabled(true);
                }
            } else {
                int i;
                for (i = 0; i < inputs.size(); i++) {
                    inputs.get(i).setEnabled(false);
                }
            }
        }
        /**
         * Reloads the components from the Met model's current interpolation method.
         */
        @Override
        public void reload() {
            // A NullPointerException anywhere in the body, such as from a null model after
            // dispose, is caught, and the reload stops where it was.
            try {
                final PrecipMethod precip = met.getPrecipMethod();
                
                // When the model's method type has changed since the rows were built, the rows are
                // rebuilt, laid out and re-enabled. The recorded type is updated only after that
                // succeeds, so an exception during the rebuild leaves the old type and the next
                // reload tries again.
                if (met.getPrecipMethodType().equals(interpolationMethod) == false) {
                    
                    rebuildComponents();
                    layoutComponents();
                    updateEnabled();
                    interpolationMethod = met.getPrecipMethodType();
                    
                }
                
                // Each branch reads rows by position: index 1 is the first combo, and index 2 is
                // the second combo or the search field, in the order rebuildComponents adds them.
                if (precip instanceof SpecifiedAverageMethod) {
                    SpecifiedAverageMethod specAvg = (SpecifiedAverageMethod)precip;
                    
                    ComboBox combo = (ComboBox)inputs.get(1);
                    if (specAvg.isAllowDepthOverride() == true) {
                        // In every Yes/No combo, index 0 is Yes and index 1 is No, so the flag
                        // picks the index and the matching text becomes the original value.
                        combo.setSelectedIndex(0);
                        combo.setOriginalValue(Messages.getText("MetOptions_Yes"));
                    } else {
                        combo.setSelectedIndex(1);
                        combo.setOriginalValue(Messages.getText("MetOptions_No"));
                    }
                    
                } else if (precip instanceof WeightedGagesMethod) {
                    WeightedGagesMethod weighted = (WeightedGagesMethod)precip;
                    
                    ComboBox combo = (ComboBox)inputs.get(1);
                    if (weighted.isUseIndexing() == true) {
                        combo.setSelectedIndex(0);
                        combo.setOriginalValue(Messages.getText("MetOptions_Yes"));
                    } else {
                        combo.setSelectedIndex(1);
                        combo.setOriginalValue(Messages.getText("MetOptions_No"));
                    }
                    
                    ComboBox combo1 = (ComboBox)inputs.get(2);
                    if (weighted.isAllowDepthOverride() == true) {
                        combo1.setSelectedIndex(0);
                        combo1.setOriginalValue(Messages.getText("MetOptions_Yes"));
                    } else {
                        combo1.setSelectedIndex(1);
                        combo1.setOriginalValue(Messages.getText("MetOptions_No"));
                    }
                    
                } else if (precip instanceof ComputeOptions) {
                    // A ComputeOptions that passed neither earlier instanceof test lands here.
                    ComputeOptions computeOptions = (ComputeOptions)precip;
                    
                    ComboBox combo = (ComboBox)inputs.get(1);
                    if (computeOptions.isUseIndexing() == true) {
                        combo.setSelectedIndex(0);
                        combo.setOriginalValue(Messages.getText("MetOptions_Yes"));
                    } else {
                        combo.setSelectedIndex(1);
                        combo.setOriginalValue(Messages.getText("MetOptions_No"));
                    }
                    
                    ValueField valueField = (ValueField)inputs.get(2);
                    // Row 2 here is the search distance field, filled from getStormDepth as in
                    // rebuildComponents; a depth without a value resets it to an empty string.
                    if (computeOptions.getStormDepth().hasValue() == true) {
                        valueField.resetText(computeOptions.getStormDepth().toString());
                    } else {
                        valueField.resetText("");
                    }
                }
            } catch (NullPointerException npe) {
            }
        }
        /**
         * Constructs the layout for the user interface components.
         */
        private void layoutComponents() {
            // Clears components from any earlier layout so a rebuild leaves no stale rows in the
            // panel.
            removeAll();
            
            int size = labels.size();
            
            // One table row per label and two columns, label then input. For example, weighted
            // gages and inverse distance each give 3 rows, and specified average gives 2.
            TableLayout layout = new TableLayout(size, 2, TableLayout.FILL_LEFT, TableLayout.FILL_CENTER, 3, 0);
            layout.setColumnWeight(0, 0.75);
            layout.setColumnWeight(1, 0.5);
            layout.setColumnAlignment(0, TableLayout.ANCHOR_RIGHT);
            layout.setColumnAlignment(1, TableLayout.ANCHOR_LEFT);
            int i;
            for (i = 0; i < 2; i++) {
                layout.setColumnFill(i, TableLayout.FILL_CENTER);
            }
            layout.setInsets(12, 4, 4, 4);
            layout.setHorizontalGap(2);
            layout.setVerticalGap(4);
            
            for (i = 0; i < size; i++) {
                layout.setCellFill(i, 0, TableLayout.FILL_BOTH);
            }
            layout.setCellAlignment(0, 0, TableLayout.FILL_BOTH);
            layout.setCellAnchor(0, 0, TableLayout.FILL_BOTH);
            
            // Row 0, the name, gets weight 0.0 and row 1 gets 1.0; no weight is set here for any
            // later row.
            layout.setRowWeight(0, 0.0);
            layout.setRowWeight(1, 1.0);
            setLayout(layout);
            
            // Each row adds labels.get(i) and then inputs.get(i), so the two lists must stay the
            // same length.
            for (i = 0; i < size; i++) {
                add(labels.get(i));
                add(inputs.get(i));
            }
        }
        /**
         * Updates the search distance label and field in the inverse distance method input panel
         * with the units and value of the current method.
         */
        final void updateSearchLabel() {
            
            // Acts only when the inverse distance rows exist, since rebuildComponents leaves
            // inverseSearchLabel null for the other methods.
            if (inverseSearchLabel != null) {
                
                final PrecipMethod precip = met.getPrecipMethod();
                
                // The model's current type is checked as well, so a model switched to another
                // method since the rows were built is left alone.
                if (precip.getMethodType().equals(PrecipMethodType.INVERSE_DISTANCE)) {
                    ComputeOptions computeOptions = (ComputeOptions)precip;
                    
                    String text = Messages.getText("MetOptions_Inverse_Search_L");
                    // The units go in parentheses after the label text; units U give the label
                    // text followed by " (U)".
                    text = text.concat(" (" + computeOptions.getStormDepth().getUnits() + ")");
                    inverseSearchLabel.setText(text);
                    // Unlike rebuildComponents and reload, this writes the depth's toString
                    // whether or not the depth has a value.
                    searchField.resetText(computeOptions.getStormDepth().toString());
                }
            }
        }
        /**
         * Generates the precipitation interpolation components of the panel.
         */
        private void rebuildComponents() {
            // Removes every row after the name by removing index 1 size minus 1 times; for
            // example, size 3 removes two rows and leaves only the name.
            int size = labels.size();
            for (int i = 1; i < size; i++) {
                labels.remove(1);
                inputs.remove(1);
            }
            // Cleared so that needsSave and updateSearchLabel see no search field unless the
            // inverse distance branch creates it again.
            inverseSearchLabel = null;
            searchField = null;
            
            // Each of the three handled method types adds its own rows; a type matching none of
            // them leaves only the name row.
            final PrecipMethod precip = met.getPrecipMethod();
            
            if (precip.getMethodType().equals(PrecipMethodType.SPECIFIED_AVERAGE)) {
                SpecifiedAverageMethod specAvg = (SpecifiedAverageMethod)precip;
                
                JLabel tempLabel = new JLabel(Messages.getText("MetOptions_SpecAvg_Total_L"));
                tempLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
                tempLabel.setToolTipText(Messages.getText("MetOptions_SpecAvg_Total_TT"));
                labels.add(tempLabel);
                
                Vector<String> vector = new Vector<String>(2);
                vector.add(Messages.getText("MetOptions_Yes"));
                vector.add(Messages.getText("MetOptions_No"));
                
                // The combo width comes from DataFormats.mediumBlock. The Yes-then-No order makes
                // index 0 Yes and index 1 No, which reload and apply depend on.
                ComboBox combo = new ComboBox(DataFormats.mediumBlock.getSize());
                combo.setModel(new DefaultComboBoxModel(vector));
                if (specAvg.isAllowDepthOverride() == true) {
                    combo.setSelectedIndex(0);
                    combo.setOriginalValue(Messages.getText("MetOptions_Yes"));
                } else {
                    combo.setSelectedIndex(1);
                    combo.setOriginalValue(Messages.getText("MetOptions_No"));
                }
                inputs.add(combo);
                
            } else if (precip.getMethodType().equals(PrecipMethodType.WEIGHTED_GAGES)) {
                // Weighted gages gets two Yes/No rows: indexing at input 1 and depth override at
                // input 2.
                WeightedGagesMethod weighted = (WeightedGagesMethod)precip;
                
                JLabel tempLabel = new JLabel(Messages.getText("MetOptions_Weights_Index_L"));
                tempLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
                tempLabel.setToolTipText(Messages.getText("MetOptions_Weights_Index_TT"));
                labels.add(tempLabel);
                
                Vector<String> vector = new Vector<String>(2);
                vector.add(Messages.getText("MetOptions_Yes"));
                vector.add(Messages.getText("MetOptions_No"));
                
                ComboBox combo = new ComboBox(DataFormats.mediumBlock.getSize());
                combo.setModel(new DefaultComboBoxModel(vector));
                if (weighted.isUseIndexing() == true) {
                    combo.setSelectedIndex(0);
                    combo.setOriginalValue(Messages.getText("MetOptions_Yes"));
                } else {
                    combo.setSelectedIndex(1);
                    combo.setOriginalValue(Messages.getText("MetOptions_No"));
                }
                inputs.add(combo);
                
                JLabel tempLabel1 = new JLabel(Messages.getText("MetOptions_Weights_Total_L"));
                tempLabel1.setHorizontalTextPosition(SwingConstants.RIGHT);
                tempLabel1.setToolTipText(Messages.getText("MetOptions_Weights_Total_TT"));
                labels.add(tempLabel1);
                
                Vector<String> vector1 = new Vector<String>(2);
                vector1.add(Messages.getText("MetOptions_Yes"));
                vector1.add(Messages.getText("MetOptions_No"));
                
                ComboBox combo1 = new ComboBox(DataFormats.mediumBlock.getSize());
                combo1.setModel(new DefaultComboBoxModel(vector1));
                if (weighted.isAllowDepthOverride() == true) {
                    combo1.setSelectedIndex(0);
                    combo1.setOriginalValue(Messages.getText("MetOptions_Yes"));
                } else {
                    combo1.setSelectedIndex(1);
                    combo1.setOriginalValue(Messages.getText("MetOptions_No"));
                }
                inputs.add(combo1);
                
            } else if (precip.getMethodType().equals(PrecipMethodType.INVERSE_DISTANCE)) {
                // Inverse distance gets an indexing combo at input 1 and the search distance field
                // at input 2. The field is also kept in searchField for needsSave and
                // updateSearchLabel.
                ComputeOptions computeOptions = (ComputeOptions)precip;
                
                JLabel tempLabel = new JLabel(Messages.getText("MetOptions_Inverse_Index_L"));
                tempLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
                tempLabel.setToolTipText(Messages.getText("MetOptions_Inverse_Index_TT"));
                labels.add(tempLabel);
                
                Vector<String> vector = new Vector<String>(2);
                vector.add(Messages.getText("MetOptions_Yes"));
                vector.add(Messages.getText("MetOptions_No"));
                
                ComboBox combo = new ComboBox(DataFormats.mediumBlock.getSize());
                combo.setModel(new DefaultComboBoxModel(vector));
                if (computeOptions.isUseIndexing() == true) {
                    combo.setSelectedIndex(0);
                    combo.setOriginalValue(Messages.getText("MetOptions_Yes"));
                } else {
                    combo.setSelectedIndex(1);
                    combo.setOriginalValue(Messages.getText("MetOptions_No"));
                }
                inputs.add(combo);
                
                String text = Messages.getText("MetOptions_Inverse_Search_L");
                // The label carries the depth's units in parentheses, built the same way
                // updateSearchLabel builds it.
                text = text.concat(" (" + computeOptions.getStormDepth().getUnits() + ")");
                inverseSearchLabel = new JLabel(text);
                inverseSearchLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
                inverseSearchLabel.setToolTipText(Messages.getText("MetOptions_Inverse_Search_TT"));
                labels.add(inverseSearchLabel);
                
                // The field shows the depth text when the depth has a value and an empty string
                // otherwise; its width comes from DataFormats.minimalBlock.
                searchField = null;
                if (computeOptions.getStormDepth().hasValue() == true) {
                    searchField = new ValueField(computeOptions.getStormDepth().toString(), DataFormats.minimalBlock.getSize());
                } else {
                    searchField = new ValueField("", DataFormats.minimalBlock.getSize());
                }
                inputs.add(searchField);
            }
        }
        /**
         * Change the values in the Met model to match the settings in the user interface components.
         */
        @Override
        public boolean apply() {
            // If the model's method type differs from the one the rows were built for, the rows no
            // longer fit the model, so nothing is written and true is returned.
            if (met.getPrecipMethodType().equals(interpolationMethod) == false) {
                return true;
            }
            
            final PrecipMethod precip = met.getPrecipMethod();
            // For each Yes/No combo, index 0 maps to true and any other index to false.
            if (precip instanceof SpecifiedAverageMethod) {
                if (((ComboBox)inputs.get(1)).getSelectedIndex() == 0) {
                    ((SpecifiedAverageMethod)precip).setAllowDepthOverride(true);
                } else {
                    ((SpecifiedAverageMethod)precip).setAllowDepthOverride(false);
                }
                
            } else if (precip instanceof WeightedGagesMethod) {
                if (((ComboBox)inputs.get(1)).getSelectedIndex() == 0) {
                    ((WeightedGagesMethod)precip).setUseIndexing(true);
                } else {
                    ((WeightedGagesMethod)precip).setUseIndexing(false);
                }
                if (((ComboBox)inputs.get(2)).getSelectedIndex() == 0) {
                    ((WeightedGagesMethod)precip).setAllowDepthOverride(true);
                } else {
                    ((WeightedGagesMethod)precip).setAllowDepthOverride(false);
                }
                
            } else if (precip instanceof ComputeOptions) {
                // The search distance is handed to the model as the field's raw text, exactly as
                // typed.
                if (((ComboBox)inputs.get(1)).getSelectedIndex() == 0) {
                    ((ComputeOptions)precip).setUseIndexing(true);
                } else {
                    ((ComputeOptions)precip).setUseIndexing(false);
                }
                ((ComputeOptions)precip).setSearchDistanceText(((ValueField)inputs.get(2)).getText());
            }
            
            // Every path that does not throw returns true.
            return true;
        }
}
