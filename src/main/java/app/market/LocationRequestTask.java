package app.market;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

/**
 * Asks for the location permission (request 1000) or, once it is granted, for one fix. The
 * permission result reaches the engine only on denial (EngineActivity.onRequestPermissionsResult),
 * so after a grant the engine's next location_request finds the permission held and gets the fix.
 */
public class LocationRequestTask implements Runnable, LocationListener {
    public final GameActivity game;

    public LocationRequestTask(GameActivity game) {
        this.game = game;
    }

    @Override
    public void run() {
        // Before Android M the permission is granted at install, so this asks only from M on.
        if (game.activity.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            game.activity.requestPermissions(new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, 1000);
            return;
        }
        LocationManager manager = (LocationManager) game.activity.getSystemService(Context.LOCATION_SERVICE);
        manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper());
    }

    @Override
    public void onLocationChanged(Location location) {
        synchronized (game.lock) {
            try {
                game.engine.JniLocationOnSuccess(location.getLatitude(), location.getLongitude());
            } catch (Exception ex) {
                game.reportError(ex.toString());
            }
        }
    }

    /** A switched-off provider gives no fix: the engine hears the failure instead. */
    @Override
    public void onProviderDisabled(String provider) {
        ((LocationManager) game.activity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        synchronized (game.lock) {
            try {
                game.engine.JniLocationOnFail();
            } catch (Exception ex) {
                game.reportError(ex.toString());
            }
        }
    }

    // Older platforms call these without a default body.
    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
