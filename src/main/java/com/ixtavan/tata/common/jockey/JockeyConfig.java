/*
 * Keeps a process-wide static list of event path strings. registerJockeyEvents appends to it, and
 * getJockeyEvents returns a fresh array copy in registration order.
 */
package com.ixtavan.tata.common.jockey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JockeyConfig {

    private static List<String> JockeyActionsPackages = new ArrayList<>();

    public static void registerJockeyEvents(String[] eventPaths) {
        // Null or empty input is ignored. Duplicates are kept, not filtered.
        if (eventPaths == null || eventPaths.length == 0) {
            return;
        }
        JockeyActionsPackages.addAll(Arrays.asList(eventPaths));
    }

    public static String[] getJockeyEvents() {
        String[] paths = new String[JockeyActionsPackages.size()];
        JockeyActionsPackages.toArray(paths);
        return paths;
    }

}
