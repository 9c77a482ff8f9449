/*
 * Builds and shows a frame that edits one method's parameters across a basin's elements in tabs,
 * placing a filter panel, a sort order selector, an optional plane selector, Apply and Close
 * buttons and an expression calculator around a TabbedModelPanel. The constructor acquires the
 * element model from the basin manager and creates the basin and model listeners. It then builds
 * the tab controller with a selection filter from the builder's subbasins, lays out the panels,
 * restores the saved location and size, and finally packs and shows the frame. refreshAll tears
 * down the listeners, panels and controller and releases the model. getPanel, getTable and setMode
 * all resolve to getTab or showPanel.
 */
package hms.gui.basin.table;

import hms.Hms;
import hms.Messages;
import hms.expression.ExpressionConfig;
import hms.gui.BasinInfoPanel;
import hms.gui.SeriesStatus;
import hms.gui.TableUtils;
import hms.gui.filter.ItemFilter;
import hms.gui.filter.SelectionFilter;
import hms.gui.calc.ExpressionCalculatorDialog;
import hms.gui.choice.SortOrderCombo;
import hms.gui.dsspath.ProgressDialog;
import hms.model.MethodCategory;
import hms.model.ComputeLink;
import hms.model.ModelMethod;
import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.TransformMethod;
import hms.model.project.ElementType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Presents a tabbed-pane editor for element methods.
 */
public class ElementEditorFrame extends JFrame implements SeriesStatus, TableUtils, PropertyChangeListener
{
   final static Logger logger = Logger.getLogger(ElementEditorFrame.class.getName());

   /**
    * Supplies the element model; acquireModel in the constructor is paired with release in
    * refreshAll.
    */
   private final BasinModel3 basin;
   final BasinModel2 element;
   private final ModelMethod method;
   private final BasinFilterPanel methodPanel;
   /**
    * Owns the tabs; the buttons, combos and filter panel in this frame act on the tables through
    * it.
    */
   final TabbedModelPanel controller;

   private final JButton calculateButton;

   /**
    * Held only so refreshAll can detach this listener and unregister the basin listener.
    */
   private final ComputeLink modelListener;
   private final BasinAdapter basinListener;

   // CTOR
   ElementEditorFrame(GreenAmptDialogBuilder builder)
   {
      this.basin = builder.basinManager;
      this.element = basin.acquireModel();
      this.method = builder.computationMethod;

      // These must follow the assignments above, because the two factories hand basin and element
      // to their listeners.
      basinListener = createBasinListener();
      modelListener = createModelListener();

      // Chooses the element type the calculator works on; for example, LOSS_RATE gives SUBBASIN
      // and CHANNEL_ROUTE gives REACH.
      ElementType elementType = toProjectType(method.getCategory());

      controller = TabbedModelPanel.builder().withElement(element).withMethod(method).build();
      // The frame listens to the controller, but propertyChange acts only on
      // "selectedIndexProperty".
      controller.addChangeListener2(this);

      String element1 = element.name();
      // One filter built from the builder's subbasin names goes both to the tabs and to the filter
      // panel, so the two start in step.
      SelectionFilter filter = SelectionFilter.newBuilder().setSelectedNames(builder.subbasins).build();
      controller.applyFilter(filter);

      methodPanel = new BasinFilterPanel(element1, filter);
      // Events whose new value is not an ItemFilter are ignored.
      methodPanel.addPropertyChangeListener(evt -> {
         // Only filter values are passed on to the tabs
         Object proposed = evt.getNewValue();
         if (proposed instanceof ItemFilter)
         {
            controller.applyFilter((ItemFilter) proposed);
         }
      });

      // Queued on the event thread, so saveAll runs after this constructor has returned.
      SwingUtilities.invokeLater(controller::saveAll);

      // Method selector
      JPanel methodSelector = new JPanel();
      methodSelector.add(methodPanel);

      JLabel methodSort = new JLabel(Messages.getString("Global_Sort_Method_L"));
      methodSort.setHorizontalTextPosition(SwingConstants.RIGHT);
      methodSort.setToolTipText(Messages.getString("Global_Sort_Method_TT"));

      SortOrderCombo cb = new SortOrderCombo();
      // Both sort choices enable every tab; alphabetic then reloads the tabs, while hydrologic
      // saves them. Any other item does nothing.
      cb.addActionListener(e -> {
         String item = String.valueOf(cb.getSelectedItem());

         if (item.equals(Messages.getString("Global_Sort_Alphabetic")))
         {
            controller.enableAll();
            controller.reloadAll();
         }

         if (item.equals(Messages.getString("Global_Sort_Hydrologic")))
         {
            controller.enableAll();
            controller.saveAll();
         }
      });

      JPanel rightPanel = new JPanel();
      rightPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
      rightPanel.add(methodSort);
      rightPanel.add(cb);

      // Only the subbasins that use this method are checked below for a kinematic wave transform.
      List<Subbasin> subbasins = element.getElementsByMethod(method).stream()
         .filter(e -> e.getElementType().equals(ElementType.SUBBASIN))
         .map(e -> ((Subbasin)e))
         .toList();

      // The plane selector appears only for canopy, surface and loss rate methods. The loop breaks
      // at the first subbasin using kinematic wave, so at most one combo is added, however many
      // subbasins qualify.
      if (method.getCategory().equals(MethodCategory.CANOPY) ||
          method.getCategory().equals(MethodCategory.SURFACE) ||
          method.getCategory().equals(MethodCategory.LOSS_RATE))
      {
         for (Subbasin subbasin : subbasins)
         {
            if (subbasin.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE))
            {
               JComboBox<Integer> cbs = new JComboBox<>();
               Integer[] planes = new Integer[]{1, 2};
               DefaultComboBoxModel<Integer> planeCbm = new DefaultComboBoxModel<>(planes);
               cbs.setModel(planeCbm);
               // Choosing plane 2 (index 1) refreshes all tabs; choosing plane 1 applies all.
               cbs.addActionListener(e -> {
                  // 0-origin subscripting
                  if (cbs.getSelectedIndex() == 1)
                  {
                     controller.refreshAll();
                  }
                  else
                  {
                     controller.applyAll();
                  }
               });
               JPanel planeSelect = new JPanel();
               planeSelect.setLayout(new FlowLayout(FlowLayout.TRAILING));
               planeSelect.add(new JLabel(Messages.getString("Global_Plane_Select")));
               planeSelect.add(cbs);
               methodSelector.add(planeSelect);
               break;
            }
         }
      }


