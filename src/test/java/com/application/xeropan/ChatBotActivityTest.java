/*
 * Robolectric tests that drive Sam's chatbot screen end to end against the recorded API, from
 * opening through the chatbot list to the evaluation. openSam builds the activity from the intent
 * the list starts, and openSamAgain first marks the intro and onboarding as seen so a test lands
 * straight in the chat. The static helpers read the screen state (bubbles, goal summary, progress
 * weight, help row) and the message bodies posted under the conversations path. Most waits poll
 * AppRun.runUntil on a condition; a few use a never-true condition as a fixed pause.
 */
package com.application.xeropan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.chat.ChatBotActivity_;
import com.application.xeropan.chat.model.ChatBotSpeed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import stubs.api.ApiStandIn;
import stubs.api.Recorded;

@RunWith(RobolectricTestRunner.class)
public class ChatBotActivityTest {

    /**
     * Path prefix of Sam's conversation requests; sent() filters on it, and the reset request's
     * full path is matched as this prefix plus token-anna-, a 36-character hex-and-dash id and
     * /messages.
     */
    private static final String MESSAGES = "/chatbot/sam/conversations/";

    /**
     * Runs AppRun.api() first, then saves Anna's session, so every test starts signed in as
     * token-anna unless it signs in again over it.
     */
    @Before
    public void api() throws Exception {
        AppRun.api();
        AppRun.signIn("token-anna");
    }

    /** Sam's chat as the chatbot list starts it (its "next" button past the expression-lesson hint). */
    static ChatBotActivity_ openSam() {
        // Opens the chatbot list and clicks the row at (1, 0); the chat is not started directly
        // but through the hint dialog's next button.
        ChatBotListActivity_ list = ChatBotListActivityTest.open(1);
        ChatBotListActivityTest.row(list, 1, 0).performClick();
        assertTrue(AppRun.runUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.nextButton).findViewById(R.id.uxButtonRoot).performClick();
        // The list does not launch the activity under Robolectric, so the started intent is taken
        // and built by hand; setup() runs create, start and resume.
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(ChatBotActivity_.class, intent).setup().get();
    }

