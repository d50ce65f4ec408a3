package a0;

/** Stand-in for the Flutter engine's method-call result. */
public interface l_2 {
  /** Success. */
  void c(Object result);

  /** Error. */
  void a(String code, String message, Object details);

  /** Not implemented. */
  void b();
}
