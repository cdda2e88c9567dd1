/*
 * Stand-in for the host program that loads the project's plug-ins, and the example's start: it
 * starts the store with the schemas and the data files given (the sample when none), logs the
 * first user in, then reads a person's actions from standard input and prints what they see:
 * login <user number> | open <formId> [id] | set <field> [value] | click <key> | f7 <field> | save
 * | ai <plug-in class> [JSON params] | skill <class> <yyyy-MM-dd> <yyyy-MM-dd>
 */
package kd.bos.host;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import kd.bos.ai.util.JsonUtil;
import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.fatvs.skilldata.ISkillRunnable;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunContext;
import kd.bos.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class Host {

    private static final String[] PACKAGES = {"", "kd.fi.aifs.formplugin.parse.", "kd.fi.aifs.formplugin.mainpage."};

    private FormView view;

    public static void main(String[] args) throws IOException {
        DB.start(args.length == 0 ? new String[]{"sample.sql"} : args);
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Host host = new Host();
        DynamicObjectCollection users = QueryServiceHelper.query("bos_user", "number", null, "id", 1);
        if (!users.isEmpty()) {
            out.println(host.act("login " + users.get(0).getString("number")));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank() && !line.startsWith("#")) {
                out.println("> " + line.trim());
                out.println(host.act(line.trim()));
            }
        }
    }

    /** Does one action and answers with what the person sees, or the message of a refusal. */
    public String act(String line) {
        String[] words = line.split("\\s+", 3);
        try {
            switch (words[0]) {
                case "login":
                    DynamicObject user = QueryServiceHelper.queryOne("bos_user", "id,name", new QFilter[]{new QFilter("number", "=", arg(words, 1))});
                    if (user == null) {
                        throw new KDBizException("unknown user: " + words[1]);
                    }
                    DynamicObjectCollection orgs = QueryServiceHelper.query("bos_org", "id", null, "id", 1);
                    RequestContext.login(user.getLong("id"), user.getString("name"), orgs.isEmpty() ? 0L : orgs.get(0).getLong("id"));
                    return "logged in: " + user.getString("name");
                case "open":
                    view = FormView.open(arg(words, 1), words.length > 2 ? Long.valueOf(words[2]) : null);
                    return view.toText();
                case "set":
                    form(arg(words, 1)).getModel().setValue(words[1], words.length > 2 ? words[2] : null);
                    return view.toText();
                case "click":
                    form(arg(words, 1)).click(words[1]);
                    return view.toText();
                case "f7":
                    FormView form = form(arg(words, 1));
                    DynamicObjectCollection rows = form.f7(words[1]);
                    if (rows == null) {
                        return form.getNotifications().get(form.getNotifications().size() - 1);
                    }
                    StringBuilder offered = new StringBuilder();
                    rows.forEach(r -> offered.append(r.getString("id")).append(" | ").append(r.getString("number")).append(" | ").append(r.getString("name")).append('\n'));
                    return offered.append(rows.size()).append(" rows").toString();
                case "save":
                    form("id").save();
                    return view.toText();
                case "ai":
                    Map<String, Object> params = words.length > 2 ? hashMaps(JsonUtil.decodeFromString(words[2], Map.class)) : new HashMap<>();
                    return AbstractBillWebApiPlugin.invoke(Class.forName(className(arg(words, 1))).asSubclass(AbstractBillWebApiPlugin.class), params);
                case "skill":
                    String[] range = (words.length > 2 ? words[2] : "").split("\\s+");
                    SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
                    ISkillRunnable skill = (ISkillRunnable) Class.forName(className(arg(words, 1))).getDeclaredConstructor().newInstance();
                    return skill.pullData(new SkillRunContext(words[1], range[0].isEmpty() ? null : day.parse(range[0]),
                            range.length < 2 ? null : day.parse(range[1]))).toString();
                default:
                    throw new KDBizException("unknown action: " + words[0]);
            }
        } catch (ReflectiveOperationException | ParseException | RuntimeException e) {
            return "! " + (e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    private static String arg(String[] words, int index) {
        if (words.length <= index) {
            throw new KDBizException("missing argument after: " + words[0]);
        }
        return words[index];
    }

    /** The open form, or its child, that has the key. */
    private FormView form(String key) {
        FormView form = view == null ? null : view.find(key);
        if (form == null) {
            throw new KDBizException(view == null ? "no form is open" : "no field or control: " + key);
        }
        if (form.getCancelMessage() != null) {
            throw new KDBizException(form.getCancelMessage());
        }
        return form;
    }

    private static String className(String name) {
        for (String prefix : PACKAGES) {
            try {
                return Class.forName(prefix + name).getName();
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new KDBizException("unknown class: " + name);
    }

    /** JSON objects as HashMaps, as the AI service hands on its parameters. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> hashMaps(Map<String, Object> json) {
        HashMap<String, Object> map = new HashMap<>(json);
        map.replaceAll((k, v) -> v instanceof Map ? hashMaps((Map<String, Object>) v) : v);
        return map;
    }
}
