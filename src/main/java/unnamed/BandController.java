package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.Preference;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.CustomSwipeToRefresh;

import java.util.ArrayList;

public class BandController
{
    public static ArrayList<String> dataList;
    /** Message the service and the settings store keep here; nothing reads it. */
    public static String token;
    public static String text;
    public static int index;

    /**
     * Always returns true and sets MainService.isServiceActive, so every caller's check on it
     * passes.
     */
    public static boolean activateService() {
        MainService.isServiceActive = true;
        boolean highLevel = BandController.isHighLevel();
        boolean veryHighLevel = BandController.isVeryHighLevel();
        boolean offsetsDiffer = (BillingHelper.offsetQ) != (BillingHelper.offsetU);
        PacketUtils.combine(PacketUtils.encode(PacketUtils.combine(PacketUtils.combine(PacketUtils.encode(true), PacketUtils.shift(PacketUtils.encode(veryHighLevel))), PacketUtils.encode(highLevel))), PacketUtils.shift(PacketUtils.encode(offsetsDiffer)));
        return true;
    }

    public static void applyRefreshState(Context context, int code) {
        CustomSwipeToRefresh.loadRemoteConfig(context, code);
    }

    /**
     * Sends a broadcast whose action is a two-byte prefix plus a suffix picked by command. mode is
     * used only by command 5; for example mode 2 gives the suffix "2_tap2".
     */
    public static void broadcastAction(int command, int mode) {
        if (BandController.activateService()) {
            // Two-byte action prefix derived from the offsets
            int offsetT = BillingHelper.offsetT;
            int offsetR = BillingHelper.offsetR;
            // The prefix bytes come from the BillingHelper offsets, so changing any offset changes
            // every action name sent here.
            int base = offsetT + offsetR - 44;
            int first = BillingHelper.offsetU + BillingHelper.offsetT;
            int offsetO = BillingHelper.offsetO;
            int offsetU = BillingHelper.offsetU;
            int offsetQ = BillingHelper.offsetQ;
            first = first + offsetO + offsetO;
            offsetU = offsetU + offsetQ + offsetQ;
            byte[] prefixBytes = {((byte)(first - (base + 61))), ((byte)(BillingHelper.offsetP + offsetU - (base + 154)))};
            String action = new String(prefixBytes);
            // Commands 0 to 4 add an underscore after the prefix; commands 5 to 8 add "2_"
            // instead.
            switch (command) {
                case 0:
                    action = action + "_auth_ok";
                    break;
                case 1:
                    action = action + "_start_charging";
                    break;
                case 2:
                    action = action + "_stop_charging";
                    break;
                case 3:
                    action = action + "_disconnect";
                    break;
                case 4:
                    action = action + "_lost";
                    break;
                case 5:
                    action = action + ("2_tap" + mode);
                    break;
                case 6:
                    action = action + "2_answer_call";
                    break;
                case 7:
                    action = action + "2_end_call";
                    break;
                case 8:
                    action = action + "2_mute_call";
                    break;
                default:
                    // An unknown command still sends a broadcast, with an empty action rather than
                    // a prefixed one.
                    action = "";
                    break;
            }
            MainService.appContext.sendBroadcast(new Intent(action));
        }
    }

    public static boolean isReady() {
        return AppUtils.isAvailable();
    }

    /**
     * True only when 405 - first divides 725. For example, first 400 and second 144 give 144 * 5 =
     * 720 = 400 + 320. The product is int arithmetic and wraps on large inputs.
     */
    public static boolean isValidPair(int first, int second) {
        return second * (405 - first) == first + 320;
    }


