package com.dorlera.mediaplayer;

import com.dorlera.mediaplayer.comadapter.enums.VideoSizeMode;
import com.dorlera.mediaplayer.exception.MediaPlayerException;
import com.dorlera.mediaplayer.mediaInfo.MediaInfo;
import com.dorlera.mediaplayer.mediaInfo.MediaProperty;
import com.dorlera.mediaplayer.mediaInfo.MediaStream;
import com.dorlera.mediaplayer.mediaInfo.PVMediaInfo;
import com.dorlera.mediaplayer.state.MediaPlayerState;
import com.dorlera.util.Validator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * <p>
 * Implementation of {@link MediaPlayer} class. This class uses PearsonJNIPlayer to display the multimedia content.
 * </p>
 * <p>
 * Responsibilities:
 * <ol>
 * <li>Contains embedded {@link MediaPlayerControlPanel} used to control playback.</li>
 * <li>Instantiates the Pearson JNI DLL player.</li>
 * <li>Provides Pearson JNI specific functionality such as volume and clipping.</li>
 * <li>Manages switching of panels between audio and video.</li>
 * <li>Manages the display of back panels prior to opening of a multimedia file.</li>
 * </ol>
 * </p>
 * <p>
 * Usage patterns:
 * <ol>
 * <li>{@link #openMediaFile(File, String)} is used to change the media file.</li>
 * <li>Registers an instance of itself with the MediaPlayerControlPanel for the purpose of invoking
 * playback-related methods.</li>
 * </ol>
 * </p>
 */
public final class MediaPlayerImpl extends JPanel implements MediaPlayer, PlayerEventListener {

    /**
     * Class level Logger instance
     */
    private static final Category LOG = Logger.getLogger(MediaPlayerImpl.class);

    /**
     * End frame value that indicates the codec does not support getting an end frame
     */
    public static final int UNSUPPORTED_END_FRAME = -1;

    /**
     * Progress bar timer rate in milliseconds
     */
    private static final int PROGRESS_INTERVAL_MS = 33;

    /**
     * A lock used to serialize invocations on the executor
     */
    private final Object INVOCATION_LOCK = new Object();

    /**
     * Lock used when making API calls into the player via a runnable
     */
    private final Lock ACTION_LOCK = new ReentrantLock();

    /**
     * The canvas hosting the Pearson JNI media player
     */
    private MediaPlayerJNICanvas mediaCanvas;

    /**
     * True if the video is intended to replay itself when it has completed
     */
    private boolean autoLoop;

    /**
     * True if automatically play if playbacks are available
     */
    private boolean autoPlay;

    /**
     * The panel used to control playback
     */
    private final MediaPlayerControlPanel controlPanel;

    /**
     * The frame at which to stop the multimedia at the end
     */
    private Integer endFrame;

    /**
     * The encryption key used in conjunction with decrypting a multimedia file
     */
    private String encryptionKey = "";

    /**
     * An executor service used to run invocations to the player
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * True if the video that is configured has been completely viewed
     */
    private boolean hasCompletelyPlayed;

    /**
     * True if playback has been started
     */
    private boolean hasStarted;

    /**
     * True if the mouse should be hidden while playing the video
     */
    private boolean hideMouse;

    /**
     * Semaphore used to signify that the initialization has completed
     */
    private final AtomicBoolean isInitialized = new AtomicBoolean(false);

    /**
     * Semaphore used to signify that media file configuration is underway
     */
    private final AtomicBoolean isInitializing = new AtomicBoolean(true);

    /**
     * True from the time {@link #init()} schedules the configuration until that configuration has ended, failed or not
     */
    private final AtomicBoolean isInitRunning = new AtomicBoolean(false);

    /**
     * The media info that will be used for this media.
     */
    private PVMediaInfo mediaInfo;

    /**
     * True if the media file is currently playing.
     */
    private boolean isPlaying;

    /**
     * True once {@link #release()} has been called
     */
    private final AtomicBoolean isReleaseCalled = new AtomicBoolean(false);

    /**
     * True if the media file is a video file
     */
    private boolean isVideo;

    /**
     * {@link ActionListener}s that will be notified of playback actions
     */
    private final Collection<ActionListener> actionListeners = new ArrayList<ActionListener>();

    /**
     * The multimedia file
     */
    private File mediaFile;

    /**
     * The URI associated with the mediaFile
     */
    private String mediaURI;

    /**
     * The panel that displays the media
     */
    private final JComponent mediaPanel;

    /**
     * {@link MediaPositionListener}s that will be notified of media positions
     */
    private final Collection<MediaPositionListener> mediaPositionListeners = new ArrayList<MediaPositionListener>();

    /**
     * Multimedia x and y dimensions (used for video only)
     */
    private Dimension mediaSize;

    /**
     * Pearson JNI DLL player instance
     */
    private PearsonJNIPlayer pearsonJNIPlayer;

    /**
     * Timer responsible for executing the code to move the progress bar as a file plays
     */
    private Timer progressTimer;

    /**
     * True if {@link #release()} was called before initialization complete. After initialization, the release will occur.
     */
    private boolean releaseAfterInit;

    /**
     * True if to show the start frame at the end of the playback
     */
    private boolean showStartFrameAtEnd;

    /**
     * The frame where to begin the multimedia playback
     */
    private Integer startFrame;

    /**
     * Panel used to display a background prior to the multimedia file having been opened
     */
    private Component backPanel = new JPanel();

    /**
     * Panel used to display the background of audio file
     */
    private Component audioPanel;

    /**
     * Total number of frames in the media file
     */
    private int totalFrames;

    /**
     * The media duration in seconds - a value of -1 indicates the duration is not known
     */
    private int totalSeconds = -1;

    /**
     * Video size mode
     */
    private VideoSizeMode videoSizeMode;

    /**
     * The countdown period (in seconds) before the automatic playback begins
     */
    private int countdown;

    /**
     * The maximum number of playback iterations allowed. If the maximum is 0, this indicates that an unlimited number of
     * playbacks are permitted.
     */
    private int playbackMaximum;

    /**
     * The panel that shows playback information
     */
    private PlaybackInfoPanel playbackInfoPanel = new PlaybackInfoPanel();

    /**
     * The multimedia state associated with the currently loaded file
     */
    private MediaPlayerState state;

    /**
     * True if the multimedia was playing before a call to pause was made
     */
    private boolean wasPlaying = false;

    /**
     * Message template used to show the current playback
     */
    private String currentPlaybackMsg = "";

    /**
     * Message template used to show the remaining playbacks
     */
    private String remainingPlaybacksMsg = "";

    /**
     * Placeholders replaced in the playback message templates by incrementPlays and
     * updatePlaybackInfo. NO_PLAYS_AVAILABLE is the action command fired when playMedia is
     * refused.
     */
    public static final String CURRENT_PLAYBACK = "${CurrentPlayback}";
    public static final String REMAINING_PLAYBACKS = "${RemainingPlaybacks}";
    public static final String MAXIMUM_PLAYBACKS = "${MaxPlaybacks}";
    public static final String NO_PLAYS_AVAILABLE = "NoPlaysAvailable";

    /**
     * Responsible for MediaPlayer cleanup process when destroy requested
     */
    private final MediaPlayerCleanup mediaPlayerCleanup;

    /**
     * The video frame rate based on the media info result
     */
    private double videoFrameRate;

    /**
     * Class for cleaning up a MediaPlayer instance
     */
    private static final class MediaPlayerCleanup {

        /**
         * This is a static nested class, so it holds no reference to the enclosing player. It
         * keeps its own references to the executor and the native player, so teardown still
         * reaches them after the outer fields are cleared.
         */
        private ExecutorService executorService;

        private PearsonJNIPlayer pearsonJNIPlayer;

        MediaPlayerCleanup() {

        }

        /**
         * Teardown happens on a later EDT turn. The native player is stopped and destroyed before
         * the executor is shut down, and shutdown lets already queued tasks finish without
         * blocking the caller.
         */
        public void cleanUp() {

            Runnable cleanupJob = new Runnable() {

                @Override
                public void run() {

                    assertIsOnEDT(true);

                    if (pearsonJNIPlayer != null) {
                        pearsonJNIPlayer.setVolume(50);
                        pearsonJNIPlayer.stop();
                        pearsonJNIPlayer.destroy();
                        LOG.debug("PearsonJNIPlayer destroyed.");
                        pearsonJNIPlayer = null;
                    }

                    if (executorService != null) {
                        executorService.shutdown();
                        LOG.debug("Media player executorService shutdown.");
                    }

                }

            };

            SwingUtilities.invokeLater(cleanupJob);

        }

        private void setExecutorService(ExecutorService executorService) {

            this.executorService = executorService;

        }

        private void setPearsonJNIPlayer(PearsonJNIPlayer pearsonJNIPlayer) {

            this.pearsonJNIPlayer = pearsonJNIPlayer;

        }

    }

    /**
     * Constructor
     *
     * @param controlPanel  the {@link MediaPlayerControlPanel} used in conjunction with the player
     * @param errorHandler  the handler that should be notified when a fatal multimedia error occurs
     */
    MediaPlayerImpl(MediaPlayerControlPanel controlPanel, MediaPlayerErrorHandler errorHandler) {

        Validator.notNull("errorHandler", errorHandler);
        Validator.notNull("controlPanel", controlPanel);

        mediaPlayerCleanup = new MediaPlayerCleanup();

        // The cleanup helper gets the executor now; the native player follows in createJNIPlayer.
        mediaPlayerCleanup.setExecutorService(executor);

        this.controlPanel = controlPanel;
        // The control panel calls back into this player for its playback actions.
        this.controlPanel.setMediaPlayer(this);

        // Set the panel to transparent
        this.playbackInfoPanel.setOpaque(false);

        state = new MediaPlayerState();

        mediaCanvas = new MediaPlayerJNICanvas(errorHandler, this);

        // Create the panel to contain the multimedia and progress controls
        mediaPanel = new JPanel(new BorderLayout());
        // The back panel fills the media area until showMedia replaces it.
        mediaPanel.add(backPanel, BorderLayout.CENTER);
        setLayout(new BorderLayout());
        add(mediaPanel, BorderLayout.CENTER);

        add(controlPanel, BorderLayout.SOUTH);

    }

    /**
     * Add {@link ActionListener}
     * 
     * @param listener an {@link ActionListener} to add
     */
    public void addActionListener(ActionListener listener) {

        Validator.notNull("listener", listener);

        // Duplicate action listeners are ignored silently, whereas addMediaPositionListener throws
        // for a duplicate.
        if (!actionListeners.contains(listener)) {
            actionListeners.add(listener);
        }

    }

    /**
     * Add a {@link MediaPositionListener}
     * 
     * @param listener a {@link MediaPositionListener} to add
     */
    public void addMediaPositionListener(MediaPositionListener listener) {

        Validator.notNull("listener", listener);

        synchronized (mediaPositionListeners) {

            // The list is guarded by its own monitor because EDT tasks iterate it while notifying.
            if (mediaPositionListeners.contains(listener)) {
                throw new IllegalArgumentException("Adding pre-existing listener");
            }

            mediaPositionListeners.add(listener);

        }

    }

    /**
     * Asserts that the caller is (or is not) on the EDT. Throws an {@link IllegalStateException} if
     * <code>shouldBeOnEDT</code> is <code>true</code> and the caller is not on the EDT. Throws an {@link IllegalStateException}
     * if <code>shouldBeOnEDT</code> is <code>false</code> and the caller is on the EDT. Otherwise, this method simply
     * returns.
     * 
     * @param shouldBeOnEDT tells this method whether the caller should be on the EDT
     */
    private static void assertIsOnEDT(boolean shouldBeOnEDT) {

        // Passing false asserts that the caller is off the EDT.
        if (SwingUtilities.isEventDispatchThread() == shouldBeOnEDT) {
            return;
        }

        throw new IllegalStateException("Processing must " + (shouldBeOnEDT ? "be" : "not be") + " on the EDT");

    }

    /**
     * Begins an autoplay. Starts the progress timer, captures any playback set in the control panel, starts playback, and
     * adjusts the various playback action state attributes.
     */
    private void beginAutoPlay() {

        assertIsOnEDT(true);

        controlPanel.showPanel(MediaPlayerControlPanel.CONTROL_PANEL);

        startProgressTimer();

        try {
            controlPanel.captureProgress();
            getPearsonJNIPlayer().play();

            // Resuming after a pause does not count as a new play. Exceptions escape wrapped, so
            // the playing flags below are set only if play succeeded.
            if (!wasPlaying) {
                incrementPlays();
            }
        } catch (Exception ex) {
            throw (RuntimeException) new RuntimeException("Multimedia \"" + mediaFile + "\" auto playback failed")
                    .initCause(ex);
        }

        isPlaying = true;
        wasPlaying = false;
        hasStarted = true;

    }

    /**
     * Defines a region for the video file to be clipped
     * 
     * @param x the x coordinate
     * @param y the y coordinate
     * @param width the width
     * @param height the height
     */
    @Override
    public void clip(final int x, final int y, final int width, final int height) {

        // Does nothing before a player exists or after release. Unlike most calls, it runs on the
        // calling thread rather than on the executor.
        if (pearsonJNIPlayer != null) {
            getPearsonJNIPlayer().syncWindow(x, y, width, height);
        }

    }

    /**
     * Executes a {@link Runnable} via the internal class {@link #executor} and waits for it to complete. Failures are
     * logged.
     * 
     * @param runnable the runnable to be executed
     */
    private void executeRunnable(Runnable runnable) {

        // INVOCATION_LOCK serializes submissions, and the EDT check forces every caller onto the
        // EDT. The EDT then waits until the task completes on the executor thread. Failures are
        // only logged, so a caller cannot tell a failed task from a successful one.
        synchronized (INVOCATION_LOCK) {

            assertIsOnEDT(true);

            Future<?> future = executor.submit(runnable);

            try {
                future.get();
            } catch (InterruptedException e) {
                // This restores the interrupt flag that InterruptedException clears, so code
                // further up the EDT call chain can still see it.
                Thread.currentThread().interrupt();
                LOG.error("Interruption while executing runnable", e);
            } catch (ExecutionException e) {
                LOG.error("Execution Exception while executing runnable", e.getCause());
            }

        }

    }

    /**
     * Executes a {@link Callable} via the internal {@link #executor} and waits for its result.
     * 
     * @param callable the {@link Callable} to be executed
     * @param <T> the type of the return value
     * @return the result of the execution, or <code>null</code> if the execution failed
     */
    private <T> T executeCallable(Callable<T> callable) {

        synchronized (INVOCATION_LOCK) {

            assertIsOnEDT(true);

            Future<T> future = executor.submit(callable);

            try {
                return future.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                LOG.error("Interruption while executing callable", e);
            } catch (ExecutionException e) {
                LOG.error("Execution Exception while executing callable", e.getCause());
            }

        }

        // Reached after an interruption or a failed callable, so callers must expect null rather
        // than a value.
        return null;

    }

    /**
     * Fires an action event with the specified <code>actionName</code> to all registered {@link ActionListener}s.
     * 
     * @param actionName the name of the action
     */
    private void fireActionEvent(String actionName) {

        ActionEvent actionEvent = new ActionEvent(this, 0, actionName);

        for (ActionListener listener : actionListeners) {
            listener.actionPerformed(actionEvent);
        }

    }

    /**
     * Getter method for the component.
     * 
     * @return this MediaPlayerImpl.
     */
    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * Getter method for the controlPanel.
     * 
     * @return the MediaPlayerControlPanel for this MediaPlayer.
     */
    @Override
    public MediaPlayerControlPanel getControlPanel() {
        return controlPanel;
    }

    /**
     * Retrieves the currently loaded video's current frame
     * 
     * @return the current frame
     */
    @Override
    public int getCurrentFrame() {

        try {

            // ACTION_LOCK keeps this query from interleaving with the other ACTION_LOCK holders,
            // such as the progress timer and the setters. Once released, the player answers 0
            // without touching the executor.
            ACTION_LOCK.lock();

            // if the release method has been called, then return
            if (isReleaseCalled.get()) {
                return 0;
            }

            Callable<Integer> callable = new Callable<Integer>() {
                @Override
                public Integer call() {
                    return pearsonJNIPlayer.getCurrentFrame();
                }
            };

            int retVal = 0;

            try {
                // A null from executeCallable throws a NullPointerException when unboxed into an
                // int. The catch below handles it and the method returns 0.
                retVal = executeCallable(callable);
            } catch (Exception e) {
                LOG.error("Could not get the current frame for media \"" + mediaURI + "\"", e);
            }

            return retVal;

        } finally {

            ACTION_LOCK.unlock();

        }

    }

    /**
     * Retrieves the currently loaded video's end frame
     * 
     * @return the ending frame
     */
    @Override
    public int getEndFrame() {

        try {

            ACTION_LOCK.lock();

            // if the release method has been called, then return
            if (isReleaseCalled.get()) {
                return 0;
            }

            Callable<Integer> callable = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return getPearsonJNIPlayer().getEndFrame();
                }
            };

            int retVal = 0;

            try {
                // As in getCurrentFrame, a failed or null result leaves 0.
                retVal = executeCallable(callable);
            } catch (Exception e) {
                LOG.error("Could not get the end frame for media \"" + mediaURI + "\"", e);
            }

            return retVal;

        } finally {

            ACTION_LOCK.unlock();

        }

    }

    /**
     * Retrieves the frame jitter for the video
     * 
     * @return the frame jitter
     */
    @Override
    public int getFrameJitter() {

        try {

            ACTION_LOCK.lock();

            // if the release method has been called, then return
            if (isReleaseCalled.get()) {
                return 0;
            }

            Callable<Integer> callable = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return getPearsonJNIPlayer().getFrameJitter();
                }
            };

            int retVal = 0;

            try {
                retVal = executeCallable(callable);
            } catch (Exception e) {
                LOG.error("Could not get the frame jitter for media \"" + mediaURI + "\"", e);
            }

            return retVal;

        } finally {

            ACTION_LOCK.unlock();

        }

    }

    /**
     * Getter method for the media file name.
     * 
     * @return the name of the media file, or an empty string if none is set.
     */
    @Override
    public String getMediaFilePath() {
        return mediaFile == null ? "" : mediaFile.getName();
    }

    /**
     * Retrieves the playback progress from the player.
     * 
     * @return the percent done between the start and end of the video.
     */
    @Override
    public double getPercentDone() {

        try {

            ACTION_LOCK.lock();

            // if the release method has been called, then return
            if (isReleaseCalled.get()) {
                return 0;
            }

            Callable<Double> callable = new Callable<Double>() {
                @Override
                public Double call() throws Exception {
                    return getPearsonJNIPlayer().getProgress();
                }
            };

            double retVal = 0;

            try {
                // A failed or null result leaves 0 percent.
                retVal = executeCallable(callable);
            } catch (Exception e) {
                LOG.error("Could not get the percent done for media \"" + mediaURI + "\"", e);
            }

            return retVal;

        } finally {

            ACTION_LOCK.unlock();

        }

    }

    /**
     * Retrieves the playback frame rate
     * 
     * @return the playback frame rate
     */
    @Override
    public double getPlaybackFrameRate() {

        try {

            ACTION_LOCK.lock();

            // if the release method has been called, then return
            if (isReleaseCalled.get()) {
                return 0;
            }

            Callable<Double> callable = new Callable<Double>() {
                @Override
                public Double call() {
                    return pearsonJNIPlayer.getPlaybackFrameRate();
                }
            };

            double retVal = 0;

            try {
                retVal = executeCallable(callable);
            } catch (Exception e) {
                LOG.error("Could not get the playback frame rate for media \"" + mediaURI + "\"", e);
            }

            return retVal;

        } finally {

            ACTION_LOCK.unlock();

        }

    }

    /**
     * Getter for the PearsonJNIPlayer instance.
     * 
     * @return the pearsonJNIPlayer if not NULL; otherwise exception will be thrown.
     */
    public PearsonJNIPlayer getPearsonJNIPlayer() {

        if (null != pearsonJNIPlayer) {
            return pearsonJNIPlayer;
        }

        // Index 0 is getStackTrace itself and index 1 is this method, so index 2 is the caller
        // whose class and method name go into the message.
        final StackTraceElement ste = Thread.currentThread().getStackTrace()[2];

        throw new MediaPlayerException(String.format("call to %s.%s: PearsonPlayer instance is NULL", ste.getClassName(),
                ste.getMethodName()));

    }

    /**
     * Retrieves the currently loaded video's start frame
     * 
     * @return the starting frame
     */
    @Override
    public int getStartFrame() {

        try {

            ACTION_LOCK.lock();

            // if the release method has been called, then return
            if (isReleaseCalled.get()) {
                return 0;
            }

            Callable<Integer> callable = new Callable<Integer>() {
                @Override
                public Integer call() {
                    return pearsonJNIPlayer.getStartFrame();
                }
            };

            int retVal = 0;

            try {
                retVal = executeCallable(callable);
            } catch (Exception e) {
                LOG.error("Could not get the start frame for media \"" + mediaURI + "\"", e);
            }

            return retVal;

        } finally {

            ACTION_LOCK.unlock();

        }

    }

    /**
     * Getter method for the state.
     * 
     * @return the state.
     */
    @Override
    public MediaPlayerState getState() {
        return state;
    }

    /**
     * Getter method for totalFrames
     * 
     * @return the totalFrames.
     */
    @Override
    public int getTotalFrames() {
        return totalFrames;
    }

    /**
     * Getter method for totalSeconds
     * 
     * @return the totalSeconds.
     */
    @Override
    public int getTotalTimeSeconds() {
        return totalSeconds;
    }

    /**
     * Getter method for videoFrameRate
     * 
     * @return the videoFrameRate.
     */
    @Override
    public double getVideoFrameRate() {
        return videoFrameRate;
    }

    /**
     * Returns true if the media has played to its end at least once, false otherwise.
     * 
     * @return the hasCompletelyPlayed.
     */
    @Override
    public boolean hasPlayed() {
        return hasCompletelyPlayed;
    }

    /**
     * True if there are still playbacks available.
     * 
     * @return the playbacksAvailable.
     */
    private boolean hasPlaysRemaining() {
        // A maximum of 0 means unlimited plays. Otherwise, for example, a maximum of 3 allows a
        // play while the count is 0, 1 or 2.
        return playbackMaximum == 0 || state.getPlays() < playbackMaximum;
    }

    /**
     * Increments the number of plays and sets the playback information on the info panel if playbackMaximum != 0.
     */
    private void incrementPlays() {
        state.incrementPlays();

        if (playbackMaximum != 0) {
            // Fills in the template placeholders. For example, "Play ${CurrentPlayback} of
            // ${MaxPlaybacks}" after 2 plays of 3 reads "Play 2 of 3". Skipped when plays are
            // unlimited.
            playbackInfoPanel.setText(currentPlaybackMsg.replace(CURRENT_PLAYBACK, String.valueOf(state.getPlays()))
                    .replace(MAXIMUM_PLAYBACKS, String.valueOf(playbackMaximum)));
        }

    }

    /**
     * Applies initial configuration to the Pearson JNI multimedia player.
     */
    @Override
    public void init() {

        if (!isInitialized.get()) {

            // executeRunnable blocks until this task has run on the executor. As a result,
            // isInitRunning is already true when init returns, and a release() that arrives before
            // the EDT setup finishes is deferred instead of acting on a half-built player.
            executeRunnable(new Runnable() {

                @Override
                public void run() {

                    hasStarted = false;
                    isInitRunning.set(true);

                    // The player setup is posted back to the EDT because createJNIPlayer asserts
                    // it runs there. The order matters: the player must exist before
                    // configureJNIPlayer opens the file, and the progress timer must exist before
                    // configureAutoPlay can start it.
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {

                            try {
                                createJNIPlayer();
                                createProgressTimer();
                                configureJNIPlayer();
                                configurePlaysRemaining();
                                configureAutoPlay();

                                MediaPlayerImpl.this.mediaPanel.revalidate();
                                MediaPlayerImpl.this.mediaPanel.repaint();
                            } finally {
                                // This runs whether or not setup threw, so a failed configuration
                                // still clears isInitRunning and closes the media info.
                                // isInitialized below is set only on success, so a failed init
                                // leaves init runnable again.
                                isInitRunning.set(false);

                                try {
                                    mediaInfo.close();
                                } catch (Exception ignored) {
                                    LOG.warn("Unable to close mediaInfo.");
                                }
                            }

                            MediaPlayerImpl.this.isInitialized.set(true);

                        }

                    });

                }

            });

        }

    }

    /**
     * Starts an automatic playback if plays are remaining and autoPlay is enabled. If a countdown period is defined, then the
     * countdown panel is displayed to count down to the playback.
     */
    private void configureAutoPlay() {

        // Auto play needs both a remaining play and autoPlay. A positive countdown delays it
        // through startCountdown.
        if (hasPlaysRemaining() && autoPlay) {
            if (countdown > 0) {
                startCountdown();
            } else {
                LOG.info("Multimedia \"" + mediaFile.getPath() + "\" Auto Playback Started");
                LOG.info("Multimedia \"" + mediaFile + "\") Auto Loop [" + (autoLoop ? "enabled" : "disabled") + "]");
                beginAutoPlay();
            }
        }

    }

    /**
     * To be executed on the EDT. This configures the Pearson JNI instance after creation and opens the media file on it.
     */
    public void configureJNIPlayer() {

        try {

            configureVideoSizeMode();

            LOG.debug("Setting Media File \"" + mediaFile + "\"");

            try {
                getPearsonJNIPlayer().openMediaFile(encryptionKey, mediaFile.getAbsolutePath());
            } catch (final Exception ex) {
                throw new MediaPlayerException(String.format(
                        "MediaPlayer: exception raised while setting media file on player with path [%s]",
                        mediaFile.getAbsolutePath()), ex);
            }

            isVideo = getPearsonJNIPlayer().isVideoPlayer();
            LOG.debug("Media File Is Video [" + isVideo + "]");

            configureTotalFrames();

            // mediaSize came from the media info, while isVideo was just replaced by the player's
            // own answer. A file the player treats as video with a 0x0 size is rejected; audio
            // normally has 0x0.
            if (isVideo && mediaSize.getHeight() == 0 && mediaSize.getWidth() == 0) {
                throw new MediaPlayerException(String.format(
                        "MediaPlayer: exception raised while attempting to set video dimensions [%s]", mediaSize.toString()),
                        new IllegalStateException("A video file cannot have a height and width of zero"));
            }

            setVolumeDirect(DEFAULT_VOLUME, true);

            if (hideMouse) {
                getPearsonJNIPlayer().setMouseCursorVisible(false);
            }

            if (isVideo) {

                configureStartAndEndFrames();

                // set the video frame rate
                try {
                    videoFrameRate = Double.parseDouble(mediaInfo.get(MediaStream.VIDEO, MediaProperty.FRAME_RATE));
                } catch (NumberFormatException nfe) {
                    LOG.error("Error retrieving video frame rate");
                    // The frame rate falls back to 0 when the media info value is not a number.
                    videoFrameRate = 0; // default value
                }

            }

            getPearsonJNIPlayer().setAutoLoopEnabled(autoLoop);

            SwingUtilities.invokeLater(new Runnable() {

                /**
                 * Post event in the EDT notifying that the start of the media file has been reached.
                 */
                @Override
                public void run() {

                    synchronized (mediaPositionListeners) {
                        for (MediaPositionListener listener : mediaPositionListeners) {
                            listener.mediaAtStart();
                        }
                    }

                }

            });

            // Cleared only after the file is open and configured. Until then playMedia, pauseMedia
            // and stopMedia return early, and release() can be deferred.
            isInitializing.set(false);

            // A release() that arrived while init was running is replayed here. It is posted to
            // the EDT so it runs after this setup task and its finally block. It then passes the
            // deferral check because isInitializing is now false.
            if (releaseAfterInit) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        release();
                    }
                });
            }

        } catch (Exception e) {
            // Every failure during configuration, including MediaPlayerException from the steps
            // above, is rewrapped with a checklist of likely causes and the current thread name.
            throw new MediaPlayerException(String.format(
                    "exception encountered in "
                            + "MediaPlayer#configurePlayer on thread [%s]. \n\tCould not open the multimedia file"
                            + " [%s].\n\tPlease verify that:"
                            + "\n\t\tThe media file exists."
                            + "\n\t\tThe media file is not corrupt."
                            + "\n\t\tThe audio and video codecs are supported."
                            + "\n\t\tThe correct encryption key has been specified, if this file is encrypted.\n",
                    Thread.currentThread().getName(), mediaFile.getAbsolutePath()), e);
        }

    }

    /**
     * If no plays are available then displays the control panel.
     */
    private void configurePlaysRemaining() {
        // Runs before configureAutoPlay, which then starts nothing because no plays remain.
        if (!hasPlaysRemaining()) {
            controlPanel.showPanel(MediaPlayerControlPanel.CONTROL_PANEL);
        }
    }

    /**
     * Configures start and end frames.
     */
    private void configureStartAndEndFrames() {

        // if there is no configured start frame, then set it to 0;
        // otherwise, set it to the configured start frame
        if (startFrame == null) {

            // Without a configured start frame the player is moved to frame 0. A codec that
            // refuses this is paused instead and configuration continues. An explicit start frame
            // that fails aborts configuration.
            try {
                LOG.info("Multimedia \"" + mediaFile + "\" Start Frame Set To [" + 0 + "]");
                getPearsonJNIPlayer().setStartFrame(0);
            } catch (Exception ignore) {
                LOG.info("Multimedia \"" + mediaFile + "\" Codec does not support setting start frame");
                getPearsonJNIPlayer().pause();
            }

        } else {

            try {
                LOG.info("Multimedia \"" + mediaFile + "\" Start Frame Set To [" + startFrame + "]");
                getPearsonJNIPlayer().setStartFrame(startFrame);
            } catch (Exception ex) {
                throw new MediaPlayerException(String.format(
                        "%s: error while attempting to set video start frame to [%s]", getClass().getSimpleName(),
                        startFrame), ex);
            }

        }

        // if an end frame is configured, then set it
        if (endFrame != null) {

            // An end frame is sent only when one has been configured; otherwise the player keeps
            // its own end.
            try {
                LOG.info("Multimedia \"" + mediaFile + "\" End Frame Set To [" + endFrame + "]");
                getPearsonJNIPlayer().setEndFrame(endFrame);
            } catch (Exception ex) {
                throw new MediaPlayerException(String
                        .format("%s: error while attempting to set video end frame to [%s]", getClass().getSimpleName(),
                                endFrame), ex);
            }

        }

    }

    /**
     * Configures the total frames. Sets the totalFrames member to -1 if not supported.
     */
    private void configureTotalFrames() {
        // Stays -1, the same value as UNSUPPORTED_END_FRAME, when the codec cannot report an end
        // frame.
        totalFrames = -1;

        try {
            totalFrames = getPearsonJNIPlayer().getEndFrame();
        } catch (Exception ex) {
            LOG.info(String.format("%s: Codec does not support get end frame for [%s]", ex, mediaFile));
        }
    }

    /**
     * Configures the video size mode if it has been specified; otherwise, we'll let the DLL use its default.
     */
    private void configureVideoSizeMode() {

        if (videoSizeMode != null) {

            LOG.info("Multimedia \"" + mediaFile + "\" Set Video Mode To [" + videoSizeMode.getDescription() + "]");

            try {
                getPearsonJNIPlayer().setVideoSizeMode(videoSizeMode);
            } catch (final Exception ex) {
                throw new MediaPlayerException(String.format(
                        "%s: error while attempting to set video size mode from media file [%s] to [%s]",
                        getClass().getSimpleName(), mediaFile, videoSizeMode.getDescription()), ex);
            }

        }

    }

    /**
     * Creates the PearsonJNIPlayer instance, registers this as its listener and sets the <code>autoLoop</code> flag.
     */
    private void createJNIPlayer() {

        try {

            assertIsOnEDT(true);

            pearsonJNIPlayer = MediaPlayerFactory.makeJNIPlayer(mediaInfo, mediaCanvas.getJniCanvas());

            // The cleanup helper takes its own reference here, so release() can clear the field
            // and the native player is still destroyed.
            mediaPlayerCleanup.setPearsonJNIPlayer(getPearsonJNIPlayer());

            pearsonJNIPlayer.registerListener(this);

            // Auto-loop is applied again in configureJNIPlayer after the file has been opened.
            pearsonJNIPlayer.setAutoLoopEnabled(autoLoop);

        } catch (Exception e) {
            throw (RuntimeException) new RuntimeException("Error initializing media player Native component").initCause(e);
        }

    }

    /**
     * Creates the progress timer.
     */
    private void createProgressTimer() {

        // A Swing Timer fires on the EDT, here every 33 ms, which is about 30 updates a second.
        // Each tick takes ACTION_LOCK and hands the native queries to the executor through
        // executeRunnable.
        progressTimer = new Timer(PROGRESS_INTERVAL_MS, new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                try {

                    ACTION_LOCK.lock();

                    if (!isReleaseCalled.get()) {

                        executeRunnable(new Runnable() {

                            @Override
                            public void run() {

                                if (controlPanel.isVisible() && isPlaying) {

                                    // Progress is a fraction of the whole. For example, a progress
                                    // of 0.25 becomes a quarter of MAX_PROGRESS, truncated by the
                                    // int cast. The time label is shown only when the duration is
                                    // known (totalSeconds >= 0) and the progress control is
                                    // available.
                                    int percentDone = 0;
                                    int currentTimeSeconds = 0;

                                    // Checked again on the executor thread because release() sets
                                    // the flag without taking ACTION_LOCK, so it can change after
                                    // the outer check. In that case progress and time are reported
                                    // as 0.
                                    if (!isReleaseCalled.get()) {

                                        // set progress even if unsupported
                                        percentDone = (int) (MAX_PROGRESS * getPearsonJNIPlayer().getProgress());

                                        // set the counter label if it is visible
                                        if (totalSeconds >= 0 && controlPanel.isProgressControlAvailable()) {
                                            controlPanel.setTimeLabelVisible(true);
                                            currentTimeSeconds = getPearsonJNIPlayer().getCurrentSeconds(totalSeconds);
                                        } else {
                                            controlPanel.setTimeLabelVisible(false);
                                        }
                                    }

                                    controlPanel.setProgress(percentDone);
                                    controlPanel.setTimeLabel(currentTimeSeconds);
                                }

                            }

                        });

                    }

                } finally {
                    ACTION_LOCK.unlock();
                }

            }

        });

    }

    /**
     * Getter method for the autoLoop.
     * 
     * @return the autoLoop.
     */
    public boolean isAutoLoop() {
        return autoLoop;
    }

    /**
     * Returns true if the video is currently playing.
     * 
     * @return the isPlaying.
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * True if the media is a video file.
     * 
     * @return <code>true</code> if the file is video, <code>false</code> otherwise
     *
     */
    public boolean isVideoPlayer() {
        return isVideo;
    }

    /**
     * Removes the backPanel and inserts the media (video or audio) player, displaying the audio background panel if
     * applicable.
     */
    public void showMedia() {

        // Both the back panel and any earlier audio panel are removed first, so repeated calls do
        // not stack components.
        mediaPanel.remove(backPanel);

        if (audioPanel != null) {
            mediaPanel.remove(audioPanel);
        }

        // Audio with a background panel puts the canvas at the top and the background in the
        // centre. Everything else, including audio without a background, shows the canvas in the
        // centre sized to mediaSize.
        if (!isVideo && audioPanel != null) {
            // show the audio panel
            mediaCanvas.configureForAudio();
            mediaPanel.add(mediaCanvas, BorderLayout.NORTH);
            mediaPanel.add(audioPanel, BorderLayout.CENTER);
        } else {
            // show media player
            mediaCanvas.configureForVideo(mediaSize);
            mediaPanel.add(mediaCanvas, BorderLayout.CENTER);
        }

    }

    /**
     * Pauses a currently playing video. Stops the timer to adjust the progress bar.
     */
    @Override
    public void pauseMedia() {

        assertIsOnEDT(true);

        try {

            ACTION_LOCK.lock();

            // return if the player is released or still being configured
            if (isReleaseCalled.get() || isInitializing.get()) {
                return;
            }

            // Only a pause during playback marks the next playMedia as a resume that costs no
            // play.
            if (isPlaying) {
                wasPlaying = true;
            }

            LOG.info("Multimedia \"" + mediaFile + "\" Playback Paused");

            isPlaying = false;

            stopProgressTimer();

            executeRunnable(new Runnable() {
                public void run() {

                    try {
                        getPearsonJNIPlayer().pause();
                    } catch (Exception e) {
                        LOG.error("Could not pause media \"" + mediaURI + "\"", e);
                    }

                }
            });

        } finally {

            ACTION_LOCK.unlock();

        }

    }

    /**
     * Plays the currently loaded video and starts the timer to adjust the progress bar. Returns immediately if the video is
     * currently playing. If no plays are available, a {@link #NO_PLAYS_AVAILABLE} action event is fired.
     */
    @Override
    public void playMedia() {

        assertIsOnEDT(true);

        try {

            ACTION_LOCK.lock();

            // return if the player is released, still being configured or already playing
            if (isReleaseCalled.get() || isInitializing.get() || isPlaying) {
                return;
            }

            // Resuming a paused play is allowed even when the maximum has been reached, because
            // that play was already counted.
            if (hasPlaysRemaining() || wasPlaying) {

                LOG.info("Multimedia \"" + mediaFile + "\" Playback Started");

                startProgressTimer();

                executeRunnable(new Runnable() {

                    public void run() {

                        try {

                            getPearsonJNIPlayer().play();

                            if (!wasPlaying) {
                                incrementPlays();
                            }

                            // These flags are set on the executor thread only after play()
                            // returns, so a failed play leaves isPlaying false.
                            isPlaying = true;
                            hasStarted = true;
                            wasPlaying = false;

                        } catch (Exception e) {
                            LOG.error("Could not play media \"" + mediaURI + "\"", e);
                        }

                    }

                });

            } else {
                fireActionEvent(NO_PLAYS_AVAILABLE);
            }

        } finally {

            ACTION_LOCK.unlock();

        }

    }

    /**
     * Callback from Pearson JNI DLL for an event that occurs when playback is complete.
     * 
     * This method may be called multiple times if autoloop is enabled.
     * 
     */
    public void playbackAtEnd() {

        if (!isReleaseCalled.get()) {

            LOG.info("Multimedia \"" + mediaFile + "\" Playback At End");

            // The remaining count is shown before state.update() records the end.
            updatePlaybackInfo();

            state.update();

            // reaching the end once means all the content has been viewed
            if (!hasCompletelyPlayed) {
                LOG.info("Multimedia \"" + mediaFile + "\" Has Been Completely Viewed");
                // Set on the first end only, and cleared only by resetPlayer when a new file is
                // opened.
                hasCompletelyPlayed = true;
            }

            if (!autoLoop) {

                // Without auto-loop, playback ends here and progress shows full. The pause that
                // returns to the start frame is posted to the EDT because pauseMedia asserts it
                // runs there.
                controlPanel.setProgress(MAX_PROGRESS);

                isPlaying = false;

                if (showStartFrameAtEnd) {

                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            pauseMedia();
                            controlPanel.setProgress(MIN_PROGRESS);
                        }

                    });

                }

            } else {

                // in this case autoLoop is true and the content has looped at least once, so update the play count;
                // if there are no plays remaining, stop the playback
                if (hasPlaysRemaining()) {
                    // With auto-loop, each completed loop counts as a play. When none are left,
                    // stopMedia is posted to the EDT to end the loop.
                    incrementPlays();
                } else {

                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            stopMedia();
                        }

                    });

                }

            }

            // Listeners are notified on the EDT, under the same monitor that add and remove use.
            SwingUtilities.invokeLater(new Runnable() {

                /**
                 * Post event in the EDT notifying that the end of the media file has been reached.
                 */
                @Override
                public void run() {
                    synchronized (mediaPositionListeners) {
                        for (MediaPositionListener listener : mediaPositionListeners) {
                            listener.mediaAtEnd();
                        }
                    }
                }

            });
        }

    }

    /**
     * Updates the playback info if a maximum playback value is set. It updates the playback info panel with the total
     * playbacks allowed and the remaining number of playbacks.
     * <p>
     * Uses the internal message attributes defined when {@link #setPlaybackMaximum(int, String, String)} is called to modify
     * the displayed text.
     * </p>
     */
    private void updatePlaybackInfo() {

        if (playbackMaximum > 0) {
            int plays = state.getPlays();
            // Remaining is the maximum minus the plays so far; for example, a maximum of 3 after 1
            // play shows 2. Only done for a positive maximum.
            playbackInfoPanel.setText(remainingPlaybacksMsg.replace(REMAINING_PLAYBACKS,
                    String.valueOf(playbackMaximum - plays)).replace(MAXIMUM_PLAYBACKS, String.valueOf(playbackMaximum)));
        }

    }

    /**
     * Logs player data at the given logging level.
     * 
     * @param logStr The string to be logged
     * @param level The level to log the string at: 3 is error, 4 is warning, 7 is debug and any other value is info.
     */
    @Override
    public void logInfo(String logStr, int level) {

        final String logMsg = "MediaPlayer - " + logStr;

        if (level == 3) {
            LOG.error(logMsg);
        } else if (level == 4) {
            LOG.warn(logMsg);
        } else if (level == 7) {
            LOG.debug(logMsg);
        } else {
            LOG.info(logMsg);
        }

    }

    /**
     * Destroys the native component resources used by this instance.
     */
    public void release() {

        // if the initialization method is currently running, then do not invoke player methods
        if (isInitializing.get() && isInitRunning.get()) {
            // once configuration is complete, the release method will be called
            releaseAfterInit = true;
            return;
        }

        // getAndSet lets only the first call proceed; every later call returns without tearing
        // down a second time.
        if (isReleaseCalled.getAndSet(true)) {
            // already released, return
            return;
        }

        final Runnable stateUpdate = new Runnable() {

            @Override
            public void run() {

                state.update();

                state = null;

            }

        };

        // The state update runs on its own one-shot thread, not on the player executor. shutdown
        // lets that single queued task finish and then lets the thread end. state is null once the
        // task has run.
        final ExecutorService stateExecutor = Executors.newSingleThreadExecutor();

        // execute the state update on a background thread
        stateExecutor.execute(stateUpdate);

        stateExecutor.shutdown();

        SwingUtilities.invokeLater(new Runnable() {

            public void run() {

                if (progressTimer != null) {
                    progressTimer.stop();
                    progressTimer = null;
                }

                if (hasStarted) {
                    if (hasCompletelyPlayed) {
                        LOG.info("Multimedia \"" + mediaFile + "\" Content Fully Viewed");
                    } else {
                        LOG.info("Multimedia \"" + mediaFile + "\" Content Partially Viewed");
                    }
                } else {
                    LOG.info("Multimedia \"" + mediaFile + "\" Content Not Viewed");
                }

                if (mediaCanvas != null) {
                    mediaPanel.remove(mediaCanvas);
                    mediaCanvas = null;
                }

                // The field is cleared before teardown, so the setters that check for a player
                // skip it. MediaPlayerCleanup holds its own reference, taken in createJNIPlayer,
                // and destroys the native player through it.
                pearsonJNIPlayer = null;
                mediaPlayerCleanup.cleanUp();

            }

        });

    }

    /**
     * Remove a {@link MediaPositionListener}
     * 
     * @param listener a {@link MediaPositionListener} to remove
     */
    public void removeMediaPositionListener(MediaPositionListener listener) {

        synchronized (mediaPositionListeners) {

            // Null and unknown listeners both throw IllegalArgumentException.
            if (null == listener) {
                throw new IllegalArgumentException("Null: listener");
            }

            if (!mediaPositionListeners.contains(listener)) {
                throw new IllegalArgumentException("Removing non-existent listener");
            }

            mediaPositionListeners.remove(listener);

        }

    }

    /**
     * Sets auto loop.
     * 
     * @param autoLoop true to enable auto loop, false to disable it
     */
    public void setAutoLoop(final boolean autoLoop) {

        // The value is always stored so createJNIPlayer and configureJNIPlayer can apply it. It is
        // sent to the running player only once configuration has finished.
        this.autoLoop = autoLoop;

        if (!isInitializing.get()) {

            try {

                ACTION_LOCK.lock();

                if (!isReleaseCalled.get()) {

                    LOG.info("Multimedia \"" + mediaFile + "\" Auto Loop [" + (autoLoop ? "enabled" : "disabled") + "]");

                    executeRunnable(new Runnable() {

                        public void run() {

                            try {
                                if (pearsonJNIPlayer != null) {
                                    getPearsonJNIPlayer().setAutoLoopEnabled(autoLoop);
                                }
                            } catch (Exception e) {
                                LOG.error("Could not set auto loop on media \"" + mediaURI + "\"", e);
                            }

                        }

                    });

                }

            } finally {

                ACTION_LOCK.unlock();

            }

        }

    }

    /**
     * Sets the audio panel that will be used to display a background image.
     * 
     * @param panel the panel to use
     */
    public void setAudioPanel(Component panel) {
        audioPanel = panel;
    }

    /**
     * Sets auto play.
     * 
     * @param autoPlay true to start playback automatically once initialized
     */
    public void setAutoPlay(final boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Replaces the back panel with <code>panel</code>. If no media file has been opened yet, the displayed back panel is
     * swapped as well.
     * 
     * @param panel the back panel to display
     */
    public void setBackPanel(Component panel) {

        Component oldBackPanel = backPanel;

        backPanel = panel;

        // Once a media file is set, the new back panel is only stored. It is shown the next time
        // resetPlayer puts the back panel back.
        if (mediaFile == null) {
            mediaPanel.remove(oldBackPanel);
            mediaPanel.add(backPanel, BorderLayout.CENTER);
        }

    }

    /**
     * Sets the border. This is a no-op.
     * 
     * @param border the border to associate
     */
    @Override
    public void setBorder(Border border) {
        // do nothing
    }

    /**
     * Makes the control panel visible (if <code>visible</code> is <code>true</code>) or not visible (if <code>visible</code>
     * is <code>false</code>).
     * 
     * @param visible dictates whether playback controls are to be displayed
     */
    @Override
    public void setControlPanelAvailable(boolean visible) {
        controlPanel.setVisible(visible);
    }

    /**
     * Initializes the countdown information.
     * 
     * @param text text used to display the seconds left in a countdown
     * @param countdown the length of the countdown in seconds
     */
    public void setCountdown(String text, int countdown) {
        this.countdown = countdown;
        controlPanel.setCountdown(text, countdown);
    }

    /**
     * Sets the current frame of the video that is loaded.
     * 
     * @param frame the current frame number
     */
    @Override
    public void setCurrentFrame(final int frame) {

        try {

            ACTION_LOCK.lock();

            if (!isReleaseCalled.get()) {

                LOG.info("Multimedia \"" + mediaFile + "\" Current Frame Set To [" + frame + "]");

                executeRunnable(new Runnable() {

                    public void run() {

                        try {

                            if (pearsonJNIPlayer != null) {
                                getPearsonJNIPlayer().setCurrentFrame(frame);
                            }

                        } catch (Exception e) {
                            LOG.error("Could not set the current frame for media " + mediaURI, e);
                        }

                    }

                });

            }

        } finally {

            ACTION_LOCK.unlock();

        }

    }

    /**
     * Sets the key used for decoding the encrypted multimedia
     * 
     * @param encryptionKey the key used for decryption
     */
    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    /**
     * Sets the end frame of the video that is loaded.
     * 
     * @param frame the end frame
     */
    @Override
    public void setEndFrame(final int frame) {

        // Stored for the next configureStartAndEndFrames, and also sent to a player that already
        // exists.
        endFrame = frame;

        try {

            ACTION_LOCK.lock();

            if (!isReleaseCalled.get()) {

                LOG.info("Multimedia \"" + mediaFile + "\" End Frame Set To [" + frame + "]");

                executeRunnable(new Runnable() {

                    public void run() {

                        try {

                            if (pearsonJNIPlayer != null) {
                                getPearsonJNIPlayer().setEndFrame(frame);
                            }

                        } catch (Exception e) {
                            LOG.error("Could not set the end frame on media " + mediaURI, e);
                        }

                    }

                });

            }

        } finally {

            ACTION_LOCK.unlock();

        }

    }

    /**
     * Sets the font to be used by this panel and the control panel.
     * 
     * @param font the font to be associated
     */
    @Override
    public void setFont(Font font) {

        super.setFont(font);

        if (controlPanel != null) {
            // A null check is needed because the JPanel constructor can call setFont and
            // setForeground through updateUI before this class's fields are assigned.
            controlPanel.setFont(font);
        }

    }

    /**
     * Sets the color to be used for text.
     * 
     * @param fg the color used for text
     */
    @Override
    public void setForeground(Color fg) {

        super.setForeground(fg);

        if (controlPanel != null) {
            controlPanel.setForeground(fg);
        }

        // Same reason as in setFont: this can run from the superclass constructor before the field
        // is assigned.
        if (playbackInfoPanel != null) {
            playbackInfoPanel.setForeground(fg);
        }

    }

    /**
     * Opens a multimedia file for playback. Stops any current playback and resets an already initialized player, then reads
     * the media info of the file to determine its type, size and duration.
     * 
     * @param file the multimedia file to open; must exist
     * @param uri the URI reference that is used to reference this media
     * @throws IllegalArgumentException if the file is null or does not exist
     */
    @Override
    public void openMediaFile(final File file, final String uri) {

        // Order matters here. Current playback is stopped and an initialized player torn down
        // before a new MediaInfo replaces the field. mediaFile must also be set before
        // openMediaInfo, which reads it.
        if (isPlaying()) {
            stopMedia();
        }

        controlPanel.setProgress(MIN_PROGRESS);

        if (isInitialized.get()) {
            resetPlayer();
        }

        // create a new MediaInfo
        mediaInfo = new MediaInfo(uri);

        // A null or missing file throws IllegalArgumentException, even though the previous player
        // has already been reset by this point.
        if (file == null || !file.exists()) {
            throw new IllegalArgumentException("The multimedia file \"" + uri + "\" does not exist");
        }

        LOG.info("Multimedia \"" + uri + "\" file opened for playback");
        mediaFile = file;
        mediaURI = uri;

        openMediaInfo(mediaInfo);

        isVideo = mediaInfo.isVideo();

        setMediaSize(mediaInfo);
        backPanel.setPreferredSize(mediaSize);
        backPanel.setMinimumSize(mediaSize);

        setTotalSeconds(mediaInfo);

    }

    private void openMediaInfo(final PVMediaInfo mediaInfo) {

        if (mediaFile == null) {
            throw new IllegalStateException("Media file not set");
        }

        final String path = mediaFile.getAbsolutePath();

        if (!mediaFile.exists() || mediaFile.isDirectory()) {
            throw new IllegalStateException("Invalid media file path: " + path);
        }

        try {
            mediaInfo.open(path, encryptionKey);

        } catch (Exception ex) {
            throw (RuntimeException) new RuntimeException("Unable to open media info for file: " + path).initCause(ex);
        }

    }

    /**
     * Closes the current file and stops the playback.
     */
    private void resetPlayer() {

        if (progressTimer != null) {
            progressTimer.stop();
        }

        // Returning to the initializing state makes play, pause and stop no-ops until init
        // configures the new file. The play count restarts at 0.
        isInitialized.set(false);
        isInitializing.set(true);
        hasCompletelyPlayed = false;
        wasPlaying = false;
        state.setPlays(0);

        if (pearsonJNIPlayer != null) {
            pearsonJNIPlayer.setVolume(50);
            pearsonJNIPlayer.stop();
            pearsonJNIPlayer.destroy();
            pearsonJNIPlayer = null;
        }

        // The back panel takes the canvas's place until showMedia is called again.
        mediaPanel.remove(mediaCanvas);
        mediaPanel.add(backPanel, BorderLayout.CENTER);

    }

    /**
     * Sets the media size from the multimedia info; audio files get a size of zero.
     * 
     * @param mediaInfo the multimedia info for the currently loaded multimedia file
     */
    private void setMediaSize(PVMediaInfo mediaInfo) {
        // Audio gets a 0x0 size, which openMediaFile also applies to the back panel.
        mediaSize = isVideo ? new Dimension(mediaInfo.getVideoWidth(), mediaInfo.getVideoHeight()) : new Dimension(0, 0);
    }

    /**
     * Sets total seconds of multimedia.
     * <p>
     * The duration is the total length of multimedia in milliseconds.
     * </p>
     * <p>
     * If the <code>mediaInfo</code> has no duration, then the total seconds remain -1 and the counter is not shown during
     * updates.
     * </p>
     * 
     * @param mediaInfo the media info to be used
     */
    private void setTotalSeconds(PVMediaInfo mediaInfo) {

        totalSeconds = -1;

        String totalSecondsStr = mediaInfo.get(MediaStream.GENERAL, MediaProperty.DURATION);

        if (totalSecondsStr != null && !totalSecondsStr.isEmpty()) {
            // The duration is in milliseconds and the division truncates; for example, "125500"
            // gives 125 seconds. An empty or missing duration leaves -1, which hides the time
            // label.
            totalSeconds = Integer.parseInt(totalSecondsStr) / 1000;
        }

    }

    /**
     * Sets the visibility of the mouse cursor when multimedia playback is occurring.
     * 
     * @param visible <code>true</code> if desired that the mouse cursor be displayed, <code>false</code> otherwise
     */
    @Override
    public void setMouseCursorVisible(final boolean visible) {

        // Stored so configureJNIPlayer hides the cursor on a player created later.
        hideMouse = !visible;

        try {

            ACTION_LOCK.lock();

            if (!isReleaseCalled.get()) {

                LOG.info("Multimedia \"" + mediaFile + "\" Mouse Cursor Is [" + (visible ? "visible" : "hidden") + "]");

                executeRunnable(new Runnable() {

                    public void run() {

                        try {

                            if (pearsonJNIPlayer != null) {
                                getPearsonJNIPlayer().setMouseCursorVisible(visible);
                            }

                        } catch (Exception e) {
                            LOG.error("Could not set the mouse cursor visibility for media \"" + mediaURI + "\"", e);
                        }

                    }

                });

            }

        } finally {

            ACTION_LOCK.unlock();

        }

    }

    /**
     * Updates the playback information and msgs.
     * 
     * @param playbackMaximum the maximum number of plays
     * @param currentPlaybackMsg the message template used to signify the current playback iteration
     * @param remainingPlaybacksMsg the message template used to signify the remaining playbacks
     */
    @Override
    public void setPlaybackMaximum(int playbackMaximum, String currentPlaybackMsg, String remainingPlaybacksMsg) {
        this.playbackMaximum = playbackMaximum;
        this.currentPlaybackMsg = currentPlaybackMsg;
        this.remainingPlaybacksMsg = remainingPlaybacksMsg;
        // Adding the same component again moves it rather than duplicating it, so repeated calls
        // keep a single info panel at the top.
        add(playbackInfoPanel, BorderLayout.NORTH);
        updatePlaybackInfo();
    }

    /**
     * Sets the number of plays already made and updates the playback information.
     * 
     * @param plays the number of plays
     */
    @Override
    public void setPlays(int plays) {
        state.setPlays(plays);
        updatePlaybackInfo();
    }

    /**
     * Set if the <code>startFrame</code> has to be shown at the end of the video
     * 
     * @param showStartFrameAtEnd will be <code>true</code> to show start frame at end of the video playback
     */
    @Override
    public void setShowStartFrameAtEnd(boolean showStartFrameAtEnd) {
        this.showStartFrameAtEnd = showStartFrameAtEnd;
    }

    /**
     * Sets the start frame of the video that is currently loaded.
     * 
     * @param frame the start frame
     */
    @Override
    public void setStartFrame(final int frame) {

        // Stored for the next configureStartAndEndFrames, and also sent to a player that already
        // exists.
        startFrame = frame;

        try {

            ACTION_LOCK.lock();

            if (!isReleaseCalled.get()) {

                LOG.info("Multimedia \"" + mediaFile + "\" Start Frame Set To [" + frame + "]");

                executeRunnable(new Runnable() {

                    public void run() {

                        try {

                            if (pearsonJNIPlayer != null) {
                                getPearsonJNIPlayer().setStartFrame(frame);
                            }

                        } catch (Exception e) {
                            LOG.error("Could not set the start frame for media \"" + mediaURI + "\"", e);
                        }

                    }

                });

            }

        } finally {

            ACTION_LOCK.unlock();

        }

    }

    /**
     * Sets the video size mode.
     * 
     * @param videoSizeMode the size mode of the video
     */
    @Override
    public void setVideoSizeMode(VideoSizeMode videoSizeMode) {
        this.videoSizeMode = videoSizeMode;
    }

    /**
     * Sets the multimedia playback volume on a scale of [0, 100]. An invalid value is logged as an error.
     * 
     * @param volume the volume to set.
     */
    @Override
    public void setVolume(int volume) {
        setVolumeDirect(volume, false);
    }

    /**
     * Sets the multimedia playback volume on a scale of [0, 100]. An invalid value is logged as an error.
     * 
     * @param volume the volume to set.
     * @param direct if true then it will execute on the current thread, otherwise it will be dispatched to the media player
     *        executor
     */
    private void setVolumeDirect(final int volume, final boolean direct) {

        try {

            ACTION_LOCK.lock();

            Runnable volumeRunnable = new Runnable() {

                public void run() {

                    try {

                        // The range check sits inside the runnable, so an out-of-range volume is
                        // logged rather than thrown to the caller.
                        if (volume < MIN_VOLUME || volume > MAX_VOLUME) {
                            throw new IllegalArgumentException("Media player volume of [" + volume + "] is invalid");
                        }

                        // The percentage is converted to the player's own volume scale before it
                        // is set.
                        int adjustedVolume = getPearsonJNIPlayer().getAdjustedVolumeValue(volume);

                        LOG.info("Multimedia \"" + mediaFile + "\" Volume Adjusted To [" + adjustedVolume + "] (" + volume
                                + "%)");

                        getPearsonJNIPlayer().setVolume(adjustedVolume);

                    } catch (Exception e) {
                        LOG.error("Could not set the volume on media \"" + mediaURI + "\"", e);
                    }

                }

            };

            if (!isReleaseCalled.get()) {
                if (direct) {
                    volumeRunnable.run();
                } else {
                    executeRunnable(volumeRunnable);
                }

            }

        } finally {

            ACTION_LOCK.unlock();

        }

    }

    /**
     * Toggles the muting of the volume.
     * 
     * @param mute mute if <code>true</code>; demute if <code>false</code>
     */
    @Override
    public void setVolumeMuted(final boolean mute) {

        assertIsOnEDT(true);

        try {

            ACTION_LOCK.lock();

            if (!isReleaseCalled.get()) {

                LOG.info("Multimedia \"" + mediaFile + "\" Mute Volume Is [" + (mute ? "on" : "off") + "]");

                executeRunnable(new Runnable() {

                    public void run() {

                        try {

                            getPearsonJNIPlayer().setVolumeMuted(mute);

                        } catch (Exception e) {
                            LOG.error(
                                    "Failure setting the volume muted [" + mute + "] for media \"" + mediaURI + "\"", e);
                        }

                    }

                });

            }

        } finally {
            ACTION_LOCK.unlock();
        }

    }

    /**
     * Start the automatic play countdown.
     */
    private void startCountdown() {

        controlPanel.showPanel(MediaPlayerControlPanel.COUNTDOWN_PANEL);

        ActionListener countdownListener = new ActionListener() {

            // Counts ticks of the one-second timer. For example, a countdown of 5 starts auto play
            // on the fifth tick, about five seconds later. The timer stops itself once release has
            // been called.
            private int numTicksUntilTimeout = countdown;

            public void actionPerformed(ActionEvent e) {

                // if called to release, then return
                if (isReleaseCalled.get()) {
                    ((Timer) e.getSource()).stop();
                    return;
                } else {

                    numTicksUntilTimeout--;

                    if (numTicksUntilTimeout <= 0) {

                        ((Timer) e.getSource()).stop();

                        LOG.info("Multimedia \"" + mediaFile.getPath() + "\" Auto playback started after " + countdown
                                + " second countdown");
                        LOG.info("Multimedia \"" + mediaFile + "\") Auto Loop ["
                                + (autoLoop ? "enabled" : "disabled") + "]");

                        beginAutoPlay();

                    }
                }

            }

        };

        Timer timer = new Timer(1000, countdownListener);
        // The control panel also receives every tick, to update the countdown display.
        timer.addActionListener(controlPanel);

        timer.start();

    }

    /**
     * Starts the progress timer
     */
    private void startProgressTimer() {
        // Started only when the control panel offers a progress control; otherwise no progress
        // polling happens.
        if (controlPanel != null && controlPanel.isProgressControlAvailable()) {
            // only start if the progress control is available
            progressTimer.start();
        }
    }

    /**
     * Stops the playback and resets the progress bar.
     */
    @Override
    public void stopMedia() {

        assertIsOnEDT(true);

        try {

            ACTION_LOCK.lock();

            // return if the player is released or still being configured
            if (isReleaseCalled.get() || isInitializing.get()) {
                return;
            }

            LOG.info("Multimedia \"" + mediaFile + "\" Playback Stopped");

            stopProgressTimer();
            controlPanel.setProgress(MIN_PROGRESS);

            isPlaying = false;

            executeRunnable(new Runnable() {

                public void run() {

                    try {

                        getPearsonJNIPlayer().stop();

                        // For video with showStartFrameAtEnd, the stop is followed by a pause;
                        // audio is only stopped.
                        if (isVideo && showStartFrameAtEnd) {
                            getPearsonJNIPlayer().pause();
                        }

                    } catch (Exception e) {
                        LOG.error("Could not stop playback of media \"" + mediaURI + "\"", e);
                    }

                }

            });

        } finally {

            ACTION_LOCK.unlock();

        }

    }

    /**
     * Stops the progress timer
     */
    private void stopProgressTimer() {
        if (progressTimer.isRunning()) {
            progressTimer.stop();
        }
    }

    /**
     * Updates the color of the multimedia control panel's progress bar.
     */
    @Override
    public void updateProgressBarColor() {
        controlPanel.updateProgressBarColor();
    }

    /**
     * {@link JPanel} containing the playback information.
     */
    private static class PlaybackInfoPanel extends JPanel {

        private final JLabel infoLabel = new JLabel();

        PlaybackInfoPanel() {

            add(infoLabel);

        }

        public void setText(String text) {
            infoLabel.setText(text);
        }

        @Override
        public void setForeground(Color fc) {

            super.setForeground(fc);

            // The JPanel constructor can call setForeground before infoLabel is assigned.
            if (infoLabel != null) {
                infoLabel.setForeground(fc);
            }

        }

    }

}
