/*
 * Shows one lecture by adding the fragment that LectureFragmentFactory picks for the lecture in
 * the Intent.
 */
package com.veltaren.android.lecture;

import android.app.Activity;
import android.os.Bundle;

import com.veltaren.android.dao.model.Lecture;

public class LectureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            Lecture lecture = (Lecture) getIntent().getSerializableExtra("lecture");
            getFragmentManager().beginTransaction().add(android.R.id.content, LectureFragmentFactory.newLectureFragment(this, lecture)).commit();
        }
    }
}
