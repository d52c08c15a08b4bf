package net.zenrifen.widgets;

import android.content.Context;
import android.media.MediaPlayer;

public class MediaUtils {

    /**
     * Plays a raw sound resource once and releases the player when done.
     */
    public static void playResource(Context context, int rawResId) {
        MediaPlayer player = MediaPlayer.create(context, rawResId);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
