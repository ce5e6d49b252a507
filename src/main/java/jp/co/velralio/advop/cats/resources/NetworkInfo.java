package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

/** The "network_info" object of system/get_machine_network_info, kept as a loose map. */
public class NetworkInfo {

    private final HashMap<String, Object> map;

    /**
     * Stores the given map itself; a null map is kept as null.
     */
    public NetworkInfo(HashMap<String, Object> map) {
        this.map = map;
    }

    /**
     * Returns the stored map itself, which is null when the answer lacked "network_info".
     */
    public HashMap<String, Object> getMap() {
        return map;
    }
}
