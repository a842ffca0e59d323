/*
 * Loads security.properties from this class's package on the first call and returns the cached
 * Properties afterwards. The method is synchronized, so concurrent first callers load the file
 * only once.
 */
package org.garnetor.security;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.garnetor.security.util.RuntimeWrappedException;

/**
 * Security settings, loaded once from security.properties beside this class.
 */
public class SecurityConfigs {
    private static Properties config;

    public static synchronized Properties getSecurityConfig() {
        if (config == null) {
            Properties props = new Properties();
            try {
                InputStream in = SecurityConfigs.class.getResourceAsStream("security.properties");
                props.load(in);
                in.close();
            } catch (IOException e) {
                // An IOException leaves config null, so the next call tries the load again.
                throw new RuntimeWrappedException(e);
            }
            // Assigned only after a successful load, so a partly loaded set is never cached.
            config = props;
        }
        return config;
    }
}
