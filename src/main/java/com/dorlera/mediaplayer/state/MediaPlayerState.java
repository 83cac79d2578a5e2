/*
 * Holds a play counter guarded by the instance lock and sends its current value to the registered
 * listeners when update is called. Setting or incrementing the count notifies nobody, so callers
 * must call update afterwards.
 */
package com.dorlera.mediaplayer.state;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class MediaPlayerState {
    private List<MediaPlayerStateListener> listeners = new ArrayList<MediaPlayerStateListener>();

    public void addStateListener(MediaPlayerStateListener listener) {
        listeners.add(listener);
    }

    private static final Category LOG = Logger.getLogger(MediaPlayerState.class);

    private int numPlays = 0;

    public MediaPlayerState() {
        LOG.info("Creating new MediaPlayerState.");
    }

    public synchronized void setPlays(int plays) {
        numPlays = plays;
    }

    public synchronized void incrementPlays() {
        numPlays++;
    }

    /**
     * Listeners run in registration order while this object's lock is held.
     */
    public synchronized void update(){
        for(MediaPlayerStateListener listener: listeners) {
          listener.mediaPlayerStateUpdated(numPlays);
        }
    }

    public synchronized int getPlays() {
        return numPlays;
    }
}
