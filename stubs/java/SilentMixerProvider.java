/*
 * Supplies a Java Sound mixer whose clips make no sound but keep time: a clip reads its stream to
 * find its length, and start sleeps for the rest of that length on a thread, then sends STOP to
 * its listeners.
 */
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for the phone's audio output, which this machine does not have. It is a Java Sound
 * mixer whose clips play silence: a clip reads the decoded stream to learn its length, and on
 * start waits that long, then tells its listeners STOP, as a real clip does at the end of its
 * sound. Only what MicroEmulator's sampled audio player calls acts; the rest does nothing.
 */
public class SilentMixerProvider extends MixerProvider {

    private static final Mixer.Info INFO = new Mixer.Info("Silent Mixer", "express", "plays silence", "1.0") {
    };
    private static final Line.Info CLIP_INFO = new DataLine.Info(Clip.class, null);
    private final Mixer mixer = new SilentMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info == INFO) {
            return mixer;
        }
        throw new IllegalArgumentException("no such mixer: " + info);
    }

    /** What the mixer and its clips share as lines: nothing to open and no controls. */
    abstract static class SilentLine implements Line {

        public void open() {
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("no controls");
        }
    }

    static class SilentMixer extends SilentLine implements Mixer {

        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[]{CLIP_INFO};
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info) {
            return info.getLineClass().isAssignableFrom(Clip.class);
        }

        /**
         * Ignores info and always returns a new clip, whereas a real Mixer throws
         * IllegalArgumentException for a line it does not support.
         */
        public Line getLine(Line.Info info) {
            return new SilentClip();
        }

        public int getMaxLines(Line.Info info) {
            return AudioSystem.NOT_SPECIFIED;
        }

        public Line[] getSourceLines() {
            return new Line[0];
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
        }

        public void unsynchronize(Line[] lines) {
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }

        public Line.Info getLineInfo() {
            return new Line.Info(Mixer.class);
        }

        public void close() {
        }

        public boolean isOpen() {
            return true;
        }

        public void addLineListener(LineListener listener) {
        }

        public void removeLineListener(LineListener listener) {
        }
    }

    /**
     * A clip of silence. Its position is kept in microseconds; while it runs, the position is
     * the one it started from plus the time since.
     */
    static class SilentClip extends SilentLine implements Clip {

        private final List<LineListener> listeners = new ArrayList<LineListener>();
        private AudioFormat format;
        private long frames;
        private long lengthMicros;
        private long positionMicros;
        private long startedAt;
        private boolean open;
        private Thread playing;

        public void open(AudioInputStream stream) throws IOException {
            format = stream.getFormat();
            byte[] buffer = new byte[8192];
            long bytes = 0;
            for (int n; (n = stream.read(buffer)) != -1; ) {
                bytes += n;
            }
            frames = bytes / Math.max(1, format.getFrameSize());
            lengthMicros = (long) (frames * 1000000.0 / format.getFrameRate());
            positionMicros = 0;
            open = true;
        }

        public void start() {
            final Thread run;
            synchronized (this) {
                if (!open || playing != null || positionMicros >= lengthMicros) {
                    return;
                }
                startedAt = System.currentTimeMillis();
                final long wait = (lengthMicros - positionMicros) / 1000;
                run = new Thread("silent clip") {
                    public void run() {
                        try {
                            Thread.sleep(wait);
                        } catch (InterruptedException e) {
                            return;
                        }
                        synchronized (SilentClip.this) {
                            if (playing != this) {
                                return;
                            }
                            playing = null;
                            positionMicros = lengthMicros;
                        }
                        sendStop();
                    }
                };
                playing = run;
            }
            run.start();
        }

        public void stop() {
            synchronized (this) {
                if (playing == null) {
                    return;
                }
                positionMicros = getMicrosecondPosition();
                playing.interrupt();
                playing = null;
            }
            sendStop();
        }

        private void sendStop() {
            LineListener[] all;
            synchronized (listeners) {
                all = listeners.toArray(new LineListener[0]);
            }
            LineEvent event = new LineEvent(this, LineEvent.Type.STOP, getLongFramePosition());
            for (int i = 0; i < all.length; i++) {
                all[i].update(event);
            }
        }

        public synchronized long getMicrosecondPosition() {
            if (playing == null) {
                return positionMicros;
            }
            return Math.min(lengthMicros, positionMicros + (System.currentTimeMillis() - startedAt) * 1000);
        }

        public long getLongFramePosition() {
            return lengthMicros == 0 ? 0 : frames * getMicrosecondPosition() / lengthMicros;
        }

        public int getFramePosition() {
            return (int) getLongFramePosition();
        }

        public synchronized boolean isRunning() {
            return playing != null;
        }

        public boolean isActive() {
            return isRunning();
        }

        public void close() {
            stop();
            open = false;
        }

        public boolean isOpen() {
            return open;
        }

        public void addLineListener(LineListener listener) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }

        public void removeLineListener(LineListener listener) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getFrameLength() {
            return (int) frames;
        }

        public long getMicrosecondLength() {
            return lengthMicros;
        }

        /**
         * Does nothing here and leaves the clip closed, whereas a real Clip opens with this data.
         */
        public void open(AudioFormat format, byte[] data, int offset, int bufferSize) {
        }

        /**
         * Both position setters are ignored here; a real Clip moves to the position given.
         */
        public void setFramePosition(int frames) {
        }

        public void setMicrosecondPosition(long microseconds) {
        }

        public void setLoopPoints(int start, int end) {
        }

        /**
         * Does nothing here, whereas a real Clip starts and repeats its loop the given number of
         * times.
         */
        public void loop(int count) {
        }

        public void drain() {
        }

        public void flush() {
        }

        public int getBufferSize() {
            return 0;
        }

        public int available() {
            return 0;
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }

        public Line.Info getLineInfo() {
            return CLIP_INFO;
        }
    }
}
