-- datos_dinamicos_fr.db: daily data of the resorts of one country (France), downloaded
-- from program_files/fr/ by DatabaseDownloader. Rows read with SELECT * keep the column order
-- util/DatabaseHelper reads them in (getResortDetails, fillDynamicData, getWebcams2,
-- getCountryWebcams, getAccessRoadsList). Report and webcam times are epoch milliseconds taken
-- when the file is built, so the sample reads as recent.

-- Version of this file; datos_light.db versiones.db_dinamicos holds the server's one.
CREATE TABLE dinamicos_db_version (
	version	INTEGER
);
INSERT INTO dinamicos_db_version VALUES (4);

-- Weather of each resort: 1 hour, 2 summary, 3 highest temperature, 4 feels like,
-- 5 lowest temperature, 6-28 readings kept as text, 29 source, 31-34 texts,
-- json = forecast by day (Myweather2Data).
CREATE TABLE meteo (
	_id_resort		INTEGER,
	hour			INTEGER,
	summary			TEXT,
	temp_max		TEXT,
	feels_like		TEXT,
	temp_min		TEXT,
	wind_direction	TEXT,
	pressure		TEXT,
	humidity		TEXT,
	update_time		TEXT,
	cloud_cover		TEXT,
	dew_point		TEXT,
	visibility		TEXT,
	sunrise			TEXT,
	sunset			TEXT,
	rain_chance		TEXT,
	snow_chance		TEXT,
	ice_chance		TEXT,
	uv_index		TEXT,
	sea_level		TEXT,
	wave_height		TEXT,
	fog_chance		TEXT,
	tide_level		TEXT,
	icon			TEXT,
	label			TEXT,
	snow_depth		TEXT,
	snowfall		TEXT,
	visibility_text	TEXT,
	road_state		TEXT,
	source			INTEGER,
	spare			TEXT,
	wave_text		TEXT,
	wave_direction	TEXT,
	swell			TEXT,
	label_night		TEXT,
	json			TEXT
);

-- Snow report: 2 name, 4 state ("1" open, "2" partly open, "0" closed), 5-6 max/min snow depth
-- (cm), 7-8 snow quality base/top, 9-10 wind base/top, 11-12 visibility base/top,
-- 13 surface opened, 14 its unit, 15 lifts opened, 16-17 low/high elevation snow line,
-- 18 temperature, 19 report time (ms), 30 first access road ("Null" = none),
-- measurement_system (1 metric, 2 imperial), name1..6/state1..6 = access roads and their state.
CREATE TABLE parte_nieve (
	_id					INTEGER PRIMARY KEY,
	_id_resort			INTEGER,
	name				TEXT,
	source				TEXT,
	is_opened			TEXT,
	max_thickness		TEXT,
	min_thickness		TEXT,
	snow_quality_down	TEXT,
	snow_quality_up		TEXT,
	wind_down			TEXT,
	wind_up				TEXT,
	visibility_down		TEXT,
	visibility_up		TEXT,
	km_opened			TEXT,
	surfice_type		TEXT,
	lifts_opened		TEXT,
	low_elevation		TEXT,
	high_elevation		TEXT,
	temperature			TEXT,
	report_time			TEXT,
	note_fog			TEXT,
	note_haze			TEXT,
	note_gust			TEXT,
	note_dust			TEXT,
	note_rain			TEXT,
	note_smog			TEXT,
	note_snow			TEXT,
	note_sleet			TEXT,
	note_ice			TEXT,
	note_hail			TEXT,
	access_name			TEXT,
	note_wind			TEXT,
	note_tide			TEXT,
	measurement_system	INTEGER,
	name1	TEXT, state1	TEXT,
	name2	TEXT, state2	TEXT,
	name3	TEXT, state3	TEXT,
	name4	TEXT, state4	TEXT,
	name5	TEXT, state5	TEXT,
	name6	TEXT, state6	TEXT
);

