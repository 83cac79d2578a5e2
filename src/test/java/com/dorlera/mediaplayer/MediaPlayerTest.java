/*
 * Drives a real player end to end through PlayerHarness. Each test configures the shared
 * initializer, opens one of the sample files and shows the player in a frame. It then checks the
 * visible Swing components, the player's API, its state and the log4j messages it writes.
 * Interactions happen on the event thread, as button clicks or synthetic mouse events.
 * Asynchronous playback is checked by polling conditions with PlayerHarness.await.
 */
package com.dorlera.mediaplayer;

import static com.dorlera.mediaplayer.PlayerHarness.find;
import static com.dorlera.mediaplayer.PlayerHarness.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorlera.mediaplayer.comadapter.enums.VideoSizeMode;
import com.dorlera.mediaplayer.state.MediaPlayerStateListener;
import com.dorlera.mediaplayer.ui.JNICanvas;
import com.dorlera.mediaplayer.ui.resources.MediaImageResourceFinder;
import com.dorlera.mediaplayer.ui.resources.MediaImageResourceFinder.MediaImage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.After;
import org.junit.Test;

/**
 * The player's jobs, each through the library as a host program joins it.
 */
public class MediaPlayerTest
{
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own harness, and
     * no player, frame or recorded log is shared between tests.
     */
    private final PlayerHarness harness = new PlayerHarness();
    /**
     * The initializer's own control panel. Tests set options on it and click its buttons to drive
     * playback.
     */
    private final MediaPlayerControlPanel panel = harness.initializer.getControlPanel();

    @After
    public void tearDown()
    {
        // Releases a shown player, disposes its frame and stops recording log messages.
        harness.dispose();
    }

