/*
 * Common base for the app's jobs. Each job names a Priority that JobExecuter turns into a queue
 * priority, and can test whether a failure was an HTTP 405.
 */
package com.veltaren.android.job;

import com.path.android.jobqueue.BaseJob;

import retrofit.RetrofitError;

public abstract class UdemyBaseJob extends BaseJob {
    /** In rising order: the job queue runs higher priorities first. */
    public enum Priority {
        SYNC, USER_FACING
    }

    protected UdemyBaseJob(boolean requiresNetwork) {
        super(requiresNetwork);
    }

    protected UdemyBaseJob(boolean requiresNetwork, String groupId) {
        super(requiresNetwork, groupId);
    }

    public abstract Priority getPriority();

    /**
     * True only for a RetrofitError that has a response with status 405. Network failures have no
     * response, so they give false.
     */
    protected boolean isNotAuth405Exception(Throwable throwable) {
        return throwable instanceof RetrofitError && ((RetrofitError) throwable).getResponse() != null
                && ((RetrofitError) throwable).getResponse().getStatus() == 405;
    }
}
