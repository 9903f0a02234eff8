/*
 * Fetches the mini program live room list from WeChat. It reuses an access token cached per appId,
 * and when none is cached it requests a new one and caches it for its reported lifetime. A nonzero
 * errcode from either request, or a token still empty after refreshing, raises a KDBizException
 * with a localized message.
 */
package kd.occ.ocolmm.business.wechat;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.occ.ocepfp.common.util.StringUtil;
import kd.occ.ocolmm.common.live.LiveUtils;

/**
 * @className: WeChatTool
 * @description:  微信工具类
 */
public class WeChatTool {

    public static JSONObject getMiniProgramLiveList(String appId, String secret, int start, int limit) throws KDBizException {
        JSONObject liveListJson = new JSONObject();
        String accessToken = LiveUtils.getCaheWechatAccessToken(appId);
        //从缓存获取accessToken，为空重新获取
        if (StringUtil.isNull(accessToken)) {
            JSONObject accessTokenJson = LiveUtils.getAccessTokenResult(appId, secret);
            // fastjson's getIntValue returns 0 when errcode is absent, so a response without it
            // counts as success.
            int errcode = accessTokenJson.getIntValue("errcode");
            if (errcode != 0) {
                throw new KDBizException(ResManager.loadKDString("获取小程序accessToken失败。", "WeChatTool_2", "drp-olmm-business", new Object[0]));
            }
            accessToken = accessTokenJson.getString("access_token");
            int expires_in = accessTokenJson.getIntValue("expires_in");
            // The token is cached with its expires_in value so later calls skip the token request
            // until it lapses.
            LiveUtils.setCaheWechatAccessToken(appId, accessToken, expires_in);
        }
        //通过小程序accessToken获取小程序直播列表
        if (!StringUtil.isNull(accessToken)) {
            // start and limit are passed through unchanged as the paging window of the list
            // request.
            liveListJson = LiveUtils.requestMiniProgramLiveList(accessToken, start, limit);
            int errcode = liveListJson.getIntValue("errcode");
            if (errcode != 0) {
                throw new KDBizException(ResManager.loadKDString("获取小程序直播列表失败。", "WeChatTool_3", "drp-olmm-business", new Object[0]));
            }
        } else {
            throw new KDBizException(ResManager.loadKDString("获取小程序accessToken失败。", "WeChatTool_4", "drp-olmm-business", new Object[0]));
        }
        return liveListJson;
    }
}
