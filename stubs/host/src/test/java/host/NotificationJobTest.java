package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

/** Save a generated report to a folder: local, on the samba share (stubs/samba/start), scheduled. */
public class NotificationJobTest {

    private static final String N = "com.samsung.solution.app.reports.common.localapi.notification.ISaveToFolderNotificationService.";
    private static final String R = "net.xoaframework.solutionplatform.reportimpl.IReportNotificationProperties.";
    private static final String SHARE = "smb://127.0.0.1/reports/";
    private static final File SHARE_DIR = new File("/srv/smb/reports");

    private final File dir = Files.createTempDirectory("notification").toFile();
    private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

    public NotificationJobTest() throws Exception {
    }

    @Test
    public void savesToALocalFolderUnderThePatternsNameThenRenamesOverwritesOrCancels() throws Exception {
        File report = report("first");
        configure("DATE_F_TASKNAME", "RENAME");
        local("p", report, dir.getPath());
        send("p");
        send("p");
        assertEquals("first", read(new File(dir, today + "/NotifLocal.csv")));
        assertEquals("first", read(new File(dir, today + "/NotifLocal-000000001.csv")));

        Files.write(report.toPath(), "second".getBytes(StandardCharsets.UTF_8));
        configure("DATE_F_TASKNAME", "OVERWRITE");
        send("p");
        assertEquals("second", read(new File(dir, today + "/NotifLocal.csv")));
        assertEquals(2, new File(dir, today).list().length);

        configure("DATE_F_TASKNAME", "CANCEL");
        assertEquals("Failed", send("p").get("state"));
        assertEquals(2, new File(dir, today).list().length);

        configure("TASKNAME_F", "RENAME");
        send("p");
        assertEquals("CompletedNoErrors", send("p").get("state"));
        assertEquals("second", read(new File(dir, "NotifLocal/000000002.csv")));
        assertEquals(2, new File(dir, "NotifLocal").list().length);
    }

    @Test
    public void disabledStorageDoesNothingAndAMissingDestinationOrPathFailsTheTask() throws Exception {
        File report = report("r");
        configure("TASKNAME", "RENAME");
        local("off", report, dir.getPath());
        property("off", N + "STORAGE_ENABLED_PROPERTY", "false");
        Map<String, Object> before = lastTask();
        assertEquals(before, send("off"));
        assertEquals(1, dir.list().length);

        local("missing", report, dir.getPath() + "/none");
        assertEquals("The destination folder path value(" + dir.getPath() + "/none) is invalid.",
                send("missing").get("description"));

        local("nopath", report, null);
        Map<String, Object> task = send("nopath");
        assertEquals("Failed", task.get("state"));
        assertEquals("Parameter doesn't contain the storage path", task.get("description"));
    }

    @Test
    public void savesToTheSambaShareAndAWrongPasswordFails() throws Exception {
        checkSamba();
        File saved = new File(SHARE_DIR, today + "/NotifSmb.csv");
        saved.delete();
        configure("DATE_F_TASKNAME", "RENAME");
        smb("s", report("on the share"), "secret");
        assertEquals("CompletedNoErrors", send("s").get("state"));
        assertEquals("on the share", read(saved));

        smb("w", report("not saved"), "wrong");
        Map<String, Object> task = send("w");
        assertEquals("Failed", task.get("state"));
        assertTrue((String) task.get("description"), ((String) task.get("description")).contains("Logon failure"));
    }

    @Test
    public void validatesAStoragePathWithTheMessageCodesText() throws Exception {
        checkSamba();
        assertEquals("null", validate(dir.getPath(), false, null, null));
        assertEquals("The storage path is incorrect or does not exist.", validate(dir.getPath() + "/none", false, null, null));
        assertEquals("null", validate(SHARE, true, "rptuser", "secret"));
        assertEquals("The login or password for the storage path is wrong.", validate(SHARE, true, "rptuser", "wrong"));
    }

