/*
 * Serves the client's endpoints from in-memory maps on a loopback port that the system chooses,
 * and records each request as method and path. Handling is synchronized, so requests are answered
 * one at a time. A request that matches no case, such as another user's course or an unflagged
 * user's fraud record, gets a 404 whose body is the JSON null.
 */
package com.veltaren.android.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stand-in for the API server: answers UdemyAPIClient's calls from its data, and a 405 to an unknown token. */
public class StubApiServer {
    final Map<String, Long> userIdsByToken = new HashMap<>();
    final Map<Long, Map<String, Object>> users = new HashMap<>(), courses = new HashMap<>();
    final Map<Long, List<Long>> ownedCourseIds = new HashMap<>();
    final Set<Long> flaggedUserIds = Set.of(2L);
    public final Set<Long> completedLectureIds = Collections.synchronizedSet(new HashSet<>());
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);

    /** User 1 (token t1) owns courses 1-3, flagged user 2 (t2) owns 1-25, user 3 (t3) has no email nor course. */
    public StubApiServer() throws IOException {
        List<Long> courseIds = new ArrayList<>();
        for (long id = 1; id <= 25; id++) {
            courseIds.add(id);
            courses.put(id, Map.of("id", id, "title", "Course " + id, "curriculum", List.of(
                    Map.of("id", id * 100, "title", "Article", "asset", Map.of("assetType", "Article", "articleBodyHTML", "<p>Hello</p>")),
                    Map.of("id", id * 100 + 1, "title", "Blank article", "asset", Map.of("assetType", "Article", "articleBodyHTML", " ")))));
        }
        List<List<Long>> owned = List.of(courseIds.subList(0, 3), courseIds, List.of());
        String[] emails = {"ada@example.com", "bob@example.com", ""};
        for (long id = 1; id <= 3; id++) {
            users.put(id, Map.of("id", id, "email", emails[(int) id - 1]));
            userIdsByToken.put("t" + id, id);
            ownedCourseIds.put(id, owned.get((int) id - 1));
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        calls.add(call);
        Long me = userIdsByToken.get(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", ""));
        String[] path = call.split("/");
        Long id = path.length > 2 && path[2].matches("\\d+") ? Long.valueOf(path[2]) : null;
        Object body = null;
        if (me == null) {
            exchange.sendResponseHeaders(405, -1);
            return;
        } else if (call.equals("GET /users/me")) {
            body = users.get(me);
        } else if (call.equals("POST /users/me/uservoice-sso")) {
            body = url() + "/sso?user=" + me + "&email=" + users.get(me).get("email");
        } else if (call.equals("GET /users/" + id + "/fraud") && flaggedUserIds.contains(id)) {
            body = users.get(id);
        } else if (call.equals("GET /users/me/courses")) {
            List<Long> owned = ownedCourseIds.get(me);
            List<Object> page = new ArrayList<>();
            int pageSize = query.startsWith("page_size=") ? Integer.parseInt(query.substring(10)) : owned.size();
            for (Long courseId : owned.subList(0, Math.min(owned.size(), pageSize))) {
                page.add(Map.of("id", courseId, "title", courses.get(courseId).get("title")));
            }
            body = Map.of("courses", page, "pagination", Map.of("total", owned.size()));
        } else if (call.equals("GET /courses/" + id) && ownedCourseIds.get(me).contains(id)) {
            body = courses.get(id);
        } else if (call.equals("POST /lectures/" + id + "/complete")) {
            body = query.equals("complete=true") ? completedLectureIds.add(id) : completedLectureIds.remove(id);
        }
        byte[] json = new Gson().toJson(body).getBytes("UTF-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, json.length);
        exchange.getResponseBody().write(json);
        exchange.close();
    }
}
