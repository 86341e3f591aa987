/*
 * Checks that an ObjectID survives a round trip through its string form and that IDs from one
 * factory are distinct. A factory seeded with a fresh generator ID issues IDs for
 * ImmediateExecutionPlan and MediaInfo. reconstituteFromString must give back the type-specific
 * subclass with an equal value and hash code. Two IDs asked for back to back, which can fall in
 * the same millisecond, must still differ in value and in text.
 */
package com.qualatia.indelible.oid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.ImmediateExecutionPlan;
import com.qualatia.indelible.client.mediasets.MediaInfo;

import org.junit.Test;

public class ObjectIDTest
{
	@Test
	public void idComesBackFromItsStringAsTheSameTypeAndValue()
	{
		ObjectIDFactory factory = new ObjectIDFactory(new GeneratorIDFactory().createGeneratorID());
		ObjectID planID = factory.getNewOID(ImmediateExecutionPlan.class);
		ObjectID mediaID = factory.getNewOID(MediaInfo.class);

		ObjectID planBack = ObjectIDFactory.reconstituteFromString(planID.toString());
		ObjectID mediaBack = ObjectIDFactory.reconstituteFromString(mediaID.toString());

		// The subclass is rebuilt from the string alone, and it follows the class that was passed
		// to getNewOID.
		assertTrue(planBack instanceof ExecutionPlanID);
		assertTrue(mediaBack instanceof MediaID);
		assertEquals(planID, planBack);
		assertEquals(planID.hashCode(), planBack.hashCode());
		assertEquals(mediaID, mediaBack);
	}

	@Test
	public void idsIssuedInTheSameMillisecondDiffer()
	{
		ObjectIDFactory factory = new ObjectIDFactory(new GeneratorIDFactory().createGeneratorID());
		ObjectID first = factory.getNewOID(MediaInfo.class);
		ObjectID second = factory.getNewOID(MediaInfo.class);
		assertNotEquals(first, second);
		assertNotEquals(first.toString(), second.toString());
	}
}
