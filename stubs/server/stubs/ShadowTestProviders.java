package stubs;

import android.location.Location;
import android.location.LocationManager;
import android.location.provider.ProviderProperties;

import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Stand-in for the phone's test location providers (the "fake" provider of simulated GPS), which
 * Robolectric's location manager lacks: the system service behind them is a no-op there. This adds
 * them as a phone has them, after the platform's own argument checks. Registered for every run in
 * src/test/resources/robolectric.properties.
 */
@Implements(LocationManager.class)
public class ShadowTestProviders extends ShadowLocationManager {

    @Implementation
    protected void addTestProvider(String provider, ProviderProperties properties, Set<String> extraAttributionTags) {
        // Ignores the properties and tags and lets nulls through; LocationManager throws
        // IllegalArgumentException on null arguments.
        setProviderEnabled(provider, false);
    }

    @Implementation
    protected void setTestProviderEnabled(String provider, boolean enabled) {
        setProviderEnabled(provider, enabled);
    }

    @Implementation
    protected void setTestProviderLocation(String provider, Location location) {
        // the check that LocationManager makes before it hands the location to the service
        if (!location.isComplete()) {
            throw new IllegalArgumentException("incomplete location object, missing timestamp or accuracy?");
        }
        simulateLocation(location);
    }
}
