/*
 * Trips of a trip reimbursement shown on the mobile trip page.
 */
package kd.fi.er.business.utils;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;

public class InterTripUtils {
    /** The parent bill's tripentry row the mobile trip page shows: the row with its trip's id, else the parent's current row. */
    public static int getTrueTripIndex(IFormView view) {
        DynamicObjectCollection trips = view.getModel().getEntryEntity("tripentry");
        DynamicObjectCollection parentTrips = view.getParentView().getModel().getEntryEntity("tripentry");
        Object tripId = trips.isEmpty() ? null : trips.get(0).getPkValue();
        for (int i = 0; tripId != null && !Long.valueOf(0L).equals(tripId) && i < parentTrips.size(); i++) {
            if (tripId.equals(parentTrips.get(i).getPkValue())) {
                return i;
            }
        }
        return view.getParentView().getModel().getEntryCurrentRowIndex("tripentry");
    }
}
