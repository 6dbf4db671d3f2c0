/*
 * Renderers factory whose audio sink has PlaybackManager.sessionState as its only audio processor.
 */
package app.playback;

import android.content.Context;

import audio.CustomAudioProcessor;

import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import kotlin.jvm.internal.Intrinsics;

public class PlayerComponentFactory extends DefaultRenderersFactory {
    public PlayerComponentFactory(Context context) {
        super(context);
    }

    @Override // DefaultRenderersFactory
    protected final AudioSink buildAudioSink(Context context, boolean enableFloatOutput, boolean enableAudioTrackPlaybackParams) {
        Intrinsics.checkNotNullParameter(context, "context");
        DefaultAudioSink.Builder builder = new DefaultAudioSink.Builder(context);
        // The array's runtime type is CustomAudioProcessor[]. Storing any other AudioProcessor in it would
        // throw ArrayStoreException.
        AudioProcessor[] processors = new CustomAudioProcessor[]{PlaybackManager.sessionState};
        // Each call builds a new sink, and all of them share the same processor instance.
        builder.setAudioProcessors(processors);
        return builder.build();
    }
}
