package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Part of the backend stand-in (see Backend), the workout area: upcoming competitions from
 * events.json, an event's green light, the member's registered virtual runs to credit, workout
 * submission (tracked or manual) and the history with its running and cycling sums. A submitted
 * workout is kept for the history and added to the profile's totals (distanceRunning,
 * distanceCycling).
 */
public class WorkoutApi {
    /** The lists of events.json and the event type the app gives each. */
    private static final String[][] KINDS = {{"virtualRuns", "VIRTUALRUN"}, {"virtualRaces", "COMPETITION"}, {"workoutEvents", "EVENT"}};

    /** What the app posts (SubmitVirtualRunRequest): km, ms, km/h, the route as JSON text. */
    static class Submission {
        double distance, averageSpeed;
        long duration, startDate, endDate;
        Integer calories, competitionId;
        String category, route, photo;
        List<Integer> virtualRunIds;
    }

    /** The virtual runs the member's confirmed registrations (EventApi's records) are for. */
    private static Set<Integer> registeredRuns(Backend.Account account) {
        Set<Integer> runs = new HashSet<>();
        for (JsonObject record : new ArrayList<>(EventApi.records(account))) {
            if (record.get("type").getAsString().equals("virtual_run") && record.get("status").getAsString().equals("CONFIRMED")) {
                runs.add(record.get("id").getAsInt());
            }
        }
        return runs;
    }

    public static void register(Backend backend) {
        Map<Backend.Account, List<JsonObject>> workouts = new WeakHashMap<>();

        // Virtual runs (VIRTUALRUN), races (COMPETITION, stopped at their distance) and venue
        // events (green light first) that have not ended, earliest first.
        backend.route("GET", "/api/workout/upcoming", request -> {
            Backend.member(request);
            long now = System.currentTimeMillis();
            List<Map<String, Object>> upcoming = new ArrayList<>();
            for (String[] kind : KINDS) {
                for (JsonElement e : backend.events.getAsJsonArray(kind[0])) {
                    Map<String, Object> c = competition(backend, e.getAsJsonObject(), kind[1]);
                    if ((long) c.get("eventendDate") >= now) upcoming.add(c);
                }
            }
            upcoming.sort((a, b) -> Long.compare((long) a.get("eventstartDate"), (long) b.get("eventstartDate")));
            return Backend.ok(upcoming);
        });

        // Green while the event is on.
        backend.route("GET", "/api/events/(\\d+)/greenlight", request -> {
            Backend.member(request);
            int id = Integer.parseInt(request.path.group(1));
            long now = System.currentTimeMillis();
            for (String[] kind : KINDS) {
                for (JsonElement e : backend.events.getAsJsonArray(kind[0])) {
                    Map<String, Object> c = competition(backend, e.getAsJsonObject(), kind[1]);
                    if ((int) c.get("id") == id) {
                        boolean on = (long) c.get("eventstartDate") <= now && now <= (long) c.get("eventendDate");
                        return Backend.ok(Collections.singletonMap("greenLight", on));
                    }
                }
            }
            return Backend.fail("Event not found.");
        });

        // The member's registered virtual runs of the category that are on now.
        backend.route("GET", "/api/workout/virtual-runs", request -> {
            Backend.Account account = Backend.member(request);
            String category = category(backend, request.query.get("category"));
            Set<Integer> registered = registeredRuns(account);
            long now = System.currentTimeMillis();
            List<Map<String, Object>> runs = new ArrayList<>();
            for (JsonElement e : backend.events.getAsJsonArray("virtualRuns")) {
                JsonObject run = e.getAsJsonObject();
                if (!registered.contains(run.get("id").getAsInt()) || !run.get("type").getAsString().equalsIgnoreCase(category)
                        || run.get("startDate").getAsLong() > now || run.get("endDate").getAsLong() < now) continue;
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", run.get("id").getAsInt());
                item.put("name", run.get("name").getAsString());
                runs.add(item);
            }
            return Backend.ok(runs);
        });

        backend.route("POST", "/api/workout/submit", request -> submit(backend, workouts, request, false));
        backend.route("POST", "/api/workout/manual", request -> submit(backend, workouts, request, true));

        backend.route("GET", "/api/workout/history/yearly", request -> {
            List<JsonObject> mine = workouts.getOrDefault(Backend.member(request), Collections.emptyList());
            int year = Integer.parseInt(request.query.get("year"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject w : mine) {
                if (Instant.ofEpochMilli(w.get("endDate").getAsLong()).atZone(ZoneId.systemDefault()).getYear() == year) list.add(w);
            }
            return history(list);
        });

        // Filtered by category key (blank for all) and by end date within startDate..endDate.
        backend.route("GET", "/api/workout/history", request -> {
            List<JsonObject> mine = workouts.getOrDefault(Backend.member(request), Collections.emptyList());
            String category = request.query.getOrDefault("category", "").isEmpty() ? null : category(backend, request.query.get("category"));
            long start = Long.parseLong(request.query.getOrDefault("startDate", "0"));
            long end = Long.parseLong(request.query.getOrDefault("endDate", String.valueOf(Long.MAX_VALUE)));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject w : mine) {
                long endDate = w.get("endDate").getAsLong();
                if ((category == null || category.equals(w.get("category").getAsString())) && start <= endDate && endDate <= end) list.add(w);
            }
            return history(list);
        });
    }

