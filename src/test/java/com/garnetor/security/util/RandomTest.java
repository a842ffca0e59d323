package com.garnetor.security.util;

import static org.junit.Assert.*;

import java.io.File;
import java.security.SecureRandom;

import org.junit.Test;

/** The build points user.home at target/. */
public class RandomTest {

    @Test
    public void randomLeavesASeedFile() {
        File seed = new File(System.getProperty("user.home"), ".garnetor.random");
        seed.delete();
        SecureRandom shared = Random.getRandom();
        // The seed is rewritten every 100th call, whatever other tests have called before.
        for (int i = 0; i < 100; i++) {
            assertSame(shared, Random.getRandom());
        }
        assertEquals(2, seed.length());
    }
}
