package hms.gui.explorer;

import javax.swing.tree.DefaultMutableTreeNode;

import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;

/**
 * Tree Node, extension of the DefaultMutableTreeNode, for analysis elements.
 */
public class AnalysisTreeNode extends DefaultMutableTreeNode
        implements Comparable {
    
    
    
    /**
     * Create the tree node object.
     *
     * @param setObject the user object for this tree node.
     */
    AnalysisTreeNode(Object setObject) {
        super(setObject, true);
    }
    
    /**
     * Compares AnalysisTreeNodes by name: useful when sorting the child nodes.
     *
     * @param node The analysis tree node to be compared.
     * @return a negative value if this object's name is less, 0 if this object's
     * name is equal, and a positive value if this object's name is greater.
     * @throws ClassCastException
     */
    public int compareByName(AnalysisTreeNode node) throws ClassCastException {
        //call extension of DefaultMutableTreeNode to retrieve the user data object
        String EP1Name = ((NodeData) this.getUserObject()).getProjectEntry().getName();
        // Both user objects must be NodeData; otherwise the cast throws, unlike
        // ProjectListTreeNode, which falls back to an empty entry.
        String EP2Name = ((NodeData) node.getUserObject()).getProjectEntry().getName();
        return DataUtil.getNameComparator().compare(EP1Name, EP2Name); // encapsulate string comparison
    }

    @Override
    public void setUserObject(Object object) {
        // NodeData and any other non-String object are stored as given.
        if (object instanceof NodeData) {
            super.setUserObject(object);
        } else if (object instanceof String) {
            // A String rename copies the current NodeData and changes only the entry name, keeping
            // type and other fields. If the current user object is not NodeData this throws, and
            // if it is null the copy constructor gets null.
            NodeData temp = (NodeData) this.getUserObject();
            NodeData nodeData = new NodeData(temp);
            nodeData.getProjectEntry().setName((String) object);
            super.setUserObject(nodeData);
        } else {
            super.setUserObject(object);
        }
    }
    
    /**
     * @return true if the user object represents an input analysis node.
     */
    public boolean isAnalysisNode() {
        // True for run, optimization trial, trial parameter, depth area, forecast alternative,
        // uncertainty analysis or parameter, and frequency analysis or ordinate. Ensemble analysis
        // is not included.
        boolean result = false;
        if (isRun()) {
            result = true;
        } else if (isTrial()) {
            result = true;
        } else if (isDepthArea()) {
            result = true;
        } else if (isForecast()) {
            result = true;
        } else if (isUncertainty()) {
            result = true;
        } else if (isFrequency()) {
            result = true;
        }
        return result;
    }
    
    /**
     * @return true if the user object represents a run or simulation node.
     */
    public boolean isRun() {
        if (this.isRunNode()) {
            return true;
        }
        return false;
    }
    
    /**
     * @return true if the user object represents the optimization trials and
     * trial parameters.
     */
    public boolean isTrial() {
        if (this.isOptimizationTrial()) {
            return true;
        }
        // Trial parameters count as trials, so they are grouped with their optimization trial.
        if (this.isTrialParameter()) {
            return true;
        }
        return false;
    }
    
    /**
     * @return true if the user object represents the uncertainty analyses and parameters.
     */
    public boolean isUncertainty() {
        if (this.isUncertaintyAnalysis()) {
            return true;
        }
        // Uncertainty parameters count as uncertainty nodes alongside the analysis itself.
        if (this.isUncertaintyParameter()) {
            return true;
        }
        return false;
    }
    
    /**
     * @return true if the user object represents the frequency analyses and ordinates.
     */
    public boolean isFrequency() {
        if (this.isFrequencyAnalysis()) {
            return true;
        }
        // Frequency covers both the analysis and its ordinate nodes.
        return this.isFrequencyOrdinate();
    }
    
    /**
     * @return true if the user object represents a depth area reduction.
     */
    public boolean isDepthArea() {
        if (this.isDepthAreaAnalysis()) {
            return true;
        }
        return false;
    }
    
    /**
     * @return true if the user object represents a forecast alternative.
     */
    public boolean isForecast() {
        if (this.isForecastAlternative()) {
            return true;
        }
        return false;
    }
    
    /**
     * @return true if the user object represents a forecast alternative node
     */
    public boolean isForecastAlternative() {
        Object object = this.getUserObject();
        
        // Each type test returns false for a null or non-NodeData user object instead of throwing.
        if (object instanceof NodeData) {
            NodeType desc = ((NodeData) object).getType();
            return desc.equals(NodeType.FORECAST_ALTERNATIVE);
        }
        return false;
    }
    
    /**
     * @return true if the user object represents an uncertainty analysis node
     */
    public boolean isUncertaintyAnalysis() {
        Object object = this.getUserObject();
        
        if (object instanceof NodeData) {
            NodeType desc = ((NodeData) object).getType();
            return desc.equals(NodeType.UNCERTAINTY_ANALYSIS);
        }
        return false;
    }
    
    /**
     * @return true if the user object represents an uncertainty parameter node
     */
    public boolean isUncertaintyParameter() {
        Object object = this.getUserObject();
        
        if (object instanceof NodeData) {
            NodeType desc = ((NodeData) object).getType();
            return desc.equals(NodeType.UNCERTAINTY_PARAMETER);
        }
        return false;
    }
    
    /**
     * @return true if the user object represents a frequency ordinate node
     */
    public boolean isFrequencyOrdinate() {
        Object object = this.getUserObject();
        
        if (object instanceof NodeData) {
            NodeType desc = ((NodeData) object).getType();
            return desc.equals(NodeType.FREQUENCY_ORDINATE);
        }
        return false;
    }
    
    /**
     * @return true if the user object represents a frequency analysis node
     */
    public boolean isFrequencyAnalysis() {
        Object object = this.getUserObject();
        
        if (object instanceof NodeData) {
            NodeType desc = ((NodeData) object).getType();
            return desc.equals(NodeType.FREQUENCY_ANALYSIS);
        }
        return false;
    }
    
    /**
     * @return true if the user object represents an ensemble analysis node
     */
    public boolean isEnsembleAnalysis() {
        Object object = this.getUserObject();
        
        if (object instanceof NodeData) {
            NodeType desc = ((NodeData) object).getType();
            return desc.equals(NodeType.ENSEMBLE_ANALYSIS);
        }
        return false;
    }
    
    /**
     * @return true if the user object represents an optimization trial node.
     */
    public boolean isOptimizationTrial() {
        Object object = this.getUserObject();
        
        if (object instanceof NodeData) {
            NodeType desc = ((NodeData) object).getType();
            return desc.equals(NodeType.OPTIMIZATION_TRIAL);
        }
        return false;
    }
    
    /**
     * @return true if the user object represents an optimization trial parameter node.
     */
    public boolean isTrialParameter() {
        Object object = this.getUserObject();
        if (object instanceof NodeData) {
            NodeType desc = ((NodeData) object).getType();
            return desc.equals(NodeType.TRIAL_PARAMETER);
        }
        return false;
    }
    
    /**
     * @return true if the user object represents a depth area analysis node.
     */
    public boolean isDepthAreaAnalysis() {
        Object object = this.getUserObject();
        
        if (object instanceof NodeData) {
            NodeType desc = ((NodeData) object).getType();
            return desc.equals(NodeType.DEPTH_AREA_ANALYSIS);
        }
        return false;
    }
    
    /**
     * @return true if the user object represents a run node.
     */
    public boolean isRunNode() {
        Object object = this.getUserObject();
        
        if (object instanceof NodeData) {
            NodeType desc = ((NodeData) object).getType();
            return desc.equals(NodeType.RUN);
        }
        return false;
    }

    @Override
    public int compareTo(Object object) {
        // Any non-AnalysisTreeNode argument throws ClassCastException, so children of different
        // node classes cannot be sorted together.
        return compareByName((AnalysisTreeNode) object);
    }
}