    /** Keeps the workout for the history, credits the registered runs named and adds the km to the profile. */
    private static Object submit(Backend backend, Map<Backend.Account, List<JsonObject>> workouts, Backend.Request request, boolean manual) {
        Backend.Account account = Backend.member(request);
        Submission form = request.body(Submission.class);
        String category = category(backend, form.category);
        if (category == null) return Backend.fail("Unknown workout category.");
        if (form.duration <= 0) return Backend.fail("Invalid duration.");
        if (form.distance < 0 || (manual && form.distance == 0)) return Backend.fail("Invalid distance.");
        if (manual && (form.photo == null || form.photo.isEmpty())) return Backend.fail("A photo is required.");

        List<JsonObject> mine = workouts.computeIfAbsent(account, a -> new ArrayList<>());
        JsonObject workout = new JsonObject();
        workout.addProperty("id", mine.size() + 1);
        workout.addProperty("category", category);
        workout.addProperty("distance", form.distance);
        workout.addProperty("duration", form.duration);
        workout.addProperty("averageSpeed", form.averageSpeed);
        workout.addProperty("calories", form.calories == null ? 0 : form.calories);
        workout.addProperty("startDate", form.startDate);
        workout.addProperty("endDate", form.endDate);
        workout.addProperty("manualSubmission", manual);
        if (form.competitionId != null) workout.addProperty("competitionId", form.competitionId);
        // The route is kept with the long key names, as the history hands it out.
        if (form.route != null && !form.route.isEmpty()) {
            JsonArray points = new JsonArray();
            for (JsonElement e : JsonParser.parseString(form.route).getAsJsonArray()) {
                JsonObject point = new JsonObject();
                point.add("latitude", e.getAsJsonObject().get("lat"));
                point.add("longitude", e.getAsJsonObject().get("lng"));
                points.add(point);
            }
            JsonObject location = new JsonObject();
            location.add("location", points);
            workout.addProperty("location", location.toString());
        }
        JsonArray photos = new JsonArray();
        if (form.photo != null && !form.photo.isEmpty()) photos.add("data:image/jpeg;base64," + form.photo);
        workout.add("photoUrl", photos);
        JsonArray credited = new JsonArray();
        Set<Integer> registered = registeredRuns(account);
        if (form.virtualRunIds != null) {
            for (Integer id : form.virtualRunIds) if (registered.contains(id)) credited.add(id);
        }
        workout.add("virtualRunIds", credited);
        mine.add(workout);

        String total = category.equalsIgnoreCase("Cycling") ? "distanceCycling" : "distanceRunning";
        account.profile.addProperty(total, account.profile.get(total).getAsDouble() + form.distance);
        return Backend.ok(workout);
    }

    /** Newest first, with the running and cycling sums of the list. */
    private static Map<String, Object> history(List<JsonObject> list) {
        list.sort((a, b) -> Long.compare(b.get("endDate").getAsLong(), a.get("endDate").getAsLong()));
        double running = 0, cycling = 0;
        for (JsonObject w : list) {
            if (w.get("category").getAsString().equalsIgnoreCase("Cycling")) cycling += w.get("distance").getAsDouble();
            else running += w.get("distance").getAsDouble();
        }
        Map<String, Object> answer = Backend.ok(list);
        answer.put("sumOfDistanceRunning", running);
        answer.put("sumOfDistanceCycling", cycling);
        return answer;
    }

    /** The category's name ("Running", "Cycling") from its constants key or name; null if none. */
    private static String category(Backend backend, String keyOrName) {
        if (keyOrName == null) return null;
        for (JsonElement e : backend.constants.getAsJsonArray("categoryWorkout")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("key").getAsString().equalsIgnoreCase(keyOrName) || c.get("value").getAsString().equalsIgnoreCase(keyOrName)) {
                return c.get("value").getAsString();
            }
        }
        return null;
    }

    /** An event of events.json as a WorkoutV2Bean: a run's type and first distance, else running. */
    private static Map<String, Object> competition(Backend backend, JsonObject event, String eventType) {
        JsonElement distance = event.get("distance");
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", event.get("id").getAsInt());
        c.put("name", event.get("name").getAsString());
        c.put("eventType", eventType);
        c.put("type", event.has("type") ? event.get("type").getAsString().toLowerCase() : "running");
        c.put("distance", distance.isJsonArray() ? distance.getAsJsonArray().get(0).getAsDouble() : distance.getAsDouble());
        c.put("eventstartDate", date(event, "startDate", "startTime", "eventstartDate"));
        c.put("eventendDate", date(event, "endDate", "endTime", "eventendDate"));
        c.put("t_and_c", backend.url() + "/pdf/terms_and_condition_nutrilite.pdf");
        return c;
    }

    /** The first of the names the event has (each list names its dates its own way). */
    private static long date(JsonObject event, String... names) {
        for (String name : names) if (event.has(name)) return event.get(name).getAsLong();
        return 0;
    }
}
