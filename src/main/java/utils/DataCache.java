package utils;

import java.util.ArrayList;

/**
 * Keeps the stored sessions, loaded once by the tracking service, for quick reads.
 */
public class DataCache {
    private static DataCache instance;
    private ArrayList data = new ArrayList();

    public static synchronized DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    public synchronized void setData(ArrayList data) {
        this.data = data != null ? data : new ArrayList();
    }

    public synchronized ArrayList getData() {
        return data;
    }
}
