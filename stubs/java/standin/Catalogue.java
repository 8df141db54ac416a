// Stand-in data: the provider's catalogue (categories, channels, catch-up guide,
// movies, series) read from stubs/data/catalogue.json. Used by the stand-in host
// (to fill its database stand-in) and by the stand-in provider API of the portal.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class Catalogue {

    private static Catalogue one;
    private final JSONObject root;
    /** Guide times are minutes relative to this moment (epoch seconds, whole minute). */
    public final long base;
    public final String user, pass;

    private Catalogue(JSONObject root, long base) {
        this.root = root;
        this.base = base;
        this.user = root.optString("user");
        this.pass = root.optString("pass");
    }

    /** The catalogue, its guide anchored at the current time of the first call. */
    public static synchronized Catalogue get() {
        if (one == null) one = load(System.currentTimeMillis() / 60000L * 60L);
        return one;
    }

    public static Catalogue load(long baseSec) {
        try (InputStream in = Catalogue.class.getResourceAsStream("/catalogue.json")) {
            String s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new Catalogue(new JSONObject(s), baseSec);
        } catch (Exception e) {
            throw new IllegalStateException("catalogue.json not on the class path", e);
        }
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    public List<JSONObject> liveCategories() { return list(root.optJSONArray("live_categories")); }
    public List<JSONObject> liveStreams() { return list(root.optJSONArray("live_streams")); }
    public List<JSONObject> movies() { return list(root.optJSONArray("movies")); }
    public List<JSONObject> series() { return list(root.optJSONArray("series")); }

    /** Channels of one category, in catalogue order. */
    public List<JSONObject> liveStreams(String categoryId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : liveStreams()) if (o.optString("category_id").equals(categoryId)) out.add(o);
        return out;
    }

    /** One channel's guide as the provider sends it (epg_listings rows: title base64, times in seconds). */
    public List<JSONObject> epg(String streamId) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = root.optJSONObject("epg") == null ? null : root.optJSONObject("epg").optJSONArray(streamId);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long now = System.currentTimeMillis() / 1000L;
        for (JSONObject p : list(a)) {
            long start = base + p.optLong("start_min") * 60L;
            long stop = start + p.optLong("dur_min") * 60L;
            JSONObject o = new JSONObject();
            try {
                o.put("id", p.optString("id"));
                o.put("epg_id", streamId);
                o.put("channel_id", streamId);
                o.put("title", b64(p.optString("title")));
                o.put("description", b64(""));
                o.put("start", f.format(new Date(start * 1000L)));
                o.put("end", f.format(new Date(stop * 1000L)));
                o.put("start_timestamp", String.valueOf(start));
                o.put("stop_timestamp", String.valueOf(stop));
                o.put("now_playing", start <= now && now < stop ? 1 : 0);
                o.put("has_archive", p.optInt("has_archive"));
            } catch (Exception ignored) {}
            out.add(o);
        }
        return out;
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}
