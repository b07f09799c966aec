/*
 * Posted on the EventBus after a course sync; AppTest expects success false with a count of -1
 * when the sync fails.
 */
package com.veltaren.android.event;

public class MyCoursesUpdatedEvent {
    public final boolean success;
    public final boolean isPrefetched;
    public final int totalCourseCount;

    public MyCoursesUpdatedEvent(boolean success, boolean isPrefetched, int totalCourseCount) {
        this.success = success;
        this.isPrefetched = isPrefetched;
        this.totalCourseCount = totalCourseCount;
    }
}
