/*
 * Callback that receives an attribute's type together with the value read for it.
 */
package com.ixvanix.bluetooth;

import com.ixvanix.bluetooth.command.AttributeValue;
import com.ixvanix.bluetooth.command.feature.AttributeType;

public interface AttributeListener {
    void onAttributeRead(AttributeType attrType, AttributeValue value);
}
