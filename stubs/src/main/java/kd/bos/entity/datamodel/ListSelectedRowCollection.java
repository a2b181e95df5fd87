// Stand-in for the host platform's kd.bos.entity.datamodel.ListSelectedRowCollection: the rows
// picked in a list page.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
}
