/*
 * Robolectric tests that drive the class hub's chat tab against ChatServerStandIn. They cover the
 * messages loaded from the seeded conversation, a message typed and sent from the input, a
 * teacher's message pushed over the socket, and the catch-up and read marking that happen when the
 * tab is entered again. Every test first calls openChat(), which fills the shared hub, pager and
 * chat fields. shown() and the assertions then read those fields, so they are only valid after
 * openChat() has returned.
 */
package com.application.xeropan.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.application.xeropan.AppRun;
import com.application.xeropan.R;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity_;
import com.application.xeropan.classroom.adapter.ClassRoomPagerAdapter;
import com.google.gson.JsonObject;
import com.valvolor.chat.demo.chat.fragment.view.ChatFragment;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.chatserver.ChatServerStandIn;

/** The hub's chat tab over the chat stand-in (REST pages and the socket). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ClassRoomChatTest {

    private ClassRoomPagerActivity_ hub;
    private ViewPager pager;
    private ChatFragment chat;

    /**
     * Runs before each test. It sets up the API through AppRun, then calls
     * ChatServerStandIn.shared() and reset(), so each test reads the conversation as the chat
     * server seeds it.
     */
    @Before
    public void api() throws Exception {
        AppRun.api();
        ChatServerStandIn.shared();
        ChatServerStandIn.reset();
    }

    /** The hub opened on the chat tab (the island does so when only messages are new). */
    private void openChat() {
        // Page 1 is the chat tab, so the hub opens directly on the chat.
        hub = ClassRoomPagerActivityTest.openHub(ClassRoomPagerActivityTest.bela(), 1);
        pager = hub.findViewById(R.id.viewPager);
        ClassRoomPagerAdapter adapter = (ClassRoomPagerAdapter) pager.getAdapter();
        // The lambda assigns the fragment to the chat field while it polls. The wait lasts up to
        // 10000 ms and ends only when the adapter has built page 1 and its message adapter holds a
        // newest message, so history has loaded before a test reads or types.
        assertTrue(AppRun.runUntil(() -> (chat = (ChatFragment) adapter.getPage(1)) != null
                && chat.getLogic().messageAdapter().getNewestMessage() != null, 10000));
    }

    private List<String> shown() {
        // Only rows the recycler view has currently laid out contribute texts, so a message
        // outside the bound rows would not be found.
        return AppRun.texts(chat.getView().findViewById(R.id.chatRecyclerView));
    }

    @Test
    public void theClassMessagesLoadAndASentMessageReachesTheServer() {
        openChat();
        assertTrue(AppRun.runUntil(() -> shown().contains("Welcome to our class chat!")
                && shown().contains("Don't forget the assignment for Friday."), 5000));

        ((EditText) chat.getView().findViewById(R.id.chatMessageInput)).setText("  I have a question ");
        chat.getView().findViewById(R.id.chatSendButton).performClick();
        assertTrue(AppRun.runUntil(() -> shown().contains("I have a question"), 10000));
        List<JsonObject> stored = ChatServerStandIn.messages(ChatServerStandIn.SEED_CONVERSATION);
        // The newest stored message is taken as the one just sent. Its senderId must be the member
        // token of the bela() account.
        JsonObject sent = stored.get(stored.size() - 1);
        assertEquals("I have a question", sent.get("text").getAsString());
        assertEquals("member-token-bela", sent.get("senderId").getAsString());
        assertEquals("", ((EditText) chat.getView().findViewById(R.id.chatMessageInput)).getText().toString());
    }

    @Test
    public void aTeachersMessageArrivesThroughTheSocket() {
        openChat();
        ChatServerStandIn.postFromTeacher(ChatServerStandIn.SEED_CONVERSATION, "Class starts at 9 tomorrow.");
        assertTrue(AppRun.runUntil(() -> shown().contains("Class starts at 9 tomorrow."), 10000));
        // The first test sees two seeded messages. An item count of 3 therefore checks that the
        // pushed message adds exactly one row.
        assertEquals(3, ((RecyclerView) chat.getView().findViewById(R.id.chatRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void enteringTheChatTabAgainCatchesUpAndMarksTheChatRead() {
        openChat();
        pager.setCurrentItem(0);
        // A condition that is never true simply runs the app for 600 ms, so leaving the tab is
        // fully processed before the tab is selected again.
        AppRun.runUntil(() -> false, 600);
        pager.setCurrentItem(1);
        // Entering the tab again must mark chat-c1 read over the socket and fetch the messages
        // newer than a timestamp, both seen in the chat server's request log.
        assertTrue(AppRun.runUntil(() -> ChatServerStandIn.log().contains("socket read chat-c1"), 5000));
        assertTrue(ChatServerStandIn.log().stream().anyMatch(l -> l.startsWith("GET /chat/conversations/chat-c1/messagesFromTimeStamp/")));
    }
}
