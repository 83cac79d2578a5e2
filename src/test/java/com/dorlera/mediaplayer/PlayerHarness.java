/*
 * A test fixture that stands in for a host program and records everything the library reports. It
 * is at once a log4j appender on the root logger, the initializer's error handler and a position
 * listener on the player. So log messages, escalated failures and start and end callbacks all land
 * in its thread-safe fields. make, open, show and start join the player in that order on the event
 * thread. await, onEdt and find let tests poll conditions and locate Swing components.
 */
package com.dorlera.mediaplayer;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Joins a player as a host program does (the initializer, makePlayer and initializeAndOpen on the
 * event thread, the player's component in a window) and records what the library logs and reports.
 */
final class PlayerHarness extends AppenderSkeleton implements MediaPlayerErrorHandler, MediaPositionListener
{
    static final File VIDEO = new File("src/test/resources/media/video.mp4");
    static final File AUDIO = new File("src/test/resources/media/audio.wav");
    static final File AVI = new File("src/test/resources/media/video.avi");

    /**
     * The harness is passed as the error handler, so escalated failures end up in failures.
     */
    final MediaPlayerInitializerImpl initializer = new MediaPlayerInitializerImpl(this);
    /**
     * Copy-on-write lists, because the library may log or fail on other threads while tests read
     * them.
     */
    final List<String> log = new CopyOnWriteArrayList<String>();
    final List<Throwable> failures = new CopyOnWriteArrayList<Throwable>();
    /**
     * Counts of mediaAtStart and mediaAtEnd callbacks, updated from whichever thread makes them.
     */
    final AtomicInteger starts = new AtomicInteger();
    final AtomicInteger ends = new AtomicInteger();
    MediaPlayer player;
    JFrame frame;

    PlayerHarness()
    {
        // The default options. Tests change them on the initializer before calling start.
        initializer.autoPlayOn().autoLoopOff();
        // From here on, every log4j message reaches append, until dispose removes the appender.
        Logger.getRootLogger().addAppender(this);
    }

    MediaPlayer make()
    {
        return onEdt(new Callable<MediaPlayer>()
        {
            public MediaPlayer call()
            {
                player = initializer.makePlayer();
                // Registering the harness here is what feeds starts and ends.
                player.addMediaPositionListener(PlayerHarness.this);
                return player;
            }
        });
    }

    void open(final File media)
    {
        // open makes the player itself when no test has done so, so start works on its own.
        if (player == null)
        {
            make();
        }
        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                return initializer.initializeAndOpen(media, media.toURI().toString());
            }
        });
    }

    void show()
    {
        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                frame = new JFrame("player");
                frame.getContentPane().add(player.getComponent());
                frame.pack();
                frame.setVisible(true);
                return null;
            }
        });
    }

    /** Opens the media, shows the player and waits until the native player has opened it. */
    void start(File media) throws Exception
    {
        open(media);
        show();
        await("the media at its start", new Callable<Boolean>()
        {
            public Boolean call()
            {
                return starts.get() > 0;
            }
        });
    }

    void dispose()
    {
        // The appender is removed first, so messages logged during the release below are not
        // recorded.
        Logger.getRootLogger().removeAppender(this);
        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                // A frame exists only after show or a test's own assignment. A player never shown
                // is not released here.
                if (frame != null)
                {
                    player.release();
                    frame.dispose();
                }
                return null;
            }
        });
    }

    boolean logged(String text)
    {
        for (String message : log)
        {
            // A substring match, so tests may check part of a message.
            if (message.contains(text))
            {
                return true;
            }
        }
        return false;
    }

    void awaitLog(final String text) throws Exception
    {
        // The log in the failure text is the log as it was when waiting began, since this string
        // is built once.
        await("log \"" + text + "\" in " + log, new Callable<Boolean>()
        {
            public Boolean call()
            {
                return logged(text);
            }
        });
    }

    void awaitPlaying(final boolean playing) throws Exception
    {
        await(playing ? "playing" : "not playing", new Callable<Boolean>()
        {
            public Boolean call()
            {
                return player.isPlaying() == playing;
            }
        });
    }

    int currentFrame()
    {
        return onEdt(new Callable<Integer>()
        {
            public Integer call()
            {
                return player.getCurrentFrame();
            }
        });
    }

    /** Polls the condition on the event thread until it holds; the machines are slow, so the limit is generous. */
    static void await(String what, Callable<Boolean> condition) throws Exception
    {
        // Twenty seconds from now. The condition runs on the event thread every 20 ms, and fail
        // throws an AssertionError that ends the loop.
        long deadline = System.currentTimeMillis() + 20000;
        while (!onEdt(condition))
        {
            if (System.currentTimeMillis() > deadline)
            {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static <T> T onEdt(Callable<T> task)
    {
        FutureTask<T> future = new FutureTask<T>(task);
        try
        {
            // invokeAndWait cannot be called from the event thread, so a task that is already on
            // it runs directly.
            if (SwingUtilities.isEventDispatchThread())
            {
                future.run();
            }
            else
            {
                SwingUtilities.invokeAndWait(future);
            }
            return future.get();
        }
        catch (ExecutionException e)
        {
            // Unchecked exceptions from the task are rethrown unchanged, so tests can catch their
            // real type. Checked exceptions and errors are wrapped.
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        }
        catch (Exception e)
        {
            // An interrupt or other failure of the wait itself is wrapped too.
            throw new RuntimeException(e);
        }
    }

    /** The components of the given type under root, in all windows when root is null. */
    static <T extends Component> List<T> find(Container root, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        // With no root, each window from Window.getWindows is searched in turn.
        Container[] roots = root == null ? Window.getWindows() : new Container[] {root};
        for (Container container : roots)
        {
            collect(container, type, found);
        }
        return found;
    }

    private static <T extends Component> void collect(Component component, Class<T> type, List<T> found)
    {
        // Depth first, with a component before its children in getComponents order, so get(0) is
        // the first match in that order.
        if (type.isInstance(component))
        {
            found.add(type.cast(component));
        }
        if (component instanceof Container)
        {
            for (Component child : ((Container) component).getComponents())
            {
                collect(child, type, found);
            }
        }
    }

    public void escalateCriticalFailure(Throwable cause)
    {
        // Failures are only recorded; tests assert on them.
        failures.add(cause);
    }

    public void mediaAtStart()
    {
        starts.incrementAndGet();
    }

    public void mediaAtEnd()
    {
        ends.incrementAndGet();
    }

    @Override
    protected void append(LoggingEvent event)
    {
        // Only the rendered message text is kept, without level or logger name.
        log.add(event.getRenderedMessage());
    }

    public void close()
    {
    }

    public boolean requiresLayout()
    {
        // No layout is needed, since only the message text is recorded.
        return false;
    }
}
