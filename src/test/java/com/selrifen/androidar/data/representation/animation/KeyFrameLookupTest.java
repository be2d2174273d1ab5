/*
 * Checks Animation.getKeyFramePair, which returns the two key frames bracketing a time measured
 * from the first lookup. The frames are added out of order and include a duplicate time. The test
 * also covers a copy round-tripped through ObjectSerialisation, times before the first frame, and
 * a single frame.
 */
package com.selrifen.androidar.data.representation.animation;

import static org.junit.Assert.assertEquals;

import com.selrifen.androidar.utils.ObjectSerialisation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class KeyFrameLookupTest {

	/**
	 * Joins the objects of both frames in the pair, so "bc" means b then c.
	 */
	private static String pair(Animation<String> anim, long time) {
		KeyFrame<String>[] p = anim.getKeyFramePair(time);
		return p[0].getKeyFrameObject() + p[1].getKeyFrameObject();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void pairsSurroundTheTimeAndSurviveTheModelCache() {
		Animation<String> anim = new Animation<String>();
		anim.addKeyFrame(new KeyFrame<String>("b", 100));
		anim.addKeyFrame(new KeyFrame<String>("a", 0));
		anim.addKeyFrame(new KeyFrame<String>("c", 200));
		// "x" shares time 100 with "b", but the lookups below return "b" at that time.
		anim.addKeyFrame(new KeyFrame<String>("x", 100));

		// The first call starts the clock at 1000.
		assertEquals("aa", pair(anim, 1000));
		// 150 ms after the start lies between b at 100 and c at 200.
		assertEquals("bc", pair(anim, 1150));
		// Exactly at a frame's time, both slots hold that frame.
		assertEquals("bb", pair(anim, 1100));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectSerialisation.serializeObject(anim, out);
		Animation<String> back = (Animation<String>) ObjectSerialisation
				.deserializeObject(new ByteArrayInputStream(out.toByteArray()));
		// "ab" shows that the start at 1000 came through serialisation: 50 ms lies between a and
		// b.
		assertEquals("ab", pair(back, 1050));

		// Before the first frame both slots hold the earliest one.
		Animation<String> late = new Animation<String>();
		late.addKeyFrame(new KeyFrame<String>("p", 100));
		late.addKeyFrame(new KeyFrame<String>("q", 200));
		// This call starts late's clock at 1050, so time 0 falls before p at 100.
		assertEquals("pp", pair(late, 1050));

		// A single keyframe at time 0 is given twice, on the first call and later.
		Animation<String> still = new Animation<String>();
		still.addKeyFrame(new KeyFrame<String>("s", 0));
		assertEquals("ss", pair(still, 1000));
		// 500 ms later the single frame still fills both slots.
		assertEquals("ss", pair(still, 1500));
	}
}
