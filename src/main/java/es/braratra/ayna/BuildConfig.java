package es.braratra.ayna;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "es.once.audescmobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "audesc";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "1.5.2";
}
