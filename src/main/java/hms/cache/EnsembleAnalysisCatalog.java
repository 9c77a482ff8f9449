/*
 * Answers questions about a project's ensemble analyses: which results store holds a member's
 * results, whether an analysis has run, which of its points are current, and the results object
 * for one point. The constructor watches every existing analysis and installs a listener that
 * watches analyses added later and stops watching removed ones; dispose detaches that listener.
 * Currency checks compare stored run times with the modification times of basin elements, subbasin
 * met components and the analysis or member itself. They acquire basin and met models for the
 * check and release them in finally blocks. Several getters only delegate to getAnalysisPoint.
 */
package hms.cache;

import hec.heclib.util.HecTime;

import hms.Messages;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataUtil;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.ensemble.EnsembleListener2;
import hms.model.ensemble.EnsembleManager;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ComputeBase;
import hms.model.project.ElementType;
import hms.model.project.ProjectModels;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;
import java.util.logging.Logger;

public class EnsembleAnalysisCatalog extends ProjectCache {
   static final Logger LOG = Logger.getLogger(EnsembleAnalysisCatalog.class.getName());

   private EnsembleListener2 listener;

   /**
    * Analyses that exist now are watched here; analyses added later are watched through the
    * listener's onEnsembleAdded.
    */
   public EnsembleAnalysisCatalog(Project project) {
      super(project);

      initListener();

      final EnsembleManager manager = getAnalysisManager();
      List<EnsembleAnalysis> list = manager.getEnsembles();

      for (EnsembleAnalysis analysis : list) {
         watchElement(analysis);
      }
   }

   private void initListener() {
      listener = new EnsembleAnalysisListener(this, getAnalysisManager());
   }

   /**
    * This method is responsible for returning a result store object
    * which contains all the results for a given analysis and a given
    * <I>type</I> of run.
    * 
    * @param analysisName
    *           The name of the ensemble analysis whose results you want.
    * @param runType
    *           The <I>type</I> of result you want.
    * @return The {@link ElementStateStore} object which contains the element
    *         state (simulation) results for a run of the given type (<I>Run</I>
    *         , <I>Forecast</I>, or <I>Uncertainty</I>).
    */
   public ElementStateStore resultsFor(String analysisName, String runType) {
      // runType is compared with the localized run-type texts, so it must be the display text; any
      // other value returns null. The matching run, forecast alternative or uncertainty analysis
      // supplies its own state store.
      ElementStateStore store = null;

      lock.lock();
      try {
         if (runType.equals(Messages.getText("EnsembleAnalysis_RunType"))) {
            store = project.getRunManager().findRun(analysisName).getStateStore();
         }
         else if (runType.equals(Messages.getText("EnsembleAnalysis_ForecastType"))) {
            store = project.getForecastManager().findAlternative(analysisName).getStateStore();
         }
         else if (runType.equals(Messages.getText("EnsembleAnalysis_UncertaintyType"))) {
            store = project.getMonteCarloManager().findAnalysis(analysisName).getStateStore();
         }
      } finally {
         lock.unlock();
      }
      return store;
   }

   private EnsembleManager getAnalysisManager() {
      return project.getEnsembleAnalysisManager();
   }

   public EnsembleAnalysis getAnalysis(String name) {
      return getAnalysisManager().findEnsemble(name);
   }

   /**
    * This method reports whether a given analysis exists and is active.
    *
    * @param analysisName The name of the ensemble analysis.
    * @return <CODE>true</CODE> if the analysis is active.
    */
   public boolean isActive(String analysisName) {
      // Active means that the analysis exists and has a recorded last execution, so an unknown
      // name gives false; hasResults applies the same test.
      final EnsembleAnalysis analysis = project.getEnsembleAnalysisManager().findEnsemble(analysisName);
      boolean isActive = false;

      if (analysis != null) {
         isActive = analysis.hasLastExecution();
      }
      return isActive;
   }

