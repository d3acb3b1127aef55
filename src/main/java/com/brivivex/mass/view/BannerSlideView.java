/*
 * Shows a list of items as an image carousel that advances by itself, with a title line and a page
 * indicator; tapping a page hands that page's item to IntentManager. Each setData overload fills
 * imageViewsList and mTitles from its list and attaches click listeners by position. It then gives
 * the views to the ViewPager through MyPagerAdapter. A background task advances currentItem and
 * posts to handler, which moves the pager on the UI thread. MyPageChangeListener writes the
 * selected page back into currentItem and the title view. stopPlay ends the background task.
 */
package com.brivivex.mass.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivivex.mass.R;
import com.brivivex.mass.callback.MyDialogCallBack;
import com.brivivex.mass.constant.Consta;
import com.brivivex.mass.dialog.MyDiaLog;
import com.brivivex.mass.manager.BitmapHelper;
import com.brivivex.mass.manager.IntentManager;
import com.brivivex.mass.model.CourseData;
import com.brivivex.mass.model.PopularScienceData;
import com.brivivex.mass.view.indicator.IconPageIndicator;
import com.brivivex.mass.widght.pagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Expects the layout view_banner_slide to provide the ids tv_title, viewPager and indicator, since
 * setData looks them up under this view.
 */
public class BannerSlideView extends FrameLayout {

    private static final int IMAGE_COUNT = 5;
    private static final boolean isAutoPlay = true;
    private static final int TIME_INTERVAL = 5;
    private DisplayImageOptions options;
    /**
     * Page views in display order. MyPagerAdapter reads it for count and pages, and SlideShowTask
     * locks on it while computing the next page. The list object is assigned only in init; each
     * setData call clears and refills that same list.
     */
    private List<ImageView> imageViewsList;
    private IconPageIndicator indicator;
    /**
     * Created by startPlay, which only the constructor calls, so once stopPlay has shut it down
     * this instance does not slide again.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private String title, url, myurl, id;
    private TextView titleView;
    private ViewPager viewPager;
    /**
     * Index of the page shown or about to be shown. SlideShowTask writes it on the executor
     * thread, onPageSelected writes it on the UI thread, and handler reads it to move the pager.
     */
    private int currentItem = 0;
    /**
     * The no-argument constructor binds this handler to the Looper of the thread that builds the
     * view. The empty messages from SlideShowTask therefore make setCurrentItem run on that
     * thread. The message carries nothing; currentItem is read when it is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            viewPager.setCurrentItem(currentItem, true);
        }

    };
    /**
     * Titles indexed like imageViewsList. onPageSelected looks up the selected page's title here,
     * so both lists must be filled in the same order and to the same length.
     */
    private List<String> mTitles = new ArrayList<>();
    /**
     * Per-position course slots read by the school listeners at click time. course itself ends up
     * holding the last course seen by the setData loop.
     */
    private CourseData.Course course, course1, course2, course3,
            course4, course5, course6, course7, course8;
    /**
     * Per-position science slots read by the matching listener when clicked, so a later setData
     * call changes what an already attached listener opens.
     */
    private PopularScienceData.PopularScience science1, science2, science3, science4,
            science5, science6, science7, science8;
    /**
     * schoolListenerN opens courseN with the type given to setData. Only positions 0 to 7 have a
     * listener, so pages past the eighth get none.
     */
    private View.OnClickListener schoolListener1, schoolListener2, schoolListener3, schoolListener4,
            schoolListener5, schoolListener6, schoolListener7, schoolListener8;
    /**
     * scienceListenerN is built by initListenerScience for position N-1 and attached by setData
     * before that page's view is added.
     */
    private View.OnClickListener scienceListener1, scienceListener2, scienceListener3, scienceListener4,
            scienceListener5, scienceListener6, scienceListener7, scienceListener8;

    public BannerSlideView(Context context) {
        this(context, null);
    }

