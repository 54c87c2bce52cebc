package stubserver;

import java.util.Map;

final class AccountApi {
    static void register(Map<String, Route> routes) {
    }
}
