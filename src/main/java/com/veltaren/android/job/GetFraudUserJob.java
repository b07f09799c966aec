/*
 * Asks the API whether the given user is flagged and records the answer as the can_buy_courses
 * boolean in the "UserInfo" shared preferences. A returned user whose id matches stores false, and
 * a RetrofitError carrying HTTP 404 stores true. Every other failure is caught and ignored, so the
 * stored flag keeps its previous value and onRun never throws.
 */
package com.veltaren.android.job;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.dao.model.User;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import retrofit.RetrofitError;

public class GetFraudUserJob extends UdemyBaseJob {

    @Inject
    transient UdemyApplication udemyApplication;

    @Inject
    transient UdemyAPI.UdemyAPIClient udemyApi;

    @Inject
    transient EventBus eventBus;

    private Long userId;

    public GetFraudUserJob(Long userId) {
        super(true);
        this.userId = userId;
    }

    @Override
    public Priority getPriority() {
        return Priority.USER_FACING;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {
        SharedPreferences sp = udemyApplication.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        try {
            User user = udemyApi.checkFraudUser(userId);

            // The ids are compared as primitive longs because == on two Long objects compares
            // references; a null id throws inside the try and ends up ignored.
            if (user != null && user.getId().longValue() == userId.longValue()) {
                // User is flagged, disallow buying courses
                sp.edit().putBoolean("com.veltaren.android.sa.wordpressBasicsHowTo.can_buy_courses", false).commit();
            }
        }
        catch (Throwable t) {
            if (t instanceof RetrofitError) {

                RetrofitError retroError = (RetrofitError) t;

                // Network failures carry no response, so only a real 404 status counts as "not
                // flagged".
                if (retroError.getResponse() != null && retroError.getResponse().getStatus() == 404) {
                    // User is not flagged, allow buying courses
                    sp.edit().putBoolean("com.veltaren.android.sa.wordpressBasicsHowTo.can_buy_courses", true).commit();
                }
            }
        }

    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Reruns unless isNotAuth405Exception reports the throwable.
        return !isNotAuth405Exception(throwable);
    }
}
