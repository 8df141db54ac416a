package com.calderex.rem;

public class Img {
    // requests TMDB images at the w342 size
    public static String fix(String u) {
        if (u == null) return u;
        try {
            return u.contains("image.tmdb.org/t/p/") ? u.replaceFirst("/t/p/[^/]+/", "/t/p/w342/") : u;
        } catch (Throwable t) { return u; }
    }
}
