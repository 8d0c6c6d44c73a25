package app.player.core;

import f.b.c.j_2;
import f.b.c.k_2;
import f.b.c.l_2;

import app.player.model.DrmConfig;

import java.lang.reflect.Type;

public class DrmInfoDeserializer implements k_2<DrmConfig> {

    static {
        new f.b.c.g_2().a();
    }

    @Override
    public DrmConfig a(l_2 json, Type typeOfT, j_2 context) {
        // If h() throws UnsupportedOperationException on the WIDEVINE entry, the URL comes from
        // its "src" child instead. When j() is true, the config holds a null URL.
        l_2 wv = json.f().a("WIDEVINE");
        String licenseUrl = null;
        if (wv.j()) {
            licenseUrl = null;
        } else {
            try {
                licenseUrl = wv.h();
            } catch (UnsupportedOperationException e) {
                licenseUrl = wv.f().a("src").h();
            }
        }

        return new DrmConfig(licenseUrl);
    }
}
