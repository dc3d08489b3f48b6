/*
 * Plays a live stream, or shows a suspended or offline view, depending on a status code, alongside
 * a scrolling HTML banner, share, refresh and web buttons and a breaking-news slider. onCreate
 * first reads its settings from intent extras into static fields. An asynchronous request for the
 * same settings then overwrites those statics and fills the slider's news list when it arrives.
 * The refresh button relaunches the activity from the current statics, so settings from the latest
 * response reach the screen only after a refresh. A timer posts to the main thread every three
 * seconds to advance the slider until onDestroy cancels it.
 */
package com.rentaria.tv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rentaria.tv.utils.PlaylinksReq;
import com.rentaria.tv.utils.PlaylinksRes;
import com.rentaria.tv.utils.RestAPI;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class LiveVideoViewActivity extends AppCompatActivity {

    public VideoView videoView;
    public TextView advertText, suspendText;
    public ImageView offlineImage;
    /**
     * Static, so the values outlive this instance and the refresh button can pass them to the next
     * one through the getters below; the intent extras and the service response both write them.
     */
    public static String webUrl, appUrl, liveStatus, breakingStatus, logoStatus, scrolling, shareLink;
    public Button shareButton, logoButton, refreshButton, webViewButton;

    public Retrofit retrofit;
    public RestAPI restApi;
    public ProgressDialog progressDialog;
    /**
     * Last parsed service response for this instance; it stays null until onResponse stores the
     * body.
     */
    public PlaylinksRes playlinksRes;
    public static String liveOffImage;

    public LinearLayout breakingLayout;

    /**
     * Writes the shared static and returns the same value, so the call can also be used as an
     * expression.
     */
    public static String setShareLink(String shareLink) {
        LiveVideoViewActivity.shareLink = shareLink;
        return shareLink;
    }

    public static String setWebUrl(String webUrl) {
        LiveVideoViewActivity.webUrl = webUrl;
        return webUrl;
    }

    public static String getShareLink() {
        return shareLink;
    }

    public static String getWebUrl() {
        return webUrl;
    }

    public static String getAppUrl() {
        return appUrl;
    }

    public static String getLiveStatus() {
        return liveStatus;
    }

    public static String getBreakingStatus() {
        return breakingStatus;
    }

    public static String getLogoStatus() {
        return logoStatus;
    }

    public static String getScrolling() {
        return scrolling;
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives false rather than an exception.
     */
    public boolean checkInternet() {
        final ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags are added before setContentView, so the window is fullscreen and the screen
        // stays on while the stream plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //Screen Always ON code
        setContentView(R.layout.activity_live_video);

        // The request is only queued here, and Retrofit delivers its callback later on the main
        // thread. So the extras read below are applied first, and the response then overwrites the
        // same statics.
        if (checkInternet()) {
            PlaylinksReq playlinksReq = new PlaylinksReq();
            // Sends the same serial value that the splash screen sends.
            playlinksReq.setSlno("6");
            playlinksService(playlinksReq);
        } else {
            Toast.makeText(LiveVideoViewActivity.this, "Please check network", Toast.LENGTH_SHORT).show();
        }

        // Without extras, the statics keep whatever an earlier instance or response last wrote.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            webUrl = extras.getString("weburl");
            appUrl = extras.getString("app_url");

            liveStatus = extras.getString("live_status");
            breakingStatus = extras.getString("breaking_status");
            logoStatus = extras.getString("logo_status");
            scrolling = extras.getString("scroling");
            shareLink = extras.getString("sharelink");
            liveOffImage = extras.getString("live_off_image");
        }

        videoView = findViewById(R.id.videoView);
        offlineImage = findViewById(R.id.offline_img);
        advertText = findViewById(R.id.advet_txt);
        suspendText = findViewById(R.id.suspend_txt);
        shareButton = findViewById(R.id.share_image);
        logoButton = findViewById(R.id.livetop_logo);
        refreshButton = findViewById(R.id.refreh_btn);
        webViewButton = findViewById(R.id.webview_btn);
        breakingLayout = findViewById(R.id.viewpage_breaking);

        suspendText.setText("SUSPEND");

        // Status "1" plays appUrl and hides the other views, "2" shows the suspend text, and any
        // other value, including null, shows the offline image.
        if (liveStatus != null && liveStatus.equalsIgnoreCase("1")) {
            videoView.setVideoURI(Uri.parse(appUrl));
            videoView.start();

            offlineImage.setVisibility(View.GONE);
            suspendText.setVisibility(View.GONE);
        } else if (liveStatus != null && liveStatus.equalsIgnoreCase("2")) {
            offlineImage.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            suspendText.setVisibility(View.VISIBLE);
        } else {
            offlineImage.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            suspendText.setVisibility(View.GONE);

            // Picasso shows the app icon while the image loads and also if loading fails.
            Picasso.with(LiveVideoViewActivity.this).load(liveOffImage)
                    .placeholder(R.drawable.app_icon)
                    .error(R.drawable.app_icon)
                    .into(offlineImage);
        }

        // Because && binds tighter than ||, the layout shows when breaking and live status are
        // both "1", or whenever live status is "0" whatever breakingStatus holds; for example,
        // breaking "0" with live "0" still shows it.
        if (breakingStatus != null && breakingStatus.equalsIgnoreCase("1") && "1".equalsIgnoreCase(liveStatus) || "0".equalsIgnoreCase(liveStatus)) {
            breakingLayout.setVisibility(View.VISIBLE);
        } else {
            breakingLayout.setVisibility(View.GONE);
        }

        // Same grouping as the breaking condition: the logo shows for logo "1" with live "1", or
        // for live "0" alone.
        if (logoStatus != null && logoStatus.equalsIgnoreCase("1") && "1".equalsIgnoreCase(liveStatus) || "0".equalsIgnoreCase(liveStatus)) {
            logoButton.setVisibility(View.VISIBLE);
        } else {
            logoButton.setVisibility(View.GONE);
        }

        // API 24 and later use the fromHtml overload that takes a mode flag, and older versions
        // use the single-argument form. Selecting the view is what lets a marquee-ellipsized
        // TextView start scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            advertText.setText(Html.fromHtml(scrolling, Html.FROM_HTML_MODE_LEGACY));
            advertText.setSelected(true);
        } else {
            advertText.setText(Html.fromHtml(scrolling));
            advertText.setSelected(true);
        }

        // A web URL of exactly "0", in any case, hides the web button.
        if (webUrl.equalsIgnoreCase("0")) {
            webViewButton.setVisibility(View.GONE);
        } else {
            webViewButton.setVisibility(View.VISIBLE);
        }

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the app name, a fixed sentence and the share link taken from
                // the static field.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + "App Download Below Link  \n  " + shareLink);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
            }
        });

        // Rebuilds the launch intent from the static getters, so values written by the latest
        // response replace those this instance started with, then finishes this instance.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LiveVideoViewActivity.this, LiveVideoViewActivity.class);
                intent.putExtra("weburl", LiveVideoViewActivity.getWebUrl());
                intent.putExtra("app_url", LiveVideoViewActivity.getAppUrl());
                intent.putExtra("live_status", LiveVideoViewActivity.getLiveStatus());
                intent.putExtra("breaking_status", LiveVideoViewActivity.getBreakingStatus());
                intent.putExtra("logo_status", LiveVideoViewActivity.getLogoStatus());
                intent.putExtra("scroling", LiveVideoViewActivity.getScrolling());
                intent.putExtra("sharelink", LiveVideoViewActivity.getShareLink());
                // Reads the first client of the last response; without one it passes on the
                // current image.
                intent.putExtra("live_off_image", getPlaylinksRes(LiveVideoViewActivity.this) != null && getPlaylinksRes(LiveVideoViewActivity.this).getClients() != null
                        && !getPlaylinksRes(LiveVideoViewActivity.this).getClients().isEmpty()
                        ? getPlaylinksRes(LiveVideoViewActivity.this).getClients().get(0).getImage() : liveOffImage);
                startActivity(intent);
                finish();
            }
        });

        webViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the web screen with the current web URL under the title "Web", then
                // finishes this screen.
                Intent intent = new Intent(LiveVideoViewActivity.this, WebViewActivitys.class);
                intent.putExtra("titleStr", "Web");
                intent.putExtra("weburl", webUrl);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        // The Handler is created here on the main thread, so Update runs there even though the
        // Timer fires on its own background thread.
        viewPager = findViewById(R.id.vp_slider);
        final Handler handler = new Handler();
        // advances the breaking news slider, wrapping from the last page back to the first
        final Runnable Update = new Runnable() {
            public void run() {
                // With three news items the timer visits pages 0, 1, 2, 0 and so on. With an empty
                // list, size() - 1 is -1, so the position stays 0.
                if (sliderPosition >= newsList.size() - 1) {
                    sliderPosition = 0;
                } else {
                    sliderPosition = sliderPosition + 1;
                }
                getViewPager(LiveVideoViewActivity.this).setCurrentItem(sliderPosition, true);
            }

        };


        // The first tick comes after 100 ms and then one every 3000 ms. The timer runs from
        // onCreate, before any news has arrived.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 100, 3000);
    }

    /**
     * Releases the player and stops the slider's timer when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
        timer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused while the activity is not in the foreground and resumed in onResume.
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.resume();
    }

    /**
     * Shows a spinner dialog, builds a new Retrofit client on each call and queues the request.
     * The dialog is dismissed after a response or a failure, and also if building or queuing
     * throws.
     */
    public void playlinksService(PlaylinksReq reqBody) {
        try {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait......");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgress(0);
        progressDialog.show();
        // The base URL comes from the playlinks.url system property, falling back to the built-in
        // address, and Jackson parses the body into PlaylinksRes.
        retrofit = new Retrofit
                .Builder()
                .baseUrl(System.getProperty("playlinks.url", "https://tvservice.example/admin/service/"))
                .addConverterFactory(JacksonConverterFactory.create())
                .build();
        restApi = retrofit.create(RestAPI.class);
        // enqueue returns at once; onResponse and onFailure run later on the main thread.
        restApi.getPlaylinksResResCall(reqBody).enqueue(new Callback<PlaylinksRes>() {
            @Override
            public void onResponse(Call<PlaylinksRes> call, Response<PlaylinksRes> response) {
                // An unsuccessful HTTP status skips every update but still reaches the dismiss
                // below.
                if (response.isSuccessful()) {
                    setPlaylinksRes(LiveVideoViewActivity.this, response.body());
                    // A null or empty client list skips all updates. Only the first client's
                    // fields are read.
                    if (getPlaylinksRes(LiveVideoViewActivity.this).getClients() != null && !getPlaylinksRes(LiveVideoViewActivity.this).getClients().isEmpty()) {
                        keepVersion(getPlaylinksRes(LiveVideoViewActivity.this).getClients().get(0).getVersion());
                        setWebUrl(getPlaylinksRes(LiveVideoViewActivity.this).getClients().get(0).getWeb_url());
                        setAppUrl(getPlaylinksRes(LiveVideoViewActivity.this).getClients().get(0).getApp_url());
                        setLiveStatus(getPlaylinksRes(LiveVideoViewActivity.this).getClients().get(0).getLive_status());
                        setBreakingStatus(getPlaylinksRes(LiveVideoViewActivity.this).getClients().get(0).getBreaking_status());
                        setLogoStatus(getPlaylinksRes(LiveVideoViewActivity.this).getClients().get(0).getLogo_status());
                        setScrolling(getPlaylinksRes(LiveVideoViewActivity.this).getClients().get(0).getScroling());
                        setShareLink(getPlaylinksRes(LiveVideoViewActivity.this).getClients().get(0).getShare_link());
                        // Each breaking-news entry's text is appended in order, then initSlider
                        // attaches an adapter over the same list that the timer steps through.
                        for (int i = 0; i < getPlaylinksRes(LiveVideoViewActivity.this).getClients().get(0).getBreaking_news().size(); i++) {
                            newsList.add(getPlaylinksRes(LiveVideoViewActivity.this).getClients().get(0).getBreaking_news().get(i).getNews());
                        }
                        initSlider(LiveVideoViewActivity.this);
                    }
                }
                // Runs for both successful and unsuccessful statuses, so the spinner never
                // outlives a completed call.
                if (getProgressDialog(LiveVideoViewActivity.this).isShowing()) {
                    getProgressDialog(LiveVideoViewActivity.this).dismiss();
                }
            }

            @Override
            public void onFailure(Call<PlaylinksRes> call, Throwable t) {
                // Network errors and parse errors land here rather than in onResponse.
                Toast.makeText(LiveVideoViewActivity.this, "Failure", Toast.LENGTH_SHORT).show();
                if (getProgressDialog(LiveVideoViewActivity.this).isShowing()) {
                    getProgressDialog(LiveVideoViewActivity.this).dismiss();
                }
            }
        });
        } catch (Exception e) {
            Toast.makeText(this, "Error service", Toast.LENGTH_SHORT).show();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * These static helpers take the activity explicitly and read or write its instance fields,
     * which lets the anonymous callbacks reach them through LiveVideoViewActivity.this.
     */
    public static PlaylinksRes setPlaylinksRes(LiveVideoViewActivity activity, PlaylinksRes playlinksRes) {
        activity.playlinksRes = playlinksRes;
        return playlinksRes;
    }

    public static PlaylinksRes getPlaylinksRes(LiveVideoViewActivity activity) {
        return activity.playlinksRes;
    }

    public static String keepVersion(String result) {
        return result;
    }

    public static ProgressDialog getProgressDialog(LiveVideoViewActivity activity) {
        return activity.progressDialog;
    }

    public static String setAppUrl(String appUrl) {
        LiveVideoViewActivity.appUrl = appUrl;
        return appUrl;
    }

    public static String setLiveStatus(String liveStatus) {
        LiveVideoViewActivity.liveStatus = liveStatus;
        return liveStatus;
    }

    public static String setBreakingStatus(String breakingStatus) {
        LiveVideoViewActivity.breakingStatus = breakingStatus;
        return breakingStatus;
    }

    public static String setLogoStatus(String logoStatus) {
        LiveVideoViewActivity.logoStatus = logoStatus;
        return logoStatus;
    }

    public static String setScrolling(String scrolling) {
        LiveVideoViewActivity.scrolling = scrolling;
        return scrolling;
    }


    /* breaking news slider -- start  */
    public ViewPager viewPager;
    /**
     * Created in onCreate and cancelled in onDestroy.
     */
    public Timer timer;
    /**
     * Written by onPageSelected whenever the user or the timer changes the page.
     */
    public int currentPage;
    /**
     * Next page the timer moves to. A user swipe updates only currentPage, so the timer keeps
     * counting from its own position.
     */
    public int sliderPosition = 0;
    /**
     * Filled by onResponse. The adapter keeps a reference to this same list object rather than a
     * copy.
     */
    public ArrayList<String> newsList = new ArrayList<>();

    public static void initSlider(LiveVideoViewActivity activity) {
        activity.setupSlider();
    }

    public static ViewPager getViewPager(LiveVideoViewActivity activity) {
        return activity.viewPager;
    }

    public static int setCurrentPage(LiveVideoViewActivity activity, int page) {
        activity.currentPage = page;
        return page;
    }

    /**
     * Sets a fresh adapter over newsList, replacing any earlier one, and records each selected
     * page into currentPage.
     */
    public final void setupSlider() {
        if (newsList != null) {
            HomeViewSlidingAdapter newsSliderAdapter = new HomeViewSlidingAdapter(LiveVideoViewActivity.this, newsList);
            viewPager.setAdapter(newsSliderAdapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    setCurrentPage(LiveVideoViewActivity.this, position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }

    }

    /**
     * Shows one page per string in the list, each rendered as HTML in a single TextView from the
     * slider layout.
     */
    public class HomeViewSlidingAdapter extends PagerAdapter {
        public LayoutInflater inflater;
        public Activity activity;
        public ArrayList<String> items;


        public HomeViewSlidingAdapter(Activity activity, ArrayList<String> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            // Page count follows the list's current size.
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflates with attachToRoot false and adds the page to the container itself, then
            // returns the page view as the key that isViewFromObject compares by identity.
            inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View pageLayout = inflater.inflate(R.layout.slider_inflater, container, false);
            TextView txtMsg = pageLayout.findViewById(R.id.slide_txt);

            pageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Same API-level split and marquee selection as the banner text in onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txtMsg.setText(Html.fromHtml(items.get(position), Html.FROM_HTML_MODE_LEGACY));
                txtMsg.setSelected(true);
            } else {
                txtMsg.setText(Html.fromHtml(items.get(position)));
                txtMsg.setSelected(true);
            }


            container.addView(pageLayout);

            return pageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned for this position.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }
    }

/* breaking news slider -- end */
}
