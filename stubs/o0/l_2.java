package o0;

/** Stand-in for the Flutter engine's method-call handler. */
public interface l_2 {
  void d(K.Q_2 call, a0.l_2 result);
}
