package pl.selbevo.chopincompetition2020;

import android.content.Intent;

import io.flutter.embedding.engine.FlutterEngine;

import k.b.d.a.j_2;

public final class MainActivity extends io.flutter.embedding.android.d_2 {

    private final String channelName = "flutterChannel/videoPlayer";

    @Override
    public void b(FlutterEngine flutterEngine) {
        super.b(flutterEngine);
        k.b.d.a.b binaryMessenger = flutterEngine.getDartExecutor().a();
        // Only "startPlayer" is acted on; any other method name is ignored.
        new j_2(binaryMessenger, channelName)
            .a((call, result) -> {
                if ("startPlayer".equals(call.a)) {
                    Intent intent = new Intent(MainActivity.this, VideoPlayerActivity.class);
                    // A missing or non-String argument is put as a null extra, so
                    // VideoPlayerActivity reads null for it.
                    Object url = call.a("url");
                    intent.putExtra("url", url instanceof String ? (String) url : null);
                    Object timeshift = call.a("timeshift");
                    intent.putExtra("timeshift", timeshift instanceof String ? (String) timeshift : null);
                    startActivity(intent);
                }
            });
    }
}
