/*
 * Callback that receives the URL inside an ExtraURLEvent.
 */
package zenvizo.jwt;

import java.util.EventListener;

public interface ExtraURLListener extends EventListener {
	public void processExtraURL(ExtraURLEvent evt);
}
