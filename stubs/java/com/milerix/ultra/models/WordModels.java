// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.models;

public class WordModels {
    String check_internet = "Check your internet connection.";
    String playlist_is_not_working = "This playlist is not working. Try again later.";
    public String getCheck_internet() { return check_internet; }
    public String getPlaylist_is_not_working() { return playlist_is_not_working; }
}
