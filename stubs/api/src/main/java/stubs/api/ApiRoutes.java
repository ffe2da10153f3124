// Stand-in for the app's web API (test side): the answers for each path, computed from the request
// and the in-memory data. Main-API answers come in the {"response": ...} envelope; the timer, the
// classroom (/classroom/..., /nexus/...) and the classroom chat (/chats/...) answers come bare; the
// legal pages (HTML) and the uploaded profile pictures are no JSON.
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ApiRoutes {

    static final class Reply {
        final int status;
        final JsonElement body;
        /** A reply that is no JSON (a page, a picture): its content type and bytes; null for JSON. */
        final String contentType;
        final byte[] raw;

        Reply(int status, JsonElement body) {
            this(status, body, null, null);
        }

        Reply(int status, JsonElement body, String contentType, byte[] raw) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
            this.raw = raw;
        }
    }

    private interface Handler {
        Reply handle(Recorded request, Map<String, String> vars);
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.substring(1).split("/");
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != segments.length) {
                return null;
            }
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < segments.length; i++) {
                if (segments[i].startsWith("{")) {
                    vars.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return null;
                }
            }
            return vars;
        }
    }

    final JsonObject data;
    private final List<Route> routes = new ArrayList<>();

    ApiRoutes(JsonObject data) {
        this.data = data;
        if (!data.has("verifiedPurchaseTokens")) {
            data.add("verifiedPurchaseTokens", new JsonArray());
        }

        // start-up, account, profile
        on("POST", "/app/update-check", this::checkForUpdates);
        on("GET", "/app/country-check", this::checkCountry);
        on("POST", "/visitors/classify", this::classifyVisitor);
        on("POST", "/login", this::login);
        on("POST", "/login/tutorial", this::loginTutorial);
        on("POST", "/devices", this::registerDevice);
        on("GET", "/profile", this::getProfile);
        on("PUT", "/profile", this::updateProfile);
        on("PUT", "/profile/goal", (r, v) -> updateAccountField(r, "numberOfLessons", "dailyLessonNumber"));
        on("PUT", "/profile/language", this::updateLanguage);
        on("PUT", "/profile/email", (r, v) -> updateAccountField(r, "email", "email"));
        on("PUT", "/profile/name", this::updateName);
        on("PUT", "/profile/image", this::updateProfileImage);
        on("GET", "/profile-images/{name}", this::profileImage);
        on("PUT", "/profile/tutorial", (r, v) -> updateAccountField(r, "tutorialComplete", "tutorialComplete"));
        on("POST", "/profile/delete", this::deleteProfile);
        on("POST", "/user-actions", this::sendUserAction);
        on("POST", "/options", this::setOption);
        on("GET", "/options", this::getOptions);
        on("POST", "/timer", this::syncTimer);
        // notifications
        on("POST", "/notifications/consume", this::consumeNotification);
        on("GET", "/notifications/next", this::nextNotification);
        on("GET", "/notifications/{id}", this::getNotification);
        on("POST", "/notifications/read", this::consumeNotification);
        on("GET", "/messages/ceo", this::ceoMessages);
        // islands, lessons
        on("GET", "/islands/progression", this::islandsProgression);
        on("GET", "/islands/{level}/thematics", this::thematicsByLevel);
        on("POST", "/islands/open", this::openIsland);
        on("GET", "/thematics/{id}", this::getThematic);
        on("GET", "/lessons/weekly", this::weeklyLessons);
        on("GET", "/lessons/{id}", this::getLesson);
        on("GET", "/lessons/{id}/info", this::lessonInfo);
        on("POST", "/lessons/by-ids", this::lessonsByIds);
        on("POST", "/lessons/{id}/evaluate", this::evaluateLesson);
        on("GET", "/levels/{level}/monster-lesson", this::monsterLesson);
        on("GET", "/sample-lessons/{id}", this::sampleLesson);
        on("POST", "/sample-lessons/{id}/evaluate", this::evaluateSampleLesson);
        on("GET", "/placement-test", this::placementTest);
        on("GET", "/catalogue", this::catalogue);
        on("GET", "/catalogue/search", this::searchCatalogue);
        on("POST", "/placement-test/evaluate", this::evaluatePlacementTest);
        // friends, league
        on("GET", "/friends", this::allFriends);
        on("GET", "/lessons/{id}/friends", this::lessonFriends);
        on("GET", "/users/{id}/profile", this::friendProfile);
        on("GET", "/classrooms/{code}/league", this::classroomLeague);
        // shop
        on("GET", "/products", this::products);
        on("POST", "/subscriptions/verify", this::verifySubscription);
        // classroom service (two variants) and classroom chat
        for (String variant : new String[]{"classroom", "nexus"}) {
            on("GET", "/" + variant + "/students/by-user/{userId}", this::studentByUser);
            on("GET", "/" + variant + "/classes/{code}", this::classByCode);
            on("GET", "/" + variant + "/students/{studentId}/classes", this::classesByStudent);
            on("POST", "/" + variant + "/classes/{code}/join", this::joinClass);
            on("POST", "/" + variant + "/students/{studentId}/classes/{classId}/leave", this::leaveClass);
            on("GET", "/" + variant + "/students/{studentId}/classes/{classId}/settings", this::studentSettings);
            on("PUT", "/" + variant + "/students/{studentId}/classes/{classId}/settings", this::updateStudentSettings);
            on("PUT", "/" + variant + "/students/{studentId}/interests", this::sendInterests);
            on("GET", "/" + variant + "/students/{studentId}/classes/{classId}/assignments/open", this::openAssignments);
            on("GET", "/" + variant + "/students/{studentId}/classes/{classId}/assignments/closed", this::closedAssignments);
        }
        on("GET", "/chats/{chatRoomId}/unread-count", this::unreadCount);
        // expressions
        on("GET", "/expressions/categories", this::expressionCategories);
        on("GET", "/expressions/categories/all", this::expressionCategories);
        on("GET", "/expressions", this::expressions);
        on("GET", "/expressions/test", this::expressionTest);
        on("GET", "/expressions/categories/{categoryId}/test", this::expressionTest);
        on("POST", "/expressions/test/evaluate", this::evaluateExpressionTest);
        on("GET", "/expressions/{expressionId}", this::getExpression);
        on("POST", "/expressions/{expressionId}/favourite", this::setFavourite);
        // more lessons: random / expression exercise, grammar, chat bots
        on("GET", "/lessons/{id}/random-exercise", this::lessonExercise);
        on("GET", "/lessons/{id}/expression-exercise", this::lessonExercise);
        on("POST", "/random-exercise/evaluate", this::evaluateExpressionTest);
        on("POST", "/lessons/{id}/expression-exercise/evaluate", this::evaluateExpressionTest);
        on("GET", "/grammars", this::grammars);
        on("GET", "/grammars/levels/{level}", this::grammarsForLevel);
        on("POST", "/grammars/lessons", this::grammarLessons);
        on("GET", "/chatbots", this::chatBots);
        on("GET", "/chatbots/levels/{level}", this::chatBotsForLevel);
        on("POST", ChatBotStandIn.PREFIX + "{bot}/conversations/{conversationId}/messages", new ChatBotStandIn(data)::answer);
        // in-app notifications, push settings, social, rewards
        on("GET", "/notifications/in-app", this::inAppNotifications);
        on("POST", "/push-settings", this::setPushSettings);
        on("GET", "/push-settings", this::getPushSettings);
        on("POST", "/users/{id}/follow", this::follow);
        on("POST", "/friends/{id}/remove", this::removeFriend);
        on("POST", "/friends/invitation", this::friendInvitation);
        on("GET", "/followers", this::followers);
        on("GET", "/friends/list", this::friendList);
        on("POST", "/gift-coins/collect", this::collectGiftCoins);
        on("POST", "/achievements/collect", this::collectAchievement);
        on("POST", "/rewarded-video/start", this::startRewardedVideo);
        on("POST", "/rewarded-video/end", this::endRewardedVideo);
        on("POST", "/certificates/{id}/share", this::shareCertification);
        on("GET", "/debug/tests", this::debugTests);
        // the legal pages the web page screen opens from the API's host
        on("GET", "/terms-of-service", (r, v) -> legalPage(r, "terms-of-service"));
        on("GET", "/privacy-policy", (r, v) -> legalPage(r, "privacy-policy"));
    }

    private void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    Reply dispatch(Recorded request) {
        String[] path = request.path().substring(1).split("/");
        // The route with the fewest {variables} wins, so /notifications/in-app beats /notifications/{id}.
        Route best = null;
        Map<String, String> bestVars = null;
        for (Route route : routes) {
            Map<String, String> vars = route.match(request.method(), path);
            if (vars != null && (bestVars == null || vars.size() < bestVars.size())) {
                best = route;
                bestVars = vars;
            }
        }
        if (best != null) {
            return best.handler.handle(request, bestVars);
        }
        return new Reply(404, error("no such path in the stand-in: " + request.method() + " " + request.path()));
    }

    // ---- helpers ----

    private static Reply ok(JsonElement payload) {
        JsonObject envelope = new JsonObject();
        envelope.add("response", payload == null ? JsonNull.INSTANCE : payload);
        return new Reply(200, envelope);
    }

    private static Reply bare(JsonElement payload) {
        return new Reply(200, payload == null ? JsonNull.INSTANCE : payload);
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errorMessage", message);
        return error;
    }

    /** An answer the app reads as "not valid" (errorMessage set). */
    private static Reply invalid(String message) {
        return ok(error(message));
    }

    private static Reply unauthorized(Recorded request) {
        return new Reply(401, error("unknown Auth-Token: " + request.header("Auth-Token")));
    }

    private static Reply notFound(String what) {
        return new Reply(404, error(what + " not found"));
    }

    private static int intOf(String text, int fallback) {
        if (text == null || text.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean boolOf(String text) {
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }

    private static String str(JsonObject object, String key) {
        JsonElement e = object == null ? null : object.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject object, String key, int fallback) {
        JsonElement e = object == null ? null : object.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsInt();
    }

    private static boolean flag(JsonObject object, String key) {
        JsonElement e = object == null ? null : object.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private JsonArray accounts() {
        return data.getAsJsonArray("accounts");
    }

    JsonObject accountByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (JsonElement e : accounts()) {
            if (token.equals(str(e.getAsJsonObject().getAsJsonObject("user"), "accessToken"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject accountByAndroidId(String androidId) {
        if (androidId == null || androidId.isEmpty()) {
            return null;
        }
        for (JsonElement e : accounts()) {
            if (androidId.equals(str(e.getAsJsonObject(), "androidId"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject accountById(int userId) {
        for (JsonElement e : accounts()) {
            if (num(e.getAsJsonObject().getAsJsonObject("user"), "id", -1) == userId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject caller(Recorded request) {
        return accountByToken(request.header("Auth-Token"));
    }

    private static JsonObject user(JsonObject account) {
        return account.getAsJsonObject("user");
    }

    /** The user as the app gets it, with its active and passive word counts from the account's expression states. */
    private static JsonObject userCopy(JsonObject account) {
        JsonObject copy = user(account).deepCopy();
        int active = 0;
        int passive = 0;
        if (account.has("expressionStates")) {
            for (Map.Entry<String, JsonElement> state : account.getAsJsonObject("expressionStates").entrySet()) {
                active += "active".equals(state.getValue().getAsString()) ? 1 : 0;
                passive += "passive".equals(state.getValue().getAsString()) ? 1 : 0;
            }
        }
        copy.addProperty("activeExpressionsCount", active);
        copy.addProperty("passiveExpressionsCount", passive);
        return copy;
    }

    private static boolean isPro(JsonObject account) {
        JsonObject state = account == null ? null : user(account).getAsJsonObject("state");
        return state != null && flag(state.getAsJsonObject("payment"), "proStatus");
    }

    private static JsonObject profile(JsonObject account) {
        JsonObject profile = new JsonObject();
        profile.add("user", userCopy(account));
        profile.addProperty("followed", false);
        return profile;
    }

    /** The lessons after this one in its island thematic (where the evaluation offers to continue). */
    private JsonArray nextLessonIds(int lessonId) {
        JsonArray next = new JsonArray();
        for (JsonElement i : data.getAsJsonArray("islands")) {
            for (JsonElement t : i.getAsJsonObject().getAsJsonArray("thematics")) {
                JsonArray ids = t.getAsJsonObject().getAsJsonArray("lessonIds");
                boolean after = false;
                for (JsonElement id : ids) {
                    if (after) {
                        next.add(id);
                    }
                    after = after || id.getAsInt() == lessonId;
                }
            }
        }
        return next;
    }

    private JsonObject lesson(int id) {
        for (JsonElement e : data.getAsJsonArray("lessons")) {
            if (num(e.getAsJsonObject(), "id", -1) == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject lessonOfType(String lessonType) {
        for (JsonElement e : data.getAsJsonArray("lessons")) {
            if (lessonType.equals(str(e.getAsJsonObject(), "lessonType"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A lesson as the app gets it: with the caller's best result and the seen flag. The data's LOCKED
     * marks a PRO lesson: open (AVAILABLE) to a PRO caller, locked to the others.
     */
    private JsonObject lessonFor(JsonObject lesson, JsonObject account) {
        JsonObject copy = lesson.deepCopy();
        ChatBotStandIn.pointAtStandIn(copy, ApiStandIn.endpoint());
        if ("LOCKED".equals(str(copy, "subscriptionState")) && isPro(account)) {
            copy.addProperty("subscriptionState", "AVAILABLE");
        }
        if (account != null && account.has("bestResults")) {
            JsonElement best = account.getAsJsonObject("bestResults").get(String.valueOf(num(lesson, "id", 0)));
            if (best != null) {
                copy.add("bestResult", best);
                copy.addProperty("seenBefore", true);
            }
        }
        return copy;
    }

    private JsonArray lessonsFor(JsonArray ids, JsonObject account) {
        JsonArray result = new JsonArray();
        if (ids != null) {
            for (JsonElement id : ids) {
                JsonObject lesson = lesson(id.getAsInt());
                if (lesson != null) {
                    result.add(lessonFor(lesson, account));
                }
            }
        }
        return result;
    }

    private JsonObject island(int id) {
        for (JsonElement e : data.getAsJsonArray("islands")) {
            if (num(e.getAsJsonObject(), "id", -1) == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject classroom(String idOrCode) {
        for (JsonElement e : data.getAsJsonArray("classrooms")) {
            JsonObject c = e.getAsJsonObject();
            if (idOrCode.equals(str(c, "id")) || idOrCode.equals(str(c, "code")) || idOrCode.equals(str(c, "chatRoomId"))) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject classroomView(JsonObject classroom) {
        JsonObject view = classroom.deepCopy();
        view.remove("studentUserIds");
        view.remove("assignments");
        return view;
    }

    /** Compares dotted version numbers ("4.0.60" < "4.1.0"). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? intOf(x[i].replaceAll("\\D", ""), 0) : 0;
            int q = i < y.length ? intOf(y[i].replaceAll("\\D", ""), 0) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    // ---- start-up, account, profile ----

    private Reply checkForUpdates(Recorded request, Map<String, String> vars) {
        JsonObject update = data.getAsJsonObject("update");
        String version = request.header("App-Version");
        String minimum = str(update, "minimumVersion");
        boolean tooOld = version != null && minimum != null && compareVersions(version, minimum) < 0;
        JsonObject answer = new JsonObject();
        answer.addProperty("updateRequired", flag(update, "updateRequired") || tooOld);
        answer.addProperty("title", str(update, "title"));
        answer.addProperty("text", str(update, "text"));
        return ok(answer);
    }

    private Reply checkCountry(Recorded request, Map<String, String> vars) {
        JsonElement fixed = data.get("europeanCountry");
        boolean european;
        if (fixed != null && !fixed.isJsonNull()) {
            european = fixed.getAsBoolean();
        } else {
            String timeZone = request.header("Time-Zone");
            european = false;
            if (timeZone != null) {
                for (JsonElement prefix : data.getAsJsonArray("europeanTimeZonePrefixes")) {
                    european |= timeZone.startsWith(prefix.getAsString());
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("europeanCountry", european);
        return ok(answer);
    }

    /** The class follows from the android id: even hash -> first class, odd -> second. */
    private Reply classifyVisitor(Recorded request, Map<String, String> vars) {
        String androidId = request.param("androidId");
        if (androidId == null || androidId.isEmpty()) {
            return invalid("androidId missing");
        }
        JsonArray classes = data.getAsJsonArray("visitorClassifications");
        int index = Math.floorMod(androidId.hashCode(), classes.size());
        JsonObject answer = new JsonObject();
        answer.addProperty("visitorClassification", classes.get(index).getAsString());
        return ok(answer);
    }

    private JsonObject newAccount(String androidId) {
        int id = 0;
        for (JsonElement e : accounts()) {
            id = Math.max(id, num(user(e.getAsJsonObject()), "id", 0));
        }
        id++;
        JsonObject level = new JsonObject();
        level.addProperty("level", 0);
        level.addProperty("points", 0);
        level.addProperty("oldLevel", 0);
        JsonObject skillPoint = new JsonObject();
        for (String skill : new String[]{"writing", "reading", "speaking", "listening", "vocabulary"}) {
            JsonObject skillLevel = new JsonObject();
            skillLevel.addProperty("level", 0);
            skillLevel.addProperty("points", 0);
            skillPoint.add(skill, skillLevel);
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("proStatus", false);
        JsonObject state = new JsonObject();
        state.add("payment", payment);
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("accessToken", "token-" + id);
        user.addProperty("registrationStatus", "not_registered");
        user.addProperty("virtualCash", 0);
        user.addProperty("currentIsland", 1);
        user.addProperty("invitationCode", "USER" + id);
        user.addProperty("classroomMember", false);
        user.addProperty("nexusMember", false);
        user.add("level", level);
        user.add("skillPoint", skillPoint);
        user.add("state", state);
        JsonObject onboardingLesson = lessonOfType("ONBOARDING_LESSON");
        if (onboardingLesson != null) {
            JsonObject info = new JsonObject();
            info.addProperty("lessonId", num(onboardingLesson, "id", 0));
            info.addProperty("lessonTitle", str(onboardingLesson, "name"));
            JsonObject abInfo = new JsonObject();
            abInfo.add("onBoardingLessonInfo", info);
            user.add("abInfo", abInfo);
        }
        JsonObject account = new JsonObject();
        account.addProperty("androidId", androidId);
        account.add("options", new JsonObject());
        account.add("user", user);
        accounts().add(account);
        return account;
    }

    /**
     * Sign-in with Facebook or Google. The account is found by its linked provider token
     * (providerTokens.<provider>), else by the sent e-mail; otherwise the caller's own (tutorial)
     * account, or a new one, is linked to the provider. The account becomes registered, with the
     * sent name and opt-ins. A sign-in without a provider token is refused.
     */
    private Reply login(Recorded request, Map<String, String> vars) {
        String provider = request.param("provider");
        String token = request.param("token");
        String email = request.param("email");
        if (provider == null || provider.isEmpty() || token == null || token.isEmpty()) {
            return invalid("provider or token missing");
        }
        JsonObject account = null;
        for (JsonElement e : accounts()) {
            JsonObject candidate = e.getAsJsonObject();
            JsonObject linked = candidate.has("providerTokens") ? candidate.getAsJsonObject("providerTokens") : null;
            if (token.equals(str(linked, provider))) {
                account = candidate;
            }
        }
        if (account == null && email != null && !email.isEmpty()) {
            for (JsonElement e : accounts()) {
                if (email.equals(str(e.getAsJsonObject(), "email"))) {
                    account = e.getAsJsonObject();
                }
            }
        }
        if (account == null) {
            JsonObject current = caller(request);
            account = current != null ? current : newAccount(null);
        }
        JsonObject linked = account.has("providerTokens") ? account.getAsJsonObject("providerTokens") : new JsonObject();
        linked.addProperty(provider, token);
        account.add("providerTokens", linked);
        if (email != null && !email.isEmpty()) {
            account.addProperty("email", email);
        }
        JsonObject user = user(account);
        String givenName = request.param("givenName");
        String familyName = request.param("familyName");
        if ((givenName != null && !givenName.isEmpty()) || (familyName != null && !familyName.isEmpty())) {
            user.addProperty("name", ((givenName == null ? "" : givenName) + " " + (familyName == null ? "" : familyName)).trim());
        }
        user.addProperty("facebook".equals(provider) ? "facebookId" : "googlePlusId", provider + "-" + num(user, "id", 0));
        if (request.param("locale") != null) {
            user.addProperty("languageCode", request.param("locale"));
        }
        user.addProperty("registrationStatus", "registered");
        account.addProperty("deviceToken", request.param("deviceToken"));
        account.addProperty("referrer", request.param("referrer"));
        account.addProperty("optInSystem", boolOf(request.param("agreedWithGtcAndPp")));
        account.addProperty("optInMarketing", boolOf(request.param("agreedWithUpdates")));
        account.addProperty("pushMarketingMessagesAllowed", boolOf(request.param("pushMarketingMessagesAllowed")));
        return ok(userCopy(account));
    }

    /**
     * The onboarding sign-up: the account of the sent android id (a new one the first time), set
     * up from the sent locale, goal, level and opt-ins.
     */
    private Reply loginTutorial(Recorded request, Map<String, String> vars) {
        String androidId = request.param("androidId");
        if (androidId == null || androidId.isEmpty()) {
            return invalid("androidId missing");
        }
        JsonObject account = accountByAndroidId(androidId);
        if (account == null) {
            account = newAccount(androidId);
        }
        int level = intOf(request.param("level"), 0);
        account.addProperty("loginType", request.param("loginType"));
        account.addProperty("deviceToken", request.param("deviceToken"));
        account.addProperty("deviceName", request.param("deviceName"));
        account.addProperty("goal", intOf(request.param("goal"), 0));
        account.addProperty("chosenLevel", level);
        account.addProperty("optInSystem", boolOf(request.param("optInSystem")));
        account.addProperty("optInMarketing", boolOf(request.param("optInMarketing")));
        account.addProperty("invitedWithCode", request.param("invitationCode"));
        account.addProperty("visitorClassification", request.param("visitorClassification"));
        if (request.param("recommendedLevel") != null) {
            account.addProperty("recommendedLevel", intOf(request.param("recommendedLevel"), 0));
        }
        JsonObject user = user(account);
        user.addProperty("languageCode", request.param("locale"));
        user.getAsJsonObject("level").addProperty("level", level);
        user.addProperty("currentIsland", level);
        return ok(userCopy(account));
    }

    private Reply registerDevice(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return unauthorized(request);
        }
        account.addProperty("deviceToken", request.param("deviceToken"));
        account.addProperty("platform", request.param("platform"));
        user(account).addProperty("languageCode", request.param("locale"));
        return ok(userCopy(account));
    }

    /** The profile of the Auth-Token's user, with the parts named by the scopes. */
    private Reply getProfile(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return invalid("unknown Auth-Token");
        }
        List<String> scopes = request.paramValues("scopes");
        JsonObject profile = new JsonObject();
        if (scopes.isEmpty() || scopes.contains("user") || scopes.contains("results")) {
            profile.add("user", userCopy(account));
        }
        profile.addProperty("followed", false);
        if (scopes.contains("league")) {
            profile.add("league", league(account, accountsSortedByPoints(null)));
        }
        return ok(profile);
    }

    private List<JsonObject> accountsSortedByPoints(List<Integer> onlyUserIds) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : accounts()) {
            JsonObject account = e.getAsJsonObject();
            if (onlyUserIds == null || onlyUserIds.contains(num(user(account), "id", -1))) {
                result.add(account);
            }
        }
        result.sort((a, b) -> Integer.compare(points(b), points(a)));
        return result;
    }

    private static int points(JsonObject account) {
        return num(user(account).getAsJsonObject("level"), "points", 0);
    }

    private static JsonObject league(JsonObject account, List<JsonObject> ranked) {
        JsonObject league = new JsonObject();
        league.add("user", userCopy(account));
        JsonArray top = new JsonArray();
        for (JsonObject other : ranked) {
            JsonObject u = userCopy(other);
            u.remove("accessToken");
            top.add(u);
        }
        league.add("topUsers", top);
        league.add("previousChampions", new JsonArray());
        return league;
    }

    /** StartFragment sends the app locale, the goal, the level and the recommended level. */
    private Reply updateProfile(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return invalid("unknown Auth-Token");
        }
        int level = intOf(request.param("level"), 0);
        account.addProperty("goal", intOf(request.param("goal"), 0));
        account.addProperty("chosenLevel", level);
        if (request.param("recommendedLevel") != null) {
            account.addProperty("recommendedLevel", intOf(request.param("recommendedLevel"), 0));
        }
        JsonObject user = user(account);
        if (request.param("locale") != null) {
            user.addProperty("languageCode", request.param("locale"));
        }
        user.getAsJsonObject("level").addProperty("level", level);
        return ok(profile(account));
    }

    private Reply updateAccountField(Recorded request, String param, String key) {
        JsonObject account = caller(request);
        if (account == null) {
            return invalid("unknown Auth-Token");
        }
        account.addProperty(key, request.param(param));
        return ok(profile(account));
    }

    private Reply updateLanguage(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return invalid("unknown Auth-Token");
        }
        user(account).addProperty("languageCode", request.param("languageCode"));
        return ok(profile(account));
    }

    private Reply updateName(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return invalid("unknown Auth-Token");
        }
        JsonElement body = request.json();
        String name = body != null && body.isJsonObject() ? str(body.getAsJsonObject(), "name") : null;
        if (name == null || name.trim().isEmpty()) {
            return invalid("name missing");
        }
        user(account).addProperty("name", name);
        return ok(profile(account));
    }

    /**
     * A sent picture (base64) becomes the user's profile image url (numbered per upload), served by
     * profileImage; no picture goes back to the default (no url).
     */
    private Reply updateProfileImage(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return invalid("unknown Auth-Token");
        }
        JsonElement body = request.json();
        String image = body != null && body.isJsonObject() ? str(body.getAsJsonObject(), "image") : null;
        JsonObject user = user(account);
        if (image == null || image.isEmpty()) {
            user.remove("profileImageUrl");
            account.remove("profileImage");
        } else {
            int uploads = num(account, "imageUploads", 0) + 1;
            account.addProperty("imageUploads", uploads);
            account.addProperty("profileImage", image);
            user.addProperty("profileImageUrl", "http://" + request.header("Host") + "/profile-images/"
                    + num(user, "id", 0) + "-" + uploads + ".jpg");
        }
        return ok(profile(account));
    }

    /** The picture last uploaded by a user, at the address updateProfileImage gave it ("<user id>-<upload>.jpg"). */
    private Reply profileImage(Recorded request, Map<String, String> vars) {
        for (JsonElement e : accounts()) {
            JsonObject account = e.getAsJsonObject();
            String image = str(account, "profileImage");
            if (image != null && vars.get("name").equals(num(user(account), "id", 0) + "-" + num(account, "imageUploads", 0) + ".jpg")) {
                return new Reply(200, null, "image/jpeg", java.util.Base64.getDecoder().decode(image));
            }
        }
        return notFound("profile image " + vars.get("name"));
    }

    private Reply deleteProfile(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return unauthorized(request);
        }
        accounts().remove(account);
        return ok(new JsonObject());
    }

    private Reply sendUserAction(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return unauthorized(request);
        }
        JsonArray actions = account.has("actions") ? account.getAsJsonArray("actions") : new JsonArray();
        JsonObject action = new JsonObject();
        action.addProperty("action", request.param("action"));
        action.addProperty("ts", request.param("ts"));
        actions.add(action);
        account.add("actions", actions);
        // Having seen the PRO functions popup, a user who is not PRO gets the PRO banner.
        JsonObject state = user(account).getAsJsonObject("state");
        if ("open_pro_function_popup".equals(request.param("action")) && !flag(state.getAsJsonObject("payment"), "proStatus")) {
            JsonObject salesFlow = state.has("salesFlow") ? state.getAsJsonObject("salesFlow") : new JsonObject();
            salesFlow.addProperty("proBanner", true);
            state.add("salesFlow", salesFlow);
        }
        return ok(userCopy(account));
    }

    /** Stores the sent {"option": {name: value}} pairs and answers with all options of the user. */
    private Reply setOption(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return unauthorized(request);
        }
        JsonElement body = request.json();
        if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("option")) {
            return new Reply(400, error("body must be {\"option\": {...}}"));
        }
        JsonObject options = account.getAsJsonObject("options");
        for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().getAsJsonObject("option").entrySet()) {
            options.add(e.getKey(), new JsonPrimitive(e.getValue().isJsonNull() ? "" : e.getValue().getAsString()));
        }
        return getOptions(request, vars);
    }

    private Reply getOptions(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return unauthorized(request);
        }
        JsonObject answer = new JsonObject();
        answer.add("option", account.getAsJsonObject("options").deepCopy());
        return ok(answer);
    }

    /**
     * Lesson time for free users: the sent time left, within the free time of the data; once it is
     * used up the session restarts later. PRO users have no limit. Answered bare (no envelope).
     */
    private Reply syncTimer(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return unauthorized(request);
        }
        JsonObject timer = data.getAsJsonObject("timer");
        JsonObject answer = new JsonObject();
        JsonObject payment = user(account).has("state") ? user(account).getAsJsonObject("state").getAsJsonObject("payment") : null;
        if (flag(payment, "proStatus")) {
            answer.addProperty("mode", "UNLIMITED");
            return bare(answer);
        }
        JsonElement body = request.json();
        long sent = body != null && body.isJsonObject() && body.getAsJsonObject().has("timeLeft")
                ? body.getAsJsonObject().get("timeLeft").getAsLong() : num(timer, "freeSeconds", 0);
        if (sent < 0) { // the app does not know its time yet: the time kept, or the whole free time
            sent = account.has("timeLeft") ? account.get("timeLeft").getAsLong() : num(timer, "freeSeconds", 0);
        }
        long timeLeft = Math.max(0, Math.min(sent, num(timer, "freeSeconds", 0)));
        account.addProperty("timeLeft", timeLeft);
        answer.addProperty("mode", "BLOCK");
        answer.addProperty("timeLeft", timeLeft);
        answer.addProperty("restartIn", timeLeft == 0 ? num(timer, "restartInSeconds", 0) : 0);
        return bare(answer);
    }

    // ---- notifications ----

    private JsonObject notification(int id) {
        for (JsonElement e : data.getAsJsonArray("notifications")) {
            if (num(e.getAsJsonObject(), "id", -1) == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private Reply consumeNotification(Recorded request, Map<String, String> vars) {
        JsonObject notification = notification(intOf(request.param("notificationId"), -1));
        if (notification == null) {
            return notFound("notification " + request.param("notificationId"));
        }
        notification.addProperty("consumed", true);
        return ok(notification.deepCopy());
    }

    private Reply nextNotification(Recorded request, Map<String, String> vars) {
        for (JsonElement e : data.getAsJsonArray("notifications")) {
            if (!flag(e.getAsJsonObject(), "consumed")) {
                return ok(e.deepCopy());
            }
        }
        return ok(null);
    }

    private Reply getNotification(Recorded request, Map<String, String> vars) {
        JsonObject notification = notification(intOf(vars.get("id"), -1));
        return notification == null ? notFound("notification " + vars.get("id")) : ok(notification.deepCopy());
    }

    private Reply ceoMessages(Recorded request, Map<String, String> vars) {
        JsonArray result = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("notifications")) {
            if ("CEO_MESSAGE".equals(str(e.getAsJsonObject(), "type"))) {
                result.add(e.deepCopy());
            }
        }
        return ok(result);
    }

    // ---- islands, lessons ----

    private Reply islandsProgression(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return unauthorized(request);
        }
        int current = num(user(account), "currentIsland", 1);
        JsonArray opened = account.has("openedIslands") ? account.getAsJsonArray("openedIslands") : new JsonArray();
        // Every island 0..maxLevel (the app's level list expects them all, id = level).
        JsonArray islands = new JsonArray();
        for (int id = 0; id <= num(data, "maxLevel", 12); id++) {
            JsonObject item = new JsonObject();
            item.addProperty("name", "island_" + id);
            item.addProperty("available", id <= current || opened.contains(new JsonPrimitive(id)));
            item.addProperty("seenBefore", id < current);
            islands.add(item);
        }
        JsonObject map = new JsonObject();
        map.add("islands", islands);
        return ok(map);
    }

    private JsonObject thematicFor(JsonObject thematic, JsonObject account) {
        JsonObject copy = thematic.deepCopy();
        copy.remove("lessonIds");
        copy.add("lessons", lessonsFor(thematic.getAsJsonArray("lessonIds"), account));
        return copy;
    }

    /** An island of 0..maxLevel; one the data lacks comes without thematics. */
    private Reply thematicsByLevel(Recorded request, Map<String, String> vars) {
        int level = intOf(vars.get("level"), -1);
        JsonObject island = island(level);
        if (island == null && level >= 0 && level <= num(data, "maxLevel", 12)) {
            island = new JsonObject();
            island.addProperty("id", level);
            island.add("thematics", new JsonArray());
            island.add("bonusLessonIds", new JsonArray());
        }
        if (island == null) {
            return invalid("no island " + vars.get("level"));
        }
        JsonObject account = caller(request);
        JsonObject answer = island.deepCopy();
        JsonArray thematics = new JsonArray();
        for (JsonElement t : island.getAsJsonArray("thematics")) {
            thematics.add(thematicFor(t.getAsJsonObject(), account));
        }
        answer.add("thematics", thematics);
        answer.remove("bonusLessonIds");
        answer.add("bonusLessons", lessonsFor(island.getAsJsonArray("bonusLessonIds"), account));
        return ok(answer);
    }

    private Reply getThematic(Recorded request, Map<String, String> vars) {
        int id = intOf(vars.get("id"), -1);
        for (JsonElement i : data.getAsJsonArray("islands")) {
            for (JsonElement t : i.getAsJsonObject().getAsJsonArray("thematics")) {
                if (num(t.getAsJsonObject(), "id", -2) == id) {
                    return ok(thematicFor(t.getAsJsonObject(), caller(request)));
                }
            }
        }
        return notFound("thematic " + id);
    }

    private Reply openIsland(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return unauthorized(request);
        }
        JsonElement body = request.json();
        int islandId = body != null && body.isJsonObject() ? num(body.getAsJsonObject(), "islandId", -1) : -1;
        if (islandId < 0 || islandId > num(data, "maxLevel", 12)) {
            return ok(new JsonPrimitive(false));
        }
        JsonArray opened = account.has("openedIslands") ? account.getAsJsonArray("openedIslands") : new JsonArray();
        opened.add(islandId);
        account.add("openedIslands", opened);
        return ok(new JsonPrimitive(true));
    }

    /** Page n of the weekly lessons; "next" names the following page while there is one. */
    private Reply weeklyLessons(Recorded request, Map<String, String> vars) {
        int page = intOf(request.param("page"), 0);
        JsonArray weeks = data.getAsJsonArray("weeklyLessonIds");
        JsonObject answer = new JsonObject();
        answer.add("lessons", page >= 0 && page < weeks.size()
                ? lessonsFor(weeks.get(page).getAsJsonArray(), caller(request)) : new JsonArray());
        answer.addProperty("next", page + 1 < weeks.size() ? String.valueOf(page + 1) : null);
        return ok(answer);
    }

    private Reply getLesson(Recorded request, Map<String, String> vars) {
        JsonObject lesson = lesson(intOf(vars.get("id"), -1));
        return lesson == null ? invalid("no lesson " + vars.get("id")) : ok(lessonFor(lesson, caller(request)));
    }

    private Reply lessonInfo(Recorded request, Map<String, String> vars) {
        JsonObject lesson = lesson(intOf(vars.get("id"), -1));
        if (lesson == null) {
            return notFound("lesson " + vars.get("id"));
        }
        JsonObject account = caller(request);
        JsonObject answer = new JsonObject();
        answer.addProperty("bestResult", num(lessonFor(lesson, account), "bestResult", 0));
        // The skills the lesson's data names, and the words its tests practise.
        answer.add("skills", lesson.has("skills") ? lesson.get("skills").deepCopy() : new JsonArray());
        JsonArray expressions = new JsonArray();
        for (JsonElement t : lesson.has("tests") ? lesson.getAsJsonArray("tests") : new JsonArray()) {
            if (t.getAsJsonObject().has("expressionId")) {
                expressions.add(expression(num(t.getAsJsonObject(), "expressionId", 0), account));
            }
        }
        answer.add("expressions", expressions);
        return ok(answer);
    }

    private Reply lessonsByIds(Recorded request, Map<String, String> vars) {
        JsonElement body = request.json();
        JsonArray ids = body != null && body.isJsonObject() && body.getAsJsonObject().has("lessonIds")
                ? body.getAsJsonObject().getAsJsonArray("lessonIds") : new JsonArray();
        return ok(lessonsFor(ids, caller(request)));
    }

    private Reply monsterLesson(Recorded request, Map<String, String> vars) {
        int level = intOf(vars.get("level"), -1);
        for (JsonElement e : data.getAsJsonArray("lessons")) {
            JsonObject lesson = e.getAsJsonObject();
            // The gate to island L is the monster on island L - 1; its monsterInfo.level is L + 1 (one-based).
            if ("MONSTER".equals(str(lesson, "lessonType")) && num(lesson, "level", -2) == level - 1) {
                return ok(lessonFor(lesson, caller(request)));
            }
        }
        return invalid("no monster lesson on level " + level);
    }

    /** A lesson listed in sampleLessonIds, marked as a sample; no account is needed. */
    private JsonObject sampleLessonOf(String id) {
        int lessonId = intOf(id, -1);
        JsonObject lesson = lesson(lessonId);
        if (lesson == null || !data.getAsJsonArray("sampleLessonIds").contains(new JsonPrimitive(lessonId))) {
            return null;
        }
        return lesson;
    }

    private Reply sampleLesson(Recorded request, Map<String, String> vars) {
        JsonObject lesson = sampleLessonOf(vars.get("id"));
        if (lesson == null) {
            return invalid("no sample lesson " + vars.get("id"));
        }
        JsonObject copy = lesson.deepCopy();
        ChatBotStandIn.pointAtStandIn(copy, ApiStandIn.endpoint());
        copy.addProperty("sampleLesson", true);
        return ok(copy);
    }

    /** The score of a sample lesson; nobody's data changes (there is no account). */
    private Reply evaluateSampleLesson(Recorded request, Map<String, String> vars) {
        if (sampleLessonOf(vars.get("id")) == null) {
            return notFound("sample lesson " + vars.get("id"));
        }
        int[] score = score(request.json());
        JsonObject answer = new JsonObject();
        answer.addProperty("stars", score[1] == 0 ? 0 : score[0] * 3 / score[1]);
        answer.addProperty("correctAnswers", score[0]);
        answer.addProperty("allAnswers", score[1]);
        answer.add("friends", new JsonArray());
        answer.add("continueWithLessons", new JsonArray());
        return ok(answer);
    }

    /** The catalogue's categories: the thematics of every island, each with its lessons. */
    private List<JsonObject> catalogueCategories(JsonObject account) {
        List<JsonObject> categories = new ArrayList<>();
        for (JsonElement i : data.getAsJsonArray("islands")) {
            for (JsonElement t : i.getAsJsonObject().getAsJsonArray("thematics")) {
                JsonObject thematic = t.getAsJsonObject();
                JsonObject category = new JsonObject();
                category.addProperty("id", num(thematic, "id", 0));
                category.addProperty("name", str(thematic, "name"));
                category.add("lessons", lessonsFor(thematic.getAsJsonArray("lessonIds"), account));
                categories.add(category);
            }
        }
        return categories;
    }

    /** One page (page, pageSize) of the categories, or only the category filterId when given. */
    private Reply catalogue(Recorded request, Map<String, String> vars) {
        List<JsonObject> categories = catalogueCategories(caller(request));
        int filterId = intOf(request.param("filterId"), -1);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject category : categories) {
            if (filterId == -1 || num(category, "id", 0) == filterId) {
                found.add(category);
            }
        }
        int page = intOf(request.param("page"), 0);
        int size = intOf(request.param("pageSize"), Math.max(found.size(), 1));
        JsonArray answer = new JsonArray();
        for (int i = page * size; i >= 0 && i < Math.min(found.size(), page * size + size); i++) {
            answer.add(found.get(i));
        }
        return ok(answer);
    }

    /** The categories that have lessons whose name holds the keyword (any case), with only those lessons. */
    private Reply searchCatalogue(Recorded request, Map<String, String> vars) {
        String keyword = request.param("keyword") == null ? "" : request.param("keyword").trim().toLowerCase(java.util.Locale.ROOT);
        JsonArray answer = new JsonArray();
        for (JsonObject category : catalogueCategories(caller(request))) {
            JsonArray lessons = new JsonArray();
            for (JsonElement l : category.getAsJsonArray("lessons")) {
                String name = str(l.getAsJsonObject(), "name");
                if (name != null && name.toLowerCase(java.util.Locale.ROOT).contains(keyword)) {
                    lessons.add(l);
                }
            }
            if (lessons.size() > 0) {
                category.add("lessons", lessons);
                answer.add(category);
            }
        }
        return ok(answer);
    }

    private Reply placementTest(Recorded request, Map<String, String> vars) {
        JsonObject lesson = lessonOfType("PLACEMENT_TEST");
        return lesson == null ? invalid("no placement test") : ok(lesson.deepCopy());
    }

    /** Counts the right answers of the sent results: [right, all]. */
    private static int[] score(JsonElement body) {
        int right = 0;
        int all = 0;
        if (body != null && body.isJsonObject()) {
            JsonObject result = body.getAsJsonObject();
            if (result.has("testResults") && result.get("testResults").isJsonArray()) {
                for (JsonElement t : result.getAsJsonArray("testResults")) {
                    all++;
                    if (flag(t.getAsJsonObject(), "result")) {
                        right++;
                    }
                }
            } else if (result.has("earnedKeys") && result.get("earnedKeys").isJsonArray()) {
                right = result.getAsJsonArray("earnedKeys").size();
                all = Math.max(right, 1);
            }
        }
        return new int[]{right, all};
    }

    /** The recommended level grows with the share of right answers, up to maxLevel. */
    private Reply evaluatePlacementTest(Recorded request, Map<String, String> vars) {
        int[] score = score(request.json());
        int maxLevel = num(data, "maxLevel", 12);
        JsonObject answer = new JsonObject();
        answer.addProperty("recommendedLevel", score[1] == 0 ? 0 : Math.round((float) score[0] * maxLevel / score[1]));
        return ok(answer);
    }

    /**
     * Stars, coins and points from the sent results; the user's coins, points and best result grow.
     * The prompts, the island's completion and the skill gains follow the rules named below.
     */
    private Reply evaluateLesson(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return unauthorized(request);
        }
        int lessonId = intOf(vars.get("id"), -1);
        JsonObject lesson = lesson(lessonId);
        if (lesson == null) {
            return notFound("lesson " + lessonId);
        }
        int[] score = score(request.json());
        int stars = score[1] == 0 ? 0 : score[0] * 3 / score[1];
        JsonObject user = user(account);
        // Island completion: a MONSTER lesson whose minimum is reached (a star) completes its island (its
        // level); the user moves on to the next island (currentIsland) and gets the island's certificate.
        int island = num(lesson, "level", 0);
        boolean islandCompleted = "MONSTER".equals(str(lesson, "lessonType")) && stars > 0;
        JsonArray certificates = data.getAsJsonArray("certificates");
        if (islandCompleted) {
            user.addProperty("currentIsland", Math.max(num(user, "currentIsland", 0), Math.min(island + 1, num(data, "maxLevel", 12))));
            if (!certificates.contains(new JsonPrimitive(String.valueOf(island)))) {
                certificates.add(String.valueOf(island));
            }
        }
        user.addProperty("virtualCash", num(user, "virtualCash", 0) + score[0]);
        JsonObject level = user.getAsJsonObject("level");
        // Every pointsPerLevel points crossed raise the level; oldLevel names the level left behind
        // (0 when the lesson raised nothing; at least 1 otherwise, as the app reads > 0 as "raised").
        int perLevel = num(data, "pointsPerLevel", 500);
        int pointsBefore = num(level, "points", 0);
        int pointsAfter = pointsBefore + score[0] * 10;
        int levelsGained = pointsAfter / perLevel - pointsBefore / perLevel;
        int levelBefore = num(level, "level", 0);
        level.addProperty("oldLevel", levelsGained > 0 ? Math.max(levelBefore, 1) : 0);
        level.addProperty("level", Math.min(levelBefore + levelsGained, num(data, "maxLevel", 12)));
        level.addProperty("points", pointsAfter);
        level.addProperty("percentage", pointsAfter % perLevel * 100 / perLevel);
        JsonObject best = account.has("bestResults") ? account.getAsJsonObject("bestResults") : new JsonObject();
        best.addProperty(String.valueOf(lessonId), Math.max(stars, num(best, String.valueOf(lessonId), 0)));
        account.add("bestResults", best);

        JsonObject answer = new JsonObject();
        answer.add("user", userCopy(account));
        answer.addProperty("stars", stars);
        answer.addProperty("minimumLevelReached", stars > 0);
        answer.addProperty("earnedCoins", score[0]);
        answer.addProperty("levelPointsIncreased", score[0] * 10);
        answer.addProperty("correctAnswers", score[0]);
        answer.addProperty("allAnswers", score[1]);
        answer.add("friends", new JsonArray());
        JsonArray next = lessonsFor(nextLessonIds(lessonId), account);
        answer.add("continueWithLessons", next);
        if (islandCompleted) {
            answer.addProperty("islandCompleted", island);
        }
        // Rate-app prompt: a user who has not rated the app yet (no rating_complete option) is asked after full stars.
        answer.addProperty("showRateApp", stars == 3 && !boolOf(str(account.getAsJsonObject("options"), "rating_complete")));
        // Sales popup: PRO is offered when a lesson offered next is locked for the caller (a PRO lesson, a free user).
        boolean lockedNext = false;
        for (JsonElement l : next) {
            lockedNext |= "LOCKED".equals(str(l.getAsJsonObject(), "subscriptionState"));
        }
        answer.addProperty("salesPopup", lockedNext);
        // Skill gains: each skill the lesson's data names (skills) gains a point per right answer (per goal in a chat).
        JsonArray named = lesson.has("skills") ? lesson.getAsJsonArray("skills") : new JsonArray();
        JsonObject skills = new JsonObject();
        for (String skill : new String[]{"writing", "reading", "speaking", "listening", "vocabulary"}) {
            skills.addProperty(skill, named.contains(new JsonPrimitive(skill)) ? score[0] : 0);
        }
        answer.add("incraseSkillPoints", skills);
        return ok(answer);
    }

    // ---- friends, league ----

    private Reply allFriends(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return unauthorized(request);
        }
        JsonArray friends = new JsonArray();
        if (account.has("following")) {
            for (JsonElement id : account.getAsJsonArray("following")) {
                JsonObject friend = accountById(id.getAsInt());
                if (friend != null) {
                    JsonObject u = userCopy(friend);
                    u.remove("accessToken");
                    friends.add(u);
                }
            }
        }
        return ok(friends);
    }

    private Reply lessonFriends(Recorded request, Map<String, String> vars) {
        Reply all = allFriends(request, vars);
        if (all.status != 200) {
            return all;
        }
        JsonObject answer = new JsonObject();
        answer.add("friends", all.body.getAsJsonObject().get("response"));
        return ok(answer);
    }

    private Reply friendProfile(Recorded request, Map<String, String> vars) {
        JsonObject account = accountById(intOf(vars.get("id"), -1));
        if (account == null) {
            return invalid("no user " + vars.get("id"));
        }
        JsonObject profile = profile(account);
        profile.getAsJsonObject("user").remove("accessToken");
        JsonObject me = caller(request);
        profile.addProperty("followed", me != null && me.has("following")
                && me.getAsJsonArray("following").contains(new JsonPrimitive(num(user(account), "id", 0))));
        return ok(profile);
    }

    private Reply classroomLeague(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return unauthorized(request);
        }
        JsonObject classroom = classroom(vars.get("code"));
        if (classroom == null) {
            return notFound("classroom " + vars.get("code"));
        }
        List<Integer> ids = new ArrayList<>();
        for (JsonElement id : classroom.getAsJsonArray("studentUserIds")) {
            ids.add(id.getAsInt());
        }
        return ok(league(account, accountsSortedByPoints(ids)));
    }

    // ---- shop ----

    private Reply products(Recorded request, Map<String, String> vars) {
        JsonObject answer = new JsonObject();
        answer.add("products", data.getAsJsonArray("products").deepCopy());
        return ok(answer);
    }

    /**
     * Only a purchase of one of the products whose token is listed in verifiedPurchaseTokens passes
     * (none by default), so a purchase stays unpaid unless a test says otherwise. A valid one makes
     * the user PRO with that product.
     */
    private Reply verifySubscription(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return unauthorized(request);
        }
        JsonElement body = request.json();
        JsonObject paymentToken = body != null && body.isJsonObject() && body.getAsJsonObject().has("paymentToken")
                ? body.getAsJsonObject().getAsJsonObject("paymentToken") : null;
        String purchaseToken = str(paymentToken, "purchaseToken");
        JsonObject product = null;
        for (JsonElement e : data.getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("playStoreId").getAsString().equals(str(paymentToken, "productId"))) {
                product = e.getAsJsonObject();
            }
        }
        if (purchaseToken == null || product == null || !data.has("verifiedPurchaseTokens")
                || !data.getAsJsonArray("verifiedPurchaseTokens").contains(new JsonPrimitive(purchaseToken))) {
            return invalid("the purchase could not be verified");
        }
        JsonObject payment = user(account).getAsJsonObject("state").getAsJsonObject("payment");
        payment.addProperty("proStatus", true);
        payment.add("productInfo", product.deepCopy());
        JsonObject answer = new JsonObject();
        answer.add("user", userCopy(account));
        answer.addProperty("transactionId", "tx-" + purchaseToken);
        return ok(answer);
    }

    // ---- classroom service (bare answers) ----

    private static JsonObject student(JsonObject account) {
        int userId = num(user(account), "id", 0);
        JsonObject student = new JsonObject();
        student.addProperty("id", "student-" + userId);
        student.addProperty("externalId", userId);
        student.addProperty("token", "student-token-" + userId);
        student.add("interests", account.has("interests") ? account.get("interests").deepCopy() : new JsonArray());
        return student;
    }

    private static boolean isStudentOf(JsonObject classroom, int userId) {
        return classroom.getAsJsonArray("studentUserIds").contains(new JsonPrimitive(userId));
    }

    private Reply studentByUser(Recorded request, Map<String, String> vars) {
        JsonObject account = accountById(intOf(vars.get("userId"), -1));
        if (account == null || !str(user(account), "accessToken").equals(request.param("accessToken"))
                || !(flag(user(account), "classroomMember") || flag(user(account), "nexusMember"))) {
            return notFound("student of user " + vars.get("userId"));
        }
        return bare(student(account));
    }

    /** studentId is the student record's id ("student-<userId>"); the Student-Token must be its token. */
    private Reply classesByStudent(Recorded request, Map<String, String> vars) {
        String studentId = vars.get("studentId");
        int userId = studentId.startsWith("student-") ? intOf(studentId.substring("student-".length()), -1) : -1;
        if (accountById(userId) == null || !("student-token-" + userId).equals(request.header("Student-Token"))) {
            return notFound("student " + studentId);
        }
        JsonArray classes = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("classrooms")) {
            if (isStudentOf(e.getAsJsonObject(), userId)) {
                classes.add(classroomView(e.getAsJsonObject()));
            }
        }
        return bare(classes);
    }

    private Reply classByCode(Recorded request, Map<String, String> vars) {
        JsonObject classroom = classroom(vars.get("code"));
        // An unknown code is a bad request (400): the classroom service keeps 404 for "no such student".
        return classroom == null ? new Reply(400, error("no class with the code " + vars.get("code")))
                : bare(classroomView(classroom));
    }

    private Reply joinClass(Recorded request, Map<String, String> vars) {
        JsonObject classroom = classroom(vars.get("code"));
        JsonObject account = accountById(intOf(request.param("userId"), -1));
        if (classroom == null || account == null || !str(user(account), "accessToken").equals(request.param("accessToken"))) {
            return notFound("class " + vars.get("code") + " or user " + request.param("userId"));
        }
        int userId = num(user(account), "id", 0);
        if (!isStudentOf(classroom, userId)) {
            classroom.getAsJsonArray("studentUserIds").add(userId);
        }
        user(account).addProperty("classroomMember", true);
        return bare(student(account));
    }

    /** The student (by user id) with the right student token, in the class; otherwise null. */
    private JsonObject studentAccount(Recorded request, Map<String, String> vars, JsonObject classroom) {
        int userId = intOf(vars.get("studentId"), -1);
        JsonObject account = accountById(userId);
        if (account == null || classroom == null || !isStudentOf(classroom, userId)) {
            return null;
        }
        String token = request.header("Student-Token");
        if (token != null && !token.equals("student-token-" + userId)) {
            return null;
        }
        return account;
    }

    private Reply leaveClass(Recorded request, Map<String, String> vars) {
        JsonObject classroom = classroom(vars.get("classId"));
        JsonObject account = studentAccount(request, vars, classroom);
        if (account == null) {
            return notFound("student " + vars.get("studentId") + " in class " + vars.get("classId"));
        }
        classroom.getAsJsonArray("studentUserIds").remove(new JsonPrimitive(num(user(account), "id", 0)));
        return bare(student(account));
    }

    private Reply studentSettings(Recorded request, Map<String, String> vars) {
        JsonObject classroom = classroom(vars.get("classId"));
        JsonObject account = studentAccount(request, vars, classroom);
        if (account == null) {
            return notFound("student " + vars.get("studentId") + " in class " + vars.get("classId"));
        }
        JsonObject all = account.has("studentSettings") ? account.getAsJsonObject("studentSettings") : new JsonObject();
        JsonObject settings = all.has(vars.get("classId")) ? all.getAsJsonObject(vars.get("classId")) : null;
        if (settings == null) {
            settings = new JsonObject();
            settings.addProperty("notificationAboutNewAssignments", true);
            settings.addProperty("notificationBeforeAssignmentDeadline", true);
        }
        return bare(settings.deepCopy());
    }

    private Reply updateStudentSettings(Recorded request, Map<String, String> vars) {
        JsonObject classroom = classroom(vars.get("classId"));
        JsonObject account = studentAccount(request, vars, classroom);
        JsonElement body = request.json();
        if (account == null || body == null || !body.isJsonObject()) {
            return notFound("student " + vars.get("studentId") + " in class " + vars.get("classId"));
        }
        JsonObject all = account.has("studentSettings") ? account.getAsJsonObject("studentSettings") : new JsonObject();
        all.add(vars.get("classId"), body.deepCopy());
        account.add("studentSettings", all);
        return bare(body);
    }

    private Reply sendInterests(Recorded request, Map<String, String> vars) {
        JsonObject account = accountById(intOf(vars.get("studentId"), -1));
        JsonElement body = request.json();
        if (account == null || body == null || !body.isJsonObject()) {
            return notFound("student " + vars.get("studentId"));
        }
        JsonObject sent = body.getAsJsonObject();
        if (!str(user(account), "accessToken").equals(str(sent, "accessToken"))) {
            return new Reply(401, error("access token does not belong to student " + vars.get("studentId")));
        }
        account.add("interests", sent.has("interests") ? sent.get("interests").deepCopy() : new JsonArray());
        return bare(student(account));
    }

    private Reply assignments(Recorded request, Map<String, String> vars, String status, int page) {
        JsonObject classroom = classroom(vars.get("classId"));
        if (studentAccount(request, vars, classroom) == null) {
            return notFound("student " + vars.get("studentId") + " in class " + vars.get("classId"));
        }
        JsonArray found = new JsonArray();
        for (JsonElement e : classroom.getAsJsonArray("assignments")) {
            if (status.equals(str(e.getAsJsonObject(), "status"))) {
                found.add(e.deepCopy());
            }
        }
        JsonObject answer = new JsonObject();
        // one page holds ten assignments
        JsonArray pageItems = new JsonArray();
        for (int i = page * 10; i < Math.min(found.size(), page * 10 + 10); i++) {
            pageItems.add(found.get(i));
        }
        answer.add("assignments", pageItems);
        answer.addProperty("moreItems", found.size() > page * 10 + 10);
        return bare(answer);
    }

    private Reply openAssignments(Recorded request, Map<String, String> vars) {
        return assignments(request, vars, "OPEN", 0);
    }

    private Reply closedAssignments(Recorded request, Map<String, String> vars) {
        return assignments(request, vars, "CLOSED", intOf(request.param("page"), 0));
    }

    private Reply unreadCount(Recorded request, Map<String, String> vars) {
        if (caller(request) == null) {
            return unauthorized(request);
        }
        JsonObject classroom = classroom(vars.get("chatRoomId"));
        return classroom == null ? notFound("chat room " + vars.get("chatRoomId"))
                : bare(new JsonPrimitive(num(classroom, "unreadMessages", 0)));
    }

    // ---- expressions ----

    /** The caller's state of an expression: "unknown" (default), "passive" or "active". */
    private static String expressionState(JsonObject account, int expressionId) {
        if (account == null || !account.has("expressionStates")) {
            return "unknown";
        }
        String state = str(account.getAsJsonObject("expressionStates"), String.valueOf(expressionId));
        return state == null ? "unknown" : state;
    }

    private static boolean isFavourite(JsonObject account, int expressionId) {
        return account != null && account.has("favourites")
                && account.getAsJsonArray("favourites").contains(new JsonPrimitive(expressionId));
    }

    private JsonObject expressionCategory(int id) {
        for (JsonElement e : data.getAsJsonArray("expressionCategories")) {
            if (num(e.getAsJsonObject(), "id", -1) == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The expression ids of one category (categoryId given) or of all, filtered by type and group. */
    private List<Integer> expressionIds(JsonObject account, Integer categoryId, String type, String group) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement c : data.getAsJsonArray("expressionCategories")) {
            if (categoryId != null && num(c.getAsJsonObject(), "id", -1) != categoryId) {
                continue;
            }
            for (JsonElement id : c.getAsJsonObject().getAsJsonArray("expressionIds")) {
                int expressionId = id.getAsInt();
                if ("favourite".equals(type) && !isFavourite(account, expressionId)) {
                    continue;
                }
                if (group != null && !group.equals(expressionState(account, expressionId))) {
                    continue;
                }
                if (!ids.contains(expressionId)) {
                    ids.add(expressionId);
                }
            }
        }
        return ids;
    }

    /** The tabs' counters of the expressions of one category (or all) of this type (null: any). */
    private JsonObject expressionHeader(JsonObject account, Integer categoryId, String type) {
        JsonObject header = new JsonObject();
        header.addProperty("unknownExpressionCount", expressionIds(account, categoryId, type, "unknown").size());
        header.addProperty("passiveExpressionCount", expressionIds(account, categoryId, type, "passive").size());
        header.addProperty("activeExpressionCount", expressionIds(account, categoryId, type, "active").size());
        return header;
    }

    private Reply expressionCategories(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        JsonObject answer = new JsonObject();
        answer.addProperty("activeExpressionCount", expressionIds(account, null, null, "active").size());
        answer.addProperty("passiveExpressionCount", expressionIds(account, null, null, "passive").size());
        answer.addProperty("allExpressionCount", expressionIds(account, null, null, null).size());
        answer.addProperty("favouriteCount", expressionIds(account, null, "favourite", null).size());
        answer.addProperty("favouriteActiveCount", expressionIds(account, null, "favourite", "active").size());
        answer.addProperty("favouriteBadge", false);
        JsonArray categories = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("expressionCategories")) {
            JsonObject category = e.getAsJsonObject().deepCopy();
            category.remove("expressionIds");
            category.add("expressionHeaderInfo", expressionHeader(account, num(category, "id", -1), null));
            categories.add(category);
        }
        answer.add("categories", categories);
        return ok(answer);
    }

    /** One page of expressions (type all/category/favourite, group unknown/passive/active). */
    private Reply expressions(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        String categoryParam = request.param("categoryId");
        Integer categoryId = categoryParam == null ? null : intOf(categoryParam, -1);
        JsonObject category = categoryId == null ? null : expressionCategory(categoryId);
        if (categoryId != null && category == null) {
            return invalid("no expression category " + categoryId);
        }
        List<Integer> ids = expressionIds(account, categoryId, request.param("type"), request.param("group"));
        int page = intOf(request.param("page"), 0);
        int size = num(data, "expressionPageSize", 10);
        JsonObject answer = category == null ? new JsonObject() : category.deepCopy();
        answer.remove("expressionIds");
        JsonArray expressions = new JsonArray();
        for (int i = page * size; i < Math.min(ids.size(), page * size + size); i++) {
            expressions.add(expression(ids.get(i), account));
        }
        answer.add("expressions", expressions);
        answer.addProperty("next", ids.size() > page * size + size ? String.valueOf(page + 1) : null);
        answer.add("expressionHeaderInfo", expressionHeader(account, categoryId, request.param("type")));
        return ok(answer);
    }

    /** An expression with its text and translation from expressionTexts, and the caller's favourite flag. */
    private JsonObject expression(int id, JsonObject account) {
        JsonObject texts = data.has("expressionTexts") ? data.getAsJsonObject("expressionTexts") : new JsonObject();
        JsonObject expression = texts.has(String.valueOf(id)) ? texts.getAsJsonObject(String.valueOf(id)).deepCopy() : new JsonObject();
        expression.addProperty("id", id);
        expression.addProperty("favourite", isFavourite(account, id));
        return expression;
    }

    /** The tests of all lessons that practise one of these expressions, as word tests (id 0, answered by expressionId). */
    private JsonArray testsFor(List<Integer> expressionIds) {
        JsonArray tests = new JsonArray();
        for (JsonElement l : data.getAsJsonArray("lessons")) {
            JsonObject lesson = l.getAsJsonObject();
            if (!lesson.has("tests") || "PLACEMENT_TEST".equals(str(lesson, "lessonType"))) {
                continue;
            }
            for (JsonElement t : lesson.getAsJsonArray("tests")) {
                if (expressionIds.contains(num(t.getAsJsonObject(), "expressionId", -1))) {
                    JsonObject test = t.getAsJsonObject().deepCopy();
                    test.addProperty("id", 0);
                    tests.add(test);
                }
            }
        }
        return tests;
    }

    private static JsonObject practiceLesson(int id, String name, JsonArray tests) {
        JsonObject lesson = new JsonObject();
        lesson.addProperty("id", id);
        lesson.addProperty("name", name);
        lesson.addProperty("lessonType", "EXPRESSION_LEARNER");
        lesson.addProperty("subscriptionState", "AVAILABLE");
        lesson.add("tests", tests);
        return lesson;
    }

    /** A practice lesson from the tests of the expressions chosen by category, type and group. */
    private Reply expressionTest(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        String categoryParam = vars.containsKey("categoryId") ? vars.get("categoryId") : request.param("categoryId");
        Integer categoryId = categoryParam == null ? null : intOf(categoryParam, -1);
        if (categoryId != null && expressionCategory(categoryId) == null) {
            return invalid("no expression category " + categoryId);
        }
        JsonArray tests = testsFor(expressionIds(account, categoryId, request.param("type"), request.param("group")));
        if (tests.size() == 0) {
            return invalid("no expressions to practise");
        }
        return ok(practiceLesson(0, "Expression practice", tests));
    }

    /** Right answers make an expression active, wrong ones passive; answered with the score. */
    private Reply evaluateExpressionTest(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return unauthorized(request);
        }
        JsonElement body = request.json();
        JsonObject states = account.has("expressionStates") ? account.getAsJsonObject("expressionStates") : new JsonObject();
        if (body != null && body.isJsonObject() && body.getAsJsonObject().has("testResults")) {
            for (JsonElement t : body.getAsJsonObject().getAsJsonArray("testResults")) {
                int expressionId = num(t.getAsJsonObject(), "expressionId", 0);
                if (expressionId != 0) {
                    states.addProperty(String.valueOf(expressionId), flag(t.getAsJsonObject(), "result") ? "active" : "passive");
                }
            }
        }
        account.add("expressionStates", states);
        int[] score = score(body);
        JsonObject answer = new JsonObject();
        answer.add("user", userCopy(account));
        answer.addProperty("stars", score[1] == 0 ? 0 : score[0] * 3 / score[1]);
        answer.addProperty("correctAnswers", score[0]);
        answer.addProperty("allAnswers", score[1]);
        JsonObject count = new JsonObject();
        count.addProperty("active", expressionIds(account, null, null, "active").size());
        count.addProperty("passive", expressionIds(account, null, null, "passive").size());
        answer.add("expressionCount", count);
        return ok(answer);
    }

    private Reply getExpression(Recorded request, Map<String, String> vars) {
        int id = intOf(vars.get("expressionId"), -1);
        return expressionIds(null, null, null, null).contains(id) ? ok(expression(id, caller(request))) : notFound("expression " + id);
    }

    /** Toggles the caller's favourite mark of an expression; answered with the expression and its new state. */
    private Reply setFavourite(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return unauthorized(request);
        }
        int id = intOf(vars.get("expressionId"), -1);
        if (!expressionIds(null, null, null, null).contains(id)) {
            return notFound("expression " + id);
        }
        JsonArray favourites = account.has("favourites") ? account.getAsJsonArray("favourites") : new JsonArray();
        if (!favourites.remove(new JsonPrimitive(id))) {
            favourites.add(id);
        }
        account.add("favourites", favourites);
        return ok(expression(id, account));
    }

    // ---- more lessons ----

    /** A practice lesson from the expressions of one lesson's tests. */
    private Reply lessonExercise(Recorded request, Map<String, String> vars) {
        JsonObject lesson = lesson(intOf(vars.get("id"), -1));
        if (lesson == null) {
            return invalid("no lesson " + vars.get("id"));
        }
        List<Integer> ids = new ArrayList<>();
        if (lesson.has("tests")) {
            for (JsonElement t : lesson.getAsJsonArray("tests")) {
                ids.add(num(t.getAsJsonObject(), "expressionId", -1));
            }
        }
        JsonArray tests = testsFor(ids);
        return tests.size() == 0 ? invalid("nothing to practise in lesson " + vars.get("id"))
                : ok(practiceLesson(num(lesson, "id", 0), str(lesson, "name"), tests));
    }

    private JsonArray lessonsOfType(String type, Integer level, JsonObject account) {
        JsonArray result = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("lessons")) {
            JsonObject lesson = e.getAsJsonObject();
            if (type.equals(str(lesson, "lessonType")) && (level == null || num(lesson, "level", -1) == level)) {
                result.add(lessonFor(lesson, account));
            }
        }
        return result;
    }

    private JsonObject levelGroup(String type, int level, JsonObject account) {
        JsonObject group = new JsonObject();
        group.addProperty("level", level);
        group.add("lessons", lessonsOfType(type, level, account));
        return group;
    }

    private JsonArray levelGroups(String type, JsonObject account) {
        List<Integer> levels = new ArrayList<>();
        for (JsonElement e : lessonsOfType(type, null, account)) {
            int level = num(e.getAsJsonObject(), "level", 0);
            if (!levels.contains(level)) {
                levels.add(level);
            }
        }
        levels.sort(null);
        JsonArray groups = new JsonArray();
        for (int level : levels) {
            groups.add(levelGroup(type, level, account));
        }
        return groups;
    }

    private Reply grammars(Recorded request, Map<String, String> vars) {
        return ok(levelGroups("GRAMMAR", caller(request)));
    }

    private Reply grammarsForLevel(Recorded request, Map<String, String> vars) {
        return ok(levelGroup("GRAMMAR", intOf(vars.get("level"), -1), caller(request)));
    }

    private Reply grammarLessons(Recorded request, Map<String, String> vars) {
        JsonElement body = request.json();
        JsonArray ids = body != null && body.isJsonObject() && body.getAsJsonObject().has("grammarIds")
                ? body.getAsJsonObject().getAsJsonArray("grammarIds") : new JsonArray();
        return ok(lessonsFor(ids, caller(request)));
    }

    private Reply chatBots(Recorded request, Map<String, String> vars) {
        return ok(levelGroups("CHAT_BOT", caller(request)));
    }

    private Reply chatBotsForLevel(Recorded request, Map<String, String> vars) {
        return ok(levelGroup("CHAT_BOT", intOf(vars.get("level"), -1), caller(request)));
    }

    // ---- in-app notifications, push settings, social, rewards ----

    /** The caller's own feed: the notifications whose userIds name the caller (without userIds: every user's). */
    private Reply inAppNotifications(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return unauthorized(request);
        }
        JsonPrimitive me = new JsonPrimitive(num(user(account), "id", 0));
        boolean friendsOnly = boolOf(request.param("friends"));
        int page = intOf(request.param("page"), 0);
        int size = num(data, "inAppNotificationPageSize", 10);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("inAppNotifications")) {
            JsonObject item = e.getAsJsonObject();
            if ((!friendsOnly || flag(item, "friend")) && (!item.has("userIds") || item.getAsJsonArray("userIds").contains(me))) {
                JsonObject n = item.deepCopy();
                n.remove("friend");
                n.remove("userIds");
                found.add(n);
            }
        }
        JsonArray notifications = new JsonArray();
        for (int i = page * size; i < Math.min(found.size(), page * size + size); i++) {
            notifications.add(found.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("notifications", notifications);
        answer.addProperty("next", found.size() > page * size + size ? String.valueOf(page + 1) : null);
        return ok(answer);
    }

    private Reply setPushSettings(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        JsonElement body = request.json();
        if (account == null) {
            return unauthorized(request);
        }
        account.add("pushSettings", body == null ? new JsonObject() : body.deepCopy());
        return getPushSettings(request, vars);
    }

    private Reply getPushSettings(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return unauthorized(request);
        }
        return ok(account.has("pushSettings") ? account.get("pushSettings").deepCopy() : new JsonObject());
    }

    private Reply follow(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return unauthorized(request);
        }
        int id = intOf(vars.get("id"), -1);
        if (accountById(id) == null) {
            return notFound("user " + id);
        }
        JsonArray following = account.has("following") ? account.getAsJsonArray("following") : new JsonArray();
        if (!following.contains(new JsonPrimitive(id))) {
            following.add(id);
        }
        account.add("following", following);
        JsonObject answer = new JsonObject();
        answer.addProperty("userId", id);
        answer.addProperty("followed", true);
        return ok(answer);
    }

    private Reply removeFriend(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return unauthorized(request);
        }
        int id = intOf(vars.get("id"), -1);
        if (account.has("following")) {
            account.getAsJsonArray("following").remove(new JsonPrimitive(id));
        }
        JsonArray friends = new JsonArray();
        if (account.has("following")) {
            for (JsonElement f : account.getAsJsonArray("following")) {
                JsonObject friend = accountById(f.getAsInt());
                if (friend != null) {
                    JsonObject u = userCopy(friend);
                    u.remove("accessToken");
                    friends.add(u);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("friends", friends);
        return ok(answer);
    }

    /** The inviter codes are users' invitation codes; the caller then follows each inviter found. */
    private Reply friendInvitation(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return invalid("unknown Auth-Token");
        }
        JsonArray following = account.has("following") ? account.getAsJsonArray("following") : new JsonArray();
        boolean found = false;
        for (String code : request.paramValues("inviters")) {
            for (JsonElement e : accounts()) {
                if (code.equals(str(user(e.getAsJsonObject()), "invitationCode")) && e.getAsJsonObject() != account) {
                    int id = num(user(e.getAsJsonObject()), "id", 0);
                    if (!following.contains(new JsonPrimitive(id))) {
                        following.add(id);
                    }
                    found = true;
                }
            }
        }
        account.add("following", following);
        account.addProperty("invitationToken", request.param("invitationToken"));
        JsonObject profile = profile(account);
        profile.addProperty("followed", found);
        return ok(profile);
    }

    private Reply collectGiftCoins(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return unauthorized(request);
        }
        JsonObject user = user(account);
        user.addProperty("virtualCash", num(user, "virtualCash", 0) + num(data, "giftCoins", 0));
        return ok(profile(account));
    }

    private Reply collectAchievement(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        return account == null ? unauthorized(request) : ok(userCopy(account));
    }

    private Reply startRewardedVideo(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return unauthorized(request);
        }
        account.addProperty("rewardedVideoRunning", true);
        return ok(profile(account));
    }

    /** Coins only for a video that was started before. */
    private Reply endRewardedVideo(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return unauthorized(request);
        }
        if (flag(account, "rewardedVideoRunning")) {
            JsonObject user = user(account);
            user.addProperty("virtualCash", num(user, "virtualCash", 0) + num(data, "rewardedVideoCoins", 0));
            account.addProperty("rewardedVideoRunning", false);
        }
        return ok(profile(account));
    }

    private Reply shareCertification(Recorded request, Map<String, String> vars) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", data.getAsJsonArray("certificates").contains(new JsonPrimitive(vars.get("id"))));
        return ok(answer);
    }

    /** A legal page of the data (legalPages) as a plain HTML page, in the asked language (lang). */
    private Reply legalPage(Recorded request, String name) {
        JsonObject page = data.getAsJsonObject("legalPages").getAsJsonObject(name);
        String lang = request.param("lang") == null ? "en" : request.param("lang");
        String html = "<!DOCTYPE html><html lang=\"" + lang + "\"><head><meta charset=\"utf-8\"><title>" + str(page, "title")
                + "</title></head><body><h1>" + str(page, "title") + "</h1><p>" + str(page, "text") + "</p></body></html>";
        return new Reply(200, null, "text/html; charset=UTF-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** Debug: the lesson named in lessonIds, or without ids all lessons' tests joined into one LESSON. */
    private Reply debugTests(Recorded request, Map<String, String> vars) {
        List<String> ids = request.paramValues("lessonIds");
        if (!ids.isEmpty()) {
            return getLesson(request, java.util.Collections.singletonMap("id", ids.get(0)));
        }
        JsonObject all = new JsonObject();
        all.addProperty("id", 0);
        all.addProperty("name", "All tests");
        all.addProperty("lessonType", "LESSON");
        JsonArray tests = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("lessons")) {
            if (e.getAsJsonObject().has("tests")) {
                tests.addAll(e.getAsJsonObject().getAsJsonArray("tests"));
            }
        }
        all.add("tests", tests);
        return ok(all);
    }

    private JsonArray usersFollowing(int userId) {
        JsonArray result = new JsonArray();
        for (JsonElement e : accounts()) {
            JsonObject other = e.getAsJsonObject();
            if (other.has("following") && other.getAsJsonArray("following").contains(new JsonPrimitive(userId))) {
                JsonObject u = userCopy(other);
                u.remove("accessToken");
                result.add(u);
            }
        }
        return result;
    }

    private Reply followers(Recorded request, Map<String, String> vars) {
        JsonObject account = caller(request);
        if (account == null) {
            return unauthorized(request);
        }
        JsonObject answer = new JsonObject();
        answer.add("followers", usersFollowing(num(user(account), "id", 0)));
        return ok(answer);
    }

    /** The friends (followed users) of the user with this invitation code. */
    private Reply friendList(Recorded request, Map<String, String> vars) {
        String code = request.param("userCode");
        for (JsonElement e : accounts()) {
            JsonObject account = e.getAsJsonObject();
            if (code != null && code.equals(str(user(account), "invitationCode"))) {
                JsonArray friends = new JsonArray();
                if (account.has("following")) {
                    for (JsonElement id : account.getAsJsonArray("following")) {
                        JsonObject friend = accountById(id.getAsInt());
                        if (friend != null) {
                            JsonObject u = userCopy(friend);
                            u.remove("accessToken");
                            friends.add(u);
                        }
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("friends", friends);
                return ok(answer);
            }
        }
        return notFound("user code " + code);
    }
}
