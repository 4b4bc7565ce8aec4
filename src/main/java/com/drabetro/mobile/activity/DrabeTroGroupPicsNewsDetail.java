/*
 * Shows one picture gallery full-screen in a swipeable pager. The user can move on to the next
 * item of a shared list, share or comment on the item, favorite it, or save the current photo.
 * onCreate wires the views, reads the list position from the launching intent and calls
 * refreshState. refreshState works out the item's content id, its neighbors and its favorite
 * state, then starts LoadDataThread, which fetches the gallery off the main thread and posts
 * message 1 to the handler. The handler installs ImagePagerAdapter, which pads the photo list with
 * a blank page at each end. Swiping onto the leading blank closes the screen, while the trailing
 * blank either loads the next item or bounces back to the last photo.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.comments.DrabeTroCyComment;
import com.drabetro.mobile.db.FavDBHelper;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.Article;
import com.drabetro.mobile.model.GalleryNews;
import com.drabetro.mobile.model.ImageItem;
import com.drabetro.mobile.model.PictureItem;
import com.drabetro.mobile.model.SavedArticle;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ImageFileUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.photoview.PhotoView;
import com.drabetro.mobile.photoview.PhotoViewAttacher;
import com.drabetro.mobile.picture.pull.PullToRefreshSampleActivity;
import com.drabetro.mobile.view.PictureChildViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.List;

/**
 * <b>功能描述：</b>图集的具体内容页面 <br />
 */
public class DrabeTroGroupPicsNewsDetail extends FragmentActivity implements View.OnClickListener {

    /**
     * The activity itself, stored in onCreate so listeners and inner classes can use it as a
     * Context.
     */
    private Activity activity;

    /**
     * Toolbar favorite button whose icon text switches between the favorited and to-favorite
     * glyphs in refreshState and on each favorite toggle.
     */
    private TextView favoriteButton;

    /**
     * Two alternative toolbars: a tap on a photo hides one and shows the other, see
     * PhotoTapListener.
     */
    private View bottomToolLayout, downloadToolLayout;

    private RelativeLayout galleryLayout;

    private TextView titleView;

    private TextView numberView;

    private TextView noteView;

    private PictureChildViewPager viewPager;

    private LayoutInflater inflater;

    /**
     * One toast reused for every status message, so a new message replaces the previous text; it
     * is created in onCreate before refreshState can post any message.
     */
    Toast toast;

    /**
     * <b>功能描述：</b>内容数据 <br />
     */
    GalleryNews article = new GalleryNews();

    float touchStartX = 0;

    float touchStartY = 0;

    boolean isZoomed = false;

    float currentScale = 1.0f;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    DisplayImageOptions displayOptions;

    /**
     * Content id of the item at itemIndex, taken from contentId2 in refreshState; it keys the
     * favorites table and the content request, and a value of 0 makes the comment and favorite
     * buttons refuse to act.
     */
    private int favoriteId = 0;

    /**
     * Position of the shown item inside contentList; -1 unless the launching intent supplies a
     * contentid extra, and incremented when the user swipes past the last photo into the next
     * item.
     */
    private int itemIndex = -1;

    /**
     * <b>功能描述：</b>附带的图片数据 <br />
     */
    List<ImageItem> pictures;

    /**
     * 网摘部分需要的对象
     * */
    private View sharePopupView;

    /**
     * Full-width share popup; the toolbar handlers dismiss it, if it is showing, before acting.
     */
    private PopupWindow sharePopup;

    /**
     * Item list taken from PullToRefreshSampleActivity.getItems(); itemIndex indexes it, and its
     * size decides the neighbor flags.
     */
    LinkedList<PictureItem> contentList = null;

