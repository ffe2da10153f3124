// Stand-in for the chatbot server (test side): the outside server a chatbot lesson talks to through
// its ChatBotDTO.endpoint. Not the real service: it answers from the lesson's own goals in the API
// stand-in's data (a goal is reached when the user's text holds its words) and is served by the same
// HttpServer as ApiStandIn, under /chatbot/<name>.
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The seed data names a chatbot's endpoint relatively, e.g. {@code "endpoint": "/chatbot/sam"};
 * {@link #pointAtStandIn} turns it into the stand-in's real address when a lesson is served.
 * The app then sends {@code POST {endpoint}/conversations/{conversationId}/messages[?lang=xx]} with
 * the body {@code {"userName", "message", "partner"}} and gets the bare reply
 * {@code {"message", "emotion", "helpTexts": [{"text", "sendable"}], "progress", "earnedGoals"}}.
 *
 * A goal of the data is {@code {"name", "words": [..], "answer"}}: it is reached when the user's
 * text holds all its words (without "words", the words of its name); "answer" is the model answer
 * the help offers (without it, the words). Control messages: "system reset" restarts the
 * conversation and answers the bot's opening line; "helpuiinput" answers a hint naming the next
 * goal (not sendable) and the model answers of the goals not reached yet. Any other text earns the goals whose words it holds; progress is
 * earned / all goals (0-100) and earnedGoals names the goals this message reached.
 */
public final class ChatBotStandIn {
    static final String PREFIX = "/chatbot/";
    static final String SYSTEM_RESET = "system reset";
    static final String HELP = "helpuiinput";

    private final JsonObject data;
    /** Goals reached so far, by "<bot>/<conversation id>". */
    private final Map<String, Set<String>> conversations = new HashMap<>();

    ChatBotStandIn(JsonObject data) {
        this.data = data;
    }

    /**
     * Gives a served lesson's chatbot the stand-in's absolute endpoint when the data names it by
     * path ("/chatbot/..."): {@code endpoint} is the stand-in's address with its trailing slash.
     */
    static void pointAtStandIn(JsonObject lesson, String endpoint) {
        JsonElement chatbot = lesson.get("chatbot");
        if (chatbot != null && chatbot.isJsonObject()) {
            JsonElement path = chatbot.getAsJsonObject().get("endpoint");
            if (path != null && path.isJsonPrimitive() && path.getAsString().startsWith(PREFIX)) {
                chatbot.getAsJsonObject().addProperty("endpoint", endpoint + path.getAsString().substring(1));
            }
        }
    }

    /** POST /chatbot/{bot}/conversations/{conversationId}/messages */
    ApiRoutes.Reply answer(Recorded request, Map<String, String> vars) {
        String bot = vars.get("bot");
        JsonObject chatbot = chatbot(bot);
        if (chatbot == null) {
            JsonObject error = new JsonObject();
            error.addProperty("errorMessage", "no chatbot " + bot);
            return new ApiRoutes.Reply(404, error);
        }
        JsonElement body = request.json();
        JsonObject form = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        String text = string(form, "message");
        text = text == null ? "" : text.trim();
        List<JsonObject> goals = new ArrayList<>();
        if (chatbot.has("goals")) {
            for (JsonElement goal : chatbot.getAsJsonArray("goals")) {
                goals.add(goal.getAsJsonObject());
            }
        }

        String key = bot + "/" + vars.get("conversationId");
        Set<String> earned = conversations.get(key);
        if (earned == null || SYSTEM_RESET.equalsIgnoreCase(text)) {
            earned = new LinkedHashSet<>();
            conversations.put(key, earned);
        }

        JsonArray helpTexts = new JsonArray();
        List<String> earnedNow = new ArrayList<>();
        String message;
        if (SYSTEM_RESET.equalsIgnoreCase(text)) {
            String userName = string(form, "userName");
            String partner = string(form, "partner") != null ? string(form, "partner") : string(chatbot, "partner");
            message = (userName == null || userName.isEmpty() ? "Hi!" : "Hi " + userName + "!")
                    + (partner == null ? "" : " I am " + partner + ".")
                    + "<br />" + nextGoalLine(goals, earned, "Your first goal: ");
        } else if (HELP.equalsIgnoreCase(text)) {
            message = "";
            JsonObject hint = new JsonObject();
            hint.addProperty("text", nextGoalLine(goals, earned, "Your goal: "));
            hint.addProperty("sendable", false);
            helpTexts.add(hint);
            for (JsonObject goal : goals) {
                if (!earned.contains(string(goal, "name"))) {
                    String answer = string(goal, "answer");
                    JsonObject help = new JsonObject();
                    help.addProperty("text", answer != null ? answer : String.join(" ", words(goal)));
                    help.addProperty("sendable", true);
                    helpTexts.add(help);
                }
            }
        } else {
            List<String> said = Arrays.asList(split(text));
            for (JsonObject goal : goals) {
                String name = string(goal, "name");
                if (!earned.contains(name) && said.containsAll(words(goal))) {
                    earned.add(name);
                    earnedNow.add(name);
                }
            }
            message = earnedNow.isEmpty()
                    ? (earned.size() < goals.size() ? "I did not get that.<br />" : "")
                    + nextGoalLine(goals, earned, "Your goal: ")
                    : "Well done, you reached: " + String.join(", ", earnedNow) + ".<br />"
                    + nextGoalLine(goals, earned, "Next goal: ");
        }

        JsonObject reply = new JsonObject();
        reply.addProperty("message", message);
        JsonElement emotions = chatbot.get("emotions");
        boolean happy = !earnedNow.isEmpty() && emotions != null && emotions.isJsonObject()
                && emotions.getAsJsonObject().has("happy");
        reply.addProperty("emotion", happy ? "happy" : null);
        reply.add("helpTexts", helpTexts);
        reply.addProperty("progress", goals.isEmpty() ? 0 : earned.size() * 100 / goals.size());
        JsonArray earnedGoals = new JsonArray();
        for (String name : earnedNow) {
            earnedGoals.add(name);
        }
        reply.add("earnedGoals", earnedGoals);
        return new ApiRoutes.Reply(200, reply);
    }

    /** The chatbot of the lesson whose endpoint ends in /chatbot/{bot}, or null. */
    private JsonObject chatbot(String bot) {
        for (JsonElement e : data.getAsJsonArray("lessons")) {
            JsonElement chatbot = e.getAsJsonObject().get("chatbot");
            if (chatbot != null && chatbot.isJsonObject()) {
                String endpoint = string(chatbot.getAsJsonObject(), "endpoint");
                if (endpoint != null && endpoint.endsWith(PREFIX + bot)) {
                    return chatbot.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Names the first goal not reached yet, or says that all are reached. */
    private static String nextGoalLine(List<JsonObject> goals, Set<String> earned, String lead) {
        for (JsonObject goal : goals) {
            if (!earned.contains(string(goal, "name"))) {
                return lead + string(goal, "name") + ".";
            }
        }
        return "You have reached every goal.";
    }

    /** The goal's words in lower case: its "words", else the words of its name. */
    private static List<String> words(JsonObject goal) {
        List<String> words = new ArrayList<>();
        if (goal.has("words")) {
            for (JsonElement word : goal.getAsJsonArray("words")) {
                words.addAll(Arrays.asList(split(word.getAsString())));
            }
        } else {
            words.addAll(Arrays.asList(split(string(goal, "name"))));
        }
        return words;
    }

    private static String[] split(String text) {
        String cleaned = text == null ? "" : text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}']+", " ").trim();
        return cleaned.isEmpty() ? new String[0] : cleaned.split(" ");
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
