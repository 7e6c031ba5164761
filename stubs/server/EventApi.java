package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Part of the backend stand-in (see Backend), the events area: an event's and a virtual run's details (from events.json), their
 * registrations, vouchers with the coupon check, and the merchandise with its orders (shop.json).
 * Details fees are in RM; every amount the app is answered in (payment, discount) is in cents.
 * What is due is paid through iPay: the answer then carries a payment reference, and the
 * registration or order stays "PENDING" (nothing here takes the payment); with nothing due it is
 * "CONFIRMED" at once.
 */
public class EventApi {
    /** Each member's registrations and orders: {"type", "id", "amount", "paymentRefId", "status"}. */
    private static final Map<Backend.Account, List<JsonObject>> RECORDS = new WeakHashMap<>();

    public static void register(Backend backend) {
        JsonObject shop = JsonParser.parseReader(new InputStreamReader(EventApi.class.getResourceAsStream("shop.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();

        backend.route("GET", "/api/events/(\\d+)", request -> found(details(backend, "workoutEvents", id(request))));
        backend.route("GET", "/api/virtual-runs/(\\d+)", request -> found(details(backend, "virtualRuns", id(request))));

        // {"registerParticipantEventDetailList": [participant...], "coupon"}: one event, 1 to 10 participants.
        backend.route("POST", "/api/events/register", request -> {
            Backend.Account account = Backend.member(request);
            JsonObject body = request.body(JsonObject.class);
            JsonArray participants = body.getAsJsonArray("registerParticipantEventDetailList");
            if (participants == null || participants.size() == 0 || participants.size() > 10) {
                return Backend.fail("Please register 1 to 10 participants.");
            }
            int eventId = participants.get(0).getAsJsonObject().get("eventId").getAsInt();
            JsonObject details = details(backend, "workoutEvents", eventId);
            if (details == null) return Backend.fail("Event not found.");
            int total = 0;
            for (JsonElement element : participants) {
                JsonObject participant = element.getAsJsonObject();
                if (participant.get("eventId").getAsInt() != eventId) return Backend.fail("One event per registration.");
                total += fee(details, "categories", participant.get("categoryId")) + participant(details, participant);
            }
            return pay(account, "event", eventId, total - discount(shop, text(body, "coupon"), "event", total));
        });

        // {"virtualRunId", "categoryId", "registrationType", "registrationList": [participant...]}:
        // "INDIVIDUAL" is one participant, "TEAM" 2 to 10, all in the category.
        backend.route("POST", "/api/virtual-runs/register", request -> {
            Backend.Account account = Backend.member(request);
            JsonObject body = request.body(JsonObject.class);
            int runId = body.get("virtualRunId").getAsInt();
            JsonObject details = details(backend, "virtualRuns", runId);
            if (details == null) return Backend.fail("Virtual run not found.");
            JsonArray participants = body.getAsJsonArray("registrationList");
            int count = participants == null ? 0 : participants.size();
            boolean team = "TEAM".equals(text(body, "registrationType"));
            if (team ? count < 2 || count > 10 : count != 1) {
                return Backend.fail(team ? "A team needs 2 to 10 participants." : "Register exactly 1 participant.");
            }
            int categoryFee = fee(details, "categories", body.get("categoryId"));
            int total = 0;
            for (JsonElement element : participants) total += categoryFee + participant(details, element.getAsJsonObject());
            return pay(account, "virtual_run", runId, total - discount(shop, text(body, "coupon"), "virtual_run", total));
        });

        // {"productId", "productType", "amount"}: the vouchers that apply to it.
        backend.route("POST", "/api/vouchers", request -> {
            Backend.member(request);
            JsonObject body = request.body(JsonObject.class);
            JsonArray vouchers = new JsonArray();
            for (JsonElement voucher : shop.getAsJsonArray("vouchers")) {
                if (applies(voucher.getAsJsonObject(), text(body, "productType"), body.get("amount").getAsInt())) {
                    JsonObject item = new JsonObject();
                    item.add("code", voucher.getAsJsonObject().get("code"));
                    item.add("name", voucher.getAsJsonObject().get("name"));
                    vouchers.add(item);
                }
            }
            return Backend.ok(vouchers);
        });

        // {"code", "productId", "productType", "amount"}: the discount of the code on the amount.
        backend.route("POST", "/api/vouchers/validate", request -> {
            Backend.member(request);
            JsonObject body = request.body(JsonObject.class);
            String code = text(body, "code");
            int amount = body.get("amount").getAsInt();
            int discount = discount(shop, code, text(body, "productType"), amount);
            Map<String, Object> answer = Backend.ok(null);
            answer.put("couponCode", code);
            answer.put("totalDiscount", discount);
            answer.put("afterDiscountPrice", amount - discount);
            return answer;
        });

        backend.route("GET", "/api/merchandise", request -> Backend.ok(shop.getAsJsonArray("merchandise")));

        // {"merchandiseId", "colorId", "quantity" (1 to 10), "name", "email", "phoneNo", "address",
        // "postcode", "city", "state", "country", "coupon"}; delivery is free.
        backend.route("POST", "/api/merchandise/orders", request -> {
            Backend.Account account = Backend.member(request);
            JsonObject order = request.body(JsonObject.class);
            JsonObject item = find(shop.getAsJsonArray("merchandise"), order.get("merchandiseId").getAsInt());
            if (item == null || !item.get("availability").getAsBoolean()) return Backend.fail("This item is not available.");
            if (find(item.getAsJsonArray("merchandiseColors"), order.get("colorId").getAsInt()) == null) return Backend.fail("Please choose a colour.");
            int quantity = order.get("quantity").getAsInt();
            if (quantity < 1 || quantity > 10) return Backend.fail("Please order 1 to 10 items.");
            for (String field : new String[]{"name", "email", "phoneNo", "address", "city", "state", "country"}) {
                if (text(order, field) == null) return Backend.fail("Please fill in all delivery details.");
            }
            int total = item.get("pricePerUnit").getAsInt() * quantity;
            return pay(account, "merchandise", item.get("id").getAsInt(), total - discount(shop, text(order, "coupon"), "merchandise", total));
        });
    }

    /** The registrations and orders the member made, each with its status. */
    public static synchronized List<JsonObject> records(Backend.Account account) {
        return RECORDS.computeIfAbsent(account, a -> new ArrayList<>());
    }

    /**
     * An event (workoutEvents) or virtual run (virtualRuns) of events.json with its details: one
     * category a distance (ids from the event's id, the shortest free, then RM 25 more each), the
     * constants' postage countries and "Other Countries", and the constants' shirt sizes.
     */
    static JsonObject details(Backend backend, String list, int id) {
        JsonObject item = find(backend.events.getAsJsonArray(list), id);
        if (item == null) return null;
        boolean event = list.equals("workoutEvents");
        JsonObject details = new JsonObject();
        details.addProperty("id", id);
        details.add("name", item.get("name"));
        details.add("startDate", item.get(event ? "eventstartDate" : "startDate"));
        details.add("endDate", item.get(event ? "eventendDate" : "endDate"));
        details.add(event ? "venue" : "type", item.get(event ? "venue" : "type"));
        details.addProperty("userIdRequired", event);

        JsonArray categories = new JsonArray();
        StringBuilder distances = new StringBuilder();
        JsonArray distance = item.getAsJsonArray("distance");
        for (int i = 0; i < distance.size(); i++) {
            JsonObject category = new JsonObject();
            category.addProperty("id", id * 100 + i + 1);
            category.addProperty("name", distance.get(i).getAsInt() + " KM");
            category.addProperty("fee", i * 25.0);
            categories.add(category);
            distances.append(i == 0 ? "" : " / ").append(distance.get(i).getAsInt());
        }
        details.add("categories", categories);
        details.addProperty("description", distances + " KM" + (event ? " at " + item.get("venue").getAsString() + "."
                : ", wherever you are, at your own pace."));

        JsonArray postages = new JsonArray();
        JsonArray countries = backend.constants.getAsJsonArray("countryPostage");
        for (int i = 0; i <= countries.size(); i++) {
            JsonObject postage = new JsonObject();
            postage.addProperty("id", i + 1);
            postage.addProperty("country", i < countries.size() ? text(countries.get(i).getAsJsonObject(), "country") : "Other Countries");
            postage.addProperty("fee", i < countries.size() ? countries.get(i).getAsJsonObject().get("postage").getAsInt() / 100.0 : 30.0);
            postages.add(postage);
        }
        details.add("postages", postages);

        JsonArray sizes = new JsonArray();
        for (JsonElement size : backend.constants.getAsJsonArray("shirtSize")) sizes.add(size.getAsJsonObject().get("value"));
        details.add("apparelSizes", sizes);
        return details;
    }

    /** A participant's postage fee in cents, after checking the details a registration needs. */
    private static int participant(JsonObject details, JsonObject participant) {
        for (String field : new String[]{"name", "email", "phoneNo", "dob", "gender", "apparelSize", "address"}) {
            if (text(participant, field) == null) throw new Backend.Reply(Backend.fail("Please fill in every participant's details."));
        }
        return fee(details, "postages", participant.get("postageId"));
    }

    /** The fee in cents of the category or postage with this id; a Reply when there is none. */
    private static int fee(JsonObject details, String list, JsonElement id) {
        JsonObject item = id == null || id.isJsonNull() ? null : find(details.getAsJsonArray(list), id.getAsInt());
        if (item == null) throw new Backend.Reply(Backend.fail(list.equals("categories") ? "Please choose a category." : "Please choose a postage country."));
        return (int) Math.round(item.get("fee").getAsDouble() * 100);
    }

    /** The discount in cents of a voucher code (none for null); a Reply when it doesn't apply. */
    private static int discount(JsonObject shop, String code, String productType, int amount) {
        if (code == null) return 0;
        for (JsonElement element : shop.getAsJsonArray("vouchers")) {
            JsonObject voucher = element.getAsJsonObject();
            if (voucher.get("code").getAsString().equalsIgnoreCase(code) && applies(voucher, productType, amount)) {
                return voucher.has("percent") ? amount * voucher.get("percent").getAsInt() / 100
                        : Math.min(amount, voucher.get("amount").getAsInt());
            }
        }
        throw new Backend.Reply(Backend.fail("This voucher can't be used here."));
    }

    private static boolean applies(JsonObject voucher, String productType, int amount) {
        String type = voucher.get("productType").getAsString();
        return (type.equals("all") || type.equals(productType)) && amount >= voucher.get("minAmount").getAsInt();
    }

    /** Records the registration or order; the answer asks for a payment when something is due. */
    private static Map<String, Object> pay(Backend.Account account, String type, int id, int amount) {
        JsonObject record = new JsonObject();
        record.addProperty("type", type);
        record.addProperty("id", id);
        record.addProperty("amount", amount);
        Map<String, Object> answer = Backend.ok(null);
        answer.put("paymentAmount", amount);
        if (amount > 0) {
            String reference = "MO" + account.id + "-" + (records(account).size() + 1);
            record.addProperty("paymentRefId", reference);
            answer.put("paymentRefId", reference);
            answer.put("ipayMerchantKey", "MOVEON_STAND_IN_KEY");
            answer.put("ipayMerchantCode", "MOVEON_STAND_IN");
        }
        record.addProperty("status", amount > 0 ? "PENDING" : "CONFIRMED");
        records(account).add(record);
        return answer;
    }

    private static Object found(JsonObject details) {
        return details != null ? Backend.ok(details) : Backend.fail("Not found.");
    }

    private static int id(Backend.Request request) {
        return Integer.parseInt(request.path.group(1));
    }

    /** The item of the array whose "id" is this id, or null. */
    private static JsonObject find(JsonArray items, int id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) return item.getAsJsonObject();
        }
        return null;
    }

    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() || element.getAsString().trim().isEmpty() ? null : element.getAsString().trim();
    }
}
