package evmero.mibandmaster.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.stubs.BandPeer;
import evmero.mibandmaster.stubs.FirmwareServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.BtClient;
import unnamed.DeviceScanner;
import unnamed.FirmwareUpdater;
import unnamed.FirmwareVersion;
import unnamed.MiBandApi;
import unnamed.OtherVersion;
import unnamed.SettingsDatabase;
import unnamed.UpgradeMiBand4FirmwareRunnable;

@RunWith(RobolectricTestRunner.class)
public class UpdateFwActivityTest {
    /**
     * The sizes differ (3000 and 1234), so the uploaded total shows which file went; values wrap
     * to a byte, e.g. i = 40 in FIRMWARE gives 280, stored as 24.
     */
    static final byte[] FIRMWARE = pattern(3000, 7), RESOURCE = pattern(1234, 11);
    FirmwareServer server;
    BandPeer peer;

    /**
     * Fills size bytes with i × step cut to a byte, giving repeatable content whose bytes change
     * with step.
     */
    static byte[] pattern(int size, int step) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) data[i] = (byte) (i * step);
        return data;
    }

    /** A Band 4 on firmware 1.0.5.0 with resources 40, linked and answering the upgrade service's commands. */
    @Before
    public void linkBand() throws Exception {
        // These statics outlive a test, so they are cleared and the awaits on them pass only once
        // this test's own checks have run.
        FirmwareUpdater.firmwareVersion = FirmwareUpdater.resourceVersion = null;
        FirmwareUpdater.firmwareCrc32 = FirmwareUpdater.resourceCrc32 = FirmwareUpdater.fontCrc32 = FirmwareVersion.watchfaceCrc32 = 0;
        UpdateFwActivity.appContext = null;
        server = FirmwareServer.start().put("MiBand4_1.0.6.0.fw", FIRMWARE).put("MiBand4_1.0.4.0.fw", pattern(10, 1))
                .put("MiBand4_res_45.res", RESOURCE);
        FirmwareUpdater.flashAddress = server.url();
        BtClient.descriptorUuid = UUID.randomUUID();
        peer = BandLink.connect(DeviceScanner.MI_BAND_4);
        MiBandApi band = MainService.bandManager;
        await(() -> band.firmwareVersion.deviceType != -1); // discovery has read the model
        MainService.userSettings.mibandVersion = DeviceScanner.MI_BAND_4; // the stand-in's name reads as a Band 3
        band.batteryPercent = 80;
        // What the band's device information gives (read in the band's issue).
        band.firmwareVersion.isValid = true;
        band.firmwareVersion.versionName = "1.0.5.0";
        band.firmwareVersion.otherVersion = new OtherVersion(40);
        // Replies only to control writes whose first byte is not 0, with 0x10, the command byte
        // and 1. A write {1, x, y} gets an 11-byte reply; any other command gets 3 bytes.
        peer.listener = (p, uuid, value) -> {
            if (!UpgradeMiBand4FirmwareRunnable.CONTROL_CHAR_UUID.equals(uuid) || value[0] == 0) return;
            byte[] reply = new byte[value[0] == 1 && value.length > 2 ? 11 : 3];
            reply[0] = 0x10;
            reply[1] = value[0];
            reply[2] = 1;
            p.notify(uuid, reply);
        };
    }

    @After
    public void release() {
        BandLink.release(peer);
        server.stop();
        // Set per test in linkBand, so it is cleared here.
        BtClient.descriptorUuid = null;
    }

    /**
     * Polls up to 1000 times, 10 ms apart, idling BandLink each time so posted work runs, then
     * idles once more and fails if the condition still does not hold.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            BandLink.idle();
        }
        BandLink.idle();
        assertTrue(done.getAsBoolean());
    }

    static String text(UpdateFwActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Joins, in order, every value written to the packet characteristic since linkBand, so a later
     * upload adds to the earlier ones.
     */
    byte[] uploaded() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Holds the list's lock while reading it, since writes may still be arriving.
        synchronized (peer.writes) {
            for (BandPeer.Write w : peer.writes)
                if (UpgradeMiBand4FirmwareRunnable.PACKET_CHAR_UUID.equals(w.characteristic)) out.write(w.value, 0, w.value.length);
        }
        return out.toByteArray();
    }

    @Test
    public void newerFirmwareIsOfferedDownloadedCheckedAndUploadedWithProgress() throws Exception {
        UpdateFwActivity a = Robolectric.buildActivity(UpdateFwActivity.class).setup().get();
        await(() -> FirmwareUpdater.firmwareVersion != null && FirmwareUpdater.resourceVersion != null);
        assertEquals(a.getString(R.string.last_version) + ": 1.0.6.0", text(a, R.id.last_version_fw));
        assertEquals(a.getString(R.string.your_version) + ": 1.0.5.0", text(a, R.id.current_version_fw));
        assertEquals(a.getString(R.string.last_version) + ": 45", text(a, R.id.last_version_res));
        assertEquals(a.getString(R.string.need_update), text(a, R.id.progress));

        Button update = a.findViewById(R.id.update_button_fw);
        assertTrue(update.isEnabled());
        update.performClick();
        // Waits for all 3000 bytes to arrive and for the manager to leave its in-progress state.
        await(() -> uploaded().length == FIRMWARE.length && !MainService.bandManager.updateInProgress);
        assertArrayEquals(FIRMWARE, uploaded());
        // After "updated" the versions are checked again (the band here still reports 1.0.5.0).
        await(() -> a.getString(R.string.need_update).equals(text(a, R.id.progress)));
        // The downloaded file is kept under mibandmaster/fw, with its server name and the same
        // bytes.
        assertArrayEquals(FIRMWARE, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "mibandmaster/fw/MiBand4_1.0.6.0.fw").toPath()));
        assertFalse(MainService.bandManager.updateInProgress);
        // The band was told to reboot into the new firmware.
        assertTrue(peer.writes.stream().anyMatch(w -> w.descriptor == null && Arrays.equals(new byte[]{5}, w.value)));

        CheckBox check = a.findViewById(R.id.check_update);
        // Flipping the box stores 1 or 0 at once, with no other step.
        check.setChecked(!check.isChecked());
        assertEquals(check.isChecked() ? 1 : 0, SettingsDatabase.getSettings().checkUpdate);
    }

    @Test
    public void aDownloadWithAWrongChecksumIsDroppedAndNothingIsUploaded() throws Exception {
        UpdateFwActivity a = Robolectric.buildActivity(UpdateFwActivity.class).setup().get();
        // Both version checks have answered and redrawn the screen, and the update is offered.
        await(() -> FirmwareUpdater.resourceVersion != null && a.findViewById(R.id.update_button_fw).isEnabled());
        // The server's content changes after the versions were read, so the bytes downloaded now
        // differ from the first 3000-byte file.
        server.put("MiBand4_1.0.6.0.fw", pattern(3000, 3));
        a.findViewById(R.id.update_button_fw).performClick();
        await(() -> a.getString(R.string.incorrent_checksum).equals(text(a, R.id.progress)));
        // The bad download is not uploaded, not kept on disk, and does not leave an update in
        // progress.
        assertEquals(0, uploaded().length);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "mibandmaster/fw/MiBand4_1.0.6.0.fw").exists());
        assertFalse(MainService.bandManager.updateInProgress);
    }

    @Test
    public void aSharedFileIsClassifiedConfirmedAndFlashedAndAnUnknownOneIsRefused() throws Exception {
        FirmwareUpdater.checkResourceVersion();
        File unknown = File.createTempFile("face", ".bin"), resource = File.createTempFile("res", ".res");
        Files.write(unknown.toPath(), pattern(500, 5));
        Files.write(resource.toPath(), RESOURCE);

        share(unknown);
        // A 500-byte file of no known type is refused with a toast and never uploaded.
        assertEquals(RuntimeEnvironment(R.string.fw_type_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(0, uploaded().length);

        // Another app's provider names the file with its folder; the copy is still made.
        Uri shared = Uri.parse("content://files.example/res");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(shared, new java.io.ByteArrayInputStream(RESOURCE));
        // Any column lookup gives index 0 and the name "Download/" plus the temp file's name, a
        // display name that includes a folder.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()).setCursor(shared, new org.robolectric.fakes.BaseCursor() {
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return "Download/" + resource.getName(); }
            @Override public void close() { }
        });
        confirm(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, shared));
        // Shown as a resource and uploaded as all 1234 bytes of RESOURCE.
        assertEquals(RuntimeEnvironment(R.string.fw_type_resource), ShadowToast.getTextOfLatestToast());
        await(() -> uploaded().length == RESOURCE.length && !MainService.bandManager.updateInProgress);
        assertArrayEquals(RESOURCE, uploaded());

        // The unknown file picked on the watch-face screen goes to the band as a watch face.
        ChooseWatchfaceActivity pick = Robolectric.buildActivity(ChooseWatchfaceActivity.class).setup().get();
        // Answers the picker the watch-face screen launched with the unknown file's URI; that
        // screen then starts the intent that confirm builds and accepts.
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(unknown)));
        confirm(shadowOf(pick).getNextStartedActivity());
        assertEquals(RuntimeEnvironment(R.string.fw_type_watchface), ShadowToast.getTextOfLatestToast());
        // uploaded() counts both uploads: 1234 resource bytes plus 500 watch-face bytes make 1734.
        await(() -> uploaded().length == RESOURCE.length + 500 && !MainService.bandManager.updateInProgress);
    }

    /**
     * Returns the application's string for a resource id; the Robolectric class with the same
     * simple name is written out in full here.
     */
    static String RuntimeEnvironment(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /** Another app shares the file: the screen asks first, and the user agrees. */
    void share(File file) {
        confirm(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
    }

    /**
     * Builds a new update screen for the intent, expects its confirmation dialog to be showing,
     * accepts it, then idles so the accepted action starts.
     */
    void confirm(Intent open) {
        Robolectric.buildActivity(UpdateFwActivity.class, open).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BandLink.idle();
    }
}
