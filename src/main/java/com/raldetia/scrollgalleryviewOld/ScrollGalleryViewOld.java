/*
 * A RelativeLayout gallery with two separate pager setups. initViewPager binds a ViewPagerFixed to
 * bitmap pages backed by the thumbnails list. initViewPagerV2 inflates a second layout whose
 * HackyViewPager shows MediaInfo entries. Zoom and scale type must be set before initViewPager,
 * because the adapter receives them when it is built. Each page change goes through one listener,
 * which updates currentPosition and the indicators; with controls shown, it also refreshes the
 * webcam text and starts a background check for a video that can reveal the controls. addBitmap,
 * replaceBitmap, setArrayUrls and setArrayWebcams need initViewPager first, and addMedia and
 * clearGallery need initViewPagerV2.
 */
package com.raldetia.scrollgalleryviewOld;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import media.webcam.model.Webcam;

import com.jalnonex.Snow2day.AppConstants;
import com.rd.PageIndicatorView;
import com.raldetia.scrollgalleryviewOld.loader.ImageLoader;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class ScrollGalleryViewOld extends RelativeLayout {
    /**
     * Holds one bitmap per page of the first pager; the adapter reads this same list, so changes
     * show up after notifyDataSetChanged.
     */
    private List<Bitmap> thumbnails;
    private PagerAdapter adapter;
    private ThumbnailPagerAdapter adapterV2;
    /**
     * setupViewPagerV2 swaps in a fresh list and hands it to the V2 adapter, so the adapter and
     * this field share one list from then on.
     */
    private ArrayList<MediaInfo> mediaList;
    private FragmentManager fragmentManager;
    private ViewPagerFixed viewPager;
    private HackyViewPager viewPagerV2;
    private HorizontalScrollView thumbnailsScrollView;
    private PageIndicatorView galleryIndicator;
    private PageIndicatorView webcamIndicator;
    private PageIndicatorView pagination;
    private Context context;
    /**
     * Values 1 to 3 choose a tracked screen name; any other value, including the default 0, tracks
     * nothing.
     */
    private int mode;
    private int thumbnailSize;
    private TextView titleView;
    private TextView subtitleView;
    private TextView nameView;
    private TextView infoView;
    private String mediaName;
    private Button button;
    private boolean zoomEnabled;
    private boolean showControls;
    private boolean loaded;
    private LinearLayout controlsLayout;
    /**
     * Measured once in the constructor; scrollToView centres thumbnails against its width.
     */
    private Point displaySize;
    private ImageView.ScaleType scaleType;

    /**
     * Stays null until setArrayWebcams is called; updateWebcamInfo, checkWebcamVideo and
     * getSelectedWebcam all dereference it.
     */
    private ArrayList<Webcam> webcams;

    /**
     * Page index plus one; it starts at 1. getSelectedWebcam subtracts one.
     */
    public int currentPosition;

    private ItemClickListener pageClickListener;

    private ItemLongClickListener pageLongClickListener;

    private final TextView imageDescription;

    /**
     * Centres the tapped thumbnail in the strip first, then animates the first pager to the page
     * number stored in the view's tag.
     */
    private View.OnClickListener thumbnailClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            scrollToView(view);
            viewPager.setCurrentItem((int) view.getTag(), true);
        }
    };

    /**
     * Forwards to whatever pageClickListener holds at tap time, so adapters built earlier still
     * reach a listener set later; with none set, taps are ignored.
     */
    private ItemClickListener pageClickHandler=new ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            if(pageClickListener!=null)
                pageClickListener.onItemClick(position);
        }
    };

    /**
     * Forwards long presses in the same way; when no listener is stored, nothing happens.
     */
    private ItemLongClickListener pageLongClickHandler=new ItemLongClickListener() {
        @Override
        public void onItemLongClick(int position) {
            if(pageLongClickListener!=null)
                pageLongClickListener.onItemLongClick(position);
        }
    };

    /**
     * Selecting index 2 sets currentPosition to 3. The controls are hidden before checkWebcamVideo
     * runs, so only a successful check shows them again.
     */
    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            currentPosition = i + 1;

            if (showControls) {
                updateWebcamInfo(i);
                controlsLayout.setVisibility(View.GONE);
                button.setVisibility(View.GONE);
                checkWebcamVideo(i);
            }

            if (galleryIndicator != null) {
                galleryIndicator.setSelection(i);
            }

            if (pagination != null) {
                pagination.setSelected(i);
            }

            trackScreen();
        }
    };
    /**
     * currentPosition starts at 1 so that it matches page 0 before any page change fires.
     */
    public ScrollGalleryViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        thumbnails = new ArrayList<>();
        mediaList = new ArrayList<>();
        displaySize = getDisplaySize();

        LayoutInflater.from(context).inflate(R.layout.scroll_gallery_view_old, this);
        thumbnailsScrollView = (HorizontalScrollView) findViewById(R.id.thumbnails_scroll_view_old);
        imageDescription = (TextView) findViewById(R.id.imageDescription);

        currentPosition = 1;
    }

    /**
     * Casts the placeholder drawable, so it must be a bitmap resource.
     */
    private Bitmap getDefaultThumbnail() {
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.placeholder_image);
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Below HONEYCOMB_MR2 it falls back to the older width and height getters on Display.
     */
    private Point getDisplaySize() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) display.getSize(size);
        else size.set(display.getWidth(), display.getHeight());

        return size;
    }

    /**
     * Makes a square view of thumbnailSize with 10 px margins on every side; thumbnailSize must be
     * set first, because it is read at this moment.
     */
    private ImageView createThumbnailView(Bitmap bitmap) {
        LinearLayout.LayoutParams thumbnailParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
        thumbnailParams.setMargins(10, 10, 10, 10);

        return createImageView(thumbnailParams, scaleThumbnail(bitmap));
    }

    /**
     * A null entry clears the text; an index past the list end throws.
     */
    private void updateDescription(int currentPosition){
        if (mediaList.get(currentPosition) != null) {
            imageDescription.setText(mediaList.get(currentPosition).getTitle());
        } else {
            imageDescription.setText("");
        }
    }

    /**
     * Centre-crops the bitmap to a thumbnailSize square.
     */
    private Bitmap scaleThumbnail(Bitmap bitmap) {
        return ThumbnailUtils.extractThumbnail(bitmap, thumbnailSize, thumbnailSize);
    }

    private ImageView createImageView(LinearLayout.LayoutParams layoutParams, Bitmap bitmap) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(thumbnailClickListener);
        return imageView;
    }


    /**
     * Makes a blocking network call, so it runs inside VideoCheckTask's background step. Only an
     * HTTP 200 response counts as a video, and any exception is printed and treated as none. The
     * file name is the sanitized name followed by the number and ".mp4", and the URL is passed
     * through AppConstants.serverUrl.
     */
    public static boolean isVideoAvailable(String name, int position) {
        boolean available = false;

        try {
            URL url = new URL(AppConstants.serverUrl("https://statics.example/videos/" + sanitizeName(name) + position + ".mp4"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) available = true;
        } catch (UnknownHostException e) {
            System.out.println(e.getMessage());
        } catch (FileNotFoundException e) {
            System.out.println(e.getMessage());
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return available;
    }


    /**
     * Spaces become underscores, NFD splits accented letters into a base letter and a combining
     * mark, and then every non-ASCII character is removed. For example, "Été Nord" becomes
     * "Ete_Nord". A null name throws.
     */
    public static String sanitizeName(String name) {
        return Normalizer.normalize(name.replaceAll(" ", "_"), Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "");
    }

    /**
     * The adapter is always built, but it is attached and listened to only if the layout contains
     * the pager.
     */
    private void setupViewPager() {
        viewPager = (ViewPagerFixed) findViewById(R.id.viewPagerOld);
        adapter = new BitmapPagerAdapter(fragmentManager, thumbnails, zoomEnabled, scaleType, pageClickHandler);

        if (viewPager != null) {
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(pageChangeListener);
            adapter.notifyDataSetChanged();
        }
        trackScreen();
    }

    /**
     * Inflates a second layout into this view and replaces mediaList with an empty list, so
     * entries added before this call are dropped from the pager.
     */
    private void setupViewPagerV2() {
        LayoutInflater.from(context).inflate(R.layout.scroll_gallery_view_old_v2, this);
        viewPagerV2 = (HackyViewPager) findViewById(R.id.viewPagerV2);
        mediaList = new ArrayList<>();
        adapterV2 = new ThumbnailPagerAdapter(fragmentManager, mediaList, false, pageClickHandler, pageLongClickHandler, viewPagerV2);
        viewPagerV2.setAdapter(adapterV2);
        adapterV2.notifyDataSetChanged();

        viewPagerV2.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * With a screen width of 1080, a thumbnail at x=900 and thumbnailSize 100: center = 950,
     * scrollDistance = 540 - 950 = -410, and the strip scrolls by 410 so the thumbnail ends up
     * centred.
     */
    private void scrollToView(View view) {
        int[] viewCords = new int[2];
        view.getLocationOnScreen(viewCords);

        int x = viewCords[0];

        int center = x + thumbnailSize / 2;
        int scrollDistance = displaySize.x / 2 - center;

        thumbnailsScrollView.smoothScrollBy(-scrollDistance, 0);
    }

    /**
     * For modes 1 to 3 the context must be an Activity, or the cast throws.
     */
    private void trackScreen() {
        switch (mode) {
            case 1:
                ScreenTracker.trackScreen((Activity) context, "FullImage Webcam");
                break;
            case 2:
                ScreenTracker.trackScreen((Activity) context, "FullImage Webcam Service");
                break;
            case 3:
                ScreenTracker.trackScreen((Activity) context, "FullImage Trailmap");
                break;
        }
    }

    public ScrollGalleryViewOld initViewPager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        setupViewPager();
        return this;
    }

    /**
     * Each call inflates the V2 layout again into this view.
     */
    public ScrollGalleryViewOld initViewPagerV2(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        setupViewPagerV2();
        return this;
    }

    public ScrollGalleryViewOld setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public ScrollGalleryViewOld setThumbnailsVisible(boolean showThumbnails) {
        thumbnailsScrollView.setVisibility(showThumbnails ? View.VISIBLE : View.GONE);
        return this;
    }

    public ScrollGalleryViewOld setScaleType(ImageView.ScaleType scaleType) {
       this.scaleType = scaleType;

        return this;
    }

    public ScrollGalleryViewOld setShowControls(boolean showControls) {
        this.showControls = showControls;
        return this;
    }

    public ScrollGalleryViewOld setTextViews(TextView nameView, TextView subtitleView, TextView titleView, LinearLayout controlsLayout, Button videoButton, String mediaName, PageIndicatorView webcamIndicator,TextView infoView) {
        this.nameView = nameView;
        this.subtitleView = subtitleView;
        this.titleView = titleView;
        this.controlsLayout = controlsLayout;
        this.button = videoButton;
        this.mediaName = mediaName;
        this.webcamIndicator = webcamIndicator;
        this.infoView = infoView;
        return this;
    }

    public ScrollGalleryViewOld setThumbnailSize(int thumbnailSize) {
        this.thumbnailSize = thumbnailSize;
        return this;
    }

    /**
     * Affects only the V2 pager; before initViewPagerV2 this does nothing.
     */
    public ScrollGalleryViewOld setViewPagerId(int id) {
        if (viewPagerV2 != null) viewPagerV2.setId(id);
        return this;
    }

    public ScrollGalleryViewOld setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
        return this;
    }

    /**
     * The number is appended to the media name in the file name; a found video shows the controls
     * only if the page has not changed by the time the check ends.
     */
    public ScrollGalleryViewOld checkVideoAt(int position) {
        new VideoCheckTask().execute(position);
        return this;
    }

    /**
     * Uses the webcam's id, not the page index, as the number in the video file name.
     */
    public ScrollGalleryViewOld checkWebcamVideo(int position) {
        new VideoCheckTask().execute(webcams.get(position).getId());
        return this;
    }

    public ArrayList<Webcam> getArrayWebcams(){
        return this.webcams;
    }

    @SuppressWarnings("unused")
    public int getCurrentPosition() {
        return currentPosition;
    }

    public PageIndicatorView getPagination() {
        return pagination;
    }

    public ImageView.ScaleType getScaleType() {
        return this.scaleType;
    }

    /**
     * With several webcams, currentPosition 3 returns webcams.get(2); an empty list gives a new
     * blank Webcam rather than null.
     */
    public Webcam getSelectedWebcam() {
        if (webcams.size() == 0){
            return new Webcam();
        } else if (webcams.size() == 1) {
            return webcams.get(0);
        } else {
            return webcams.get(currentPosition - 1);
        }
    }

    public HackyViewPager getViewPager(){ return viewPagerV2; }


    /**
     * Reads the first pager only; it throws if initViewPager found no pager.
     */
    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public List<MediaInfo> getMediaList() {
        return mediaList;
    }

    /**
     * Needs initViewPager first, because adapter is null until then.
     */
    public ScrollGalleryViewOld addBitmap(Bitmap bitmap) {
        thumbnails.add(bitmap);
        adapter.notifyDataSetChanged();
        return this;
    }

    /**
     * Throws if position is outside the current list.
     */
    public void replaceBitmap(Bitmap bitmap, int position) {
        thumbnails.set(position, bitmap);
        adapter.notifyDataSetChanged();
    }

    /**
     * A null list throws with a message. Each entry gets a default thumbnail that its loader may
     * replace.
     */
    public ScrollGalleryViewOld addMedia(List<MediaInfo> infos) {
        if (infos == null) throw new NullPointerException("Infos may not be null!");

        if (mediaList.size() > 0 && infos.size() > 0) {
            mediaList.equals(infos);
        }

        for (MediaInfo mediaInfo : infos) {
            mediaList.add(mediaInfo);
            final ImageView thumbnail = createThumbnailView(getDefaultThumbnail());
            // Once the real thumbnail has loaded, the callback switches it to FIT_CENTER.
            mediaInfo.getLoader().loadThumbnail(getContext(), thumbnail, new ImageLoader.Callback() {
                @Override
                public void onLoaded() {
                    thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            });
            adapterV2.notifyDataSetChanged();
        }


        adapterV2.notifyDataSetChanged();

        // The description comes from the first entry only once in this view's life; clearGallery
        // does not reset loaded.
        if (!loaded && !infos.isEmpty()) {
            updateDescription(0);
            loaded = true;
        }

        return this;
    }

    /**
     * Empties the V2 pager; addMedia fills it again.
     */
    public ScrollGalleryViewOld clearGallery() {
        mediaList.clear();
        adapterV2.notifyDataSetChanged();
        return this;
    }

    /**
     * Registers on the V2 pager, so it needs initViewPagerV2 first.
     */
    public ScrollGalleryViewOld addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerV2.addOnPageChangeListener(listener);
        return this;
    }

    public ScrollGalleryViewOld setOnPageClickListener(ItemClickListener listener) {
        this.pageClickListener = listener;

        return this;
    }

    /**
     * Only the URL count is used: every page gets the same 10x10 placeholder. ImageFragment skips
     * bitmaps that narrow, so the pages show progress bars until replaceBitmap supplies real
     * images.
     */
    public void setArrayUrls(String[] array_urls){
        thumbnails.clear();
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);

        for (int i = 0; i < array_urls.length; i++) {
            thumbnails.add(i, bitmap);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list by reference and makes one placeholder page per webcam, with the
     * same sizing effect as setArrayUrls.
     */
    public void setArrayWebcams(ArrayList<Webcam> array_webcams){
        webcams = array_webcams;

        thumbnails.clear();
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);

        for (int i = 0; i < array_webcams.size(); i++) {
            thumbnails.add(i, bitmap);
        }
        adapter.notifyDataSetChanged();
    }

    public void setGalleryIndicator(PageIndicatorView indicator) {
        galleryIndicator = indicator;
    }

    /**
     * Moves the first pager without animation.
     */
    public void setPageSelected(int position) {
        viewPager.setCurrentItem(position);
    }

    public void setPagination(PageIndicatorView indicator) {
        pagination = indicator;
    }

    /**
     * Splits the position text at the first "(". For example, "Summit (2500 m)" gives the name
     * "Summit ", the subtitle "(2500 m)" and the title "Summit". nameView, subtitleView, infoView
     * and webcamIndicator must first be set through setTextViews.
     */
    public ScrollGalleryViewOld updateWebcamInfo(int position) {
        String name = webcams.get(position).getPosition();
        int cutAt = name.indexOf("(");

        // Without a "(" the whole text becomes the name, and the subtitle keeps whatever it showed
        // before.
        if (cutAt == -1)
            cutAt = name.length();
        else
            subtitleView.setText(webcams.get(position).getPosition().substring(cutAt, webcams.get(position).getPosition().length()));

        nameView.setText(webcams.get(position).getPosition().substring(0 , cutAt));
        infoView.setText(webcams.get(position).getInfo());

        // The title is the text before the first space; a text with no space is used whole.
        if (titleView != null) {
            String descr = webcams.get(position).getPosition();
            String[] aux = descr.split(" ");
            titleView.setText(aux[0]);
        }

        webcamIndicator.setSelection(position);

        return this;
    }

    /**
     * onPostExecute runs on the main thread. It only ever shows the controls, and only while the
     * page it was started for is still shown; the page listener hides them.
     */
    private class VideoCheckTask extends AsyncTask<Integer, Integer, Long> {

        /**
         * Captured when the task is created on the main thread; the page listener updates
         * currentPosition before it starts a check, so this holds the new page.
         */
        private final int page = currentPosition;

        @Override
        protected Long doInBackground(Integer... position) {
            // Encodes the result as 1 for a video found and 0 for none.
            return ScrollGalleryViewOld.isVideoAvailable(mediaName, position[0]) ? 1L : 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            if (result == 1L && page == currentPosition) {
                controlsLayout.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Receives the page index that the fragment read from its "position" argument.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(int position);
    }
}