    public BannerSlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init must run before startPlay because it builds imageViewsList and inflates the layout. The
     * first slide fires 5 seconds later; the slides move only once setData has filled
     * imageViewsList.
     */
    public BannerSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        startPlay();
    }

    /**
     * 开始轮播图切换
     */
    private void startPlay() {
        // A new single-thread executor is made on each call. With a period of 4 seconds after the
        // first run, runs fall at 5, 9, 13 seconds and so on.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 5, 4,
                TimeUnit.SECONDS);
    }

    /**
     * 停止轮播图切换
     */
    public void stopPlay() {
        // After shutdown no further scheduled run starts. A run already in progress still
        // completes, and the message it posted still moves the pager.
        scheduledExecutorService.shutdown();
    }

    /**
     * 横幅内容绑定
     */
    public void setData(final List<PopularScienceData.PopularScience> mHeaderList) {
        // Both lists are cleared in place before refilling. The listeners are built first because
        // the loop below attaches them.
        imageViewsList.clear();
        mTitles.clear();
        initListenerScience(mHeaderList);
        // Worked through for three items: pages 0 to 2 get scienceListener1 to 3 and titles 0 to
        // 2. A ninth item, at index 8, matches no case and its page gets no click listener.
        for (int i = 0; i < mHeaderList.size(); i++) {
            mTitles.add(mHeaderList.get(i).title);
            title = mHeaderList.get(i).title;
            myurl = mHeaderList.get(i).url;
            id = mHeaderList.get(i).id;
            // With a null parent, inflate returns the layout's root, which the cast requires to be
            // an ImageView.
            ImageView imageView = (ImageView) View.inflate(getContext(),
                    R.layout.item_view_banner, null);
            switch (i) {
                case 0:
                    imageView.setOnClickListener(scienceListener1);
                    break;
                case 1:
                    imageView.setOnClickListener(scienceListener2);
                    break;
                case 2:
                    imageView.setOnClickListener(scienceListener3);
                    break;
                case 3:
                    imageView.setOnClickListener(scienceListener4);
                    break;
                case 4:
                    imageView.setOnClickListener(scienceListener5);
                    break;
                case 5:
                    imageView.setOnClickListener(scienceListener6);
                    break;
                case 6:
                    imageView.setOnClickListener(scienceListener7);
                    break;
                case 7:
                    imageView.setOnClickListener(scienceListener8);
                    break;
            }
            // The image loads asynchronously into the view through the Universal Image Loader
            // singleton, using the options from BitmapHelper.
            url = mHeaderList.get(i).img;
            ImageLoader.getInstance().displayImage(url, imageView,
                    BitmapHelper.getImageLoaderOption());
            imageViewsList.add(imageView);
        }
        // These views belong to view_banner_slide, which init inflated into this layout, so
        // findViewById finds them here.
        titleView = (TextView) findViewById(R.id.tv_title);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // A limit of 7 keeps up to seven pages on each side of the current one. With at most eight
        // pages, every page stays attached while paging.
        viewPager.setOffscreenPageLimit(7);
        viewPager.setFocusable(true);
        MyPageChangeListener mListener = new MyPageChangeListener();
        // A new adapter on each call makes the pager read getCount again and show the refilled
        // views from position 0.
        viewPager.setAdapter(new MyPagerAdapter());
        indicator = (IconPageIndicator) findViewById(R.id.indicator);
        indicator.setOnPageChangeListener(mListener);
        indicator.setViewPager(viewPager);
        // With an empty list no setText happens, so the title view keeps whatever text it had.
        if (mTitles.size() > 0) {
            titleView.setText(mTitles.get(0));
        }
    }

    /**
     * 绑定点击监听
     */
    private void initListenerScience(final List<PopularScienceData.PopularScience> mHeaderList) {
        // Each index 0 to 7 stores its item in the matching science field and builds a listener
        // that reads that field when clicked. Indexes from 8 up are skipped. Slots beyond the
        // list's size keep whatever an earlier call left there.
        for (int i = 0; i < mHeaderList.size(); i++) {
            switch (i) {
                case 0:
                    science1 = mHeaderList.get(i);
                    // The listener reads science1 when clicked instead of capturing the item, so
                    // the field must still hold this position's item when the page is tapped.
                    scienceListener1 = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The same Consta.COLLECT_SCIENCE value goes with the item for all
                            // eight positions.
                            IntentManager.startWebviewActivity(getContext(), science1,Consta.COLLECT_SCIENCE);
                        }
                    };
                    break;
                case 1:
                    science2 = mHeaderList.get(i);
                    scienceListener2 = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentManager.startWebviewActivity(getContext(), science2,Consta.COLLECT_SCIENCE);
                        }
                    };
                    break;
                case 2:
                    science3 = mHeaderList.get(i);
                    scienceListener3 = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentManager.startWebviewActivity(getContext(), science3,Consta.COLLECT_SCIENCE);
                        }
                    };
                    break;
                case 3:
                    science4 = mHeaderList.get(i);
                    scienceListener4 = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentManager.startWebviewActivity(getContext(), science4,Consta.COLLECT_SCIENCE);
                        }
                    };
                    break;
                case 4:
                    science5 = mHeaderList.get(i);
                    scienceListener5 = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentManager.startWebviewActivity(getContext(), science5,Consta.COLLECT_SCIENCE);
                        }
                    };
                    break;
                case 5:
                    science6 = mHeaderList.get(i);
                    scienceListener6 = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentManager.startWebviewActivity(getContext(), science6,Consta.COLLECT_SCIENCE);
                        }
                    };
                    break;
                case 6:
                    science7 = mHeaderList.get(i);
                    scienceListener7 = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentManager.startWebviewActivity(getContext(), science7,Consta.COLLECT_SCIENCE);
                        }
                    };
                    break;
                case 7:
                    science8 = mHeaderList.get(i);
                    scienceListener8 = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentManager.startWebviewActivity(getContext(), science8,Consta.COLLECT_SCIENCE);
                        }
                    };
                    break;
            }
        }
    }

    public void hintLogin() {
        // Passes a message and two button labels to MyDiaLog.showLoginDialog. Of the callback's
        // methods, cancel starts the login activity with Consta.REQUESTCODE_LOGIN, and resultOk
        // does nothing.
        MyDiaLog.showLoginDialog(getContext(),
                "您还没有登录，请先\n\n登录吧。", "取消",
                "登录", new MyDialogCallBack.UserRegistDialogCallBack() {
                    @Override
                    public void resultOk(View v) {

                    }

                    @Override
                    public void cancel(View v) {
                        IntentManager.MainstartLoginActivity(getContext(), Consta.REQUESTCODE_LOGIN);
                    }
                });
    }

    /**
     * Builds a fresh title list and swaps it in, so titles line up with this call's pages. An
     * empty list shows no page and no title. type is passed on to the course detail screen.
     */
    public void setData(final List<CourseData.Course> mHeaderList, final String type) {
        imageViewsList.clear();
        List<String> courseTitles = new ArrayList<>();
        // The listeners must exist before the loop, which attaches schoolListener1 to 8 by
        // position.
        initListenerSchool(mHeaderList, type);
        for (int i = 0; i < mHeaderList.size(); i++) {
            course = mHeaderList.get(i);
            courseTitles.add(course.title);
            ImageView imageView = (ImageView) View.inflate(getContext(),
                    R.layout.item_view_banner, null);
            /**
             * 课程详情
             */
            String url = mHeaderList.get(i).img;
            // Loaded asynchronously, like the science pages, with BitmapHelper's options.
            ImageLoader.getInstance().displayImage(url, imageView,
                    BitmapHelper.getImageLoaderOption());
            // Positions past 7 match no case, so those pages get no click listener.
            switch (i) {
                case 0:
                    imageView.setOnClickListener(schoolListener1);
                    break;
                case 1:
                    imageView.setOnClickListener(schoolListener2);
                    break;
                case 2:
                    imageView.setOnClickListener(schoolListener3);
                    break;
                case 3:
                    imageView.setOnClickListener(schoolListener4);
                    break;
                case 4:
                    imageView.setOnClickListener(schoolListener5);
                    break;
                case 5:
                    imageView.setOnClickListener(schoolListener6);
                    break;
                case 6:
                    imageView.setOnClickListener(schoolListener7);
                    break;
                case 7:
                    imageView.setOnClickListener(schoolListener8);
                    break;
            }
            imageViewsList.add(imageView);
        }
        mTitles = courseTitles;
        titleView = (TextView) findViewById(R.id.tv_title);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(7);
        viewPager.setFocusable(true);
        MyPageChangeListener cListener = new MyPageChangeListener();
        viewPager.setAdapter(new MyPagerAdapter());
        indicator = (IconPageIndicator) findViewById(R.id.indicator);
        indicator.setOnPageChangeListener(cListener);
        indicator.setViewPager(viewPager);
        if (courseTitles.size() > 0) {
            titleView.setText(courseTitles.get(0));
        }

    }

    /**
     * 绑定点击监听
     */
    private void initListenerSchool(final List<CourseData.Course> mHeaderList, final String type) {
        // Each pass stores the item for indexes 0 to 7 in its course field and then rebuilds all
        // eight listeners. For a non-empty list, every schoolListener therefore exists after the
        // loop.
        for (int i = 0; i < mHeaderList.size(); i++) {
            switch (i) {
                case 0:
                    course1 = mHeaderList.get(i);
                    break;
                case 1:
                    course2 = mHeaderList.get(i);
                    break;
                case 2:
                    course3 = mHeaderList.get(i);
                    break;
                case 3:
                    course4 = mHeaderList.get(i);
                    break;
                case 4:
                    course5 = mHeaderList.get(i);
                    break;
                case 5:
                    course6 = mHeaderList.get(i);
                    break;
                case 6:
                    course7 = mHeaderList.get(i);
                    break;
                case 7:
                    course8 = mHeaderList.get(i);
                    break;
            }
            // Example with three courses: all eight listeners are built three times, and listeners
            // 4 to 8 read course4 to course8, which this call did not set.
            schoolListener1 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentManager.startCourseDetailActivity(getContext(), course1, type);
                }
            };
            schoolListener2 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentManager.startCourseDetailActivity(getContext(), course2, type);
                }
            };
            schoolListener3 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentManager.startCourseDetailActivity(getContext(), course3, type);
                }
            };
            schoolListener4 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentManager.startCourseDetailActivity(getContext(), course4, type);
                }
            };
            schoolListener5 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentManager.startCourseDetailActivity(getContext(), course5, type);
                }
            };
            schoolListener6 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentManager.startCourseDetailActivity(getContext(), course6, type);
                }
            };
            schoolListener7 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentManager.startCourseDetailActivity(getContext(), course7, type);
                }
            };
            schoolListener8 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentManager.startCourseDetailActivity(getContext(), course8, type);
                }
            };
        }

    }

    /**
     * 初始化视图
     */
    private void init(Context context) {
        // Shows ic_launcher while loading, for an empty URI and on failure, and caches the image
        // in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
                .cacheOnDisk(true).build();
        // Created once here and reused by every setData call.
        imageViewsList = new ArrayList<ImageView>();
        // With attachToRoot true, the children of view_banner_slide become children of this
        // FrameLayout, which is how setData finds tv_title, viewPager and indicator.
        LayoutInflater.from(context).inflate(R.layout.view_banner_slide, this,
                true);
    }

    /**
     * 解除图片Drawable的回调
     */
    private void destoryBitmaps() {
        // Clearing a drawable's callback stops it from referring back to the view that drew it.
        // The loop reads indexes 0 to IMAGE_COUNT - 1, so imageViewsList must hold at least five
        // views.
        for (int i = 0; i < IMAGE_COUNT; i++) {
            ImageView imageView = imageViewsList.get(i);
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
        }
    }

    /**
     * Serves imageViewsList directly: each page's key object is its own ImageView, and the count
     * follows the list's current size.
     */
    public class MyPagerAdapter extends PagerAdapter implements
            IconPagerAdapter {

        /**
         * Uses the View-container overloads. The removed view stays in imageViewsList, so
         * instantiateItem can add it again later.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(imageViewsList.get(position));
        }

        /**
         * 绑定视图
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(imageViewsList.get(position));
            // The returned view is the key that isViewFromObject compares by identity.
            return imageViewsList.get(position);
        }

        @Override
        public int getCount() {
            return imageViewsList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * saveState returns null, so the pager keeps no adapter state and this method has nothing
         * to read.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * Every indicator icon uses the same selector drawable, whatever the index.
         */
        @Override
        public int getIconResId(int index) {
            return R.drawable.indicator_selector;
        }
    }

    /**
     * ViewPager界面滑动监听
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Separate from the outer constant of the same name. It is false from the moment a drag
         * starts and true once a scroll settles.
         */
        boolean isAutoPlay = false;

        /**
         * The states are ViewPager's constants: 1 dragging, 2 settling, 0 idle.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case 1:
                    isAutoPlay = false;
                    break;
                case 2:
                    // A smooth setCurrentItem call, as used by handler and by the wrap below, also
                    // passes through settling, so its idle state does not trigger another wrap.
                    isAutoPlay = true;
                    break;
                case 0:
                    // Reaching idle with no settling since the drag began means the drag did not
                    // move to a neighbour page. At the last page this wraps to page 0, and at page
                    // 0 it wraps to the last page. For example, with four pages, a drag past page
                    // 3 that ends without settling jumps to page 0.
                    if (viewPager.getCurrentItem() == viewPager.getAdapter()
                            .getCount() - 1 && !isAutoPlay) {
                        viewPager.setCurrentItem(0, true);
                    } else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
                        viewPager.setCurrentItem(viewPager.getAdapter()
                                .getCount() - 1, true);
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Keeps currentItem in step with manual swipes, so the next automatic step continues
            // from the page the user chose. The title index matches because mTitles and the pages
            // are built in the same loop.
            currentItem = pos;
            titleView.setText(mTitles.get(pos));
        }
    }

    /**
     * 定时执行轮播图切换任务
     */
    private class SlideShowTask implements Runnable {
        @Override
        public void run() {
            // Runs on the executor thread. It only computes the next index and posts to handler,
            // leaving the pager change to the UI thread.
            synchronized (imageViewsList) {
                // With 4 pages on item 3, (3 + 1) % 4 = 0 wraps back to the first page. Until
                // setData has filled the list there is no page to move to.
                if (imageViewsList.size() > 0) {
                    currentItem = ((currentItem + 1) % imageViewsList.size());
                    handler.obtainMessage().sendToTarget();
                }
            }
        }

    }

}
