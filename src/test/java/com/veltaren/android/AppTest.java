/*
 * Robolectric tests that run real jobs and the lecture screen against StubApiServer over HTTP.
 * They check preferences, the course table, events and views. startApp points the API at the
 * server before each test, and run sets the token, queues a job and waits for it to leave the
 * queue. onEvent collects every posted event for assertUpdate and the tests. The server is static,
 * so tests share its data and only its call log is cleared.
 */
package com.veltaren.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.path.android.jobqueue.JobStatus;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.dao.CourseModel;
import com.veltaren.android.event.MyCoursesUpdatedEvent;
import com.veltaren.android.event.MyCoursesZeroStateEvent;
import com.veltaren.android.job.GetFraudUserJob;
import com.veltaren.android.job.SendUpdateLoggedInUserJob;
import com.veltaren.android.job.UdemyBaseJob;
import com.veltaren.android.job.UpdateMyCourses;
import com.veltaren.android.lecture.LectureActivity;
import com.veltaren.android.stub.StubApiServer;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static final String PREFIX = "com.veltaren.android.sa.wordpressBasicsHowTo.";
    /**
     * Created by the first test and reused by later ones.
     */
    private static StubApiServer api;
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private UdemyApplication app;
    private ActivityController<LectureActivity> screen;
    private WebView webView;

    @Before
    public void startApp() throws Exception {
        if (api == null) {
            api = new StubApiServer();
        }
        api.calls.clear();
        // Resets the base URL, which some tests point at port 1. The client reads the property per
        // request, so the reset reaches clients built earlier.
        System.setProperty(UdemyAPI.BASE_URL_SETTING, api.url());
        app = (UdemyApplication) RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus 2 calls methods named onEvent. An Object parameter receives every event type, and
     * events are posted from job threads, hence the blocking queue.
     */
    public void onEvent(Object event) {
        events.add(event);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("UserInfo", 0);
    }

    /**
     * The token applies to every request the job makes. The wait polls every 20 ms for at most 500
     * rounds, about 10 s, and returns silently on timeout.
     */
    private void run(String token, UdemyBaseJob job) throws InterruptedException {
        UdemyAPIConstants.bearerToken = token;
        long id = app.jobExecuter.addJob(job);
        // A starting job is briefly unknown to the queue: it has ended when twice unknown.
        for (int i = 0, unknown = 0; i < 500 && unknown < 2; i++) {
            Thread.sleep(20);
            // Any known status resets the count. For example, UNKNOWN, WAITING_READY, RUNNING,
            // UNKNOWN, UNKNOWN ends the loop after the fifth poll.
            unknown = app.jobExecuter.getJobStatus(id, false) == JobStatus.UNKNOWN ? unknown + 1 : 0;
        }
    }

    /**
     * Takes the next event, waiting up to 10 s; a timeout or another event type makes the cast or
     * field read throw. The three fields are compared as one list so a failure shows all of them.
     * saved counts the rows flagged as the user's in courses.db.
     */
    private void assertUpdate(boolean success, boolean isPrefetched, int total, int saved) throws InterruptedException {
        MyCoursesUpdatedEvent event = (MyCoursesUpdatedEvent) events.poll(10, TimeUnit.SECONDS);
        assertEquals(List.of(success, isPrefetched, total), List.of(event.success, event.isPrefetched, event.totalCourseCount));
        assertEquals(saved, new CourseModel(app).getMyCourses().size());
    }

    @Test
    public void fraudCheckStoresWhetherTheUserMayBuyAndFailuresLeaveIt() throws Exception {
        // StubApiServer flags user 2, so the check stores false.
        run("t1", new GetFraudUserJob(2L));
        assertFalse(prefs().getBoolean(PREFIX + "can_buy_courses", true));
        // Checking unflagged user 1, which gets a 404, sets the value back to true. The 405 and
        // the failed connection that follow must leave it as it is.
        run("t1", new GetFraudUserJob(1L));
        run("unknown", new GetFraudUserJob(2L));
        System.setProperty(UdemyAPI.BASE_URL_SETTING, "http://127.0.0.1:1");
        run("t1", new GetFraudUserJob(2L));
        assertTrue(prefs().getBoolean(PREFIX + "can_buy_courses", false));
    }

    @Test
    public void userRefreshSavesEmailAndSsoButNoBlankEmailNorAfterA405() throws Exception {
        // The unknown token gets a 405 on every request, so no preference is written. More than
        // one request still arrives, and none of them is the SSO post.
        run("unknown", new SendUpdateLoggedInUserJob());
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(api.calls.size() > 1 && !api.calls.contains("POST /users/me/uservoice-sso"));
        run("t1", new SendUpdateLoggedInUserJob());
        // User 3 has a blank email, so user 1's saved email must survive while user 3's SSO string
        // replaces the earlier one.
        run("t3", new SendUpdateLoggedInUserJob());
        assertEquals("ada@example.com", prefs().getString(PREFIX + "user.logged_in_user_email", null));
        assertEquals(api.url() + "/sso?user=3&email=", prefs().getString(PREFIX + "user.logged_in_user_uservoice_sso", null));
    }

    @Test
    public void myCoursesSyncSavesCoursesAndTellsTheUi() throws Exception {
        run("t1", new UpdateMyCourses());
        assertUpdate(true, false, 3, 3);
    }

    @Test
    public void myCoursesSyncPrefetchesTenThenFetchesAll() throws Exception {
        // User 2 owns 25 courses. The first sync prefetches 10 and reports the total, and the
        // second fetches all 25.
        run("t2", new UpdateMyCourses());
        assertUpdate(true, true, 25, 10);
        run("t2", new UpdateMyCourses());
        assertUpdate(true, false, 25, 25);
    }

    @Test
    public void myCoursesSyncWithNoCoursesOrSignedOutPostsNoUpdateNorRetry() throws Exception {
        // User 3 owns no course, so a zero-state event comes instead of an update.
        run("t3", new UpdateMyCourses());
        assertTrue(events.poll() instanceof MyCoursesZeroStateEvent);
        // A 405 posts nothing and leaves no retry job queued.
        run("unknown", new UpdateMyCourses());
        assertTrue(events.isEmpty());
        assertEquals(0, app.jobExecuter.count());
    }

    @Test
    public void myCoursesSyncFetchesOwnedOfflineReadyCourses() throws Exception {
        // User 1 owns course 1 but not course 999, so only course 1 is fetched with its curriculum
        // and removed from the set.
        prefs().edit().putStringSet(PREFIX + "offline_ready", Set.of("1", "999")).commit();
        run("t1", new UpdateMyCourses());
        assertEquals(Set.of("999"), prefs().getStringSet(PREFIX + "offline_ready", null));
        assertTrue(DatabaseUtils.stringForQuery(new CourseModel(app).getReadableDatabase(), "SELECT curriculum FROM course WHERE id = 1", null).contains("Blank article"));
        // When the last id is fetched, the key is removed rather than left holding an empty set.
        prefs().edit().putStringSet(PREFIX + "offline_ready", Set.of("2")).commit();
        run("t1", new UpdateMyCourses());
        assertFalse(prefs().contains(PREFIX + "offline_ready"));
    }

    @Test
    public void failedMyCoursesSyncQueuesANetworkRetry() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no network and an unreachable port, the sync fails, saves nothing and leaves one
        // job waiting for the network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        System.setProperty(UdemyAPI.BASE_URL_SETTING, "http://127.0.0.1:1");
        run("t1", new UpdateMyCourses());
        assertUpdate(false, false, -1, 0);
        assertEquals(1, app.jobExecuter.count());

        System.setProperty(UdemyAPI.BASE_URL_SETTING, api.url());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The broadcast is delivered when the main looper idles. It lets the queue see the network
        // again and rerun the job against the restored URL.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertUpdate(true, false, 3, 3);
    }

    /** Opens the lecture screen with a lecture from the API; returns the HTML shown. */
    private String open(int lectureIndex) {
        // Token t1 is used because course 1's details are served only to its owner; lectures 0 and
        // 1 there have ids 100 and 101.
        UdemyAPIConstants.bearerToken = "t1";
        Intent intent = new Intent(app, LectureActivity.class).putExtra("lecture", UdemyAPI.create().getCourseDetails(1).getCurriculum().get(lectureIndex));
        // setup runs create, start, resume and visible, so the fragment has loaded its HTML when
        // setup returns.
        screen = Robolectric.buildActivity(LectureActivity.class, intent).setup();
        webView = screen.get().findViewById(R.id.assetArticleWebView);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void articleShowsItsHtmlOrTheNoContentString() {
        // Lecture 0's HTML comes after a style rule that caps image width; lecture 1's blank body
        // is replaced by the no-content string.
        assertEquals("<style>img { max-width:90%; }</style><p>Hello</p>", open(0));
        assertTrue(open(1).endsWith(">" + app.getString(R.string.no_content_for_article)));
    }

    @Test
    public void landscapeHidesTheBarAndATouchShowsTheTitle() {
        open(0);
        View title = screen.get().findViewById(R.id.lectureTitle);
        // Adds the landscape qualifier, which configurationChange then applies to the screen.
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, prefs().getInt(PREFIX + "user.lecture_orientation", 0));
        assertEquals(View.GONE, screen.get().findViewById(R.id.lectureActionBarBg).getVisibility());
        assertEquals(View.GONE, title.getVisibility());
        // One touch-up on the web view must bring the title back.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.VISIBLE, title.getVisibility());
    }

    @Test
    public void leavingMarksTheArticleCompleteAndClosingDestroysTheWebView() throws Exception {
        open(0);
        // Pausing must send the completion for lecture 100. It goes through a queue thread, so the
        // test polls for up to 5 s.
        screen.pause();
        for (int i = 0; i < 250 && !api.completedLectureIds.contains(100L); i++) {
            Thread.sleep(20);
        }
        assertTrue(api.completedLectureIds.contains(100L));
        screen.stop().destroy();
        assertNull(webView.getParent());
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }
}
