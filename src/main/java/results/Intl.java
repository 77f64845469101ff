/*
 * Keeps one shared bundle, replaceable through init, that every intl lookup reads; it starts as
 * results.ResultsIntl.
 */
package results;

import thunderheadeng.util.IntlPackage;

/**
 * Provides static methods for getting localized strings.
 */
public class Intl
{
    private static IntlPackage localBndl =
        new IntlPackage("results.ResultsIntl");

    public static void init(IntlPackage p)
        { localBndl = p; }

    public static String intl(String s)
        { return localBndl.getText(s); }
}
