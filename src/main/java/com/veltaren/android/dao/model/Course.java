/*
 * One course as parsed from the API. The two-argument constructor serves CourseModel's reads,
 * which leave curriculum null.
 */
package com.veltaren.android.dao.model;

import java.util.List;

public class Course {
    private Long id;
    private String title;
    private List<Lecture> curriculum;

    public Course(Long id, String title) {
        this.id = id;
        this.title = title;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<Lecture> getCurriculum() {
        return curriculum;
    }
}
