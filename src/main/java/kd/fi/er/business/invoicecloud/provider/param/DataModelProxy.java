/*
 * The bill's data as the invoice validators see it.
 */
package kd.fi.er.business.invoicecloud.provider.param;

import kd.bos.entity.datamodel.IDataModel;

public class DataModelProxy {
    private final IDataModel model;

    public DataModelProxy(IDataModel model) {
        this.model = model;
    }

    public Object getValue(String key) {
        return model.getValue(key);
    }
}
