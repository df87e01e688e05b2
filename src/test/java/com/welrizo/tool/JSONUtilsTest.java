/*
 * Checks the JSONUtils parsers that the store and gift code use. getGoodsModel picks the item-code
 * field by the static WelrizoUserMSG.channelname. getChanelName maps array positions to names.
 * getGiftList builds one Gift per typed info entry, filled from the top-level fields for that
 * type. channelname is shared static state, so it is cleared after each test.
 */
package com.welrizo.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalneza.service.Gift;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.modelutil.GoodsModel;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON rules the store and gift jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class JSONUtilsTest {
    /**
     * The item has both itemCode "g1" and ItemCode "m1", so the code that comes back shows which
     * field the parser read.
     */
    private static final String ITEMS = "{\"cashFlowItemArray\":[{\"amount\":\"150\",\"itemCode\":\"g1\",\"ItemCode\":\"m1\","
            + "\"lpoint\":150,\"PaymentType\":\"INGAME\",\"coinname\":\"LP\",\"currency\":\"TWD\",\"desc\":\"150 LP\"}]}";

    @After
    public void clearChannel() {
        // Reset after each test so goodsModelNeedsAChannel sees a null channel whatever ran before
        // it.
        WelrizoUserMSG.channelname = null;
    }

    @Test
    public void goodsModelReadsTheItemCodeOfTheChannel() {
        WelrizoUserMSG.channelname = "Google";
        assertEquals("g1", JSONUtils.getGoodsModel(ITEMS).get(0).getItemCode());
        // With this channel the parser reads ItemCode (m1); with "Google" it read itemCode (g1).
        // lpoint is read as the int 150.
        WelrizoUserMSG.channelname = "MycardIngame_mobile";
        List<GoodsModel> items = JSONUtils.getGoodsModel(ITEMS);
        assertEquals("m1", items.get(0).getItemCode());
        assertEquals(150, items.get(0).getLpoint());
        assertEquals("INGAME", items.get(0).getPaymentType());
    }

    @Test
    public void goodsModelNeedsAChannel() {
        // With no channel set, the parser returns null rather than a list.
        assertNull(JSONUtils.getGoodsModel(ITEMS));
    }

    @Test
    public void channelNamesAreKeyedByPosition() {
        // Keys are Integer positions (0, 1) in array order; an empty or non-JSON input gives null.
        Map names = JSONUtils.getChanelName("{\"cashFlow\":[{\"name\":\"MycardIngame_mobile\"},{\"name\":\"12call\"}]}");
        assertEquals("MycardIngame_mobile", names.get(0));
        assertEquals("12call", names.get(1));
        assertNull(JSONUtils.getChanelName(""));
        assertNull(JSONUtils.getChanelName("not json"));
    }

    @Test
    public void giftListRoutesDataByGiftType() throws Exception {
        // Of the four info entries, the one with an empty giftType yields no Gift, so three come
        // back.
        JSONObject obj = new JSONObject("{\"inviteTitle\":\"Come\",\"inviteType\":\"friends\",\"evaDesc\":\"Rate us\","
                + "\"shareInfo\":{\"caption\":\"Cap\",\"description\":\"Desc\",\"imgUrl\":\"http://i\",\"url\":\"http://u\"},"
                + "\"info\":[{\"giftType\":\"share1\",\"title\":\"S\"},{\"giftType\":\"invite1\",\"title\":\"I\"},"
                + "{\"giftType\":\"evaluate1\",\"title\":\"E\"},{\"giftType\":\"\",\"title\":\"none\"}]}");
        List<Gift> gifts = JSONUtils.getGiftList(obj);
        assertEquals(3, gifts.size());
        // The share gift takes shareInfo's caption and has no invite title; the invite gift takes
        // inviteTitle; the evaluate gift takes evaDesc; only the share gift gets a share URL.
        assertEquals("Cap", gifts.get(0).getShareTitle());
        assertNull(gifts.get(0).getInviteTitle());
        assertEquals("Come", gifts.get(1).getInviteTitle());
        assertNull(gifts.get(1).getShareUrl());
        assertEquals("Rate us", gifts.get(2).getEvaDesc());
        assertNull(gifts.get(2).getShareUrl());
    }
}
