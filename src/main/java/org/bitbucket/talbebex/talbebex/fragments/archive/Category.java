/*
 * Lists the archive categories. Each constant pairs a name string with the resource id of the
 * label shown on screen, and the two getters return them. CategoryAdapter walks values() by
 * position, so the order of the constants sets the order of the tabs.
 */
package org.bitbucket.talbebex.talbebex.fragments.archive;

import org.bitbucket.talbebex.talbebex.R;

public enum Category {

    DOKUMENTATION("Doku", R.string.archive_category_dokumentation),
    EXERZITIEN("Exerzitien", R.string.archive_category_exerzitien),
    KINDER("Kinder", R.string.archive_category_kinder),
    MUSIK("Musik", R.string.archive_category_musik),
    PREDIGT("Predigt", R.string.archive_category_predigt),
    VORTRAG("Vortrag", R.string.archive_category_vortrag),
    GOTTESDIENST("Gottesdienste", R.string.archive_category_gottesdienst),
    GESPRAECH("Gespräch", R.string.archive_category_gesprach),
    GEBET("Gebet", R.string.archive_category_gebet),
    /**
     * ALLE_VIDEOS stays last. CategoryAdapter shows it at position 0 and maps each later position
     * p to values()[p-1], so any constant placed after it would never be shown.
     */
    ALLE_VIDEOS("alle_videos", R.string.archive_category_alle_videos);

    String mCategory;
    int mCategoryRes;

    Category(String category, int categoryRes) {
        mCategory = category;
        mCategoryRes = categoryRes;
    }

    public String getCategoryName() {
        return mCategory;
    }

    public int getCategoryResId() {
        return mCategoryRes;
    }

}
