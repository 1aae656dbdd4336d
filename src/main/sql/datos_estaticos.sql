-- datos_estaticos.db: static data bundled in assets and copied by AssetCopier.
-- Columns read by position (SELECT * + getX(n)) keep the order the code reads them in
-- (util/DatabaseHelper fillStaticData, getService, getAllServices, getAdvertises).
-- Dates compared with datetime('now') are UTC texts 'YYYY-MM-DD HH:MM:SS'.

-- Local version of this file (getDbVersion(1)) and the weather switch (isWeatherActivated).
CREATE TABLE varios (
	version			INTEGER,
	show_weather	INTEGER
);
INSERT INTO varios VALUES (5, 1);

-- Countries. getCountryNames and getCountryPrefixes rely on the same row order.
CREATE TABLE prefijos_paises (
	_id_country				INTEGER PRIMARY KEY,
	prefijo					TEXT,
	nombre					TEXT,
	nombre_internacional	TEXT
);
INSERT INTO prefijos_paises VALUES (1, 'es', 'Spain', 'spain');
INSERT INTO prefijos_paises VALUES (2, 'fr', 'France', 'france');

-- Resorts, read by position in fillStaticData:
-- 0 _id, 1 name, 2 mountain range, 3 region, 4 country, 5 slug, 6 phone, 7-8 position,
-- 9 country id, 10 km total, 11 lifts, 12 lowest level (m), 13 highest level (m),
-- 14 trail map image, 17-18 ski pass price high/low season, 19 snowpark (1 = yes),
-- 22 promo video address, 23 currency shown after the prices.
CREATE TABLE resorts (
	_id				INTEGER PRIMARY KEY,
	name			TEXT,
	mountain_range	TEXT,
	region			TEXT,
	country			TEXT,
	slug			TEXT,
	phone			TEXT,
	gps_latitude	REAL NOT NULL,
	gps_longitude	REAL NOT NULL,
	_id_country		INTEGER,
	km_total		REAL,
	lifts			INTEGER,
	min_level		INTEGER,
	max_level		INTEGER,
	trailmap_url	TEXT,
	created			TEXT,
	updated			TEXT,
	price_high		INTEGER,
	price_low		INTEGER,
	snowpark		INTEGER,
	zoom			INTEGER,
	sort_order		INTEGER,
	video_url		TEXT,
	currency		TEXT
);
INSERT INTO resorts VALUES (1, 'Sierra Alta', 'Pyrenees', 'Huesca', 'Spain', 'sierra-alta', '+34900000001',
	42.6300, 0.6600, 1, 45.0, 20, 1500, 2600, 'https://images.example/trailmaps/sierra-alta.jpg',
	'2015-01-01 00:00:00', '2024-01-01 00:00:00', 52, 44, 1, 13, 1, 'https://video.example/sierra-alta', '€');
INSERT INTO resorts VALUES (2, 'Valle Blanco', 'Pyrenees', 'Lleida', 'Spain', 'valle-blanco', '+34900000002',
	42.7700, 0.9300, 1, 120.0, 33, 1700, 2750, 'https://images.example/trailmaps/valle-blanco.jpg',
	'2015-01-01 00:00:00', '2024-01-01 00:00:00', 60, 50, 1, 13, 2, '', '€');
INSERT INTO resorts VALUES (3, 'Pico Nevado', 'Sistema Iberico', 'Teruel', 'Spain', 'pico-nevado', '+34900000003',
	40.3800, -0.6700, 1, 20.0, 9, 1600, 2020, 'https://images.example/trailmaps/pico-nevado.jpg',
	'2015-01-01 00:00:00', '2024-01-01 00:00:00', 38, 32, 0, 13, 3, '', '€');
INSERT INTO resorts VALUES (4, 'Puerto Frio', 'Cordillera Cantabrica', 'Leon', 'Spain', 'puerto-frio', '+34900000004',
	43.0300, -5.4500, 1, 32.0, 14, 1400, 2100, 'https://images.example/trailmaps/puerto-frio.jpg',
	'2015-01-01 00:00:00', '2024-01-01 00:00:00', 40, 34, 1, 13, 4, '', '€');
