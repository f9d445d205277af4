// Stand-in for the picker type enum of the third-party wheel time-picker library (see
// WheelTimePickerDialog); only the value TimePreference uses.
package unnamed;

public enum PickerType {
    HOURS_MINS
}
