/*
 * Runs the report query page in-process with sample data: it sets a request context on the thread,
 * registers entity metadata, saves sample rows, opens hrptmc_report_preview with the report
 * config, and prints what the page drew. It then invokes the Excel export and drives its progress
 * dialog, printing each downloaded file. The order matters: metadata is registered before rows are
 * saved, because save() converts values by the registered property types. Rows are saved before
 * the page is opened, and the print right after the open expects the drawn rows.
 */
package kd.hr.hrptmc.example;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TextProp;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormRuntime;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyCellInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.opt.InitCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptDrawOptCallBackInfo;

/**
 * The start: does the host's part and no more. Sets the request context, loads the sample analysis object and the
 * report defined on it (data files under /example), opens the report query page through the form runtime, prints
 * the report the page drew into its report control, then runs the Excel export and prints where the file landed.
 * Returns the export dialog (its downloaded file is the workbook).
 */
public final class ExampleStart {

    /**
     * Only static members; not meant to be instantiated.
     */
    private ExampleStart() {
    }

    public static void main(String[] args) throws Exception {
        // Prints to standard output; the returned dialog is ignored here.
        run(System.out);
    }

    public static FormView run(PrintStream out) throws IOException {
        RequestContext context = new RequestContext();
        context.setUserId("1");
        context.setUserName("demo");
        // Set on the current thread before any metadata, storage or form call.
        RequestContext.set(context);
        // Each top-level key of entities.json names an entity and maps to an object of property
        // name to kind string.
        JSON.parseObject(read("entities.json")).forEach((entity, props) -> register(entity, (JSONObject) props));
        // Each entity in rows.json maps to an array of row objects, re-parsed from its text into a
        // list.
        JSON.parseObject(read("rows.json")).forEach((entity, rows) -> save(entity, JSON.parseArray(rows.toString())));

        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("hrptmc_report_preview");
        // The config is passed as the raw JSON text of report.json.
        fsp.setCustomParam("reportManageConfigInfo", read("report.json"));
        fsp.setCustomParam("openPageQueryData", "true");
        FormView view = FormRuntime.open(fsp);
        out.println("Report query page " + fsp.getFormId() + ", drawn into its report control:");
        print(drawn(view), out);

        // Excel export: the page opens the progress dialog, whose progress ticks run the export task to its end
        view.invokeOperation("hrptexport");
        // The export dialog is taken to be the child view opened last, i.e. by the export
        // operation.
        FormView dialog = view.getChildren().get(view.getChildren().size() - 1);
        try {
            dialog.runProgress("progressbarap", 500, 10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and still lists whatever files the dialog has
            // downloaded.
            Thread.currentThread().interrupt();
        }
        for (File file : dialog.getDownloadedFiles()) {
            out.println("Excel export downloaded to: " + file.getAbsolutePath());
        }
        return dialog;
    }

    /**
     * The control holds either the init callback, whose report detail is taken, or a draw
     * callback, whose data is the report; any other type fails the cast.
     */
    private static ReportInfo drawn(FormView view) {
        Object data = ((CustomControl) view.getControl("customcontrolap")).getData();
        return data instanceof InitCallBackInfo ? ((InitCallBackInfo) data).getData().getReportDetail()
            : ((RptDrawOptCallBackInfo) data).getData();
    }

    /**
     * Writes the head names joined by " | ", then one line per body row, then the row count.
     * BigDecimal cells are normalised, so 13500.00 prints as 13500, and a null cell prints "null".
     */
    private static void print(ReportInfo report, PrintStream out) {
        StringJoiner head = new StringJoiner(" | ");
        for (ReportHeadRowInfo column : report.getHead().getHf()) {
            head.add(column.getName());
        }
        out.println(head);
        for (ReportBodyRowInfo row : report.getBody()) {
            StringJoiner line = new StringJoiner(" | ");
            for (ReportBodyCellInfo cell : row.getR()) {
                Object v = cell.getV();
                line.add(v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v));
            }
            out.println(line);
        }
        out.println("(" + report.getBody().size() + " rows)");
    }

    /**
     * A kind string is "type:argument". basedata takes the target entity id; combo takes
     * value=name pairs separated by commas, e.g. "M=男,F=女" gives the items M and F; decimal and
     * date need no argument. Any other kind becomes a text property. Each property is stored under
     * the alias "f" plus its name.
     */
    private static void register(String entity, JSONObject props) {
        MainEntityType type = new MainEntityType(entity);
        props.forEach((name, kind) -> {
            // The split is limited to 2 so the argument may itself contain colons; basedata and
            // combo kinds without a colon would fail on k[1].
            String[] k = kind.toString().split(":", 2);
            DynamicProperty prop;
            switch (k[0]) {
                case "basedata":
                    prop = new BasedataProp();
                    ((BasedataProp) prop).setBaseEntityId(k[1]);
                    break;
                case "combo":
                    List<ValueMapItem> items = new ArrayList<>();
                    for (String item : k[1].split(",")) {
                        String[] vn = item.split("=");
                        items.add(new ValueMapItem("", vn[0], new LocaleString(vn[1])));
                    }
                    prop = new ComboProp();
                    ((ComboProp) prop).setComboItems(items);
                    break;
                case "decimal":
                    prop = new DecimalProp();
                    break;
                case "date":
                    prop = new DateProp();
                    break;
                default:
                    prop = new TextProp();
            }
            prop.setName(name);
            prop.setAlias("f" + name);
            type.registerSimpleProperty(prop);
        });
        // Registered only after all properties are added, so lookups in save() see the complete
        // type.
        EntityMetadataCache.register(type);
    }

    /**
     * Converts values by registered property type before saving each row on its own. Date
     * properties go through java.sql.Date.valueOf, which needs yyyy-mm-dd text and throws
     * IllegalArgumentException otherwise. Decimal properties become a BigDecimal built from the
     * value's text. Anything else is stored as fastjson parsed it.
     */
    private static void save(String entity, List<Object> rows) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        // Entities absent from entities.json get no type, and their values are saved unconverted.
        MainEntityType type = EntityMetadataCache.isRegistered(entity) ? EntityMetadataCache.getDataEntityType(entity) : null;
        for (Object row : rows) {
            DynamicObject dy = helper.generateEmptyDynamicObject();
            for (Map.Entry<String, Object> e : ((JSONObject) row).entrySet()) {
                Object value = e.getValue();
                if (type != null && type.findProperty(e.getKey()) instanceof DateProp) {
                    value = java.sql.Date.valueOf(value.toString());
                } else if (type != null && type.findProperty(e.getKey()) instanceof DecimalProp) {
                    value = new BigDecimal(value.toString());
                }
                dy.set(e.getKey(), value);
            }
            helper.saveOne(dy);
        }
    }

    private static String read(String name) throws IOException {
        // Reads the resource from /example on the classpath as UTF-8, and try-with-resources
        // closes the stream.
        try (InputStream in = ExampleStart.class.getResourceAsStream("/example/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
