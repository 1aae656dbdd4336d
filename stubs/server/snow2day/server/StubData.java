/*
 * Stand-in for the app's back end (see StubServer): its data side. It reads the SQLite files the
 * build makes (target/assets/*.db, the same data the app bundles and downloads) with sqlite-jdbc,
 * and draws the plain images that stand in for webcam pictures, maps and street views.
 */
package snow2day.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Reads every .db file of the directory fully into memory once, at construction, as lists of rows
 * in column order, and collects each string value that looks like an image address. Later lookups
 * scan those lists one by one. A directory that cannot be listed, or a missing file or table,
 * reads as no rows, and a missing resort or country reads as null.
 */
final class StubData {

    static final String STATIC_DB = "datos_estaticos.db";
    static final String LIGHT_DB = "datos_light.db";

    final File dir;
    /** file name -> table name -> rows (columns in table order) */
    private final Map<String, Map<String, List<Map<String, Object>>>> dbs = new TreeMap<>();
    /** paths of the image addresses the data names (webcams, trail maps, banners, services) */
    private final Set<String> imagePaths = new HashSet<>();

    StubData(File dir) {
        this.dir = dir;
        File[] files = dir.listFiles((d, n) -> n.endsWith(".db"));
        if (files == null) return;
        for (File f : files) dbs.put(f.getName(), load(f));
        for (Map<String, List<Map<String, Object>>> db : dbs.values())
            for (List<Map<String, Object>> rows : db.values())
                for (Map<String, Object> row : rows)
                    for (Object v : row.values())
                        if (v instanceof String && ((String) v).matches("(?i)https?://[^ ]+\\.(jpe?g|png|gif)(\\?.*)?"))
                            imagePaths.add(pathOf((String) v));
    }

    private static Map<String, List<Map<String, Object>>> load(File f) {
        Map<String, List<Map<String, Object>>> tables = new TreeMap<>();
        org.sqlite.SQLiteConfig config = new org.sqlite.SQLiteConfig();
        config.setReadOnly(true);
        try (Connection c = config.createConnection("jdbc:sqlite:" + f.getAbsolutePath());
             Statement st = c.createStatement()) {
            List<String> names = new ArrayList<>();
            try (ResultSet rs = st.executeQuery("SELECT name FROM sqlite_master WHERE type='table'")) {
                while (rs.next()) names.add(rs.getString(1));
            }
            for (String name : names) {
                List<Map<String, Object>> rows = new ArrayList<>();
                try (ResultSet rs = st.executeQuery("SELECT * FROM \"" + name.replace("\"", "\"\"") + "\"")) {
                    ResultSetMetaData md = rs.getMetaData();
                    while (rs.next()) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        for (int i = 1; i <= md.getColumnCount(); i++) row.put(md.getColumnName(i), rs.getObject(i));
                        rows.add(row);
                    }
                }
                tables.put(name, rows);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot read " + f + ": " + e.getMessage(), e);
        }
        return tables;
    }

    static String pathOf(String url) {
        String p = url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", "");
        int q = p.indexOf('?');
        return q >= 0 ? p.substring(0, q) : p;
    }

    List<Map<String, Object>> rows(String db, String table) {
        Map<String, List<Map<String, Object>>> t = dbs.get(db);
        List<Map<String, Object>> rows = t == null ? null : t.get(table);
        return rows == null ? Collections.emptyList() : rows;
    }

    File file(String name) {
        File f = new File(dir, name);
        return dbs.containsKey(name) && f.isFile() ? f : null;
    }

    boolean isImagePath(String path) {
        return imagePaths.contains(path);
    }

    // ---- values of a row -------------------------------------------------------------------

    /** The value of the first named column present, else the column at that position (0-based). */
    static Object col(Map<String, Object> row, int position, String... names) {
        if (row == null) return null;
        for (String n : names) if (row.containsKey(n)) return row.get(n);
        if (position < 0 || position >= row.size()) return null;
        return new ArrayList<>(row.values()).get(position);
    }

    static String str(Object v) {
        return v == null ? "" : v.toString();
    }

