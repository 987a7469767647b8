/*
 * Plays one audio file at a time through a single reusable MediaPlayer, and also offers a static
 * fire-and-forget play for any path. The constructor and setPath make the path start with a slash
 * and resolve it through FileTools before play reads it. play recreates the player when an earlier
 * stop, completion or failure has released it and set it to null. On natural completion it
 * notifies the optional listener with the path before releasing. pause and destroy both delegate
 * to stop, so there is no resume: the next play starts from the beginning.
 */
package mxb.projects.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;

public class AudioPlayer {

    private final Context context;
    
    /**
     * Null after any release; play checks for null and creates a new one.
     */
    private MediaPlayer mp = new MediaPlayer();
    
    public String path=null;
    
    OnAudioPlayerListener mListener;
    

    
    public AudioPlayer(Context context, String path) {
        this.context = context;
        this.path=sanitizePath(path);
    }
    
    
    public void setAudioPlayerListener(OnAudioPlayerListener eventListener) {
        mListener = eventListener;
    }
    
    
    public void setPath(String path) {
        this.path=sanitizePath(path);
    }
    
    private String sanitizePath(String path) {
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        
        return FileTools.getAbsolutePath(path);
    }
    
    
    
    /**
     * Each call creates its own player, which releases itself on completion; if setDataSource or
     * prepare throws, the exception propagates to the caller.
     */
    public static void play(String path) throws IOException {
        
        MediaPlayer mMediaPlayer = new MediaPlayer();
        
        mMediaPlayer.setDataSource(path);
        mMediaPlayer.prepare();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer completedPlayer) {
                completedPlayer.release();
            }
        });
        mMediaPlayer.start();
        mMediaPlayer.setVolume(10, 10);

    } 
    
    
    public void play() {
        
        FileInputStream fip = null;
        
        try {
            
            if(mp==null) {
                mp=new MediaPlayer();
            }
            
            // file type 10: play from a file descriptor, otherwise through a Uri
            if(FileTools.getFileType(path, true)==10) {
                
                fip = new FileInputStream(path);
                // The descriptor only has to stay open until prepare, which is why the stream is
                // closed right after start.
                mp.setDataSource(fip.getFD());
                
            }else {
                
                Uri mRingToneUri = Uri.parse(path);
                mp.setDataSource(context, mRingToneUri);
            }

            mp.prepare();
            mp.start();
            
            // Registered after start; the callback releases the shared player and nulls it so that
            // the next play builds a fresh one.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {         
                @Override
                public void onCompletion(MediaPlayer completedPlayer) {
                    
                    if(mListener!=null){
                        mListener.onStop(path);
                    }
                    
                    mp.release();
                    mp=null;
                    
                }
            });
            
            try {
                if(fip!=null) {
                    fip.close();
                }

            }catch(Exception e2) {
                e2.printStackTrace();
            }
        

            
        } catch (Exception e) {
            e.printStackTrace();
            if(fip!=null) {
                try {
                    fip.close();
                }catch(IOException e3) {
                    e3.printStackTrace();
                }
            }
            // Any failure releases the player, so a later play starts from a new instance.
            if(mp!=null) {
                mp.release();
                mp=null;
            }
        }
    }
    
    
    
    
    
    
    public void stop() {
            
        try {
            if(mp!=null) {
                // isPlaying can throw on a player in an invalid state; the catch below keeps stop
                // from propagating that.
                if(mp.isPlaying()) {
                    mp.stop();
                    mp.seekTo(0);
                }
                mp.release();
                mp=null;
            }
            

        }catch(Exception e) {
            e.printStackTrace();
        }
        
    }
    
    
    
  
    
    public boolean isPlaying() {
        
        try {
            if(mp!=null) {
                if(mp.isPlaying()) {
                    return true;
                }
            }
        
        }catch(Exception e) {
            e.printStackTrace();
        }
        
        return false;
        
    }
    
    
    
    
    public void pause() {
        
        stop();
            
    } 
    
    
    
    
    
    public void destroy() {
        stop();
    } 
    
    
    
    
    
}
