/*
 * Builds and drives the preview popup shown above the seek bar while it is dragged. upd maps
 * progress to a time and to one of 120 frame slots, places the popup, and either shows a cached
 * frame or calls go(). go() runs a PreviewTask loader on a background thread that fills the slot
 * cache and posts results back. st and stall add a buffering watchdog that reconnects a stalled
 * player, and buf keeps the secondary progress in step with the buffered position. Mode 0 disables
 * the popup, mode 2 shows frames, and any other mode shows time only.
 */
package com.calderex.net;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.TrafficStats;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.milerix.ultra.R;
import com.calderex.rem.Ui;

import java.util.HashMap;

class PreviewState implements View.OnTouchListener {
    /**
     * hideTask (step 4) closes the popup after an idle spell, and watchdogTask (step 5) runs
     * stall. Each is a single instance, so removeCallbacks can cancel it.
     */
    PreviewTask hideTask, watchdogTask;
    public int dp(int i) {
        // Converts dp to pixels, truncating the result; at density 2.0, dp(150) is 300.
        return (int)(density*i);
    }

    public void ensure(){
        // The address is resolved only once, and later calls return at once.
        if(url!=null)return;
        try{

            MediaItem item = ((Player)player).getCurrentMediaItem();
            if (item != null) {
                MediaItem.LocalConfiguration config = item.localConfiguration;
                if (config != null) {
                    url = config.uri.toString();
                    // HLS streams give no frames to MediaMetadataRetriever
                    if (url.contains(".m3u8")) {
                        bad = true;
                    }
                }
            }
        } catch (Throwable th) {
        }
    }

    public  String fmt(long j) {
        // Formats milliseconds as [h:]mm:ss and drops the hour part when it is zero; 3725000 gives
        // 1:02:05 and 65000 gives 01:05.
        int total = (int)(j/1000);
        int hours = total/3600;
        int rest = total%3600;
        int minutes = rest/60;
        int seconds = rest%60;
        StringBuilder sb = new StringBuilder();
        if(hours!=0)sb.append(hours).append(":");
        sb.append(fmt2(minutes)).append(":").append(fmt2(seconds));
        return sb.toString();
    }

    public  String fmt2(int i) {
        StringBuilder sb = new StringBuilder();
        if(i<10)sb.append("0");
        sb.append(i);
        return sb.toString();
    }

    public void hide() {
        pop.dismiss();
    }
    float startY;

    boolean cancelEnabled;

    public void go() {
        // Only the loader clears busy when it finishes, so at most one loader thread runs at a
        // time; requests made in the meantime reach it through key.
        if(busy)return;
        busy=true;
        new Thread(new PreviewTask(this,0)).start();
    }
    int key;
    /**
     * key is the slot the UI wants next, or -1 for none, and the loader rereads it on each pass.
     * rxBytes and bufferStart snapshot received bytes and time when buffering starts, and tries
     * counts watchdog reconnects.
     */
    long rxBytes, bufferStart; int tries;
    boolean prefetchDone;
    /**
     * Next slot to prefetch, advanced by 3 each time, so slots 0, 3, 6 and so on up to 117 are
     * filled when nothing is requested.
     */
    int prefetchKey;

    /**
     * At each distance i-1 is checked before i+1, so for i=50 the order is 49, 51, 48, 52 and so
     * on out to 44 and 56; slot i itself is not checked.
     */
    public void near(int i){

        // show the closest cached frame within 6 slots
        for(int d=1;d<=6;d++){
            if(!cget(i-d)){
                if(!cget(i+d)){
                }
                else break;
            }
            else break;
        }
    }
    public void sayoff(){
        hintText.setVisibility(View.GONE);

    }



