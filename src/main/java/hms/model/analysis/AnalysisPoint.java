/*
 * Represents one point of an analysis held by a DepthAreaAnalysis context, tied by name to a basin
 * element, and keeps private copies of the elements upstream of it. getElements builds those
 * copies lazily from the context's basin model, resolving the element and the met model first, and
 * attaches one adapter per recognized copy to the matching element in the model. The adapters call
 * refreshChildren when links change, which rebuilds copies and adapters, or computeFor when an
 * element's data changes, which copies that data into the matching copy. Removal, change and
 * invalidate drop the copies so the next getElements rebuilds them, and dispose releases
 * everything.
 */
package hms.model.analysis;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.Hms;
import hms.ParameterValue;
import hms.R;
import hms.model.Identifiable;
import hms.model.Project;
import hms.model.ProjectObserver;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinElementType;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.ComponentEventAdapter;
import hms.model.basin.Diversion;
import hms.model.basin.JunctionElement;
import hms.model.basin.Reservoir;
import hms.model.basin.Sink;
import hms.model.basin.SourceBasin;
import hms.model.basin.Subbasin;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ElementType;
import hms.util.FileUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

public class AnalysisPoint extends Identifiable implements Comparable {
   /**
    * Copies of the upstream elements. Null means they are rebuilt on the next getElements call,
    * and they stay null while the element or basin model cannot be found.
    */
   private List<BasinElement2> elements = null;
   /**
    * Stored by reference, so clearSavedElements empties the very list a caller passed to
    * setSavedElements.
    */
   private List<BasinElement2> savedElements;
   /**
    * Package-private so AnalysisPointProjectListener can point it at the engine's project when one
    * is opened. dispose nulls it, which makes loadMetStation skip its lookup.
    */
   Project project;
   private DepthAreaAnalysis context;
   /**
    * Met model held through a MetProxy. The proxy is released in dispose, or at once when loading
    * finds no model.
    */
   private MetModel metStation = null;
   private BasinModel2 network = null;
   /**
    * The basin model's own element with this point's name, looked up lazily by loadElement and
    * null until found.
    */
   private BasinElement2 element = null;
   private final ParameterValue symbology;
   /**
    * One adapter per upstream copy whose type createAdapters recognizes. The field is final, so it
    * is cleared rather than replaced.
    */
   private final Vector<ComponentEventAdapter> adapters;
   private ProjectObserver listener;

   /**
    * Starts with no element, copies or met model. All of these are resolved on first use through
    * getElements or getElement.
    */
   AnalysisPoint(String name, DepthAreaAnalysis context) {
      super(name, 0, 0.0D, 0.0D, 0.0D, 0.0D);
      this.context = context;
      this.symbology = new ParameterValue(R.c, 0);
      this.project = ProjectDataRegistry.getProject();
      this.adapters = new Vector();
      this.initListener();
   }

   /**
    * Takes identity and symbology from source but none of its resolved state, so the element and
    * upstream copies are looked up again against this point's own context.
    */
   AnalysisPoint(AnalysisPoint source, DepthAreaAnalysis context) {
      super(source);
      this.touchModifiedTime();
      this.context = context;
      this.element = null;
      this.symbology = new ParameterValue(source.symbology);
      this.project = ProjectDataRegistry.getProject();
      this.adapters = new Vector();
      this.initListener();
   }

   private void initListener() {
      // Created for both constructors and detached in dispose.
      this.listener = new AnalysisPointProjectListener(this, Hms.hmsEngine());
   }

   @Override
   public void dispose() {
      if (this.metStation != null) {
         // The proxy is fetched again by the station's name, since only the model is kept. The
         // field is cleared before release, so the point never holds a model whose proxy has been
         // released.
         MetProxy metProxy = ProjectDataRegistry.getProject().getMetProxy(this.metStation.name());
         this.metStation = null;
         metProxy.release();
      }

      this.element = null;
      this.project = null;
      // Disposes the copies, then detaches the adapters, whose onUpdate nulls their owner, so
      // adapter events arriving later do not reach this point.
      this.disposeElements();
      this.disposeAdapters();
      this.clearSavedElements();
      this.elements = null;
      this.context = null;
      // The listener is detached so project events stop updating a disposed point.
      Optional.ofNullable(this.listener).ifPresent(ProjectObserver::detach);
      this.listener = null;
      super.dispose();
   }

