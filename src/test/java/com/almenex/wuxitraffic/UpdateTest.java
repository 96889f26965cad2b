/*
 * Tests the app-update flow from two entry points: the loading activity at launch, and the
 * settings screen's "Soft" preference. Each test sets the served version with the fixture's
 * setVersion, builds the activity under Robolectric and presses a button on the update dialog. It
 * then checks the next started activity, the latest toast or the progress dialog. The tests expect
 * the apk to come from the fixture's data folder, so deleting wuxitraffic.apk there is how a
 * failed download is produced.
 */
package com.almenex.wuxitraffic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppFixture {

    /**
     * Takes the latest alert from the fixture and fails unless its title is the update prompt, so
     * a test never presses a button on some other dialog by mistake.
     */
    private AlertDialog updateDialog() throws Exception {
        AlertDialog dialog = alert();
        assertEquals("更新提示", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private void assertInstallsTheServedApk(Intent install, String updateDir) throws Exception {
        // The install must point at wuxitraffic.apk inside the activity's own updateDir. Comparing
        // its bytes with the copy in data proves the whole download was written to that file, not
        // just started.
        File apk = new File(updateDir, "wuxitraffic.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertArrayEquals(Files.readAllBytes(new File(data, "wuxitraffic.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void launchUpdateDownloadsTheApkAndStartsItsInstall() throws Exception {
        setVersion(11, false);
        WuxiTrafficLoadingActivity loading = Robolectric.buildActivity(WuxiTrafficLoadingActivity.class).setup().get();
        AlertDialog dialog = updateDialog();
        assertEquals("1.修正若干问题\n2.提升查询速度", shadowOf(dialog).getMessage().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // The progress bar's maximum must equal the served file's length in bytes, so the activity
        // sizes the bar from the download's reported length.
        assertEquals(new File(data, "wuxitraffic.apk").length(), loading.progressDialog.getMax());
        assertInstallsTheServedApk(nextStarted(loading), loading.updateDir);
    }

    @Test
    public void launchUpdateLaterGoesToTheMainScreen() throws Exception {
        setVersion(11, false);
        WuxiTrafficLoadingActivity loading = Robolectric.buildActivity(WuxiTrafficLoadingActivity.class).setup().get();
        AlertDialog dialog = updateDialog();
        assertEquals("暂不更新", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(WuxiTrafficMainActivity.class.getName(), nextStarted(loading).getComponent().getClassName());
    }

    @Test
    public void forcedUpdateOffersNoLater() throws Exception {
        setVersion(11, true);
        WuxiTrafficLoadingActivity loading = Robolectric.buildActivity(WuxiTrafficLoadingActivity.class).setup().get();
        AlertDialog dialog = updateDialog();
        // A forced update passes whether the "later" button is left out or only hidden, so either
        // way of removing it satisfies the test.
        assertTrue(dialog.getButton(AlertDialog.BUTTON_NEGATIVE) == null
                || dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);
    }

    @Test
    public void failedDownloadToastsAndGoesToTheMainScreen() throws Exception {
        setVersion(11, false);
        // With the served apk deleted, the download fails after the user agrees. The launch flow
        // must still move on to the main screen and explain the failure in a toast.
        new File(data, "wuxitraffic.apk").delete();
        WuxiTrafficLoadingActivity loading = Robolectric.buildActivity(WuxiTrafficLoadingActivity.class).setup().get();
        press(updateDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(WuxiTrafficMainActivity.class.getName(), nextStarted(loading).getComponent().getClassName());
        assertEquals("安装包下载失败,请下次打开后重试!", ShadowToast.getTextOfLatestToast());
    }

    private WuxiTrafficSettingActivity checkFromSettings() {
        WuxiTrafficSettingActivity settings = Robolectric.buildActivity(WuxiTrafficSettingActivity.class).setup().get();
        // Calls the preference's click listener directly, the same path a tap on "Soft" would
        // take, and returns the activity so that later checks can read its fields.
        settings.findPreference("Soft").getOnPreferenceClickListener().onPreferenceClick(settings.findPreference("Soft"));
        return settings;
    }

    @Test
    public void settingsCheckWithTheSameVersionSaysItIsCurrent() throws Exception {
        // No setVersion call here, so the served version is whatever AppFixture sets by default,
        // which the test expects to match the installed one.
        checkFromSettings();
        waitUntil(() -> "您的版本已经是最新的了！".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog is still the latest dialog, which shows that no update dialog was
        // opened after the check.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void settingsUpdateDownloadsTheApkAndStartsItsInstall() throws Exception {
        setVersion(12, false);
        WuxiTrafficSettingActivity settings = checkFromSettings();
        press(updateDialog(), AlertDialog.BUTTON_POSITIVE);
        assertInstallsTheServedApk(nextStarted(settings), settings.updateDir);
        // After the install starts, the settings screen must have dismissed the progress dialog it
        // showed for the download.
        assertFalse(settings.progressDialog.isShowing());
    }

    @Test
    public void settingsFailedDownloadToastsAndClosesTheProgress() throws Exception {
        setVersion(12, false);
        new File(data, "wuxitraffic.apk").delete();
        WuxiTrafficSettingActivity settings = checkFromSettings();
        press(updateDialog(), AlertDialog.BUTTON_POSITIVE);
        // The settings flow uses a different failure text from the launch flow and stays on its
        // screen. The toast appears only once the failed download finishes, so the test polls for
        // it.
        waitUntil(() -> "安装包下载失败,请稍后重试!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(settings.progressDialog.isShowing());
    }

    @Test
    public void settingsUpdateLaterToasts() throws Exception {
        setVersion(12, false);
        checkFromSettings();
        press(updateDialog(), AlertDialog.BUTTON_NEGATIVE);
        // Declining in settings only shows a toast; unlike the launch flow, no next activity is
        // expected.
        assertEquals("您取消了软件更新！", ShadowToast.getTextOfLatestToast());
    }
}
