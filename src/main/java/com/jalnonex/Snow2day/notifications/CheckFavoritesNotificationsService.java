/*
 * Checks the user's active favorite resorts against a server feed and posts local notifications
 * for the changes each resort's alert preferences ask for. `enqueue` hands work to `onHandleWork`,
 * which runs in two phases. First it fetches JSON into `listaNotifFromApiService` and compares
 * each entry with the snapshot from `NotificationStore`, flagging changed fields as new data. It
 * then saves that list as the next snapshot. Second, it walks the favorites' seven preference
 * options and builds `NotificationToShow` entries, which are sent only when the app is not
 * visible. The phases share state through instance fields, mainly the two lists, `contexto` and
 * the `ok` flag.
 */
package com.jalnonex.Snow2day.notifications;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.core.app.JobIntentService;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jalnonex.Snow2day.AppConstants;
import com.jalnonex.Snow2day.FavoritesHelper;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.notMinify.NotificationResort;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.NotificationStore;
import com.jalnonex.Snow2day.util.UnitConverter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each field below is filled during the first job this instance handles, and the helper methods
 * read `contexto`, so they only work once `onHandleWork` has started.
 */
public class CheckFavoritesNotificationsService extends JobIntentService {
	/**
	 * Replaced for each favorite in the alert phase, and its options list is read by index 0 to 6:
	 * opened state, snow type, 24h snow, surface opened, access, posts and snow forecast.
	 */
	private notifications notificationOfUserPreferences = new notifications();
	/**
	 * Holds the entry being parsed, and a new object is created for each JSON element before it is
	 * added to the list.
	 */
	private NotificationResort notificationResort;
	NotificationStore notificationStore;

	/**
	 * Fresh entries from the server, flagged with new data during comparison, and this is the list
	 * saved as the next snapshot.
	 */
	private ArrayList<NotificationResort> listaNotifFromApiService = new ArrayList<NotificationResort>();
	/**
	 * Snapshot from the previous run, loaded from the store and read again in the surface step to
	 * compute the difference in opened surface.
	 */
	private ArrayList<NotificationResort> listaNotifFromSavedInternal = new ArrayList<NotificationResort>();
	/**
	 * Static database that supplies the provider name and the country prefix used to pick the
	 * dynamic database.
	 */
	DatabaseHelper dbEstaticos = new DatabaseHelper("datos_estaticos.db");
	/**
	 * Becomes true only when the server returned at least one entry, and it gates both saving and
	 * the alert phase.
	 */
	private boolean leidoApiService;
	/**
	 * Read from PREF_NOTIFI_ENABLED (default false) and passed to every `sendNotification` call.
	 */
	private boolean vibrate;
	private int currentapiVersion;
	private Context contexto;
	private Intent intReceive;
	/**
	 * Starts at 1, and any caught error sets it to 0, which stops alerts from being sent.
	 */
	private int ok;
	private Service intentService;
	private SharedPreferences myPreferences;
	/**
	 * Set to the first intent received, and while it is non-null later jobs on this instance are
	 * only logged.
	 */
	private Intent theOnlyJobIhave = null;

	public CheckFavoritesNotificationsService() {

	}



	/**
	 * All work for this class goes under the one fixed job id, because `enqueueWork` expects the
	 * same id for a given service class.
	 */
	public static void enqueue(Context context, Intent work) {
		AppMessages.log("enqueue: someone tries to add me work " + work.hashCode());
		enqueueWork(context, CheckFavoritesNotificationsService.class, 69696955, work);
	}

	/**
	 * Builds the snow forecast alert, where `innerIndex` indexes `listaNotifFromApiService`, not
	 * the favorites. The notification id is the resort id plus 1005, so resort 42 gets 1047,
	 * keeping it apart from the other categories for the same resort.
	 */
	private NotificationToShow getNotificationToShowSnowForecast(Resort resort, int innerIndex, double forecastSnow) {
		NotificationToShow notiToShow = new NotificationToShow();
		notiToShow.setId(listaNotifFromApiService.get(innerIndex).getId_resort());
		notiToShow.setNotifId(listaNotifFromApiService.get(innerIndex).getId_resort() + 1005);
		notiToShow.setCategoryId(1005);
		// The forecast is rounded to an int before unit conversion, so 12.6 becomes 13, and the
		// provider name fills the last format slot.
		String textTickerSnowForecast = String.format(getString(R.string.notif_ticker_snowforecast_more), "" + UnitConverter.convertDistanceInt((int) Math.round(forecastSnow), contexto), UnitConverter.getSmallDistanceUnit(contexto), resort.provider);
		notiToShow.setTicker(textTickerSnowForecast);
		notiToShow.setTitle(textTickerSnowForecast);
		notiToShow.setDescription(contexto.getString(R.string.notif_ticker_title) + resort.provider);
		notiToShow.setResortName(resort.provider);
		return notiToShow;
	}