INSERT INTO resorts VALUES (5, 'Collado Azul', 'Sierra Nevada', 'Granada', 'Spain', 'collado-azul', '+34900000005',
	37.0900, -3.3900, 1, 80.0, 21, 2100, 3300, 'https://images.example/trailmaps/collado-azul.jpg',
	'2015-01-01 00:00:00', '2024-01-01 00:00:00', 55, 47, 1, 13, 5, '', '€');
INSERT INTO resorts VALUES (6, 'Mont Clair', 'Alps', 'Savoie', 'France', 'mont-clair', '+33400000006',
	45.4500, 6.5800, 2, 150.0, 40, 1300, 3200, 'https://images.example/trailmaps/mont-clair.jpg',
	'2015-01-01 00:00:00', '2024-01-01 00:00:00', 65, 58, 1, 13, 6, 'https://video.example/mont-clair', '€');
INSERT INTO resorts VALUES (7, 'Col du Loup', 'Alps', 'Isere', 'France', 'col-du-loup', '+33400000007',
	45.1200, 6.0700, 2, 70.0, 25, 1450, 2800, 'https://images.example/trailmaps/col-du-loup.jpg',
	'2015-01-01 00:00:00', '2024-01-01 00:00:00', 48, 42, 1, 13, 7, '', '€');
INSERT INTO resorts VALUES (8, 'Les Neiges', 'Pyrenees', 'Ariege', 'France', 'les-neiges', '+33500000008',
	42.7200, 1.8300, 2, 55.0, 18, 1550, 2500, 'https://images.example/trailmaps/les-neiges.jpg',
	'2015-01-01 00:00:00', '2024-01-01 00:00:00', 42, 36, 0, 13, 8, '', '€');
INSERT INTO resorts VALUES (9, 'Val Sapin', 'Jura', 'Doubs', 'France', 'val-sapin', '+33300000009',
	46.5700, 6.3300, 2, 25.0, 11, 1000, 1680, 'https://images.example/trailmaps/val-sapin.jpg',
	'2015-01-01 00:00:00', '2024-01-01 00:00:00', 30, 26, 0, 13, 9, '', '€');
INSERT INTO resorts VALUES (10, 'Plateau Blanc', 'Alps', 'Haute-Savoie', 'France', 'plateau-blanc', '+33400000010',
	46.0100, 6.7200, 2, 95.0, 30, 1100, 2500, 'https://images.example/trailmaps/plateau-blanc.jpg',
	'2015-01-01 00:00:00', '2024-01-01 00:00:00', 58, 51, 1, 13, 10, '', '€');

-- Links of each resort: official site first (is_official), weather link (is_weather).
CREATE TABLE web (
	_id			INTEGER PRIMARY KEY,
	_id_resort	INTEGER,
	title		TEXT,
	url			TEXT,
	is_official	INTEGER,
	is_weather	INTEGER
);
INSERT INTO web VALUES (1, 1, 'Official site', 'https://sierra-alta.example/', 1, 0);
INSERT INTO web VALUES (2, 1, 'Snow forecast', 'https://weather.example/sierra-alta', 0, 1);
INSERT INTO web VALUES (3, 1, 'Ski school', 'https://school.example/sierra-alta', 0, 0);
INSERT INTO web VALUES (4, 2, 'Official site', 'https://valle-blanco.example/', 1, 0);
INSERT INTO web VALUES (5, 2, 'Snow forecast', 'https://weather.example/valle-blanco', 0, 1);
INSERT INTO web VALUES (6, 3, 'Tourist office', 'https://tourism.example/pico-nevado', 0, 0);
INSERT INTO web VALUES (7, 4, 'Official site', 'https://puerto-frio.example/', 1, 0);
INSERT INTO web VALUES (8, 5, 'Official site', 'https://collado-azul.example/', 1, 0);
INSERT INTO web VALUES (9, 6, 'Official site', 'https://mont-clair.example/', 1, 0);
INSERT INTO web VALUES (10, 6, 'Snow forecast', 'https://weather.example/mont-clair', 0, 1);
INSERT INTO web VALUES (11, 7, 'Official site', 'https://col-du-loup.example/', 1, 0);
INSERT INTO web VALUES (12, 8, 'Official site', 'https://les-neiges.example/', 1, 0);
INSERT INTO web VALUES (13, 9, 'Tourist office', 'https://tourism.example/val-sapin', 0, 0);
INSERT INTO web VALUES (14, 10, 'Official site', 'https://plateau-blanc.example/', 1, 0);

