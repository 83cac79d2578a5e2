package com.dorlera.mediaplayer;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.metal.MetalToggleButtonUI;

/**
 * A panel containing controls and facilities for use with a {@link MediaPlayer} based
 * media player, such as "Play", "Stop", and "Pause" buttons, a media progress bar, a
 * timecode display, and volume controls.
 */
public class MediaPlayerControlPanel extends JPanel implements ActionListener
{
    /**
     * Each occurrence of this token in the countdown text is replaced by the seconds left. For
     * example, "Starting in ${countdownSeconds} seconds" with 3 shows "Starting in 3 seconds".
     * Text without the token is shown unchanged.
     */
    private static final String COUNTDOWN_SUBSTITUTION_TOKEN = "${countdownSeconds}";

    // Panels in the card layout
    public static final String COUNTDOWN_PANEL = "countdown";
    /**
     * Card names passed to showPanel. CONTROL_PANEL is added first, so it is the card shown
     * initially.
     */
    public static final String CONTROL_PANEL = "control";
    public static final String BLANK_PANEL = "blank";

    private static final Insets BUTTON_INSETS = new Insets(2, 2, 2, 2);

    private final JPanel countdownPanel = new JPanel();
    private final JLabel countdownLabel = new JLabel();
    private final JPanel blankPanel = new JPanel();

    /**
     * Decremented once per actionPerformed with no lower bound, so extra calls show zero and then
     * negative numbers.
     */
    private int countdownValue;
    private String countdownText;
    /**
     * Starts as the panel's foreground colour. The loop button's UI reads this field on every
     * paint, so setFocusColor takes effect on the next repaint.
     */
    private Color focusColor;

    private MediaPlayer mediaPlayer;
    private final ControlPanelButtonModel pauseButtonModel =
        new ControlPanelButtonModel(new JButton("Pause"), "Pause Button");

    private final ControlPanelButtonModel loopButtonModel =
        new ControlPanelButtonModel(new JToggleButton("Loop"), "Loop Button");

    private final ControlPanelButtonModel playButtonModel =
        new ControlPanelButtonModel(new JButton("Play"), "Play Button");

    private final ControlPanelButtonModel stopButtonModel =
        new ControlPanelButtonModel(new JButton("Stop"), "Stop Button");
    /**
     * Created in setUpPanel and registered with the player in setMediaPlayer, so it exists before
     * any player is attached.
     */
    private PlaybackListener playbackListener;

    private boolean progressBarAvailable = true;
    /**
     * Read only when the progress indicator is built in setMediaPlayer. Changing it afterwards
     * does not swap the bar for a slider or back.
     */
    private boolean seekAvailable;
    private String seekToolTips = "";
    private ProgressIndicator progressIndicator;
    private JPanel progressPanel = new JPanel(new GridBagLayout());
    private final JLabel volumeLabel = new JLabel("Volume:");
    private final JLabel timeLabel = new JLabel("0:00");
    private final JSlider volumeSlider = new JSlider(MediaPlayer.MIN_VOLUME, MediaPlayer.MAX_VOLUME, MediaPlayer.DEFAULT_VOLUME);
    private final CardLayout cardLayout = new CardLayout();

    MediaPlayerControlPanel()
    {
        setUpPanel();
    }

    /**
     * Called to update a text countdown, such as "Starting in 3 seconds"
     */
    @Override
    public void actionPerformed(ActionEvent ae)
    {
        // Each call counts down one second and refreshes the label. setCountdown must have
        // supplied the text first, or updateCountdownText throws NullPointerException.
        countdownValue--;
        updateCountdownText();
    }

    void captureProgress()
    {
        // Setting the flag alone does not redraw the indicator, hence the explicit repaint.
        progressIndicator.setCaptureProgress(true);
        progressIndicator.getComponent().repaint();
    }

    private void checkForPlayer()
    {
        if (mediaPlayer == null)
        {
            throw new RuntimeException("Media Player has not yet been configured");
        }
    }

    public ControlPanelButtonModel getLoopButtonModel()
    {
        return loopButtonModel;
    }

    public ControlPanelButtonModel getPauseButtonModel()
    {
        return pauseButtonModel;
    }

    public ControlPanelButtonModel getPlayButtonModel()
    {
        return playButtonModel;
    }

    public ControlPanelButtonModel getStopButtonModel()
    {
        return stopButtonModel;
    }

    public boolean isProgressControlAvailable()
    {
        return progressBarAvailable;
    }

    public boolean isSeekAvailable()
    {
        return seekAvailable;
    }

