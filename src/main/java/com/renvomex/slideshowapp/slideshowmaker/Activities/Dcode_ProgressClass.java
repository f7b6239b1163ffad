/*
 * Shows the progress of a video build and opens the finished video. In onResume the activity
 * registers itself with the application singleton as the progress receiver, and in onStop it
 * clears that registration. Image-phase progress fills 0–25 of the bar and video-phase progress
 * fills 25–100. Each update runs a 300 ms animation from the last accepted value to the new one,
 * which drives the percentage text, four progress views and a red-to-green wave colour. When the
 * finish callback arrives, the activity stores the path, shows an interstitial ad and then the
 * player, clears the selected images and temp folder, and finishes; a confirmed cancel returns to
 * the edit screen.
 */
package com.renvomex.slideshowapp.slideshowmaker.Activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.jlmd.animatedcircleloadingview.AnimatedCircleLoadingView;
import com.renvomex.slideshowapp.slideshowmaker.Application.MyApplication;
import com.renvomex.slideshowapp.slideshowmaker.FolderGallery.view.CircleProgressbar;
import com.renvomex.slideshowapp.slideshowmaker.FolderGallery.view.CircularFillableLoaders;
import com.renvomex.slideshowapp.slideshowmaker.LoadIntrestialAd;
import com.renvomex.slideshowapp.slideshowmaker.R;
import com.renvomex.slideshowapp.slideshowmaker.Services.CreateVideoService;
import com.renvomex.slideshowapp.slideshowmaker.Utils.OnProgressReceiver;
import com.renvomex.slideshowapp.slideshowmaker.Utils.Utils;
import com.renvomex.slideshowapp.slideshowmaker.videolib.libffmpeg.FileUtils;
import com.white.progressview.CircleProgressView;

import java.io.File;

public class Dcode_ProgressClass extends AppCompatActivity implements OnProgressReceiver {

    /**
     * from and to hold the hue, saturation and value of the start and end colours; initiate fills
     * them before any animation can read them.
     */
    final float[] from = new float[3];
    final float[] to = new float[3];
    final float[] hsv = new float[3];
    /**
     * Target of the last accepted update, on the 0–100 scale; the next animation starts from here.
     */
    float lastProg = 0;
    /**
     * True while no progress animation is running. Updates that arrive while it is false are
     * dropped whole, and lastProg keeps the last accepted target.
     */
    boolean isComplate = true;
    private AnimatedCircleLoadingView animatedCircleLoadingView;
    private TextView tvProgress;
    private CircularFillableLoaders circularProgress;
    private Animation zoomAnimation;
    private int id;
    private MyApplication application;
    /**
     * Written by onProgressFinish on the calling thread and read back inside the runnable it posts
     * to the UI thread.
     */
    private String newPath;
    TextView cancelButton;


    private CircleProgressbar circularProgressnew;


    private int startColor;
    private int endColor;
    private TextView txt;
    private CircleProgressView mCircleProgressFillIn;


    /**
     * initiate must run before startLoading, because startLoading uses the loading view that
     * initiate looks up. bindviewAllId must run before the listener is set, because it binds
     * cancelButton.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);

        // Keeps the display on for as long as this window is shown during encoding.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        application = MyApplication.getInstance();

        bindviewAllId();


        initiate();
        startLoading();
        startPercentMockThread();


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Dcode_ProgressClass.this);
                builder.setMessage("Are you sure want to cancel this process ?");
                builder.setPositiveButton("Go Back",new goback()).setNegativeButton("Stay here",null);
                builder.create().show();
            }
        });


    }

    /**
     * Puts the loading view in determinate mode, so the setPercent calls in changeBgColor move it.
     */
    private void startLoading() {
        animatedCircleLoadingView.startDeterminate();
    }

