/*
 * Event that carries an untyped extra URL object from its source.
 */
package zenvizo.jwt;

import java.util.EventObject;

public class ExtraURLEvent extends EventObject {
	private transient Object url;
	
	public ExtraURLEvent(Object obj,Object url) {
		super(obj);
		this.url = url;
	}
	
	public Object getURL() {
		return url;
	}
}
