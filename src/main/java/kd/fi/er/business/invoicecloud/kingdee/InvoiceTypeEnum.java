/*
 * Invoice type codes.
 */
package kd.fi.er.business.invoicecloud.kingdee;

public enum InvoiceTypeEnum {
    key_11("11");

    /**
     * The code string given in the declaration, for example "11" for key_11; getValue returns it.
     */
    private final String value;

    InvoiceTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
