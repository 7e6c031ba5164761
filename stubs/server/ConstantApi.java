package server;

import com.google.gson.JsonObject;

/** Part of the backend stand-in (see Backend): the start-up's endpoints: the constants, and the events page's lists from events.json. */
public class ConstantApi {

    public static void register(Backend backend) {
        backend.route("GET", "/api/constants", request -> {
            JsonObject answer = backend.constants.deepCopy();
            answer.addProperty("code", true);
            return answer;
        });
        backend.route("GET", "/api/events", request -> Backend.ok(backend.events));
    }
}
