/*
 * Plays one looping MIDI track at a time through a single shared instance created at class load.
 * playTrack releases the current player and loads the requested track, prefetched and set to loop,
 * but does not start it; start, pause and resume act on that player afterwards. A static volume of
 * 0 stops any track from being loaded, started, paused or resumed.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
  private static VolumeControl volumeControl;
  private Player player ;
  private String[] trackPaths;
  public int currentTrack;
  public static int volume = 60;
  public static MusicPlayer instance;
  
  static {
	instance = new MusicPlayer();
  }

  public MusicPlayer() {
	player = null;
	// Track numbers 0 to 6 are valid. A number outside that range throws inside loadTrack, and
	// playTrack's catch swallows the exception, leaving no player.
	trackPaths = new String[] { "/sound/b0.mid", "/sound/b1.mid",
	    "/sound/b2.mid", "/sound/rm.mid", "/sound/menu.mid",
	    "/sound/menu.mid", "/logo/sound1.mid" };
  }

  private void loadTrack(int track) {
	try {
	  player = Manager.createPlayer(getClass()
	      .getResourceAsStream(trackPaths[track]), "audio/midi");
	  player.prefetch();
	  // A loop count of -1 repeats the track indefinitely.
	  player.setLoopCount(-1);
	  applyVolume();
	  currentTrack = 0;
	} catch (IOException e) {
	} catch (MediaException e) {
	}
  }

  public final void playTrack(int track) {
	// At volume 0 any current player is neither released nor replaced.
	if (volume > 0) {
	  try {
		if (player == null) {
		  System.out.println("music == null");
		  loadTrack(track);
		} else {
		  System.out.println("music != null");
		  release();
		  loadTrack(track);
		}
	  } catch (Exception e) {
	  }
	}
	// Set even when loading failed or was skipped, overwriting the 0 that loadTrack stores.
	currentTrack = track;
  }

  public final void start() {
	// Nothing starts if no track could be loaded, as in pause and resume.
	if (player != null && volume > 0) {
	  try {
		player.start();
	  } catch (MediaException ex) {
		ex.printStackTrace();
	  }
	}
  }

  public final void release() {
	try {
	  if (player == null) {
		return;
	  }
	  player.stop();
	  player.deallocate();
	  player.close();
	  player = null;
	  // The cached control belongs to the player just closed, so it is dropped; the next
	  // applyVolume fetches one from the new player.
	  volumeControl = null;
	} catch (Exception ex) {
	}
  }

  public final void pause() {
	if (player != null && volume != 0) {
	  try {
		player.stop();
	  } catch (MediaException ex) {
		System.out.println("music.stop();错误");
	  }
	}
  }

  public final void resume() {
	if (player != null && volume != 0) {
	  try {
		player.start();
	  } catch (MediaException ex) {
		System.out.println("music.start()错误");
	  }
	}
  }

  public final void applyVolume() {
	if (player != null) {
	  if (volumeControl == null) {
		volumeControl = (VolumeControl) player
		    .getControl("VolumeControl");
		volumeControl.setLevel(volume);
	  } else {
		volumeControl.setLevel(volume);
	  }
	}
  }
}
