/*
 * Callback interface that receives an AprsEvent whenever the APRS station cache changes.
 */
package org.jalmelia.io.aprs.event;

import java.util.EventListener;

public interface AprsCacheListener extends EventListener {

	public void onAprsCacheChange(AprsEvent e);

}
