/*
 * Runs the six jobs against a local WeChat server and the in-memory store of saved objects. The
 * jobs are after-sales to refund bill conversion, reading a pay config, a WeChat refund, quantity
 * conversion between units, the unit rate, and paged live rooms. startWeChat redirects both WeChat
 * hosts once for the whole class. object, rows and save build and store the data each test needs.
 * The store and the token cache are static and nothing here clears them, so objects and tokens
 * from one test stay visible to the later ones.
 */
package kd.occ.ocolmm.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocolmm.business.botp.AftersalesToRefundbill;
import kd.occ.ocolmm.business.pay.PayHelper;
import kd.occ.ocolmm.business.unit.BillQtyAndUnitHelper;
import kd.occ.ocolmm.business.wechat.WeChatTool;
import wechat.WeChatServer;

class JobsTest {

    @BeforeAll
    static void startWeChat() throws Exception {
        // Three rooms let liveRoomsPageByPage read two pages of two; the merchant key is the same
        // "mchkey" saved in payConfig.
        WeChatServer server = new WeChatServer("app", "secret", "mchkey", JSONArray.parseArray("[{\"roomid\":1},{\"roomid\":2},{\"roomid\":3}]"));
        System.setProperty("wechat.api.url", server.url());
        System.setProperty("wechat.pay.url", server.url());
    }

    /**
     * Takes alternating names and values; an odd count fails on the last name.
     */
    static DynamicObject object(String entity, Object... namesAndValues) {
        DynamicObject object = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return object;
    }

    /**
     * Unlike object alone, stores the result under the entity name given, so it can be found by
     * that name later.
     */
    static DynamicObject save(String entity, Object... namesAndValues) {
        DynamicObject object = object(entity, namesAndValues);
        SaveServiceHelper.saveOperate(entity, new DynamicObject[] {object}, OperateOption.create());
        return object;
    }

