/*
 * Plain fields named like the JSON keys, so a parser can fill them by name; keys absent from the
 * reply leave their fields null.
 */
package app.vehicle.client.core.model;

import java.util.List;

/**
 * One page of the video search that YoutubePlayerInterface asks for: the videos found and the
 * token of the next page (null on the last one), as the search service's JSON names them.
 */
public class SearchResponse {
    public String nextPageToken;
    public List<Item> items;

    public static class Item {
        public Id id;
        public Snippet snippet;
    }

    public static class Id {
        /**
         * Only the video id is kept from the id object.
         */
        public String videoId;
    }

    public static class Snippet {
        public String title;
        public String description;
    }
}
