/*
 * An import plug-in of a mobile form; the invoice cloud's picker answers with the named custom event.
 */
package kd.fi.er.formplugin.invoicecloud.v2.clientInterface;

public interface InvoiceMobClientInterface {
    String getCustomeEventName();
}
