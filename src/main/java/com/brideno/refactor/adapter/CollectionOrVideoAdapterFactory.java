/*
 * Picks the row adapter for a tab by matching the tab's template name against fixed display-style
 * strings. It passes the inflater, tab and order value unchanged to whichever adapter it builds.
 * Matching is exact and case-sensitive, so any unlisted or misspelled name falls through to the
 * generic CollectionOrVideoAdapter. The two horizontal-scroll templates are the only cases that
 * also look at what the tab contains.
 */
package com.brideno.refactor.adapter;

import android.view.LayoutInflater;

import com.brideno.core.Tab;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.video_tab.CollectionOrVideoAdapter;

public class CollectionOrVideoAdapterFactory {

    /**
     * Static and stateless, so every call builds a new adapter. A null template name makes the
     * string switch throw a NullPointerException instead of reaching the default.
     */
    public static BaseAdapter getAdapter(LayoutInflater inflater, Tab tab, int mOrder) {
        String templateName = tab.getTemplateName();
        switch (templateName) {
            case "Videos (Tile View)":
                return new VideosTileViewAdapter(inflater, tab, mOrder);

            case "Videos (Large Thumbnails Top Title)":
                return new VideosLargeThumbnailsTopTitleAdapter(inflater, tab, mOrder);

            case "Videos (Large Thumbnails Transparent Label)":
                return new VideoLargeThumbnailTransparentLabelAdapter(inflater, tab, mOrder);

            case "Videos (Small Thumbnails)":
                return new VideoSmallThumbnailsAdapter(inflater, tab, mOrder);

            case "Videos (Collection Details Small Thumbnail)":
                return new VideoCollectionDetailsSmallThumbnail(inflater, tab, mOrder);

            case "Videos (Large Thumbnails No Button)":
                return new VideosLargeThumbnailsNoButtonAdapter(inflater, tab, mOrder);

            case "Videos (Collection Details Large Thumbnail No Button)":
                return new DetailsLargeThumbnailNoButtonAdapter(inflater, tab, mOrder);

            case "Videos (Large Thumbnails With Button)":
                return new VideosLargeThumbnailsWithButtonAdapter(inflater, tab, mOrder);

            case "Videos (Collection Details Large Thumbnail With Button)":
                return new DetailsLargeThumbnailWithButtonAdapter(inflater, tab, mOrder);

            case "Videos (Horizontal Scroll)": {
                // When the tab holds videos, the horizontal layout is swapped for the
                // small-thumbnail list; only a tab without videos gets the horizontal scroll
                // adapter.
                if (tab.isContainVideo())
                    return new VideoSmallThumbnailsAdapter(inflater, tab, mOrder);

                return  new VideosHorizontalScrollAdapter(inflater, tab, mOrder);
            }
            case "Videos (Collection Details Horizontal Scroll)": {
                // Same rule as the plain horizontal-scroll case: a tab that holds videos gets
                // small thumbnails instead of the collection-details horizontal adapter.
                if (tab.isContainVideo())
                    return new VideoSmallThumbnailsAdapter(inflater, tab, mOrder);

                return new VideosCollectionDetailsHorizontalScrollAdapter(inflater, tab, mOrder);
            }
            // Reached for any template not listed above, including an empty name.
            default:
                return new CollectionOrVideoAdapter(inflater, tab, mOrder);
        }
    }
}
