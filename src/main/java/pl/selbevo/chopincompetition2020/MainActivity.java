/*
 * When the Flutter engine is configured, registers a method channel that turns each "startPlayer"
 * call from Dart into an intent opening VideoPlayerActivity with the call's url and timeshift
 * arguments. Calls with any other method name are ignored, and no call ever gets a result back.
 */
package pl.selbevo.chopincompetition2020;

import android.content.Intent;

import io.flutter.embedding.engine.FlutterEngine;

import io.flutter.plugin.common.MethodChannel;

public final class MainActivity extends io.flutter.embedding.android.FlutterActivity {

    /**
     * Dart code must open a channel with exactly this name for its calls to reach the handler
     * below.
     */
    private final String channelName = "flutterChannel/videoPlayer";

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        io.flutter.plugin.common.BinaryMessenger binaryMessenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        new MethodChannel(binaryMessenger, channelName)
            .setMethodCallHandler((call, result) -> {
                if ("startPlayer".equals(call.method)) {
                    Intent intent = new Intent(MainActivity.this, VideoPlayerActivity.class);
                    Object url = call.argument("url");
                    // An absent or non-string argument is stored as a null extra, so the player
                    // activity reads null for it.
                    intent.putExtra("url", url instanceof String ? (String) url : null);
                    Object timeshift = call.argument("timeshift");
                    intent.putExtra("timeshift", timeshift instanceof String ? (String) timeshift : null);
                    startActivity(intent);
                }
            });
    }
}
