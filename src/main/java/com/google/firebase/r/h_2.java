package com.google.firebase.r;

import android.content.Context;

import com.google.firebase.components.n;
import com.google.firebase.components.u;

public class h_2 {
  @FunctionalInterface
  public interface a_2<T> {
    String a(T input);
  }

  public static n<?> a(String name, String version) {
    return n.g(g_2.a(name, version), g_2.class);
  }

  /**
   * The version is not fixed here. The factory applies the extractor to the Context taken from the
   * container.
   */
  public static n<?> b(String name, a_2<Context> extractor) {
    n.b_2<g_2> b = n.h(g_2.class);
    b.b(u.i(Context.class));
    b.f(
        container -> {
          String version = extractor.a(container.a(Context.class));
          return g_2.a(name, version);
        });
    return b.d();
  }
}
