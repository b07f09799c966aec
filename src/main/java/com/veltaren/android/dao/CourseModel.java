/*
 * Keeps the user's courses in one SQLite table. setMyCourses changes which rows are flagged as the
 * user's, setCourseWithCurriculum stores one course with its lectures as JSON, and getMyCourses
 * reads the flagged rows back. Both writers go through saveMyCourse, which never deletes a row.
 */
package com.veltaren.android.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.veltaren.android.dao.model.Course;

import java.util.ArrayList;
import java.util.List;

public class CourseModel extends SQLiteOpenHelper {
    public CourseModel(Context context) {
        super(context, "courses.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE course (id INTEGER PRIMARY KEY, title TEXT, is_my_course INTEGER, curriculum TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Course> getMyCourses() {
        List<Course> courses = new ArrayList<>();
        // Only id and title are read, so the returned courses have a null curriculum.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id, title FROM course WHERE is_my_course = 1", null)) {
            while (cursor.moveToNext()) {
                courses.add(new Course(cursor.getLong(0), cursor.getString(1)));
            }
        }
        return courses;
    }

    public void setMyCourses(List<Course> courses) {
        SQLiteDatabase db = getWritableDatabase();
        // Clearing every flag first means courses missing from the new list stay stored but are no
        // longer returned; an empty list leaves no course flagged.
        db.execSQL("UPDATE course SET is_my_course = 0");
        for (Course course : courses) {
            saveMyCourse(db, course);
        }
    }

    public void setCourseWithCurriculum(Course course) {
        SQLiteDatabase db = getWritableDatabase();
        saveMyCourse(db, course);
        db.execSQL("UPDATE course SET curriculum = ? WHERE id = ?", new Object[]{new Gson().toJson(course.getCurriculum()), course.getId()});
    }

    private void saveMyCourse(SQLiteDatabase db, Course course) {
        // INSERT OR IGNORE only adds a new id, then the UPDATE sets the title and flag. For
        // example, re-saving course 1 keeps the curriculum it already had.
        db.execSQL("INSERT OR IGNORE INTO course (id) VALUES (?)", new Object[]{course.getId()});
        db.execSQL("UPDATE course SET title = ?, is_my_course = 1 WHERE id = ?", new Object[]{course.getTitle(), course.getId()});
    }
}
