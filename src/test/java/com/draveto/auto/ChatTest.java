/*
 * Drives the customer-service chat end to end under Robolectric against a StubServer. Each test
 * starts the server, opens the chat through the more tab, then sends messages and waits on what
 * both the screen and the server record. Compose content is reached through its semantics tree:
 * actions are invoked directly, and texts are read from Text and EditableText. Rendered replies
 * are found as ordinary TextViews carrying Markwon spans. Every wait goes through until, which
 * advances the main looper so Compose frames and posted work run while the app's background
 * threads and the server answer.
 */
package com.draveto.auto;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwnerKt;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.lifecycle.ViewModelProvider;

import com.draveto.auto.compose.chat.ChatActivity;
import com.draveto.auto.compose.chat.ChatViewModel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.noties.markwon.core.spans.StrongEmphasisSpan;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import stubserver.OrderRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "more" tab's customer-service entry opens the chat, which talks to the chat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void customerServiceChatStreamsMarkdownReply() throws Exception {
        // Each test owns its server, and the finally block stops it even when an assertion or the
        // until timeout fails.
        StubServer server = TestApp.startServer();
        try {
            Activity chat = openChat(server);
            // start-up info from the chat server: the welcome and the first batch of prompt tips
            String welcome = server.seed.getAsJsonObject("chat").get("welcome_message").getAsString();
            // List.contains compares whole strings, so the welcome text and the tip must each
            // appear as one complete Compose text or TextView text, not as part of a longer one.
            until(() -> texts(chat).contains(welcome) && texts(chat).contains("最近常做的服务怎么收费？"));
            // The human-support text must not be on screen before the user asks for it; the second
            // test asks for it.
            assertFalse(texts(chat).contains("联系人工客服"));

            send(chat, "洗车要多久？");

            // the streamed reply, rendered by Markwon: the bold run is a span, its asterisks gone; then the sync
            until(() -> markdownView(chat) != null && markdownView(chat).getText().toString().endsWith("洗车要多久？")
                    && !server.chatRoutes.chat.conversations.isEmpty());
            // The wait above requires the rendered text to end with the question and the server to
            // hold a synced conversation, so a reply that is only partly streamed does not reach
            // these assertions.
            Spanned reply = (Spanned) markdownView(chat).getText();
            assertTrue(reply.toString(), reply.toString().startsWith("洗车要多久？\n\n收到您的问题，本次会话共1个问题："));
            // There is exactly one StrongEmphasisSpan, from the reply's single bold run, and this
            // span is also what lets markdownView find the view.
            assertEquals(1, reply.getSpans(0, reply.length(), StrongEmphasisSpan.class).length);
            // Takes the first synced conversation. Its third entry is the assistant reply in raw
            // Markdown, still holding the blockquote marker and asterisks that the screen rendered
            // away.
            List<JsonObject> synced = server.chatRoutes.chat.conversations.values().iterator().next();
            assertEquals("assistant", synced.get(2).get("type").getAsString());
            assertTrue(synced.get(2).get("content").getAsString().startsWith("> 洗车要多久？\n\n**收到您的问题**"));
        } finally {
            server.stop();
        }
    }

    /**
     * A hot-service tip fills its template from the shop's query_hot. The tool calls the reply asks for run through
     * their proxy path: a plate query on the shop server (with the employee's session, its answer summed up in the
     * next reply), and the human-support card the app shows itself.
     */
    @Test
    public void toolCallsRunOnShopServerAndInApp() throws Exception {
        StubServer server = TestApp.startServer();
        try {
            // Registers the plate so that the shop's plate query later finds exactly one car,
            // which the reply reports as a count of one.
            server.orderRoutes.cars.put("粤B12345", new HashMap<>(Map.of("plate_num", "粤B12345", "owner_name", "Zhao", "phone_num", "13700000003")));
            OrderRoutes.Order order = new OrderRoutes.Order();
            // This order's only service is the one the hot-service query must return, and its name
            // is what fills the tip's template.
            order.services.add(new HashMap<>(Map.of("guid", 90001L, "service_item_guid", 301L, "service_item", "精洗")));
            server.orderRoutes.orders.put(1L, order);
            Activity chat = openChat(server);

            // a replace-service tip asks the shop for its hot services and fills the first into its template
            until(() -> texts(chat).contains("最近常做的服务怎么收费？"));
            // The tip is matched by its text and by having an OnClick action, so a plain text with
            // the same words is skipped. The action is a Function0 invoked directly instead of a
            // touch.
            SemanticsNode tip = node(chat, n -> text(n).contains("最近常做的服务怎么收费？") && n.getConfig().contains(SemanticsActions.INSTANCE.getOnClick()));
            ((Function0<Boolean>) tip.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction()).invoke();
            // Exactly one recorded completion request plus a rendered reply means the tip's prompt
            // went out once.
            until(() -> server.chatRoutes.chat.completions.size() == 1 && markdownView(chat) != null);
            JsonArray sent = server.chatRoutes.chat.completions.get(0);
            // The last message of the sent request is the prompt: the template filled with the
            // service name from the order above.
            assertEquals("精洗怎么收费？", sent.get(sent.size() - 1).getAsJsonObject().get("content").getAsString());

            send(chat, "粤B12345的车主是谁？");
            // The reply asks for a plate query, which the app runs on the shop server. The next
            // reply sums up the answer, here one matching record.
            until(() -> markdownView(chat).getText().toString().contains("正在查询粤B12345的车主信息：car_owner_info_list 共1条"));

            send(chat, "转人工");
            until(() -> markdownView(chat).getText().toString().contains("正在联系人工客服：请用户添加客服微信"));
            // ViewModelProvider on the same activity returns the instance the screen uses, so its
            // UI state shows what the chat holds.
            ChatViewModel model = new ViewModelProvider((ComponentActivity) chat).get(ChatViewModel.class);
            // The human-support card is a message type of its own in the list, added by the app
            // rather than arriving as reply text.
            assertTrue(model.getUiState().getValue().getMessageList().stream()
                    .anyMatch(m -> m instanceof ChatViewModel.ChatMessage.HumanSupportMessage));
        } finally {
            server.stop();
        }
    }

    /** As the user from the "more" tab: the customer-service entry, then the chat screen it starts. */
    private static Activity openChat(StubServer server) {
        // Set before login so that every chat call made afterwards goes to the chat route's URL.
        ApiPaths.autoApiBaseUrl = server.chatRoutes.chat.url();
        Activity main = TestApp.loginEmployee(server);
        TestApp.press(main.findViewById(R.id.tab_btn_more));
        // Idles a second of virtual time so the more tab's content is in place before its
        // customer-service entry is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestApp.press(main.findViewById(R.id.tv_customer_service));
        // Robolectric only records started activities. The intent is therefore checked to name
        // ChatActivity, then used to build and set up that screen by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** Types the text into the input field and taps the send button once the field shows it. */
    private static void send(Activity chat, String message) throws InterruptedException {
        // The first node offering SetText is taken as the input field; its action is a Function1
        // fed an AnnotatedString with no styles.
        SemanticsNode field = node(chat, n -> n.getConfig().contains(SemanticsActions.INSTANCE.getSetText()));
        ((Function1<AnnotatedString, Boolean>) field.getConfig().get(SemanticsActions.INSTANCE.getSetText()).getAction())
                .invoke(new AnnotatedString(message, Collections.emptyList(), Collections.emptyList()));
        // Waits for the recomposed field to show the text before sending, so the send button acts
        // on the new value.
        until(() -> texts(chat).contains(message));
        // The send button is matched by a text element equal to its label, together with an
        // OnClick action.
        SemanticsNode send = node(chat, n -> text(n).contains("发送") && n.getConfig().contains(SemanticsActions.INSTANCE.getOnClick()));
        ((Function0<Boolean>) send.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction()).invoke();
    }

    /** Idles the main looper (frames included) while the app's threads and the stand-ins work, 30 s at most. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // The deadline is in real time. Each pass advances the looper's clock by 20 ms and sleeps
        // 10 ms so background threads progress; a condition still false after 30 s fails with
        // "timed out".
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /**
     * Finds the Compose root below the content view and lists its semantics nodes afresh on every
     * call, so lookups see the latest composition.
     */
    private static List<SemanticsNode> nodes(Activity chat) {
        RootForTest root = find(chat.findViewById(android.R.id.content), RootForTest.class);
        return SemanticsOwnerKt.getAllSemanticsNodes(root.getSemanticsOwner(), true, false);
    }

    /**
     * Returns the first node in list order that passes the test. When nothing matches, the error
     * lists every text on screen, showing what was there instead.
     */
    private static SemanticsNode node(Activity chat, java.util.function.Predicate<SemanticsNode> test) {
        for (SemanticsNode n : nodes(chat)) if (test.test(n)) return n;
        throw new AssertionError("no such node: " + texts(chat));
    }

    /**
     * Gathers a node's Text entries and its EditableText, so text fields count too. A node with
     * neither yields an empty list.
     */
    private static List<String> text(SemanticsNode n) {
        List<String> texts = new ArrayList<>();
        List<AnnotatedString> t = n.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
        if (t != null) for (AnnotatedString s : t) texts.add(s.getText());
        AnnotatedString edit = n.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getEditableText(), () -> null);
        if (edit != null) texts.add(edit.getText());
        return texts;
    }

    /** The texts on the chat screen: Compose texts and the Markwon TextViews inside it. */
    private static List<String> texts(Activity chat) {
        // Texts can repeat, since both Compose and the embedded TextViews are read; callers only
        // test membership.
        List<String> texts = new ArrayList<>();
        for (SemanticsNode n : nodes(chat)) texts.addAll(text(n));
        List<TextView> views = new ArrayList<>();
        findAll(chat.findViewById(android.R.id.content), views);
        for (TextView v : views) texts.add(v.getText().toString());
        return texts;
    }

    /** The last TextView whose text holds a Markwon span (the assistant's rendered reply), or null. */
    private static TextView markdownView(Activity chat) {
        // Checks every TextView in view-tree order and keeps the last match. A reply without any
        // bold text is never returned.
        List<TextView> views = new ArrayList<>();
        findAll(chat.findViewById(android.R.id.content), views);
        TextView last = null;
        for (TextView v : views) {
            CharSequence t = v.getText();
            if (t instanceof Spanned && ((Spanned) t).getSpans(0, t.length(), StrongEmphasisSpan.class).length > 0) last = v;
        }
        return last;
    }

    /**
     * Depth-first walk that collects every TextView at any depth below the given view.
     */
    private static void findAll(View view, List<TextView> views) {
        if (view instanceof TextView) views.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) findAll(((ViewGroup) view).getChildAt(i), views);
        }
    }

    /**
     * Depth-first search that checks a view before its children and returns the first instance of
     * the type, or null when there is none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
