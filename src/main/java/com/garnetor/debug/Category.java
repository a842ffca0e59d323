/*
 * Thin wrapper over a java.util.logging Logger found by name; info logs at INFO and both error
 * methods log at SEVERE.
 */
package com.garnetor.debug;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Named logging category; writes to the java.util.logging logger of the same name.
 */
public class Category
{
    private Logger logger;

    private Category(String name)
    {
        logger = Logger.getLogger(name);
    }

    /**
     * Each call makes a new wrapper, but Logger.getLogger returns the same logger for the same
     * name.
     */
    public static Category getCategory(String name)
    {
        return new Category(name);
    }

    public void info(String message, Throwable t)
    {
        logger.log(Level.INFO, message, t);
    }

    public void error(String message)
    {
        logger.log(Level.SEVERE, message);
    }

    public void error(String message, Throwable t)
    {
        logger.log(Level.SEVERE, message, t);
    }
}
