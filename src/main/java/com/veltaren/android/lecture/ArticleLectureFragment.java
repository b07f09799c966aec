/*
 * Shows an article lecture's HTML body in a WebView. The static block registers the class with
 * LectureFragmentFactory under "Article". onAssetViewCreated calls initializeAsset to find and
 * configure the WebView. addAsset then loads the content once, guarded by isAssetPrepared, and
 * destroyAsset detaches and destroys the view. The playback hooks are empty, the asset always
 * reports itself as playing at position 0, and getCurrentProgress queues a mark-complete job and
 * reports full progress.
 */
package com.veltaren.android.lecture;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.veltaren.android.R;
import com.veltaren.android.helper.L;
import com.veltaren.android.job.LectureMarkCompleteJob;
import com.veltaren.android.util.GenericWebViewClient;

import org.apache.commons.lang3.StringUtils;

public class ArticleLectureFragment extends BaseLectureFragment {
    static {
        LectureFragmentFactory.registerAssetView("Article", ArticleLectureFragment.class);
    }

    WebView webView;

    @Override
    int getContentLayoutId() {
        return R.layout.asset_article_view;
    }

    @Override
    void onAssetViewCreated(View assetView, Bundle savedInstanceState){
        initializeAsset();
    }

    public boolean isAssetPlaying() {
        return true;
    }

    public int getAssetPosition() {
        return 0;
    }

    @Override
    public void initializeAsset() {
        webView = mAssetViewGroup.findViewById(R.id.assetArticleWebView);
        webView.setWebViewClient(new GenericWebViewClient());

        webView.setLayoutParams(getAssetContainerLayoutParams(webView));

        webView.getSettings().setAllowFileAccess(true);

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {

                // Only a finger lift is handled. Returning false below lets the WebView still
                // process the touch for scrolling and links.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // show title
                    SharedPreferences sp = getUserSharedPreferences();
                    int orientation = sp.getInt("com.veltaren.android.sa.wordpressBasicsHowTo.user.lecture_orientation",
                            Configuration.ORIENTATION_PORTRAIT);

                    // The title is shown only when the stored lecture orientation is landscape and
                    // the action bar background is hidden; a missing preference counts as
                    // portrait.
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE && mLectureActionBarBg.getVisibility() == LinearLayout.GONE) {
                        showLandscapeLectureTitle();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void addAsset() {
        if (mLecture != null && webView != null && !isAssetPrepared) {
            try {
                String courseContent = mLecture.getAsset().getArticleBodyHTML();

                if (StringUtils.isBlank(courseContent)) {
                    // Blank or missing HTML falls back to a localized placeholder message, so the
                    // view is never empty.
                    courseContent = getString(R.string.no_content_for_article);
                }

                // The prepended style caps images at 90% of the width, so wide images fit without
                // horizontal scrolling.
                webView.loadDataWithBaseURL(null, "<style>img { max-width:90%; }</style>" + courseContent, "text/html", "utf-8", null);
            } catch (Throwable ex) {
                L.e(ex);
            }

            // The flag is set even when loading threw, so a failed article is not retried by later
            // addAsset calls.
            isAssetPrepared = true;
        }
    }

    @Override
    public void startAsset() {
    }

    @Override
    public void stopAsset() {
    }

    @Override
    public void releaseAsset() {

    }

    @Override
    public void destroyAsset() {
        // The view is taken out of its parent and stripped of its client and children before
        // destroy releases it.
        mAssetViewGroup.removeView(webView);
        webView.setWebViewClient(null);
        webView.removeAllViews();
        webView.destroy();
    }

    void orientationUpdated(int orientation) {
        // The layout params are recomputed from the container for the new orientation.
        webView.setLayoutParams(getAssetContainerLayoutParams(webView));
    }

    ProgressResponse getCurrentProgress() {
        jobExecuter.addJob(new LectureMarkCompleteJob(mLecture, true));
        // Articles are always marked as complete.
        return new ProgressResponse(false, 1, 1);
    }
}
