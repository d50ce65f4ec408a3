package e0;

/** Stand-in for the Flutter engine's key-event response handler. */
public interface v_2 {
  void a(boolean handled);
}