   @Override
   public void dispose() {
      super.dispose();

      listener.detach();
      listener = null;
   }

   /**
    * Points whose names match no element of the analysis's basin model are left out of the list.
    * Points with no stored results are marked NOT_AVAILABLE, and the rest are marked current or
    * out of date.
    */
   public List<ElementDescriptor> getPointStatuses(String analysisName) {
      List<ElementDescriptor> statusList = new ArrayList<>();
      final EnsembleAnalysis analysis = getAnalysis(analysisName);
      DataFiles dataFiles = analysis.getDataFiles();
      HecTime lastRunTime = dataFiles.getExecutionTime();
      List<hms.model.ensemble.AnalysisPoint> pointList = analysis.getAnalysisPoints();
      final BasinModel3 basinFutureModel = project.getBasinProxy(analysis.getBasinName());
      final MetProxy metFutureModel = project.getMetProxy(analysis.getMetName());

      ProjectModels models = null;
      try {
         // The models are acquired inside the try, so the finally block releases both proxies even
         // when acquiring or the loop fails; models is detached only if ProjectModels.create
         // returned.
         final BasinModel2 basinModel = basinFutureModel.acquireModel();
         final MetModel metModel = metFutureModel.acquire();

         models = ProjectModels.create(basinModel, metModel);

         for (hms.model.ensemble.AnalysisPoint propPoint : pointList) {
            final String elementName = propPoint.getName();
            BasinElement2 element = basinModel.findElementByName(elementName);

            if (element == null) {
               continue;
            }

            final ElementType elementType = element.getElementType();
            ElementDescriptor descriptor = new ElementDescriptor(elementName, elementType);
            AnalysisPointResults analysisElement = dataFiles.findPoint(elementName);

            if (analysisElement == null) {
               descriptor.setStatus(ElementStatus.NOT_AVAILABLE);
               statusList.add(descriptor);
               continue;
            }
            // lastLoadedTime is basically the greater of the element modification time, or the modification time of any
            // referenced met component.

            HecTime lastLoadedTime = element.computeTime(lastRunTime, true, Optional.empty());

            // Subbasins also count their met component's modification time. lastLoadedTime is only
            // ever raised, so it ends at the latest of the element, met component and analysis
            // times.
            if (elementType.equals(ElementType.SUBBASIN)) {
               HecTime metComponentModTime = metModel.getComponentModifiedTime(element.getName());
               if ((metComponentModTime != null) && (metComponentModTime.isDefined())) {
                  if (metComponentModTime.greaterThan(lastLoadedTime)) {
                     lastLoadedTime.set(metComponentModTime);
                  }
               }
            }
            if (analysis.getLastModified().greaterThan(lastLoadedTime)) {
               lastLoadedTime.set(analysis.getLastModified());
            }

            // For example, with a run at 10:00, an element modified at 09:00 and a met component
            // modified at 11:00, lastLoadedTime becomes 11:00 and the point is OUT_OF_DATE; equal
            // times count as current.
            if (lastRunTime.greaterThanEqualTo(lastLoadedTime)) {
               descriptor.setStatus(ElementStatus.IS_CURRENT);
            }
            else {
               descriptor.setStatus(ElementStatus.OUT_OF_DATE);
            }
            statusList.add(descriptor);
         }
      } finally {
         if (models != null) {
            models.detach();
         }
         basinFutureModel.release();
         metFutureModel.release();
      }
      return statusList;
   }

   /**
    * This method returns the results for one point of an analysis.
    * 
    * @param analysisName
    *           The name of the ensemble analysis.
    * @param pointName
    *           The name of the analysis point.
    * @return The results for the point, or null if the analysis has no such point.
    */
   public EnsembleResults getAnalysisPoint(String analysisName, String pointName) {
      // Builds a new EnsembleResults on every call rather than caching one.
      final EnsembleAnalysis analysis = getAnalysis(analysisName);
      EnsembleResults ensembleResult = null;
      hms.model.ensemble.AnalysisPoint point = analysis.findPoint(pointName);

      if (point != null) {
         ensembleResult = new EnsembleResults(point);
      }
      return ensembleResult;
   }

