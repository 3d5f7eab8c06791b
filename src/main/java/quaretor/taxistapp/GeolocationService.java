/*
 * Runs a foreground service that keeps the newest accurate enough location fix from the GPS and
 * network providers. On a fixed-delay timer it stores that fix in the local database, extends the
 * ongoing ride's taximeter and sends the fix to the Geolocation.svc InsertGeolocationParam
 * endpoint. Location callbacks arrive on the main thread while the timer runs sendPosition on its
 * own thread, so the two share m_lastLocation only under the instance lock. onCreate registers the
 * listeners and the timer, and onDestroy undoes both.
 */
package quaretor.taxistapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;

import java.net.URI;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import seltafen.quaretor.bbdd.AppBBDD;
import seltafen.quaretor.configuration.AppConfig;
import seltafen.quaretor.helpers.Common;
import seltafen.quaretor.helpers.GfaInfraestructure;
import seltafen.quaretor.helpers.Gps;
import seltafen.quaretor.helpers.HttpConnections;
import seltafen.quaretor.helpers.UserSettings;
import seltafen.quaretor.models.GeolocationModel;
import seltafen.quaretor.models.Taximeter;

/**
 * Foreground service started by Main while the driver reports its position. Every
 * AppConfig.sendPositionTimeout ms the newest accurate fix is stored, sent to the server and, while
 * the stored ride is EN_CURSO, added to that ride's taximeter.
 */
public class GeolocationService extends Service implements LocationListener {
	private static final String CHANNEL = "Geolocation service chanel";
	/**
	 * One pattern both writes dates and parses them back, so taximeter time is counted in whole
	 * seconds.
	 */
	private static final String DATE_FORMAT = "dd/MM/yyyy HH:mm:ss";

	private LocationManager m_locationManager;
	private Location m_lastLocation;
	private Timer m_timer;

