/*
 * Base graph panel for one optimization trial's objective-function plots. At construction it
 * attaches listeners to the trial, the program settings and the engine; createComputeListener adds
 * one on the trial's search method, and release detaches all four and drops the model.
 * layoutDefault builds the PlotPanel and hands off to the subclass's createContent. refresh reads
 * the trial's ConvergenceResult from the registry, has the subclass turn it into curves and places
 * each curve in the viewport its cache names, replacing any glyph already there. refreshAll
 * rebuilds the plot and its titles, while the scheduled updates only retitle the legend and
 * repaint on the event thread.
 */
package hms.gui.results;

import hec.gfx2d.G2dData;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dObject;
import hec.gfx2d.PlotPropertiesDialog;
import hec.gfx2d.Viewport;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.cache.ConvergenceResult;
import hms.cache.OptimizationRecord;
import hms.gui.GraphOwner;
import hms.model.data.ProjectDataRegistry;
import hms.model.optimization.ObjectiveType;
import hms.model.optimization.TrialProject;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public abstract class BaseObjFunGraphPanel extends GraphPanelBase {
   /**
    * Trial being plotted; release sets it to null, so refresh, updateTitle and
    * createComputeListener must not run after release.
    */
   transient TrialProject model;
   private transient ResultsProjectListener3 modelListener;
   /**
    * Listener on the trial's search method; null until createComputeListener runs and again after
    * detachComputeListener or release.
    */
   private transient ResultsGraphListener computeListener;
   private transient SettingsListenerX settingsListener;
   private transient EngineListenerX engineListener;

   protected BaseObjFunGraphPanel(GraphOwner owner, TrialProject model) {
      super(owner);
      this.model = model;
      this.modelListener = new ResultsProjectListener3(this.model, this);
      this.settingsListener = new SettingsListenerX(ProjectDataRegistry.getSettings(), this);
      this.engineListener = new EngineListenerX(Hms.hmsEngine(), this);
   }

   @Override
   public void layoutDefault() {
      this.graph = new PlotPanel();
      this.graph.setIgnorePopupPlotEvents(true);
      this.setLayout(new BorderLayout());
      this.add(this.graph, "Center");
      // The subclass fills in its content once the plot panel is in place in the centre.
      this.createContent();
   }

   @Override
   public void refresh() {
      // Without results nothing is added and the plot stays as it is; the result is looked up in
      // the registry by trial name.
      if (this.model.hasResults()) {
         this.addCurves(this.createCurves(ProjectDataRegistry.getOptimizationResults().getResult(this.model.getName(), false)));
      }

   }

   @Override
   public void layoutFromCache() {
      this.refresh();
   }

   private void addCurves(List<G2dData> curves) {
      for (G2dData data : curves) {
         this.addObject(data);
      }

   }

   @Override
   void addObject(G2dObject object) {
      // The viewport is the one the cache records as owner of a line with this object's name; when
      // none is found the object is not drawn.
      Viewport viewport = this.findViewport(this.getCache().findLineOwner(object.getName()));
      if (viewport != null) {
         G2dGlyph glyph = this.findGlyph(object, viewport);
         // Removing the old glyph first means refreshing the same curve replaces it instead of
         // drawing it twice.
         if (glyph != null) {
            viewport.getGlyphVector().remove(glyph);
         }

         this.addGlyph(object, viewport);
      }

   }

   protected void updateGraph() {
      this.refreshAll();
   }

   protected void updateIfStale() {
      // Current results get a full rebuild; stale ones keep the old curves and only update the
      // legend title and repaint, later on the event thread.
      if (this.model.isResultCurrent()) {
         this.refreshAll();
      } else {
         SwingUtilities.invokeLater(() -> {
            this.updateLegendTitle();
            this.graph.revalidate();
            this.graph.paintGfx();
         });
      }

   }

   protected void scheduleUpdate() {
      SwingUtilities.invokeLater(() -> {
         this.updateLegendTitle();
         this.graph.revalidate();
         this.graph.paintGfx();
      });
   }

   protected void scheduleRefresh() {
      SwingUtilities.invokeLater(() -> {
         this.updateLegendTitle();
         this.graph.revalidate();
         this.graph.paintGfx();
      });
   }

   private void updateLegendTitle() {
      // The legend panel gets a new titled border on each call, carrying the subclass's graph
      // title.
      String title = this.getGraphTitle();
      TitledBorder border = new TitledBorder(title);
      border.setTitle(title);
      this.graph.getLegendPanel().setBorder(border);
   }

   private void updateTitle() {
      // The plot title comes from the objective of the stored record's search, via objectiveTitle.
      String title = this.objectiveTitle(ProjectDataRegistry.getOptimizationResults().getResult(this.model.getName(), false).getSearch());
      this.graph.setTitle(title);
   }

   public void release() {
      // Hidden first, then each listener still attached is detached and cleared, so a second
      // release skips them; the model goes last, followed by detachListener from the base class.
      this.setVisible(false);
      if (this.modelListener != null) {
         this.modelListener.detach();
         this.modelListener = null;
      }

      if (this.settingsListener != null) {
         this.settingsListener.detach();
         this.settingsListener = null;
      }

      if (this.engineListener != null) {
         this.engineListener.detach();
         this.engineListener = null;
      }

      if (this.computeListener != null) {
         this.computeListener.detach();
         this.computeListener = null;
      }

      this.model = null;
      this.detachListener();
   }

   public void closeWindow() {
      // The owner is read before release and told to close only after the panel has let go of its
      // listeners.
      GraphOwner graphOwner = this.listener;
      this.release();
      graphOwner.close();
      Object o = null;
   }

   protected void refreshAll() {
      this.removeAll(); // the plot laid out before goes, or it stays in front of the new one
      this.initialize();
      this.updateLegendTitle();
      this.updateTitle();
   }

   /**
    * Error objectives put the statistic's display name before the suffix; volume, peak and
    * precipitation objectives use a fixed label for that objective; any other type gives an empty
    * title. For example PEAK_FLOW yields the OptimizationObjective_Statistic_Max_PeakDischarge
    * text, a space, then the suffix.
    */
   String objectiveTitle(OptimizationRecord record) {
      ObjectiveType type = record.getObjectiveType();
      String suffix = Messages.getString("OptObjFunGraph_ObjectiveTitleSuffix");
      String title;
      switch(type) {
      case FLOW_ERROR:
      case SWE_ERROR:
         title = record.getObjectiveStatistic().getDisplayName() + " " + Messages.getString("OptObjFunGraph_ObjectiveTitleSuffix");
         break;
      case FLOW_VOLUME:
         title = Messages.getString("OptimizationObjective_Statistic_Max_Volume") + " " + suffix;
         break;
      case PEAK_FLOW:
         title = Messages.getString("OptimizationObjective_Statistic_Max_PeakDischarge") + " " + suffix;
         break;
      case PEAK_STAGE:
         title = Messages.getString("OptimizationObjective_Statistic_Max_PeakPool") + " " + suffix;
         break;
      case PRECIPITATION_TOTAL:
         title = Messages.getString("OptimizationObjective_Statistic_Max_PrecipitationTotal") + " " + suffix;
         break;
      default:
         title = "";
      }

      return title;
   }

   protected abstract String getGraphTitle();

   protected abstract List<G2dData> createCurves(ConvergenceResult result);

   protected abstract void createContent();

   protected void createComputeListener() {
      // Any previous compute listener is detached first, so at most one is attached; the new one
      // follows the trial's current search method.
      if (this.computeListener != null) {
         this.computeListener.detach();
         this.computeListener = null;
      }

      this.computeListener = new ResultsGraphListener(this.model.getSearchMethod(), this);
   }

   protected void detachComputeListener() {
      if (this.computeListener != null) {
         this.computeListener.detach();
         this.computeListener = null;
      }

   }

   @Override
   public void initGraph() {
      // The owning listener is the dialog's parent when it is a Frame; otherwise the main
      // application frame is used.
      Frame frame;
      try {
         frame = (Frame)this.listener;
      } catch (ClassCastException e) {
         frame = Hms.hmsFrame();
      }

      PlotPropertiesDialog dialog = new PlotPropertiesDialog(frame, true);
      dialog.setTitle("Graph Properties");
      dialog.setG2dPanel(this.graph);
      // Walks the dialog's component tree: its first child is taken as the root pane and the
      // layered pane's first child as the content, where the curve_up and curve_down buttons are
      // found by name and given this program's icons before packing.
      JLayeredPane layeredPane = ((JRootPane)dialog.getComponent(0)).getLayeredPane();
      JPanel content = (JPanel)layeredPane.getComponent(0);
      JButton button = this.findButton(content, "curve_up");
      button.setIcon(IconStore.getIcon("GraphProperties_SpinUp"));
      button = this.findButton(content, "curve_down");
      button.setIcon(IconStore.getIcon("GraphProperties_SpinDown"));
      dialog.pack();
      dialog.setVisible(true);
   }

   // searches nested panels and tabbed panes for the button with the given component name
   protected JButton findButton(JPanel panel, String name) {
      // Depth-first search: child panels are searched recursively, each tab page of a tabbed pane
      // is searched as a panel, and any other component matches when its name equals the given
      // name exactly. Returns the first match, or null if there is none.
      JButton button = null;
      int count = panel.getComponentCount();

      for(int i = 0; i < count; ++i) {
         JComponent component = (JComponent)panel.getComponent(i);
         if (component instanceof JPanel) {
            button = this.findButton((JPanel)component, name);
            if (button != null) {
               return button;
            }
         } else if (component instanceof JTabbedPane) {
            int tabCount = ((JTabbedPane)component).getTabCount();

            for(int tab = 0; tab < tabCount; ++tab) {
               // Tab pages are taken from the tabbed pane's child components and are cast to
               // JPanel.
               JPanel page = (JPanel)((JTabbedPane)component).getComponent(tab);
               if ((button = this.findButton(page, name)) != null) {
                  break;
               }
            }

            if (button != null) {
               return button;
            }
         } else if (component.getName() != null && component.getName().compareTo(name) == 0) {
            button = (JButton)component;
            break;
         }
      }

      return button;
   }
}
