package stubserver;

import java.util.Map;

final class MineApi {
    static void register(Map<String, Route> routes) {
    }
}
