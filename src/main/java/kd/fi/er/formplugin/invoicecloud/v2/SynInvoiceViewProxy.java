/*
 * The view of a bill while its invoices are imported in the background: what it would show is kept
 * as the page's synTipMessage (shown when the progress page closes); everything else goes to the view.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import kd.bos.form.IFormView;
import kd.fi.er.business.cache.ErCloudFrameworkCache;

import org.apache.commons.lang3.StringUtils;

public class SynInvoiceViewProxy {
    private final IFormView view;

    public SynInvoiceViewProxy(IFormView view) {
        this.view = view;
    }

    public IFormView getInstance() {
        return (IFormView) Proxy.newProxyInstance(IFormView.class.getClassLoader(), new Class<?>[]{IFormView.class}, (proxy, method, args) -> {
            if (method.getName().startsWith("show") && args[0] instanceof String) {
                String tip = ErCloudFrameworkCache.getValueByPageId(view.getPageId(), "synTipMessage");
                ErCloudFrameworkCache.putValueByPageId(view.getPageId(), "synTipMessage",
                        StringUtils.isBlank(tip) ? (String) args[0] : tip + "\n" + args[0]);
                return null;
            }
            try {
                return method.invoke(view, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }
}
