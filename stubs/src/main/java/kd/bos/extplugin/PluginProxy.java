// Platform stand-in: calls the extension plug-ins registered for an extension point.
package kd.bos.extplugin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class PluginProxy<T> {
    private static final Map<String, List<Object>> PLUGINS = new ConcurrentHashMap<>();
    private final String point;

    private PluginProxy(String point) {
        this.point = point;
    }

    public static <T> PluginProxy<T> create(Object context, Class<T> type, String point, Object filter) {
        return new PluginProxy<>(point);
    }

    /** Host side: registers an extension plug-in for the point. */
    public static void register(String point, Object plugin) {
        PLUGINS.computeIfAbsent(point, k -> new CopyOnWriteArrayList<>()).add(plugin);
    }

    @SuppressWarnings("unchecked")
    public void callReplace(Function<T, ?> call) {
        for (Object plugin : PLUGINS.getOrDefault(point, new CopyOnWriteArrayList<>())) {
            call.apply((T) plugin);
        }
    }
}
