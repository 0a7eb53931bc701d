/*
 * Callback whose one method receives a MiniParkLocation from the caller.
 */
package com.evvanex.listners;

import com.evvanex.model.MiniParkLocation;

public interface MovementAdapterListener {
    void miniBackMovementButtonPressed(MiniParkLocation miniParkLocation);
}
