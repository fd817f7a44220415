/*
 * Drives the settings menu against the camera. The menu reads the camera's status into check boxes
 * and labels, sends each changed setting as a command, formats the card, checks the Wi-Fi name and
 * password before sending them, refreshes on resume, and closes its loading dialog when the camera
 * is gone. Each test opens the menu through start() and then waits until cam.setting shows the
 * value the camera received.
 */
package com.tortetec.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dawnwin.brica.R;
import com.welrira.entity.SendCmdParseEntity;
import com.zenvitor.util.ThreadPoolProxyFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest extends NovatekTestSupport {

    /**
     * Kept so a test can pause and resume the same menu instance.
     */
    private ActivityController<MenuActivity> controller;

    /** Opens the menu and waits for the end of its status read (the firmware version comes last). */
    private MenuActivity start() throws Exception {
        controller = Robolectric.buildActivity(MenuActivity.class).setup();
        final MenuActivity a = controller.get();
        waitFor(() -> text(a, R.id.textView_system_version).equals("NVT-STANDIN-V1.0"));
        // Gives the status read's remaining main-thread steps time to run after the version text
        // appears, before any click.
        Thread.sleep(200);
        return a;
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void showsValuesSendsSettingsAndFormatsCard() throws Exception {
        // The G-sensor is off and a photo is on the card, so the menu must show the G-sensor as
        // not supported and the card as inserted.
        cam.setGsensor(false);
        new File(card, "CARDV/PHOTO/2024_0101_120000_001.JPG").createNewFile();
        final MenuActivity a = start();
        assertTrue(((CheckBox) a.findViewById(R.id.checkBox_autoRecord)).isChecked());
        assertEquals("1080P 30fps", text(a, R.id.textView_record_info_recSize));
        assertEquals(a.getString(R.string.sd_inserted), text(a, R.id.textView_card_info_state));
        assertEquals(a.getString(R.string.not_support), text(a, R.id.textView_adv_setting_Gsensor));

        CheckBox motion = (CheckBox) a.findViewById(R.id.CheckBox_motionDetect);
        assertFalse(motion.isChecked());
        // Motion detection starts unchecked; a click must send value 1 for setting 2006.
        motion.performClick();
        waitFor(() -> "1".equals(cam.setting("2006")));

        a.findViewById(R.id.textView_adv_setting_TVformat).performClick();
        // The second entry of the TV format list sends value 1 for 3009 and labels it PAL.
        shadowOf(latest()).clickOnItem(1);
        waitFor(() -> "1".equals(cam.setting("3009")));
        assertEquals("PAL", text(a, R.id.textView_adv_setting_TVformat));

        a.findViewById(R.id.textView_card_format).performClick();
        // Confirming the format dialog empties the card, including the photo made above.
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> cam.files().isEmpty());
    }

    @Test
    public void wifiNameMustMatchItsPatternAndPasswordItsLength() throws Exception {
        MenuActivity a = start();
        a.findViewById(R.id.textView_camera_info_SSID).performClick();
        AlertDialog name = latest();
        ((EditText) shadowOf(name).getView()).setText("bad name!");
        // A name with a space and an exclamation mark fails the pattern and is refused with the
        // matches toast.
        click(name, DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.matches), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.textView_camera_info_pwd).performClick();
        AlertDialog pwd = latest();
        ((EditText) shadowOf(pwd).getView()).setText("1234567");
        // Seven characters are refused with the length toast.
        click(pwd, DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.password_limit_ntk), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.textView_camera_info_pwd).performClick();
        pwd = latest();
        ((EditText) shadowOf(pwd).getView()).setText("ab&c d+#h");
        // Nine characters that include &, space, + and # pass; the second positive click confirms
        // a follow-up dialog, and the camera must receive the text unchanged even though these
        // characters have meaning in a URL query.
        click(pwd, DialogInterface.BUTTON_POSITIVE);
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "ab&c d+#h".equals(cam.setting("3004")));

        a.findViewById(R.id.textView_camera_info_SSID).performClick();
        name = latest();
        ((EditText) shadowOf(name).getView()).setText("NEW_CAM_1");
        // Upper-case letters, digits and an underscore pass and, after the same confirmation,
        // reach setting 3003.
        click(name, DialogInterface.BUTTON_POSITIVE);
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "NEW_CAM_1".equals(cam.setting("3003")));
    }

    /** Back on the screen after motion detection was switched off at the camera: the box shows it and sends nothing. */
    @Test
    public void resumeShowsASettingSwitchedOffMeanwhileWithoutSendingIt() throws Exception {
        // Motion detection is switched on at the camera before the menu opens, so the box starts
        // checked.
        SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2006&par=1", 2006);
        start();
        final CheckBox motion = (CheckBox) controller.get().findViewById(R.id.CheckBox_motionDetect);
        assertTrue(motion.isChecked());
        SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2006&par=0", 2006);
        controller.pause().resume();
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolProxyFactory.getNormalThreadPoolProxy();
        // Waits until the resume's read has unchecked the box and closed its dialog, then sleeps
        // and waits for an idle pool, so any command the uncheck might trigger would already have
        // reached the camera.
        waitFor(() -> !motion.isChecked() && !ShadowDialog.getLatestDialog().isShowing());
        Thread.sleep(300);
        waitFor(() -> pool.getActiveCount() == 0);
        assertEquals("0", cam.setting("2006"));
    }

    /** Without the camera, a setting change and a new status read each close their loading dialog. */
    @Test
    public void withoutTheCameraTheLoadingDialogCloses() throws Exception {
        MenuActivity a = start();
        // With the camera stopped, every command fails; the loading dialog must still close after
        // a setting click and after the status read that resume starts.
        cam.stop();
        a.findViewById(R.id.checkBox_autoRecord).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        controller.pause().resume();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