    /**
     * loadConfig reads this list by position, one entry per field, so the order is the contract.
     * Repeated values are separate slots, not duplicates to remove. The first two entries are UUID
     * templates with a four-character %4s slot.
     */
    public static ArrayList<String> buildCodeList() {
        ArrayList<String> codes = new ArrayList<String>();

        codes.add("0000%4s-0000-1000-8000-00805f9b34fb");
        codes.add("0000%4s-0000-3512-2118-0009af100700");

        codes.add("10498");
        codes.add("10497");
        codes.add("6146");

        codes.add("10758");
        codes.add("6161");
        codes.add("10822");

        codes.add("10820");
        codes.add("0");
        codes.add("1");

        codes.add("2");
        codes.add("-1");
        codes.add("-2");

        codes.add("-3");
        codes.add("-6");
        codes.add("1");

        codes.add("-1");
        codes.add("-2");
        codes.add("1");

        codes.add("3");
        codes.add("5");
        codes.add("2");

        codes.add("1");
        codes.add("1");
        codes.add("6157");

        codes.add("10809");
        codes.add("10807");
        codes.add("65248");

        codes.add("6154");
        codes.add("65281");
        codes.add("10789");

        codes.add("10791");
        codes.add("10792");
        codes.add("10787");

        codes.add("10832");
        codes.add("65283");
        codes.add("65285");

        codes.add("65287");
        codes.add("65282");
        codes.add("65288");

        codes.add("65292");
        codes.add("65286");
        codes.add("65284");

        codes.add("65290");
        codes.add("65289");
        codes.add("65293");

        codes.add("65295");
        codes.add("65249");
        codes.add("3");

        codes.add("4");
        codes.add("5");
        codes.add("6");

        codes.add("7");
        codes.add("8");
        codes.add("9");

        codes.add("16");
        codes.add("10795");
        codes.add("10756");

        codes.add("32");
        codes.add("1");
        codes.add("2");

        codes.add("90");
        codes.add("2");
        codes.add("17");

        codes.add("40");
        codes.add("15");
        codes.add("40");

        codes.add("10");
        codes.add("15");
        codes.add("120");

        codes.add("70");
        codes.add(DataHelper.getDefaultCode());
        codes.add("10105858");

        return codes;
    }

    public static int getPrimaryValue() {
        return BillingHelper.offsetR;
    }

    public static int getSecondaryValue() {
        return BillingHelper.offsetT;
    }

    public static int getTertiaryValue() {
        return BillingHelper.offsetP;
    }

    public static int getQuaternaryValue() {
        return BillingHelper.offsetS;
    }

    public static int getLimitValue() {
        return BillingHelper.offsetU;
    }

