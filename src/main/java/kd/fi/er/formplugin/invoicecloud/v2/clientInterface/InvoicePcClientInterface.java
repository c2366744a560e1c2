/*
 * An import plug-in of a PC form.
 */
package kd.fi.er.formplugin.invoicecloud.v2.clientInterface;

public interface InvoicePcClientInterface {
}
