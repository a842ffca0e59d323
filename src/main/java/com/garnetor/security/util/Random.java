package com.garnetor.security.util;

import com.garnetor.debug.Category;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;

/**
 * Shared SecureRandom whose seed is additionally taken from a file that is
 * rewritten from time to time, so that it differs after a restart.
 *
 */
public class Random {

    private static Category dbg = Category.getCategory(Random.class.getName());

    private static SecureRandom rand;
    private static final int SEED_LENGTH = 2;
    private static volatile int returnedCount = 0;
    private static String seedFile =
            System.getProperty("user.home") + "/.garnetor.random";

    static {
        try {
            byte[] seed = new byte[SEED_LENGTH];
            FileInputStream fis = new FileInputStream(seedFile);

            fis.read(seed, 0, SEED_LENGTH);

            fis.close();

            // Self-seed first, then supplement with the stored seed
            rand = new SecureRandom();
            rand.nextInt();
            rand.setSeed(seed);
        } catch (Exception e) {
            // Probably the file doesn't exist. Let's generate one
            // and save.
            rand = new SecureRandom();
            rand.nextInt();
            saveSeed();
        }
    }

    /**
     * Returns the shared secure random generator
     *
     * @return the shared SecureRandom
     */
    public static synchronized SecureRandom getRandom() {
        if (returnedCount % 100 == 0) {
            saveSeed();
        }
        returnedCount++;

        return rand;
    }

    /**
     * Saves a freshly generated seed to the seedFile.
     * Errors are ignored.
     */
    public static void saveSeed() {
        byte[] seed = SecureRandom.getSeed(SEED_LENGTH);

        try {
            FileOutputStream fos = new FileOutputStream(seedFile);
            fos.write(seed);

            fos.close();
        } catch (Exception e) {
            // Probably the file cannot be created.
        }
    }
}