   @Override
   public ElementType getProjectSettings() {
      return ElementType.ANALYSIS_POINT;
   }

   /**
    * Returns null when there is no basin model or no matching element. Otherwise it returns the
    * cached copies, which are rebuilt only after they have been dropped.
    */
   public List<BasinElement2> getElements() {
      // A subbasin without a basin is stale and has to be looked up again.
      if (this.element instanceof Subbasin && ((Subbasin)this.element).getBasin() == null) {
         // Dropping both forces a fresh lookup of the element and a rebuild of the copies below.
         this.elements = null;
         this.element = null;
      }

      if (this.elements == null) {
         if (this.element == null) {
            this.loadElement();
         }

         if (this.metStation == null) {
            this.loadMetStation();
         }

         if (this.element != null) {
            // Adapters from an earlier build are detached before new ones are made, so stale
            // adapters stop calling back.
            this.disposeAdapters();
            BasinModel2 basinModel = this.context.getBasinModel();
            // Without a basin model the copies stay null and the next call tries again.
            if (basinModel != null) {
               this.elements = this.copyUpstream(basinModel);
               this.createAdapters(basinModel);
            }
         }
      }

      return this.elements;
   }

   // The point keeps copies of the upstream elements (it disposes them when it rebuilds them and copies the
   // basin's changes into them), made in the basin as the basin's copy makes its elements, leaving the basin unmodified.
   private List<BasinElement2> copyUpstream(BasinModel2 basinModel) {
      List<BasinElement2> copies = new Vector<>();
      boolean modified = basinModel.isModified();
      basinModel.setAcceptModelModified(false);
      // The model's element is passed in, and the copies keep the order of the list that
      // getUpstreamElements returns.
      for (BasinElement2 source : basinModel.getUpstreamElements(this.element)) {
         copies.add(basinModel.copyOfElement(source));
      }
      basinModel.setModified(modified);
      basinModel.setAcceptModelModified(true);
      return copies;
   }

   /**
    * Returns the stored list itself, or null after clearSavedElements.
    */
   public List<BasinElement2> getSavedElements() {
      return this.savedElements;
   }

   protected void setSavedElements(List<BasinElement2> savedElements) {
      this.savedElements = savedElements;
   }

   protected void clearSavedElements() {
      if (this.savedElements != null) {
         this.savedElements.clear();
         this.savedElements = null;
      }

   }

   /**
    * Called by the adapters when links change. Unlike getElements, it does not reload the element
    * or met model, and it rebuilds even when copies already exist. Detaching the adapters nulls
    * the owner of the adapter that made this call, and fresh adapters take its place.
    */
   final void refreshChildren() {
      // An empty list produced no adapters, so only a non-empty one needs disposing before it is
      // replaced.
      if (this.elements != null && this.elements.size() > 0) {
         this.disposeAdapters();
         this.disposeElements();
      }

      // If the element or basin model is missing, the copies stay null after the dispose above,
      // and getElements will retry.
      if (this.element != null) {
         BasinModel2 basinModel = this.context.getBasinModel();
         if (basinModel != null) {
            this.elements = this.copyUpstream(basinModel);
            this.createAdapters(basinModel);
         }
      }

   }

   private void disposeElements() {
      if (this.elements != null) {
         // Iterates over a snapshot, so changes to the list while elements are disposed do not
         // disturb the loop.
         Iterator iterator = (new Vector(this.elements)).iterator();

         while(iterator.hasNext()) {
            BasinElement2 basinElement = (BasinElement2)iterator.next();
            basinElement.dispose();
         }

         // Clearing and then nulling makes the next getElements rebuild from the basin model.
         this.elements.clear();
         this.elements = null;
      }

   }

   private void disposeAdapters() {
      if (this.adapters != null) {
         // Snapshot for the same reason as in disposeElements. Each onUpdate detaches one adapter
         // from this point.
         Iterator iterator = (new Vector(this.adapters)).iterator();

         while(iterator.hasNext()) {
            ComponentEventAdapter adapter = (ComponentEventAdapter)iterator.next();
            adapter.onUpdate();
         }

         this.adapters.clear();
      }

   }

