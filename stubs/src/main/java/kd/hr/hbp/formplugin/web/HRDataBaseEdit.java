// Stand-in for the HR base library's kd.hr.hbp.formplugin.web.HRDataBaseEdit: the base plug-in of
// HR base-data edit pages; adds nothing the project uses to AbstractFormPlugin.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDataBaseEdit extends AbstractFormPlugin {
}
