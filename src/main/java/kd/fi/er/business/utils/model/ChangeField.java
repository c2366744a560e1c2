/*
 * The field whose change makes the in/out amounts be recomputed.
 */
package kd.fi.er.business.utils.model;

public enum ChangeField {
    TAX_AMOUNT, DEDUCTIBLE_TAX, APPROVE_TAX
}
