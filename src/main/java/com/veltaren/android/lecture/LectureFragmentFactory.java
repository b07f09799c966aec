/*
 * Maps asset types to lecture fragment classes and builds the fragment for a lecture, with the
 * lecture as its argument.
 */
package com.veltaren.android.lecture;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import com.veltaren.android.dao.model.Lecture;

import java.util.HashMap;
import java.util.Map;

public class LectureFragmentFactory {
    private static final Map<String, Class<? extends BaseLectureFragment>> assetViews = new HashMap<>();

    static {
        // A fragment class registers itself as it is initialized.
        try {
            // Class.forName initializes the class, which a class literal alone does not, so the
            // class's self-registration runs before any lookup.
            Class.forName(ArticleLectureFragment.class.getName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void registerAssetView(String assetType, Class<? extends BaseLectureFragment> fragmentClass) {
        assetViews.put(assetType, fragmentClass);
    }

    public static BaseLectureFragment newLectureFragment(Context context, Lecture lecture) {
        Bundle args = new Bundle();
        args.putSerializable("lecture", lecture);
        // Fragment.instantiate sets the arguments, so the system can recreate the fragment with
        // the same lecture. An asset type with no registered class makes get return null, and this
        // line throws a NullPointerException.
        return (BaseLectureFragment) Fragment.instantiate(context, assetViews.get(lecture.getAsset().getAssetType()).getName(), args);
    }
}
