package com.qualatia.util.logging;

/**
 * Thrown when a log file can not be read as the log events it should hold.
 */
public class LogFileCorruptedError extends Error
{
}