	/**
	 * The whole list is handed to the store, and the next run reads it back as
	 * `listaNotifFromSavedInternal`.
	 */
	private void guardarArrayNotificationFromApi(ArrayList<NotificationResort> notificationList) {
		notificationStore.saveNotifications(notificationList);
	}

	/**
	 * Strips every non-digit from the chosen spinner label and parses the rest, so a label such as
	 * "20 cm" gives 20. A label with no digits leaves an empty string, the parse fails and -1 is
	 * returned, which the callers treat specially at the last position.
	 */
	public int getSnowLimitsFromArray(int selectedPosition) {
		String selectedString = getResources().getStringArray(R.array.notificatio_spinner3)[selectedPosition];
		String soloNumero = selectedString.replaceAll("\\D+", "");
		int numero = -1;
		try {
			numero = Integer.parseInt(soloNumero);
		}catch (NumberFormatException er){
			AppMessages.log("CheckFavoritesNotificationsService.getSnowLimisFromArray error : " + er.getMessage());
		}
		return numero;
	}

	/**
	 * Maps snow quality 1 to powder and 2 to slush, and any other id gives an empty string.
	 */
	public String getSnowTypeFromId(int id) {
		String type = "";
		switch (id) {
			case 1:
				type = contexto.getString(R.string.snowType_powder);
				break;
			case 2:
				type = contexto.getString(R.string.snowType_slush);
				break;
		}
		return type;
	}

