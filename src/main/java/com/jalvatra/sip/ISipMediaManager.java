/*
 * Sound and video control for calls. Ringing, dial and beep tones, knocking, on-hold music and
 * notification sounds mostly come as start and stop pairs, alongside volume steps, camera preview,
 * camera switching and the video renderer listener.
 */
package com.jalvatra.sip;

import android.view.SurfaceView;

import com.jalvatra.media.video.renderer.IVideoRendererListener;

public interface ISipMediaManager {

    public void startRinging(SipUri from);

    public void stopRinging();

    public void playNotification(String message);

    public void playNotification(String message, String recipient);

    public void startBeepBeep();

    public void stopBeepBeep();
    
    public void playBeepBeepShort();

    public void startDialing();

    public void stopDialing();

    public void startKnocking();

    public void stopKnocking();

    public void startPlayOnHoldMusic();
    
    public void stopPlayOnHoldMusic();
    
    public void playMessageSent();
    
    public void incRingVolume();
    
    public void decRingVolume();
    
    public void incVoiceVolume();
    
    public void decVoiceVolume();

    public void setCameraPreview(SurfaceView preview);

    public void setVideoRenderListener(IVideoRendererListener videoRendererListener);

    void switchCamera();
    
    boolean isCameraSwitchAvailable();
}
