package com.ralderel.cafecore.logging;

public class Logger
{
    private final java.util.logging.Logger logger;

    private Logger(String name)
    {
        logger = java.util.logging.Logger.getLogger(name);
    }

    public static Logger getLogger(Class<?> type)
    {
        return new Logger(type.getName());
    }
}
