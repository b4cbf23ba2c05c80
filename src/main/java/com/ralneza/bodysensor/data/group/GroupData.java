package com.ralneza.bodysensor.data.group;

import com.ixvanix.bluetooth.activitytracker.GoalType;

public class GroupData {

	/**
	 * Defaults to -1 until an id is set.
	 */
	public long   group_Id = -1;
	/** One of "family", "school", "other"  */
	public GroupKind group_kind;
	/**Group name*/
	public String name;
	/**school name*/
	public String school;
	/** Class name */
	public String _class;
	/**Daily Goal */
	public GoalType goal_type;
	public int daily_goal;
}
