/*
 * Renders preview rows for user reports and news, reusing views where a ListView would, and checks
 * date parsing under a Spanish default locale. Reports are built through Message.fromJson, and
 * news items are plain JSON objects whose pubDate comes from httpDate().
 */
package com.jalnonex.Snow2day.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.info.Message;
import com.jalnonex.Snow2day.util.HttpDateParser;
import com.squareup.picasso.PicassoProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserReportPreviewAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void previewsShowReportTextAuthorAndTheNewsOfTheResort() throws Exception {
        ArrayList<Message> reports = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            reports.add(new Message().fromJson(new JSONObject().put("_id", i).put("text", "Report \\u2744 " + i)
                    .put("firstName", "Ana").put("updated", "2026-01-10T09:00:00.000Z")));
        }
        UserReportPreviewAdapter previews = new UserReportPreviewAdapter(context, R.layout.row_userreports_preview, reports);
        View row = previews.getView(0, null, new FrameLayout(context));
        assertEquals("Report \u2744 1", ((TextView) row.findViewById(R.id.tv_userreport_preview_text)).getText().toString());
        // Only the end of the info line is checked, which is a bullet followed by the author's
        // first name.
        assertTrue(((TextView) row.findViewById(R.id.tv_userreport_preview_info)).getText().toString().endsWith(" \u2022 Ana"));

        ArrayList<JSONObject> news = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            news.add(new JSONObject().put("title", "News " + i).put("pubDate", httpDate(new Date()))
                    .put("source", new JSONObject().put("content", "Snow Press")));
        }
        NewsPreviewAdapter newsAdapter = new NewsPreviewAdapter(context, R.layout.row_news_tab1, news);
        // Four news items are supplied but only three are shown, so the adapter caps the count at
        // three.
        assertEquals(3, newsAdapter.getCount());
        row = newsAdapter.getView(0, null, new FrameLayout(context));
        assertEquals("News 0", ((TextView) row.findViewById(R.id.tv_news_link)).getText().toString());
        String source = ((TextView) row.findViewById(R.id.tv_news_source)).getText().toString();
        // After the source name and bullet, there must be a non-empty date text derived from
        // pubDate.
        assertTrue(source.startsWith("Snow Press \u2022 ") && source.length() > "Snow Press \u2022 ".length());
    }

    @Test
    public void previewOfAReportWithoutImagesDropsTheRowsLastThumbnail() throws Exception {
        Robolectric.buildContentProvider(PicassoProvider.class).create();
        ArrayList<Message> reports = new ArrayList<>();
        reports.add(new Message().fromJson(new JSONObject().put("_id", 1).put("text", "With photo").put("firstName", "Ana")
                .put("updated", "2026-01-10T09:00:00.000Z").put("images", new JSONArray().put("http://127.0.0.1:9/photo_high.jpg"))));
        reports.add(new Message().fromJson(new JSONObject().put("_id", 2).put("text", "No photo").put("firstName", "Leo")
                .put("updated", "2026-01-10T09:00:00.000Z")));
        UserReportPreviewAdapter previews = new UserReportPreviewAdapter(context, R.layout.row_userreports_preview, reports);
        View row = previews.getView(0, null, new FrameLayout(context));
        ImageView thumbnail = row.findViewById(R.id.img_userreports_preview);
        // The first report has an image, so its thumbnail has a drawable right after binding.
        assertNotNull(thumbnail.getDrawable());
        // The first row is passed back as convertView, so the report without images is bound into
        // the same ImageView and must leave it empty.
        previews.getView(1, row, new FrameLayout(context));
        assertNull(thumbnail.getDrawable());
    }

    @Test
    public void newsDatesInEnglishParseWhateverTheDeviceLanguage() {
        Locale saved = Locale.getDefault();
        try {
            // Under a Spanish default locale, the English day and month names would not parse with
            // a default-locale format.
            Locale.setDefault(new Locale("es", "ES"));
            assertFalse(HttpDateParser.parseHttpDate(context, "Tue, 15 Nov 1994 08:12:31 GMT").isEmpty());
            // Input that cannot be parsed gives an empty string rather than an exception.
            assertEquals("", HttpDateParser.parseHttpDate(context, "not a date"));
        } finally {
            // Restoring the locale keeps the Spanish default from leaking into later tests in the
            // same JVM.
            Locale.setDefault(saved);
        }
    }

    /**
     * Formats an RFC 1123 style date with English names in UTC, for example "Tue, 15 Nov 1994
     * 08:12:31 GMT".
     */
    private static String httpDate(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }
}
