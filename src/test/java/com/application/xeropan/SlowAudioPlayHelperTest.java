package com.application.xeropan;

import static com.application.xeropan.ContentActivityTest.page;
import static com.application.xeropan.ContentActivityTest.play;
import static com.application.xeropan.ContentActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import com.application.xeropan.core.AudioItem;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.views.Content.ContentAudio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The theory page's sound replayed: each fresh start alternates normal and slow speed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SlowAudioPlayHelperTest.ShadowSpeedMediaPlayer.class)
public class SlowAudioPlayHelperTest {

    /** Robolectric's media player, keeping the playback speed it is given (its own has none). */
    @Implements(MediaPlayer.class)
    public static class ShadowSpeedMediaPlayer extends ShadowMediaPlayer {
        /**
         * Starts at speed 1, so a read before the app sets anything reports normal speed.
         */
        private PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    @Before
    public void api() throws Exception {
        AppRun.api();
        // MediaInfo takes a 1000 ms duration and a 100 ms preparation delay, so each play ends on
        // its own after a second of simulated playback and the loop can wait for STOPPED.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://media.example.com/audio/coffee.mp3"),
                new ShadowMediaPlayer.MediaInfo(1000, 100));
    }

    @Test
    public void replaysAlternateNormalAndSlowSpeed() {
        signIn(false, false);
        ContentActivity_ player = play(102, LessonType.LESSON);
        ContentAudio audio = (ContentAudio) ((android.view.ViewGroup) page(player).findViewById(R.id.container)).getChildAt(0);

        List<Float> speeds = new ArrayList<>();
        for (int replay = 0; replay < 3; replay++) {
            audio.findViewById(R.id.contentAudioPlayButton).performClick();
            // The AudioItem is read again after every click, straight from the view's private
            // field.
            AudioItem item = ReflectionHelpers.getField(audio, "audioItem");
            assertTrue(AppRun.runUntil(() -> item.getState() == AudioItem.State.PLAYING, 5000));
            // The speed is read while the state is PLAYING, after the app has chosen the speed for
            // this start.
            speeds.add(item.getMediaPlayer().getPlaybackParams().getSpeed());
            // Waiting for STOPPED makes the next click a new start rather than a tap on a sound
            // that is still playing.
            assertTrue(AppRun.runUntil(() -> item.getState() == AudioItem.State.STOPPED, 5000));
        }
        // The three starts must give 1, then 0.7, then 1 again.
        assertEquals(Arrays.asList(1f, 0.7f, 1f), speeds);
    }
}
