/*
 * Runs the single-report reply screen end to end under Robolectric. A report is first created
 * through the API, and the first row of the list call is read back as the thread's root Message.
 * The activity is opened on that root, and the test then types a reply, answers the photo picker
 * with one image and sends. Finally it checks the appended row, its images, the reset upload label
 * and the server's reply counter.
 */
package com.jalnonex.Snow2day.screens;

import static com.jalnonex.Snow2day.screens.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.esafirm.imagepicker.model.Image;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.adapters.SocialReportAdapter;
import com.jalnonex.Snow2day.info.Message;
import com.jalnonex.Snow2day.location.SessionManager;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenSocialReportTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own support,
     * and tearDown stops it.
     */
    private final SocialTestSupport support = new SocialTestSupport();

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void replyWithPhotoShowsInThread() throws Exception {
        SessionManager.getInstance().setCurrentUser(support.user("g-ana", "Ana", "Sol"));
        // Creates exactly one report at resort 1, so the thread opens with a single root row.
        support.api("/v1/userReport/create", "_user_externalId", "g-ana", "_resort_id", "1", "text", "Fresh snow");
        // The first element of the list reply's data array becomes the root Message, which is
        // handed to the screen as the socialReport extra.
        Message root = new Message().fromJson(
                support.api("/v1/userReport/1/lastRowId/0/withAds/0/generate/1").getJSONArray("data").getJSONObject(0));
        // The static resort id is set to the same value as the resortId extra, so both sources
        // agree.
        ScreenResort.currentResortId = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenSocialReport.class)
                .putExtra("resortId", 1).putExtra("openKeyboard", true).putExtra("socialReport", root);
        ScreenSocialReport screen = Robolectric.buildActivity(ScreenSocialReport.class, intent).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.listViewUserReport);
        // The thread must show its root (count 1) before typing, or the later count of 2 would not
        // prove that a reply was added.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        ((EditText) screen.findViewById(R.id.editTextSocialReport)).setText("Agreed!");
        screen.findViewById(R.id.btnSocialReportUpload).performClick();
        // The upload button starts an activity for result; taking that intent lets the result be
        // delivered as the answer to the same request.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(1, "reply.jpg", SocialTestSupport.photo().getPath()));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedImages", images));
        screen.findViewById(R.id.btnSocialReportSend).performClick();

        // Two rows means the reply was appended, and the send button showing again marks the send
        // as finished.
        waitFor(() -> list.getAdapter().getItemCount() == 2
                && screen.findViewById(R.id.btnSocialReportSend).getVisibility() == View.VISIBLE);
        Message reply = ((SocialReportAdapter) list.getAdapter()).getReport(1);
        assertEquals("Agreed!", reply.getDecodedText());
        // One picked photo yields two image entries on the reply.
        assertEquals(2, reply.getImages().size());
        assertEquals("+", ((Button) screen.findViewById(R.id.btnSocialReportUpload)).getText().toString());
        // Rereading the list with generate/0 shows that the server counted the reply on the root
        // (messagesCounter 1).
        assertEquals(1, support.api("/v1/userReport/1/lastRowId/0/withAds/0/generate/0")
                .getJSONArray("data").getJSONObject(0).getInt("messagesCounter"));
    }
}