   // Watches the model's own copy of each upstream element for changes.
   private void createAdapters(BasinModel2 basinModel) {
      // Each copy is matched to the model element of the same name, and the adapter is registered
      // on that model element, not on the copy.
      Iterator iterator = this.elements.iterator();

      while(iterator.hasNext()) {
         ComponentEventAdapter adapter = null;
         BasinElement2 upstream = (BasinElement2)iterator.next();
         BasinElement2 modelElement = basinModel.getElement(upstream.getName());
         if (upstream.getElementType().equals(ElementType.DIVERSION)) {
            adapter = new DiversionAdapter((Diversion)modelElement, this);
         } else if (upstream.getElementType().equals(ElementType.JUNCTION)) {
            adapter = new JunctionAdapter((JunctionElement)modelElement, this);
         } else if (upstream.getElementType().equals(ElementType.REACH)) {
            adapter = new ReachAdapter((BasinModel)modelElement, this);
         } else if (upstream.getElementType().equals(ElementType.RESERVOIR)) {
            adapter = new ReservoirAdapter((Reservoir)modelElement, this);
         } else if (upstream.getElementType().equals(ElementType.SOURCE)) {
            adapter = new SourceAdapter((SourceBasin)modelElement, this);
         } else if (upstream.getElementType().equals(ElementType.SUBBASIN)) {
            adapter = new SubbasinAdapter((Subbasin)modelElement, this);
         } else if (upstream.getElementType().equals(ElementType.SINK)) {
            adapter = new SinkAdapter((Sink)modelElement, this);
         }

         // Copies of any other element type get no adapter.
         if (adapter != null) {
            this.adapters.add(adapter);
         }
      }

   }

   public BasinElement2 getElement() {
      // On failure loadElement reports an error and this returns null. The lookup is then repeated
      // on each later call.
      if (this.element == null) {
         this.loadElement();
      }

      return this.element;
   }

   /**
    * Throws NullPointerException when the element cannot be found, since getElement then returns
    * null.
    */
   protected String getElementName() {
      return this.getElement().getName();
   }

   /** The basin element of this analysis point. */
   public BasinElement2 getBasinElement() {
      return this.getElement();
   }

   // Sum of the upstream elements' counts, plus one if the upstream network is invalid.
   public int getTotalCount() {
      int total = 0;
      List list = this.getElements();
      int size = list == null ? 0 : list.size();

      // For example, copies that validate to 0, 2 and 1 give 3, and an invalid network below makes
      // it 4.
      for(int i = 0; i < size; ++i) {
         total += ((BasinElement2)list.get(i)).validate();
      }

      // getElements above has already tried to load the element, so null here means it could not
      // be found.
      if (this.element == null || !this.isValid(this.element)) {
         ++total;
      }

      return total;
   }