    /** The texts of the chat's bubbles on screen, oldest first (the list is laid out from the newest, at the bottom). */
    static List<String> bubbles(ChatBotActivity_ chat) {
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        List<String> texts = new ArrayList<>();
        // Walks the children from last to first because the list is laid out from the bottom, so
        // the result reads oldest first; only attached children are seen.
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            texts.addAll(AppRun.texts(list.getChildAt(i)));
        }
        return texts;
    }

    /** The texts of the shown text views under a view, scrolled out of sight or not. */
    static List<String> shown(View view) {
        List<String> texts = new ArrayList<>();
        // isShown checks visibility up the whole parent chain, not scroll position, so a
        // scrolled-out view still counts.
        if (view.isShown() && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof test in the loop condition ends the walk at leaf views without a separate
        // branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(shown(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    static boolean shows(ChatBotActivity_ chat, String text) {
        return AppRun.texts(chat).contains(text);
    }

    /** The messages the app sent to Sam's endpoint. */
    static List<String> sent() {
        // Each recorded request under the prefix contributes its JSON "message" field, in request
        // order; the first is the "system reset" that opens a conversation.
        return ApiStandIn.requests().stream().filter(r -> r.path().startsWith(MESSAGES))
                .map(r -> r.json().getAsJsonObject().get("message").getAsString()).collect(Collectors.toList());
    }

    /** Sends the text as the user types it and waits until the reply holding this line has typed out. */
    static void type(ChatBotActivity_ chat, String text, String reply) {
        ((EditText) chat.findViewById(R.id.messageInput)).setText(text);
        chat.findViewById(R.id.sendButton).performClick();
        // Waits for both the reply line and for no bubble being just an ellipsis, so the reply
        // counts only after it has finished typing out.
        assertTrue(AppRun.runUntil(() -> bubbles(chat).contains(reply) && !bubbles(chat).contains("\u2026"), 15000));
    }

    static float progress(ChatBotActivity_ chat) {
        // Progress is the progress bar's layout weight, not a text: one goal of three reads 33,
        // all three 100.
        return ((LinearLayout.LayoutParams) chat.findViewById(R.id.progressBar).getLayoutParams()).weight;
    }

    static String goals(ChatBotActivity_ chat) {
        return ((TextView) chat.findViewById(R.id.currentGoalSummary)).getText().toString();
    }

    @Test
    public void conversationReachesItsGoalsAndEndsInTheEvaluation() {
        ChatBotActivity_ chat = openSam();
        // The chatbot intro shows once, then the scripted first-visit onboarding leads into the chat.
        assertTrue(AppRun.runUntil(() -> shows(chat, chat.getString(R.string.lesson_intro_teachbot_title)), 5000));
        chat.findViewById(R.id.introStartButton).performClick();
        assertTrue(AppRun.runUntil(() -> shows(chat, "Show me the goals"), 20000));
        chat.findViewById(R.id.onBoardingCta).performClick();
        assertTrue(AppRun.runUntil(() -> shows(chat, "Let's start"), 30000));
        chat.findViewById(R.id.onBoardingCta).performClick();
        assertTrue(AppRun.runUntil(() -> bubbles(chat).contains("Your first goal: Greet Sam."), 20000));
        assertTrue(bubbles(chat).contains("Hi Anna! I am Sam."));
        // The first request under the prefix is the reset; it carries the user's name and the
        // per-user conversation path.
        Recorded reset = ApiStandIn.requests().stream().filter(r -> r.path().startsWith(MESSAGES)).findFirst().get();
        assertEquals("Anna", reset.json().getAsJsonObject().get("userName").getAsString());
        assertTrue(reset.path(), reset.path().matches(MESSAGES + "token-anna-[0-9a-f-]{36}/messages"));
        assertEquals("0 / 3", goals(chat));

        type(chat, "Hello Sam", "Well done, you reached: Greet Sam.");
        assertTrue(AppRun.runUntil(() -> goals(chat).equals("1 / 3") && progress(chat) == 33, 10000));
        type(chat, "I would like a coffee", "Next goal: Say thank you.");
        type(chat, "Thank you", "You have reached every goal and the chat is over!");
        // The reset goes first, followed by each typed line in order.
        assertEquals(Arrays.asList("system reset", "Hello Sam", "I would like a coffee", "Thank you"), sent());
        // Anna's finished chat offers no retry bubble, unlike Cili's in
        // aProUserCanStartAgainWhenEveryGoalIsReached.
        assertTrue(!bubbles(chat).contains("Start again"));
        assertTrue(goals(chat), AppRun.runUntil(() -> goals(chat).equals("3 / 3"), 10000));
        assertEquals(100f, progress(chat), 0f);

        chat.findViewById(R.id.finishButton).performClick();
        assertTrue(AppRun.runUntil(() -> shown(chat.findViewById(R.id.chatResultRoot)).contains("+30 XP"), 15000));
        List<String> evaluation = shown(chat.findViewById(R.id.chatResultRoot));
        assertTrue(evaluation.toString(), evaluation.containsAll(Arrays.asList("\u2605\u2605\u2605", "+3 coins")));
        // The evaluation posted for lesson 301 lists three earned keys.
        assertEquals(3, ApiStandIn.last("POST", "/lessons/301/evaluate").json().getAsJsonObject().getAsJsonArray("earnedKeys").size());
    }

    /** Sam's chat on a later visit: the intro and the onboarding were seen before. */
    static ChatBotActivity_ openSamAgain() {
        // The flags are set before openSam so the new activity reads them at creation and skips
        // intro and onboarding.
        XeropanApplication app = (XeropanApplication) RuntimeEnvironment.getApplication();
        app.getSettings().setTeachbotLessonIntroShown(true);
        app.getSettings().setChatBotOnboardingDone(true);
        ChatBotActivity_ chat = openSam();
        assertTrue(AppRun.runUntil(() -> bubbles(chat).contains("Your first goal: Greet Sam."), 20000));
        return chat;
    }

    /** The device's speech engine the chat speaks through, once it reports ready as a device's engine does. */
    static ShadowTextToSpeech voice(ChatBotActivity_ chat) {
        // Reaches private fields by name, the chat's mAndroidTTS and then its textToSpeech;
        // renaming either field breaks this helper.
        TextToSpeech engine = ReflectionHelpers.getField(ReflectionHelpers.getField(chat, "mAndroidTTS"), "textToSpeech");
        // The init listener is called by hand with SUCCESS so the chat treats the engine as ready;
        // the speaking assertions depend on this.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(engine);
    }

    @Test
    public void repliesAreSpokenAndASpokenAnswerGoesInAsTheUsersMessage() {
        ChatBotActivity_ chat = openSamAgain();
        assertTrue(!chat.findViewById(R.id.introContainer).isShown());
        ShadowTextToSpeech voice = voice(chat);
        assertTrue(voice.getSpokenTextList().toString(), voice.getLastSpokenText().contains("Your first goal: Greet Sam."));

        // The microphone: Android's recogniser hears "Hello Sam"; it goes into the field and is sent as the answer.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Registers a service answering RecognitionService.SERVICE_INTERFACE so SpeechRecognizer
        // finds a recogniser; with RECORD_AUDIO granted above, the mic click starts listening.
        ComponentName recogniser = new ComponentName("com.google.android.googlequicksearchbox", "Recogniser");
        shadowOf(chat.getPackageManager()).addServiceIfNotPresent(recogniser);
        shadowOf(chat.getPackageManager()).addIntentFilterForService(recogniser, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        chat.findViewById(R.id.micBackgroundActive).performClick();
        ShadowSpeechRecognizer listening = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertTrue(AppRun.runUntil(() -> listening.getLastRecognizerIntent() != null, 3000));
        // The recogniser intent asks for American English.
        assertEquals("en-US", listening.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Bundle heard = new Bundle();
        // Two candidates are given; the first, "Hello Sam", is the one expected in the input
        // field.
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("Hello Sam", "Hello some")));
        listening.triggerOnResults(heard);
        // A fixed half-second pause, since the condition never holds, lets the result reach the
        // field.
        AppRun.runUntil(() -> false, 500);
        assertEquals("Hello Sam", ((EditText) chat.findViewById(R.id.messageInput)).getText().toString());
        chat.findViewById(R.id.sendButton).performClick();
        assertTrue(AppRun.runUntil(() -> voice.getLastSpokenText().contains("Well done, you reached: Greet Sam."), 15000));
        // Index 1, because index 0 is the reset.
        assertEquals("Hello Sam", sent().get(1));

        // Muted, the next reply shows but is not spoken.
        chat.findViewById(R.id.audioToggle).performClick();
        type(chat, "A coffee, please", "Next goal: Say thank you.");
        // After the three-second pause the last spoken text is still the earlier greeting reply,
        // so the reply that arrived while muted was not spoken.
        AppRun.runUntil(() -> false, 3000);
        assertTrue(voice.getLastSpokenText().contains("Greet Sam"));

        // The speed popup from the menu: it marks the current speed; a tapped row becomes the chatbot's speed.
        chat.findViewById(R.id.more).performClick();
        // The menu is a popup window; its row is found by the speed label's shown text, not by id.
        ViewGroup menu = (ViewGroup) shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (shown(menu.getChildAt(i)).contains(chat.getString(R.string.ChatBotActivity_DropDown_speed))) {
                menu.getChildAt(i).performClick();
            }
        }
        Dialog speed = ShadowDialog.getLatestDialog();
        // On opening, the check mark sits on the middle row.
        assertEquals(View.VISIBLE, speed.findViewById(R.id.midRow).findViewById(R.id.speedCheck).getVisibility());
        speed.findViewById(R.id.slowRow).performClick();
        speed.findViewById(R.id.nextButton).findViewById(R.id.uxButtonRoot).performClick();
        // The slow choice is saved only after the dialog's next button is clicked.
        assertEquals(ChatBotSpeed.SLOW, ((XeropanApplication) chat.getApplication()).getSettings().getChatbotSpeedOverride());
    }

    /** The help row's options once it shows them. */
    static List<String> helps(ChatBotActivity_ chat) {
        View row = chat.findViewById(R.id.helpOptionsRecyclerView);
        // Returns an empty list until the row is visible and fully opaque, so a row still fading
        // in does not count.
        return row.getVisibility() == View.VISIBLE && row.getAlpha() == 1f ? shown(row) : new ArrayList<>();
    }

    @Test
    public void helpIsAskedOnceAndKeptUntilTheNextReply() {
        ChatBotActivity_ chat = openSamAgain();
        chat.findViewById(R.id.modelAnswerText).performClick();
        assertTrue(AppRun.runUntil(() -> helps(chat).equals(Arrays.asList("Your goal: Greet Sam.", "Hello Sam!",
                "A coffee, please.", "Thank you!")), 5000));
        chat.findViewById(R.id.closeIcon).performClick();
        assertTrue(AppRun.runUntil(() -> chat.findViewById(R.id.helpOptionsRecyclerView).getVisibility() == View.GONE, 5000));
        chat.findViewById(R.id.modelAnswerText).performClick();
        assertTrue(AppRun.runUntil(() -> helps(chat).contains("Hello Sam!"), 5000));
        // Closing and reopening the help sent "helpuiinput" only once; the options were kept.
        assertEquals(Arrays.asList("system reset", "helpuiinput"), sent());

        // A model answer is sent as the user's; its reply carries no help, so the next help is asked again.
        ViewGroup row = chat.findViewById(R.id.helpOptionsRecyclerView);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (shown(row.getChildAt(i)).contains("Hello Sam!")) {
                row.getChildAt(i).performClick();
            }
        }
        assertTrue(AppRun.runUntil(() -> bubbles(chat).contains("Well done, you reached: Greet Sam."), 15000));
        chat.findViewById(R.id.modelAnswerText).performClick();
        assertTrue(AppRun.runUntil(() -> helps(chat).contains("A coffee, please."), 5000));
        // After the reply to the model answer, the next help triggers a second "helpuiinput".
        assertEquals(Arrays.asList("system reset", "helpuiinput", "Hello Sam!", "helpuiinput"), sent());
    }

    @Test
    public void aFailedSendLeavesTheConversationAsItWas() {
        ChatBotActivity_ chat = openSamAgain();
        // The shared data is edited while holding ApiStandIn.lock(); from here lesson 301's
        // chatbot endpoint is /chatbot/gone.
        synchronized (ApiStandIn.lock()) {
            ApiStandIn.data().getAsJsonArray("lessons").forEach(l -> {
                if (l.getAsJsonObject().get("id").getAsInt() == 301) {
                    l.getAsJsonObject().getAsJsonObject("chatbot").addProperty("endpoint", "/chatbot/gone");
                }
            });
        }
        ((EditText) chat.findViewById(R.id.messageInput)).setText("Hello Sam");
        chat.findViewById(R.id.sendButton).performClick();
        // Waits until the message is recorded as the second request under the prefix, then pauses
        // three seconds for the outcome to reach the screen.
        assertTrue(AppRun.runUntil(() -> sent().size() == 2, 10000));
        AppRun.runUntil(() -> false, 3000);
        List<String> bubbles = bubbles(chat);
        // The user's line stays as the last bubble, with no reply after it, while goals and
        // progress stay at zero and the input remains enabled.
        assertEquals("Hello Sam", bubbles.get(bubbles.size() - 1));
        assertEquals("0 / 3", goals(chat));
        assertEquals(0f, progress(chat), 0f);
        assertTrue(chat.findViewById(R.id.messageInput).isEnabled());
    }

    @Test
    public void aProUserCanStartAgainWhenEveryGoalIsReached() {
        // Signs in as token-cili over the Anna session saved in api().
        AppRun.signIn("token-cili");
        ChatBotActivity_ chat = openSamAgain();
        type(chat, "Hello", "Well done, you reached: Greet Sam.");
        type(chat, "Coffee", "Next goal: Say thank you.");
        type(chat, "Thank you", "You have reached every goal and the chat is over!");
        assertTrue(bubbles(chat).contains("Start again"));

        chat.findViewById(R.id.retryButton).performClick();
        // After the retry only the new greeting and first goal remain, so the earlier bubbles were
        // cleared.
        assertTrue(AppRun.runUntil(() -> bubbles(chat).equals(Arrays.asList("Hi Cili! I am Sam.", "Your first goal: Greet Sam.")), 15000));
        assertEquals("system reset", sent().get(sent().size() - 1));
        assertEquals(0f, progress(chat), 0f);
        assertEquals("0 / 3", goals(chat));
    }

    @Test
    public void aFreeUsersLessonTimeRunsInTheChatAndOpensTheShop() {
        // Signs in through ContentActivityTest's helper with these two flags in place of Anna's
        // session.
        ContentActivityTest.signIn(false, true);
        ChatBotActivity_ chat = openSamAgain();
        TextView timer = chat.findViewById(R.id.remainingTimeUntilBlockInTest);
        // The countdown shows fourteen minutes and some seconds.
        assertTrue(AppRun.runUntil(() -> timer.getText().toString().matches("14:[0-5][0-9]"), 10000));
        // The audio toggle is hidden for this user.
        assertEquals(View.GONE, chat.findViewById(R.id.audioToggle).getVisibility());

        timer.performClick();
        // Clicking the timer opens the shop, checked through the activity's shopIsOnScreen.
        assertTrue(AppRun.runUntil(chat::shopIsOnScreen, 10000));
    }
}