	@Override
	public void onCreate() {
		super.onCreate();
		PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this, Main.class), PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		// Android O and later need a channel before a notification can be posted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			NotificationChannel chnl = new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW);
			chnl.setSound(null, null);
			if (manager != null)
				manager.createNotificationChannel(chnl);
			builder = new Notification.Builder(getApplicationContext(), CHANNEL);
		} else {
			builder = new Notification.Builder(getApplicationContext());
		}
		Notification notification = builder
				.setSmallIcon(R.drawable.icon_taxistas)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.notification_contentText))
				.setContentIntent(intent)
				.build();
		startForeground(1, notification);

		m_locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// A missing location permission throws SecurityException and an unknown provider throws
		// IllegalArgumentException. Either one ends the loop at that provider, and the timer below
		// still starts and works with whatever fix was kept.
		try {
			for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				// Seeding with the last known fix lets the first tick send something before any
				// new update arrives; a null result is dropped by the filter.
				onLocationChanged(m_locationManager.getLastKnownLocation(provider));
				// A minimum distance of 0 means a standing taxi still gets updates.
				m_locationManager.requestLocationUpdates(provider, AppConfig.sendPositionTimeout, 0, this);
			}
		} catch (SecurityException | IllegalArgumentException ex) { }

		// schedule with a period runs at a fixed delay: the first send comes one period after
		// creation, and a slow send pushes every later tick back instead of bunching them.
		m_timer = new Timer();
		m_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendPosition();
			}
		}, AppConfig.sendPositionTimeout, AppConfig.sendPositionTimeout);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		m_timer.cancel();
		m_locationManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		// A fix is kept only if its accuracy radius is at most AppConfig.maxAccuracyGPSValue
		// metres and it is not older than the kept one. For example, with a GPS fix kept at time
		// 1000, a network fix stamped 900 that arrives later is ignored, while one stamped 1000
		// replaces it.
		if (location != null && location.getAccuracy() <= AppConfig.maxAccuracyGPSValue
				&& (m_lastLocation == null || location.getTime() >= m_lastLocation.getTime())) {
			m_lastLocation = location;
		}
	}

	private void sendPosition() {
		Location location;
		// Only the reference is copied under the lock, so the slow database and network work below
		// never blocks onLocationChanged.
		synchronized (this) {
			location = m_lastLocation;
		}
		if (location == null) {
			return;
		}
		String status = UserSettings.getCurrentGpsStatus(this);
		String date = Common.getDatetime(DATE_FORMAT);
		String medium = String.valueOf(LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? Gps.GPS : Gps.NETWORKS);
		Map<String, String> authDetails = UserSettings.getAuthDetails(this);

		AppBBDD db = new AppBBDD(this);
		// Read before the insert, so it holds the position stored by the previous tick or anything
		// stored earlier, which is where the ride distance is measured from.
		GeolocationModel previous = db.getLasGeolocation(this);
		db.insertGeolocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), status, date, medium,
				String.valueOf(location.getAccuracy()), String.valueOf(location.getAltitude()), String.valueOf(location.getBearing()),
				String.valueOf(location.getSpeed()), authDetails.get("DETAIL_GFA_ID"));

		Map<String, String> ongoing = UserSettings.getOngoingServiceDetails(this);
		if (GfaInfraestructure.ServiceFlowStatus.EN_CURSO.equals(ongoing.get("CURRENT_SERVICE_STATUS"))) {
			String id = ongoing.get("CURRENT_SERVICE_ID");
			Taximeter taximeter = db.selectConcreteTaximeter(id);
			// With no taximeter row yet, the totals stay 0 and this tick writes the first row,
			// whose date becomes the baseline for the next tick.
			double meters = 0, seconds = 0;
			if (taximeter != null) {
				Date last = Common.parseStringToDateTime(taximeter.getDate(), DATE_FORMAT);
				Date now = Common.parseStringToDateTime(date, DATE_FORMAT);
				// Elapsed time adds the gap between the row's date and now: stored 10:00:00 and
				// now 10:00:05 give +5 s. If either date fails to parse, nothing is added.
				seconds = taximeter.getSeconds() + (last != null && now != null ? (now.getTime() - last.getTime()) / 1000.0 : 0);
				// With no previous stored point the distance adds 0.
				meters = taximeter.getMeters() + (previous == null ? 0 : Common.meters(
						Common.parseStringToDouble_GPS(previous.getLatitude()), Common.parseStringToDouble_GPS(previous.getLongitude()),
						location.getLatitude(), location.getLongitude()));
			}
			// Cost is recomputed from the running totals on each tick rather than added to: 300 m
			// and 60 s at rates of 1.25 per km and 0.5 per minute give 0.3 × 1.25 + 1 × 0.5 =
			// 0.875.
			double cost = meters / 1000.0 * Double.parseDouble(UserSettings.loadCosteKm(this))
					+ seconds / 60.0 * Double.parseDouble(UserSettings.loadCosteTiempo(this));
			db.insertTaximeter(id, String.valueOf(meters), String.valueOf(seconds), date, String.valueOf(cost));
		}
		// Closed before the network call, so the database is not held open while waiting on the
		// server.
		db.closeConnection();

		// Every value is URL-encoded, which turns the date's slashes, colons and space into
		// escapes. Any failure while building or sending is swallowed, and the position already
		// stored locally stays.
		try {
			String url = "https://api.example/TAXI/Wss/" +
					"Geolocation.svc/" + "InsertGeolocationParam?";
			url += "loginService" + "=" + URLEncoder.encode("LOGIN_SERVICE_PLACEHOLDER", "UTF-8");
			url += "&" + "passwordService" + "=" + URLEncoder.encode("PASSWORD_SERVICE_PLACEHOLDER", "UTF-8");
			url += "&" + "businessCode" + "=" + URLEncoder.encode("0020", "UTF-8");
			url += "&" + "authCode" + "=" + URLEncoder.encode(authDetails.get("DETAIL_AUTHCODE"), "UTF-8");
			url += "&" + "latitude" + "=" + URLEncoder.encode(Double.toString(location.getLatitude()), "UTF-8");
			url += "&" + "longitude" + "=" + URLEncoder.encode(Double.toString(location.getLongitude()), "UTF-8");
			url += "&" + "status" + "=" + URLEncoder.encode(status, "UTF-8");
			url += "&" + "date" + "=" + URLEncoder.encode(date, "UTF-8");
			url += "&" + "medium" + "=" + URLEncoder.encode(medium, "UTF-8");
			url += "&" + "accuracy" + "=" + URLEncoder.encode(String.valueOf(location.getAccuracy()), "UTF-8");
			url += "&" + "altitude" + "=" + URLEncoder.encode(String.valueOf(location.getAltitude()), "UTF-8");
			url += "&" + "bearing" + "=" + URLEncoder.encode(String.valueOf(location.getBearing()), "UTF-8");
			url += "&" + "speed" + "=" + URLEncoder.encode(String.valueOf(location.getSpeed()), "UTF-8");
			HttpConnections.doBasicHttpConnection(this, new URI(url));
		} catch (Exception ex) { }
	}
}
