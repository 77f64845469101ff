/*
 * Supplies what results code needs from its host: file choosers, a root directory and name,
 * preferences and unit sources. The default getChooser turns a flat argument list into file
 * filters and passes them to the abstract getChooser.
 */
package results.api;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.filechooser.FileFilter;

import results.Intl;

import thunderheadeng.gui.guiFileChooser;
import thunderheadeng.io.ExampleFileFilter;
import thunderheadeng.units.IUnitSrc;
import thunderheadeng.util.TeciProps;
import thunderheadeng.util.theUtil;

public interface ICallbacks
{
    guiFileChooser getChooser(
        FileType type, Optional<String> title, FileFilter... filters);

    /**
     * filters alternates a description String with either one pattern String, or an Integer count
     * followed by that many pattern Strings. For example, "Images", 2, "png", "jpg", "Text", "txt"
     * gives two filters. A missing element throws ArrayIndexOutOfBoundsException, and an element
     * of the wrong type throws ClassCastException.
     */
    default guiFileChooser getChooser(
        FileType type, Optional<String> approveText, boolean addAll,
        Object... filters)
    {
        List<String> allFilters = new ArrayList<>();
        List<FileFilter> filts = new ArrayList<>();
        for (int i = 0; i < filters.length;)
        {
            String description = (String) filters[i++];
            Object patterns = filters[i++];
            if (patterns instanceof String)
            {
                String pattern = (String) patterns;
                filts.add(new ExampleFileFilter(pattern, description));
                allFilters.add(pattern);
            }
            else
            {
                assert patterns instanceof Integer;
                int np = (Integer) patterns;
                String[] exts = new String[np];
                for (int j = 0; j < np; j++)
                {
                    String pattern = (String) filters[i++];
                    exts[j] = pattern;
                    allFilters.add(pattern);
                }
                filts.add(new ExampleFileFilter(description, exts));
            }
        }

        if (addAll)
        {
            // Inserted at index 0 so that the combined filter, holding every pattern seen (png,
            // jpg and txt in the example above), is listed first.
            filts.add(0, new ExampleFileFilter(
                Intl.intl("All Supported Types"),
                theUtil.toArray(allFilters, String.class)));
        }

        return getChooser(
            type, approveText,
            theUtil.toArray(filts, FileFilter.class));
    }

    File getRootDir();
    String getRootName();
    TeciProps getPreferences();
    IUnitSrc getUnit(UnitType which);
}