-- Partner banners of the home screen, read by position 0 to 6 plus position and dates:
-- 0 id, 1 title, 2 link, 3 banner image, 4 view limit, 5 description, 6 tag.
CREATE TABLE ads (
	_id			INTEGER PRIMARY KEY,
	name		TEXT,
	url			TEXT,
	img_url		TEXT,
	max_views	INTEGER,
	description	TEXT,
	tag			TEXT,
	position	INTEGER,
	date_start	TEXT,
	date_end	TEXT
);
INSERT INTO ads VALUES (1, 'Mountain Gear Shop', 'https://partner-one.example/', 'https://images.example/partners/partner-one.png',
	0, 'Ski and snowboard equipment', 'shop', 1, '2020-01-01 00:00:00', '2099-12-31 23:59:59');
INSERT INTO ads VALUES (2, 'Snow School', 'https://partner-two.example/', 'https://images.example/partners/partner-two.png',
	0, 'Lessons for every level', 'school', 2, '2020-01-01 00:00:00', '2099-12-31 23:59:59');
INSERT INTO ads VALUES (3, 'Old Offer', 'https://partner-old.example/', 'https://images.example/partners/partner-old.png',
	0, 'An offer that has ended', 'shop', 2, '2018-01-01 00:00:00', '2019-01-01 00:00:00');

-- Services (hotels, restaurants, others), read by position 0 to 17 and 21 to 24:
-- 0 id, 1 type (1 hotel, 2 restaurant, 3 other), 2 plan (3 = promoted), 3 name,
-- 4 description, 5 rating, 6 subtitle, 7 footer, 8 header, 9 link, 10 placeholder, 11 note,
-- 12 address, 13-14 position, 15-16 active dates, 17 max distance, 18 distance to the user,
-- 21 price text, 22 price, 23 type label, 24 languages spoken.
CREATE TABLE services (
	_id					INTEGER PRIMARY KEY,
	type				INTEGER,
	plan				INTEGER,
	name				TEXT,
	description			TEXT,
	rating				REAL,
	subtitle			TEXT,
	footer				TEXT,
	header				TEXT,
	link				TEXT,
	placeholder			TEXT,
	note				TEXT,
	label				TEXT,
	latitude			REAL,
	longitude			REAL,
	date_start			TEXT,
	date_end			TEXT,
	max_distance		REAL,
	distance_to_user	REAL,
	phone				TEXT,
	email				TEXT,
	price_text			TEXT,
	price				REAL,
	default_text		TEXT,
	cultures			TEXT,
	affiliated_code		TEXT,
	name_json			TEXT,
	description_json	TEXT,
	type_label_json		TEXT
);
INSERT INTO services VALUES (1, 1, 3, 'Hotel Edelweiss', 'Family hotel at the foot of the slopes.', 4.5,
	'Hotel', 'https://hotel-edelweiss.example/booking', '', 'https://hotel-edelweiss.example/', '', '', 'Main street 1, Sierra Alta', 42.6280, 0.6580,
	'2020-01-01 00:00:00', '2099-12-31 23:59:59', 5.0, 0, '', '', '80 EUR', 80, 'Hotel', 'es,en,fr',
	'booking-1001', '{"en":"Hotel Edelweiss","es":"Hotel Edelweiss"}',
	'{"en":"Family hotel at the foot of the slopes.","es":"Hotel familiar a pie de pistas."}',
	'{"en":"Hotel","es":"Hotel"}');
INSERT INTO services VALUES (2, 2, 1, 'Restaurant La Borda', 'Mountain cooking next to the lifts.', 4.0,
	'Restaurant', 'https://la-borda.example/booking', '', 'https://la-borda.example/', '', '', 'Square 3, Valle Blanco', 42.7680, 0.9280,
	'2020-01-01 00:00:00', '2099-12-31 23:59:59', 8.0, 0, '', '', '25 EUR', 25, 'Restaurant', 'es,en',
	'', '{}', '{}', '{}');
