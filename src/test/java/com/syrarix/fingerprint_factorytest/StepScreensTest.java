/*
 * Drives the factory-test screens under Robolectric against a fingerprint service registered
 * in-process, whose replies each test queues by command id before it opens a screen. setUp
 * registers that service and clears earlier report files. The click helper, the Hal waits and
 * csvReport then let a test press Start and Next, wait for the step's PASS or FAIL state, and
 * compare the on-screen log and the saved CSV report with exact text. The last test reopens the
 * aging screen to check that its counts start again instead of adding up across runs.
 */
package com.syrarix.fingerprint_factorytest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.RemoteException;
import android.view.MotionEvent;

import com.syrarix.fingerprint_factorytest.report.FactoryTestReport;
import com.syrarix.fingerprint_factorytest.xiaomi.XiaomiSnrTestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import vendor.xiaomi.hardware.fx.tunnel.IMiFxTunnel;
import vendor.xiaomi.hardware.fx.tunnel.IMiFxTunnelCallback;
import vendor.xiaomi.hardware.fx.tunnel.IMiFxTunnelCommandResult;
import vendor.xiaomi.hardware.fx.tunnel.MiFxTunnelStandIn;

@RunWith(RobolectricTestRunner.class)
public class StepScreensTest {
    /**
     * Reports are found by name under this directory, so leftovers from one test would be read by
     * the next unless setUp removes them.
     */
    private static final File REPORT_DIR = new File("/data/vendor/fingerprint/");

    /**
     * Holds the service registered in setUp; tests queue its replies with addMessage or through
     * the Hal helpers before building the activity.
     */
    private MiFxTunnelStandIn hal;

    @Before
    public void setUp() {
        hal = Hal.register();
        // listFiles returns null when the directory is missing or unreadable, so the loop then
        // walks an empty array instead of throwing.
        File[] reports = REPORT_DIR.listFiles((dir, name) -> name.startsWith("ft_report_"));
        for (File report : reports == null ? new File[0] : reports) {
            report.delete();
        }
    }

    private static String csvReport() {
        // Only the first CSV match is read; the empty string for "no report yet" lets callers poll
        // with isEmpty until the file appears.
        File[] reports = REPORT_DIR.listFiles((dir, name) -> name.matches("ft_report_.*\\.csv"));
        return reports == null || reports.length == 0 ? "" : Hal.file(reports[0].getPath());
    }

    private static void click(Activity activity, int id) {
        // The click waits until the screen has enabled the button, so a step is never started
        // while the previous one is still running.
        Hal.idleUntil(() -> activity.findViewById(id).isEnabled());
        activity.findViewById(id).performClick();
    }

    @Test
    public void calibrationFileCheckPassesAndSavesCsvReport() {
        Hal.text(hal, 11, 0, "cali_data:1,0,1,1;cali_crc:0,0,0,1");
        Activity activity = Robolectric.buildActivity(CalibrationCheckActivity.class).setup().get();
        click(activity, R.id.startBtn);
        click(activity, R.id.nextBtn);
        Hal.idleUntilState(activity, "PASS: Module function");
        Hal.idleUntil(() -> !csvReport().isEmpty());
        // The expected text shows commas inside each value written as colons, so "1,0,1,1" stays
        // one column: 1:0:1:1.
        assertEquals("cali_data,cali_crc\n1:0:1:1,0:0:0:1\n", csvReport());
    }

    @Test
    public void silentServiceFailsTheStepAsNoResponse() {
        // No reply is queued for the command, so the service sends no message, and the screen is
        // expected to report error -100.
        Activity activity = Robolectric.buildActivity(CalibrationCheckActivity.class).setup().get();
        click(activity, R.id.startBtn);
        click(activity, R.id.nextBtn);
        Hal.idleUntilState(activity, "FAIL");
        assertEquals("FAIL: error -100: Module function", Hal.state(activity));
    }

