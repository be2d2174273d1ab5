/*
 * Plays sounds through FMOD by way of native methods. Each Sound is registered once and mapped to
 * the integer index the native side returns, and each play wraps the returned channel index in a
 * SoundHandle<Integer>. channelMap keeps, for each channel, the instance id of the latest handle
 * started on it. A newer play on the same channel therefore makes older handles stale, and calls
 * made through them are refused. The static block loads the native libraries when the class is
 * first initialised, logging any library that fails to load instead of throwing.
 */
package com.selrifen.androidar.data.representation.sound;

import android.util.Log;

import com.selrifen.androidar.data.representation.vector.Vector3f;

import java.util.HashMap;

import org.fmod.FMODAudioDevice;

public class SoundManagerFMOD implements SoundManager {

    /**
     * Java-side audio device, started before the native layer in start and stopped after it in
     * stop.
     */
    private FMODAudioDevice mFMODAudioDevice = new FMODAudioDevice();

    public SoundManagerFMOD()
    {
        super();
        // Each manager keeps its own maps, as its sound and channel indices are its own.
        soundFileMap = new HashMap<Sound, Integer>();
        channelMap = new HashMap<Integer, Long>();
    }

    /**
     * Native entry points from the libraries loaded in the static block; the public wrappers below
     * forward to them with the same arguments.
     */
    private native int cAddSound(String sFile, boolean looping);
    private native void cBegin();
    private native void cEnd();
    private native void cRemoveSound(int index);
    private native boolean cSoundIsAdded(int index);
    private native int cPlaySound(int index);
    private native void cStopChannel(int index);
    private native void cPauseChannel(int index, boolean pause);
    private native void cPauseChannelOverride(int index, boolean pause);
    private native boolean cGetPauseChannel(int index);
    private native void cMuteChannel(int index, boolean mute);
    private native void cMuteChannelOverride(int index, boolean mute);
    private native boolean cGetMuteChannel(int index);
    private native void cPositionChannel(int index, float pos[], float vel[]);
    private native void cChannelDirectivity(int index,
        float insideConeAngle, float outsideConeAngle,
        float outsideVolume, float coneOrientation[]);
    private native void cChannelVolume(int index, float volume);
    private native boolean cChannelIsPlaying(int index);
    private native float cChannelAudibility(int index);
    private native int cNumChannelsPlaying();
    private native void cPositionListener(int id, float pos[], float vel[],
        float forward[], float up[]);
    private native int[] cGetChannelIndices();
    private native void cUpdate();

    /**
     * Maps each registered Sound to the native index that cAddSound returned; the map's key
     * equality for Sound decides what counts as already added.
     */
    private HashMap<Sound, Integer> soundFileMap;
    /**
     * Maps a native channel index to the instance id of the latest handle played on it; entries
     * are overwritten by later plays and never removed here.
     */
    private HashMap<Integer, Long> channelMap;

    /**
     * Registers the file and its looping flag natively and logs the index it gets back.
     */
    private int addSoundFile(String sfile, boolean looping) {
        int SoundIndex = cAddSound(sfile, looping);
        Log.i("SoundManager3D", "Added Sound with ID " + SoundIndex);
        return SoundIndex;
    }

    public boolean soundIsAdded(int index) {
        return cSoundIsAdded(index);
    }

    /**
     * Takes a native sound index; the interface method removeSound(Sound) looks up the index and
     * then calls this overload.
     */
    public void removeSound(int index) {
        cRemoveSound(index);
    }

    /**
     * Returns the native channel index on which the sound started, which playSound(Sound) stores
     * in the new handle.
     */
    public int playSound(int index) {
        return cPlaySound(index);
    }

    public void stopChannel(int index) {
        cStopChannel(index);
    }

    public void pauseChannel(int index, boolean pause) {
        cPauseChannel(index, pause);
    }

    public boolean getPauseChannel(int index) {
        return cGetPauseChannel(index);
    }

    public void muteChannel(int index, boolean mute) {
        cMuteChannel(index, mute);
    }

