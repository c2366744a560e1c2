/*
 * The registered implementation of an extension interface (java.util.ServiceLoader), one per
 * interface, or null when none is registered.
 */
package kd.fi.er.business.invoicecloud.provider.service.factory;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

public class InvoiceServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static Object getSingletonService(Class<?> type) {
        return SERVICES.computeIfAbsent(type, t -> {
            Iterator<?> services = ServiceLoader.load(t).iterator();
            return services.hasNext() ? services.next() : null;
        });
    }
}