    /***
     * Create a new progress indicator such as a {@link JProgressBar}, only if a player is
     * attached to this control panel. This should only be called once per attached media
     * player.
     *
     * @return A new progress indicator
     * @throws RuntimeException If no player is present yet to configure with
     */
    private ProgressIndicator makeProgressIndicator()
    {
        // Throws before anything is built, because the slider variant needs the player to seek
        // with.
        checkForPlayer();
        final ProgressIndicator indicator;

        // The indicator type is fixed here, from whatever seekAvailable holds at this moment.
        if (seekAvailable)
        {
            indicator = new ProgressSlider(mediaPlayer, MediaPlayer.MIN_PROGRESS, MediaPlayer.MAX_PROGRESS);
            ((JSlider)indicator).setPaintTicks(false);
            ((JComponent)indicator).setToolTipText(seekToolTips);
        }
        else
        {
            indicator = new ProgressBar(MediaPlayer.MIN_PROGRESS, MediaPlayer.MAX_PROGRESS);
        }

        // Keeps the surrounding panel the same colour as the indicator it will hold.
        progressPanel.setBackground(indicator.getComponent().getBackground());
        return indicator;
    }

    /**
     * Set text for the pre-recording countdown label
     *
     * @param text The text that is displayed followed by a countdown
     * @param countdownSeconds The number of seconds to display for the countdown
     */
    public void setCountdown(String text, int countdownSeconds)
    {
        countdownText = text;
        countdownValue = countdownSeconds;
        // Shows the starting value at once, before any countdown tick arrives.
        updateCountdownText();
    }

    public void setFocusColor(Color focusColor)
    {
        this.focusColor = focusColor;
    }

    @Override
    public void setForeground(Color c)
    {
        super.setForeground(c);

        // The superclass constructor can call this override before this class's field initializers
        // run, so the labels may still be null here.
        if (countdownLabel != null)
        {
            countdownLabel.setForeground(c);
        }

        if (timeLabel != null)
        {
            timeLabel.setForeground(c);
        }
    }

    /**
     * Make this control panel aware of a new media player - this must be called before any
     * of the "set..." methods can be used on this class, and it can only be invoked once
     * per panel.
     *
     * @param player
     * @throws NullPointerException If no player was specified
     */
    void setMediaPlayer(MediaPlayer player)
    {
        // The player must be assigned before makeProgressIndicator runs, since that method throws
        // when no player is set. A null player throws NullPointerException on the next line.
        mediaPlayer = player;
        mediaPlayer.addMediaPositionListener(playbackListener);
        progressIndicator = makeProgressIndicator();
        progressIndicator.setValue(MediaPlayer.MIN_PROGRESS);
        progressIndicator.getComponent().setOpaque(false);
        // Applies any availability chosen with setProgressControlAvailable before the player was
        // attached.
        progressIndicator.getComponent().setVisible(progressBarAvailable);
        timeLabel.setVisible(progressBarAvailable);
        // Padding goes on both sides of the indicator. The plain ProgressBar gives 6 pixels on the
        // left and 6 on the right.
        final int padding = progressIndicator.getPadding();
        // Column 0 with weightx 1.0 gives the indicator all spare width. The time label sits to
        // its right in column 1.
        progressPanel.add(progressIndicator.getComponent(), new GridBagConstraints(
            0, 0,
            1, 1,
            1.0, 0.0,
            GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
            new Insets(0, padding, 0, padding), 0, 0));

        // Use the background color from the progress indicator just added
        progressPanel.setBackground(progressIndicator.getComponent().getBackground());
    }

    /**
     * Set the playback progress
     *
     * @param progressValue A value passed from the player that is between
     * {@link MediaPlayer#MIN_PROGRESS} to {@link MediaPlayer#MAX_PROGRESS}, inclusive.
     */
    public void setProgress(int progressValue)
    {
        // Valid only after setMediaPlayer; before that progressIndicator is null and this throws
        // NullPointerException.
        progressIndicator.setValue(progressValue);

        // A return to the minimum also resets the time display, so a stopped or restarted clip
        // shows 0:00.
        if (progressValue == MediaPlayer.MIN_PROGRESS)
        {
            timeLabel.setText("0:00");
        }
    }

    public void setProgressControlAvailable(boolean progressBarAvailable)
    {
        this.progressBarAvailable = progressBarAvailable;

        // Before a player is attached only the flag is stored; setMediaPlayer applies it later.
        if (progressIndicator != null)
        {
            progressIndicator.getComponent().setVisible(progressBarAvailable);
            timeLabel.setVisible(progressBarAvailable);
        }
    }

