// Stand-in for Baidu location (com.baidu.location.LocationClient), the device's GPS: each start() gives one fix on the main thread from -Dthreetree.lat/-Dthreetree.lon (default 30.27, 120.15).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			BDLocation location = new BDLocation();
			location.setLocType(BDLocation.TypeGpsLocation);
			location.setLatitude(Double.parseDouble(System.getProperty("threetree.lat", "30.27")));
			location.setLongitude(Double.parseDouble(System.getProperty("threetree.lon", "120.15")));
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * setLocOption only stores the option and no fix reads it, unlike the Baidu SDK, which applies
	 * settings such as the coordinate type to its fixes.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		handler.removeCallbacks(deliver);
		handler.post(deliver);
	}

	public void stop() {
		handler.removeCallbacks(deliver);
	}
}
