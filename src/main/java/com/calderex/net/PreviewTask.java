/*
 * One Runnable class serves every deferred job of a PreviewState, and step picks the job. Step 1
 * shows the loaded frame, 2 hides the image and shows the message, 3 and 7 resolve the address and
 * start prefetching, 4 hides the popup when no drag is active, 5 runs the stall check and 6
 * refreshes buffered progress. Any step without its own branch, such as the 0 used by go(), runs
 * the frame loader on a background thread. The loader hands results back through owner fields and
 * through new tasks posted to the UI thread.
 */
package com.calderex.net;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.Player;

import java.util.HashMap;

class PreviewTask implements Runnable {
    PreviewTask(PreviewState a, int i){step=i;owner=a;}
    PreviewState owner;
    int step;
    public void run() {
        if(step==1){
            owner.previewImage.setImageBitmap(owner.bitmap);
            owner.sayoff();
            return;
        }
        else if(step==2){
            owner.previewImage.setVisibility(View.GONE);

            if(owner.msg!=null)owner.say(owner.msg);
            return;
        }
        else if(step==3){
            // Setting key to -1 makes the loader prefetch instead of serving a requested slot.
            try{owner.ensure();if(owner.mode==2&&!owner.bad&&owner.url!=null){owner.key=-1;owner.go();}}catch(Throwable th){}
            return;
        }
        else if(step==4){
            if(!Prev.drag())owner.hide();return;

        }
        else if(step==5){
            try{owner.stall();}catch(Throwable th){}
            return;
        }else if(step==6){owner.buf();return;}
        if(step==7){
            // Unlike step 3, this reads the duration from the player first, because the loader
            // stops at once when it is not positive.
            try{owner.ensure();if(owner.mode==2&&!owner.bad&&owner.url!=null){owner.duration=((Player)owner.player).getDuration();owner.key=-1;owner.go();}}catch(Throwable th){}
            return;
        }
        if(step==8){
            return;
        }
        // background frame loader
        try{
            MediaMetadataRetriever retriever=owner.retriever;
            if(retriever==null){
                retriever=new MediaMetadataRetriever();

                String text=owner.url;
                HashMap map=new HashMap();
                map.put("User-Agent","ExoPlayerLib/"+ ExoPlayerLibraryInfo.VERSION);
                map.put("Connection","close");
                // If setDataSource fails, the retriever is released and the error is rethrown, so
                // the outer catch marks the video bad.
                try{retriever.setDataSource(text,map);}catch(Throwable e){try{retriever.release();}catch(Throwable t){}throw e;}
                // The connected retriever is kept on the owner and reused by later loader runs.
                owner.retriever=retriever;
                owner.msg="Preview: connected to video";
                owner.act.runOnUiThread(new PreviewTask(owner,8));

            }

            while(true){

                // key is reread on each pass, so a slot requested while the loader runs is served
                // before prefetching goes on.
                int i=owner.key;
                // no requested slot: prefetch every third one
                if(i<0){
                    i=owner.prefetchKey;
                    if(i>119)break;
                    owner.prefetchKey=i+3;
                    // Slots already cached are skipped without counting as a failure.
                    if(owner.cache.containsKey(i))continue;
                }
                long duration=owner.duration;

                if(duration<=0)break;
                // Slot time in microseconds, with the division done before the multiply by 1000;
                // for a 600000 ms video, slot 60 gives 300000000 us.
                long timeUs=duration*i/120*1000;

                Bitmap bitmap;
                // The scaled call needs API 27.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O_MR1&&(bitmap=retriever.getScaledFrameAtTime(timeUs,MediaMetadataRetriever.OPTION_CLOSEST_SYNC, 320,180))!=null){}
                else bitmap=retriever.getFrameAtTime(timeUs,MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if(bitmap!=null){
                    // Every frame is rescaled to the popup image size, so cached bitmaps fit it
                    // directly.
                    Bitmap scaled=Bitmap.createScaledBitmap(bitmap,owner.dp(150),owner.dp(84),true);
                    owner.cache.put(i,scaled);
                    owner.failCount=0;
                    // Only the requested slot is displayed; prefetched slots stay in the cache for
                    // upd and near.
                    if(owner.key==i){
                        owner.key=-1;owner.bitmap=scaled;
                        owner.act.runOnUiThread(new PreviewTask(owner,1));
                    }
                    continue;
                }
                owner.failCount++;
                if(owner.failCount>=4&&!owner.failNotified){

                    owner.failNotified=true;
                    owner.msg="Preview: provider gave no video frame";
                    owner.act.runOnUiThread(new PreviewTask(owner,8));

                    owner.bad=true;
                    owner.act.runOnUiThread(new PreviewTask(owner,2));
                }
                // A failed requested slot is dropped, so the loop moves on to prefetching instead
                // of retrying it.
                if(owner.key==i)owner.key=-1;
            }
            // Reached when prefetching passes slot 119 or the duration is not positive; clearing
            // busy lets go() start a new loader.
            owner.busy=false; return;
        }catch(Throwable th){

            // Any exception, including a failed connection, disables previews and puts the error
            // text in msg.
            owner.msg=th.toString();
            owner.act.runOnUiThread(new PreviewTask(owner,8));

            owner.bad=true;owner.busy=false;
            owner.act.runOnUiThread(new PreviewTask(owner,2));return;
        }
    }
}
