/*
 * Pauses and later resumes a player held in another object's field named "player", which it reads
 * by reflection. hold() saves the play-when-ready state in the shared static wp. back() resumes
 * the player only when that saved state was true, and clears it first.
 */
package com.calderex.net;

import com.google.android.exoplayer2.Player;

import java.lang.reflect.Field;

public class Keep {
    public static boolean wp;

    public static Object readField(Object obj, String name) {
        try {
            // getDeclaredField searches only the runtime class itself, not its superclasses. Any
            // failure here returns null.
            Field f = obj.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(obj);
        } catch (Throwable t) {
            return null;
        }
    }

    /*  Pauses the object's "player" field and remembers whether it was playing. */
    public static void hold(Object o) {
        try {
            Object pObj = readField(o, "player");
            if (pObj != null) {
                Player p = (Player) pObj;
                wp = p.getPlayWhenReady();
                p.setPlayWhenReady(false);
            }
        } catch (Throwable ignored) {}
    }

    /*  Resumes the player if it was playing when hold() paused it. */
    public static void back(Object o) {
        try {
            if (wp) {
                wp = false;
                Object pObj = readField(o, "player");
                if (pObj != null) {
                    Player p = (Player) pObj;
                    p.setPlayWhenReady(true);
                }
            }
        } catch (Throwable ignored) {}
    }
}