INSERT INTO services VALUES (3, 3, 2, 'Ski Rental Alpin', 'Ski and snowboard rental.', 3.5,
	'Rental', 'https://rental-alpin.example/booking', '', 'https://rental-alpin.example/', '', '', 'Road 12, Mont Clair', 45.4480, 6.5750,
	'2020-01-01 00:00:00', '2099-12-31 23:59:59', 10.0, 0, '', '', '30 EUR', 30, 'Rental', 'fr,en',
	'checkyeti-2002', '{}', '{}', '{}');
INSERT INTO services VALUES (4, 1, 1, 'Closed Lodge', 'A service whose listing has ended.', 3.0,
	'Hotel', 'https://closed-lodge.example/booking', '', 'https://closed-lodge.example/', '', '', 'Old road, Sierra Alta', 42.6200, 0.6500,
	'2018-01-01 00:00:00', '2019-01-01 00:00:00', 5.0, 0, '', '', '60 EUR', 60, 'Hotel', 'es',
	'', '{}', '{}', '{}');
INSERT INTO services VALUES (5, 3, 1, 'Ski School Sierra Alta', 'Lessons for children and adults.', 4.0,
	'School', 'https://school-sierra-alta.example/booking', '', 'https://school-sierra-alta.example/', '', '', 'Slope base, Sierra Alta',
	42.6310, 0.6620, '2020-01-01 00:00:00', '2099-12-31 23:59:59', 5.0, 0, '', '', '40 EUR', 40, 'School', 'es,en',
	'', '{}', '{}', '{}');
INSERT INTO services VALUES (6, 1, 1, 'Apartments Pico', 'Apartments in the village below the resort.', 3.5,
	'Apartments', 'https://apartments-pico.example/booking', '', 'https://apartments-pico.example/', '', '', 'Village square 2, Sierra Alta',
	42.6150, 0.6450, '2020-01-01 00:00:00', '2099-12-31 23:59:59', 5.0, 0, '', '', '70 EUR', 70, 'Hotel', 'es',
	'', '{}', '{}', '{}');

-- Images of the services: is_miniature 1 = list thumbnail, 0 = gallery image.
CREATE TABLE services_imgs (
	_id			INTEGER PRIMARY KEY,
	id_service	INTEGER,
	img_url		TEXT,
	is_miniature	INTEGER,
	priority	INTEGER
);
INSERT INTO services_imgs VALUES (1, 1, 'https://images.example/services/1-thumb.jpg', 1, 1);
INSERT INTO services_imgs VALUES (2, 1, 'https://images.example/services/1-room.jpg', 0, 1);
INSERT INTO services_imgs VALUES (3, 1, 'https://images.example/services/1-view.jpg', 0, 2);
INSERT INTO services_imgs VALUES (4, 2, 'https://images.example/services/2-thumb.jpg', 1, 1);
INSERT INTO services_imgs VALUES (5, 2, 'https://images.example/services/2-dining.jpg', 0, 1);
INSERT INTO services_imgs VALUES (6, 3, 'https://images.example/services/3-thumb.jpg', 1, 1);
INSERT INTO services_imgs VALUES (7, 3, 'https://images.example/services/3-shop.jpg', 0, 1);

-- Services near each resort.
CREATE TABLE resorts_services (
	id_resort	INTEGER,
	id_services	INTEGER,
	distance	REAL,
	time_travel	INTEGER
);
INSERT INTO resorts_services VALUES (1, 1, 0.3, 2);
INSERT INTO resorts_services VALUES (1, 2, 14.5, 20);
INSERT INTO resorts_services VALUES (2, 2, 0.5, 3);
INSERT INTO resorts_services VALUES (2, 1, 15.0, 21);
INSERT INTO resorts_services VALUES (6, 3, 0.4, 2);
INSERT INTO resorts_services VALUES (1, 4, 1.0, 4);
INSERT INTO resorts_services VALUES (1, 5, 0.2, 1);
INSERT INTO resorts_services VALUES (1, 6, 2.5, 5);
