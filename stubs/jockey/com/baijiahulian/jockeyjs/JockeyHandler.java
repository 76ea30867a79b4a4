// Stand-in for the Jockey JS bridge handler: performs one event sent by the page's JavaScript.
package com.baijiahulian.jockeyjs;

import java.util.Map;

public interface JockeyHandler {
    void perform(Map<String, Object> payload);
}
