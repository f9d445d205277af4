/*
 * Models one display screen entry (a feature type number, a position and an on/off flag) and
 * converts lists of entries to and from a compact letter string. Each feature maps to one letter,
 * uppercase when enabled and lowercase when disabled. The three encoders put all enabled letters
 * first and then all disabled ones, each group in list order. Type numbers are ordinals of
 * per-model enums, and the encoders and parseLayout read the active model from the static
 * MainService.bandManager. An unmappable type makes an encoder return null, and an unmappable
 * letter makes parseLayout return false.
 */
package unnamed;

import evmero.mibandmaster.MainService;

import java.util.ArrayList;

public class ScreenItem {
    /**
     * Ordinal of one of the feature enums below; which enum applies depends on the active model,
     * so the same number can name different features (7 is TIMER, NFC, AAA or BREATHING1).
     */
    public int type;
    /**
     * Set from the letter's position by parseLayout; the encoders never read it and use list order
     * instead.
     */
    public int index;
    /**
     * Chooses the letter case when encoding: uppercase for true, lowercase for false.
     */
    public boolean enabled;

    public ScreenItem(int type, int index, boolean enabled) {
        this.type = type;
        this.index = index;
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getIndex() {
        return index;
    }

    public int getType() {
        return type;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return "{type=" + type + ", index=" + index + ", enable=" + enabled + "}";
    }

    /**
     * DIAL through HR hold ordinals 0 to 6 in every enum here, so STATUS is 5 and HR is 6
     * whichever enum applies; only ordinals from 7 up differ. DIAL (0) has no letter in any
     * encoder, so a list with a dial item always encodes to null. Every getValue returns the
     * ordinal, so reordering constants changes the meaning of stored type numbers.
     */
    public enum StandardFeatures {
        DIAL,
        NOTIFICATION,
        WEATHER,
        SPORT,
        SETTING,
        STATUS,
        HR,
        TIMER;

        public int getValue() {
            return this.ordinal();
        }
    }

    /**
     * StandardFeatures with NFC inserted at 7, which pushes TIMER to 8; it applies when the
     * bandManager NFC check for the first encoder's models is true.
     */
    public enum TimerFeatures {
        DIAL,
        NOTIFICATION,
        WEATHER,
        SPORT,
        SETTING,
        STATUS,
        HR,
        NFC,
        TIMER;

        public int getValue() {
            return this.ordinal();
        }
    }

    /**
     * Only its shared ordinals and NFC (8) are used; AAA at 7 has no letter in this class, so a
     * type of 7 makes the second encoder return null.
     */
    public enum MiniFeatures {
        DIAL,
        NOTIFICATION,
        WEATHER,
        SPORT,
        SETTING,
        STATUS,
        HR,
        AAA,
        NFC;

        public int getValue() {
            return this.ordinal();
        }
    }

    /**
     * Holds only the shared ordinals 0 to 6, so without NFC no type above 6 can be encoded by the
     * second encoder.
     */
    public enum BasicFeatures {
        DIAL,
        NOTIFICATION,
        WEATHER,
        SPORT,
        SETTING,
        STATUS,
        HR;

        public int getValue() {
            return this.ordinal();
        }
    }

    /**
     * BREATHING1 (7 here) gets no letter from the third encoder or parseLayout, so an item of that
     * type makes the encoding null.
     */
    public enum ProFeatures {
        DIAL,
        NOTIFICATION,
        WEATHER,
        SPORT,
        SETTING,
        STATUS,
        HR,
        BREATHING1,
        CARDS,
        PAI,
        STRESS,
        EVENTS;

        public int getValue() {
            return this.ordinal();
        }
    }

    /**
     * ProFeatures with NFC inserted at 7, which moves BREATHING1 through EVENTS up by one; this
     * shift is why the third encoder picks each ordinal through the NFC check.
     */
    public enum ExtendedFeatures {
        DIAL,
        NOTIFICATION,
        WEATHER,
        SPORT,
        SETTING,
        STATUS,
        HR,
        NFC,
        BREATHING1,
        CARDS,
        PAI,
        STRESS,
        EVENTS;

        public int getValue() {
            return this.ordinal();
        }
    }

    /**
     * Example without NFC: STATUS(5) on, HR(6) off and TIMER(7) on give enabled part "ST" and
     * disabled part "h", so "STh". A type with no letter, such as DIAL (0), or 8 without NFC,
     * returns null at once and drops the partial result. An empty list gives the empty string.
     */
    public static String encodeMiBand3Layout(ArrayList<ScreenItem> items) {
        boolean isTimerBand = MainService.bandManager.isMiBand3Nfc();

        // TIMER is 7 by default but 8 on the NFC variant, where 7 belongs to NFC; so 7 encodes to
        // f there and t otherwise.
        int timerType = StandardFeatures.TIMER.getValue();
        if (isTimerBand)
            timerType = TimerFeatures.TIMER.getValue();

        String enabledPart = "";
        String disabledPart = "";

        for (int i = 0; i < items.size(); i++) {
            ScreenItem item = items.get(i);
            int type = item.getType();

            String letter;

            // The shared ordinals are checked first; they are equal in both enums, so
            // StandardFeatures serves for the NFC variant too.
            if (type == StandardFeatures.STATUS.getValue())
                letter = "s";
            else if (type == StandardFeatures.HR.getValue())
                letter = "h";
            else if (type == StandardFeatures.WEATHER.getValue())
                letter = "w";
            else if (type == StandardFeatures.SPORT.getValue())
                letter = "a";
            else if (type == StandardFeatures.NOTIFICATION.getValue())
                letter = "n";
            else if (type == StandardFeatures.SETTING.getValue())
                letter = "m";
            else if (isTimerBand && type == TimerFeatures.NFC.getValue())
                letter = "f";
            else if (type == timerType)
                letter = "t";
            else
                return null;

            // Each letter is appended to the group chosen by the flag, so the relative order
            // within each group follows the list.
            if (item.isEnabled()) {
                enabledPart = enabledPart + letter.toUpperCase();
            } else {
                disabledPart = disabledPart + letter;
            }
        }

        // Enabled letters come first whatever the items' list positions, so the string does not
        // keep interleaving between the two groups.
        return enabledPart + disabledPart;
    }

    /**
     * Same scheme for the second encoder's models; only the NFC variant adds f, for type 8.
     * Example on the NFC variant: NFC(8) off then WEATHER(2) on gives "Wf". Type 7 always returns
     * null here.
     */
    public static String encodeMiBand4Layout(ArrayList<ScreenItem> items) {
        boolean isNfcBand = MainService.bandManager.isMiBand4Nfc();

        String enabledPart = "";
        String disabledPart = "";

        for (int i = 0; i < items.size(); i++) {
            ScreenItem item = items.get(i);
            int type = item.getType();

            String letter;

            if (type == BasicFeatures.STATUS.getValue())
                letter = "s";
            else if (type == BasicFeatures.HR.getValue())
                letter = "h";
            else if (type == BasicFeatures.WEATHER.getValue())
                letter = "w";
            else if (type == BasicFeatures.SPORT.getValue())
                letter = "a";
            else if (type == BasicFeatures.NOTIFICATION.getValue())
                letter = "n";
            else if (type == BasicFeatures.SETTING.getValue())
                letter = "m";
            else if (isNfcBand && type == MiniFeatures.NFC.getValue())
                letter = "f";
            else
                return null;

            if (item.isEnabled()) {
                enabledPart = enabledPart + letter.toUpperCase();
            } else {
                disabledPart = disabledPart + letter;
            }
        }

        return enabledPart + disabledPart;
    }

    /**
     * p, b, e and x match ProFeatures ordinals 9, 8, 10 and 11, or the ExtendedFeatures ordinals on
     * an extended band. "g" is mapped only on an extended band, for ordinal 7.
     */
    public static String encodeMiBand5Layout(ArrayList<ScreenItem> items) {
        // isNfcBand selects the Extended or Pro ordinals below: type 9 encodes to b on the NFC
        // variant but to p otherwise, and type 8 (BREATHING1 on the NFC variant) has no letter and
        // gives null.
        boolean isNfcBand = MainService.bandManager.isMiBand5Nfc();

        String enabledPart = "";
        String disabledPart = "";

        for (int i = 0; i < items.size(); i++) {
            ScreenItem item = items.get(i);
            int type = item.getType();

            String letter;

            if (type == ProFeatures.STATUS.getValue())
                letter = "s";
            else if (type == ProFeatures.HR.getValue())
                letter = "h";
            else if (type == ProFeatures.WEATHER.getValue())
                letter = "w";
            else if (type == ProFeatures.SPORT.getValue())
                letter = "a";
            else if (type == ProFeatures.NOTIFICATION.getValue())
                letter = "n";
            else if (type == ProFeatures.SETTING.getValue())
                letter = "m";
            else if (type == (isNfcBand ? ExtendedFeatures.PAI.getValue() : ProFeatures.PAI.getValue()))
                letter = "p";
            else if (type == (isNfcBand ? ExtendedFeatures.CARDS.getValue() : ProFeatures.CARDS.getValue()))
                letter = "b";
            else if (type == (isNfcBand ? ExtendedFeatures.STRESS.getValue() : ProFeatures.STRESS.getValue()))
                letter = "e";
            else if (type == (isNfcBand ? ExtendedFeatures.EVENTS.getValue() : ProFeatures.EVENTS.getValue()))
                letter = "x";
            else if (isNfcBand && type == ExtendedFeatures.NFC.getValue())
                letter = "g";
            else
                return null;

            if (item.isEnabled()) {
                enabledPart = enabledPart + letter.toUpperCase();
            } else {
                disabledPart = disabledPart + letter;
            }
        }

        return enabledPart + disabledPart;
    }

    /**
     * Appends one ScreenItem per character of layout to items, taking case as the enabled flag and
     * string position as the index. Example with the StandardFeatures model active: "SHw" adds (5,
     * 1, true), (6, 2, true) and (2, 3, false). It returns false at the first unknown letter or a
     * letter the active model lacks, and items appended before it stay in the list. An empty
     * string adds nothing and returns true.
     */
    public static boolean parseLayout(ArrayList<ScreenItem> items, String layout) {
        for (int i = 0; i < layout.length(); i++) {
            boolean enable;
            // If none of the six model checks in a branch is true, the type stays -1 and the item
            // is still added with it.
            int type = -1;

            // A one-character substring lets equalsIgnoreCase pick the branch and equals test for
            // uppercase.
            String letter = layout.substring(i, i + 1);

            if (letter.equalsIgnoreCase("S")) {
                // The model checks run in a fixed order and the first true one picks the enum; for
                // S through M all six enums give the same ordinal, so only the all-false case
                // changes the result.
                if (MainService.bandManager.isMiBand3())
                    type = StandardFeatures.STATUS.ordinal();
                else if (MainService.bandManager.isMiBand3Nfc())
                    type = TimerFeatures.STATUS.ordinal();
                else if (MainService.bandManager.isMiBand4())
                    type = BasicFeatures.STATUS.ordinal();
                else if (MainService.bandManager.isMiBand4Nfc())
                    type = MiniFeatures.STATUS.ordinal();
                else if (MainService.bandManager.isMiBand5())
                    type = ProFeatures.STATUS.ordinal();
                else if (MainService.bandManager.isMiBand5Nfc())
                    type = ExtendedFeatures.STATUS.ordinal();

                // Only the uppercase letter enables the item; a lowercase s still adds it,
                // disabled.
                enable = letter.equals("S");
            } else if (letter.equalsIgnoreCase("H")) {
                if (MainService.bandManager.isMiBand3())
                    type = StandardFeatures.HR.ordinal();
                else if (MainService.bandManager.isMiBand3Nfc())
                    type = TimerFeatures.HR.ordinal();
                else if (MainService.bandManager.isMiBand4())
                    type = BasicFeatures.HR.ordinal();
                else if (MainService.bandManager.isMiBand4Nfc())
                    type = MiniFeatures.HR.ordinal();
                else if (MainService.bandManager.isMiBand5())
                    type = ProFeatures.HR.ordinal();
                else if (MainService.bandManager.isMiBand5Nfc())
                    type = ExtendedFeatures.HR.ordinal();

                enable = letter.equals("H");
            } else if (letter.equalsIgnoreCase("W")) {
                if (MainService.bandManager.isMiBand3())
                    type = StandardFeatures.WEATHER.ordinal();
                else if (MainService.bandManager.isMiBand3Nfc())
                    type = TimerFeatures.WEATHER.ordinal();
                else if (MainService.bandManager.isMiBand4())
                    type = BasicFeatures.WEATHER.ordinal();
                else if (MainService.bandManager.isMiBand4Nfc())
                    type = MiniFeatures.WEATHER.ordinal();
                else if (MainService.bandManager.isMiBand5())
                    type = ProFeatures.WEATHER.ordinal();
                else if (MainService.bandManager.isMiBand5Nfc())
                    type = ExtendedFeatures.WEATHER.ordinal();

                enable = letter.equals("W");
            }
            else if (letter.equalsIgnoreCase("A")) {
                if (MainService.bandManager.isMiBand3())
                    type = StandardFeatures.SPORT.ordinal();
                else if (MainService.bandManager.isMiBand3Nfc())
                    type = TimerFeatures.SPORT.ordinal();
                else if (MainService.bandManager.isMiBand4())
                    type = BasicFeatures.SPORT.ordinal();
                else if (MainService.bandManager.isMiBand4Nfc())
                    type = MiniFeatures.SPORT.ordinal();
                else if (MainService.bandManager.isMiBand5())
                    type = ProFeatures.SPORT.ordinal();
                else if (MainService.bandManager.isMiBand5Nfc())
                    type = ExtendedFeatures.SPORT.ordinal();

                enable = letter.equals("A");
            }
            else if (letter.equalsIgnoreCase("N")) {
                if (MainService.bandManager.isMiBand3())
                    type = StandardFeatures.NOTIFICATION.ordinal();
                else if (MainService.bandManager.isMiBand3Nfc())
                    type = TimerFeatures.NOTIFICATION.ordinal();
                else if (MainService.bandManager.isMiBand4())
                    type = BasicFeatures.NOTIFICATION.ordinal();
                else if (MainService.bandManager.isMiBand4Nfc())
                    type = MiniFeatures.NOTIFICATION.ordinal();
                else if (MainService.bandManager.isMiBand5())
                    type = ProFeatures.NOTIFICATION.ordinal();
                else if (MainService.bandManager.isMiBand5Nfc())
                    type = ExtendedFeatures.NOTIFICATION.ordinal();

                enable = letter.equals("N");
            }
            else if (letter.equalsIgnoreCase("M")) {
                if (MainService.bandManager.isMiBand3())
                    type = StandardFeatures.SETTING.ordinal();
                else if (MainService.bandManager.isMiBand3Nfc())
                    type = TimerFeatures.SETTING.ordinal();
                else if (MainService.bandManager.isMiBand4())
                    type = BasicFeatures.SETTING.ordinal();
                else if (MainService.bandManager.isMiBand4Nfc())
                    type = MiniFeatures.SETTING.ordinal();
                else if (MainService.bandManager.isMiBand5())
                    type = ProFeatures.SETTING.ordinal();
                else if (MainService.bandManager.isMiBand5Nfc())
                    type = ExtendedFeatures.SETTING.ordinal();

                enable = letter.equals("M");
            }
            else if (letter.equalsIgnoreCase("T") && MainService.bandManager.isMiBand3Family()) {
                if (MainService.bandManager.isMiBand3Nfc())
                    type = TimerFeatures.TIMER.ordinal();
                else
                    type = StandardFeatures.TIMER.ordinal();

                enable = letter.equals("T");
            }
            else if (letter.equalsIgnoreCase("P") && MainService.bandManager.isMiBand5OrLater()) {
                // P gives 10 on the NFC variant and 9 otherwise, matching the third encoder's p.
                if (MainService.bandManager.isMiBand5Nfc())
                    type = ExtendedFeatures.PAI.ordinal();
                else
                    type = ProFeatures.PAI.ordinal();

                enable = letter.equals("P");
            }
            else if (letter.equalsIgnoreCase("B") && MainService.bandManager.isMiBand5OrLater()) {
                if (MainService.bandManager.isMiBand5Nfc())
                    type = ExtendedFeatures.CARDS.ordinal();
                else
                    type = ProFeatures.CARDS.ordinal();

                enable = letter.equals("B");
            }
            else if (letter.equalsIgnoreCase("E") && MainService.bandManager.isMiBand5OrLater()) {
                if (MainService.bandManager.isMiBand5Nfc())
                    type = ExtendedFeatures.STRESS.ordinal();
                else
                    type = ProFeatures.STRESS.ordinal();

                enable = letter.equals("E");
            }
            else if (letter.equalsIgnoreCase("X") && MainService.bandManager.isMiBand5OrLater()) {
                if (MainService.bandManager.isMiBand5Nfc())
                    type = ExtendedFeatures.EVENTS.ordinal();
                else
                    type = ProFeatures.EVENTS.ordinal();

                enable = letter.equals("X");
            }
            else if (letter.equalsIgnoreCase("F") && (MainService.bandManager.isMiBand3Nfc() || MainService.bandManager.isMiBand4Nfc())) {
                if (MainService.bandManager.isMiBand4Nfc())
                    type = MiniFeatures.NFC.ordinal();
                else
                    type = TimerFeatures.NFC.ordinal();

                enable = letter.equals("F");
            }
            else if (letter.equalsIgnoreCase("G") && MainService.bandManager.isMiBand5Nfc()) {
                // G exists only with ExtendedFeatures, where NFC is ordinal 7.
                type = ExtendedFeatures.NFC.ordinal();

                enable = letter.equals("G");
            }
            else
                return false;

            // Item indexes start at 1
            items.add(new ScreenItem(type, i + 1, enable));
        }

        return true;
    }
}
