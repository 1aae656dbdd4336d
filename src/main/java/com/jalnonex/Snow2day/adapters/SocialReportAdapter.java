/*
 * Binds a list of Message reports into RecyclerView rows of two kinds. When layoutMode is 2,
 * position 0 is a header row; every other position is a regular report row. onCreateViewHolder
 * picks the layout from getItemViewType. onBindViewHolder fills a ReportViewHolder with the
 * author, time, passport stamps, verification, love and message counts, a paged image gallery and
 * the like and comment buttons, or it hands a HeaderViewHolder to bindHeader. The banner AdView of
 * the row at position 0 is kept in adViews once loaded, and the first stored one is moved into
 * whichever promoted row is bound. Taps go through openSocialReport, openGallery, openWeb and
 * openUserProfile, and each of these needs the adapter's context to be an Activity.
 */
package com.jalnonex.Snow2day.adapters;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.emoji.widget.EmojiTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.imageloader.PicassoGalleryLoader;
import com.jalnonex.Snow2day.info.Message;
import com.jalnonex.Snow2day.screens.ScreenGalleryImgs;
import com.jalnonex.Snow2day.screens.ScreenSocialReport;
import com.jalnonex.Snow2day.screens.ScreenUserProfile;
import com.jalnonex.Snow2day.screens.ScreenWeb;
import com.jalnonex.Snow2day.util.UnitConverter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.rd.PageIndicatorView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.raldetia.scrollgalleryviewOld.MediaInfo;
import com.raldetia.scrollgalleryviewOld.ScrollGalleryViewOld;

import java.util.ArrayList;
import java.util.List;