-- Snow depth change (cm): 6 over 48 h, 7 over 72 h, 8 over 24 h (its sign gives the map arrows).
CREATE TABLE variaciones (
	_id				INTEGER PRIMARY KEY,
	_id_resort		INTEGER,
	date			TEXT,
	thickness_base	INTEGER,
	thickness_top	INTEGER,
	spare			INTEGER,
	variation_48h	INTEGER,
	variation_72h	INTEGER,
	variation_24h	INTEGER
);

-- Season of each resort: 2 opening date, 3 closing date, 4 promo message, 5 promo shown (1).
CREATE TABLE resorts (
	_id				INTEGER PRIMARY KEY,
	spare			TEXT,
	season_start	TEXT,
	season_end		TEXT,
	promo_note		TEXT,
	promo_enabled	INTEGER
);

-- News of each resort: 2 JSON array of items (title, link, pubDate, source.content).
CREATE TABLE news (
	_id			INTEGER PRIMARY KEY,
	level		INTEGER,
	json		TEXT,
	subtitle	TEXT,
	_id_resort	INTEGER
);

-- Webcams: one row per resort; image address and position of cameras 1 to 6
-- (an address containing "noimage" = no camera), creation time and update time of each camera.
CREATE TABLE webcams (
	_id					INTEGER PRIMARY KEY,
	_id_resort			INTEGER,
	title				TEXT,
	url_image1			TEXT NOT NULL, url_position1	TEXT NOT NULL,
	url_image2			TEXT NOT NULL, url_position2	TEXT NOT NULL,
	url_image3			TEXT NOT NULL, url_position3	TEXT NOT NULL,
	url_image4			TEXT NOT NULL, url_position4	TEXT NOT NULL,
	url_image5			TEXT NOT NULL, url_position5	TEXT NOT NULL,
	url_image6			TEXT NOT NULL, url_position6	TEXT NOT NULL,
	created				TEXT NOT NULL,
	url_updated_long1	TEXT NOT NULL,
	url_updated_long2	TEXT NOT NULL,
	url_updated_long3	TEXT NOT NULL,
	url_updated_long4	TEXT NOT NULL,
	url_updated_long5	TEXT NOT NULL,
	url_updated_long6	TEXT NOT NULL
);

