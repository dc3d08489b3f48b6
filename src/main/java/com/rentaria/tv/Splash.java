/*
 * Shows a splash screen, waits one second, then fetches the settings record and routes on its
 * first client. When that client's version is present and differs from "1.6", a non-cancelable
 * dialog offers the share link as an update; otherwise its settings go as intent extras to
 * LiveVideoViewActivity and the splash finishes. No network, a failed call and an empty client
 * list each leave the user on the splash with a toast, where refresh restarts the whole sequence.
 */
package com.rentaria.tv;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rentaria.tv.utils.PlaylinksReq;
import com.rentaria.tv.utils.PlaylinksRes;
import com.rentaria.tv.utils.RestAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class Splash extends AppCompatActivity {

    public Retrofit retrofit;
    public RestAPI restApi;
    public ProgressDialog progressDialog;
    public PlaylinksRes playlinksRes;
    /**
     * Filled from the first client in onResponse and copied into the extras for the live screen.
     */
    public String version, webUrl, appUrl, liveStatus, breakingStatus, logoStatus, scrolling, shareLink;

    public static PlaylinksRes getPlaylinksRes(Splash context) {
        return context.playlinksRes;
    }

    public static ProgressDialog getProgressDialog(Splash context) {
        return context.progressDialog;
    }

    /**
     * Returns true only when an active network exists and is connected.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // The check and the request start 1000 ms after onCreate, so the splash layout is on
        // screen for at least that long.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (checkInternet()) {
                        PlaylinksReq playlinksReq = new PlaylinksReq();
                        playlinksReq.setSlno("6");
                        playlinksService(playlinksReq);
                    } else {
                        Toast.makeText(Splash.this, "Please check network", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }, 1000);

    }

    /* app update check -- start  */
    public void playlinksService(PlaylinksReq reqBody) {
        // Same dialog and client setup as the live screen; both callbacks dismiss the spinner.
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please Wait......");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgress(0);
            progressDialog.show();
            retrofit = new Retrofit
                    .Builder()
                    .baseUrl(System.getProperty("playlinks.url", "https://tvservice.example/admin/service/"))
                    .addConverterFactory(JacksonConverterFactory.create())
                    .build();
            restApi = retrofit.create(RestAPI.class);
            restApi.getPlaylinksResResCall(reqBody).enqueue(new Callback<PlaylinksRes>() {
                @Override
                public void onResponse(Call<PlaylinksRes> call, Response<PlaylinksRes> response) {
                    // A splash that was left before its answer came opens nothing.
                    if (response.isSuccessful() && !isFinishing()) {
                        setPlaylinksRes(Splash.this, response.body());
                        if (getPlaylinksRes(Splash.this).getClients() != null && !getPlaylinksRes(Splash.this).getClients().isEmpty()) {
                            // Only the first client's fields are read, matching what the live
                            // screen reads.
                            version = getPlaylinksRes(Splash.this).getClients().get(0).getVersion();
                            webUrl = getPlaylinksRes(Splash.this).getClients().get(0).getWeb_url();
                            appUrl = getPlaylinksRes(Splash.this).getClients().get(0).getApp_url();
                            liveStatus = getPlaylinksRes(Splash.this).getClients().get(0).getLive_status();
                            breakingStatus = getPlaylinksRes(Splash.this).getClients().get(0).getBreaking_status();
                            logoStatus = getPlaylinksRes(Splash.this).getClients().get(0).getLogo_status();
                            scrolling = getPlaylinksRes(Splash.this).getClients().get(0).getScroling();
                            shareLink = getPlaylinksRes(Splash.this).getClients().get(0).getShare_link();

                            // A null version goes straight to the live screen. Any other value
                            // than "1.6", such as "1.5" or "1.7", shows the update popup and keeps
                            // the user on the splash.
                            if (version != null && !"1.6".equals(version)) {
                                showPopup(shareLink);
                            } else {
                                Intent intent = new Intent(Splash.this, LiveVideoViewActivity.class);
                                intent.putExtra("weburl", webUrl);
                                intent.putExtra("app_url", appUrl);
                                intent.putExtra("live_status", liveStatus);
                                intent.putExtra("breaking_status", breakingStatus);
                                intent.putExtra("logo_status", logoStatus);
                                intent.putExtra("scroling", scrolling);
                                intent.putExtra("sharelink", shareLink);
                                // The offline image is read straight from the response rather than
                                // from a field.
                                intent.putExtra("live_off_image", getPlaylinksRes(Splash.this).getClients().get(0).getImage());
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // A null or empty client list ends here without leaving the splash.
                            Toast.makeText(Splash.this, "No Details", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Dismissed whether or not the response was used, including when the splash is
                    // already finishing.
                    if (getProgressDialog(Splash.this).isShowing()) {
                        getProgressDialog(Splash.this).dismiss();
                    }
                }

                @Override
                public void onFailure(Call<PlaylinksRes> call, Throwable t) {
                    Toast.makeText(Splash.this, "Failure", Toast.LENGTH_SHORT).show();
                    if (getProgressDialog(Splash.this).isShowing()) {
                        getProgressDialog(Splash.this).dismiss();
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
     * Starts a new splash instance and finishes this one, which runs the delayed check and fetch
     * again.
     */
    public void refresh(View v) {
        Intent intent = new Intent(Splash.this, Splash.class);
        startActivity(intent);
        finish();
    }

    /**
     * Back presses and outside touches cannot dismiss the dialog. Tapping the text opens the URI
     * with ACTION_VIEW, and the dialog stays shown after that.
     */
    public void showPopup(final String uri) {
        final Dialog dialog = new Dialog(Splash.this);
        dialog.setContentView(R.layout.popup_version_update_layout);
        dialog.setCancelable(false);

        TextView updateTextView = dialog.findViewById(R.id.update_textView);
        updateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            }
        });

        dialog.show();
    }

    public static PlaylinksRes setPlaylinksRes(Splash context, PlaylinksRes playlinksRes) {
        context.playlinksRes = playlinksRes;
        return playlinksRes;
    }

}
