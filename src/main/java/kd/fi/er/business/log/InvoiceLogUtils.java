/*
 * The invoice log: what the invoice flows received and did, written through the platform log.
 */
package kd.fi.er.business.log;

import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.common.model.invoice.InvoiceVO;

public class InvoiceLogUtils {
    private static final Log log = LogFactory.getLog(InvoiceLogUtils.class);

    /**
     * The enum name shows in the log text as the bracketed label.
     */
    public enum InvoiceOpType {
        INVOICE_IMPORT_INFO, INVOICE_ORI_INFO, WEB_REQUEST
    }

    public static void insertLog(InvoiceOpType opType, String billNo, String title, String content) {
        // Written at info level through placeholders: the operation label in brackets, then the
        // bill number, the title and the content.
        log.info("【{}】{} {}：{}", opType, billNo, title, content);
    }

    public static void insertBatchLog(InvoiceOpType opType, String billNo, String title, List<InvoiceVO> invoiceVOs) {
        // The whole list becomes one fastjson string, so an import of many invoices gives one long
        // info entry.
        insertLog(opType, billNo, title, JSON.toJSONString(invoiceVOs));
    }

    public static void insertErrorLog(String billNo, Throwable e) {
        // Logged at error level with the throwable's stack trace, under a fixed prefix followed by
        // the bill number.
        log.error("【发票日志】" + billNo, e);
    }
}
