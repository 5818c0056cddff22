// Stands in for an R8-synthesized helper of the shrunk app (outlined from its callers): the
// check of a value handed on by a subscription, which must be present.
package android.support.v4.media.session;

public final class b_2 {
  private b_2() {}

  public static void a(Object value) {
    java.util.Objects.requireNonNull(value);
  }
}
