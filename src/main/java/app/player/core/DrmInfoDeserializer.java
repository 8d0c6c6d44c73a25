package app.player.core;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import app.player.model.DrmConfig;

import java.lang.reflect.Type;

public class DrmInfoDeserializer implements JsonDeserializer<DrmConfig> {

    static {
        new GsonBuilder().create();
    }

    @Override
    public DrmConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // If getAsString() throws UnsupportedOperationException on the WIDEVINE entry, the URL comes from
        // its "src" child instead. When isJsonNull() is true, the config holds a null URL.
        JsonElement wv = json.getAsJsonObject().get("WIDEVINE");
        String licenseUrl = null;
        if (wv.isJsonNull()) {
            licenseUrl = null;
        } else {
            try {
                licenseUrl = wv.getAsString();
            } catch (UnsupportedOperationException e) {
                licenseUrl = wv.getAsJsonObject().get("src").getAsString();
            }
        }

        return new DrmConfig(licenseUrl);
    }
}
