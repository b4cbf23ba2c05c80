/*
 * Deep-sleep state. Staying deep adds 1.0, moving to light sleep adds 0.8 and waking adds 0.7 to
 * the carried score, in a new state object.
 */
package com.ralneza.bodysensor.data.sleep;

public class StateDeep extends State {
	@Override
	public State nextAwake() {
		State state = new StateAwake();
		state.mScore = mScore + 0.7f;
		return state;
	}

	@Override
	public State nextDeepSleep() {
		State state = new StateDeep();
		state.mScore = mScore + 1.0f;
		return state;
	}

	@Override
	public State nextLightSleep() {
		State state = new StateLight();
		state.mScore = mScore + 0.8f;
		return state;
	}

}
