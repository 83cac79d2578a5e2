/*
 * Runs a standalone player for the one media file named on the command line. It sets up log4j's
 * basic console logging. Then, on the Swing event thread, it configures an initializer, makes the
 * player, opens the file and puts the player's component in a frame. Closing that frame releases
 * the player and then disposes the window.
 */
package com.dorlera.mediaplayer.example;

import com.dorlera.mediaplayer.MediaPlayer;
import com.dorlera.mediaplayer.MediaPlayerErrorHandler;
import com.dorlera.mediaplayer.MediaPlayerInitializer;
import com.dorlera.mediaplayer.MediaPlayerInitializerImpl;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.BasicConfigurator;

/**
 * Shows a media player for the file named on the command line, as a host program does.
 */
public final class MediaPlayerExample
{
    private MediaPlayerExample()
    {
    }

    public static void main(String[] args)
    {
        // Any other argument count prints the usage and exits with status 2, before logging or
        // Swing is set up.
        if (args.length != 1)
        {
            System.err.println("usage: MediaPlayerExample MEDIA_FILE");
            System.exit(2);
        }
        final File file = new File(args[0]);
        BasicConfigurator.configure();

        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // Critical failures are only printed, so the window stays open after one.
                MediaPlayerInitializer initializer = new MediaPlayerInitializerImpl(new MediaPlayerErrorHandler()
                {
                    public void escalateCriticalFailure(Throwable cause)
                    {
                        System.err.println("Media player failure: " + cause);
                        cause.printStackTrace();
                    }
                });
                // The control panel and the play options are set on the initializer before
                // makePlayer and initializeAndOpen are called.
                initializer.getControlPanel().setSeekAvailable(true);
                initializer.getControlPanel().getLoopButtonModel().setText("Loop", "Play again and again");
                initializer.autoPlayOn().autoLoopOff();

                final MediaPlayer player = initializer.makePlayer();
                initializer.initializeAndOpen(file, file.toURI().toString());

                JFrame frame = new JFrame("Dorlera media player - " + file.getName());
                // Closing is left to the listener below, so that the player is released before its
                // window goes away.
                frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                frame.addWindowListener(new WindowAdapter()
                {
                    @Override
                    public void windowClosing(WindowEvent e)
                    {
                        player.release();
                        e.getWindow().dispose();
                    }
                });
                frame.getContentPane().add(player.getComponent());
                frame.pack();
                frame.setVisible(true);
            }
        });
    }
}
