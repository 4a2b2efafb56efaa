package com.alibaba.mobile.applock.packages;

/**
 * What the recommended app list says about a package: its kind of private data (1 chat, 2 pay,
 * 3 image, 4 video, 5 shop, 6 privacy) and its rating (higher is listed first).
 */
public class PackageExtras {

    private final int type;
    private final int score;

    PackageExtras(int type, int score) {
        this.type = type;
        this.score = score;
    }

    /**
     * The list holds one rating for every channel.
     */
    public int getScore(String channel) {
        return score;
    }

    public int getType() {
        return type;
    }

    public int getRecordType() {
        return type;
    }
}
