package com.alibaba.appmonitor.sample;

import java.util.Random;

/**
 * Decides which commits are kept. The rate is in ten-thousandths; every commit is kept at the
 * default rate.
 */
public class SamplingManager {

    private static final SamplingManager INSTANCE = new SamplingManager();

    private final Random random = new Random();
    private int sampling = 10000;

    public static SamplingManager getInstance() {
        return INSTANCE;
    }

    public boolean isSampled(String module, String monitorPoint) {
        return random.nextInt(10000) < sampling;
    }
}
