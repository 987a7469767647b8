package mxb.projects.wsagenda;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
