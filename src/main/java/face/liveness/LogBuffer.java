package face.liveness;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static warning and file lists.
 */
abstract class LogBuffer {

    /**
     * warnList is private and accessed only through synchronized methods; the other lists are
     * package fields replaced wholesale without locking.
     */
    private static JSONArray warnList = new JSONArray();
    static JSONArray pictureList = new JSONArray();
    static JSONArray videoList = new JSONArray();
    static JSONArray extraList = new JSONArray();

    static void clearLists() {
        // New arrays are created rather than cleared, so arrays handed out earlier keep their old
        // entries.
        warnList = new JSONArray();
        pictureList = new JSONArray();
        videoList = new JSONArray();
        extraList = new JSONArray();
    }

    /**
     * Adds or replaces a warning code and its base64-encoded file.
     *
     * @param warnCode the warning code
     * @param base64FileString the base64-encoded file content
     */
    static synchronized void addWarning(String warnCode, String base64FileString) {
        try {
            // Keeps at most one entry per warnCode: an existing one is removed and the new one is
            // appended at the end.
            for (int i = 0; i < warnList.length(); i++) {
                String b = warnList.getJSONObject(i).getString("warnCode");
                // A null warnCode throws here, and the catch drops the call without adding
                // anything.
                if (warnCode.equals(b)) {
                    warnList.remove(i);
                    break;
                }
            }
            JSONObject js = new JSONObject();
            js.putOpt("warnCode", warnCode);
            js.putOpt("base64FileString", base64FileString);
            warnList.put(js);
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces each non-null list's contents.
     *
     * @param pictures picture entries
     * @param videos video entries
     * @param extra extra entries
     */
    static void setFileLists(ArrayList pictures, ArrayList videos, ArrayList extra) {
        try {
            // Each list is rebuilt in its own try, so a failure in one leaves the others updated;
            // a null argument keeps the current list.
            if (pictures != null) {
                pictureList = new JSONArray();
                for (int i = 0; i < pictures.size(); i++) {
                    pictureList.put(pictures.get(i));
                }
            }
        } catch (Exception ignored) {
        }
        try {
            if (videos != null) {
                videoList = new JSONArray();
                for (int i = 0; i < videos.size(); i++) {
                    videoList.put(videos.get(i));
                }
            }
        } catch (Exception ignored) {
        }
        try {
            if (extra != null) {
                extraList = new JSONArray();
                for (int i = 0; i < extra.size(); i++) {
                    extraList.put(extra.get(i));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the warning array.
     *
     * @return the warning array
     */
    static synchronized JSONArray getWarnList() {
        // Returns the live array, not a copy; later addWarning calls show up in it until
        // clearLists swaps it out.
        return warnList;
    }

}
