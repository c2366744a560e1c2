/*
 * Users (bos_user).
 */
package kd.fi.er.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class UserServiceHelper {
    /**
     * Runs one bos_user query with name in the list and copies the result into a new ArrayList; a
     * name shared by several users gives several entries, and a name with no user gives none.
     */
    public static List<DynamicObject> getUserByNames(List<String> names) {
        return new ArrayList<>(QueryServiceHelper.query("bos_user", "id,name", new QFilter[]{new QFilter("name", "in", names)}));
    }
}
