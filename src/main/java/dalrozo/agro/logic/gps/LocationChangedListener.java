/*
 * Callback interface through which GpsManager delivers each position fix.
 */
package dalrozo.agro.logic.gps;

import java.util.EventListener;

public interface LocationChangedListener extends EventListener {
	void locationChanged(LocationChangedEvent e);

}