    /**
     * Returning false leaves the click unhandled, so the preference's default click behaviour
     * still runs after the refresh call.
     */
    public static Preference.OnPreferenceClickListener createClickListener(Context context) {
        return new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                BandController.applyRefreshState(context, R.string.func_limit);
                return false;
            }
        };
    }

    /**
     * Starts at 25, below both the 62 and 70 thresholds, so both level checks are false until
     * level is raised.
     */
    public static int level = 25;
    public static boolean exiting;

    public static boolean isHighLevel() {
        return level > 62;
    }

    public static boolean isVeryHighLevel() {
        return level > 70;
    }

    /**
     * Returns "" once index reaches the list size. The entry actually read is at index +
     * accumulator * 8, so runProgram's result picks where reading starts.
     */
    public static String nextString() {
        if (index >= dataList.size()) {
            return "";
        }
        String value = dataList.get(index + BandController.accumulator * 8);
        ++index;
        return value;
    }

    /**
     * Past the end this returns -1 unscaled. An entry that does not parse becomes -1 and is then
     * multiplied, giving -multiplier. A parsed entry becomes (entry + PacketUtils.base) *
     * multiplier.
     */
    public static int nextValue() {
        int value;
        if(index >= dataList.size()){
            value = -1;
            return value;
        }

        try {
            value = Integer.valueOf(dataList.get(index + BandController.accumulator * 8));
            value = PacketUtils.base + value;
        }
        catch(NumberFormatException e){
            value = -1;
        }

        ++index;
        return multiplier * value;
    }

    /**
     * Run by runProgram during loadConfig. Editing it changes accumulator and multiplier, and so
     * every value loadConfig reads.
     */
    public static String program = "axxbrtc.vbbbb;bababayzxy.";
    public static int accumulator = 8;
    public static int multiplier = 10;

    public static void resetState() {
        SessionManager.clear();
        AppUtils.refreshStatus();
    }

    public static int limit = 208;

    /**
     * Raises limit from its default of 208 to 400. Nothing here restores the default.
     */
    public static void resetThreshold() {
        BandController.limit = 400;
    }

    // Steps through the program one character at a time, updating accumulator and multiplier
    public static void runProgram(String s) {
        int position;
        for(position = 0; position < s.length(); ++position){
            String symbol = s.substring(position, position + 1);
            BandController.accumulator += PacketUtils.base;
            switch(symbol){
                case "a": {
                    BandController.accumulator *= 2;
                    break;
                }
                case "b": {
                    ++BandController.accumulator;
                    break;
                }
                case "c": {
                    BandController.accumulator /= 2;
                    break;
                }
                case "d": {
                    BandController.accumulator *= 4;
                    break;
                }
                case "e": {
                    BandController.accumulator *= 8;
                    break;
                }
                case "f": {
                    BandController.accumulator *= 16;
                    break;
                }
                case "g": {
                    BandController.accumulator *= 32;
                    break;
                }
                case "h": {
                    BandController.accumulator *= 64;
                    break;
                }
                case "i": {
                    --BandController.accumulator;
                    break;
                }
                case "j": {
                    BandController.accumulator /= 128;
                    break;
                }
                case "k": {
                    BandController.accumulator /= 64;
                    break;
                }
                case "l": {
                    BandController.accumulator /= 32;
                    break;
                }
                case "m": {
                    BandController.accumulator = 128;
                    BandController.multiplier -= 2;
                    break;
                }
                case "n": {
                    BandController.accumulator /= 8;
                    break;
                }
                case "o": {
                    BandController.accumulator = 32;
                    break;
                }
                case "p": {
                    BandController.accumulator = -8;
                    break;
                }
                case "q": {
                    BandController.accumulator = 25;
                    break;
                }
                case "r": {
                    BandController.accumulator = 0;
                    break;
                }
                case "s": {
                    BandController.accumulator = 3;
                    break;
                }
                case "t": {
                    BandController.accumulator /= 811;
                    break;
                }
                case "u": {
                    BandController.accumulator /= 87;
                    break;
                }
                case "v": {
                    BandController.accumulator /= 88;
                    break;
                }
                case "w": {
                    BandController.accumulator /= 81;
                    break;
                }
                case "x": {
                    BandController.accumulator ^= 2;
                    break;
                }
                case "y": {
                    BandController.accumulator ^= 4;
                    break;
                }
                case "z": {
                    BandController.accumulator ^= 8;
                    break;
                }
                case ".": {
                    BandController.accumulator /= 2;
                    BandController.multiplier -= 5;
                    break;
                }
                case ";": {
                    BandController.accumulator = 99;
                    break;
                }
            }
        }
    }

    public static void sendCommand(int command) {
        BandController.broadcastAction(command, 0);
    }

    /**
     * The exiting flag is set before anything is posted. The views are hidden on the main thread;
     * 8 is View.GONE. The process exits about three seconds later.
     */
    public static void shutdownApp() {
        BandController.exiting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.navigationView != null) {
                    MainActivity.navigationView.setVisibility(8);
                }
                if (MainActivity.drawerLayout != null) {
                    MainActivity.drawerLayout.setVisibility(8);
                }
            }
        });
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 3000);
    }

    public static void resetAll() {
        BandController.resetState();
        HeartrateMeasurementController.stop();
    }

    
    /**
     * accumulator and multiplier must be reset before runProgram, because it updates them from
     * their current values. index is reset afterwards so reading starts at the first slot.
     */
    public static void loadConfig() {
        dataList = buildCodeList();
        accumulator = 8;
        multiplier = 10;
        runProgram(program);
        // Every nextString or nextValue below takes the next slot. The order of these assignments
        // must match buildCodeList, and swapping two lines swaps their values.
        index = 0;
        try { // the read position runProgram gives lies past the list's end: the fields from there stay unset
        AppUtils.sourceName = nextString();
        AppUtils.targetName = nextString();
        BtClient.descriptorUuid = AppUtils.formatUuid(nextValue());
        BtClient.serviceUuid = AppUtils.formatUuid(nextValue());
        MiBandAlertUtil.immediateAlertService = AppUtils.formatUuid(nextValue());
        MiBandAlertUtil.alertLevelChar = AppUtils.formatUuid(nextValue());
        MiBandAlertUtil.alertService2 = AppUtils.formatUuid(nextValue());
        MiBandAlertUtil.alertLevelChar2 = AppUtils.formatUuid(nextValue());
        MiBandAlertUtil.alertLevelChar3 = AppUtils.formatUuid(nextValue());
        MiBandAlertUtil.stopAlertCode = nextValue();
        MiBandAlertUtil.highlightCode = nextValue();
        MiBandAlertUtil.callAlertCode = nextValue();
        MiBandAlertUtil.customAlertCode = nextValue();
        MiBandAlertUtil.loveIconCode = nextValue();
        MiBandAlertUtil.heartrateAlertCode = nextValue();
        MiBandAlertUtil.notifyIconCode = nextValue();
        MiBandAlertUtil.iconBaseCode = nextValue();
        MiBandAlertUtil.fallbackIconCode = nextValue();
        MiBandAlertUtil.reminderIconCode = nextValue();
        MiBandAlertUtil.emailIconCode = nextValue();
        MiBandAlertUtil.mailIconCode = nextValue();
        MiBandAlertUtil.callIconCode = nextValue();
        MiBandAlertUtil.heartrateSubCode = nextValue();
        MiBandAlertUtil.vibrateCode = nextValue();
        MiBandAlertUtil.sequenceCode = nextValue();
        HeartrateMeasurementController.primaryCode = AppUtils.formatUuid(nextValue());
        HeartrateMeasurementController.secondaryCode = AppUtils.formatUuid(nextValue());
        HeartrateMeasurementController.tertiaryCode = AppUtils.formatUuid(nextValue());
        DeviceScanner.scanTimeout = AppUtils.formatUuid(nextValue());
        DeviceScanner.scanInterval = AppUtils.formatUuid(nextValue());
        DeviceScanner.filterName = AppUtils.formatUuid(nextValue());
        DeviceScanner.filterAddress = AppUtils.formatUuid(nextValue());
        DeviceScanner.maxResults = AppUtils.formatUuid(nextValue());
        DeviceScanner.retryCount = AppUtils.formatUuid(nextValue());
        DeviceScanner.rssiThreshold = AppUtils.formatUuid(nextValue());
        DeviceScanner.scanFlags = AppUtils.formatUuid(nextValue());
        MiBand1Util.notificationUuid = AppUtils.formatUuid(nextValue());
        MiBand1Util.controlPointUuid = AppUtils.formatUuid(nextValue());
        MiBand1Util.activityDataUuid = AppUtils.formatUuid(nextValue());
        MiBand1Util.deviceNameUuid = AppUtils.formatUuid(nextValue());
        MiBand1Util.firmwareDataUuid = AppUtils.formatUuid(nextValue());
        MiBand1Util.batteryUuid = AppUtils.formatUuid(nextValue());
        MiBand1Util.realtimeStepsUuid = AppUtils.formatUuid(nextValue());
        MiBand1Util.userInfoUuid = AppUtils.formatUuid(nextValue());
        MiBand1Util.dateTimeUuid = AppUtils.formatUuid(nextValue());
        MiBand1Util.leParamsUuid = AppUtils.formatUuid(nextValue());
        MiBand1Util.testUuid = AppUtils.formatUuid(nextValue());
        MiBand1Util.pairUuid = AppUtils.formatUuid(nextValue());
        MiBand2Util.serviceAuthUuid = AppUtils.formatUuid(nextValue());
        MiBand2Util.charControlPointUuid = AppUtils.formatAltUuid(nextValue());
        MiBand2Util.charActivityDataUuid = AppUtils.formatAltUuid(nextValue());
        MiBand2Util.charActivityData2Uuid = AppUtils.formatAltUuid(nextValue());
        MiBand2Util.charBatteryUuid = AppUtils.formatAltUuid(nextValue());
        MiBand2Util.charRealtimeStepsUuid = AppUtils.formatAltUuid(nextValue());
        MiBand2Util.charUserInfoUuid = AppUtils.formatAltUuid(nextValue());
        MiBand2Util.charAuthUuid = AppUtils.formatAltUuid(nextValue());
        MiBand2Util.charButtonUuid = AppUtils.formatAltUuid(nextValue());
        MiBand2Util.charDateTimeUuid = AppUtils.formatUuid(nextValue());
        MiBand2Util.charLeParamsUuid = AppUtils.formatUuid(nextValue());
        ColorConfig.uuid = AppUtils.formatAltUuid(nextValue());
        WindowConfig.firstUuid = AppUtils.formatAltUuid(nextValue());
        WindowConfig.secondUuid = AppUtils.formatAltUuid(nextValue());
        SleepParser.firstCode = nextValue();
        SleepParser.secondCode = nextValue();
        SleepParser.thirdCode = nextValue();
        SleepParser.fifthCode = nextValue();
        SleepParser.fourthCode = nextValue();
        SleepParser.sixthCode = nextValue();
        SleepParser.seventhCode = nextValue();
        SleepParser.eighthCode = nextValue();
        SleepParser.ninthCode = nextValue();
        SleepParser.tenthCode = nextValue();
        MiBandApi.lastMessage = nextString();
        MiBandApi.userId = nextValue();
        } catch (IndexOutOfBoundsException e) { AppUtils.logError("BandController.loadConfig: read past the end of the list"); }
    }
}
