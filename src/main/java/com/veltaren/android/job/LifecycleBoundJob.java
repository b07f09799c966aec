/*
 * Base for jobs with a group id. onRun passes straight to the subclass's onSafeRun, and
 * runSyncDbBlock runs its block at once on the job's own thread.
 */
package com.veltaren.android.job;

public abstract class LifecycleBoundJob extends UdemyBaseJob {
    protected LifecycleBoundJob(boolean requiresNetwork, String groupId) {
        super(requiresNetwork, groupId);
    }

    @Override
    public void onRun() throws Throwable {
        onSafeRun();
    }

    protected abstract void onSafeRun() throws Exception;

    protected void runSyncDbBlock(Runnable block) {
        block.run();
    }
}
