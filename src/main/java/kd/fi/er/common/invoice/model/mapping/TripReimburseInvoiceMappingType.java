/*
 * The trip reimbursement bill's field keys that the invoice code reads.
 */
package kd.fi.er.common.invoice.model.mapping;

/**
 * Field keys are instance fields, so callers read them through the shared instance. For example,
 * getInvoiceBillMappingType().costCompanyKey gives "costcompany".
 */
public class TripReimburseInvoiceMappingType {
    /**
     * getInvoiceBillMappingType returns this one object on every call.
     */
    private static final TripReimburseInvoiceMappingType TRIP_REIMBURSE = new TripReimburseInvoiceMappingType();

    public final String companyKey = "company";
    public final String costCompanyKey = "costcompany";
    public final String taxAmountKey = "taxamount";
    public final String deductibleTaxKey = "deductibletax";
    public final String offsetKey = "offset";

    public static TripReimburseInvoiceMappingType getInvoiceBillMappingType() {
        return TRIP_REIMBURSE;
    }
}
