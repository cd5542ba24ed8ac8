/*
 * Plain mutable record of one lobby player, filled field by field through its setters after
 * construction. The setters store any value as given, so the id or name stays null and a number
 * stays 0 until it is set.
 */
package com.galmemex.ballerburg.util;

/**
 * A player in the lobby. Credit and Elo are -1 while unknown.
 */
public class OnlineUserInfo {

    private String id;
    private String name;
    private int credit;
    private int elo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public int getElo() {
        return elo;
    }

    public void setElo(int elo) {
        this.elo = elo;
    }
}
