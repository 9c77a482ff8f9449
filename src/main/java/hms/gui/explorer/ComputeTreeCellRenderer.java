/*
 * Draws each compute tree row by letting the default Swing renderer set text, colours and the
 * folder or leaf icon, then swapping in an icon for the kind of analysis node; the kind tests run
 * in a fixed order and the first that holds picks the icon.
 */
package hms.gui.explorer;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import hms.IconStore;

/**
 * Chooses the icon shown for each node of the compute tree.
 */
class ComputeTreeCellRenderer extends DefaultTreeCellRenderer {
  /**
   * Each icon is looked up once, when the renderer is built, and reused for every row it draws.
   */
  private ImageIcon runIcon = IconStore.getIcon("EX_Run");
  private ImageIcon trialIcon = IconStore.getIcon("EX_Optimize");
  private ImageIcon forecastIcon = IconStore.getIcon("EX_ForecastAlternative");
  private ImageIcon depthAreaIcon = IconStore.getIcon("EX_Analysis");
  private ImageIcon uncertaintyIcon = IconStore.getIcon("EX_UncertaintyAnalysis");
  private ImageIcon frequencyIcon = IconStore.getIcon("EX_FrequencyAnalysis");
  private ImageIcon ensembleIcon = IconStore.getIcon("EX_EnsembleAnalysis");
  private ImageIcon parameterIcon = IconStore.getIcon("EX_SubComponent");

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // The superclass sets the text, colours and the folder or leaf icon; analysis nodes then get
    // their own icon.
    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    if (value instanceof AnalysisTreeNode) {
      AnalysisTreeNode node = (AnalysisTreeNode) value;
      if (node.isRun()) {
        setIcon(runIcon);
      } else if (node.isOptimizationTrial()) {
        setIcon(trialIcon);
      } else if (node.isForecastAlternative()) {
        setIcon(forecastIcon);
      } else if (node.isDepthAreaAnalysis()) {
        setIcon(depthAreaIcon);
      } else if (node.isUncertaintyAnalysis()) {
        setIcon(uncertaintyIcon);
      } else if (node.isFrequencyAnalysis()) {
        setIcon(frequencyIcon);
      } else if (node.isEnsembleAnalysis()) {
        setIcon(ensembleIcon);
      } else if (node.isTrialParameter() || node.isUncertaintyParameter() || node.isFrequencyOrdinate()) {
        setIcon(parameterIcon);
      }
    }
    // The renderer itself is the painted component for every row; the superclass call resets the
    // icon on each pass, so one row's icon never carries over to the next.
    return this;
  }
}