    @Test
    public void stepWaitsForTheClosingResultThatComesAfterProgress() {
        // Replaces the registered service with one that keeps the callback and answers command 11
        // from another thread, after invokeCommand has returned.
        ShadowServiceManager.addBinderService(MiFxTunnelStandIn.SERVICE_NAME, IMiFxTunnel.class, new MiFxTunnelStandIn() {
            private IMiFxTunnelCallback callback;

            @Override
            public void setNotify(IMiFxTunnelCallback callback) {
                this.callback = callback;
            }

            @Override
            public IMiFxTunnelCommandResult invokeCommand(int cmd, byte[] param) throws RemoteException {
                // Answers the file check like a device that goes on working after the call returns.
                if (cmd == 11) {
                    new Thread(() -> {
                        try {
                            // The first message carries a partial result with error 0; after 1.5 s
                            // the closing message brings error 5.
                            callback.onDaemonMessage(1, 0, cmd, "cali_data:1,0,1,1;".getBytes());
                            Thread.sleep(1500);
                            callback.onDaemonMessage(2, 5, cmd, "finish".getBytes());
                        } catch (Exception e) {
                            throw new AssertionError(e);
                        }
                    }).start();
                }
                // The parent logs the command and sends any queued messages (none on this fresh
                // instance), then returns a result with empty data.
                return super.invokeCommand(cmd, param);
            }
        });
        Activity activity = Robolectric.buildActivity(CalibrationCheckActivity.class).setup().get();
        click(activity, R.id.startBtn);
        click(activity, R.id.nextBtn);
        // Waiting for either outcome means an early PASS, decided on the first message alone, ends
        // the wait and fails the assertion instead of hanging.
        Hal.idleUntil(() -> Hal.state(activity).matches("(PASS|FAIL).*"));
        assertEquals("FAIL: error 5: Module function", Hal.state(activity));
    }

    @Test
    public void csvReportKeepsAColumnForAnEmptyFirstValue() {
        FactoryTestReport report = new FactoryTestReport(RuntimeEnvironment.getApplication());
        Map<String, String> values = new LinkedHashMap<>();
        values.put("cali_data", "");
        values.put("cali_crc", "0");
        report.addKeyValueTestRecord(values);
        report.storeKeyValueTestReport();
        // An empty first value still yields a row that starts with a comma, ",0", so the columns
        // line up under the header.
        assertEquals("cali_data,cali_crc\n,0\n", csvReport());
    }

    @Test
    public void snrTestLogsPrepareResultAndEachValue() {
        Hal.text(hal, 15, 0, "flesh_prepare_for_snr:ok;");
        // The expected log shows the -1 upper bound printed as +∞, the noise entry reported as a
        // format error, and the snr line as having no result.
        Hal.text(hal, 16, 0, "snr_center_signal:120,100,-1,1;tsnr_center_noise:5.5,0,10,1");
        Activity activity = Robolectric.buildActivity(XiaomiSnrTestActivity.class).setup().get();
        click(activity, R.id.startBtn);
        click(activity, R.id.nextBtn);
        // The second Next click must wait until the prepare result is logged, because the signal
        // and noise step follows it.
        Hal.idleUntil(() -> Hal.log(activity).contains("prepare for snr result:ok"));
        click(activity, R.id.nextBtn);
        Hal.idleUntilState(activity, "PASS: Stripe cover");
        String log = Hal.log(activity);
        assertTrue(log, log.contains(" snr signal : 120    (100 ~ +∞)"));
        assertTrue(log, log.contains(" snr noise: format error"));
        assertTrue(log, log.contains(" snr: no result"));
    }

    @Test
    public void qualityCheckRunsWhenTheFingerIconIsPressed() {
        hal.addMessage(17, 0, Hal.ints(0, 0, 3, 1, 90, 2, 85, 3, 1, 0));
        QualityCheckActivity activity = Robolectric.buildActivity(QualityCheckActivity.class).setup().get();
        // Only ACTION_DOWN is sent; the test expects the icon to be disabled during capture and
        // enabled again once the step ends.
        activity.mFingerIcon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Hal.idleUntil(activity.mFingerIcon::isEnabled);
        assertEquals("PASS: Capture finger", Hal.state(activity));
        assertTrue(Hal.log(activity).contains("Quality Score: 85 PASS"));
        assertEquals("QualityScore\n85\n", csvReport());
    }

    @Test
    public void agingTestCountsAgainAfterTheScreenIsReopened() {
        // One reply is queued for 0x402 and two for 0x403, which the test expects to total one
        // pass and one fail.
        hal.addMessage(0x402, 0, Hal.ints(0, 0, 0));
        hal.addMessage(0x403, 0, Hal.ints(1, 0, 0));
        hal.addMessage(0x403, 0, Hal.ints(1, 1, 0));
        ActivityController<AgingTestActivity> controller = Robolectric.buildActivity(AgingTestActivity.class).setup();
        Activity activity = controller.get();
        assertFalse(activity.findViewById(R.id.startBtn).isShown());
        click(activity, R.id.nextBtn);
        Hal.idleUntilState(activity, "PASS");
        assertTrue(Hal.log(activity).contains("PASS:1 FAIL:1"));

        // The screen is left and reopened on the same instance; the second run must again show
        // PASS:1 FAIL:1, not counts added to the first run's.
        controller.pause().stop().start().resume();
        click(activity, R.id.nextBtn);
        Hal.idleUntilState(activity, "PASS: Capture finger");
        assertTrue(Hal.log(activity).contains("PASS:1 FAIL:1"));
        assertFalse(Hal.log(activity).contains("PASS:2"));
    }
}
