package hms.model.blend;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hms.ParameterValue;
import hms.model.MethodCategory;
import hms.model.ModelMethod;
import hms.model.ModelParameter;
import hms.model.ParameterDescriptor;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinZone;
import hms.model.basin.Reach;
import hms.model.basin.Reservoir;
import hms.model.basin.Subbasin;
import hms.model.basin.ZoneConfiguration;
import hms.model.basin.b.BlendMethodType;
import hms.model.basin.b.LinearTaperBlend;
import hms.model.basin.snow.SnowMethod;
import hms.model.project.ElementType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class Forecast extends hms.model.project.ComputeBase implements Comparable {
   private static final Logger logger = Logger.getLogger(Forecast.class.getName());
   private String basinModelName;
   private String description;
   private ReentrantLock lock = new ReentrantLock();
   private HecTime referenceTime;
   private String lossMethodName;
   private String transformMethodName;
   private String baseflowMethodName;
   private String routingMethodName;
   private String snowMethodName;
   private ComputeChangeListener changeListener;
   private Map<ParameterKey, ElementBase> elementAdjustments;
   private Map<ParameterKey, ElementBase> zoneAdjustments;
   private Map<String, InitialBaseflow> initialBaseflows;
   private Map<CacheKey, SoilMoistureAdjustment> soilMoistureAdjustments;
   private boolean soilMoistureUpdatePending;
   private boolean adjustmentsEnabled;
   private ForecastOptions forecastOptions;
   private ForecastRun forecastRun;
   private ForecastOutput forecastOutput;
   private ForecastStorage forecastStorage;
   List<ForecastLink> forecastLinks;
   private ForecastHistory forecastHistory;

   /**
    * Collects one copy of each parameter type across the zone's elements whose method in this
    * category equals the given method. The first element to supply a type wins. Each copy carries
    * the value of a new HecDouble rather than the element's value.
    */
   public List<ModelParameter> collectParameterInputs(BasinZone basinZone, ModelMethod method) {
      List<String> names = basinZone.getElements();
      List<ModelParameter> elemParameters = new ArrayList();
      HecDouble dt = new HecDouble();
      MethodCategory methodCat = method.getCategory();

      for(String name : names) {
         BasinElement element = this.getBasinElement(name);
         Object methodObj = null;
         // The casts assume the zone holds subbasins for subbasin categories and reaches for
         // routing; any other category yields no method, and the element is skipped.
         switch (methodCat) {
            case LOSS_RATE:
               methodObj = ((Subbasin)element).getLossRateMethod();
               break;
            case TRANSFORM:
               methodObj = ((Subbasin)element).getTransformMethod();
               break;
            case BASEFLOW:
               methodObj = ((Subbasin)element).getBaseflowMethod();
               break;
            case CHANNEL_ROUTE:
               methodObj = ((Reach)element).getRouteMethod();
               break;
            case SNOW:
               methodObj = ((Subbasin)element).getSnowMethod();
               break;
            default:
               methodObj = null;
         }

         if (methodObj != null && methodObj.equals(method) && methodObj != null) {
            ModelMethod elemMethod = (ModelMethod)methodObj;
            List<ModelParameter> elemParams = element.getParameters(elemMethod);

            for(ModelParameter mparam : elemParams) {
               boolean skip = false;

               for(ModelParameter mp : elemParameters) {
                  // Duplicates are detected by parameter type only, so a later element's parameter
                  // of the same type is dropped.
                  if (mp.getParameterType() == mparam.getParameterType()) {
                     skip = true;
                     break;
                  }
               }

               if (!skip) {
                  // Copying keeps the element's own parameter from receiving the new value.
                  mparam = new ModelParameter(mparam);
                  mparam.setValue(dt);
                  elemParameters.add(mparam);
               }
            }
         }
      }

      return elemParameters;
   }

   /**
    * Like collectParameterInputs, but for a single element: no method match and no de-duplication,
    * so every parameter of the element's current method is returned.
    */
   public List<ModelParameter> getElementInputs(BasinElement element, MethodCategory methodCat) {
      List<ModelParameter> elemParameters = new ArrayList();
      HecDouble dt = new HecDouble();
      Object methodObj = null;
      switch (methodCat) {
         case LOSS_RATE:
            methodObj = ((Subbasin)element).getLossRateMethod();
            break;
         case TRANSFORM:
            methodObj = ((Subbasin)element).getTransformMethod();
            break;
         case BASEFLOW:
            methodObj = ((Subbasin)element).getBaseflowMethod();
            break;
         case CHANNEL_ROUTE:
            methodObj = ((Reach)element).getRouteMethod();
            break;
         case SNOW:
            methodObj = ((Subbasin)element).getSnowMethod();
            break;
         default:
            methodObj = null;
      }

      if (methodObj != null) {
         ModelMethod elemMethod = (ModelMethod)methodObj;
         List<ModelParameter> elemParams = element.getParameters(elemMethod);

         for(ModelParameter mparam : elemParams) {
            ModelParameter parameter = new ModelParameter(mparam);
            parameter.setValue(dt);
            elemParameters.add(parameter);
         }
      }

      return elemParameters;
   }

   /**
    * Averages the parameter over the zone of the forecast's method for this category. Subbasins
    * are weighted by area and other elements by 1. For subbasins of area 10 and 30 with values 2
    * and 4 the result is (20 + 120) / 40 = 3.5.
    */
   public ParameterValue computeBaseValue(String zoneName, ModelParameter param) {
      ParameterValue pv = new ParameterValue(param.getParams());
      String methodName = "";
      switch (param.getMethod().getCategory()) {
         case LOSS_RATE:
            methodName = this.getLossMethod();
            break;
         case TRANSFORM:
            methodName = this.getTransformMethod();
            break;
         case BASEFLOW:
            methodName = this.getBaseflowMethod();
            break;
         case CHANNEL_ROUTE:
            methodName = this.getRoutingMethod();
            break;
         case SNOW:
            methodName = this.getSnowMethod();
            break;
         default:
            String methodCat = param.getName(true);
               throw new UnsupportedOperationException("ForecastAlternative.getBaseValue() is not programmed for " + methodCat);
      }

      BasinModel basin = this.getBasin();
      pv.setUnitSystem(basin.getUnitSystem());
      // With no method name, or when no element in the zone has a value, the result keeps its unit
      // system but gets no value.
      if (methodName.length() > 0) {
         BasinZone xzone = this.findElement(methodName).getZone(zoneName);
         double weightedValue = (double)0.0F;
         double totalWeight = (double)0.0F;
         // Precision starts at -1 and becomes the largest precision among the contributing values.
         int precision = -1;

         for(String elemName : xzone.getElements()) {
            BasinElement element = basin.getElement(elemName);
            ParameterValue sourcePV = element.getParameterValue((ParameterDescriptor)param);
            if (sourcePV.hasValue()) {
               precision = Math.max(precision, sourcePV.getHecValue().precision());
               if (element.getElementType().equals(ElementType.SUBBASIN)) {
                  // subbasins are weighted by their area
                  double sbArea = element.getArea().getValue();
                  totalWeight += sbArea;
                  weightedValue += sbArea * sourcePV.getValue();
               } else {
                  ++totalWeight;
                  weightedValue += sourcePV.getValue();
               }
            }
         }

         if (totalWeight > (double)0.0F) {
            HecDouble baseValue = new HecDouble();
            baseValue.setPrecision(precision);
            baseValue.set(weightedValue / totalWeight);
            pv.setValue(baseValue);
         }
      }

      return pv;
   }

   /**
    * Returns null when no basin model is available.
    */
   public ZoneConfiguration findElement(String methodName) {
      BasinModel basin = this.getBasin();
      return basin == null ? null : basin.getZoneConfiguration(methodName);
   }

   /**
    * Maps each method category to the element type it belongs to. Unlisted categories return every
    * zone configuration, and an absent basin gives an empty list.
    */
   public List<ZoneConfiguration> getElementsOfType(MethodCategory methodCat) {
      List<ZoneConfiguration> alternativeElements = new ArrayList();
      BasinModel basin = this.getBasin();
      if (basin == null) {
         return alternativeElements;
      } else {
         List<ZoneConfiguration> allElements = basin.getZoneConfigurations();
         switch (methodCat) {
            case LOSS_RATE:
            case TRANSFORM:
            case BASEFLOW:
            case SNOW:
            case CANOPY:
            case SURFACE:
               for(ZoneConfiguration elem : allElements) {
                  if (elem.getElementType().equals(ElementType.SUBBASIN)) {
                     alternativeElements.add(elem);
                  }
               }
               break;
            case CHANNEL_ROUTE:
            case CHANNEL_LOSS_GAIN:
               for(ZoneConfiguration elem : allElements) {
                  if (elem.getElementType().equals(ElementType.REACH)) {
                     alternativeElements.add(elem);
                  }
               }
               break;
            case DIVERSION:
               for(ZoneConfiguration elem : allElements) {
                  if (elem.getElementType().equals(ElementType.DIVERSION)) {
                     alternativeElements.add(elem);
                  }
               }
               break;
            case RESERVOIR:
               for(ZoneConfiguration elem : allElements) {
                  if (elem.getElementType().equals(ElementType.RESERVOIR)) {
                     alternativeElements.add(elem);
                  }
               }
               break;
            default:
               for(ZoneConfiguration elem : allElements) {
                  alternativeElements.add(elem);
               }
         }

         return alternativeElements;
      }
   }

   /**
    * Returns null for an empty method name or a category not listed in the switch.
    */
   protected ZoneConfiguration getBaseElement(MethodCategory methodCat) {
      String methodName = "";
      switch (methodCat) {
         case LOSS_RATE:
            methodName = this.getLossMethod();
            break;
         case TRANSFORM:
            methodName = this.getTransformMethod();
            break;
         case BASEFLOW:
            methodName = this.getBaseflowMethod();
            break;
         case CHANNEL_ROUTE:
            methodName = this.getRoutingMethod();
            break;
         case SNOW:
            methodName = this.getSnowMethod();
      }

      return methodName.length() > 0 ? this.findElement(methodName) : null;
   }

   /**
    * When the forecast is ready, each item's blend settings are copied to the matching element;
    * otherwise any element with a blend is reset to no blend.
    */
   private void applyBlendSettings(List<BasinElement> basinElements) {
      if (this.isReady()) {
         for(BlendSpecification item : this.getItems()) {
            BasinElement be = this.findBasinElement(item.getElementName(), basinElements);
            if (be != null) {
               if (item.isBlendEnabled()) {
                  BlendMethodType blendMethod = item.getBlendMethod();
                  be.setBlendMethod(blendMethod);
                  if (item.getBlendTime().hasValue()) {
                     HecDouble lossBlendTime = new HecDouble(item.getBlendTime().getHecValue());
                     be.getBlendSettings().setBlendTime(lossBlendTime);
                  }

                  if (item.getRampTime().hasValue()) {
                     HecDouble lossBlendRampTime = new HecDouble(item.getRampTime().getHecValue());
                     // Ramp time is scaled by 60 before it reaches the element, so an item ramp of
                     // 2 becomes 120; blend time above is passed through unscaled.
                     lossBlendRampTime.multiply((double)60.0F);
                     be.getBlendSettings().setRampTime(lossBlendRampTime);
                  }

                  if (blendMethod.equals(BlendMethodType.LINEAR_TAPER_BLEND)) {
                     HecDouble taperBlendTime = new HecDouble(item.getTaperTime().getHecValue());
                     // Taper time gets the same scaling by 60 as ramp time, and only the linear
                     // taper method receives it, which is why the settings are cast to
                     // LinearTaperBlend.
                     taperBlendTime.multiply((double)60.0F);
                     ((LinearTaperBlend)be.getBlendSettings()).setTaperTime(taperBlendTime);
                  }
               } else {
                  // A disabled item still sets the value origin below, even though its blend is
                  // switched off.
                  be.setBlendMethod(BlendMethodType.NO_BLEND);
               }

               be.setValueOrigin(item.getOrigin());
            }
         }
      } else {
         for(BasinElement be : basinElements) {
            if (be.hasBlend()) {
               be.setBlendMethod(BlendMethodType.NO_BLEND);
            }
         }
      }

   }

   /**
    * Applies soil moisture adjustments at the given time. Nothing happens for an undefined time or
    * an empty element list.
    */
   protected void applyForecastValues(HecTime fBaseflowStr, List<BasinElement> basinElements) {
      if (fBaseflowStr.isDefined() && basinElements.size() != 0) {
         // Adjustments run only while an update is pending, so later calls do nothing once the
         // flag has been cleared.
         if (!this.soilMoistureUpdatePending) {
            return;
         }

         List<String> subbasinNames = new ArrayList();
         Map<CacheKey, SoilMoistureAdjustment> subbasinMap = this.getSubbasinAdjustments();
         Set<CacheKey> subbasinKX = subbasinMap.keySet();
         boolean hasForecastUpdates = false;

         for(BasinElement be : basinElements) {
            if (be instanceof Subbasin) {
               for(CacheKey kx : subbasinKX) {
                  // Names are matched with the shared collator rather than String.equals, so a
                  // match here may differ from exact equality.
                  if (hms.model.data.DataUtil.getCollator().equals(be.getName(), kx.getName())) {
                     SoilMoistureAdjustment soilCapacityAdj = subbasinMap.get(kx);
                     if (soilCapacityAdj.getAdjustments().size() > 0) {
                        Subbasin subbasin = (Subbasin)be;
                        soilCapacityAdj.apply(fBaseflowStr, subbasin);
                        subbasinNames.add(subbasin.getName());
                        hasForecastUpdates = true;
                     }
                  }
               }
            }
         }

         Map<CacheKey, SoilMoistureAdjustment> basinMap = this.getLossRateAdjustments();
         Set<CacheKey> subBasinKX = basinMap.keySet();
         ZoneConfiguration zoneConfig = this.getBaseElement(MethodCategory.LOSS_RATE);
         boolean lossRateChange = false;

         // Zone-level loss rate adjustments come after subbasin-level ones, because they must skip
         // subbasins already named in subbasinNames.
         for(CacheKey kx : subBasinKX) {
            SoilMoistureAdjustment soilCapacityAdj = basinMap.get(kx);
            if (soilCapacityAdj.getAdjustments().size() > 0) {
               // zone adjustments skip subbasins that already got their own adjustment
               for(String elemName : zoneConfig.getZone(soilCapacityAdj.getZoneName()).getElements()) {
                  if (!subbasinNames.contains(elemName)) {
                     for(BasinElement be : basinElements) {
                        if (hms.model.data.DataUtil.getCollator().equals(be.getName(), elemName)) {
                           // Elements of a loss rate zone are cast to Subbasin, so such a zone
                           // must hold only subbasins.
                           soilCapacityAdj.apply(fBaseflowStr, (Subbasin)be);
                        }
                     }
                  }
               }

               lossRateChange = true;
            }
         }

         // The pending flag is cleared only when nothing was applied, so while any adjustment has
         // entries it is applied again on every call.
         if (!lossRateChange && !hasForecastUpdates) {
            this.soilMoistureUpdatePending = false;
         }
      }
   }

   /**
    * Parameter adjustments go first, one method category at a time, then initial conditions and
    * reservoir settings, and finally the forecast is marked dirty.
    */
   private void applyAlternativeValues(List<BasinElement> basinElements) {
      this.applyDefaultValues(basinElements, this.getLossElementAdjustments(), this.getLossZoneAdjustments(), this.getLossMethod());
      this.applyDefaultValues(basinElements, this.getTransformElementAdjustments(), this.getTransformZoneAdjustments(), this.getTransformMethod());
      this.applyDefaultValues(basinElements, this.getBaseflowElementAdjustments(), this.getBaseflowZoneAdjustments(), this.getBaseflowMethod());
      this.applyDefaultValues(basinElements, this.getRoutingElementAdjustments(), this.getRoutingZoneAdjustments(), this.getRoutingMethod());
      this.applyDefaultValues(basinElements, this.getSnowElementAdjustments(), this.getSnowZoneAdjustments(), this.getSnowMethod());
      this.linkPrecipItems(basinElements, this.getSubbasinModels());
      this.linkChannelItems(basinElements, this.getReachModels());
      this.linkSinkItems(basinElements, this.getEntries());
      this.markDirty();
   }

   /**
    * The lookup is by exact subbasin name, unlike the collator matching used elsewhere.
    */
   private void linkPrecipItems(List<BasinElement> basinElements, Map<String, InitialBaseflow> initBaseflow) {
      for(BasinElement be : basinElements) {
         if (be instanceof Subbasin) {
            Subbasin subbasin = (Subbasin)be;
            InitialBaseflow initConfig = initBaseflow.get(subbasin.getName());
            if (initConfig != null) {
               initConfig.apply(subbasin);
               subbasin.setValueOrigin(initConfig.getOrigin());
            }
         }
      }

   }

   private void linkChannelItems(List<BasinElement> basinElements, Map<String, InitialReachOutflow> channelConfigs) {
      for(BasinElement be : basinElements) {
         if (be instanceof Reach) {
            Reach reach = (Reach)be;
            InitialReachOutflow channelConfig = channelConfigs.get(reach.getName());
            if (channelConfig != null) {
               channelConfig.apply(reach);
               reach.setValueOrigin(channelConfig.getOrigin());
            }
         }
      }

   }

   /**
    * Every element whose name matches a reservoir adjustment is cast to Reservoir, so such a name
    * must belong to a reservoir.
    */
   private void linkSinkItems(List<BasinElement> basinElements, Map<String, ReservoirAdjustment> unitConfigs) {
      for(ReservoirAdjustment unitConfig : unitConfigs.values()) {
         String reservoirName = unitConfig.getReservoirName();

         for(BasinElement be : basinElements) {
            if (hms.model.data.DataUtil.getCollator().equals(be.getName(), reservoirName)) {
               Reservoir sink = (Reservoir)be;
               unitConfig.apply(sink);
               sink.setValueOrigin(unitConfig.getOrigin());
            }
         }
      }

   }

   private void applyDefaultValues(List<BasinElement> basinElements, Map<ParameterKey, ElementBase> elementMap, Map<ParameterKey, ElementBase> basinMap, String methodName) {
      BasinModel basin = this.getBasin();
      List<String> elemNames = new ArrayList();

      for(Map.Entry<ParameterKey, ElementBase> entry : elementMap.entrySet()) {
         String elemName = ((ParameterKey)entry.getKey()).getName();
         ElementBase elemBase = (ElementBase)entry.getValue();

         for(BasinElement be : basinElements) {
            if (hms.model.data.DataUtil.getCollator().equals(elemName, be.getName())) {
               // The starting value is read from the basin model's element of this name, not from
               // the target in the list; the adjustment is computed from that value.
               BasinElement source = basin.getElement(elemName);
               this.applyAdjustedValue(elemBase, source, be);
               // Recorded names let the zone pass below skip elements that already have an
               // element-level adjustment.
               elemNames.add(elemName);
            }
         }
      }

      // zone adjustments apply only to elements without their own adjustment
      ZoneConfiguration zoneConfig = basin.getZoneConfiguration(methodName);
      if (zoneConfig != null) {
         for(Map.Entry<ParameterKey, ElementBase> entry : basinMap.entrySet()) {
            String zoneName = ((ParameterKey)entry.getKey()).getName();
            ElementBase elemBase = (ElementBase)entry.getValue();
            BasinZone xzone = zoneConfig.getZone(zoneName);
            if (xzone != null) {
               for(String elemName : xzone.getElements()) {
                  // This check uses exact list equality, while the element match above uses the
                  // collator.
                  if (!elemNames.contains(elemName)) {
                     BasinElement elemSource = basin.getElement(elemName);
                     if (elemSource != null) {
                        BasinElement elemTarget = this.findBasinElement(elemName, basinElements);
                        if (elemTarget != null) {
                           this.applyAdjustedValue(elemBase, elemSource, elemTarget);
                        }
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * An adjustment applies only when the target's current method in that category equals the
    * parameter's method. Categories not listed here never apply. The casts require subbasins for
    * subbasin categories and reaches for channel categories.
    */
   private boolean isApplicable(ElementBase elemBase, BasinElement element) {
      boolean isValid = false;
      MethodCategory methodCat = elemBase.getParameter().getMethod().getCategory();
      if (methodCat.equals(MethodCategory.CANOPY)) {
         if (((Subbasin)element).getCanopyMethod().equals(elemBase.getParameter().getMethod())) {
            isValid = true;
         }
      } else if (methodCat.equals(MethodCategory.SURFACE)) {
         if (((Subbasin)element).getSurfaceMethod().equals(elemBase.getParameter().getMethod())) {
            isValid = true;
         }
      } else if (methodCat.equals(MethodCategory.LOSS_RATE)) {
         if (((Subbasin)element).getLossRateMethod().equals(elemBase.getParameter().getMethod())) {
            isValid = true;
         }
      } else if (methodCat.equals(MethodCategory.TRANSFORM)) {
         if (((Subbasin)element).getTransformMethod().equals(elemBase.getParameter().getMethod())) {
            isValid = true;
         }
      } else if (methodCat.equals(MethodCategory.BASEFLOW)) {
         if (((Subbasin)element).getBaseflowMethod().equals(elemBase.getParameter().getMethod())) {
            isValid = true;
         }
      } else if (methodCat.equals(MethodCategory.CHANNEL_ROUTE)) {
         if (((Reach)element).getRouteMethod().equals(elemBase.getParameter().getMethod())) {
            isValid = true;
         }
      } else if (methodCat.equals(MethodCategory.CHANNEL_LOSS_GAIN)) {
         if (((Reach)element).getLossType().equals(elemBase.getParameter().getMethod())) {
            isValid = true;
         }
      } else if (methodCat.equals(MethodCategory.SNOW)) {
         Subbasin subbasin = (Subbasin)element;
         // temperature index parameters also apply to the gridded variant
         if (!subbasin.getSnowMethod().equals(elemBase.getParameter().getMethod())) {
            // Temperature index parameters are also accepted by a subbasin using the gridded
            // temperature index method.
            if (elemBase.getParameter().getMethod().equals(SnowMethod.TEMPERATURE_INDEX) && subbasin.getSnowMethod().equals(SnowMethod.GRIDDED_TEMPERATURE_INDEX)) {
               isValid = true;
            }
         } else {
            isValid = true;
         }
      }

      return isValid;
   }

   private void applyAdjustedValue(ElementBase elemBase, BasinElement source, BasinElement target) {
      if (this.isApplicable(elemBase, target)) {
         HecDouble newValue = this.adjustValue(elemBase, source);
         // An undefined result leaves the target untouched. Otherwise the value is written and the
         // parameter is marked not edited, so it counts as a forecast value rather than a user
         // edit.
         if (newValue.isDefined()) {
            target.setParameterValue(elemBase.getParameter(), newValue);
            target.setValueOrigin(elemBase.getOrigin());
            target.setParameterEdited(elemBase.getParameter(), false);
         }

      }
   }

   /**
    * Applies the adjustment to the source's value: VALUE replaces it, INCREMENT adds and FACTOR
    * multiplies. For a value of 0.5, an increment of 0.2 gives 0.7 and a factor of 1.5 gives 0.75.
    * An undefined value, a missing adjustment or NONE returns the value unchanged.
    */
   private HecDouble adjustValue(ElementBase elemBase, BasinElement source) {
      ParameterValue pval = source.getParameterValue((ParameterDescriptor)elemBase.getParameter());
      HecDouble dval = pval.getHecValue();
      if (dval.isDefined() && elemBase.getAdjustment().hasValue()) {
         switch (elemBase.getAdjustmentType()) {
            case NONE:
               break;
            case VALUE:
               dval.set(elemBase.getAdjustment().getHecValue());
               break;
            case INCREMENT:
               dval.add(elemBase.getAdjustment().getHecValue());
               break;
            case FACTOR:
               dval.multiply(elemBase.getAdjustment().getHecValue());
               break;
            default:
               throw new IllegalArgumentException("adjustment type =  " + elemBase.getAdjustmentType());
         }

         return dval;
      } else {
         return dval;
      }
   }

}