-- Mont Clair
INSERT INTO meteo VALUES (6, 9, 'Snow', '-4', '-7', '-12', 'NW', '1012', '80', '08:00', '60', '-6', '10', '08:12', '17:55', '20', '85', '5', '2', '0', '0', '10', '0', 'snow', 'day', '180', '25', 'good', 'clear', 1, '', '', '', '', 'night', '{"forecastsSnow":[{"totalDays":1,"cms":25},{"totalDays":2,"cms":35},{"totalDays":3,"cms":40}],"data":[{"day":"'||strftime('%d/%m','now','+0 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"snow","temp":"-2","cmsSnow":23},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"snow","temp":"-7","cmsSnow":28},"precip":7.5,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+0 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"snow","temp":"1","cmsSnow":23},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"snow","temp":"-4","cmsSnow":26},"precip":7.5,"freeze_level":1500,"hour":"15:00"}},{"day":"'||strftime('%d/%m','now','+1 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"snow","temp":"-3","cmsSnow":8},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"snow","temp":"-8","cmsSnow":13},"precip":3.0,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+1 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"snow","temp":"0","cmsSnow":8},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"snow","temp":"-5","cmsSnow":11},"precip":3.0,"freeze_level":1500,"hour":"15:00"}},{"day":"'||strftime('%d/%m','now','+2 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"snow","temp":"-4","cmsSnow":3},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"snow","temp":"-9","cmsSnow":8},"precip":1.5,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+2 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"snow","temp":"-1","cmsSnow":3},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"snow","temp":"-6","cmsSnow":6},"precip":1.5,"freeze_level":1500,"hour":"15:00"}}]}');
INSERT INTO parte_nieve VALUES (6, 6, 'Mont Clair', 'resort', '1', '180', '90', 'Powder', 'Powder', '15', '30', 'Good', 'Fog', '140', 'Km', '38', '1300', '3200', '-9', (CAST(strftime('%s','now') AS INTEGER) * 1000 - 5400000), '', '', '', '', '', '', '', '', '', '', 'Route D902', '', '', 1, 'Route D902', 'abierto', 'Route D87', 'cadenas', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null');
INSERT INTO variaciones VALUES (6, 6, date('now'), 90, 180, 0, 25, 35, 25);
INSERT INTO resorts VALUES (6, '', '2024-11-30 09:00:00', '2025-05-04 17:00:00', 'Season pass sale', 1);
INSERT INTO news VALUES (6, 1, '[{"title":"Glacier area opens","link":"https://news.example/mont-clair/1","pubDate":"Mon, 06 Jan 2025 09:30:00 GMT","source":{"content":"Alps news"}}]', 'News', 6);
INSERT INTO webcams VALUES (6, 6, 'Mont Clair', 'https://images.example/webcams/mont-clair-1.jpg', 'Village (1300 m)', 'https://images.example/webcams/mont-clair-2.jpg', 'Glacier (3200 m)', 'https://images.example/webcams/mont-clair-3.jpg', 'Front de neige', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', (CAST(strftime('%s','now') AS INTEGER) * 1000 - 2592000000), (CAST(strftime('%s','now') AS INTEGER) * 1000 - 600000), (CAST(strftime('%s','now') AS INTEGER) * 1000 - 2100000), (CAST(strftime('%s','now') AS INTEGER) * 1000 - 3600000), '0', '0', '0');

-- Col du Loup
INSERT INTO meteo VALUES (7, 9, 'Cloudy', '1', '-2', '-6', 'NW', '1012', '80', '08:00', '60', '-6', '10', '08:12', '17:55', '20', '40', '5', '2', '0', '0', '10', '0', 'cloudy', 'day', '100', '5', 'good', 'clear', 1, '', '', '', '', 'night', '{"forecastsSnow":[{"totalDays":1,"cms":5},{"totalDays":2,"cms":10},{"totalDays":3,"cms":10}],"data":[{"day":"'||strftime('%d/%m','now','+0 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"snow","temp":"-2","cmsSnow":3},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"snow","temp":"-7","cmsSnow":8},"precip":1.5,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+0 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"snow","temp":"1","cmsSnow":3},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"snow","temp":"-4","cmsSnow":6},"precip":1.5,"freeze_level":1500,"hour":"15:00"}},{"day":"'||strftime('%d/%m','now','+1 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"snow","temp":"-3","cmsSnow":3},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"snow","temp":"-8","cmsSnow":8},"precip":1.5,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+1 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"snow","temp":"0","cmsSnow":3},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"snow","temp":"-5","cmsSnow":6},"precip":1.5,"freeze_level":1500,"hour":"15:00"}},{"day":"'||strftime('%d/%m','now','+2 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"sunny","temp":"-4","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"sunny","temp":"-9","cmsSnow":3},"precip":0.0,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+2 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"sunny","temp":"-1","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"sunny","temp":"-6","cmsSnow":1},"precip":0.0,"freeze_level":1500,"hour":"15:00"}}]}');
INSERT INTO parte_nieve VALUES (7, 7, 'Col du Loup', 'resort', '1', '100', '50', 'Packed', 'Powder', '10', '20', 'Good', 'Fog', '60', 'Km', '22', '1450', '2800', '-3', (CAST(strftime('%s','now') AS INTEGER) * 1000 - 12000000), '', '', '', '', '', '', '', '', '', '', 'Route D1091', '', '', 1, 'Route D1091', 'abierto', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null');
INSERT INTO variaciones VALUES (7, 7, date('now'), 50, 100, 0, 5, 5, 5);
INSERT INTO resorts VALUES (7, '', '2024-12-07 09:00:00', '2025-04-20 17:00:00', '', 0);
INSERT INTO webcams VALUES (7, 7, 'Col du Loup', 'https://images.example/webcams/col-du-loup-1.jpg', 'Col', 'https://images.example/webcams/col-du-loup-2.jpg', 'Summit', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', (CAST(strftime('%s','now') AS INTEGER) * 1000 - 2592000000), (CAST(strftime('%s','now') AS INTEGER) * 1000 - 600000), (CAST(strftime('%s','now') AS INTEGER) * 1000 - 2100000), '0', '0', '0', '0');

-- Les Neiges
INSERT INTO meteo VALUES (8, 9, 'Sunny', '5', '2', '-2', 'NW', '1012', '80', '08:00', '60', '-6', '10', '08:12', '17:55', '20', '10', '5', '2', '0', '0', '10', '0', 'cloudy', 'day', '60', '0', 'good', 'clear', 1, '', '', '', '', 'night', '{"forecastsSnow":[{"totalDays":1,"cms":0},{"totalDays":2,"cms":0},{"totalDays":3,"cms":5}],"data":[{"day":"'||strftime('%d/%m','now','+0 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"sunny","temp":"-2","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"sunny","temp":"-7","cmsSnow":3},"precip":0.0,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+0 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"sunny","temp":"1","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"sunny","temp":"-4","cmsSnow":1},"precip":0.0,"freeze_level":1500,"hour":"15:00"}},{"day":"'||strftime('%d/%m','now','+1 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"sunny","temp":"-3","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"sunny","temp":"-8","cmsSnow":3},"precip":0.0,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+1 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"sunny","temp":"0","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"sunny","temp":"-5","cmsSnow":1},"precip":0.0,"freeze_level":1500,"hour":"15:00"}},{"day":"'||strftime('%d/%m','now','+2 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"snow","temp":"-4","cmsSnow":3},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"snow","temp":"-9","cmsSnow":8},"precip":1.5,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+2 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"snow","temp":"-1","cmsSnow":3},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"snow","temp":"-6","cmsSnow":6},"precip":1.5,"freeze_level":1500,"hour":"15:00"}}]}');
INSERT INTO parte_nieve VALUES (8, 8, 'Les Neiges', 'resort', '2', '60', '25', 'Slush', 'Packed', '5', '10', 'Good', 'Fog', '30', 'Km', '10', '1550', '2500', '2', (CAST(strftime('%s','now') AS INTEGER) * 1000 - 36000000), '', '', '', '', '', '', '', '', '', '', 'Null', '', '', 1, 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null');
INSERT INTO variaciones VALUES (8, 8, date('now'), 25, 60, 0, -5, -8, 0);
INSERT INTO resorts VALUES (8, '', '2024-12-14 09:00:00', '2025-04-06 17:00:00', '', 0);
INSERT INTO webcams VALUES (8, 8, 'Les Neiges', 'https://images.example/webcams/les-neiges-1.jpg', 'Base', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', (CAST(strftime('%s','now') AS INTEGER) * 1000 - 2592000000), (CAST(strftime('%s','now') AS INTEGER) * 1000 - 600000), '0', '0', '0', '0', '0');

-- Val Sapin
INSERT INTO meteo VALUES (9, 9, 'Fog', '3', '0', '-1', 'NW', '1012', '80', '08:00', '60', '-6', '10', '08:12', '17:55', '20', '20', '5', '2', '0', '0', '10', '0', 'cloudy', 'day', '20', '0', 'good', 'clear', 1, '', '', '', '', 'night', '{"forecastsSnow":[{"totalDays":1,"cms":0},{"totalDays":2,"cms":2},{"totalDays":3,"cms":2}],"data":[{"day":"'||strftime('%d/%m','now','+0 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"sunny","temp":"-2","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"sunny","temp":"-7","cmsSnow":3},"precip":0.0,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+0 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"sunny","temp":"1","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"sunny","temp":"-4","cmsSnow":1},"precip":0.0,"freeze_level":1500,"hour":"15:00"}},{"day":"'||strftime('%d/%m','now','+1 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"snow","temp":"-3","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"snow","temp":"-8","cmsSnow":5},"precip":0.6,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+1 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"snow","temp":"0","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"snow","temp":"-5","cmsSnow":3},"precip":0.6,"freeze_level":1500,"hour":"15:00"}},{"day":"'||strftime('%d/%m','now','+2 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"sunny","temp":"-4","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"sunny","temp":"-9","cmsSnow":3},"precip":0.0,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+2 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"sunny","temp":"-1","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"sunny","temp":"-6","cmsSnow":1},"precip":0.0,"freeze_level":1500,"hour":"15:00"}}]}');
INSERT INTO parte_nieve VALUES (9, 9, 'Val Sapin', 'resort', '0', '20', '5', 'Slush', 'Slush', '-', '-', 'Good', 'Fog', '0', 'Km', '0', '-', '-', '1', 'Null', '', '', '', '', '', '', '', '', '', '', 'Null', '', '', 1, 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null');
INSERT INTO variaciones VALUES (9, 9, date('now'), 5, 20, 0, 0, 0, 0);
INSERT INTO resorts VALUES (9, '', '2024-12-21 09:00:00', '2025-03-16 17:00:00', '', 0);
INSERT INTO webcams VALUES (9, 9, 'Val Sapin', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', (CAST(strftime('%s','now') AS INTEGER) * 1000 - 2592000000), '0', '0', '0', '0', '0', '0');

-- Plateau Blanc
INSERT INTO meteo VALUES (10, 9, 'Snow showers', '-2', '-5', '-9', 'NW', '1012', '80', '08:00', '60', '-6', '10', '08:12', '17:55', '20', '70', '5', '2', '0', '0', '10', '0', 'snow', 'day', '130', '10', 'good', 'clear', 1, '', '', '', '', 'night', '{"forecastsSnow":[{"totalDays":1,"cms":10},{"totalDays":2,"cms":25},{"totalDays":3,"cms":30}],"data":[{"day":"'||strftime('%d/%m','now','+0 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"snow","temp":"-2","cmsSnow":8},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"snow","temp":"-7","cmsSnow":13},"precip":3.0,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+0 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"snow","temp":"1","cmsSnow":8},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"snow","temp":"-4","cmsSnow":11},"precip":3.0,"freeze_level":1500,"hour":"15:00"}},{"day":"'||strftime('%d/%m','now','+1 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"snow","temp":"-3","cmsSnow":13},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"snow","temp":"-8","cmsSnow":18},"precip":4.5,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+1 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"snow","temp":"0","cmsSnow":13},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"snow","temp":"-5","cmsSnow":16},"precip":4.5,"freeze_level":1500,"hour":"15:00"}},{"day":"'||strftime('%d/%m','now','+2 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"snow","temp":"-4","cmsSnow":3},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"snow","temp":"-9","cmsSnow":8},"precip":1.5,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+2 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"snow","temp":"-1","cmsSnow":3},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"snow","temp":"-6","cmsSnow":6},"precip":1.5,"freeze_level":1500,"hour":"15:00"}}]}');
INSERT INTO parte_nieve VALUES (10, 10, 'Plateau Blanc', 'resort', '1', '130', '70', 'Powder', 'Powder', '10', '20', 'Good', 'Fog', '80', 'Km', '26', '1100', '2500', '-6', (CAST(strftime('%s','now') AS INTEGER) * 1000 - 4500000), '', '', '', '', '', '', '', '', '', '', 'Route D106', '', '', 1, 'Route D106', 'abierto', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null');
INSERT INTO variaciones VALUES (10, 10, date('now'), 70, 130, 0, 10, 15, 10);
INSERT INTO resorts VALUES (10, '', '2024-12-01 09:00:00', '2025-04-27 17:00:00', '', 0);
INSERT INTO webcams VALUES (10, 10, 'Plateau Blanc', 'https://images.example/webcams/plateau-blanc-1.jpg', 'Plateau', 'https://images.example/webcams/plateau-blanc-2.jpg', 'Summit', 'https://images.example/webcams/plateau-blanc-3.jpg', 'Lake', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', (CAST(strftime('%s','now') AS INTEGER) * 1000 - 2592000000), (CAST(strftime('%s','now') AS INTEGER) * 1000 - 600000), (CAST(strftime('%s','now') AS INTEGER) * 1000 - 2100000), (CAST(strftime('%s','now') AS INTEGER) * 1000 - 3600000), '0', '0', '0');
