/*
 * Checks a remote server for newer band firmware and resource packs, then downloads them, verifies
 * their CRC32 and hands them to the band manager for flashing. Each check picks a per-family file
 * base name, fetches a short text reply of "version=", "crc32=" and, for firmware, "font_crc32="
 * lines, and stores the version and checksums in static fields. The download methods read those
 * fields, so the matching check must have succeeded first. A base name of "last" means nothing
 * newer is offered. If no update screen is open and the server version is newer, a check launches
 * UpdateFwActivity; if the screen is open, it asks the screen to refresh.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.settings.UpdateFwActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;

import java.net.HttpURLConnection;

public class FirmwareUpdater
{
  /**
   * Sent as the v query parameter on every version-check request.
   */
  private static final int CHECK_AUTOUPDATE_MODE_VERSION = 140;
  /**
   * Server firmware version from the last check; while it is null, downloadAndUpdateFirmware
   * treats that as nothing to install.
   */
  public static String firmwareVersion;
  /**
   * Server resource version string from the last resource check; downloadAndUpdateResource stops
   * while it is null.
   */
  public static String resourceVersion;
  /**
   * Expected CRC32 of the firmware file, compared with AppUtils.getFileCrc32 before flashing.
   */
  public static long firmwareCrc32;
  public static long resourceCrc32;
  /**
   * Taken from the font_crc32 line, or forced to a fixed value in downloadAndUpdateFont when the
   * band firmware is current.
   */
  public static long fontCrc32;
  public static int deviceType;
  /**
   * Set by the firmware check; while it is true, the resource check refreshes the screen instead
   * of launching it, so firmware goes first.
   */
  public static boolean firmwareUpdateNeeded;
  /** The firmware server; the system property points it at a server on this machine. */
  public static String flashAddress = System.getProperty("mibandmaster.firmware_url", "https://firmware.example/firmware/");

  /**
   * Runs the check on a new thread because it blocks on network I/O. It is skipped unless the band
   * is connected, authenticated and not mid-update.
   */
  public static void checkFirmwareUpdate()
  {
    if ((MainService.bandManager.isConnected()) && (MainService.bandManager.isAuthenticated()) && (!MainService.bandManager.updateInProgress)) {
      new Thread(new Runnable()
      {
        @Override
        public void run() {
          FirmwareUpdater.checkFirmwareVersions();
        }
      }).start();
    }
  }
  
  /**
   * Blocks on the network. Exceptions are logged, and the update screen is refreshed only if it is
   * open.
   */
  public static void checkFirmwareVersions() { Log.d("MBM", "MiBandApi.CheckFirmwareVersionsRunnable");
    try {
      String firmwareFile = "";
      URL url;
      // The first matching family chooses the base name. The versioned getters return "last" once
      // the band is current.
      if (MainService.bandManager.isMiBand1Family()) {
        firmwareFile = getBand1FirmwareType();
      } else if (MainService.bandManager.isMiBand2Family()) {
        firmwareFile = getBand2FirmwareType();
      } else if (MainService.bandManager.isMiBand3Family()) {
        firmwareFile = getBand3FirmwareType();
      } else if (MainService.bandManager.isMiBand4Family()) {
        firmwareFile = getBand4FirmwareType();
      } else if (MainService.bandManager.isMiBand5Family()) {
        firmwareFile = getBand5FirmwareType();
      } else if (MainService.bandManager.isMiBand6Family()) {
        firmwareFile = getBand6FirmwareType();
      }
      if (firmwareFile.equals("last")) {
        if (UpdateFwActivity.appContext != null) {
          UpdateFwActivity.refreshUpdateStatus();
        }
        return;
      } else {
        // A base name of N gives flashAddress + "N.php?v=140".
        String firmwareUrl = flashAddress + firmwareFile + ".php?v=" + CHECK_AUTOUPDATE_MODE_VERSION;
        url = new URL(firmwareUrl);
      }
      
      Log.d("MBM", "MiBandApi.CheckFirmwareVersionsRunnable url=" + url.toString());
      HttpURLConnection urlConnection;
      // A non-200 reply is logged, and refreshUpdateStatus is called whether or not the screen is
      // open.
      if ((urlConnection = (HttpURLConnection)url.openConnection()).getResponseCode() == HttpURLConnection.HTTP_OK) {
        InputStreamReader in;
        BufferedReader reader = new BufferedReader(in = new InputStreamReader(urlConnection.getInputStream()));
        String line1;
        if (((line1 = reader.readLine()) != null) && (line1.startsWith("version="))) {
          String version = line1.substring("version=".length());
          FirmwareVersion bandVersion;
          // Versions are compared only when the band reports one: either versionCode is not -1 or
          // versionName is set.
          if ((bandVersion = MainService.bandManager.firmwareVersion).versionCode != -1 || bandVersion.versionName != null) {	  
            int oldVersion = AppUtils.parseVersion(bandVersion.getVersionString());
            int newVersion = AppUtils.parseVersion(version);
            Log.d("MBM", "MiBandApi.CheckFirmwareVersionsRunnable oldVersion=" + oldVersion);
            Log.d("MBM", "MiBandApi.CheckFirmwareVersionsRunnable newVersion=" + newVersion);
            // The version is stored before the crc line is read, so it stays set even if that line
            // is missing or malformed.
            deviceType = MainService.userSettings.mibandVersion;
            firmwareVersion = version;
            String line2 = reader.readLine();
            if ((line2 != null) && (line2.startsWith("crc32="))) {
              String crc32Str = line2.substring("crc32=".length());
              try {
                // A non-numeric checksum throws NumberFormatException, which skips the launch
                // decision but still lets the font line be read.
                firmwareCrc32 = Long.valueOf(crc32Str).longValue();
                // With no screen open, the screen is launched only when both versions parsed
                // (neither is -1) and the server's is strictly higher. Otherwise the method
                // returns early without reading the font line, so fontCrc32 keeps its earlier
                // value. With the screen open, it is only refreshed and no comparison is made.
                if (UpdateFwActivity.appContext == null) {
                  if ((oldVersion != -1) && (newVersion != -1) && (oldVersion < newVersion)) {
                    firmwareUpdateNeeded = true;
                    Intent startIntent = new Intent(MainService.appContext, UpdateFwActivity.class);
                    startIntent.putExtra("isRunFromAutoUpdateFirmware", true);
                    // Starting an activity from the service's application context, not from an
                    // activity, needs FLAG_ACTIVITY_NEW_TASK.
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainService.appContext.startActivity(startIntent);
                  } else {
                    reader.close();
                    in.close();
                    firmwareUpdateNeeded = false;
                    return;
                  }
                } else {
                  UpdateFwActivity.refreshUpdateStatus();
                }
              } catch (NumberFormatException e) {
                AppUtils.logError(e.getMessage());
              }
            }
            // A missing or malformed third line leaves fontCrc32 unchanged.
            String line3 = reader.readLine();
            if ((line3 != null) && (line3.startsWith("font_crc32="))) {
              String crc32Str = line3.substring("font_crc32=".length());
              try {
                fontCrc32 = Long.valueOf(crc32Str).longValue();
              } catch (NumberFormatException e) {
                AppUtils.logError(e.getMessage());
              }
            }
            

            reader.close();
            in.close();
          } else {
            reader.close();
            in.close();
          }
        } else {
          AppUtils.logError("MiBandApi.CheckFirmwareVersionsRunnable !line1.startsWith(\"version=\"");
          reader.close();
          in.close();
        }
      } else {
        AppUtils.logError("MiBandApi.CheckFirmwareVersionsRunnable responseCode=" + urlConnection.getResponseCode());
        UpdateFwActivity.refreshUpdateStatus();
      }
    } catch (Exception e) {
      AppUtils.logError(e.getMessage());
      if (UpdateFwActivity.appContext != null) {
        UpdateFwActivity.refreshUpdateStatus();
      }
    }
  }
  
  /**
   * Runs on the caller's thread, with the same connected, authenticated and idle guard as the
   * firmware check. If the band manager asks for it, the resource version is read again from the
   * band before comparing. A null otherVersion ends the check.
   */
  public static void checkResourceVersion()
  {
    if ((MainService.bandManager.isConnected()) && (MainService.bandManager.isAuthenticated()) && (!MainService.bandManager.updateInProgress))
    {
      if (MainService.bandManager.needsResourceVersionRefresh()) {
        MainService.bandManager.firmwareVersion.otherVersion = MainService.bandManager.miBand2Util.readOtherVersion();
      }
      OtherVersion otherVersion = MainService.bandManager.firmwareVersion.otherVersion;
      if (otherVersion == null) {
        AppUtils.logError("MiBandApi.CheckResVersionRunnable mOtherVersion == null");
        return;
      }
      int oldVersion = otherVersion.getVersion();
      
      try
      {
        // For the family-3 models, getResourceType returns "last" from version 49 upward. Later
        // families always get a base name, so the server decides.
        String resourceFile = getResourceType();
        URL url;
        if (resourceFile.equals("last")) {
          if (UpdateFwActivity.appContext != null) {
            UpdateFwActivity.refreshUpdateStatus();
          }
          return;
        } else {
          String resourceUrl = flashAddress + resourceFile + ".php?v=" + CHECK_AUTOUPDATE_MODE_VERSION;
          url = new URL(resourceUrl);
        }
        
        Log.d("MBM", "MiBandApi.CheckResVersionRunnable url=" + url.toString());
        HttpURLConnection urlConnection;
        if ((urlConnection = (HttpURLConnection)url.openConnection()).getResponseCode() == HttpURLConnection.HTTP_OK) {
          InputStreamReader in;
          BufferedReader reader = new BufferedReader(in = new InputStreamReader(urlConnection.getInputStream()));
          String line1;
          if (((line1 = reader.readLine()) != null) && (line1.startsWith("version="))) {
            String version = line1.substring("version=".length());
            int newVersion;
            try {
              // The resource version is a plain integer. An unparseable one becomes -1, which
              // blocks the launch below.
              newVersion = Integer.valueOf(version).intValue();
            } catch (NumberFormatException e) {
              newVersion = -1;
              AppUtils.logError(e.getMessage());
            }
            Log.d("MBM", "MiBandApi.CheckResVersionRunnable oldVersion=" + oldVersion);
            Log.d("MBM", "MiBandApi.CheckResVersionRunnable newVersion=" + newVersion);
            deviceType = MainService.userSettings.mibandVersion;
            resourceVersion = version;
            String line2 = reader.readLine();
            if ((line2 != null) && (line2.startsWith("crc32="))) {
              String crc32Str = line2.substring("crc32=".length());
              try {
                resourceCrc32 = Long.valueOf(crc32Str).longValue();
                // Example: band at 48 and server at 49 with no screen open and no firmware update
                // pending launches the screen. Any other case with a valid checksum refreshes the
                // screen.
                if ((UpdateFwActivity.appContext == null) && (!firmwareUpdateNeeded)) {
                  if ((newVersion != -1) && (oldVersion < newVersion))
                  {
                    Intent startIntent = new Intent(MainService.appContext, UpdateFwActivity.class);
                    startIntent.putExtra("isRunFromAutoUpdateFirmware", true);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainService.appContext.startActivity(startIntent);
                  }
                }
                else {
                  UpdateFwActivity.refreshUpdateStatus();
                }
              } catch (NumberFormatException e) {
                AppUtils.logError(e.getMessage());
              } }
              // The reader is closed after the crc handling, whether or not that line was valid.
              reader.close();
              in.close();
          } else { AppUtils.logError("MiBandApi.CheckResVersionRunnable !line1.startsWith(\"version=\""); reader.close(); in.close(); }
         } else {
          AppUtils.logError("MiBandApi.CheckResVersionRunnable responseCode=" + urlConnection.getResponseCode());
          UpdateFwActivity.refreshUpdateStatus();
        }
      } catch (Exception e) { AppUtils.logError(e.getMessage());
      }
    }
  }
  
  /**
   * Adds no guard of its own; checkResourceVersion applies the connection checks.
   */
  public static void startResourceCheck() {
    new Thread(new Runnable()
    {
      @Override
      public void run() {
        FirmwareUpdater.checkResourceVersion();
      }
    }).start();
  }
  
  /**
   * Needs a prior successful firmware check for firmwareVersion and firmwareCrc32. The file name
   * "<base>_<version>.fw" is looked up under the storage dir's mibandmaster/fw folder, and a
   * cached copy there is reused instead of downloaded. Progress messages go to UpdateFwActivity.
   */
  public static void downloadAndUpdateFirmware() {
    if (firmwareVersion == null) {
      MainService.bandManager.updateInProgress = false;
      return;
    }
    String firmwareUrl = "";
    String firmwareFile = "";
    if (MainService.bandManager.isMiBand1Family()) {
      firmwareFile = getBand1FirmwareType() + "_" + firmwareVersion + ".fw";
    } else if (MainService.bandManager.isMiBand2Family()) {
      firmwareFile = getBand2FirmwareType() + "_" + firmwareVersion + ".fw";
    } else if (MainService.bandManager.isMiBand3Family()) {
      firmwareFile = getBand3FirmwareType() + "_" + firmwareVersion + ".fw";
    } else if (MainService.bandManager.isMiBand4Family()) {
      firmwareFile = getBand4FirmwareType() + "_" + firmwareVersion + ".fw";
    } else if (MainService.bandManager.isMiBand5Family()) {
      firmwareFile = getBand5FirmwareType() + "_" + firmwareVersion + ".fw";
    } else if (MainService.bandManager.isMiBand6Family()) {
      firmwareFile = getBand6FirmwareType() + "_" + firmwareVersion + ".fw";
    }
    firmwareUrl = flashAddress + firmwareFile;
    String fwFile = AppUtils.getStorageDir() + "/mibandmaster/fw/" + firmwareFile;
    Log.d("MBM", "firmwareFile=" + firmwareFile);
    Log.d("MBM", "firmwareUrl=" + firmwareUrl);
    if (!new File(fwFile).exists()) {
      Log.d("MBM", "!file.exists()");
      UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.firmware_downloading));
      if (!AppUtils.downloadFile(firmwareFile, firmwareUrl))
      {
        UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.loading_error));
        MainService.bandManager.updateInProgress = false;
        Log.d("MBM", "Util.DownloadAndUpdateFirmware failed");
        return;
      }
      Log.d("MBM", "Util.DownloadAndUpdateFirmware ok");
      UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.loading_ok));
    }
    long fileCRC32 = AppUtils.getFileCrc32(fwFile);
    Log.d("MBM", "Util.DownloadAndUpdateFirmware fileCRC32=" + fileCRC32);
    Log.d("MBM", "Util.DownloadAndUpdateFirmware mLastFwVersionCRC32=" + firmwareCrc32);
    // A mismatched file is deleted, so the next attempt downloads it fresh rather than reusing a
    // bad cache.
    if (fileCRC32 != firmwareCrc32) {
      UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.incorrent_checksum));
      MainService.bandManager.updateInProgress = false;
      File file = new File(fwFile);
      if (file.exists()) {
        file.delete();
      }
    }
    else
    {
      // prepareUpdate must succeed before flashing. The routine is then chosen by generation:
      // 4-or-later, then 2-plus, else the family-1 routine, which takes a path instead of a
      // FirmwareInfo.
      if (!MainService.bandManager.prepareUpdate()) {
        MainService.bandManager.updateInProgress = false;
        return;
      }
      FirmwareInfo fwInfo = new FirmwareInfo(fwFile, ResourceType.FIRMWARE);
      
      if (MainService.bandManager.isMiBand4OrLater()) {
        MainService.bandManager.runUpdateMiBand4or5Firmware(fwInfo);
      } else if (MainService.bandManager.isMiBand2Plus()) {
        MainService.bandManager.runUpdateMiBand2Firmware(fwInfo);
      }
      else {
        MainService.bandManager.runUpdateMiBand1Firmware(fwFile);
      }
    }
  }
  
  /**
   * Only family-2 bands take a font. The file name carries no version, so a cached copy is reused
   * across firmware versions. It is checked against fontCrc32 and flashed with the family-2
   * routine as a FONT resource.
   */
  public static void downloadAndUpdateFont() {
    if (!MainService.bandManager.isMiBand2Family()) {
      MainService.bandManager.updateInProgress = false;
      return;
    }
    String font2File = "";
    String fontUrl = "";
    // Band already on the latest firmware: expect the checksum of the known font file
    if (getBand2FirmwareType().equals("last")) {
      fontCrc32 = 803475907L;
    }
    font2File = "MiBand2.ft";
    fontUrl = flashAddress + font2File;
    String fwFile = AppUtils.getStorageDir() + "/mibandmaster/fw/" + font2File;
    if (!new File(fwFile).exists()) {
      UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.font_downloading));
      if (!AppUtils.downloadFile(font2File, fontUrl)) {
        UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.loading_error));
        MainService.bandManager.updateInProgress = false;
        Log.d("MBM", "Util.DownloadAndUpdateFont failed");
        return;
      }
      UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.loading_ok));
    }
    
    long fileCRC32 = AppUtils.getFileCrc32(fwFile);
    Log.d("MBM", "Util.DownloadAndUpdateFont fileCRC32=" + fileCRC32);
    Log.d("MBM", "Util.DownloadAndUpdateFont mLastFontVersionCRC32=" + fontCrc32);
    if (fileCRC32 != fontCrc32) {
      UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.incorrent_checksum));
      MainService.bandManager.updateInProgress = false;
      File file = new File(fwFile);
      if (file.exists()) {
        file.delete();
      }
    } else {
      if (!MainService.bandManager.prepareUpdate()) {
        MainService.bandManager.updateInProgress = false;
        return;
      }
      FirmwareInfo fwInfo = new FirmwareInfo(fwFile, ResourceType.FONT);
      MainService.bandManager.runUpdateMiBand2Firmware(fwInfo);
    }
  }
  
  /**
   * Same download, cache and checksum steps as firmware, using resourceVersion and resourceCrc32.
   * Generation 4 and later flash a RESOURCE_COMPRESS file with the 4/5 routine; others flash a
   * RESOURCE file with the family-2 routine.
   */
  public static void downloadAndUpdateResource() {
    if (resourceVersion == null) {
      MainService.bandManager.updateInProgress = false;
      return;
    }
    String resourceUrl = "";
    String resFile = "";
    // getResourceType requires firmwareVersion.otherVersion to be set.
    resFile = getResourceType() + "_" + resourceVersion + ".res";
    resourceUrl = flashAddress + resFile;
    String fwFile = AppUtils.getStorageDir() + "/mibandmaster/fw/" + resFile;
    FirmwareInfo fwInfo;
    if (!new File(fwFile).exists()) {
      UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.firmware_downloading));
      if (!AppUtils.downloadFile(resFile, resourceUrl)) {
        UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.loading_error));
        MainService.bandManager.updateInProgress = false;
        Log.d("MBM", "Util.DownloadAndUpdateRes failed");
        return;
      }
      Log.d("MBM", "Util.DownloadAndUpdateRes ok");
      UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.loading_ok));
    }
    
    long fileCRC32 = AppUtils.getFileCrc32(fwFile);
    if (fileCRC32 != resourceCrc32) {
      UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.incorrent_checksum));
      MainService.bandManager.updateInProgress = false;
      File file = new File(fwFile);
      if (file.exists()) {
        file.delete();
      }
    } else {
      if (!MainService.bandManager.prepareUpdate()) {
        MainService.bandManager.updateInProgress = false;
        return;
      }
      
      if (MainService.bandManager.isMiBand4OrLater()) {
        fwInfo = new FirmwareInfo(fwFile, ResourceType.RESOURCE_COMPRESS);
        MainService.bandManager.runUpdateMiBand4or5Firmware(fwInfo);
      } else {
        fwInfo = new FirmwareInfo(fwFile, ResourceType.RESOURCE);
        MainService.bandManager.runUpdateMiBand2Firmware(fwInfo);
      }
    }
  }
  
  /**
   * Compares the band's parsed version with the newest known version for its sub-model (1S, then
   * 1A, then plain). It returns that model's base name when the band is older. A version that
   * parses to 0 or a hardware version of -1 counts as unknown and gives "last".
   */
  public static String getBand1FirmwareType() { int LastVersionMiBand1 = AppUtils.parseVersion("1.0.15.0");
    int LastVersionMiBand1S = AppUtils.parseVersion("4.16.11.15");
    int LastVersionMiBand1A = AppUtils.parseVersion("5.16.11.15");
    int version = AppUtils.parseVersion(MainService.bandManager.firmwareVersion.getVersionString());
    if ((version == 0) || (MainService.bandManager.firmwareVersion.hardwareVersion == -1)) {
      return "last";
    }
    if (MainService.bandManager.isMiBand1S()) {
      if (version < LastVersionMiBand1S) {
        return "MiBand1S";
      }
      return "last";
    }
    if (MainService.bandManager.isMiBand1A()) {
      if (version < LastVersionMiBand1A) {
        return "MiBand1A";
      }
      return "last";
    }
    if (version < LastVersionMiBand1) {
      return "MiBand1";
    }
    return "last";
  }
  
  public static String getBand2FirmwareType() {
    int LastVersionMiBand2 = AppUtils.parseVersion("1.0.1.81");
    int LastVersionMiBand2_53 = AppUtils.parseVersion("1.0.0.53");
    int LastVersionMiBand2HRX = AppUtils.parseVersion("1.0.1.52");
    int version = AppUtils.parseVersion(MainService.bandManager.firmwareVersion.getVersionString());
    if ((version == 0) || (MainService.bandManager.firmwareVersion.hardwareRevision == -1)) return "last";
    if (version < LastVersionMiBand2_53) return "MiBand2_53";
    if (MainService.bandManager.firmwareVersion.hardwareRevision == 258) {
      if (version < LastVersionMiBand2) return "MiBand2_tph";
      return "last";
    }
    if (MainService.bandManager.firmwareVersion.hardwareRevision == 260) {
      if (version < LastVersionMiBand2) return "MiBand2_tph";
      return "last";
    }
    if (MainService.bandManager.firmwareVersion.hardwareRevision == 261) {
      if (version < LastVersionMiBand2) return "MiBand2_tph_as7000";
      return "last";
    }
    if (MainService.bandManager.firmwareVersion.hardwareRevision == 259) {
      if (version < LastVersionMiBand2HRX) return "MiBand2HRX";
      return "last";
    }
    if (MainService.bandManager.firmwareVersion.hardwareRevision == 262) {
      if (version < LastVersionMiBand2) return "MiBand2_tph_indian";
      return "last";
    }
    if (version < LastVersionMiBand2) return "MiBand2";
    return "last";
  }
  
  /**
   * The new-hardware check runs first, so it wins over the model checks, and the NFC model has its
   * own threshold. If no model matches, the result is "" rather than "last".
   */
  public static String getBand3FirmwareType() {
    int LastVersionMiBand3 = AppUtils.parseVersion("2.4.0.20");
    int LastVersionMiBand3NFC = AppUtils.parseVersion("1.8.0.22");
    int version = AppUtils.parseVersion(MainService.bandManager.firmwareVersion.getVersionString());
    if ((version == 0) || (MainService.bandManager.firmwareVersion.hardwareRevision == -1)) { return "last";
    }
    if (MainService.bandManager.firmwareVersion.isNewHardware()) {
      if (version < LastVersionMiBand3) return "MiBand3New";
      return "last";
    }
    if (MainService.bandManager.isMiBand3()) {
      if (version < LastVersionMiBand3) return "MiBand3";
      return "last";
    }
    if (MainService.bandManager.isMiBand3Nfc()) {
      if (version < LastVersionMiBand3NFC) return "MiBand3NFC";
      return "last";
    }
    return "";
  }
  
  /**
   * Families 4 to 6 have no version threshold here. A known model always gets a base name, and the
   * server reply decides whether it is newer; an unknown model gets "".
   */
  public static String getBand4FirmwareType()
  {
    if (MainService.bandManager.isMiBand4()) {
      return "MiBand4";
    }
    if (MainService.bandManager.isMiBand4Nfc()) {
      return "MiBand4NFC";
    }
    return "";
  }
  
  public static String getBand5FirmwareType()
  {
    if (MainService.bandManager.isMiBand5()) {
      return "MiBand5";
    }
    if (MainService.bandManager.isMiBand5Nfc()) {
      return "MiBand5NFC";
    }
    return "";
  }
  
  public static String getBand6FirmwareType() {
    if (MainService.bandManager.isMiBand6()) {
      return "MiBand6";
    }
    if (MainService.bandManager.isMiBand6Nfc()) {
      return "MiBand6NFC";
    }
    return "";
  }
  
  /**
   * Works from the band's resource version rather than its firmware version; -1 means unknown and
   * gives "last". Example: a family-3 band at 48 gets its resource base name, and at 49 gets
   * "last".
   */
  public static String getResourceType() {
    int version = MainService.bandManager.firmwareVersion.otherVersion.getVersion();
    if (version == -1) return "last";
    if (MainService.bandManager.isMiBand3()) {
      if (version < 49) return "MiBand3_res";
      return "last";
    }
    if (MainService.bandManager.isMiBand3Nfc()) {
      if (version < 49) return "MiBand3NFC_res";
      return "last";
    }
    if (MainService.bandManager.isMiBand4()) return "MiBand4_res";
    if (MainService.bandManager.isMiBand4Nfc()) return "MiBand4NFC_res";
    if (MainService.bandManager.isMiBand5()) return "MiBand5_res";
    if (MainService.bandManager.isMiBand5Nfc()) return "MiBand5NFC_res";
    if (MainService.bandManager.isMiBand6()) return "MiBand6_res";
    if (MainService.bandManager.isMiBand6Nfc()) { return "MiBand6NFC_res";
    }
    return "";
  }
}
