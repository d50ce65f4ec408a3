package K;

import java.util.Map;

/** Stand-in for the Flutter engine's method call: f is the method name, k reads one argument. */
public final class Q_2 {
  public final String f;
  private final Map<String, Object> arguments;

  public Q_2(final String method, final Map<String, Object> arguments) {
    this.f = method;
    this.arguments = arguments;
  }

  public Object k(final String key) {
    return arguments == null ? null : arguments.get(key);
  }
}
