/*
 * Represents a diversion-type link from an upstream element to a downstream one. connect sets both
 * ends and registers the link with the upstream diversion or reservoir, returning that
 * registration's nonzero code, or else the link's index among the downstream's links; disconnect
 * detaches it from both ends once.
 */
package hms.model.basin;

import hms.model.project.ElementType;

public class DiversionLink extends BasinElementType {
  
  public DiversionLink(BasinElement2 e, Basin owner) {
    super(e, owner);
  }

  public Basin getTarget() {
    return getDownstream();
  }

  public String getTargetName() {
    return getDownstreamLabel();
  }

  @Override
  public FlowType getFlowType() {
    return FlowType.DIVERSION;
  }

  @Override
  protected void disconnect() {
    
    // Avoid cyclic calling by disconnect        
    if (finished.get()) return;
    // The flag is set before either end is detached, so a nested call made from removeLink or
    // detachLink returns at once.
    finished.set(true);
    
    if (getDownstream() != null)
      getDownstream().removeLink(this);
    if (getUpstream() != null)
      getUpstream().detachLink(this);

    setDownstream(null);
    setUpstream(null);
    return;    
  } 

  @Override
  protected int connect(Basin upper, Basin lower) {
   
    // Only diversions and reservoirs may feed a diversion link
    if (upper.getElementType().equals(ElementType.DIVERSION)) {
      if (lower != null) {
        setDownstream(lower);
        setUpstream(upper);
        int result = ((Diversion)upper).setDivertToLink(this);
        if (result != 0)
          return result;
        else
          return getDownstream().findLinkIndex((BasinElementType) this);
      } else {
        // -3 means no downstream element was given; -4 below means the upstream is neither a
        // diversion nor a reservoir.
        return -3;
      }  
    }
    
    else if (upper.getElementType().equals(ElementType.RESERVOIR)) {
      if (lower != null) {
        setDownstream(lower);
        setUpstream(upper);
        int result = ((Reservoir)upper).setAuxiliaryFlow(this);
        if (result != 0)
          return result;
        else
          return getDownstream().findLinkIndex((BasinElementType) this);
      } else {
        return -3;
      }  
    }
    
    else {
      return -4;
    }
      
  }

}
