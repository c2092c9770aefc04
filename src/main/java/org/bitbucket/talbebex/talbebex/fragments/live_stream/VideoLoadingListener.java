/*
 * Abstract ExoPlayer event listener that declares no members of its own.
 */
package org.bitbucket.talbebex.talbebex.fragments.live_stream;

import com.google.android.exoplayer2.ExoPlayer;

public abstract class VideoLoadingListener implements ExoPlayer.EventListener {
}
