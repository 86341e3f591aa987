/*
 * Decides whether a non-null property value counts as a search match.
 */
package com.qualatia.indelible.client.objectstorage;

public interface PropertyMatcher
{
    public boolean propertyObjectMatches(Object testObject);
}