    // 消息处理
    private Handler handler = new Handler() {
        // Does all UI work for status codes sent by refreshState, loadData and the worker threads,
        // on the thread that created the activity: 1 data loaded, 2 missing content id, 4 no
        // network, 5 bounce back from the trailing page, 6 download finished.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The adapter inserts a blank page at each end of pictures, the same list
                    // object the activity reads, so after this line pictures.size() is the photo
                    // count plus two.
                    ImagePagerAdapter adapter = new ImagePagerAdapter(pictures);
                    viewPager.setAdapter(adapter);
                    article.getComments();
                    // Page 0 is the leading blank, and selecting it finishes the activity, so the
                    // pager is moved to page 1, the first photo, after a 100 ms delay.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            viewPager.setCurrentItem(1);
                        }
                    }, 100);
                    break;
                case 2:
                    toast.setText(R.string.wrong_data_null);
                    toast.show();
                    break;
                case 4:
                    toast.setText(R.string.net_isnot_response);
                    toast.show();
                    break;
                case 5:
                    // Sent when the trailing blank is reached with no next item: pictures.size() -
                    // 2 is the last real photo, so 5 photos give a list of 7 and the pager returns
                    // to page 5.
                    viewPager.setCurrentItem(pictures.size() - 2);
                    break;
                case 6:
                    // downloadResult is written before the download thread sends this code; it
                    // holds either the save result or the failure text preset by the click
                    // handler.
                    toast.setText(downloadResult);
                    toast.show();
                default:
                    break;
            }
        }
    };

    /**
     * Neighbor flags computed in refreshState; hasNext decides whether the trailing page shows the
     * next item's title and whether reaching it loads that item.
     */
    private boolean hasPrevious = false;

    private boolean hasNext = false;

    /**
     * Pager position of the last selected photo page; the download button saves
     * pictures.get(currentPage).
     */
    int currentPage = 0;

    /**
     * Recomputes everything that depends on itemIndex and then starts the content load; called
     * from onCreate and each time the user swipes into the next item.
     */
    private void refreshState() {
        // 底部的状态判断
        if (!AppUtils.isEmptyObject(contentList) && itemIndex != -1 && contentList.size() != 0) {
            // Read only when the list is non-empty and an index was supplied; otherwise favoriteId
            // keeps its previous value.
            favoriteId = contentList.get(itemIndex).getContentId2();
        }
        // With 3 items, index 2 gives a previous item only, index 0 a next item only and index 1
        // both; a single item has neither.
        int pageSum = contentList.size();
        if (pageSum == 1) {
            hasPrevious = false;
            hasNext = false;
        } else if (itemIndex == pageSum - 1 && (itemIndex - 1) >= 0) {
            hasPrevious = true;
            hasNext = false;
        } else if (itemIndex == 0 && (itemIndex + 1) <= pageSum - 1) {
            hasPrevious = false;
            hasNext = true;
        } else {
            hasPrevious = true;
            hasNext = true;
        }
        // The favorites helper is opened for this lookup and closed right after it.
        FavDBHelper favDB = new FavDBHelper(activity);
        if (favDB.isFavorite(favoriteId)) {
            ThemeUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_favorited, R.color.black);
        } else {
            ThemeUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_to_favorite, R.color.black);
        }
        favDB.close();
        // A contentId2 of -1 means no id, which is reported through message 2 instead of sending a
        // request.
        if (favoriteId != -1) {
            loadData(favoriteId);
        } else {
            AppUtils.sendMessage(handler, 2);
        }
    }

    /**
     * Starts the fetch on a background thread only when a network connection is present; otherwise
     * message 4 shows the no-response toast and no pager adapter is installed.
     */
    public void loadData(int id) {
        if (AppUtils.isNetworkConnected(activity)) {
            new LoadDataThread(id).start();
        } else {
            AppUtils.sendMessage(handler, 4);
        }
    }

    @Override
    public void onClick(View v) {
        // The activity's own launching intent is retargeted rather than a new one built, so extras
        // it carried, such as contentid, travel along to the share and comment screens.
        Intent intent = getIntent();
        // Text handed to every share target; the last assignment leaves it as the article's thumb
        // value, and an exception while reading the article leaves a single space.
        String summary = " ";
        try {
            summary = article.getTitle() + "###" + article.getShareUrl() + "###" + article.getThumb();
            summary = article.getThumb();
        } catch (Exception e) {
            summary = " ";
        }
        switch (v.getId()) {
            // QQ and Sina sharing both go to DrabeTroShare with the target named in shareType,
            // transmitOrComent 0 and the summary as default content.
            case R.id.share_qq_btn:
                intent.setClass(activity, DrabeTroShare.class);// 通过Intent传的信息过去
                intent.putExtra("transmitOrComent", 0);
                intent.putExtra("shareType", "qq");
                intent.putExtra("defaultContent", summary);
                activity.startActivity(intent);
                sharePopup.dismiss();
                break;

            case R.id.share_email_btn:
                String address = "editor@mail.example";
                // Builds a send intent with fixed recipient and copy lists and the message/rfc822
                // type, then lets the system chooser pick a mail app.
                Intent Email_intent = new Intent(android.content.Intent.ACTION_SEND);
                String[] strEmaileReciver = new String[] {
                        address
                };
                String[] strEmaileCc = new String[] {
                        "editor@mail.example"
                };
                Email_intent.putExtra(android.content.Intent.EXTRA_EMAIL, strEmaileReciver);
                Email_intent.putExtra(android.content.Intent.EXTRA_CC, strEmaileCc);
                Email_intent.putExtra(android.content.Intent.EXTRA_TEXT, summary);
                Email_intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.ShareArticalLink));
                Email_intent.setType("message/rfc822");
                startActivity(Intent.createChooser(Email_intent, activity.getString(R.string.Send)));
                sharePopup.dismiss();
                break;
            case R.id.share_sms_btn:
                sharePopup.dismiss();
                // A failure to start an SMS app, for example no handler for smsto:, is caught and
                // reported as an unavailable function.
                try {
                    Uri smsToUri = Uri.parse("smsto:");
                    Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    mIntent.putExtra("sms_body", summary);
                    activity.startActivity(mIntent);
                } catch (Exception e) {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                }
                break;
            case R.id.share_sina_btn:
                intent.setClass(activity, DrabeTroShare.class);// 通过Intent传的信息过去
                intent.putExtra("transmitOrComent", 0);
                intent.putExtra("shareType", "sina");
                intent.putExtra("defaultContent", summary);
                activity.startActivity(intent);
                sharePopup.dismiss();
                break;
            // Dismisses the popup if it is showing, then finishes with transition 1, the same exit
            // used by the back key and the download toolbar's back button.
            case R.id.tool_back_imgBtn:
                if (sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
                finish();
                ShareHelper.applyTransition(activity, 1);
                break;

            case R.id.tool_free_imgBtn:
                // Opens the app's share dialog with the article's share URL, thumb and title.
                AppUtils.showShareDialog(activity, false, null, summary, article.getShareUrl(), article.getThumb(),
                        article.getTitle());
                break;
            case R.id.tool_comment_imgBtn:

                if (sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }

                // Commenting needs a resolved content id and a loaded article; otherwise the
                // unavailable-function toast is shown.
                if (favoriteId != 0 && !AppUtils.isEmptyObject(article)) {
                    AppConfig config = AppUtils.loadAppConfig(activity);
                    // All three values must be nonzero: the article allows comments, the app
                    // config has comments switched on and the article has a topic id. A non-empty
                    // getSohuChangyanAppId selects DrabeTroCyComment, otherwise DrabeTroComment is
                    // used.
                    if (article.getAllowComment() != 0 && config.getCommentOpen() != 0
                            && article.getTopicId() != 0) {
                        if (!AppUtils.isEmptyString(config.getSohuChangyanAppId())) {
                            intent.setClass(activity, DrabeTroCyComment.class);
                        } else {
                            intent.setClass(activity, DrabeTroComment.class);
                        }
                        intent.putExtra("title", article.getTitle());
                        intent.putExtra("topicid", article.getTopicId());
                        activity.startActivity(intent);
                        ShareHelper.applyTransition(activity, 0);
                    } else {
                        AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip),
                                activity.getString(R.string.CantComment));
                    }
                } else {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                }
                break;
            case R.id.tool_comment_download:
                // 保存图片
                downloadResult = getString(R.string.saveFaliure);
                if (pictures == null) {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                    break;
                }
                // The URL is read on the main thread before the worker starts, so the worker saves
                // the page that was current at the tap.
                final String imageUrl = pictures.get(currentPage).getImageUrl();
                if (AppUtils.isNetworkConnected(activity)) {
                    // Fetching and writing the bitmap run off the main thread; success, a caught
                    // FileNotFoundException and a caught RuntimeException all end with message 6,
                    // so the result is shown on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The file name is built from AppUtils.md5 plus the URL's
                                // extension taken from the last dot of its last path segment; a
                                // segment with no dot is kept whole.
                                downloadResult = ImageFileUtils.saveBitmap(
                                        AppUtils.md5(imageUrl) + imageUrl.substring(Math.max(imageUrl.lastIndexOf("."), imageUrl.lastIndexOf("/") + 1)),
                                        ImageFileUtils.loadBitmapFromUrl(imageUrl));
                                AppUtils.sendMessage(handler, 6);
                            } catch (FileNotFoundException e) {
                                AppUtils.sendMessage(handler, 6);
                            } catch (RuntimeException e) {
                                AppUtils.sendMessage(handler, 6);
                            }
                        }
                    }).start();
                } else {
                    AppUtils.sendMessage(handler, 4);
                }
                break;
            case R.id.tool_comment_download_back:
                if (sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
                finish();
                ShareHelper.applyTransition(activity, 1);
                break;
            case R.id.tool_favorite_imgBtn:
                if (sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }

                // Toggles the saved state: an entry for favoriteId that already exists is removed,
                // otherwise a SavedArticle built from itemBase, with this item's content id and
                // model id 2, is added.
                if (favoriteId != 0 && !AppUtils.isEmptyObject(article)) {
                    // 收藏入库
                    SavedArticle savedArticle = new SavedArticle(itemBase);
                    savedArticle.setContentId(favoriteId);
                    savedArticle.setModelId(2);

                    try {
                        // The note records the save time: milliseconds are divided by 1000 to get
                        // seconds before formatting, and a formatting exception is swallowed,
                        // leaving the note unset.
                        savedArticle.setNote(DateUtil.formatTimestamp(String.valueOf(System.currentTimeMillis() / 1000)));
                    } catch (Exception e) {}
                    FavDBHelper favDB = new FavDBHelper(activity);

                    if (favDB.isFavorite(favoriteId)) {
                        if (favDB.removeFavorite(favoriteId)) {
                            toast.setText(R.string.UnFav);
                            ThemeUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_to_favorite,
                                    R.color.black);
                        }
                    } else {
                        if (favDB.addFavorite(savedArticle)) {
                            toast.setText(R.string.ToFav);
                            ThemeUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_favorited,
                                    R.color.black);
                        }
                    }
                    favDB.close();
                    // The toast is shown whether or not the database call succeeded; if it failed,
                    // the toast shows whatever text it last held.
                    toast.show();
                } else {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 隐藏不需要的内容
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupitem_detail);
        // Options for every photo page: a placeholder drawable for an empty URI or a failed load,
        // exact scaling, RGB_565 bitmaps at two bytes per pixel, the view cleared before each
        // load, and both disk and memory caches.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.weibo_default_pic)
                .showImageOnFail(R.drawable.weibo_default_pic)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading()
                .cacheOnDisc()
                .cacheInMemory()
                .displayer(new SimpleBitmapDisplayer())
                .build();
        // Static loading bitmap decoded from a raw drawable stream, then replaced by the smaller
        // copy from createTinyBitmap.
        loadingBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.loading));
        loadingBitmap = ImageFileUtils.createTinyBitmap(loadingBitmap);
        // Registered here and removed again in onDestroy.
        ActivityRegistry.addActivity(this);
        activity = this;
        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        DisplayMetrics metric = new DisplayMetrics();
        // Screen metrics are read only to size the share popup to the full screen width.
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        bottomToolLayout = findViewById(R.id.bottom_tool_layout);
        downloadToolLayout = findViewById(R.id.bottom_tool_layout_download);
        galleryLayout = (RelativeLayout)findViewById(R.id.grouppic_content_gallery_layout);
        titleView = (TextView)findViewById(R.id.image_title);
        numberView = (TextView)findViewById(R.id.image_number);
        noteView = (TextView)findViewById(R.id.image_note);

        viewPager = (PictureChildViewPager)findViewById(R.id.guidePages);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Page 0 is the leading blank, so swiping back past the first photo closes the
                // screen.
                if (position == 0) {
                    activity.finish();
                    return;
                }
                // On the trailing blank, a next item advances itemIndex and reruns refreshState,
                // which fetches and installs the next gallery; without one, message 5 moves the
                // pager back to the last photo.
                if (position == pictures.size() - 1) {
                    if (hasNext) {
                        hasPrevious = true;
                        itemIndex = itemIndex + 1;
                        refreshState();
                    } else {
                        AppUtils.sendMessage(handler, 5);
                    }
                    return;
                } else {
                    AppUtils.noOpLog("arg0位置" + position);
                    ImageItem picture = pictures.get(position);
                    // currentPage is updated only on photo pages, so the download button targets a
                    // photo the user has selected, not a blank.
                    currentPage = position;
                    titleView.setText(article.getTitle());
                    // The denominator subtracts the two placeholder pages, so with 5 photos the
                    // pages read 1/5 to 5/5. This relies on the adapter having already mutated the
                    // list that article.getImages() returned.
                    numberView.setText(position + "/" + (article.getImages().size() - 2));
                    noteView.setText(picture.getNote());
                    return;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // Selects the first photo page after 100 ms; message 1 repeats this step once the adapter
        // has been installed.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                viewPager.setCurrentItem(1);
            }
        }, 100);

        TextView commentButton = (TextView)findViewById(R.id.tool_comment_imgBtn);
        commentButton.setOnClickListener(this);
        TextView backButton = (TextView)findViewById(R.id.tool_back_imgBtn);
        backButton.setOnClickListener(this);

        // The button starts with the favorited glyph, and refreshState replaces it with the stored
        // state at the end of onCreate.
        favoriteButton = (TextView)findViewById(R.id.tool_favorite_imgBtn);
        favoriteButton.setOnClickListener(this);

        TextView freeButton = (TextView)findViewById(R.id.tool_free_imgBtn);
        freeButton.setOnClickListener(this);

        TextView downloadBackButton = (TextView)findViewById(R.id.tool_comment_download_back);
        downloadBackButton.setOnClickListener(this);
        TextView downloadButton = (TextView)findViewById(R.id.tool_comment_download);
        downloadButton.setOnClickListener(this);
        ThemeUtils.setIconText(activity, downloadBackButton, R.string.txicon_goback_btn);
        ThemeUtils.setIconText(activity, downloadButton, R.string.txicon_download_btn);
        ThemeUtils.setIconTextWithColor(activity, backButton, R.string.txicon_goback_btn, R.color.black);
        ThemeUtils.setIconTextWithColor(activity, commentButton, R.string.txicon_comment_btn, R.color.black);
        ThemeUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_favorited, R.color.black);
        ThemeUtils.setIconTextWithColor(activity, freeButton, R.string.txicon_share_btn, R.color.black);
        inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        sharePopupView = inflater.inflate(R.layout.share_pop_layout, null);
        // The popup spans the screen width and is 350 pixels tall; the four share buttons inside
        // it all route to onClick.
        sharePopup = new PopupWindow(sharePopupView, metric.widthPixels, 350);
        sharePopupView.findViewById(R.id.share_qq_btn).setOnClickListener(DrabeTroGroupPicsNewsDetail.this);
        sharePopupView.findViewById(R.id.share_sms_btn).setOnClickListener(DrabeTroGroupPicsNewsDetail.this);
        sharePopupView.findViewById(R.id.share_email_btn).setOnClickListener(DrabeTroGroupPicsNewsDetail.this);
        sharePopupView.findViewById(R.id.share_sina_btn).setOnClickListener(DrabeTroGroupPicsNewsDetail.this);
        // The contentid extra is used as a position in contentList; without it itemIndex stays -1.
        if (getIntent().getIntExtra("contentid", -1) != -1) {
            itemIndex = getIntent().getIntExtra("contentid", -1);
        }

        try {
            // A failure to read the passed Article is only logged, leaving the empty Article from
            // the field initializer as the base for favorites.
            itemBase = (Article)getIntent().getSerializableExtra("mDrabeTroItemBase");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // refreshState needs contentList, itemIndex, the views and the toast, so it runs last.
        contentList = PullToRefreshSampleActivity.getItems();
        refreshState();
    }

    /**
     * Written by the download flow and read by the handler for message 6.
     */
    private String downloadResult;

    /**
     * Pager adapter over the gallery's photo list padded with one blank page at each end:
     * positions 0 and getCount() - 1 are navigation pages, and the rest show photos.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private List<ImageItem> pictures;

        private LayoutInflater inflater;

        /**
         * The list is changed in place, not copied, so the activity's pictures field also sees the
         * two extra entries.
         */
        ImagePagerAdapter(List<ImageItem> list) {
            pictures = list;
            // 首尾各添加一个占位页
            pictures.add(0, new ImageItem());
            pictures.add(new ImageItem());
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }

        @Override
        public void finishUpdate(View container) {}

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without attaching, because the page is added to the container explicitly
            // below.
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            PhotoView imageView = (PhotoView)imageLayout.findViewById(R.id.image);
            imageView.setOnPhotoTapListener(new PhotoTapListener());
            final ProgressBar loading = (ProgressBar)imageLayout.findViewById(R.id.loading);

            ImageItem picture = pictures.get(position);
            RelativeLayout ceterLayout = (RelativeLayout)imageLayout.findViewById(R.id.ceter_layout);
            TextView frontText = (TextView)imageLayout.findViewById(R.id.front_images_text);
            TextView fontName = (TextView)imageLayout.findViewById(R.id.front_images_name);
            // The leading blank shows only the centre layout, with no spinner and no image
            // request.
            if (position == 0) {
                ceterLayout.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            } else if (position == pictures.size() - 1) {
                ceterLayout.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                String nextContentTitle = "";
                if (hasNext) {
                    frontText.setText(getString(R.string.next_images_text));
                    nextContentTitle = nextContentTitle + contentList.get(itemIndex + 1).getTitle();
                } else {
                    frontText.setText(getString(R.string.nonext_images_text));
                }
                // 设置下一篇的标题
                fontName.setText(nextContentTitle + "");
            } else {
                ceterLayout.setVisibility(View.GONE);
                // Photo pages hide the centre layout and load the image, showing the spinner while
                // loading and hiding it when the load completes or fails.
                imageLoader.displayImage(picture.getImageUrl(), imageView, displayOptions,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                loading.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // The failure message is chosen by the failure type and shown in a
                                // new toast on the activity, not in the shared one.
                                String message = null;
                                switch (failReason.getType()) {
                                    case IO_ERROR:
                                        message = "Input/Output error";
                                        break;
                                    case DECODING_ERROR:
                                        message = "Image can't be decoded";
                                        break;
                                    case NETWORK_DENIED:
                                        message = "Downloads are denied";
                                        break;
                                    case OUT_OF_MEMORY:
                                        message = "Out Of Memory error";
                                        break;
                                    case UNKNOWN:
                                        message = "Unknown error";
                                        break;
                                }
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                                loading.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {}

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                loading.setVisibility(View.GONE);
                            }
                        });
            }
            // The inflated layout is both added to the container and returned as the page key,
            // which isViewFromObject compares and destroyItem removes.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {}

        /**
         * Each tap on a photo flips between the full chrome, meaning the bottom toolbar and the
         * caption area, and the download toolbar alone.
         */
        private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (bottomToolLayout.getVisibility() == View.VISIBLE) {
                    bottomToolLayout.setVisibility(View.GONE);
                    galleryLayout.setVisibility(View.GONE);
                    downloadToolLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomToolLayout.setVisibility(View.VISIBLE);
                    galleryLayout.setVisibility(View.VISIBLE);
                    downloadToolLayout.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * <b>功能描述：</b>解析内容 <br />
     */
    public class LoadDataThread extends Thread {

        /**
         * Id passed by loadData; the request below reads the favoriteId field, which refreshState
         * passed as this same id.
         */
        int id;

        public LoadDataThread(int id) {
            this.id = id;
        }

        @Override
        public void run() {
            // Publishes article and pictures before sending message 1, so the handler reads them
            // after they are set; an exception is only logged and no message is sent, so the pager
            // keeps whatever adapter it had.
            try {
                // 读取数据
                article = DrabeTro.getApiClient().getPictureContent(favoriteId);
                pictures = article.getImages();
                AppUtils.sendMessage(handler, 1);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * <b>功能描述：</b>加载中占位图 <br />
     */
    public static Bitmap loadingBitmap;

    /**
     * Article handed over by the launching screen, used as the base of the favorite record.
     */
    Article itemBase = new Article();

    @Override
    protected void onDestroy() {
        // Unregisters from ActivityRegistry to match the add in onCreate, asks for a garbage
        // collection and stops ShareSDK before the normal teardown.
        ActivityRegistry.removeActivity(this);
        System.gc();
        ShareSDK.stopSDK(activity);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes with the exit transition and is consumed; other keys go on to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            ShareHelper.applyTransition(activity, 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
