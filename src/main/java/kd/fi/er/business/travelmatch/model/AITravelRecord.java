/*
 * A travel record matched by the AI trip service; an import may carry one.
 */
package kd.fi.er.business.travelmatch.model;

public class AITravelRecord {
}
