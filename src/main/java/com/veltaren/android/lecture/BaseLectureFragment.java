/*
 * Shared frame for lecture screens. It reads the Lecture from its arguments and nests the subclass
 * layout inside a common layout with a title bar. It then drives the asset hooks from the fragment
 * lifecycle: add and start on resume, stop on pause, release on stop, destroy with the view.
 * Orientation is saved to UserInfo and, in landscape, hides the bar and title.
 */
package com.veltaren.android.lecture;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltaren.android.R;
import com.veltaren.android.UdemyApplication;
import com.veltaren.android.dao.model.Lecture;
import com.veltaren.android.job.JobExecuter;

import javax.inject.Inject;

public abstract class BaseLectureFragment extends Fragment {
    @Inject
    JobExecuter jobExecuter;

    Lecture mLecture;
    ViewGroup mAssetViewGroup;
    View mLectureActionBarBg;
    TextView mLectureTitle;
    boolean isAssetPrepared;

    abstract int getContentLayoutId();
    abstract void onAssetViewCreated(View assetView, Bundle savedInstanceState);
    public abstract void initializeAsset();
    public abstract void addAsset();
    public abstract void startAsset();
    public abstract void stopAsset();
    public abstract void releaseAsset();
    public abstract void destroyAsset();
    /**
     * Called last in setOrientation, after the bar's visibility is set, so
     * getAssetContainerLayoutParams already reflects the new orientation here.
     */
    abstract void orientationUpdated(int orientation);
    abstract ProgressResponse getCurrentProgress();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((UdemyApplication) getActivity().getApplication()).inject(this);
        // Reads the key LectureFragmentFactory writes, so the fragment must be created with that
        // argument.
        mLecture = (Lecture) getArguments().getSerializable("lecture");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lecture, container, false);
        mAssetViewGroup = view.findViewById(R.id.assetViewGroup);
        mLectureActionBarBg = view.findViewById(R.id.lectureActionBarBg);
        mLectureTitle = view.findViewById(R.id.lectureTitle);
        mLectureTitle.setText(mLecture.getTitle());
        // The layout is inflated with the asset group as its parent but not attached, so it gets
        // that group's layout params. It is then added, and onAssetViewCreated runs before the
        // orientation is first applied.
        View assetView = inflater.inflate(getContentLayoutId(), mAssetViewGroup, false);
        mAssetViewGroup.addView(assetView);
        onAssetViewCreated(assetView, savedInstanceState);
        // This must come after the bar and title are found, since setOrientation changes their
        // visibility. When the view is rebuilt after a rotation, this call applies the orientation
        // again.
        setOrientation(getResources().getConfiguration().orientation);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The asset is added before it is started; onPause, onStop and onDestroyView undo these
        // steps in reverse.
        addAsset();
        startAsset();
    }

    @Override
    public void onPause() {
        stopAsset();
        getCurrentProgress();
        super.onPause();
    }

    @Override
    public void onStop() {
        releaseAsset();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        destroyAsset();
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only when the activity handles the change itself; otherwise the view is rebuilt and
        // onCreateView applies the new orientation.
        setOrientation(newConfig.orientation);
    }

    private void setOrientation(int orientation) {
        getUserSharedPreferences().edit().putInt("com.veltaren.android.sa.wordpressBasicsHowTo.user.lecture_orientation", orientation).commit();
        // For example, ORIENTATION_LANDSCAPE makes both views GONE, while portrait or undefined
        // makes them VISIBLE.
        int barVisibility = orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE;
        mLectureActionBarBg.setVisibility(barVisibility);
        mLectureTitle.setVisibility(barVisibility);
        orientationUpdated(orientation);
    }

    SharedPreferences getUserSharedPreferences() {
        return getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    /**
     * Shows only the title, so in landscape the title appears while the bar background stays
     * hidden.
     */
    void showLandscapeLectureTitle() {
        mLectureTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the asset group. While the bar is visible, the top margin is the bar's layout height:
     * a 48-pixel bar gives topMargin 48. In landscape there is no margin.
     */
    FrameLayout.LayoutParams getAssetContainerLayoutParams(View assetView) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (mLectureActionBarBg.getVisibility() == View.VISIBLE) {
            params.topMargin = mLectureActionBarBg.getLayoutParams().height;
        }
        return params;
    }

    static class ProgressResponse {
        ProgressResponse(boolean isTimeBased, int current, int total) {
        }
    }
}
