/*
 * Plays one bundled sound through a shared SoundPool and steps its volume in tenths from 0 to 1.
 * getInstance builds the single instance from the first context it is given. play starts the sound
 * and keeps its stream id, so VolumeUp and VolumeDown can change that stream's volume.
 */
package com.evrolor.clubbususer;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class Sound {

    public SoundPool mPool = null;
    int soundVolume = 5;
    int soundId = 0;
    int streamId = 0;
    public static Sound _instance;
    public Sound( Context context ) {
        mPool = new SoundPool( 10, AudioManager.STREAM_MUSIC, 0 );
       soundId  =  mPool.load(context,R.raw.sound,1);
    }

    public static Sound getInstance(Context context){
        if(_instance == null){
            _instance = new Sound(context);

        }
        return _instance;
    }
    public void play(){
        float volume = 0.0f;
        if(soundVolume != 10){
            // "0." plus the level turns 5 into 0.5; level 10 is handled separately because "0.10"
            // would parse as 0.1.
            volume =  Float.parseFloat("0."+soundVolume);

        }else{
            volume =  1.0f;

        }
        System.out.println("tempint : play"+soundId);

        streamId = mPool.play(soundId, volume, volume, 0, 0, 1.0f);

    }
    public void VolumeDown(){
        float volume = 0.0f;
        // The level is clamped to 0..10 here and in VolumeUp, so the string conversion only ever
        // sees one digit or 10.
        soundVolume--;

        if( soundVolume <= 0 ) {
            soundVolume = 0;
        }

        if(soundVolume != 10){
            volume =  Float.parseFloat("0."+soundVolume);

        }else{

            volume =  1.0f;

        }

        // Only the stream from the last play call is adjusted; the stored level also applies to
        // later plays.
        mPool.setVolume(streamId, volume, volume);
    }

    public void VolumeUp(){
        float volume = 0.0f;
        soundVolume++;

        if( soundVolume >= 10 ) {
          soundVolume = 10;
        }

        if(soundVolume != 10){
            volume =  Float.parseFloat("0."+soundVolume);

        }else{

            volume =  1.0f;

        }

        mPool.setVolume(streamId, volume, volume);
    }
    private void setVolume() {
    }

    public int getVolume() {
        return 1;
    }
}
