// Stand-in for the Flutter embedding's FlutterActivity (not served by any registry we reach): it makes
// an engine when created and hands it to configureFlutterEngine, where the app sets up its channels.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** The engine made in onCreate; the host side reaches the Dart messenger through it. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
