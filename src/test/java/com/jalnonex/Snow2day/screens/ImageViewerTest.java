/*
 * Robolectric tests for the photo gallery and the full-screen webcam viewer, run against a stub
 * server that is started before each test and stopped after it. Each test builds the activity from
 * an intent, then idles the main looper or polls with AppHost.waitFor until the background image
 * loads or the time-lapse check has finished. It then asserts on views and on the activities the
 * screen started. The viewer's video checks run on AsyncTask.SERIAL_EXECUTOR, so the tests queue
 * their own tasks on it to learn when those checks are done. openViewer opens the viewer on the
 * second of two webcams of resort 1.
 */
package com.jalnonex.Snow2day.screens;

import static com.jalnonex.Snow2day.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.jalnonex.Snow2day.AppHost;
import com.jalnonex.Snow2day.LocalData;
import com.jalnonex.Snow2day.R;
import com.rd.PageIndicatorView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import media.webcam.model.Webcam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import snow2day.server.StubServer;

/** Issue 14: the photo gallery and the full-screen webcam viewer with its time-lapse video. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    /**
     * A new stub server is started for every test and stopped in tearDown, so no test sees
     * another's server.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppHost.startServer();
        LocalData.freshInstall(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AppHost.stopServer(server);
    }

    @Test
    public void galleryOpensAtTheTappedPhotoAndFollowsTheSwipes() {
        // Two photo addresses with clicked position 1, so the gallery has to open on the second
        // photo and not on the first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenGalleryImgs.class)
                .putExtra("imageUrls", new String[] {"https://images.example/services/1-room.jpg", "https://images.example/services/1-view.jpg"})
                .putExtra("wc_position_clicked", 1);
        ScreenGalleryImgs gallery = Robolectric.buildActivity(ScreenGalleryImgs.class, intent).setup().visible().get();
        ViewPager pager = gallery.findViewById(R.id.viewPagerOld);
        PageIndicatorView indicator = gallery.findViewById(R.id.pageIndicatorViewServices);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, indicator.getCount());
        // Polls until both pager pages show their picture; imagesShown also demands exactly two
        // children, so it stays false before the pager has built both pages.
        waitFor(() -> imagesShown(pager));

        // Moving the pager from code must also move the indicator, so the indicator follows page
        // changes and not only touches.
        pager.setCurrentItem(0);
        assertEquals(0, indicator.getSelection());
        gallery.findViewById(R.id.linearServiceContainerClose).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void viewerShowsTheWebcamPlaysItsTimeLapseAndSharesTheImage() throws Exception {
        ScreenImageFull viewer = openViewer();
        // The position "Top station (2600 m)" is split before the parenthesis; the trailing space
        // stays on the name, and "(2600 m)" goes to the second view.
        assertEquals("Top station ", text(viewer, R.id.textViewFuenteImageFull));
        assertEquals("(2600 m)", text(viewer, R.id.textViewFuenteImageFull2));
        ViewPager pager = viewer.findViewById(R.id.viewPagerOld);
        waitFor(() -> imagesShown(pager));
        View play = viewer.findViewById(R.id.containerPlayButton);
        // The play button shows only once the time-lapse check for the opened camera (id 2, page
        // 1) has come back.
        waitFor(() -> play.getVisibility() == View.VISIBLE);

        viewer.findViewById(R.id.imgBtnPlayWebcamGif).performClick();
        VideoView video = viewer.findViewById(R.id.imgContainerWebcamGif);
        String videoUrl = shadowOf(video).getVideoURIString();
        // Only the prefix is compared, because something follows "?=" in the address.
        assertTrue(videoUrl, videoUrl.startsWith(server.baseUrl() + "/videos/Sierra_Alta2.mp4?="));
        // The stub server really serves that address.
        assertEquals(200, ((HttpURLConnection) new URL(videoUrl).openConnection()).getResponseCode());
        // ShadowMediaPlayer can only prepare a data source that has media info registered; here it
        // is 3000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(videoUrl);
        player.prepare();
        // The shadowed VideoView never prepares itself, so the test calls the viewer's own
        // OnPreparedListener with a prepared player; isPlaying shows that the listener started it.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isPlaying());
        viewer.findViewById(R.id.imgBtnStopWebcamGif).performClick();
        // Stopping the video brings back the scrollable gallery.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.scroll_gallery_view).getVisibility());

        // Context menu item id 2 is the share action; the chooser may start later, hence the wait.
        viewer.onContextItemSelected(new RoboMenuItem(2));
        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        // The chooser carries the real send intent in EXTRA_INTENT, and that intent must carry the
        // image as a stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void swipingChecksTheVideoOfTheNewPagesWebcam() throws Exception {
        ScreenImageFull viewer = openViewer();
        View play = viewer.findViewById(R.id.containerPlayButton);
        // The first check (camera 2) must have finished before the swipe, so only the new page's
        // check decides the result.
        waitFor(() -> play.getVisibility() == View.VISIBLE);
        ((ViewPager) viewer.findViewById(R.id.viewPagerOld)).setCurrentItem(0);
        assertEquals("Base ", text(viewer, R.id.textViewFuenteImageFull));
        // Camera 4 of the resort has no image, so the server has no time-lapse for it (camera 1,
        // the page number, has one).
        CountDownLatch checked = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in order, so when this countDown runs, the check
        // queued by the swipe has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(checked::countDown);
        checked.await(10, TimeUnit.SECONDS);
        // The check's result is posted back to the main thread; idling applies it before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, play.getVisibility());
    }

    @Test
    public void aSwipeBeforeTheVideoCheckEndsKeepsTheControlsOfTheNewPage() throws Exception {
        // The checks queue behind this one, so the swipe comes before the first check ends.
        CountDownLatch hold = new CountDownLatch(1);
        // Blocks the serial executor so the viewer's first check, for camera 2, waits behind this
        // task until the swipe has happened.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                // The wait is capped at 10 s, so a failing test cannot hold the executor forever.
                hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        });
        ScreenImageFull viewer = openViewer();
        ((ViewPager) viewer.findViewById(R.id.viewPagerOld)).setCurrentItem(0);
        // Releasing the hold lets the stale camera 2 check run first and the camera 4 check after
        // it; the stale result must not show the play button.
        hold.countDown();
        CountDownLatch checked = new CountDownLatch(1);
        // Queued after both checks, so awaiting it means both have run.
        AsyncTask.SERIAL_EXECUTOR.execute(checked::countDown);
        checked.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // Camera 4 (the new page) has no time-lapse; camera 2 (the page left) has one.
        assertEquals(View.GONE, viewer.findViewById(R.id.containerPlayButton).getVisibility());
    }

    @Test
    public void seventyTwoHoursWithoutThePurchaseLeadsToRemoveAds() {
        ScreenImageFull viewer = openViewer();
        Spinner time = viewer.findViewById(R.id.spinnerImageTimeSelector);
        // Position 1 of the time spinner, which this user has not paid for.
        time.setSelection(1);
        // Lets the spinner's selection listener run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The selection falls back to position 0, and the Remove ads screen is started.
        assertEquals(0, time.getSelectedItemPosition());
        assertEquals(ScreenRemoveAds.class.getName(),
                shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opened as the resort screen opens it: the resort's webcams as its database gives them (the
     * resort's name as title, the camera's name as position, the images' own addresses), the
     * tapped one and the resort.
     */
    private ScreenImageFull openViewer() {
        // Order matters: position 0 is camera id 4 ("Base") and position 1 is camera id 2 ("Top
        // station").
        ArrayList<Webcam> webcams = new ArrayList<>();
        webcams.add(webcam(4, "Base (1500 m)", "1"));
        webcams.add(webcam(2, "Top station (2600 m)", "2"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenImageFull.class)
                .putExtra("webcams", webcams).putExtra("wc_position_clicked", 1).putExtra("resortId", 1);
        ScreenImageFull viewer = Robolectric.buildActivity(ScreenImageFull.class, intent).setup().visible().get();
        // Runs the work the activity posted during setup, so the views are filled when the viewer
        // is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    /**
     * Every webcam shares resort 1 and its title; the camera's name goes into pageUrl, and the
     * image number picks the picture address.
     */
    private Webcam webcam(int id, String name, String image) {
        Webcam webcam = new Webcam();
        webcam.setId(id);
        webcam.setResortId(1);
        webcam.setTitle("Sierra Alta");
        webcam.setPageUrl(name);
        webcam.setImageUrl("https://images.example/webcams/sierra-alta-" + image + ".jpg");
        webcam.setUpdatedText("10 min ago");
        return webcam;
    }

    /**
     * False while any page lacks its picture, and true only when exactly two pages exist and both
     * show one.
     */
    private static boolean imagesShown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.widget.ImageView image = pager.getChildAt(i).findViewById(R.id.backgroundImage);
            if (!AppHost.pictureShown(image)) return false;
        }
        return pager.getChildCount() == 2;
    }

    private static String text(ScreenImageFull viewer, int id) {
        return ((TextView) viewer.findViewById(id)).getText().toString();
    }
}
