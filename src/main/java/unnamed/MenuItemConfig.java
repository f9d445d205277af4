/*
 * Holds one menu entry's type, position and enabled flag, and converts a list of entries to and
 * from a compact string with one letter per entry. Each MenuType has a letter; upper case means
 * enabled, lower case means disabled, and string order gives menu order. parseCode and buildCode
 * reverse each other for well-formed input, and appendMissingLetters adds any type whose letter is
 * absent from the stored user setting and then saves the settings.
 */
package unnamed;

import evmero.mibandmaster.MainService;

import java.util.ArrayList;

public class MenuItemConfig
{
    /**
     * Codes are ordinals, so they follow declaration order: SLEEP is 0 and MORE is 13. Moving or
     * inserting a constant shifts the int code of every later one, and parseCode and buildCode
     * compare types against these ints.
     */
    public enum MenuType
    {
        SLEEP,
        STEPS,
        HEARTRATE,
        WEIGHT,
        ALARM,
        APP,
        CALL,
        SMS,
        FUNC_BUTTON,
        EVENTS,
        REMINDERS,
        STATS,
        FIND,
        MORE;

        public int getCode()
        {
            return ordinal();
        }
    }

    /**
     * type holds a MenuType code; index is the 1-based position that parseCode assigns from the
     * string.
     */
    public int type, index;
    public boolean enabled;

