package com.qualatia.indelible.client.operationqueue;

/**
 * One child entry of a directory as read from an inventory file: its name and item ID.
 */
class Child
{
	Long id;
	String name;
}
