/*
 * Sleep-score state machine: each transition returns a new state carrying the accumulated score.
 */
package com.ralneza.bodysensor.data.sleep;

abstract public class State {
	protected float mScore;
	
	public float getSleepScore()
	{
		return mScore;
	}
	
	abstract public State nextAwake();
	abstract public State nextLightSleep();
	abstract public State nextDeepSleep();
}
