/*
 * Forwards broadcasts about audio becoming noisy and media-button presses to the PlayerWrapper
 * given at construction. onReceive drops the broadcast unless LockSmithWrapper reports a valid
 * key, then calls invokeApplicationOnCreate before dispatching. The noisy case shows a toast and
 * pauses playback, while media buttons map key codes to player calls.
 */
package com.welvotra.media.audioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.valmelix.FPIntent;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.Logger;
import com.welvotra.media.audioplayer.interfaces.PlayerWrapper;

public class MusicIntentReceiver extends BroadcastReceiver {
	private PlayerWrapper mPlayerWrapper;

	public MusicIntentReceiver(PlayerWrapper playerWrapper) {
		this.mPlayerWrapper = playerWrapper;
	}

	private void handleMediaIntent(Context ctx, Intent intent) {
		if (FPIntent.getAction(intent).equals(
				AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			Toast.makeText(ctx, "Headphones disconnected.", Toast.LENGTH_SHORT)
					.show();
			mPlayerWrapper.pause();
		}

		else if (FPIntent.getAction(intent).equals(
				Intent.ACTION_MEDIA_BUTTON)) {
			KeyEvent event = (KeyEvent) intent
					.getExtras().get(Intent.EXTRA_KEY_EVENT);
			// Only key-down events act, so one press, which sends down then up, triggers a single
			// player call.
			if (event.getAction() != KeyEvent.ACTION_DOWN)
				return;

			// Key codes not listed here are ignored.
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				mPlayerWrapper.togglePlay();
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				mPlayerWrapper.stop();
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				mPlayerWrapper.pause();
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				mPlayerWrapper.play();
				break;
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!LockSmithWrapper.hasValidKey()) {
			Logger.d("LockSmithWrapper", "No key ReplacementReceiver.onReceive()");
			return;
		}

		// Runs before any player call is made.
		LockSmithWrapper.invokeApplicationOnCreate();

		handleMediaIntent(context, intent);

	}
}
