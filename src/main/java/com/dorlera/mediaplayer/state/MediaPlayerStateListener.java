/*
 * Callback that receives the play count each time update runs.
 */
package com.dorlera.mediaplayer.state;

public interface MediaPlayerStateListener {
  void mediaPlayerStateUpdated(int numPlays);
}