    /**
     * Enables or disables support for use of a slider-based progress indicator instead of
     * the default behavior which just permits playback of the media in the attached player.
     *
     * @param seekAvailable If true, the progress indicator will be a slider that also permits
     *        media playback seeking, otherwise the progress indicator will be a plain
     *        progress bar.
     */
    public void setSeekAvailable(boolean seekAvailable)
    {
        // Takes effect only if called before setMediaPlayer, which is where the indicator type is
        // chosen.
        this.seekAvailable = seekAvailable;
    }

    /**
     * @param toolTips Set the tooltips set on seek controls, if seeking is enabled
     */
    public void setSeekTooltips(String toolTips)
    {
        seekToolTips = toolTips;

        // With seeking on, the indicator is the slider, which is itself a component and can carry
        // the tooltip.
        if (isSeekAvailable() && progressIndicator != null)
        {
            ((JComponent) progressIndicator).setToolTipText(toolTips);
        }
    }

    /**
     * Set the time label for playback
     *
     * @param currentTimeSeconds The current playback time in seconds
     * @see #setTimeLabelVisible(boolean)
     */
    public void setTimeLabel(int currentTimeSeconds)
    {
        // Minutes are not folded into hours. For example, 125 seconds shows "2:05" and 3725
        // seconds shows "62:05".
        timeLabel.setText(String.format("%d:%02d",
                currentTimeSeconds/60, currentTimeSeconds%60));
    }

    /**
     * Enable or disable the display of the time label, even if a valid time is still
     * set on the time label.
     *
     * @param timeLabelVisible
     * @see #setTimeLabel(int)
     */
    public void setTimeLabelVisible(boolean timeLabelVisible)
    {
        timeLabel.setVisible(timeLabelVisible);
    }

