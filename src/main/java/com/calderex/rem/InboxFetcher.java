package com.calderex.rem;

import android.content.BroadcastReceiver;
import android.content.Context;

// Fetches and posts the inbox off the main thread, then finishes the
// async broadcast.
public class InboxFetcher implements Runnable {
    Context context;
    BroadcastReceiver.PendingResult result;
    public InboxFetcher(Context c, BroadcastReceiver.PendingResult r) {
        context = c;
        result = r;
    }
    @Override
    public void run() {
        try {
            String body = Mvp.fetch(context);
            if (body.length() != 0) Mvp.parse(context, body);
        } catch (Throwable t) {}
        if (result != null) result.finish();
    }
}
