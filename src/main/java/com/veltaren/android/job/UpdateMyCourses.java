package com.veltaren.android.job;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.dao.CourseModel;
import com.veltaren.android.dao.model.Course;
import com.veltaren.android.dao.model.MyCoursesRequest;
import com.veltaren.android.event.MyCoursesUpdatedEvent;
import com.veltaren.android.event.MyCoursesZeroStateEvent;
import com.veltaren.android.helper.L;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

/**
 * Loads the user's courses and saves them. It then fetches details for any pending offline-ready
 * courses the user owns, and finally tells the UI through events.
 */
public class UpdateMyCourses extends LifecycleBoundJob {

    public UpdateMyCourses() {
        this(false);
    }

    /**
     * The retry path passes true, which gives a SYNC job. The public constructor gives a
     * USER_FACING one.
     */
    protected UpdateMyCourses(boolean requiresNetwork) {
        super(requiresNetwork, "c");
        priority = requiresNetwork ? Priority.SYNC : Priority.USER_FACING;
    }

    @Inject
    transient EventBus eventBus;
    @Inject
    transient CourseModel courseModel;
    @Inject
    transient JobExecuter jobExecuter;
    @Inject
    transient UdemyAPI.UdemyAPIClient udemyApi;
    @Inject
    UdemyApplication udemyApplication;

    private final Priority priority;

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected void onSafeRun() throws Exception {
        // This stays -1 if the API call fails before a count is known, and that value is then sent
        // with the failure event.
        int totalCourseCount = -1;
        boolean isPrefetched = false;

        try {
            List<Course> myCourses;
            long start = System.nanoTime();

            List<Course> myCoursesSaved = courseModel.getMyCourses();

            // With no courses saved yet, only the first 10 courses are prefetched.
            if (myCoursesSaved.size() == 0) {
                MyCoursesRequest req = udemyApi.prefetchMyCourses(10);

                myCourses = req.getCourses();
                totalCourseCount = req.getPagination().getTotal();
                // For example, a total of 25 gives 10 saved courses, isPrefetched true, and a
                // count of 25 for the UI.
                isPrefetched = (totalCourseCount > 10); // more courses exist than were prefetched
            }
            else {
                MyCoursesRequest req = udemyApi.getMyCourses();
                myCourses = req.getCourses();
                // In the full fetch, the count is simply the number of courses returned.
                totalCourseCount = myCourses.size();

            }

            // ensure that they have not logged out while receiving the API call. If they are not logged out, they will have a bearer token
            if (!StringUtils.isBlank(UdemyAPIConstants.bearerToken)) {

                // This branch posts only the zero-state event. It saves nothing and never posts
                // MyCoursesUpdatedEvent.
                if (myCourses.size() == 0) {
                    // there are no courses so notify UI
                    eventBus.post(new MyCoursesZeroStateEvent()); // user has no courses.
                } else {
                    long apiCall = System.nanoTime();
                    L.d("PERF api call took %.4f ms", (apiCall - start) / 1e6);

                    runSyncDbBlock(new Runnable() {
                        public void run() {
                            courseModel.setMyCourses(myCourses);
                        }
                    });

                    L.d("PERF writing to disk took %.4f ms", (System.nanoTime() - apiCall) / 1e6);

                    // Perform the offline ready course fetching
                    SharedPreferences sp = udemyApplication.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

                    try {
                        if (sp.contains("com.veltaren.android.sa.wordpressBasicsHowTo.offline_ready")) {
                            // We have course id(s) to check a user's my courses response
                            // Determine if each one is in their my courses response and fetch the course
                            // if so.
                            Set<String> myCoursesSet = new HashSet<>();

                            for (Course course : myCourses) {
                                // Ids are compared as strings because the offline_ready prefs
                                // value is a string set.
                                myCoursesSet.add(course.getId().toString());
                            }

                            Set<String> storedOfflineReadySet = sp.getStringSet("com.veltaren.android.sa.wordpressBasicsHowTo.offline_ready", null);
                            // Work on a copy, the set returned by SharedPreferences must not be modified
                            Set<String> offlineReadyCoursesSet = storedOfflineReadySet != null
                                    ? new HashSet<>(storedOfflineReadySet) : null;

                            // make sure we have course id(s) to check
                            if (offlineReadyCoursesSet != null && offlineReadyCoursesSet.size() > 0) {
                                // fetch the courses user has access to
                                final List<Course> offlineReadyCourses = new ArrayList<Course>();

                                // Each fetched id is removed from the copy, so only ids not found
                                // in my courses are saved back. For example, stored {1,2,3} with
                                // courses 1 and 3 owned fetches 1 and 3 and saves {2}.
                                Iterator<String> offlineCoursesItr = offlineReadyCoursesSet.iterator();

                                while (offlineCoursesItr.hasNext()) {
                                    String courseId = offlineCoursesItr.next();

                                    if (myCoursesSet.contains(courseId)) {
                                        // User has access to this course, fetch the data from the API
                                        Course courseDetails = udemyApi.getCourseDetails(Long.valueOf(courseId));

                                        offlineReadyCourses.add(courseDetails);
                                        offlineCoursesItr.remove();
                                    }
                                }

                                if (offlineReadyCourses.size() > 0) {
                                    // Store the fetched courses in the database.
                                    runSyncDbBlock(new Runnable() {
                                        public void run() {
                                            for (Course course : offlineReadyCourses) {
                                                courseModel.setCourseWithCurriculum(course);
                                            }
                                        }
                                    });
                                }

                                // Check if we removed some courses from the offline_ready list
                                if (offlineReadyCoursesSet.size() > 0) {
                                    // Save the course ids that were not fetched.
                                    sp.edit().putStringSet("com.veltaren.android.sa.wordpressBasicsHowTo.offline_ready", offlineReadyCoursesSet).commit();
                                } else {
                                    // None left, force remove the offline_ready key
                                    sp.edit().remove("com.veltaren.android.sa.wordpressBasicsHowTo.offline_ready").commit();
                                }
                            } else {
                                // Set is null or empty, force remove the key
                                sp.edit().remove("com.veltaren.android.sa.wordpressBasicsHowTo.offline_ready").commit();
                            }
                        }
                    }
                    catch (Throwable t) {
                        L.e(t);
                        // On any failure drop the offline_ready list completely
                        sp.edit().remove("com.veltaren.android.sa.wordpressBasicsHowTo.offline_ready").commit();
                    }

                    // This is posted even when the offline-ready step above failed.
                    eventBus.post(new MyCoursesUpdatedEvent(true, isPrefetched, totalCourseCount));
                }
            }
        } catch (Throwable t) {
            L.e(t);

            // For any error except the 405 auth case, a network-requiring retry is queued and a
            // failure event is posted. In the auth case nothing is posted. Errors are caught here,
            // so shouldReRunOnThrowable never sees them from this method.
            if (!isNotAuth405Exception(t)) {
                // retry
                jobExecuter.addJob(new UpdateMyCourses(true));

                // Make sure the UI doesn't forever wait
                eventBus.post(new MyCoursesUpdatedEvent(false, isPrefetched, totalCourseCount));
            }
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return !isNotAuth405Exception(throwable);
    }
}