      JPanel buttonPanel = new JPanel(new BorderLayout());
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 6, 0, 6));
      buttonPanel.add(methodSelector, BorderLayout.WEST);
      buttonPanel.add(rightPanel, BorderLayout.EAST);

      JButton applyButton = new JButton(Messages.getString("Global_Apply"));
      applyButton.setToolTipText(Messages.getString("Global_Apply_TT"));
      applyButton.setEnabled(true);
      // Reloads the enabled tabs, then invalidates and repaints so the frame shows the result.
      applyButton.addActionListener(e -> {

         controller.reloadEnabled();

         invalidate();
         repaint();
      });

      JButton closeButton = new JButton(Messages.getString("Global_Close"));
      closeButton.setToolTipText(Messages.getString("Global_Close_TT"));
      closeButton.setEnabled(true);
      closeButton.addActionListener(e -> {
         // WINDOW_CLOSING is sent first so the window listeners, including CloseAdapter, run;
         // dispose then follows on a later event-queue pass.
         dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
         SwingUtilities.invokeLater(this::dispose);
      });

      JPanel mainButtonPanel = new JPanel();
      mainButtonPanel.setLayout(new BoxLayout(mainButtonPanel, BoxLayout.LINE_AXIS));
      mainButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
      mainButtonPanel.add(Box.createHorizontalGlue());
      mainButtonPanel.add(applyButton);
      mainButtonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
      mainButtonPanel.add(closeButton);

      JPanel eastPanel0 = new JPanel(new BorderLayout());
      eastPanel0.setBorder(BorderFactory.createEmptyBorder(0, 6, 10, 0));

      BasinInfoPanel versionLabelPanel = new BasinInfoPanel(basin);
      eastPanel0.add(versionLabelPanel, BorderLayout.CENTER);

      JPanel eastPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      calculateButton = new JButton(Messages.getString("Global_Calculate"));
      // Opens a calculator over the current tab's column names. When it reports an "expression"
      // property, a ModelRunWorker is started and a modal progress dialog is shown.
      calculateButton.addActionListener(e -> {
         ExpressionCalculatorDialog calculatorDialog = new ExpressionCalculatorDialog(elementType, controller.currentColumnNames());
         calculatorDialog.addExpressionListener(evt -> {
            if (evt.getPropertyName().equals("expression"))
            {
               ExpressionConfig expressionConfig = (ExpressionConfig)evt.getNewValue();
               ProgressDialog progressDialog = new ProgressDialog();
               progressDialog.setTitle("Calculating...");
               progressDialog.setModal(true);
               progressDialog.setLocationRelativeTo(calculatorDialog.getDialog());
               var modelRunWorker = new ModelRunWorker(this, expressionConfig, progressDialog, calculatorDialog);
               // execute comes before setVisible because the modal dialog blocks this handler
               // until it closes, so the worker must already be running.
               modelRunWorker.execute();
               progressDialog.setVisible(true);
            }
         });

         calculatorDialog.setVisible(true);
      });

      eastPanel.add(calculateButton);
      // Enabled only when the element holds elements of the calculator's type, and the tooltip is
      // chosen by this same check.
      boolean canCalculate = element.hasElementType(elementType);
      calculateButton.setEnabled(canCalculate);
      String calculateEnabledText = Messages.getString("Global_Calculate_Enabled_TT");
      String calculateDisabledText = Messages.getString("Global_Calculate_Disabled_TT");
      calculateButton.setToolTipText(canCalculate ? calculateEnabledText : calculateDisabledText);
      eastPanel0.add(eastPanel, BorderLayout.EAST);
      // Sets the enabled state again, this time from whether the current tab has any column names;
      // propertyChange repeats this check whenever the tab changes.
      calculateButton.setEnabled(!controller.currentColumnNames().isEmpty());

      JPanel bottomPanel = new JPanel(new BorderLayout());
      bottomPanel.add(eastPanel0, BorderLayout.WEST);
      bottomPanel.add(mainButtonPanel, BorderLayout.EAST);

      JPanel tabsPanel = new JPanel();
      tabsPanel.setLayout(new BoxLayout(tabsPanel, BoxLayout.PAGE_AXIS));
      var jtp = controller.getView();
      tabsPanel.add(jtp);
      tabsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      Container content = getContentPane();
      content.add(buttonPanel, BorderLayout.PAGE_START);
      content.add(tabsPanel, BorderLayout.CENTER);
      content.add(bottomPanel, BorderLayout.PAGE_END);

      addComponentListener(new LayoutListener(this));

      Hms.hmsDialogManager().register(this);

      addWindowListener(new CloseAdapter(this));

      // Set the location according to the saved preference
      Point location = getSavedLocation();
      // A saved location wins. Otherwise the frame is placed 225 to the right of and 150 below the
      // main window; a main window at (100, 50) puts it at (325, 200).
      if (location != null)
      {
         setLocation(location);
      }
      else
      {
         Point parentLocation = Hms.hmsFrame().getLocation();
         setLocation(parentLocation.x + 225, parentLocation.y + 150);
      }

      // Set dimension of the dialog if it is specified
      Dimension dimension = getSavedSize();
      if (dimension != null)
      {
         // Only the preferred size is set, and pack below is what applies it.
         setPreferredSize(dimension);
      }

      // Set dialog title
      updateTitle();

      // Set dialog icon
      setIconImage(hms.IconStore.getIcon("EX_Basin").getImage());

      setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

      pack();

      setVisible(true);
   }

   @Override
   public void propertyChange(PropertyChangeEvent evt)
   {
      String eventName = evt.getPropertyName();
      // On a tab switch, Calculate is enabled only if the newly shown tab has column names.
      if (eventName.equals("selectedIndexProperty"))
      {
         calculateButton.setEnabled(!controller.currentColumnNames().isEmpty());
      }
   }

   public static GreenAmptDialogBuilder createBuilder()
   {
      return new GreenAmptDialogBuilder();
   }

   /**
    * Delegates to createBuilder, so both factories return a new builder.
    */
   public static GreenAmptDialogBuilder builder()
   {
      return createBuilder();
   }

   // Other names callers use for getTab.
   public BaseTablePanel getPanel(int index)
   {
      return getTab(index);
   }

   public BaseTablePanel getTable(int index)
   {
      return getTab(index);
   }

   /**
    * Shows the given tab and returns its table page.
    */
   public BaseTablePanel showPanel(int index)
   {
      // The tab is selected before it is fetched, so the page returned is the visible one.
      selectTab(index);
      return getTab(index);
   }

   public BaseTablePanel setMode(int index)
   {
      return showPanel(index);
   }

   private BasinAdapter createBasinListener()
   {
      return new DisposingBasinHandler(this, basin);
   }

   private ComputeLink createModelListener()
   {
      return new RefreshingModelListener(this, element);
   }

   final void refreshAll()
   {
      // The teardown order is: stop the basin and model listeners, dispose the filter panel and
      // tab controller, then release the model acquired in the constructor.
      basinListener.unregister();
      modelListener.detach();
      methodPanel.dispose();
      controller.dispose();
      basin.release();
   }

   final void updateTitle()
   {
      // Shows the method's display name followed by the element name in brackets, for example
      // "Method [Basin A]".
      this.setTitle(String.format("%s [%s]", this.method.getDisplayName(), element.name()));
   }

   @Override
   public Component getComponent()
   {
      return this;
   }

   /**
    * Applies the edited values of the tables, as the Apply button does.
    */
   public void applyChanges()
   {
      // Performs the same reload as the Apply button, but without the invalidate and repaint.
      controller.reloadEnabled();
   }

   private static ElementType toProjectType(MethodCategory category)
   {
      // Subbasin, reach, reservoir and diversion method categories map to their element type; any
      // other category yields UNSPECIFIED.
      return switch (category)
      {
         case DISCRETIZATION, SNOW, CANOPY, SURFACE, LOSS_RATE, TRANSFORM, BASEFLOW, EROSION -> ElementType.SUBBASIN;
         case CHANNEL_ROUTE, SEDIMENT_ROUTE, CHANNEL_LOSS_GAIN -> ElementType.REACH;
         case RESERVOIR -> ElementType.RESERVOIR;
         case DIVERSION -> ElementType.DIVERSION;
         default -> ElementType.UNSPECIFIED;
      };
   }

   public BaseTablePanel getTab(int tabIndex)
   {
      return controller.getPage(tabIndex);
   }

   public void selectTab(int tabId)
   {
      controller.selectTab(tabId);
   }
}
