/*
 * Tracks whether the Monte Carlo analyses of a project are current with their basin and
 * meteorologic models. Change events from the base cache and from the store listener become pooled
 * ElementUpdateTask or ElementInvalidateTask jobs. Those jobs read stored compute times back
 * through getElementData and push per-element verdicts to listeners. The synchronous queries apply
 * one rule to elements, uncertain parameters or a whole analysis: a result is current when its
 * compute time is not earlier than the latest change to the element, its subbasin meteorology or
 * the analysis. Each query acquires basin and meteorologic proxies and releases them in finally.
 */
package hms.cache;

import hec.heclib.util.HecTime;

import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataUtil;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.montecarlo.Element2;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloParameter;
import hms.model.montecarlo.MonteCarloStore;
import hms.model.montecarlo.UncertaintyParameterType;
import hms.model.project.ComputeBase;
import hms.model.project.ElementType;
import hms.model.project.ProjectModels;
import hms.util.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;

public class SimulationStatusManager extends ProjectCache {

	private MonteCarloListener listener;

	public SimulationStatusManager(Project project) {
		super(project);
		// Analyses already in the store are watched here; the listener covers those added
		// afterward.
		listener = new MonteCarloListener(this, getMonteCarloManager(), this);
		for (MonteCarloAnalysis analysis : getMonteCarloManager().getComponents()) {
			watchElement(analysis);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// Detaching clears the listener's manager reference, so store events that arrive afterward
		// are ignored.
		listener.detach();
		listener = null;
	}

	/**
	 * Builds one descriptor per analysis element that still exists in the basin and skips names
	 * the basin no longer has. Elements without a stored result are NOT_AVAILABLE. The rest
	 * compare the analysis compute time sst with their latest change time.
	 */
	public List<ElementDescriptor> checkCurrentStatus(String name) {
		List<ElementDescriptor> ret = new ArrayList<>();
		MonteCarloAnalysis analysis = getElement(name);
		ModelSet data = analysis.getResultSet();
		HecTime sst = data.getComputeTime();

		List<Element2> comps = analysis.getElementList();
		BasinModel3 basin3 = project.getBasinProxy(analysis.getBasinName());
		MetProxy met2 = project.getMetProxy(analysis.getMetName());
		try {
			BasinModel2 basin = basin3.acquireModel();
			MetModel met = met2.acquire();
			ProjectModels models = ProjectModels.create(basin, met);
			for (Element2 c : comps) {
				String elemName = c.getElementName();
				BasinElement2 elem = basin.findElementByName(elemName);
				if (elem != null) {
					ElementType type = elem.getElementType();
					ElementDescriptor view = new ElementDescriptor(elemName, type);
					if (data.getElementResult(elemName) == null) {
						view.setStatus(ElementStatus.NOT_AVAILABLE);
					}
					else {
						HecTime ct = sst;
						// Optional.empty() gives computeTime no map shared between elements,
						// unlike the update task and isCurrent.
						HecTime lc = elem.computeTime(ct, true, Optional.empty());
						if (type.equals(ElementType.SUBBASIN)) {
							HecTime lastMet = met.getComponentModifiedTime(elem.getName());
							if (lastMet != null && lastMet.isDefined()) {
								if (lastMet.greaterThan(lc)) lc.set(lastMet);
							}
						}
						if (analysis.getLastModified().greaterThan(lc)) lc.set(analysis.getLastModified());
						// Equal times count as current: ct 10:00 with lc 10:00 is IS_CURRENT,
						// while lc 10:01 is OUT_OF_DATE.
						if (ct.greaterThanEqualTo(lc)) {
							view.setStatus(ElementStatus.IS_CURRENT);
						}
						else {
							view.setStatus(ElementStatus.OUT_OF_DATE);
						}
					}
					ret.add(view);
				}
			}
			models.detach();
		}
		finally {
			basin3.release();
			met2.release();
		}

		return ret;
	}

	/**
	 * Reports currency for each uncertain parameter that has a variable; parameters without one
	 * are skipped and get no record.
	 */
	public List<StatusRecord> getVariableStatus(String name) {
		List<StatusRecord> ret = new ArrayList<>();
		MonteCarloAnalysis analysis = getElement(name);
		ModelSet data = analysis.getResultSet();
		HecTime sst = data.getComputeTime();

		List<MonteCarloParameter> varList = analysis.getParameterList();
		BasinModel3 basin3 = project.getBasinProxy(analysis.getBasinName());
		MetProxy met2 = project.getMetProxy(analysis.getMetName());
		ProjectModels models = null;
		try {
			BasinModel2 basin = basin3.acquireModel();
			MetModel met = met2.acquire();
			models = ProjectModels.create(basin, met);
			// One HecTime is reused and reset to undefined for each parameter. A parameter type
			// with no branch below, or a basin element no longer found, therefore leaves its
			// record with no status set.
			HecTime modTime = new HecTime(10);
			for (MonteCarloParameter var : varList) {
				if (var.hasVariable() == false) continue;
				String elemName = var.getElementName();
				String label = var.getDataSpec().getDescriptor().getDisplayName(true);
				StatusRecord rec = new StatusRecord(elemName, label);
				if (data.getParameterResult(var) == null) {
					rec.setStatus(ElementStatus.NOT_AVAILABLE);
				}
				else {
					modTime.setUndefined();
					UncertaintyParameterType type = var.getType();
					if (type.equals(UncertaintyParameterType.BASIN_ELEMENT)) {
						BasinElement2 elem = basin.findElementByName(elemName);
						if (elem != null) {
							ElementType etype = elem.getElementType();
							HecTime ct = sst;
							HecTime lc = elem.computeTime(ct, true, Optional.empty());
							modTime.set(lc);
							if (etype.equals(ElementType.SUBBASIN)) {
								HecTime lastMet = met.getComponentModifiedTime(elem.getName());
								if (lastMet != null && lastMet.isDefined()) {
									if (lastMet.greaterThan(modTime)) modTime.set(lastMet);
								}
							}
						}
					}
					else if (type.equals(UncertaintyParameterType.SHORTWAVE_RADIATION)) {
						// For meteorologic methods the change time is the later of the method's
						// own edit and its data edit.
						modTime.set(met.getShortwaveMethod().getModifiedTime());
						HecTime ct = met.getShortwaveMethod().getDataModifiedTime();
						if (ct.greaterThan(modTime)) modTime.set(ct);
					}
					else if (type.equals(UncertaintyParameterType.LONGWAVE_RADIATION)) {
						modTime.set(met.getLongwaveMethod().getModifiedTime());
						HecTime ct = met.getLongwaveMethod().getDataModifiedTime();
						if (ct.greaterThan(modTime)) modTime.set(ct);
					}
					else if (type.equals(UncertaintyParameterType.PRECIP)) {
						modTime.set(met.getPrecipMethod().getModifiedTime());
						HecTime ct = met.getPrecipMethod().getDataModifiedTime();
						if (ct.greaterThan(modTime)) modTime.set(ct);
					}
					else if (type.equals(UncertaintyParameterType.ET)) {
						modTime.set(met.getEvapMethod().getModifiedTime());
						HecTime ct = met.getEvapMethod().getDataModifiedTime();
						if (ct.greaterThan(modTime)) modTime.set(ct);
					}
					else if (type.equals(UncertaintyParameterType.SNOW)) {
						modTime.set(met.getSnowmeltMethod().getModifiedTime());
						HecTime ct = met.getSnowmeltMethod().getDataModifiedTime();
						if (ct.greaterThan(modTime)) modTime.set(ct);
					}
					else if (type.equals(UncertaintyParameterType.COMPUTE_SPEC)) {
						// COMPUTE_SPEC depends only on the analysis itself.
						modTime.set(analysis.getLastModified());
					}
					if (modTime.isDefined()) {
						// The analysis edit time always counts, so editing the analysis after sst
						// puts every parameter with a defined time out of date.
						if (analysis.getLastModified().greaterThan(modTime)) modTime.set(analysis.getLastModified());
						if (sst.greaterThanEqualTo(modTime)) {
							rec.setStatus(ElementStatus.IS_CURRENT);
						}
						else {
							rec.setStatus(ElementStatus.OUT_OF_DATE);
						}
					}
				}
				ret.add(rec);
			}
		}
		finally {
			// models stays null if acquiring or creating failed, so only a model set that was
			// created is detached.
			if (models != null) models.detach();
			basin3.release();
			met2.release();
		}
		
		return ret;
	}

	private MonteCarloStore getMonteCarloManager() {
		return project.getMonteCarloManager();
	}

	/**
	 * Looks the analysis up in the project's Monte Carlo store on each call; nothing is kept here.
	 */
	public MonteCarloAnalysis getElement(String name) {
		MonteCarloAnalysis ret = getMonteCarloManager().findComponent(name);
		return ret;
	}

	/**
	 * Returns null when the analysis has no element of that name; otherwise the result wraps that
	 * element.
	 */
	public MonteCarloResults findRecord(String id, String name) {
		MonteCarloAnalysis analysis = getElement(id);
		MonteCarloResults results = null;
		Element2 observation = analysis.findElement(name);
		if (observation != null) {
			results = new MonteCarloResults(observation);
		}
		return results;
	}

	/** The results of the analysis for the named element; null when it has no such element. */
	public MonteCarloResults getElementResults(String analysis, String element) {
		return findRecord(analysis, element);
	}

	/**
	 * Reads the result set under the lock inherited from ProjectCache; this is how the pooled
	 * update task reaches stored element times.
	 */
	public ElementStateStore getElementData(String name) {
		lock.lock();
		try {
			return getElement(name).getResultSet();
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Returns false for an unknown name or an analysis never executed. Otherwise it stops at the
	 * first element whose stored time is earlier than its latest change.
	 */
	public boolean isCurrent(String name) {
		boolean ret = true;
		MonteCarloAnalysis snapshot = getElement(name);
		if (snapshot != null && snapshot.hasLastExecution()) {
			ElementStateStore data = getElementData(name);
			BasinModel3 basin3 = project.getBasinProxy(snapshot.getBasinName());
			MetProxy met2 = project.getMetProxy(snapshot.getMetName());
			BasinModel2 basin = basin3.acquireModel();
			MetModel met = met2.acquire();
			ProjectModels models = ProjectModels.create(basin, met);
			try {
				List<BasinElement2> topo = basin.getElementsOfType(ElementType.UNSPECIFIED);
				// As in ElementUpdateTask, one map object is shared by every computeTime call of
				// the loop.
				Optional diverts = Optional.of(new TreeMap<>(DataUtil.createCollator()));
				
				for (BasinElement2 elem : topo) {
					HecTime ct = data.getElementTime(elem.getName());
					HecTime lc = elem.computeTime(ct, true, diverts);
					if (elem.getElementType().equals(ElementType.SUBBASIN)) {
						HecTime lastMet = met.getComponentModifiedTime(elem.getName());
						if (lastMet != null && lastMet.isDefined()) {
							if (lastMet.greaterThan(lc)) lc.set(lastMet);
						}
					}
					if (snapshot.getLastModified().greaterThan(lc)) lc.set(snapshot.getLastModified());
					// Only a strictly earlier compute time fails, matching the IS_CURRENT rule of
					// checkCurrentStatus.
					if (ct.lessThan(lc)) {
						ret = false;
						break;
					}
				}
			}
			finally {
				// detach the models created for gathering last compute times
				models.detach();
				basin3.release();
				met2.release();
			}
			
		}
		else {
			ret = false;
		}
		return ret;
	}

	@Override
	protected void onElementTimeChange(ComputeBase elem, HecTime ct) {
		super.onElementTimeChange(elem, ct);
		MonteCarloAnalysis analysis = (MonteCarloAnalysis) elem;
		if (analysis.hasLastExecution() && analysis.isUpToDate()) {
			EventBus.submitPooled(new ElementUpdateTask(this, analysis));
		}
		else {
			EventBus.submitPooled(new ElementInvalidateTask(this, analysis));
		}
	}

	@Override
	protected void onElementTime(ComputeBase elem, HecTime ct) {
		super.onElementTime(elem, ct);
		MonteCarloAnalysis analysis = (MonteCarloAnalysis) elem;
		if (analysis.hasLastExecution() && analysis.isUpToDate()) {
			EventBus.submitPooled(new ElementUpdateTask(this, analysis));
		}
		else {
			EventBus.submitPooled(new ElementInvalidateTask(this, analysis));
		}
	}

	@Override
	protected void onElementUpdate(ComputeBase elem) {
		super.onElementUpdate(elem);
		MonteCarloAnalysis analysis = (MonteCarloAnalysis) elem;
		if (analysis.hasLastExecution() && analysis.isUpToDate()) {
			EventBus.submitPooled(new ElementUpdateTask(this, analysis));
		}
		else {
			EventBus.submitPooled(new ElementInvalidateTask(this, analysis));
		}
	}


	/**
	 * Same lookup as getElementResults, so an unknown element also gives null.
	 */
	public MonteCarloResults getResults(String analysis, String element) {
		return getElementResults(analysis, element);
	}

	public MonteCarloResults getElementStatistics(String analysis, String element) {
		return getElementResults(analysis, element);
	}

	/** The stored results of the analysis; see getElementData. */
	public ElementStateStore getResult(String name) {
		return getElementData(name);
	}

	/** True when the analysis exists and has been computed. */
	public boolean hasResult(String name) {
		MonteCarloAnalysis analysis = getElement(name);
		return analysis != null && analysis.hasLastExecution();
	}

	public boolean hasResults(String name) {
		return hasResult(name);
	}
}
