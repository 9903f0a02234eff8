/*
 * Runs each of the six jobs once and prints every result. It uses data saved in memory and a local
 * WeChat server. main starts the server, points both WeChat hosts at it, and saves the records
 * each job reads just before calling that job. object, rows and save are the builders every step
 * uses, and save files each object in BusinessDataServiceHelper.STORE, where step 1 reads its
 * result back.
 */
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocolmm.business.botp.AftersalesToRefundbill;
import kd.occ.ocolmm.business.pay.PayHelper;
import kd.occ.ocolmm.business.unit.BillQtyAndUnitHelper;
import kd.occ.ocolmm.business.wechat.WeChatTool;
import wechat.WeChatServer;

/** Saves a little data into the host platform's stand-in, starts the WeChat replacement and runs the six jobs. */
public class Example {

    public static void main(String[] args) throws Exception {
        // The app id, secret and merchant key here are the same values saved in the pay config
        // below and passed to getMiniProgramLiveList; the two rooms are what step 6 pages through.
        WeChatServer server = new WeChatServer("wxapp1", "appsecret", "merchantkey",
                JSONArray.parseArray("[{\"roomid\":1,\"name\":\"Spring sale\"},{\"roomid\":2,\"name\":\"New arrivals\"}]"));
        // LiveUtils and WechatPayUtil read these properties on every request, so setting them
        // before any job runs sends token, live-list and refund calls to the local server instead
        // of the default WeChat hosts.
        System.setProperty("wechat.api.url", server.url());
        System.setProperty("wechat.pay.url", server.url());

        DynamicObject aftersales = save(object("ocolmm_aftersales", "billno", "AS-001", "refundamount", new BigDecimal("25.00")));
        new AftersalesToRefundbill().billConvert(aftersales.getPkValue().toString());
        // get(0) prints the first stored refund bill; if none was stored, STORE.get gives null and
        // this line throws.
        System.out.println("1. refund bills: " + BusinessDataServiceHelper.STORE.get("ocolmm_refundbill").get(0).getValues());

        // Pay mode 11's pay way type has number WeChatPay, the code PayModeEnum.WeChatPayType
        // gives, and config 21 below links its parameter rows to this same object through channel.
        DynamicObject payMode = save(object("ocdbd_paymode", "id", 11L, "paywaytype",
                rows(object("paywaytype", "fbasedataid", object("ocdbd_paywaytype", "number", "WeChatPay")))));
        save(object("ocdbd_payconfigs", "id", 21L, "entryentity", rows(object("entryentity", "channel", payMode, "subentryentity",
                rows(object("s", "paramkey", "appid", "paramvalue", "wxapp1"), object("s", "paramkey", "mch_id", "paramvalue", "1900000109"),
                        object("s", "paramkey", "key", "paramvalue", "merchantkey"))))));
        // JobsTest expects a map of the chosen channel's paramkey to paramvalue pairs, here appid,
        // mch_id and key.
        Map<String, String> payConfig = PayHelper.getPayConfig(21L, 11L);
        System.out.println("2. pay config: " + payConfig);
        // Fees follow WeChat Pay v2 and are in fen, so refund_fee 2500 is 25.00 out of a 99.00
        // payment.
        HashMap<String, String> refundData = new HashMap<>(Map.of("billNo", "RF-001", "operatorId", "1", "operaTime", "20261216093000",
                "transaction_id", "4200000001", "out_refund_no", "RF-001", "refund_fee", "2500", "total_fee", "9900"));
        System.out.println("3. refund: " + PayHelper.tradeRefund(11L, payConfig, refundData));

        // The box unit has 2 decimal places; JobsTest expects precisionaccount "3" to give 3.34
        // for 10 pieces, where "1" and "2" give 3.33.
        DynamicObject box = save(object("bd_measureunits", "id", 2L, "precision", 2, "precisionaccount", "3"));
        // Converts unit 1 to unit 2 for material 7 at numerator 1 over denominator 3, so 10 pieces
        // become 10 × 1 / 3 = 3.333… before rounding.
        save(object("bd_muconv", "id", 31L, "material", 7L, "srcunit", 1L, "desunit", 2L, "numerator", 1, "denominator", 3));
        System.out.println("4. 10 pieces in boxes: " + BillQtyAndUnitHelper.getDesQtyConv(7L, 1L, BigDecimal.TEN, box));
        // JobsTest expects 1/3 at ten places, 0.3333333333.
        System.out.println("5. rate pieces to boxes: " + BillQtyAndUnitHelper.getUnitRateConv(7L, 1L, 2L));

        // Starts at room 0 and asks for up to 10, so both rooms the server holds fit in one page.
        System.out.println("6. live rooms: " + WeChatTool.getMiniProgramLiveList("wxapp1", "appsecret", 0, 10));
        server.stop();
    }

    /**
     * Takes alternating property names and values; an odd count throws
     * ArrayIndexOutOfBoundsException on the last name, and a name that is not a String throws
     * ClassCastException.
     */
    static DynamicObject object(String entity, Object... namesAndValues) {
        DynamicObject object = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return object;
    }

    static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.addAll(Arrays.asList(rows));
        return collection;
    }

    /**
     * Files the object under its own type's name, the one given to object(), and returns it so
     * later steps can link to it.
     */
    static DynamicObject save(DynamicObject object) {
        SaveServiceHelper.saveOperate(object.getDataEntityType().getName(), new DynamicObject[] {object}, OperateOption.create());
        return object;
    }
}
