package com.jalnonex.Snow2day.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.jalnonex.Snow2day.AccessColumns;
import com.jalnonex.Snow2day.AppConstants;
import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.ServiceEntry;
import com.jalnonex.Snow2day.TimestampFormatter;
import com.jalnonex.Snow2day.WindReading;
import com.jalnonex.Snow2day.info.AccessItem;
import com.jalnonex.Snow2day.info.ItemList;
import com.jalnonex.Snow2day.info.TypedEntry;
import com.jalnonex.Snow2day.screens.ScreenAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import media.webcam.model.Webcam;

/**
 * Helper for all database interactions
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Holds the connection from the last openDatabase call; it is replaced on every open and
	 * closed by close().
	 */
	private SQLiteDatabase		bd;
	/**
	 * Overwritten by every getResortDetails call, which returns it.
	 */
	private Resort				resort;
	private TimestampFormatter	appUtils		=	null;
	private Context				context;
	private String				NAME_DB;

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, 1);
		this.context = context;
		NAME_DB = name;
		appUtils = TimestampFormatter.getInstance(context);
	}
	
	/**
	 * This constructor leaves context and appUtils null. Webcam update texts are then skipped, and
	 * getAllResorts passes a null context to KmsGraphController.
	 */
	public DatabaseHelper(String name) {
		super(null, name, null, 1);
		NAME_DB = name;
	}

	/**
	 * No schema is created or upgraded here. Files are opened by path in openDatabase, and this
	 * class never calls getReadableDatabase or getWritableDatabase, so the version 1 given to
	 * super only matters if a caller opens the helper-managed database.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Gets advertising information
	 * 
	 * @param	type	extra WHERE condition for the advertises, may be empty
	 *
	 * @return 	active advertises
	 */
	public ArrayList<TypedEntry> getAdvertises(String type) {
		AppMessages.log("DatabaseHelper.getAdvertises(" + type + ")");
		ArrayList<TypedEntry>	list	=	new ArrayList<TypedEntry>();
		TypedEntry				item;
		Cursor					cursor	=	null;
		String					query	=	"";
		
		if (openDatabase()) {
			
			// type is inserted unescaped as a SQL condition and must not be null, because
			// type.length() below would throw. With "" the query reads "SELECT * FROM ads as
			// advertise WHERE  date_start < datetime('now') AND datetime('now') < date_end".
			query = "SELECT * FROM ads as advertise WHERE " + type + " ";
			if (type.length() > 0)
				query += "AND ";
			// datetime('now') yields UTC text as 'YYYY-MM-DD HH:MM:SS'. date_start and date_end
			// are compared as text, so they must be stored in that form.
			query += ("date_start < datetime('now')"
							+ " AND datetime('now') < date_end");
			
			// Catches failures such as a missing ads table. The list is then returned with the
			// rows read so far, possibly none.
			try {
				cursor = bd.rawQuery(query, null);
				
				if (cursor.moveToFirst()) {
					do {
						item = new TypedEntry();
						// ads columns are read by position 0 to 6, so the table's column order
						// must stay as is.
						item.setCount(cursor.getInt(0));
						item.setName(cursor.getString(1));
						item.setId(cursor.getString(2));
						item.setType(cursor.getString(3));
						item.setLimit(cursor.getInt(4));
						item.setDescription(cursor.getString(5));
						item.setTag(cursor.getString(6));
						
						list.add(item);
					} while (cursor.moveToNext());
		
				}
				
				if ((cursor != null) && (!cursor.isClosed()))
					cursor.close();
	
				close();
			} catch (Exception ex) {
				AppMessages.log("No existe ADS, debe actualizar estaticos");
			}
		}
		
		AppMessages.log("Resultados > " + list.size());		
		return list;
	}//getAdvertises

	/**
	 * Returns a single service with its images
	 * 
	 * @param	idService	identifier of the service
	 * 
	 * @return	the service, empty if it could not be read
	 */
	public ServiceEntry getService(int idService) {
		AppMessages.log("DatabaseHelper>getService(" + idService + ")");
		ServiceEntry				item		=	new ServiceEntry();
		
		if (openDatabase()) {
			String queryService		=	"SELECT * FROM services WHERE _id = " + idService;
			String queryImages		=	"SELECT * FROM services_imgs WHERE id_service = " + idService
						+ " AND is_miniature = 0 ORDER by priority ASC";
			String queryMiniature	=	"SELECT * FROM services_imgs WHERE id_service = " + idService
						+ " AND is_miniature = 1 ORDER by priority ASC";
			Cursor cursor			=	bd.rawQuery(queryService, null);
			Cursor cursorImages		=	bd.rawQuery(queryImages, null);
			Cursor cursorMiniature	=	bd.rawQuery(queryMiniature, null);
			
			// services columns are read by position. 18 to 20 are not read, and 21 to 24 carry
			// price and text fields, so the table's column order must not change.
			if (cursor.moveToFirst()) {
				item.setTypeId(cursor.getInt(0));
				item.setServiceType(cursor.getInt(1));
				item.setCategoryIndex(cursor.getInt(2));
				item.setFallbackTitle(cursor.getString(3));
				item.setFallbackDescription(cursor.getString(4));
				item.setRating(cursor.getFloat(5));
				item.setSubtitle(cursor.getString(6));
				item.setFooter(cursor.getString(7));
				item.setHeader(cursor.getString(8));
				item.setLink(cursor.getString(9));
				item.setPlaceholder(cursor.getString(10));
				item.setUnusedNote(cursor.getString(11));
				item.setLabel(cursor.getString(12));
				item.setLatitude(cursor.getDouble(13));
				item.setLongitude(cursor.getDouble(14));
				item.setStartDate(cursor.getString(15));
				item.setEndDate(cursor.getString(16));
				item.setMaxDistance(cursor.getFloat(17));
				item.setPriceText(cursor.getString(21));
				item.setPrice(cursor.getFloat(22));
				item.setDefaultText(cursor.getString(23));
				item.setOpenDays(cursor.getString(24));

				{
					// Columns that may be absent from the file are looked up by name.
					// getColumnIndex returns -1 for a missing column, and the field then stays
					// unset.
					int tableColumnIndex = cursor.getColumnIndex("affiliated_code");

					if (tableColumnIndex > 0) item.setCode(cursor.getString(tableColumnIndex));
				}

				{
					int tableColumnIndex = cursor.getColumnIndex("name_json");

					if (tableColumnIndex > 0) item.setTitleJson(cursor.getString(tableColumnIndex));
				}

				{
					int tableColumnIndex = cursor.getColumnIndex("description_json");

					if (tableColumnIndex > 0)
						item.setDescriptionJson(cursor.getString(tableColumnIndex));
				}

				{
					int tableColumnIndex = cursor.getColumnIndex("type_label_json");

					if (tableColumnIndex > 0) item.setNameJson(cursor.getString(tableColumnIndex));
				}
				
				// Only the first miniature by priority becomes the image URL. Column 2 of
				// services_imgs holds the URL in both image queries.
				if (cursorMiniature.moveToFirst()) {
					item.setImageUrl(cursorMiniature.getString(2));
				}
				
				// Gallery images keep priority order. With no non-miniature image, setImageUrls is
				// never called.
				if (cursorImages.moveToFirst()) {
					ArrayList<String> images = new ArrayList<>();
					do {
						images.add(cursorImages.getString(2));
					} while (cursorImages.moveToNext());
					item.setTags(images);
				}
			}
			
			if ((cursor != null) && (!cursor.isClosed()))
				cursor.close();
			if ((cursorImages != null) && (!cursorImages.isClosed()))
				cursorImages.close();

			close();
		}
		
		return item;
	}//getService
	
	/**
	 * Returns the list of active services
	 * 
	 *  @param	distanceSort	true to sort by distance to the user, otherwise by plan and name
	 *  @return		list of services
	 */
	public ArrayList<ServiceEntry> getAllServices(boolean distanceSort) {
		AppMessages.log("DatabaseHelper>getServicesAll(" + distanceSort + ")");
		ArrayList<ServiceEntry>		list		=	new ArrayList<ServiceEntry>();
		ServiceEntry				item;
		Cursor						cursor;
		final Date					date		=	new Date();
		// The LEFT JOIN keeps services that have no miniature; their img_url reads as null.
		String						queryFrom	=	"SELECT * FROM services as service"
						 + " LEFT JOIN services_imgs as imgs"
						 + " ON imgs.id_service = service._id AND (imgs.is_miniature=1 OR imgs.is_miniature=null) ";
		// Same UTC text comparison as in getAdvertises: date_start and date_end must use the
		// 'YYYY-MM-DD HH:MM:SS' form.
		String						queryWhere	=	"WHERE service.date_start < datetime('now') AND datetime('now') < service.date_end";
		String						queryOrder	=	"";
		
		if (distanceSort)
			queryOrder	=	" ORDER BY distance_to_user ASC";
		else
			queryOrder	=	" ORDER BY plan DESC, name";
		
		if (openDatabase()) {
			String query = queryFrom + queryWhere + queryOrder;

			cursor = bd.rawQuery(query, null);
			
			if (cursor.moveToFirst()) {
				do {
					item = new ServiceEntry();

					item.setTypeId(cursor.getInt(0));
					item.setServiceType(cursor.getInt(1));
					item.setCategoryIndex(cursor.getInt(2));
					item.setFallbackTitle(cursor.getString(3));
					item.setFallbackDescription(cursor.getString(4));
					item.setRating(cursor.getFloat(5));
					item.setSubtitle(cursor.getString(6));
					item.setFooter(cursor.getString(7));
					item.setHeader(cursor.getString(8));
					item.setLink(cursor.getString(9));
					item.setPlaceholder(cursor.getString(10));
					item.setUnusedNote(cursor.getString(11));
					item.setLabel(cursor.getString(12));

					item.setLatitude(cursor.getDouble(13));
					item.setLongitude(cursor.getDouble(14));
					item.setStartDate(cursor.getString(15));
					item.setEndDate(cursor.getString(16));
					item.setMaxDistance(cursor.getFloat(17));

					item.setPriceText(cursor.getString(21));
					item.setPrice(cursor.getFloat(22));
					item.setDefaultText(cursor.getString(23));
					// getColumnIndex gives -1 when there is no cultures column, and getString(-1)
					// throws. This column is therefore required here, unlike the name-checked ones
					// below.
					item.setOpenDays(cursor.getString(cursor.getColumnIndex("cultures")));

					{
						int tableColumnIndex = cursor.getColumnIndex("affiliated_code");

						if (tableColumnIndex > 0) item.setCode(cursor.getString(tableColumnIndex));
					}

					{
						int tableColumnIndex = cursor.getColumnIndex("name_json");

						if (tableColumnIndex > 0) item.setTitleJson(cursor.getString(tableColumnIndex));
					}

					{
						int tableColumnIndex = cursor.getColumnIndex("description_json");

						if (tableColumnIndex > 0)
							item.setDescriptionJson(cursor.getString(tableColumnIndex));
					}

					{
						int tableColumnIndex = cursor.getColumnIndex("type_label_json");

						if (tableColumnIndex > 0) item.setNameJson(cursor.getString(tableColumnIndex));
					}

					item.applyDefaults();
					
					// Miniature image of the joined services_imgs row
					 item.setImageUrl(cursor.
							 getString(cursor.getColumnIndex("img_url")));
					
					list.add(item);
				} while (cursor.moveToNext());
	
			}
			
			if ((cursor != null) && (!cursor.isClosed()))
				cursor.close();

			close();
		} else {
			AppMessages.log("Error opening database");
		}
		AppMessages.log("Found " + list.size());
		return list;
	}//getAllServices

	/**
	 * Obtains the available services ordered by distance to the selected resort
	 *
	 * @return 	list with the services
	 */
	public ArrayList<WindReading> getServicesOfResort(int idResort) {

		AppMessages.log("DatabaseHelper.getServicesOfResort(" + idResort + ")");

		ArrayList<WindReading>	list	=	new ArrayList<>();
		WindReading				item;
		Cursor					cursor;
		// The query starts from resorts_services, so only services linked to this resort appear,
		// together with the relation's distance.
		String queryFrom = "SELECT serv.*, imgs.img_url, "
							 + "relation.distance, relation.time_travel"
							 + " FROM resorts_services as relation"
							 + " LEFT JOIN services as serv"
							 + " ON serv._id = relation.id_services"
							 + " LEFT JOIN services_imgs as imgs"
							 + " ON imgs.id_service = serv._id AND (imgs.is_miniature=1 OR imgs.is_miniature=null)";
		// date_start and date_end belong to services. A relation row whose service is missing has
		// NULL there, fails both comparisons and is dropped.
		String queryWhere = " WHERE id_resort = " + idResort
						 + " AND date_start < datetime('now') AND datetime('now') < date_end";
		String queryOrder = " ORDER BY plan DESC, distance ASC";
		
		if (openDatabase()) {
			
			String query = queryFrom + queryWhere + queryOrder;
			cursor = bd.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				do {
					item = new WindReading();
					// hourIndex receives the service _id, and speed receives the relation
					// distance.
					item.setHourIndex	(cursor.getInt(cursor.getColumnIndex("_id")));
					item.setSpeed		(cursor.getFloat(cursor.getColumnIndex("distance")));
					list.add(item);
				} while (cursor.moveToNext());
	
			}

			if ((cursor != null) && (!cursor.isClosed()))
				cursor.close();
			close();
		}
		AppMessages.log("Resultados > " + list.size());
		return list;
	}//getServicesOfResort
	
	/**
	 * Obtains the available resorts ordered by distance to the selected service
	 *
	 * @return 	list with the resorts
	 */
	public ArrayList<WindReading> getResortsOfService(int idService) {

		AppMessages.log("DatabaseHelper.getResortsOfService(" + idService + ")");

		ArrayList<WindReading>	list	=	new ArrayList<>();
		WindReading 			item;
		Cursor					cursor;

		String queryFrom = "SELECT id_resort, distance, time_travel FROM resorts_services";
		String queryWhere = " WHERE id_services = " + idService;
		String queryOrder = " ORDER BY distance ASC";
		
		if (openDatabase()) {
			
			String query = queryFrom + queryWhere + queryOrder;
			cursor = bd.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				do {
					item = new WindReading();
					// Positions follow the SELECT list: directionIndex gets id_resort, speed gets
					// distance and hourOffset gets time_travel.
					item.setDirectionIndex(cursor.getInt(0));
					item.setSpeed(cursor.getFloat(1));
					item.setHourOffset(cursor.getInt(2));
					list.add(item);
				} while (cursor.moveToNext());
	
			}

			if ((cursor != null) && (!cursor.isClosed()))
				cursor.close();
			close();
		}
		AppMessages.log("Resultados > " + list.size());
		return list;
	}//getResortsOfService

	/**
	 * A partir del nombre del resort y del índice de la web, nos devuelve la URL de esa web
	 * 
	 * @param 	nombreResort - El nombre del resort
	 * @param	index	Posición de la URL que queremos para ese resort
	 */
	public String getResortUrl(String nombreResort, int index) {
		String			url = new String("");
		Cursor			cursor;
		String			query	=	"";

		openDatabase();

		// is_official DESC puts official links first, so index 0 is the official link when one
		// exists. For example, rows with is_official 0, 1, 0 come back as 1, 0, 0. Rows with equal
		// flags have no defined order.
		query = "SELECT u2.url url FROM resorts u1, web u2 WHERE u1._id = u2._id_resort AND u1.name = ?" + " ORDER BY is_official DESC";
		cursor = bd.rawQuery(query, new String[] { nombreResort });

		if (cursor.moveToFirst()) {
			// Avanzo index posiciones a partir del primero
			int i = 0;
			// index must lie between 0 and getResortWebCount(name) - 1. Past the last row,
			// getString throws.
			while (i != index) {
				cursor.moveToNext();
				i++;
			}
			url = cursor.getString(0);
		}

		if ((cursor != null) && (!cursor.isClosed()))
			cursor.close();

		close();

		return url;
	}// getResortUrl


	/**
	 * Returns the title for the given index of the resort link
	 * 
	 * @param 	resortName
	 * @param	index
	 * 
	 * @return	string with the name of the link
	 */
	public String getResortTitle(String resortName, int index) {
		String			title 		= 	new String("");
		Cursor			cursor;
		String			query		=	"";

		openDatabase();

		query = "SELECT u2.title title FROM resorts u1, web u2 WHERE u1._id = u2._id_resort AND u1.name = ?" 
					+ " ORDER BY is_official DESC";
		cursor = bd.rawQuery(query, new String[] { resortName });

		if (cursor.moveToFirst()) {
			// Avanzo index posiciones a partir del primero
			int i = 0;
			// Uses the same positioning rule as getResortUrl: index goes from 0 to
			// getResortWebCount(name) - 1.
			while (i != index) {
				cursor.moveToNext();
				i++;
			}
			title = cursor.getString(0);
		}

		if ((cursor != null) && (!cursor.isClosed()))
			cursor.close();

		close();

		return title;
	}// getResortTitle

	/**
	 * Devuelve true si el resort tiene la opción de mostrar su web oficial, false en caso contrario
	 * 
	 */
	public boolean hasOfficialUrl(String nombreResort) {
		boolean tieneUrlOficial = false;
		Cursor 	cursor;
		String	query	=	"";
		
		if (openDatabase())
		{
			// Gives true as soon as one official row exists. It also gives false when the file
			// cannot be opened.
			query = "SELECT u2.url url FROM resorts u1, web u2 WHERE u1._id = u2._id_resort AND u1.name = ?" 
						+ " AND u2.is_official =1";

			cursor = bd.rawQuery(query, new String[] { nombreResort });

			// Comprobamos si tenemos alguna fila que leer...
			tieneUrlOficial = cursor.moveToFirst();

			if ((cursor != null) && (!cursor.isClosed()))
				cursor.close();

			close();
		}

		return tieneUrlOficial;
	}// hasOfficialUrl

	/**
	 * Fills in the resort variations according to its index
	 * 
	 * @param	location	resort structure to be filled in
	 * @return	filled in resort information
	 */
	public Resort fillVariations(Resort location) {
		AppMessages.log("DatabaseHelper>getVariacionesForResort(" + location.provider + ")");
		Cursor 				cursor;
		String 				query		=	"";
		
		openDatabase();
		// Only the first row is read. Its columns 6 to 8 go to forecast.
		query = "SELECT * FROM variaciones WHERE _id_resort=" + location.index;
		cursor = bd.rawQuery(query, null);
		
		if (cursor.moveToFirst()) {
			location.forecast.setHours48String	(cursor.getString(6));
			location.forecast.setHours72String	(cursor.getString(7));
			location.forecast.setHours24String	(cursor.getString(8));
		}

		if ((cursor != null) && (!cursor.isClosed()))
			cursor.close();

		close();

		return location;
	}//fillVariations

	/**
	 * Gets from database the title of the weather link of the resort
	 * 
	 * @param	resortName	name of the resort
	 * @return	The title of the link, "MyWeather2" if there is none
	 */
	public String getWeatherForecastTitle(String resortName
								) {
		Cursor 				cursor;
		String 				weatherTitle	= "MyWeather2";
		String 				query		=	"";
		
		AppMessages.log("METODO: getWeatherForecastUrl");
		
		// getResortId opens and closes the database itself, so it has to run before openDatabase
		// here. Called after it, its close() would shut the connection this method is about to
		// query.
		int 				idResort	= getResortId(resortName);
		
		openDatabase();
		// An unknown resort name yields id 0, which is queried like any other. The default title
		// stays when no row matches.
		query	=	"SELECT title FROM web WHERE "
				+	"_id_resort = \'" + idResort + "\' AND is_weather=1";

		cursor = bd.rawQuery(query, null);
		
		if (cursor.moveToFirst()) {
			weatherTitle = cursor.getString(0);
		}

		if ((cursor != null) && (!cursor.isClosed()))
			cursor.close();

		close();
		AppMessages.log(" LEIDA: " + weatherTitle);

		return weatherTitle;
	}//getWeatherForecastTitle

	/**
	 * Gets from database the URL of the location to go when clicking weather
	 * 
	 * @param	resortName	name of the resort
	 * @return	The url default weather for that location
	 */
	public String getWeatherForecastUrl(String resortName
								) {
		Cursor 				cursor;
		String 				weatherURL = new String("https://skiresorts.example/");
		String 				query	=	"";
		
		AppMessages.log("METODO: getWeatherForecastUrl");
		
		// getResortId must run before openDatabase for the same reason as in
		// getWeatherForecastTitle: its close() would otherwise end this method's connection.
		int 				idResort	= getResortId(resortName);
		
		openDatabase();
		query	=	"SELECT url FROM web WHERE "
				+	"_id_resort = \'" + idResort + "\' AND is_weather=1";

		cursor = bd.rawQuery(query, null);
		
		if (cursor.moveToFirst()) {
			weatherURL = cursor.getString(0);
		}

		if ((cursor != null) && (!cursor.isClosed()))
			cursor.close();

		close();
		AppMessages.log(" LEIDA: " + weatherURL);

		return weatherURL;
	}//getWeatherForecastUrl

	/**
	 * Obtiene de la base de datos el array de webcams que tiene el resort
	 * 
	 * @param idResort ID del resort a actualizar sus webcams
	 * @return Array de objetos webcams de ese resort
	 * 
	 */
	public Webcam[] getWebcams(int idResort) {
		
		AppMessages.log("DatabasHelper>getWebcams(" + idResort + ")");
		
		Cursor				cursor;
		// Always returns six entries, created up front so no element is ever null. With no row for
		// the resort, they keep their defaults.
		Webcam[] webcams			= new Webcam[6];
		boolean 			miniatProcess	=	false;
		
		for (int i = 0; 6 != i; i++) {
			webcams[i] = new Webcam();
		}
		
		if (openDatabase()) {
			// Only the first row for the resort is read.
			cursor = bd.query("webcams", null, "_id_resort='" + idResort + "'", null, null, null, null);
			
			if (cursor.moveToFirst()) {
				//Existe columna
				
				if (cursor.getColumnIndex("url_updated_long1") > -1) {
					miniatProcess	=	true;
				}

				// Row layout: 1 is the resort id, and the pairs 3-4, 5-6, 7-8, 9-10, 11-12 and
				// 13-14 are the image and page URLs of cameras 1 to 6. Column 15 is the creation
				// time, and 16 to 21 are the update times of cameras 1 to 6.
				webcams[0].setResortId(cursor.getInt(1)			);
				webcams[0].setImageUrl	(cursor.getString(3)			);
				webcams[0].setPageUrl	(cursor.getString(4)			);
				if (miniatProcess) {
					// Long.parseLong throws NumberFormatException on null or non-numeric text, so
					// these columns must hold decimal digits.
					webcams[0].setUpdatedAt		(Long.parseLong(cursor.getString(16)));
					if (null != appUtils)
						webcams[0].setUpdatedText(appUtils.formatRelativeTime(webcams[0].getUpdatedAt()));
				}//if miniatProcess
				// Cameras are numbered from 1, not 0.
				webcams[0].setId			(1);

				webcams[1].setResortId(cursor.getInt(1)			);
				webcams[1].setImageUrl	(cursor.getString(5)			);
				webcams[1].setPageUrl	(cursor.getString(6)			);
				if (miniatProcess) {
					webcams[1].setUpdatedAt		(Long.parseLong(cursor.getString(17)));
					if (null != appUtils)
						webcams[1].setUpdatedText(appUtils.formatRelativeTime(webcams[1].getUpdatedAt()));
				}//if miniatProcess
				webcams[1].setId			(2);

				webcams[2].setResortId(cursor.getInt(1)			);
				webcams[2].setImageUrl	(cursor.getString(7)			);
				webcams[2].setPageUrl	(cursor.getString(8)			);
				if (miniatProcess) {
					webcams[2].setUpdatedAt		(Long.parseLong(cursor.getString(18)));
					if (null != appUtils)
						webcams[2].setUpdatedText(appUtils.formatRelativeTime(webcams[2].getUpdatedAt()));
				}//if miniatProcess
				webcams[2].setId			(3);

				webcams[3].setResortId(cursor.getInt(1)			);
				webcams[3].setImageUrl	(cursor.getString(9)			);
				webcams[3].setPageUrl	(cursor.getString(10)			);
				if (miniatProcess) {
					webcams[3].setUpdatedAt		(Long.parseLong(cursor.getString(19)));
					if (null != appUtils)
						webcams[3].setUpdatedText(appUtils.formatRelativeTime(webcams[3].getUpdatedAt()));
				}//if miniatProcess
				webcams[3].setId			(4);

				webcams[4].setResortId(cursor.getInt(1)			);
				webcams[4].setImageUrl	(cursor.getString(11)		);
				webcams[4].setPageUrl	(cursor.getString(12)		);
				if (miniatProcess) {
					webcams[4].setUpdatedAt		(Long.parseLong(cursor.getString(20)));
					if (null != appUtils)
						webcams[4].setUpdatedText(appUtils.formatRelativeTime(webcams[4].getUpdatedAt()));
				}//if miniatProcess
				webcams[4].setId			(5);


				webcams[5].setResortId(cursor.getInt(1)			);
				webcams[5].setImageUrl	(cursor.getString(13)		);
				webcams[5].setPageUrl	(cursor.getString(14)		);
				if (miniatProcess) {
					webcams[5].setUpdatedAt	(Long.parseLong(cursor.getString(21)));
					if (null != appUtils)
						webcams[5].setUpdatedText(appUtils.formatRelativeTime(webcams[5].getUpdatedAt()));
				}//miniatProcess
				webcams[5].setId			(6);
				// The creation time is set only on the first camera.
				webcams[0].setCreatedAt	(Long.parseLong(cursor.getString(15)));
			}
			
			if ((cursor != null) && (!cursor.isClosed()))
				cursor.close();
			close();
		}//if
	
		return webcams;
	}//getWebcams
	
	/**
	 * Obtiene todas las url miniaturas, urls de imagenes y urls de webcam
	 * 
	 * @return	Lista de webcams del país, vacía o llena
	 */
	public ArrayList<Webcam> getCountryWebcams() {
		AppMessages.log("DatabasHelper>getCountruWebcams()");
		
		Cursor				cursor;
		ArrayList<Webcam>	webcams			= new ArrayList<Webcam>();
		Webcam 				webcam;
		boolean 			miniatProcess	=	false;
		
		if (openDatabase()) {
			cursor = bd.query("webcams", null, null, null, null, null, null);
			
			// Comprobamos si tenemos alguna fila que leer...
			if (cursor.moveToFirst()) {
				do {
					webcam = new Webcam();
					//Existe columna
					
					if (cursor.getColumnIndex("url_updated_long1") > -1) {
						miniatProcess	=	true;
					}
					// A slot is skipped when its image URL contains "noimage". A null image URL
					// throws here, so all six image columns must be non-null. Each kept slot
					// becomes its own Webcam with the row's title and creation time.
					if (!cursor.getString(3).contains("noimage")) {
						webcam = new Webcam();
						webcam.setId(1);
						webcam.setResortId	(cursor.getInt(1)		);
						webcam.setTitle		(cursor.getString(2)		);
						webcam.setImageUrl	(cursor.getString(3)	);
						webcam.setPageUrl	(cursor.getString(4)	);
						if (miniatProcess) {
							webcam					.setUpdatedAt		(Long.parseLong(cursor.getString(16)));
							if (null != appUtils)
								webcam					.setUpdatedText(appUtils.formatRelativeTime(webcam.getUpdatedAt()));
						}//if (miniatProcess)
						webcam.setCreatedAt		(Long.parseLong(cursor.getString(15)));
						webcams	.add(webcam);
					}//no image
					
					if (!cursor.getString(5).contains("noimage")) {
						webcam					= new Webcam();
						webcam.setId		(2);
						webcam.setResortId	(cursor.getInt(1)		);
						webcam.setTitle		(cursor.getString(2)	);	
						webcam					.setImageUrl		(cursor.getString(5));
						webcam					.setPageUrl			(cursor.getString(6));
						if (miniatProcess) {
							webcam					.setUpdatedAt		(Long.parseLong(cursor.getString(17)));
							if (null != appUtils)
								webcam              .setUpdatedText(appUtils.formatRelativeTime(webcam.getUpdatedAt()));
						}//if (miniatProcess)
						webcam.setCreatedAt		(Long.parseLong(cursor.getString(15)));
						webcams	.add(webcam);
					}//no image
					
					if (!cursor.getString(7).contains("noimage")) {
						webcam					= new Webcam();
						
						webcam.setId 	(3);
						webcam.setResortId(cursor.getInt(1)				);
						webcam.setTitle		(cursor.getString(2));
						webcam.setImageUrl(cursor.getString(7));
						webcam.setPageUrl(cursor.getString(8));
						if (miniatProcess) {
							webcam.setUpdatedAt	(Long.parseLong(cursor.getString(18)));
							if (null != appUtils)
								webcam.setUpdatedText(appUtils.formatRelativeTime(webcam.getUpdatedAt()));
						}//if (miniatProcess)
						webcam.setCreatedAt		(Long.parseLong(cursor.getString(15)));
						webcams.add(webcam);
					}//no image
					
					if (!cursor.getString(9).contains("noimage")) {
						webcam					= new Webcam();
						webcam.setId 	(4);
						webcam.setResortId(cursor.getInt(1)				);
						webcam.setTitle		(cursor.getString(2));
						webcam.setImageUrl(cursor.getString(9));
						webcam.setPageUrl(cursor.getString(10));
						if (miniatProcess) {
							webcam.setUpdatedAt	(Long.parseLong(cursor.getString(19)));
							if (null != appUtils)
								webcam.setUpdatedText(appUtils.formatRelativeTime(webcam.getUpdatedAt()));
						}//if (miniatProcess)
						webcam.setCreatedAt		(Long.parseLong(cursor.getString(15)));
						webcams.add(webcam);
					}//no image
					
					if (!cursor.getString(11).contains("noimage")) {
						webcam					= new Webcam();
						
						webcam.setId 	(5);
						webcam.setResortId(cursor.getInt(1)				);
						webcam.setTitle		(cursor.getString(2));
						webcam.setImageUrl(cursor.getString(11));
						webcam.setPageUrl(cursor.getString(12));
						if (miniatProcess) {
							webcam.setUpdatedAt	(Long.parseLong(cursor.getString(20)));
							if (null != appUtils)
								webcam.setUpdatedText(appUtils.formatRelativeTime(webcam.getUpdatedAt()));
						}//if (miniatProcess)
						webcam.setCreatedAt		(Long.parseLong(cursor.getString(15)));
						webcams.add(webcam);
					}//no image
					
					if (!cursor.getString(13).contains("noimage")) {
						webcam					= new Webcam();
						webcam.setId 	(6);
						webcam.setResortId(cursor.getInt(1)				);
						webcam.setTitle		(cursor.getString(2));
						webcam.setImageUrl(cursor.getString(13));
						webcam.setPageUrl(cursor.getString(14));
						if (miniatProcess) {
							webcam					.setUpdatedAt(Long.parseLong(cursor.getString(21)));
							if (null != appUtils)
								webcam					.setUpdatedText(appUtils.formatRelativeTime(webcam.getUpdatedAt()));
						}//if (miniatProcess)
						webcam					.setCreatedAt		(Long.parseLong(cursor.getString(15)));
						webcams.add(webcam);
					}//no image
				} while (cursor.moveToNext());
			}
			
			if ((cursor != null) && (!cursor.isClosed()))
				cursor.close();

			close();
			
		}//BD
		
		return webcams;
	}//getCountryWebcams
	
	/**
	 * Gets the name of the resort with the given identifier
	 * 
	 * @param 	resortId	identifier of the resort
	 * 
	 * @return	the resort name, or "Empty" if not found
	 */
	public String getNameResort(int resortId) {
		Cursor 			cursor;
		// "Empty" is returned when no resort has this id.
		String 			resortName 	=	"Empty";
		
		AppMessages.log("METODO: getNameResort (" + resortId + ")");
		
		openDatabase();
		
		cursor = bd.query(false, "resorts", new String[] {
			"name"
		}, "_id = \'" + resortId + "\'", null, null, null, null, null);

		if (cursor.moveToFirst()) {
			resortName  = cursor.getString(0);
		}
		
		if ((cursor != null) && (!cursor.isClosed()))
			cursor.close();

		close();
		
		return resortName;
	}//getNameResort

	/**
	 * Returns number of links for a certain name
	 * 
	 * @param 	nombreResort
	 */
	public int getResortWebCount(String nombreResort) {
		String query;
		Cursor 	cursor;

		openDatabase();

		// No ORDER BY is needed because only the count is used. It counts the same rows that
		// getResortUrl and getResortTitle step through.
		query = "SELECT u2.url url FROM resorts u1, web u2 WHERE u1._id = u2._id_resort AND u1.name = ?";
		cursor = bd.rawQuery(query, new String[] { nombreResort });

		int numRecords = cursor.getCount();

		if ((cursor != null) && (!cursor.isClosed()))
			cursor.close();
		close();

		return numRecords;
	}// getResortWebCount

	/**
	 * Obtiene de la base de datos el identificador del resort con ese nombre
	 * 
	 * @param mAutoResortString nombre del resort
	 * @return El identificador en BD del resort, 0 si no existe
	 */
	public int getResortId(String mAutoResortString) {
		AppMessages.log("DatabaseHelper>getIdResort(" + mAutoResortString + ")");

		Cursor			cursor;
		int 			idResort	=	0;
		
		if (!openDatabase())
			return idResort;
		// Exact match under SQLite's default BINARY collation, so letter case must match. The
		// result is 0 when no resort has the name.
		cursor = bd.query(false, "resorts", new String[] { "_id" }, "name = ?", new String[] { mAutoResortString },
					null, null, null, null);

		if (cursor.moveToFirst()) {
			idResort	=	cursor.getInt(0);
		}

		if ((cursor != null) && (!cursor.isClosed()))
			cursor.close();
		close();

		return idResort;
	}// getResortId

	/**
	 * Lee los resorts de un país con su posición
	 * 
	 * @param idCountry	Identificador del país en base de datos
	 * 
	 * @return 	Lista de resorts ordenada por nombre
	 */
	public ArrayList<Resort> getResortsByCountry(int idCountry) {

		AppMessages.log("DatabaseHelper>getResortsStaticCountryList(" + idCountry + ")");

		Cursor			cursor;
		Resort 			data;
		ArrayList<Resort> list = new ArrayList<Resort>();


		openDatabase();

		cursor = bd.query("resorts", new String[]							{ "_id", "name", "gps_latitude", "gps_longitude" }, "_id_country = " + idCountry, null, null, null, "name asc");

		// Comprobamos si tenemos alguna fila que leer...

		if (cursor.moveToFirst()) {
			do {
				data = new Resort();
				data.index = cursor.getInt(0);
				data.provider = cursor.getString(1);
				data.latitudeText = cursor.getString(2);
				data.longitudeText = cursor.getString(3);

				// Unparsable or null coordinates leave position unset. The resort is still added
				// with its raw text coordinates.
				try {
					data.position = new LatLng(Double.parseDouble(cursor.getString(2)), Double.parseDouble(cursor
								.getString(3)));

				} catch (Exception ex) {
					AppMessages.log(ex.getMessage());
				}

				list.add(data);
			} while (cursor.moveToNext());
		}

		if ((cursor != null) && (!cursor.isClosed()))
			cursor.close();

		close();

		return list;
	}// getResortsByCountry
	

	/**
	 * Lee los resorts y los completa con la información remota
	 * 
	 * @param codigoRegion	Condición WHERE para los resorts, o null para todos
	 * @param ordenacion	Columna de ordenación, "rateValue" o "km_opened"
	 * @param userLocation	Posición del usuario para ordenar por distancia, o null
	 * @return Lista de resorts
	 */
	public ArrayList<Resort> getAllResorts(String codigoRegion, String ordenacion, Location userLocation) {

		AppMessages.log("DatabaseHelper>getAllResorts(" + codigoRegion + " , " + ordenacion + " )");

		Cursor				cursor;
		Resort 				informacion;
		String 				query	=	"";
		
		openDatabase();
		
		ArrayList<Resort> list = new ArrayList<Resort>();

		query = "SELECT _id, name, mountain_range, country, km_total, min_level, max_level, gps_latitude, gps_longitude FROM resorts";
		// codigoRegion is pasted in as the whole WHERE condition; null means no filter.
		if (codigoRegion != null) {
			query = "SELECT _id, name, mountain_range, country, km_total, min_level, max_level, gps_latitude, gps_longitude FROM resorts WHERE " + codigoRegion;
		}
		
		// Any other value is appended verbatim as the ORDER BY expression, so it must be valid on
		// the resorts table.
		if (ordenacion != null) {
			// "rateValue" y "km_opened" se ordenan después en memoria
			if ((!ordenacion.equalsIgnoreCase("rateValue"))
						&& (!ordenacion.equalsIgnoreCase("km_opened"))
			) 
				query += (" ORDER BY " + ordenacion);
		}

		if (bd != null) {
			cursor = bd.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					informacion = new Resort();
					informacion.index = cursor.getInt(0);
					informacion.provider = cursor.getString(1);
					informacion.mountainRange = cursor.getString(2);
					informacion.address = cursor.getString(3);
					// Mapping by position: distance receives km_total, count receives min_level
					// and rating receives max_level. Columns 7 and 8 are read only when a user
					// location is given.
					informacion.distance = cursor.getFloat(4);
					informacion.count = cursor.getInt(5);
					informacion.rating = cursor.getInt(6);
					
					if (null != userLocation) {
						// Ahora calculo la distancia
						Double latitude = cursor.getDouble(7);
						Double longitude = cursor.getDouble(8);
						
						Location resortLocation = new Location("ServiceLocation");
						resortLocation.setLatitude(latitude);
						resortLocation.setLongitude(longitude);
						
						// rainfall holds the distance from the user in metres, as returned by
						// Location.distanceTo; ByDistance sorts on it.
						informacion.rainfall = userLocation.distanceTo(resortLocation);
					}//if userLocation
					
					list.add(informacion);
				} while (cursor.moveToNext());
			}

			if ((cursor != null) && (!cursor.isClosed()))
				cursor.close();

			close();
		}

		// The merges run even when the file could not be opened, and then receive an empty list.
		// context is null when the name-only constructor was used.
		KmsGraphController.mergeResorts(context, "/v1/resorts/", list);

		
		// This sort runs after mergeResorts, so it compares whatever values that merge left in the
		// list. "rateValue" and "km_opened" never reach the SQL ORDER BY.
		if ((ordenacion != null) && (ordenacion.equalsIgnoreCase("rateValue"))) {
			Collections.sort(list, new ByRateValue());
		}
		
		// Collections.sort is stable, so with a user location this distance sort replaces the
		// rateValue order. That order then survives only among resorts at exactly equal distance.
		if (null != userLocation) {
			Collections.sort(list, new ByDistance());
		}//userLocation

		KmsGraphController.mergeWebcams(context, "/v1/webcams/", list);
		
		KmsGraphController.mergePartes(context, "/v1/partes/", list);
		
		// This sort runs last, after mergePartes and after the distance sort. With both
		// "km_opened" and a user location, the final order follows ByKmOpened, and distance only
		// breaks ties.
		if ((ordenacion != null) && (ordenacion.equalsIgnoreCase("km_opened"))) {
			Collections.sort(list, new ByKmOpened());
		}
		return list;
	}

	/**
	 * Lee el id del país a partir de su prefijo
	 * 
	 * @return Id del país o 0 si no existe
	 */
	public int getCountryId(String pais) {
		AppMessages.log("Metodo getCountryId()");

		Cursor 				cursor;
		int 				idCountry		=	0;
		
		openDatabase();
		
		cursor = bd.query("prefijos_paises", new String[] { // Columnas a
					"_id_country"
		}, "prefijo=?", new String[] { pais }, null, null, null);

		if (cursor.moveToFirst()) {
			idCountry = cursor.getInt(0);
			AppMessages.log("ID COUNTRY LEIDO leido :" + idCountry);
		}
		if ((cursor != null) && (!cursor.isClosed()))
			cursor.close();
		close();
		return idCountry;

	}// getCountryId

	/**
	 * Obtiene de la base de datos el array de nombres internacionales de paises, capitalizados
	 * 
	 * @return Lista de paises disponibles en base de datos
	 */
	public ArrayList<String> getCountryNamesCapitalized() {
		AppMessages.log("Metodo get_paises_disponibles()");

		Cursor				cursor;
		ArrayList<String> 	arrayPaises	=	new ArrayList<String>();
		
		
		if (openDatabase()) {
			cursor = bd.query("prefijos_paises", new String[] { // Columnas a
						"nombre_internacional"
			}, null, null, null, null, null);

			// Comprobamos si tenemos alguna fila que leer...

			if (cursor.moveToFirst()) {
				do {
					//Capitalizo
					String valor = cursor.getString (0).substring(0, 1).toUpperCase() + cursor.getString(0) .substring(1);
					arrayPaises.add(valor);
					AppMessages.log("Elemento leido :" + cursor.getString(0));

				} while (cursor.moveToNext());
			}

			if ((cursor != null) && (!cursor.isClosed()))
				cursor.close();

			close();
		}

		return arrayPaises;
	}// getCountryNamesCapitalized

	/**
	 * Lee los nombres de los paises disponibles en base de datos
	 * 
	 * @return Lista de paises disponibles en base de datos
	 */
	public ArrayList<String> getCountryNames() {
		AppMessages.log("Metodo get_paises_disponibles()");

		Cursor				cursor;
		ArrayList<String> 	arrayPaises	=	new ArrayList<>();
		
		if (openDatabase()) {
			cursor = bd.query("prefijos_paises", new String[] { // Columnas a
						"nombre"
			}, null, null, null, null, null);

			// Comprobamos si tenemos alguna fila que leer...

			if (cursor.moveToFirst()) {
				do {
					arrayPaises.add(cursor.getString(0));
					//Lo mostramos por pantalla
					AppMessages.log("Elemento leido :" + cursor.getString(0));

				} while (cursor.moveToNext());
			}

			if ((cursor != null) && (!cursor.isClosed()))
				cursor.close();

			close();
		}

		return arrayPaises;
	}// getCountryNames
	/**
	 * Lee el array de los prefijos de los paises que hay disponibles
	 * 
	 * @return Array con el prefijo de los paises
	 */
	public ArrayList<String> getCountryPrefixes() {
		AppMessages.log("Metodo get_paises_disponibles_prefix()");

		Cursor				cursor;
		ArrayList<String> 	arrayPaises	=	new ArrayList<String>();
		
		if (openDatabase()) {
			cursor = bd.query("prefijos_paises", new String[] { // Columnas a
						"prefijo"
			}, null, null, null, null, null);

			// Comprobamos si tenemos alguna fila que leer...

			if (cursor.moveToFirst()) {
				do {
					arrayPaises.add(cursor.getString(0));
					//Lo mostramos por pantalla
					AppMessages.log("Elemento leido :" + cursor.getString(0));

				} while (cursor.moveToNext());
			}

			if ((cursor != null) && (!cursor.isClosed()))
				cursor.close();

			close();
		}

		return arrayPaises;
	}// getCountryPrefixes
	
	/**
	 * Obtiene el prefijo del país a través del resort
	 * 
	 * @param idResort
	 *            Identificador del resort en cuestión
	 * 
	 * @return Prefijo del país asociado al resort.
	 */
	public String getCountryPrefixByResortId(int idResort) {
		// "No country" is returned when the resort has no matching prefix.
		String prefijo = new String("No country");
		Cursor		cursor;
		String	 	query = "";

		openDatabase();

		query	=	"SELECT prefijos_paises.prefijo FROM prefijos_paises , resorts WHERE prefijos_paises._id_country == "
					+	"resorts._id_country AND resorts._id==\'" + idResort + "\'";
		
		cursor = bd.rawQuery(query, null);

		// Obtengo el prefijo de ese id de país. El prefijo es "es", "us",
		// "it".....
		if (cursor.moveToFirst()) {
			prefijo = cursor.getString(0);
		}

		if ((cursor != null) && (!cursor.isClosed()))
			cursor.close();
		close();

		return prefijo;

	}// getCountryPrefixByResortId

	/**
	 * Obtiene el prefijo del país a través del nombre del resort
	 * 
	 * @param seleccionadoPais
	 *            Nombre del resort en cuestión
	 * 
	 * @return Prefijo del país asociado al resort.
	 */
	public String getCountryPrefixByName(String seleccionadoPais) {
		String 		prefijo 	= new String("No country");
		Cursor 		cursor;
		String 		query		= "";

		openDatabase();
		query = "SELECT prefijos_paises.prefijo FROM prefijos_paises , resorts WHERE "
					+ "prefijos_paises._id_country == resorts._id_country AND resorts.name==?";
		cursor = bd.rawQuery(query, new String[] { seleccionadoPais });

		// Obtengo el prefijo de ese id de país. El prefijo es "es", "us",
		// "it".....
		if (cursor.moveToFirst()) {
			prefijo = cursor.getString(0);
		}

		if ((cursor != null) && (!cursor.isClosed()))
			cursor.close();
		close();

		return prefijo;

	}// getCountryPrefixByName

	/**
	 * Obtiene el prefijo del país a través de su nombre
	 * 
	 * @param nombrePais Nombre del país
	 * 
	 * @return Prefijo del país, o "NULL" si no existe
	 */
	public String getCountryPrefix(String nombrePais) {
		AppMessages.log("Metodo getCountryPrefix() " + nombrePais);

		// The fallback is the four-letter text "NULL", not a null reference.
		String prefijo = new String("NULL");
		Cursor cursor;

		openDatabase();
		cursor = bd.query("prefijos_paises", new String[] {
					"prefijo"
		}, "nombre=?", new String[] { nombrePais }, null, null, null);

		if (cursor.moveToFirst()) {
			prefijo = cursor.getString(0);
			AppMessages.log("PREFIJO COUNTRY LEIDO leido :" + prefijo);
		}
		if ((cursor != null) && (!cursor.isClosed()))
			cursor.close();
		close();
		return prefijo;
	}// getCountryPrefix

	/**
	 * Comprueba si el país con ese prefijo existe en base de datos
	 * 
	 * @param prefijoPaisBusqueda Prefijo del país
	 * 
	 * @return true si el país está soportado
	 */
	public boolean isCountrySupported(String prefijoPaisBusqueda) {
		AppMessages.log("Metodo isCountrySuported()");

		Cursor 		cursor;
		boolean 	paisSoportado = false;
		
		if (openDatabase()) {
			cursor = bd.query("prefijos_paises", new String[] { // Columnas a
						"nombre"
			}, "prefijo=?", new String[] { prefijoPaisBusqueda }, null, null, null);

			if (cursor.moveToFirst()) {
				paisSoportado = true;
				AppMessages.log("Pais " + prefijoPaisBusqueda + " compatible");
			} else {
				AppMessages.log("Pais " + prefijoPaisBusqueda + "no compatible");
			}

			if ((cursor != null) && (!cursor.isClosed()))
				cursor.close();

			close();
		}
		
		
		return paisSoportado;
		
	}// isCountrySupported

	/**
	 * Tells if the weather information has to be shown
	 * 
	 * @return	true if show_weather is 1
	 */
	public boolean isWeatherActivated() {
		Cursor 		cursor;
		// Starts as true, but stays true only when the first varios row has show_weather exactly
		// 1. With no row, the result is false.
		boolean 	activated	=	true;
		
		openDatabase();
		cursor = bd.rawQuery("SELECT show_weather FROM varios", null);
		
		if (cursor.moveToFirst()) {
			AppMessages.log("METODO: isWeatherActivated ->" + cursor.getInt(0));
			if (cursor.getInt(0) != 1)
				activated = false;
		} else {
			activated = false;
		}
		
		if ((cursor != null) && (!cursor.isClosed()))
			cursor.close();
		
		close();
		
		return activated;
	}// isWeatherActivated


	/**
	 * Crea un resort con su último parte, meteo, variaciones, fechas de temporada y noticias
	 * Retorna el resort con la informacion si no hay error.
	 */
	public Resort getResortDetails(int idResort) {
		AppMessages.log("DatabaseHelper.getLastParteYmeteo(" + idResort + ")");

		// A fresh Resort is created on every call. Each table below fills its part only when a row
		// exists; otherwise the defaults remain.
		resort = new Resort();
		String query;
		Cursor cursor;

		if (openDatabase()) {
			// Obtengo la meteo del idResort
			query = "SELECT * FROM meteo WHERE _id_resort = " + idResort;
			if (bd != null)
				cursor = bd.rawQuery(query, null);
			else
				cursor = null;

			if (cursor != null) {
				if (cursor.moveToFirst()) {

					resort.conditions.setHour(cursor.getInt(1));
					resort.conditions.setDayNote(cursor.getString(2));
					resort.conditions.setMaxTemp(cursor.getString(3));
					resort.conditions.setAirTempFeel(cursor.getString(4));
					resort.conditions.setMinTemp(cursor.getString(5));
					resort.conditions.setWindDirection(cursor.getString(6));

					resort.conditions.setPressure(cursor.getString(7));
					resort.conditions.setHumidity(cursor.getString(8));
					resort.conditions.setUpdateTime(cursor.getString(9));
					resort.conditions.setCloudCover(cursor.getString(10));
					resort.conditions.setDewPoint(cursor.getString(11));
					resort.conditions.setVisibility(cursor.getString(12));
					resort.conditions.setDawn(cursor.getString(13));
					resort.conditions.setDusk(cursor.getString(14));

					resort.conditions.setRainChance(cursor.getString(15));
					resort.conditions.setSnowChance(cursor.getString(16));
					resort.conditions.setIceChance(cursor.getString(17));
					resort.conditions.setUvIndex(cursor.getString(18));
					resort.conditions.setSeaLevel(cursor.getString(19));
					resort.conditions.setWaveHeight(cursor.getString(20));
					resort.conditions.setFogChance(cursor.getString(21));
					resort.conditions.setTideLevel(cursor.getString(22));
					resort.conditions.setIconCode(cursor.getString(23));
					resort.conditions.setLabel(cursor.getString(24));
					resort.conditions.setSnowDepth(cursor.getString(25));
					resort.conditions.setSnowAmount(cursor.getString(26));
					resort.conditions.setVisibilityText(cursor.getString(27));
					resort.conditions.setRoadState(cursor.getString(28));
					resort.conditions.setWaveText(cursor.getString(31));
					resort.conditions.setWaveDirection(cursor.getString(32));
					resort.conditions.setSwell(cursor.getString(33));
					resort.conditions.setLabel(cursor.getString(34));
					
					// Sale -1 si no existe

					{
						int tableColumnIndex = cursor.getColumnIndex("json");

						if (tableColumnIndex > 0) {
							resort.conditions.setWeatherJson(cursor.getString(tableColumnIndex));
						}
					}
					resort.conditions.setLabel("column...-" + cursor.getColumnIndex("json"));
					resort.conditions.setSource(cursor.getInt(29));
					
				}

				if ((cursor != null) && (!cursor.isClosed()))
					cursor.close();

			}
			
			query = "SELECT * FROM parte_nieve WHERE _id_resort = " + idResort;
			if (bd != null)
				cursor = bd.rawQuery(query, null);
			else
				cursor = null;

			if (cursor != null) {
				if (cursor.moveToFirst()) {

					resort.provider = cursor.getString(2);
					
					resort.weather.setCloudNote(cursor.getString(3));
					resort.openingHours = cursor.getString(4);
					resort.weather.maxThickness = cursor.getString(5);
					resort.weather.minThickness = cursor.getString(6);
					resort.weather.snowQualityDown = cursor.getString(7);
					resort.weather.snowQualityUp = cursor.getString(8);
					resort.weather.windDown = cursor.getString(9);
					resort.weather.windUp = cursor.getString(10);
					resort.weather.visibilityDown = cursor.getString(11);
					resort.weather.visibilityUp = cursor.getString(12);
					resort.weather.distance = cursor.getString(13);
					resort.weather.setUnit(cursor.getString(14));
					resort.weather.liftsOpened = cursor.getString(15);
					resort.weather.lowElevation = cursor.getString(16);
					resort.weather.highElevation = cursor.getString(17);
					resort.weather.temperature = cursor.getString(18);
					resort.weather.setReportTime(cursor.getString(19));
					
					resort.weather.setFogNote(cursor.getString(20));
					resort.weather.setHazeNote(cursor.getString(21));
					resort.weather.setGustNote(cursor.getString(22));
					resort.weather.setDustNote(cursor.getString(23));
					resort.weather.setRainNote(cursor.getString(24));
					resort.weather.setSmogNote(cursor.getString(25));
					resort.weather.setSnowNote(cursor.getString(26));
					resort.weather.setSleetNote(cursor.getString(27));
					resort.weather.setIceNote(cursor.getString(28));
					resort.weather.setHailNote(cursor.getString(29));
					resort.weather.setAccessName(cursor.getString(30));
					resort.weather.setWindNote(cursor.getString(31));
					resort.weather.setTideNote(cursor.getString(32));
					{
						int tableColumnIndex = cursor.getColumnIndex("measurement_system");

						if (tableColumnIndex > 0) {
							resort.weather.setUnitSystem(cursor.getInt(tableColumnIndex));
						}
					}
					
					
				} // parte

				if ((cursor != null) && (!cursor.isClosed()))
					cursor.close();

			}//PARTE NIEVE
			
			query = "SELECT * FROM variaciones WHERE _id_resort = " + idResort;
			if (bd != null)
				cursor = bd.rawQuery(query, null);
			else
				cursor = null;

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					resort.weather.setNewSnow48h(cursor.getInt(6));
					resort.weather.setNewSnow72h(cursor.getInt(7));
					resort.weather.setNewSnow24h(cursor.getInt(8));
				}
				if ((cursor != null) && (!cursor.isClosed()))
					cursor.close();
			}//variaciones
			
			// INICIO DE TEMPORADA
			query = "SELECT * FROM resorts WHERE _id = " + idResort;
			if (bd != null) {
				try {
					cursor = bd.rawQuery(query, null);
				} catch (SQLiteException e) {
					cursor = null;
					e.printStackTrace();
				}
			} else
				cursor = null;

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					resort.seasonDates.setStartDate(cursor.getString(2));
					resort.seasonDates.setEndDate(cursor.getString(3));
					resort.seasonDates.setNote(cursor.getString(4));
					resort.seasonDates.setEnabled(cursor.getInt(5));
				}

				if ((cursor != null) && (!cursor.isClosed()))
					cursor.close();
			}
			
			// Noticias
			ItemList stats = new ItemList();
			query = "SELECT * FROM news WHERE _id_resort = " + idResort;
			if (bd != null) {
				try {
					cursor = bd.rawQuery(query, null);
				} catch (SQLiteException e) {
					cursor = null;
					e.printStackTrace();
				}
			} else
				cursor = null;

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					stats = new ItemList();
					stats.setPriority(cursor.getInt(0));
					stats.setLevel(cursor.getInt(1));
					stats.setTitle(cursor.getString(2));
					stats.setSubtitle(cursor.getString(3));
				}

				if ((cursor != null) && (!cursor.isClosed()))
					cursor.close();
			}
			
			resort.setStatsStore(stats);
			close();
		}

		return resort;
	}

	/**
	 * Fills in the snow report and variations of the given resort
	 * 
	 * @param	data	resort to be filled in
	 * @return	the same resort
	 */
	public Resort fillDynamicData(Resort data) {
		AppMessages.log("DatabaseHelper>getDinamicForResor(" + data.provider + ")");
		Cursor 			cursor;
		String 			query;
		
		// When the file is missing or cannot be opened, data is returned untouched.
		if (!openDatabase())
			return data;
		
		// Only parte_nieve columns 4 to 15 and measurement_system are refreshed here.
		// getResortDetails reads the full row.
		query = "SELECT * FROM parte_nieve WHERE _id_resort=" + data.index;
		cursor = bd.rawQuery(query, null);
		
		if (cursor.moveToFirst()) {
			data.openingHours = cursor.getString(4);
			data.weather.maxThickness = cursor.getString(5);
			data.weather.minThickness = cursor.getString(6);
			data.weather.snowQualityDown = cursor.getString(7);
			data.weather.snowQualityUp = cursor.getString(8);
			data.weather.windDown = cursor.getString(9);
			data.weather.windUp = cursor.getString(10);
			data.weather.visibilityDown = cursor.getString(11);
			data.weather.visibilityUp = cursor.getString(12);
			data.weather.distance = cursor.getString(13);
			data.weather.unit = cursor.getString(14);
			data.weather.liftsOpened = cursor.getString(15);
			{
				int tableColumnIndex = cursor.getColumnIndex("measurement_system");

				if (tableColumnIndex > 0) {
					data.weather.setUnitSystem(cursor.getInt(tableColumnIndex));
				}
			}
		}
		
		query = "SELECT * FROM variaciones WHERE _id_resort = " + data.index;
		if (bd != null)
			cursor = bd.rawQuery(query, null);
		
		if ((cursor != null) && (cursor.moveToFirst())) {
			data.weather.setNewSnow48h(cursor.getInt(6));
			data.weather.setNewSnow72h(cursor.getInt(7));
			data.weather.setNewSnow24h(cursor.getInt(8));
		}
		
		if ((cursor != null) && (!cursor.isClosed()))
			cursor.close();
		
		close();
		
		return data;
	}// fillDynamicData

	/**
	 * Devuelve todos los nombres de los resorts que hay en base de datos.
	 * 
	 * @return Lista de resorts en base de datos
	 */
	public ArrayList<String> getResortNames() {
		Cursor				cursor;
		ArrayList<String>	arrayEstaciones	=	new ArrayList<>();
		
		openDatabase();

		cursor = bd.query("resorts", // TABLA
					new String[] { // Columnas a recuperar
						"name" // No ponemos el ID !!
					}, null, // columnas query WHERE
					null, // Valores para WHERE
					null, // group by
					null, // having
					"name asc" // orderby
		);

		// Comprobamos si tenemos alguna fila que leer...

		if (cursor.moveToFirst()) {
			do {
				arrayEstaciones.add(cursor.getString(0));

			} while (cursor.moveToNext());
		}
		
		if ((cursor != null) && (!cursor.isClosed()))
			cursor.close();

		close();
		return arrayEstaciones;
	}

	/**
	 * retorna todos los resorts ordenados por distancia
	 */
	public ArrayList<Resort> getResortsSortedByDistance(double latitudActual, double longitudActual) {
		AppMessages.log("DatabaseHelper>getAllResortsSortedByDistance(" + latitudActual + " , " + longitudActual
					+ " )");
		
		String 			query		= "";
		Cursor 			cursor;
		Resort 			informacion;
		
		openDatabase();
		ArrayList<Resort> list = new ArrayList<Resort>();

		// Orders by the sum of the absolute latitude and longitude differences in degrees, not by
		// true distance. For example, a user at 42.0, 1.0 and a resort at 42.5, 0.5 give 0.5 + 0.5
		// = 1.0. A degree of longitude spans less ground away from the equator, so the order is
		// approximate.
		query = "SELECT _id, name, mountain_range, country, km_total, min_level, max_level FROM resorts" +
					" ORDER BY " +
					"ABS(" + latitudActual + " - gps_latitude) + " +
					"ABS(" + longitudActual + " - gps_longitude) ASC";
		
		AppMessages.log(query);

		if (bd != null) {
			cursor = bd.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					informacion = new Resort();
					informacion.index = cursor.getInt(0);
					informacion.provider = cursor.getString(1);
					informacion.mountainRange = cursor.getString(2);
					informacion.address = cursor.getString(3);
					// Same mapping as getAllResorts: distance receives km_total, count receives
					// min_level and rating receives max_level.
					informacion.distance = cursor.getFloat(4);
					informacion.count = cursor.getInt(5);
					informacion.rating = cursor.getInt(6);
					
					list.add(informacion);
					
				} while (cursor.moveToNext());
			}

			if ((cursor != null) && (!cursor.isClosed()))
				cursor.close();

			close();
		}
		
		return list;
	}

	/**
	 * Rellena el resort con su información estática
	 * 
	 * @param idResort Identifier of the resort selected
	 * @param	data	already filled resort instance
	 * @return 	return the resort with the static relevant information
	 */
	public Resort fillStaticData(int idResort, Resort data) {
		AppMessages.log("Metodo getEstaticData()");

		Cursor 			cursor;
		
		openDatabase();
		
		cursor = bd.query("resorts", // TABLA
					null, // Columnas a recuperar
					"_id=\'" + idResort + "\'", // columnas query WHERE
					null, // Valores para WHERE
					null, // group by
					null, // having
					null // orderby
		);

		if (cursor.moveToFirst()) {
			// resorts columns are read by position. 9, 15, 16, 20 and 21 are skipped, so the
			// column order must not change.
			data.index = cursor.getInt(0);
			data.provider = cursor.getString(1);
			data.mountainRange = cursor.getString(2);
			data.email = cursor.getString(3);
			data.address = cursor.getString(4);
			data.slug = cursor.getString(5);
			data.description = cursor.getString(6);
			data.latitudeText = cursor.getString(7);
			data.longitudeText = cursor.getString(8);

			data.distance = cursor.getFloat(10);
			data.rank = cursor.getInt(11);
			data.count = cursor.getInt(12);
			data.rating = cursor.getInt(13);
			data.date = cursor.getString(14);
			data.votes = cursor.getInt(17);
			data.reviews = cursor.getInt(18);
			data.setResortName(cursor.getString(23));
			data.setStatusText(cursor.getString(22));
			data.setOpened(cursor.getInt(19));
		}//If cursor

		if ((cursor != null) && (!cursor.isClosed()))
			cursor.close();
		close();

		return data;

	}

	/**
	 * Obtiene la versión de la base de datos estática leída de features
	 * 
	 * @return El número de versión o 0 si no existe
	 */
	public int getStaticDbVersion() {
		AppMessages.log("METODO: getVersionDBInServer");
		int versionDB = 0;
		Cursor cursor;

		openDatabase();

		cursor = bd.rawQuery("SELECT estaticos FROM features", null);

		if (cursor.moveToFirst()) {
			versionDB = cursor.getInt(0);
		}
		if ((cursor != null) && (!cursor.isClosed()))
			cursor.close();

		close();

		return versionDB;
	}

	/**
	 * Obtiene la versión de la base de datos dinámica de un país
	 * 
	 * @param pais Prefijo del país
	 * @return El número de versión o 0 si no existe
	 */
	public int getDynamicDbVersion(String pais) {
		AppMessages.log("METODO: getVersionDBInServer");
		int versionDB = 0;
		Cursor cursor;

		openDatabase();

		cursor = bd.rawQuery("SELECT db_dinamicos FROM versiones WHERE pais=?", new String[] { pais });

		if (cursor.moveToFirst()) {
			versionDB = cursor.getInt(0);
		}
		if ((cursor != null) && (!cursor.isClosed()))
			cursor.close();

		close();

		return versionDB;
	}

	/**
	 * Obtiene la versión de la BD asociado al parámetro pasado.
	 * 
	 * @param dB 1 DB Estática, si 2 DB Dinamica, si 3 DB Light
	 */
	public int getDbVersion(int dB) {
		String query = new String("SELECT *");
		AppMessages.log("DatabaseHelper>getDbVersion >>" + NAME_DB);

		Cursor		cursor;
		int 		version		= 0;
		
		if (openDatabase()) {
			
			// 1 reads varios, 2 reads dinamicos_db_version and 3 reads the 'es' row of versiones.
			// Any other value, or a file that could not be opened, gives 0.
			if (dB == 1) {
				query = "SELECT version FROM varios";
				cursor = bd.rawQuery(query, null);

				if (cursor.moveToFirst()) {
					AppMessages.log("Version estatica leida>" + cursor.getString(0));
					version = cursor.getInt(0);
				}
				if ((cursor != null) && (!cursor.isClosed()))
					cursor.close();
				close();
				return version;
			}//if 1

			if (dB == 2) {
				query = "SELECT version FROM dinamicos_db_version";
				cursor = bd.rawQuery(query, null);
				
				if (cursor.moveToFirst()) {
					AppMessages.log("Version dinamica leida>" + cursor.getString(0));
					version = cursor.getInt(0);
				}
				if ((cursor != null) && (!cursor.isClosed()))
					cursor.close();
				close();
				return version;
			}//if 2

			if (dB == 3) {
				query = "SELECT db_dinamicos FROM versiones WHERE pais = 'es'";
				cursor = bd.rawQuery(query, null);
				
				if (cursor.moveToFirst()) {
					AppMessages.log("Version lights spain leida>" + cursor.getString(0));
					version = cursor.getInt(0);
				}

				if ((cursor != null) && (!cursor.isClosed()))
					cursor.close();

				close();
				
				return version;
			}//if 3
		}//If openDatabase

		// Reached only when no branch above returned.
		close();

		return 0;
	}

	/**
	 * Obtiene la versión de la app guardada en features
	 * 
	 * @return El número de versión o 0 caso de fallo
	 */
	public int getAppDbVersion() {
		AppMessages.log("METODO: getAppVersionDBInServer");
		boolean 		valid 		= false;
		int 			versionDB 	= 0;
		Cursor 			cursor;
		
		valid = openDatabase();

		if (valid) {
			cursor = bd.rawQuery("SELECT android FROM features", null);

			if (cursor.moveToFirst()) {
				versionDB = cursor.getInt(0);
			}
			if ((cursor != null) && (!cursor.isClosed()))
				cursor.close();

			close();
		}

		return versionDB;
	}

	/**
	 * Obtiene de base de datos las coordenadas (latitud , longitud) del resort
	 * con idResort pasado por parametro.
	 * 
	 * @param idResort ID del resort en base de datos
	 * @return Location con la latitud y longitud del resort
	 */
	public Location getResortLocation(int idResort) {
		Cursor				cursor;
		String 				option		=	"";
		// Without a matching row, latitude and longitude stay 0.0.
		Location 			location	= new Location("ResortLocation");

		AppMessages.log("METODO: getLocation");

		openDatabase();
		
		option	=	"SELECT gps_latitude FROM resorts WHERE _id = \'" + idResort + "\'";
		
		cursor = bd.rawQuery(option, null);

		if (cursor.moveToFirst()) {
			// Spaces are removed anywhere in the text, not only at the ends, so " 42. 5 " becomes
			// "42.5". Double.parseDouble throws on anything still not numeric.
			String latStr = cursor.getString(0).trim().replaceAll(" ", "");
			
			double lat = Double.parseDouble(latStr);

			AppMessages.log("LATITUDE :" + lat);
			location.setLatitude(lat);
		}
		
		if ((cursor != null) && (!cursor.isClosed()))
			cursor.close();

		option = "SELECT gps_longitude FROM resorts WHERE _id = \'" + idResort + "\'";

		cursor = bd.rawQuery(option, null);


		if (cursor.moveToFirst()) {
			String lonStr = cursor.getString(0).trim().replaceAll(" ", "");
			
			double lon = Double.parseDouble(lonStr);
			AppMessages.log("LONGITUDE :" + lon);
			location.setLongitude(lon);
		}

		if ((cursor != null) && (!cursor.isClosed()))
			cursor.close();

		close();

		return location;
	}

	/**
	 * Reads today's open kilometers of a country
	 * 
	 * @param idCountry
	 * @return total as text, "0" if there is no data for today
	 */
	public String getKmsToday(int idCountry
	) {
		AppMessages.log("Snow2day.getKmsToday(" + idCountry + ")");
		Cursor			cursor;
		
		openDatabase();
		String 	total	= "0";
		// date is compared as text against TimestampFormatter.getTodayDate(), so stored dates must
		// use exactly that format. The result is "0" when there is no row for today.
		String	query	= "SELECT surfice_total_today FROM totales"
				 + " WHERE _id_country=" + idCountry
				 + " AND date = '" + TimestampFormatter.getTodayDate() + "'";
		
		cursor = bd.rawQuery(query, null);
		// Comprobamos si tenemos alguna fila que leer...
		if (cursor.moveToFirst()) {
			total = cursor.getString(0);
		}
		
		if ((cursor != null) && (!cursor.isClosed()))
			cursor.close();
		
		close();
		
		return total;
	}
	
	/**
	 * Gets the total amount of km for this country resorts
	 * 
	 * @param	IdCountry	identifier of the country to check
	 * 
	 * @return	Sum of the total kilometers from resort
	 */
	public int getTotalKmsByCountry(int IdCountry) {
		Cursor			cursor;
		String 			query	=	"";
		boolean 		correct		=	false;
		int 			total		=	0;
		
		correct = openDatabase();

		if (correct) {
			// SUM always returns one row. With no matching resorts its value is NULL, which getInt
			// reads as 0.
			query	=	"SELECT SUM(km_total) FROM resorts WHERE _id_country = " + IdCountry;

			cursor = bd.rawQuery(query, null);
			// Comprobamos si tenemos alguna fila que leer...
			if (cursor.moveToFirst()) {
				total = cursor.getInt(0);
			}

			if ((cursor != null) && (!cursor.isClosed()))
				cursor.close();
			close();
		}

		return total;
	}//getTotalKmsByCountry
	

	/**
	 * Obtiene el nombre del país a través del prefijo
	 * 
	 * @param nombrePaisBusqueda Prefijo del país en cuestión; es
	 * 
	 * @return Nombre del país: spain
	 */
	public String getCountryNameByPrefix(String nombrePaisBusqueda) {
		AppMessages.log("Metodo getCountryName() " + nombrePaisBusqueda);

		String nombreSalida = new String("NULL");
		Cursor cursor;

		openDatabase();
		cursor = bd.query("prefijos_paises", new String[] { // Columnas a
					"nombre"
		}, "prefijo=?", new String[] { nombrePaisBusqueda }, null, null, null);

		// Comprobamos si tenemos alguna fila que leer...
		if (cursor.moveToFirst()) {
			nombreSalida = cursor.getString(0);
			AppMessages.log("NOMBRE COUNTRY LEIDO leido :" + nombreSalida);
		}
		if ((cursor != null) && (!cursor.isClosed()))
			cursor.close();
		close();
		return nombreSalida;
	}// getCountryNameByPrefix

	/**
	 * Reads the access roads of a resort, translating the status when it is a string resource
	 * 
	 * @param	idResort	identifier of the resort
	 * @param	context		context used to resolve the string resources
	 * 
	 * @return	list of access roads
	 */
	public ArrayList<AccessItem> getAccessRoadsList(int idResort, Context context) {
		AppMessages.log("Metodo getAccessRoadsList() - id: " + idResort);
		String					query	=	"SELECT * FROM parte_nieve WHERE _id_resort=" + idResort;
		AccessColumns			columns	=	new AccessColumns();
		ArrayList<AccessItem>	list	=	new ArrayList<>();
		Cursor					cursor;
		
		if (openDatabase()) {
			cursor = bd.rawQuery(query, null);
			
			if (cursor.moveToFirst()) {
				do {
					// Each parte_nieve row yields six entries, accesses 1 to 6, whose column names
					// come from AccessColumns. A name missing from the table gives index -1, and
					// getString then throws.
					for (int i = 1; i <= 6; i++) {
						String status = cursor.getString(cursor.getColumnIndex(columns.getStatusColumn(i)));
						// A status that names a string resource is shown translated. getIdentifier
						// returns 0 when nothing matches, and the raw status then stays.
						int identifier = context.getResources()
									.getIdentifier(status, "string", context.getPackageName());
						if (identifier > 0)
							status = context.getString(identifier);
						list.add(new AccessItem(cursor.getString(cursor.getColumnIndex(columns.getNameColumn(i))),
									status));
					}
				} while (cursor.moveToNext());
			}
			
			if ((cursor != null) && (!cursor.isClosed()))
				cursor.close();
			
			close();
		}
		
		AppMessages.log("Metodo getAccessList() END");
		// The list is published to ScreenAccess even when empty, replacing any earlier one.
		ScreenAccess.setAccessList(list);
		return list;
	}// getAccessRoadsList
	
	/**
	 * Comprueba si una base de datos está preparada para ser usada en la aplicación
	 * 
	 * @return true si la base de datos no se puede leer correctamente
	 */
	public boolean isDatabaseValid() {
		// true means the file failed a check; false means it passed all checks that apply to its
		// name.
		boolean databaseCorrupted = false;
		Cursor cursor = null;

		String path = AppConstants.databasePath + NAME_DB;

		try {
			// There is no existence check here: a missing file makes openDatabase throw, and that
			// is reported as a failure.
			bd = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (Exception e) {
			e.printStackTrace();

			AppMessages.log("Error abriendo la base de datos !!");
			databaseCorrupted = true;
			close();
			return databaseCorrupted; 
		}

		// The check depends on the file name. The static file needs varios, files whose name
		// contains datos_dinamicos_ need a readable meteo, and the light file needs
		// totales.surfice_total_today. Other names only need to open. rawQuery compiles the
		// statement, so a missing table or column throws before any row is read.
		if (NAME_DB.equalsIgnoreCase("datos_estaticos.db")) {
			try {
				bd.rawQuery("SELECT * FROM varios", null);
			} catch (Exception e) {
				databaseCorrupted = true;
				close();
				e.printStackTrace();
				return databaseCorrupted;
			}
		}

		if (NAME_DB.contains("datos_dinamicos_")) {
			try {
				cursor = bd.rawQuery("SELECT * FROM meteo", null);
				if (cursor.getColumnCount() == 0) {
					databaseCorrupted = true;
					if ((cursor != null) && (!cursor.isClosed()))
						cursor.close();
					close();
					return databaseCorrupted;
				}
			} catch (Exception e) {
				databaseCorrupted = true;
				if ((cursor != null) && (!cursor.isClosed()))
					cursor.close();
				close();
				e.printStackTrace();
				return databaseCorrupted;
			}
		}

		if (NAME_DB.equalsIgnoreCase("datos_light.db")) {
			AppMessages.log("IN DB NAME : " + NAME_DB);
			try {
				bd.rawQuery("SELECT surfice_total_today FROM totales", null);
			} catch (Exception e) {
				databaseCorrupted = true;
				close();
				e.printStackTrace();
				return databaseCorrupted;
			}
		}

		close();
		
		return databaseCorrupted;

	}// isDatabaseValid
	/**
	 * Abre la base de datos asociada. Si no existe devuelve false.
	 * 
	 * @return	true si se ha podido abrir la base de datos
	 */
	public boolean openDatabase() {
		boolean enc 				= false;
		// NAME_DB is appended with no separator, so databasePath must already end with one.
		String 	path				= AppConstants.databasePath + NAME_DB;
		File file 					= new File(path);

		// SQLiteDatabase.openDatabase without CREATE_IF_NECESSARY throws for a missing file. This
		// existence check turns that case into a false return. On false, bd keeps whatever it held
		// before.
		if (file.exists()) {
			enc = true;
		}

		if (enc) {
			try {
				// Each call replaces bd with a new connection. Every query method opens at its
				// start and calls close() at its end, so one method's open/close span must never
				// contain a call to another query method.
				bd = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			} catch (Exception ex) {
				AppMessages.log("Error abriendo la base de datos : !!" + ex.getMessage());
				enc = false;
			}
		}//if
		
		return enc;
	}//openDatabase
	
	/**
	 * close the database
	 */
	@Override
	public synchronized void close() {
		// bd keeps its reference after closing. super.close() also closes the helper's own managed
		// database, if anything opened it through getReadableDatabase or getWritableDatabase.
		if (null != bd)
 		bd.close();
		  super.close();
	}//close

	/**
	 * The comparators are non-static inner classes, so creating one needs a DatabaseHelper
	 * instance.
	 */
	public class ByRateValue implements Comparator<Resort> {
		@Override
		public int compare(Resort o1, Resort o2) {
			// Descending by getElevation, with the highest first.
			return Double.compare(o2.getElevation(), o1.getElevation());
		}
	}//sort

	public class ByDistance implements Comparator<Resort>{
		@Override
		public int compare(Resort o1, Resort o2) {
			// Ascending by metres from the user. rainfall is set only when getAllResorts has a
			// user location.
			return Double.compare(o1.rainfall, o2.rainfall);
		}
	}//Comparator

	public class ByKmOpened implements Comparator<Resort> {
		@Override
		public int compare(Resort o1, Resort o2) {
			// Descending by weather.getDistanceValue, with the largest first.
			return Integer.compare(o2.weather.getDistanceValue(), o1.weather.getDistanceValue());
		}
	}//sort
}
