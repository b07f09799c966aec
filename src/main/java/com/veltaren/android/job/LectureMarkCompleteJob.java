/*
 * Sends whether one lecture is complete. It runs as a network-requiring job at SYNC priority and
 * is retried on any failure except an HTTP 405.
 */
package com.veltaren.android.job;

import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.dao.model.Lecture;

import javax.inject.Inject;

public class LectureMarkCompleteJob extends UdemyBaseJob {
    /**
     * transient keeps the client out of the job's serialized form; the queue's injector fills this
     * field.
     */
    @Inject
    transient UdemyAPI.UdemyAPIClient udemyApi;

    private final Lecture lecture;
    private final boolean complete;

    public LectureMarkCompleteJob(Lecture lecture, boolean complete) {
        super(true);
        this.lecture = lecture;
        this.complete = complete;
    }

    @Override
    public Priority getPriority() {
        return Priority.SYNC;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {
        udemyApi.markLectureComplete(lecture.getId(), complete);
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A failed connection carries no response and is retried; a 405 ends the job without a
        // retry.
        return !isNotAuth405Exception(throwable);
    }
}