    static double num(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return Double.parseDouble(str(v).trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int id(Map<String, Object> row, String name) {
        return (int) num(col(row, 0, name));
    }

    // ---- countries and resorts ------------------------------------------------------------

    List<Map<String, Object>> countries() {
        return rows(STATIC_DB, "prefijos_paises");
    }

    /** The country row for a prefix, a name or an international name ('_' read as a space), or null. */
    Map<String, Object> country(String key) {
        String k = key.replace('_', ' ').trim();
        for (Map<String, Object> c : countries())
            if (k.equalsIgnoreCase(str(c.get("prefijo"))) || k.equalsIgnoreCase(str(c.get("nombre")).trim())
                    || k.equalsIgnoreCase(str(c.get("nombre_internacional")).trim().replace('_', ' ')))
                return c;
        return null;
    }

    Map<String, Object> countryById(int countryId) {
        for (Map<String, Object> c : countries()) if (id(c, "_id_country") == countryId) return c;
        return null;
    }

    List<Map<String, Object>> resorts() {
        return rows(STATIC_DB, "resorts");
    }

    Map<String, Object> resort(int resortId) {
        for (Map<String, Object> r : resorts()) if (id(r, "_id") == resortId) return r;
        return null;
    }

    String resortName(int resortId) {
        return str(col(resort(resortId), 1, "name"));
    }

    String prefixOfResort(int resortId) {
        Map<String, Object> c = countryById((int) num(col(resort(resortId), 9, "_id_country")));
        return c == null ? null : str(c.get("prefijo"));
    }

    static String dynamicDb(String prefix) {
        return "datos_dinamicos_" + prefix + ".db";
    }

    /** The row of a resort in a table of its country's dynamic database, or null. */
    Map<String, Object> dynamicRow(int resortId, String table) {
        String prefix = prefixOfResort(resortId);
        if (prefix == null) return null;
        for (Map<String, Object> row : rows(dynamicDb(prefix), table))
            if ((int) num(row.get("_id_resort")) == resortId) return row;
        return null;
    }

    /** Rows of a table over every dynamic database. */
    List<Map<String, Object>> allDynamicRows(String table) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (String db : dbs.keySet()) if (db.startsWith("datos_dinamicos_")) all.addAll(rows(db, table));
        return all;
    }

    /** Image address of webcam n (1..6) of a resort, or null when it has none. */
    String webcamImage(int resortId, int n) {
        Map<String, Object> cams = dynamicRow(resortId, "webcams");
        String url = str(col(cams, 1 + 2 * n, "url_webcam" + n));
        return url.isEmpty() || url.contains("noimage") || url.equals("--") ? null : url;
    }

    static String sanitizeName(String name) {
        return Normalizer.normalize(name.replaceAll(" ", "_"), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    // ---- pictures ---------------------------------------------------------------------------

    /** A plain PNG: a colour taken from the seed, a lighter band, and a dot in the middle when asked. */
    static byte[] png(int w, int h, String seed, boolean marker) {
        w = Math.max(1, Math.min(w, 640));
        h = Math.max(1, Math.min(h, 640));
        int hash = seed.hashCode();
        Color base = new Color(60 + (hash & 0x7f), 90 + ((hash >> 8) & 0x7f), 120 + ((hash >> 16) & 0x7f));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(base);
        g.fillRect(0, 0, w, h);
        g.setColor(base.brighter());
        g.fillRect(0, h * 2 / 3, w, h / 3 + 1);
        if (marker) {
            int r = Math.max(2, Math.min(w, h) / 12);
            g.setColor(new Color(40, 160, 60));
            g.fillOval(w / 2 - r, h / 2 - r, 2 * r, 2 * r);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A minimal MP4 file (ftyp box and an empty media box) standing in for a webcam video. */
    static byte[] mp4(String name) {
        byte[] tag = name.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Unlike a real clip, the file has no moov box, so it holds no track that a player could
        // show.
        box(out, "ftyp", "isom\0\0\2\0isomiso2mp41".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        box(out, "free", tag);
        box(out, "mdat", new byte[0]);
        return out.toByteArray();
    }

    private static void box(ByteArrayOutputStream out, String type, byte[] body) {
        int size = 8 + body.length;
        out.write(size >>> 24);
        out.write(size >>> 16);
        out.write(size >>> 8);
        out.write(size);
        out.write(type.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), 0, 4);
        out.write(body, 0, body.length);
    }
}
