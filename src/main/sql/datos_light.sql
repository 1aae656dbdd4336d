-- datos_light.db: small file bundled in assets and downloaded again on every version check.

-- Server-side versions: estaticos = version of datos_estaticos.db (compared with its
-- varios.version), android = newest app versionCode (compared with the installed one).
CREATE TABLE features (
	estaticos	INTEGER,
	android		INTEGER
);
INSERT INTO features VALUES (5, 1);

-- Version of each country's datos_dinamicos_<pais>.db on the server (compared with its
-- dinamicos_db_version.version).
CREATE TABLE versiones (
	pais			TEXT,
	db_dinamicos	INTEGER
);
INSERT INTO versiones VALUES ('es', 7);
INSERT INTO versiones VALUES ('fr', 4);

-- Surface opened today per country; date is the local date 'yyyy-MM-dd' the file was built on,
-- plus the day before.
CREATE TABLE totales (
	_id_country			INTEGER,
	date				TEXT,
	surfice_total_today	INTEGER
);
INSERT INTO totales VALUES (1, date('now', 'localtime'), 216);
INSERT INTO totales VALUES (1, date('now', 'localtime', '-1 day'), 190);
INSERT INTO totales VALUES (2, date('now', 'localtime'), 310);
INSERT INTO totales VALUES (2, date('now', 'localtime', '-1 day'), 295);
