/*
 * Draws the convergence history of an optimization trial as a single paired-data curve.
 * createContent loads the last trial result from the project data registry, turns it into curves
 * with createCurves, applies one line style, and puts the text from getGraphTitle into the legend
 * border. createCurves reads the x and y ordinates from the DSS pathname stored in the trial's
 * record; Markov searches read the likelihood pathname instead and also get an axis marker at the
 * equilibrium sample. The model and graph fields used here come from the base panel.
 */
package hms.gui.results;

import hec.gfx2d.G2dData;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dMarkerProperties;
import hec.gfx2d.PairedDataSet;
import hec.gfx2d.Viewport;
import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.io.PairedDataContainer;

import hms.cache.ConvergenceMarker;
import hms.cache.ConvergenceResult;
import hms.cache.OptimizationRecord;
import hms.gui.GraphOwner;
import hms.gui.color.SeriesColor;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.optimization.SearchType;
import hms.model.optimization.TrialProject;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;

/**
*   Graph of the objective function values written by an optimization trial.
*/
public class ObjectiveFunctionGraph extends BaseObjFunGraphPanel
{
  /**
  *   Creates the objective function graph and lays out its components.
  */
  
  public ObjectiveFunctionGraph(GraphOwner serien, TrialProject model)
  {
    super(serien, model);
    // initialize runs only after the base constructor has stored the owner and model, so any
    // content it builds can read them.
    initialize();
  }  
  
  
  @Override
  protected String getGraphTitle()
  {
    // The result is the legend label plus one parenthesized note, for example "<legend> (<time
    // label>: <underway message>)" while the trial is running.
    StringBuilder title = new StringBuilder(hms.Messages.get("OptObjFunGraph_LegendLabel"));
    String timeLabel = hms.Messages.get("OptObjFunGraph_ExecutionTime");
    
    if (model.getRunning())
    {
      title.append(" (");
      title.append(timeLabel);
      title.append(": ");
      title.append(hms.Messages.get("OptObjFunGraph_ExecutionUnderway"));
      title.append(")");
    }
    else
    {
      // A stored result is read only for an up-to-date trial that is not running; a stale trial
      // gets the expired note.
      if (model.isUpToDate())
      {
        // read the last trial record
        ConvergenceResult results = ProjectDataRegistry.getOptimizationResults().getResult(model.getName(), false);
        // A converged result shows its formatted execution time, but when that time is null or
        // undefined the bare legend label is returned.
        if (results.isConverged())
        {
          HecTime time = results.getExecutionTime();
          if (time != null && time.isDefined())
          {
            title.append(" (");
            title.append(timeLabel);
            title.append(": ");
            title.append(DataUtil.formatTime(time, true));
            title.append(")");
          }  
        }
        else
        {
          title.append(" (");
          title.append(timeLabel);
          title.append(": ");
          title.append(hms.Messages.get("OptObjFunGraph_ConvergenceFailed"));
          title.append(")");
        }  
      }
      else
      {
        title.append(" (");
        title.append(timeLabel);
        title.append(": ");
        title.append(hms.Messages.get("OptObjFunGraph_ExecutionExpired"));
        title.append(")");
      }
    }
    
    return title.toString();
  }  
  
  
  @Override
  protected List<G2dData> createCurves(ConvergenceResult data)
  {  
    // The record supplies the DSS file and pathname from which the curve's ordinates are read.
    OptimizationRecord record = data.getRecord();
   
    List<G2dData> curves = new ArrayList();
    
    // Simplex, univariate and differential evolution searches share one path: the objective values
    // are read from the record's own pathname.
    if ((data.getSearchType().equals(SearchType.SIMPLEX)) || (data.getSearchType().equals(SearchType.UNIVARIATE)) ||
      (data.getSearchType().equals(SearchType.DIFFERENTIALEVOLUTION)))
    {  
      HecPairedData paired = new HecPairedData();
      paired.setDSSFileName(record.getDssFileName());
      paired.setPathname(record.getPathname());
      
      HecDoubleArray xOrds = new HecDoubleArray();
      HecDoubleArray yOrds = new HecDoubleArray();
      // read fills both arrays; the number of x elements then sets the ordinate count, and the y
      // values are copied up to that count.
      paired.read(xOrds, yOrds);
      
      PairedDataContainer pdc = new PairedDataContainer();
      String[] label = new String[1];
      label[0] = "";
      // One curve with an empty label, so the container holds a single row of y ordinates.
      pdc.labels = label;
      pdc.labelsUsed = true;
      pdc.numberCurves = 1;
      pdc.xtype = "Evaluation";
      pdc.xprecision = xOrds.precision();
      pdc.xunits = hms.Messages.get("OptObjFunGraph_ObjFuncX");
      pdc.ytype = "Function Value";
      pdc.yprecision = yOrds.precision();
      pdc.yunits = hms.Messages.get("OptObjFunGraph_ObjFuncY");
      int count = xOrds.numberElements();
      pdc.numberOrdinates = count;
      pdc.xOrdinates = xOrds.getDoubleArray();
      
      // The y ordinates form a 1 × count array, matching numberCurves = 1; three evaluations give
      // ords[0] = {y0, y1, y2}.
      double[][] ords = new double[1][count];
      for (int i = 0; i < count; i++)
        ords[0][i] = yOrds.element(i).value();
      pdc.yOrdinates = ords;
      
      PairedDataSet set = new PairedDataSet(pdc);
      set.setName(hms.Messages.get("OptObjFunGraph_ObjectiveCurveName"));
      curves.add(set);
    }  
    else if (data.getSearchType().equals(SearchType.MARKOV))
    {  
      HecPairedData paired = new HecPairedData();
      // Markov search records are treated as convergence markers, which supply the likelihood
      // pathname used in place of the plain pathname.
      ConvergenceMarker recordItem = (ConvergenceMarker)record; 
      paired.setDSSFileName(recordItem.getDssFileName());
      paired.setPathname(recordItem.getLikelihoodPathname());
      
      HecDoubleArray xOrds = new HecDoubleArray();
      HecDoubleArray yOrds = new HecDoubleArray();
      paired.read(xOrds, yOrds);
      
      PairedDataContainer pdc = new PairedDataContainer();
      String[] label = new String[1];
      label[0] = "";
      pdc.labels = label;
      pdc.labelsUsed = true;
      pdc.numberCurves = 1;
      pdc.xtype = "Evaluation";
      pdc.xprecision = xOrds.precision();
      pdc.xunits = hms.Messages.get("OptObjFunGraph_ObjFuncX");
      pdc.ytype = "Function Value";
      pdc.yprecision = yOrds.precision();
      // Only the y units differ from the branch above: average likelihood rather than the
      // objective function units.
      pdc.yunits = hms.Messages.get("OptObjFunGraph_AvgLikelihoodY");
      int count = xOrds.numberElements();
      pdc.numberOrdinates = count;
      pdc.xOrdinates = xOrds.getDoubleArray();
      
      double[][] ords = new double[1][count];
      for (int i = 0; i < count; i++)
        ords[0][i] = yOrds.element(i).value();
      pdc.yOrdinates = ords;
      
      PairedDataSet set = new PairedDataSet(pdc);
      set.setName(hms.Messages.get("OptObjFunGraph_ObjectiveCurveName"));
      curves.add(set);
    }  
    
    // Any other search type gets an empty list, so the graph is built without curves.
    return curves;
  }  
  
  
  @Override
  protected void createContent()
  {
    // With no previous execution nothing is built, but paintGfx below still runs.
    if (model.hasLastExecution())
    {
      // create a paired data graph
      ConvergenceResult data = ProjectDataRegistry.getOptimizationResults().getResult(model.getName(), false);
      OptimizationRecord record = data.getRecord();
      List<G2dData> graphData = createCurves(data);
      String objTitle = objectiveTitle(record);
      // The single dark red, solid, 2-pixel line style lines up with the single curve createCurves
      // returns.
      List<G2dLineProperties> lineStyles = new ArrayList();
      
      G2dLineProperties optimalItem = new G2dLineProperties();
      optimalItem.setDrawPoints(false);
      optimalItem.setDrawLine(true);
      optimalItem.setLineWidth(2.0f);
      optimalItem.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
      optimalItem.setLineColor(SeriesColor.DARK_RED.themedColor());
      lineStyles.add(optimalItem);
      
      // The legend border title is set only after buildComponents has created the legend panel.
      graph.buildComponents(graphData, lineStyles, false, true);
      graph.getLegendPanel().setBorder(BorderFactory.createTitledBorder(getGraphTitle()));
      graph.setLabelFontSizes(12, 8, 12, 16);
      graph.setTicFontSizes(12, 8, 12, 16);
      graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
      graph.setTitle(objTitle);
      
      //  add the equilibrium sample number if the optimization type is Markov chain
      if (data.getSearchType().equals(SearchType.MARKOV))
      {
        // The marker index is used as an x position; zero or a negative value means no equilibrium
        // sample, so no marker is drawn.
        double sampleNumber = ((ConvergenceMarker)data.getRecord()).getIndex();
        if (sampleNumber > 0)
        {
          G2dMarkerProperties sample = new G2dMarkerProperties();
          sample.setMarkerValue(sampleNumber);
          sample.setMarkerLabel(hms.Messages.get("OptParamGraph_EquilibriumSample"));
          sample.setLabelColor(SeriesColor.MARKER.themedColor());
          sample.setDrawLabel(true);
          sample.setDrawOnAxis(0);
          sample.setLineColor(SeriesColor.MARKER.themedColor());
          sample.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
          sample.setDrawLine(true);
          // The marker goes on the first viewport, which holds the single curve.
          graph.getViewportVector().firstElement().addAxisMarker(sample);
        }  
      }  
    }  
    graph.paintGfx();
  }  
  
  
}
