/*
 * The two API calls run in order, so if getMe throws, the SSO request is never made and nothing
 * new is stored. Failures are not caught here; they reach the job framework, and
 * shouldReRunOnThrowable asks for a rerun in every case.
 */
package com.veltaren.android.job;

import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.dao.model.User;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

/**
 * This retrieves the current user information from the API, and saves the email/Uservoice sso link
 * to shared prefs
 */
public class SendUpdateLoggedInUserJob extends UdemyBaseJob {
    public SendUpdateLoggedInUserJob() {
        super(false);
    }

    @Override
    public Priority getPriority() {
        return Priority.USER_FACING;
    }

    @Inject
    transient UdemyApplication udemyApplication;
    @Inject
    transient UdemyAPI.UdemyAPIClient apiClient;

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        User loggedInUser = apiClient.getMe();

        // A blank email is skipped, which leaves any previously stored email in place; a null user
        // from getMe throws here.
        if (StringUtils.isNotBlank(loggedInUser.getEmail())) {
            udemyApplication.addToSharedPref("com.veltaren.android.sa.wordpressBasicsHowTo.user.logged_in_user_email", loggedInUser.getEmail());
        }

        String loggedInUserSSO = apiClient.postUserVoiceSSO();

        // As with the email, a blank SSO string is never written over a stored one.
        if (StringUtils.isNotBlank(loggedInUserSSO)) {
            udemyApplication.addToSharedPref("com.veltaren.android.sa.wordpressBasicsHowTo.user.logged_in_user_uservoice_sso", loggedInUserSSO);
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Every throwable, including auth failures, requests another run.
        return true;
    }
}
