package unnamed;

public interface SignalListener {

  public void onSignal(SignalPacket packet, long streamIndex);

}
