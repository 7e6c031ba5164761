/*
 * Registers the account routes on the given Backend and keeps accounts in its accounts map. Each
 * account is filed under its trimmed lower-case e-mail, or under "facebook:" and its id when it
 * has no e-mail, while a local map ties Facebook ids to accounts. Sign-up and profile edits write
 * into the profile's member object and its first contact entry, and each sign-in returns an apiKey
 * from Backend.signIn. A blank form value removes the property instead of storing it, and shoe and
 * shirt sizes are stored as their shown values from the backend's constants.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the backend stand-in (see Backend), the account area: sign-up, sign-in by e-mail or Facebook, the profile, its picture and the
 * invite count. An account's profile is the ProfileBean JSON the app reads: {"member": {...},
 * "distanceRunning": km, "distanceCycling": km}; the workout area adds to the two totals.
 */
public class AccountApi {
    private static final String TAKEN = "This e-mail address is already registered.";

    static class SignUp {
        String name, password, email, phoneNo;
        long dob;
    }

    static class FacebookSignIn {
        String facebookId, accessToken, name, email;
    }

    public static void register(Backend backend) {
        Map<String, Backend.Account> facebook = new HashMap<>();

        backend.route("POST", "/api/register", request -> {
            SignUp form = request.body(SignUp.class);
            if (blank(form.email) || blank(form.password)) return Backend.fail("E-mail and password are required.");
            if (backend.accounts.containsKey(key(form.email))) return Backend.fail(TAKEN);
            Backend.Account account = create(backend, form.email, form.name);
            account.password = form.password;
            member(account).addProperty("dob", form.dob);
            contact(account).addProperty("phoneNo", form.phoneNo);
            return Backend.ok(null);
        });

        backend.route("POST", "/api/login", request -> {
            SignUp form = request.body(SignUp.class);
            Backend.Account account = blank(form.email) ? null : backend.accounts.get(key(form.email));
            if (account == null || account.password == null || !account.password.equals(form.password)) {
                return Backend.fail("Invalid e-mail or password.");
            }
            return session(backend, account);
        });

        // The token can't be checked here: the Facebook id names the account, else its e-mail.
        backend.route("POST", "/api/login/facebook", request -> {
            FacebookSignIn form = request.body(FacebookSignIn.class);
            if (blank(form.facebookId) || blank(form.accessToken)) return Backend.fail("Facebook sign-in failed.");
            Backend.Account account = facebook.get(form.facebookId);
            if (account == null && !blank(form.email)) account = backend.accounts.get(key(form.email));
            if (account == null) account = create(backend, blank(form.email) ? null : form.email, form.name);
            facebook.put(form.facebookId, account);
            return session(backend, account);
        });

        backend.route("GET", "/api/profile", request -> Backend.ok(Backend.member(request).profile));

        backend.route("POST", "/api/profile", request -> {
            Backend.Account account = Backend.member(request);
            JsonObject form = request.body(JsonObject.class);
            JsonObject member = member(account);
            String email = text(form, "emailAddress");
            if (email != null && !email.equalsIgnoreCase(String.valueOf(account.email))) {
                if (backend.accounts.containsKey(key(email))) return Backend.fail(TAKEN);
                backend.accounts.remove(keyOf(account));
                backend.accounts.put(key(email), account);
                account.email = email;
            }
            if (form.has("referralMemberId") && !member.has("referralMemberId")) {
                int referrer = form.get("referralMemberId").getAsInt();
                if (referrer == account.id || backend.accounts.values().stream().noneMatch(a -> a.id == referrer)) {
                    return Backend.fail("Invalid referral code.");
                }
                member.addProperty("referralMemberId", String.valueOf(referrer));
            }
            for (String name : new String[]{"name", "gender", "height", "weight", "age", "country", "memberType",
                    "occupation", "pinTitle", "race"}) {
                put(member, name, text(form, name));
            }
            put(member, "nric", text(form, "idNumber"));
            put(member, "shoeSize", value(backend, "shoeSize", text(form, "shoeSize")));
            put(member, "shirtSize", value(backend, "shirtSize", text(form, "tshirtSize")));
            if (form.has("dob")) member.addProperty("dob", form.get("dob").getAsLong());
            JsonObject contact = contact(account);
            contact.addProperty("emailAddress", account.email);
            put(contact, "phoneNo", text(form, "phoneNo"));
            put(contact, "address1", text(form, "address1"));
            contact.remove("address2");
            return Backend.ok(null);
        });

        backend.route("POST", "/api/profile/picture", request -> {
            Backend.Account account = Backend.member(request);
            String image = text(request.body(JsonObject.class), "image");
            try {
                if (image == null || Base64.getDecoder().decode(image).length == 0) throw new IllegalArgumentException();
            } catch (IllegalArgumentException e) {
                return Backend.fail("The picture could not be read.");
            }
            member(account).addProperty("profilePicURL", "data:image/jpeg;base64," + image);
            return Backend.ok(null);
        });

        backend.route("GET", "/api/referrals/count", request -> {
            String id = String.valueOf(Backend.member(request).id);
            return Backend.ok(backend.accounts.values().stream()
                    .filter(a -> id.equals(text(member(a), "referralMemberId"))).count());
        });
    }

    private static Backend.Account create(Backend backend, String email, String name) {
        Backend.Account account = new Backend.Account();
        account.id = backend.accounts.size() + 1;
        account.email = email;
        JsonObject member = new JsonObject();
        member.addProperty("id", account.id);
        member.addProperty("name", name);
        JsonArray contacts = new JsonArray();
        JsonObject contact = new JsonObject();
        contact.addProperty("emailAddress", email);
        contacts.add(contact);
        member.add("memberContactInfos", contacts);
        account.profile.add("member", member);
        account.profile.addProperty("distanceRunning", 0);
        account.profile.addProperty("distanceCycling", 0);
        backend.accounts.put(keyOf(account), account);
        return account;
    }

    private static Map<String, Object> session(Backend backend, Backend.Account account) {
        return Backend.ok(Collections.singletonMap("apiKey", backend.signIn(account)));
    }

    private static JsonObject member(Backend.Account account) {
        return account.profile.getAsJsonObject("member");
    }

    private static JsonObject contact(Backend.Account account) {
        return member(account).getAsJsonArray("memberContactInfos").get(0).getAsJsonObject();
    }

    /** The shown value of a constants list's key (shoe "7" is "UK 7"); an unknown key stays. */
    private static String value(Backend backend, String list, String key) {
        for (JsonElement item : backend.constants.getAsJsonArray(list)) {
            if (item.getAsJsonObject().get("key").getAsString().equals(key)) {
                return item.getAsJsonObject().get("value").getAsString();
            }
        }
        return key;
    }

    /** A blank value is no value: the property goes. */
    private static void put(JsonObject object, String name, String value) {
        if (value == null) object.remove(name);
        else object.addProperty(name, value);
    }

    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() || element.getAsString().trim().isEmpty() ? null : element.getAsString().trim();
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** Accounts are kept under their e-mail, or their id while a Facebook one has none. */
    private static String keyOf(Backend.Account account) {
        return account.email != null ? key(account.email) : "facebook:" + account.id;
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }
}
