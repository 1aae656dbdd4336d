-- datos_dinamicos_es.db: daily data of the resorts of one country (Spain), downloaded
-- from program_files/es/ by DatabaseDownloader. Rows read with SELECT * keep the column order
-- util/DatabaseHelper reads them in (getResortDetails, fillDynamicData, getWebcams2,
-- getCountryWebcams, getAccessRoadsList). Report and webcam times are epoch milliseconds taken
-- when the file is built, so the sample reads as recent.

-- Version of this file; datos_light.db versiones.db_dinamicos holds the server's one.
CREATE TABLE dinamicos_db_version (
	version	INTEGER
);
INSERT INTO dinamicos_db_version VALUES (7);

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

-- Sierra Alta
INSERT INTO meteo VALUES (1, 9, 'Snow showers', '-1', '-4', '-8', 'NW', '1012', '80', '08:00', '60', '-6', '10', '08:12', '17:55', '20', '80', '5', '2', '0', '0', '10', '0', 'snow', 'day', '120', '15', 'good', 'clear', 1, '', '', '', '', 'night', '{"forecastsSnow":[{"totalDays":1,"cms":15},{"totalDays":2,"cms":23},{"totalDays":3,"cms":27}],"data":[{"day":"'||strftime('%d/%m','now','+0 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"snow","temp":"-2","cmsSnow":13},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"snow","temp":"-7","cmsSnow":18},"precip":4.5,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+0 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"snow","temp":"1","cmsSnow":13},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"snow","temp":"-4","cmsSnow":16},"precip":4.5,"freeze_level":1500,"hour":"15:00"}},{"day":"'||strftime('%d/%m','now','+1 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"snow","temp":"-3","cmsSnow":6},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"snow","temp":"-8","cmsSnow":11},"precip":2.4,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+1 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"snow","temp":"0","cmsSnow":6},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"snow","temp":"-5","cmsSnow":9},"precip":2.4,"freeze_level":1500,"hour":"15:00"}},{"day":"'||strftime('%d/%m','now','+2 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"snow","temp":"-4","cmsSnow":2},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"snow","temp":"-9","cmsSnow":7},"precip":1.2,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+2 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"snow","temp":"-1","cmsSnow":2},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"snow","temp":"-6","cmsSnow":5},"precip":1.2,"freeze_level":1500,"hour":"15:00"}}]}');
INSERT INTO parte_nieve VALUES (1, 1, 'Sierra Alta', 'resort', '1', '120', '60', 'Powder', 'Powder', '10', '25', 'Good', 'Fog', '38', 'Km', '18', '1500', '2600', '-5', (CAST(strftime('%s','now') AS INTEGER) * 1000 - 7200000), '', '', '', '', '', '', '', '', '', '', 'Road N-260', '', '', 1, 'Road N-260', 'abierto', 'Pass road A-139', 'cadenas', 'Valley road', 'cerrado', 'null', 'null', 'null', 'null', 'null', 'null');
INSERT INTO variaciones VALUES (1, 1, date('now'), 60, 120, 0, 15, 20, 15);
INSERT INTO resorts VALUES (1, '', '2024-12-01 09:00:00', '2025-04-15 17:00:00', 'Half price ski pass on Sundays', 1);
INSERT INTO news VALUES (1, 1, '[{"title":"New chairlift opens","link":"https://news.example/sierra-alta/1","pubDate":"Mon, 06 Jan 2025 09:30:00 GMT","source":{"content":"Local news"}},{"title":"Snowfall this weekend","link":"https://news.example/sierra-alta/2","pubDate":"Mon, 06 Jan 2025 09:30:00 GMT","source":{"content":"Weather desk"}}]', 'News', 1);
INSERT INTO webcams VALUES (1, 1, 'Sierra Alta', 'https://images.example/webcams/sierra-alta-1.jpg', 'Base (1500 m)', 'https://images.example/webcams/sierra-alta-2.jpg', 'Top station (2600 m)', 'https://images.example/webcams/sierra-alta-3.jpg', 'Snowpark', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', (CAST(strftime('%s','now') AS INTEGER) * 1000 - 2592000000), (CAST(strftime('%s','now') AS INTEGER) * 1000 - 600000), (CAST(strftime('%s','now') AS INTEGER) * 1000 - 2100000), (CAST(strftime('%s','now') AS INTEGER) * 1000 - 3600000), '0', '0', '0');

-- Valle Blanco
INSERT INTO meteo VALUES (2, 9, 'Cloudy', '2', '-1', '-4', 'NW', '1012', '80', '08:00', '60', '-6', '10', '08:12', '17:55', '20', '30', '5', '2', '0', '0', '10', '0', 'cloudy', 'day', '90', '0', 'good', 'clear', 1, '', '', '', '', 'night', '{"forecastsSnow":[{"totalDays":1,"cms":0},{"totalDays":2,"cms":5},{"totalDays":3,"cms":15}],"data":[{"day":"'||strftime('%d/%m','now','+0 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"sunny","temp":"-2","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"sunny","temp":"-7","cmsSnow":3},"precip":0.0,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+0 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"sunny","temp":"1","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"sunny","temp":"-4","cmsSnow":1},"precip":0.0,"freeze_level":1500,"hour":"15:00"}},{"day":"'||strftime('%d/%m','now','+1 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"snow","temp":"-3","cmsSnow":3},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"snow","temp":"-8","cmsSnow":8},"precip":1.5,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+1 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"snow","temp":"0","cmsSnow":3},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"snow","temp":"-5","cmsSnow":6},"precip":1.5,"freeze_level":1500,"hour":"15:00"}},{"day":"'||strftime('%d/%m','now','+2 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"snow","temp":"-4","cmsSnow":8},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"snow","temp":"-9","cmsSnow":13},"precip":3.0,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+2 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"snow","temp":"-1","cmsSnow":8},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"snow","temp":"-6","cmsSnow":11},"precip":3.0,"freeze_level":1500,"hour":"15:00"}}]}');
INSERT INTO parte_nieve VALUES (2, 2, 'Valle Blanco', 'resort', '1', '90', '40', 'Packed', 'Powder', '5', '15', 'Good', 'Fog', '100', 'Km', '30', '1700', '2750', '-2', (CAST(strftime('%s','now') AS INTEGER) * 1000 - 18000000), '', '', '', '', '', '', '', '', '', '', 'Road C-28', '', '', 1, 'Road C-28', 'abierto', 'Tunnel road', 'abierto', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null');
INSERT INTO variaciones VALUES (2, 2, date('now'), 40, 90, 0, 5, -3, 5);
INSERT INTO resorts VALUES (2, '', '2024-11-30 09:00:00', '2025-04-21 17:00:00', '', 0);
INSERT INTO webcams VALUES (2, 2, 'Valle Blanco', 'https://images.example/webcams/valle-blanco-1.jpg', 'Village', 'https://images.example/webcams/valle-blanco-2.jpg', 'Summit', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', (CAST(strftime('%s','now') AS INTEGER) * 1000 - 2592000000), (CAST(strftime('%s','now') AS INTEGER) * 1000 - 600000), (CAST(strftime('%s','now') AS INTEGER) * 1000 - 2100000), '0', '0', '0', '0');

-- Pico Nevado
INSERT INTO meteo VALUES (3, 9, 'Sunny', '6', '3', '-1', 'NW', '1012', '80', '08:00', '60', '-6', '10', '08:12', '17:55', '20', '5', '5', '2', '0', '0', '10', '0', 'cloudy', 'day', '35', '0', 'good', 'clear', 1, '', '', '', '', 'night', '{"forecastsSnow":[{"totalDays":1,"cms":0},{"totalDays":2,"cms":0},{"totalDays":3,"cms":0}],"data":[{"day":"'||strftime('%d/%m','now','+0 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"sunny","temp":"-2","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"sunny","temp":"-7","cmsSnow":3},"precip":0.0,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+0 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"sunny","temp":"1","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"sunny","temp":"-4","cmsSnow":1},"precip":0.0,"freeze_level":1500,"hour":"15:00"}},{"day":"'||strftime('%d/%m','now','+1 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"sunny","temp":"-3","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"sunny","temp":"-8","cmsSnow":3},"precip":0.0,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+1 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"sunny","temp":"0","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"sunny","temp":"-5","cmsSnow":1},"precip":0.0,"freeze_level":1500,"hour":"15:00"}},{"day":"'||strftime('%d/%m','now','+2 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"sunny","temp":"-4","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"sunny","temp":"-9","cmsSnow":3},"precip":0.0,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+2 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"sunny","temp":"-1","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"sunny","temp":"-6","cmsSnow":1},"precip":0.0,"freeze_level":1500,"hour":"15:00"}}]}');
INSERT INTO parte_nieve VALUES (3, 3, 'Pico Nevado', 'resort', '2', '35', '10', 'Slush', 'Packed', '-', '-', 'Good', 'Fog', '8', 'Km', '4', '1600', '2020', '3', (CAST(strftime('%s','now') AS INTEGER) * 1000 - 90000000), '', '', '', '', '', '', '', '', '', '', 'Null', '', '', 1, 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null');
INSERT INTO variaciones VALUES (3, 3, date('now'), 10, 35, 0, -5, -10, 0);
INSERT INTO resorts VALUES (3, '', '2024-12-15 09:00:00', '2025-03-31 17:00:00', '', 0);
INSERT INTO webcams VALUES (3, 3, 'Pico Nevado', 'https://images.example/webcams/pico-nevado-1.jpg', 'Base', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', (CAST(strftime('%s','now') AS INTEGER) * 1000 - 2592000000), (CAST(strftime('%s','now') AS INTEGER) * 1000 - 600000), '0', '0', '0', '0', '0');

-- Puerto Frio
INSERT INTO meteo VALUES (4, 9, 'Sunny', '8', '5', '0', 'NW', '1012', '80', '08:00', '60', '-6', '10', '08:12', '17:55', '20', '0', '5', '2', '0', '0', '10', '0', 'cloudy', 'day', '0', '0', 'good', 'clear', 1, '', '', '', '', 'night', '{"forecastsSnow":[{"totalDays":1,"cms":0},{"totalDays":2,"cms":0},{"totalDays":3,"cms":0}],"data":[{"day":"'||strftime('%d/%m','now','+0 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"sunny","temp":"-2","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"sunny","temp":"-7","cmsSnow":3},"precip":0.0,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+0 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"sunny","temp":"1","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"sunny","temp":"-4","cmsSnow":1},"precip":0.0,"freeze_level":1500,"hour":"15:00"}},{"day":"'||strftime('%d/%m','now','+1 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"sunny","temp":"-3","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"sunny","temp":"-8","cmsSnow":3},"precip":0.0,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+1 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"sunny","temp":"0","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"sunny","temp":"-5","cmsSnow":1},"precip":0.0,"freeze_level":1500,"hour":"15:00"}},{"day":"'||strftime('%d/%m','now','+2 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"sunny","temp":"-4","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"sunny","temp":"-9","cmsSnow":3},"precip":0.0,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+2 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"sunny","temp":"-1","cmsSnow":0},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"sunny","temp":"-6","cmsSnow":1},"precip":0.0,"freeze_level":1500,"hour":"15:00"}}]}');
INSERT INTO parte_nieve VALUES (4, 4, 'Puerto Frio', 'resort', '0', '0', '0', '-', '-', '-', '-', 'Good', 'Fog', '0', 'Km', '0', '-', '-', '6', 'Null', '', '', '', '', '', '', '', '', '', '', 'Road LE-333', '', '', 1, 'Road LE-333', 'cerrado', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null');
INSERT INTO variaciones VALUES (4, 4, date('now'), 0, 0, 0, 0, 0, 0);
INSERT INTO resorts VALUES (4, '', '2024-12-20 09:00:00', '2025-03-30 17:00:00', '', 0);
INSERT INTO webcams VALUES (4, 4, 'Puerto Frio', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', (CAST(strftime('%s','now') AS INTEGER) * 1000 - 2592000000), '0', '0', '0', '0', '0', '0');

-- Collado Azul
INSERT INTO meteo VALUES (5, 9, 'Snow', '-3', '-6', '-10', 'NW', '1012', '80', '08:00', '60', '-6', '10', '08:12', '17:55', '20', '90', '5', '2', '0', '0', '10', '0', 'snow', 'day', '150', '20', 'good', 'clear', 1, '', '', '', '', 'night', '{"forecastsSnow":[{"totalDays":1,"cms":20},{"totalDays":2,"cms":32},{"totalDays":3,"cms":35}],"data":[{"day":"'||strftime('%d/%m','now','+0 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"snow","temp":"-2","cmsSnow":18},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"snow","temp":"-7","cmsSnow":23},"precip":6.0,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+0 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"snow","temp":"1","cmsSnow":18},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"snow","temp":"-4","cmsSnow":21},"precip":6.0,"freeze_level":1500,"hour":"15:00"}},{"day":"'||strftime('%d/%m','now','+1 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"snow","temp":"-3","cmsSnow":10},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"snow","temp":"-8","cmsSnow":15},"precip":3.6,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+1 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"snow","temp":"0","cmsSnow":10},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"snow","temp":"-5","cmsSnow":13},"precip":3.6,"freeze_level":1500,"hour":"15:00"}},{"day":"'||strftime('%d/%m','now','+2 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"10","weather_icon":"snow","temp":"-4","cmsSnow":1},"top":{"wind_icon":"wind_nw","wind_speed":"25","weather_icon":"snow","temp":"-9","cmsSnow":6},"precip":0.9,"freeze_level":1400,"hour":"09:00"}},{"day":"'||strftime('%d/%m','now','+2 day')||'","data":{"base":{"wind_icon":"wind_n","wind_speed":"15","weather_icon":"snow","temp":"-1","cmsSnow":1},"top":{"wind_icon":"wind_nw","wind_speed":"30","weather_icon":"snow","temp":"-6","cmsSnow":4},"precip":0.9,"freeze_level":1500,"hour":"15:00"}}]}');
INSERT INTO parte_nieve VALUES (5, 5, 'Collado Azul', 'resort', '1', '150', '80', 'Powder', 'Powder', '20', '40', 'Good', 'Fog', '70', 'Km', '19', '2100', '3300', '-7', (CAST(strftime('%s','now') AS INTEGER) * 1000 - 2700000), '', '', '', '', '', '', '', '', '', '', 'Road A-395', '', '', 1, 'Road A-395', 'cadenas', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null', 'null');
INSERT INTO variaciones VALUES (5, 5, date('now'), 80, 150, 0, 20, 30, 20);
INSERT INTO resorts VALUES (5, '', '2024-11-23 09:00:00', '2025-05-01 17:00:00', 'Family days: kids ski free', 1);
INSERT INTO webcams VALUES (5, 5, 'Collado Azul', 'https://images.example/webcams/collado-azul-1.jpg', 'Borreguiles', 'https://images.example/webcams/collado-azul-2.jpg', 'Veleta', 'https://images.example/webcams/collado-azul-3.jpg', 'Stadium', 'https://images.example/webcams/collado-azul-4.jpg', 'Village', 'https://images.example/webcams/noimage.jpg', '-', 'https://images.example/webcams/noimage.jpg', '-', (CAST(strftime('%s','now') AS INTEGER) * 1000 - 2592000000), (CAST(strftime('%s','now') AS INTEGER) * 1000 - 600000), (CAST(strftime('%s','now') AS INTEGER) * 1000 - 2100000), (CAST(strftime('%s','now') AS INTEGER) * 1000 - 3600000), (CAST(strftime('%s','now') AS INTEGER) * 1000 - 5100000), '0', '0');