    public boolean getMuteChannel(int index) {
        return cGetMuteChannel(index);
    }

    public void positionChannel(int index, float pos[], float vel[]) {
        cPositionChannel(index, pos, vel);
    }

    public void channelDirectivity(int index,
        float insideConeAngle, float outsideConeAngle,
        float outsideVolume, float coneOrientation[]) {
        cChannelDirectivity(index, insideConeAngle, outsideConeAngle,
            outsideVolume, coneOrientation);
    }

    public void channelVolume(int index, float volume) {
        cChannelVolume(index, volume);
    }

    public boolean ChannelIsPlaying(int index) {
        return cChannelIsPlaying(index);
    }

    public float channelAudibility(int index) {
        return cChannelAudibility(index);
    }

    public int numChannelsPlaying() {
        return cNumChannelsPlaying();
    }

    public int[] getChannelIndices() {
        return cGetChannelIndices();
    }

    public void positionListener(int id, float pos[], float vel[],
        float forward[], float up[]) {
        cPositionListener(id, pos, vel, forward, up);
    }

    /**
     * The device is started before the native begin call, and stop reverses this order.
     */
    @Override
    public void start() {
        mFMODAudioDevice.start();
        cBegin();
    }

    @Override
    public void update() {
        cUpdate();
    }

    @Override
    public void stop() {
        cEnd();
        mFMODAudioDevice.stop();
    }

    @Override
    public boolean addSound(Sound sound) {
        boolean ret = false;
        // A Sound that is already in the map is rejected without any native call, so each Sound
        // gets one native index per manager.
        if (soundFileMap.containsKey(sound))
        {
            Log.e("SoundManagerFMOD->addSound", "A sound with ID " + sound.toString() + " already exists.");
        }
        else
        {
            // Looping is fixed at registration, because the flag is passed to the native side
            // together with the file name.
            int fmodID = addSoundFile(sound.getSoundFile(), sound.getLooping());
            soundFileMap.put(sound,fmodID);
            ret = true;
        }
        return ret;
    }

    @Override
    public void removeSound(Sound sound) {
        if(!soundFileMap.containsKey(sound)) {
            Log.e("SoundManagerFMOD->removeSound", "No sound with ID " + sound.toString() + " exists.");
        } else {
            // The index is read from the map before the entry is removed, because the native
            // removal needs it; channelMap entries for that sound's channels stay in place.
            removeSound(soundFileMap.get(sound));
            soundFileMap.remove(sound);
        }
    }

    @Override
    public SoundHandle<Integer> playSound(Sound sound) {
        SoundHandle<Integer> handle = null;
        if (!soundFileMap.containsKey(sound))
        {
            Log.e("SoundManagerFMOD->playSound", "No sound with ID " + sound.toString() + " exists.");
        }
        else
        {
            // Example: if the sound maps to index 3 and the native play returns channel 7, the
            // handle gets channel 7 and the next instance id, say 12.
            int channelID = playSound(soundFileMap.get(sound));
            handle = new SoundHandle<Integer>(this, sound, Integer.valueOf(channelID));
            // Records 7 → 12 in that example, replacing any earlier owner of channel 7, so that
            // older handle becomes stale.
            channelMap.put(channelID, handle.getInstanceID());
        }
        return handle;
    }

    @Override
    public void positionSound(SoundHandle sound, Vector3f position, Vector3f velocity) {
        // Staleness test: the Long stored for the handle's channel is unboxed and compared with
        // the handle's id. With 7 → 12 stored, handle 12 passes; once a later play stores 7 → 15,
        // handle 12 is logged and the call is dropped.
        if (channelMap.get(((Integer)sound.getSoundChannelID()).intValue()) != sound.getInstanceID())
        {
            Log.e("SoundManagerFMOD->positionSound", "Stale soundHandle: " + sound.getInstanceID() + " (" + sound.getSound().toString() + "). Should be: " + channelMap.get(((Integer)sound.getSoundChannelID()).intValue()));
            return;
        }
        // Position and velocity are passed as the float arrays that Vector3f.ToArray gives.
        positionChannel(((Integer)sound.getSoundChannelID()).intValue(), position.ToArray(), velocity.ToArray());
    }

