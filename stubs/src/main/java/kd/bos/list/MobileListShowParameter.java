// Platform stand-in: what a mobile list (a base data picker) is opened with.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class MobileListShowParameter extends FormShowParameter {
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
