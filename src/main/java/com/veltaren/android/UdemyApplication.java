/*
 * Builds one Dagger object graph at startup and shares it. onCreate creates the graph from
 * UdemyModule and injects the application, which fills jobExecuter. Fragments and queued jobs then
 * fill their @Inject fields from the same graph through inject.
 */
package com.veltaren.android;

import android.app.Application;

import com.path.android.jobqueue.config.Configuration;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.dao.CourseModel;
import com.veltaren.android.job.GetFraudUserJob;
import com.veltaren.android.job.JobExecuter;
import com.veltaren.android.job.LectureMarkCompleteJob;
import com.veltaren.android.job.SendUpdateLoggedInUserJob;
import com.veltaren.android.job.UpdateMyCourses;
import com.veltaren.android.lecture.ArticleLectureFragment;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;
import de.greenrobot.event.EventBus;

import javax.inject.Inject;
import javax.inject.Singleton;

public class UdemyApplication extends Application {
    ObjectGraph objectGraph;
    @Inject
    public JobExecuter jobExecuter;

    @Override
    public void onCreate() {
        super.onCreate();
        objectGraph = ObjectGraph.create(new UdemyModule(this));
        objectGraph.inject(this);
    }

    public void inject(Object target) {
        objectGraph.inject(target);
    }

    /**
     * Writes synchronously with commit into the same UserInfo file that BaseLectureFragment and
     * AppTest read.
     */
    public void addToSharedPref(String key, String value) {
        getSharedPreferences("UserInfo", MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Dagger 1 injects only the classes listed here, matched by the runtime class of the object
     * passed in. That is why ArticleLectureFragment is listed rather than its base class.
     */
    @Module(injects = {UdemyApplication.class, GetFraudUserJob.class, SendUpdateLoggedInUserJob.class,
            UpdateMyCourses.class, LectureMarkCompleteJob.class, ArticleLectureFragment.class})
    static class UdemyModule {
        private final UdemyApplication app;

        UdemyModule(UdemyApplication app) {
            this.app = app;
        }

        @Provides
        UdemyApplication provideApplication() {
            return app;
        }

        // This is not @Singleton, but EventBus.getDefault returns one process-wide bus, so every
        // injection site and AppTest's subscriber share it.
        @Provides
        EventBus provideEventBus() {
            return EventBus.getDefault();
        }

        @Provides
        @Singleton
        CourseModel provideCourseModel() {
            return new CourseModel(app);
        }

        // There is one client per graph. It still follows later changes to the base URL property
        // and to the token, since UdemyAPI.create reads both on each request.
        @Provides
        @Singleton
        UdemyAPI.UdemyAPIClient provideApiClient() {
            return UdemyAPI.create();
        }

        // The injector makes the queue pass each job to inject, which is how fields such as
        // LectureMarkCompleteJob.udemyApi get filled.
        @Provides
        @Singleton
        JobExecuter provideJobExecuter() {
            return new JobExecuter(app, new Configuration.Builder(app).injector(app::inject).build());
        }
    }
}
