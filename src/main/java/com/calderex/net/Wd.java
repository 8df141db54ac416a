/*
 * Restart watchdog that works on a player activity through reflection. st takes player state
 * changes from the activity's listener. It arms a single delayed Wd when the player buffers or
 * goes idle, and cancels it when the player reaches ready. run then restarts playback, either by
 * stop and prepare or by calling a named static activity method with the content address. Restarts
 * are capped at three per address.
 */
package com.calderex.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.Player;

public class Wd implements Runnable {
    public static Handler h;
    /**
     * n counts restarts for the current url, and cur is the one pending task, if any.
     */
    public static int n;
    public static String url;
    public static Wd cur;
    String methodName;
    Object target;
    public Wd(Object target, String methodName){
        this.target=target;this.methodName=methodName;
    }

    public static void st(Object playerListener, int event, String methodName){
        try{
            // the listener is an inner class; this$0 is its activity
            java.lang.reflect.Field f=playerListener.getClass().getDeclaredField("this$0");
            f.setAccessible(true);
            Object act=f.get(playerListener);
            // Ready: cancel the pending restart and reset the count.
            if(event==Player.STATE_READY){
                if(cur!=null){h.removeCallbacks(cur);cur=null;}
                n=0;
                return;
            }
            if(event!=Player.STATE_BUFFERING&&event!=Player.STATE_IDLE)return;
            // Only one restart is pending at a time, so further buffering events wait for it.
            if(cur!=null)return;
            String link=getContentUrl(act);
            if(link==null)link="vod";
            // A null address is counted under vod, and a change of address resets the restart
            // count.
            if(!link.equals(url)){url=link;n=0;}
            if(n>=3)return;
            if(h==null)h=new Handler(Looper.getMainLooper());
            // Stop-and-prepare waits 15 s, and any other method waits 7 s.
            int delay="prepare".equals(methodName)?15000:7000;
            cur=new Wd(act,methodName);
            h.postDelayed(cur,delay);
        }catch(Throwable th){}
    }

    static String getContentUrl(Object act){
        try{java.lang.reflect.Field f=act.getClass().getDeclaredField("content_url");f.setAccessible(true);return(String)f.get(act);}
        catch(Throwable th){return null;}
    }

    public void run(){
        // Clearing cur first lets st arm a new restart even when this run returns early.
        cur=null;
        try{
            Activity act=(Activity)target;
            if(act.isFinishing())return;
            Class cls=act.getClass();
            java.lang.reflect.Field pf=cls.getDeclaredField("player");pf.setAccessible(true);
            Player player=(Player)pf.get(act);
            if(player==null)return;
            // A player that reached ready meanwhile is not restarted and uses up no attempt.
            if(player.getPlaybackState()==Player.STATE_READY)return;
            n++;
            if("prepare".equals(methodName)){
                player.stop();
                player.prepare();
                return;
            }
            String link=getContentUrl(act);
            if(link==null)return;
            // static activity method taking (activity, url) restarts playback
            java.lang.reflect.Method m=cls.getDeclaredMethod(methodName,cls,String.class);
            m.setAccessible(true);
            m.invoke(null,act,link);
        }catch(Throwable th){}
    }
}
