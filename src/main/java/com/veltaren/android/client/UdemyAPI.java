/*
 * Builds the synchronous REST client the jobs use. UdemyAPIClient declares the endpoints, and
 * create turns it into a Retrofit 1 implementation that looks up its base URL and Authorization
 * header again on every request. Calls return parsed objects on the calling thread, so they belong
 * on job threads.
 */
package com.veltaren.android.client;

import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.dao.model.Course;
import com.veltaren.android.dao.model.MyCoursesRequest;
import com.veltaren.android.dao.model.User;

import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public class UdemyAPI {
    public static final String BASE_URL_SETTING = "veltaren.api.url";

    public interface UdemyAPIClient {
        @GET("/users/me")
        User getMe();

        @POST("/users/me/uservoice-sso")
        String postUserVoiceSSO();

        @GET("/users/{id}/fraud")
        User checkFraudUser(@Path("id") Long userId);

        /**
         * Same path as getMyCourses, but it adds ?page_size=N to ask for only the first N courses.
         */
        @GET("/users/me/courses")
        MyCoursesRequest prefetchMyCourses(@Query("page_size") int pageSize);

        @GET("/users/me/courses")
        MyCoursesRequest getMyCourses();

        @GET("/courses/{id}")
        Course getCourseDetails(@Path("id") long courseId);

        /**
         * Returns the raw Response, so no body is parsed; complete is sent as ?complete=true or
         * ?complete=false.
         */
        @POST("/lectures/{id}/complete")
        Response markLectureComplete(@Path("id") long lectureId, @Query("complete") boolean complete);
    }

    public static UdemyAPIClient create() {
        // The interceptor reads bearerToken at each request, so a sign-in change needs no new
        // client, and a null token is sent as "Bearer null".
        return new RestAdapter.Builder()
                .setEndpoint(new Endpoint() {
                    @Override public String getUrl() {
                        // Evaluated per request, so a property change applies to the next call
                        // even on a client built earlier. When the property is unset, the URL is
                        // localhost port 8080.
                        return System.getProperty(BASE_URL_SETTING, "http://localhost:8080");
                    }

                    @Override public String getName() {
                        return "api";
                    }
                })
                .setRequestInterceptor(request -> request.addHeader("Authorization", "Bearer " + UdemyAPIConstants.bearerToken))
                .build().create(UdemyAPIClient.class);
    }
}
