/*
 * Stores a video compressor's description and its settings under preference keys built from a
 * component key, and later restores them. On save, the description and each setting the compressor
 * supports are written to the prefs. On load, the first candidate whose description matches the
 * saved one is chosen, and the stored settings are copied into it.
 */
package results.nativebuffered.mv;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.RProp;
import thunderheadeng.util.RWProp;
import thunderheadeng.util.TeciProps;
import thunderheadeng.util.TypedProp;
import thunderheadeng.video.IVideoCompressor;

/**
 * Saves and restores video compressor settings in preferences.
 */
public class VideoCompressorPrefs {

    private final TypedProp<String> DESCRIPTION;

    private final PrefInfo<UnitDouble> QUALITY;
    private final PrefInfo<UnitDouble> DATARATE;
    private final PrefInfo<Integer> KEYFRAME_INTERVAL;
    
    private final List<PrefInfo<?>> d_all;

    public VideoCompressorPrefs(String key) {
        // The description is kept outside d_all because it identifies the compressor rather than
        // configuring it.
        DESCRIPTION = newPref(key,IVideoCompressor.DESCRIPTION,"compressor.name");
            
        QUALITY = newPrefInfo(key,IVideoCompressor.QUALITY,"compressor.quality");
        DATARATE = newPrefInfo(key,IVideoCompressor.DATARATE,"compressor.datarate");
        KEYFRAME_INTERVAL = newPrefInfo(key,IVideoCompressor.KEYFRAME_INTERVAL,"compressor.frameinterval");
        
        // Lists the settings that save and initCompressor iterate over.
        d_all = Arrays.asList(QUALITY,DATARATE,KEYFRAME_INTERVAL);
    }
    
    private static <T> PrefInfo<T> newPrefInfo(String componentkey, RWProp<T> prop,String suffix) {
        return new PrefInfo<T>(newPref(componentkey,prop,suffix),prop);
    }
    
    private static <T> TypedProp<T> newPref(String componentkey, RProp<T> prop,String suffix) {
        // For example, a component key "movie" with the suffix "compressor.quality" gives the key
        // "movie.compressor.quality".
        String key = componentkey + '.' + suffix;
        // Uses the property's default value when it has one; otherwise the pref is typed by class
        // alone.
        return (prop.defVal==null)?new TypedProp<T>(key,prop.type)
                                  :new TypedProp<T>(key,prop.defVal);
    } 
    
    private static class PrefInfo<T> {
        public final TypedProp<T> pref;
        public final RWProp<T> cprop;
        public PrefInfo(TypedProp<T> pref, RWProp<T> cprop) {
            this.pref = pref;
            this.cprop = cprop;
        }
    }

    // save compressor settings to prefs object
    public void save(TeciProps p, IVideoCompressor compressor) {
        // A null compressor clears only the description, which makes a later load return null; the
        // stored settings stay in place.
        if (compressor == null) {
            p.remove(DESCRIPTION);
            return;
        }

        p.set(DESCRIPTION,compressor.get(IVideoCompressor.DESCRIPTION));

        for (PrefInfo pi : d_all) {
            // Unsupported settings are skipped, so any values saved earlier for them are kept.
            if (compressor.isSupported(pi.cprop)) { p.set(pi.pref,compressor.get(pi.cprop)); }
        }
    }

    // find the previously saved compressor among the candidates
    public IVideoCompressor load(TeciProps p,List<IVideoCompressor> candidates) {            
        
        // Returns null when there are no candidates or no saved description.
        if (candidates.isEmpty()) { return null; }
        
        String desc = p.get(DESCRIPTION);

        if (desc == null || desc.isEmpty()) { return null; }

        // try to recall the previous compressor by name
        Optional<IVideoCompressor> best = candidates.stream()
                                          .filter(c->(c.get(IVideoCompressor.DESCRIPTION)).equals(desc))
                                          .findFirst();

        // if found, init compressor settings from prefs, return compressor
        best.ifPresent(i->{ initCompressor(i,p); });
        // If several candidates share the description, the first one wins, and its settings are
        // filled in before it is returned.
        return best.orElse(null);
    }

    // init compressor from prefs
    private void initCompressor(IVideoCompressor c, TeciProps p) {

        for (PrefInfo pi : d_all) {
            // Copies each stored value into the compressor, but only for the settings the
            // compressor supports.
            if (c.isSupported(pi.cprop)) { c.set(pi.cprop,p.get(pi.pref)); }
        }
    }
}
