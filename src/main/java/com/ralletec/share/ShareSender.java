/*
 * Packs a URL, a title and the MainActivity class into a JSON object under Constants keys, then
 * sends it with code 202 to the worker handler; any exception drops the share.
 */
package com.ralletec.share;

import com.ralletec.utils.Constants;
import com.ralletec.utils.MessageSender;
import com.ralletec.utils.ServiceLocator;
import com.ralletec.wifishareV2.MainActivity;

import org.json.JSONObject;

public final class ShareSender {
    public static void sendShare(String url ,String title )
    {
        try {
            JSONObject json=new JSONObject();
            json.put(Constants.urlKey,url);
            json.put(Constants.titleKey,title);
            json.put(Constants.backKey, MainActivity.class);
            MessageSender.send(ServiceLocator.getWorkerHandler(),202,json);
        } catch (Exception e) {

        }
    }
}