    private void startPercentMockThread() {
        Runnable mockThreadTask = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                for (int percent = 0; percent <= 100; percent++) {

                }
            }
        };
        final Thread thread = new Thread(mockThreadTask);
        thread.start();
    }

    /**
     * Starts the looping zoom on the icon and colours the fill-in ring. The reached part uses the
     * primary colour and the unreached part uses the same colour at 30% alpha.
     */
    private void bindviewAllId() {
        zoomAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in_out_progress);
        findViewById(R.id.ivProgress).startAnimation(zoomAnimation);
        circularProgress = findViewById(R.id.circularProgress);

        circularProgressnew = findViewById(R.id.circularProgressnew);


        tvProgress = findViewById(R.id.tvProgress);
        txt = findViewById(R.id.txt);
        mCircleProgressFillIn = findViewById(R.id.circle_progress_fill_in);
        mCircleProgressFillIn.setReachBarColor(getResources().getColor(R.color.colorPrimary));
        mCircleProgressFillIn.setNormalBarColor(adjustAlpha(getResources().getColor(R.color.colorPrimary), 0.3f));
        cancelButton = findViewById(R.id.cancel_action);
    }

    /**
     * Red is the colour at 0 percent and green the colour at 100; both are also converted to HSV
     * for the per-frame blend.
     */
    private void initiate() {
        animatedCircleLoadingView = findViewById(R.id.circle_loading_view);
        startColor = getResources().getColor(R.color.red_material);
        endColor = getResources().getColor(R.color.m_green_accent);

        Color.colorToHSV(startColor, from);
        Color.colorToHSV(endColor, to);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From here on the application forwards progress and finish events to this activity.
        application.setOnProgressReceiver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unregistering stops callbacks from touching views after the activity is hidden.
        application.setOnProgressReceiver(null);


        // If the build service is still running when the screen stops, the activity finishes
        // instead of staying in the back stack.
        if (MyApplication.isMyServiceRunning(Dcode_ProgressClass.this, CreateVideoService.class)) {
            finish();
        }

    }

    /**
     * Can be called off the UI thread, so the navigation work is posted with runOnUiThread.
     */
    @Override
    public void onProgressFinish(String newPath) {

        this.newPath = newPath;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Video preview
                loadVideoPlayActivity(Dcode_ProgressClass.this.newPath);


            }
        });

    }

    /**
     * The player opens only from onAdClose. The cleanup and finish below run as soon as showAds
     * returns, without waiting for the ad to close.
     */
    @SuppressLint("WrongConstant")
    private void loadVideoPlayActivity(String videoPath) {
        Utils.NEW_VIDEO_PATH = videoPath;

        LoadIntrestialAd.Builder.build(R.string.interstitial_full_screen, this).showAds(new LoadIntrestialAd() {
            @Override
            public void onAdClose() {

                Intent i = new Intent(Dcode_ProgressClass.this, Dcode_ShowVideoClass.class);
                // NEW_TASK together with CLEAR_TOP lets the player start even though this activity
                // finishes right after the request.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("path", videoPath);
                startActivity(i);
            }
        });

        // The selected images are cleared and the temp folder is removed once the finished video
        // path is known.
        application.getSelectedImages().clear();
        File SDCardRoot = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        // The temp folder sits at external storage root, then Pic2Video, then .temp1.
        File videoDir = new File(SDCardRoot, "Pic2Video");
        File temp = new File(videoDir, ".temp1");
        if (temp.exists()) {
            FileUtils.deleteFile(temp);
        }

        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Blends two colours channel by channel in a straight line, with fraction from 0 to 1; the
     * cast truncates each result. For example, fraction 0.5 from red 0 to red 255 gives 0 +
     * (int)127.5 = 127.
     */
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int startA = Color.alpha(startValue);
        int endA = Color.alpha(endValue);
        int startR = Color.red(startValue);
        int endR = Color.red(endValue);
        int startG = Color.green(startValue);
        int endG = Color.green(endValue);
        int startB = Color.blue(startValue);
        int endB = Color.blue(endValue);
        return Color.argb(startA + (int) ((endA - startA) * fraction),
                startR + (int) ((endR - startR) * fraction),
                startG + (int) ((endG - startG) * fraction),
                startB + (int) ((endB - startB) * fraction));
    }

    /**
     * progress is on the 0–100 scale. Each accepted call animates from lastProg to progress over
     * 300 ms with a linear interpolator.
     */
    private synchronized void changeBgColor(float progress) {


        Log.e("progress", "progress__" + progress);
        if (isComplate) {

            final ValueAnimator numberAnimation = ValueAnimator.ofFloat(lastProg, progress);
            numberAnimation.setDuration(300);
            numberAnimation.setInterpolator(new LinearInterpolator());
            numberAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each component moves from from to to in proportion to the animated percent,
                    // so 50 percent lands halfway.
                    hsv[0] = from[0] + (to[0] - from[0]) * (Float) animation.getAnimatedValue() / 100f;
                    hsv[1] = from[1] + (to[1] - from[1]) * (Float) animation.getAnimatedValue() / 100f;
                    hsv[2] = from[2] + (to[2] - from[2]) * (Float) animation.getAnimatedValue() / 100f;
                    float animatedVal = (float) animation.getAnimatedValue();
                    // The pattern pads to five characters with two decimals, so 7.5 shows as
                    // 07.50%.
                    tvProgress.setText(String.format("%05.2f%%", animatedVal));

                    Log.d("TAG", "onAnimationUpdate: "+String.format("%05.2f%%", animatedVal));
                    // setPercent takes an int, so the value is rounded; 42.6 becomes 43.
                    animatedCircleLoadingView.setPercent(Math.round(animatedVal));

                    // Converts the percent to the 0–1 fraction that evaluate expects.
                    float fractionAnim = (float) animation.getAnimatedValue() / 100f;
                    circularProgress.setWaveColor(evaluate(fractionAnim, startColor, endColor));
                    circularProgress.setProgress(animatedVal);
                    circularProgressnew.setProgress(animatedVal);
                    // The cast truncates, so 42.6 shows as 42 on this view.
                    mCircleProgressFillIn.setProgress((int) animatedVal);

                }
            });
            numberAnimation.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationEnd(Animator arg0) {
                    // Ending or cancelling the animation reopens the gate, so the next update is
                    // accepted.
                    isComplate = true;
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {


                }

                @Override
                public void onAnimationStart(Animator arg0) {
                    isComplate = false;
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                    isComplate = true;
                }
            });
            numberAnimation.start();
            // Set as soon as the animation starts, not when it ends, so the next animation begins
            // at this target.
            lastProg = progress;
        }
    }

    @Override
    public void onImageProgressFrameUpdate(final float progress) {

        if (circularProgress != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Image frames fill the first quarter of the bar; for example, 60 percent of
                    // images gives 60 * 25 / 100 = 15.
                    float toChange = progress * 25 / 100;
                    changeBgColor(toChange);
                }
            });
        }
    }

    @Override
    public void onVideoProgressFrameUpdate(final float progress) {

        if (circularProgress != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Video frames fill the remaining three quarters; for example, 40 percent
                    // gives 25 + 30 = 55, and 100 gives 100.
                    float toChange = 25 + (progress * 75 / 100);
                    changeBgColor(toChange);
                }
            });
        }

    }

    /**
     * Scales only the alpha and rounds the result; 255 * 0.3 = 76.5 rounds to 77.
     */
    private int adjustAlpha(int color, float factor) {
        final int alpha = Math.round(Color.alpha(color) * factor);
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            // Returning true swallows the back key, so the process can be left only through the
            // cancel dialog.
            case KeyEvent.KEYCODE_BACK:

                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs when "Go Back" is confirmed. It sends the "action.MAIN" broadcast with a message extra,
     * opens the edit screen with a fade and finishes this activity.
     */
    class goback implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            Intent intent = new Intent("action.MAIN").putExtra("some_msg", "I will be sent!");
            sendBroadcast(intent);


            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyApplication.getInstance().getFolderList();
                }
            });

            Dcode_ProgressClass.this.startActivity(new Intent(Dcode_ProgressClass.this, Dcode_Image_EditActivity.class));

            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();

        }
    }
}