   /**
    * Walks upstream from basinElement through its inflow links. A source is invalid when its flow
    * method is unspecified. Any other element is invalid when something upstream of it is, and one
    * without inflow links is valid. The loop does not stop at the first failure, so every bad
    * source upstream gets its own error report.
    */
   private boolean isValid(BasinElement2 basinElement) {
      boolean valid = true;
      if (basinElement.getElementType().equals(ElementType.SOURCE)) {
         SourceBasin source = (SourceBasin)basinElement;
         if (source.getFlowMethodType() == hms.model.basin.FlowMethod.UNSPECIFIED) {
            Object[] args = new Object[]{source.getName()};
            this.reportError(11005, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            valid = false;
         }
      } else if (basinElement.getInflowLinks().size() > 0) {
         List links = basinElement.getInflowLinks();
         int size = links.size();

         for(int i = 0; i < size; ++i) {
            if (!this.isValid(((BasinElementType)links.get(i)).getUpstream().getElement())) {
               valid = false;
            }
         }
      }

      return valid;
   }

   // Returns 0 on success, -1 without a basin model, -2 if the element is not in it.
   private int loadElement() {
      int result = 0;
      BasinModel2 basinModel = this.context.getBasinModel();
      if (basinModel != null) {
         // The point's own name is the key, which is why renameElement keeps the two names in
         // step.
         this.element = basinModel.getElement(this.getName());
      } else {
         this.reportError(11001, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         this.element = null;
         result = -1;
      }

      // Checked separately so that a missing basin model yields -1, and only a model lacking this
      // name yields -2.
      if (basinModel != null && this.element == null) {
         Object[] args = new Object[]{this.getName(), basinModel.name()};
         this.reportError(11003, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         result = -2;
      }

      return result;
   }

   private int loadMetStation() {
      // Returns -5 when the proxy has no met model. Without a project nothing is loaded and 0 is
      // returned.
      int result = 0;
      if (this.project != null) {
         MetProxy metProxy = this.project.getMetProxy(this.context.getMetModelName());
         this.metStation = metProxy.getMetModel();
         if (this.metStation == null) {
            this.reportError(11002, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            result = -5;
            // Released at once, since no model is kept through which dispose could release it
            // later.
            metProxy.release();
         }
      }

      return result;
   }

   /**
    * Copies target's data into the first copy whose name matches under DataUtil.nameComparator and
    * returns copyFrom's result, or 0 when no copy matches. With the copies null it throws
    * NullPointerException, which the adapters' catch blocks swallow.
    */
   public int computeFor(BasinElement2 target) {
      int result = 0;
      int size = this.elements.size();

      for(int i = 0; i < size; ++i) {
         BasinElement2 candidate = this.elements.get(i);
         if (DataUtil.nameComparator().equals(candidate.getName(), target.getName())) {
            result = candidate.copyFrom(target);
            break;
         }
      }

      return result;
   }

   /**
    * Whatever the name, all copies and adapters are dropped, and getElements rebuilds them on its
    * next call.
    */
   public void onElementRemoved(String name) {
      this.disposeElements();
      this.disposeAdapters();
   }

   /**
    * Like onElementRemoved, this drops everything regardless of the name.
    */
   public void onElementChanged(String name) {
      this.disposeElements();
      this.disposeAdapters();
   }

   /**
    * Same as the two handlers above, and it also updates the modified time.
    */
   public void invalidate() {
      this.disposeElements();
      this.disposeAdapters();
      this.touchModifiedTime();
   }

   public void renameElement(String oldName, String newName) {
      // the point is named after its element and finds it by that name
      if (DataUtil.nameComparator().equals(this.getName(), oldName)) {
         this.setName(newName);
      }
      // The model element is renamed as well, then the first copy with the old name. Any later
      // copy with the same name keeps the old one.
      if (this.element != null && DataUtil.nameComparator().equals(this.element.getName(), oldName)) {
         this.element.setName(newName);
      }

      if (this.elements != null && this.elements.size() > 0) {
         Iterator iterator = this.elements.iterator();

         while(iterator.hasNext()) {
            BasinElement2 basinElement = (BasinElement2)iterator.next();
            if (DataUtil.nameComparator().equals(basinElement.getName(), oldName)) {
               basinElement.setName(newName);
               break;
            }
         }
      }

   }

   /**
    * Joins the context's record pathname and the sanitized point name with '>'. For example,
    * pathname A/b and a name that sanitizing leaves as Outlet give A/b>Outlet.
    */
   public String getPath() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.context.getRecordPathname()).append(">").append(FileUtil.sanitizeName(this.getName()));
      return builder.toString();
   }

   /**
    * Orders the two names by DataUtil.nameComparator.
    */
   public int compareByName(AnalysisPoint other) {
      String name = this.getName();
      String otherName = other.getName();
      return DataUtil.nameComparator().compare(name, otherName);
   }

   private DepthAreaAnalysis getContext() {
      return this.context;
   }

   /**
    * All errors go to the context's notifyErrorMessage. After dispose the context is null, so
    * reporting then throws NullPointerException.
    */
   private void reportError(final int code, final Object[] args, final ErrorLevel level, final ErrorDestination destination) {
      this.getContext().notifyErrorMessage(code, args, level, destination);
   }

   @Override
   public int compareTo(Object other) {
      return this.compareByName((AnalysisPoint)other);
   }
}