    /***
     * Prepare all components for this control panel
     */
    private void setUpPanel()
    {
        setLayout(cardLayout);
        focusColor = getForeground();

        progressPanel.setOpaque(false);

        playButtonModel.getComponent().setBorderPainted(false);
        playButtonModel.getComponent().setContentAreaFilled(false);
        playButtonModel.getComponent().setMargin(BUTTON_INSETS);
        // Progress capture is switched on before playback starts, so the indicator follows
        // playback from its first update.
        playButtonModel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                captureProgress();
                mediaPlayer.playMedia();
            }
        });

        pauseButtonModel.getComponent().setBorderPainted(false);
        pauseButtonModel.getComponent().setContentAreaFilled(false);
        pauseButtonModel.getComponent().setMargin(BUTTON_INSETS);
        pauseButtonModel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Checked before pauseMedia, because pausing changes the player's playing state.
                if (mediaPlayer.isPlaying())
                {
                    progressIndicator.setCaptureProgress(false);
                }
                
                mediaPlayer.pauseMedia();
                progressIndicator.getComponent().repaint();
            }
        });

        stopButtonModel.getComponent().setBorderPainted(false);
        stopButtonModel.getComponent().setContentAreaFilled(false);
        stopButtonModel.getComponent().setMargin(BUTTON_INSETS);
        stopButtonModel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The indicator is reset before stopping, then forced to the minimum and
                // repainted, so it shows the start however the stop reports position.
                progressIndicator.reset();
                mediaPlayer.stopMedia();
                progressIndicator.setValue(MediaPlayer.MIN_PROGRESS);
                progressIndicator.getComponent().repaint();
            }
        });

        volumeSlider.setOpaque(false);
        volumeSlider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent ce) {
                // Fires on every value change, including while dragging. A change before
                // setMediaPlayer throws NullPointerException because mediaPlayer is still null.
                mediaPlayer.setVolume(volumeSlider.getValue());
            }
        });

        playbackListener = new PlaybackListener(this);

        // Paint the loop button's focus outline in this panel's focus color
        final ButtonUI buttonUI = new MetalToggleButtonUI() {
            @Override
            protected Color getFocusColor()
            {
                // Read at paint time rather than captured once, so later setFocusColor calls are
                // honoured.
                return focusColor;
            }
        };
        loopButtonModel.getComponent().setUI(buttonUI);
        loopButtonModel.getComponent().setBorderPainted(false);
        loopButtonModel.getComponent().setContentAreaFilled(false);
        loopButtonModel.getComponent().setMargin(BUTTON_INSETS);
        loopButtonModel.getComponent().setAction(new AbstractAction("Loop") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // By the time the action runs the toggle has already flipped, so isSelected gives
                // the new loop setting.
                MediaPlayerControlPanel.this.mediaPlayer.setAutoLoop(loopButtonModel.getComponent().isSelected());
            }
        });

        // The filler is given weightx 1.0 below, so it absorbs spare width and pushes the volume
        // controls to the right edge.
        final JComponent filler = new JPanel();

        filler.setOpaque(false);

        // Add everything to the progress panel
        progressPanel.add(timeLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 6), 0, 0));

        final JPanel controlPanel = new JPanel(new GridBagLayout());

        // Spans all seven columns of the button row beneath it.
        controlPanel.add(progressPanel, new GridBagConstraints(0, 0, 7, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(6, 6, 6, 6), 0, 0));
        controlPanel.add(playButtonModel.getComponent(), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 6, 0, 0), 0, 0));
        controlPanel.add(pauseButtonModel.getComponent(), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));
        controlPanel.add(stopButtonModel.getComponent(), new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));
        controlPanel.add(loopButtonModel.getComponent(), new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));
        controlPanel.add(filler, new GridBagConstraints(4, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 20, 0, 20), 0, 0));
        controlPanel.add(volumeLabel, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));
        controlPanel.add(volumeSlider, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 6), 0, 0));
        countdownPanel.add(countdownLabel);
        countdownPanel.setOpaque(false);
        controlPanel.setOpaque(false);
        blankPanel.setOpaque(false);
        // Card order matters: cardLayout.first shows the first card added, so the controls appear
        // initially.
        add(CONTROL_PANEL, controlPanel);
        add(COUNTDOWN_PANEL, countdownPanel);
        add(BLANK_PANEL, blankPanel);
        cardLayout.first(this);
    }

    /**
     * Enable or disable the display of the volume controls
     * @param volumeControlAvailable
     */
    public void setVolumeControlAvailable(boolean volumeControlAvailable)
    {
        volumeLabel.setVisible(volumeControlAvailable);
        volumeSlider.setVisible(volumeControlAvailable);
    }

    /**
     * Set the icon shown to the left of the volume slider
     *
     * @param volumeIcon An image to show to the left of the volume slider as a leading indicator
     * @see #setVolumeControlText(String)
     */
    public void setVolumeControlImage(Icon volumeIcon)
    {
        volumeLabel.setIcon(volumeIcon);
    }

    public void setVolumeControlText(String labelText)
    {
        volumeLabel.setText(labelText);
    }

    public void setVolumeControlTooltips(String volumeToolTips)
    {
        volumeLabel.setToolTipText(volumeToolTips);
        volumeSlider.setToolTipText(volumeToolTips);
    }

    /**
     * @param panelName The unique identifier for the panel to show
     * @see #COUNTDOWN_PANEL
     * @see #CONTROL_PANEL
     * @see #BLANK_PANEL
     */
    public void showPanel(String panelName)
    {
        cardLayout.show(this, panelName);
    }

    /**
     * Upate the countdown text to include the correct number of seconds
     */
    private void updateCountdownText()
    {
        // Every occurrence of the token is replaced with the current value.
        countdownLabel.setText(countdownText.replace(COUNTDOWN_SUBSTITUTION_TOKEN, String.valueOf(countdownValue)));
    }

    public void updateProgressBarColor()
    {
        if (progressIndicator != null)
        {
            // Reinstalling the UI delegate makes the indicator pick up its colours again from the
            // current look-and-feel defaults.
            progressIndicator.getComponent().updateUI();
        }
    }

    /**
     * Resets the progress indicator when the media reaches its end, unless the player loops.
     */
    private static final class PlaybackListener implements MediaPositionListener
    {
        private final MediaPlayerControlPanel controlPanel;

        PlaybackListener(MediaPlayerControlPanel controlPanel)
        {
            this.controlPanel = controlPanel;
        }

        @Override
        public void mediaAtEnd()
        {
            // When looping, the indicator is left alone so progress carries straight into the next
            // pass.
            if (!controlPanel.mediaPlayer.isAutoLoop())
            {
                controlPanel.progressIndicator.reset();
            }
        }

        @Override
        public void mediaAtStart()
        {
        }
    }

    /**
     * Simple plain vanilla progress bar
     */
    private static final class ProgressBar extends JProgressBar implements ProgressIndicator
    {
        ProgressBar(int minValue, int maxValue)
        {
            super(minValue, maxValue);
        }

        @Override
        public JComponent getComponent()
        {
            return ProgressBar.this;
        }

        @Override
        public int getPadding()
        {
            // Six pixels on each side of the bar inside the progress panel.
            return 6;
        }

        @Override
        public boolean isCaptureProgress()
        {
            // A plain bar has no capture state, so setCaptureProgress is a no-op and this is
            // always false.
            return false;
        }

        @Override
        public boolean isStopped()
        {
            return false;
        }

        @Override
        public void reset() {
            setValue(MediaPlayer.MIN_PROGRESS);
        }

        @Override
        public void setCaptureProgress(boolean capture)
        {
        }
    }
}