    @Test
    public void opensMediaAndShowsTheVideoAtItsSize() throws Exception
    {
        final JPanel backPanel = new JPanel();
        final MediaPlayer player = harness.make();
        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                player.setBackPanel(backPanel);
                return null;
            }
        });
        // Before any media is opened, the back panel sits inside the player's component.
        assertTrue(SwingUtilities.isDescendingFrom(backPanel, player.getComponent()));
        try
        {
            // onEdt rethrows an unchecked exception from the initializer unchanged, so the test
            // catches the IllegalArgumentException itself.
            harness.open(new File("missing.mp4"));
            fail("a missing file was opened");
        }
        catch (IllegalArgumentException expected)
        {
            assertTrue(expected.getMessage().startsWith("Media file not found"));
        }

        harness.start(PlayerHarness.VIDEO);
        // Once video is open and showing, the back panel has been replaced, and the video canvas
        // takes the sample video's 160x120 as its preferred size.
        assertFalse(SwingUtilities.isDescendingFrom(backPanel, player.getComponent()));
        assertTrue(player.isVideoPlayer());
        assertEquals(new Dimension(160, 120), find(harness.frame, JNICanvas.class).get(0).getPreferredSize());
    }

    @Test
    public void showsTheAudioPanelForAudio() throws Exception
    {
        final JPanel audioPanel = new JPanel();
        // The audio panel is set before the audio file is opened, and it must be on screen once
        // the file has started.
        harness.make().setAudioPanel(audioPanel);
        harness.start(PlayerHarness.AUDIO);
        assertFalse(harness.player.isVideoPlayer());
        assertTrue(audioPanel.isShowing());
    }

    @Test
    public void startsTheNativePlayerWhenShownAndLogsTheMediaAndItsFaults() throws Exception
    {
        harness.start(PlayerHarness.AVI);
        // The AVI sample yields both the media summary and a compatibility error in the log, yet
        // no failure reaches the error handler. With auto play on, one play is counted.
        assertTrue(harness.logged("summary: AVI, 1000 ms, MPEG-4 Visual 64x48 at 10.000 fps"));
        assertTrue(harness.logged(
            "Multimedia VALIDATION ERROR_COMPATIBILITY : The container format 'avi' is not supported."));
        assertEquals("auto play started a play", 1, harness.player.getState().getPlays());
        assertTrue(harness.failures.isEmpty());
    }

    @Test
    public void startUpFailureReachesTheErrorHandler()
    {
        harness.open(PlayerHarness.VIDEO);
        // a host that shows the player off the event thread
        harness.frame = new JFrame();
        harness.frame.getContentPane().add(harness.player.getComponent());
        harness.frame.pack();
        harness.frame.setVisible(true);
        // Showing the player off the event thread is not thrown to the caller. It is reported
        // once, as an IllegalStateException, to the error handler.
        assertEquals(1, harness.failures.size());
        assertTrue(harness.failures.get(0) instanceof IllegalStateException);
    }

    @Test
    public void playsPausesAndStopsFromTheButtonsAndTheApi() throws Exception
    {
        // With auto play off, the media waits at its start until Play is clicked.
        harness.initializer.autoPlayOff();
        harness.start(PlayerHarness.VIDEO);
        assertFalse(harness.player.isPlaying());

        click(panel.getPlayButtonModel());
        assertTrue(harness.player.isPlaying());
        // Waits until at least one frame has played, so that the pause below stops a moving video.
        awaitFrame(1);
        click(panel.getPauseButtonModel());
        assertFalse(harness.player.isPlaying());
        int held = harness.currentFrame();
        // After 200 ms without playback, the frame must still be the one held at the pause.
        Thread.sleep(200);
        assertEquals("paused playback holds its frame", held, harness.currentFrame());

        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                harness.player.playMedia();
                return null;
            }
        });
        assertTrue(harness.player.isPlaying());
        click(panel.getStopButtonModel());
        assertFalse(harness.player.isPlaying());
        // Stop goes back to frame 0 rather than halting in place.
        assertEquals(0, harness.currentFrame());
    }

    @Test
    public void progressBarAndTimeLabelFollowPlayback() throws Exception
    {
        harness.start(PlayerHarness.VIDEO);
        // The label is looked up while it still reads 0:00, and that same label is then watched as
        // its text changes.
        final JLabel time = label("0:00");
        final JProgressBar bar = find(harness.frame, JProgressBar.class).get(0);
        // A one-element array, so that the anonymous listener can update it. Keeping the highest
        // value seen means the bar passing 500, half its range, is caught even if the bar later
        // falls back.
        final int[] highest = new int[1];
        bar.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                highest[0] = Math.max(highest[0], bar.getValue());
            }
        });
        PlayerHarness.await("progress past half and the label at a second", new Callable<Boolean>()
        {
            public Boolean call()
            {
                return highest[0] > 500 && time.getText().equals("0:01");
            }
        });
    }

    @Test
    public void seekSliderMovesPlaybackAndShowsTheTimeUnderTheMouse() throws Exception
    {
        panel.setSeekAvailable(true);
        harness.initializer.autoPlayOff();
        harness.start(PlayerHarness.VIDEO);
        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                // The seek starts from a known frame, 10, with playback stopped.
                harness.player.setCurrentFrame(10);
                return null;
            }
        });
        assertEquals(10, harness.currentFrame());

        final ProgressSlider slider = find(harness.frame, ProgressSlider.class).get(0);
        // The first pixel whose slider value reaches 750. The sample video is expected to map that
        // value to frame 37.
        int threeQuarters = xOf(slider, 750);
        seek(slider, threeQuarters);
        awaitFrame(37);
        assertEquals(37, harness.currentFrame());
        PlayerHarness.await("the tooltip", new Callable<Boolean>()
        {
            public Boolean call()
            {
                // Tooltips can show in popup windows of their own, so every window is searched.
                for (JToolTip tip : find(null, JToolTip.class))
                {
                    if (tip.isShowing() && "0:01".equals(tip.getTipText()))
                    {
                        return true;
                    }
                }
                return false;
            }
        });

        // pressed while playing, the slider pauses playback and resumes it from the new place
        click(panel.getPlayButtonModel());
        // The quarter mark lies left of the earlier three-quarter seek, so after the release the
        // frame must be below 37.
        mouse(slider, MouseEvent.MOUSE_PRESSED, xOf(slider, 250));
        harness.awaitPlaying(false);
        mouse(slider, MouseEvent.MOUSE_RELEASED, xOf(slider, 250));
        harness.awaitPlaying(true);
        assertTrue(harness.currentFrame() < 37);
    }

    @Test
    public void loopButtonReplaysAndCountsEachPlay() throws Exception
    {
        harness.initializer.autoPlayOff();
        harness.start(PlayerHarness.AUDIO);
        // Loop is the loop button's default text; the harness never sets it.
        assertEquals("Loop", panel.getLoopButtonModel().getComponent().getText());
        // Clicking Loop turns auto loop on before the first play.
        click(panel.getLoopButtonModel());
        assertTrue(harness.player.isAutoLoop());
        click(panel.getPlayButtonModel());
        PlayerHarness.await("two replays", new Callable<Boolean>()
        {
            public Boolean call()
            {
                // Three plays are the first play and two replays. The player must still be playing
                // afterwards, since looping goes on.
                return harness.player.getState().getPlays() == 3;
            }
        });
        assertTrue(harness.player.isPlaying());
    }

    @Test
    public void volumeSliderSetsTheLogarithmicVolumeAndMutes() throws Exception
    {
        harness.start(PlayerHarness.AUDIO);
        // The first JSlider found in the frame is taken as the volume control.
        final JSlider volume = find(harness.frame, JSlider.class).get(0);
        // Cleared, so the checks below see only the messages from these three settings.
        harness.log.clear();
        for (final int value : new int[] {0, 100, 50})
        {
            onEdt(new Callable<Object>()
            {
                public Object call()
                {
                    volume.setValue(value);
                    return null;
                }
            });
        }
        // The expected values agree with 1000 × ln(percent / 100), rounded: 50% gives 1000 × ln
        // 0.5 ≈ -693 and 100% gives 0. 0% is logged as -10000.
        assertTrue(harness.logged("Volume Adjusted To [-10000] (0%)"));
        assertTrue(harness.logged("Volume Adjusted To [0] (100%)"));
        assertTrue(harness.logged("Volume Adjusted To [-693] (50%)"));

        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                harness.player.setVolumeMuted(true);
                return null;
            }
        });
        assertTrue(harness.logged("volume muted on"));
    }

    @Test
    public void countdownCountsDownEachSecondThenPlays() throws Exception
    {
        // The template's ${countdownSeconds} is filled with the seconds left, starting at 2.
        harness.initializer.setCountdown("Starts in ${countdownSeconds}", 2);
        harness.open(PlayerHarness.VIDEO);
        // The label already reads "Starts in 2" after opening, before the player is shown.
        final JLabel countdown = label("Starts in 2");
        harness.show();
        PlayerHarness.await("the countdown at 1", new Callable<Boolean>()
        {
            public Boolean call()
            {
                return countdown.isShowing() && countdown.getText().equals("Starts in 1");
            }
        });
        // When the countdown ends, playback begins and the countdown label is hidden.
        harness.awaitPlaying(true);
        assertFalse(countdown.isShowing());
    }

    @Test
    public void playLimitShowsTheBannerAndRefusesPlayWhenNoPlaysRemain() throws Exception
    {
        // Allows at most one play. One template gives the banner during a play, and the other
        // gives it while not playing, with the plays remaining.
        harness.initializer.autoPlayOff().setPlaybackMaximum(1,
            "Play ${CurrentPlayback} of ${MaxPlaybacks}", "${RemainingPlaybacks} of ${MaxPlaybacks} left");
        harness.start(PlayerHarness.AUDIO);
        JLabel banner = label("1 of 1 left");
        final List<String> actions = new CopyOnWriteArrayList<String>();
        harness.player.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actions.add(e.getActionCommand());
            }
        });

        // During the only allowed play the banner shows the current play. After that play ends, it
        // shows that none are left.
        click(panel.getPlayButtonModel());
        assertEquals("Play 1 of 1", banner.getText());
        awaitEnds(1);
        assertEquals("0 of 1 left", banner.getText());
        // A Play click with no plays left does not play. Instead it fires exactly one action
        // event, with the command NO_PLAYS_AVAILABLE.
        click(panel.getPlayButtonModel());
        assertFalse(harness.player.isPlaying());
        assertEquals(1, actions.size());
        assertEquals(MediaPlayerImpl.NO_PLAYS_AVAILABLE, actions.get(0));

        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                // Resetting the count to 0 restores the banner and lets Play work again.
                harness.player.setPlays(0);
                return null;
            }
        });
        assertEquals("1 of 1 left", banner.getText());
        click(panel.getPlayButtonModel());
        assertTrue(harness.player.isPlaying());
    }

    @Test
    public void clipLimitsPlaybackAndShowsTheStartFrameAtTheEnd() throws Exception
    {
        panel.setSeekAvailable(true);
        // Limits playback to frames 25 through 37 and, once the clip ends, returns to frame 25.
        harness.initializer.setStartFrame(25).setEndFrame(37).showStartFrameAtEnd();
        harness.start(PlayerHarness.VIDEO);
        assertEquals(25, (int) onEdt(new Callable<Integer>()
        {
            public Integer call()
            {
                return harness.player.getStartFrame();
            }
        }));
        awaitEnds(1);
        PlayerHarness.await("the start frame after the end", new Callable<Boolean>()
        {
            public Boolean call()
            {
                return harness.player.getCurrentFrame() == 25;
            }
        });
        // At frame 25, the clip's start, the progress slider reads 0.
        assertEquals("the progress is back at the start", 0, find(harness.frame, ProgressSlider.class).get(0).getValue());

        click(panel.getPlayButtonModel());
        // Playing again after the end stays inside the clip's frames.
        int frame = harness.currentFrame();
        assertTrue("frame " + frame, frame >= 25 && frame <= 37);
    }

    @Test
    public void hidesTheControlPanelAndMouseCursorAndSetsTheVideoSizeMode() throws Exception
    {
        harness.initializer.hideControlPanel().hideMouseCursor().setVideoSizeMode(VideoSizeMode.FULL_SCREEN);
        harness.start(PlayerHarness.VIDEO);
        assertFalse(panel.isVisible());
        assertTrue(harness.logged("MediaPlayer - mouse cursor hidden"));
        assertTrue(harness.logged("Set Video Mode To [Full Screen]"));
        // The size mode is logged once by its description and once by its id, 2 for FULL_SCREEN.
        assertTrue(harness.logged("MediaPlayer - video size mode 2"));
    }

    @Test
    public void tellsPositionAndStateListeners() throws Exception
    {
        final List<Integer> plays = new CopyOnWriteArrayList<Integer>();
        // The listener is added before the media starts, so it sees the count change on the first
        // play.
        harness.make().getState().addStateListener(new MediaPlayerStateListener()
        {
            public void mediaPlayerStateUpdated(int numPlays)
            {
                plays.add(numPlays);
            }
        });
        harness.start(PlayerHarness.AUDIO);
        awaitEnds(1);
        // One full play gives one start callback, one state update with a count of 1, and
        // hasPlayed true.
        assertEquals(1, harness.starts.get());
        assertEquals(1, plays.size());
        assertEquals(1, (int) plays.get(0));
        assertTrue(harness.player.hasPlayed());

        // a second file starts with no plays, and the player ignores Play until it is ready for that file
        harness.initializer.autoPlayOff();
        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                // Both calls run in one event-thread task, so playMedia comes before the player
                // has reached the second file's start.
                harness.initializer.initializeAndOpen(PlayerHarness.VIDEO, "video.mp4");
                harness.player.playMedia();
                return null;
            }
        });
        PlayerHarness.await("the second file at its start", new Callable<Boolean>()
        {
            public Boolean call()
            {
                return harness.starts.get() == 2;
            }
        });
        assertFalse(harness.player.hasPlayed());
        assertEquals(0, harness.player.getState().getPlays());
        assertFalse(harness.logged("Could not play media"));
    }

    @Test
    public void pausesWhenHiddenResumesWhenShownAndClipsWhenMoved() throws Exception
    {
        // Auto loop keeps playback going, so hiding and showing the frame show up as a pause and a
        // resume.
        harness.initializer.autoLoopOn();
        harness.start(PlayerHarness.VIDEO);
        harness.awaitPlaying(true);
        setFrameVisible(false);
        assertFalse(harness.player.isPlaying());
        setFrameVisible(true);
        harness.awaitPlaying(true);

        // The canvas is looked up before the move. The clip log is expected at 0,0 with the
        // canvas's full size.
        JNICanvas canvas = find(harness.frame, JNICanvas.class).get(0);
        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                harness.frame.setLocation(harness.frame.getX() + 40, harness.frame.getY() + 30);
                return null;
            }
        });
        harness.awaitLog("window clipped to 0,0 " + canvas.getWidth() + "x" + canvas.getHeight());
    }

    @Test
    public void releaseDestroysTheNativePlayerAndLogsHowMuchWasViewed() throws Exception
    {
        // a player that a host made with no options set and never showed
        final MediaPlayerInitializerImpl plain = new MediaPlayerInitializerImpl(harness);
        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                // Made and initialized, but never opened or shown. At release this player must
                // report that nothing was viewed.
                MediaPlayer unshown = plain.makePlayer();
                plain.initialize();
                unshown.release();
                return null;
            }
        });
        harness.awaitLog("Content Not Viewed");

        harness.start(PlayerHarness.VIDEO);
        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                // Released during playback, the player is logged as partially viewed, and its
                // native player as destroyed.
                harness.player.release();
                return null;
            }
        });
        harness.awaitLog("Content Partially Viewed");
        harness.awaitLog("PearsonJNIPlayer destroyed.");
        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                // After release, a clip request must not reach the native player, so no clip
                // message may appear.
                harness.player.clip(1, 2, 3, 4);
                return null;
            }
        });
        assertFalse("the destroyed native player was clipped", harness.logged("window clipped to 1,2 3x4"));
    }

    @Test
    public void controlPanelTakesTextsIconsTooltipsColoursAndVisibility() throws Exception
    {
        // Seek is made available so that the panel has a progress slider to check.
        panel.setSeekAvailable(true);
        harness.make();
        final MediaImageResourceFinder images = MediaImageResourceFinder.getDefault();
        final Icon play = images.getImage(MediaImage.PLAY);
        final Icon playRollover = images.getImage(MediaImage.PLAY_ROLLOVER);
        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                panel.getPlayButtonModel().setText("Go", "Start playing").setIcons(play, playRollover);
                panel.setVolumeControlText("Loudness");
                panel.setVolumeControlTooltips("Drag for loudness");
                panel.setSeekTooltips("Drag to seek");
                // The panel's foreground is expected on the time label after
                // updateProgressBarColor.
                panel.setForeground(Color.RED);
                harness.player.updateProgressBarColor();
                return null;
            }
        });
        AbstractButton playButton = panel.getPlayButtonModel().getComponent();
        assertEquals("Go", playButton.getText());
        assertEquals("Start playing", playButton.getToolTipText());
        assertSame(playRollover, playButton.getRolloverIcon());
        JLabel volumeLabel = label("Loudness");
        assertEquals("Drag for loudness", volumeLabel.getToolTipText());
        ProgressSlider slider = find(panel, ProgressSlider.class).get(0);
        assertEquals("Drag to seek", slider.getToolTipText());
        assertTrue("a new UI is still the seek UI", slider.getUI() instanceof ProgressSliderUI);
        JLabel time = label("0:00");
        assertEquals(Color.RED, time.getForeground());

        // Turning progress and volume off hides the slider, the time label and the volume label.
        panel.setProgressControlAvailable(false);
        panel.setVolumeControlAvailable(false);
        assertFalse(slider.isVisible() || time.isVisible() || volumeLabel.isVisible());
    }

    /**
     * Clicks on the event thread. doClick(0) fires the button's action at once, without holding it
     * pressed.
     */
    private void click(final ControlPanelButtonModel<?> button)
    {
        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                button.getComponent().doClick(0);
                return null;
            }
        });
    }

    /**
     * Returns the first label in the player's component tree whose text matches exactly, so it
     * must be called while that text is shown.
     */
    private JLabel label(String text)
    {
        for (JLabel label : find(harness.player.getComponent(), JLabel.class))
        {
            if (text.equals(label.getText()))
            {
                return label;
            }
        }
        throw new AssertionError("no label \"" + text + "\"");
    }

    /**
     * Waits for at least the given frame, since playback may already be past it when polled.
     */
    private void awaitFrame(final int frame) throws Exception
    {
        PlayerHarness.await("frame " + frame, new Callable<Boolean>()
        {
            public Boolean call()
            {
                return harness.player.getCurrentFrame() >= frame;
            }
        });
    }

    /**
     * Waits for exactly this many end callbacks.
     */
    private void awaitEnds(final int ends) throws Exception
    {
        PlayerHarness.await(ends + " ends", new Callable<Boolean>()
        {
            public Boolean call()
            {
                return harness.ends.get() == ends;
            }
        });
    }

    private void setFrameVisible(final boolean visible)
    {
        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                harness.frame.setVisible(visible);
                return null;
            }
        });
    }

    /**
     * Scans pixels left to right on the event thread and returns the first whose slider value is
     * at least the given value, or the width if none is. For example, if valueAt first gives 750
     * at x 150, xOf(slider, 750) returns 150.
     */
    private static int xOf(final ProgressSlider slider, final int value)
    {
        return onEdt(new Callable<Integer>()
        {
            public Integer call()
            {
                int x = 0;
                while (x < slider.getWidth() && ((ProgressSliderUI) slider.getUI()).valueAt(x) < value)
                {
                    x++;
                }
                return x;
            }
        });
    }

    /**
     * A full press, drag and release at one pixel, as a user seeking with a click.
     */
    private static void seek(ProgressSlider slider, int x)
    {
        mouse(slider, MouseEvent.MOUSE_PRESSED, x);
        mouse(slider, MouseEvent.MOUSE_DRAGGED, x);
        mouse(slider, MouseEvent.MOUSE_RELEASED, x);
    }

    private static void mouse(final ProgressSlider slider, final int id, final int x)
    {
        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                // Button 1 is marked as held for press and drag but not for the release. Each
                // event goes to the middle of the slider's height and is dispatched synchronously
                // on the event thread.
                int modifiers = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
                slider.dispatchEvent(new MouseEvent(slider, id, System.currentTimeMillis(), modifiers, x,
                    slider.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
                return null;
            }
        });
    }
}
