/*
 * Keeps the app's OpenVPN profiles in memory, keyed by uuid, backed by one serialized file per
 * profile in the app's files directory and a set of uuids in private preferences. The single
 * instance loads every listed profile on first use. addProfile only touches memory, so callers
 * must then write the profile file with saveProfile and the uuid set with saveProfileList
 * themselves. removeProfile does all three at once: it drops the entry, deletes the file and
 * rewrites the set.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * The saved OpenVPN profiles: each in its own file (uuid.vp), their list in preferences.
 */
public class ProfileStore {
    static final String PREFS = "VPNList", LIST = "vpnlist", LAST = "lastConnectedProfile";
    private static ProfileStore instance;
    private final LinkedHashMap<String, ServerProfile> profiles = new LinkedHashMap<>();

    private ProfileStore(Context context) {
        // An absent set yields an empty store. A uuid whose file is missing, unreadable or of an
        // unknown class is skipped, so the store may hold fewer profiles than the list names.
        Set<String> uuids = prefs(context).getStringSet(LIST, new HashSet<>());
        for (String uuid : uuids) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(context, uuid)))) {
                ServerProfile p = (ServerProfile) in.readObject();
                profiles.put(p.getUuidString(), p);
            } catch (IOException | ClassNotFoundException ignored) {
            }
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static File file(Context context, String uuid) {
        return new File(context.getFilesDir(), uuid + ".vp");
    }

    /**
     * Synchronized so that concurrent first calls build one store. The context of the first call
     * loads it; contexts passed later are not used for loading.
     */
    public static synchronized ProfileStore getInstance(Context context) {
        if (instance == null)
            instance = new ProfileStore(context);
        return instance;
    }

    public static ServerProfile get(Context context, String uuid) {
        return getInstance(context).profiles.get(uuid);
    }

    /**
     * Scans in insertion order and returns the first profile with exactly that name, or null when
     * none matches.
     */
    public ServerProfile getProfileByName(String name) {
        for (ServerProfile p : profiles.values())
            if (p.name.equals(name))
                return p;
        return null;
    }

    public void addProfile(ServerProfile profile) {
        profiles.put(profile.getUuidString(), profile);
    }

    public void removeProfile(Context context, ServerProfile profile) {
        profiles.remove(profile.getUuidString());
        file(context, profile.getUuidString()).delete();
        saveProfileList(context);
    }

    public static void saveProfile(Context context, ServerProfile profile) {
        // Overwrites the profile's file. An IOException is rethrown unchecked, so a failed write
        // surfaces to the caller.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context, profile.getUuidString())))) {
            out.writeObject(profile);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void saveProfileList(Context context) {
        // The key set is copied, so later changes to the map can't alter the set handed to the
        // editor.
        prefs(context).edit().putStringSet(LIST, new HashSet<>(profiles.keySet())).apply();
    }

    public static void setLastUsedProfile(Context context, ServerProfile profile) {
        prefs(context).edit().putString(LAST, profile.getUuidString()).apply();
    }

    /**
     * A live view of the map: later adds and removes show through it.
     */
    public Collection<ServerProfile> getProfiles() {
        return profiles.values();
    }
}
