/*
 * Whether a company may deduct the tax of invoices bought by its cost company: both are set and they
 * are one taxpayer, the same company or the same tax registration number (from the invoice cloud config).
 */
package kd.fi.er.business.utils;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class InvoiceOffsetUtils {
    public static boolean deductibleOfTaxPayer(Long companyId, Long costCompanyId) {
        if (companyId == null || costCompanyId == null) {
            return false;
        }
        if (companyId.equals(costCompanyId)) {
            return true;
        }
        String taxRegNum = getTaxRegNum(companyId);
        return StringUtils.isNotBlank(taxRegNum) && taxRegNum.equals(getTaxRegNum(costCompanyId));
    }

    private static String getTaxRegNum(Long orgId) {
        DynamicObjectCollection rows = QueryServiceHelper.query("er_invoicecloudcfg", "taxregnum", new QFilter[]{new QFilter("org", "=", orgId)});
        return rows.isEmpty() ? null : rows.get(0).getString("taxregnum");
    }
}
