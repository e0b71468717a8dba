/*
 * Checks file playback through the media wrappers. MediaWrappers.setPlayerDataSource gives a
 * MediaPlayer a MediaDataSource over a recorded file. MediaDataSourceBridge serves the same file
 * from a local HTTP server, answering whole requests and byte ranges. Before each test a file of
 * 20,000 seeded random bytes is written. Paths bridged by the tests are registered against one
 * consumer object, whose registrations are released after each test.
 */
package com.valmelix.transformer.wrapper.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaDataSource;
import android.media.MediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackTest {

    /** A player that keeps the data source the wrapper hands it. */
    static class RecordingPlayer extends MediaPlayer {
        /**
         * Captures the source the wrapper passes, so the test can read the bytes back through it.
         */
        MediaDataSource source;

        @Override
        public void setDataSource(MediaDataSource dataSource) {
            source = dataSource;
            super.setDataSource(dataSource);
        }
    }

    private File recording;
    private byte[] audio;
    /**
     * Any object can serve as the consumer; this same one is passed to bridgePath and to
     * releaseConsumer.
     */
    private final Object consumer = new Object();

    @Before
    public void recordAFile() throws IOException {
        audio = new byte[20_000];
        // A fixed seed writes the same bytes on every run, so failures repeat.
        new Random(7).nextBytes(audio);
        recording = new File(RuntimeEnvironment.getApplication().getFilesDir(), "memo.m4a");
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(audio);
        }
    }

    @After
    public void releaseTheBridge() {
        MediaDataSourceBridge.getInstance().releaseConsumer(consumer);
    }

    @Test
    public void aRecordedFilePlaysThroughTheBridgedDataSource() throws IOException {
        // Registers media info with a 1000 ms length and no preparation delay under the key
        // Robolectric gives a MediaDataSource, so the shadow can prepare the bridged source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((MediaDataSource) null), new ShadowMediaPlayer.MediaInfo(1000, 0));
        RecordingPlayer player = new RecordingPlayer();

        // A file path becomes a MediaDataSource, recorded in player.source, that reads the file's
        // bytes.
        MediaWrappers.setPlayerDataSource(player, recording.getPath());
        player.prepare();
        player.start();

        assertTrue(player.isPlaying());
        assertEquals(audio.length, player.source.getSize());
        byte[] read = new byte[audio.length];
        int n = 0;
        // readAt may return fewer bytes than requested, so reading continues from offset n until
        // all 20,000 bytes are in.
        while (n < read.length) {
            n += player.source.readAt(n, read, n, read.length - n);
        }
        assertArrayEquals(audio, read);

        // Releasing through the wrapper must leave the player in END, the state that release
        // gives.
        MediaWrappers.releasePlayer(player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void theLocalServerAnswersWholeAndRangeRequests() throws IOException {
        // bridgePath registers the file for consumer and returns a URI on the local server.
        String url = MediaDataSourceBridge.getInstance().bridgePath(recording.getPath(), consumer).getUri();
        assertTrue(url, url.startsWith("http://localhost:"));

        HttpURLConnection whole = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, whole.getResponseCode());
        assertArrayEquals(audio, readAll(whole.getInputStream()));

        HttpURLConnection part = (HttpURLConnection) new URL(url).openConnection();
        // The range is inclusive at both ends: 100 to 4195 is 4096 bytes, so the copy ends at
        // 4196, and Content-Range states the total of 20000.
        part.setRequestProperty("Range", "bytes=100-4195");
        assertEquals(206, part.getResponseCode());
        assertEquals("bytes 100-4195/20000", part.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(audio, 100, 4196), readAll(part.getInputStream()));

        HttpURLConnection tail = (HttpURLConnection) new URL(url).openConnection();
        // An open-ended range runs to the last byte, here 19990 to 19999, ten bytes.
        tail.setRequestProperty("Range", "bytes=19990-");
        assertEquals(206, tail.getResponseCode());
        assertArrayEquals(Arrays.copyOfRange(audio, 19990, 20000), readAll(tail.getInputStream()));
    }

    @Test
    public void aRangeWithLeadingZerosIsReadAsDecimal() throws IOException {
        String url = MediaDataSourceBridge.getInstance().bridgePath(recording.getPath(), consumer).getUri();
        HttpURLConnection part = (HttpURLConnection) new URL(url).openConnection();
        // Read as decimal, 0100-0163 is 100 to 163 inclusive, 64 bytes, hence the copy end of 164.
        part.setRequestProperty("Range", "bytes=0100-0163");
        assertEquals(206, part.getResponseCode());
        assertArrayEquals(Arrays.copyOfRange(audio, 100, 164), readAll(part.getInputStream()));
    }

    @Test(expected = IOException.class)
    public void anUnknownIdGetsNoAnswer() throws IOException {
        String url = MediaDataSourceBridge.getInstance().bridgePath(recording.getPath(), consumer).getUri();
        // Keeps the URI up to its last slash and replaces the final segment with one no file was
        // bridged under; the expected IOException comes from reading the response code.
        HttpURLConnection other = (HttpURLConnection) new URL(url.substring(0, url.lastIndexOf('/') + 1) + "nothing").openConnection();
        other.getResponseCode();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops when a read returns 0 or -1, then closes the stream itself.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