    static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.addAll(Arrays.asList(rows));
        return collection;
    }

    @Test
    void aftersalesBillBecomesAuditedRefundBill() {
        DynamicObject aftersales = save("ocolmm_aftersales", "billno", "AS1", "amount", 25);
        // billConvert takes the after-sales bill's primary key as text.
        new AftersalesToRefundbill().billConvert(aftersales.getPkValue().toString());
        List<DynamicObject> refunds = BusinessDataServiceHelper.STORE.get("ocolmm_refundbill");
        // Exactly one refund bill is expected, which holds only while no other test stores refund
        // bills, since STORE is static.
        assertEquals(1, refunds.size());
        // The pushed bill must be in status "C" and keep billno and amount; 25 is an Integer, so
        // amount must come through as that Integer and not as a BigDecimal.
        assertEquals(Arrays.asList("C", "AS1", 25), Arrays.asList(refunds.get(0).get("billstatus"), refunds.get(0).get("billno"), refunds.get(0).get("amount")));
        // No after-sales bill has primary key 42, so the push must fail with a KDBizException
        // whose message starts with 下推失败.
        KDBizException missing = assertThrows(KDBizException.class, () -> new AftersalesToRefundbill().billConvert("42"));
        assertTrue(missing.getMessage().startsWith("下推失败"));
    }

    /**
     * Entity names such as "t", "w", "e" and "s" on nested rows are never looked up; the store
     * matches nested values by dotted property paths such as paywaytype.fbasedataid.number.
     */
    static Map<String, String> payConfig() {
        DynamicObject payMode = save("ocdbd_paymode", "id", 11L, "paywaytype", rows(object("t", "fbasedataid", object("w", "number", "WeChatPay"))));
        save("ocdbd_paymode", "id", 12L, "paywaytype", rows(object("t", "fbasedataid", object("w", "number", "cash"))));
        save("ocdbd_payconfigs", "id", 21L, "entryentity", rows(
                object("e", "channel", payMode, "subentryentity", rows(object("s", "paramkey", "appid", "paramvalue", "app"),
                        object("s", "paramkey", "mch_id", "paramvalue", "m1"), object("s", "paramkey", "key", "paramvalue", "mchkey"))),
                object("e", "channel", object("ocdbd_paymode", "id", 13L), "subentryentity", rows(object("s", "paramkey", "appid", "paramvalue", "other")))));
        // Two tests call this, so pay modes 11 and 12 and config 21 are stored again each time.
        return PayHelper.getPayConfig(21L, 11L);
    }

    @Test
    void payConfigHoldsOnlyTheChosenChannel() {
        // Only channel 11's three parameters appear; the entry for channel 13, with its own appid,
        // is left out.
        assertEquals(Map.of("appid", "app", "mch_id", "m1", "key", "mchkey"), payConfig());
        // A channel with no entry yields an empty map, not null.
        assertTrue(PayHelper.getPayConfig(21L, 14L).isEmpty());
    }

    @Test
    void refundGoesThroughWeChatPay() {
        Map<String, String> config = payConfig();
        HashMap<String, String> refund = new HashMap<>(Map.of("billNo", "R1", "operatorId", "1", "operaTime", "20261216093000",
                "transaction_id", "T1", "out_refund_no", "R1", "refund_fee", "100", "total_fee", "300"));
        // Refunds 100 fen of 300; the result must echo refund_fee, return operaTime as opera_time
        // and carry a 32-character refund_id.
        JSONObject result = PayHelper.tradeRefund(11L, config, refund);
        assertEquals(Arrays.asList("SUCCESS", "100", "20261216093000"), Arrays.asList(result.getString("pay_status"), result.getString("refund_fee"), result.getString("opera_time")));
        assertEquals(32, result.getString("refund_id").length());
        // 301 is more than the total of 300, so the same refund must end FAILED.
        refund.put("refund_fee", "301");
        assertEquals("FAILED", PayHelper.tradeRefund(11L, config, refund).getString("pay_status"));
        // Pay mode 12's type is cash, not WeChatPay, and the result must be an empty JSONObject.
        assertTrue(PayHelper.tradeRefund(12L, config, refund).isEmpty());
    }

    @Test
    void quantityInAnotherUnitIsRoundedTheTargetUnitsWay() {
        DynamicObject piece = save("unit", "id", 1L, "precision", 0);
        save("bd_muconv", "material", 7L, "srcunit", 1L, "desunit", 2L, "numerator", 1, "denominator", 3);
        // Pairs of precisionaccount and expected boxes for 10 pieces at 1/3: 3.333… at two places
        // must become 3.33 for "1" and "2" and 3.34 for "3".
        String[] expected = {"1", "3.33", "2", "3.33", "3", "3.34"};
        for (int i = 0; i < expected.length; i += 2) {
            // Each pass stores another unit with id 2 next to the earlier ones.
            DynamicObject box = save("unit", "id", 2L, "precision", 2, "precisionaccount", expected[i]);
            // BigDecimal equality includes the scale, so the result must have exactly two places;
            // 3.330 would fail.
            assertEquals(new BigDecimal(expected[i + 1]), BillQtyAndUnitHelper.getDesQtyConv(7L, 1L, BigDecimal.TEN, box));
            // The overload taking the source unit object must give the same number as the one
            // taking its id.
            assertEquals(new BigDecimal(expected[i + 1]), BillQtyAndUnitHelper.getDesQtyConv(7L, piece, BigDecimal.TEN, box));
            // Material 8 has no conversion row, and the result must be exactly ZERO, with scale 0.
            assertEquals(BigDecimal.ZERO, BillQtyAndUnitHelper.getDesQtyConv(8L, piece, BigDecimal.TEN, box));
        }
    }

    @Test
    void unitRate() {
        save("bd_muconv", "material", 7L, "srcunit", 1L, "desunit", 2L, "numerator", 1, "denominator", 3);
        // 1/3 at ten places; the expected value has scale 10.
        assertEquals(new BigDecimal("0.3333333333"), BillQtyAndUnitHelper.getUnitRateConv(7L, 1L, 2L));
        // No conversion row from unit 2 to unit 2 is saved, and converting a unit to itself must
        // still give ONE.
        assertEquals(BigDecimal.ONE, BillQtyAndUnitHelper.getUnitRateConv(7L, 2L, 2L));
    }

    @Test
    void liveRoomsPageByPage() {
        JSONObject first = WeChatTool.getMiniProgramLiveList("app", "secret", 0, 2);
        // Joins the rooms' JSON text and the total, so one comparison checks both: two rooms on
        // the first page out of 3.
        assertEquals("[{\"roomid\":1},{\"roomid\":2}]3", first.getString("room_info") + first.getIntValue("total"));
        // The cached token serves the second page, so the secret is not asked again.
        assertEquals("[{\"roomid\":3}]", WeChatTool.getMiniProgramLiveList("app", "bad", 2, 2).getString("room_info"));
        // The token cache is keyed by appId, so app2 finds no cached token, its wrong secret
        // reaches the server, and the failure must surface with this exact message.
        KDBizException wrongSecret = assertThrows(KDBizException.class, () -> WeChatTool.getMiniProgramLiveList("app2", "bad", 0, 2));
        assertEquals("获取小程序accessToken失败。", wrongSecret.getMessage());
    }
}