   /** True when the analysis has been executed. */
   public boolean hasResults(String analysisName) {
      EnsembleAnalysis analysis = getAnalysis(analysisName);
      return analysis != null && analysis.hasLastExecution();
   }

   /** The results for one point of the analysis; null when it has no such point. */
   public EnsembleResults getElementResults(String analysisName, String pointName) {
      return getAnalysisPoint(analysisName, pointName);
   }

   /**
    * An analysis is current only when every member exists, has executed, and has no basin element
    * newer than its stored run time; an analysis with no members counts as current. The check
    * stops at the first failure.
    */
   public boolean isCurrent(String analysisName) {
      boolean isCurrent = true;

      final EnsembleAnalysis analysis = getAnalysis(analysisName);
      List<ComputeBase> members = analysis.getMembers();

      for (ComputeBase member : members) {
         if ((member == null) || !member.hasLastExecution()) {
            isCurrent = false;
            break;
         }

         // Each member's results come from the store for the analysis's run type, matched against
         // the localized texts in resultsFor.
         ElementStateStore memberStore = resultsFor(member.getName(), analysis.getRunType());
         final BasinModel3 basinFutureModel = project.getBasinProxy(member.getBasinName());
         final MetProxy metFutureModel = project.getMetProxy(member.getMetName());

         final BasinModel2 basinModel = basinFutureModel.acquireModel();
         final MetModel metModel = metFutureModel.acquire();

         final ProjectModels models = ProjectModels.create(basinModel, metModel);

         try {
            List<BasinElement2> elementList = basinModel.getElementsOfType(ElementType.UNSPECIFIED);
            Optional totalWatershedMap;

            // One collator-ordered map is created per member and passed to every element's
            // computeTime, so whatever it collects carries over from one element to the next
            // within that member.
            totalWatershedMap = Optional.of(new TreeMap<>(DataUtil.createCollator()));

            for (BasinElement2 element : elementList) {
               final HecTime runTime = memberStore.getElementTime(element.getName());
               HecTime modifiedTime = element.computeTime(runTime, true, totalWatershedMap);

               if (element.getElementType().equals(ElementType.SUBBASIN)) {
                  HecTime metModifiedTime = metModel.getComponentModifiedTime(element.getName());
                  if ((metModifiedTime != null) && (metModifiedTime.isDefined())) {
                     if (metModifiedTime.greaterThan(modifiedTime)) {
                        modifiedTime.set(metModifiedTime);
                     }
                  }
               }
               if (member.getLastModified().greaterThan(modifiedTime)) {
                  modifiedTime.set(member.getLastModified());
               }
               // modifiedTime is raised in the same way as in getPointStatuses; a run time
               // strictly earlier than it makes the member stale.
               if (runTime.lessThan(modifiedTime)) {
                  isCurrent = false;
                  break;
               }
            }
         } finally {
            // Releasing on each iteration means that only one member's models are held at a time.
            models.detach();
            basinFutureModel.release();
            metFutureModel.release();
         }
         // The inner break only leaves the element loop, so this also ends the member loop.
         if (!isCurrent) {
            break;
         }
      }
      return isCurrent;
   }

   /**
    * getElementSummary, getEnsembleResults and getTypedElement all return exactly what
    * getElementResults returns.
    */
   public EnsembleResults getElementSummary(String analysisName, String pointName) {
      return getElementResults(analysisName, pointName);
   }

   public EnsembleResults getEnsembleResults(String analysisName, String pointName) {
      return getElementResults(analysisName, pointName);
   }

   public EnsembleResults getTypedElement(String analysisName, String pointName) {
      return getElementResults(analysisName, pointName);
   }
}