    @Test
    public void aScheduledTaskRunsFromTheParametersOfItsLastUpdate() throws Exception {
        File first = new File(dir, "first");
        File updated = new File(dir, "updated");
        assertTrue(first.mkdir() && updated.mkdir());
        configure("TASKNAME", "RENAME");
        local("sch", report("scheduled"), first.getPath());
        HostRule.run("info = call INotificationService createScheduledTask sch");
        property("sch", N + "STORAGE_PATH_PROPERTY", "\"" + updated + "\"");
        HostRule.run("call INotificationService updateScheduledTask info sch");
        Map<?, ?> task = Json.MAPPER.readValue(HostRule.run("task SaveToFolderTaskFactory info"), Map.class);
        assertEquals("CompletedNoErrors", task.get("state"));
        assertEquals("scheduled", read(new File(updated, "NotifLocal.csv")));
        assertEquals(0, first.list().length);
    }

    @Test
    public void aPathAddedAgainReplacesTheOneAddedBefore() throws Exception {
        File second = new File(dir, "second");
        assertTrue(second.mkdir());
        configure("TASKNAME", "RENAME");
        local("again", report("again"), dir.getPath());
        HostRule.run("again_s = property " + N + "STORAGE_PATH_PROPERTY \"" + second + "\"", "again = call again addParameter again_s");
        assertEquals("CompletedNoErrors", send("again").get("state"));
        assertEquals("again", read(new File(second, "NotifLocal.csv")));
    }

    private static void configure(String pattern, String action) throws Exception {
        HostRule.run("call IConfigurationManagement set \"app.reportext.notification.storage.file.name.pattern\" \"" + pattern + "\"",
                "call IConfigurationManagement set \"app.reportext.notification.storage.file.exists.action\" \"" + action + "\"");
    }

    /** Makes VAR a parameter for saving the CSV report (named NotifLocal) to the path (none if null). */
    private static void local(String var, File report, String path) throws Exception {
        HostRule.run(var + " = call INotificationService instanceIParameter false");
        property(var, R + "GeneratedCsvReportUriProperty", "\"" + report.toURI() + "\"");
        property(var, R + "ReportNameProperty", "\"NotifLocal\"");
        property(var, N + "STORAGE_ENABLED_PROPERTY", "true");
        property(var, N + "FILE_EXTENSION_PROPERTY", "\"CSV\"");
        if (path != null) {
            property(var, N + "STORAGE_PATH_PROPERTY", "\"" + path + "\"");
        }
    }

    private static void smb(String var, File report, String password) throws Exception {
        local(var, report, SHARE);
        property(var, R + "ReportNameProperty", "\"NotifSmb\"");
        property(var, N + "STORAGE_AUTHENTICATION_ENABLED_PROPERTY", "true");
        property(var, N + "STORAGE_AUTHENTICATION_LOGIN_PROPERTY", "\"rptuser\"");
        property(var, N + "STORAGE_AUTHENTICATION_PASSWORD_PROPERTY", "\"" + password + "\"");
    }

    /** Sets the property (replacing one with the same id) in the parameter VAR; keeps it as VAR_p. */
    private static void property(String var, String field, String json) throws Exception {
        HostRule.run(var + "_p = property " + field + " " + json, var + " = call " + var + " removeParameter " + var + "_p",
                var + " = call " + var + " addParameter " + var + "_p");
    }

    /** Sends the parameter VAR; returns how the last task ended. */
    private static Map<String, Object> send(String var) throws Exception {
        HostRule.run("call INotificationService send " + var);
        return lastTask();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> lastTask() throws Exception {
        return Json.MAPPER.readValue(HostRule.run("call ITaskManagerService lastTask"), Map.class);
    }

    private static String validate(String path, boolean auth, String login, String password) throws Exception {
        try {
            return HostRule.run("call INotificationService validateStoragePath \"" + path + "\" " + auth + " "
                    + Json.MAPPER.writeValueAsString(login) + " " + Json.MAPPER.writeValueAsString(password));
        } catch (InvocationTargetException e) {
            return e.getCause().getMessage();
        }
    }

    private File report(String content) throws Exception {
        File report = File.createTempFile("report", ".csv", dir);
        Files.write(report.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return report;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void checkSamba() {
        try (Socket socket = new Socket("127.0.0.1", 445)) {
            return;
        } catch (Exception e) {
            fail("samba is not running on 127.0.0.1: start it with stubs/samba/start (as root)");
        }
    }
}