    long duration;
    String url;
    int mode;
    /**
     * Set after a long buffering spell; upd starts no frame load within 20 s of it.
     */
    long lastLoadTime;
    Activity act;
    /**
     * Written on the loader thread and read on the UI thread.
     */
    volatile boolean busy;
    /**
     * failCount counts consecutive empty frames, and four in a row mark the video bad, once only.
     */
    int failCount;
    boolean bad, failNotified;
    float density;
    String msg;
    MediaMetadataRetriever retriever;
    /**
     * Frame cache keyed by slot number 0 to 119, holding bitmaps scaled to 150x84 dp.
     */
    HashMap cache;
    /**
     * Player states: buffering arms the stall watchdog and ready ends the spell. Removing the
     * watchdog first keeps at most one pending.
     */
    public void st(int i){
        View h = act.getWindow().getDecorView();
        h.removeCallbacks(watchdogTask);
        if(i==Player.STATE_BUFFERING){
            // The byte snapshot lets stall tell a slow but live connection from a dead one.
            rxBytes=TrafficStats.getTotalRxBytes();
            bufferStart=SystemClock.elapsedRealtime();
            h.postDelayed(watchdogTask,45000);
        }
        else if(i==Player.STATE_READY){
            tries=0;
            final long t0=bufferStart;
            if(t0!=0L){
                bufferStart=0L;
                final long now=SystemClock.elapsedRealtime();
                // a long buffering spell holds off preview loading for 20 s
                if(now-t0>2500L)lastLoadTime=now;
            }
        }
    }
    /**
     * Runs 45 s after buffering begins. If more than 3,000,000 bytes arrived since the last
     * snapshot, the watchdog is re-armed for another 45 s. Otherwise the player reconnects at the
     * same position, up to three times before it next reaches ready, and after that only advice is
     * shown.
     */
    public void stall(){
        Player p=((Player)player);
        if(p.getPlaybackState()!=Player.STATE_BUFFERING)return;
        long t=TrafficStats.getTotalRxBytes(), d=t-rxBytes; rxBytes=t;
        // data is still arriving, so keep waiting
        if(d>3000000L){
            act.getWindow().getDecorView().postDelayed(watchdogTask,45000);
            return;
        }
        if(tries>=3){
            Ui.toast(act,"Provider is very slow right now. Try Low Bandwidth Mode (Settings) or another server.");
            return;
        }
        tries++;
        Ui.toast(act,"Slow server - reconnecting...");
        long pos=p.getCurrentPosition();
        // stop drops the stalled load, and seeking before prepare resumes at the old position.
        p.stop();p.seekTo(pos);p.prepare();p.play();
    }

    Bitmap bitmap;
    public void say(String s){hintText.setText(s);hintText.setVisibility(View.VISIBLE);}
    PopupWindow pop;
    ImageView previewImage;
    public boolean cget(int i){
        // Shows the cached bitmap for slot i and reports whether one existed; on a miss the image
        // is left unchanged.
        Object obj=cache.get(i);
        if (obj==null) {
            return false;
        }
        Bitmap cached=(Bitmap)obj;
        this.previewImage.setImageBitmap(cached);

        return true;
    }

    TextView timeText, hintText;

    Object player;

    volatile long pend;

