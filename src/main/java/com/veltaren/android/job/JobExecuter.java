/*
 * A job queue that takes each job's priority from the job itself. addJob passes the Priority
 * ordinal, so SYNC becomes 0 and USER_FACING becomes 1, and returns the job id.
 */
package com.veltaren.android.job;

import android.content.Context;

import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;

public class JobExecuter extends JobManager {
    public JobExecuter(Context context, Configuration config) {
        super(context, config);
    }

    public long addJob(UdemyBaseJob job) {
        return addJob(job.getPriority().ordinal(), job);
    }
}
