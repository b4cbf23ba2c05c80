/*
 * Builds the fitness filter write for the general characteristic, choosing a six-byte payload from
 * the given FitnessType in the constructor. All payloads share the same first five bytes and
 * differ only in the last one.
 */
package com.ixvanix.bluetooth.command.fitness;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.FitnessType;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class SetFitnessFilterCommand extends BTCommand {
    public SetFitnessFilterCommand(MGPeripheral peripheral, FitnessType fitnessType) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;


        // JUMPING_ROPE, JUMPING_JACK, SIT_UP and TREADMILL end in 0x00, and any other type falls
        // to default and ends in 0x01. Listing default first does not change the matching, and a
        // null fitnessType throws NullPointerException at this switch.
        switch (fitnessType) {
            default:
                byte[] setFitnessFilterCommandForFitness = {0x0b, 0x04, 0x23, 0x32, 0x10, 0x01};
                mValue = setFitnessFilterCommandForFitness;
                break;
            case JUMPING_ROPE:
                byte[] setFitnessFilterCommandForJumpingRope = {0x0b, 0x04, 0x23, 0x32, 0x10, 0x00};
                mValue = setFitnessFilterCommandForJumpingRope;
                break;
            case JUMPING_JACK:
                byte[] setFitnessFilterCommandForJumpingJack = {0x0b, 0x04, 0x23, 0x32, 0x10, 0x00};
                mValue = setFitnessFilterCommandForJumpingJack;
                break;
            case SIT_UP:
                byte[] setFitnessFilterCommandForSitUp = {0x0b, 0x04, 0x23, 0x32, 0x10, 0x00};
                mValue = setFitnessFilterCommandForSitUp;
                break;
            case TREADMILL:
                byte[] setFitnessFilterCommandForTreadmill = {0x0b, 0x04, 0x23, 0x32, 0x10, 0x00};
                mValue = setFitnessFilterCommandForTreadmill;
                break;
        }
    }
}
