/*
 * Tests SubscribeManager's subscription check, goods loading and language message against the
 * billing stub, reading what it sends to Unity through TestUtil.unity(). The check retries on the
 * main looper, so tests advance Robolectric's clock with idleFor to place billing answers before
 * or after each try. Listener variants are checked for when they answer and with what, and goods
 * are checked for how the three plans are matched.
 */
package com.cyvatix.childdraw.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvatix.childdraw.android.TestUtil;
import com.cyvatix.childdraw.android.config.CDConfig;
import com.cyvatix.pymanager.PYGoodsItem;
import com.cyvatix.pymanager.PYManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscribeManagerTest {

    private SubscribeManager mManager;

    @Before
    public void setUp() throws Exception {
        TestUtil.reset(SubscribeManager.class, PYManager.class, CDConfig.class);
        mManager = SubscribeManager.getInstance();
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aPaidCheckSendsTheStateThenTheTemplates() {
        TestUtil.answerPaid();
        mManager.vipFlag(0, 1);
        // idleFor(0) runs the posted billing answer without moving the clock.
        idleFor(0);
        List<String> sent = TestUtil.unity();
        assertEquals(2, sent.size());
        // The state message comes first, with state 2, the stub model's subscribed value.
        assertTrue(sent.get(0), sent.get(0).startsWith("PlayerInterface.PlayerToUnity {\"numStr\":\"appSubscribeState\",\"type\":\"1\",\"state\":\"2\""));
        assertTrue(sent.get(0), sent.get(0).contains("\"fromTime\":\"1700000000000\",\"toTime\":\"1731536000000\""));
        assertTrue(sent.get(1), sent.get(1).contains("\"numStr\":\"appUnlockTemplate\",\"templateID\":\"HDRocket,HDShip,"));
        // Counts the comma-separated pieces after the templateID key, so 40 covers the IDs plus
        // any fields that follow that key in the message.
        assertEquals(40, sent.get(1).split("\"templateID\":")[1].split(",").length);
    }

    @Test
    public void anUnpaidCheckTriesThreeTimesThreeSecondsApart() throws Exception {
        // Unpaid at first, so tries follow at 3 and 6 seconds. The try at 3 runs before answerPaid
        // and still sees unpaid, nothing is sent by 5 seconds, and the try at 6 reads the paid
        // answer and sends both messages.
        mManager.vipFlag(0, 0);
        idleFor(3);
        TestUtil.answerPaid();
        idleFor(2);
        assertEquals(0, TestUtil.unity().size());
        idleFor(1);
        assertEquals(2, TestUtil.unity().size());

        TestUtil.reset(SubscribeManager.class, PYManager.class);
        // Here all three tries, at 0, 3 and 6 seconds, fall before billing turns paid. The count
        // must still be 2 after 30 more seconds.
        SubscribeManager.getInstance().vipFlag(0, 0);
        idleFor(6);
        TestUtil.answerPaid();
        idleFor(30);
        assertEquals(2, TestUtil.unity().size());
    }

    @Test
    public void otherFlagsDecideWithoutBilling() {
        CDConfig.getInstance().mConfigData.subscribeFlag = "0";
        // The message is already there without idling, so under flag "0" no billing answer is
        // waited on.
        mManager.vipFlag(0, 0);
        assertTrue(TestUtil.unity().get(0).contains("\"type\":\"0\",\"state\":\"2\""));

        CDConfig.getInstance().mConfigData.subscribeFlag = "3";
        mManager.vipFlag(0, 1);
        // Two messages by now means the flag-3 check added one at once. After 3 seconds, a retry
        // sees the free good and adds the paid state plus one more message.
        assertEquals(2, TestUtil.unity().size());
        TestUtil.setFreeGood(true);
        idleFor(3);
        assertEquals(4, TestUtil.unity().size());
        assertTrue(TestUtil.unity().get(2).contains("\"type\":\"1\",\"state\":\"2\""));
    }

    @Test
    public void aListenedCheckAnswersOnceAfterMaxIndexTries() {
        List<Boolean> answers = new ArrayList<>();
        // false is there before the looper is idled, so it cannot have come from the billing stub,
        // whose answers are posted to the main looper.
        mManager.vipFlag(0, 0, answers::add);
        assertEquals(Arrays.asList(false), answers);

        // With 2, the listener stays silent through 5 seconds and gets one false at 6, the same 0,
        // 3, 6 second spacing as the unlistened check.
        mManager.vipFlag(0, 2, answers::add);
        idleFor(5);
        assertEquals(1, answers.size());
        idleFor(1);
        assertEquals(Arrays.asList(false, false), answers);

        TestUtil.answerPaid();
        // A paid answer reaches the listener on the first try, once idleFor(0) delivers it.
        mManager.vipFlag(0, 2, answers::add);
        idleFor(0);
        assertEquals(Arrays.asList(false, false, true), answers);
    }

    @Test
    public void goodsLoadOnlyWhenAllThreePlansArrive() {
        List<Boolean> answers = new ArrayList<>();
        ArrayList<PYGoodsItem> goods = new ArrayList<>();
        // Week and year only, so the first request answers false.
        goods.add(new PYGoodsItem("304", "周订阅", "¥", "1"));
        goods.add(new PYGoodsItem("306", "年订阅", "¥", "3"));
        PYManager.getInstance().setGoodsAnswer(true, goods);
        mManager.reqGoods(answers::add);
        idleFor(0);
        // The stub holds this list by reference, so adding 305 changes the next answer without
        // another setGoodsAnswer call. The first answer was copied at query time and keeps two
        // items.
        goods.add(new PYGoodsItem("305", "月订阅", "¥", "2"));
        mManager.reqGoods(answers::add);
        idleFor(0);
        PYManager.getInstance().setGoodsAnswer(false, new ArrayList<>());
        // This call is not idled, so its true comes before the failing answer could be delivered,
        // and the loaded plans stay.
        mManager.reqGoods(answers::add);
        assertEquals(Arrays.asList(false, true, true), answers);
        // The list order is 304, 306, 305, yet month gets "2" and year "3", so plans are matched
        // by something other than list position.
        assertEquals("1", mManager.mGoodsItemWeek.ppd);
        assertEquals("2", mManager.mGoodsItemMonth.ppd);
        assertEquals("3", mManager.mGoodsItemYear.ppd);
    }

    @Test
    public void onlyTraditionalChineseLocalesSendLanguageTypeOne() {
        // Each case is language, region and expected type. Reading message i assumes each call
        // adds exactly one message.
        String[][] cases = {{"zh", "CN", "0"}, {"en", "US", "0"}, {"zh", "TW", "1"}, {"zh", "HK", "1"}, {"zh", "MO", "1"}};
        for (int i = 0; i < cases.length; i++) {
            Locale.setDefault(new Locale(cases[i][0], cases[i][1]));
            mManager.sendAppLanguageMessage();
            assertTrue(TestUtil.unity().get(i), TestUtil.unity().get(i)
                    .endsWith("{\"numStr\":\"appLanguage\",\"type\":\"" + cases[i][2] + "\"}"));
        }
        // A locale built with the Hant script and region TW must also give type 1.
        Locale.setDefault(new Locale.Builder().setLanguage("zh").setRegion("TW").setScript("Hant").build());
        mManager.sendAppLanguageMessage();
        assertTrue(TestUtil.unity().get(cases.length).endsWith("\"type\":\"1\"}"));
    }
}
