/*
 * Callback invoked with a string tag when audio playback stops.
 */
package mxb.projects.utils;

public interface OnAudioPlayerListener
{
    public void onStop(String tag);
}
