/*
 * Keeps the user's favorite resorts and each resort's notification settings in the default shared
 * preferences. Favorites are int resort ids stored under numbered keys PREF_FAVORITE_RESORT_1
 * upward, with 8 slots, or 999 when the app reports any subscription, and 0 marks an empty slot;
 * the static methods add, remove, count and test these slots. The instance methods turn stored ids
 * into Resort objects through the static database (name, id and country prefix) and a dynamic
 * database per country. From those they build id strings, query strings and country lists.
 * Notification settings are stored per resort as Gson JSON under PREF_NOTIFICATION_ plus the
 * resort id.
 */
package com.jalnonex.Snow2day;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.notifications.notification_detail;
import com.jalnonex.Snow2day.notifications.notifications;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class FavoritesHelper {

	/**
	 * Slot-indexed working arrays, rebuilt by both getFavorites and getFavoriteCountryIsos on
	 * every call; an empty slot keeps id 0 and a null key.
	 */
	private int [] resortIds;
	private String [] resortKeys;
	private FavoriteSlots prefKeys;
	/**
	 * Country prefix of the last resort looked up; in getFavorites it picks the dynamic database
	 * file for that resort.
	 */
	private String lastResortKey;
	private SharedPreferences preferences;
	private Context context;
	private DatabaseHelper database;

	DatabaseHelper staticDatabase;
	/**
	 * Replaced by each getFavorites call and returned from it, so the caller holds the same list
	 * object this field points to.
	 */
	ArrayList<Resort> resortList;

	private NetworkChecker networkChecker;

	/**
	 * Opens the static database and the network checker once, and getFavorites,
	 * getFavoriteCountryIsos and addNearbyFavorites rely on them.
	 */
	public FavoritesHelper(Context context) {
		super();
		this.context = context;
		this.networkChecker = new NetworkChecker(context);
		this.staticDatabase = new DatabaseHelper("datos_estaticos.db");
		preferences = PreferenceManager.getDefaultSharedPreferences(this.context);

	}


	/**
	 * Static functions
	 */

	public static void setCountryPrefix(String countryPrefix, Context context) {

		AppMessages.log("METODO : setFavoriteCountry(" + countryPrefix + ")");
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(
				context.getApplicationContext()
		).edit();
		// commit writes synchronously, so getCountryPrefix sees the new value as soon as this
		// returns.
		prefEditor.putString("PREF_PAIS_PREFIX", countryPrefix);
		prefEditor.commit();



	}


	public static String getCountryPrefix(Context context) {

		AppMessages.log("METODO : getFavoriteCountrySelectedPrefix");
		SharedPreferences sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(
				context.getApplicationContext());
		String isoSelected = sharedPreferences.getString("PREF_PAIS_PREFIX",
				"es");
		AppMessages.log("COUNTRY ->" + isoSelected);
		// A stored literal "null" in any case is treated like no value and mapped to the default
		// "es".
		isoSelected = isoSelected.equalsIgnoreCase("null") ?
				"es" :
				isoSelected;


		return isoSelected ;

	}




	public static boolean isCountrySelected(Context context) {

		AppMessages.log("METODO : isFavoriteCountrySelected");
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
				context.getApplicationContext());
		String selectedCountry = sharedPreferences.getString("PREF_PAIS_PREFIX",
				"es");

		// Only the stored prefix "xx" counts as no country chosen; with nothing stored, the
		// default "es" makes this return true.
		if (!selectedCountry.equalsIgnoreCase("xx")) {
			AppMessages.log("TRUE");
			return true;
		}

		AppMessages.log("FALSE");
		return false;
	}

	/**
	 *
	 * @param resortId
	 * @param showMessage shows a Toast if the favorit was added or not (only when button added pressed)
	 * @param context
	 * @return true if the favorite was added to a free slot
	 */
	public static boolean addFavorite(int resortId, boolean showMessage, Context context) {
		AppMessages.log("FavoritosHelper.agregarFavoritos(" + resortId + ")");

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
				context.getApplicationContext());
		SharedPreferences.Editor prefEditor = sharedPreferences.edit();

		int numberOfSlots;
		String key;

		if (((Snow2dayApp) context.getApplicationContext()).hasAnySubscription()) {

			numberOfSlots = 999;

		} else {
			numberOfSlots = 8;
		}

		// Scans slots from 1 upward and writes into the first one holding 0, so slots freed in the
		// middle are reused before later ones. The isFavorite check runs at each empty slot, so a
		// resort already stored is never written twice; in that case the loop ends without writing
		// and falls through to the full-list toast and false.
		for (int i = 0; i < numberOfSlots; i++) {

			key = "PREF_FAVORITE_RESORT_" + (i + 1);

			if (sharedPreferences.getInt(key, 0) == 0) {


				if (!isFavorite(resortId, context)) {
					prefEditor.putInt(key, resortId);
					prefEditor.commit();
					if (showMessage)
						AppMessages.showToastInfo(context.getString(R.string.favourite_added), context);
					return true;
				}

			}

		}

		// This toast is shown even when showMessage is false, for example for each resort
		// addNearbyFavorites cannot add.
		AppMessages.showToastInfo(context.getString(R.string.favourite_resorts_full), context);
		return false;
	}

	/**
	 * @param resortId
	 * @param context
	 * @return does not return anything, just deletes a favorite
	 */


	public static void removeFavorite(int resortId, Context context) {
		AppMessages.log("FavoritosHelper.deleteFavourite(" + resortId + ")");

		int numberOfSlots;

		if (((Snow2dayApp) context.getApplicationContext()).hasAnySubscription()) {

			numberOfSlots = 999;

		} else {
			numberOfSlots = 8;
		}

		int[] resortIdsToRemove = new int[numberOfSlots];

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefEditor = sharedPreferences.edit();
		String key;


		// Every slot holding resortId is reset to 0, so duplicates are all cleared; the other
		// slots are not shifted, which leaves gaps that addFavorite fills later.
		for (int i = 0; i < numberOfSlots; i++) {

			key = "PREF_FAVORITE_RESORT_" + (i + 1);
			resortIdsToRemove[i] = sharedPreferences.getInt(key, 0);

			if (resortIdsToRemove[i] == resortId) {

				prefEditor.putInt(key, 0);  //sets to 0 the removed resort
				prefEditor.commit();

			}

		}

		return;

	}

	/**
	 *
	 * @param context
	 * @return the total number of favorites saved in user device
	 */
	public static int getFavoriteCount(Context context) {

		AppMessages.log("FavoritosHelper.getTottalFavoritos()");

		int numberOfSlots;

		if (((Snow2dayApp) context.getApplicationContext()).hasAnySubscription()) {
			numberOfSlots = 999;
		} else {
			numberOfSlots = 8;

		}
		int counter;
		List<String> resortIds = new ArrayList<String>();

		int[] resortIntIds = new int[numberOfSlots];
		String[] resortKeys = new String[numberOfSlots];
		// FavoriteSlots builds its keys with the same subscription rule, so slotKeys has
		// numberOfSlots entries here.
		FavoriteSlots prefKeys = new FavoriteSlots(context);

		for (int i = 0; i < numberOfSlots; i++) {

			int resortIntId = PreferenceManager.getDefaultSharedPreferences(context).getInt(prefKeys.slotKeys[i], 0);
			// Only positive ids are counted; slots holding 3, 0 and 7 give a count of 2.
			if (resortIntId > 0) {
				resortIds.add(0, resortIntId + "");
			}

		}

		return counter = resortIds.size();
	}

	public static boolean isFavorite(int resortId, Context context) {

		int numberOfSlots;

		if (((Snow2dayApp) context.getApplicationContext()).hasAnySubscription()) {
			numberOfSlots = 999;
		} else {
			numberOfSlots = 8;
		}

		int[] savedResortIds = new int[numberOfSlots];
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
				context.getApplicationContext());
		boolean found = false;

		// The whole slot range is scanned even after a match. Passing 0 returns true whenever any
		// slot is empty, because empty slots hold 0.
		for (int i = 0; i < numberOfSlots; i++) {

			savedResortIds[i] = sharedPreferences.getInt("PREF_FAVORITE_RESORT_" + (i + 1), 0);

			if (savedResortIds[i] == resortId) {
				found = true;
			}

		}

		return found;
	}


	/**
	 *
	 * @param context
	 * @return the ids off all choosen favorites as a single comma separated string
	 */
	public String getFavoriteIdsString(Context context) {
		String ids = "";
		ArrayList<Resort> resortlist = this.getFavorites(context);

		// Joins the Resort.index values in list order, so indices 12 and 7 give "12,7"; no
		// favorites, or no network, give an empty string.
		for (int i = 0; i < resortlist.size(); i++) {
			ids += resortlist.get(i).index;
			if ((i + 1) != resortlist.size())
				ids += ",";
		}
		return ids;
	}

	/**
	 *
	 * @param context
	 * @return all the favorites associated with current user ( based on id saved in SharedPreferences )
	 */
	public ArrayList<Resort> getFavorites(Context context) {

		AppMessages.log("FavoritosHelper.getListaFavoritos()");

		DatabaseHelper auxiliray_db = new DatabaseHelper("datos_estaticos.db");
		int numberOfSlots;

		if (((Snow2dayApp) context.getApplicationContext()).hasAnySubscription()) {

			numberOfSlots = 999;

		} else {
			numberOfSlots = 8;
		}

		// Rebuilt on every call; nothing from an earlier call is kept.
		resortList = new ArrayList<Resort>();

		resortIds = new int[numberOfSlots];
		resortKeys = new String[numberOfSlots];
		prefKeys = new FavoriteSlots(context);

		// The first pass only copies the stored ids into resortIds by slot position.
		for (int i = 0; i < resortIds.length; i++) {

			int resortId = preferences.getInt(prefKeys.slotKeys[i], 0);
			if (resortId > 0) {
				resortIds[i] = resortId;
			}

		}

		// Without a network connection no lookup happens, and an empty list is returned.
		if(networkChecker.isConnected()){

			for (int i = 0; i < resortKeys.length; i++) {

				if (resortIds[i] > 0) {


					resortKeys[i] = auxiliray_db.getNameResort(resortIds[i]);

					// Ids whose name lookup gives "empty" stay stored in preferences but are left
					// out of the result.
					if (!resortKeys[i].equalsIgnoreCase("empty")) {   // get only valid favorite resorts

						lastResortKey = auxiliray_db.getCountryPrefixByName(resortKeys[i]);

						Resort favoriteStation = new Resort();
						// Details come from the dynamic database named after the resort's country
						// prefix; prefix "es" opens datos_dinamicos_es.db.
						database = new DatabaseHelper("datos_dinamicos_" + lastResortKey + ".db");
						favoriteStation = database.getResortDetails(resortIds[i]);

						favoriteStation.provider = resortKeys[i];
						// provider is overwritten with the resort name, and index is taken from
						// the static database id for that name.
						favoriteStation.index = auxiliray_db.getResortId(favoriteStation.provider);
						// Inserting at position 0 reverses slot order, so favorites in slots 1, 2
						// and 3 come out as 3, 2, 1.
						resortList.add(0, favoriteStation);
					}
				}

			}

		}

		return resortList;
	}
	public ArrayList<Resort> getActiveFavorites(Context context) {

		AppMessages.log("FavoritosHelper.getListaFavoritosActivated()");

		ArrayList<Resort> activeFavorites = new ArrayList<Resort>();
		ArrayList<Resort> favorites = getFavorites(context);

		for (int i = 0; i < favorites.size(); i++) {

			// Each favorite's settings are read back through getNotifications, and the favorite is
			// kept only if hasAnyOptionActivated is true.
			notifications notifications = this.getNotifications(favorites.get(i).index);

			if (notifications.hasAnyOptionActivated()) activeFavorites.add(favorites.get(i));

		}

		return activeFavorites;
	}


	/**
	 *
	 * @param context
	 * @return the favorite ids as a "resid" query parameter string
	 */
	public String getFavoriteIdsQuery(Context context) {
		// With favorites 12 and 7 this yields "?resid=12,7"; with none it yields just "?resid=".
		String ids = "?resid=";
		ArrayList<Resort> resortlist = this.getFavorites(context);

		for (int i = 0; i < resortlist.size(); i++) {
			ids += resortlist.get(i).index;
			if ((i + 1) != resortlist.size())
				ids += ",";
		}

		return ids;
	}

	/**
	 *
	 * @param context
	 * @return iso codes of the current to countries which the favorites belong
	 */
	public List<String> getFavoriteCountryIsos (Context context) {


		AppMessages.log("FavoritosHelper.getListaIsosFavoritos()");

		int numberOfSlots;

		if (((Snow2dayApp) context.getApplicationContext()).hasAnySubscription()) {

			numberOfSlots = 999;

		} else {
			numberOfSlots = 8;
		}

		List<String> resortCountryPrefixes = new ArrayList<String>();

		// Overwrites the same working fields as getFavorites, so the two calls do not share
		// results.
		resortIds = new int[numberOfSlots];
		resortKeys = new String[numberOfSlots];
		prefKeys = new FavoriteSlots(context);

		for (int i = 0; i < resortIds.length; i++) {

			int resortId = preferences.getInt(prefKeys.slotKeys[i], 0);
			if (resortId > 0) {
				resortIds[i] = resortId;
			}

		}

		if(networkChecker.isConnected()){

			for (int i = 0; i < resortKeys.length; i++) {

				if (resortIds[i] > 0) {


					resortKeys[i] = staticDatabase.getNameResort(resortIds[i]);

					if (!resortKeys[i].equalsIgnoreCase("empty")) {   // get only valid favorite resorts

						// Here the prefix is looked up by resort id, whereas getFavorites looks it
						// up by name.
						lastResortKey = staticDatabase.getCountryPrefixByResortId(resortIds[i]);

						// Each prefix is added once, in the order its first favorite appears by
						// slot; the list is empty when offline.
						if (!resortCountryPrefixes.contains(lastResortKey)) resortCountryPrefixes.add(lastResortKey);

					}
				}

			}
		}

		return resortCountryPrefixes;
	}
	
	/**
	 *
	 * @param resortId
	 * @return the notifications object with all the notification settings activated or deactivated for this stationId
	 */
	public notifications getNotifications (int resortId){

		notifications defaultNotifications = new notifications();
		defaultNotifications.setId_resort(resortId);

		Gson gson = new Gson();
		// Missing settings are read as "{}".
		String notificationsJson = preferences.getString("PREF_NOTIFICATION_" + resortId, "{}");

		notifications notifications = null;

		try{
			notifications = gson.fromJson(notificationsJson, notifications.class);
		}
		catch(Exception e){

			// A value Gson cannot parse is deleted from preferences, and the defaults below are
			// used instead.
			preferences.edit().remove("PREF_NOTIFICATION_" + resortId).commit();
		}

		// Stored settings are also replaced when their option count differs from that of a fresh
		// notifications object, and the defaults returned then carry this resortId.
		if(notifications == null || notifications.getOpciones().size() != defaultNotifications.getOpciones().size()) notifications = defaultNotifications;

		return notifications;

	}


	public void disableNotifications (int resortId) {
		SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		Gson gson = new Gson();
		notifications notifications = this.getNotifications(resortId);

		// Every option is switched off and the whole object is saved back under the id it carries,
		// which is resortId when the defaults were used.
		for (int i = 0; i < notifications.getOpciones().size(); i++)
			((notification_detail) notifications.getOpciones().get(i)).setActive(false);

		String notiObjToJson = gson.toJson(notifications);

		prefsEditor.putString("PREF_NOTIFICATION_" + notifications.getId_resort(), notiObjToJson);
		prefsEditor.commit();

	}


	/**
	 *
	 * @param notifications  stores the given notifications object now with all the edited notifications settings
	 */
	public void saveNotifications (notifications notifications){
		SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		Gson gson = new Gson();

		String notiObjToJson = gson.toJson(notifications);

		// The key comes from the object's own id, so the object has to carry the right resort id
		// before it is saved.
		prefsEditor.putString("PREF_NOTIFICATION_" + notifications.getId_resort(), notiObjToJson);
		prefsEditor.commit();

	}

	public void addNearbyFavorites(Location location) {
		// Adds the first eight resorts by distance, from the eighth down to the nearest, so the
		// list needs at least eight entries or get throws. Success toasts are suppressed, but each
		// resort that cannot be added shows the full-list toast.
		ArrayList<Resort> resortsSortedByDistance = staticDatabase.getResortsSortedByDistance(location.getLatitude(), location.getLongitude());

		for (int i = 7; i >= 0; i--) {

			addFavorite(resortsSortedByDistance.get(i).index, false, context);
		}

	}


}
