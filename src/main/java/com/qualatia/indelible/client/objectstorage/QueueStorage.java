package com.qualatia.indelible.client.objectstorage;

/**
 * Storage for the queues behind file operation queues
 */
public interface QueueStorage extends ObjectStorageIF
{
}
