/*
 * Holds the version parts as interface constants and joins them, so VERSION is "0.3.0-beta".
 */
package br.dordabex.bioinfo.erdesigner;

public interface Version {
    public static final String major = "0";
    public static final String minor = "3";
    public static final String patch = "0-beta";
    public static final String VERSION = String.format("%s.%s.%s", major, minor, patch);
}