public class SocialReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Only its index is used, passed on to the report screen.
     */
    private final Resort resort;
    private final LayoutInflater inflater;
    /**
     * Backing list, read by index both at bind time and when a tap handler fires; setReports swaps
     * it.
     */
    private ArrayList<Message> reports;
    /**
     * Fixed for the adapter's life. Value 2 turns position 0 into a header and gives every other
     * row the compact styling, so that styling never has to be undone on a recycled row.
     */
    private final int layoutMode;
    /**
     * Optional; told which report's like button was released, and skipped when null.
     */
    private ReportClickListener listener;
    /**
     * Only the two gallery page-click handlers check this flag.
     */
    private boolean clicksEnabled;
    /**
     * Shared by every Picasso request here; it is built once in the constructor from cornerRadius,
     * so later changes to cornerRadius do not affect it.
     */
    Transformation roundedTransform;
    int cornerRadius = 4;
    /**
     * Built once and reused for every banner load.
     */
    private AdRequest adRequest;
    /**
     * Filled only from onAdLoaded; promoted rows always take the element at index 0.
     */
    private ArrayList<AdView> adViews;
    /**
     * Stays false until an ad arrives, so each bind of position 0 before that starts a new load.
     */
    private boolean adLoaded;
    /**
     * Supplied by the caller and used only by the header gallery; report rows use the support
     * fragment manager of their own activity.
     */
    private final FragmentManager fragmentManager;

    /**
     * Builds the rounded-corner transformation (4dp corners, no border, not oval) and the ad
     * request, then stores the arguments. Clicks start enabled and no ad is loaded yet.
     */
    public SocialReportAdapter(Context context, Resort resort, FragmentManager fragmentManager, ArrayList<Message> reports, int layoutMode) {
        RoundedTransformationBuilder transformationBuilder = new RoundedTransformationBuilder();
        transformationBuilder.borderColor(0);
        transformationBuilder.borderWidthDp(0);
        transformationBuilder.cornerRadiusDp(cornerRadius);
        transformationBuilder.oval(false);
        roundedTransform = transformationBuilder.build();

        adRequest = new AdRequest.Builder().build();
        adLoaded = false;

        com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        this.context = context;
        this.resort = resort;
        inflater = LayoutInflater.from(this.context);
        this.reports = reports;
        this.layoutMode = layoutMode;
        this.clicksEnabled = true;
        this.fragmentManager = fragmentManager;
        new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000");
        adViews = new ArrayList<>();
    }

    /**
     * Holds the views of one regular row, looked up once in the constructor so that binding does
     * no view lookups.
     */
    public static class ReportViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout adContainer;
        private LinearLayout textContainer;
        private LinearLayout imagesContainer;
        private LinearLayout footerContainer;
        private EmojiTextView reportText;
        private TextView userName;
        private ImageView suggestedIcon;
        private TextView updatedText;
        private TextView likesText;
        private ImageButton likeButton;
        private TextView commentsText;
        private ImageButton moreButton;
        private ImageView userImage;
        private LinearLayout nameStamps;
        private LinearLayout passportContainer;
        private FrameLayout bigfootFrame;
        private ScrollGalleryViewOld galleryView;
        private PageIndicatorView pageIndicator;
        private ImageView locationVerified;
        private Button writeCommentButton;
        private LinearLayout rowContainer;
        private RelativeLayout galleryContainer;
        private AdView adView;
        private FragmentManager fragmentManager;

        private final TextView passportText;

        public ReportViewHolder(View view) {
            super(view);

            // The row's context must be a FragmentActivity, otherwise this cast throws
            // ClassCastException; the row gallery's pager is created with this manager.
            fragmentManager = ((FragmentActivity) view.getContext()).getSupportFragmentManager();
            adContainer = view.findViewById(R.id.linearUserReportsAds1);
            textContainer = view.findViewById(R.id.linearSocialReportText);
            imagesContainer = view.findViewById(R.id.linearSocialReportImages);
            footerContainer = view.findViewById(R.id.linearSocialReportFooter);
            rowContainer = (LinearLayout) view.findViewById(R.id.linearLayoutRowSocialReports);
            adView = view.findViewById(R.id.adViewSocialReports1);
            reportText = view.findViewById(R.id.tvSocialReportText);
            userName = view.findViewById(R.id.tvUserReportsUserName);
            suggestedIcon = view.findViewById(R.id.imageViewValueSuggested);
            // Hidden until a bind shows it for a verified report.
            suggestedIcon.setVisibility(View.GONE);
            updatedText = view.findViewById(R.id.tvUserReportsUpdated);
            likesText = view.findViewById(R.id.tvSocialReportsLikes);
            likeButton = view.findViewById(R.id.btnSocialReportsLike);
            commentsText = view.findViewById(R.id.tvSocialReportsComments);
            moreButton = view.findViewById(R.id.btnSocialReportsMore);
            userImage = view.findViewById(R.id.imgSocialReportsUserProfile);
            nameStamps = view.findViewById(R.id.linearLayoutUserReportNameStamps);
            passportContainer = view.findViewById(R.id.linearUserReportsPassport);
            bigfootFrame = view.findViewById(R.id.imageViewSocialReportsBigfoot);
            // INVISIBLE rather than GONE, so the frame keeps its space until a rank 1 report shows
            // it.
            bigfootFrame.setVisibility(View.INVISIBLE);
            galleryView = view.findViewById(R.id.scrollViewGalerySocialReports);
            pageIndicator = view.findViewById(R.id.indicatorSocialReports);
            locationVerified = view.findViewById(R.id.imageLocationValidated);
            writeCommentButton = view.findViewById(R.id.btnSocialReportsWriteComment);
            galleryContainer = view.findViewById(R.id.containerScrollViewGalerySocialReports);
            passportText = view.findViewById(R.id.tvUserReportsPassport);
            ((Activity) view.getContext()).registerForContextMenu(moreButton);

            // A plain tap opens the context menu registered for this button, so the user does not
            // need a long press.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.showContextMenu();
                }
            });
        }

        public RelativeLayout getGalleryContainer() {
            return galleryContainer;
        }

        public FragmentManager getFragmentManager() {return this.fragmentManager;}

        public ScrollGalleryViewOld getGallery() {
            return galleryView;
        }
    }

    /**
     * Views of the header row used in layout mode 2, filled only by bindHeader.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout headerGalleryContainer;
        private final ScrollGalleryViewOld headerGallery;
        private final PageIndicatorView headerIndicator;
        public final TextView commentText;
        public final TextView commentUpdatedText;
        public final TextView userNameText;
        public final TextView passportText;
        private final FrameLayout commentBigfootFrame;
        private final RoundedImageView userImage;
        private final ImageView locationVerified;
        private final ImageView suggestedIcon;
        private final LinearLayout passportContainer;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            headerGalleryContainer = itemView.findViewById(R.id.containerScrollViewGalerySocialReportHeader);
            headerGallery = itemView.findViewById(R.id.scrollViewGalerySocialReportHeader);
            headerIndicator = itemView.findViewById(R.id.indicatorSocialReportHeader);
            commentText = itemView.findViewById(R.id.tvSocialReportCommentText);
            commentUpdatedText = itemView.findViewById(R.id.tvUserReportCommentUpdated);
            userNameText = itemView.findViewById(R.id.tvUserReportsUserName);
            passportText = itemView.findViewById(R.id.tvUserReportsPassport);
            commentBigfootFrame = itemView.findViewById(R.id.imageViewSocialReportCommentBigfoot);
            userImage = itemView.findViewById(R.id.imgSocialReportCommentUserProfile);
            locationVerified = itemView.findViewById(R.id.imageCommentLocationValidated);
            suggestedIcon = itemView.findViewById(R.id.imageViewValueSuggestedHeader);
            passportContainer = itemView.findViewById(R.id.linearUserReportsPassport);
        }
    }

    /**
     * Throws IndexOutOfBoundsException when position is outside the current list.
     */
    public Message getReport(int position) {
        return reports.get(position);
    }

    public void setListener(ReportClickListener reportListener) {
        this.listener = reportListener;
    }

    /**
     * False stops the full-screen gallery from opening from both row and header galleries, while
     * other taps still work.
     */
    public void setClicksEnabled(boolean clicksEnabled) {
        this.clicksEnabled = clicksEnabled;
    }

    /**
     * Receives the Message taken from the like button's tag; the adapter changes no loved state
     * itself.
     */
    public interface ReportClickListener {
        void onReportSelected(Message report);
    }

    /**
     * Replaces the list without notifying the RecyclerView, so the caller must call a notify
     * method afterwards for the rows to change.
     */
    public void setReports(ArrayList<Message> reports) {
        this.reports = reports;
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    /**
     * Type 1 makes onCreateViewHolder inflate the header layout and onBindViewHolder call
     * bindHeader. For example, in mode 1 position 0 still gets type 2.
     */
    @Override
    public int getItemViewType(int position) {
        // In layout mode 2 the first row is shown as a header
        return (position == 0 && layoutMode == 2) ? 1 : 2;
    }

    /**
     * A recycled holder still carries the previous report's text, visibility, enabled state,
     * listeners and gallery, so every such field is set again for the new report.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            bindHeader((HeaderViewHolder) holder, getReport(position));
        } else {
            ReportViewHolder reportHolder = (ReportViewHolder) holder;

            // In layout mode 2 position 0 is a header, so this branch runs only in other modes.
            if (position == 0 && !adLoaded) {
                reportHolder.adView.loadAd(adRequest);
                reportHolder.adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Keep the banner so promoted rows can show it
                        adLoaded = true;
                        adViews.add(reportHolder.adView);
                        // Rebinds every row, so promoted rows already on screen take the banner
                        // now that adViews holds it.
                        notifyDataSetChanged();
                    }
                });
                // The AdView leaves this row's container as soon as loading starts; it is shown
                // only where a promoted row adds it to its own container.
                reportHolder.adContainer.removeView(reportHolder.adView);
            }

            // Compact style: grey background, no elevation, no footer, 65dp side padding on the
            // gallery container and a fixed 180dp gallery height.
            if (layoutMode == 2) {
                reportHolder.rowContainer.setBackgroundColor(
                        context.getResources().getColor(R.color.v3_grey_light_table));
                reportHolder.rowContainer.setElevation(0.0F);
                reportHolder.footerContainer.setVisibility(View.GONE);
                reportHolder.getGalleryContainer().setPadding(
                        UnitConverter.dipToPixels(context, 65.0F),
                        0,
                        UnitConverter.dipToPixels(context, 65.0F),
                        0);
                reportHolder.getGallery().setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UnitConverter.dipToPixels(context, 180.0F)));
            }

            // Set before the promotion check so that branch can replace both texts.
            String nameText = getReport(position).getFirstName() + " " + getReport(position).getLastName();
            String updText = getReport(position).getTimeAgo(context);
            // Promoted rows show the banner instead of text and images, use the promoted string as
            // their time label, and cannot be loved or commented on.
            if (getReport(position).isPromotion()) {

                updText = context.getString(R.string.promoted);
                reportHolder.likeButton.setEnabled(false);
                reportHolder.writeCommentButton.setEnabled(false);

                reportHolder.textContainer.setVisibility(View.GONE);
                reportHolder.imagesContainer.setVisibility(View.GONE);

                // A view can have only one parent, so the first stored AdView is detached from its
                // current row before being added here; the cast assumes that parent is a
                // LinearLayout. With several promoted rows on screen, the banner ends up in the
                // last one bound.
                if (adViews.size() > 0) {
                    reportHolder.adContainer.removeAllViews();
                    if (adViews.get(0).getParent() != null) {
                        ((LinearLayout) adViews.get(0).getParent()).removeView(adViews.get(0));
                    }
                    reportHolder.adContainer.addView(adViews.get(0));
                    reportHolder.adContainer.setVisibility(View.VISIBLE);
                }
                // This fixed name replaces the author's, and the profile tap handlers below do
                // nothing for promoted reports.
                nameText = "S2d";

            } else {
                // Undoes every change that the promotion branch may have left on this recycled
                // holder.
                reportHolder.adContainer.setVisibility(View.GONE);
                reportHolder.textContainer.setVisibility(View.VISIBLE);
                reportHolder.imagesContainer.setVisibility(View.VISIBLE);
                reportHolder.likeButton.setEnabled(true);
                reportHolder.writeCommentButton.setEnabled(true);
            }
            reportHolder.reportText.setText(getReport(position).getDecodedText());
            // Turns web URLs in the text into links. A tap opens the in-app web screen, and
            // returning true from the long-click handler consumes long presses so nothing else
            // reacts to them.
            me.saket.bettermovementmethod.BetterLinkMovementMethod linkify = me.saket.bettermovementmethod.BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, reportHolder.reportText);
            linkify.setOnLinkClickListener(new me.saket.bettermovementmethod.BetterLinkMovementMethod.OnLinkClickListener() {
                @Override
                public boolean onClick(TextView textView, String url) {
                    openWeb(url);
                    return true;
                }
            });
            linkify.setOnLinkLongClickListener(new me.saket.bettermovementmethod.BetterLinkMovementMethod.OnLinkLongClickListener() {
                @Override
                public boolean onLongClick(TextView textView, String url) {
                    return true;
                }

            });

            reportHolder.userName.setText(nameText);
            reportHolder.updatedText.setText(updText);

            // getStampsPassport gives a string, and parseInt throws NumberFormatException unless
            // it holds a plain integer. For example, "3" shows the container with the text 3, and
            // "0" hides it.
            if (Integer.parseInt(getReport(position).getStampsPassport()) > 0) {
                reportHolder.passportContainer.setVisibility(View.VISIBLE);
                reportHolder.passportText.setText(getReport(position).getStampsPassport());
            } else {
                reportHolder.passportContainer.setVisibility(View.GONE);
            }

            // Verified reports show both the location badge and a face icon that
            // Message.setFaceImage picks from the rounded suggested value.
            if (getReport(position).isVerified()) {
                reportHolder.locationVerified.setVisibility(View.VISIBLE);
                reportHolder.suggestedIcon.setVisibility(View.VISIBLE);
                Message.setFaceImage(context, reportHolder.suggestedIcon, getReport(position).getSuggestedValueRounded());
            } else {
                reportHolder.suggestedIcon.setVisibility(View.GONE);
                reportHolder.locationVerified.setVisibility(View.GONE);
            }

            // Stores the row position on the button that the context menu was registered for.
            reportHolder.moreButton.setTag(position);
            // The singular string is used only for exactly one: 1 gives 1 plus the love string,
            // and 5 gives 5 plus the loves string. Zero makes the text INVISIBLE, so it keeps its
            // space for now.
            if (getReport(position).getLovesCount() > 0) {
                reportHolder.likesText.setVisibility(View.VISIBLE);
                String loves = context.getString(R.string.loves);
                if (getReport(position).getLovesCount() == 1) {
                    loves = context.getString(R.string.love);
                }
                reportHolder.likesText.setText(getReport(position).getLovesCount() + " " + loves);
            } else {
                reportHolder.likesText.setVisibility(View.INVISIBLE);

            }
            // Tapping the counter opens the report screen without focusing the comment box. The
            // handler reads the list at this position at tap time.
            if (getReport(position).getMessagesCounter() > 0) {
                reportHolder.commentsText.setVisibility(View.VISIBLE);
                String msgs = context.getString(R.string.messages);
                if (getReport(position).getMessagesCounter() == 1) {
                    msgs = context.getString(R.string.message);
                }
                reportHolder.commentsText.setText(getReport(position).getMessagesCounter() + " " + msgs);
                reportHolder.commentsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSocialReport(getReport(position), false);
                    }
                });
            } else {
                reportHolder.commentsText.setVisibility(View.INVISIBLE);
            }
            // A second pass over visibility. When both counts are zero, both texts collapse to
            // GONE. Otherwise the nonzero counter is made VISIBLE again. For example, 0 messages
            // and 2 loves leaves comments INVISIBLE and likes VISIBLE.
            if (getReport(position).getMessagesCounter() == 0 && getReport(position).getLovesCount() == 0) {
                reportHolder.commentsText.setVisibility(View.GONE);
                reportHolder.likesText.setVisibility(View.GONE);
            } else {
                if (getReport(position).getMessagesCounter() > 0) {
                    reportHolder.commentsText.setVisibility(View.VISIBLE);
                } else if (getReport(position).getLovesCount() > 0) {
                    reportHolder.likesText.setVisibility(View.VISIBLE);
                }
            }

            // Loads the small profile picture with a placeholder while loading and a face icon on
            // failure, scaled to the view by fit() and then given the shared rounded corners.
            RequestCreator picassoRequest = Picasso.get().load(getReport(position).getProfilePicSmall());
            picassoRequest.placeholder(R.drawable.placeholder_feed_plain);
            picassoRequest.error(R.drawable.ic_face_3x);
            picassoRequest.fit();
            picassoRequest.transform(roundedTransform);
            picassoRequest.into(reportHolder.userImage);

            // The name area and the profile image both open the author's profile, except on
            // promoted reports.
            reportHolder.nameStamps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!getReport(position).isPromotion()) {
                        openUserProfile(getReport(position).getUserExternalId());
                    }
                }
            });
            reportHolder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!getReport(position).isPromotion()) {
                        openUserProfile(getReport(position).getUserExternalId());
                    }
                }
            });
            // Rank 1 reports show the bigfoot frame; others hide it but keep its space.
            if (getReport(position).getRank() == 1) {
                reportHolder.bigfootFrame.setVisibility(View.VISIBLE);
            } else {
                reportHolder.bigfootFrame.setVisibility(View.INVISIBLE);
            }

            //Report Gallery
            final List<String> highImages = getReport(position).findImagesContaining("high");
            // Only image URLs containing "high" are used. The indicator count is set on every
            // bind, even when the gallery itself is reused.
            reportHolder.pageIndicator.setCount(highImages.size());
            // Built on every bind, because it both feeds a rebuild below and decides the gallery's
            // visibility.
            List<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();
            for (int i = 0; i < highImages.size(); i++) {
                mediaInfos.add(MediaInfo.of(new PicassoGalleryLoader(highImages.get(i)), highImages.get(i)));
            }

            // The pager id identifies the report, so the gallery is only rebuilt for a different report
            if (reportHolder.getGallery().getViewPager() == null ||
                    reportHolder.getGallery().getViewPager().getId() != getReport(position).getId() + 100000) {
                // The gallery is configured, its pager is created with the row activity's fragment
                // manager, and then the pager id is set for the check above to compare on later
                // binds. For example, report id 42 gives 100042, so rebinding report 42 into this
                // holder skips this block.
                ScrollGalleryViewOld gallery = reportHolder.getGallery();
                gallery.setZoomEnabled(false);
                gallery.setThumbnailSize(80);
                gallery.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The click parameter shadows the row position and is the index of the tapped
                // image, so the full-screen gallery opens there. It uses the highImages captured
                // by the bind that built this gallery.
                gallery.setOnPageClickListener(new ScrollGalleryViewOld.ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        String[] urls = highImages.toArray(new String[0]);
                        if (clicksEnabled) openGallery(urls, position);
                    }
                });
                gallery.initViewPagerV2(reportHolder.getFragmentManager());
                gallery.setViewPagerId(getReport(position).getId() + 100000);
                gallery.addMedia(mediaInfos);
                // Thumbnails and controls are hidden, so the page indicator is the only sign of
                // paging.
                reportHolder.getGallery().setThumbnailsVisible(false);
                reportHolder.getGallery().setShowControls(false);
                reportHolder.getGallery().setMode(4);
                reportHolder.getGallery().setPagination(reportHolder.pageIndicator);
            }

            // This runs after the promotion branch, so the images container follows whether images
            // exist, and stays hidden for promoted reports.
            if (mediaInfos.isEmpty()) {
                reportHolder.getGallery().setVisibility(View.GONE);
                reportHolder.imagesContainer.setVisibility(View.GONE);
            } else {
                reportHolder.getGallery().setVisibility(View.VISIBLE);
                reportHolder.imagesContainer.setVisibility(getReport(position).isPromotion() ? View.GONE : View.VISIBLE);
            }

            // The selected state draws the button as loved.
            if (getReport(position).isLoved()) reportHolder.likeButton.setSelected(true);
            else reportHolder.likeButton.setSelected(false);

            // The Message itself goes into the tag, so the touch handler reports the message this
            // row was last bound to rather than a position that may since have shifted.
            reportHolder.likeButton.setTag(getReport(position));
            // Returns true for every event, so the button never receives a click. Down grows the
            // button, and up shrinks it back and is the only point where the listener is told.
            // Other actions, such as a cancel, start no animation.
            reportHolder.likeButton.setOnTouchListener(new View.OnTouchListener() {
                private void animate(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            AnimatorSet increaseSet = (AnimatorSet) AnimatorInflater.loadAnimator(context,
                                    R.animator.size_increase);
                            increaseSet.setTarget(view);
                            increaseSet.start();
                            break;
                        case MotionEvent.ACTION_UP:
                            AnimatorSet regainSet = (AnimatorSet) AnimatorInflater.loadAnimator(context,
                                    R.animator.size_regain);
                            regainSet.setTarget(view);
                            regainSet.start();
                            if (listener != null) {
                                listener.onReportSelected((Message) view.getTag());
                            }
                            break;
                    }
                }

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    animate(view, motionEvent);
                    return true;
                }
            });

            // Opens the report screen with the comment box focused; on promoted rows the button is
            // disabled.
            reportHolder.writeCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSocialReport(getReport(position), true);
                }
            });

        }


    }

    /**
     * viewType 1 inflates the header layout; any other value gives a regular report row.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View headerView = inflater.inflate(R.layout.row_userreport_header, parent, false);
            return new HeaderViewHolder(headerView);
        }
        View view = inflater.inflate(R.layout.row_userreports, parent, false);
        return new ReportViewHolder(view);
    }

    /**
     * The report screen receives the message id, the keyboard flag and the resort index in one
     * bundle, plus the whole Message under socialReport. The cast in the transition call requires
     * the context to be an Activity.
     */
    private void openSocialReport(Message report, boolean focusComment) {
        Bundle bundle = new Bundle();
        bundle.putInt("_messageId", report.getId());
        bundle.putBoolean("openKeyboard", focusComment);
        bundle.putSerializable("resortId", resort.index);
        Intent intent = new Intent(context, ScreenSocialReport.class);
        intent.putExtras(bundle);

        intent.putExtra("socialReport", report);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.activ1_slide_left, R.anim.activ2_slide_left);
    }

    /**
     * sources holds every image URL of one report, and position is the tapped index, so the
     * gallery screen can open on that image.
     */
    private void openGallery(String[] sources, int position) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("imageUrls", sources);
        bundle.putInt("wc_position_clicked", position);

        Intent intent = new Intent(context, ScreenGalleryImgs.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.pdlg_anim_fade_in, R.anim.pdlg_anim_fade_out);
    }

    /**
     * The URL also serves as the screen title.
     */
    private void openWeb(String url) {
        Intent intent = new Intent(context, ScreenWeb.class);

        intent.putExtra("url", url);
        intent.putExtra("title", url);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.activ1_slide_left, R.anim.activ2_slide_left);
    }

    /**
     * Opens a profile by the author's external id, with a caller extra naming the list that opened
     * it.
     */
    private void openUserProfile(String userId) {

        Intent intent = new Intent(context, ScreenUserProfile.class);
        intent.putExtra("_user_externalId", userId);
        intent.putExtra("caller", "ListSocialReportsAdaptor");
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_down, R.anim.fadeout);

    }

    /**
     * Fills the header from one report. Unlike report rows, it uses medium images and rebuilds its
     * gallery on every bind, with the adapter's fragment manager and the same id scheme; for
     * example, id 7 gives pager id 100007.
     */
    private void bindHeader(@NonNull HeaderViewHolder headerHolder, Message report) {
        RequestCreator picassoRequest = Picasso.get().load(report.getProfilePicSmall());
        picassoRequest.placeholder(R.drawable.placeholder_feed_plain_circle);
        picassoRequest.error(R.drawable.ic_face_3x);
        picassoRequest.fit();
        picassoRequest.transform(roundedTransform);
        picassoRequest.into(headerHolder.userImage);
        // Shows the frame for rank 1; otherwise the frame is GONE here, not INVISIBLE as in report
        // rows.
        if (report.getRank() == 1) {
            headerHolder.commentBigfootFrame.setVisibility(View.VISIBLE);
        } else {
            headerHolder.commentBigfootFrame.setVisibility(View.GONE);
        }
        if (report.isVerified()) {
            headerHolder.locationVerified.setVisibility(View.VISIBLE);
            headerHolder.suggestedIcon.setVisibility(View.VISIBLE);
            Message.setFaceImage(context, headerHolder.suggestedIcon, report.getSuggestedValueRounded());
        } else {
            headerHolder.suggestedIcon.setVisibility(View.GONE);
            headerHolder.locationVerified.setVisibility(View.GONE);
        }
        headerHolder.userNameText.setText(report.getFirstName() + " " + report.getLastName());
        // Uses the same parseInt rule as report rows; a count of zero or less hides the container.
        if (Integer.parseInt(report.getStampsPassport()) > 0) {
            headerHolder.passportText.setText(report.getStampsPassport());
        } else {
            headerHolder.passportContainer.setVisibility(View.GONE);
        }

        headerHolder.commentUpdatedText.setText(report.getTimeAgo(context));
        headerHolder.commentText.setText(report.getDecodedText());
        me.saket.bettermovementmethod.BetterLinkMovementMethod linkify = me.saket.bettermovementmethod.BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, headerHolder.commentText);
        linkify.setOnLinkClickListener(new me.saket.bettermovementmethod.BetterLinkMovementMethod.OnLinkClickListener() {
            @Override
            public boolean onClick(TextView textView, String url) {
                openWeb(url);
                return true;
            }
        });
        linkify.setOnLinkLongClickListener(new me.saket.bettermovementmethod.BetterLinkMovementMethod.OnLinkLongClickListener() {
            @Override
            public boolean onLongClick(TextView textView, String url) {
                return true;
            }

        });
        // Header galleries use the URLs containing "medium"; with none, the whole gallery
        // container collapses.
        final List<String> mediumImages = report.findImagesContaining("medium");
        headerHolder.headerIndicator.setCount(mediumImages.size());
        List<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();
        for (int i = 0; i < mediumImages.size(); i++) {
            mediaInfos.add(MediaInfo.of(new PicassoGalleryLoader(mediumImages.get(i)), mediumImages.get(i)));
        }
        if (!mediaInfos.isEmpty()) {
            headerHolder.headerGalleryContainer.setVisibility(View.VISIBLE);
            headerHolder.headerGallery.setVisibility(View.VISIBLE);
            ScrollGalleryViewOld gallery = headerHolder.headerGallery;
            gallery.setThumbnailSize(80);
            gallery.setZoomEnabled(false);
            gallery.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The index passed in is that of the tapped image, so the full-screen gallery opens on
            // it when clicksEnabled allows.
            gallery.setOnPageClickListener(new ScrollGalleryViewOld.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    String[] mediums = mediumImages.toArray(new String[0]);
                    if (clicksEnabled) openGallery(mediums, position);
                }
            });
            gallery.initViewPagerV2(fragmentManager);

            gallery.setViewPagerId(report.getId() + 100000);
            gallery.addMedia(mediaInfos);

            headerHolder.headerGallery.setThumbnailsVisible(false);

            headerHolder.headerGallery.setShowControls(false);
            headerHolder.headerGallery.setMode(4);
            headerHolder.headerGallery.getCurrentPosition();
            headerHolder.headerGallery.setPagination(headerHolder.headerIndicator);
        } else {
            headerHolder.headerGalleryContainer.setVisibility(View.GONE);
        }
    }
}
