package ar.com.tornelio.cinema.gallery.free;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
