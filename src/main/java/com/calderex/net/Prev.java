/*
 * Static entry point for the seek-bar preview. attach builds one PreviewState and makes it
 * current, and the other methods pass seek-bar progress, player states and drag changes on to it.
 * Any error is swallowed, so a failure never reaches the player code. The drag and cancel flags
 * live here so the touch listener and the hide timer can share them.
 */
package com.calderex.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.milerix.ultra.R;

public class Prev {
    static PreviewState cur;
    static boolean dragging;
    static boolean cancelled;

    public static boolean cancelled() { return cancelled; }

    public static boolean drag() { return dragging; }

    public static void hide() {
        PreviewState previewState=cur;
        if(previewState!=null){try{previewState.hide();}catch(Throwable th){}}
    }

    public static void attach(Activity activity, Object obj){
        try{
            PreviewState previewState=new PreviewState(activity,obj, Buf.prev(activity));
            cur=previewState;
            Handler handler=new Handler(Looper.getMainLooper());
            // After 3.5 s, step 3 resolves the stream address and starts prefetching frames in the
            // background.
            handler.postDelayed(new PreviewTask(previewState,3),3500);
            previewState.buf();

            View seekBar=activity.findViewById(R.id.seekBar);
            if(seekBar!=null)seekBar.setOnTouchListener(previewState);
        }catch(Throwable th){}
    }

    public static void state(int state){
        if(cur!=null){try{cur.st(state);}catch(Throwable th){}}
    }

    public static void setDrag(boolean z) {
        dragging=z;
        // A new drag starts uncancelled, while ending a drag leaves cancelled as it was.
        if(z)cancelled=false;
    }

    public static void show(View view, int progress, boolean fromUser) {

        // Only user drags of the main seek bar move the popup.
        if(!fromUser)return;

        if(view.getId()!=R.id.seekBar)return;
        if(cur!=null){
            try{cur.upd(view,progress);}catch(Throwable th){}
        }
    }
}
