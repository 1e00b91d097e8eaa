/*
 * Hosts every screen's content inside a shared base layout and adds the behaviour all screens have
 * in common. On first use, the `setContentView` and `addContentView` overrides inflate
 * `activity_base` once. They then place the subclass's views inside its `base_container`. The
 * class also locks phones to portrait and makes back presses either finish the screen or arm a
 * double-press-to-leave window, depending on `needAnimation()`. It forwards lifecycle and intent
 * events to the Batch SDK and offers `checkAppVersion()`, which asks Google Play for a newer
 * version and shows a blocking download dialog.
 */
package com.landaza.generic.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.batch.android.Batch;
import com.github.javiersantos.appupdater.AppUpdaterUtils;
import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;
import com.landaza.generic.R;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Container inside `activity_base` that receives subclass content; it is null until
     * `ensureSubDecor()` first runs.
     */
    private ViewGroup mBaseContainer;
    /**
     * Keeps `activity_base` from being inflated more than once per activity instance.
     */
    private boolean mSubDecorInitialized;

    /**
     * Double clic to exit trick
     */
    private Boolean mExit = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced only when the `isTablet` resource is false, so tablets keep free
        // rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Must come first, because `mBaseContainer` is null until the base layout exists.
        ensureSubDecor();
        // Clearing first makes a repeated `setContentView` replace the content instead of stacking
        // layouts.
        mBaseContainer.removeAllViews();
        LayoutInflater.from(this)
                .inflate(layoutResID, mBaseContainer);
    }

    @Override
    public void setContentView(View view) {
        ensureSubDecor();
        mBaseContainer.removeAllViews();
        mBaseContainer.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ensureSubDecor();
        mBaseContainer.removeAllViews();
        mBaseContainer.addView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        ensureSubDecor();
        // Unlike `setContentView`, this does not clear the container, so views are appended to the
        // existing content.
        mBaseContainer.addView(view, params);
    }

    //-----------------//
    //-- Private API --//
    //-----------------//

    private void ensureSubDecor() {
        // We need to wrap the inflated view with our sub-decor
        if (!mSubDecorInitialized) {
            // Call super.setContentView to init the whole app layout
            super.setContentView(R.layout.activity_base);
            mSubDecorInitialized = true;

            // Only looked up after `super.setContentView()`, because `base_container` exists only
            // once `activity_base` is inflated.
            mBaseContainer = (ViewGroup) findViewById(R.id.base_container);
        }
    }

    public void showLoading(boolean isVisible) {
        // Searches the whole window, so the progress bar may live in the base layout or the
        // subclass layout; when none exists the call does nothing.
        View progressBar = findViewById(R.id.progress_bar);
        if (progressBar != null) {
            if (isVisible) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Abstract method to know if the activity needs or not the slide animation on back press
     *
     * @return true if the animation is needed otherwise false
     */
    public abstract boolean needAnimation();

    /**
     * On back pressed we call finish() if flag needAnimation is true.
     */
    @Override
    public void onBackPressed() {
        // Screens returning true simply close on back. Otherwise a first press only warns, and a
        // second press within 3 seconds sends the task to the background.
        if (needAnimation()) {
            finish();
        } else if (mExit) {
            // Moves the whole task behind other apps instead of finishing this activity.
            moveTaskToBack(true);
        } else {
            Toast.makeText(this, R.string.android_again_to_quit, Toast.LENGTH_SHORT).show();
            mExit = true;
            // Clears the armed flag after 3 * 1000 = 3000 ms, so a second press at 3.5 s shows the
            // toast again instead of leaving.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mExit = false;
                }
            }, 3 * 1000);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes this screen on toolbar up, then lets the superclass report the result.
        finish();
        return super.onSupportNavigateUp();
    }

    //////////////////////////
    //////////BATCH //////////
    //////////////////////////

    @Override
    protected void onStart() {
        super.onStart();
        // Batch is notified after the superclass start; on stop it is notified before the
        // superclass stop.
        Batch.onStart(this);
    }

    @Override
    protected void onStop() {
        Batch.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Batch.onStop(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Lets Batch inspect intents delivered to an already running activity before normal
        // handling.
        Batch.onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

    protected void checkAppVersion() {
        AppUpdaterUtils appUpdaterUtils = new AppUpdaterUtils(this);
        // Version information is fetched from the Google Play listing.
        appUpdaterUtils.setUpdateFrom(UpdateFrom.GOOGLE_PLAY);
        appUpdaterUtils.withListener(new AppUpdaterUtils.UpdateListener() {
            @Override
            public void onSuccess(final Update update, Boolean isUpdateAvailable) {

                if (isUpdateAvailable) {

                    // The dialog is not cancelable, so back or outside taps do not dismiss it; the
                    // only action opens the update.
                    new MaterialDialog.Builder(BaseActivity.this)
                            .cancelable(false)
                            .title(R.string.appupdater_title)
                            .content(getString(R.string.appupdater_description, update.getLatestVersion(), getString(R.string.app_name)))
                            .positiveText(R.string.appupdater_download)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // Opens the download URL reported by the updater with whatever
                                    // app handles `ACTION_VIEW`.
                                    intent.setData(Uri.parse(update.getUrlToDownload().toString()));
                                    startActivity(intent);
                                }
                            })
                            .show();
                }
            }

            // Lookup failures are ignored and nothing is shown to the user.
            @Override
            public void onFailed(AppUpdaterError error) {
            }
        });
        // Nothing is fetched until `start()` is called; results arrive through the listener above.
        appUpdaterUtils.start();
    }
}
