package o0;

/** Stand-in for the Flutter engine's reply to a platform message. */
public interface c_2 {
  void a(Object reply);
}
