package com.draveto.auto;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.draveto.auto.customer.ui.fragment.CustomerDetailFragment;
import com.draveto.auto.customer.ui.fragment.VipCardFragment;
import com.draveto.auto.main.ui.activity.MainActivity;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.dialog.BaseDialog;
import stubserver.MemberRoutes;
import stubserver.StubServer;

import static com.draveto.auto.TestApp.shownDialog;
import static com.draveto.auto.TestApp.tap;
import static com.draveto.auto.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The main screen's add-card button: VipCardFragment loads a card number and a category, saves, the store has the member; a second card with the same number is refused (203). */
    @Test
    public void opensCard() {
        MainActivity main = TestApp.loginEmployee(server);
        SmartFragmentActivity card = openCard(main);
        MemberRoutes.Member m = server.memberRoutes.members.get(0);
        assertEquals(((TextView) card.findViewById(R.id.et_card_num)).getText().toString(), m.info.get("card_num"));
        assertEquals("张三", m.info.get("name"));
        assertEquals(((TextView) card.findViewById(R.id.btn_category)).getText().toString(), m.info.get("category_name"));

        tap(main, R.id.addCardBtn);
        SmartFragmentActivity again = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView category = again.findViewById(R.id.btn_category);
        waitFor(() -> category.length() > 0);
        ((EditText) again.findViewById(R.id.et_card_num)).setText((String) m.info.get("card_num"));
        ((EditText) again.findViewById(R.id.et_name)).setText("李四");
        tap(again, R.id.btn_save);
        waitFor(() -> "会员卡号已存在，请修改后重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.memberRoutes.members.size());
    }

    /** The main screen's quick search finds the new card by its number; its row opens CustomerDetailFragment with the member as query_vip_detail has it. */
    @Test
    public void looksUpCard() {
        MainActivity main = TestApp.loginEmployee(server);
        openCard(main);
        MemberRoutes.Member m = server.memberRoutes.members.get(0);
        tap(main, R.id.quickSearchBtn);
        SmartFragmentActivity search = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.plate_input)).setText((String) m.info.get("card_num"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView vips = search.findViewById(R.id.vip_list);
        waitFor(() -> vips.getAdapter() != null && vips.getAdapter().getCount() > 0);
        vips.performItemClick(vips.getChildAt(0), 0, vips.getItemIdAtPosition(0));
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(CustomerDetailFragment.class.getName(), intent.getStringExtra("extra_fragment_class_name"));
        SmartFragmentActivity detail = Robolectric.buildActivity(SmartFragmentActivity.class, intent).setup().get();
        TextView category = detail.findViewById(R.id.tv_category);
        waitFor(() -> category.length() > 0);
        assertEquals(m.info.get("category_name"), category.getText().toString());
        assertEquals("张三", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(m.info.get("card_num"), ((TextView) detail.findViewById(R.id.tv_card_num)).getText().toString());
    }

    /** Opens a card for 张三 from the main screen's add-card button; returns the card screen with its success dialog up. */
    private static SmartFragmentActivity openCard(MainActivity main) {
        tap(main, R.id.addCardBtn);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VipCardFragment.class.getName(), intent.getStringExtra("extra_fragment_class_name"));
        SmartFragmentActivity card = Robolectric.buildActivity(SmartFragmentActivity.class, intent).setup().get();
        EditText cardNum = card.findViewById(R.id.et_card_num);
        TextView category = card.findViewById(R.id.btn_category);
        waitFor(() -> cardNum.length() > 0 && category.length() > 0);
        ((EditText) card.findViewById(R.id.et_name)).setText("张三");
        ((EditText) card.findViewById(R.id.et_phone_num)).setText("13700000009");
        tap(card, R.id.btn_save);
        waitFor(() -> shownDialog() instanceof BaseDialog);
        return card;
    }
}
