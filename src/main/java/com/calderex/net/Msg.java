/*
 * Picks the error text: the check-internet message when NetworkUtil reports no internet access,
 * otherwise the playlist-not-working message. The playlist message is also used when the check
 * throws.
 */
package com.calderex.net;

import android.content.Context;

import com.milerix.ultra.models.WordModels;
import com.milerix.ultra.net.NetworkUtil;

public class Msg {
    public static String pick(Context ctx, WordModels w) {
        try {
            if (!NetworkUtil.hasInternetAccess(ctx)) {
                return w.getCheck_internet();
            }
        } catch (Throwable ignored) {}
        return w.getPlaylist_is_not_working();
    }
}
