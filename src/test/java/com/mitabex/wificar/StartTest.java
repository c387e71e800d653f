/*
 * Checks what the screen shows and plays on start and what several top bar tabs do. It covers the
 * nine tab icons, the running timer, rocker placement by right_hand_mode, the background music and
 * click sounds, and the back tab. The activity only sends an intent for the music, so one test
 * builds MusicService from that intent with Robolectric and reads its player by reflection.
 */
package com.mitabex.wificar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitabex.wificar.service.MusicService;
import com.mitabex.wificar.tools.PreferencesHelper;
import com.mitabex.wificar.utils.SoundUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class StartTest extends DeviceTestBase {
    @Test
    public void startShowsTabsTimerAndTheChosenLayout() throws Exception {
        launch();
        AdapterView<?> bar = activity.findViewById(R.id.bar_device_top_list_view);
        assertEquals(9, bar.getChildCount());
        for (int i = 0; i < bar.getChildCount(); i++) {
            assertTrue(((ImageView) bar.getChildAt(i)).getDrawable() != null);
        }
        TextView timer = activity.findViewById(R.id.view_control_device_timer);
        // The timer counts on the looper clock, so waitFor's idling is what moves it past 00:00.
        waitFor(() -> timer.getText().toString().matches("00:0[1-9]"));
        tapTab(R.string.tab_control_mode);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.device_control_mode).getVisibility());
        View rocker = activity.findViewById(R.id.view_control_device_left_rocker);
        // Normally the left rocker lies wholly left of x=320. With right_hand_mode, checked below,
        // it starts right of 320, so the sides swap.
        assertTrue(rocker.getRight() < 320);

        controller.pause().stop().destroy();
        // Written before the next launch, since the activity reads it while starting.
        PreferencesHelper.putBooleanValue(RuntimeEnvironment.getApplication(), "right_hand_mode", true);
        launch();
        tapTab(R.string.tab_control_mode);
        rocker = activity.findViewById(R.id.view_control_device_left_rocker);
        assertTrue(rocker.getLeft() > 320);
    }

    @Test
    public void lightControlStopsMusicAndClicks() throws Exception {
        launch();
        // Takes the intent the activity started. music_raw carries the raw resource to play.
        Intent music = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(R.raw.control, music.getIntExtra("music_raw", 0));
        // Gives every source empty media info, so the Robolectric MediaPlayer accepts any data
        // source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Runs onCreate, then onStartCommand with flags 0 and start id 1, as a real start would.
        MusicService service = Robolectric.buildService(MusicService.class, music).create().startCommand(0, 1).get();
        MediaPlayer player = ReflectionHelpers.getField(service, "mediaPlayer");
        assertTrue(player.isPlaying() && player.isLooping());

        tapTab(R.string.tab_light_control);
        // key_music_voice turns true, and the music service is stopped.
        assertTrue(PreferencesHelper.getSharedPreferences(activity).getBoolean("key_music_voice", false));
        assertEquals(MusicService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        SoundPool sounds = ReflectionHelpers.getStaticField(SoundUtils.class, "soundPool");
        shadowOf(sounds).clearPlayed();
        tapTab(R.string.tab_turn_180);
        // While muted, tab taps play no touch sound.
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.touch));

        tapTab(R.string.tab_light_control);
        // A second tap reverses it all: the flag is false, the music starts again with the same
        // resource, and taps click.
        assertFalse(PreferencesHelper.getSharedPreferences(activity).getBoolean("key_music_voice", true));
        assertEquals(R.raw.control, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getIntExtra("music_raw", 0));
        tapTab(R.string.tab_turn_180);
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.touch));
    }

    @Test
    public void backTabLeavesTheActivity() {
        launch();
        tapTab(R.string.tab_back);
        // isFinishing is true once finish() has been called.
        assertTrue(activity.isFinishing());
    }
}
