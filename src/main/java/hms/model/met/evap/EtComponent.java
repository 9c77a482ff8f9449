/*
 * Met listener over an ET method; getMethod casts the stored component back to EtMethod.
 */
package hms.model.met.evap;

import hms.model.met.MetListener;

public class EtComponent extends MetListener {

	public EtComponent(EtMethod method) {
		super(method);
	}

	public EtMethod getMethod() {
		return (EtMethod) this.component;
	}

	public void reset() {
	}

}
