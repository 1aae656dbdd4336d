/*
 * Builds components that add a LibraryVersion, a name and version pair, to the container's set of
 * that type. The version is either given up front or read from the Android Context when the
 * container creates the component.
 */
package com.google.firebase.platforminfo;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class LibraryVersionComponent {
  @FunctionalInterface
  public interface VersionExtractor<T> {
    String extract(T input);
  }

  /**
   * The version is fixed now, so no dependency is declared and the set gets a constant value.
   */
  public static Component<?> create(String name, String version) {
    return Component.intoSet(LibraryVersion.create(name, version), LibraryVersion.class);
  }

  /**
   * The version is not fixed here. The factory applies the extractor to the Context taken from the
   * container.
   */
  public static Component<?> fromContext(String name, VersionExtractor<Context> extractor) {
    Component.Builder<LibraryVersion> b = Component.intoSetBuilder(LibraryVersion.class);
    // Declaring Context as required is what lets the factory fetch it from the container.
    b.add(Dependency.required(Context.class));
    b.factory(
        container -> {
          String version = extractor.extract(container.get(Context.class));
          return LibraryVersion.create(name, version);
        });
    return b.build();
  }
}