    public MenuItemConfig(int type, int index, boolean enabled)
    {
        this.type = type;
        this.index = index;
        this.enabled = enabled;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public int getType()
    {
        return type;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public String toString()
    {
        return "{type=" + type + ", index=" + index + ", enable=" + enabled + "}";
    }

    /**
     * Appends one MenuItemConfig per character and returns true, or returns false at the first
     * unknown character, leaving the entries added before it in the list. An empty string adds
     * nothing and returns true. Example: "SwR" adds SLEEP enabled at index 1, WEIGHT disabled at
     * index 2 and MORE enabled at index 3. Duplicates are not rejected, so "SS" adds two SLEEP
     * entries.
     */
    public static boolean parseCode(ArrayList<MenuItemConfig> menuItemList, String menuCode)
    {
        for(int i = 0; i < menuCode.length(); i++)
        {
            // Takes one character as a length-one string so it can be compared with equals.
            String code = menuCode.substring(i, i + 1);

            int type;
            boolean enable;

            // Letter table: S sleep, T steps, H heart rate, W weight, L alarm, A app, C call, M
            // SMS, F function button, E events, Q reminders, G stats, J find, R more; the
            // upper-case form sets enable to true.
            if(code.equals("S")) { type = MenuType.SLEEP.getCode(); enable = true; }
            else if(code.equals("s")) { type = MenuType.SLEEP.getCode(); enable = false; }
            else if(code.equals("T")) { type = MenuType.STEPS.getCode(); enable = true; }
            else if(code.equals("t")) { type = MenuType.STEPS.getCode(); enable = false; }
            else if(code.equals("H")) { type = MenuType.HEARTRATE.getCode(); enable = true; }
            else if(code.equals("h")) { type = MenuType.HEARTRATE.getCode(); enable = false; }
            else if(code.equals("W")) { type = MenuType.WEIGHT.getCode(); enable = true; }
            else if(code.equals("w")) { type = MenuType.WEIGHT.getCode(); enable = false; }
            else if(code.equals("L")) { type = MenuType.ALARM.getCode(); enable = true; }
            else if(code.equals("l")) { type = MenuType.ALARM.getCode(); enable = false; }
            else if(code.equals("A")) { type = MenuType.APP.getCode(); enable = true; }
            else if(code.equals("a")) { type = MenuType.APP.getCode(); enable = false; }
            else if(code.equals("C")) { type = MenuType.CALL.getCode(); enable = true; }
            else if(code.equals("c")) { type = MenuType.CALL.getCode(); enable = false; }
            else if(code.equals("M")) { type = MenuType.SMS.getCode(); enable = true; }
            else if(code.equals("m")) { type = MenuType.SMS.getCode(); enable = false; }
            else if(code.equals("F")) { type = MenuType.FUNC_BUTTON.getCode(); enable = true; }
            else if(code.equals("f")) { type = MenuType.FUNC_BUTTON.getCode(); enable = false; }
            else if(code.equals("E")) { type = MenuType.EVENTS.getCode(); enable = true; }
            else if(code.equals("e")) { type = MenuType.EVENTS.getCode(); enable = false; }
            else if(code.equals("Q")) { type = MenuType.REMINDERS.getCode(); enable = true; }
            else if(code.equals("q")) { type = MenuType.REMINDERS.getCode(); enable = false; }
            else if(code.equals("G")) { type = MenuType.STATS.getCode(); enable = true; }
            else if(code.equals("g")) { type = MenuType.STATS.getCode(); enable = false; }
            else if(code.equals("J")) { type = MenuType.FIND.getCode(); enable = true; }
            else if(code.equals("j")) { type = MenuType.FIND.getCode(); enable = false; }
            else if(code.equals("R")) { type = MenuType.MORE.getCode(); enable = true; }
            else if(code.equals("r")) { type = MenuType.MORE.getCode(); enable = false; }
            else return false;

            // index is i + 1, so positions start at 1 and follow each character's place in the
            // string.
            menuItemList.add(new MenuItemConfig(type, i + 1, enable));
        }

        return true;
    }

    /**
     * Builds the string in list order, ignoring each item's index, and returns null if any type is
     * not a MenuType code; an empty list gives an empty string. Example: SLEEP enabled then STEPS
     * disabled gives "St".
     */
    public static String buildCode(ArrayList<MenuItemConfig> menuItemList)
    {
        String menuCode = "";

        for(int i = 0; i < menuItemList.size(); i++)
        {
            MenuItemConfig item = menuItemList.get(i);

            int code = item.getType();

            String codeChar;

            if(code == MenuType.SLEEP.getCode()) codeChar = "s";
            else if(code == MenuType.STEPS.getCode()) codeChar = "t";
            else if(code == MenuType.HEARTRATE.getCode()) codeChar = "h";
            else if(code == MenuType.WEIGHT.getCode()) codeChar = "w";
            else if(code == MenuType.ALARM.getCode()) codeChar = "l";
            else if(code == MenuType.APP.getCode()) codeChar = "a";
            else if(code == MenuType.CALL.getCode()) codeChar = "c";
            else if(code == MenuType.SMS.getCode()) codeChar = "m";
            else if(code == MenuType.FUNC_BUTTON.getCode()) codeChar = "f";
            else if(code == MenuType.EVENTS.getCode()) codeChar = "e";
            else if(code == MenuType.REMINDERS.getCode()) codeChar = "q";
            else if(code == MenuType.STATS.getCode()) codeChar = "g";
            else if(code == MenuType.FIND.getCode()) codeChar = "j";
            else if(code == MenuType.MORE.getCode()) codeChar = "r";
            else
                return null;

            // The lower-case letter is the base and enabled items are upper-cased, matching the
            // case rule parseCode reads.
            if(item.isEnabled())
                codeChar = codeChar.toUpperCase();

            menuCode += codeChar;
        }

        return menuCode;
    }

    //новые символы добавлять в конец, т.к. позиции старых символов добавляются на основе длины строки menuCode и это вызовет неправильное распределения
    public static void appendMissingLetters()
    {
        // The lower-case copy lets each letter be found whether its entry is enabled or disabled;
        // missing types are appended in upper case, so they start enabled. Example: "sT" lacks
        // every other letter, so "HWLACMFEQGJR" is appended in that order.
        String letters = MainService.userSettings.appMenuItems.toLowerCase();

        int lenBefore = letters.length();

        if (!letters.contains("s")) MainService.userSettings.appMenuItems += "S";
        if (!letters.contains("t")) MainService.userSettings.appMenuItems += "T";
        if (!letters.contains("h")) MainService.userSettings.appMenuItems += "H";
        if (!letters.contains("w")) MainService.userSettings.appMenuItems += "W";
        if (!letters.contains("l")) MainService.userSettings.appMenuItems += "L";
        if (!letters.contains("a")) MainService.userSettings.appMenuItems += "A";
        if (!letters.contains("c")) MainService.userSettings.appMenuItems += "C";
        if (!letters.contains("m")) MainService.userSettings.appMenuItems += "M";
        if (!letters.contains("f")) MainService.userSettings.appMenuItems += "F";
        if (!letters.contains("e")) MainService.userSettings.appMenuItems += "E";
        if (!letters.contains("q")) MainService.userSettings.appMenuItems += "Q";
        if (!letters.contains("g")) MainService.userSettings.appMenuItems += "G";
        if (!letters.contains("j")) MainService.userSettings.appMenuItems += "J";
        if (!letters.contains("r")) MainService.userSettings.appMenuItems += "R";

        //обновляем настройки только если количество букв увеличилось
        if(MainService.userSettings.appMenuItems.length() != lenBefore)
            SettingsDatabase.updateSettings();
    }
}
