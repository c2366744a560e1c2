/*
 * An import plug-in of a page where the user picks the expense items the invoices go to.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class AbstractImportInvoiceNonautoPlugin extends AbstractImportInvoicePlugin {
    public abstract List<DynamicObject> getSelectedItems();
}
