package app.player.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The switch element of a SMIL file: the video variants to choose from.
 */
public class SmilMedia {

    private List<Variant> video;

    /**
     * The variants that fit into a screen of the given size.
     */
    public List<Variant> getVariants(int width, int height) {
        List<Variant> result = new ArrayList<>();
        if (video != null) {
            for (Variant variant : video) {
                if (variant.getWidth() <= width && variant.getHeight() <= height) {
                    result.add(variant);
                }
            }
        }
        return result;
    }

    /**
     * The variant with the highest bitrate.
     */
    public static Variant selectBest(List<Variant> variants) {
        Variant best = variants.get(0);
        for (Variant variant : variants) {
            if (variant.getBitrate() > best.getBitrate()) {
                best = variant;
            }
        }
        return best;
    }
}
