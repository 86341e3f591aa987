package com.qualatia.util;

/**
 * The processor family the program runs on (SystemInfo.getProcessorType()).
 */
public enum ProcessorType
{
	kPowerPC,
	kIntel,
	kARM
}
