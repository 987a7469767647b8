/*
 * Records microphone audio to a 3GP/AMR-NB file on external storage and plays recordings back. The
 * constructor stores type before building the path, because sanitizePath uses type to add a
 * missing extension and puts the external storage directory in front. Calls go start then stop,
 * and stop returns the full path written. createNewAudioFileName and playRecording are static
 * helpers that need no instance.
 */
package mxb.projects.utils;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class AudioRecorder {

    /**
     * Released in stop(), or when start() fails, so each instance records at most once.
     */
    final MediaRecorder recorder = new MediaRecorder();
    public final String path;
    public final String type;

    public static final String AUDIO_3GP = "3gp";
    
    public AudioRecorder(String path, String type) {
        this.type=type;
        this.path = sanitizePath(path);
    }
    
    public String getType() {
        return this.type;
    } 
    
    
    
    /**
     * Example: prefix "rec", no time, unique name "a1" and ext "3gp" return "reca1.3gp"; a null
     * prefix or unique name counts as empty.
     */
    public static String createNewAudioFileName(String name_prefix, boolean add_time_prefix, String unique_document_name, String ext) {
        
        //Get name prefix
        String audio_name_prefix="";
        if(name_prefix!=null) {
            audio_name_prefix=name_prefix;
        }
        
        //Add time to name prefix
        if(add_time_prefix==true) {
            
            String custom_time="";
            Calendar cal = Calendar.getInstance();
            // Fields are joined without padding and MONTH is zero-based, so January contributes 0
            // and different moments can produce identical strings.
            custom_time=String.valueOf(cal.get(Calendar.YEAR))+String.valueOf(cal.get(Calendar.MONTH))+String.valueOf(cal.get(Calendar.DAY_OF_MONTH))+String.valueOf(cal.get(Calendar.HOUR_OF_DAY))+String.valueOf(cal.get(Calendar.MINUTE))+String.valueOf(cal.get(Calendar.SECOND));           
            audio_name_prefix+=custom_time.toString();
        }
        

        
        //Add randomunique name
        String custom_name="";
        if(unique_document_name!=null) {
            custom_name=unique_document_name;
        }
        
        //Add extension
        String custom_extension="";
        // The dot is always added, so a null ext yields ".null".
        custom_extension="."+ext;
        
        //return name
        return audio_name_prefix+custom_name+custom_extension;
        
        
    }
    
    
    
    
    
    private String sanitizePath(String path) {
            
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
            
        // A dot anywhere in the path counts, so "notes/a" with type "3gp" becomes "/notes/a.3gp",
        // but "my.dir/a" gets no extension.
        if (!path.contains(".")) {
            path += ".";
            path+=type;
        }
        
        return Environment.getExternalStorageDirectory().getAbsolutePath() + path;
    }
    
    
    public void start() throws IOException {
        
        String state = Environment.getExternalStorageState();
        
        // Fails before the recorder is touched, so it stays unreleased and can still be used by a
        // later start.
        if(!state.equals(Environment.MEDIA_MOUNTED))  {
            throw new IOException("SD Card is not mounted.  It is " + state + ".");
        }

        // make sure the directory we plan to store the recording in exists
        File directory = new File(path).getParentFile();
        
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Path to file could not be created.");
        }
        
        // MediaRecorder needs the source, then the format, then the encoder, before setOutputFile
        // and prepare. The format is fixed to 3GP whatever type holds.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        
        try {
            recorder.setOutputFile(path);
            
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            throw e;
        }
    }
    
    
    
    
    public String stop() throws IOException {
        
        //It is important to call the following methods in the proper order
        try {
            recorder.stop();
        } finally {
            recorder.release();
        }
        
        return path;
    }
    
    
    public static void playRecording(String path) throws IOException {
        
        MediaPlayer mMediaPlayer = new MediaPlayer();
        // The listener is attached before start, so even a very short clip releases its player; on
        // setup failure the player is released and the exception rethrown.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        
        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mMediaPlayer.setVolume(10, 10);
        } catch (IOException | RuntimeException e) {
            mMediaPlayer.release();
            throw e;
        }

    } 

    
}