    public void buf(){
        // Once another PreviewState becomes current, the repost below is skipped, which ends the
        // 700 ms refresh loop.
        if(Prev.cur!=this)return;
        try{View v=act.findViewById(R.id.seekBar);if(v!=null){
                SeekBar sb=(SeekBar)v;int max=sb.getMax();long d=((Player)player).getDuration();long pos;
                // The buffered position is scaled to the bar; with max 1000, 30 s buffered of a
                // 600 s video gives 50.
                if(d>0){pos=((Player)player).getBufferedPosition();sb.setSecondaryProgress((int)(max*pos/d));}
        }}catch(Throwable th){}
        View d=act.getWindow().getDecorView();
        d.postDelayed(new PreviewTask(this,6),700);

    }
    /**
     * Builds the popup layout once: a frame image that is visible only in mode 2, a bold time line
     * and a hidden hint line. The popup is neither touchable nor focusable, so it takes no events
     * from the seek bar beneath it.
     */
    PreviewState(Activity activity, Object a, int i) {
        this.act=activity;
        this.player=a;
        this.mode=i;
        this.density=activity.getResources().getDisplayMetrics().density;
        LinearLayout out=new LinearLayout(activity);
        out.setOrientation(LinearLayout.VERTICAL);
        out.setGravity(Gravity.CENTER);
        int pad=dp(4);
        out.setPadding(pad,pad,pad,pad);
        GradientDrawable bg=new GradientDrawable();
        bg.setColor(0xE6101820);
        bg.setStroke(dp(2),0xFF028BF8);
        bg.setCornerRadius(dp(10));
        out.setBackground(bg);


        ImageView imgView=new ImageView(activity);
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgView.setBackgroundColor(Color.BLACK);
        this.previewImage=imgView;
        int imgW=dp(150), imgH=dp(84);
        out.addView(imgView,new LinearLayout.LayoutParams(imgW,imgH));
        if(i!=2)imgView.setVisibility(View.GONE);

        TextView tv=new TextView(activity);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(13);
        tv.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
        tv.setGravity(Gravity.CENTER);
        tv.setText("00:00");
        this.timeText=tv;
        tv.setPadding(0,dp(3),0,0);
        out.addView(tv);
        TextView textView=new TextView(activity);
        textView.setTextColor(0xFFB4BCC8);
        textView.setTextSize(9.0f);
        textView.setGravity(Gravity.CENTER);
        textView.setVisibility(View.GONE);
        this.hintText=textView;
        out.addView(textView);

        PopupWindow popupWindow = new PopupWindow(out,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(false);
        popupWindow.setFocusable(false);
        this.pop=popupWindow;
        this.cache=new HashMap();
        hideTask=new PreviewTask(this,4);
        cancelEnabled=Buf.cxon(act);
        watchdogTask=new PreviewTask(this,5);

    }

    public void upd(View slider, int progress) {
        if(mode==0)return;
        SeekBar seekBar=(SeekBar)slider;
        int max=seekBar.getMax();
        // A zero max leaves nothing to map, and a non-positive duration means the length is not
        // known yet, so either case shows nothing.
        if(max<=0)return;
        duration=((Player)player).getDuration();
        if(duration<=0)return; float frac=((float)progress)/max;
        long targetMs=(long)(duration*frac);
        String time=fmt(targetMs);
        timeText.setText(Prev.cancelled?"Release to cancel":time);
        // px is the thumb position inside the bar's padding; with width 1000, 20 px of padding on
        // each side and frac 0.5, it is 480+20 = 500.
        int px=(int)((seekBar.getWidth()-seekBar.getPaddingLeft()-seekBar.getPaddingRight())*frac)+seekBar.getPaddingLeft();
        int[] loc=new int[2];seekBar.getLocationOnScreen(loc);
        int ax=loc[0]+px,ay=loc[1];
        PopupWindow popupWindow=this.pop;
        View content=popupWindow.getContentView();
        // Unspecified measure specs give the content's natural size, which is needed before the
        // first show.
        content.measure(0,0);
        int pw=content.getMeasuredWidth();
        int ph=content.getMeasuredHeight();
        // centre the popup above the thumb, kept on screen
        int x=ax-pw/2;
        int y=ay-ph-dp(6);
        int maxX=act.getResources().getDisplayMetrics().widthPixels-pw;
        if(x>maxX)x=maxX;
        if(x<0)x=0;
        if(y<0)y=0;
        if(popupWindow.isShowing())popupWindow.update(x,y,-1,-1);
        else popupWindow.showAtLocation(seekBar,Gravity.TOP|Gravity.LEFT,x,y);
        seekBar.removeCallbacks(hideTask);
        // Each update re-arms the 1.8 s hide timer, so the popup closes only after updates stop
        // and no drag is in progress.
        seekBar.postDelayed(hideTask,1800);
        if(mode!=2){say(Buf.low(act)?"Low Bandwidth Mode is ON - time only":"Time-only mode (Settings > Seek Preview)");return;}
        ensure();
        if(bad){say(msg!=null?msg:"Preview not available for this video");return;}
        if(url==null){say("Waiting for video...");return;}
        // The slot is the target time in 120ths of the duration; at 300 s of 600 s the key is 60,
        // and the clamp keeps the very end of the bar at slot 119.
        int key=(int)(120*targetMs/duration);if(key>119)key=119;
        this.key=key;
        Object cachedObj = cache.get(key);
        if (cachedObj != null) {

            previewImage.setImageBitmap((Bitmap) cachedObj);
            sayoff();
        } else {
            long now=SystemClock.elapsedRealtime();
            // Within 20 s of a long buffering spell no load starts, and the hint is left as it
            // was.
            if(lastLoadTime!=0L&&now-lastLoadTime<20000L){return;}

            // Shows a neighbouring cached frame while the exact one loads; go() does nothing if a
            // loader is already running, and that loader picks up the new key.
            near(key);
            say("Loading preview...");
            go();
        }
    }

    /**
     * Always returns false so the seek bar still handles every touch.
     */
    public boolean onTouch(View slider, MotionEvent ev) {
        try{
            if(!cancelEnabled)return false;
            int a=ev.getActionMasked();
            if(a==MotionEvent.ACTION_DOWN)startY=ev.getRawY();
            else if(a==MotionEvent.ACTION_MOVE){
                // dragging far off the bar vertically arms cancel
                float dy=Math.abs(ev.getRawY()-startY);
                // Moving back to within 60 dp clears cancel again, within the same drag.
                boolean n=dy>dp(60);
                if(n){Prev.cancelled=true;timeText.setText("Release to cancel");}
                else if(Prev.cancelled)Prev.cancelled=false;
            }
        }catch(Throwable th){}
        return false;
    }

}