    @Override
    public void muteSound(SoundHandle sound, boolean mutestate) {
        // Uses the same staleness test as positionSound; a stale handle is logged and the mute
        // request is dropped.
        if (channelMap.get(((Integer)sound.getSoundChannelID()).intValue()) != sound.getInstanceID())
        {
            Log.e("SoundManagerFMOD->muteSound", "Stale soundHandle: " + sound.getInstanceID() + " (" + sound.getSound().toString() + "). Should be: " + channelMap.get(((Integer)sound.getSoundChannelID()).intValue()));
            return;
        }
        muteChannel(((Integer)sound.getSoundChannelID()).intValue(), mutestate);
    }

    @Override
    public boolean setVolume(SoundHandle sound, float volume) {
        // A stale handle returns false and leaves the volume unchanged; a current handle returns
        // true whatever the native call did.
        if (channelMap.get(((Integer)sound.getSoundChannelID()).intValue()) != sound.getInstanceID())
        {
            Log.e("SoundManagerFMOD->setVolume", "Stale soundHandle: " + sound.getInstanceID() + " (" + sound.getSound().toString() + "). Should be: " + channelMap.get(((Integer)sound.getSoundChannelID()).intValue()));
            return false;
        }
        channelVolume(((Integer)sound.getSoundChannelID()).intValue(), volume);
        return true;
    }

    @Override
    public boolean soundPlaying(SoundHandle sound) {
        boolean ret = false;
        // A stale handle makes this return false without logging, since its sound may simply have
        // finished.
        if (channelMap.get(((Integer)sound.getSoundChannelID()).intValue()) != sound.getInstanceID())
        {
            // A stale handle is not an error here: the handle still exists
            // after its sound has stopped playing
        }
        else
        {
            ret = ChannelIsPlaying(((Integer)sound.getSoundChannelID()).intValue());
        }
        
        return ret;
    }

    @Override
    public boolean isPlaying() {
        // Counts channels on the native side, so any channel the native layer reports as playing
        // counts, whether or not a current handle exists for it here.
        return (numChannelsPlaying() > 0);
    }

    @Override
    public void pauseAll(boolean pause) {
        // Visits the first count entries of the index array, so the array is expected to hold at
        // least that many; the override call is used and no handle staleness is checked.
        int totalNumberChannels = cNumChannelsPlaying();
        int[] channelIndices  = cGetChannelIndices();
        for(int n=0; n < totalNumberChannels; n++) {
            cPauseChannelOverride(channelIndices[n], pause);
        }
    }

    @Override
    public void muteAll(boolean mutestate) {
        int totalNumberChannels = cNumChannelsPlaying();
        int[] channelIndices  = cGetChannelIndices();
        for(int n=0; n < totalNumberChannels; n++) {
            // Logs each channel's mute state before it is overridden.
            Log.i("SoundManager3D", "Muting channel " + channelIndices[n] + " (current state: " + cGetMuteChannel(channelIndices[n]) + ")");
            cMuteChannelOverride(channelIndices[n], mutestate);
        }
    }

    static {
        // Each library loads inside its own try block, so a failure is logged and the remaining
        // libraries are still tried. A missing native library then shows up as an
        // UnsatisfiedLinkError when a native method is called.
        try {
            System.loadLibrary("fmodex");
        } catch (UnsatisfiedLinkError e) {
            Log.e("SoundManagerFMOD", "Native code library fmodex failed to load.\n" + e);
        }
        try {
            System.loadLibrary("fmodevent");
        } catch (UnsatisfiedLinkError e) {
            Log.e("SoundManagerFMOD", "Native code library fmodevent failed to load.\n" + e);
        }
        try {
            System.loadLibrary("FMOD_jni");
        } catch (UnsatisfiedLinkError e) {
            Log.e("SoundManagerFMOD", "Native code library FMOD_jni failed to load.\n" + e);
        }
    }
}