	/**
	 * Runs on the JobIntentService worker thread, so the blocking network and database calls below
	 * are done off the main thread.
	 */
	@Override
	protected void onHandleWork(final Intent intent) {
		AppMessages.log("CheckFavoritesNotificationsService.onHandleIntent()");
		// Only the first job given to this instance is processed
		if (theOnlyJobIhave == null) {
			theOnlyJobIhave = intent;
			// Must be set before any helper method runs, since `getSnowTypeFromId` and
			// `getNotificationToShowSnowForecast` read it.
			contexto = this.getApplicationContext();
			intentService = this;
			notificationStore = new NotificationStore(contexto);
			myPreferences = PreferenceManager.getDefaultSharedPreferences(contexto);
			vibrate = myPreferences.getBoolean("PREF_NOTIFI_ENABLED", false);
			currentapiVersion = Build.VERSION.SDK_INT;
			intReceive = intent;
			ok = 1;
			FavoritesHelper fHelper = new FavoritesHelper(contexto);
			NotificationResort notifFromApi = new NotificationResort();
			NotificationResort notifFromInternal = new NotificationResort();
			AppMessages.log("CheckFavoritesNotificationsService.doInBackground()");
			ArrayList<NotificationToShow> listAlerts = new ArrayList<NotificationToShow>();
			leidoApiService = false;
			ArrayList<Resort> myFavs = fHelper.getActiveFavorites(contexto);
			// With no active favorites the method returns before any network call, so the stored
			// snapshot is left unchanged.
			if (myFavs.size() == 0) {
				return;
			}
			try {
				// The favorite resort ids are appended as the query by `FavoritesHelper`, so the
				// server only returns those resorts.
				URL url = new URL(AppConstants.serverUrl("https://api.example/api2/v2/resorts/apps/notifications" + fHelper.getFavoriteIdsQuery(contexto)));
				HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
				// This setter is static, so it changes redirect handling for every
				// `HttpURLConnection` in the process, and here a redirect response is not
				// followed.
				HttpURLConnection.setFollowRedirects(false);
				// A connect or read timeout of 10 seconds raises an `IOException`, which sets `ok`
				// to 0 below.
				urlConnection.setConnectTimeout(10000);
				urlConnection.setReadTimeout(10000);
				urlConnection.setRequestMethod("GET");
				urlConnection.setRequestProperty("User-Agent",
						"Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)");
				urlConnection.connect();
				// `HttpURLConnection` throws an `IOException` here for HTTP error responses, which
				// ends in the third catch.
				InputStream raw = urlConnection.getInputStream();
				String jsonString;
				BufferedReader streamReader = new BufferedReader(new InputStreamReader(raw));
				// Each line is parsed as a complete JSON object with a "data" array, so a
				// multi-line body would fail with a `JSONException`. Several one-line objects each
				// add their entries.
				while ((jsonString = streamReader.readLine()) != null) {
					//Parse the JSON Response
					JSONObject jsonResponse = new JSONObject(jsonString);
					JSONArray array = (JSONArray) jsonResponse.get("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject resortJsonObj = (JSONObject) array.get(i);
						AppMessages.log(resortJsonObj.toString());
						notificationResort = new NotificationResort();
						// Missing keys do not throw: `optInt` gives 0, `optString` gives "" and
						// `optDouble` gives NaN.
						notificationResort.setId_resort(resortJsonObj.optInt("_id_resort"));
						notificationResort.isopened.setIsOpened(resortJsonObj.optInt("is_opened"));
						notificationResort.snowtype.setSnowType(resortJsonObj.optInt("snow_quality_up_int"));
						notificationResort.snow24.setSnow24h(resortJsonObj.optInt("horas24"));
						notificationResort.access.setAccess(resortJsonObj.optInt("access"));
						notificationResort.surface.setSurfaceOpened(resortJsonObj.optInt("km_opened"));
						notificationResort.lastmessageid.setValue(resortJsonObj.optInt("_lastmessage_id"));
						notificationResort.lastmessagetext.setValue(resortJsonObj.optString("_lastmessage_text"));
						notificationResort.lastmessageuid.setValue(resortJsonObj.optString("_uid_user"));
						notificationResort.forecastSnow.setValue(resortJsonObj.optDouble("forecastsSnow"));
						listaNotifFromApiService.add(notificationResort);
					}
				}
				AppMessages.log("FIN_");
				if (listaNotifFromApiService.size() > 0) leidoApiService = true;
				if (leidoApiService) {
					listaNotifFromSavedInternal = notificationStore.getNotifications();

					// On a first run with an empty snapshot, the fresh list is saved without any
					// comparison, so no field is flagged new in this run.
					if (listaNotifFromSavedInternal.size() == 0) {
						guardarArrayNotificationFromApi(listaNotifFromApiService);
					} else {
						// For each fresh entry, the loop below finds the stored entry with the
						// same resort id, and if several match the last one wins.
						for (int i = 0; i < listaNotifFromApiService.size(); i++) {
							notifFromApi = listaNotifFromApiService.get(i);
							//BUSCAMOS CON QUE PAREJA HAY QUE COMPARAR...
							for (int x = 0; x < (listaNotifFromSavedInternal.size()); x++) {
								if (listaNotifFromSavedInternal.get(x).getId_resort() == notifFromApi.getId_resort()) {
									notifFromInternal = listaNotifFromSavedInternal.get(x);
								}
							}
							// `notifFromInternal` keeps the previous match when nothing matched
							// for this id, so this check limits the comparison to entries whose
							// ids are equal.
							if (notifFromApi.getId_resort() == notifFromInternal.getId_resort()) {
								AppMessages.log("Notificacioens encontradas para comprarar con id : " + notifFromApi.getId_resort());
								// Every field follows the same rule: it is flagged new only when
								// its value differs and the stored copy is not marked as seen in
								// the app. For example, a stored opened state of closed with a
								// fresh state of open, not yet seen, is flagged.
								if (notifFromApi.isopened.isOpened() != notifFromInternal.isopened.isOpened()) {
									if (!notifFromInternal.isopened.isHasSeenInApp()) {
										notifFromApi.isopened.setIsNewData(true);

										AppMessages.log("Detectado nuevo dato para isOpened : " + notifFromApi.isopened.isOpened());
									}
								}

								if (notifFromApi.snowtype.getSnowType() != notifFromInternal.snowtype.getSnowType()) {
									if (!notifFromInternal.snowtype.isHasSeenInApp()) {
										notifFromApi.snowtype.setIsNewData(true);
										AppMessages.log("Detectado nuevo dato para snowType : " + notifFromApi.snowtype.getSnowType());
									}
								}

								if (notifFromApi.snow24.getSnow24h() != notifFromInternal.snow24.getSnow24h()) {
									if (!notifFromInternal.snow24.isHasSeenInApp()) {
										notifFromApi.snow24.setIsNewData(true);
										AppMessages.log("Detectado nuevo dato para snow24h : " + notifFromApi.snow24.getSnow24h());
									}
								}

								AppMessages.log("notifiFromApi.surface.getAccess() " + notifFromApi.surface.getSurfaceOpened());
								AppMessages.log("notifFromInternal.surface.getAccess() " + notifFromInternal.surface.getSurfaceOpened());
								AppMessages.log("notifFromInternal.surface.isHasSeenInApp() " + notifFromInternal.surface.isHasSeenInApp());
								if (notifFromApi.surface.getSurfaceOpened() != notifFromInternal.surface.getSurfaceOpened()) {
									if (!notifFromInternal.surface.isHasSeenInApp()) {
										notifFromApi.surface.setIsNewData(true);
										AppMessages.log("Detectado nuevo dato para surfaceOpened : " + notifFromApi.surface.getSurfaceOpened());
									}
								}

								if (notifFromApi.access.getAccess() != notifFromInternal.access.getAccess()) {
									if (!notifFromInternal.access.isHasSeenInApp()) {
										notifFromApi.access.setIsNewData(true);
										AppMessages.log("Detectado nuevo dato para access : " + notifFromApi.access.getAccess());
									}
								}

								// The device's ANDROID_ID is compared with the post's user id, so
								// messages posted from this device do not alert its own user.
								String androidId = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
								// A message id of 0, which is also what `optInt` gives for a
								// missing key, means there is no message and is never flagged.
								if (notifFromApi.lastmessageid.getValue() != 0) {
									if (notifFromApi.lastmessageid.getValue() != notifFromInternal.lastmessageid.getValue()) {
										if (!notifFromInternal.lastmessageid.isHasSeenInApp()) {
											if (!androidId.equalsIgnoreCase(notifFromApi.lastmessageuid.getValue())) {
												notifFromApi.lastmessageid.setIsNewData(true);
												AppMessages.log("Detectado nuevo dato para lastmessageId : " + notifFromApi.lastmessageid.getValue());
											}
										}
									}
								}

								if (notifFromApi.forecastSnow.getValue() != notifFromInternal.forecastSnow.getValue()) {
									if (!notifFromInternal.forecastSnow.isHasSeenInApp()) {
										notifFromApi.forecastSnow.setIsNewData(true);
										AppMessages.log("Detectado nuevo dato para forecastsSnow : " + notifFromApi.forecastSnow.getValue());
									}
								}

							}
						}
						// Saved after flagging, so the flagged list replaces the snapshot that the
						// next run compares against.
						guardarArrayNotificationFromApi(listaNotifFromApiService);
					}
				}

			} catch (MalformedURLException e) {
				AppMessages.log("Error checkFavoritesNotificationsService 1 ->" + e.getMessage());
				AppMessages.logEvent(getApplicationContext(), "1 -> " + e.getMessage());
				ok = 0;
			} catch (JSONException er) {
				AppMessages.log("Error checkFavoritesNotificationsService 2 ->" + er.getMessage());
				AppMessages.logEvent(getApplicationContext(), "2 -> " + er.getMessage());
				ok = 0;
			} catch (IOException e_) {
				AppMessages.log("Error checkFavoritesNotificationsService 3 ->" + e_.getMessage());
				AppMessages.logEvent(getApplicationContext(), "3 -> " + e_.getMessage());
				ok = 0;
			}
			try {
				// Alerts need both a non-empty server result and no error in the fetch phase.
				if (leidoApiService && ok == 1) {
					//Leer notificationes del usuario de su FAVORITOS
					for (int i = 0; i < myFavs.size(); i++) {
						// Preferences are looked up by the favorite's index, and the inner loop
						// pairs them with the server entry by resort id, so a favorite missing
						// from the response produces no alert.
						notificationOfUserPreferences = fHelper.getNotifications(myFavs.get(i).index);
						for (int x = 0; x < listaNotifFromApiService.size(); x++) {
							if (notificationOfUserPreferences.getId_resort() == listaNotifFromApiService.get(x).getId_resort()) {
								Resort infoResort = new Resort();
								// Static data supplies the provider name, and the country's
								// dynamic data the unit used in the alert texts.
								dbEstaticos.fillStaticData(notificationOfUserPreferences.getId_resort(), infoResort);
								// The dynamic database is chosen by the resort's country prefix,
								// so prefix P opens "datos_dinamicos_P.db" and fills the weather
								// data used for the surface unit.
								new DatabaseHelper("datos_dinamicos_" + dbEstaticos.getCountryPrefixByResortId(infoResort.index) + ".db").fillDynamicData(infoResort);
								// Opened state option: position 1 alerts on opening, position 2 on
								// closing and position 3 on either, always with notification id
								// resort id plus 1000.
								if (notificationOfUserPreferences.getOpciones().get(0).isActive()) {
									if (listaNotifFromApiService.get(x).isopened.isNewData()) {
										AppMessages.log("Usuario con aviso para ABIERTO activado | Resid: " + notificationOfUserPreferences.getId_resort());
										if ((notificationOfUserPreferences.getOpciones().get(0).getSpinnerValuePosition() == 1 && listaNotifFromApiService.get(x).isopened.isOpened()) ||
												(notificationOfUserPreferences.getOpciones().get(0).getSpinnerValuePosition() == 3 &&
														listaNotifFromApiService.get(x).isopened.isOpened())) {
											NotificationToShow notiToShow = new NotificationToShow();
											notiToShow.setId(listaNotifFromApiService.get(x).getId_resort());
											notiToShow.setCategoryId(1000);
											notiToShow.setNotifId(listaNotifFromApiService.get(x).getId_resort() + 1000);
											notiToShow.setTicker(infoResort.provider + contexto.getString(R.string.notif_ticker_type_state_opened));
											notiToShow.setTitle(infoResort.provider + contexto.getString(R.string.notif_ticker_type_state_opened));
											notiToShow.setDescription(contexto.getString(R.string.notif_ticker_title) + infoResort.provider);
											notiToShow.setResortName(infoResort.provider);
											listAlerts.add(notiToShow);
										} else if ((notificationOfUserPreferences.getOpciones().get(0).getSpinnerValuePosition() == 2 && !listaNotifFromApiService.get(x).isopened.isOpened()) ||
												(notificationOfUserPreferences.getOpciones().get(0).getSpinnerValuePosition() == 3 &&
														!listaNotifFromApiService.get(x).isopened.isOpened())) {
											NotificationToShow notiToShow = new NotificationToShow();
											notiToShow.setId(listaNotifFromApiService.get(x).getId_resort());
											notiToShow.setNotifId(listaNotifFromApiService.get(x).getId_resort() + 1000);
											notiToShow.setCategoryId(1000);
											notiToShow.setTicker(infoResort.provider + contexto.getString(R.string.notif_ticker_type_state_closed));
											notiToShow.setTitle(infoResort.provider + contexto.getString(R.string.notif_ticker_type_state_closed));
											notiToShow.setDescription(contexto.getString(R.string.notif_ticker_title) + infoResort.provider);
											notiToShow.setResortName(infoResort.provider);
											listAlerts.add(notiToShow);
										}
									}
								}
								// Snow type option: position 1 alerts on powder (type 1), position
								// 2 on slush (type 2) and position 3 on either, with id resort id
								// plus 1001.
								if (notificationOfUserPreferences.getOpciones().get(1).isActive()) {
									if (listaNotifFromApiService.get(x).snowtype.isNewData()) {
										AppMessages.log("Usuario con aviso para TYPESNOW activado | Resid: " + notificationOfUserPreferences.getId_resort());
										if ((notificationOfUserPreferences.getOpciones().get(1).getSpinnerValuePosition() == 1
												&& listaNotifFromApiService.get(x).snowtype.getSnowType() == 1) ||
												(notificationOfUserPreferences.getOpciones().get(1).getSpinnerValuePosition() == 3
														&& listaNotifFromApiService.get(x).snowtype.getSnowType() == 1)) {
											String textTicker = String.format(contexto.getString(R.string.notif_ticker_type_snow_pow), getSnowTypeFromId(listaNotifFromApiService.get(x).snowtype.getSnowType()), infoResort.provider);
											NotificationToShow notiToShow = new NotificationToShow();
											notiToShow.setId(listaNotifFromApiService.get(x).getId_resort());
											notiToShow.setNotifId(listaNotifFromApiService.get(x).getId_resort() + 1001);
											notiToShow.setCategoryId(1001);
											notiToShow.setTicker(textTicker);
											notiToShow.setTitle(textTicker);
											notiToShow.setDescription(contexto.getString(R.string.notif_ticker_title) + infoResort.provider);
											notiToShow.setResortName(infoResort.provider);
											listAlerts.add(notiToShow);
										} else if ((notificationOfUserPreferences.getOpciones().get(1).getSpinnerValuePosition() == 2
												&& listaNotifFromApiService.get(x).snowtype.getSnowType() == 2) ||
												(notificationOfUserPreferences.getOpciones().get(1).getSpinnerValuePosition() == 3
														&& listaNotifFromApiService.get(x).snowtype.getSnowType() == 2)) {
											String textTicker = String.format(contexto.getString(R.string.notif_ticker_type_snow), getSnowTypeFromId(listaNotifFromApiService.get(x).snowtype.getSnowType()), infoResort.provider);
											NotificationToShow notiToShow = new NotificationToShow();
											notiToShow.setId(listaNotifFromApiService.get(x).getId_resort());
											notiToShow.setNotifId(listaNotifFromApiService.get(x).getId_resort() + 1001);
											notiToShow.setCategoryId(1001);
											notiToShow.setTicker(textTicker);
											notiToShow.setTitle(textTicker);
											notiToShow.setDescription(contexto.getString(R.string.notif_ticker_title) + infoResort.provider);
											notiToShow.setResortName(infoResort.provider);
											listAlerts.add(notiToShow);
										}
									}
								}
								// 24h snow option: alerts when the new value is at least the limit
								// parsed from the spinner label, so a limit of 20 alerts for 25
								// but not for 15. A label without digits (-1) at the last position
								// instead alerts on any nonzero snowfall.
								if (notificationOfUserPreferences.getOpciones().get(2).isActive()) {
									if (listaNotifFromApiService.get(x).snow24.isNewData()) {
										AppMessages.log("Usuario con aviso para SNOW24H activado | ResId: " + notificationOfUserPreferences.getId_resort());
										String selectedValues[] = getResources().getStringArray(R.array.notificatio_spinner3);
										int snowLimit = getSnowLimitsFromArray(notificationOfUserPreferences.getOpciones().get(2).getSpinnerValuePosition());
										int snow24hApi = listaNotifFromApiService.get(x).snow24.getSnow24h();
										if (snowLimit != -1) {
											if (snow24hApi >= snowLimit) {
												NotificationToShow notiToShow = new NotificationToShow();
												notiToShow.setId(listaNotifFromApiService.get(x).getId_resort());
												notiToShow.setNotifId(listaNotifFromApiService.get(x).getId_resort() + 1002);
												notiToShow.setCategoryId(1002);
												notiToShow.setTicker(snow24hApi + contexto.getString(R.string.notif_ticker_snow24h_more) + infoResort.provider);
												notiToShow.setTitle(snow24hApi + contexto.getString(R.string.notif_ticker_snow24h_more) + infoResort.provider);
												notiToShow.setDescription(contexto.getString(R.string.notif_ticker_title) + infoResort.provider);
												notiToShow.setResortName(infoResort.provider);
												listAlerts.add(notiToShow);
											}
										} else {
											if (notificationOfUserPreferences.getOpciones().get(2).getSpinnerValuePosition() == selectedValues.length - 1) {
												if (snow24hApi != 0) {
													NotificationToShow notiToShow = new NotificationToShow();
													notiToShow.setId(listaNotifFromApiService.get(x).getId_resort());
													notiToShow.setNotifId(listaNotifFromApiService.get(x).getId_resort() + 1002);
													notiToShow.setCategoryId(1002);
													notiToShow.setTicker(snow24hApi + contexto.getString(R.string.notif_ticker_snow24h) + infoResort.provider);
													notiToShow.setTitle(snow24hApi + contexto.getString(R.string.notif_ticker_snow24h) + infoResort.provider);
													notiToShow.setDescription(contexto.getString(R.string.notif_ticker_title) + infoResort.provider);
													notiToShow.setResortName(infoResort.provider);
													listAlerts.add(notiToShow);
												}
											}
										}
									}
								}
								// Surface option: the fresh value is compared with the stored one,
								// or 0 if the resort has no stored entry. Position 1 alerts on
								// increases, 2 on decreases and 3 on both, so stored 30 and fresh
								// 42 gives "+12".
								if (notificationOfUserPreferences.getOpciones().get(3).isActive()) {
									if (listaNotifFromApiService.get(x).surface.isNewData()) {
										AppMessages.log("Usuario con aviso para SURFACE OPENED activado | ResId: " + notificationOfUserPreferences.getId_resort());
										int surfaceOpenedApi = listaNotifFromApiService.get(x).surface.getSurfaceOpened();
										int surfaceOpenedInternal = 0;
										for (int z = 0; z < (listaNotifFromSavedInternal.size()); z++) {
											if (listaNotifFromSavedInternal.get(z).getId_resort() == listaNotifFromApiService.get(x).getId_resort()) {
												surfaceOpenedInternal = listaNotifFromSavedInternal.get(z).surface.getSurfaceOpened();
											}
										}
										if ((notificationOfUserPreferences.getOpciones().get(3).getSpinnerValuePosition() == 1 ||
												notificationOfUserPreferences.getOpciones().get(3).getSpinnerValuePosition() == 3)
												&& surfaceOpenedApi > surfaceOpenedInternal) {
											int difference = surfaceOpenedApi - surfaceOpenedInternal;
											NotificationToShow notiToShow = new NotificationToShow();
											notiToShow.setId(listaNotifFromApiService.get(x).getId_resort());
											notiToShow.setNotifId(listaNotifFromApiService.get(x).getId_resort() + 1004);
											notiToShow.setCategoryId(1004);
											// The unit shown comes from the resort's snow
											// report.
											notiToShow.setTicker(contexto.getString(R.string.notif_ticker_surfaceOpened) + " " + contexto.getString(R.string.increase) + ": +" + difference + " " + infoResort.weather.unit);
											notiToShow.setTitle(contexto.getString(R.string.notif_ticker_surfaceOpened) + " " + contexto.getString(R.string.increase) + ": +" + difference + " " + infoResort.weather.unit);
											notiToShow.setDescription(contexto.getString(R.string.notif_ticker_title) + infoResort.provider);
											notiToShow.setResortName(infoResort.provider);
											listAlerts.add(notiToShow);
										} else if ((notificationOfUserPreferences.getOpciones().get(3).getSpinnerValuePosition() == 2 ||
												notificationOfUserPreferences.getOpciones().get(3).getSpinnerValuePosition() == 3)
												&& surfaceOpenedApi < surfaceOpenedInternal) {
											int difference = surfaceOpenedInternal - surfaceOpenedApi;
											NotificationToShow notiToShow = new NotificationToShow();
											notiToShow.setId(listaNotifFromApiService.get(x).getId_resort());
											notiToShow.setNotifId(listaNotifFromApiService.get(x).getId_resort() + 1004);
											notiToShow.setCategoryId(1004);
											notiToShow.setTicker(contexto.getString(R.string.notif_ticker_surfaceOpened) + " " + contexto.getString(R.string.decrease) + ": -" + difference + " " + infoResort.weather.unit);
											notiToShow.setTitle(contexto.getString(R.string.notif_ticker_surfaceOpened) + " " + contexto.getString(R.string.decrease) + ": -" + difference + " " + infoResort.weather.unit);
											notiToShow.setDescription(contexto.getString(R.string.notif_ticker_title) + infoResort.provider);
											notiToShow.setResortName(infoResort.provider);
											listAlerts.add(notiToShow);
										}
									}
								}
								// Access option: an alert is built only when the last position of
								// the simple spinner is selected, with id resort id plus 1003.
								if (notificationOfUserPreferences.getOpciones().get(4).isActive()) {
									if (listaNotifFromApiService.get(x).access.isNewData()) {
										AppMessages.log("Usuario con aviso para ACCESS activado | ResId: " + notificationOfUserPreferences.getId_resort());
										String opciones2[] = getResources().getStringArray(R.array.notificatio_spinner_simple);
										if (notificationOfUserPreferences.getOpciones().get(4).getSpinnerValuePosition() == opciones2.length - 1) {
											NotificationToShow notiToShow = new NotificationToShow();
											notiToShow.setId(listaNotifFromApiService.get(x).getId_resort());
											notiToShow.setNotifId(listaNotifFromApiService.get(x).getId_resort() + 1003);
											notiToShow.setCategoryId(1003);
											notiToShow.setTicker(contexto.getString(R.string.notif_ticker_access) + infoResort.provider);
											notiToShow.setTitle(contexto.getString(R.string.notif_ticker_access) + infoResort.provider);
											notiToShow.setDescription(contexto.getString(R.string.notif_ticker_title));
											notiToShow.setResortName(infoResort.provider);
											listAlerts.add(notiToShow);
										}
									}
								}
								// Posts option: uses the same last-position rule as access, and it
								// is flagged only for a new message from another device.
								if (notificationOfUserPreferences.getOpciones().get(5).isActive()) {
									if (listaNotifFromApiService.get(x).lastmessageid.isNewData()) {
										AppMessages.log("Usuario con aviso para ACCESS activado | ResId: " + notificationOfUserPreferences.getId_resort());
										String opciones2[] = getResources().getStringArray(R.array.notificatio_spinner_simple);
										if (notificationOfUserPreferences.getOpciones().get(5).getSpinnerValuePosition() == opciones2.length - 1) {
											NotificationToShow notiToShow = new NotificationToShow();
											notiToShow.setId(listaNotifFromApiService.get(x).getId_resort());
											// Post alerts use their own id + 1006, and category
											// 1004 as the surface alert above.
											notiToShow.setNotifId(listaNotifFromApiService.get(x).getId_resort() + 1006);
											notiToShow.setCategoryId(1004);
											notiToShow.setTicker(contexto.getString(R.string.notif_ticker_posts) + infoResort.provider);
											notiToShow.setTitle(contexto.getString(R.string.notif_ticker_posts) + infoResort.provider);
											notiToShow.setDescription(contexto.getString(R.string.notif_ticker_title));
											notiToShow.setResortName(infoResort.provider);
											listAlerts.add(notiToShow);
										}
									}
								}
								// Forecast option: uses the same limit rule as 24h snow but
								// compares the double value, and it builds its alert through
								// `getNotificationToShowSnowForecast`.
								if (notificationOfUserPreferences.getOpciones().get(6).isActive()) {
									if (listaNotifFromApiService.get(x).forecastSnow.isNewData()) {
										AppMessages.log("Usuario con aviso para SNOW FORECAST activado | ResId: " + notificationOfUserPreferences.getId_resort());
										String selectedValues[] = getResources().getStringArray(R.array.notificatio_spinner3);
										int snowLimit = getSnowLimitsFromArray(notificationOfUserPreferences.getOpciones().get(6).getSpinnerValuePosition());
										double forecastSnow = listaNotifFromApiService.get(x).forecastSnow.getValue();
										if (snowLimit != -1) {
											if (forecastSnow >= snowLimit) {
												NotificationToShow notiToShow = getNotificationToShowSnowForecast(infoResort, x, forecastSnow);
												listAlerts.add(notiToShow);
											}
										} else {
											if (notificationOfUserPreferences.getOpciones().get(6).getSpinnerValuePosition() == selectedValues.length - 1) {
												if (forecastSnow != 0) {
													NotificationToShow notiToShow = getNotificationToShowSnowForecast(infoResort, x, forecastSnow);
													listAlerts.add(notiToShow);
												}
											}
										}
									}
								}
							}
						}
					}
					AppMessages.log("## END SILENT NOTIFICATION CHECKS ##");
					AppMessages.log("## Notifications to show? : " + listAlerts.size());
					AppMessages.log("## IS app visible? : " + Snow2dayApp.isAppVisible());
					AppMessages.log("## OK value? : " + ok);
					// Alerts are built even while the app is visible, but they are only sent when
					// it is in the background, so a visible app discards them for this run.
					if (ok == 1) {
						if (!Snow2dayApp.isAppVisible()) {
							for (int i = 0; i < listAlerts.size(); i++) {
								AppMessages.sendNotification(contexto, intentService, listAlerts.get(i), vibrate);
							}
						}
					}
				}
			} catch (Exception e) {
				// Any exception in the alert phase, such as a preferences list with fewer than
				// seven options, ends it before the sending loop, so no alerts from this run are
				// shown.
				AppMessages.log("Error checkFavoritesNotificationsService 4 ->" + e.getMessage());
				AppMessages.logEvent(getApplicationContext(), "4 -> " + e.getMessage());
				ok = 0;
			}
		} else {
			// Reached when this instance already took a job, so the new intent's work is only
			// logged.
			AppMessages.log("### ## CheckFavoritesNotificationsService already running !!!");
		}
	}
}
