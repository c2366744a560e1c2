/*
 * An import plug-in that imports invoices for the one expense item of the current expense row.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class AbstractImportInvoiceForReimByItemEntry extends AbstractImportInvoicePlugin {
    public abstract DynamicObject getSelectedItem();
}
