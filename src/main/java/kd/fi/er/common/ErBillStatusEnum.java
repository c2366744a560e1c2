/*
 * Bill statuses; toString() gives the status letter stored in billstatus.
 */
package kd.fi.er.common;

public enum ErBillStatusEnum {
    A, B, C, D, E, F, G, H, I
}
