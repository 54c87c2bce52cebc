package stubserver;

import java.util.Map;

final class HomeApi {
    static void register(Map<String, Route> routes) {
    }
}
