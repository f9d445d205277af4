/*
 * Declares a listener whose single method receives a WheelTimePickerDialog value and a long stream
 * index.
 */
package unnamed;

public interface SignalListener {

  public void onSignal(WheelTimePickerDialog packet, long streamIndex);

}
